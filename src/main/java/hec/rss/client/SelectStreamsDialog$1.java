package hec.rss.client;

import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanelListener;

class SelectStreamsDialog$1
  implements ButtonCmdPanelListener
{
  @Override
  public void buttonCmdActionPerformed(ActionEvent ae)
  {
    switch (ae.getID())
    {
    // The flag is set before hiding, so callers see it once the modal dialog returns. Other IDs
    // are ignored.
    case 4: 
      dialog._canceled = true;
      dialog.setVisible(false);
      break;
    case 8: 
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
