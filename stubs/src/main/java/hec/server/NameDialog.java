// Stand-in for the maker's hec.server.NameDialog: the name and description dialog, handed on to the program's own hec.rss.wq.ui.NameDialog.
package hec.server;

import java.awt.Dialog;
import java.awt.Frame;

public class NameDialog extends hec.rss.wq.ui.NameDialog
{
	public NameDialog(Frame parent, boolean isModal)
	{
		super(parent, isModal);
	}

	public NameDialog(Dialog parent, String title, boolean isModal)
	{
		super(parent, title, isModal);
	}
}
