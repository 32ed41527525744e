/*
 * Saves and restores a run's hotstart state. That state is a map of per-network states plus
 * trimmed copies of the run's output time series. saveFile works out how many steps before the
 * hotstart time to keep and trims each output series to that window. It then serializes this
 * object to a .nhs ASCII file and writes the trimmed series to a DSS file with the same base name.
 * loadFile deserializes the .nhs file into this object, copies lookback values into the run's
 * output series from the held list or the DSS file, and rebinds each state to the system. Both
 * paths get their file names from getFilename, which caches the first name it builds.
 */
package hec.rss.model;

import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.io.DSSIdentifier;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.UserId;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import mil.army.usace.hec.rmi.io.HecAsciiSerializer;

import rma.util.RMAIO;

public class HotstartContainer implements AsciiSerializable
{
	/**
	 * The hotstart instant. setTime copies into this object rather than replacing it, so a
	 * reference returned by getHotstartTime follows later changes.
	 */
	private HecTime _time = new HecTime();
	private double _hoursToSave;
	/**
	 * Per-network states keyed by name; put also hands each state a back-reference to this
	 * container.
	 */
	private Map<String, NetworkHotstartState> _map = new HashMap<String, NetworkHotstartState>();
	
	/**
	 * Trimmed series gathered by createTimeseries. Whenever this list is non-empty, readTimeSeries
	 * matches against it instead of reading the DSS file.
	 */
	private transient List<TimeSeriesContainer> b = new ArrayList<TimeSeriesContainer>(); //list of save timeseries
	private transient HecTime saveStartTime;
	/**
	 * -1 means not yet computed; calcNumStepsBack sets this together with saveStartTime.
	 */
	private transient int numStepsBack = -1;
	private transient RssSystem system;
	/**
	 * Set by the first getFilename call and never cleared, so later calls return that name
	 * whatever altName, remote flag or time they pass.
	 */
	private transient String cachedFilename;
	private transient boolean canSave = true;
	/**
	 * Lets setTimeSeries show the lookback warning once per container and only log later cases.
	 */
	private transient boolean showLookbackWarning = true;

	/**
	 * Sets transientFieldVerified, which gates the DSS write in saveFile. When the reflective
	 * lookup of b succeeds, the flag records whether b is transient; otherwise it keeps its
	 * default of true.
	 */
	static
	{
		//check whether the save timeseries list field is transient
		Field timeSeriesListField;

		transientFieldVerified = true;
		try {
			timeSeriesListField = HotstartContainer.class.getField("b");
			transientFieldVerified = Modifier.isTransient(timeSeriesListField.getModifiers());

		} catch (SecurityException e) {
			System.out.println("SecurityException "+e);
		} catch (NoSuchFieldException e) {
			//field not found, keep the default
		}
	}
	
	public HotstartContainer(RssSystem system)
	{
		this.system = system;
	}
	
	
	protected void printWarningMessage(String message)
	{
		system.printWarningMessage(message);
	}
	
	protected void printErrorMessage(String message)
	{
		system.printErrorMessage(message);
	}	
	
	public void setTime(HecTime hecTime)
	{
		_time.set(hecTime);
	}
	
	
	
	/**
	 * Replaces any state already stored under the same name.
	 */
	public void put(String name, NetworkHotstartState state)
	{
		_map.put(name, state);
		state.setParentContainer(this);
	}
	
	public HecTime getHotstartTime()
	{
		return _time;
	}
	
	public NetworkHotstartState get(String name)
	{
		return _map.get(name);
	}
	
	public String getFilename(boolean remote)
	{
		return getFilename(null, remote);
	}
	
