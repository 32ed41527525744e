/*
 * Routes a channel reach's inflow series into an outflow series by lag and K, one time step at a
 * time. Each step merges the two newest inflows, placed at their lagged arrival times, into a
 * carried list of (time, flow) points. It resamples that list onto the step grid, then attenuates
 * it with a storage-indication scheme whose lookup tables are built from K and cached until the K
 * settings change. A LagAndKCarryOver holds the lagged points and the last inflow, outflow and
 * storage between steps, and can be copied to and from seven numbered slots and hotstart states.
 * The class also names the tables' DSS records and writes its settings to report XML.
 */
package hec.rss.model;

import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rma.util.DSSPathPartGenerator;

/**
 * Lag/K method of routing.
 * The method calculates the outflow hydrograph of a channel reach as a function of the
 * inflow hydrograph of the reach.  The inflow is first lagged by a constant lag or by a
 * flow dependent lag table, then attenuated by a constant K or by an outflow dependent
 * K table.
 */
public class LagAndKRouting extends Routing {
	/**
	 * Flow-time table.
	 */
	private PairedValues _inflowLagTable = new PairedValues();
	/**
	 * Flow-time_hours table.
	 */
	private PairedValues _outflowKTable = new PairedValues();
	/**
	 * When true, the lag comes from _constantLag and the lag table is never read; _isConstantK
	 * plays the same role for K.
	 */
	private boolean _isConstantLag = true;
	private boolean _isConstantK = true;
    private double _constantLag = 0.;   // hours
    private double _constantK = 0.;     // hours
    
	/**
	 * False means the next routing call discards carryOverState and seeds a new one from the
	 * inflow it is given.
	 */
	private transient boolean stateInitialized = false;
	private transient LagAndKCarryOver carryOverState = null ;
    /**
     * Saved copies of the carry-over, indexed by position; initialize allocates seven of them.
     */
    private transient LagAndKCarryOver[] carryOverStates ;
	/**
	 * Maps outflow O to 2S/Δt + O for a full step; attenuationTableQuarter does the same for a
	 * quarter step. Both are derived from outflowStorageTable.
	 */
	private transient PairedValues attenuationTable ;
	private transient PairedValues attenuationTableQuarter ;
	private transient boolean attenuationTablesBuilt = false ;
	/**
	 * Maps outflow to storage in flow times seconds; rebuilt lazily whenever storageTableBuilt is
	 * false.
	 */
	private transient PairedValues outflowStorageTable = null ;
	private transient boolean storageTableBuilt = false ;

	/**
	 * Constructor.
	 */
	public LagAndKRouting() {
	}

	/**
	 * Constructor.
	 * @param element Element to which this function belongs.
	 */
	public LagAndKRouting(Element element) {
		super(element);
	}

	/**
	 * Sets up the DSS identifiers of the lag and K tables before
	 * serializing this function.
	 */
	public void setupForSerialization() {
	    super.setupForSerialization();
		if (_inflowLagTable == null && _outflowKTable == null)
			return;

        RssSystem system;
	    DSSPathname pathname = new DSSPathname();
	    DSSPathPartGenerator gen = new RSimDssPathPartGenerator();
	    // The A part is built from the top parent's name, and the B part from this element's name.
	    String name = getElement().getTopParent().getName();
	    List<String> strings = new ArrayList<String>();
	    strings.add(name);
	    String aPart = gen.generatePathnamePart(strings, "");
	    pathname.setAPart(aPart);
	    strings.clear();
	    name = getElement().getName();
		// Names starting with "~" are replaced by the parent element's name when a parent exists.
		if(name != null && name.startsWith("~")) {
			Element parent = getElement().getParent();
			if(parent != null)
				name = parent.getName();
		}
		// The element name is left out when it equals the A part, so the B part does not repeat
		// it.
		if(!name.equalsIgnoreCase(aPart))
	    	strings.add(name);
	    strings.add("LAG&K");
		// The system can make the B part unique; without a system, the plain generator is used.
		if((system = getSystem()) != null)
		     name = system.generateUniquePathPart(strings, "-");
		else
		    name = gen.generatePathnamePart(strings, "-");
	    pathname.setBPart(name);
	    String filename = getElement().getSystem().getDssPairedDataFilePath();
	    if(_inflowLagTable != null) {
	        // Both tables share the A and B parts and differ only in the C part.
	        pathname.setCPart("INFLOW-LAG");
    	    name = pathname.getPathname();
    		_inflowLagTable.setDssIdentifer(new DSSIdentifier(filename, name));
    		_inflowLagTable.setParamXId(Parameter.PARAMID_FLOW);
    		_inflowLagTable.setParamYId(-1);
    		_inflowLagTable.setUnitSystem(getUnitSystem());
	    }
	    if(_outflowKTable != null) {
	        pathname.setCPart("OUTFLOW-K");
    	    name = pathname.getPathname();
    		_outflowKTable.setDssIdentifer(new DSSIdentifier(filename, name));
    		_outflowKTable.setParamXId(Parameter.PARAMID_FLOW);
    		_outflowKTable.setParamYId(-1);
    		_outflowKTable.setUnitSystem(getUnitSystem());
	    }
	}

