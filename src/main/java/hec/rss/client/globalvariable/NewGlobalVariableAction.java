/*
 * Opens the dialog for creating a global variable of a fixed type, from a menu item or from
 * Ctrl+N. Before it opens, any unsaved edits in the editor's current panel can be saved.
 */
package hec.rss.client.globalvariable;

import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import rma.swing.RmaJPanel;

public class NewGlobalVariableAction extends AbstractAction {

    private GlobalVariableEditor _gve;
    private GlobalVariableType _type;

    public NewGlobalVariableAction(GlobalVariableEditor gve, GlobalVariableType type) {
        super("New...");
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_N);
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                KeyEvent.VK_N, InputEvent.CTRL_MASK));
        _gve = gve;
        _type = type;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        newMenuAction();
    }

    public void newMenuAction() {
        RmaJPanel activePanel = _gve.getSelectedPanel();
        // The save prompt appears only when a panel is open and marked modified.
        if (activePanel != null && activePanel.isModified()) {
            GlobalVariable selectedVar = _gve.getSelectedGlobalVariable();

            int status = JOptionPane.showConfirmDialog(_gve, "Would you like to save Global Variable " + selectedVar + "?", "Save Global Variable", JOptionPane.YES_NO_OPTION);
            if (status == JOptionPane.YES_OPTION) {
                // If the user chooses Yes and the save fails, the action stops and no dialog
                // opens. If the user chooses No, the action goes on and the edits are not saved
                // here.
                if (!_gve.saveCurrentPanel()) {
                    return;
                }

            }
        }

        NewGlobalVariableDialog dialog = new NewGlobalVariableDialog(_gve);
        // The type comes from the folder that built this action, so the dialog creates a variable
        // of that folder's kind.
        dialog.setGlobalVariableType(_type);
        dialog.setVisible(true);

    }
}
