// Stand-in for the maker's UI library: table model with column names, column parameters and classes, a
// unit system and a modified flag; subclasses give the rows.
package rma.swing.table;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractRmaTableModel extends AbstractTableModel implements RmaTableModelInterface {
    protected String[] m_columnNames = new String[0];
    /** The parameter of each column (-1 for none). */
    protected int[] colParamId = new int[0];
    private final Map<Integer, Class<?>> _columnClasses = new HashMap<>();
    private int _unitSystem = 1;
    private boolean _modified;

    @Override
    public int getColumnCount() {
        return m_columnNames == null ? 0 : m_columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return m_columnNames != null && column >= 0 && column < m_columnNames.length ? m_columnNames[column] : "";
    }

    @Override
    public Class<?> getColumnClass(int column) {
        Class<?> c = _columnClasses.get(column);
        return c != null ? c : super.getColumnClass(column);
    }

    @Override
    public void setColumnClass(int column, Class<?> c) {
        _columnClasses.put(column, c);
    }

    public void setColumnParameters(int[] parameters) {
        colParamId = parameters == null ? new int[0] : parameters.clone();
    }

    @Override
    public int getColumnParameter(int column) {
        return column >= 0 && column < colParamId.length ? colParamId[column] : -1;
    }

    @Override
    public int getUnitSystem() {
        return _unitSystem;
    }

    public void setUnitSystem(int unitSystem) {
        _unitSystem = unitSystem;
    }

    /** A copy of the rows, each a Vector of the row's values. */
    @Override
    public Vector getDataVector() {
        Vector<Vector<Object>> rows = new Vector<>();
        for (int r = 0; r < getRowCount(); r++) {
            Vector<Object> row = new Vector<>();
            for (int c = 0; c < getColumnCount(); c++) {
                row.add(getValueAt(r, c));
            }
            rows.add(row);
        }
        return rows;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        _modified = modified;
    }

    /** Appends a row of the given values, through insertRow unless a subclass adds rows its own way. */
    public void addRow(Vector rowData) {
        insertRow(getRowCount(), rowData);
    }

    /**
     * Inserts a row of the given values at row. The base holds no rows, so a model whose subclass
     * does not add rows refuses, as a fixed-size list does.
     */
    public void insertRow(int row, Vector rowData) {
        throw new UnsupportedOperationException("the model's rows are fixed");
    }

    /** Removes every row: subclasses holding rows empty them; the base tells the table the data changed. */
    public void clearAll() {
        fireTableDataChanged();
    }
}
