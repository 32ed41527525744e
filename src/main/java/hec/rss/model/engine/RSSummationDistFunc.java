package hec.rss.model.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits the limit on a summation's inputs across its outputs. If there are several outputs and
 * the combined limit is neither specified nor defined, the split follows each output's storage.
 */
public class RSSummationDistFunc extends AbstractRSDistributionFunction
{
	private RSRuleFunction ruleFunction;

	/**
	 * constructor for release distribution function
	 * 
	 * @param engine engine to use
	 * @param name name of function
	 * @param order order of function
	 * @param ruleIndex number of rule
	 */
	public RSSummationDistFunc(RSEngine engine, String name, int order, int ruleIndex, RSRuleFunction ruleFunction)
	{
		super(engine, name, order, ruleIndex);
		this.ruleFunction = ruleFunction;
	}


	public RSSummationDistFunc(RSEngineGraph g, String name, int order, int ruleIndex, RSRuleFunction ruleFunction)
	{
		super(g, name, order, ruleIndex);
		this.ruleFunction = ruleFunction;
	}
	
	@Override
	public boolean computeStep(int step)
	{
		// Starts empty so each input's limit is merged in by add. A new combined limit is built on
		// every step.
		RSRuleLimit combinedInLimit = new RSRuleLimit();
		combinedInLimit.clear();
		
		int ruleIndex = getRuleIndex();
		
		for(RSTSRef inputRef : inputTSRefs)
		{
			
			RSEngineTS ts = inputRef.getTS();
			RSRuleLimit l = ts.getRuleLimit(ruleIndex, step);
			
			// A defined input limit is swapped for one pinned to the input's value at this step,
			// with min and max both equal to that value.
			if (l.isDefined())
			{
				l = new RSRuleLimit();
				l.setUnbounded();
				double v = ts.getValue(step);
				l.setMax(v);
				l.setMin(v);
			}
			else
				// since each function needs to keep track of its priority, just pick one.
				//  TODO: will it cause problem if inputs are from different rules
				combinedInLimit.setPriority(l.getPriority());
			combinedInLimit.add(l);
		}
		
		// determine how this limit should be distributed
		if ((outputTSRefs.size() <= 1) || combinedInLimit.isSpecified() || combinedInLimit.isDefined())
		{
			for(RSTSRef outputRef : outputTSRefs)
			{
				RSEngineTS ts = outputRef.getTS();
				ts.setRuleLimit(combinedInLimit, step, this, ruleIndex);
			}
		}
		else
		{
			List<RSStorFunction> activeStors = ruleFunction.getActiveStorList();

			double totalV = 0;
			double totalS = 0;
			double totalL = 0;
			int sz = outputTSRefs.size();
			double[] totalStor = new double[sz];
			double[] stor = new double[sz];
			double[] lowerLims = new double[sz];
			
			// LIMIT outputs add their storage total, active storage and lower bound to the totals.
			// VALUE outputs add only their current value, with zero storage and lower bound, so
			// they take no share of the split.
			for(int i = 0; i < sz; ++i)
			{
				RSTSRef outputRef = outputTSRefs.get(i);
				RSEngineTS ts = outputRef.getTS();
				
				if (outputRef.getRefType() == RSTSRef$REFTYPE.LIMIT)  // it is a limit
				{
					totalStor[i] = ts.getStorageTotal(step);
					totalS += totalStor[i];
					stor[i] = ts.getStorageVolume(step, activeStors);
					totalV += stor[i];
					lowerLims[i] = ts.getStorageLowerBound(step, activeStors);
					totalL += lowerLims[i];
				}
				else
				{
					// if outputRef is a value then the output is not a storage
					totalStor[i] = ts.getValue(step);
					totalS += totalStor[i];
					stor[i] = 0;
					lowerLims[i] = 0;
				}
			}
			
			RSRuleLimit[] outputLimits = new RSRuleLimit[sz];
			for(int i = 0; i < sz; ++i)
			{
				outputLimits[i] = new RSRuleLimit();
			}
			
			RSRuleLimit rl = new RSRuleLimit();
			
			// make sure to get at least one update
			int lastI = Math.min(ruleIndex-1, ruleIndex);
			
			// lastI is always ruleIndex-1, so the body runs once, for the current rule index.
			for(int i = ruleIndex; i> lastI; i--)
			{
				// combine the limits of the storage
				rl.clear();
				
				ArrayList<RSFunction> relatedFunctionList = new ArrayList<RSFunction>();
				relatedFunctionList.add(this);
				
				for(int j= 0 ; j < sz; ++j)
				{
					RSTSRef outputRef = outputTSRefs.get(j); 
					RSEngineTS ts = outputRef.getTS();
					
					if (outputRef.getRefType() == RSTSRef$REFTYPE.LIMIT)  // it is a limit
					{
						// Each output's combined limit at level i is scaled by its ref multiplier
						// before being added into rl.
						outputLimits[j] =  ts.getCombinedLimit(i, step);
						outputLimits[j].scale(outputRef.getMultiplier());
					}
					else
					{
						// if outputRef is a value then the output is not a storage
						RSRuleLimit l = new RSRuleLimit();
						l.setUnbounded();
						double v = ts.getValue(step);
						l.setMax(v);
						l.setMin(v);
						outputLimits[j] = l;
						outputLimits[j].scale(outputRef.getMultiplier());
					}
					rl.add(outputLimits[j]);
				}
				
				if (rl.isDefined())
				{
					rl.setUnbounded();
				}

				// The pass is finished unless the outputs' summed range cannot meet the input: a
				// max below rl's min, a min above rl's max, or a demand above rl's demand.
				boolean finished = true;
				if (combinedInLimit.hasLimit(RSRuleLimit.RULE_TYPE.MAX) && (combinedInLimit.getMax() < rl.getMin()))
					finished = false;
				if (combinedInLimit.hasLimit(RSRuleLimit.RULE_TYPE.MIN) && (combinedInLimit.getMin() > rl.getMax()))
					finished = false;
				if (combinedInLimit.hasLimit(RSRuleLimit.RULE_TYPE.DEMAND) && (combinedInLimit.getDemand() > rl.getDemand()))
					finished = false;
				if (finished)
					break;
			}
			
			// New limits start unbounded, so a rule type the input lacks leaves every output
			// unconstrained for that type.
			RSRuleLimit[] newLimits = new RSRuleLimit[sz];
			for(int i = 0 ; i < sz; ++i)
			{
				newLimits[i] = new RSRuleLimit();
				newLimits[i].setUnbounded();
			}

			// distribute the max limit if it has one. Otherwise this limit does not matter
			if (combinedInLimit.hasLimit(RSRuleLimit.RULE_TYPE.MAX))
			{
				distributeLimit(sz, combinedInLimit, rl, totalS, totalV, stor, lowerLims, totalL, totalStor, outputLimits, RSRuleLimit.RULE_TYPE.MAX, newLimits);
			}
			// distribute the min limit if it has one. Otherwise this limit does not matter
			if (combinedInLimit.hasLimit(RSRuleLimit.RULE_TYPE.MIN))
			{
				distributeLimit(sz, combinedInLimit, rl, totalS, totalV, stor, lowerLims, totalL, totalStor, outputLimits, RSRuleLimit.RULE_TYPE.MIN, newLimits);
			}
			
			// distribute the demand limit if it has one. Otherwise this limit does not matter
			if (combinedInLimit.hasLimit(RSRuleLimit.RULE_TYPE.DEMAND))
			{
				distributeLimit(sz, combinedInLimit, rl, totalS, totalV, stor, lowerLims, totalL, totalStor, outputLimits, RSRuleLimit.RULE_TYPE.DEMAND, newLimits);
			}
			
			// Writes one tab-separated log line per step: header fields, then storage, lower
			// bound, total and new limit for each output.
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("RSSummationDistFunc.compute\t%s\t%d\t%d\t%s",this.toString(), step, sz, combinedInLimit.toString()));
			for(int i = 0; i < sz; ++i)
			{
				sb.append(String.format("\t%.3f\t%.3f\t%.3f\t%s", stor[i], lowerLims[i], totalStor[i], newLimits[i].toString()));
			}
			String s = sb.toString();
			getEngine().logMessage(s);

			for(int i = 0 ; i < sz; ++i)
			{
				RSTSRef outputRef = outputTSRefs.get(i); 
				RSEngineTS ts = outputRef.getTS();
				// Every output takes the priority of the combined input limit.
				newLimits[i].setPriority(combinedInLimit.getPriority());
				ts.setRuleLimit(newLimits[i], step, this, ruleIndex);
			}
		}

