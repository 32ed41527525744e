/*
 * Adds the input values, each read at step minus its offset and scaled by its multiplier, and
 * writes the sum times each output's multiplier at step plus that output's offset. It also
 * supplies a +1/−1 balance row to a matrix distribution function, and builds the matching
 * RSSummationDistFunc for a rule and flow direction.
 */
package hec.rss.model.engine;

import java.util.List;

/**
 * The Summation function computes summations with multipliers
 * and offsets.
 */
public class RSSummationFunction extends AbstractRSFunction
{

	public RSSummationFunction(RSEngineGraph engine, String name, int order)
	{
		super(engine, name, order);
	}


	@Override
	public boolean computeStep(int step)
	{
		double sum = 0;
				
		// sum up the inputs
		for(RSTSRef ref : inputTSRefs)
		{
			RSEngineTS ts = ref.getTS();
			if (ts == null)
				continue;
			
			// Clamping to zero makes early steps reuse the first value: step 1 with offset 3 reads
			// index 0.
			int index = Math.max(0, step - ref.getOffset());
			// One input holding the missing-value marker ends the step with false, and no output
			// is written.
			double v = ts.getValue(index);
			
			// missing-value marker
			if (v == -3.4028234663852886E38)
				return false;
			
			// For example, input 10 with multiplier 2 and input 5 with multiplier −1 give a sum of
			// 15.
			sum += v * ref.getMultiplier();
		}
		
		// propagate the results to the outputs.
		for(RSTSRef ref : outputTSRefs)
		{
			RSEngineTS ts = ref.getTS();
			if (ts == null)
				continue;
			
			int index = step + ref.getOffset();
			// Writes past the end of the series are dropped: step 98 with offset 3 on a length-100
			// series targets index 101 and is skipped.
			if (index < ts.getLength())
			{
				double v = sum * ref.getMultiplier();
				ts.setValue(v, index, this);
			}
		}

		return true;
	}
	
	@Override
	public void getMatrixEqns(RSMatrixDistFunc func, int step, int index)
	{
		// determine the row in the matrix for this equation
		int sz1 = inflowTSRefs.size();
		int sz2 = outflowTSRefs.size();
		
		int [] indices = new int[sz1 + sz2];
		double[] coef = new double[sz1 + sz2];
		int i = 0;

		// TODO: how are refs factored into matrix eqns
		for(RSTSRef ref : inflowTSRefs)
		{
			indices[i] = func.indexTS(ref, RSMatrixDistFunc.TSUSE.INPUT);
			// Inflows enter with coefficient +1 and outflows below with −1; each ref's multiplier
			// and offset are not used here.
			coef[i] = 1.0;
			i++;
		}
		
		for(RSTSRef ref : outflowTSRefs)
		{
			indices[i] = func.indexTS(ref, RSMatrixDistFunc.TSUSE.OUTPUT);
			coef[i] = -1.0;
			i++;
		}
			
		RSMatrixEqn matrixEqn = new RSMatrixEqn(index, 0, indices, coef);
		func.addEqn(matrixEqn);
	}
	
	@Override
	public RSDistributionFunction newRSDistributionFunction(RSEngineGraph g, String name, int order,
			RSRuleFunction ruleFunction, RSDistributionFunction.DIRECTION direction, RSEngineGraph distributionGraph)
	{
		RSSummationDistFunc result;
		int ruleIndex = ruleFunction.getRuleIndex();

		result = new RSSummationDistFunc(g, name, order, ruleIndex, ruleFunction);
		
		result.setDirection(direction);

		// build the inputs and outputs TS of the distribution function
		List<RSTSRef> inputs = inflowTSRefs;
		List<RSTSRef> outputs = outflowTSRefs;
		int sign = 1;
		RSEngineTS.TSDIR inputDir = RSEngineTS.TSDIR.REF;
		RSEngineTS.TSDIR outputDir = RSEngineTS.TSDIR.REF;

		// For the upstream direction, inputs and outputs swap, and sign negates every copied
		// offset.
		if (direction == RSDistributionFunction.DIRECTION.UP)
		{
			inputs = outflowTSRefs;
			outputs = inflowTSRefs;
			sign = -1;
			inputDir = RSEngineTS.TSDIR.REF;
			outputDir = RSEngineTS.TSDIR.REF;
		}
		
		for(RSTSRef inputRef: inputs)
		{
			RSEngineTS ts = inputRef.getTS();
			List<RSFunction> dependents;
			if (direction == RSDistributionFunction.DIRECTION.DOWN)
				dependents = ts.getSourceFunctions();
			else
				dependents = ts.getDestinationFunctions();
			
			// Auxiliary function refs registered on the series for this rule count as dependents
			// too.
			for(RSFunctionRef fRef : ts.getAuxRefs(ruleIndex))
				dependents.add(fRef.function);
			
			boolean depConflict = false;
			for(RSFunction dep : dependents)
				if (distributionGraph.containsFunction(dep))
					depConflict = true;

			// A dependent already in the distribution graph makes the input a limit ref, which is
			// also registered on the series for this rule; otherwise it becomes a plain value
			// input. Multipliers are copied as absolute values.
			if (depConflict)
			{  // if there is a dependency, then we need to create a ref to record the values needed.
				RSTSRef newRef = result.addInputTS(inputRef.getTS(), Math.abs(inputRef.getMultiplier()), sign *  inputRef.getOffset(), false, inputDir);
				newRef.setRefType(RSTSRef$REFTYPE.LIMIT);
				inputRef.getTS().addLimitRef(result, sign *  inputRef.getOffset(), ruleFunction.getRuleIndex());
			}
			else
			{
				RSTSRef newRef = result.addInputTS(inputRef.getTS(), Math.abs(inputRef.getMultiplier()), sign *  inputRef.getOffset(), true, inputDir);
				newRef.setRefType(RSTSRef$REFTYPE.VALUE);
			}
		}

		for(RSTSRef outputRef: outputs)
		{
			RSEngineTS ts = outputRef.getTS();
			List<RSFunction> dependents;
			
			if (direction == RSDistributionFunction.DIRECTION.DOWN)
				dependents = ts.getDestinationFunctions();
			else
				dependents = ts.getSourceFunctions();

			boolean depConflict = false;
			for(RSFunction dep : dependents)
				if (distributionGraph.containsFunction(dep))
					depConflict = true;

			// Every output becomes a limit ref whatever its dependents, and the series records the
			// new function as an extra ref and, after findStorageAndInflows, as a storage ref.
			RSTSRef newRef = result.addOutputTS(outputRef.getTS(), Math.abs(outputRef.getMultiplier()), sign *  outputRef.getOffset(), false, outputDir);
			newRef.setRefType(RSTSRef$REFTYPE.LIMIT);
			outputRef.getTS().addExtraRef(result, sign *  outputRef.getOffset());
			outputRef.getTS().findStorageAndInflows();
			outputRef.getTS().addStorageRefs(result, sign *  outputRef.getOffset());
		}

		
		return result;
	}

}
