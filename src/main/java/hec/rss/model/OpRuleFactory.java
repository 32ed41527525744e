/*
 * Converts between rule-type display strings and operation rule objects in both directions.
 * newRule matches a string by exact, case-sensitive equality against the constants and builds a
 * new rule with the given name, while getRuleString walks instanceof checks to pick the string for
 * an existing rule. The mapping does not always round-trip: the four minimum and maximum flow
 * strings all build a FlowLimitOpRule, which is reported back as "Flow Limit", and "Diversion
 * Limit" builds a ReleaseFuncOpRule whose reported string depends on a flag. Adding a rule type
 * means editing the constants, the array and both methods.
 */
package hec.rss.model;

/**
 * This classs creates new instances of rules based on the rule string.
 * Note: This class should be modified when new rules are added to the reservoir system model.
 * 
 */
public class OpRuleFactory {
	
	/**
	 * Each constant is both the key newRule compares with equals and the value getRuleString
	 * returns, so changing the text changes both which strings are accepted and what is displayed.
	 */
	public final static String RULESTR_FLOWLIMIT = "Flow Limit";
	public final static String RULESTR_MIN = "Minimum Flow";
	public final static String RULESTR_MAX = "Maximum Flow";
	public final static String RULESTR_MIN_DNST = "Minimum Downstream Flow";
	public final static String RULESTR_MAX_DNST = "Maximum Downstream Flow";
	public final static String RULESTR_SPEC = "Specified Flow";
	public final static String RULESTR_ELEVRELEASE = "Elevation Release";
	public final static String RULESTR_RELEASE_FUNC_INFOW = "Release as Function of Inflow";
	public final static String RULESTR_CHANGELIMIT = "Flow Rate of Change Limit";
	public final static String RULESTR_ELEVCHANGELIMIT = "Elev Rate of Change Limit";
	public final static String RULESTR_INDUCEDSURCHARGE = "Induced Surcharge";
	public final static String RULESTR_TSPARAMBASED = "TS Parameter Based Release Rule";
	public final static String RULESTR_VARTSBASED = "Release as a Function of Variable";
	public final static String RULESTR_TANDEMOP = "Tandem Operation";
	public final static String RULESTR_TANDEMSYSOP = "Tandem System Operation";
	public final static String RULESTR_POWERGUIDECURVE = "Hydropower - Power Guide Curve";
	public final static String RULESTR_FIRMENERGY = "Hydropower - Schedule";
	public final static String RULESTR_POWERSYSTEMSCHED = "Hydropower - System Schedule";
	public final static String RULESTR_PEAKINGPOWERTS = "Hydropower - Time Series Requirement";
	public final static String RULESTR_RELEASEFUNC = "Release Function";
	public final static String RULESTR_REREG = "Re-Reg Operation";
	public final static String RULESTR_DOWNSTREAMCNTRL = "Downstream Control Function";
	public final static String RULESTR_WATERQUALITY = "Water Quality Rule";
	public final static String RULESTR_PUMPOPERATION = "Pump Schedule";
	public final static String RULESTR_SCRIPT = "Script";
	public final static String RULESTR_PRESCRIBEDREL = "Prescribed Release";
	public final static String RULESTR_DIVERSION_DEMAND = "Flow Function";
	// diversion limit rule string, created as a release function rule
	public final static String RULESTR_DIVERSIONLIMIT = "Diversion Limit";
	/**
	 * Holds 24 of the 28 rule strings in an order unrelated to the branch order below; the
	 * minimum, maximum, minimum downstream and maximum downstream strings are left out, although
	 * newRule still accepts them.
	 */
	public final static String[] RULESTRARRAY = {RULESTR_FLOWLIMIT,
		RULESTR_SPEC,
		RULESTR_ELEVRELEASE,
		RULESTR_RELEASE_FUNC_INFOW,
		RULESTR_CHANGELIMIT,
		RULESTR_ELEVCHANGELIMIT,
		RULESTR_INDUCEDSURCHARGE,
		RULESTR_TSPARAMBASED,
		RULESTR_VARTSBASED,
		RULESTR_TANDEMOP,
		RULESTR_POWERGUIDECURVE,
		RULESTR_FIRMENERGY,
		RULESTR_POWERSYSTEMSCHED,
		RULESTR_PEAKINGPOWERTS,
		RULESTR_RELEASEFUNC,
		RULESTR_DOWNSTREAMCNTRL,
		RULESTR_PUMPOPERATION,
		RULESTR_SCRIPT,
		RULESTR_TANDEMSYSOP,
		RULESTR_PRESCRIBEDREL,
		RULESTR_REREG,
		RULESTR_DIVERSION_DEMAND, 
		RULESTR_DIVERSIONLIMIT,
		RULESTR_WATERQUALITY,
	};
	
