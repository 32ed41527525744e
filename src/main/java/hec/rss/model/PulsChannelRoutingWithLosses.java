package hec.rss.model;

import hec.data.DataSetException;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.data.Units;
import hec.model.Interpolate;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Puls storage routing through _numberReaches equal sub-reaches in series, with an optional
 * Muskingum X weighting and percolation loss per sub-reach. Each step row of outflows and
 * lossAdjustedOutflows holds one value per sub-reach.
 */
public class PulsChannelRoutingWithLosses extends Routing
{
	/**
	* Remove and/all elements from _pulsVector
	*/
	public void emptyPulsVector()
	{
		_pulsVector.removeAllElements();
	}
	/**
	 * Holds PulsRecord entries; null entries are skipped when the tables are built and when
	 * cloning.
	 */
	Vector _pulsVector = new Vector();
	int _numberStorageOutflow = 1;
	int _numberReaches;
	boolean _hasChannelLosses = false;
	double _invertElevation;
	double _percolationRate;
	/**
	 * Kept within [0, 0.5] by setMuskingumX, so X/(1-X) never exceeds 1 and 1-X never reaches
	 * zero.
	 */
	double _muskingumX = 0.0;
	// precomputed storage to outflow
	private transient double[] scaledStorage;
	private transient double[] storageIndex;
	private transient double[] outflowTable;
	private transient double[] elevationTable;
	transient double[][] outflows;
	transient double[][] lossAdjustedOutflows;
	private transient boolean[] initialized;
	private transient boolean ready;
	transient Object[] savedLossAdjustedOutflows;
	transient Object[] savedOutflows;
	private transient boolean isSI = true;
	/**
	* Default constrocter for PulsChannelRoutingWithLosses
	*/
	public PulsChannelRoutingWithLosses()
	{
	}
	