		return true;
	}
	
	/**
	 * Splits the input total for one rule type across outputs by each storage's share of the lower
	 * bounds. An output whose share breaks its own min or max is pinned there and dropped, and the
	 * remainder is split again, for at most sz rounds.
	 */
	private void distributeLimit(int sz, RSRuleLimit combinedInLimit, RSRuleLimit rl, double totalS, double totalV,
			double[] storage, double[] lowerLevel, double totalL, double[] totalStor, RSRuleLimit[] outputLimits, RSRuleLimit.RULE_TYPE type, RSRuleLimit[] newLimits)
	{
		boolean[] selected = new boolean[sz];
		Arrays.fill(selected, true);
		
		double minScale = 1;
		double maxScale = 1;
		double totalValue = combinedInLimit.getValue(type);

		// the desired total value may be out of bounds due to the conditions in other timesteps
		//  if that is the case, we want to reduce the value so that it will only violate the limits equally
		//  but it will have yet to satisfy the conditions at other time steps
		
		
		if (totalValue >= rl.getMax())
			maxScale = totalValue / rl.getMax();
		if (totalValue <= rl.getMin())
			minScale = totalValue / rl.getMin();
		double v[] = new double[sz];
		
		for(int i = 0; i < sz; ++i)
		{
			// Target storage: totalV less (totalValue-totalS) times getDsdtPerStep, never below
			// zero. Example: totalV 100, totalValue 30, totalS 20, factor 2 gives 100-20=80.
			double newStorage = Math.max(0, totalV - Math.min(totalV,(totalValue-totalS)*engine.getDsdtPerStep()));
						 
			for(int j= 0 ; j < sz; ++j)
			{
				if (!selected[j])
					continue;
				double vv = 0;
				if (storage[j] > 0)
				{
					// Storage j keeps newStorage*lowerLevel[j]/totalL, and the rest leaves as
					// flow. Example: storage 50, newStorage 80, lowerLevel 10 of totalL 40 gives
					// outflow 30, and with factor 2, vv 15. Outputs with no storage keep their
					// total.
					double outflow = storage[j]-newStorage*lowerLevel[j]/totalL;
					vv = outflow/engine.getDsdtPerStep();
				}
				v[j] = totalStor[j] +vv;
			}
			double violation = 0;  // just checking partial violation
			int outlierI = -1;
			// Picks the selected output furthest outside its min or max. Only positive violations
			// count, and on a tie the first one is kept.
			for(int j = 0; j < sz; ++j)
			{
				if (selected[j])
				{
					double decrease = outputLimits[j].getMin()-v[j];
					double increase = v[j]-outputLimits[j].getMax();
					if ((violation < decrease) || (violation < increase))
					{
						violation = Math.max(decrease, increase);
						outlierI = j;
					}
				}
			}
			// The outlier is pinned to the bound it broke and taken out of every total, so the
			// next round splits only what remains. With no outlier the rounds stop.
			if (outlierI >= 0)
			{
				if (outputLimits[outlierI].getMin() > v[outlierI])
					v[outlierI] = outputLimits[outlierI].getMin();
				else
					v[outlierI] = outputLimits[outlierI].getMax();

				totalV -= storage[outlierI];
				totalL -= lowerLevel[outlierI];
				totalS -= totalStor[outlierI];
				totalValue -= v[outlierI];
				selected[outlierI] = false;
			}
			else
				break;
		}
		for(int i = 0 ; i < sz; ++i)
		{
			newLimits[i].setValue(type, v[i]);
		}
	}

}
