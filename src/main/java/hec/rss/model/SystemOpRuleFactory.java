package hec.rss.model;

/**
 * This class creates operating rules 
 * 
 *
 */
public class SystemOpRuleFactory {
	public static final String RULESTR_FLOWLIMIT = "Flow Limit"; 
	
	/**
	 * A list of rules which can be created
	 */
	public static final String[] RULESTRARRAY = {RULESTR_FLOWLIMIT};
	
	/**
	 * Creates a rule based on its name and description. The ruleName must be one
	 * of the strings found in
	 * <i>RULESTRARRAY</i>
	 * 
	 * @param ruleName name of the rule
	 * @param ruleDesc description of the rule
	 * @return The created rule
	 */
	public static final SystemOpRule newRule(String ruleName,String ruleDesc)
	{
			// Returns null when either argument is null, and also when ruleName matches no entry
			// in RULESTRARRAY.
			if( (ruleName == null) || (ruleDesc == null) )
			{
				return null;
			}
			
			SystemFlowLimitOpRule rule=null;
			if(ruleName.equals(RULESTR_FLOWLIMIT))
			{
				rule = new SystemFlowLimitOpRule(ruleDesc);
				// New flow limit rules always start with a limit type of -1.
				rule.setLimitType(-1);
			}
			return rule;
			
			
	}

}
