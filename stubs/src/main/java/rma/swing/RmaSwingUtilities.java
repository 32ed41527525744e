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

    /**
     * Empties the text fields and unchecks the check boxes in c. Combo boxes keep their selection: the
     * form's listeners read a selected item, and the form is filled again after it is cleared.
     */
    public static void clearForm(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextComponent) {
                ((JTextComponent) child).setText("");
            } else if (child instanceof javax.swing.JCheckBox) {
                ((AbstractButton) child).setSelected(false);
            } else if (child instanceof Container && !(child instanceof JComboBox)) {
                clearForm((Container) child);
            }
        }
    }
}
