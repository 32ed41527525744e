/*
 * Watches ObsStation property changes for ObsStationSetSummaryTableModel. When the active flag
 * changes, it rebuilds the model's active-station list from the whole set and fires a structure
 * change, so the table's columns match the stations now active.
 */
package hec.rss.wq.client.observeddataset;

import hec.wqenginecore.observed.ObsStation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.stream.Collectors;

class PropertyChangeListenerImpl implements PropertyChangeListener {

    private ObsStationSetSummaryTableModel tableModel;

    PropertyChangeListenerImpl(ObsStationSetSummaryTableModel model) {
        this.tableModel = model;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Property names are compared without regard to case, and any other property is ignored.
        if ("active".equalsIgnoreCase(evt.getPropertyName())) {
            tableModel._activeStations = tableModel._obsStationSet.getStations().stream()
                    .filter(ObsStation::isActive).collect(Collectors.toList());
            // A structure change is needed because the number of columns changes; the rows stay
            // the same, since they already include inactive stations.
            tableModel.fireTableStructureChanged();
        }
    };

}
