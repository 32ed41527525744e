package hec.rss.model.engine;

import hec.rss.model.Element;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 
 * Abstract implementation of the RSFunction interface 
 */
abstract public class AbstractRSFunction implements RSFunction {

  /** Parent engine */
  protected RSEngine engine;

  /** Parent graph, may be null */
  protected RSEngineGraph graph;

  /** Name of this function */
  String name;

  /** Element from which this function originates */
  Element element;

  /** Evaluation order of this function */
  private int order;
  
  /** List of TS Refs as inputs to this function */
  protected List<RSTSRef> inputTSRefs = new ArrayList<RSTSRef>();
  
  /** List of TS Refs as outputs from this function */
  protected List<RSTSRef> outputTSRefs = new ArrayList<RSTSRef>();

  /** List of TS Refs as inflows to this function */
  protected List<RSTSRef> inflowTSRefs = new ArrayList<RSTSRef>();
  
  /** List of TS Refs as outflows to this function */
  protected List<RSTSRef> outflowTSRefs = new ArrayList<RSTSRef>();

  /** List of other functions that are dependent upon this function  */
  protected List<RSFunction> dependentFunctions = null;

  /** Controller */
  protected RSControllerFunction controllerFunction = null;

  /**
   * Constructor
   * @param engine the engine to which one will assign the functional element
   * @param name the name of the element
   * @param instNum the instance number
   */
  public AbstractRSFunction(RSEngine engine, String name, int instNum) {
    this.name = name;
    this.engine = engine;
    // The instance number doubles as the evaluation order returned by getOrder.
    this.order = instNum;
  }
  
  /**
   * Constructor
   * @param graph the engine graph to which one will assign the functional element
   * @param name the name of the element
   * @param instNum the instance number
   */
  public AbstractRSFunction(RSEngineGraph graph, String name, int instNum) {
    this.name = name;
    this.graph = graph;
    // The engine comes from the graph, so with a null graph it stays null.
    if (graph != null) this.engine = graph.getEngine();
    this.order = instNum;
  }

  /** Return the engine */
  @Override
  public RSEngine getEngine() {
    return engine;
  }

  /**
   * Set the element that generated this function
   * @param element the element that generated this function
   */
  @Override
  public void setElement(Element element) {
    this.element = element;
  }

  /**
   * Return the element that this function was generated from
   */
  @Override
  public Element getElement() {
    return element;
  }

  /**
   * Set the graph to which this function element belongs
   * @param graph the engine graph to which this function element belongs
   */
  public void setGraph(RSEngineGraph graph) {
    this.graph = graph;
  }

  /**
   * Returns the input lag for the given input TS or 0
   * @return the input lag for the given input TS or 0
   */
  @Override
  public int getInputLag(RSEngineTS inputTS) {
    for (RSTSRef inputRef: inputTSRefs) {
      // Matches by identity, not equals. If a series was added twice, the first ref's offset wins.
      // An unknown series returns 0, the same as a zero lag.
      if (inputRef.getTS() == inputTS) return inputRef.getOffset();
    }
    return 0;
  }

  /**
   * Returns the output lag for the given output TS or 0
   * @return the output lag for the given output TS or 0
   */
  @Override
  public int getOutputLag(RSEngineTS outputTS) {
    for (RSTSRef outputRef: outputTSRefs) {
      // Same lookup as getInputLag, applied to the output refs.
      if (outputRef.getTS() == outputTS) return outputRef.getOffset();
    }
    return 0;
  }

  /**
   * Return the controller function
   * @return the controller function
   */
  @Override
  public RSControllerFunction getControllerFunction() {
    return controllerFunction;
  }

  /** 
   * Set the controller function
   * @param controllerFunction the controller function 
   */
  @Override
  public void setControllerFunction(RSControllerFunction controllerFunction) {
    this.controllerFunction = controllerFunction;
  }

