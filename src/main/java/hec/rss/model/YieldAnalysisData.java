package hec.rss.model;

import hec.data.Parameter;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;

import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

/**
 * Per-iteration record of a yield analysis compute. It holds a few scalar inputs plus parallel
 * arrays with one slot per iteration, and these are written to and read back from the run's DSS
 * output file as paired-data records.
 */
public class YieldAnalysisData implements Cloneable {
	
	/**
	 * Decision codes are stored per iteration through setDecision. The compute message methods
	 * compare against them through the YADFA aliases.
	 */
	public final static int YA_INCR_SCALE = 21;
	public final static int YA_DECR_SCALE = 22;
	public final static int YA_CONVERGED = 23;
	public final static int YA_RULEFAIL = 24;
	public final static int YA_RULEPASS = 25;

        // Error codes
        public final static int YA_DSS_READ_ERROR = -21;
        /**
         * Error codes are negative, so they cannot collide with the positive decision codes above.
         */
        public final static int YA_STOP_SCRIPT = -22;
	
	// YieldAnalysis inputs
	private double	lowerLimitStor;				// Yield: lower limit of conservation pool or water account storage
	private double	lowerLimitStorTol;			// Yield: lower limit storage plus storage tolerance
	private double  storageTol;
        private double	avgStartingRuleDemand;			// Yield: average rule demand for starting rule, scaled by each 
									// iteration's demand scale
	private int	elevationInterval;			// Yield: ReservoirStorageVsYieldAnalysis
		
	// YieldAnalysis outputs - one element for each iteration
        private double	[] startScale;				// array holding trial demand or storage scale for each iteration
	private double	[] endScale;				// array holding last demand or storage scale for each iteration
	private double	[] upperScale;				// array holding upper demand or storage scale bracket limit for each iteration
	private double  [] lowerScale;				// array holding lower demand or storage scale bracket limit for each iteration
	private boolean [] isBracketed;				// array holding results of bracketing test for each iteration 
	private boolean [] ruleTest;				// array holding results of rule convergence test for each iteration
	private boolean [] storageTest;				// array holding results of storage convergence test for each iteration
	private boolean [] storageTolTest;			// array holding results of storage tolerance convergence test for each iteration
	/**
	 * Values are minutes, as taken by intMinToString. Integer.MIN_VALUE marks an iteration with no
	 * critical period recorded.
	 */
	private int	[] startCritPeriod;			// array holding start of critical period for each iteration (minutes)
        private int	[] minCritPeriod;			// array holding min of critical period for each iteration (minutes)
	private int	[] endCritPeriod;			// array holding end of critical period for each iteration (minutes)
	private double 	[] minStorage;				// array holding minimum storage for each iteration
	private double 	[] avgSimStorage;			// array holding average storage for each iteration
	private double  [] avgConPoolStorage;
        private	double	[] maxDemandShortage;			// array holding maximum demand shortage for each iteration
	private	double	[] accumDemandShortage;			// array holding accumulated demand shortage for each iteration
	private	double	[] limitingRuleTol; 			// array holding limiting rule tolerance for each iteration
	private int [] 	decision;				// decision code for each iteration (YA_INCR_SCALE, YA_DECR_SCALE, ...)
	private boolean []  useBisection;			// array holding flag indicate the iteration uses Bisection or not
	private double []  heuristicRatioIncr;			// array holding the value of increase demand/storage from Heuristic Ratio.
                                                                // the values apply only on iterations where it is <> -3.4028234663852886E38.
        private double [] heuristicRatioDecr;			// array holding the value of decrease multiplicity from Heuristic Ratio.
                                                                // the values apply only on iterations where it is <> -3.4028234663852886E38.
	
	YieldAnalysisData () {

	}
	// YieldAnalysis inputs
	public void setLowerLimitStor (double lowerLimitStor) {
		this.lowerLimitStor = lowerLimitStor;
	}
	public double getLowerLimitStor () {
		return lowerLimitStor;
	}
	public void setLowerLimitStorTol (double lowerLimitStorTol) {
		this.lowerLimitStorTol = lowerLimitStorTol;
	}
	public double getLowerLimitStorTol () {
		return lowerLimitStorTol;
	}
	public void setStorageTol (double storageTol) {
		this.storageTol = storageTol;
	}
	public double getStorageTol () {
		return storageTol;
	}
	public void setAvgStartingRuleDemand (double avgStartingRuleDemand) {
		this.avgStartingRuleDemand = avgStartingRuleDemand;
	}
	public double getAvgStartingRuleDemand () {
		return avgStartingRuleDemand;
	}
	public void setElevationInterval (int elevationInterval) {
		this.elevationInterval = elevationInterval;
	}
	// YieldAnalysis outputs
	public void initializeOutputArrays (int size) {
		// Every array has the same length and is indexed by iteration - 1. Doubles start at
		// -Float.MAX_VALUE, ints at Integer.MIN_VALUE and booleans at false, so an unset slot can
		// be told from a computed one. Calling this again discards all earlier results, and a
		// negative size throws NegativeArraySizeException.
		startScale = new double [size];
		endScale = new double [size];
		upperScale = new double [size];
		lowerScale = new double [size];
		isBracketed = new boolean [size];
			// This fill matters beyond display: getTotalIterations counts iterations by scanning
			// startScale for the first -Float.MAX_VALUE.
			Arrays.fill(startScale, -Float.MAX_VALUE);
			Arrays.fill(endScale, -Float.MAX_VALUE);
			Arrays.fill(upperScale, -Float.MAX_VALUE);
			Arrays.fill(lowerScale, -Float.MAX_VALUE);
			Arrays.fill(isBracketed, false);
		ruleTest = new boolean [size];
		storageTest = new boolean [size];
		storageTolTest = new boolean [size];
			Arrays.fill(ruleTest, false);
			Arrays.fill(storageTest, false);
			Arrays.fill(storageTolTest, false);
		startCritPeriod = new int [size];
		minCritPeriod = new int [size];
		endCritPeriod = new int [size];
			Arrays.fill(startCritPeriod, Integer.MIN_VALUE);
			Arrays.fill(minCritPeriod, Integer.MIN_VALUE);
			Arrays.fill(endCritPeriod, Integer.MIN_VALUE);
		minStorage = new double [size];
			Arrays.fill(minStorage, -Float.MAX_VALUE);
		avgSimStorage = new double [size];
			Arrays.fill(avgSimStorage, -Float.MAX_VALUE);
		avgConPoolStorage = new double [size];
			Arrays.fill(avgConPoolStorage, -Float.MAX_VALUE);
		maxDemandShortage = new double [size];
			Arrays.fill(maxDemandShortage, -Float.MAX_VALUE);
		accumDemandShortage = new double [size];
			Arrays.fill(accumDemandShortage, -Float.MAX_VALUE);
		limitingRuleTol = new double [size];
			Arrays.fill(limitingRuleTol, -Float.MAX_VALUE);
		decision = new int [size];
			Arrays.fill(decision, Integer.MIN_VALUE);
		useBisection = new boolean [size];
			Arrays.fill(useBisection, false);
		heuristicRatioIncr = new double [size];
			Arrays.fill(heuristicRatioIncr, -Float.MAX_VALUE);
		heuristicRatioDecr = new double [size];
			Arrays.fill(heuristicRatioDecr, -Float.MAX_VALUE);		
	}
	// startScale (trial demand or storage scales)
       public void setStartScale (int iteration, double startScale) {
		// Iterations are 1-based in every accessor here, and iteration 0 or one past the array
		// size throws ArrayIndexOutOfBoundsException. Setting the start scale is what makes an
		// iteration count, so it has to be set for iterations 1, 2, 3 ... without gaps.
		this.startScale [iteration - 1] = startScale;
	}
	public double getStartScale (int iteration) {
		return startScale [iteration - 1];
	}
	// endScale (last demand or storage scales)
	public void setEndScale (int iteration, double endScale) {
		this.endScale [iteration - 1] = endScale;
	}
	public double getEndScale (int iteration) {
		return endScale [iteration - 1];
	}
	// lowerScale (demand or storage scale bracket limits)
	public void setLowerScale (int iteration, double lowerScale) {
		this.lowerScale [iteration - 1] = lowerScale;
	}
	public double getLowerScale (int iteration) {
		return lowerScale [iteration - 1];
	}
	// upperScale (demand or storage scale bracket limits)
	public void setUpperScale (int iteration, double upperScale) {
		this.upperScale [iteration - 1] = upperScale;
	}
	public double getUpperScale (int iteration) {
		return upperScale [iteration - 1];
	}
	// isBracketed (demand or storage scale bracket results after bracketing test)
	public void setIsBracketed (int iteration, boolean isBracketed) {
		this.isBracketed [iteration - 1] = isBracketed;
	}
	public boolean getIsBracketed (int iteration) {
		return isBracketed [iteration - 1];
	}
	// ruleTest
	public void setRuleTest (int iteration, boolean ruleTest) {
		this.ruleTest [iteration - 1] = ruleTest;
	}
	public boolean getRuleTest (int iteration) {
		return ruleTest [iteration - 1];
	}
	// storageTest
	public void setStorageTest (int iteration, boolean storageTest) {
		this.storageTest [iteration - 1] = storageTest;
	}
	public boolean getStorageTest (int iteration) {
		return storageTest [iteration - 1];
	}
	// storageTolTest
	public void setStorageTolTest (int iteration, boolean storageTolTest) {
		this.storageTolTest [iteration - 1] = storageTolTest;
	}
	public boolean getStorageTolTest (int iteration) {
		return storageTolTest [iteration - 1];
	}
	// startCritPeriod
	public void setStartCritPeriod (int iteration, int startCritPeriod) {
		this.startCritPeriod [iteration - 1] = startCritPeriod;
	}
	public int getStartCritPeriod (int iteration) {
		return startCritPeriod [iteration - 1];
	}
	//minCritPeriod
	public void setMinCritPeriod (int iteration, int minCritPeriod) {
		this.minCritPeriod [iteration - 1] = minCritPeriod;
	}
	public int getMinCritPeriod (int iteration) {
		return minCritPeriod [iteration - 1];
	}
	// endCritPeriod
	public void setEndCritPeriod (int iteration, int endCritPeriod) {
		this.endCritPeriod [iteration - 1] = endCritPeriod;
	}
	public int getEndCritPeriod (int iteration) {
		return endCritPeriod [iteration - 1];
	}
	// minStorage
	public void setMinStorage (int iteration, double minStorage) {
		this.minStorage [iteration - 1] = minStorage;
	}
	public double getMinStorage (int iteration) {
		return minStorage [iteration - 1];
	}
	// avgSimStorage
        public void setAvgSimStorage (int iteration, double avgSimStorage) {
		this.avgSimStorage [iteration - 1] = avgSimStorage;
	}
	public double getAvgSimStorage (int iteration) {
		return avgSimStorage [iteration - 1];
	}
	// avgConPoolStorage
	public void setAvgConPoolStorage (int iteration, double avgConPoolStorage) {
		this.avgConPoolStorage [iteration - 1] = avgConPoolStorage;
	}
	public double getAvgConPoolStorage (int iteration) {
		return avgConPoolStorage [iteration - 1];
	}

