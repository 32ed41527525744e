// Stand-in for the maker's UI library: table model over a vector of row vectors, with editable columns
// and cells; writing past the last row adds rows, and text written over a number stays a number.
package rma.swing.table;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import hec.data.ParamDouble;

public class RmaTableModel extends AbstractRmaTableModel {
    /** The rows, each a Vector of the row's values. */
    protected Vector rows = new Vector();
    private boolean[] _editable = new boolean[0];
    private final Set<Long> _enabledCells = new HashSet<>();
    private final Set<Long> _disabledCells = new HashSet<>();

    public RmaTableModel() {
    }

    public RmaTableModel(String[] columnNames) {
        this(columnNames, 0, null, null);
    }

    public RmaTableModel(String[] columnNames, int numRows, boolean[] editable, String name) {
        m_columnNames = columnNames == null ? new String[0] : columnNames.clone();
        _editable = editable == null ? allTrue(m_columnNames.length) : editable.clone();
        setNumRows(numRows);
    }

    public RmaTableModel(String[] columnNames, Object[][] data, boolean[] editable) {
        this(columnNames, 0, editable, null);
        if (data != null) {
            for (Object[] r : data) {
                Vector<Object> row = new Vector<>();
                for (int c = 0; c < m_columnNames.length; c++) {
                    row.add(r != null && c < r.length ? r[c] : null);
                }
                rows.add(row);
            }
        }
    }

    public RmaTableModel(Vector columnNames, Vector data, Vector editable) {
        m_columnNames = new String[columnNames == null ? 0 : columnNames.size()];
        for (int i = 0; i < m_columnNames.length; i++) {
            m_columnNames[i] = String.valueOf(columnNames.get(i));
        }
        _editable = allTrue(m_columnNames.length);
        if (editable != null) {
            for (int i = 0; i < _editable.length && i < editable.size(); i++) {
                _editable[i] = Boolean.TRUE.equals(editable.get(i));
            }
        }
        if (data != null) {
            for (Object r : data) {
                rows.add(r instanceof List ? new Vector<Object>((List<?>) r) : new Vector<>());
            }
        }
    }

    private static boolean[] allTrue(int n) {
        boolean[] b = new boolean[n];
        java.util.Arrays.fill(b, true);
        return b;
    }

    private static long key(int row, int col) {
        return ((long) row << 32) | (col & 0xffffffffL);
    }

