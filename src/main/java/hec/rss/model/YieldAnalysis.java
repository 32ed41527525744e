/*
 * Runs the checks and scale updates for an iterative yield search, in which the demand of selected
 * rules is scaled up or down until reservoir or water-account storage just meets its limits.
 * initializeCompute sets up the bracket and output arrays. After each simulation, loadData or
 * loadWaterAccountData reads rule limit, rule result, pool storage, zone storage and guide-curve
 * storage series from the run's DSS output. The test methods then compare those series step by
 * step and record pass flags, shortages and critical periods in the shared YieldAnalysisData under
 * a 1-based result index. The setNext* methods read that iteration's decision and write the next
 * lower, upper and start scale, by bisection or by a ratio heuristic.
 */
package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.io.DSSArrayContainer;
import hec.io.DSSIdentifier;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.client.AdjustmentOptions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mil.army.usace.hec.metadata.constants.NumericalConstants;
import mil.army.usace.hec.rmi.csinterface.DSSManager;

import org.apache.commons.lang3.ArrayUtils;

public class YieldAnalysis implements Cloneable
{
	/**
	 * Rules whose demand is scaled; each one carries its own zones and tolerances, and the series
	 * lists below are built in this list's order.
	 */
	private List<YieldAnalysisRuleRef> ruleRefs;
	private int maxIterations;
	private boolean hydropowerRulesEnabled;
	private boolean bisectionOnly;
	private int maxHeuristicIterations;
	/**
	 * Storage margin used both as the "at or above the guide curve" test (guide minus pool below
	 * this counts as full) and as the slack before pool below zone storage counts as a limit
	 * error.
	 */
	public static final double STORAGE_EPSILON = 10;
	/**
	 * Shared per-iteration results, indexed by 1-based result index, written by the test and
	 * setNext* methods and read back on the next iteration.
	 */
	private YieldAnalysisData yieldAnalysisData;

	/**
	 * One boxed array per rule, kept in the same order as ruleIndices, so a rule's series is found
	 * through ruleIndices.indexOf of its rule index.
	 */
	List<Double[]> limitTimeSeries;
	List<Double[]> resultTimeSeries;
	/**
	 * Pool, zone and guide-curve series hold one array per distinct reservoir, in the same order
	 * as reservoirIndices; a water-account load puts a single array at position 0 instead.
	 */
	List<Double[]> poolStorageSeries;
	List<Double[]> zoneStorageSeries;
	List<Double[]> guideCurveStorageSeries;
	/**
	 * Result series of the water account's first rule, used as the withdrawal volume in the
	 * water-account tests in place of the limit series.
	 */
	private double[] accountRuleResultTS;
	/**
	 * Time stamps of the last series read for a reservoir or account; critical-period start,
	 * minimum and end are taken from it, so it must be as long as the storage series.
	 */
	int[] simulationTimes;
	/**
	 * For each rule, the reservoir index of each of its zones, in zone order; used to sum storage
	 * across the rule's reservoirs.
	 */
	private Map<YieldAnalysisRuleRef, List<Integer>> ruleZoneIndices;
	private List<Integer> reservoirIndices;	// list of only reservoir indices, because multiple zones could store at the same reservoir index
	private List<Integer> ruleIndices;	// list of only rule indices
	/**
	 * Leading time steps skipped by every test loop; never below 1, which also keeps the i-1
	 * lookups in the storage tests in range.
	 */
	private int numRoutingSteps;
	/**
	 * Set only when the subclass asks for a demand variance limit and its percent is above zero;
	 * the first iteration then starts inside a fixed bracket.
	 */
	private boolean bracketingEnabled;
	private int bracketPercent;
	
	/**
	 * Defaults: 25 iterations, bisection only, 8 heuristic iterations, no hydropower rules, no
	 * bracket.
	 */
	public YieldAnalysis()
	{
		ruleRefs = new ArrayList<YieldAnalysisRuleRef>();
		maxIterations = 25;
		numRoutingSteps = 1;
		bisectionOnly = true;
		hydropowerRulesEnabled = false;
		maxHeuristicIterations = 8;
		bracketingEnabled = false;
		bracketPercent = 0;
		yieldAnalysisData = new YieldAnalysisData();
	}
	
	/**
	 * Returns 1 without touching state when no demand rule is set, else 0. The bracket settings
	 * are read fresh from the subclass each time, and output arrays are rebuilt only after the
	 * rules are initialized, since initializing may turn on hydropower mode.
	 */
	public int initializeCompute(RssRun run)
	{
		if (ruleRefs == null || ruleRefs.size() == 0) 
		{
			run.printErrorMessage("Yield Analysis Error: Demand Rule not found.  Specify the Demand Rule in the Yield tab of the Alternative Editor");
			return 1;
		}

		initializeRuleRefs(run.getAlternative());
		
		bracketingEnabled = false;
		bracketPercent = 0;
		if (this instanceof ReservoirYieldAnalysis) 
		{
			bracketingEnabled = ((ReservoirYieldAnalysis) this).getUseDemandVarLimit();
			bracketPercent = ((ReservoirYieldAnalysis) this).getDemandVarLimit();
		}
		else if (this instanceof WaterAccountYieldAnalysis) 
		{
			bracketingEnabled = ((WaterAccountYieldAnalysis) this).isUseDemandVarLimit();
			bracketPercent = ((WaterAccountYieldAnalysis) this).getDemandVarLimit();
		}
		// A flag with a percent of 0 would give a zero-width bracket of 1.0 to 1.0, so bracketing
		// is dropped in that case.
		bracketingEnabled &= bracketPercent > 0;
		
		initializeOutputArrays();
		setYieldAnalysisRuleUseDemandScale(true);
		
		return 0;
	}
	
	/**
	 * Any hydropower system rule among the refs switches the whole analysis into hydropower mode;
	 * the flag is never switched back off here.
	 */
	public void initializeRuleRefs(RssAlt alt)
	{
		List<YieldAnalysisRuleRef> refs = getYieldAnalysisRuleRefs();
		for (YieldAnalysisRuleRef ref : refs)
		{
			ref.initializeDataForCompute(alt);
			
			if (ref.getRule() instanceof SystemHydropowerOpRule)
				setUseHydropowerRules(true);
		}
	}
	
	/**
	 * Seeds result 1 with a start scale of 1.0. With a bracket of 20 percent, result 1 gets upper
	 * 1.2 and lower 0.8 and is marked bracketed; without one, upper 1.0 and lower 0.0, marked not
	 * bracketed.
	 */
	public void initializeOutputArrays()
	{
		YieldAnalysisData analysisData = getYieldAnalysisData();
		analysisData.initializeOutputArrays(getMaxIterations());
		analysisData.setStartScale(1, 1.0);
		if (bracketingEnabled) {
			double upperScale = 1 + (bracketPercent/100.0);
			double lowerScale = 1 - (bracketPercent/100.0);
			analysisData.setUpperScale(1, upperScale);
			analysisData.setLowerScale(1, lowerScale);
			analysisData.setIsBracketed(1, true);
		} else {
			analysisData.setUpperScale(1, 1.0);
			analysisData.setLowerScale(1, 0.0);
			analysisData.setIsBracketed(1, false);
		}
	}
	
	/**
	 * Lazily creates the result holder so that callers never see null, for example after the
	 * object was read from a file.
	 */
	public YieldAnalysisData getYieldAnalysisData()
	{
		if (yieldAnalysisData == null)
		{
			yieldAnalysisData = new YieldAnalysisData();
		}
		
		return yieldAnalysisData;
	}

