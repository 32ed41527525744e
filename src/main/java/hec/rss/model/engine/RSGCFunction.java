package hec.rss.model.engine;

/*
 * An example function which directly sets a control regardless of what other functions might want 
 */

public class RSGCFunction extends AbstractRSRuleFunction
{
	private double coefficient = 0.5041593143433325;
	private RSStorFunction storFunction;

	public RSGCFunction(RSEngineGraph graph, String name, int functionType, int ruleIndex)
	{
		super(graph, name, functionType, ruleIndex);
	}
	
	/** The storage function of the reservoir whose guide curve this follows. */
	public void setStorFunction(RSStorFunction storFunction)
	{
		this.storFunction = storFunction;
	}

	public void setCoefficient(double coeff)
	{
		this.coefficient = coeff;
	}
	
	@Override
	public boolean computeStep(int step)
	{
		// Only the second input's value is used. The first is only checked for null.
		RSTSRef input = this.inputTSRefs.get(0);
		RSTSRef input1 = this.inputTSRefs.get(1);
		
		if (input == null || input1 == null)
		{
			return false;
		}
		
		double x =  input1.getTS().getValue(step);
		RSTSRef tsRef = this.outputTSRefs.get(0);
		if (tsRef == null || tsRef.getTS() == null)
		{
			return false;
		}
		// The output is written before the limit reference is checked, so a missing limit
		// reference still leaves the value set.
		tsRef.getTS().setValue(x, step, this);
		
		tsRef = this.targetLimitRefs.get(0);
		if (tsRef == null || tsRef.getTS() == null)
		{
			return false;
		}
		// The value just written is also published as a rule limit at this step, under this
		// function's priority and rule index.
		RSRuleLimit rl = new RSRuleLimit(x, x, 0.0, this.getPriority(step));
		tsRef.getTS().setRuleLimit(rl, step, this, this.getRuleIndex());
		return true;
	}
}
