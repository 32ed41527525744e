// Stand-in for the maker's UI library: column renderer that uses a renderer of its own for given rows and
// the column's default renderer for the rest.
package rma.swing.table;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class RowCellRenderer implements TableCellRenderer {
    private final TableCellRenderer _default;
    private final Map<Integer, TableCellRenderer> _rowRenderers = new HashMap<>();

    /** defaultRenderer may be null: the table's renderer for the column's class is used then. */
    public RowCellRenderer(TableCellRenderer defaultRenderer) {
        _default = defaultRenderer;
    }

    public void add(int row, TableCellRenderer renderer) {
        _rowRenderers.put(row, renderer);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        TableCellRenderer r = _rowRenderers.get(row);
        if (r == null) {
            r = _default != null ? _default : table.getDefaultRenderer(table.getColumnClass(column));
        }
        return r.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
