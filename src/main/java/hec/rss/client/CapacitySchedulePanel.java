/*
 * Shows the scheduled capacity outages of one reservoir's outlets as a read-only table and lets
 * the user add, duplicate, delete, edit and plot them. setOpSet builds the controls on first use
 * and loads rows from the op set's CapacitySchedule, resolving each map key's id to an Element
 * under the reservoir given to setReservoirOp, so the reservoir must be set first. Add and Edit go
 * through one reused CapacityScheduleDialog, whose outlet choices come from the shared outlet
 * list. savePanel writes the rows back into the op set's schedule, while Plot builds a separate
 * schedule from the same rows.
 */
package hec.rss.client;

import hec.heclib.util.intContainer;
import hec.model.RepeatInterval;
import hec.model.RunTimeWindow;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.CapacityOutage;
import hec.rss.model.CapacitySchedule;
import hec.rss.model.Element;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.Spillway;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.event.ReflectMultiListener;
import rma.swing.print.PageText;
import rma.swing.table.AbstractRmaTableModel;

public class CapacitySchedulePanel extends DefaultJPanel implements OperationsTab
{



    /**
     * Created in createControls, so every method that touches the table needs the controls built
     * first.
     */
    RmaJTable _capacityTable;
    CapacityTableModel _tableModel;
    /**
     * Delete, Duplicate and Edit are enabled only while at least one row is selected, through the
     * selection listener in createControls.
     */
    JButton _delButton;
    JButton _dupButton;
    JButton _editButton;
    /**
     * Buttons are registered with method names given as strings, such as "addEntryAction", so
     * those public method names must stay in step with the strings in createControls.
     */
    private ReflectMultiListener _listener;
    /**
     * Set at the end of createControls; it guards clearForm and savePanel and makes setOpSet build
     * the controls on its first call.
     */
    private boolean _controlsCreated;
    private ReservoirOp _resOp;


    private OpSet _opSet;
    private RunTimeWindow _runTimeWindow;
    /**
     * Built on the first add or edit and then reused, which is why each use starts with clearForm.
     */
    private CapacityScheduleDialog _capacityScheduleDialog;
    /**
     * Holds the AdjustableFlow and Spillway elements of the current reservoir; setReservoirOp
     * refills it in place, so the reference handed to the dialog stays current.
     */
    private List _outletList = new ArrayList();

    public CapacitySchedulePanel() {
        super();
    }


    public boolean areControlsCreated() {
        return _controlsCreated;
    }

