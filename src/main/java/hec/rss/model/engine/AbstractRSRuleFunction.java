package hec.rss.model.engine;

import hec.rss.model.OpRule;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation of the RSRuleFunction interface.  
 */
public abstract class AbstractRSRuleFunction extends AbstractRSFunction
        implements RSRuleFunction {

  /** The index of the rule that specifies the scheduling for this function*/
  private int ruleIndex;
  
  /** The time series that can be used to dynamically set the priority index of the function */
  private RSEngineTS priorityTS;

  /** A list of active RSStorFunctions associated with this rule function */
  private List<RSStorFunction> activeStorList = null;

  /** List of input limit time series to match */
  protected List<RSTSLimitRef> targetLimitRefs = new ArrayList<RSTSLimitRef>();

  /**
   * Construct a new AbstractRSRuleFunction
   * @param engine the engine to contain this rule function
   * @param name the name of the function
   * @param instNum a index that denotes a sequential lookup number of the function
   * @param ruleIndex the rule index of this rule function
   */
  public AbstractRSRuleFunction(RSEngine engine, String name, int instNum, int ruleIndex) {

    super(engine, name, instNum);
    this.ruleIndex = ruleIndex;
  }

  /**
   * Construct a new AbstractRSRuleFunction
   * @param graph the graph to contain this rule function
   * @param name the name of the function
   * @param instNum a index that denotes a sequential lookup number of the function
   * @param ruleIndex the rule index of this rule function
   */
  public AbstractRSRuleFunction(RSEngineGraph graph, String name, int instNum, int ruleIndex) {

    super(graph, name, instNum);
    this.ruleIndex = ruleIndex;
  }

  /**
   * Add an active RSStorFunction to this rule function's evaluation. 
   * @param storFunction a active RSStorFunction to associate 
   */
  public void addActiveStor(RSStorFunction storFunction) {
    // The list is created lazily and duplicates are ignored.
    if (activeStorList == null) activeStorList = new ArrayList<RSStorFunction>();
    if (!activeStorList.contains(storFunction)) 
            activeStorList.add(storFunction);
  }

  /**
   * Returns the active RSStorFunctions associated with this RuleFunction
   */
  @Override
  public List<RSStorFunction> getActiveStorList() {
    // Returns the internal list itself, or null if no storage function was ever added.
    return activeStorList;
  }
  
  /** 
   * Set the priority time series for this rule
   * @param priorityTS the priority time series 
   */
  @Override
  public void setPriorityTS(RSEngineTS priorityTS) {
    this.priorityTS = priorityTS;
    if (priorityTS != null) {
      // The rule listens to the priority series at offset 0. Passing null only clears the field.
      priorityTS.connect(this, RSEngineTS.TSUSE.LISTEN, RSEngineTS.TSDIR.REF, 0);
    }
  }

  /**
   * Return the priority for the given step
   * @param step the step at which to retrieve the priority
   * @return the priority for the given step
   */
  @Override
  public int getPriority(int step) {
    // Without a priority series, the rule index serves as the priority.
    if (priorityTS == null) return getRuleIndex();
    // The value is truncated toward zero, so 2.9 gives priority 2.
    return (int) priorityTS.getValue(step);
  }

  /**
   * Return the priority time series for this rule
   */
  @Override
  public RSEngineTS getPriorityTS() {
    return priorityTS;
  }

  /**
   * Returns the index of the rule for this function
   * @return the index of the rule for this function
   */
  @Override
  public int getRuleIndex() {
    return ruleIndex;
  }


  /**
   * Returns the OpRule associated with this function, if available
   * @return the OpRule associated with this function
   */
  @Override
  public OpRule getOpRule() {
    return null;
  }

  /** 
   * Add an input limit time series reference to the function
   * @param ts the time series reference to add
   * @param multiplier the series multiplier
   * @param offset the time offset from the current time step
   */
  @Override
  public void addTargetLimitTS(RSEngineTS ts, double multiplier, int offset) {
    RSTSLimitRef limitRef = new RSTSLimitRef(ts, getRuleIndex(), multiplier, offset);
    targetLimitRefs.add(limitRef);
    // The series' aux-ref list for this rule index is changed in place. This function is added
    // with offset 0, whatever offset the limit ref carries.
    List<RSFunctionRef> auxRefs = ts.getAuxRefs(getRuleIndex());
    auxRefs.add(new RSFunctionRef(this, 0));
  }

  /**
   * Write the PlantUML entries for this object
   * @param writer the writer
   * @param listObj the list of object names that have been written, so
   * that objects don't get written twice.
   */
  @Override
  public void writePlantUMLObj(BufferedWriter writer, List<String> listObj) throws IOException {

    String name = engine.sanitizeName(this.name);
    if (listObj.contains(name)) return;

    writer.write("object\t"+name+"\t<<R>>");
    writer.newLine();
    listObj.add(name);

    // Get the TS object entries
    for (RSTSRef tsRef : outputTSRefs) {
      RSEngineTS ts = tsRef.getTS();
      // Output refs without a series are skipped.
      if (ts != null) {
        ts.writePlantUMLIndexedObj(writer, listObj, getRuleIndex());
      }
    }
    
    // Get the input limit refs
    for (RSTSRef tsLimitRef: targetLimitRefs) {
      RSEngineTS ts = tsLimitRef.getTS();
      if (ts != null) {
        ts.writePlantUMLIndexedObj(writer, listObj, getRuleIndex());
      }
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
      // Inputs link to the plain series name, while outputs and target limits link to the
      // rule-indexed name.
      String tsName = "t_"+engine.sanitizeName(tsRef.getTS().getName());
      writer.write(tsName+" --> "+name);
      writer.newLine();
    }
    for (RSTSRef tsRef: outputTSRefs) {
      RSEngineTS ts = tsRef.getTS();
      if (ts != null) {
        String tsName = "t_"+engine.sanitizeName(tsRef.getTS().getName())+"_R"+getRuleIndex();
        writer.write(name+" --> "+tsName);
        writer.newLine();
      }
    }
    
    for(RSTSLimitRef limitRef: targetLimitRefs) {
      RSTSRef tsRef = limitRef;
      RSEngineTS ts = tsRef.getTS();
      if (ts != null) {
        String tsName = "t_"+engine.sanitizeName(tsRef.getTS().getName())+"_R"+getRuleIndex();
        writer.write(name+" --> "+tsName);
        writer.newLine();
      }
    }
    writer.newLine();
  }

}