	/**
	 * Returns a new rule
	 * @param ruleType String rule type, one of the rule strings
	 * @param name String name to be assigned to the rule
	 * @param downstreamControlLocationID int location id used by downstream control and water quality rules
	 * @see OpRuleFactory#RULESTRARRAY
	 * @return OpRule
	 */
	public final static OpRule newRule(String ruleType, String name, int downstreamControlLocationID){
		// Stays null for a null argument and for any string matching no branch, so callers get
		// null rather than an exception for an unknown type.
		OpRule rule = null;
		if((ruleType == null) || (name == null)){
			return rule;
		}
		// The plain flow limit string and both minimum strings set limit type -1, while both
		// maximum strings set 1; all five produce the same class, so only this limit type tells
		// them apart.
		if(ruleType.equals(RULESTR_FLOWLIMIT)){
			FlowLimitOpRule flowLimitRule = new FlowLimitOpRule(name);
			flowLimitRule.setLimitType(-1);
			rule = flowLimitRule;
			
		}
		else if(ruleType.equals(RULESTR_MIN)){
			FlowLimitOpRule flowLimitRule = new FlowLimitOpRule(name);
			flowLimitRule.setLimitType(-1);
			rule = flowLimitRule;
		}
		else if(ruleType.equals(RULESTR_MAX)){
			FlowLimitOpRule flowLimitRule = new FlowLimitOpRule(name);
			flowLimitRule.setLimitType(1);
			rule = flowLimitRule;
		}
		else if(ruleType.equals(RULESTR_MIN_DNST)){
			FlowLimitOpRule flowLimitRule = new FlowLimitOpRule(name);
			flowLimitRule.setLimitType(-1);
			rule = flowLimitRule;
		}
		else if(ruleType.equals(RULESTR_MAX_DNST)){
			FlowLimitOpRule flowLimitRule = new FlowLimitOpRule(name);
			flowLimitRule.setLimitType(1);
			rule = flowLimitRule;
		}
		else if(ruleType.equals(RULESTR_SPEC)){
			rule = new SpecFlowOpRule(name);
		}
		else if(ruleType.equals(RULESTR_ELEVRELEASE)){
			rule = new ElevReleaseOpRule(name);
		}
		else if(ruleType.equals(RULESTR_RELEASE_FUNC_INFOW)){
			rule = new ReleaseFunctionInflowOpRule(name);
		}
		else if(ruleType.equals(RULESTR_CHANGELIMIT)){
			rule = new RateChangeLimitOpRule(name);
		}
		else if( ruleType.equals(RULESTR_ELEVCHANGELIMIT)){
			rule = new RateChangeElevLimitOpRule(name);
		}
		else if(ruleType.equals(RULESTR_INDUCEDSURCHARGE)){
			rule = new InducedSurchargeOpRule(name);
		}
		else if(ruleType.equals(RULESTR_TSPARAMBASED)){
			rule = new InputTSBasedOpRule(name);
		}
		else if(ruleType.equals(RULESTR_VARTSBASED)){
			rule = new VariableTSBasedOpRule(name);
		}
		else if(ruleType.equals(RULESTR_POWERGUIDECURVE)){
			rule = new PowerGuideCurveOpRule(name);
		}
		else if(ruleType.equals(RULESTR_FIRMENERGY)){
			rule = new FirmEnergyOpRule(name);
		}
		else if(ruleType.equals(RULESTR_PEAKINGPOWERTS)){
			rule = new PeakingPowerTsOpRule(name);
		}
		else if(ruleType.equals(RULESTR_RELEASEFUNC) || RULESTR_DIVERSIONLIMIT.equals(ruleType)){
			rule = new ReleaseFuncOpRule(name);
		}
		else if(ruleType.equals(RULESTR_REREG)){
			rule = new ReRegRule(name);
		}
		else if(ruleType.equals(RULESTR_DOWNSTREAMCNTRL)){
			// The location id is passed only to this constructor and to the water quality rule
			// below; every other branch ignores it.
			rule = new DownstreamCntrlOpRule(name, downstreamControlLocationID);
		}
		else if(ruleType.equals(RULESTR_TANDEMOP)){
			rule = new TandemOpRule(name);
		}
		else if(ruleType.equals(RULESTR_TANDEMSYSOP)){
			rule = new TandemSysOpRule(name);
		}
		else if(ruleType.equals(RULESTR_POWERSYSTEMSCHED)){
			rule = new SystemHydropowerOpRule(name);
		}
		else if(ruleType.equals(RULESTR_PUMPOPERATION)){
			rule = new PumpOpRule(name);
		}
		else if(ruleType.equals(RULESTR_SCRIPT)){
			rule = new ScriptOpRule(name);
		}
		else if(ruleType.equals(RULESTR_PRESCRIBEDREL)){
			rule = new PrescribedOpRule(name);
		}
		else if(RULESTR_DIVERSION_DEMAND.equals(ruleType)){
			rule = new DiversionDemandOpRule(name);
		}
		else if(RULESTR_WATERQUALITY.equals(ruleType)){
			// The water quality rule takes the location id through a setter after construction
			// rather than through its constructor.
			WaterQualityOpRule waterQualityOpRule = new WaterQualityOpRule(name);
			waterQualityOpRule.setDownstreamControlLocationID(downstreamControlLocationID);
			rule = waterQualityOpRule;
		}
		return rule;
	}
	
