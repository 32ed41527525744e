package hec.rss.client.reports;

import hec.clientapp.model.TSDataSet;
import hec.heclib.dss.DSSPathname;
import hec.model.TSRecord;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;

/**
 * The time series a report column can show: the location and parameter of each record of the
 * run's regulated output and input data, as the report reads them back by those pathname parts.
 */
public class AvailableTimeSeriesPanel extends JPanel
{
	private final RmaJTable _table;

	public AvailableTimeSeriesPanel(ReportBlockColumnEditor editor)
	{
		super(new GridBagLayout());
		_table = new RmaJTable(this, new String[] {"Location", "Parameter"});
		_table.setEnabled(false);
		_table.setRowSelectionAllowed(true);
		_table.setAddRemoveEnabled(false);
		_table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		add(_table.getScrollPane(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, RmaInsets.INSETS0000, 0, 0));
	}

	/** Lists the records of the run; without a run the list is empty. */
	public void setNetwork(RssSystem system, RssRun run)
	{
		_table.deleteCells();
		_table.setNumRows(0);
		if (run == null)
			return;
		Vector<String> seen = new Vector<>();
		addRecords(run.getRegOutputTSData(), seen);
		addRecords(run.getInputTSData(), seen);
	}

	private void addRecords(TSDataSet dataSet, Vector<String> seen)
	{
		if (dataSet == null || dataSet.getTSRecords() == null)
			return;
		for (Object o : dataSet.getTSRecords())
		{
			TSRecord record = (TSRecord) o;
			DSSPathname path = new DSSPathname(record.getDSSPathname());
			String key = path.getBPart() + "\n" + path.getCPart();
			if (seen.contains(key))
				continue;
			seen.add(key);
			Vector<String> row = new Vector<>(2);
			row.add(path.getBPart());
			row.add(path.getCPart());
			_table.appendRow(row);
		}
	}

	public int[] getSelectedRows()
	{
		return _table.getSelectedRows();
	}

	/** The location and the parameter of the row. */
	public String[] getRowInfo(int row)
	{
		return new String[] {String.valueOf(_table.getValueAt(row, 0)), String.valueOf(_table.getValueAt(row, 1))};
	}
}
