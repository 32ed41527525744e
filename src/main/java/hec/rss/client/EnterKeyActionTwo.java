/*
 * Routes an action event to RuleDlg.enterPressed so the dialog's default button is clicked.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnterKeyActionTwo implements ActionListener
{
	private RuleDlg dialog;

	EnterKeyActionTwo(RuleDlg dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.enterPressed();
	}
}
