/*
 * Table for the state-variable panel whose preferred viewport height is 100 pixels when the owning
 * dialog's _twoVariablePanel is set and 200 otherwise, while the width comes from RmaJTable.
 */
package hec.rss.client;

import java.awt.Component;
import java.awt.Dimension;

import rma.swing.RmaJTable;

class IndependentVariableDialog$StateVariablePanel$1 extends RmaJTable {

	final IndependentVariableDialog$StateVariablePanel panel;
	
	IndependentVariableDialog$StateVariablePanel$1(IndependentVariableDialog$StateVariablePanel argpanel, Component parent)
	{
		super(parent);
		panel = argpanel;
	}
	
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		Dimension d = super.getPreferredScrollableViewportSize();
		if(panel.dialog._twoVariablePanel != null )
		{
			d.height = 100;
		}
		else
		{
			d.height = 200;
		}
		return d;
	}
}
