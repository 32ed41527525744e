/*
 * Runs a reverse yield analysis for one reservoir. Each iteration scales one storage zone between
 * a user-set upper and lower limit: the guide-curve zone when adjusting the top of the
 * conservation pool, otherwise the zone from getZone2. initializeCompute checks those limits
 * against the zone order and the seasonal records. Per iteration, loadData fills series lists and
 * averages that testRules, testStorage2 and updateHeuristicRatio read. The tests record their
 * decisions and statistics in YieldAnalysisData. computeAdjustmentLimits must run before
 * updateHeuristicRatio, because it sets zoneResolved, avgZoneElevation and the upper or lower
 * adjustment elevation that the ratio's range uses.
 */
package hec.rss.model;

import hec.data.ParamDouble;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.client.AdjustmentOptions;
import hec.rss.client.AdjustmentOptions.AdjustmentLimitsType;
import hec.rss.client.AdjustmentOptions.AdjustmentStrategy;
import hec.rss.client.AdjustmentOptions.ZoneAdjustments;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.ArrayUtils;

public class ReverseReservoirYieldAnalysis extends ReverseReservoirYieldAnalysisBase implements Cloneable {
	/**
	 * Supplies the limit types, limit values, strategy and adjustment direction. It is null until
	 * setAdjustmentOptions or readFile assigns it, and initializeCompute dereferences it without a
	 * check.
	 */
	private AdjustmentOptions adjustmentOptions;

	/**
	 * testRules and testStorage2 start their loops here. testStorage2 reads index i-1, so this
	 * must stay at 1 or more.
	 */
	private int startStep = 1; //actually the second step
    /**
     * Mean elevation of the adjustment zone, set only by computeAdjustmentLimits.
     * updateHeuristicRatio measures its range from this value.
     */
    private double avgZoneElevation;
    /**
     * Mean adjustment-zone elevation, read in loadData. updateHeuristicRatio subtracts it from the
     * target elevation.
     */
    private double avgAdjustmentZoneElevation;
    /**
     * Mean adjustment-zone storage, read in loadData. updateHeuristicRatio adds or subtracts the
     * shortage from it to get a target storage.
     */
    private double avgZoneStorage;
    /**
     * Set by computeAdjustmentLimits only when the upper direction is resolved. Otherwise it keeps
     * its earlier value, which starts at 0.0.
     */
    private double upperAdjustmentElevation;
    /**
     * Set by computeAdjustmentLimits only when the lower direction is resolved. Otherwise it keeps
     * its earlier value, which starts at 0.0.
     */
    private double lowerAdjustmentElevation;
    
	/**
	 * Leaves adjustmentOptions null, so options must be set or read before initializeCompute runs.
	 */
	public ReverseReservoirYieldAnalysis(RssAlt alt) {
		super(alt);

	}
	
	public AdjustmentOptions getAdjustmentOptions() {
		return adjustmentOptions;
	}

	public void setAdjustmentOptions(AdjustmentOptions adjustmentOptions) {
		this.adjustmentOptions = adjustmentOptions;
	}
	
