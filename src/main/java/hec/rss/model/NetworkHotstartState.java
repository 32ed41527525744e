/*
 * Holds the hotstart state of a whole network for one time and compute type, and writes it to or
 * reads it from the workspace. saveState(List, int) asks each element to save itself into this
 * object. saveFile then serializes the object as ASCII to a .nhs file named after the container's
 * file, and writes each collected time series to the DSS file through the network's DSS manager.
 * loadFile reverses this: it deserializes the .nhs file into this object, and findElements ties
 * each child state back to a network element and restores it. Time series, the step count back and
 * file names live in the parent container, so setParentContainer must be called before those
 * methods.
 */
package hec.rss.model;

import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.UserId;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.List;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import mil.army.usace.hec.rmi.io.HecAsciiSerializer;

import rma.util.RMAIO;

public class NetworkHotstartState extends HotstartState
{
	/**
	 * Marked transient. The file and message methods dereference it, so it must be set by the
	 * constructor or by setNetwork before they run.
	 */
	private transient RssSystem network;
	
	/**
	 * Returned as the hotstart time, and used as the end of the DSS time window in saveFile.
	 */
	private HecTime _time;
	/**
	 * Picks the name part that getCPart returns for log and error messages.
	 */
	private int _computeType;
	private List<String> _pathList;
	
	private HotstartContainer _parentContainer;

	public NetworkHotstartState()
	{
	}
	
	public NetworkHotstartState(RssSystem network, HecTime t, int computeType)
	{
		this.network = network;
		// A new HecTime is built from t rather than keeping the caller's object.
		_time = new HecTime(t);
		_computeType = computeType;
		setName(this.network.getName());
		setObjectClass(this.network.getClass().getName());
	}
	
	void setNetwork(RssSystem network)
	{
		this.network = network;
	}
	
	@Override
	public boolean restoreState()
	{
		return true;
	}

	@Override
	public void saveState(int computeType)
	{
	}

	/**
	 * Each non-null entry must be an Element; it writes its own state into this object. Null
	 * entries are skipped, and any other type throws ClassCastException.
	 */
	public void saveState(List elemList, int computeType)
	{
		int i, len = elemList.size();
		Element p;
		for (i = 0; i < len; i++)
		{
			p = (Element) elemList.get(i);
			if (p != null)
				p.saveHotstartState(this, computeType);
		}
	}

	@Override
	public HecTime getHotstartTime()
	{
		return _time;
	}

	@Override
	protected int getNumStepsBack()
	{
		// Delegates to the parent container, so this throws NullPointerException until
		// setParentContainer has been called.
		return _parentContainer.getNumStepsBack();
	}

	@Override
	public void addTimeSeries(TimeSeriesContainer ts)
	{
		_parentContainer.addTimeSeries(ts);
	}

	@Override
	public List<TimeSeriesContainer> getTimeSeriesList()
	{
		return _parentContainer.getTimeSeriesList();
	}