	// maxDemandShortage
	public void setMaxDemandShortage (int iteration, double maxDemandShortage) {
		this.maxDemandShortage [iteration - 1] = maxDemandShortage;
	}
	public double getMaxDemandShortage (int iteration) {
		return maxDemandShortage [iteration - 1];
	}
	// accumDemandShortage
	public void setAccumDemandShortage (int iteration, double accumDemandShortage) {
		this.accumDemandShortage [iteration - 1] = accumDemandShortage;
	}
	public double getAccumDemandShortage (int iteration) {
		return accumDemandShortage [iteration - 1];
	}
	// limitingRuleTol
	public void setLimitingRuleTol (int iteration, double limitingRuleTol) {
		this.limitingRuleTol [iteration - 1] = limitingRuleTol;
	}
	public double getLimitingRuleTol (int iteration) {
		return limitingRuleTol [iteration - 1];
	}

	//Setter and getter on decision
	public void setDecision (int iteration, int decision) {
		this.decision [iteration - 1] = decision;
	}
	public int getDecision (int iteration) {
		return decision [iteration - 1];
	}

	public void setUseBisection (int iteration, boolean useBisection) {
		this.useBisection [iteration - 1] = useBisection;
	}
	public boolean getUseBisection (int iteration) {
            // Iteration 0 answers false instead of indexing slot -1. This is the only accessor
            // that accepts it.
            if (iteration == 0)
              return false;
		return useBisection [iteration - 1];
	}

	public void setHeuristicRatioIncr (int iteration ,double ratio){
		this.heuristicRatioIncr[iteration -1] = ratio;
	}
	public double getHeuristicRatioIncr (int iteration){
		return heuristicRatioIncr[iteration-1];
	}
	
	public void setHeuristicRatioDecr (int iteration, double ratio){		
		this.heuristicRatioDecr[iteration-1] = ratio;
	}
	public double getHeuristicRatioDecr (int iteration){
		return heuristicRatioDecr[iteration-1];
	}
	
	/**
	 * Marks the iteration as converged. Its end scale becomes its trial scale, and both heuristic
	 * ratios go back to the unset sentinel, so plots and readers treat them as not applied.
	 */
	public void setScalesConverged(int iteration){
		setEndScale(iteration, getStartScale(iteration));
		setHeuristicRatioDecr(iteration,-Float.MAX_VALUE);
		setHeuristicRatioIncr(iteration,-Float.MAX_VALUE);
	}

	
	/**
	 * Counts the leading startScale slots that are set, stopping at the first -Float.MAX_VALUE. It
	 * returns Integer.MIN_VALUE before initializeOutputArrays and 0 when iteration 1 has no start
	 * scale. A gap stops the count: with iterations 1, 2 and 4 set, the result is 2.
	 */
	public int getTotalIterations(){
	    int totalIterations = Integer.MIN_VALUE;
            if (startScale != null){
              totalIterations = 0;
              // Exact comparison holds because the sentinel is stored as the same widened float
              // value everywhere in this class.
              for (int i = 0; i < startScale.length && startScale[i] != -Float.MAX_VALUE; i++){
                totalIterations++;
              }
            }
	    return totalIterations;
	}
	
	/**
	 * Returns the trial scale of the last counted iteration, or -Float.MAX_VALUE when no iteration
	 * has a start scale.
	 */
	public double getFinalScaleFactor(){
            double finalScaleFactor = -Float.MAX_VALUE;
            int totalIterations;
            if ((totalIterations = getTotalIterations()) > 0){
                if ( (startScale != null) && (startScale.length >= (totalIterations - 1)) ){
                    finalScaleFactor = startScale[totalIterations-1];
                }
            }
            return finalScaleFactor;		
	}
	
