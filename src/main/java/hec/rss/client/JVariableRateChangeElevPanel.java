/*
 * Edits one elevation rate-of-change limit rule: the rule's name, description, increasing or
 * decreasing type, a constant maximum or a curve keyed on reservoir inflow or release, and
 * instantaneous or period-average mode. setRuleRef loads a rule through fillPanel, which hands the
 * curve to fillFunction, and savePanel writes the fields back to that same rule. Item, cell-editor
 * and focus events mark the panel modified, switch the function or mode layout, and replot the
 * curve from the table's current contents. _functionType, the two cached curves and
 * _rateOfChangeLimitData are shared by these paths, and setParent must be called before a rule is
 * loaded.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimplePairedValuesData;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.model.Element;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.RateChangeElevLimitOpRule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJDssPathPartField;
import rma.swing.RmaJFrame;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.print.PageText;
import rma.util.RMAIO;

/**
 * A jComponent for defining RateChangeLimit Rules.
 */
public class JVariableRateChangeElevPanel extends DefaultJPanel implements ActionListener,
        FocusListener, ItemListener, CellEditorListener {
    /**
     * Combo texts for the function choices; setFunctionType and savePanel turn them back into rule
     * codes by exact string match, so they must stay identical to the items added to
     * jFunctionCombo.
     */
    public final static String FUNCTION_CONSTANT_STRING = "Constant";
    public final static String FUNCTION_OF_RELEASE_STRING = "Release";
    public final static String FUNCTION_OF_INFLOW_STRING = "Reservoir Inflow";
    public final static String FUNCTION_OF_ELEVATION_STRING = "Pool Elevation";
    /**
     * Starting value of _functionType before any rule is loaded; it matches none of the rule's
     * function codes.
     */
    public final static int FUNCTION_UNDEFINED = -1;
    Insets INSETS5555 = new Insets(5, 5, 5, 5);
    Insets INSETS5500 = new Insets(5, 5, 0, 0);
    Insets INSETS5505 = new Insets(5, 5, 0, 5);
    Insets INSETS5550 = new Insets(5, 5, 5, 0);
    Insets INSETS0500 = new Insets(0, 5, 0, 0);
    Insets INSETS0000 = new Insets(0, 0, 0, 0);
    String xUnits = "";
    String yUnits = "";
    //  This is so that we can remember the old name and update items
    // in the tree.
    String _oldRuleName = "";
    /**
     * Function code whose table is now in jReleaseTable; setFunctionType reads it to know which
     * cache the outgoing table belongs to before overwriting it.
     */
    int _functionType = FUNCTION_UNDEFINED;
    /**
     * Per-function caches of table edits made since the last load, so switching the function combo
     * away and back keeps unsaved points; fillPanel clears both when a new rule is loaded.
     */
    PairedValues _pvFunctionOfInflow;
    PairedValues _pvFunctionOfRelease;
    PairedValues _pvFunctionOfElevation;
    /**
     * Series drawn in jReleasePlot; the four-argument configureFlowPlot replaces it with a new
     * empty series each time it runs.
     */
    SimplePairedValuesData _rateOfChangeLimitData = getReleaseInflowData();
    /**
     * Rule reference being edited; null until setRuleRef is given one, and most handlers
     * dereference it.
     */
    OpRuleRef _currentRuleRef = null;
    /**
     * Owning operations panel; setParent casts it to JOperationsPanel, and fillPanel and focusLost
     * read its reservoir, operation set and tree through that cast.
     */
    DefaultJPanel _parent = null;
    JPanel jNameDescPanel = new JPanel();
    RmaJTextField jRuleTxt = new RmaJDssPathPartField();
    RmaJDescriptionField jRuleDescTxt = new RmaJDescriptionField();
    RmaJDecimalField jMaxChangeTxt = new RmaJDecimalField();
    RmaJComboBox jTypeCombo = new RmaJComboBox();
    RmaJComboBox jInterpCombo = new RmaJComboBox();
    RmaJComboBox jFunctionCombo = new RmaJComboBox();
    RmaJRadioButton jRadioInstantaneous
            = new RmaJRadioButton("Instantaneous");
    RmaJRadioButton jRadioPeriodAverage
            = new RmaJRadioButton("Period Average");
    /**
     * Must be declared before jReleaseTable, because field initializers run in order and the table
     * is built from these labels.
     */
    String colLabels[] = {"Reservoir Inflow (%S)", "Rate Change (cfs/hr)"};
    /**
     * Holds the curve's x and y points; the model set in the constructor is a
     * PairedValuesTableModel, which every cast of getModel() relies on.
     */
    RmaJTable jReleaseTable = new RmaJTable(this, colLabels);
    /**
     * The plot gets this panel so its popup can read the current rule and name.
     */
    MyG2dPanel jReleasePlot = new MyG2dPanel(this);
    JLabel jLimitLabel = new JLabel("Type:");
    JLabel jFunctionLabel = new JLabel("Function Of:");
    JLabel jInterpLabel = new JLabel("Interpolate");
    JLabel jRuleLabel = new JLabel("Elevation Rate of Change Limit:");
    JLabel jDescriptionLabel = new JLabel("Description");
    RmaJLabel jMaxRateChangeLbl = new RmaJLabel("Max Rate of Change (%S/hr):");
    RmaJLabel jPeriodChangeLbl = new RmaJLabel("over");
    RmaJLabel jPeriodChangeLbl2 = new RmaJLabel("hours");
    RmaJDecimalField jPeriodChangeTxt = new RmaJDecimalField();
    JPanel jChangePanel;
    JLabel spacerLabel = new JLabel("");

    /**
     * Constructor for a JComponent to enter user inputs.
     */
    public JVariableRateChangeElevPanel() {
        super();
        setLayout(new GridBagLayout());

        // The rule name is shown read-only here; focusLost still pushes any text it holds into the
        // rule and the tree.
        jRuleTxt.setModifiable(false);
        jRuleTxt.setEditable(false);
        jNameDescPanel.setLayout(new GridBagLayout());
        jNameDescPanel.add(jRuleLabel, new RmaGridBagConstraints(0, 0, 2, 1,
                0, 0, RmaGridBagConstraints.NORTHWEST,
                RmaGridBagConstraints.NONE, INSETS5500, 0, 0));
        jNameDescPanel.add(jDescriptionLabel, new RmaGridBagConstraints(0, 1,
                1, 1, 0, 0, RmaGridBagConstraints.NORTHWEST,
                RmaGridBagConstraints.NONE, INSETS5500, 0, 0));
        jNameDescPanel.add(jRuleTxt, new RmaGridBagConstraints(2, 0, 1, 1,
                1, 0, RmaGridBagConstraints.NORTHWEST,
                RmaGridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));
        jNameDescPanel.add(new JLabel(), new RmaGridBagConstraints(4, 0, 1, 1,
                1, 0, RmaGridBagConstraints.NORTHWEST,
                RmaGridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
        jNameDescPanel.add(jRuleDescTxt, new RmaGridBagConstraints(1, 1, 4, 1,
                1, 0, RmaGridBagConstraints.NORTHWEST,
                RmaGridBagConstraints.HORIZONTAL, INSETS5555, 0, 0));
        add(jNameDescPanel, new RmaGridBagConstraints(0, 0, 3, 1, 1, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        JPanel panel = new JPanel(new GridBagLayout());
        add(panel, new RmaGridBagConstraints(0, 1, 3, 1, 1, 1,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        panel.add(jFunctionLabel, new RmaGridBagConstraints(0, 0, 1, 1, 0, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.NONE,
                INSETS5500, 0, 0));
        // Items are added in the order Constant, Inflow, Release, so index 0 is the constant
        // function selected by default.
        jFunctionCombo.addItem(FUNCTION_CONSTANT_STRING);
        jFunctionCombo.addItem(FUNCTION_OF_INFLOW_STRING);
        jFunctionCombo.addItem(FUNCTION_OF_RELEASE_STRING);
        jFunctionCombo.setSelectedIndex(0);
        jFunctionCombo.setModifiable(true);
        panel.add(jFunctionCombo, new RmaGridBagConstraints(1, 0, 1, 1, 1, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.HORIZONTAL,
                INSETS5500, 0, 0));
        panel.add(jLimitLabel, new RmaGridBagConstraints(0, 1, 1, 1, 0, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.NONE,
                INSETS5500, 0, 0));
        // Index 0 is Increasing and index 1 Decreasing; fillPanel selects by these indexes and
        // savePanel compares the item text.
        jTypeCombo.addItem("Increasing");
        jTypeCombo.addItem("Decreasing");
        jTypeCombo.setModifiable(true);
        panel.add(jTypeCombo, new RmaGridBagConstraints(1, 1, 1, 1, 1, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.BOTH,
                INSETS5500, 0, 0));
        JPanel modePanel = new JPanel();
        modePanel.setLayout(new GridBagLayout());
        modePanel.add(jRadioInstantaneous, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        modePanel.add(jRadioPeriodAverage, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        panel.add(modePanel, new RmaGridBagConstraints(0, 2, 2, 1, 1, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.HORIZONTAL,
                new Insets(0, 10, 0, 0), 0, 0));

        int x;
        // Items follow INTERP_STRINGS order, so the selected index is used directly as the rule's
        // interpolation type when loading and saving.
        for (x = 0; x < PairedValues.INTERP_STRINGS.length; x++) {
            jInterpCombo.addItem(PairedValues.INTERP_STRINGS[x]);
        }
        jInterpCombo.setModifiable(true);

        //Setup Table
        jReleaseTable.setModel(new PairedValuesTableModel(
                colLabels, new boolean[]{true, true}));
        ((PairedValuesTableModel) jReleaseTable.getModel()).setShouldAddBlankRows(true);
        jReleaseTable.setUnitsHeaderRenderer();
        jReleaseTable.setDoubleCellEditor(0, false);
        jReleaseTable.setDoubleCellEditor(1, false);
        // Starts the empty table with ten rows so points can be typed in before any rule is
        // loaded.
        jReleaseTable.setNumRows(10);

        panel.add(jInterpLabel, new RmaGridBagConstraints(0, 4, 1, 1, 0, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.NONE,
                INSETS5500, 0, 0));
        panel.add(jInterpCombo, new RmaGridBagConstraints(1, 4, 1, 1, 1, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.HORIZONTAL,
                INSETS5550, 0, 0));
        panel.add(jReleaseTable.getScrollPane(), new RmaGridBagConstraints(0,
                5, 2, 1, 1, 1, RmaGridBagConstraints.NORTHWEST,
                RmaGridBagConstraints.BOTH, INSETS5550, 0, 0));
        // The plot sits in column 3 spanning rows 0 to 5, to the right of all the input rows, with
        // a fixed minimum size from the internal padding.
        panel.add(jReleasePlot, new RmaGridBagConstraints(3, 0, 1, 6, 0, 0,
                RmaGridBagConstraints.EAST, RmaGridBagConstraints.NONE,
                new Insets(5, 10, 5, 5), 120, 150));
        jChangePanel = new JPanel(new GridBagLayout());
        // Row 3 holds the max-change field and the period-average fields; the two mode methods
        // show or hide parts of this row.
        panel.add(jChangePanel, new RmaGridBagConstraints(0, 3, 3, 1, 0, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.HORIZONTAL,
                INSETS0000, 0, 0));
        jChangePanel.add(jMaxRateChangeLbl, new RmaGridBagConstraints(0, 0, 1, 1, 0, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.NONE,
                INSETS5500, 0, 0));
        jChangePanel.add(jMaxChangeTxt, new RmaGridBagConstraints(1, 0, 1, 1, 1, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.HORIZONTAL,
                INSETS5550, 0, 0));
        jChangePanel.add(jPeriodChangeLbl, new RmaGridBagConstraints(2, 0, 1, 1, 0, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.NONE,
                INSETS5500, 0, 0));
        jChangePanel.add(jPeriodChangeTxt, new RmaGridBagConstraints(3, 0, 1, 1, 0, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.NONE,
                INSETS5500, 60, 0));
        jChangePanel.add(jPeriodChangeLbl2, new RmaGridBagConstraints(4, 0, 1, 1, 1, 0, RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.NONE,
                INSETS5500, 0, 0));

        // Takes the plot's place in the layout when the constant function hides the table and
        // plot, and is hidden again when a curve is shown.
        panel.add(spacerLabel, new RmaGridBagConstraints(4, 5, 1, 1, 2, 1,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.HORIZONTAL,
                INSETS5550, 0, 0));
        jMaxRateChangeLbl.setLabelFor(jMaxChangeTxt);
        // We only want a single selection from this group.
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioInstantaneous);
        group.add(jRadioPeriodAverage);
        // Set before the listeners are attached below, so these defaults fire no itemStateChanged
        // and the panel is not marked modified.
        jRadioInstantaneous.setSelected(true);
        // Gives the plot its first axis layout, then attaches the initial empty series.
        configureFlowPlot(jReleasePlot);
        Vector<SimplePairedValuesData> plotObjects =
                new Vector<SimplePairedValuesData>();

        plotObjects.addElement(_rateOfChangeLimitData);
        jReleasePlot.setPlotObjects(plotObjects);

        // Listeners are attached last so every programmatic setup above runs without triggering
        // the handlers.
        jRadioInstantaneous.addItemListener(this);
        jRadioPeriodAverage.addItemListener(this);
        jReleaseTable.addCellEditorListener(this);
        jInterpCombo.addItemListener(this);
        jTypeCombo.addItemListener(this);
        jFunctionCombo.addItemListener(this);
        jRuleTxt.addFocusListener(this);
    }

    public void editingCanceled(ChangeEvent e) {
    }

    /**
     * Each finished cell edit redraws the curve from the table, so the plot follows edits that are
     * not yet saved.
     */
    public void editingStopped(ChangeEvent e) {
        replotRateOfChangeLimit();
    }

    /** This panel's references to it's underlying model are
     * set.  Fill the panels its fields.
     */
    public void fillPanel() {
        // Nothing is loaded until setRuleRef has stored a rule reference.
        if (_currentRuleRef == null) {
            return;
        }

        // Empties the table and plot first, so a constant rule does not keep the previous rule's
        // points.
        clearPanel();
        RateChangeElevLimitOpRule rcRule = (RateChangeElevLimitOpRule) _currentRuleRef.getRule();

        _oldRuleName = rcRule.getName();
        jRuleTxt.setText(rcRule.getName());
        jRuleDescTxt.setText(rcRule.getDescription());
        // Item listeners are detached while loading so the programmatic selections below neither
        // mark the panel modified nor run setFunctionType, which would copy the old table into a
        // cache; they are reattached after setModified(false).
        jTypeCombo.removeItemListener(this);
        jInterpCombo.removeItemListener(this);
        jFunctionCombo.removeItemListener(this);
        jRadioInstantaneous.removeItemListener(this);
        jRadioPeriodAverage.removeItemListener(this);

        // INCREASING is shown as "Increasing" and any other code as "Decreasing". savePanel
        // writes these back as INCREASING and DECREASING.
        if (rcRule.getType_2() == RateChangeElevLimitOpRule.INCREASING) {
            jTypeCombo.setSelectedIndex(0);
        } else {
            jTypeCombo.setSelectedIndex(1);
        }

        // The rule's interpolation code doubles as the combo index, so it must lie within the
        // INTERP_STRINGS range.
        jInterpCombo.setSelectedIndex(rcRule.getInterpolationType());
        int functionType = rcRule.getFunctionType();
        // Function codes are FUNCTION_OF_INFLOW and FUNCTION_OF_RELEASE. Any other code is shown as
        // the constant function.
        if (functionType == RateChangeElevLimitOpRule.FUNCTION_OF_INFLOW) {
            jFunctionCombo.setSelectedItem(FUNCTION_OF_INFLOW_STRING);
        } else if (functionType == RateChangeElevLimitOpRule.FUNCTION_OF_RELEASE) {
            jFunctionCombo.setSelectedItem(FUNCTION_OF_RELEASE_STRING);
        } else {
            jFunctionCombo.setSelectedItem(FUNCTION_CONSTANT_STRING);
        }
        // The rule fills a ParamDouble it is handed, which carries the value together with its
        // parameter into the field.
        ParamDouble maxChange = new ParamDouble();
        rcRule.getMaxRateOfChange(maxChange);
        jMaxChangeTxt.setValue(maxChange);

        // fillFunction receives the rule's own curve, or null, and lays out the table and plot for
        // its function type.
        fillFunction(functionType, rcRule.getChangeLimitCurve());
        // Cached curves belong to the previously loaded rule, so they are dropped after the new
        // curve is in the table.
        _pvFunctionOfInflow = null;
        _pvFunctionOfRelease = null;

        // The period is loaded for every rule; the field is shown only for period-average rules.
        jPeriodChangeTxt.setValue(rcRule.getPeriodAverageTime());
        // Run after fillFunction so the mode can adjust the layout and the table's y label for the
        // loaded function type.
        if (rcRule.isInstantaneous()) {
            jRadioInstantaneous.setSelected(true);
            setInstantaneousMode();
        } else {
            jRadioPeriodAverage.setSelected(true);
            setPeriodAverageMode();
        }

        // Builds the header printed with the table from the workspace, the reservoir's system, the
        // reservoir, the operation set and the rule names; the parent casts require setParent to
        // have supplied a JOperationsPanel.
        ClientApp clientApp = ClientApp.app();
        String nameText = new String();
        nameText = nameText + "Workspace: " + clientApp.Workspace().
                   getTitleName();
        nameText = nameText + "\n PriroVan System: " + ((Element) ((JOperationsPanel) _parent)._reservoir).getSystem().
                   getName();
        nameText = nameText + "\n Reservoir: " + ((JOperationsPanel) _parent)._reservoir.
                   getName();
        nameText = nameText + "\n Operation Set: " + ((JOperationsPanel) _parent)._currentOpSet.
                   getName();
        nameText = nameText + "\n Flow Release Rule: " + _currentRuleRef.getName()
                   + " \n ";
        PageText pText = new PageText(nameText, 0);
        jReleaseTable.setPrintTitle(pText);

        // Loading must not count as an edit, so the flag is cleared before the listeners come
        // back.
        setModified(false);
        jTypeCombo.addItemListener(this);
        jInterpCombo.addItemListener(this);
        jFunctionCombo.addItemListener(this);
        jRadioInstantaneous.addItemListener(this);
        jRadioPeriodAverage.addItemListener(this);
    }

    /**
     * Switches the table and plot to the given function type and loads pv into the table; the
     * constant code only swaps visible fields and returns without touching the table.
     */
    private void fillFunction(int functionType, PairedValues pv) {
        _functionType = functionType;
        int xParamId = -1;
        int yParamId = hec.data.Parameter.PARAMID_ELEV;
        String yAxisLabel = "Rate Change (%S/hr)";
        String xAxisLabel = "";
        // Inflow and release both use flow on x and elevation on y and differ only in the x label;
        // any other code leaves the x parameter at -1 and the x label empty.
        if (_functionType == RateChangeElevLimitOpRule.FUNCTION_OF_INFLOW) {
            xParamId = hec.data.Parameter.PARAMID_FLOW;
            xAxisLabel = "Reservoir Inflow (%S)";
        } else if (_functionType == RateChangeElevLimitOpRule.FUNCTION_OF_RELEASE) {
            xParamId = hec.data.Parameter.PARAMID_FLOW;
            xAxisLabel = "Release (%S)";
        }

        if (_functionType == RateChangeElevLimitOpRule.CONSTANT) {
            jReleaseTable.getScrollPane().setVisible(false);
            jReleasePlot.setVisible(false);
            jInterpLabel.setVisible(false);
            jInterpCombo.setVisible(false);
            jMaxRateChangeLbl.setVisible(true);
            jMaxChangeTxt.setVisible(true);
            spacerLabel.setVisible(true);
            return;
        }

        PairedValuesTableModel model;
        model = (PairedValuesTableModel) jReleaseTable.getModel();

        // Column titles
        String[] colLabels = new String[2];
        colLabels[0] = new String(xAxisLabel);
        colLabels[1] = new String(yAxisLabel);
        // A function with no curve yet gets an empty one in the rule's unit system, so the table
        // can still be typed into.
        if (pv == null) {
            pv = new PairedValues();
            pv.setUnitSystem(_currentRuleRef.getRule().getUnitSystem());
        }
        // The parameter ids are set on the object passed in, which may be the rule's stored curve
        // or a cached copy.
        pv.setParamXId(xParamId);
        pv.setParamYId(yParamId);

        model.setPairedValues(pv);
        jReleaseTable.setColumnLabels(colLabels);
        int unitSystem = pv.getUnitSystem();
        // Rebuilds the plot axes, which also replaces _rateOfChangeLimitData with a new empty
        // series before the replot at the end fills it.
        configureFlowPlot(jReleasePlot, new String(xAxisLabel), new String(yAxisLabel),
                unitSystem);
        jReleaseTable.getScrollPane().setVisible(true);
        jReleasePlot.setVisible(true);
        jInterpLabel.setVisible(true);
        jInterpCombo.setVisible(true);
        jMaxRateChangeLbl.setVisible(false);
        jMaxChangeTxt.setVisible(false);
        spacerLabel.setVisible(false);
        // After the labels change, the enclosing window, when it is an RmaJDialog or RmaJFrame, is
        // asked to update the unit system for this panel.
        Window window = SwingUtilities.windowForComponent(this);
        if (window instanceof RmaJDialog) {
            ((RmaJDialog) window).updateUnitSystem(this);
        } else if (window instanceof RmaJFrame) {
            ((RmaJFrame) window).updateUnitSystem(this);
        }
        replotRateOfChangeLimit();
    }

    /** Update the labels on the table and the graph to reflect our
    * changing condition.
    */
    void updateLabels(String labelY) {
        // Only the y label changes; the x label set by fillFunction stays in place.
        String[] labels = jReleaseTable.getColumnLabels();
        labels[1] = labelY;
        jReleaseTable.setColumnLabels(labels);
        String labelX = labels[0];

        RateChangeElevLimitOpRule rule =
                (RateChangeElevLimitOpRule) _currentRuleRef.getRule();
        // Uses the current rule's unit system, so a rule reference must be set before this is
        // called.
        int unitSystem = rule.getUnitSystem();
        configureFlowPlot(jReleasePlot, labelX, labelY, unitSystem);
        replotRateOfChangeLimit();
    }

    public void itemStateChanged(ItemEvent e) {
        // Combo and radio-group changes also fire DESELECTED events for the old item; handling
        // only SELECTED runs each action once per change.
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        Object o = e.getSource();
        if (o == jInterpCombo) {
            setModified(true);
            replotRateOfChangeLimit();
        } else if (o == jTypeCombo) {
            setModified(true);
        } else if (o == jFunctionCombo) {
            setModified(true);
            // Function changes rebuild the table and plot; interpolation changes only replot, and
            // type changes only mark the panel modified.
            setFunctionType((String) jFunctionCombo.getSelectedItem());
        } else if (o == jRadioInstantaneous) {
            // Radio buttons only switch the layout; savePanel reads their selection directly when
            // saving.
            setInstantaneousMode();
        } else if (o == jRadioPeriodAverage) {
            setPeriodAverageMode();
        }
    }

    /**
     * Example: with Inflow shown and two points typed, choosing Release stores those points in
     * _pvFunctionOfInflow and, with no cached release curve, fillFunction shows an empty table;
     * choosing Inflow again reloads the two points. A name matching none of the three strings
     * keeps the current function code.
     */
    public void setFunctionType(String functionName) {
        // The table for the function being left is copied into its cache before the switch, so
        // switching back to it restores the user's edits. Leaving the constant function caches
        // nothing, because saveTable returns null for CONSTANT.
        PairedValues pv = saveTable(_functionType);
        if (_functionType == RateChangeElevLimitOpRule.FUNCTION_OF_INFLOW) {
            _pvFunctionOfInflow = pv;
        }
        if (_functionType == RateChangeElevLimitOpRule.FUNCTION_OF_RELEASE) {
            _pvFunctionOfRelease = pv;
        }

        if (functionName.equals(FUNCTION_CONSTANT_STRING)) {
            _functionType = RateChangeElevLimitOpRule.CONSTANT;
        }
        if (functionName.equals(FUNCTION_OF_INFLOW_STRING)) {
            _functionType = RateChangeElevLimitOpRule.FUNCTION_OF_INFLOW;
        }
         if (functionName.equals(FUNCTION_OF_RELEASE_STRING)) {
            _functionType = RateChangeElevLimitOpRule.FUNCTION_OF_RELEASE;
        }

        // The constant choice keeps pv from the saved table, but fillFunction returns before using
        // it for that code.
        if (_functionType == RateChangeElevLimitOpRule.FUNCTION_OF_INFLOW) {
            pv = _pvFunctionOfInflow;
        }
         if (_functionType == RateChangeElevLimitOpRule.FUNCTION_OF_RELEASE) {
            pv = _pvFunctionOfRelease;
        }
         fillFunction(_functionType, pv);

        // Reapplies the current mode because fillFunction resets the y label to the per-hour rate,
        // and period-average mode needs its own label.
        if (jRadioInstantaneous.isSelected()) {
            setInstantaneousMode();
        } else {
            setPeriodAverageMode();
        }
    }

    /**
     * In instantaneous mode the constant function shows the max-rate row, while a curve hides that
     * row and labels its y column as a rate per hour; the period field is hidden in both cases.
     */
    private void setInstantaneousMode() {
        if (_functionType == RateChangeElevLimitOpRule.CONSTANT) {
            jChangePanel.setVisible(true);
        } else {
            jChangePanel.setVisible(false);
            updateLabels("Rate Change (%S/hr)");
        }
        jMaxRateChangeLbl.setText("Max Rate of Change (%S/hr)");
        jPeriodChangeLbl.setVisible(false);
        jPeriodChangeTxt.setVisible(false);
        jPeriodChangeLbl2.setText(" ");
        Window window = SwingUtilities.windowForComponent(this);
        if (window instanceof RmaJDialog) {
            ((RmaJDialog) window).updateUnitSystem(this);
        } else if (window instanceof RmaJFrame) {
            ((RmaJFrame) window).updateUnitSystem(this);
        }
        // The plot is hidden again for the constant function after the window's unit-system
        // update.
        if (_functionType == RateChangeElevLimitOpRule.CONSTANT) {
            jReleasePlot.setVisible(false);
        }
    }

    // A period averaged limit.
    private void setPeriodAverageMode() {
        // The row is always shown here because it holds the period field, which both function
        // kinds need.
        jChangePanel.setVisible(true);
        jMaxRateChangeLbl.setText("Max Change of (%S)");
        jPeriodChangeLbl.setVisible(true);
         // Constant reads "Max Change of (value) over (period) hours"; a curve hides the max
         // label, and fillFunction has already hidden the value field, so the row reads "Max
         // change over (period) hours" and the curve's y column becomes a total change.
         if (_functionType == RateChangeElevLimitOpRule.CONSTANT) {
            jMaxRateChangeLbl.setVisible(true);
            jPeriodChangeLbl.setText(" over");
        } else {
            jMaxRateChangeLbl.setVisible(false);
            jPeriodChangeLbl.setText("Max change over");
            updateLabels("Max Change (%S)");
        }

        jPeriodChangeTxt.setVisible(true);
        jPeriodChangeLbl2.setText("hours");
        Window window = SwingUtilities.windowForComponent(this);
        if (window instanceof RmaJDialog) {
            ((RmaJDialog) window).updateUnitSystem(this);
        } else if (window instanceof RmaJFrame) {
            ((RmaJFrame) window).updateUnitSystem(this);
        }
        if (_functionType == RateChangeElevLimitOpRule.CONSTANT) {
            jReleasePlot.setVisible(false);
        }
    }

    public void refresh() {
    }

    /** Save the panel - all input must be valid */
    public boolean savePanel() {
        // Returns false without writing when no rule is loaded, the name is empty, the rule is
        // null or the function item is not recognised; otherwise the rule is updated and the
        // modified flag cleared.
        if (_currentRuleRef == null) {
            return false;
        }
        if (jRuleTxt.getName() != null
            && jRuleTxt.getText().equals("")) {
            RMAIO.postError(this, "Cannot have an empty rule name!");
            return false;
        }

        RateChangeElevLimitOpRule rule =
                (RateChangeElevLimitOpRule) _currentRuleRef.getRule();
        if (rule == null) {
            return false;
        }
        // Both the rule and its reference are renamed, and _oldRuleName follows so a later
        // focusLost reports the saved name as the old one.
        _currentRuleRef.getRule().setName(jRuleTxt.getText());
        _currentRuleRef.setName(jRuleTxt.getText());
        _oldRuleName = jRuleTxt.getText();
        rule.setDescription(jRuleDescTxt.getText());

        String s = (String) jTypeCombo.getSelectedItem();
        if (s.equals("Increasing")) {
            rule.setType(RateChangeElevLimitOpRule.INCREASING);
        } else {
            rule.setType(RateChangeElevLimitOpRule.DECREASING);
        }

        s = (String) jFunctionCombo.getSelectedItem();
        int functionId;
        if (s.equals(FUNCTION_OF_INFLOW_STRING)) {
            functionId = RateChangeElevLimitOpRule.FUNCTION_OF_INFLOW;
        } else if (s.equals(FUNCTION_OF_RELEASE_STRING)) {
            functionId = RateChangeElevLimitOpRule.FUNCTION_OF_RELEASE;
        }else if (s.equals(FUNCTION_CONSTANT_STRING)) {
            functionId = RateChangeElevLimitOpRule.CONSTANT;
        } else {
            return false;
        }
        rule.setFunctionType(functionId);

        // The constant function saves only the max rate; a curve function saves the table's points
        // and the interpolation index, and leaves the rule's max rate as it was.
        if (functionId == RateChangeElevLimitOpRule.CONSTANT) {
            rule.setMaxRateOfChange(jMaxChangeTxt.getParamValue());
        } else {
            boolean closeCells = true;
            // Commits a cell still being edited so the value typed last reaches the model before
            // storeData copies it.
            jReleaseTable.commitEdit(closeCells);
            PairedValuesTableModel model = (PairedValuesTableModel)
                                           jReleaseTable.getModel();
            PairedValues pvTemp = new PairedValues();
            model.storeData(pvTemp);
            // Only curves with at least two points are checked; the message is a warning only, and
            // the curve is still stored and the save still returns true.
            if (pvTemp.size() > 1 && !pvTemp.canInterpX()) {
                JOptionPane.showMessageDialog(this,
                                              "The "
                                              + jFunctionCombo.getSelectedItem()
                                              +
                                              " values of your function must be a continuously increasing sequence.",
                                              "Error",
                                              javax.swing.JOptionPane.ERROR_MESSAGE);
            }
            rule.setChangeLimitCurve(pvTemp);
            rule.setInterpolationType(jInterpCombo.getSelectedIndex());
        }

        // The period is written only in period-average mode, so an instantaneous rule keeps the
        // period it already had.
        rule.setInstantaneous(jRadioInstantaneous.isSelected());
        if (jRadioPeriodAverage.isSelected()) {
            rule.setPeriodAverageTime(jPeriodChangeTxt.getValueUndefined());
        }
        setModified(false);
        return true;
    }

    /** Used to copy the table of paired values for either of the
     * function types.
     */
    private PairedValues saveTable(int functionType) {
         // Returns a fresh copy of the table for the two curve functions and null for any other
         // code; the copy is separate from the table model, so later edits do not change it.
         if (functionType == RateChangeElevLimitOpRule.FUNCTION_OF_INFLOW
              || functionType == RateChangeElevLimitOpRule.FUNCTION_OF_RELEASE) {
             boolean closeEditor = true;
             jReleaseTable.commitEdit(closeEditor);
             PairedValues pv;
             PairedValuesTableModel model =
                   (PairedValuesTableModel) jReleaseTable.getModel();
             pv = new PairedValues();
             model.storeData(pv);
            return pv;
        }
        return null;
    }

    /** Plot the table data */
    private void replotRateOfChangeLimit() {
        // Draws the table's current points rather than the rule's stored curve, so unsaved edits
        // appear at once.
        PairedValuesTableModel model;
        PairedValues userPairedValues = new PairedValues();
        if (_rateOfChangeLimitData == null) {
            _rateOfChangeLimitData = getReleaseInflowData();
        }


        model = (PairedValuesTableModel) jReleaseTable.getModel();

        model.storeData(userPairedValues);
        PairedValues pv = userPairedValues;
        jReleasePlot.clearPanel();
        String[] columnLabels = jReleaseTable.getColumnLabels();
        int unitSystem = pv.getUnitSystem();
        // Must run before the series is filled below, because it replaces _rateOfChangeLimitData
        // with a new empty series; filling first would plot nothing.
        configureFlowPlot(jReleasePlot, columnLabels[0], columnLabels[1], unitSystem);

        // The series takes the interpolation by its combo text, so the drawn line follows the
        // selection even before saving.
        String interpType = (String) jInterpCombo.getSelectedItem();
        _rateOfChangeLimitData.setInterpolationType(interpType);
        _rateOfChangeLimitData.setData(pv);
        _rateOfChangeLimitData.calcPlotArrays();
        _rateOfChangeLimitData.name = "Rate of Change Limit";
        Vector<SimplePairedValuesData> plotObjects =
                new Vector<SimplePairedValuesData>();


        plotObjects.addElement(_rateOfChangeLimitData);
        jReleasePlot.setPlotObjects(plotObjects);
        // Data carry the table's unit system while the plot shows them in the client application's
        // chosen unit system.
        int clientUnitSystem = ClientApp.app().getClientUnitSystem();
        jReleasePlot.setDisplayUnitsSystem(clientUnitSystem);
    }

    private void configureFlowPlot(G2dPanel jRuleTxtPlot) {
        // Swaps in hot-plot defaults only while the panel is configured and then restores the
        // previous global defaults, so other plots keep theirs.
        PlotDefaults p = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());

        G2dPanelProp panelProps = new G2dPanelProp();
        panelProps.hasTitle = false;
        panelProps.hasToolbar = false;
        panelProps.hasLegend = false;
        G2dPlotProp plotProps = new G2dPlotProp();
        plotProps.hasXScroll = false;
        plotProps.hasYScroll = false;
        plotProps.x1AxisProp.name = "Reservoir Inflow";
        plotProps.y1AxisProp.name = "Rate of Change";
        // The y axis is drawn reversed; both configureFlowPlot variants set this.
        plotProps.y1AxisProp.isReversed = true;

        panelProps.addPlotProp(plotProps);
        jRuleTxtPlot.configurePanel(panelProps);
        PlotDefaultsManager.setDefaults(p);
    }

    /**
     * Besides the axes, this creates a new empty series carrying the labels as its unit strings
     * and the given unit system, and makes it the panel's current series, so callers must replot
     * afterwards to show data.
     */
    private void configureFlowPlot(G2dPanel panel, String xLabel, String yLabel,
                                   int unitSystem) {
        PlotDefaults p = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());

        G2dPanelProp panelProps = new G2dPanelProp();
        panelProps.hasTitle = false;
        panelProps.hasToolbar = false;
        panelProps.hasLegend = false;
        G2dPlotProp plotProps = new G2dPlotProp();
        plotProps.hasXScroll = false;
        plotProps.hasYScroll = false;
        plotProps.x1AxisProp.name = xLabel;
        plotProps.y1AxisProp.name = yLabel;
        plotProps.y1AxisProp.isReversed = true;

        panelProps.addPlotProp(plotProps);
        SimplePairedValuesData s = new SimplePairedValuesData();
        s.xunits = xLabel;
        s.yunits = yLabel;
        s.setUnitSystem(unitSystem);
        s.resetData();
        this._rateOfChangeLimitData = s;
        panel.configurePanel(panelProps);
        PlotDefaultsManager.setDefaults(p);
    }

    /**
     * Returns an empty series with fixed unit labels, used as the series before any curve has been
     * plotted.
     */
    private SimplePairedValuesData getReleaseInflowData() {
        SimplePairedValuesData spv = new SimplePairedValuesData();
        spv.xunits = "Inflow (%S)";
        spv.yunits = "Release";
        PairedValues pv = new PairedValues();
        pv.setInterpolationType(0);
        spv.resetData();
        return spv;
    }

    /**
     * Clears the table cells and gives the plot an empty series list, then repaints and
     * revalidates it so the old curve disappears immediately.
     */
    public void clearPanel() {
        jReleaseTable.clearCells();
        Vector<SimplePairedValuesData> plotObjects = new Vector<SimplePairedValuesData>();
        jReleasePlot.setPlotObjects(plotObjects);
        jReleasePlot.paintGfx();
        jReleasePlot.revalidate();
    }

    /** Set the reference to the OpRuleRef we are working on.
     * @param ref the reference to the OpRuleRef
     */
    public void setRuleRef(OpRuleRef ref) {
        // A null reference is ignored and the current rule stays loaded.
        if (ref == null) {
            return;
        }

        // Pending edits are saved to the outgoing rule first; this must happen before
        // _currentRuleRef is replaced, because savePanel writes through that field.
        if (isModified()) {
            savePanel();
        }
        _currentRuleRef = ref;
        fillPanel();
    }

    public void setParent(javax.swing.JPanel parent) {
        // The cast fails for any panel other than JOperationsPanel.
        _parent = (JOperationsPanel) parent;
    }

    // Focus events  -- need to watch for focus lost events on the rulename.
    public void focusGained(FocusEvent focusEvent) {
    }

    /**
     * A blank name is reverted to the rule's name with an error; any other text renames the rule
     * and its reference and tells the parent's tree, passing _oldRuleName, which changes only on
     * load or save. Example: loaded as "A", typed "B": the tree gets ("A", "B").
     */
    public void focusLost(FocusEvent focusEvent) {
        Object o = focusEvent.getSource();
        if (o == jRuleTxt) {
            if (((RmaJTextField) focusEvent.getSource()).getText().equals("")) {
                jRuleTxt.setText(_currentRuleRef.getRule().getName());
                RMAIO.postError(this, "Cannot have a blank Rule Name!");
            } else {
                _currentRuleRef.getRule().setName(jRuleTxt.getText());
                _currentRuleRef.setName(jRuleTxt.getText());
                ((JOperationsPanel) _parent).treeDataChanged(0,
                        _oldRuleName, jRuleTxt.getText());
            }
        }
    }

    /**
     * Called when the user leaves this panel; unsaved edits are written to the rule.
     */
    public void deselectPanel() {
        if (isModified()) {
            savePanel();
        }
    }

    /**
     * Panel extension that implements elevation limit curve plotter.
     */
    static class MyG2dPanel extends G2dPanel {
      /**
       * The editing panel whose rule and name field the popup reads.
       */
      final JVariableRateChangeElevPanel owner;

      MyG2dPanel(JVariableRateChangeElevPanel sp) {
        super();
        this.owner = sp;
      }

      /**
       * Opens a larger copy of the plot titled with the controller's key-string name in the rule's
       * system and the text in the name field; nothing opens when no rule is loaded.
       */
      public void showPopupPlot() {
        if (owner._currentRuleRef == null || owner._currentRuleRef.getRule() == null) {
          return;
        }
        G2dDialog dialog = this.createPopupPlot();
        OpRule opRule = owner._currentRuleRef.getRule();
        String titleExtra = opRule.getOperationsElement().getSystem().getNameForKeyString(opRule.getController().getName());
        dialog.setTitle("Elevation Rate of Change Limit: " + titleExtra + "   " + owner.jRuleTxt.getText());
        dialog.setVisible(true);
      }

      /**
       * Only passes the call on to G2dPanel.
       */
      public void setVisible(boolean v) {
        super.setVisible(v);
      }

    }
}
