/*
 * Catalogs network.getStateVariable(...) calls as state-variable references tied to the RssSystem
 * given at construction, naming the variable by the call's first argument.
 */
package hec.rss.model.dependencies.matchers;

import hec.rss.model.RssSystem;
import hec.rss.model.dependencies.AstCatalog;
import hec.rss.model.dependencies.AstMatcher;
import hec.rss.model.dependencies.Helpers;
import hec.rss.model.dependencies.NetworkSVRef;

import org.python.antlr.PythonTree;
import org.python.antlr.ast.Call;

public class StateVarMatcher implements AstMatcher {

    /**
     * Kept for the matcher's lifetime and handed to every reference it creates, so one matcher
     * instance serves a single system.
     */
    private final RssSystem rssSystem;

    public StateVarMatcher(RssSystem rssSystem) {
        this.rssSystem = rssSystem;
    }

    @Override
    public void match(PythonTree node, AstCatalog catalog) {
        if (node instanceof Call) {
            Call call = (Call) node;
            if (Helpers.isReceiverNamed(call, "network")
                    && Helpers.isAttributeNamed(call, "getStateVariable")) {
                String name = Helpers.getFirstArgumentString(call);
                catalog.put(node, new NetworkSVRef(rssSystem, name));
            }
        }
    }

}
