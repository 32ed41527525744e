/*
 * Holds one per-step series of values for a run and fills it in one of three ways: a user Java
 * class, a compiled Jython main script run each step, or a known state (a constant or a lookback
 * series) on lookback steps. The run calls initialize to fetch the series containers, then
 * runScripInitialize to load the Java class or to compile and run the init script and compile the
 * main script; evaluate and evaluateHindcast then write one step each, and runCleanupScript ends
 * the run. Script text lives either inline or in text file references whose file names follow the
 * object's name through a registered observer. Scripts also get scratch storage that lasts for one
 * run: a user object list, a keyed variable map and local time series that can be written to the
 * run's DSS output file.
 */
package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.TSRecordImpl;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.io.TextFileReference;
import hec.io.TimeSeriesContainer;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.lang.StopComputeException;
import hec.rss.model.dependencies.Dependency;
import hec.rss.model.dependencies.DependencyException;
import hec.rss.model.dependencies.DependencyFinder;
import hec.rss.model.dependencies.DependencySet;
import hec.rss.model.dependencies.TsRef;
import hec.rss.model.dependencies.TsValRef;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyException;
import org.python.core.PyStringMap;
import org.python.util.PythonInterpreter;

import rma.util.RMAConst;
import rma.util.RMAIO;
import hec.lang.NamedType;
import java.util.Observable;
import java.util.Observer;

public class StateVariable extends RssTSLocationObject implements AsciiSerializable, AltInputReportInfc {

    private static final FluentLogger logger = FluentLogger.forEnclosingClass();
    /**
     * Known state types chosen by applyHindcastData and read by initialize and evaluateHindcast: 0
     * copies knownStateValue into each lookback step, 1 copies the step's value from the lookback
     * series.
     */
    public static final int KNOWN_STATE_CONST = 0;
    public static final int KNOWN_STATE_TS = 1;
    /**
     * Names under which this object and the system are bound for the Jython init, main and cleanup
     * scripts, so scripts refer to them as currentVariable and network.
     */
    public static final String ARG_VARIABLE = "currentVariable";
    public static final String ARG_NETWORK = "network";
    public static final String ARG_TIMESTEP = "currentRunTimestep";
    /**
     * Call text that getReferencedElements looks for in each line of the main script.
     */
    public static final String METHOD_NETWORK_GETTIMESERIES = "network.getTimeSeries";
    /**
     * Each script has a file reference and an inline text field; getters and setters always pass
     * both through TextFileReference.getValue and setValue.
     */
    private TextFileReference _scriptRef;
    private String _script;
    private TextFileReference _initScriptRef;
    private String _initScript;
    private TextFileReference _cleanupScriptRef;
    private String _cleanupScript;
    /**
     * When true the compute goes to the class named by _javaClasspath and the Jython scripts are
     * not run.
     */
    private boolean _useJavaClass = false;
    private String _javaClasspath = "";
    private Boolean _slaveSV = false;
    private RssSystem _network;
    private String _paramName;
    private String _paramType;
    private boolean _alwaysCompute = false;
    /**
     * Created lazily and shared by the init, main and cleanup scripts and by dependency parsing; a
     * cleanup script that runs without error sets it back to null.
     */
    private transient PythonInterpreter interpreter = null;
    /**
     * Set by runScripInitialize only when the loaded class implements StateVariableJavaInfc;
     * evaluate and runCleanupScript call it when _useJavaClass is set.
     */
    private StateVariableJavaInfc _javaSVClass;
    /**
     * Series container for VID_STATE_VAR, indexed by run step; null until initialize succeeds.
     */
    private transient doubleArrayContainer values;
    private transient boolean debug;
    private transient String scriptCache;
    /**
     * Read by initialize, evaluateHindcast and getActiveTSProxies, so applyHindcastData must run
     * before them to take effect.
     */
    private transient int knownStateType = KNOWN_STATE_CONST;
//this value is used if known state is const
    private transient double knownStateValue = 0.0;
    /**
     * Loaded only when the known state type is KNOWN_STATE_TS and indexed by the same run steps as
     * values.
     */
    private transient doubleArrayContainer lookbackValues;
    private transient boolean active = false;
    private transient List referencedElements;
    /**
     * Compiled once per run in runPythonScriptInitialize and run again at every evaluate call.
     */
    private transient PyCode mainCode;
    /**
     * Binding map for the main script, created in runPythonScriptInitialize; evaluate rebinds the
     * run step in it before each execution.
     */
    private transient PyStringMap locals;
    private transient LocalVariableGroup localVariables;
    /**
     * Reset to null at the start of each run by runScripInitialize, so objects stored by scripts
     * last only for one run.
     */
    private transient List userObjects;
    private transient Map<String, Object> variables;
    /**
     * Cached full init script text with the initStateVariable call appended; cleared when the init
     * script fails so it is rebuilt on the next call.
     */
    private transient String initializeScriptText;
    /**
     * Milliseconds spent in successful main script executions for the current run; reset by
     * runScripInitialize.
     */
    private transient long totalComputeTime;
    /**
     * Registered in both constructors so a name change renames the three script files.
     */
    private transient NameChangeObserver observer = new NameChangeObserver(this);

    /**
     * Each script reference gets useTextFileReferences as its callback, which names the script
     * files and moves inline text into the references.
     */
    public StateVariable() {
        super();
        addObserver(observer);
        _scriptRef = new TextFileReference(this::useTextFileReferences);
        _cleanupScriptRef = new TextFileReference(this::useTextFileReferences);
        _initScriptRef = new TextFileReference(this::useTextFileReferences);
    }

    /**
     * Same setup as the no-argument constructor, but also binds the owning system and this
     * object's index, which getReferencedElements, initialize and reporting rely on.
     */
    public StateVariable(RssSystem system, int index) {
        super();
        setIndex(index);
        _network = system;
        addObserver(observer);
        _scriptRef = new TextFileReference(this::useTextFileReferences);
        _cleanupScriptRef = new TextFileReference(this::useTextFileReferences);
        _initScriptRef = new TextFileReference(this::useTextFileReferences);
    }

    protected void nameChanged() {
        // File names come from the converted name under a scripts folder; for a converted base
        // name Pool the files are scripts/Pool_main.py, scripts/Pool_init.py and
        // scripts/Pool_cleanup.py.
        String basename = RMAIO.userNameToFileName(getName());
        if (_scriptRef != null) {
            _scriptRef.setFilename(RMAIO.concatPath("scripts", basename + "_main.py"));
        }
        if (_initScriptRef != null) {
            _initScriptRef.setFilename(RMAIO.concatPath("scripts", basename + "_init.py"));
        }
        if (_cleanupScriptRef != null) {
            _cleanupScriptRef.setFilename(RMAIO.concatPath("scripts", basename + "_cleanup.py"));
        }

    }

    private void useTextFileReferences() {
        // Missing references are created first and named by nameChanged before the setters run, so
        // the setters pass inline text to references that already carry their file names.
        if (_scriptRef == null) {
            _scriptRef = new TextFileReference();
        }
        if (_initScriptRef == null) {
            _initScriptRef = new TextFileReference();
        }
        if (_cleanupScriptRef == null) {
            _cleanupScriptRef = new TextFileReference();
        }

        nameChanged();

        // Each non-null inline script is set again so TextFileReference.setValue decides what
        // stays in the inline field.
        if (_script != null) {
            setScript(_script);
        }
        if (_initScript != null) {
            setInitScript(_initScript);
        }
        if (_cleanupScript != null) {
            setCleanupScript(_cleanupScript);
        }
    }

