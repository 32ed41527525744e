/*
 * Forwards a window-closing event to the owning ListOrderDlg, but only when the event comes from
 * that same dialog.
 */
package hec.rss.plugins.opsupport.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowAdapter
 extends WindowAdapter
{

	private ListOrderDlg dlg;
	
	DialogWindowAdapter(ListOrderDlg parent)
	{
		dlg = parent;
	}

	public void windowClosing(WindowEvent ev)
	{
		Object src = ev.getSource();
		
		if (src == dlg) dlg.dialogClosing(ev);
	}
}
