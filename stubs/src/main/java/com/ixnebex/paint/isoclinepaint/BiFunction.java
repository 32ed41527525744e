// Stand-in for the contour painting library: a function of two variables, the field a contour plot paints.
package com.ixnebex.paint.isoclinepaint;

public interface BiFunction<T, U, R> {
    R compute(T x, U y);
}
