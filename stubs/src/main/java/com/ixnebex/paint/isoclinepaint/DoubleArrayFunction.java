// Stand-in for the contour painting library: a function giving an array of values for each x.
package com.ixnebex.paint.isoclinepaint;

public interface DoubleArrayFunction extends Function<Double, double[]> {
}