    /** A new row holds empty text, and nothing in its Boolean and Number columns. */
    private Vector<Object> newRow() {
        Vector<Object> row = new Vector<>();
        for (int c = 0; c < getColumnCount(); c++) {
            Class<?> k = getColumnClass(c);
            row.add(Boolean.class.isAssignableFrom(k) || Number.class.isAssignableFrom(k) ? null : "");
        }
        return row;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (row < 0 || row >= rows.size()) {
            return null;
        }
        Vector<?> r = (Vector<?>) rows.get(row);
        return col >= 0 && col < r.size() ? r.get(col) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValueAt(Object value, int row, int col) {
        while (rows.size() <= row) {
            rows.add(newRow());
            fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        }
        Vector<Object> r = (Vector<Object>) rows.get(row);
        if (r.size() <= col) {
            r.setSize(Math.max(col + 1, getColumnCount()));
        }
        if (value instanceof String && r.get(col) instanceof ParamDouble) {
            // text typed over a number stays a number of the cell's parameter and units
            ParamDouble old = (ParamDouble) r.get(col);
            ParamDouble pd = new ParamDouble(0, old.getParameterId(), old.getUnitSystem(), old.getPrecision());
            pd.setValue((String) value);
            value = pd;
        }
        r.set(col, value);
        fireTableCellUpdated(row, col);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        long k = key(row, col);
        if (_enabledCells.contains(k)) {
            return true;
        }
        if (_disabledCells.contains(k)) {
            return false;
        }
        return col >= 0 && col < _editable.length && _editable[col];
    }

    public void setCellEnabled(boolean enabled, int row, int col) {
        long k = key(row, col);
        (enabled ? _enabledCells : _disabledCells).add(k);
        (enabled ? _disabledCells : _enabledCells).remove(k);
    }

    @Override
    public Vector getDataVector() {
        return rows;
    }

    /** The row's values, or null when there is no such row. */
    public Vector getRow(int row) {
        return row >= 0 && row < rows.size() ? (Vector) rows.get(row) : null;
    }

    public void setNumRows(int numRows) {
        int old = rows.size();
        if (numRows < old) {
            rows.setSize(Math.max(0, numRows));
            fireTableRowsDeleted(numRows, old - 1);
        } else if (numRows > old) {
            for (int i = old; i < numRows; i++) {
                rows.add(newRow());
            }
            fireTableRowsInserted(old, numRows - 1);
        }
    }

    @SuppressWarnings("unchecked")
    public void addRow(Vector row) {
        rows.add(row == null ? newRow() : fill(row));
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    /** A short row is filled out to the table's columns. */
    private Vector fill(Vector row) {
        if (row.size() < getColumnCount()) {
            row.setSize(getColumnCount());
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    public void insertRow(int index, Vector row) {
        rows.add(Math.max(0, Math.min(index, rows.size())), row == null ? newRow() : fill(row));
        fireTableRowsInserted(index, index);
    }

    public void deleteRow(int row) {
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
            fireTableRowsDeleted(row, row);
        }
    }

    /** Removes all rows. */
    public void clearAll() {
        int n = rows.size();
        rows.clear();
        if (n > 0) {
            fireTableRowsDeleted(0, n - 1);
        }
    }

    /** Empties the cells that can't be edited. */
    public void clearNonEditableCells() {
        for (int r = 0; r < rows.size(); r++) {
            for (int c = 0; c < getColumnCount(); c++) {
                if (!isCellEditable(r, c)) {
                    setValueAt(null, r, c);
                }
            }
        }
    }

    public void addColumn(String name) {
        String[] names = java.util.Arrays.copyOf(m_columnNames, m_columnNames.length + 1);
        names[names.length - 1] = name;
        m_columnNames = names;
        boolean[] e = java.util.Arrays.copyOf(_editable, names.length);
        e[names.length - 1] = true;
        _editable = e;
        for (Object r : rows) {
            ((Vector<?>) r).setSize(names.length);
        }
        fireTableStructureChanged();
    }

    public void removeColumn(int column) {
        if (column < 0 || column >= m_columnNames.length) {
            return;
        }
        String[] names = new String[m_columnNames.length - 1];
        boolean[] e = new boolean[names.length];
        for (int i = 0, j = 0; i < m_columnNames.length; i++) {
            if (i != column) {
                names[j] = m_columnNames[i];
                e[j++] = i < _editable.length && _editable[i];
            }
        }
        m_columnNames = names;
        _editable = e;
        for (Object r : rows) {
            if (((Vector<?>) r).size() > column) {
                ((Vector<?>) r).remove(column);
            }
        }
        fireTableStructureChanged();
    }

    public void setColumnName(int column, String name) {
        if (column >= 0 && column < m_columnNames.length) {
            m_columnNames[column] = name;
            fireTableStructureChanged();
        }
    }

    public void setColumnNames(String[] names) {
        m_columnNames = names == null ? new String[0] : names.clone();
        if (_editable.length < m_columnNames.length) {
            boolean[] e = java.util.Arrays.copyOf(_editable, m_columnNames.length);
            java.util.Arrays.fill(e, _editable.length, e.length, true);
            _editable = e;
        }
        fireTableStructureChanged();
    }

    /** Values are shown as they are stored; the table converts units for display. */
    public void setDisplayUnitsSystem(int unitSystem) {
        fireTableDataChanged();
    }
}
