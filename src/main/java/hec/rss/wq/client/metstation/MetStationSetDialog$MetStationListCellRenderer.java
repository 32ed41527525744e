/*
 * List renderer that shows a met station by its name.
 */
package hec.rss.wq.client.metstation;

import hec.wqenginecore.metstation.MetStation;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class MetStationSetDialog$MetStationListCellRenderer extends DefaultListCellRenderer {

        /**
         * Passes the name string, not the station, to the default renderer, which displays it as
         * plain text. A value that is not a MetStation throws ClassCastException.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            MetStation observedStation = (MetStation) value;
            String observedStationName = observedStation.getName();
            return super.getListCellRendererComponent(list, observedStationName, index, isSelected, cellHasFocus);

        }

    }
