// Stand-in for the maker's UI library: Swing helpers.
package rma.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

public class RmaSwingUtilities {
    private RmaSwingUtilities() {
    }

    /** Empties the text fields, unchecks the check boxes and clears the combo box selections in c. */
    public static void clearForm(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextComponent) {
                ((JTextComponent) child).setText("");
            } else if (child instanceof javax.swing.JCheckBox) {
                ((AbstractButton) child).setSelected(false);
            } else if (child instanceof JComboBox) {
                ((JComboBox<?>) child).setSelectedIndex(-1);
            } else if (child instanceof Container) {
                clearForm((Container) child);
            }
        }
    }
}
