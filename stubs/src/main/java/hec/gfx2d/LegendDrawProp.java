// Stand-in for the maker's plot library: where a plot's legend goes (see G2dPanel.moveLegendToPosition).
package hec.gfx2d;

public class LegendDrawProp implements java.io.Serializable {
    public int layoutPosition = G2dPanel.LEGEND_BOTTOM;
}
