package hec.rss.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving the day of week combo of the conditional editor writes the day into the row.
 */
class DayOfWeekFocusListener extends FocusAdapter
{
	private final ConditionalPanel _panel;

	DayOfWeekFocusListener(ConditionalPanel panel)
	{
		_panel = panel;
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		if (!_panel._fillingLowerPanel && _panel._lastSelectedRow >= 0)
			_panel.dowtFldChanged(e.getSource());
	}
}
