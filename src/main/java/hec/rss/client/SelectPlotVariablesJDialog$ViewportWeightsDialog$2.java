/*
 * Handles the weights dialog's button commands by event id: id 8 saves and falls through to hide
 * the dialog as id 4 does, and id 2 saves and clears the modified flag on success while leaving
 * the dialog open.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanelListener;

class SelectPlotVariablesJDialog$ViewportWeightsDialog$2
  implements ButtonCmdPanelListener
{
  @Override
  public void buttonCmdActionPerformed(ActionEvent ae)
  {
    int id = ae.getID();
    switch (id)
    {
    case 8:
      if (!weightsDialog.saveForm()) {
        return;
      }
    // A failed save returns above, so only a successful save reaches this shared hide.
    case 4:
      weightsDialog.setVisible(false);
      break;
    case 2:
      if (weightsDialog.saveForm()) {
        weightsDialog.setModified(false);
      }
      break;
    }
  }
  
  private SelectPlotVariablesJDialog$ViewportWeightsDialog weightsDialog = null;
  private SelectPlotVariablesJDialog parentDialog;
  
  SelectPlotVariablesJDialog$ViewportWeightsDialog$2(SelectPlotVariablesJDialog$ViewportWeightsDialog viewportWeightsDialog, SelectPlotVariablesJDialog plotVariablesDialog)
  {
    weightsDialog = viewportWeightsDialog;
    parentDialog = plotVariablesDialog;
  }
}
