package prirovan.hec.res.model;

import hec.client.RunObserver;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.AsciiSerializable;
import hec.io.Identifier;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.watershed.res.model.ResAlt;
import hec.watershed.res.model.ResNetwork;

import java.io.Serializable;
import java.lang.reflect.Field;

import rma.util.RMAIO;

/**
 * Base for a reservoir run. The transient fields are caches rebuilt from the alternative after
 * loading and are not saved with the run.
 */
public abstract class ResRun extends Manager
  implements AsciiSerializable, Serializable, Runnable {
  protected String _outputDSSFilePath; //full path of the output DSS file
  //filename of the output DSS file, relative to the workspace if possible
  protected String _outputDSSFileName;
  /** path of the alternative, relative to the workspace */
  protected String _altPath = "";
  protected String _outputFpart = "";
  protected RunTimeWindow _runTimeWindow = new RunTimeWindow();
  /** F part identifying the forecast run */
  protected String _runId = null;
  protected int _logLevel = 10;
  /** which DSS F1 part is the input fpart? */
  protected int _inputPos = 0;
  /** which DSS F1 part is the model fpart? */
  protected int _modelPos = 3;
  public static final int RTN_NOPROBLEM = 0;
  public static final int RTN_PROBLEM = 1;
  // referenced objects that are not saved to disk with the run
  protected transient RunObserver computeObserver = null;
  /** input TimeSeries */
  protected transient TSDataSet inputTSData = null;
  /** observed TimeSeries */
  protected transient TSDataSet observedTSData = null;
  /** output TimeSeries */
  protected transient TSDataSet outputTSData = null;
  /** forecast directory */
  protected transient String forecastDir;
  protected transient ResAlt alternative;
  protected transient ResNetwork network;
  protected transient int fpartMultiplier = 2;

  public ResRun() {
    super();
  }

  public ResRun(String fileName) {
    super(fileName);
  }

  public void init() {
  }

  protected abstract String getRunErrorMsg();

  protected abstract String getFailedToLoadAltMsg();

  protected abstract TSDataSet createForecastInputTSData(
      TSDataSet inputTSData, String fileName, String fPart);

  public abstract String getAltClassName();

  //Actually create the outputTSData
  protected abstract TSDataSet createOutputTSData(String networkFpart);

  /**
   * Stores the name relative to the workspace when one can be made, else the given path. A full
   * path is kept as given. A relative one is rebuilt as workspace path + "/" + name, and falls
   * back to fpath if the workspace lookup throws. Null clears the path but leaves the name as it
   * was.
   */
  public void setDSSOutputFile(String fpath) {
    _outputDSSFilePath = fpath;
    if (fpath != null) {
      try {
        _outputDSSFileName = RMAIO.getRelativePath(
            ((RmiWorkspace)_Workspace.getRemote()).getWorkspacePath(), fpath);
      } catch (Exception e) {
        _outputDSSFileName = fpath;
      }
			if(RMAIO.isFullPath(fpath)) { //if was full path, keep it
				_outputDSSFilePath = fpath;
				return;
			}
	    //try to update the _outputDSSFilePath from the filename
     try {
				_outputDSSFilePath =
	        ((RmiWorkspace)_Workspace.getRemote()).getWorkspacePath()
		            +"/"+_outputDSSFileName;
      } catch (Exception e) {
        _outputDSSFilePath = fpath;
      }
				
    }
  }

  public String getAltPath() {
    String absAltPath;

    absAltPath = makeAbsolutePath(_altPath);
    return absAltPath;
  }

  /**
   * get Run Time Window.
  */
  public RunTimeWindow getRunTimeWindow() {
    return _runTimeWindow;
  }

  /** get Run Time Window */
  public String getTimeWindowString() {
    return _runTimeWindow.getLookbackTimeString()+ " "+
        _runTimeWindow.getEndTimeString();
  }

  public void setComputeObserver(RunObserver obs) {
    computeObserver = obs;
  }
  
  public TSDataSet getInputTSData() {
    if (inputTSData != null) return inputTSData;
    // getAlternative() assigns the alternative field, so alternative is non-null past this test.
    if (alternative == null && getAlternative() == null) {
      printMessage("Failed to load ResPrm Alternative "+_altPath );
      printMessage("Cannot load inputTSData");
      return null;
    }
    inputTSData = alternative.getInputTSDataSet();
    // With a run id, the alternative's input series is replaced by forecast series read from the
    // output DSS file.
    if (_runId != null) {
      inputTSData = createForecastInputTSData(inputTSData, getDSSOutputFile(),
        _runId);
    }
    return inputTSData;
	}
	public TSDataSet getObservedTSData() {
		if (observedTSData != null) return observedTSData;
		if (alternative == null && getAlternative() == null) {
			printMessage("Failed to load ResPrm Alternative "+_altPath );
			printMessage("Cannot load Observed TSDataSet");
			return null;
		}
		observedTSData = alternative.getObservedTSDataSet();
		// Observed data is optional: null is returned as is, without forecast substitution.
		if (_runId != null && observedTSData != null) {
			observedTSData =
					createForecastInputTSData(observedTSData, getDSSOutputFile(),
							_runId);
		}
		return observedTSData;
	}

  public TSDataSet getOutputTSData() {
    if (outputTSData != null) return outputTSData;
    if (alternative == null && getAlternative() == null) {
      printMessage("Can't load outputTSData");
      return null;
    }
    network = alternative.getNetwork();
    if (network == null) {
      printMessage("Failed to load ResPrm Network.");
      return null;
    }
    // Output is keyed by the alternative name, or by the run id in forecast runs.
    if (_runId == null) {
      outputTSData = createOutputTSData(alternative.getName());
    } else {
      outputTSData = createOutputTSData(_runId);
    }    
    return outputTSData;
	}
  
  /**
   * Loads on first use and caches the result. Load failures are logged and yield null, so callers
   * must check. The exception text is printed only at log level 5 or higher.
   */
  public ResAlt getAlternative() {
    if (alternative != null) return alternative;
    Identifier altId = new Identifier(makeAbsolutePath(_altPath));
    try { //get ResPrm Alternative
      alternative = (ResAlt)_proxyList.loadManager(getAltClassName(), altId);
    } catch (Exception e) {
      printErrorMessage(getRunErrorMsg() + ".loadManagers - RemoteException");
      printMessage(getFailedToLoadAltMsg() + _altPath);
      if (_logLevel >= 5) printMessage(e.toString());
    }
    if (alternative == null && _logLevel > 4) {
      printWarningMessage("Failed to load Alternative "+_altPath);
    }
    return alternative;
  }
  
  /**
   * loadManagers - loads the alternative, network and time series
   *
   * @return RTN_NOPROBLEM on success, RTN_PROBLEM otherwise
   *
   */
  protected int loadManagers() {

    // Alternative
    if (_logLevel > 5) printLogMessage("Loading Res Alternative: " + _altPath);
    // The network and both time series sets come from the alternative, so it must load first.
    if (getAlternative() == null) {
      printErrorMessage("Failed to load Res Alternative");
      printLogMessage("Failed to Load Res Alternative: " + _altPath);
      return this.RTN_PROBLEM;
    }

    // Network
    if (_logLevel > 5) printLogMessage(
      "Loading Res Network: " + alternative.getNetworkPath());
    network = alternative.getNetwork();
    if (network == null) {
      printErrorMessage("Failed to load Res Network");
      printLogMessage(
        "Failed to Load Res Network: " + alternative.getNetworkPath());
      return this.RTN_PROBLEM;
    }

    // inputTSData
    if (_logLevel > 5) printLogMessage("Loading Input Time Series: " +
                                        alternative.getInputTSDataPath());
    inputTSData = alternative.getInputTSDataSet();
    if (_runId != null) {
       //use service DSS TS data in place of the input TS
      inputTSData = createForecastInputTSData(inputTSData,
        getDSSOutputFile(), _runId);
    }
		//Observed TS data
		observedTSData = alternative.getObservedTSDataSet();
		if(_runId != null && observedTSData != null) {
			observedTSData = 
				createForecastInputTSData(observedTSData, getDSSOutputFile(),
			                            _runId);
		}
		
    // Only missing input data fails the load. Missing observed data is allowed.
    if (inputTSData == null) {
      printErrorMessage("Failed to load input TSDataSet");
      printLogMessage(
        "Failed to load input TSDataSet "
        + alternative.getInputTSDataPath());
      return this.RTN_PROBLEM;
    }

    return this.RTN_NOPROBLEM;
  }

  private void printTSErrorMsg(TSRecord rec) {
    printErrorMessage("Res Time Series location: "
                       + network.getNameForKeyString(rec.getName()));
    printErrorMessage("dssfile " + rec.getDSSFilename());
    printErrorMessage("dsspath " + rec.getDSSPathname());
    printErrorMessage("param " + rec.getParamName());
    printErrorMessage("timewindow " + rec.getTimeWindowString());
    printMessage(" ");
  }

  public void unloading() {
    unloadManagers();
  }

  /**
   * Releases the alternative from the proxy list and clears it, so the next getAlternative() loads
   * it again.
   */
  void unloadManagers() {
    if (alternative != null) {
      _proxyList.unloadManager(alternative.getIdentifier());
      alternative = null;
    }
	}
	
  /** get the forecast identifier folder
   */
  public String getOutputFPart() {
    // Needs _runId to be at least _modelPos characters long, or substring throws. Example: with
    // _modelPos 3, run id "ABCDEFGH" gives "ABC".
    return (_runId == null)? getName() : _runId.substring(0, _modelPos);
  }
  
  /** get DSS Output File name */
  public String getDSSOutputFile() {
    // Tries, in order: the stored full path, a name that is already a full path, then workspace
    // path + "/" + name. A built path is stored for later calls. If the workspace lookup throws,
    // the bare name is returned and nothing is stored.
    if(_outputDSSFilePath != null) {
			return _outputDSSFilePath;
		}
		if(RMAIO.isFullPath(_outputDSSFileName)) {
			return _outputDSSFileName;
		}
		// try to generate the full path 
	  try {
		_outputDSSFilePath =
			((RmiWorkspace)_Workspace.getRemote()).getWorkspacePath()
				+"/"+_outputDSSFileName;
		} catch (Exception e) {
			return _outputDSSFileName;
		}
		return _outputDSSFilePath;
  }

  public void setAltPath(String path) {
    String simpleAltPath = getRelativePath(path);
    // A changed path drops the cached alternative, network and input, observed and output data, so
    // they are loaded from the new path.
    if (_altPath != null && !_altPath.equals(simpleAltPath)) {
      //alternative no longer valid
      alternative = null;
      network = null;
      inputTSData = null;
      observedTSData = null;
      outputTSData = null;
    }
    _altPath = simpleAltPath;
  }

  /** specify different forecast directory */
  public void setForecastDir(String dirpath) {
    forecastDir = dirpath;
  }

  public void setRunId(String fPart) {
    _runId = fPart;
  }

	public String getRunId() {
		return _runId;
	}

  /**
   * sets the run time window and marks the run as modified
   */
  public void setTimeWindow(RunTimeWindow win) {
    _runTimeWindow = win;
    setModified(true);
  }
  
  /**
   * returns the last modifed time
   */
  public long getRunModifiedTime() {
    return super.getLastModifiedTime();
  }

	/** set position of run parts in fpart.
	 */
	public void setFpartPos(int inputPos, int modelPos) {
		_inputPos = inputPos;
		_modelPos = modelPos;
	}
	
  public void setFpartMultiplier(int mult) {
    this.fpartMultiplier = mult;
  }
  
  /**
   * Gets the last modified time of the ResRun Manager &amp; alternative
   */
  @Override
  public long getLastModifiedTime() {
    long mt;

    mt = super.getLastModifiedTime();
    // A MAX_VALUE time from the superclass is turned into 0 before it is passed with the
    // alternative path to getModTime.
    if (mt == Long.MAX_VALUE) mt = 0;

    // check the modtime of the alternative
    return getModTime(_altPath, getAltClassName(), mt);
  }

  /**
   * LogLevel provides control over the logMessages for this User.
   */
  public int getLogLevel() {
    return _logLevel;
  }

  /**
   *
   * @param level int
   */
  public void setLogLevel(int level) {
    _logLevel = level;
    setModified(true);
  }
  
  @Override
  public Object getFieldObject(Field field) {
    // Reads fields of this class by reflection. A field that cannot be accessed here is handed to
    // the superclass.
    try {
      return field.get(this);
    } catch (IllegalAccessException e) {
      return super.getFieldObject(field);
    }
  }
  
  @Override
  public boolean setFieldObject(Field field, Object val) {
    // If access is denied or the value has the wrong type, the superclass setter is tried instead.
    try {
      field.set(this, val);
      return true;
    } catch (IllegalAccessException e) {
      return super.setFieldObject(field, val);
    } catch (IllegalArgumentException e) {
      return super.setFieldObject(field, val);
    }
  }
  
  
}
