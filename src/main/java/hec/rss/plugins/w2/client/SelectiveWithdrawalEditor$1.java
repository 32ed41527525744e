/*
 * Handles the selective withdrawal dialog's OK and Cancel buttons. Cancel sets the canceled flag
 * and hides the dialog. OK saves the target temperature into the model, clears the flag and hides
 * it.
 */
package hec.rss.plugins.w2.client;

import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;

class SelectiveWithdrawalEditor$1 implements ButtonCmdPanelListener {

    private SelectiveWithdrawalEditor owner;

    SelectiveWithdrawalEditor$1(SelectiveWithdrawalEditor editor) {
        this.owner = editor;
    }

    public void buttonCmdActionPerformed(ActionEvent event) {
        switch (event.getID()) {
            case ButtonCmdPanel.CANCEL_BUTTON:
                // cancel
                this.owner._canceled = true;
                this.owner.setVisible(false);
                break;
            case ButtonCmdPanel.OK_BUTTON:
                // OK
                this.owner.saveForm();
                this.owner._canceled = false;
                this.owner.setVisible(false);
        }

    }
}