	/**
	 * Computed lazily on first use from the current _time, _hoursToSave and run window.
	 */
	protected int getNumStepsBack()
	{
		if (numStepsBack == -1)
		{
			calcNumStepsBack();
		}
		return numStepsBack;
	}
	
	
	public String getFilename(String altName, boolean remote)
	{
		// Once cached, altName and remote are ignored, so the first caller fixes the name for
		// loads and saves alike.
		String filename = cachedFilename;
		if (filename == null)
		{
			filename = buildFilename(system, altName, _time, remote);
			cachedFilename = filename;
		}
		return filename;
	}
	
	
	/**
	 * Builds the hotstart DSS file name for the alternative and time
	 * in the rss/hotstarts folder of the workspace.
	 */
	public static String buildFilename(RssSystem system, String altName, HecTime hecTime, boolean remote)
	{
		ManagerProxyListContainer managerProxy = system.getProxyList().getContainer();
		RmiWorkspace ws;
		// The remote workspace is used when asked for, or when the proxy container is not an
		// HecRmiWorkspace; otherwise the proxy's base workspace is used.
		if (remote || !(managerProxy instanceof HecRmiWorkspace))
		{
			ws = (RmiWorkspace)system.getWorkspace().getRemote();
		}
		else
		{
			ws = (RmiWorkspace)managerProxy;
			try {
				// If this remote call fails, ws stays the proxy itself and its path is used
				// instead.
				ws = ((HecRmiWorkspace)ws).getBaseWorkspace();
			} catch (RemoteException e) {
				System.out.println("RemoteException "+e);
				e.printStackTrace();
			}
		}
		
		String wsPath = null;
		try {
			wsPath = ws.getWorkspacePath();
		} catch (RemoteException e) {
			System.out.println("getFileName:RemoteException "+e);
			e.printStackTrace();
			// A caller gets null when the workspace path cannot be fetched.
			return null;
		}
		wsPath += "/rss/hotstarts/";
		
		String name = altName;
		if(name == null)
		{
			name = system.getAlternative().getName();
		}
		
		// Drops everything up to and including the first colon, so "Run1:Base" becomes "Base".
		int len = name.indexOf(":");
		if (len >= 0)
		{
			name = name.substring(len+1);
		}
				
		// Works on a copy so the caller's time keeps its own increment and day-boundary setting.
		HecTime time = new HecTime(hecTime);
		time.showTimeAsBeginningOfDay(false);
		time.setTimeIncrement(2);
		String timeStr = time.dateAndTime(4);
		//at midnight, reset the time so it is formatted as the end of the day
		if ("00:00".equals(time.time()))
		{
			time.setTime("0000");
			timeStr = time.dateAndTime(4);
		}
		
		// Commas and colons are stripped so the date text can be part of a file name.
		timeStr = RMAIO.removeChar(timeStr, ',');
		timeStr = RMAIO.removeChar(timeStr, ':');
		
		String fname = name + "." + timeStr;
		String filename = wsPath + RMAIO.userNameToFileName(fname) + ".dss";
		return filename;
	}
	
	
	/**
	 * add timeseries
	 * @param tc
	 */
	public void addTimeSeries(TimeSeriesContainer tc)
	{
		if (tc == null)
			return;
		
		b.add(tc);
		
	}
	
	public double getHoursToSave()
	{
		return _hoursToSave;
	}
	
	public void setHoursToSave(double hoursToSave)
	{
		_hoursToSave = hoursToSave;
	}
	
	public List<TimeSeriesContainer> getTimeSeriesList()
	{
		return b;
	}
	