	/**
	 * Clones this object and returns a reference to the clone.
	 * The lag and K tables are cloned.
	 *
	 * @return A reference to the clone.
	 */
	public synchronized Object clone() {
		LagAndKRouting clone = (LagAndKRouting)super.clone();

		clone._inflowLagTable = (PairedValues)_inflowLagTable.clone();
		clone._outflowKTable = (PairedValues)_outflowKTable.clone();
		
		return clone;
	}

	public void saveFunctionState(int position) {
		// Positions outside the slot array, and missing states, are ignored without error.
		if (carryOverStates == null || position >= carryOverStates.length)
		    return ;
	    LagAndKCarryOver carryOverState = carryOverStates[position] ;
	    if (carryOverState == null || this.carryOverState == null)
	        return;
	    carryOverState.set(this.carryOverState);
	}

	public void restoreFunctionState(int position) {
		if (carryOverStates == null || position >= carryOverStates.length)
		    return ;
	    LagAndKCarryOver carryOverState = carryOverStates[position] ;
	    if (carryOverState == null)
	        return ;
        if (this.carryOverState == null)
            this.carryOverState = new LagAndKCarryOver();
	    this.carryOverState.set(carryOverState);
	    // Restoring slot 6 leaves the state flagged uninitialized, so the next computeRouting
	    // replaces it with a state seeded from that step's inflow. Any other slot marks the
	    // restored state ready to use.
	    if (position == 6)
	        setStateInitialized(false) ;
	    else
	        setStateInitialized(true) ;
	}

	public void saveHotstartState(HotstartState parentState, int endingTimeStep) {
		// The child state is found by name and class name; on the first save it is created and
		// registered, so later saves reuse it.
		LagAndKHotstartState childState = (LagAndKHotstartState)parentState.getChildState(getName(), getClass().getName());
		if(childState == null) {
			childState = new LagAndKHotstartState(this);
			parentState.addChildState(childState);
		}
		((HotstartState)childState).saveState(endingTimeStep);
	}
	
	public boolean restoreHotstartState(HotstartState parentState) {
		LagAndKHotstartState childState = (LagAndKHotstartState)parentState.getChildState(getName(), getClass().getName());
		if(childState != null) {
			// The child state is pointed at this routing object before it restores into it.
			childState.routing(this);
			return ((HotstartState)childState).restoreState();
		}
		else {			
			printErrorMessage("Failed to find LagAndKRouting hotstart state for " + getElement());
		}
		return false;
	}


	public boolean initialize() {
		boolean retval = super.initialize() ;
	    String skipInitializeStr = System.getProperty("SKIP_INITIALIZE");
	    // When the property is unset or "true", state is reset. Any other value keeps the
	    // carry-over and the slots left by earlier runs.
	    if (skipInitializeStr == null || skipInitializeStr.equals("true")) {
		    setStateInitialized(false);
            // There are seven slots, positions 0 through 6, each pre-filled so that later saves
            // and restores copy into existing objects.
            carryOverStates = new LagAndKCarryOver[7];
		    for (int i = 0; i < carryOverStates.length; i++) {
		        carryOverStates[i] = new LagAndKCarryOver();
		    }
	    }
	    return retval ;
	}
	
	private void setStateInitialized(boolean isInitialized) {
	   stateInitialized = isInitialized;
	}
	
	private boolean isStateInitialized() {
	   return stateInitialized;
	}

	public int computeForecastStep(RunTimeStep timeStep) {
		double upstream = _tsUpstrm[timeStep.step];
		double downstream = upstream;
		double previousUpstream;
		// At step 0 there is no earlier inflow, so the current inflow also serves as the previous
		// one.
		if(timeStep.step > 0)
			previousUpstream = _tsUpstrm[timeStep.step-1];
		else
			previousUpstream = _tsUpstrm[0];
		
		_shouldCheckHotstart = false;
		
		downstream = computeRoutingStep(timeStep.getTimeStepMinutes()/60., previousUpstream, upstream);
	    _tsDnstrm[timeStep.step] = downstream;

	    RssSystem rssSystem = getSystem();
	    // A hotstart is checked for the top parent element only when the system creates hotstarts
	    // and asks for one at this step.
	    if(timeStep != null && rssSystem.createHotstart && rssSystem.shouldSaveHotstartAtTimeStep(timeStep.step, timeStep.flag)) {
	    	List<Element> list = new ArrayList<Element>(1);
	    	list.add(element.getTopParent());
	    	rssSystem.checkSaveHotstart(timeStep.step, timeStep.flag, list);
	    }

        return checkForecastStepCalc(timeStep, true);
	}

