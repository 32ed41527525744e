/*
 * Computes a diversion rule's limit value for each time step and writes it to this function's
 * first output series.
 */
package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.rss.model.DiversionRule;

/**
 * Diversion rule ts 
 */
public class RSDivRuleFunction extends AbstractRSFunction {
  private DiversionRule rule;

  public RSDivRuleFunction(RSEngineGraph engine, String id, int ruleIndex, 
                           DiversionRule rule) {
    super (engine, id, ruleIndex);
    this.rule = rule;
  }

  @Override
  public boolean computeStep(int timeStep) {
    RSTSRef outputRef = outputTSRefs.get(0);
    if (outputRef == null || outputRef.getTS() == null) return false; // no output specified?

    // The rule evaluates its limit against the engine's run time step built for this step index.
    RunTimeStep runTimeStep = engine.createRunTimeStep(timeStep); 

    double val = rule.getLimitValue(runTimeStep);

    outputRef.getTS().setValue(val, timeStep, this);
    return true;
  }
}
