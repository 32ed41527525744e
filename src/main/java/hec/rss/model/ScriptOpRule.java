/*
 * Runs an operations rule whose per-step limit comes from a user Jython script or, when
 * _useJavaClass is set, from a ScriptedRuleJavaInfc class. initializeCompute must run first: it
 * loads the class or builds the interpreter, compiles the script plus a fixed call to its
 * runRuleScript, and runs initRuleScript if a live line names it. Each step, evaluateLimits writes
 * the returned value into limitSeries at the step index and keeps its type, which getOpValue uses
 * to rebuild an OpValue. Scriptable helpers give the script a scratch map and local time series
 * lasting across steps, and the script text lives in a file reference named after the rule.
 */
package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.io.TextFileReference;
import hec.io.TimeSeriesContainer;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeStep;
import hec.model.TSRecord;
import hec.rss.model.dependencies.Dependency;
import hec.rss.model.dependencies.DependencyException;
import hec.rss.model.dependencies.DependencyFinder;
import hec.rss.model.dependencies.DependencySet;
import hec.rss.model.dependencies.TsRef;
import hec.rss.model.dependencies.TsValRef;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportItem;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyString;
import org.python.core.PyStringMap;
import org.python.util.PythonInterpreter;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Operations rule defined by Jython script.
 *
 */
public class ScriptOpRule extends OpRule {

  private static final FluentLogger logger = FluentLogger.forEnclosingClass();

  /**
   * Chooses the path in initializeCompute and evaluateLimits: true loads the class named by
   * _javaClassPath, false runs the Jython script.
   */
  private boolean _useJavaClass;
  private String _javaClassPath;
  /**
   * Set only when initializeCompute instantiates a class implementing ScriptedRuleJavaInfc; while
   * it is null, evaluateLimits logs a message and produces no value for the step.
   */
  private ScriptedRuleJavaInfc _javaSRClass;

  /**
   * Created lazily by initializeCompute or getElementDependencies and then reused; being
   * transient, it is left out of Java serialization and created again on first use.
   */
  private transient PythonInterpreter interpreter = null;

  /**
   * Holds the script in a text file; _scriptText keeps the value returned by
   * TextFileReference.setValue and is passed alongside the reference whenever the text is read.
   */
  private TextFileReference _scriptRef;
  private String _scriptText;

  private transient boolean verboseLogging;
  /**
   * Compiled script body, run before both the init call and the run call so that the script's
   * functions are defined in the current locals.
   */
  private transient PyCode ruleCode;
  private transient PyCode initCode;
  /**
   * Compiled fixed line that calls runRuleScript and stores its result in ret, which
   * evaluateLimits reads back.
   */
  private transient PyCode runCode;
  private transient LocalVariableGroup localVariables;
  private transient int totalSteps;
  /**
   * Type of the last OpValue returned by the rule; getOpValue stamps it on every value it rebuilds
   * from limitSeries.
   */
  private transient int valueType;
  /**
   * Reset to null by initializeCompute and created on the first varPut, so every read method
   * treats null as empty.
   */
  private transient Map<String, Object> variables; //scratch pad for rule variables
  private transient boolean ruleEvaluationEnabled = true;
  /**
   * Iteration number passed to the latest evaluateLimits call, exposed to scripts through
   * getComputeIteration.
   */
  private transient int computeIteration = 0;


  /**
   * Milliseconds spent in initializeScript, summed since the last initializeCompute.
   */
  long _totalComputeInitTime;
  /**
   * Milliseconds spent running the Jython rule, summed since the last initializeCompute; the Java
   * class path adds nothing here.
   */
  long _totalComputeTime;
  
  /**
   * Reacts to NAME_CHANGED notifications so the script file is renamed along with the rule; each
   * constructor registers it before creating the file reference.
   */
  private transient NameChangeObserver nameObserver = new NameChangeObserver(this);

  public ScriptOpRule() {
    addObserver(nameObserver);
    // The reference is given useTextFileReferences as its callback.
    _scriptRef = new TextFileReference(this::useTextFileReferences);
  }

