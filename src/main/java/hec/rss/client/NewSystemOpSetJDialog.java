/*
 * Builds a dialog that collects a name, a description and one operation set per reservoir, and
 * from them a new system operation set. createControls adds a description field and a reservoir
 * table to the base name dialog's layout, and puts the button panel back underneath them. setData
 * fills the table, which is created in createControls, so createControls must have run first.
 * editData calls setData and then locks the name, the description and some rows. cmdOk_Action
 * validates the input, copies the text into _label and _description, and closes the dialog.
 * getNewOperationSet then builds the result from those fields and from the table's second column.
 */
package hec.rss.client;

import hec.gui.NameDialog;
import hec.rss.model.OpSet;
import hec.rss.model.ResSystemOpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirSysOp;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JLabel;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJTable;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

public class NewSystemOpSetJDialog extends NameDialog {
    RmaJTable reservoirJTable;
    RmaJDescriptionField _descriptionFld;

    /**
     * Guards createControls so that a repeated call does not add the components to the content
     * pane a second time.
     */
    boolean _controlsCreated = false;
    ReservoirElement[] _resElem = null;
    ReservoirSysOp _resSysOp = null;

    public NewSystemOpSetJDialog(Frame parent) {
        this(parent, false);
    }

    public NewSystemOpSetJDialog(Frame parent, boolean modal) {
        super(parent, "New System Operation Set", modal, 0);
    }

    public NewSystemOpSetJDialog(Dialog parent) {
        this(parent, false);
    }


    public NewSystemOpSetJDialog(Frame parent, String title, boolean modal) {
        this(parent, modal);
        setTitle(title);
    }

    public NewSystemOpSetJDialog(Dialog parent, boolean modal) {
        super(parent, "New System Operation Set", modal, 0);
    }

    public NewSystemOpSetJDialog(Dialog dialog, String name, boolean modal) {
        this(dialog, modal);
        setTitle(name);
    }

