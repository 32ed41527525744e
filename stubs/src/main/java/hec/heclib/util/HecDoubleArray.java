// Stand-in for the maker's hec.heclib.util.HecDoubleArray: a double array that can be merged with another.
package hec.heclib.util;

import java.util.TreeSet;

public class HecDoubleArray {
    private double[] _values;

    public HecDoubleArray(double[] values) {
        _values = values == null ? new double[0] : values.clone();
    }

    /** Replaces the values with the sorted union of both arrays' values. */
    public void merge(HecDoubleArray other) {
        TreeSet<Double> all = new TreeSet<>();
        for (double v : _values) {
            all.add(v);
        }
        for (double v : other._values) {
            all.add(v);
        }
        _values = all.stream().mapToDouble(Double::doubleValue).toArray();
    }

    public int numberElements() {
        return _values.length;
    }

    public double[] getDoubleArray() {
        return _values.clone();
    }
}
