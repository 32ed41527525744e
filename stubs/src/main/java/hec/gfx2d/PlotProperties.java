// Stand-in for the maker's plot library: properties of something drawn across a plot.
package hec.gfx2d;

public abstract class PlotProperties extends LineProperties {
    protected PlotProperties() {
    }

    protected PlotProperties(PlotProperties p) {
        super(p);
    }
}