    @Override
    protected void createControls(int dialogType) {

        if (_controlsCreated) {
            return;
        }

        super.createControls(dialogType);

        //Reduce the size of the text box
        GridBagLayout grid = (GridBagLayout) getContentPane().getLayout();
        // A weighty of zero keeps the name field from taking extra height, so spare vertical space
        // goes to the table, which is given weighty 1.5 below.
        GridBagConstraints c = grid.getConstraints(_labelTxt);
        c.weighty = 0.0;
        grid.setConstraints(_labelTxt, c);

        JLabel nameLbl = new JLabel("Description:");
        nameLbl.setDisplayedMnemonic('D');
        //layout stuff
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        GridBagConstraints gridBagConstraints0 = new GridBagConstraints();

        gridBagConstraints0.gridx = 0;
        gridBagConstraints0.gridy = 1;
        gridBagConstraints0.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints0.fill = GridBagConstraints.NONE;
        gridBagConstraints0.insets = new Insets(5, 12, 0, 0);
        getContentPane().add(nameLbl, gridBagConstraints0);
        _descriptionFld = new RmaJDescriptionField();
        nameLbl.setLabelFor(_descriptionFld);



        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 0.0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(_descriptionFld, gridBagConstraints1);

        // The name field uses a DssPathnamePartDocument as its document, so every name typed
        // passes through that document's rules.
        DssPathnamePartDocument validator = new DssPathnamePartDocument();
        setNameFieldDocument(validator);
        // The button panel is taken off the pane here and added again at row 5, so that it sits
        // below the table instead of at its base-class position.
        getContentPane().remove(buttonPanel);

        reservoirJTable = new RmaJTable(this);
        reservoirJTable.setRowHeight(reservoirJTable.getRowHeight() + 5);
        reservoirJTable.setEditable(false);
        reservoirJTable.getScrollPane().setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JLabel resLoc = new JLabel("Select Operation Sets");

        getContentPane().add(resLoc, new RmaGridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 0, 5), 0, 0));
        // Rows 3 and 4 span both grid columns, so the label and the table use the full width under
        // the name and description rows.
        getContentPane().add(reservoirJTable.getScrollPane(), new RmaGridBagConstraints(0, 4, 2, 1, 1.0, 1.5,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 0, 5), 0, 0));

        getContentPane().add(buttonPanel, new RmaGridBagConstraints(0, 5, 2, 1, 1.0, 0.0,
                GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        _controlsCreated = true;

        // Sets 300 by 400 as both the starting size and the minimum size, so the user can grow the
        // dialog but not shrink it below that.
        setSize(300, 400);
        setMinimumSize(new Dimension(300, 400));
    }

    public NewSystemOpSetJDialog(String title) {
        this();
        setTitle(title);
    }

    public NewSystemOpSetJDialog() {
        this((Frame) null);
    }

    void NewSystemOpSetJDialog_WindowClosing(WindowEvent event) {
        dispose();
        // Closing the window counts as a cancel, so callers checking _isCanceled do not take its
        // contents as confirmed.
        _isCanceled = true;
    }

    protected void cmdOk_Action(ActionEvent event) {
        String name = _labelTxt.getText().trim();

        // A name that is empty or only whitespace returns quietly here, with no message, and the
        // dialog stays open.
        if (name.length() == 0) {
            return;
        }

        if (!validateData()) {
            return;
        }

        _isCanceled = false;
        // The name is stored untrimmed, so a typed " A " is kept as " A " even though the check
        // above used the trimmed text.
        _label = _labelTxt.getText();
        _description = _descriptionFld.getText();
        setVisible(false);
        dispose();
    }

    private boolean validateData() {
        if (_labelTxt.getText().equals("")) {
            RMAIO.postError(this, "Name cannot be blank");
            return false;
        }
        // Commits any combo edit still in progress, so that the loop below sees the value the user
        // last picked.
        reservoirJTable.commitEdit(true);

        //Check the empty cell first!
        for (int j = 0; j < reservoirJTable.getRowCount(); j++) {
            // Column 1 holds each reservoir's operation set. A reservoir that has no operation
            // sets is never given a value by setData, so its row fails this check.
            Object cell = reservoirJTable.getCell(j, 1);
            if (cell.toString().trim().equals("")) {
                RMAIO.postError(this, "You must choose an Operation "
                        + "Set for all Reservoirs");
                return false;
            }
        }

        return true;
    }

    public void setData(ReservoirElement[] list, ReservoirSysOp sysop) {
        // With a null argument, the method shows an error and returns, leaving the table and the
        // stored fields unchanged.
        if (list == null || sysop == null) {
            RMAIO.postError(this, "Error Setting data for this dialog");
            return;
        }
        this._resElem = list;
        this._resSysOp = sysop;

        reservoirJTable.setNumColumns(2);
        String labels[] = { "Reservoir", "Operation Set" };
        reservoirJTable.setColumnLabels(labels);
        reservoirJTable.setNumRows(list.length);


        for (int i = 0; i < list.length; i++) {
            // Each row's combo offers only that reservoir's operation sets. The first one is
            // preselected, so a reservoir with sets [A, B] starts with A.
            Vector os = list[i].getReservoirOp().getOperationSets();
            reservoirJTable.setComboBoxRowEditor(i, 1, os);
            reservoirJTable.setCellEnabled(true, i, 1);
            // Column 0 shows the reservoir itself and is disabled, so the user can change only the
            // operation set.
            reservoirJTable.setCellEnabled(false, i, 0);

            if (os.size() > 0) {
                reservoirJTable.setCell(os.elementAt(0), i, 1);
            }

            reservoirJTable.setCell(list[i], i, 0);
        }

        reservoirJTable.setEnabled(true);
        reservoirJTable.setEditable(true);
        reservoirJTable.getTableHeader();
    }

    public void editData(ReservoirElement[] list, ReservoirSysOp sysop, ResSystemOpSet system) {
        setData(list, sysop);
        this._labelTxt.setText(system.getName());
        this._labelTxt.setEditable(false);
        this._descriptionFld.setText(system.getDescription());
        this._descriptionFld.setEditable(false);

        for (int i = 0; i < list.length; i++) {
            // A row's operation-set cell stays editable only when sysop.exists returns false for
            // that reservoir.
            reservoirJTable.setCellEnabled(!sysop.exists(list[i]), i, 1);
        }
    }

    public ResSystemOpSet getNewOperationSet() {
        // Relies on _label and _description having been set by a successful cmdOk_Action.
        ResSystemOpSet retSos = 
            _resSysOp.createNewSystemOpSet(_label, _description);
        for (int i = 0; i < reservoirJTable.getRowCount(); i++) {
            // The cast holds because column 1 is filled only from each reservoir's operation-set
            // list, either by setData or through the combo editor.
            retSos.addReservoirOpSet((OpSet) reservoirJTable.getCell(i, 1));
        }
        return retSos;
    }
}
