package hec.rss.plugins.ensemble.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordImpl;
import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.model.TSRecord;
import hec.rss.compute.PriroVanComputeLauncher;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssTSRecordImpl;
import hec.rss.model.reports.AlternativeInputReport;
import hec.rss.plugins.ensemble.compute.EnsembleComputeLauncher;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.model.AbstractAltPluginData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;

import rma.util.IntArray;
import rma.util.RMAIO;

public class EnsembleAltPluginData extends AbstractAltPluginData 
{

	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

	private String pluginType = AltPluginDataFactory.ENSEMBLE;

	private boolean useCompute = false;

	private int ensembleIndexArray[];
	private String ensembleMembersString;
	private int ensembleArray[];

	private List <String> collectionNumbers;// these are the collection numbers from the members input file
	private String [] collectionArray;
	/**
	 * Index is the digit count minus one, so every shorter number comes out six digits long: "7"
	 * takes "00000" and becomes "000007", and "12345" takes "0" and becomes "012345". Numbers of
	 * six or more digits are left as they are.
	 */
	private String []zeroPadding = {"00000", "0000", "000", "00", "0"};// the collection number may be less than six digits, so we may need to pad with 0's  
	// used for multithreaded ensemble, to override the compute range
	private int startIndex = -1;
	private int endIndex = -1;
	private boolean multithreadedCompute = false;
	/**
	 * Set by compute() and setRssRun(). initVariables() and getTSInputData() check its compute
	 * type.
	 */
	private RssRun run; // so code here can access info about the run that initiated the ensemble analysis

	/**
	 * The type is fixed to ENSEMBLE, and the argument is ignored.
	 */
	public void setType(String pluginType) {}

	public String getType() {return pluginType;	}

	public String getEnsembleMembersString() { 	return ensembleMembersString;}
	public void setEnsembleMembersString(String ensembleMembersString) {this.ensembleMembersString = ensembleMembersString;}

	public int[] getEnsembleArray() {return ensembleArray;	}
	public void setEnsembleArray(int[] ensembleArray) {	this.ensembleArray = ensembleArray;}
	/****************************************************************************************
	 * Method Name: 	read
	 * 
	 * Description:			read the Ensemble Plugin data from file. 
	 * @param streamIn
	 *****************************************************************************************/
	public void read(BufferedReader streamIn) 
	{
		try 
		{
			String str, obj, val;
			IntArray tempEnsembleArray = new IntArray();
			str = streamIn.readLine();		
			while (str != null)
			{
				if (str.length()==0) 
				{
					str = streamIn.readLine();
					continue;
				}
				obj = RMAIO.getType(str, ":");
				val = RMAIO.getParam(str, ":");
				// Blank lines and unknown keys are skipped. Reading stops at PlugInEnd.
				if(obj.equals("PlugInEnd"))
				{
					break;
				}
				else if (obj.equals("EnsembleMemebersArray")) 
				{
					// Each EnsembleMemebersArray line adds one element, in file order. A
					// non-numeric value throws NumberFormatException, which is not caught here.
					tempEnsembleArray.add(Integer.parseInt(val));
				}
				else if (obj.equals("EnsembleMembersString")) 
				{
					setEnsembleMembersString(val);
				}
				else if (obj.equals("Compute")) 
				{
					setUseCompute(Boolean.parseBoolean(val));
				}
				// should we use multithreaded compute
				else if (obj.equalsIgnoreCase("UseMultithreadedCompute"))
				{
					setUseMultithreadedCompute(Boolean.parseBoolean(val));
				}
				str = streamIn.readLine();
			}
			ensembleArray = tempEnsembleArray.toArray();	
		} 
		catch (IOException e) 
		{
			LOGGER.atInfo().log("Failed to read Monte Carlo Plugin Data.   " + e.getStackTrace());
		}
	}

