package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A day chosen for value 2 of the conditional editor is written into the row.
 */
class DayOfWeekItemListener implements ItemListener
{
	private final ConditionalPanel _panel;

	DayOfWeekItemListener(ConditionalPanel panel)
	{
		_panel = panel;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getStateChange() != ItemEvent.SELECTED || _panel._fillingLowerPanel)
			return;
		_panel.dowtFldChanged(e.getSource());
		_panel.setModified(true);
	}
}
