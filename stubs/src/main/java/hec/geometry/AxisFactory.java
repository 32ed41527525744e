// Stand-in for the maker's plot geometry: makes axes.
package hec.geometry;

public class AxisFactory {
    private AxisFactory() {
    }

    /** An axis of the type (0 linear, 1 time, 2 seasonal) with the label. */
    public static Axis createAxis(int type, String label) {
        return new Axis(type, label);
    }
}
