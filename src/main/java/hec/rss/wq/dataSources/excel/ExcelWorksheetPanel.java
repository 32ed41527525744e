/*
 * Lays out a six-row Swing form for an Excel source. The getters and setters pass the text and row
 * numbers straight through, with no checks. The panel fires no events, so a caller reads the
 * getters when it needs the values.
 */
package hec.rss.wq.dataSources.excel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Picks an Excel file, a worksheet in it, the time and value columns and the first and last rows
 * of the data.
 */
public class ExcelWorksheetPanel extends JPanel {

    private final JTextField _fileTxt = new JTextField(30);
    private final JTextField _worksheetTxt = new JTextField(15);
    private final JTextField _timeColumnTxt = new JTextField(4);
    private final JTextField _valueColumnTxt = new JTextField(4);
    /**
     * Both spinners start at 1 and allow 0. Nothing ties the two together, so a top row below the
     * bottom row is not prevented.
     */
    private final JSpinner _topRow = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
    private final JSpinner _bottomRow = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));

    public ExcelWorksheetPanel() {
        setLayout(new GridBagLayout());
        JButton browse = new JButton("...");
        // The chooser opens at the current file text. Cancelling leaves the text as it was.
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(_fileTxt.getText());
            // Only names ending in xls or xlsx are shown; FileNameExtensionFilter compares
            // extensions without regard to case.
            chooser.setFileFilter(new FileNameExtensionFilter("Excel files", "xls", "xlsx"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                _fileTxt.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        addRow(0, "Excel file:", _fileTxt);
        add(browse, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        addRow(1, "Worksheet:", _worksheetTxt);
        addRow(2, "Time column:", _timeColumnTxt);
        addRow(3, "Value column:", _valueColumnTxt);
        addRow(4, "Top row:", _topRow);
        addRow(5, "Bottom row:", _bottomRow);
    }

    /**
     * The label goes in column 0 and the field in column 1. Fields are not stretched, so each
     * keeps its preferred width. Row 0 also has the browse button in column 2.
     */
    private void addRow(int row, String label, java.awt.Component field) {
        add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    }

    public void setExcelFileNameText(String text) {
        _fileTxt.setText(text);
    }

    public String getExcelFileNameText() {
        return _fileTxt.getText();
    }

    public void setWorksheetNameText(String text) {
        _worksheetTxt.setText(text);
    }

    public String getWorksheetNameText() {
        return _worksheetTxt.getText();
    }

    public void setTimeColumn(String column) {
        _timeColumnTxt.setText(column);
    }

    public String getTimeColumn() {
        return _timeColumnTxt.getText();
    }

    public void setValueColumn(String column) {
        _valueColumnTxt.setText(column);
    }

    public String getValueColumn() {
        return _valueColumnTxt.getText();
    }

    public void setTopRow(int row) {
        _topRow.setValue(row);
    }

    public int getTopRow() {
        // The spinner model holds Integer values, so the cast matches what the model stores.
        return (Integer) _topRow.getValue();
    }

    public void setBottomRow(int row) {
        _bottomRow.setValue(row);
    }

    public int getBottomRow() {
        return (Integer) _bottomRow.getValue();
    }
}