	public int computeRouting(RunTimeStep timeStep) {
		int step = timeStep.step;
		int nsteps = timeStep.nstep;

		//Initialize globals
		if (!isStateInitialized())
		{
		      // Seeds a steady state: outflow equals inflow, and storage is what that outflow
		      // holds under K. Routing therefore starts without a startup wave.
		      carryOverState = new LagAndKCarryOver();
		      double upstream = _tsUpstrm[step];
		      carryOverState.setInflowState(upstream);
		      carryOverState.setOutflowState(upstream);
              double storageState;
		      storageState = findStorage(upstream);
		      carryOverState.setStorageState(storageState);
		      setStateInitialized(true);
		}


		double timeStepHours = timeStep.getTimeStepMinutes()/60.;
		// Routes nsteps consecutive steps beginning at step, writing one outflow per iteration.
		for (int n=0; n<nsteps; n++)
	    {
	        double upstream = _tsUpstrm[n+step];
			double previousUpstream;
			// At absolute index 1 this still picks _tsUpstrm[0], the true previous value. Only at
			// index 0 does the previous inflow equal the current one.
			if((n+step-1) > 0)
				previousUpstream = _tsUpstrm[n+step-1];
			else
				previousUpstream = _tsUpstrm[0];
			
			double downstream = computeRoutingStep(timeStepHours, previousUpstream, upstream);
	        _tsDnstrm[n+step] = downstream;

	        RssSystem rssSystem = getSystem();
	        if(rssSystem.createHotstart) {
	            int ofsetStepIndex = n+step;
	            if(rssSystem.shouldSaveHotstartAtTimeStep(ofsetStepIndex, timeStep.flag)) {
	            	List<Element> list = new ArrayList<Element>(1);
	            	list.add(element.getTopParent());
	            	rssSystem.checkSaveHotstart(ofsetStepIndex, timeStep.flag, list);
	            }
	        }
	    	// The test uses n, the offset from step, not the absolute index. Element state slot 4
	    	// is written at offset forecastSteps - numRoutingSteps - 1.
	    	if(n == timeStep.rtw.getForecastSteps() - timeStep.rtw.getNumRoutingSteps() - 1) {
	    		// save the element state at the last routing time step
		        element.saveElementState(4);
	    	}
	}
        return checkForecastCalc(timeStep, true);
	}

	/**
	 * Computes the outflow of a channel reach for one time step as a function of the inflow.
	 * Inflows are first shifted by the user-specified constant lag or lag table, then
	 * attenuated by the user-specified constant K or K table.
	 * @param deltaTime time step in hours
	 * @param upstreamMinus1 inflow at the previous time step
	 * @param upstream inflow at the current time step
	 * @return the outflow at the current time step
	 */
	protected double computeRoutingStep(double deltaTime, double upstreamMinus1, double upstream) {
	    
		// Unlike computeRouting, this seeding sets inflow and outflow to the previous inflow but
		// leaves storage at the value a new LagAndKCarryOver starts with.
		if (!isStateInitialized())
		{
		  carryOverState = new LagAndKCarryOver();
		  carryOverState.setInflowState(upstreamMinus1);
		  carryOverState.setOutflowState(upstreamMinus1);
		  setStateInitialized(true) ;
		}

		// In lagInflow's local clock, the previous inflow sits at time 0 and the current inflow at
		// time deltaTime.
		double[] inflows = new double[2];
		inflows[0] = upstreamMinus1;
		inflows[1] = upstream;

	    double[] laggedInflows = lagInflow(deltaTime, carryOverState, inflows);

	    inflows[0] = laggedInflows[0];
	    inflows[1] = laggedInflows[1];

	    double[] outflows = new double[2];
	    outflows = attenuateFlow(deltaTime, carryOverState, inflows);


	    // Index 1 is the outflow at the current step. Later lagged values are not used here, but
	    // their points stay in the carry-over.
	    double downstream = outflows[1];
	    // Shifting the stored times back one step makes this step's time the next call's time 0.
	    carryOverState.shiftTimes(-(deltaTime));
	    return downstream;
	}

