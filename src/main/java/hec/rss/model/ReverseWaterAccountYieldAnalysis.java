/*
 * Runs a reverse yield analysis on one water account by scaling that account's maximum storage,
 * which is either a constant or a percent of the conservation pool. initializeCompute loads the
 * account chosen by waterAccountIndex, prepares rule references and output arrays, checks the
 * requested maximum against the water supply pool, and writes that maximum into the account. On
 * each iteration, updateScales turns the accumulated shortage or the minimum storage into a scale
 * step through demandToScale and records the new bracket, and applyScale multiplies the maximum by
 * the start scale and writes the result back to the account. In percent mode demandToScale divides
 * by avgStorageDiff, so computeAvgStorageDiff has to run first. writeFile and readFile keep the
 * tolerance, the index, the base section, the satisfy map and the adjustment options as text
 * lines.
 */
package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.RunTimeWindow;
import hec.rss.client.ReverseWaterAccountAdjustmentOptions;
import hec.rss.client.ReverseWaterAccountMaxAdjustmentTypes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import rma.util.RMAIO;

@SuppressWarnings("unchecked")
public class ReverseWaterAccountYieldAnalysis extends ReverseYieldAnalysisBase {
	private ReverseWaterAccountAdjustmentOptions adjustmentOptions = null;
	private WaterAccount waterAccount = null;
	private RssAlt alt;
	/**
	 * Integer.MIN_VALUE means no index has been set; loadWaterAccount passes the value to the
	 * account set unchanged.
	 */
	private int waterAccountIndex = Integer.MIN_VALUE;

	/**
	 * Mean of guide curve storage minus account zone storage over the run window, set by
	 * computeAvgStorageDiff and used as the pool size in the percent branch of demandToScale.
	 */
	private double avgStorageDiff;

	public ReverseWaterAccountYieldAnalysis(RssAlt alt) {
		this.alt = alt;
	}
	
	public void setAdjustmentOptions(ReverseWaterAccountAdjustmentOptions adjustmentOptions) {
		this.adjustmentOptions = adjustmentOptions;
	}

	@Override
	public void setSatisfyMap(Map<Integer, Boolean> satisfyMap) {
		this.satisfyMap = satisfyMap;
	}
	
	@Override
	public Map<Integer, Boolean> getSatisfyMap() {
		return satisfyMap;
	}

	public ReverseWaterAccountAdjustmentOptions getAdjustmentOptions() {
		return adjustmentOptions;
	}

    public void setWaterAccountIndex(int index){
	    waterAccountIndex = index;
    }

    public int getWaterAccountIndex(){
	    return waterAccountIndex;
    }

	/**
	 * Loads the account on first access only; it stays null when the alternative has no account
	 * set.
	 */
	public WaterAccount getWaterAccount() {
		if (waterAccount == null) {
			loadWaterAccount();
		}
		return waterAccount;
	}

	/**
	 * Reads the account from the alternative's set on every call, which replaces any account given
	 * through setWaterAccount.
	 */
	private void loadWaterAccount() {
		WaterAccountSet accountSet = alt.getWaterAccountSet();
		if (accountSet != null) {
			waterAccount = accountSet.getWaterAccountSet(waterAccountIndex);
		}
	}

	/**
	 * Returns the owner of the first rule reference whose owner is a reservoir, initializing each
	 * reference against the system before asking for its owner, or null if none qualifies.
	 * getWaterAccount must not return null here.
	 */
	public ReservoirElement findReservoir() {
		WaterAccount scenario = getWaterAccount();
		for (YieldAnalysisRuleRef ruleRef : scenario.getRuleRefs()) {
			if (!ruleRef.isInitialized()) {
				ruleRef.initializeData(alt.getSystem());
			}
			Object ruleOwner = ruleRef.getRuleOwner();
			if (ruleOwner instanceof ReservoirElement) {
				return (ReservoirElement) ruleOwner;
			}
		}
		return null;
	}

	/**
	 * Scans every zone reference of the set and keeps the last one on the found reservoir, so with
	 * several matches the later one wins. Returns null when none matches; findReservoir must
	 * return a reservoir.
	 */
	public StorageZone findStorageZone() {
		WaterAccountSet waterAccountSet = alt.getWaterAccountSet();
		ReservoirElement res = findReservoir();
		List<StorageZoneRef> storageZoneRefs = waterAccountSet.getResZoneRefs();
		//	find Reservoir Storage Zone
		StorageZone resStorageZone = null;
		for (StorageZoneRef ref : storageZoneRefs) {
			if (ref.getReservoirIndex() == res.getIndex()) {
				resStorageZone = res.getStorageZone(ref.getOpsetId(), ref.getZoneIndex());
			}
		}
		return resStorageZone;
	}