	/**
	 * Uses the account object held by the alternative's water-account analysis if present;
	 * otherwise looks it up in the alternative's account set by matching its stored index, and
	 * returns null when no account matches.
	 */
	public WaterAccount getWaterAccount(RssAlt alt)
	{
		WaterAccountYieldAnalysis waterAccountYieldAnalysis = alt.getWaterAccountYieldAnalysis();
		
		WaterAccount wa = waterAccountYieldAnalysis.getWaterAccount2();
		if (wa == null)
		{
			int waIndex = waterAccountYieldAnalysis.getWaterAccountIndex();
			WaterAccountSet waAcctSet = alt.getWaterAccountSet();
			List<WaterAccount> waterAccounts = waAcctSet.getWaterAccounts();
			for(int i = 0; i < waterAccounts.size(); i++)
			{
				if (waIndex == waterAccounts.get(i).getIndex())
				{
					wa = waterAccounts.get(i);
					return waterAccounts.get(i);
				}
			}
		}
		return wa;
	}
	
	
	/**
	 * Rebuilds all series lists and index maps from scratch each call, so results of earlier
	 * iterations are not mixed in. Returns 0 on success, or -21 after logging and storing
	 * YA_DSS_READ_ERROR at resultIdx when any DSS read fails.
	 */
	public int loadData(RssRun run, int resultIdx)
	{

		RunTimeWindow timeWindow = run.getRunTimeWindow();
		YieldAnalysisData analysisData = getYieldAnalysisData();

		limitTimeSeries = new ArrayList<Double[]>();
		resultTimeSeries = new ArrayList<Double[]>();
		poolStorageSeries = new ArrayList<Double[]>();
		guideCurveStorageSeries = new ArrayList<Double[]>();
		zoneStorageSeries = new ArrayList<Double[]>();
		ruleZoneIndices = new HashMap<YieldAnalysisRuleRef, List<Integer>>();
		reservoirIndices = new ArrayList<Integer>();
		ruleIndices = new ArrayList<Integer>();
		
		for (YieldAnalysisRuleRef ruleRef : ruleRefs)
		{
			OpRule opRule = (OpRule)ruleRef.getRule();
			try
			{
				double[] limitArray = getOpRuleLimitTS(run, opRule, timeWindow);
				double[] resultArray = getOpRuleResultTS(run, opRule, timeWindow);
				limitTimeSeries.add(ArrayUtils.toObject(limitArray));
				resultTimeSeries.add(ArrayUtils.toObject(resultArray));
			}
			catch (FileNotFoundException ex)
			{
				RssSystem system = ((RssTSLocationObject)opRule).getSystem();
				system.printErrorMessage(ex.getMessage());
				system.printLogMessage(ex.getMessage());
				// A read failure is stored as decision YA_DSS_READ_ERROR and returned. Series loaded before the
				// failure stay in the lists.
				analysisData.setDecision(resultIdx, YieldAnalysisData.YA_DSS_READ_ERROR);
				return -21;
			}
			catch (RemoteException ex)
			{
				RssSystem system = ((RssTSLocationObject)opRule).getSystem();
				system.printErrorMessage(ex.getMessage());
				system.printLogMessage(ex.getMessage());
				analysisData.setDecision(resultIdx, YieldAnalysisData.YA_DSS_READ_ERROR);
				return -21;
			}
			// The rule index is added only after both of its series loaded, which keeps
			// ruleIndices in the same order as the limit and result lists.
			ruleIndices.add(opRule.getIndex());
			List<Integer> zoneIndices = new ArrayList<Integer>();
			for (StorageZoneRef storageZoneRef : ruleRef.getZones())
			{
				StorageZone zone = storageZoneRef.getStorageZone();
				ReservoirElement reservoir = zone.getReservoirElement();
				int reservoirIdx = reservoir.getIndex();
				// Every zone's reservoir is recorded for the rule, even if two zones share a
				// reservoir, while the storage series below are read only once per reservoir.
				zoneIndices.add(reservoirIdx);
				if (!reservoirIndices.contains(reservoirIdx))
				{
					ReservoirOp resOp = reservoir.getReservoirOp();
					OpSet opSet = resOp.getActiveOpSet();
					// The guide-curve series comes from the active op set's guide-curve zone, not
					// from the rule's zone, so it is the same for every zone at this reservoir.
					StorageZone globalGuideCurveZone = opSet.getGuideCurveZone();
					try
					{
						double[] poolStorArray = getResPoolStorTS(run, reservoir, timeWindow);
						double[] conPoolStorArray = getResZoneStorTS(run, globalGuideCurveZone, timeWindow);
						// Only the first zone seen for a reservoir supplies that reservoir's
						// zone-storage series; later zones at the same reservoir reuse it.
						double[] zoneStorArray = getResZoneStorTS(run, zone, timeWindow);
						// Overwritten for each new reservoir, so the time array kept is from the
						// last reservoir read; all are read over the same run window.
						simulationTimes = getSimulationTimeArray(run, reservoir, timeWindow);
						
						poolStorageSeries.add(ArrayUtils.toObject(poolStorArray));
						guideCurveStorageSeries.add(ArrayUtils.toObject(conPoolStorArray));
						zoneStorageSeries.add(ArrayUtils.toObject(zoneStorArray));
						reservoirIndices.add(reservoirIdx);
					}
					catch (FileNotFoundException ex)
					{
						RssSystem system = ((RssTSLocationObject)opRule).getSystem();
						system.printErrorMessage(ex.getMessage());
						system.printLogMessage(ex.getMessage());
						analysisData.setDecision(resultIdx, YieldAnalysisData.YA_DSS_READ_ERROR);
						return -21;
					}
					catch (RemoteException ex)
					{
						RssSystem system = ((RssTSLocationObject)opRule).getSystem();
						system.printErrorMessage(ex.getMessage());
						system.printLogMessage(ex.getMessage());
						analysisData.setDecision(resultIdx, YieldAnalysisData.YA_DSS_READ_ERROR);
						return -21;
					}
				}
			}
			ruleZoneIndices.put(ruleRef, zoneIndices);
		}
		
		// Routing steps are set last, from the rules just loaded.
		setNumRoutingSteps();
		return 0;
	}

	/**
	 * Fills exactly one entry in the limit, result, pool and guide-curve lists, so the
	 * water-account tests read position 0. Returns 0, or -21 with YA_DSS_READ_ERROR stored at
	 * resultIdx on a read failure.
	 */
	public int loadWaterAccountData(RssRun run, WaterAccount wa, int resultIdx)
	{

		RunTimeWindow timeWindow = run.getRunTimeWindow();
		YieldAnalysisData analysisData = getYieldAnalysisData();

		limitTimeSeries = new ArrayList<Double[]>();
		resultTimeSeries = new ArrayList<Double[]>();
		poolStorageSeries = new ArrayList<Double[]>();
		guideCurveStorageSeries = new ArrayList<Double[]>();
		
		double [] limitArray=null;
		double [] resultArray=null;
		double [] poolStorArray=null;
		double [] conPoolStorArray=null;
		
		try
		{
			limitArray = getWARuleLimitTS(run, wa, timeWindow);
			limitTimeSeries.add(ArrayUtils.toObject(limitArray));
			resultArray = getWARuleResultTS(run, wa, timeWindow);
			resultTimeSeries.add(ArrayUtils.toObject(resultArray));
			YieldAnalysisRuleRef ruleRef = wa.getRuleRefs().get(0);
			OpRule opRule = (OpRule)ruleRef.getRule();
			// Reads the first rule of the account, so an account with no rule refs fails here with
			// an index error rather than a read error.
			accountRuleResultTS = getOpRuleResultTS(run, opRule, timeWindow);
			poolStorArray = getWAStorTS(run, wa, timeWindow);
			poolStorageSeries.add(ArrayUtils.toObject(poolStorArray));
			conPoolStorArray = getWAMaxStorTS(run, wa, timeWindow);
			guideCurveStorageSeries.add(ArrayUtils.toObject(conPoolStorArray));
			simulationTimes = getWASimulationTimeArray(run, wa, timeWindow);
		}
		catch (FileNotFoundException ex)
		{
			RssSystem system = ((RssTSLocationObject)wa).getSystem();
			system.printErrorMessage(ex.getMessage());
			system.printLogMessage(ex.getMessage());
			analysisData.setDecision(resultIdx, YieldAnalysisData.YA_DSS_READ_ERROR);
			return -21;
		}
		catch (RemoteException ex)
		{
			RssSystem system = ((RssTSLocationObject)wa).getSystem();
			system.printErrorMessage(ex.getMessage());
			system.printLogMessage(ex.getMessage());
			analysisData.setDecision(resultIdx, YieldAnalysisData.YA_DSS_READ_ERROR);
			return -21;
		}
		
		setNumRoutingSteps(wa);
		return 0;
	}
	
	/**
	 * Takes the largest route-step count among the account's downstream rules, with a floor of 1;
	 * for rules with 2 and 4 steps the result is 4.
	 */
	public void setNumRoutingSteps(WaterAccount wa)
	{
		numRoutingSteps = 1;
		List<YieldAnalysisRuleRef> ruleRefs = wa.getRuleRefs();
		for (YieldAnalysisRuleRef ruleRef : ruleRefs)
		{
			OpRule opRule = (OpRule)ruleRef.getRule();

			if (ruleRef.getRule() instanceof DownstreamOpRule)
			{
				DownstreamOpRule routingRule = (DownstreamOpRule)opRule;
				numRoutingSteps = Math.max(numRoutingSteps, routingRule.getNumRouteSteps());
			}
		}
	}
	