  public ScriptOpRule(String name) {
    super(name);
    addObserver(nameObserver);
    _scriptRef = new TextFileReference(this::useTextFileReferences);
  }

  public ScriptOpRule(OpController controller, String name) {
    super(controller, name);
    addObserver(nameObserver);
    _scriptRef = new TextFileReference(this::useTextFileReferences);
  }

  /**
   * Evaluates rule value for current timestep.
   */
  @Override
  public void evaluateLimits(RunTimeStep currentRuntimestep, int iteration) {

    // Start time for the elapsed time added to _totalComputeTime in the finally block.
    long startTime = System.currentTimeMillis();
    totalSteps = currentRuntimestep.getTotalNumSteps();
    computeIteration = iteration;
    Object ret = null;
    if (verboseLogging) {
      getSystem().printLogMessage("evaluateRule(" + getName() + ")");
    }

    // The Java class gets the rule, system and step directly, and its return value goes through
    // the same OpValue handling below.
    if (_useJavaClass) {
      if (_javaSRClass != null) {
        ret = _javaSRClass.runRuleScript(this, getSystem(), currentRuntimestep);
      } else {
        getSystem().printLogMessage("Java class for scripted rule " + getName() + " is null.");
      }
    } else {
      // set the current rule, runtimestep, and network
      PyStringMap locals = new PyStringMap();
      // These three names must match the arguments in the fixed runRuleScript call compiled into
      // runCode, or that call fails with a name error.
      locals.__setitem__("currentRule", Py.java2py(this));
      locals.__setitem__("currentRuntimestep", Py.java2py(currentRuntimestep));
      locals.__setitem__("network", Py.java2py(getSystem()));

      // A new locals map is used each step, so values the script wants to keep between steps go
      // through varPut or the local time series.
      interpreter.setLocals(locals);

      // run the rule script
      try {
        // ruleCode runs first so runRuleScript is defined in these locals before runCode calls it.
        interpreter.exec(ruleCode);
        interpreter.exec(runCode);

        // get the value returned by the rule script
        PyStringMap localsRet = (PyStringMap) interpreter.getLocals();
        // Reads the ret variable set by runCode and converts it toward OpValue; anything that is
        // not an OpValue falls through the instanceof check below and leaves limitSeries unchanged
        // for this step.
        ret = Py.tojava(localsRet.__getitem__(new PyString("ret")), OpValue.class.getName());
      } catch (Exception ex) {
        getSystem().printErrorMessage("Exception running Rule Script " + getName() + " for Reservoir "
            + this.getOperationsElement() + " Error:" + ex);
        System.out.println("evaluteRule: Exception running Rule Script " + getName() + " for Reservoir "
            + this.getOperationsElement() + " Error:" + ex);

        //if we are in high logging mode, then log the whole script
        if(this.getNetwork().getRssRun().getLogLevel() >= 7) {
          String s = TextFileReference.getValue(_scriptRef, _scriptText);

          logger.atInfo().log("ScriptOpRule Script is:");
          logger.atInfo().log("==========================================");
          logger.atInfo().log(s);
          logger.atInfo().log("ret=runRuleScript(currentRule, network, currentRuntimestep)\n");
          logger.atInfo().log("==========================================");

          getNetwork().printLogMessage("ScriptOpRule Script is:");
          getNetwork().printLogMessage("==========================================");
          getNetwork().printLogMessage(s);
          getNetwork().printLogMessage("ret=runRuleScript(currentRule, network, currentRuntimestep)\n");
          getNetwork().printLogMessage("==========================================");
        }

        ex.printStackTrace(System.out); // log full exception stack trace to console window
        // when water quality is being run, finalize its compute as well
        if (getSystem().getAlternative().getWaterQualityOptions().shouldRunWq()) {
          getSystem().getRssRun().getWQRun().finalizeCompute();
        }
        // The failure reaches the caller as a RuntimeException, and nothing is written to
        // limitSeries for the step.
        throw new RuntimeException(ex);
      } finally {
        // Runs on success and on failure, so failed runs also count toward _totalComputeTime.
        long endTime = System.currentTimeMillis();
        long elapsedTime = (endTime - startTime);
        _totalComputeTime += elapsedTime;
        if (verboseLogging) {
          getSystem().printLogMessage("evaluteRule " + getName() + " took:" + elapsedTime + " ms.");
        }
      }
    }

    if (ret instanceof OpValue) {
      if (verboseLogging) {
        getSystem().printLogMessage("evaluteRule(" + getName() + " returning OpValue " + ret);
      }

      OpValue val = (OpValue) ret;
      // The type is remembered for getOpValue, which later sees only the stored double.
      valueType = val.type;
      // An invalid value is replaced by this fixed large negative constant; since val and ret are
      // the same object, the next lines store the replaced value, so an invalid return at step 5
      // puts the constant in limitSeries.array[5].
      val.value = RMAConst.isValidValue(val.value) ? val.value : -3.4028234663852886E38;
      // With no limit series the value is not stored, and only the type is kept.
      if (limitSeries != null) {
        limitSeries.array[currentRuntimestep.step] = ((OpValue) ret).value;
      }
    }

    if (verboseLogging) {
      getSystem().printLogMessage("evaluteRule(" + getName() + ") returning null");
    }

    return;
  }

