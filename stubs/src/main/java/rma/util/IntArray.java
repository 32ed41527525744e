// Stand-in for the maker's rma.util.IntArray: a growable array of ints.
package rma.util;

import java.util.Arrays;

public class IntArray {
    protected int[] _values;
    protected int _size;

    public IntArray() {
        this(8);
    }

    public IntArray(int capacity) {
        _values = new int[Math.max(1, capacity)];
    }

    public void add(int value) {
        if (_size == _values.length) {
            _values = Arrays.copyOf(_values, _size * 2);
        }
        _values[_size++] = value;
    }

    public void addAll(int[] values) {
        for (int v : values) {
            add(v);
        }
    }

    public int size() {
        return _size;
    }

    public int[] toArray() {
        return Arrays.copyOf(_values, _size);
    }

    protected int checked(int index) {
        if (index < 0 || index >= _size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return index;
    }
}
