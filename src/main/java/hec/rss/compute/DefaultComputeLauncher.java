package hec.rss.compute;

import hec.rss.model.RssRun;

import rma.lang.NestingException;

/**
 * Launch compute of PriroVan runs
 */
public class DefaultComputeLauncher extends AbstractComputeLauncher implements PriroVanComputeLauncher
{
	public DefaultComputeLauncher()
	{
	}

	/**
	 * Computes the run on the calling thread.
	 *
	 * @return result code
	 */
	public int compute() throws NestingException
	{
		try
		{
			configureRun(getRun());
			if (shouldCompute())
			{
				RssRun run = getRun();
				return finishCompute(run.compute());
			}
			printInfo("*** Skipping RSS alternative " + getComputeInfo().modelAltname + " ***");
			// 1 marks a skipped compute, apart from the 0, 2 and 3 that finishCompute returns.
			return 1;
		}
		catch (Exception e)
		{
			handleComputeError(e);
			// Not reached, because handleComputeError always throws.
			return 2;
		}
	}

	public String toString()
	{
		return "Default Compute Launcher";
	}
}
