// Stand-in for the maker's UI library: column editor that uses an editor of its own for given rows and
// the column's default editor for the rest.
package rma.swing.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class RowCellEditor extends AbstractCellEditor implements TableCellEditor {
    private final TableCellEditor _default;
    private final Map<Integer, TableCellEditor> _rowEditors = new HashMap<>();
    private TableCellEditor _current;
    private int _clickCountToStart = 2;
    private final CellEditorListener _forwarder = new CellEditorListener() {
        @Override
        public void editingStopped(ChangeEvent e) {
            fireEditingStopped();
        }

        @Override
        public void editingCanceled(ChangeEvent e) {
            fireEditingCanceled();
        }
    };

    /** defaultEditor may be null: the table's editor for the column's class is used then. */
    public RowCellEditor(TableCellEditor defaultEditor) {
        _default = defaultEditor;
    }

    public void add(int row, TableCellEditor editor) {
        _rowEditors.put(row, editor);
    }

    /** The row's editor, else the default one (null when there is none). */
    public TableCellEditor getCellEditor(int row) {
        TableCellEditor e = _rowEditors.get(row);
        return e != null ? e : _default;
    }

    public void setClickCountToStart(int count) {
        _clickCountToStart = count;
        for (TableCellEditor e : _rowEditors.values()) {
            if (e instanceof DefaultCellEditor) {
                ((DefaultCellEditor) e).setClickCountToStart(count);
            }
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        TableCellEditor e = getCellEditor(row);
        if (e == null) {
            e = table.getDefaultEditor(table.getColumnClass(column));
        }
        if (_current != null) {
            _current.removeCellEditorListener(_forwarder);
        }
        _current = e;
        e.addCellEditorListener(_forwarder);
        return e.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public Object getCellEditorValue() {
        return _current == null ? null : _current.getCellEditorValue();
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            return ((MouseEvent) e).getClickCount() >= _clickCountToStart;
        }
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        return _current == null ? super.stopCellEditing() : _current.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        if (_current == null) {
            super.cancelCellEditing();
        } else {
            _current.cancelCellEditing();
        }
    }
}
