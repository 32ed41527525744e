/*
 * Keeps one series of doubles indexed by step, with a change counter for each step and one array
 * of rule limits for each rule, and links functions to the series as setters, listeners, sources
 * and destinations. An accepted write stores the value, bumps that step's counter, tells every
 * listener ref, may append to history and reports an RSTSUpdate to the engine. setRuleLimit does
 * the same for limits through the limit refs of that rule. findStorageAndInflows walks upstream
 * through source functions and records storage functions and terminal series with their reach
 * paths. It must run before the storage totals, volumes, bounds and addStorageRefs, which read
 * those lists.
 */
package hec.rss.model.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class to maintain a list of double values with some supporting functions/attributes.
 */
public class RSEngineTS
{
	/**
	 * Marks a step that was never set; getValue and getValueClamped return the previous step
	 * instead.
	 */
	public static final double UNDEF_DOUBLE = -Float.MAX_VALUE;
	/**
	 * Once a step has accepted 200 changes, setValue and updateValue ignore it, so functions that
	 * keep resetting each other stop there.
	 */
	public static final int MAX_ITER = 200;

	
	/**
	 * connect records SOURCE and DESTIN functions in separate lists; REF adds to neither.
	 */
	public enum TSDIR
	{
		SOURCE,
		DESTIN,
		REF
	}
	
	public enum TSTYPE
	{
		VALUE,
		SPECLIM,
		MAXLIM,
		MINLIM,
		DEMAND
	}
	
	/**
	 * LISTEN adds a listener ref, and SET adds the function to the setters.
	 */
	public enum TSUSE
	{
		LISTEN,
		SET
	}
	
	private RSEngine engine = null;
	private String name;
	/**
	 * values and updateCounts have equal length; both stay null when the size is 0 or less.
	 */
	private double[] values;
	private int[] updateCounts;
	private TSTYPE type = TSTYPE.VALUE;
	
	/**
	 * May hold several refs to one function, since connect does not check for duplicates here.
	 */
	private List<RSFunctionRef> listenerRefs = new ArrayList<RSFunctionRef>();
	private List<RSFunction> setterFunctions = new ArrayList<RSFunction>();
	private List<RSFunction> sourceFunctions = new ArrayList<RSFunction>();
	private List<RSFunction> destinationFunctions = new ArrayList<RSFunction>();

	/**
	 * Outer index is the rule and inner index is the step; arrays are created lazily by
	 * getRuleLimits, and missing rules are null slots.
	 */
	private List<RSRuleLimit[]> ruleLimits = new ArrayList<RSRuleLimit[]>();
	
	/**
	 * Per-rule lists of refs that setRuleLimit notifies when that rule's limit changes; created
	 * lazily by getLimitRefs.
	 */
	private List<List<RSFunctionRef>> limitRefs = new ArrayList<List<RSFunctionRef>>();
	private List<List<RSFunctionRef>> auxRefs = new ArrayList<List<RSFunctionRef>>();
	private List<RSFunctionRef> extraRefs = new ArrayList<RSFunctionRef>();
	
	/**
	 * When keepHistory is set, one list per step of every accepted value, in order.
	 */
	List<Double>[] history;
	boolean keepHistory = false;
	
	/**
	 * When false, changes still reach listeners but the engine gets no RSTSUpdate.
	 */
	private boolean notifyEngine = true;
	
	/**
	 * storFunctions and storReaches are parallel: storReaches.get(i) is the reach path to
	 * storFunctions.get(i); storSeries and storageReaches pair the same way for terminal series.
	 */
	private List<RSStorFunction> storFunctions = new ArrayList<RSStorFunction>();
	private List<List<RSReachFunction>> storReaches = new ArrayList<List<RSReachFunction>>();
	private List<RSEngineTS> storSeries = new ArrayList<RSEngineTS>();
	private List<List<RSReachFunction>> storageReaches = new ArrayList<List<RSReachFunction>>();
	/**
	 * A terminal series ends the upstream walk and is counted as a storage series itself.
	 */
	private boolean terminal = false;
	
