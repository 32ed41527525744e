/*
 * Remote progress callback for ensemble runs, adding a thread count and per-ensemble start notices
 * to RmiProgress; each call may throw RemoteException.
 */
package hec.rss.csinterface;

import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.csinterface.RmiProgress;

public interface EnsembleRmiProgress extends RmiProgress {

	public void setThreadCount(int threadCount) throws RemoteException;

	public void startNextEnsemble(int pathIndex, int numberinBatch) throws RemoteException;

}