	/**
	 * Uses true for the flag, so every ReleaseFuncOpRule is reported as "Release Function" through
	 * this overload.
	 */
	final static public String getRuleString(OpRule rule){
		return getRuleString(rule, true);
	}
	/**
	 * Returns the rule string to be displayed in the suite of operation builder.
	 * 
	 * @param rule OpRule
	 * @param useReleaseFunction boolean if true, will display 'Release Function' for ReleaseFuncOpRule objects.
	 * Otherwise, will display the rule as 'Diversion Limit.'
	 * @return String
	 */
	final static public String getRuleString(OpRule rule, boolean useReleaseFunction){
		// Checks run top to bottom and the first match wins, so an object that passes several
		// tests gets the string of the earliest one; a new check for a class must therefore go
		// above any check it would also pass. A null rule fails every instanceof test and falls
		// through to the final return.
		if(rule instanceof FlowLimitOpRule){
			return RULESTR_FLOWLIMIT;
		}
		else if(rule instanceof SpecFlowOpRule){
			return RULESTR_SPEC;
		}
		else if(rule instanceof ElevReleaseOpRule){
			return RULESTR_ELEVRELEASE;
		}
		else if( rule instanceof ReleaseFunctionInflowOpRule){
			return RULESTR_RELEASE_FUNC_INFOW;
		}
		else if(rule instanceof RateChangeLimitOpRule){
			return RULESTR_CHANGELIMIT;
		}
		else if( rule instanceof RateChangeElevLimitOpRule){
			return RULESTR_ELEVCHANGELIMIT;
		}
		else if( rule instanceof InducedSurchargeOpRule){
			return RULESTR_INDUCEDSURCHARGE;
		}
		else if( rule instanceof InputTSBasedOpRule){
			return RULESTR_TSPARAMBASED;
		}
		else if( rule instanceof VariableTSBasedOpRule){
			return RULESTR_VARTSBASED;
		}
		else if( rule instanceof PowerGuideCurveOpRule){
			return RULESTR_POWERGUIDECURVE;
		}
		else if( rule instanceof FirmEnergyOpRule){
			return RULESTR_FIRMENERGY;
		}
		else if( rule instanceof PeakingPowerTsOpRule){
			return RULESTR_PEAKINGPOWERTS;
		}
		else if( rule instanceof DownstreamCntrlOpRule){
			return RULESTR_DOWNSTREAMCNTRL;
		}
		else if( rule instanceof DownstreamOpRule){
			return RULESTR_DOWNSTREAMCNTRL;
		}
		else if(rule instanceof WaterQualityOpRule){
			return RULESTR_WATERQUALITY;
		}
		else if( rule instanceof ReleaseFuncOpRule){
			// For example, a ReleaseFuncOpRule built from "Diversion Limit" returns "Release
			// Function" when the flag is true and "Diversion Limit" when it is false; the object
			// itself carries nothing that records which string created it.
			if(useReleaseFunction){
				return RULESTR_RELEASEFUNC;
			}
			else{
				return RULESTR_DIVERSIONLIMIT;
			}
		}
		else if( rule instanceof ReRegRule){
			return RULESTR_REREG;
		}
		else if(rule instanceof TandemOpRule){
			return RULESTR_TANDEMOP;
		}
		else if(rule instanceof TandemSysOpRule){
			return RULESTR_TANDEMSYSOP;
		}
		else if(rule instanceof SystemHydropowerOpRule){
			return RULESTR_POWERSYSTEMSCHED;
		}
		else if(rule instanceof SystemHydropowerRule){
			return RULESTR_POWERSYSTEMSCHED;
		}
		else if(rule instanceof ScriptOpRule){
			return RULESTR_SCRIPT;
		}
		else if(rule instanceof PrescribedOpRule){
			return RULESTR_PRESCRIBEDREL;
		}
		else if(rule instanceof PumpOpRule){
			return RULESTR_PUMPOPERATION;
		}
		else if(rule instanceof DiversionDemandOpRule){
			return RULESTR_DIVERSION_DEMAND;
		}
		else if(rule instanceof DiversionDemandOpRule){
			return RULESTR_DIVERSION_DEMAND;
		}
		// This text is not among the constants, so passing it to newRule yields null.
		return "Unknown Rule Type";
	}

	

}
