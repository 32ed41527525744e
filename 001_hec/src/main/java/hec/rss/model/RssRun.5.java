package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.io.AsciiSerializable;
import hec.io.Identifier;
import hec.model.ModelVariable;
import hec.model.RunTimeWindow;
import hec.model.SeasonalRecord;
import hec.rss.model.reports.AltInputReportInfc;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * One compute run of a PriroVan alternative. The flags choose which output sets are written, and the
 * transient fields hold the data sets loaded for a single compute. Run output goes to a ".rssout"
 * file in the same directory as the run's own file.
 */
public class RssRun extends Manager implements AsciiSerializable, RssModelVariableConstants,
    RssReturnStatusConstants, AltInputReportInfc, Serializable, Runnable, Callable
{
	String _altPath = "";
	
	boolean _computeReg = true; //true if we want to compute regulated output
    boolean _computeCumLoc = true; // true if we want to compute cumulative local inflow output
    boolean _computeUnReg = true;  //true if we want to compute unregulated output
    boolean _computeHoldout = false;  //true if we want to compute holdout output
 
    
    RunTimeWindow _runTimeWindow = new RunTimeWindow();

    String _runId = null; //Only present for forecast compute.
	
	int _logLevel = 3;
	
	transient RssAlt _alt;
	transient RssSystem _system;
	
	//Variant specific transients			
	transient TSDataSet _inputTSData = null;
	transient TSDataSet _observedTSData = null;
	
	transient TSDataSet _regOutputTSData = null;
	transient TSDataSet _cumlocOutputTSData = null;
	transient TSDataSet _unregOutputTSData = null;
	
	transient TSDataSet _inputWQTSData = null;
	
	transient Vector _holdoutOutputTSDataVec = null;

	transient RssOutput _output = null;

	private transient int _timeBlockNum;
	private transient GVDataSet _inputGVData;
	private transient GVDataSet _regOutputGVData;
	private String _variantName;

			
	/**
	 * Copies the alternative, the system and the current variant's input time series into
	 * "<outputPath>/rss". A false return from a copy only warns and moves on to the next copy. An
	 * exception skips the remaining copies and is reported as a warning, never thrown.
	 */
	protected void backupConfigFiles(String outputPath) {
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
		return getOutputFileName(true);
	}
	/**
	 * When isUserName is true, the run name first goes through RMAIO.userNameToFileName. A name
	 * without a dot just gets ".rssout" appended.
	 */
	private String getOutputFileName(boolean isUserName) {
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
	/**
	 * Returns 0 on success and 1 on failure. Data sets are written before _output is checked, so a
	 * missing _output still leaves the time series and global variable data written.
	 */
	int saveOutput(boolean isOutputDataSet, boolean isOutputFileWritten)
	{

		if (isOutputDataSet) {
            _system.updateTSProxyList();
            // Each set is written only when its compute flag is on and the set was actually
            // created.
            if(_computeCumLoc && (_cumlocOutputTSData != null))
                writeFilteredOutputTSRecords(4, _cumlocOutputTSData);

            if(_computeReg && (_regOutputTSData != null))
                writeFilteredOutputTSRecords(0, _regOutputTSData);

            if(_computeUnReg && (_unregOutputTSData != null))
                writeFilteredOutputTSRecords(1, _unregOutputTSData);

           if(_computeHoldout && (_holdoutOutputTSDataVec != null))
           {
        	   // Null entries in the holdout vector are skipped.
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
           	      // An existing output file is reused, and a new one is created only when opening
           	      // fails.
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
        Identifier identifier = getIdentifier();
		  String path = RMAIO.getDirectoryFromPath(identifier.getPath());
		  return  path + "/" + getOutputFileName(isUserName);					
	}	
	
    /**
     * Returns the cached output if there is one. Otherwise it tries the file name built from the
     * converted user name, then the plain run name. It returns null when neither file opens or
     * reading throws.
     */
    public RssOutput getOutput()
    	{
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
    
	/**
	 * Returns 0 when ready, 50 when the compute was canceled, and otherwise the failing step's
	 * status. The order matters. The managers must load first because the steps after them use
	 * _system and _alt. The hot start must come after initSimulationTime because it uses the run
	 * time window. A run is a hot start when it is not iterative.
	 */
	int initCompute()
	{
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

        if(_alt != null)
        {
            _alt.setUserInterface(_uiWrapper);
            _alt.initCompute();
            status = checkLookbackConstants();
            if(status == 1)
                return 1;
        }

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

		boolean status1 = updateReleaseOverrides();
		if(!status1)
		{
			return 1;
		}

		return 0;
	}
	
    /**
     * Fails with 1 when two zones in one reservoir's active operation set share a sort value. The
     * sort value is the first entry of the zone's seasonal record, or the reference value when
     * there is no record. Zones with an undefined value are warned about and left out. The map is
     * cleared for each reservoir, so equal values at different reservoirs are allowed.
     */
    private int checkZoneElevations()
        {
            List vector = _system.getElementVectorByClass(hec.rss.model.ReservoirElement.class);
            Map map = new HashMap();
            boolean haveDuplicate = false;
            for(int i = 0; i < vector.size(); i++)
            {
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
                        // Keys are boxed doubles compared exactly, so 1000.0 and 1000.0001 count
                        // as different.
                        StorageZone storagezone1 = (StorageZone)map.get(sortValue);
                        if(storagezone1 != null)
                        {
                            printErrorMessage("ERROR: Two or more zones at Reservoir: " + reservoirelement + " have the same zone sort value (" + sortValue + ")!");
                            haveDuplicate = true;
                            // This leaves only the current reservoir's zone loop. Other reservoirs
                            // are still checked, and each one with a duplicate is reported.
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

	/**
	 * Loads, in order, the alternative, system, input time series, observed data, input global
	 * variables, water quality input when enabled, and the regulated output global variables.
	 * Returns 1 at the first one missing and 0 when all load.
	 */
	int loadMangers() {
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
		// Gives the system a reference back to this run.
		_system.setRssRun(this);
		if (_logLevel > 5)		
		    printLogMessage("Loading Input Time Series: " + _alt.getInputTSDataPath(_variantName));
		TsVariant variant = _alt.getTsVariant(_variantName);
		_inputTSData = _alt.getInputTSDataSet(variant);
		if (_runId != null) {
				// For a forecast run, the variant's data set is replaced by one built from the DSS
				// output file and the run id. The null check below covers both cases.
				_inputTSData = createForecastInputTSData(_inputTSData, getDSSOutputFile(), _runId);
		}
		// A null observed set is not an error here; loadInputTimeSeries only loads it when
		// present.
		_observedTSData = getObservedTSData();
		if (_inputTSData == null) {
			printErrorMessage("Failed to load input TSDataSet");
			return 1;
		}
		// A forecast run is labeled with its run id and any other run with the alternative name.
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
	
	/**
	 * Returns 1 when there is no system or when checking or loading fails, and 0 otherwise. Every
	 * proxy starts as INST-VAL.
	 */
	int loadInputTimeSeries(RunTimeWindow runtimewindow)
	{
		if(_system == null)
			return 1;
		long startMils = System.currentTimeMillis();
		printStatus("Loading Input Timeseries");
		_system.updateTSProxyList();
		Vector proxyVec;
		int tsCount = (proxyVec = _system.getActiveTSProxies(null, 1)).size();
		for(int i = 0; i < tsCount; i++)
		{
			TSRecordProxy tsRecordProxy = (TSRecordProxy)proxyVec.get(i);
			tsRecordProxy.setInterpUnitsType("INST-VAL");
			// With a period-average time step, everything except elevation and storage switches to
			// PER-AVER. Known model variables are judged by parameter id and skip the name test.
			// Other records are judged by a case-insensitive "elev"/"stor" name prefix.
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

		// When the time block number is above 0, hindcast proxies are removed before the check and
		// the load, so they are neither validated nor read.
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

		// The records are checked against the run window before any of them are loaded.
		if(!checkTSRecords(_inputTSData.getFilteredTSRecords(proxyVec), runtimewindow))
			return 1;
		if(!_inputTSData.loadFilteredTSRecords(proxyVec))
			return 1;

		// Print messages about whether datum conversions were/will be performed
		printDatumConversionMessages(proxyVec);
		
		// The messages are printed from the proxy list before the datum conversion runs on it.
		convertInputTimeSeriesToVerticalDatum(proxyVec);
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
	
    /**
     * Chooses one log message. If no reservoir or junction has a native datum, only the
     * "Unspecified" note is logged. Otherwise a general note is printed first. If any input time
     * series carries datum information, the DSSVue note follows. Failing that, if the output datum
     * is NAVD88 or NGVD29, the output-conversion note follows. Otherwise the no-conversion note
     * follows.
     */
    protected void printDatumConversionMessages(List tsProxy) 
    {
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

    	// True only for NAVD88 or NGVD29.
    	boolean hasVerticalDatumType = outputVerticalDatumType.equals(OutputVerticalDatumType.NAVD88) || outputVerticalDatumType.equals(OutputVerticalDatumType.NGVD29);

    	List junctions      =  (List) _system.getElementVector().stream().filter(e -> e instanceof JunctionElement).collect(Collectors.toList());
    	List reservoirs      =  (List) _system.getElementVector().stream().filter(e -> e instanceof ReservoirElement).collect(Collectors.toList());

    	// An element has a vertical datum when its native datum is not "Unspecified"
    	boolean hasVerticalDatum = reservoirs.stream().filter(  e -> !(((ReservoirElement) e).getVerticalDatumSettings().getType().equals(VerticalDatumType.UNSPECIFIED))).count() > 0
    			| junctions.stream().filter(   e -> !(((Junction) ((JunctionElement) e).getFunction()).getVerticalDatumSettings().getType().equals(VerticalDatumType.UNSPECIFIED))).count() > 0;

    	long tsHasVerticalDatum = tsProxy.stream().filter(new TsRecordWithDatumPredicate()).count();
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
    

}
