// Stand-in for the maker's rma.util.DoubleVector: a growable list of doubles.
package rma.util;

import java.io.Serializable;
import java.util.Arrays;

public class DoubleVector implements Serializable {
    private double[] _values = new double[4];
    private int _size;

    public void add(double value) {
        if (_size == _values.length) {
            _values = Arrays.copyOf(_values, _size * 2);
        }
        _values[_size++] = value;
    }

    public double get(int index) {
        if (index < 0 || index >= _size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return _values[index];
    }

    public double[] toArray() {
        return Arrays.copyOf(_values, _size);
    }

    public int size() {
        return _size;
    }
}
