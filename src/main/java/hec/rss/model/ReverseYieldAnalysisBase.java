/*
 * Common base for reverse yield analyses that holds a storage tolerance and a satisfy map from
 * rule index to whether that rule must be satisfied. applyTolerance copies the tolerance into the
 * analysis data, and collectSatisfyRules turns the map into the list of the reservoir's rules to
 * satisfy. The package helpers write, read and copy the map as key:value lines between
 * SatisfyMapBegin and SatisfyMapEnd.
 */
package hec.rss.model;

import hec.data.ParamDouble;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rma.util.RMAIO;

public abstract class ReverseYieldAnalysisBase extends YieldAnalysis {

	ParamDouble tolerance;
	Map<Integer, Boolean> satisfyMap;
	List<OpRule> satisfyRules;

	ReverseYieldAnalysisBase() {
	}

	public void setSatisfyMap(Map<Integer, Boolean> satisfyMap) {
		this.satisfyMap = satisfyMap;
	}

	public Map<Integer, Boolean> getSatisfyMap() {
		return satisfyMap;
	}

	public void setTolerance(ParamDouble tol) {
		tolerance = tol;
	}

	public ParamDouble getTolerance() {
		return tolerance;
	}

	//	apply the tolerance to the yield analysis storage limits
	public void applyTolerance() {
		YieldAnalysisData data = getYieldAnalysisData();
		// Lower storage limit is fixed at 0, and both tolerance limits take the same value;
		// tolerance must be set.
		data.setLowerLimitStor(0);
		data.setLowerLimitStorTol(tolerance.getValue());
		data.setStorageTol(tolerance.getValue());
	}

	/**
	 * Rebuilds satisfyRules on every call and needs satisfyMap to be set. Returns 1 with an error
	 * when no rule is selected, otherwise 0.
	 */
	public int collectSatisfyRules(RssRun run, ReservoirElement res) {
		//	find demand rules
		//	use satisfaction map to determine which ones to include
		satisfyRules = new ArrayList();
		int opChoice = run.getAlternative().getResOpSetSelection(res.getIndex());
		OpSet resOps = res.getReservoirOp().getOperationSet(opChoice);
		List<OpRule> allRules = resOps.getRules(null);

		for (int i = 0; i < allRules.size(); i++) {
			OpRule r = allRules.get(i);
			for (Map.Entry<Integer, Boolean> entry : satisfyMap.entrySet()) {
				// The Integer key unboxes for comparison, and a rule is added only when its index
				// maps to true.
				if (entry.getKey() == r.getIndex() && entry.getValue()) {
					satisfyRules.add(r);
				}
			}
		}

		if (satisfyRules.isEmpty()) {
			run.printErrorMessage("Yield Analysis Error: No Demand Rules tagged to Satisfy");
			return 1;
		}
		
		return 0;
	}

	final void writeSatisfyMap(BufferedWriter file) throws IOException {
		file.write("SatisfyMapBegin");
		file.newLine();
		if (satisfyMap != null) {
			for (Map.Entry<Integer, Boolean> ent : satisfyMap.entrySet()) {
				file.write(ent.getKey() + ":" + ent.getValue());
				file.newLine();
			}
		}
		file.write("SatisfyMapEnd");
		file.newLine();
	}

	final void readSatisfyMap(BufferedReader file) throws IOException {
		satisfyMap = new HashMap<Integer, Boolean>();
		String line;
		while ((line = file.readLine()) != null) {
			if ("SatisfyMapEnd".equalsIgnoreCase(line)) {
				return;
			}
			String tok = RMAIO.getType(line, ":");
			String par = RMAIO.getParam(line, ":");
			int idx = RMAIO.parseInt(tok);
			// "true" in any letter case gives true; any other text gives false.
			boolean state = Boolean.parseBoolean(par);
			satisfyMap.put(idx, state);
		}
	}

	final Map<Integer, Boolean> copySatisfyMap() {
		if (satisfyMap != null) {
			// The cast requires a HashMap; a null map yields a new empty map.
			Map<Integer, Boolean> copy = (Map<Integer, Boolean>) ((HashMap) satisfyMap).clone();
			return copy;
		}
		return new HashMap<Integer, Boolean>();
	}
}
