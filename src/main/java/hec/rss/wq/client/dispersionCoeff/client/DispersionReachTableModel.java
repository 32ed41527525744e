/*
 * Builds a table of reach dispersion coefficients once, in the constructor, from a dispersion set
 * manager. Each reach of the set's geometry is paired with its own `ReachDispersionValues` object,
 * kept in two lists indexed by row. A null manager, a manager with no geometry or one with no set
 * gives an empty table. `setValueAt` writes parsed numbers into the row's values object and
 * notifies listeners. `getReachValues` hands the edited values back to the caller.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.dispersion.ReachDispersionSettings;
import hec.wqenginecore.dispersion.ReachDispersionValues;
import hec.wqenginecore.geometry.SubDomain;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import rma.util.RMAIO;

/**
 * A row per reach of the set's geometry with its dispersion coefficient: constant, or at the lower
 * and upper ends. Rows start from the set's stored values, and from the global value for a reach
 * with none.
 */
public class DispersionReachTableModel extends AbstractTableModel {

    /**
     * Header keys in column order. `getColumnName` localizes the key at the column index it
     * receives.
     */
    private static final String[] HEADERS = {"Dispersion.ReachPanel.Header.Reach", "Dispersion.ReachPanel.Header.Dispersion",
        "Dispersion.ReachPanel.Header.LowerEnd", "Dispersion.ReachPanel.Header.UpperEnd"};

    /**
     * Parallel to `_values`: row i shows the reach at index i and the values at index i. Both
     * lists are filled only by the constructor.
     */
    private final List<SubDomain> _reaches = new ArrayList<>();
    private final List<ReachDispersionValues> _values = new ArrayList<>();

    public DispersionReachTableModel(DispersionSetManager set) {
        WqGeometry geometry = set != null ? set.getGeometry() : null;
        if (geometry == null || set.getSet() == null) {
            return;
        }
        ReachDispersionSettings settings = set.getSet().getReachSettings();
        for (SubDomain reach : geometry.getRssWqGeometry().getReaches()) {
            ReachDispersionValues values = null;
            // The loop has no break, so if several stored entries carry this reach id the last one
            // is used. A new object is built so that table edits change the copy, not the entry
            // stored in the set.
            for (ReachDispersionValues stored : settings.getReachValues()) {
                if (stored.getReachId() == reach.getId()) {
                    values = new ReachDispersionValues(reach.getId(), stored.getConstant(), stored.getUpperEnd(), stored.getLowerEnd());
                }
            }
            // A reach with no stored entry gets the global value for the constant and both ends.
            // For example, a global value of 0.5 gives 0.5, 0.5, 0.5.
            if (values == null) {
                double global = settings.getGlobalValue();
                values = new ReachDispersionValues(reach.getId(), global, global, global);
            }
            _reaches.add(reach);
            _values.add(values);
        }
    }

    /**
     * The values as edited, one per reach.
     */
    public List<ReachDispersionValues> getReachValues() {
        // A new list, but it holds the same value objects that `setValueAt` edits.
        return new ArrayList<>(_values);
    }

    @Override
    public int getRowCount() {
        return _reaches.size();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int column) {
        return WqI18n.create(HEADERS[column]).getText();
    }

    @Override
    public Object getValueAt(int row, int column) {
        ReachDispersionValues values = _values.get(row);
        switch (column) {
            case ReachPanel.REACH_COLUMN:
                return _reaches.get(row).getName();
            case ReachPanel.DISPERSION_COLUMN:
                return values.getConstant();
            case ReachPanel.LOWER_END_COLUMN:
                return values.getLowerEnd();
            // Column 3, and any other index not matched above, shows the upper end.
            default:
                return values.getUpperEnd();
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        double v = RMAIO.parseDouble(value);
        ReachDispersionValues values = _values.get(row);
        switch (column) {
            case ReachPanel.DISPERSION_COLUMN:
                values.setConstant(v);
                break;
            case ReachPanel.LOWER_END_COLUMN:
                values.setLowerEnd(v);
                break;
            case ReachPanel.UPPER_END_COLUMN:
                values.setUpperEnd(v);
                break;
            // The reach-name column, and any column not listed, leaves the row unchanged and fires
            // no update.
            default:
                return;
        }
        // Tells the table to repaint only the edited cell.
        fireTableCellUpdated(row, column);
    }
}
