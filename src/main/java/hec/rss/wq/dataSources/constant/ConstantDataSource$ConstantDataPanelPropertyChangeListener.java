/*
 * Handles the constant panel's property events. On "DssData" it copies the panel's units and
 * constant value into the package-private fields of the owning ConstantDataSource. It then fires
 * "TimeSeriesProperty" on the source's change support so that the source's listeners can rebuild
 * their series.
 */
package hec.rss.wq.dataSources.constant;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ConstantDataSource$ConstantDataPanelPropertyChangeListener implements PropertyChangeListener {

    private ConstantDataSource dataSource;

    ConstantDataSource$ConstantDataPanelPropertyChangeListener( ConstantDataSource dataSource ) {
        this.dataSource = dataSource;
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // Events with any other property name are ignored.
        if (pce.getPropertyName().equals("DssData")) {
            dataSource.units = dataSource.panel.getUnits();
            dataSource.constantValue = new Double(dataSource.panel.getConstantValue());
            // A null old value makes PropertyChangeSupport fire on every call, even when nothing
            // changed.
            dataSource.changeSupport.firePropertyChange("TimeSeriesProperty", null, "");
        }
    }
}
