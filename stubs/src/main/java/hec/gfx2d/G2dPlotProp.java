// Stand-in for the maker's plot library: the settings of one viewport of a plot (axes, labels, tics,
// scroll bars, grid).
package hec.gfx2d;

import hec.geometry.AxisProp;

public class G2dPlotProp implements java.io.Serializable {
    public boolean hasXScroll = true;
    public boolean hasYScroll = true;
    public boolean hasX1Label = true;
    public boolean hasX1Tics = true;
    public boolean hasY1Label = true;
    public boolean hasY1Tics = true;
    public AxisProp x1AxisProp = new AxisProp();
    public AxisProp y1AxisProp = new AxisProp();
    public AxisProp y2AxisProp = new AxisProp();
    {
        // y axes show their values upward (reversed from the pixels) unless set otherwise
        y1AxisProp.isReversed = true;
        y2AxisProp.isReversed = true;
    }
    public G2dLabelDrawProp x1LabelProp = new G2dLabelDrawProp();
    public G2dLabelDrawProp y1LabelProp = new G2dLabelDrawProp();
    public AxisTicsDrawProp x1TicsProp = new AxisTicsDrawProp();
    public AxisTicsDrawProp y1TicsProp = new AxisTicsDrawProp();
    public ViewportDrawProp viewportDrawProp = new ViewportDrawProp();
    /** The viewport's row in the plot, from the top. */
    public int row;
    /** The viewport's share of the plot's height. */
    public double weight = 1;
}
