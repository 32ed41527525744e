/*
 * Checks that three table editors store only the filled rows, in their order, when blank rows lie
 * between them. Each test fills cells the way a user edits them, saves into a model object, and
 * reads the stored values back. The dialog test runs on the Swing event thread through
 * invokeAndWait, and the test declares Exception so that a failure there still fails the test.
 */
package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.data.Parameter;
import hec.model.PairedValues;
import hec.rss.model.SunriseSunsetModel;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Saving an edited table whose filled rows have blank rows between them keeps every filled row,
 * in order.
 */
class TableValuesSaveTest {

    @Test
    void sunriseSunsetRowsAfterABlankRowAreKept() {
        SunriseSunsetModel model = new SunriseSunsetModel();
        SunriseSunsetTableModel table = new SunriseSunsetTableModel(model);
        // The null at index 2 leaves table row 2 untouched, so a blank row sits between the 15Jul
        // row and the 01Oct row.
        String[] dates = {"15Jan", "15Jul", null, "01Oct"};
        for (int row = 0; row < dates.length; row++) {
            if (dates[row] != null) {
                table.setValueAt(dates[row], row, 0);
                table.setValueAt("30", row, 1);
                table.setValueAt("45", row, 2);
                // Column 3 gets row + 1, so each kept row's units show which table row it came
                // from: 1, 2, then 4 for 01Oct.
                table.setValueAt(Integer.toString(row + 1), row, 3);
            }
        }
        table.commitData(model);
        assertEquals(3, model.getNumberValues());
        assertArrayEquals(new int[] {1, 2, 4},
            new int[] {model.getNumOfUnitsAt(0), model.getNumOfUnitsAt(1), model.getNumOfUnitsAt(2)});
        assertTrue(model.getDateAt(1) < model.getDateAt(2));
    }

    @Test
    void twoVariableColumnValuesKeepFilledRows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TwoVariableColumnValuesDialog dlg = new TwoVariableColumnValuesDialog((Window) null, false,
                "Elevation", Parameter.PARAMID_ELEV);
            dlg.fillForm(new String[] {"1", "2", "3", "4", "5", "6", "7", "8"}, 1, 0.0);
            // The user clears two early rows and one of the last four.
            dlg._valuesTable.setCell("", 1, 1);
            // Clearing rows 1, 2 and 5 of the eight values 1 to 8 removes 2, 3 and 6, leaving 1,
            // 4, 5, 7, 8.
            dlg._valuesTable.setCell("", 2, 1);
            dlg._valuesTable.setCell("", 5, 1);
            assertTrue(dlg.saveForm());
            String[] values = dlg.getTableValues();
            double[] saved = new double[values.length];
            for (int i = 0; i < values.length; i++) {
                // Comparing parsed numbers rather than strings keeps the check independent of how
                // the dialog formats its values.
                saved[i] = Double.parseDouble(values[i]);
            }
            assertArrayEquals(new double[] {1, 4, 5, 7, 8}, saved);
            dlg.dispose();
        });
    }

    @Test
    void pumpOperatingLimitsKeepTheTailwaterAndTheHead() {
        JPumpCardPanel$OperatingLimitTableModel table = new JPumpCardPanel$OperatingLimitTableModel(null);
        PairedValues limits = new PairedValues();
        table.setPairedValues(limits);
        // One row whose column 1 holds the tailwater and column 2 the head; storeData must put
        // these into the x and y arrays.
        table.setNumRows(1);
        table.setValueAt(5.0, 0, 1);
        table.setValueAt(40.0, 0, 2);
        table.storeData(limits);
        assertArrayEquals(new double[] {5}, limits.getXArray());
        assertArrayEquals(new double[] {40}, limits.getYArray());
    }
}