	public void setWaterAccount(WaterAccount scenario) {
		waterAccount = scenario;
	}

	/**
	 * Returns 1 when a constant maximum exceeds the water supply pool and 0 otherwise; a percent
	 * total above 100 only prints a warning.
	 */
	@Override
	public int initializeCompute(RssRun run) {

		loadWaterAccount();

		initializeRuleRefs(run.getAlternative());

		initializeOutputArrays();

		ReverseWaterAccountAdjustmentOptions adjOpts = getAdjustmentOptions();

		if (adjOpts.getMaxType() == ReverseWaterAccountMaxAdjustmentTypes.CONSTANT) {
			//	Check for Constant Value exceeding Conservation Pool
			double consConstValue = adjOpts.getMaxConstant();
			ReservoirElement res = findReservoir();
			int psetChoice = run.getAlternative().getResOpSetSelection(res.getIndex());
			OpSet scenario = res.getReservoirOp().getOperationSet(psetChoice);
			StorageZone guideCurve = scenario.getGuideCurveZone();

			StorageZone fipStorageZone = findStorageZone();

			double minGuideCurve = Arrays.stream(guideCurve.getSeasonalRecord().getDataArray()).min().getAsDouble();

			double minGuideCurveStorage = res.getStorageFunction().elevationToStorage(minGuideCurve);

			double maxFipstorage = Arrays.stream(fipStorageZone.getSeasonalRecord().getDataArray()).max().getAsDouble();

			double maxFipStorageLevel = res.getStorageFunction().elevationToStorage(maxFipstorage);

			// The pool is the minimum guide curve storage minus the maximum account zone storage,
			// both converted from elevations. For example, 5000 and 1000 give a pool of 4000, so a
			// constant of 4500 fails.
			if (consConstValue > minGuideCurveStorage - maxFipStorageLevel) {
				run.printErrorMessage("Yield Analysis Error: Max Water Account Storage exceeds Water Supply Pool Storage.");
				return 1;
			}
		} else {
			WaterAccountSet overallSet = run.getAlternative().getWaterAccountSet();
			ReservoirElement res = findReservoir();
			if (res != null) {
				List<WaterAccount> scenarios = overallSet.getWaterAccounts(res);

				//	the total can only be checked when every other account on this reservoir uses a percentage
				boolean onePercentage = true;
				for (WaterAccount scen : scenarios) {
					if (scen != waterAccount && !scen.usePercentOfCon()) {
						onePercentage = false;
					}
				}

				//	warn when the combined percentages exceed the pool
				if (onePercentage) {
					double totalPercentage = 0.0;
					// The current account adds the requested max percent, not its stored percent.
					// For example, 60 requested plus another account at 50 gives 110 and a
					// warning.
					for (WaterAccount scen : scenarios) {
						if (scen == waterAccount) {
							totalPercentage += adjOpts.getMaxPercent();
						} else {
							totalPercentage += scen.getPercentOfCon();
						}
					}
					if (totalPercentage > 100.0) {
						run.printWarningMessage("Yield Analysis Warning: Max Water Account Storage may exceed Water Supply Pool Storage.");
					}
				}
			}
		}

		//	apply the maximum adjustment to the selected water account
		ReverseWaterAccountAdjustmentOptions maxOpts = getAdjustmentOptions();
		WaterAccount account = getWaterAccount();
		// Any type other than PERCENT_OF_CON, CONSTANT included, is stored as a fixed max storage.
		if (maxOpts.getMaxType() == ReverseWaterAccountMaxAdjustmentTypes.PERCENT_OF_CON) {
			double maxPercent = maxOpts.getMaxPercent();
			account.setUsePercentOfCon(true);
			account.setPercentOfCon(maxPercent);
		} else {
			double maxConstant = maxOpts.getMaxConstant();
			account.setUsePercentOfCon(false);
			account.setMaxStorage(maxConstant);
		}

		return 0;
	}

	/**
	 * Prepares each rule reference for compute. Hydropower rule use is switched on if any
	 * referenced rule is a system hydropower rule, and it is only ever set to true here.
	 */
	public void initializeRuleRefs(RssAlt alt) {
		List<YieldAnalysisRuleRef> ruleRefs = getYieldAnalysisRuleRefs();
		for (YieldAnalysisRuleRef ref : ruleRefs) {
			ref.initializeDataForCompute(alt);
			if (ref.getRule() instanceof SystemHydropowerOpRule) {
				setUseHydropowerRules(true);
			}
		}
	}

