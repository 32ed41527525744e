/*
 * Maps a rule-type name to a newly built Rule tied to a controller. One overload takes a
 * Controller and is deprecated; the other takes an OpController. Both test the same names in the
 * same order and return null for any name they do not list.
 */
package hec.rss.model;

public class RuleFactory {
	@Deprecated
	public static Rule createRule(Controller oop, String name){
		String ruleType = name.trim();
		if(ruleType.compareTo("MinMax")==0) return new MinMax(oop);
		else if(ruleType.compareTo("ResGuideCurve")==0) 
			return new ResGuideCurve(oop);
		else if(ruleType.compareTo("SpecifiedRelease")==0) 
			return new SpecifiedRelease(oop);
		else if( ruleType.equals("Constant") ) 
			return new ConstantRelease(oop);
		else if( ruleType.equals("Function of Flow") ) 
			return new FlowFunction(oop);
		else if( ruleType.equals("Monthly Varying") ) 
			return new MonthlyRelease(oop);
		else if( ruleType.equals("Function of Pool Elevation") ) 
			return new PoolElevation(oop);
		else if (ruleType.equals("Seasonal"))
			return new SpecifiedRelease(oop);
			
		else if( ruleType.equals("Time-Series") ) return new TimeSeries(oop);
		else if( ruleType.equals("Flexible Diversion Rule") ) return new DiversionRule(oop);
		else return null;
	}
	/**
	 * Both "SpecifiedRelease" and "Seasonal" produce a SpecifiedRelease, so two names share one
	 * rule class.
	 */
	public static Rule createRule(OpController oop, String name){
		// Trimming lets a padded name such as " MinMax " match, but a null name throws
		// NullPointerException here. Matching is exact and case-sensitive, so "minmax" falls
		// through to null.
		String ruleType = name.trim();
		if(ruleType.compareTo("MinMax")==0) return new MinMax(oop);
		else if(ruleType.compareTo("ResGuideCurve")==0) 
			return new ResGuideCurve(oop);
		else if(ruleType.compareTo("SpecifiedRelease")==0) 
			return new SpecifiedRelease(oop);
		else if( ruleType.equals("Constant") ) 
			return new ConstantRelease(oop);
		else if( ruleType.equals("Function of Flow") ) 
			return new FlowFunction(oop);
		else if( ruleType.equals("Monthly Varying") ) 
			return new MonthlyRelease(oop);
		else if( ruleType.equals("Function of Pool Elevation") ) 
			return new PoolElevation(oop);
		else if (ruleType.equals("Seasonal"))
			return new SpecifiedRelease(oop);
			
		else if( ruleType.equals("Time-Series") ) return new TimeSeries(oop);
		else if( ruleType.equals("Flexible Diversion Rule") ) return new DiversionRule(oop);
		else return null;
	}

}
