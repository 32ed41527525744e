/*
 * Scans a parsed Jython script for time-series reads and writes and turns them into input and
 * output Dependency objects. Each visit method first lets the base Visitor walk the node's
 * children, so inner expressions are handled before their parent. Call nodes are offered to every
 * registered matcher, and all matchers record findings in one shared AstCatalog. Name loads and
 * assignments copy catalog entries between nodes and "Name:<id>" keys, so a value bound to a
 * variable is still recognised where the variable is later used. After the walk, getInputDeps and
 * getOutputDeps read the collected references back out of the catalog.
 */
package hec.rss.model.dependencies;

import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;
import hec.rss.model.dependencies.matchers.InputValMatcher;
import hec.rss.model.dependencies.matchers.NetworkJunctionMatcher;
import hec.rss.model.dependencies.matchers.NetworkTSMatcher;
import hec.rss.model.dependencies.matchers.SetValueMatcher;
import hec.rss.model.dependencies.matchers.StateVarLocalTsMatcher;
import hec.rss.model.dependencies.matchers.StateVarMatcher;
import hec.rss.model.dependencies.matchers.StateVarSetValMatcher;
import hec.rss.model.dependencies.matchers.StateVarTsMatcher;
import hec.rss.model.dependencies.matchers.StateVarValMatcher;
import hec.rss.model.dependencies.matchers.StateVarVarGetMatcher;
import hec.rss.model.dependencies.matchers.StateVarVarPutMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.python.antlr.PythonTree;
import org.python.antlr.Visitor;
import org.python.antlr.ast.Assign;
import org.python.antlr.ast.Call;
import org.python.antlr.ast.Name;
import org.python.antlr.op.Load;
import org.python.antlr.op.Store;
import org.python.core.PyObject;
import org.python.core.PyObjectDerived;

/**
 * Custom visitor based on the Jython PythonTree visitor.  This is intended to find {@link Dependency} objects
 * in a given script.
 */
public class AstVisitor extends Visitor {

    private static final Logger logger = Logger.getLogger(AstVisitor.class.getName());

    /**
     * List of matches to check against the visited nodes.
     */
    List<AstMatcher> matchers = new ArrayList<>();

    /**
     * Catalog of the data collected.
     */
    AstCatalog catalog = new AstCatalog();

    /**
     * Map of name to object replacement entries.
     */
    Map<String, Object> env = new HashMap<>();

    /**
     * Uses the given map as the environment; resetMatchers then reads its "network" and
     * "currentVariable" entries, so the map must not be null.
     */
    public AstVisitor(Map<String, Object> env) {
        this.env = env;
        resetMatchers();
    }

    /**
     * Keeps the default empty environment, so the network handed to StateVarMatcher and the state
     * variable held by the seeded CurrentSVRef are both null.
     */
    public AstVisitor() {
        resetMatchers();
    }

    /**
     * Rebuilds the matcher list from the current environment and seeds the catalog so that a load
     * of the script name currentVariable resolves to a CurrentSVRef. The "network" entry must be
     * an RssSystem or absent, or the cast throws ClassCastException. The catalog itself is not
     * cleared, so entries from an earlier walk stay and only the currentVariable key is
     * overwritten.
     */
    public void resetMatchers() {
        Object obj = env.get("network");
        // Clearing first keeps repeated calls through setEnvironment from piling up extra
        // matchers.
        matchers.clear();
        matchers.add( new NetworkTSMatcher());
        matchers.add(new StateVarMatcher((RssSystem) obj));
        matchers.add( new StateVarTsMatcher());
        matchers.add( new InputValMatcher());
        matchers.add( new SetValueMatcher());
        matchers.add (new StateVarVarGetMatcher());
        matchers.add( new StateVarVarPutMatcher());
        matchers.add( new StateVarLocalTsMatcher());
        matchers.add( new StateVarValMatcher());
        matchers.add( new StateVarSetValMatcher());
        matchers.add( new StateVarLocalTsMatcher());
        matchers.add( new NetworkJunctionMatcher());
        matchers.add( new LocalFlowTimeSeriesMatcher());
        // This gives "Name:currentVariable", the same key form visitName looks up for loads.
        String key = getCatalogKey("currentVariable");
        catalog.put(key, new CurrentSVRef( (StateVariable) env.get("currentVariable")));
    }


