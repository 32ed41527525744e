package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A Pick Value button of the conditional editor picks the time series of its value.
 */
class PickButtonListener implements ActionListener
{
	private final ConditionalPanel _panel;

	PickButtonListener(ConditionalPanel panel)
	{
		_panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		_panel.pickTimeSeries((JButton) e.getSource());
	}
}
