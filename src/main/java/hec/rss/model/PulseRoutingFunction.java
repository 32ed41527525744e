package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.lang.DSSPathString;
import hec.model.RunTimeStep;
import hec.model.TSRecord;

import java.lang.reflect.Field;

import rma.util.RMAConst;

/**
 * The release of a reservoir outlet. It holds outletQ, drops to pulseQ for one step (the pulse),
 * or follows newReleaseFlow when useNewReleaseQ is set. Each result is written into array 0 of the
 * downstream node.
 */
public class PulseRoutingFunction extends Function
{
	// transient attributes
	private transient boolean pulseActive;

	private transient double[] flowSeries; // the outlet flow series

	private transient double[] floorValues = { Double.NEGATIVE_INFINITY };

	private transient double pulseQ; // The flow value during the pulse step

	private transient double outletQ; // The outlet release for whole operation

	private transient boolean pulsePending;

	private transient RunTime pulseTime;

	private transient int pulseStepIndex;

	/**
	 * Forecast steps give outletQ until stepCount reaches this value, then one pulse. With 12, the
	 * pulse comes on the 13th forecast call.
	 */
	private transient int pulseStep = 12;

	private transient int stepCount;

	private transient double[] excessFlow;

	private transient double[] newReleaseFlow;
	
	/**
	 * When true, every compute method indexes newReleaseFlow without a null check, so
	 * calculateLagFlow must have built it first.
	 */
	private transient boolean useNewReleaseQ = false;


	/**
	 * Default Constructor.
	 */
	public PulseRoutingFunction()
	{
		super();
	}


	/**
	 * constructs a PulseRoutingFunction for the given element.
	 */
	public PulseRoutingFunction(ReservoirOutletElement element, 
		boolean pulseActive)
	{
		super(element);
		this.pulseActive = pulseActive;
	}


	/**
	 * Adds the TSRecordProxys this function needs when they are missing.
	 * Proxy 0 is created for the downstream node of the element.
	 */
	public void updateTSProxyList()
	{
		super.updateTSProxyList();

		// Each proxy is added only when absent, so repeated calls never duplicate entries.
		TSRecordProxy p = getTSRecordProxy(VID_PULSE_PULSEQ);
		if( p == null )
			addTSRecordProxy(VID_PULSE_PULSEQ);

		p = getTSRecordProxy(VID_PULSE_BACKQ);
		if( p == null )
			addTSRecordProxy(VID_PULSE_BACKQ);

		p = getTSRecordProxy(VID_NODE_FLOW);
		if( p == null )
		{
			// Proxy VID_NODE_FLOW is built for the downstream node rather than by addTSRecordProxy. A null
			// result leaves it absent, and getRegFlow then returns null.
			RssNode n = element.getDownstreamNode();
			p = RssModelVariableSet.newTSRecordProxy(element.getSystem(), n,
				0);
			if (p != null)
				_tsrecordVector.addElement(p);
		}
	}


	public void setupForSerialization()
	{
		super.setupForSerialization();
	}


	public synchronized Object clone()
	{
		PulseRoutingFunction c = (PulseRoutingFunction)super.clone();

		return c;
	}


	/**
	 * helper function returns pulseQ attribute
	 */
	public double getPulseQ()
	{
		return pulseQ;
	}


	/**
	 * helper function that returns the outletQ value
	 */
	public double getOutletQ()
	{
		return outletQ;
	}


	/**
	 * helper function, returns the pulse step.
	 */
	public int getPulseStep()
	{
		return pulseStep;
	}


	/**
	 * Function calculates the release for the given timestep.
	 * The release is 0 when the pulse is not active, the new release flow
	 * when that is used, pulseQ at the pulse step after the lookback period
	 * and outletQ otherwise.
	 */
	public double computeStepFlow(RunTimeStep timeStep)
	{
		// An inactive pulse gives 0 even when useNewReleaseQ is set. Example: with 5 lookback
		// steps and pulseStep 12, the pulse lands on step 18.
		double q = outletQ;

		if (pulseActive == false)
			q = 0.0d;

		else if (useNewReleaseQ)
			q = newReleaseFlow[timeStep.step];
		
		else if (timeStep.step == timeStep.getRunTimeWindow().getNumLookbackSteps()
				+ pulseStep + 1)
		{
			q = pulseQ;
			pulseStepIndex = timeStep.step;
		}

		// The value is returned even when there is no series to store it in.
		if (flowSeries != null)
			flowSeries[timeStep.step] = q;

		return q;
	}


