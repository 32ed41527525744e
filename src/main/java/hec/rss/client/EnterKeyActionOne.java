/*
 * Forwards an action event to the owning RuleDlg's enterPressed, which clicks that dialog's
 * default button.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnterKeyActionOne implements ActionListener
{
	private RuleDlg dialog;

	EnterKeyActionOne(RuleDlg dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.enterPressed();
	}
}
