package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.io.AsciiSerializable;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.plugins.model.EmbeddedAlternative;
import hec.rss.wq.model.WQRun;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * The compute methods return 0 for success, 1 for failure and 50 for a cancel, and each records
 * its elapsed milliseconds in timing[0] on the paths that reach the end.
 */
public class RssRun extends Manager implements AsciiSerializable, RssModelVariableConstants,
		RssReturnStatusConstants, AltInputReportInfc, Serializable, Runnable, Callable {

	public static String MSG_COMPUTEREG = "\nComputing Regulated Flow";
	public static String MSG_COMPUTEHOLDOUT = "\nComputing Reservoir Holdouts";
	boolean _computeReg = true;
	boolean _computeHoldout = false;
	transient boolean _stopFYIter = false;
	RunTimeWindow _runTimeWindow = new RunTimeWindow();
	transient RunTimeWindow _currentComputeBlockTimwWindow = null;
	String _runId = null;
	int _logLevel = 3;
	/**
	 * Length of the run id prefix used to name output data sets.
	 */
	private int _modelPos = 3;
	transient RssAlt _alt;
	transient RssSystem _system;
	transient TSDataSet _inputTSData = null;
	transient TSDataSet _observedTSData = null;
	transient TSDataSet _outputTSData = null;
	transient TSDataSet _regOutputTSData = null;
	transient Vector _holdoutOutputTSDataVec = null;
	transient TSDataSet _wqOutputTSData = null;
	transient RssOutput _output = null;
	transient Vector _timeBlockVec;
	private transient int _timeBlockNum;
	private WQRun _wqRun;
	private transient GVDataSet _inputGVData;
	private transient GVDataSet _regOutputGVData;

	// --- Reverse Simulation Compute ---
	private int reverseWAFYCompute(long[] timing)
	{
		long startTime = System.currentTimeMillis();

		int retVal = 0;

		ReverseWaterAccountYieldAnalysis rwaya = _alt.getReverseWaterAccountYieldAnalysis();

		if (_computeReg && rwaya != null)
		{
			retVal = rwaya.initializeCompute(this);

			// An init failure returns before timing[0] is written.
			if (retVal != 0)
			{
				return retVal;
			}

			WaterAccount rwa = rwaya.getWaterAccount();

			rwa.setUseStorageScale(true);

			YieldAnalysisData yad = rwaya.getYieldAnalysisData();

			int bisItNum = rwaya.getUseBisectionAfterIts(this);
			// Reset before each search so a stop request from an earlier search does not end this
			// one.
			_stopFYIter = false;

			// start yield analysis
			int iter = 0;
			int maxIters = rwaya.getMaxIterations();
			boolean iterationsFlag = true;
			while ((iter < maxIters) && (iterationsFlag == true))
			{
				iterationsFlag = true;
				iter++;

				// set starting scale
				rwa.setStorageScale(yad.getStartScale(iter));

				printMessage(" ");
				printMessage("Reverse Water Account Yield Analysis Compute " + iter);

				// compute simulation
				retVal = regCompute(timing);
				if (retVal != 0)
				{
					break;
				}

				retVal = rwaya.loadWaterAccountData(this, rwa, iter);
				// A load result of -21 ends the search and is reported as failure 1.
				if (retVal == -21)
				{
					retVal = 1;
					break;
				}

				int ruleTestResult = rwaya.testWaterAccountRule(this, iter);
				int storTestResult = rwaya.testWaterAccountStorage(this, iter, rwaya.getStorageTestParameter().getValue());

				int decision = storTestResult;

				// A rule test result of 24 overrides the storage test and forces decision 21.
				if (ruleTestResult == 24)
				{
					decision = 21;
				}

				yad.setDecision(iter, decision);

				// The adjustment limits come from the first iteration's results and are computed
				// only once.
				if (iter == 1)
				{
					// first iteration only
					rwaya.computeAdjustmentLimits(this);
					rwaya.finishFirstIteration();
				}

				yad.printRevFYComputeMessages(this, rwaya, iter);

				if (decision == 23)
				{
					// converged
					yad.setScalesConverged(iter);

					iterationsFlag = false;
				}
				else if (iter == maxIters)
				{
					printWarningMessage("Warning - maximum number of iterations reached without convergence");

					iterationsFlag = false;
				}
				else if ((yad.getStartScale(iter) == 1) && (yad.getDecision(iter) == 21))
				{
					printWarningMessage("Water Supply Pool Storage Reached Upper Limit");

					iterationsFlag = false;   // end yield analysis
				}
				else if (_stopFYIter)
				{
					// Overwrites the decision recorded for this iteration so the stop shows in the
					// paired data.
					yad.setDecision(iter, -22);
					printMessage("Yield Analysis stopped by script");

					iterationsFlag = false;   // end yield analysis
				}
				else
				{
					// determine next bracket scale
					boolean useBisection = rwaya.makeDecisionUseBisection(iter, bisItNum);

					if (useBisection)
					{
						printMessage("Computing next iteration scale using Bisection Method");
						rwaya.setNextBisectionScaleBracketed(iter);
					}
					else
					{
						printMessage("Computing next iteration scale using Heuristics Method");
						rwaya.setNextHeuristicScale(iter);
					}

					setTaskNumberAsPercent(iter, maxIters);
				}

			}

			rwaya.cleanupIterationData(iter);

			// write paired data
			yad.writePairedDataReverse(this, rwaya);

			// remove water account scale
			rwa.setUseStorageScale(false);

			_alt.getSystem().setModified(true);
			_alt.setModified(true);
		}

		timing[0] = System.currentTimeMillis() - startTime;

		return retVal;
	}

	private int reverseFYCompute(long[] timing)
	{
		long startTime = System.currentTimeMillis();

		int retVal = 0;

		ReverseReservoirYieldAnalysis rfya = _alt.getReverseReservoirYieldAnalysis();

		if (_computeReg && rfya != null)
		{
			// initialize compute
			retVal = rfya.initializeCompute(this);

			if (retVal != 0)
			{
				return retVal;
			}

			ReservoirElement rcoFY = rfya.getReservoir();
			OpSet ros = rcoFY.getReservoirOp().getActiveOpSet();

			// apply storage scale to the active operation set
			retVal = ros.setUseStorageScale(true, rfya);
			if (retVal != 0)
			{
				return retVal;
			}

			YieldAnalysisData yad = rfya.getYieldAnalysisData();

			int bisItNum = rfya.getUseBisectionAfterIts(this);
			_stopFYIter = false;

			// start yield analysis
			int iter = 0;
			int maxIters = rfya.getMaxIterations();
			boolean iterationsFlag = true;
			while ((iter < maxIters) && (iterationsFlag == true))
			{
				iterationsFlag = true;
				iter++;

				// set starting scale
				ros.setStorageScale(yad.getStartScale(iter), rfya);
				printMessage(" ");
				printMessage("Reverse Yield Analysis Compute " + iter);

				// compute simulation
				retVal = regCompute(timing);
				if (retVal != 0)
				{
					break;
				}

				retVal = rfya.loadData(this, iter);
				if (retVal == -21)
				{
					retVal = 1;
					break;
				}

				int ruleTestResult = rfya.testRules(this, iter);
				int storTestResult = rfya.testStorage2(iter);
				int decision = storTestResult;
				if (ruleTestResult == 24)
				{
					decision = 21;
				}
				// set decision.
				yad.setDecision(iter, decision);

				if (iter == 1)
				{
					// first iteration only
					rfya.computeAdjustmentLimits(this);
					rfya.finishFirstIteration();
				}

				yad.printRevFYComputeMessages(this, rfya, iter);

				if (decision == 23)
				{
					// converged
					yad.setScalesConverged(iter);

					iterationsFlag = false;
				}
				else if (iter == maxIters)
				{
					printWarningMessage("Warning - maximum number of iterations reached without convergence");

					iterationsFlag = false;
				}
				else
				{
					boolean useUpper = rfya.resolveDirection(yad.getDecision(iter));
					String dir = (useUpper) ? "Upper" : "Lower";

					String insufficientPool = "Water Supply Pool Storage Reached " + dir + " Limit";
					// Check for insufficient pool conditions
					boolean isInsufficientGlobal = (yad.getStartScale(iter) == 1.0) && (useUpper);
					boolean isInsufficientGlobalNeg = (yad.getStartScale(iter) == -1.0) && (!useUpper);
					// Check whether the average pool storage has stopped changing
					boolean isInsufficientConnection = false;
					// Stops when the average conservation pool storage changes by less than 10.0
					// between iterations, e.g. 5000.0 then 5006.0 gives a difference of 6.0.
					if (iter > 1)
					{
						double currentStor = yad.getAvgConPoolStorage(iter);
						double prevStor = yad.getAvgConPoolStorage(iter - 1);
						double diff = Math.abs(currentStor - prevStor);
						if (diff < 10.0)
						{
							isInsufficientConnection = true;
						}

					}

					// Print warnings based on which condition met
					if (isInsufficientConnection)
					{
						printWarningMessage(insufficientPool);
						iterationsFlag = false;
					}
					else if (isInsufficientGlobal || isInsufficientGlobalNeg)
					{
						printWarningMessage(insufficientPool);
						iterationsFlag = false;
					}
					else if (_stopFYIter)
					{
						yad.setDecision(iter, -22);
						printMessage("Yield Analysis stopped by script");

						iterationsFlag = false; // end yield analysis
					}
					else
					{
						// determine next bracket scale
						boolean useBisection = rfya.makeDecisionUseBisection(iter, bisItNum);

						// The first iteration only sets the scale bounds in the chosen direction;
						// bisection or heuristics start from the second.
						if (iter == 1)
						{
							rfya.setScaleBounds(useUpper);
						}
						else if (useBisection)
						{
							printMessage("Computing next iteration scale using Bisection Method");
							rfya.setNextBisectionScaleBracketed(iter);
						}
						else
						{
							printMessage("Computing next iteration scale using Heuristics Method");
							rfya.updateHeuristicRatio(iter);

						}
						setTaskNumberAsPercent(iter, maxIters);
					}
				}

			}

			// write paired data
			yad.writePairedDataReverse(this, rfya);

			// remove storage scale

			ros.setUseStorageScale(false, rfya);

			_alt.getSystem().setModified(true);
			_alt.setModified(true);
		}

		timing[0] = System.currentTimeMillis() - startTime;

		return retVal;
	}

	private int storageVsYieldAnalysis(long[] timing)
	{
		long startTime = System.currentTimeMillis();

		int retVal = 0;

		ReservoirStorageVsYieldAnalysis rsya = _alt.getReservoirStorageVsYieldAnalysis();

		if (_computeReg && rsya != null)
		{

			// initialize compute
			retVal = rsya.initializeCompute(this);
			if (retVal != 0)
			{
				return retVal;
			}

			YieldAnalysisData yad = rsya.getYieldAnalysisData();

			int bisItNum = rsya.getUseBisectionAfterIts(this);

			int numIntervals = rsya.getIntervalCount();

			// for each Elevation
			int elev = 0;
			while (elev < numIntervals)
			{
				elev++;

				printMessage(" ");
				printMessage("***********************************************************************");
				printMessage("Storage Vs. Yield Analysis Interval " + elev);
				printMessage("***********************************************************************");

				// set the elevation
				yad.setElevationInterval(elev);

				// set storage scale
				rsya.applyStorageScale(elev);

				// set the proportional scaling
				rsya.applyProportionalScaling();

				// initialize array for storing Yield Analysis output
				rsya.initializeOutputArrays();

				// Reset per interval so a script stop affects only the current interval.
				_stopFYIter = false;

				// start yield analysis
				int iter = 0;
				int maxIters = rsya.getIterationLimit();
				boolean iterationsFlag = true;
				while ((iter < maxIters) && (iterationsFlag == true))
				{
					iterationsFlag = true;
					iter++;

					// Do single Iteration of Firm Yield Analysis
					retVal = singleFirmYieldIteration(rsya, iter, timing, bisItNum);

					// An error or cancel returns at once, skipping finalizeCompute, the modified
					// flags and timing.
					if (retVal == 1 || retVal == 50)
					{
						// error or cancel - quit
						return retVal;
					}
					else if (retVal == 100)
					{
						// iterations for this interval are finished
						iterationsFlag = false;
					}

				}

				// Passes the final iteration's demand, e.g. a start scale of 0.8 with an average
				// starting rule demand of 500 gives 400.
				rsya.isWithinBracket(elev, yad.getStartScale(iter) * yad.getAvgStartingRuleDemand());

				// An interval counts as converged only when its last decision is 23.
				rsya.setConverged(elev, yad.getDecision(iter) == 23);

				// write paired data
				boolean outputYieldRecord = rsya.isYieldAnalysisToOutput(elev);
				if (outputYieldRecord)
				{
					yad.writePairedData(this, rsya);
				}

				setTaskNumberAsPercent(iter, maxIters);
			}
			rsya.finalizeCompute(this);
			_alt.getSystem().setModified(true);
			_alt.setModified(true);
		}

		// 100 means only that the last interval's iterations finished, so it is reported as
		// success.
		if (retVal == 100)
		{
			retVal = 0;
		}

		timing[0] = System.currentTimeMillis() - startTime;

		return retVal;
	}

	/**
	 * 	Compute Holdout Flows
	 *
	 */
	public int holdOutCompute(long[] timing)
	{
		long startTime = System.currentTimeMillis();

		int retVal = 0;

		if (_computeHoldout)
		{
			if (_logLevel >= 2)
			{
				printMessage(MSG_COMPUTEHOLDOUT);
			}
			printStatus("PriroVan Holdout Flows");

			// compute holdouts separately for each reservoir
			String[] resNames = null;
			if (((resNames = _system.getReservoirNames()) != null) && (resNames.length > 0))
			{
				// The vector is replaced only when reservoirs exist; otherwise it keeps its
				// previous contents.
				_holdoutOutputTSDataVec = new Vector();

				for (int i = 0; i < resNames.length; i++)
				{
					printMessage("\tReservoir: " + resNames[i]);

					// for each reservoir, prepare a holdout system
					_system.prepHoldoutCompute(resNames[i]);

					// system compute
					retVal = computeSystem(2, "HOLDOUT-" + resNames[i]);
					if (retVal == 50)
					{
						return retVal;
					}
					else if (retVal != 0)
					{
						printErrorMessage("PriroVan ERROR: Failed to compute holdout flows for reservoir " + resNames[i]);

						printStatus("PriroVan COMPUTE FAILED");

						return 1;
					}
					// computeSystem creates a new output data set on every call, so the vector
					// holds one set per reservoir in resNames order.
					_holdoutOutputTSDataVec.addElement(_outputTSData);
				}
			}
		}

		timing[0] = System.currentTimeMillis() - startTime;

		return retVal;
	}

	public int finalizeCompute(long[] timing, boolean reloadOnSave)
	{
		return finalizeCompute(timing, reloadOnSave, true);
	}

	/*
	 * INTENT : call system finalize
	 *
	 */
	public int finalizeCompute(long[] timing, boolean reloadOnSave, boolean alsoUseTemplate)
	{
		//finalize system
		_system.printMessage("Finalizing Compute...");
		long startTime = System.currentTimeMillis();

		printMessage("\nPriroVan Compute Complete\n");

		printStatus("Saving output");

		// Output is reloaded on save only when the run is not time-blocked.
		saveOutput(!usesTimeBlocking() && reloadOnSave, alsoUseTemplate);

		_system.finalizeCompute();
		// Puts the system back in regulated flow mode after finalizing.
		_system.prepRegulatedFlowCompute();

		List<EmbeddedAlternative> embeddedAltList = getEmbeddedAltList();
		if(embeddedAltList != null)
		{
			for(int i = 0; i < embeddedAltList.size(); i++)
			{
				EmbeddedAlternative embeddedAlt = embeddedAltList.get(i);
				// Null entries are skipped; the first failing cleanup returns 1 without writing
				// timing[0].
				if(embeddedAlt != null)
					if(embeddedAlt.cleanupCompute() != 0)
					{
						printErrorMessage("PriroVan ERROR: Failed to finalize embedded alternative");
						return 1;
					}
			}
		}

		timing[0] = System.currentTimeMillis() - startTime;

		return 0;
	}

	/**
	 * compute regulated flow
	 * and save DSS output
	 */
	private int computeReg()
	{
		if (_logLevel >= 2)
		{
			printMessage(MSG_COMPUTEREG);
		}

		printStatus("PriroVan Regulated Flow");

		// init the progress step - this will be used to calculate the percent
		// done level
		initProgressStep(25, 90, _system.getElementCount(), _runTimeWindow.getNumSteps());

		_system.prepRegulatedFlowCompute();

		// system compute
		int retVal = computeSystem(0, "REG");

		if (retVal == 50)
		{
			return retVal;
		}
		else if (retVal != 0)
		{
			printErrorMessage("PriroVan ERROR: Failed to compute regulated flows");
			return 1;
		}

		// add the input and regulated time-series summary tables to the output
		_output.addTSRecordSummaryTable(getOutputFPart(), _inputTSData.getTSRecordSummaryTable("INPUT"));
		_output.addTSRecordSummaryTable(getOutputFPart(), _regOutputTSData.getTSRecordSummaryTable("REG"));
		return retVal;
	}
	@Scriptable
	public RunTimeWindow getCurrentComputeBlockRunTimeWindow()
	{
		// Returns the time block being computed once a block has started, otherwise the whole run
		// window.
		if (_currentComputeBlockTimwWindow != null)
			return _currentComputeBlockTimwWindow;
		return _runTimeWindow;
	}

	int computeSystem(
			int computingMode,
			String outputRecordName)
	{

		boolean writeTimeSeriesAtTimeBlock = usesTimeBlocking() || isSeededCompute();
		boolean writeHotstart = !isIterative();

		// init output TSDataset
		if (_runId == null)
		{
			_outputTSData = createOutputTSData(_alt.getName(), outputRecordName, computingMode);
		}
		else
		{
			// Uses the first _modelPos characters of the run id as the output name, so _runId must
			// be at least that long or substring throws.
			_outputTSData = createOutputTSData(_runId.substring(0, _modelPos), outputRecordName, computingMode);
		}

		_system.setUserInterface(_uiWrapper);
		_inputTSData.setUserInterface(_uiWrapper);
		_outputTSData.setUserInterface(_uiWrapper);

		if (_logLevel >= 2)
		{
			printLogMessage("\nOrdering Elements for Compute.");
		}

		boolean ret = _system.orderElementsForCompute(computingMode);
		if (ret == false)
		{
			return 1;
		}

		for (int i = 0; i < _timeBlockVec.size(); i++)
		{
			System.out.println("Time Block Number ==> " + i);
			_timeBlockNum = i;
			// Each block's window is cloned, so the shifts and initializations below never alter
			// the stored block list.
			RunTimeWindow rtw = ((RunTimeWindow) _timeBlockVec.elementAt(i)).clone();
			System.out.println("computeSystem:using Time Block " + rtw);
			_currentComputeBlockTimwWindow = rtw;

			boolean inputOK;
			boolean outputOK;
			boolean networkOK;

			// Only the first block builds the input, observed and output data sets; later blocks
			// shift the existing sets forward to the new window.
			if (i == 0)
			{
				inputOK = initInputTSData(rtw);
				if (_observedTSData != null)
				{
					initObsTSData(rtw);
				}
				outputOK = _outputTSData.initialize(rtw);
				// The property is set before the system initializes each block: "true" from the
				// first block on, back to "false" for every later block.
				System.setProperty("SKIP_INITIALIZE", "true");
			}
			else
			{
				System.setProperty("SKIP_INITIALIZE", "false");
				inputOK = true;
				System.out.println("computeSystem:shifting data...");
				_inputTSData.shiftDataSet(rtw);
				outputOK = true;
				_outputTSData.shiftDataSet(rtw);
			}
			networkOK = _system
					.initialize(_inputTSData, _outputTSData, _inputGVData, _regOutputGVData, computingMode, rtw);

			if (inputOK == false)
			{
				printErrorMessage("PriroVan ERROR: Failed to initialize Input Timeseries ");
			}

			if (outputOK == false)
			{
				printErrorMessage("PriroVan ERROR: Failed to initialize Output Timeseries ");
			}

			if (networkOK == false)
			{
				printErrorMessage("PriroVan ERROR: Failed to initialize Network");
			}

			if ((inputOK == false) || (outputOK == false) || (networkOK == false))
			{
				return 1;
			}

			int outputFlowUnits = 0;
			// The type is 1 for period-average time steps and 0 otherwise, and the same type is
			// set on both input and output.
			if (rtw.isPerAvgTimeStep())
			{
				outputFlowUnits = 1;
			}
			_inputTSData.setType(outputFlowUnits);
			_outputTSData.setType(outputFlowUnits);

			// load time-series data
			int retVal;
			if ((retVal = loadInputTimeSeries(rtw)) != 0)
			{
				printErrorMessage("PriroVan ERROR: Failed to load time-series records");
				return 1;

			}

			if (_logLevel >= 2)
			{
				printLogMessage("\nStarting Computations.");
			}
			// The last argument is true only for the first time block.
			retVal = _system.compute(rtw, this, computingMode, (i == 0 ? true : false));

			if (_logLevel >= 2)
			{
				printLogMessage("\nSaving PriroVan time-series output");
			}
			printStatus("Saving PriroVan time-series output");

			_outputTSData.setCompressData(true);

			// Output is written per block only for time-blocked or seeded computes.
			if (writeTimeSeriesAtTimeBlock)
			{
				writeFilteredOutputTSRecords(computingMode, _outputTSData);
				if (computingMode == 0)
				{
					_regOutputGVData.writeData();
					if (shouldComputeWaterQuality() && isCoupledWQCompute())
					{
						_wqRun.writeWQTSRecords(_wqOutputTSData);
					}
				}
			}

			// Hotstart states are written only when the run is not iterative.
			if (writeHotstart)
			{
				_system.writeHotstartStates(rtw);
			}

			// after a regulated compute, run the state variable cleanup scripts
			if (computingMode == 0)
			{
				List variables = _system.getStateVariableList();
				int count = variables.size();
				// A failing cleanup script sets the result to 1, which replaces any result the
				// system compute returned, including a cancel (50).
				for (int k = 0; k < count; ++k)
				{
					StateVariable variable = (StateVariable) variables.get(k);
					if (!variable.runCleanupScript())
					{
						retVal = 1;
						break;
					}
				}
			}
			// A cancel (50) is passed through unchanged; any other non-zero result becomes 1.
			if (retVal == 50)
			{
				printWarningMessage("Compute canceled");
				return retVal;
			}
			else if (retVal != 0)
			{
				printErrorMessage("PriroVan ERROR: System Computations failed!");
				return 1;
			}
			// Mode 3 computes only the first time block.
			if (computingMode == 3)
				break;
		}
		return 0;
	}

	private boolean initInputTSData(RunTimeWindow rtw)
	{
		boolean initOK = _inputTSData.initialize(rtw);
		List inputTSRecords = _inputTSData.getTSRecords();
		int count = inputTSRecords.size();
		// initialize the timeseries records objects.
		for (int i = 0; i < count; ++i)
		{
			TSRecord rec = (TSRecord) inputTSRecords.get(i);
			// Gives each run-aware record a reference to this run; the result still reflects only
			// the data set initialization.
			if (rec instanceof RssTSRecordImpl)
			{
				((RssTSRecordImpl) rec).setRssRun(this);
			}
		}
		return initOK;
	}

	private boolean initObsTSData(RunTimeWindow rtw)
	{
		// Returns false when there is no observed data; the time block loop checks for null itself
		// and ignores this result.
		if (_observedTSData == null)
			return false;
		boolean initOK = _observedTSData.initialize(rtw);
		List inputTSRecords = _observedTSData.getTSRecords();
		int count = inputTSRecords.size();
		// initialize the timeseries records objects.
		for (int i = 0; i < count; ++i)
		{
			TSRecord rec = (TSRecord) inputTSRecords.get(i);
			if (rec instanceof RssTSRecordImpl)
			{
				((RssTSRecordImpl) rec).setRssRun(this);
			}
		}
		return initOK;
	}
}
