/*
 * Action listener that passes each action event straight to the panel's selectStateVariable and
 * ignores the event's details.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IndependentVariableDialog$StateVariablePanel$4 implements ActionListener {
	
	private IndependentVariableDialog$StateVariablePanel dialog;

	IndependentVariableDialog$StateVariablePanel$4(IndependentVariableDialog$StateVariablePanel svp)
	{	
		super();
		dialog = svp;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.selectStateVariable();
	}
}
