// Stand-in for the maker's hec.model.PairedValuesExtTableModel: an x column and one column a curve of a PairedValuesExt.
package hec.model;

import hec.data.ParamDouble;

import java.util.Vector;

import rma.util.RMAConst;

/**
 * Column 0 holds the x values, columns 1.. the curves' y values, as ParamDouble values. A row
 * is stored when it has an x value and every y value; with empty y saved as undefined, rows
 * with an x value are stored with the missing y values undefined. The curves are labelled
 * with the y column names.
 */
public class PairedValuesExtTableModel extends CellTableModel {
    private boolean _saveEmptyYAsUndefined;

    public PairedValuesExtTableModel(String[] columnNames, boolean[] editable) {
        super(columnNames, editable);
    }

    public PairedValuesExtTableModel(String[] columnNames, PairedValuesExt pve, boolean[] editable) {
        this(columnNames, editable);
        setPairedValues(pve);
    }

    @Override
    boolean isNumericColumn(int col) {
        return true;
    }

    public void setSaveEmptyYAsUndefined(boolean undefined) {
        _saveEmptyYAsUndefined = undefined;
    }

    /** Fills the table with the curves; the unit system becomes the curves'. */
    public void setPairedValues(PairedValuesExt pve) {
        clearAll();
        if (pve == null) {
            return;
        }
        int[] params = new int[getColumnCount()];
        java.util.Arrays.fill(params, pve.getParamYId());
        if (params.length > 0) {
            params[0] = pve.getParamXId();
        }
        setColumnParameters(params);
        super.setUnitSystem(pve.getUnitSystem());
        double[][] y = pve.getYData();
        Vector<Vector<Object>> v = new Vector<>();
        for (int i = 0; i < pve.size(); i++) {
            Vector<Object> row = new Vector<>();
            row.add(new ParamDouble(pve.getXValue(i), pve.getParamXId(), pve.getUnitSystem()));
            for (int c = 0; c < pve.getNumberCurves() && c + 1 < getColumnCount(); c++) {
                double value = y[c][i];
                row.add(RMAConst.isValidValue(value)
                        ? new ParamDouble(value, pve.getParamYId(), pve.getUnitSystem()) : null);
            }
            v.add(row);
        }
        replaceRows(v);
    }

    /** Puts the rows into the curves, replacing their values; one curve a y column. */
    public void storeData(PairedValuesExt pve) {
        int curves = Math.max(0, getColumnCount() - 1);
        pve.clearValues();
        pve.setNumY(curves);
        if (getColumnParameter(0) >= 0) {
            pve.setParamXId(getColumnParameter(0));
        }
        if (getColumnParameter(1) >= 0) {
            pve.setParamYId(getColumnParameter(1));
        }
        pve.setUnitSystem(getUnitSystem());
        String[] labels = new String[curves];
        for (int c = 0; c < curves; c++) {
            labels[c] = getColumnName(c + 1);
        }
        pve.setCurveLabels(labels);
        for (int r = 0; r < getRowCount(); r++) {
            double x = cellValue(r, 0);
            if (!RMAConst.isValidValue(x)) {
                continue;
            }
            double[] ys = new double[curves];
            boolean complete = true;
            for (int c = 0; c < curves; c++) {
                ys[c] = cellValue(r, c + 1);
                if (!RMAConst.isValidValue(ys[c])) {
                    complete = false;
                    ys[c] = RMAConst.UNDEF_DOUBLE;
                }
            }
            if (complete || _saveEmptyYAsUndefined) {
                pve.addPair(x, ys);
            }
        }
    }
}
