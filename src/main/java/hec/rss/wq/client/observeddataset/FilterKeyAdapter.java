/*
 * A key listener that filters a table's rows to those whose given column starts with the text
 * field's contents, ignoring case, and reapplies the filter after each key release.
 */
package hec.rss.wq.client.observeddataset;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

public class FilterKeyAdapter extends KeyAdapter {

    private final JTextField textField;
    private final int column;
    private final TableRowSorter<?> sorter;

    public FilterKeyAdapter(TableRowSorter<?> sorter, JTextField textField, int column) {
        this.textField = textField;
        this.column = column;
        this.sorter = sorter;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // The typed text is used as part of a regular expression, not as plain text, so characters
        // such as "." or "(" act as pattern syntax.
        sorter.setRowFilter(RowFilter.regexFilter("(?i)^" + textField.getText(), column));
    }
}
