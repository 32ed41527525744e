/*
 * Edits one specified-flow operation rule in a Swing form: its name, description, interpolation
 * type, a seasonal date/time/flow table, and the rising/falling condition and day-of-week
 * multiplier options. setRuleRef saves any pending edits to the previous rule, stores the new
 * reference in _currentRuleRef and calls fillPanel, which loads the rule into the widgets, builds
 * a print title and replots. Table edits and interpolation changes mark the panel modified and
 * refill the single plot series _storageZonePlotArray from the table, so the curve tracks unsaved
 * input. savePanel writes the widgets back into the rule, and deselectPanel and setRuleRef call it
 * only when modified. setParent must be given a JOperationsPanel before fillPanel or focusLost
 * run, since both cast _parent to that type.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimpleSeasonalData;
import hec.heclib.util.HecTime;
import hec.model.SeasonalRecWithTimeTableModel;
import hec.model.SeasonalRecord;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.DayOfWeekMultiplier;
import hec.rss.model.Element;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.SpecFlowOpRule;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJ24HourTimeField;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJDssPathPartField;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.print.PageText;
import rma.swing.table.RmaDateTimeEditor;
import rma.swing.table.RmaDateTimeRenderer;
import rma.util.RMAIO;

/**
 * This class is the panel controller for Specified Flow Rules
 *
 */
