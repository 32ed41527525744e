// Stand-in for the maker's plot geometry: an axis's settings (label, reversed, fixed scale limits).
package hec.geometry;

public class AxisProp implements java.io.Serializable {
    /** The axis label; "%S" stands for the units. */
    public String name = "";
    public boolean isReversed;
    /** 0 linear, 1 time (minutes), 2 time within a year. */
    public int type;
    /** False uses min and max as the axis limits. */
    public boolean isDefaultLimits = true;
    public double min;
    public double max;
    public String label = "";
    /** Rows of tic labels (a time axis may show dates under times). */
    public int numTicLabelLayers = 1;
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