	/**
	 * Reads the lookback TimeSeries from the hotstart dss file
	 * and copies them into the output TimeSeries of the run.
	 * @return
	 */
	protected boolean readTimeSeries(String fileName, int computeType)
	{
		int numberTS;
		TSRecord tsrec;
		TimeSeriesContainer tssc;
		RunTimeWindow rw;
		HecTime startTime;
		HecTime endTime;
		
		// readTimeSeries resolves each output record of the run to a hotstart series and copies
		// that series' values into the record's lookback region.
		DSSManager dssFileManager = system.getDSSFileManager();
		
		TSDataSet tsData = system.getRssRun().getOutputTSData();
		if(tsData == null)
		{
			system.printErrorMessage("Hotstart.readTimeSeries: Failed to find Output TimeSeries for "+computeType);
			return false;
		}

		Vector uTSRecords=tsData.getTSRecords();
		numberTS =uTSRecords.size();
		
		DSSIdentifier dssIdent = new DSSIdentifier(fileName);
		rw = system.runTimeWindow;

		// The read window runs from one step before the lookback time to one step past the end
		// time, so the boundary values are included.
		startTime = new HecTime(rw.getLookbackTime());
		startTime.setTimeIncrement(rw.getTimeIncrement());
		startTime.subtract(rw.getTimeStep());
		dssIdent.setStartTime(startTime);
		endTime = new HecTime(rw.getEndTime());
		endTime.setTimeIncrement(rw.getTimeIncrement());
		endTime.add(rw.getTimeStep());
		dssIdent.setEndTime(endTime);
		system.printMessage("Hotstart start="+startTime+" end="+endTime);

		String tfwStrStart = rw.getLookbackTime().dateAndTime(104);
		String tfwStrEnd = rw.getEndTime().dateAndTime(104);
		dssIdent.setTimeWindow(tfwStrStart + " " + tfwStrEnd);
		DSSPathname dssPath = new DSSPathname();
		// This is how many lookback steps setTimeSeries fills at the front of each output series.
		int numberValues = rw.getNumLookbackSteps();

		for (int i=0; i<numberTS; i++)
		{
			tsrec = (TSRecord)uTSRecords.get(i);
			tssc = tsrec.getTimeSeriesContainer();

			// Clearing the D and F parts makes matching independent of the date block and the F
			// part; findTimeSeries normalizes paths the same way.
			dssPath.setPathname(tssc.fullName);
			dssPath.setDPart("");
			dssPath.setFPart("");
			String path = dssPath.getPathname();
			dssIdent.setDSSPath(path);

			// use the time series held in this container when there are any
			boolean bufferHotstarts = b.size() > 0;

			TimeSeriesContainer hstsc;
			// The held list is only filled by createTimeseries, which saveFile calls, so a freshly
			// constructed container reads from DSS.
			if(bufferHotstarts)
			{
				hstsc = findTimeSeries(path);
			}
			else
			{
				try {
					hstsc = dssFileManager.readTS(dssIdent, true);
				} catch (RemoteException e) {
					system.printErrorMessage("Failed to load hotstart timeseries "+dssIdent+" Error:"+e);
					System.out.println("loadTimeSeries: RemoteException "+e);
					e.printStackTrace();
					return false;
				} catch (FileNotFoundException e) {
					system.printErrorMessage("Hotstart timeseries file "+dssIdent.getFileName()+" not found.");
					System.out.println("loadTimeSeries: FileNotFoundException "+e);
					return false;
				}
			}

			// One missing series fails the whole load, but series earlier in the loop have already
			// been overwritten.
			if(hstsc == null)
			{
				system.printErrorMessage("loadTimeSeries: failed to find hotstart TimeSeries "+dssIdent+" in hotstart file");
				return false;
			}

			//copy values from hstsc to tssc
			setTimeSeries(hstsc, tssc, numberValues);
		}

		return true;
	}
	
	
	/**
	 * Trims the output TimeSeriesContainers of the run to the save period
	 * and adds them to this container.
	 */
	private void createTimeseries()
	{

		// The value is discarded; the call makes sure calcNumStepsBack has run before any
		// trimming.
		getSaveStartTime();//set save start time here
		double hoursToSave = getHoursToSave();
		
		// With zero or negative hours to save, nothing is added and saveFile writes no series to
		// DSS.
		if(hoursToSave > 0)
		{
			TSDataSet tsData = system.getRssRun().getOutputTSData();
			Vector tsRecords=tsData.getTSRecords();
			
			int numberTS = tsRecords.size();
			HecTime endTime = getHotstartTime();
			HecTime startTime = new HecTime(endTime);
			int minutes = (int)(hoursToSave * 60);
			startTime.subtractMinutes(minutes);

			TSRecord tsRecord;
			TimeSeriesContainer tssc;
			TimeSeriesContainer resultantTC;
			// Adds to b without clearing it first; null or empty records are skipped.
			for (int i=0; i<numberTS; i++)
			{
				tsRecord = (TSRecord)tsRecords.get(i);
				if (tsRecord != null)
				{
					tssc  = tsRecord.getTimeSeriesContainer();
					if ( (tssc != null)  && (tssc.numberValues != 0) )
					{
						resultantTC = trimTimeSeries(tssc);
						if(resultantTC != null)
						{
							addTimeSeries(resultantTC);
						}
					}
				}
			}
		}
	}

