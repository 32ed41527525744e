package hec.wqenginecore.flowtable;

/**
 * The character range of one column of a fixed-width flow table, and the units given for it in
 * parentheses in the units row. Columns are laid out left to right: each new one starts where the
 * one before it ends.
 */
public class ColumnDefinition {
    private int _start;
    private int _end;
    private String _columnUnits;

    /**
     * Moves the start to the first non-space character at or after it.
     */
    public void findColumnStartBySpaces(String line) {
        _start = skipSpaces(line, _start);
    }

    /**
     * Ends the column after the first word at or after its start, such as a header title.
     */
    public void findColumnEndBySpaces(String line) {
        int i = skipSpaces(line, _start);
        while (i < line.length() && line.charAt(i) != ' ') {
            i++;
        }
        _end = i;
    }

    /**
     * Ends the column after the first "(units)" at or after its start in the units row.
     */
    public void findColumnEndByUnitsParens(String unitsRow) {
        int open = unitsRow.indexOf('(', _start);
        int close = open < 0 ? -1 : unitsRow.indexOf(')', open);
        _end = close < 0 ? unitsRow.length() : close + 1;
    }

    /**
     * Takes the units in the column's parentheses of the units row, in lower case, e.g. "(Sq Ft)"
     * gives "sq ft".
     */
    public void findColumnUnits(String unitsRow) {
        int open = unitsRow.indexOf('(', _start);
        int close = open < 0 ? -1 : unitsRow.indexOf(')', open);
        _columnUnits = close < 0 ? "" : unitsRow.substring(open + 1, close).trim().toLowerCase();
    }

    public String getColumnUnits() {
        return _columnUnits;
    }

    /**
     * A new column that starts where this one ends.
     */
    public ColumnDefinition after() {
        ColumnDefinition next = new ColumnDefinition();
        next._start = _end;
        next._end = _end;
        return next;
    }

    /**
     * The trimmed text of the line in this column's range; "" when the line is shorter.
     */
    public String parseValueForColumn(String line) {
        if (_start >= line.length()) {
            return "";
        }
        return line.substring(_start, Math.min(_end, line.length())).trim();
    }

    private static int skipSpaces(String line, int from) {
        int i = from;
        while (i < line.length() && line.charAt(i) == ' ') {
            i++;
        }
        return i;
    }
}
