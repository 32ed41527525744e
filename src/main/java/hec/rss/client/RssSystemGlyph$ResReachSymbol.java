package hec.rss.client;

import hec.map.LayerSymbol;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Reach symbol
 */
class RssSystemGlyph$ResReachSymbol extends LayerSymbol.LayerSymbolShape {
	/**
	 * Create the new symbol instance
	 */
	public RssSystemGlyph$ResReachSymbol() {
	}

	public void draw(Graphics g, int x, int y, float size, Color fillColor,
			Color outlineColor) {

		// Colors come from the latest reach data, not the arguments. The marker is always a 20 by
		// 4 pixel rectangle whose top-left corner is (x, y).
		RssSystemDPReachData data = RssSystemDPReachData.getLatest();

		// Draw the reach marker as a small rectangle
		xcoord[0] = x;
		ycoord[0] = y;

		xcoord[1] = x+20;
		ycoord[1] = y;
		
		xcoord[2] = x+20;
		ycoord[2] = y+4;
		
		xcoord[3] = x;
		ycoord[3] = y+4;
		
		g.setColor(data.fillColor);
		g.fillPolygon(xcoord, ycoord, 4);
			
		g.setColor(data.outlineColor);
		g.drawPolygon(xcoord, ycoord, 4);
	}
}
