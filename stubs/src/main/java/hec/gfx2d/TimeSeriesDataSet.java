// Stand-in for the maker's plot library: a time series to plot; x values are the container's times
// (minutes), y values its values.
package hec.gfx2d;

import hec.io.TimeSeriesContainer;

public class TimeSeriesDataSet extends G2dData {
    public TimeSeriesContainer _timeSeries;
    public int[] times = new int[0];
    public double[] ydata = new double[0];
    public int numberValues;
    private boolean _endOfPeriod = true;

    public TimeSeriesDataSet() {
        _xAxisType = 1;
    }

    public TimeSeriesDataSet(TimeSeriesContainer tsc) {
        this();
        setData(tsc);
    }

    /** Plots this container's values. */
    public void setData(TimeSeriesContainer tsc) {
        _timeSeries = tsc;
        if (tsc != null) {
            times = tsc.times == null ? new int[0] : tsc.times;
            ydata = tsc.values == null ? new double[0] : tsc.values;
            numberValues = Math.min(times.length, ydata.length);
            if (tsc.numberValues > 0) {
                numberValues = Math.min(numberValues, tsc.numberValues);
            }
            yunits = tsc.units == null ? "" : tsc.units;
            if (name.isEmpty()) {
                name = tsc.fullName != null ? tsc.fullName
                        : tsc.location != null ? tsc.location + " " + (tsc.parameter == null ? "" : tsc.parameter) : "";
            }
        }
        notifyChanged();
    }

    public TimeSeriesContainer getData() {
        return _timeSeries;
    }

    public String getYUnits() {
        return yunits;
    }

    @Override
    public String getXAxisName() {
        return "Time";
    }

    @Override
    public String getYAxisName() {
        if (_yParameterId >= 0) {
            return hec.data.Parameter.getParamString(_yParameterId) + " (%S)";
        }
        return yunits;
    }

    @Override
    public double[] getXValues() {
        double[] x = new double[numberValues];
        for (int i = 0; i < numberValues; i++) {
            x[i] = times[i];
        }
        return x;
    }

    @Override
    public double[] getYValues(int curve) {
        return numberValues == ydata.length ? ydata : java.util.Arrays.copyOf(ydata, numberValues);
    }

    /** Whether each value stands for the period ending at its time (drawn as steps back from it). */
    public void setEndOfPeriodData(boolean endOfPeriod) {
        _endOfPeriod = endOfPeriod;
    }

    public boolean isEndOfPeriodData() {
        return _endOfPeriod;
    }

    public boolean hasDefaultMaxYValue() {
        return false;
    }

    public boolean hasDefaultMinYValue() {
        return false;
    }
}
