// Stand-in for the maker's UI library: table of identifiers (name, description, and in the file mode their file).
package hec.client;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import hec.io.Identifier;

public class IdentifierTableModel extends AbstractTableModel {
    private final Vector _identifiers;
    private final boolean _showFile;

    /** @param mode 0 shows name and description; other modes also the file */
    public IdentifierTableModel(Vector identifiers, int mode) {
        _identifiers = identifiers == null ? new Vector() : identifiers;
        _showFile = mode != 0;
    }

    @Override
    public int getRowCount() {
        return _identifiers.size();
    }

    @Override
    public int getColumnCount() {
        return _showFile ? 3 : 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Name" : column == 1 ? "Description" : "File";
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object o = _identifiers.get(row);
        if (!(o instanceof Identifier)) {
            return column == 0 ? String.valueOf(o) : "";
        }
        Identifier id = (Identifier) o;
        return column == 0 ? id.getName() : column == 1 ? id.getDescription() : id.getPath();
    }
}
