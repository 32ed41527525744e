// Stand-in for the maker's UI library: cell renderer with a fixed horizontal alignment.
package rma.swing.table;

public class AlignTableCellRenderer extends RmaCellRenderer {
    public AlignTableCellRenderer(int alignment) {
        setHorizontalAlignment(alignment);
    }
}
