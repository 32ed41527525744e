/*
 * Table for the date/time card whose first two columns each hold a HecTimeArray. Pasting into
 * either of them merges the pasted date or time with the other half of the cell's current value
 * and writes the result back as element 0. Other columns paste normally, and pastes into the fixed
 * first row are dropped.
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

// date/time table that parses pasted date or time cells into the cell's HecTimeArray
class DiversionRulePanel$DateTimeTablePanel$1 extends RmaJTable
{
 	DiversionRulePanel       rulePanel;

	DiversionRulePanel$DateTimeTablePanel$1(DiversionRulePanel$DateTimeTablePanel datePanel, Component p, DiversionRulePanel ruleP)
    {
      super(p);
      this.rulePanel = ruleP;
    }
    
		@Override
		protected int pasteCell( String newValue, int row, int col )
		{
			if ( col > 1 ) return super.pasteCell( newValue, row, col );
			
			// Row 0 is the fixed first row, so a paste there changes nothing.
			if ( row == 0 ) return 0;
	    HecTimeArray hta = (HecTimeArray)this.getModel().getValueAt( row, col );
			HecTime curDateTime = hta.element( 0 );
	    
	    SimpleDateFormat df = new SimpleDateFormat( "ddMMM HHmm" );
	    String date = null;
	    // When the current value is undefined, the missing half defaults to "01JAN" or "0100".
	    // Pasting "15MAR" into column 0 of a row whose time reads "13:30" parses "15MAR 1330".
	    if ( col == 0 )
	    {
	        date = newValue;
	    }
	    else if ( curDateTime.isDefined() )
	    {
	        date = curDateTime.date( 4 ).substring( 0, 5 );
	    }
	    else
	    {
	        date = "01JAN";
	    }
	    
			String time = null;
	    if ( col == 1 )
	    {
	        time = newValue;
	    }
	    else if ( curDateTime.isDefined() )
	    {
				time = curDateTime.time().replace( ":", "" );
			}
			else
			{
				time = "0100";
			}
			
			// The text is read in the workspace time zone, and the same zone's raw offset is
			// handed to HecTime.
			TimeZone tz = ClientApp.Workspace().getTimeZone();
			
			Date d = null;
			try
			{
				df.setTimeZone( tz );
				d = df.parse( date + " " + time );
			}
			catch( Exception e )
			{ }
			
			// An unparsable value prints a message and leaves the cell unchanged.
			if (d == null)
			{
				System.out.println( "ERROR with Date/Time Parse" );
				return 0;
			}
			
			// The raw offset is in milliseconds, so -18000000 becomes -300 minutes.
			HecTime nvHecTime = new HecTime( d, tz.getRawOffset() / 60000 );
			hta.set( 0, nvHecTime );
			this.getModel().setValueAt( hta, row, col );
			return 0;
		}
}
