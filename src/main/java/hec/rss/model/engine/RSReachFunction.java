package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.ReachElement;
import hec.rss.model.Routing;

import java.util.List;

/**
 * {@link RSFunction} that routes flow through a reach.
 */
public class RSReachFunction extends AbstractRSFunction
{
	private ReachElement reachElement;
	private Object[] routeData;	// route data objects created by the element's Routing function
	private double peakIndex;	// peak of impulse response function (IRF) in time steps
	private int firstIndex;		// start of IRF
	private int lastIndex;		// end of IRF
	private int activeSpan;		// active span of IRF

	public RSReachFunction(RSEngineGraph graph, String name, int functionIndex, ReachElement reachElement)
	{
		super(graph, name, functionIndex);
		peakIndex = 0;
		firstIndex = 0;
		lastIndex = 0;
		activeSpan = 0;
		this.reachElement = reachElement;

		// One route data object per step, from 0 through the total step count inclusive.
		int nstep = engine.createRunTimeStep(0).getTotalNumSteps() + 1;
		routeData = new Object[nstep];
		for (int i = 0; i < nstep; ++i)
		{
			routeData[i] = createRouteData();
		}
	}
	
	public Object createRouteData()
	{
		Function f = ((Element)reachElement).getFunction();
		Routing rf = (Routing)f;
		return rf.newRouteData();
	}
	
	public int getPeakIndex()
	{
		return (int) Math.round(peakIndex);
	}

	public int getFirstIndex()
	{
		return firstIndex;
	}

	public int getLastIndex()
	{
		return lastIndex;
	}

	
	/**
	 * Builds the unit impulse response before adding references. Unlike the base class, this adds
	 * one lagged reference per response step from firstIndex to lastIndex and returns the last
	 * one.
	 */
	@Override
	public RSTSRef addInputTS(RSEngineTS inputTS, double multiplier, int offsetRef, boolean listen, RSEngineTS.TSDIR direction)
	{
		// Generate the unit impulse response function.
		
		RunTimeStep stp = engine.createRunTimeStep(0);
		int nstep = stp.getTotalNumSteps();
		stp.nstep = nstep;
		
		double[] inflow = new double[nstep];	// input flow time series
		double[] outflow = new double[nstep];	// output flow time series
		
		for (int i = 0; i < nstep; ++i) inflow[i] = 200;
		// The impulse is a drop of 100 below a constant 200 base. The normalization (out - 200) /
		// -100 therefore maps a full pass-through to 1, and a routed 150 to 0.5.
		inflow[1] = 100;	// impulse at step 1
		for (int i = 0; i < nstep; ++i) outflow[i] = 0;
		
		Function function = ((Element)reachElement).getFunction();
		Routing routing = (Routing)function;
		routing.computeRouting(stp, inflow, outflow, routeData, outflow);
		
		// normalize function and find extent
		
		double maxFlow = 0;
		peakIndex = -1;
		firstIndex = -1;
		lastIndex = -1;
		
		boolean flowFound = false;	// true if non-zero flow found
		// Only the first half of the steps is scanned. Index i reads outflow[i + 1], so lags are
		// measured from the impulse at step 1. For example, a peak at outflow[3] gives peakIndex
		// 2.
		for (int i = 0; i < nstep / 2; ++i)
		{
			outflow[i + 1] = (outflow[i + 1] - 200) / -100;		// normalize
			if (Math.abs(outflow[i + 1]) > 1.e-6)
			{
				if (firstIndex < 0)
				{
					firstIndex = i;
					maxFlow = outflow[i + 1];
					flowFound = true;
					lastIndex = i;
					peakIndex = i;
				}
				else if (flowFound)
				{
					lastIndex = i;
					if (outflow[i + 1] > maxFlow)
					{
						maxFlow = outflow[i + 1];
						peakIndex = i;
					}
				}
			}
		}
		// If no value exceeds 1e-6, first and last stay -1. activeSpan is then 1, and one
		// reference with lag -1 is added.
		activeSpan = lastIndex - firstIndex + 1;

		// Add synthetic input TS references.
		
		RSTSRef tsref = null;
		for (int i = firstIndex; i <= lastIndex; ++i)
		{
			int lag = i;
			tsref = new RSTSRef(inputTS, multiplier, lag);
			inputTSRefs.add(tsref);
			inflowTSRefs.add(tsref);
			if (listen) inputTS.connect(this, RSEngineTS.TSUSE.LISTEN, RSEngineTS.TSDIR.DESTIN, lag);
		}
		return tsref;
	}

	
	/**
	 * Routes a block of steps and writes the results into outflow, which is also passed as the
	 * previous outflow. A negative start shortens the block. For example, start -3 with nstep 5
	 * becomes start 0 with nstep 2.
	 */
	public void routeStep( int inflowStartIndex, int nstep, double[] inflow, double[] outflow, Object[] routeVars, double[] tmpD1 )
	{
		// handle negative index values by redefining nstep and inflowIndex
		if ( inflowStartIndex < 0 ) {
			nstep += inflowStartIndex;
			inflowStartIndex = 0;
		}
		// After the adjustment, start is 0, so this returns only when nstep is negative.
		if ( inflowStartIndex + nstep < 0 )
			return; // no cases that require computation
		
		RunTimeStep stp = engine.createRunTimeStep(inflowStartIndex);
		int nRunStep = stp.getTotalNumSteps();
		stp.nstep = nstep;
		Function function = ((Element)reachElement).getFunction();
		Routing routing = (Routing)function;
		
		routing.computeRouting( stp, inflow, outflow, routeVars, tmpD1 );

		// copy the routed values into the outflow array
		for (int i = 0; i < nstep; ++i)
		{
			int k = inflowStartIndex + i;
			if ( k < 0 )
				continue;
			// Copying stops once the index passes the total step count.
			if ( k > nRunStep )
				return;
			outflow[ inflowStartIndex + i] = tmpD1[i];
		}
	}
	