	/**
	 * Final average demand is starting rule demand times final scale, so 120.0 and a final scale
	 * of 0.75 give 90.0. The result is -Float.MAX_VALUE when either factor is unset.
	 */
	public double getFinalAvgAnnualDemand(){
            double finalAvgDemand = -Float.MAX_VALUE;
            double startDemand = getAvgStartingRuleDemand();
            double finalScaleFactor;
            if ((finalScaleFactor = getFinalScaleFactor()) != -Float.MAX_VALUE){
                if (startDemand != -Float.MAX_VALUE){
                    finalAvgDemand = startDemand * finalScaleFactor;
                }
            }
            return finalAvgDemand;	
	}
	// write iteration results and curve labels into simulation DSS file using PairedDataContainer
	// pathname: "a"   		elevation for storage vs yield analysis, else empty
	//	     "b" 		rule name or reverse analysis label
	//	     "c" 		x and y parameters
	//	     "d" 		empty
	//   	     "e"		empty
	//   	     "f"		output F part of the run
	//	     "curve labels"
	public boolean writePairedData (RssRun rssRun, YieldAnalysis yieldAnalysis) {

		// demand-based
		YieldAnalysis analysis;
		// Writes four paired-data records, one per y parameter: flow, storage, count and timing.
		// Each record's C part is built from its parameter, so the parameter ID keeps the records
		// apart and is what readPairedData fetches them by. Writing stops at the first failure,
		// and records already written stay in the file. initializeOutputArrays must have run
		// first, because the sizes come from getTotalIterations.
		RssRun run;
		YieldAnalysisData yad;
		int size = 0;
		int parameterID = Parameter.PARAMID_COUNT;
		double [][] yordinates;
		String [] labels;
		String label;
		boolean success = false;
		
		analysis = yieldAnalysis;
		run = rssRun;
		yad = this;
		
		// yield demand parameter, labeled yield demand, yield demand tolerance, and maximum yield demand shortage
		size = yad.getTotalIterations();
		parameterID = Parameter.PARAMID_FLOW;
		// Curve order must match the indexes readPairedData uses. It keeps only ordinate 0 of
		// curve 0, plus curves 1 and 2 for every iteration.
		yordinates = new double [3][size];
		labels = new String [3];
		for (int i = 0; i < size; i++) {
			// This is the demand actually simulated in the iteration. A starting demand of 120.0
			// with a trial scale of 0.5 gives an ordinate of 60.0.
			yordinates[0][i] = yad.avgStartingRuleDemand * yad.startScale[i];
			yordinates[1][i] = yad.limitingRuleTol[i];
			yordinates[2][i] = yad.maxDemandShortage[i];
		}
		label = "Average Simulation Demand";
		labels[0] = label;
		label = "Limiting Rule Tolerance";
		labels[1] = label;
		label = "Maximum Demand Shortage";
		labels[2] = label;
		success = writeCurves(run, analysis, 3, parameterID, yordinates, labels);
		if (!success)
			return false;

		// storage parameter, labeled lower limit storage, lower limit + storage tolerance, and minimum storage
		size = yad.getTotalIterations();
		parameterID = Parameter.PARAMID_STOR;
		yordinates = new double [3][size];
		labels = new String [3];
		for (int i = 0; i < size; i++) {
			// The lower limit and its tolerance are the same in every iteration. They are repeated
			// so they plot as flat lines, and readers take only the first ordinate.
			yordinates[0][i] = yad.lowerLimitStor;
			yordinates[1][i] = yad.lowerLimitStorTol;
			yordinates[2][i] = yad.minStorage[i];
		}
		// base labels on analysis type
		String label1 = "Lower Limit of ";
		String label2;
		// conservation pool analyses
		if (analysis instanceof ReverseReservoirYieldAnalysis) {
			// Only the label text depends on the analysis type; the data written is the same.
			label2 = "Con Pool";
		}
		// all other analyses
		else {
			label2 = "Water Acct";
		}
		label = label1 + label2;
		labels[0] = label;
		label = label1 + label2 + " + Storage Tolerance";
		labels[1] = label;
		label = "Simulated Minimum Storage";
		labels[2] = label;
		success = writeCurves(run, analysis, 3, parameterID, yordinates, labels);
		if (!success)
			return false;

		// demand scale parameters and computed demand scales
		// demand scale minimum limit, maximum limit, and trial scales
		// illustrates convergence (finer with iteration) in two computed tests - yield demand and storage limits
		size = yad.getTotalIterations();
		// x and y are both the count parameter here, which still gives this record a C part
		// distinct from the other three.
		parameterID = Parameter.PARAMID_COUNT;
		yordinates = new double [7][size];
                
                int totalIterations = yad.getTotalIterations();
                double heuristicRatioIncr_curve[], heuristicRatioDecr_curve[];                
                heuristicRatioIncr_curve = new double[totalIterations];
                heuristicRatioDecr_curve = new double[totalIterations];                
                 
		labels = new String [7];
                
		for (int i = 0; i < size; i++) {
			yordinates[0][i] = yad.lowerScale[i];
			yordinates[1][i] = yad.upperScale[i];
			yordinates[2][i] = yad.startScale[i];
                        
			heuristicRatioIncr_curve[i] = yad.heuristicRatioIncr[i];
                    
                        // plot heuristic ratio multiplier curves scaled by the trial scale
                        if (heuristicRatioIncr_curve[i] != -Float.MAX_VALUE)
                          heuristicRatioIncr_curve[i] = heuristicRatioIncr_curve[i] * yad.startScale[i];                        
                        // Unset heuristic ratios keep the sentinel instead of being multiplied, so
                        // they stay recognizable after a read.
                        yordinates[3][i] = heuristicRatioIncr_curve[i];
			
                        heuristicRatioDecr_curve[i] = yad.heuristicRatioDecr[i];
                        
                        if (heuristicRatioDecr_curve[i] != -Float.MAX_VALUE)
                          heuristicRatioDecr_curve[i] = heuristicRatioDecr_curve[i] * yad.startScale[i];
			yordinates[4][i] = heuristicRatioDecr_curve[i];
			
                        // Booleans are stored as 1 and 0, and readScaleData maps only an exact 1
                        // back to true.
                        yordinates[5][i] = yad.ruleTest[i] ? 1. : 0.;
			yordinates[6][i] = yad.storageTolTest[i] ? 1. : 0.;
		}
		label1 = "Demand Scale ";
		label2 = "Minimum Limit";
		label = label1 + label2;
		labels[0] = label;
		label2 = "Maximum Limit";
		label = label1 + label2;
		labels[1] = label;
		label2 = "Trial Demand Scale";
		label = label2;
		labels[2] = label;
		label = "Heuristic Increase Demand Factor";
		labels[3] = label;
		label = "Heuristic Decrease Demand Factor";
		labels[4] = label;
		label = "Demand Rule Convergence Test";
		labels[5] = label;
		label = "Storage Convergence Test";
		labels[6] = label;
		success = writeCurves(run, analysis, 7, parameterID, yordinates, labels);
		if (!success)
			return false;

		// critical dates (added later so listed after other parameters)
		// illustrates critical period for a specific elevation
		success = writeCritPeriods(rssRun, yieldAnalysis);
		if (!success)
			return false;

        return true;
    }

