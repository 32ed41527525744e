/*
 * Moves pumping hour ranges between a PumpingHourRangeModel and a four-column table of date, begin
 * time, end time and unit count. setData turns each model entry into a row of text plus an Integer
 * unit count, then adds blank rows for new entries. commitData writes every row that has a date
 * back into the model passed to it, which may differ from the m_model that setData stored.
 */
package hec.rss.client;

import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.rss.model.PumpingHourRangeModel;
import hec.rss.model.SunriseSunsetModel;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

/**
 *
 * A table model for Pumping Hour Ranges (pmpHourRanges)
 *
 */
public class PumpingHourRangeTableModel extends RmaTableModel
{

	PumpingHourRangeModel m_model = null;

	public PumpingHourRangeTableModel()
	{
		super(new String[] {"Date", "Begin", "End", "No. Units"},
					new Object[][] {},
					new boolean[] {true, true, true, true});
	}

	/**
	 * One-arg constructor that takes a PumpingHoursRangeModel and sets this.
	 */
	public PumpingHourRangeTableModel(PumpingHourRangeModel pmpHourRangeModel){
		this();
		this.setData(pmpHourRangeModel);
	}
	/**
	 * Set the data from the PumpingHoursRangeModel
	 * @param newData The model to copy the data from.
	 */

	public void setData(PumpingHourRangeModel newData)
	{
		m_model = newData;

		// The whole row set is replaced, so earlier table contents are dropped.
		rows = new Vector();

		int numRows = m_model.getNumberValues();
		stringContainer date = new stringContainer();

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMM HHmm");
       	sdf.setCalendar(new GregorianCalendar(TimeZone.getDefault()));
       	
		for (int i=0; i < numRows; i++)
		{
			int startDate;
			int endDate;
			startDate = m_model.getBeginDateAt(i);
			// Entries whose begin date is Integer.MIN_VALUE get no row, so the table can hold
			// fewer ranges than the model reports.
			if(startDate != Integer.MIN_VALUE){
				Vector one = new Vector();
				HecTime startDt = new HecTime(startDate, 1);
				startDt.showTimeAsBeginningOfDay(true);
				// Only the first five characters of the style-4 date text are kept. commitData
				// appends "1900" to this text when parsing it back, so no year is kept in the
				// table.
				one.addElement(startDt.date(4).substring(0,5));
				// Colons are removed so the time matches the colon-free form that commitData
				// passes back to HecTime.set.
				one.addElement(startDt.time().replaceAll(":",""));
				endDate = m_model.getEndDateAt(i);
				if(endDate != Integer.MIN_VALUE){
					one.addElement(new HecTime(endDate, 1).time().replaceAll(":",""));
				}
				else{
					one.addElement("");
				}
				one.addElement(new Integer(m_model.getNumOfUnitsAt(i)));
				rows.addElement(one);
			}
		}

		//Add some empty rows
		for (int i=0; i<10; i++){
			Vector emptyRow = new Vector();
			for(int j=0; j<4; j++){
				emptyRow.addElement(null);
			}
			rows.addElement(emptyRow);
		}
		fireTableDataChanged();
	}

	/**
	 * Save the data from the table to the model.
	 * @param model the model to save the data in.
	 */
	public void commitData(PumpingHourRangeModel model){
		Vector data = getDataVector();
		int numValues = 0;
		//Find how many non-empty values
		for(int i = 0; i<data.size(); i++){
			Vector row = (Vector)data.elementAt(i);
			Object dateObj = row.elementAt(0);
			if(dateObj != null && !dateObj.toString().equals("")){
				numValues++;
			}
		}
		model.setNumberValues(numValues);
		int vIndex = -1; //Before the first valid index
		int[] unitsHours = new int[3];
		int[] numOfUnits = new int[1];
		
		HecTime startDate = new HecTime(1);
		startDate.showTimeAsBeginningOfDay(true);
		
		for(int i = 0; i<data.size(); i++){
			Vector row = (Vector)data.elementAt(i);
			// Date and time cells are cast to String, so edited cells must hold text.
			String dateStr = (String)row.elementAt(0);
			if(dateStr != null && !dateStr.equals("")){
				vIndex++;
				String beginTimeStr = (String)row.elementAt(1);
				String endTimeStr = (String)row.elementAt(2);
				
				// A blank begin or end time is stored as "0000".
				if(beginTimeStr == null || beginTimeStr.equals("")){
					beginTimeStr = "0000";
				}
				if(endTimeStr == null || endTimeStr.equals("")){
					endTimeStr = "0000";
				}
				// One HecTime object is reused for both values. Begin and end are parsed on the
				// same date in year 1900, and no day is added when the end time is earlier than
				// the begin time.
				startDate.set(dateStr+"1900", beginTimeStr);
				int startDateInt = startDate.value();
				startDate.set(dateStr+"1900", endTimeStr);
				int endDateInt = startDate.value();
				numOfUnits[0] = RMAIO.parseInt(row.elementAt(3));
				model.setValueAt(vIndex, startDateInt, endDateInt, numOfUnits[0]);
			}
		}		
	}
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		JTable table = new JTable(new SunriseSunsetTableModel(new SunriseSunsetModel()));

		frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

		frame.pack();
		frame.setSize(250, 250);
		frame.setLocation(250, 250);
		frame.setVisible(true);
	}
}
