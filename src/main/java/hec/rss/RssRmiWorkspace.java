/*
 * Remote workspace interface that adds to a computable workspace the water-year start, compute and
 * advanced options, and the Lp alternative and run names, each readable and settable over RMI, so
 * every method can throw RemoteException. copyRssRun takes a source and destination run name,
 * heuristic plug counts for both, and step days and a time window for the destination, and reports
 * success as a boolean.
 */
package hec.rss;

import hec.clientapp.rmi.csinterface.ComputableRmiWorkspace;
import hec.heclib.util.HecTime;
import hec.model.RunTimeWindow;
import hec.rss.server.RssAdvancedOptions;
import hec.rss.server.RssComputeOptions;

import java.rmi.RemoteException;

public interface RssRmiWorkspace extends ComputableRmiWorkspace {
	/**
	 * The water-year start can be set as text or as a HecTime, and there is a getter for each
	 * form.
	 */
	void setStartOfWaterYear(String startOfYear) throws RemoteException;

	void setStartOfWaterYear(HecTime startOfYear) throws RemoteException;

	String getStartOfWaterYearString() throws RemoteException;

	HecTime getStartOfWaterYear() throws RemoteException;

	RssComputeOptions getDefaultRssComputeOptions() throws RemoteException;

	RssComputeOptions getRssComputeOptions() throws RemoteException;

	RssAdvancedOptions getRssAdvancedOptions() throws RemoteException;

	void setRssComputeOptions(RssComputeOptions options) throws RemoteException;

	void setRssAdvancedOptions(RssAdvancedOptions options) throws RemoteException;

	void setRssLpAltName(String altName) throws RemoteException;

	void setRssLpRunName(String runName) throws RemoteException;

	String getRssLpAltName() throws RemoteException;

	String getRssLpRunName() throws RemoteException;

	/**
	 * @return true if copy successful
	 */
	boolean copyRssRun(String srcRunName, String destRunName,
			int srcHeuristicPlugCount, int destHeuristicPlugCount,
			int destStepDays, RunTimeWindow destTimeWin)
			throws IllegalArgumentException, RemoteException;
}
