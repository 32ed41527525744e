package hec.rss.model.engine;

/**
 * RSDistributionFunction for distributing upstream RSRuleLimits into downstream
 * RSRuleLimits for an adjustable flow
 */
public class RSAdjFlowDistFunc extends AbstractRSDistributionFunction {

  /** The adjustable flow function helper for this distribution function */
  private RSAdjFlowFunction adjFlowFunction;

  /**
   * Constructs a new RSAdjFlowDistFunc from the passed in params
   * @param engine the engine that contains this function
   * @param name the name of this function
   * @param instNum the instance number associated with this function
   * @param ruleIndex the rule index associated with this function
   */
  public RSAdjFlowDistFunc(RSEngine engine, String name, int instNum, int ruleIndex) {
    super(engine, name, instNum, ruleIndex);
  }

  /**
   * Constructs a new RSAdjFlowDistFunc from the passed in params
   * @param graph the engine graph that contains this function
   * @param name the name of this function
   * @param instNum the instance number associated with this function
   * @param ruleIndex the rule index associated with this function
   */
  public RSAdjFlowDistFunc(RSEngineGraph graph, String name, int instNum, int ruleIndex) {
    super(graph, name, instNum, ruleIndex);
  }

  /**
   * Set the adjustable flow function for this distribution function
   * @param adjFlowFunction the adjustable flow function
   */
  public void setAdjFlowFunction(RSAdjFlowFunction adjFlowFunction) {
    this.adjFlowFunction = adjFlowFunction;
  }

  /**
   * This distribution function copies the upstream RSRuleLimit
   * into the downstream rule limit for the rule index
   */
  @Override
  public boolean computeStep(int step) {

    int ruleIndex = getRuleIndex();

    // Only the first input and output refs are used; get(0) throws IndexOutOfBoundsException if
    // either list is empty.
    RSTSRef inputRef = inputTSRefs.get(0);
    RSTSRef outputRef = outputTSRefs.get(0);

    RSRuleLimit upLimit = inputRef.getTS().getRuleLimit(ruleIndex, step);
    
    RSRuleLimit downRuleLimit = new RSRuleLimit();
    // Starting unbounded means any limit not copied below stays unbounded. Undefined values,
    // extreme max and min markers, and a zero demand are never copied.
    downRuleLimit.setUnbounded();
    
    // Copy the priority
    downRuleLimit.setPriority(upLimit.getPriority());
    
    // Copy the rest of the limits
    if (!RSRuleLimit.isUndefined(upLimit.getMax()) && !RSRuleLimit.isMaxValue(upLimit.getMax()))
      downRuleLimit.setMax(upLimit.getMax());
    if (!RSRuleLimit.isUndefined(upLimit.getMin()) && !RSRuleLimit.isMinValue(upLimit.getMin()))
      downRuleLimit.setMin(upLimit.getMin());
    if (!RSRuleLimit.isUndefined(upLimit.getDemand()) && upLimit.getDemand() != 0.0)
      downRuleLimit.setDemand(upLimit.getDemand());

    // Push it down
    outputRef.getTS().setRuleLimit(downRuleLimit, step, this, ruleIndex);

    return true;
  }
}
