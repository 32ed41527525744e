// Stand-in for the maker's plot library: the zoom tool of a plot toolbar (dragging a box zooms in).
package hec.gfx2d;

import java.awt.event.MouseAdapter;

public class G2dZoomAdapter extends MouseAdapter {
}
