/*
 * A table model for picking constituents, with a selection checkbox column, the constituent
 * object, and its name, library, display name and unit. Rows come from the constructor, or from
 * addUserDefinedConstituentRow, which appends an empty constituent marked with the "User Defined"
 * library name. That library name decides which cells are editable. Edits reach the constituent
 * only when it is a WQConstituent. Callers read the live row list through getRows.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.client.constituentSet.ConstituentTableModel;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqengineimpl.WQConstituent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import rma.swing.table.AbstractRmaTableModel;

public class AddConstituentTableModel extends AbstractRmaTableModel {

    /**
     * The logger is registered under ConstituentTableModel's class name, not this class's.
     */
    public static final Logger logger = Logger.getLogger(ConstituentTableModel.class.getName());

    /**
     * The list index of each row is its table row index, and getValueAt, setValueAt and deleteRow
     * all index it directly.
     */
    private final List<AddConstituentTableRowItem> _rows = new ArrayList<>();

    /**
     * Only the public constructor calls this one; the header order here must match the column
     * numbers used in getValueAt and setValueAt.
     */
    private AddConstituentTableModel() {
        super();

        final String selected = WqI18n.create("ObsData.AddConstituent.TableColumn.Select").getText();
        final String obj = WqI18n.create("ObsData.AddConstituent.TableColumn.Obj").getText();
        final String cons = WqI18n.create("ObsData.AddConstituent.TableColumn.Cons").getText();
        final String lib = WqI18n.create("ObsData.AddConstituent.TableColumn.Lib").getText();
        final String disp = WqI18n.create("ObsData.AddConstituent.TableColumn.Disp").getText();
        final String units = WqI18n.create("ObsData.AddConstituent.TableColumn.Units").getText();

        m_columnNames = new String[]{
                selected,
                obj,
                cons,
                lib,
                disp,
                units
        };

    }

    /**
     * The row items are added as given and not copied, so changes to a constituent through this
     * model show in the caller's items too.
     */
    AddConstituentTableModel(List<AddConstituentTableRowItem> userDefinedConstituentRows) {
        this();
        _rows.addAll(userDefinedConstituentRows);
    }

    /**
     * The new row starts selected with an empty constituent, and fireTableDataChanged makes the
     * table redraw every row.
     */
    void addUserDefinedConstituentRow() {
        WQConstituent con = new WQConstituent();
        con.setLibraryName("User Defined"); // don't i18n
        this._rows.add(new AddConstituentTableRowItem(true, con));
        fireTableDataChanged();
    }

    @Override
    public Class<?> getColumnClass(int c) {
        if (c == 0) {
            return Boolean.class;
        }
        return String.class;
    }

    /**
     * Column 0 is editable in every row; in a "User Defined" row every column except the library
     * (3) is editable. For example, (row of a library constituent, col 2) gives false, and
     * (user-defined row, col 2) gives true.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        boolean editable = false;
        if (col == 0) {
            editable = true;
        }

        if ("User Defined".equals(_rows.get(row).getConstituent().getLibraryName())) {  // don't i18n
            if (col == 3) {
                editable = false;
            } else {
                editable = true;
            }
        }
        return editable;
    }

    @Override
    public int getRowCount() {
        return _rows.size();
    }

    /**
     * Gives null for a row index out of range, a row whose constituent is null, or a column above
     * 5; column 1 returns the Constituent object itself.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object result = null;
        if (rowIndex >= 0 && rowIndex < _rows.size()) {
            Constituent con = _rows.get(rowIndex).getConstituent();
            if (con != null) {
                switch (columnIndex) {
                    case 0:
                        result = _rows.get(rowIndex).getSelected();
                        break;
                    case 1:
                        result = con;
                        break;
                    case 2:
                        result = con.getName();
                        break;
                    case 3:
                        result = con.getLibraryName();
                        break;
                    case 4:
                        result = con.getDisplayName();
                        break;
                    case 5:
                        result = con.getUnit();
                        break;
                    default:
                        result = null;
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Rows whose constituent is not a WQConstituent ignore every edit, including the checkbox. For
     * text columns, String.valueOf turns a null value into the text "null".
     */
    @Override
    public void setValueAt(Object o, int row, int col) {
        if (row >= 0 && row < _rows.size()) {
            AddConstituentTableRowItem item = _rows.get(row);
            Constituent con = item.getConstituent();
            if (con instanceof WQConstituent) {
                WQConstituent wqcon = (WQConstituent) con;
                switch (col) {
                    case 0:
                        if (o instanceof Boolean) {
                            boolean v = ((Boolean) o).booleanValue();
                            _rows.get(row).setSelected(v);
                        }
                        break;
                    case 1:
                        // the constituent object itself is never replaced
                        break;
                    case 2:
                        wqcon.setName(String.valueOf(o));
                        break;
                    case 3:
                        wqcon.setLibraryName(String.valueOf(o));
                        break;
                    case 4:
                        wqcon.setDisplayName(String.valueOf(o));
                        break;
                    case 5:
                        wqcon.setUnit(String.valueOf(o));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The argument is a row index despite its name. A negative index returns before any event is
     * fired.
     */
    public void deleteRow(int colIndex) {
        if (colIndex < 0) {
            return;
        }
        if (colIndex < this._rows.size()) {
            this._rows.remove(colIndex);
        }
        this.fireTableRowsDeleted(colIndex, colIndex);
    }

    public void clearAll() {
        _rows.clear();
        this.fireTableDataChanged();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it bypass the table
     * events.
     */
    protected List<AddConstituentTableRowItem> getRows() {
        return this._rows;
    }

}
