package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.heclib.util.HecTime;
import hec.map.MapObjectInterface;
import hec.model.ComputeCanceledCallback;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.TSManager;
import hec.rss.plugins.model.EmbeddedAlternative;
import hec.rss.wq.model.WQRun;
import hec.watershed.model.Condition;
import hec.wqenginecore.WQException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import rma.util.IntArray;

/**
 * Runs the reservoir system compute over a time window. The lookback comes from a hindcast or a
 * loaded hotstart, then each iteration block is forecast in passes. Status codes are 0 for
 * success, 1 for failure and 50 for a user cancel.
 */
public class RssSystem extends Manager implements MapObjectInterface, ComputeCanceledCallback, TSManager, RssReturnStatusConstants {

	/**
	 * A list shared by all systems
	 */
	private static List sharedList;

    /**
	 * the list of state variables
	 */
	List<StateVariable> _stateVariableList = new ArrayList<StateVariable>();

    /**
	 * A table for caching Dss TimeSeriesContainers.  The string of FILE:PATH
	 * is the key and the Result of reading the container is the value
	 */
	private transient Hashtable cacheTable = null;

	/**
	 * The reference to the run being computed
	 */
	private transient RssRun run = null;

	/**
	 * The current alternative being computed
	 */
	private transient RssAlt alternative = null;

	/**
	 * The current set of operations being used
	 */
	private transient Operations operations = null;

	/**
	 * A compute condition
	 */
	private transient Condition condition;

	/**
	 * An array giving the order of element for hindcast computes
	 */
	private transient int[] elementOrder = null;

	/**
	 * A vector holding element and manager object
	 */
	private transient Vector cachedVector = null;

	/**
	 * A vector contain iteration blocks
	 */
	private transient Vector<IterationBlock> iterationBlocks = null;

	/**
	 * List of stateVariable requested to be computed at all time steps
	 */
	private transient List alwaysComputeList;

	/**
	 * Indicates that a compute has been canceled by the user
	 */
	private transient boolean computeCanceled;

	/**
	 * Type of compute being performed
	 */
	private transient int computeType = -1;

	/**
	 * element block iteration currently being computed
	 */
	private transient int computeElemBlockCounter;

	/**
	 * pass current currently being computed
	 */
	private transient int computePassCounter;

	/**
	 * time step current being computed
	 */
	private transient int computeTimeStepCounter;

	/**
	 * decision element current being computed
	 */
	private transient int computeDecisionElemCounter;

	/**
	 * routing step current being computed
	 */
	private transient int computeRoutingStepCounter;

	/**
	 * The hot start state container for this system
	 */
	private transient Map<String, HotstartContainer> hotstartContainers = new HashMap<String, HotstartContainer>();

    /**
	 * if > 0, indicates the step to create hotstart if we are saving hotstart
	 * at a Date/Time
	 */
	transient private int hotstartSaveStep = -1;

	/**
	 * Time used when saving Hotstart at Intervals
	 */
	transient private HecTime computeStartTime = null;

	/**
	 * Indicates that hotstart states are to be created during the compute
	 */
	transient boolean createHotstart;

	/**
	 * Sorted array of steps when we need to save hotstart at specified Date/Time
	 */
	transient private int[] blockOrder;

	/**
	 * Current window
	 */
	transient RunTimeWindow runTimeWindow;

	/**
	 * Current step
	 */
	transient private RunTimeStep currentStep = new RunTimeStep();

	/**
	 * Load the hotstart state for the given block
	 */
	private boolean loadHotstart(int type, RunTimeWindow window, IterationBlock block, boolean readSeries)
	{
		// Compute type 3 never loads hotstart state; checkSaveHotstart likewise never saves it for
		// type 3.
		if (type == 3)
		return true;
		HotstartOptions hoptions = alternative.getHotstartOptions();

		this.printStatus("Loading Hotstart State");
		String containerKey, filename;
		String altName = hoptions.getLoadAltName();
		// The container key comes from the window start time. saveHotstartState builds its keys
		// from the time in the same way, so a load finds what a save stored.
		HecTime ct = new HecTime(window.getStartTime());
		ct.setTimeIncrement(2);
		ct.showTimeAsBeginningOfDay(false);
		containerKey = ct.dateAndTime(104);
		// A formatted time of 00:00 is reset to "0000" and the key is rebuilt. saveHotstartState
		// does the same, so both sides produce the same midnight key.
		if ("00:00".equals(ct.time()))
		{
			ct.setTime("0000");
			containerKey = ct.dateAndTime(104);
		}
		//read Hotstart file
		HotstartContainer container;
		// The file is read only on the first miss for a key. Later blocks reuse the cached
		// container, which is marked as not savable.
		if ((container = (HotstartContainer)hotstartContainers.get(containerKey)) == null)
		{
			container = new HotstartContainer(this);
			container.setTime(ct);
			container.setHoursToSave(hoptions.getHoursToSave());
			container.setCanSave(false);
			if (!container.loadFile(altName, type))
				return false;
			hotstartContainers.put(containerKey, container);
		}
		//fix state variables
		if (block != null)
		{
			if (!container.fixElements(type, block.elements))
				return false;
			// The caller passes true only for the last block, so time series are read once per
			// load.
			if (readSeries)
				container.readTimeSeries(container.getFilename(altName, true), type);

			// The loaded states go to buffer 0, the buffer compute3x restores first when a
			// hindcast is used.
			block.restoreElementStates(0);
		}

		return true;
	}

