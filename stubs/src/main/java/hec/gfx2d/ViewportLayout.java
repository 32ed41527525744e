// Stand-in for the maker's plot library: the description of one viewport of a plot layout: the curves on
// its axes ("X1", "Y1", "Y2"), marker lines, axis labels and directions.
package hec.gfx2d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

public class ViewportLayout {
    static final class Curve {
        final String axis;
        final G2dObject data;
        final List props;

        Curve(String axis, G2dObject data, List props) {
            this.axis = axis;
            this.data = data;
            this.props = props;
        }
    }

    static final class Marker {
        final String axis;
        final double value;
        final G2dMarkerProperties props;

        Marker(String axis, double value, G2dMarkerProperties props) {
            this.axis = axis;
            this.value = value;
            this.props = props;
        }
    }

    private final double _weight;
    private final List<Curve> _curves = new ArrayList<>();
    private final List<Marker> _markers = new ArrayList<>();
    private final Map<String, String> _labels = new HashMap<>();
    private final Map<String, String> _names = new HashMap<>();
    private final Map<String, Boolean> _reversed = new HashMap<>();

    ViewportLayout(double weight) {
        _weight = weight;
    }

    double getWeight() {
        return _weight;
    }

    private static String key(String axis) {
        return axis == null ? "Y1" : axis.toUpperCase();
    }

    public void addCurve(String axis, G2dObject data) {
        addCurve(axis, data, (List) null);
    }

    public void addCurve(String axis, G2dObject data, G2dLineProperties props) {
        List<Object> l = new ArrayList<>();
        l.add(props);
        addCurve(axis, data, l);
    }

    /** Adds the curve with a line property set a curve of the data. */
    public void addCurve(String axis, G2dObject data, List props) {
        _curves.add(new Curve(key(axis), data, props));
    }

    public void addCurve(String axis, TimeSeriesContainer tsc) {
        addCurve(axis, new TimeSeriesDataSet(tsc));
    }

    public void addCurve(String axis, PairedDataContainer pdc, G2dLineProperties props) {
        addCurve(axis, new PairedDataSet(pdc), props);
    }

    /** A marker line across the viewport at the value on the axis. */
    public void addMarkerLine(String axis, double value, G2dMarkerProperties props) {
        _markers.add(new Marker(key(axis), value, props));
    }

    public void addMarkerLine(String axis, int value, G2dMarkerProperties props) {
        addMarkerLine(axis, (double) value, props);
    }

    public void setAxisLabel(String axis, String label) {
        _labels.put(key(axis), label);
    }

    public String getAxisLabel(String axis) {
        return _labels.get(key(axis));
    }

    public void setAxisName(String axis, String name) {
        _names.put(key(axis), name);
        if (!_labels.containsKey(key(axis))) {
            _labels.put(key(axis), name);
        }
    }

    public String getAxisName(String axis) {
        return _names.get(key(axis));
    }

    public void setAxisReversed(String axis, boolean reversed) {
        _reversed.put(key(axis), reversed);
    }

    /** Whether the axis is reversed from the pixels; a y axis is, unless set otherwise (its values run upward). */
    boolean isAxisReversed(String axis) {
        return _reversed.getOrDefault(key(axis), key(axis).startsWith("Y"));
    }

    /** The data on the left y axis (the x axis is the same for all). */
    public List<G2dObject> getY1Data(String xAxis) {
        return dataOn("Y1");
    }

    public List<G2dObject> getY2Data(String xAxis) {
        return dataOn("Y2");
    }

    private List<G2dObject> dataOn(String axis) {
        List<G2dObject> l = new ArrayList<>();
        for (Curve c : _curves) {
            if (c.axis.equals(axis)) {
                l.add(c.data);
            }
        }
        return l;
    }

    List<Curve> curves() {
        return _curves;
    }

    List<Marker> markers() {
        return _markers;
    }
}
