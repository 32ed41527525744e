package hec.rss.wq.client.initialcondition;

import hec.watershed.client.HecLayerSymbol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** 
 * Icon that draws a layer symbol of the given type.
 */
public class IcSymbolIcon implements Icon
{
	// set the default symbol size and colors
	protected float symbolSize = 15.0F;
	protected Color outlineColor = Color.BLUE.darker();
	protected Color fillColor = Color.CYAN;
	protected int symbolType = 0;

	
	static { HecLayerSymbol.init(); }

	public IcSymbolIcon(int type)
	{
		// This replaces the default symbol type of 0.
		symbolType = type;	
	}
	public void paintIcon(Component comp, Graphics g, int x, int y)
	{
		// The symbol is drawn 10 pixels into the 25 by 25 area reported below, at size 15.
		HecLayerSymbol.draw2(g, x + 10, y + 10, symbolType, outlineColor, fillColor, symbolSize,
			false);
	}
	public int getIconWidth()
	{
		return 25;
	}
	public int getIconHeight()
	{
		return 25;
	}
}