  public void setEvalRule(boolean b) {
    ruleEvaluationEnabled = b;
  }

  public boolean getEvalRule() {
    return ruleEvaluationEnabled;
  }

  public int getComputeIteration() {
    return computeIteration;
  }

  /**
   * Gets rule value for the current time step.
   */
  @Override
  public OpValue getOpValue(RunTimeStep currentRuntimestep) {
    // Rebuilds the value from limitSeries at the step index, using the type of the last rule
    // result; returns null when the stored number is not valid, and requires limitSeries to be
    // set.
    OpValue ret = null;
    double limitValue = limitSeries.array[currentRuntimestep.step];
    if (RMAConst.isValidValue(limitValue)) {
      ret = new OpValue();
      ret.type = valueType;
      ret.value = limitSeries.array[currentRuntimestep.step];
    }
    return ret;
  }

  public void setUseJavaClass(boolean useJavaClass) {
    _useJavaClass = useJavaClass;
  }

  public void setJavaClassPath(String className) {
    _javaClassPath = className;
  }

  public boolean useJavaClass() {
    return _useJavaClass;
  }

  public String getJavaClassPath() {
    return _javaClassPath;
  }

  public void setScriptText(String s) {
    _scriptText = TextFileReference.setValue(_scriptRef, s);
  }

  public String getScriptText() {
    return TextFileReference.getValue(_scriptRef, _scriptText);
  }

  /**
   * Signature the script's runRuleScript function must follow; the fixed call compiled in
   * initializeCompute passes its arguments in this order.
   */
  public static String getRuleSignature() {
    return "OpValue runRuleScript(OpRule currentRule, RssSystem network, RunTimeStep currentRuntimestep)";
  }

  @Override
  public int getRuleLimitType() {
    return 1;
  }

