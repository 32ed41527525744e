// Stand-in for the maker's data-file library: a double value holder.
package hec.heclib.util;

public class HecDouble {
    private double _value;

    public HecDouble(double value) {
        _value = value;
    }

    public double value() {
        return _value;
    }
}
