// Stand-in for the maker's hec.heclib.util.stringContainer: a mutable string passed to be filled in.
package hec.heclib.util;

import java.io.Serializable;

public class stringContainer implements Serializable {
    public String string;

    public stringContainer() {
    }

    public stringContainer(String string) {
        this.string = string;
    }

    @Override
    public String toString() {
        return string;
    }
}
