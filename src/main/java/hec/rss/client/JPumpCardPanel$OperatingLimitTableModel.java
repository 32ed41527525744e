/*
 * Table model for the operating limits table that puts a read-only pump number column in front of
 * the two paired-values columns.
 */
package hec.rss.client;

import hec.data.Parameter;
import hec.model.PairedValuesTableModel;

class JPumpCardPanel$OperatingLimitTableModel extends PairedValuesTableModel
{
	final JPumpCardPanel panel;
	
    JPumpCardPanel$OperatingLimitTableModel(JPumpCardPanel jpumpcardpanel)
    {
    	super(new String[] {"Pump", "Min Tail Elev (%S)", "Max Head (%S)"}, new boolean[] {
		false, true, true
	});
    	panel = jpumpcardpanel;
    }

    @Override
    public Object getValueAt(int i, int j)
    {
        // Column 0 shows the 1-based row number, so row 2 reads as pump 3; other columns shift
        // left by one, so view column 1 reads model column 0.
        if(j == 0)
            return new Integer(i + 1);
        else
            return super.getValueAt(i, j - 1);
    }

    @Override
    public void setValueAt(Object obj, int i, int j)
    {
        // the pump number column cannot be edited
        if(j == 0)
        {
            return;
        } else
        {
            super.setValueAt(obj, i, j - 1);
            return;
        }
    }

    @Override
    public int getColumnParameter(int i)
    {
        // Both limit columns take their units from the elevation parameter; -1 marks the pump
        // number column as having none.
        if(i == 0)
            return -1;
        else
            return Parameter.PARAMID_ELEV;
    }
}
