/*
 * Asks, after a time-series extract, whether the user wants to see the errors, with Yes and No on
 * the panel's OK and Cancel buttons, and records the answer in a canceled flag read through
 * wasCanceled. Every button press saves the state of the don't-show check box to the
 * NoShowExtractErrors application property. Once that property holds anything other than false,
 * setVisible(true) returns without showing the dialog and sets the flag as if No had been pressed.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.properties.HECProperties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDialog;

public class ExtractFailuresDialog extends RmaJDialog {
	
	private RmaJCheckBox _dontShowAgainCheck;
	private ButtonCmdPanel _cmdPanel;

	boolean _canceled;
	
	public ExtractFailuresDialog(Window parent) {
		super(parent,"Extract Errors",true);
		buildControls();
		addListeners();
		// Packs first so the components are laid out, then fixes the size at 325 by 200 and
		// centres the dialog over the parent.
		pack();
		setSize(325, 200);
		setLocationRelativeTo(parent);
	}
	
	private void buildControls(){
		getContentPane().setLayout(new GridBagLayout());
		String msg ="<html>Errors Occurred in the Time Series Extract.<br>"+
		"Would you like to see the errors?<br><br>"+
		"Check Log File For Full Details"+
		"</html>";
		JLabel label = new JLabel(msg);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx=GridBagConstraints.RELATIVE;
		gbc.gridy=GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.insets=RmaInsets.INSETS5505;
		// RELATIVE positions with REMAINDER width stack the label, check box and buttons in one
		// column, and only the label grows vertically.
		this.add(label,gbc);
		
		
		_dontShowAgainCheck = new RmaJCheckBox("Don't Show This Again");
		gbc.gridx=GridBagConstraints.RELATIVE;
		gbc.gridy=GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=RmaInsets.INSETS5505;
		this.add(_dontShowAgainCheck,gbc);
		
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		// The OK button acts as Yes and the Cancel button as No. The listener switches on these same ids.
		JButton okButtn = _cmdPanel.getButton(ButtonCmdPanel.OK_BUTTON);
		okButtn.setText("Yes");
		JButton cancelButtn = _cmdPanel.getButton(ButtonCmdPanel.CANCEL_BUTTON);
		cancelButtn.setText("No");
		gbc.gridx=GridBagConstraints.RELATIVE;
		gbc.gridy=GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.anchor=GridBagConstraints.SOUTHEAST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=RmaInsets.INSETS5555;
		this.add(_cmdPanel,gbc);
	}
	
	private void addListeners(){
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			
			@Override
			public void buttonCmdActionPerformed(ActionEvent evt) {
				// Saves the check box before handling the button, so pressing either Yes or No
				// stores the don't-show choice.
				saveShowExtractDialog();
				switch(evt.getID()){
				case ButtonCmdPanel.CANCEL_BUTTON:
					_canceled = true;
					setVisible(false);
					break;
				case ButtonCmdPanel.OK_BUTTON:
					_canceled = false;
					setVisible(false);
					break;
				}
				
			}
		});
	}
	final void saveShowExtractDialog(){
		HECProperties props = ClientApp.app().getProperties();
		props.setProp("NoShowExtractErrors", String.valueOf(_dontShowAgainCheck.isSelected()));
		props.saveProperties();
	}
	
	public boolean wasCanceled(){
		return _canceled;
	}
	/** 
	 * Honors users properties
	 */
	@Override
	public void setVisible(boolean visible) {
		// The property blocks only a request to show; a request to hide always reaches the
		// superclass.
		if(!shouldShowDialog()){
			if(visible){
				_canceled=true;
				return;
			}
		}
		super.setVisible(visible);
	}
	
	private boolean shouldShowDialog(){
		HECProperties props = ClientApp.app().getProperties();
		String string = props.getProp("NoShowExtractErrors");
		// A missing value, or "false" in any letter case, shows the dialog; any other value, such
		// as "true", suppresses it.
		if(string==null || "false".equalsIgnoreCase(string)){
			return true;
		}
		return false;
	}
}
