// Stand-in for the maker's UI library: table model that shows another model's rows sorted by a column
// (clicking a header sorts by it, clicking again reverses).
package rma.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class RmaJTableSorter extends AbstractTableModel {
    private final TableModel _model;
    private Integer[] _indexes = new Integer[0];
    private int _sortColumn = -1;
    private boolean _ascending = true;

    public RmaJTableSorter(TableModel model) {
        _model = model;
        _model.addTableModelListener(e -> {
            reallocateIndexes();
            fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
        });
        reallocateIndexes();
    }

    public TableModel getModel() {
        return _model;
    }

    /** Rebuilds the row order after the model's rows changed. */
    public void reallocateIndexes() {
        _indexes = new Integer[_model.getRowCount()];
        for (int i = 0; i < _indexes.length; i++) {
            _indexes[i] = i;
        }
        if (_sortColumn >= 0) {
            sort();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sort() {
        Comparator<Integer> c = (a, b) -> {
            Object x = _model.getValueAt(a, _sortColumn);
            Object y = _model.getValueAt(b, _sortColumn);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            if (x instanceof Comparable && x.getClass() == y.getClass()) {
                return ((Comparable) x).compareTo(y);
            }
            return x.toString().compareToIgnoreCase(y.toString());
        };
        Arrays.sort(_indexes, _ascending ? c : c.reversed());
    }

    public void sortByColumn(int column, boolean ascending) {
        _sortColumn = column;
        _ascending = ascending;
        reallocateIndexes();
        fireTableDataChanged();
    }

    public boolean ascending() {
        return _ascending;
    }

    /** The model row shown at the view row, or -1. */
    public int getMappedRow(int row) {
        return row >= 0 && row < _indexes.length ? _indexes[row] : -1;
    }

    /** Sorts by a column when its header is clicked. */
    public void addMouseListenerToHeaderInTable(JTable table) {
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
                int column = table.convertColumnIndexToModel(viewColumn);
                if (column >= 0 && e.getClickCount() == 1) {
                    sortByColumn(column, column == _sortColumn ? !_ascending : true);
                }
            }
        });
    }

    @Override
    public int getRowCount() {
        return _indexes.length;
    }

    @Override
    public int getColumnCount() {
        return _model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return _model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return _model.getColumnClass(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return _model.getValueAt(_indexes[row], column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        _model.setValueAt(value, _indexes[row], column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return _model.isCellEditable(_indexes[row], column);
    }
}
