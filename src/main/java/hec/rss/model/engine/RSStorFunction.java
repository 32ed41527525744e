/*
 * Tracks a storage element. Each step's storage is the previous storage minus the second input's
 * value times the engine's dsdt per-step factor, clamped at zero, and lookback steps take hindcast
 * storage instead. The same balance is offered as a linear equation for the matrix solver.
 * newRSDistributionFunction wires an RSStorDistFunc between the second input and the output series
 * so rule limits can cross the relation in either direction. Its physical limit only sets a
 * minimum of zero.
 */
package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.rss.model.Function;
import hec.rss.model.Storage;
import hec.rss.model.StorageZone;

public class RSStorFunction extends AbstractRSFunction
{
  private Storage _Storage;
  private StorageZone _StorageZone;
  
  public RSStorFunction(RSEngine engine, String name, int order, Storage storage, StorageZone storageZone)
  {
    super(engine, name, order);
    _Storage = storage;
    // The storage must also be a Function or the cast throws.
    setElement(((Function)_Storage).getElement());
    _StorageZone = storageZone;
  }
  
  public RSStorFunction(RSEngineGraph egraph, String name, int order, Storage storage, StorageZone storageZone) {
    
    super(egraph, name, order);
    _Storage = storage;
    setElement(((Function)_Storage).getElement());
    _StorageZone = storageZone;
  }
 
  /**
   * Step 0 uses hindcast storage for step 0; later steps read the first input series one step
   * back.
   */
  public double getPreviousStorage(int stepIteration)
  {
    if (stepIteration == 0)
    {
      return _Storage.getHindcastStorage(engine.createRunTimeStep(0));
    }
    RSTSRef preTSRef = inputTSRefs.get(0);
    return preTSRef.getTS().getValue(stepIteration - 1);
  }
  
  /**
   * Returns 0 without a zone; otherwise converts the zone's elevation for the step through the
   * storage curve.
   */
  public double getZoneStorage(int stepIteration)
  {
    double storage = 0.0D;
    if (_StorageZone != null)
    {
      RunTimeStep time = engine.createRunTimeStep(stepIteration);
      double wsElev = _StorageZone.getIndpVarValue(time, true);
      storage = _Storage.elevationToStorage(wsElev);
    }
    return storage;
  }
  
  @Override
  public boolean computeStep(int stepIteration)
  {
    if (stepIteration <= engine.getRunTimeWindow().getNumLookbackSteps()) {
      return evaluateHindcast(stepIteration);
    }
    RSTSRef inflowRef = inputTSRefs.get(1);
    RSTSRef outflowRef = outputTSRefs.get(0);
    
    double previousStorage = getPreviousStorage(stepIteration);
    
    // Example: previous 1000, input 10 and dsdt 2 give 980; an input of 600 would give -200, which
    // is clamped to 0.
    double currentStorage = previousStorage - inflowRef.getTS().getValue(stepIteration) * engine.getDsdtPerStep();
    if (currentStorage < 0.0D) {
      currentStorage = 0.0D;
    }
    outflowRef.getTS().setValue(currentStorage, stepIteration, this);
    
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
    double value = _Storage.getHindcastStorage(time);
    
    outRef.getTS().setValue(value, stepIteration, this);
    
    return true;
  }
  

  @Override
  public void getMatrixEqns(RSMatrixDistFunc traceFunction, int stepIteration, int row)
  {
    RSTSRef inRef = inputTSRefs.get(0);
    RSTSRef outRef = outputTSRefs.get(0);
    
    // The second input is registered with TSUSE.OUTPUT, while the first input uses TSUSE.INPUT.
    int stdCol = traceFunction.indexTS(inputTSRefs.get(1), RSMatrixDistFunc.TSUSE.OUTPUT);
    
    int inflowCol = traceFunction.indexTS(inRef, RSMatrixDistFunc.TSUSE.INPUT);
    int outflowCol = traceFunction.indexTS(outRef, RSMatrixDistFunc.TSUSE.OUTPUT);
    

    // Storage.DSDT_TO_Q divided by the run's time step in seconds, read through the element's
    // system.
    double conversion = Storage.DSDT_TO_Q / this.element.getSystem().getRssRun().getRunTimeWindow().getTimeStepSeconds();
    
    int[] cols = new int[3];
    double[] coefs = new double[3];
    
    cols[0] = stdCol;coefs[0] = -1.0D;
    cols[1] = inflowCol;coefs[1] = conversion;
    cols[2] = outflowCol;coefs[2] = (-conversion);
    
    // The row states: -second input + conversion × (first input - output) = 0.
    traceFunction.addEqn(new RSMatrixEqn(row, 0.0D, cols, coefs));
  }
  
  @Override
  public RSDistributionFunction newRSDistributionFunction(RSEngineGraph egraph, String name, int type, RSRuleFunction ruleFunc, RSDistributionFunction.DIRECTION direction, RSEngineGraph child)
  {
    RSStorDistFunc distFunc = new RSStorDistFunc(egraph, name, type, ruleFunc.getRuleIndex());
    distFunc.setStorFunction(this);
    distFunc.setDirection(direction);
    
    // UP passes limits from the second input series to the storage output; DOWN reverses the two.
    // The limit ref is registered, at the rule's index, on whichever series feeds the new
    // function.
    if (direction == RSDistributionFunction.DIRECTION.UP)
    {
      RSTSRef inRef = inputTSRefs.get(1);
      distFunc.addInputTS(inRef.getTS(), inRef.getMultiplier(), 0, RSEngineTS.TSDIR.REF);
      inRef.getTS().addLimitRef(distFunc, 0, ruleFunc.getRuleIndex());
      
      RSTSRef outRef = outputTSRefs.get(0);
      distFunc.addOutputTS(outRef.getTS(), outRef.getMultiplier(), 0, false, RSEngineTS.TSDIR.REF);

    }
    else
    {
      RSTSRef inRef = outputTSRefs.get(0);
      distFunc.addInputTS(inRef.getTS(), inRef.getMultiplier(), 0, RSEngineTS.TSDIR.REF);
      inRef.getTS().addLimitRef(distFunc, 0, ruleFunc.getRuleIndex());
      
      RSTSRef outRef = inputTSRefs.get(1);
      distFunc.addOutputTS(outRef.getTS(), outRef.getMultiplier(), 0, false, RSEngineTS.TSDIR.REF);
    }
    return distFunc;
  }
  
  @Override
  public RSRuleLimit getPhysicalLimits(int stepIteration, RSRuleLimit existingLimits)
  {
    // Changes existingLimits when it is given, otherwise starts from unbounded; only min is set,
    // to 0, with priority 0.
    RSRuleLimit limits = null;
    if (existingLimits != null) {
      limits = existingLimits;
    } else {
      limits = new RSRuleLimit();
      limits.setUnbounded();
    }
    limits.setMin(0.0D);
    limits.setPriority(0);
    return limits;
  }
  
  @Override
  public boolean hasPhysicalLimit()
  {
    return true;
  }
  
  public RSEngineTS getOutputTS() {
    return outputTSRefs.get(0).getTS();
  }
}
