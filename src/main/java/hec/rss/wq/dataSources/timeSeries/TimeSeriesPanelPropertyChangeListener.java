/*
 * Relays a new panel selection to the owning DssDataSource: it copies the panel's paths, clears
 * the cached series, and fires an event to the owner's listeners.
 */
package hec.rss.wq.dataSources.timeSeries;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TimeSeriesPanelPropertyChangeListener implements PropertyChangeListener {

    private DssDataSource owner;

    TimeSeriesPanelPropertyChangeListener(DssDataSource aThis) {
        owner = aThis;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Drop the stored series and take the location now chosen in the panel
        owner.timeSeries = null;
        owner.dssFilePath = owner.panel.getDssFilePath();
        owner.dssPath = owner.panel.getDssPath();
        // A null old value means PropertyChangeSupport fires this event every time, even if the
        // paths did not change.
        owner.changeSupport.firePropertyChange("TimeSeriesProperty", null, "");
    }
}
