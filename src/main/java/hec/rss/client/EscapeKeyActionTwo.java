/*
 * Routes an action event to RuleDlg.ButtonCancel_Action, so the dialog is canceled, hidden and
 * disposed.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EscapeKeyActionTwo implements ActionListener
{
	private RuleDlg dialog;

	EscapeKeyActionTwo(RuleDlg dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.ButtonCancel_Action();
	}
}
