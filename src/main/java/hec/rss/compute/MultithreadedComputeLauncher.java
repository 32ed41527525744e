package hec.rss.compute;

import hec.clientapp.model.TSDataSet;
import hec.io.Identifier;
import hec.model.ComputeCanceledCallback;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;

import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.lang.NestingException;

/**
 * Launches multithreaded compute of PriroVan runs
 */
public class MultithreadedComputeLauncher extends AbstractComputeLauncher implements ComputeCanceledCallback
{
	// Number of jobs to include in each compute
	private int jobCount;

	// Limited user interface
	protected MultiRunUserInterface userInterface;

	// Remote wrapper
	protected RemoteWrapper remoteWrapper;

	/**
	 * Delegate for accessing executor
	 */
	private PriroVanExecutorServiceDelegate executorDelegate;

	/**
	 * Completion service for multi-threaded compute
	 */
	private ExecutorCompletionService completionService;

	/**
	 * Collection of runs
	 */
	private RssRun[] runs;


	@Override
	public int compute() throws NestingException
	{
		// The pool size sets how many copies of the run are computed at once.
		executorDelegate = PriroVanExecutorServiceProvider.getInstance();
		int poolCount = executorDelegate.getPoolCount();

		int runCount;
		RssRun staticRun = getRun();
		// Compute type 3 uses only the primary run.
		if (staticRun.getComputeType() == 3)
		{
			getAlternative().printErrorMessage("Native Ensemble Compute");
			runCount = 1;
		}
		else
		{
			// Overridable; by default there is one run per pool thread.
			runCount = computeRunCount(poolCount);
		}

		// Arrays start with the primary run and alternative
		runs = new RssRun[runCount];
		RssAlt[] alternatives = new RssAlt[runCount];
		runs[0] = staticRun;
		alternatives[0] = getAlternative();

		// Registers this launcher so a client cancel reaches setComputeCanceled, which cancels
		// every run's system.
		if (this.getRMIComputeCanceledCallbackImpl() != null)
		{
			this.getRMIComputeCanceledCallbackImpl().setCallback(this);
		}

		// This fills indices 1 and above with copies and configures every run. It must come before
		// validateRuns, which reads each run's alternative and system.
		prepare(runs, alternatives);

		// All of these alternatives and runs should be from the same simulation.
		// This is a good chance to check for duplicates and bad assumptions
		if (!validateRuns(runs))
		{
			// finishCompute maps 1 to 2 after saving the primary run.
			return finishCompute(1);
		}

		try
		{
			if (shouldCompute())
			{
				completionService = new ExecutorCompletionService(executorDelegate);
				new ArrayList<>(runs.length);
				long startTime = System.currentTimeMillis();
				for (int i = 0; i < runs.length; i++)
				{
					printInfo("Launching run thread " + (i + 1));
					// Each run is submitted as a Callable; its Future yields that run's result
					// code.
					completionService.submit(runs[i]);
				}

				// the last non-zero result of the runs wins
				int returnValue = 0;
				for (int i = 0; i < runs.length; i++)
				{
					Future future = completionService.take();
					// Per-future trace output appears only when the primary run's log level is
					// above 7.
					if (runs[0].getLogLevel() > 7)
					{
						System.out.println("compute:took future " + i);
					}
					Object result;
					try
					{
						result = future.get();
						if (runs[0].getLogLevel() > 7)
						{
							System.out.println("compute:got return=" + result + " " + i);
						}
					}
					catch (Exception ex)
					{
						System.out.println("compute:Exception on get() for compute to finish " + ex);
						ex.printStackTrace();
						result = 1;
						if (ex.getCause() != null)
						{
							printError("Error during compute " + ex.getCause());
						}
					}
					if (result instanceof Integer && ((Integer) result).intValue() != 0)
					{
						returnValue = (Integer) result;
					}
				}

				long endTime = System.currentTimeMillis();
				// Integer division, so 1999 ms reports 1 second.
				printInfo("Total Compute Time (All Threads) is " + (endTime - startTime) / 1000L + " seconds");
				return finishCompute(returnValue);
			}
			printInfo("*** Skipping RSS alternative " + getComputeInfo().modelAltname + " ***");
		}
		catch (Exception e)
		{
			handleComputeError(e);
			return 2;
		}
		finally
		{
			// The arrays are cleared on every path so the copies can be released.
			// setComputeCanceled skips these null entries after the compute ends.
			Arrays.fill(runs, null);
			Arrays.fill(alternatives, null);
		}

		// Reached only when the compute was skipped.
		return 1;
	}

