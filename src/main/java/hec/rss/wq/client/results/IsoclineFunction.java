/*
 * Bilinearly interpolates a grid whose rows are evenly spaced times from startTime to endTime and
 * whose columns follow the levels array. A time in epoch seconds (UTC) is mapped to a fractional
 * row, and a level value to its two bracketing columns through a sorted level-to-column map.
 * Optional per-row thresholds mark the highest usable level, and points above the interpolated
 * threshold yield noDataValue. compute passes straight to interpolate.
 */
package hec.rss.wq.client.results;

import com.ixnebex.paint.isoclinepaint.BiFunction;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.media.jai.InterpolationBilinear;

import rma.lang.RmaMath;

public class IsoclineFunction implements BiFunction<Double, Double, Double> {

    private final LocalDateTime endTime;
    private final LocalDateTime startTime;
    private final double[] levels;
    /**
     * Sorted by level value, so levels need not be in order; a repeated level keeps its last
     * column.
     */
    private NavigableMap<Double, Integer> levelIndex;
    private final double[][] grid;
    private final double[] rowThresholds;
    /**
     * Compared with ==, so a cell must hold exactly this value to count as missing.
     */
    private double noDataValue = Double.NEGATIVE_INFINITY;

    public IsoclineFunction(double[] levels, LocalDateTime startTime, LocalDateTime endTime, double[][] grid, double[] rowThresholds) {
        this.levels = levels;
        this.startTime = startTime;
        this.endTime = endTime;
        this.grid = grid;
        this.rowThresholds = rowThresholds;
        this.levelIndex = new TreeMap<Double, Integer>();

        int ind = 0;
        for (double d : levels) {
            levelIndex.put(d, ind++);
        }
    }

    public void setNoDataValue(double noDataValue) {
        this.noDataValue = noDataValue;
    }

    public Double interpolate(Double x, Double y) {

        Double y1 = levelIndex.floorKey(y);
        Double y2 = levelIndex.ceilingKey(y);

        // A level below the lowest or above the highest one has no bracketing pair.
        if (y1 == null || y2 == null) {
            return noDataValue;
        }

        int y1i = levelIndex.get(y1);
        int y2i = levelIndex.get(y2);

        int xsize = grid.length;
        Long lstart = startTime.toEpochSecond(ZoneOffset.UTC);
        Long lend = endTime.toEpochSecond(ZoneOffset.UTC);

        // fractional row index of the given time between start and end
        double xind = RmaMath.linearInterpolate(lstart, 0., lend, (double) (xsize - 1), (double) x);
        // With 5 rows and x halfway between start and end, xind is 2.0, so x1 and x2 are both row
        // 2.
        double x1 = Math.floor(xind);
        double x2 = Math.ceil(xind);
        double x1Threshold = rowThresholds != null ? rowThresholds[(int) x1] : noDataValue;
        double x2Threshold = rowThresholds != null ? rowThresholds[(int) x2] : noDataValue;

        double f11 = grid[(int) x1][y1i];
        // If the upper level is not below the row's threshold, the lower column's value is reused
        // in its place.
        double f21 = (rowThresholds == null || levels[y2i] < x1Threshold) ? grid[(int) x1][y2i] : grid[(int) x1][y1i];
        double f12 = grid[(int) x2][y1i];
        double f22 = (rowThresholds == null || levels[y2i] < x2Threshold) ? grid[(int) x2][y2i] : grid[(int) x2][y1i];

        if(f11 == noDataValue || f21 == noDataValue || f12 == noDataValue || f22 == noDataValue){
            return noDataValue;
        }
        InterpolationBilinear bi = new InterpolationBilinear();
        // When both bracketing indices are equal the weight is 1, which selects the same value
        // either way.
        double x_int = x1 - x2 == 0. ? 1. : (xind - x1) / Math.abs(x2 - x1);
        double y_int = y1 - y2 == 0. ? 1. : (y - y1) / Math.abs(y2 - y1);
        double x_threshold = x1 - x2 == 0. ? x1Threshold : RmaMath.linearInterpolate(x1, x1Threshold, x2, x2Threshold, xind);

        // values above the interpolated row threshold are treated as no data
        if (y > x_threshold && x_threshold != noDataValue) {
            return noDataValue;
        }

        // The neighbour along x comes second and the neighbour along y third, matching the
        // fractions that follow.
        return bi.interpolate(f11, f12, f21, f22, (float) x_int, (float) y_int);
    }

    @Override
    public Double compute(Double t, Double u) {
        return interpolate(t, u);
    }
}
