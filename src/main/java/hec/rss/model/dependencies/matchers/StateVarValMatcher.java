/*
 * Records getPreviousValue and getValue calls on a catalogued state variable as input value
 * references to that variable's time series.
 */
package hec.rss.model.dependencies.matchers;

import hec.rss.model.dependencies.AstCatalog;
import hec.rss.model.dependencies.Helpers;
import hec.rss.model.dependencies.InputTsValRef;
import hec.rss.model.dependencies.PrevValRef;
import hec.rss.model.dependencies.StateVariableRef;
import hec.rss.model.dependencies.StateVariableTsRef;

import java.util.Arrays;
import java.util.List;

import org.python.antlr.ast.Call;
import org.python.core.PyObject;

public class StateVarValMatcher extends AstCallMatcher {

    public StateVarValMatcher() {
    }

    @Override
    public void matchCall(Call call, AstCatalog catalog, PyObject value) {
        List<String> attNames = Arrays.asList("getPreviousValue", "getValue");
        if (value != null
                && catalog.isInstanceOf(value, StateVariableRef.class)
                && Helpers.isAttributeNamedIn(call, attNames)) {

            StateVariableRef sVarRef = (StateVariableRef) catalog.get(value);
            StateVariableTsRef stateVariableTsRef = new StateVariableTsRef(sVarRef);
            // getPreviousValue maps to PrevValRef. getValue leaves the time reference null
            // whatever its arguments, and TsValRef prints that as a current-step read.
            PrevValRef timeRef = null;
            String attName = Helpers.getAttributeName(call);
            if ("getPreviousValue".equals(attName)) {
                timeRef = new PrevValRef();
            }
            // The input reference carries a fresh StateVariableTsRef, which equals any other one
            // built on an equal state-variable reference.
            catalog.put(call, new InputTsValRef(stateVariableTsRef, timeRef));
        }
    }
}
