package hec.rss.model.engine;

/**
 * Diversion distribution ts 
 */
public class RSDiversionDistFunc extends AbstractRSDistributionFunction {
  /**
   * Set by RSDiversionFunction when it builds this distribution function.
   */
  private RSDiversionFunction diversionFunction;

  public RSDiversionDistFunc(RSEngine engine, String id, int posn, int ruleIndex) {
    super (engine, id, posn, ruleIndex);
  }
  public RSDiversionDistFunc(RSEngineGraph graph, String id, int posn, int ruleIndex) {
    super (graph, id, posn, ruleIndex);
  }

  public void setDiversionFunction(RSDiversionFunction fn) {
    diversionFunction = fn;
  }

  @Override
  public boolean computeStep(int timeStep) {
    int ruleIndex = getRuleIndex();

    // Don't specify a priority in the request; the input limit carries it.

    RSTSRef  inputRef = inputTSRefs.get(0);
    RSTSRef outputRef = outputTSRefs.get(0);

    // Reads and writes use the same rule index, so the limit moves along this rule only.
    RSRuleLimit limit = inputRef.getTS().getRuleLimit(ruleIndex, timeStep);

    RSRuleLimit outputLimit = new RSRuleLimit();

    // Build a new limit from the defined parts of the input limit.
    outputLimit.setUnbounded(); // start with an a unbounded limit

    // setUnbounded is applied first, so the input's priority has to be copied after it.
    outputLimit.setPriority(limit.getPriority()); // reset priority after unbounding it
    // Only real bounds are copied. An undefined max, or one at the extreme, leaves the output
    // unbounded on that side.
    if (!RSRuleLimit.isUndefined(limit.getMax()) && !RSRuleLimit.isMaxValue(limit.getMax())) {
      outputLimit.setMax(limit.getMax());
    }
    if (!RSRuleLimit.isUndefined(limit.getMin()) && !RSRuleLimit.isMinValue(limit.getMin())) {
      outputLimit.setMin(limit.getMin());
    }
    // A zero demand is treated like an undefined one and is not copied.
    if (!RSRuleLimit.isUndefined(limit.getDemand()) && limit.getDemand() != 0.) {
      outputLimit.setDemand(limit.getDemand());
    }

    outputRef.getTS().setRuleLimit(outputLimit, timeStep, this, ruleIndex);
    return true;
  }
}
