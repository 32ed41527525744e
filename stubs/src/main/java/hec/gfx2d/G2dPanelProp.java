// Stand-in for the maker's plot library: the settings of a plot panel (title, toolbar, legend, and one
// plot property set a viewport).
package hec.gfx2d;

import java.util.ArrayList;
import java.util.List;

public class G2dPanelProp implements java.io.Serializable {
    public boolean hasTitle = true;
    public boolean hasToolbar = true;
    public boolean hasLegend = true;
    public String title = "";
    public LegendDrawProp legendProp = new LegendDrawProp();
    public ViewportToolbarProp toolbarProp = new ViewportToolbarProp();
    private final List<G2dPlotProp> _plotProps = new ArrayList<>();

    public void addPlotProp(G2dPlotProp prop) {
        _plotProps.add(prop);
    }

    List<G2dPlotProp> plotProps() {
        return _plotProps;
    }
}