  @Override
  public boolean initializeCompute() {
    // Both timers restart for each compute, before the parent initializes.
    _totalComputeInitTime = 0;
    _totalComputeTime = 0;
    boolean ret = super.initializeCompute();


    // Dropping the scratch map means values from a previous compute are not visible to this one.
    variables = null; // reset the variables

    if (_useJavaClass) {
      Class sclass;
      ScriptedRuleJavaInfc rclass = null;
      try {
        // _javaClassPath must be a fully qualified class name; if it cannot be found, the method
        // returns false before anything is instantiated.
        sclass = Class.forName(_javaClassPath);
      } catch (ClassNotFoundException cnfe) {
        System.out.println("ERROR: Can't find class " + _javaClassPath + " to use for the Scripted Rule " + getName());
        return false;
      }
      try {
        // Needs an accessible no-argument constructor; a class that does not implement
        // ScriptedRuleJavaInfc leaves _javaSRClass as it was, and the parent's result is returned.
        Object obj = sclass.newInstance();
        if (obj instanceof ScriptedRuleJavaInfc) {
          rclass = (ScriptedRuleJavaInfc) obj;

          _javaSRClass = rclass;
          // The Java class's initRuleScript runs once here, before any step.
          _javaSRClass.initRuleScript(this, getSystem());
        }
      } catch (InstantiationException ex) {
        System.out.println("Error retrieving user specified Java class for Scripted Rule " + getName() + " failed " + ex);
        getSystem().printErrorMessage("Error retrieving user specified Java class for Scripted Rule " + getName() + " failed " + ex);
        ex.printStackTrace();
        return false;
      } catch (IllegalAccessException ex) {
        System.out.println("Error retrieving user specified Java class for Scripted Rule " + getName() + " failed " + ex);
        getSystem().printErrorMessage("Error retrieving user specified Java class for Scripted Rule " + getName() + " failed " + ex);
        ex.printStackTrace();
        return false;
      }
    } else { //native python:
      // The interpreter is kept across computes, so only the first call pays for creating it.
      if (interpreter == null) {
        interpreter = getInitializedInterpreter();
      }

      // compile rule and run scripts
      try {
        ruleCode = compileScript(_scriptRef, _scriptText);
      } catch (Exception ex) {
        // A compile error mentioning Mark invalid is reported as too long when the script exceeds
        // getMaxScriptLength characters, otherwise as a plain compile error; both cases return
        // false.
        if (ex.toString().contains("Mark invalid")){
          if (_scriptRef.getValue().length() > getMaxScriptLength()) {
            getSystem().printErrorMessage("Failed to compile Scripted Rule " + getName() + "'s Script. It contains too many characters for Jython to compile.");
          } else {
            System.out.println("Python Compilation Error of Scripted Rule " + getName() + " Script failed " + ex);
            getSystem().printErrorMessage("Python Compilation Error of Scripted Rule " + getName() + " failed");
          }
        } else {
          System.out.println("Python Compilation Error of Scripted Rule " + getName() + " Script failed " + ex);
          getSystem().printErrorMessage("Python Compilation Error of Scripted Rule " + getName() + " failed");
        }
        return false;
      }
      // The fixed call has no file reference, so it is compiled with a null path, and its result
      // lands in ret.
      runCode = compileScript(null, "ret=runRuleScript(currentRule, network, currentRuntimestep)\n");

      // initialize script
      if (hasInitializeScript()) {
        initCode = compileScript(null, "ret=initRuleScript(currentRule, network)\n");

        // A false from the init script marks the compute as failed, but the method still finishes;
        // an exception from it propagates instead.
        if (!initializeScript()) {
          getSystem().printErrorMessage("Initialization of Scripted Operations Rule " + getName() + " failed.");
          ret = false;
        }
      }
    }

    return ret;
  }

  public static int getMaxScriptLength() {
    return StateVariable.getMaxScriptLength();
  }

  private PythonInterpreter getInitializedInterpreter() {
    long startTime = System.currentTimeMillis();
    RssRun run = getSystem().getRssRun();
    if (run != null) {
      // verboseLogging is set only here, from the run's log level when the interpreter is built;
      // only level 10 turns it on.
      verboseLogging = run.getLogLevel() == 10;
    }

    // Jython setup runs before the interpreter is constructed, and the debugger hook uses the
    // system's file manager.
    JythonUtil.initPython();

    PythonInterpreter pyI = new PythonInterpreter();
    JythonUtil.attachDebugger(pyI, getSystem().getFileManager());

    long endTime = System.currentTimeMillis();
    if (verboseLogging) {
      getSystem().printLogMessage("getInitializedInterpreter: creating interpreter took " + (endTime - startTime) + " ms");
    }

    return pyI;
  }

  private PyCode compileScript(TextFileReference scriptRef, String scriptText) {
    // The text comes from the reference when one is given, otherwise from scriptText; the file
    // path, when present, is passed to the compiler with the source.
    String text = TextFileReference.getValue(scriptRef, scriptText);
    String filepath = getScriptFilepath(scriptRef);
    return JythonUtil.compileScript(text, filepath);
  }