	/**
	* Element constructer for PulsChannelRoutingWithLosses
	* @param e An XML Element describing this function.
	*/
	public PulsChannelRoutingWithLosses(Element e)
	{
		super(e);
	}
	/**
	* clone method for PulsChannelRoutingWithLosses, copies all member data. And
	* if necessary all included functions (Puls Vector) are recreated in a deep
	* sense.
	* @return Object Cloned Version of PulsChannelRoutingWithLosses
	*/
	public synchronized Object clone()
	{
		PulsChannelRoutingWithLosses sm = (PulsChannelRoutingWithLosses)super.clone();
		// call super's clone also to clone all the data
		sm._pulsVector = new Vector();// have to recreate the puls vector in a deep sense
		// Null records are dropped, so the copy can hold fewer entries than the source.
		for (int i = 0; i < _pulsVector.size(); ++i)
		{
			PulsRecord hydRec = (PulsRecord)_pulsVector.elementAt(i);
			PulsRecord hydRecCopy = null;
			if (hydRec != null)
			{
				hydRecCopy = (PulsRecord)hydRec.clone();
				sm._pulsVector.addElement(hydRecCopy);
			}
		}
		return sm;
	}
	/**
	* The MuskingumX value for 
	* @return double MuskingumX Discharge Weighting Coefficient
	*/
	public double getMuskingumX()
	{
		return _muskingumX;
	}
	/**
	* Set method for MuskingumX attribute in set PulsChannelRoutingWithLosses
	* @param muskingumX MuskingumX Discharge Weighting Coefficient
	* @throws IllegalArgumentException If muskingumX is outside [0 , .5]
	*/
	public void setMuskingumX(double muskingumX)
	{
		// At 0.5 the weighting factor X/(1-X) is 1; the cap keeps the correction no larger than
		// the inflow-outflow difference.
		if ((muskingumX < 0) || (muskingumX > .5))
		{
			throw new IllegalArgumentException("Invalid MuskingumX value in " + this.getClass().getName() + " = " + muskingumX);
		}
		_muskingumX = muskingumX;
	}
	/**
	* Computes routing. Uses storage-outflow tables with current timestep upstream
	* inflow and previous timestep stage.
	* @param timeWindow Run Time Window
	* @param upstrmInflowSubwindow Upstream inflow over time step
	* @param inflowSubwindow Individual element inflow over time step
	* @param prevModelSubwindow Previous model states over time step
	* @param dnstrmOutflowSubwindow The new downstream outflow(Modified by function)
	* @return The return state of the function
	*/
	public int computeRouting(RunTimeStep timeWindow, double[] upstrmInflowSubwindow, double[] inflowSubwindow, Object[] prevModelSubwindow, double[] dnstrmOutflowSubwindow)
	{
		if ((upstrmInflowSubwindow == null) || (inflowSubwindow == null) || (dnstrmOutflowSubwindow == null))
		{
			return 1;
		}
		for (int i = 0; i < timeWindow.nstep; ++i)
		{
			dnstrmOutflowSubwindow[i] = 0.;
		}
		isSI = (getUnitSystem() == 2);
		int tsCount = timeWindow.step;
		int offset = timeWindow.nstep;
		// The tables and the steady start are built once per step index; restoreFunctionState(6)
		// clears these flags so they are rebuilt.
		if (!initialized[timeWindow.step]) //first time step
		{
			// build interpolation arrays
			if (!buildInterpolationTables(timeWindow.getTimeStepSeconds()))
			{
				return 1;
			}
			// Every sub-reach starts at the upstream inflow, a steady initial state.
			double initialOutflow = upstrmInflowSubwindow[timeWindow.step];
			for (int i = 0; i < _numberReaches; ++i)
			{
				lossAdjustedOutflows[timeWindow.step][i] = initialOutflow;
				outflows[timeWindow.step][i] = initialOutflow;
			}
			initialized[timeWindow.step] = true;
		}
		int backIndex = tsCount - 1;
		// The store at the end of this loop writes outflows into currModel.lossAdjustedOutflows
		// and the reverse; this crosswise read puts each array back where it came from. Both ends
		// must change together.
		if (backIndex >= 0) //the model sub-window may have a previous timestep
		{
			SubReachData prevModel = (SubReachData)prevModelSubwindow[backIndex];
			System.arraycopy(prevModel.lossAdjustedOutflows, 0, outflows[timeWindow.step], 0, outflows[timeWindow.step].length);
			System.arraycopy(prevModel.outflows, 0, lossAdjustedOutflows[timeWindow.step], 0, lossAdjustedOutflows[timeWindow.step].length);
		}
		else
		{
			double initialOutflow = upstrmInflowSubwindow[0];
			for (int i = 0; i < _numberReaches; ++i)
			{
				lossAdjustedOutflows[timeWindow.step][i] = initialOutflow;
				outflows[timeWindow.step][i] = initialOutflow;
			}
		}
		RunTimeStep t1 = new RunTimeStep(timeWindow);
		t1.nstep = 1;
		for (int i = 0; i < offset; ++i)
		{
			t1.step = i + tsCount;
			double us2 = upstrmInflowSubwindow[i + tsCount];
			double us1;
			// For the first index the start and end inflows are both the first value, so no change
			// in inflow is routed.
			if (i + tsCount - 1 > 0)
			{
				us1 = upstrmInflowSubwindow[i + tsCount - 1];
			}
			else
			{
				us1 = upstrmInflowSubwindow[0];
			}
			dnstrmOutflowSubwindow[i] = computeRoutingStep(us1, us2, t1);
			//store time series model timestep data
			SubReachData currModel = (SubReachData)prevModelSubwindow[i + tsCount];
			System.arraycopy(outflows[t1.step], 0, currModel.lossAdjustedOutflows, 0, outflows[t1.step].length);
			System.arraycopy(lossAdjustedOutflows[t1.step], 0, currModel.outflows, 0, lossAdjustedOutflows[t1.step].length);
		}
		return 0;
	}
	/**
	* Computes routing. Uses storage-outflow tables with current timestep upstream
	* inflow and previous timestep stage.
	* @param timeWindow Current Timestep
	* @return The return state of the function
	* <b>Remember</b> that the subwindow data may be for multiple time steps.
	* Upstream and Downstream have the same index, and ts step from
	* timeWindow is needed to find the time step to read. For example, if
	* A subwindow had 3 24 hour ts's with a start time of 00:00, 01:00, 02:00
	* When processing the last time step the time window would be:
	* <pre>
	* 	timeWindow.nstep = 1
	* 	timeWindow.step	= 2
	* 	So ts[timeWindow.step].
	*
	* </pre>
	*/
	public int computeRouting(RunTimeStep t)
	{
		isSI = (getUnitSystem() == 2);
		int tsCount = t.step;
		int offset = t.nstep;
		// The tables are built only on the first call after initialize, initializeStandalone or
		// restoreFunctionState(6) resets ready.
		if (!ready) //first time step call
		{
			// build interpolation arrays
			if (!buildInterpolationTables(t.getTimeStepSeconds()))
			{
				return 1;
			}
			double initialOutflow = super._tsUpstrm[t.step];
			for (int i = 0; i < _numberReaches; ++i)
			{
				lossAdjustedOutflows[t.step][i] = initialOutflow;
				outflows[t.step][i] = initialOutflow;
			}
			ready = true;
		}
		// A one-step copy lets computeRoutingStep read and write the row for each step index in
		// turn.
		RunTimeStep t1 = new RunTimeStep(t);
		t1.nstep = 1;
		for (int i = 0; i < offset; ++i)
		{
			t1.step = i + tsCount;
			double us2 = super._tsUpstrm[i + tsCount];
			double us1;
			if (i + tsCount - 1 > 0)
			{
				us1 = super._tsUpstrm[i + tsCount - 1];
			}
			else
			{
				us1 = super._tsUpstrm[0];
			}
			super._tsDnstrm[i + tsCount] = computeRoutingStep(us1, us2, t1);
		}
		return checkForecastCalc(t, true);
	}
	/**
	* Computes one iteration of routing. Uses storage-outflow tables with current timestep upstream
	* inflow and previous timestep stage.
	* <b>Remember </b> that it is assumed that the step that is to be computed is in the standard
	* time series. This step is gotten from t.step.
	* @return The return state of the function
	*/
	public int computeForecastStep(RunTimeStep t)
	{
		double us2 = super._tsUpstrm[t.step];
		double us1;
		// At step 0 there is no earlier inflow, so the first value stands in for both ends of the
		// step.
		if (t.step > 0)
		{
			us1 = super._tsUpstrm[t.step - 1];
		}
		else
		{
			us1 = super._tsUpstrm[0];
		}
		super._tsDnstrm[t.step] = computeRoutingStep(us1, us2, t);
		return checkForecastStepCalc(t, true);
	}
	// routes the flow through each sub-reach in turn, subtracting the percolation losses,
	// and returns the outflow of the last sub-reach.
	private double computeRoutingStep(double sIn, double sEnd, RunTimeStep t)
	{
		int ntrav = _numberReaches;
		double previousUpstreamOutflow = sIn;
		double currentUpstreamOutflow = sEnd;
		for (int i = 0; i < ntrav; ++i)
		{
			//use the current upstream outflow (in) and the previous (interior) outflow 
			//at nearest upstream reach (out)
			double ti = 0.5 * (previousUpstreamOutflow + currentUpstreamOutflow);
			// this reach's outflow at the previous step
			int pstep = (t.step > 0) ? t.step - 1 : 0;
			double previousOutflow = outflows[pstep][i];
			// storage for previous outflow
			double sPrevOut = Interpolate.linearInterpolate(outflowTable, storageIndex, previousOutflow, _numberStorageOutflow);
			// new storage = current upstream outflow + previous storage - current outflow
			double c0 = sPrevOut - previousOutflow + ti;
			if (c0 < 0)
				c0 = 0;
			// outflow for new storage; c0 is in the corresponding units for a Puls storIndex
			double outflow = Interpolate.linearInterpolate(storageIndex, outflowTable, c0, _numberStorageOutflow);
			// muskingum X modification
			double muskingumXOutflow;
			if (_muskingumX > 0)
			{
				// Example with X = 0.2: factor 0.25; inflow 100 and outflow 80 give 80 - 0.25*20 =
				// 75.
				muskingumXOutflow = outflow - (_muskingumX / (1 - _muskingumX)) * (currentUpstreamOutflow - outflow);
			}
			else
			{
				muskingumXOutflow = outflow;
			}
			muskingumXOutflow = (muskingumXOutflow < 0) ? 0 : muskingumXOutflow;
			double lossRate = 0.0;
			if (_hasChannelLosses && _percolationRate > 0)
			{
				// The elevation is looked up from the same storage index as the outflow, so the
				// table is needed only when losses are on.
				double elevation = Interpolate.linearInterpolate(storageIndex, elevationTable, c0, _numberStorageOutflow);
				double stage = elevation - _invertElevation; // convert elevation to stage
				// hard cutoff if no stage....
				if (stage > 0)
				{
					double storageForOutflow = Interpolate.linearInterpolate(outflowTable, scaledStorage, muskingumXOutflow, _numberStorageOutflow);
					double storagePerReach = storageForOutflow / ntrav;
					// scaledStorage is in cubed elevation units, so dividing by stage gives an
					// area. Example: 2000 over 2 reaches at stage 5 gives an area of 200; at a
					// rate of 0.01 the loss is 2.
					double wettedArea = storagePerReach / stage;
					lossRate = _percolationRate * wettedArea;
				}
			}
			double reducedMuskingumXOutflow = muskingumXOutflow - lossRate;
			if (reducedMuskingumXOutflow < 0)
				reducedMuskingumXOutflow = 0;
			//pstep: old timestep; i: reach number, t.step: current timestep
			outflows[t.step][i] = outflow;
			// Read before the write below: at step 0, pstep equals t.step, and writing first would
			// overwrite the value being read.
			previousUpstreamOutflow = lossAdjustedOutflows[pstep][i];
			lossAdjustedOutflows[t.step][i] = reducedMuskingumXOutflow;
			currentUpstreamOutflow = reducedMuskingumXOutflow;
		}
		// outlet to route object.
		return lossAdjustedOutflows[t.step][ntrav - 1];
	} /**
	    * HecModel method of db initialization.
	    * @return boolean true if ok, otherwise false
	    */
	public boolean initialize()
	{
		boolean retVal = super.initialize();
		if (retVal == false)
			return false;
		// The arrays are rebuilt only when the property is unset or "true".
		String skipInit = System.getProperty("SKIP_INITIALIZE");
		if (skipInit == null || skipInit.equals("true"))
		{
			ready = false;
			//note step counts from 1 to num steps, not 0 to (num steps - 1).
			int numSteps = getElement().getSystem().getRssRun().getRunTimeWindow().getNumSteps() + 1;
			initialized = new boolean[numSteps];
			lossAdjustedOutflows = new double[numSteps][_numberReaches];//step  reach             
			outflows = new double[numSteps][_numberReaches];//step  reach             
			// Seven save slots per array, one per run state index 0..6, each a copy of the step table;
			// higher states are ignored.
			savedLossAdjustedOutflows = new Object[7];
			for (int i = 0; i < 7; ++i)
			{
				savedLossAdjustedOutflows[i] = new double[numSteps][_numberReaches];
			}
			savedOutflows = new Object[7];
			for (int i = 0; i < 7; ++i)
			{
				savedOutflows[i] = new double[numSteps][_numberReaches];
			}
		}
		return true;
	}
	/**
	* A Persistence method to save the state of this function to a file for persistence
	* a int describe the state to save, for example RUN_STATE_WARM
	*/
	public void saveFunctionState(int state)
	{
		// States outside the slot range are ignored silently.
		if (savedLossAdjustedOutflows == null || state >= savedLossAdjustedOutflows.length)
			return;
		if (savedOutflows == null || state >= savedOutflows.length)
			return;
		double[][] svLossAdjustedOutflows = (double[][])savedLossAdjustedOutflows[state];
		if (svLossAdjustedOutflows == null || svLossAdjustedOutflows.length < lossAdjustedOutflows.length)
		{
			return;
		}
		for (int i = 0; i < lossAdjustedOutflows.length; ++i)
			System.arraycopy(lossAdjustedOutflows[i], 0, svLossAdjustedOutflows[i], 0, lossAdjustedOutflows[i].length);
		double[][] svOutflows = (double[][])savedOutflows[state];
		if (svOutflows == null || svOutflows.length < outflows.length)
		{
			return;
		}
		for (int i = 0; i < outflows.length; ++i)
			System.arraycopy(outflows[i], 0, svOutflows[i], 0, outflows[i].length);
	}
	/**
	* A Persistence method to restore the state of this function from persistence
	* a int describe the state to restore, for example RUN_STATE_WARM
	*/
	public void restoreFunctionState(int state)
	{
		if (savedLossAdjustedOutflows == null || state >= savedLossAdjustedOutflows.length)
			return;
		if (savedOutflows == null || state >= savedOutflows.length)
			return;
		double[][] svLossAdjustedOutflows = (double[][])savedLossAdjustedOutflows[state];
		if (svLossAdjustedOutflows == null || svLossAdjustedOutflows.length < lossAdjustedOutflows.length)
		{
			return;
		}
		for (int i = 0; i < lossAdjustedOutflows.length; ++i)
			System.arraycopy(svLossAdjustedOutflows[i], 0, lossAdjustedOutflows[i], 0, lossAdjustedOutflows[i].length);
		double[][] svOutflows = (double[][])savedOutflows[state];
		if (svOutflows == null || svOutflows.length < outflows.length)
		{
			return;
		}
		for (int i = 0; i < outflows.length; ++i)
			System.arraycopy(svOutflows[i], 0, outflows[i], 0, outflows[i].length);
		if (state == 6)
		{
			//in the case of a restart the initialized states must be recreated
			//to allow the outflow to be recreated.
			Arrays.fill(initialized, false);
			ready = false;
		}
	}
	public void saveHotstartState(HotstartState parentState, int runState)
	{
		//see if there is already a child state for this function
		HotstartState thisState = (PulsChannelRoutingWLossesHotstartState)parentState.getChildState(getName(),
				this.getClass().getName());
		if (thisState == null)
		{
			thisState = new PulsChannelRoutingWLossesHotstartState(this);
			parentState.addChildState(thisState);
		}
		((PulsChannelRoutingWLossesHotstartState)thisState).saveState(runState); //save the state for this run state.
	}
	public boolean restoreHotstartState(HotstartState parentState)
	{
		PulsChannelRoutingWLossesHotstartState thisState = (PulsChannelRoutingWLossesHotstartState)parentState.getChildState(getName(),
				this.getClass().getName());
		if (thisState != null)
		{
			// The state must be linked to this function before restoreState can write into it.
			thisState.routing(this);
			return thisState.restoreState();
		}
		else
		{
			printErrorMessage("Failed to find PulsChannelRoutingWithLosses hotstart state for " + getElement());
		}
		return false;
	}
	/**
	* set method for inver elevation, updates unit system too if necessary
	* @param Elevation pertinent to PulsChannelRoutingWithLosses
	*/
	public void setinvertElevation(ParamDouble param)
	{
		if (param.getUnitSystem() == this.getUnitSystem())
		{
			_invertElevation = param.getValue();
		}
		else
		{
			_invertElevation = param.convertToUnitSystem(this.getUnitSystem());
		}
	}
	/**
	* set method for reaches, usually directly correspondent to time steps
	* @param int number of reaches for PulsChannelRoutingWithLosses
	*/
	public void setnumberReaches(int sub)
	{
		// Integer.MIN_VALUE is treated as an unset count and stored as 0.
		if (sub == Integer.MIN_VALUE)
		{
			_numberReaches = 0;
		}
		else
		{
			_numberReaches = sub;
		}
	}
	/**
	* Returns copy of puls vector.
	* @return Vector Copy of pulsVector used by this PulsChannelRoutingWithLosses
	*/
	public Vector getPulsVector()
	{
		// Shallow copy: the vector is new but the PulsRecord entries are shared.
		return (Vector)_pulsVector.clone();
	}
	/**
	* Sets the puls vector.
	* @param pulsVector Puls vector to be used by this PulsChannelRoutingWithLosses
	*/
	public void setPulsVector(Vector pulsVector)
	{
		// The vector is stored by reference, not copied.
		_pulsVector = pulsVector;
	}
	/**
	* Adds a Puls Record to the puls vector
	* @param PulsRecord Stor-Outflow-Elevation Puls record to be added to this functions Puls vector
	*/
	public void addPulsRecord(PulsRecord rec)
	{
		_pulsVector.addElement(rec);
	}
	/**
	* Fills in ParamDouble with the invert elevation and its format info
	* @param ParamDouble To be filled in
	*/
	public void getinvertElevation(ParamDouble paramDouble)
	{
		paramDouble.setValue(_invertElevation);
		paramDouble.setParameterId(Parameter.PARAMID_ELEV);
		paramDouble.setUnitSystem(this.getUnitSystem());
	}
	/**
	* set method for percolation rate in PulsChannelRoutingWithLosses
	* @param ParamDouble PercolationRate to set in PulsChannelRoutingWithLosses
	* @throws IllegalArgumentException If the paramID is not a percolation rate
	*/
	public void setpercolationRate(ParamDouble param)
	{
		if (param.getParameterId() != Parameter.PARAMID_PERCRATE)
		{
			throw new IllegalArgumentException("ERROR <PulsChannelRoutingWithLosses.setpercolationRate()> : Illegal Paramter Value, not of type PERCOLATION RATE");
		}
		if (param.getUnitSystem() == this.getUnitSystem())
		{
			_percolationRate = param.getValue();
		}
		else
		{
			_percolationRate = param.convertToUnitSystem(this.getUnitSystem());
		}
	}
	/**
	* Fills in ParamDouble with the percolation rate in PulsChannelRoutingWithLosses
	* @param ParamDouble To be filled in
	*/
	public void getpercolationRate(ParamDouble param)
	{
		param.setValue(_percolationRate);
		param.setUnitSystem(this.getUnitSystem());
		param.setParameterId(Parameter.PARAMID_PERCRATE);
	}
	/**
	* get method for reaches, usually directly correspondent to time steps
	* @return int number of reaches for PulsChannelRoutingWithLosses
	*/
	public int getnumberReaches()
	{
		return _numberReaches;
	}
	public void setIsSI(boolean val)
	{
		isSI = val;
	}
	public void setHasChannelLosses(boolean val)
	{
		_hasChannelLosses = val;
	}
	public boolean getHasChannelLosses()
	{
		return _hasChannelLosses;
	}
	private boolean buildInterpolationTables(double tsSeconds)
	{
		double con1, con2, con3;
		// con2 is the storage to flow conversion factor, con1 the same per time step.
		// con3 converts storage to cubic meters per cubic elevation unit.
		// get units for storage, flow and elevation
		String sourceUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_STOR, this
				.getUnitSystem());
		String destUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, this.getUnitSystem());
		String elevUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, this.getUnitSystem());
		// get conversion factors for 1 of the source unit to destination unit.
		try
		{
			con2 = Units.getStorageToFlowConversion(sourceUnits, destUnits);
			// con1 turns one table storage unit into a flow held over one time step.
			con1 = con2 / tsSeconds;
			// con3 is like (1 ac)*(43560 ft3 / 1 ac)*(1 m3/35.316 ft3) = 1233.5
			con3 = Units.convertUnits(1, sourceUnits, "m3");
			double elevCon = Units.convertUnits(1, elevUnits, "m");
			con3 = con3 / Math.pow(elevCon, 3.0);
		}
		catch (DataSetException dse)
		{
			System.out.println(dse.getMessage());
			dse.printStackTrace();
			printErrorMessage("\n     PulsChannelRoutingWithLosses: Problem with storage to flow " + "units conversion.");
			return false;
		}
		// Null records are skipped, so _numberStorageOutflow can be smaller than the array length.
		// An empty vector still returns true with zero entries.
		int numberPV = _pulsVector.size();
		_numberStorageOutflow = 0;
		scaledStorage = new double[numberPV];
		storageIndex = new double[numberPV];
		outflowTable = new double[numberPV];
		elevationTable = new double[numberPV];
		for (int i = 0; i < numberPV; i++)
		{
			PulsRecord pr = (PulsRecord)_pulsVector.elementAt(i);
			if (pr != null)
			{
				if (!RMAConst.isValidValue(pr.outflow) || !RMAConst.isValidValue(pr.stor))
				{
					String msg = "\n     Problem with Puls Storage-Outflow table.";
					printErrorMessage("\n     Problem with Puls Storage-Outflow table." + " - "
							+ element.getName() + "\n");
					return false;
				}
				double xxO = pr.outflow;
				// best to make sure you are working with a valid value.
				if ((_hasChannelLosses) && (!RMAConst.isValidValue(pr.elev)))
				{
					String msg = "\n     Problem with Puls Storage-Outflow-Elevation table.";
					printErrorMessage("\n     Problem with Puls Storage-Outflow-Elevation table." + " - "
							+ element.getName() + "\n");
					return false;
				}
				// Expects _numberReaches to be positive; the table describes the whole reach and
				// is split evenly.
				double ratio = pr.stor / _numberReaches; // get storage per reach
				// Example with con1 = 1, two reaches, X = 0.2: storage 100 and outflow 10 give
				// 50*0.8 + 5 = 45.
				double yyS = (ratio) * (1 - _muskingumX) * con1 + 0.5 * xxO;
				// set the arrays used for interpolating from storage to outflow to storage based on  
				// scaled storage
				scaledStorage[_numberStorageOutflow] = pr.stor;
				storageIndex[_numberStorageOutflow] = yyS;
				outflowTable[_numberStorageOutflow] = xxO;
				elevationTable[_numberStorageOutflow] = pr.elev;
				// scaledStorage keeps the whole-reach storage, unlike storageIndex;
				// computeRoutingStep divides it per reach itself.
				scaledStorage[_numberStorageOutflow] = scaledStorage[_numberStorageOutflow] * con3;
				_numberStorageOutflow++;
			}
		}
		// returning true even if there is no Puls Data
		return true;
	}
	/**
	* If the current model units are not the same as the desired output, call this function to have
	* the puls data changed. This will set the units of both stor, outflow and elevation
	*/
	public void convertToWatershedUnits()
	{
		// Unit system 2 is the one treated as SI in computeRouting; only other systems are
		// converted, from 2 to 1.
		if (getUnitSystem() == 2)
		{
			return;
		}
		try
		{
			for (int i = 0; i < _pulsVector.size(); ++i)
			{
				convertPulseRecord((PulsRecord)_pulsVector.elementAt(i), 2,
						1);
			}
			String fromUnit = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, 2);
			String toUnit = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, 1);
			_invertElevation = Units.convertUnits(_invertElevation, fromUnit, toUnit);
			// The converted value is rounded to two decimals, so repeated conversions can drift.
			_invertElevation = RMAIO.parseDouble(RMAIO.setPrecision2(_invertElevation, 2));
			fromUnit = Parameter.getUnitsStringForSystem(Parameter.PARAMID_PERCRATE, 2);
			toUnit = Parameter.getUnitsStringForSystem(Parameter.PARAMID_PERCRATE, 1);
			_percolationRate = Units.convertUnits(_percolationRate, fromUnit, toUnit);
			_percolationRate = RMAIO.parseDouble(RMAIO.setPrecision2(_percolationRate, 2));
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	private void convertPulseRecord(PulsRecord rec, int fromUnit, int toUnit)
	{
		try
		{
			String fromUnitStr = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, fromUnit);
			String toUnitStr = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, toUnit);
			rec.elev = Units.convertUnits(rec.elev, fromUnitStr, toUnitStr);
			fromUnitStr = Parameter.getUnitsStringForSystem(Parameter.PARAMID_STOR, fromUnit);
			toUnitStr = Parameter.getUnitsStringForSystem(Parameter.PARAMID_STOR, toUnit);
			rec.stor = Units.convertUnits(rec.stor, fromUnitStr, toUnitStr);
			toUnitStr = Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, toUnit);
			fromUnitStr = Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, fromUnit);
			rec.outflow = Units.convertUnits(rec.outflow, fromUnitStr, toUnitStr);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	public void copyDataFromPulChannelRouting(PulsChannelRouting oldEls)
	{
		if (oldEls == null)
		{
			return;
		}
		PairedValues opulsData;
		// The source carries no losses, so the loss settings are reset to their unset markers.
		_hasChannelLosses = false;
		_invertElevation = Double.NEGATIVE_INFINITY;
		_percolationRate = Double.NEGATIVE_INFINITY;
		_numberReaches = oldEls.getnumberReaches();
		opulsData = oldEls.getstorOutflowTable();
		int numberrec = opulsData.size();
		//remove the old vector as they will otherwise be added to
		emptyPulsVector();
		for (int i = 0; i < numberrec; i++)
		{
			PulsRecord pr = new PulsRecord();
			pr.stor = opulsData.getXValue(i);
			pr.outflow = opulsData.getYValue(i);
			addPulsRecord(pr);
		}
	}
	public Object getFieldObject(Field field)
	{
		Object retobj = null;
		try
		{
			retobj = field.get(this);
		}
		catch (IllegalAccessException iae)
		{
			// Fields this class cannot access are handed to the parent.
			retobj = super.getFieldObject(field);
		}
		return retobj;
	}
	public boolean setFieldObject(Field field, Object value)
	{
		boolean retval = true;
		try
		{
			field.set(this, value);
		}
		catch (IllegalAccessException iae)
		{
			retval = super.setFieldObject(field, value);
		}
		catch (IllegalArgumentException iare)
		{
			retval = super.setFieldObject(field, value);
		}
		return retval;
	}
	/**
	 * Custom xml report for alternative input.
	 *
	 * @param   report  The report object that has the document to output.
	 * @param   elem    The element that is to be added to.
	 *
	 */
	public void outputReport(AlternativeInputReport report, org.jdom.Element elem)
	{
		elem.setAttribute("NumberOfSubReaches", Integer.toString(_numberReaches));
		if (_hasChannelLosses)
		{
			elem.setAttribute("InvertElev", Double.toString(_invertElevation));
			elem.setAttribute("PercolationRate", Double.toString(_percolationRate));
			
		}
		for (int i = 0; i < _pulsVector.size(); i++)
		{
			org.jdom.Element pElem = new org.jdom.Element("PulsRecord" + Integer.toString(i));
			elem.addContent(pElem);
			PulsRecord prec = (PulsRecord)_pulsVector.get(i);
			pElem.setAttribute("Storage", Double.toString(prec.stor));
			pElem.setAttribute("Outflow", Double.toString(prec.outflow));
			pElem.setAttribute("Elevation", Double.toString(prec.elev));
			
		}
		
	}
	/**
	 * Create an object to index references for function data.
	 *
	 * @return  an instance of SubReachData.
	 *
	 */
	public Object newRouteData()
	{
		return new SubReachData(_numberReaches);
	}
	/** Initializes the function for a standalone run.
	 * @return true if successful false otherwise.
	 *
	 */
	public boolean initializeStandalone()
	{
		ready = false;
		// Forces at least one reach, since the routing step reads the last sub-reach at
		// _numberReaches - 1.
		if ((_numberReaches <= 0) || (_numberReaches == Integer.MIN_VALUE))
			_numberReaches = 1;
		//note step counts from 1 to num steps, not 0 to (num steps - 1).
		int numSteps = getElement().getSystem().getRssRun().getRunTimeWindow().getNumSteps() + 1;
		initialized = new boolean[numSteps];
		lossAdjustedOutflows = new double[numSteps][_numberReaches];//step  routeData             
		outflows = new double[numSteps][_numberReaches];//step  routeData             
		savedLossAdjustedOutflows = new Object[7];
		for (int i = 0; i < 7; ++i)
		{
			savedLossAdjustedOutflows[i] = new double[numSteps][_numberReaches];
		}
		savedOutflows = new Object[7];
		for (int i = 0; i < 7; ++i)
		{
			savedOutflows[i] = new double[numSteps][_numberReaches];
		}
		return true;
	}
	/** Returns the number of subreaches for this function. Overides method by parent Routing class.
	* @return The number of subreaches.
	*
	*/
	public int getNumberSubreaches()
	{
		return _numberReaches;
	}
	/**
	 * Returns an array of the outflows for the uptream most subreach to the 
	 * outflow for the last subreach, and includes the specified upstream 
	 * inflow so that the number of flows is one more than the number of subreaches.
	 *
	 * @param  upstream   The specified upstream inflow
	 * @param  downstream The outflow for this function.
	 * @param  step	The time step index.
	 *
	 * @return the arrays of flows
	 * 
	 */
	public double[] getSubreachFlowArray(double upstream, double downstream, int step)
	{
		// Example: 3 sub-reaches give 4 values, the upstream inflow followed by one outflow per
		// sub-reach.
		double[] values = new double[_numberReaches + 1];
		
		for (int i = 0; i < _numberReaches; ++i)
		{
			values[i + 1] = outflows[step][i];
		}
		values[0] = upstream;
		return values;
	}
	/**
	 * Per-step snapshot of the sub-reach outflows, used by the windowed computeRouting to carry
	 * state between calls.
	 */
	public class SubReachData
	{
		double[] outflows;
		double[] lossAdjustedOutflows;
		public SubReachData(int _numberReaches)
		{
			outflows = new double[_numberReaches];
			lossAdjustedOutflows = new double[_numberReaches];
		}
		public double[] getOutflows()
		{
			return outflows;
		}
		public double[] getLossAdjustedOutflows()
		{
			return lossAdjustedOutflows;
		}
	}
}
