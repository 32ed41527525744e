/*
 * Creates lists of allocation batches that tie an ordered array of variables together, one batch
 * per linked pair, each given index 50 and the caller's weight. Input that fails the checks yields
 * an empty list.
 */
package hec.rss.model.rs4engine;

import java.util.ArrayList;
import java.util.List;

public class RSEqnFactory
{

	public static List<RSEqnBatchObj> createBalancedAllocs(
			double pWeight, RSVar[] pVars, double[] pFactors)
	{
		List<RSEqnBatchObj> batches = new ArrayList<RSEqnBatchObj>();

		if (pVars != null && pVars.length >= 2 && pFactors != null
				&& pVars.length == pFactors.length)
		{
			int nVars = pVars.length;

			int fromIndex = 0;
			RSVar fromVar = pVars[fromIndex];
			double fromFactor = pFactors[fromIndex];

			// Pairs the first variable with each later one, so A, B, C give A-B and A-C, all using
			// A's factor as the inflow factor.
			for (int index=1; index<nVars; ++index) {
				int toIndex = index;
				RSVar toVar = pVars[toIndex];
				double toFactor = pFactors[toIndex];
				RSEqnBatchAllocBalanced batch = new RSEqnBatchAllocBalanced(fromVar, toVar);
				batch.setInflowFactor(fromFactor);
				batch.setOutflowFactor(toFactor);
				batch.setIndex(50);
				batch.setWeight(pWeight);
				batches.add(batch);
			}
		}

		return batches;
	}

	public static List<RSEqnBatchObj> createSequentialAllocs(
			double pWeight, RSVar[] pVars)
	{
		List<RSEqnBatchObj> batches = new ArrayList<RSEqnBatchObj>();

		if (pVars != null && pVars.length >= 2) {
			int nVars = pVars.length;

			RSVar fromVar;
			RSVar toVar;

			// Pairs neighbours, so A, B, C give A-B and B-C.
			for (int index=1; index<nVars; ++index) {
				int fromIndex = index-1;
				fromVar = pVars[fromIndex];
				int toIndex = index;
				toVar = pVars[toIndex];
				RSEqnBatchAllocSequential batch = new RSEqnBatchAllocSequential(fromVar, toVar);
				batch.setIndex(50);
				batch.setWeight(pWeight);
				batches.add(batch);
			}
		}

		return batches;
	}

	public static List<RSEqnBatchObj> createSteppedAllocs(
			double pWeight, RSVar[] pVars, double[][] pStepData)
	{
		List<RSEqnBatchObj> batches = new ArrayList<RSEqnBatchObj>();

		if (pVars != null && pVars.length >= 2 && pStepData != null
				&& pVars.length == pStepData.length)
		{
			int nVars = pVars.length;
			
			// Every row must be non-null and as long as the first row; otherwise no batch is made
			// at all.
			int nSteps = pStepData[0] == null ? 0 : pStepData[0].length;
			for (int index=0; index<nVars; ++index) {
				if (pStepData[index] == null || pStepData[index].length != nSteps) {
					return batches;
				}
			}

			RSVar fromVar;
			RSVar toVar;
			double[] fromSteps;
			double[] toSteps;

			for (int index=1; index<nVars; ++index) {
				int fromIndex = index-1;
				fromVar = pVars[fromIndex];
				fromSteps = pStepData[fromIndex];
				int toIndex = index;
				toVar = pVars[toIndex];
				toSteps = pStepData[toIndex];
				RSEqnBatchAllocStepped batch = new RSEqnBatchAllocStepped(fromVar, toVar);
				// The from variable's row sets step capacities and the to variable's row sets step
				// flows, so middle rows serve both roles.
				batch.setStepCapacities(fromSteps);
				batch.setStepFlows(toSteps);
				batch.setIndex(50);
				batch.setWeight(pWeight);
				batches.add(batch);
			}
		}

		return batches;
	}
}