	protected int computeRunCount(int poolCount)
	{
		return poolCount;
	}

	/**
	 * Override Abstract Launcher.
	 * Uses a MultiRunUserInterface rather then a run specific one.
	 *
	 * @param run RssRun
	 */
	@Override
	protected void attachUserInterface(RssRun run)
	{
		// All runs share one interface, so messages from pool threads carry their thread tag.
		run.setUserInterface(userInterface);
	}

	/**
	 * Prepares the runs for multi-run execution: configures the first run
	 * and fills the rest of both arrays with copies of the first run and alternative.
	 *
	 * @param runs RSSRun[]
	 * @param alternatives RSSAlt[]
	 */
	private void prepare(RssRun[] runs, RssAlt[] alternatives)
	{
		// Set the user interface range and index..

		if (userInterface == null)
		{
			// Created once and reused by later compute calls on this launcher.
			userInterface = new MultiRunUserInterface(getComputeInfo().uiWrapper);
		}
		userInterface.setThreadCount(runs.length);
		// The argument is ignored here; this call advances the task number by one.
		userInterface.setTaskNumber(runs.length);

		// Setup all of the threadLaunchers
		// This is tricky, this method assumes the first run and alternative are unique
		// As you iterate through the alternatives and runs you need to clone all the worspace objects associated.
		RssRun primeRun = runs[0];
		// The primary run is configured first so it holds the shared interface, which the copies
		// then take from primeRun.getUserInterface().
		this.configureRun(primeRun);

		// These objects should be unique
		RssAlt primeAlt = alternatives[0];
		RssSystem primeSys = primeAlt.getSystem();
		TSDataSet primeInput = primeAlt.getInputTSDataSet();
		TSDataSet primeOutput = primeAlt.getOutputTSDataSet();
		TSDataSet output = null;

		// Grab these objects identifiers so we can make new ones from this
		Identifier rid = primeRun.getIdentifier();
		Identifier aid = primeAlt.getIdentifier();
		Identifier sid = primeSys.getIdentifier();
		Identifier iid = primeInput.getIdentifier();
		Identifier oid = null;
		if (primeOutput != null)
		{
			oid = primeOutput.getIdentifier();
		}

		// Remote wrapper holding the workspace
		RemoteWrapper wrapper = new RemoteWrapper();
		wrapper.setRemote(getWorkspace());

		for (int i = 1; i < runs.length; i++)
		{
			// Each copy is read again from file by identifier, so no thread shares a run,
			// alternative, system or data set object with another.
			RssRun run = new RssRun();
			run.setWorkspace(primeRun.getWorkspace());
			run.setUserInterface(primeRun.getUserInterface());
			run.setProxyList(primeRun.getProxyList());
			run.setIdentifier(rid);
			run.readFile(rid);

			RssAlt alt = new RssAlt();
			alt.setWorkspace(primeAlt.getWorkspace());
			alt.setUserInterface(primeAlt.getUserInterface());
			alt.setProxyList(primeAlt.getProxyList());
			alt.setIdentifier(aid);
			alt.readFile(aid);

			TSDataSet input = new TSDataSet();
			input.setWorkspace(primeInput.getWorkspace());
			input.setUserInterface(primeInput.getUserInterface());
			input.setProxyList(primeInput.getProxyList());
			input.setIdentifier(iid);
			input.readFile(iid);
			if (oid != null)
			{
				output = new TSDataSet();
				output.setWorkspace(primeOutput.getWorkspace());
				output.setUserInterface(primeOutput.getUserInterface());
				output.setProxyList(primeOutput.getProxyList());
				output.setIdentifier(oid);
				output.readFile(oid);
			}

			RssSystem sys = new RssSystem();
			sys.setWorkspace(primeSys.getWorkspace());
			sys.setUserInterface(primeSys.getUserInterface());
			sys.setProxyList(primeSys.getProxyList());
			sys.setIdentifier(sid);
			sys.readFile(sid);

			// Link the copied objects together
			alt.setSystem(sys);
			alt.setTSDataSets(input, output);

			run.setAltPath(this.getAlternative().getIdentifier().getPath());
			run.setAlternative(alt);

			long origRunModTime = primeRun.getRunModifiedTime();

			run.setRunId(primeRun.getRunId());
			run.setForecastDir(getComputeInfo().forecastpath);
			run.setName(primeRun.getName());
			run.setDSSOutputFile(primeRun.getDSSOutputFile());
			run.setComputeType(primeRun.getComputeType());

			// Restores the primary run's modified time as read before this copy, so shouldCompute
			// sees no change from the copying.
			primeRun.setLastModifiedTime(origRunModTime);

			// Calls configure run which also attaches the user interface
			configureRun(run);

			runs[i] = run;
			alternatives[i] = alt;

			// Copies are made read-only, and each copied system takes the primary alternative's
			// system index.
			alt.setReadOnly(true);
			sys.setIndex(alternatives[0].getSystemIndex());
		}
	}

