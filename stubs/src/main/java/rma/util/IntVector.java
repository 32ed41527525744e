// Stand-in for the maker's rma.util.IntVector: a growable list of ints.
package rma.util;

public class IntVector extends IntArray {
    public IntVector() {
        super();
    }

    public IntVector(int capacity) {
        super(capacity);
    }

    public void clear() {
        _size = 0;
    }

    /** Removes the first element equal to the value. */
    public void remove(int value) {
        for (int i = 0; i < _size; i++) {
            if (_values[i] == value) {
                System.arraycopy(_values, i + 1, _values, i, _size - i - 1);
                _size--;
                return;
            }
        }
    }

    /** Copies the elements into the array. */
    public void copyInto(Integer[] array) {
        for (int i = 0; i < _size; i++) {
            array[i] = _values[i];
        }
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(toArray());
    }

    public int get(int index) {
        return _values[checked(index)];
    }

    public void setElementAt(int value, int index) {
        _values[checked(index)] = value;
    }

    /** The sum of the elements. */
    public int elementTotal() {
        int sum = 0;
        for (int i = 0; i < _size; i++) {
            sum += _values[i];
        }
        return sum;
    }
}