	/**
	 * Places each new inflow at its arrival time, merges it with the carried points, and sorts and
	 * de-duplicates them. It then stores the carry-over, fills wide gaps and resamples the points
	 * at 0, Δt, 2Δt and so on.
	 */
	protected double[] lagInflow(double deltaTime, LagAndKCarryOver state, double[] upstream) {
	    double values[];
	    double times[];
		double[] inflowArray = state.getInflowArray();
		double[] timeArray = state.getInflowTimes();

		// The combined arrays hold the carried points first, then one point per new inflow.
		values = new double[inflowArray.length + upstream.length];
		times = new double[values.length];

		int x = 0;
		for (int n=0; n<inflowArray.length; n++, x++)
		{
			values[x] = inflowArray[n];
			times[x] = timeArray[n];
		}

		double time = 0;
		for (int n=0; n<upstream.length; n++, x++)
		{
		  //Convert flow value to lag time
		    double lagTime;
		    // With a constant lag of 3 h and Δt of 1 h, the previous inflow lands at 3 and the
		    // current one at 4. A lag table looks up the lag by flow value instead.
		    if (isConstantLag()) {
		        lagTime = getConstantLag();
		    }
		    else {
		        lagTime = _inflowLagTable.getYValue(upstream[n]);
		    }
			times[x] = time + lagTime;// State vector lagtime
			values[x] = upstream[n];// State vector inflow value
			time += deltaTime;// Increment time
		}

		int newLength = values.length;

		//Sort the state vector values by time
		for (int i = 0; i < newLength; i++)
		{
			// Selection sort on time, swapping values in step so each pair stays together.
			int minTimeIndex = i;
			for (int j = i+1; j < newLength; j++)
			{
				if (times[j] < times[minTimeIndex])
				{
					minTimeIndex = j;
				}
			}
			double tempTime = times[minTimeIndex];
			times[minTimeIndex] = times[i];
			times[i] = tempTime;
			double tempValue = values[minTimeIndex];
			values[minTimeIndex] = values[i];
			values[i] = tempValue;
		}

		// merge points at nearly equal times, keeping the maximum flow
		for (int n=1; n<newLength; n++) {
		    // Points less than 1e-10 h apart count as one arrival. The group collapses into its
		    // first slot, holding its largest flow, and the later points shift down.
		    if (Math.abs(times[n]-times[n-1]) < 0.0000000001) {
		        int dupStart = n-1 ;
		        int dupEnd = n ;
		        while (++dupEnd < newLength && Math.abs(times[dupEnd]-times[dupStart])<0.0000000001) {
		        }
		        dupEnd--; // now at end of duplicate times
		        int nDups = 0 ;
		        // The maximum starts at zero, so a group of negative flows collapses to zero.
		        double maxFlow = 0 ;
		        for (int i=dupStart; i<=dupEnd; i++) {
		            maxFlow = Math.max(maxFlow, values[i]) ;
		            nDups++ ;
		        }
		        values[dupStart] = maxFlow ; // put single max flow at single time
		        // shift values down
		        int fillPosition = dupStart ;
		        for (int i=dupEnd+1; i<newLength; i++) {
		            values[++fillPosition] = values[i] ;
		            times[fillPosition] = times[i] ;
		        }
		        // newLength shrinks by the group size minus one. Entries past it are stale and are
		        // dropped by the copy below.
		        newLength -= (nDups-1) ;
		    }
		}
		
		double[] smallerValues = new double[newLength];
		double[] smallerTimes = new double[newLength];
		System.arraycopy(values, 0, smallerValues, 0, newLength);
		System.arraycopy(times, 0, smallerTimes, 0, newLength);
		values = smallerValues;
		times = smallerTimes;

		//Set the carry over state vector values
		// find beginning of carryover part of array
		double alternateStartTime = (upstream.length - 1) * deltaTime ;
		// The carry-over starts at the last point before that time, so the next call can still
		// interpolate back across it. With deltaTime 1 and times [0, 0.5, 1, 2.5], it keeps [0.5,
		// 1, 2.5].
		int startIndex = 1 ;
		while (startIndex<values.length && times[startIndex]<alternateStartTime)
		    startIndex++;
		startIndex-- ;
		int endIndex = newLength ;
		// A final point exactly at the current step time is left out. The previous inflow that the
		// next call passes in lands at that same shifted time.
		if (times[endIndex-1]==alternateStartTime) endIndex-- ;
		
		double[] stateValues = new double[endIndex-startIndex] ;
		double[] stateTimes = new double[endIndex-startIndex];
		int startPosition = 0 ;
		for (int i=startIndex; i<endIndex; i++) {
		    stateValues[startPosition] = values[i] ;
		    stateTimes[startPosition++] = times[i] ;
		}
		// The carry-over is saved before gap filling, so inserted points are never carried
		// forward.
		state.setInflowArrays(stateValues, stateTimes);
		
		// Add intermediate points where consecutive times are more than
		// two time steps apart
		for (int n = 1; n < newLength; n++)
		{
			// Each gap wider than two steps gets one inserted point. For 10 at time 0 and 20 at
			// time 5 with Δt 1, it adds 10 at time 4, so the rise happens over the last step. A
			// falling flow instead drops one step after the earlier point.
			if ((times[n] - times[n-1]) > (2*deltaTime))
			{
				double addTime;
				double addFlow;
				
				if (values[n] < values[n-1])
				{
					addTime = times[n-1] + deltaTime;
					addFlow = values[n];
				}
				else
				{
					addTime = times[n] - deltaTime;
					addFlow = values[n-1];
				}
				
				// Note - newLength gets bigger as a new point is inserted
				double[] valuesTemp = new double[newLength+1];
				double[] timesTemp = new double[newLength+1];
				System.arraycopy(times, 0, timesTemp, 0, n);
				System.arraycopy(values, 0, valuesTemp, 0, n);
				timesTemp[n] = addTime;
				valuesTemp[n] = addFlow;
				System.arraycopy(times, n, timesTemp, n+1, newLength-n);
				System.arraycopy(values, n, valuesTemp, n+1, newLength-n);
				times = timesTemp;
				values = valuesTemp;
				newLength = times.length;
			}

		}

		double start = times[newLength-1]; //get the state value of largest lagtime
        // There is one value per step from 0 up to the largest arrival time, truncated. A largest
        // time of 4.5 with Δt 1 gives five values at times 0 through 4.
        double[] inflows = new double[(int)(start/ deltaTime) + 1];

		int index = 0;
		double useTime = 0;
		while (index < inflows.length)
		{
			// computeRoutingStep reads only the first two resampled values.
			inflows[index] = interpolateLaggedFlow(useTime, times, values, deltaTime);
			useTime += deltaTime;
			index++;
		}

		return inflows;
	}