	/**
	 * Check to make sure all the alternatives, and runs are unique.
	 * If one fails assume the rest have failed as well.
	 *
	 * @param runs RssRun[]
	 * @return success boolean
	 */
	protected boolean validateRuns(RssRun[] runs)
	{
		// Uniqueness is decided by the objects' equals and hashCode. Runs, alternatives and
		// systems are checked in three separate passes, and an empty array passes.
		Set s = new HashSet();
		for (int i = 0; i < runs.length; i++)
		{
			if (s.contains(runs[i]))
			{
				runs[i].printErrorMessage("Duplicate Run found in Array. Aborting");
				System.out.println("finishSetup:duplicate run found in run array");
				for (int j = 0; j < runs.length; j++)
				{
					System.out.println("finishSetup:Run[" + j + "]=" + runs[j].hashCode());
				}
				return false;
			}
			else
			{
				s.add(runs[i]);
			}
		}

		s.clear();
		for (int i = 0; i < runs.length; i++)
		{
			if (s.contains(runs[i].getAlternative()))
			{
				runs[i].printErrorMessage("Duplicate Alternative found in Array. Aborting");
				System.out.println("finishSetup:duplicate alternative found in run array");
				for (int j = 0; j < runs.length; j++)
				{
					System.out.println("finishSetup:Alt[" + j + "]=" + runs[j].getAlternative().hashCode());
				}
				return false;
			}
			else
			{
				s.add(runs[i].getAlternative());
			}
		}

		s.clear();
		for (int i = 0; i < runs.length; i++)
		{
			if (s.contains(runs[i].getAlternative().getSystem()))
			{
				runs[i].printErrorMessage("Duplicate System found in Array. Aborting");
				System.out.println("finishSetup:duplicate System found in run array");
				for (int j = 0; j < runs.length; j++)
				{
					runs[i].printErrorMessage("finishSetup:System[" + j + "]=" + runs[j].getAlternative().getSystem().hashCode());
				}
				return false;
			}
			else
			{
				s.add(runs[i].getAlternative().getSystem());
			}
		}

		return true;
	}

	public void setJobCount(int pJobCount)
	{
		jobCount = pJobCount;
	}

	@Override
	public String toString()
	{
		return "Multithreaded Compute Launcher";
	}

	public void setComputeCanceled(boolean canceled)
	{
		// A false value does nothing. Each live run's system is flagged as canceled, then the
		// executor is shut down.
		if (canceled)
		{
			printInfo("Canceling threads.");
			for (int i = 0; i < runs.length; i++)
			{
				if (runs[i] != null)
				{
					runs[i].getAlternative().getSystem().setComputeCanceled(true);
				}
			}
			executorDelegate.shutDown();
		}
	}
}
