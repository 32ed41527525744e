/*
 * Checks that disabling the observed data panel while a row of its time-series table is selected
 * leaves every component of its button panel disabled.
 */
package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;

import org.junit.jupiter.api.Test;

/**
 * The observed data tab of the alternative editor.
 */
class AltObsDataPanelTest
{
	@Test
	void disablingThePanelWithARowSelectedDisablesItsButtons()
	{
		AltObsDataPanel panel = new AltObsDataPanel(null, null);
		panel._timeSeriesTable.setNumRows(1);
		panel._timeSeriesTable.setRowSelectionInterval(0, 0);

		panel.setEnabled(false);

		for (Component button : panel._buttonPanel.getComponents())
		{
			assertFalse(button.isEnabled(), button.toString());
		}
	}
}
