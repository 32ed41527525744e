/*
 * Maps discrete keys to functions; apply returns the function stored for a key rather than its
 * result, and returns null for an unknown key.
 */
package hec.rss.wq.model.pv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class DiscreteFunctionLookup<T, R> implements Function {

    private Map<Object, Function<T, R>> functionMap = new HashMap<>();

    /**
     * Pairs keys with functions by index, so the list needs at least as many items as there are
     * keys; a repeated key keeps the later function.
     */
    public DiscreteFunctionLookup(Object[] discreteObjects, List<Function<T, R>> functionList) {
        int x = 0;
        for (Object o : discreteObjects) {
            functionMap.put(o, functionList.get(x++));
        }
    }

    public Function<T, R> getFunction(Object discreteObject) {
        return functionMap.get(discreteObject);
    }

    @Override
    public Object apply(Object t) {
        return getFunction(t);
    }

}
