package hec.rss.client;

import rma.swing.RmaJTextField;

/**
 * Shows value 2 of the conditional row being edited when it is a time series; the text is set
 * from the variable picked, so it is read only, and its tip shows all of it.
 */
class Value2TextField extends RmaJTextField
{
	Value2TextField(ConditionalPanel panel)
	{
		setEditable(false);
	}

	@Override
	public void setText(String text)
	{
		super.setText(text);
		setToolTipText(text == null || text.isEmpty() ? null : text);
	}
}
