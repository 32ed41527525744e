/*
 * Recognizes calls of the form ref.getLocalFlowTimeSeries("name") during a tree walk. When the
 * catalog records the func node as a JunctionElementRef, it stores a JunctionElementTsRef in the
 * catalog under the call node.
 */
package hec.rss.model.dependencies;

import hec.rss.model.dependencies.matchers.AstCallMatcher;

import java.util.Collections;
import java.util.List;

import org.python.antlr.ast.Call;
import org.python.core.PyObject;

public class LocalFlowTimeSeriesMatcher extends AstCallMatcher {

    @Override
    public void matchCall(Call call, AstCatalog catalog, PyObject func) {
        List<String> funcNames = Collections.singletonList("getLocalFlowTimeSeries");
        if (func != null) {
            if (catalog.isInstanceOf(func, JunctionElementRef.class)) {
                if (Helpers.isAttributeNamedIn(call, funcNames)) {
                    // create and add
                    JunctionElementRef junctionRef = (JunctionElementRef) catalog.get(func);
                    // When the first argument is a number or an expression, the series name is
                    // null, but the ref is still stored.
                    String arg = Helpers.getFirstArgumentString(call);
                    JunctionElementTsRef ts = new JunctionElementTsRef(junctionRef, arg);
                    catalog.put(call, ts);
                }

            }
        }
    }
}
