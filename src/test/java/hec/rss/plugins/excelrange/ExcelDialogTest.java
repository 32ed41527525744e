/*
 * Checks that ExcelDialog reads a workbook and reports the cells a user selects. The test writes a
 * two-sheet .xlsx file with Apache POI, registers the Excel plug-in, opens the dialog on the file
 * and finds its table by a depth-first walk of the dialog panel. After rows and columns are
 * selected and the dialog is closed, the dialog must return the sheet name and an A1-style range.
 */
package hec.rss.plugins.excelrange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.externalplugin.ExternalDataPluginManager;

import java.awt.Component;
import java.awt.Container;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import javax.swing.JTable;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelDialogTest
{
    /** the table of the first sheet */
    private static JTable findTable(Component c)
    {
        // Depth-first, pre-order: the first JTable met is returned, and null comes back when the
        // tree holds none.
        if (c instanceof JTable)
        {
            return (JTable) c;
        }
        if (c instanceof Container)
        {
            for (Component child : ((Container) c).getComponents())
            {
                JTable t = findTable(child);
                if (t != null)
                {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    void dialogReadsTheWorkbookAndGivesTheSelectedRange(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("flows.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file.toFile()))
        {
            Sheet sheet = wb.createSheet("Flows");
            // A header row of text, then two numeric rows; every number is written as a double.
            Object[][] cells = {{"Day", "Flow"}, {1, 100.5}, {2, 200}};
            for (int r = 0; r < cells.length; r++)
            {
                Row row = sheet.createRow(r);
                for (int c = 0; c < 2; c++)
                {
                    if (cells[r][c] instanceof String)
                    {
                        row.createCell(c).setCellValue((String) cells[r][c]);
                    }
                    else
                    {
                        row.createCell(c).setCellValue(((Number) cells[r][c]).doubleValue());
                    }
                }
            }
            // A second, empty sheet; the selection below must still name "Flows".
            wb.createSheet("Notes");
            wb.write(out);
        }
        ExcelDataRangePlugin.main(new String[0]);
        // Running main with no arguments leaves the plug-in registered under "Excel Data Plugin".
        assertSame(ExcelDataRangePlugin.getPlugin(), ExternalDataPluginManager.getExternalDataPlugin("Excel Data Plugin"));

        ExcelDialog dialog = new ExcelDialog(file.toString());
        // The title ends with the file name without its extension.
        assertTrue(dialog.getTitle().endsWith("flows"));
        JTable table = findTable(dialog._excelPanel);
        // Three rows, header included; cells come back as text, so 100.5 reads "100.5", and
        // columns are named by letter, so column 1 is "B".
        assertEquals(3, table.getRowCount());
        assertEquals("Flow", table.getValueAt(0, 1));
        assertEquals("100.5", table.getValueAt(1, 1));
        assertEquals("B", table.getColumnName(1));

        // Table rows 1 to 2 and columns 0 to 1 are zero-based; row 1 is sheet row 2 and column 0
        // is "A", which gives "A2:B3".
        table.setRowSelectionInterval(1, 2);
        table.setColumnSelectionInterval(0, 1);
        dialog.close();
        assertEquals("Flows", dialog.getSelectedWorkbook());
        assertEquals("A2:B3", dialog.getSelectedRange());
    }
}
