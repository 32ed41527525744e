package hec.rss.client;

import rma.swing.table.RmaTableModel;

/**
 * Table Model for Weekly Schedule Editor
 */

public class ResWeeklyScheduleModel extends RmaTableModel
{

    /**
     * Default Constructor
     */
    public ResWeeklyScheduleModel()
    {
        super();
    }

    /**
     * constructor with arguments
     *
     * @param columnNames String Array.
     */
    public ResWeeklyScheduleModel(String[] columnNames)
    {
        super.setColumnNames(columnNames);
    }

    public void setCell(Object oid, int row, int col)
    {
        super.setValueAt(oid, row, col);
    }

    public String getCellValue(int row, int col)
    {
        // Assumes the cell holds a String or null. Any other value stored through setCell makes
        // this cast throw ClassCastException.
        return (String) super.getValueAt(row, col);
    }

    public void clear()
    {
        super.clearAll();
    }
}