	/**
	 * With size 0 or less, both arrays stay null, so reads return UNDEF_DOUBLE and writes are
	 * ignored; size 3 gives three undefined values and three zero counters.
	 */
	public RSEngineTS(RSEngine engine, int size, String name)
	{
		this.engine = engine;
		this.name = name;
		if (size > 0)
		{
			values = new double[size];
			Arrays.fill(values, UNDEF_DOUBLE);
			updateCounts = new int[size];
			Arrays.fill(updateCounts,  0);
		}
	}
	
	/**
	 * Keeps the caller's array itself, so later writes here also change that array; a null or
	 * empty array leaves updateCounts null.
	 */
	public RSEngineTS(RSEngine engine, double[] vals, String name)
	{
		this.engine = engine;
		this.name = name;
		values = vals;
		if (vals != null && vals.length > 0)
		{
			updateCounts = new int[vals.length];
			Arrays.fill(updateCounts,  0);
		}
	}
	
	public double[] getValues()
	{
		return values;
	}
	
	public TSTYPE getType()
	{
		return type;
	}

	public void setType(TSTYPE type)
	{
		this.type = type;
	}

	/**
	 * Writes one tab-separated line: "ts", the name, an "S:" entry per setter and an "L:" entry
	 * per listener; an IOException is printed, not thrown.
	 */
	public void writeTimeSeries(BufferedWriter wr)
	{
		try
		{
			wr.write("ts\t" + name + "\t");
			for (RSFunction func : setterFunctions)
			{
				wr.write("S:" + func.toString() + "\t");
			}
			for (RSFunctionRef listenerRef : listenerRefs)
			{
				wr.write("L:" + listenerRef.toString() + "\t");
			}
			wr.newLine();
		}
		catch (IOException e)
		{
			System.out.println(e);
		}
	}
	
	/**
	 * The objects list holds names already written, so each series appears once in the PlantUML
	 * output.
	 */
	public void writePlantUMLObj(BufferedWriter wr, List<String> objects) throws IOException
	{
		String objName = "t_" + engine.sanitizeName(name);
		if (!objects.contains(objName))
		{
			wr.write("object\t" + objName + "\t<<Q-TS>>");
			wr.newLine();
			objects.add(objName);
		}
	}
	
	/**
	 * Writes the indexed object, then the plain object if it is still absent, then a dotted link
	 * between them; all three happen only on the first write of the indexed name.
	 */
	public void writePlantUMLIndexedObj(BufferedWriter wr, List<String> objects, int index) throws IOException
	{
		String objName = "t_" + engine.sanitizeName(name) + "_R" + index;
		if (!objects.contains(objName))
		{
			wr.write("object\t" + objName + "\t<<LD-TS>>");
			wr.newLine();
			objects.add(objName);
			String objName2 = "t_" + engine.sanitizeName(name);
            if (!objects.contains(objName2))
            {
                wr.write("object\t" + objName2 + "\t<<Q-TS>>");
                wr.newLine();
                objects.add(objName2);
            }
            wr.write(objName + " .. " + objName2);
            wr.newLine();
		}
	}
	
	public void writePlantUMLLink(BufferedWriter wr)
	{
		
	}
	
	public void setNotifyEngine(boolean notifyEngine)
	{
		this.notifyEngine = notifyEngine;
	}

	public void setEngine(RSEngine engine)
	{
		this.engine = engine;
	}
	
	/**
	 * Enabling replaces any earlier history with one empty list per step; disabling, or having no
	 * values, turns recording off and drops the lists.
	 */
	public void enableHistory(boolean enableHistory)
	{
		if (enableHistory && values != null && values.length > 0)
		{
			int n = values.length;
			history = new List[n];
			for (int i = 0; i < n; i++)
			{
				history[i] = new ArrayList<Double>();
			}
			keepHistory = true;
		}
		else
		{
			keepHistory = false;
			history = null;
		}
	}
	