	public TimeSeriesContainer trimTimeSeries(TimeSeriesContainer source)
	{
		TimeSeriesContainer destination;
		int currentTime;
		int startOfData = 0;
		int numberValues;
		
		// For example, a hotstart at run step 10 gives a current step of 11. With 4 steps back,
		// copying starts at index 7 and covers indices 7 to 10.
		numberValues = getNumStepsBack();
		if(source.numberValues > 0)
		{
			currentTime = getCurrentRunTimeStep();
			startOfData = currentTime - numberValues;
		}
		
		// A negative start means the hotstart is too early in the run to hold the requested steps,
		// so no series is made.
		if (startOfData < 0)
		{
			printWarningMessage("Unable to create hotstart state");
			return null;
		}
		
		if(startOfData > source.times.length)
		{
			return null;
		}
		
		// Arrays are sized to numStepsBack even when the source has no times or values, which
		// leaves them zero-filled.
		int[] times = new int[numberValues];
		double[] values = new double[numberValues];
		
		//make sure there are values to copy
		if ((source.times != null) && (source.values != null))
		{
			try {
				System.arraycopy(source.times, startOfData, times, 0, numberValues);
			} catch(Exception ex) {
				System.out.println("trimTimeSeries:");
			}
				
			System.arraycopy(source.values, startOfData, values, 0, numberValues);
		}
		
		HecTime start = getSaveStartTime();
		HecTime end = getHotstartTime();
		
		destination = new TimeSeriesContainer();
		
		destination.times = times;
		destination.values = values;
		destination.numberValues = numberValues;
		
		// The time bounds come from the shared save window, not from the copied times.
		if(destination.numberValues > 0)
		{
			destination.startTime = start.value();
			destination.endTime = end.value();
		}
		
		destination.fullName = source.fullName;
		
		// Points the copy at this container's DSS file name.
		destination.fileName = getFilename(false);
		
		return destination;
	}
	
	/**
	 * @return the run time step of the hotstart time plus one
	 */
	protected int getCurrentRunTimeStep()
	{
		// Adding one turns the hotstart step index into a count of steps up to and including it.
		// trimTimeSeries and calcNumStepsBack subtract their step counts from this value.
		RunTimeWindow window = system.runTimeWindow;
		int step = window.getStepAtTime(_time);
		return step + 1;
	}
	
	protected HecTime getSaveStartTime()
	{
		// calcNumStepsBack also sets numStepsBack, so this and getNumStepsBack always agree.
		if(saveStartTime == null)
		{
			calcNumStepsBack();
		}
		
		return saveStartTime;
	}

	

