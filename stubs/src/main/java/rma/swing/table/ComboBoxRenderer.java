// Stand-in for the maker's UI library: draws a cell as a combo box showing the cell's value.
package rma.swing.table;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ComboBoxRenderer extends JComboBox<Object> implements TableCellRenderer {
    public ComboBoxRenderer() {
        setBorder(null);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        removeAllItems();
        if (value != null) {
            addItem(value);
            setSelectedItem(value);
        }
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        return this;
    }
}
