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

    /** Equal to another intContainer holding the same value (the program keys tables by these). */
    @Override
    public boolean equals(Object o) {
        return o instanceof intContainer && ((intContainer) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