	/**
	 * Compute the change of the routed outflow caused by a unit increase of each input step.
	 * The result holds one row per evaluated step and one column per input step.
	 * 
	 * @param startEvalStep		starting time step for evaluation
	 * @param nstep				number of evaluated time steps
	 * @param firstInputStep	time step of the first input
	 * @param numInputSteps		number of input time steps
	 * @param inflowList		inflow values
	 * @param prevOutflow		previous outflow values
	 * @param routeVars			route data
	 * @param tmpD1				scratch array for the routed outflow
	 * @return					row-major matrix of outflow changes, or null if no step requires computation
	 */
	public double[] computeRoutingJacobian(int startEvalStep, int nstep, int firstInputStep, int numInputSteps, double[] inflowList, double[] prevOutflow, Object[] routeVars, double[] tmpD1)
	{
		// The matrix is sized from the nstep passed in. When the start is negative, the rows
		// beyond the adjusted nstep are never written and stay 0.
		double[] jacobian = new double[nstep * numInputSteps ];
		// Negative index values: do this adjustment like routeStep
		if ( startEvalStep < 0 ) {
			nstep += startEvalStep;
			startEvalStep = 0;
		}
		if ( startEvalStep + nstep < 0 )
			return null; // no cases that actually require computation
		
		RunTimeStep stp = engine.createRunTimeStep(startEvalStep);
		int nRunStep = stp.getTotalNumSteps();
		stp.nstep = nstep;
		Function function = ((Element)reachElement).getFunction();
		Routing routing = (Routing)function;
		
		// Finite difference with a +1 perturbation. Entry (row i, column icol) sits at
		// i*numInputSteps+icol and equals the perturbed routed outflow minus prevOutflow. For
		// example, a rise from 100 to 100.3 gives 0.3.
		for ( int icol =0; icol < numInputSteps; ++icol )
		{
			int ievent = icol + firstInputStep;
			// input steps out of range have no effect
			if ( ievent < 0 || ievent > nRunStep )
			{
				for (int irow = 0; irow < nstep; ++irow ) jacobian[ irow*numInputSteps + icol] = 0;
				continue;
			}
			double inflowBak = inflowList[ievent];
			// inflowList is perturbed in place and restored at the end of each column. If
			// computeRouting throws, the array is left perturbed.
			inflowList[ievent] += 1;
			
			routing.computeRouting( stp, inflowList, prevOutflow, routeVars, tmpD1);

			for (int i = 0; i < nstep; ++i)
			{
				int k = startEvalStep + i;
				if ( k < 0 || k > nRunStep ) {
					jacobian[ i*numInputSteps + icol] = 0;
					continue;
				}
				jacobian[ i*numInputSteps + icol] = (tmpD1[i] - prevOutflow[startEvalStep + i]);
			}
			inflowList[ievent] = inflowBak;	// make sure to restore inflow value
		}
		return jacobian;
	}

	
	@Override
	public boolean computeStep(int t)
	{
		RSTSRef inflowTSRef = inputTSRefs.get(0);		// inflow time series is source
		RSTSRef outflowTSRef = outputTSRefs.get(0);		// outflow time series is target
		
		RunTimeStep stp = engine.createRunTimeStep(t);
		
		// compute flow through reach
		double[] outflow = new double[1];
		Function function = ((Element)reachElement).getFunction();
		Routing routing = (Routing)function;
		
		// Routing receives the whole inflow and outflow arrays. Only the value for step t comes
		// back, in outflow[0].
		routing.computeRouting(stp, inflowTSRef.getTS().getValues(), outflowTSRef.getTS().getValues(), routeData, outflow);
		
		// write routed outflow for this step
		outflowTSRef.getTS().setValue(outflow[0], t, this);
		return true;
	}