	/****************************************************************************************
	 * Method Name: 		write
	 * 
	 * Description:			write the Ensemble Plugin Data to the file with the format <Name>:<VALUE>. 
	 * @param streamOut
	 *****************************************************************************************/
	public void write(BufferedWriter streamOut) 
	{
		RMAIO.fout(streamOut, "PlugIn:Ensemble");
		if(ensembleArray != null)
		{
			
			for (int i = 0; i < ensembleArray.length; i++) 
			{
				// The key spellings must match those in read(), one line per array element.
				RMAIO.fout(streamOut, "EnsembleMemebersArray:" + ensembleArray[i]);
			}
			
		}
		RMAIO.fout(streamOut, "EnsembleMembersString:" + ensembleMembersString);
		RMAIO.fout(streamOut, "Compute:" + useCompute());
		RMAIO.fout(streamOut, "UseMultithreadedCompute:" + multithreadedCompute);
		RMAIO.fout(streamOut, "PlugInEnd");
	}

	/****************************************************************************************
	 * Method Name: 		clone
	 * 
	 * Description:			 Create a copy of this object
	 * 
	 * @return clone of object
	 *****************************************************************************************/
	@Override
	public EnsembleAltPluginData clone()
	{
		try
		{
			
			// The clone shares the same array instances as this object.
			EnsembleAltPluginData clone = (EnsembleAltPluginData) super.clone();
			clone.useCompute = useCompute;
			clone.ensembleArray = ensembleArray;
			clone.ensembleMembersString = ensembleMembersString;
			clone.ensembleIndexArray = ensembleIndexArray;
			return clone;
		} catch (CloneNotSupportedException e)
		{
			LOGGER.atInfo().log("EnsembleAltPluginDataclone: Error in clone " + e);
			return null;
		}
	}

	public void setUseCompute(boolean useCompute) 
	{
		this.useCompute = useCompute;
	}

	public boolean useCompute() 
	{
		return useCompute;
	}
	/*************************************************************
	 * getCollectionNumbers
	 * 
	 * gets the list of collection numbers in the members input
	 * 
	 * @param alternative
	 * @param startTime (needed for record creation)
	 * @return
	 **************************************************************/
	public List<String> getCollectionNumbers(RssAlt alternative, HecTime startTime) {
		
		// get the collection numbers
		initVariables(alternative, startTime);
		return collectionNumbers;	
	}

	public Vector getTSInputData(RssAlt alternative, HecTime startTime) {

		Vector recordMembers = new Vector();
		
		initVariables(alternative, startTime);  
		// get a list of the input records 
		Vector records = alternative.getInputTSDataSet().getTSRecords();
		
		DSSPathname dssPathName;
		TSRecord record = null;
		
		boolean isForecastRun = false;
		if(this.run != null)
		{
			isForecastRun = (this.run.getComputeType() == 3);
		}
		
		// Members form the outer loop, so the result is grouped by member in list order. Two
		// members and three collection records give six entries.
		for (int j = 0; j < collectionNumbers.size(); j++)
		{
			String cnum = collectionNumbers.get(j);
			for (int i = 0; i < records.size(); i++) 
			{
				record = (TSRecord) records.get(i);
				
					// In a compute of type 3 every input record is redirected, not only those with
					// collection paths.
					if(DSSPathname.isaCollectionPath(record.getDSSPathname()) || isForecastRun)
					{
						dssPathName = new DSSPathname(record.getDSSPathname());
						
						dssPathName.setDPart(HecTimeSeries.getDpartFromTime(startTime, dssPathName.getEPart()));
						dssPathName.setCollectionSequence(Integer.parseInt(collectionNumbers.get(j)));
						// The record is changed before it is wrapped, so each wrapper is built
						// while the record points at collection cnum.
						record.setDSSPathname(dssPathName.getPathname());
						
						RssTSRecordImpl rec = new RssTSRecordImpl((TSRecordImpl)record);
						rec.setName(record.getName());
						
						recordMembers.add(rec);
					}
			}
		}
		return recordMembers;
	}