	/**
	 * Calculates the forecast step release of the pulse routing function.
	 * @return code = 0: if the method was successful
	 * @return code = 1: if the flow series is missing
	 */
	public int computeForecastStep(RunTimeStep timeStep)
	{
		// Returns before writing anything, so no step state changes.
		if( flowSeries == null ) return 1;

		if( pulseActive == false )
		{
			flowSeries[timeStep.step] = 0.0d;
			return 0;

		}
		if ( useNewReleaseQ )
		{
			flowSeries[timeStep.step] = newReleaseFlow[timeStep.step];
			return 0;

		}


		// pulsePending is cleared, so only one pulse is taken per initialize. Every later step
		// takes outletQ.
		if( pulsePending && this.stepCount == pulseStep )
		{
			flowSeries[timeStep.step] = pulseQ;
			pulsePending = false;

			pulseStepIndex = timeStep.step;

		}
		else
		{
			flowSeries[timeStep.step] = outletQ;
			// stepCount advances only on outletQ steps; the pulse step does not count.
			stepCount++;
		}

		return 0;
	}


	/**
	 * Calculates the hindcast step release of the pulse routing function.
	 * @return code = 0
	 */
	public int computeHindcastStep(RunTimeStep timeStep)
	{
		// Hindcast never takes the pulse. It writes 0, the new release, or outletQ.
		if( pulseActive == false )
		{
			flowSeries[timeStep.step] = 0.0d;
			return 0;
		}
		if ( useNewReleaseQ )
		{
			flowSeries[timeStep.step] = newReleaseFlow[timeStep.step];
			return 0;

		}
		flowSeries[timeStep.step] = outletQ;

		return 0;
	}


	/**
	 * Method get the forecast step equation.
	 *
	 * @param time runTime step for which we want the forecast step information
	 * @see Function#getForecastEquation
	 */
	public boolean getForecastEquation(RunTime time)
	{
		if( flowSeries == null ) return false;
		
		if ( useNewReleaseQ )
		{
			flowSeries[time.step] = newReleaseFlow[time.step];
			return true;
		}


		if( pulsePending && this.stepCount == pulseStep )
		{
			flowSeries[time.step] = pulseQ;
			pulsePending = false;
			// Cloned so the stored pulse time is held apart from the caller's object.
			pulseTime = (RunTime)time.clone();

		}
		else
		{
			flowSeries[time.step] = outletQ;
			stepCount++;
		}

		return true;
	}


	public void setUseNewReleaseQ(boolean useNewReleaseQFlag)
	{
		useNewReleaseQ = useNewReleaseQFlag;
	}
	
	/**
	 * Method get the hindcast release for the current step
	 *
	 * @param time runTime step for which we want the hindcast information.
	 * @return always true
	 * @see Function#getHindcastEquation
	 */
	public boolean getHindcastEquation(RunTime time)
	{
		if ( useNewReleaseQ )
		{
			flowSeries[time.step] = newReleaseFlow[time.step];
			return true;
		}
		flowSeries[time.step] = outletQ;
		return true;
	}


	/**
	 * This method initializes the PulseRoutingFunction.
	 * The outlet and pulse flow is set here.
	 */
	public boolean initialize()
	{
		ReservoirOutletElement elem = (ReservoirOutletElement)super.element;
		ReservoirElement rse =
			(ReservoirElement)super.element.getTopParent();

		// The element's own pulse flow is used only when it does not use the default and the value
		// is valid. Otherwise the system default is used if valid, else 5000.
		outletQ = 5000;
		if (elem.getUseDefaultPulseFlow() == false &&
			RMAConst.isValidValue(elem.getPulseFlow()))
		{
			outletQ = elem.getPulseFlow();
		}

		else if (RMAConst.isValidValue(((Element)rse).getSystem().
			getDefaultPulseFlow()))
		{
			outletQ = ((Element)rse).getSystem().getDefaultPulseFlow();
		}
		// The limit 0.01 rejects zero, negative and near-zero flows before any state is set.
		if ( outletQ < .01d )
		{
			this.printErrorMessage("initiailize", "\nPulse Flow for " +
				rse.getName() + " " + elem.getName() +
				" is zero or negative\n" + "Pluse Flow = " + outletQ);
			return false;
		}

		// Example: outletQ 5000 gives a pulse of 2500.
		pulseQ = .5 * outletQ;
		// Resetting these lets a later initialize produce a fresh pulse.
		pulsePending = true;
		pulseTime = null;
		flowSeries = super.element.getDownstreamNode().getTSArray(VID_NODE_FLOW);

		if( flowSeries == null )
			return false;

		stepCount = 0;
		return true;
	}


