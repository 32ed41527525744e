/*
 * Tells the options panel to update which fields are enabled whenever its function combo selects
 * an entry; deselection events are skipped.
 */
package hec.rss.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TimeSeriesOptionsPanel$FunctionComboListener implements ItemListener {
	private TimeSeriesOptionsPanel panel;

	TimeSeriesOptionsPanel$FunctionComboListener(TimeSeriesOptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.DESELECTED)
			return;
		panel.functionComboSelected();
	}
}
