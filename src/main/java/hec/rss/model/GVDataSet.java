/*
 * Holds one alternative's global variable records (scalar, string, table, time series and
 * external), each a GlobalVariableData tied back to this set. readFile and writeFile load and save
 * a key=value text file in which each "GVRecord=TYPE" line is followed by the record's own lines,
 * read and written by the record itself. Record values live in a DSS file named after the set's
 * path with an "_igv.dss" suffix, unless the set belongs to a SimulationPeriod, which supplies its
 * own output DSS file. refreshData and saveManagerAs copy records between data sets, rewriting DSS
 * pathnames and file names so the copies point at the target set's storage.
 */
package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.SimulationPeriod;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.UserId;
import hec.lang.annotation.Scriptable;
import hec.rss.model.globalvariable.AltExternalGlobalData;
import hec.rss.model.globalvariable.AltScalarGlobalData;
import hec.rss.model.globalvariable.AltStringGlobalData;
import hec.rss.model.globalvariable.AltTableGlobalData;
import hec.rss.model.globalvariable.AltTimeSeriesGlobalData;
import hec.rss.model.globalvariable.BaseAltGlobalData;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.globalvariable.GlobalVariableType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import rma.util.RMAIO;

/*
 * Handles dss or ascii based data records of various data types
 */
public class GVDataSet extends Manager
{
	private String _altName;
	/**
	 * Records in the order they were read or added; readFile clears it first, so a read replaces
	 * rather than merges.
	 */
	private List<GlobalVariableData> _gvRecords = new ArrayList<GlobalVariableData>();
	private FluentLogger _logger = FluentLogger.forEnclosingClass();

	public GVDataSet()
	{
		super();
	}

	public void init()
	{
	}

	public void setAltName(String altName)
	{
		_altName = altName;
	}

	public String getAltName()
	{
		return _altName;
	}

	/**
	 * Returns the list itself rather than a copy, so callers that add or remove entries change
	 * this data set directly.
	 */
	@Scriptable
	public List<GlobalVariableData> getGVRecords()
	{
		return _gvRecords;
	}
	
	@Scriptable
	public List<GlobalVariableData> getGVRecords(GlobalVariableType type)
	{
		// Builds a new list holding only the records of the given type, in stored order; a null
		// type matches only records whose type is null.
		return _gvRecords.stream().filter(r -> {if(r.getType() ==  type) return true;
		return false;
		}).collect(Collectors.toList());
	}
	
	@Scriptable
	public GlobalVariableData getGlobalVariableData(int index, GlobalVariableType type)
	{
		// Lookup is by index within one type, so two records of different types may share an
		// index; the first match in list order wins.
		List<GlobalVariableData> gvrds = getGVRecords(type);
		for(GlobalVariableData gvrd : gvrds)
		{
			if(gvrd.getIndex() == index)
			{
				// The back-reference is set on each lookup so a record reached through this method
				// always points at this data set.
				gvrd.setGVDataSet(this);
				return gvrd;
			}
		}
		return null;
	}
	
	@Scriptable
	public GlobalVariableData getGlobalVariableData(String name,GlobalVariableType type)
	{
		// A null name yields null at once instead of being compared against record names.
		if(name==null)
		{
			return null;
		}
		List<GlobalVariableData> gvrds = getGVRecords(type);
		for(GlobalVariableData gvrd : gvrds)
		{
			if(gvrd.getName().equals(name))
			{
				gvrd.setGVDataSet(this);
				return gvrd;
			}
		}
		return null;
	}
	
	public String getDSSFilename()
	{
		// A data set owned by a SimulationPeriod writes into that period's output DSS file instead
		// of a file of its own.
		if (getProxyList().getContainer() instanceof SimulationPeriod) {
			return ((SimulationPeriod) getProxyList().getContainer())
					.getOutputDSSFilePath();
		}
		return getDSSFilename(getIdentifier());
	}
	