    /**
     * Accepts the environment as a Java map, as a Jython object that converts to a Map, or as
     * null; anything else is logged and replaced by an empty map. Matchers are rebuilt afterwards
     * because StateVarMatcher takes the network when it is constructed.
     */
    public void setEnvironment(Object obj) {
        Map<String, Object> environment;
        if (obj instanceof Map) {
            environment = (Map<String, Object>) obj;
        }
        else if (obj instanceof PyObjectDerived) {
            PyObjectDerived pod = (PyObjectDerived) obj;
            environment = (Map<String, Object>) pod.__tojava__(Map.class);
        }
        else if (null == obj) {
            environment = new LinkedHashMap<>();
        }
        else {
            logger.log(Level.WARNING, "Unexpected environment object:{0} class:{1}", new Object[]{obj, obj.getClass()});
            environment = new LinkedHashMap<>();
        }
        this.env = environment;
        resetMatchers();
    }

    @Override
    public Object visitCall(Call node) throws Exception {
        // Children are visited first, so receiver and argument calls are already cataloged when
        // the matchers inspect this call.
        Object obj = super.visitCall(node);
        checkMatchers( node);
        return obj;
    }

    @Override
    public Object visitName(Name node) throws Exception {
        Object obj = super.visitName(node);
        String key = getCatalogKey(node);
        // Only reads are resolved: if the variable was earlier assigned a cataloged value, the
        // Name node itself becomes a key for that alias, so matchers inspecting this node can find
        // it.
        if (node.getCtx() instanceof Load) {
            // this is for loading
            Object alias = catalog.get(key);
            if (null != alias) {
                // use the actual name to pull back the alias from the catalog
                catalog.put(node, alias);
            }
        }
        return obj;
    }

    /**
     * Builds the catalog key from the node's id; a variable named flow gives "Name:flow".
     */
    public static String getCatalogKey(Name node) {
        String key = Helpers.asString(node.getId());
        return getCatalogKey( key);
    }

    public static String getCatalogKey(String name) {
        return "Name" + ":" + name;
    }


    /**
     * After the base visit has handled the right-hand side, any catalog entry keyed by that value
     * node is copied to "Name:<target>" for each plain-name target being stored. For x = y,
     * visitName already gave the load of y its alias, so x inherits it. Tuple or attribute targets
     * are not Name nodes and are skipped.
     */
    @Override
    public Object visitAssign(Assign node) throws Exception {
        Object obj = super.visitAssign(node);
        PyObject src = node.getValue();
        PyObject target = node.getTargets();
        if (target instanceof List) {
            List targets = (List) target;
            for( Object targetObj :  targets) {
                if (targetObj instanceof Name) {
                    Name targetName = (Name) targetObj;
                    String key = getCatalogKey(targetName);
                    if (targetName.getCtx() instanceof Store ) {
                        // this is for storing
                        Object alias = catalog.get(src);
                        if (null != alias) {
                            // use the actual name to accumulate the alias from the catalog
                            catalog.put(key, alias);
                        }
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Every matcher sees every call, in the order added, and all write into the same catalog.
     */
    private void checkMatchers(PythonTree n) {
        for (AstMatcher matcher : matchers) {
            matcher.match( n, catalog);
        }
    }

    /**
     * Wraps each distinct InputTsValRef in the catalog as an INPUT dependency; the set drops
     * repeats, since Dependency equality compares ref and type.
     */
    public Collection<Dependency> getInputDeps() {
        Collection<Dependency> deps = new LinkedHashSet<>();
        Collection<InputTsValRef> tsValRefs= catalog.getValuesOfType(InputTsValRef.class);
        for (TsValRef activeInput : tsValRefs) {
            deps.add(new Dependency(activeInput, Dependency.DependencyType.INPUT));
        }
        return deps;
    }

    /**
     * Same as getInputDeps but for OutputTsValRef values, producing OUTPUT dependencies.
     */
    public Collection<Dependency> getOutputDeps() {
        Collection<Dependency> deps = new LinkedHashSet<>();
        Collection<OutputTsValRef> tsValRefs= catalog.getValuesOfType(OutputTsValRef.class);
        for (TsValRef activeOutput : tsValRefs) {
            deps.add(new Dependency(activeOutput, Dependency.DependencyType.OUTPUT));
        }
        return deps;
    }

}
