/*
 * Holds one Double and returns any Double-to-Double function applied to it; setValue swaps the
 * value so the same functions can run on new input.
 */
package hec.rss.wq.model.pv;

import java.util.function.Function;

public class CurryFunction implements Function {

    private Double value;

    public CurryFunction(Double value) {
        this.value = value;
    }

    public Double applyFunction(Function<Double, Double> f) {
        return f.apply(value);
    }

    public void setValue(double v) {
        value = v;
    }

    @Override
    public Object apply(Object t) {
        return applyFunction((Function<Double, Double>) t);
    }

}
