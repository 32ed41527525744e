// Stand-in for the maker's UI library: a heading over several table columns (or over other groups).
package rma.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnGroup {
    private TableCellRenderer _renderer;
    private Object _headerValue;
    private final List<Object> _children = new ArrayList<>();
    private Color _background;
    private Color _foreground;

    public ColumnGroup(String text) {
        this(null, text);
    }

    public ColumnGroup(TableCellRenderer renderer, String text) {
        _renderer = renderer != null ? renderer : new UnitsHeaderRenderer();
        _headerValue = text;
    }

    public void add(TableColumn column) {
        if (column != null) {
            _children.add(column);
        }
    }

    public void add(ColumnGroup group) {
        if (group != null) {
            _children.add(group);
        }
    }

    public void remove(TableColumn column) {
        _children.remove(column);
    }

    public void clear() {
        _children.clear();
    }

    public Object getHeaderValue() {
        return _headerValue;
    }

    public void setHeaderValue(String value) {
        _headerValue = value;
    }

    public void setHeaderRenderer(TableCellRenderer renderer) {
        _renderer = renderer;
    }

    public void setBackground(Color c) {
        _background = c;
    }

    public void setForeground(Color c) {
        _foreground = c;
    }

    /** The groups from this one down to the column, or null when the column is not under it. */
    List<ColumnGroup> pathTo(TableColumn column) {
        for (Object child : _children) {
            if (child == column) {
                List<ColumnGroup> path = new ArrayList<>();
                path.add(this);
                return path;
            }
            if (child instanceof ColumnGroup) {
                List<ColumnGroup> sub = ((ColumnGroup) child).pathTo(column);
                if (sub != null) {
                    sub.add(0, this);
                    return sub;
                }
            }
        }
        return null;
    }

    boolean contains(TableColumn column) {
        return pathTo(column) != null;
    }

    Component rendererComponent(JTable table) {
        Component c = _renderer.getTableCellRendererComponent(table, _headerValue, false, false, -1, -1);
        if (_background != null) {
            c.setBackground(_background);
            if (c instanceof JComponent) {
                ((JComponent) c).setOpaque(true);
            }
        }
        if (_foreground != null) {
            c.setForeground(_foreground);
        }
        return c;
    }

    int getHeight(JTable table) {
        Dimension d = rendererComponent(table).getPreferredSize();
        return Math.max(d.height, table.getRowHeight());
    }
}
