/*
 * Swing table model that shows a SunriseSunsetModel's entries as editable rows of date,
 * after-sunset value, before-sunrise value and number of units. setData() copies the model into
 * rows, turning each date from minutes into short day text, and appends blank rows for new
 * entries. commitData() reads the rows back, skips those with no date, and rewrites the model's
 * values in table order.
 */
package hec.rss.client;

import hec.heclib.util.HecTime;
import hec.rss.model.SunriseSunsetModel;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

public class SunriseSunsetTableModel extends RmaTableModel
{
   SunriseSunsetModel m_model = null;

   public SunriseSunsetTableModel()
   {
      super(new String[]
   		{
            "Date", "After SS", "Before SR", "No. Units"
   		}, new Object[][]
   		{}, new boolean[]
   		{
            true, true, true, true
   		});
   }

   public SunriseSunsetTableModel(SunriseSunsetModel model)
   {
      this();
      setData(model);
   }

   public void setData(SunriseSunsetModel model)
   {
      m_model = model;
      int jdate;
      rows = new Vector();
      int numberValues = model.getNumberValues();
      for(int i = 0; i < numberValues; i++)
      {
         jdate = model.getDateAt(i);
         // Entries marked Integer.MIN_VALUE have no date and are left out of the table.
         if(jdate == Integer.MIN_VALUE) continue;

         Vector row = new Vector();
         // minutes to julian days
         int days = jdate/1440;
         // Integer division turns minutes into whole days (2880 minutes is day 2); only the first
         // five characters of the formatted date are shown, and commitData() adds a year back
         // before parsing.
         row.addElement(HecTime.juldat(days, 4).substring(0, 5));
         row.addElement(new Double(model.getAfterSunsetAt(i)));
         row.addElement(new Double(model.getBeforeSunriseAt(i)));
         row.addElement(new Integer(model.getNumOfUnitsAt(i)));
         rows.addElement(row);
      }
      // add 10 extra rows
      for(int i = 0; i < 10; i++)
      {
         Vector row = new Vector();
         for(int j = 0; j < 4; j++)
         {
            row.addElement(null);
         }
         rows.addElement(row);
      }
      fireTableDataChanged();
   }

   public void commitData(SunriseSunsetModel model)
   {
      Vector row;

      Vector values = getDataVector();
      int numberValuesFilled = 0;
      for(int i = 0; i < values.size(); i++)
      {
         row = (Vector) values.elementAt(i);
         Object doy = row.elementAt(0);
         if(doy != null && !doy.toString().equals("")) 
         {
            numberValuesFilled++;
         }
      }
      
      // A first pass counts dated rows so the model is sized before any value is set; for example,
      // rows dated, blank, dated give 2 values.
      model.setNumberValues(numberValuesFilled);

      int[] times = new int[3];
      int[] jtimes = new int[1];
      int filledIndex = 0;
      for(int i = 0; i < values.size(); i++)
      {
         row = (Vector) values.elementAt(i);

         // just a check to see if this is a blank row.
         String doy = (String) row.elementAt(0); // first column
         if(doy == null || doy.equals("")) // blank row
         {
            continue;
         }

         // Appends year 1900 so datjul can parse the day text; the resulting day number is then
         // scaled by 1440 back to minutes, the unit setData() reads.
         doy += Integer.toString(1900);
         jtimes = new int[1];
         HecTime.datjul(doy, jtimes);
         jtimes[0] *= 1440;

         double afterSS = RMAIO.parseDouble(row.elementAt(1));
         double beforeSR = RMAIO.parseDouble(row.elementAt(2));
         int numUnits = RMAIO.parseInt(row.elementAt(3));
         // Values go to the next filled index, which counts only rows with a date.
         model.setValueAt(filledIndex++, jtimes[0], afterSS, beforeSR, numUnits);
      }
   }

   public static void showDemo(String[] args)
   {
      JFrame f = new JFrame();
      JTable jt = new JTable(new SunriseSunsetTableModel(new SunriseSunsetModel()));
      f.getContentPane().add(new JScrollPane(jt), "Center");
      f.pack();
      f.setSize(250, 250);
      f.setLocation(250, 250);
      f.setVisible(true);
   }
}
