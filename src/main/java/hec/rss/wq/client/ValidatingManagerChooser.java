/*
 * A manager chooser whose New button goes ahead only when the optional accessory panel reports
 * valid input.
 */
package hec.rss.wq.client;

import hec.clientapp.client.ManagerChooser;

import java.awt.Window;
import java.awt.event.ActionEvent;

import rma.swing.RmaValidComponent;

class ValidatingManagerChooser extends ManagerChooser
{
  final RmaValidComponent accessoryPanel;

  ValidatingManagerChooser(WaterQualityMode mode, Window parent, boolean modal, int filter, long lastLoadedTime, RmaValidComponent accessoryPanel)
  {
    super(parent, modal, filter, lastLoadedTime);
    this.accessoryPanel = accessoryPanel;
  }

  @Override
  protected void buttonNew_Action(ActionEvent actionEvent)
  {
    // A null panel skips the check entirely; a false validity result silently cancels the New
    // action.
    if(accessoryPanel != null && !accessoryPanel.isValid(true))
    {
      return;
    }

    super.buttonNew_Action(actionEvent);
  }
}