    /**
	 * Initialize the hotstart save capability - should call before compute
	 * starts
	 * 
	 * @param window
	 */
	public void initHotstart(RunTimeWindow window)
	{
		// Cleared on every call so save steps from an earlier run don't carry over.
		blockOrder = null;
		hotstartSaveStep = -1;

		HecTime tmpUserTime;
		HotstartOptions hotstartOptions = alternative.getHotstartOptions();
		createHotstart = hotstartOptions.shouldCreateHotstart();

		if (createHotstart)
		{
			if (hotstartOptions.shouldSaveAtDateTime())
			{
				tmpUserTime = hotstartOptions.getSaveAtDateTime();
				if (!tmpUserTime.isDefined())
				{
					printWarningMessage("No Hotstart Save At Date/Time is Defined. Not writing Hotstart file");
				}
				else
				{
					if ((tmpUserTime.lessThan(window.getLookbackTime()) 
						|| tmpUserTime.greaterThan(window.getEndTime())))
					{
						if (run.getLogLevel() > 8)
							printWarningMessage("Hotstart Save At Date/Time is Outside of Time Window. Not writing Hotstart file");
					}
				}
				// Saves are keyed one step past the user time, because saveHotstartState labels
				// the state with the time of step - 1. For example, a user time at step 10 gives a
				// save at step 11, labelled with the time of step 10.
				hotstartSaveStep = window.getStepAtTime(tmpUserTime);
				hotstartSaveStep++;
			}

			// checkSaveHotstart looks these steps up with Arrays.binarySearch, so entries must be
			// ascending: the lookback step, then the interval steps, then the last step.
			IntArray blockSteps = new IntArray(100);
			if (hotstartOptions.shouldSaveAtLookback())
			{
				// This is the first forecast step. With the offset in saveHotstartState it is
				// labelled with the time at the end of the lookback. As the first blockOrder entry
				// it also selects save state 0.
				blockSteps.add(window.getNumLookbackSteps() + 1);
			}

			if (hotstartOptions.shouldSaveAtInterval())
			{
				if (blockOrder == null)
				{
					HecTime intervalDatetime = hotstartOptions.getIntervalDateTime();
	
					if (!intervalDatetime.isDefined())
						printWarningMessage("No Hotstart Interval Date/Time is Defined. Not writing Hotstart file");
					else
					{
						if (computeStartTime != null &&
							(computeStartTime.lessThan(window.getLookbackTime())
								|| computeStartTime.greaterThan(window.getEndTime())))
						{
							if (run.getLogLevel() > 8)
								printWarningMessage("Hotstart Interval Date/Time is Outside of Time Window. Not writing Hotstart file");
						}
						else
						{
							if (computeStartTime == null)
								computeStartTime = new HecTime(intervalDatetime);
							else
								computeStartTime.set(intervalDatetime);
	
							computeStartTime.setTimeIncrement(hotstartOptions.getTimeIncrement());
						
							// Adds one step per time step from the interval date/time until past
							// the window end. The body always runs at least once.
							do
							{
								computeStartTime.setTimeIncrement(hotstartOptions.getTimeIncrement());
								blockSteps.add(window.getStepAtTime(computeStartTime));
								computeStartTime.add(hotstartOptions.getTimeStep());
							}
							while (computeStartTime.lessThanEqualTo(window.getEndTime()));
							blockOrder = blockSteps.toArray();
						}
					}
				}
			}
			if (hotstartOptions.shouldSaveAtEndofSim())
			{
				// When this is the last blockOrder entry, saveHotstartState uses offset 0, so the
				// state is labelled with this step's own time.
				blockSteps.add(window.getNumSteps());
			}
			if (blockSteps.size() > 0)
			{
				blockOrder = blockSteps.toArray();
			}
		}
			if (run.getLogLevel() > 8)
			{
				System.out.println("initHotstart: saveHotstartAtInterval=" + hotstartSaveStep);
				if (blockOrder != null)
				{
					System.out.println("initHotstart:saveHotstartAtIntervalSteps="
							+ Arrays.toString(blockOrder));
				}
			}
		}