	/**
	 * Writes the state in two parts: the serialized object goes to the .nhs file, and the time
	 * series go to the DSS file. A failure in one part is logged and does not stop the other.
	 */
	public void saveFile()
	{
		String pathPart = getCPart();
		network.printLogMessage("Saving Hotstart state at " + getHotstartTime() + " for " + pathPart);

		String filename = getFilename();
		RmiWorkspace clientWorkspace = (RmiWorkspace)network.getWorkspace().getRemote();
		RmiFileManager manager;
		try
		{
			manager = clientWorkspace.getFileManager();
		}
		catch (RemoteException re)
		{
			network.printErrorMessage("Failed to get RmiFileManager during HotStart write " + re);
			System.out.println("saveFile:RemoteException " + re);
			return;
		}
		
		//If the file's directory does not exist yet, create the file.
		try
		{
			// Only the directory part of the path is checked. A RemoteException here is logged as
			// a warning and the save goes on.
			if(! manager.fileExists(RMAIO.getDirectoryFromPath(filename)))
			{
				Identifier fileId = new Identifier(filename);
				Identifier newFile = manager.newFile(UserId.getUserId(), fileId);
			}
		}
		catch(RemoteException rx)
		{
			network.printWarningMessage("Failed to determine status of Hotstart file " + filename + " Error:" + rx);
			System.out.println("saveFile:Failed to determine status of Hotstart file " + filename + " Error:" + rx);
		}

		long start = System.currentTimeMillis();

		BufferedWriter bufWriter = null;
		// The .nhs name is everything before the last dot plus .nhs, so run/hs.dss becomes
		// run/hs.nhs. A name with no dot makes substring throw.
		String hsFileName = filename.substring(0, filename.lastIndexOf("."));
		hsFileName = hsFileName.concat(".nhs");
		try
		{
			Identifier objectIdentifier = new Identifier(hsFileName);
			// Try to create a new file; open the existing one if that returns null.
			Identifier fid = manager.newFile(UserId.getUserId(), objectIdentifier);
			if (fid == null)
				fid = manager.openFile(UserId.getUserId(), objectIdentifier);
			// If neither create nor open gives a file, nothing is serialized, but the DSS time
			// series below are still written.
			if (fid == null)
				network.printErrorMessage("Failed to write Hotstart data.");
			else
			{
				HecFile hf = fid.getFile();
				bufWriter = hf.getBufferedWriter();
				HecAsciiSerializer seri = new HecAsciiSerializer(bufWriter);
				seri.serializeObject(this);
			}
		}
		catch (RemoteException e1)
		{
			network.printErrorMessage("Failed to save Hotstart State for time " + _time);
			System.out.println("saveFile:RemoteException saving Hotstart State file for " + _time + " Exception:" + e1);
			e1.printStackTrace();
		}
		finally
		{
			if (bufWriter != null)
			{
				// Closing in finally releases the writer even when serialization throws. An
				// IOException on close is ignored.
				try
				{
					bufWriter.close();
				}
				catch (IOException ioe)
				{
				}
			}
		}

		DSSIdentifier di = new DSSIdentifier();
		di.setFileName(getFilename());
		DSSManager dssMgr = network.getDSSFileManager();
		List<TimeSeriesContainer> timeSeriesList = getTimeSeriesList();
		int numTSC = timeSeriesList.size();

		// The DSS window runs from the save start time to the hotstart time. Both times get the
		// same time increment before they are formatted.
		HecTime ht = getSaveStartTime();
		HecTime hti = getHotstartTime();
		ht.setTimeIncrement(1);
		hti.setTimeIncrement(1);
		di.setTimeWindow(ht.dateAndTime(104) + 
			" " + hti.dateAndTime(104));
		di.setStartTime(ht);
		di.setEndTime(hti);

		DSSPathname dp = new DSSPathname();
		int j, numEmpty = 0;
		for (int i = 0; i < numTSC; i++)
		{
			TimeSeriesContainer p = (TimeSeriesContainer) timeSeriesList.get(i);
			dp.setPathname(p.fullName);
			di.setDSSPath(dp.getPathname());
			// An empty series is counted and reported after the loop, but it is still written.
			if (p.numberValues == 0)
			{
				System.out.println("saveFile:" + p.fullName + " is empty");
				numEmpty++;
			}
			try
			{
				p.fileName = di.getFileName();
				p.storedAsdoubles = true;
				// A non-zero status from write is only printed, and the loop goes on to the next
				// series.
				j = dssMgr.write(di, p.values, p.values.length, true, true, true);
				if (j != 0)
					System.out.println("saveFile:write failed for " + di);
			}
			catch (RemoteException e)
			{
				network.printErrorMessage("Failed to save Hotstart timeseries for " + p.fullName);
				System.out.println("saveFile:RemoteException saving Hotstart DSS data for " + p.fullName + " Error:" + e);
				e.printStackTrace();
			}
		}
		if (numEmpty > 0)
			network.printErrorMessage("There were " + numEmpty + " empty TS Records");
		long end = System.currentTimeMillis();
		System.out.println("saveFile:took " + (end - start) + "ms");
	}

	/**
	 * Maps the compute type to a name: -1 EOC, 0 REG, 1 UNREG, 2 HOLDOUT, 3 PULSEROUTING, 4
	 * CUMLOC. Any other value gives an empty string.
	 */
	private String getCPart()
	{
		switch (_computeType)
		{
			case -1:
				return "EOC";

			case 0:
				return "REG";

			case 1:
				return "UNREG";

			case 2:
				return "HOLDOUT";

			case 3:
				return "PULSEROUTING";

			case 4:
				return "CUMLOC";
		}
		return "";
	}

	public String getFilename(boolean ensureDirectoryExists)
	{
		return getFilename(null, ensureDirectoryExists);
	}

	public String getFilename(String overrideFilename, boolean ensureDirectoryExists)
	{
		return _parentContainer.getFilename(overrideFilename, ensureDirectoryExists);
	}

