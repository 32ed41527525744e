// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.DSSManager: DSS data file access of a workspace server.
package mil.army.usace.hec.rmi.csinterface;

import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.io.DSSArrayContainer;
import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;
import hec.io.TextContainer;
import hec.io.TimeSeriesContainer;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Reads and writes records of DSS files for clients. Write calls return 0 on success.
 */
public interface DSSManager extends Remote
{
	boolean isAlive() throws RemoteException;

	boolean fileAccessible(String fileName) throws RemoteException;

	/** Reads the time series of id (file, pathname, time window) as arrays. */
	DSSArrayContainer read(DSSIdentifier id) throws RemoteException, java.io.FileNotFoundException;

	TimeSeriesContainer readTS(DSSIdentifier id, boolean trimMissing) throws RemoteException, java.io.FileNotFoundException;

	PairedDataContainer readPairedDataContainer(DSSIdentifier id) throws RemoteException;

	int write(TimeSeriesContainer tsc) throws RemoteException;

	int write(PairedDataContainer pdc) throws RemoteException;

	/** Writes regular time series values to the record of id, starting at its start time. */
	int write(DSSIdentifier id, double[] values, int numberValues, boolean storeAsDoubles, boolean compress)
			throws RemoteException;

	int write(DSSIdentifier id, double[] values, int numberValues, boolean storeAsDoubles, boolean compress, boolean overwrite)
			throws RemoteException;

	int writeTextData(DSSIdentifier id, TextContainer text) throws RemoteException;

	/** Writes the text as the text record of id. */
	default int writeTextData(DSSIdentifier id, String text) throws RemoteException
	{
		TextContainer container = new TextContainer();
		container.setText(text);
		return writeTextData(id, container);
	}

	/** The text record of id, null when it cannot be read. */
	TextContainer readTextData(DSSIdentifier id) throws RemoteException;

	/** The pathnames of the file matching the pattern of id's pathname. */
	Vector searchDSSPaths(DSSIdentifier id) throws RemoteException;

	Vector searchDSSPaths(DSSIdentifier id, String fPart) throws RemoteException;

	Vector searchDSSPaths(DSSIdentifier id, String a, String b, String c, String d, String e, String f)
			throws RemoteException;

	String[] getPathnameList(DSSIdentifier id, boolean condensed) throws RemoteException;

	/** Sets start and end to the first and last times of the record. */
	boolean getTimeSeriesExtents(DSSIdentifier id, HecTime start, HecTime end) throws RemoteException;

	/** Puts the units and data type of the record in the containers. */
	boolean getTSRecordInfo(DSSIdentifier id, HecTime start, HecTime end, stringContainer units, stringContainer type)
			throws RemoteException;

	/**
	 * Deletes the records of those pathnames from the file.
	 *
	 * @return 0 when all were deleted
	 */
	int delete(String fileName, Vector<String> pathnames) throws RemoteException;

	boolean copyFile(String fromFile, String toFile) throws RemoteException;

	void close(String fileName) throws RemoteException;

	void setDssFileSizeHuge(String fileName) throws RemoteException;

	/** The file's pathnames, those of a time series once (its D part empty). */
	java.util.List<hec.heclib.dss.CondensedReference> getCondensedCatalog(String fileName) throws RemoteException;

	/** The kind of the record: 100 regular time series, 110 irregular, 200 paired data, 300 text, 0 none. */
	int recordType(DSSIdentifier id) throws RemoteException;

	/**
	 * Copies the records of those pathnames from one file to another.
	 *
	 * @return the number copied
	 */
	int copyRecordsFrom(String fromFile, String toFile, Vector<?> pathnames) throws RemoteException;
}
