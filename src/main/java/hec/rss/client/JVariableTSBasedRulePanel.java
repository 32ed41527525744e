/*
 * Edits one VariableTSBasedOpRule, reached through an OpRuleRef, in a Swing form. The form holds
 * the name and description, the element, variable, limit-type and interpolation combos, a
 * two-column paired-values table, a plot of that table, and a rising/falling condition checkbox
 * with an edit dialog. setRuleRef first saves pending edits into the previous rule, then fillPanel
 * copies the new rule into the widgets and clears the modified flag. savePanel writes the widgets
 * back into the rule. Widget edits set the modified flag or call paramReleaseReplot, which
 * rebuilds the plot from the table. The code casts the parent to JOperationsPanel and the
 * enclosing window to RmaJDialog, so both must hold.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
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
import hec.rss.model.RssSystem;
import hec.rss.model.VariableTSBasedOpRule;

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
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJDssPathPartField;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;
import rma.swing.print.PageText;
import rma.util.RMAIO;

/**
 * The panel is its own listener for four sources: ActionListener for the Edit button,
 * FocusListener for the name field and variable combo, ItemListener for the checkbox, and
 * CellEditorListener for the table.
 */
public class JVariableTSBasedRulePanel extends DefaultJPanel implements
	ActionListener, FocusListener, ItemListener, CellEditorListener {

    Insets INSETS5555 = new Insets(5, 5, 5, 5);
    Insets INSETS5500 = new Insets(5, 5, 0, 0);
    Insets INSETS5505 = new Insets(5, 5, 0, 5);
    Insets INSETS5550 = new Insets(5, 5, 5, 0);
    String xUnits = new String("");
    String yUnits = new String("");
    /**
     * Name captured by fillPanel or savePanel, passed to the parent tree as the previous name when
     * the name field loses focus.
     */
    String _oldRuleName = "";
    /**
     * Field initializers run in textual order, so this runs before jParameterReleaseTable is
     * assigned; getElevReleaseData therefore sees null and uses "Elevation" as y units. This
     * single data object is reused by every replot.
     */
    SimplePairedValuesData _elevReleaseData = getElevReleaseData();
    /**
     * Rule being edited; it stays null until setRuleRef, and fillPanel, savePanel and the
     * rising/falling dialog do nothing while it is null.
     */
    OpRuleRef _currentRuleRef = null;
    DefaultJPanel _parent = null;

    /**
     * fillPanel replaces this model with a copy of the system's element vector, and the selected
     * index is what gets stored as the rule's element type.
     */
    RmaJComboBox jElementCombo = new RmaJComboBox(new RmaListModel(false));
    RmaJComboBox jVariableCombo = new RmaJComboBox();
    RmaJComboBox jLimitCombo = new RmaJComboBox();
    RmaJComboBox jInterpCombo = new RmaJComboBox();
    RmaJTextField jRuleTxt = new RmaJDssPathPartField();
    RmaJTextField jRuleDescTxt = new RmaJTextField();

    String[] colLabels = new String[]{
	"Elevation (%S)", "Release (%S)"
    };
    boolean[] colEditable = new boolean[]{
	true, true
    };
    RmaJTable jParameterReleaseTable = new RmaJTable(this);
    G2dPanel jFlowReleasePlot = new G2dPanel();
    JLabel jElementLabel = new JLabel("Element");
    JLabel jVariableLabel = new JLabel("Variable");
    JLabel jLimitLabel = new JLabel("Limit Type");
    JLabel jInterpLabel = new JLabel("Interpolation Type");
    JLabel jRuleLabel = new JLabel("Release as function of Variable");
    JLabel jDescriptionLabel = new JLabel("Description");
    JPanel jNameDescPanel = new JPanel();
    JPanel jRisingFallingOptPanel = new JPanel();
    JCheckBox jRisingFallingCheck = new JCheckBox("Apply Rising / Falling Cond");
    JButton jRisingFallingButton = new JButton("Edit");
    
    
    

    public JVariableTSBasedRulePanel() {
	UIManager.getColor("text");
	UIManager.getFont("TextField.font");
	this.setLayout(new GridBagLayout());
	// The name field is read-only in the form; its text comes only from the rule in fillPanel.
	this.jRuleTxt.setModifiable(false);
	jRuleTxt.setEditable(false);
	jNameDescPanel.setLayout(new GridBagLayout());
	// Row 0 holds the label across two columns and the name field at column 2; an empty label at
	// column 4 with weightx 1 shares the leftover width. The description field on row 1 spans
	// columns 1 to 4.
	jNameDescPanel.add(jRuleLabel, new RmaGridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
		GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
	jNameDescPanel.add(jDescriptionLabel, new RmaGridBagConstraints(0, 1, 1, 1,
		0.0, 1.0,
		GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
	jNameDescPanel.add(jRuleTxt, new RmaGridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
		GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));
	jNameDescPanel.add(new JLabel(), new RmaGridBagConstraints(4, 0, 1, 1, 1.0, 0.0,
		GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
	jNameDescPanel.add(jRuleDescTxt, new RmaGridBagConstraints(1, 1, 4, 1, 1.0,
		1.0,
		GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5555, 0, 0));
	this.add(jNameDescPanel, new RmaGridBagConstraints(0, 0, 3, 1, 1.0, 0.0,
		GridBagConstraints.NORTHWEST,
		GridBagConstraints.HORIZONTAL,
		new Insets(0, 0, 0, 0), 0, 0));
	JPanel jJointPanel = new JPanel(new GridBagLayout());
	this.add(jJointPanel, new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
		GridBagConstraints.NORTHWEST,
		GridBagConstraints.HORIZONTAL,
		new Insets(0, 0, 0, 0), 0, 0));
	jJointPanel.add(jElementLabel,
		new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE,
		INSETS5500, 0, 0));
	jJointPanel.add(jElementCombo,
		new RmaGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.NORTHWEST,
		GridBagConstraints.HORIZONTAL,
		INSETS5505, 0, 0));
	jJointPanel.add(jVariableLabel,
		new RmaGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE,
		INSETS5500, 0, 0));
	jJointPanel.add(jVariableCombo,
		new RmaGridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
		GridBagConstraints.NORTHWEST,
		GridBagConstraints.HORIZONTAL,
		INSETS5505, 0, 0));
	jJointPanel.add(jLimitLabel,
		new RmaGridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
		GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE,
		INSETS5500, 0, 0));

	// Stage is the only variable offered.
	jVariableCombo.addItem("Stage");

	jLimitCombo.addItem("Minimum Flow");
	jLimitCombo.addItem("Maximum Flow");
	jLimitCombo.addItem("Specified Flow");
	jJointPanel.add(jLimitCombo,
		new RmaGridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
		GridBagConstraints.NORTHWEST,
		GridBagConstraints.HORIZONTAL,
		INSETS5505, 0, 0));
	jJointPanel.add(jInterpLabel,
		new RmaGridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
		GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE,
		INSETS5550, 0, 0));

	// Items are added in INTERP_STRINGS order, so the selected index doubles as the integer
	// interpolation type saved to and loaded from the rule, while the selected string is handed to
	// the plot data.
	for (int i = 0; i < PairedValues.INTERP_STRINGS.length; i++) {
	    jInterpCombo.addItem(PairedValues.INTERP_STRINGS[i]);
	}

	jJointPanel.add(jInterpCombo,
		new RmaGridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
		GridBagConstraints.NORTHWEST,
		GridBagConstraints.HORIZONTAL,
		INSETS5555, 0, 0));


	// Both columns take double editors and the table starts with 10 empty rows.
	jParameterReleaseTable.setModel(new PairedValuesTableModel(colLabels, colEditable));
	jParameterReleaseTable.setUnitsHeaderRenderer();
	jParameterReleaseTable.setDoubleCellEditor(0, false);
	jParameterReleaseTable.setDoubleCellEditor(1, false);
	jParameterReleaseTable.setNumRows(10);
	this.add(jParameterReleaseTable.getScrollPane(),
		new RmaGridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
		GridBagConstraints.NORTHWEST,
		GridBagConstraints.BOTH,
		INSETS5550, 0, 0));

	// The plot sits in column 1 across rows 1 to 3 with no weight, and internal padding of 150 on
	// each axis keeps it from shrinking to nothing.
	this.add(jFlowReleasePlot,
		new RmaGridBagConstraints(1, 1, 1, 3, 0.0, 0.0,
		GridBagConstraints.NORTHEAST,
		GridBagConstraints.NONE,
		new Insets(5, 5, 5, 5), 150, 150));
	// Before any rule is loaded, the plot is configured and given the shared empty data object, so
	// axes show without points.
	configureFlowPlot(jFlowReleasePlot);
	Vector m_data3 = new Vector();
	m_data3.addElement(_elevReleaseData);
	jFlowReleasePlot.setPlotObjects(m_data3);

	jRisingFallingOptPanel.setLayout(new GridBagLayout());
	jRisingFallingOptPanel.add(jRisingFallingCheck,
		   new RmaGridBagConstraints(0,0,1,1,0,0, 
				GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, 
				// new Insets(top, left, bottom, right)
				new Insets(0,5,2,10),0,0));
	jRisingFallingOptPanel.add(jRisingFallingButton,
		   new RmaGridBagConstraints(1,0,1,1,1.0,0, 
				GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, 
				// new Insets(top, left, bottom, right)
				new Insets(0,5,2,5),10,0));
	this.add(jRisingFallingOptPanel,
	    new RmaGridBagConstraints(0,3,1,1,1.0,0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
		// new Insets(top, left, bottom, right)
		INSETS0000,0,0));
	
	// The checkbox is not registered here; fillPanel attaches this panel as its item listener only
	// after setting its state.
	jParameterReleaseTable.addCellEditorListener(this);
	jRuleTxt.addFocusListener(this);
	jVariableCombo.addFocusListener(this);
	jRisingFallingButton.addActionListener(this);
	
	jInterpCombo.addItemListener(new ItemListener() {

	    public void itemStateChanged(ItemEvent e) {
		// A selection change fires a DESELECTED event and then a SELECTED event; skipping the
		// first means one modified mark and one replot per change.
		if(e.getStateChange() == e.DESELECTED){
		    return;
		}
		JVariableTSBasedRulePanel.this.setModified(true);
		paramReleaseReplot();
	    }
	});
	 
	jLimitCombo.addItemListener(new ItemListener() {

	    @Override
	    public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == e.DESELECTED) {
		    return;
		}
		// Limit type does not affect the plot, so only the modified flag is set.
		JVariableTSBasedRulePanel.this.setModified(true);

	    }
	});

	jElementCombo.addItemListener(new ItemListener() {

	    @Override
	    public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == e.DESELECTED) {
		    return;
		}
		JVariableTSBasedRulePanel.this.setModified(true);

	    }
	});

    }

    /**
     * A cancelled edit leaves the table values unchanged, so nothing is replotted.
     */
    public void editingCanceled(ChangeEvent e) {
    }

    /**
     * Each committed cell edit redraws the plot from the whole table.
     */
    public void editingStopped(ChangeEvent e) {
	this.paramReleaseReplot();
    }

    public void actionPerformed(ActionEvent e) {
	Object obj = e.getSource();
        if (obj == jRisingFallingButton) {
	    risingFallingButton_ActionPerformed();
        }
    }
    
    public void risingFallingButton_ActionPerformed() {
        Window parentComp = SwingUtilities.windowForComponent(this);
	// No dialog opens unless the enclosing window is a ReservoirJFrame and a rule is loaded; that
	// window becomes the owner of the modal dialog.
	if( !(parentComp instanceof ReservoirJFrame)) return;
	if(this._currentRuleRef == null) return;
	RisingFallingCondDialog risingFallingDialog = 
			 new RisingFallingCondDialog((Dialog)parentComp,true);
	// The dialog is filled from the rule itself. Because it is modal, setVisible blocks until it
	// closes, and only an OK result marks this panel modified.
	risingFallingDialog.fillForm(_currentRuleRef.getRule());
	risingFallingDialog.setVisible(true);
	if(risingFallingDialog.isOk()) {
	    this.setModified(true);
	}
    }


    public void fillPanel() {
	if (_currentRuleRef == null) {
	    return;
	}
	// Clearing first drops the previous rule's cells and plot before the new values go in.
	clearPanel();
	VariableTSBasedOpRule varrule = (VariableTSBasedOpRule) _currentRuleRef.getRule();
	_oldRuleName = varrule.getName();
	jRuleTxt.setText(varrule.getName());
	jRuleDescTxt.setText(varrule.getDescription());

	// Limit type MIN selects Minimum Flow, MAX selects Maximum Flow, and any other value selects
	// Specified Flow. This must match the item order in the constructor and the reverse mapping in
	// savePanel.
	if (varrule.getLimitType() == VariableTSBasedOpRule.MIN) {
	    jLimitCombo.setSelectedIndex(0);
	} else if (varrule.getLimitType() == VariableTSBasedOpRule.MAX) {
	    jLimitCombo.setSelectedIndex(1);
	} else {
	    jLimitCombo.setSelectedIndex(2);
	}
	// The table is loaded from the rule's own PairedValues, which savePanel later writes back
	// into.
	PairedValues pvs = varrule.getParameterValueRelease();
	PairedValuesTableModel model = (PairedValuesTableModel) jParameterReleaseTable.getModel();
	model.setPairedValues(pvs);
	// The print header reads _reservoir and _currentOpSet from the parent, so the parent must be a
	// JOperationsPanel with both set.
	String printText = "Workspace: " + ClientApp.app().Workspace().getTitleName();
	printText = printText + "\n PriroVan System: " + ((Element)((JOperationsPanel) _parent)._reservoir).getSystem().getName();
	printText = printText + "\n Reservoir: " + ((JOperationsPanel) _parent)._reservoir.getName();
	printText = printText + "\n Operation Set: " + ((JOperationsPanel) _parent)._currentOpSet.getName();
	printText = printText + "\n Elevation Release Rule: " + _currentRuleRef.getName() + " \n ";
	PageText printHeader = new PageText(printText, 0);
	jParameterReleaseTable.setPrintTitle(printHeader);
	//Now let's set the column header:
	String[] unitLabels = new String[2];
	// Only the first column header changes, to the rule's parameter name; the release header is
	// kept.
	unitLabels[1] = model.getColumnName(1);
	unitLabels[0] = varrule.getParameterName();
	model.setColumnNames(unitLabels);
	jParameterReleaseTable.setColumnLabels(unitLabels);


	// Replotting after the headers change lets the y axis pick up the new column 0 name.
	paramReleaseReplot();

	// Setting this combo fires its listener, which marks the form modified and replots again; the
	// setModified(false) at the end undoes the mark.
	jInterpCombo.setSelectedIndex(varrule.getInterpolationType());
	// The listener is detached so that setting the checkbox from the rule does not count as a user
	// edit.
	jRisingFallingCheck.removeItemListener(this);
	jRisingFallingCheck.setSelected(((OpRule)varrule).getEnableRiseFallCondition());
	jRisingFallingCheck.addItemListener(this);
	
	//Now let's fill in the element combo
	RssSystem system = ((Element)((JOperationsPanel) _parent)._reservoir).getSystem();
	// Vector.clone is a shallow copy, so the combo holds its own list of the same Element objects
	// rather than the system's vector.
	Vector<Element> elemVector = (Vector<Element>)system.getElementVector().clone();
	RmaListModel listModel = new RmaListModel(false,elemVector);
	jElementCombo.setModel(listModel);
	jElementCombo.setSelectedIndex(varrule.getElementType());
	RmaJDialog dialog = (RmaJDialog)SwingUtilities.windowForComponent(this);
	dialog.updateUnitSystem(this);
	// Cleared last because the combo changes above fire listeners that set the flag.
	this.setModified(false);
    }


    public void clearPanel() {
	// Resetting the combos fires their item listeners, so the form becomes modified here;
	// fillPanel clears the flag afterwards.
	jInterpCombo.setSelectedIndex(0);
	jLimitCombo.setSelectedIndex(0);
	jParameterReleaseTable.clearCells();

	Vector plotObjects = new Vector();

	jFlowReleasePlot.setPlotObjects(plotObjects);
	jFlowReleasePlot.paintGfx();
	jFlowReleasePlot.revalidate();
    }

    public void itemStateChanged(ItemEvent itemEvent) {
        Object obj = itemEvent.getSource();
        // Only the checkbox is registered with this listener.
        if (obj == jRisingFallingCheck) {
	    risingFallingCheck_itemStateChanged();
        }
    }
    
    public void risingFallingCheck_itemStateChanged() {
	this.setModified(true);
    }

    public void refresh() {
    }

    //Save values and data to selected rule.

    public boolean savePanel() {
	// Returns false and changes nothing when no rule is loaded, the name is blank (an error is
	// posted), or the ref holds no rule.
	if (_currentRuleRef == null) {
	    return false;
	}
	
	if(jRuleTxt.getText().equals("")){
	    RMAIO.postError(this,"Cannot have an empty rule name!");
	    return false;
	}
	
	VariableTSBasedOpRule varrule = (VariableTSBasedOpRule) _currentRuleRef.getRule();
	
	if (varrule == null) {
	    return false;
	}
	
	// The rule and its ref are both renamed so they stay in step.
	_currentRuleRef.getRule().setName(jRuleTxt.getText());
	_currentRuleRef.setName(jRuleTxt.getText());
	_oldRuleName = jRuleTxt.getText();

	varrule.setDescription(jRuleDescTxt.getText());

	// Reverses the fillPanel mapping: index 0 stores MIN, index 1 stores MAX, and index 2 stores
	// SPECIFIED.
	if (jLimitCombo.getSelectedIndex() == 0) {
	    varrule.setLimitType(VariableTSBasedOpRule.MIN);
	} else if (jLimitCombo.getSelectedIndex() == 1) {
	    varrule.setLimitType(VariableTSBasedOpRule.MAX);
	} else {
	    varrule.setLimitType(VariableTSBasedOpRule.SPECIFIED);
	}

	varrule.setInterpolationType(jInterpCombo.getSelectedIndex());
	// Committing first pulls a cell still being edited into the model, so storeData sees it.
	jParameterReleaseTable.commitEdit(true);
	PairedValuesTableModel model = (PairedValuesTableModel) jParameterReleaseTable.getModel();
	// Writes into the rule's existing PairedValues object rather than replacing it.
	model.storeData(varrule.getParameterValueRelease());

	// Stored as a position in the combo, matching the element vector order that fillPanel loads.
	varrule.setElementType(jElementCombo.getSelectedIndex());
	
	((OpRule)varrule).setEnableRiseFallCondition(this.jRisingFallingCheck.isSelected());
	// Clearing the flag stops setRuleRef and deselectPanel from saving the same edits again.
	this.setModified(false);
	
	return true;
    }

    final void paramReleaseReplot() {
	// Copies the table into a fresh PairedValues, reconfigures the plot so the y label follows
	// column 0, then installs the shared data object as the only plot object.
	Vector m_data = new Vector();
	
	PairedValues _beforeZero = new PairedValues();
	Object ptableObj2;
	if (!((ptableObj2 = (PairedValuesTableModel) jParameterReleaseTable.getModel()) instanceof PairedValuesTableModel)) {
	    return;
	}
	((PairedValuesTableModel) ptableObj2).storeData(_beforeZero);
	PairedValues filledData = _beforeZero;

	configureFlowPlot(jFlowReleasePlot);
	String strIntFunc = (String) jInterpCombo.getSelectedItem();
	// The interpolation is passed as the combo's text item, not its index.
	_elevReleaseData.setInterpolationType(strIntFunc);
	String yUnits = "Elevation";
	if (jParameterReleaseTable != null) {
	    yUnits = jParameterReleaseTable.getColumnName(0);
	}
	_elevReleaseData.yunits = yUnits;
	_elevReleaseData.resetData();
	// Points are drawn with x against y, so release runs along the x axis and the variable along
	// the y axis, as the axis names set in configureFlowPlot show.
	_elevReleaseData.setPlotXvsY(true);
	_elevReleaseData.setData(filledData);
	m_data.addElement(_elevReleaseData);
	jFlowReleasePlot.setPlotObjects(m_data);
	jFlowReleasePlot.paintGfx();
	jFlowReleasePlot.revalidate();
    }

    private void configureFlowPlot(G2dPanel gPanel) {
	// The global plot defaults are swapped to HotPlotDefaults only while this panel is configured
	// and restored afterwards, so other plots keep the previous defaults.
	PlotDefaults _currentDefaults = PlotDefaultsManager.getDefaults();
	PlotDefaultsManager.setDefaults(new HotPlotDefaults());
	G2dPanelProp panelProp = new G2dPanelProp();
	panelProp.hasTitle = false;
	panelProp.hasToolbar = false;
	panelProp.hasLegend = false;
	String yUnits = "Elevation";
	// The y axis label follows the table's first column header, falling back to "Elevation" while
	// the table is null.
	if (jParameterReleaseTable != null) {
	    yUnits = jParameterReleaseTable.getColumnName(0);
	}
	G2dPlotProp plotProp = new G2dPlotProp();
	plotProp.hasXScroll = false;
	plotProp.hasYScroll = false;
	plotProp.x1AxisProp.name = "Release (%S)";
	plotProp.y1AxisProp.name = yUnits;
	// The y axis is drawn reversed.
	plotProp.y1AxisProp.isReversed = true;
	panelProp.addPlotProp(plotProp);
	gPanel.configurePanel(panelProp);
	PlotDefaultsManager.setDefaults(_currentDefaults);
    }

    public void setRuleRef(OpRuleRef ref) {
	if (ref == null) {
	    return;
	}
	// Saving happens before the reference is swapped, so pending edits go to the previous rule,
	// not the new one.
	if(this.isModified()){
	    savePanel();
	}
	_currentRuleRef = ref;
	fillPanel();
    }

    /**
     * Returns an empty data object with release x units; y units come from column 0 or default to
     * "Elevation".
     */
    private SimplePairedValuesData getElevReleaseData() {
	SimplePairedValuesData elevReleaseData = new SimplePairedValuesData();
	elevReleaseData.xunits = "Release (%S)";
	String yUnits = "Elevation";
	if (jParameterReleaseTable != null) {
	    yUnits = jParameterReleaseTable.getColumnName(0);
	}
	elevReleaseData.yunits = yUnits;
	PairedValues _beforeZero = new PairedValues();
	_beforeZero.setInterpolationType(0);
	elevReleaseData.setPlotXvsY(true);
	elevReleaseData.resetData();
	return elevReleaseData;
    }

    public void setParent(JPanel parent) {
	// The cast throws ClassCastException unless the parent is a JOperationsPanel.
	_parent = (JOperationsPanel) parent;
    }
    
    public void focusGained(FocusEvent event) {
    }
    
    public void focusLost(FocusEvent event) {
	 Object obj = event.getSource();
        if (obj == jRuleTxt) {
	    // A blank name is rejected: the field is reset to the rule's current name and an error is
	    // posted.
	    if(jRuleTxt.getText().equals("")){
	        jRuleTxt.setText(this._currentRuleRef.getRule().getName());
	    	    RMAIO.postError(this,"Cannot have a blank Rule Name!");
	    	    return;
	    }
	    // A valid name renames the rule and the ref, and the parent tree is given the old and new
	    // names.
	    _currentRuleRef.getRule().setName(jRuleTxt.getText());
	    _currentRuleRef.setName(jRuleTxt.getText());
	    ((JOperationsPanel)_parent).treeDataChanged(0,
		    		this._oldRuleName, jRuleTxt.getText());
        	} else if (obj == jVariableCombo) {
	    	// The first column header is set to the variable label's text, then the plot and unit
	    	// display are refreshed to match.
	    	String[] unitLabels = new String[2];
	    	PairedValuesTableModel model = (PairedValuesTableModel) jParameterReleaseTable.getModel();
	    	unitLabels[1] = model.getColumnName(1);
	    	unitLabels[0] = this.jVariableLabel.getText();
	    	model.setColumnNames(unitLabels);
	    	jParameterReleaseTable.setColumnLabels(unitLabels);
	    	paramReleaseReplot();
	    	RmaJDialog dialog = (RmaJDialog)SwingUtilities.windowForComponent(this);
	    	dialog.updateUnitSystem(this);
        	}
	// With either source, the element combo is then re-selected from the element type stored in
	// the rule; this needs a loaded rule.
	VariableTSBasedOpRule varrule = ((VariableTSBasedOpRule) _currentRuleRef.getRule());
	jElementCombo.setSelectedIndex(varrule.getElementType());
    }

    public void deselectPanel() {
	// Leaving the panel saves pending edits into the current rule.
	if(this.isModified()){
	    savePanel();
	}
    }
}
