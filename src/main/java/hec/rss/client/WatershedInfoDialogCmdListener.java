/*
 * Reacts to the watershed info dialog's command panel: Close offers to add a pending comment, then
 * hides the dialog.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;

/*
* Listens for a button press and performs the appropriate action.
*/
class WatershedInfoDialogCmdListener implements ButtonCmdPanelListener
{

	private WatershedInfoDialog dialog;
	WatershedInfoDialogCmdListener( WatershedInfoDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

    public void buttonCmdActionPerformed( ActionEvent e )
    {
		switch(e.getID())
		{
			case ButtonCmdPanel.CLOSE_BUTTON:
				// The prompt runs before hiding, so the pending comment can still be added.
				dialog.saveOutStandingComment();
				dialog.setVisible(false);
				break;
		}
    }
}
