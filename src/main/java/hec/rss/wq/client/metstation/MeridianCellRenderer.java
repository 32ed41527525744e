/*
 * Renders each meridian combo-box entry, a two-element string array, by showing only its display
 * text at index 1; a null entry shows as blank.
 */
package hec.rss.wq.client.metstation;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class MeridianCellRenderer
  extends DefaultListCellRenderer
{
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    String text = value != null ? ((String[])value)[1] : "";
    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
  }
}
