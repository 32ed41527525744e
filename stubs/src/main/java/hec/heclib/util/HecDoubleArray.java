// Stand-in for the maker's hec.heclib.util.HecDoubleArray: a double array that can be merged with another.
package hec.heclib.util;

import java.util.TreeSet;

public class HecDoubleArray {
    private double[] _values;

    public HecDoubleArray(double[] values) {
        _values = values == null ? new double[0] : values.clone();
    }

    /** A new array of the sorted union of both arrays' values. */
    public HecDoubleArray merge(HecDoubleArray other) {
        TreeSet<Double> all = new TreeSet<>();
        for (double v : _values) {
            all.add(v);
        }
        for (double v : other._values) {
            all.add(v);
        }
        return new HecDoubleArray(all.stream().mapToDouble(Double::doubleValue).toArray());
    }

    public int numberElements() {
        return _values.length;
    }

    public double[] getDoubleArray() {
        return _values.clone();
    }
}
