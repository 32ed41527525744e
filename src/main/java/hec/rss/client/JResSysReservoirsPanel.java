/*
 * Shows the reservoirs of one reservoir system operation in a read-only table and lets the user
 * reorder or re-pick them. The system and its operation are the shared state: setData stores them,
 * and fillPanel then lists the operation's reservoirs in the order of its reservoir IDs. The Up
 * and Down buttons move the selected row in the table model and raise or lower that reservoir's
 * priority in the operation in the same step. A menu item opens a mover dialog to choose which of
 * the system's reservoirs belong to the operation, then rebuilds the table and notifies the owning
 * dialog.
 */
package hec.rss.client;

import hec.client.MoverDialog;
import hec.clientapp.client.ClientApp;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.RssSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

public class JResSysReservoirsPanel extends DefaultJPanel implements ActionListener {

    /**
     * Must be declared before reservoirsTable, because field initializers run in textual order and
     * the table is built from these labels; widths are parallel, with index 0 for the name and 1
     * for the description.
     */
    String[] _colLabels = new String[]{"Reservoir Name", "Description"};
    int[] _colWidths = new int[]{20, 80};

    /**
     * Parent for the mover dialog, and cast to ReservoirSystemJDialog after a reservoir edit, so
     * it must be of that type whenever the menu action runs.
     */
    JDialog _owner;

    /**
     * Set only through setData; while either reference is null, fillPanel leaves the table empty.
     */
    ReservoirSysOp _sysOp = null;
    RssSystem _system = null;

    RmaJTable reservoirsTable = new RmaJTable(this, _colLabels);

    JButton jButton_Up = new JButton("Up");
    JButton jButton_Down = new JButton("Down");

