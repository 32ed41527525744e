package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.rss.model.AdjustableDiversion;

/**
 * Diversion ts 
 */
public class RSDiversionFunction extends AbstractRSFunction {
  private AdjustableDiversion diversion;

  public RSDiversionFunction(RSEngineGraph engine, String id, int ruleIndex, 
                             AdjustableDiversion adjDiversion) {
    super (engine, id, ruleIndex);
    this.diversion = adjDiversion;
  }

  @Override
  public boolean computeStep(int timeStep) {
    // Index 0 is the primary output. Index 1 is a second series that always gets the same flow.
    RSTSRef outputRef = outputTSRefs.get(0);
    RSTSRef  putputRef = outputTSRefs.get(1);
    if (outputRef == null || putputRef.getTS() == null) return false; // no output specified?

    // In iterations 2, 3 and 4 the diversion flow is zero. Otherwise the flow is the
    // controlled value of the flow parameter, bounded by the available flow.

    int iter = engine.getIteration();

    double val = 0;
    // Any other iteration, including 1 and those above 4, computes the controlled flow.
    if (iter == 4 || 
        iter == 2 || 
        iter == 3) {

      val = 0.;
    }
    else {

      RunTimeStep runTimeStep = engine.createRunTimeStep(timeStep); 

      // The cap has to be set before the controlled value is read, so the value is bounded by this
      // step's available flow.
      diversion.getFlowParam().setMaxValue(diversion.getAvailableFlow(runTimeStep));

      val = diversion.getFlowParam().getControlledValue(runTimeStep);
    }

    // The same flow is written to both outputs
    outputRef.getTS().setValue(val, timeStep, this);
    putputRef.getTS().setValue(val, timeStep, this);
    return true;
  }

  @Override
  public void getMatrixEqns(RSMatrixDistFunc engine, int column, int row) {
    RSTSRef putputRef = outputTSRefs.get(1);
    // The first series is indexed as an output and the second as an input. The row reads second -
    // first = 0, so an output of 12 forces the second series to 12.
    int indxOutput = engine.indexTS(outputTSRefs.get(0), RSMatrixDistFunc.TSUSE.OUTPUT);
    int indxPuput  = engine.indexTS( putputRef,          RSMatrixDistFunc.TSUSE.INPUT);

    double consts = 0.0;        // no constant term

    final int N_TERMS = 2;   // Number of coefficients to outputs
    double[] coeffs= new double[N_TERMS];
    int[]     vars = new int[N_TERMS];    // Variable indices 

    vars[0] = indxOutput;
    coeffs[0] = -1;
    vars[1] = indxPuput;
    coeffs[1] = +1;

    engine.addEqn(new RSMatrixEqn(row, consts, vars, coeffs));
  }

  // used for DistributionFunction creation during network build.
  // Input and output series are chosen by the distribution direction.
  @Override
  public RSDistributionFunction newRSDistributionFunction(RSEngineGraph graph, String id, 
         int posn, RSRuleFunction ruleFcn, RSDistributionFunction.DIRECTION upOrDown, RSEngineGraph otherGraph) {
    RSDiversionDistFunc distFunc = new RSDiversionDistFunc(graph, id, posn, ruleFcn.getRuleIndex());
    distFunc.setDiversionFunction(this);
    distFunc.setDirection(upOrDown);

    // For UP, data flows from the second series (with its multiplier) into the first (multiplier
    // 1). For any other direction it flows from the first into the second.
    if (upOrDown == RSDistributionFunction.DIRECTION.UP) {
      RSTSRef  putputRef = outputTSRefs.get(1);
      distFunc.addInputTS(putputRef.getTS(), putputRef.getMultiplier(), 0, RSEngineTS.TSDIR.REF);
      // The distribution function is registered on the series it reads, at position 0, under the
      // calling rule's index.
      putputRef.getTS().addLimitRef(distFunc, 0, ruleFcn.getRuleIndex());

      RSTSRef outputRef = outputTSRefs.get(0);
      distFunc.addOutputTS(outputRef.getTS(), 1., 0, false, RSEngineTS.TSDIR.REF);
    } 
    else {
      RSTSRef  outputRef = outputTSRefs.get(0);
      distFunc.addInputTS( outputRef.getTS(),      1., 0, RSEngineTS.TSDIR.REF);
      outputRef.getTS().addLimitRef(distFunc, 0, ruleFcn.getRuleIndex());

      // The second output TS of this function is also used as the output of the
      // dist function.
      RSTSRef  putputRef = outputTSRefs.get(1);
      distFunc.addOutputTS(putputRef.getTS(), putputRef.getMultiplier(), 0, false, RSEngineTS.TSDIR.REF);
    }

    return distFunc;
  }

  // Return physical limits on this diversion: min and max are both the controlled
  // flow, with priority zero. The given limit is filled if present, otherwise a new
  // unbounded one is used.
  @Override
  public RSRuleLimit getPhysicalLimits(int timeStep, RSRuleLimit outputLimit) {
    RSRuleLimit limit = null;

    // A limit passed in is changed in place and returned. Its demand and any other fields are
    // kept.
    if (outputLimit != null) {
      limit = outputLimit;
    } 
    else {
      limit = new RSRuleLimit();
      limit.setUnbounded();
    }

    RunTimeStep runTimeStep = engine.createRunTimeStep(timeStep); 
    // Like computeStep, this resets the flow parameter's maximum to the available flow as a side
    // effect.
    diversion.getFlowParam().setMaxValue(diversion.getAvailableFlow(runTimeStep));
    double val = diversion.getFlowParam().getControlledValue(runTimeStep);

    // Setting min equal to max pins the flow to the controlled value. Priority 0 replaces any
    // priority on the passed-in limit.
    limit.setMin(val);
    limit.setMax(val);
    limit.setPriority(0);
    return limit;
  }

  @Override
  public boolean hasPhysicalLimit() {
    return true;
  }

}
