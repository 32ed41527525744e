/*
 * Handles the habitat dialog's OK and Cancel buttons. Cancel sets the canceled flag and hides the
 * dialog. OK saves the form into the model, clears the flag and hides the dialog. Other button IDs
 * do nothing.
 */
package hec.rss.plugins.w2.client;

import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;

class HabitatVolumeEditor$1 implements ButtonCmdPanelListener {

    private HabitatVolumeEditor owner;

    HabitatVolumeEditor$1(HabitatVolumeEditor editor) {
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
