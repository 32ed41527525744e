// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.RmiProgress: where a compute reports its progress and messages.
package mil.army.usace.hec.rmi.csinterface;

import hec.lang.HtmlAttributes;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RmiProgress extends Remote
{
	void setProgress(int percent) throws RemoteException;

	void setProgressFactor(int factor) throws RemoteException;

	void setNumberTasks(int numberTasks) throws RemoteException;

	void setTaskNumber(int taskNumber) throws RemoteException;

	void printMessage(String s) throws RemoteException;

	void printLogMessage(String s) throws RemoteException;

	void printStatus(String s) throws RemoteException;

	void printWarningMessage(String s) throws RemoteException;

	void printErrorMessage(String s) throws RemoteException;

	void setLineAttributes(HtmlAttributes attributes) throws RemoteException;

	void printTableRow(boolean isHeader, String row) throws RemoteException;

	void printSeparator() throws RemoteException;

	void runComplete(Object result) throws RemoteException;

	void setComputeCanceledCallback(RMIComputeCanceledCallback callback) throws RemoteException;

	void setCanceledComputeFinished(boolean finished) throws RemoteException;
}
