package hec.rss.client;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.model.DiversionElement;
import hec.rss.model.DiversionOp;
import hec.rss.model.ElementOp;
import hec.rss.model.OpSet;
import hec.rss.model.OpSetRef;
import hec.rss.model.OperationsElement;
import hec.rss.model.ResSystemOpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.WaterAccountSet;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;
import rma.util.RMASort;

/**
 * This panel represents the operations panel in the AlternativeEditor.
 * allows the user to change the operation sets for 
 * reservoirs and diversions. @see AlternativeEditor.
 */
public class AltOperationsPanel extends AbstractEditorPanel implements AlternativePanel {

    /**
     * Null when no alternative is loaded. While null, column 1 of every table refuses edits, and
     * savePanel returns true without writing anything.
     */
    RssAlt _alternative = null;
    /**
     * Set only by setSystem. While null, checkSystemStorageBalance skips its cross-check.
     */
    private RssSystem _system;
    private AlternativeEditor _editor;

    // -- Water Accounting Components
    private RmaJComboBox _waterAccountCombo;
    /**
     * Water account sets holding at least one reservoir/operation set pair that is currently
     * selected in the reservoir table. Rebuilt on every call to updateWaterAccountSetCombo.
     */
    private List<WaterAccountSet> _useWaterAccountSets = new ArrayList<WaterAccountSet>();
    /**
     * True only inside fillPanel. It stops restored system balance selections from opening the
     * "match reservoirs" prompt.
     */
    boolean _fillingPanel;

    // -- Independent Operation components.
    private JComboBox _resOpsTableCombo;

    /**
     *
     * @param editor
     */
    public AltOperationsPanel(AlternativeEditor editor) {

        // _editor is still null during buildControls. That is fine only because the water account
        // combo gets its listener after its first item is added.
        buildControls();
        _editor = editor;
    }
    private JComboBox _sysOpTableCombo;
    private JComboBox _divOpsTableCombo;

