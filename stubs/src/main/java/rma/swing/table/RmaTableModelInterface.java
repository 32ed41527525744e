// Stand-in for the maker's UI library: table model whose columns carry parameters and a unit system.
package rma.swing.table;

import java.util.Vector;

import javax.swing.table.TableModel;

public interface RmaTableModelInterface extends TableModel {
    /** The parameter id of the column's values, or -1. */
    int getColumnParameter(int column);

    int getUnitSystem();

    /** The rows, each a Vector of the row's values. */
    Vector getDataVector();

    void setColumnClass(int column, Class<?> c);
}
