/*
 * Evaluates a downstream operating rule at each time step. The rule's limit value is written to
 * the first output series. A rule limit built from that value, at the step's priority, is written
 * to the first target-limit series under this rule's index. At construction, the pool-storage
 * functions of the rule's reservoirs that are not passed through are linked as active storages.
 * getMatrixEqns adds one equation that fixes the target-limit variable to the rule value.
 */
package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.OpRule;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssModelVariableSet;

import java.util.List;

/**
 * Downstream rule ts.
 */
public class RSDnstrmRuleFunction extends AbstractRSRuleFunction {
  private DownstreamOpRule downstreamRule;

  public RSDnstrmRuleFunction(RSEngineGraph engine, String id, int ruleIndex, 
                               int priority, DownstreamOpRule rule) {
    super (engine, id, ruleIndex, priority);
    this.downstreamRule = rule;

    // For each reservoir that is not passed through, link its storage function
    // to this rule as an active storage.

    List<ReservoirElement> resvs = downstreamRule.getReservoirs(null);
    // passThru is read by the same index as resvs, so entry indx tells whether reservoir indx is
    // passed through.
    boolean[]    passThru = downstreamRule.getReservoirPassThru();
    for (int indx=0, size=resvs.size(); indx<size; ++indx) {
      ReservoirElement res = resvs.get(indx);
      if (!passThru[indx]) {
        // The lookup id joins the storage element's full name with the pool-storage parameter
        // name, and the root graph is searched.
        String varId = RSNetworkAdapter2.joinNameParts(res.getStorageElement().getFullName(), 
              RssModelVariableSet.getParamName(RssModelVariableConstants.VID_POOL_STOR));
        RSFunction afPool = this.engine.getRootGraph().findFunction(varId, true);
        // A function found under that id that is not a storage function is ignored.
        if (afPool != null && afPool instanceof RSStorFunction) {
          addActiveStor((RSStorFunction)afPool);
        }
      }
    }
  }
  @Override
  public OpRule getOpRule() { return downstreamRule; }

  @Override
  public boolean computeStep(int timeStep) {
    RSTSRef outputRef = outputTSRefs.get(0);
    if (outputRef == null || outputRef.getTS() == null) return false; // no output specified?

    RunTimeStep runTimeStep = engine.createRunTimeStep(timeStep); 

    // The stored rule is cast to ReleaseFuncOpRule to get its value; a rule of another type throws
    // ClassCastException here.
    double val = ((ReleaseFuncOpRule)downstreamRule).getLimitValue(runTimeStep);
    outputRef.getTS().setValue(val, timeStep, this);


    // Populate target flow limit series with the rule value at this step's priority.
    RSTSRef targLimRef = this.targetLimitRefs.get(0);
    // When this returns false, the value series has already been written for this step.
    if (targLimRef == null || targLimRef.getTS() == null) return false; // no output specified?
    final int priority = getPriority(timeStep);
    
    RSRuleLimit outLimit = new RSRuleLimit();
    outLimit.setUnbounded();
    // Type 0 sets only a minimum, 1 sets min and max to the value, and 2 sets only a maximum;
    // other types leave the limit unbounded. For example, type 1 with val 500 gives min = max =
    // 500.
    switch (downstreamRule.getRuleLimitType()) {
    case 0: 
      outLimit.setMin(val); break;
    case 1: 
      outLimit.setMax(val); outLimit.setMin(val); break;
    case 2: 
      outLimit.setMax(val); break;
    default:
      break;
    }

    outLimit.setPriority(priority);
    targLimRef.getTS().setRuleLimit(outLimit, timeStep, this, getRuleIndex());
    return true;
  }
  public DownstreamOpRule getDownstreamRule() { return downstreamRule; }

  @Override
  public void getMatrixEqns(RSMatrixDistFunc matrixDistFunc, int column, 
                             int row) {
    RSTSRef targLimRef = targetLimitRefs.get(0);
    ReleaseFuncOpRule rule = (ReleaseFuncOpRule)downstreamRule;
    double rhs = rule.getLimitValue(this.engine.createRunTimeStep(column));
    int indxTarg = matrixDistFunc.indexTS( targLimRef, RSMatrixDistFunc.TSUSE.OUTPUT);

    final int N_TERMS = 1;      // Number of coefficients to outputs
    double[] coeffs   = new double[N_TERMS]; 
    int[]    vars     = new int[N_TERMS];    // Variable indices 

    // A single term gives 1 × target-limit variable = rhs, so the solved target flow equals the
    // rule value for the column.
    vars[0] = indxTarg;
    coeffs[0] = 1;

    matrixDistFunc.addEqn(new RSMatrixEqn(row, rhs, vars, coeffs));
  }
}
