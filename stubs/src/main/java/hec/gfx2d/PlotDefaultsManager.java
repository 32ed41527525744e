// Stand-in for the maker's plot library: current plot settings.
package hec.gfx2d;

public class PlotDefaultsManager {
}
