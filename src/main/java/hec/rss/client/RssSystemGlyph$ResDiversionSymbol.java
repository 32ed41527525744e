/*
 * Draws the diversion symbol with the base shape, coloring it from the default diversion drawing
 * data.
 */
package hec.rss.client;

import hec.map.LayerSymbol;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Diversion
 */
class RssSystemGlyph$ResDiversionSymbol extends LayerSymbol.DiversionSymbol {

	@Override
	public void draw(Graphics g, int x, int y, float size, Color fillColor,
			Color outlineColor) {

		RssSystemDPDiversionData data = RssSystemDPDiversionData.getDefaultData();
		// Any fill and outline colors passed in are ignored here.
		super.draw(g, x, y, size, data.fillColor, data.outlineColor);
	}
	
}
