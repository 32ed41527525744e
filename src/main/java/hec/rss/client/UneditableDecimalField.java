package hec.rss.client;

import rma.swing.RmaJDecimalField;

class UneditableDecimalField extends RmaJDecimalField
{
	/** Always keeps the field uneditable, whatever is requested */
	@Override
	public void setEditable(boolean editable)
	{
		// The argument is dropped, so the field stays read-only even when a caller enables
		// editing.
		super.setEditable(false);
	}
}