	/**
	 * Sizes the output arrays to the iteration limit and seeds iteration 1 with start scale 1.0
	 * inside the bracket 0 to 1, so applyScale first applies the full maximum.
	 */
	@Override
	public void initializeOutputArrays() {
		YieldAnalysisData outputData = getYieldAnalysisData();
		outputData.initializeOutputArrays(getMaxIterations());
		// set default yield analysis initial conditions
		// set default scale, bracketing bounds, and level of bracketing known
		outputData.setStartScale(1, 1.0);
		outputData.setUpperScale(1, 1.0);
		outputData.setLowerScale(1, 0.00);
		outputData.setIsBracketed(1, true);
	}

	/**
	 * Returns 1 and leaves avgStorageDiff unchanged when either storage series cannot be read,
	 * otherwise 0. Takes the guide curve from the active opset and the zone from the account
	 * itself.
	 */
	public int computeAvgStorageDiff(RssRun run) {
		RunTimeWindow window = run.getRunTimeWindow();
		WaterAccount scenario = getWaterAccount();
		StorageZone fipStorageZone = scenario.getStorageZone();

		ReservoirElement res = findReservoir();
		OpSet activeOpset = res.getReservoirOp().getActiveOpSet();
		StorageZone guideCurveZone = activeOpset.getGuideCurveZone();

		//	compute the average difference between the guide curve storage and the account zone storage
		double[] fipStorageTS;
		double[] guideCurveTS;

		try {
			fipStorageTS = getResZoneStorTS(run, fipStorageZone, window);
			guideCurveTS = getResZoneStorTS(run, guideCurveZone, window);
		} catch (RemoteException | FileNotFoundException e) {
			RssSystem system = activeOpset.getSystem();
			system.printErrorMessage(e.getMessage());
			system.printLogMessage(e.getMessage());
			return 1;
		}

		// Sums the differences step by step. For example, guide 900 and 1000 with zone 300 and 400
		// give a diff of 1200 and an average of 600. guideCurveTS must be at least as long as
		// fipStorageTS, and an empty series makes the average NaN.
		double diff = 0;
		for (int i = 0; i < fipStorageTS.length; i++) {
			diff = diff + (guideCurveTS[i] - fipStorageTS[i]);
		}

		avgStorageDiff = diff / fipStorageTS.length;
		return 0;
	}

	/**
	 * Converts a storage amount into a fraction of the maximum: constant mode divides by the max
	 * constant, and percent mode divides by that percent of avgStorageDiff. For example, 20
	 * percent of 50000 is a divisor of 10000, so a demand of 2500 gives a scale of 0.25.
	 */
	public double demandToScale(double demand) {
		double scale;

		if (adjustmentOptions.getMaxType() == ReverseWaterAccountMaxAdjustmentTypes.CONSTANT) {
			double maxConstant = adjustmentOptions.getMaxConstant();
			scale = demand / maxConstant;
		} else {
			double maxPercent = adjustmentOptions.getMaxPercent();

			double divisor = avgStorageDiff * maxPercent / 100;
			scale = demand / divisor;
		}

		return scale;
	}

	/**
	 * The next iteration keeps one bound of this bracket and moves the other to this iteration's
	 * start scale; the result is clamped to 0..1. For example, with start 0.5, YA_INCR_SCALE and a
	 * shortage worth 0.2, the next start is 0.7 and the bracket runs from 0.5 to the old upper
	 * bound.
	 */
	public void updateScales(int iterNum) {
		YieldAnalysisData outData = getYieldAnalysisData();
		int nextIterNum = iterNum + 1;
		int decision = outData.getDecision(iterNum);
		double iterStart = outData.getStartScale(iterNum);
		double retScale;
		// Decision YA_INCR_SCALE raises the scale. Every other decision lowers it.
		if (decision == YieldAnalysisData.YA_INCR_SCALE) {
			//	scale increase
			double potentialIncr = outData.getAccumDemandShortage(iterNum);
			double scale = demandToScale(potentialIncr);
			retScale = Math.max(0f, Math.min(iterStart + scale, 1.0));
			outData.setLowerScale(nextIterNum, outData.getStartScale(iterNum));
			outData.setUpperScale(nextIterNum, outData.getUpperScale(iterNum));
			outData.setHeuristicRatioIncr(iterNum, retScale);
			// -Float.MAX_VALUE fills the ratio for the direction that was not taken.
			outData.setHeuristicRatioDecr(iterNum, -Float.MAX_VALUE);
		} else {
			//		scale decrease
			double potentialDecr = outData.getMinStorage(iterNum) - 0.5 * getTolerance().getValue();
			double scale = demandToScale(potentialDecr);
			retScale = Math.max(0f, Math.min(iterStart - scale, 1.0));
			outData.setLowerScale(nextIterNum, outData.getLowerScale(iterNum));
			outData.setUpperScale(nextIterNum, outData.getStartScale(iterNum));
			outData.setHeuristicRatioDecr(iterNum, retScale);
			outData.setHeuristicRatioIncr(iterNum, -Float.MAX_VALUE);
		}
		// This iteration's end scale and the next iteration's start scale are the same value, and
		// the next iteration is always marked as bracketed.
		outData.setEndScale(iterNum, retScale);
		outData.setStartScale(nextIterNum, retScale);
		outData.setIsBracketed(nextIterNum, true);
	}

