// Stand-in for the maker's UI library: a table cell's row and column (and optionally its value).
package rma.swing.table;

public class CellLocation {
    private final int _row;
    private final int _col;
    private final Object _value;

    public CellLocation(int row, int col) {
        this(row, col, null);
    }

    public CellLocation(int row, int col, Object value) {
        _row = row;
        _col = col;
        _value = value;
    }

    public int getRow() {
        return _row;
    }

    public int getCol() {
        return _col;
    }

    public Object getValue() {
        return _value;
    }

    @Override
    public String toString() {
        return "[" + _row + "," + _col + "]";
    }
}
