/*
 * Renders a {meridian, description} string pair in a Swing list by handing only the description to
 * the default renderer.
 */
package hec.rss.wq.client.observeddataset;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class ObsStationEditorPanel$MeridianCellRenderer extends DefaultListCellRenderer {
        private ObsStationEditorPanel$MeridianCellRenderer() {
        }

        // Shows the zone description of a {meridian, description} entry
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // A null value shows as empty text. Any other value must be a String array with at
            // least two entries.
            return super.getListCellRendererComponent(list, value != null ? ((String[]) value)[1] : "", index, isSelected, cellHasFocus);
        }
    }
