package hec.rss.model.engine;

/**
 * an RSTSUpdate is a record of all the information needed to update a time series.
 */
public class RSTSUpdate
{
	private RSEngineTS ts;
	private int ruleIndex;
	private double amount;
	private int step;
	private RSRuleLimit[] limits;
	private RSFunction function;
	
	public RSTSUpdate(RSEngineTS ts, int ruleIndex, double amount, int step, RSRuleLimit[] limits, RSFunction function)
	{
		this.ts = ts;
		this.ruleIndex = ruleIndex;
		this.amount = amount;
		this.step = step;
		this.limits = limits;
		this.function = function;
	}
	
	/**
	 * generate the toString
	 * @return a string representation of the time series update,
	 * suitable for a debug message
	 */
	public String toString()
	{
		// With no series, only "undef" is returned and the other fields are not printed.
		if (ts == null)
			return "undef";
		
		String limitString = "";
		
		if (limits != null)
		{
			// Limits are joined by "#". Each prints as max;min;demand to two decimals with a blank
			// for a missing type, and a null limit prints as " ; ; ".
			for(int i = 0; i < limits.length; ++i)
			{
				if (i > 0)
					limitString += "#";

				RSRuleLimit l = limits[i];
				if (l == null)
					limitString += " ; ; ";
				else
				{
					if (l.hasLimit(RSRuleLimit.RULE_TYPE.MAX))
						limitString += String.format("%.2f", l.getMax());
					else
						limitString += " ";
					limitString +=  ";";
					
					if (l.hasLimit(RSRuleLimit.RULE_TYPE.MIN))
						limitString += String.format("%.2f", l.getMin());
					else
						limitString += " ";
					limitString +=  ";";
					
					if (l.hasLimit(RSRuleLimit.RULE_TYPE.DEMAND))
						limitString += String.format("%.2f", l.getDemand());
					else
						limitString += " ";
				}
			}
		}

		String functionS = "null";
		if (function != null)
			functionS = function.toString();

		return ts.toString() + "\t" + ruleIndex + "\t"  + amount + "\t" + step + "\t" + functionS + "\t" + limitString;
		
	}


	/**
	 * @return the function that made this update
	 */
	public RSFunction getFunction()
	{
		return function;
	}
}
