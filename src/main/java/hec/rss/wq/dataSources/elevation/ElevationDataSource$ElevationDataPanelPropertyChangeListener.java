/*
 * Copies the panel's units and elevation into the owning ElevationDataSource whenever a "DssData"
 * property change arrives. It then fires "TimeSeriesProperty" with a null old value, which differs
 * from the new value, so listeners are notified and can re-read the series. Other property names
 * are ignored.
 */
package hec.rss.wq.dataSources.elevation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ElevationDataSource$ElevationDataPanelPropertyChangeListener implements PropertyChangeListener {
    private ElevationDataSource dataSource;

    ElevationDataSource$ElevationDataPanelPropertyChangeListener(ElevationDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("DssData"))
        {
            dataSource.units = dataSource.panel.getUnits();
            dataSource.elevationValue = dataSource.panel.getElevationValue();
            dataSource.changeSupport.firePropertyChange("TimeSeriesProperty", null, "");
        }
    }
}
