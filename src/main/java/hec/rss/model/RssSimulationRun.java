package hec.rss.model;

import java.util.Vector;

/**
 * A simulation run, or trial run, of this program: the alternative and network it computes.
 */
public interface RssSimulationRun
{
	RssAlt getRssAlt();

	RssSystem getRssSystem();

	Vector getTrials();

	String getUserName();
}
