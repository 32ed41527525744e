package hec.rss.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving a date or seasonal panel of the conditional editor writes its date into the row.
 */
class DatePanelFocusListener extends FocusAdapter
{
	private final ConditionalPanel _panel;

	DatePanelFocusListener(ConditionalPanel panel)
	{
		_panel = panel;
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		_panel.valueDateFldChanged(e.getSource());
	}
}
