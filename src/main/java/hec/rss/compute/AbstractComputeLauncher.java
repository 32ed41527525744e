package hec.rss.compute;

import hec.clientapp.model.ComputeInfo;
import hec.model.RunTimeWindow;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.server.RssRmiWorkspaceImpl;

import java.rmi.RemoteException;
import java.util.Date;

import mil.army.usace.hec.rmi.csinterface.RmiProgress;
import mil.army.usace.hec.rmi.server.RMIComputeCanceledCallbackImpl;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.lang.NestingException;

/**
 * Abstract class for launching/running the compute of one or more PriroVan runs. Concrete classes must implement
 * the compute method defined by <code>PriroVanComputeLauncher</code>.
 */
public abstract class AbstractComputeLauncher implements PriroVanComputeLauncher
{
	// Compute information containing all data related to the compute request
	private ComputeInfo computeInfo;

	// Workspace
	private RssRmiWorkspaceImpl workspace;

	// Run to be computed
	private RssRun run;

	// Alternative to be computed
	private RssAlt alternative;

	// Callback for canceling compute
	private RMIComputeCanceledCallbackImpl rmiCallback = null;


	protected void setComputeInfo(ComputeInfo pComputeInfo)
	{
		this.computeInfo = pComputeInfo;
	}

	public ComputeInfo getComputeInfo()
	{
		return this.computeInfo;
	}

	protected void setWorkspace(RssRmiWorkspaceImpl pWorkspace)
	{
		this.workspace = pWorkspace;
	}

	public RssRmiWorkspaceImpl getWorkspace()
	{
		return this.workspace;
	}

	protected void setRunAndAlternative(RssRun pRun, RssAlt pAlternative)
	{
		this.run = pRun;
		this.alternative = pAlternative;
	}

	public RssRun getRun()
	{
		return this.run;
	}

	public RssAlt getAlternative()
	{
		return this.alternative;
	}

	public void setRMIComputeCanceledCallbackImpl(RMIComputeCanceledCallbackImpl pRMICallback)
	{
		this.rmiCallback = pRMICallback;
	}

	public RMIComputeCanceledCallbackImpl getRMIComputeCanceledCallbackImpl()
	{
		return this.rmiCallback;
	}


	/**
	 * Implemented anytime ComputeInformation needs to be set or reset
	 *
	 * @param pComputeInformation - compute related information.
	 * @param pWorkspace          - workspace
	 * @param pRun                - run
	 * @param pAlternative        - alternative
	 * @param pCallback           - callback for canceling compute if supported
	 */
	@Override
	public void setComputeInformation(ComputeInfo pComputeInformation, RssRmiWorkspaceImpl pWorkspace, RssRun pRun,
									  RssAlt pAlternative, RMIComputeCanceledCallbackImpl pCallback)
	{
		this.setRunAndAlternative(pRun, pAlternative);
		this.setComputeInfo(pComputeInformation);
		this.setWorkspace(pWorkspace);
		this.setRMIComputeCanceledCallbackImpl(pCallback);
	}