	/**
	 * Estimates flow at the target time from the points within one step on either side, preferring
	 * the highest flow on each side so that peaks are not smoothed away.
	 */
	private double interpolateLaggedFlow(double targetTime, double[] times, double[] values, double deltaTime) {

		double minTimeAllowed;

		int maxPos = 0;
		double rightMax = 0;
		int minPos = 0;
		double leftMax = 0;

		int num = times.length;

		// Targets before the first point or after the last point take that end value.
		if (targetTime < times[0]) {
			return values[0];
		}

		if (targetTime > times[num-1]) return values[num-1];

		minTimeAllowed = targetTime - deltaTime;

		// The left scan covers points before the target. minPos tracks the highest flow that is
		// both within one step before the target and above zero; without such a point, minPos is
		// the last point earlier than that window.
		int index = 0;
		while (index < num && times[index] < targetTime) {
			if (times[index] > minTimeAllowed) {
				if (values[index] > leftMax) {
					leftMax = values[index];
					minPos = index;
				}
			}
		    else {
				minPos = index;
		    }
	        index++;
		}

		// The right scan picks the highest flow among points from the target up to one step after
		// it.
		double maxTimeAllowed = targetTime + deltaTime;

		while (index < num && times[index] < maxTimeAllowed) {
			if (values[index] > rightMax) {
				rightMax = values[index];
				maxPos = index;
			}
    	index++;
		}

		// If the right scan finds no flow above zero, maxPos falls back to minPos, which yields
		// the flat left value.
		if (maxPos == 0)
			maxPos = Math.min(minPos, num-1);

		// For times [0, 0.5, 1.5], values [10, 30, 20], target 1 and Δt 1: minPos is 1 (30) and
		// maxPos is 2 (20), giving 30 + 0.5/1 × (20 − 30) = 25.
		double answer;
		if (Math.abs(values[maxPos]-values[minPos]) < 0.0000000001) {
		    answer = values[minPos] ;
		}
		else
		    answer = values[minPos] + ((targetTime - times[minPos]) / (times[maxPos] - times[minPos])) * (values[maxPos] - values[minPos]);
		return answer;
	}