	/**
	 * Same as the account version but over this analysis' own rule refs; with no downstream rules
	 * the value stays 1.
	 */
	public void setNumRoutingSteps()
	{
		numRoutingSteps = 1;
		for (YieldAnalysisRuleRef ruleRef : ruleRefs)
		{
			OpRule opRule = (OpRule)ruleRef.getRule();
			if (ruleRef.getRule() instanceof DownstreamOpRule)
			{
				DownstreamOpRule routingRule = (DownstreamOpRule)opRule;
				numRoutingSteps = Math.max(numRoutingSteps, routingRule.getNumRouteSteps());
			}
		}
	}
	
	/**
	 * Same maximum, taken over a plain list of rules that the caller supplies.
	 */
	public void setNumRoutingSteps(List<OpRule> ruleList)
	{
		numRoutingSteps = 1;
		for (OpRule opRule : ruleList)
		{
			if (opRule instanceof DownstreamOpRule)
			{
				DownstreamOpRule routingRule = (DownstreamOpRule)opRule;
				numRoutingSteps = Math.max(numRoutingSteps, routingRule.getNumRouteSteps());
			}
		}
	}
		
	/**
	 * Finds the reservoir of the given zone in each downstream rule's reservoir array by
	 * reference, and skips rules that do not route that reservoir.
	 */
	public void setNumLagSteps(StorageZoneRef ref)
	{
		for (YieldAnalysisRuleRef ruleRef : ruleRefs)
		{
			if (ruleRef.getRule() instanceof DownstreamOpRule)
			{
				StorageZone zone = ref.getStorageZone();
				ReservoirElement reservoir = zone.getReservoirElement();
				DownstreamOpRule routingRule = (DownstreamOpRule)ruleRef.getRule();
				int lagReservoirIdx = -1;
				for (int i=0; i<routingRule.reservoirs.length; i++)
				{
					if (routingRule.reservoirs[i] == reservoir)
					{
						lagReservoirIdx = i;
						break;
					}
				}
				if (lagReservoirIdx < 0)
					continue;
				// lag step for this reservoir; not used further
				float resLagStep = (float) routingRule.resLagTimes[lagReservoirIdx];
				resLagStep = Math.round(resLagStep);
			}
		}
	}
	
	/**
	 * Tests one rule's delivery against its limit for the current iteration. Returns 24 if any
	 * step's shortfall exceeds the rule's tolerance, else 25, and ANDs the pass flag into the
	 * result, so one failing rule fails the whole iteration.
	 */
	public int testRule(RssRun run, YieldAnalysisRuleRef ruleRef, int resultIdx)
	{
		YieldAnalysisData analysisData = getYieldAnalysisData();
		double tol = ruleRef.getTolerance();
		
		RunTimeWindow timeWindow = run.getRunTimeWindow();
		
		int errorCount = 0;
		double maxDemandTarget = 0;
		double runningDemandShortage = 0;
		double runningDemand = 0;
		double maxDemandShortage = 0;
		double maxDSoverDT = 0;
		double worstAVOverWD = -Double.MAX_VALUE;
		
		// Position of this rule's series, found through its rule index; loadData must have run
		// first.
		int opRuleIdx = ruleIndices.indexOf(ruleRef.getRule().getIndex());

		double[] resultArray = ArrayUtils.toPrimitive(resultTimeSeries.get(opRuleIdx));
		double[] limitArray = ArrayUtils.toPrimitive(limitTimeSeries.get(opRuleIdx));
		
		// Hydropower limits are converted by the step length in hours; for flow rules the scale is
		// 1.0.
		double scale = getTimeScale(run);
		
		for(int i=numRoutingSteps; i<resultArray.length; i++)
		{
			// Shortfall at this step, limit minus result: with limit 100, result 90, scale 1 and
			// tolerance 5, the value 10 counts as one error.
			double demandTargetVal = (limitArray[i] - resultArray[i]) * scale;
			if(demandTargetVal > tol)
			{
				errorCount++;
			}
			double poolSum = sumPoolStorage(ruleRef, i);
			double conSum = sumGuideCurveStorage(ruleRef, i);
			double conPoolDiff = conSum - poolSum;
			// When the summed pool is within STORAGE_EPSILON of, or above, the summed guide curve,
			// the reservoirs count as full, so the running demand and shortage volumes start over
			// from this step.
			if (conPoolDiff < STORAGE_EPSILON)
			{
				runningDemand = 0;
				runningDemandShortage = 0;
			}
			// Converts the step's limit flow to a volume over one time step using
			// Storage.DSDT_TO_Q.
			double dem = limitArray[i]*scale*timeWindow.getTimeStepSeconds()/Storage.DSDT_TO_Q;
			runningDemand += dem;
			
			// Holds only this step's positive shortfall, with negatives clamped to 0; the maximum
			// over time is kept in maxDemandShortage.
			maxDemandTarget = Math.max(demandTargetVal, 0);
			
			runningDemandShortage +=  maxDemandTarget*timeWindow.getTimeStepSeconds()/Storage.DSDT_TO_Q;
			maxDemandShortage = Math.max(maxDemandShortage, maxDemandTarget);
			maxDSoverDT = Math.max(maxDSoverDT, runningDemandShortage);
			if (runningDemand > 0)
			{
				// Shortage volume as a fraction of demand volume since the last full state; for
				// example 200 short of 1000 demanded gives 0.2, and the largest such fraction is
				// kept.
				double ratio = runningDemandShortage / runningDemand;
				worstAVOverWD = Math.max(worstAVOverWD, ratio);
			}
		}
		double prevHeurVal = analysisData.getHeuristicRatioDecr(resultIdx);
		// A worst fraction of 0.2 gives a decrease factor of 0.8, which the heuristic later uses
		// to scale demand down. If no step had positive demand it stays at -Double.MAX_VALUE and
		// the factor becomes very large.
		double heuristicFactorDecreaseVal = 1.0 - worstAVOverWD;
		double prevWorstSF = analysisData.getLimitingRuleTol(resultIdx);
		// Shortage figures are replaced only for the first rule tested at this index or for a rule
		// with a lower decrease factor, so after all rules the most limiting rule's figures and
		// tolerance remain.
		if (NumericalConstants.isNotValidValue(prevWorstSF) || heuristicFactorDecreaseVal < prevHeurVal)
		{
			analysisData.setMaxDemandShortage(resultIdx, maxDemandShortage);
			analysisData.setAccumDemandShortage(resultIdx, maxDSoverDT);
			analysisData.setHeuristicRatioDecr(resultIdx, heuristicFactorDecreaseVal);
			analysisData.setLimitingRuleTol(resultIdx, tol);
		}
		
		analysisData.setRuleTest(resultIdx,  analysisData.getRuleTest(resultIdx) && (errorCount == 0));
		return ((errorCount > 0) ? 24 : 25);
	}
	
	/**
	 * With hydropower rules and a 360-minute step this returns 1/6, about 0.1667; otherwise it
	 * returns 1.0.
	 */
	final double getTimeScale(RssRun run)
	{
		double scale = 1.0;
		if (useHydropowerRules()) 
		{
			RunTimeWindow timeWindow = run.getRunTimeWindow();
			scale = 1.0 / (timeWindow.getTimeStepMinutes()/60.0);
		}
		
		return scale;
	}
	
