// Stand-in for the maker's UI library: date-time cell editor.
package rma.swing.table;

public class RmaDateTimeEditor extends RmaCellEditor {
}
