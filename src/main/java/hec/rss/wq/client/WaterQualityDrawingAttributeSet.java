/*
 * Drawing attribute set named Water Quality whose only added attribute, Stations, starts switched
 * on; it names its draw-properties dialog by class name and returns no icon for any key.
 */
package hec.rss.wq.client;

import hec.watershed.client.HecModelDrawingAttributeSet;

import javax.swing.Icon;

public class WaterQualityDrawingAttributeSet extends HecModelDrawingAttributeSet
{

  // <editor-fold defaultstate="collapsed" desc="members">
  public static final String NAME = "Water Quality";
  public static final String STATIONS = "Stations";

  // </editor-fold>
  public WaterQualityDrawingAttributeSet()
  {
      super();
    _attributes.put(STATIONS, Boolean.TRUE);
    setName(NAME);
  }


  // <editor-fold defaultstate="collapsed" desc="getters and setters">
  public String getDrawPropDialogClassname() {
    return ("hec.rss.wq.client.WaterQualityDrawingPropertiesEditor");
  }

  @Override
  public Icon getIcon(String key)
  {
    return null;
  }


  // </editor-fold>

}