	/** Seeds the first value, which a read of the step before the first step returns. */
	public void setStartValue(double value)
	{
		if (values != null && values.length > 0)
		{
			values[0] = value;
		}
	}

	/**
	 * Does not reset update counts or tell listeners.
	 */
	public void fillValues(double value)
	{
		if (values != null && values.length > 0)
		{
			Arrays.fill(values,  value);
		}
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Only carries back one step: with values [5, U, U], getValue(1) is 5 but getValue(2) is U
	 * because values[1] is undefined; indexes outside the array give UNDEF_DOUBLE.
	 */
	public double getValue(int index)
	{
		if (values != null && index >= 0 && index < values.length)
		{
			if (values[index] == UNDEF_DOUBLE && index > 0)
			{
				return values[index - 1];
			}
			return values[index];
		}
		
		return UNDEF_DOUBLE;
	}
	
	/**
	 * Moves an out-of-range index to the nearest end: on a length of 4, -1 reads step 0 and 10
	 * reads step 3, then applies the same one-step carry back.
	 */
	public double getValueClamped(int index)
	{
		if (values == null)
			return UNDEF_DOUBLE;
		
		if (index < 0)
			index = 0;
		else if (index >= values.length)
			index = values.length - 1;
		
		if (values[index] == UNDEF_DOUBLE && index > 0)
		{
			return values[index - 1];
		}
		return values[index];
	}
	
	/**
	 * Compares against the raw stored value, not the carried-back value that getValue would
	 * return.
	 */
	public void setValue(double value, int index, RSFunction senderFunction)
	{
		if (values != null && index >= 0 && index < values.length
				&& updateCounts[index] < MAX_ITER)
		{
			updateValue(value, index, senderFunction, values[index]);
		}
	}

	/**
	 * The caller supplies oldValue, so whether a change counts depends on that argument rather
	 * than on what is stored.
	 */
	public void updateValue(double value, int index, RSFunction senderFunction, double oldValue)
	{
		if (values != null && index >= 0 && index < values.length
				&& updateCounts[index] < MAX_ITER)
		{
			// Differences of 1e-8 or less are ignored with no count, no notice and no history;
			// replacing 2.0 with 2.000000005 does nothing.
			if (Math.abs(value - oldValue) > 0.00000001)
			{
				values[index] = value;
				updateCounts[index]++;
				// Listeners hear of the change before history and the engine; each ref either
				// queues on the sender's graph or calls inputChanged directly.
				for (RSFunctionRef listenerRef : listenerRefs)
				{
					listenerRef.notifyChanged(index, senderFunction);
				}
				if (keepHistory)
				{
					history[index].add(value);
				}
				
				if (notifyEngine && engine != null)
				{
					// One slot per rule; a slot holds a copy only when that rule's limit at this
					// step is unspecified, and is null otherwise.
					RSRuleLimit[] tempLimits = null;
					if (ruleLimits != null && ruleLimits.size() > 0)
					{
						int n1 = ruleLimits.size();
						tempLimits = new RSRuleLimit[n1];
						for (int j = 0; j < n1; j++)
						{
							RSRuleLimit rl = getRuleLimit(j, index);
							if (rl != null && rl.isUnspecified())
							{
								tempLimits[j] = rl;
							}
						}
					}
					
					// The update carries the step's counter after the increment.
					engine.recordTSUpdate(
						new RSTSUpdate(this, index, value, updateCounts[index], tempLimits, senderFunction));
				}
			}
		}
	}
	
	/**
	 * Pads the list with nulls up to ruleIndex, then creates a step-length array on first use, so
	 * values must be non-null; going from an empty list to ruleIndex 2 adds three slots and fills
	 * slot 2. The returned array is the stored one, and writes to it send no notices.
	 */
	public RSRuleLimit[] getRuleLimits(int ruleIndex)
	{
		if (ruleLimits.size() <= ruleIndex)
		{
			int n = ruleLimits.size();
			for (int i = n; i <= ruleIndex; i++)
			{
				ruleLimits.add(null);
			}
		}
		
		RSRuleLimit[] limits;
		if (ruleLimits.get(ruleIndex) == null)
		{
			limits = new RSRuleLimit[values.length];
			ruleLimits.set(ruleIndex, limits);
		}
		else
		{
			limits = ruleLimits.get(ruleIndex);
		}
		
		return limits;
	}
	

	/**
	 * A null limit or a step beyond the array is ignored. The new limit is stored even when equal
	 * to the old one, but notices go out only when isDifferent reports a change beyond 1e-8.
	 */
	public void setRuleLimit(RSRuleLimit newRL, int index, RSFunction sourceFunction, int ruleIndex)
	{
		if (newRL == null)
		{
			return;
		}

		RSRuleLimit[] limits = getRuleLimits(ruleIndex);
		if (index >= limits.length)
		{
			return;
		}
		
		RSRuleLimit original = limits[index];

		limits[index] = newRL;
		
		if (RSRuleLimit.isDifferent(original, newRL, 0.00000001))
		{
			List<RSFunctionRef> limitRefs = getLimitRefs(ruleIndex);
			
			for (RSFunctionRef limitRef : limitRefs)
			{
				limitRef.notifyChanged(index, sourceFunction);
			}
			
			if (notifyEngine && engine != null)
			{
				RSRuleLimit[] tempLimits = null;
				if (ruleLimits != null && ruleLimits.size() > 0)
				{
					int n1 = ruleLimits.size();
					tempLimits = new RSRuleLimit[n1];
					for (int j = 0; j < n1; j++)
					{
						RSRuleLimit rl = getRuleLimit(j, index);
						if (rl != null && rl.isUnspecified())
						{
							tempLimits[j] = rl;
						}
					}
				}
				
				// Reports the carried-back current value and the step's counter unchanged, since
				// only a limit changed.
				engine.recordTSUpdate(
					new RSTSUpdate(this, index, getValue(index), updateCounts[index],
						tempLimits, sourceFunction));
			}
		}
	}
	
	/**
	 * Starts from an unbounded limit and widens it with combineLimits.
	 */
	public RSRuleLimit getCombinedLimit(int index, int ruleIndex)
	{
		RSRuleLimit rvVal = new RSRuleLimit();
		rvVal.setUnbounded();
		
		combineLimits(index, ruleIndex, rvVal);

		return rvVal;
	}
	
	/**
	 * Feeds the setters' physical limits through one another, then widens by the stored limits of
	 * rule arrays 0 up to min(index, rule count) - 1, read at entry ruleIndex.
	 */
	public void combineLimits(int index, int ruleIndex, RSRuleLimit rl)
	{
		RSRuleLimit newHard = null;
		
		for (RSFunction function : setterFunctions)
		{
			// Each setter receives the previous setter's result, so only the last returned limit
			// is applied, and a null return clears the chain.
			RSRuleLimit tempRL = function.getPhysicalLimits(ruleIndex, newHard);
			newHard = tempRL;
		}
		if (newHard != null)
		{
			rl.widen(newHard);
		}
		int n = Math.min(index, ruleLimits.size());

		List<RSRuleLimit> localRuleLimits = new ArrayList<RSRuleLimit>();

		for (int i = 0; i < n; i++)
		{
			RSRuleLimit tempRL = getRuleLimit(i, ruleIndex);
			// Limits with negative priority are skipped.
			if (tempRL != null && tempRL.getPriority() >= 0)
			{
				localRuleLimits.add(tempRL);
			}
		}
		
		// A null comparator sorts by RSRuleLimit's natural order, which fixes the order of the
		// widen calls.
		localRuleLimits.sort(null);
		for (RSRuleLimit tempRL : localRuleLimits)
		{
			rl.widen(tempRL);
		}
	}
	
	/**
	 * Each LISTEN call adds a new ref, but setters, sources and destinations each keep one entry
	 * per function.
	 */
	public void connect(RSFunction function, TSUSE setType, TSDIR tsDirection, int index)
	{
		if (setType == TSUSE.LISTEN)
		{
			addListener(new RSFunctionRef(function, index));
		}
		else if (setType == TSUSE.SET)
		{
			if (!setterFunctions.contains(function))
			{
				setterFunctions.add(function);
			}
		}
		
		if (tsDirection == TSDIR.SOURCE)
		{
			if (!sourceFunctions.contains(function))
			{
				sourceFunctions.add(function);
			}
		}
		else if (tsDirection == TSDIR.DESTIN)
		{
			if (!destinationFunctions.contains(function))
			{
				destinationFunctions.add(function);
			}
		}
	}

	
	/**
	 * Pads with nulls and creates the list on first use; the returned list is the stored one, so
	 * adding to it registers refs.
	 */
	public List<RSFunctionRef> getLimitRefs(int ruleIndex)
	{
	
		if (limitRefs.size() <= ruleIndex)
		{
			int n = limitRefs.size();
			for (int i = n; i <= ruleIndex; i++)
			{
				limitRefs.add(null);
			}
		}
		
		List<RSFunctionRef> rvVal;
		
		if (limitRefs.get(ruleIndex) == null)
		{
			rvVal = new ArrayList<RSFunctionRef>();
			limitRefs.set(ruleIndex, rvVal);
		}
		else
		{
			rvVal = limitRefs.get(ruleIndex);
		}

		return rvVal;
	}
	
	/**
	 * Same lazy padding and creation as getLimitRefs, for the auxiliary refs of a rule.
	 */
	public List<RSFunctionRef> getAuxRefs(int ruleIndex)
	{
	
		if (auxRefs.size() <= ruleIndex)
		{
			int n = auxRefs.size();
			for (int i = n; i <= ruleIndex; i++)
			{
				auxRefs.add(null);
			}
		}
		
		List<RSFunctionRef> rvVal = null;
		
		if (auxRefs.get(ruleIndex) == null)
		{
			rvVal = new ArrayList<RSFunctionRef>();
			auxRefs.set(ruleIndex, rvVal);
		}
		else
		{
			rvVal = auxRefs.get(ruleIndex);
		}

		return rvVal;
	}
	
	/**
	 * Adds without checking for an existing ref to the same function and index.
	 */
	public void addLimitRef(RSFunction function, int index, int ruleIndex)
	{
		RSFunctionRef ref = new RSFunctionRef(function, index);
		List<RSFunctionRef> limitRefs = getLimitRefs(ruleIndex);
		limitRefs.add(ref);
	}
	
	public void addExtraRef(RSFunction function, int index)
	{
		RSFunctionRef ref = new RSFunctionRef(function, index);
		extraRefs.add(ref);
	}
	
	private void addListener(RSFunctionRef ref)
	{
		listenerRefs.add(ref);
	}
	
	/**
	 * Walks backwards so removing an entry does not skip the next; every ref whose function is the
	 * same object is removed.
	 */
	public void removeListener(RSFunction function)
	{
		int n = listenerRefs.size();
		RSFunctionRef ref;
		for (int i = n-1; i >= 0; i--)
		{
			ref = listenerRefs.get(i);
			if (ref.function == function)
			{
				listenerRefs.remove(i);
			}
		}
	}
	
	/**
	 * Matches by object identity, not equals.
	 */
	public boolean hasListener(RSFunction function)
	{
		for (RSFunctionRef lr: listenerRefs)
		{
			if (lr.function == function)
			{
				return true;
			}
		}
		return false;
	}

	final int getLength()
	{
		return (values == null) ? 0 : values.length;
	}
	
	/**
	 * Returns -1 when there are no counters or the index is out of range.
	 */
	final int getUpdateCount(int index)
	{
		if (updateCounts != null && index >= 0 && index < values.length)
		{
			return updateCounts[index];
		}
		return -1;
	}
	
	/**
	 * For each listener, replays every step that holds a value, with a null sender, so each ref
	 * calls inputChanged directly instead of queuing on a graph; values must be non-null.
	 */
	public void refreshListeners()
	{
		int n = values.length;
		for (RSFunctionRef ref : listenerRefs)
		{
			for (int i = 0; i < n; i++)
			{
				if (values[i] != UNDEF_DOUBLE)
				{
					ref.notifyChanged(i, null);
				}
			}
		}
	}
	
	/**
	 * Appends sources then destinations without checking what the list already holds.
	 */
	public void addConnectedFunctions(List<RSFunction> functions)
	{
		if (functions == null)
			return;

		functions.addAll(getSourceFunctions());
		functions.addAll(getDestinationFunctions());
	}
	
	/**
	 * Depth first: each new listener function is added, then asked for its own dependents; the
	 * contains check stops repeat visits and cycles.
	 */
	public void addDependentFunctions(List<RSFunction> functions)
	{
		if (functions == null)
			return;

		for (RSFunctionRef ref : listenerRefs)
		{
			if (!functions.contains(ref.function))
			{
				functions.add(ref.function);
				ref.function.getDependentFunctions(functions);
			}
		}
	}
	
	/**
	 * Returns a new list so callers cannot change the setters; the next three getters do the same.
	 */
	public List<RSFunction> getSetterFunctions()
	{
		List<RSFunction> rvVal = new ArrayList<RSFunction>();
		for (RSFunction f : this.setterFunctions)
		{
			rvVal.add(f);
		}
		return rvVal;
	}
	
	public List<RSFunction> getListenerFunctions()
	{
		List<RSFunction> rvVal = new ArrayList<RSFunction>();
		for (RSFunctionRef r : this.listenerRefs)
		{
			rvVal.add(r.function);
		}
		return rvVal;
	}
	
	public List<RSFunction> getSourceFunctions()
	{
		List<RSFunction> rvVal = new ArrayList<RSFunction>();
		for (RSFunction f : this.sourceFunctions)
		{
			rvVal.add(f);
		}
		return rvVal;
	}
	
	public List<RSFunction> getDestinationFunctions()
	{
		List<RSFunction> rvVal = new ArrayList<RSFunction>();
		for (RSFunction f : this.destinationFunctions)
		{
			rvVal.add(f);
		}
		return rvVal;
	}
	
	/**
	 * Always returns a new object: a copy of the entry at ruleLimits.get(index)[ruleIndex], or a
	 * cleared limit when the array or entry is missing.
	 */
	public RSRuleLimit getRuleLimit(int index, int ruleIndex)
	{
		RSRuleLimit rvVal = new RSRuleLimit();
		if (index >= 0 && ruleLimits != null && index < ruleLimits.size())
		{
			RSRuleLimit[] al = ruleLimits.get(index);
			if (al != null && ruleIndex < al.length && al[ruleIndex] != null)
			{
				rvVal.copyFrom(al[ruleIndex]);
			}
			else
			{
				rvVal.clear();
			}
		}
		else
		{
			rvVal.clear();
		}
		return rvVal;
	}

	public double getCurrentValue(int index)
	{
		double rvVal = getValue(index);
		return rvVal;
	}
	
	/**
	 * Clears the four storage lists so they are rebuilt, then starts the walk with an empty
	 * visited list and an empty reach path.
	 */
	public void findStorageAndInflows()
	{
		// Before we recurse, clear out any old support lists
		this.storSeries.clear();
		this.storageReaches.clear();
		this.storFunctions.clear();
		this.storReaches.clear();

		List<Object> hist = new ArrayList<Object>();
		List<RSReachFunction> reaches = new ArrayList<RSReachFunction>();
		collectUpstream(hist, reaches, storFunctions, storSeries, storReaches, storageReaches);
	}
	
	/**
	 * Marks this series visited. A terminal series is recorded once with a copy of the current
	 * path and stops the walk. Otherwise each unvisited source is either recorded once as a
	 * storage function with a copy of the path, or asked to continue the walk with the same shared
	 * lists.
	 */
	final void collectUpstream(List<Object> history, List<RSReachFunction> reaches,
		List<RSStorFunction> storFunctions, List<RSEngineTS> storSeries, List<List<RSReachFunction>> storReaches,
		List<List<RSReachFunction>> storageReaches)
	{
		history.add(this);
		
		if (this.isTerminal())
		{
			if (!storSeries.contains(this))
			{
				storSeries.add(this);
				List<RSReachFunction> reachList = new ArrayList<RSReachFunction>();
				reachList.addAll(reaches);
				storageReaches.add(reachList);
			}
			return;
		}
		for (RSFunction f : this.sourceFunctions)
		{
			if (!history.contains(f))
			{
				if (f instanceof RSStorFunction)
				{
					if (!storFunctions.contains(f))
					{
						storFunctions.add((RSStorFunction)f);
						List<RSReachFunction> reachList = new ArrayList<RSReachFunction>();
						reachList.addAll(reaches);
						storReaches.add(reachList);
					}
				}
				else
				{
					f.findUpstreamStorAndInflow(history, reaches, storFunctions, storSeries, storReaches, storageReaches);
				}
			}
		}
	}

	public boolean isTerminal()
	{
		return terminal;
	}

	public void setTerminal(boolean terminal)
	{
		this.terminal = terminal;
	}
	
	/**
	 * Sums each terminal series at the step moved back by its reach lags, floored at 0.
	 */
	public double getStorageTotal(int index)
	{
		double rvVal = 0.0;
		for (int i = 0; i < storSeries.size(); i++)
		{
			int index2 = applyReachLags(index, storageReaches.get(i));
			rvVal += storSeries.get(i).getValue(Math.max(0,  index2));
		}
		return rvVal;
	}
	
	/**
	 * Each reach's offset is read at the already-shifted step, rounded and subtracted: from step
	 * 10, offsets 2.4 then 1.6 give 8 and then 6; the result can be negative.
	 */
	private static int applyReachLags(int index, List<RSReachFunction> reaches)
	{
		int index2 = index;
		for (RSReachFunction reach : reaches)
		{
			index2 -= (int)Math.round(reach.getPeakOffset(index2));
		}
		return index2;
	}
	
	/**
	 * A null storMembers means every storage function; a lagged step of 0 or less reads previous
	 * storage at step 1.
	 */
	public double getStorageVolume(int index, List<RSStorFunction> storMembers)
	{
		double rvVal = 0.0;
		for (int i = 0; i < storFunctions.size(); i++)
		{
			RSStorFunction func = storFunctions.get(i);
			if (storMembers == null || storMembers.contains(func))
			{
				int index2 = applyReachLags(index, storReaches.get(i));
				if (index2 > 0)
				{
					rvVal += func.getPreviousStorage(index2);
				}
				else
				{
					rvVal += func.getPreviousStorage(1);
				}
			}
		}
		return rvVal;
	}
	
	/**
	 * A negative lagged step reads the zone storage at step 0.
	 */
	public double getStorageLowerBound(int index, List<RSStorFunction> storMembers)
	{
		double rvVal = 0.0;
		for (int i = 0; i < storFunctions.size(); i++)
		{
			RSStorFunction func = storFunctions.get(i);
			if (storMembers == null || storMembers.contains(func))
			{
				int index2 = applyReachLags(index, storReaches.get(i));
				if (index2 >= 0)
				{
					rvVal += func.getZoneStorage(index2);
				}
				else
				{
					rvVal += func.getZoneStorage(0);
				}
			}
		}
		return rvVal;
	}
	
	/**
	 * Registers the function on each storage function's output series with that storage function's
	 * reach path, so RSFunctionRef adds the lags to the reported index; findStorageAndInflows must
	 * run first.
	 */
	public void addStorageRefs(RSFunction function, int index)
	{
		for (int i = 0; i < storFunctions.size(); i++)
		{
			RSStorFunction func = storFunctions.get(i);
			RSEngineTS sts = func.getOutputTS();
			List<RSReachFunction> couplers = storReaches.get(i);
			RSFunctionRef newRef = new RSFunctionRef(function, index, couplers);
			sts.addListener(newRef);
		}
	}
}
