/*
 * Shows a resizable dialog that hosts a SelectGCPanel above an OK/Cancel button row, and passes
 * the reservoir, form filling, clearing and saving calls straight to that panel. OK saves the
 * panel, marks the dialog as accepted and hides it. Cancel only hides it, so callers read isOK()
 * after the dialog closes to learn whether the changes were saved.
 */
package hec.rss.client;

import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;

public class SelectGCJDialog extends RmaJDialog {
	SelectGCPanel _gcPanel;
	private ButtonCmdPanel _cmdPanel;
	boolean _canceled = false;
	boolean _isOk = false;
	Frame _frame;

	public SelectGCJDialog(Dialog owner, boolean modal) {
		super(owner, modal);
		buildControls();
	}

	public SelectGCJDialog(Dialog owner, boolean modal,
			DefaultJPanel parentPanel) {
		super(owner, modal);
		buildControls();
		// The panel exists only after buildControls() has run, so the parent panel can be set only
		// after that call.
		_gcPanel.setParentPanel(parentPanel);

	}

	public void setReservoir(ReservoirElement res, OpSet set) {
		_gcPanel.setReservoir(res, set);
	}

	public void fillForm(Vector gcNames) {
		_gcPanel.fillForm(gcNames);
	}

	@Override
	public void clearForm() {
		_gcPanel.clearForm();
	}

	public void saveForm() {
		_gcPanel.savePanel();
	}

	public boolean checkSaveBeforeClose() {
		return _gcPanel.checkSaveBeforeClose();
	}

	/**
	 * True once OK has been pressed. Cancel does not reset it, so a later Cancel still reports
	 * true.
	 */
	public boolean isOK() {
		return _isOk;
	}

	/**
	 * Method called by constructor to build the GUI.
	 */
	protected void buildControls() {
		// --------- build dialog controls ------------------------

		getContentPane().setLayout(new GridBagLayout());
		setTitle("Reservoir Guide Curve Editor");
		setResizable(true);

		// --------- add guide curve panel ------------------------
		_gcPanel = new SelectGCPanel();
		// The panel's controls are created before the panel is added to the content pane and
		// before pack() measures it.
		_gcPanel.createControls();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		// With both weights at 1.0 the panel takes all extra space on resize.
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(_gcPanel, gbc);

		// add the button command panel
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		// weighty stays 0, so the button row keeps its height.
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 5, 5, 5);
		getContentPane().add(_cmdPanel, gbc);
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			public void buttonCmdActionPerformed(ActionEvent evt) {
				switch (evt.getID()) {
				case ButtonCmdPanel.OK_BUTTON:
					_canceled = false;
					// Saving happens before _isOk is set and before the dialog is hidden, so the
					// panel's values are already stored when a caller of a modal dialog regains
					// control.
					_gcPanel.savePanel();
					_isOk = true;
					setVisible(false);
					break;
				case ButtonCmdPanel.CANCEL_BUTTON:
					_canceled = true;
					setVisible(false);
					break;
				} // end switch
			}
		});

		// pack() sizes the dialog from the preferred sizes of both rows.
		pack();
		setLocation();
	}

}
