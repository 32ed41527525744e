/*
 * Draws reservoirs as the base triangle symbol, colored from the default reservoir drawing data
 * rather than the caller's colors.
 */
package hec.rss.client;

import hec.map.LayerSymbol;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Reservoir symbol
 */
class RssSystemGlyph$ResReservoirSymbol extends LayerSymbol.Triangle1Symbol {
	/**
	 * Create the reservoir symbol
	 */
	public RssSystemGlyph$ResReservoirSymbol() {
		super();
	}

	@Override
	public void draw(Graphics g, int x, int y, float size, Color fillColor,
			Color outlineColor) {
		// The data is fetched on every draw, so the colors follow whatever the default data holds
		// at that time.
		RssSystemDPReservoirData data = RssSystemDPReservoirData.getDefaultData();
		
		super.draw(g, x, y, size, data.fillColor, data.outlineColor);
	}
	
}
