// Stand-in for the maker's plot geometry: the world-to-pixel mapping of a plot, made of an x axis and a
// y axis; also keeps the model variables plotted on it.
package hec.geometry;

import java.util.Vector;

import rma.services.ServiceLookup;

public class Scale implements IScale {
    private final String _name;
    private final Axis[] _axes = new Axis[2];
    private final Vector<Object> _modelVariables = new Vector<>();
    private int _displayUnitSystem = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();

    public Scale(String name) {
        _name = name;
        _axes[0] = new Axis(Axis.LINEAR, "");
        _axes[1] = new Axis(Axis.LINEAR, "");
    }

    public Scale(String name, Axis x, Axis y) {
        this(name);
        setAxis(x, 0);
        setAxis(y, 1);
    }

    public String getName() {
        return _name;
    }

    /** Axis 0 is the x axis, 1 the y axis. */
    public Axis getAxis(int i) {
        return _axes[i];
    }

    public void setAxis(Axis axis, int i) {
        _axes[i] = axis;
    }

    public Vector getModelVariables() {
        return _modelVariables;
    }

    public int getDisplayUnitSystem() {
        return _displayUnitSystem;
    }

    public void setDisplayUnitSystem(int unitSystem) {
        _displayUnitSystem = unitSystem;
    }

    @Override
    public int e2x(double e) {
        return _axes[0].toDevice(e);
    }

    @Override
    public int n2y(double n) {
        return _axes[1].toDevice(n);
    }

    @Override
    public double x2e(int x) {
        return _axes[0].fromDevice(x);
    }

    @Override
    public double y2n(int y) {
        return _axes[1].fromDevice(y);
    }

    /** Puts a data time in the time zone the plot shows; plots here show times as stored. */
    public void convertDataTime(hec.heclib.util.HecTime time) {
    }
}
