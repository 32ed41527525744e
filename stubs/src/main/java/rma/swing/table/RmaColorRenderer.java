// Stand-in for the maker's UI library: renders a Color cell as a swatch.
package rma.swing.table;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

public class RmaColorRenderer extends DefaultTableCellRenderer {
    @Override
    protected void setValue(Object value) {
        setText("");
        setBackground(value instanceof Color ? (Color) value : null);
    }
}
