package hec.rss.client;

import hec.rss.model.JunctionElement;

/**
 * Provider for junction level drawing data objects
 */
public interface RssSystemGlyph$JunctionDrawDataProvider {
	/**
	 * Get drawing attribute data for the specified junction
	 * @param junction junction to draw
	 * @return drawing data for the junction
	 */
	public RssSystemDPJunctionData getJunctionDrawData(JunctionElement junction);
}
