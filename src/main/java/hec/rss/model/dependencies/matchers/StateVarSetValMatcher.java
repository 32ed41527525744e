/*
 * Records setValue calls on a catalogued state variable as output value references to that
 * variable's time series. They are marked as current-step writes when the step argument says so.
 */
package hec.rss.model.dependencies.matchers;

import hec.rss.model.dependencies.AstCatalog;
import hec.rss.model.dependencies.CurrentValRef;
import hec.rss.model.dependencies.Helpers;
import hec.rss.model.dependencies.OutputTsValRef;
import hec.rss.model.dependencies.StateVariableRef;
import hec.rss.model.dependencies.StateVariableTsRef;

import java.util.Arrays;
import java.util.List;

import org.python.antlr.ast.Call;
import org.python.core.PyObject;

public class StateVarSetValMatcher extends AstCallMatcher {

    public StateVarSetValMatcher() {
    }

    @Override
    public void matchCall(Call call, AstCatalog catalog, PyObject value) {
        List<String> attNames = Arrays.asList("setValue");
        if (value != null
                && catalog.isInstanceOf(value, StateVariableRef.class)
                && Helpers.isAttributeNamedIn(call, attNames)) {

            StateVariableRef sVarRef = (StateVariableRef) catalog.get(value);
            // A new wrapper is built for each call. Because StateVariableTsRef equality depends
            // only on the wrapped reference, writes to the same variable still compare equal.
            StateVariableTsRef stateVariableTsRef = new StateVariableTsRef(sVarRef);
            CurrentValRef timeRef = null;

            List<Object> argValues = Helpers.getArgumentValues(call);
            if (argValues != null && !argValues.isEmpty()) {
                // Only a first argument of exactly currentRuntimestep gives a CurrentValRef. Any
                // other argument, or none, leaves the time reference null.
                if ("currentRuntimestep".equals(argValues.get(0))) {
                    timeRef = new CurrentValRef();
                }
            }
            catalog.put(call, new OutputTsValRef(stateVariableTsRef, timeRef));
        }
    }
}
