/*
 * Base dialog that records whether it closed by OK. OK sets the flag and closes, while Cancel and
 * the window close box both go through cmdCancelAction, which asks to save when the dialog is
 * modified. Subclasses must create _cmdButtonPanel before calling addActionListeners.
 */
package hec.rss.client;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaJDialog;
import rma.util.RMAIO;

abstract class AskToSaveDialogBase extends RmaJDialog {
  ButtonCmdPanel _cmdButtonPanel;
  private boolean _okClicked;

  AskToSaveDialogBase(Dialog parent, boolean modal) {
    super(parent, modal);
  }

  void addActionListeners() {
    // The anonymous adapter gets the dialog through init, which returns the adapter itself so it
    // can be registered in one expression.
    addWindowListener(new WindowAdapter() {
      private AskToSaveDialogBase dialog;

      public WindowAdapter init(AskToSaveDialogBase dialog) {
        this.dialog = dialog;
        return this;
      }

      @Override
      public void windowClosing(WindowEvent e) {
        dialog.cmdCancelAction();
      }
    }.init(this));
    _cmdButtonPanel.addCmdPanelListener(e -> buttonCmdActionPerformed(e));
  }

  boolean isDialogValid() {
    return true;
  }

  private void buttonCmdActionPerformed(ActionEvent e) {
    if ( e.getID() == ButtonCmdPanel.OK_BUTTON ) {
      cmdOKAction();
    } else if ( e.getID() == ButtonCmdPanel.CANCEL_BUTTON ) {
      cmdCancelAction();
    }
  }

  /**
   * Nothing happens while isDialogValid is false, so the dialog stays open; a modified dialog
   * defers to askToSave instead of closing.
   */
  final void cmdCancelAction() {
    if (this.isDialogValid()) {
      if (isModified()) {
        askToSave();
      } else {
        _okClicked = false;
        setVisible(false);
        dispose();
      }
    }
  }

  private void cmdOKAction() {
    _okClicked = true;
    setVisible(false);
    dispose();
  }

  private void askToSave() {
    int response = RMAIO.postYesNoCancelWarning(this, "Data Has Changed!\nWould you like to save?");
    // cancel leaves the dialog open
    if (response == JOptionPane.YES_OPTION) {
      // Answering Yes counts as OK, so wasCanceled returns false afterwards.
      _okClicked = true;
      setVisible(false);
      dispose();
    } else if (response == JOptionPane.NO_OPTION) {
      _okClicked = false;
      setVisible(false);
      dispose();
    }
  }

  /**
   * Returns true unless OK was pressed or Yes was answered in askToSave.
   */
  boolean wasCanceled() {
    if (_okClicked == false) {
      return true;
    } else {
      return false;
    }
  }

}
