/*
 * Renders entries of the function combo and sets the list tooltip to the panel's FUNCTION_TOOLTIPS
 * entry for the row being drawn, so hovering over a choice describes it. Index -1, the closed
 * combo's own display, clears the tooltip.
 */
package hec.rss.client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class TimeSeriesOptionsPanel$ToolTipRenderer extends DefaultListCellRenderer {
	final TimeSeriesOptionsPanel optionsPanel;

	TimeSeriesOptionsPanel$ToolTipRenderer(TimeSeriesOptionsPanel optionsPanel) {
		super();
		this.optionsPanel = optionsPanel;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		Component c = super.getListCellRendererComponent(list, value, index,
				isSelected, cellHasFocus);
		if (index >= 0) {
			list.setToolTipText(optionsPanel.FUNCTION_TOOLTIPS[index]);
		} else {
			list.setToolTipText("");
		}
		return c;

	}
}
