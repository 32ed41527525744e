package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.lang.InvalidStateException;

import java.lang.reflect.Field;

import rma.util.RMAConst;

/**
 * Trapezoidal channel cross-section. Every geometry and flow value is a function of depth, and a
 * depth of zero or less yields 0.
 */
public class TrapezoidalChannel extends Channel {
    /**
     * Bottom channel width
     */
    private double _bottomWidth;
    /**
     * Channel side slope
     */
    private double _sideSlope;
    /**
     * Cross-sectional Manning's n
     */
    private double _manningsN;

    @Override
    public ChannelType getChannelType() {
        return ChannelType.TRAPEZOID;
    }

    /**
     * @return Returns the bottomWidth.
     */
    public double getBottomWidth() {
        return _bottomWidth;
    }

    /**
     * @return Returns the sideSlope.
     */
    public double getSideSlope() {
        return _sideSlope;
    }

    /**
     * @return Returns the manningsN.
     */
    public double getManningsN() {
        return _manningsN;
    }

    /**
     * @param bstBottomWidth The bottomWidth to set.
     */
    public void setBottomWidth(double bstBottomWidth) {
        _bottomWidth = bstBottomWidth;
    }

    /**
     * @param bstSideSlope The sideSlope to set.
     */
    public void setSideSlope(double bstSideSlope) {
        _sideSlope = bstSideSlope;
    }

    /**
     * @param n The manningsN to set.
     */
    public void setManningsN(double n) {
        _manningsN = n;
    }

    /**
     * Fills var with the bottom width in this channel's unit system, at precision 2. A null var is
     * ignored.
     */
    public void getBottomWidth(ParamDouble var) {
        if (var == null) return;

        var.setValue(_bottomWidth);
        var.setUnitSystem(getUnitSystem());
        var.setPrecision(2);
        var.setParameterId(Parameter.PARAMID_WIDTH);
    }

    /**
     * Stores the width in this channel's unit system, converting only when var uses a different
     * one. A null var leaves the width unchanged.
     */
    public void setBottomWidth(ParamDouble var) {
        if (var == null) return;

        int thisUnit = getUnitSystem();
        // if they are the same, just set value--done.
        if (thisUnit == var.getUnitSystem()) {
            _bottomWidth = var.getValue();
            return;
        }
        // otherwise has to be converted
        _bottomWidth = var.convertToUnitSystem(thisUnit);
    }

    @Override
    public boolean isValid() throws InvalidStateException {
        boolean hasError = false;

        if (!super.isValid()) hasError = true;

        // check for valid bottom width
        if (!RMAConst.isValidValue(_bottomWidth) || (_bottomWidth < 0)) {
            String str = "ERROR: Invalid channel bottom width";
            System.out.println(str);
            throw new InvalidStateException(this, "Invalid Channel bottom width (" + _bottomWidth + "). Width is either an invalid value or less than 0");
        }

        // check for valid channel side slope
        if (!RMAConst.isValidValue(_sideSlope) || (_sideSlope < 0)) {
            String str = "ERROR: Invalid channel side slope";
            System.out.println(str);
            throw new InvalidStateException(this, "Invalid Channel side slope (" + _sideSlope + "). Slope is either an invalid value or less than 0");
        }

        // check for valid Manning's n
        if (!RMAConst.isValidValue(_manningsN) || (_manningsN < 0.001)) {
            String str = "ERROR: Invalid Manning's n for channel";
            System.out.println(str);
            throw new InvalidStateException(this, "Invalid Manning's n (" + _manningsN + ") for channel. Manning's n is either an invalid value or less than 0.001");
        }

        // channel parameters are valid; result depends on the base channel checks
        return hasError == false;
    }

    public double getArea(double depth) {
        if (depth <= 0) return 0;

        // Example with width 10, side slope 2 and depth 3: 3 * (10 + 2 * 3) = 48.
        return depth * (_bottomWidth + _sideSlope * depth);
    }

    @Override
    public double getTopWidth(double depth) {
        if (depth <= 0) return 0;

        // With the same values: 10 + 2 * 2 * 3 = 22.
        return _bottomWidth + 2 * _sideSlope * depth;
    }

