/*
 * Multithreaded launcher that spreads ensemble members over parallel runs. computeRunCount caps
 * the number of runs at the member count from the alternative's EnsembleAltPluginData, using the
 * compute window's start time. validateRuns then builds the member list again, sets the job count
 * and gives each run's own plugin data a slice of member indexes.
 */
package hec.rss.plugins.ensemble.compute;

import com.google.common.flogger.FluentLogger;

import hec.rss.compute.MultithreadedComputeLauncher;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.plugins.ensemble.model.EnsembleAltPluginData;
import hec.rss.plugins.factories.AltPluginDataFactory;

import java.util.ArrayList;
import java.util.List;

public class EnsembleComputeLauncher extends MultithreadedComputeLauncher
{
	private static final FluentLogger logger = FluentLogger.forEnclosingClass();

	public EnsembleComputeLauncher()
	{}

	/*
	 * Splits the ensemble members across the runs, giving each run
	 * a contiguous range of ensemble indexes.
	 */
	protected boolean validateRuns(RssRun[] runs) {
		// The member list comes from the first run's alternative, while index ranges are set on
		// each run's own plugin data.
		RssAlt alt = runs[0].getAlternative();
		EnsembleAltPluginData pluginData = (EnsembleAltPluginData)alt.getAltPluginData(AltPluginDataFactory.ENSEMBLE);
		List<String> ce = null;
		// When compute type is 3, the only member is the run's extra compute option, if it is a
		// String; otherwise the list stays empty and validation fails.
		if(runs[0].getComputeType() == 3)
		{
			ce = new ArrayList<String>();
			Object option = runs[0].getAdditionalComputeOptions();
			if(option instanceof String)
			{
				ce.add((String)option);			
			}
		}
		else
		{
			ce = pluginData.getCollectionNumbers(alt, this.getComputeInfo().runTimeWindow.getStartTime());
		}
		
		
		// No members means no jobs, so the runs are rejected.
		if(ce == null || ce.size() == 0)
			return false;
		int njobs = ce.size();
		setJobCount(njobs);
		runs[0].printMessage("Have " + njobs + " Ensemble runs over " + runs.length + " threads");

		// Example: 10 members over 3 runs gives base 3 and remainder 1; run 0 gets 0 to 4, run 1
		// gets 4 to 7 and run 2 gets 7 to 10, so each range ends where the next starts.
		int base = njobs / runs.length;
		int remainder = njobs % runs.length;
		int start = 0;
		int end = 0;
		for(int i = 0; i < runs.length; ++i)
		{
			pluginData = (EnsembleAltPluginData)runs[i].getAlternative().getAltPluginData(AltPluginDataFactory.ENSEMBLE);
			end = (i < remainder)? base+1 : base;
			pluginData.setEnsembleIndexes(start, start+end);
			printInfo("Run " + i + " ensemble start=" + start + " end=" + (start+end));
			logger.atInfo().log("finishSetup:run " + i + " ensemble start=" + start + " end=" + (start+end));
			start += end;
		}
		printLog("Using " + runs.length + " runs for " + njobs + " ensembles");
		logger.atInfo().log("Using " + runs.length + " runs for " + njobs + " ensembles");
		// At log level 10 the identity hashes show whether runs share the same run, alternative,
		// system or input objects.
		if(runs[0].getLogLevel() == 10)
			for(int i = 0; i < runs.length; ++i)
			{
				printLog("Run " + i + " information");
				printLog(" Run="+System.identityHashCode(runs[i]));
				printLog(" Alt="+System.identityHashCode(runs[i].getAlternative()));
				printLog(" System="+System.identityHashCode(runs[i].getAlternative().getSystem()));
				printLog(" TsInput="+System.identityHashCode(runs[i].getAlternative().getInputTSDataSet()));
			}
		return true;
	}

	/* Limits the number of runs to the number of ensemble members,
	 * so there are never more jobs than ensembles. */
	protected int computeRunCount(int runsToAttempt)
	{
		RssAlt alt = getAlternative();
		EnsembleAltPluginData pluginData = (EnsembleAltPluginData)alt.getAltPluginData(AltPluginDataFactory.ENSEMBLE);
		List<String> ce = pluginData.getCollectionNumbers(alt, this.getComputeInfo().runTimeWindow.getStartTime());
		// Without members the requested count passes through unchanged.
		if(ce == null || ce.size() == 0)
			return runsToAttempt;
		int njobs = ce.size();
		return Math.min(njobs, runsToAttempt);
	}

	public String toString()
	{
		return "Multithreaded Ensemble Compute Launcher";
	}
}
