// Stand-in for the maker's UI library: a table edit (paste, cut, fill, row insert...) over a cell range.
package rma.swing.event;

import java.util.EventObject;

import rma.swing.table.CellLocation;

public class TableUpdateEvent extends EventObject {
    public static final int EDIT = 0;
    public static final int COPY = 1;
    public static final int CUT = 2;
    public static final int PASTE = 3;
    public static final int CLEAR = 4;
    public static final int FILL = 5;
    public static final int INSERT_ROWS = 6;
    public static final int DELETE_ROWS = 7;
    public static final int APPEND_ROWS = 8;

    private final int _reason;
    private final CellLocation _start;
    private final CellLocation _stop;

    public TableUpdateEvent(Object source, int reason, CellLocation start, CellLocation stop) {
        super(source);
        _reason = reason;
        _start = start;
        _stop = stop;
    }

    public int getChangeReason() {
        return _reason;
    }

    /** {row, column} of the first cell changed. */
    public int[] getStartPosition() {
        return _start == null ? null : new int[] {_start.getRow(), _start.getCol()};
    }

    /** {row, column} of the last cell changed. */
    public int[] getStopPosition() {
        return _stop == null ? null : new int[] {_stop.getRow(), _stop.getCol()};
    }
}
