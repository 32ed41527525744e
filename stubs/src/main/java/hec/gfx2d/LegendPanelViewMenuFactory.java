// Stand-in for the maker's plot library: legend view menu.
package hec.gfx2d;

public class LegendPanelViewMenuFactory {
}