  /**
   * Runs the initialization script.
   *
   * @return the boolean returned by the script, or true if it returned none
   */
  private boolean initializeScript() {
    long startTime = System.currentTimeMillis();

    // set rule and network
    PyStringMap locals = new PyStringMap();
    // Only currentRule and network are bound, matching the two arguments of the fixed
    // initRuleScript call.
    locals.__setitem__("currentRule", Py.java2py(this));
    locals.__setitem__("network", Py.java2py(getSystem()));
    interpreter.setLocals(locals);

    try {
      if (verboseLogging) {
        getSystem().printLogMessage("initializeScript(" + getName() + ")");
      }

      // Same order as a step: the body defines initRuleScript, then initCode calls it and stores
      // its result in ret.
      interpreter.exec(ruleCode);
      interpreter.exec(initCode);

      // get value returned
      PyStringMap localsRet = (PyStringMap) interpreter.getLocals();
      Object ret = Py.tojava(localsRet.__getitem__(new PyString("ret")), Boolean.class.getName());
      // Any non-Boolean result, including a script that returns nothing, counts as success.
      if (!(ret instanceof Boolean)) {
        return true;
      }

      if (verboseLogging) {
        getSystem().printLogMessage("initializeScript(" + getName() + ") returning " + ret);
      }

      return ((Boolean) ret).booleanValue();
    } catch (Exception ex) {
      getSystem().printErrorMessage("Exception running Rule init Script " + getName() + " for Reservoir "
          + this.getOperationsElement() + " Error:" + ex);
      logger.atInfo().log("initializeScript: Exception running Rule init Script %s for Reservoir %s Error:%s",
          getName(), getOperationsElement(), ex);

      //if we are in high logging mode, then log the whole script
      if(this.getNetwork().getRssRun().getLogLevel() >= 7) {
        String s = TextFileReference.getValue(_scriptRef, _scriptText);

        logger.atInfo().log("Initialization Script is:");
        logger.atInfo().log("==========================================");
        logger.atInfo().log(s);
        logger.atInfo().log("ret=initRuleScript(currentRule, network)\n");
        logger.atInfo().log("==========================================");

        getNetwork().printLogMessage("Initialization Script is:");
        getNetwork().printLogMessage("==========================================");
        getNetwork().printLogMessage(s);
        getNetwork().printLogMessage("ret=initRuleScript(currentRule, network)\n");
        getNetwork().printLogMessage("==========================================");
      }

      ex.printStackTrace(System.out); // log full exception stack trace to console window
      // Errors are rethrown instead of returning false, so initializeCompute does not print its
      // own failure message in this case.
      throw new RuntimeException(ex);
    } finally {
      long endTime = System.currentTimeMillis();
      long elapsedTime = (endTime - startTime);
      if (verboseLogging) {
        getSystem().printLogMessage("initializeScript " + getName() + " took:" + elapsedTime + " ms.");
      }
      // Added in the finally block, so failed init runs are timed too.
      _totalComputeInitTime += elapsedTime;
    }
  }

  @Override
  public OpValue evaluateRule(RunTimeStep simTimeStep, double storage, int stepOffset,
                              boolean storeValue) {

    // Runs the rule at iteration 0 and reads the value back through limitSeries; storage,
    // stepOffset and storeValue are not used.
    evaluateLimits(simTimeStep, 0);
    OpValue val = getOpValue(simTimeStep);

    return val;
  }

  private boolean hasInitializeScript() {
    return hasSourceLineWith(getScriptText(), "initRuleScript");
  }

