package hec.res.client;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Hashtable;

import rma.util.RMAIO;

/**
 * Draw properties of a junction: fill color, outline color, name drawing,
 * name font and junction width.
 */
public class ResNetworkDPJunctionData extends ResNetworkDPData implements Serializable {
  public Color fillColor;
  public Color outlineColor;
  public boolean drawName;
  public Font nameFont;
  public int junctionWidth;

  /**
   * Built during class initialization, so load runs then and reads whatever drawProperties holds
   * at that moment.
   */
  private static ResNetworkDPJunctionData sharedInstance = new ResNetworkDPJunctionData();
  Hashtable _properties = new Hashtable();
  protected ResNetworkDPJunctionData() {
    super();
    load();
  }

  /**
   * Loads the junction settings from the shared draw properties, if present.
   */
  private void load() {
    // Without draw properties the fields keep Java defaults: null colors and font, false and width
    // 0. setDefaults can fill them.
    if (drawProperties == null) {
      return;
    }
    // Colors are stored as getRGB decimal strings; Color.red is -65536. Color.decode drops the
    // alpha byte, so a translucent color comes back opaque.
    fillColor = Color.decode(drawProperties.getProp("ResNetworkDPJunctionData.fillColor", "" + Color.red.getRGB()));
    outlineColor = Color.decode(drawProperties.getProp("ResNetworkDPJunctionData.outlineColor", "" + Color.blue.getRGB()));
    Boolean b = Boolean.valueOf(drawProperties.getProp("ResNetworkDPJunctionData.drawName", "" + true));
    drawName = b.booleanValue();
    String str = drawProperties.getProp("ResNetworkDPJunctionData.nameFont", "SansSerif-0-10");
    if (str != null) {
      nameFont = ResNetworkDrawPropDlg.parseFont(str);
    } else {
      nameFont = new Font("SansSerif", Font.PLAIN, 10);
    }
    junctionWidth = RMAIO.parseInt(drawProperties.getProp("ResNetworkDPJunctionData.junctionWidth", "" + 12));
  }

  /**
   * Method to set hardcoded default properties for a Junction.
   */
  @Override
  public void setDefaults() {
    junctionWidth = 12;
    fillColor = Color.red;
    outlineColor = Color.blue;
    drawName = true;
    nameFont = new Font("SansSerif", Font.PLAIN, 10);
  }

  /**
   * Returns the shared instance.
   */
  public static ResNetworkDPJunctionData getInstance() {
    return sharedInstance;
  }

  /**
   * Returns the junction settings as property key/value strings.
   */
  public Hashtable getProperties() {
    // One table is reused per instance. Each call clears it, so a table returned earlier changes
    // too. fillColor, outlineColor and nameFont must be non-null.
    _properties.clear();
    _properties.put("ResNetworkDPJunctionData.fillColor", fillColor.getRGB() + "");
    _properties.put("ResNetworkDPJunctionData.outlineColor", outlineColor.getRGB() + "");
    _properties.put("ResNetworkDPJunctionData.drawName", drawName + "");
    // Font as name-style-size with a numeric style, e.g. SansSerif-0-10.
    _properties.put("ResNetworkDPJunctionData.nameFont", nameFont.getName() + "-" + nameFont.getStyle() + "-" + nameFont.getSize());
    _properties.put("ResNetworkDPJunctionData.junctionWidth", junctionWidth + "");
    return _properties;
  }
}
