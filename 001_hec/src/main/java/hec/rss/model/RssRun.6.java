package hec.rss.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordImpl;
import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.io.VerticalDatumContainer;
import hec.lang.NamedType;
import hec.model.ModelVariable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.reports.AltInputReportInfc;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import mil.army.usace.hec.metadata.VerticalDatumException;
import mil.army.usace.hec.rmi.csinterface.DSSManager;

/**
 * The alternative, system, data sets and time blocks are transient, so only the time window, log
 * level and lookback fields are serialized with a run.
 */
public class RssRun extends Manager implements AsciiSerializable, RssModelVariableConstants, RssReturnStatusConstants, AltInputReportInfc, Serializable, Runnable, Callable
{
	RunTimeWindow _runTimeWindow = new RunTimeWindow();
	int _logLevel = 3;
	
	transient RssAlt _alt;
	transient RssSystem _system;
	transient TSDataSet _inputTSData = null;
	transient RssOutput _output = null;
	transient Vector _timeBlockVec;
	int _lookbackLength = 0;
	int _loobackLengthInc = 0;

	private static final com.google.common.flogger.FluentLogger FLOGGER =
	            com.google.common.flogger.FluentLogger.forEnclosingClass();

	
	/**
	 * Takes list of TSRecordProxy objects containing 
	 * time series with vertical datum. Checks for datum information
	 * and performs conversion as necessary.
	 */
	protected void convertInputTimeSeriesToVerticalDatum(List proxyList)
	{
	    for (Object item : proxyList)
	    {
	        TSRecordProxy proxy = (TSRecordProxy) item;
	        TSRecord record = proxy.getTSRecord();

	        // Records with no loaded TSRecord, or no vertical datum, are skipped. Every item must
	        // be a TSRecordProxy whose record is a TSRecordImpl, or the casts throw.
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
                    // A function key is resolved to its owning element before the upward walk.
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
                            // Any other datum type leaves the record unchanged.
                            case NAVD88:
                                tsRecord.toNAVD88();
                                break;
                            case NGVD29:
                                tsRecord.toNGVD29();
                                break;
                            case LOCAL:
                                tsRecord.toNAVD88(); // First to NAVD88.

                                // Then subtract the local shift from NAVD88 to get back to local elevation.
                                double shift = -1.0 * settings.getLocalShiftToNAVD88();
                                double[] tsArray = tsRecord.getTSArray();

                                for (int i = 0; i < tsArray.length; i++)
                                {
                                    // Values equal to the missing-data marker tested in
                                    // checkTSRecords are left alone, so they stay recognisable as
                                    // missing after the shift. For example, with a local shift of
                                    // 2.5, a NAVD88 value of 100.0 becomes 97.5.
                                    if (tsArray[i] != -3.4028234663852886E38)
                                        tsArray[i] += shift;
                                }

                                // Set the local datumSettings to the record.
                                String xml = settings.toVerticalDatumXml();

                                // The record is relabelled with the local datum, so its stated
                                // datum matches the shifted values.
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
       boolean dataError = false;
       //  Check the DSSFileManager wrapper to see if we are connected
       //
       try
       {
           DSSManager remote;
           // The wrapper is fetched again if it is absent, has no remote end, or that end is not
           // alive. On a remote error the cached wrapper is dropped and one reconnect is tried;
           // failing that, the check returns false before any record is read.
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
               boolean status1 = ts.loadRawTSData();

               ModelVariable var = RssModelVariableSet.getModelVariable (ts.getVariableId());
               // A variable with no model definition is treated as required. Optional series are
               // loaded but never checked.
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
                                           // Only the first missing value of a record is reported,
                                           // but the loop goes on to report every failing record
                                           // before returning false.
                                           break;
                                       }
                                   }
                               }
                           }
                       }
                       else
                       {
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
       printErrorMessage("PriroVan Time Series location: " + _system.getNameForKeyString(tsRecord.getName()));
       printErrorMessage("dssfile " + tsRecord.getDSSFilename());
       printErrorMessage("dsspath " + tsRecord.getDSSPathname());
       printErrorMessage("param " + tsRecord.getParamName());
       printErrorMessage("timewindow " + tsRecord.getTimeWindowString());
       printMessage(" ");
   }
   
   private transient int _timeBlockNum;
   
   boolean isHindcastId(int varId)
   {
       if (varIdArray == null)
       {
           // The table has 211 slots, so every variable id passed in, and every entry of
           // HINDCAST_IDS, must be 0 to 210, or indexing throws. The table is built on first use
           // and again after deserialization, since the field is transient.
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
   private transient   int varIdArray[] = null;

    private int checkLookbackConstants()
   {
        printMessage("Initialization Start");
       // Returns 1 for any error and 0 when the lookback settings are complete and consistent.
       if (_alt == null)
       {
           printMessage("    Alternative is null in checkLookbackConstants");
           return 1;
       }
       boolean modelHasError = false;
       Vector altHDdata = _alt.getHindcastData();
       List systemHDdata = _system.getHindcastDataList();
       // Settings missing from the alternative stop the check before the value and conflict checks
       // run.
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
           if (hdd.getType() == 1)
           {
               double value = hdd.getValue();
               // Negative infinity marks a value that was never set. State variables only warn;
               // any other variable makes the check fail.
               if (value == Double.NEGATIVE_INFINITY) // show that hindcast data has not been set
               {
                   ModelVariable mv =  RssModelVariableSet.getModelVariable(hdd._varId);
                   String msg = _system.getNameForKeyString(hdd.getObjectKey())+ ", " + mv.getName();

                   // names starting with '~' are not reported
                   if (!msg.startsWith("~"))
                   {
                       if (mv.getObjectType().equalsIgnoreCase("State Variable"))
                       {
                           ErrorMsg emsg = new ErrorMsg(msg, MsgType.Warning);
                           messages.add(emsg);
                       }
                       else
                       {
                           ErrorMsg emsg = new ErrorMsg(msg, MsgType.Error);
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
               ErrorMsg emsg = (ErrorMsg) messages.get(i);
               if (emsg.getType() == MsgType.Error)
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
           // A type-4 entry conflicts with any type 5, 6 or 7 entry that resolves to the same
           // reservoir. Only the first such conflict per type-4 entry is reported.
           if ( hdd.getType() == 4)
           {
               // check for lookback constants that conflict with releases
               ReservoirElement resE = findReservoirForHindcastData(hdd);

               // get reservoir name
               NamedType nt = _system.getObjectForKeyString(hdd.getObjectKey());
               if (nt instanceof AdjustableFlow)
               {
                   AdjustableFlow rf = (AdjustableFlow) nt;
                   nt = rf.getElement();
                   resName = nt.getName();
               }

               for (int k=0; k<altHDdata.size(); k++)
               {
                   hdd = (HindcastData) altHDdata.elementAt(k);
                   if ( hdd.getType() == 5
                           || hdd.getType() == 7
                           || hdd.getType() == 6)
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
               // Entries match on both object key and variable id. A system entry without an
               // alternative match is an error, unless it is a state variable, which only warns.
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
       ReservoirElement resE = null;
       NamedType nt = _system.getObjectForKeyString(hdd.getObjectKey());

       // A control structure is traced up through any number of parents to its reservoir. A
       // storage checks only its direct parent. Any other object gives null.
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
        unloadManagers();
    }  
    
   /**
    * Each reference is cleared after release, so a repeated call does nothing.
    */
   void unloadManagers()
   {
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
       _runTimeWindow.setPeriodAvgTimeStep(getAlternative().isPerAvgFlow());
	   
       // Time blocks are rebuilt from scratch on every call.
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
       // All three times share one granularity, so the subtraction below yields a lookback length
       // in that granularity's units, which is stored alongside it.
       startT.setTimeGranularity(11);
       endT.setTimeGranularity(11);
       lb.setTimeGranularity(11);
       
       _lookbackLength = startT.value() - lb.value();
       _loobackLengthInc = lb.getTimeGranularity();
       
       int numLookbackSteps = _runTimeWindow.getNumLookbackSteps();
       // Routing steps are set to the number of lookback steps.
       _runTimeWindow.setNumRoutingSteps(numLookbackSteps);
       
       int timeBlockSize = computeTimeBlockLength(_runTimeWindow);

       // Setting the system property NoTimeBlocking to true runs the whole window as one block,
       // regardless of memory.
       if (Boolean.getBoolean("NoTimeBlocking"))
       {
           System.out.println("Time Block: Time Blocking Disabled.");
           _timeBlockVec.add(_runTimeWindow);
       }
       else
       {
    	   try
           {
               // Both sides are in minutes: the window length against the block size from
               // computeTimeBlockLength.
               if ((_runTimeWindow.getNumSteps() * _runTimeWindow.getTimeStepMinutes()) > timeBlockSize)
               {

            	   // The lookback duration in minutes is passed with the split.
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
	   
	   // The estimate above allows 8 bytes per value with a 10% margin on the series count, plus 4
	   // bytes per time stamp. For example, 1000 steps and 100 series give 1000*8*110 + 1000*4*100
	   // = 1,280,000 bytes.
	   System.out.println("==========================================================================================");
	   System.out.println("Memory Size needed for TSData = " + memoryNeeded/(1024*1024) + " MB" );
	   
	   printLogMessage("==========================================================================================");
	   printLogMessage("Memory Size needed for TSData = " + memoryNeeded/(1024*1024) + " MB" );

	   Runtime runtime = Runtime.getRuntime();
	   long mem_total = runtime.totalMemory();
	   long mem_free = runtime.freeMemory();
	   long mem_used = mem_total - mem_free;

	   System.getProperty("java.runtime.version");
	   // Only 90% of the maximum heap counts as usable, which leaves headroom beyond the time
	   // series estimate.
	   long maxMem = (long) (runtime.maxMemory() * 0.9);
	   
	   long availableMemory = maxMem - mem_used;
	   
	   // Garbage is collected and memory measured again only when the first measurement falls
	   // short, so the usual path avoids a forced collection.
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
	   
	   // Rounding the ratio up gives the block count. For example, 2.3 times the available memory
	   // needs 3 blocks.
	   double ratio = (double) memoryNeeded / (double) availableMemory;
	   double numBlocksNeeded = Math.ceil(ratio);
	   
	   System.out.println("Minimum Number of TimeWindowBlocks Needed = " + numBlocksNeeded);	   

	   printLogMessage("Minimum Number of TimeWindowBlocks Needed = " + numBlocksNeeded);
	   
	   // A ratio below 1 means the whole window fits in memory. It returns the full window length
	   // in minutes, so the size check in initSimulationTime does not split it.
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

	   // For example, a window of 8760 hourly steps is 525,600 minutes. With a ratio of 2.3 it
	   // needs 3 blocks, so each block is 175,200 minutes before being rounded down to whole block
	   // intervals below.
	   double minutesPerBlock = Math.ceil(window.getNumSteps() * window.getTimeStepMinutes() / numBlocksNeeded);

	   //Specify block size as a multiple of the block interval
	   int timeBlockIncrement = ( window.getTimeIncrement() == 3 ?  24*60 : 60 );
	   int blockInterval = timeBlockIncrement * window.getTimeStep();

	   // Rounding down keeps each block at or under its share of memory. If one interval is longer
	   // than minutesPerBlock, the result is 0.
	   double numBlockIntervals = Math.floor(minutesPerBlock / blockInterval);

	   double tmpSizeOfBlock = numBlockIntervals * blockInterval;

	   System.out.println("Size of each block = " + Double.toString(tmpSizeOfBlock/1440 ) + " days");
	   System.out.println("==========================================================================================");

	   if ( getLogLevel() >= 3 ) 
	   {
		   printLogMessage("Size of each block = " + Double.toString(tmpSizeOfBlock/1440 ) + " days");
		   printLogMessage("==========================================================================================");
	   }

	   // The result is clamped so the cast to int below cannot overflow.
	   if(tmpSizeOfBlock >= Integer.MAX_VALUE)
		   tmpSizeOfBlock = Integer.MAX_VALUE;
	   
	   return  (int) tmpSizeOfBlock;
   }


}
