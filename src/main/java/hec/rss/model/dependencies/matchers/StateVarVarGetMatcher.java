/*
 * Records varGet calls on a catalogued state variable as input value references to that variable's
 * series with no time reference, which TsValRef prints as a current-step read.
 */
package hec.rss.model.dependencies.matchers;

import hec.rss.model.dependencies.AstCatalog;
import hec.rss.model.dependencies.Helpers;
import hec.rss.model.dependencies.InputTsValRef;
import hec.rss.model.dependencies.StateVariableRef;
import hec.rss.model.dependencies.StateVariableTsRef;

import org.python.antlr.ast.Call;
import org.python.core.PyObject;

public class StateVarVarGetMatcher extends AstCallMatcher {

    @Override
    public void matchCall(Call call, AstCatalog catalog, PyObject value) {
        if (value != null
                && Helpers.isAttributeNamed(call, "varGet")
                && catalog.isInstanceOf(value, StateVariableRef.class)) {

            StateVariableRef stateVarRef = (StateVariableRef) catalog.get(value);
            StateVariableTsRef stateVarTsRef = new StateVariableTsRef(stateVarRef);
            // The call's arguments are not inspected; only the receiver and the method name decide
            // the match.
            catalog.put(call, new InputTsValRef(stateVarTsRef, null));
        }
    }
}