    // write FixedYieldAnalysis
	// analysis types: reverse reservoir storage, reverse water accounting storage
	// write iteration results and curve labels into simulation DSS file using PairedDataContainer
	// pathname: "a"   		empty
	//	     "b" 		reverse analysis label
	//	     "c" 		x and y parameters
	//	     "d" 		empty
	//   	     "e"		empty
	//   	     "f"		output F part of the run
	//	     "curve labels"
	public boolean writePairedDataReverse (RssRun rssRun, YieldAnalysis yieldAnalysis) {

		// Reverse form of writePairedData, writing the same four records. Here the flow record
		// holds two curves and the storage record five, and readPairedDataReverse checks those
		// exact counts.
		YieldAnalysis analysis;
		RssRun run;
		YieldAnalysisData yad;
		int size = 0;
		int parameterID = Parameter.PARAMID_COUNT;
		double [][] yordinates;
		String [] labels;
		String label;
		boolean success = false;
		
		analysis = yieldAnalysis;
		run = rssRun;
		yad = this;
			
			// rule tolerance and maximum demand shortage (flow or power)
			size = yad.getTotalIterations();
			parameterID = Parameter.PARAMID_FLOW;
                        // With hydropower rules the shortage and tolerance are in power units, so
                        // the record is written under the power parameter instead of flow.
                        if (analysis.useHydropowerRules()){
				parameterID = Parameter.PARAMID_POWER;
			}
                        yordinates = new double [2][size];
			labels = new String [2];
			for (int i = 0; i < size; i++) {
				yordinates[0][i] = yad.limitingRuleTol[i];
				yordinates[1][i] = yad.maxDemandShortage[i];
			}
			label = "Rule Tolerance";
			labels[0] = label;
			label = "Maximum Demand Shortage";
			labels[1] = label;
			success = writeCurves(run, analysis, 2, parameterID, yordinates, labels);
			if (!success)
				return false;

			// storage parameter, labeled lower limit storage, lower limit + storage tolerance, and minimum storage
			size = yad.getTotalIterations();
			parameterID = Parameter.PARAMID_STOR;
			yordinates = new double [5][size];
			labels = new String [5];
			for (int i = 0; i < size; i++) {
				yordinates[0][i] = yad.lowerLimitStor;
				yordinates[1][i] = yad.lowerLimitStorTol;
				yordinates[2][i] = yad.minStorage[i];
				yordinates[3][i] = yad.avgSimStorage[i];
				yordinates[4][i] = yad.avgConPoolStorage[i];
			}
			// base labels on analysis type
			String label1 = "Lower Limit of ";
			String label2;
			// conservation pool analyses
			if (analysis instanceof ReverseReservoirYieldAnalysis) {
				label2 = "Con Pool";
			}
			// all other analyses
			else {
				label2 = "Water Acct";
			}
			label = label1 + label2;
			labels[0] = label;
			label = label1 + label2 + " + Storage Tolerance";
			labels[1] = label;
			label = "Simulated Minimum Storage";
			labels[2] = label;
			label1 = "Average Simulation ";
			label2 = "Storage";

			label = label1 + label2;
			labels[3] = label;
			label1 = "Average Total ";
			// conservation pool analyses
			if (analysis instanceof ReverseReservoirYieldAnalysis) {
				label2 = "Con Pool";
			}
			// all other analyses
			else {
				label2 = "Water Acct";
			}
			label = label1 + label2 + " Storage";
			labels[4] = label;
			success = writeCurves(run, analysis, 5, parameterID, yordinates, labels);
			if (!success)
				return false;

			// storage scale parameters and computed storage scales
			// storage scale minimum limit, maximum limit, and trial scales
			// illustrates convergence (finer with iteration) in two computed tests - demand and storage limits
			size = yad.getTotalIterations();
			parameterID = Parameter.PARAMID_COUNT;
			yordinates = new double [7][size];
			labels = new String [7];
			for (int i = 0; i < size; i++) {
				yordinates[0][i] = yad.lowerScale[i];
				yordinates[1][i] = yad.upperScale[i];
				yordinates[2][i] = yad.startScale[i];
				// Unlike writePairedData, the heuristic ratios are written unscaled, sentinels
				// included.
				yordinates[3][i] = yad.heuristicRatioIncr[i];
				yordinates[4][i] = yad.heuristicRatioDecr[i];
				yordinates[5][i] = yad.ruleTest[i] ? 1. : 0.;
				yordinates[6][i] = yad.storageTolTest[i] ? 1. : 0.;
			}
			label1 = "Storage Scale ";
			label2 = "Minimum Limit";
			label = label1 + label2;
			labels[0] = label;
			label2 = "Maximum Limit";
			label = label1 + label2;
			labels[1] = label;
			label2 = "Trial Storage Scale";
			label = label2;
			labels[2] = label;
			label = "Heuristic Increase Demand Factor";
			labels[3] = label;
			label = "Heuristic Decrease Demand Factor";
			labels[4] = label;		
			label = "Demand Rule Convergence Test";
			labels[5] = label;
			label = "Storage Convergence Test";
			labels[6] = label;
			success = writeCurves(run, analysis, 7, parameterID, yordinates, labels);
			if (!success)
				return false;

			// critical dates (added later so listed after other parameters)
		// illustrates critical period for a specific elevation
		success = writeCritPeriods(rssRun, yieldAnalysis);
		if (!success)
			return false;

		return true;
	}

	// write critical periods for specific elevation
	private boolean writeCritPeriods (RssRun rssRun, YieldAnalysis yieldAnalysis) {
		
		// Writes the timing record: three curves holding critical-period start, minimum and end
		// minutes per iteration. readCritPeriods expects exactly three curves.
		YieldAnalysis analysis;
		RssRun run;
		int size;
		int parameterID;
		double [][] yordinates;
		String [] labels;
		boolean success = false;
		
		analysis = yieldAnalysis;
		run = rssRun;

		// critical period start, minimum, and end dates
		// illustrates critical period for a specific elevation
		size = this.getTotalIterations();
		parameterID = Parameter.PARAMID_TIMING;
		yordinates = new double [3][size];
		labels = new String [3];

                for (int i = 0; i < size; i++) {
			// Minutes are widened to double for storage, and the int cast on read returns the same
			// whole values. Unset slots are written as Integer.MIN_VALUE.
			yordinates[0][i] = this.startCritPeriod[i];
                        yordinates[1][i] = this.minCritPeriod[i];
			yordinates[2][i] = this.endCritPeriod[i];
		}

		labels[0] = "Critical Period Start";
                labels[1] = "Critical Period Minimum";
		labels[2] = "Critical Period End";
		success = writeCurves(run, analysis, 3, parameterID, yordinates, labels);
		if (!success)
			return false;
		
		return true;
	}

	// write given curves
	private boolean writeCurves (RssRun rssRun, YieldAnalysis yieldAnalysis, int numberCurves, int parameterID, 
            double [][] yordinates, String [] labels) {
		
		// Writes one paired-data record with the iteration number as x and the given y curves.
		// getTotalIterations() is used as numberOrdinates, so every curve passed in must have
		// exactly that many values.
		YieldAnalysis analysis;
		RssRun run;
		int size;
		int xparameterID;
		double [] xordinates;
		PairedDataContainer pdc;
		int status;
		
		analysis = yieldAnalysis;
		run = rssRun;
		size = this.getTotalIterations();
		
		// create PairedDataContainer
		pdc = new PairedDataContainer();
		
		// define x parameter and ordinates
		xparameterID = Parameter.PARAMID_COUNT;
		xordinates = new double [size];
		for (int i = 0; i < size; i++) {
			// x ordinates are 1-based iteration numbers: 1.0, 2.0, up to size.
			xordinates[i] = (double) (i+1);
		}
		
		// fill PairedDataContainer
		pdc.yOrdinates = yordinates;
                pdc.labels = labels;
		pdc.xOrdinates = xordinates;
		pdc.numberOrdinates = size;
		pdc.numberCurves = numberCurves;
		pdc.xparameter = Parameter.getParamString(xparameterID);
		pdc.xunits = Parameter.getUnitsStringForSystem(xparameterID, rssRun.getAlternative().getUnitSystem());
		pdc.yparameter = Parameter.getParamString(parameterID);
		pdc.yunits = Parameter.getUnitsStringForSystem(parameterID, rssRun.getAlternative().getUnitSystem());
		pdc.labelsUsed = true;
		// The path uses count as the x parameter, the same one fetchPairedData uses when it
		// rebuilds the path.
		pdc.fullName = buildDssPath(run, analysis, xparameterID, parameterID);
		pdc.fileName = run.getDSSOutputFile();
		
		// write data
		try {
			// A RemoteException and a negative status both count as failure. Either way the data
			// set path is printed and false is returned.
			status = run.getDSSFileManager().write(pdc);
		} catch (RemoteException ex) {
			System.out.println("Failed to save data set: " + pdc.fullName);
			return false;
		}
		if (status < 0) {
			System.out.println("Failed to save data set: " + pdc.fullName);
			return false;
		}
		
		return true;
	}

