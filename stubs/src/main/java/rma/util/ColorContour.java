// Stand-in for the maker's rma.util.ColorContour: maps values between a minimum and maximum to colors.
package rma.util;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A color scale from a minimum to a maximum value. Subclasses give the red, green and blue (0 to
 * 255) of a value; the saturation and brightness scale the result.
 */
public abstract class ColorContour implements Cloneable, Serializable {
    private double _minValue = 0.0;
    private double _maxValue = 100.0;
    private double _saturation = 1.0;
    private double _brightness = 1.0;

    /** Red, green and blue (0 to 255) of a value in [min, max]. */
    protected abstract double[] getRGB0(double val, double min, double max);

    protected abstract void getRGB0(double[] rgb, double val, double min, double max);

    public Color getColor(double value) {
        double v = Math.max(_minValue, Math.min(_maxValue, value));
        double[] rgb = new double[3];
        getRGB0(rgb, v, _minValue, _maxValue);
        float[] hsb = Color.RGBtoHSB(clamp(rgb[0]), clamp(rgb[1]), clamp(rgb[2]), null);
        return Color.getHSBColor(hsb[0], (float) Math.min(1.0, hsb[1] * _saturation),
                (float) Math.min(1.0, hsb[2] * _brightness));
    }

    private static int clamp(double c) {
        return (int) Math.max(0, Math.min(255, Math.round(c)));
    }

    /** The fraction of the way from min to max, 0 when they are equal. */
    protected static double fraction(double val, double min, double max) {
        return max == min ? 0.0 : (val - min) / (max - min);
    }

    public double getMinValue() {
        return _minValue;
    }

    public void setMinValue(double minValue) {
        _minValue = minValue;
    }

    public double getMaxValue() {
        return _maxValue;
    }

    public void setMaxValue(double maxValue) {
        _maxValue = maxValue;
    }

    public double getSaturation() {
        return _saturation;
    }

    public double getBrightness() {
        return _brightness;
    }

    /** The settings as text values, with the class under "class". */
    public Map<String, Object> getAttributes() {
        Map<String, Object> a = new HashMap<>();
        a.put("class", getClass().getName());
        a.put("minValue", Double.toString(_minValue));
        a.put("maxValue", Double.toString(_maxValue));
        a.put("saturation", Double.toString(_saturation));
        a.put("brightness", Double.toString(_brightness));
        return a;
    }

    /** A contour rebuilt from getAttributes' values, or null when they name no contour class. */
    public static ColorContour createContourFromAttributes(Map<String, Object> attributes) {
        Object name = attributes.get("class");
        if (name == null) {
            return null;
        }
        try {
            ColorContour c = (ColorContour) Class.forName(name.toString()).getDeclaredConstructor().newInstance();
            c._minValue = RMAIO.parseDouble(attributes.get("minValue"), c._minValue);
            c._maxValue = RMAIO.parseDouble(attributes.get("maxValue"), c._maxValue);
            c._saturation = RMAIO.parseDouble(attributes.get("saturation"), c._saturation);
            c._brightness = RMAIO.parseDouble(attributes.get("brightness"), c._brightness);
            return c;
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
