// Stand-in for the contour painting library: a function of one variable.
package com.ixnebex.paint.isoclinepaint;

public interface Function<T, R> {
    R compute(T x);
}
