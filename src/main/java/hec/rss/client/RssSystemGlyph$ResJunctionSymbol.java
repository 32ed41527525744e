/*
 * Draws a junction as a filled, outlined circle centered on the point, sized and colored from the
 * latest junction drawing data, with an optional white-backed label.
 */
package hec.rss.client;

import hec.map.LayerSymbol;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Junction
 */
class RssSystemGlyph$ResJunctionSymbol extends LayerSymbol.LayerSymbolShape {
	/**
	 * Create the new symbol instance
	 */
	public RssSystemGlyph$ResJunctionSymbol() {
	}

	public void draw(Graphics g, int x, int y, float size, Color fillColor,
			Color outlineColor) {

		// This form always asks for the label, so the data's drawName flag alone decides it.
		draw(g, x, y, size, fillColor, outlineColor, true);
	}

	public void draw(Graphics g, int x, int y, float size, Color fillColor,
			Color outlineColor, boolean drawName) {

		RssSystemDPJunctionData data = RssSystemDPJunctionData.getLatest();

		// Draw the junction as a circle
		int fullWidth = data.junctionWidth;
		// Halving the width centers the circle: for a width of 9 the offset is 4, so the oval
		// starts 4 pixels left of and above the point.
		int fullOffset = (int) ((data.junctionWidth)/2.0);
		
		g.setColor(data.fillColor);
		g.fillOval(x-fullOffset, y-fullOffset, fullWidth, fullWidth);
		g.setColor(data.outlineColor);
		g.drawOval(x-fullOffset, y-fullOffset, fullWidth, fullWidth);
		
		// Draw the name of the junction
		if (data.drawName && drawName) {
			Font oldFont = g.getFont();
			g.setFont(data.nameFont);
			String name = "Junction";
			FontMetrics fm = g.getFontMetrics();
			int height = fm.getHeight();
			int ascent = fm.getAscent();
			
			g.setColor(Color.white);
			// The box starts at the baseline minus the ascent, so it covers the text's full height
			// and keeps the label readable.
			g.fillRect(x+15, y+4-ascent, fm.stringWidth(name), height);
			g.setColor(data.fillColor);
			g.drawString(name, x+15, y+4);		
			
			// Restoring the font keeps later drawing unaffected.
			g.setFont(oldFont);
		}
	}

}