	/**
	 * Return the peak offset of the impulse response in time steps.
	 * @param t					time step
	 * @return				peak offset in time steps
	 */
	public double getPeakOffset(int t)
	{
		return peakIndex;
	}
	
	@Override
	public void getMatrixEqns(RSMatrixDistFunc distFunc, int t, int iBase)
	{
		// Uses only the first inflow reference, whose lag is firstIndex, and the first outflow
		// reference.
		RSTSRef inputTSRef = inflowTSRefs.get(0);
		RSTSRef outputTSRef = outflowTSRefs.get(0);
		// inflow(t) - outflow(t) = 0
		int[] indexTS = new int[2];
		double[] coefficientTS = new double[2];
		
		indexTS[0] = distFunc.indexTS(inputTSRef, RSMatrixDistFunc.TSUSE.INPUT);
		coefficientTS[0] = + 1;
		indexTS[1] = distFunc.indexTS(outputTSRef, RSMatrixDistFunc.TSUSE.OUTPUT);
		coefficientTS[1] = - 1;
		distFunc.addEqn(new RSMatrixEqn(iBase, 0, indexTS, coefficientTS));
	}

	@Override
	public RSDistributionFunction newRSDistributionFunction(RSEngineGraph distributionGraph, String functionName, int functionIndex, RSRuleFunction ruleFunction, RSDistributionFunction.DIRECTION direction, RSEngineGraph graph)
	{
		RSReachDistFunc distFunc = new RSReachDistFunc(distributionGraph, functionName, functionIndex, ruleFunction.getRuleIndex(), this);
		distFunc.setDirection(direction);
		
		RSEngineTS.TSDIR refDirection = RSEngineTS.TSDIR.REF; // reference, no actual data ownership
		RSEngineTS.TSDIR outflowDirection = RSEngineTS.TSDIR.REF;
		
		// UP reads outflow limits peak steps back and assigns them to every lagged inflow
		// reference. DOWN reads every inflow reference peak steps ahead and writes to the
		// outflows.
		if (direction == RSDistributionFunction.DIRECTION.UP)
		{
			// Backtrack inflow to previous output time series.
			for (RSTSRef tsRef : outflowTSRefs)
			{
				distFunc.addInputTS(tsRef.getTS(), tsRef.getMultiplier(), -getPeakIndex(), refDirection);
				tsRef.getTS().addLimitRef(distFunc, -getPeakIndex(), ruleFunction.getRuleIndex());
			}
			
			// Assigned inflow to previous (unlagged) input time series.
			for (RSTSRef tsRef : inflowTSRefs)
			{
				distFunc.addOutputTS(tsRef.getTS(), tsRef.getMultiplier(), 0, false, outflowDirection);
			}
		}
		else
		{
			// Project unlagged output to future input limits.
			for (RSTSRef tsRef : inflowTSRefs)
			{
				distFunc.addInputTS(tsRef.getTS(), tsRef.getMultiplier(), getPeakIndex(), refDirection);
				tsRef.getTS().addLimitRef(distFunc, getPeakIndex(), ruleFunction.getRuleIndex());
			}
			
			// Assigned outflow to future output time series.
			for (RSTSRef tsRef : outflowTSRefs)
			{
				distFunc.addOutputTS(tsRef.getTS(), tsRef.getMultiplier(), 0, false, outflowDirection);
			}
		}

		return distFunc;
	}

	@Override
	public void findUpstreamStorAndInflow(List<Object> visitedFunctions, List<RSReachFunction> reachList, List<RSStorFunction> storList,
			List<RSEngineTS> inflowList, List<List<RSReachFunction>> storPathList, List<List<RSReachFunction>> inflowPathList)
	{
		// Push before recursing and remove afterward, so sibling branches do not see this reach on
		// their path. remove(Object) drops the first occurrence.
		reachList.add(this);					// Register this reach on the path stack.
		super.findUpstreamStorAndInflow(visitedFunctions, reachList, storList, inflowList, storPathList, inflowPathList);
		reachList.remove(this);	// Remove this reach from the path stack.
	}
	
	

}
