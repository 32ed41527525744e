/*
 * Records writes of the form series.setCurrentValue(...), on a receiver catalogued as a TsRef, as
 * output value references at the current step.
 */
package hec.rss.model.dependencies.matchers;

import hec.rss.model.dependencies.AstCatalog;
import hec.rss.model.dependencies.CurrentValRef;
import hec.rss.model.dependencies.Helpers;
import hec.rss.model.dependencies.OutputTsValRef;
import hec.rss.model.dependencies.TsRef;

import java.util.Collections;
import java.util.List;

import org.python.antlr.ast.Call;
import org.python.core.PyObject;

public class SetValueMatcher extends AstCallMatcher {

    public SetValueMatcher() {
    }

    @Override
    public void matchCall(Call call, AstCatalog catalog, PyObject value) {
        List<String> attNames = Collections.singletonList("setCurrentValue");
        if (value != null
                && Helpers.isAttributeNamedIn(call, attNames)
                && catalog.isInstanceOf(value, TsRef.class)) {

            TsRef tsRef = (TsRef) catalog.get(value);
            String attName = Helpers.getAttributeName(call);
            CurrentValRef timeRef = null;
            // Only setCurrentValue passes the guard above, and it ends with this suffix, so the
            // output always carries a CurrentValRef. A name added to attNames without this suffix
            // would get a null time reference.
            if (attName.endsWith("etCurrentValue")) {
                timeRef = new CurrentValRef();
            }
            catalog.put(call, new OutputTsValRef(tsRef, timeRef));
        }
    }

}
