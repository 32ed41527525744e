/*
 * Catalogs getTimeSeries calls whose receiver is a catalogued state variable as a series reference
 * to that variable. Later read and write matchers can then treat the result as a TsRef.
 */
package hec.rss.model.dependencies.matchers;

import hec.rss.model.dependencies.AstCatalog;
import hec.rss.model.dependencies.Helpers;
import hec.rss.model.dependencies.StateVariableRef;
import hec.rss.model.dependencies.StateVariableTsRef;

import java.util.logging.Logger;

import org.python.antlr.ast.Call;
import org.python.core.PyObject;

public class StateVarTsMatcher extends AstCallMatcher {

    private static final Logger logger = Logger.getLogger(StateVarTsMatcher.class.getName());

    public StateVarTsMatcher() {
    }

    @Override
    public void matchCall(Call call, AstCatalog catalog, PyObject value) {
        // The attribute name is checked before the catalog lookup, the reverse of the other
        // state-variable matchers; the outcome is the same.
        if (value != null
                && Helpers.isAttributeNamed(call, "getTimeSeries")
                && catalog.isInstanceOf(value, StateVariableRef.class)) {
            StateVariableRef stateRef = (StateVariableRef) catalog.get(value);
            catalog.put(call, new StateVariableTsRef(stateRef));
        }
    }

}
