// Stand-in for the maker's UI library: two tables with the same columns, the upper one fixed above the
// lower one, which scrolls; column widths follow each other.
package rma.swing.table;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;

import rma.swing.RmaJTable;

public class TwoTablesOneFixedPanel extends JPanel {
    private final RmaJTable _upper = new RmaJTable(this);
    private final RmaJTable _lower = new RmaJTable(this);

    public TwoTablesOneFixedPanel() {
        super(new BorderLayout());
        JScrollPane upper = _upper.getScrollPane();
        upper.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        upper.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        upper.setPreferredSize(new java.awt.Dimension(100, _upper.getRowHeight() * 3));
        JScrollPane lower = _lower.getScrollPane();
        lower.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        add(upper, BorderLayout.NORTH);
        add(lower, BorderLayout.CENTER);
        lower.getHorizontalScrollBar().addAdjustmentListener(
                e -> upper.getHorizontalScrollBar().setValue(e.getValue()));
        _lower.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnMarginChanged(ChangeEvent e) {
                TableColumnModel from = _lower.getColumnModel();
                TableColumnModel to = _upper.getColumnModel();
                for (int i = 0; i < from.getColumnCount() && i < to.getColumnCount(); i++) {
                    to.getColumn(i).setPreferredWidth(from.getColumn(i).getWidth());
                }
            }

            @Override
            public void columnAdded(TableColumnModelEvent e) {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
    }

    public RmaJTable getUpperTable() {
        return _upper;
    }

    public RmaJTable getLowerTable() {
        return _lower;
    }
}