	public String getDSSFilename(Identifier identifier) {
		// A null identifier falls back to this manager's own identifier; a null path yields an
		// empty string rather than null.
		if (identifier == null) {
			identifier = getIdentifier();
		}
		String ptPathName = identifier.getPath();
		if (ptPathName == null)
			return "";
		// The DSS file sits in the same directory as the identifier's path, named after its file
		// name without extension plus "_igv.dss"; for example "dir/alt1.gvd" gives
		// "dir/alt1_igv.dss".
		String dirPath = RMAIO.getDirectoryFromPath(ptPathName);
		String fileFullName = RMAIO
			.getFileNameNoExtension(ptPathName)
			.concat("_igv")
			.concat(".dss");
		return RMAIO.concatPath(dirPath, fileFullName);
		}
	
	@Override
	public boolean readFile(Identifier id)
	{
		HecFile f = id.getFile();
		if (f == null) {
			return false;
		}
		// Any earlier records are discarded before parsing; if the file cannot be opened the
		// method returns false and leaves them untouched.
		_gvRecords.clear() ;
		System.out.println("opening " + f.getPath());
		BufferedReader reader = f.getBufferedReader();

		try
		{
			String line, type, param;
			GlobalVariableData gvrd;
			while ((line = reader.readLine()) != null)
			{
				// Blank lines are skipped, and keys other than the four recognised ones are
				// ignored.
				if (line.length() == 0)
					continue;
				type = RMAIO.getType(line, "=");
				param = RMAIO.getParam(line, "=");
				if ("GVDataSet Name".equalsIgnoreCase(type))
				{
					setName(param);
				}
				else if ("Description".equalsIgnoreCase(type))
				{
					// A '|' in the stored description stands for a line break, so a multi-line
					// description fits on one line of the file.
					setDescription(param.replace('|', '\n'));
				}
				else if ("ModifiedTime".equalsIgnoreCase(type))
				{
					try
					{
						// A ModifiedTime that is not a valid long is ignored, leaving the previous
						// modification time in place.
						setLastModifiedTime(Long.parseLong(param));
					}
					catch (NumberFormatException nfe)
					{
					}
				}
				else if ("GVRecord".equalsIgnoreCase(type))
				{
					// create the record for the GlobalVariableType named by param
					gvrd = createGlobalVariableData(GlobalVariableType.valueOf(param));
					// The record reads its own lines from the shared reader, so parsing continues
					// after wherever the record stops; a record whose readData returns false is
					// dropped. A type name that is not a GlobalVariableType constant makes valueOf
					// throw IllegalArgumentException, which is not caught here.
					if(gvrd!=null)
					{
						gvrd.setGVDataSet(this);
						if(gvrd.readData(reader))
						{
							_gvRecords.add(gvrd);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			printErrorMessage("Failed to open file " + f.getPath());
			return false;
		}
		finally
		{
			try
			{
				// The reader is closed on every path, including after an IOException, and a
				// failure while closing is ignored.
				reader.close();
			}
			catch (IOException e)
			{
			}
		}
		printLogMessage("GVDataSet Dimensions:\n" + 0 + " GVRecords");
		// A file that parsed completely leaves the set unmodified, since its contents now match
		// the file.
		setModified(false);
		return true;
	}
	
	/**
	 * Returns null for a type without a matching case, and the caller then skips that record.
	 */
	private GlobalVariableData createGlobalVariableData(GlobalVariableType type) {
		GlobalVariableData d = null;
		switch (type) {
			case SCALAR:
				d = new AltScalarGlobalData();
				break;
			case STRING:
				d = new AltStringGlobalData();
				break;
			case TABLE:
				d = new AltTableGlobalData();
				break;
			case TIME_SERIES:
				d = new AltTimeSeriesGlobalData();
				break;
			case EXTERNAL:
				d = new AltExternalGlobalData();
				break;
			default:
		}
		if(d != null) {
			d.setGVDataSet(this);
		}
		return d;
	}

	public boolean writeData()
	{
		boolean success = true;
		GlobalVariableData gvrd = null;
		// Every non-deleted record is attempted even after an earlier failure; the result is false
		// if any DSS write failed.
		for(int i=0; i < _gvRecords.size(); i++)
		{
			gvrd = _gvRecords.get(i);
			if((gvrd != null) && 
					!gvrd.isMarkedForDeletion()  ) {
				if(!gvrd.writeDssData(null)) {
					success = false;
				}
			}
		}
		return success;
	}

	@Override
	public boolean writeFile(Identifier id)
	{
		GlobalVariableData gvrd;
		// Reloading is disabled while the file is written and re-enabled in the finally block,
		// whatever the outcome.
		setReloadOk(false);
		HecFile f = id.getFile();
		if (f == null)
		{
			return false;
		}
		boolean success = false;
		String dssFilename = getDSSFilename(id);
		
		// back up an existing dss file unless it belongs to a simulation period
		try {
			// The existing DSS file is closed and renamed to a backup first, for example
			// "alt1_igv.dss" to "alt1_igv.bak.dss"; a failed rename is only logged and writing
			// carries on.
			if ((dssFilename != null) &&
					getFileManager().fileExists(dssFilename) &&
					(!(getProxyList().getContainer() instanceof SimulationPeriod)) ) {
				getDSSFileManager().close(dssFilename);
				Identifier fromFileId = new Identifier(dssFilename);
				String bakFileName = dssFilename.substring(0,dssFilename.lastIndexOf('.')).concat(".bak").concat(".dss");
				Identifier toFileId = new Identifier(bakFileName);
				
				if(getFileManager().renameFile(UserId.getUserId(),fromFileId ,toFileId ) == null) {
					_logger.atInfo().log("failed to rename file "+fromFileId+" to "+toFileId);
				}
			}
		} catch (RemoteException e1) {
		}
	
		BufferedWriter writer;
		try
		{
			writer = f.getBufferedWriter();
			if (writer != null)
			{
				// The layout written here is what readFile parses: header keys, a blank line, then
				// a "GVRecord=TYPE" line and that record's data for each record not marked for
				// deletion.
				writeLastModTime(writer);
				writer.write("GVDataSet Name=" + getName());
				writer.newLine();
				writer.write("Description=" + getDescription());
				writer.newLine();
				writer.newLine();
				for(int i=0; i < _gvRecords.size(); i++)
				{
					gvrd = _gvRecords.get(i);
					if((gvrd != null) && !gvrd.isMarkedForDeletion())
					{
						writer.write("GVRecord=" + gvrd.getType().name());
						writer.newLine();
						gvrd.writeData(writer,gvrd.getDSSFilename());
						writer.newLine();
					}
				}
				writer.newLine();
				writer.flush();
				writer.close();
			}
			// Success is also set when the writer is null, in which case nothing is written.
			success = true;
		}
		catch (IOException e)
		{
			_logger.atInfo().log("Error writingg " + f.getPath() + " Error:" + e);
		}
		finally {
			// The file is saved and reloading re-enabled even when writing failed, but the
			// modified flag is cleared only on success.
			f.save();
			setReloadOk(true);
		}
		if (success)
		{
			setModified(false);
		}

		return success;
	}

	public void appendGVRecords(GVDataSet dataSet)
	{
		GlobalVariableData gvd;
		if (dataSet != null)
		{
			for (GlobalVariableData gvr : dataSet.getGVRecords())
			{
				// Each appended record is a clone, so later edits here do not reach the source
				// data set.
				gvd = gvr.cloneGlobalVariableData();
				if (gvr instanceof BaseAltGlobalData)
				{
					// set the pathnames f part if we have one
					DSSPathname oldName = new DSSPathname(gvd.getDSSPathname());
					// The F part becomes this set's name with colons removed, for example
					// "Wet:Alt1" gives "WetAlt1"; with no name the pathname is kept as it is.
					if (getName() != null)
					{
						oldName.setFPart(getName().replace(":", ""));
					}
					gvd.setDSSPathname(oldName.getPathname());
				}
				_gvRecords.add(gvd);
			}
		}
	}

	public GlobalVariableData createGVRecord(GlobalVariableType type, int index)
	{
		// A null type or negative index yields null; an existing record with the same type and
		// index is returned rather than duplicated.
		if (type == null || (index < 0))
		{
			return null;
		}
		GlobalVariableData gvd = getGlobalVariableData(index,type);
		if (gvd != null)
		{
			return gvd;
		}
		switch (type)
		{
			case SCALAR:
			{
				gvd = new AltScalarGlobalData();
				break;
			}
			case STRING:
			{
				gvd = new AltStringGlobalData();
				break;
			}
			case TABLE:
			{
				gvd = new AltTableGlobalData();
				break;
			}
			case TIME_SERIES:
			{
				gvd = new AltTimeSeriesGlobalData();
				break;
			}
			case EXTERNAL:
			{
				gvd = new AltExternalGlobalData();
				break;
			}
			default:
			{
				return null;
			}
		}
		// The new record is appended with the requested index and linked back to this data set.
		gvd.setIndex(index);
		gvd.setGVDataSet(this);
		_gvRecords.add(gvd);
		return gvd;
	}

	public void loadGlobalVariableValues()
	{
		GlobalVariableData gvrd;
		for (int i = 0; i < _gvRecords.size(); i++)
		{
			gvrd = _gvRecords.get(i);
			// Every entry must be non-null, as each is dereferenced without a check.
			gvrd.loadData();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean refreshData(Manager refreshFromManager) {
		
		// Refreshing is allowed only from a manager of exactly the same runtime class, compared by
		// class name; otherwise nothing changes and false is returned.
		if (!refreshFromManager.getClass().getName().equals(this.getClass().getName())) {
			_logger.atInfo().log("can't refresh from type "+refreshFromManager.getClass().getName()+" when I'm a "+ this.getClass().getName());
			return false;
		}
		
		List<GlobalVariableData> refreshedRecords = new ArrayList<GlobalVariableData>();
		
		GVDataSet refreshGV = (GVDataSet) refreshFromManager;
		DSSPathname dssPathName = new DSSPathname();
		List<GlobalVariableData> fromRecords = refreshGV._gvRecords;
		DSSIdentifier tsDatId = new DSSIdentifier();
		GlobalVariableData fromDataRecord;
		GlobalVariableData refreshedRecord;
		
		for (int i=0; i < fromRecords.size(); i++ ) {
			fromDataRecord = fromRecords.get(i);
			// Source data is loaded before cloning, so the clone carries the source's current
			// values.
			fromDataRecord.loadData();
			refreshedRecord = fromDataRecord.cloneGlobalVariableData();
			
			// One DSSPathname object is reused for all records and reset from each clone's
			// pathname here.
			dssPathName.setPathname(refreshedRecord.getDSSPathname());

			if(refreshedRecord instanceof AltTimeSeriesGlobalData) {
				String curTSPathName = refreshedRecord.getDSSPathname();
				String curTSFileName = refreshedRecord.getDSSFilename();
				if ((curTSPathName == null) || curTSPathName
						.isEmpty() || (curTSFileName == null) || curTSFileName.isEmpty()) {
					_logger.atInfo().log("no dss file or path set for GlobalVariable "+ refreshedRecord);
				} else {
					tsDatId.setFileName(curTSFileName);
					tsDatId.setDSSPath(curTSPathName);
					try {
						// The time series is read from the source DSS file and written again under
						// the same pathname, into the file resolved from the source manager's
						// relative path; a relative result is made absolute by this manager, and
						// the record then points at that file.
						TimeSeriesContainer tsc = getDSSFileManager().readTS(tsDatId,false);
						
						if(tsc!=null) {
							tsc.fullName = dssPathName.getPathname();
							
							tsc.fileName = curTSFileName; 
							
							String relativeFilePath = refreshFromManager.getRelativePath(curTSFileName);
							
							if(RMAIO.isFullPath(relativeFilePath))
							{
								tsc.fileName  = relativeFilePath;
							}
							else
							{
								String fullPath = makeAbsolutePath(relativeFilePath);
								tsc.fileName = fullPath;
							}
							
							
							_logger.atInfo().log("Saving TS GV '"+ refreshedRecord+"' time series to "+ tsc.fileName+":"+tsc.fullName);

							refreshedRecord.setDSSFilename(tsc.fileName);
							
							int rv = getDSSFileManager().write(tsc);
							// A nonzero return from the DSS write is only logged; the record is
							// still kept in the refreshed list.
							if (rv!=0) {
						    	_logger.atInfo().log("Error writing "+tsDatId+" rv="+rv);
							}
						}
					}
					catch (RemoteException | FileNotFoundException e1) {
				    	_logger.atInfo().log("error copying TS DSS record "+tsDatId+" Error:"+e1);
					}
				}
			} else {
				// use the data set name as the F part if the pathname has none
				if (!dssPathName.getPathname().replace("/", "").isEmpty() && (
						(dssPathName.getFPart() == null) || dssPathName.getFPart().isEmpty())) {
					dssPathName.setFPart(getName());
				}
				refreshedRecord.setDSSPathname(dssPathName.getPathname());
			}
			
			
			// Non-time-series records that name a DSS file, except tables stored in DSS, are
			// pointed at this set's own DSS file.
			if(refreshedRecord.getType() != GlobalVariableType.TIME_SERIES &&
					   !refreshedRecord.getDSSFilename().isEmpty()	&& 
					    (!(refreshedRecord instanceof AltTableGlobalData) || !((AltTableGlobalData)refreshedRecord).isDSS()) ) {
				refreshedRecord.setDSSFilename(getDSSFilename());// dss Filename set but it's a ascii based GV record
				}
				refreshedRecord.setGVDataSet(this);
				refreshedRecords.add(refreshedRecord);
			}
		// we'll replace our records with the from status and write the data
		_gvRecords.clear();
		// The refreshed clones replace all current records, and the result is written at once; the
		// outcome of writeFile does not change the returned true.
		_gvRecords.addAll(refreshedRecords);
		writeFile(getIdentifier());

		return true;
	}
	
	public Manager saveManagerAs(String name, String description, ManagerProxyListContainer container, RssSystem system)
	{
		Identifier newRecId;
		GlobalVariableData newRec;
		GVDataSet newGVManager;
		ManagerProxyList proxyList = _proxyList;
		
		ManagerProxyList managerProxyList;
		// Without a container the copy is created in this manager's own container, in the proxy
		// list for the same model.
		if(container == null) {
			container = proxyList.getContainer();
		}
		managerProxyList = container.getManagerProxyList(proxyList.getModel());
		newGVManager = (GVDataSet)managerProxyList.newManager(getClass().getName());
		
		// If no save-as identifier can be obtained the new manager stays created but null is
		// returned.
		if((newRecId=getSaveAsId(name, description, newGVManager.getIndex()))==null)
		{
			return null;		
		}
		newGVManager.getIdentifier().copy(newRecId);
		managerProxyList.saveManager(UserId.getUserId(), newGVManager);

		if(description  != null) {
			newGVManager.getIdentifier().setName(description +":"+ getName());
		} else {
			newGVManager.getIdentifier().setName(getName());
		}
		
		int gvDataSetIndex = newGVManager.getIndex();
		// The copy is populated by reading this set's file, so it starts with the same records in
		// the same order.
		newGVManager.readFile(getIdentifier());
		List<GlobalVariableData> records = newGVManager.getGVRecords();
		
		// Lets remove any GV's we don't have from the list
		String gvDSSFileName = getDSSFilename();
		for(Iterator<GlobalVariableData> iter = records.iterator();iter.hasNext();) {
			GlobalVariableData gvdRecord = iter.next();
			
			// Only records whose name matches a global variable known to the system are kept; null
			// entries and unmatched names are removed.
			boolean foundGV = ((gvdRecord != null)&&(system.getGlobalVariable(gvdRecord.getName()) != null));
			if(foundGV) {
				// Load the data on the references we want to save
				gvdRecord.readDssData(gvDSSFileName, gvdRecord.getDSSPathname());
				
			} else {
				iter.remove();
			}
		}
		
		
		// then I'll load data from dss for ones I have I want to save
		for (int i = 0; i < records.size(); ++i) {
			newRec = records.get(i);
			// Every kept record loads its values from this set's DSS file, so the copy holds data
			// and not just references.
			newRec.readDssData(gvDSSFileName, newRec.getDSSPathname());
		}
		
		if(description  != null)
		{
			newGVManager.setName(description +":"+ getName());
		}else
		{
			newGVManager.setName(getName());
		}
		
		newGVManager.setDescription(getDescription());

		// restore the index of the saved record
		newGVManager.setIndex(gvDataSetIndex);
		newGVManager.setModified(true);

		managerProxyList.saveManager(UserId.getUserId(), newGVManager);
		managerProxyList.unloadManager(newGVManager.getIdentifier());
		// The copy was marked modified above, so unless saving cleared the flag its text file and
		// DSS data are written out here.
		if (newGVManager.isModified()) {// Make sure the new GV's get saved and their dss output
			newGVManager.writeFile(newGVManager.getIdentifier());
		}
		return newGVManager;
	}
}
