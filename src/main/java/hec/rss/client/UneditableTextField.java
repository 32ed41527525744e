package hec.rss.client;

import rma.swing.RmaJTextField;

class UneditableTextField extends RmaJTextField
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
