// Stand-in for the maker's hec.model.SeasonalPairedValues: an x-y table whose y values vary over the year.
package hec.model;

import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * One set of x values with a curve of y values for each date of the year. y is interpolated along
 * x on each date's curve, then between dates around the year. Without seasonal variation only the
 * first curve is used.
 */
public class SeasonalPairedValues implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private double[] _x = new double[0];
    private int[] _times = new int[0];
    /** _y[time][x]. */
    private double[][] _y = new double[0][];
    private boolean _hasSeasonalVariation;
    private int _interpolationType;
    private int _timeInterpolationType;
    private int _paramXId = -1;
    private int _paramYId = -1;
    private int _unitSystem;
    private int _gmtOffset;

    /** "01Jan" of a seasonal time. */
    public static String getDateString(int seasonalMinutes) {
        return HecTime.juldat(seasonalMinutes / 1440, 4).substring(0, 5);
    }

    /** The seasonal time of a day and month such as "01Jan". */
    public static int getJulianMinute(String date) {
        int[] jul = new int[1];
        HecTime.datjul(date.trim() + "1900", jul);
        return jul[0] * 1440;
    }

    /** Adds (or replaces) the curve of a date, such as "01Jan"; the first curve sets the x values. */
    public void setData(PairedValues pv, String date) {
        int t = getJulianMinute(date);
        if (_times.length == 0) {
            _x = pv.getXArray();
        }
        double[] ys = new double[_x.length];
        for (int i = 0; i < _x.length; i++) {
            ys[i] = pv.interpolate(_x[i]);
        }
        if (_paramXId < 0) {
            _paramXId = pv.getParamXId();
            _paramYId = pv.getParamYId();
            _unitSystem = pv.getUnitSystem();
            _interpolationType = pv.getInterpolationType();
        }
        int i = 0;
        while (i < _times.length && _times[i] < t) {
            i++;
        }
        if (i < _times.length && _times[i] == t) {
            _y[i] = ys;
            return;
        }
        int[] times = new int[_times.length + 1];
        double[][] y = new double[_y.length + 1][];
        for (int k = 0, j = 0; k < times.length; k++) {
            if (k == i) {
                times[k] = t;
                y[k] = ys;
            } else {
                times[k] = _times[j];
                y[k] = _y[j++];
            }
        }
        _times = times;
        _y = y;
    }

    /** Sets the x values, the y values by [date][x] and the dates (seasonal times). */
    public void setArrays(double[] x, double[][] y, int[] times) {
        _x = x.clone();
        _y = y;
        _times = times.clone();
    }

    /** Takes paired data whose curves are dates: labels such as "01Jan", or one curve without a date. */
    public void setData(PairedDataContainer pdc) {
        clearValues();
        int curves = pdc.numberCurves > 0 ? pdc.numberCurves : pdc.yOrdinates == null ? 0 : pdc.yOrdinates.length;
        for (int c = 0; c < curves; c++) {
            PairedValues pv = new PairedValues();
            for (int i = 0; i < pdc.numberOrdinates; i++) {
                pv.addPair(pdc.xOrdinates[i], pdc.yOrdinates[c][i]);
            }
            String date = pdc.labels != null && c < pdc.labels.length && pdc.labels[c] != null
                    && !pdc.labels[c].isEmpty() ? pdc.labels[c] : "01Jan";
            setData(pv, date);
        }
        _hasSeasonalVariation = curves > 1;
    }

    public PairedDataContainer getPairedDataContainer() {
        PairedDataContainer pdc = new PairedDataContainer();
        pdc.setValues(getXArray(), getYData());
        pdc.labels = new String[_times.length];
        for (int i = 0; i < _times.length; i++) {
            pdc.labels[i] = getDateString(_times[i]);
        }
        pdc.labelsUsed = true;
        return pdc;
    }

    public void clearValues() {
        _x = new double[0];
        _times = new int[0];
        _y = new double[0][];
    }

    /** The number of x values. */
    public int size() {
        return _x.length;
    }

    /** The number of dates. */
    public int getNumberCurves() {
        return _times.length;
    }

    public int[] getTimeArray() {
        return _times;
    }

    public double[] getXArray() {
        return _x.clone();
    }

    public double getXValue(int i) {
        return _x[i];
    }

    /** The y values of the first date. */
    public double[] getYArray() {
        return _y.length == 0 ? new double[0] : _y[0].clone();
    }

    /** The y values indexed [date][x]. */
    public double[][] getYData() {
        double[][] out = new double[_y.length][];
        for (int i = 0; i < _y.length; i++) {
            out[i] = _y[i].clone();
        }
        return out;
    }

    /** y at x value row on the curve of a date. */
    public double getYValue(int row, int curve) {
        return _y[curve][row];
    }

    /** The curve of a date. */
    public PairedValues getCurve(int curve) {
        PairedValues pv = new PairedValues();
        for (int i = 0; i < _x.length; i++) {
            pv.addPair(_x[i], _y[curve][i]);
        }
        pv.setParamXId(_paramXId);
        pv.setParamYId(_paramYId);
        pv.setUnitSystem(_unitSystem);
        pv.setInterpolationType(_interpolationType);
        return pv;
    }

    /** The first curve: the table without seasonal variation. */
    public PairedValues getPairedValues() {
        return _times.length == 0 ? new PairedValues() : getCurve(0);
    }

    /** The curves as ValueSets of date and y values; changing the y arrays changes the table. */
    public Vector getDataVector() {
        Vector v = new Vector();
        for (int i = 0; i < _times.length; i++) {
            v.add(new ValueSet(_times[i], _y[i]));
        }
        return v;
    }

    public double getLargestValue() {
        double max = Double.NEGATIVE_INFINITY;
        for (double[] row : _y) {
            for (double d : row) {
                max = Math.max(max, d);
            }
        }
        return max;
    }

    /** The number of years the dates span (the table repeats each year). */
    public int getYears() {
        return _times.length == 0 ? 0 : 1;
    }

    /** y at x on the first curve. */
    public double interpolate(double x) {
        return _times.length == 0 ? Double.NEGATIVE_INFINITY
                : PairedValues.interpolate(_x, _y[0], x, _interpolationType);
    }

    /** y at x at the step's time of year. */
    public double interpolate(RunTimeStep step, double x) {
        return interpolate(Seasons.seasonalMinutes(step.getHecTime()), x);
    }

    /** y at x at a date's time of year. */
    public double interpolate(HecTime time, double x) {
        return interpolate(Seasons.seasonalMinutes(time), x);
    }

    /** y at x at a seasonal time. */
    public double interpolate(int seasonalMinutes, double x) {
        if (_times.length == 0) {
            return Double.NEGATIVE_INFINITY;
        }
        double[] byDate = new double[_times.length];
        for (int i = 0; i < _times.length; i++) {
            byDate[i] = PairedValues.interpolate(_x, _y[i], x, _interpolationType);
        }
        return Seasons.interpolate(_times, byDate, _times.length, seasonalMinutes, _timeInterpolationType);
    }

    public boolean hasSeasonalVariation() {
        return _hasSeasonalVariation;
    }

    public void setHasSeasonalVariation(boolean seasonal) {
        _hasSeasonalVariation = seasonal;
    }

    public int getInterpolationType() {
        return _interpolationType;
    }

    public void setInterpolationType(int type) {
        _interpolationType = type;
    }

    public int getTimeInterpolationType() {
        return _timeInterpolationType;
    }

    public void setTimeInterpolationType(int type) {
        _timeInterpolationType = type;
    }

    public void setParamXId(int id) {
        _paramXId = id;
    }

    public int getParamYId() {
        return _paramYId;
    }

    public void setParamYId(int id) {
        _paramYId = id;
    }

    public int getUnitSystem() {
        return _unitSystem;
    }

    public void setUnitSystem(int unitSystem) {
        _unitSystem = unitSystem;
    }

    /** Hours from GMT of the dates. */
    public int getGmtOffset() {
        return _gmtOffset;
    }

    @Override
    public Object clone() {
        try {
            SeasonalPairedValues c = (SeasonalPairedValues) super.clone();
            c._x = _x.clone();
            c._times = _times.clone();
            c._y = getYData();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(_times) + " " + Arrays.toString(_x);
    }
}
