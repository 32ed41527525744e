package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter in a constant or time field of the conditional editor writes it into the row.
 */
class ValueFieldActionListener implements ActionListener
{
	private final ConditionalPanel _panel;

	ValueFieldActionListener(ConditionalPanel panel)
	{
		_panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		_panel.valueConstantFldChanged(e.getSource());
	}
}
