/*
 * Swing panel for editing a lag-and-K routing function. It has two matching sections, lag and K,
 * and each one picks between a single constant value and a table of hours against flow, shown in a
 * plot beside it. fillPanel copies a LagAndKRouting into the widgets, and savePanel copies the
 * widgets back into either the given function or the held one, warning about missing values. The
 * radio buttons report to actionPerformed, which enables either the constant field or the table.
 * Finishing a table edit redraws the plot. The two plot series are built by field initializers, so
 * they already exist when the constructor body wires them into the plots.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.Function;
import hec.rss.model.LagAndKRouting;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * Implements the routing-panel interface for LagAndKRouting, and listens for action events from
 * its own four radio buttons.
 */
class RoutingPanel$LagKDPanel
        extends JPanel
        implements RoutingPanel$IRoutingPanel<LagAndKRouting>, ActionListener {
    /**
     * Constant lag and K inputs: savePanel reads them with RMAIO.parseDouble, and fillPanel writes
     * them with setValue.
     */
    private RmaJDecimalField _lagConst = null;
    private RmaJDecimalField _kConst = null;

    /**
     * Data that will be displayed by the lag plot.
     */
    SimpleJTableData _lagData = getLagData();

    /**
     * Data that will be displayed by the K plot.
     */
    SimpleJTableData _kData = getKData();

    /**
     * Two ButtonGroups join these into a lag pair and a K pair, so within each pair only one
     * button can be selected.
     */
    private RmaJRadioButton _lagConstRB = null;
    private RmaJRadioButton _lagVaryingRB = null;
    private RmaJRadioButton _kConstRB = null;
    private RmaJRadioButton _kVaryingRB = null;
    RmaJTable _lagTable = null;
    RmaJTable _kTable = null;
    RoutingPanel$MyG2dPanel lagPlot = null;
    RoutingPanel$MyG2dPanel kPlot = null;

    /**
     * The function being edited. It is still null while initComponents runs, becomes a fresh
     * LagAndKRouting right after, and is replaced by fillPanel.
     */
    LagAndKRouting _vlk = null;
    /**
     * Passed to both plot constructors and used to configure them, so it must be set before
     * initComponents runs.
     */
    final RoutingPanel owner;

    /** Creates the lag and K routing panel. */
    public RoutingPanel$LagKDPanel(RoutingPanel parent) {
        super();
        // owner is assigned before initComponents because building the plots inside it depends on
        // owner.
        owner = parent;

        initComponents();
        _vlk = new LagAndKRouting();
    }

    private void initComponents()
    {
        setLayout(new GridBagLayout());

        // panel around all lag stuff
        JPanel panel4 = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints;

        // position and set properties for the border panel
        panel4.setBorder(BorderFactory.createTitledBorder("Lag Values"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(0, 5, 0, 5);
        // The lag panel takes row 0 across three columns, and the K panel is added to row 1 below
        // it.
        add(panel4, gridBagConstraints);

        // position and set properties for the panel holding the radio buttons
        JPanel tempPanel = new JPanel(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(10, 0, 0, 0);
        panel4.add(tempPanel, gridBagConstraints);

        // position and set properties for the lag constant radio buttons
        _lagConstRB = new RmaJRadioButton("Constant Lag (hrs)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 0);
        tempPanel.add(_lagConstRB, gridBagConstraints);

        _lagConst = new RmaJDecimalField();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(0, 5, 0, 65);
        tempPanel.add(_lagConst, gridBagConstraints);

        _lagVaryingRB = new RmaJRadioButton("Lag vs. Inflow");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 0);
        tempPanel.add(_lagVaryingRB, gridBagConstraints);

        // lag varying table
        String[] colNames = new String[]{"Inflow (%S)", "Lag (hrs.)"};
        _lagTable = new RmaJTable(this);
        PairedValuesTableModel model = new PairedValuesTableModel(colNames, new boolean[]{true, true});
        // The table's data carries the workspace unit system, with flow as X and travel as Y.
        // fillPanel applies the same three settings to loaded tables so both paths match.
        PairedValues pairedValues = new PairedValues();
        pairedValues.setUnitSystem(ClientApp.Workspace().getUnitSystem());
        pairedValues.setParamXId(Parameter.PARAMID_FLOW);
        pairedValues.setParamYId(Parameter.PARAMID_TRAVEL);

        _lagTable.setModel(model);
        ((PairedValuesTableModel) _lagTable.getModel()).setShouldAddBlankRows(true);
        ((PairedValuesTableModel) _lagTable.getModel()).setPairedValues(pairedValues);
        _lagTable.setDoubleCellEditor();
        _lagTable.setUnitsHeaderRenderer();
        // When an edit stops, a cell that is still being edited is committed first so the model
        // holds the new value before lagReplot reads the table. A cancelled edit does nothing, so
        // the plot is left unchanged.
        _lagTable.addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent ev) {
                // JTable returns -1 for the editing row and column when no cell is being edited,
                // so the commit only happens for a live edit.
                if (_lagTable.getEditingRow() >= 0 && _lagTable.getEditingColumn() >= 0) {
                    _lagTable.commitEdit(true);
                }
                lagReplot();
            }

            public void editingCanceled(ChangeEvent ev) {
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        // ipadx and ipady add 100 pixels to the scroll pane's minimum width and height.
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.ipady = 100;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 0);
        tempPanel.add(_lagTable.getScrollPane(), gridBagConstraints);

        // position the Lag Plot
        lagPlot = new RoutingPanel$MyG2dPanel(owner);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.ipady = 100;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(0, 10, 0, 10);
        panel4.add(lagPlot, gridBagConstraints);
        // The owner configures the plot before the series vector is attached.
        owner.configureLagPlot(lagPlot);

        Vector v = new Vector();
        v.addElement(_lagData);
        lagPlot.setPlotObjects(v);
        lagPlot.paintGfx();

        // Binds _lagData to columns 0 and 1 of the table just created, so later edits can be
        // plotted.
        lagReplot();

        // Create a ButtonGroup and add the two radio buttons to it.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_lagConstRB);
        bg.add(_lagVaryingRB);

        // panel around the K stuff
        JPanel kPanel = new JPanel(new GridBagLayout());
        // position and set properties for the border panel
        kPanel.setBorder(BorderFactory.createTitledBorder("K Values"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 5);
        // The K panel sits in row 1 and has no left inset, while the lag panel above it has a
        // 5-pixel left inset.
        add(kPanel, gridBagConstraints);

        JPanel tempPanel2 = new JPanel(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(10, 0, 0, 0);
        kPanel.add(tempPanel2, gridBagConstraints);


        // position and set properties for the constant radio button
        _kConstRB = new RmaJRadioButton("Constant K (hrs)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 0);
        tempPanel2.add(_kConstRB, gridBagConstraints);

        // set properties for the constant K field
        _kConst = new RmaJDecimalField();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(0, 5, 0, 65);
        tempPanel2.add(_kConst, gridBagConstraints);

        // set properties for the varying radio button
        _kVaryingRB = new RmaJRadioButton("K vs. Outflow");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 0);
        tempPanel2.add(_kVaryingRB, gridBagConstraints);

        // k varying table
        colNames = new String[]{"Outflow (%S)", "K (hrs.)"};
        _kTable = new RmaJTable(this);
        model = new PairedValuesTableModel(colNames, new boolean[]{true, true});
        pairedValues = new PairedValues();
        pairedValues.setUnitSystem(ClientApp.Workspace().getUnitSystem());
        pairedValues.setParamXId(Parameter.PARAMID_FLOW);
        pairedValues.setParamYId(Parameter.PARAMID_TRAVEL);

        _kTable.setModel(model);
        ((PairedValuesTableModel) _kTable.getModel()).setShouldAddBlankRows(true);
        ((PairedValuesTableModel) _kTable.getModel()).setPairedValues(pairedValues);
        _kTable.setDoubleCellEditor();
        _kTable.setUnitsHeaderRenderer();
        // Same commit-then-redraw sequence as the lag table, but it redraws the K plot from
        // _kTable.
        _kTable.addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent ev) {
                if (_kTable.getEditingRow() >= 0 && _kTable.getEditingColumn() >= 0) {
                    _kTable.commitEdit(true);
                }
                kReplot();
            }

            public void editingCanceled(ChangeEvent ev) {
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.ipady = 100;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 0);
        tempPanel2.add(_kTable.getScrollPane(), gridBagConstraints);

        // set properties for the varying plot
        kPlot = new RoutingPanel$MyG2dPanel(owner);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.weighty = 0.0D;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.ipady = 100;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(0, 10, 5, 10);
        kPanel.add(kPlot, gridBagConstraints);
        // The K plot is configured by the owner's K-specific method before its series is attached.
        owner.configureKPlot(kPlot);

        v = new Vector();
        v.addElement(_kData);
        kPlot.setPlotObjects(v);
        // Binds _kData to columns 0 (outflow) and 1 (K) of _kTable.
        kReplot();

        // Create a Button Group and add the two radio buttons to it.
        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(_kConstRB);
        bg2.add(_kVaryingRB);

        // All four buttons share this panel's actionPerformed, which tells them apart by identity.
        _lagConstRB.addActionListener(this);
        _lagVaryingRB.addActionListener(this);
        _kConstRB.addActionListener(this);
        _kVaryingRB.addActionListener(this);

        // If neither button is selected, constant mode becomes the default. setSelected does not
        // fire an ActionEvent, so the table is disabled directly rather than through
        // actionPerformed.
        if (!_lagConstRB.isSelected() && !_lagVaryingRB.isSelected()) {
            _lagConstRB.setSelected(true);
            enableLagTable(false);
        }
        if (!_kConstRB.isSelected() && !_kVaryingRB.isSelected()) {
            _kConstRB.setSelected(true);
            enableKTable(false);
        }
    }

    /**
     * Implementation of the IRoutingPanel interface.
     */
    @Override
    public void clearPanel() {
        // Clears the inputs and the tables and returns both sections to constant mode. _vlk is not
        // touched, so getFunction still returns the last function.
        _lagConst.setText("");
        _kConst.setText("");
        _lagTable.clearCells();
        _kTable.clearCells();
        _lagConstRB.setSelected(true);
        _lagVaryingRB.setSelected(false);
        enableLagTable(false);
        _kConstRB.setSelected(true);
        _kVaryingRB.setSelected(false);
        enableKTable(false);
        // The tables are committed after clearing, so any edit in progress is closed on the
        // emptied tables.
        _lagTable.commitEdit(true);
        _kTable.commitEdit(true);

        // The plot series are emptied too, but they are not handed to the plots again here.
        _lagData.clearData();
        _kData.clearData();
    }

    /**
     * Method replots the lag plot.
     */
    private void lagReplot() {
        // Each call builds a new one-element vector, rebinds _lagData to table columns 0 and 1,
        // resets its labels and name, and gives the vector to the plot. It is called from
        // initComponents, after each finished cell edit, and from fillPanel.
        Vector v = new Vector();
        _lagData.xunits = "Inflow (%S)";
        _lagData.yunits = "Lag (hrs.)";
        _lagData.setData(_lagTable, 0, 1);
        _lagData.name = "Lag";
        v.addElement(_lagData);
        lagPlot.setPlotObjects(v);
    }

    /**
     * @return SimpleJTableData which contains the Lag plot and paired values information
     */
    private SimpleJTableData getLagData() {
        // Runs from a field initializer, before the constructor body, while _lagTable is still
        // null. That is why it binds no table (null, -1, -1) until lagReplot rebinds it.
        SimpleJTableData temp = new SimpleJTableData();
        temp.xunits = "Inflow (%S)";
        temp.yunits = "Lag (hrs.)";
        temp.setData(null, -1, -1);
        temp.addToPairedDataContainerReveresed(false);
        return temp;
    }

    /**
     * Method replots the K plot.
     */
    private void kReplot() {
        // Mirror of lagReplot for the K plot: rebinds _kData to _kTable columns 0 and 1 and
        // replaces the K plot's series.
        Vector v = new Vector();
        _kData.xunits = "Outflow (%S)";
        _kData.yunits = "K (hrs.)";
        _kData.setData(_kTable, 0, 1);
        _kData.name = "K";
        v.addElement(_kData);
        kPlot.setPlotObjects(v);
    }

    /**
     * @return SimpleJTableData which contains the K plot and paired values information
     */
    private SimpleJTableData getKData() {
        // Like getLagData, this runs before the tables exist, so the series starts unbound and
        // kReplot binds it later.
        SimpleJTableData temp = new SimpleJTableData();
        temp.xunits = "Outflow (%S)";
        temp.yunits = "K (hrs.)";
        temp.setData(null, -1, -1);
        temp.addToPairedDataContainerReveresed(false);
        return temp;
    }

    /**
     * A method for enabling/disabling the GUI K-related components.
     *
     * @param selected if true the K vs. Outflow table is enabled, otherwise the constant K field is enabled
     */
    protected void enableKTable(boolean selected) {
        // Passing true enables the table on a white background and disables the constant field.
        // Passing false does the reverse and uses RoutingPanel.disabledBackgroundColor. The field
        // and the table always end up in opposite states.
        _kTable.setEnabled(selected);
        _kTable.setBackground(selected ? Color.white : RoutingPanel.disabledBackgroundColor);
        _kTable.setEnabled(selected);
        _kConst.setEnabled(!selected);
    }

    /**
     * Checks to make sure that this interface can handle the passed function.
     *
     * @param function hec.rss.model.Function
     * @return boolean
     */
    @Override
    public boolean canHandleFunction(Function function) {
        // Compares exact classes, so a subclass of LagAndKRouting returns false. A null function
        // throws NullPointerException on getClass.
        if (function.getClass().equals(LagAndKRouting.class)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Puts the data from the panel into a function to be saved.
     *
     * @param altFunction hec.rss.model.LagAndKRouting
     */
    @Override
    public void savePanel(LagAndKRouting altFunction) {
        // With a null argument the values are written into _vlk, which is either the constructor's
        // instance or the last one given to fillPanel.
        LagAndKRouting temp = null;
        if (altFunction == null) {
            temp = _vlk;
        } else {
            temp = altFunction;
        }
        /*
         * User has selected Constant Lag
         */
        if (_lagConstRB.isSelected()) {
            temp.setIsConstantLag(true);
            if (RMAIO.parseDouble(_lagConst.getText()) != Double.NEGATIVE_INFINITY
                    && RMAIO.parseDouble(_lagConst.getText()) != 0.0) {
                temp.setConstantLag(RMAIO.parseDouble(_lagConst.getText()));
            } else {
                JOptionPane.showMessageDialog(this, "Constant Lag value missing or equal to zero", "Incomplete Form", JOptionPane.WARNING_MESSAGE);
            }
        } else {
            temp.setIsConstantLag(false);
        }
        // Commits any open cell edit so storeData copies the value the user just typed into the
        // new PairedValues.
        _lagTable.commitEdit(true);
        PairedValues lagPairedValues = new PairedValues();
        ((PairedValuesTableModel) _lagTable.getModel()).storeData(lagPairedValues);
        // The table is skipped only in varying mode when it has no rows; then the function keeps
        // its earlier table. In constant mode the table is stored even if it is empty.
        if (!temp.isConstantLag() && lagPairedValues.size() == 0) {
            JOptionPane.showMessageDialog(this, "Lag vs. Inflow values are missing", "Incomplete Form", JOptionPane.WARNING_MESSAGE);
        } else {
            temp.setInflowLagTable(lagPairedValues);
        }

        /*
         * User has selected Constant K
         */
        if (_kConstRB.isSelected()) {
            // Same rule as for lag: 0.0 or NEGATIVE_INFINITY brings up a warning and leaves the
            // earlier constant K in place.
            temp.setIsConstantK(true);
            if (RMAIO.parseDouble(_kConst.getText()) != Double.NEGATIVE_INFINITY
                    && RMAIO.parseDouble(_kConst.getText()) != 0.0) {
                temp.setConstantK(RMAIO.parseDouble(_kConst.getText()));
            } else {
                JOptionPane.showMessageDialog(this, "Constant K value missing or equal to zero", "Incomplete Form", JOptionPane.WARNING_MESSAGE);
            }
        } else {
            temp.setIsConstantK(false);
        }
        // Commits the K table before copying it, for the same reason as the lag table.
        _kTable.commitEdit(true);
        PairedValues kPairedValues = new PairedValues();
        ((PairedValuesTableModel) _kTable.getModel()).storeData(kPairedValues);
        // Each check can show its own dialog, so one save may show up to four warnings and still
        // return normally.
        if (!temp.isConstantK() && kPairedValues.size() == 0) {
            JOptionPane.showMessageDialog(this, "K vs. Outflow values are missing", "Incomplete Form", JOptionPane.WARNING_MESSAGE);
        } else {
            temp.setOutflowKTable(kPairedValues);
        }
        return;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Each button switches only its own section, so the lag choice and the K choice stay
        // independent.
        Object source = ev.getSource();

        if (source == _lagConstRB) {
            enableLagTable(false);
        } else if (source == _lagVaryingRB) {
            enableLagTable(true);
        } else if (source == _kConstRB) {
            enableKTable(false);
        } else if (source == _kVaryingRB) {
            enableKTable(true);
        }
    }

    /**
     * Method gets the function hooked to the object.
     */
    @Override
    public LagAndKRouting getFunction() {
        // Returns the held reference, not a copy, so a later savePanel(null) changes this same
        // object.
        return _vlk;
    }

    /**
     * Method used to fill the panel with a function we are editing.
     */
    @Override
    public void fillPanel(LagAndKRouting altFunction) {
        // Keeps the caller's object itself, so saving with a null argument writes into it. A null
        // argument throws at isConstantLag.
        _vlk = altFunction;
        if (_vlk.isConstantLag()) {
            _lagConstRB.setSelected(true);
            enableLagTable(false);
        } else {
            _lagVaryingRB.setSelected(true);
            enableLagTable(true);
        }

        // The constant field is filled in both modes, so switching to constant mode shows the
        // stored value.
        _lagConst.setValue(_vlk.getConstantLag());
        PairedValues pairedValues = _vlk.getInflowLagTable();
        // With no inflow table, the lag table and plot keep their previous contents.
        if (pairedValues != null) {
            // These settings change the function's own PairedValues before the model receives it.
            pairedValues.setUnitSystem(ClientApp.Workspace().getUnitSystem());
            pairedValues.setParamXId(Parameter.PARAMID_FLOW);
            pairedValues.setParamYId(Parameter.PARAMID_TRAVEL);
            ((PairedValuesTableModel) _lagTable.getModel()).setPairedValues(pairedValues);
            _lagTable.setUnitsHeaderRenderer();
            lagReplot();
        }

        // The K section is restored the same way, from the K flag, the constant K and the outflow
        // table.
        if (_vlk.isConstantK()) {
            _kConstRB.setSelected(true);
            enableKTable(false);
        } else {
            _kVaryingRB.setSelected(true);
            enableKTable(true);
        }

        _kConst.setValue(_vlk.getConstantK());
        // With no outflow table, the K table and plot keep their previous contents.
        pairedValues = _vlk.getOutflowKTable();
        if (pairedValues != null) {
            pairedValues.setUnitSystem(ClientApp.Workspace().getUnitSystem());
            pairedValues.setParamXId(Parameter.PARAMID_FLOW);
            pairedValues.setParamYId(Parameter.PARAMID_TRAVEL);
            ((PairedValuesTableModel) _kTable.getModel()).setPairedValues(pairedValues);
            _kTable.setUnitsHeaderRenderer();
            kReplot();
        }
    }

    /**
     * A method for enabling/disabling the GUI Lag-related components.
     *
     * @param selected if true the Lag vs. Inflow table is enabled, otherwise the constant lag field is enabled
     */
    protected void enableLagTable(boolean selected) {
        // Passing true enables the lag table on a white background and disables the constant
        // field. Passing false does the reverse.
        _lagTable.setEnabled(selected);
        _lagTable.setBackground(selected ? Color.white : RoutingPanel.disabledBackgroundColor);
        _lagTable.setEnabled(selected);
        _lagConst.setEnabled(!selected);
    }

    @Override
    public JComponent getComponent() {
        // Returns the panel itself as the component the owner displays.
        return this;
    }
}