	/*
	 * Builds the list of ensemble collection numbers, either from the members string
	 * or, for a forecast compute, from the run's additional compute options.
	 * A "*" takes every collection found in the input DSS records.
	 */
	public  int initVariables(RssAlt alternative, HecTime startTime) 
	{
		
		collectionNumbers = new ArrayList<String>();
		String alternativeEnsembleString = null;
		
		// For a compute of type 3 the member list comes from the run's additional compute options,
		// not the stored members string. A single "12" there becomes "000012".
		if(this.run != null && this.run.getComputeType() == 3)
		{
			Object obj = run.getAdditionalComputeOptions();
			if( obj instanceof String)
			{
				alternativeEnsembleString = (String)obj;
			}
		}
		else
		{
			// if we make it this far, then we need to just make the collections here
			alternativeEnsembleString = this.ensembleMembersString == null ? null : this.ensembleMembersString.trim();
		}
		
		// An empty list leaves no members. compute() then reports that no collection data was
		// found and returns 1.
		if(alternativeEnsembleString == null || alternativeEnsembleString.isEmpty())
		{
			return 0;
		}
		// verify that the list is correct,
		// string should be in the format char + integer
		StringTokenizer st = new StringTokenizer(alternativeEnsembleString, ",");
		// The first token is read before the loop and the rest at its bottom. A blank entry
		// between commas trims to empty and ends parsing, so members after it are dropped.
		String token = st.nextToken().trim();
		while (token != null && !token.isEmpty()) {
		    if (token.equals("*")) {
		    	// get a list of args
		    	HecTime startTimeArgin = startTime;
		    	RssAlt tempAlternative = alternative;
		    	EnsembleAltPluginData ensembleAltPluginData = this;

		    	// get all collections in the input file
		    	collectionNumbers.clear();
				// get a list of the input records 
				Vector records = tempAlternative.getInputTSDataSet().getTSRecords();
				int recCount = records.size();
				TSRecord record = null;

				HecTimeSeries lib = new HecTimeSeries(); 
				String pathname;
				DSSPathname dssPathname;

				RmiWorkspace workspace = null;
				String inputDSSName = tempAlternative.getWorkspacePath();
				// The input DSS name defaults to the alternative's workspace path. It is replaced
				// by the base workspace path only when the child workspace is an HecRmiWorkspace
				// with a base. On RemoteException the default is kept.
				workspace = (RmiWorkspace)tempAlternative.getWorkspace().getRemote();
				try {
					Object o = workspace.getChildWorkspace("");
					if (o instanceof HecRmiWorkspace){
						HecRmiWorkspace parentWorkspace = (HecRmiWorkspace)o;
						if (parentWorkspace != null){
							RmiWorkspace baseWorkspace = parentWorkspace.getBaseWorkspace();
							if (baseWorkspace != null){
								inputDSSName = baseWorkspace.getWorkspacePath();
							}
						}
					}
				} catch (RemoteException e) {
					LOGGER.atInfo().log("getAllCollections:exception getting workspace path " + e);
				}
				
				for (int i = 0; i < recCount; i++) 
				{
					record = (TSRecord) records.get(i);
					// if we have a collection, then we can make multiple records
					if(DSSPathname.isaCollectionPath(record.getDSSPathname()))
					{
						// point the time series library at the record's dss file
						// so that we can get the collection records
						if (!RMAIO.isFullPath(record.getDSSFilename()))
							lib.setDSSFileName(inputDSSName + "/" + RMAIO.getRelativePath(inputDSSName, record.getDSSFilename()));
						else
							lib.setDSSFileName(record.getDSSFilename());

						// now set up the dss pathname to get the proper
						// date and time blocks
						dssPathname = new DSSPathname();
						dssPathname.setPathname(record.getDSSPathname());
						// The D part is set from the run start so that the listing covers the
						// block holding the start time.
						dssPathname.setDPart(HecTimeSeries.getDpartFromTime(startTimeArgin,
								dssPathname.getEPart()));

						// first we need to get the collection sequences
						// in the file
						pathname = dssPathname.getPathname();
						String[] collectionSequenceList = lib.getCollectionSequenceList(pathname);

						//now get the collection data
						if (collectionSequenceList != null && collectionSequenceList.length > 0) {
							for(int j = 0; j < collectionSequenceList.length; j++) {
								
								String tmp = collectionSequenceList[j];
								if(tmp.length() < 6) {
									//too short, have to add 0's
									tmp = ensembleAltPluginData.zeroPadding[tmp.length() - 1] + tmp; 
								}
								
								// Several collection records usually share the same sequences, so
								// each number is kept once, in the order first seen across the
								// records.
								if(!ensembleAltPluginData.collectionNumbers.contains(tmp)) { //only add each value once
									ensembleAltPluginData.collectionNumbers.add(tmp);
								}				
							}
						}
		
					}	
				}
				// A "*" drops any members gathered from earlier tokens and ends parsing, so
				// "3,*,9" yields every collection in the input and nothing more.
				break;
		    // only run a range of model runs or specific range of runs  	
		    } else if (token.contains("-")) {
		    	// Only the first two parts are read: "3-5" adds 000003, 000004 and 000005. "7-3"
		    	// adds only 000007, because the start is always added and the loop never runs.
		    	StringTokenizer rangeTokenizer = new StringTokenizer(token, "-");
		    	
		    	String start = rangeTokenizer.nextToken().trim();
		    	if(!start.matches("[a-zA-z0-9]*")){
		    	    if(!st.hasMoreTokens()) {
		    	    	break;
		    	    }
		    	    token = st.nextToken().trim();
		    	    // The continue goes back to the top of the loop and skips the advance at the
		    	    // bottom, so the next token has to be read here.
		    	    continue;  	
		    	}

		    	String end = rangeTokenizer.nextToken().trim();
		    	int endInt = -1;
		    	
		    	if(start.length() < 6){
		    		//pad the number out to six digits
		    		start = zeroPadding[start.length() - 1] + start;
		    	}
		    	
		    	if(!end.matches("[a-zA-z0-9]*")) {
		    	    if(!st.hasMoreTokens()) {
		    	    	break;
		    	    }
		    	    token = st.nextToken().trim();
		    	    continue;  	
		    	}
				endInt = Integer.parseInt(end);
				
				if(!collectionNumbers.contains(start)) {
					collectionNumbers.add(start);	
				}
				
				int tstInt = Integer.parseInt(start);
				while(start != null && tstInt < endInt) {
					start = Integer.toString(++tstInt);	
					
					if(start.length() < 6){
			    		//pad the number out to six digits
			    		start = zeroPadding[start.length() - 1] + start;
			    	}
					
					if(!collectionNumbers.contains(start)) {
						collectionNumbers.add(start);	
					}

			        // Check for last index, and if we are at it, set it so we 
			        // end the while loop
				    if(tstInt == endInt) {
				        // Clearing start ends the loop once the end value has been added.
				        start = null;
				    }
					
				}
		    } else {
		    	if(token.matches("[a-zA-z0-9]*")){
		    		if(token.length() < 6) {
		    			//pad the number out to six digits
			    		token = zeroPadding[token.length() - 1] + token;
		    		}
		    		
		    		if(!collectionNumbers.contains(token)) {
		    			collectionNumbers.add(token);	
		    		}
		    	}    	
		    }
		    
		    if(!st.hasMoreTokens()) {
		    	break;
		    }
		    
		    token = st.nextToken().trim();
		}
		Arrays.sort(collectionNumbers.toArray());
		return 0;
	}

