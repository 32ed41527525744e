// Stand-in for the maker's mil.army.usace.hec.rmi.client.OpenPlotTypeDialog: the program's dialog of plot types (hec.rss.client.OpenPlotTypeDialog) under the library's name.
package mil.army.usace.hec.rmi.client;

import java.awt.Frame;

public class OpenPlotTypeDialog extends hec.rss.client.OpenPlotTypeDialog
{
	public OpenPlotTypeDialog(Frame parent, boolean modal, int dialogType)
	{
		super(parent, modal, dialogType);
	}
}
