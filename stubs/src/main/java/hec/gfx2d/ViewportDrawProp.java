// Stand-in for the maker's plot library: what a viewport draws besides its data.
package hec.gfx2d;

public class ViewportDrawProp implements java.io.Serializable {
    public boolean drawMajorXGrid = true;
    public boolean drawMajorYGrid = true;
}
