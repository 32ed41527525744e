// Stand-in for the maker's UI library: table header that draws column groups above the column headings.
package rma.swing.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GroupableTableHeader extends JTableHeader {
    private final List<ColumnGroup> _groups = new ArrayList<>();
    private boolean _drawColumnHeaders = true;
    private String[] _toolTips = new String[0];

    public GroupableTableHeader(TableColumnModel model) {
        super(model);
        setReorderingAllowed(false);
        setUI(new GroupUI());
    }

    @Override
    public void updateUI() {
        setUI(new GroupUI());
    }

    public void addColumnGroup(ColumnGroup group) {
        _groups.add(group);
        resizeAndRepaint();
    }

    /** The index-th top-level group, or null. */
    public ColumnGroup getColumnGroup(int index) {
        return index >= 0 && index < _groups.size() ? _groups.get(index) : null;
    }

    public void removeAllColumnGroups() {
        _groups.clear();
        resizeAndRepaint();
    }

    /** Whether the columns' own headings are drawn under the groups. */
    public void setDrawTableColumnHeaders(boolean draw) {
        _drawColumnHeaders = draw;
        resizeAndRepaint();
    }

    public void setToolTipStrings(String[] tips) {
        _toolTips = tips == null ? new String[0] : tips.clone();
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int view = columnAtPoint(e.getPoint());
        int col = view < 0 ? -1 : getColumnModel().getColumn(view).getModelIndex();
        return col >= 0 && col < _toolTips.length && _toolTips[col] != null ? _toolTips[col] : super.getToolTipText(e);
    }

    private List<ColumnGroup> groupsOf(TableColumn column) {
        for (ColumnGroup g : _groups) {
            List<ColumnGroup> path = g.pathTo(column);
            if (path != null) {
                return path;
            }
        }
        return new ArrayList<>();
    }

    private class GroupUI extends BasicTableHeaderUI {
        @Override
        public void paint(Graphics g, JComponent c) {
            TableColumnModel cm = header.getColumnModel();
            JTable table = header.getTable();
            if (cm.getColumnCount() == 0 || table == null) {
                return;
            }
            int height = header.getHeight();
            int columnHeight = columnHeight(table);
            Set<ColumnGroup> drawn = new HashSet<>();
            int x = 0;
            for (int i = 0; i < cm.getColumnCount(); i++) {
                TableColumn col = cm.getColumn(i);
                int y = 0;
                for (ColumnGroup group : groupsOf(col)) {
                    int gh = group.getHeight(table);
                    if (drawn.add(group)) {
                        int width = 0;
                        for (int j = i; j < cm.getColumnCount() && group.contains(cm.getColumn(j)); j++) {
                            width += cm.getColumn(j).getWidth();
                        }
                        paintCell(g, group.rendererComponent(table), new Rectangle(x, y, width, gh));
                    }
                    y += gh;
                }
                if (_drawColumnHeaders) {
                    TableCellRenderer r = col.getHeaderRenderer() != null ? col.getHeaderRenderer()
                            : header.getDefaultRenderer();
                    Component comp = r.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, -1, i);
                    paintCell(g, comp, new Rectangle(x, y, col.getWidth(), Math.max(columnHeight, height - y)));
                }
                x += col.getWidth();
            }
        }

        private void paintCell(Graphics g, Component comp, Rectangle r) {
            CellRendererPane pane = rendererPane;
            pane.paintComponent(g, comp, header, r.x, r.y, r.width, r.height, true);
        }

        private int columnHeight(JTable table) {
            if (!_drawColumnHeaders) {
                return 0;
            }
            int h = 0;
            TableColumnModel cm = header.getColumnModel();
            for (int i = 0; i < cm.getColumnCount(); i++) {
                TableColumn col = cm.getColumn(i);
                TableCellRenderer r = col.getHeaderRenderer() != null ? col.getHeaderRenderer()
                        : header.getDefaultRenderer();
                Component comp = r.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, -1, i);
                h = Math.max(h, comp.getPreferredSize().height);
            }
            return h;
        }

        @Override
        public Dimension getPreferredSize(JComponent c) {
            JTable table = header.getTable();
            TableColumnModel cm = header.getColumnModel();
            int width = 0;
            int groupHeight = 0;
            for (int i = 0; i < cm.getColumnCount(); i++) {
                width += cm.getColumn(i).getPreferredWidth();
                int h = 0;
                if (table != null) {
                    for (ColumnGroup group : groupsOf(cm.getColumn(i))) {
                        h += group.getHeight(table);
                    }
                }
                groupHeight = Math.max(groupHeight, h);
            }
            int h = groupHeight + (table == null ? 16 : columnHeight(table));
            return new Dimension(width, Math.max(h, 16));
        }
    }
}
