/*
 * Catalogs calls of network.findJunction(...) as junction element references keyed by the call
 * node, using the first argument as the junction identifier.
 */
package hec.rss.model.dependencies.matchers;

import hec.rss.model.dependencies.AstCatalog;
import hec.rss.model.dependencies.AstMatcher;
import hec.rss.model.dependencies.Helpers;
import hec.rss.model.dependencies.JunctionElementRef;

import org.python.antlr.PythonTree;
import org.python.antlr.ast.Call;

public class NetworkJunctionMatcher implements AstMatcher {

    public NetworkJunctionMatcher() {
    }

    @Override
    public void match(PythonTree node, AstCatalog catalog) {
        if (node instanceof Call) {
            Call call = (Call) node;
            if (Helpers.isReceiverNamed(call, "network")
                    && Helpers.isAttributeNamed(call, "findJunction")) {
                // Only the first argument is kept; any further arguments are ignored.
                String idValue = Helpers.getFirstArgumentString(call);
                catalog.put(node, new JunctionElementRef(idValue));
            }
        }
    }

}
