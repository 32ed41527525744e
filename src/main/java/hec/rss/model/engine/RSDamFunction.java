/*
 * Models a dam as a function from the mean of two consecutive input values to a release.
 * computeStep reads the first input series at the step and the step before, asks the dam's control
 * structure for a release at their mean, and writes it to the first output series. The physical
 * limit pins both bounds to that output's current value, and getMatrixEqns turns it into one
 * equation row.
 */
package hec.rss.model.engine;

import hec.rss.model.ControlStructure;
import hec.rss.model.Dam;
import hec.rss.model.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * RSDamFunction is an implementation of a function representing a Dam.
 * 
 */

public class RSDamFunction extends AbstractRSFunction {

	private Dam dam;

	/**
	 * Constructor
	 * 
	 * @param graph
	 * @param id
	 * @param number
	 * @param dam
	 */
	public RSDamFunction(RSEngineGraph graph, String id, int number, Dam dam) {
		super(graph, id, number);
		this.dam = dam;
		if (dam != null) {
			// The dam is also cast to Function to copy its element, so a Dam that is not a
			// Function fails here with ClassCastException.
			this.setElement(((Function) dam).getElement());
		}
	}


	@Override
	public List<RSEngineTS> getInflowTSList() {
		// A new empty list on each call: this function reports no inflow series.
		List<RSEngineTS> tsList = new ArrayList<RSEngineTS>();
		return tsList;
	}
	
	/**
	 * computeStep
	 *
	 * @param step the step index into the time series values that apply to this one step calc
	 **/
	// 
	@Override
	public boolean computeStep(int step) 
	{
		boolean isStepComputed = false;
		
		RSTSRef in = inputTSRefs.get(0);

		if ( in != null) {
			
			RSEngineTS inTS = in.getTS();
			if ( inTS != null ) {
				
				// At step 0 the previous step clamps to 0, so both reads hit index 0 and the mean
				// is that single value.
				int beforeStep = Math.max( 0, step-1 );
				double prevValue = inTS.getValue( beforeStep );
				double value = inTS.getValue( step );

				// undefined value marker
				if ( value == -3.4028234663852886E38 || prevValue == -3.4028234663852886E38 ) {
					
					return false;
				}
				
				
				RSTSRef out = outputTSRefs.get(0);
	
				if ( out != null) {
					
					RSEngineTS outTS = out.getTS();
					if ( outTS != null ) {
						
						isStepComputed = true;
						
						// For example, prevValue 100 and value 140 give avg 120, which is what the
						// release lookup receives.
						double avg = ( value + prevValue ) * 0.5;

						double release = ((ControlStructure)dam).getRelease(avg);
						
						
						outTS.setValue( release,  step, this );
					}
					
				}
			
			}

		}
		
		return isStepComputed;

	}

	@Override
	public RSRuleLimit getPhysicalLimits(int step, RSRuleLimit limit) {
		RSRuleLimit physicalLimit;
		if (limit != null) {
			physicalLimit = limit;
		} else {
			physicalLimit = new RSRuleLimit();
			physicalLimit.setUnbounded();
		}

		RSTSRef outputRef;
		if ((outputRef = outputTSRefs.get(0)) != null && outputRef.getTS() != null) {

			double physicalFlow = outputRef.getTS().getValue(step);
			physicalLimit.setMax(physicalFlow);
			physicalLimit.setMin(physicalFlow);
			physicalLimit.setPriority(0);

		} else {
			// Without an output series the caller's limit comes back unchanged, which is null when
			// getMatrixEqns calls this, so no equation is added.
			return limit;
		}

		return physicalLimit;
	}

	@Override
	public boolean hasPhysicalLimit() {
		return true;
	}

	@Override
	public void getMatrixEqns(RSMatrixDistFunc distFunc, int step, int row) {

		RSTSRef outputRef = outputTSRefs.get(0);
		RSRuleLimit physicalLimit = getPhysicalLimits(step, null);
		if (physicalLimit == null) {
			return;
		}

		int column = distFunc.indexTS(outputRef, RSMatrixDistFunc.TSUSE.OUTPUT);

		int[] indices = new int[1];
		double[] factors = new double[1];

		indices[0] = column;
		factors[0] = 1;

		distFunc.addEqn(new RSMatrixEqn(row, physicalLimit.getMin(), indices, factors));

	}

}