	/**
	 * Computes the new release flow for the given node.
	 */
	public boolean computeResponse(RssNode node)
	{
		node.getTSArray("Flow");

		return calculateLagFlow(node);
	}



	/**
	 * Computes the new release flow: the regulated flow minus the flow
	 * above 3500 at the node, taken 10 steps later.
	 * 
	 * @return false if the output data or the node's FLOW record is missing
	 */
	public boolean calculateLagFlow(RssNode node)
	{
		// Builds newReleaseFlow[i] = reg[i] - max(0, flow[i+10] - 3500). Example: reg 4000 and
		// flow 4200 ten steps later give excess 700 and a release of 3300. Entries from len-10 up
		// stay 0, and with len of 10 or less none are set.
		TSDataSet tsd = super.element.getSystem().getOutputTSDataSet();
		if (tsd == null)
			return false;

		TSRecord tsr = tsd.getTSRecord(node.getName(), "FLOW");
		if (tsr == null)
			return false;

		// set the C part of the record's pathname to FLOW and load it
		DSSPathString pn = new DSSPathString(tsr.getDSSPathname());
		pn.setCPart("FLOW");
		tsr.setDSSPathname(pn.getPathname());
		tsd.loadTSRecord(tsr.getName(), tsr.getParamName(), "");

		double[] currentFlow = tsr.getTSArray();
		int len = currentFlow.length;
		double[] routeFlow = new double[len + 1];

		int i;

		for (i = 0; i < len; i++)
			routeFlow[i] = 0.0d;

		// compute the flow above 3500
		for (i = 0; i < len; i++)
		{
			routeFlow[i] = currentFlow[i] - 3500.0d; 

		}
		// the last value gets no excess
		routeFlow[len - 1] = -3500.0d;

		excessFlow = new double[len+1];
		for (i = 0; i < len; i++)
		{
			if (excessFlow[i] < 0.0d)
				excessFlow[i] = 0.0d;

		}
		

		newReleaseFlow= new double[len+1];
		double[] currentReg = getRegFlow();
		if (currentReg == null)
			return false;

		for (i = 0; i < len; i++)
			excessFlow[i]=0.0d;
		
		for (i = 0; i < len; i++)
		{
			if (routeFlow[i]>0.0d)
				excessFlow[i] = routeFlow[i];

		}
		
		// currentReg must hold at least len-10 values.
		for (i= 0; i<len-10;i++)
			newReleaseFlow[i] = currentReg[i] - excessFlow[i+10];
			
		
		return true;
	}


	/**
	 * Loads the record of proxy 0 with its C part set to FLOW and returns
	 * the time series array 0.
	 * 
	 * @return the regulated flow, or null if the data is missing
	 */
	public double[] getRegFlow()
	{
		TSDataSet tsd = super.element.getSystem().getOutputTSDataSet();
		if (tsd == null)
			return null ;

		// Reloads proxy VID_NODE_FLOW's record with C part FLOW, then returns this function's array
		// VID_NODE_FLOW.
		TSRecordProxy inflowProxy = getTSRecordProxy(VID_NODE_FLOW);
		if (inflowProxy == null)
			return null;

		TSRecord tsr = tsd.getTSRecord(inflowProxy.getName(), 0);
		if (tsr == null)
			return null;

		// set the C part of the record's pathname to FLOW and load it
		DSSPathString pn = new DSSPathString(tsr.getDSSPathname());
		pn.setCPart("FLOW");
		tsr.setDSSPathname(pn.getPathname());
		tsd.loadTSRecord(tsr.getName(), tsr.getParamName(), "");

		return this.getTSArray(VID_NODE_FLOW);
	}



	///////////////////////////////////////////////////////////////////////////
	// Reflection Implementation
	//////////////////////////////////////////////////////////////////////////
	public Object getFieldObject( Field field )
	{
		// A field this class cannot access is read through the superclass.
		try
		{
			Object obj;
			obj = field.get(this);
			return obj;
		}
		catch ( IllegalAccessException e )
		{
			return super.getFieldObject(field);
		}
	}


	/**
	 * Fields that cannot be set here, by access or by value type, fall back to the superclass.
	 */
	public boolean setFieldObject( Field field, Object value )
	{
		try
		{
			field.set(this, value);
			return true;
		}
		catch ( IllegalAccessException e )
		{
			return super.setFieldObject(field, value);
		}
		catch ( IllegalArgumentException e2 )
		{
			return super.setFieldObject(field,value);
		}
	}

		
}
