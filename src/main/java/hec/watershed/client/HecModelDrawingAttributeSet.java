/*
 * Provides HecSymbolIcon, a fixed 25x25 Swing Icon that paints a registered layer symbol by its
 * type id, using its own outline color, fill color and a size of 15.
 */
package hec.watershed.client;

import hec.map.ModelDrawingAttributeSet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class HecModelDrawingAttributeSet extends ModelDrawingAttributeSet
{

protected static class HecSymbolIcon
  implements Icon
{
  static
  {
    // Forces HecLayerSymbol to initialize so the custom shapes are registered before any icon
    // paints.
    HecLayerSymbol.init();
  }
  public HecSymbolIcon(int type)
  {
    super();
    symbolType = type;
  }

  // override paint icon to draw symbol
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    // draw symbol using layer symbol data
    HecLayerSymbol.draw2(g, x+10, y+10, symbolType, lineclr, fillclr, size);
  }

  public int getIconWidth()
  {
    return 25;
  }

  public int getIconHeight()
  {
    return 25;
  }

  // sets to layer symbol attributes before drawing
  public void setOutlineColor(Color outlineColor)
  {
    lineclr = outlineColor;
  }

  public void setFillColor(Color color)
  {
    fillclr = color;
  }

  protected float size = 15f;
  protected Color lineclr = Color.black;
  /**
   * Null until setFillColor is called.
   */
  protected Color fillclr = null;
  protected int symbolType = 0;
}

}