  /**
   * Write the connectivity of this RSFunction to the output stream for debugging
   * @param writer
   */
  @Override
  public void writeConnectivity(BufferedWriter writer) {

    // A write failure is printed to standard output and swallowed, so a partial line may be left
    // in the output.
    try {
      writer.write("func\t"+name+"\t"+order+"\t");

      if (graph != null)
        writer.write("PG:"+graph.getName()+"\t");
      else
        writer.write("PG:null\t");

      // Write input and output TS refs
      for (RSTSRef ref: inputTSRefs)
        writer.write("In:"+ref.toString()+"\t");
      for (RSTSRef ref: outputTSRefs)
        writer.write("Out:"+ref.toString()+"\t");

      writer.newLine();
    }
    catch (IOException e) {
      System.out.println(e);
    }
  }

  /**
   * Write the PlantUML entries for this object
   * @param writer the writer
   * @param listObj the list of TS names that have been written, so
   * that objects don't get written twice.
   */
  @Override
  public void writePlantUMLObj(BufferedWriter writer, List<String> listObj) throws IOException {

    String name = engine.sanitizeName(this.name);
    // Names already in listObj are skipped, so each function is written once per diagram.
    if (listObj.contains(name)) return;

    writer.write("object\t"+name+"\t<<F>>");
    writer.newLine();
    listObj.add(name);

    // Get the TS object entries
    for (RSTSRef  tsRef : outputTSRefs) {
      RSEngineTS ts = tsRef.getTS();
      if (!listObj.contains(ts))
        ts.writePlantUMLObj(writer, listObj);
    }
  }

  /**
   * Write virtual links to the PlantUML output
   * @param writer the PlantUML writer
   */
  @Override
  public void writePlantUMLLink(BufferedWriter writer) throws IOException {

    String name = engine.sanitizeName(this.name);
    for (RSTSRef tsRef: inputTSRefs) {
      // These names carry no rule suffix, unlike the links written by the distribution and rule
      // functions.
      String tsName = "t_"+engine.sanitizeName(tsRef.getTS().getName().toString());
      writer.write(tsName+" --> "+name);
      writer.newLine();
    }
    for (RSTSRef tsRef: outputTSRefs) {
      String tsName = "t_"+engine.sanitizeName(tsRef.getTS().getName().toString());
      writer.write(name+" --> "+tsName);
      writer.newLine();
    }
    writer.newLine();
  }

  /** Return the name of this function */
  @Override
  public String getName() {
    return name;
  }

  /** Text representation of this function */
  @Override
  public String toString() {
    return name;
  }
  
  /**
   * Return the sequential number of this function's evaluation
   * @return the sequential number of this function's evaluation
   */
  @Override
  public int getOrder() {
    return order;
  }

  /**
   * Notify the function that inputs from the startStep, stepCount have changed value
   * @param startStep -- the start step of the time change
   * @param stepCount -- the number of time steps
   */
  @Override
  public void inputChanged(int startStep, int stepCount) {

    // endStep is the first step after the changed range: startStep 10 with stepCount 5 gives 15. A
    // single one-step request is queued for that step, not one per changed step. A negative end
    // queues nothing.
    int endStep = startStep + stepCount;
    if (endStep < 0) {
        return;
    }

    // Check input time series for undefined values
    for (RSTSRef inputRef: inputTSRefs) {
      if (inputRef.getTS() != null) {
        // Each input is read at the step it will be used, shifted back by its offset and clamped
        // at 0. With endStep 15, offset 2 reads step 13 and offset 20 reads step 0.
        int step = Math.max(0, endStep-inputRef.getOffset());
        double value = inputRef.getTS().getValue(step);
        // If any input is still undefined there, nothing is queued. With a null graph the request
        // is dropped as well.
        if (value == -3.4028234663852886E38) {
          return;
        }
      }
    }

    // Construct an RSComputeRequest
    RSComputeRequest request = new RSComputeRequest(this, endStep, 1);

    // Enqueue the request
    if (graph != null) graph.enqueueRequest(request);
  }
  
