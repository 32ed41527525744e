package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;

import org.junit.jupiter.api.Test;

/**
 * The yield results plots of a run.
 */
class YieldResultsPlotTest
{
	@Test
	void plotsOfARunWhoseAlternativeHasNoYieldAnalysisSetAreEmpty()
	{
		// a yield alternative whose selected kind of analysis was never set
		RssAlt alt = new RssAlt("Alt1");
		alt.setUseYieldAnalysis(true);
		RssRun run = new RssRun("Run1");
		run.setAlternative(alt);

		assertEquals(0, new YieldTrialResultsPlot(run).getXValues().length);
		assertEquals(0, new YieldStorageConvergencePlot(run).getXValues().length);
		assertEquals(0, new YieldFlowConvergencePlot(run).getXValues().length);
	}
}
