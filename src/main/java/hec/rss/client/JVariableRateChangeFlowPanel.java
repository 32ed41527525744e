/*
 * Edits a rate-of-change limit operating rule in a Swing panel. It loads a RateChangeLimitOpRule
 * from the current OpRuleRef into name, description, type, interpolation and function controls,
 * and writes edits back with savePanel. The limit is either one maximum rate or a paired-value
 * curve against reservoir inflow, release or pool elevation. setParent must be called before a
 * rule is set, because fillPanel reads the system, element and operation set from the parent.
 * Changing the function combo goes through setFunctionType, which caches the table per function
 * type and rebuilds table and plot in fillFunction, while edits redraw the curve through
 * replotRateOfChangeLimit.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimplePairedValuesData;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.model.OpRuleRef;
import hec.rss.model.RateChangeLimitOpRule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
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
import rma.swing.RmaJFrame;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;
import rma.swing.print.PageText;
import rma.util.RMAIO;
import hec.gfx2d.G2dDialog;
import hec.rss.model.OpRule;

/**
 * The panel is its own listener for its table and combos, so all edit events come back to the
 * methods below; addListeners registers only the item, cell-editor and table-change listeners.
 */
public class JVariableRateChangeFlowPanel extends DefaultJPanel implements ActionListener,
                         FocusListener, ItemListener, CellEditorListener, TableChangeListener {

    Insets INSETS5555 = new Insets(5,5,5,5);
    Insets INSETS5500 = new Insets(5,5,0,0);
    Insets INSETS5505 = new Insets(5,5,0,5);
    Insets INSETS5550 = new Insets(5,5,5,0);
    String xUnits = "";
    String yUnits = "";
    String _oldRuleName = "";

    public static final String FUNCTION_CONSTANT_STRING = "Constant";
    public static final String FUNCTION_OF_RELEASE_STRING = "Release";
    public static final String FUNCTION_OF_INFLOW_STRING = "Reservoir Inflow";
    public static final String FUNCTION_OF_ELEVATION_STRING = "Pool Elevation";
    public static final int FUNCTION_UNDEFINED = -1;

    /**
     * Holds a RateChangeLimitOpRule function code once fillFunction has run; until then it stays
     * -1, which saveTable treats as having no table to keep.
     */
    int _functionType = FUNCTION_UNDEFINED;
    /**
     * These three caches keep the table typed under each function type, so switching the combo
     * away and back restores it; fillPanel clears them whenever a rule is loaded.
     */
    PairedValues _pvFunctionOfInflow;
    PairedValues _pvFunctionOfRelease;
    PairedValues _pvFunctionOfElevation;
    /**
     * The single series drawn in the plot; configureFlowPlot replaces it on each function change
     * and replotRateOfChangeLimit refills it from the table.
     */
    SimplePairedValuesData _rateOfChangeLimitData = createDefaultRateOfChangeData();

    /**
     * Set by setRuleRef; fillPanel and savePanel do nothing while it is null.
     */
    OpRuleRef _currentRuleRef = null;
    /**
     * Must be set through setParent before fillPanel runs, since fillPanel calls _parent for the
     * print title.
     */
    ElementOpsEditorPanel _parent = null;

    JPanel jNameDescPanel = new JPanel();
    
    RmaJTextField jRuleTxt = new RmaJTextField();
    RmaJDescriptionField jRuleDescTxt = new RmaJDescriptionField();
    RmaJDecimalField jMaxChangeTxt = new RmaJDecimalField();
    RmaJComboBox<String> jTypeCombo = new RmaJComboBox();
    RmaJComboBox<String> jInterpCombo = new RmaJComboBox();
    RmaJComboBox<String> jFunctionCombo = new RmaJComboBox();
    String[] colLabels = {
        "Reservoir Inflow (%S)",
        "Rate Change (cfs/hr)"
    };

    /**
     * These column labels only apply until fillFunction replaces them with labels for the selected
     * function.
     */
    RmaJTable jReleaseTable = new RmaJTable(this, colLabels);
    /**
     * MyG2dPanel gets the panel itself so its popup can read the current rule and rule name.
     */
    MyG2dPanel jReleasePlot = new MyG2dPanel(this);
    JLabel jLimitLabel = new JLabel("Type:");
    JLabel jFunctionLabel = new JLabel("Function Of:");
    JLabel jInterpLabel = new JLabel("Interpolate");
    JLabel jRuleLabel = new JLabel("Release Rate of Change Limit:");
    JLabel jDescriptionLabel = new JLabel("Description:");
    RmaJLabel jMaxRateChangeLbl = new RmaJLabel("Max Rate of Change (%S/hr):");
    JLabel spacerLabel = new JLabel("");
    
    public JVariableRateChangeFlowPanel() {
        this(true);
    }

    /**
     * With fullFunctionOptions false the function combo offers only Constant and Release; with
     * true it lists Constant, Reservoir Inflow, Release and Pool Elevation, in that order.
     */
    public JVariableRateChangeFlowPanel(boolean fullFunctionOptions) {
        super(new GridBagLayout());
        jNameDescPanel.setLayout( new GridBagLayout());
        jNameDescPanel.add(jRuleLabel, new RmaGridBagConstraints(0,0,2,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0,0));
        jNameDescPanel.add(jDescriptionLabel, new RmaGridBagConstraints(0,1,1,1,0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0,0));
        jNameDescPanel.add(jRuleTxt, new RmaGridBagConstraints(2,0,1,1,1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500, 0,0));
        jRuleTxt.setEditable(false);
        jNameDescPanel.add(new JLabel(), new RmaGridBagConstraints(4,0,1,1,1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0,0));
        jNameDescPanel.add(jRuleDescTxt, new RmaGridBagConstraints(1,1,4,1,1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5555, 0,0));
        this.add(jNameDescPanel, new RmaGridBagConstraints(0,0,3,1,1.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0));

        JPanel panel = new JPanel( new GridBagLayout());
        this.add(panel, new RmaGridBagConstraints(0,1,3,1,1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));
        
        panel.add(jFunctionLabel, new RmaGridBagConstraints(0,0,1,1,0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0,0));
        jFunctionCombo.addItem(FUNCTION_CONSTANT_STRING);
        // Items are added by string, and fillPanel, setFunctionType and savePanel all match on
        // these strings, so the combo order does not matter to them.
        if (fullFunctionOptions) {
            jFunctionCombo.addItem(FUNCTION_OF_INFLOW_STRING);
        }
        jFunctionCombo.addItem(FUNCTION_OF_RELEASE_STRING);
        if (fullFunctionOptions) {
            jFunctionCombo.addItem(FUNCTION_OF_ELEVATION_STRING);
        }
        // Starts on Constant, matching the layout before a rule is loaded.
        jFunctionCombo.setSelectedIndex(0);
        jFunctionCombo.setModifiable(true);
        panel.add(jFunctionCombo, new RmaGridBagConstraints(1,0,1,1,1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500, 0,0));
        
        panel.add(jLimitLabel, new RmaGridBagConstraints(0,1,1,1,0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0,0));
        jTypeCombo.addItem("Increasing");
        jTypeCombo.addItem("Decreasing");
        jTypeCombo.setModifiable(true);
        panel.add(jTypeCombo, new RmaGridBagConstraints(1,1,1,1,1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5500, 0,0));

        // Items follow PairedValues.INTERP_STRINGS in order, so a combo index equals the
        // interpolation code that fillPanel and savePanel pass to and from the rule.
        for (int i = 0; i < PairedValues.INTERP_STRINGS.length; i++) {
            jInterpCombo.addItem(PairedValues.INTERP_STRINGS[i]);
        }
        jInterpCombo.setModifiable(true);

        // Both columns are editable, and blank rows are added so the user can keep typing new
        // points past the last one.
        jReleaseTable.setModel(new PairedValuesTableModel(colLabels, new boolean[]{true,true}));
        ((PairedValuesTableModel)jReleaseTable.getModel()).setShouldAddBlankRows(true);
        jReleaseTable.setUnitsHeaderRenderer();
        jReleaseTable.setDoubleCellEditor(0,false);
        jReleaseTable.setDoubleCellEditor(1,false);
        jReleaseTable.setNumRows(10);

        panel.add(jInterpLabel, new RmaGridBagConstraints(0,2,1,1,0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0,0));
        panel.add(jInterpCombo, new RmaGridBagConstraints(1,2,1,1,1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5550, 0,0));
        panel.add(jReleaseTable.getScrollPane(), new RmaGridBagConstraints(0,3,2,1,1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5550, 0,0));
        // The plot spans rows 0 to 3 in column 3 and gets 120 by 150 pixels of internal padding so
        // it keeps a visible size without a weight.
        panel.add(jReleasePlot, new RmaGridBagConstraints(3,0,1,4,0.0,0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5,10,5,5), 120,150));
        // The max-rate label and field share row 3 with the table's scroll pane; fillFunction
        // makes only one of the two visible at a time.
        panel.add(jMaxRateChangeLbl, new RmaGridBagConstraints(0,3,1,1,0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0,0));
        panel.add(jMaxChangeTxt, new RmaGridBagConstraints(1,3,1,1,1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5550, 0,0));
        panel.add(spacerLabel, new RmaGridBagConstraints(2,3,1,1,2.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5550, 0,0));

        jMaxRateChangeLbl.setLabelFor(jMaxChangeTxt);

        G2dPanel plot = jReleasePlot;
        // HotPlotDefaults apply only while the panel is configured; the saved defaults are put
        // back right after, so other plots are not affected.
        PlotDefaults plotDefs = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());

        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;
        
        G2dPlotProp plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;
        plotProp.x1AxisProp.name = "Reservoir Inflow";
        plotProp.y1AxisProp.name = "Rate of Change";
        // The y axis is drawn reversed, here and in configureFlowPlot.
        plotProp.y1AxisProp.isReversed = true;
        panelProp.addPlotProp(plotProp);

        plot.configurePanel(panelProp);
        // restore the previous plot defaults
        PlotDefaultsManager.setDefaults(plotDefs);

        // The plot starts with the empty default series until a non-constant function fills the
        // table.
        ArrayList list = new ArrayList();
        list.add(_rateOfChangeLimitData);
        jReleasePlot.setPlotObjects(list);

        // Listeners are attached last, so the combo selections made above do not trigger
        // itemStateChanged during construction.
        addListeners();
    }

    protected void addListeners() {
        jReleaseTable.addCellEditorListener(this);
        jReleaseTable.addTableChangeListener(this);
        jInterpCombo.addItemListener(this);
        jTypeCombo.addItemListener(this);
        jFunctionCombo.addItemListener(this);
    }

    public void editingCanceled(ChangeEvent ce) {}

    /**
     * Each finished cell edit and each table data change redraw the curve from the current table
     * contents.
     */
    public void editingStopped(ChangeEvent ce) {
        replotRateOfChangeLimit();
    }
    public void tableDataChanged(TableUpdateEvent tue) {
        replotRateOfChangeLimit();
    }
    /**
     * Loads the current rule into every control. clearPanel runs while the listeners are still
     * attached, so its switch to Constant passes through setFunctionType; setModified(false) at
     * the end undoes any modified flag these steps raise.
     */
    public void fillPanel() {
        if (_currentRuleRef == null) return;
        clearPanel();
        // The per-function caches are cleared so curves typed for a previous rule cannot show up
        // for this one.
        _pvFunctionOfInflow = null;
        _pvFunctionOfRelease = null;
        _pvFunctionOfElevation = null;

        RateChangeLimitOpRule rule = (RateChangeLimitOpRule)_currentRuleRef.getRule();
        _oldRuleName = rule.getName();
        jRuleTxt.setText(rule.getName());
        jRuleDescTxt.setText(rule.getDescription());
        // Any type other than INCREASING selects Decreasing, at index 1.
        if (rule.getType_2() == RateChangeLimitOpRule.INCREASING) {
            jTypeCombo.setSelectedIndex(0);
        }
        else {
            jTypeCombo.setSelectedIndex(1);
        }
        // The item listener is removed while the interpolation and function combos are set, so
        // loading does not mark the panel modified, trigger a replot or run setFunctionType and
        // overwrite the caches; fillFunction is called explicitly below instead.
        jInterpCombo.removeItemListener(this);
        jInterpCombo.setSelectedIndex(rule.getInterpolationType());
        jInterpCombo.addItemListener(this);
        jFunctionCombo.removeItemListener(this);
        int type = rule.getFunctionType();
        if (type == RateChangeLimitOpRule.FUNCTION_OF_INFLOW) {
            jFunctionCombo.setSelectedItem(FUNCTION_OF_INFLOW_STRING);
        } else if (type == RateChangeLimitOpRule.FUNCTION_OF_RELEASE) {
            jFunctionCombo.setSelectedItem(FUNCTION_OF_RELEASE_STRING);
        } else if (type == RateChangeLimitOpRule.FUNCTION_OF_ELEVATION) {
            jFunctionCombo.setSelectedItem(FUNCTION_OF_ELEVATION_STRING);
        } else {
            jFunctionCombo.setSelectedItem(FUNCTION_CONSTANT_STRING);
        }
        jFunctionCombo.addItemListener(this);
        // The maximum rate is read through a ParamDouble out-parameter and shown even when the
        // function is not Constant; in that case fillFunction hides the field.
        ParamDouble pd = new ParamDouble();
        rule.getMaxRateOfChange(pd);
        jMaxChangeTxt.setValue(pd);
        fillFunction(type, rule.getChangeLimitCurve());
        // Builds a multi-line print header for the table from the workspace, system, reservoir,
        // operation set and rule name; each part after the first starts on a new line.
        String workspaceString = "Workspace: " + ClientApp.Workspace().getTitleName();
        String editorSystem = "\n PriroVan System: " + _parent.getSystem().getName();
        String reservoir = "\n Reservoir: " + _parent.getElement().getName();
        String opName = "\n Operation Set: " + _parent.getCurrentOpSet().getName();
        String flowRuleName = "\n Flow Release Rule: " + _currentRuleRef.getName() + " \n ";
        String dataSetName =  workspaceString + editorSystem + reservoir + opName + flowRuleName;
        PageText pt = new PageText(dataSetName, 0);
        jReleaseTable.setPrintTitle(pt);
        // Selecting the type combo above still fires the listener, so the modified flag is reset
        // here after loading.
        setModified(false);
    }

    // function types: 0 = constant, 1 = reservoir inflow, 2 = release, 3 = pool elevation
    private void fillFunction(int type, PairedValues values) {
        // Records the type first, because saveTable and setFunctionType later use it to decide
        // which cache receives the table.
        _functionType = type;
        int functionParamId = -1;
        // The y column is always a flow-based rate; only the x parameter and label depend on the
        // function, and they stay -1 and empty for Constant.
        int rocParamId = Parameter.PARAMID_FLOW;
        String rocLabel = "Rate Change (%S/hr)";
        String functionLabel = "";
        if (_functionType == RateChangeLimitOpRule.FUNCTION_OF_INFLOW) {
            functionParamId = Parameter.PARAMID_FLOW;
            functionLabel = "Reservoir Inflow (%S)";
        } else if (_functionType == RateChangeLimitOpRule.FUNCTION_OF_RELEASE) {
            functionParamId = Parameter.PARAMID_FLOW;
            functionLabel = "Release (%S)";
        } else if (_functionType == RateChangeLimitOpRule.FUNCTION_OF_ELEVATION) {
            functionParamId = Parameter.PARAMID_ELEV;
            functionLabel = "Pool Elevation (%S)";
        }
        // Constant shows the single max-rate field in place of the table, plot and interpolation
        // combo and returns early, so no replot is done.
        if (_functionType == RateChangeLimitOpRule.CONSTANT) {
            jReleaseTable.getScrollPane().setVisible(false);
            jReleasePlot.setVisible(false);
            this.jInterpLabel.setVisible(false);
            this.jInterpCombo.setVisible(false);
            this.jMaxRateChangeLbl.setVisible(true);
            this.jMaxChangeTxt.setVisible(true);
            this.spacerLabel.setVisible(true);
            return;
        }
        PairedValuesTableModel ptm = (PairedValuesTableModel)jReleaseTable.getModel();
        String[] collabels = new String[2];
        collabels[0] = functionLabel;
        collabels[1] = rocLabel;
        // A rule or cache without a curve gets an empty PairedValues in the rule's unit system, so
        // the table and plot always have data to bind to.
        if( values == null)
                {
                    values = new PairedValues();
                    values.setUnitSystem(_currentRuleRef.getRule().getUnitSystem() );
                }
        // The parameter ids are reset on every fill, so a curve cached under one function is
        // relabelled if it is shown for another.
        values.setParamXId(functionParamId);
        values.setParamYId(rocParamId);
        ptm.setPairedValues(values);
        jReleaseTable.setColumnLabels(collabels);
        int units = values.getUnitSystem();
        // configureFlowPlot replaces _rateOfChangeLimitData with a fresh series using the new axis
        // labels and units; the replot at the end fills it.
        configureFlowPlot(jReleasePlot, functionLabel, rocLabel, units);
        jReleaseTable.getScrollPane().setVisible(true);
        jReleasePlot.setVisible(true);
        this.jInterpLabel.setVisible(true);
        this.jInterpCombo.setVisible(true);
        this.jMaxRateChangeLbl.setVisible(false);
        this.jMaxChangeTxt.setVisible(false);
        this.spacerLabel.setVisible(false);
        // After the column labels change, the panel is passed to updateUnitSystem of the enclosing
        // RmaJDialog or RmaJFrame; in any other window, or before the panel is shown, this step is
        // skipped.
        Window window = SwingUtilities.windowForComponent(this);
        if (window instanceof RmaJDialog) {
            ((RmaJDialog)window).updateUnitSystem(this);
        }
        else if (window instanceof RmaJFrame) {
            ((RmaJFrame)window).updateUnitSystem(this);
        }
        replotRateOfChangeLimit();
    }

    /**
     * A combo change raises a DESELECTED event for the old item and a SELECTED event for the new
     * one, so the DESELECTED event is ignored and each change is handled once.
     */
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        Object o = ie.getSource();
        // An interpolation change redraws the curve; a type change below only marks the panel
        // modified.
        if (o == jInterpCombo) {
            setModified(true);
        replotRateOfChangeLimit();
        }
        else if (o == jTypeCombo) {
            setModified(true);
        }
        else if (o == jFunctionCombo) {
            setModified(true);
            String function = (String)jFunctionCombo.getSelectedItem();
            setFunctionType(function);
        }
    }

    /**
     * Swaps the table between function types. The outgoing table is saved into its cache, the new
     * type is taken from the combo string, and that type's cache is loaded. Example: Inflow to
     * Release to Inflow saves the inflow table, shows an empty release table, then brings the
     * saved inflow table back.
     */
    public void setFunctionType(String newType) {
        // saveTable returns null when the outgoing type is Constant or still undefined, so those
        // types never overwrite a cache.
        PairedValues pv = saveTable(_functionType);
        if (_functionType == RateChangeLimitOpRule.FUNCTION_OF_INFLOW) {
            _pvFunctionOfInflow = pv;
        }
        if (_functionType == RateChangeLimitOpRule.FUNCTION_OF_RELEASE) {
            _pvFunctionOfRelease = pv;
        }
        if (_functionType == RateChangeLimitOpRule.FUNCTION_OF_ELEVATION) {
            _pvFunctionOfElevation = pv;
        }
        // A string matching none of the four constants leaves _functionType unchanged, and the
        // table just saved is shown again.
        if (newType.equals(FUNCTION_CONSTANT_STRING)) {
            _functionType = RateChangeLimitOpRule.CONSTANT;
        }
        if (newType.equals(FUNCTION_OF_INFLOW_STRING)) {
            _functionType = RateChangeLimitOpRule.FUNCTION_OF_INFLOW;
        }
        if (newType.equals(FUNCTION_OF_RELEASE_STRING)) {
            _functionType = RateChangeLimitOpRule.FUNCTION_OF_RELEASE;
        }
        if (newType.equals(FUNCTION_OF_ELEVATION_STRING)) {
            _functionType = RateChangeLimitOpRule.FUNCTION_OF_ELEVATION;
        }
        if (_functionType == RateChangeLimitOpRule.FUNCTION_OF_INFLOW) {
            pv = _pvFunctionOfInflow;
        }
        if (_functionType == RateChangeLimitOpRule.FUNCTION_OF_RELEASE) {
            pv = _pvFunctionOfRelease;
        }
        if (_functionType == RateChangeLimitOpRule.FUNCTION_OF_ELEVATION) {
            pv = _pvFunctionOfElevation;
        }
        // For Constant, pv is ignored because fillFunction returns before it uses the values.
        fillFunction(_functionType, pv);
    }

    public void refresh() {
    }

    /**
     * Writes the controls back to the rule and returns true on success. It returns false when
     * there is no rule reference, no rule, or an unknown function string; in the last case the
     * name, description and type have already been written.
     */
    public boolean savePanel() {
        if (_currentRuleRef == null) return false;
        String myName = jRuleTxt.getName();
        if ((myName != null) && myName.isEmpty()) {
            RMAIO.postError(this, "Cannot have an empty rule name!");
            return false;
        }

        RateChangeLimitOpRule rule = (RateChangeLimitOpRule) _currentRuleRef.getRule();
        if (rule == null) return false;
        // The name is set on both the rule and its reference, and _oldRuleName follows it, so
        // later renames start from the saved name.
        _currentRuleRef.getRule().setName(jRuleTxt.getText());
        _currentRuleRef.setName(jRuleTxt.getText());
        _oldRuleName = jRuleTxt.getText();
        rule.setDescription(jRuleDescTxt.getText());
        String type = (String)jTypeCombo.getSelectedItem();
        // Increasing is stored as INCREASING and Decreasing as DECREASING, the same coding
        // fillPanel reads.
        if (type.equals("Increasing")) {
            rule.setType(RateChangeLimitOpRule.INCREASING);
        }
        else {
            rule.setType(RateChangeLimitOpRule.DECREASING);
        }
        String function = (String)jFunctionCombo.getSelectedItem();
        // Starts at CONSTANT; a string matching none of the four constants returns false before
        // the rule's function type is changed.
        int functionType = RateChangeLimitOpRule.CONSTANT;
        if (function.equals(FUNCTION_OF_INFLOW_STRING)) {
            functionType = RateChangeLimitOpRule.FUNCTION_OF_INFLOW;
        }
        else if (function.equals(FUNCTION_OF_RELEASE_STRING)) {
            functionType = RateChangeLimitOpRule.FUNCTION_OF_RELEASE;
        }
        else if (function.equals(FUNCTION_OF_ELEVATION_STRING)) {
            functionType = RateChangeLimitOpRule.FUNCTION_OF_ELEVATION;
        }
        else if (function.equals(FUNCTION_CONSTANT_STRING)) {
            functionType = RateChangeLimitOpRule.CONSTANT;
        }
        else {
            return false;
        }
        rule.setFunctionType(functionType);
        // Only the part used by the selected function is written: the single maximum rate for
        // Constant, otherwise the curve and its interpolation type.
        if (functionType == RateChangeLimitOpRule.CONSTANT) {
            rule.setMaxRateOfChange(jMaxChangeTxt.getParamValue());
        }
        else {
            // commitEdit pushes a cell still being edited into the model, so storeData below
            // includes the last value typed.
            jReleaseTable.commitEdit(true);
            PairedValuesTableModel model =
                (PairedValuesTableModel)jReleaseTable.getModel();
            PairedValues changeLimitPairedValues = new PairedValues();
            model.storeData(changeLimitPairedValues);
            // The check needs at least two points; an empty or one-point table is stored without
            // it.
            if( changeLimitPairedValues.size() > 1)
                {
                // The message is only a warning: the curve is still stored and the method goes on
                // to return true.
                if(!changeLimitPairedValues.canInterpX())
                    {
                    JOptionPane.showMessageDialog(this, "The " + jFunctionCombo.getSelectedItem() + " values of your function must be a continuously increasing sequence.", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            rule.setChangeLimitCurve(changeLimitPairedValues);
            // Stores the combo index, which equals the interpolation code because the combo was
            // filled in INTERP_STRINGS order.
            rule.setInterpolationType(jInterpCombo.getSelectedIndex());
        }
        setModified(false);
        return true;

    }

    /**
     * Copies the table into a new PairedValues for caching in setFunctionType, and returns null
     * for any type that has no table.
     */
    private PairedValues saveTable(int curveType) {
        if (curveType != RateChangeLimitOpRule.FUNCTION_OF_INFLOW &&
            curveType != RateChangeLimitOpRule.FUNCTION_OF_RELEASE &&
            curveType != RateChangeLimitOpRule.FUNCTION_OF_ELEVATION) {
            return null;
        }
        // commitEdit comes first, so a cell still being edited is not lost when the function
        // changes.
        jReleaseTable.commitEdit(true);
        PairedValuesTableModel model  = (PairedValuesTableModel)jReleaseTable.getModel();
        PairedValues pv = new PairedValues();
        model.storeData(pv);
        return pv;
    }

    /**
     * Redraws the curve from the current table using the interpolation named in the combo. The
     * shared series is rebuilt if it is null, filled with a fresh copy of the table data, and
     * recomputed with calcPlotArrays before it is handed back to the plot.
     */
    private void replotRateOfChangeLimit() {
        List data = new ArrayList();
        PairedValues pv = new PairedValues();
        if (_rateOfChangeLimitData == null)
        {
            _rateOfChangeLimitData = createDefaultRateOfChangeData();
        }

        PairedValuesTableModel model  = (PairedValuesTableModel)jReleaseTable.getModel();
        model.storeData(pv);

        String interp = (String)jInterpCombo.getSelectedItem();
        // The interpolation is passed by its display string, not its index, so the series draws
        // with the same mode shown in the combo.
        _rateOfChangeLimitData.setInterpolationType(interp);
        _rateOfChangeLimitData.setData(pv);
        _rateOfChangeLimitData.calcPlotArrays();
        _rateOfChangeLimitData.name = "Rate of Change Limit";
        // The plot is hidden while its objects are replaced and shown again before the explicit
        // repaint.
        jReleasePlot.setVisible(false);
        data.add(_rateOfChangeLimitData);
        jReleasePlot.setPlotObjects(data);
        jReleasePlot.setVisible(true);
        jReleasePlot.paintGfx();
    }

    /**
     * Both axis names and series units are set from the labels, and the given unit system is
     * applied to a new empty series that becomes _rateOfChangeLimitData.
     */
    private void configureFlowPlot(G2dPanel plot, String xUnits, String yUnits, int units) {
        // The plot defaults are swapped around configurePanel in the same way as in the
        // constructor.
        PlotDefaults plotDefs = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());

        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;

        G2dPlotProp plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;
        plotProp.x1AxisProp.name = xUnits;
        plotProp.y1AxisProp.name = yUnits;
        plotProp.y1AxisProp.isReversed = true;
        panelProp.addPlotProp(plotProp);

        SimplePairedValuesData data = new SimplePairedValuesData();
        data.xunits = xUnits;
        data.yunits = yUnits;
        data.setUnitSystem( units);
        data.resetData();
        // The old series is dropped here, so the next replot draws into this one.
        _rateOfChangeLimitData = data;

        plot.configurePanel(panelProp);
        // restore the previous plot defaults
        PlotDefaultsManager.setDefaults(plotDefs);
    }

    /**
     * Builds an empty series with default unit labels; it is used as the field's initial value and
     * as the fallback when replotRateOfChangeLimit finds the series null.
     */
    private static SimplePairedValuesData createDefaultRateOfChangeData() {
        SimplePairedValuesData pv = new SimplePairedValuesData();
        pv.xunits = "Inflow (%S)";
        pv.yunits = "Release";
        PairedValues xyData = new PairedValues();
        xyData.setInterpolationType(0);
        pv.resetData();
        return pv;
    }

    /**
     * Opens a frame with a full-option panel and no rule set, so fillPanel never runs and only the
     * empty controls appear.
     */
    public static void showTestFrame(String args[]) {
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new GridBagLayout());
        JVariableRateChangeFlowPanel panel = new JVariableRateChangeFlowPanel();
        frame.getContentPane().add(panel,
             new RmaGridBagConstraints(0,0,1,1,1.0,1.0,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                 new Insets(5,5,5,5),0,0));
        frame.setSize(550,500);
        frame.setVisible(true);

    }

    /**
     * Resets the controls to Decreasing, Constant and a zero maximum rate, and empties the plot.
     */
    public void clearPanel() {
        jReleaseTable.clearCells();
        try{
           // The combo and field changes are made with modified events ignored, and the finally
           // block turns them back on even if a setter throws.
           setIgnoreModifiedEvents(true);
           // Index 1 is Decreasing.
           jTypeCombo.setSelectedIndex(1);
           jFunctionCombo.setSelectedItem(FUNCTION_CONSTANT_STRING);
           jMaxChangeTxt.setValue(0.0);
        } finally {
           setIgnoreModifiedEvents(false);
        }
        // An empty list removes the series from the plot before it is repainted and revalidated.
        java.util.ArrayList list = new java.util.ArrayList();
        jReleasePlot.setPlotObjects(list);
        this.jReleasePlot.paintGfx();
        jReleasePlot.revalidate();
    }

    /**
     * A null reference is ignored. Pending edits are saved to the previous rule before the new
     * reference replaces it and fillPanel loads it.
     */
    public void setRuleRef(OpRuleRef opRuleRef) {
        if (opRuleRef == null) return;
         if (isModified()) {
            savePanel();
        }

        _currentRuleRef = opRuleRef;
        fillPanel();
    }

    /**
     * The panel passed in must be an ElementOpsEditorPanel; the cast fails for any other JPanel.
     */
    public void setParent(javax.swing.JPanel panel) {
        _parent = (ElementOpsEditorPanel)panel;
    }

    public void focusGained(FocusEvent fe) {}

    public void focusLost(FocusEvent fe) {
        Object o = fe.getSource();
        if ( o == jRuleTxt.getText()) {
            // A blank name is rolled back to the rule's current name and reported instead of being
            // applied.
            if (jRuleTxt.getText().isEmpty()) {
                jRuleTxt.setText(_currentRuleRef.getRule().getName());
                RMAIO.postError(this, "Cannot have a blank Rule Name!");
                return;
            }
            _currentRuleRef.getRule().setName(jRuleTxt.getText());
            _currentRuleRef.setName(jRuleTxt.getText());
            // The tree is told both the previous and the new name so it can update the matching
            // entry.
            _parent.treeDataChanged(0, _oldRuleName, jRuleTxt.getText());
        }
    }

    /**
     * Leaving the panel writes back any pending edits; an unmodified panel is left alone.
     */
    public void deselectPanel() {
        if (isModified()) {
            savePanel();
        }
    }

/**
 * A plot panel whose popup window is titled with the controller's display name and the rule name
 * from the owning panel.
 */
static class MyG2dPanel extends G2dPanel
{
    final JVariableRateChangeFlowPanel owner;

    MyG2dPanel(JVariableRateChangeFlowPanel owner)
    {
        super();
        this.owner = owner;
    }

    public void showPopupPlot()
    {
        // With no rule loaded, no popup is opened.
        if (owner._currentRuleRef == null || owner._currentRuleRef.getRule() == null) {
            return;
        }
        G2dDialog dlg = createPopupPlot();
        OpRule rule = owner._currentRuleRef.getRule();
        // The controller's name is passed through the system's getNameForKeyString before it is
        // used in the title.
        String ctrlName = rule.getController().getName();
        ctrlName = rule.getOperationsElement().getSystem().getNameForKeyString(ctrlName);
        String dialogTitle = "Flow Rate of Change Limit: " + ctrlName + "   " + owner.jRuleTxt.getText();
        dlg.setTitle(dialogTitle);
        dlg.setVisible(true);
    }
}
}
