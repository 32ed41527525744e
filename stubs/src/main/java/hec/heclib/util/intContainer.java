// Stand-in for the maker's hec.heclib.util.intContainer: a mutable int passed to be filled in.
package hec.heclib.util;

import java.io.Serializable;

public class intContainer implements Serializable {
    public int value;

    public intContainer() {
    }

    public intContainer(int value) {
        this.value = value;
    }

    public intContainer(intContainer other) {
        this.value = other.value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
