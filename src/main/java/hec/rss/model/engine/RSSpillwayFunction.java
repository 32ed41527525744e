/*
 * Computes a spillway's release for each step. Lookback steps copy hindcast values; later steps
 * pass the mean of the previous and current inflow to the control structure's release rule. Its
 * physical limit pins min and max to that computed release, and its matrix equation fixes the
 * output column to the same value.
 */
package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.rss.model.ControlStructure;
import hec.rss.model.Function;
import hec.rss.model.Spillway;

import java.util.ArrayList;
import java.util.List;

public class RSSpillwayFunction extends AbstractRSFunction
{
  private Spillway _Spillway;
  
  public RSSpillwayFunction(RSEngineGraph egraph, String name, int type, Spillway spillway)
  {
    super(egraph, name, type);
    _Spillway = spillway;
    if (_Spillway != null) {
      setElement(((Function)_Spillway).getElement());
    }
  }
  
  @Override
  public List<RSEngineTS> getInflowTSList() {
    
    return new ArrayList<>();
  }
  
  @Override
  public boolean computeStep(int stepIteration)
  {
    // Uses <=, so the step equal to the lookback count is also taken from hindcast.
    if (stepIteration <= engine.getRunTimeWindow().getNumLookbackSteps()) {
      return evaluateHindcast(stepIteration);
    }
    // At step 0 this is step 0 itself, so the mean is just the current inflow.
    int prevStep = Math.max(0, stepIteration - 1);
    
    RSTSRef inRef = null;
    if ((inRef = inputTSRefs.get(0)) == null) { return false;
    }
    if (inRef.getTS() == null) { return false;
    }
    double prevInflow = inRef.getTS().getValue(prevStep);
    double currInflow = inRef.getTS().getValue(stepIteration);
    // If either inflow equals this sentinel, nothing is written and the step fails.
    if ((currInflow == -3.4028234663852886E+38D) || (prevInflow == -3.4028234663852886E+38D))
    {
      return false;
    }
    RSTSRef outRef = null;
    if ((outRef = outputTSRefs.get(0)) == null) { return false;
    }
    if (outRef.getTS() == null) { return false;
    }
    // Example: previous 100 and current 200 give 150.
    double dValue = 0.5D * (prevInflow + currInflow);
    double value = ((ControlStructure)_Spillway).getRelease(dValue);
    outRef.getTS().setValue(value, stepIteration, this);
    
    return true;
  }
  
  private boolean evaluateHindcast(int stepIteration)
  {
    RSTSRef outRef = null;
    if ((outRef = outputTSRefs.get(0)) == null) { return false;
    }
    if (outRef.getTS() == null) { return false;
    }
    RunTimeStep time = engine.createRunTimeStep(stepIteration);
    double value = _Spillway.getHindcastValue(time);
    
    outRef.getTS().setValue(value, stepIteration, this);
    
    return true;
  }
  
  /**
   * Changes and returns existingLimits when it is given; if the output series is missing,
   * existingLimits comes back untouched, possibly null. Priority is set to 0.
   */
  @Override
  public RSRuleLimit getPhysicalLimits(int stepIteration, RSRuleLimit existingLimits)
  {
    RSRuleLimit limits = null;
    if (existingLimits != null) {
      limits = existingLimits;
    } else {
      limits = new RSRuleLimit();
      limits.setUnbounded();
    }
    RSTSRef outRef = null;
    if ((outRef = outputTSRefs.get(0)) == null) { return existingLimits;
    }
    if (outRef.getTS() == null) { return existingLimits;
    }
    double value = outRef.getTS().getValue(stepIteration);
    
    limits.setMax(value);
    limits.setMin(value);
    
    limits.setPriority(0);
    return limits;
  }
  
  @Override
  public boolean hasPhysicalLimit()
  {
    return true;
  }
  
  @Override
  public void getMatrixEqns(RSMatrixDistFunc func, int stepIteration, int row)
  {
    RSTSRef outRef = outputTSRefs.get(0);
    RSRuleLimit limits = getPhysicalLimits(stepIteration, null);
    
    int outCol = func.indexTS(outRef, RSMatrixDistFunc.TSUSE.OUTPUT);
    
    int[] cols = new int[1];
    double[] coefs = new double[1];
    cols[0] = outCol;coefs[0] = 1.0D;
    
    // One equation: the output column times 1 equals the computed release.
    func.addEqn(new RSMatrixEqn(row, limits.getMin(), cols, coefs));
  }
}
