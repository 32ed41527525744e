/*
 * Button action that, when fired, asks its owning ListOrderDlg to move the selected row down one
 * place.
 */
package hec.rss.plugins.opsupport.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MoveDownAction
		extends AbstractAction
{

	final ListOrderDlg dlg;
	
	MoveDownAction(ListOrderDlg parent, String name)
	{
		super(name);
		dlg = parent;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		dlg.moveDownTSRef();
	}
}
