// Stand-in for the maker's hec.heclib.util.intArrayContainer: a resizable int array passed to be filled in.
package hec.heclib.util;

import java.io.Serializable;
import java.util.Arrays;

public class intArrayContainer implements Serializable {
    public int[] array;
    public int length;

    /** An empty container whose array is null until filled. */
    public intArrayContainer() {
    }

    public intArrayContainer(int[] values) {
        array = values;
        length = values == null ? 0 : values.length;
    }

    public void resize(int size) {
        setSize(size);
    }

    /** Resizes, keeping the values that fit. */
    public void setSize(int size) {
        array = array == null ? new int[size] : Arrays.copyOf(array, size);
        length = size;
    }
}
