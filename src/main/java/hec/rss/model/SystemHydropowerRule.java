/*
 * Spreads a system-wide energy requirement across a set of reservoirs and turns it into a
 * generation target and a release flow for each reservoir at each step. initForecast resolves
 * _reservoirIndexArray into reservoirs, fetches the output series containers and checks the input
 * series. It then builds a ReservoirSystem and a GenerationRequirement and fills the requirement
 * and pattern series for the whole window. At each step, getDistributedValue or evaluateLimits33
 * reads the step's requirement, lets ReservoirSystem pick active groups and balance energy, and
 * calcStepGenReq scales the pattern and pushes targets into the child rules. copyChildInto and
 * addChildRule must run before initForecast, because childRules and every per-reservoir array
 * share the positions of _reservoirIndexArray; after the run, evaulatePerformance rebuilds the
 * total, deficit and per-reservoir generation series.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.SeasonalRecord;
import hec.model.TSRecord;
import hec.rss.server.RssComputeOptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;
import rma.util.RMAIO;

public class SystemHydropowerRule extends OpRule
{

	/**
	 * Values for m_powerReqSpecifiedAs. Only REQ_SPECIFIED_PLANT_FACTOR is tested here: it chooses
	 * the "-Plant Factor Requirement" input name and a unitless check, while every other value
	 * uses "-Energy Requirement" and an energy-unit check.
	 */
	public static final int REQ_SPECIFIED_PLANT_FACTOR = 10,
			REQ_SPECIFIED_DAILY = 11, REQ_SPECIFIED_WEEKLY = 12,
			REQ_SPECIFIED_MONTHLY = 13, REQ_SPECIFIED_SEASONALLY = 14;

	/**
	 * Values for m_dailyGenerationPattern. With LOCAL_GENERATION, each reservoir uses its own
	 * pattern series from _resGenPatternTable; any other value uses the single system pattern in
	 * powerPatternTS.
	 */
	public static final int LOCAL_GENERATION = 0, SPECIFY_GENERATION = 1;

	/**
	 * Values for m_powerReqVariation, which is handed unchanged to GenerationRequirement.
	 */
	public static final int MONTHLY_VARIATION = 0, SEASONAL_VARIATION = 1;

	/**
	 * Values for m_generationPeriod. evaulatePerformance treats the timestep value as one step per
	 * period and daily as 86400 seconds per period, and it treats any other value as weekly
	 * (604800 seconds).
	 */
	public static final int GENERATION_PERIOD_TIMESTEP = 0, GENERATION_PERIOD_DAILY = 1,
			GENERATION_PERIOD_WEEKLY = 2;

	public static final double MW_CONST_ENGLISH = 0.0010241218789674143, MW_CONST_SI = 2.723311546840959e-06;

	/**
	 * Overwritten in initForecast from the JVM system property RSSYSPOWDEBUG. When it is true,
	 * each evaluation appends a row to syspowerout.csv.
	 */
	public boolean DEBUG = false;

	private boolean m_usePlantFactor = true;

	boolean m_independantPowerReq;

	// power pattern
	int m_dailyGenerationPattern;

	/**
	 * Supplies the system pattern that generateSysEnergyReqTS writes into powerPatternTS, and it
	 * also passes that pattern to distributeRequirement. copyChildInto replaces it with the child
	 * rule's container.
	 */
	PowerGenerationPatternContainer m_powerPatternContainer = new PowerGenerationPatternContainer();

	/**
	 * Pattern containers for individual reservoirs. getResGenPattern looks them up with an
	 * autoboxed Integer reservoir index, so an entry only matches if its key is an Integer equal
	 * to that index.
	 */
	Hashtable<Object, PowerGenerationPatternContainer> _resGenPatternTable = null;

	// power requirement
	double[] m_monthlyPowerRequirement;

	/**
	 * Seasonal requirement that is passed to the GenerationRequirement constructor, together with
	 * the monthly array and the period and day settings below.
	 */
	SeasonalRecord m_seasonalPowerRequirement = new SeasonalRecord();

	int m_powerReqVariation;

	/**
	 * Defaults to plant factor, so a rule that never goes through copyChildInto checks for a
	 * unitless input series.
	 */
	int m_powerReqSpecifiedAs = REQ_SPECIFIED_PLANT_FACTOR;

	int m_startingDay;

	int m_dayBelongsToTerm;

	int m_startDayOfPeriod;

	int m_generationPeriod;

	/**
	 * Element indexes of the reservoirs in this rule. Position i here is position i in reservoirs,
	 * childRules, the per-reservoir work arrays and the per-reservoir series, and it is assumed to
	 * match group i of reservoirSystem.
	 */
	int[] _reservoirIndexArray = new int[0];

	// transient data

	private transient ReservoirSystem reservoirSystem;

	/**
	 * ReservoirSystem.updateGroupStates rewrites reservoirActive at each step. tempActive is only
	 * read when writing debug rows.
	 */
	private transient boolean[] reservoirActive, tempActive;

	private transient ReservoirElement[] reservoirs;

	/**
	 * Per-reservoir working values, one slot per position of _reservoirIndexArray, allocated in
	 * initForecast. initOperationStep resets energy, capacity, flow and generation at the start of
	 * each step.
	 */
	private transient double[] reservoirEnergy, reservoirCapacity,
			reservoirFlow,reservoirGeneration,reservoirStepGen,reservoirStorage;

	/**
	 * Energy-generated series of every power plant of each reservoir that is not storage-only, in
	 * reservoir order. evaulatePerformance sums them into totalGenerationTS.
	 */
	private transient doubleArrayContainer[] plantFlowContainers = null;

	/**
	 * Gives, for each entry of plantFlowContainers, the position of the reservoir that owns the
	 * plant.
	 */
	private transient Integer[] plantReservoirIndices;

	private transient doubleArrayContainer powerPatternTS = null;

	/**
	 * Built only for LOCAL_GENERATION. Each array holds window steps + 1 values, so the last step
	 * of the window can be indexed.
	 */
	private transient doubleArrayContainer[] reservoirPatternTS = null;

	/**
	 * System-level series fetched by initForecast from this rule's series proxies.
	 * energyRequiredTS is filled for the whole window before the run, and the others are written
	 * at each step or in evaulatePerformance.
	 */
	private transient doubleArrayContainer energyRequiredTS, totalGenerationTS,
			generationDeficitTS,projectedEnergyTS,
			finalSystemGenTS;

	private transient doubleArrayContainer[] reservoirGenerationTS,reservoirFinalGenTS;

	private transient GenerationRequirement generationRequirement;

	private transient doubleArrayContainer[] storageTSContainers = null;

	/**
	 * Scratch arrays for a single period, sized to period.firstStep. calcStepGenReq only
	 * reallocates them when they are too short.
	 */
	private transient double[] stepRequirement, stepLowerBounds, stepUpperBounds;

	/**
	 * Sum of the installed capacity of all plants on reservoirs that are not storage-only. It is
	 * passed to GenerationRequirement.
	 */
	private transient double totalInstalledCapacity;

	private transient double genRequirement;

	/**
	 * Number of steps in the generation period at the window start, as reported by
	 * GenerationRequirement.
	 */
	private transient int periodSteps;

	/**
	 * Child rule for each reservoir position. calcStepGenReq sends energy and flow requirements to
	 * it, and initForecast reads its pass-through and storage-only flags.
	 */
	private transient SystemHydropowerOpRule[] childRules;

	/**
	 * Storage zones of the reservoirs that were active at initialization. It is given to
	 * reservoirSystem and reused by evaulatePerformance.
	 */
	private transient SystemStorageDefinition storageDefinition;

	/**
	 * When true, initForecast requires the requirement input record, rejects it if its units are
	 * wrong, and hands it to GenerationRequirement.
	 */
	private boolean _useEnergyRequiredTimeSeries = false;

	private transient TSRecord energyRequiredRecord;
	
	// debug output
	BufferedWriter _bufout;
	File _fileout;

	@Override
	public int getRuleLimitType() {
		return 0;
	}

	/**
	 * Computes each reservoir's flow requirement for this step and copies it into values, which
	 * must hold at least as many entries as there are reservoirs. values is left untouched when
	 * there are no groups, the step's requirement is zero or negative, or no rule matches.
	 */
	void getDistributedValue(RunTimeStep step, double[] values,
			DecisionEngine engine) {
		if (reservoirSystem == null || reservoirSystem.getGroupCount() <= 0) {
			return;
		}

		// if no power required, don't adjust anything
		double powerReq = energyRequiredTS.array[step.step];
		if (powerReq <= 0.0) {
			if (DEBUG) {
				RunTimePeriod outPeriod = new RunTimePeriod();
				writeDebugOutput(outPeriod, powerReq, -1.0);
			}
			return;
		}

		// update group powered designations
		int numMatching = reservoirSystem.countMatchingRules(step, this);
		// Group states are written into reservoirActive before the early return below, so the
		// array reflects this step even when nothing is turned on.
		reservoirSystem.updateGroupStates(reservoirActive);

		// skip if nothing turned on
		if (numMatching <= 0) {
			if (DEBUG) {
				RunTimePeriod outPeriod = new RunTimePeriod();
				writeDebugOutput(outPeriod, powerReq, -1.0);
			}
			return;
		}

		// determine where first step is
		RunTimePeriod period = generationRequirement.getRunTimePeriod(step);

		// Generation already in the period, taken before the decision is applied. It feeds
		// balanceSystem and the debug row.
		double generationSum = reservoirSystem.getTotalPower(period);
		// update group generation requirement
		reservoirSystem.applyDecision(period, engine, this);

		// reservoirEnergy and reservoirCapacity are passed in for balanceSystem to fill, and
		// calcStepGenReq then reads them. Apart from initOperationStep's reset, nothing in this
		// class writes them.
		reservoirSystem.balanceSystem(period, powerReq, generationSum,
				reservoirEnergy, reservoirGenerationTS,
				projectedEnergyTS, reservoirCapacity);

		// now update step generation requirements for each plant
		calcStepGenReq(period);

		if (DEBUG) {
			writeDebugOutput(period, powerReq, generationSum);
		}

		// Hands the flows that calcStepGenReq set to the caller. Slots of inactive groups keep the
		// zero set by initOperationStep.
		int lng = reservoirFlow.length;
		for (int i = 0; i < lng; i++)
			values[i] = reservoirFlow[i];
	}

	public ReservoirElement[] getReservoirArray() {
		return reservoirs;
	}

	public void evaluateSysLimits(RunTimeStep step, int planNumber) {
		evaluateLimits(step, planNumber);
	}

	SystemHydropowerOpRule[] getChildList() {
		return childRules;
	}

	/**
	 * Appends each resolvable reservoir to resList in index order and creates a list when resList
	 * is null. Indexes that resolve to no element are skipped. The system comes from the field, or
	 * from getRssSystem when the field is unset.
	 */
	public List<ReservoirElement> getReservoirs(List<ReservoirElement> resList) {
		if (resList == null)
			resList = new ArrayList<ReservoirElement>();
		if (_reservoirIndexArray == null) {
			return resList;
		}
		RssSystem system = super.system;
		if (system == null) {
			system = super.getRssSystem();
		}
		int lng = _reservoirIndexArray.length;
		int resIndex;
		ReservoirElement res;
		for (int i = 0; i < lng; i++) {
			resIndex = _reservoirIndexArray[i];
			if ((res = (ReservoirElement) system.getElement(resIndex)) != null) {
				resList.add(res);
			}
		}
		return resList;

	}


	/**
	 * Stores input in every position whose reservoir index equals index, so a reservoir listed
	 * twice gets the same child twice. When the array is missing or shorter than the index array
	 * it is replaced, which drops children added earlier. A null input is ignored.
	 */
	public void addChildRule(SystemHydropowerOpRule input, int index) {
		if (input == null)
			return;
		if (childRules == null || childRules.length < _reservoirIndexArray.length)
			childRules = new SystemHydropowerOpRule[_reservoirIndexArray.length];
		for (int i = 0; i < _reservoirIndexArray.length; i++) {
			if (_reservoirIndexArray[i] == index) {
				childRules[i] = input;
			}
		}
	}

	/**
	 * Returns the child stored for the last position matching index, or null when none has been
	 * added.
	 */
	public SystemHydropowerOpRule getChildRule(int index) {
		SystemHydropowerOpRule childRule = null;
		if (childRules == null)
			return null;
		for (int i = 0; i < _reservoirIndexArray.length; i++) {
			if (_reservoirIndexArray[i] == index) {
				childRule = childRules[i];
			}
		}
		return childRule;
	}

	public int getPeriodSteps() {
		return periodSteps;
	}

	@Override
	public void evaluateLimits(RunTimeStep step, int planNumber) {
		// nothing here
	}

	/**
	 * Runs the same sequence as getDistributedValue, but passes a null engine to applyDecision and
	 * does not copy flows out.
	 */
	public void evaluateLimits33(RunTimeStep step, int planNumber) {
		if (reservoirSystem == null || reservoirSystem.getGroupCount() <= 0) {
			return;
		}

		// if no power required, don't adjust anything
		double powerReq = energyRequiredTS.array[step.step];
		if (powerReq <= 0.0) {
			if (DEBUG) {
				RunTimePeriod outPeriod = new RunTimePeriod();
				writeDebugOutput(outPeriod, powerReq, -1.0);
			}
			return;
		}

		// update group powered designations
		int numMatching = reservoirSystem.countMatchingRules(step, this);
		reservoirSystem.updateGroupStates(reservoirActive);

		// skip if nothing turned on
		if (numMatching <= 0) {
			if (DEBUG) {
				RunTimePeriod outPeriod = new RunTimePeriod();
				writeDebugOutput(outPeriod, powerReq, -1.0);
			}
			return;
		}

		// determine where first step is
		RunTimePeriod period = generationRequirement.getRunTimePeriod(step);

		double generationSum = reservoirSystem.getTotalPower(period);
		// update group generation requirement
		reservoirSystem.applyDecision(period, null, this);

		reservoirSystem.balanceSystem(period, powerReq, generationSum,
				reservoirEnergy, reservoirGenerationTS,
				projectedEnergyTS, reservoirCapacity);

		// now update step generation requirements for each plant
		calcStepGenReq(period);

		if (DEBUG) {
			writeDebugOutput(period, powerReq, generationSum);
		}
	}

	/**
	 * Builds a generation pattern for each active reservoir over the period, scales it to the
	 * reservoir's energy target, and derives that step's generation and flow requirement. Example:
	 * with period.firstStep=24, period.lastStep=5, step 100 and a 200-step window, pattern entries
	 * 95..118 land in stepRequirement[0..23], the generation is stepRequirement[5], and the flow
	 * uses the sum of stepRequirement[5..23].
	 */
	private void calcStepGenReq(RunTimePeriod period) {
		// Arrays only grow. The three scratch arrays are allocated together, so checking
		// stepRequirement alone is enough.
		if (stepRequirement == null || stepRequirement.length < period.firstStep) {
			stepRequirement = new double[period.firstStep];
			stepLowerBounds = new double[period.firstStep];
			stepUpperBounds = new double[period.firstStep];
		} else {
			Arrays.fill(stepRequirement, 0.0);
		}
		
		int totalSteps = period.step.rtw.getNumSteps();
		// Window index of the period's first step. It is negative when the period started before
		// the window; for example, step 3 at offset 5 gives -2.
		int iFirstStep = period.step.step - period.lastStep;

		// With iFirstStep=-2, the copy reads from pattern index 0 into stepRequirement index 2,
		// and nSteps drops from 24 to 22, so the slots before the window stay zero.
		int ilsStart = iFirstStep >= 0 ? iFirstStep : 0;
		int ifsStart = iFirstStep >= 0 ? 0 : -iFirstStep;
		int nSteps = period.firstStep;
		if (iFirstStep < 0)
			nSteps += iFirstStep;
		// Trims the copy at the end of the window. Pattern arrays hold steps + 1 values, hence the
		// -1: step 190, offset 5, length 24 and 200 steps give 209-200-1=8, so 16 values (indexes
		// 185..200) are copied.
		if (iFirstStep + period.firstStep > totalSteps) {
			nSteps -= (iFirstStep + period.firstStep - totalSteps - 1);
		}
		// Upper limit of the span handed to scalePattern. It starts at length minus offset (19 in
		// the example) and is cut by the same end-of-window overshoot (19-8=11).
		int iUpperBound = period.firstStep - period.lastStep;
		if (iFirstStep + period.firstStep > totalSteps) {
			iUpperBound -= (iFirstStep + period.firstStep - totalSteps - 1);
		}
		int nRes = reservoirEnergy.length;
		int iLastStep = period.firstStep;
		int iIncrement = period.lastStep;

		int deltaSeconds = period.step.getTimeStepSeconds();

		ReservoirSystemGroup group;
		
		for (int iRes = 0; iRes < nRes; iRes++) {
			group = reservoirSystem.getGroup(iRes);

			
			// Inactive groups are skipped. Their flow and generation slots keep the reset values
			// from initOperationStep.
			if (!group.isActive())
			{
				continue; // not all groups will necessarily be POWER
			}
			// Loads this group's upper and lower power bounds for scalePattern.
			group.copyPowerSeries(stepUpperBounds, stepLowerBounds);
			// Cleared for each reservoir because the copy below may not cover every slot near the
			// window edges.
			Arrays.fill(stepRequirement, 0.0);
			if (m_dailyGenerationPattern == LOCAL_GENERATION) {
				System.arraycopy(reservoirPatternTS[iRes].array, ilsStart,
						stepRequirement, ifsStart, nSteps);
			} else {
				System.arraycopy(powerPatternTS.array, ilsStart,
						stepRequirement, ifsStart, nSteps);
			}
			// Scales stepRequirement in place, since it is read back afterward, using the
			// reservoir's energy target, the current offset, the upper span limit and the group's
			// bounds.
			PowerGenerationPatternContainer.scalePattern(stepRequirement,
					reservoirEnergy[iRes], period.lastStep, iUpperBound,
					stepLowerBounds, stepUpperBounds);
			// generation requirement at the current step, never negative
			reservoirGeneration[iRes] = stepRequirement[period.lastStep];
			if ( reservoirGeneration[iRes] < 0.)
				reservoirGeneration[iRes] = 0.;

			// childRules[iRes] must exist for every active group, or this call fails.
			childRules[iRes].setEnergyRequirement(period.step, reservoirGeneration[iRes]);
			
			double flowReq = 0.;
			// sum of the pattern over the remaining steps of the period
			double total = 0.;
			// Sums the scaled pattern from the current offset to the end of the period, giving the
			// share of the remaining period that the current step takes.
			for (int i = iIncrement; i < iLastStep; i++) {

				total += stepRequirement[i];
			}
			
			// Example: capacity 1000, total 50, current pattern value 10 and 3600-second steps
			// give 1000/50*10 = 200, which is then divided by 3600 and converted with DSDT_TO_Q. A
			// zero total leaves the flow at 0.
			if (total > 0.)
			{
				//only divide if it won't cause issues
				flowReq = reservoirCapacity[iRes]  / total
						* stepRequirement[iIncrement]
						/ deltaSeconds* Storage.DSDT_TO_Q;
				
			}
			reservoirFlow[iRes] = flowReq;
			childRules[iRes].setFlowRequirement(period.step, flowReq);
		}
	}

	/**
	 * Looks up the generation for an element index. It returns negative infinity when the arrays
	 * are not built, when the index is not in this rule, or when calcStepGenReq has not set that
	 * reservoir since initOperationStep.
	 */
	protected double getReservoirGeneration(int resIndex) {
		double result = Double.NEGATIVE_INFINITY;
		if (reservoirs == null || reservoirGeneration == null) {
			return result;
		}

		int lng = _reservoirIndexArray.length;
		for (int i = 0; i < lng; i++) {
			if (_reservoirIndexArray[i] == resIndex) {
				result = reservoirGeneration[i];
				break;
			}
		}

		return result;
	}

	public PowerGenerationPatternContainer getResGenPattern(int resIndex) {
		if (_resGenPatternTable == null) {
			return null;
		}
		return _resGenPatternTable.get(resIndex);
	}

	/*
	 * return a deep cloned copy of the reservoir generation pattern table
	 */
	public Hashtable<Object, PowerGenerationPatternContainer> getResGenPatternTableClone() {
		// Clones each container into a new table. Only the values are cloned; the key objects are
		// shared with the original table.
		Hashtable<Object, PowerGenerationPatternContainer> result;
		if (_resGenPatternTable == null) {
			return null;
		}
		result = new Hashtable();
		Enumeration keys = _resGenPatternTable.keys();
		Object id;
		while (keys.hasMoreElements()) {
			id = keys.nextElement();
			result.put(id, (PowerGenerationPatternContainer) _resGenPatternTable
					.get(id).clone());
		}
		return result;
	}


	
	/**
	 * Builds all per-reservoir arrays, series containers and the reservoir system for a run.
	 * Returns 0 on success and 1 when a reservoir or a required series is missing or a series has
	 * the wrong units.
	 * childRules must already be allocated through addChildRule, because it is indexed directly
	 * here.
	 */
	protected int initForecast(RunTimeWindow window) {
		// NOTE this uses reservoir definitions at this level to
		// determine appropriate turbine generation info
		if (_reservoirIndexArray == null) {
			// With no index array there is nothing to set up, so the method succeeds without
			// allocating anything. Later calls that index the per-reservoir arrays depend on this
			// setup having run.
			return 0;
		}

		// generate lists for use with multiple reservoirs
		List arTsCon = new ArrayList(); // releases
		List resCon = new ArrayList(); // matching reservoirs
		List storCon = new ArrayList();

		int lng = _reservoirIndexArray.length;

		reservoirActive = new boolean[lng];
		tempActive = new boolean[lng];

		reservoirs = new ReservoirElement[lng];

		reservoirEnergy = new double[lng];

		reservoirCapacity = new double[lng];

		reservoirFlow = new double[lng];
		
		reservoirGeneration = new double[lng];
		
		reservoirStepGen = new double[lng];
		
		reservoirStorage = new double[lng];

		totalInstalledCapacity = 0;

		// An index that does not resolve to a reservoir fails the setup, as every later step
		// needs each slot of reservoirs filled.
		for (int i = 0; i < lng; i++) {

		  // The loop stops at the first unresolved reservoir and returns 1, so every later step
		  // can rely on all slots of reservoirs being filled.
		  ReservoirElement reservoir = ((RssTSLocationObject) this).getSystem()
					.findReservoir(_reservoirIndexArray[i]);
			if (reservoir != null) {

				reservoirs[i] = reservoir;
				// set active status from the child rule
				boolean storageOnly = false;
				// A reservoir is active only if its child rule exists and is not
				// pass-through-only. A storage-only child adds no plants, so it adds nothing to
				// plantFlowContainers or totalInstalledCapacity.
				reservoirActive[i] = false;
				if (childRules[i] != null) {
					storageOnly = childRules[i].getContributeStorageOnly();
					boolean passThruOnly = childRules[i].getPassThruOnly();
					if (!passThruOnly) {
						reservoirActive[i] = true;
					}
				}
				if (!storageOnly) {
					PowerPlant[] powerPlants = reservoir.getPowerPlants();
					for (int j = 0; j < powerPlants.length; j++) {
						arTsCon.add(((RssTSLocationObject) powerPlants[j]
								.getAdjustableFlow())
								.getTSContainer(VID_PWR_ENGYGEN));
						resCon.add(Integer.valueOf(i));
						totalInstalledCapacity += powerPlants[j]
								.getInstalledCapacity();
					}
				}
				// Every resolved reservoir contributes a pool-elevation container, whether or not
				// it is storage-only.
				storCon.add(((RssTSLocationObject) reservoir
						.getStorageFunction()).getTSContainer(VID_POOL_ELEV));
			} else {
				super.system.printErrorMessage("SystemHydropowerRule.initialize: "
						+ "failed to find reservoir " + _reservoirIndexArray[i]);
				return 1;
			}
		}
		
        // Uses the active flags set above, so pass-through-only reservoirs and those without a
        // child rule are left out of the storage definition.
        storageDefinition = ReservoirSysOp.getSystemStorageDefinitionForZones(super.system, reservoirs, reservoirActive);
        
		plantFlowContainers = new doubleArrayContainer[arTsCon.size()];
		arTsCon.toArray(plantFlowContainers);

		plantReservoirIndices = new Integer[resCon.size()];
		resCon.toArray(plantReservoirIndices);

		storageTSContainers = new doubleArrayContainer[storCon.size()];
		storCon.toArray(storageTSContainers);

		// Cleared first so that a failed lookup on a second initialization leaves null rather than
		// the previous run's container.
		energyRequiredTS = null;
		totalGenerationTS = null;
		powerPatternTS = null;
		generationDeficitTS = null;

		String tName = super.getTSProxyName();

		energyRequiredTS = ((RssTSLocationObject) this)
				.getTSContainer(tName, VID_PWR_ENGYPERREQD);
		totalGenerationTS = ((RssTSLocationObject) this)
				.getTSContainer(tName, VID_PWR_ENGYPERGEN);
		powerPatternTS = ((RssTSLocationObject) this).getTSContainer(tName,
				VID_PWR_ENGYPATTERN);

		generationDeficitTS = ((RssTSLocationObject) this)
				.getTSContainer(tName, VID_PWR_ENGYVIOL);
		
		// The projected and final system series are named with "-Projected" and "-Final" suffixes
		// on the rule's proxy name.
		projectedEnergyTS = ((RssTSLocationObject) this).getTSContainer(tName+"-Projected",
				VID_OPRULE_STOR_BAL_INDEX);
		finalSystemGenTS = ((RssTSLocationObject) this).getTSContainer(tName+"-Final",
				VID_OPRULE_STOR_BAL_INDEX);
		
		reservoirGenerationTS = new doubleArrayContainer[lng];
		reservoirFinalGenTS = new doubleArrayContainer[lng];
		for (int i=0;i<lng;i++)
		{
			// Per-reservoir series are named "<rule proxy name>-<reservoir name>", with "-Final"
			// added for the series that evaulatePerformance computes for each reservoir alone.
			String resTSName = tName + "-" + reservoirs[i].getName();

			reservoirGenerationTS[i] = ((RssTSLocationObject) this).getTSContainer(resTSName,
					VID_OPRULE_STOR_BAL);
			reservoirFinalGenTS[i] = ((RssTSLocationObject) this).getTSContainer(resTSName+"-Final",
					VID_OPRULE_STOR_BAL_INDEX);
		}

		// The required-energy container is mandatory, because every evaluation reads it by step
		// index.
		if (energyRequiredTS == null) {
			super.system
					.printErrorMessage("SystemHydropowerRule.initialize: "
							+ "failed to get required energy time series container");
			return 1;
		}

		if (useEnergyRequiredTimeSeries()) {
			TSRecordProxy rp;
			// The input name depends on how the requirement is specified: plant factor reads
			// "-Plant Factor Requirement", and everything else reads "-Energy Requirement".
			if (m_powerReqSpecifiedAs == REQ_SPECIFIED_PLANT_FACTOR) {
				rp = ((RssTSLocationObject) this).getTSRecordProxy(tName
						+ "-Plant Factor Requirement",
						VID_ENERGYREQUIRED_TSINPUT);
			} else {
				rp = ((RssTSLocationObject) this).getTSRecordProxy(tName
						+ "-Energy Requirement", VID_ENERGYREQUIRED_TSINPUT);
			}
			if (rp == null) {
				super.system
						.printErrorMessage("SystemHydropowerRule.initialize: "
								+ "failed to get required energy time series container");
				return 1;
			}
			energyRequiredRecord = rp.getTSRecord();
			if (energyRequiredRecord == null) {
				super.system
						.printErrorMessage("SystemHydropowerRule.initialize: "
								+ "failed to get required energy time series container");
				return 1;
			} else {
				// check to make sure the units are MWH if Plant factor not
				// specified
				if (m_powerReqSpecifiedAs == REQ_SPECIFIED_PLANT_FACTOR) {
					// Plant-factor input must carry units beginning with "UN", that is, unitless.
					if (!energyRequiredRecord.getUnits().startsWith("UN")) {
						super.system
								.printErrorMessage("SystemHydropowerRule.initialize: "
										+ "Input Time Series for required energy must be unitless for Plant Factor");
						super.system.printErrorMessage("System Hydropower Rule Name - "
								+ this.getName());
						super.system.printErrorMessage("Record - "
								+ energyRequiredRecord.getDSSPathname());
						return 1;
					}
				} else if (!energyRequiredRecord.getUnits().equalsIgnoreCase(
						hec.data.Parameter.getUnitsStringForSystem(
								hec.data.Parameter.PARAMID_ENERGY, super.system
										.getUnitSystem()))) {
				    super.system
							.printErrorMessage("SystemHydropowerRule.initialize: "
									+ "Input Time Series for required energy must have units of MWH");
					super.system.printErrorMessage("System Hydropower Rule Name - "
							+ this.getName());
					super.system.printErrorMessage("Record - "
							+ energyRequiredRecord.getDSSPathname());

					return 1;
				}
			}
		}

		// The ReservoirSystem is only created once every input check has passed, so a failed setup
		// returns before any groups exist.
		reservoirSystem = new ReservoirSystem(super.system, reservoirs);
		reservoirSystem.initialize(window);

        reservoirSystem.setStorageDefinition(storageDefinition);
		
		// determine contributing storage only
        for (int i=0;i<lng;i++)
        {
			boolean storageOnly = false;
			if (childRules[i] != null)
			{
				storageOnly = childRules[i].getContributeStorageOnly();
			}
            // Marks the group holding each reservoir as storage-only when its child says so. A
            // reservoir without a child is not marked.
            ReservoirSystemGroup group = reservoirSystem.findGroup(this.reservoirs[i]);
            group.setStorageOnly(storageOnly);
        }
		// Created after the plant loop, so it receives the full installed capacity that
		// plant-factor requirements need.
		generationRequirement = new GenerationRequirement(
				m_powerReqVariation, m_powerReqSpecifiedAs,
				m_monthlyPowerRequirement, m_generationPeriod,
				m_startDayOfPeriod, m_startingDay, m_dayBelongsToTerm,
				m_seasonalPowerRequirement, totalInstalledCapacity,
				super.system);

		if (useEnergyRequiredTimeSeries()) {
			// The input record must be set before generateSysEnergyReqTS, because that method
			// distributes the requirement across the window.
			generationRequirement.setTimeSeries(energyRequiredRecord);
		}

		generateSysEnergyReqTS(window);
		periodSteps = generationRequirement.getPeriodSteps(window
				.getRunTimeStepAtTime(window.getStartTime()));

		RssComputeOptions reqOpt = super.system.getComputeOptions();
		if (!reqOpt.noSysHydroRoutingSteps()) {
			super.system.printMessage("Number of Routing Steps = "
					+ Integer.toString(periodSteps)
					+ " for analysis of System Hydropower Rule "
					+ this.getName());
		}

		// The debug file is opened last, because its header asks reservoirSystem for group column
		// names.
		if (Boolean.getBoolean("RSSYSPOWDEBUG")) {
			DEBUG = true;
			initDebugOutput();
		} else {
			DEBUG = false;
		}
		return 0;

	}

	/**
	 * Fills powerPatternTS, and in local mode each reservoir's pattern, for the whole window. It
	 * then has generationRequirement write the requirement for each step into energyRequiredTS.
	 */
	private void generateSysEnergyReqTS(RunTimeWindow dssOperationWindow) {
		// initialize reservoir level pattern time containers if using
		// pattern from RES level
		int lng = dssOperationWindow.getNumSteps();
		if (m_dailyGenerationPattern == LOCAL_GENERATION) {
			m_powerPatternContainer.setUseLocalGeneration(true);
			m_powerPatternContainer.setResIds(_reservoirIndexArray);
			m_powerPatternContainer.setResPatternContainer(_resGenPatternTable);

			int iLng = _reservoirIndexArray.length;
			reservoirPatternTS = new doubleArrayContainer[iLng];

			for (int i = 0; i < iLng; i++) {
				reservoirPatternTS[i] = new doubleArrayContainer();
				// Each local pattern holds steps + 1 values. A reservoir without its own pattern
				// gets all ones, which scaling then turns into an even spread.
				reservoirPatternTS[i].array = new double[lng + 1];
				PowerGenerationPatternContainer resGenPattern = getResGenPattern(_reservoirIndexArray[i]);
				if (resGenPattern != null) {
					resGenPattern.fillPatternTS(dssOperationWindow,
							reservoirPatternTS[i].array);
				} else {
					Arrays.fill(reservoirPatternTS[i].array, 1.);
				}
			}
		}

		// The system pattern is always filled, even in local mode, because distributeRequirement
		// reads it.
		m_powerPatternContainer.fillPatternTS(dssOperationWindow,
				powerPatternTS.array);

		// fill arrays
		generationRequirement.distributeRequirement(dssOperationWindow,
				m_powerPatternContainer, powerPatternTS.array,
				energyRequiredTS.array);
	}

	/**
	 * Resets per-step state before evaluation. Generation starts at negative infinity so that
	 * reservoirs skipped by calcStepGenReq report no target. reservoirStepGen and reservoirStorage
	 * are not reset.
	 */
	public int initOperationStep(RunTimeStep step) {
		int lng = _reservoirIndexArray.length;
		for (int i = 0; i < lng; i++) {
			reservoirActive[i] = false;
			reservoirEnergy[i]=0.0;
			reservoirCapacity[i] = 0.0;
			reservoirFlow[i] = 0.0;
			reservoirGeneration[i]= Double.NEGATIVE_INFINITY;
		}
		return 0;
	}


	/**
	 * Appends proxies to input and returns it. Type 0 adds the output series at system level and
	 * for each reservoir, type 1 adds the requirement input when it is in use, and any other type
	 * adds nothing.
	 */
	@Override
	public Vector getActiveTSRecordProxies(Vector input, int type) {
		// NOTE default type = 0;
		String tName = super.getTSProxyName();
		if (type == 0) {
			TSRecordProxy rp = ((RssTSLocationObject) this).getTSRecordProxy(
					tName, VID_PWR_ENGYPATTERN);
			if (rp != null)
				input.addElement(rp);
			rp = ((RssTSLocationObject) this).getTSRecordProxy(tName,
					VID_PWR_ENGYPERGEN);
			if (rp != null)
				input.addElement(rp);
			rp = ((RssTSLocationObject) this).getTSRecordProxy(tName,
					VID_PWR_ENGYPERREQD);
			if (rp != null)
				input.addElement(rp);
			rp = ((RssTSLocationObject) this).getTSRecordProxy(tName,
					VID_PWR_ENGYVIOL);
			if (rp != null)
				input.addElement(rp);
			
			rp = ((RssTSLocationObject) this).getTSRecordProxy(tName+"-Projected",
					VID_OPRULE_STOR_BAL_INDEX);
			if (rp != null)
				input.addElement(rp);
			rp = ((RssTSLocationObject) this).getTSRecordProxy(tName+"-Final",
					VID_OPRULE_STOR_BAL_INDEX);
			if (rp != null)
				input.addElement(rp);

			
			if (super.system != null && _reservoirIndexArray != null
					&& _reservoirIndexArray.length > 0) {
				int numRes = _reservoirIndexArray.length;
				ReservoirElement resElement;
				String resName;
				for (int i = 0; i < numRes; i++) {
					// Reservoirs that cannot be resolved are skipped, as are proxies that do not
					// exist.
					resElement = super.system.findReservoir(_reservoirIndexArray[i]);
					if (resElement != null) {
						resName = resElement.getName();
						String resTSName = tName + "-" + resName;
						if ((rp = ((RssTSLocationObject) this).getTSRecordProxy(resTSName,
								VID_OPRULE_STOR_BAL)) != null) {
							input.addElement(rp);
						}
						if ((rp = ((RssTSLocationObject) this).getTSRecordProxy(resTSName+"-Final",
								VID_OPRULE_STOR_BAL_INDEX)) != null) {
							input.addElement(rp);
						}	
					}
				}
			}
		}
		if (type == 1 && useEnergyRequiredTimeSeries()) {
			TSRecordProxy rp;
			if (m_powerReqSpecifiedAs == REQ_SPECIFIED_PLANT_FACTOR) {
				rp = ((RssTSLocationObject) this).getTSRecordProxy(tName
						+ "-Plant Factor Requirement",
						VID_ENERGYREQUIRED_TSINPUT);
			} else {
				rp = ((RssTSLocationObject) this).getTSRecordProxy(tName
						+ "-Energy Requirement", VID_ENERGYREQUIRED_TSINPUT);
			}
			if (rp != null) {
				input.addElement(rp);
			}
		}

		return input;
	}

	/**
	 * Adds any missing time series proxies used by this rule.
	 */
	@Override
	public void updateTSProxyList() {
		String tName = super.getTSProxyName();
		TSRecordProxy rp;
		if ((rp = ((RssTSLocationObject) this).getTSRecordProxy(tName,
				VID_PWR_ENGYPATTERN)) == null) {
			((RssTSLocationObject) this).addTSRecordProxy(tName,
					155);
		}
		if ((rp = ((RssTSLocationObject) this).getTSRecordProxy(tName,
				VID_PWR_ENGYPERGEN)) == null) {
			((RssTSLocationObject) this).addTSRecordProxy(tName,
					156);
		}
		if ((rp = ((RssTSLocationObject) this).getTSRecordProxy(tName,
				VID_PWR_ENGYPERREQD)) == null) {
			((RssTSLocationObject) this).addTSRecordProxy(tName,
					157);
		}
		if ((rp = ((RssTSLocationObject) this).getTSRecordProxy(tName,
				VID_PWR_ENGYVIOL)) == null) {
			((RssTSLocationObject) this).addTSRecordProxy(tName,
					159);
		}
		
		if ((rp = ((RssTSLocationObject) this).getTSRecordProxy(
				tName+"-Projected",
				VID_OPRULE_STOR_BAL_INDEX)) == null) {
			((RssTSLocationObject) this).addTSRecordProxy(
					tName+"-Projected",
					167);
		}

		
		if ((rp = ((RssTSLocationObject) this).getTSRecordProxy(
				tName+"-Final",
				VID_OPRULE_STOR_BAL_INDEX)) == null) {
			((RssTSLocationObject) this).addTSRecordProxy(
					tName+"-Final",
					167);
		}
		
		
		
		
		// Unlike the proxies above, the requirement input proxy is added without first being
		// looked up.
		if (useEnergyRequiredTimeSeries()) {
			if (m_powerReqSpecifiedAs == REQ_SPECIFIED_PLANT_FACTOR) {
				((RssTSLocationObject) this).addTSRecordProxy(tName
						+ "-Plant Factor Requirement",
						196);
			} else {
				((RssTSLocationObject) this).addTSRecordProxy(tName
						+ "-Energy Requirement", 196);
			}
		}
		if (super.system != null && _reservoirIndexArray != null
				&& _reservoirIndexArray.length > 0) {
			int numRes = _reservoirIndexArray.length;
			ReservoirElement resElement;
			String resName;
			for (int i = 0; i < numRes; i++) {
				// Per-reservoir proxies are created only for indexes that resolve to a reservoir.
				resElement = super.system.findReservoir(_reservoirIndexArray[i]);
				if (resElement != null) {
					resName = resElement.getName();
					String resTSName = tName + "-" + resName;
					if ((rp = ((RssTSLocationObject) this).getTSRecordProxy(resTSName,
							VID_OPRULE_STOR_BAL)) == null) {
						((RssTSLocationObject) this).addTSRecordProxy(resTSName,
								89);
					}
					if ((rp = ((RssTSLocationObject) this).getTSRecordProxy(resTSName+"-Final",
							VID_OPRULE_STOR_BAL_INDEX)) == null) {
						((RssTSLocationObject) this).addTSRecordProxy(resTSName+"-Final",
								167);
					}	
				}
			}
		}

	}
	/**
	 * calculate power, residual, deficit time series arrays
	 */
	@Override
	public void evaulatePerformance(RunTimeWindow dssOperationWindow) {
		// Runs once after the compute. It rebuilds the cumulative generation for each period, the
		// deficit at each period end, and the system generation and per-reservoir generation with
		// all reservoirs active. It then repeats the balance with each reservoir alone to fill
		// that reservoir's "-Final" series.
		if (_reservoirIndexArray != null && _reservoirIndexArray.length > 0) {
			int numRes = _reservoirIndexArray.length;
			RssSystem rs = ((RssTSLocationObject) this).getSystem();
			for (int i = 0; i < numRes; i++) {
				reservoirActive[i] = true;
			}

			// One step object is reused, with step.step set to each index from 0 to the window's
			// step count.
			RunTimeStep step = dssOperationWindow.getRunTimeStepAtTime(dssOperationWindow.getLookbackTime());
			int timeStepSeconds = step.getTimeStepSeconds();
			HecTime hecTime = step.getHecTime();
			int periodOffsetSeconds;
			int timeStepsPerPeriod;

			int timeOfDaySeconds = hecTime.secondsSinceMidnight();

			// adjust to 1-24 instead of 0-23
			if (timeOfDaySeconds == 0)
				timeOfDaySeconds = 86400;

			if (m_generationPeriod == GENERATION_PERIOD_TIMESTEP)
			{ // timestep
				timeStepsPerPeriod = 1;
				periodOffsetSeconds = 0;
			}
			else if (m_generationPeriod == GENERATION_PERIOD_DAILY)
			{ // daily
				timeStepsPerPeriod = 86400 / timeStepSeconds;
				periodOffsetSeconds = timeOfDaySeconds / timeStepSeconds - 1;
			}
			else
			{
				timeStepsPerPeriod = 604800 / timeStepSeconds;
				// account for difference in weekdays
				int day = RunTimeStep.getDayOfWeek(hecTime);

				// Days since the period's start day, wrapped into 0..6. For example, day 2 with
				// start day 5 gives 4, so 01:00 on hourly steps gives offset 0+4*24=96.
				int deltaDay = day - m_startDayOfPeriod;
				if (deltaDay < 0)
					deltaDay += 7;
				periodOffsetSeconds = timeOfDaySeconds / timeStepSeconds - 1
						+ deltaDay * 86400 / timeStepSeconds;
			}

			double genTotal = 0;
			double[] allGen = new double[1];
			double[] sysGen = new double[1];
			
			int lastStep = dssOperationWindow.getNumSteps();
			int nPlants = plantFlowContainers.length;
			for (int i = 0; i <= lastStep; i++) {
				step.step = i;
				// reset the running total at the start of each period
				if (periodOffsetSeconds == 0) {
					genTotal = 0;
				}
				for (int j = 0; j < nPlants; j++) {
					// Invalid plant values are left out of the sum.
					if (RMAConst.isValidValue(plantFlowContainers[j].array[i]))
						genTotal += plantFlowContainers[j].array[i];
				}

				totalGenerationTS.array[i] = genTotal;

				// deficit only at the last step of each period
				if (periodOffsetSeconds == timeStepsPerPeriod - 1) {

					generationDeficitTS.array[i] = totalGenerationTS.array[i] - energyRequiredTS.array[i];
					if (generationDeficitTS.array[i] > 0) {
						generationDeficitTS.array[i] = 0;
					}

				} else {

					generationDeficitTS.array[i] = -Float.MAX_VALUE;
				}

				// Active states are recomputed for each step so the balance below uses that step's
				// groups.
				reservoirSystem.countMatchingRules(step,this);
				reservoirSystem.updateGroupStates(reservoirActive);
				
				for (int j=0;j<numRes;j++) {
					reservoirStorage[j]=reservoirs[j].getStorageFunction().getStorage(step);
				}
				
				// Fills reservoirStepGen for each reservoir and sysGen[0] for the system, from the
				// storage read for this step.
				ReservoirSysOp.computeSystemBalanceWithOutputs(rs,
						reservoirs, reservoirActive, step,
						storageDefinition, reservoirStorage, reservoirStepGen, 0,
						allGen, // not used in this case
						sysGen);
				
				finalSystemGenTS.array[i]=sysGen[0];

				for (int j=0;j<numRes;j++) {
					reservoirGenerationTS[j].array[i]=reservoirStepGen[j];
				}

				// Advances the offset within the period, wrapping to 0 when the period ends.
				periodOffsetSeconds++;

				if (periodOffsetSeconds == timeStepsPerPeriod) {
					periodOffsetSeconds = 0;
				}
			}

			// set generation for each res in turn
			for (int j = 0; j < numRes; j++) {
				
				// Only reservoir j is active, with a storage definition built for it alone, so
				// each "-Final" series is that reservoir's generation on its own.
				Arrays.fill(reservoirActive, false);
				reservoirActive[j]=true;
				SystemStorageDefinition systemStorageDefinition = ReservoirSysOp.getSystemStorageDefinitionForZones(rs,
						reservoirs, reservoirActive);
				
				for (int i = 0; i <= lastStep; i++) {
					step.step = i;
					reservoirStorage[j] = reservoirs[j].getStorageFunction().getStorage(step);
					ReservoirSysOp.computeSystemBalanceWithOutputs(rs,
							reservoirs, reservoirActive, step,
							systemStorageDefinition, reservoirStorage, reservoirStepGen, 0,
							allGen, // not used in this case
							sysGen);

					reservoirFinalGenTS[j].array[i]=sysGen[0];
					
				}
			}
			
			return;
		}
	}

	public PowerGenerationPatternContainer getPowerPatternContainer() {
		return m_powerPatternContainer;
	}

	public int getRequirementVariation() {
		return m_powerReqVariation;
	}

	/**
	 * Twelve monthly slots set to negative infinity until copyChildInto supplies real values.
	 */
	private void createDefaultData() {
		m_monthlyPowerRequirement = new double[12];
		Arrays.fill(m_monthlyPowerRequirement, Double.NEGATIVE_INFINITY);
	}

	@Override
	public boolean initializeCompute() {		
		boolean result;
		result = super.initializeCompute();
		return result;
	}

	/**
	 * Parses the day and month string with the year 1900 appended into a Julian day, and returns
	 * it in minutes (days × 1440).
	 */
	private int generateTime(String dateTime) {
		int[] jday = new int[1];
		jday[0] = 0;
		HecTime.datjul(dateTime + "1900", jday); // append the year 1900
		return jday[0] * 1440;
	}

	public SystemHydropowerRule() {
		super();
		createDefaultData();
	}

	public void setSystemHydropowerOpRule(SystemHydropowerOpRule shRule) {
		copyChildInto(shRule);
	}

	public boolean usePlantFactor() {
		return m_usePlantFactor;
	}

	public boolean useIndependantPowerRequirement() {
		return m_independantPowerReq;
	}

	public boolean useEnergyRequiredTimeSeries() {
		return _useEnergyRequiredTimeSeries;
	}

	public void setUseEnergyRequiredTimeSeries(boolean input) {
		_useEnergyRequiredTimeSeries = input;
	}

	public int getDailyGenerationPattern() {
		return m_dailyGenerationPattern;
	}

	/**
	 * Returns a copy, so callers cannot change the stored array.
	 */
	public double[] getMonthlyPowerRequirement() {
		double[] result = new double[m_monthlyPowerRequirement.length];
		System.arraycopy(m_monthlyPowerRequirement, 0, result, 0,
				m_monthlyPowerRequirement.length);
		return result;
	}

	public SeasonalRecord getSeasonalPowerRequirement() {
		return m_seasonalPowerRequirement;
	}

	public int getDayBelongsToTerm() {
		return m_dayBelongsToTerm;
	}

	public int getStartingDay() {
		return m_startingDay;
	}

	public int getStartDayOfPeriod() {
		return m_startDayOfPeriod;
	}

	public int getPowerReqSpecification() {
		return m_powerReqSpecifiedAs;
	}

	public int getGenerationPeriod() {
		return m_generationPeriod;
	}

	/**
	 * Returns a copy of the reservoir index array.
	 */
	public int[] getReservoirSystemIndicies() {
		int[] results = new int[_reservoirIndexArray.length];

		System.arraycopy(_reservoirIndexArray, 0, results, 0, results.length);
		return results;
	}

	/**
	 * Copies the child rule's settings, including the reservoir index array that sizes all setup,
	 * so it must run before initForecast. The pattern container, pattern table and seasonal record
	 * are assigned as returned by the child's getters. childRules and _useEnergyRequiredTimeSeries
	 * are not touched.
	 */
	public void copyChildInto(SystemHydropowerOpRule shOpRule) {
		setName(shOpRule.getName());
		setDescription(shOpRule.getDescription());
		m_usePlantFactor = shOpRule.usePlantFactor();
		m_independantPowerReq = shOpRule.useIndependantPowerRequirement();
		m_powerPatternContainer = shOpRule.getPowerPatternContainer();
		m_dailyGenerationPattern = shOpRule.getDailyGenerationPattern();
		_resGenPatternTable = shOpRule.getResPowerPatternTable();

		m_monthlyPowerRequirement = shOpRule.getMonthlyPowerRequirement();
		m_seasonalPowerRequirement = shOpRule.getSeasonalPowerRequirement();

		m_powerReqVariation = shOpRule.getRequirementVariation();

		m_powerReqSpecifiedAs = shOpRule.getPowerReqSpecification();
		m_startingDay = shOpRule.getStartingDay();
		m_dayBelongsToTerm = shOpRule.getDayBelongsToTerm();
		m_startDayOfPeriod = shOpRule.getStartDayOfPeriod();
		m_generationPeriod = shOpRule.getGenerationPeriod();

		_reservoirIndexArray = shOpRule.getReservoirIndexArray();
	}

	public boolean initialize(RssSystem sys) {
		super.system = sys;
		return true;
	}

	public boolean initForPostProcessing(RssSystem sys) {
		super.system = sys;
		return true;

	}

	/**
	 * Flushes and closes both debug writers. IO errors are printed, not rethrown.
	 */
	@Override
	public void finalizeCompute() {
		if (reservoirSystem != null && reservoirSystem.outputWriter != null) {
			BufferedWriter bufout=reservoirSystem.outputWriter;
			try {
				bufout.flush();
				bufout.close();
			}
			catch (java.io.IOException e) {
				System.out.println(e);
			}
		}
		if (_bufout != null) {
			try {
				_bufout.flush();
				_bufout.close();
			}
			catch (java.io.IOException e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Writes the CSV header to syspowerout.csv in the working directory, with one column per
	 * reservoir for each per-reservoir group, followed by the group columns from reservoirSystem.
	 */
	private void initDebugOutput() {
		try {
			_bufout = new BufferedWriter(new FileWriter("syspowerout.csv"));
			// output fields
			int lng = reservoirEnergy.length;

			// date
			String delimeter = ",";
			_bufout.write("Date");
			_bufout.write(delimeter + "Step");
			_bufout.write(delimeter + "istep");
			_bufout.write(delimeter + "periodSteps");
			_bufout.write(delimeter + "periodReq");
			_bufout.write(delimeter + "previosGen");
			_bufout.write(delimeter + "remainReq");

			// Boolean[] active

			for (int i = 0; i < lng; i++) {
				_bufout.write(delimeter + "active-"
						+ reservoirs[i].toString());
			}

			// Boolean[] temporary active

			for (int i = 0; i < lng; i++) {
				_bufout.write(delimeter + "tmpact-"
						+ reservoirs[i].toString());
			}

			for (int i = 0; i < lng; i++) {
				_bufout.write(delimeter + "balStor-"
						+ reservoirs[i].toString());
			}

			// Double[] Energy
			for (int i = 0; i < lng; i++) {
				_bufout.write(delimeter + "resEGen-"
						+ reservoirs[i].toString());
			}
			_bufout.write(delimeter + "resEGenSum");
			_bufout.write(delimeter + "genReq");
			_bufout.write(delimeter + "diff");

			// Double[] Generation
			for (int i = 0; i < lng; i++) {
				_bufout.write(delimeter + "resStepGen-"
						+ reservoirs[i].toString());
			}

			reservoirSystem.writeGroupHeaders(_bufout, delimeter);
			_bufout.newLine();

		} catch (java.io.IOException e) {
			System.out.println(e);
		}

	}

	/**
	 * Writes one row per evaluation, but only when the debug writer exists and the period has a
	 * step. Values follow the header's column positions: the "balStor" columns receive
	 * reservoirStepGen, and the "resStepGen" columns receive reservoirGeneration.
	 */
	private void writeDebugOutput(RunTimePeriod period, double requirement,
			double generationSum) {
		if (_bufout != null && period.step != null) {
			String delimeter = ",";
			try {
				_bufout.write(period.step.getHecTime().dateAndTime(4));
				_bufout.write(delimeter + Integer.toString(period.step.step));
				// period.lastStep goes in the "istep" column and period.firstStep in the
				// "periodSteps" column, matching their use as offset and length.
				_bufout.write(delimeter + Integer.toString(period.lastStep));
				_bufout.write(delimeter + Integer.toString(period.firstStep));
				_bufout.write(delimeter
						+ RMAIO.setPrecision2(requirement, 2));
				_bufout.write(delimeter
						+ RMAIO.setPrecision2(generationSum, 2));
				_bufout.write(delimeter
						+ RMAIO.setPrecision2(requirement - generationSum,
								2));
				int lng = reservoirActive.length;
				double totalEnergy = 0.;

				// Boolean[] active
				for (int i = 0; i < lng; i++) {
					_bufout.write(delimeter + reservoirActive[i]);
				}

				// Boolean[] temporary active
				for (int i = 0; i < lng; i++) {
					_bufout.write(delimeter + tempActive[i]);
				}

				for (int i = 0; i < lng; i++) {
					_bufout.write(delimeter
							+ RMAIO.setPrecision2(reservoirStepGen[i], 2));
				}

				// Double[] Energy
				for (int i = 0; i < lng; i++) {
					totalEnergy += reservoirEnergy[i];
					_bufout.write(delimeter
							+ RMAIO.setPrecision2(reservoirEnergy[i], 2));
				}

				_bufout.write(delimeter
						+ RMAIO.setPrecision2(totalEnergy, 2));

				_bufout.write(delimeter
						+ RMAIO.setPrecision2(genRequirement, 2));
				_bufout.write(delimeter
						+ RMAIO.setPrecision2(
								genRequirement - generationSum - totalEnergy,
								2));


				// Double[] Generation
				for (int i = 0; i < lng; i++) {
					_bufout.write(delimeter
							+ RMAIO.setPrecision2(
									reservoirGeneration[i], 2));
				}

				reservoirSystem.writeGroupValues(_bufout, delimeter);
				_bufout.newLine();

			} catch (java.io.IOException e) {
				System.out.println(e);
			}

		}

	}

	/**
	 * add each reservoir's final time series proxy of the given type to the
	 * Vector
	 *
	 * @param tsVec
	 *            vector containing tsProxy
	 * @param proxyType
	 *            proxy type code
	 */
	public void getTSRecordProxyVecResVar(Vector tsVec, int proxyType) {
		if (super.system != null && _reservoirIndexArray != null) {
			int lng = _reservoirIndexArray.length;
			Element elem;
			TSRecordProxy rp;
			String resName;
			String resTSName;
			for (int i = 0; i < lng; i++) {
				// NOTE reservoirs[i] may not be loaded yet
				elem = super.system.getElement(_reservoirIndexArray[i]);
				resName = elem.getName();
				resTSName = super.getTSProxyName() + "-" + resName+"-Final";
				rp = ((RssTSLocationObject) this).getTSRecordProxy(resTSName, proxyType);
				if (rp != null) {
					tsVec.addElement(rp);
				}
			}
		}
	}

	/**
	 * Convenience method for output, NOTE This does not return final simulation
	 * result TS for ReservoirNode
	 * 
	 */
	public TSRecordProxy getTSRecordProxyResVar(int resID, int proxyType) {
		if (super.system != null && _reservoirIndexArray != null
				&& _reservoirIndexArray.length > resID) {
			Element elem = super.system
					.getElement(_reservoirIndexArray[resID]);
			String resName = elem.getName();
			String resTSName = super.getTSProxyName() + "-" + resName;
			TSRecordProxy rp;
			rp = ((RssTSLocationObject) this).getTSRecordProxy(resTSName, proxyType);
			return rp;
		} else
			return null;
	}
	
	/**
	 * Reads the field reflectively on this object and falls back to the parent class when access
	 * is denied.
	 */
	@Override
	public Object getFieldObject(Field aField) {
		Object obj=null;
		try {
			obj=aField.get(this);
		} catch (IllegalAccessException e) {
			return super.getFieldObject(aField);
		}
		return obj;
	}

	/**
	 * Sets the field reflectively and falls back to the parent class when access is denied or the
	 * value's type does not fit.
	 */
	@Override
	public boolean setFieldObject(Field aField, Object anObject) {
		try {
			aField.set(this,anObject);
		} catch (IllegalAccessException e) {
			return super.setFieldObject(aField,anObject);
		} catch (IllegalArgumentException e) {
			return super.setFieldObject(aField,anObject);
		}
		return true;
	}

	@Override
	boolean isPowerRule() {
		return true;
	}
};