    /**
     * construct the content panel
     *
     * @param owner
     */
    public JResSysReservoirsPanel(JDialog owner) {
        _owner = owner;

        this.setLayout(new GridBagLayout());

        // The table ends construction with zero rows; fillPanel later sizes it to the operation's
        // reservoir count.
        reservoirsTable.setNumRows(5);
        reservoirsTable.setColumnWidths(_colWidths);
        reservoirsTable.setEnabled(false); // uneditable for selection only
        reservoirsTable.setCellSelectionEnabled(false);
        reservoirsTable.setColumnSelectionAllowed(false);
        reservoirsTable.setRowSelectionAllowed(true);
        reservoirsTable.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        reservoirsTable.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        reservoirsTable.setNumRows(0);


        // The table spans grid rows 0 and 1 with full weight, and each button takes one of those
        // rows with vertical weight 1; Up is anchored at the bottom of its cell and Down at the
        // top, so the pair sits together at mid-height.
        this.add(reservoirsTable.getScrollPane(),
                new RmaGridBagConstraints(0, 0,
                        1, 2, 1d, 1d,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(20, 5, 5, 0), 0, 0));
        this.add(jButton_Up,
                new RmaGridBagConstraints(1, 0, 1, 1, 0d, 1.0d,
                        GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 16, 0));
        this.add(jButton_Down,
                new RmaGridBagConstraints(1, 1, 1, 1, 0d, 1.0d,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        jButton_Up.addActionListener(this);
        jButton_Down.addActionListener(this);

        jButton_Up.setMnemonic('U');
        jButton_Down.setMnemonic('W');
    }

    /**
     * handle action events
     *
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source;

        // Any menu item whose events reach this listener opens the selection editor; the buttons
        // are matched by identity.
        if ((source = e.getSource()) instanceof JMenuItem) {
            menuAction_EditReservoirSet();
        } else if (source == jButton_Up) {
            buttonAction_Up();
        } else if (source == jButton_Down) {
            buttonAction_Down();
        }

    }

    /**
     * edit the reservoir set for this system
     */
    private void menuAction_EditReservoirSet() {

        if (_sysOp == null) {
            RMAIO.postWarning(this, "Need to Create a Reservoir System Operations");
            return;
        }

        MoverDialog moverDialog = new MoverDialog(_owner, true, "Reservoir Selection Editor");

        //construct description
        String sysopname = "";
        String sysopdesc = "";
        if (_system != null) {
            sysopname = _sysOp.getName();
            sysopdesc = _sysOp.getDescription();
        }

        // With name X and description Y this yields "Reservoir System: X \nDescription: Y".
        String desc = "Reservoir System: " + sysopname;
        desc += " \nDescription: " + sysopdesc;

        Vector availableVector = new Vector();
        Vector selectedVector = new Vector();

        // construct selected reservoirs
        int[] resids = _sysOp.getReservoirIDs();
        for (int i = 0; i < resids.length; i++) {
            selectedVector.addElement(_sysOp.getReservoirById(resids[i]));
        }

        // construct available reservoirs
        String[] resnames = _system.getReservoirNames();
        for (int i = 0; i < resnames.length; i++) {
            availableVector.addElement(_system.findReservoir(resnames[i]));
        }

        moverDialog.setDesc(desc);
        moverDialog.setData(availableVector, selectedVector);
        moverDialog.setVisible(true);

        if (moverDialog.isCanceled()) return;

        // now finalize the changes
        Object[] availableReservoirs = moverDialog.getAvailableObjects();
        for (int i = 0; i < availableReservoirs.length; i++) {
            _sysOp.deleteReservoir((ReservoirElement) availableReservoirs[i]);
        }

        Object[] selectedReservoirs = moverDialog.getSelectedObjects();
        for (int i = 0; i < selectedReservoirs.length; i++) {
            _sysOp.addReservoir((ReservoirElement) selectedReservoirs[i]);
        }

        // The table is rebuilt from the updated operation before the owner is told the system
        // changed.
        fillPanel();
        ((ReservoirSystemJDialog) _owner).reservoirSystemChanged();
    }

    /**
     * move selected reservoir up
     */
    private void buttonAction_Up() {
        int row;
        // getSelectedRow gives -1 when nothing is selected, which is reported instead of moved.
        if ((row = reservoirsTable.getSelectedRow()) < 0) {
            RMAIO.postWarning(this, "Please Select a row first!");
            return;
        }

        // The top row cannot rise, so nothing changes for row 0.
        if (row == 0 || row >= reservoirsTable.getNumRows()) return;

        // get row to insert
        Vector rowdata = ((RmaTableModel) reservoirsTable.getModel()).getRow(row);
        // delete row
        ((RmaTableModel) reservoirsTable.getModel()).deleteRow(row);
        // insert row at new location
        ((RmaTableModel) reservoirsTable.getModel()).insertRow(row - 1, rowdata);

        // update reservoir priority
        ReservoirElement reservoir;
        // The reservoir is found by the name in column 0; if none matches, the table order changes
        // but the priority does not.
        if ((reservoir = _sysOp.getReservoirByName((String) rowdata.elementAt(0))) != null) {
            _sysOp.raisePriority(reservoir);
        }

        // Selection follows the moved row so repeated presses keep moving the same reservoir.
        reservoirsTable.updateSelection(row - 1, 0, false, false);
        setModified(true);

    }

    /**
     * move selected reservoir down
     */
    private void buttonAction_Down() {
        int row;
        if ((row = reservoirsTable.getSelectedRow()) < 0) {
            RMAIO.postWarning(this, "Please Select a row first!");
            return;
        }

        // The last row cannot sink; this test also stops any move when the table is empty.
        if (row >= reservoirsTable.getNumRows() - 1) return;

        // get row to insert
        Vector rowdata = ((RmaTableModel) reservoirsTable.getModel()).getRow(row);
        // delete row
        ((RmaTableModel) reservoirsTable.getModel()).deleteRow(row);
        // insert row at new location
        ((RmaTableModel) reservoirsTable.getModel()).insertRow(row + 1, rowdata);

        // update reservoir priority
        ReservoirElement reservoir;
        if ((reservoir = _sysOp.getReservoirByName((String) rowdata.elementAt(0))) != null) {
            _sysOp.lowerPriority(reservoir);
        }

        reservoirsTable.updateSelection(row + 1, 0, false, false);
        setModified(true);

    }

    /**
     * construct print headers for the reservoir table
     */
    public void setTablePrintHeaders() {
        // setup reservoirsTable print title
        ClientApp.app();
        // The title is the workspace name on one line and the table name on the next.
        String toptitle = new String("Workspace: " + ClientApp.Workspace().getTitleName());
        toptitle += "\n Reservoir System - Reservoirs Table \n ";
        PageText title = new PageText(toptitle, 0);
        reservoirsTable.setPrintTitle(title);
    }


    /**
     * fill this panel
     */
    public void fillPanel() {
        // Clearing first means a missing system or operation leaves an empty table rather than
        // stale rows.
        clearPanel();

        if (_system == null || _sysOp == null) return;

        // construct reservoir table
        int[] reservoirIDs = _sysOp.getReservoirIDs();
        // Row index equals position in getReservoirIDs, so the table order mirrors the operation's
        // order.
        reservoirsTable.setNumRows(reservoirIDs.length);
        for (int index = 0; index < reservoirIDs.length; index++) {
            ReservoirElement reservoir = _sysOp.getReservoirById(reservoirIDs[index]);
            reservoirsTable.setCell(reservoir.getName(), index, 0);
            reservoirsTable.setCell(reservoir.getDescription(), index, 1);
        }
        setTablePrintHeaders();
        // A fresh fill counts as unmodified; the Up and Down buttons set the flag again.
        setModified(false);

    }

    /**
     * save to reservoir system
     *
     * @return true
     */
    @Override
    public boolean savePanel() {

        // Nothing is written here; the Up, Down and editor actions apply their changes to the
        // operation directly.
        return true;
    }

    /**
     * refresh
     */
    public void refresh() {
    }

    /**
     * get reservoir table data
     *
     * @return Vector of table rows containing data
     */
    public Vector getResTableData() {
        // Any pending cell edit is committed so the returned rows hold the shown values.
        reservoirsTable.commitEdit(true);
        return reservoirsTable.getCells();
    }

    /**
     * clear panel data
     */
    public void clearPanel() {
        reservoirsTable.commitEdit(true);
        reservoirsTable.clearCells();
    }

    /**
     * set data for this class
     *
     * @param system
     * @param sysOp
     */
    public void setData(RssSystem system, ReservoirSysOp sysOp) {
        // Only stores the references; fillPanel must be called afterwards to show them.
        _system = system;
        _sysOp = sysOp;
    }
}
