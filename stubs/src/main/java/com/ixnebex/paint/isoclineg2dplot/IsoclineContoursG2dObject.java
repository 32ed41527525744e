// Stand-in for the contour painting library: a contour plot object drawn as contour lines rather than filled.
package com.ixnebex.paint.isoclineg2dplot;

public class IsoclineContoursG2dObject extends IsoclineG2dObject {
}
