package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.rss.model.OpRule;
import hec.rss.model.ReleaseFuncOpRule;

/**
 * Rule function that writes the release rule's value for each step and applies it as a limit on
 * the target series.
 */
public class RSRelRuleFunction extends AbstractRSRuleFunction
{
	private ReleaseFuncOpRule releaseRule;

	public RSRelRuleFunction(RSEngineGraph engine, String name, int functionIndex, int ruleIndex, ReleaseFuncOpRule ruleFunct)
	{
		super(engine, name, functionIndex, ruleIndex);
		this.releaseRule = ruleFunct;
	}
	
	@Override
	public boolean computeStep(int t)
	{
		RSTSRef dst = outputTSRefs.get(0);
		if (dst == null || dst.getTS() == null )
			return false;
		RunTimeStep stp = engine.createRunTimeStep(t);
		double limitValue = this.releaseRule.getLimitValue(stp);
		// write release for this time step, used for future operations
		dst.getTS().setValue(limitValue, t, this);
		
		RSTSRef limitRef = targetLimitRefs.get(0);
		if (limitRef == null || limitRef.getTS() == null )
			return false; // no target for the limit to be applied

		int priority = getPriority(t);	
		setPriority(t, priority, limitValue, limitRef);
		return true;
	}

	// apply the rule value as a limit with the given priority to the target time series
	private void setPriority(int t, int rulePriority, double ruleDemand, RSTSRef limitTSRef)
	{
		RSRuleLimit ruleLimit = new RSRuleLimit();
		ruleLimit.setUnbounded();
		
		// Type 0 sets a minimum, type 1 fixes max and min to the same value, and type 2 sets a
		// maximum. Any other type stays unbounded but still carries the priority.
		switch (((OpRule)releaseRule).getRuleLimitType()) 
		{
			case 0:
				ruleLimit.setMin(ruleDemand);
				break;
			case 1:
				ruleLimit.setMax(ruleDemand);
				ruleLimit.setMin(ruleDemand);
				break;
			case 2:
				ruleLimit.setMax(ruleDemand);
				break;
			default:
				break;
		}
		
		ruleLimit.setPriority(rulePriority);
		limitTSRef.getTS().setRuleLimit(ruleLimit, t, this, getRuleIndex());
	}

	@Override
	public OpRule getOpRule() {
		return this.releaseRule;
	}


}
