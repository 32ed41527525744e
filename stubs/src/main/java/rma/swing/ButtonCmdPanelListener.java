// Stand-in for the maker's UI library: listener of a command button row.
package rma.swing;

import java.awt.event.ActionEvent;

public interface ButtonCmdPanelListener {
    /** e.getID() is the flag of the button pressed. */
    void buttonCmdActionPerformed(ActionEvent e);
}
