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
    /** The component drawn in the cell (this renderer, or the one given). */
    protected JComponent component;
    /** The cell's colors before selection (the table's, or the RmaJTable's cell colors). */
    protected Color backgroundColor;
    protected Color foregroundColor;
    /** Sets the text shown for a value. */
    protected final CellValue value = new CellValue();

    /** Sets the renderer's text for a value. */
    public class CellValue {
        public void setValue(Object v) {
            RmaCellRenderer.this.setValue(v);
        }
    }

    public RmaCellRenderer() {
        _component = null;
        component = this;
    }

    /** Draws the component in every cell (a button shows the cell's text when it has none). */
    public RmaCellRenderer(JComponent component) {
        _component = component;
        this.component = component;
    }

    /** Last step of rendering a cell, after text, alignment, colors and font are set: returns the component. */
    protected Component renderCellComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return component;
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
        backgroundColor = table == null ? getBackground() : table.getBackground();
        foregroundColor = table == null ? getForeground() : table.getForeground();
        if (table instanceof RmaJTable && row >= 0 && column >= 0) {
            RmaJTable t = (RmaJTable) table;
            Color bg = t.getCellBackground(row, column);
            Color fg = t.getCellForeground(row, column);
            backgroundColor = bg != null ? bg : backgroundColor;
            foregroundColor = fg != null ? fg : foregroundColor;
            if (!isSelected) {
                setBackground(backgroundColor);
                setForeground(foregroundColor);
            }
            Font f = t.getCellFont(row, column);
            setFont(f != null ? f : table.getFont());
        }
        return renderCellComponent(table, value, isSelected, row, column);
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