  /**
   * Check if script text contains line not commented out with "#" character.
   *
   * @param scriptText the script text to search
   * @param theWord the text to look for
   * @return true if text has line.
   */
  private boolean hasSourceLineWith(String scriptText, String theWord) {
    boolean hasTheWord = false;
    if (scriptText != null && !scriptText.isEmpty()) {
      // Lines are split on newlines, and StringTokenizer skips empty lines. A line counts only if
      // it contains the word anywhere and, once trimmed, does not start with #: for
      // initRuleScript, a line reading "  # initRuleScript" is skipped, while "x = 1  #
      // initRuleScript" matches.
      StringTokenizer tokenizer = new StringTokenizer(scriptText, "\n");
      while (tokenizer.hasMoreTokens()) {
        String line = tokenizer.nextToken();
        if (line.indexOf(theWord) >= 0) {
          line = line.trim();
          if (!line.startsWith("#")) {
            hasTheWord = true;
            break;
          }
        }
      }
    }
    return hasTheWord;
  }

  /**
   *
   * localTimeSeriesNew a time series using the default interval.
   *
   * @param name the name to give the series.
   * @return the time series record.
   */
  @Scriptable
  public TSRecord localTimeSeriesNew(String name) {
    // Delegates with Double.NEGATIVE_INFINITY as the interval, the value this overload passes for
    // the default.
    return this.localTimeSeriesNew(name, Double.NEGATIVE_INFINITY);
  }

  /**
   *
   * localTimeSeriesNew a time series
   *
   * @param name the name to give the series.
   * @param interval the interval between data points.
   * @return the time series record.
   */
  @Scriptable
  public TSRecord localTimeSeriesNew(String name, double interval) {
    if (localVariables == null) {
      localVariables = new LocalVariableGroup();
    }

    // New records get as many points as limitSeries, so limitSeries must already be sized; the
    // group is created on first use.
    return localVariables.createRecord(name, interval, limitSeries.array.length);
  }

  /**
   * Creates a record based on a provided container.
   *
   * @param name the name to give the series.
   * @param container the container holding the series data.
   * @return the time series record.
   */
  @Scriptable
  public TSRecord localTimeSeriesNew(String name, TimeSeriesContainer container) {
    if (localVariables == null) {
      localVariables = new LocalVariableGroup();
    }

    // Record data comes from the container rather than being sized from limitSeries.
    return localVariables.createRecordFromContainer(name, container);
  }

  @Scriptable
  public int localTimeSeriesSize() {
    if (localVariables == null) {
      return 0;
    }
    return localVariables.size();
  }

  /**
   * Removes all of the local series.
   *
   * @return the value reported by the group when cleared, 0 if there is none
   */
  @Scriptable
  public int localTimeSeriesClear() {
    if (localVariables == null) {
      return 0;
    }
    return localVariables.clear();
  }

  /**
   * List the Ids contained in this group
   *
   * @return List of names of the local tsr's
   */
  @Scriptable
  public List<String> localTimeSeriesListKeys() {
    if (localVariables == null) {
      return new ArrayList<String>(0);
    }
    return localVariables.getRecordNames();
  }

  /**
   * List all of the local series contained in this group.
   *
   * @return List of all of the local tsr's
   */
  @Scriptable
  public List<TSRecord> localTimeSeriesList() {
    if (localVariables == null) {
      return new ArrayList<TSRecord>(0);
    }
    return localVariables.getRecordList();
  }

  /**
   * Get the series with the given ID.
   *
   * @return the time series record
   *
   */
  @Scriptable
  public TSRecord localTimeSeriesGet(String id) {
    // Unlike the other lookups, this one creates a missing group before looking up the record.
    if (localVariables == null) {
      localVariables = new LocalVariableGroup();
    }

    return localVariables.getRecord(id);
  }

  /**
   * The group contains a series with the given ID
   *
   * @return true if the group contains the series
   */
  @Scriptable
  public boolean localTimeSeriesExists(String id) {
    if (localVariables == null) {
      return false;
    }

    return localVariables.containsRecord(id);
  }


  @Scriptable
  public boolean varExists(String key) {
    // A null key and a map not yet created both read as absent.
    if (key == null || variables == null) {
      return false;
    }
    return(variables.containsKey(key));
  }

