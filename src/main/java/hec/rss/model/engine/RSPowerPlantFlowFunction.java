/*
 * Computes a power plant's flow for each time step. During lookback steps it writes the element's
 * hindcast value to output 0. After that it averages input 0 over two steps, uses the element to
 * turn that into a capacity, and clamps the release from input 2 to the range 0 to capacity. For
 * matrix and rule distribution it adds an equation tying outflow to the setting input. It also
 * builds a RSPowerPlantFlowDistFunc wired between output 0 and the element's "SETTING" time
 * series, and reports physical limits of 0 to capacity.
 */
package hec.rss.model.engine;

import hec.rss.model.AdjustableFlow;
import hec.rss.model.Function;
import hec.rss.model.PowerPlantFlow;

import java.util.ArrayList;
import java.util.List;

import rma.util.RMAConst;

public class RSPowerPlantFlowFunction extends AbstractRSFunction
{
	private PowerPlantFlow powerPlantFlow;
	

	public RSPowerPlantFlowFunction(RSEngineGraph engine, String name, int functionIndex, PowerPlantFlow powerPlantFlow)
	{
		super(engine, name, functionIndex);
		this.powerPlantFlow = powerPlantFlow;
		if (powerPlantFlow != null) 
			setElement( ((Function)powerPlantFlow).getElement() );
	}

	@Override
	public boolean computeStep(int t)
	{
		// Steps up to and including the lookback count are hindcast steps; with 3 lookback steps,
		// t = 0 through 3 take this branch.
		boolean hindcastTime = (t <= engine.getRunTimeWindow().getNumLookbackSteps() );
		if ( hindcastTime ){
			// hindcast: copy the hindcast value to target
			RSTSRef dst = outputTSRefs.get(0);
			if (dst == null || dst.getTS() == null)
				return false;
			double hindcastValue = ((AdjustableFlow)powerPlantFlow).getHindcastValue( engine.createRunTimeStep(t) );
			dst.getTS().setValue( hindcastValue, t, this );
			return true;
		}
		else
		{
			RSTSRef inflowTSRef = inputTSRefs.get(0);
			if (inflowTSRef == null || inflowTSRef.getTS() == null)
				return false;
			// use midpoint value
			int tInflowMidStep = Math.max( 0, t-1 );
			double inflowTSVal = inflowTSRef.getTS().getValue( tInflowMidStep );
			double currentInflowVal = inflowTSRef.getTS().getValue(t);
			// Averages the previous-step and current values of input 0, with the previous step
			// held at 0 when t is 0; values 100 and 140 give 120. A missing value
			// (-Float.MAX_VALUE) in either one makes the step return false without writing.
			if (currentInflowVal != -Float.MAX_VALUE && inflowTSVal != -Float.MAX_VALUE)
				inflowTSVal = 0.5 * (currentInflowVal + inflowTSVal);
			else
				return false;
			
			// Capacity depends on the averaged input-0 value, so it can change from step to step.
			double capacity = ((AdjustableFlow)this.powerPlantFlow).getCapacity(inflowTSVal);
			
			RSTSRef releaseTSRef = inputTSRefs.get(2);
			if ( releaseTSRef == null || releaseTSRef.getTS() == null )
				return false;
			
			
			RSTSRef dst = outputTSRefs.get(0);
			if (dst == null || dst.getTS() == null)
				return false;
			double release = releaseTSRef.getTS().getValue(t);
			// If release time series has a missing value, use value from prior step instead
			if (release == -Float.MAX_VALUE)
			{
				// A missing release falls back to this function's own output at the previous step,
				// or to 0 if that is also missing.
				double prevRelease = dst.getTS().getValue(tInflowMidStep);
				if (prevRelease == -Float.MAX_VALUE)
					prevRelease = 0;
				release = prevRelease;
			}
			// Insure release does not go negative
			if (release < 0)
				release = 0;
			// insure release does not exceed capacity
			if ( release > capacity )
				release = capacity; 
			
			// write the flow value to the destination
			dst.getTS().getValue(t);
			// Writes the clamped release; with capacity 500, a release of 620 becomes 500 and a
			// release of -10 becomes 0.
			dst.getTS().setValue(release, t, this);
			
			return true;
		}
	}
	
	@Override
	public List <RSEngineTS> getInflowTSList()
	{
		// this function has no inflow time series
		return new ArrayList<RSEngineTS>();
	}


	@Override
	public boolean isPhysicalControl()
	{
		return true; // hindcast values are available for all time steps
	}

