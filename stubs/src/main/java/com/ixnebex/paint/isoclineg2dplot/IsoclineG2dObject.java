// Stand-in for the contour painting library: a contour plot object, a function of x and y painted in a gradient's colors over a rectangle.
package com.ixnebex.paint.isoclineg2dplot;

import com.ixnebex.paint.isoclinepaint.BiFunction;
import com.ixnebex.paint.isoclinepaint.Gradient;

import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class IsoclineG2dObject extends G2dData {

    /**
     * Told the data coordinates the pointer is over.
     */
    public interface PointOverListener {
        void pointOver(Double x, Double y);
    }

    private BiFunction<Double, Double, Double> _function;
    private Gradient<Double, Color> _gradient;
    private String _yAxisName = "Y1";
    private final List<PointOverListener> _pointOverListeners = new ArrayList<>();

    public void setData(BiFunction<Double, Double, Double> function, WorldRect bounds) {
        _function = function;
        this.bounds = bounds;
        setChanged();
        notifyObservers();
    }

    public BiFunction<Double, Double, Double> getFunction() {
        return _function;
    }

    public void setColorGradient(Gradient<Double, Color> gradient) {
        _gradient = gradient;
        setChanged();
        notifyObservers();
    }

    public Gradient<Double, Color> getColorGradient() {
        return _gradient;
    }

    @Override
    public WorldRect getBounds() {
        return bounds;
    }

    public void setYAxisName(String name) {
        _yAxisName = name;
    }

    @Override
    public String getYAxisName() {
        return _yAxisName;
    }

    /** The x axis shows times: x is seconds from 01Jan1970. */
    @Override
    public int getXAxisType() {
        return hec.geometry.Axis.TIME_SECONDS;
    }

    /**
     * Hours from GMT of the times on the x axis.
     */
    public int getGmtOffset() {
        return 0;
    }

    public void addPointOverListener(PointOverListener listener) {
        _pointOverListeners.add(listener);
    }

    public void firePointOver(double x, double y) {
        for (PointOverListener listener : _pointOverListeners) {
            listener.pointOver(x, y);
        }
    }
}
