/*
 * Runs one simulation of a reservoir-system alternative. It loads the alternative, its system, and
 * the input, observed, global-variable and water-quality data sets, then splits the run window
 * into time blocks sized to the free heap. It drives the compute phases and writes the
 * time-series, global-variable and summary output. compute() loads the alternative and its
 * embedded alternatives and hands control to the alternative's compute with this run;
 * computeStandard and computeFirmYield chain the phase methods, and each phase calls
 * computeSystem, which builds a fresh output set for its mode and walks the blocks. Data sets are
 * transient caches that getters build lazily and that setAltPath, compute's cleanup or
 * clearOutputTSData drop. A non-null run id switches inputs to copies that read from the DSS
 * output file.
 */
package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.client.RunObserver;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.heclib.dss.DSSPathname;
import hec.io.AsciiSerializable;
import hec.io.Identifier;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.client.reports.ReleaseDecisionReportOptions;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.plugins.model.AltPluginData;
import hec.rss.plugins.model.EmbeddedAlternative;
import hec.rss.wq.model.WQRun;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import com.google.common.flogger.StackSize;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.util.HecTime;
import hec.lang.ModelReference;
import hec.rss.client.RSS;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.server.EmbeddedWorkspace;
import hec.rss.server.RssComputeOptions;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.wqenginecore.WQException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import mil.army.usace.hec.rmi.csinterface.RmiProgress;
import rma.util.RMAIO;
import hec.model.RunTimeStep;
import java.util.Iterator;
import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.model.ModelVariable;
import hec.model.SeasonalRecord;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import rma.util.RMAConst;
import hec.clientapp.model.TSRecordImpl;
import hec.io.VerticalDatumContainer;
import hec.lang.NamedType;
import mil.army.usace.hec.metadata.VerticalDatumException;
import mil.army.usace.hec.rmi.csinterface.DSSManager;
import hec.data.IVerticalDatum;
import hec.heclib.dss.DssDataType;
import hec.lang.DSSPathString;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableData;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.GlobalVariableUtils;
import hec.rss.model.globalvariable.ScalarGlobalVariable;
import hec.rss.model.globalvariable.TableGlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;
import java.util.Enumeration;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.io.HecFile;
import hec.lang.UserId;
import hec.model.AbstractTSRecord;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import mil.army.usace.hec.rmi.io.HecAsciiSerializer;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.model.UserInterface;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportItem;
import hec.rss.model.reports.AlternativeInputReport;
import java.io.File;
import java.lang.reflect.Field;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * A run ties an alternative, named by a relative path, to a time window, compute flags and output
 * settings. Transient fields are not saved with the run; the getters rebuild them on demand. A
 * non-null _runId marks a forecast run: inputs become forecast copies tied to the DSS output file,
 * and data sets are labelled by the run id rather than by the alternative name.
 *
 * RssRun.java Contains the details of a RessSim simulation
 *
 * The compute methods return 0 for success, 1 for failure and 50 for a cancel, and each records
 * its elapsed milliseconds in timing[0] on the paths that reach the end.
 *
 * One compute run of a PriroVan alternative. The flags choose which output sets are written, and the
 * transient fields hold the data sets loaded for a single compute. Run output goes to a ".rssout"
 * file in the same directory as the run's own file.
 *
 * The alternative, system, data sets and time blocks are transient, so only the time window, log
 * level and lookback fields are serialized with a run.
 *
 * Transient fields are left out of Java serialization. Only the run window and the water-quality
 * run are written.
 *
 * Provides details needed for running a RSS model.
 * It ties together an alternative (data) with a system (connectivity)
 * for a given time window, and specification of input and output streams.
 *
 * The RssRun class provides the interface to an RSS model run.
 * It inherits various Manager and Interface classes to read, write, perform forecasts,
 * save as, compute, etc.
 */
