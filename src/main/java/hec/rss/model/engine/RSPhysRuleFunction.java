/*
 * Posts a physical function's limits for the step onto the series of the first target limit
 * reference, at this function's rule index. The posted limit's priority is forced to 0, matching
 * getPriority, which always returns 0; setPriorityTS does nothing.
 */
package hec.rss.model.engine;

/**
 * Represents a physical capacity of a function.
 *
 */
public class RSPhysRuleFunction extends AbstractRSRuleFunction {
  private RSFunction physicalFunction;

  public RSPhysRuleFunction(RSEngineGraph engineGraph, String name, int order, int ruleIndex, RSFunction physicalFunction) {
    super(engineGraph, name, order, ruleIndex);
    this.physicalFunction = physicalFunction;
  }

  @Override
  public boolean computeStep(int step) {
    RSRuleLimit physicalRuleLimit = physicalFunction.getPhysicalLimits(step, null);
    physicalRuleLimit.setPriority(0);
    RSTSLimitRef tsLimitRef = targetLimitRefs.get(0);
    // Returns false without posting anything when the reference or its series is missing.
    if (tsLimitRef == null || tsLimitRef.getTS() == null) {
      return false;
    }
    tsLimitRef.getTS().setRuleLimit(physicalRuleLimit, step, this, getRuleIndex());
    return true;
  }

  @Override
  public void setPriorityTS(RSEngineTS tsRef) {
  }

  @Override
  public int getPriority(int step) {
    return 0;
  }
}
