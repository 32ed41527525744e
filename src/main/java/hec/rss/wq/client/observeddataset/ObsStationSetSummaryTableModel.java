/*
 * Builds a read-only grid with one row per constituent display name and one column per active
 * station, after a first column of names. Each cell tells whether that station has a variable with
 * the row's name. Rows come from every station in the set, but columns come only from the active
 * ones. A PropertyChangeListenerImpl attached to each station rebuilds the column list when a
 * station's active flag changes.
 */
package hec.rss.wq.client.observeddataset;

import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsStationSet;
import hec.wqenginecore.observed.ObsVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class ObsStationSetSummaryTableModel extends AbstractTableModel {

    ObsStationSet _obsStationSet;
    List<ObsStation> _activeStations;
    private List<String> _constituentDisplayNames;

    /**
     * Must be called with a non-null set before the model goes to a table, since the counts read
     * lists that only this method creates. For example, station A with DO and Temp and station B
     * with Temp and pH give the rows DO, Temp and pH.
     */
    void setObsStationSet(ObsStationSet obsStationSet) {
        _obsStationSet = obsStationSet;
        PropertyChangeListenerImpl listener = new PropertyChangeListenerImpl(this);
        List<ObsStation> stations = _obsStationSet.getStations();
        _constituentDisplayNames = new ArrayList<>();
        for (ObsStation station : stations) {
            // The listener is added to inactive stations too, so a station turned active later
            // gains a column.
            station.addPropertyChangeListener(listener);
            List<ObsVariable> variables = station.getVariables();
            for (ObsVariable variable : variables) {
                if (!_constituentDisplayNames.contains(variable.getDisplayName())) {
                    _constituentDisplayNames.add(variable.getDisplayName());
                }
            }
        }
        _activeStations = _obsStationSet.getStations().stream().filter(ObsStation::isActive).collect(Collectors.toList());
        fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        return _constituentDisplayNames.size();
    }

    @Override
    public int getColumnCount() {
        return _activeStations.size() + 1;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return String.class;
        } else {
            return Boolean.class;
        }

    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return "Constituents";
        } else {
            // Column 1 maps to active station 0, because column 0 holds the names.
            return _activeStations.get(column - 1).getName();
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        String displayName = _constituentDisplayNames.get(rowIndex);
        if (columnIndex == 0) {
            return displayName;
        } else {
            // A cell is true if any variable of the station has a display name equal to the row's
            // name. With the example above, row Temp under station B gives true, and row DO gives
            // false.
            ObsStation station = _activeStations.get(columnIndex - 1);
            List<ObsVariable> variables = station.getVariables();
            boolean hasVariable = false;
            for (ObsVariable variable : variables) {
                if (variable.getDisplayName().equals(displayName)) {
                    hasVariable = true;
                    break;
                }
            }
            return hasVariable;
        }
    }
}