	/**
	 * Water-account form of testRule, using series position 0 and the first rule's tolerance.
	 * Unlike testRule it overwrites the stored figures and pass flag outright, and it skips steps
	 * whose pool storage is not a valid value.
	 */
	public int testWaterAccountRule(RssRun run, int resultIdx)
	{
		
		YieldAnalysisData analysisData = getYieldAnalysisData();
		
		
		YieldAnalysis ya = this;
		List<YieldAnalysisRuleRef> refs = ya.getYieldAnalysisRuleRefs();
		// If there are no rule refs, the tolerance stays at -Float.MAX_VALUE, so any finite
		// shortfall counts as an error.
		double tol = -Float.MAX_VALUE;
		for(YieldAnalysisRuleRef ref : refs)
		{
			tol = ref.getTolerance();
			break;
		}
		analysisData.setLimitingRuleTol(resultIdx, tol);
		
		RunTimeWindow timeWindow = run.getRunTimeWindow();
		
		int errorCount = 0;
		double maxDemandTarget = 0;
		double runningDemandShortage = 0;
		double runningDemand = 0;
		double maxDemandShortage = 0;
		double maxDSoverDT = 0;
		double worstAVOverWD = -Double.MAX_VALUE;
		
		double[] resultArray = ArrayUtils.toPrimitive(resultTimeSeries.get(0));
		double[] limitArray = ArrayUtils.toPrimitive(limitTimeSeries.get(0));
		double[] poolArray = ArrayUtils.toPrimitive(poolStorageSeries.get(0));
		double[] conArray = ArrayUtils.toPrimitive(guideCurveStorageSeries.get(0));
		
		double scale = getTimeScale(run);
		for(int i=numRoutingSteps; i<resultArray.length; i++)
		{

			if (NumericalConstants.isNotValidValue(poolArray[i]))
				continue;
			double demandTargetVal = (limitArray[i] - resultArray[i]);
			demandTargetVal *= scale;
			if(demandTargetVal > tol)
			{
				errorCount++;
			}
			
			double conPoolDiff = conArray[i] - poolArray[i];
			if (conPoolDiff < STORAGE_EPSILON)
			{
				runningDemand = 0;
				runningDemandShortage = 0;
			}
			
			// Running demand here is the account rule's result series, not the limit series used
			// in testRule.
			double dem = accountRuleResultTS[i]*scale*timeWindow.getTimeStepSeconds()/Storage.DSDT_TO_Q;
			runningDemand += dem;
			
			maxDemandTarget = Math.max(demandTargetVal, 0);
			
			runningDemandShortage +=  maxDemandTarget*timeWindow.getTimeStepSeconds()/Storage.DSDT_TO_Q;
			maxDemandShortage = Math.max(maxDemandShortage, maxDemandTarget);
			maxDSoverDT = Math.max(maxDSoverDT, runningDemandShortage);
			if (runningDemand > 0)
			{
				double ratio = runningDemandShortage / runningDemand;
				worstAVOverWD = Math.max(worstAVOverWD, ratio);
			}
		}
		
		analysisData.setMaxDemandShortage(resultIdx, maxDemandShortage);
		analysisData.setAccumDemandShortage(resultIdx, maxDSoverDT);
		double heurVal = 1.0 - worstAVOverWD;
		analysisData.setHeuristicRatioDecr(resultIdx, heurVal);
		
		if (errorCount > 0)
		{
			analysisData.setRuleTest(resultIdx, false);
			return 24;
		}
		analysisData.setRuleTest(resultIdx, true);
		return 25;
	}
	
	/**
	 * Sums pool storage at one time step across the rule's zone reservoirs, mapping each reservoir
	 * index to its series position through the reservoirIndices field.
	 */
	private double sumPoolStorage(YieldAnalysisRuleRef ruleRef, int time)
	{
		double sum = 0;
		List<Integer> reservoirIndices = ruleZoneIndices.get(ruleRef);
		for (int resIdx : reservoirIndices)
		{
			int idx = this.reservoirIndices.indexOf(resIdx);
			sum += poolStorageSeries.get(idx)[time];
		}
		
		return sum;
	}

	/**
	 * Same mapping as sumPoolStorage, applied to the guide-curve series.
	 */
	private double sumGuideCurveStorage(YieldAnalysisRuleRef ruleRef, int time)
	{
		double sum = 0;
		List<Integer> reservoirIndices = ruleZoneIndices.get(ruleRef);
		for (int resIdx : reservoirIndices)
		{
			int idx = this.reservoirIndices.indexOf(resIdx);
			sum += guideCurveStorageSeries.get(idx)[time];
		}
		
		return sum;
	}

