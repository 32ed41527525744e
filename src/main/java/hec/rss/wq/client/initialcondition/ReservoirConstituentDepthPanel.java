/*
 * Presents an editable table whose first column holds elevations and whose other columns hold
 * concentrations for one constituent, backed by a ReservoirConstituentDepthModel. fillPanel builds
 * that model around the PairedData it is given, so it must run before any row button, savePanel or
 * validateData is used; until then _tableModel is null. The insert, append and delete buttons
 * first commit any cell being edited, then change the model's rows and mark the panel modified.
 * validateData runs four checks in order and throws IOException on the first failure: every
 * constituent column has a value, every value has an elevation, no elevation follows a blank one,
 * and elevations strictly decrease. savePanel runs only the value-to-elevation check before
 * writing through the model.
 */
package hec.rss.wq.client.initialcondition;

import hec.clientapp.client.ClientApp;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.pairedData.PairedData;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Panel that presents both elevation and corresponding constituent column values.
 */
public class ReservoirConstituentDepthPanel extends RmaJPanel
{
    /**
     * Replaced on every fillPanel call; it wraps _data and is the source for all reads in the
     * validation checks.
     */
    private ReservoirConstituentDepthModel _tableModel;
    private RmaJTable _resTable;
    private JButton _insertRowBtn;
    private JButton _appendRowBtn;
    private JButton _deleteRowBtn;
    /**
     * Holds the PairedData last passed to fillPanel; the table model is built around it.
     */
    private PairedData _data;

    public ReservoirConstituentDepthPanel()
    {
        // initComponents has to run before addListeners, because the buttons that get listeners
        // are created inside initComponents.
        super(new GridBagLayout());
        initComponents();
        addListeners();
    }

    protected void initComponents()
    {
        _resTable = new RmaJTable(this);
        _resTable.setUnitsHeaderRenderer();
        _resTable.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());

        Font ttfont = UIManager.getFont("ToolTip.font");
        Font currentFont = _resTable.getFont();
        // Takes the font family from the tooltip font but keeps the table's own style and size.
        Font newFont = new Font(ttfont.getName(), currentFont.getStyle(), currentFont.getSize());
        _resTable.setFont(newFont);
        // Remove the sum/average menu options from the table column popup menus
        _resTable.removePopupMenuSumOptions();

        int rowHeight = _resTable.getRowHeight();
        // Adds 5 pixels to the default row height.
        rowHeight += 5;
        _resTable.setRowHeight(rowHeight);

