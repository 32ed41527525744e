/*
 * Carries panel edits back into a LatLongDataSource: on a DssData event it copies the units and
 * dust coefficient into the source, then notifies the source's listeners.
 */
package hec.rss.wq.dataSources.latlong;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class LatLongPanelPropertyChangeListener implements PropertyChangeListener {

    private LatLongDataSource source;

    LatLongPanelPropertyChangeListener(LatLongDataSource dataSource) {
        source = dataSource;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("DssData")) {
            source.units = source.panel.getUnits();
            Double damp = source.panel.getDustCoefficient();
            source.dustCoef = new Double(damp.doubleValue());
            // The old value is null, so PropertyChangeSupport fires this event every time even
            // though the new value is empty.
            source.changeSupport.firePropertyChange("TimeSeriesProperty", null, "");
        }
    }
}
