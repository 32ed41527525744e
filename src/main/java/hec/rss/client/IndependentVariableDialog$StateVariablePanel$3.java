/*
 * Mouse listener that runs the panel's selectStateVariable only on a double click, because the
 * click count must equal 2.
 */
package hec.rss.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class IndependentVariableDialog$StateVariablePanel$3 extends MouseAdapter {
	
	private IndependentVariableDialog$StateVariablePanel dialog;
	
	IndependentVariableDialog$StateVariablePanel$3(IndependentVariableDialog$StateVariablePanel mvp)
	{
		super();
		dialog = mvp;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getClickCount() == 2 ) {
			dialog.selectStateVariable();
		}
	}
}
