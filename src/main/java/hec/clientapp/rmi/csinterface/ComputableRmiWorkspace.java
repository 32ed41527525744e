package hec.clientapp.rmi.csinterface;

import hec.clientapp.model.ComputeInfo;

import java.rmi.RemoteException;

import rma.lang.NestingException;

/**
 * A model's workspace that computes its alternatives.
 */
public interface ComputableRmiWorkspace extends RmiWorkspace
{
	/**
	 * Computes the alternative described by computeInfo.
	 *
	 * @return 0 success, 1 skipped, 2 failed, 3 canceled
	 */
	int computeAlternative(ComputeInfo computeInfo) throws RemoteException, NestingException;
}