	/**
	 * Attenuates the lagged inflows with the storage-indication method. It solves for each outflow
	 * from the inverted table of 2S/Δt + O, using the inflow, outflow and storage carried from the
	 * previous step.
	 */
	protected double[] attenuateFlow(double deltaTime, LagAndKCarryOver state, double[] upstream) {
		double[] inflowArray;
		double[] outflowArray;

		inflowArray = upstream;
		int startPosition = 0;
		outflowArray = new double[inflowArray.length];

		//Initialize local variables
	    if (!useKTable()) {
	        // Without a positive K, outflow equals the lagged inflow, and the carry-over's inflow,
	        // outflow and storage are left unchanged.
	        System.arraycopy(inflowArray, 0, outflowArray, 0, inflowArray.length);
	        return outflowArray ;
	    }

		// After an invalidation, the tables are rebuilt using the step length of the first call
		// that needs them.
		if (!haveAttenuationTables()) {
	        buildAttenuationTables(deltaTime) ;
		}

		double inflow = 0;
		double outflow = 0;
		double storage = 0;

		double previousInflow = 0;
		double previousOutflow = 0;
		double previousStorage = 0;
		// The step is converted to seconds because storage is kept in flow times seconds.
		double newDeltaTime = deltaTime * 60.0 * 60.0;

		previousStorage = state.getStorageState();
		previousInflow= state.getInflowState();
		previousOutflow = state.getOutflowState();

		inflow = previousInflow;
		outflow = previousOutflow;
		storage = previousStorage;

		// Index 0 is the carried outflow, which pairs with the lagged inflow at time 0.
		outflowArray[0] = previousOutflow;

		for (int inflowPosition = startPosition+1; inflowPosition < inflowArray.length; inflowPosition++)
		{

			//Get inflow value
			inflow = inflowArray[inflowPosition];						// I(j+1)
			// With Δt 3600 s, I(j) 100, I(j+1) 200, S(j) 360000 and O(j) 100, this gives 400. With
			// a constant K of 1 h, the table value is 3O, so O(j+1) = 133.3 and the new S is (400
			// − 133.3) × 1800 = 480000.
			double storageValue = previousInflow + inflow +
								  (2.0 * previousStorage / newDeltaTime) -
								  previousOutflow;						// 2*S(j) / ∆t + I(j) + I(j+1) - O(j)
			// getXValue inverts the table, finding the outflow whose 2S/Δt + O matches.
			outflow = attenuationTable.getXValue(storageValue);		// O(j+1)
			double kCT = findK(previousOutflow);						// K(j)
			double kCT2 = findK(outflow);								// K(j+1)

	        // K, in hours, is compared with half the step length.
	        double errorValue = 0.5 * deltaTime;
	        if (kCT < errorValue && kCT2 < errorValue) {
	            // When K is small at both ends, the reach passes flow almost directly; outflow is
	            // capped at the inflow and at the indication value.
	            outflow = Math.min(inflow, storageValue);
	        } else if (kCT < errorValue || kCT2 < errorValue) {
	            //Split the time step into four sub-steps
	            double routingTimeStep = newDeltaTime / 4.0;
	            // When K is small at only one end, the step is split into four sub-steps with
	            // inflow rising linearly. Each uses the quarter-step table and the same cap,
	            // tested against an eighth of the step.
	            double routingInflowDiff = inflow - previousInflow;
	            double loops = 4;
	            double tempInflow = previousInflow;
	            double tempDeltaT = routingInflowDiff / loops;
	            double tempStorage = previousStorage;
	            double tempErrorValue = errorValue / loops;

	            //Compute the outflow for each sub-step
	            for (int i = 0; i < loops; i++) {
	                tempInflow += tempDeltaT;
	                storageValue = previousInflow + tempInflow + (2.0 * tempStorage / routingTimeStep) - previousOutflow;
	        		outflow = attenuationTableQuarter.getXValue(storageValue);
	                kCT = findK(previousOutflow);
	                kCT2 = findK(outflow);

	                //Check errorValue
	                if (kCT < tempErrorValue || kCT2 < tempErrorValue) {
	                    outflow = Math.min(tempInflow, storageValue);
	                }

	                //Reset carryover values
	                tempStorage = (storageValue - outflow) * routingTimeStep / 2.0;
	                previousInflow = tempInflow;
	                previousOutflow = outflow;
	            } //End for

	            //Reset global variables
	            inflow = inflowArray[inflowPosition];
	            // The value is rebuilt so that the storage line below gives back tempStorage:
	            // (2S/Δt + O − O) × Δt/2 = S.
	            storageValue = 2.0 * tempStorage / newDeltaTime + outflow;
	            kCT = findK(outflow);
	        } //End if

			// Storage follows from the indication value minus the outflow, times Δt/2.
			storage = (storageValue - outflow) * newDeltaTime / 2.0;

			outflowArray[inflowPosition] = outflow;

			previousInflow = inflow;
			previousOutflow = outflow;
			previousStorage = storage;
		}
		// The last inflow, outflow and storage become the starting point of the next call.
		state.setInflowState(inflow);
		state.setOutflowState(outflow);
		state.setStorageState(storage);

		return outflowArray;
	}

	/**
	 * Returns K in hours, either the constant or the K table value interpolated at the given
	 * outflow.
	 */
	private double findK(double val) {
	    double retval ;
	    if (isConstantK()) retval = getConstantK() ;
	    else retval = _outflowKTable.getYValue(val) ;
	    return retval ;
	}

    // returns true if a positive constant K or a non-empty K table is set
    private boolean useKTable() {
	    // A constant K of zero or less, or an empty K table, turns attenuation off.
	    if (isConstantK()) {
	        if (getConstantK() > 0.)
		        return true ;
	        return false ;
	    } else if (_outflowKTable.size() > 0) {
	        return true ;
	    }
	    return false ;
	}
	
	/**
	 * Get the flow lag definition table
	 * 
	 * @return PairedData that represents the flow lag table
	 */
	public PairedValues getInflowLagTable() {
	    return _inflowLagTable;
	}
	
	public PairedValues getOutflowKTable() {
	    return _outflowKTable;
	}
	
	/**
	 * The lag table is read afresh on each step, so replacing it needs no cache reset.
	 */
	public void setInflowLagTable(PairedValues flowLagTable) {
	    _inflowLagTable = flowLagTable;
	}

