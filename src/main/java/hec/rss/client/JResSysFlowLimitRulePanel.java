/*
 * Swing editor for a system flow-limit rule. It adds a date/flow seasonal table, limit-type,
 * interpolation and location combos, a small seasonal plot and a day-of-week multiplier control
 * into the component panel inherited from JSystemRulePanel. setRuleRef saves pending edits, stores
 * the new SystemOpRuleRef and calls fillPanel, which copies the rule into the widgets with item
 * listeners detached so that loading doesn't mark the panel modified. User edits set the modified
 * flag, and savePanel writes the widgets back into the rule and its per-reservoir application
 * flags. deselectPanel and the next setRuleRef call savePanel only when that flag is set.
 */
package hec.rss.client;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimpleJTableSeasonalData;
import hec.gfx2d.SimpleSeasonalData;
import hec.model.SeasonalRecord;
import hec.model.SeasonalRecordTableModel;
import hec.rss.model.DayOfWeekMultiplier;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.RssNode;
import hec.rss.model.SystemFlowLimitOpRule;
import hec.rss.model.SystemOpRuleRef;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * The JResSysFlowLimitRulePanel class extends JSystemRulePanel and adds the
 * necessary swing components for editing a system flow limit rule.
 *
 * @see hec.rss.model.SystemFlowLimitOpRule
 */
