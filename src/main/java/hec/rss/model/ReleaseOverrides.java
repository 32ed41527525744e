/*
 * Keeps one time series of override values per network element, keyed by the element's key string,
 * as an inner Overrides that maps integer times to Double values. Values come from the user
 * through setReleaseValues, from another alternative's computed output through updateAltData, or
 * from a lazy DSS read the first time getReleaseValues asks for a key; storeOverrides writes
 * changed entries back. Both the read and the write build the DSS pathname the same way: the run
 * file path with its extension swapped for .dss, the element name as B part, a C part chosen by
 * overridesType and E part IR-MONTH. Many methods dereference run without a check, so setRun must
 * be called before them.
 */
package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.io.DSSIdentifier;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.Logger;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

import org.jdom.Element;

import rma.util.RMASort;

/**
 * Reflective field access serves AsciiSerializable, and outputReport serves the alternative input
 * report; every field here is transient, so default Java serialization carries none of them.
 */
public class ReleaseOverrides
	implements AsciiSerializable, AltInputReportInfc, Serializable
{

  private static final FluentLogger logger
      = FluentLogger.forEnclosingClass();
	// Attributes
	
	public static final String BEGIN_RELEASE_OVERRIDE = "ReleaseOverrideBegin";
	public static final String END_RELEASE_OVERRIDE = "ReleaseOverrideEnd";
	
	// Local variables 
	private transient int startTime = -1;
	private transient int timeStep = -1;
	private transient int numberOfSteps = -1;
	/**
	 * Selects the C part and parameter id used for every DSS path; the default 0 falls through to
	 * the fallback branches of getCPart and getParamId.
	 */
	private transient int overridesType = 0;

	/**
	 * Type codes, also used as indexes into paramIdTable.
	 */
	public static final int	UNDEFINED_OVERRIDE = 0;
	public static final int OUTLET_RELEASE = 1;
	public static final int RESERVOIR_ELEVATION = 2;
	public static final int GATE_OPENING = 3;
	public static final int CAPACITY = 4;
	public static final int STORAGE = 5;
	public static final int ELEV_STORAGE = 6;

	// dss c-part
	public static final String OUTLET_RELEASE_STR = "FLOW-RELEASE OVERRIDE";
	public static final String RESERVOIR_ELEVATION_STR = "ELEV-RESERVOIR OVERRIDE";
	public static final String GATE_OPENING_STR = "LENGTH-GATE OVERRIDE";
	public static final String CAPACITY_STR = "CAPACITY-FACTOR OVERRIDE";
	public static final String STORAGE_STR = "STORAGE OVERRIDE";
	public static final String ELEV_STORAGE_STR = "ELEV-STORAGE OVERRIDE";

	// dss parameter id
	public static final int OUTLET_RELEASE_PARAMID = Parameter.PARAMID_FLOW;
	public static final int RESERVOIR_ELEVATION_PARAMID = Parameter.PARAMID_ELEV;
	public static final int GATE_OPENING_PARAMID = Parameter.PARAMID_LENGTH;
	public static final int CAPACITY_PARAMID = -1;
	public static final int STORAGE_PARAMID = Parameter.PARAMID_STOR;
	public static final int ELEV_STORAGE_PARAMID = Parameter.PARAMID_ELEV;
	
	private static boolean debugEnabled = Logger.canDebug("PriroVanOverrides");

	/**
	 * Indexed by type code; slot 0 (undefined) holds -1, the same as capacity.
	 */
	private static final int[] paramIdTable = {CAPACITY_PARAMID, OUTLET_RELEASE_PARAMID, RESERVOIR_ELEVATION_PARAMID, GATE_OPENING_PARAMID, CAPACITY_PARAMID, STORAGE_PARAMID, ELEV_STORAGE_PARAMID};

	/**
	 * Element key string to its Overrides, the working set that every read, store and report
	 * walks.
	 */
	transient Hashtable<String, Overrides> releases = new Hashtable<String, Overrides>();
	
	/**
	 * Only read back by getReleaseDssPath; storeOverrides and the DSS reads build their own paths
	 * and never consult it.
	 */
	private transient Hashtable<String, String> dssPathTable = new Hashtable<String, String>();

	private transient RssRun run = null;
	
	/**
	 * Makes storeOverrides write unmodified entries too; it is reset to false at the end of every
	 * storeOverrides call.
	 */
	private transient boolean forceWrite = false;

	/**
	 * The times stay -1 here, so getArraySize returns 0 until setReleaseTimes is called.
	 */
	public ReleaseOverrides() 
	{
		initReleases(null);
	}

	public ReleaseOverrides(int st, int ts, int nos, String[] args) 
	{
		// The field initializers have already run, so releases is empty here and setReleaseTimes
		// only records the times.
		setReleaseTimes(st, ts, nos);
		initReleases(args);
	}

	public void setDssPathTable(Hashtable dssPathTable) {
		this.dssPathTable = dssPathTable;
	}
	
	public Hashtable getDssPathTable()
	{
		return dssPathTable;
	}
	

	/**
	 * Stores the time window and then rebuilds the map and every values table as fresh Hashtables
	 * holding the same entries. The Overrides objects themselves are kept, but any caller still
	 * holding an old values table no longer edits the stored data. The new times are not used to
	 * trim or shift existing points.
	 */
	public void setReleaseTimes(int st, int ts, int nos) 
	{
		this.startTime = st;
		this.timeStep = ts;
		this.numberOfSteps = nos;
		if (!releases.isEmpty())
		{
			Hashtable newReleases = new Hashtable();
			Object key = null;
			Overrides value = null;
			
			Hashtable<Integer,Double> hashData = null;
			Hashtable<Integer,Double> newData = null;
			Integer times_hash = null;
			for (Enumeration e = releases.keys() ; e.hasMoreElements() ;) 
			{
				key = e.nextElement();
				if ((value = releases.get(key)) != null &&
					(value instanceof Overrides))
				{
					if ((hashData = value.values) != null)
					{
						newData = new Hashtable<Integer,Double>();
						for (Enumeration ee = hashData.keys() ; ee.hasMoreElements() ;) 
						{
							times_hash = (Integer)ee.nextElement();
							newData.put(times_hash, hashData.get(times_hash));
						}
						value.values = newData;
					}
					newReleases.put((String)key, value);
				}
			}
			releases = newReleases;
		}
		
	}

	/**
	 * Delegates to the run's alternative, so setRun must come first.
	 */
	public void setReplaceAll(boolean state) 
	{
		this.run.getAlternative().setReplaceAll(state);
	}

	/**
	 * Reservoir names that the system cannot find are silently ignored.
	 */
	public void setOverrideOutletsForThisReservoir(boolean overridesOn, String reservoirNameStr) 
	{
		ReservoirElement resElement = run.getAlternative().getSystem().findReservoir(reservoirNameStr);
		
		if (resElement != null) 
		{
		    resElement.setUseOverridesForThisReservoir(overridesOn);
		}
	}

	/**
	 * An unknown reservoir name reads as false.
	 */
	public boolean isOverrideOutletsForThisReservoir(String reservoirNameStr) 
	{
		ReservoirElement resElement = run.getAlternative().getSystem().findReservoir(reservoirNameStr);
		
		if (resElement != null) {
		    return resElement.useOverridesForThisReservoir();
		}
		
		return false;
	}
	
	public boolean replaceAllWithOtherAlt(){
		return run.getAlternative().replaceAllReleaseOverrides();
	}
	
	/**
	 * Clears everything, then adds one empty Overrides per name, with duplicate names collapsing
	 * to one entry. An empty entry has null values and noData false, so the first getReleaseValues
	 * on it triggers a DSS read.
	 */
	public void initReleases(String[] args) 
	{
		releases.clear();
		
		if (args == null) return;
		for (int i = 0; i < args.length; i++) 
		{
			Overrides ov = new Overrides();
			releases.put(args[i], ov);
		}
	}

	/**
	 * The type is set before the names are updated, so later DSS reads and writes use the new C
	 * part.
	 */
	public void updateReleases(String[] args, int type) 
	{
		this.overridesType = type;
		updateReleases(args);
	}
	
	/**
	 * For each key flagged to use another alternative's results, this loads that alternative's run
	 * by name and points its output F part at the stored collection sequence. It then reads the
	 * matching flow-control "-REG" record over this run's time window and stores the points
	 * through setReleaseValues, which marks them modified. It returns false at the first
	 * alternative that is missing, uncomputed or unreachable. A failed record read is printed and
	 * skipped.
	 */
	public boolean updateAltData()
	{
		Enumeration<String> keys = releases.keys();
		while(keys.hasMoreElements())
		{
			String key = keys.nextElement();
			if(useOtherAltResults(key))
			{
				Overrides override = releases.get(key);
				String altName = getUseOtherAltName(key);
				Identifier runId = new Identifier(altName);
				RssRun altRun = null;
				try {
					altRun = (RssRun)run.getAlternative().getProxyList().loadManagerByName(RssRun.class.getName(),altName);
				
				if(altRun == null)
				{
					run.printErrorMessage("The Alternative Run: " + altName + " used in the Release Override for: " + run.getNetwork().getNameForKeyString(key) +
							" is not in this Simulation or needs to be computed.");
					return false;
				}

				// The alternative's F part is saved so it can be put back before the
				// uncomputed-run return and after the record loop.
				String altFpart = altRun.getOutputFPart();
				if(getUseOtherAltCollectionSequence(key) != null && getUseOtherAltCollectionSequence(key).length() > 0){
					DSSPathname path = new DSSPathname();
					path.setFPart(altFpart);
					path.setCollectionSequence(getUseOtherAltCollectionSequence(key));
					altRun.setOutputFPart(path.getFPart());
				}
				
				if(altRun.getDSSOutputFile() == null)
				{
					run.printErrorMessage("The Alternative Run: " + altName + " used in the Release Override for: " + run.getNetwork().getNameForKeyString(key) + " needs to be computed.");
					altRun.setOutputFPart(altFpart);
					return false;
				}
				
				String altDssFileName = altRun.getDSSOutputFile();
				Vector altTSRecords = altRun.getNetwork().getFlowContolTSRecordProxies();
				if(altTSRecords != null && altTSRecords.size() > 0)
				{
					for(int x = 0; x < altTSRecords.size(); x++)
					{
						TSRecordProxy flowControl = (TSRecordProxy)altTSRecords.elementAt(x);
						if(flowControl.getName().equals(key))
						{
							String pathName = altRun.constructTSRecordProxyDssPath(flowControl, "-REG");
							DSSIdentifier iden = new DSSIdentifier();
							iden.setDSSPath(pathName);
							iden.setFileName(altDssFileName);
							iden.setTimeWindow(run.getRunTimeWindow().getStartTime(), run.getRunTimeWindow().getEndTime());
							TimeSeriesContainer tsc;
							try {
								tsc = altRun.getDSSFileManager().readTS(iden,true);
								int[] times = tsc.times;
								Hashtable hashData = new Hashtable();
								// Copies at most numberOfSteps points. With 12 steps, a 10-point
								// record gives 10 entries and a 15-point record gives 12. With
								// numberOfSteps still -1, an empty table is stored.
								for (int jj = 0; jj < numberOfSteps; jj++) 
								{
									if (jj < times.length) 
									{
										hashData.put(new Integer(times[jj]), new Double(tsc.values[jj])); 
									}
								}
								setReleaseValues(key, hashData, true, altRun.getName(), getUseOtherAltCollectionSequence(key));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				altRun.setOutputFPart(altFpart);
			    }
				catch(RemoteException e)
				{
					run.printErrorMessage("The Alternative Run: " + altName + " used in the Release Override for: " + run.getNetwork().getNameForKeyString(key) +
							" can not referenced.");
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Keeps the existing Overrides for every name still listed and creates empty ones for new
	 * names. Dropped names are removed, null entries in the array are skipped, and a null array
	 * clears all. The same Hashtable object is refilled rather than replaced.
	 */
	public void updateReleases(String[] args) 
	{
		// Copy existing releases in order to retain already entered Override data and references.
		if (args == null) { initReleases(null); return; }
		Hashtable<String, Overrides> tempReleases = new Hashtable<String, Overrides>();
		
		for (int i = 0; i < args.length; i++) 
		{
			if (args[i] != null) 
			{
				Object value = releases.get(args[i]);
				Overrides ov = null;
				if (value != null && value instanceof Overrides) {
					ov = (Overrides)value;
				}
				if (ov == null) ov = new Overrides();
				tempReleases.put(args[i], ov);
			}
		}
		releases.clear();
		Object key = null;
		for (Enumeration e = tempReleases.keys() ; e.hasMoreElements() ;) 
		{
			key = e.nextElement();
			releases.put((String)key, tempReleases.get(key));
		}
		
	}

	/**
	 * Reports 0 until a start time has been set, otherwise numberOfSteps.
	 */
	public int getArraySize() 
	{
		if (startTime == -1) {
			return 0;
		}
		return numberOfSteps;
	}

	public int getStartTime() 
	{
		return this.startTime;
	}

	public int getTimeStep() 
	{
		return this.timeStep;
	}


	public int getNumberOfSteps() 
	{
		return this.numberOfSteps;
	}
	
	public void setOverridesType(int type) 
	{
		this.overridesType = type;
	}

	public int getOverridesType() 
	{
		return this.overridesType;
	}

	public static int paramIdOf(int index)
	{
		return checkedParamId(index);
	}

	/**
	 * Indexes outside the table give 0 rather than throwing. For example, 7 returns 0, while 4
	 * (capacity) returns -1.
	 */
	public static int checkedParamId(int index) 
	{
		if (index < 0 || index >= paramIdTable.length)
			return 0;
		return paramIdTable[index];
	}

	/**
	 * The names come in Hashtable enumeration order, which is neither insertion nor sorted order.
	 */
	public String[] getReleaseNames() 
	{
		String[] names = new String[releases.size()];
		Object key = null;
		int count = 0;
		for (Enumeration e = releases.keys() ; e.hasMoreElements() ;) 
		{
			key = e.nextElement();
			names[count] = (String)key;
			count++;
		}
		
		return names;		
	}
	
	

	
	/**
	 * Get the full pathname of the DssInputData for the
	 * specified key.
	 */
	public String getReleaseDssPath(String key) 
	{
		// Returns null for a key that was never put into the table.
		return dssPathTable.get(key);
	}
	
	/**
	 * These four accessors delegate per-element settings to the run's alternative and need setRun
	 * first.
	 */
	public boolean useOtherAltResults(String key){
		return run.getAlternative().useOtherAltResults(key);
	}
	
	public void setUseOtherAlt(boolean flag, String key){
		run.getAlternative().setUseOtherAltResults(flag, key);
	}
	
	public String getUseOtherAltName(String key){
		return run.getAlternative().getUseOtherAltName(key);
	}
	
	public String getUseOtherAltCollectionSequence(String key){
		return run.getAlternative().getUseOtherAltCollectionSequence(key);
	}
	
	/**
	 * Loads lazily. An entry with null values that has not yet been marked noData is read from DSS
	 * and replaced by the parsed Overrides. That result is flagged noData when nothing was found,
	 * so later calls do not read again. The method returns null for unknown keys, noData entries
	 * and a failed lookup of run or system.
	 */
	public Hashtable getReleaseValues(String key) 
	{
		Object value = null;
		Overrides ov = null;
		
		if ((value = releases.get(key)) != null && value instanceof Overrides)
		{
			if (run != null) 
			{
			    DSSIdentifier id = getDssIdentifier(key);
			}
			
			ov = (Overrides) value;
			
			if (ov.values == null && ov.noData == false) 
			{
				if ((ov = readOverridesFromDss(key)) == null) return null;
				  releases.put(key, ov);
			}
			
			return ov.values;
		}
		
		return null;
	}
	
	
	public void setReleaseValues(String key, Hashtable values) 
	{
		setReleaseValues(key, values, false, null, null);
	}
	
	/**
	 * Null keys or values are ignored. The table is stored by reference and marked modified so
	 * storeOverrides writes it. Every call, including a plain user edit with useOtherAlt false,
	 * also records an AltOverride for the key in the alternative. A key not yet in the map is
	 * added.
	 */
	public void setReleaseValues(String key, Hashtable values, boolean useOtherAlt, String otherAltName, String otherAltCollSeq) 
	{
		if (values == null || key == null) { return; }
		Object value = null;
		Overrides ov = null;
		
		if ((value = releases.get(key)) != null && value instanceof Overrides)
		{
			ov = (Overrides)value;
		} else {
			ov = new Overrides();
		}
		
		ov.values = values;
		ov.setModified(true);
		
		AltOverride altOverride = new AltOverride(useOtherAlt,otherAltName, otherAltCollSeq);
		run.getAlternative().setReleaseOverridesAlt(key, altOverride);
		releases.put(key, ov);
	}
	
	
	public void clearUserOtherAltOverrides(){run.getAlternative().clearUserOtherAltOverrides();}
	
	public void setRun(RssRun run)
	{
		this.run = run;
	}
	
	public void setForceWrite(boolean state) {
		forceWrite = state;
	}
	
	/** False when a record could not be written to the run's DSS file. */
	public boolean storeOverrides()
	{
		boolean stored = true;
		if ((run != null) && (releases != null))
		{
			RssSystem sys = run.getAlternative().getSystem();
			
			String fullPath = run.getIdentifier().getPath();
			// The run path must contain a dot, because with no dot the substring call throws.
			int idx = fullPath.lastIndexOf(".");
			String dssFileName = fullPath.substring(0,idx) + ".dss";

			DSSIdentifier dssId = null;
			DSSPathname dssPath = new DSSPathname();
			dssPath.setAPart("");
			Hashtable values = new Hashtable();
			Overrides ov = null;
			Object key = null;
			Object value = null;
			
			int[] times = null;
			double[] vals = null;
			Double[] data = null;
			int tmp_i = 0;
			int tmp_time = 0;
			
			HecTime startHTime = null;
			HecTime endHTime = null;
			TimeSeriesContainer tsc = null;
			int startIndex = 1;
			
			for (Enumeration e = releases.keys(); e.hasMoreElements();) 
			{
				tmp_i = 0;
				key = e.nextElement();
				
				if ((value = releases.get(key)) != null && value instanceof Overrides)
				{
					ov = (Overrides) value;
					
					if (!ov.isModified() && !forceWrite) { continue; }
					
					// get the values
					values = ov.values;
					 
					if (values == null) continue;
					 
					// Points are copied out of the Hashtable in arbitrary order and put in
					// ascending time order, paired with their values, by the sort that follows.
					times = new int[values.size()];
					vals = new double[times.length];
					data = new Double[times.length];
					 
					for (Enumeration kk = values.keys(); kk.hasMoreElements();) 
					{
						tmp_time = ((Integer)kk.nextElement()).intValue();
						data[tmp_i] = (Double)values.get(new Integer(tmp_time));
						times[tmp_i] = tmp_time;
						tmp_i++;
					}
					 
					RMASort.quickSort(times,data);
					
					for (int kk = 0; kk < times.length; kk++) 
					{
						vals[kk] = data[kk].doubleValue();
					}
					
					
					startHTime = run.getRunTimeWindow().getStartTime();
					endHTime = run.getRunTimeWindow().getEndTime();
					
					// contained data fills the run time.
					// this block of code set up the tsc to 
					// reflect that
					startIndex = 1;
					// Adds room for a start point and an end point unless the data already sit on
					// them. With window 100–500 and times {200,300}, this gives 4 slots:
					// {100,200,300,500}. With times {100,300}, startIndex becomes 0 and there are
					// 3 slots: {100,300,500}. With no times, the record holds just the two
					// endpoints.
					int numValues = times.length + 2;
					if(times.length > 0)
					{
						if(times[0] == startHTime.value())
						{
							startIndex = 0;
							numValues -= 1;
						}
						if(times[times.length - 1] == endHTime.value())
						{
							numValues -= 1;
						}
					}
					
					tsc = new TimeSeriesContainer();
					tsc.times = new int[numValues];
					tsc.values = new double[numValues];
					System.arraycopy(times,0,tsc.times,startIndex,times.length);
					System.arraycopy(vals,0,tsc.values,startIndex,times.length);
					
					tsc.times[0] = startHTime.value();
					tsc.times[tsc.times.length - 1] = endHTime.value();
					
					// Padded endpoints get the missing-value marker, which
					// parseDssRecordIntoOverrides drops on reading, so the padding never comes
					// back as data.
					if(times.length <= 0 || times[0] != startHTime.value()) {
						tsc.values[0] = -3.4028234663852886E38;
					}
					if(times.length <= 0 || times[times.length - 1] != endHTime.value()) {
						tsc.values[tsc.times.length - 1] = -3.4028234663852886E38;
					}
					
					// The C part and the units both follow overridesType through the parameter id,
					// with the units taken in the run's unit system.
					int id = getParamId();
					String cPart = Parameter.getParamString(id);
					cPart = getCPart(id);
					dssPath.setCPart(cPart);
					dssPath.setBPart( sys.getNameForKeyString((String) key) );
					// The same E part is used by getDssIdentifier, so a later read looks for this
					// record.
					dssPath.setEPart("IR-MONTH");
					String dssPathStr = dssPath.getPathname();
					String units = Parameter.getUnitsStringForSystem(id, run.getUnitSystem());
									
					   dssId = new DSSIdentifier(dssFileName, dssPathStr);
					  dssId.setTimeWindow(startHTime, endHTime);
					  tsc.fullName = dssId.getDSSPath();
					  tsc.fileName = dssId.getFileName();
					  tsc.units = units;
					  tsc.interval = 0;
					  tsc.quality = null;
					  tsc.numberValues = numValues;
					  tsc.startTime = startHTime.value();
					  tsc.endTime = endHTime.value();
					  tsc.parameter = Parameter.getParamString(id);
					 
					 try {
						
						DSSManager fileManager = run.getDSSFileManager();
						// A nonzero status counts as a failure, but the loop still goes on to the
						// remaining entries.
						int status = fileManager.write(tsc);
						if (status != 0) {
							stored = false;
							System.out.println("storeOverrides:error writing overrides to " + tsc.fileName + ":" + tsc.fullName + " Error:" + status);
						} else {
							System.out.println("storeOverrides:successfully wrote overrides to " + tsc.fileName + ":" + tsc.fullName);
						}
					} catch (IOException e2) {
						stored = false;
						System.out.println("ERROR");
						System.out.println("storeOverrides():Error writing file in ReleaseOverrides. " + e2.toString());
					}
				}
			}
		}
		forceWrite = false;
		return stored;
	}
	
	/**
	 * Maps the current overridesType to its C-part string. Any other type falls back to the
	 * parameter name of the given id.
	 */
	private String getCPart(int id)
	{
		if(overridesType == OUTLET_RELEASE) return OUTLET_RELEASE_STR;
		if(overridesType == RESERVOIR_ELEVATION) return RESERVOIR_ELEVATION_STR;
		if(overridesType == GATE_OPENING) return GATE_OPENING_STR;
		if(overridesType == CAPACITY) return CAPACITY_STR;
		if(overridesType == STORAGE) return STORAGE_STR;
		if(overridesType == ELEV_STORAGE) return ELEV_STORAGE_STR;

		return Parameter.getParamString(id);

	}

	/**
	 * Undefined or unknown types fall back to -1, the same id as capacity.
	 */
	private int getParamId()
	{
		if(overridesType == OUTLET_RELEASE) return OUTLET_RELEASE_PARAMID;
		if(overridesType == RESERVOIR_ELEVATION) return RESERVOIR_ELEVATION_PARAMID;
		if(overridesType == GATE_OPENING) return GATE_OPENING_PARAMID;
		if(overridesType == CAPACITY) return CAPACITY_PARAMID;
		if(overridesType == STORAGE) return STORAGE_PARAMID;
		if(overridesType == ELEV_STORAGE) return ELEV_STORAGE_PARAMID;

		return CAPACITY_PARAMID;
		
	}
	
	/**
	 * Builds the identifier for reading one key over the run window. It returns null when run or
	 * its system is missing.
	 */
	private DSSIdentifier getDssIdentifier(String key)
	{
		if (run == null) 
		{
			System.out.println("ERROR");
			System.out.println("getDssIdentifier(): RssRun is null. ");
			return null;
		}
		if (run.getAlternative().getSystem() == null)
		{
			System.out.println("ERROR");
			System.out.println("getDssIdentifier(): RssSystem is null. ");
			return null;
		}
		RssSystem sys = run.getAlternative().getSystem();
		String fullPath = run.getIdentifier().getPath();
		int idx = fullPath.lastIndexOf(".");
		String dssFileName = fullPath.substring(0,idx) + ".dss";
			
		DSSPathname dssPath = new DSSPathname();
		dssPath.setAPart("");
		int id = getParamId();
		String cPart = Parameter.getParamString(id);
		cPart = getCPart(id);
		dssPath.setCPart(cPart);
		dssPath.setBPart(sys.getNameForKeyString(key));
		dssPath.setEPart("IR-MONTH");
		dssPath.setFPart(" ");
			
		String dssPathStr = dssPath.getPathname();
		DSSIdentifier dssId = new DSSIdentifier(dssFileName, dssPathStr);
		dssId.setTimeWindow(run.getRunTimeWindow().getStartTime(),run.getRunTimeWindow().getEndTime());
		
		
		return dssId;
	}
	
	/**
	 * A missing DSS file yields a noData entry without attempting a read. An IOException while
	 * checking for the file only warns and goes on to the read. A failed read leaves tsc null,
	 * which parses as noData.
	 */
	private Overrides readOverridesFromDss(String key)
	{
		if (run == null) 
		{
			System.out.println("ERROR");
			System.out.println("readOverridesFromDss(): RssRun is null. ");
			return null;
		}
		if (run.getAlternative().getSystem() == null)
		{
			System.out.println("ERROR");
			System.out.println("readOverridesFromDss(): RssSystem is null. ");
			return null;
		}
		RssSystem sys = run.getAlternative().getSystem();
		TimeSeriesContainer tsc = null;
		DSSIdentifier dssId = getDssIdentifier(key);
		try {
			if (!run.getFileManager().fileExists(dssId.getFileName()))
			{
				Overrides ov = new Overrides();
				ov.noData = true;
				if(debugEnabled)
				{
					System.out.println("NOTE");
					System.out.println("readOverridesFromDss: No DSS File Found for " + dssId.toString());
				}
				return ov;
			}
		} catch (IOException e1) {
			System.out.println("WARNING");
			System.out.println("readOverridesFromDss():No DSS file for ReleaseOverrides. " + e1.toString());
		}
					 
		try {
				DSSManager fileManager = run.getDSSFileManager();
				tsc = fileManager.readTS(dssId, false);
		} catch (IOException ex) {
			  logger.atWarning().log("readOverridesFromDss():Error reading file in ReleaseOverrides. %s ", ex.toString());
		}
			
		return parseDssRecordIntoOverrides(key, tsc, dssId);
	}

	/**
	 * An empty or absent record becomes a noData entry. Otherwise, points holding the
	 * missing-value marker are dropped. The entry is still flagged as having data even if every
	 * point was dropped and its table is empty. Parsed entries start unmodified.
	 */
	private Overrides parseDssRecordIntoOverrides(String key, TimeSeriesContainer tsc, DSSIdentifier id)
	{
		Overrides ov = null;
		
		if (tsc == null || tsc.times == null || tsc.values == null || tsc.numberValues <= 0) 
		{
			ov = new Overrides();
			ov.noData = true;
			if(debugEnabled)
			{
				logger.atInfo().log("parseDssRecordIntoOverrides: No Data Found for %s", id.toString());
			}
			return ov;
		}
		
		 Hashtable values = new Hashtable();
		 int[] times = tsc.times ;
		 double[] vals = tsc.values;
		 if(debugEnabled)
		{
			logger.atInfo().log("parseDssRecordIntoOverrides: Reading the following ReleaseOverrides DSS file: %s",id.toString());
		}
		 for (int i = 0; i < times.length; i++) 
		 {
			 if (vals[i] != -3.4028234663852886E38 /* Missing value */ ) 
			 {
				 values.put(new Integer(times[i]), new Double(vals[i]));
			 }
			 if(debugEnabled)
			{
				logger.atInfo().log("parseDssRecordIntoOverrides: values[%d]= ", vals[i]);
			}
		 }
		 ov = new Overrides(values);
		 ov.noData = false;

		 return ov;
	}
	
	/**
	 * True when any entry is flagged modified. Within this class only setReleaseValues sets that
	 * flag and nothing clears it.
	 */
	public boolean isModified()
	{
		Object value;
		Overrides ov = null;
		Enumeration e;

		for (e = releases.elements(); e.hasMoreElements() ; ) {

			if ((value = e.nextElement()) != null &&
			    (value instanceof Overrides))
			{
				ov = (Overrides) value;
				if (ov.isModified())
				{
					return true;
				}
			}
		
		}
		
		return false;
	}

	/**
	 * Used by AsciiSerializable; an inaccessible field reads as null.
	 */
	@Override
	public Object getFieldObject(Field field) 
	{
		try
		{
			return field.get(this);
		}
		catch(IllegalAccessException e)
		{
			return null;
		}
	}

	/**
	 * Returns false instead of throwing for inaccessible fields or values of the wrong type.
	 */
	@Override
	public boolean setFieldObject(Field field, Object value) 
	{
		try
		{
			field.set(this, value);
			return true;
		}
		catch(IllegalAccessException e)
		{
			return false;
		}
		catch(IllegalArgumentException ee)
		{
			return false;
		}
	
	}

	@Override
	public void outputReport(AlternativeInputReport aiFrame,
			Element parentElement)
	{
		outputReport(aiFrame, parentElement, null);
	}

	/**
	 * Writes the type's C part once, then one Override element per entry that has data. The
	 * element is named by the system's display name when obj is given, otherwise by the raw key.
	 * Times are converted with HecTime to date strings. They are paired with values by taking
	 * keySet and values from the same Hashtable, which enumerate in matching order. The output is
	 * not sorted by time.
	 */
	public void outputReport(AlternativeInputReport aiFrame,
			Element parentElement, RssSystem obj)
	{
		String cpart = getCPart(overridesType);
		parentElement.setAttribute("Override_Type", cpart);
		Enumeration keys = releases.keys();
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			Object value = null;
			Overrides override;
			if ((value = releases.get(key)) != null && value instanceof Overrides)
			{
				override = (Overrides)value;
				if(override != null && !override.noData)
				{
					Element overrideElement = new Element("Override");
					parentElement.addContent(overrideElement);

					if(obj == null) overrideElement.setAttribute("Name", key);
					else overrideElement.setAttribute("Name", obj.getNameForKeyString(key));
					Object[] objTimes = override.values.keySet().toArray();
					Object[] dValue = override.values.values().toArray();
					
					String[] sTimes = new String[objTimes.length];
					double[] dTimes = new double[dValue.length];
					for(int x = 0; x < objTimes.length; x++)
					{
						Object oobj = objTimes[x];
						HecTime htime = new HecTime();
						htime.set(((Integer)oobj).intValue());
						sTimes[x] = htime.dateAndTime();

						dTimes[x] = ((Double)dValue[x]).doubleValue();
					}
					
					Element timeElement = new Element("Times");
					overrideElement.addContent(timeElement);
					XMLUtilities.createArrayElements(timeElement, sTimes);

					Element valElement = new Element("Values");
					overrideElement.addContent(valElement);
					XMLUtilities.createArrayElements(valElement, dTimes);

				}
			}
		}
		
	}
	
	/**
	 * An inner class, so each instance belongs to one ReleaseOverrides. Null values with noData
	 * false means not yet loaded, noData true means a lookup found nothing, and modified marks
	 * data that storeOverrides must write.
	 */
	public class Overrides {
		private boolean modified = false;
		boolean noData = false;
		Hashtable values = null;
		private int order = -1;
		
		public Overrides()
		{
		}
		
		public Overrides(Hashtable values)
		{
			this.values = values;
		}
		
		public void setModified(boolean flag)
		{
			modified = flag;
		}

		public boolean isModified()
		{
			return modified;
		}
	}

}
