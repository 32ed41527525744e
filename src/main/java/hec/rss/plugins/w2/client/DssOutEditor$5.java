/*
 * Handles the OK/Cancel panel. Cancel marks the editor canceled and hides it. OK saves the form
 * first, then clears the flag and hides it. Other event IDs do nothing.
 */
package hec.rss.plugins.w2.client;

import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;

class DssOutEditor$5 implements ButtonCmdPanelListener {
  private DssOutEditor editor;

  DssOutEditor$5(DssOutEditor editor) {
    this.editor = editor;
  }

  public void buttonCmdActionPerformed(ActionEvent evt) {
    switch (evt.getID()) {
      case ButtonCmdPanel.CANCEL_BUTTON:
        this.editor._canceled = true;
        this.editor.setVisible(false);
        break;
      case ButtonCmdPanel.OK_BUTTON:
        this.editor.saveForm();
        this.editor._canceled = false;
        this.editor.setVisible(false);
        break;
    } 
  }
}