    /**
	 * Compute non-sequential execution loop. allowing for re-calling of
	 * elements to meet constraints.
	 * 
	 * @param window
	 * @param run
	 * @param type
	 * @param withHindcast
	 */
	public int compute3x(RunTimeWindow window, RssRun run, int type, boolean withHindcast)
	{

		// Must run before the counters and buffers are used; hotstart saves during the step loop
		// depend on blockOrder and hotstartSaveStep.
		initHotstart(window);

		int numStep = window.getNumSteps();

		RunTimeStep step;
		RunTimeStep cleanStep;

		WQRun wqRun = null;

		RssComputeOptions computeOptions = getComputeOptions();
		int minPasses = computeOptions.minComputePasses;

		runTimeWindow = window;
		// -1 marks a loop level not yet entered. Each level resets the levels below it on entry.
		computeElemBlockCounter = -1;
		computePassCounter = -1;
		computeTimeStepCounter = -1;
		computeDecisionElemCounter = -1;
		computeRoutingStepCounter = -1;

		computeType = type;

		/* get hotstart options */
		HotstartOptions hotstartOptions = alternative.getHotstartOptions();

		if (!initializeStateVariables(type))
			return 1;

		//** Do Lookback simulation if appropriate
		if (withHindcast)
		{
			// A loaded hotstart replaces the hindcast. Progress is still advanced by elements ×
			// lookback steps so the total matches the hindcast path.
			if (hotstartOptions.shouldLoadHotstart() && type != 3)
			{
				int blockSize = iterationBlocks.size();
				IterationBlock currentBlock;

				for (int bi = 0; bi < blockSize; bi++)
				{
					currentBlock = iterationBlocks.elementAt(bi);
					// Only the last block reads the hotstart time series.
					if (!loadHotstart(type, window, currentBlock, (bi == blockSize - 1)))
						return 1;
				}
				this.run.incrementComputeProgress(getElementCount() * window.getNumLookbackSteps());
			}
			else if (window.getNumLookbackSteps() > 0)
			{
				printStatus("Computing Hindcast");

				int tempReturnStatus = simulateHindcast(window, type);
				if (shouldBreakAndReturn(tempReturnStatus, "RssSystem.compute: Hindcast simulation failed"))
					return tempReturnStatus;
				if (type == 0)
				{
					List rules;
					// Embedded alternatives are only looked up over the lookback steps
					if ((rules = run.getEmbeddedAltList()) != null)
					{
						Object obj;
						EmbeddedAlternative embAlt;

						// loop over lookback time steps
						for (int ti = 1; ti <= window.getNumLookbackSteps(); ti++)
						{
							for (int i = 0; i < rules.size(); i++)
							{
								obj = rules.get(i);
								embAlt = (EmbeddedAlternative)obj;
							}
						} // time step loop
					} // rule != null
				} // type == compute rules
				this.run.incrementComputeProgress(getElementCount() * window.getNumLookbackSteps());
			}

			// check for state variable scripts and run any
			if (!runStateVariableInitScripts(type))
				return 1;
		}

		/*
		 * check if we are coupled compute of water quality and if
		 * so, init wq
		 */
		boolean doingWaterQuality = ((computeType == 0) && (run.shouldComputeWaterQuality()) && (run
				.isCoupledWQCompute()));

		if (doingWaterQuality)
		{
			wqRun = run.getWQRun();
			int tempReturnStatus = wqRun.initSimulation(window);
			if (shouldBreakAndReturn(tempReturnStatus, "RssSystem.compute: WQ init simulation failed"))
				return tempReturnStatus;
		}

		printStatus("Computing Forecast");

		List blockList = null;
		boolean elementsDirty;
		IterationBlock currentBlock;

		step = new RunTimeStep(window);
		cleanStep = new RunTimeStep(window);
		
		// The first forecast step is the one right after the lookback. With 24 lookback steps it
		// is step 25.
		int firstStep = window.getNumLookbackSteps() + 1;
		int routingSteps = 1;

		// Keep indexes of elements doing decisions
		List<DownstreamOpRule> downstreamDecisionElems = null;
		List<SystemHydropowerRule> systemHydropowerRules = null;
		List stateVariablesList = null;
		List reservoirPumpingList = null;
		List pumpsList = null;
		List reservoirDecisionList = null;
		boolean hasTandem = false;
		
		int returnStatus;
		int blockSize = iterationBlocks.size();
		int _computePasses = 1;
		computeStartTime = null;

		// Integer.getInteger returns null when the property is unset. When set, it overrides every
		// other pass count, including minPasses, and can also lower it.
		Integer rspasses = Integer.getInteger("RSMAXTRIALS");
		
		for (int bi = 0; bi < blockSize; bi++)
		{
			if (computeCanceled)
			{
				// return error and message
				printMessage("Compute Canceled");
				return 50;
			}
			
			computeElemBlockCounter = bi;
			computePassCounter = -1;
			computeTimeStepCounter = -1;
			computeDecisionElemCounter = -1;
			computeRoutingStepCounter = -1;

			elementsDirty = false;
			currentBlock = iterationBlocks.elementAt(bi);
			if (type == 0)
			{
				blockList = currentBlock.getSortedElements();
				downstreamDecisionElems = currentBlock.getDownstreamParentRules();
				reservoirPumpingList = currentBlock.getPumpReservoirs();
				pumpsList = currentBlock.getPumpRules();
				// A fresh list per block, holding the rules of each reservoir's active op set in
				// this block.
				reservoirDecisionList = new ArrayList();
				int length = blockList.size();
				Element el;
				for (int i = 0; i < length; i++)
				{
					if ((el = (Element)blockList.get(i)) != null)
					{
						if (!(el instanceof ReleaseElement))
							continue;
						ReleaseElement re = (ReleaseElement)el;
						re.initForecastOperations(window);
						if (re instanceof ReservoirElement)
						{
							ReservoirElement res = (ReservoirElement)re;
							ReservoirOp op = res.getReservoirOp(false);
							OpSet opSet = op.getActiveOpSet();
							reservoirDecisionList.addAll(opSet.getRules(null));
						}
					}
				}
				hasTandem = currentBlock.hasTandemOpRule();
				getTandemOp().prepare(currentBlock);
				systemHydropowerRules = currentBlock.getSystemHydropowerRules();
				int tempReturnStatus = initSystemHydropowerForecast(systemHydropowerRules, window);
				if (shouldBreakAndReturn(tempReturnStatus, "RssSystem.compute: problem initializing hydropower"))
					return tempReturnStatus;

				stateVariablesList = currentBlock.getStateVariables();
				
				// if we are forecasting
				// and water quality compute
				// then add all water quality parameter state variables to the list
				if ((computeType == 0) && (run.shouldComputeWaterQuality()))
				{
					WQRun wqrun = run.getWQRun();
					Set<StateVariable> wqStateVars = wqrun.getWQStateVariables(currentBlock);
					for (StateVariable sv : wqStateVars)
					{
						// Water quality state variables are added only once, even when the block
						// already lists them.
						if (!stateVariablesList.contains(sv)) 
						{
							stateVariablesList.add(sv);
						}
					}
					
				}

			}
			
			/* if multiple element block and compute rules: simulate each iteration block with local decisions */
			if ((type == 0) && blockList != null && blockList.size() > 0)
			{
				routingSteps = currentBlock.getMaxRoutingSteps2();

				// number of passes: 1 by default, 3 for multiple elements,
				// 4 with system hydropower rules or tandem operations
				_computePasses = 1;
				// Later checks win. For example, multiple elements with tandem gives 4; a
				// minPasses of 5 then raises it to 5; RSMAXTRIALS replaces either value.
				if (currentBlock.hasMultipleElements())
					_computePasses = 3;
				if (systemHydropowerRules.size() > 0)
					_computePasses = 4;
				if (hasTandem)
					_computePasses = 4;

				// check to see if user supplied minimum passes
				if (_computePasses < minPasses)
					_computePasses = minPasses;

				// check if user has change default number of trials
				if (rspasses != null)
					_computePasses = rspasses;

				// local operation compute with iterations solving constraints
				this.computePassCounter = 0;
				this.computeTimeStepCounter = -1;
				this.computeDecisionElemCounter = -1;
				this.computeRoutingStepCounter = -1;
				this.printStatus("Computing Operations for Block " + bi + ": " + currentBlock.getElementCount()
							+ " Elements, " + routingSteps + " Routing Steps, PASS 1");
				// Pass 0 is computed here, which is why the pass loop below starts at p = 1.
				returnStatus = simulateForecastWithLocalDecisions(window, type, currentBlock, withHindcast,
							_computePasses);

				// copy correct ending state to buffer 1 as initial buffer 0
				// write to buffer 0
				if (withHindcast)
				{
					// The starting state comes from buffer 0 (hindcast or hotstart end) or from
					// buffer 5 (end-of-forecast state). It is then copied to buffer 2 so every
					// pass can restart from it.
					restoreElementState(0, currentBlock, wqRun);
				}
				else
				{
					restoreElementState(5, currentBlock, wqRun);
				}
				// seed buffer 2
				saveElementState(2, currentBlock, wqRun);

				// iterate all passes through block
				for (int p = 1; p < _computePasses; p++)
				{
					// reset counters
					this.computePassCounter = p;
					this.computeTimeStepCounter = -1;
					this.computeDecisionElemCounter = -1;
					this.computeRoutingStepCounter = -1;

					// reload decision buffer
					if (p > 1)
					{
						// Pass 1 starts from the state just restored. Later passes reload buffer 2
						// so each pass begins from the same initial state.
						restoreElementState(2, currentBlock, wqRun);
					}
					this.printStatus("Computing Operations for Block " + bi + ": "
							+ currentBlock.getElementCount() + " Elements, " + routingSteps
							+ " Routing Steps, PASS " + (p + 1));
					// simulate multiple element times
					for (int ti = firstStep; ti <= numStep; ti++)
					{
						this.computeTimeStepCounter = ti;
						this.computeDecisionElemCounter = -1;
						this.computeRoutingStepCounter = -1;
						
						// restore element buffer 1
						if (ti > firstStep)
						{
							// Buffer 1 holds the state after the first routing step of the
							// previous time step. Look-ahead routing steps beyond it are dropped
							// before the next step.
							restoreElementState(1, currentBlock, wqRun);
						}

						/* check for cancellation by user */
						if (computeCanceled)
						{
							// return error and message
							printMessage("Compute Canceled");
							return 50;
						}

						currentBlock.setAllDirty(elementsDirty);
						step.setStep(ti);
						
						// evaluate state variables falling on the current time step
						// this method will also put in the water account data for WQ parameter computes
						returnStatus = evalStateVariables(step, stateVariablesList);
						if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Error evaluating State Variables"))
							return returnStatus;

						// evaluate limits from reservoir rules set and rules
						// applied to element using the current time step
						returnStatus = evaluateSysRuleLimits(currentBlock, step, reservoirDecisionList,
									downstreamDecisionElems, systemHydropowerRules, hasTandem, p);
						if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Error evaluating System Rule Limits"))
							return returnStatus;

						// find the last release element
						int lastReleaseElementIndex = -1;
						
						// If the block has no release element, the last element stands in, so the
						// WQ step still runs once per time step.
						int nd = currentBlock.getElementCount();
						
						lastReleaseElementIndex = nd - 1;
						Element element;
						for (int di = 0; di < nd; di++)
						{
							element = currentBlock.getElement(di);
							if (element instanceof ReleaseElement)
								lastReleaseElementIndex = di;
						}
						
						// Buffer 3 is the state before any decision at this time step. Each
						// release element after the first restores it, so its routing starts from
						// the same state.
						saveElementState(3, currentBlock, wqRun);
						
						// Loop through the set of operations making decisions
						for (int di = 0; di < nd; di++)
						{
							this.computeDecisionElemCounter = di;
							this.computeRoutingStepCounter = -1;

							Element e = currentBlock.getElement(di);

							if (e instanceof ReservoirElement)
							{
								ReservoirOp op = ((ReservoirElement)e).getReservoirOp(false);
								op.evaluateRuleLimits(step, p);
							}

							// if we have a decision element
							if (e instanceof ReleaseElement)
							{
								// cast element as release element
								ReleaseElement releaseElement = (ReleaseElement)e;
								releaseElement.updateDecisions(step, p);

								// if not the first decision element
								// set state back to ti before iterating route
								if (di > 0)
								{
									restoreElementState(3, currentBlock, wqRun);
								}
								// loop through routing steps
								for (int rt = ti; rt < ti + routingSteps; rt++)
								{
									this.computeRoutingStepCounter = rt;
									/* check for cancellation by user */
									if (computeCanceled)
									{
										// return error and message
										printMessage("Compute Canceled");
										return 50;
									}
									// check if routing time is out of range
									if (rt > numStep)
										break;
									cleanStep.setStep(rt);

									// Water accounts update only on the first routing step, never
									// on look-ahead steps.
									boolean updateWaterAccounts = (rt == ti ? true : false);

									returnStatus = simulateForecastStep(cleanStep, type, currentBlock, true,
												withHindcast, reservoirPumpingList, p, di, updateWaterAccounts,
												pumpsList);
									if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Simulate Forecast Step failed"))
										return returnStatus;
									
									// this method will also put in the water account data for WQ parameter computes
									returnStatus = evalStateVariables(cleanStep, stateVariablesList);
									if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Evalulate State Variables failed"))
										return returnStatus;

									if (doingWaterQuality)
									{
										// only do wq and hotstart bookkeeping if on first routing time step
										if (((rt == ti) && (p == _computePasses-1) && (di == lastReleaseElementIndex)))
										{
											returnStatus = wqRun.simulateStep(cleanStep, p, window);
											if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: WQ Forecast Step failed"))
												return returnStatus;
										}
									}

									if (rt == ti)
									{
										// on first routing time save to the
										// buffer
										saveElementState(1, currentBlock, wqRun);
	
									}
									// Saves the end-of-forecast state, which compute3x restores as
									// the starting state when no hindcast is used.
									if (rt == ti && ti == numStep - window.getNumRoutingSteps())
									{
										// on last routing time before end of
										// run, save to the end-of-forecast buffer
										saveElementState(5, currentBlock, wqRun);
									}
									if (rt == ti && createHotstart)
									{
										// Hotstart saves are checked only on the first routing
										// step. They can repeat across passes and decision
										// elements.
										checkSaveHotstart(step.getStep(), type, currentBlock.elements);
									}
								}
							}
						} // end element loop

						/*
						 * now if embedding alternatives, embed them into the iteration block
						 */
						List rules;
						// Embedded alternatives run only on the last block's last pass. Their
						// second argument is the forecast-relative step, e.g. ti 25 with 24
						// lookback steps gives 1.
						if (bi == blockSize - 1 && p == _computePasses - 1 && (rules = run.getEmbeddedAltList()) != null)
						{
							Object obj;
							EmbeddedAlternative embAlt;
							int numRules = rules.size();
							for (int i = 0; i < numRules; i++)
							{
								obj = rules.get(i);
								if ((embAlt = (EmbeddedAlternative)obj) != null)
								{
									int tempStatus = embAlt.computeTimeStep(ti,ti-window.getNumLookbackSteps(), routingSteps, run);
									if (tempStatus != 0)
									{
										printErrorMessage("PriroVan ERROR: Failed to compute embedded alternative");
										return 1;
									}
								} // rule != null
							} // loop over rules
						}

						// Each pass adds elements / passes per step. For example, 6 elements and 3
						// passes add 2.
						this.run.incrementComputeProgress((double)currentBlock.getElementCount() / (double)_computePasses);

					} // end time loop
				}// end passes
				evaluateRulePerformance(window, (List<Element>)blockList, downstreamDecisionElems, systemHydropowerRules,
							hasTandem);
			}
			else
			// no rules, multiple blocks, or is rule performance computes
			{
				// Taken when rules aren't computed or the block has no sorted elements. The whole
				// forecast is then simulated without passes.
				returnStatus = simulateForecast(window, type, currentBlock, withHindcast);
				if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Forecast simulation failed"))
					return returnStatus;
				if (doingWaterQuality)
				{
					if (type == 0)
					{
						// run water quality
						returnStatus = wqRun.simulatePeriod(window, window.getNumLookbackSteps() + 1, window
									.getNumSteps());
						if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: WQ Forecast simulation failed"))
							return returnStatus;
					}
				}

				this.run.incrementComputeProgress(currentBlock.getElementCount() * window.getForecastSteps());
			}
		}

		/* now if COMPUTATIONS_ALLTIMESTEPS in a compute type of rules, recompute state variables */
		if ((type == 0) && (alwaysComputeList != null))
		{
			// Runs after all blocks so these state variables see the final element states.
			for (int ti = firstStep; ti <= numStep; ti++)
			{
				if (computeCanceled)
				{
					// return error and message
					printMessage("Compute Canceled");
					return 50;
				}
				step.setStep(ti);
				returnStatus = evalStateVariables(step, alwaysComputeList);
				if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Error Evaulating State Variables")) {
					return returnStatus;
				}
			}
		}