	/**
	 * Computes the number of steps to save and the save start time
	 * from the run time window.
	 */
	protected void calcNumStepsBack()
	{
		int startOfData;
		
		RunTimeWindow window = system.runTimeWindow;
		int timeIncrement = window.getTimeIncrement();
		int timeStep = window.getTimeStep();
		
		// Both copies take the window's time increment so that subtract moves them in run steps.
		HecTime stepTime = new HecTime(_time);
		stepTime.setTimeIncrement(timeIncrement);
		HecTime endTime = new HecTime(_time);
		endTime.setTimeIncrement(timeIncrement);
		
		int minutes = (int)(_hoursToSave * 60);
		endTime.subtractMinutes(minutes);

		int numberValues = 0;
		
		// Counts both ends of the window. With 1-hour steps and 3 hours to save from 12:00,
		// stepTime goes 12:00, 11:00, 10:00 and 09:00, all at or after 09:00, giving 4 values.
		// Zero hours gives 1.
		while(stepTime.greaterThanEqualTo(endTime))
		{
			stepTime.subtract(timeStep);
			numberValues++;
		}
		
		startOfData = getCurrentRunTimeStep();
		startOfData -= numberValues;
		
		saveStartTime = new HecTime(window.getTimeAtStep(startOfData));

		//make sure we aren't asking for more lookback information then we've computed
		if(saveStartTime.lessThan(window.getLookbackTime()))
		{
			saveStartTime = new HecTime(window.getLookbackTime());
			startOfData = getCurrentRunTimeStep();
			startOfData -= window.getStepAtTime(saveStartTime);
			numberValues = startOfData;
		}
		
		numStepsBack = numberValues;
	}
	
	
	/**
	 * Matches with the D and F parts cleared, against a path built by the caller.
	 */
	private TimeSeriesContainer findTimeSeries(String path)
	{
		// Linear scan returning the first held series whose D/F-cleared path equals the given one.
		DSSPathname dssPath = new DSSPathname();
		
		int size = b.size();
		for(int i = 0; i < size; i++)
		{
			TimeSeriesContainer timeSeries = b.get(i);
			dssPath.setPathname(timeSeries.fullName);
			dssPath.setDPart("");
			dssPath.setFPart("");
			String cPath = dssPath.getPathname();
			
			if(cPath.equals(path))
			{
				return timeSeries;
			}
		}
		return null;
	}

