/*
 * Supplies a read-only three-column table of a met station's variables: the variable type, the
 * selected data source name, and a value or path taken from that selected source. Each row is the
 * variable at that index, and every cell is read from the station when the table requests it.
 */
package hec.rss.wq.client.metstation;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.elevation.ElevationData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetVariable;

import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import rma.util.RMAIO;

public class MetStationEditorSummaryTableModel
  extends AbstractTableModel
{
  private static final String[] columnNames = { "Variable", "Data Source", "Value or Pathname" };
  private MetStation _station;
  
  /**
   * Swaps in the station and tells the table to reread every row.
   */
  public void setMetStation(MetStation station)
  {
    _station = station;
    fireTableDataChanged();
  }
  
  /**
   * Requires a non-null station; the row count equals the number of variables.
   */
  public int getRowCount()
  {
    return _station.getVariables().size();
  }
  
  public int getColumnCount()
  {
    return columnNames.length;
  }
  
  public String getColumnName(int column)
  {
    return columnNames[column];
  }
  
  public Class<?> getColumnClass(int column)
  {
    return String.class;
  }
  
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }
  
  public Object getValueAt(int row, int column)
  {
    MetVariable variable = _station.getVariables().get(row);
    if (column == 0) {
      return variable.getType();
    }
    if (column == 1) {
      String selectedDataSourceName;
      if ((selectedDataSourceName = variable.getSelectedDataSourceName()) != null) {
        return selectedDataSourceName;
      }
      return "";
    }
    if (column == 2) {
      // Finds the data source named as selected. A constant or elevation source gives its
      // formatted number, a DSS source gives its file path, and an Excel source gives its path and
      // worksheet joined by a colon, such as met.xlsx:Hourly. Table data, any other type, or no
      // match gives an empty string.
      for (Iterator iterator = variable.getDataSources().iterator(); iterator.hasNext();) { Object data = (Data)iterator.next();
        
        if (((Data)data).getName().equals(variable.getSelectedDataSourceName())) {
          if (!(data instanceof TableData)) {
            if ((data instanceof ConstantData)) {
              return RMAIO.toTable(((ConstantData)data).getConstantValue());
            }
            if ((data instanceof ElevationData))
              return RMAIO.toTable(((ElevationData)data).getElevation());
            if ((data instanceof DssData))
              return ((DssData)data).getDssFilePath();
            if ((data instanceof ExcelData)) {
              return ((ExcelData)data).getExcelFilePath() + ":" + ((ExcelData)data).getWorksheetName();
            }
          }
          return "";
        }
      }
    }
    return "";
  }
  
  public void setValueAt(Object value, int row, int column) {}
}
