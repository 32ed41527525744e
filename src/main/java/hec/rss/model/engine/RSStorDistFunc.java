/*
 * Turns a rule limit on one side of a storage relation into a limit on the other side, using the
 * prior storage from the linked RSStorFunction and the engine's dsdt per-step factor.
 * setStorFunction must be called before computeStep. Both branches read the limit at this
 * function's rule index from the first input series and write the result, with the same priority,
 * to the first output series.
 */
package hec.rss.model.engine;

public class RSStorDistFunc extends AbstractRSDistributionFunction
{
  private RSStorFunction _StorFunc;
  
  public RSStorDistFunc(RSEngine engine, String name, int order, int rIndex)
  {
    super(engine, name, order, rIndex);
  }
  
  public RSStorDistFunc(RSEngineGraph egraph, String name, int order, int rIndex)
  {
    super(egraph, name, order, rIndex);
  }
  
  public void setStorFunction(RSStorFunction storFunc)
  {
    _StorFunc = storFunc;
  }
  
  @Override
  public boolean computeStep(int stepIteration)
  {
    double priorStorage = _StorFunc.getPreviousStorage(stepIteration);
    int rIndex = getRuleIndex();
    RSTSRef limFromTS;
    RSTSRef limToTS; if (getDirection() == RSDistributionFunction.DIRECTION.UP) {
      limFromTS = inputTSRefs.get(0);
      limToTS = outputTSRefs.get(0);
      

      RSRuleLimit fromLimit = limFromTS.getTS().getRuleLimit(rIndex, stepIteration);
      RSRuleLimit flowLimit = new RSRuleLimit();
      flowLimit.setUnbounded();
      // Result = prior - value × dsdt, so the largest value gives the smallest result. Example:
      // prior 1000, max 50 and dsdt 2 give min 900.
      if ((!RSRuleLimit.isUndefined(fromLimit.getMax())) && (!RSRuleLimit.isMaxValue(fromLimit.getMax())))
      {
        flowLimit.setMin(priorStorage - fromLimit.getMax() * engine.getDsdtPerStep()); }
      if ((!RSRuleLimit.isUndefined(fromLimit.getMin())) && (!RSRuleLimit.isMinValue(fromLimit.getMin())))
      {
        flowLimit.setMax(priorStorage - fromLimit.getMin() * engine.getDsdtPerStep()); }
      // Checked after the min, so a demand overrides the max just set above.
      if ((!RSRuleLimit.isUndefined(fromLimit.getDemand())) && (fromLimit.getDemand() != 0.0D))
      {
        flowLimit.setMax(priorStorage - fromLimit.getDemand() * engine.getDsdtPerStep()); }
      flowLimit.setPriority(fromLimit.getPriority());
      limToTS.getTS().setRuleLimit(flowLimit, stepIteration, this, rIndex);

    }
    else
    {
      limToTS = outputTSRefs.get(0);
      limFromTS = inputTSRefs.get(0);
      

      RSRuleLimit toLimit = limFromTS.getTS().getRuleLimit(rIndex, stepIteration);
      RSRuleLimit flowLimit = new RSRuleLimit();
      flowLimit.setUnbounded();
      // Inverts the same relation: value = (prior - storage) / dsdt. Example: prior 1000, max 800
      // and dsdt 2 give min 100.
      if ((!RSRuleLimit.isUndefined(toLimit.getMax())) && (!RSRuleLimit.isMaxValue(toLimit.getMax())))
      {
        flowLimit.setMin((priorStorage - toLimit.getMax()) / engine.getDsdtPerStep()); }
      if ((!RSRuleLimit.isUndefined(toLimit.getMin())) && (!RSRuleLimit.isMinValue(toLimit.getMin())))
      {
        flowLimit.setMax((priorStorage - toLimit.getMin()) / engine.getDsdtPerStep()); }
      if ((!RSRuleLimit.isUndefined(toLimit.getDemand())) && (toLimit.getDemand() != 0.0D))
      {
        flowLimit.setMax((priorStorage - toLimit.getDemand()) / engine.getDsdtPerStep()); }
      flowLimit.setPriority(toLimit.getPriority());
      limToTS.getTS().setRuleLimit(flowLimit, stepIteration, this, rIndex);
    }
    return true;
  }
}
