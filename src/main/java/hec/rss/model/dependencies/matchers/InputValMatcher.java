/*
 * Records reads of a catalogued series, such as ts.getLaggedValue(...), as input value references
 * that join that series with the time reference taken from the call.
 */
package hec.rss.model.dependencies.matchers;

import hec.rss.model.dependencies.AstCatalog;
import hec.rss.model.dependencies.Helpers;
import hec.rss.model.dependencies.InputTsValRef;
import hec.rss.model.dependencies.TimeRef;
import hec.rss.model.dependencies.TimeRefUtil;
import hec.rss.model.dependencies.TsRef;

import java.util.Arrays;
import java.util.List;

import org.python.antlr.ast.Call;
import org.python.core.PyObject;

public class InputValMatcher extends AstCallMatcher {

    public InputValMatcher() {
    }

    @Override
    public void matchCall(Call call, AstCatalog catalog, PyObject value) {
        List<String> attNames = Arrays.asList("getPreviousValue", "getLaggedValue", "getPeriodAverage", "getCurrentValue", "getValue");
        // The receiver must already be catalogued as a TsRef, so the series itself has to be
        // matched before this call. The catalog check also guards the cast below.
        if (value != null
                && Helpers.isAttributeNamedIn(call, attNames)
                && catalog.isInstanceOf(value, TsRef.class)) {

            TsRef tsRef = (TsRef) catalog.get(value);
            TimeRef timeRef = TimeRefUtil.fromCall(call);

            catalog.put(call, new InputTsValRef(tsRef, timeRef));
        }
    }

}