	/**************************************************
	 * compute()
	 * 
	 * computes each ensemble member in the start/end
	 * index range in turn
	 **************************************************/
	public int compute(RssRun run) 
	{
		this.run = run;
		// Phase timers are zeroed and blocking and iteration are turned off before any member is
		// computed. Each phase then adds its time per member.
		run.setRunProgress(0.0);
		run.setTimeBlocking(false);	
		run.setIterative(false);
		run.setTimeInit(0);
		run.setTimePulse(0);
		run.setTimeCLoc(0);
		run.setTimeUReg(0);
		run.setTimeReg2(0);
		run.setTimeHOut(0);
		run.setTimeCplt(0);
		
		long[] timing = new long[1];
	
		if(run.getLogLevel() > 5)
		{
			run.printMessage("Is EnsembleCompute:" + (3 == run.getComputeType()) + " Ensemble Member:" + run.getAdditionalComputeOptions());
		}
		
		if(3 == run.getComputeType()
				&&	run.getAdditionalComputeOptions() instanceof String)
		{
			if(collectionNumbers != null)
			{
				collectionNumbers.clear();
			}
			else
			{
				collectionNumbers = new ArrayList<String>(1);
			}
			String ensemble = (String)run.getAdditionalComputeOptions();
			run.printMessage("Using Ensemble Member :" + ensemble);
			collectionNumbers.add(ensemble);
		}
		
		int ret = run.initCompute(timing);
		// only do this if we have a correct return
		if (ret != 0) {
			return ret;
		}

		run.setTimeInit(run.getTimeInit()[0] + timing[0]);
		long timePreInit 	= System.currentTimeMillis();
		ret = initVariables(run.getAlternative(), run.getRunTimeWindow().getStartTime()); 
		if (ret != 0) return ret;

		long timePreComputeSetup = 0, timePreCompute = 0;

		int task  = 0;
		int start = 0;
		int end   = 0;

		long timePostInit = System.currentTimeMillis();
		run.setTimeInit(run.getTimeInit()[0] + timePostInit-timePreInit);

		// we should have a population to compute
		if (collectionNumbers.isEmpty()) {
			// error message
			run.printErrorMessage("*****No collection data was found for an Ensemble compute!****");
			return 1;
		}

		// make sure we have an iterator that takes into 
		// account that we could be running a single
		// ensemble
		start = 0;
		end = collectionNumbers.size();
		run.setNumberTasks(end);
		
		run.printMessage("There are " + end + " ensemble runs to compute");

		// check to see if we need to change the start
		if (startIndex >= 0) {
			start = startIndex;
		} 

		// check to see if we need to change the end
		if (endIndex >= 0) {
			end = endIndex;
		} 

		run.printMessage("Computing ensemble member(s) " + start + " to " + end);
		

		boolean skipped = false;
		boolean pulseDone = false;
		// we need to compute the model
		// once for each member in our
		// population (record data)
		for (task = start; task < end; task++) 
		{
			try 
			{
				timePreComputeSetup = System.currentTimeMillis(); 

				// run pre-compute setup
				run.initProgress();
				
				run.printMessage("\n***Computing ensemble member " + task);
				run.setRunProgress(5.);	
				
				timePreCompute = System.currentTimeMillis();
				run.setTimeInit(run.getTimeInit()[0] + timePreCompute-timePreComputeSetup);

				// get the time series dataset
				TSDataSet tsdata = run.getInputTSData();
				// get the data set list of records
				Vector tsrecords = tsdata.getTSRecords();

				collectionArray = new String[tsrecords.size()];
				
				boolean isForecastRun = false;
				if(this.run != null)
				{
					isForecastRun = (this.run.getComputeType() == 3);
				}

				DSSPathname dssPathName;
				String pathName = null;

				TSRecord record = null;
				// point each input record at this member's collection and load its data
				for (int i = 0; i < tsrecords.size(); i++) 
				{
					record = (TSRecord) tsrecords.get(i);
					if(DSSPathname.isaCollectionPath(record.getDSSPathname()) || isForecastRun)
					{
						// do this if we have a collection 
						dssPathName = new DSSPathname(record.getDSSPathname());
						dssPathName.setDPart(HecTimeSeries.getDpartFromTime((HecTime)run.getRunTimeWindow().getStartTime(),
								dssPathName.getEPart()));

						// task is the member index we are on
						int sequenceIndex = task;
						int collectionVal = Integer.parseInt(collectionNumbers.get(sequenceIndex));
						// set the collection number of the member
						// at the specified index of the collection list
						dssPathName.setCollectionSequence(collectionVal);
						
						// get the Pathname of the input record
						pathName = dssPathName.getPathname().toUpperCase(); 

						record.setDSSPathname(pathName);
						boolean loadSuccess = record.loadTSData(run.getRunTimeWindow().getStartTime(), run.getRunTimeWindow().getEndTime());
						
						// One record without data for this member skips the whole member. The
						// remaining records are not loaded, and no model run is made for it.
						if (!loadSuccess) {
							// if any record has no data for this member,
							// skip the whole member
							String str = record.getName();
							run.printWarningMessage("Failed to load Ensemble Time Series Record for " + run.getNetwork().getNameForKeyString(str) + ", Ensemble member:" + task  + " Collection Number:" + collectionVal + " DSS path=" + record.getDSSPathname());
							skipped = true;
							break; //break out of the loop
						}
					} 
				}

				// use the first output record to set the
				// output F-Part for this member
				if (!skipped) {
					Vector outTSList = run.getOutputTSData().getTSRecords();

					int outsize = outTSList.size();

					if (outsize > 0) {

						// The first output record decides the F part used for all of this member's
						// output, with its collection sequence set to this member's number.
						TSRecord outtsRecord = (TSRecord) outTSList.get(0);

						DSSPathname dssPathName2 = new DSSPathname(outtsRecord.getDSSPathname());
						dssPathName2.setCollectionSequence(Integer.parseInt(collectionNumbers.get(task)));

						run.setOutputFPart(dssPathName2.getFPart());
					} else {
						run.printErrorMessage("Ensemble could not change TS Output F-Part because record list was empty.");
						skipped = true;
					}
				}

				// skipped is cleared before the continue so that the next member starts clean.
				if (skipped == true) {
					run.printMessage("\n***Ensemble compute skipped iteration " + task + " because record were missing for: " + collectionNumbers.get(task));	
					// reset the skipped variable
					skipped = false;
					continue;
				}

				if (!pulseDone) {
					// only need to do this for the first computed member, or a single compute member
					// create the pulse database and compute the pulse routing
					ret = run.pulseRoutingCompute(timing);
					if (ret != 0) return ret;
					pulseDone = true;
					
					run.setTimePulse(run.getTimePulse()[0] + timing[0]);			
					run.setRunProgress(10.);	
				}

				//***********************************************************CLOC
				// cumulative local inflow compute
				ret = run.cumLocCompute(timing);
				if (ret != 0) return ret;
				run.setTimeCLoc(run.getTimeCLoc()[0] + timing[0]);
				run.setRunProgress(15.);
				//***********************************************************

				//**********************************************************************
				// unregulated compute
				ret = run.unRegCompute(timing);
				if (ret != 0) return ret; 				
				run.setTimeUReg(run.getTimeUReg()[0] + timing[0]);	
				run.setRunProgress(25.);

				//**********************************************************************
				// regulated compute
				ret = run.regCompute(timing);
				if (ret != 0) return ret; 	
				run.setTimeReg2(run.getTimeReg2()[0] + timing[0]);	
				run.setRunProgress(90.);

				//******************************************************************			
				// holdout compute
				ret = run.holdOutCompute(timing);
				if (ret != 0) return ret; 			
				run.setTimeHOut(run.getTimeHOut()[0] + timing[0]);	
				run.setRunProgress(95.);
				
				long timePreStorageCompute = System.currentTimeMillis();
				long postFinalComputeTime = System.currentTimeMillis();
				run.setTimeCplt(run.getTimeCplt()[0] + postFinalComputeTime-timePreStorageCompute);
				//******************************************************************
				
				ret = run.finalizeCompute(timing, true, task == collectionNumbers.size() - 1);
				
				if(ret != 0) {
					return ret; 	
				}
				
				run.setTimeCplt(run.getTimeCplt()[0] + timing[0]);
				run.setRunProgress(100.);
				
				long timePreFinalize = System.currentTimeMillis();	// end of whole ensemble member "task"
			} catch (Exception ex) {
				LOGGER.atInfo().log("Ensemble Compute:Exception during computing " + ex);
				run.printErrorMessage("Ensemble Compute exception during computing " + ex);
				if (run.getLogLevel() > 5) 
				{
					ex.printStackTrace();
				}
				ret = 1;
			} 
			finally 
			{
				timePreComputeSetup = System.currentTimeMillis();
				timePreCompute = System.currentTimeMillis();
				run.setTimeCplt(run.getTimeCplt()[0] + timePreCompute-timePreComputeSetup);
				// set the progress even for the Exception cases
				run.setTaskNumber(task); 
			}
		}
		// set the progress
		run.setTaskNumber(end);

		// reset the start and end indexes
		startIndex = -1;
		// Clearing the overrides makes the next compute cover the full list again.
		endIndex = -1;

		return ret;
	}

	public PriroVanComputeLauncher getComputeLauncher()
	{
		// A launcher is returned only when multithreaded compute is on. Otherwise the result is
		// null.
		if(!multithreadedCompute)
		{
			return null;
		}
		else
		{
			return new EnsembleComputeLauncher(); 
		}
	}
	
	public void setUseMultithreadedCompute(boolean mThreadedCompute) {
		this.multithreadedCompute = mThreadedCompute;
	}
	
	public boolean useMultithreadedCompute() {
		return multithreadedCompute;
	}

	public void setEnsembleIndexes(int startIndex, int endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public void outputReport(AlternativeInputReport report, Element alternative)
	{
		alternative.setAttribute("ComputeOn", Boolean.toString(useCompute));
		alternative.setAttribute("EnsembleMemebers", ensembleMembersString);
		alternative.setAttribute("MultithreadedCompute", Boolean.toString(multithreadedCompute));
	}

	public void setRssRun(RssRun run) {
		this.run = run;
	}
}