	/**
	 * Writes to the waterAccount field directly, so the account must already be loaded by
	 * initializeCompute or getWaterAccount. For example, start scale 0.7 with a max constant of
	 * 10000 sets max storage to 7000.
	 */
	public void applyScale(int iterNum) {
		YieldAnalysisData analysisData = getYieldAnalysisData();
		double iterStart = analysisData.getStartScale(iterNum);
		double calcDemand;

		if (adjustmentOptions.getMaxType() == ReverseWaterAccountMaxAdjustmentTypes.PERCENT_OF_CON) {
			//	for percentage
			calcDemand = iterStart * adjustmentOptions.getMaxPercent();
			waterAccount.setPercentOfCon(calcDemand);
		} else {
			//	for constant
			calcDemand = iterStart * adjustmentOptions.getMaxConstant();
			waterAccount.setMaxStorage(calcDemand);
		}
	}

	/**
	 * Returns false for a null writer. Otherwise it writes tag=value lines, the base section, the
	 * satisfy map and the options between begin and end markers.
	 */
	@Override
	public boolean writeFile(BufferedWriter file, RssAlt alt) throws IOException {
		if (file == null) {
			return false;
		}

		file.write("ReverseWaterAccountYieldAnalysisBegin");
		file.newLine();

		file.write("Tolerance=" + getTolerance());
		file.newLine();

		file.write("WaterAccountIndex=" + waterAccountIndex);
		file.newLine();

		super.writeFile(file, alt); // writes the YieldAnalysis section

		writeSatisfyMap(file);

		adjustmentOptions.write(file);

		file.write("ReverseWaterAccountYieldAnalysisEnd");
		file.newLine();

		return true;
	}

	/**
	 * Reads until the end marker. Lines containing '=' are treated as tags, and marker lines hand
	 * the reader to the base, satisfy map or options reader, each of which consumes its own
	 * section. Other lines are skipped, and end of input without the marker still returns true.
	 */
	@Override
	public boolean readFile(BufferedReader file) throws IOException {
		if (file == null) {
			return false;
		}

		int unitSys = alt.getUnitSystem();

		String line;
		while ((line = file.readLine()) != null) {
			int idx = line.indexOf('=');
			if (idx >= 0) {
				String tag = RMAIO.getType(line, "=");
				String token = RMAIO.getParam(line, "=");
				if ("Tolerance".equals(tag)) {
					double val = RMAIO.parseDouble(token);
					// Tolerance becomes a storage parameter in the alternative's unit system.
					tolerance = new ParamDouble(val, Parameter.PARAMID_STOR, unitSys);
				} else if ("WaterAccountIndex".equals(tag)) {
					setWaterAccountIndex(Integer.parseInt(token));
				}
			} else if ("ReverseWaterAccountYieldAnalysisEnd".equalsIgnoreCase(line)) {
				return true; // return true as soon as ReverseWaterAccountYieldAnalysisEnd is found
			} else if (line.startsWith("YieldAnalysisBegin")) {
				super.readFile(file); // reads the YieldAnalysis section
			} else if ("SatisfyMapBegin".equalsIgnoreCase(line)) {
				readSatisfyMap(file);
			} else if ("AdjustmentOptionsBegin".equalsIgnoreCase(line)) {
				adjustmentOptions = ReverseWaterAccountAdjustmentOptions.read(file);
			}
		}
		return true;
	}

	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * Starts from super.clone and then puts copies of the options, tolerance, satisfy map and
	 * account on the copy so they are not shared. Logs a warning and returns null if cloning
	 * fails.
	 */
	public ReverseWaterAccountYieldAnalysis copy() {

		try {
			ReverseWaterAccountYieldAnalysis ya = (ReverseWaterAccountYieldAnalysis) super.clone();

			if (adjustmentOptions != null) {
				ya.setAdjustmentOptions(adjustmentOptions.copy());
			}

			ParamDouble t = getTolerance();
			if (t != null) {
				ya.setTolerance((ParamDouble) t.clone());
			}

			ya.setSatisfyMap(copySatisfyMap());

            ya.waterAccountIndex = waterAccountIndex;
            if (waterAccount != null) {
                ya.waterAccount = (WaterAccount) waterAccount.clone();
            }

			return ya;
		} catch (RuntimeException | CloneNotSupportedException e) {
			Logger.getLogger(ReverseWaterAccountYieldAnalysis.class.getName())
				.warning("Unable to clone reverse water account yield analysis." + e);
		}
		return null;
	}
}