	/**
	 * Tests the storage of a rule's reservoirs against their zones. Returns 22 if any pool falls
	 * more than STORAGE_EPSILON below its zone, else 23 if any pool comes within the reservoir's
	 * tolerance of the zone, else 21. It also records the critical period and the increase ratio
	 * used by the heuristic.
	 */
	public int testStorage(RssRun run, YieldAnalysisRuleRef ruleRef, int resultIdx)
	{
		int poolLimitErrorCount = 0;
		int poolTolErrorCount = 0;
		double worstStor = Double.MAX_VALUE;
		double accumWithdraw = 0;
		double worstAVOverWD = Double.MAX_VALUE;
		int criticalStart = 0;
		int criticalMin = 0;
		int criticalEnd = 0;
		int saveCriticalStart = 0;
		boolean isInCriticalStorage = false;
		List<Integer> reservoirIndices = ruleZoneIndices.get(ruleRef);
		int opRuleIdx = ruleIndices.indexOf(ruleRef.getRule().getIndex());
		double[] limitArray = ArrayUtils.toPrimitive(limitTimeSeries.get(opRuleIdx));
		
		RunTimeWindow timeWindow = run.getRunTimeWindow();
		// The step count is taken from the first reservoir series, so all storage series are
		// expected to have the same length.
		int endIdx = poolStorageSeries.get(0).length;
		// The reported tolerance starts as the first reservoir's and is replaced by the tolerance
		// of the last reservoir that hits its tolerance band.
		double lowerLimitTol = ruleRef.getResTolerance(reservoirIndices.get(0));
		double lowerLimitStor = Double.MAX_VALUE;
		double maxDeficit = Double.MAX_VALUE;
		double scale = getTimeScale(run);

		for (int i=numRoutingSteps; i<endIdx; i++)
		{
			for (int resIdx : reservoirIndices)
			{
				int idx = this.reservoirIndices.indexOf(resIdx);
				// With zone 1000, a pool of 995 is not an error and 985 is, given STORAGE_EPSILON
				// of 10.
				if (poolStorageSeries.get(idx)[i] < (zoneStorageSeries.get(idx)[i]-STORAGE_EPSILON))
				{
					poolLimitErrorCount++;
				}
			}

			// The lowest zone and pool storage are always tracked for the rule's first reservoir,
			// and also for any other reservoir while it sits within its tolerance band.
			int idx = this.reservoirIndices.indexOf(reservoirIndices.get(0));
			lowerLimitStor = Math.min(lowerLimitStor, zoneStorageSeries.get(idx)[i]);
			maxDeficit = Math.min(maxDeficit, poolStorageSeries.get(idx)[i]);
			for (int resIdx : reservoirIndices)
			{
				int resIdx_idx = this.reservoirIndices.indexOf(resIdx);
				if (poolStorageSeries.get(resIdx_idx)[i] <= (zoneStorageSeries.get(resIdx_idx)[i]+ruleRef.getResTolerance(resIdx)))
				{
					poolTolErrorCount++;
					lowerLimitTol = ruleRef.getResTolerance(resIdx);
					lowerLimitStor = Math.min(lowerLimitStor, zoneStorageSeries.get(resIdx_idx)[i]);
					maxDeficit = Math.min(maxDeficit, poolStorageSeries.get(resIdx_idx)[i]);
				}
			}
			
			double poolSum = sumPoolStorage(ruleRef, i);
			double conSum = sumGuideCurveStorage(ruleRef, i);
			double conPoolDiff = conSum - poolSum;
			// While the reservoirs are full, the start of the critical period keeps moving
			// forward; the first full step after a recorded minimum closes the period at the step
			// before it.
			if (conPoolDiff < STORAGE_EPSILON)
			{
				criticalStart = simulationTimes[i];
				// Safe because i starts at numRoutingSteps, which is at least 1.
				double prevConPoolDiff = sumGuideCurveStorage(ruleRef, i-1) - sumPoolStorage(ruleRef, i-1);
				if (prevConPoolDiff >= STORAGE_EPSILON && isInCriticalStorage)
				{
					criticalEnd = simulationTimes[i-1];
					isInCriticalStorage = false;
				}
				accumWithdraw = 0;
			}
			
			// Each new lowest total pool fixes the critical minimum time and freezes the period
			// start current at that moment.
			if (poolSum < worstStor)
			{
				worstStor = poolSum;
				criticalMin = simulationTimes[i];
				saveCriticalStart = criticalStart;
				isInCriticalStorage = true;
			}
			
			double demand = sumZoneStorage(ruleRef, i);
			double dem = limitArray[i]*scale*timeWindow.getTimeStepSeconds()/Storage.DSDT_TO_Q;
			accumWithdraw += dem;
			if (accumWithdraw > 0)
			{
				// Storage left above the zones divided by the volume withdrawn since the last full
				// state: pool 500, zones 300 and withdrawals 400 give 0.5, and the smallest value
				// is kept.
				double ratio = (poolSum - demand)/accumWithdraw;
				worstAVOverWD = Math.min(worstAVOverWD, ratio);
			}
		}

		YieldAnalysisData analysisData = getYieldAnalysisData();
		// Both flags are ANDed with the values already stored at this index, so they combine
		// across the rules tested for one iteration.
		boolean isConTol =  analysisData.getStorageTest(resultIdx) && (poolLimitErrorCount > 0);
		analysisData.setStorageTest(resultIdx, isConTol);
		isConTol =  analysisData.getStorageTolTest(resultIdx) && (poolTolErrorCount > 0);
		analysisData.setStorageTolTest(resultIdx, isConTol);

		// When no full state followed the critical minimum, the period is taken to run to the last
		// time in the series.
		if (criticalEnd < saveCriticalStart)
		{
			criticalEnd = simulationTimes[endIdx-1];
		}

		double prevWorstAVwD = analysisData.getHeuristicRatioIncr(resultIdx);
		// Shifting by 1 turns the worst ratio into a scale multiplier: a ratio of 0.5 gives 1.5,
		// so demand can rise by half.
		double AVwD = worstAVOverWD + 1.0;
		double prevStor = analysisData.getMinStorage(resultIdx);
		// Critical figures are replaced only for the first call at this index or for a rule with a
		// smaller multiplier, so the most limiting rule's period is kept.
		if (NumericalConstants.isNotValidValue(prevStor) || AVwD < prevWorstAVwD)
		{
			analysisData.setMinStorage(resultIdx, maxDeficit);
			analysisData.setLowerLimitStor(lowerLimitStor);
			analysisData.setLowerLimitStorTol(lowerLimitStor + lowerLimitTol);
			analysisData.setStartCritPeriod(resultIdx, saveCriticalStart);
			analysisData.setMinCritPeriod(resultIdx, criticalMin);
			analysisData.setEndCritPeriod(resultIdx, criticalEnd);
			analysisData.setHeuristicRatioIncr(resultIdx, AVwD);
		}

		if (poolLimitErrorCount > 0)
			return 22;
	
		if (poolTolErrorCount > 0)
			return 23;
		
		return 21;
	}

	
	/**
	 * Water-account form of testStorage. It works on a single account series that is checked
	 * against zero rather than a zone: below -STORAGE_EPSILON counts as a limit error, and at or
	 * below tol counts as a tolerance error. Results are stored outright rather than ANDed.
	 */
	public int testWaterAccountStorage(RssRun run, int resultIdx, double tol)
	{
		int poolLimitErrorCount = 0;
		int poolTolErrorCount = 0;
		int validCount = 0;
		double totalPoolStor = 0;
		double totalConStor = 0;
		double worstStor = Double.MAX_VALUE;
		double accumWithdraw = 0;
		double worstAVOverWD = Double.MAX_VALUE;
		int criticalStart = 0;
		int criticalMin = 0;
		int criticalEnd = 0;
		int saveCriticalStart = 0;
		boolean isCritical = false;

		double[] limitArray = ArrayUtils.toPrimitive(limitTimeSeries.get(0));
		double[] poolArray = ArrayUtils.toPrimitive(poolStorageSeries.get(0));
		double[] conArray = ArrayUtils.toPrimitive(guideCurveStorageSeries.get(0));
		RunTimeWindow timeWindow = run.getRunTimeWindow();
		double scale = getTimeScale(run);
		int endIdx = poolArray.length;
		for (int i=numRoutingSteps; i<endIdx; i++)
		{
			// Steps with invalid storage are left out of the counts, sums and critical-period
			// tracking.
			if (NumericalConstants.isNotValidValue(poolArray[i]))
				continue;
			if (poolArray[i] < -1.0*STORAGE_EPSILON)
			{
				poolLimitErrorCount++;
			}
			if (poolArray[i] <= tol)
			{
				poolTolErrorCount++;
			}
			
			totalPoolStor += poolArray[i];
			totalConStor += conArray[i];
			validCount++;
			
			double conPoolDiff = conArray[i] - poolArray[i];
			if (conPoolDiff < STORAGE_EPSILON)
			{
				criticalStart = simulationTimes[i];
				// The previous step's values are read even if that step was skipped as invalid.
				double prevConPoolDiff = conArray[i-1] - poolArray[i-1];
				if (prevConPoolDiff >= STORAGE_EPSILON && isCritical)
				{
					criticalEnd = simulationTimes[i-1];
					isCritical = false;
				}
				accumWithdraw = 0;
			}
			
			if (poolArray[i] < worstStor)
			{
				worstStor = poolArray[i];
				criticalMin = simulationTimes[i];
				saveCriticalStart = criticalStart;
				isCritical = true;
			}

			double dem = accountRuleResultTS[i]*scale*timeWindow.getTimeStepSeconds()/Storage.DSDT_TO_Q;
			accumWithdraw += dem;
			if (accumWithdraw > 0)
			{
				// Unlike the reservoir test, the full account storage is the numerator, since the
				// account has no zone to subtract.
				double ratio = (poolArray[i])/accumWithdraw;
				worstAVOverWD = Math.min(worstAVOverWD, ratio);
			}
		}
		
		YieldAnalysisData analysisData = getYieldAnalysisData();

		// The averages cover only valid steps; validCount is the number of steps that passed the
		// validity check.
		double averageSimStorage = totalPoolStor / validCount;
		analysisData.setAvgSimStorage(resultIdx, averageSimStorage);
		double averageRuleStorage = totalConStor / validCount;
		analysisData.setAvgConPoolStorage(resultIdx, averageRuleStorage);
		
		analysisData.setStorageTest(resultIdx, poolLimitErrorCount > 0);
		analysisData.setStorageTolTest(resultIdx, poolTolErrorCount > 0);
		
		if (criticalEnd < saveCriticalStart)
		{
			criticalEnd = simulationTimes[endIdx-1];
		}
		
		analysisData.setMinStorage(resultIdx, worstStor);
		analysisData.setStartCritPeriod(resultIdx, saveCriticalStart);
		analysisData.setMinCritPeriod(resultIdx, criticalMin);
		analysisData.setEndCritPeriod(resultIdx, criticalEnd);
		analysisData.setHeuristicRatioIncr(resultIdx, worstAVOverWD + 1.0);
	
		// flip diagnostics for lower-limit rule as compared to upper limit rules
		if (poolLimitErrorCount > 0)
			return (this instanceof ReverseWaterAccountYieldAnalysis ? 21 : 22);
	
		// Return 23 is not swapped for the reverse analysis.
		if (poolTolErrorCount > 0)
			return 23;
		
		return (this instanceof ReverseWaterAccountYieldAnalysis) ? 22 : 21;
	}
	
	/**
	 * Sums zone storage at one step across the rule's reservoirs, used as the floor subtracted
	 * from pool storage in testStorage.
	 */
	private double sumZoneStorage(YieldAnalysisRuleRef ruleRef, int time)
	{
		double sum = 0;
		List<Integer> reservoirIndices = ruleZoneIndices.get(ruleRef);
		for (int resIdx : reservoirIndices)
		{
			int idx = this.reservoirIndices.indexOf(resIdx);
			sum += zoneStorageSeries.get(idx)[time];
		}
		
		return sum;
	}
	
	/**
	 * Averages every valid value of the first limit series over the whole array, including the
	 * routing steps, and stores 0 if none are valid. For example, values 10, 20 and one invalid
	 * give 15; in hydropower mode with a 6-hour step that becomes 2.5.
	 */
	public void calcAvgStartingRuleDemand(RssRun run)
	{
		double tmpAvgStartingRuleDemand = 0;
		int validDays = 0;
		
		double[] limitArray = ArrayUtils.toPrimitive(limitTimeSeries.get(0));
		for(int i=0; i<limitArray.length; i++)
		{
			if (!NumericalConstants.isValidValue(limitArray[i]))
				continue;
			validDays++;
			tmpAvgStartingRuleDemand += limitArray[i];
		}
		if (validDays != 0)
			tmpAvgStartingRuleDemand /= validDays;
		if (useHydropowerRules()) 
		{
			RunTimeWindow timeWindow = run.getRunTimeWindow();
			tmpAvgStartingRuleDemand /= (timeWindow.getTimeStepMinutes()/60.0);
		}
		
		YieldAnalysisData analysisData = getYieldAnalysisData();
		analysisData.setAvgStartingRuleDemand(tmpAvgStartingRuleDemand);
	}
	
	// number of heuristic iterations before switching to bisection; 0 means bisection only
	public int getUseBisectionAfterIts(RssRun run)
	{
		int val = (useBisectionOnly()) ? 0 : getMaxHeuristicIterations();
		// Hydropower mode forces bisection from the start and warns, whatever the stored setting.
		if (useHydropowerRules() && val > 0)
		{
			run.printWarningMessage("Yield Analysis on Hydropower Rules only supported for Bisection Convergence Method");
			val = 0;
		}
			
		return val;
	}
	
