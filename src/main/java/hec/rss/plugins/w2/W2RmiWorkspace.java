/*
 * Declares the remote workspace contract for the w2 plugin, adding an executable folder getter and
 * setter and a DSS output file edit call to the computable workspace, with each method able to
 * throw RemoteException.
 */
package hec.rss.plugins.w2;

import hec.clientapp.model.ComputeInfo;
import hec.clientapp.rmi.csinterface.ComputableRmiWorkspace;
import hec.rss.plugins.w2.model.W2Model;

import java.rmi.RemoteException;

public interface W2RmiWorkspace extends ComputableRmiWorkspace {

	/**
	 * Interface fields are implicitly public static final, so these strings act as shared
	 * constants for every implementer and caller.
	 */
	String W2 = "w2";
	String COPY_BC_BATCH_FILE = "copyBc.bat";
	String DSSOUT_NPT_FILE = "dssout.npt";

	/**
	 *
	 * @return the executable folder
	 * @throws RemoteException
	 */
	public String getExeFolder() throws RemoteException;

	/**
	 *
	 * @param exePath
	 *            the executable folder
	 * @throws RemoteException
	 */
	public void setExeFolder(String exePath) throws RemoteException;

	public boolean editDssOutFile(W2Model model, String dssOutFileName,  ComputeInfo info) throws RemoteException;

}