    public List getUsrObjList() {
        // Creates the list on first use so scripts can always add to the returned list.
        if (userObjects == null) {
            userObjects = new ArrayList();
        }
        return userObjects;
    }

    /**
     * The following methods allow users to store values from one timestep to
     * another by using the user object list of the state variable. They are
     * wrapper methods to the List obtained in getUsrObjList().
     *
     * @param index
     * @return
     */
    public Object listGet(int index) {
        // Returns null when nothing was ever stored; otherwise List.get throws for an index
        // outside 0 to size minus 1.
        if (userObjects == null) {
            return null;
        }

        return userObjects.get(index);
    }

    public void listAdd(Object o) {
        // Lazily creates the list so the first add needs no setup.
        if (userObjects == null) {
            userObjects = new ArrayList();
        }
        userObjects.add(o);
    }

    public void listAdd(int index, Object o) {
        if (userObjects == null) {
            userObjects = new ArrayList();
        }
        userObjects.add(index, o);
    }

    public void clearList() {
        // With no list there is nothing to clear, and no list is created.
        if (userObjects != null) {
            userObjects.clear();
        }
    }

    public boolean listContains(Object o) {
        if (userObjects != null) {
            return userObjects.contains(o);
        }
        return false;
    }

    public boolean listRemove(Object o) {
        if (userObjects != null) {
            return userObjects.remove(o);
        }
        return false;
    }

    public int getListSize() {
        if (userObjects != null) {
            return userObjects.size();
        }
        return 0;
    }

    public List getReferencedElements() {
        // Scans only the inline _script field, one line at a time, for network.getTimeSeries calls
        // and resolves the first two arguments through the network to time series locations,
        // without duplicates. For the line x = network.getTimeSeries("Reservoir", "Pool A",
        // "Flow") the text after the opening parenthesis splits on commas into "Reservoir" and
        // "Pool A", which stripQuotes turns into Reservoir and Pool A for getTimeSeriesLocation.
        ArrayList elemlist = new ArrayList();

        if (_script == null) {
            return elemlist;
        }

        // Splitting on newlines skips blank lines; a line is taken as a comment only when it
        // starts with # after trimming.
        StringTokenizer tokens = new StringTokenizer(_script, "\n");

        while (tokens.hasMoreTokens()) {
            String s = tokens.nextToken();
            s = s.trim();
            if (s.startsWith("#")) {
                continue;
            }

            // Only the first occurrence of the call on a line is examined.
            int pos = s.indexOf(METHOD_NETWORK_GETTIMESERIES);

            if (pos >= 0) {

                s = s.substring(pos);
                pos = s.indexOf("(");

                if (pos >= 0) {
                    s = s.substring(pos + 1);
                    StringTokenizer token = new StringTokenizer(s, ",");
                    if (token.hasMoreTokens()) {
                        String s2 = token.nextToken();
                        // Calls with fewer than two arguments are ignored.
                        if (token.hasMoreTokens()) {

                            String s3 = token.nextToken();

                            s2 = stripQuotes(s2);
                            s3 = stripQuotes(s3);

                            RssTSLocation refTs = _network.getTimeSeriesLocation(s2, s3);
                            // Arguments that name no known location return null from the network
                            // and are skipped.
                            if (refTs != null) {
                                if (!elemlist.contains(refTs)) {
                                    elemlist.add(refTs);
                                }
                            }
                        }
                    }
                }
            }
        }
        return elemlist;
    }

    private static String stripQuotes(String s) {
        // Returns the text between the first and last double quote, trimmed. For "Pool A" with
        // quotes, pos1 is 1 and pos2 is 7, giving Pool A. With no quote, pos1 becomes 0 and pos2
        // is -1, so the whole trimmed text is returned. A lone opening quote as in "Flow) gives
        // pos2 0, below pos1, so the rest after the quote, Flow), is returned.
        s = s.trim();
        int pos1 = s.indexOf('\"') + 1;

        // A string whose only quote is its last character, such as a single quote mark, is
        // returned unchanged.
        if (pos1 < 0 || pos1 >= s.length()) {
            return s;
        }

        String sx;
        int pos2 = s.lastIndexOf('\"');
        if (pos2 < pos1) {
            sx = s.substring(pos1);
        } else {
            sx = s.substring(pos1, pos2);
        }

        return sx.trim();
    }

    public boolean getAlwaysCompute() {
        return _alwaysCompute;
    }

