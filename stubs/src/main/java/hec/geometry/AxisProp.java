// Stand-in for the maker's plot geometry: an axis's settings (label, reversed, fixed scale limits).
package hec.geometry;

public class AxisProp implements java.io.Serializable {
    /** The axis label; "%S" stands for the units. */
    public String name = "";
    public boolean isReversed;
    /** Fixed scale limits; NaN lets the axis scale itself to the data. */
    public double minScaleValue = Double.NaN;
    public double maxScaleValue = Double.NaN;

    public double getMinScaleValue() {
        return minScaleValue;
    }

    public void setMinScaleValue(double v) {
        minScaleValue = v;
    }

    public double getMaxScaleValue() {
        return maxScaleValue;
    }

    public void setMaxScaleValue(double v) {
        maxScaleValue = v;
    }

    public void setReversed(boolean reversed) {
        isReversed = reversed;
    }
}
