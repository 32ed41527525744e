// Stand-in for the maker's plot library: the tic marks and values along a plot axis.
package hec.gfx2d;

import hec.geometry.Axis;

public class AxisTics extends G2dComponent {
    private final Axis _axis;

    public AxisTics(Axis axis) {
        _axis = axis;
    }

    public Axis getAxis() {
        return _axis;
    }
}
