// Stand-in for the maker's UI library: header renderer for multi-line headers ("\n") whose "%S" is
// replaced by the units of the column's parameter in the table's display unit system.
package rma.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import hec.data.ParamDouble;
import hec.data.Parameter;
import rma.services.ServiceLookup;

public class UnitsHeaderRenderer extends DefaultTableCellRenderer {
    public UnitsHeaderRenderer() {
        setHorizontalAlignment(CENTER);
    }

    /**
     * The header with "%S" replaced by the column's units when the column (a model index) has a
     * parameter, set or taken from its first ParamDouble cell; otherwise "%S" is left for subclasses.
     */
    protected String replaceUnitTemplate(JTable table, String header, int column) {
        if (header == null || !header.contains("%S") || table == null || column < 0) {
            return header;
        }
        int param = -1;
        Object params = table.getClientProperty("rmaColumnParameters");
        if (params instanceof int[] && column < ((int[]) params).length) {
            param = ((int[]) params)[column];
        }
        TableModel m = table.getModel();
        if (param < 0 && m instanceof RmaTableModelInterface) {
            param = ((RmaTableModelInterface) m).getColumnParameter(column);
        }
        for (int row = 0; param < 0 && column < m.getColumnCount() && row < m.getRowCount(); row++) {
            Object value = m.getValueAt(row, column);
            if (value instanceof ParamDouble) {
                param = ((ParamDouble) value).getParameterId();
            }
        }
        if (param < 0) {
            return header;
        }
        Object units = table.getClientProperty("rmaDisplayUnits");
        int system = units instanceof Integer ? (Integer) units
                : ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();
        return header.replace("%S", Parameter.getUnitsStringForSystem(param, system));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        int modelColumn = table == null || column < 0 ? column : table.convertColumnIndexToModel(column);
        String text = replaceUnitTemplate(table, value == null ? "" : value.toString(), modelColumn);
        super.getTableCellRendererComponent(table, null, false, false, row, column);
        setText(multiLine(text));
        if (table != null && table.getTableHeader() != null) {
            setFont(table.getTableHeader().getFont());
            setForeground(table.getTableHeader().getForeground());
            setBackground(table.getTableHeader().getBackground());
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }

    /** Text with line breaks as HTML so a label shows all lines. */
    static String multiLine(String text) {
        if (text == null || !text.contains("\n")) {
            return text;
        }
        StringBuilder sb = new StringBuilder("<html><center>");
        for (String line : text.split("\n", -1)) {
            if (sb.length() > 14) {
                sb.append("<br>");
            }
            sb.append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        return sb.append("</center></html>").toString();
    }
}
