package hec.rss.client;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Selecting a row of the conditional editor loads it into the editor below the table, which then
 * writes its edits into that row.
 */
class TableSelectionListener implements ListSelectionListener
{
	private final ConditionalPanel _panel;

	TableSelectionListener(ConditionalPanel panel)
	{
		_panel = panel;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting() || _panel._tableSelectionChanging)
			return;
		_panel._tableSelectionChanging = true;
		try
		{
			int row = _panel._conditionalTable.getSelectedRow();
			_panel._lastSelectedRow = row;
			_panel.fillLowerPanel(row);
		}
		finally
		{
			_panel._tableSelectionChanging = false;
		}
	}
}