  /**
   * Add an input time-series reference to the function
   * @param ts the time series reference to add
   * @param multiplier the series multiplier
   * @param offset the time offset from the current time step
   * @param tsdir the DIR of the tsRef
   */
  @Override
  public RSTSRef addInputTS(RSEngineTS ts, double multiplier, int offset, RSEngineTS.TSDIR tsdir) {
    // Listening defaults to true for this overload.
    return addInputTS(ts, multiplier, offset, true, tsdir);
  }

  /**
   * Add an input time series to the function
   * @param ts the time series reference to add
   * @param multiplier the series multiplier
   * @param offset the time offset from the current time step
   * @param listen if true, this function will listen for changes of this input TS value
   * @param tsdir the DIR of the tsRef
   */
  @Override
  public RSTSRef addInputTS(RSEngineTS ts, double multiplier, int offset, 
                          boolean listen, RSEngineTS.TSDIR tsdir) {

    RSTSRef inputRef = new RSTSRef(ts, multiplier, offset);
    inputTSRefs.add(inputRef);

    // The series records the mirror of the ref's direction. A SOURCE ref is an inflow here and is
    // registered as DESTIN; a DESTIN ref is an outflow and is registered as SOURCE. Any other
    // direction registers as REF and joins neither list.
    RSEngineTS.TSDIR connectDir=RSEngineTS.TSDIR.REF;
    if (tsdir==RSEngineTS.TSDIR.SOURCE) {
      inflowTSRefs.add(inputRef);
      connectDir=RSEngineTS.TSDIR.DESTIN;
    }
    else if (tsdir==RSEngineTS.TSDIR.DESTIN) {
      outflowTSRefs.add(inputRef);
      connectDir=RSEngineTS.TSDIR.SOURCE;
    }

    // With listen false, the ref is still stored but the series is never connected to this
    // function.
    if (listen) ts.connect(this, RSEngineTS.TSUSE.LISTEN, connectDir, offset);

    return inputRef;
  }
  
  /**
   * Add an output time-series reference to the function
   * @param ts the time series reference to add
   * @param multiplier the series multiplier
   * @param offset the time offset from the current time step
   * @param set whether the evaluation of this function explicitly assigns the
   * ts value.  Otherwise, this function just listens for changes in the ts value
   * and adds its own contributions
   * @param tsdir the DIR of the tsRef
   */
  @Override
  public RSTSRef addOutputTS(RSEngineTS ts, double multiplier, int offset, 
                          boolean set, RSEngineTS.TSDIR tsdir) {

    // The ref keeps its offset, but the SET connection below always uses offset 0; direction
    // mirroring is the same as for inputs.
    RSTSRef outputRef = new RSTSRef(ts, multiplier, offset);
    outputTSRefs.add(outputRef);
    
    RSEngineTS.TSDIR connectDir=RSEngineTS.TSDIR.REF;
    if (tsdir==RSEngineTS.TSDIR.SOURCE) {
      inflowTSRefs.add(outputRef);
      connectDir=RSEngineTS.TSDIR.DESTIN;
    }
    else if (tsdir==RSEngineTS.TSDIR.DESTIN) {
      outflowTSRefs.add(outputRef);
      connectDir=RSEngineTS.TSDIR.SOURCE;
    }

    // When set is true, specify the ts to be explicitly assigned by this function.
    if (set) ts.connect(this, RSEngineTS.TSUSE.SET,connectDir,  0);
    return outputRef;
  }
  
  /**
   * Return true if candFunc is dependent on this function.  In other 
   * words this function is upstream of candFunc.
   * @param candFunc the candidate function to check for dependency
   */
  @Override
  public boolean isDependentFunction(RSFunction candFunc) {
    // A function is never reported as dependent on itself.
    if (this == candFunc)
      return false;

    // Create the list of dependent functions, if necessary
    if (dependentFunctions == null) {
      dependentFunctions = new ArrayList<RSFunction>();
    }

    // The cached list is created once and appended to on every call; it is never cleared here.
    getDependentFunctions(dependentFunctions);

    return dependentFunctions.contains(candFunc);
  }

