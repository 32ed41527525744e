// Stand-in for the maker's UI library: cell renderer that formats numbers with the table's precision
// (table client property "rmaPrecision" or "rmaPrecision<column>"), shows missing values as a given
// string, takes the RmaJTable's cell colors and fonts, or draws a given component in every cell.
package rma.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import hec.data.ParamDouble;
import rma.swing.RmaJTable;

public class RmaCellRenderer extends DefaultTableCellRenderer {
    private final JComponent _component;
    private String _missingString = "";
    private boolean _showCommas;

    public RmaCellRenderer() {
        _component = null;
    }

    /** Draws the component in every cell (a button shows the cell's text when it has none). */
    public RmaCellRenderer(JComponent component) {
        _component = component;
    }

    public void setMissingString(String missing) {
        _missingString = missing == null ? "" : missing;
    }

    public void setShowCommas(boolean show) {
        _showCommas = show;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        if (_component != null) {
            if (_component instanceof AbstractButton && value != null
                    && (((AbstractButton) _component).getText() == null
                            || ((AbstractButton) _component).getText().isEmpty())) {
                ((AbstractButton) _component).setText(value.toString());
            }
            return _component;
        }
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        int modelColumn = table == null || column < 0 ? column : table.convertColumnIndexToModel(column);
        if (value instanceof Number || value instanceof ParamDouble) {
            setText(format(table, value, modelColumn));
            setHorizontalAlignment(RIGHT);
        }
        if (table != null) {
            Object align = table.getClientProperty("rmaAlignment" + modelColumn);
            if (align == null) {
                align = table.getClientProperty("rmaAlignment");
            }
            if (align instanceof Integer) {
                setHorizontalAlignment((Integer) align);
            }
        }
        if (table instanceof RmaJTable && row >= 0 && column >= 0) {
            RmaJTable t = (RmaJTable) table;
            if (!isSelected) {
                Color bg = t.getCellBackground(row, column);
                setBackground(bg != null ? bg : table.getBackground());
                Color fg = t.getCellForeground(row, column);
                setForeground(fg != null ? fg : table.getForeground());
            }
            Font f = t.getCellFont(row, column);
            setFont(f != null ? f : table.getFont());
        }
        return this;
    }

    private String format(JTable table, Object value, int column) {
        double v;
        int precision = -1;
        if (value instanceof ParamDouble) {
            v = ((ParamDouble) value).getValue();
            precision = ((ParamDouble) value).getPrecision();
        } else {
            v = ((Number) value).doubleValue();
        }
        if (Double.isNaN(v) || Double.isInfinite(v) || v <= -3.4e38) {
            return _missingString;
        }
        if (table != null) {
            Object p = table.getClientProperty("rmaPrecision" + column);
            if (p == null && precision < 0) {
                p = table.getClientProperty("rmaPrecision");
            }
            if (p instanceof Integer && (Integer) p >= 0) {
                precision = (Integer) p;
            }
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            precision = 0;
        }
        StringBuilder pattern = new StringBuilder(_showCommas ? "#,##0" : "0");
        if (precision > 0) {
            pattern.append('.').append("0".repeat(precision));
        } else if (precision < 0) {
            pattern.append(".##########");
        }
        return new DecimalFormat(pattern.toString()).format(v);
    }
}
