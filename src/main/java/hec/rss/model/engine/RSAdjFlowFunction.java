package hec.rss.model.engine;

import hec.rss.model.AdjustableFlow;
import hec.rss.model.Function;

import java.util.ArrayList;
import java.util.List;

import rma.util.RMAConst;

/**
 * An RSFunction for AdjustableFlow elements
 */
public class RSAdjFlowFunction extends AbstractRSFunction {

  /** The AdjustableFlow */
  private AdjustableFlow adjustableFlow;
  
  /**
   * Construct an RSAdjFlowFunction from the given parameters
   * @param graph the graph to which this AdjFlowFunction belongs
   * @param name the name of this AdjFlowFunction
   * @param instNum the instance number difference
   * @param adjustableFlow the adjustable flow element associated with this function
   */
  public RSAdjFlowFunction(RSEngineGraph graph, String name, int instNum, AdjustableFlow adjustableFlow) {
    super(graph, name, instNum);
    this.adjustableFlow = adjustableFlow;

    // Copy references to the element
    if (adjustableFlow != null) {
      // The AdjustableFlow must also be a Function, or this cast throws ClassCastException.
      Function func = (Function) adjustableFlow;
      setElement(func.getElement());
    }
  }

  /**
   * Returns an empty list because there aren't any inflow TSs for this function
   * @return an empty list because there aren't any inflow TSs for this function
   */
  @Override
  public List<RSEngineTS> getInflowTSList() {
    // Always empty, whatever inflow refs were added.
    return new ArrayList<RSEngineTS>();
  }

  /**
   * Evaluate the specified time step
   */
  @Override
  public boolean computeStep(int step) {

    // If this timestep is within the lookback window, assign known settings from 
    // the hindcast values.
    if (step <= engine.getRunTimeWindow().getNumLookbackSteps()) {
      // Steps up to and including the lookback count use hindcast values; with 3 lookback steps,
      // steps 0 through 3 are hindcast.
      return assignHindcastSettings(step);
    }

    // Assign capacitated settings based on specified settings
    return assignCapacitatedSettings(step);
  }

  /**
   * Returns true since this Hydraulic function is a physical control
   * @return true since this Hydraulic function is a physical control
   */
  @Override
  public boolean isPhysicalControl() {
    return true;
  }

  /**
   * Assigns the hindcast settings to the output time series.
   * @param step the step to assign settings
   * @return true if the output was set
   */
  private boolean assignHindcastSettings(int step) {

    RSAdjFlowFunction adjFlowFunc = this;
    // get(0) throws on an empty list; the null check only covers a null ref or a ref without a
    // series.
    RSTSRef outputRef = adjFlowFunc.outputTSRefs.get(0);
    if (outputRef == null || outputRef.getTS() == null) {
        return false;
    }

    // The hindcast period is the step itself.
    int hindcastPeriod = step;

    double value = adjustableFlow.getHindcastValue(adjFlowFunc.engine.createRunTimeStep(hindcastPeriod));
    outputRef.getTS().setValue(value, hindcastPeriod, adjFlowFunc);

    return true;
  }