	// check if iteration should be decided by bisection
	public boolean makeDecisionUseBisection(int resultIdx, int heuristicIterations)
	{
		YieldAnalysisData analysisData = getYieldAnalysisData();
		// 1 indexed
		if (resultIdx > heuristicIterations || analysisData.getUseBisection(resultIdx-1))
		{
			analysisData.setUseBisection(resultIdx, true);
			return true;
		}
		analysisData.setUseBisection(resultIdx, false);
		return false;
	}

	// multiplies demand rule limit (demand) by demand scale before computing
	public void setYieldAnalysisRuleUseDemandScale(boolean useScale)
	{
		// Each rule ref is checked as an OpRule first and then as a Rule; references of any other
		// type are left unchanged.
		for(YieldAnalysisRuleRef ref : ruleRefs)
		{
			RssTSLocationObject opRule = ref.getRule();
			if (opRule instanceof OpRule)
				((OpRule)opRule).setUseDemandScale(useScale);
			else if (opRule instanceof Rule)
				((Rule)opRule).setUseDemandScale(useScale);
		}
	}
	
	// multiplies demand rule limit (demand) by demand scale before computing
	public void setYieldAnalysisRuleDemandScale(double demandScale)
	{
		for(YieldAnalysisRuleRef ref : ruleRefs)
		{
			RssTSLocationObject opRule = ref.getRule();
			if (opRule instanceof OpRule)
				((OpRule)opRule).setDemandScale(demandScale);
			else if (opRule instanceof Rule)
				((Rule)opRule).setDemandScale(demandScale);
		}
	}
	
	/**
	 * Applies the scale to each rule's own data, through the same type dispatch as the setters
	 * above.
	 */
	public void updateByDemandScale(double demandScale)
	{
		for(YieldAnalysisRuleRef ref : ruleRefs)
		{
			RssTSLocationObject opRule = ref.getRule();
			if (opRule instanceof OpRule)
				((OpRule)opRule).updateByDemandScale(demandScale);
			else if (opRule instanceof Rule)
				((Rule)opRule).updateByDemandScale(demandScale);
		}
	}
	


	/**
	 * Halves the bracket. With lower 0.8, upper 1.2, start 1.0 and decision 21, the next bracket
	 * is 1.0 to 1.2 and the next start is 1.1; any other decision gives 0.8 to 1.0 and a start of
	 * 0.9.
	 */
	public void setNextBisectionScaleBracketed(int resultIdx)
	{
		YieldAnalysisData analysisData = getYieldAnalysisData();
		// results are 1 indexed
		int nextResultIdx = resultIdx + 1;
		analysisData.setIsBracketed(nextResultIdx, true);

		// decision 21: storage test passed, so the demand scale may increase
		int del = analysisData.getDecision(resultIdx);
		boolean isIncreaseScale = del == 21;
		// For the reverse reservoir analysis that does not adjust the top of conservation, the
		// direction is inverted, since raising its scale acts the other way on storage.
		if (this instanceof ReverseReservoirYieldAnalysis)
		{
			ReverseReservoirYieldAnalysis revAnal = (ReverseReservoirYieldAnalysis)this;
			AdjustmentOptions adjOptions = revAnal.getAdjustmentOptions();
			if (!adjOptions.isAdjustTopOfCon())
				isIncreaseScale = !isIncreaseScale;
		}
		if (isIncreaseScale)
		{
			analysisData.setLowerScale(nextResultIdx, analysisData.getStartScale(resultIdx));
			analysisData.setUpperScale(nextResultIdx, analysisData.getUpperScale(resultIdx));
		}
		else 
		{
			analysisData.setLowerScale(nextResultIdx, analysisData.getLowerScale(resultIdx));
			analysisData.setUpperScale(nextResultIdx, analysisData.getStartScale(resultIdx));
		}
		double endScale = 0.5 * (analysisData.getLowerScale(nextResultIdx) + analysisData.getUpperScale(nextResultIdx));
		// With a bracket of 0.8 to 1.2 and an increase, iteration 2 starts at 1.2 instead of 1.1.
		if (bracketingEnabled && resultIdx == 1)	// when at first iteration, only check at extremes of bracket scale value
		{
			endScale = isIncreaseScale ? analysisData.getUpperScale(resultIdx) : analysisData.getLowerScale(resultIdx);
		}
		analysisData.setEndScale(resultIdx, endScale);
		analysisData.setStartScale(nextResultIdx, endScale);

		// The heuristic ratios stored at this index are reset to -Float.MAX_VALUE so that a later
		// comparison at this index starts fresh.
		analysisData.setHeuristicRatioIncr(resultIdx, -Float.MAX_VALUE);
		analysisData.setHeuristicRatioDecr(resultIdx, -Float.MAX_VALUE);
	}

	// bisection step while the scale is not yet bracketed: the scale is doubled until the decision calls for a decrease
	public void setNextBisectionScaleNotBracketed(int resultIdx)
	{
		YieldAnalysisData analysisData = getYieldAnalysisData();
		// results are 1 indexed
		int nextResultIdx = resultIdx + 1;
		int del = analysisData.getDecision(resultIdx);
		// Starting from 1.0, a run of passing decisions tries 2.0, 4.0 and 8.0, with the lower
		// bound following one step behind, until a failure hands over to bracketed bisection.
		if (del == 21)
		{
			double startScale = analysisData.getStartScale(resultIdx);
			double endScale = 2.0 * startScale;
			analysisData.setLowerScale(nextResultIdx, startScale);
			analysisData.setUpperScale(nextResultIdx, endScale);
			
			analysisData.setEndScale(resultIdx, endScale);
			analysisData.setStartScale(nextResultIdx, endScale);
			analysisData.setIsBracketed(nextResultIdx, false);
		}
		else 
			setNextBisectionScaleBracketed(resultIdx);

		analysisData.setHeuristicRatioIncr(resultIdx, -Float.MAX_VALUE);
		analysisData.setHeuristicRatioDecr(resultIdx, -Float.MAX_VALUE);
		
	}

	// iterative heuristic for updating demand scale of water accounts
	public void setNextHeuristicsScaleWA(int resultIdx)
	{
		YieldAnalysisData analysisData = getYieldAnalysisData();
		// results are 1 indexed
		int nextResultIdx = resultIdx + 1;
		double startScale = analysisData.getStartScale(resultIdx);
		double endScale;
		int del = analysisData.getDecision(resultIdx);
		if (del == 21)
		{
			endScale = startScale*analysisData.getHeuristicRatioIncr(resultIdx);
			// The unused ratio at this index is cleared so that it is not read as a result.
			analysisData.setHeuristicRatioDecr(resultIdx, -Float.MAX_VALUE);
		}
		else
		{
			endScale = startScale*analysisData.getHeuristicRatioDecr(resultIdx);
			analysisData.setHeuristicRatioIncr(resultIdx, -Float.MAX_VALUE);
		}
		
		analysisData.setEndScale(resultIdx, endScale);
		analysisData.setStartScale(nextResultIdx, endScale);
		if (analysisData.getIsBracketed(resultIdx))
		{
			if (del == 21)
			{
				analysisData.setLowerScale(nextResultIdx, startScale);
				analysisData.setUpperScale(nextResultIdx, analysisData.getUpperScale(resultIdx));
			}
			else
			{
				analysisData.setLowerScale(nextResultIdx, analysisData.getLowerScale(resultIdx));
				analysisData.setUpperScale(nextResultIdx, startScale);
			}
			analysisData.setIsBracketed(nextResultIdx, true);
			if (!isWithinBracket(nextResultIdx, endScale))	// check for violation of bracket before allowing iteration
			{
				analysisData.setUseBisection(resultIdx, true);
				setNextBisectionScaleBracketed(resultIdx);
			}
		}
		else
		{
			// Unbracketed and passing, the new scale itself becomes the upper bound and the state
			// stays unbracketed. A failure closes the bracket with the start scale as its top.
			if (del == 21)
			{
				analysisData.setLowerScale(nextResultIdx, startScale);
				analysisData.setUpperScale(nextResultIdx, endScale);
				analysisData.setIsBracketed(nextResultIdx, false);
			}
			else
			{
				analysisData.setLowerScale(nextResultIdx, analysisData.getLowerScale(resultIdx));
				analysisData.setUpperScale(nextResultIdx, startScale);
				analysisData.setIsBracketed(nextResultIdx, true);
				if (!isWithinBracket(nextResultIdx, endScale))	// check for violation of bracket before allowing iteration
				{
					analysisData.setUseBisection(resultIdx, true);
					setNextBisectionScaleBracketed(resultIdx);
				}
			}
		}
	}