	public boolean loadFile(String hsFilename)
	{
		// Resolves the file through the container (hsFilename may override it), then swaps the
		// extension for .nhs. Returns false when the manager, the file or the deserialization
		// fails. Otherwise it returns the result of matching and restoring the element states.
		String filename = getFilename(hsFilename, true);
		int index = filename.lastIndexOf(".");
		String hsFileName = filename.substring(0, index);
		hsFileName = hsFileName.concat(".nhs");

		RmiWorkspace clientWorkspace = (RmiWorkspace)network.getWorkspace().getRemote();
		RmiFileManager manager;
		try
		{
			manager = clientWorkspace.getFileManager();
		}
		catch (RemoteException re)
		{
			network.printErrorMessage("Failed to get RmiFileManager during HotStart load " + re);
			System.out.println("loadFile:RemoteException " + re);
			return false;
		}	
		try
		{
			if (!manager.fileExists(hsFileName))
			{
				network.printErrorMessage("Failed to find Hotstart file " + hsFileName);
				return false;
			}
		}
		catch (RemoteException e)
		{
			// If the existence check itself throws, loading still goes on and tries to open the
			// file.
			network.printErrorMessage("load: Error during checking of Hotstart file " + hsFileName + " Error:" + e);
			System.out.println("loadFile: Error during checking of Hotstart file. RemoteException " + e);
			e.printStackTrace();
		}
		
		Identifier ident = new Identifier(hsFileName);
		network.printMessage("Loading Hotstart file from " + hsFileName);
		BufferedReader bufReader = null;
		Identifier fileId = null;
		try
		{
			fileId = manager.openFile(UserId.getUserId(), ident);
		}
		catch (RemoteException re)
		{
			network.printErrorMessage("Error opening Hotstart file " + hsFileName + " Error:" + re);
			System.out.println("RemoteException " + re);
			re.printStackTrace();
			return false;
		}

		if (fileId == null)
		{
			network.printErrorMessage("Failed to find Hotstart file " + hsFileName);
			return false;
		}
		else
		{
			bufReader = fileId.getFile().getBufferedReader();
			
			HecAsciiDeserializer deseri = new HecAsciiDeserializer(bufReader);
			// Deserialization fills this object's fields, including the child states that
			// findElements walks.
			if (!deseri.deserializeObject(this))
			{
				network.printErrorMessage("Failed to load hotstart state from " + hsFileName);
				return false;
			}
		}
		
		network.getDSSFileManager();
		String cPart = getCPart();
		DSSPathname dpn = new DSSPathname();

		return findElements(network.getElementVector());
	}

	/**
	 * 
	 * @return true if all the elements were properly restored to their hotstart
	 *         states
	 */
	public boolean findElements(List elements)
	{
		int numChildren = super._childStates.size(), i, j, nelem = elements.size();
		ElementHotstartState child;
		Element elem;

		// First pass: each child state is matched to the element with the same name and class
		// name, then restored. The first failed restore ends the method with false. A child with
		// no matching element is passed over.
		for (i = 0; i < numChildren; i++)
		{
			child = (ElementHotstartState) super._childStates.get(i);
			for (j = 0; j < nelem; j++)
			{
				elem = (Element) elements.get(j);
				if (elem.getName().equals(child.getName())
					&& elem.getClass().getName().equals(child.getObjectClass()))
				{
					child.setElement(elem);
					if (!child.restoreState())
					{
						network.printErrorMessage("Failed to restore " + elem.getElementType() + " " + elem.getName()
							+ " to its Hotstart state");
						return false;
					}
					break;
				}
			}
		}
		// Second pass: every element must have a child state with the same name and class, or the
		// load fails. For example, an element added to the network after the file was saved gives
		// false here.
		for (i = 0; i < nelem; i++)
		{
			boolean foundIt = false;
			elem = (Element) elements.get(i);
			for (j = 0; j < numChildren; j++)
			{
				child = (ElementHotstartState) super._childStates.get(j);
				if (elem.getName().equals(child.getName())
					&& elem.getClass().getName().equals(child.getObjectClass()))
				{
					foundIt = true;
					break;
				}
			}
			if (!foundIt)
			{
				network.printErrorMessage("Failed to find Hotstart State for " + elem.getElementType() + " " + elem
					+ " for " + getCPart());
				return false;
			}
		}
		return true;
	}

	private HotstartState createChildState(String objectClass)
	{
		// Chooses by a case-sensitive suffix of the class string, so the name must be upper case.
		// Any other suffix gives null.
		if (objectClass.endsWith("ELEMENTHOTSTARTSTATE"))
			return new ElementHotstartState();
		if (objectClass.endsWith("RESERVOIRHOTSTARTSTATE"))
			return new ReservoirHotstartState();
		return null;
	}

	@Override
	protected void printWarningMessage(String str)
	{
		// Sends the message to both the container and the network, so both must be set.
		_parentContainer.printWarningMessage(str);
		network.printWarningMessage(str);
	}
	
	@Override
	protected void printErrorMessage(String str)
	{
		_parentContainer.printErrorMessage(str);
		network.printErrorMessage(str);
	}
	
	public void setParentContainer(HotstartContainer parent)
	{
		_parentContainer = parent;
	}
	
	public int getComputeType()
	{
		return _computeType;
	}
	
	@Override
	public Object getFieldObject(Field field)
	{
		try
		{
			// Reflection accessor for the serializer. If the field cannot be read from here, the
			// superclass handles it.
			return field.get(this);
		}
		catch(IllegalAccessException iae)
		{
			return super.getFieldObject(field);
		}		
	}

	/**
	 * <p>
	 * Sets the field object.
	 * </p>
	 */
	@Override
	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
			// A field that cannot be written from here, or that is given a value of the wrong
			// type, is passed to the superclass.
			field.set(this, value);
			return true;
		}
		catch(IllegalAccessException iae)
		{
			return super.setFieldObject(field, value);
		}
		catch(IllegalArgumentException iae2)
		{
			return super.setFieldObject(field, value);
		}		
	}	
}