	/**
	 * Returns the nonzero status from collectSatisfyRules, or 1 on the first failed limit check.
	 * Otherwise it returns 0. Warnings are printed but never stop the compute.
	 */
	@Override
	public int initializeCompute(RssRun rssRun) {
		resolveReservoir();
        int status = collectSatisfyRules(rssRun, getReservoir());
        if(status != 0) {
        	return status;
        }
        
        initializeRuleRefs(rssRun.getAlternative());
        initializeOutputArrays();
        
        adjustmentOptions.createSeasonalRecord();
        
        int opSetIndex = alt.getResOpSetSelection(reservoir.getIndex());
        OpSet dummyOpSet = reservoir.getReservoirOp().getOperationSet(opSetIndex);
        // aList holds zone indices in the sorted vector's order, so list positions compare zones.
        // The checks below treat a smaller position as a lower zone. indexOf returns -1 for an
        // index that is not in the list.
        Vector zones = dummyOpSet.getSortedZoneVector(true);
        List<Integer> aList = new ArrayList<>();
        for(Object obj : zones) {
        	StorageZone zone = (StorageZone)obj;
        	aList.add(zone.getIndex());
        }
        
        StorageZone guideCurveZone = dummyOpSet.getGuideCurveZone();
        StorageZone conPoolZone = getZone2();
        StorageZone inactiveZone = dummyOpSet.getInactiveZone();
        StorageZone floodControlZone = dummyOpSet.getFloodZone();
        if(aList.indexOf(guideCurveZone.getIndex()) < aList.indexOf(conPoolZone.getIndex())) {
        	rssRun.printErrorMessage("Yield Analysis Error: Lower Limit of Con Pool Zone is above Guide Curve");
        	return 1;
        }
        
        StorageZone adjZone = getAdjustmentZone(dummyOpSet);
        double[] vals = adjZone.getSeasonalRecord().getDataArray();
        // getAsDouble throws NoSuchElementException if a seasonal record has no values.
        double adjZoneMin = Arrays.stream(vals).min().getAsDouble();
        double adjZoneMax = Arrays.stream(vals).max().getAsDouble();
        
        vals = inactiveZone.getSeasonalRecord().getDataArray();
        double inactiveZoneMin = Arrays.stream(vals).min().getAsDouble();
        
        vals = floodControlZone.getSeasonalRecord().getDataArray();
        double floodControlMax = Arrays.stream(vals).max().getAsDouble();
        
        String msg1 = "Yield Analysis Error: Upper Limit of Adjustment Strategy is below " +  adjZone.getDisplayName();
        String msg2 = "Yield Analysis Error: Upper Zone Limit of Adjustment Strategy = Zone Being Adjusted";
        String msg3 = "Yield Analysis Warning: Upper Limit of Adjustment Strategy is above Flood Control Zone";
    	// An elevation or storage limit is first converted to elevation. It fails only if it is
    	// below the adjustment zone's lowest seasonal value. For example, with that zone spanning
    	// 900 to 920, a limit of 910 passes. A zone limit must lie above the adjustment zone and
    	// not above the flood zone.
    	switch (adjustmentOptions.getMaxLimitType()) {
			case ELEVATION:{
				double elev = adjustmentOptions.getMaxElevation();
				if(elev < adjZoneMin) {
					rssRun.printErrorMessage(msg1);
					return 1;
				}
				if(elev > floodControlMax) {
					rssRun.printWarningMessage(msg3);
				}				
				break;
			}
			case STORAGE:{
				double storage = adjustmentOptions.getMaxStorage();
				double elev = reservoir.getStorageFunction().storageToElevation(storage);
				if(elev < adjZoneMin) {
					rssRun.printErrorMessage(msg1);
					return 1;
				}
				if(elev > floodControlMax) {
					rssRun.printWarningMessage(msg3);
				}
				break;
			}
			case ZONE:{
				int zoneIndex = adjustmentOptions.getMaxZone();
				if(aList.indexOf(zoneIndex) < aList.indexOf(adjZone.getIndex())) {
					rssRun.printErrorMessage(msg1);
					return 1;
				}
				if(aList.indexOf(zoneIndex) > aList.indexOf(floodControlZone.getIndex())) {
					rssRun.printErrorMessage(msg1);
					return 1;
				}
				if(zoneIndex == adjZone.getIndex()) {
					rssRun.printErrorMessage(msg2);
					return 1;
				}
				break;
			}
			default:
				break;
		}
    	
    	msg1 = "Yield Analysis Error: Lower Limit of Adjustment Strategy is above " +  adjZone.getDisplayName();
        msg2 = "Yield Analysis Error: Lower Zone Limit of Adjustment Strategy = Zone Being Adjusted";
        msg3 = "Yield Analysis Warning: Lower Limit of Adjustment Strategy is below Inactive Zone";
    	// Mirror of the upper checks. The limit fails if it exceeds the adjustment zone's highest
    	// seasonal value. The inactive-zone warning applies only when adjusting the top of the
    	// conservation pool.
    	switch (adjustmentOptions.getMinLimitType()) {
			case ELEVATION:{
				double elev = adjustmentOptions.getMinElevation();
				if(elev > adjZoneMax) {
					rssRun.printErrorMessage(msg1);
					return 1;
				}
				if(adjustmentOptions.isAdjustTopOfCon()) {
					if(elev < inactiveZoneMin) {
						rssRun.printWarningMessage(msg3);
					}
				}
				break;
			}
			case STORAGE:{
				double storage = adjustmentOptions.getMinStorage();
				double elev = reservoir.getStorageFunction().storageToElevation(storage);
				if(elev > adjZoneMax) {
					rssRun.printErrorMessage(msg1);
					return 1;
				}
				if(adjustmentOptions.isAdjustTopOfCon()) {
					if(elev < inactiveZoneMin) {
						rssRun.printWarningMessage(msg3);
					}
				}
				break;
			}
			case ZONE:{
				int zoneIndex = adjustmentOptions.getMinZone();
				if(aList.indexOf(zoneIndex) > aList.indexOf(adjZone.getIndex())) {
					rssRun.printErrorMessage(msg1);
					return 1;
				}
				if(zoneIndex == adjZone.getIndex()) {
					rssRun.printErrorMessage(msg2);
					return 1;
				}
				break;
			}
			default:
				break;
		}
    	
    	// status is 0 at this point, because any nonzero collectSatisfyRules result returned
    	// earlier.
    	return status;
	}

	/**
	 * Sizes the arrays to getMaxIterations. Iteration 1 starts at scale 0, bracketed between -1
	 * and 1. setScaleBounds later narrows iteration 2 to one half of that range.
	 */
	@Override
    public void initializeOutputArrays(){

    	YieldAnalysisData results = getYieldAnalysisData();
    	results.initializeOutputArrays(getMaxIterations());
        results.setStartScale(1, 0.0);
        results.setUpperScale(1, 1.0);
        results.setLowerScale(1, -1.0);
        results.setIsBracketed(1, true);
    }
	
	/**
	 * Returns -Float.MAX_VALUE when the limit type matches no case. A zone limit is read as that
	 * zone's elevation at the given step, so the result can vary by step.
	 */
	public double getUpperLimitElevation(RunTimeStep currentRunTimeStep) {
		double limitElev = -Float.MAX_VALUE;
		
		switch (adjustmentOptions.getMaxLimitType()) {
			case ELEVATION:{
				limitElev = adjustmentOptions.getMaxElevation();
				break;
			}
			case STORAGE:{
				double limitStor = adjustmentOptions.getMaxStorage();
        		limitElev = reservoir.getStorageFunction().storageToElevation(limitStor);
				break;
			}
			case ZONE:{
				int zoneIndex = adjustmentOptions.getMaxZone();
		        int opSetIndex = alt.getResOpSetSelection(reservoir.getIndex());
		        OpSet opSet = reservoir.getReservoirOp().getOperationSet(opSetIndex);
		        StorageZone zone = opSet.getZone(zoneIndex);
		        limitElev = zone.getElevation(currentRunTimeStep);
				break;
			}
			default:
				break;
		}
		
		return limitElev;
	}
	
