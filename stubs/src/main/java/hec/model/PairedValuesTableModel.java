// Stand-in for the maker's hec.model.PairedValuesTableModel: a two-column x/y table of a PairedValues.
package hec.model;

import hec.data.ParamDouble;

import rma.util.RMAConst;

/** Column 0 holds the x values, column 1 the y values, as ParamDouble values. */
public class PairedValuesTableModel extends CellTableModel {
    private PairedValues _template;

    public PairedValuesTableModel(String[] columnNames, boolean[] editable) {
        super(columnNames, editable);
    }

    public PairedValuesTableModel(String[] columnNames, PairedValues pv, boolean[] editable) {
        this(columnNames, editable);
        setPairedValues(pv);
    }

    @Override
    boolean isNumericColumn(int col) {
        return true;
    }

    /** Fills the table with the pairs; the column parameters and unit system become the curve's. */
    public void setPairedValues(PairedValues pv) {
        _template = pv == null ? null : pv.clone();
        clearAll();
        if (pv == null) {
            setShouldAddBlankRows(false);
            return;
        }
        setColumnParameters(new int[] {pv.getParamXId(), pv.getParamYId()});
        super.setUnitSystem(pv.getUnitSystem());
        java.util.Vector<java.util.Vector<Object>> v = new java.util.Vector<>();
        for (int i = 0; i < pv.size(); i++) {
            java.util.Vector<Object> row = new java.util.Vector<>();
            row.add(new ParamDouble(pv.getXValue(i), pv.getParamXId(), pv.getUnitSystem()));
            row.add(new ParamDouble(pv.getYValue(i), pv.getParamYId(), pv.getUnitSystem()));
            v.add(row);
        }
        replaceRows(v);
    }

    /**
     * Puts the held rows with both an x and a y value into the curve, replacing its pairs (columns
     * a subclass shows in front of them are not read); the curve takes the table's unit system
     * and parameters (and the interpolation of the curve shown).
     */
    public void storeData(PairedValues pv) {
        pv.clearValues();
        if (_template != null) {
            pv.setInterpolationType(_template.getInterpolationType());
        }
        if (getColumnParameter(0) >= 0) {
            pv.setParamXId(getColumnParameter(0));
        }
        if (getColumnParameter(1) >= 0) {
            pv.setParamYId(getColumnParameter(1));
        }
        pv.setUnitSystem(getUnitSystem());
        for (int r = 0; r < getRowCount(); r++) {
            double x = heldCellValue(r, 0);
            double y = heldCellValue(r, 1);
            if (RMAConst.isValidValue(x) && RMAConst.isValidValue(y)) {
                pv.addPair(x, y);
            }
        }
    }
}
