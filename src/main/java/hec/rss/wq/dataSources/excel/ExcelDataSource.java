/*
 * Reads one time series from a rectangular range of an Excel worksheet described by an ExcelData
 * and exposes it as a TimeSeriesDataSource. Each call to getTimeSeries opens the workbook with
 * Apache POI and reads time and value cells from the configured columns across the configured
 * rows. It returns either a single TimeSeriesContainer or an empty list, and getTimeWindow derives
 * its span from that result. getPanel creates the editing panel lazily, getComponent and
 * getSourceComponent share it, and its data-change events are re-fired to this source's listeners.
 * validateData and save reach the panel only after it has been created.
 */
package hec.rss.wq.dataSources.excel;

import hec.data.TimeWindow;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.dataSources.DataSourcePanel;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.excel.ExcelData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import rma.util.RMAIO;

public class ExcelDataSource implements TimeSeriesDataSource {

    private final ExcelData excelData;
    private ExcelDataSourcePanel panel = null;
    /**
     * Holds the listeners added through addPropertyChangeListener; getPanel fires
     * "TimeSeriesProperty" on it whenever the panel reports a data change.
     */
    PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public ExcelDataSource(ExcelData excelData) {
        this.excelData = excelData;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public JComponent getComponent() {
        return getPanel();
    }

    @Override
    public TimeWindow getTimeWindow() {
        // Re-reads the whole worksheet through getTimeSeries, so each call opens the file again;
        // an empty result gives null.
        List<TimeSeriesContainer> list = getTimeSeries();
        if (list.isEmpty()) {
            return null;
        }

        HecTime startTime = null;
        HecTime endTime = null;
        // Scans every time of every series for the earliest and latest, so the series need not be
        // sorted or share times.
        for (TimeSeriesContainer tsc : list) {

            HecTimeArray hta = tsc.getTimes();
            for (int i = 0; i < hta.numberElements(); i++) {

                if (startTime == null || startTime.greaterThan(hta.element(i))) {
                    startTime = hta.element(i);
                }
                if (endTime == null || endTime.lessThan(hta.element(i))) {
                    endTime = hta.element(i);
                }
            }
        }
        // The pattern has to match the text HecTime.dateAndTime(4) produces; if parsing fails, the
        // stack trace is printed and null is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy, HH:mm");
        try {
            return new TimeWindow(sdf.parse(startTime.dateAndTime(4)), true, sdf.parse(endTime.dateAndTime(4)), true);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public ExcelData getExcelData() {
        return excelData;
    }

    /**
     * Built and filled only on the first call; later calls return the same instance with the same
     * listener attached.
     */
    public ExcelDataSourcePanel getPanel() {
        if (panel == null) {
            panel = new ExcelDataSourcePanel();
            panel.fillPanel(excelData);
            panel.addPropertyChangeListener(ExcelDataSourcePanel.TIMESERIES_DATA_PROPERTY, new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    System.out.println("Property Name: " + evt.getPropertyName());
                    // With an old value of null, PropertyChangeSupport delivers the event on every
                    // call, even though the new value is always the same empty string.
                    changeSupport.firePropertyChange("TimeSeriesProperty", null, "");
                }
            });
        }
        return panel;
    }

    @Override
    public List<TimeSeriesContainer> getTimeSeries(ParameterMap parameterMap) {
        return getTimeSeries();
    }

    @Override
    public List<TimeSeriesContainer> getTimeSeries() {

        if (excelData == null) {
            return Collections.EMPTY_LIST;
        }

        String excelFilePath = excelData.getExcelFilePath();

        // A null path yields an empty list before any File is created.
        if (excelFilePath == null && excelFilePath == null) {
            return Collections.EMPTY_LIST;
        }

        File excelFile = new File(excelData.getExcelFilePath());

        // A missing file is logged as a warning rather than thrown, and the caller receives an
        // empty list.
        if (!excelFile.exists()) {
            Logger.getLogger(getClass().getName()).log(
                    Level.WARNING, "Excel File does not exist : " + excelData.getExcelFilePath());
            return Collections.EMPTY_LIST;
        }

        Workbook workbook = null;
        try {
            // From here on, the finally block closes the workbook on every path, including the
            // missing-sheet return.
            workbook = WorkbookFactory.create(new File(excelData.getExcelFilePath()));
            Sheet sheet = workbook.getSheet(excelData.getWorksheetName());
            if (sheet == null) {
                String fmtStr = "Sheet \"{0}\" does not exist in file \"{1}\"";
                fmtStr = MessageFormat.format(fmtStr, excelData.getWorksheetName(), excelFile.getAbsolutePath());
                Logger.getLogger(getClass().getName()).log(Level.WARNING, fmtStr);
                return Collections.EMPTY_LIST;
            }

            int timeColumn = getColumnIndex(excelData.getTimeColumn());
            int valueColumn = getColumnIndex(excelData.getValueColumn());
            // topRow and bottomRow are 1-based and inclusive, as Excel numbers rows, while POI's
            // getRow is 0-based, hence the -1; rows 2 to 10 read indices 1 through 9.
            int topRow = excelData.getTopRow();
            int bottomRow = excelData.getBottomRow();

            int numRows = 0;
            // This first pass only counts usable rows so both arrays can be sized exactly; its
            // skip rules must stay identical to those of the second pass.
            for (int row = topRow - 1; row <= bottomRow - 1; row++) {
                Row r = sheet.getRow(row);
                // Rows POI never created come back null, and rows without a time cell are skipped
                // below; neither is counted. This count sizes both arrays.
                if (r != null && r.getCell(timeColumn) != null) numRows++;
            }
            HecTimeArray timeHEC = new HecTimeArray(numRows);
            double[] values = new double[numRows];
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy");
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

            numRows = 0;
            // The second pass fills the arrays, reusing numRows as the write position.
            for (int row = topRow - 1; row <= bottomRow - 1; row++) {

                Row r = sheet.getRow(row);

                if (r == null) continue;
                Cell tc = r.getCell(timeColumn);
                if (tc == null) continue;

                HecTime time;
                // Numeric cells are Excel date serials: DateUtil turns them into a Date whose day
                // and hour:minute parts are formatted separately for HecTime, so seconds are
                // dropped. Other cells are read as text and parsed by HecTime.
                if (tc.getCellType() == CellType.NUMERIC) {
                    Date date = DateUtil.getJavaDate(tc.getNumericCellValue());
                    String date2 = sdf.format(date);
                    String time2 = sdfTime.format(date);
                    time = new HecTime(date2, time2);
                } else {
                    String date = tc.getStringCellValue();
                    time = new HecTime(date);
                }

                timeHEC.set(numRows, time);

                Cell cell = r.getCell(valueColumn);

                // A missing value cell keeps -Float.MAX_VALUE as the missing-data marker, and the
                // same marker is passed as the fallback to RMAIO.parseDouble.
                double val = -Float.MAX_VALUE;
                if (cell != null) {
                    val = cell.getNumericCellValue();
                }
                values[numRows] = RMAIO.parseDouble(val, -Float.MAX_VALUE);
                numRows++;
            }

            tsc.set(values, timeHEC);
            // When the panel exists, its current combo selection supplies the units, so an unsaved
            // choice is used; otherwise the stored units apply.
            tsc.setUnits(panel != null ? panel.getUnits() : excelData.getUnits());
            return Collections.singletonList(tsc);
        } catch (IOException | IllegalStateException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Reading Excel Data File: " + excelData.getExcelFilePath(), ex);
        } finally {
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (IOException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "Closing Excel Data File: " + excelData.getExcelFilePath(), ex);
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Converts a column letter label to POI's 0-based index by reading it as base 26 with A=1:
     * "AB" gives 2*1 + 1*26 = 28, minus 1 = 27, and "A" gives 0. Only uppercase A to Z produce
     * meaningful indexes.
     */
    protected int getColumnIndex(String column) {
        char[] characters = column.toCharArray();
        int power = 1;
        int index = 0;
        for (int i = characters.length - 1; i >= 0; i--) {
            index += (characters[i] - 'A' + 1) * power;
            power *= 26;
        }
        return index - 1;
    }

    @Override
    public String getName() {
        return excelData.getName();
    }

    @Override
    public void validateData() throws IOException {
        if (panel != null) {
            panel.validatePanel();
        }
    }

    @Override
    public void save() throws IOException {
        if (panel != null) {
            panel.savePanel();
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public DataSourcePanel getSourceComponent() {
        return getPanel();
    }

    @Override
    public Object getData() {
        return getExcelData();
    }
}
