/*
 * Holds the rows of the report column table as a list of UserReportColumn objects and maps each
 * one to five columns: a row label, series name, parameter, header and an Edit button cell. The
 * list is package-visible, and ReportBlockColumnEditor reorders it directly and then fires a
 * change event itself. setData copies a given list in, while getData hands out the live list.
 * appendRow, addRow and insertRow create blank columns and ignore their Vector argument.
 */
package hec.rss.client.reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.swing.table.AbstractRmaTableModel;

//Table model for the report columns
class ReportColumnsTableModel
    extends AbstractRmaTableModel
{
    /**
     * The live list; ReportBlockColumnEditor reads and rearranges it directly.
     */
    List _data;

    /**
     * @param reportBlockColumnEditor
     */
    public ReportColumnsTableModel( ReportBlockColumnEditor reportBlockColumnEditor)
    {
        super();
        _data = new ArrayList();
        m_columnNames = new String[] {
            " ",
            "Time Series Name",
            "Parameter",
            "Column Header",
            "Options",
        };
    }

    public void setData( List data)
    {
        // Clears first, so a null list leaves the table empty; fireTableDataChanged then redraws
        // every row.
        _data.clear();
        if( data != null)
            _data.addAll( data);
        fireTableDataChanged();
    }

    public List getData()
    {
        return _data;
    }

    public void addReportColumn( UserReportColumn column)
    {
        // Null columns are skipped; otherwise the column goes at the end and only that row is
        // announced.
        if( column == null)
            return;
        _data.add( column);
        int rowIndex = _data.size() - 1;
        fireTableRowsInserted( rowIndex, rowIndex);
    }

    public UserReportColumn getReportColumnAt( int row)
    {
        return(UserReportColumn) _data.get( row);
    }

    @Override
    public Object getValueAt( int row, int col)
    {
        // Rows outside the list give null instead of throwing, and an unknown column also gives
        // null.
        if( row < 0 || row >= _data.size())
            return null;
        Object value = null;
        UserReportColumn reportColumn = (UserReportColumn) _data.get( row);
        switch( col)
        {
            case 0:
                // Row labels count from 1: row 0 shows C1.
                value = "C" + (row + 1);
                break;
            case 1:
                //time series name
                String name;
                name = reportColumn.getTSName();
                value = name;
                break;
            case 2:
                //Parameter Name
                name = reportColumn.getVariable();
                // A missing parameter is shown as an empty string.
                name = name == null ? "" : name;
                value = name;
                break;
            case 3:
                //Column Name
                name = reportColumn.getDisplayName();
                name = name == null ? "" : name;
                value = name;
                break;
            case 4:
                //Edit Button
                value = "Edit";
                break;

        }

        return value;
    }

    @Override
    public void setValueAt( Object value, int row, int col)
    {
        String trimmedValue;
        switch( col)
        {
            // Edits to columns 0 and 4 are dropped, and a null value is ignored in the other
            // columns.
            case 0:
            case 4:
                break;
            case 1:
                // time series name
                if( value == null)
                {
                    return;
                }
                UserReportColumn reportColumn = (UserReportColumn) _data
                    .get( row);
                reportColumn.setTSName( value.toString());
                break;
            case 2:
                //Parameter
                if( value == null)
                {
                    return;
                }
                reportColumn = (UserReportColumn) _data.get( row);
                trimmedValue = value.toString();
                reportColumn.setVariable( trimmedValue);
                break;
            case 3:
                //Column Name
                if( value == null)
                {
                    return;
                }
                // The header is written with setColumnName but read back through getDisplayName.
                reportColumn = (UserReportColumn) _data.get( row);
                trimmedValue = value.toString();
                reportColumn.setColumnName( trimmedValue);
        }
    }

    @Override
    public int getRowCount()
    {
        return _data.size();
    }

    @Override
    public boolean isCellEditable( int row, int col)
    {
        switch( col)
        {
            case 0:
                //Notation Column
                return false;
            case 1:
                //Time Series Name
                return true;
            case 2:
                //Parameter
                return true;
            case 3:
                //Column Header
                return true;
            case 4:
                //Edit Column Options
                return true;
        }
        // Any column other than 0, including indices past 4, counts as editable.
        return true;
    }

    /**
     * @param row
     */
    public void deleteRow( int row)
    {
        // Negative rows are ignored; a row at or past the end throws from the list.
        if( row < 0)
            return;
        _data.remove( row);
        fireTableRowsDeleted( row, row);

    }

    /**
     * @param useData
     */
    public void appendRow( Vector useData)
    {
        // useData is not read; the new row is a blank column at the end.
        _data.add( new UserReportColumn());
        int rowIndex = _data.size() - 1;
        fireTableRowsInserted( rowIndex, rowIndex);
    }

    public void addRow( Vector values)
    {
        appendRow( values);

    }

    public void insertRow( int row, Vector insertData)
    {
        // Negative rows are ignored. A row equal to the size appends, and a larger row throws from
        // the list.
        if( row < 0)
            return;
        UserReportColumn reportColumn = new UserReportColumn();

        _data.add( row, reportColumn);
        fireTableRowsInserted( row, row);
    }
    
}
