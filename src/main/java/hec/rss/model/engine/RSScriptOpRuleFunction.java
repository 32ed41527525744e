/*
 * Runs a scripted operating rule for one step. It writes the rule's operation value to the first
 * output series, then writes a matching rule limit, tagged with the step's priority, to the first
 * target-limit series.
 */
package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.rss.model.OpRule;
import hec.rss.model.OpValue;
import hec.rss.model.ScriptOpRule;

public class RSScriptOpRuleFunction extends AbstractRSRuleFunction
{
  private ScriptOpRule _Rule;
  
  public RSScriptOpRuleFunction(RSEngine engine, String name, int order, int rIndex, ScriptOpRule rule)
  {
    super(engine, name, order, rIndex);
    _Rule = rule;
  }
  
  public RSScriptOpRuleFunction(RSEngineGraph graph, String name, int order, int rIndex, ScriptOpRule rule)
  {
    super(graph, name, order, rIndex);
    _Rule = rule;
  }
  
  @Override
  public OpRule getOpRule()
  {
    return _Rule;
  }
  
  @Override
  public boolean computeStep(int stepIteration)
  {
    boolean rval = false;
    
    RSTSRef outRef = null;
    if ((outRef = outputTSRefs.get(0)) == null) { return rval;
    }
    if (outRef.getTS() == null) { return rval;
    }
    RunTimeStep time = engine.createRunTimeStep(stepIteration);
    

    // Read before evaluateLimits so the series can be given the previous value along with the new
    // one.
    OpValue priorOpVal = _Rule.getOpValue(time);
    
    _Rule.evaluateLimits(time, 0);
    

    OpValue opVal = _Rule.getOpValue(time);
    if (opVal != null)
    {
      double opValue = opVal.value;
      // Negative infinity is passed when there was no prior value.
      double priorOpValue = Double.NEGATIVE_INFINITY;
      if (priorOpVal != null) {
        priorOpValue = priorOpVal.value;
      }
      outRef.getTS().updateValue(opValue, stepIteration, this, priorOpValue);
      
      RSTSRef limRef = null;
      // The output value is already written at this point, so a missing limit series still leaves
      // it updated but returns false.
      if ((limRef = (RSTSRef)targetLimitRefs.get(0)) == null) { return rval;
      }
      if (limRef.getTS() == null) { return rval;
      }
      int type = opVal.type;
      int priority = getPriority(stepIteration);
      

      RSRuleLimit limit = new RSRuleLimit();
      limit.setUnbounded();
      // Starts unbounded: type 0 sets min, type 2 sets max and type 1 pins both to the value,
      // while any other type leaves the limit unbounded. Example: type 2 with 500 gives max 500,
      // min -MAX, demand 0.
      switch (type)
      {
      case 0: 
        limit.setMin(opValue);
        break;
      case 2: 
        limit.setMax(opValue);
        break;
      case 1: 
        limit.setMax(opValue);
        limit.setMin(opValue);
      }
      limit._Priority = priority;
      limRef.getTS().setRuleLimit(limit, stepIteration, this, getRuleIndex());
      
      rval = true;
    }
    return rval;
  }
}