	public void setOutflowKTable(PairedValues flowKTable) {
	    // A table equal pair by pair to the current one keeps the cached tables. Any other table
	    // invalidates the storage table, which also makes haveAttenuationTables report false.
	    if (_outflowKTable != null && flowKTable != null) {
	        // see if new table has same x's and y's in same order
	        boolean sameValues = false ;
	        if (_outflowKTable.getPairCount() == flowKTable.getPairCount())
	        {
	            double sameX[] = _outflowKTable.getXArray() ;
	            double sameY[] = _outflowKTable.getYArray() ;
	            double newX[] = flowKTable.getXArray() ;
	            double newY[] = flowKTable.getYArray() ;
	            sameValues = true ;
	            for (int i=0, n=sameX.length; i<n; i++)
	                if (sameX[i] != newX[i]) {
	                    sameValues = false ;
	                    break;
	                }
	                else if (sameY[i] != newY[i]) {
	                    sameValues = false ;
	                    break;
	                }
	        }
	        if (sameValues)
	            return ;
	    }
	    _outflowKTable = flowKTable;
        setHaveStorageTable(false) ;
	}
	
	public void setIsConstantLag(boolean isConstantLag) {
	    _isConstantLag = isConstantLag;
	}
	
	public boolean isConstantLag() {
	    return _isConstantLag;
	}
	
	public void setIsConstantK(boolean isConstantK) {
	    // Only an actual change invalidates the cached tables.
	    if (_isConstantK != isConstantK) {
            _isConstantK = isConstantK;
            setHaveStorageTable(false) ;
        }
	}
	
	public boolean isConstantK() {
	    return _isConstantK;
	}
	
	/**
	 * The constant lag is read on each step and has no cached table.
	 */
	public void setConstantLag(double constantLag) {
	    this._constantLag = constantLag;
	}

    public double getConstantLag() {
        return _constantLag;
    }
	
	public void setConstantK(double constantK) {
	    if (_constantK != constantK) {
            _constantK = constantK;
            setHaveStorageTable(false) ;
	    }
	}
	
	public double getConstantK() {
	    return _constantK;
	}

	/**
	 * Copies the state into the active carry-over and, when the index is in range, into the
	 * matching slot. The state is marked initialized, so the next routing call continues from it.
	 * The method returns true in each case.
	 */
	public boolean setCarryOverState(int carryOverIndex, LagAndKCarryOver state) {
	    if (this.carryOverState == null)
	        this.carryOverState = new LagAndKCarryOver();
	    this.carryOverState.set(state) ;
	    setStateInitialized(true) ;
	    if (carryOverStates == null || carryOverStates.length <= carryOverIndex)
	        return true ;
	    carryOverStates[carryOverIndex].set(state);
	    return true ;
	}

	public LagAndKCarryOver getCarryOverState() {
	    return carryOverState ;
	}

	/**
	 * Returns storage, in flow times seconds, interpolated at outflow xVal from the cached table.
	 */
	public double findStorage(double xVal) {
	    if (!haveStorageTable())
	        buildOutflowStorageTable();
	    double answer = outflowStorageTable.getYValue(xVal);
	    return answer ;
	}

	private void buildOutflowStorageTable() {
	    outflowStorageTable = new PairedValues() ;
	    // For a constant K the table is the straight line S = K·O·3600 from 0 to a flow of
	    // 1,000,000. For example, K of 2 h at O of 100 gives 720000.
	    if (isConstantK()) {
	        outflowStorageTable.addPair(0.,0.) ;
	        double maxFlowInC = 1000000.;
	        double convTo = getConstantK() * maxFlowInC * 60.*60. ;
	        outflowStorageTable.addPair(maxFlowInC,convTo);
	    } else {
	        double volume = 0.;
	        outflowStorageTable.addPair(0.,0.) ;
	        int nPairs = _outflowKTable.getPairCount() ;
	        double x[] = _outflowKTable.getXArray() ;
	        double y[] = _outflowKTable.getYArray() ;
	        double x0 = x[0] ;
	        // The first segment, from zero flow up to the first table flow, uses the first K.
	        if (x[0] > 1e-10) {
	            volume += x[0] * y[0] * 60. * 60. ; // first segment
	            outflowStorageTable.addPair(x[0],volume);
	        }
	        for (int i=1; i<nPairs; i++) {
	            x0 = x[i-1] ;
	            double dx = x[i] - x[i-1] ;
	            double dy = y[i] - y[i-1] ;
	            int n = 1;
	            if (Math.abs(dy) > 1e-10) {
	                // The subsegment count grows with the flow and K spans and is clamped to
	                // 1..20. For example, dx 500 and dy 2 give (500 + 24)/100 + 1.5 = 6.74, so 6
	                // subsegments. Equal K values use one subsegment.
	                n = (int)((dx+dy*12.)/100.+1.5); // set to number of subsegments
	                if (n > 20)
	                    n = 20 ;
	            	if (n <= 0)
	            	    n = 1 ;	                    
	            }
	            for (int j=0; j<n; j++) {
	    	        double xVal = x[i-1] + (dx*(j+1)/n);
	    	        // Each subsegment adds K at its midpoint flow times its flow width, in hours
	    	        // converted to seconds.
	    	        volume += 60. * 60. * _outflowKTable.getYValue((x0+xVal)/2.) * (xVal-x0);
	    	        x0 = xVal ;
	    	        outflowStorageTable.addPair(xVal,volume) ;
	            }
	        }
	        // add last point
	        double bigFlow = 1000000 ;
	        double midVal = (x0 + bigFlow) / 2. ;
	        volume += 60. * 60. * _outflowKTable.getYValue(midVal) * (bigFlow-x0) ;
	        outflowStorageTable.addPair(bigFlow,volume) ;
	    }
		setHaveStorageTable(true) ;
	}

