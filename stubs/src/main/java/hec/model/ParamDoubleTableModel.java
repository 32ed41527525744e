// Stand-in for the maker's hec.model.ParamDoubleTableModel: a table whose parameter columns hold ParamDouble values.
package hec.model;

import java.util.Arrays;
import java.util.Vector;

/** Columns with a parameter id (not -1) hold numbers as ParamDouble values of that parameter. */
public class ParamDoubleTableModel extends CellTableModel {
    public ParamDoubleTableModel(String[] columnNames, int[] parameterIds, boolean[] editable) {
        super(columnNames, editable);
        setColumnParameters(parameterIds);
    }

    @Override
    boolean isNumericColumn(int col) {
        return getColumnParameter(col) >= 0;
    }

    /** Replaces the rows; each row an array of cells. */
    public void setData(Object[][] data) {
        Vector<Vector<Object>> v = new Vector<>();
        for (Object[] r : data) {
            v.add(new Vector<>(r == null ? Arrays.asList() : Arrays.asList(r)));
        }
        replaceRows(v);
    }

    public void setData(String[][] data) {
        setData((Object[][]) data);
    }

    /** Replaces the rows; each element a Vector of the row's cells. */
    public void setData(Vector data) {
        replaceRows(data);
    }
}
