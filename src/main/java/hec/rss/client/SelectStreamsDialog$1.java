/*
 * Hides the streams dialog on OK or Cancel, first recording in the dialog's _canceled flag which
 * was pressed so the caller can read isCanceled after the modal dialog returns.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;

class SelectStreamsDialog$1
  implements ButtonCmdPanelListener
{
  @Override
  public void buttonCmdActionPerformed(ActionEvent ae)
  {
    switch (ae.getID())
    {
    case ButtonCmdPanel.CANCEL_BUTTON: 
      dialog._canceled = true;
      dialog.setVisible(false);
      break;
    case ButtonCmdPanel.OK_BUTTON: 
      dialog._canceled = false;
      dialog.setVisible(false);
    }
  }
  
  private SelectStreamsDialog dialog;
  
  SelectStreamsDialog$1(SelectStreamsDialog streamsDialog)
  {
    dialog = streamsDialog;
  }
}