    /**
     * Builds the title, the table and the button column, wires each button and the double-click,
     * and sets _controlsCreated last.
     */
    public void createControls() {


        this.setLayout(new GridBagLayout());

        _listener = new ReflectMultiListener();

        GridBagConstraints gridBagConstraints;
        JLabel label;
        JButton button;
        JPanel panel;
        JLabel label1;


        label = new JLabel();
        label.setText("Scheduled Capacity Outage");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        add(label, gridBagConstraints);

        _capacityTable = new RmaJTable(this, new String[]{"Outlet", "Start Date", "End Date", "Cap. Factor", "Repeating"}) {

            // A row of -1 from rowAtPoint means the pointer is below the last row. Column 0 shows
            // the outlet's description and any other column shows the outage's description;
            // returning null shows no tip.
            public String getToolTipText(MouseEvent evt) {
                int row = _capacityTable.rowAtPoint(evt.getPoint());
                if (row < 0)
                    return "Nothing here. Look else where";
                int column = _capacityTable.columnAtPoint(evt.getPoint());
                if (column == 0) {
                    Element e = _tableModel.getOutletAt(row);
                    if (e == null)
                        return null;
                    return e.getDescription();
                }
                else {
                    CapacityOutage outage = _tableModel.getCapacityOutageAt(row);
                    if (outage == null)
                        return null;
                    return outage.getDescription();
                }
            }
        };


        // CapacityTableModel's setValueAt ignores edits, so cells change only through the dialog
        // and the row actions.
        _tableModel = new CapacityTableModel();
        _capacityTable.setModel(_tableModel);
        _capacityTable.setAddRemoveEnabled(true);
        _capacityTable.setAllColumnsEnabled(false);
        _capacityTable.setMlHeaderRenderer();

        _capacityTable.setHorizontalAlignment(0, 1);
        _capacityTable.setHorizontalAlignment(0, 2);
        _capacityTable.setHorizontalAlignment(0, 4);

        _capacityTable.setDoubleCellEditor(3);


        // One width per column, in the order Outlet, Start Date, End Date, Cap. Factor, Repeating.
        _capacityTable.setColumnWidths(new int[]{168, 130, 130, 60, 80});

        // Listen for when rows are selected so that we can enable the delete, duplicate and edit
        // buttons if there is actually something selected
        _capacityTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int count = _capacityTable.getSelectedRowCount();
                boolean enabled = (count > 0);
                _delButton.setEnabled(enabled);
                _dupButton.setEnabled(enabled);
                _editButton.setEnabled(enabled);
            }
        });
        // Only whole rows are selectable, which matches the row-based Delete, Duplicate and Edit
        // actions.
        _capacityTable.setColumnSelectionAllowed(false);
        _capacityTable.setCellSelectionEnabled(false);
        _capacityTable.setRowSelectionAllowed(true);


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_capacityTable.getScrollPane(), gridBagConstraints);

        // Button column to the right of the table; it fills vertically, and the blank label at its
        // bottom with weighty 1 takes the spare height so the buttons stay at the top.
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        add(panel, gridBagConstraints);


        button = new JButton("Add");
        button.setMnemonic(KeyEvent.VK_A);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        panel.add(button, gridBagConstraints);


        _dupButton = new JButton("Duplicate");
        _dupButton.setMnemonic(KeyEvent.VK_D);
        _dupButton.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        panel.add(_dupButton, gridBagConstraints);


        _delButton = new JButton("Delete");
        _delButton.setMnemonic(KeyEvent.VK_E);
        _delButton.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        panel.add(_delButton, gridBagConstraints);


        _editButton = new JButton("Edit");
        _editButton.setMnemonic(KeyEvent.VK_E);
        _editButton.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        panel.add(_editButton, gridBagConstraints);

        JButton plotButton = new JButton("Plot");
        plotButton.setMnemonic(KeyEvent.VK_P);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The larger top inset of 20 separates Plot from the editing buttons above it.
        gridBagConstraints.insets = RmaInsets.insets(20, 5, 0, 5);
        panel.add(plotButton, gridBagConstraints);

        label1 = new JLabel();
        label1.setText("");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        panel.add(label1, gridBagConstraints);


        //  Add listeners

        button.addActionListener(_listener.add(this, button, "addEntryAction"));

        _dupButton.addActionListener(_listener.add(this, _dupButton, "duplicateEntryAction"));

        _delButton.addActionListener(_listener.add(this, _delButton, "deleteEntryAction"));
        _editButton.addActionListener(_listener.add(this, _editButton, "editEntryAction"));


        plotButton.addActionListener(_listener.add(this, plotButton, "plotOutagesAction"));


        // Double-clicking a row opens it in the edit dialog, the same as pressing Edit with that
        // row selected.
        _capacityTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                // Only exactly two clicks count; a triple click reports 3 and is ignored.
                if (e.getClickCount() != 2)
                    return;

                int row = _capacityTable.rowAtPoint(e.getPoint());
                if (row == -1)
                    return;

                editEntryAction(row);

            }
        });

        // We're done creating the stuff
        _controlsCreated = true;

    }

    /**
     * Edits only the first selected row from getSelectedRow, even when several are selected, and
     * does nothing when none is.
     */
    public void editEntryAction() {
        int row = _capacityTable.getSelectedRow();
        if (row == -1)
            return;
        editEntryAction(row);
    }

    /**
     * Fills the reused dialog with the outlet list and this row's outlet and outage, shows it, and
     * on OK writes the dialog's outage and outlet back into the same row. The result is read right
     * after setVisible returns, so this flow depends on that call blocking until the dialog
     * closes. The window cast requires the panel to sit inside a ReservoirJFrame.
     */
    public void editEntryAction(int row) {
        if (_capacityScheduleDialog == null) {
            ReservoirJFrame rjf = (ReservoirJFrame) SwingUtilities.windowForComponent(this);
            _capacityScheduleDialog = new CapacityScheduleDialog(rjf, true);
        }
        _capacityScheduleDialog.clearForm();
        _capacityScheduleDialog.setOutlets(getOutletList());
        Element e = _tableModel.getOutletAt(row);
        _capacityScheduleDialog.setSelectedOutlet(e);
        CapacityOutage capacityOutage = _tableModel.getCapacityOutageAt(row);
        _capacityScheduleDialog.setCapacityOutage(capacityOutage);
        _capacityScheduleDialog.setVisible(true);
        // A cancel leaves the row untouched.
        if (_capacityScheduleDialog.isCanceled())
            return;
        // Both setters ignore null, so if the dialog returns null for either value, that half of
        // the row keeps its old value.
        _tableModel.setCapacityOutageAt(row, _capacityScheduleDialog.getCapacityOutage());
        _tableModel.setOutletAt(row, _capacityScheduleDialog.getSelectedOutlet());
    }

    /**
     * Lists each selected row's outlet and start date in an HTML confirmation and deletes only on
     * Yes; with no selection it just tells the user to select rows.
     */
    public void deleteEntryAction() {
        int[] rows = _capacityTable.getSelectedRows();
        if (rows == null || rows.length == 0) {
            JOptionPane.showMessageDialog(this, "Please select one or more " +
                                          "rows in the table to delete", "No Rows Selected",
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<html>Confirm deletion of the following Outlet Outages:<br><br>");
        for (int i = 0; i < rows.length; i++) {
            sb.append("<b>");
            sb.append(_capacityTable.getValueAt(rows[i], 0).toString());
            sb.append(" starting at ");
            sb.append(_capacityTable.getValueAt(rows[i], 1));
            sb.append("<br>");
        }
        sb.append("<b>");

        String msg = sb.toString();
        int option = JOptionPane.showConfirmDialog(this, msg,
                                                   "Confirm Deletions", JOptionPane.YES_NO_OPTION);
        // Any answer but Yes, including closing the dialog, cancels the deletion.
        if (option != JOptionPane.YES_OPTION)
            return;

        // If get here, you can delete the stuff
        _capacityTable.deleteRow();
    }


    /**
     * Shows the cleared dialog with the current outlets and, unless it is canceled, appends one
     * row built from its selected outlet and outage.
     */
    public void addEntryAction() {



        if (_capacityScheduleDialog == null) {
            ReservoirJFrame rjf = (ReservoirJFrame) SwingUtilities.windowForComponent(this);
            _capacityScheduleDialog = new CapacityScheduleDialog(rjf, true);
        }
        _capacityScheduleDialog.clearForm();
        _capacityScheduleDialog.setOutlets(getOutletList());
        _capacityScheduleDialog.setVisible(true);
        if (_capacityScheduleDialog.isCanceled())
            return;
        // Element first and outage second, the order in which CapacityTableModel.addRow reads by
        // index.
        Vector row = new Vector(2);
        Element e = _capacityScheduleDialog.getSelectedOutlet();
        row.add(e);
        row.add(_capacityScheduleDialog.getCapacityOutage());
        _capacityTable.appendRow(row);
    }


    /**
     * Appends a copy of each selected row to the end of the table. The selected indices are read
     * once before the loop, so appended rows neither shift the indices nor join the set being
     * copied.
     */
    public void duplicateEntryAction()
    {

        int[] rows = _capacityTable.getSelectedRows();
        for ( int i = 0; i < rows.length; i++)
        {
            Vector newRow = new Vector(2) ;
            Element el = _tableModel.getOutletAt(rows[i]);

            CapacityOutage outage = _tableModel.getCapacityOutageAt(rows[i]);
            newRow.add(el);
            // The outage goes through clone(), while the new row reuses the same Element object.
            newRow.add(outage.clone());
            _capacityTable.appendRow(newRow);
        }
    }


    /**
     * Builds a fresh CapacitySchedule from the current table rows without touching the op set's
     * schedule, which changes only in savePanel. It shows that schedule with the reservoir's
     * system and the run time window in a CapacityTabulateDialog; an empty table only shows a
     * message.
     */
    public void plotOutagesAction() {

        if (_capacityTable.getRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No Outages to show.",
                                          "Information", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        CapacitySchedule capacitySchedule = new CapacitySchedule(); 
        capacitySchedule.clearOutages();

        int rows = _tableModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            capacitySchedule.addOutage(_tableModel.getOutletAt(i), _tableModel.getCapacityOutageAt(i));
         }
        ReservoirJFrame rjf = (ReservoirJFrame) SwingUtilities.windowForComponent(this);
        CapacityTabulateDialog ctd = new CapacityTabulateDialog(rjf, "Capacity Factors", false);
        ctd.setSystem(((Element)_resOp.getReservoirElement()).getSystem());
        ctd.setCapacitySchedule(capacitySchedule, _runTimeWindow);

        ctd.setLocationRelativeTo(this);
        ctd.setVisible(true);
    }

    /**
     * Returns the live list rather than a copy; setReservoirOp changes its contents.
     */
    public List getOutletList()
    {
        return _outletList;
    }


    /**
     * Gathers every AdjustableFlow and then every Spillway below the reservoir element as the
     * outlet choices, in that order, and clears the table because its rows belong to the previous
     * reservoir. It uses _capacityTable, so the controls must already exist.
     */
    public void setReservoirOp(ReservoirOp op) {
        _resOp = op;

        Element resEl = _resOp.getReservoirElement();

        Vector collectionOfElements = new Vector();
        resEl.getElementsByClass(AdjustableFlow.class, collectionOfElements);
        resEl.getElementsByClass(Spillway.class, collectionOfElements);

        _capacityTable.deleteCells();
        _outletList.clear();
        _outletList.addAll(collectionOfElements);
    }

    /**
     * Stored only for plotOutagesAction, which passes it to the tabulate dialog.
     */
    public void setRunTimeWindow(RunTimeWindow runTimeWindow) {
        _runTimeWindow = runTimeWindow;
    }

    /**
     * Builds the controls on the first call and clears the table; for a non-null op set it then
     * sets the print title and adds one row per outage in the op set's schedule.
     */
    public void setOpSet(OpSet opSet) {
        if (!_controlsCreated) {

            createControls();

        }
        _capacityTable.deleteCells();

        _opSet = opSet;

        // A null op set leaves the table empty and makes savePanel write nothing.
        if (opSet == null)
            return;

        CapacitySchedule capacitySchedule = _opSet.getCapacitySchedule();
        Map capacityOutages = capacitySchedule.getCapacityOutages();
        Set keySet = capacityOutages.keySet();
        Iterator keyIterator = keySet.iterator();

        // The print title has one line each for the network, the reservoir and the op set names;
        // the cast requires the op set to be an RssTSLocationObject.
        String title = "Capacity Outages Report\nfor\n" +
                ((RssTSLocationObject) _opSet).getSystem().getName() + " Network\n" +
                _opSet.getElementOp().getOperationsElement().getName() + " Reservoir\n" +
                _opSet.getName() + " Operations Set";
        PageText pg = new PageText(title, 0);
        _capacityTable.setPrintTitle(pg);

        // Each map key holds an element id in key.value and maps to a list of outages. For
        // example, a key with value 12 and two outages gives two rows, both showing the element
        // that getElement(12) returns.
        while (keyIterator.hasNext()) {
            intContainer key = (intContainer) keyIterator.next();

            List list = (List) capacityOutages.get(key);
            int listSize = list.size();

            for (int i = 0; i < listSize; i++) {
                CapacityOutage outage = (CapacityOutage) list.get(i);

                Vector vector = new Vector(2);
                vector.add(getElement(key.value));

                vector.add(outage);

                // Rows go straight into the model, so their order follows the map's iteration
                // order and then each list's order.
                _tableModel.addRow(vector);
            }



        }
    }


    /**
     * Looks the id up under the reservoir given to setReservoirOp, so that call must come before
     * setOpSet loads rows.
     */
    private Element getElement(int id) {
        Element resEl = (Element) _resOp.getReservoirElement();
        return resEl.getElement(id);
    }

    /**
     * Does nothing before the controls exist, since there is no table to empty yet.
     */
    public void clearForm() {
        if (!_controlsCreated)
            return;

        _capacityTable.deleteCells();
    }


    /**
     * Replaces every outage in the op set's schedule with the table rows and always returns true.
     * With no controls built or no op set, nothing is written. For example, a table of three rows
     * leaves the schedule holding exactly those three outages, whatever it held before.
     */
    public boolean savePanel() {

        if (!_controlsCreated)
            return true;

        if (_opSet == null)
            return true;

        // Replace the schedule's outages with the rows of the table
        CapacitySchedule capacitySchedule = _opSet.getCapacitySchedule();
        capacitySchedule.clearOutages();

        int rows = _tableModel.getRowCount();
        for(int i = 0; i < rows; i++) {
            capacitySchedule.addOutage(_tableModel.getOutletAt(i), _tableModel.getCapacityOutageAt(i));
        }

        return true;
    }

    /**
     * Model backed by two lists that are parallel by index: _elements holds each row's outlet and
     * _outages holds its outage. The row count comes from _outages alone.
     */
    class CapacityTableModel extends AbstractRmaTableModel {


        public CapacityTableModel() {

            super();
            // Each name has two lines split by \n for the multi-line header renderer set in
            // createControls; single-word names start with a blank line so every header is two
            // lines tall.
            m_columnNames = new String[]{" \nOutlet", "Start\nDate", "End\nDate", 
                                         "Cap.\nFactor", " \nRepeating"};

        }

        List _elements = new ArrayList();
        List _outages = new ArrayList();


        /**
         * Rows past the end of the element list read as blank. Column 0 shows the Element's
         * toString, and the other columns come from the outage.
         */
        public Object getValueAt(int row, int column) {
            if (row >= _elements.size())
                return "";

            if (column == 0) {
                Element e = (Element) _elements.get(row);
                return e.toString();
            }
            else {
                if (row >= _outages.size())
                    return "";

                CapacityOutage outage = (CapacityOutage) _outages.get(row);


                switch (column) {

                    case 1:
                        return outage.getStartTime().dateAndTime(7);

                    case 2:
                        // An end time that is not defined shows as blank.
                        if (outage.getEndTime().isDefined())
                            return outage.getEndTime().dateAndTime(7);
                        else
                            return "";
                    case 3:
                        return String.valueOf(outage.getFactor());


                    case 4:
                        // An outage with no repeat interval shows a blank cell.
                        RepeatInterval repeatInterval =
                                outage.getRepeatInterval();

                        if (repeatInterval != null) {
                            return repeatInterval.toString();
                        }
                        else
                            return "";

                    default:
                        return "";

                }
            }

        }

        /**
         * Returns null for an out-of-range row instead of throwing, and the tooltip code checks
         * for that null.
         */
        public CapacityOutage getCapacityOutageAt(int rowNum) {
            if (rowNum < 0 || rowNum >= _outages.size())
                return null;

            return (CapacityOutage) _outages.get(rowNum);
        }


        public Element getOutletAt(int rowNum) {
            if (rowNum < 0 || rowNum >= _elements.size())
                return null;

            return (Element) _elements.get(rowNum);
        }

        /**
         * Ignores every edit; rows change only through addRow, the set...At methods, deleteRow and
         * clearAll.
         */
        public void setValueAt(Object value, int row, int column) {

            return;
        }

        /**
         * A null outage or an out-of-range row is ignored; otherwise the entry is replaced and
         * listeners are told the row changed.
         */
        public void setCapacityOutageAt(int rowNum, CapacityOutage capacityOutage) {
            if (capacityOutage == null)
                return;

            if (rowNum < 0 || rowNum >= _outages.size())
                return;


            _outages.set(rowNum, capacityOutage);
            fireTableRowsUpdated(rowNum, rowNum);

        }

        public void setOutletAt(int rowNum, Element outlet) {
            if (outlet == null)
                return;

            if (rowNum < 0 || rowNum >= _elements.size())
                return;

            _elements.set(rowNum, outlet);
            fireTableRowsUpdated(rowNum, rowNum);
        }

        /**
         * Expects the outlet at index 0 and the outage at index 1. A null or empty vector is
         * ignored, and an entry of the wrong type is skipped for its own list only.
         */
        public void addRow(Vector rowData) {

            if (rowData == null || rowData.size() == 0)
                return;

            Object o = rowData.get(0);
            if (o instanceof Element)
                _elements.add(o);
            o = rowData.get(1);
            if (o instanceof CapacityOutage)
                _outages.add(o);

            int rowInserted = _outages.size();

            fireTableRowsUpdated(rowInserted, rowInserted);

        }

        public int getRowCount() {
            return _outages.size();
        }

        /**
         * Removes the row's entry from each list that holds it and reports the deletion; a
         * negative row is ignored.
         */
        public void deleteRow(int rowNum) {

            if (rowNum < 0)
                return;

            if (rowNum < _elements.size())
                _elements.remove(rowNum);

            if (rowNum < _outages.size())
                _outages.remove(rowNum);

            fireTableRowsDeleted(rowNum, rowNum);
        }

        /**
         * Empties both lists and reports a full data change.
         */
        public void clearAll() {
            _elements.clear();
            _outages.clear();
            fireTableDataChanged();
        }

    }

}