	/**
	 * Same resolution as getUpperLimitElevation, but using the minimum limit type and values.
	 */
	public double getLowerLimitElevation(RunTimeStep currentRunTimeStep) {
		double limitElev = -Float.MAX_VALUE;
		
		switch (adjustmentOptions.getMinLimitType()) {
			case ELEVATION:{
				 limitElev = adjustmentOptions.getMinElevation();
				break;
			}
			case STORAGE:{
				double limitStor = adjustmentOptions.getMinStorage();
        		limitElev = reservoir.getStorageFunction().storageToElevation(limitStor);
				break;
			}
			case ZONE:{
				int zoneIndex = adjustmentOptions.getMinZone();
		        int opSetIndex = alt.getResOpSetSelection(reservoir.getIndex());
		        OpSet opSet = reservoir.getReservoirOp().getOperationSet(opSetIndex);
		        StorageZone zone = opSet.getZone(zoneIndex);
		        limitElev = zone.getElevation(currentRunTimeStep);
				break;
			}
			default:
				break;
		}
		
		return limitElev;
	}
	
	/**
	 * Returns exactly what isExcluded reports for the step's time.
	 */
	public boolean isAdjustmentActive(RunTimeStep currentRunTimeStep) {
        return adjustmentOptions.isExcluded(currentRunTimeStep.getHecTime());
    }

	/**
	 * Reads, in order: each rule's limit and result series, then the pool, guide-curve-zone and
	 * this.zone storage series, then the simulation times, then the adjustment zone's elevation
	 * and storage. Returns -21 on any read failure and 0 on success. Only the first two failure
	 * paths also record YA_DSS_READ_ERROR as the decision.
	 */
	@Override
	public int loadData(RssRun rssRun, int loopCounter) {
        RunTimeWindow runTimeWindow = rssRun.getRunTimeWindow();
        YieldAnalysisData results = this.getYieldAnalysisData();
        // One limit series and one result series are added per rule, in satisfyRules order. testRules
        // relies on list index ii matching satisfyRules index ii.
        this.limitTimeSeries = new ArrayList();
        this.resultTimeSeries = new ArrayList();
        this.poolStorageSeries = new ArrayList();
        this.guideCurveStorageSeries = new ArrayList();
        this.zoneStorageSeries = new ArrayList();

        Iterator iter = this.satisfyRules.iterator();
        while(iter.hasNext()) {
        	OpRule rule = (OpRule)iter.next();
        	double[] limits;
        	double[] vals;
        	try {
        	    limits = getOpRuleLimitTS(rssRun, rule, runTimeWindow);
        	    vals = getOpRuleResultTS(rssRun, rule, runTimeWindow);
        	} catch (RemoteException | FileNotFoundException e) {
        		// The rule is cast to RssTSLocationObject only to reach its system for error and
        		// log messages.
        		RssTSLocationObject tsLocation = (RssTSLocationObject)rule;
        		RssSystem rs = tsLocation.getSystem();
        	    rs.printErrorMessage(e.getMessage());
        	    rs.printLogMessage(e.getMessage());
            	   
                // YA_DSS_READ_ERROR marks a time-series read failure, both as the decision and as the return
                // value.
                results.setDecision(loopCounter, YieldAnalysisData.YA_DSS_READ_ERROR);
                return -21;
            }
        	limitTimeSeries.add(ArrayUtils.toObject(limits));
        	resultTimeSeries.add(ArrayUtils.toObject(vals));
        }

        this.setNumRoutingSteps(this.satisfyRules);
        // Cleared first, so a failed read below leaves simulationTimes null rather than holding
        // the previous iteration's array.
        this.simulationTimes = null;

		double[] storVals;
		double[] zoneStorVals;
		double[] zoneStorVals2;
        OpSet opSet = this.getZone2().getOpSet();
        RssSystem rsys = ((RssTSLocationObject)opSet).getSystem();
        StorageZone guideCurveZone = opSet.getGuideCurveZone();
        try {
            // Each storage list receives exactly one array. The tests read element 0 of each list.
            storVals = getResPoolStorTS(rssRun, this.reservoir, runTimeWindow);
            zoneStorVals = getResZoneStorTS(rssRun, guideCurveZone, runTimeWindow);
            zoneStorVals2 = getResZoneStorTS(rssRun, this.zone, runTimeWindow);
            this.simulationTimes = getSimulationTimeArray(rssRun, this.reservoir, runTimeWindow);
        } catch(RemoteException | FileNotFoundException e) {
    	    rsys.printErrorMessage(e.getMessage());
    	    rsys.printLogMessage(e.getMessage());
            results.setDecision(loopCounter, YieldAnalysisData.YA_DSS_READ_ERROR);
            return -21;
        }

        this.poolStorageSeries.add(ArrayUtils.toObject(storVals));
        this.guideCurveStorageSeries.add(ArrayUtils.toObject(zoneStorVals));
        this.zoneStorageSeries.add(ArrayUtils.toObject(zoneStorVals2));

		double[] zoneVals;
        StorageZone adjZone = getAdjustmentZone(opSet);
        try {
        	zoneVals = getResZoneElevTS(rssRun, adjZone, runTimeWindow);
        	zoneStorVals = getResZoneStorTS(rssRun, adjZone, runTimeWindow);
		} catch (RemoteException | FileNotFoundException e) {
    	    rsys.printErrorMessage(e.getMessage());
    	    rsys.printLogMessage(e.getMessage());
            return -21;
		}
        // These averages throw NoSuchElementException on an empty series. zoneStorVals is reused
        // here for the adjustment zone's storage.
        avgAdjustmentZoneElevation = Arrays.stream(zoneVals).average().getAsDouble();
        avgZoneStorage = Arrays.stream(zoneStorVals).average().getAsDouble();
        return 0;
    }