    public double getWetPerimeter(double depth) {
        if (depth <= 0) return 0;

        // With the same values: 10 + 3 * 2 * sqrt(5), about 23.42.
        return _bottomWidth + depth * 2 * Math.sqrt(Math.pow(_sideSlope, 2) + 1);
    }

    public double getVelocity(double depth) {
        if (depth <= 0) return 0;

        double conFactor = 1;
        // English units use the 1.486 Manning's factor
        if (getUnitSystem() == 1) conFactor = 1.486;

        // Manning's equation: V = k / n * (A / P)^(2/3) * sqrt(slope).
        return (conFactor / _manningsN) * Math.pow(getArea(depth) / getWetPerimeter(depth), 2.0 / 3.0) * Math.sqrt(_slope);
    }

    @Override
    public double getCelerity(double depth) {
        if (depth <= 0) return 0;

        double top = getTopWidth(depth);
        double root = Math.sqrt(_sideSlope * _sideSlope + 1);
        // The ratio cel is multiplied by velocity to give celerity. For side slope 0 and a depth
        // much smaller than the width, it tends to 5b² / 3b², or 5/3.
        double celFactor = 10 * _sideSlope * _bottomWidth * depth + 16 * _sideSlope * depth * depth * root + 5 * _bottomWidth * _bottomWidth + 6 * _bottomWidth * depth * root;
        double denom = top * 3 * (_bottomWidth + depth * 2 * root);
        double cel = celFactor / denom;
        double v = getVelocity(depth);

        return cel * v;
    }

    @Override
    public double getDepth(double flow) {
        // Zero flow means zero depth
        if (flow == 0.0) return 0.0;
        double conFactor = 1;
        // English units use the 1.486 Manning's factor
        if (getUnitSystem() == 1) conFactor = 1.486;

        double conveyance = (conFactor / _manningsN) * Math.sqrt(_slope);
        // Starting guess: flow 100 with width 10 gives 100 / 2 / 10 = 5. A zero width uses flow /
        // 2.
        double d = flow / 2;
        if (_bottomWidth > 0) d /= _bottomWidth;
        double guess = d;

        double a, p, t;
        double a2t;

        for (int i = 0; i < 20; i++) {
            // Calculate new trial area, top width and wet perimeter values
            a = (_bottomWidth + _sideSlope * guess) * guess;
            t = _bottomWidth + 2 * _sideSlope * guess;
            p = _bottomWidth + guess * 2 * Math.sqrt(_sideSlope * _sideSlope + 1);
            // dP/dy, which is constant for a trapezoid. The derivative of A is the top width t.
            a2t = 2 * Math.sqrt(_sideSlope * _sideSlope + 1);
            // Perform Newton iteration

            d = guess - (conveyance * Math.pow(a, 5.0 / 3.0) / Math.pow(p, 2.0 / 3.0) - flow) / (conveyance * (5.0 / 3.0 * Math.pow(a, 2.0 / 3.0) * t / Math.pow(p, 2.0 / 3.0) - a2t * (2.0 / 3.0) * Math.pow(a, 5.0 / 3.0) / Math.pow(p, 5.0 / 3.0)));

            // Check for solution convergence
            if (Math.abs(d - guess) < 0.001) {
                guess = d;
                break;
            }
            // Update depth value for next iteration, if necessary
            guess = d;
        }
        // A negative iterate is returned as zero depth.
        if (guess < 0) guess = 0;
        return guess;
    }

    /**
     * Returns data for this object that need to be serialized/written to file
     */
    @Override
    public Object getFieldObject(Field field) {
        // Fields this class cannot access are handed to the base class.
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            return super.getFieldObject(field);
        }
    }

    /**
     * Sets data for this object that are read from file
     */
    @Override
    public boolean setFieldObject(Field field, Object item) {
        // A value of the wrong type also falls through to the base class.
        try {
            field.set(this, item);
            return true;
        } catch (IllegalAccessException e) {
            return super.setFieldObject(field, item);
        } catch (IllegalArgumentException e) {
            return super.setFieldObject(field, item);
        }
    }
}
