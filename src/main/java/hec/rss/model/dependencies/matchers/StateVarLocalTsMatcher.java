/*
 * Catalogs localTimeSeriesGet and localTimeSeriesNew calls on a catalogued state variable as
 * local-series references, so fetching a local series and creating one map to the same kind of
 * reference.
 */
package hec.rss.model.dependencies.matchers;

import hec.rss.model.dependencies.AstCatalog;
import hec.rss.model.dependencies.Helpers;
import hec.rss.model.dependencies.StateVariableRef;

import java.util.Arrays;
import java.util.List;

import org.python.antlr.ast.Call;
import org.python.core.PyObject;

public class StateVarLocalTsMatcher extends AstCallMatcher {

    @Override
    public void matchCall(Call call, AstCatalog catalog, PyObject value) {
        List<String> attNames = Arrays.asList("localTimeSeriesGet", "localTimeSeriesNew");
        if (value != null
                && catalog.isInstanceOf(value, StateVariableRef.class)
                && Helpers.isAttributeNamedIn(call, attNames)) {

            StateVariableRef stateVarRef = (StateVariableRef) catalog.get(value);
            // The first argument names the local series. It takes part in the reference's
            // equality, so different names give distinct references.
            String seriesName = Helpers.getFirstArgumentString(call);
            catalog.put(call, new StateVariableLocalTsRef(stateVarRef, seriesName));
        }
    }
}
