package hec.rss.client;

import hec.client.TextEditorPanel;
import hec.io.Identifier;

/**
 * This is a TextEditorPanel for WatershedInfo documents. It's for overriding
 * so we don't create any menus. 
 */
class WatershedInfoTextEditorPanel extends TextEditorPanel
{
	final WatershedInfoDialog dialog;

	WatershedInfoTextEditorPanel(WatershedInfoDialog dialog, Identifier id, boolean readOnly)
	{
		// The readOnly flag comes straight from the dialog's createTextEditorPanel and is passed
		// on unchanged.
		super(id, readOnly);
		this.dialog = dialog;
	}

	/**
	 * return false always so we don't create menus
	 * @return false
	 */
	public boolean canCreateMenus()
	{
		return false;
	}
}
