// Stand-in for the maker's hec.model.ValueSet: one x value and its y value on each curve.
package hec.model;

import java.io.Serializable;

public class ValueSet implements Serializable {
    public double xval;
    public double[] yval;

    public ValueSet(double x, double[] y) {
        xval = x;
        yval = y;
    }
}
