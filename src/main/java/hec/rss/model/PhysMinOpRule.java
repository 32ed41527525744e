package hec.rss.model;

import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;

import rma.util.RMAConst;

/**
A rule that updates the OpControllableElements physical limits on the fly
@see Rule
*/
public class PhysMinOpRule extends OpRule {

    private Storage storageFunction =null; //internal

    /**
    Constructs a PhysMinOpRule.
    */
    public PhysMinOpRule() {
        super();
    }
    
    public PhysMinOpRule(String name) {
        super(name);
    }

    /**
     * Recalculates the physical limits of the controlled element and
     * records its minimum value for the current time step.
     * @param step current time step
     * @param index index
     */
    public void evaluateLimits(RunTimeStep step, int index) { 
        // The storage function is found once and kept. If the top parent is not a
        // ReservoirElement, nothing is updated and the lookup runs again on the next call.
        if(storageFunction==null) {
          // --- the storage function comes from the reservoir containing the release element
          Element element = super._controller.getReleaseElement();
          element = element.getTopParent();
          if(element instanceof ReservoirElement) {
            storageFunction = ((ReservoirElement)element).getStorageFunction();
          }
          else {
            return;
          }
        }
        // Two-point elevation series over the step: time 0 holds the previous elevation, time
        // step-length-seconds holds the current one.
        double times[] = new double[2];
        double values[] = new double[2];
        times[0] = 0;
        times[1] = step.getTimeStepSeconds();
	values[0] = storageFunction.getPreviousElevationEst33(step);
	values[1] = storageFunction.getElevationEst33(step);
	// With no valid current estimate, the elevation is held flat across the step.
	if(RMAConst.isValidValue(values[1]) == false)
	  // use previous time step value for now
	  values[1] = values[0];
	 
	OpControllableElement oce;
        // Only the first controllable element is used.
        oce =(OpControllableElement) super._controller._controllableVec.get(0);
        oce.recalcPhysicalLimits(step, times, values, 2);
        // Sized total steps + 1 so step.step can index it directly.
        if(super.limitSeries == null)
            super.limitSeries = new doubleArrayContainer(new double[step.getTotalNumSteps()+1]);
	super.limitSeries.array[step.step] = oce.adjustableParameter._minValue;
    }
    
    public int getRuleLimitType(){
        return 0;
    }
}