	private void setTimeSeries(TimeSeriesContainer source, TimeSeriesContainer destination, int numberValues)
	{
		int fillCount;
		double fillValue;
		
		//source is the hotstart data, destination is the output timeseries of the run

		if ( ( (source.values != null) && (destination.values != null) ) == false)
		{
			system.printWarningMessage("Failed to restore timeseries for "+destination.fullName);
			return;
		}

		// Copy length is the lookback step count, capped at the output series length.
		int len = numberValues;
		
		//use whichever is shorter for copy length
		if (destination.values.length < len)
			len = destination.values.length;
	
		int destLen = destination.values.length;
	
		int sourceStart = Math.min(destLen, len);
		
		// Negative when the source holds more values than the lookback length.
		fillCount = len - source.values.length;

		// Copies source values newest first, starting at index len and moving back. With len 5 and
		// 3 source values, s[2], s[1] and s[0] go to indices 5, 4 and 3. Older values beyond index
		// 0 are dropped.
		for (int i = source.values.length - 1; i >= 0; --i)
		{
			destination.values[sourceStart--] = source.values[i];
			if(sourceStart < 0)
				break;
		}
		
		// The empty check runs after the copy loop, so array entries of an empty source have
		// already been copied; only the fill is skipped.
		if(source.numberValues <= 0)
		{
			//source data is empty at end of run and not used
			system.printLogMessage("Hotstart data in pathname, " + source.fullName + " is empty and not used during the compute.");
			return;
		}

		fillValue = source.values[0];
		
		//fill beginning of destination with the first hotstart value
		if(fillCount >= 0)
		{
			if(showLookbackWarning)
			{
				printWarningMessage("Lookback may be longer than available Hotstart data.  " +
				"Filling beginging of lookback with first hotstart value for Time-Series: \n" +
				source.fullName + "\n" +
				"Data may be empty because the time series is not used during the compute or for the entire lookback period.");
				showLookbackWarning = false;
			}
			else
			{
				system.printLogMessage("Hotstart - Filling beginging of lookback with first hotstart value for Time-Series: " +
									source.fullName);
			}
			// Fills indices 0 through fillCount. In the example above, fillCount is 2, so indices
			// 0 to 2 get s[0] and the first six entries are set.
			Arrays.fill(destination.values, 0, fillCount + 1, fillValue);
		}
	}
	
	
	public void saveFile()
	{
		system.printLogMessage("Saving Hotstart state at "+getHotstartTime());

		// The same cached name is used for the DSS file and, with a .nhs extension, for the state
		// file.
		String filename = getFilename(false);
		
		RmiWorkspace rmiWorkspace = (RmiWorkspace)system.getWorkspace().getRemote();
		RmiFileManager rfm;
		try
		{
			rfm = rmiWorkspace.getFileManager();
		}
		catch (RemoteException remoteException)
		{
			system.printErrorMessage("Failed to get RmiFileManager during HotStart write " + remoteException);
			System.out.println("saveFile:RemoteException " + remoteException);
			return;
		}
		
		try
		{
			// The existence check is on the containing directory; if that is absent, a file entry
			// is created for the DSS name itself.
			if (!rfm.fileExists(RMAIO.getDirectoryFromPath(filename)))
			{
				Identifier id = new Identifier(filename);
				rfm.newFile(UserId.getUserId(), id);

			}
		}
		catch (RemoteException remoteException)
		{
			system.printWarningMessage("Failed to determine status of Hotstart file " + filename + " Error:" + remoteException);
			System.out.println("saveFile:Failed to determine status of Hotstart file " + filename + " Error:" + remoteException);
		}
		
		//add timeseries to this container
		createTimeseries();
		
		// The timing covers the .nhs write and the DSS writes only.
		long start = System.currentTimeMillis();
		BufferedWriter bw = null;
		// Swaps the extension after the last dot, so the .dss name becomes the matching .nhs name.
		String nhs = filename.substring(0, (filename.lastIndexOf(".")));
		nhs += ".nhs";
		
		try
		{
			Identifier id = new Identifier(nhs);
			// If the file cannot be created new, it is opened instead; if both return null,
			// nothing is serialized.
			Identifier fileId = rfm.newFile(UserId.getUserId(), id);
			
			if( fileId == null)
				fileId = rfm.openFile(UserId.getUserId(), id);
			
			if( fileId == null)
			{
				system.printErrorMessage("Failed to write Hotstart data.");
			}
			else
			{
				HecFile file = fileId.getFile();

				bw = file.getBufferedWriter();
				
				HecAsciiSerializer serializer =new HecAsciiSerializer(bw);
				// The serializer reads this object's fields through getFieldObject.
				serializer.serializeObject(this);
			}
			
		} catch (RemoteException remoteException) {
			system.printErrorMessage("Failed to save Hotstart State for time "+_time);
			System.out.println("saveFile:RemoteException saving Hotstart State file for "+_time+" Exception:"+remoteException);
			remoteException.printStackTrace();
		} finally {
			if(bw != null)
			{
				try {
					bw.close();
				} catch (IOException ioException) {
					//ignored
				}
			}
		}
		
		// Only the held list b is written here. Its series were trimmed to the save window by
		// createTimeseries.
		if(transientFieldVerified)
		{
			DSSIdentifier cIdent = new DSSIdentifier();
			cIdent.setFileName(getFilename(false));
			DSSManager dssFileManager = system.getDSSFileManager();
			List list = getTimeSeriesList();
			int numberTS = list.size();
			HecTime start1 = new HecTime(getSaveStartTime());
			// getHotstartTime returns _time itself, so setting the increment here changes the
			// container's own time object.
			HecTime endTime = getHotstartTime();
			start1.setTimeIncrement(1);
			endTime.setTimeIncrement(1);
			String tfwStrStart = start1.dateAndTime(104);
			String tfwStrEnd = endTime.dateAndTime(104);
			cIdent.setTimeWindow(tfwStrStart + " " + tfwStrEnd);
			cIdent.setStartTime(start1);
			cIdent.setEndTime(endTime);
			int i;
			DSSPathname dssPath = new DSSPathname();
			int errorCount = 0;

			System.out.println("saveFile:saving hotstart dss start="+start1+" to "+endTime);
			for (i=0; i<numberTS; i++)
			{
				TimeSeriesContainer timeSeries = (TimeSeriesContainer)list.get(i);
				dssPath.setPathname(timeSeries.fullName);
				// Only the F part is cleared, so each record keeps its D part when written.
				dssPath.setFPart("");
				String cPath = dssPath.getPathname();
				cIdent.setDSSPath(cPath);
				// Empty series are counted and reported but are still passed to the write below.
				if(timeSeries.numberValues == 0)
				{
					System.out.println("saveFile:"+timeSeries.fullName+" is empty");
					errorCount++;
				}
				try {
					timeSeries.fileName = cIdent.getFileName();
					timeSeries.storedAsdoubles = true;
					int result = dssFileManager.write(cIdent, timeSeries.values, timeSeries.values.length, true, true, true);
					if (result != 0)
					{
						System.out.println("saveFile:write failed for "+cIdent);
					}
					
				} catch (RemoteException remoteException) {
					system.printErrorMessage("Failed to save Hotstart timeseries for "+timeSeries.fullName);
					System.out.println("saveFile:RemoteException saving Hotstart DSS data for "+timeSeries.fullName+" Error:"+remoteException);
					remoteException.printStackTrace();
				}
			}
			
			if(errorCount > 0)
				system.printErrorMessage("There were "+errorCount+" empty TS Records");
		}
		long end = System.currentTimeMillis();
		System.out.println("saveFile:took "+(end-start)+"ms");
	}


