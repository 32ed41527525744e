/*
 * Turns a table of x,y points into a function of x. An exact x returns its y, and an x between
 * points is linearly interpolated. A null input, or an x outside the table, returns null.
 */
package hec.rss.wq.model.pv;

import java.util.Arrays;
import java.util.function.Function;

import rma.lang.RmaMath;

public class PairedDataContinuousFunction implements Function {

    private double[] xValues;
    private double[] yValues;

    public PairedDataContinuousFunction(double[] x, double[] y) {
        xValues = x;
        yValues = y;
    }

    public Double interpolate(Double x) {
        if (x == null) {
            return null;
        }
        double xp = x;

        // if out of data range, return no value.
        if (xp < xValues[0] || xp > xValues[xValues.length - 1]) {
            return null;
        }

        int i = Arrays.binarySearch(xValues, xp);
        if ( i >= 0) {
            return yValues[i];
        } else {
            // For xs {0,10} and xp 4, the search returns -2, so i is 1 and points 0 and 1 bracket
            // xp. The range check above keeps i within 1..length-1, which binarySearch only gives
            // if xValues is sorted ascending.
            i = -(i + 1); // insertion point from the binary search result
            return RmaMath.linearInterpolate(xValues[i - 1], yValues[i - 1], xValues[i], yValues[i], xp);
        }
    }

    @Override
    public Object apply(Object t) {
        return interpolate((Double) t);
    }

}
