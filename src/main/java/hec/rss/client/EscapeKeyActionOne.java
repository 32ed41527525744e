/*
 * Forwards an action event to RuleDlg.ButtonCancel_Action, which marks the dialog canceled, hides
 * it and disposes it.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EscapeKeyActionOne implements ActionListener
{
	private RuleDlg dialog;

	EscapeKeyActionOne(RuleDlg dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.ButtonCancel_Action();
	}
}