    /*
     * Builds the GUI for the Independent panel.
     */
    private void buildControls() {

        setLayout(new GridBagLayout());

        // -- Build system Operations table
        String[] columnNames = new String[]{
            "Reservoir System", "Storage Balance"
        };
        // Column 0 holds the element object and is never editable. Column 1 holds the combo
        // choice.
        boolean[] editable = new boolean[]{false, true};

        _sysopTable.setModel(new RmaTableModel(columnNames, new Object[][]{}, editable) {
            /**
             *
             * @param row
             * @param column
             * @return
             */
            @Override
            public boolean isCellEditable(int row, int column) {
                // This override decides editability instead of the editable array: column 1 is
                // editable only while an alternative is loaded.
                if (column == 0) {
                    return false;
                }
                if (_alternative == null) {
                    return false;
                }
                return true;

            }

            /**
             * When the user changes the System balance selection, ask whether
             * the reservoir op sets should be set to match it.
             *
             * @param aValue
             * @param row
             * @param column
             */
            @Override
            public void setValueAt(Object aValue, final int row, final int column) {
                // The model is updated before the checks below, so the new value is stored even
                // when no prompt follows.
                super.setValueAt(aValue, row, column);

                // Selections restored by fillPanel must not ask the user anything.
                if (_fillingPanel) {
                    return;
                }
                // Only a change to the Storage Balance column can offer to copy sets into the
                // reservoir rows.
                if (column != 1) {
                    return;
                }

                // This must be done later in the event queue because the combo box does not validate
                // the selected value in the divisions column until after this method is called.
                // if another op set is selected this dialog will update the reservoir operation sets
                // using the newly selected opset.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only if the row's value is a ResSystemOpSet. "Implicit" and other
                        // strings end the prompt early.
                        askToSetOperationsSet(row);
                    }
                });

            }

     
        });
        _sysopTable.setRowHeight(_sysopTable.getRowHeight() + 5);
        _sysopTable.setColumnEnabled(false, 0);
        _sysopTable.setPasteAddsRows(false);
        // Sys Ops are contained in each system. This is a combo
        // box with the system operations.
        Vector options = new Vector();
        // The empty vector is just a placeholder column editor. Each row gets its own option list
        // later through setComboBoxRowEditor in setSystem and fillPanel.
        _sysOpTableCombo = _sysopTable.setComboBoxEditor(1, options);
        _sysopTable.setOpsComboBox(_sysOpTableCombo);

        // Rows come only from the system, so the user cannot add, remove or paste in new rows.
        _sysopTable.setAddRemoveEnabled(false);
        _sysopTable.removePopupMenuRowEditingOptions();
        _sysopTable.removePopupMenuSumOptions();

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 1;
        // Weights are 0.3, 1, 1 and 0 down the column. The system table gets 0.3 / 2.3, about 13%,
        // of any extra height.
        c.weighty = .3;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.INSETS5505;
        add(_sysopTable.getScrollPane(), c);

        // Reservoir Ops table.
        columnNames = new String[]{
            "Reservoir", "Operation Set"
        };
        // Also reused unchanged for the diversion table model.
        editable = new boolean[]{false, true};

        _resOpsTable.setModel(new RmaTableModel(columnNames, new Object[][]{}, editable) {
            /**
             *
             * @param row
             * @param column
             * @return
             */
            @Override
            public boolean isCellEditable(int row, int column) {
                if (column == 0) {
                    return false;
                }
                if (_alternative == null) {
                    return false;
                }
                return true;
            }
        });
        _resOpsTable.setRowHeight(_resOpsTable.getRowHeight() + 5);
        _resOpsTable.setColumnEnabled(false, 0);
        options = new Vector();

        _resOpsTableCombo = _resOpsTable.setComboBoxEditor(1, options);
        _resOpsTable.setOpsComboBox(_resOpsTableCombo);

        _resOpsTable.setAddRemoveEnabled(false);
        _resOpsTable.setPasteAddsRows(false);
        _resOpsTable.removePopupMenuRowEditingOptions();
        _resOpsTable.removePopupMenuSumOptions();


        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_resOpsTable.getScrollPane(), c);

        // -- Build the diversion table
        columnNames = new String[]{
            "Diversion", "Operation Set"
        };

        // Shares the editable array with the reservoir table. The isCellEditable override below
        // decides anyway.
        _divOpsTable.setModel(new RmaTableModel(columnNames, new Object[][]{}, editable) {
            /**
             *
             * @param row
             * @param column
             * @return
             */
            @Override
            public boolean isCellEditable(int row, int column) {
                if (column == 0) {
                    return false;
                }
                if (_alternative == null) {
                    return false;
                }
                return true;
            }
        });

        _divOpsTable.setRowHeight(_divOpsTable.getRowHeight() + 5);
        _divOpsTable.setColumnEnabled(false, 0);
        options = new Vector();
        _divOpsTableCombo = _divOpsTable.setComboBoxEditor(1, options);
        _divOpsTable.setOpsComboBox(_divOpsTableCombo);

        _divOpsTable.setAddRemoveEnabled(false);
        _divOpsTable.setPasteAddsRows(false);
        _divOpsTable.removePopupMenuRowEditingOptions();
        _divOpsTable.removePopupMenuSumOptions();

        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_divOpsTable.getScrollPane(), c);

        // Water Account Set Selection
        JPanel waterManagementPanel = new JPanel(new GridBagLayout());
        waterManagementPanel.setBorder(new TitledBorder("Water Account Set Selection"));

        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 1;
        // Zero weight keeps the water account panel at its preferred height while the tables take
        // the extra space.
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(0, 0, 0, 0);
        add(waterManagementPanel, c);

        JLabel waterAccountSetLabel = new JLabel("Water Account Set:");

        // The same constraints object is reused, now placing cells inside waterManagementPanel, so
        // gridy restarts at 0.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        waterManagementPanel.add(waterAccountSetLabel, c);

        _waterAccountCombo = new RmaJComboBox();
        // "NONE" stands for no water account set. Any selection that is not a WaterAccountSet is
        // treated as none.
        _waterAccountCombo.addItem("NONE");

        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 0, 5, 0);
        waterManagementPanel.add(_waterAccountCombo, c);

        // Added after the first item, so the initial selection never calls waterAccountComboAction
        // before _editor is set.
        _waterAccountCombo.addActionListener(
                new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                waterAccountComboAction();
            }
        });

    }
    /**
     * Field initializers run before the constructor body, so these tables exist when buildControls
     * configures them.
     */
    OperationsJTable _resOpsTable = new OperationsJTable(this);
    OperationsJTable _divOpsTable = new OperationsJTable(this);
    // System balance table, sized to show two rows.
    private OperationsJTable _sysopTable = new OperationsJTable(this) {
        // Replaces the 100-pixel height from OperationsJTable with the height of two rows, e.g. 2
        // × 21 = 42 pixels.
        @Override
        public Dimension getPreferredScrollableViewportSize() {
            Dimension d = super.getPreferredScrollableViewportSize();
            d.height = getRowHeight() * 2;
            return d;
        }
    };
    /*
     * Ask the user if they want to update the reservoir operation sets to match
     * the system balance operator. From the 'selected row', get the
     * 'selected operation' then update the reservoir table.
     */

    final void askToSetOperationsSet(int row) {
        // Column 1 may hold the string "Implicit". Only a real ResSystemOpSet can drive the
        // reservoir rows.
        Object selected = _sysopTable.getValueAt(row, 1);
        if (!(selected instanceof ResSystemOpSet)) {
            return;
        }

        ResSystemOpSet resSysOpSet = (ResSystemOpSet) selected;
        int response = JOptionPane.showConfirmDialog(
                this, "<html>Set the Reservoirs' Operation Sets to match the selection in the System Balance? <b>"
                + resSysOpSet.getName() + "</b></html>?", "Set Operation Sets", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (response != JOptionPane.YES_OPTION) {
            return;
        }
        // A reservoir keeps its current selection if the system set has no reference for it, or if
        // the referenced ID does not resolve to one of its sets.
        int count = _resOpsTable.getRowCount();
        for (int index = 0; index < count; ++index) {
            ReservoirElement res = (ReservoirElement) _resOpsTable.getValueAt(index, 0);

            // get the operation set ref for this reservoir
            OpSetRef ref = resSysOpSet.getOpSetReferences(res);
            if (ref == null) {
                continue;
            }

            ReservoirOp op = res.getReservoirOp();
            OpSet set = op.getOperationSet(ref.getOpSetID());
            if (set == null) {
                continue;
            }

            // Writes to the reservoir table, not the system table, so this cannot set off another
            // prompt.
            _resOpsTable.setValueAt(set, index, 1);

        }
    }

    /**
     * The user selects a water account set from the water account combo box.
     * Get the selected water account and update the yield panel.
     */
    final void waterAccountComboAction() {

        // set reservoir comparison drop down list based on selected water account
        if (_waterAccountCombo.getSelectedItem() instanceof WaterAccountSet) {
            // The yield panel gets the chosen set, or null for "NONE".
            _editor.getYieldAnalysisPanel().setWaterAccounts((WaterAccountSet) _waterAccountCombo.getSelectedItem());
        } else {
            _editor.getYieldAnalysisPanel().setWaterAccounts(null);
        }
        // Programmatic changes to the combo land here too. fillPanel therefore clears the modified
        // flag as its last step.
        setModified(true);
    }

    public void setPanelEnabled(boolean flag) {
        // Enabling follows only whether an alternative is loaded.
        _sysopTable.setEnabled(_alternative != null);
        _resOpsTable.setEnabled(_alternative != null);
    }

    @Override
    public String getTabname() {
        return "Operations";
    }

    @Override
    public boolean savePanel(RssAlt alt) {
        // The given alternative becomes the current one, so the table rows are written into it.
        _alternative = alt;
        return savePanel();
    }

    @Override
    public boolean savePanel(NamedType element) {
        // Anything other than an RssAlt is refused without saving.
        if (!(element instanceof RssAlt)) {
            return false;
        }
        return savePanel((RssAlt) element);
    }

    /**
     * Commit uncommitted changes and check the system balance selections.
     * <p>
     * For each system operation row in the _sysopTable, get the Operation index
     * of the ReservoirSysBase and save this with the index of the selected
     * system balance operation for this alternative. Do the same thing for the
     * rows of the _resOpsTable and the _divOpsTable.
     * </p>
     *
     * @return false if the user chose to go back and select an operation set
     */
    @Override
    public boolean savePanel() {
        // With nothing loaded, there is nothing to write and the save counts as successful.
        if (_alternative == null) {
            return true;
        }

        // commit any changes that have not happened yet.
        _sysopTable.commitEdit(true);
        // Commits any open combo editor, so the reads below see the user's last choice. The
        // storage balance check that follows only warns and never stops the save.
        _resOpsTable.commitEdit(true);
        _divOpsTable.commitEdit(true);

        // Validate the storage balance to the operation sets
        checkSystemStorageBalance();

        // Add the system balance selections
        for (int i = 0; i < _sysopTable.getNumRows(); ++i) {

            // -- Get the 'selected opertaion' for reservoir/system i.
            ReservoirSysOp resSysOp = (ReservoirSysOp) _sysopTable.getCell(i, 0);
            // May be the string "Implicit" rather than a ResSystemOpSet.
            Object selectedOp = _sysopTable.getCell(i, 1);

            // if the reservoir system has no name then skip it.
            if (resSysOp == null || resSysOp.getName().isEmpty()) {
                continue;
            }

            // if there is no selected operation or it is empty, remove the system - reservoir selection
            // from the alternative
            if (!(selectedOp instanceof ResSystemOpSet) || ((ResSystemOpSet) selectedOp).getName().isEmpty()) {
                // "Implicit" or a blank-named set removes the stored selection for this system.
                _alternative.removeResSysOpSetSelection(resSysOp.getIndex());
            } // else there is a semi-valid; selection for the system, so add it. 
            else {
                // Only the index pair is stored, not the objects.
                _alternative.addResSysOpSetSelection(resSysOp.getIndex(), ((ResSystemOpSet) selectedOp).getIndex());
            }
        }
        // The system selections above are already written. If a checkTable call below returns
        // false, they stay on the alternative and the modified flag is not cleared.
        TableRowSaver saver = new TableRowSaver() {
            @Override
            public void saveTableData(int elementIndex, int opSetIndex) {
                // elementIndex is the element's getIndex and opSetIndex the chosen OpSet's getIndex,
                // as passed by checkTable.
                _alternative.addResOpSetSelection(elementIndex, opSetIndex);
            }
        };
        // False means the user chose to go back and fix rows. The diversion rows and water account
        // set are then left unsaved.
        if (!checkTable(_resOpsTable, "Reservoir", saver)) {
            return false;
        }

        // Add the support for the diversion element.
        saver = new TableRowSaver() {
            @Override
            public void saveTableData(int elementIndex, int opSetIndex) {
                _alternative.addDivOpSetSelection(elementIndex, opSetIndex);
            }
        };
        if (!checkTable(_divOpsTable, "Diversion", saver)) {
            return false;
        }

        // Save the Water Account Set, or clear it out if it user selected

        if (_waterAccountCombo.getSelectedItem() instanceof WaterAccountSet) {
            // Stored as the set object itself, unlike the index pairs above.
            _alternative.setWaterAccountSet((WaterAccountSet) _waterAccountCombo.getSelectedItem());
        } else {
            // clear out the water account set if the user selected none.
            _alternative.setWaterAccountSet(null);
        }
        // everything is saved, set the modification flag to false.
        setModified(false);

        return true;
    }

    /**
     * Make sure the op set assigned to the reservoirs are consistent with the
     * op set selected in the System Balance op selection. If the settings are
     * not the same then show the user a table of the mismatched operation sets.
     */
    private void checkSystemStorageBalance() {

        // Empty table or no system means nothing to compare. Any mismatch is only shown as a
        // warning; savePanel carries on afterwards.
        if (_sysopTable.getRowCount() == 0) {
            return;
        }

        if (_system == null) {
            return;
        }

        // Get the reservoirs
        Vector reservoirs = _system.getElementVectorByClass(ReservoirElement.class);

        // Check the table for user selection of Operation Sets.
        List<MisMatchedOpSet> mismatched = new ArrayList();

        for (int row = 0; row < _sysopTable.getRowCount(); ++row) {
            // "Implicit" rows have no operation sets to compare.
            Object obj = _sysopTable.getValueAt(row, 1);
            if (!(obj instanceof ResSystemOpSet)) {
                continue;
            }

            // Get the system operation set and check it against the
            // ops in the reservoirs table.
            ResSystemOpSet sysBalance = (ResSystemOpSet) obj;

            // For each reservoir get the operation set ref and check it against the
            // system balance. 
            for (int i = 0; i < reservoirs.size(); ++i) {
                ReservoirElement res = (ReservoirElement) reservoirs.get(i);

                // get the operation set ref for this reservoir
                OpSetRef ref = sysBalance.getOpSetReferences(res);
                // Reservoirs the system set does not reference are not checked.
                if (ref == null) {
                    continue;
                }

                // Get the operation set the system balance specifies for this reservoir.
                ReservoirOp reservoirOp = res.getReservoirOp();
                // May be null if the ID does not resolve. checkOpSetForReservoir then reports no
                // mismatch.
                OpSet selectedOpSet = reservoirOp.getOperationSet(ref.getOpSetID());

                // Non-null means the reservoir table holds a different OpSet object for this
                // reservoir.
                OpSet opset = checkOpSetForReservoir(res, selectedOpSet);

                // if not equal set the mismatch.
                if (opset != null) {
                    // Argument order is system set, reservoir, the set the system specifies, then
                    // the set in the table.
                    MisMatchedOpSet set = new MisMatchedOpSet(sysBalance, res, selectedOpSet, opset);
                    mismatched.add(set);
                }
            }
        }

        // mismatched Operation sets. Throw a table displaying those that are mismatched.
        if (!mismatched.isEmpty()) {

            StringBuilder sb = new StringBuilder();
            sb.append("<html>The following Reservoirs' Operation Sets are not configured correctly "
                    + "in the Operation Sets table.<br><br>");
            sb.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"5\">");
            sb.append("<tr>");
            // header row
            sb.append("<th>Reservoir System</th>");
            sb.append("<th>Reservoir</th>");
            sb.append("<th>System Operation Set</th>");
            sb.append("<th>Selected Operation Set</th>");
            sb.append("</tr>");

            for (int i = 0; i < mismatched.size(); ++i) {
                MisMatchedOpSet m = mismatched.get(i);
                sb.append("<tr>");
                sb.append("<td>");
                sb.append(m.resSystemOpSet.getName());
                sb.append("</td>");
                sb.append("<td>");
                sb.append(m.reservoir.getName());
                sb.append("</td>");
                sb.append("<td>");
                sb.append(m.systemOpSet.getName());
                sb.append("</td>");
                sb.append("<td>");
                sb.append(m.selectedOpSet.getName());
                sb.append("</td>");
                sb.append("</tr>");
            }

            sb.append("</table>");
            // One row per mismatch. A reservoir referenced by two system rows can appear twice.
            JOptionPane.showMessageDialog(this, sb.toString(),
                    "Mismatched Operation Sets", JOptionPane.WARNING_MESSAGE);
            return;
        }

    }

    /**
     * Finds the first table row whose reservoir has the same getIndex as res and whose cell holds
     * an OpSet. Returns that OpSet if it differs from selectedOpSet, otherwise null. Also returns
     * null when either argument is null or no such row exists.
     */
    private OpSet checkOpSetForReservoir(ReservoirElement res, OpSet selectedOpSet) {
        if (res == null) {
            return null;
        }
        if (selectedOpSet == null) {
            return null;
        }

        int count = _resOpsTable.getRowCount();
        for (int i = 0; i < count; ++i) {
            ReservoirElement r = (ReservoirElement) _resOpsTable.getValueAt(i, 0);
            if (r == null) {
                continue;
            }
            // if the uids. don't math it not the reservoir we are looking
            // for.
            if (r.getIndex() != res.getIndex()) {
                continue;
            }

            // Get the selected opset. Make sure it is not a string
            Object obj = _resOpsTable.getValueAt(i, 1);
            if (!(obj instanceof OpSet)) {
                // not valid continue;
                continue;
            }

            // if the references are not the same then return this
            // operation set as the mismatched opset.
            OpSet opset = (OpSet) obj;
            // Identity comparison: a different instance with the same content still counts as a
            // mismatch.
            if (opset == selectedOpSet) {
                return null;
            } else {
                return opset;
            }
        }
        return null;
    }

    /*
     * Checks the ops sets in the table. If invalid, prompt 
     * the user to set the operation set or remove the Reservoir/Operation Set 
     * set return false.
     * @return false if the user selects to NOT change the Reservoir/Operation
     * Set. Return true otherwise.
     */
    private boolean checkTable(RmaJTable table, String tableType, TableRowSaver saver) {

        // badRows collects 1-based row numbers for the message. badOps collects element names.
        List badRows = new ArrayList();
        List badOps = new ArrayList();

        // check reservoir is valid
        for (int i = 0; i < table.getNumRows(); ++i) {

            OperationsElement res = (OperationsElement) table.getCell(i, 0);

            ElementOp resOp = res == null ? null : res.getElementOp();
            // Shown to the user 1-based: table row 0 is reported as "1".
            int row = i + 1;
            // A row with no element, a blank name or no element op cannot be saved.
            if (res == null || res.getName().isEmpty() || resOp == null) {
                badRows.add(row);
                continue;
            }

            // Check op set is valid
            Object op = table.getCell(i, 1);
            // The cell can hold a String instead of an OpSet. A name that resolves for this
            // element is written back into the cell as the OpSet.
            if (op instanceof String) {
                // check if there is an op set with this name for the reservoir.
                //
                // Get the opset associated with the string by calling getOperationSet(String)
                // - if yes set the string to the op.
                OpSet rOp = resOp.getOperationSet(op.toString());
                if (rOp != null) {
                    table.setCell(rOp, i, 1);
                }

                // An unresolved name becomes null and is reported below as a bad operation set.
                op = rOp;
            }
            // An OpSet with a blank name counts as no selection.
            if (!(op instanceof OpSet) || ((OpSet) op).getName().isEmpty()) {
                badOps.add(res.getName());
                continue;
            }

            // Valid rows are saved at once, before any prompt. Rows after a bad one are still
            // saved.
            saver.saveTableData(res.getIndex(), ((OpSet) op).getIndex());
        }
        //  if bad rows inform the user the problem and ask if they want to select the Op Sets.
        if (!badRows.isEmpty()) {
            // Brings this tab forward so the rows named in the message are visible.
            _editor.setSelectedTab(this);
            StringBuilder b = new StringBuilder();
            int size = badRows.size();
            for (int i = 0; i < size; ++i) {
                b.append(badRows.get(i));
                // Builds a readable list. Rows 2, 5, 7 give "2, 5 and 7", rows 2, 5 give "2 and
                // 5", and a single row 2 gives "2".
                if (i == size - 2 && size > 1) {
                    b.append(" and ");
                } else if (i < size - 1) {
                    b.append(", ");
                }
            }
            int r = 0;
            if (size > 1) {
                r = JOptionPane.showConfirmDialog(
                        this, "Invalid " + tableType + " Element Selected in rows - " + b.toString()
                        + "\n in the operations table.\n Do you want to select an Operations set?",
                        "Invalid " + tableType, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            } else {
                r = JOptionPane.showConfirmDialog(
                        this, "Invalid " + tableType + " Element Selected in row - " + b.toString()
                        + "\n in the operations table.\n Do you want to select an Operations set?",
                        "Invalid " + tableType, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            }
            // YES stops the save so the user can edit. NO accepts the table with the bad rows left
            // unsaved.
            if (r == JOptionPane.YES_OPTION) {
                return false;
            }
        }

        if (!badOps.isEmpty()) {
            _editor.setSelectedTab(this);

            StringBuilder b = new StringBuilder();
            int size = badOps.size();
            // Each name goes on its own line after a leading line break.
            b.append("\n");
            for (int i = 0; i < size; ++i) {
                b.append(badOps.get(i));
                b.append("\n");
            }

            int r = 0;
            if (badOps.size() > 1) {
                r = JOptionPane.showConfirmDialog(
                        this, "Invalid Operation Set selected in the following " + tableType
                        + "s in the operations table: " + b.toString() + "\nDo you want to select the Operations Set?", "Invalid Operation Set", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            } else {
                r = JOptionPane.showConfirmDialog(
                        this, "Invalid Operation Set selected in the following Reservoir in the operations table: " + b.toString()
                        + "\n in the operations table.\nDo you want to select the Operations Set?", "Invalid Operation Set", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            }
            // Same rule as above: YES returns false and the caller stops saving.
            if (r == JOptionPane.YES_OPTION) {
                return false;
            }
        }

        // Also reached when the user answered NO to every prompt.
        return true;
    }

    @Override
    public void fillPanel(NamedType element) {

        if (!(element instanceof RssAlt)) {
            return;
        }
        // Reset in the finally block so an exception cannot leave the system balance prompt
        // switched off.
        _fillingPanel = true;
        try {
            _alternative = (RssAlt) element;

            // Fill system balance ops. This can be done outside of 
            // the fillReservoirOps.
            for (int i = 0; i < _sysopTable.getNumRows(); ++i) {
                // Rows come from setSystem, so that must already have run for this alternative's
                // system.
                ReservoirSysOp sysOp = (ReservoirSysOp) _sysopTable.getCell(i, 0);

                // if the system operation is not null then get the operation sets
                // and update the combo box
                if (sysOp != null) {
                    Vector sysOpSets = sysOp.getSystemOpSets();

                    // "Implicit" is the first choice and stands for no stored system selection.
                    sysOpSets.add(0, "Implicit");

                    _sysOpTableCombo = _sysopTable.setComboBoxRowEditor(i, 1, sysOpSets);
                    _sysopTable.setOpsComboBox(_sysOpTableCombo);
                    // if there is a selected system balance operation index get the 
                    // system balance operation and update the combo box.    

                    ResSystemOpSet selectedSystemOpSet = sysOp.getSystemOpSet(_alternative.getResSysOpSetSelection(sysOp.getIndex()));

                    // No stored or resolvable selection is shown as "Implicit". savePanel turns
                    // that back into a removal.
                    if (selectedSystemOpSet != null) {
                        _sysopTable.setCell(selectedSystemOpSet, i, 1);
                    } else {
                        _sysopTable.setCell("Implicit", i, 1);
                    }
                }
            }
            // Must run before the water account update, which reads the reservoir column filled
            // here.
            fillResOpTable();
            fillDivOpTable();
            // update water account sets
            updateWaterAccountSetCombo();

            // get the saved water account set
            if (_alternative.getWaterAccountSet() == null) {
                // Setting the combo reaches waterAccountComboAction, which passes the choice on to
                // the yield panel.
                _waterAccountCombo.setSelectedItem("NONE");
            } else {
                _waterAccountCombo.setSelectedItem(_alternative.getWaterAccountSet());
            }

            // Last step, because the combo changes above mark the panel modified.
            setModified(false);
        } finally {
            _fillingPanel = false;
        }
    }

    // Loop through rows and assign selections from alternative 
    private void fillResOpTable() {
        for (int i = 0; i < _resOpsTable.getNumRows(); ++i) {
            ReservoirElement reservoir = (ReservoirElement) _resOpsTable.getCell(i, 0);
            if (reservoir == null) {
                continue;
            }
            ReservoirOp resOp = reservoir.getReservoirOp();
            if (resOp == null) {
                continue;
            }

            // If selected index is entered
            OpSet selection = resOp.getOperationSet(_alternative.getResOpSetSelection(reservoir.getIndex()));
            if (selection != null) {
                _resOpsTable.setCell(selection, i, 1);
            } else {
                _resOpsTable.setCell(null, i, 1);
            }

        }
    }

    // Loop through rows and assign selections from alternative 
    private void fillDivOpTable() {
        for (int i = 0; i < _divOpsTable.getNumRows(); ++i) {
            DiversionElement diversion = (DiversionElement) _divOpsTable.getCell(i, 0);
            if (diversion == null) {
                continue;
            }
            DiversionOp divOp = diversion.getDiversionOps();
            if (divOp == null) {
                continue;
            }

            // If selected index is entered
            OpSet selection = divOp.getOperationSet(_alternative.getDivOpSetSelection(diversion.getIndex()));
            if (selection != null) {
                _divOpsTable.setCell(selection, i, 1);
            } else {
                _divOpsTable.setCell(null, i, 1);
            }

        }
    }

    @Override
    public void clearPanel() {

        // Cleared first so column 1 of every table stops accepting edits.
        _alternative = null;
        // commit the _sysopTable, then remove the cells from the table.
        _sysopTable.commitEdit(true);
        // Any open edit is committed before the rows are removed.
        _sysopTable.deleteCells();
        _sysopTable.commitEdit(false);

        _resOpsTable.commitEdit(true);
        _resOpsTable.deleteCells();
        _resOpsTable.commitEdit(false);

        _divOpsTable.commitEdit(true);
        _divOpsTable.deleteCells();
        _divOpsTable.commitEdit(false);

        // Goes back to no water account set, matching an empty panel.
        _waterAccountCombo.setSelectedItem("NONE");
    }

    /*
     * Update the water change set. Each reservoir operation has
     * an associated waterAccountSet. if the reservoir operation has
     * a waterAccountSet makr sure the accounts are in sync.
     */
    final void updateWaterAccountSetCombo() {

        // Remembers a real set so it can be reselected after the rebuild. "NONE" is not
        // remembered.
        Object account = null;
        if( _waterAccountCombo.getSelectedItem() instanceof WaterAccountSet){
            account = _waterAccountCombo.getSelectedItem();
        }
        
        
        _waterAccountCombo.removeAllItems();
        _useWaterAccountSets.clear();
        // Needs a loaded alternative. fillPanel sets it first, and the reservoir combo listener
        // fires only during an edit, which requires one. With no system or no list, the combo is
        // left empty, without even "NONE".
        if (_alternative.getSystem() == null) {
            return;
        }
        if (_alternative.getSystem().getWaterAccountSetList() == null) {
            return;
        }

        List accountSetList = _alternative.getSystem().getWaterAccountSetList();
        _waterAccountCombo.addItem("NONE");
        _waterAccountCombo.setSelectedItem("NONE");

        if (accountSetList == null) {
            return;
        }
        // Every non-null set is offered in the combo. _useWaterAccountSets records only those
        // matching a current reservoir selection.
        for (int ias = 0; ias < accountSetList.size(); ias++) {
            WaterAccountSet wAcctSet = (WaterAccountSet) accountSetList.get(ias);
            if (wAcctSet == null) {
                continue;
            }
            _waterAccountCombo.addItem(wAcctSet);
            // okay we need to find now if all the accounts in this set are being used.
            for (int row = 0; row < _resOpsTable.getNumRows(); row++) {
                // Empty sets never count as in use.
                if (wAcctSet.getSize() == 0) {
                    continue;
                }

                // get the reservoir operation set from the table.
                ReservoirElement res = (ReservoirElement) _resOpsTable.getCell(row, 0);
                ReservoirOp resOp = res == null ? null : res.getReservoirOp();

                // if the reservoir is not valid, or the operation set is not valid
                // then continue.
                if (res == null || res.getName().isEmpty() || resOp == null) {
                    continue;
                }

                // Get the operation set, it may not be a valid opset or a string
                Object op = _resOpsTable.getCell(row, 1);

                // If this is actually a string attempt to resolve it as an op set.
                // on success set the table's new operation set
                if (op instanceof String) {
                    // check if there is an op set with this name for the reservoir.
                    //
                    // Get the opset associated with the string by calling getOperationSet(String)
                    // - if yes set the string to the op.
                    OpSet rOp = resOp.getOperationSet(op.toString());
                    if (rOp != null) {
                        // Resolved names are written back into the table, the same way checkTable
                        // does.
                        _resOpsTable.setCell(rOp, row, 1);
                    }

                    op = rOp;
                }

                // if the operation set is not valid or it is an operation set with an empty name
                // then continue.
                if (!(op instanceof OpSet) || ((OpSet) op).getName().isEmpty()) {
                    continue;
                }

                // It is valid so check if the water account set contains this reservoir
                // and operation set.
                if (!wAcctSet.containsReservoirOpSet(res.getIndex(), ((OpSet) op).getIndex())) {
                    // The set must hold this exact reservoir index and operation set index pair.
                    continue;
                }

                // if not added already then add the water account set.
                if (!_useWaterAccountSets.contains(wAcctSet)) {
                    _useWaterAccountSets.add(wAcctSet);
                }
            }
        }

        // if an account was selected then reselect it (assuming that the account is still 
        // in the list.)
        if( account != null){
            _waterAccountCombo.setSelectedItem(account);
        }
    }

    @Override
    public void setSystem(RssSystem system) {
        // Both tables are emptied before the new system is read. A null system leaves them empty.
        _sysopTable.commitEdit(true);
        _sysopTable.deleteCells();

        _resOpsTable.commitEdit(true);
        _resOpsTable.deleteCells();

        _system = system;
        if (system == null) {
            return;
        }

        ReservoirSysOp[] resSysOps = system.getReservoirSysOps();

        // if there are no resSysOps then there
        // are no rows.
        Vector v = new Vector();

        // getReservoirSysOps must not return null: Collections.addAll throws on a null array.
        Collections.addAll(v, resSysOps);

        int resSysOpCount = v.size();

        if (resSysOpCount <= 0) {
            _sysopTable.setNumRows(0);
        } else {
            // Rows are sized before sorting. Row i then gets the i-th operation in sorted order.
            _sysopTable.setNumRows(resSysOpCount);
            // sort the reservoir system operations.
            RMASort.quickSort(v);
            for (int index = 0; index < resSysOpCount; ++index) {
                ReservoirSysOp resSysOp = (ReservoirSysOp) v.elementAt(index);
                if (resSysOp == null) {
                    continue;
                }

                // add the reservoir name to the first column.
                // add the reservoir and the system balance operations combo box
                _sysopTable.setCell(resSysOp, index, 0);

                Vector sysOpSets;
                if (resSysOp == null) {
                    sysOpSets = new Vector();
                    _sysopTable.setComboBoxRowEditor(index, 1, sysOpSets);

                } else {
                    sysOpSets = resSysOp.getSystemOpSets();
                    // "Implicit" comes first here as well, matching the list fillPanel installs.
                    sysOpSets.insertElementAt("Implicit", 0);
                    _sysopTable.setComboBoxRowEditor(index, 1, sysOpSets);
                }
            }
        }

        // resize the viewport to show at most two rows.
        Dimension d = _sysopTable.getPreferredScrollableViewportSize();
        // At most two rows tall: 5 rows give 2 × row height, 1 row gives 1 × and 0 rows give 0.
        d.height = _sysopTable.getRowHeight() * Math.min(_sysopTable.getRowCount(), 2);
        _sysopTable.setPreferredScrollableViewportSize(d);

        //  Fill the reservoir table
        fillReservoirTable(system);

        // Fill the diversion table
        fillDiversionTable(system);

    }

    /*
     * Remove all the entries from the reservoir table. Reconstruct with 
     * available reservoirs from the system and configured reservoir  
     * operations
     * @param system
     */
    protected void fillReservoirTable(RssSystem system) {

        // Update the operations to be selected.
        String[] reservoirNames = system.getReservoirNames();
        if (reservoirNames == null || reservoirNames.length == 0) {
            _resOpsTable.setNumRows(0);
            return;
        }

        // One row per name. A name that does not resolve leaves an empty row, which checkTable
        // later reports as a bad row.
        _resOpsTable.setNumRows(reservoirNames.length);

        // sort the reservoir names.
        RMASort.quickSort(reservoirNames);

        for (int index = 0; index < reservoirNames.length; ++index) {

            ReservoirElement res = system.findReservoir(reservoirNames[index]);

            // if the reservoir element is null continue
            if (res == null) {
                continue;
            }

            // add the reservoir name to the first column.
            _resOpsTable.setCell(res, index, 0);

            ReservoirOp resOp = res.getReservoirOp();
            if (resOp == null) {
                //  create an empty vector for the combo box
                Vector ops = new Vector();
                // A reservoir with no operations gets an empty list, so nothing can be selected
                // for it.
                _resOpsTable.setComboBoxRowEditor(index, 1, ops);

            } else {

                // insert an empty choice at the front of the operation sets.
                Vector ops = resOp.getOperationSets();
                // The blank first entry is a String, not an OpSet, so choosing it leaves no
                // operation set in the row.
                ops.insertElementAt("", 0);
                JComboBox c = _resOpsTable.setComboBoxRowEditor(index, 1, ops);
                // update the water account sets when an operation set is selected.
                c.addItemListener(new ItemListener() {

                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // Each change fires DESELECTED for the old item and SELECTED for the new
                        // one. Only the new item matters.
                        if (e.getStateChange() == ItemEvent.DESELECTED) {
                            return;
                        }
                        // -1 means the change came from code, not from a user edit in this table.
                        int row = _resOpsTable.getEditingRow();
                        // if this is -1 then the row being edited is not this editor
                        // so just return.
                        if (row == -1) {
                            return;
                        }

                        /* When the user selects the operation set update
                         * the water manage combo.
                         */
                        Object selected = e.getItem();

                        // Choosing the blank entry does not refresh the water account list.
                        if (selected instanceof OpSet) {
                            updateWaterAccountSetCombo();
                        }
                    }
                });
            }
        }
    }

    /**
     *
     * @param system
     */
    protected void fillDiversionTable(RssSystem system) {

        // Update the operations to be selected.
        String[] diversionNames = system.getDiversionNames();
        if (diversionNames == null || diversionNames.length == 0) {
            // No diversions means no rows.
            _divOpsTable.setNumRows(0);
            return;
        }

        // Unresolved diversion names leave empty rows, which checkTable reports as bad rows.
        _divOpsTable.setNumRows(diversionNames.length);

        // sort the diversion names.
        RMASort.quickSort(diversionNames);

        for (int index = 0; index < diversionNames.length; ++index) {

            DiversionElement div = system.findDiversion(diversionNames[index]);

            // if the diversion element is null continue
            if (div == null) {
                continue;
            }

            // add the diversion name to the first column.
            _divOpsTable.setCell(div, index, 0);

            DiversionOp divOp = div.getDiversionOps();
            if (divOp == null) {
                //  create an empty vector for the combo box
                Vector ops = new Vector();
                _divOpsTable.setComboBoxRowEditor(index, 1, ops);

            } else {

                // insert an empty choice at the front of the operation sets.
                Vector ops = divOp.getOperationSets();
                // The same blank String entry as in the reservoir table.
                ops.insertElementAt("", 0);
                JComboBox c = _divOpsTable.setComboBoxRowEditor(index, 1, ops);
                c.addItemListener(new ItemListener() {

                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // Diversion choices never refresh the water account list. Only a user edit
                        // gets past these checks.
                        if (e.getStateChange() == ItemEvent.DESELECTED) {
                            return;
                        }
                        int row = _divOpsTable.getEditingRow();
                        // if this is -1 then the row being edited is not this editor
                        // so just return.
                        if (row == -1) {
                            return;
                        }

                        Object selected = e.getItem();
                    }
                });
            }
        }
    }
}