	@Override
	public void getMatrixEqns(RSMatrixDistFunc distFunc, int t, int iBase )
	{
		RSTSRef outflowTSRef   = this.outputTSRefs.get(0);
		// Builds the row -setting + outflow = 0 with constant 0, so the outflow equals input 2.
		// The setting is indexed as a matrix output and this function's outflow as a matrix input.
		int iflowSetting = distFunc.indexTS( inputTSRefs.get(2), RSMatrixDistFunc.TSUSE.OUTPUT);
		int iOutflow = distFunc.indexTS(outflowTSRef, RSMatrixDistFunc.TSUSE.INPUT);
		double eqnConst = 0;
		int coefCount = 2;
		int iCoef = 0;
		int[] indexTS = new int[ coefCount ];
		double[] coefficientTS = new double[ coefCount ];
		
		indexTS[iCoef] = iflowSetting;
		coefficientTS[iCoef] = -1;
		++iCoef;
		
		indexTS[iCoef] = iOutflow;
		coefficientTS[iCoef] = +1;
		++iCoef;
		RSMatrixEqn matrixEqn = new RSMatrixEqn( iBase, eqnConst, indexTS, coefficientTS);
		distFunc.addEqn(matrixEqn);
		
	}


	// Add this function to a distribution graph: create, init and return a DistFunction
	@Override
	public RSDistributionFunction newRSDistributionFunction(RSEngineGraph distributionGraph, String functionName, 
					int functionIndex, RSRuleFunction ruleFunction, RSDistributionFunction.DIRECTION direction, RSEngineGraph graph )
	{
		RSPowerPlantFlowDistFunc distFunc = new RSPowerPlantFlowDistFunc( distributionGraph, functionName, functionIndex, ruleFunction.getRuleIndex() );
		distFunc.setPowerPlantFlowFunction( this );
		distFunc.setDirection( direction );
		// The setting time series is looked up by name, joining the element's full name with
		// "SETTING".
		String settingTSName = RSNetworkAdapter2.joinNameParts( this.getElement().getFullName(), "SETTING" );
		RSEngineTS settingTS = this.engine.findTimeSeries( settingTSName );
		
		// UP reads limits from the generation output and writes them to the setting series; DOWN
		// reads the setting series and writes to the generation output. Both directions use offset
		// 0 and register a limit reference for the rule index.
		if ( direction == RSDistributionFunction.DIRECTION.UP ){
			RSTSRef generationTSRef = null;
			generationTSRef = this.outputTSRefs.get(0);
			distFunc.addInputTS( generationTSRef.getTS(), generationTSRef.getMultiplier(), 0, RSEngineTS.TSDIR.REF);
			generationTSRef.getTS().addLimitRef(distFunc, 0, ruleFunction.getRuleIndex());

			distFunc.addOutputTS( settingTS, 1., 0, false, RSEngineTS.TSDIR.REF );
		}
		else {
			distFunc.addInputTS( settingTS, 1., 0, RSEngineTS.TSDIR.REF);
			settingTS.addLimitRef(distFunc, 0, ruleFunction.getRuleIndex());
			
			RSTSRef generationTSRef = this.outputTSRefs.get(0);
			distFunc.addOutputTS( generationTSRef.getTS(), generationTSRef.getMultiplier(), 0, false, RSEngineTS.TSDIR.REF );
		}
		return distFunc;
	}

	@Override
	public RSRuleLimit getPhysicalLimits(int t, RSRuleLimit ruleLimit)
	{
		// When a limit object is passed in, it is reused, so its max, min and priority are
		// overwritten.
		RSRuleLimit output;
		if (ruleLimit != null)
			output = ruleLimit;
		else
		{
			output = new RSRuleLimit();
			output.setUnbounded();
		}
		// The max stays Double.MAX_VALUE when input 0 is absent or either of its values is
		// missing.
		double limit = Double.MAX_VALUE;
		RSTSRef inflowTSRef = inputTSRefs.get(0);
		if (inflowTSRef != null && inflowTSRef.getTS() != null)
		{
			int step = Math.max(0, t - 1);
			// fall back to the previous step's value when the current one is undefined
			double lastVol = inflowTSRef.getTS().getValue( step ); 
			double storageVolume = inflowTSRef.getTS().getValue( t );
			if (RMAConst.isUndefinedValue(storageVolume)) 
				storageVolume = lastVol;
			if (storageVolume != -Float.MAX_VALUE && lastVol != -Float.MAX_VALUE)
			{
				limit = ((AdjustableFlow)powerPlantFlow).getCapacity( storageVolume );
			}
		}
		
		output.setMax( limit );
		// Physical limits always have a minimum of 0 and a priority of 0.
		output.setMin( 0 );
		output.setPriority( 0 );
		return output;
	}
	@Override
	public boolean hasPhysicalLimit()
	{
		return true;
	}


}