  @Scriptable
  public void varPut(String key, Object value){
    // Null keys and null values are ignored, so a null from varGet means the key was never stored
    // or was removed.
    if(key == null || value == null){
      return;
    }
    if(variables == null){
      // Insertion order is kept, so varsList and varsListKeys return entries in the order they
      // were first put; putting an existing key replaces its value in place.
      variables = new LinkedHashMap<>();
    }
    variables.put(key, value);
  }

  @Scriptable
  public Object varGet(String key){
    if(variables == null){
      return null;
    }
    return(variables.get(key));
  }

  /**
   * clears all variables put using varPut
   *
   * @return the number of variables cleared
   */
  @Scriptable
  public int varsClear(){
    if(variables == null){
      return 0;
    }
    // The count is taken before clearing, so two puts followed by varsClear return 2.
    int size = variables.size();
    variables.clear();
    return size;
  }

  @Scriptable
  public int varsSize(){
    if(variables == null){
      return 0;
    }
    return(variables.size());
  }

  @Scriptable
  public List<Object> varsList () {
    if(variables == null){
      return(new ArrayList<>(0));
    }
    // Values are copied into a new list, so the script can change the list without touching the
    // map.
    Collection<Object> vs = variables.values();
    List<Object> ret = new ArrayList<>();
    ret.addAll(vs);
    return(ret);
  }

  @Scriptable
  public List<String> varsListKeys() {
    List<String> ret = new ArrayList<>();
    if(variables == null){
      return(ret);
    }
    Set<String> vs = variables.keySet();
    for(String v : vs){
      ret.add(v);
    }
    return(ret);
  }

  @Scriptable
  public Object varRemove(String key) {
    if (variables == null) {
      return (null);
    }
    // Returns the removed value, or null when the key was absent.
    return variables.remove(key);
  }

  @Override
  public Object getFieldObject(Field f) {
    Object obj = null;
    try {
      // Reads the field directly; if access fails, the parent's way of reading it is tried.
      obj = f.get(this);
    } catch (IllegalAccessException ex) {
      obj = super.getFieldObject(f); //Attempt to get the value another way.
    }
    return obj;
  }

  @Override
  public boolean setFieldObject(Field f, Object value) {
    try {
      // Both an access failure and a value of the wrong type hand the write to the parent's
      // setter, whose result is returned.
      f.set(this, value);
      return true;
    } catch (IllegalAccessException ex) {
      return super.setFieldObject(f, value); //Attempt to set the value another way.
    } catch (IllegalArgumentException ex2) {
      return super.setFieldObject(f, value); //Attempt to set the value another way.
    }
  }

  @Override
  public void outputReport(AlternativeInputReport report, org.jdom.Element root) {
    super.outputReport(report, root);
    // The rule kind is always written; the script, the Java flag and the class path only when the
    // report's script data item is enabled, and the class path only when it is set.
    root.setAttribute("Rule", "Scripted");
    AltInputReportItem item = report.getTreeItems().get(AltInputReportEnums.RES_SCRIPT_DATA);
    if (item.isEnabled()) {
      root.setAttribute("Script", getScriptText());
      root.setAttribute("UseJavaClass", Boolean.toString(_useJavaClass));
      if (_javaClassPath != null)
        root.setAttribute("JavaClassPath", _javaClassPath);
    }
  }

  /**
   * the total time spent running the initialization script.
   *
   * @return the total time spent initializing, in ms
   */
  public long getTotalComputeInitMs() {
    return _totalComputeInitTime;
  }

  /**
   * the total time spent running the rule script.
   *
   * @return the total time spent running the rule, in ms
   */
  public long getTotalComputeMs() {
    return _totalComputeTime;
  }


  /**
   * If the rule is renamed, components that might still need to have persistent
   * references such as the script file should be renamed. 
   */
  protected void nameChanged() {
    // The file name follows the current rule name, and setting the existing text again writes it
    // under the new reference.
    if (_scriptRef != null) {
      _scriptRef.setFilename(getScriptFilename());
    }
    if (_scriptText != null) {
      setScriptText(_scriptText); // retain old value, ensure new reference is written.
    }
  }
  