	// read iteration results from simulation DSS file into PairedDataContainer
	// pathname as in writePairedData
	public boolean readPairedData (RssRun rssRun, YieldAnalysis yieldAnalysis) {

		// Every slot is cleared before loading. Fields that are never stored in DSS therefore keep
		// their initial fill values after a read: end scale, bracketing, storage test, accumulated
		// shortage, decision and bisection flag. A stored record with more ordinates than
		// getMaxIterations() throws ArrayIndexOutOfBoundsException.
		initializeOutputArrays(yieldAnalysis.getMaxIterations());
		
		YieldAnalysis analysis;
		RssRun run;
		YieldAnalysisData yad;
		PairedDataContainer pdc = null;
		int parameterID = Parameter.PARAMID_COUNT;
		double [][] yordinates = null;
		boolean success = false;
		
		analysis = yieldAnalysis;
		run = rssRun;
		yad = this;
	
		// yield demand parameter
		// get average starting rule demand, limiting rule tolerance, and maximum shortage
		parameterID = Parameter.PARAMID_FLOW;
		// Records are looked up by y parameter alone. The curve-count check rejects a record laid
		// out for the other analysis form.
		pdc = fetchPairedData(run, analysis, parameterID);
		// read data
		if (pdc == null || pdc.getXOridnates() == null || pdc.getNumberCurves() != 3) {
			success = false;
		}
		else {
			success = true;
			yordinates = pdc.yOrdinates;
			int size = pdc.xOrdinates.length;
			for (int i = 0; i < size; i++) {
				if (i == 0) {
                                        // Only the first ordinate of curve 0 is kept as the
                                        // starting rule demand.
                                        yad.avgStartingRuleDemand = yordinates[0][i];
				}
				yad.limitingRuleTol[i] = yordinates[1][i];
				yad.maxDemandShortage[i] = yordinates[2][i];
			}
		}
		if (!success) {
                    return false;
		}

		// storage parameter
		// get lower limit storage, lower limit + storage tolerance, and minimum storage of specific elevation
		parameterID = Parameter.PARAMID_STOR;
		pdc = fetchPairedData(run, analysis, parameterID);
		// read data
		if (pdc == null || pdc.getXOridnates() == null || pdc.getNumberCurves() != 3) {
			success = false;
		}
		else {
			success = true;
			yordinates = pdc.yOrdinates;
			int size = pdc.xOrdinates.length;
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					yad.lowerLimitStor = yordinates[0][i];
					yad.lowerLimitStorTol = yordinates[1][i];
				}
				yad.minStorage[i] = yordinates[2][i];
			}
		}
		// Until readScaleData restores startScale, getTotalIterations returns 0 for this object.
		// On any false return, the fields loaded by earlier steps stay set.
		if (!success) {
                    return false;
		}
		
		// demand scale parameters and computed demand scales
		success = readScaleData(rssRun, yieldAnalysis);
		if (!success) 
                    return false;

		// critical dates (added later so listed after other parameters)
		success = readCritPeriods(rssRun, yieldAnalysis);
		if (!success) 
                    return false;

		return true;
	}

	// read reverse yield analysis results
	public boolean readPairedDataReverse (RssRun rssRun, ReverseYieldAnalysisBase revYieldAnalysis) {

            // Reverse counterpart of readPairedData, expecting 2, 5, 7 and 3 curves in that order.
            // Fields loaded before a failed step stay loaded when false is returned.
            initializeOutputArrays(revYieldAnalysis.getMaxIterations());

            ReverseYieldAnalysisBase analysis;
            RssRun run;
            YieldAnalysisData yad;
            PairedDataContainer pdc = null;
            int parameterID = Parameter.PARAMID_COUNT;
            boolean success = false;

            analysis = revYieldAnalysis;
            run = rssRun;
            yad = this;

            // get DSS data type
            parameterID = Parameter.PARAMID_FLOW;

            // rule parameter, labeled limiting rule tolerance, and maximum shortage
            pdc = fetchPairedData(run, analysis, parameterID);
            // read data
            if (pdc == null || pdc.xOrdinates == null || pdc.getNumberCurves() != 2) {
                success = false;
            }
            else {
                success = true;
                double [][] yordinates = pdc.yOrdinates;
                int size = pdc.xOrdinates.length;
                for (int i = 0; i < size; i++) {
                    yad.limitingRuleTol[i] = yordinates[0][i];
                    yad.maxDemandShortage[i] = yordinates[1][i];
                }
            }
            if (!success) {
                return false;
            }

            // storage parameter
            // get lower limit storage, lower limit + storage tolerance, minimum storage, and average storages
            parameterID = Parameter.PARAMID_STOR;
            pdc = fetchPairedData(run, analysis, parameterID);
            // read data
            if (pdc == null || pdc.getXOridnates() == null || pdc.getNumberCurves() != 5) {
                success = false;
            }
            else {
                success = true;
                double [][] yordinates = pdc.yOrdinates;
                int size = pdc.xOrdinates.length;
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        yad.lowerLimitStor = yordinates[0][i];
                        yad.lowerLimitStorTol = yordinates[1][i];
                    }
                    yad.minStorage[i] = yordinates[2][i];
                    yad.avgSimStorage[i] = yordinates[3][i];
                    yad.avgConPoolStorage[i] = yordinates[4][i];
                }
            }
            if (!success) {
                return false;
            }
            
            // storage scale parameters and computed storage scales
            success = readScaleData(rssRun, revYieldAnalysis);
            if (!success) {
                return false;
            }

            // critical dates (added later so listed after other parameters)
            success = readCritPeriods(rssRun, revYieldAnalysis);
            if (!success) {
                return false;
            }

            return true;
	}

	// read demand scale parameters and computed demand scales
	private boolean readScaleData (RssRun rssRun, YieldAnalysis yieldAnalysis) {
		
		// Restores the scale limits, trial scales, heuristic ratios and the two test flags from
		// the 7-curve count record. This step makes getTotalIterations return the stored iteration
		// count again.
		RssRun run;
		YieldAnalysis analysis;
		YieldAnalysisData yad;
		PairedDataContainer pdc = null;
		int parameterID = Parameter.PARAMID_COUNT;
		double [][] yordinates = null;
		int max;
		
		run = rssRun;
		analysis = yieldAnalysis;
		yad = this;
		
		parameterID = Parameter.PARAMID_COUNT;
		pdc = fetchPairedData(run, analysis, parameterID);
		// read data
		if (pdc == null || pdc.getXOridnates() == null || pdc.getNumberCurves() != 7) {
			return false;
		}
		else {
			yordinates = pdc.yOrdinates;
			max = pdc.xOrdinates.length;
			int i;
			for (i = 0; i < max; i++) {
				yad.lowerScale[i] = yordinates[0][i];
				yad.upperScale[i] = yordinates[1][i];
				yad.startScale[i] = yordinates[2][i];
				yad.heuristicRatioIncr[i] = yordinates[3][i];
				yad.heuristicRatioDecr[i] = yordinates[4][i];
				// Any value other than exactly 1.0 reads back as false.
				yad.ruleTest[i] = yordinates[5][i] == 1. ? true : false;
				yad.storageTolTest[i] = yordinates[6][i] == 1. ? true : false;
			}
		}
		
		return true;
	}
	
	// read critical period
	private boolean readCritPeriods (RssRun rssRun, YieldAnalysis yieldAnalysis) {
		
		YieldAnalysis analysis;
		RssRun run;
		YieldAnalysisData yad;
		PairedDataContainer pdc = null;
		int parameterID = Parameter.PARAMID_COUNT;
		double [][] yordinates = null;
		
		analysis = yieldAnalysis;
		run = rssRun;
		yad = this;

		parameterID = Parameter.PARAMID_TIMING;
		pdc = fetchPairedData(run, analysis, parameterID);
		// read data
		if (pdc == null || pdc.getXOridnates() == null || pdc.getNumberCurves() != 3) {
			return false;
		}
		else {
			yordinates = pdc.yOrdinates;
			int max = pdc.xOrdinates.length;
			for (int i = 0; i < max; i++) {
				// The cast drops any fractional part, so whole-minute values round-trip unchanged.
				yad.startCritPeriod[i] = (int) yordinates[0][i];
                                yad.minCritPeriod[i] = (int) yordinates[1][i];
				yad.endCritPeriod[i] = (int) yordinates[2][i];
			}
		}

		return true;
	}

	// get DSS data requested for the given y parameter
	private PairedDataContainer fetchPairedData (RssRun rssRun, YieldAnalysis yieldAnalysis, int parameterID) {
		
		// Returns null when the run has no DSS manager or output file, when the read throws
		// RemoteException, or when the manager itself returns null. Every caller treats null as a
		// failed read.
		RssRun run;
		YieldAnalysis analysis;
		DSSManager dssManager;
		PairedDataContainer pdc = null;
		String dssFileName;
		DSSIdentifier dssId;
		String pathName;
		
		run = rssRun;
		analysis = yieldAnalysis;
		
		// make sure dss files exist
		dssManager = run.getDSSFileManager();
		dssFileName = run.getDSSOutputFile();
		if (dssManager == null || dssFileName == null) 	// code should not get here - but just in case
			return null;
		
		// read data
		pathName = buildDssPath(run, analysis, Parameter.PARAMID_COUNT, parameterID);
		// The path is rebuilt exactly as writeCurves built it, with count as x, so the y parameter
		// alone selects the record.
		dssId = new DSSIdentifier(dssFileName, pathName);
		try {
			pdc = dssManager.readPairedDataContainer(dssId);
		} catch (RemoteException ex) {
			System.out.println("Failed to read data set: " + pathName);
		}
		return pdc;
	}
	
	// build Dss path
	private String buildDssPath (RssRun rssRun, YieldAnalysis yieldAnalysis, int xparameterID, int yparameterID) {
		
		// Path parts are: A is "Elevation " plus the elevation (storage-vs-yield only), B is the
		// rule or reverse analysis label, C is the x-y parameter names, D and E are empty, and F
		// is the run's output F part. Analyses of none of the listed types get empty A and B
		// parts.
		YieldAnalysis analysis;
		RssRun run;
		String pathName = "";
		String aPart = "";
		String bPart = "";
		String cPart = "";
		String dPart = "";
		String ePart = "";
		String fPart = "";
		
		run = rssRun;
		analysis = yieldAnalysis;
		
			//	     "a" 		elevation for storage vs yield analysis, else empty
			//	     "b" 		rule name or reverse analysis label
			//	     "c" 		x and y parameters
			//	     "d" 		empty
			//   	     "e"		empty
			//   	     "f"		output F part of the run
		
		// demand and storage-based, and reverse analyses
		if (analysis instanceof ReservoirStorageVsYieldAnalysis) {
			// Only the first rule reference is used for the B part.
			ReservoirStorageVsYieldAnalysis rrvy;
			YieldAnalysisRuleRef ref;
			String s;
			double d;
			DecimalFormat df;
			
			rrvy = (ReservoirStorageVsYieldAnalysis) analysis;
			ref = rrvy.getYieldAnalysisRuleRefs().get(0);
			s = ruleLabel(ref, run);
			bPart = s;
			// elevationInterval selects the elevation in the A part, so it must hold the same
			// value when reading as when writing. A different value names a different record.
			d = rrvy.getElevationAt(this.elevationInterval);
			// Two decimals are kept, so an elevation of 512.3 becomes "Elevation 512.30".
			df = new DecimalFormat("0.00");
			s = df.format(d);
			s = "Elevation " + s;
			aPart = s;
		}
		else if (analysis instanceof ReverseYieldAnalysisBase) {
			bPart = reverseAnalysisLabel((ReverseYieldAnalysisBase) analysis);
		}
		else if (analysis instanceof ReservoirYieldAnalysis || analysis instanceof WaterAccountYieldAnalysis) {
			YieldAnalysisRuleRef ref;
			String s;
			ref = analysis.getYieldAnalysisRuleRefs().get(0);
			s = ruleLabel(ref, run);
			bPart = s;
		}
		cPart = Parameter.getParamString(xparameterID) + "-" + Parameter.getParamString(yparameterID);
		dPart = "";
		ePart = "";
		fPart = rssRun.getOutputFPart();

		// The empty first and last strings produce the leading and trailing slash. With empty A, D
		// and E parts the path has the form "//Yield Rule-R/X-Y///F/".
		pathName = String.join("/", Arrays.asList(new String[] {"", aPart, bPart, cPart, dPart, ePart, fPart, ""}));
		
		return pathName;
	}

	// report label for reverse analysis
	private static String reverseAnalysisLabel (ReverseYieldAnalysisBase revYieldAnalysis) {
		
		// The label is "Yield Analysis-" plus the display name of the reservoir or water account.
		// It is null for any other reverse analysis type.
		Element e;
		String s = null;
		
		if (revYieldAnalysis instanceof ReverseReservoirYieldAnalysis) {
			ReverseReservoirYieldAnalysis ryar;
			ryar = (ReverseReservoirYieldAnalysis) revYieldAnalysis;
			e = (Element) ryar.getReservoir();
			s = "Yield Analysis-" + e.getDisplayName();
		}
		else if (revYieldAnalysis instanceof ReverseWaterAccountYieldAnalysis) {
			ReverseWaterAccountYieldAnalysis ryawa;
			ryawa = (ReverseWaterAccountYieldAnalysis) revYieldAnalysis;
			s = "Yield Analysis-" + ryawa.getWaterAccount().getDisplayName();
		}
		return s;
	}
	
	// report rule for demand or storage analysis
	private static String ruleLabel (YieldAnalysisRuleRef yieldRuleRef, RssRun rssRun) {
		
		YieldAnalysisRuleRef ref;
		RssRun run;
		String label;
		String s;
		
		ref = yieldRuleRef;
		run = rssRun;
		
		// The rule name comes from the reference's data, which is initialized against the run's
		// network on first use.
		if (!ref.isInitialized())
			ref.initializeData(run.getNetwork());
		s = ref.getRuleName();
		label = "Yield Rule-" + s;
		return label;
	}

	// write compute messages for FixedYield
	public void printFYComputeMessages (RssRun run, YieldAnalysis analysis, int iteration) {
		// Prints the per-iteration report for a forward analysis. iteration is 1-based; outside
		// 1..getTotalIterations the critical dates come back null, and the array accessors throw
		// past the array size.
		YieldAnalysisRuleRef ref;
		RssRun rg;
		YieldAnalysis an;
		String s;
		String yrule;
		boolean isHP;
		String ownrtyp;
		int num;
		DecimalFormat df6;
		double d;
		String ds;
		String s0;
		String s1;
		String flowauom;
		String powruom;
		String storuom;
		String uom;
        String minsDate;
		String mind;
		String maxd;
		
		rg = run;
		an = analysis;
		num = iteration;		
		ref = an.getYieldAnalysisRuleRefs().get(0);
		yrule = ref.getRuleName();
		isHP = false;
		if (an.useHydropowerRules())
			isHP = true;
		ownrtyp = " ";
		if (an instanceof ReservoirYieldAnalysis || an instanceof ReservoirStorageVsYieldAnalysis) {
			ownrtyp = "Conservation Pool";
		}
		else if (an instanceof WaterAccountYieldAnalysis) {
			ownrtyp = "Water Account";
		}
		rg.printMessage(" ");
		s = "  Yield Analysis Rule: " + yrule + " Storage Scales:";
		rg.printMessage(s);
		flowauom = Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, rg.getAlternative().getUnitSystem());
		powruom = Parameter.getUnitsStringForSystem(Parameter.PARAMID_POWER, rg.getAlternative().getUnitSystem());
		storuom = Parameter.getUnitsStringForSystem(Parameter.PARAMID_STOR, rg.getAlternative().getUnitSystem());
		df6 = new DecimalFormat("0.000000");
		d = getStartScale(num);
		ds = df6.format(d);
		s1 = "    Min Demand Factor: " + df6.format(this.getLowerScale(num)) + ", ";
		s1 = s1 + "Max Demand Factor: " + df6.format(this.getUpperScale(num)) + ", ";
		s1 = s1 + "Trial Demand Factor: " + ds;
		rg.printMessage(s1);
		if (isHP)
			uom = powruom;
			else
				uom = flowauom;
		s0 = df6.format(this.getStartScale(num) * this.getAvgStartingRuleDemand());
		s1 = "  Simulation Average Demand: " + s0 + " " + uom;
		rg.printMessage(s1);
		mind = this.getStartCritDate(num);
		maxd = this.getEndCritDate(num);
            	minsDate = this.getMinCritDate(num);
		s0 = df6.format(this.getMinStorage(num));
		s1 = "  Critical Period: " + mind + " to " + maxd;
		rg.printMessage(s1);
		s1 = "  Minimum " + ownrtyp + " Storage on " + minsDate + " is " + s0 + " " + storuom;
		rg.printMessage(s1);
		// The tolerance shown is the difference of the two stored limits. A lower limit of 1000.0
		// with limit plus tolerance of 1200.0 prints a tolerance of 200.0.
		double tol = this.getLowerLimitStorTol() - this.getLowerLimitStor();
		s0 = df6.format(tol);
		s1 = "  Lower Limit of " + ownrtyp + " Storage: " + df6.format(this.getLowerLimitStor()) + " " + storuom + "; Storage Tolerance = " + s0 + " " + storuom;
		rg.printMessage(s1);
		s = df6.format(this.getMaxDemandShortage(num));
                s0 = df6.format(this.getLimitingRuleTol(num));
		s1 = "  Maximum Demand Shortage: " + s + " " + uom + "; Rule Tolerance = " + s0 + " " + uom;
		rg.printMessage(s1);
		boolean btol = this.getRuleTest(num);
		if (btol)
                    s0 = "PASS";
		else
                    s0 = "FAIL";
		s1 = "  Convergence Test: Maximum Demand Shortage Within Rule Tolerance: " + s0;
		rg.printMessage(s1);
		btol = this.getStorageTolTest(num);
		if (btol)
                    s0 = "PASS";
		else
                    s0 = "FAIL";
		s1 = "  Convergence Test: Minimum " + ownrtyp + " Storage Within Tolerance: " + s0;
		rg.printMessage(s1);
		// A failed rule test outranks the decision code, which is checked only when the rule test
		// passed. Any other code, including the unset Integer.MIN_VALUE, is reported as converged.
		if (!this.getRuleTest(num)) {
			rg.printMessage("  Rule test failed, decreasing demand scale");
		}
		else if (this.getDecision(num) == YADFA_DECR_SCALE) {
			rg.printMessage("  Minimum Storage At or Below Zero, decreasing demand scale");
		} 
		else if (this.getDecision(num) == YADFA_INCR_SCALE) {
			rg.printMessage("  Minimum Storage Above Tolerance, increasing demand scale");
		}
		else {
			rg.printMessage(" ");
			s0 = df6.format(this.getStartScale(num) * this.getAvgStartingRuleDemand()); 
			rg.printMessage("Yield Analysis Compute " + iteration + " converged with Simulation Average Demand : " + s0 + " " + uom);
		}
		rg.printMessage(" ");

	}

	// write compute messages for FixedStorage
	public void printRevFYComputeMessages(RssRun run, ReverseYieldAnalysisBase revYieldAnalysis, int iteration) {
		
		// In this report, a failed rule test or low storage leads to a larger storage scale, the
		// opposite of the forward report's demand scale.
		ReverseYieldAnalysisBase ryacba;
		RssRun rg;
		int num;
		String outelm = " ";
		String ownrtyp = " ";
		DecimalFormat df6;
		DecimalFormat df1;
		String s;
		String s0;
		String s1;
		String flowauom;
		String powruom;
		String storuom;
		String uom;
		String mind;
		String minsDate;
		String maxd;
		String maxShort;
		String limitrule;
		
		rg = run;
		num = iteration;		
		ryacba = revYieldAnalysis;

		if (ryacba instanceof ReverseReservoirYieldAnalysis) {
			ReverseReservoirYieldAnalysis ryacbar;
			Element e;
			ryacbar = (ReverseReservoirYieldAnalysis) ryacba;
			e = (Element) ryacbar.getReservoir();
			outelm = e.getDisplayName();
			ownrtyp = "Conservation Pool";
		}
		else if (ryacba instanceof ReverseWaterAccountYieldAnalysis) {
			ReverseWaterAccountYieldAnalysis ryacbawa;
			ryacbawa = (ReverseWaterAccountYieldAnalysis) ryacba;
			outelm = ryacbawa.getWaterAccount().getDisplayName();
			ownrtyp = "Water Account";
		}
		rg.printMessage(" ");
		s = "  " + outelm + " " + ownrtyp + " Storage Scales:";
		rg.printMessage(s);
		flowauom = Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, rg.getAlternative().getUnitSystem());
		powruom = Parameter.getUnitsStringForSystem(Parameter.PARAMID_POWER, rg.getAlternative().getUnitSystem());
		storuom = Parameter.getUnitsStringForSystem(Parameter.PARAMID_STOR, rg.getAlternative().getUnitSystem());
		df6 = new DecimalFormat("0.000000");
		double d = getStartScale(num);
		String ds = df6.format(d);
		s1 = "    Min Storage Factor: " + df6.format(this.getLowerScale(num)) + ", ";
		s1 = s1 + "Max Storage Factor: " + df6.format(this.getUpperScale(num)) + ", ";
		s1 = s1 + "Trial Storage Factor: " + ds;
		rg.printMessage(s1);
		df1 = new DecimalFormat("0.0");
		s0 = df1.format(this.getAvgConPoolStorage(num));
		s1 = "  Simulation Average " + ownrtyp + " Storage: " + s0 + " " + storuom;
		rg.printMessage(s1);
		mind = this.getStartCritDate(num);
		maxd = this.getEndCritDate(num);
		minsDate = this.getMinCritDate(num);
		s0 = df6.format(this.getMinStorage(num));
		s1 = "  Critical Period: " + mind + " to " + maxd;
		rg.printMessage(s1);
		s1 = "  Minimum " + ownrtyp + " Storage on " + minsDate + " is " + s0 + " " + storuom;
		rg.printMessage(s1);
		// Reverse analyses report the stored storageTol directly instead of the difference of the
		// two limits.
		double tol = this.getStorageTol();
		s0 = df6.format(tol);
		s1 = "  Lower Limit of " + ownrtyp + " Storage: " + df6.format(this.getLowerLimitStor()) + " " + storuom + "; Storage Tolerance = " + s0 + " " + storuom;
		rg.printMessage(s1);
		maxShort = df6.format(this.getMaxDemandShortage(num));
		limitrule = df6.format(this.getLimitingRuleTol(num));
		if (ryacba.useHydropowerRules())
			uom = powruom;
			else
				uom = flowauom;
		s1 = "  Maximum Demand Shortage: " + maxShort + " " + uom + "; Limiting Rule Tolerance = " + limitrule + " " + uom;
		rg.printMessage(s1);
		boolean btol = this.getRuleTest(num);
		if (btol)
			s0 = "PASS";
		else
			s0 = "FAIL";
		s1 = "  Convergence Test: Maximum Total Demand Shortage Within Rule Tolerance: " + s0;
        rg.printMessage(s1);
        btol = this.getStorageTolTest(num);
		if (btol)
                	s0 = "PASS";
                else
                	s0 = "FAIL";
        s1 = "  Convergence Test: Minimum " + ownrtyp + " Storage Within Tolerance: " + s0;
        rg.printMessage(s1);
        if (!this.getRuleTest(num)) {
			rg.printMessage("  Rule test failed, increasing storage scale");
        }
		else if (this.getDecision(num) == YADFA_INCR_SCALE) {
			rg.printMessage("  Minimum Storage At or Below Zero, increasing storage scale");
        } 
		else if (this.getDecision(num) == YADFA_DECR_SCALE) {
			rg.printMessage("  Minimum Storage Above Tolerance, decreasing storage scale");
		}
		else {
			rg.printMessage(" ");
            s0 = df6.format(this.getAvgConPoolStorage(num)); 
            rg.printMessage("Yield Analysis Compute " + iteration + " converged with Average " + ownrtyp + " Storage = " + s0 + " " + storuom);
        }
        rg.printMessage(" ");
	}
	
	// get start critical period date for the iteration
	public String getStartCritDate (int iteration) {
		
		int num;
		String s;
		int startCritPeriod;
		
		num = iteration;
		s = null;
		// Returns null for iteration 0, a negative iteration, or one beyond the counted
		// iterations, instead of throwing.
		if (num <= 0 || num > this.getTotalIterations())
			return s;
		startCritPeriod = this.getStartCritPeriod(num);
		s = intMinToString(startCritPeriod);
		return s;
	}

	// get ending critical period date for the iteration
	public String getEndCritDate (int iteration) {
		
		int num;
		String s;
		int endCritPeriod;
		
		num = iteration;
		s = null;
		if (num <= 0 || num > this.getTotalIterations())
			return s;
		endCritPeriod = this.getEndCritPeriod(num);
		s = intMinToString(endCritPeriod);
		return s;
	}

	// get minimum critical period date for the iteration
	public String getMinCritDate (int iteration) {
		
		int num;
		String s;
		int minCritPeriod;
		
		num = iteration;
		s = null;
		if (num <= 0 || num > this.getTotalIterations())
			return s;
		minCritPeriod = this.getMinCritPeriod(num);
		s = intMinToString(minCritPeriod);
		return s;
	}
	
	// convert int (minutes) to date string
	public static String intMinToString (int min) {
		
		// HecTime is set from minutes, and date style 4 selects the text format. Unset slots
		// holding Integer.MIN_VALUE are converted like any other value.
		HecTime ht;
		String s;
		
		ht = new HecTime();
		ht.set(min);
		s = ht.date(4);
		return s;
	}

	// decision codes used in the compute messages
	private static final int YADFA_INCR_SCALE = YA_INCR_SCALE;
	private static final int YADFA_DECR_SCALE = YA_DECR_SCALE;
	
	@Override
	public Object clone () {
		
		// gct iterations (analysis)
		YieldAnalysisData gct2;
		
		try {
		    // super.clone copies the scalars but shares the array references. The copies below
		    // give the clone its own arrays, so setters on either object do not affect the other.
		    gct2 = (YieldAnalysisData) super.clone();
		} catch (CloneNotSupportedException ex) {
                    // Returns null on failure instead of throwing, so callers must check the
                    // result.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Clone Exception", ex);
                    return null;
		}
		
		// copy working arrays
		if (this.startScale != null) {
			// The copies keep the source length, including unset tail slots, so getTotalIterations
			// gives the same count on the clone.
			int size = this.startScale.length;
			gct2.initializeOutputArrays(size);
			gct2.startScale = Arrays.copyOf(this.startScale, size);
			gct2.endScale = Arrays.copyOf(this.endScale, size);
			gct2.lowerScale = Arrays.copyOf(this.lowerScale, size);
			gct2.upperScale = Arrays.copyOf(this.upperScale, size);
			gct2.isBracketed = Arrays.copyOf(this.isBracketed, size);
			gct2.ruleTest = Arrays.copyOf(this.ruleTest, size);
			gct2.storageTest = Arrays.copyOf(this.storageTest, size);
			gct2.storageTolTest = Arrays.copyOf(this.storageTolTest, size);
			gct2.startCritPeriod = Arrays.copyOf(this.startCritPeriod, size);
			gct2.minCritPeriod = Arrays.copyOf(this.minCritPeriod, size);
                        gct2.endCritPeriod = Arrays.copyOf(this.endCritPeriod, size);
			gct2.minStorage = Arrays.copyOf(this.minStorage, size);
			gct2.avgSimStorage = Arrays.copyOf(this.avgSimStorage, size);
			gct2.avgConPoolStorage = Arrays.copyOf(this.avgConPoolStorage, size);
			gct2.maxDemandShortage = Arrays.copyOf(this.maxDemandShortage, size);
			gct2.accumDemandShortage = Arrays.copyOf(this.accumDemandShortage, size);
			gct2.limitingRuleTol = Arrays.copyOf(this.limitingRuleTol, size);
			gct2.decision = Arrays.copyOf(this.decision, size);
			gct2.useBisection = Arrays.copyOf(this.useBisection, size);
			gct2.heuristicRatioIncr = Arrays.copyOf(this.heuristicRatioIncr, size);
			gct2.heuristicRatioDecr = Arrays.copyOf(this.heuristicRatioDecr, size);
		}

		// gct inputs
		gct2.lowerLimitStor = this.lowerLimitStor;
		gct2.lowerLimitStorTol = this.lowerLimitStorTol;
		gct2.storageTol = this.storageTol;
		gct2.avgStartingRuleDemand = this.avgStartingRuleDemand;

		return gct2;
	}

}
