package hec.rss.client;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Each edit of a constant or time field of the conditional editor is written into the row as it
 * is typed, and marks the editor modified.
 */
class ValueDocumentListener implements DocumentListener
{
	private final ConditionalPanel _panel;

	ValueDocumentListener(ConditionalPanel panel)
	{
		_panel = panel;
	}

	private void changed(DocumentEvent e)
	{
		if (_panel._fillingLowerPanel)
			return;
		Document doc = e.getDocument();
		Object field = doc == _panel._value1DecFld.getDocument() ? _panel._value1DecFld
				: doc == _panel._value2DecFld.getDocument() ? _panel._value2DecFld
				: doc == _panel._value2timeFld.getDocument() ? _panel._value2timeFld : null;
		if (field == null)
			return;
		_panel.valueConstantFldChanged(field);
		_panel.setModified(true);
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		changed(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		changed(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}
}
