package hec.rss.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving a constant or time field of the conditional editor writes it into the row.
 */
class ValueFieldFocusListener extends FocusAdapter
{
	private final ConditionalPanel _panel;

	ValueFieldFocusListener(ConditionalPanel panel)
	{
		_panel = panel;
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		_panel.valueConstantFldChanged(e.getSource());
	}
}
