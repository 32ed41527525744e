package hec.rss.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes window closing on this dialog to RuleDlg, which marks it canceled.
 */
class SymWindow extends WindowAdapter
{
	private RuleDlg dialog;

	SymWindow(RuleDlg dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent event)
	{
		Object object = event.getSource();
		// Only events from the dialog itself count.
		if (object == dialog)
			dialog.JDialog1_WindowClosing(event);
	}
}