	/*
	 * Decision 24 is Rules Not Met
	 * Decision 25 is Rules Met
	 */
	public int testRules(RssRun rssRun, int loopCounter){
        // Series length comes from the first rule's results, so an empty satisfyRules list throws
        // IndexOutOfBoundsException.
        int lengthTimeSeries = resultTimeSeries.get(0).length; //get first one
        RunTimeWindow runTimeWindow = rssRun.getRunTimeWindow();
        double maxShortageCumulative = 0.0;
        double maxShortage = 0.0;
        double minTol = Double.MAX_VALUE;
        int nShortage = 0;
        double prevDeficit = 0.0;
		double failedTol = 0.0;
        double[] storVals1 = ArrayUtils.toPrimitive(poolStorageSeries.get(0));
        double[] storVals2 = ArrayUtils.toPrimitive(guideCurveStorageSeries.get(0));
		double unitScale = this.getTimeScale(rssRun);
        // At each step, each rule's shortfall is (limit − value) × unitScale. The rule fails when
        // the shortfall exceeds its tolerance. For example, limit 100, value 95, scale 1 and
        // tolerance 2 give 5 > 2: the step fails and deficit grows by 5. A negative shortfall can
        // still fail against a negative tolerance, but it adds 0 to deficit.
        for(int i=startStep; i<lengthTimeSeries; i++) {
		   int failed = 0;
		   double deficit = 0.0;
		   for(int ii=0; ii<satisfyRules.size(); ii++) {
	           OpRule rule = this.satisfyRules.get(ii);
	           // If no rule ref matches, the tolerance stays at -Float.MAX_VALUE. Any finite
	           // shortfall then exceeds it, so that rule fails at every step.
	           double tolerance = -Float.MAX_VALUE;
	           Iterator it = this.getYieldAnalysisRuleRefs().iterator();
	           while(it.hasNext()) {
	        	   YieldAnalysisRuleRef ruleRef = (YieldAnalysisRuleRef)it.next();
	        	   if(ruleRef.getRule().getIndex() == rule.getIndex()){
	        		   tolerance = ruleRef.getTolerance();
	        		   break;
	        	   }
	           }
	           minTol = Math.min(minTol, tolerance);
   	           double[] values1 = ArrayUtils.toPrimitive(resultTimeSeries.get(ii));

      		   double[] limits = ArrayUtils.toPrimitive(this.limitTimeSeries.get(ii));
      		   if((limits[i]-values1[i])*unitScale > tolerance ) {
      			 failed = 1;
      			 deficit += Math.max((limits[i]-values1[i])*unitScale,0.0); 
      			 // Keeps the tolerance of the last rule that failed, which is reported below in
      			 // place of minTol.
      			 failedTol = tolerance;
			   }
	        }
		   // When pool storage is within 10 of guide-curve storage, the running cumulative deficit
		   // resets to 0 before this step's deficit is added.
		   if(storVals2[i]-storVals1[i] < 10.0) {
			   prevDeficit = 0.0;
		   }

           if(failed==1){ //we have failed some criteria
			   nShortage++;
		   }
           maxShortage = Math.max(maxShortage, deficit);
		   // Converts the step's deficit to a volume using the time step length in seconds divided
		   // by Storage.DSDT_TO_Q. maxShortageCumulative keeps the largest running total.
		   prevDeficit += (deficit * (double)runTimeWindow.getTimeStepSeconds()/Storage.DSDT_TO_Q);
		   maxShortageCumulative = Math.max(maxShortageCumulative, prevDeficit);			   
		}
        YieldAnalysisData results = this.getYieldAnalysisData();
        // failedTol is 0 when no rule failed or the failing rule had zero tolerance. In both cases
        // the smallest tolerance seen is reported.
        if(failedTol == 0){
        	results.setLimitingRuleTol(loopCounter, minTol);
        }
        else{
        	results.setLimitingRuleTol(loopCounter, failedTol);
        }
        results.setMaxDemandShortage(loopCounter, maxShortage);
        results.setAccumDemandShortage(loopCounter, maxShortageCumulative);

        // A single failing step is enough to return 24.
        if(nShortage > 0)
        {
     	   results.setRuleTest(loopCounter, false);
     	   return 24;
        }
        results.setRuleTest(loopCounter, true);
    	return 25;
	}
	
