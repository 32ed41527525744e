/*
 * Dialog that wraps a DecisionIntervalPanel for editing a reservoir decision interval. The
 * constructor builds the panel, fills it from the selected time, display name and decision
 * schedule, then clears the modified flag. OK has the panel save its values and sets _isOK; Cancel
 * leaves it false, and callers check isOK() after the dialog closes.
 */
package hec.rss.client;

import hec.rss.model.DecisionSch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;

public class ResDecisionIntervalEditor extends RmaJDialog {
	DecisionIntervalPanel _intervalPanel;

	private ButtonCmdPanel _cmdPanel;

	boolean _isOK = false;

	/**
	 * Builds no controls, so _intervalPanel stays null unless createPanel is called.
	 */
	public ResDecisionIntervalEditor() {
	}

	public ResDecisionIntervalEditor(ReservoirJFrame desktop, boolean modal,
			String timeSelected, String displayName, DecisionSch decSch) {
		super(desktop, modal);
		createPanel();
		_intervalPanel.fillForm(timeSelected, displayName, decSch);
		// Cleared after filling so the loaded values do not count as user edits.
		setModified(false);
	}

	void createPanel() {
		setTitle("Reservoir Decision Interval Editor");
		GridBagConstraints cons;
		getContentPane().setLayout(new GridBagLayout());
		_intervalPanel = new DecisionIntervalPanel();
		_intervalPanel.createControls();
		cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.weightx = 1.0;
		cons.weighty = 1.0;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(_intervalPanel, cons);

		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		cons = new GridBagConstraints();
		cons.gridx = 0;
		// GridBagLayout skips the empty rows between, so the buttons sit directly below the
		// interval panel.
		cons.gridy = 7;
		cons.weightx = 1.0;
		cons.weighty = 0.0;
		cons.gridwidth = 1;
		cons.anchor = GridBagConstraints.SOUTHEAST;
		cons.insets = RmaInsets.insets(10, 5, 10, 5);
		getContentPane().add(_cmdPanel, cons);
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			public void buttonCmdActionPerformed(ActionEvent evt) {
				switch (evt.getID()) {
				// cancel
				case ButtonCmdPanel.CANCEL_BUTTON:
					setVisible(false);
					setModified(false);
					_isOK = false;
					break;
				// OK
				case ButtonCmdPanel.OK_BUTTON:
					// The panel's values are saved before the dialog is hidden, so _isOK is true
					// only after a save.
					_intervalPanel.savePanel();
					_isOK = true;
					setVisible(false);
					setModified(false);
					break;
				}
			}
		});

		this.pack();
		setLocation();
	}

	public boolean isOK() {
		return _isOK;
	}
}
