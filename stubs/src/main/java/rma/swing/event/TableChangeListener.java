// Stand-in for the maker's UI library: listener of edits made through a table's own commands.
package rma.swing.event;

public interface TableChangeListener {
    void tableDataChanged(TableUpdateEvent e);
}
