// Stand-in for the maker's map library: a map tool button (its images, tool tip, and the class of the
// mouse tool it turns on).
package hec.map;

import java.awt.Cursor;

public class ButtonGifStrings implements java.io.Serializable {
    public String up;
    public String down;
    public String over;
    public String on;
    public String toolTipText;
    public boolean borderPainted;
    /** The MapMouseAdapter class the button turns on. */
    public String adapter;
    public int cursorType = Cursor.DEFAULT_CURSOR;
}
