/*
 * Shows, in a read-only table, the output variables of an alternative that carry convergence
 * settings, one row per variable with its active flag, location, parameter, statistic, confidence
 * and tolerance. Table row i is paired with _variableList entry i. fillPanel builds both from the
 * plugin data, and addVariable and removeVariable use list indexes as row numbers to keep them
 * aligned. fillPanel also stores the alternative whose system resolves location names, so it has
 * to run before addVariable.
 */
package hec.rss.plugins.montecarlo.client;

import hec.rss.client.AlternativePanel;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.plugins.montecarlo.model.MCAltPluginData;
import hec.rss.plugins.montecarlo.model.MCOutputVariable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;

@SuppressWarnings("serial")
public class MCConvergencePanel extends EnabledJPanel {

    public static final String TAB = "Convergence Variables";
    private RmaJTable _inputTable;
    private JCheckBox _isActiveCheckbox;
    private AlternativePanel _parent;
    private RssAlt _alt;

    private List<MCOutputVariable> _variableList = new ArrayList<MCOutputVariable>();

    public MCConvergencePanel(AlternativePanel parent) {
        super(new GridBagLayout());
        _parent = parent;

        buildControls();
    }

    private void buildControls() {
        // Column 0 gets a checkbox editor and columns 1 to 5 are disabled. addVariable later
        // disables column 0 as well.
        _inputTable = new RmaJTable(this, new String[] { "Active", "Location", "Parameter", "Statistic", "Confidence (%)", "Tolerance (%)" });
        _isActiveCheckbox = _inputTable.setCheckBoxCellEditor(0);
        _inputTable.setColumnEnabled(false, 1);
        _inputTable.setColumnEnabled(false, 2);
        _inputTable.setColumnEnabled(false, 3);
        _inputTable.setColumnEnabled(false, 4);
        _inputTable.setColumnEnabled(false, 5);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.INSETS5505;
        this.add(_inputTable.getScrollPane(), c);

        _inputTable.setAutoResizeMode(RmaJTable.AUTO_RESIZE_ALL_COLUMNS);
        _inputTable.setColumnWidth(0, _inputTable.getColumnWidthFromData(0));
        _inputTable.setColumnWidth(5, _inputTable.getColumnWidthFromData(5));
    }

    /**
     * Empties the table and replaces the list, so rows and entries are aligned again at zero.
     */
    public void clear() {
        _inputTable.selectAll();
        _inputTable.deleteRow();
        _variableList = new ArrayList<MCOutputVariable>();
    }

    /**
     * Finds the variable by equals and deletes the row at the same index. If the table has fewer
     * rows than that index implies, nothing is removed, so the list is not shortened out of step
     * with the table.
     */
    public void removeVariable(MCOutputVariable var) {
        if (_variableList.contains(var)) {
            int idx = _variableList.indexOf(var);
            if (_inputTable.getRowCount() < idx + 1) {
                return;
            }
            _inputTable.deleteRow(idx);
            _variableList.remove(idx);
        }
    }

    /**
     * Routes by convergence flag. A variable with convergence settings overwrites its existing
     * row, or is written at the next list index, which is the list size. A variable without them
     * is removed the same way removeVariable does it.
     */
    public void addVariable(MCOutputVariable var) {
        if (var.hasConv()) {
            if (_variableList.contains(var)) {
                addVariable(_variableList.indexOf(var), var);
            } else {
                addVariable(_variableList.size(), var);
            }
        } else {
            if (_variableList.contains(var)) {
                int idx = _variableList.indexOf(var);
                if (_inputTable.getRowCount() < idx + 1) {
                    return;
                }
                _inputTable.deleteRow(idx);
                _variableList.remove(idx);
            }
        }
    }

    /**
     * A row of -1 asks this method to pick a row. If the table holds exactly one row whose
     * location is null, empty or a single space, that blank row is reused as row 0; otherwise a
     * row is appended and its index is used.
     */
    public void addVariable(int row, MCOutputVariable var) {

        if (row == -1) {
            if (_inputTable.getRowCount() == 1) {
                Object loc = _inputTable.getValueAt(0, 1);
                if (loc == null) {
                    row = 0;
                } else if (loc instanceof String) {
                    if (((String) loc).isEmpty() || ((String) loc).equals(" ")) {
                        row = 0;
                    } else {
                        _inputTable.appendRow();
                        row = _inputTable.getRowCount() - 1;
                    }
                } else {
                    _inputTable.appendRow();
                    row = _inputTable.getRowCount() - 1;
                }
            } else {
                _inputTable.appendRow();
                row = _inputTable.getRowCount() - 1;
            }
        }

        // A row equal to the list size appends the variable at the end; a row inside the list
        // replaces the entry there.
        if (_variableList.size() == row || (_variableList.size() <= row && _variableList.get(row) == null)) {
            _variableList.add(row, var);
        } else {
            _variableList.set(row, var);
        }

        _inputTable.setValueAt(var.isActive(), row, 0);
        _isActiveCheckbox.setSelected(var.isActive());
        // The location text is resolved through the stored alternative's system, so _alt must
        // already have been set by fillPanel.
        _inputTable.setValueAt(_alt.getSystem().getNameForKeyString((var.getProxyName())), row, 1);
        _inputTable.setValueAt(RssModelVariableSet.getParamName(var.getModelVariableId()), row, 2);
        _inputTable.setValueAt(var.getStatistic(), row, 3);
        _inputTable.setValueAt(var.getConfidence(), row, 4);
        _inputTable.setValueAt(var.getRelTol(), row, 5);

        _inputTable.setColumnEnabled(false, 0);
        _inputTable.setColumnEnabled(false, 1);
        _inputTable.setColumnEnabled(false, 2);
        _inputTable.setColumnEnabled(false, 3);
        _inputTable.setColumnEnabled(false, 4);
        _inputTable.setColumnEnabled(false, 5);
    }

    public int getSelectedRow() {
        return _inputTable.getSelectedRow();
    }

    /**
     * Null data leaves the panel empty. Only variables with convergence settings get rows, and idx
     * counts just those. For example, outputs [A with settings, B without, C with] give row 0 = A
     * and row 1 = C, matching list indexes 0 and 1.
     */
    public void fillPanel(MCAltPluginData data, RssAlt alt) {
        clear();
        _alt = alt;
        _variableList.clear();

        if (data == null) {
            return;
        }
        List<MCOutputVariable> outputVars = data.getOutputVariables();

        int idx = 0;
        for (int i = 0; i < outputVars.size(); i++) {
            MCOutputVariable var = outputVars.get(i);
            if (var.hasConv()) {
                _variableList.add(var);
                _inputTable.setValueAt(var.isActive(), idx, 0);
                _isActiveCheckbox.setSelected(var.isActive());
                _inputTable.setCellEnabled(false, idx, 0);
                _inputTable.setValueAt(_alt.getSystem().getNameForKeyString((var.getProxyName())), idx, 1);
                _inputTable.setCellEnabled(false, idx, 1);
                _inputTable.setValueAt(RssModelVariableSet.getParamName(var.getModelVariableId()), idx, 2);
                _inputTable.setCellEnabled(false, idx, 2);
                _inputTable.setValueAt(var.getStatistic(), idx, 3);
                _inputTable.setCellEnabled(false, idx, 3);
                _inputTable.setValueAt(var.getConfidence(), idx, 4);
                _inputTable.setCellEnabled(false, idx, 4);
                _inputTable.setValueAt(var.getRelTol(), idx, 5);
                _inputTable.setCellEnabled(false, idx, 5);

                idx++;
            }
        }
    }

}