  /**
   * Get the dependent functions this one by examining the output time-series 
   * and adding their dependents
   * @param dependentFuncs the list of dependent functions
   */
  @Override
  public void getDependentFunctions(List<RSFunction> dependentFuncs) {
    // A null list is ignored.
    if (dependentFuncs == null) return;
    for (RSTSRef ref: outputTSRefs) {
      // Dependents are gathered through each output series, which decides what counts as
      // dependent.
      ref.getTS().addDependentFunctions(dependentFuncs);
    }
  }

  /**
   * Returns the list of output TS for this function
   * @return the list of output TS for this function
   */
  @Override
  public List<RSEngineTS> getOutputTSList() {
    // A fresh list is built on each call, so changing it does not alter this function's refs.
    List<RSEngineTS> tsList = new ArrayList<RSEngineTS>();
    for (RSTSRef tsRef: outputTSRefs) {
      tsList.add(tsRef.getTS());    
    }
    return tsList;
  }

  /**
   * Returns the list of input TS for this function
   * @return the list of input TS for this function
   */
  @Override
  public List<RSEngineTS> getInputTSList() {
    List<RSEngineTS> tsList = new ArrayList<RSEngineTS>();
    for (RSTSRef tsRef: inputTSRefs) {
      tsList.add(tsRef.getTS());    
    }
    return tsList;
  }

  /**
   * Returns the list of inflow TS for this function
   * @return the list of inflow TS for this function
   */
  @Override
  public List<RSEngineTS> getInflowTSList() {
    List<RSEngineTS> tsList = new ArrayList<RSEngineTS>();
    for (RSTSRef tsRef: inflowTSRefs) {
      tsList.add(tsRef.getTS());    
    }
    return tsList;
  }

  /**
   * Returns the list of outflow TS for this function
   * @return the list of outflow TS for this function
   */
  @Override
  public List<RSEngineTS> getOutflowTSList() {
    List<RSEngineTS> tsList = new ArrayList<RSEngineTS>();
    for (RSTSRef tsRef: outflowTSRefs) {
      tsList.add(tsRef.getTS());    
    }
    return tsList;
  }

  /** Returns true if this function is a physical control (adj flow/ gate) */
  @Override
  public boolean isPhysicalControl() {
    return false;
  }

  /** Return graph to which this function belongs */
  @Override
  public RSEngineGraph getGraph() {
    return graph;
  }

  /**
   * This generic compute function evaluates the function for the startStep
   * to startStep + stepCount - 1 by calling computeStep(step).  This method can
   * be overridden
   */
  @Override
  public boolean compute(int startStep, int stepCount) {
    // Compute each step sequentially
    for (int step = startStep; step < startStep+stepCount; ++step) {
      // Computing stops at the first failed step; later steps are not attempted. A stepCount of 0
      // or less returns true without computing anything.
      boolean valid = computeStep(step);
      if (!valid) return false;
    }
    return true;
  }

  /**
   * This generic computeStep function returns false.  This method should
   * be overridden to be useful
   * @param step the step to compute
   */
  public boolean computeStep(int step) {
    // Without an override, compute fails on its first step.
    return false;
  }

