/*
 * Checks that the pool and min/max diversion panels save only rows whose needed cells are filled.
 * Each test finds the panel's first RmaJTable, types strings into its cells as an editor would,
 * and then saves. All panel work runs on the Swing event thread through invokeAndWait.
 */
package hec.rss.client.diversion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.model.PairedValues;
import hec.rss.model.MinMax;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import rma.swing.RmaJTable;

/**
 * Saving the diversion rule tables keeps only complete rows.
 */
class DiversionRuleTablesTest {

    /**
     * Searches depth first in component order and returns the first table found, or null when the
     * container holds none.
     */
    private static RmaJTable findTable(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof RmaJTable) {
                return (RmaJTable) child;
            }
            // Nested panels are containers too, so the search reaches tables at any depth.
            if (child instanceof Container) {
                RmaJTable t = findTable((Container) child);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    void poolTableDropsHalfFilledRows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            PoolPanel panel = new PoolPanel();
            RmaJTable table = findTable(panel);
            table.setValueAt("100", 0, 0);
            table.setValueAt("5", 0, 1);
            table.setValueAt("110", 1, 0);
            table.setValueAt("7", 1, 1);
            // An elevation typed on the next row with its diversion left blank.
            table.setValueAt("120", 2, 0);
            PairedValues pv = new PairedValues();
            // Rows 0 and 1 have both cells filled and are saved; row 2 has only the elevation 120,
            // so it is dropped.
            panel.savePairedValues(table, pv);
            assertArrayEquals(new double[] {100.0, 110.0}, pv.getXArray());
            assertArrayEquals(new double[] {5.0, 7.0}, pv.getYArray());
        });
    }

    @Test
    void minMaxTableSavesOnlyFilledRows() throws Exception {
        // The array is effectively final, so both the anonymous MinMax and the lambda can write
        // into it; it is read after invokeAndWait returns.
        String[] saved = new String[2];
        MinMax minMax = new MinMax() {
            @Override
            public void setMinValues(String minValues) {
                saved[0] = minValues;
            }

            @Override
            public void setMaxValues(String maxValues) {
                saved[1] = maxValues;
            }
        };
        SwingUtilities.invokeAndWait(() -> {
            MinMaxPanel panel = new MinMaxPanel();
            RmaJTable table = findTable(panel);
            table.setValueAt("01Jan2000", 0, 0);
            table.setValueAt("0800", 0, 1);
            table.setValueAt("5", 0, 2);
            table.setValueAt("10", 0, 3);
            // Row 1 leaves the time column blank, so the saved text shows how a date without a
            // time is written.
            table.setValueAt("02Jan2000", 1, 0);
            table.setValueAt("6", 1, 2);
            table.setValueAt("11", 1, 3);
            // The other eight rows stay blank.
            panel.savePanel(minMax);
        });
        // Row 0 gives "01Jan2000 0800, 5", and row 1, with no time, gives "02Jan2000, 6"; the
        // blank rows add nothing.
        assertEquals("01Jan2000 0800, 5, 02Jan2000, 6", saved[0]);
        assertEquals("01Jan2000 0800, 10, 02Jan2000, 11", saved[1]);
    }
}
