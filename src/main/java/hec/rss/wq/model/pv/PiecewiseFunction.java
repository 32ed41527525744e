/*
 * Builds a two-branch function: each input is tested by the predicate and passed only to the true
 * function or the false function, whose result is returned. Nesting instances gives more branches.
 */
package hec.rss.wq.model.pv;

import java.util.function.Function;
import java.util.function.Predicate;

public class PiecewiseFunction<T, R> implements Function<T, R> {

    private Predicate<T> predicate;
    private Function<T, R> trueFunction;
    private Function<T, R> falseFunction;

    public PiecewiseFunction(Predicate<T> p, Function<T, R> trueFunction, Function<T, R> falseFunction) {
        this.predicate = p;
        this.trueFunction = trueFunction;
        this.falseFunction = falseFunction;
    }

    @Override
    public R apply(T t) {
        if (predicate.test(t)) {
            return trueFunction.apply(t);
        } else {
            return falseFunction.apply(t);
        }
    }

}
