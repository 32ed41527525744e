// Stand-in for the maker's plot library: the plot defaults in use.
package hec.gfx2d;

public class PlotDefaultsManager {
    private static PlotDefaults _defaults = new PlotDefaults();

    private PlotDefaultsManager() {
    }

    public static PlotDefaults getDefaults() {
        return _defaults;
    }

    public static void setDefaults(PlotDefaults defaults) {
        _defaults = defaults == null ? new PlotDefaults() : defaults;
    }
}
