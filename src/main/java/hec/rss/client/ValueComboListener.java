package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import rma.swing.RmaJComboBox;

/**
 * A value type chosen in the conditional editor shows that type's editor card and gives the row
 * an empty value of that type.
 */
class ValueComboListener implements ActionListener
{
	private final ConditionalPanel _panel;

	ValueComboListener(ConditionalPanel panel)
	{
		_panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (_panel._fillingLowerPanel || !(e.getSource() instanceof RmaJComboBox))
			return;
		RmaJComboBox combo = (RmaJComboBox) e.getSource();
		_panel.setPanelState(combo);
		_panel.valueComboChanged(combo);
		_panel.setModified(true);
	}
}
