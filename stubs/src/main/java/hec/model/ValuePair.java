// Stand-in for the maker's hec.model.ValuePair: one x-y pair of a table.
package hec.model;

import java.io.Serializable;

public class ValuePair implements Serializable {
    public double xval;
    public double yval;

    public ValuePair(double x, double y) {
        xval = x;
        yval = y;
    }
}
