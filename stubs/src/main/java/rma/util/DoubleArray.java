// Stand-in for the maker's rma.util.DoubleArray: a growable array of doubles.
package rma.util;

import java.util.Arrays;

public class DoubleArray {
    protected double[] _values;
    protected int _size;

    public DoubleArray() {
        this(8);
    }

    public DoubleArray(int capacity) {
        _values = new double[Math.max(1, capacity)];
    }

    public void add(double value) {
        if (_size == _values.length) {
            _values = Arrays.copyOf(_values, _size * 2);
        }
        _values[_size++] = value;
    }

    public void trimToSize() {
        _values = Arrays.copyOf(_values, Math.max(1, _size));
    }

    public double[] toArray() {
        return Arrays.copyOf(_values, _size);
    }
}
