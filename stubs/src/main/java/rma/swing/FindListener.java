// Stand-in for the maker's UI library: find target.
package rma.swing;

public interface FindListener {
}