	private static boolean transientFieldVerified;
	/**
	 * Loads the hotstart state file for the alternative and reads
	 * the hotstart TimeSeries into the run.
	 * @param alternativeName
	 * @param computeType
	 */
	public boolean loadFile(String alternativeName, int computeType)
	{
		// Uses the remote workspace path unless a name is already cached. The DSS name is kept for
		// readTimeSeries, and its .nhs form is opened here.
		String fname = getFilename(alternativeName, true);
		String name;
		int len;
		
		len = fname.lastIndexOf(".");
		name = fname.substring(0, len);
		name += ".nhs";
		
		RmiWorkspace rmiWorkspace = (RmiWorkspace)system.getWorkspace().getRemote();
		RmiFileManager rfm;
		try
		{
			rfm = rmiWorkspace.getFileManager();
		}
		catch (RemoteException remoteException)
		{
			system.printErrorMessage("Failed to get RmiFileManager during HotStart load " + remoteException);
			System.out.println("loadFile:RemoteException " + remoteException);
			return false;
		}
		
		try
		{
			if (!rfm.fileExists(name))
			{
				system.printErrorMessage("Failed to find Hotstart file "+name);
				//if nhs file is in compute folder, tell user they need to copy it from compute folder.
				//look for nhs file in compute folder
				String fname2 = buildFilename(system, alternativeName, _time, false);
				int len2 = fname2.lastIndexOf(".");
				String name2 = fname2.substring(0, len2);
				name2 += ".nhs";
				if (!rfm.fileExists(name2))
				{
					//compute folder file doesn't exist either, go back with error
					return false;
				}
				system.printErrorMessage("Rerun the Simulation Extract to copy the Hotstart file to the Simulation directory");
				
				return false;
			}
		}
		catch (RemoteException remoteException)
		{
			system.printErrorMessage("load: Error during checking of Hotstart file "+name+" Error:"+remoteException);
			System.out.println("loadFile: Error during checking of Hotstart file. RemoteException "+remoteException);
			// A failed existence check is only logged, and loading goes on to try opening the
			// file.
			remoteException.printStackTrace();
		}
		
		
		Identifier id = new Identifier(name);
		system.printMessage("Loading Hotstart file from "+name);
		Identifier fileId;
		try {
			fileId = rfm.openFile(UserId.getUserId(), id);
		} catch (RemoteException remoteException) {
			system.printErrorMessage("Error opening Hotstart file "+name+" Error:"+remoteException);
			System.out.println("RemoteException "+remoteException);
			remoteException.printStackTrace();
			return false;
		}
		
		if (fileId == null)
		{
			system.printErrorMessage("Failed to find Hotstart file "+name);
			return false;
		}

		BufferedReader br = fileId.getFile().getBufferedReader();
		
		HecAsciiDeserializer des = new HecAsciiDeserializer(br);
		// Fills this object's fields, including the state map, through setFieldObject.
		boolean result = des.deserializeObject(this);
		
		if (!result)
		{
			system.printErrorMessage("Failed to load hotstart state from "+name);
			return false;
		}
		
		// Time series are restored before the states are rebound, and a failure here skips the
		// rebinding.
		if (!readTimeSeries(fname, computeType))
		{
			return false;
		}
		
		Collection<NetworkHotstartState> col = values();
		Iterator<NetworkHotstartState> iter = col.iterator();
		NetworkHotstartState state;
		// Each deserialized state is bound to the current system.
		while(iter.hasNext())
		{
			state = iter.next();
			state.setNetwork(system);
		}
		
		DSSManager cManager = system.getDSSFileManager();
		DSSPathname dPath = new DSSPathname();

		return true;

	}

