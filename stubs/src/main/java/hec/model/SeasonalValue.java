// Stand-in for the maker's hec.model.SeasonalValue: a seasonal table kept as one line of text.
package hec.model;

import hec.heclib.util.HecTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAIO;

/** Seasonal times and values, written "time,value;time,value;..." and interpolated linearly. */
public class SeasonalValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private int[] _times = new int[0];
    private double[] _values = new double[0];

    /** Reads the text toString writes; dates such as "01Jan" may stand for times. */
    public void parseString(String text) {
        List<int[]> t = new ArrayList<>();
        List<Double> v = new ArrayList<>();
        if (text != null) {
            for (String pair : text.split(";")) {
                String[] tv = pair.split(",");
                if (tv.length != 2) {
                    continue;
                }
                int time = RMAIO.parseInt(tv[0].trim());
                if (time == Integer.MIN_VALUE) {
                    HecTime h = new HecTime(tv[0].trim());
                    if (!h.isDefined()) {
                        continue;
                    }
                    time = Seasons.seasonalMinutes(h);
                }
                t.add(new int[] {time});
                v.add(RMAIO.parseDouble(tv[1].trim()));
            }
        }
        _times = t.stream().mapToInt(a -> a[0]).toArray();
        _values = v.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /** The value at the step's time of year; NaN (which bounds nothing) when the table is empty. */
    public double interpolateValue(RunTimeStep step) {
        if (_times.length == 0) {
            return Double.NaN;
        }
        return Seasons.interpolate(_times, _values, _times.length, Seasons.seasonalMinutes(step.getHecTime()), 0);
    }

    public double interpolateStepValue(RunTimeStep step) {
        if (_times.length == 0) {
            return Double.NaN;
        }
        return Seasons.interpolate(_times, _values, _times.length, Seasons.seasonalMinutes(step.getHecTime()), 2);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _times.length; i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(_times[i]).append(',').append(_values[i]);
        }
        return sb.toString();
    }
}