  private String getScriptFilename() {
    // For a converted rule name R the file is R.py; with an operations element whose converted
    // name is E it becomes E_R.py, placed under scripts.
    String filename = RMAIO.userNameToFileName(getName()) + ".py";
    OperationsElement oe = getOperationsElement();
    if (oe != null) {
      String resName = RMAIO.userNameToFileName(oe.toString());
      filename = resName + "_" + filename;
    }
    return RMAIO.concatPath("scripts", filename);
  }

  private String getScriptFilepath(TextFileReference fileRef) {
    String filepath = null;
    // Inline code compiled without a reference, such as the fixed call lines, gets a null path.
    String filename = fileRef != null ? fileRef.getFilename() : null;
    if (filename != null) {
      // The stored file name is resolved against the system's base directory.
      String baseDirectory = getSystem().getBaseDirectory();
      filepath = RMAIO.concatPath(baseDirectory, filename);
    }
    return filepath;
  }
  
  /**
   * Ensures the script is kept in a text file reference named after this rule.
   */
  public void useTextFileReferences() {
    // A missing reference is created first so that nameChanged can name it.
    if (_scriptRef == null) {
      _scriptRef = new TextFileReference();
    }
    nameChanged();
    if (_scriptText != null) {
      setScriptText(_scriptText); // retain old value, ensure new reference is written.
    }
  }

  @Override
  public void getElementDependencies(List elements) {
    // Without a system there is nothing to resolve element names against, so the list is left
    // unchanged.
    if (getSystem() == null) {
      return;
    }

    // Dependency parsing needs an interpreter, so one is created here if initializeCompute has not
    // made it yet.
    if (interpreter == null) {
      interpreter = getInitializedInterpreter();
    }

    DependencyFinder finder = new DependencyFinder(interpreter);
    // The name network in the script is bound to this system for the parse.
    finder.setBinding("network",getSystem());
    DependencySet depSet;
    try {
      depSet = DependencySet.parseAll(new String[]{getScriptText()},finder);
      // Primary and secondary dependencies are added to the same list.
      addElemDep(elements,depSet.getDependencies());
      addElemDep(elements,depSet.getSecondaryDependencies());
    } catch (DependencyException ex) {
      // A parse failure only logs a warning, and elements already in the list stay there.
      getSystem().printWarningMessage("failed to build dependency set for ScriptedOpRule (" + getName() + ")");
    }
  }

  private void addElemDep(List<Element> results, Collection<Dependency> deps) {
    if (deps == null) {
      return;
    }

    for (Dependency dependency : deps) {
      // Inactive dependencies are skipped.
      if (!dependency.isActive()) {
        continue;
      }

      String depName = getDependencyName(dependency);
      String depType = getDependencyType(dependency);
      Element depElem = null;
      // The type string picks the lookup; any other type, including the empty string returned when
      // the reference chain is missing, yields no element.
      switch (depType) {
        case "Reservoir":
          depElem = getSystem().findReservoir(depName);
          break;
        case "Junction":
          depElem = getSystem().findJunction(depName);
          break;
        case "Reach":
          depElem = getSystem().findReach(depName);
          break;
        case "Diversion":
          depElem = getSystem().findDiversion(depName);
          break;
      }

      if (depElem != null) {
        // Each element is added at most once, even when several dependencies point to it or the
        // list already holds it.
        if (results.contains(depElem) == false) {
          results.add(depElem);
        }
      }
    }
  }

  private String getDependencyName(Dependency dependency) {
    // Returns the empty string when the reference or its inner reference is null.
    String depName = "";
    TsValRef tsRef = dependency.getRef();
    if (tsRef != null) {
      TsRef ref = tsRef.getTsRef();
      if (ref != null) {
        depName = ref.getName();
      }
    }
    return depName;
  }

  private String getDependencyType(Dependency dependency) {
    // Returns the empty string when the reference or its inner reference is null.
    String depType = "";
    TsValRef tsRef = dependency.getRef();
    if (tsRef != null) {
      TsRef ref = tsRef.getTsRef();
      if (ref != null) {
        depType = ref.getType();
      }
    }
    return depType;
  }

}
