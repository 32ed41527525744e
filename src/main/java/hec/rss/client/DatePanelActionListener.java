package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A date entered in a date or seasonal panel of the conditional editor is written into the row.
 */
class DatePanelActionListener implements ActionListener
{
	private final ConditionalPanel _panel;

	DatePanelActionListener(ConditionalPanel panel)
	{
		_panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (_panel._fillingLowerPanel)
			return;
		_panel.valueDateFldChanged(e.getSource());
		_panel.setModified(true);
	}
}
