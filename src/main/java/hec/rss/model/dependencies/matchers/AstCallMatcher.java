/*
 * Narrows parsed Python nodes down to method calls of the form receiver.name(...). It then hands
 * the receiver expression to subclasses, which look it up in the catalog to decide what the call
 * refers to.
 */
package hec.rss.model.dependencies.matchers;

import hec.rss.model.dependencies.AstCatalog;
import hec.rss.model.dependencies.AstMatcher;

import org.python.antlr.PythonTree;
import org.python.antlr.ast.Attribute;
import org.python.antlr.ast.Call;
import org.python.core.PyObject;

public abstract class AstCallMatcher implements AstMatcher {

    @Override
    public void match(PythonTree node, AstCatalog catalog) {
        if (node instanceof Call) {
            Call call = (Call) node;
            PyObject func;
            if ((func = call.getFunc()) instanceof Attribute) {
                Attribute attribute = (Attribute) func;
                matchCall(call, catalog, attribute.getValue());
            }
        }
    }

    public abstract void matchCall(Call call, AstCatalog catalog, PyObject value);
}
