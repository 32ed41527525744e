// Stand-in for the maker's plot library: a plot toolbar button (its images and the tool it turns on).
package hec.gfx2d;

public class ToolbarButtonProp implements java.io.Serializable {
    public String up;
    public String down;
    public String over;
    public String on;
    /** The class name of the tool; a zoom tool's name has "Zoom" in it. */
    public String adapter;
    public String toolTipText;
}
