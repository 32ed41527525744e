package hec.rss.model;

import hec.data.Parameter;
import hec.model.RunTimeStep;
import hec.model.SeasonalRecord;

/**
 * This class is the operation rule that computes a specified flow.
 */
public class SpecFlowOpRule extends OpRule {

	/**
	 * Each rule owns its own seasonal record; clone() gives the copy a separate one.
	 */
	SeasonalRecord _seasonalRecord;
	
	private transient boolean useDayOfWeekMultiplier;

	public SpecFlowOpRule(){
		_seasonalRecord	= new SeasonalRecord ();
	}

	public SpecFlowOpRule(String name) {
		super(name);	
		_seasonalRecord = new SeasonalRecord ();
	}

	/**
	 * Creates a deep clone of this SpecFlow op rule.
	 */
	@Override
	public synchronized Object clone(){
		try {
			SpecFlowOpRule rule = (SpecFlowOpRule) super.clone();
			// The seasonal record is cloned so the copy does not share this rule's record object.
			rule._seasonalRecord = (SeasonalRecord) _seasonalRecord.clone(); 
			return rule;
		}
		catch(RuntimeException e)
		{
			return null;
		}
	}
	

	@Override
	public boolean initializeCompute() {
		if(!super.initializeCompute()) {
			return false;
		}
		
		// Decided once per compute, so evaluateRule does not re-check the multiplier each step. A
		// missing or default multiplier leaves the seasonal flow unscaled.
		if(super._multiplier == null || super._multiplier.isDefaults()) {
			useDayOfWeekMultiplier = false;
		}
		else {
			useDayOfWeekMultiplier = true;
		}
		return true;
	}


	/**
	 * compute a value based on this rule 
	 *
	 * @param step RunTimeStep hec time step information object for which to seek
	 *        the seasonal value
	 * @param capacity not used by this rule
	 * @return operation value object that contains the computed operation value,
	 *         or null if no value applies
	 */
	@Override
	public OpValue evaluateRule(RunTimeStep step, double capacity)
	{
		double flow = _seasonalRecord.interpolate(step);		
		// NEGATIVE_INFINITY from interpolate means no seasonal value applies to this step, so the
		// rule returns null.
		if( flow != Double.NEGATIVE_INFINITY) {
			if( this.getEnableRiseFallCondition() ) {
				// When the rise/fall condition is enabled and not met, no value is returned even
				// though a seasonal flow exists.
				if( !checkRisingFallingCondition(step))
					return null;
			}
			
			if(useDayOfWeekMultiplier) {
				int day = step.getDayOfWeek();
				double multiplier = super._multiplier.getMultiplier(day);
				// Example: a seasonal flow of 500 with a multiplier of 0.8 gives 400.
				flow = flow*multiplier;
				System.out.println("Day of Week "+day+"  "+multiplier+" "+step.getHecTime().toString());
			}
			OpValue value = new OpValue();
						
			value.type = 1;
			value.value = flow;
			return value;
		}	
		return null;	
	}

	public SeasonalRecord getSeasonalRecord()
	{
		// Unit system, flow parameter and GMT offset are restamped on every call, so the record
		// reflects the rule's current settings.
		_seasonalRecord.setUnitSystem( getUnitSystem() );
		_seasonalRecord.setParameterId( Parameter.PARAMID_FLOW );
		_seasonalRecord.setGmtOffset( getGmtOffset() );
		return _seasonalRecord;
	}
	
	public void setInterpolationType( int interp )
	{
		_seasonalRecord.setInterpolationType(interp);
	}
	
	public int getInterpolationType()
	{
		return _seasonalRecord.getInterpolationType();
	}
}
