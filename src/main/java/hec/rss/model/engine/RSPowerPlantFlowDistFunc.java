package hec.rss.model.engine;

/**
 * Distribution function that copies one rule limit from its input time series to its output time
 * series at the same step, without shifting in time.
 */
public class RSPowerPlantFlowDistFunc extends AbstractRSDistributionFunction
{
	private RSPowerPlantFlowFunction powerPlantFlowFunction; // reference to parent function
	
	
	public RSPowerPlantFlowDistFunc(RSEngine engine, String name, int functionIndex, int ruleIndex)
	{
		super(engine, name, functionIndex, ruleIndex);
	}
	public RSPowerPlantFlowDistFunc(RSEngineGraph graph, String name, int functionIndex, int ruleIndex)
	{
		super(graph, name, functionIndex, ruleIndex);
	}

	public void setPowerPlantFlowFunction(RSPowerPlantFlowFunction powerPlantFlowFunction) {
		this.powerPlantFlowFunction = powerPlantFlowFunction;
	}
	
	
	@Override
	public boolean computeStep(int t)
	{
		int ruleIndex = getRuleIndex();
		// copy the rule limits on the TS into the distribution limits
		RSTSRef srcTSRef = inputTSRefs.get(0);
		RSTSRef destTSRef = outputTSRefs.get(0);
		
		RSRuleLimit srcLimit = srcTSRef.getTS().getRuleLimit(ruleIndex, t);
		
		RSRuleLimit destLimit = new RSRuleLimit();
		// Starting unbounded means only explicit source bounds carry over. A sentinel max or min,
		// or an undefined value, leaves that side unbounded.
		destLimit.setUnbounded();
		
		// copy priority
		destLimit.setPriority(srcLimit.getPriority());
		// transfer an explicit max or min if one exists in source
		if ( !RSRuleLimit.isUndefined(srcLimit.getMax()) && !RSRuleLimit.isMaxValue(srcLimit.getMax()))
			destLimit.setMax(srcLimit.getMax());
		if ( !RSRuleLimit.isUndefined(srcLimit.getMin()) && !RSRuleLimit.isMinValue(srcLimit.getMin()))
			destLimit.setMin(srcLimit.getMin());
		// A zero demand is not copied, so the destination keeps its default demand.
		if (!RSRuleLimit.isUndefined(srcLimit.getDemand()) && srcLimit.getDemand() != 0)
			destLimit.setDemand(srcLimit.getDemand());
			
		// set that limit back into the target TS
		destTSRef.getTS().setRuleLimit(destLimit, t, this, ruleIndex);
		return true;
	}



}
