// Stand-in for the maker's hec.heclib.util.doubleContainer: a mutable double passed to be filled in.
package hec.heclib.util;

import java.io.Serializable;

public class doubleContainer implements Serializable {
    public double value;

    public doubleContainer() {
    }

    public doubleContainer(double value) {
        this.value = value;
    }
}
