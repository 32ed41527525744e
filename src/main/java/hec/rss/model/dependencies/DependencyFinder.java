package hec.rss.model.dependencies;

import hec.rss.model.JythonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PyObjectDerived;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

/**
 * Runs the find_dependencies function from RESOURCE in a Jython interpreter. The interpreter may
 * still be building when the constructor returns; the first lookup waits for it.
 */
public class DependencyFinder {

    private static final Logger logger = Logger.getLogger(DependencyFinder.class.getName());

    public static final String RESOURCE = "/hec/rss/model/dependencies/dependencyFinder.py";

    private Future<PythonInterpreter> interpreterFuture;

    /**
     * Bindings to define objects in the default or functional interpreter.
     */
    private Map<String, Object> bindings;


    /**
     * Create a simple dependency finder without needing an interpreter or bindings.
     * This creates an Executor and a map internally.
     */
    public DependencyFinder() {
        this(Executors.newSingleThreadExecutor(), new LinkedHashMap<>());
    }

    /**
     * Convenience utility that creates an executor internally for just one dependency finder.
     * Use when you just need the dependency finder and don't need the executor for
     * other purposes.
     */
    public DependencyFinder(Map<String, Object> bindings) {
        this(Executors.newSingleThreadExecutor(), bindings);
    }

    public DependencyFinder(PythonInterpreter interpreter) {
        this(CompletableFuture.<PythonInterpreter>completedFuture(interpreter), new LinkedHashMap<>());
    }

    /**
     * @param bindings Server as a default set of key-value pairs to pass into the interpreter.
     *                 These typically include things like the map of the current RssSystem.
     */
    public DependencyFinder(PythonInterpreter interpreter, Map<String, Object> bindings) {
        this(CompletableFuture.<PythonInterpreter>completedFuture(interpreter), bindings);
    }
    /**
     * Creates the interpreter in the worker thread of the given executor.
     */
    private DependencyFinder(ExecutorService executor, Map<String, Object> bindings) {
        // createInterpreter runs on the executor thread, and the future completes once the
        // interpreter is ready.
        this(executor.submit(() -> JythonUtil.createInterpreter()), bindings);
    }


    private DependencyFinder(Future<PythonInterpreter> itpInit, Map<String, Object> bindings) {
        this.interpreterFuture = itpInit;
        // A non-null map is used as-is and not copied, so later changes to it by the caller are
        // seen here. replaceBindings clears the caller's map.
        if (null == bindings) {
            bindings = new LinkedHashMap<>();
        }
        this.bindings = bindings;

    }

    /**
     * @param env a set of key values pairs to define for the context of this dependency finder.
     *            The existing bindings are replaced.
     */
    public void replaceBindings(Map<String, Object> env) {
        // Keys absent from env are removed. Passing this finder's own bindings map would empty it
        // before the copy.
        bindings.clear();
        bindings.putAll(env);
    }

    /**
     * Set an individual binding.
     */
    public void setBinding(String key, Object value) {
        bindings.put(key, value);
    }

    /**
     * Find all the dependencies defined in the code.
     *
     * @param code String to parse out the dependencies.
     * @return the collection of found dependencies.  The dependencies also include information
     * about whether they are input or output dependencies.
     */
    public Collection<Dependency> findDependencies(String code) throws DependencyException {
        String resource = RESOURCE;

        Collection<Dependency> deps = new ArrayList<>();
        try {
            // The resource is read again on every call.
            String functionImpl = this.readResource(resource);
            // Blocks until the interpreter exists. If interrupted, the flag is restored and an
            // empty result is returned. If interpreter creation failed, it is logged and an empty
            // result is returned.
            PythonInterpreter itp = interpreterFuture.get();
            deps = execute(itp, code, functionImpl, Collections.emptyMap());

        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            logger.log(Level.WARNING, "Unexpected ExecutionException finding dependencies.", ex);
        }

        return deps;

    }



    public static PyString toPyString(String v) {
        return Py.newStringOrUnicode(v);
    }

    /**
     * Execute against the interpreter.
     *
     * @param itp Instance of an interpreter created by a  {@link JythonUtil#createInterpreter()}
     * @param code String of code to find the dependencies of.
     * @param methodImpl the body of the dependency finder method with name and parameters defined.
     * @param bindings optional bindings to bind to the environment.  These are over and above
     *                 the bindings originally defined for the instance.  They may be null or empty.
     * @return the collection of dependencies found.
     * @throws DependencyException We catch all PyExceptions and package them up inside
     *      a {@link DependencyException}.  If a dependency exception occurs, there could be underlying errors
     *      in the python script or other issue preventing proper processing of the dependency.
     */
    private synchronized Collection<Dependency> execute(PythonInterpreter itp, String code, String methodImpl,
                                           Map<String, Object> bindings) throws DependencyException {
        Collection<Dependency> deps = new ArrayList<>();
        // Null or empty code returns an empty list without touching the interpreter.
        if (null != code && !code.isEmpty()) {
            try {
                // Redefines find_dependencies on every call, before it is invoked below.
                itp.exec(methodImpl);

                // find the dependencies
                Map<String, Object> combined = new LinkedHashMap<>(this.bindings);
                if (null != bindings && !bindings.isEmpty()) {
                    combined.putAll(bindings);
                }

                itp.set("env", combined);
                itp.set("code", toPyString(code));
                // The script must return a pair: the input dependencies, then the output
                // dependencies.
                itp.exec("inputs, outputs = find_dependencies( env, code)");

                PyObject result = itp.get("inputs");

                // extract the inputs
                if (result instanceof PyObjectDerived) {
                    PyObjectDerived list = (PyObjectDerived) result;
                    deps.addAll((Collection<? extends Dependency>) list.__tojava__(Collection.class));
                }

                // extract the outputs
                result = itp.get("outputs");
                if (result instanceof PyObjectDerived) {
                    PyObjectDerived list = (PyObjectDerived) result;
                    deps.addAll((Collection<? extends Dependency>) list.__tojava__(Collection.class));
                }

            }
            catch (PyException pEx) {
                pEx.normalize();
                throw new DependencyException(pEx);
            }
        }
        return deps;
    }


    /**
     * Read the resource into an internal string.
     *
     * @return contents of the resource.
     */
    public String readResource(String resource)  {
        String contents = null;
        // A missing resource returns null.
        InputStream is = this.getClass().getResourceAsStream(resource);
        if (null != is) {
            try (Scanner scanner = new Scanner(is);) {
                // "\\A" makes the whole stream one token, read with the platform default charset.
                // An empty resource makes next() throw NoSuchElementException.
                scanner.useDelimiter("\\A");
                contents =  scanner.next();
            }
        }

        return contents;
    }


}
