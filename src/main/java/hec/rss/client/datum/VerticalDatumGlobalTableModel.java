/*
 * Holds one row per location of vertical datum settings for a Swing table and copies edits back
 * into the settings objects. setVerticalDatumSettings keeps the supplied list and builds rows in
 * its order. saveVerticalDatumSettings later writes each row into the settings at the same
 * position, so it must run after a load. Which cells are editable depends on the Input Datum text
 * in column 2.
 */
package hec.rss.client.datum;

import hec.rss.model.VerticalDatumSettings;
import hec.rss.model.VerticalDatumType;

import java.util.ArrayList;
import java.util.List;

import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAIO;

public class VerticalDatumGlobalTableModel extends AbstractRmaTableModel
{
    List<Row> mRows = new ArrayList<>();
    List<VerticalDatumSettingsProvider> mData;

    public VerticalDatumGlobalTableModel()
    {
        m_columnNames = new String[] { "Location", "Location Type", "Input Datum", "NGVD29 Shift\nto NAVD88", "Name", "Shift to\nNAVD88" };
        
        // Ten blank placeholder rows let the table show an empty grid before any settings are
        // loaded.
        for(int i = 0; i < 10; i++)
        {
            mRows.add(new Row());
        }
    }
    
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Location columns are read-only and the datum choice is always editable; every other
        // column is locked when the datum is UNSPECIFIED. With NAVD88, column 3 is editable but 4
        // and 5 are not; only LOCAL opens the name and local shift columns.
        if(column == 0 || column == 1)
            return false;
        
        if(column == 2)
            return true;
        
        
        Object type = getValueAt(row, 2);
        boolean disable = VerticalDatumType.UNSPECIFIED.toString().equalsIgnoreCase(type != null ? type.toString() : "");
        if(disable)
            return false;
        
        if(column == 3)
            return true;
        
        boolean isCellEditable = false;
        isCellEditable = VerticalDatumType.LOCAL.toString().equalsIgnoreCase(type != null ? type.toString() : "");
        return isCellEditable;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        Row rowData = mRows.get(row);
        switch(column)
        {
            case 0: break;
            case 1: break;
            case 2: 
            {
                // Stores the text form of whatever is passed, enum or string. Columns 4 and 5 are
                // refreshed because their editability follows this value.
                rowData.inputDatum = value != null ? value.toString() : "";
                fireTableCellUpdated(row, 4);
                fireTableCellUpdated(row, 5);
                break;
            }
            // Numbers are parsed through RMAIO with 0 passed as the default.
            case 3: rowData.ngvdShiftToNavd88 = RMAIO.parseDouble(value, 0d); break;
            case 4: rowData.localDatumName = value != null ? value.toString() : ""; break;
            case 5: rowData.localShiftToNavd88 = RMAIO.parseDouble(value, 0d); break;
            default: break;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column)
    {
        Row rowData = mRows.get(row);
        switch(column)
        {
            case 0: return rowData.locationName;
            case 1: return rowData.locationTypeName;
            case 2: return rowData.inputDatum;
            case 3: return rowData.ngvdShiftToNavd88;
            case 4: return rowData.localDatumName;
            case 5: return rowData.localShiftToNavd88;
            default: return null;
            
        }
    }

    @Override
    public int getRowCount()
    {
        return mRows.size();
    }
    
    private VerticalDatumType getType(String text)
    {
        VerticalDatumType types[] = VerticalDatumType.values();
        for(VerticalDatumType type : types)
        {
            if(type.toString().equals(text))
                return type;
        }
        return null;
    }
    
    List<VerticalDatumSettingsProvider> saveVerticalDatumSettings()
    {
        int i = 0;
        // Rows and list entries are paired by position, and copying stops at the end of the
        // shorter of the two.
        for(Row row : mRows)
        {
            if(i < mData.size())
            {
                VerticalDatumSettingsProvider data = mData.get(i);
                VerticalDatumSettings settings = data.getVerticalDatumSettings();
            
                VerticalDatumType type;
                // Input datum text that matches no type leaves the stored type unchanged.
                if( (type = getType(row.inputDatum)) != null)
                    settings.setType(type);

                settings.setNGVDShiftToNAVD88(row.ngvdShiftToNavd88);
                settings.setLocalName(row.localDatumName);
                settings.setLocalShiftToNAVD88(row.localShiftToNavd88);
                i++;
            }
            else
                break;
            
        }
        
        // Returns the same list given to setVerticalDatumSettings, with its settings objects
        // updated in place.
        return mData;
    }
    
    void setVerticalDatumSettings(List<VerticalDatumSettingsProvider> data)
    {
        mData = data;
        
        // Replaces the placeholders and any rows from an earlier load.
        mRows.clear();
        for(VerticalDatumSettingsProvider provider : data)
        {
            Row row = new Row();
            VerticalDatumSettings settings = provider.getVerticalDatumSettings();
            row.locationName = provider.getLocationName();
            row.locationTypeName = provider.getLocationTypeName();
            row.inputDatum = settings.getType().toString();
            row.ngvdShiftToNavd88 = settings.getNGVDShiftToNAVD88();
            row.localDatumName = settings.getLocalName();
            row.localShiftToNavd88 = settings.getLocalShiftToNAVD88();
            mRows.add(row);
        }
        
        fireTableDataChanged();
    }
    
    /**
     * Plain copy of one location's displayed values; fields start empty or zero so placeholder
     * rows render without nulls.
     */
    private class Row
    {
        String locationName = "";
        String locationTypeName = "";
        
        String inputDatum = "";
        
        Double ngvdShiftToNavd88 = 0.;
        
        String localDatumName = "";
        
        Double localShiftToNavd88 = 0.;
    }
}
