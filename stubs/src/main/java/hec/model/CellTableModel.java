// Stand-in helper for the maker's hec.model table models: numeric cells held as ParamDouble values.
package hec.model;

import hec.data.ParamDouble;

import java.util.Vector;

import rma.swing.table.RmaTableModel;
import rma.util.RMAConst;

/**
 * Cells written to a numeric column (one with a parameter, or every column when all are
 * numeric) become ParamDouble values of the column's parameter in the model's unit system;
 * blank text and null stay as they are. With blank rows asked for, the model keeps one empty
 * row after the last filled one.
 */
abstract class CellTableModel extends RmaTableModel {
    private boolean _addBlankRows;

    CellTableModel(String[] columnNames, boolean[] editable) {
        super(columnNames, 0, editable, null);
    }

    /** Whether a column holds numbers. */
    abstract boolean isNumericColumn(int col);

    public void setShouldAddBlankRows(boolean add) {
        _addBlankRows = add;
        ensureBlankRow();
    }

    /** The model itself: the table model holding the cells. */
    public RmaTableModel getModel() {
        return this;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        super.setValueAt(toCell(value, col), row, col);
        if (row == getRowCount() - 1) {
            ensureBlankRow();
        }
    }

    /** Puts every cell of the rows through the column conversion. */
    @SuppressWarnings("unchecked")
    void replaceRows(Vector<?> newRows) {
        rows.clear();
        for (Object r : newRows) {
            Vector<Object> row = new Vector<>();
            Vector<?> src = r instanceof Vector ? (Vector<?>) r : new Vector<>();
            for (int c = 0; c < Math.max(getColumnCount(), src.size()); c++) {
                row.add(toCell(c < src.size() ? src.get(c) : null, c));
            }
            rows.add(row);
        }
        ensureBlankRow();
        fireTableDataChanged();
    }

    /** Converts the ParamDouble cells to the unit system as it changes. */
    @Override
    public void setUnitSystem(int unitSystem) {
        for (Object r : rows) {
            for (Object cell : (Vector<?>) r) {
                if (cell instanceof ParamDouble) {
                    ParamDouble pd = (ParamDouble) cell;
                    if (pd.getUnitSystem() != unitSystem) {
                        pd.setValue(pd.convertToUnitSystem(unitSystem));
                        pd.setUnitSystem(unitSystem);
                    }
                }
            }
        }
        super.setUnitSystem(unitSystem);
        fireTableDataChanged();
    }

    Object toCell(Object value, int col) {
        if (value == null || value instanceof ParamDouble || !isNumericColumn(col)) {
            return value;
        }
        if (value instanceof String && ((String) value).trim().isEmpty()) {
            return value;
        }
        double v = number(value);
        if (!RMAConst.isValidValue(v) && !(value instanceof Number)) {
            return value;
        }
        return new ParamDouble(v, getColumnParameter(col), getUnitSystem());
    }

    /** A cell's number in the model's unit system, or RMAConst.UNDEF_DOUBLE when blank. */
    double cellValue(int row, int col) {
        return cellNumber(getValueAt(row, col));
    }

    /** A held cell's number, read from the rows whatever columns a subclass shows in front of them. */
    double heldCellValue(int row, int col) {
        Vector<?> r = getRow(row);
        return cellNumber(r != null && col < r.size() ? r.get(col) : null);
    }

    private double cellNumber(Object o) {
        if (o instanceof ParamDouble) {
            ParamDouble pd = (ParamDouble) o;
            return pd.getUnitSystem() == getUnitSystem() ? pd.getValue() : pd.convertToUnitSystem(getUnitSystem());
        }
        return number(o);
    }

    static double number(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof String) {
            try {
                return Double.parseDouble(((String) o).trim().replace(",", ""));
            } catch (NumberFormatException e) {
                return RMAConst.UNDEF_DOUBLE;
            }
        }
        return RMAConst.UNDEF_DOUBLE;
    }

    boolean isBlankRow(int row) {
        for (int c = 0; c < getColumnCount(); c++) {
            Object o = getValueAt(row, c);
            if (o != null && !o.toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void ensureBlankRow() {
        if (_addBlankRows && (getRowCount() == 0 || !isBlankRow(getRowCount() - 1))) {
            setNumRows(getRowCount() + 1);
        }
    }
}
