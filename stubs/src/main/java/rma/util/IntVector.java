// Stand-in for the maker's rma.util.IntVector: a growable list of ints.
package rma.util;

public class IntVector extends IntArray {
    public IntVector(int capacity) {
        super(capacity);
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