public class JResSysFlowLimitRulePanel extends JSystemRulePanel
	implements ActionListener, CellEditorListener {

    /**
     * Empty placeholder series installed in the constructor; plotRule later replaces the plot
     * objects with freshly built data.
     */
    SimpleJTableSeasonalData _storageZonePlotArray;
    /**
     * Rule reference being edited; null until setRuleRef, and while null fillPanel and savePanel
     * return at once and the multiplier check is forced off.
     */
    SystemOpRuleRef _currentRuleRef;
    /**
     * Source of reservoir IDs and names; while null, fillPanel stops right after the interpolation
     * combo and skips the reservoir columns and every later step.
     */
    ReservoirSysOp  _reservoirSysOp = null;
    String _oldRuleName = "";
    /**
     * Negative infinity is also the value compared against RMAIO.parseFloat results elsewhere to
     * detect priority text that could not be parsed.
     */
    float _oldPriority = Float.NEGATIVE_INFINITY;

    /**
     * Reservoir IDs in the column order of jOpRuleTable: the ID at index i owns column i+1,
     * because column 0 is left blank.
     */
    int[] _currentResIDS = new int[0];

    // Panel components
    JLabel           jLocationLabel = new JLabel("Location");
    /**
     * fillPanel treats entries from index 1 onward as RssNode objects and index 0 as the non-node
     * choice; savePanel stores -1 for any selection that isn't an RssNode.
     */
    RmaJComboBox     jLocationCombo = new RmaJComboBox();
    JLabel           jLimitTypeLabel = new JLabel("Limit Type");
    /**
     * Index 0 corresponds to limit type -1 and index 1 to limit type 1 in both fillPanel and
     * savePanel.
     */
    RmaJComboBox     jLimitTypeCombo = new RmaJComboBox();
    JLabel           jInterpTypeLabel = new JLabel("Interpolation Type");
    /**
     * Filled in SeasonalRecord.INTERP_STRINGS order, so the selected index is the interpolation
     * code stored in the rule.
     */
    RmaJComboBox     jInterpTypeCombo = new RmaJComboBox();
    JLabel           jStartYearLabel = new JLabel("Starting Year");
    JPanel           jTablePanel = new JPanel();
    JPanel           jMultiplierPanel = new JPanel();
    RmaJCheckBox     jMultiplierCheck = new RmaJCheckBox("Day of Week Multiplier");
    JButton          jMultiplierButton = new JButton("Edit");
    RmaJCalendarField    jStartYearTxt = new RmaJCalendarField("YYYY","");
    RmaJCheckBox          jMultiYearCheck = new RmaJCheckBox("Allow Multi-year Seasonal Data");
    String[] colLabels = {
        "Date", "Flow (%S)"};
    /**
     * Its model is replaced in the constructor by a SeasonalRecordTableModel, which fillPanel,
     * savePanel and plotRule all cast to.
     */
    RmaJTable         jRuleTable = new RmaJTable(this);
    G2dPanel          storageZonePlot = new G2dPanel();

    /**
     * Lays out the table panel as a grid: label/combo pairs in rows 0 to 2, the table in row 3
     * across two columns, and the plot in column 3 spanning four rows. Combo item listeners are
     * not attached here; fillPanel and setDownstreamLocationComboModel add them.
     */
    public JResSysFlowLimitRulePanel() {
        super();
		super.jRuleNameLabel.setText("Flow Limit Rule");
        jTablePanel.setLayout(new GridBagLayout());
        jTablePanel.add(jLimitTypeLabel, new RmaGridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                super.INSETS5500, 0, 0));
        jTablePanel.add(jLimitTypeCombo, new RmaGridBagConstraints(
                1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                super.INSETS5505, 0, 0));
        jTablePanel.add(jInterpTypeLabel, new RmaGridBagConstraints(
                0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                super.INSETS5500, 0, 0));
        jTablePanel.add(jInterpTypeCombo, new RmaGridBagConstraints(
                1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                super.INSETS5505, 0, 0));
        jTablePanel.add(jLocationLabel, new RmaGridBagConstraints(
                0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                super.INSETS5500, 0, 0));
        jTablePanel.add(jLocationCombo, new RmaGridBagConstraints(
                1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                super.INSETS5505, 0, 0));

        boolean[] tableIsEditable = new boolean[]{true,true};
        // Both columns are editable; column 1 gets a double editor and column 0 a day-month date
        // editor.
        jRuleTable.setModel(new SeasonalRecordTableModel(colLabels,tableIsEditable));
        jRuleTable.setDoubleCellEditor(1);
        jRuleTable.setUnitsHeaderRenderer();
        jRuleTable.setDateCellEditor(0,"DDMMM");
        jRuleTable.setHorizontalAlignment(2,SwingConstants.CENTER);
        jRuleTable.setHorizontalAlignment(4,1);
        jRuleTable.setNumRows(10);

        jRuleTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jRuleTable.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        jTablePanel.add(jRuleTable.getScrollPane(), new RmaGridBagConstraints(
                0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                super.INSETS5505, 0, 0));
        // Axis properties are set up before the placeholder series is installed as the plot's only
        // object.
        configurePlotPanel(storageZonePlot);
        Vector plots = new Vector();
        _storageZonePlotArray  = getStorageZonePlotArray();
        plots.addElement(_storageZonePlotArray);
        storageZonePlot.setPlotObjects(plots);
        // With zero x weight and no fill, the plot keeps its 150-pixel internal padding while the
        // table takes any extra width.
        jTablePanel.add(storageZonePlot, new RmaGridBagConstraints(
                3, 0, 1, 4, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                super.INSETS5555, 150,150));

        jMultiplierPanel.setLayout(new GridBagLayout());
        jMultiplierPanel.add(jMultiplierCheck, new RmaGridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                super.INSETS5550, 0, 0));
        jMultiplierPanel.add(jMultiplierButton, new RmaGridBagConstraints(
                1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                super.INSETS5555, 10, 0));

        super.jComponentPanel.add(jTablePanel,
                new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    super.INSETS0000, 0, 0));
        // Only the table panel grows vertically; the multiplier row stretches horizontally only.
        super.jComponentPanel.add(jMultiplierPanel,
                new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    super.INSETS0000, 0, 0));
        // Add items to the Flow Limit Type Combo box
        jLimitTypeCombo.addItem("Minimum Flow");
        jLimitTypeCombo.addItem("Maximum Flow");
        // Add items to the Location Combo box
        jLocationCombo.addItem("Reservoir Release");
        jLocationCombo.addItem("Reservoir Tailwater");
        // Add items to the InterpolationType Combo box
        for (int i=0; i<SeasonalRecord.INTERP_STRINGS.length; i++) {
            jInterpTypeCombo.addItem(SeasonalRecord.INTERP_STRINGS[i]);
        }

        // Name and priority focus changes go to focusLost, which writes them to the rule ref at
        // once and notifies the parent tree.
        jRuleTable.addCellEditorListener(this);
        super.jRuleNameTxt.addFocusListener(this);
        super.jPriorityTxt.addFocusListener(this);
        jMultiplierCheck.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent evt) {
                jMultiplierCheck_Action();
            }
        });
        jMultiplierButton.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent evt) {
                MultiplierButton_ActionPerformed();
            }
        });
    }

    /** itemStateChanged - This method is called whenever a user selects an item from a combo box */
    public void itemStateChanged(ItemEvent evt) {
        // Choosing a new item fires DESELECTED for the old one and SELECTED for the new one;
        // returning on DESELECTED handles each change once.
        if (evt.getStateChange() == ItemEvent.DESELECTED) return;

        Object eventSource = evt.getSource();
        if (eventSource == jLocationCombo) {
            setModified(true);
        } else if (eventSource == jLimitTypeCombo) {
            setModified(true);
        } else if (eventSource == jInterpTypeCombo) {
            // Only the interpolation type changes the drawn curve, so it is the only combo that
            // triggers a replot.
            setModified(true);
            replot();
        }
    }

    /** Invoked when editing is canceled. The editor object is discarded and the cell renders once again.) */
    public void editingCanceled(ChangeEvent changeEevent) {
    }

    /** Invoked when editing is finished. The data should be incorporated into the data structure. */
    public void editingStopped(ChangeEvent changeEvent) {
        Object eventSource = changeEvent.getSource();
        // Any finished cell edit marks the panel modified; the table data itself is read later, by
        // savePanel or plotRule.
        setModified(true);
    }

    /** Fill Panel with the details from the current rule ref */
    public void fillPanel() {
        if (_currentRuleRef == null) return;
        // Widgets are cleared before the rule's values are loaded into them.
        clearPanel();
        SystemFlowLimitOpRule rule = (SystemFlowLimitOpRule) _currentRuleRef.getRule();
        // Name, Priority, Description
        super.jRuleNameTxt.setText(rule.getName());
        super.jDescriptionTxt.setText(rule.getDescription());
        super.jPriorityTxt.setText(Float.toString(_currentRuleRef.getPriority()));
        _oldRuleName = rule.getName();
        _oldPriority = _currentRuleRef.getPriority();
        // Downstream Limit Type
        jLimitTypeCombo.removeItemListener(this);
        // Only -1 shows Minimum Flow; any other stored value shows Maximum Flow.
        if (rule.getLimitType() == -1) {
            jLimitTypeCombo.setSelectedIndex(0);
        } else {
            jLimitTypeCombo.setSelectedIndex(1);
        }
        jLimitTypeCombo.addItemListener(this);
        // Downstream Location
        jLocationCombo.removeItemListener(this);
        int rssNodeIndex = rule.getRssNodeIndex();
        // The search starts at index 1 because index 0 is the non-node entry. If nothing matches,
        // the loop ends with i equal to the item count and index 0 is chosen. Example: items
        // [release, node index 4, node index 7]; a stored index of 7 selects item 2, while 9 falls
        // back to item 0.
        if (rssNodeIndex >= 0) {
            int nLocations = jLocationCombo.getItemCount();
            int i;
            for (i=1; i<nLocations; i++) {
                RssNode node = (RssNode) jLocationCombo.getItemAt(i);
                if (node.getIndex() == rssNodeIndex) {
                    jLocationCombo.setSelectedIndex(i);
                    break;
                }
            }
            if (i == nLocations) jLocationCombo.setSelectedIndex(0);
        } else { // index < 0
            jLocationCombo.setSelectedIndex(0);
        }
        jLocationCombo.addItemListener(this);
        // Table Data
        SeasonalRecord data = rule.getSeasonalRecord();
        ((SeasonalRecordTableModel)jRuleTable.getModel()).setSeasonalRecord(data, "");
        // Interpolation Type
        jInterpTypeCombo.removeItemListener(this);
        jInterpTypeCombo.setSelectedIndex(rule.getInterpolationType());
        jInterpTypeCombo.addItemListener(this);

        // Reservoir System Op
        if (_reservoirSysOp == null)
            return;
        // Builds one checkbox row with a blank column 0 and one column per reservoir. Example: IDs
        // {12, 15} give labels ["", name of 12, name of 15] and fill cells (0,1) and (0,2). A
        // reservoir the lookup can't find leaves a null label.
        _currentResIDS = _reservoirSysOp.getReservoirIDs();
        // Initialize data table with reservoirNames
        String[] resNames = new String[_currentResIDS.length + 1];
        resNames[0] = "";
        for (int i=0; i<_currentResIDS.length; i++) {
            ReservoirElement rese =
                _reservoirSysOp.getReservoirById(_currentResIDS[i]);
            if (rese != null)
                resNames[i+1] = rese.getName();
        } // for each res op

        // Clear the table and set the values
        super.jOpRuleTable.setNumColumns(resNames.length);
        super.jOpRuleTable.setNumRows(1);
        super.jOpRuleTable.setColumnLabels(resNames);
        for (int i=0; i<_currentResIDS.length; i++) {
            // Add Reservoir opLevel checkbox to table
            boolean applyToReservoir = _currentRuleRef.doesRuleApplyToReservoir(_currentResIDS[i]);
            super.jOpRuleTable.setCell(applyToReservoir, 0, i+1);
        }
        // Redraws from the table contents just loaded.
        replot();
        DayOfWeekMultiplier multiplier = rule.getMultiplier();
        // The checkbox only mirrors whether the multiplier differs from its defaults; it is not an
        // independent setting.
        if (multiplier.isDefaults()) {
            jMultiplierCheck.setSelected(false);
        } else {
            jMultiplierCheck.setSelected(true);
        }

		// Update header labels
		Window w = SwingUtilities.windowForComponent(this);
		if (w instanceof RmaJDialog) {
			RmaJDialog dlg = (RmaJDialog) w;
			dlg.updateUnitSystem(this);
		} else if (w instanceof RmaJFrame){
			RmaJFrame frame = (RmaJFrame) w;
			frame.updateUnitSystem(this);
		}

        // Cleared last, so the setters above don't leave the panel marked modified.
        setModified(false);
    }

    public void refresh() {
    }

    /** Save the panel contents to the current flow limit rule */
    public boolean savePanel() {
        // Returns false without writing anything when there is no rule, the name is empty, or the
        // ref holds no rule.
        if (_currentRuleRef == null) return false;
        if (super.jRuleNameTxt.getText().equals("")) {
            RMAIO.postError(this, "Cannot have an empty rule name!");
            return false;
        }
        SystemFlowLimitOpRule rule = (SystemFlowLimitOpRule)_currentRuleRef.getRule();
        if (rule == null) return false;
        // Priority
        float oldPriority = _currentRuleRef.getPriority();
        // Unparsable priority text leaves the stored priority unchanged, but the remaining fields
        // are still saved.
        float priority = RMAIO.parseFloat(super.jPriorityTxt.getText());
		if (priority != Float.NEGATIVE_INFINITY) {
			_currentRuleRef.setPriority(priority);
			_oldPriority = priority;
		}
        // Rule name
        _currentRuleRef.getRule().setName(super.jRuleNameTxt.getText());
        _currentRuleRef.setName(super.jRuleNameTxt.getText());
        _oldRuleName = super.jRuleNameTxt.getText();
        // Description
        rule.setDescription(super.jDescriptionTxt.getText());
        // Limit type
        if (jLimitTypeCombo.getSelectedIndex() == 0) {
            rule.setLimitType(-1);
        } else {
            rule.setLimitType(1);
        }
        // Rss Node Index (location to apply rule)
        Object obj = jLocationCombo.getSelectedItem();
        if (obj instanceof RssNode) {
            RssNode node = (RssNode) obj;
            rule.setRssNodeIndex(node.getIndex());
        } else { // Downstream Flow
            rule.setRssNodeIndex(-1);
        }
        // Interpolation type
        rule.setInterpolationType(jInterpTypeCombo.getSelectedIndex());
        // Table data
        jRuleTable.commitEdit(true);
        SeasonalRecordTableModel tableModel =
            ((SeasonalRecordTableModel)jRuleTable.getModel());
        tableModel.storeData(rule.getSeasonalRecord());
        // Save Reservoir rule application levels
        super.jOpRuleTable.commitEdit(true);
        // Applications are cleared and rebuilt from the checkbox row. String cells count as false
        // and Boolean cells use their value. Reservoirs the lookup can't find get no entry. If
        // fillPanel never had a system op, the ID array is empty and the loop doesn't run.
        _currentRuleRef.clearRuleReservoirApplications();
        for (int i=0; (i<_currentResIDS.length && i<super.jOpRuleTable.getColumnCount()); i++) {
            Object cell = super.jOpRuleTable.getCell(0,(i+1));
            ReservoirElement rese = _reservoirSysOp.getReservoirById(_currentResIDS[i]);
            if (rese != null) {
                if (cell instanceof String) {
                    _currentRuleRef.applyRuleToReservoir(rese, false);
                }
                if (cell instanceof Boolean) {
                    _currentRuleRef.applyRuleToReservoir(rese, cell.toString().equalsIgnoreCase("true"));
                }
            }
        } // for each res op
        setModified(false);
        return true;
    }

    /** Clear the Contents of the panel */
    public void clearPanel() {
        // Clears the base-class fields, then this panel's table and multi-year controls.
        super.clearPanel();
        jRuleTable.clearCells();
        jMultiYearCheck.setSelected(false);
        jStartYearTxt.setEnabled(false);
    }

    /**
     * Set the Panel's contents to data contained in ruleRef
     * @param ruleRef
     */
    public void setRuleRef(SystemOpRuleRef ruleRef) {
        if (ruleRef == null) return;
        // Pending edits are written to the outgoing rule before fillPanel overwrites the widgets
        // with the new rule.
        if (this.isModified()) {
            savePanel();
        }
        _currentRuleRef = ruleRef;
        fillPanel();
    }

    /** Set the parent resSysOp so that this panel can have access to all the subordinate structural elements */
    public void setReservoirSystemOp(ReservoirSysOp resSysOp) {
        // Must be set before setRuleRef for the reservoir columns to be built in fillPanel.
        _reservoirSysOp = resSysOp;
    }

    /** SimpleJTableSeasonalData for the Seasonal Plot on the Right Edge of the Flow Limit Rule Panel */
    private SimpleJTableSeasonalData getStorageZonePlotArray() {
        // Empty series with date x units, used only until the first replot.
        SimpleJTableSeasonalData spd = new SimpleJTableSeasonalData();
        spd.xunits = "Date";
        spd.yunits = "Flow";
        spd.setXAxisType(2);
        spd.setData(null, -1, -1);
        return spd;
    }

    private void configurePlotPanel (G2dPanel panel) {
        // The global plot defaults are swapped for HotPlotDefaults while this panel is configured
        // and restored at the end, so other plots keep the user's defaults.
        PlotDefaults defaults = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());
        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;
        G2dPlotProp plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;
        plotProp.x1AxisProp.name = "Minutes";
        plotProp.x1AxisProp.type = 2;
        plotProp.y1AxisProp.name = "Flow";
        plotProp.x1AxisProp.numTicLabelLayers = 1;
        plotProp.hasX1Label = false;
        plotProp.y1AxisProp.isReversed = true;
        // Seasonal X axis spanning one year in minutes
        plotProp.x1AxisProp.isDefaultLimits = false;
        plotProp.x1AxisProp.min=0;
        // 525600 is 365 × 24 × 60, the minutes in a 365-day year.
        plotProp.x1AxisProp.max=525600;
        panelProp.addPlotProp(plotProp);
        panelProp.addPlotProp(plotProp);
        panel.configurePanel(panelProp);
        //reset to user defaults
        PlotDefaultsManager.setDefaults(defaults);
    }

    /**
     * Called by fillPanel and by interpolation-type changes.
     */
    public void replot() {
        plotRule();
    }

    private void plotRule() {
        SimpleSeasonalData spd;
        Vector plotData = new Vector();

        // Reads the table into a temporary record rather than the rule, so drawing never changes
        // the rule before savePanel.
        SeasonalRecord data = new SeasonalRecord();
        SeasonalRecordTableModel tableModel = (SeasonalRecordTableModel)jRuleTable.getModel();
        tableModel.storeData(data);

        spd = new SimpleSeasonalData();
        spd.setData(data);
        spd.xunits = "Minutes";
        spd.yunits = "Flow";
        // Plots one year using the interpolation named by the combo's display string.
        spd.setPlotYears(1);
        String interpType = (String)jInterpTypeCombo.getSelectedItem();
        spd.setInterpolationType(interpType);
        spd.calcPlotArrays();
        plotData.addElement(spd);

        // Replaces all plot objects each time, so earlier series and the placeholder are dropped.
        storageZonePlot.setPlotObjects(plotData);
        storageZonePlot.paintGfx();
    }

    public void setDownstreamLocationComboModel(Vector v) {
        // The listener is detached while the model is swapped, so the new model's initial
        // selection doesn't mark the panel modified.
        jLocationCombo.removeItemListener(this);
        jLocationCombo.setModel(new DefaultComboBoxModel(v));
        jLocationCombo.addItemListener(this);
    }

    /**
     * A blank name is reverted to the rule's name with an error; otherwise the name goes straight
     * to the rule and ref, and the parent tree gets code 0 with the old and new names. Priority
     * works the same way: unparsable text is reverted, otherwise it is stored and code 1 is sent.
     */
    public void focusLost(FocusEvent evt) {
        Object src = evt.getSource();
        if (src == super.jRuleNameTxt) {
            if (super.jRuleNameTxt.getText().equals("")) {
                super.jRuleNameTxt.setText(_currentRuleRef.getRule().getName());
                RMAIO.postError(this, "Cannot have a blank Rule Name!");
                return;
            }
            _currentRuleRef.getRule().setName(super.jRuleNameTxt.getText());
            _currentRuleRef.setName(super.jRuleNameTxt.getText());
            // 0: rule name changed
            super._parent.treeDataChanged(0, _oldRuleName, super.jRuleNameTxt.getText());
        } else if (src == super.jPriorityTxt) {
            float priority = RMAIO.parseFloat(super.jPriorityTxt.getText());
            if (priority == Float.NEGATIVE_INFINITY) {
                super.jPriorityTxt.setText(Float.toString(_currentRuleRef.getPriority()));
                RMAIO.postError(this, "Cannot hava a undefined Priority value!");
                return;
            }
            _currentRuleRef.setPriority(RMAIO.parseFloat(super.jPriorityTxt.getText()));
            // 1: rule priority changed
            super._parent.treeDataChanged(1, null, null);
        }
    }

    /**
     * Clicking the checkbox can't change its state by itself: each click resets it to whether the
     * rule's multiplier differs from defaults, or to unchecked when there is no ref or rule. The
     * multiplier is changed through the Edit button.
     */
    public void jMultiplierCheck_Action() {
        if (_currentRuleRef == null) {
            jMultiplierCheck.setSelected(false);
            return;
        }
        SystemFlowLimitOpRule rule = (SystemFlowLimitOpRule)_currentRuleRef.getRule();
        if (rule == null) {
            jMultiplierCheck.setSelected(false);
            return;
        }
        DayOfWeekMultiplier multiplier = rule.getMultiplier();
        if (multiplier.isDefaults()) {
            jMultiplierCheck.setSelected(false);
        } else {
            jMultiplierCheck.setSelected(true);
        }
        return;
    }

    /**
     * The modal multiplier dialog opens only when the panel sits inside a Dialog window; in a
     * frame the button does nothing. Closing without cancel marks the panel modified, and the
     * checkbox is then re-read from the rule's multiplier.
     */
    public void MultiplierButton_ActionPerformed() {
        Window win = SwingUtilities.windowForComponent(this);
        if (win instanceof Dialog) {
            DayOfWeekMultiplierJDialog dlg =
                new DayOfWeekMultiplierJDialog((Dialog)win, "Day of Week Multiplier", true);
            SystemFlowLimitOpRule rule = (SystemFlowLimitOpRule)_currentRuleRef.getRule();
            dlg.setData(rule.getMultiplier());
            dlg.setVisible(true);
            if (dlg.isCanceled() == false) {
                setModified(true);
            }
            DayOfWeekMultiplier multiplier = rule.getMultiplier();
            if (multiplier.isDefaults()) {
                jMultiplierCheck.setSelected(false);
            } else {
                jMultiplierCheck.setSelected(true);
            }
        }
    }

	/**
	*  Saves pending changes when the panel is deselected.
	*/
	public void deselectPanel() {
		// Writes edits back only if something changed since the last fill or save.
		if (isModified())
			savePanel();
	}

    /** Test routine for development purposes only */
    static public void main(String[] args) {
        // Shows the panel in a bare frame with no rule ref or system op, so every field starts
        // empty.
        JFrame jframe = new JFrame();
        jframe.getContentPane().setLayout(new GridBagLayout());
        JResSysFlowLimitRulePanel rulePanel = new JResSysFlowLimitRulePanel();
        jframe.getContentPane().add(rulePanel,
            new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0,0,0,0), 0, 0));
        jframe.setVisible(true);
    }
}
