// Stand-in for the maker's plot library: a time window marked on a plot.
package hec.gfx2d;

import hec.geometry.WorldRect;

public class TimeWindowPlotData extends G2dData {
    public TimeWindowPlotData() {
        _xAxisType = 1;
    }

    @Override
    public WorldRect getBounds() {
        return null;
    }
}
