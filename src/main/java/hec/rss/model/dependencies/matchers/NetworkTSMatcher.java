/*
 * Catalogs calls of network.getTimeSeries(...) as network series references built from the call's
 * argument values.
 */
package hec.rss.model.dependencies.matchers;

import hec.rss.model.dependencies.AstCatalog;
import hec.rss.model.dependencies.AstMatcher;
import hec.rss.model.dependencies.Helpers;
import hec.rss.model.dependencies.NetworkTsRef;

import org.python.antlr.PythonTree;
import org.python.antlr.ast.Call;

public class NetworkTSMatcher implements AstMatcher {

    public NetworkTSMatcher() {
    }

    @Override
    public void match(PythonTree node, AstCatalog catalog) {
        if (node instanceof Call) {
            Call call = (Call) node;
            if (Helpers.isReceiverNamed(call, "network")
                    && Helpers.isAttributeNamed(call, "getTimeSeries")) {
                // Every argument value is passed through. The junction and state-variable matchers
                // keep only the first.
                catalog.put(node, new NetworkTsRef(Helpers.getArgumentValues(call)));
            }
        }
    }

}
