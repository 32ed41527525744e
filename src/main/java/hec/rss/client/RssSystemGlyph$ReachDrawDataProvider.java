package hec.rss.client;

import hec.rss.model.ReachElement;

/**
 * Provider for reach level drawing data objects
 */
public interface RssSystemGlyph$ReachDrawDataProvider {
	/**
	 * Get drawing attribute data for the specified reach
	 * @param reach reach to draw
	 * @return drawing data for the reach
	 */	
	public RssSystemDPReachData getReachDrawData(ReachElement reach);
}