	/**
	 * Configuration common to most compute launchers.
	 *
	 * @param pRun
	 */
	protected void configureRun(RssRun pRun)
	{
		// The configuration below writes to the run, so its modified time is captured first and
		// restored at the end. shouldCompute then compares against the time from before this
		// method, not one changed by it.
		long modifiedTime = pRun.getRunModifiedTime();

		RunTimeWindow timeWindow;
		// compute type 0 uses the simulation's time window directly, all others get a copy
		if (this.computeInfo.computeType != 0)
		{
			// For compute type 0 the setTimeStep call below changes computeInfo.runTimeWindow
			// itself. Every other type works on a copy and leaves the shared window as it was.
			timeWindow = new hec.model.RunTimeWindow(this.computeInfo.runTimeWindow);
		}
		else
		{
			timeWindow = this.computeInfo.runTimeWindow;
		}

		// Grab timestep and increment from alternative
		int timestepFromAlternative = this.alternative.getTimestep();
		int incrementFromAlternative = this.alternative.getTimestepIncrement();

		// Set alternative's timestep.
		if (timestepFromAlternative == -1 || incrementFromAlternative == -1)
		{
			timeWindow.setTimeStep(timeWindow.getTimeStep(), timeWindow.getTimeIncrement());
			printWarning("Using Simulation's timestep of " + timeWindow.getTimeStepString(0));
		}
		else
		{
			timeWindow.setTimeStep(timestepFromAlternative, incrementFromAlternative);
			printLog("Using Alternative's timestep of " + timeWindow.getTimeStepString(0));
		}

		int altVersion = this.alternative.getVersion();
		// For alternative versions below 1001 the run keeps its own holdout, unregulated, log
		// level and compute type settings. Only the time window below is applied.
		if (altVersion < 1001)
		{
			printWarning("Using Run's Compute Options");
		}
		else
		{
			pRun.setComputeHoldout(this.alternative.getComputeHoldout());
			pRun.setComputeUnReg(this.alternative.getComputeUnReg());
			pRun.setLogLevel(this.alternative.getLogLevel());
			pRun.setComputeType(this.computeInfo.computeType);
		}
		pRun.setTimeWindow(timeWindow);

		// F-part positions are not set for compute type 2
		if (this.computeInfo.computeType != 2)
		{
			// Positions are scaled by the multiplier. For example, multiplier 10 with input
			// position 2 and model position 3 gives 20 and 30.
			pRun.setFpartPos(this.computeInfo.nameMultiplier * this.computeInfo.inputPosition,
							this.computeInfo.nameMultiplier * this.computeInfo.modelPosition);
			pRun.setFpartMultiplier(this.computeInfo.nameMultiplier);
		}

		// This is overridable so a launcher can attach a shared interface instead of the one from
		// computeInfo.
		attachUserInterface(pRun);

		pRun.setLastModifiedTime(modifiedTime);
	}

	/**
	 * Attach a userInterface to the Run
	 *
	 * @param pRun
	 */
	protected void attachUserInterface(RssRun pRun)
	{
		pRun.setUserInterface(getUiWrapper());
	}

	/**
	 * Returns the UI Wrapper. This is useful to
	 * other methods up the chain so that they can
	 * access the user interface.
	 *
	 * @return RemoteWrapper containing an UiWrapper.
	 */
	protected RemoteWrapper getUiWrapper()
	{
		return this.computeInfo.uiWrapper;
	}

	/**
	 * Cleanup done after computing is finished.
	 *
	 * @param pResultCode Result code from compute launcher. 0 is success
	 * @return - mapped result code: 0 success, 3 canceled, 2 failed.
	 */
	protected int finishCompute(int pResultCode)
	{
		// Mapping: 0 gives 0, 50 gives 3 after telling the client the cancel has finished, and any
		// other code gives 2. The initial 1 is never returned.
		int mappedReturnValue = 1;
		if (pResultCode == 0)
		{
			mappedReturnValue = 0;
		}

		RssRun run = getRun();
		// The run is saved for every result code, including failures and cancels, before the code
		// is mapped.
		getWorkspace().saveManager("rss", run);

		if (mappedReturnValue == 0)
		{
			return 0;
		}
		else if (pResultCode == 50)
		{
			notifyCanceledComputeFinished();
			return 3;
		}
		else
		{
			return 2;
		}
	}

	/**
	 * Check if compute needs to be performed.
	 *
	 * @return boolean
	 */
	protected boolean shouldCompute()
	{
		long runLastModifiedTime = run.getLastModifiedTime();
		System.out.println("rss.computeAlternative run's modified time is " + new Date(runLastModifiedTime));
		System.out.println("\talt's last compute time is " + new Date(computeInfo.modelAltComputeTime));
		System.out.println("\tdoCompute is " + computeInfo.doCompute);
		// The compute is skipped only when it is not forced and the alternative's last compute is
		// at or after the run's last modification. Equal times also skip.
		if (!computeInfo.doCompute && computeInfo.modelAltComputeTime >= runLastModifiedTime)
		{
			return false;
		}
		return true;
	}