        GridBagConstraints c;

        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.INSETS5505;
        // The table's scroll pane spans the full row and takes all extra width and height; the
        // button row below has no vertical weight, so it keeps its natural height.
        add(_resTable.getScrollPane(), c);

        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5555;
        add(buildBottomButtons(), c);
    }

    private javax.swing.JPanel buildBottomButtons()
    {
        JPanel btnPanel = new JPanel(new BorderLayout());
        // One row of three equal cells with 3-pixel gaps; it is placed at EAST so the buttons line
        // up on the right.
        JPanel rightPanel = new JPanel(new GridLayout(1, 3, 3, 3));

        _insertRowBtn = WqI18n.create("IC.ReservoirPanel.Button.InsertRow").createJButton();
        rightPanel.add(_insertRowBtn);

        _appendRowBtn = WqI18n.create("IC.ReservoirPanel.Button.AppendRow").createJButton();
        rightPanel.add(_appendRowBtn);

        _deleteRowBtn = WqI18n.create("IC.ReservoirPanel.Button.DeleteRow").createJButton();
        rightPanel.add(_deleteRowBtn);

        btnPanel.add(rightPanel, BorderLayout.EAST);
        return btnPanel;
    }

    protected void addListeners()
    {
        _insertRowBtn.addActionListener(e -> insertTableRow());

        _appendRowBtn.addActionListener(e -> appendTableRow());

        _deleteRowBtn.addActionListener(e -> deleteTableRow());

        // Delete is enabled only while a row is selected; the call below sets the starting state,
        // which is disabled because nothing is selected yet.
        _resTable.getSelectionModel().addListSelectionListener(e -> updateButtonStatus());
        updateButtonStatus();
    }

    private void deleteTableRow()
    {
        // Commits a cell still being edited so its value is stored in the model before row indexes
        // change.
        _resTable.commitEdit(true);
        int ndx = _resTable.getSelectedRow();
        if (ndx < 0)
            return;
        _tableModel.deleteRow(ndx);

        setModified(true);
    }

    private void appendTableRow()
    {
        _resTable.commitEdit(true);
        // Using the row count as the index puts the new row after the last one; with 3 rows it is
        // inserted at index 3.
        int last = _resTable.getRowCount();
        _tableModel.insertRow(last, createEmptyRow());
        setModified(true);
    }

    private void insertTableRow()
    {
        _resTable.commitEdit(true);
        // find out where selected
        int ndx = _resTable.getSelectedRow();
        // With no selection the new row goes at the top.
        if (ndx < 0)
            ndx = 0;
        _tableModel.insertRow(ndx, createEmptyRow());

        setModified(true);
    }

    private Vector<Object> createEmptyRow()
    {
        // Gives one empty string per model column; the validation checks treat "" the same as
        // null, as "no value".
        Vector row = new Vector();
        for (int i = 0; i < _resTable.getModel().getColumnCount(); ++i)
            row.add("");
        return row;
    }

    private void updateButtonStatus()
    {
        int ndx = _resTable.getSelectedRow();
        _deleteRowBtn.setEnabled(ndx >= 0);
    }

    public void fillPanel(Constituent cs, PairedData rdc)
    {
        _data = rdc;
        // The column headers are the localized elevation label and the constituent object itself;
        // the constituent id is also passed to the model.
        _tableModel = new ReservoirConstituentDepthModel(
                                                         new Object[] { WqI18n.create("IC.ReservoirSummaryPanel.Header.Elevation").getText(), cs },
                                                         _data,
                                                         cs.getId());
        _resTable.setModel(_tableModel);
        {
            // The elevation column gets a decimal editor with a minimum of 0; the constituent
            // columns below get decimal editors with no minimum.
            RmaJDecimalField field = _resTable.setDoubleCellEditor(0);
            field.setMinValue(0);
        }
        // set the editor on the constituent columns
        for (int i = 1; i < _resTable.getColumnCount(); ++i)
            _resTable.setDoubleCellEditor(i);
        _resTable.setUnitsHeaderRenderer();

        // A table with no rows starts with five blank rows; the setModified(false) call after this
        // clears the modified flag that each append sets.
        if (_resTable.getRowCount() == 0)
        {
            // add 5 rows to the new table
            appendTableRow();
            appendTableRow();
            appendTableRow();
            appendTableRow();
            appendTableRow();
        }
        setModified(false);
    }

    public void savePanel() throws IOException
    {
        _resTable.commitEdit(true);
        // The check runs before saveData, so if any concentration lacks an elevation the
        // IOException stops the save and nothing is written.
        List<List<Object>> data = _tableModel.getData();

        for (int col = 1; col < _resTable.getColumnCount(); ++col)
        {
            // make sure for each column of constituent values, that there is a corresponding elevation value
            checkColumnValuesForCorrespondingElevationValue(data, col);
        }

        // the data gets saved to the table model on edit, so table model now has latest data
        _resTable.commitEdit(true);
        _tableModel.saveData();
        setModified(false);
    }

    /**
     * @param data List of elevation, concentration rows
     * @param col 0rth column will be elevation values, 1st+ columns will be concentration values
     * @throws IOException For the first concentration value that does not have a corresponding elevation value
     */
    private void checkColumnValuesForCorrespondingElevationValue(final List<List<Object>> data, final int col) throws IOException
    {
        // Column 0 holds the elevations themselves, so there is nothing to pair it with.
        if (col == 0)
            return;

        for (int row = 0; row < data.size(); ++row)
        {
            // data is actually list of [ [elevX, cs1, cs2, cs3, ...], ... ]
            List<Object> rowData = data.get(row);
            Object colValue = rowData.get(col);
            // A concentration such as 2.5 in a row whose elevation is null or "" throws, with the
            // value and the column name in the message.
            if (colValue != null && !"".equals(colValue))
            {
                // found a concentration value.
                // elevation value = rowData.get(0)
                if (rowData.get(0) == null || "".equals(rowData.get(0)))
                {
                    // The header is stripped of its units so the message shows the bare column
                    // name.
                    String colName = stripUnits(_resTable.getColumnName(col));
                    String msg = WqI18n.create("IC.ReservoirPanel.Msg.ConstituentMissingElevation").format(new Object[] { colValue, colName });
                    throw new IOException(msg);
                }
            }
        }
    }

    private static String stripUnits(final String header)
    {
        if (header == null)
            return header;
        int parenNdx;
        // Cuts the header at the first '(' and keeps any space before it, so "Temp (C)" becomes
        // "Temp ". A header without '(' is returned unchanged.
        if ((parenNdx = header.indexOf('(')) >= 0)
            return header.substring(0, parenNdx);
        return header;
    }

    /**
     * Validate the current table data.
     * 
     * Throws IOException on the first error.
     * 
     * @throws IOException
     */
    public void validateData() throws IOException

    {
        _resTable.commitEdit(true);
        List<List<Object>> data = _tableModel.getData();
        int cols = _resTable.getColumnCount();

        // for each constituent column, there must be at least 1 value

        int col;
        // Constituent columns start at index 1. A column whose cells are all null or "" fails,
        // with the column's name in the message.
        for (col = 1; col < cols; ++col)
        {
            boolean hasValues = false;
            for (int row = 0; row < data.size(); ++row)
            {
                List<Object> rowData = data.get(row);
                Object v = rowData.get(col);
                if (v != null && ! "".equals(v))
                {
                    hasValues = true;
                    break;
                }
            }
            if (!hasValues)
            {
                String colName = stripUnits(_resTable.getColumnName(col));
                String msg = WqI18n.create("IC.ReservoirPanel.Msg.ConstituentOneValueDefined").format(colName);
                throw new IOException(msg);

            }
        }

        // for each constituent value in every constituent column, there must be an elevation entered
        for (col = 0; col < cols; ++col)
        {
            // Column 0 is skipped inside the helper, so starting at 0 here only affects columns 1
            // and up.
            checkColumnValuesForCorrespondingElevationValue(data, col);
        }

        // check that there is a value in all rows of column 0
        checkThatThereIsAValueInEveryRowOfElevationColumn();

        // Runs after the blank-gap check, so by this point any blank elevations can only be
        // trailing rows.
        checkThatElevationsAreMonotonicDecreasing();
    }

    private void checkThatThereIsAValueInEveryRowOfElevationColumn() throws IOException
    {
        List<List<Object>> data = _tableModel.getData();
        // Once a blank elevation has been seen, any later non-blank elevation fails, which means
        // blanks are allowed only at the end. For example, rows [100, "", 90] throw on row index
        // 2, and the zero-based row index goes into the message.
        boolean foundMissing = false;
        for (int row = 0; row < data.size(); ++row)
        {
            // data is actually list of [ [elevX, cs1, cs2, cs3, ...], ... ]
            List<Object> rowData = data.get(row);
            Object elevation = rowData.get(0);
            if (elevation == null)
                foundMissing = true;
            else if ("".equals(elevation))
                foundMissing = true;
            else if (foundMissing)
            {
                String msg = WqI18n.create("IC.ReservoirPanel.Msg.MissingElevation").format(row);
                throw new IOException(msg);
            }
        }
    }

    private void checkThatElevationsAreMonotonicDecreasing() throws IOException
    {
        int row = 0;
        int rows = _resTable.getRowCount();

        // Reads row 0 and moves the row counter to 1 in the same step.
        Object prevElevation0 = _resTable.getValueAt(row++, 0);
        double prevElevation = RMAIO.parseDouble(prevElevation0);

        // find the first cell with an elevation in row 0, 1, 2, ...
        while (RMAConst.isUndefinedValue(prevElevation) && row < rows)
        {
            prevElevation0 = _resTable.getValueAt(row++, 0);
            prevElevation = RMAIO.parseDouble(prevElevation0);
        }

        // Stops here when no row is left after the reference elevation, because there is nothing
        // to compare it with.
        if (row >= rows)
        {
            // failed to find a second elevation to compare
            return;
        }

        for (; row < rows; ++row)
        {
            Object elevation0 = _resTable.getValueAt(row, 0);
            // Blank cells are skipped and leave the reference elevation unchanged.
            if ("".equals(elevation0) || "".equals(prevElevation0))
                continue;
            double elevation = RMAIO.parseDouble(elevation0);

            if (RMAConst.isUndefinedValue(elevation))
                continue;

            // Equal values also fail, so the order must be strictly decreasing. For example, 100
            // followed by 100 throws, while 100 followed by 95 passes and 95 becomes the new
            // reference. The message uses row + 1, a one-based row number.
            if (elevation >= prevElevation)
            {
                String msg = WqI18n.create("IC.ReservoirPanel.Msg.MonotonicallyDecreasing").format(new Object[] { elevation0, prevElevation0, row + 1 });
                throw new IOException(msg);
            }
            prevElevation = elevation;
            prevElevation0 = elevation0;
        }
    }
}