	/**
	 * calls the findElements on the states for a given compute type
	 * @param computeType
	 * @param computeElements 
	 * @return false if the elements of a state were not found
	 */
	public boolean fixElements(int computeType, List computeElements)
	{
		// States of other compute types are skipped; the first state that fails findElements stops
		// the scan.
		Collection<NetworkHotstartState> col = this.values();
		Iterator<NetworkHotstartState> iter = col.iterator();
		while(iter.hasNext())
		{
			NetworkHotstartState next = iter.next();
			int currentComputeType = next.getComputeType();
			
			if(currentComputeType == computeType)
			{
				if(!next.findElements(computeElements))
				{
					return false;
				}
			}
		}
		
		return true;
	}

	public void clear() {
		_map.clear();
	}
	
	public Collection<NetworkHotstartState> values()
	{
		return _map.values();
	}
	
	public int size()
	{
		return _map.size();
	}
	
	@Override
	public Object getFieldObject(Field field) {
		
		try {
			// Reflective access runs from within this class, so its private fields can be read; an
			// access failure yields null.
			return field.get(this);
		} catch (IllegalAccessException e) {
			return null;
		}
	}
	@Override
	public boolean setFieldObject(Field field, Object fieldObject) {
		
		try {
			// A type mismatch or access failure reports false instead of throwing.
			field.set(this, fieldObject);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (IllegalAccessException e) {
			return false;
		}
		return true;
	}

	/**
	 * Sets whether this hotstart may be saved.
	 * @param b
	 */
	public void setCanSave(boolean b)
	{
		canSave = b;
	}
	
	/**
	 * If the time box has been changed such that this hotstart would be outside
	 * the new lookback to endTime we don't want to save it.
	 * @param runTimeWindow
	 * @return
	 */
	public boolean canSave(RunTimeWindow runTimeWindow)
	{
		// Inside the window (both ends inclusive), the answer is the flag set by setCanSave.
		// Outside it, the answer is always false.
		if(_time.greaterThanEqualTo(runTimeWindow.getLookbackTime()) &&
		   _time.lessThanEqualTo(runTimeWindow.getEndTime()))
		{
			return canSave;
		}
		
		return false;
	}
	
}