	/**
	 * Inclusive on both ends: with a bracket of 0.8 to 1.2, both 0.8 and 1.2 count as inside.
	 */
	private boolean isWithinBracket(int resultIdx, double scale)
	{
		YieldAnalysisData analysisData = getYieldAnalysisData();
		double lowerScale = analysisData.getLowerScale(resultIdx);
		double upperScale = analysisData.getUpperScale(resultIdx);
		if (scale > upperScale)
			return false;
		if (scale < lowerScale)
			return false;
		return true;
	}
	
	public List<YieldAnalysisRuleRef> getYieldAnalysisRuleRefs()
	{
		return ruleRefs;
	}
	
	/**
	 * Initializes every ref against the given system before returning the list.
	 */
	public List<YieldAnalysisRuleRef> getYieldAnalysisRuleRefs(RssSystem sys)
	{
		for (YieldAnalysisRuleRef ref : ruleRefs)
		{
			ref.initializeData(sys);
		}
		return ruleRefs;
	}
	
	public void setMaxIterations(int maxIts)
	{
		maxIterations = maxIts;
	}
	
	public int getMaxIterations()
	{
		return maxIterations;
	}

	public void setUseBisectionOnly(boolean val)
	{
		bisectionOnly = val;
	}
	
	public boolean useBisectionOnly()
	{
		return bisectionOnly;
	}
	
	public void setMaxHeuristicIterations(int maxIts)
	{
		maxHeuristicIterations = maxIts;
	}
	
	public int getMaxHeuristicIterations()
	{
		return maxHeuristicIterations;
	}
	
	public void setUseHydropowerRules(boolean useHydro)
	{
		hydropowerRulesEnabled = useHydro;
	}
	
	public boolean useHydropowerRules()
	{
		return hydropowerRulesEnabled;
	}
	
	public void setRuleRefs(List<YieldAnalysisRuleRef> refs)
	{
		ruleRefs = refs;
	}
	
	/**
	 * Chooses the limit record by rule type and looks it up in the run's output set by name and
	 * numeric variable id. For a release-function rule, limit type 0 uses the specified record and
	 * any other type uses the minimum record.
	 */
	public static double[] getOpRuleLimitTS(RssRun run, OpRule rule, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		RssSystem system = ((RssTSLocationObject)rule).getSystem();
		TSDataSet tsSet = run.getRegOutputTSData();
		TSRecord tsRecord = null;
		if(rule instanceof ScheduledHydropowerOpRule)
		{
			tsRecord = tsSet.getTSRecord(((RssTSLocationObject)rule).getTSRecordProxy(RssModelVariableConstants.VID_PWR_ENGYREQD).getName(), 59);
		}
		else if(rule instanceof DownstreamOpRule)
		{
			tsRecord = tsSet.getTSRecord(((RssTSLocationObject)rule).getTSRecordProxy(RssModelVariableConstants.VID_OPRULE_MIN).getName(), 82);
		}
		else if(rule instanceof ReleaseFuncOpRule)
		{
			if(((ReleaseFuncOpRule)rule).getLimitType() == 0)
				tsRecord = tsSet.getTSRecord(((RssTSLocationObject)rule).getTSRecordProxy(RssModelVariableConstants.VID_OPRULE_SPEC).getName(), 80);
			else
				tsRecord = tsSet.getTSRecord(((RssTSLocationObject)rule).getTSRecordProxy(RssModelVariableConstants.VID_OPRULE_MIN).getName(), 82);
		}

		return readDataArray(system.getDSSFileManager(), tsRecord, timeWindow);
	}

	/**
	 * Reads one record over the run window and returns its values. Either read failure is rethrown
	 * with a message that names the pathname or the file.
	 */
	private static double[] readDataArray(DSSManager manager, TSRecord tsRecord, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		String pathname = tsRecord.getDSSPathname();
		String filename = tsRecord.getDSSFilename();
		DSSIdentifier path = new DSSIdentifier(filename, pathname);
		path.setTimeWindow(timeWindow.getStartTime(), timeWindow.getEndTime());
		DSSArrayContainer container = null;
		try
		{
			container = manager.read(path);
		}
		catch (RemoteException ex)
		{
			throw new RemoteException("DSS Output record: " + pathname + " was not found.\n" + 
					"The Pool, Storage Zone, and Rule Limit DSS Output groups are required to enable the Yield Analysis logic to determine if the firm yield for the selected demand rule has been identified.\n" +
					"Please be sure these DSS Output groups are ON for the target reservoir(s).");
		}
		catch (FileNotFoundException ex)
		{
			throw new FileNotFoundException("DSS Output File: " + filename + " was not found.");
		}
		
		return container.dataArray;
	}
	
	/**
	 * Reads the same kind of record as readDataArray but returns its time array; read failures
	 * propagate unchanged.
	 */
	private static int[] readTimeArray(DSSManager manager, TSRecord tsRecord, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		String pathname = tsRecord.getDSSPathname();
		String filename = tsRecord.getDSSFilename();
		DSSIdentifier path = new DSSIdentifier(filename, pathname);
		path.setTimeWindow(timeWindow.getStartTime(), timeWindow.getEndTime());
		DSSArrayContainer container = null;
		try
		{
			container = manager.read(path);
		}
		catch (IOException ex)
		{
			throw ex;
		}
		
		return container.timeArray;
	}
	
	/**
	 * Water-account records are named "<set name> - <account name>", and each method in this group
	 * picks its series by a different B-part id.
	 */
	public static double[] getWARuleLimitTS(RssRun run, WaterAccount wa, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		RssAlt alt = run.getAlternative();
		RssSystem system = alt.getSystem();

		TSDataSet tsSet = run.getRegOutputTSData();
		
		WaterAccountSet waSet = system.getWaterAccountSet(wa.getWaterAccountSetIndex());
		int B_Part = 194;
		
		String gageName = waSet.getName() + " - " + wa.getName();
		TSRecord tsRecord = tsSet.getTSRecord(gageName, B_Part);
		return readDataArray(system.getDSSFileManager(), tsRecord, timeWindow);
	}

	
	
	/**
	 * The result record is the rule's target series, looked up by the proxy's own name and
	 * variable id.
	 */
	public static double[] getOpRuleResultTS(RssRun run, OpRule rule, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		RssSystem system = ((RssTSLocationObject)rule).getSystem();
		TSDataSet tsSet = run.getRegOutputTSData();
		TSRecordProxy proxy = rule.getTargetTSRecordProxy();
		TSRecord tsRecord = tsSet.getTSRecord(proxy.getName(), proxy.getVariableId());
		return readDataArray(system.getDSSFileManager(), tsRecord, timeWindow);
	}

	public static double[] getWARuleResultTS(RssRun run, WaterAccount wa, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		RssAlt alt = run.getAlternative();
		RssSystem system = alt.getSystem();

		TSDataSet tsSet = run.getRegOutputTSData();
		
		WaterAccountSet waSet = system.getWaterAccountSet(wa.getWaterAccountSetIndex());
		int B_Part = 193;
		
		String gageName = waSet.getName() + " - " + wa.getName();
		TSRecord tsRecord = tsSet.getTSRecord(gageName, B_Part);
		return readDataArray(system.getDSSFileManager(), tsRecord, timeWindow);
		
	}

	
	/**
	 * Reads the op set's storage series for the given zone, using the op set's full name for that
	 * zone.
	 */
	public static double[] getResZoneStorTS(RssRun run, StorageZone zone, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		OpSet opSet = zone.getOpSet();
		RssSystem system = ((RssTSLocationObject)opSet).getSystem();
		TSDataSet tsSet = run.getRegOutputTSData();
		String gageName = opSet.getFullZoneName(zone);
		TSRecordProxy proxy = ((RssTSLocationObject)opSet).getTSRecordProxy(gageName, RssModelVariableConstants.VID_OPSET_ZONESTOR);
		TSRecord tsRecord = tsSet.getTSRecord(proxy.getName(), 78);
		return readDataArray(system.getDSSFileManager(), tsRecord, timeWindow);
	}

