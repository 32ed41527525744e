/*
 * Routes an upstream flow series through one channel reach with an iterated Muskingum-Cunge
 * finite-difference scheme over a grid of nodes. The computeRouting variants resample run-step
 * inflows onto a finer computational step with changeTimeInterval, march them through route,
 * resample the routed flows back and write them out. computeRoutingStep does the same for a single
 * step and returns the new outflow. On the first compute, initializeNodes fixes the node count and
 * computational step from the reference flow. nodeFlows then carries the node state from call to
 * call, and save/restore and hotstart copy it. initialize builds flow-indexed celerity and
 * top-width tables, which route consults.
 */
package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.util.doubleContainer;
import hec.heclib.util.intContainer;
import hec.lang.InvalidStateException;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAConst;

	/**
	 * The base class Routing supplies _tsUpstrm, _tsDnstrm, element, the unit system and the
	 * hotstart flags used below.
	 */
	public class MuskingumCungeRouting extends Routing
	{

	/**
	 * Cross-section geometry. It is null for an unknown type, and setChannelType replaces it with
	 * a fresh default object whenever the type changes, so earlier geometry is discarded.
	 */
	private Channel _channel;
	/**
	 * Reference flow: computeNumberNodes sizes the grid from three times this value and from the
	 * value itself, and outputReport writes it as ReferenceFlow.
	 */
	private double _maximumExpectedFlow;
	private double _minimumExpectedFlow;
	/**
	 * Divides the run step to cap the computational step in computeNumberNodes; the setter keeps
	 * it at 1 or more.
	 */
	private int _numberTimestepSubintervals;

	/**
	 * Work arrays. computeRouting only grows them, while computeRoutingStep reallocates them
	 * whenever the needed length differs, so their length can exceed the number of valid entries.
	 */
	private transient double []
		lateralInflows,
		upstreamFlows,
		downstreamFlows;

	/**
	 * Makes the negative-C2 warning print at most once between initializations.
	 */
	private transient boolean coefficientWarningIssued;
	private transient String warningMessage;
	private transient double lastValue;

	/**
	 * Seconds per computational step chosen by computeNumberNodes; it stays 0 until
	 * initializeNodes succeeds.
	 */
	private transient double computationalTimeStep;

	private transient int nodeCount;
	/**
	 * Flow at each node, with index 0 upstream and nodeCount-1 at the outlet. It persists between
	 * calls and is the state that save, restore and hotstart copy.
	 */
	transient double [] nodeFlows;
	private transient double subintervalFactor;

	/**
	 * Once set, the grid stays fixed for later calls even if the run step changes. Only initialize
	 * and initializeStandalone clear it.
	 */
	private transient boolean nodesInitialized = false;

	private transient double
		maximumFlow,
		minimumFlow,
		averageFlow;

	/**
	 * Slots of node-flow profiles. initializeNodes creates seven of them, and saveFunctionState
	 * and restoreFunctionState index them by position.
	 */
	transient Object savedStates[];

	/**
	 * Flow-keyed tables built by initInterpolationCurves; route reads them only for flows strictly
	 * inside their range.
	 */
	private transient PairedValues celerityTable,topWidthTable;

	/**
	 * Non-null only while a computeRouting call is routing (computeForecast sets it just before).
	 * It gives route the run step for state and hotstart saves; a single-step routing sees null.
	 */
	private RunTimeStep _computeRoutingRunTimeStep = null;

	public MuskingumCungeRouting()
	{
		this(null, ChannelType.UNKNOWN);
	}

	public MuskingumCungeRouting( Element e )
	{
		this(e, ChannelType.UNKNOWN);
	}

	/**
	 * Starts with two-slot work arrays, reference flow 100, minimum 0 and one subinterval. An
	 * UNKNOWN type leaves _channel null.
	 */
	public MuskingumCungeRouting(Element e, ChannelType ct)
	{
		super( e );
		upstreamFlows = new double[2];
		lateralInflows = new double[2];
		downstreamFlows = new double[2];

		celerityTable = new PairedValues();

		topWidthTable = new PairedValues();

		_maximumExpectedFlow = 100.0;
		_minimumExpectedFlow = 0.0;
		_numberTimestepSubintervals = 1;

		setChannelType(ct);

	}

	public ChannelType getChannelType()
	{
		if(_channel == null)
		{
			return ChannelType.UNKNOWN;
		}

		return _channel.getChannelType();
	}

	public Channel getChannel()
	{
		return _channel;
	}

	public double getMaximumExpectedFlow()
	{
		return _maximumExpectedFlow;
	}

	public double getMinimumExpectedFlow()
	{
		return _minimumExpectedFlow;
	}

	public void setMaximumExpectedFlow( double maxFlow )
	{
		_maximumExpectedFlow = maxFlow;
	}

	public void setMinimumExpectedFlow( double minFlow )
	{
		_minimumExpectedFlow = minFlow;
	}


	/**
	 * Fills the holder with the reference flow in this routing's unit system, tagged as flow with
	 * zero decimals; a null holder is ignored.
	 */
	public void getMaximumExpectedFlow( ParamDouble paramDouble )
	{
		if( paramDouble == null )
		{
			return;
		}

		paramDouble.setValue( _maximumExpectedFlow );
		paramDouble.setUnitSystem( getUnitSystem() );
		paramDouble.setPrecision( 0 );
		paramDouble.setParameterId( Parameter.PARAMID_FLOW );
	}

	/**
	 * Takes the holder's value as is when its unit system matches this routing's, and converts it
	 * otherwise.
	 */
	public void setMaximumExpectedFlow( ParamDouble paramDouble )
	{
		if( paramDouble == null )
		{
			return;
		}

		int unitSystem;

		if( ( unitSystem = getUnitSystem() ) == paramDouble.getUnitSystem( ) )
		{
			_maximumExpectedFlow = paramDouble.getValue();
		}
		else
		{
			_maximumExpectedFlow = paramDouble.convertToUnitSystem( unitSystem );
		}
	}

	public void getMinimumExpectedFlow( ParamDouble paramDouble )
	{
		if( paramDouble == null )
		{
			return;
		}

		paramDouble.setValue( _minimumExpectedFlow );
		paramDouble.setUnitSystem( getUnitSystem() );
		paramDouble.setPrecision( 0 );
		paramDouble.setParameterId( Parameter.PARAMID_FLOW );
	}

	public void setMinimumExpectedFlow( ParamDouble paramDouble )
	{
		if( paramDouble == null )
		{
			return;
		}

		int unitSystem;

		if( ( unitSystem = getUnitSystem() ) == paramDouble.getUnitSystem( ) )
		{
			_minimumExpectedFlow = paramDouble.getValue();
		}
		else
		{
			_minimumExpectedFlow = paramDouble.convertToUnitSystem( unitSystem );
		}
	}


	/**
	 * Values of zero or below become 1, so 0 and -3 both give 1.
	 */
	public void setNumberOfTimestepSubintervals(int nInts)
	{
		_numberTimestepSubintervals = nInts;

		if (_numberTimestepSubintervals <= 0)
		{
			_numberTimestepSubintervals = 1;
		}
	}

	public int getNumberOfTimestepSubintervals()
	{
		return _numberTimestepSubintervals;
	}

	/**
	 * A new default channel is built only when there is none or the type differs, so passing the
	 * current type keeps the existing geometry. Types other than trapezoid, eight-point and circle
	 * set the channel to null.
	 */
	public void setChannelType(ChannelType channelType)
	{
		if(_channel == null || _channel.getChannelType().equals(channelType) == false)
		{
			if (channelType.equals(ChannelType.TRAPEZOID))
			{
				_channel = new TrapezoidalChannel();
			}
			else if (channelType.equals(ChannelType.EIGHT_POINT))
			{
				_channel = new EightPointChannel();
			}
			else if(channelType.equals(ChannelType.CIRCLE))
			{
				_channel = new CircularChannel();
			}
			else
			{
				_channel = null ;
			}

			if (_channel != null)
			{
				_channel.setUnitSystem( getUnitSystem() );
			}

		}
	}

	/**
	 * Routes _tsUpstrm over steps step to step+nstep-1 and writes the outflows into _tsDnstrm at
	 * the same indices.
	 */
	public int computeRouting( RunTimeStep step)
	{
		int startstep = step.step;
		int nstep     = step.nstep;

		long startTime = System.currentTimeMillis();

		int i;

		// Past the first step, one earlier step is included so interpolation starts from the last
		// known flow. For example, step 5 with nstep 10 copies indices 4 to 14, which is 11
		// values.
		if (startstep > 0)
		{
			startstep--;
			nstep++;
		}

		int timewindow = step.getTimeStepMinutes();
		double timewindow_sec = (double) (timewindow*60);
		double delta = timewindow_sec;

		// Entries past nstep are left from earlier calls and are not used here.
		if( nstep > upstreamFlows.length )
		{
			upstreamFlows = new double[nstep];
			downstreamFlows = new double[nstep];
			lateralInflows = new double[nstep];
		}


		System.arraycopy(_tsUpstrm, startstep, upstreamFlows, 0, nstep);

		// The first call sizes the grid from this time step and starts every node at the first
		// copied inflow.
		if ( !nodesInitialized )
		{
			initializeNodes( timewindow, upstreamFlows[0] );
		}

		delta = 0;

		// Counts computational points across the span. For example, 11 steps of 3600 s span 36000
		// s; with a 900 s computational step that gives 41 points, and delta = 36000/40 = 900 s.
		// With one point, delta stays 0.
		int nind = (int) (((nstep - 1)*timewindow_sec)/computationalTimeStep) + 1;
		double [] ds;

		if (nind > 1)
		{
			delta = (nstep - 1)*timewindow_sec/(nind - 1);
		}

		ds = new double[nind];
		double [] routedFlows = new double[nind];

		// Resamples the run-step inflows linearly onto the computational points.
		changeTimeInterval( timewindow_sec, delta, nstep, nind, upstreamFlows, ds );


		// Lateral inflow is zero at every computational point.
		double []dt = new double[ds.length];

		for( i = 0; i < dt.length; i++)
		{
			dt[i] = 0.0;
		}

		_computeRoutingRunTimeStep = step;

		route(delta, nind, ds, dt, routedFlows, nodeCount, nodeFlows);

		_computeRoutingRunTimeStep = null;

		// Resamples the routed flows back to run-step spacing.
		changeTimeInterval(delta, timewindow_sec, nind, nstep, routedFlows, downstreamFlows);

		for( i = 0; i < nstep; i++ )
		{
			_tsDnstrm[i+startstep] = downstreamFlows[i];
		}

		long endTime = System.currentTimeMillis();

		return checkForecastCalc(step, true);
	}

	/**
	 * Same pipeline, but reads from flow and writes outflows into storage at the source indices
	 * and into dq from index 0 for the requested steps only. Returns 1 if any array is null,
	 * otherwise 0.
	 */
	public int computeRouting(RunTimeStep currRTS, double[] flow, double[] storage,
		Object states[], double[] dq)
	{

		if(flow == null || storage == null || dq == null)
		{
			return 1;
		}

		int startstep = currRTS.step;
		int nstep = currRTS.nstep;
		int timewindow = 0;

		int nbeforestarts = 0;

		if (startstep > 0)
		{
			startstep--;
			nstep++;
			// The extra leading step goes into storage but not dq.
			nbeforestarts = 1;
		}

		double timewindow_sec = (double) ((timewindow = currRTS.getTimeStepMinutes())*60);
		double delta = timewindow_sec;

		if( nstep > upstreamFlows.length )
		{
			upstreamFlows = new double[nstep];
			downstreamFlows = new double[nstep];
			lateralInflows = new double[nstep];
		}


		System.arraycopy(flow, startstep, upstreamFlows, 0, nstep);

		if ( !nodesInitialized )
		{
			// Here the initial node flow comes from flow[0], not from the start step.
			initializeNodes( timewindow, flow[0] );
		}

		delta = 0;

		int nind = (int) (((nstep - 1)*timewindow_sec)/computationalTimeStep) + 1;
		double [] ds;

		if (nind > 1)
		{
			delta = (nstep - 1)*timewindow_sec/(nind - 1);
		}

		ds = new double[nind];
		double [] routedFlows = new double[nind];

		changeTimeInterval( timewindow_sec, delta, nstep, nind, upstreamFlows, ds );

		double []dt = new double[ds.length];

		for( int i = 0; i < dt.length; i++)
		{
			dt[i] = 0.0;
		}

		_computeRoutingRunTimeStep = currRTS;

		route(delta, nind, ds, dt, routedFlows, nodeCount, nodeFlows);

		_computeRoutingRunTimeStep = null;

		changeTimeInterval(delta, timewindow_sec, nind, nstep, routedFlows, downstreamFlows);

		for( int i = 0; i < nstep; i++ )
		{
			storage[i+startstep] = downstreamFlows[i];

			if (i - nbeforestarts >= 0)
			{
				dq[i - nbeforestarts] = downstreamFlows[i];
			}
		}

		return 0;
	}

	/**
	 * Routes one run step as a linear ramp from the previous upstream value (or the current one at
	 * step 0) to the current value and stores the outlet flow. It then saves a hotstart if the
	 * system asks for one at this step.
	 */
	public int computeForecastStep(RunTimeStep currRTS)
	{
		double initialFlow = super._tsUpstrm[currRTS.step];

		if (currRTS.step > 0)
		{
			initialFlow = super._tsUpstrm[currRTS.step - 1];
		}


		super._shouldCheckHotstart = false;
		super._tsDnstrm[ currRTS.step ] =
		                                                  computeRoutingStep(currRTS.getTimeStepMinutes(), initialFlow, super._tsUpstrm[currRTS.step] );

		if( currRTS != null &&
			    getSystem().createHotstart &&
			    getSystem().shouldSaveHotstartAtTimeStep(currRTS.step, currRTS.flag))
		{
			List linksToSaveTo = new ArrayList(1);
			linksToSaveTo.add(super.element.getTopParent());
			getSystem().checkSaveHotstart(currRTS.step, currRTS.flag, linksToSaveTo);
		}

		return checkForecastStepCalc(currRTS, true);
	}

	/**
	 * Routes the forecast part of the window in one call, starting one step after the lookback.
	 * For example, 24 steps with 6 lookback gives step 7 and nstep 18, and computeRouting then
	 * reaches back to step 6.
	 */
	public int computeForecast(RunTimeWindow rtw, int runFlag)
	{
		RunTimeStep newRTS = new RunTimeStep(rtw);
		newRTS.step = rtw.getNumLookbackSteps() + 1;
		newRTS.nstep = rtw.getNumSteps() - rtw.getNumLookbackSteps();
		newRTS.flag = runFlag;

		_computeRoutingRunTimeStep = newRTS;
		super._shouldCheckHotstart = true;

		int err = computeRouting(newRTS);

		return err;
	}


	/**
	 * Advances nodeFlows by one run step while inflow ramps linearly from startUpQ to endUpQ, and
	 * returns the new outlet flow. Calls must come in time order.
	 */
	public double computeRoutingStep(int deltaTMin, double startUpQ, double endUpQ)
	{
		if( !nodesInitialized )
		{
			initializeNodes( deltaTMin, startUpQ );
		}

		int deltaTSec = deltaTMin * 60;
		double ds;

		// Rounds the step into whole computational intervals with at least 2 points. For example,
		// 3600 s at 900 s gives 5 points.
		int nind = (int) (((double)deltaTSec)/computationalTimeStep + 0.5) + 1;

		if (nind < 2)
		{
			nind = 2;
		}

		// Any length change reallocates, which also drops arrays grown by computeRouting.
		if( nind != upstreamFlows.length)
		{
			upstreamFlows = new double[nind];
			lateralInflows = new double[nind];
			downstreamFlows = new double[nind];
		}

		// Integer division, so ds truncates: 3600 s over 7 intervals gives 514 s.
		ds = deltaTSec/(nind - 1);

		upstreamFlows[0] = startUpQ;

		for( int i = 1; i < nind - 1; i++ )
		{
			upstreamFlows[i] = startUpQ + ((endUpQ - startUpQ)*(i*ds))/deltaTSec;
		}

		upstreamFlows[nind - 1] = endUpQ;

		for (int i = 0; i < nind; i++)
		{
			lateralInflows[i] = 0.0;
		}

		route(ds, nind, upstreamFlows, lateralInflows, downstreamFlows, this.nodeCount, this.nodeFlows);

		// route leaves the last node equal to the final outflow.
		return nodeFlows[nodeCount - 1];
	}

	/**
	 * Marches deltaTSize-1 computational steps of deltaT seconds, sweeping the nodes upstream to
	 * downstream at each step. Each node's new flow comes from its old flow, the old and new flows
	 * of its upstream neighbour, and lateral inflow. nodeQ is the starting profile and receives
	 * the final one; downstreamQ[0] is the entry outflow and downstreamQ[i] the outflow after step
	 * i. Returns -1 for fewer than 2 nodes or a failed depth lookup; nodeQ then gets no final
	 * copy.
	 */
	private int route(double deltaT, int deltaTSize,
		double upstreamQ[],
		double lateralQ[],
		double downstreamQ[],
		int nodeSize,
		double nodeQ[])
	{
		if( nodeSize < 2 )
		{
			return -1;
		}

		double currentQ     = 0;
		double Q            = 0;
		double qLateral     = 0;
		double currentQLast = 0;
		double deltaX       = _channel.getLength()/(nodeSize - 1);

		// Working profile. Before node j is updated, qp[j] is still its old flow; qp[0] takes the
		// entry inflow.
		double []qp = new double[nodeSize];

		qp[ 0 ] = upstreamQ[ 0 ];

		for( int i = 1; i < nodeSize; i++ )
		{
			qp[ i ] = nodeQ[ i ];
		}

		downstreamQ[ 0 ] = nodeQ[ nodeSize - 1 ];

		double subIntervalsPerTimeInterval = 0;

		if (_computeRoutingRunTimeStep != null) {
			// Both operands are ints, so this is the whole number of run steps per computational
			// point, which is 0 whenever the grid has more points than nstep.
			subIntervalsPerTimeInterval = _computeRoutingRunTimeStep.nstep / deltaTSize;
		}

		for( int i = 1; i < deltaTSize; i++ )
		{
			currentQ = upstreamQ[ i ];
			qLateral = lateralQ[ i ];
			// currentQLast carries the new flow of the node just upstream of j, starting with the
			// new inflow.
			currentQLast = currentQ;

			int nodeHotstartStep = (int) subIntervalsPerTimeInterval * i;

			for (int j = 1; j < nodeSize; j++)
			{
				// If any input is undefined, the node's new flow is set to -Float.MAX_VALUE and
				// the coefficient solve is skipped.
				if (RMAConst.isUndefinedValue(currentQLast) ||
					 RMAConst.isUndefinedValue(qp[j]) ||
					 RMAConst.isUndefinedValue(qp[j - 1]) ||
					 RMAConst.isUndefinedValue(qLateral))
				{
					// Shifts the profile the same way a computed node does, so qp[j-1] holds the
					// new upstream value.
					qp[j - 1] = currentQLast;
					currentQLast = Q = -Float.MAX_VALUE;

					continue;
				}
				else
				{
					int iter = 1;
					// First reference-flow estimate: the mean of the three known corner flows plus
					// lateral inflow over the span.
					double Qave = (currentQLast + qp[j] + qp[j - 1])/3.0 + qLateral * deltaX;
					double oldQave = Qave;
					double coef1;
					double coef2;
					double coef3;
					double coef4;
					double delta;
					double tolerance;
					double diff;

					// iterate on the average flow until the routed flow converges
					do
					{
						double celerity = 0;
						double topWidth = 0;
						double b = 0;

						// Near-zero flow skips the channel and uses b = delta = 1, which gives
						// coefficients 1/3, 1/3, 1/3 and 2/3.
						if (Qave <= 0.01)
						{
							b = 1;
							delta = 1;
						}
						else
						{
							double QQ = Qave;

							// Uses the tables only strictly between their end flows. Otherwise it
							// solves the channel directly, and a negative depth stops routing.
							if ( QQ > celerityTable.getXValue(0) &&
								  QQ < celerityTable.getXValue(celerityTable.size() - 1))
							{
								celerity = celerityTable.getYValue( QQ );
								topWidth = topWidthTable.getYValue( QQ );
							}
							else
							{
								double depth = _channel.getDepth( QQ );

								if( depth < 0 )
								{
									return -1;
								}

								celerity = _channel.getCelerity( depth );
								topWidth = _channel.getTopWidth( depth );
							}

							// b is the Courant number, celerity times step over span length. delta
							// scales with flow over top width, slope, celerity and span.
							b = deltaT*celerity/deltaX;
							delta = Qave/(topWidth*_channel.getSlope()*celerity*deltaX);
						}

						// coef1+coef2+coef3 always sums to 1. For example, b = 2 and delta = 0.5
						// give d = 3.5 and coefficients 0.714, 0.429, -0.143 and 1.143.
						double d = b + 1.0 + delta;

						coef1 = (b + 1.0 - delta)/d;
						coef2 = (b + -1.0 + delta)/d;
						coef3 = (1.0 - b + delta)/d;
						coef4 = (2.0*b)/d;

						// C2 goes negative exactly when b + delta < 1; the warning goes to the
						// console and the system log.
						if (coef2 < 0.0 && coefficientWarningIssued==false)
						{
							warningMessage = "\nMuskingum-Cunge Routing for " + super.getElement().getName() +
							": coefficient C2 < 0.0." +
							"\n   May need to lower Default Reference flow for reach.  Q flow = " + Qave;

							System.out.println(warningMessage);
							super.getElement().getSystem().printWarningMessage(warningMessage);
							coefficientWarningIssued = true;
						}

						Q = coef1*qp[ j - 1 ] + coef2*currentQLast + coef3*qp[ j ] + coef4*qLateral*deltaX;

						// Negative routed flows are clamped to 0.
						if (Q < 0.0)
						{
							Q = 0.0;
						}

						// Converges to within 1% of the previous estimate, with at most 21
						// coefficient evaluations. Each refinement averages the four corner flows.
						double prec = 0.01;

						tolerance = prec*oldQave;
						diff = Math.abs(oldQave - Q);

						if (diff > tolerance && iter <= 20)
						{
							Qave = (Q + qp[j - 1] + qp[j] + currentQLast)/4.0;
							oldQave = Q;
							iter++;
						}

					}
					while (diff > tolerance && iter <= 20);
				}

				qp[j - 1] = currentQLast;
				currentQLast = Q;
			}

			// The last node's new flow is this step's outflow.
			qp[ nodeSize - 1 ] = Q;
			downstreamQ[i] = Q;

			// At the step equal to forecast steps minus routing steps, the current profile goes to
			// nodeQ before the element state is saved, so the save reflects that point in the
			// window.
			if(_computeRoutingRunTimeStep != null && i == (_computeRoutingRunTimeStep.rtw.getForecastSteps() - _computeRoutingRunTimeStep.rtw.getNumRoutingSteps()))
			{
				System.arraycopy(qp, 0, nodeQ, 0, qp.length);
				super.element.saveElementState(4);
			}


			if( _computeRoutingRunTimeStep != null &&
				 getSystem().createHotstart &&
				 getSystem().shouldSaveHotstartAtTimeStep(nodeHotstartStep, _computeRoutingRunTimeStep.flag))
			{
				List linksToSaveTo = new ArrayList(1);
				linksToSaveTo.add(super.element.getTopParent());
				getSystem().checkSaveHotstart(nodeHotstartStep, _computeRoutingRunTimeStep.flag, linksToSaveTo);
			}

		}


		// Writes the final profile back so the next call continues from it.
		for( int i = 0; i < nodeSize; i++ )
		{
			nodeQ[i] = qp[i];
		}

		return 0;
	}

	/**
	 * Clears node state unless SKIP_INITIALIZE is set to something other than true. Then it runs
	 * the base and validity checks, rebuilds the lookup tables and resets the warning flag.
	 */
	public boolean initialize()
	{
		String s = System.getProperty( "SKIP_INITIALIZE" );

		if( s == null || s.equals( "true" ) )
		{
			nodesInitialized = false;
		}

		if( !super.initialize() )
		{
			return false;
		}

		if( !isValid() )
		{
			return false;
		}

		initInterpolationCurves();

		coefficientWarningIssued = false;
		warningMessage = "";
		lastValue = -1;

		return true;
	}

	/**
	 * Tabulates celerity and top width against flows exp(0.1*i) for 160 points, from 1 up to about
	 * 8.0e6. Eight-point channels use 320 points at a 0.05 spacing over nearly the same range.
	 * Returns false with no channel or an unknown type.
	 */
	private boolean initInterpolationCurves()	{

		if (_channel == null || _channel.getChannelType() == ChannelType.UNKNOWN)	{
			return false;
		}

		celerityTable.clearValues();

		topWidthTable.clearValues();

		int i;
		int nFVals = 160;
		double maxFlow;
		double fVal;
		double dfVal = 0.1;
		double depth;
		double topWidth;
		double celerity;

		if (_channel.getChannelType() == ChannelType.EIGHT_POINT)	{
			nFVals = 320;
			dfVal = dfVal/2;
		}

		getUnitSystem();

		for(i = 0; i < nFVals; i++)	{
			fVal = dfVal * i;

			maxFlow = Math.exp(fVal);

			depth = _channel.getDepth( maxFlow);

			celerity  = _channel.getCelerity(depth);
			topWidth = _channel.getTopWidth(depth);

			celerityTable.addPair( maxFlow, celerity );

			topWidthTable.addPair( maxFlow, topWidth );
		}

		if (_channel.getChannelType() == ChannelType.EIGHT_POINT)	{
			celerityTable.setInterpolationType( 0 );
			topWidthTable.setInterpolationType( 0 );
		}
		else	{
			celerityTable.setInterpolationType( 1 );
			topWidthTable.setInterpolationType( 1 );
		}

		return true;
	}


	/**
	 * Logs each problem to the system error log and returns false if any was counted. A channel
	 * InvalidStateException is logged but not counted, so on its own it does not fail validation.
	 */
	public boolean isValid()
	{
		int numErrors = 0;

		if( !RMAConst.isValidValue( _maximumExpectedFlow) )
		{
			super.element.getSystem().printErrorMessage(
				"ERROR: Invalid value for maximum expected flow for Muskingum-Cunge routing" );

			numErrors++;
		}
		else if( _maximumExpectedFlow <= 0 )
		{
			super.element.getSystem().printErrorMessage(
				"ERROR: Maximum expected flow is not greater than zero for Muskingum-Cunge routing");

			numErrors++;
		}

		if( !RMAConst.isValidValue( _minimumExpectedFlow) )
		{
			super.element.getSystem().printErrorMessage(
				"ERROR: Invalid value for minimum expected flow for Muskingum-Cunge routing" );

			numErrors++;
		}

		if( _channel == null )
		{
			super.element.getSystem().printErrorMessage("ERROR: Channel has not been defined for Muskingum-Cunge routing" );
			numErrors++;
		}
		else
		{
			try
			{
				if( _channel.isValid() == false )
				{
					super.element.getSystem().printErrorMessage("Errors in channel parameters for Muskingum-Cunge routing");
					numErrors++;
				}
			}
			catch( InvalidStateException e )
			{
				super.element.getSystem().printErrorMessage("Errors in Muskingum-Cunge routing for " + super.element.getName()+ ".\n" + e.getMessage() );
			}
		}

		if( numErrors > 0 )
		{
			super.element.getSystem().printErrorMessage("Reach = " + super.element.getName());
			super.element.getSystem().printErrorMessage(" ");
			return false;
		}

		return true;
	}

	/**
	 * Sizes the grid with no subinterval limit (0), sets every node to initialFlow and fills all
	 * seven save slots with that profile. If the depth lookup fails, nodesInitialized stays false
	 * and the next compute retries.
	 */
	private boolean initializeNodes(int deltaTMin, double initialFlow )
	{
		intContainer ic = new intContainer();
		doubleContainer dc = new doubleContainer();

		int err = computeNumberNodes( _maximumExpectedFlow, 0, deltaTMin, ic, dc );

		if( err < 0 )
		{
			return false;
		}

		computationalTimeStep = dc.value;
		nodeCount = ic.value;

		nodeFlows = new double[nodeCount];

		for( int i = 0; i < nodeCount; i++ )
		{
			nodeFlows[i] = initialFlow;
		}

		int level = 7;
		savedStates = new Object[level];

		for( int i = 0; i < level; i++ )
		{
			savedStates[i] = new double[nodeCount];
			double[] arr = (double[])savedStates[i];
			System.arraycopy(nodeFlows, 0, arr, 0, nodeFlows.length);
		}

		nodesInitialized = true;

		return true;
	}

	/**
	 * Picks the computational step: reach travel time at celerity for three times the reference
	 * flow, capped by the run step and by the subinterval limit (at most 14400 s), then shrunk to
	 * divide the run step evenly. It then spaces 1 to 200 spans from the reference-flow celerity
	 * and raises the step if one span takes longer to cross.
	 */
	private int computeNumberNodes( double referenceFlow, int timeStepSubInterval, int deltaTMin,
											  intContainer nodeCount, doubleContainer computationalTimeStep )
	{
		double delta = 0;
		double deltat = 0;

		double n = 0;
		double mFlow = referenceFlow*3;

		double h = _channel.getDepth(mFlow);

		if( h < 0 )
		{
			return -1;
		}

		double c = _channel.getCelerity(h);

		// Non-positive celerity falls back to 0.15.
		if (c <= 0)
		{
			c = 0.15;
		}

		double deltaX = _channel.getLength();

		delta = deltaX/c;

		int tSubInts = _numberTimestepSubintervals;

		if( tSubInts <= 0)
		{
			tSubInts = 1;
		}

		// int arithmetic truncates this value: 60 minutes over 7 subintervals gives 514 s.
		double tMax = deltaTMin*60/tSubInts;

		if ( tMax > 14400 )
		{
			tMax = 14400;
		}

		deltat = 60.0*deltaTMin;

		delta = ( deltat < delta ? deltat : delta );

		if( timeStepSubInterval > 0 )
		{
			double tSub = timeStepSubInterval*60/20;
			delta = ( delta < tSub ? delta : tSub );
		}

		if ( delta > tMax)
		{
			delta = tMax;
		}

		// Makes a whole number of steps fit the run step: 3600 s with delta 1000 s gives 3600/4 =
		// 900 s.
		if (delta < deltat)
		{
			delta = deltat/((int) (deltat/delta + 0.5));
		}

		h = _channel.getDepth(referenceFlow);

		c = _channel.getCelerity(h);

		if (c <= 0)
		{
			c = 0.15;
		}

		double avgS = _channel.getSlope();
		double tWidth = _channel.getTopWidth(h);

		double b = c*delta;

		// Spacing becomes the smaller of c*delta and the average of c*delta with Q/(T*S*c).
		if (tWidth > 0 && avgS > 0)
		{
			double pt = 0.5*(b + referenceFlow/(tWidth*avgS*c));
			b = (b < pt ? b : pt);
		}

		n = deltaX/b;

		// Rounds to whole spans. For example, a 10000 m reach at 3000 m spacing gives 3.33, so 3
		// spans and 4 nodes.
		int xSub = (int) (n + 0.5);

		if (xSub <= 0)
		{
			xSub = 1;
		}

		if (xSub > 200)
		{
			xSub = 200 ;
		}

		deltaX = deltaX / xSub;

		nodeCount.value = xSub + 1;

		computationalTimeStep.value = delta;

		// Time for celerity c to cross one span; if it exceeds delta, it becomes the computational
		// step.
		deltat = deltaX/c;

		if (deltat > delta)
		{
			computationalTimeStep.value = deltat;
		}

		return 0;
	}


	/**
	 * Skips invalid flows and flows at or below 0.001 across the whole array length, including
	 * entries left from earlier calls. With none left, all three stats equal initialFlow.
	 */
	protected void computeFlowStats(double initialFlow)
	{
		int i, j = 0;
		double sum = 0.0;
		minimumFlow = 10000000000.0;
		maximumFlow = 0.0;

		for( i = 0, j = 0; i < upstreamFlows.length; i++ )
		{
			if( !RMAConst.isValidValue( upstreamFlows[i] ) ||
				 upstreamFlows[i] <= 0.001 )
			{
				continue;
			}

			j++;
			sum += upstreamFlows[i];

			if( minimumFlow > upstreamFlows[i] )
			{
				minimumFlow = upstreamFlows[i];
			}

			if( maximumFlow < upstreamFlows[i] )
			{
				maximumFlow = upstreamFlows[i];
			}
		}

		if( j > 0 )
		{
			averageFlow = sum/j;
		}
		else
		{
			averageFlow = initialFlow;
			minimumFlow = initialFlow;
			maximumFlow = initialFlow;
		}
	}

	/**
	 * Copies nodeFlows into slot pos. It does nothing before initializeNodes, for pos past the
	 * last slot, or when the slot is too short.
	 */
	public void saveFunctionState( int pos )
	{
		if( savedStates == null || pos >= savedStates.length )
		{
			return;
		}

		double[] arr = (double[])savedStates[pos];

		if( arr == null || arr.length < nodeFlows.length )
		{
			return;
		}

		System.arraycopy(nodeFlows, 0, arr, 0, nodeFlows.length);
	}

	/**
	 * Copies slot pos back into nodeFlows under the same guards as saveFunctionState.
	 */
	public void restoreFunctionState( int pos )
	{
		if( savedStates == null || pos >= savedStates.length )
		{
			return;
		}

		double[] arr = (double[])savedStates[pos];

		if( arr == null || arr.length < nodeFlows.length )
		{
			return;
		}

		System.arraycopy(arr, 0, nodeFlows, 0, nodeFlows.length);
	}

	/**
	 * Reuses the child state stored under this routing's name and class, creating and registering
	 * one on first use, then records slot pos.
	 */
	public void saveHotstartState( ElementHotstartState parent, int pos )
	{
		HotstartState state = (MuskingumCungeHotstartState) parent.getChildState( getName(), this.getClass().getName() );

		if ( state == null )
		{
			state = new MuskingumCungeHotstartState( this );
			parent.addChildState( state );
		}

		state.saveState(pos);
	}

	/**
	 * Linear resampling. The endpoints are copied; each interior point at i*targetInterval is
	 * interpolated between its source neighbours, takes the last source value past the end, and is
	 * negative infinity next to an undefined value. For example, source [100, 200] at 3600 s and
	 * 900 s targets put 150 at 1800 s.
	 */
	private void changeTimeInterval( double sourceInterval, double targetInterval,  int sourceLength,
												int targetLength, double[] sourceArray, double[] targetArray )
	{
		targetArray[0] = sourceArray[0];
		double targetPosition = targetInterval;

		int sourcePosition = 0;

		for( int i = 1; i < targetLength - 1; i++ )
		{
			sourcePosition = (int)(targetPosition/sourceInterval);

			if( sourcePosition >= sourceLength - 1 )
			{
				targetArray[i] = sourceArray[sourceLength - 1];
			}
			else
			{
				if( RMAConst.isUndefinedValue( sourceArray[sourcePosition] ) ||
					 RMAConst.isUndefinedValue( sourceArray[sourcePosition + 1] ) )
				{
					targetArray[i] = Double.NEGATIVE_INFINITY;
				}
				else
				{
					targetArray[i] = sourceArray[sourcePosition] +
						( ( sourceArray[sourcePosition + 1] - sourceArray[sourcePosition] ) *
						( targetPosition - sourceInterval*sourcePosition ) ) / sourceInterval;
				}
			}

			targetPosition += targetInterval;
		}

		targetArray[targetLength - 1] = sourceArray[sourceLength - 1];

	}

	/**
	 * Copies length, the first slope entry, Manning's n and cross-section coordinates. The current
	 * channel must already be an EightPointChannel, otherwise the cast throws ClassCastException.
	 */
	public void copyDataFromMuskingumCunge8ptRouting( MuskingumCunge8ptRouting oldMCRouting )
	{
		if( oldMCRouting == null )
		{
			return;
		}

		EightPointChannel channel = (EightPointChannel)getChannel();

		ParamDouble data = new ParamDouble();
		oldMCRouting.getchannelLength( data );

		channel.setchannelLength( data );

		double[] slope = oldMCRouting.getchannelSlope();

		if( slope != null )
		{
			channel.setSlope( slope[0]);
		}

		channel.setManningsN( oldMCRouting.getxsManningsN() );
		channel.setXCoordinates( oldMCRouting.getxsDistance() );
		channel.setYCoordinates( oldMCRouting.getxsElevation() );

		return;
	}

	public void copyDataFromMuskingumCungePrismRouting( MuskingumCungePrismRouting oldMCRouting )
	{
		if( oldMCRouting == null )
		{
			return;
		}

		char[] ctype = oldMCRouting.getchannelType();
		ChannelType cType = ChannelType.CIRCLE;

		// A null type or one starting with P or p becomes a trapezoid; anything else becomes a
		// circle, and setChannelType builds a fresh channel of that type.
		if( ctype == null || ctype[0] == 'P' || ctype[0] == 'p' )
		{
			cType = ChannelType.TRAPEZOID;
		}

		setChannelType( cType );

		Channel channel = getChannel();
		ParamDouble data = new ParamDouble();
		oldMCRouting.getchannelLength( data );

		channel.setchannelLength( data );

		double[] slope = oldMCRouting.getchannelSlope();

		if( slope != null )
		{
			channel.setSlope( slope[0]);
		}

		if( channel.getChannelType() == ChannelType.CIRCLE )
		{
			double[] dia = oldMCRouting.getbottomWidth();

			if( dia != null )
			{
				( (CircularChannel)channel ).setDiameter( dia[0] );
			}

			double[] mannsN = oldMCRouting.getmanningsN();

			if( mannsN != null )
			{
				( (CircularChannel)channel ).setManningsN( mannsN[0] );
			}
		}
		else if( channel.getChannelType() == ChannelType.TRAPEZOID )
		{
			double[] bottomWidth = oldMCRouting.getbottomWidth();

			if( bottomWidth != null )
			{
				( (TrapezoidalChannel)channel ).setBottomWidth( bottomWidth[0] );
			}

			double[] mannsN = oldMCRouting.getmanningsN();

			if( mannsN != null )
			{
				( (TrapezoidalChannel)channel ).setManningsN( mannsN[0] );
			}

			double[] slopeN = oldMCRouting.getsideSlope();

			if( slopeN != null )
			{
				( (TrapezoidalChannel)channel ).setSideSlope( slopeN[0] );
			}
		}

		return;
	}

	/**
	 * Reads the field reflectively and defers to the base class when Java access checks refuse.
	 */
	public Object getFieldObject(Field field)
	{
		try
		{
			return field.get(this);
		}
		catch(IllegalAccessException iae)
		{
			return super.getFieldObject(field);
		}
	}

	/**
	 * Also defers when the value's type does not fit the field.
	 */
	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
			field.set(this, value);
			return true;
		}
		catch(IllegalAccessException iae)
		{
			return super.setFieldObject(field, value);
		}
		catch(IllegalArgumentException iarge)
		{
			return super.setFieldObject(field, value);
		}
	}

	/**
	 * Rebuilds the lookup tables before the base class prepares for serialization.
	 */
	public void setupForSerialization()
	{
		initInterpolationCurves();
		super.setupForSerialization();
	}

	/**
	 * Writes the channel as attributes and child arrays on elem. Channels other than eight-point
	 * report as prismatic, with extra attributes only for trapezoid and circle, and reference flow
	 * and subintervals are always added.
	 */
	public void outputReport(AlternativeInputReport report, org.jdom.Element elem)
	{
		if (_channel instanceof EightPointChannel)
		{
			elem.setAttribute("Type", "MuskingumCunge8Pt");
			elem.setAttribute("ChannelLength", Double.toString(((EightPointChannel)_channel)._length));
			elem.setAttribute("ChannelSlope", Double.toString(((EightPointChannel)_channel)._slope));

			org.jdom.Element childElem = new org.jdom.Element("Station");
			elem.addContent(childElem);
			XMLUtilities.createArrayElements(childElem, ((EightPointChannel)_channel).getXCoordinates());

			childElem = new org.jdom.Element("Elevation");
			elem.addContent(childElem);
			XMLUtilities.createArrayElements(childElem, ((EightPointChannel)_channel).getYCoordinates());

			childElem = new org.jdom.Element("ManningsN");
			elem.addContent(childElem);
			XMLUtilities.createArrayElements(childElem, ((EightPointChannel)_channel).getManningsN());
		}
		else
		{
			elem.setAttribute("Type", "MuskingumCungePrismatic");
			elem.setAttribute("ChannelLength", Double.toString(_channel._length));
			elem.setAttribute("ChannelSlope", Double.toString(_channel._slope));

			if( _channel instanceof TrapezoidalChannel )
			{
				elem.setAttribute("ManningsN", Double.toString(((TrapezoidalChannel)_channel).getManningsN()));
				elem.setAttribute("BottomWidth", Double.toString(((TrapezoidalChannel)_channel).getBottomWidth()));
				elem.setAttribute("SideSlope", Double.toString(((TrapezoidalChannel)_channel).getSideSlope()));
			}
			else if( _channel instanceof CircularChannel )
			{
				elem.setAttribute("ManningsN", Double.toString(((CircularChannel)_channel).getManningsN() ) );
				elem.setAttribute("ChannelDiameter", Double.toString(((CircularChannel)_channel).getDiameter() ) );
			}
		}
		elem.setAttribute("ReferenceFlow", Double.toString(_maximumExpectedFlow));
		elem.setAttribute("RoutingTimeStepSubintervals", Integer.toString(_numberTimestepSubintervals));

	}


	/**
	 * Like initialize, but it always clears node state and skips isValid.
	 */
	public boolean initializeStandalone()
	{
		nodesInitialized = false;

		if( !super.initialize() )
		{
			return false;
		}

		initInterpolationCurves();

		coefficientWarningIssued = false;
		warningMessage = "";
		lastValue = -1;

		return true;
	}

	/**
	 * Routes one step and copies the updated node profile into nodeQ, which must hold at least
	 * nodeCount entries.
	 */
	public double computeRoutingStepStandalone(int deltaTMin, double startUpQ, double endUpQ,
				double maxExceedFlow, double inflow[], double nodeQ[])
	{
		double downQ = computeRoutingStep(deltaTMin, startUpQ, endUpQ);

		System.arraycopy(nodeFlows, 0, nodeQ, 0, nodeCount);

		return downQ;
	}

}
