/*
 * Returns the depth given to the constructor for every x; compute delegates to computeConstant, so
 * the function plots as a flat line.
 */
package hec.rss.wq.client.results;

import com.ixnebex.paint.isoclinepaint.Function;

class ResultsPanel$ConstantDepthFunctionTimeSeries implements Function<Double, Double> {
    private final double constant;

    public ResultsPanel$ConstantDepthFunctionTimeSeries(ResultsPanel resultsPanel, double depth) {
        this.constant = depth;
    }

    public Double computeConstant(Double x) {
        return this.constant;
    }

    public Double compute(Double x) {
        return this.computeConstant(x);
    }
}
