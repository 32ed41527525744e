/*
 * Client-side RMI progress object for ensemble runs: it supplies an ensemble progress dialog as
 * its display and forwards remote thread-count and next-ensemble calls to it.
 */
package hec.rss.client;

import hec.clientapp.client.RmiProgressImpl;
import hec.rss.csinterface.EnsembleRmiProgress;

import java.awt.Frame;
import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.client.RMIProgressDisplay;

public class EnsembleRmiProgressImpl extends RmiProgressImpl implements EnsembleRmiProgress
{
	public EnsembleRmiProgressImpl(Frame parent) throws RemoteException
	{
		super(parent);
	}
	
	/**
	 * Replaces the base dialog with a non-modal ensemble dialog owned by the inherited parent
	 * frame.
	 */
	protected RMIProgressDisplay createProgressDialog()
	{
		return new EnsembleRmiProgressDialog(_parent, false);
	}

	@Override
	public void setThreadCount(int threadCount) throws RemoteException 
	{
		// Forwarding happens only when the inherited display is an ensemble display; otherwise the
		// call does nothing.
		if (_pd instanceof EnsembleRmiProgressDisplay)
		{
			((EnsembleRmiProgressDialog)_pd).setThreadCount(threadCount);
		}
	}
	
	@Override
	public void startNextEnsemble(int ensembleNumber, int totalEnsembles) throws RemoteException 
	{
		if (_pd instanceof EnsembleRmiProgressDisplay)
		{
			((EnsembleRmiProgressDialog)_pd).startNextEnsemble(ensembleNumber, totalEnsembles);
		}
	}

}