  /**
   * Assigns the modeled output TS values with capacitated values based
   * on specified intentions
   * @param step the step at which to set the modeled output
   * @return true if successful
   */
  private boolean assignCapacitatedSettings(int step) {

    // Get the input TS of the previous time step to determine the current pool
    RSTSRef flowOutRef = inputTSRefs.get(0);
    // Input 0 is read as the upstream pool and input 2 as the controlled setting; input 1 is not
    // read here.
    if (flowOutRef == null || flowOutRef.getTS() == null) {
        return false;
    }

    // Get the previous step, or this step if no previous step
    int prevStep = Math.max(0, step-1);
    // At step 0 the previous value is the current value.
    double upstreamValue = flowOutRef.getTS().getValue(prevStep);

    // Get the value at the current time step
    double currentVal = flowOutRef.getTS().getValue(step);

    // Both values must be defined
    if (currentVal == -3.4028234663852886E38 || upstreamValue == -3.4028234663852886E38) {
      // Returning false makes compute stop at this step.
      return false;
    }

    // Compute adjustable capacity
    double capacity = adjustableFlow.getCurrentCapacity(engine.createRunTimeStep(step), upstreamValue, currentVal);

    // Get the controlled seting reference
    flowOutRef = inputTSRefs.get(2);
    // This needs at least three inputs, or get(2) throws.
    if (flowOutRef == null || flowOutRef.getTS() == null) {
        return false;
    }

    // Get the output reference
    RSTSRef outputRef = outputTSRefs.get(0);
    if (outputRef == null || outputRef.getTS() == null) {
        return false;
    }

    // The setting falls back in order: this step's setting, then the previous step's output, then
    // 0. It is then clamped to the range from 0 to capacity, so 120 with capacity 100 gives 100,
    // and -5 gives 0.
    double settingValue = flowOutRef.getTS().getValue(step);
    if (settingValue == -3.4028234663852886E38) {
      settingValue = outputRef.getTS().getValue(prevStep);
      if (settingValue == -3.4028234663852886E38) settingValue = 0.0;
    }

    if (settingValue < 0) settingValue = 0.0;

    if (settingValue > capacity) settingValue = capacity;

    double originalValue = outputRef.getTS().getValue(step);    

    // Set the actual
    outputRef.getTS().setValue(settingValue, step, this);

    return true;
  }

  /**
   * Write the matrix equation associated with this function
   * @param matrixDistFunc the matrix distribution function
   * @param step the time step
   * @param rowStart the row of the equation
   */
  @Override
  public void getMatrixEqns(RSMatrixDistFunc matrixDistFunc, int step, int rowStart) {

    RSTSRef outVar = outputTSRefs.get(0);

    // The indices of the controller (Input) and controlled (Output) variables in FuncGrp
    int index0 = matrixDistFunc.indexTS(inputTSRefs.get(2), RSMatrixDistFunc.TSUSE.OUTPUT);
    int index1 = matrixDistFunc.indexTS(outVar, RSMatrixDistFunc.TSUSE.INPUT);

    // The coefficients of the equation are [-1,1]
    int[] indices = new int[2];
    double[] arry = new double[2];
    arry[0] = -1;
    indices[0]=index0;
    arry[1] = 1;
    indices[1]=index1;

    RSMatrixEqn matrixEqn = new RSMatrixEqn(rowStart, 0.0, indices, arry);

    matrixDistFunc.addEqn(matrixEqn);
  }

  /**
   * Return the control reference for this adjustable flow function
   * @return the control reference for this adjustable flow function
   */
  public RSTSRef getControlRef() {
    // Input 2 is the controlled setting; this throws if there are fewer than three inputs.
    return inputTSRefs.get(2);
  }

