/*
 * Renders each list cell as the station's name rather than the object's default text. It does this
 * by casting the value to ObsStation, so every list value must be one.
 */
package hec.rss.wq.client.observeddataset;

import hec.wqenginecore.observed.ObsStation;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class ObservedStationSetDialog$ObsStationListCellRenderer extends DefaultListCellRenderer {

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    ObsStation station = (ObsStation) value;
    return super.getListCellRendererComponent(list, station.getName(), index, isSelected, cellHasFocus);
  }
}
