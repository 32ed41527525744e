// Stand-in for the maker's hec.model.IntToDoubleContainer: an int key with a double value.
package hec.model;

import java.io.Serializable;

public class IntToDoubleContainer implements Serializable {
    public int intValue;
    public double doubleValue;

    public IntToDoubleContainer(int intValue, double doubleValue) {
        this.intValue = intValue;
        this.doubleValue = doubleValue;
    }
}
