/*
 * Holds the drawing settings for diversions (four colors, a name flag, a name font and a width)
 * and converts them to and from string properties. A single shared instance is created when the
 * class loads. Its constructor reads each value from the inherited drawProperties, with a default
 * string for each key. getProperties writes the values back under the same keys, colors as getRGB
 * integers and the font as name-style-size. setDefaults resets the fields without reading any
 * properties.
 */
package hec.res.client;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Hashtable;

import rma.util.RMAIO;

public class ResNetworkDPDiversionData extends ResNetworkDPData implements Serializable
{
  public Color   fillColor;
  public Color   outlineColor;
  public Color   conColor;
  public Color   disConColor;
  public boolean drawName;
  public Font    nameFont;
  public int diversionWidth;
  /**
   * Reused by every getProperties call, which clears and refills it, so all callers get the same
   * table object.
   */
  Hashtable      _properties    = new Hashtable();

  /**
   * Built during class initialization, so load runs then, before any panel reads the values.
   */
  private static ResNetworkDPDiversionData instance    = new ResNetworkDPDiversionData();

  protected ResNetworkDPDiversionData()
  {
    load();
  }
  private void load()
  {
    // Without properties the fields keep Java defaults: null colors and font, false and 0.
    if(drawProperties == null)
    	return;
    
    // Color.decode reads the decimal strings written by getProperties and yields an opaque color,
    // so a saved alpha value is not restored.
    fillColor = Color.decode(drawProperties.getProp("ResNetworkDPDiversionData.fillColor", "-16777216"));
	outlineColor = Color.decode(drawProperties.getProp("ResNetworkDPDiversionData.outlineColor", "-16777216"));
	conColor = Color.decode(drawProperties.getProp("ResNetworkDPDiversionData.conColor", "-16776961"));
	disConColor = Color.decode(drawProperties.getProp("ResNetworkDPDiversionData.disConColor", "-16777216"));
	drawName = Boolean.valueOf(drawProperties.getProp("ResNetworkDPDiversionData.drawName", "true")).booleanValue();
    
    // The font is stored as name-style-size, the same form getProperties writes.
    String nf = drawProperties.getProp("ResNetworkDPDiversionData.nameFont", "SansSerif-0-10");
    
    if(nf != null)
    {
     nameFont = ResNetworkDrawPropDlg.parseFont(nf);
    }else
    nameFont = new Font("SansSerif", Font.PLAIN, 10);
    
    diversionWidth = RMAIO.parseInt(drawProperties.getProp("ResNetworkDPDiversionData.diversionWidth", "6"));
  }
  
  @Override
  public void setDefaults()
  {
    // Sets the same fields that load fills, without reading drawProperties.
    diversionWidth = 6;
  	fillColor = Color.black;
	outlineColor = Color.black;
	conColor = Color.blue;
	disConColor = Color.black;
    drawName = true;
    nameFont = new Font("SansSerif", Font.PLAIN, 10);
  }

  public static ResNetworkDPDiversionData getInstance()
  {
    return instance;
  }

  public Hashtable getProperties()
  {
    _properties.clear();
    // getRGB gives a signed decimal value, and Color.decode on the load side accepts a leading
    // minus sign.
    _properties.put("ResNetworkDPDiversionData.fillColor", "" + fillColor.getRGB());
    _properties.put("ResNetworkDPDiversionData.outlineColor", "" + outlineColor.getRGB());
    _properties.put("ResNetworkDPDiversionData.conColor", "" + conColor.getRGB());
    _properties.put("ResNetworkDPDiversionData.disConColor", "" + disConColor.getRGB());
    _properties.put("ResNetworkDPDiversionData.drawName", "" + drawName);
    // The style is the Font style int, so a plain 10 point SansSerif font is saved as
    // SansSerif-0-10.
    _properties.put("ResNetworkDPDiversionData.nameFont", nameFont.getName()+"-"+ nameFont.getStyle()+"-"+ nameFont.getSize());
    _properties.put("ResNetworkDPDiversionData.diversionWidth", ""+diversionWidth);

    
    return _properties;
  }

}