	/**
	 * Elevation form of getResZoneStorTS.
	 */
	public static double[] getResZoneElevTS(RssRun run, StorageZone zone, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		OpSet opSet = zone.getOpSet();
		RssSystem system = ((RssTSLocationObject)opSet).getSystem();
		TSDataSet tsSet = run.getRegOutputTSData();
		String gageName = opSet.getFullZoneName(zone);
		TSRecordProxy proxy = ((RssTSLocationObject)opSet).getTSRecordProxy(gageName, RssModelVariableConstants.VID_OPSET_ZONEELEV);
		TSRecord tsRecord = tsSet.getTSRecord(proxy.getName(), 76);
		return readDataArray(system.getDSSFileManager(), tsRecord, timeWindow);
	}

	/**
	 * The pool storage record hangs off the reservoir's storage function.
	 */
	public static double[] getResPoolStorTS(RssRun run, ReservoirElement reservoir, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		RssSystem system = ((Element)reservoir).getSystem();
		TSDataSet tsSet = run.getRegOutputTSData();
		RssTSLocationObject storFunc = (RssTSLocationObject)reservoir.getStorageFunction();
		TSRecordProxy proxy  = storFunc.getTSRecordProxy(RssModelVariableConstants.VID_POOL_STOR);
		TSRecord tsRecord = tsSet.getTSRecord(proxy.getName(), 11);
		return readDataArray(system.getDSSFileManager(), tsRecord, timeWindow);
	}

	public static double[] getWAStorTS(RssRun run, WaterAccount wa, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		RssAlt alt = run.getAlternative();
		RssSystem system = alt.getSystem();
		TSDataSet tsSet = run.getRegOutputTSData();
		WaterAccountSet waSet = system.getWaterAccountSet(wa.getWaterAccountSetIndex());
		int B_Part = 190;
		String gageName = waSet.getName() + " - " + wa.getName();
		TSRecord tsRecord = tsSet.getTSRecord(gageName, B_Part);
		return readDataArray(system.getDSSFileManager(), tsRecord, timeWindow);
	}

	public static double[] getWAMaxStorTS(RssRun run, WaterAccount wa, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		RssAlt alt = run.getAlternative();
		RssSystem system = alt.getSystem();
		TSDataSet tsSet = run.getRegOutputTSData();
		WaterAccountSet waSet = system.getWaterAccountSet(wa.getWaterAccountSetIndex());
		int B_Part = 191;
		String gageName = waSet.getName() + " - " + wa.getName();
		TSRecord tsRecord = tsSet.getTSRecord(gageName, B_Part);
		return readDataArray(system.getDSSFileManager(), tsRecord, timeWindow);
	}

	/**
	 * Reads the same pool storage record as getResPoolStorTS but returns its times, so the time
	 * array lines up with the pool series step for step.
	 */
	public static int[] getSimulationTimeArray(RssRun run, ReservoirElement reservoir, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		RssSystem system = ((Element)reservoir).getSystem();
		TSDataSet tsSet = run.getRegOutputTSData();
		RssTSLocationObject storFunc = (RssTSLocationObject)reservoir.getStorageFunction();
		TSRecordProxy proxy  = storFunc.getTSRecordProxy(RssModelVariableConstants.VID_POOL_STOR);
		TSRecord tsRecord = tsSet.getTSRecord(proxy.getName(), 11);
		return readTimeArray(system.getDSSFileManager(), tsRecord, timeWindow);
	}

	/**
	 * Uses the same record id as getWAStorTS, so account times line up with the account storage
	 * series.
	 */
	public static int[] getWASimulationTimeArray(RssRun run, WaterAccount wa, RunTimeWindow timeWindow) throws RemoteException, FileNotFoundException
	{
		RssAlt alt = run.getAlternative();
		RssSystem system = alt.getSystem();
		TSDataSet tsSet = run.getRegOutputTSData();
		WaterAccountSet waSet = system.getWaterAccountSet(wa.getWaterAccountSetIndex());
		int B_Part = 190;
		String gageName = waSet.getName() + " - " + wa.getName();
		TSRecord tsRecord = tsSet.getTSRecord(gageName, B_Part);
		return readTimeArray(system.getDSSFileManager(), tsRecord, timeWindow);
	}
	
	/**
	 * Writes key=value lines between YieldAnalysisBegin and YieldAnalysisEnd, with each rule ref's
	 * block in between; refs not yet initialized are initialized against the alternative's system
	 * first. Returns false if there is no writer.
	 */
	public boolean writeFile(BufferedWriter buffWriter, RssAlt alt) throws IOException
	{
		if(buffWriter == null)
			return false;

		buffWriter.write("YieldAnalysisBegin");
		buffWriter.newLine();
		buffWriter.write("UseHydropowerRules=" + Boolean.toString(useHydropowerRules()));
		buffWriter.newLine();
		buffWriter.write("MaxIteration=" + Integer.toString(getMaxIterations()));
		buffWriter.newLine();
		buffWriter.write("UseBisectionOnly=" + Boolean.toString(bisectionOnly));
		buffWriter.newLine();
		buffWriter.write("MaxHeuristicIterations=" + Integer.toString(maxHeuristicIterations));
		buffWriter.newLine();
		for(int i=0; i<ruleRefs.size(); i++)
		{
			YieldAnalysisRuleRef ruleRef = ruleRefs.get(i);
			if (!ruleRef.isInitialized())
			{
				RssSystem rssSystem = alt.getSystem();
				ruleRef.initializeData(rssSystem);
			}
			ruleRef.writeDataToFile(buffWriter);
		}
		buffWriter.write("YieldAnalysisEnd");
		buffWriter.newLine();
		
		return true;
	}
	
	/**
	 * Clears the rule refs even when the reader is null, so a failed read leaves an empty list.
	 * Unknown keys and lines are skipped; each YieldAnalysisRuleRefBegin hands the reader to a new
	 * ref, which reads its own block, and reading stops at YieldAnalysisEnd or at end of input.
	 */
	public boolean readFile(BufferedReader buffReader) throws IOException
	{
		ruleRefs = new ArrayList<YieldAnalysisRuleRef>();
		if (buffReader == null)
			return false;

		String fileLine = buffReader.readLine();
		while (fileLine != null)
		{
			// line formatted is param=value or ref
			int idx = fileLine.indexOf('=');
			if (idx >= 0)
			{
				String paramValue = fileLine.substring(0, idx);
				String valueStr = fileLine.substring(idx + 1);
				
				if(paramValue.equals("UseHydropowerRules"))
				{
					setUseHydropowerRules(Boolean.parseBoolean(valueStr));
				}
				else if(paramValue.equals("MaxIteration"))
				{
					setMaxIterations(Integer.parseInt(valueStr));
				}
				else if(paramValue.equals("UseBisectionOnly"))
				{
					setUseBisectionOnly(Boolean.parseBoolean(valueStr));
				}
				else if (paramValue.equals("MaxHeuristicIterations"))
				{
					setMaxHeuristicIterations(Integer.parseInt(valueStr));
				}
			}
			else
			{
				if(fileLine.equalsIgnoreCase("YieldAnalysisEnd"))
				{
					break;
				}
				else if(fileLine.equalsIgnoreCase("YieldAnalysisRuleRefBegin"))
				{
					YieldAnalysisRuleRef ruleRef = new YieldAnalysisRuleRef();
					ruleRef.readFile(buffReader);
					ruleRefs.add(ruleRef);
				}
			}

			fileLine = buffReader.readLine();
		}
		return true;
	}
	
	/**
	 * Object.clone copies all fields by reference; the rule refs and the result holder are then
	 * replaced with copies, while the loaded series lists and index maps stay shared with the
	 * original. Returns null if cloning is refused.
	 */
	@Override
	public Object clone()
	{
		YieldAnalysis ya = null;
		try 
		{
			ya = (YieldAnalysis)super.clone();
			ya.setMaxIterations(maxIterations);
			ya.setUseHydropowerRules(hydropowerRulesEnabled);
			ya.setUseBisectionOnly(bisectionOnly);
			ya.setMaxHeuristicIterations(getMaxHeuristicIterations());
			
			List<YieldAnalysisRuleRef> refs = new ArrayList<YieldAnalysisRuleRef>();
			for(int i=0; i<ruleRefs.size(); i++)
			{
				YieldAnalysisRuleRef refCopy = (YieldAnalysisRuleRef)ruleRefs.get(i).clone();
				refs.add(refCopy);
			}
			ya.setRuleRefs(refs);
			
			if (yieldAnalysisData != null)
				ya.yieldAnalysisData = (YieldAnalysisData)yieldAnalysisData.clone();

		}
		catch (CloneNotSupportedException ex) 
		{
			System.out.println(ex);
			ya = null;
		}
		return ya;
	}
}
