/*
 * Evaluates a state variable for the step, then copies that step's value from the variable's
 * state-variable time series record into the function's first output series.
 */
package hec.rss.model.engine;

import hec.clientapp.model.TSRecordProxy;
import hec.model.RunTimeStep;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.StateVariable;

public class RSSVFunction extends AbstractRSFunction
{
  private StateVariable _StateVariable;
  
  public RSSVFunction(RSEngine engine, String source, int type, StateVariable stateVariable)
  {
    super(engine, source, type);
    _StateVariable = stateVariable;
  }
  
  public RSSVFunction(RSEngineGraph egraph, String source, int type, StateVariable stateVariable) {
    
    super(egraph, source, type);
    _StateVariable = stateVariable;
  }
 
  @Override
  public boolean computeStep(int stepIteration)
  {
    RSEngine engine = getEngine();
    RunTimeStep time = engine.createRunTimeStep(stepIteration);
    
    // Evaluation comes first so the record holds this step's value when it is read below.
    _StateVariable.evaluate(time);
    
    RSTSRef outRef;
    TSRecordProxy propRecord;
    // The state variable must also be an RssTSLocationObject or the cast throws; without a record
    // nothing is written, yet the step still reports success.
    if ((propRecord = ((RssTSLocationObject)_StateVariable).getTSRecordProxy(RssModelVariableConstants.VID_STATE_VAR)) != null)
    {
      double[] values = propRecord.getTSArray();
      outRef = outputTSRefs.get(0);
      outRef.getTS().setValue(values[stepIteration], stepIteration, this);
    }
    return true;
  }
  
  @Override
  public String toString()
  {
    return "RSSVFunction_" + super.toString();
  }
  
  @Override
  public String getName()
  {
    // Concatenating with "" turns a null name into the string "null".
    return "" + super.getName();
  }
  
}