  /**
   * Construct a new downstream RSDistributionFunction that can handle
   * the distribution of the target ruleIndex.
   * @param graph the graph to receive the new RSDistributionFunction
   * @param funcName the new function name
   * @param instNum the new function instance number
   * @param ruleFunction the rule function that is being distributed
   * @param direction the direction of this distribution function
   * @param nextUp the next upstream engine graph
   * @return the new distribution function
   */
  @Override
  public RSDistributionFunction newRSDistributionFunction(RSEngineGraph graph, String funcName,
                                                       int instNum, RSRuleFunction ruleFunction,
                                                       RSDistributionFunction.DIRECTION direction,
                                                       RSEngineGraph nextUp) {
    RSAdjFlowDistFunc adjFlowDistFunc = new RSAdjFlowDistFunc(graph, funcName, instNum, ruleFunction.getRuleIndex());
    adjFlowDistFunc.setAdjFlowFunction(this);
    adjFlowDistFunc.setDirection(direction);

    // The setting series is found by name from the element's full name, so the element must have
    // been set.
    String settingName = RSNetworkAdapter2.joinNameParts(getElement().getFullName(), 
      "SETTING");
    RSEngineTS settingTS = engine.findTimeSeries(settingName);

    // UP maps flow to setting and DOWN maps setting to flow. Both use zero offsets and REF
    // direction, unlike the generic version, which copies and negates ref offsets.
    if (direction == RSDistributionFunction.DIRECTION.UP) {
      // For upstream direction, the adjflow's output flow is the input and the setting is the output
      RSTSRef upControlledFlowRef = outputTSRefs.get(0);
      // Input ts for distribution function
      adjFlowDistFunc.addInputTS(upControlledFlowRef.getTS(), upControlledFlowRef.getMultiplier(), 0, 
          RSEngineTS.TSDIR.REF);
      // Only the input series of the new function is registered as a limit ref.
      upControlledFlowRef.getTS().addLimitRef(adjFlowDistFunc, 0, ruleFunction.getRuleIndex());
      // outputTS addOutputTS(ts, multiplier, offset, set, direction)
      adjFlowDistFunc.addOutputTS(settingTS, 1.0, 0, false, RSEngineTS.TSDIR.REF);
    }
    else {
      // For downstream direction, the setting is the input and the adjflow's output flow is the output
      adjFlowDistFunc.addInputTS(settingTS, 1.0, 0, RSEngineTS.TSDIR.REF);
      settingTS.addLimitRef(adjFlowDistFunc, 0, ruleFunction.getRuleIndex());
      RSTSRef downwardsSettingRef = outputTSRefs.get(0);
      adjFlowDistFunc.addOutputTS(downwardsSettingRef.getTS(), downwardsSettingRef.getMultiplier(), 0, false, RSEngineTS.TSDIR.REF);
    }

    return adjFlowDistFunc;
  }

  /**
   * Physical limit of the adjustable flow, limited by its capacity
   * @param step the time step to compute
   * @param baseLimit the base or initial limits that may be used
   * to construct the physical limit.
   * @return the physical limit
   */
  @Override
  public RSRuleLimit getPhysicalLimits(int step, RSRuleLimit baseLimit) {

    RSRuleLimit adjFlowLimit;
    if (baseLimit != null) {
      // A supplied baseLimit is modified in place and returned; its max, min and priority are
      // overwritten.
      adjFlowLimit = baseLimit;
    }
    else {
      adjFlowLimit = new RSRuleLimit();
      adjFlowLimit.setUnbounded();
    }

    // Max stays at Double.MAX_VALUE when pool values are missing, leaving the flow uncapped.
    double maxValue = Double.MAX_VALUE;

    // Determine the capacity based on the first input
    RSTSRef poolInputRef = inputTSRefs.get(0);
    if (poolInputRef != null && poolInputRef.getTS() != null) {
      // Get the previous step, or this step if no previous step
      int prevStep = Math.max(0, step-1);
      double prevValue = poolInputRef.getTS().getValue(prevStep);

      // Use the current time step value when available
      double currentValue = poolInputRef.getTS().getValue(step);

      // A value that RMAConst judges undefined falls back to the previous step's value.
      if (RMAConst.isUndefinedValue(currentValue)) currentValue = prevValue;

      if (currentValue != -3.4028234663852886E38 && prevValue != -3.4028234663852886E38) {
        // Capacity here depends only on the current pool value, while computeStep also passes the
        // previous value.
        maxValue = adjustableFlow.getCapacity(currentValue);
      }
    }

    // Set the max
    adjFlowLimit.setMax(maxValue);

    // Set the lower limit to be 0
    adjFlowLimit.setMin(0.0);

    // Set the priority
    adjFlowLimit.setPriority(0);

    return adjFlowLimit;
  }

  /** Adjustable flow has physical limit */
  @Override
  public boolean hasPhysicalLimit() {
    return true;
  }
}
