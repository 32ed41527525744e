// Stand-in for the maker's hec.heclib.util.doubleArrayContainer: a resizable double array passed to be filled in.
package hec.heclib.util;

import java.io.Serializable;
import java.util.Arrays;

public class doubleArrayContainer implements Serializable {
    public double[] array;
    public int length;

    /** An empty container whose array is null until filled. */
    public doubleArrayContainer() {
    }

    public doubleArrayContainer(double[] values) {
        array = values;
        length = values == null ? 0 : values.length;
    }

    /** Resizes, keeping the values that fit. */
    public void setSize(int size) {
        array = array == null ? new double[size] : Arrays.copyOf(array, size);
        length = size;
    }

    public void resize(int size) {
        setSize(size);
    }

    /** Whether there are values and all are valid. */
    public boolean isValidValue() {
        if (array == null || array.length == 0) {
            return false;
        }
        for (double v : array) {
            if (!rma.util.RMAConst.isValidValue(v)) {
                return false;
            }
        }
        return true;
    }

    public void set(int index, double value) {
        array[index] = value;
    }
}
