/*
 * Routes the dialog's command buttons. Apply saves the form, Cancel marks the dialog canceled and
 * hides it, and OK hides it as not canceled only after the save succeeds.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;

/**
 * This class implements ButtonCmdPanelListener interface to handle button action events.
 */
class SelectPlotVariablesJDialog$4
  implements ButtonCmdPanelListener
{
  private SelectPlotVariablesJDialog dialog;
  
  SelectPlotVariablesJDialog$4(SelectPlotVariablesJDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void buttonCmdActionPerformed(ActionEvent event)
  {
    switch (event.getID())
    {
    case ButtonCmdPanel.APPLY_BUTTON: 
      dialog.saveForm();
      break;
    case ButtonCmdPanel.CANCEL_BUTTON: 
      dialog._canceled = true;
      dialog.setVisible(false);
      break;
    case ButtonCmdPanel.OK_BUTTON: 
      // A failed save leaves the dialog open and _canceled untouched, so the user can correct the
      // form and try again.
      if (dialog.saveForm())
      {
        dialog._canceled = false;
        dialog.setVisible(false);
      }
      break;
    }
  }
}
