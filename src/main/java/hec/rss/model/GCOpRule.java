/*
 * Operating rule whose limit at each step is the controller's flow objective toward a cached zone
 * elevation, stored per step in the rule's limit series.
 */
package hec.rss.model;

import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;

/**
 * OpRule whose limit depends upon the ActiveOpSet's Guide Curve zone
 * (or the inactive zone when there is no guide curve zone).
 */
public class GCOpRule extends OpRule
{
    StorageZone _gczone;
    
    public GCOpRule()
    { }
        
    public GCOpRule(String name)
    {
       super(name);
    }
    
	public void evaluateLimits( RunTimeStep step, int nodeNum)
	{   
		// The zone is resolved once and cached: the active op set of the reservoir above the
		// release element supplies its guide curve zone, or else its inactive zone. If no zone is
		// found, this step's limit is left unwritten and the lookup runs again on the next call.
		if ( _gczone == null)
		{
		    Element topParent = super._controller.getReleaseElement().getTopParent();
		    if (!(topParent instanceof ReservoirElement))
		    {
		        return;
		    }
		    ReservoirElement resElem = (ReservoirElement)topParent;
		    OpSet activeOpSet = resElem.getReservoirOp(false).getActiveOpSet();
		    if (activeOpSet == null)
		        return;
		    _gczone = activeOpSet.getGuideCurveZone();
		    if (_gczone == null)
		    {
		        _gczone = activeOpSet.getInactiveZone();
		        if (_gczone == null)
		        {
		            return;
		        }
		    }
		}
	    double limit = super._controller.getFlowObjectiveToZoneElev( _gczone, super._controller.currentController, 
	                    step, null, null, Double.NEGATIVE_INFINITY);
	
		// The series is sized to the total number of steps plus one, so index step.step stays in
		// range for steps 0 through that total.
		if (super.limitSeries == null)
			super.limitSeries = new doubleArrayContainer(new double[step.getTotalNumSteps() + 1]);
			
		super.limitSeries.array[step.step] = limit;
	}

    
    public int getRuleLimitType()  { return 1; }

}
