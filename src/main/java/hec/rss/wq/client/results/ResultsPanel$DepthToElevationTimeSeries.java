/*
 * compute(x) calls computeElevation, which returns the wrapped function's value at x minus the
 * offset given to the constructor; for example 12.0 with offset 100.0 gives -88.0.
 */
package hec.rss.wq.client.results;

import com.ixnebex.paint.isoclinepaint.Function;

class ResultsPanel$DepthToElevationTimeSeries implements Function<Double, Double> {
    private final Function<Double, Double> depthFunction;
    private final double depthOffset;

    public ResultsPanel$DepthToElevationTimeSeries(ResultsPanel resultsPanel, double max, Function f) {
        this.depthOffset = max;
        this.depthFunction = f;
    }

    public Double computeElevation(Double x) {
        // A null wrapped value throws NullPointerException on unboxing.
        return this.depthFunction.compute(x) - this.depthOffset;
    }

    public Double compute(Double x) {
        return this.computeElevation(x);
    }
}
