// Stand-in for the maker's rma.util.LongVector: a growable list of longs.
package rma.util;

import java.io.Serializable;
import java.util.Arrays;

public class LongVector implements Serializable {
    private long[] _values = new long[4];
    private int _size;

    public void add(long value) {
        if (_size == _values.length) {
            _values = Arrays.copyOf(_values, _size * 2);
        }
        _values[_size++] = value;
    }

    public long get(int index) {
        if (index < 0 || index >= _size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return _values[index];
    }

    public int size() {
        return _size;
    }

    public boolean contains(long value) {
        for (int i = 0; i < _size; i++) {
            if (_values[i] == value) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return _size == 0;
    }
}
