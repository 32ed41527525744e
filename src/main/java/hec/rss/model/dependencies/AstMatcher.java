package hec.rss.model.dependencies;

import org.python.antlr.PythonTree;

/**
 * Interface for visitor matchers.
 */
public interface AstMatcher {
    /**
     * Called for each Call node after its children are visited. Anything it finds is recorded in
     * the shared catalog.
     */
    void match(PythonTree n, AstCatalog catalog);
}