  /**
   * Construct a new downstream RSDistributionFunction that can handle
   * the distribution of the target ruleIndex.
   * @param graph the graph to receive the new RSDistributionFunction
   * @param funcName the new function name
   * @param instNum the new function instance number
   * @param ruleFunction the rule function that is being distributed
   * @param direction the direction of this distribution function
   * @param graphUp the next upstream engine graph
   * @return the new distribution function
   */
  @Override
  public RSDistributionFunction newRSDistributionFunction(RSEngineGraph graph, String funcName, 
                                                       int instNum, RSRuleFunction ruleFunction, 
                                                       RSDistributionFunction.DIRECTION direction,
                                                       RSEngineGraph graphUp) {

    // By default this builds an outlet-group distribution function; subclasses with other
    // behaviour override this.
    RSOutletGrpDistFunc distFunc = new RSOutletGrpDistFunc(graph, funcName, instNum, ruleFunction.getRuleIndex());
    distFunc.setDirection(direction);

    // For downstream (normal) direction, copy the upstream TS refs
    List<RSTSRef> upRefs = inputTSRefs;
    List<RSTSRef> dnRefs = outputTSRefs;

    int offsetSign = 1;
    // Both directions connect as REF, so the new function never fills its inflow or outflow lists.
    RSEngineTS.TSDIR inputDir = RSEngineTS.TSDIR.REF;
    RSEngineTS.TSDIR outputDir = RSEngineTS.TSDIR.REF;

    // For upstream direction, swap input and output TS refs
    // and negate the offsets.
    if (direction == RSDistributionFunction.DIRECTION.UP) {
      // UP reverses the flow: this function's outputs become the new function's inputs, and
      // offsets are negated, so a lag of 2 becomes -2.
      upRefs = outputTSRefs;
      dnRefs = inputTSRefs;
      offsetSign = -1;
      inputDir = RSEngineTS.TSDIR.REF;
      outputDir = RSEngineTS.TSDIR.REF;
    }

    // Add inputs
    for(RSTSRef inputRef: upRefs) {
      // Each input is also registered on its series as a limit ref for this rule index, using the
      // same signed offset.
      distFunc.addInputTS(inputRef.getTS(), inputRef.getMultiplier(), 
                          offsetSign*inputRef.getOffset(), inputDir);
      // Add the distribution function to the list of limit refs for the ts
      inputRef.getTS().addLimitRef(distFunc, offsetSign*inputRef.getOffset(), ruleFunction.getRuleIndex());
    }

    // Add outputs
    for(RSTSRef outputRef: dnRefs) {
      // Outputs use set=false: the distribution function does not assign the series value and is
      // registered as an extra contributor instead.
      distFunc.addOutputTS(outputRef.getTS(), outputRef.getMultiplier(), 
                           offsetSign*outputRef.getOffset(), false,
                           outputDir);

      // Add this function as an extra for the time series contributions
      outputRef.getTS().addExtraRef(distFunc, offsetSign*outputRef.getOffset());
    }

    return distFunc;
  }

  /** This class has no custom physical limits */
  @Override
  public boolean hasPhysicalLimit() {
    return false;
  }

  /**
   * Computes the physical limit for this function.  By default
   * there aren't any physical limits.
   * @param step the time step to compute
   * @param baseLimits the base or initial limits that may be used
   * to construct the physical limits.
   * @return the physical limits
   */
  @Override
  public RSRuleLimit getPhysicalLimits(int step, RSRuleLimit baseLimits) {
    // baseLimits is returned unchanged, including when it is null.
    return baseLimits;
  } 

  /**
   * Find upstream storage and inflow time series connected to this function.
   * Adds this function to the parents and continues the search through each
   * inflow time series that has not been visited yet.
   * @param parents List of parent RSFunctions or RSEngineTS that have been visited
   * @param upstreamReach List to receive RSReachFunctions upstream of this function 
   * @param upstreamStor List to receive RSStorFunctions upstream of this function
   * @param upstreamInflow List to receive inflow RSEngineTS time series upstream of this function
   * @param paraReachStor List of lists of parallel functions
   * @param paraReach List of lists of parallel RSReachFunctions
   */
  @Override
  public void findUpstreamStorAndInflow(List<Object> parents, 
    List<RSReachFunction> upstreamReach,
    List<RSStorFunction> upstreamStor, 
    List<RSEngineTS> upstreamInflow,
    List<List<RSReachFunction>> paraReachStor,
    List<List<RSReachFunction>> paraReach) {

    // Marking this function visited before recursing keeps cycles through inflow series from
    // looping.
    parents.add(this);

    for(RSTSRef inflowRef: inflowTSRefs) {
      RSEngineTS ts = inflowRef.getTS();
      // Only inflow refs are followed; REF and outflow connections never extend the search.
      if (!parents.contains(ts))
        ts.collectUpstream(parents, upstreamReach, upstreamStor,
          upstreamInflow, paraReachStor, paraReach);
    }
  }

  /** Generic method for getting matrix equations */
  @Override
  public void getMatrixEqns(RSMatrixDistFunc matrixDistFunc, int step, int stepIndex) {
  }

}
