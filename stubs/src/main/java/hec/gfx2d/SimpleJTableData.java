// Stand-in for the maker's plot library: a curve read from two columns of a table, read again when the
// table changes.
package hec.gfx2d;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelListener;

import hec.data.ParamDouble;
import rma.swing.RmaJTable;

public class SimpleJTableData extends G2dData {
    private transient RmaJTable _sourceTable;
    private int _sourceX;
    private int _sourceY;
    private double[] _x = new double[0];
    private double[] _y = new double[0];
    private final transient TableModelListener _listener = e -> readTable();
    /** The first table row read (rows above it, such as a header row, are skipped). */
    protected int _startRow = 0;

    public void setStartRow(int row) {
        _startRow = Math.max(0, row);
    }

    /** Plots column yCol against column xCol of the table (null clears the curve). */
    public void setData(RmaJTable table, int xCol, int yCol) {
        if (_sourceTable != null) {
            _sourceTable.getModel().removeTableModelListener(_listener);
        }
        _sourceTable = table;
        _sourceX = xCol;
        _sourceY = yCol;
        if (table != null) {
            table.getModel().addTableModelListener(_listener);
        }
        readTable();
    }

    /** Empties the curve. */
    public void clearData() {
        setData(null, 0, 0);
    }

    protected void readTable() {
        List<double[]> pts = new ArrayList<>();
        if (_sourceTable != null) {
            for (int r = _startRow; r < _sourceTable.getModel().getRowCount(); r++) {
                double x = cellValue(_sourceTable.getModel().getValueAt(r, _sourceX), _sourceX);
                double y = cellValue(_sourceTable.getModel().getValueAt(r, _sourceY), _sourceY);
                if (ok(x) && ok(y)) {
                    pts.add(new double[] {x, y});
                }
            }
        }
        _x = new double[pts.size()];
        _y = new double[pts.size()];
        for (int i = 0; i < pts.size(); i++) {
            _x[i] = pts.get(i)[0];
            _y[i] = pts.get(i)[1];
        }
        notifyChanged();
    }

    /** A cell as a number (NaN when it is none). */
    protected double cellValue(Object v, int column) {
        if (v instanceof ParamDouble) {
            return ((ParamDouble) v).getValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? Double.NaN : Double.parseDouble(v.toString().trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public double[] getXValues() {
        return _x;
    }

    @Override
    public double[] getYValues(int curve) {
        return _y;
    }
}