    public void setAlwaysCompute(boolean bool) {
        _alwaysCompute = bool;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Only stored here; set and read by callers that track which state variables are in use.
     */
    public void setActive(boolean bool) {
        active = bool;
    }

    /**
     * Sets whether the user has specified a java class to use for the compute
     * code.
     *
     * @param bool
     */
    public void setUseJavaClass(boolean bool) {
        // When true, runScripInitialize loads the class named by setJavaClasspath instead of
        // compiling the Jython scripts.
        _useJavaClass = bool;
    }

    public boolean useJavaClass() {
        return _useJavaClass;
    }

    /**
     * Holds the fully qualified class name that runScripInitialize passes to Class.forName.
     */
    public void setJavaClasspath(String str) {
        _javaClasspath = str;
    }

    public String getJavaClasspath() {
        return _javaClasspath;
    }

    /**
     * This method helps set up the hindcast data that the state variable will
     * need to function.
     *
     * @param list
     */
    public void getHindcastDataList(Vector list) {
        // Adds one constant-type entry keyed by this object's key in the network and tagged
        // VID_STATE_VAR_HIND; applyHindcastData reads entries with that id back.
        if (list == null) {
            return;
        }

        String keyStr = _network.getKeyStringForObject(this);

        HindcastData hData = new HindcastData(keyStr, VID_STATE_VAR_HIND, HindcastData.CONSTANT_TYPE_ID);


        list.add(hData);
    }

    /**
     * This method will apply hindcast data to the state variable. It will check
     * the object's hindcast type and apply the data to that variable.
     *
     * @param hData 
     */
    public void applyHindcastData(HindcastData hData) {
        // A null entry leaves the known state as it is.
        if (hData == null) {
            return;
        }
        // Only entries with variable id VID_STATE_VAR_HIND, the id registered in getHindcastDataList, apply. Type
        // CONSTANT_TYPE_ID sets a constant known state with the given value, and type TIME_SERIES_TYPE_ID switches to the lookback
        // series. Any other type leaves the state unchanged.
        if (hData.getVariableId() == VID_STATE_VAR_HIND) {
            if (hData.getType() == HindcastData.CONSTANT_TYPE_ID) {
                knownStateType = KNOWN_STATE_CONST;
                knownStateValue = hData.getValue();
            } else if (hData.getType() == HindcastData.TIME_SERIES_TYPE_ID) {
                knownStateType = KNOWN_STATE_TS;
            }
        }
    }

    public String getScript() {
        // The reference and the inline text are resolved together by TextFileReference.getValue.
        return TextFileReference.getValue(_scriptRef, _script);
    }

    public void setScript(String script) {
        // The stored inline text is whatever setValue returns, and the cached script text is
        // cleared whenever the main script changes.
        _script = TextFileReference.setValue(_scriptRef, script);
        this.scriptCache = null;
    }

    public String getInitScript() {
        return TextFileReference.getValue(_initScriptRef, _initScript);
    }

    public void setInitScript(String script) {
        // Does not clear initializeScriptText, which caches the init script only after a failure
        // clears it.
        _initScript = TextFileReference.setValue(_initScriptRef, script);
    }

    public String getCleanupScript() {
        return TextFileReference.getValue(_cleanupScriptRef, _cleanupScript);
    }

    public void setCleanupScript(String script) {
        _cleanupScript = TextFileReference.setValue(_cleanupScriptRef, script);
    }

    @Scriptable
    public String getParamName() {
        return _paramName;
    }

    @Scriptable
    public String getParamType() {
        return _paramType;
    }

    public void setParamType(String paramType) {
        _paramType = paramType;
    }

    public void setParamName(String name) {
        _paramName = name;
    }

    /**
     * Marks this state variable as a slave. A slave state variable does not
     * run its Jython main or cleanup scripts.
     *
     * @param bool
     */
    public void setAsSlave(boolean bool) {
        _slaveSV = bool;
    }

    public boolean isSlave() {
        return _slaveSV;
    }

    @Override
    @Scriptable
    public String toString() {
        return getName();
    }

    protected boolean initialize()
    {
        // Fetches the state variable series container and, for a time series known state, also
        // loads the records and fetches the lookback container. Returns false with an error
        // message when either container is missing, so evaluate and evaluateHindcast never run on
        // a null values array after a failed initialize unless the caller ignores the result.
        this.values = null;
        this.values = this.getTSContainer(VID_STATE_VAR);
        if (this.values == null) {
            _network.printErrorMessage("StateVariable(" + getName()
                    + ").initialize: failed to init time-series");
            return false;
        }
        if (knownStateType == KNOWN_STATE_TS) {
            //load the lookback data set
            this.getTSDataSet(true).loadTSRecords();
            // The records loaded just above must be in place before the lookback container is
            // fetched, or it may not be found.
            this.lookbackValues = this.getTSContainer(VID_STATE_VAR_HIND);
            if (lookbackValues == null) {
                _network.printErrorMessage("StateVariable(" + getName()
                        + ").initialize: failed to find lookback time-series");
                return false;
            }
        }
        return true;
    }

    protected boolean runScripInitialize() {
        // Resets the per-run state (compute time, referenced elements, user list and variable map)
        // before loading the Java class or the Jython scripts; returns false on any load, compile
        // or init failure.
        this.totalComputeTime = 0;
        referencedElements = getReferencedElements();
        userObjects = null;
        this.variables = null;
        if (_useJavaClass) {
            Class c = null;
            try {
                // A missing class fails the initialization at once with a severe log entry.
                c = Class.forName(_javaClasspath);  //attempt to load the class
            } catch (ClassNotFoundException e) {
                logger.atSevere().log("ERROR: Can't find class %s to use for the State Variable %s", _javaClasspath, getName());
                return false;
            }
            try {
                // Needs a public no-argument constructor; a class that does not implement
                // StateVariableJavaInfc is instantiated and then ignored, leaving _javaSVClass
                // unchanged and the result true.
                Object o = c.newInstance();
                if (o instanceof StateVariableJavaInfc) {
                    this._javaSVClass = (StateVariableJavaInfc) o;
                    _javaSVClass.initialization(this, this.getSystem());
                }
            } catch (InstantiationException e) {
                logger.atSevere().log("Error retrieving user specified Java class for State Variable %s failed. Error: %s ", getName(), e.getMessage());
                this.getSystem().printErrorMessage("Error retrieving user specified Java class for State Variable " + getName() + " failed " + e);
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e) {
                logger.atInfo().log("Error retrieving user specified Java class for State Variable %s failed. Error %s ", getName(), e.getMessage());
                this.getSystem().printErrorMessage("Error retrieving user specified Java class for State Variable " + getName() + " failed " + e);
                e.printStackTrace();
                return false;
            }
        } else {
            if (!runPythonScriptInitialize()) {
                return false;
            }
        }
        return true;
    }

    private boolean runPythonScriptInitialize() {
        // Compiles and runs the init script before compiling the main script, so an init failure
        // returns false without compiling the main script. The too-long message is chosen when the
        // compile error text contains Mark invalid and the main script is longer than
        // getMaxScriptLength.
        if (this.interpreter == null) {
            this.interpreter = createInitializedInterpreter();
        }
        PyCode initCode;
        try {
            initCode = compileScript(_initScriptRef,_initScript);
        } catch (Exception e) {
            if (e.toString().contains("Mark invalid") && getScript().length() > getMaxScriptLength()) {
                this.getSystem().printErrorMessage("Failed to compile State Variable " + getName() + " Init Script. It contains too many characters for Jython to compile.");
            } else {
                logger.atInfo().log("Python Compilation Error of StateVariable %s Init Script failed. Error: %s ", getName(), e.getMessage());
                this.getSystem().printErrorMessage("Python Compilation Error of StateVariable " + getName() + " failed");
            }
            return false;
        }
        if (!initializeScript(initCode)) {
            this.getSystem().printErrorMessage("Initialization of StateVariable " + getName() + " failed");
            return false;
        }

        try {
            // The main script is compiled once here; evaluate executes this compiled code at every
            // step rather than compiling again.
            mainCode = compileScript(_scriptRef, _script);
        } catch (Exception ex) {
            if (ex.toString().contains("Mark invalid") && getScript().length() > getMaxScriptLength()) {
                this.getSystem().printErrorMessage("Failed to compile State Variable " + getName() + " Main Script. It contains too many characters for Jython to compile.");
            } else {
                this.getSystem().printErrorMessage("Failed to compile State Variable " + getName() + " Main Script. Exception:" + ex);
                ex.printStackTrace();
            }
            return false;
        }

        // A new binding map per run holds the same two objects as the init bindings; evaluate adds
        // the run step to it.
        locals = new PyStringMap();
        locals.__setitem__(ARG_VARIABLE, Py.java2py(this));
        locals.__setitem__(ARG_NETWORK, Py.java2py(getSystem()));
        return true;
    }

    /**
     * Returns the maximum length a script can be and still be compiled by
     * jython as a single compiled file. The value is read from the
     * Scripts.MaxLength system property; if it is not specified then this
     * method returns 99000 as its default value.
     *
     * @return
     */
    public static int getMaxScriptLength() {
        // Reads an integer system property, for example a value of 50000 given as
        // Scripts.MaxLength makes the limit 50000; an absent or unparsable property gives 99000.
        return Integer.getInteger("Scripts.MaxLength", 99000);
    }

    /**
     * run the user-defined initialization script attached to the state
     * variable.
     *
     * @param c
     * @return
     */
    private boolean initializeScript(PyCode c) {
        // With no compiled code the result is true, so a missing init script never fails the run.
        // Otherwise the script is run to define its functions, then
        // initStateVariable(currentVariable, network) is called and its Boolean result is
        // returned; a result that is not a Boolean leaves the result true.
        boolean ret = true;
        long start = System.currentTimeMillis();
        if (c != null) {
            ret = false;
            try {
                if (debug) {
                    this.getSystem().printLogMessage("initializeScript(" + this.getName()
                            + ")");
                }

                //create local bindings

                PyStringMap locals = new PyStringMap();
                locals.__setitem__(ARG_VARIABLE, Py.java2py(this));
                locals.__setitem__(ARG_NETWORK, Py.java2py(getSystem()));

                // Definitions from the script land in the locals map and are found there by the
                // following call; functions defined in the script look up free names in globals,
                // so the same two objects are also bound as globals.
                this.interpreter.setLocals(locals);
                this.interpreter.exec(c);

                //set global bindings
                interpreter.set(ARG_VARIABLE, Py.java2py(this));
                interpreter.set(ARG_NETWORK, Py.java2py(getSystem()));

                // The init script must define initStateVariable taking the variable and the
                // network; if it does not, the call raises a Python error that is handled below
                // and the result is false.
                interpreter.exec("ret=initStateVariable(currentVariable, network)\n");
                ret = true;
                Object o = interpreter.get("ret", Boolean.class);
                if (o instanceof Boolean) {
                    if (debug) {
                        this.getSystem().printLogMessage("initializeScript(" + this.getName()
                                + ") returning " + o);
                    }
                    ret = (Boolean) o;
                }
            } catch (Exception e) {
                boolean isHandled = false;
                if (e instanceof PyException) {
                    PyException pyException = (PyException) e;
                    // Normalize first.
                    pyException.normalize();
                    // A StopComputeException raised from Python arrives as a PyException; after
                    // normalize its class name identifies it, and it is reported as a halt without
                    // the full script dump.
                    String type = PyException.exceptionClassName(pyException.type);
                    if (StopComputeException.class.getName().equals(type)) {
                        logger.atInfo().log("initializeScript:caught %s", pyException.value);
                        logger.atInfo().log("State Variable %s''s init script halted the compute", this.getName());
                        this.getSystem().printErrorMessage(pyException.value.toString());
                        this.getSystem().printErrorMessage("State Variable " + this.getName() + "'s init script halted the compute");
                        ret = false;
                        isHandled = true;
                    }
                }
                if (!isHandled) {
                    logger.atInfo().log("initializeScript:Error running initialization script %s", e.getMessage());
                    String script = getInitializeScript();
                    // At log level 7 or above the full init script text is written to the log to
                    // help find the failing line.
                    if (_network.getRssRun().getLogLevel() >= 7) {
                        logger.atInfo().log("initializeScript:initialization script is:");
                        logger.atInfo().log("==========================================");
                        logger.atInfo().log(script);
                        logger.atInfo().log("==========================================");
                    }
                    this.getSystem().printErrorMessage("Error running StateVariable " + this.getName() + "'s initialization script. Error" + e);
                    if (debug) {
                        logger.atInfo().withCause(e).log();
                    }
                    this.getSystem().printErrorMessage("Check ComputeLog for details");
                    this.getSystem().printLogMessage("StateVariable " + this.getName() + " initialization failed.");
                    this.getSystem().printLogMessage(e.toString());
                    if (_network.getRssRun().getLogLevel() >= 7) {
                        this.getSystem().printLogMessage("Initialization script is:");
                        this.getSystem().printLogMessage("-------------------------------");
                        this.getSystem().printLogMessage(script);
                        this.getSystem().printLogMessage("-------------------------------");
                    }
                    // Clearing the cache makes the next getInitializeScript call rebuild the text
                    // from the current init script.
                    this.initializeScriptText = null;
                    ret = false;
                }

            } finally {
                if (debug) {
                    this.getSystem().printLogMessage("initializeScript " + this.getName() + " took:"
                            + (System.currentTimeMillis() - start)
                            + " ms.");
                }
            }
        }
        return ret;
    }

    private PyCode compileScript(TextFileReference ref,String value) {
        // Text comes from the reference or the inline value; the file path is given to JythonUtil
        // so the compiled code carries the script's file name.
        String script = TextFileReference.getValue(ref,value);
        return JythonUtil.compileScript(script, getScriptFilepath(ref));
    }

    private String getScriptFilepath(TextFileReference ref) {
        // Returns null when there is no reference or file name; otherwise joins the system base
        // directory and the relative name, such as the base directory followed by
        // scripts/Pool_main.py.
        String ret = null;
        String filename = ref == null ? null : ref.getFilename();
        if (filename != null) {
            String basedir = getSystem().getBaseDirectory();
            ret = RMAIO.concatPath(basedir, filename);
        }
        return ret;
    }

    /**
     * creates and initializes a Jython interpreter
     *
     */
    private PythonInterpreter createInitializedInterpreter() {
        long start = System.currentTimeMillis();
        // Also sets the debug flag used by the other script methods: true only when the run log
        // level is exactly 10, and unchanged when there is no run.
        RssRun rssRun = this.getSystem().getRssRun();
        if (rssRun != null) {
            debug = rssRun.getLogLevel() == 10;
        }
        PythonInterpreter ret;
        JythonUtil.initPython();
        ret = new PythonInterpreter();
        JythonUtil.attachDebugger(ret, this.getSystem().getFileManager());

        if (debug) {
            this.getSystem().printLogMessage("initializeCompute(" + this.getName() + "): creating interpreter took "
                    + (System.currentTimeMillis() - start) + " ms");
        }
        return ret;
    }

    /**
     * Executes the cleanup script. Call it when done using the state variable.
     * Will only do something if there are valid cleanup scripts.
     *
     * @return
     */
    public boolean runCleanupScript() {
        //running the cleanup script
        if (_useJavaClass) {
            // The Java class's cleanUp runs only if runScripInitialize stored an instance.
            if (this._javaSVClass != null) {
                this._javaSVClass.cleanUp(this, this.getSystem());
            }
        } else if (!_slaveSV) {

            //require a jython cleanup script
            if (this.interpreter == null) {
                // Slave state variables never reach this branch. When there is no cleanup script,
                // the interpreter is cleaned up but kept; a cleanup script that runs without error
                // leaves the field null so the next run creates a new interpreter.
                this.interpreter = createInitializedInterpreter();
            }

            String script = getCleanupScript();
            if (script == null || script.length() == 0) {
                if (this.interpreter != null) {
                    this.interpreter.cleanup();
                }
            } else {

                try {

                    // The cleanup script is compiled on every call and bound with the same two
                    // names as the init and main scripts.
                    PyCode c = JythonUtil.compileScript(script, getScriptFilepath(_cleanupScriptRef));

                    PyStringMap locals = new PyStringMap();
                    locals.__setitem__(ARG_VARIABLE, Py.java2py(this));
                    locals.__setitem__(ARG_NETWORK, Py.java2py(getSystem()));

                    this.interpreter.setLocals(locals);
                    this.interpreter.exec(c);

                    this.interpreter.cleanup();
                    this.interpreter = null;
                } catch (StopComputeException sce) {
                    logger.atInfo().log("runCleanupScript:catch StopComputeException %s", sce.getMessage());
                    logger.atInfo().log("State Variable %s''s cleanup script halted the compute", this.getName());
                    this.getSystem().printErrorMessage(sce.getMessage());
                    this.getSystem().printErrorMessage("State Variable " + this.getName() + "'s cleanup script halted the compute");
                    return false;
                } catch (Exception e) {
                    if (e instanceof PyException) {
                        PyException pyException = (PyException) e;
                        // Normalize first.
                        pyException.normalize();
                        String type = PyException.exceptionClassName(pyException.type);
                        if (StopComputeException.class.getName().equals(type)) {
                            logger.atInfo().log("runCleanupScript:caught %s" + pyException.value);
                            logger.atInfo().log("State Variable %s''s cleanup script halted the compute", this.getName());
                            this.getSystem().printErrorMessage(pyException.value.toString());
                            this.getSystem().printErrorMessage("State Variable " + this.getName() + "'s cleanup script halted the compute");
                            return false;
                        }
                    }
                    // Other exceptions are reported and logged, but the method still returns true
                    // and the interpreter is not cleaned up.
                    logger.atInfo().log("runCleanupScript running cleanup script %s Error: %s", getName(), e.getMessage());
                    if (_network.getRssRun().getLogLevel() >= 7) {
                        logger.atInfo().log("runCleanupScript script is:");
                        logger.atInfo().log("==========================================");
                        logger.atInfo().log(script);
                        logger.atInfo().log("==========================================");
                    }
                    if (debug) {
                        logger.atInfo().withCause(e).log();
                    }
                    this.getSystem().printErrorMessage("Error running StateVariable " + this.getName() + "'s cleanup script. Error" + e);
                    this.getSystem().printErrorMessage("Check ComputeLog for details");
                    this.getSystem().printLogMessage("StateVariable " + this.getName() + " cleanup failed.");
                    this.getSystem().printLogMessage(e.toString());
                    if (_network.getRssRun().getLogLevel() >= 7) {
                        this.getSystem().printLogMessage("Cleanup script is:");
                        this.getSystem().printLogMessage("-------------------------------");
                        this.getSystem().printLogMessage(script);
                        this.getSystem().printLogMessage("-------------------------------");
                    }
                }

            }
        }
        return true;
    }

    /**
     * creates the full initialization script for this state variable. This
     * has the call to initStateVariable appended to it.
     *
     * @return
     */
    private String getInitializeScript() {
        // Builds the init script with the initStateVariable call appended and caches it; an empty
        // or missing init script returns an empty string and is not cached. Here it supplies the
        // script text for error logs.
        if (this.initializeScriptText == null) {
            String script = TextFileReference.getValue(_initScriptRef,_initScript);
            if (script == null || script.isEmpty()) {
                return "";
            }
            StringBuilder buf = new StringBuilder(script);

            // The added newline keeps the appended call on its own line when the script does not
            // end in one.
            buf.append("\n");//make sure script ends with newline

            buf.append("ret=initStateVariable(currentVariable, network)\n");

            this.initializeScriptText = buf.toString();
        }
        return this.initializeScriptText;
    }

    void evaluateHindcast(RunTimeStep rtws) {
        // Fills the current lookback step from the known state: the lookback series value at the
        // same step, or the constant. With a constant of 5.0 at step 3, values.array[3] becomes
        // 5.0. The step must be a valid index of both arrays, as no bounds check is made.
        if (this.values == null) {
            return;
        }
        if (knownStateType == KNOWN_STATE_TS) {
            // An invalid lookback value is reported with its date and time and the step keeps its
            // previous value.
            if (this.lookbackValues == null
                    || !RMAConst.isValidValue(this.lookbackValues.array[rtws.step])) {
                _network.printErrorMessage("StateVariable("
                        + this.getName()
                        + ").computeHindcastStep: known state variable TS empty or invalid");
                _network.printMessage("  Date and Time: "
                        + rtws.dateTimeString());
            } else {
                this.values.array[rtws.step] = this.lookbackValues.array[rtws.step];
            }
        } else if (knownStateType == KNOWN_STATE_CONST) {
            this.values.array[rtws.step] = this.knownStateValue;
        }
    }

    //////////////////////JYTHON COMPUTE METHODS////////////////////////
    public void evaluate(RunTimeStep rtws) {
        // Runs one step of the compute through the Java class or the compiled main script; slave
        // state variables run nothing here. locals and mainCode come from
        // runPythonScriptInitialize, so that must have succeeded first. Script failures are thrown
        // so the caller sees the step fail: a halt as the original PyException and any other error
        // wrapped in a RuntimeException.
        long start = System.currentTimeMillis();
        if (_useJavaClass) {
            if (this._javaSVClass != null) {
                this._javaSVClass.main(this, rtws, this.getSystem());
            }
        } else if (!_slaveSV) {

            // Scripts read the step under the key currentRuntimestep, rebound before every
            // execution.
            this.locals.__setitem__("currentRuntimestep", Py.java2py(rtws));

            if (this.interpreter == null) {
                this.interpreter = createInitializedInterpreter();
            }
            this.interpreter.setLocals(locals);
            if (this.mainCode != null) {
                try {
                    interpreter.exec(this.mainCode);
                    // Compute time is added only for Python steps that finish without error.
                    long now = System.currentTimeMillis();
                    this.totalComputeTime += now - start;
                } catch (Exception e) {
                    // Handle exceptions
                    if (e instanceof PyException) {
                        PyException pyException = (PyException) e;
                        // Normalize first.
                        pyException.normalize();
                        String type = PyException.exceptionClassName(pyException.type);
                        if (StopComputeException.class.getName().equals(type)) {
                            logger.atInfo().log("evaluate:caught %s", pyException.value);
                            logger.atInfo().log("State Variable %s''s script halted the compute", this.getName());
                            this.getSystem().printErrorMessage(pyException.value.toString());
                            this.getSystem().printErrorMessage("State Variable " + this.getName() + "'s script halted the compute");
                            throw pyException;
                        }
                    }
                    logger.atInfo().log("evaluate:Error running script for StateVariable %s Error: %s", this.getName(), e);

                    this.getSystem().printErrorMessage("Error running script for StateVariable " + this.getName() + " Error:" + String.valueOf(e));

                    if (_network.getRssRun().getLogLevel() >= 7) {
                        String script = TextFileReference.getValue(_scriptRef, _script);
                        logger.atInfo().log("evaluate:StateVariable script is:");
                        logger.atInfo().log("==========================================");
                        logger.atInfo().log(script);
                        logger.atInfo().log("==========================================");
                        this.getSystem().printLogMessage("evaluate:StateVariable script is:");
                        this.getSystem().printLogMessage("==========================================");
                        this.getSystem().printLogMessage(script);
                        this.getSystem().printLogMessage("==========================================");
                    }

                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Sets value in state variable values array at rtws.step to value
     *
     * @param rtws
     * @param value
     */
    @Scriptable
    public void setValue(RunTimeStep rtws, double value) {
        // Delegates to the index form with the step index of the run step.
        setValue(rtws.step, value);
    }
    
    /**
     * Sets the value in state variable values array at step to value
     *
     * @param step index such that step>=0 && step<values.array.length
     * @param value
     */    
    @Scriptable
    public void setValue(int step, double value) {
        // Writes outside the array, or before initialize has set values, are ignored without any
        // message.
        if (values == null || values.array == null) {
            return;
        }
        if (step < 0 || step >= values.array.length) {
            return;
        }

        values.array[step] = value;
    }

    @Scriptable
    public void setValueRange(RunTimeStep step, int steps, double value) {
        this.setValueRange(step.step, steps, value);
    }

    @Scriptable
    public void setValueRange(int step, int steps, double value) {

        // Writes value to steps entries from step, cut off at the array end. With length 10, step
        // 7 and steps 5, 7 plus 5 reaches past the end, so steps becomes 3 and indices 7, 8 and 9
        // are set. A steps of 0 writes nothing, and a negative steps or a start outside the array
        // returns at once.
        if (this.values == null || values.array == null) {
            return;
        }
        if (step < 0 || step >= values.array.length) {
            return;
        }

        if (steps < 0) {
            return;
        }

        if (step + steps >= this.values.array.length) {
            steps = this.values.array.length - step;
        }

        int endStep = step + steps;
        for (int s = step; s < endStep; ++s) {
            values.array[s] = value;
        }
    }

    /**
     * Sets value in state variable values array for the time range beginning
     * with startTime (inclusive) and ending with endTime (exclusive).
     *
     * @param rtws
     * @param startTime
     * @param endTime
     * @param value
     */
    @Scriptable
    public void setValueRange(RunTimeStep rtws, HecTime startTime, HecTime endTime, double value) { 
        // The run step is only checked for null; its step index is passed on but the written range
        // comes from the two times.
        if (rtws == null) {
            return;
        }

        this.setValueRange(rtws.step, startTime, endTime, value);
    }

    /**
     * Sets the value in the values array for the steps from startTime
     * (inclusive) to endTime (exclusive) in the run time window.
     *
     * @param startIndex
     * @param startTime
     * @param endTime
     * @param value
     */  
    @Scriptable
    public void setValueRange(int startIndex, HecTime startTime, HecTime endTime, double value) {
        // Converts the two times to steps in the run time window and writes from the start step up
        // to but not including the end step; with start step 2 and end step 5, indices 2, 3 and 4
        // are set. Undefined or reversed times and a missing window return without writing.
        if (startTime == null || endTime == null) {
            return;
        }

        if (!startTime.isDefined() || !endTime.isDefined()) {
            return;
        }
        if (endTime.lessThan(startTime)) {
            return;
        }

        RunTimeWindow rtWindow = this.getNetwork().getRssRun().getRunTimeWindow();
        if (rtWindow == null) {
            return;
        }
        int startStep = rtWindow.getStepAtTime(startTime);
        int endStep = rtWindow.getStepAtTime(endTime);
        // Negative steps are clamped to 0 and the end step to the last index; a start past the end
        // then leaves endStep below startStep and nothing is written.
        if (startStep < 0) {
            startStep = 0;
        }
        if (endStep < 0) {
            endStep = 0;
        }
        if (endStep >= values.array.length) {
            endStep = values.array.length - 1;
        }
        if (endStep < startStep) {
            return;
        }

            for (int i = startStep; i < endStep; i++) {
                values.array[i] = value;
            }
    }


    /**
     * gets the current step's value
     *
     * @param rtws
     * @return
     */
    @Scriptable
    public double getValue(RunTimeStep rtws) {
        // Negative infinity is the sentinel for a null step, no series or an index outside the
        // array, so callers can tell a missing value from a real one.
        if (rtws == null) {
            return Double.NEGATIVE_INFINITY;
        }

        return getValue(rtws.step);
    }

    protected double getValue(int step) {
        if (values == null || values.array == null) {
            return Double.NEGATIVE_INFINITY;
        }

        if (step < 0 || step >= values.array.length) {
            return Double.NEGATIVE_INFINITY;
        }

        return values.array[step];
    }

    /**
     * gets the last time step's value
     *
     * @param rtws
     * @return
     */
    @Scriptable
    public double getPreviousValue(RunTimeStep rtws) {
        // At step 0 this asks for index -1 and so returns negative infinity.
        if (rtws == null) {
            return Double.NEGATIVE_INFINITY;
        }

        return getValue(rtws.step - 1);
    }

    /**
     * get the StateVariable's current TimeSeriesProxies
     *
     *
     * @param v
     * @param dataType
     * @return
     */
    public Vector getActiveTSProxies(Vector v, int dataType)
    {
        // A dataType of 1 asks for the lookback proxy, added only for a time series known state;
        // any other value adds the main state variable proxy. A null vector is replaced by a new
        // one, which is returned.
        if (v == null) {
            v = new Vector();
        }
        if (dataType == 1) {
            if (knownStateType == KNOWN_STATE_TS) {
                v.add(this.getTSRecordProxy(VID_STATE_VAR_HIND));
            }
        } else {
            v.add(this.getTSRecordProxy(VID_STATE_VAR));
        }
        return v;
    }

    /**
     * This is to allow users to get access to the rss network.
     *
     * @return
     */
    @Override
    @Scriptable
    public RssSystem getSystem() {
        // Returns the network set by the constructor or setSystem; null until one is set.
        return _network;
    }

    @Scriptable
    public RssSystem getNetwork() {
        return this.getSystem();
    }

    public void setSystem(RssSystem value) {
        this._network = value;
    }

    @Override
    public void updateTSProxyList() {
        // Adds whichever of the two proxies is missing, named from this object's name and the
        // parameter name when one is set. The object is marked modified only when a proxy was
        // added, so repeated calls change nothing.
        TSRecordProxy proxy = null;
        if (this.getTSRecordProxy(VID_STATE_VAR) == null) {
            if (_paramName != null) {
                proxy = this.addTSRecordProxy(this.getName(), _paramName, VID_STATE_VAR);
            } else {
                proxy = this.addTSRecordProxy(VID_STATE_VAR);
            }
        }
        if (this.getTSRecordProxy(VID_STATE_VAR_HIND) == null) {
            if (_paramName != null) {
                proxy = this.addTSRecordProxy(this.getName(), _paramName, VID_STATE_VAR_HIND);
            } else {
                proxy = this.addTSRecordProxy(VID_STATE_VAR_HIND);
            }
        }

        if (proxy != null) {
            setModified(true);
        }

    }

    /**
     * Allows the user to get the record proxy passed in. This will give
     * information on unit type, DSS pathname, D part, etc.
     *
     * @return
     */
    @Scriptable
    public TSRecord getTimeSeries() {
        // Returns null when the main proxy has not been created by updateTSProxyList.
        TSRecordProxy proxy = this.getTSRecordProxy(VID_STATE_VAR);
        if (proxy != null) {
            return proxy.getTSRecord();
        }
        return null;
    }

    /**
     * Allows the user to get the lookback record proxy. This is only used when
     * the state variable gets its value from the DSS. This will give
     * information on unit type, D part, DSS pathname, etc.
     *
     * @return
     */
    @Scriptable
    public TSRecord getLookbackTimeSeries() {
        // Returns null when the lookback proxy has not been created by updateTSProxyList.
        TSRecordProxy proxy = this.getTSRecordProxy(VID_STATE_VAR_HIND);
        if (proxy != null) {
            return proxy.getTSRecord();
        }
        return null;
    }

    /**
     * Create a new local TimeSeries with the specified name. Initialize to
     * invalid values
     *
     * @param variableName
     * @return
     */
    @Scriptable
    public TSRecord localTimeSeriesNew(String variableName) {
        // Negative infinity marks every slot as not yet set, matching the sentinel used by
        // getValue.
        return this.localTimeSeriesNew(variableName, Double.NEGATIVE_INFINITY);
    }

    /**
     * Create a new local TimeSeries with the specified name. The value for
     * every time window slot is initialized to initValue.
     *
     * @param variableName
     * @param initValue
     * @return
     */
    @Scriptable
    public TSRecord localTimeSeriesNew(String variableName, double initValue) {
        // The record length is taken from the values array, so initialize must have succeeded
        // before local series are created this way.
        if (this.localVariables == null) {
            this.localVariables = new LocalVariableGroup();
        }
        return this.localVariables.createRecord(variableName, initValue, this.values.array.length);
    }

    /**
     * Create a new local TimeSeries with the specified name. Initialize the
     * record using values from the passed in TimeSeriesContainer
     *
     * @param variableName
     * @param tsc
     * @return
     */
    @Scriptable
    public TSRecord localTimeSeriesNew(String variableName, TimeSeriesContainer tsc) {
        // The group is created on first use; the record is built by the group from the given
        // container.
        if (this.localVariables == null) {
            this.localVariables = new LocalVariableGroup();
        }
        return this.localVariables.createRecordFromContainer(variableName, tsc);
    }

    /**
     * Get the number of TimeSeries that are being managed
     *
     * @return
     */
    @Scriptable
    public int localTimeSeriesSize() {
        // Zero when no local series was ever created; the group is not created here.
        if (this.localVariables == null) {
            return 0;
        }
        return this.localVariables.size();
    }

    /**
     * Clears any local time series managed by the state variable.
     *
     * @return
     */
    @Scriptable
    public int localTimeSeriesClear() {
        // Without a group nothing is cleared and 0 is returned; otherwise the group's clear result
        // is returned.
        if (this.localVariables == null) {
            return 0;
        }
        return this.localVariables.clear();
    }

    /**
     * Returns a List of local TimeSeries names
     */
    @Scriptable
    public List<String> localTimeSeriesListKeys() {
        // An empty list is returned without creating a group.
        if (this.localVariables == null) {
            return Collections.emptyList();
        }

        return this.localVariables.getRecordNames();
    }

    /**
     * Returns a List of local TimeSeries.
     */
    @Scriptable
    public List<TSRecord> localTimeSeriesList() {
        // A new empty list is returned without creating a group.
        if (this.localVariables == null) {
            return new ArrayList<>(0);
        }

        return this.localVariables.getRecordList();
    }

    /**
     * Returns the TSRecord for the requested local TimeSeries. Creates a new
     * record if one doesn't exist
     *
     * @param variableName
     * @return
     */
    @Scriptable
    public TSRecord localTimeSeriesGet(String variableName) {
        // Unlike the other query methods this creates the group on first use, then asks it for the
        // named record.
        if (this.localVariables == null) {
            this.localVariables = new LocalVariableGroup();
        }

        return this.localVariables.getRecord(variableName);
    }

    /**
     * Checks to see if a TimeSeries exists with the given name.
     *
     * @param variableName
     * @return
     */
    @Scriptable
    public boolean localTimeSeriesExists(String variableName) {
        // False when no group exists yet, without creating one.
        if (this.localVariables == null) {
            return false;
        }
        return localVariables.containsRecord(variableName);
    }

    /**
     * Writes a LocalTimeSeries to the Results DSS file. The pathname is based
     * on the pathname of the State Variable that the TimeSeries belongs to,
     * with the B-part extended by "-" and the local variable name. The C-part
     * and E-part are taken from the local TimeSeries' own pathname when it
     * has them.
     *
     * @param variableName
     * @return
     */
    @Scriptable
    public boolean localTimeSeriesWrite(String variableName) {
        // Builds the pathname from the state variable series pathname. With that pathname
        // /BASIN/POOL/ELEV//1HOUR/RUN/, variable avg and a local pathname /X/Y/FLOW//1DAY/Z/, the
        // result is /BASIN/POOL-avg/FLOW//1DAY/RUN/. A missing name, group, record, system or run
        // returns false.
        boolean ret = true;
        if (variableName == null || localVariables == null) {
            return false;
        }
        TSRecordImpl recordImpl;
        // The group's records are cast to TSRecordImpl, which provides the DSS file name,
        // pathname, time window and write calls used below.
        recordImpl = (TSRecordImpl) localTimeSeriesGet(variableName);

        if (recordImpl == null) {
            logger.atInfo().log("localTimeSeriesWrite: no local timeseries found for %s", variableName);
            ret = false;
        } else {
            RssSystem system = getSystem();
            if (system == null) {
                ret = false;
                logger.atInfo().log("localTimeSeriesWrite:failed to get PriroVan Network");
            } else {
                RssRun run = system.getRssRun();
                if (run == null) {
                    ret = false;
                    logger.atInfo().log("localTimeSeriesWrite:failed to get PriroVan Run");
                } else {
                    //write to the run's DSS output file
                    recordImpl.setDSSFilename(run.getDSSOutputFile());

                    // The main state variable series must exist, as its pathname is the base for
                    // the local series pathname.
                    TSRecord svuTs = getTimeSeries();
                    String svPathname = svuTs.getDSSPathname();
                    DSSPathname svPath = new DSSPathname(svPathname);

                    //update the B-Part
                    String bPart = svPath.getBPart();
                    // The local name is appended to the B part after a hyphen.
                    bPart = bPart.concat("-").concat(variableName);
                    svPath.setBPart(bPart);

                    //update the C-part
                    String cPart = recordImpl.getDSSPathname();
                    // C and E parts are copied only when the local record already has a pathname
                    // with those parts; otherwise the state variable's own parts stay.
                    if (cPart != null && cPart.length() > 0) {
                        DSSPathname cPath = new DSSPathname(cPart);
                        //use the C-part of the local TimeSeries if it has one
                        cPart = cPath.getCPart();
                        if (cPart != null && cPart.length() > 0) {
                            svPath.setCPart(cPart);
                        }

                        //use the E-part of the local TimeSeries if it has one
                        String ePart = cPath.getEPart();
                        if (ePart != null && ePart.length() > 0) {
                            svPath.setEPart(ePart);
                        }
                    }

                    //set the pathname
                    recordImpl.setDSSPathname(svPath.getPathname());
                    // The record keeps the new pathname, so later writes of the same series use it
                    // again.
                    logger.atInfo().log("localTimeSeriesWrite:DSSpath for %s is %s", variableName, recordImpl.getDSSPathname());

                    // The written window runs from the lookback time to the run end time.
                    RunTimeWindow rttw = run.getRunTimeWindow();
                    recordImpl.setTimeWindow(rttw.getLookbackTime(), rttw.getEndTime());
                    if (!recordImpl.writeTSData(system.getDSSFileManager())) {
                        ret = false;
                        system.printErrorMessage("Failed to save Local TimeSeries " + variableName + " for StateVariable " + getName());
                        logger.atInfo().log("localTimeSeriesWrite:Failed to save Local TimeSeries %s for StateVariable %s", variableName, getName());
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Writes all local TimeSeries to the DSS file
     *
     * @return
     */
    @Scriptable
    public boolean localTimeSeriesWriteAll() {
        // Every series is attempted even after a failure; the result is false if any write failed.
        List<String> mapEntry = this.localTimeSeriesListKeys();
        boolean ret = true;
        for (int i = 0; i < mapEntry.size(); ++i) {
            boolean success = this.localTimeSeriesWrite(mapEntry.get(i));
            if (!success) {
                ret = false;
            }
        }
        return ret;
    }

////////////////////SAVING USER VARIABLES//////////////////////////
    /**
     * Checks to see if a map value with the given name was put in the map
     *
     * @param key
     * @return
     */
    @Scriptable
    public boolean varExists(String key) {
        // False for a null key or when nothing was ever stored.
        if (key == null || variables == null) {
            return false;
        }
        return variables.containsKey(key);
    }

    @Scriptable
    public void varPut(String key, Object value) {

        // Null keys and null values are never stored, so a null from varGet always means the key
        // is absent. The LinkedHashMap keeps the order in which keys were first put, and putting
        // an existing key replaces its value in place.
        if (key == null || value == null) {
            return;
        }

        if (this.variables == null) {
            this.variables = new LinkedHashMap<>();
        }
        variables.put(key, value);
    }

    /**
     * Gets the variable referenced by a key if it exists.
     *
     * @param key
     * @return
     */
    @Scriptable
    public Object varGet(String key) {
        // Null when nothing was stored under the key or no map exists yet.
        if (variables == null) {
            return null;
        }

        return variables.get(key);
    }

    @Scriptable
    public int varsClear() {
        // Returns the number of entries removed; 0 when no map exists yet.
        if (this.variables == null) {
            return 0;
        }
        int s = this.variables.size();
        this.variables.clear();
        return s;
    }

    @Scriptable
    public int varsSize() {
        // Zero when no map exists yet.
        if (this.variables == null) {
            return 0;
        }
        return variables.size();
    }

    @Scriptable
    public List<Object> varsList() {
        // Returns a copy of the values in insertion order, so changes to the list do not change
        // the map.
        if (variables == null) {
            return new ArrayList<>(0);
        }

        Collection values = variables.values();
        ArrayList<Object> ret = new ArrayList<>();
        ret.addAll(values);
        return ret;
    }

    @Scriptable
    public List<String> varsListKeys() {
        // Returns a copy of the keys in insertion order; always a new list, empty when no map
        // exists.
        List<String> keys = new ArrayList<>();

        if (variables == null) {
            return keys;
        }

        Set keysInMap = variables.keySet();
        for (Iterator it = keysInMap.iterator(); it.hasNext();) {
            String key = (String) it.next();
            keys.add(key);
        }
        return keys;
    }

    /**
     * Removes a variable from the map
     *
     * @param key
     * @return
     */
    @Scriptable
    public Object varRemove(String key) {
        // Returns the removed value, or null when the key or the map is absent.
        if (variables == null) {
            return null;
        }

        return variables.remove(key);
    }

    /**
     * Milliseconds spent in the main script during the current run.
     */
    long getTotalComputeTime() {
        return this.totalComputeTime;
    }

    @Override
    public Object getFieldObject(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            return super.getFieldObject(field);
        }
    }

    @Override
    public boolean setFieldObject(Field field, Object newValue) {
        try {
            field.set(this, newValue);
            return true;
        } catch (IllegalAccessException e) {
            return super.setFieldObject(field, newValue);
        } catch (IllegalArgumentException e) {
            return super.setFieldObject(field, newValue);
        }
    }

    @Override
    public void outputReport(AlternativeInputReport report, org.jdom.Element element) {
        element.setAttribute("Name", _name);
        element.setAttribute("Description", _description);

        element.setAttribute("Parameter", _paramName);
        element.setAttribute("ParameterType", _paramType);

        element.setAttribute("AlwaysCompute", Boolean.toString(_alwaysCompute));


        // The init text is present only after an init failure has not yet cleared it, since only
        // getInitializeScript fills it.
        if (initializeScriptText != null) {
            org.jdom.Element ie = new org.jdom.Element("Initialize");
            element.addContent(ie);
            XMLUtilities.saveDescription(ie, initializeScriptText);
            element.setText(initializeScriptText);
        }
        if (_script != null) {
            element.setText(_script);
        }
        if (_cleanupScript != null) {
            element.setText(_cleanupScript);
        }

    }

    /**
     * Parses the init, main and cleanup scripts with a dependency finder on the shared
     * interpreter, creating it if needed, with the network bound as network. Active primary and
     * secondary dependencies are turned into network elements; a parse failure only prints a
     * warning.
     */
    public void getElementDependencies(List<Element> elements, Element parent) {
        DependencySet depSet;
        if (_network == null) {
            return;
        }
        if (this.interpreter == null) {
            this.interpreter = createInitializedInterpreter();
        }
        DependencyFinder finder = new DependencyFinder(this.interpreter);
        finder.setBinding("network", _network);

        try {
            depSet = DependencySet.parseAll(new String[]{getInitScript(), getScript(), getCleanupScript()}, finder);
            addElemDep(elements, depSet.getDependencies());
            addElemDep(elements, depSet.getSecondaryDependencies());

        } catch (DependencyException ex) {
            _network.printWarningMessage("failed to build dependency set for ScriptedOpRule (" + this.getName() + ")");

        }
    }

    /**
     * Only active dependencies count; each reference is looked up by its type and name, unknown
     * types or names add nothing, and elements already listed are not added again.
     */
    private void addElemDep(List<Element> elements, Collection<Dependency> col) {
        if (col == null) {
            return;
        }

        for (Iterator<Dependency> it = col.iterator(); it.hasNext();) {
            Dependency d = it.next();
            if (d.isActive()) {

                String name = getDependencyName(d);
                String ts_type = getDependencyType(d);
                Element elem = null;

                switch (ts_type) {
                    // The type strings Junction, Reservoir, Reach and Diversion select the network
                    // lookup; any other type, including an empty one, is skipped.
                    case "Junction" ->
                        elem = _network.findJunction(name);
                    case "Reservoir" ->
                        elem = _network.findReservoir(name);
                    case "Reach" ->
                        elem = _network.findReach(name);
                    case "Diversion" ->
                        elem = _network.findDiversion(name);
                    default -> {
                    }
                }

                if (elem != null) {
                    if (!elements.contains(elem)) {
                        elements.add(elem);
                    }
                }

            }
        }
    }

    /**
     * Returns an empty name when the dependency has no value reference or no time series
     * reference.
     */
    private String getDependencyName(Dependency d) {
        String name = "";
        TsValRef t = d.getRef();
        if (t != null) {
            TsRef ref = t.getTsRef();
            if (ref != null) {
                name = ref.getName();
            }
        }
        return name;
    }

    /**
     * Returns an empty type in the same cases as getDependencyName, which addElemDep then skips.
     */
    private String getDependencyType(Dependency d) {
        String name = "";
        TsValRef t = d.getRef();
        if (t != null) {
            TsRef ref = t.getTsRef();
            if (ref != null) {
                name = ref.getType();
            }
        }
        return name;
    }

/**
 * Listen for name change events and ensure the script names are updated. This
 * makes names like <State Variable name>_main.py
 *
 */
static class NameChangeObserver implements Observer {

    /**
     * The state variable whose script file names follow its name.
     */
    private StateVariable variable;

    NameChangeObserver(StateVariable variable) {
        this.variable = variable;
    }

    /**
     * Acts only on a NAME_CHANGED notice from a NamedType observable; other notices are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if ("NAME_CHANGED".equals(arg)
                && o instanceof NamedType) {
            variable.nameChanged();
        }
    }

}
}