		return 0;
	}

	/**
	 * Any nonzero status stops the compute. A cancel (50) is passed on without printing an error
	 * message.
	 */
	private boolean shouldBreakAndReturn(int returnStatus, String errorMessage) {
		if (returnStatus != 0) {
			if (returnStatus == 50) {
				return true;
			}
			printErrorMessage(errorMessage);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Water quality errors are printed and not returned, so the compute carries on after them.
	 */
	private void restoreElementState(int stateVariableType, IterationBlock currentBlock, WQRun wqRun) {
		currentBlock.restoreElementStates(stateVariableType);
		if (wqRun != null) {
            try {
                wqRun.restoreElementState(stateVariableType);
            } catch (WQException e) {
                wqRun.printWQErrorMessages(e);
            }
        }
	}

	private void saveElementState(int stateVariableType, IterationBlock currentBlock, WQRun wqRun) {
		currentBlock.saveElementStates(stateVariableType);
        if (wqRun != null) {
            try {
                wqRun.saveElementState(stateVariableType);
            } catch (WQException e) {
                wqRun.printWQErrorMessages(e);
            }
        }
	}

	/**
	 * When both the date/time step and a blockOrder step match, the state is saved twice for the
	 * same step.
	 */
	void checkSaveHotstart(int step, int type, List list)
	{
		if (hotstartSaveStep != -1 && step == hotstartSaveStep)
		{
			if (type != 3)
				saveHotstartState(type, step, list);
		}

		if (blockOrder != null && Arrays.binarySearch(blockOrder, step) >= 0)
		{
			if (type != 3)
			{
				HotstartOptions hotstartOptions = alternative.getHotstartOptions();
				saveHotstartState(type, step, list);
			}
		}
	}
	
	private void saveHotstartState(int type, int step, List list)
	{
		if (run.getLogLevel() > 8)
		{
			System.out.println("saveHotstartState:saving at step " + step + " for computeType=" + type);
		}

		HotstartOptions hoptions = alternative.getHotstartOptions();
		hoptions.getSaveAtDateTime();
		// States are labelled with the time of the previous step. The only exception is the last
		// blockOrder step when saving at end of simulation.
		int offset = 1;
		if (hoptions.shouldSaveAtEndofSim())
		{
			if (blockOrder != null && step == blockOrder[blockOrder.length - 1])
				offset = 0;
		}

		HecTime userTime = new HecTime(runTimeWindow.getTimeAtStep(step - offset));
		userTime.setTimeIncrement(2);
		userTime.showTimeAsBeginningOfDay(false);

		String key = userTime.dateAndTime(4);

		if ("00:00".equals(userTime.time()))
		{
			userTime.setTime("0000");
			key = userTime.dateAndTime(4);
		}

		HotstartContainer container;
		if ((container = (HotstartContainer)hotstartContainers.get(key)) == null)
		{
			container = new HotstartContainer(this);
			container.setTime(userTime);
			container.setHoursToSave(hoptions.getHoursToSave());
			hotstartContainers.put(key, container);
		}

		//get save state - key is type + "-" + time to accomodate multiple compute types to the same container
		NetworkHotstartState state;
		// Prefixing the compute type lets several compute types share one container for the same
		// time.
		String timeKey = String.valueOf(type).concat("-").concat(userTime.dateAndTime(104));
		if ((state = (NetworkHotstartState)container.get(timeKey)) == null)
		{
			state = new NetworkHotstartState(this, new HecTime(userTime), type);
			container.put(timeKey, state);
		}

		// save state
		int saveState = 4;

		// A binarySearch result of 0 means the step is the first blockOrder entry, the lookback
		// save step. Only that save uses state 0.
		if (blockOrder != null && Arrays.binarySearch(blockOrder, step) == 0)
		{
			if (hoptions.shouldSaveAtLookback())
			{
				saveState = 0;
			}
		}

		currentStep = new RunTimeStep(runTimeWindow);
		currentStep.step = step;
		state.saveState(list, saveState);

	}

    private int evaluateRulePerformance(RunTimeWindow timeWindow, List<Element> elementList,
			List<DownstreamOpRule> downstreamDecisionElems, List<SystemHydropowerRule> systemHydropowerRules,
			boolean hasTandem) {

		Object obj;
		ReservoirElement re;
		int end = elementList.size();
		List ruleList = new ArrayList();
		Object robj;
		DownstreamOpRule dwnrule;
		int numRules;

		for (int i = 0; i < end; i++) {
			obj = elementList.get(i);
			if (obj instanceof ReservoirElement) {
				// Cleared for each reservoir so only that reservoir's active rules are evaluated.
				ruleList.clear();
				re = (ReservoirElement) obj;
				ReservoirOp op = re.getReservoirOp(false);
				OpSet opSet = op.getActiveOpSet();
				opSet.getRules(ruleList);
				numRules = ruleList.size();
				for (int li = 0; li < numRules; li++) {
					robj = ruleList.get(li);
					OpRule opRule = (OpRule) robj;
					opRule.evaulatePerformance(timeWindow);
				}
			}
		}

		if (downstreamDecisionElems != null) {
			numRules = downstreamDecisionElems.size();
			for (int i = 0; i < numRules; i++) {
				dwnrule = (DownstreamOpRule) downstreamDecisionElems.get(i);
				if (dwnrule != null) {
					dwnrule.evaulatePerformance(timeWindow);
				}
			}

		}

		return 0;

	}


	/**
	 * Compute the hindcast of all elements
	 */
	public int simulateHindcast(RunTimeWindow timeWindow, int type)
	{
		/* for hindcast we need to do a forward and backward pass */
		/* on backward pass, use 0..n instead of n..0 */
		int end = elementOrder.length;
		int idx;
		Element element;
		// Two passes over the hindcast. Pass 0 stores each element's starting state in buffer 6,
		// and pass 1 restores it, so both passes start alike.
		for (int pass = 0; pass < 2; pass++)
		{
			for (int i = 0; i < end; i++)
			{

				// check if user has stopped compute
				if (computeCanceled)
				{
					// return error and message
					printMessage("Compute Canceled");
					return 50;
				}

				// Negative entries in elementOrder are skipped.
				if ((idx = elementOrder[i]) < 0)
					continue;
				element = (Element)cachedVector.elementAt(idx);
				if (element == null)
					continue;
				currentStep = new RunTimeStep(timeWindow);
				currentStep.step = 0;

				/* set state from last compute or initial state vars */
				if (pass == 0)
				{
					element.saveElementState(6);
				}
				else
				{
					element.restoreElementState(6);
				}
				if (run.getLogLevel() >= 8)
				{
					printLogMessage("Computing hindcast for " + element.getName());
				}

				if (element.computeHindcast(timeWindow, type) != 0)
				{
					printErrorMessage("RssSystem.simulateHindcast: Hindcast compute failed for element "
								+ element.getName());
					return 1;
				}
				// save all element states to buffer 0
				currentStep = new RunTimeStep(timeWindow);
				currentStep.step = timeWindow.getNumLookbackSteps();
				// Buffer 0 holds the state after each element's hindcast. The second pass
				// overwrites it, so pass 1's results are what compute3x restores.
				element.saveElementState(0);
				if (pass > 0)
				{
					element.saveElementState(0);
				}
			}
		}
		
		if (type == 0)
		{
			evalStateVariableHindast(timeWindow,_stateVariableList);
			int evalReturnStatus = evalWaterAccountsHindast(timeWindow);
			// Only a return of 1 from the water account evaluation fails the hindcast.
			if (evalReturnStatus == 1)
				return 1;
		}

		return 0;

	}


	/**
	 * Compute a forecast step of all elements in the block
	 */
	public int simulateForecastStep(RunTimeStep simStep, int type, IterationBlock currentBlock, boolean withRules,
		boolean withHindcast, List reservoirPumpingList, int passNumber, int decisionElemIndex, boolean doPumpbackWA, List pumpsList)
	{
		int returnStatus;
		Element element;
		int nend = currentBlock.getElementCount();
		for (int i = 0; i < nend; i++)
		{
			if ((element = currentBlock.getElement(i)) == null)
				continue;
			// With rules every element is computed; without them only dirty elements are.
			if (!element.isDirty() && !withRules)
				continue;

			returnStatus = element.computeForecastStep(simStep);

			if (returnStatus != 0)
			{
				this
							.printErrorMessage("RssSystem.simulateForecast: Forecast compute failed for element "
										+ element.getName());
				return 1;
			}
		}

		boolean computeHydropowerDecisions = false;
		// Hydropower water accounts are evaluated only on the first routing step at the last
		// storage element's decision.
		if ((doPumpbackWA) && (decisionElemIndex == currentBlock.findLastStorageIndex()))
		{
			computeHydropowerDecisions = true;
		}

		// Pumpback is skipped on pass 0. All pumping reservoirs are initialised before any of them
		// computes its pumpback step.
		if (reservoirPumpingList != null && passNumber > 0)
		{
			int length = reservoirPumpingList.size();
			ReservoirElement re;

			// first init
			for (int i = 0; i < length; i++)
			{
				re = (ReservoirElement)reservoirPumpingList.get(i);
				re.initPumpbackStep(simStep);
			}

			// here we are calculating the flows
			for (int i = 0; i < length; i++)
			{
				re = (ReservoirElement)reservoirPumpingList.get(i);
				re.computePumpbackStep(simStep);
			}

			// evaluate the water accounts for pumpback
			if ((alternative.getWaterAccountSet() != null) && (computeHydropowerDecisions))
			{
				evalWAForPumpback(simStep, pumpsList);
			}

		}

		return 0;
	}

}
