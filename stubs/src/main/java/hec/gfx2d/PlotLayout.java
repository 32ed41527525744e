// Stand-in for the maker's plot library: a description of a plot (title, legend, toolbar, and its
// viewports from top to bottom) for G2dPanel.buildComponents.
package hec.gfx2d;

import java.util.ArrayList;
import java.util.List;

public class PlotLayout {
    private final List<ViewportLayout> _viewports = new ArrayList<>();
    private boolean _hasLegend = true;
    private boolean _hasToolbar = true;
    private String _title = "";

    public ViewportLayout addViewport() {
        return addViewport(1.0);
    }

    /** A viewport with this share of the height. */
    public ViewportLayout addViewport(double weight) {
        ViewportLayout v = new ViewportLayout(weight);
        _viewports.add(v);
        return v;
    }

    public void setHasLegend(boolean has) {
        _hasLegend = has;
    }

    public void setHasLegendOff() {
        _hasLegend = false;
    }

    public void setHasToolbar(boolean has) {
        _hasToolbar = has;
    }

    public void setToolbarOff() {
        _hasToolbar = false;
    }

    public void setTitle(String title) {
        _title = title;
    }

    String getTitle() {
        return _title;
    }

    boolean hasLegend() {
        return _hasLegend;
    }

    boolean hasToolbar() {
        return _hasToolbar;
    }

    List<ViewportLayout> viewports() {
        return _viewports;
    }
}
