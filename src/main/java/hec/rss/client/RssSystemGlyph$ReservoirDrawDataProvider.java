package hec.rss.client;

import hec.rss.model.ReservoirElement;

/**
 * Provider for reservoir level drawing data objects
 */
public interface RssSystemGlyph$ReservoirDrawDataProvider {
	/**
	 * Get drawing attribute data for the specified reservoir element
	 * @param reservoir reservoir to draw
	 * @return drawing data for the reservoir
	 */
	public RssSystemDPReservoirData getReservoirDrawData(ReservoirElement reservoir);
}
