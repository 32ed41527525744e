// Stand-in for the maker's Excel viewer panel (hec.plugins.excel): shows a workbook's sheets, read with Apache POI, for picking a sheet and a range of cells.
package hec.plugins.excel;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;

/**
 * One tab a sheet, one table column a sheet column (A, B, ...); the selected cells of the shown
 * sheet are the selected range, e.g. "A1:C10".
 */
public class ExcelPanel extends JPanel
{
    private final JTabbedPane _tabs = new JTabbedPane();
    private final JMenu _sheetMenu = new JMenu("Sheet");
    private final JMenuBar _menuBar = new JMenuBar();
    private Workbook _workbook;

    public ExcelPanel()
    {
        super(new BorderLayout());
        add(_tabs, BorderLayout.CENTER);
        _menuBar.add(_sheetMenu);
    }

    public JMenuBar getJMenuBar()
    {
        return _menuBar;
    }

    /** reads the workbook (.xls or .xlsx); false if it cannot be read */
    public boolean loadFile(String filePath)
    {
        close();
        _tabs.removeAll();
        _sheetMenu.removeAll();
        try
        {
            _workbook = WorkbookFactory.create(new File(filePath), null, true);
        }
        catch (IOException | RuntimeException e)
        {
            System.out.println("ExcelPanel: cannot read " + filePath + " " + e);
            return false;
        }
        DataFormatter formatter = new DataFormatter();
        for (Sheet sheet : _workbook)
        {
            int rows = sheet.getLastRowNum() + 1;
            int cols = 0;
            for (Row row : sheet)
            {
                cols = Math.max(cols, row.getLastCellNum());
            }
            String[] names = new String[cols];
            for (int c = 0; c < cols; c++)
            {
                names[c] = CellReference.convertNumToColString(c);
            }
            DefaultTableModel model = new DefaultTableModel(names, rows)
            {
                @Override
                public boolean isCellEditable(int row, int column)
                {
                    return false;
                }
            };
            for (Row row : sheet)
            {
                for (Cell cell : row)
                {
                    model.setValueAt(formatter.formatCellValue(cell), row.getRowNum(), cell.getColumnIndex());
                }
            }
            JTable table = new JTable(model);
            table.setCellSelectionEnabled(true);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            _tabs.addTab(sheet.getSheetName(), new JScrollPane(table));
            int index = _tabs.getTabCount() - 1;
            JMenuItem item = new JMenuItem(sheet.getSheetName());
            item.addActionListener(e -> _tabs.setSelectedIndex(index));
            _sheetMenu.add(item);
        }
        return true;
    }

    /** the name of the sheet shown */
    public String getSelectedWorkbook()
    {
        int index = _tabs.getSelectedIndex();
        return index < 0 ? null : _tabs.getTitleAt(index);
    }

    /** the selected cells of the sheet shown, e.g. "A1:C10"; null when none are selected */
    public String getSelectedRange()
    {
        JTable table = getSelectedTable();
        if (table == null || table.getSelectedRowCount() == 0 || table.getSelectedColumnCount() == 0)
        {
            return null;
        }
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        return new CellRangeAddress(rows[0], rows[rows.length - 1], cols[0], cols[cols.length - 1]).formatAsString();
    }

    private JTable getSelectedTable()
    {
        JScrollPane pane = (JScrollPane) _tabs.getSelectedComponent();
        return pane == null ? null : (JTable) pane.getViewport().getView();
    }

    /** lets go of the workbook file; the sheets shown and the selection stay */
    public void close()
    {
        if (_workbook != null)
        {
            try
            {
                _workbook.close();
            }
            catch (IOException e)
            {
                System.out.println("ExcelPanel: close " + e);
            }
            _workbook = null;
        }
    }
}
