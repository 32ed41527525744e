// Stand-in for the contour painting library: maps a value to the color it is painted in.
package com.ixnebex.paint.isoclinepaint;

public interface Gradient<K, V> extends Function<K, V>, java.io.Serializable {
}
