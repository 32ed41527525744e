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
	DSSArrayContainer read(DSSIdentifier id) throws RemoteException;

	TimeSeriesContainer readTS(DSSIdentifier id, boolean trimMissing) throws RemoteException;

	PairedDataContainer readPairedDataContainer(DSSIdentifier id) throws RemoteException;

	int write(TimeSeriesContainer tsc) throws RemoteException;

	int write(PairedDataContainer pdc) throws RemoteException;

	/** Writes regular time series values to the record of id, starting at its start time. */
	int write(DSSIdentifier id, double[] values, int numberValues, boolean storeAsDoubles, boolean compress)
			throws RemoteException;

	int write(DSSIdentifier id, double[] values, int numberValues, boolean storeAsDoubles, boolean compress, boolean overwrite)
			throws RemoteException;

	int writeTextData(DSSIdentifier id, TextContainer text) throws RemoteException;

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

	int delete(String fileName, Vector<String> pathnames) throws RemoteException;

	boolean copyFile(String fromFile, String toFile) throws RemoteException;

	void close(String fileName) throws RemoteException;

	void setDssFileSizeHuge(String fileName) throws RemoteException;
}
