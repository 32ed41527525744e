// Stand-in for the maker's plot library: zoom tool.
package hec.gfx2d;

public class G2dZoomAdapter extends java.awt.event.MouseAdapter {
}
