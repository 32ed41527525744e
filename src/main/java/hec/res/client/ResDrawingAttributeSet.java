/*
 * Drawing attribute set that adds four visibility flags, reservoirs, reaches, junctions and
 * diversions, each defaulting to true, and supplies a symbol icon for each flag.
 */
package hec.res.client;

import hec.watershed.client.HecModelDrawingAttributeSet;

import javax.swing.Icon;

public class ResDrawingAttributeSet
  extends HecModelDrawingAttributeSet
{
  public static final String RESERVOIRS = "Reservoirs";
  public static final String REACHES = "Reaches";
  public static final String JUNCTIONS = "Junctions";
  public static final String DIVERSIONS = "Diversions";

  /**
   * The icons are static, so they are created once on first request and shared by every instance.
   */
  private static Icon junctionIcon = null;
  private static Icon reachIcon = null;
  private static Icon reservoirIcon = null;
  private static Icon diversionIcon = null;


  public ResDrawingAttributeSet()
  {
    super();
    // Each flag starts as Boolean.TRUE, so every element kind is drawn until it is turned off.
    _attributes.put(RESERVOIRS, Boolean.TRUE);
    _attributes.put(REACHES, Boolean.TRUE);
    _attributes.put(JUNCTIONS, Boolean.TRUE);
    _attributes.put(DIVERSIONS, Boolean.TRUE);

    setName("ResPRM");
  }

  public String getDrawPropDialogClassname()
  {
    return "hec.res.client.ResNetworkDrawPropDlg";
  }

  public Icon getIcon(String attrName)
  {
    // Only a null or empty name goes to the parent's icon lookup.
    if (attrName == null || attrName.length() <= 0)
      return super.getIcon(attrName);

    if (attrName.equals(JUNCTIONS)) {
      if (junctionIcon == null)
        junctionIcon = new HecSymbolIcon(3);
      return junctionIcon;
    }
    if (attrName.equals(REACHES)) {
      if (reachIcon == null)
        reachIcon = new HecSymbolIcon(4);
      return reachIcon;
    }
    if (attrName.equals(RESERVOIRS)) {
      if (reservoirIcon == null)
        reservoirIcon = new HecSymbolIcon(5);
      return reservoirIcon;
    }
    if (attrName.equals(DIVERSIONS)) {
      if (diversionIcon == null)
        diversionIcon = new HecSymbolIcon(6);
      return diversionIcon;
    }
    // Any other name returns null without consulting the parent.
    return null;
  }

}