	private void setHaveStorageTable(boolean have) {
	    storageTableBuilt = have ;
	}
	
	private boolean haveStorageTable() {
	    return storageTableBuilt ;
	}
	
	private boolean haveAttenuationTables() {
	    if (attenuationTablesBuilt && haveStorageTable())
	        return true ;
	    return false ;
	}
	
	/**
	 * Both tables come from the same storage table, one for the full step and one for a quarter
	 * step, which the sub-step branch uses.
	 */
	private void buildAttenuationTables(double deltaTime) {
	    attenuationTable = new PairedValues() ;
	    buildAttenuationTable(deltaTime, attenuationTable) ;
	    attenuationTableQuarter = new PairedValues() ;
	    buildAttenuationTable(deltaTime/4., attenuationTableQuarter) ;
		attenuationTablesBuilt = true ;
	}

	private void buildAttenuationTable(double deltaTime, PairedValues table) {
	    double newDeltaTime = deltaTime * 60.0 * 60.0;
		if (!haveStorageTable())
		   buildOutflowStorageTable();
	    double outflow[] = outflowStorageTable.getXArray();
	    double storage[] = outflowStorageTable.getYArray();
	    int nPairs = outflowStorageTable.getPairCount();
	    for (int i=0; i<nPairs; i++) {
	        double xVal = outflow[i];
	        // With a constant K equal to the step, S = O·Δt, so each entry is 3O; a K of half the
	        // step gives 2O.
	        double yVal = 2.0 * storage[i] / newDeltaTime + xVal ;
	        table.addPair(xVal,yVal) ;
	    }
	}
	
    /**
     * This method will return the object associated with the specified field.
     * The field can be an instance variable of this object or of any of its
     * superclasses.
     * @param field The field for which the object will be returned.
     */
    public Object getFieldObject(Field field) {
        Object value = null;

        try {
            // The field is read reflectively; if access is refused, the superclass tries instead.
            value = field.get(this);
        } catch (IllegalAccessException iae) {
            // Check super class to see if it knows the field.
            value = super.getFieldObject(field);
        }

        return value;
    }

    /**
     * This method will try to set the value of the field to the specified object.
     * The field can be an instance variable of this object or of any of its
     * superclasses.
     * @param field The field to change
     * @param value The new value for the field
     * @return True if the field value was changed.
     */
    public boolean setFieldObject(Field field, Object value) {

        try {
            field.set(this, value);
            return true;
        } catch (IllegalAccessException iae) {
            // check the super class
            return super.setFieldObject(field, value);
        } catch (IllegalArgumentException iae) {
            // A value of the wrong type for the field is also passed to the superclass to handle.
            return super.setFieldObject(field, value);        
        }
    }
	
	/**
	 * Write routing data to the report.
	 * @param report
	 * @param methodElement
	 */
	public void outputReport(AlternativeInputReport report, org.jdom.Element methodElement) {
    	//Lag
        if (_isConstantLag) {
            // Constant values become attributes; tables become paired child elements holding the x
            // values and y values.
            methodElement.setAttribute("ConstLag", Double.toString(_constantLag));
        }
        else {
        	org.jdom.Element inflowElement = new org.jdom.Element ("Inflow");
        	methodElement.addContent(inflowElement);
        	XMLUtilities.createArrayElements(inflowElement, _inflowLagTable.getXArray());
        	org.jdom.Element lagElement = new org.jdom.Element ("Lag");
        	methodElement.addContent(lagElement);
        	XMLUtilities.createArrayElements(lagElement, _inflowLagTable.getYArray());
        }
        
    	//K
        if (_isConstantK) {
            methodElement.setAttribute("ConstK", Double.toString(_constantK));
        }
        else {
        	org.jdom.Element outflowElement = new org.jdom.Element ("Outflow");
        	methodElement.addContent(outflowElement);
        	XMLUtilities.createArrayElements(outflowElement, _outflowKTable.getXArray());
        	org.jdom.Element kElement = new org.jdom.Element ("K");
        	methodElement.addContent(kElement);
        	XMLUtilities.createArrayElements(kElement, _outflowKTable.getYArray());
        }
	}
}