public class JSpecFlowRulePanel extends DefaultJPanel
        implements ActionListener, FocusListener, CellEditorListener {

    /**
     * Shared insets whose digits give top, left, bottom and right in that order; for example
     * INSETS5505 is 5 top, 5 left, 0 bottom, 5 right.
     */
    Insets INSETS5505 = new Insets(5, 5, 0, 5);
    Insets INSETS5500 = new Insets(5, 5, 0, 0);
    Insets INSETS5550 = new Insets(5, 5, 5, 0);
    Insets INSETS5555 = new Insets(5, 5, 5, 5);
    Insets INSETS0000 = new Insets(0, 0, 0, 0);
    /**
     * The single series shown on the plot, created once in the constructor; plotRule resets and
     * refills this same object rather than replacing it, so the plot panel keeps its reference.
     */
    SimpleSeasonalData _storageZonePlotArray;
    /**
     * Rule being edited; null until setRuleRef is first called, and most handlers return early or
     * reset controls while it is null.
     */
    OpRuleRef _currentRuleRef;
    /**
     * Rule name as of the last fill or save; focusLost passes it to the parent tree as the old
     * name when renaming.
     */
    String _oldRuleName = "";
    /**
     * Assigned only through setParent; fillPanel and focusLost cast it to JOperationsPanel to read
     * the reservoir and operation set and to update the tree.
     */
    DefaultJPanel _parent = null;
    // declare stuff
    JLabel jInterpTypeLabel = new JLabel("Interpolation Type");
    JComboBox<Object> jInterpTypeCombo = new JComboBox<>();
    JLabel jStorageLabel = new JLabel("Specified Flow Rule");
    JLabel jDescriptionLabel = new JLabel("Description");
    JLabel jStartYearLabel = new JLabel("Starting Year");
    JPanel jNameDescPanel = new JPanel();
    JPanel jTablePanel = new JPanel();
    JPanel jBottomPanel = new JPanel();
    /**
     * Rule name field; the constructor makes it read-only, and focusLost copies its text into the
     * rule and reference.
     */
    RmaJTextField jStorageZoneTxt = new RmaJDssPathPartField();
    RmaJTextField jDescriptionTxt = new RmaJTextField();
    RmaJCalendarField jStartYearTxt = new RmaJCalendarField("YYYY", "");
    /**
     * Toggles whether the start-year field is enabled through MultiYearCheck_ActionPerformed;
     * clearPanel turns both off.
     */
    RmaJCheckBox jMultiYearCheck = new RmaJCheckBox("Allow Multi-year Seasonal Data");

    /**
     * Column order 0 = date, 1 = time, 2 = flow; the renderer, editor and cell-enable calls in the
     * constructor depend on these indices.
     */
    String[] colLabels = {
            "Date", "Time", "Flow (%S)"
    };
    RmaJTable jStorageZoneTable = new RmaJTable(this);

    /**
     * Plot showing the interpolated seasonal flow curve built from the current table contents.
     */
    G2dPanel storageZonePlot = new G2dPanel();

    JPanel jRisingFallingOptPanel = new JPanel();

    JCheckBox jRisingFallingCheck = new JCheckBox("Apply Rising / Falling Cond");

    JButton jRisingFallingButton = new JButton("Edit");

    JCheckBox jMultiplierCheck = new JCheckBox("Day of Week Multiplier");

    JButton jMultiplierButton = new JButton("Edit");


    /**
     * Construct panel
     */
    public JSpecFlowRulePanel() {
        // setup layout
        this.setLayout(new GridBagLayout());

        // some options
        jStorageZoneTxt.setModifiable(false);
        // Both flags are cleared so the name cannot be typed into directly.
        jStorageZoneTxt.setEditable(false);

        // setup name/desc panel
        jNameDescPanel.setLayout(new GridBagLayout());

        jNameDescPanel.add(jStorageLabel,
                new RmaGridBagConstraints(
                        0, 0, 1, 1, 0, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, INSETS5500,
                        0, 0)
        );

        jNameDescPanel.add(jDescriptionLabel,
                new RmaGridBagConstraints(
                        0, 1, 1, 1, 0, 1,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, INSETS5500,
                        0, 0)
        );

        jNameDescPanel.add(jStorageZoneTxt,
                new RmaGridBagConstraints(
                        1, 0, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, INSETS5500,
                        0, 0)
        );

        // Empty filler in column 3 with horizontal weight 1 shares spare width with the name field
        // in row 0, while the description below spans columns 1 to 3.
        jNameDescPanel.add(new JLabel(),
                new RmaGridBagConstraints(
                        3, 0, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, INSETS5505,
                        0, 0)
        );

        jNameDescPanel.add(jDescriptionTxt,
                new RmaGridBagConstraints(
                        1, 1, 3, 1, 1, 1,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, INSETS5555,
                        0, 0)
        );

        // Middle panel
        jTablePanel.setLayout(new GridBagLayout());

        jTablePanel.add(jInterpTypeLabel,
                new RmaGridBagConstraints(
                        0, 0, 1, 1, 0, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, INSETS5505,
                        0, 0)
        );

        jTablePanel.add(jInterpTypeCombo,
                new RmaGridBagConstraints(
                        1, 0, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, INSETS5505,
                        0, 0)
        );

        // storage zone table
        jStorageZoneTable.setModel(new SeasonalRecWithTimeTableModel(colLabels,
                new boolean[]{
                        true, true, true
                }));

        // Column 0 shows dates as ddMMM, column 1 uses a 24-hour time field, and column 2 takes
        // double values.
        jStorageZoneTable.setUnitsHeaderRenderer();
        jStorageZoneTable.getColumnModel().getColumn(0).setCellRenderer(new RmaDateTimeRenderer(0, "ddMMM"));
        jStorageZoneTable.getColumnModel().getColumn(1).setCellRenderer(new RmaDateTimeRenderer(1));
        jStorageZoneTable.getColumnModel().getColumn(0).setCellEditor(new RmaDateTimeEditor(new RmaJCalendarField("ddMMM", "")));
        jStorageZoneTable.getColumnModel().getColumn(1).setCellEditor(new RmaDateTimeEditor(new RmaJ24HourTimeField()));
        jStorageZoneTable.setDoubleCellEditor(2);

        // The first row's date and time cells are disabled so only its flow can be edited;
        // fillPanel hands the model a start string along with the record.
        jStorageZoneTable.setCellEnabled(false, 0, 0);
        jStorageZoneTable.setCellEnabled(false, 0, 1);

        // Starts with ten rows; the number shown after loading depends on the model's
        // setSeasonalRecord.
        jStorageZoneTable.setNumRows(10);
        jStorageZoneTable.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jStorageZoneTable.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Table spans columns 0 and 1 beneath the interpolation combo and grows in both
        // directions.
        jTablePanel.add(jStorageZoneTable.getScrollPane(),
                new RmaGridBagConstraints(
                        0, 1, 2, 1, 1, 1,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, INSETS5555,
                        0, 0)
        );

        // now have table, add plot
        configurePlotPanel(storageZonePlot);

        // The plot holds exactly one object, the series that plotRule later refills in place.
        Vector<SimpleSeasonalData> vector = new Vector<SimpleSeasonalData>();
        _storageZonePlotArray = getStorageZonePlotArray();
        vector.addElement(_storageZonePlotArray);
        storageZonePlot.setPlotObjects(vector);

        // Fill is NONE, so the plot's size comes from the 150 by 140 internal padding; it spans
        // rows 0 and 1 at the right.
        jTablePanel.add(storageZonePlot,
                new RmaGridBagConstraints(
                        3, 0, 1, 2, 0, 1,
                        GridBagConstraints.NORTHEAST,
                        GridBagConstraints.NONE, INSETS5555,
                        150, 140)
        );

        jRisingFallingOptPanel.setLayout(new GridBagLayout());

        // Bottom option row: rising/falling checkbox and its Edit button, then the multiplier
        // checkbox and its Edit button in columns 0 to 3.
        jRisingFallingOptPanel.add(jRisingFallingCheck,
                new RmaGridBagConstraints(
                        0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE,
                        new Insets(0, 5, 2, 0),
                        0, 0
                )

        );

        jRisingFallingOptPanel.add(jRisingFallingButton,
                new RmaGridBagConstraints(
                        1, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE,
                        new Insets(0, 5, 2, 5),
                        0, 0
                )

        );

        jRisingFallingOptPanel.add(jMultiplierCheck,
                new RmaGridBagConstraints(
                        2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE,
                        new Insets(0, 15, 2, 0),
                        0, 0
                )

        );

        jRisingFallingOptPanel.add(jMultiplierButton,
                new RmaGridBagConstraints(
                        3, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE,
                        new Insets(0, 5, 2, 15),
                        0, 0
                )

        );

        // fill this
        this.add(jNameDescPanel,
                new RmaGridBagConstraints(
                        0, 0, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, INSETS0000,
                        0, 0)
        );

        // Only the middle table panel has vertical weight, so it takes all extra height when the
        // panel grows.
        this.add(jTablePanel,
                new RmaGridBagConstraints(
                        0, 1, 1, 1, 1, 1,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, INSETS0000,
                        0, 0)
        );

        this.add(jRisingFallingOptPanel,
                new RmaGridBagConstraints(
                        0, 2, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, INSETS0000,
                        0, 0)
        );

        // Items are added in INTERP_STRINGS order so the combo index equals the interpolation type
        // code, which fillPanel reads and savePanel writes as an index; they are added before the
        // item listener is registered, so filling the combo fires no modification.
        for (int i = 0; i < SeasonalRecord.INTERP_STRINGS.length; i++) {
            jInterpTypeCombo.addItem(SeasonalRecord.INTERP_STRINGS[i]);
        }

        // setup interp type stuff
        jStorageZoneTable.addCellEditorListener(this);

        jMultiYearCheck.addActionListener(this);
        jInterpTypeCombo.addItemListener(this);
        jStorageZoneTxt.addFocusListener(this);
        jRisingFallingButton.addActionListener(this);
        jRisingFallingCheck.addActionListener(this);
        jMultiplierButton.addActionListener(this);
        jMultiplierCheck.addActionListener(this);
    }

    /**
     * All item state change events come here
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // ignore deselection events
        if (e.getStateChange() == java.awt.event.ItemEvent.DESELECTED) {
            // A combo change fires a deselect for the old item and a select for the new one;
            // skipping the deselect makes each change replot once.
            return;
        }
        // if interpolation type changes
        Object checker = e.getSource();
        if (checker == jInterpTypeCombo) {
            // Marks the panel modified and redraws with the new interpolation.
            setModified(true);
            replot();
        }
    }

    /**
     * All cell editor events come here
     */

    @Override
    public void editingCanceled(ChangeEvent e) {
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        // Any committed cell edit marks the panel modified and redraws the curve from the table;
        // cancelled edits change nothing.
        setModified(true);
        replot();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches by source; the multiplier checkbox is registered but has no branch here, so
        // clicking it only toggles its box.
        Object source = e.getSource();

        if (source == jMultiYearCheck) {
            MultiYearCheck_ActionPerformed();
        } else if (source == jRisingFallingButton) {
            risingFallingButton_ActionPerformed();
        } else if (source == jRisingFallingCheck) {
            risingFallingCheck_ActionPerformed();
        } else if (source == jMultiplierButton) {
            MultiplierButton_ActionPerformed();
        }
    }

    private void risingFallingButton_ActionPerformed() {
        // The dialog opens only when the enclosing window is a ReservoirJFrame and a rule is
        // loaded; that window is then cast to Dialog to own the modal dialog.
        Window parent = SwingUtilities.windowForComponent(this);
        if (!(parent instanceof ReservoirJFrame)) {
            return;
        }
        if (_currentRuleRef == null) {
            return;
        }

        RisingFallingCondDialog dialog = new RisingFallingCondDialog((Dialog) parent, true);
        // The modal dialog blocks until closed; only an OK result marks the panel modified, and
        // the apply checkbox is left as it was.
        dialog.fillForm(_currentRuleRef.getRule());
        dialog.setVisible(true);
        if (dialog.isOk()) {
            setModified(true);
        }
    }

    private void risingFallingCheck_ActionPerformed() {
        // With no rule loaded the box is forced off and nothing is marked.
        if (_currentRuleRef == null) {
            jRisingFallingCheck.setSelected(false);
            return;
        }
        SpecFlowOpRule rule = (SpecFlowOpRule) _currentRuleRef.getRule();
        // Checking the box is refused while the rule's rising/falling data is incomplete: the box
        // reverts and a warning is shown. Unchecking is always accepted, and any accepted change
        // marks the panel modified.
        if (!rule.riseFallConditionIsValid() && jRisingFallingCheck.isSelected()) {
            jRisingFallingCheck.setSelected(false);
            JOptionPane.showMessageDialog(this, "Rising-Falling Condition data Incomplete.\n"
                    + "Edit and complete data first.", "Apply Rising/Falling Condition",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        setModified(true);
    }

    private void MultiplierButton_ActionPerformed() {
        Window parent = SwingUtilities.windowForComponent(this);
        if (!(parent instanceof ReservoirJFrame)) {
            return;
        }

        // Opens the multiplier editor modally over the enclosing window, which must be a
        // ReservoirJFrame.
        DayOfWeekMultiplierJDialog multplr = new DayOfWeekMultiplierJDialog((Dialog) parent,
                "Day of Week Multiplier", true);
        SpecFlowOpRule rule = (SpecFlowOpRule) _currentRuleRef.getRule();
        // A rule with no multiplier gets a new default one first, so the dialog always has an
        // object to edit.
        if (rule.getMultiplier() == null) {
            rule.setMultiplier(new DayOfWeekMultiplier());
        }
        multplr.setData(rule.getMultiplier());
        multplr.setVisible(true);
        // Only a non-cancelled close marks the panel modified.
        if (!multplr.isCanceled()) {
            setModified(true);
        }

        // Afterwards the checkbox is synced to the multiplier whether or not the dialog was
        // cancelled: checked when it differs from defaults, unchecked otherwise.
        DayOfWeekMultiplier m = rule.getMultiplier();
        if (m.isDefaults()) {
            jMultiplierCheck.setSelected(false);
        } else {
            jMultiplierCheck.setSelected(true);
        }
    }

    private void MultiYearCheck_ActionPerformed() {
        // The start-year field is enabled only while multi-year data is allowed.
        if (jMultiYearCheck.isSelected() == true) {
            jStartYearTxt.setEnabled(true);
        } else {
            jStartYearTxt.setEnabled(false);
        }

    }

    /**
     * Sets the current rule to the rule passed in and then fills
     * anything else needed
     */
    public void setRuleRef(OpRuleRef ruleRef) {
        // A null reference is ignored and the current rule stays loaded.
        if (ruleRef == null) {
            return;
        }
        // Saving happens before the reference is replaced, so pending edits are written to the
        // previous rule and not lost or applied to the new one.
        if (isModified()) {
            savePanel();
        }

        // set internals
        _currentRuleRef = ruleRef;

        // fill panel
        fillPanel();
    }

    /**
     * Fill the gui with data from the current specified flow rule
     */
    public void fillPanel() {
        // Does nothing until a rule has been set.
        if (_currentRuleRef == null) {
            return;
        }

        // get correct pointer
        SpecFlowOpRule rule = (SpecFlowOpRule) _currentRuleRef.getRule();

        // clear the panel
        clearPanel();

        jStorageZoneTxt.setText(rule.getName());
        jDescriptionTxt.setText(rule.getDescription());
        // Recorded so a later rename can tell the tree which entry to change.
        _oldRuleName = rule.getName();

        // set the table
        SeasonalRecord record = rule.getSeasonalRecord();
        // The water-year start is read from the workspace's rss child workspace; its style-104
        // date is cut to its first five characters and given a time part of 0000 to form the
        // table's start string.
        String startString;
        try {
            ClientApp.app();
            ClientWorkspace wksp = ClientApp.Workspace();
            RssRmiWorkspace wkspX = (RssRmiWorkspace) wksp.getChildWorkspace("rss");
            HecTime waterYearStart = wkspX.getStartOfWaterYear();
            startString = waterYearStart.date(104);
            startString = startString.substring(0, 5);
            startString = startString + " 0000";
        } catch (RemoteException e) {
            // On a remote failure the model gets an empty start string and filling continues.
            startString = "";
            System.out.println("Error Setting water year start - " + e.getMessage());
            System.out.println("Resuming as normal");
        }
        ((SeasonalRecWithTimeTableModel) jStorageZoneTable.getModel()).setSeasonalRecord(record, startString);
        // The rule's interpolation code is used directly as the combo index; this can fire
        // itemStateChanged, which marks the panel modified and replots.
        jInterpTypeCombo.setSelectedIndex(rule.getInterpolationType());

        // Builds the table's print title from the workspace, system, reservoir, operation set and
        // rule names, which requires _parent to be a JOperationsPanel with its reservoir and
        // operation set assigned.
        ClientApp.app();
        String search = new String("Workspace: " + ClientApp.Workspace().getTitleName());
        search += "\n PriroVan System: " + ((Element) ((JOperationsPanel) _parent)._reservoir).getSystem().getName();
        search += "\n Reservoir: " + ((JOperationsPanel) _parent)._reservoir.getName();
        search += "\n Operation Set: " + ((JOperationsPanel) _parent)._currentOpSet.getName();
        search += "\n Specified Flow Rule: " + _currentRuleRef.getName();
        search += " \n ";

        PageText zone_title = new PageText(search, 0);
        jStorageZoneTable.setPrintTitle(zone_title);

        // Redraw plot
        replot();

        // The box is checked only when the rule's condition is both complete and enabled.
        if (rule.riseFallConditionIsValid() && rule.getEnableRiseFallCondition()) {
            jRisingFallingCheck.setSelected(true);
        } else {
            jRisingFallingCheck.setSelected(false);
        }

        // Lets the enclosing RmaJDialog or RmaJFrame apply its unit system and time zone to this
        // panel; any other window type is skipped.
        Window parent = SwingUtilities.windowForComponent(this);
        if (parent instanceof RmaJDialog) {
            ((RmaJDialog) parent).updateUnitSystem(this);
            ((RmaJDialog) parent).updateTimeZone(this);
        } else if (parent instanceof RmaJFrame) {
            ((RmaJFrame) parent).updateUnitSystem(this);
            ((RmaJFrame) parent).updateTimeZone(this);
        }

        // Reset last because the widget updates above can mark the panel modified; the freshly
        // loaded panel must start unmodified.
        setModified(false);
    }

    public void refresh() {
    }

    /**
     * This method will save the form data to the current rule. Note there
     * isn't much if anything that can fail in this
     */
    @Override
    public boolean savePanel() {
        // Returns false, saving nothing, when no rule is loaded, the name is empty (after posting
        // an error) or the reference holds no rule.
        if (_currentRuleRef == null) {
            return false;
        }

        //------------------------------------------------
        // check if the name can be validated
        //------------------------------------------------
        if (jStorageZoneTxt.getText().equals("")) {
            RMAIO.postError(this, "Cannot have an empty rule name!");
            return false;
        }

        // now we know things are ok!
        SpecFlowOpRule rule = (SpecFlowOpRule) _currentRuleRef.getRule();
        if (rule == null) {
            return false;
        }

        // The name is written to both the rule and its reference so they stay in step, and the
        // stored old name becomes this name.
        _currentRuleRef.getRule().setName(jStorageZoneTxt.getText());
        _currentRuleRef.setName(jStorageZoneTxt.getText());
        _oldRuleName = jStorageZoneTxt.getText();
        rule.setDescription(jDescriptionTxt.getText());

        // now the fun stuff
        rule.setInterpolationType(jInterpTypeCombo.getSelectedIndex());
        // Commits any cell still being edited so the value typed last reaches the model before
        // storeData copies the table into the rule's seasonal record.
        jStorageZoneTable.commitEdit(true);
        SeasonalRecWithTimeTableModel model = (SeasonalRecWithTimeTableModel) jStorageZoneTable.getModel();
        model.storeData(rule.getSeasonalRecord());

        ((OpRule) rule).setEnableRiseFallCondition(jRisingFallingCheck.isSelected());

        // Only the rising/falling enable flag is written here; the condition details and
        // multiplier are changed by their dialogs directly.
        setModified(false);
        return true;
    }

    public void clearPanel() {
        // Clears the table, name and description and turns off multi-year input; the combo and the
        // other checkboxes keep their state until fillPanel sets them.
        jStorageZoneTable.clearCells();
        jStorageZoneTxt.setText("");
        jDescriptionTxt.setText("");
        jMultiYearCheck.setSelected(false);
        jStartYearTxt.setEnabled(false);
    }

    /**
     * Return a new plot array for the plot
     */
    private SimpleSeasonalData getStorageZonePlotArray() {
        // An empty one-year series with linear interpolation; plotRule replaces its data and
        // interpolation on each redraw.
        SimpleSeasonalData ssd = new SimpleSeasonalData();
        ssd.xunits = "Date";
        ssd.yunits = "Flow (%S)";
        ssd.setPlotYears(1);
        ssd.setInterpolationType("linear");
        ssd.setData(new int[0], new double[0]);

        return ssd;
    }

    /**
     * setup the G2DPanel properties (e.g. axes min, max etc.)
     */
    private void configurePlotPanel(G2dPanel panel) {
        // save the current plot defaults
        PlotDefaults oldDefaults = PlotDefaultsManager.getDefaults();
        // Global plot defaults are swapped for HotPlotDefaults only while this panel is
        // configured, then restored so other plots keep the earlier defaults.
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());
        // configure the panel/plot
        G2dPanelProp gp = new G2dPanelProp();
        gp.hasTitle = false;
        gp.hasToolbar = false;
        gp.hasLegend = false;
        G2dPlotProp pp = new G2dPlotProp();
        pp.hasXScroll = false;
        pp.hasYScroll = false;
        pp.x1AxisProp.name = "Minutes";
        // The x axis is in minutes with fixed limits 0 to 525600, that is 365 days times 1440
        // minutes, so one year is shown.
        pp.x1AxisProp.type = 2;
        pp.y1AxisProp.name = "Flow (%S)";
        pp.x1AxisProp.numTicLabelLayers = 1;
        pp.hasX1Label = false;
        // The flow axis is drawn reversed.
        pp.y1AxisProp.isReversed = true;
        pp.x1AxisProp.isDefaultLimits = false;
        pp.x1AxisProp.min = 0;
        pp.x1AxisProp.max = 525600;
        gp.addPlotProp(pp);
        gp.addPlotProp(pp);
        panel.configurePanel(gp);
        // restore old defaults
        PlotDefaultsManager.setDefaults(oldDefaults);
    }

    /**
     * This method will redraw the plot to reflect the current values in the table
     */
    public void replot() {
        // Public entry point for redraws; all work happens in plotRule.
        plotRule();
    }

    /**
     * This function will draw the current interpolated rule on the plot
     */
    private void plotRule() {
        SeasonalRecord table;
        Vector<SeasonalRecord> zoneElevStage;
        zoneElevStage = new Vector<SeasonalRecord>();
        // Clears the old points before new data is set.
        _storageZonePlotArray.resetData();

        //Takes the table and creates a SeasonalRecord
        table = new SeasonalRecord();
        SeasonalRecWithTimeTableModel model = (SeasonalRecWithTimeTableModel) jStorageZoneTable.getModel();
        model.storeData(table);

        SeasonalRecord plotData = table;
        // Interpolation comes from the combo's displayed string, not the rule, so a changed but
        // unsaved choice is plotted.
        String interp = (String) jInterpTypeCombo.getSelectedItem();

        _storageZonePlotArray.setPlotYears(1);
        _storageZonePlotArray.setInterpolationType(interp);
        _storageZonePlotArray.setData(plotData);
    }

    /**
     * Sets the parent in order to updateTree and
     * get value of the reservoir type
     */
    public void setParent(JPanel Parent) {
        // The cast makes any parent other than a JOperationsPanel fail here with a
        // ClassCastException, so later casts of _parent hold.
        _parent = (JOperationsPanel) Parent;
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    /**
     * A losing of focus will change the name of the rule in the appropriate tree
     */
    @Override
    public void focusLost(FocusEvent e) {
        Object source = e.getSource();

        // A blank name is refused: the field is restored from the rule and an error posted.
        // Otherwise the rule and reference are renamed at once and the parent tree is told the old
        // and new names.
        if (source == jStorageZoneTxt) {
            if (jStorageZoneTxt.getText().equals("")) {
                jStorageZoneTxt.setText(_currentRuleRef.getRule().getName());
                RMAIO.postError(this, "Cannot have a blank Rule Name!");
                return;
            }
            _currentRuleRef.getRule().setName(jStorageZoneTxt.getText());
            _currentRuleRef.setName(jStorageZoneTxt.getText());
            ((JOperationsPanel) _parent).treeDataChanged(0, _oldRuleName, jStorageZoneTxt.getText());
        }
    }

    @Override
    public void deselectPanel() {
        // Leaving the panel saves pending edits only when something changed.
        if (isModified())
            savePanel();
    }
}
