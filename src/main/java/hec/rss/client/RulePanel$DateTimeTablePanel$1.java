/*
 * Table for the date-time rule panel that handles pasting into its date and time columns and
 * checks the order of edited dates. A pasted date or time is joined with the other half taken from
 * the cell's current HecTime. The result is parsed in the workspace time zone and stored back as a
 * new HecTime. Other columns paste the standard way.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import rma.swing.RmaJTable;
import rma.util.RMAIO;

class RulePanel$DateTimeTablePanel$1 extends RmaJTable {

	final RulePanel rulePanel;

	final RulePanel$DateTimeTablePanel dateTimeTablePanel;

	RulePanel$DateTimeTablePanel$1(
			RulePanel$DateTimeTablePanel dateTimeTablePanel, Component client, RulePanel rulePanel) {
		super(client);
		this.dateTimeTablePanel = dateTimeTablePanel;
		this.rulePanel = rulePanel;
	}

	@Override
	protected int pasteCell(String data, int row, int col)
	{
		if (col > 1)
			return super.pasteCell(data, row, col);

		// Row 0 is skipped and nothing is pasted into it.
		if (row == 0)
			return 0;

		HecTimeArray value = (HecTimeArray)getModel().getValueAt(row, col);
		HecTime time = value.element(0);

		//Need to check the selected column.
		//Using HecTime date.

		SimpleDateFormat format = new SimpleDateFormat("ddMMM HHmm");
		Date date = null;

		// When the cell has no defined time, the defaults 01JAN and 0100 fill the half that wasn't
		// pasted; for example, pasting 1530 into the time column parses "01JAN 1530".
		String ds = "01JAN";
		if (col == 0)
		{
			ds = data;
		}
		else
		{
			if (time.isDefined())
				ds = time.date(4).substring(0, 5);
		}

		String ts = "0100";
		if (col == 1)
		{
			ts = data;
		}
		else
		{
			if (time.isDefined())
				ts = time.time().replace(':', "".toCharArray()[0]);
		}

		TimeZone tz = ClientApp.Workspace().getTimeZone();

		try
		{
			format.setTimeZone(tz);
			date = format.parse(ds + " " + ts);
		}catch (Exception e)
		{

		}

		// A parse failure leaves date null, so only a console message is printed and the cell
		// keeps its old value.
		if (date == null)
		{
			System.out.println("ERROR with Date/Time Parse");
			return 0;
		}

		//Set the date and time to the cell.
		value.set(0, new HecTime(date, tz.getRawOffset() / 60000));
		getModel().setValueAt(value, row, col);


		return 0;
	}

	/**
	 * For an edited row after the first, the new date is kept only if it is later than the date in
	 * the row above. Otherwise an error is posted and the edit is cancelled. Every path returns
	 * true.
	 */
	public boolean isValid(boolean isColumn)
	{
		int trueR = getEditingRow();
		int row = trueR;
		if (row != -1)
			row--;
		Object v = getValueAt(trueR, 0);
		String val = "";
		if (v  != null)
			 val = v.toString();

		if (trueR > 0 && v != null && !val.equals(""))
		{
			String lastVal;
			if (row == -1)
			{
				lastVal = getValueAt(0,0).toString();
			}
			else
			{
				lastVal = getValueAt(row, 0).toString();
			}

			HecTime lastDate = new HecTime(lastVal);
			HecTime currentDate = new HecTime(val);

			if (currentDate.greaterThan(lastDate))
				return true;
			else
			{
				RMAIO.postError(dateTimeTablePanel.rulePanel, "Cannot enter multi-year data.");
				cellEditor.cancelCellEditing();
				return true;
			}
		}
		else
		{
			return true;
		}
	}
}