public class RssRun extends Manager implements AsciiSerializable, RssModelVariableConstants, RssReturnStatusConstants,
		AltInputReportInfc, Serializable, Runnable, Callable, hec.model.MessagePrinter {
	/**
	 * Flogger logger used for water-quality init failures, vertical datum notes and DSS write
	 * warnings; most other messages go through the run's print methods or standard output.
	 */
	private static final com.google.common.flogger.FluentLogger FLOGGER =
	            com.google.common.flogger.FluentLogger.forEnclosingClass();
	
	/**
	 * Version Histories None yet!
	 */
	public static final int VERSION = 1001;

	/**
	 * Flags for computing various types of flow
	 */
	public static final int COMPUTE_REG = 0;

	/**
	 * The COMPUTE_* values are the modes passed to computeSystem and createOutputTSData.
	 * createOutputTSData keeps its set in a field only for 0, 1 and 4, so holdout and
	 * pulse-routing sets live only in _outputTSData or _holdoutOutputTSDataVec.
	 */
	public static final int COMPUTE_UNREG = 1;

	public static final int COMPUTE_HOLDOUT = 2;

	public static final int COMPUTE_PULSE_ROUTING = 3;

	public static final int COMPUTE_CUMLOC = 4;

	/**
	 * Indexed by the COMPUTE_* constants, e.g. COMPUTE_TYPE_NAME[COMPUTE_HOLDOUT] is "Reservoir
	 * Holdout" and COMPUTE_TYPE_NAME[COMPUTE_CUMLOC] is "Cumulative Local Flow".
	 */
	public static final String COMPUTE_TYPE_NAME[] = { "Regulated Flow", "Unregulated Flow", "Reservoir Holdout",
			"Pulse Routing", "Cumulative Local Flow" };

	/**
	 * File Extension for rssrun file type
	 */
	public static final String FILE_EXTENSION = "rssrun";

	/**
	 * These message strings start with a newline so each begins its own line in the compute log;
	 * the phase methods print them when the log level is 2 or more.
	 */
	public static String MSG_RSSRUNERROR = "\nERROR in RssRun";

	public static String MSG_COMPUTEFAIL = "\nRSS COMPUTE FAILED";

	public static String MSG_INITCOMPUTE = "\nInitializing Simulation";

	public static String MSG_EVALROUTING = "\nEvaluating Routing for Downstream Operations";

	public static String MSG_COMPUTEREG = "\nComputing Regulated Flow";

	public static String MSG_COMPUTECUMLOC = "\nComputing Cumulative Local Flow";

	public static String MSG_COMPUTEUNREG = "\nComputing Unregulated Flow";

	public static String MSG_COMPUTEHOLDOUT = "\nComputing Reservoir Holdouts";

	public static String MSG_FAILEDTOLOADALT = "\nFailed to Load PriroVan Alternative: ";

	// Default is UNKNOWN, to demonstrate that the version information is not
	// stored in files serialized prior to the first version change
	int _version = 0;

  /**
   * Path of the alternative used by this run.
   */
  String _altPath = "";
    /**
     * Relative to the workspace directory unless it is a full path. getDSSOutputFile resolves it
     * (workspace /w gives /w/rss/rssout.dss), and setDSSOutputFile stores the relative form back
     * here.
     */
    String _outputDSSFileName = "rss/rssout.dss";

	/**
	 * Cached absolute form of _outputDSSFileName; once set, getDSSOutputFile returns it without
	 * asking the workspace again.
	 */
	transient String _outputDSSFilePath;

	/**
	 * Cached F part set by updateOutputFPart or setOutputFPart; while it is non-null it takes
	 * precedence over the run-id or run-name fallback in getOutputFPart.
	 */
	transient String _outputFpart = null;

    /**
     * Also gates pulseRoutingCompute, regCompute and every yield-analysis loop; with it false
     * those phases return 0 without computing, and saveOutput skips the regulated sets.
     */
    boolean _computeReg = true;           // whether to compute regulated flows
  /**
   * Flag for calculating cumulative flow (and adding back missing local flow)
   */
  boolean _computeCumLoc = true;

  /**
   * Flag for calculating unregulated flow
   */
  boolean _computeUnReg = true;

  /**
   * Flag for computing holdout flow
   */
  boolean _computeHoldout = false;

	// Operations flag to compute flood control follow up iteration(s)
	transient boolean _stopFYIter = false;

	/**
	 * The whole run window. Compute phases work on clones of its time blocks, and
	 * getCurrentComputeBlockRunTimeWindow falls back to it when no block is set.
	 */
	RunTimeWindow _runTimeWindow = new RunTimeWindow();

	/**
	 * Block that computeSystem is working on (a clone from _timeBlockVec), or the first block
	 * after initForPostProcessing.
	 */
	transient RunTimeWindow _currentComputeBlockTimwWindow = null;

	/**
	 * Non-null marks a forecast run. Its first _modelPos characters become the default output F
	 * part and the output set name in computeSystem, and the input getters switch to forecast
	 * copies.
	 */
	String _runId = null;

    /**
     * Compared throughout: 2 or more logs phase headings, 3 or more logs memory and block details,
     * and levels above 4 or 5 add loading, timing and exception messages.
     */
    int _logLevel = 3;   // log message level (calculation debug info)
	// Hash table for storing element to log level overrides
	Hashtable _elementLogLevelTable = new Hashtable();

	// Hash table for storing element to compute messages
	// overrides
	Hashtable _elementComputeNotes = new Hashtable();

  /**
   * Overriding time series data for reservoir conditions.
   */
  transient ReleaseOverrides _releaseOverrides = null;

	// Overrides elevation for element
	transient ReleaseOverrides _elevationOverrides = null;

	// Overrides gate operation which is one step before release.
	transient ReleaseOverrides _gateOverrides = null;

	// Overrides power operation which is one step before release
	// for powerplant that will influnce penstock flow.
	transient ReleaseOverrides _capacityOverrides = null;

	/**
	 * Unlike the other override sets these two are not transient, but like them they are created
	 * in updateReleaseOverrides when still null.
	 */
	private ReleaseOverrides _storageOverrides;
	private ReleaseOverrides _elevStorageOverrides;

	// Overrides diversion for element
	transient ReleaseOverrides _diversionOverrides = null;

	/**
	 * Report options for release decisions, read and replaced through the getter and setter below.
	 */
	private ReleaseDecisionReportOptions _releaseReportOptions = new ReleaseDecisionReportOptions();

	/**
	 * Collection sequence picked for summary reports; getReportKey uses it instead of the first
	 * collection number when it is non-empty.
	 */
	private String _summaryReportCollectionRun = null;

  /**
   * F-part positions for input and model data.
   */
  private int _inputPos = 0;
	/**
	 * _modelPos is how many leading run-id characters form the output F part (3 by default, so run
	 * id "ABC0102" gives "ABC"); _inputPos, when above 0, is how many characters of the input F
	 * part a default-data record keeps in createForecastInputTSData. setFpartPos sets both.
	 */
	private int _modelPos = 3;

  // Compute Objects

  transient RunObserver _runObserver = null;

  /**
   * Set by owner.
   */
  transient RssAlt _alt;

	/**
	 * Cached system of the alternative; several getters reassign it from _alt.getSystem() each
	 * time they build a data set.
	 */
	transient RssSystem _system;

  // Transient, so it is not serialized by RMI.
  transient TSDataSet _inputTSData = null;

	// PriroVan time series data set - observed data
	transient TSDataSet _observedTSData = null;

	// reg and non-reg TSDataSets are different from the one in RssAlt
	// This is because of the possibility of multiple output locations
	// of HEC-DSS files.
	transient TSDataSet _outputTSData = null;


  /**
   * TSDataSet for the regulated output.  This is where the regulated time
   * series records are kept.
   */
  transient TSDataSet _regOutputTSData = null;

    /**
     * Filled by createOutputTSData with domain 4, which computeSystem calls at the start of the
     * cumulative local flow phase; cumLocCompute then reads its summary table.
     */
    transient TSDataSet _cumlocOutputTSData = null;

	/**
	 * Filled by createOutputTSData with domain 1 when computeSystem starts the unregulated phase.
	 */
	transient TSDataSet _unregOutputTSData = null;
	
	// There are differences between water quality temperature transport and leak wq transport
	transient TSDataSet _inputWQTSData = null;
		
	/**
	 * Paired-data inputs for water quality; in a forecast run its records are copies pointing at
	 * the DSS output file.
	 */
	transient PDCDataSet _inputWQPDCData = null;
	
	/**
	 * Observed water-quality series, fetched from the alternative for the run's variant.
	 */
	transient TSDataSet _obsWQTSData = null;

	/**
	 * One output set per reservoir, appended by holdOutCompute in the order of getReservoirNames;
	 * saveOutput writes each non-null entry with domain 2.
	 */
	transient Vector _holdoutOutputTSDataVec = null;

	/**
	 * Built by createOutputWQTSData, which needs _wqRun, so it stays null until
	 * initCompute(long[]) has created the WQRun.
	 */
	transient TSDataSet _wqOutputTSData = null;

  /**
   * Output after a computation.
   */
  transient RssOutput _output = null;

	/**
	 * Time blocks built by initSimulationTime. Entries are RunTimeWindow objects, and
	 * computeSystem clones each one before using it.
	 */
	transient Vector _timeBlockVec;
	
	transient String _forecastDir;
	
	/**
	 * Characters of the input F part kept per input data position in createForecastInputTSData;
	 * with the default 2, position 3 keeps 6 characters.
	 */
	transient int _fpartMultiplier = 2;
	
	/**
	 * _dprog is the exact progress percentage, _iprog the last whole percentage sent to the UI,
	 * and _progscl the percentage added per unit increment in the current phase.
	 */
	private transient double _dprog;
	private transient int _iprog;
	private transient double _progscl;

	/**
	 * Set by initSimulationTime as start minus lookback at the granularity set there;
	 * _loobackLengthInc stores that granularity.
	 */
	int _lookbackLength = 0;

	int _loobackLengthInc = 0;
	
	/**
	 * The type of storage override to use
	 */
	private int _storageOverrideType = 5;	
	/**
	 * Index of the block computeSystem is on. loadInputTimeSeries and checkTSRecords use it to
	 * handle hindcast series only in block 0.
	 */
	private transient int _timeBlockNum;
	/**
	 * When true, computeSystem writes output after every block and finalizeCompute skips the
	 * end-of-run data-set write; computeStandard and computeFirmYield set it to true.
	 */
	private boolean _timeBlocking = true;
	/**
	 * When true, hotstart states are neither read nor written and the phase methods skip their
	 * summary tables; both compute paths shown set it to false.
	 */
	private boolean _iterative = false;
	
	/**
	 * Percent marks between phases. Each phase's initProgressStep range starts and ends on these,
	 * e.g. regCompute spans PROGRESS_UNREG to PROGRESS_REG, 25 to 90.
	 */
	public static final int PROGRESS_START = 0;
	public static final int PROGRESS_INIT = 5;
	public static final int PROGRESS_EVALROUTE = 10;
	public static final int PROGRESS_CUMLOC = 15;
	public static final int PROGRESS_UNREG = 25;
	public static final int PROGRESS_REG = 90;
	public static final int PROGRESS_HOLDOUT = 95;
	public static final int PROGRESS_END = 100;

  /**
   * One-element arrays used as out-parameters: each phase method writes its elapsed milliseconds
   * into element 0, and compute() prints them.
   */
  private long[] _timeInit = new long[1];
	private long[] _timePulse = new long[1];
	private long[] _timeCLoc = new long[1];
	private long[] _timeUReg = new long[1];
	private long[] _timeReg2 = new long[1];
	private long[] _timeHOut = new long[1];
	private long[] _timeCplt = new long[1];
	/**
	 * Embedded alternatives resolved by loadEmbeddedAlts for the current compute;
	 * initCompute(long[]) initializes them and finalizeCompute cleans them up.
	 */
	private transient List<EmbeddedAlternative> _embeddedAltList  = new ArrayList<EmbeddedAlternative>();
  /**
   * Total compute time in whole seconds, set at the end of compute().
   */
  private long _TOTAL_TIME = 0;

	protected transient Object _additionalComputeOptions;

  /**
   * True while compute() runs; readFile returns early during that time so a reload cannot replace
   * fields mid-compute.
   */
  private transient boolean _computing;
	/**
	 * Water-quality driver, created in initCompute(long[]) only when the alternative calls for
	 * water quality.
	 */
	private WQRun _wqRun;
	private ComputeStatus _lastComputeStatus = ComputeStatus.NOT_COMPUTED;
	
	/**
	 * _inputGVData holds system input global variables. _regOutputGVData is written after each
	 * regulated block and again in saveOutput.
	 */
	private transient GVDataSet _inputGVData;
	private transient GVDataSet _regOutputGVData;
	/**
	 * Lazy flag table for isHindcastId, indexed by variable id.
	 */
	private transient int[] varIdArray = null;

	
	/**
	 * Time-series variant name the alternative uses to pick its input data sets.
	 */
	private String _variantName;
	private int _computeType;
	// Public no-argument constructor
	//
	// *ANY* class that is verified or loaded by RSS Manager
	// *must* have a public no-argument constructor - changes this
	// and things break horribly!
	public RssRun()
	{
	}

	public RssRun(String name)
	{
		super(name);
	}
	
	public boolean usesTimeBlocking()
	{
		return _timeBlocking;
	}
	public void setTimeBlocking(boolean timeBlocking)
	{
		_timeBlocking = timeBlocking;
	}
	
	public boolean isIterative() {
		return _iterative;
	}

	public void setIterative(boolean iterative) {
		_iterative = iterative;
	}

	/**
	 * Set the flag to continue the compute loop for Flood Operations after a
	 * firm yield iteration has been completed.
	 *
	 * @param stopFYiter the stopFYiter to set
	 */
	@Scriptable
	public void setStopFYIter(boolean stopFYiter) {
		_stopFYIter = stopFYiter;
	}

	/**
	 * @return the stopFYiter
	 */
	@Scriptable
	public boolean getStopFYIter() {
		return _stopFYIter;
	}

	/**
	 * Initialize this run
	 */
	public void init()
	{
	}
	
	/**
	 * Increment the progress of this run
	 * This should be called with a value between zero and one as many times as there are 
	 * total elements in the compute options. 
	 * i.e. If using scripting to do timeblocks you may use one timeblock but it is a 
	 * total of 10 iterations plus 1 bllockgeneration and 2 final rules for a total of 13.
	 * 
	 * @param increment is how much to increment the progress 0-100
	 */
	void incrementComputeProgress(double increment)
	{
		// Adds the increment, scaled by _progscl, to the exact progress and caps it at 100.
		// Example: after initProgressStep(25, 90, 10, 100), _progscl is 0.065, so an increment of
		// 1.0 at 40.0 gives 40.065.
		double d = _dprog + (_progscl * increment);
		if(d > 100.0)
		{
			d = 100.0;
		}
		setRunProgress(d);
	}
	
	/**
	 * Set the run progress
	 * @param progress range (0-100)
	 */
	public void setRunProgress(double progress)
	{
		// Pushes a new whole percentage only when progress is more than one above the last one
		// sent. Example: last sent 40, so 41.0 is not sent but 41.2 sends 41; _dprog still records
		// every value.
		if (progress - _iprog > 1.0)
		{
			setProgress((int)progress);
			_iprog= (int)progress;
		}
		_dprog = progress;
	}
	
	/**
	 * Start a new progres sroutine
	 * @param start - as percentage
	 * @param end - as percentage
	 * @param numberOfBlocks - number of total time blocks to consider
	 * @param numberOfSteps - within each block there are total number of steps such as create block, iterations, final rules, etc.
	 */
	void initProgressStep(double start, double end, int numberOfBlocks, int numberOfSteps)
	{
		// Spreads end - start over every block-step pair. Example: start 5, end 10, 4 blocks of 50
		// steps gives 5/200 = 0.025 percent per unit increment.
		_progscl = (end-start)/(numberOfBlocks * numberOfSteps);
		setRunProgress(start);
	}
	
	/**
	 * Initialize progress of this run
	 */
	public void initProgress()
	{
		// Resets both the exact and the reported progress so the next setRunProgress compares from
		// zero.
		_dprog = 0.0;
		_iprog = 0;
		setProgress(0);
	}

	/**
	 * Get a time-series data set, given its part B and part C.
	 * If the data set is not found, a null is returned.
	 *
	 * @param partB the DSS part B of the data set
	 * @param partC the DSS part C of the data set
	 * @return <b>TSRecord</b> the data set, or null
	 *                 if not found
	 */
	public TSRecord getTSRecordByPathParts(String partB, String partC)
	{
		// Searches regulated output, inputs, unregulated output and cumulative local output in
		// that order and returns the first match, so a regulated record hides an input with the
		// same B and C parts. Each getter builds its set on first use, which can load the
		// alternative.
		TSRecord reqRecord = null;

		TSDataSet outData;

		// If we've loaded the regulated flow outputs, look there first.
		outData = getRegOutputTSData();
		if (outData != null)
		{
			reqRecord = outData.getTSRecordByPathParts(partB, partC);
			if (reqRecord != null)
			{
				return reqRecord;
			}
		}

		// Now try the input data
		outData = getInputTSData();
		if (outData != null)
		{
			reqRecord = outData.getTSRecordByPathParts(partB, partC);
			if (reqRecord != null)
			{
				return reqRecord;
			}
		}

		// Try the unregulated flow outputs if we've got 'em
		outData = getUnregOutputTSData();
		if (outData != null)
		{
			reqRecord = outData.getTSRecordByPathParts(partB, partC);
			if (reqRecord != null)
			{
				return reqRecord;
			}
		}
		
		// Try the cumulative local flow outputs if we've got 'em
		outData = getCumLocOutputTSData();
		if (outData != null)
		{
			reqRecord = outData.getTSRecordByPathParts(partB, partC);
			if (reqRecord != null)
			{
				return reqRecord;
			}
		}

		// If we've gotten this far with nothing, we might as well
		// go home!
		return reqRecord;
	}

	/**
	 * Get the RunDataRecord of this run.
	 *
	 * @return the run data record
	 */
	public RunDataRecord getDataRecord()
	{
		// Copies name, description, window strings, log level and the unregulated and holdout
		// flags; the regulated and cumulative local flags are not part of the record.
		RunDataRecord rdr = new RunDataRecord();
		rdr._name = getName();
		rdr._description = getDescription();
		rdr._lookbackTime = _runTimeWindow.getLookbackHrMinString();
		rdr._lookbackDate = _runTimeWindow.getLookbackDateString();
		rdr._startDate = _runTimeWindow.getStartDateString();
		rdr._startTimeString = _runTimeWindow.getStartHrMinString();
		rdr._endDate = _runTimeWindow.getEndDateString();
		rdr._endTimeString = _runTimeWindow.getEndHrMinString();
		rdr._timeStepString = _runTimeWindow.getTimeStepString(1);
		rdr.logLevel = _logLevel;
		rdr._computeUnregFlow = _computeUnReg;
		rdr._computeResHoldouts = _computeHoldout;

		return (rdr);
	}

	/**
	 * Set the identifying data of this run from a RunDataRecord.
	 *
	 * @param rdr the RunDataRecord from which to get this run's
	 *                           identifying information
	 */
	public boolean setDataRecord(RunDataRecord rdr)
	{
		// Each time is rebuilt from the record's date string, a space and its time string; the
		// method returns true in every case.
		setName(rdr._name);

		setDescription(rdr._description);

		_runTimeWindow.setLookbackTime(new HecTime(rdr._lookbackDate + " " + rdr._lookbackTime));
		_runTimeWindow.setStartTime(new HecTime(rdr._startDate + " " + rdr._startTimeString));
		_runTimeWindow.setEndTime(new HecTime(rdr._endDate + " " + rdr._endTimeString));
		// The time step is a DSS E part such as "1HOUR", given as {count, increment}.
		int[] timeStep = RunTimeWindow.getTimeStep(rdr._timeStepString);
		_runTimeWindow.setTimeStep(timeStep[0], timeStep[1]);
		_logLevel = rdr.logLevel;
		_computeUnReg = rdr._computeUnregFlow;
		_computeHoldout = rdr._computeResHoldouts;

		// Marks the run modified so the new settings are written on the next save.
		setModified(true);

		return (true);
	}

	/**
	 * Set the path to the desired RssAlt manager for this run
	 *
	 * @param altPath
	 */
	public void setAltPath(String altPath)
	{
		// altPath is scripting generated
		// So, if path is absolute the last part should be the
		// object

		String relPath = getRelativePath(altPath);
		// Cached objects built from the old alternative are dropped only when the relative path
		// really changes; setting the same path keeps them.
		if(_altPath != null && !_altPath.equals(relPath))
		{
			_alt = null;
			_system = null;
			_inputTSData = null;
			_outputTSData = null;
			_regOutputTSData = null;			
			_unregOutputTSData = null;
			_holdoutOutputTSDataVec = null;
			_wqOutputTSData = null;
		}
		_altPath = relPath;
	}

	/**
	 * Return the absolute path to the RssAlt of this
	 * RssRun
	 *
	 * @return the path to the RssAlt used by this RssRun
	 */
	public String getAltPath()
	{
		// _altPath is kept relative; callers get it resolved through makeAbsolutePath.
		String absAltPath = makeAbsolutePath(_altPath);
		return absAltPath;
	}

	/**
	 * Get the run time window specified for this manager
	 *
	 * @return the RunTimeWindow
	 */
	@Scriptable
	public RunTimeWindow getRunTimeWindow()
	{
		return (_runTimeWindow);
	}

	/**
	 * Get the string representation of this runs time window
	 *
	 * @return
	 */
	public String getTimeWindowString()
	{
		// Lookback and end times joined by one space; the start time is not included.
		StringBuilder timeWindowString = new StringBuilder();
		timeWindowString.append(_runTimeWindow.getLookbackTimeString());
		timeWindowString.append(" ");
		timeWindowString.append(_runTimeWindow.getEndTimeString());
		return timeWindowString.toString();
	}

	/**
	 * Set a ComputeObserver for this run
	 *
	 * @param cmpObs
	 */
	public void setComputeObserver(RunObserver cmpObs)
	{
		_runObserver = cmpObs;
	}
	
	/**
	 * Returns the RssAlt for this run
	 *
	 * @return
	 */
	public RssAlt getAlternative()
	{
		// Returns the cached alternative, otherwise loads it through the proxy list by absolute
		// path. A RemoteException is logged and null returned; because _alt stays null, the next
		// call tries again.
		if (_alt != null)
		{
			return (_alt);
		}

		Identifier absAltName = new Identifier(makeAbsolutePath(_altPath));
		try
		{
			_alt = (RssAlt) _proxyList.loadManager(RssAlt.class.getName(), absAltName);
		}
		catch (RemoteException re)
		{
			printErrorMessage(MSG_RSSRUNERROR + ".loadManagers - RemoteException");
			printMessage(MSG_FAILEDTOLOADALT + _altPath);
			if (_logLevel >= 5)
			{
				printMessage(re.toString());
			}
		}

		if (_alt == null)
		{
			if (_logLevel > 4)
			{
				printWarningMessage("Failed to load Alternative " + _altPath);
			}

		}

		return (_alt);
	}

	/**
	 * Gets the RssSystem that is used by this RssRun
	 *
	 * @return the RssSystem used in this RssRun
	 */
  public RssSystem getNetwork()
	{
		// The system is cached only once the alternative loads; a failed load returns null and
		// leaves _system unset.
		if (_system == null)
		{
			RssAlt alt = getAlternative();
			if (alt == null)
			{
				return (null);
			}

			_system = alt.getSystem();
		}

		return (_system);
	}

	/**
	 * Get the GVDataSet that contains the system inputs for this run
	 *
	 * @return the GVDataSet that contains system inputs for this run
	 */
	public GVDataSet getInputGVData()
	{
		// Cached after the first build. In a forecast run the alternative's set is replaced by a
		// copy whose records read from the DSS output file, and the set is labelled with the run
		// id instead of the alternative name.
		if (_inputGVData != null)
		{
			return (_inputGVData);
		}

		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printMessage("Failed to load PriroVan Alternative " + _altPath);
				printMessage("Cannot load inputGVData");
				return (null);
			}
		}

		
		TsVariant variant = _alt.getTsVariant(_variantName);
		_inputGVData = _alt.getInputGVDataSet(variant);
		if (_runId != null)
		{
			_inputGVData = createForecastInputGVData(_inputGVData, getDSSOutputFile(), _runId);
		}

		String altName = _runId;
		if (altName == null)
		{
			altName = _alt.getName();
		}
		_inputGVData.setAltName(altName);
		return (_inputGVData);
	}

	/**
	 * Get the TSDataSet that contains the WQ inputs for this run
	 * @param verbose whether to print output statements when created
	 *
	 * @return the TSDataSet that contains WQ inputs for this run
	 */
	public TSDataSet getInputWQTSDataSet(boolean verbose)
	{
		// A cached set gets the current UI wrapper on every call. verbose affects only this cached
		// path; a newly built set always logs its creation.
		if (_inputWQTSData != null)
		{
			_inputWQTSData.setUserInterface(_uiWrapper);
			if(verbose)
				printMessage("Using WQ TSDataSet " + _inputWQTSData.getName());
			return (_inputWQTSData);
		}

		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printMessage("Failed to load PriroVan Alternative " + _altPath);
				printMessage("Cannot load inputWQTSData");
				return (null);
			}
		}

		TsVariant variant = _alt.getTsVariant(_variantName);
		_inputWQTSData = _alt.getInputWQTSDataSet(variant);
		printMessage("Created WQ TSDataSet " + _inputWQTSData.getName());
		// In a forecast run the WQ inputs are copied onto the DSS output file the same way as the
		// flow inputs.
		if (_runId != null)
		{
			_inputWQTSData = createForecastInputTSData(_inputWQTSData, getDSSOutputFile(), _runId);
		}

		String altName = _runId;
		if (altName == null)
		{
			altName = _alt.getName();
		}

		_inputWQTSData.setAltName(altName);

		return (_inputWQTSData);
	}
	
	public PDCDataSet getInputWQPDCDataSet()
	{
		// Re-attaches the current UI wrapper on each cached return, as the WQ time-series getter
		// does.
		if (_inputWQPDCData != null)
		{
			_inputWQPDCData.setUserInterface(_uiWrapper);
			return (_inputWQPDCData);
		}

		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printMessage("Failed to load PriroVan Alternative " + _altPath);
				printMessage("Cannot load inputWQPDCData");
				return (null);
			}
		}

		TsVariant variant = _alt.getTsVariant(_variantName);
		_inputWQPDCData = _alt.getInputWQPDCDataSet(variant);
		_inputWQPDCData.setUserInterface(_uiWrapper);
		// The forecast copy keeps each record's settings and points records that had a file name
		// at the DSS output file; see createForecastInputPDCData.
		if (_runId != null)
		{
			// TODO: Do we need this logic for PDC data
			_inputWQPDCData = createForecastInputPDCData(_inputWQPDCData, getDSSOutputFile(), _runId);
		}

		return (_inputWQPDCData);
	}
	
	
	public TSDataSet getObsWQTSDataSet()
	{
		if (_obsWQTSData != null)
		{
			return (_obsWQTSData);
		}

		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printMessage("Failed to load PriroVan Alternative " + _altPath);
				printMessage("Cannot load ObsWQTSData");
				return (null);
			}
		}

		// The first call loads the observed WQ set for the run's variant inside the alternative;
		// the no-argument call then returns what was loaded.
		_alt.getObsWQTSDataSet(this.getVariantName(), false);
		_obsWQTSData = _alt.getObsWQTSDataSet();

		return (_obsWQTSData);
	}
	

	/**
	 * Get the TSDataSet that contains the system inputs for this run
	 *
	 * @return the TSDataSet that contains system inputs for this run
	 */
	public TSDataSet getInputTSData()
	{
		// Same build rules as getInputGVData: cached, copied onto the DSS output file in a
		// forecast run, and labelled with the run id or alternative name.
		if (_inputTSData != null)
		{
			return (_inputTSData);
		}

		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printMessage("Failed to load PriroVan Alternative " + _altPath);
				printMessage("Cannot load inputTSData");
				return (null);
			}
		}

		TsVariant variant = _alt.getTsVariant(_variantName);
		_inputTSData = _alt.getInputTSDataSet(variant);
		if (_runId != null)
		{
			_inputTSData = createForecastInputTSData(_inputTSData, getDSSOutputFile(), _runId);
		}

		String altName = _runId;
		if (altName == null)
		{
			altName = _alt.getName();
		}

		_inputTSData.setAltName(altName);

		return (_inputTSData);
	}
	
	/**
	 * Get the TSDataSet that contains the system observed data
	 *
	 * @return the TSDataSet that contains system observed inputs for this run
	 */
	public TSDataSet getObservedTSData()
	{

		// Not cached: each call fetches the alternative's observed set again and, in a forecast
		// run, makes a fresh copy, replacing _observedTSData.
		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printMessage("Failed to load PriroVan Alternative " + _altPath);
				printMessage("Cannot load Observed TSDataSet");
				return (null);
			}
		}

		_observedTSData = _alt.getObservedTSDataSet();

		if (_runId != null && _observedTSData != null)
		{
			_observedTSData = createForecastInputTSData(_observedTSData, getDSSOutputFile(), _runId);
		}

		return (_observedTSData);
	}

	/**
	 * Get the TSDataSet that contains the system outputs for this run
	 *
	 * @return the TSDataSet that contains system outputs for this run
	 */
	public TSDataSet getOutputTSData()
	{
		// Built through the one-argument createOutputTSData, which uses the regulated domain, so
		// this also replaces _regOutputTSData.
		if (_outputTSData != null)
		{
			return (_outputTSData);
		}

		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printMessage("Can\'t load outputTSData");
				return (null);
			}
		}

		// _system is refreshed from the alternative even if it was already set.
		_system = _alt.getSystem();

		if (_system == null)
		{
			printMessage("Failed to load data managers.");
			return (null);
		}

		String altName = _runId;

		if (altName == null)
		{
			altName = _alt.getName();
		}

		_outputTSData = createOutputTSData(altName);
		_outputTSData.setAltName(altName);

		return (_outputTSData);
	}

	/**
	 * Get the TSDataSet that contains the wq system outputs for this run
	 *
	 * @return the TSDataSet that contains system outputs for this run
	 */
	public TSDataSet getWQOutputTSData()
	{
	  // Returns null without building anything when the alternative does not call for water
	  // quality.
	  if (!shouldComputeWaterQuality()) {
	    return null;
	  }
		if (_wqOutputTSData != null)
		{
			return (_wqOutputTSData);
		}

		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printErrorMessage("Can't load Water Quality Output TS Data because the Alternative cannot be found");
				return (null);
			}
		}

		_system = _alt.getSystem();

		if (_system == null)
		{
			printErrorMessage("Failed to load data managers: No network found for " + _alt.getName());
			return (null);
		}

		String altName = _runId;

		if (altName == null)
		{
			altName = _alt.getName();
		}

		// look for WQ variables
		_wqOutputTSData = createOutputWQTSData(altName);

		_wqOutputTSData.setAltName(altName);

		return (_wqOutputTSData);
	}
	public ReleaseDecisionReportOptions getReleaseDecisionReportOptions()
	{
		return _releaseReportOptions;
	}
	public void setReleaseDecisionReportOptions(ReleaseDecisionReportOptions options)
	{
		_releaseReportOptions = options;
	}
	public void setSelectedSummaryReportCollectionRun(String selectedSummaryReportCollectionRun)
	{
		_summaryReportCollectionRun = selectedSummaryReportCollectionRun;
	}
	public String getSelectedSummaryReportCollectionRun()
	{
		return _summaryReportCollectionRun;
	}
	
	/**
	 * Uses the first plugin entry that takes part in the compute. Without collection numbers the
	 * key is the plain output F part; otherwise the F part gets a collection sequence, the
	 * selected summary run if set, else the first number. With no plugin in the compute the key is
	 * the F part.
	 */
	public String getReportKey()
	{
		List altPluginDataList = getAlternative().getPluginDataList();
		
		for(int i=0; i < altPluginDataList.size(); ++i)
		{
			AltPluginData data = (AltPluginData)altPluginDataList.get(i);
			if(data.useCompute())
			{
				List<String> cnums = data.getCollectionNumbers(getAlternative(), getRunTimeWindow().getStartTime());
				if(cnums == null || cnums.isEmpty() )
				{
					return getOutputFPart();
				}
				else if(_summaryReportCollectionRun != null && !_summaryReportCollectionRun.isEmpty())
				{
					DSSPathname path = new DSSPathname();
					path.setFPart(getOutputFPart());
					path.setCollectionSequence(_summaryReportCollectionRun);
					return path.getFPart();
				}
				else
				{
					DSSPathname path = new DSSPathname();
					path.setFPart(getOutputFPart());
					path.setCollectionSequence(cnums.get(0));
					return path.getFPart();
				}
			}
		}
		return getOutputFPart();
	}
	
	/**
	 * Forces the next getInputTSData to rebuild the set from the alternative.
	 */
	public void clearInputTSData()
	{
		_inputTSData = null;
	}
	/**
	 * Clears all the data sets associated with output of
	 * the RssRun computes.
	 */
	public void clearOutputTSData()
	{
		_regOutputTSData = null;
		_outputTSData = null;
		_cumlocOutputTSData = null;
		_unregOutputTSData = null;
		_holdoutOutputTSDataVec = null;
		_regOutputGVData = null;
		_wqOutputTSData = null;
	}
	
	public GVDataSet getRegOutputGVData()
	{
		// Cached; built with suffix REG and domain COMPUTE_REG, and labelled with the run id in a
		// forecast run or the alternative name otherwise.
		if(_regOutputGVData != null)
		{
			return _regOutputGVData;
		}
		
		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printMessage("Missing Alternative. Can\'t load output Global Variable DataSet");
				return (null);
			}
		}

		_system = _alt.getSystem();

		if (_system == null)
		{
			printMessage("Missing Network. Can\'t load output Global Variable DataSet");
			return (null);
		}

		if(_runId == null)
		{
			_regOutputGVData = createOutputGVData(_alt.getName(), "REG", COMPUTE_REG);
		}
		else
		{
			_regOutputGVData = createOutputGVData(_runId, "REG", COMPUTE_REG);
		}			
		return _regOutputGVData;	
	}

	/**
	 * Get the TSDataSet that contains the regulated system outputs for this run
	 *
	 * @return the TSDataSet that contains regulated system outputs for this run
	 */
	public TSDataSet getRegOutputTSData()
	{
		return getRegOutputTSData(false);
	}

	/**
	 * Get the TSDataSet that contains the regulated system outputs for this run
	 * @param releaseDecision is this output a release decision output file
	 *
	 * @return the TSDataSet that contains regulated system outputs for this run
	 */
	public TSDataSet getRegOutputTSData(boolean releaseDecision)
	{
		// A release-decision request bypasses the cache. In a forecast run it returns a fresh
		// release-decision set that is not stored; without a run id it rebuilds and caches the
		// normal regulated set.
		if (_regOutputTSData != null && ! releaseDecision)
		{
			return (_regOutputTSData);
		}

		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printMessage("Can\'t load outputTSData");
				return (null);
			}
		}

		_system = _alt.getSystem();

		if (_system == null)
		{
			printMessage("Failed to load data managers.");
			return (null);
		}
		
		// Refreshes the system's proxy list before building so the set reflects the current
		// proxies.
		_system.updateTSProxyList();

		if(_runId == null)
		{
			_regOutputTSData = createOutputTSData(_alt.getName(), "REG", COMPUTE_REG);
		}
		else
		{
			if (releaseDecision)
			{
				return createReleaseDecisionTSData(_runId, "REG", COMPUTE_REG);
			}
			else
			{
				_regOutputTSData = createOutputTSData(_runId, "REG", COMPUTE_REG);
			}
		}			
		return _regOutputTSData;	
	}

	/**
	 * Get the TSDataSet that contains the unregulated system outputs for this run
	 *
	 * @return the TSDataSet that contains unregulated system outputs for this run
	 */
	public TSDataSet getUnregOutputTSData()
	{
		// Cached; built with domain COMPUTE_UNREG, which createOutputTSData also stores in this
		// same field.
		if (_unregOutputTSData != null)
		{
			return (_unregOutputTSData);
		}

		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printMessage("Can\'t load outputTSData");
				return (null);
			}
		}

		_system = _alt.getSystem();
		if (_system == null)
		{
			printMessage("Failed to load data managers.");
			return (null);
		}
		if (_runId == null)
		{
			_unregOutputTSData = createOutputTSData(_alt.getName(), "UNREG", COMPUTE_UNREG);
		}
		else
		{
			_unregOutputTSData = createOutputTSData(_runId, "UNREG", COMPUTE_UNREG);
		}
		return _unregOutputTSData;
  	}
	
	/**
	 * Get the TSDataSet that contains the cumulative local flow system outputs
	 * for this run
	 *
	 * @return the TSDataSet that contains cumulative local flow system outputs
	 * for this run
	 */
	public TSDataSet getCumLocOutputTSData()
	{
		// Cached; built with domain COMPUTE_CUMLOC, which createOutputTSData also stores in this
		// same field.
		if (_cumlocOutputTSData != null)
		{
			return (_cumlocOutputTSData);
		}

		if (_alt == null)
		{
			if (getAlternative() == null)
			{
				printMessage("Can\'t load outputTSData");
				return (null);
			}
		}

		_system = _alt.getSystem();

		if (_system == null)
		{
			printMessage("Failed to load data managers.");
			return (null);
		}

		if(_runId == null)
		{
			_cumlocOutputTSData = createOutputTSData(_alt.getName(), "CUMLOC", COMPUTE_CUMLOC);
		}
		else
		{
			_cumlocOutputTSData = createOutputTSData(_runId, "CUMLOC", COMPUTE_CUMLOC);
		}			
		return _cumlocOutputTSData;
	}

  public Integer call() throws Exception
   {
       // Runs compute, then reports completion to the local UI when one is set, otherwise to the
       // remote progress object, and finally to the run observer, whatever the status. Returns
       // compute's status.
       printLogMessage("Starting compute at "+ new Date());
       AltPluginData altPluginData;
       // Names the worker thread after the ensemble plugin data when the alternative has any.
       if((altPluginData = _alt.getAltPluginData(AltPluginDataFactory.ENSEMBLE)) != null) {
           Thread.currentThread().setName("PriroVan Ensemble Compute Thread " + altPluginData.toString());
       }
       int status = compute();
       if(status != 0)
       {
           printErrorMessage("PriroVan Compute Failed");
       }
       if (_userInterface != null)
       {
         // local
         _userInterface.computeComplete();
       }
       else if (_uiWrapper != null)
       {
         // remote
         try
         {
           ((RmiProgress) _uiWrapper.getRemote()).runComplete(this.getName());
         }
         catch (RemoteException e)
         {
            printMessage("RssRun.run: RemoteExecption "+e);
         }
       }
       if (_runObserver != null)
       {
         _runObserver.runComplete(this.getName());
       }
       return status;
  }

  public void run()
  {
     // Runnable entry point; any exception from call is printed and not rethrown.
     try {
       call();
   } catch (Exception e) {
      e.printStackTrace();
   }
  }

  public int compute()
  {
      // The flag is set first so readFile skips reloads while the compute runs; the finally block
      // clears it.
      _computing = true;
    try
    {

        // The static HecTime setting turns off beginning-of-day display for every time printed
        // from here on.
        HecTime.setAlwaysShowTimeAsBeginningOfDay(false);
        this.printMessage("\nPriroVan Compute\n");

        // The build version comes from the application properties found for the RSS class; missing
        // or empty properties only change the logged text.
        Properties versionProperties = RMAIO.getAppVersionProperties(RSS.class);
        if (versionProperties != null && !versionProperties.isEmpty()){
            String buildVersion = versionProperties.getProperty("fullVersion");
            if(buildVersion != null) {
               printMessage("Build Version: " + buildVersion);
            } else {
                printMessage("Build Version: not found");
            }
        } else {
            printMessage("Build Version: not available");
        }
      printLogMessage("Simulation Time Window:");
      printLogMessage("  Lookback\t: "+getRunTimeWindow().getLookbackTimeString());
      printLogMessage("  Start\t: "+getRunTimeWindow().getStartTimeString());
      printLogMessage("  End\t: "+getRunTimeWindow().getEndTimeString());
      printLogMessage("\n  Time Step: "+getRunTimeWindow().getTimeStepString(1));
      printStatus("PriroVan");

      initProgress();
      long startTime = System.currentTimeMillis();
      long endTime = 0;
      long compTime = 0;



      // The alternative must load before embedded alternatives, because loadEmbeddedAlts reads
      // _alt's reference list.
      if(getAlternative() == null)
      {
        printErrorMessage("Failed to load alternative");
        return 1;
      }

      if(!loadEmbeddedAlts())
      {
          printErrorMessage("Failed to load embedded alternatives");
          return 1;
      }

      String divider = "--------------------------------------------------------------------------------------------------------------------";
      printLogMessage("");
      printLogMessage(divider);
      printComputeSettings();
      printROCOptions();
      printLogMessage(divider);

      // The alternative drives the compute with this run as context; its status is returned after
      // timings and diagnostics are printed.
      int success = _alt.compute(this);
      // Embedded alternatives are released right after the alternative's compute, before any
      // timing output.
      unloadEmbeddedAlts();
      System.out.println("compute init     took:"+ _timeInit[0]+" ms");
      System.out.println("compute pulse    took:"+ _timePulse[0]+" ms");
      System.out.println("compute cumLoc   took:"+ _timeCLoc[0]+" ms");
      System.out.println("compute unreg    took:"+ _timeUReg[0]+" ms");
      System.out.println("compute reg      took:"+ _timeReg2[0]+" ms");
      System.out.println("compute holdout  took:"+ _timeHOut[0]+" ms");
      System.out.println("compute complete took:"+ _timeCplt[0]+" ms");
     
      endTime = System.currentTimeMillis();
      // Whole seconds by integer division, e.g. 125,900 ms gives 125.
      compTime = (endTime - startTime) / 1000;

      printStatus("PriroVan Compute Complete");
      printMessage("Total Compute Time " + compTime + " Seconds.");
      System.out.println("Total Compute Time " + compTime + " Seconds.");
      setTotalComputeTime(compTime);

      // Uses _system, which loadMangers set during the compute; per-variable totals go to standard
      // output only.
      List stateVariableList = this._system.getStateVariableList();
      for (int i=0; i < stateVariableList.size(); i++)
      {        
         StateVariable stateVar = (StateVariable)stateVariableList.get(i);
         System.out.println("compute stateVariable "+stateVar+" took "+stateVar.getTotalComputeTime()+" ms");
      }

      // Prints script-rule timings for each reservoir's active operation set.
      Vector reservoirVector = _system.getElementVectorByClass(ReservoirElement.class);
      if (reservoirVector != null)
      {
        for (int i=0; i < reservoirVector.size(); i++)
        {
            ReservoirElement res = (ReservoirElement)reservoirVector.get(i);
            OpSet opSet = res.getReservoirOp().getActiveOpSet();

            List ruleList = opSet.getRules(null);
            for (int x=0; x < ruleList.size(); x++)
            {            
              OpRule rule = (OpRule) ruleList.get(x);
              if (rule instanceof ScriptOpRule)
              {
                System.out.println("compute: ScriptOpRules for Reservoir "+res);
                ScriptOpRule sRule = (ScriptOpRule) rule;
                long scriptRuleInitTime = sRule.getTotalComputeInitMs();
                long scriptTime = sRule.getTotalComputeMs();
                System.out.println(" compute ScriptOpRule init script "+sRule.getName()+" took "+scriptRuleInitTime+" ms");
                System.out.println(" compute ScriptOpRule script "+sRule.getName()+" took "+scriptTime+" ms");
              }
            }
        }
      }

      return success;
    }
    catch(Exception e)
    {
        System.out.println("compute:exception during compute "+e);
        printErrorMessage("Error during compute " + e);
        e.printStackTrace();
        return 1;
    }
    finally
    {
        // Drops the per-compute input sets and the alternative's data set so the next compute
        // rebuilds them; output sets are left in place.
        _inputWQTSData = null;
        _inputWQPDCData = null;
        _obsWQTSData = null;
        if (_alt != null)
            _alt.dataSet = null;
        _inputGVData = null;
        _inputTSData = null;
        _computing = false;
    }
  }

    private void printROCOptions()
    {
        // Logs rate-of-change settings. Look-ahead and iteration details print only when rate of
        // change is considered, and tolerances only when variable-ROC iteration is on.
        RssSystem  system;
        if((system = getAlternative().getSystem()) == null)
        {
            printErrorMessage("\nRssSystem is null, not printing ROC options.");
            return;
        }
        RssComputeOptions computeOptions;
        if((computeOptions = system.getComputeOptions()) == null)
        {
            printErrorMessage("\nRssComputeOptions are null, not printing ROC Options.");
            return;
        }

        printLogMessage("\nRate of Change Options:");
        boolean considerROC = computeOptions.getConsiderROC();
        printLogMessage("  Consider Rate of Change Constraints in Guide Curve Release Computations: " + (considerROC ? "Yes" : "No"));

        if(considerROC)
        {
            printLogMessage("    Minimum Look Ahead (days): "+computeOptions.getMinLookAheadDays());
            printLogMessage("    Maximum Look Ahead (days): "+computeOptions.getMaxLookAheadDays());
            boolean iterateNonConstantROC = computeOptions.getIterateNonConstantROC();
            printLogMessage("    Allow Iterations for Variable ROC: "+(iterateNonConstantROC ? "Yes" : "No"));
            if(iterateNonConstantROC)
            {
                printLogMessage("      Maximum Iterations: "+computeOptions.getMaxIterNonConstROC());
                // US-locale format with no grouping and up to 15 fraction digits, so 0.0001 logs
                // as 0.0001 and 12345.5 as 12345.5 rather than 12,345.5.
                DecimalFormat format = (DecimalFormat)DecimalFormat.getNumberInstance(Locale.US);
                format.setGroupingUsed(false);
                format.setMaximumFractionDigits(15);
                printLogMessage("      Flow Tolerance: "+format.format(computeOptions.getFlowTol()));
                printLogMessage("      Storage Tolerance: "+format.format(computeOptions.getStorTol()));
            }
        }
    }

    private void printComputeSettings()
    {
        // Logs compute passes and storage-calculation settings, or an error when the system or its
        // options are missing.
        RssSystem  system;

        if((system = getAlternative().getSystem()) == null)
        {
            printErrorMessage("\nRssSystem is null, not printing compute options.");
            return;
        }

        RssComputeOptions computeOptions;
        if((computeOptions = system.getComputeOptions()) == null)
        {
            printErrorMessage("\nRssComputeOptions are null, not printing PriroVan Compute Settings.");
            return;
        }
        printLogMessage("PriroVan Compute Settings:");
        printLogMessage("  Minimum Number of Compute Passes: " + computeOptions.getMinComputePasses());

        double storCalcErrTolFac = computeOptions.getStorCalcErrTolFac();
        DecimalFormat format = (DecimalFormat)DecimalFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(15);
        printLogMessage("  Error Tolerance Factor for Storage Calculation: " + format.format(storCalcErrTolFac));
        printLogMessage("  Maximum Sub-Steps for Storage Calculation: "+computeOptions.getStorCalcSubSteps());
        // noSysHydroRoutingSteps true is printed as "No", because the logged line asks whether
        // system hydropower is included.
        boolean noSysHydroReq = computeOptions.noSysHydroRoutingSteps();
        printLogMessage("  Include System Hydropower in Requirement for Number of Routing Steps: "+ (noSysHydroReq ? "No" : "Yes"));
    }

    private void unloadEmbeddedAlts()
    {
        _embeddedAltList.clear();
    }

    private boolean loadEmbeddedAlts()
    {
        // Starts from an empty list and resolves each reference through the child workspace it
        // names. Any failure (wrong workspace type, missing alternative or remote error) clears
        // the list and returns false, so no partial set stays loaded.
        _embeddedAltList.clear();
        List refList;
        ModelReference modRef;
        EmbeddedWorkspace embeddedWS;
        RmiWorkspace childWS;
        EmbeddedAlternative alt;

        refList = _alt.getEmbeddedAltRefList();

        for(int i = 0; i < refList.size(); i++)
        {
            modRef = (ModelReference)refList.get(i);

            try {
                childWS = ((RmiWorkspace)_Workspace.getRemote()).getChildWorkspace(modRef.wkspName);
                // Embedded alternatives should use an EmbeddedWorkspace
                if((childWS instanceof EmbeddedWorkspace) == false)
                {
                    System.out.println("loadEmbeddedAlts: Child workspace " + modRef.wkspName + " is not an instance of an embedded workspace.");
                    printErrorMessage("Error loading workspace " + modRef.wkspName);
                    _embeddedAltList.clear();
                    return false;
                }

                embeddedWS = (EmbeddedWorkspace)childWS;
                // newId is narrowed to int for the lookup.
                alt =  embeddedWS.getAlternative((int) modRef.newId, modRef.className);
                if(alt == null)
                {
                    System.out.println("loadEmbeddedAlts: Alternative " + modRef + " not found.");
                    printErrorMessage("Error loading alternative " + modRef);
                    _embeddedAltList.clear();
                    return false;
                }
                _embeddedAltList.add(alt);
            } catch (RemoteException e) {
                System.out.println("loadEmbeddedAlts: Failed to load child workspace " + modRef.wkspName);
                printErrorMessage("Failed to load child workspace " + modRef.wkspName);
                _embeddedAltList.clear();
                return false;
            }
        }

        return true;
    }

    public List <EmbeddedAlternative> getEmbeddedAltList()
    {
        return _embeddedAltList;
    }

  public int computeStandard()
  {
    // Phases run in order: init, pulse routing, cumulative local, unregulated, regulated, holdout,
    // then uncoupled water quality. Each runs only if every earlier one returned 0, and progress
    // is set to the mark reached before each.
    int returnStatus = 1;
    int returnStatus2 = -1;
    try
    {
      setRunProgress(PROGRESS_START);
      setTimeBlocking(true);

      setIterative(false);

      if(isSeededCompute())
          printWarningMessage("Warning: Alternative " + getName() + " cannot be randomized because it is of type standard.");

      returnStatus = initCompute(_timeInit);

      if (returnStatus == 0)
      {
        setRunProgress(PROGRESS_INIT);
        returnStatus = pulseRoutingCompute(_timePulse);
      }

      if (returnStatus == 0)
      {
        setRunProgress(PROGRESS_EVALROUTE);
        returnStatus = cumLocCompute(_timeCLoc);
      }

      if (returnStatus == 0)
      {
        setRunProgress(PROGRESS_CUMLOC);
        returnStatus = unRegCompute(_timeUReg);
      }

      if (returnStatus == 0)
      {
        setRunProgress(PROGRESS_UNREG);
        returnStatus = regCompute(_timeReg2);
      }

      if (returnStatus == 0)
      {
        setRunProgress(PROGRESS_REG);
        returnStatus = holdOutCompute(_timeHOut);
      }

      if (returnStatus == 0)
      {
        setRunProgress(PROGRESS_HOLDOUT);
        // Coupled water quality is written per block inside computeSystem, so only the uncoupled
        // case computes here.
        if(shouldComputeWaterQuality() && (isCoupledWQCompute() == false))
        {
            returnStatus = computeWQ();
        }
      }

    }
    finally
    {
        // finalizeCompute runs even after a failure or an exception. The first non-zero status
        // wins: phase status, then finalize status. Because returnStatus starts at 1, an exception
        // before initCompute returns makes this block return 1 in place of the exception.
        returnStatus2 = finalizeCompute(_timeCplt, false);
        if(returnStatus != 0)
            return returnStatus;
        if(returnStatus2 != 0)
            return returnStatus2;
        setRunProgress(PROGRESS_END);
    }
    return returnStatus;
  }

    public boolean isCoupledWQCompute()
    {
        // False when the alternative has no water-quality options.
        boolean coupledCompute = false;
        AltWaterQualityOptions wqOptions = getAlternative().getWaterQualityOptions();
        if(wqOptions != null)
            coupledCompute = wqOptions.getCoupledFlowWQCompute();
        return coupledCompute;
    }

  public boolean shouldComputeWaterQuality()
  {
      // False when the alternative cannot be loaded; otherwise WQUtilities decides from the
      // alternative and its water-quality options.
      boolean computeWQ = false;
      RssAlt alt = getAlternative();
      if(alt != null)
          computeWQ = WQUtilities.shouldComputeWaterQuality(alt, alt.getWaterQualityOptions());
      return computeWQ;
  }

    private int loadWQ()
    {
        // On a failed initialization the WQ run is finalized before 1 is returned.
        int returnStatus = 0;

        boolean success = _wqRun.initialize();
        if(success == false)
        {
            returnStatus = 1;
            _wqRun.finalizeCompute();
        }
        return returnStatus;
    }

    private int computeWQ()
    {
        // On compute failure the WQ run is finalized and 1 returned; otherwise its series are
        // written into _wqOutputTSData, and a write failure also gives 1.
        int returnStatus = 0;
        boolean success = _wqRun.computeUncoupled();
        if(success == false)
        {
            returnStatus = 1;
            _wqRun.finalizeCompute();
        }
        else
        {
          printStatus("Saving Water Quality time-series records");
          success = _wqRun.writeWQTSRecords(_wqOutputTSData);
          if(success == false)
          {
              returnStatus = 1;
              printErrorMessage("Failed to write Water Quality time-series records");
          }
        }
        return returnStatus;
    }

  public int computeFirmYield()
  {
    // Same phase chain and status rules as computeStandard, except the regulated phase is the
    // yield analysis selected in the alternative, and timings go through the getters to the same
    // arrays.
    int returnStatus = 1;
    int returnStatus2 = -1;
    try
    {
      setRunProgress(PROGRESS_START);
      setTimeBlocking(true);

      setIterative(false);

      if(isSeededCompute())
          this.printWarningMessage("Warning: Alternative " + getName() + " cannot be randomized because it is of type Yield Analysis.");

      returnStatus = initCompute(getTimeInit());

      if (returnStatus == 0)
      {
        setRunProgress(PROGRESS_INIT);
        returnStatus = pulseRoutingCompute(getTimePulse());
      }

      if (returnStatus == 0)
      {
        setRunProgress(PROGRESS_EVALROUTE);
        returnStatus = cumLocCompute(getTimeCLoc());
      }

      if (returnStatus == 0)
      {
        setRunProgress(PROGRESS_CUMLOC);
        returnStatus = unRegCompute(getTimeUReg());
      }

      if (returnStatus == 0)
      {
        setRunProgress(PROGRESS_UNREG);
        returnStatus = regFYCompute(getTimeReg2());
      }

      if (returnStatus == 0)
      {
        setRunProgress(PROGRESS_REG);
        returnStatus = holdOutCompute(getTimeHOut());
      }

      if (returnStatus == 0)
      {
          setRunProgress(PROGRESS_HOLDOUT);
          if(shouldComputeWaterQuality() && (isCoupledWQCompute() == false))
              returnStatus = computeWQ();
      }
    }
    finally
    {
        returnStatus2 = finalizeCompute(getTimeCplt(), false);
        if(returnStatus != 0)
            return returnStatus;
        if(returnStatus2 != 0)
            return returnStatus2;
        setRunProgress(PROGRESS_END);
    }

    return returnStatus;
  }

  /**
   * Compute Init
   */
  public int initCompute(long[] timeMillis)
  {
    // timeMillis[0] is set only when every step succeeds.
    long startTime = System.currentTimeMillis();
    isIterative();

    if(_logLevel >= 2)
    {
      printLogMessage(MSG_INITCOMPUTE);
    }

    this.printStatus("PriroVan Initializing");

    // The WQRun must exist before initCompute(): that path reaches getWQOutputTSData through the
    // memory estimate, and createOutputWQTSData returns null without a WQRun.
    if(this.shouldComputeWaterQuality())
        _wqRun = new WQRun(_alt, this);

    int returnStatus = initCompute();
    if(returnStatus != 0)
    {
        printErrorMessage("Initialization Failed");
        return returnStatus;
    }

    if(this.shouldComputeWaterQuality())
    {
        int returnStatusWQ = loadWQ();
        if(returnStatusWQ != 0)
        {
            printErrorMessage("PriroVan ERROR: Failed to initialize water quality data");
            printErrorMessage("Initialization Failed");
            FLOGGER.atWarning().withStackTrace(StackSize.SMALL).log("WQInit Failed");
            return 1;
        }

        // Coupled WQ output is initialized against the first time block, which initSimulationTime
        // built during initCompute().
        if(isCoupledWQCompute())
        {
            TSDataSet tsDataSet;
            if((tsDataSet = getWQOutputTSData()) != null)
            {
                List timeList = getTimeBlocks();
                try
                {
                    _wqRun.initTSDataSet(tsDataSet, (RunTimeWindow) timeList.get(0));
                } catch (WQException e) {
                   printErrorMessage("PriroVan ERROR: Failed to initialize water quality output time series dataset");
                   printErrorMessage("Initialization Failed");
                   FLOGGER.atWarning().withStackTrace(StackSize.SMALL).withCause(e).log("WQInit Failed");
                   return 1;
                }
            }
        }
    }

    List embeddedAltList;
    // Each embedded alternative is initialized with this run; the first failure aborts with 1.
    if((embeddedAltList = getEmbeddedAltList()) != null)
    {
        EmbeddedAlternative alt;
        for (int i = 0; i<embeddedAltList.size(); i++)
        {
            if((alt = (EmbeddedAlternative)embeddedAltList.get(i)) != null)
            {
                if(alt.initializeCompute(this) != 0)
                {
                    printErrorMessage("PriroVan ERROR: Failed to init embedded alternative");
                    printErrorMessage("Initialization Failed");
                    return 1;
                }
            }
        }
    }


      printLogMessage("  Flow Computation Method: " + (getAlternative().isPerAvgFlow() ? "Period Average" : "Instantaneous"));
      if(_logLevel >= 3)
      {
        printLogMessage("Compute Initialization Complete");
      }
      timeMillis[0] = System.currentTimeMillis()-startTime;
      printMessage("Initialization Complete");

    return returnStatus;
  }

  public int initForPostProcessing()
  {
    // Loads managers and builds time blocks as a compute would, then initializes the system in
    // regulated mode for the first block only.
    int returnStatus = 0;

    returnStatus = loadMangers();
    if( returnStatus != 0 )
    {
      printErrorMessage("Failed to load Managers");
      return returnStatus;
    }

    returnStatus = initSimulationTime();
    if( returnStatus != 0 )
    {
      printErrorMessage("Failed to set up simulation time");
      return returnStatus;
    }

    // Make sure alternative has ui
    if(_alt != null)
    {
      _alt.setUserInterface(_uiWrapper);
      _alt.initCompute();
    }

    if(returnStatus != 0)
    {
      printErrorMessage("Initialization Failed");
      return returnStatus;
    }

    // FIRST - initialize system for post processing
    RunTimeWindow firstBlockTW = (RunTimeWindow)_timeBlockVec.elementAt(0);
    _currentComputeBlockTimwWindow = firstBlockTW;
    boolean sysSuccess = _system.initForPostProcessing(_inputTSData, _outputTSData, COMPUTE_REG, firstBlockTW);
    if(sysSuccess == false)
    {
      printErrorMessage("System Initialization Failed for post processing");
      return 1;
    }
    return returnStatus;
  }


    /**
     * Runs one routing compute (mode COMPUTE_PULSE_ROUTING) for each outlet of each reservoir that has downstream
     * goals under its selected operation set. It then computes pulse responses for the downstream
     * control rules whose control location lies below that outlet. Status 50 is returned as is,
     * any other compute failure becomes 1, and early returns leave time[0] unset.
     */
    public int pulseRoutingCompute(long[] time)
    {
        long startTime = System.currentTimeMillis();
        int status = 0;
        // Compute Downstream Operations associated with Rules
        if (_computeReg && _system.hasDownstreamGoals())
        {
            if (_logLevel >= 2) printMessage(MSG_EVALROUTING);
            printStatus("PriroVan Prep Downstream Operations");
            RssSystem sys = _system;
            if (( status = sys.initDownstreamPulse()) != 0)
            {
                printErrorMessage("\nInitialization of Downstream Rules Failed");
                return status;
            }


// get pool reservoirs associated with the operation
            Vector poolRes = _system.getElementVectorByClass(ReservoirElement.class);

            // Routing uses only the first time block: runTimeStep starts at its lookback step
            // count and runs to its forecast step count.
            RunTimeWindow validWindow = (RunTimeWindow) _timeBlockVec.elementAt(0);
            RunTimeStep runTimeStep;
            runTimeStep = new RunTimeStep(validWindow);
            runTimeStep.step = validWindow.getNumLookbackSteps();
            runTimeStep.nstep = validWindow.getForecastSteps();

            int i, nelem = poolRes.size();

            // Progress for 5 to 10 percent is split over reservoirs times elements, each with the
            // forecast steps after lookback. Example: 2 reservoirs, 20 elements and 96 steps gives
            // 5/(40*96) percent per unit increment.
            initProgressStep(5., 10.,
                    (poolRes.size() * _system.getElementCount()),
                    (runTimeStep.nstep - runTimeStep.step));

            for (i = 0; i < nelem; i++)
            {
                ReservoirElement poolRese = (ReservoirElement) poolRes.get(i);
                int pIndex = poolRese.getIndex();
                // The operation set selected for this reservoir in the alternative decides which
                // downstream goals and rules are checked.
                int opSelect = _alt.getResOpSetSelection(pIndex);
                if (poolRese.hasDownstreamGoals(opSelect))
                {
                    printMessage("\tReservoir: " + poolRese.getName());
// check downstream operations of all elements of this reservoir
                    int numOutlet = ((Element) poolRese).getChildElementCount();
                    for (int j = 0; j < numOutlet; j++)
                    {
                        Element outlet = ((Element) poolRese).getChildElementAt(j);
                        if (outlet == null) continue;
// check for an outlet
                        if (outlet.getDownstreamNode() != null)
                        {
                            if (outlet instanceof ReservoirOutletElement)
                            {



                                // computeSystem's output set name is ROUTING-<reservoir>-<outlet
                                // index>, e.g. ROUTING-Lake-0 for the first child.
                                if (_system.prepPulseRoutingCompute(poolRese, opSelect, j))
                                {

                                    status = computeSystem(COMPUTE_PULSE_ROUTING, "ROUTING-" + poolRese.getName() + "-" + j);
                                    if (status == 50)
                                    {
                                        return status;
                                    } else
                                    {
                                        if (status != 0)
                                        {
                                            printErrorMessage("PriroVan ERROR: Failed to evaluate routing for reservoir " + poolRese.getName());
                                            printStatus("PriroVan COMPUTE FAILED");
                                            return 1;
                                        }
                                    }
                                    List totNodes = new ArrayList();
                                    // Collects every node downstream of this outlet; a rule's
                                    // control location counts only if it appears in this list.
                                    _system.getDownstreamNodeList(outlet, totNodes);


// check for Downstream Control Location
                                    Vector downstreamRules = new Vector();
                                    poolRese.getDownstreamRules(opSelect, downstreamRules);

                                    int nRules = downstreamRules.size();
                                    for (int n = 0; n < nRules; n++)
                                    {
                                        OpRule rule = (OpRule) downstreamRules.elementAt(n);
                                        if (rule instanceof DownstreamCntrlOpRule)
                                        {
                                            DownstreamCntrlOpRule bcor = (DownstreamCntrlOpRule) rule;
                                            int controlLocID = bcor.getDownstreamControlLocationID();
                                            // Check whether the control point is in the downstream list of this outlet
                                            if (totNodes.contains(_system.getNode(controlLocID)))
                                            {
                                                DownstreamOp downstreamOp = _system.getDownstreamOp(controlLocID);
                                                if (downstreamOp != null)
                                                {
                                                    if ((status = downstreamOp.computePulseResponse(poolRese, j, runTimeStep)) != 0)
                                                    {
                                                        printStatus("PriroVan COMPUTE FAILED");
                                                        return 1;
                                                    }
                                                }
                                            }
                                        }
                                    } // end check Downstream Control Location
                                }
                            } // check whether outlet is a Reservoir Outlet
                        } // check for downstream node
                    } // loop over the reservoir's child elements
                } // check each Reservoir for Downstream Goals
            } // loop over each RssRun Reservoir

        } // check Downstream Operation exists
        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }


    public int cumLocCompute(long[] time)
    {
        long startTime = System.currentTimeMillis();
        int status = 0;

        // Summary tables are skipped in iterative runs.
        boolean createOutput = (!isIterative());

        if (_computeCumLoc)
        {
            if (_logLevel >= 2)
            {
                printMessage(MSG_COMPUTECUMLOC);
            }

            printStatus("PriroVan Cumulative Local Flow");

            initProgressStep(10., 15., _system.getElementCount(),
                    _runTimeWindow.getNumSteps());

            // Preparation must precede computeSystem, which runs in mode COMPUTE_CUMLOC for cumulative local
            // flow.
            _system.prepCumLocFlowCompute();
            if ((status = computeSystem(COMPUTE_CUMLOC, "CUMLOC")) == 50)
            {
                return status;
            } else
            {
                if (status != 0)
                {
                    printErrorMessage("PriroVan ERROR: Failed to compute cumulative local flows");
                    return 1;
                }
            }
            // _cumlocOutputTSData is the set computeSystem just created for COMPUTE_CUMLOC.
            if (createOutput) _output.addTSRecordSummaryTable(getOutputFPart(), _cumlocOutputTSData.getTSRecordSummaryTable("CUMLOC"));
        }
        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }


    public int unRegCompute(long[] time)
    {
        long startTime = System.currentTimeMillis();
        int status = 0;

        // Summary tables are skipped in iterative runs.
        boolean createOutput = (!isIterative());

        if (_computeUnReg)
        {
            if (_logLevel >= 2)
            {
                printMessage(MSG_COMPUTEUNREG);
            }

            printStatus("PriroVan Unregulated Flow");

            initProgressStep(15., 25., _system.getElementCount(),
                    _runTimeWindow.getNumSteps());

            // Preparation must precede computeSystem, which runs in mode COMPUTE_UNREG for unregulated flow.
            _system.prepUnregulatedFlowCompute();
            if ((status = computeSystem(COMPUTE_UNREG, "UNREG")) == 50)
            {
                return status;
            } else
            {
                if (status != 0)
                {
                    printErrorMessage("PriroVan ERROR: Failed to compute unregulated flows");
                    return 1;
                }
            }
            // _unregOutputTSData is the set computeSystem just created for COMPUTE_UNREG.
            if (createOutput) _output.addTSRecordSummaryTable(getOutputFPart(), _unregOutputTSData.getTSRecordSummaryTable("UNREG"));
        }
        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }


    public int regCompute(long[] time)
    {
        long startTime = System.currentTimeMillis();
        int status = 0;

        // Summary tables are skipped in iterative runs; yield-analysis loops call this once per
        // iteration.
        boolean createOutput = (!isIterative());

        if (_computeReg)
        {
            if (_logLevel >= 2)
            {
                printMessage(MSG_COMPUTEREG);
            }

            printStatus("PriroVan Regulated Flow");

            initProgressStep(25., 90., _system.getElementCount(),
                    _runTimeWindow.getNumSteps());

            // Preparation must precede computeSystem, which runs in mode COMPUTE_REG for regulated flow.
            _system.prepRegulatedFlowCompute();

            if ((status = computeSystem(COMPUTE_REG, "REG")) == 50)
            {
                return status;
            } else
            {
                if (status != 0)
                {
                    printErrorMessage("PriroVan ERROR: Failed to compute regulated flows");
                    return 1;
                }
            }
            // Both the input and the regulated summaries are added; the regulated set is the one
            // computeSystem created for COMPUTE_REG.
            if (createOutput)
            {
                _output.addTSRecordSummaryTable(getOutputFPart(), _inputTSData.getTSRecordSummaryTable("INPUT"));
                _output.addTSRecordSummaryTable(getOutputFPart(), _regOutputTSData.getTSRecordSummaryTable("REG"));
            }
        }
        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }


    public int regFYCompute(long[] time)
    {
        // The task count is the yield analysis' maximum iteration count, and on success the task
        // number is set to 100. A selected type with no case here leaves status 0 without
        // computing.
        int status = 0;
        YieldAnalysis ya = _alt.getYieldAnalysis();
        if (ya != null)
            setNumberTasks(ya.getMaxIterations());

        switch (_alt.getSelectedYieldAnalysis())
        {
            case RESERVOIR:
                status = reservoirFYCompute(time);
                break;
            case WATER_ACCOUNT:
                status = waterAccountFYCompute(time);
                break;
            case REVERSE_RESERVOIR:
                status = reverseFYCompute(time);
                break;
            case REVERSE_WATER_ACCOUNT:
                status = reverseWAFYCompute(time);
                break;
            case RESERVOIR_STORAGE_VS_YIELD_ANALYSIS:
                status = storageVsYieldAnalysis(time);
                break;
        }
        if (status==0 && ya!=null)
        {
            if (ya!=null)
            	setTaskNumber(100);
        }

        return status;
    }

    private int reservoirFYCompute(long[] time)
    {
        // Repeats single iterations until one returns 100 (stop), 1 or 50 (abort), or the cap is
        // reached. Paired data are then written and the demand is scaled by the start scale of the
        // last iteration run, e.g. stopping at iteration 4 of 10 applies iteration 4's scale.
        long startTime = System.currentTimeMillis();

        int status = 0;
        YieldAnalysis rely = _alt.getReservoirYieldAnalysis();

        if (_computeReg && rely != null)
        {
            // Initialize
            if ((status = rely.initializeCompute(this)) != 0) return status;


            YieldAnalysisData yad = rely.getYieldAnalysisData();

            int useBisectionAfterIts = rely.getUseBisectionAfterIts(this);

            int iteration = 0;
            int maxIts = rely.getMaxIterations();
            // _stopFYIter is reset before the loop so an earlier script stop does not end this run
            // at once.
            _stopFYIter = false;
            while (iteration < maxIts)
            {
                iteration++;

                status = singleFirmYieldIteration(rely, iteration, time, useBisectionAfterIts);
                if (status == 1 || status == 50)
                    return status;
                if (status == 100)
                {
                    status = 0;
                    break;
                }
                setTaskNumberAsPercent(iteration, maxIts);
            }

            // Only reached after the loop; the early returns for 1 or 50 skip the paired data and
            // demand update.
            yad.writePairedData(this, rely);

            rely.updateByDemandScale(yad.getStartScale(iteration));
            rely.setYieldAnalysisRuleUseDemandScale(false);

            // mark system and alternative as modified
            _alt.getSystem().setModified(true);
            _alt.setModified(true);
        }

        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }

    /**
     * Sets the task number to the given iteration as a percentage (0 to 100) of maxIts
     * @param iteration
     * @param maxIts
     */
    private void setTaskNumberAsPercent(int iteration, int maxIts)
    {

        // Example: iteration 3 of 8 gives (3/8)*100 = 37.5, truncated to 37.
        int taskNumber = (int) (((double) iteration / (double) maxIts) * 100.0);
        this.setTaskNumber(taskNumber);
    }

    /**
     * Contains code shared by the various firm yield operations to do
     * a single iteration.
     *
     *
     * @param rely
     * @param iteration
     * @param timing
     * @param useBisectionAfterIts
     * @return 1 if the loaded data is incompatible, the failed regulated compute status,
     *         100 if the iteration loop should end, else 0
     */
    private int singleFirmYieldIteration(YieldAnalysis rely, int iteration, long[] timing, int useBisectionAfterIts)
    {
        // One pass: set the demand scale, run the regulated phase, load results, test rules and
        // storage, pick a decision, check exit conditions, then, if continuing, pick the next
        // scale.
        int status = 0;
        YieldAnalysisData yad = rely.getYieldAnalysisData();
        List relyRuleVec = rely.getYieldAnalysisRuleRefs();
        double startScale = yad.getStartScale(iteration);
        rely.setYieldAnalysisRuleDemandScale(startScale);

        // run simulation
        printMessage(" ");
        printMessage("Yield Analysis Compute " + iteration);

        // A failed or cancelled regulated compute returns its status directly, so callers see 1 or
        // 50. Next, a loadData status of -21 is returned as 1, and any other loadData status is
        // ignored.
        if ((status = regCompute(timing)) != 0) return status;

        // Load Compute data for state variables
        if ((status = rely.loadData(this, iteration)) == -21) return 1;

        // Test rules
        yad.setRuleTest(iteration, true);
        // The tests below start from a passing flag and a ratio of Double.MAX_VALUE, which
        // testRule and testStorage then update.
        yad.setHeuristicRatioDecr(iteration, Double.MAX_VALUE);
        for (Iterator it2 = relyRuleVec.iterator(); it2.hasNext();)
        {
            YieldAnalysisRuleRef rule = (YieldAnalysisRuleRef) it2.next();
            rely.testRule(this, rule, iteration);
        }

        // Test storage
        yad.setStorageTest(iteration, true);
        yad.setStorageTolTest(iteration, true);
        yad.setHeuristicRatioIncr(iteration, Double.MAX_VALUE);
        for (Iterator it2 = relyRuleVec.iterator(); it2.hasNext();)
        {
            YieldAnalysisRuleRef rule = (YieldAnalysisRuleRef) it2.next();
            rely.testStorage(this, rule, iteration);
        }

        // 21 = increase scale, 22 = decrease scale, 23 = converged
        int decision;
        // A failed storage test decreases the scale (YA_DECR_SCALE), a passed tolerance test means converged
        // (YA_CONVERGED), and otherwise the scale increases (YA_INCR_SCALE). For example, storage false, tolerance
        // false and rules passing gives YA_INCR_SCALE, but a failed rule test forces YA_DECR_SCALE regardless.
        if (yad.getStorageTest(iteration))
        {
            decision = YieldAnalysisData.YA_DECR_SCALE;
        } else if (yad.getStorageTolTest(iteration))
        {
            decision = YieldAnalysisData.YA_CONVERGED;
        } else
        {
            decision = YieldAnalysisData.YA_INCR_SCALE;
        }
        if (!yad.getRuleTest(iteration))
            decision = YieldAnalysisData.YA_DECR_SCALE;

        yad.setDecision(iteration, decision);
        // The average starting rule demand is computed once, from the first iteration's results.
        if (iteration == 1)
        {
            rely.calcAvgStartingRuleDemand(this);
        }

        // Print Test messages
        yad.printFYComputeMessages(this, rely, iteration);

        // Exit conditions -
        int maxIts = rely.getMaxIterations();

        // If Storage Vs yield analysis then use iteration loop limit to test exit conditions
        if (rely instanceof ReservoirStorageVsYieldAnalysis)
        {
            // Storage-versus-yield analyses use their own iteration limit for the exit test.
            maxIts = ((ReservoirStorageVsYieldAnalysis) rely).getIterationLimit();
        }
        status = checkExitIterationLoop(yad, decision, iteration, maxIts);
        if (status == 100) return status;


        // Next scale
        if (rely.makeDecisionUseBisection(iteration, useBisectionAfterIts))
        {
            // Bisection takes over once makeDecisionUseBisection says so; whether the scale is
            // bracketed picks the bisection step.
            printMessage("Computing next iteration scale using Bisection Method");
            if (yad.getIsBracketed(iteration))
            {
                rely.setNextBisectionScaleBracketed(iteration);
            } else
            {
                rely.setNextBisectionScaleNotBracketed(iteration);
            }
        } else
        {
            printMessage("Computing next iteration scale using Heuristics Method");
            rely.setNextHeuristicsScaleWA(iteration);
        }
        return 0;
    }

    /**
     * Checks exit conditions for iteration loops and prints relevant messages
     * @param decision
     * @param iteration
     * @param maxIts
     * @return status
     */
    private int checkExitIterationLoop(YieldAnalysisData yad, int decision, int iteration, int maxIts)
    {
        // Checks run in order: convergence, the iteration cap, a script stop, then a bracketed
        // scale pinned at its upper or lower limit. Every exit returns 100, which callers treat as
        // a normal end so results are saved.
        if (decision == YieldAnalysisData.YA_CONVERGED)
        {
            yad.setScalesConverged(iteration);
            return 100;
        }

        if (iteration == maxIts)
        {
            printWarningMessage("Warning - maximum number of iterations reached without convergence");
            return 100; //must return converged so that results can be saved
        }

        if (_stopFYIter)
        {
            // YA_STOP_SCRIPT in the decision slot records that the script stopped the run.
            yad.setDecision(iteration, YieldAnalysisData.YA_STOP_SCRIPT);
            printMessage("Yield Analysis stopped by script");
            return 100; //must return converged so that results can be saved
        }

        if (yad.getIsBracketed(iteration))
        {
            // Example: bracketed, decision YA_INCR_SCALE and start scale equal to the upper scale
            // means the demand cannot grow further, so the iteration is recorded as converged.
            if (decision == YieldAnalysisData.YA_INCR_SCALE &&
                    yad.getStartScale(iteration) == yad.getUpperScale(iteration))
            {
                printWarningMessage("Warning - Maximum user-defined variation in rule demand reached.");
                printWarningMessage("Cannot increase demand scale beyond upper limit.");
                yad.setDecision(iteration, YieldAnalysisData.YA_CONVERGED);
                yad.setScalesConverged(iteration);
                return 100;
            } else if (decision == YieldAnalysisData.YA_DECR_SCALE &&
                    yad.getStartScale(iteration) == yad.getLowerScale(iteration))
            {
                printWarningMessage("Warning - Maximum user-defined variation in rule demand reached.");
                printWarningMessage("Cannot decrease demand scale beyond lower limit.");
                yad.setDecision(iteration, YieldAnalysisData.YA_CONVERGED);
                yad.setScalesConverged(iteration);
                return 100;
            }
        }
        return 0;
    }

    private int waterAccountFYCompute(long[] time)
    {
        // Water-account form of the reservoir loop: the same scale setting, regulated compute,
        // exit check and next-scale steps, but with water-account data and tests.
        long startTime = System.currentTimeMillis();

        int status = 0;
        WaterAccountYieldAnalysis rely = _alt.getWaterAccountYieldAnalysis();

        if (_computeReg && rely != null)
        {
            // Initialize
            if ((status = rely.initializeCompute(this)) != 0) return status;

            WaterAccount wa = rely.getWaterAccount(_alt);
            YieldAnalysisData yad = rely.getYieldAnalysisData();

            int useBisectionAfterIts = rely.getUseBisectionAfterIts(this);

            int iteration = 0;
            int maxIts = rely.getMaxIterations();
            _stopFYIter = false;
            while (iteration < maxIts)
            {
                iteration++;
                double startScale = yad.getStartScale(iteration);
                rely.setYieldAnalysisRuleDemandScale(startScale);

                // run simulation
                printMessage(" ");
                printMessage("Water Account Yield Analysis Compute " + iteration);

                if ((status = regCompute(time)) != 0) return status;

                // Load Compute data for state variables
                status = rely.loadWaterAccountData(this, wa, iteration);
                // Unlike the reservoir path, YA_DSS_READ_ERROR only breaks the loop. The paired data and demand
                // update below still run with the current iteration's scale, and 1 is returned.
                if (status == YieldAnalysisData.YA_DSS_READ_ERROR)
                {
                    status = 1;
                    break;
                }
                // The storage test status becomes the decision (YA_INCR_SCALE, YA_DECR_SCALE or YA_CONVERGED), and the rule status
                // only matters when it equals YA_RULEFAIL.
                int ruleStatus = rely.testWaterAccountRule(this, iteration);
                status = rely.testWaterAccountStorage(this, iteration, rely.getTolerance3());

                int decision = status;
                // a rule test result of YA_RULEFAIL stops the water account: decrease the scale instead
                if (ruleStatus == YieldAnalysisData.YA_RULEFAIL)
                {
                    decision = YieldAnalysisData.YA_DECR_SCALE;
                }
                yad.setDecision(iteration, decision);

                // set starting demand to the average demand from the first simulation
                if (iteration == 1)
                {
                    rely.calcAvgStartingRuleDemand(this);
                    // Tolerances are applied once, after the first iteration's averages exist.
                    rely.applyTolerances();
                }

                // Print Test messages
                yad.printFYComputeMessages(this, rely, iteration);

                // Exit conditions -
                status = checkExitIterationLoop(yad, decision, iteration, maxIts);
                if (status == 100) // must return converged so that results can be saved
                {
                    status = 0;
                    break;
                }

                // Next scale
                if (rely.makeDecisionUseBisection(iteration, useBisectionAfterIts))
                {
                    printMessage("Computing next iteration scale using Bisection Method");
                    if (yad.getIsBracketed(iteration))
                    {
                        rely.setNextBisectionScaleBracketed(iteration);
                    } else
                    {
                        rely.setNextBisectionScaleNotBracketed(iteration);
                    }
                } else
                {
                    printMessage("Computing next iteration scale using Heuristics Method");
                    rely.setNextHeuristicsScaleWA(iteration);
                }

                setTaskNumberAsPercent(iteration, maxIts);
            }

            // Paired data and the final demand scale use the last iteration reached, also after a
            // DSS read error breaks the loop.
            yad.writePairedData(this, rely);

            rely.updateByDemandScale(yad.getStartScale(iteration));
            rely.setYieldAnalysisRuleUseDemandScale(false);

            // mark system and alternative as modified
            _alt.getSystem().setModified(true);
            _alt.setModified(true);
        }

        time[0] = System.currentTimeMillis() - startTime;
        return status;
    }

	// --- Reverse Simulation Compute ---
	private int reverseWAFYCompute(long[] timing)
	{
		// Scales the water account's storage rather than rule demand, iterating until convergence,
		// the cap, a start scale of 1 with an increase decision, or a script stop.
		long startTime = System.currentTimeMillis();

		int retVal = 0;

		ReverseWaterAccountYieldAnalysis rwaya = _alt.getReverseWaterAccountYieldAnalysis();

		if (_computeReg && rwaya != null)
		{
			retVal = rwaya.initializeCompute(this);

			if (retVal != 0)
			{
				return retVal;
			}

			WaterAccount rwa = rwaya.getWaterAccount();

			rwa.setUseStorageScale(true);

			YieldAnalysisData yad = rwaya.getYieldAnalysisData();

			int bisItNum = rwaya.getUseBisectionAfterIts(this);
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
				// A failed compute breaks out of the loop; the scale, paired data and modified
				// flags below still run, and the failing status is returned.
				if (retVal != 0)
				{
					break;
				}

				retVal = rwaya.loadWaterAccountData(this, rwa, iter);
				// -21 from loadWaterAccountData becomes 1 and ends the loop.
				if (retVal == -21)
				{
					retVal = 1;
					break;
				}

				int ruleTestResult = rwaya.testWaterAccountRule(this, iter);
				int storTestResult = rwaya.testWaterAccountStorage(this, iter, rwaya.getTolerance().getValue());

				int decision = storTestResult;

				// A rule test result of YA_RULEFAIL overrides the storage test and forces decision YA_INCR_SCALE.
				if (ruleTestResult == YieldAnalysisData.YA_RULEFAIL)
				{
					decision = YieldAnalysisData.YA_INCR_SCALE;
				}

				yad.setDecision(iter, decision);

				if (iter == 1)
				{
					// first iteration only
					rwaya.computeAvgStorageDiff(this);
					// Tolerance is applied once, after the first iteration's average storage
					// difference exists.
					rwaya.applyTolerance();
				}

				yad.printRevFYComputeMessages(this, rwaya, iter);

				if (decision == YieldAnalysisData.YA_CONVERGED)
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
				else if ((yad.getStartScale(iter) == 1) && (yad.getDecision(iter) == YieldAnalysisData.YA_INCR_SCALE))
				{
					// A start scale of exactly 1 with an increase decision ends the loop with the
					// upper-limit warning.
					printWarningMessage("Water Supply Pool Storage Reached Upper Limit");

					iterationsFlag = false;   // end yield analysis
				}
				else if (_stopFYIter)
				{
					yad.setDecision(iter, YieldAnalysisData.YA_STOP_SCRIPT);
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
						rwaya.updateScales(iter);
					}

					setTaskNumberAsPercent(iter, maxIters);
				}

			}

			// Applies the scale of the last iteration run before storage scaling is switched off.
			rwaya.applyScale(iter);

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
		// Like the reverse water-account analysis but scales the storage of one reservoir's active
		// operation set; storage scaling is turned on before the loop and off after it.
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
			// A failure to turn storage scaling on returns before any iteration, so there is
			// nothing to turn off.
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
				if (ruleTestResult == YieldAnalysisData.YA_RULEFAIL)
				{
					decision = YieldAnalysisData.YA_INCR_SCALE;
				}
				// set decision.
				yad.setDecision(iter, decision);

				if (iter == 1)
				{
					// first iteration only
					rfya.computeAdjustmentLimits(this);
					rfya.applyTolerance();
				}

				yad.printRevFYComputeMessages(this, rfya, iter);

				if (decision == YieldAnalysisData.YA_CONVERGED)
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
					// resolveDirection maps the decision to the upper or lower bound, used for the
					// warning text and the limit checks.
					boolean useUpper = rfya.resolveDirection(yad.getDecision(iter));
					String dir = (useUpper) ? "Upper" : "Lower";

					String insufficientPool = "Water Supply Pool Storage Reached " + dir + " Limit";
					// Check for insufficient pool conditions
					boolean isInsufficientGlobal = (yad.getStartScale(iter) == 1.0) && (useUpper);
					// Scales of exactly 1.0 heading up, or -1.0 heading down, end the loop as a
					// reached pool limit.
					boolean isInsufficientGlobalNeg = (yad.getStartScale(iter) == -1.0) && (!useUpper);
					// Check whether the average pool storage has stopped changing
					boolean isInsufficientConnection = false;
					// From the second iteration, a change in average connected-pool storage under
					// 10.0 also ends the loop, e.g. 5000.0 then 5006.5 differ by 6.5.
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
						yad.setDecision(iter, YieldAnalysisData.YA_STOP_SCRIPT);
						printMessage("Yield Analysis stopped by script");

						iterationsFlag = false; // end yield analysis
					}
					else
					{
						// determine next bracket scale
						boolean useBisection = rfya.makeDecisionUseBisection(iter, bisItNum);

						// The first iteration only sets the scale bounds for the chosen direction;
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
		// Runs a full yield search for each elevation interval from 1 to getIntervalCount,
		// resetting scales and output arrays per interval. Only 1 or 50 from an iteration aborts;
		// 100 ends that interval's loop.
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

				// _stopFYIter is reset per interval, so a script stop ends only the current
				// interval.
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

				// The final yield checked is the start scale times the average starting demand,
				// e.g. scale 0.8 and demand 500 give 400.
				rsya.isWithinBracket(elev, yad.getStartScale(iter) * yad.getAvgStartingRuleDemand());

				// An interval counts as converged only when its last decision is YA_CONVERGED.
				rsya.setConverged(elev, yad.getDecision(iter) == YieldAnalysisData.YA_CONVERGED);

				// write paired data
				boolean outputYieldRecord = rsya.isYieldAnalysisToOutput(elev);
				if (outputYieldRecord)
				{
					yad.writePairedData(this, rsya);
				}

				// Progress is the iteration share within the last interval, not a share of the
				// interval count.
				setTaskNumberAsPercent(iter, maxIters);
			}
			rsya.completeCompute(this);
			_alt.getSystem().setModified(true);
			_alt.setModified(true);
		}

		// A final 100 from the last iteration is reported as success.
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
		// Runs a separate holdout compute per reservoir. computeSystem builds a new _outputTSData
		// each time, so the vector gets one set per reservoir in name order. Status 50 returns at
		// once; other failures return 1.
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
			// With no reservoirs the vector is left as it was and 0 is returned.
			if (((resNames = _system.getReservoirNames()) != null) && (resNames.length > 0))
			{
				_holdoutOutputTSDataVec = new Vector();

				for (int i = 0; i < resNames.length; i++)
				{
					printMessage("\tReservoir: " + resNames[i]);

					// for each reservoir, prepare a holdout system
					_system.prepHoldoutCompute(resNames[i]);

					// system compute
					retVal = computeSystem(COMPUTE_HOLDOUT, "HOLDOUT-" + resNames[i]);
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
					_holdoutOutputTSDataVec.addElement(_outputTSData);
				}
			}
		}

		timing[0] = System.currentTimeMillis() - startTime;

		return retVal;
	}

	public int finalizeCompute(long[] timing, boolean reloadOnSave)
	{
		// Also writes the .rssout summary file.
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
		// Log goes through the system, so _system must be loaded before this is called.
		long startTime = System.currentTimeMillis();

		printMessage("\nPriroVan Compute Complete\n");

		printStatus("Saving output");

		// Data sets are written here only when time blocking is off and reloadOnSave is set, since
		// with time blocking computeSystem already wrote them per block. alsoUseTemplate decides
		// whether the .rssout file is written.
		saveOutput(!usesTimeBlocking() && reloadOnSave, alsoUseTemplate);

		// After the system finalizes it is left prepared for a regulated compute.
		_system.finalizeCompute();
		_system.prepRegulatedFlowCompute();

		// Embedded alternatives are cleaned up last; the first failure returns 1 and leaves
		// timing[0] unset.
		List<EmbeddedAlternative> embeddedAltList = getEmbeddedAltList();
		if(embeddedAltList != null)
		{
			for(int i = 0; i < embeddedAltList.size(); i++)
			{
				EmbeddedAlternative embeddedAlt = embeddedAltList.get(i);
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
		int retVal = computeSystem(COMPUTE_REG, "REG");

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
		// Returns the block in progress, or the whole run window when no block has been set.
		if (_currentComputeBlockTimwWindow != null)
			return _currentComputeBlockTimwWindow;
		return _runTimeWindow;
	}

	int computeSystem(
			int computingMode,
			String outputRecordName)
	{

		// Per-block writes happen when time blocking is on or the run is seeded; hotstart states
		// are written after each block unless the run is iterative.
		boolean writeTimeSeriesAtTimeBlock = usesTimeBlocking() || isSeededCompute();
		boolean writeHotstart = !isIterative();

		// init output TSDataset
		if (_runId == null)
		{
			// A new output set is built for each mode; for modes 0, 1 and 4 createOutputTSData
			// also stores it in the matching field, which the phase summaries read.
			_outputTSData = createOutputTSData(_alt.getName(), outputRecordName, computingMode);
		}
		else
		{
			// Forecast output sets are named by the first _modelPos characters of the run id, e.g.
			// "ABC" from "ABC0102" with the default 3.
			_outputTSData = createOutputTSData(_runId.substring(0, _modelPos), outputRecordName, computingMode);
		}

		_system.setUserInterface(_uiWrapper);
		_inputTSData.setUserInterface(_uiWrapper);
		_outputTSData.setUserInterface(_uiWrapper);

		if (_logLevel >= 2)
		{
			printLogMessage("\nOrdering Elements for Compute.");
		}

		// Element order depends on the mode, so it is set up for each phase before the block loop.
		boolean ret = _system.orderElementsForCompute(computingMode);
		if (ret == false)
		{
			return 1;
		}

		for (int i = 0; i < _timeBlockVec.size(); i++)
		{
			System.out.println("Time Block Number ==> " + i);
			_timeBlockNum = i;
			// Works on a clone so the stored block in _timeBlockVec is not altered.
			RunTimeWindow rtw = ((RunTimeWindow) _timeBlockVec.elementAt(i)).clone();
			System.out.println("computeSystem:using Time Block " + rtw);
			_currentComputeBlockTimwWindow = rtw;

			boolean inputOK;
			boolean outputOK;
			boolean networkOK;

			// The first block initializes input, observed and output sets for its window; later
			// blocks shift the existing data instead. SKIP_INITIALIZE is set to true after the
			// first block's init and to false for each later block.
			if (i == 0)
			{
				inputOK = initInputTSData(rtw);
				if (_observedTSData != null)
				{
					initObsTSData(rtw);
				}
				outputOK = _outputTSData.initialize(rtw);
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
			// The network is initialized for every block with this block's data and GV sets,
			// before the init results are checked, so all failures are logged together.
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

			// Data set type 1 is used when the block has a period-average time step, 0 otherwise.
			int outputFlowUnits = 0;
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
			// The last argument tells the system whether this is the first block.
			retVal = _system.compute(rtw, this, computingMode, (i == 0 ? true : false));

			if (_logLevel >= 2)
			{
				printLogMessage("\nSaving PriroVan time-series output");
			}
			printStatus("Saving PriroVan time-series output");

			_outputTSData.setCompressData(true);

			// In regulated mode the GV output and, with coupled water quality, the WQ series are
			// also written per block.
			if (writeTimeSeriesAtTimeBlock)
			{
				writeFilteredOutputTSRecords(computingMode, _outputTSData);
				if (computingMode == COMPUTE_REG)
				{
					_regOutputGVData.writeData();
					if (shouldComputeWaterQuality() && isCoupledWQCompute())
					{
						_wqRun.writeWQTSRecords(_wqOutputTSData);
					}
				}
			}

			if (writeHotstart)
			{
				_system.writeHotstartStates(rtw);
			}

			// after a regulated compute, run the state variable cleanup scripts
			if (computingMode == COMPUTE_REG)
			{
				// A failing cleanup script turns the status into 1 even when the compute
				// succeeded.
				List variables = _system.getStateVariableList();
				int count = variables.size();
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
			// 50 means cancelled and is passed on unchanged; any other failure becomes 1 and stops
			// the remaining blocks.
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
			// Mode COMPUTE_PULSE_ROUTING computes only the first time block.
			if (computingMode == COMPUTE_PULSE_ROUTING)
				break;
		}
		return 0;
	}

	private boolean initInputTSData(RunTimeWindow rtw)
	{
		// After the set is initialized for the block, each RssTSRecordImpl record gets a reference
		// to this run.
		boolean initOK = _inputTSData.initialize(rtw);
		List inputTSRecords = _inputTSData.getTSRecords();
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

	private boolean initObsTSData(RunTimeWindow rtw)
	{
		// Same as initInputTSData for observed data; false when there is no observed set.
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

			
	protected void backupConfigFiles(String outputPath) {
		// Copies the alternative, system and the variant's input set into <outputPath>/rss. Each
		// failed copy only warns, and an exception stops the remaining copies with a warning.
		String _pathname = outputPath + "/rss";
		printMessage("Saving PriroVan configuration files to forecast directory");
		try {
			
			if (!_alt.backupFile(_pathname)) {
				printWarningMessage("Failed to copy PriroVan Alternative to forecast directory");
			}
			if (!_system.backupFile(_pathname)) {
				printWarningMessage("Failed to copy PriroVan System to forecast directory");
			}
			TsVariant tsvariant = _alt.getTsVariant(_variantName);
            TSDataSet tsDataSet;
			if ((tsDataSet = _alt.getInputTSDataSet(tsvariant)) != null && !tsDataSet.backupFile(_pathname)) {
				printWarningMessage("Failed to copy PriroVan Input TS to forecast directory");
			}				
		} catch (Exception exception) {
			System.out.println("Error copying PriroVan configuration files to forecast directory " + exception);
			exception.printStackTrace();
			printWarningMessage("Error copying PriroVan configuration files to forecast directory " + exception);
		}
			
	}	

	
	String getOutputFileName() {
		// Uses the file-safe form of the run name.
		return getOutputFileName(true);
	}
	private String getOutputFileName(boolean isUserName) {
		// A name with no dot gets ".rssout" appended.
		String name = null;
		if (isUserName) 
			name = RMAIO.userNameToFileName(getName());
		else
			name = getName();
		int i;
		if ((i = name.indexOf(".")) >= 0)
			return name.substring(0, i-1)+ ".rssout";
		else
			return name + ".rssout";
	}	
	int saveOutput(boolean isOutputDataSet, boolean isOutputFileWritten)
	{

		// isOutputDataSet writes each computed output set through the filtered writer with domains
		// 4, 0, 1 and 2, matching the COMPUTE_* values, plus the regulated GV set.
		// isOutputFileWritten serializes _output to the .rssout file in the run's directory.
		// Returns 1 when no output exists or the write fails.
		if (isOutputDataSet) {
            _system.updateTSProxyList();
            if(_computeCumLoc && (_cumlocOutputTSData != null))
                writeFilteredOutputTSRecords(4, _cumlocOutputTSData);

            if(_computeReg && (_regOutputTSData != null))
                writeFilteredOutputTSRecords(0, _regOutputTSData);

            if(_computeUnReg && (_unregOutputTSData != null))
                writeFilteredOutputTSRecords(1, _unregOutputTSData);

           if(_computeHoldout && (_holdoutOutputTSDataVec != null))
           {
        	   for(Object hived : _holdoutOutputTSDataVec)
        	   {
        		   TSDataSet tsdsto;
        		   if ( (tsdsto = (TSDataSet) hived) != null)
        		   {
        			   writeFilteredOutputTSRecords(2, tsdsto);
        		   }
        	   }
           }
                        
			if ((_computeReg) && (_regOutputGVData != null)) 
					_regOutputGVData.writeData();						
		}
		if (isOutputFileWritten) {
			if (_output == null) {
				printErrorMessage("RssRun.saveOutput: No output available");
				return 1;
			}
			try {
				Identifier identifier = getIdentifier();					
				  String path = RMAIO.getDirectoryFromPath(identifier.getPath());
				  String newPath = path + "/" + getOutputFileName();
				  Identifier newIdentifier = new Identifier(newPath);
				  Identifier identifierOpenFile;
           	      // newFile is tried only when openFile finds no existing file.
           	      if ((identifierOpenFile = openFile(newIdentifier)) == null) {
           	         identifierOpenFile = newFile(newIdentifier);
           	      }
           	      newIdentifier = identifierOpenFile;
           	      if (newIdentifier == null || newIdentifier.getFile() == null) {
           	    	  printErrorMessage("RssRun.saveOutput: Output identifier or file is null");
           	    	  return 1;
           	      }						
					if (writeOutput(newIdentifier))
						return 0;
					else {
						printErrorMessage("RssRun.saveOutput: Failed to write output");
						return 1;						
					}
			} catch (Exception e) {
				printErrorMessage("RssRun.saveOutput: Execption writing PriroVan output: " + e);
				return 1;
			}
		} 
		return 0;
	}	

	
	public String getOutputFile(boolean isUserName) {
        // Directory of the run file plus the output file name.
        Identifier identifier = getIdentifier();
		  String path = RMAIO.getDirectoryFromPath(identifier.getPath());
		  return  path + "/" + getOutputFileName(isUserName);					
	}	
	
    public RssOutput getOutput()
    	{
           // Cached once read. It looks for the file under the file-safe run name first, then
           // under the raw name; it returns null when neither opens or reading throws.
           if (_output != null) return _output;
           try {
               String outputFilePath = getOutputFile(true);
               Identifier identifier = new Identifier(outputFilePath);
           		Identifier identifierOpenFile;
           		if ((identifierOpenFile = openFile(identifier)) == null) {
           		    System.out.println("RssRun.getOutput: could not get output file for run " + getName());   		
           			String outputFilePath1 = getOutputFile(false);
           			identifier = new Identifier(outputFilePath1);
           			if ((identifierOpenFile = openFile(identifier)) == null) {
               		    System.out.println("RssRun.getOutput: could not get output file for run " + getName());   								
           				return null;   					
           			}
           		}
           		identifier = identifierOpenFile;
            	if (identifier.getFile() == null) {
    				System.out.println("RssRun.getOutput: could not get output file for run " + getName());   				
            		return null;   					
            	}
                _output = new RssOutput();
                _output.setIdentifier(identifier);
                _output.readFile();
    		} catch (Exception e) {
    			System.out.println("Execption reading PriroVan output: " + e);
    			return null;
    		}
            return _output;
    	}
    
	int initCompute()
	{
		// Order matters: managers, a cancel check, time blocks, alternative and lookback checks,
		// zone checks, a second cancel check, a fresh RssOutput, hotstart load, then overrides.
		// Returns 0, 1, or 50 when the system reports a cancel.
		boolean isHotStart = !isIterative();
		printMessage("Computing Using Variant " + _variantName);

        int status;

        if(_logLevel > 4)
            printLogMessage("Loading Managers");

        status = loadMangers();
        if(status != 0)
        {
            printErrorMessage("Failed to load Managers");
            return status;
        }

        if(_system != null && _system.isComputeCanceled())
			return 50;
        
        if(_logLevel > 4)
            printLogMessage("Processing Time Window");

        status = initSimulationTime();
        if(status != 0)
        {
            printErrorMessage("Failed to set up simulation time");
            return status;
        }

        // Lookback checks need the alternative, which loadMangers already required.
        if(_alt != null)
        {
            _alt.setUserInterface(_uiWrapper);
            _alt.initCompute();
            status = checkLookbackConstants();
            if(status == 1)
                return 1;
        }

        // Duplicate zone sort values are fatal.
        status = checkZoneElevations();
        if(status == 1)
            return 1;
        
		if(_system != null && _system.isComputeCanceled())
			return 50;
        
		//Initialize output
		_output = new RssOutput();
		_output.setUnitSystem(getUnitSystem());

		//Initialize certain model variables from previous run
		if(isHotStart)
			_system.initHotstart(_runTimeWindow);

		// Override sets are rebuilt for the run window once the system is loaded; a failure aborts
		// with 1.
		boolean status1 = updateReleaseOverrides();
		if(!status1)
		{
			return 1;
		}

		return 0;
	}
	
    private int checkZoneElevations()
        {
            // For each reservoir's active operation set, every zone's sort value (first seasonal
            // value, else the reference value) must be unique. Example: zones at 100.0, 95.0 and
            // 100.0 collide on the third, which is reported and the rest of that reservoir
            // skipped; other reservoirs are still checked. Undefined values only warn.
            List vector = _system.getElementVectorByClass(hec.rss.model.ReservoirElement.class);
            Map map = new HashMap();
            boolean haveDuplicate = false;
            for(int i = 0; i < vector.size(); i++)
            {
                // The map is cleared per reservoir, so equal values at different reservoirs are
                // allowed.
                map.clear();
                ReservoirElement reservoirelement = (ReservoirElement)vector.get(i);
                OpSet opset = reservoirelement.getReservoirOp().getActiveOpSet();
                List vector1 = opset.getZoneVector();
                for(int j = 0; j < vector1.size(); j++)
                {
                    StorageZone storagezone = (StorageZone)vector1.get(j);
                    SeasonalRecord seasonalrecord = storagezone.getSeasonalRecord();
                    double sortValue;
                    if(seasonalrecord != null && seasonalrecord.size() > 0)
                        sortValue = seasonalrecord.getDataArray()[0];
                    else
                        sortValue = storagezone.getReferenceValue();
                    if(RMAConst.isUndefinedValue(sortValue))
                    {
                        printWarningMessage("No zone sort value found for Reservoir:" + reservoirelement + " Zone:" + storagezone);
                    } else
                    {
                        StorageZone storagezone1 = (StorageZone)map.get(sortValue);
                        if(storagezone1 != null)
                        {
                            printErrorMessage("ERROR: Two or more zones at Reservoir: " + reservoirelement + " have the same zone sort value (" + sortValue + ")!");
                            haveDuplicate = true;
                            break;
                        }
                        map.put(sortValue, storagezone);
                    }
                }

            }

            if(haveDuplicate)
            {
                printErrorMessage("");
                printErrorMessage("Equal zone sort elevations have been found at one or more reservoirs.");
                printErrorMessage("This is not allowed and constitutes a fatal error.");
                printErrorMessage("For zones defined as a function of date, the zone sort value is the value on 01Jan.");
                printErrorMessage("For all other zone specifications, the zone sort value is explicitly defined at the bottom of the zone edit panel.");
                printErrorMessage("You must modify the zone sort value in at least one zone of this reservoir's active operation set to indicate the relative order of the zones.");
                printErrorMessage("No two values may be exactly the same.");
                return 1;
            } else
            {
                return 0;
            }
        }

	int loadMangers() {
		// Loads the alternative and system, registers the run with the system, then builds the
		// input, observed, GV and, when water quality runs, WQ input sets, each switched to a
		// forecast copy when a run id is set. It ends by building the regulated GV output set and
		// returns 1 at the first missing piece.
		if (_logLevel > 5)
		    printLogMessage("Loading PriroVan Alternative: " + _altPath);
		if (getAlternative() == null) {
			printErrorMessage("Failed to load alternative");
			return 1;
		}
		if (_logLevel > 5)
		    printLogMessage("Loading PriroVan System: " + _alt.getSystemPath());
		_system = _alt.getSystem();
		if (_system == null) {
			printErrorMessage("Failed to load RssSystem");
			return 1;
		}
		_system.setRssRun(this);
		if (_logLevel > 5)		
		    printLogMessage("Loading Input Time Series: " + _alt.getInputTSDataPath(_variantName));
		TsVariant variant = _alt.getTsVariant(_variantName);
		_inputTSData = _alt.getInputTSDataSet(variant);
		if (_runId != null) {
				_inputTSData = createForecastInputTSData(_inputTSData, getDSSOutputFile(), _runId);
		}
		// Observed data may be null; only the input TS and GV sets are required.
		_observedTSData = getObservedTSData();
		if (_inputTSData == null) {
			printErrorMessage("Failed to load input TSDataSet");
			return 1;
		}
		String runname = _runId!= null ? _runId : _alt.getName();
		_inputTSData.setAltName(runname);
		_inputGVData = _alt.getInputGVDataSet(variant);
		if (_runId != null) {
				_inputGVData = createForecastInputGVData(_inputGVData, getDSSOutputFile(), _runId);
		}		
		if (_inputGVData == null) {
			printErrorMessage("Failed to load input Global Variable DataSet");
			return 1;
		}
		
		if (_alt.hasWaterQualityOptions() && _alt.getWaterQualityOptions().shouldRunWq()) {
			_inputWQTSData = _alt.getInputWQTSDataSet(variant);
			if (_runId != null) 
				_inputWQTSData = createForecastInputTSData(_inputWQTSData, getDSSOutputFile(), _runId);
			if (_inputWQTSData == null) {
				printErrorMessage("Failed to load input Water Qaulity Variable DataSet");
				return 1;
			}
		}		
		_regOutputGVData = getRegOutputGVData();
		if (_regOutputGVData == null) {
			printErrorMessage("Failed to load output Global Variable DataSet");
			return 1;
		}

		return 0;
	}
	
	int loadInputTimeSeries(RunTimeWindow runtimewindow)
	{
		// Returns 1 without a system.
		if(_system == null)
			return 1;
		long startMils = System.currentTimeMillis();
		printStatus("Loading Input Timeseries");
		_system.updateTSProxyList();
		Vector proxyVec;
		// Proxies default to instantaneous values. With a period-average step, everything except
		// elevation and storage becomes period-average: decided by the model variable's parameter
		// id when known, otherwise by a parameter name starting with elev or stor, case ignored.
		int tsCount = (proxyVec = _system.getActiveTSProxies(null, 1)).size();
		for(int i = 0; i < tsCount; i++)
		{
			TSRecordProxy tsRecordProxy = (TSRecordProxy)proxyVec.get(i);
			tsRecordProxy.setInterpUnitsType("INST-VAL");
			if(runtimewindow.isPerAvgTimeStep())
			{
				ModelVariable modelVariable;
				if((modelVariable = RssModelVariableSet.getModelVariable(tsRecordProxy.getVariableId())) != null)
				{
					int intParamId;
					if((intParamId = modelVariable.getParamId()) != Parameter.PARAMID_ELEV && intParamId != Parameter.PARAMID_STOR)
						tsRecordProxy.setInterpUnitsType("PER-AVER");
					continue;
				}
				String variableName;
				if(!(variableName = tsRecordProxy.getParamName().toLowerCase()).startsWith("elev") && !variableName.startsWith("stor"))
					tsRecordProxy.setInterpUnitsType("PER-AVER");
			}
		}

		// After the first block hindcast proxies are dropped from this list, so their data are
		// neither checked nor loaded again.
		if (_timeBlockNum > 0) {
			// Remove all hindcast TS proxies 
			Iterator<TSRecordProxy> itr =  proxyVec.iterator();
			while(itr.hasNext()) {
				TSRecordProxy tsprox = itr.next();
				if (isHindcastId(tsprox.getVariableId())) {
					// Do not load the holdout/hindcast time series
					itr.remove();
				}
			}
		}

		// Every filtered record is checked for gaps before loading; either failure returns 1.
		if(!checkTSRecords(_inputTSData.getFilteredTSRecords(proxyVec), runtimewindow))
			return 1;
		if(!_inputTSData.loadFilteredTSRecords(proxyVec))
			return 1;

		// Print messages about whether datum conversions were/will be performed
		printDatumConversionMessages(proxyVec);
		
		// Elevation inputs are converted to their element's native datum after the datum messages
		// are printed.
		convertInputTimeSeriesToVerticalDatum(proxyVec);
		// Observed series load only when the alternative uses them and a set exists.
		if(getAlternative().useObsTSData() && _observedTSData != null)
		{
			printMessage("Loading Observed Timeseries");
			_observedTSData.loadTSRecords();
		}
		long endMils = System.currentTimeMillis();
		if(_logLevel > 5)
		    printMessage("Loading Input Timeseries done. took " + (endMils - startMils) + " ms");
		return 0;
	}
	
    protected void printDatumConversionMessages(List tsProxy) 
    {
    	// Picks one message. With no element datum it logs that nothing was converted. Otherwise
    	// it prints a notice and logs the first match of: input data carries a datum, output datum
    	// is NAVD88 or NGVD29, or neither (the input-only message).
    	OutputVerticalDatumType outputVerticalDatumType;
    	RssAlt alternative;
    	
    	alternative = getAlternative();
    	outputVerticalDatumType = alternative.getOutputVerticalDatumType();

    	printLogMessage("\nManaging Native Vertical Datum Information");
    	
    	String msgActionPerformed = "\nNOTE: Vertical Datum conversions of the input and/or output elevation data may have been performed. Please review the compute log for more information.";
    	String msgNothingField = "\nThe Native Vertical Datum for all relevant model elements is set to \"Unspecified\".\nNo Vertical Datum conversions were performed on the input or output data.";
    	String messageConversionDetails    = "\nNOTE: This model contains one or more model elements with a native vertical datum specified. In addition, the input elevation time series data associated with one or more of these model elements also contains vertical datum information.  The vertical datum conversion information defined in the PriroVan model may not match the conversion information carried by the input data.\n\nAs needed, PriroVan used the conversion information contained in each input elevation time series dataset to convert that data to the associated element's native vertical datum as specified in the model.  However, as needed, PriroVan used the conversion information specified in the model when writing the alternative's results to the simulation.dss file.";
    	String messageConversionDetailsTable = "\nNOTE: This model contains one or more model elements with a native vertical datum specified. In addition, the input elevation time series data associated with one or more of these model elements also contains vertical datum information.  The vertical datum conversion information defined in the PriroVan model may not match the conversion information carried by the input data.\n\nAs needed, PriroVan used the conversion information contained in each input elevation time series dataset to convert that data to the associated element's native vertical datum as specified in the model.  However, as needed, PriroVan used the conversion information specified in the model when writing the alternative's results to the simulation.dss file.Please review the information in the following table which shows the vertical datum conversion values used on input and output for each relevant model location.";
    	String messageUseDssVue = messageConversionDetails + "\n\nPlease use HEC-DSSVue to view the vertical datum information for each input elevation time series.  The vertical datum information can be found in the Supplemental Information dialog available from the Display menu of DSSVue";
    	String msgInputDetectedOnly = "\nNOTE: This model contains one or more model elements with a Native Vertical Datum specified.\nHowever, the input elevation time series data associated with these model elements \ndo not contain vertical datum information. PriroVan assumed the input data was already in each location's native datum so no conversion of the input was performed.";

    	String messageOutputDatumFull  = msgInputDetectedOnly + MessageFormat.format("\n\nThe vertical datum selection for the output from this alternative is:  {0}.\nTherefore, as needed, PriroVan used the vertical datum conversion information specified in\nthe model for each relevant model element when writing the alternative's results to the simulation.dss file. ",
    		  new Object[] {outputVerticalDatumType.toString()});
    	String messageOutputDatumFullTable = messageOutputDatumFull + "\n\nPlease review the information in the following table which shows the vertical datum\nconversion values used on output for each relevant model location.";

    	String messageOutputInput = msgInputDetectedOnly + MessageFormat.format("\n\nThe vertical datum selection for the output from this alternative is:  {0}, so no conversion of the results was performed.",
    			new Object[] {outputVerticalDatumType.toString()});

    	boolean hasVerticalDatumType = outputVerticalDatumType.equals(OutputVerticalDatumType.NAVD88) || outputVerticalDatumType.equals(OutputVerticalDatumType.NGVD29);

    	List junctions      =  (List) _system.getElementVector().stream().filter(e -> e instanceof JunctionElement).collect(Collectors.toList());
    	List reservoirs      =  (List) _system.getElementVector().stream().filter(e -> e instanceof ReservoirElement).collect(Collectors.toList());

    	// An element has a vertical datum when its native datum is not "Unspecified"
    	boolean hasVerticalDatum = reservoirs.stream().filter(  e -> !(((ReservoirElement) e).getVerticalDatumSettings().getType().equals(VerticalDatumType.UNSPECIFIED))).count() > 0
    			| junctions.stream().filter(   e -> !(((Junction) ((JunctionElement) e).getFunction()).getVerticalDatumSettings().getType().equals(VerticalDatumType.UNSPECIFIED))).count() > 0;

    	// Counts input proxies accepted by RssRun$TsRecordWithDatumPredicate.
    	long tsHasVerticalDatum = tsProxy.stream().filter(new RssRun$TsRecordWithDatumPredicate()).count();
    	boolean hasVerticalDatumInInputData = tsHasVerticalDatum > 0;

    	if (hasVerticalDatum) {
    		printMessage(msgActionPerformed);
    	} else 
    	{
    		printLogMessage(msgNothingField);
    		return;
    	}

    	if (hasVerticalDatumInInputData)  {
    		printLogMessage(messageUseDssVue);
    		return;
    	}

    	if (hasVerticalDatumType) {
    		printLogMessage(messageOutputDatumFull);
    		return;
    	} 

    	printLogMessage(messageOutputInput);

    	return;
    }
    
    protected void printConversionTable() {
    	return;
    }

	
	/**
	 * Takes list of TSRecordProxy objects containing 
	 * time series with vertical datum. Checks for datum information
	 * and performs conversion as necessary.
	 */
	protected void convertInputTimeSeriesToVerticalDatum(List proxyList)
	{
	    // Only elevation records that carry datum information are converted, to the native datum
	    // of the junction or reservoir that owns them. Records whose key maps to neither a
	    // Function nor an Element, or that have no enclosing junction or reservoir, are left as
	    // read. A VerticalDatumException is logged and the next record handled.
	    for (Object item : proxyList)
	    {
	        TSRecordProxy proxy = (TSRecordProxy) item;
	        TSRecord record = proxy.getTSRecord();

	        if (record != null)
	        {
	            TSRecordImpl tsRecord = (TSRecordImpl) record;

	            if (!tsRecord.hasVerticalDatum())
	                continue;

	            try
	            {
                    ModelVariable var = RssModelVariableSet.getModelVariable(record.getVariableId());

                    // Not an elevation time series. No conversion necessary.
                    if (var.getParamId() != Parameter.PARAMID_ELEV)
                        continue;

                    FLOGGER.atInfo().log("convertInputTimeSeriesToVerticalDatum: TSRecord " + record + " has vertical datum of " + tsRecord.getVerticalDatumContainer());

                    String objectKey = tsRecord.getName();

                    NamedType namedObject = _system.getObjectForKeyString(objectKey);
                    Element resComponent = null;
                    if (namedObject instanceof Function)
                    {
                        Function function = (Function) namedObject;

                        resComponent = function.getElement();
                    }
                    else if (namedObject instanceof Element)
                        resComponent = (Element) namedObject;

                    // Walk up to the enclosing junction or reservoir.
                    while (resComponent != null
                            && !(resComponent instanceof JunctionElement)
                            && !(resComponent instanceof ReservoirElement))
                    {
                        resComponent = resComponent.getParent();
                    }

                    if (resComponent != null)
                    {
                        VerticalDatumSettings settings = null;
                        if (resComponent instanceof JunctionElement)
                        {
                            JunctionElement junctionElement = (JunctionElement) resComponent;
                            Junction myJunction = (Junction)junctionElement.getFunction();
                            settings = myJunction.getVerticalDatumSettings();
                        }
                        else if (resComponent instanceof ReservoirElement)
                        {
                            ReservoirElement myReservoir = (ReservoirElement) resComponent;
                            settings = myReservoir.getVerticalDatumSettings();
                        }

                        if (settings == null)
                            continue;

                        switch (settings.getType())
                        {
                            case NAVD88:
                                tsRecord.toNAVD88();
                                break;
                            case NGVD29:
                                tsRecord.toNGVD29();
                                break;
                            // Example: a local shift to NAVD88 of 2.5 turns a NAVD88 value 102.5
                            // into 100.0. Values equal to the sentinel that checkTSRecords treats
                            // as missing are not shifted.
                            case LOCAL:
                                tsRecord.toNAVD88(); // First to NAVD88.

                                // Then subtract the local shift from NAVD88 to get back to local elevation.
                                double shift = -1.0 * settings.getLocalShiftToNAVD88();
                                double[] tsArray = tsRecord.getTSArray();

                                for (int i = 0; i < tsArray.length; i++)
                                {
                                    if (tsArray[i] != -3.4028234663852886E38)
                                        tsArray[i] += shift;
                                }

                                // Set the local datumSettings to the record.
                                String xml = settings.toVerticalDatumXml();

                                // The record's datum info is replaced with the local settings so
                                // later output sees the local datum.
                                tsRecord.setVerticalDatumInfo(xml);
                                tsRecord.setVerticalDatumContainer(new VerticalDatumContainer(settings.toVerticalDatumXml()));

                                break;
                            default:
                                break;
                        }
                    }
	            }
	            catch (VerticalDatumException vdex)
	            {
                    FLOGGER.atWarning().log(vdex.getMessage());
	            }
	        }
	    }
	}

	
    /** Check input TSRecords for any missing data.
    *   Returns true if no problems with data found.
    *   Returns false if there are any problems with data.
    */
   public boolean checkTSRecords(Vector tsList, RunTimeWindow timeWindow)
   {
       // Makes sure the DSS file manager wrapper is connected, trying once to reconnect if it is
       // missing, dead or throws. Each record is then loaded, and required records, or ones with
       // no model variable, are checked. All records are checked so every problem is reported
       // before false is returned.
       boolean dataError = false;
       //  Check the DSSFileManager wrapper to see if we are connected
       //
       try
       {
           DSSManager remote;
           if ( _dssFileManagerWrapper == null || (remote = (DSSManager)_dssFileManagerWrapper.getRemote()) == null || !remote.isAlive() )
           {
               printLogMessage("RssRun.checkTSRecords: attempting to get DSSFileManager wrapper");
               if (getDSSFileManagerWrapper() == null)
               {
                   printErrorMessage("RssRun ERROR: failed to get DSSFileManager wrapper!" );
                   printErrorMessage("RssRun.checkTSRecords: ERROR: failed to get DSSFileManager wrapper!" );
                   return false;
               }
           }
       }
       catch(RemoteException remoteEx)
       {
           System.out.println("RssRun.checkTSRecords: rmi error on _dssFileManagerWrapper.isAlive() " + remoteEx);
           System.out.println("RssRun.checkTSRecords: attempting to reconnect to DssFileManager");
           _dssFileManagerWrapper = null;
           if (getDSSFileManagerWrapper() == null)
           {
               printErrorMessage("RssRun ERROR: failed to get DSSFileManager wrapper!" );
               System.out.println("RssRun.checkTSRecords: ERROR: failed to get DSSFileManager wrapper!" );
               return false;
           }
       }

       for (int tsCntr=0; tsCntr<tsList.size(); tsCntr++)
       {
           TSRecord ts = (TSRecord)tsList.elementAt(tsCntr);
           if (ts != null)
           {
               // Raw data are loaded for optional records too; only the checks are skipped for
               // them.
               boolean status1 = ts.loadRawTSData();

               ModelVariable var = RssModelVariableSet.getModelVariable (ts.getVariableId());
               if (var == null ||  var.isRequired())
               {
                   if (status1 == false)
                   {
                       dataError = true;
                       System.out.println("checkTSRecords:failed to load TS Record " + ts.getName());
                       printErrorMessage("ERROR: failed to load record ");
                       printTSErrorMsg(ts);
                   }
                   else
                   {
                       //=============================================================
                       // check that timeArray is correct
                       //=============================================================
                       int[] tArray = ts.getTimeArray() ;
                       double[] dArray= ts.getTSArray();
                       boolean check = true;
                       if ( tArray != null   &&  tArray.length > 0 && dArray != null &&  dArray.length > 0)
                       {
                           HecTime lookbackTime = timeWindow.getLookbackTime();
                           HecTime endTime = timeWindow.getEndTime();

                           // hindcast series are only checked in the first time block, up to the start time
                           if (isHindcastId(ts.getVariableId()))
                           {
                               if (_timeBlockNum > 0)
                               {
                                   check = false;
                               }
                               else
                               {
                                   endTime =timeWindow.getStartTime();
                               }
                           }
                           int lookbackT = lookbackTime.value();
                           int endT = endTime.value();
                           int tarrLen = tArray.length;
                           if (check)
                           {
                               // Only values whose time lies within the lookback and end values
                               // are checked, and only the first missing value per record is
                               // reported.
                               for (int i=0;i<dArray.length;i++)
                               {
                                   if (tArray[i] >= lookbackT && tArray[i] <= endT)
                                   {
                                       // look for default missing data
                                       if (dArray[i] == -3.4028234663852886E38)
                                       {
                                           dataError = true;
                                           HecTime hecTime = new HecTime(tArray[i], 1);
                                           System.out.println("checkTSRecords: ERROR: Data is undefined or missing on " + hecTime.toString()  + " for " + ts.getName() + " Path:" + ts.getDSSPathname());
                                           printErrorMessage("ERROR: Data is undefined or missing on " + hecTime.toString());
                                           printTSErrorMsg(ts);
                                           break;
                                       }
                                   }
                               }
                           }
                       }
                       else
                       {
                           // Empty time or value arrays count as a read failure.
                           dataError = true;
                           System.out.println("checkTSRecords:data not read for Time Window. for " +  ts.getName() );
                           printErrorMessage("ERROR: Data not read for Time Window");
                           printTSErrorMsg(ts);
                       }
                   }
               }
               else // skip check of optional tsrecords
               {
                   System.out.println("skipping checks on ts " + ts.getName());
               }
           }
       }
      if (dataError == true)
       {
           System.out.println("checkTSRecords:ERROR loading TS records ");
           return false;
       }
       return true;
   }
   /**
    * prints time series record and database information concerning error
    * @param tsRecord the record that failed the check
    */
   private void printTSErrorMsg(TSRecord tsRecord)
   {
       // Prints the record's location name, DSS file, path, parameter and time window under the
       // error.
       printErrorMessage("PriroVan Time Series location: " + _system.getNameForKeyString(tsRecord.getName()));
       printErrorMessage("dssfile " + tsRecord.getDSSFilename());
       printErrorMessage("dsspath " + tsRecord.getDSSPathname());
       printErrorMessage("param " + tsRecord.getParamName());
       printErrorMessage("timewindow " + tsRecord.getTimeWindowString());
       printMessage(" ");
   }
   
   boolean isHindcastId(int varId)
   {
       // Built once, on the first call: entry 1 at each id in HINDCAST_IDS, 0 elsewhere; later
       // calls are a single lookup.
       if (varIdArray == null)
       {
           varIdArray = new int[211];
           for (int i=0; i<varIdArray.length; i++)
           {
               varIdArray[i] = 0;
           }
           int[] iArray = RssModelVariableConstants.HINDCAST_IDS;
           for (int i=0; i<iArray.length;i++)
           {
               varIdArray[iArray[i]] = 1;
           }
       }
       if (varIdArray[varId] == 1)
           return true;
       return false;
   }

    private int checkLookbackConstants()
   {
        // Fails when the alternative lacks lookback settings the system needs, when a required
        // constant setting is still unset, or when a reservoir has both an elevation-function
        // lookback and a release lookback. Unset settings on state variables only warn.
        printMessage("Initialization Start");
       if (_alt == null)
       {
           printMessage("    Alternative is null in checkLookbackConstants");
           return 1;
       }
       boolean modelHasError = false;
       Vector altHDdata = _alt.getHindcastData();
       List systemHDdata = _system.getHindcastDataList();
       if (checkForMissingLookbackSettings(altHDdata, systemHDdata))
       {
           return 1;
       }

       String resName = "";
       List messages = new ArrayList();

       // go through lookback settings for alternative
       for (int i=0; i<altHDdata.size(); i++)
       {
           HindcastData hdd = (HindcastData) altHDdata.elementAt(i);
           if (hdd.getType() == HindcastData.CONSTANT_TYPE_ID)
           {
               double value = hdd.getValue();
               if (value == Double.NEGATIVE_INFINITY) // show that hindcast data has not been set
               {
                   ModelVariable mv =  RssModelVariableSet.getModelVariable(hdd._varId);
                   String msg = _system.getNameForKeyString(hdd.getObjectKey())+ ", " + mv.getName();

                   // names starting with '~' are not reported
                   if (!msg.startsWith("~"))
                   {
                       // State variables get warnings; every other object type gets an error that
                       // fails the run.
                       if (mv.getObjectType().equalsIgnoreCase("State Variable"))
                       {
                           RssRun$ErrorMsg emsg = new RssRun$ErrorMsg(msg, RssRun$MsgType.Warning);
                           messages.add(emsg);
                       }
                       else
                       {
                           RssRun$ErrorMsg emsg = new RssRun$ErrorMsg(msg, RssRun$MsgType.Error);
                           messages.add(emsg);
                           modelHasError = true;
                       }
                   }
               }
           }
       }
       if (!messages.isEmpty())
       {
           printMessage("Lookback Constant missing for:");
           for (int i=0; i<messages.size(); i++)
           {
               RssRun$ErrorMsg emsg = (RssRun$ErrorMsg) messages.get(i);
               if (emsg.getType() == RssRun$MsgType.Error)
               {
                  printErrorMessage("    " + emsg.getMessage());
               }
               else
               {
                  printWarningMessage("    " + emsg.getMessage());
               }

           }
           printMessage("");
       }
  //=====================
       for (int i=0; i<altHDdata.size(); i++)
       {
           HindcastData hdd = (HindcastData) altHDdata.elementAt(i);
           // A LOOKBACK_ELEV_ID entry conflicts with any LOOKBACK_RELEASE_CONST_ID, LOOKBACK_RELEASE_GC_ID or
           // LOOKBACK_RELEASE_TS_ID entry that resolves to the same
           // reservoir. Only the first such conflict per LOOKBACK_ELEV_ID entry is reported.
           if ( hdd.getType() == HindcastData.LOOKBACK_ELEV_ID)
           {
               // check for lookback constants that conflict with releases
               ReservoirElement resE = findReservoirForHindcastData(hdd);

               // get reservoir name
               NamedType nt = _system.getObjectForKeyString(hdd.getObjectKey());
               // resName comes from an adjustable-flow key; otherwise it keeps the value from an
               // earlier entry or stays empty.
               if (nt instanceof AdjustableFlow)
               {
                   AdjustableFlow rf = (AdjustableFlow) nt;
                   nt = rf.getElement();
                   resName = nt.getName();
               }

               for (int k=0; k<altHDdata.size(); k++)
               {
                   // hdd is reused as the inner loop variable; the outer entry's reservoir was
                   // already saved in resE.
                   hdd = (HindcastData) altHDdata.elementAt(k);
                   if ( hdd.getType() == HindcastData.LOOKBACK_RELEASE_CONST_ID
                           || hdd.getType() == HindcastData.LOOKBACK_RELEASE_GC_ID
                           || hdd.getType() == HindcastData.LOOKBACK_RELEASE_TS_ID)
                   {
                       ReservoirElement resE2 = findReservoirForHindcastData(hdd);

                       if (resE == resE2 )
                       {
                           //then both a release and function of elevation were selected for the same reservoir
                           int varId2 =  hdd.getVariableId();
                           String varName = RssModelVariableSet.getVariableName(varId2);
                           printErrorMessage("Fn of Release has been selected for " + resE + "-"+ varName + " and " + HindcastData.elevationFunctionTypeName +
                                   " for " + resE.getName() + "-" + resName +  "-Lookback Release."  );
                           printErrorMessage("These options cannot be used together on the same reservoir.");
                           modelHasError = true;
                           break;
                       }
                   }
               }
           }
       }
       if (modelHasError)
       {
           return 1;
       }

       return 0;
   }
   
    private boolean checkForMissingLookbackSettings(List altHDdata, List systemHDdata)
   {
       // A system entry matches an alternative entry with the same object key and variable id.
       // Each unmatched entry is listed; those on state variables warn, and the rest make this
       // return true.
       boolean modelHasError = false;


       // go through systemHDdata and see if its in altHDdata
       List tmp = new ArrayList();
       for (int systemIndex=0; systemIndex < systemHDdata.size(); systemIndex++)
       {
           HindcastData systemHD = (HindcastData) systemHDdata.get(systemIndex);
           boolean fnd = false;
           for (int altIndex=0; altIndex < altHDdata.size(); altIndex++)
           {
               HindcastData altHD = (HindcastData) altHDdata.get(altIndex);
               if (systemHD.getObjectKey().equals(altHD.getObjectKey())
                       && systemHD.getVariableId() == altHD.getVariableId())
               {
                   fnd = true;
                   break;
               }
           }
           if (!fnd)
           {
               tmp.add(systemHD);
           }
       }

       if (!tmp.isEmpty())
       {
           printMessage("Failed to find Alternative Lookback Settings for the following:");
           for (int i=0; i<tmp.size(); i++)
           {
               HindcastData td = (HindcastData) tmp.get(i);
               String msg = "    " + _system.getNameForKeyString(td.getObjectKey())+ ", " + RssModelVariableSet.getVariableName(td.getVariableId());
               ModelVariable mv =  RssModelVariableSet.getModelVariable(td._varId);
               if (mv.getObjectType().equalsIgnoreCase("State Variable"))
               {
                   printWarningMessage(msg);
               }
               else
               {
                   printErrorMessage(msg);
                   modelHasError = true;
               }
           }
       }
       return modelHasError;
   }

    public ReservoirElement findReservoirForHindcastData(HindcastData hdd)
   {
       // Control structures walk up the parents to the first reservoir; storage checks only the
       // direct parent of its element. Other key types give null.
       ReservoirElement resE = null;
       NamedType nt = _system.getObjectForKeyString(hdd.getObjectKey());

       if (nt instanceof ControlStructure)
       {
           ControlStructure ctrl = (ControlStructure) nt;
           Element resComponent = ctrl.getElement();

           // find the reservoir
           while (resComponent != null)
           {
               if (resComponent instanceof ReservoirElement)
                   break;
               resComponent = resComponent.getParent();
           }
           if (resComponent instanceof ReservoirElement)
           {
               resE = (ReservoirElement) resComponent;
           }
       }
       else if (nt instanceof Storage)
       {
           Storage st = (Storage) nt;
           Element e1 = st.getElement();
           if (e1 == null)
               return null;
           e1 = e1.getParent();
           if (e1 instanceof ReservoirElement)
           {
               resE = (ReservoirElement) e1;
           }
       }
       return resE;
   }

    public void unloading()
    {
        // Releases the alternative and the cached output when the run is unloaded.
        unloadManagers();
    }  
    
   void unloadManagers()
   {
       // Unloads the alternative from the proxy list and removes the output's callback; the next
       // getAlternative loads a fresh copy.
       if (_alt != null)
       {
           _proxyList.unloadManager(_alt.getIdentifier());
           _alt = null;
       }
       if (_output != null)
       {
           _output.removeCallBack();
           _output = null;
       }
   }
   
   int initSimulationTime()
   {
       // do not show times as beginning of day
       // set period avg time interval
       _runTimeWindow.setShowTimeAsBeginningOfDay(false);
       // Period-average stepping follows the alternative's flow setting.
       _runTimeWindow.setPeriodAvgTimeStep(getAlternative().isPerAvgFlow());
	   
       _timeBlockVec = new Vector();
	   
       _system.updateTSProxyList();

       if (_logLevel > 5)
       {
           printLogMessage("\nRssRun.initSimulationTime: Creating time block");
           printLogMessage("Lookback: " + _runTimeWindow.getLookbackTimeString());
           printLogMessage("Start: " + _runTimeWindow.getStartTimeString());
           printLogMessage("End: " + _runTimeWindow.getEndTimeString());
           printLogMessage("Number of time steps: " + _runTimeWindow.getNumSteps());
       }

       // check time block size
       HecTime startT = new HecTime(_runTimeWindow.getStartTime());
       HecTime endT = new HecTime(_runTimeWindow.getEndTime());
       HecTime lb = new HecTime(_runTimeWindow.getLookbackTime());
       startT.setTimeGranularity(11);
       endT.setTimeGranularity(11);
       lb.setTimeGranularity(11);
       
       // Lookback length is start minus lookback at the same granularity splitTimeWindow uses.
       _lookbackLength = startT.value() - lb.value();
       _loobackLengthInc = lb.getTimeGranularity();
       
       int numLookbackSteps = _runTimeWindow.getNumLookbackSteps();
       // Routing steps equal the lookback step count, and splitTimeWindow copies this to each
       // block.
       _runTimeWindow.setNumRoutingSteps(numLookbackSteps);
       
       // Block length is worked out before the split decision; it is the whole window when memory
       // allows.
       int timeBlockSize = computeTimeBlockLength(_runTimeWindow);

       // The NoTimeBlocking system property, when true, forces a single block.
       if (Boolean.getBoolean("NoTimeBlocking"))
       {
           System.out.println("Time Block: Time Blocking Disabled.");
           _timeBlockVec.add(_runTimeWindow);
       }
       else
       {
    	   try
           {
               // Splits only when the window's minutes exceed the block length. The routing
               // overlap is the lookback span in minutes, e.g. 24 lookback steps of 60 minutes
               // give 1440.
               if ((_runTimeWindow.getNumSteps() * _runTimeWindow.getTimeStepMinutes()) > timeBlockSize)
               {

            	   _timeBlockVec = splitTimeWindow(this,_runTimeWindow,timeBlockSize, 1, (_runTimeWindow.getTimeStepMinutes() * numLookbackSteps), 1);
                   System.out.println("Time Block: Time Window split into " + _timeBlockVec.size() + " blocks.");
               }
               else
               {
                   System.out.println("Time Block: No Time Blocking Required.");
                   _timeBlockVec.add(_runTimeWindow);
               }
           }
           catch(RuntimeException re)
           {
               // A block too small for lookback plus routing (IllegalArgumentException from
               // splitTimeWindow) is reported, and 1 is returned.
               printErrorMessage(re.getMessage());
               return 1;
           }
       }
       
       return 0;
   }
   /*
    * 
    * To calculate the size of each RssOutput block, we need to find out what the available memory is and use only 90% of that. We divide
    * the total size for alternative output by the 90% to determine how much memory the output is going to use compared to what we have.
    * 
    * Determine the total size for the alternative output: input tsdataset, all output tsdatasets.
    * 
    * Determine Heap Size.
    * 
    * Get total memory which is all that you are currently using.
    * 
    * Subtract free memory from total memory to determine how much memory is actually being used.
    * 
    * 
    */
   private int computeTimeBlockLength(RunTimeWindow window)
   {
	   // Counts series across input, output, regulated, unregulated, cumulative local and, with
	   // water quality, WQ output sets; the getters build sets that do not exist yet.
	   int numberOfTimeSeries = 0;
	   
	   numberOfTimeSeries += _inputTSData == null     ? 0 : _inputTSData.getTSRecordCount();
	   TSDataSet outputTSData = getOutputTSData();
	   numberOfTimeSeries += outputTSData == null   ? 0 : outputTSData.getTSRecordCount();
	   
	   TSDataSet regOutputTSData = getRegOutputTSData();
	   if(regOutputTSData      !=null)     numberOfTimeSeries+=regOutputTSData.getTSRecordCount();
	   TSDataSet unregOutputTSData = getUnregOutputTSData();
	   if(unregOutputTSData    !=null)     numberOfTimeSeries+=unregOutputTSData.getTSRecordCount();
	   TSDataSet cumLocOutputTSData = getCumLocOutputTSData();
	   if(cumLocOutputTSData   !=null) 	numberOfTimeSeries+=cumLocOutputTSData.getTSRecordCount();
	   if(shouldComputeWaterQuality())
	   {
		   TSDataSet wqOutputTSData = getWQOutputTSData();
		   if(wqOutputTSData != null)  numberOfTimeSeries+=wqOutputTSData.getTSRecordCount();
	   }

	   //Amount of memory needed to hold all the data
	   long memoryNeeded = ((long) window.getNumSteps() * 8) * (long) (numberOfTimeSeries*1.1) + ( (long) window.getNumSteps() * 4 * numberOfTimeSeries);
	   
	   System.out.println("==========================================================================================");
	   System.out.println("Memory Size needed for TSData = " + memoryNeeded/(1024*1024) + " MB" );
	   
	   printLogMessage("==========================================================================================");
	   printLogMessage("Memory Size needed for TSData = " + memoryNeeded/(1024*1024) + " MB" );

	   Runtime runtime = Runtime.getRuntime();
	   long mem_total = runtime.totalMemory();
	   long mem_free = runtime.freeMemory();
	   long mem_used = mem_total - mem_free;

	   System.getProperty("java.runtime.version");
	   // Only 90% of the maximum heap counts, less what is in use; if that is short, one garbage
	   // collection is requested and the figures are taken again.
	   long maxMem = (long) (runtime.maxMemory() * 0.9);
	   
	   long availableMemory = maxMem - mem_used;
	   
	   if ( availableMemory < memoryNeeded )
	   {
		   runtime.gc( );
		   
		   mem_total = runtime.totalMemory();
		   mem_free = runtime.freeMemory();
		   mem_used = mem_total - mem_free;

		   maxMem = (long) (runtime.maxMemory() * 0.9);
		   
		   availableMemory = maxMem - mem_used;		   
	   }
	   
	   if ( getLogLevel() >= 3 ) 
       {
		   printLogMessage("Max Memory            = " + Double.toString((double)(maxMem/(1024*1024))) + " MB");
		   printLogMessage("Total Memory          = " + Double.toString((double)(runtime.totalMemory( ) / (1024*1024))) + " MB");
		   printLogMessage("Free Memory           = " + Double.toString((double)(runtime.freeMemory( ) / (1024*1024))) + " MB");
		   printLogMessage("Used Memory           = " + Double.toString((double)(mem_used/(1024*1024))) + " MB");
		   printLogMessage("Max Available Memory  = " + Double.toString((double)(availableMemory/(1024*1024))) + " MB");
       }

	   System.out.println("Max Memory            = " + Double.toString((double)(maxMem/(1024*1024))) + " MB");
	   System.out.println("Total Memory          = " + Double.toString((double)(runtime.totalMemory( ) / (1024*1024))) + " MB");
	   System.out.println("Free Memory           = " + Double.toString((double)(runtime.freeMemory( ) / (1024*1024))) + " MB");
	   System.out.println("Used Memory           = " + Double.toString((double)(mem_used/(1024*1024))) + " MB");
	   System.out.println("Max Available Memory  = " + Double.toString((double)(availableMemory/(1024*1024))) + " MB");
	   
	   // Blocks needed is the ratio rounded up, e.g. needing 230 MB with 100 MB available gives
	   // 2.3, so 3 blocks.
	   double ratio = (double) memoryNeeded / (double) availableMemory;
	   double numBlocksNeeded = Math.ceil(ratio);
	   
	   System.out.println("Minimum Number of TimeWindowBlocks Needed = " + numBlocksNeeded);	   

	   printLogMessage("Minimum Number of TimeWindowBlocks Needed = " + numBlocksNeeded);
	   
	   // Under 1.0 the whole window fits, and its length in minutes is returned;
	   // initSimulationTime compares the same product, so no split happens.
	   if(ratio < 1.0)
	   {
		   int tmpSizeOfBlock = window.getNumSteps() * window.getTimeStepMinutes();
		   if ( getLogLevel() >= 3 ) 
	       {
			   printLogMessage("Size of each block = " + Double.toString(tmpSizeOfBlock/1440 ) + " days");
			   printLogMessage("==========================================================================================");
	       }

		   System.out.println("Size of each block = " + Double.toString(tmpSizeOfBlock/1440 ) + " days");
		   System.out.println("==========================================================================================");
		   return tmpSizeOfBlock;
	   }

	   // Otherwise the window minutes are divided among the blocks and rounded down to whole step
	   // intervals (1,440 minutes per unit when the time increment is 3, else 60). Example:
	   // 525,600 minutes of 1-hour steps over 3 blocks is 175,200 minutes, 2,920 intervals of 60,
	   // so 175,200.
	   double minutesPerBlock = Math.ceil(window.getNumSteps() * window.getTimeStepMinutes() / numBlocksNeeded);

	   //Specify block size as a multiple of the block interval
	   int timeBlockIncrement = ( window.getTimeIncrement() == 3 ?  24*60 : 60 );
	   int blockInterval = timeBlockIncrement * window.getTimeStep();

	   double numBlockIntervals = Math.floor(minutesPerBlock / blockInterval);

	   double tmpSizeOfBlock = numBlockIntervals * blockInterval;

	   System.out.println("Size of each block = " + Double.toString(tmpSizeOfBlock/1440 ) + " days");
	   System.out.println("==========================================================================================");

	   if ( getLogLevel() >= 3 ) 
	   {
		   printLogMessage("Size of each block = " + Double.toString(tmpSizeOfBlock/1440 ) + " days");
		   printLogMessage("==========================================================================================");
	   }

	   // Capped so the cast to int cannot overflow.
	   if(tmpSizeOfBlock >= Integer.MAX_VALUE)
		   tmpSizeOfBlock = Integer.MAX_VALUE;
	   
	   return  (int) tmpSizeOfBlock;
   }

    public List<RunTimeWindow> getTimeBlocks() {
        // Returns a copy; before initSimulationTime it is a one-element list holding the run
        // window itself.
        if (_timeBlockVec == null) {
            return new ArrayList<>(Arrays.asList(getRunTimeWindow()));
        }

        return new ArrayList<>(_timeBlockVec);
    }

    /**
     * Returns the number of lookback steps of the run time window.
     *
     * @return The number of lookback steps
     */
    public int getRoutingTimeSteps() {
        return _runTimeWindow.getNumLookbackSteps();
    }

    /**
     * Split a RunTimeWindow into smaller 'blocks' for the time block simulation.
     *
     * @param blockSize duration of each block in 'blockTimeType' units.
     * @param blockTimeType time type for blockSize: 2 for hours, 3 for days, any other non-zero value for minutes; 0 (seconds) is rejected.
     * @param routingSize overlap between consecutive blocks in 'routingTimeType' units.
     * @param routingTimeType time type for routingSize: 2 for hours, 3 for days, any other non-zero value for minutes; 0 (seconds) is rejected.
     * @return The vector of time windows.
     */
    private static Vector splitTimeWindow(RssRun run, RunTimeWindow runWindow, int blockSize, int blockTimeType, int routingSize, int routingTimeType) {
        // Example, as minute offsets from the start: a 144,000-minute window, 1,440 minutes of
        // lookback and routing, and 43,200-minute blocks give ceil(144,000/41,760) = 4 blocks.
        // Block 0 ends at 43,200; block 1 runs 41,760 to 84,960 with lookback 40,320; block 2 runs
        // 83,520 to 126,720; block 3 is clipped to end at 144,000.
        int tsType;
        int tsOffset;

        if (blockTimeType == 0 || routingTimeType == 0) {
            throw new IllegalArgumentException("Time types cannot by of type second");
        }
        tsOffset = runWindow.getTimeStep();
        tsType = runWindow.getTimeIncrement();
        Vector newTimeWindowList;

        HecTime actualBlockSize;

        HecTime runStartTime;
        HecTime runEndTime;
        HecTime runLookback;
        int numRoutingSteps;

        int timeWinSize;
        int lookBackSize;

        // all sizes below are in minutes
        runStartTime = new HecTime(runWindow.getStartTime());
        runEndTime = new HecTime(runWindow.getEndTime());
        runLookback = new HecTime(runWindow.getLookbackTime());
        numRoutingSteps = runWindow.getNumRoutingSteps();

        runStartTime.setTimeGranularity(11);
        runEndTime.setTimeGranularity(11);
        runLookback.setTimeGranularity(11);

        timeWinSize = runEndTime.value() - runStartTime.value();
        lookBackSize = runStartTime.value() - runLookback.value();

        // Sizes given in hours or days are turned into minutes; other non-zero types are taken as
        // minutes.
        switch (blockTimeType) {
            case 2:
                blockSize = blockSize * 60;
                break;
            case 3:
                blockSize = blockSize * 24 * 60;
                break;
        }

        switch (routingTimeType) {
            case 2:
                routingSize = routingSize * 60;
                break;
            case 3:
                routingSize = routingSize * 24 * 60;
                break;
        }

        // Each block must hold the lookback plus the routing overlap.
        if (blockSize < lookBackSize + routingSize) {
            throw new IllegalArgumentException("Time Window Block Size cannot be smaller than the sum of lookback and routing times!");
        }
        if (blockSize >= timeWinSize) // no need to split
        {
            newTimeWindowList = new Vector();
            newTimeWindowList.add(runWindow);
            return newTimeWindowList;
        }

        // Each block after the first adds blockSize - routingSize of new time, which gives this
        // count.
        int numBlocks = (int) Math.ceil((double) timeWinSize / (double) (blockSize - routingSize));

        newTimeWindowList = new Vector();
        for (int i = 0; i < numBlocks; i++) {
            RunTimeWindow ranWin;
            if (i == 0) {
                actualBlockSize = new HecTime();
                actualBlockSize.set(runStartTime.value() + blockSize);
                ranWin = new RunTimeWindow(runStartTime, actualBlockSize, runLookback);
            } else {
                RunTimeWindow prevDate;
                HecTime date2;
                HecTime date4;

                prevDate = (RunTimeWindow) newTimeWindowList.get(i - 1);
                date2 = new HecTime();
                // Each later block starts routingSize before the previous end and keeps the run's
                // lookback span ahead of its own start.
                date2.set(prevDate.getEndTime().value() - routingSize);
                ranWin = new RunTimeWindow();
                ranWin.setStartTime(date2);
                int lookbackNew = date2.value() - lookBackSize;
                HecTime date3 = new HecTime();
                date3.set(lookbackNew);
                ranWin.setLookbackTime(date3);
                date4 = new HecTime();
                // Once a block reaches the run end it is clipped there and the loop stops, even if
                // fewer than numBlocks blocks were made.
                if ((prevDate.getEndTime().value() + blockSize - routingSize) >= runEndTime.value()) {
                    date4.set(runEndTime.value());
                    i = numBlocks;
                } else {
                    date4.set(prevDate.getEndTime().value() + blockSize - routingSize);
                }
                ranWin.setEndTime(date4);
            }
            // Every block carries the run's routing steps, time step and period-average setting.
            ranWin.setNumRoutingSteps(numRoutingSteps);
            ranWin.setTimeStep(tsOffset, tsType);
            ranWin.setTimeBlockIndex(i);
            ranWin.setPeriodAvgTimeStep(runWindow.isPerAvgTimeStep());
            newTimeWindowList.add(ranWin);
        }

        Boolean.getBoolean("DEBUG_TIMEWINDOW_SPLIT");

        if (run != null && (run.getLogLevel() >= 3)) {
            run.printLogMessage("      Results of Splitting Time Window     ");
            run.printLogMessage("LookbackTime        StartTime       EndTime");
            run.printLogMessage("------------------------------------------------");
        }
        System.out.println("      Results of Splitting Time Window     ");
        System.out.println("LookbackTime        StartTime       EndTime");
        System.out.println("------------------------------------------------");
        for (int i = 0; i < newTimeWindowList.size(); i++) {
            RunTimeWindow ranWin;
            ranWin = (RunTimeWindow) newTimeWindowList.get(i);
            System.out.println(ranWin.getLookbackTime().dateAndTime(4)
                    + "\t" + ranWin.getStartTime().dateAndTime(4)
                    + "\t" + ranWin.getEndTime().dateAndTime(4));
            if (run != null && (run.getLogLevel() >= 3)) {
                run.printLogMessage(ranWin.getLookbackTime().dateAndTime(4)
                        + "\t" + ranWin.getStartTime().dateAndTime(4)
                        + "\t" + ranWin.getEndTime().dateAndTime(4));
            }
        }
        return newTimeWindowList;
    }

    TSDataSet createOutputTSData(String runId) {
        // Regulated domain with suffix REG, so this also replaces _regOutputTSData.
        return createOutputTSData(runId, "REG", 0);
    }

    public TSDataSet createOutputTSData(String runId, String outputSuffix, int outputDomain) {
        // Builds one record per active proxy of the domain, pointing at the DSS output file with a
        // path from constructTSRecordProxyDssPath. Proxies with no record, no path, or (for
        // ordinary ids) no model variable are skipped. The set is stored in the field for domains
        // 0, 1 and 4.
        TSDataSet output;

        output = new TSDataSet();
        output.setName("OutputTS for " + runId);
        output.setWorkspace(getWorkspace());
        output.setProxyList(this.getProxyList());

        _system.updateTSProxyList();
        Vector activeProxies;
        // A null proxy list returns null before anything is stored.
        if ((activeProxies = _system.getActiveTSProxies(null, 0, outputDomain)) == null) {
            return null;
        }

        // The F part is cached here, so all paths in this set share it.
        updateOutputFPart();
        outputSuffix = "-" + outputSuffix;

        // Flow, stage and power records take PER-AVER when the alternative uses period-average
        // flow, else INST-VAL.
        String defaultUnitType = "INST-VAL";
        if (_alt.isPerAvgFlow()) {
            defaultUnitType = "PER-AVER";
        }

        WaterAccountSet activeWaterAccountSet = _alt.getWaterAccountSet();
        // Water-account series are added only to regulated output and only when a water-account
        // set is selected, meaning its index is not Integer.MIN_VALUE.
        if ((_alt.getWaterAccountSetIndex() != Integer.MIN_VALUE) && (activeWaterAccountSet != null) && (outputDomain == 0)) {
            // add active water accounts to ts data set
            for (int waIndex = 0; waIndex < activeWaterAccountSet.getWaterAccounts().size(); waIndex++) {
                WaterAccount wa = activeWaterAccountSet.getWaterAccounts().get(waIndex);
                wa.setSystem(_alt.getSystem());
                RssTSLocationObject tsLocObj = (RssTSLocationObject) wa;
                tsLocObj.clearTSProxyList();
                boolean updateDeficit = false;
                // Deficit series are refreshed only when a forward or reverse water-account yield
                // analysis uses this account's rules.
                if (_alt.useYieldAnalysis()) {
                    List ruleComps = null;
                    if ((_alt.getSelectedYieldAnalysis() == YieldAnalysisType.WATER_ACCOUNT)
                            && _alt.getWaterAccountYieldAnalysis() != null) {
                        ruleComps = _alt.getWaterAccountYieldAnalysis().getYieldAnalysisRuleRefs(_system);
                        updateDeficit = wa.checkUsesRule(_system, ruleComps);
                    } else if ((_alt.getSelectedYieldAnalysis() == YieldAnalysisType.REVERSE_WATER_ACCOUNT)
                            && _alt.getReverseWaterAccountYieldAnalysis() != null) {
                        ruleComps = _alt.getReverseWaterAccountYieldAnalysis().getYieldAnalysisRuleRefs(_system);
                        updateDeficit = wa.checkUsesRule(_system, ruleComps);
                    }
                }
                wa.updateTSProxyList(updateDeficit);

                wa.getActiveTSProxies(activeProxies, 0);
            }
            // check for default WA's too
            int numElems = _system._elementVector.size();
            for (int elemIndex = 0; elemIndex < numElems; elemIndex++) {
                Element cmp = (Element) _system._elementVector.elementAt(elemIndex);
                if (cmp != null) {
                    if (cmp instanceof ReservoirElement) {
                        ReservoirElement r = (ReservoirElement) cmp;
                        WaterAccount wa = r.getDefaultWaterAccount();
                        if (wa != null) {
                            wa.updateTSProxyList(false);
                            wa.getActiveTSProxies(activeProxies, 0);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < activeProxies.size(); i++) {
            TSRecord tsRec;
            TSRecordProxy proxy;
            proxy = (TSRecordProxy) activeProxies.elementAt(i);
            if (proxy == null) {
                continue;
            }

            tsRec = output.createTSRecord(proxy.getName(), proxy.getVariableId(), proxy.getParamName());
            if (tsRec == null) {
                continue;
            }

            tsRec.setDSSFilename(this.getDSSOutputFile());
            String path = constructTSRecordProxyDssPath(proxy, outputSuffix);
            if (path == null) {
                continue;
            }

            tsRec.setDSSPathname(path);

            if ((tsRec instanceof IVerticalDatum) && proxy.hasVerticalDatum()) {
                try {
                    ((IVerticalDatum) tsRec).setVerticalDatumInfo(proxy.getVerticalDatumInfo());
                } catch (VerticalDatumException ex) {
                    Logger.getLogger(RssRun.class.getName()).log(Level.INFO, null, ex);
                }
            }

            int varId = proxy.getVariableId();
            if (varId >= 0) {
                ModelVariable mv = RssModelVariableSet.getModelVariable(varId);
                // Units come from the model variable's unit string when it has one; otherwise from
                // pump-rule hours or counts, a state variable's parameter type, or the parameter
                // id, in the run's unit system.
                if ((mv == null) || (mv.getUnitString() == null)) {
                    if ((varId == VID_PUMPRULE_HOURS) || (varId == VID_PUMPRULE_HOURS_CAP)
                            || (varId == VID_PUMPRULE_UNITHOURS) || (varId == VID_PUMPRULE_UNITHOURS_CAP)) {
                        tsRec.setUnits("hours");
                    } else if ((varId == VID_PUMPRULE_NUMPUMP) || (varId == VID_PUMPRULE_NUMPUMP_CAP)) {
                        tsRec.setUnits("count");
                    } else if (varId == VID_STATE_VAR) {
                        StateVariable sv = (StateVariable) proxy.getParent();
                        tsRec.setUnits(Parameter.getUnitsStringForSystem(sv.getParamType(), this.getUnitSystem()));
                    } else {
                        if (mv == null) {
                            continue;
                        }

                        tsRec.setUnits(Parameter.getUnitsStringForSystem(mv.getParamId(), this.getUnitSystem()));
                    }
                } else {
                    tsRec.setUnits(mv.getUnitString());
                }

                // Unit type is the model variable's own string when set; otherwise PER-CUM for
                // energy and pump volumes or hours, PER-AVER for pump flows and counts, the
                // default type for flow, stage and power, and INST-VAL for the rest.
                if ((mv == null) || (mv.getUnitTypeString() == null)) {
                    if (((mv != null) && (mv.getParamId() == Parameter.PARAMID_ENERGY))
                            || (varId == VID_PUMPRULE_VOL)
                            || (varId == VID_PUMPRULE_VOL_CAP)
                            || (varId == VID_PUMPRULE_HOURS)
                            || (varId == VID_PUMPRULE_HOURS_CAP)
                            || (varId == VID_PUMPRULE_UNITHOURS)
                            || (varId == VID_PUMPRULE_UNITHOURS_CAP)) {
                        tsRec.setUnitsType("PER-CUM");
                    } else if ((varId == VID_PUMPRULE_FLOWINST)
                            || (varId == VID_PUMPRULE_FLOWINST_CAP)
                            || (varId == VID_PUMPRULE_FLOWAVG)
                            || (varId == VID_PUMPRULE_FLOWAVG_CAP)
                            || (varId == VID_PUMPRULE_NUMPUMP)
                            || (varId == VID_PUMPRULE_NUMPUMP_CAP)) {
                        tsRec.setUnitsType("PER-AVER");
                    } else {
                        if ((mv != null) && ((mv.getParamId() == Parameter.PARAMID_FLOW)
                                || (mv.getParamId() == Parameter.PARAMID_STAGE)
                                || (mv.getParamId() == Parameter.PARAMID_POWER))) {
                            tsRec.setUnitsType(defaultUnitType);
                        } else {
                            tsRec.setUnitsType("INST-VAL");
                        }
                    }
                } else {
                    tsRec.setUnitsType(mv.getUnitTypeString());
                }
            } else {
                // Negative ids have no model variable, so units are chosen from the parameter name
                // in English units; anything unmatched is given flow units.
                if (proxy.getParamName().indexOf("Stor") >= 0 || proxy.getParamName().indexOf("STOR") >= 0) {
                    tsRec.setUnits(ModelConst.ENGLISH_VOLUME_UNIT);
                } else if (proxy.getParamName().contains("Elev") || proxy.getParamName().contains("ELEV")) {
                    tsRec.setUnits(ModelConst.ENGLISH_LENGTH_UNIT);
                } else if (proxy.getParamName().indexOf("Area") >= 0 || proxy.getParamName().indexOf("AREA") >= 0) {
                    tsRec.setUnits(ModelConst.ENGLISH_AREA_UNIT);
                } else if (proxy.getParamName().equals(ModelConst.STAGE_TYPE_NAME)) {
                    tsRec.setUnits(ModelConst.ENGLISH_STAGE_UNIT);
                } else {
                    tsRec.setUnits(ModelConst.ENGLISH_FLOW_UNIT);
                }
            }
        }

        // Holdout (2) and pulse-routing (3) sets are only returned, so holdOutCompute keeps its
        // own list.
        switch (outputDomain) {
            case 0:
                _regOutputTSData = output;
                break;
            case 1:
                _unregOutputTSData = output;
                break;
            case 4:
                _cumlocOutputTSData = output;
                break;
            default:
        }

        return output;
    }

    public TSDataSet createOutputWQTSData(String runId) {
        // Needs _wqRun for the active WQ proxies and returns null without it. Paths use an empty
        // suffix, so parameter names are kept; every record is INST-VAL, with units from the model
        // variable when it has them.
        TSDataSet output;

        output = new TSDataSet();
        output.setName("WQ OutputTS for " + runId);
        output.setWorkspace(getWorkspace());
        output.setProxyList(this.getProxyList());

        _system.updateTSProxyList();
        if (_wqRun == null) {
            return null;
        }
        List activeProxies;
        if ((activeProxies = _system.getActiveWaterQualityTSProxies(_wqRun)) == null) {
            return null;
        }

        updateOutputFPart();

        int varId;
        TSRecordProxy proxy;
        for (Iterator iterator = activeProxies.iterator(); iterator.hasNext(); ) {
            proxy = (TSRecordProxy) iterator.next();
            varId = proxy.getVariableId();
            TSRecord tsRec = output.createTSRecord(proxy.getName(), varId, proxy.getParamName());
            if (tsRec == null) {
                continue;
            }

            tsRec.setDSSFilename(this.getDSSOutputFile());
            String path = constructTSRecordProxyDssPath(proxy, "");
            if (path == null) {
                continue;
            }

            tsRec.setDSSPathname(path);

            ModelVariable mv = RssModelVariableSet.getModelVariable(varId);
            if ((mv != null) && (mv.getUnitString() != null)) {
                tsRec.setUnits(mv.getUnitString());
            }

            tsRec.setUnitsType(DssDataType.INST_VAL.toString());
        }
        _wqOutputTSData = output;

        return output;
    }

    public GVDataSet createOutputGVData(String runId, String outputSuffix, int outputDomain) {
        // One data record per output global variable, each pointed at the DSS output file and,
        // when a path can be built, linked both ways with its variable and this set. Variables
        // with no record or path are logged and skipped; a system with no outputs gives null.
        GVDataSet gvDataSet = null;

        gvDataSet = new GVDataSet();
        gvDataSet.setName("OutputGV for " + runId);
        gvDataSet.setWorkspace(getWorkspace());
        gvDataSet.setProxyList(this.getProxyList());
        gvDataSet.setUserInterface(_uiWrapper);
        gvDataSet.setAltName(runId);

        List outputs;
        if ((outputs = _system.getOutputGlobalVariables()) == null) {
            return null;
        }

        outputSuffix = "-" + outputSuffix;

        GlobalVariable globalVariable;
        GlobalVariableData data;
        String path;
        _alt.isPerAvgFlow();

        for (int i = 0; i < outputs.size(); i++) {
            globalVariable = (GlobalVariable) outputs.get(i);
            if (globalVariable == null) {
                continue;
            }

            data = gvDataSet.createGVRecord(globalVariable.getType(), globalVariable.getIndex());
            if (data == null) {
                printLogMessage("Failed to initialize GlobalVariable " + globalVariable);
                continue;
            }

            data.setDSSFilename(this.getDSSOutputFile());
            path = constructGvDssPath(globalVariable, outputSuffix);
            if (path != null) {
                data.setDSSPathname(path);
                globalVariable.setGlobalVariableData(data);
                data.setGVDataSet(gvDataSet);
            } else {
                printLogMessage("Failed to get DSS path for GlobalVariable " + data.getName());
            }
        }
        return gvDataSet;
    }

    TSDataSet createReleaseDecisionTSData(String runId, String outputSuffix, int outputDomain) {
        // Like createOutputTSData but limited to pool net inflow, elevation and outflow, pump
        // average flow, node flow and the rule, constraint and zone ids. The set is not stored in
        // any field.
        TSRecordProxy proxy;
        TSDataSet output = new TSDataSet();
        output.setWorkspace(getWorkspace());
        output.setProxyList(this.getProxyList());

        _system.updateTSProxyList();
        Vector activeProxies;
        if ((activeProxies = _system.getActiveTSProxies(null, 0, outputDomain)) == null) {
            return null;
        }

        updateOutputFPart();

        outputSuffix = "-" + outputSuffix;

        String defaultUnitType = "INST-VAL";
        if (_alt.isPerAvgFlow()) {
            defaultUnitType = "PER-AVER";
        }
        for (int i = 0; i < activeProxies.size(); i++) {
            TSRecord tsRec = null;
            proxy = (TSRecordProxy) activeProxies.elementAt(i);
            if (proxy == null) {
                continue;
            }

            int varId = proxy.getVariableId();
            if ((varId == VID_POOL_NETINFLOW) || (varId == VID_POOL_ELEV) || (varId == VID_OPCTRL_RULEID)
                    || (varId == VID_POOL_OUTFLOW) || (varId == VID_PUMP_FLOWAVG) || (varId == VID_NODE_FLOW)
                    || (varId == VID_OPCTRL_CONSTRAINTID) || (varId == VID_OPCTRL_ZONEID)) {
                tsRec = output.createTSRecord(proxy.getName(), proxy.getVariableId(), proxy.getParamName());
            }
            if (tsRec == null) {
                continue;
            }

            tsRec.setDSSFilename(this.getDSSOutputFile());
            tsRec.setDSSPathname(constructTSRecordProxyDssPath(proxy, outputSuffix));

            if (varId >= 0) {
                ModelVariable mv = RssModelVariableSet.getModelVariable(varId);
                if ((varId == VID_PUMPRULE_HOURS) || (varId == VID_PUMPRULE_HOURS_CAP)
                        || (varId == VID_PUMPRULE_UNITHOURS) || (varId == VID_PUMPRULE_UNITHOURS_CAP)) {
                    tsRec.setUnits("hours");
                } else if ((varId == VID_PUMPRULE_NUMPUMP) || (varId == VID_PUMPRULE_NUMPUMP_CAP)) {
                    tsRec.setUnits("count");
                } else if (varId == VID_STATE_VAR) {
                    StateVariable sv = (StateVariable) proxy.getParent();
                    tsRec.setUnits(Parameter.getUnitsStringForSystem(sv.getParamType(), this.getUnitSystem()));
                } else {

                    if (mv == null) {
                        continue;
                    }

                    tsRec.setUnits(Parameter.getUnitsStringForSystem(mv.getParamId(), this.getUnitSystem()));
                }
                if ((mv.getParamId() == Parameter.PARAMID_ENERGY)
                        || (varId == VID_PUMPRULE_VOL)
                        || (varId == VID_PUMPRULE_VOL_CAP)
                        || (varId == VID_PUMPRULE_HOURS)
                        || (varId == VID_PUMPRULE_HOURS_CAP)
                        || (varId == VID_PUMPRULE_UNITHOURS)
                        || (varId == VID_PUMPRULE_UNITHOURS_CAP)) {
                    tsRec.setUnitsType("PER-CUM");
                } else if ((varId == VID_PUMPRULE_FLOWINST)
                        || (varId == VID_PUMPRULE_FLOWINST_CAP)
                        || (varId == VID_PUMPRULE_FLOWAVG)
                        || (varId == VID_PUMPRULE_FLOWAVG_CAP)
                        || (varId == VID_PUMPRULE_NUMPUMP)
                        || (varId == VID_PUMPRULE_NUMPUMP_CAP)) {
                    tsRec.setUnitsType("PER-AVER");
                } else {
                    if ((mv.getParamId() == Parameter.PARAMID_FLOW)
                            || (mv.getParamId() == Parameter.PARAMID_STAGE)
                            || (mv.getParamId() == Parameter.PARAMID_POWER)) {
                        tsRec.setUnitsType(defaultUnitType);
                    } else {
                        tsRec.setUnitsType("INST-VAL");
                    }
                }
            } else {
                if (proxy.getParamName().indexOf("Stor") >= 0 || proxy.getParamName().indexOf("STOR") >= 0) {
                    tsRec.setUnits(ModelConst.ENGLISH_VOLUME_UNIT);
                } else if (proxy.getParamName().indexOf("Elev") >= 0 || proxy.getParamName().indexOf("ELEV") >= 0) {
                    tsRec.setUnits(ModelConst.ENGLISH_LENGTH_UNIT);
                } else if (proxy.getParamName().indexOf("Area") >= 0 || proxy.getParamName().indexOf("AREA") >= 0) {
                    tsRec.setUnits(ModelConst.ENGLISH_AREA_UNIT);
                } else if (proxy.getParamName().equals(ModelConst.STAGE_TYPE_NAME)) {
                    tsRec.setUnits(ModelConst.ENGLISH_STAGE_UNIT);
                } else {
                    tsRec.setUnits(ModelConst.ENGLISH_FLOW_UNIT);
                }
            }
        }
        return output;
    }

    public void updateOutputFPart() {
        // Freezes the current F part; later run-id changes no longer affect it until
        // setOutputFPart replaces the cache.
        _outputFpart = getOutputFPart();
    }

    public String constructTSRecordProxyDssPath(TSRecordProxy proxy, String runId) {
        // Parts: A empty, B the display name for the key, C the parameter, D the lookback date, E
        // the time step, F the output F part. runId is the suffix: flow, stage and elevation get
        // it unless it is -REG, so "Flow" with "-UNREG" gives "Flow-UNREG" and with "-REG" stays
        // "Flow".
        String tokens[] = new String[6];
        tokens[0] = "";
        tokens[1] = _system.getNameForKeyString(proxy.getName());
        tokens[2] = proxy.getParamName();

        if ((tokens[2].equals("FLOW") || tokens[2].equals("Flow")) && (!runId.equals("-REG"))) {
            tokens[2] += runId;
        } else if (tokens[2].equalsIgnoreCase("Flow-In") && runId.equals("-UNREG") && ((proxy.getParent() instanceof Junction)
                && (((Junction) proxy.getParent()).getElement() instanceof JunctionElement))) {
            // Junction inflow is suffixed only for unregulated output.
            tokens[2] += runId;
        } else if (tokens[2].equals(ModelConst.STAGE_TYPE_NAME) && !runId.equals("-REG")) {
            tokens[2] += runId;
        } else if (tokens[2].equals(ModelConst.ELEV_TYPE_NAME) && !runId.equals("-REG")) {
            tokens[2] += runId;
        } else if (tokens[2].equals(ReservoirElement.STORAGE)) {
            // Reservoir storage and elevation names map to the standard type names, with no
            // suffix.
            tokens[2] = ModelConst.STORAGE_TYPE_NAME;
        } else if (tokens[2].equals(ReservoirElement.ELEVATION)) {
            tokens[2] = ModelConst.ELEV_TYPE_NAME;
        } else if (tokens[2].length() == 0) {
            // An empty parameter takes the suffix as its name, except for regulated output, where
            // null means no record is made.
            if (runId.equalsIgnoreCase("-reg")) {
                return null;
            } else {
                tokens[2] = runId;
            }
        }
        tokens[3] = _runTimeWindow.getLookbackDateString();
        tokens[4] = _runTimeWindow.getTimeStepString(0);
        tokens[5] = getOutputFPart();

        String path = DSSPathString.getPathname(tokens);
        return path;
    }

    public String constructWQTSRecordProxyDssPath(TSRecordProxy proxy) {
        // Unlike the flow paths, D is the start date and E comes from the WQ time step in minutes
        // applied to a copy of the run window.
        String tokens[] = new String[6];
        tokens[0] = "";
        tokens[1] = _system.getNameForKeyString(proxy.getName());
        tokens[2] = proxy.getParamName();
        tokens[3] = _runTimeWindow.getStartDateString();
        int timestepMinutes = this._alt.getWaterQualityOptions().getTimestepMinutes();
        RunTimeWindow wqRunTimeWindow = new RunTimeWindow(_runTimeWindow);
        wqRunTimeWindow.setTimeStep(timestepMinutes, 1);
        tokens[4] = wqRunTimeWindow.getTimeStepString(0);
        tokens[5] = getOutputFPart();
        String path = DSSPathString.getPathname(tokens);
        return path;
    }

    public String constructGvDssPath(GlobalVariable gv, String DSS_f) {
      // Time-series variables get their parameter, the lookback date and the time step; others get
      // their type name in D and, for scalars, the scalar type in E. Table variables put their
      // values key in C.
      String[] pathname = new String[]{"", "", "", "", "", ""};
      Arrays.fill(pathname, "");

      pathname[1] = _system.getNameForKeyString(gv.getName());
      if (gv instanceof TableGlobalVariable) {
        pathname[2] = GlobalVariableUtils.tableValuesKey((TableGlobalVariable) gv);
      }

      if (gv.getType() == GlobalVariableType.TIME_SERIES) {
        pathname[2] = ((TimeSeriesGlobalVariable) gv).getParameter();
        pathname[3] = _runTimeWindow.getLookbackDateString();
        pathname[4] = _runTimeWindow.getTimeStepString(0);
      } else {
        pathname[3] = gv.getType().toString();
        if (gv instanceof ScalarGlobalVariable) {
          pathname[4] = GlobalVariableUtils.scalarTypeName((ScalarGlobalVariable) gv);
        }
      }
      pathname[5] = getOutputFPart();

      String aString = DSSPathString.getPathname(pathname);
      return aString;
    }

    /**
     * Method to return output F Part
     *
     * If not set, returns the portion of the Run ID to be used for model name,
     * or the run's name if there is no Run ID.
     *
     * @return	  - the output F Part for generated output DSS paths.
     **/
    @Scriptable
    public String getOutputFPart() {
        // Example: with no cached part and run id "ABC0102", the default _modelPos of 3 gives
        // "ABC"; with no run id the run name is used.
        if (_outputFpart != null) {
            return _outputFpart;
        } else if (_runId == null) {
            return this.getName();
        } else {
            return _runId.substring(0, _modelPos);
        }
    }

    public void setOutputFPart(String outputFPart) {
        _outputFpart = outputFPart;
    }

    /**
     * Method to return path to DSS output file
     *
     * If not set, builds the full path from the workspace path and the
     * output file name.
     *
     *
     * @return    - the full path to DSS file for output.
     **/
    @Scriptable
    public String getDSSOutputFile() {

        // Example: workspace /w and the default name give /w/rss/rssout.dss, which is then cached.
        // A failed workspace lookup returns the relative name without caching.
        if (_outputDSSFilePath != null) {
            return _outputDSSFilePath;
        }

        if (RMAIO.isFullPath(_outputDSSFileName)) {
            return _outputDSSFileName;
        }

        try {
            RmiWorkspace rWS = (RmiWorkspace) _Workspace.getRemote();
            _outputDSSFilePath = rWS.getWorkspacePath() + "/" + _outputDSSFileName;

        } catch (Exception exWS) {
            return _outputDSSFileName;
        }

        return _outputDSSFilePath;
    }

    public void setForecastDir(String rss_forecastDir) {
        _forecastDir = rss_forecastDir;
    }

    /**
     * Method to set path to DSS Output File
     *
     * @param   outputDSSFilePath	- Value to assign.
     **/
    public void setDSSOutputFile(String outputDSSFilePath) {
        // Keeps the absolute path for use and a workspace-relative copy for saving; if the
        // workspace cannot be reached the full path is saved. Null clears only the cache.
        _outputDSSFilePath = outputDSSFilePath;
        if (outputDSSFilePath != null) {
            try {
                RmiWorkspace rWS = (RmiWorkspace) _Workspace.getRemote();

                _outputDSSFileName =
                        RMAIO.getRelativePath(rWS.getWorkspacePath(),
                        outputDSSFilePath);
            } catch (Exception exWS) {
                _outputDSSFileName = outputDSSFilePath;
            }
        }
    }

    public void setRunId(String runId) {
        _runId = runId;
    }

    public String getRunId() {
        return _runId;
    }

    /**
     * Method to set time window
     *
     * Rounds the lookback, start and end times onto timestep boundaries.
     *
     * @param   runTimeWindow run time window to use
     **/
    public void setTimeWindow(RunTimeWindow runTimeWindow) {
        // Turns off beginning-of-day display on the caller's window before copying it.
        runTimeWindow.setShowTimeAsBeginningOfDay(false);
        _runTimeWindow = new RunTimeWindow(runTimeWindow);
        // Rounds start and end times to be on the first and last timesteps
        // inside the run time window.

        // Round up lookback time to timestep to be sure it is in lookback window
        int timeStep = _runTimeWindow.getTimeStepSeconds();
        // Rounding works on seconds since midnight. Example with a 3,600-second step: a lookback
        // at 00:30 (1,800 s) moves up by 1,800 s to 01:00.
        HecTime lookback = _runTimeWindow.getLookbackTime();
        int secs = lookback.secondsSinceMidnight();
        long time = lookback.getTimeInMillis();
        if (secs % timeStep != 0) {
            int secOverTimestep = secs;
            int secDiff = (int) Math.ceil((double) secOverTimestep / timeStep) * timeStep - secOverTimestep;
            time += (long) secDiff * 1000;
            lookback.setTimeInMillis(time);
            _runTimeWindow.setLookbackTime(lookback);
        }
        long lookbackMillis = time;
        // Round down start time to timestep to be sure it is in sim window
        HecTime start = _runTimeWindow.getStartTime();
        secs = start.secondsSinceMidnight();
        time = start.getTimeInMillis();
        if (secs % timeStep != 0) {
            int secOverTimestep = secs;
            // Example: a start at 12:45 rounds down to 12:00; if that is not after the lookback,
            // one step is added.
            int secDiff = (int) Math.floor((double) secOverTimestep / timeStep) * timeStep - secOverTimestep;
            long millis = (long) (secDiff * 1000);
            time += millis;
            // If time is still <= lookback, add a timestep
            if (time <= lookbackMillis) {
                time += (long) (timeStep * 1000);
            }
            start.setTimeInMillis(time);
            _runTimeWindow.setStartTime(start);
        }
        // Round down end time to timestep to be sure it is in sim window
        HecTime end = _runTimeWindow.getEndTime();
        secs = end.secondsSinceMidnight();
        time = end.getTimeInMillis();
        if (secs % timeStep != 0) {
            int secOverTimestep = secs;
            
            // Example: an end at 23:59 rounds down to 23:00.
            secOverTimestep = (int) Math.floor((double) secOverTimestep / timeStep) * timeStep;
            
            int secDiff = secOverTimestep - secs;
            int millis = secDiff * 1000;
            time += millis;
            end.setTimeInMillis(time);
            _runTimeWindow.setEndTime(end);
        }

        setModified(true);
    }

    public ReleaseOverrides getDiversionOverrides() {
        return _diversionOverrides;
    }

    public ReleaseOverrides getReleaseOverrides() {
        return _releaseOverrides;
    }

    public ReleaseOverrides getElevationOverrides() {
        return _elevationOverrides;
    }

    public ReleaseOverrides getGateOverrides() {
        return _gateOverrides;
    }

    public ReleaseOverrides getCapacityOverrides() {
        return _capacityOverrides;
    }

    public ReleaseOverrides getStorageOverrides() {
        return _storageOverrides;
    }

    public ReleaseOverrides getElevationStorageOverrides() {
        return _elevStorageOverrides;
    }

    public void readReleaseOverrides() {
        // Fills in values for each override entry whose values are still null by asking the set
        // for them; missing sets are skipped.
        if (_releaseOverrides != null) {
            readReleaseOverrides(_releaseOverrides);
        }
        if (_diversionOverrides != null) {
            readReleaseOverrides(_diversionOverrides);
        }
        if (_elevationOverrides != null) {
            readReleaseOverrides(_elevationOverrides);
        }
        if (_gateOverrides != null) {
            readReleaseOverrides(_gateOverrides);
        }
        if (_capacityOverrides != null) {
            readReleaseOverrides(_capacityOverrides);
        }
        if (_storageOverrides != null) {
            readReleaseOverrides(_storageOverrides);
        }
        if (_elevStorageOverrides != null) {
            readReleaseOverrides(_elevStorageOverrides);
        }
    }

    private void readReleaseOverrides(ReleaseOverrides releaseOverrides) {
        Enumeration eList = releaseOverrides.releases.keys();
        while (eList.hasMoreElements()) {
            String key = (String) eList.nextElement();
            Object obj = releaseOverrides.releases.get(key);
            if (obj != null && (obj instanceof ReleaseOverrides.Overrides)) {
                ReleaseOverrides.Overrides override = (ReleaseOverrides.Overrides) obj;
                Hashtable values = override.values;
                if (values == null) {
                    releaseOverrides.getReleaseValues(key);
                }
            }
        }
    }

    public boolean updateReleaseOverrides() {

        // Step count includes both ends, e.g. a difference of 1,440 between start and end values
        // with a 60-minute step gives 1440/60 + 1 = 25.
        RunTimeWindow runTimeWindow = getRunTimeWindow();

        int startTime = runTimeWindow.getStartTime().value();
        int endTime = runTimeWindow.getEndTime().value();
        int timeIntervalMin = runTimeWindow.getTimeStepMinutes();

        int nNumberOfSteps = ((endTime - startTime) / timeIntervalMin) + 1;

        // All seven sets exist once these checks pass, even if loading the system below then
        // fails.
        if (_releaseOverrides == null) {
            _releaseOverrides = new ReleaseOverrides();
        }

        if (_elevationOverrides == null) {
            _elevationOverrides = new ReleaseOverrides();
        }

        if (_gateOverrides == null) {
            _gateOverrides = new ReleaseOverrides();
        }

        if (_capacityOverrides == null) {
            _capacityOverrides = new ReleaseOverrides();
        }

        if (_storageOverrides == null) {
            _storageOverrides = new ReleaseOverrides();
        }

        if (_elevStorageOverrides == null) {
            _elevStorageOverrides = new ReleaseOverrides();
        }

        if (_diversionOverrides == null) {
            _diversionOverrides = new ReleaseOverrides();
        }

        // Without a system, the alternative is loaded from _altPath as it stands and its system
        // used; a failure returns false.
        if (_system == null) {
            try {
                Identifier id = new Identifier(_altPath);
                _alt = (RssAlt) _proxyList.loadManager(RssAlt.class.getName(), id);
                _system = _alt.getSystem();
            } catch (Exception ex) {
                System.out.println(ex);
                printErrorMessage("Failed to load system managers.");
                return false;
            }
            if (_system == null) {
                return false;
            }
        }

        _releaseOverrides.setRun(this);
        // Release overrides are stored before being rebuilt for the flow-control proxies with REG
        // paths; a failed alternative data update returns false.
        _releaseOverrides.storeOverrides();
        _releaseOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        Vector contolTSRecordProxies = _system.getFlowContolTSRecordProxies();
        if (contolTSRecordProxies != null && contolTSRecordProxies.size() > 0) {
            int nSize = contolTSRecordProxies.size();
            String[] names = new String[nSize];
            for (int i = 0; i < nSize; i++) {
                TSRecordProxy ts = (TSRecordProxy) contolTSRecordProxies.elementAt(i);
                if (ts != null) {
                    names[i] = ts.getName();
                }
            }
            // Flow-control and diversion records are registered with category 1; elevation, gate,
            // capacity, storage and elevation-storage use 2, 3, 4, 5 and 6.
            _releaseOverrides.updateReleases(names, 1);
            Hashtable dssPathTable = new Hashtable();
            for (int i = 0; i < nSize; i++) {
                TSRecordProxy ts = (TSRecordProxy) contolTSRecordProxies.elementAt(i);
                String dssPath = constructTSRecordProxyDssPath(ts, "-REG");
                dssPathTable.put(ts.getName(), dssPath);
            }
            _releaseOverrides.setDssPathTable(dssPathTable);
        }
        if (!_releaseOverrides.updateAltData()) {
            return false;
        }


        _diversionOverrides.setRun(this);
        _diversionOverrides.storeOverrides();
        _diversionOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        Vector divControlTSRecordProxies = _system.getDivContolTSRecordProxies();
        if (divControlTSRecordProxies != null && !divControlTSRecordProxies.isEmpty()) {
            int nSize = divControlTSRecordProxies.size();
            String[] names = new String[nSize];
            for (int i = 0; i < nSize; i++) {
                TSRecordProxy ts = (TSRecordProxy) divControlTSRecordProxies.elementAt(i);
                if (ts != null) {
                    names[i] = ts.getName();
                }
            }
            _diversionOverrides.updateReleases(names, 1);
            Hashtable dssPathTable = new Hashtable();
            for (int i = 0; i < nSize; i++) {
                TSRecordProxy ts = (TSRecordProxy) divControlTSRecordProxies.elementAt(i);
                String dssPath = constructTSRecordProxyDssPath(ts, "-REG");
                dssPathTable.put(ts.getName(), dssPath);
            }
            _diversionOverrides.setDssPathTable(dssPathTable);
        }
        if (_elevationOverrides == null) {
            _elevationOverrides = new ReleaseOverrides();
        }
        _elevationOverrides.setRun(this);
        _elevationOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        String reservoirNames[] = _system.getReservoirNames();
        Vector<ReservoirElement> reservoirList = new Vector<ReservoirElement>();
        if (reservoirNames != null && reservoirNames.length > 0) {
            Hashtable dssPathTable = new Hashtable();
            // Name arrays are sized for every reservoir, but only reservoirs with a pool elevation
            // proxy fill a slot, so trailing slots can stay null.
            String[] tsRecordNames = new String[reservoirNames.length];
            int tsRecIdx = 0;
            for (int i = 0; i < reservoirNames.length; i++) {
                ReservoirElement res = _system.findReservoir(reservoirNames[i]);
                reservoirList.addElement(res);
                RssTSLocationObject locObj = (RssTSLocationObject) res.getStorageFunction();
                TSRecordProxy ts = locObj.getTSRecordProxy(VID_POOL_ELEV);
                if (ts != null) {
                    tsRecordNames[tsRecIdx] = ts.getName();
                    String dssPath = constructTSRecordProxyDssPath(ts, "");
                    dssPathTable.put(ts.getName(), dssPath);
                    tsRecIdx++;
                }
            }
            _elevationOverrides.updateReleases(tsRecordNames, 2);
            _elevationOverrides.setDssPathTable(dssPathTable);
        }
        _gateOverrides.setRun(this);
        _gateOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        Vector gateList = new Vector();
        if (!reservoirList.isEmpty()) {
            int nRes = reservoirList.size();

            try {
                ReservoirElement res = null;
                // Gates are AdjustableFlow children with multiple gate settings; an exception
                // while collecting them is ignored and the gates found so far are used.
                Class gateClass = Class.forName(AdjustableFlow.class.getName());
                for (int i = 0; i < nRes; i++) {
                    res = reservoirList.elementAt(i);
                    Vector adjFlowElements = res.getElementsByClass(gateClass, null);
                    int nflows = adjFlowElements.size();
                for (int j = 0; j < nflows; j++) {
                    if (((Element) adjFlowElements.elementAt(j)).getFunction() instanceof AdjustableFlow) {
                        AdjustableFlow gFn = (AdjustableFlow) ( (Element)
                                adjFlowElements.elementAt(j)).getFunction();
                        if (gFn.hasMultipleGateSettings()) {
                            gateList.addElement(gFn);
                        }
                    }
                }
                }
            }
                catch (Exception ex) {}

            int nSize = gateList.size();
            String[] names = new String[nSize];
            Hashtable dssPathTable = new Hashtable();
            int gateIdx = 0;
            for (int i = 0; i < nSize; i++) {
                AdjustableFlow gate = (AdjustableFlow) gateList.elementAt(i);
                // The proxy id is 31, or 32 when the gate settings parameter is percent.
                int paramId = 31;
                int gsParamId = gate.getGateSettingsParamId();
                if (gsParamId == Parameter.PARAMID_PERCENT) {
                    paramId = 32;
                }
                TSRecordProxy ts = ((RssTSLocationObject) gate).getTSRecordProxy(paramId);
                if (ts != null) {
                    names[gateIdx] = ts.getName();
                    String dssPath = constructTSRecordProxyDssPath(ts, "");
                    dssPathTable.put(ts.getName(), dssPath);
                    gateIdx++;
                }
            }
            _gateOverrides.updateReleases(names, 3);
            _gateOverrides.setDssPathTable(dssPathTable);
        }
        _capacityOverrides.setRun(this);
        _capacityOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        Vector capacityList = new Vector();
        if (!reservoirList.isEmpty()) {
            int nRes = reservoirList.size();

            try {
                ReservoirElement res = null;
                for (int i = 0; i < nRes; i++) {
                    res = reservoirList.elementAt(i);
                    // Capacity covers adjustable flows and spillways of every reservoir, gathered
                    // into one vector.
                    capacityList = res.getElementsByClass(AdjustableFlow.class, capacityList);
                    capacityList = res.getElementsByClass(Spillway.class, capacityList);
                }
            }
            catch (Exception ex) {
                System.out.println("updateReleaseOverrides: Exception " + ex);
            }

            int nSize = capacityList.size();
            String[] names = new String[nSize];
            Hashtable dssPathTable = new Hashtable();
            int capacIdx = 0;
            for (int i = 0; i < nSize; i++) {
                Element gate = ((Element) capacityList.get(i));
                // Capacity proxies use id 127 and the CAPACITY-FACTOR suffix in their paths.
                int parmId = 127;
                TSRecordProxy ts = gate.getTSRecordProxy(parmId);
                if (ts != null) {
                    names[capacIdx] = ts.getName();
                    String dssPath = constructTSRecordProxyDssPath(ts,
                            "CAPACITY-FACTOR");
                    dssPathTable.put(ts.getName(), dssPath);
                    capacIdx++;
                }
            }
            _capacityOverrides.updateReleases(names, 4);
            _capacityOverrides.setDssPathTable(dssPathTable);
        }
        _elevStorageOverrides.setRun(this);
        _elevStorageOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        if (reservoirNames != null && reservoirNames.length > 0) {
            Hashtable dssPathTable = new Hashtable();
            String[] tsRecordNames = new String[reservoirNames.length];
            int tsRecIdx = 0;
            for (int i = 0; i < reservoirNames.length; i++) {
                ReservoirElement res = _system.findReservoir(reservoirNames[i]);
                reservoirList.addElement(res);
                RssTSLocationObject locObj = (RssTSLocationObject) res.getStorageFunction();
                TSRecordProxy ts = locObj.getTSRecordProxy(VID_POOL_ELEV);
                if (ts != null) {
                    tsRecordNames[tsRecIdx] = ts.getName();
                    String dssPath = constructTSRecordProxyDssPath(ts, "");
                    dssPathTable.put(ts.getName(), dssPath);
                    tsRecIdx++;
                }
            }
            _elevStorageOverrides.updateReleases(tsRecordNames,
                    6);
            _elevStorageOverrides.setDssPathTable(dssPathTable);
        }

        _storageOverrides.setRun(this);
        _storageOverrides.setReleaseTimes(startTime, timeIntervalMin, nNumberOfSteps);
        if (reservoirNames != null && reservoirNames.length > 0) {
            Hashtable dssPathTable = new Hashtable();
            String[] tsRecordNames = new String[reservoirNames.length];
            int tsRecIdx = 0;
            for (int i = 0; i < reservoirNames.length; i++) {
                ReservoirElement res = _system.findReservoir(reservoirNames[i]);
                reservoirList.addElement(res);
                RssTSLocationObject locObj = (RssTSLocationObject) res.getStorageFunction();
                TSRecordProxy ts = locObj.getTSRecordProxy(VID_POOL_STOR);
                if (ts != null) {
                    tsRecordNames[tsRecIdx] = ts.getName();
                    String dssPath = constructTSRecordProxyDssPath(ts, "");
                    dssPathTable.put(ts.getName(), dssPath);
                    tsRecIdx++;
                }
            }
            _storageOverrides.updateReleases(tsRecordNames,
                    5);
            _storageOverrides.setDssPathTable(dssPathTable);
        }
        return true;
    }

    protected GVDataSet createForecastInputGVData(GVDataSet old,
            String dssAlts, String dssParts) {

        // Copies every record and keeps its pathname; when the original had a file name the copy
        // is pointed at the DSS output file and loaded, and a load failure only warns. The
        // system's input global variables are then bound to the new set. Returns null when the
        // system lists no input variables.
        String dssInName = getDSSOutputFile();

        printMessage("Creating Simulation Input GlobalData. Using DSSFile=" + dssInName);

        GVDataSet newGvs = new GVDataSet();
        newGvs.setWorkspace(getWorkspace());
        newGvs.setProxyList(old.getProxyList());
        newGvs.setName(old.getName());
        newGvs.setDescription(old.getDescription());
        newGvs.setIdentifier(old.getIdentifier());
        List oldRecords = old.getGVRecords();
        DSSPathname dssPath = new DSSPathname();
        String dssPathName;
        GlobalVariableData newRec;
        GlobalVariableData oldRec;
        for (int i = 0; i < oldRecords.size(); i++) {
            oldRec = ( (GlobalVariableData) oldRecords.get(i));
            if (oldRec == null) {
                continue;
            }
            newRec = newGvs.createGVRecord(oldRec.getType(), oldRec.getIndex());
            newRec.copyInto(oldRec);
            newRec.setName(oldRec.getName());
            newRec.setDescription(oldRec.getDescription());

            dssPathName = oldRec.getDSSPathname();
            if (dssPathName != null) {
                dssPath.setPathname(dssPathName);
                newRec.setDSSPathname(dssPath.getPathname());
                String dssFilePath = newRec.getDSSFilename();
                if (!dssFilePath.isEmpty()) {
                    newRec.setDSSFilename(dssInName);
                }

                if (!newRec.loadData()) {
                    printWarningMessage("Failed to load data for Global Variable: " +
                            newRec.getName());
                }
            }

        }

        // Match the system's input global variables with the new data set
        List rssOnlyInputGvs = _system.getInputGlobalVariables();

        if(rssOnlyInputGvs == null)
          return null;

        matchUpInputGvData(rssOnlyInputGvs, newGvs);
        printMessage("");
        return newGvs;
    }

  protected PDCDataSet createForecastInputPDCData(PDCDataSet original, String inDssFile, String inFPart) {

    // Copies each record through the builder, swapping in the DSS output file for records that had
    // a file name; null records are dropped.
    String dssFileName = getDSSOutputFile();
    printMessage("Creating Simulation Input PairedDataContainers." + " Using DSSFile=" + dssFileName);
    PDCDataSet cpy = new PDCDataSet();
    cpy.setWorkspace(getWorkspace());
    cpy.setUserInterface(getUserInterface());
    cpy.setProxyList(original.getProxyList());

    cpy.setName(original.getName());
    cpy.setDescription(original.getDescription() + " (Simulation)");
    if (original.getIdentifier() != null) {
      cpy.setIdentifier(original.getIdentifier());
    }

    List<PDCRecord> originalList = original.getAll();
    List<PDCRecord> newList = new ArrayList<>();
    for (PDCRecord originalRecord : originalList) {
      if (originalRecord == null) {
        continue;
      }
      //create copy for calculation side
      String dssFilename = originalRecord.getDSSFilename();

      PDCDataSet.RecordBuilder builder = new PDCDataSet.RecordBuilder().from(originalRecord);
      if (!dssFilename.isEmpty()) {
        builder = builder.withDssFilename(dssFileName);
      }
      PDCRecord newRecord = builder.build();
      newList.add(newRecord);
    }
    cpy.addAll(newList);
    return cpy;
  }

  protected void matchUpInputGvData(List<GlobalVariable> gvs, GVDataSet sourceData) {
    // Binds each variable to the data with the same index and type; unmatched variables are logged
    // and keep their old data.
    for (int i = 0; i < gvs.size(); i++) {
      GlobalVariable gv = gvs.get(i);
      if (gv == null) {
        continue;
      }

      GlobalVariableData gvd = sourceData.getGlobalVariableData(gv.getIndex(), gv.getType());
      if (gvd == null) {
        printLogMessage("WARNING: Failed to initialize GlobalVariable " + gv.getName());
      } else {
        gv.setGlobalVariableData(gvd);
      }
    }
  }

  protected TSDataSet createForecastInputTSData(TSDataSet original, String inDssFile, String inFPart) {
    // Copies records by name, variable and parameter, keeps each input position, and points all of
    // them at inDssFile.
    TSDataSet cpy = new TSDataSet();
    cpy.setName("RssRun's " + original.getName());

    cpy.setWorkspace(getWorkspace());
    cpy.setProxyList(getProxyList());
    cpy.setUserInterface(_uiWrapper);

    if (_logLevel >= 5) {
      printLogMessage("Creating Forecast Input TSData with DssFile='" + inDssFile + "' FPart='" + inFPart + "'");
    }

    Vector originalTSRecords = original.getTSRecords();
    for (int i = 0; i < originalTSRecords.size(); i++) {
      TSRecord originalTSRecord = (TSRecord) originalTSRecords.elementAt(i);
      if (originalTSRecord == null) {
        continue;
      }

      TSRecord cpyTSRecord = cpy.createTSRecord(
              originalTSRecord.getName(),
              originalTSRecord.getVariableId(),
              originalTSRecord.getParamName()
      );

      cpyTSRecord.setInputDataPos(originalTSRecord.getInputDataPos());
      cpyTSRecord.setDSSFilename(inDssFile);

      // The F-part is shortened according to the record's kind of data.
      String dssPath = originalTSRecord.getDSSPathname();
      if (dssPath != null) {
        String[] parts = AbstractTSRecord.parseDssPath(dssPath);
        for (int pNo = 0; pNo < 6; pNo++) {
          if (parts[pNo] == null) {
            parts[pNo] = "";
          }
        }

        // Default data with _inputPos above 0 keeps that many characters of inFPart; observed data
        // and other default data keep their own F part; everything else keeps inputDataPos times
        // _fpartMultiplier characters. Example: inFPart "ABCDEFGH", position 2 and multiplier 2
        // give "ABCD".
        if (originalTSRecord.isDefaultData() && _inputPos > 0) {
          parts[5] = inFPart.substring(0, _inputPos);
        } else if (originalTSRecord.isObservedData() || originalTSRecord.isDefaultData()) {
        } else {
          parts[5] = inFPart.substring(0, originalTSRecord.getInputDataPos() * _fpartMultiplier);
        }
        DSSPathString.cleanPathParts(parts);
        cpyTSRecord.setDSSPathname(parts);
      }
    }

    return cpy;
  }

  /**
   * This writes RssOutput data to a HecFile.
   * @param inIdentifier A handle to the HecFile used to store the data.
   * @return True is write was successful, false otherwise.
   */
  public boolean writeOutput(Identifier inIdentifier) {

    // Serializes _output as ASCII into the identifier's file and saves it; returns false when
    // there is no output, no file, no writer, or an IOException.
    if (_output == null) {
      printErrorMessage("RssRun.writeOutput: No output available");
      return false;
    }

    inIdentifier.getPath();

    HecFile hecFile = inIdentifier.getFile();
    if (hecFile == null) {
      printErrorMessage("RssRun.writeOutput: Failed to get file " + inIdentifier.getPath());
      return false;
    }

    System.out.println("opening " + hecFile.getPath());

    try {
      BufferedWriter out = hecFile.getBufferedWriter();
      if (out == null) {
        return false;
      }
      HecAsciiSerializer stream = new HecAsciiSerializer(out);
      stream.serializeObject(_output);
      out.flush();
      out.close();
      hecFile.save();

    } catch (IOException ex) {
      printErrorMessage("RssRun.writeOutput: Failed to open file " + inIdentifier.getPath());
      return false;
    }
    return true;
  }

  private void writeOutputTSRecords(TSDataSet set) {
    OutputVerticalDatumType outputDatum = _alt.getOutputVerticalDatumType();
    boolean isAsDefined = OutputVerticalDatumType.AS_DEFINED.equals(outputDatum);
    Vector records = set.getTSRecords();
    for (int i = 0; i < records.size() && !isAsDefined; i++) {
      TSRecord record = (TSRecord) records.elementAt(i);
      if (record instanceof IVerticalDatum) {
        IVerticalDatum din = (IVerticalDatum) record;
        try {
          din.getVerticalDatumInfo();
        } catch (VerticalDatumException ve) {
          continue;
        }
        if (record.getDSSPathname() != null) {
          try {
            din.toVerticalDatum(outputDatum.toString());
          } catch (VerticalDatumException ve) {
            Logger.getLogger(RssRun.class.getName()).log(Level.FINE, null, ve);
          }
        }
      }
    }
    set.writeTSRecords();
  }

  private void writeFilteredOutputTSRecords(int noResults, TSDataSet set) {
    // Two passes: first each datum-bearing record is set to the output datum, then the domain's
    // active proxies are written as the alternative's output table allows.
    Vector activeRecords = _system.getActiveTSProxies(null, 0, noResults);
    HashMap<TSRecordProxy, Boolean> writtenTsRecordList = new HashMap<>();

    DssOutputData dssOutputData = _alt.getWriteDSSOutputDataTable();
    OutputVerticalDatumType outputDatum = _alt.getOutputVerticalDatumType();
    OutputVerticalDatumType.AS_DEFINED.equals(outputDatum);

    List records = set.getTSRecords();

    for (int i = 0; i < records.size(); i++) {
      TSRecord record = (TSRecord) records.get(i);
      if (record instanceof IVerticalDatum) {
        IVerticalDatum din = (IVerticalDatum) record;
        try {
          din.getVerticalDatumInfo();
        } catch (VerticalDatumException ve) {
          continue;
        }

        VerticalDatumContainer vc = din.getVerticalDatumContainer();
        if (vc != null) {
          try {
            String vert = vc.getNativeVerticalDatum();
            String none = VerticalDatumType.UNSPECIFIED.toString();
            // Records whose native datum is unspecified lose their datum info and are not
            // converted.
            if (vert.equals(none)) {
              din.setVerticalDatumInfo(null);
              din.setVerticalDatumContainer(null);
              continue;
            }
          } catch (VerticalDatumException ve) {
            ve.printStackTrace();
          }

          if (record.getDSSPathname() != null) {
            // NAVD88 and NGVD29 convert the values and rebuild the container with an NGVD-to-NAVD
            // shift of NAVD88 offset minus NGVD29 offset, e.g. 1.2 and -0.3 give 1.5. Unspecified
            // output strips the info; other output types leave the record unchanged.
            switch (outputDatum) {
              case NAVD88:
                try {
                  din.toNAVD88();
                  VerticalDatumSettings vs = new VerticalDatumSettings();
                  vs.setType(VerticalDatumType.NAVD88);
                  vs.setUnits(vc.unit);
                  vs.setNGVDShiftToNAVD88(vc.getNAVD88Offset() - vc.getNGVD29Offset());
                  vc = new VerticalDatumContainer(vs.toVerticalDatumXml());
                  TSRecordImpl recIn = (TSRecordImpl) record;
                  recIn.setVerticalDatumContainer(vc);
                } catch (VerticalDatumException ve) {
                  Logger.getLogger(RssRun.class.getName()).log(Level.FINE, null, ve);
                }
                break;
              case NGVD29:
                try {
                  TSRecordImpl recIn = (TSRecordImpl) record;
                  recIn.toNGVD29();
                  VerticalDatumSettings vs = new VerticalDatumSettings();
                  vs.setType(VerticalDatumType.NGVD29);
                  vs.setUnits(vc.unit);
                  vs.setNGVDShiftToNAVD88(vc.getNAVD88Offset() - vc.getNGVD29Offset());
                  vc = new VerticalDatumContainer(vs.toVerticalDatumXml());
                  recIn = (TSRecordImpl) record;
                  recIn.setVerticalDatumContainer(vc);
                } catch (VerticalDatumException ve) {
                  Logger.getLogger(RssRun.class.getName()).log(Level.FINE, null, ve);
                }
                break;
              case UNSPECIFIED:
                try {
                  TSRecordImpl recIn = (TSRecordImpl) record;
                  recIn.setVerticalDatumInfo(null);
                  recIn.setVerticalDatumContainer(null);
                } catch (VerticalDatumException ve) {
                  ve.printStackTrace();
                }
            }
          }
        }
      }
    }

    // Holdout output (domain 2) turns write-all off for its duration; the finally block restores
    // the earlier setting.
    boolean prevWriteAll = dssOutputData.writeAll();
    if (noResults == 2) {
      dssOutputData.setWriteAllDSSOutput(false);
    }

    try {
      for (int i = 0; i < activeRecords.size(); i++) {
        TSRecordProxy proxy = (TSRecordProxy) activeRecords.elementAt(i);
        if (proxy == null) {
          continue;
        }

        // With write-all on, the whole set is written once and the proxy loop ends.
        if (dssOutputData.writeAll()) {
          set.writeTSRecords();
          break;
        }

        if (!dssOutputData.writeRecord(proxy)) {
          continue;
        }

        // Holdout output skips total local junction inflow.
        if (noResults == 2) {
          if (proxy.getVariableId() == VID_JUNC_INFLOW_LOCAL_TOTAL) {
            continue;
          }
        }

        // A proxy already written is not written again.
        if (writtenTsRecordList.containsKey(proxy)) {
          continue;
        }

        // Records lacking a path or file name are marked done without writing, so only real write
        // failures warn; a proxy with no record also warns.
        if ( (proxy.getTSRecord() != null)
            &&  (!isValidToWrite(proxy.getTSRecord()) || proxy.getTSRecord().writeTSData()) ) {
          writtenTsRecordList.put(proxy, Boolean.TRUE);
        } else {
          FLOGGER.atWarning().log("TSDataSet.writeTSRecords(): writeTSData failed or record missing for " + proxy);
        }
      }
    } finally {
      if (noResults == 2) {
        dssOutputData.setWriteAllDSSOutput(prevWriteAll);
      }
    }
  }

  private boolean isValidToWrite(TSRecord tsRecord) {
    // Both the DSS pathname and the file name must be non-empty.
    String pathName = tsRecord.getDSSPathname();
    if (pathName == null || pathName.isEmpty()) {
      FLOGGER.atFine().log("TSRecord " + tsRecord + " missing its DSS Pathname");
      return false;
    }

    String filename = tsRecord.getDSSFilename();
    if (filename == null || filename.isEmpty()) {
      FLOGGER.atFine().log("TSRecord " + tsRecord + " missing its DSS Filename");
      return false;
    }

    return true;
  }

  /**
   * Writes a hecfile from the model data.
   *
   * @param inIdentifier - an idenifier of an open hecfile into which to write the model data.
   * @return true, if the file written successfully, false otherwise.
   */
  @Override
  public boolean writeFile(Identifier inIdentifier) {

    // Read-only runs are not written. Modified override sets are stored first; the run is then
    // serialized with the reload flag off, so reLoadFile does nothing during the write.
    if (getReadOnly()) {
      System.out.println("File " + inIdentifier.getFile().getPath() + " is marked readonly");
      return false;
    }

    boolean stored = true;
    if (_releaseOverrides != null && _releaseOverrides.isModified()) {
      _releaseOverrides.setRun(this);
      stored &= _releaseOverrides.storeOverrides();
    }
    if (_diversionOverrides != null && _diversionOverrides.isModified()) {
      _diversionOverrides.setRun(this);
      stored &= _diversionOverrides.storeOverrides();
    }
    if (_elevationOverrides != null && _elevationOverrides.isModified()) {
      _elevationOverrides.setRun(this);
      stored &= _elevationOverrides.storeOverrides();
    }
    if (_gateOverrides != null && _gateOverrides.isModified()) {
      _gateOverrides.setRun(this);
      stored &= _gateOverrides.storeOverrides();
    }
    if (_capacityOverrides != null && _capacityOverrides.isModified()) {
      _capacityOverrides.setRun(this);
      stored &= _capacityOverrides.storeOverrides();
    }
    if (_elevStorageOverrides != null && _elevStorageOverrides.isModified()) {
      _elevStorageOverrides.setRun(this);
      stored &= _elevStorageOverrides.storeOverrides();
    }
    if (_storageOverrides != null && _storageOverrides.isModified()) {
      _storageOverrides.setRun(this);
      stored &= _storageOverrides.storeOverrides();
    }


    // Each write stamps version 1001, which readFile checks to skip its upgrades.
    _version = 1001;

    HecFile hecFile = inIdentifier.getFile();
    System.out.println("writing " + hecFile.getPath());

    setReloadOk(false);
    try {
      BufferedWriter out = hecFile.getBufferedWriter();
      HecAsciiSerializer stream = new HecAsciiSerializer(out);
      stream.serializeObject(this);
      out.flush();
      out.close();
      hecFile.save();
    } catch (IOException ex) {
      printMessage("Failed to open file " + inIdentifier.getPath());
      return false;
    } finally {
      setReloadOk(true);
    }

    // The modified flag is cleared only after a successful write of the run and its overrides. A
    // failed write leaves the run marked modified.
    setModified(!stored);
    setReloadOk(true);
    return stored;
  }

  /**
   * Reloads the model from a hecfile, if reloading is allowed.
   *
   * @param inIdentifier - an idenifier of an open hecfile for reading
   * @return true, if the model was read successfully, false otherwise.
   */
  @Override
  public boolean reLoadFile(Identifier inIdentifier) {
    // Clears the cached regulated output so it is rebuilt from the reloaded settings.
    if (getReloadOk()) {
      _regOutputTSData = null;
      return readFile(inIdentifier);
    }
    return false;
  }

  /**
   * Reads the model from a hecfile.
   *
   * @param inIdentifier - an idenifier of an open hecfile for reading
   * @return true, if the model was read successfully, false otherwise.
   */
  @Override
  public boolean readFile(Identifier inIdentifier) {

    // Ignored while computing, returning true, so fields in use are not replaced.
    if (_computing) {
      return true;
    }

    HecFile hecFile = inIdentifier.getFile();
    System.out.println("opening " + hecFile.getPath());

    boolean status;

    // Drops the cached RssOutput so getOutput reads its file again.
    _output = null;

    try {
      BufferedReader in = hecFile.getBufferedReader();
      HecAsciiDeserializer stream = new HecAsciiDeserializer(in);
      status = stream.deserializeObject(this);
      in.close();
    } catch (IOException ex) {
      printErrorMessage("Failed to open file " + inIdentifier.getPath());
      return false;
    }

    // Cleared even when deserializing reported failure.
    setModified(false);
    if (status == false) {
      printErrorMessage("Failed to correctly read file " + inIdentifier.getPath());
    }
    // Upgrades older files: before 1000 the alternative path is made relative, and before 1001
    // cumulative local flow is switched on.
    if (_version < 1000) {
      _altPath = getRelativePath(_altPath);
    }
    if (_version < 1001) {
      _computeCumLoc = true;
    }
    return (status);
  }

  public long getRunModifiedTime() {
    return super.getLastModifiedTime();
  }

  public void setFpartPos(int in, int out) {
    _inputPos = in;
    _modelPos = out;
  }

  public void setFpartMultiplier(int inMultiplier) {
    _fpartMultiplier = inMultiplier;
  }

  @Override
  public long getLastModifiedTime() {
    // Long.MAX_VALUE from the parent is treated as 0 before being combined with the alternative's
    // modification time through getModTime.
    long lastModifiedTime = super.getLastModifiedTime();
    if (lastModifiedTime == Long.MAX_VALUE) {
      lastModifiedTime = 0;
    }

    long modTime = getModTime(_altPath, RssAlt.class.getName(), lastModifiedTime);
    return modTime;
  }

  public boolean getComputeUnReg() {
    return _computeUnReg;
  }

  public void setComputeUnReg(boolean in) {
    _computeUnReg = in;
    setModified(true);
  }

  public boolean getComputeHoldout() {
    return _computeHoldout;
  }

  public void setComputeHoldout(boolean in) {
    _computeHoldout = in;
    setModified(true);
  }

  public boolean getComputeCumLoc() {
    return _computeCumLoc;
  }

  public void setComputeCumLoc(boolean in) {
    _computeCumLoc = in;
    setModified(true);
  }

  public int getLogLevel() {
    return _logLevel;
  }

  public void setLogLevel(int in) {
    _logLevel = in;
    setModified(true);
  }

  @Override
  public boolean isModified() {
    // Modified when the parent says so or any override set has unsaved changes.
    if (super.isModified()) {
      return true;
    }
    if (_releaseOverrides != null && _releaseOverrides.isModified()) {
      return true;
    }
    if (_diversionOverrides != null && _diversionOverrides.isModified()) {
      return true;
    }
    if (_elevationOverrides != null && _elevationOverrides.isModified()) {
      return true;
    }
    if (_gateOverrides != null && _gateOverrides.isModified()) {
      return true;
    }
    if (_capacityOverrides != null && _capacityOverrides.isModified()) {
      return true;
    }
    if (_elevStorageOverrides != null && _elevStorageOverrides.isModified()) {
      return true;
    }
    if (_storageOverrides != null && _storageOverrides.isModified()) {
      return true;
    }

    return false;
  }

  /**
   * Saves the manager (model) as a different name. Expects the manager file to
   * be open.
   *
   * @param parent - The desired parent directory in which to save the model
   * @param run_name - The desired name of the model
   * @param proxy_list_container - the list to which to add the manager
   * @return - the saved manager if the save was successful, null otherwise.
   */
  @Override
  public Manager saveManagerAs(String parent, String run_name,
                               ManagerProxyListContainer proxy_list_container) {
    // Creates a manager of the same class, gives it a new identifier in the target directory,
    // fills it by reading this run's file, then renames, saves and unloads it, writing its file if
    // still marked modified. Returns null without a file manager or identifier.
    RmiFileManager fileManager = getFileManager();
    if (fileManager == null) {
      return null;
    }

    if (proxy_list_container == null) {
      proxy_list_container = _proxyList.getContainer();
    }

    ManagerProxyList managerProxyList = proxy_list_container.getManagerProxyList(_proxyList.getModel());
    Manager newManager = managerProxyList.newManager(getClass().getName());

    Identifier id = getSaveAsId(parent, run_name, newManager.getIndex());
    if (id == null) {
      return null;
    }

    newManager.getIdentifier().copy(id);
    newManager.getIdentifier().setName(run_name);
    // The index is saved before readFile and put back after it.
    int index = newManager.getIndex();
    newManager.readFile(this.getIdentifier());
    newManager.setName(run_name);
    newManager.setDescription(this.getDescription());
    newManager.setIndex(index);
    newManager.setModified(true);
    managerProxyList.saveManager(UserId.getUserId(), newManager);
    managerProxyList.unloadManager(newManager.getIdentifier()); // just saved
    if (newManager.isModified()) {
      newManager.writeFile(newManager.getIdentifier());
    }

    return newManager;
  }

  /**
   * To save a manager (model) to a different name, a different identifier must
   * be created.
   *
   * @param parent - The desired parent directory in which to save the model
   * @param runName - The desired name of the model
   * @param index - The desired index for the model
   * @param sourceId - a source id whose directory is used when no parent is given
   * @return - an identifier for the model when saved under a different name
   */
  protected Identifier getSaveAsId(String parent, String runName, int index, Identifier sourceId) {

    // Example: run name Test with parent rss, which the workspace resolves to /w/rss, gives
    // /w/rss/Test.rssrun. A null parent uses the source file's directory; an RMI failure leaves
    // the parent relative.
    String fileName = runName + ".rssrun";

    if (parent != null) {
      if (!RMAIO.isFullPath(parent)) {
        RmiWorkspace workspace = (RmiWorkspace) (_Workspace.getRemote());
        try {
          parent = workspace.makeAbsolutePath(parent);
        } catch (RemoteException ex) {
          System.out.println("getSaveAsId: RMI error making absolute path " + ex);
        }
      }
    } else {
      parent = RMAIO.getDirectoryFromPath(sourceId.getPath());
    }
    String path = parent + "/" + fileName;

    Identifier id = new Identifier(path);
    id.setName(this.getName());
    id.setDescription(this.getDescription());

    return id;
  }

  @Override
  public boolean refreshData(Manager run) {
    // Rejects anything that is not an RssRun.
    if (!(run instanceof RssRun) || run == null) {
      return false;
    }

    // The alternative path and both windows are captured before super.refreshData and put back
    // after it; the source run also gets its own window back.
    String path = _altPath;
    RunTimeWindow runTime = new RunTimeWindow(((RssRun) run).getRunTimeWindow());
    RunTimeWindow tempRunTime = new RunTimeWindow(this.getRunTimeWindow());
    if (!super.refreshData(run)) {
      return false;
    }
    this.setTimeWindow(tempRunTime);
    ((RssRun) run).setTimeWindow(runTime);
    _altPath = path;

    // Each override set still belongs to the source run. It is pointed at this run only long
    // enough to force-write its values under this run, then handed back, so the source run keeps
    // its own overrides. A set that fails to write makes the refresh fail.
    boolean stored = true;
    ReleaseOverrides releaseOverrides = ((RssRun) run).getReleaseOverrides();
    if (releaseOverrides != null) {
      releaseOverrides.setForceWrite(true);
      releaseOverrides.setRun(this);
      stored &= releaseOverrides.storeOverrides();
      releaseOverrides.setRun(((RssRun) run));
    }
    ReleaseOverrides elevationOverrides = ((RssRun) run).getElevationOverrides();
    if (elevationOverrides != null) {
      elevationOverrides.setForceWrite(true);
      elevationOverrides.setRun(this);
      stored &= elevationOverrides.storeOverrides();
      elevationOverrides.setRun(((RssRun) run));
    }
    ReleaseOverrides gateOverrides = ((RssRun) run).getGateOverrides();
    if (gateOverrides != null) {
      gateOverrides.setForceWrite(true);
      gateOverrides.setRun(this);
      stored &= gateOverrides.storeOverrides();
      gateOverrides.setRun(((RssRun) run));
    }
    return stored;
  }

  public void setStorageOverrideType(int type) {
    _storageOverrideType = type;
  }

  public int getStorageOverrideType() {
    return _storageOverrideType;
  }

  @Override
  public Object getFieldObject(Field f) {
    // Reads the field reflectively on this instance, deferring to the parent for fields it cannot
    // access.
    Object o = null;
    try {
      o = f.get(RssRun.this);
      return o;
    } catch (IllegalAccessException e) {
      return super.getFieldObject(f);
    }
  }

  @Override
  public boolean setFieldObject(Field theField, Object value) {
    // A wrong value type (IllegalArgumentException) also defers to the parent.
    try {
      theField.set(RssRun.this, value);
      return true;
    } catch (IllegalAccessException e) {
      return super.setFieldObject(theField, value);
    } catch (IllegalArgumentException e) {
      return super.setFieldObject(theField, value);
    }
  }

  public long[] getTimeInit() {
    // Returns the live array that the phase methods write into, not a copy; the other timing
    // getters below do the same.
    return _timeInit;
  }

  public void setTimeInit(long timeInit) {
    _timeInit[0] = timeInit;
  }

  public long[] getTimePulse() {
    return _timePulse;
  }

  public void setTimePulse(long timePulse) {
    _timePulse[0] = timePulse;
  }

  public long[] getTimeCLoc() {
    return _timeCLoc;
  }

  public void setTimeCLoc(long timeCLoc) {
    _timeCLoc[0] = timeCLoc;
  }

  public long[] getTimeUReg() {
    return _timeUReg;
  }

  public void setTimeUReg(long timeUReg) {
    _timeUReg[0] = timeUReg;
  }

  public long[] getTimeReg2() {
    return _timeReg2;
  }

  public void setTimeReg2(long timeReg2) {
    _timeReg2[0] = timeReg2;
  }

  public long[] getTimeHOut() {
    return _timeHOut;
  }

  public void setTimeHOut(long timeHOut) {
    _timeHOut[0] = timeHOut;
  }

  public long[] getTimeCplt() {
    return _timeCplt;
  }

  public void setTimeCplt(long timeCplt) {
    _timeCplt[0] = timeCplt;
  }

  public String getReportPath() {
    return this.getWorkspacePath() + "/rss/" + RMAIO.userNameToFileName(getName()) + ".rpt";
  }

  public boolean saveReport() {
    // Opens or creates the report file through the client's file manager and lets the alternative
    // write it; false on any open, write or flush failure.
    RssAlt alt = getAlternative();
    if (alt == null) {
      FLOGGER.atWarning().log("Error writing altenative report, null alternative");
      return false;
    }
    RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
    String filePath = getReportPath();
    Identifier reportId = new Identifier(filePath);
    Identifier opened = null;
    HecFile file;
    try {
      opened = fileManager.openFile(UserId.getUserId(), reportId);
      if (opened == null) {
        opened = fileManager.newFile(UserId.getUserId(), reportId);
      }
      if (opened == null) {
        FLOGGER.atInfo().log("Failed to open file %s to save alternative report", reportId.getPath());
        return false;
      }
      file = opened.getFile();
    } catch (RemoteException ex) {
      FLOGGER.atWarning().log("Error writing alternative report to %s for %s, error %s",
          reportId.getPath(), alt.getName(), ex.getMessage());
      return false;
    }
    if (file == null) {
      FLOGGER.atWarning().log("Error getting file for alternative report %s for alt %s",
          opened.getPath(), alt.getName());
      return false;
    }
    BufferedWriter writer = file.getBufferedWriter();
    if (!alt.writeReport(writer, getRunTimeWindow(), this)) {
      return false;
    }
    try {
      writer.flush();
      writer.close();
      file.save();
    } catch (IOException ex) {
      FLOGGER.atWarning().log("Error writing alternative report %s for alt %s, error %s",
          opened.getPath(), alt.getName(), ex.getMessage());
      return false;
    }
    return true;
  }

  public Identifier getOutputReportId() {
    // Writes the report first, then reopens it and returns an identifier carrying the open file.
    if (!saveReport()) {
      return null;
    }
    RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
    String filePath = getReportPath();
    Identifier fileReprtId = new Identifier(filePath);
    HecFile file;
    try {
      Identifier opened = fileManager.openFile(UserId.getUserId(), fileReprtId);
      file = opened.getFile();
    } catch (RemoteException ex) {
      FLOGGER.atWarning().log("Error reading alternative report %s.", filePath);
      return null;
    }
    if (file == null) {
      FLOGGER.atWarning().log("Failed to get file to read alternative report %s.", filePath);
      return null;
    }
    Identifier outputId = new Identifier(filePath, file);
    return outputId;
  }

  private void setTotalComputeTime(long totalTime) {
    this._TOTAL_TIME = totalTime;
  }

  protected long getTotalComputeTime() {
    return _TOTAL_TIME;
  }

  @Override
  public void outputReport(AlternativeInputReport report, org.jdom.Element root) {
    // Adds the run name and description, then each section enabled in the report: time window,
    // overrides and compute options.
    root.setAttribute("Simulation_Run_Name", this._name);
    root.setAttribute("Description", this.getDescription());
    AltInputReportItem simWindow = report.getTreeItems().get(AltInputReportEnums.SIM_TIME_WINDOW);

    if (simWindow.isEnabled()) {
      org.jdom.Element e1 = new org.jdom.Element("RunTimeWindow");
      root.addContent(e1);
      e1.setAttribute("Lookback_Time", getRunTimeWindow().getLookbackTime().toString(4));
      e1.setAttribute("Start_Time", getRunTimeWindow().getStartTime().toString(4));
      e1.setAttribute("End_Time", getRunTimeWindow().getEndTime().toString(4));
    }

    AltInputReportItem simOverrides = report.getTreeItems().get(AltInputReportEnums.SIM_OVERRIDES);

    if (simOverrides.isEnabled()) {
      // Overrides are rebuilt and their values read before reporting, which can load the
      // alternative.
      updateReleaseOverrides();
      readReleaseOverrides();

      if (_capacityOverrides != null) {
        org.jdom.Element e2 = new org.jdom.Element("Capacity_Overrides");
        root.addContent(e2);
        _capacityOverrides.outputReport(report, e2, this._system);
      }

      if (_elevationOverrides != null) {
        org.jdom.Element e2 = new org.jdom.Element("Elevation_Overrides");
        root.addContent(e2);
        _elevationOverrides.outputReport(report, e2, this._system);
      }
      if (_elevStorageOverrides != null) {
        org.jdom.Element e2 = new org.jdom.Element("Elevation_Storage_Overrides");
        root.addContent(e2);
        _elevStorageOverrides.outputReport(report, e2, this._system);
      }

      if (_gateOverrides != null) {
        org.jdom.Element e2 = new org.jdom.Element("Gate_Overrides");
        root.addContent(e2);
        _gateOverrides.outputReport(report, e2, this._system);
      }

      if (_releaseOverrides != null) {
        org.jdom.Element e2 = new org.jdom.Element("Release_Overrides");
        root.addContent(e2);
        _releaseOverrides.outputReport(report, e2, this._system);
      }

      if (_storageOverrides != null) {
        org.jdom.Element e2 = new org.jdom.Element("Storage_Overrides");
        root.addContent(e2);
        _storageOverrides.outputReport(report, e2, this._system);
      }

      if (_diversionOverrides != null) {
        org.jdom.Element e2 = new org.jdom.Element("Diversion_Overrides");
        root.addContent(e2);
        _diversionOverrides.outputReport(report, e2, this._system);
      }
    }
    AltInputReportItem simOptions = report.getTreeItems().get(AltInputReportEnums.SIM_COMPUTE_OPTIONS);

    if (simOptions.isEnabled()) {
      // Compute options come from the client's rss child workspace; a missing workspace or
      // options, or a remote error, leaves the section out.
      ClientWorkspace cWorkspace = ClientApp.Workspace();
      if (cWorkspace == null) {
        return;
      }
      RssRmiWorkspace worker = (RssRmiWorkspace) cWorkspace.getChildWorkspace("rss");
      if (worker == null) {
        return;
      }
      try {
        RssComputeOptions aOptions = worker.getRssComputeOptions();
        if (aOptions == null) {
          return;
        }
        org.jdom.Element e2 = new org.jdom.Element("Compute_Options");
        root.addContent(e2);
        aOptions.outputReport(report, e2);
      } catch (RemoteException ex) {
        ex.printStackTrace();

      }
    }
  }

  public void setAlternative(RssAlt alternative) {
    _alt = alternative;
  }

  public void setTaskNumber(int tNumb) {
    // Sent to the local UI only if it is an RmiProgress; with no local UI it goes to the remote
    // wrapper when that is one, otherwise it is printed. A local UI of another type receives
    // nothing.
    if (_userInterface == null) {
      if (_uiWrapper != null && _uiWrapper.getRemote() != null && _uiWrapper.getRemote() instanceof RmiProgress) {
        try {
          ((RmiProgress) _uiWrapper.getRemote()).setTaskNumber(tNumb);
        } catch (RemoteException ex) {

          System.out.println("\nTask Number " + tNumb + "\n");
        }
      } else {
        System.out.println("\nTask Number " + tNumb + "\n");
      }
    } else if (_userInterface instanceof RmiProgress) {
      try {
        ((RmiProgress) _userInterface).setTaskNumber(tNumb);
      } catch (RemoteException ex) {

        System.out.println("\nTask Number " + tNumb + "\n");
      }
    }

  }

  public void setNumberTasks(int nTasks) {
    // Same routing as setTaskNumber.
    if (_userInterface == null) {
      if (_uiWrapper != null && _uiWrapper.getRemote() != null && _uiWrapper.getRemote() instanceof RmiProgress) {
        try {
          ((RmiProgress) _uiWrapper.getRemote()).setNumberTasks(nTasks);
        } catch (RemoteException ex) {
          System.out.println("\nNumber of Tasks " + nTasks + "\n");
        }
      } else {
        System.out.println("\nNumber of Tasks " + nTasks + "\n");
      }
    } else if (_userInterface instanceof RmiProgress) {
      try {
        ((RmiProgress) _userInterface).setNumberTasks(nTasks);
      } catch (RemoteException ex) {
        System.out.println("\nNumber of Tasks " + nTasks + "\n");
      }
    }
  }

  public boolean isSeededCompute() {
    // The base run is not seeded; computeStandard and computeFirmYield warn about randomization
    // only when this returns true.
    return false;
  }

  public double simulationEventRandomSeed() {
    return 0.0;
  }

  public double simulationRealizationRandomSeed() {
    return 0.0;
  }

  public int seededIterationNumber() {
    return 0;
  }

  public void setAdditionalComputeOptions(Object o) {
    _additionalComputeOptions = o;
  }

  public Object getAdditionalComputeOptions() {
    return _additionalComputeOptions;
  }

  public void setVariantName(String name) {
    _variantName = name;
  }

  public String getVariantName() {
    return _variantName;
  }

  @Override
  public void deleting() {

    // delete the run file
    String runPath = getIdentifier().getPath();
    // Deletes the run file and its .bak, then the output file and its .bak, each only if present;
    // failures only warn. Example: /w/rss/Base.rssrun, /w/rss/Base.rssrun.bak, /w/rss/Base.rssout,
    // /w/rss/Base.rssout.bak.
    File runFile;
    if ((runFile = new File(runPath)).exists()) {
      try {
        if (!getFileManager().deleteFile(runPath)) {
          String msg = this.getName() + ".deleting: Failed to delete RssRun's *.rssrun file " + runPath;
          this.printWarningMessage(msg);
        }
      } catch (RemoteException exc) {
        String msg = this.getName() + ".deleting: Error deleting RssRun's *.rssrun file"
            + runPath + " Error:" + exc;
        this.printWarningMessage(msg);
      }
    }

    // delete the run backup file
    String runBakupPath = runPath + ".bak";
    File runBakupFile;
    if ((runBakupFile = new File(runBakupPath)).exists()) {
      try {
        if (!getFileManager().deleteFile(runBakupPath)) {
          String msg = this.getName() + ".deleting: Failed to delete RssRun's *.rssrun.bak file " + runBakupPath;
          this.printWarningMessage(msg);
        }
      } catch (RemoteException exc) {
        String msg = this.getName() + ".deleting: Error deleting RssRun's *.rssrun.bak file"
            + runBakupPath + " Error:" + exc;
        this.printWarningMessage(msg);
      }
    }

    // delete the run output file
    String runCdsPath = runBakupPath.replace(".rssrun.bak", ".rssout");
    // The output path is made from the backup path by swapping .rssrun.bak for .rssout.
    File runCdsFile;
    if ((runCdsFile = new File(runCdsPath)).exists()) {
      try {
        if (!getFileManager().deleteFile(runCdsPath)) {
          String msg = this.getName() + ".deleting: Failed to delete RssRun's *.rssout file " + runCdsFile.getPath();
          this.printWarningMessage(msg);
        }
      } catch (RemoteException exc) {
        String msg = this.getName() + ".deleting: Error deleting RssRun's *.rssout file"
            + runCdsPath + " Error:" + exc;
        this.printWarningMessage(msg);
      }
    }

    // delete the run output backup file
    String runCdsBakupPath = runCdsPath + ".bak";
    File runCdsBakupFile;
    if ((runCdsBakupFile = new File(runCdsBakupPath)).exists()) {
      try {
        if (!getFileManager().deleteFile(runCdsBakupPath)) {
          String msg = this.getName() + ".deleting: Failed to delete RssRun's *.rssout.bak file " + runCdsBakupFile.getPath();
          this.printWarningMessage(msg);
        }
      } catch (RemoteException exc) {
        String msg = this.getName() + ".deleting: Error deleting RssRun's *.rssout.bak file"
            + runCdsBakupPath + " Error:" + exc;
        this.printWarningMessage(msg);
      }
    }
  }

  public void setComputeType(int ct) {
    _computeType = ct;
  }

  public int getComputeType() {
    return _computeType;
  }

  public ComputeStatus getLastComputeStatus() {
    return _lastComputeStatus;
  }

  public void setLastComputeStatus(ComputeStatus lastCompute) {
    this._lastComputeStatus = lastCompute;
  }

  public WQRun getWQRun() {
    // Null whenever water quality is not computed, even if an earlier compute built a WQRun.
    if (!shouldComputeWaterQuality()) {
      return null;
    }
    return _wqRun;
  }

  @Override
  public UserInterface setUserInterface(UserInterface ui) {
    // Also passes the UI to the input and regulated-output GV sets that already exist.
    super.setUserInterface(ui);
    if (_regOutputGVData != null) {
      _regOutputGVData.setUserInterface(ui);
    }
    if (_inputGVData != null) {
      _inputGVData.setUserInterface(ui);
    }
    return ui;
  }

  @Override
  public RemoteWrapper setUserInterface(RemoteWrapper ui) {
    // Remote-wrapper form of the same propagation to existing GV sets.
    super.setUserInterface(ui);
    if (_regOutputGVData != null) {
      _regOutputGVData.setUserInterface(ui);
    }
    if (_inputGVData != null) {
      _inputGVData.setUserInterface(ui);
    }
    return ui;
  }
}