	/*
	 * Decision 21 is Storage Not Met, 23 is Storage Tolerance Not Met, 22 is Storage Met
	 */
	public int testStorage2(int loopCounter){
		// Compares pool storage with this.zone storage at each step. A step counts as a deficit
		// when the pool is more than 10 below the zone. It counts as a tolerance deficit when the
		// pool is at or below zone plus tolerance. For example, with zone 500 and tolerance 20, a
		// pool of 485 is no deficit (485 ≥ 490) but is a tolerance deficit (485 ≤ 520), so the
		// method returns 23.
		int nDeficit = 0;
		int nTolDeficit = 0;
		int nValues = 0;
		double totalPool = 0;
		double totalCon = 0;
		double minPool = Double.MAX_VALUE;
		int startCritical = 0;
		int minCritical = 0; 
		int endCritical = 0;
		
		int prevCritical = 0;
		boolean startCritFound = false;
        double[] storVals1 = ArrayUtils.toPrimitive(poolStorageSeries.get(0));
        double[] storVals2 = ArrayUtils.toPrimitive(guideCurveStorageSeries.get(0));
        double[] storVals3 = ArrayUtils.toPrimitive(zoneStorageSeries.get(0));
		int lengthTimeSeries = storVals1.length;
		for(int i=startStep; i< lengthTimeSeries; i++) {
   		   if(storVals1[i]< (storVals3[i]-10.0) ) {
	         nDeficit++;
		   }
   		   if(storVals1[i]<= (storVals3[i]+getTolerance().getValue())) {
			   nTolDeficit++;
		   }
		   totalPool += storVals1[i];
		   // Accumulates guide-curve storage minus zone storage, which is averaged below.
		   totalCon += (storVals2[i]-storVals3[i]);
		   nValues++;
		   
		   // prevCritical tracks the latest time the pool was within 10 of the guide curve. If a
		   // minimum has been found since, the first return to within 10 marks the period's end at
		   // the previous step's time.
		   double critStorage1 = storVals2[i]-storVals1[i];
		   if(critStorage1 < 10.0){
			   prevCritical = simulationTimes[i];
			   double prevTol = storVals2[i-1]-storVals1[i-1];
			   if(prevTol >= 10.0 && startCritFound) {
				   endCritical = simulationTimes[i-1];
				   startCritFound = false;
			   }
		   }

		   // A new lowest pool-minus-zone margin records its time, takes the latest
		   // near-guide-curve time as the start, and reopens the search for an end.
		   critStorage1 = storVals1[i]-storVals3[i];
		   if(critStorage1 < minPool){
			   minPool = critStorage1;
			   minCritical = simulationTimes[i];
			   startCritical = prevCritical;
			   startCritFound = true;
		   }
		}
		YieldAnalysisData results = getYieldAnalysisData();
		// If the series has no steps past startStep, nValues is 0 and these averages become NaN.
		results.setAvgSimStorage(loopCounter, totalPool/nValues);
		results.setAvgConPoolStorage(loopCounter, totalCon/nValues);

		results.setStorageTest(loopCounter, (nDeficit > 0));
		results.setStorageTolTest(loopCounter, (nTolDeficit > 0));
		
		// If no end was found after the start, the end becomes the last simulation time.
		if(endCritical < startCritical) {
			endCritical = simulationTimes[lengthTimeSeries-1];
		}
		results.setMinStorage(loopCounter, minPool);
		results.setStartCritPeriod(loopCounter, startCritical);
		results.setMinCritPeriod(loopCounter, minCritical);
		results.setEndCritPeriod(loopCounter, endCritical);
		
		if(nDeficit > 0) {		
    	    return 21;
		}
		else if(nTolDeficit > 0) {
			return 23;
		}
		
    	return 22;
	}
	
	//decision 21 follows the top of con setting, any other decision the opposite
	public boolean resolveDirection(int decision) {

		// A true result makes computeAdjustmentLimits use the upper limit. For example,
		// YA_INCR_SCALE with adjust-top-of-con set gives true, and any other decision with it set
		// gives false.
		boolean adjustTop;
		if(decision == YieldAnalysisData.YA_INCR_SCALE) {

			adjustTop = getAdjustmentOptions().isAdjustTopOfCon();
		}
		else {
			
			adjustTop = !getAdjustmentOptions().isAdjustTopOfCon();
		}

		return adjustTop;
	}
	
