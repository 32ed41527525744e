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

/**
 * A run ties an alternative, named by a relative path, to a time window, compute flags and output
 * settings. Transient fields are not saved with the run; the getters rebuild them on demand. A
 * non-null _runId marks a forecast run: inputs become forecast copies tied to the DSS output file,
 * and data sets are labelled by the run id rather than by the alternative name.
 */
public class RssRun extends Manager implements AsciiSerializable, RssModelVariableConstants, RssReturnStatusConstants,
		AltInputReportInfc, Serializable, Runnable, Callable {
	private static final FluentLogger FLOGGER = FluentLogger.forEnclosingClass();
	
	/**
	 * Version Histories None yet!
	 */
	public static final int VERSION = 1001;

	/**
	 * Flags for computing various types of flow
	 */
	public static final int COMPUTE_REG = 0;

	public static final int COMPUTE_UNREG = 1;

	public static final int COMPUTE_HOLDOUT = 2;

	public static final int COMPUTE_PULSE_ROUTING = 3;

	public static final int COMPUTE_CUMLOC = 4;

	/**
	 * Indexed by the COMPUTE_ constants, so its order must match their values 0 to 4;
	 * COMPUTE_TYPE_NAME[COMPUTE_HOLDOUT] is "Reservoir Holdout".
	 */
	public static final String COMPUTE_TYPE_NAME[] = { "Regulated Flow", "Unregulated Flow", "Reservoir Holdout",
			"Pulse Routing", "Cumulative Local Flow" };

	/**
	 * File Extension for rssrun file type
	 */
	public static final String FILE_EXTENSION = "rssrun";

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

	// Name of the RssAlt this RssRun depends upon
	String _altPath = "";

	// Name of the DSS File Output is directed to
	String _outputDSSFileName = "rss/rssout.dss";

	transient String _outputDSSFilePath;

	transient String _outputFpart = null;

	boolean _computeReg = true;

	boolean _computeCumLoc = true;

	// Flag for computing unregulated flow
	boolean _computeUnReg = true;

	// Flag for computing reservoir holdouts
	boolean _computeHoldout = false;

	// Operations flag to compute flood control follow up iteration(s)
	transient boolean _stopFYIter = false;

	RunTimeWindow _runTimeWindow = new RunTimeWindow();

	transient RunTimeWindow _currentComputeBlockTimwWindow = null;

	String _runId = null;

	// Logging level (off = 0, on = 1, info = 3, debug = 5, etc)
	int _logLevel = 3;

	// Hash table for storing element to log level overrides
	Hashtable _elementLogLevelTable = new Hashtable();

	// Hash table for storing element to compute messages
	// overrides
	Hashtable _elementComputeNotes = new Hashtable();

	// Overrides release for element
	transient ReleaseOverrides _releaseOverrides = null;

	// Overrides elevation for element
	transient ReleaseOverrides _elevationOverrides = null;

	// Overrides gate operation which is one step before release.
	transient ReleaseOverrides _gateOverrides = null;

	// Overrides power operation which is one step before release
	// for powerplant that will influnce penstock flow.
	transient ReleaseOverrides _capacityOverrides = null;

	private ReleaseOverrides _storageOverrides;
	private ReleaseOverrides _elevStorageOverrides;

	// Overrides diversion for element
	transient ReleaseOverrides _diversionOverrides = null;

	private ReleaseDecisionReportOptions _releaseReportOptions = new ReleaseDecisionReportOptions();

	private String _summaryReportCollectionRun = null;

	// position in modelManagerVec of the model input manager defined in ModelAlt
	private int _inputPos = 0;

	// position in modelManagerVec of the model manager defined in ModelRun.
	private int _modelPos = 3;

	transient RunObserver _runObserver = null;

	transient RssAlt _alt;

	transient RssSystem _system;

	transient TSDataSet _inputTSData = null;

	// PriroVan time series data set - observed data
	transient TSDataSet _observedTSData = null;

	// reg and non-reg TSDataSets are different from the one in RssAlt
	// This is because of the possibility of multiple output locations
	// of HEC-DSS files.
	transient TSDataSet _outputTSData = null;

	transient TSDataSet _regOutputTSData = null;

    transient TSDataSet _cumlocOutputTSData = null;

	transient TSDataSet _unregOutputTSData = null;
	
	// There are differences between water quality temperature transport and leak wq transport
	transient TSDataSet _inputWQTSData = null;
		
	transient PDCDataSet _inputWQPDCData = null;
	
	transient TSDataSet _obsWQTSData = null;

	transient Vector _holdoutOutputTSDataVec = null;

	transient TSDataSet _wqOutputTSData = null;

	transient RssOutput _output = null;

	transient Vector _timeBlockVec;
	
	transient String _forecastDir;
	
	/**
	 * Being transient, this is 0 rather than 2 after Java deserialization, because field
	 * initializers do not run for a deserialized object.
	 */
	transient int _fpartMultiplier = 2;
	
	private transient double _dprog;
	private transient int _iprog;
	private transient double _progscl;

	int _lookbackLength = 0;

	int _loobackLengthInc = 0;
	
	/**
	 * The type of storage override to use
	 */
	private int _storageOverrideType = 5;	
	private transient int _timeBlockNum;
	private boolean _timeBlocking = true;
	private boolean _iterative = false;
	
	/**
	 * Progress marks in percent, ascending from 0 to 100. The gap between PROGRESS_UNREG and
	 * PROGRESS_REG, 25 to 90, is the widest.
	 */
	public static final int PROGRESS_START = 0;
	public static final int PROGRESS_INIT = 5;
	public static final int PROGRESS_EVALROUTE = 10;
	public static final int PROGRESS_CUMLOC = 15;
	public static final int PROGRESS_UNREG = 25;
	public static final int PROGRESS_REG = 90;
	public static final int PROGRESS_HOLDOUT = 95;
	public static final int PROGRESS_END = 100;
	
	private long[] _timeInit = new long[1];
	private long[] _timePulse = new long[1];
	private long[] _timeCLoc = new long[1];
	private long[] _timeUReg = new long[1];
	private long[] _timeReg2 = new long[1];
	private long[] _timeHOut = new long[1];
	private long[] _timeCplt = new long[1];
	/**
	 * Transient, so after Java deserialization this is null, not an empty list.
	 */
	private transient List<EmbeddedAlternative> _embeddedAltList  = new ArrayList<EmbeddedAlternative>();
  private long _TOTAL_TIME = 0;

	protected transient Object _additionalComputeOptions;

	private transient boolean _computing;
	private WQRun _wqRun;
	private ComputeStatus _lastComputeStatus = ComputeStatus.NOT_COMPUTED;
	
	private transient GVDataSet _inputGVData;
	private transient GVDataSet _regOutputGVData;
	private transient int[] varIdArray = null;

	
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
		// Moves on from the last fractional progress by the scaled increment, capped at 100. With
		// a scale of 5.0, an increment of 0.5 moves 40.0 to 42.5.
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
		// Only reports a new integer percentage once the value is more than one point past the
		// last reported one. For example, with 10 reported, 11.0 is held back and 11.5 is reported
		// as 11. The fractional value is always kept in _dprog.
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
		// Spreads the range over every step of every block. For example, 25 to 90 over 1 block of
		// 13 steps gives 5.0 per full step. Both counts must be positive: a zero product makes the
		// scale infinite, or NaN when start equals end.
		_progscl = (end-start)/(numberOfBlocks * numberOfSteps);
		setRunProgress(start);
	}
	
	/**
	 * Initialize progress of this run
	 */
	public void initProgress()
	{
		// Resetting _iprog as well as _dprog lets setRunProgress report low values again after an
		// earlier run reached a higher one.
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
		// Searches regulated output, then input, then unregulated output, then cumulative local
		// output, and returns the first match. A record in more than one set therefore comes from
		// the earliest of them. Each getter may build its set on first use.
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
		setName(rdr._name);

		setDescription(rdr._description);

		// Date and time are joined with a single space before the time window parses them.
		_runTimeWindow.setLookbackTime(rdr._lookbackDate + " " + rdr._lookbackTime);
		_runTimeWindow.setStartTime(rdr._startDate + " " + rdr._startTimeString);
		_runTimeWindow.setEndTime(rdr._endDate + " " + rdr._endTimeString);
		_runTimeWindow.setTimeStep(rdr._timeStepString);
		_logLevel = rdr.logLevel;
		_computeUnReg = rdr._computeUnregFlow;
		_computeHoldout = rdr._computeResHoldouts;

		// Always marks the run modified and returns true, whether or not anything changed.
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
		// When the path changes, the listed caches built from the old alternative are dropped so
		// the getters reload them from the new one. Setting the same path keeps them.
		if(_altPath != null && !_altPath.equals(relPath))
		{
			_alt = null;
			_system = null;
			_inputTSData = null;
			_regOutputTSData = null;			
			_unregOutputTSData = null;
			_holdoutOutputTSDataVec = null;
			_wqOutputTSData = null;
		}
		// Stored relative; getAltPath turns it back into an absolute path.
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
		// The string runs from the lookback time, not the start time, to the end time.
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
		if (_alt != null)
		{
			return (_alt);
		}

		Identifier absAltName = new Identifier(makeAbsolutePath(_altPath));
		try
		{
			// A failed load leaves _alt null, so the next call tries again rather than remembering
			// the failure.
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
	@Override
  public RssSystem getNetwork()
	{
		if (_system == null)
		{
			RssAlt alt = getAlternative();
			if (alt == null)
			{
				return (null);
			}

			// A null system is not cached either, so later calls ask the alternative again.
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
		if (_inputGVData != null)
		{
			return (_inputGVData);
		}

		if (_alt == null)
		{
			// getAlternative sets _alt when it succeeds, so _alt is non-null past this check.
			if (getAlternative() == null)
			{
				printMessage("Failed to load PriroVan Alternative " + _altPath);
				printMessage("Cannot load inputGVData");
				return (null);
			}
		}

		
		TsVariant variant = _alt.getTsVariant(_variantName);
		_inputGVData = _alt.getInputGVDataSet(variant);
		// For a forecast run, the input is replaced by a forecast copy tied to this run's DSS
		// output file.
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
		if (_inputWQTSData != null)
		{
			_inputWQTSData.setUserInterface(_uiWrapper);
			// The UI wrapper is reattached on every call, not only at creation. The verbose flag
			// only affects this cached path, since creation always prints.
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

		// Called with this run's variant only for its effect on the alternative; the result is
		// read back through the no-argument getter.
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

		// Not cached: every call reads the observed set from the alternative again and, for a
		// forecast run, builds a new forecast copy.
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

		// A missing observed set is returned as null, with no forecast copy attempted.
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

		// Each build also refreshes the cached system from the alternative.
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
	  // Returns null whenever water quality is not computed, even if a set was built earlier.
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
	
	public String getReportKey()
	{
		List altPluginDataList = getAlternative().getPluginDataList();
		
		for(int i=0; i < altPluginDataList.size(); ++i)
		{
			AltPluginData data = (AltPluginData)altPluginDataList.get(i);
			// Only the first plugin that takes part in the compute decides the key; later plugins
			// are not consulted.
			if(data.useCompute())
			{
				List<String> cnums = data.getCollectionNumbers(getAlternative(), getRunTimeWindow().getStartTime());
				// With no collection numbers the plain output F part is the key. Otherwise a
				// selected collection run, if set, takes precedence over the first collection
				// number.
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
		// Each getter rebuilds its set on its next call; input data sets are left in place.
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

		// Output sets are named by the run id when one is set, otherwise by the alternative name,
		// as the input sets are.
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
		// A release decision request always bypasses the cached regulated set.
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
		
		_system.updateTSProxyList();

		// Without a run id, the release decision flag only forces the regulated set to be rebuilt
		// and cached again.
		if(_runId == null)
		{
			_regOutputTSData = createOutputTSData(_alt.getName(), "REG", COMPUTE_REG);
		}
		else
		{
			if (releaseDecision)
			{
				// Built fresh on every call and never cached, so _regOutputTSData keeps the
				// ordinary regulated set.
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
}
