/*
 * A read-only Swing table model with one row per variable of an observed station. Each row shows
 * the variable's display name, its selected data source name, and a value or file path taken from
 * that source. The panel builds a new model and calls setObsStation, which stores the station and
 * fires a full data-changed event. Row count and cells read the station's variable list live, so a
 * station must be set before the table queries it.
 */
package hec.rss.wq.client.observeddataset;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.elevation.ElevationData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsVariable;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import rma.util.RMAIO;

public class ObsStationEditorSummaryTableModel extends AbstractTableModel {
        private static final String[] columnNames = {"Constituents", "Data Source", "Value or Pathname"};

        private ObsStation _station;

        ObsStationEditorSummaryTableModel() {
        }

        void setObsStation(ObsStation station) {
            _station = station;
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            // With no station set, the dereference of _station throws a NullPointerException.
            return _station.getVariables().size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            ObsVariable variable = _station.getVariables().get(rowIndex);
            if (columnIndex == 0) {
                return variable.getDisplayName();
            } else if (columnIndex == 1) {
                String dataSourceName = variable.getSelectedDataSourceName();
                // A null selected name shows as empty text.
                return dataSourceName != null ? dataSourceName : "";
            } else if (columnIndex == 2) {
                List<Data> dataList = variable.getDataSources();
                for (Data data : dataList) {
                    // Uses the first data source whose name equals the selected name. A null
                    // selected name matches none, so the loop falls through to empty text.
                    if (data.getName().equals(variable.getSelectedDataSourceName())) {
                        // TableData and any unlisted type show empty text. Constants and
                        // elevations are formatted by RMAIO.toTable, DSS data shows its file path,
                        // and Excel data shows path:sheet, for example book.xlsx:Sheet1.
                        if (data instanceof TableData) {
                            return "";
                        } else if (data instanceof ConstantData) {
                            ConstantData constantData = (ConstantData) data;
                            return RMAIO.toTable(constantData.getConstantValue());
                        } else if (data instanceof ElevationData) {
                            ElevationData elevationData = (ElevationData) data;
                            return RMAIO.toTable(elevationData.getElevation());
                        } else if (data instanceof DssData) {
                            DssData dssData = (DssData) data;
                            return dssData.getDssFilePath();
                        } else if (data instanceof ExcelData) {
                            ExcelData excelData = (ExcelData) data;
                            return excelData.getExcelFilePath() + ":" + excelData.getWorksheetName();
                        }
                        return "";

                    }
                }
            }
            // Reached for a column index above 2, or when no source name matches.
            return "";
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        }
    }