	/**
	 * Uses only the decision recorded for iteration 1 to choose the direction. If the strategy is
	 * neither SLIDE_PATTERN nor proportional scaling, only zoneResolved changes. Otherwise the
	 * inherited tolerance becomes the largest distance, floored at 0, between the limit and the
	 * adjustment zone's elevation series.
	 */
	public int computeAdjustmentLimits(RssRun rssRun) {
		double[] zoneVals;
		
		YieldAnalysisData results = this.getYieldAnalysisData();
		int loopCounter = 1;
		int decision = results.getDecision(loopCounter);
		zoneResolved = resolveDirection(decision);
		double mult = zoneResolved? 1.0: -1.0;

		if(getAdjustmentOptions().getStrategy() == AdjustmentStrategy.SLIDE_PATTERN ||
				getAdjustmentOptions().getZoneAdjustments() == ZoneAdjustments.PROPORTIONALLY_SCALE) {
			int opIndex = alt.getResOpSetSelection(reservoir.getIndex());
			OpSet opSet = reservoir.getReservoirOp().getOperationSet(opIndex);
            RssSystem rsys = ((RssTSLocationObject)opSet).getSystem();
			StorageZone zone = getAdjustmentZone(opSet);
			RunTimeWindow window = rssRun.getRunTimeWindow();
	        try {
				zoneVals = getResZoneElevTS(rssRun, zone, window);
			} catch (RemoteException | FileNotFoundException e) {
        	    rsys.printErrorMessage(e.getMessage());
        	    rsys.printLogMessage(e.getMessage());
    	        return -21;
			}
	        
	        tolerance = 0.0;
	        double elev = 0.0;
	        double[] zoneVals2 = null;
	        avgZoneElevation = Arrays.stream(zoneVals).average().getAsDouble();  

        	AdjustmentLimitsType type = zoneResolved? getAdjustmentOptions().getMaxLimitType(): getAdjustmentOptions().getMinLimitType();
	        switch(type) {
				case ELEVATION:{
					elev = zoneResolved? adjustmentOptions.getMaxElevation(): adjustmentOptions.getMinElevation();
			        for(int i=0; i<zoneVals.length; i++){
			    	   // With mult applied, the distance is measured toward the limit. For
			    	   // example, an upper limit of 930 with zone elevations 910 and 920 gives 20.
			    	   // A lower limit of 880 with elevations 910 and 900 gives 30.
			    	   this.tolerance = Math.max(tolerance, mult*(elev-zoneVals[i]));
			        }
					break;
				}
				case STORAGE:{
        			double limitStor = zoneResolved? adjustmentOptions.getMaxStorage(): adjustmentOptions.getMinStorage();
	        		double limitElev = reservoir.getStorageFunction().storageToElevation(limitStor);
					elev = limitElev;
			        for(int i=0; i<zoneVals.length; i++){
			    	   this.tolerance = Math.max(tolerance, mult*(elev-zoneVals[i]));
			        }
					break;
				}
				case ZONE:{
					int zoneIndex = zoneResolved? adjustmentOptions.getMaxZone(): adjustmentOptions.getMinZone();
			        StorageZone zone2 = opSet.getZone(zoneIndex);

					try {
						zoneVals2 = getResZoneElevTS(rssRun, zone2, window);
					} catch (RemoteException | FileNotFoundException e) {
	        	    	rsys.printErrorMessage(e.getMessage());
	        	    	rsys.printLogMessage(e.getMessage());
	    	        	return -21;
					}
	        		// For a zone limit, elev is that zone's mean elevation, but the tolerance uses
	        		// per-step differences. zoneVals2 therefore needs at least as many values as
	        		// zoneVals.
	        		elev = Arrays.stream(zoneVals2).average().getAsDouble(); 
			        for(int i=0; i<zoneVals.length; i++){
			    	   this.tolerance = Math.max(tolerance, mult*(zoneVals2[i]-zoneVals[i]));
			        }
		    		break;
		    	}
	        	default:
	        		break;
	        }
	        

			if(zoneResolved) {
				upperAdjustmentElevation = elev;
			} else {
				lowerAdjustmentElevation = elev;
			}
	        
			// Each limited zone gets a scale of 1 − val/tolerance, clamped to [0, 1]. For example,
			// tolerance 20 and val 5 give 0.75. zoneVals is overwritten here with each limited
			// zone's series, and the zone case reuses the limit zone's zoneVals2 read above.
			if(getAdjustmentOptions().getZoneAdjustments() == ZoneAdjustments.PROPORTIONALLY_SCALE) {
				List<StorageZone> limitedZones = zoneResolved? getUpperLimitedZones(opSet): getLowerLimitedZones(opSet);
				for(StorageZone zone2: limitedZones) {
			        try {
						zoneVals = getResZoneElevTS(rssRun, zone2, window);
					} catch (RemoteException | FileNotFoundException e) {
	        	    	rsys.printErrorMessage(e.getMessage());
	        	    	rsys.printLogMessage(e.getMessage());
	    	        	return -21;
					}
			        double val = 0.0;
			        switch(type) {
						case ELEVATION:{
					        for(int i=0; i<zoneVals.length; i++){
					    	   val = Math.max(val, mult*(elev-zoneVals[i]));
					        }
							break;
						}
						case STORAGE:{
					        for(int i=0; i<zoneVals.length; i++){
					    	   val = Math.max(val, mult*(elev-zoneVals[i]));
					        }
							break;
						}
						case ZONE:{
					        for(int i=0; i<zoneVals.length; i++){
					    	   val = Math.max(val, mult*(zoneVals2[i]-zoneVals[i]));
					        }
				    		break;
				    	}
			        	default:
			        		break;
			        }

			        double prop = 1.0 - (val/this.tolerance);
			        prop = Math.max(0.0, prop);
			        prop = Math.min(1.0, prop);
			        zone2.setProportionScale(prop);
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * The adjustment-zone choice is re-evaluated on every call from isAdjustTopOfCon, so the
	 * result follows the current options.
	 */
	public StorageZone getAdjustmentZone(OpSet opSet) {
		StorageZone adjZone = null;
		
		if(getAdjustmentOptions().isAdjustTopOfCon()) {
			adjZone = opSet.getGuideCurveZone();
		}
		else {
			adjZone = getZone2();
		}
		
		return adjZone;
	}
	
	/**
	 * Walks the sorted zones after the adjustment zone. For elevation or storage limits, a zone is
	 * kept when the limit is below its lowest seasonal value. For example, with limit 930, a zone
	 * spanning 935 to 950 is kept but one spanning 925 to 950 is not. For a zone limit, zones
	 * positioned before the limit zone are kept.
	 */
	public List<StorageZone> getUpperLimitedZones(OpSet opSet) {
        Vector zones = opSet.getSortedZoneVector(true);
        List<Integer> aList = new ArrayList<>();
        for(Object obj : zones) {
        	StorageZone zone = (StorageZone)obj;
        	aList.add(zone.getIndex());
        }		
		StorageZone adjZone = getAdjustmentZone(opSet);
        List<StorageZone> zonesAboveAdjZone = new ArrayList<>();
        boolean above = false;
		Iterator it = zones.iterator();
		while(it.hasNext()) {
			StorageZone zone = (StorageZone)it.next();
			if(zone.getIndex() == adjZone.getIndex()) {
				above = true;
				continue;
			}
			if(above) {
				double[] vals = zone.getSeasonalRecord().getDataArray();
				double min = Arrays.stream(vals).min().getAsDouble();
				double top;
				int zoneIndex;
				switch (adjustmentOptions.getMaxLimitType()) {
			        case ELEVATION:
			        	top = adjustmentOptions.getMaxElevation();
			            if(top < min) {
			            	zonesAboveAdjZone.add(zone);
			            }
			            break;
			        case STORAGE:
			        	double storage = adjustmentOptions.getMaxStorage();
	            		top = reservoir.getStorageFunction().storageToElevation(storage);
			            if(top < min) {
			            	zonesAboveAdjZone.add(zone);
			            }
			            break;
			        case ZONE:
			        	zoneIndex = adjustmentOptions.getMaxZone();
			        	if(aList.indexOf(zone.getIndex()) < aList.indexOf(zoneIndex)) 
			        		zonesAboveAdjZone.add(zone);
			            break;
					default:
						break;
				}
			}
		}
		
		return zonesAboveAdjZone;
	}
	
	/**
	 * Walks the sorted zones until the adjustment zone; if it is never found, all zones are
	 * examined. For elevation or storage limits, a zone is kept when the limit is below its
	 * highest seasonal value. For a zone limit, zones positioned after the limit zone are kept.
	 */
	public List<StorageZone> getLowerLimitedZones(OpSet opSet) {
        Vector zones = opSet.getSortedZoneVector(true);
        List<Integer> aList = new ArrayList<>();
        for(Object obj : zones) {
        	StorageZone zone = (StorageZone)obj;
        	aList.add(zone.getIndex());
        }		
		StorageZone adjZone = getAdjustmentZone(opSet);
        List<StorageZone> zonesBelowAdjZone = new ArrayList<>();
		Iterator it = zones.iterator();
		while(it.hasNext()) {
			StorageZone zone = (StorageZone)it.next();
			if(zone.getIndex() == adjZone.getIndex()) {
				break;
			}
			double[] vals = zone.getSeasonalRecord().getDataArray();
			double max = Arrays.stream(vals).max().getAsDouble();
			double bottom;
			int zoneIndex;
			switch (adjustmentOptions.getMinLimitType()) {
                case ELEVATION:
                	bottom = adjustmentOptions.getMinElevation();
                    if(bottom < max) {
                    	zonesBelowAdjZone.add(zone);
                    }
                    break;
                case STORAGE:
                	double storage = adjustmentOptions.getMinStorage();
            		bottom = reservoir.getStorageFunction().storageToElevation(storage);
                    if(bottom < max) {
                    	zonesBelowAdjZone.add(zone);
                    }
                	break;
                case ZONE:
                	zoneIndex = adjustmentOptions.getMinZone();
                	if(aList.indexOf(zone.getIndex()) > aList.indexOf(zoneIndex)) 
                		zonesBelowAdjZone.add(zone);
                    break;
                default:
                   break;
            }
		}
		
		return zonesBelowAdjZone;
	}
	
	/**
	 * True brackets iteration 2 within [0, 1] starting at 1; false brackets it within [-1, 0]
	 * starting at -1. Either way, iteration 1's end scale equals iteration 2's start.
	 */
	public void setScaleBounds(boolean dummy) {
	    YieldAnalysisData results = getYieldAnalysisData();
	    if(dummy) {
	    	results.setLowerScale(2, 0.0);
	    	results.setUpperScale(2, 1.0);
	        results.setEndScale(1, 1.0);
	        results.setStartScale(2, 1.0);
		}
	    else {
	    	results.setLowerScale(2, -1.0);
	    	results.setUpperScale(2, 0.0);
	        results.setEndScale(1, -1.0);
	        results.setStartScale(2, -1.0);
		}
	    
	    results.setIsBracketed(2, true);
	}
	
    /**
     * The next start scale is beta plus the needed elevation change divided by the resolved range,
     * clamped to [0, 1] or [-1, 0]. For example, avgZoneStorage 1000 plus shortage 200 gives a
     * target of 1200. If that converts to 925 with a mean zone elevation of 915, diff is 10. With
     * upper 935 and avgZoneElevation 915 the range is 20, so from beta 0 the ratio is 0.5.
     */
    public void updateHeuristicRatio(int iteration){
    	YieldAnalysisData results = getYieldAnalysisData();
    	int nextIterationIndex = iteration+1;

    	double beta = results.getStartScale(iteration);
    	int decision = results.getDecision(iteration);
    	double shortage = 0;
    	boolean increaseStorage;
    	//note this can be a negative shortage when the decision is not YA_INCR_SCALE
    	if(decision == YieldAnalysisData.YA_INCR_SCALE){
    		shortage = results.getAccumDemandShortage(iteration);
    		increaseStorage = getAdjustmentOptions().isAdjustTopOfCon();
    	}
    	else {
    		// The storage target uses the minimum storage less half the tolerance. For example,
    		// minimum 50 and tolerance 20 give 40.
    		shortage = results.getMinStorage(iteration)-0.5*getTolerance().getValue();
    		increaseStorage = !getAdjustmentOptions().isAdjustTopOfCon();
    	}

    	double ratio;
    	if(increaseStorage) {
	   	      double targetStorage = avgZoneStorage + shortage;
	   	      double targetElevation = reservoir.getStorageFunction().storageToElevation(targetStorage);
	   	      double diff = targetElevation - avgAdjustmentZoneElevation;
	   	      diff = Math.max(diff, 0.0);
	   	      double totalRange = zoneResolved? (this.upperAdjustmentElevation - this.avgZoneElevation): (this.avgZoneElevation - this.lowerAdjustmentElevation);
	   	      ratio = beta + diff/totalRange;

	   	      ratio = Math.max(zoneResolved? 0.0: -1.0, ratio);
	   	      ratio = Math.min(zoneResolved? 1.0: 0.0, ratio);

	          // When increasing, the next bracket runs from this start scale up to this
	          // iteration's upper scale. -Float.MAX_VALUE marks the heuristic ratio that was not
	          // used.
	          results.setLowerScale(nextIterationIndex, results.getStartScale(iteration));
		      results.setUpperScale(nextIterationIndex, results.getUpperScale(iteration));
		      results.setHeuristicRatioIncr(iteration, ratio);  
		      results.setHeuristicRatioDecr(iteration, -Float.MAX_VALUE);
    	}
    	else {
   	      double targetStorage = avgZoneStorage - shortage;
   	      double targetElevation = reservoir.getStorageFunction().storageToElevation(targetStorage);
   	      double diff = targetElevation - avgAdjustmentZoneElevation;
   	      // diff is capped at 0, so before clamping the ratio can only stay at or fall below beta.
   	      diff = Math.min(diff, 0.0);
   	      double totalRange = zoneResolved? (this.upperAdjustmentElevation - this.avgZoneElevation): (this.avgZoneElevation - this.lowerAdjustmentElevation);
   	      ratio = beta + diff/totalRange;

   	      ratio = Math.max(zoneResolved? 0.0: -1.0, ratio);
   	      ratio = Math.min(zoneResolved? 1.0: 0.0, ratio);

          // When decreasing, the next bracket runs from this iteration's lower scale up to this
          // start scale.
          results.setLowerScale(nextIterationIndex, results.getLowerScale(iteration));
	      results.setUpperScale(nextIterationIndex, results.getStartScale(iteration));
	      results.setHeuristicRatioDecr(iteration, ratio);  
	      results.setHeuristicRatioIncr(iteration, -Float.MAX_VALUE);
    	}
    	
        
        // The computed ratio closes this iteration and opens the next, so consecutive iterations
        // share one value.
        results.setEndScale(iteration, ratio);
        results.setStartScale(nextIterationIndex, ratio);
        results.setIsBracketed(nextIterationIndex, true);
    }
	
	@Override
	public boolean writeFile(BufferedWriter bw, RssAlt alt) throws IOException{
		// A null writer writes nothing and returns false. Otherwise the base output is wrapped in
		// begin and end markers that readFile matches.
		if(bw == null) {
			return false;
		}

		bw.write("ReverseReservoirYieldAnalysisBegin");
		bw.newLine();
		
		super.writeFile(bw, alt);

		bw.write("ReverseReservoirYieldAnalysisEnd");
		bw.newLine();
		
		return true;
	}
	
	@Override
    final void writeSpecificData(BufferedWriter bw) throws IOException{
		// adjustmentOptions must be non-null when this runs.
		adjustmentOptions.write(bw);
	}
	
	@Override
    public boolean readFile(BufferedReader reader) throws IOException {
    	// Reads lines until the end marker, matched without regard to case, and sends each begin
    	// marker to its reader. Other lines are skipped. Reaching the end of the stream without
    	// the marker still returns true.
    	if(reader == null) {
    		return false;
    	}

		String line = null;
		while((line = reader.readLine()) != null) {
			if("ReverseReservoirYieldAnalysisEnd".equalsIgnoreCase(line)) {
				return true;
			}
			else if("YieldAnalysisBegin".equalsIgnoreCase(line)) {
	    		super.readFile(reader); 
			}
			else if("SatisfyMapBegin".equalsIgnoreCase(line)) {
	    	    readSatisfyMap(reader);
			}
			else if("ReservoirDataBegin".equalsIgnoreCase(line)) {
				readFields(reader);
			}
			else if("AdjustmentOptionsBegin".equalsIgnoreCase(line)) {
				adjustmentOptions = AdjustmentOptions.read(reader);
			}
    	}
		
    	return true;
    }
    
	@Override
    public Object clone() {
    	// After the field-by-field super.clone, the adjustment options, reservoir, tolerance and
    	// zone are replaced with copies when non-null. alt, the reservoir name and the indices are
    	// assigned the same values.
    	try {
    		ReverseReservoirYieldAnalysis analysis = (ReverseReservoirYieldAnalysis)super.clone();
	        analysis.alt = alt;
	        if(adjustmentOptions != null) {
	            AdjustmentOptions ao = adjustmentOptions.copy();
	            analysis.setAdjustmentOptions(ao);
	        }
	        if(this.reservoir != null) {
	        	ReservoirElement element = (ReservoirElement)((Element)reservoir).clone();
	        	analysis.setReservoir(element);
	        }
	        if(getTolerance() != null) {
	        	ParamDouble pd = (ParamDouble)getTolerance().clone();
	        	analysis.setTolerance(pd);
            }	
	        StorageZone zone = this.getZone2();
	        if(zone != null) {
	        	zone = (StorageZone)zone.clone();
	        	analysis.setZone(zone);
	        }
	        analysis.reservoirName = reservoirName;
	        analysis.reservoirIndex = reservoirIndex;
	        analysis.zoneIndex = zoneIndex;
	    	return analysis;
    	}
    	catch(CloneNotSupportedException e) { 
    		// On CloneNotSupportedException the stack trace is printed and null is returned, so
    		// callers receive no exception.
    		e.printStackTrace();
            return null; 
    	} 
    }
}
