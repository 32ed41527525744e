package hec.rss.client;

import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;

/**
 * Implementation of the <code>ReachDrawDataProvider</code>, <code>JunctionDrawDataProvider</code>
 * and <code>ReservoirDrawDataProvider</code> interfaces that is called directly from the Glyph.
 */
class RssSystemGlyph$SimpleDrawDataProvider implements RssSystemGlyph$JunctionDrawDataProvider, 
		RssSystemGlyph$ReachDrawDataProvider, RssSystemGlyph$ReservoirDrawDataProvider {
	/**
	 * Glyph holding references to all the current global level drawing data objects
	 */
	private RssSystemGlyph glyph;
	
	/**
	 * Create a new simple "direct glyph call" data provider for the specified glyph
	 * @param glyph glyph supplying the drawing data
	 */
	RssSystemGlyph$SimpleDrawDataProvider(RssSystemGlyph glyph) {
		// Every lookup goes through this glyph, so each element of a kind gets the same data for
		// the current scale.
		this.glyph = glyph;
	}

	@Override
	public RssSystemDPReservoirData getReservoirDrawData(
			ReservoirElement reservoir) {
		// Get the reservoir data for the current scale from the glyph
		return glyph.getReservoirDataForCurrentScale();
	}

	/**
	 * The reach argument is not used; the result depends only on the glyph's current scale.
	 */
	@Override
	public RssSystemDPReachData getReachDrawData(ReachElement reach) {
		// Get the reach data for the current scale from the glyph
		return glyph.getReachDataForCurrentScale();
	}

	@Override
	public RssSystemDPJunctionData getJunctionDrawData(
			JunctionElement junction) {
		// Get the junction data for the current scale from the glyph
		return glyph.getJunctionDataForCurrentScale();
	}
}
