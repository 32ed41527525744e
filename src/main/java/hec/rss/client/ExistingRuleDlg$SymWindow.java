/*
 * Forwards a window-closing event to the owning rule dialog's close handler, only when that dialog
 * is the event's source.
 */
package hec.rss.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExistingRuleDlg$SymWindow extends WindowAdapter
{
	private ExistingRuleDlg dialog;
	
	ExistingRuleDlg$SymWindow(ExistingRuleDlg dlg)
	{
		dialog = dlg;
	}

	@Override
	public void windowClosing(WindowEvent event)
	{
		Object object = event.getSource();
		if (object == dialog)
			dialog.ExistingRuleDlg_WindowClosing(event);
	}
}