	protected void handleComputeError(Exception pException) throws NestingException
	{
		// The run is saved and its mapped code discarded. This method always ends by throwing,
		// wrapping the original exception.
		finishCompute(1);

		System.out.println("RssRmiWorkspaceImpl.computeAlternative: " + pException);
		pException.printStackTrace(System.out);

		StackTraceElement[] stackTrace;
		if ((stackTrace = pException.getStackTrace()) != null)
		{
			printLog("Exception thrown during compute is:");
			printLog(pException.toString());
			for (int i = 0; i < stackTrace.length; i++)
			{
				printLog("    " + stackTrace[i].toString());
			}
		}
		throw new NestingException(pException);
	}

	/**
	 * For when compute was canceled and is finished
	 * this notifies the client that this compute is over.
	 */
	protected void notifyCanceledComputeFinished()
	{
		RmiProgress cb;
		// Without a progress callback the client is not told that the cancel finished; only the
		// console line is written.
		if ((cb = getRmiProgress(computeInfo.uiWrapper)) == null)
		{
			System.out.println("setCanceledComputeHasCompleted:failed to find RmiProgress to setCanceledComputeHasFinished.");
			return;
		}
		try
		{
			cb.setCanceledComputeFinished(true);
		}
		catch (RemoteException e)
		{
			System.out.println("rss RMI ERROR setting computecallback " + e);
		}
	}

	/**
	 * print message and/or send progress update to callback
	 *
	 * @param pMessage message
	 */
	protected void printInfo(String pMessage)
	{
		RmiProgress cb;
		// Each print method falls back to the console, with its own label, when there is no
		// callback or the remote call fails. A message is never dropped.
		if ((cb = getRmiProgress(computeInfo.uiWrapper)) == null)
		{
			System.out.println("rss:" + pMessage);
		}
		else
		{
			try
			{
				cb.printMessage(pMessage);
			}
			catch (RemoteException re)
			{
				System.out.println("rss:" + pMessage);
			}
		}
	}

	/**
	 * print message and/or send progress update to callback
	 *
	 * @param pMessage message
	 */
	protected void printWarning(String pMessage)
	{
		RmiProgress cb;
		if ((cb = getRmiProgress(computeInfo.uiWrapper)) == null)
		{
			System.out.println("rss WARNING:" + pMessage);
		}
		else
		{
			try
			{
				cb.printWarningMessage(pMessage);
			}
			catch (RemoteException re)
			{
				System.out.println("rss WARNING:" + pMessage);
			}
		}
	}

	/**
	 * print message and/or send progress update to callback
	 *
	 * @param pMessage message
	 */
	protected void printError(String pMessage)
	{
		RmiProgress cb;
		if ((cb = getRmiProgress(computeInfo.uiWrapper)) == null)
		{
			System.out.println("rss ERROR:" + pMessage);
		}
		else
		{
			try
			{
				cb.printErrorMessage(pMessage);
			}
			catch (RemoteException re)
			{
				System.out.println("rss ERROR:" + pMessage);
			}
		}
	}


	protected void printLog(String pMessage)
	{
		RmiProgress cb;
		if ((cb = getRmiProgress(computeInfo.uiWrapper)) == null)
		{
			System.out.println("rss LOG:" + pMessage);
		}
		else
		{
			try
			{
				cb.printLogMessage(pMessage);
			}
			catch (RemoteException re)
			{
				System.out.println("rss LOG:" + pMessage);
			}
		}
	}

	/**
	 * Convenience method returns RmiProgress that is unwrapped.
	 */
	protected RmiProgress getRmiProgress(RemoteWrapper pRmiWrapper)
	{
		RmiProgress rmiProgress = null;

		// Returns null for a null wrapper, a null remote or a remote of another type. Each such
		// call also prints this error line, so console-only runs print it once per message.
		if (pRmiWrapper == null ||
				pRmiWrapper.getRemote() == null ||
				!(pRmiWrapper.getRemote() instanceof RmiProgress))
		{
			System.out.println("rss.getRmiProgress: ERROR can't get RmiProgress. RemoteWrapper holds wrong object or null");
		}
		else
		{
			rmiProgress = (RmiProgress) pRmiWrapper.getRemote();
		}
		return rmiProgress;
	}
}
