// Stand-in for the maker's UI library: what a find dialog searches.
package rma.swing;

public interface FindListener {
    /** Finds the first match of the text; false when there is none. */
    boolean selectFirstRecord(String text, boolean forward, boolean wrap, boolean caseSensitive);

    /** Finds the next match after the last one; false when there is none. */
    boolean selectLastRecord(String text, boolean forward, boolean caseSensitive);
}
