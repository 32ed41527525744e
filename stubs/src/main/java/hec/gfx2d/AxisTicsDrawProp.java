// Stand-in for the maker's plot library: font sizes of an axis's tic values.
package hec.gfx2d;

public class AxisTicsDrawProp implements java.io.Serializable {
    public int majorTicFontSize = 10;
    public int majorTicMaxFontSize = 12;
    public int majorTicMinFontSize = 8;
    public int majorTicTinyFontSize = 6;
}
