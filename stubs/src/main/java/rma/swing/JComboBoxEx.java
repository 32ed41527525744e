// Stand-in for the maker's UI library: combo box that can add an item only once.
package rma.swing;

import javax.swing.JComboBox;

public class JComboBoxEx<E> extends JComboBox<E> {
    /** Adds the item unless the box already has an equal one. */
    public void addItemExclusive(E item) {
        for (int i = 0; i < getItemCount(); i++) {
            Object o = getItemAt(i);
            if (o == null ? item == null : o.equals(item)) {
                return;
            }
        }
        addItem(item);
    }
}
