package hec.rss.compute;

import hec.clientapp.model.ComputeInfo;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.server.RssRmiWorkspaceImpl;

import mil.army.usace.hec.rmi.server.RMIComputeCanceledCallbackImpl;

import rma.lang.NestingException;

/**
 * This interface is written as a way to manage RSS compute launching
 * duties.
 *
 */
public interface PriroVanComputeLauncher
{
	/**
	 * Do the actual compute.
	 *
	 * @return result code of the compute.
	 * @throws NestingException if the compute fails
	 */
	public int compute() throws rma.lang.NestingException;

	/**
	 * Implemented anytime ComputeInformation needs to be set or reset
	 *
	 * @param pComputeInformation compute information
	 * @param pWorkspace
	 * @param pRun                run pertaining to this information
	 * @param pAlternative        alternative pertaining to this information
	 * @param pRMIComputeCallback Remote Callback
	 */
	public void setComputeInformation(ComputeInfo pComputeInformation, RssRmiWorkspaceImpl pWorkspace, RssRun pRun,
									  RssAlt pAlternative, RMIComputeCanceledCallbackImpl pRMIComputeCallback);
}
