/*
 * Edits one power guide curve operation rule inside a panel hosted by the operations panel.
 * setRuleRef saves pending edits to the previous rule, stores the new reference and calls
 * fillPanel, which loads the name, description, top and bottom power pool zones and the storage
 * versus plant factor table into the widgets. savePanel writes those widget values back into the
 * rule; it runs again when the rule changes or the panel is deselected while marked modified.
 * Table edits, focus gain and unit changes call plantFactorReplot, which redraws the small plot
 * from the table's current rows. setParent must come before fillPanel, since fillPanel reads the
 * op set, reservoir and name lookups through the parent.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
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
import hec.model.SeasonalRecord;
import hec.rss.model.Element;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.PowerGuideCurveOpRule;
import hec.rss.model.StorageZone;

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
import javax.swing.JDialog;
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
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;
import rma.swing.print.PageText;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class JPowerGuideCurveRulePanel extends rma.swing.DefaultJPanel implements
    ActionListener, FocusListener, ItemListener, CellEditorListener
{
  /**
   * Shared insets, named by their top, left, bottom and right values, reused by the layout calls
   * in the constructor.
   */
  Insets INSETS5555 = new Insets(5, 5, 5, 5);
  Insets INSETS5500 = new Insets(5, 5, 0, 0);
  Insets INSETS5505 = new Insets(5, 5, 0, 5);
  Insets INSETS5550 = new Insets(5, 5, 5, 0);

  String xUnits = new String("");
  String yUnits = new String("");
  /**
   * Rule name captured at load and save time, passed to the parent tree as the old name when the
   * rule is renamed.
   */
  String _oldRuleName = "";
  /**
   * Sorted zones of the current op set, set in fillPanel. Both combo models are built from one
   * clone of it, so a combo index equals the position getZoneListPosition returns.
   */
  Vector _storageZoneList;
  OpRuleRef _currentRuleRef = null;

  /**
   * One data object reused for every replot: plantFactorReplot overwrites its contents, so the
   * plot keeps the object registered in the constructor.
   */
  SimplePairedValuesData _plantFactorData =
	getStorageVsPlantFactorData();
  DefaultJPanel _parent = null;

  RmaJComboBox jLimitCombo = new RmaJComboBox();
  RmaJComboBox jTopZoneCombo = new RmaJComboBox();
  RmaJComboBox jBottomZoneCombo = new RmaJComboBox();
  RmaJComboBox jInterpCombo = new RmaJComboBox();
  RmaJTextField jRuleTxt = new RmaJTextField();
  RmaJDescriptionField jRuleDescTxt = new RmaJDescriptionField();
  String[] colLabels =
  {
	"% Power Storage","Plant Factor (%)"	};
  boolean[] colEditable =
  {
	true,true};
  /**
   * The table receives this panel as its owner; its model is replaced in the constructor with a
   * paired values model.
   */
  RmaJTable jPowerGuideCurveTable = new RmaJTable(this);
  /**
   * Plot subclass holding a back reference so it can read the current rule and trigger replots.
   */
  MyG2dPanel jPlantFactorPlot = new MyG2dPanel(this);

  JLabel jTopZoneLabel = new JLabel("Zone at Top of Power Pool:");
  JLabel jBottomZoneLabel = new JLabel("Zone at Bottom of Power Pool:");
  JLabel jRuleLabel = new JLabel("Hydropower - Power Guide Curve Rule:");
  JLabel jDescriptionLabel = new JLabel("Description:");
  JPanel jNameDescPanel = new JPanel();
  JPanel jOptionsPanel = new JPanel();
  JCheckBox jPowerBelowPoolCheck =
	new JCheckBox("Generate Power below Power Pool");

  /**Construct the panel*/
  public JPowerGuideCurveRulePanel()
  {

	this.setLayout(new GridBagLayout());

	jRuleTxt.setModifiable(false);
	jRuleTxt.setEditable(false);

	RmaGridBagConstraints gbc = new RmaGridBagConstraints();
	jNameDescPanel.setLayout(new GridBagLayout());

	// Name row: label across columns 0 and 1, text field in column 2, and an empty label in column
	// 4 that takes a share of extra width.
	jNameDescPanel.add(jRuleLabel,
					   new RmaGridBagConstraints(0,0,2,1,0,0,
									   RmaGridBagConstraints.NORTHWEST,
									   RmaGridBagConstraints.NONE,
									   INSETS5500,0,0));
	jNameDescPanel.add(jRuleTxt,
					   new RmaGridBagConstraints(2,0,1,1,1,0,
									   RmaGridBagConstraints.NORTHWEST,
									   RmaGridBagConstraints.HORIZONTAL,
									   INSETS5500,0,0));
	jNameDescPanel.add(new JLabel(),
					   new RmaGridBagConstraints(4,0,1,1,1,0,
									   RmaGridBagConstraints.NORTHWEST,
									   RmaGridBagConstraints.HORIZONTAL,
									   INSETS5505,0,0));
	jNameDescPanel.add(jDescriptionLabel,
					   new RmaGridBagConstraints(0,1,1,1,0,1,
									   RmaGridBagConstraints.NORTHWEST,
									   RmaGridBagConstraints.NONE,
									   INSETS5500,0,0));
	jNameDescPanel.add(jRuleDescTxt,
					   new RmaGridBagConstraints(1,1,4,1,1,1,
									   RmaGridBagConstraints.NORTHWEST,
									   RmaGridBagConstraints.HORIZONTAL,
									   INSETS5555,0,0));

	// The same constraints object is reused; each set call overwrites every field before the next
	// add.
	gbc.set(0,0,2,1,1,0,
					   RmaGridBagConstraints.NORTHWEST,
					   RmaGridBagConstraints.HORIZONTAL,
					   new Insets(0,0,0,0),0, 0);

	this.add(jNameDescPanel, gbc);

	JPanel topZonePanel = new JPanel(new GridBagLayout());
	gbc.set(0,0,1,1,0,0,
		RmaGridBagConstraints.NORTHWEST,
		RmaGridBagConstraints.NONE,
		INSETS5500,0,0);
	topZonePanel.add(jTopZoneLabel,gbc);

	gbc.set(1,0,1,1,1,0,
		RmaGridBagConstraints.NORTHWEST,
		RmaGridBagConstraints.HORIZONTAL,
		INSETS5505,0,0);
	topZonePanel.add(jTopZoneCombo, gbc);

	gbc.set(0,1,1,1,0,0,
		RmaGridBagConstraints.NORTHWEST,
		RmaGridBagConstraints.NONE,
		INSETS5500,0,0);
	topZonePanel.add(jBottomZoneLabel,gbc);

	gbc.set(1,1,1,1,1,0,
		RmaGridBagConstraints.NORTHWEST,
		RmaGridBagConstraints.HORIZONTAL, INSETS5505,
		0, 0);
	topZonePanel.add(jBottomZoneCombo, gbc);

	gbc.set(0,1,1,1,1,0,
					   RmaGridBagConstraints.NORTHWEST,
					   RmaGridBagConstraints.HORIZONTAL,
					   new Insets(0,0,0,0),0, 0);

	this.add(topZonePanel, gbc);

	// Two editable double columns; blank rows let the user append points, and ten rows are shown
	// initially.
	jPowerGuideCurveTable.setModel(new PairedValuesTableModel(colLabels,
		colEditable));
	jPowerGuideCurveTable.setUnitsHeaderRenderer();
	jPowerGuideCurveTable.setDoubleCellEditor(0,false);
	jPowerGuideCurveTable.setDoubleCellEditor(1,false);
	((PairedValuesTableModel)jPowerGuideCurveTable.getModel()).setShouldAddBlankRows(true);
	jPowerGuideCurveTable.setNumRows(10);
	this.add(jPowerGuideCurveTable.getScrollPane(),
					   new RmaGridBagConstraints(0,2,1,1,1,1,
					   RmaGridBagConstraints.NORTHWEST,
					   RmaGridBagConstraints.BOTH,
					   INSETS5555,0,0));


	JPanel plantFactorPanel = new JPanel(new GridBagLayout());
	// Plot and button sit in column 1 spanning rows 1 and 2, filling vertically beside the table.
	gbc.set(1,1,1,2,0,1,
					   RmaGridBagConstraints.NORTHEAST,
					   RmaGridBagConstraints.VERTICAL,
					   new Insets(0,0,0,0),0, 0);
	this.add(plantFactorPanel, gbc);

	// Internal padding of 150 by 120 gives the plot a minimum size, since it is given no weight.
	gbc.set(0,0,1,1,0,0,
					   RmaGridBagConstraints.NORTHWEST,
					   RmaGridBagConstraints.NONE,
					   new Insets(0,5,0,5),150,120);
	plantFactorPanel.add(jPlantFactorPlot,gbc);


	JButton generationPattern = new JButton("Power Generation Pattern...");

	gbc.set(0,1,1,1,1,0,
					   RmaGridBagConstraints.NORTHWEST,
					   RmaGridBagConstraints.HORIZONTAL,
					   new Insets(0,5,0,5),0, 0);
	plantFactorPanel.add(generationPattern,gbc);

	generationPattern.addActionListener(new java.awt.event.ActionListener() {
	  public void actionPerformed(ActionEvent e) {
        showGenerationPatternDlg();
      }
    });

	// The plot is configured before the data object is attached so the axis names and reversed y
	// axis apply to it.
	configureFlowPlot(jPlantFactorPlot);
	Vector tmpP = new Vector();
	tmpP.addElement(_plantFactorData);
	jPlantFactorPlot.setPlotObjects(tmpP);

	//set listeners...
	jPowerGuideCurveTable.addCellEditorListener(this);

	jPowerGuideCurveTable.addCellEditorListener(this);
	// Focus gain replots, so the curve follows units or data changed while the panel was
	// elsewhere.
	this.addFocusListener(this);
	// Both combos only mark the panel modified; the selected zones are read back in savePanel.
	jTopZoneCombo.addItemListener(this);
	jBottomZoneCombo.addItemListener(this);

  }

//////////////////////////////////////////////////////////////////////////
  public void editingCanceled(ChangeEvent e)
//////////////////////////////////////////////////////////////////////////
  {
  }

//////////////////////////////////////////////////////////////////////////
  public void editingStopped(ChangeEvent e)
//////////////////////////////////////////////////////////////////////////
  {
	// Replots after every committed cell edit so the plot tracks the table.
	plantFactorReplot();
  }

  public void actionPerformed(ActionEvent e)
  {
	Object object = e.getSource();
  }

  /**
   * Opens a modal dialog owned by the panel's window, which must be a JFrame or a JDialog since
   * any other window is cast to JDialog.
   */
  protected void showGenerationPatternDlg() {
    Window window = SwingUtilities.windowForComponent(this);
    PowerGenerationDialog dlg;
    if (window instanceof JFrame)
      dlg = new PowerGenerationDialog((JFrame) window, "Power Generation Pattern", true);
    else
      dlg = new PowerGenerationDialog((JDialog) window, "Power Generation Pattern", true);
    dlg.pack();
    dlg.setLocationRelativeTo(window);
    // The dialog edits the rule's own power pattern container; a current rule reference is
    // required here.
    dlg.fillPanel(((PowerGuideCurveOpRule) _currentRuleRef.getRule()).getPowerPatternContainer());
    dlg.setVisible(true);
    // Cancel leaves the modified flag alone; a change marks the panel modified so savePanel runs
    // on the next rule switch or deselect.
    if (dlg.isCanceled()) return;
    if (dlg.isModified()) setModified(true);
  }

  public void fillPanel() {
	if(_currentRuleRef == null)
	return;
	// Clearing first removes the previous rule's zones and table rows.
	clearPanel();

	PowerGuideCurveOpRule rule =
	(PowerGuideCurveOpRule)_currentRuleRef.getRule();

	// keep old name in case they change it
	_oldRuleName = rule.getName();

	jRuleTxt.setText( rule.getName() );
	jRuleDescTxt.setText( rule.getDescription() );

	// get list of storage zones
	OpSet opSet = ((JOperationsPanel)_parent)._currentOpSet;
	_storageZoneList = opSet.getSortedZoneVector( );
	// With no zone list the method stops here, leaving the combos and table cleared and the
	// modified flag unchanged.
	if( _storageZoneList == null )
	  return;
	Vector zoneCommandList = (Vector) _storageZoneList.clone( );
	RmaListModel topListModel = new RmaListModel( false,zoneCommandList);
	jTopZoneCombo.setModel(topListModel);

	RmaListModel bottomListModel = new RmaListModel(false,zoneCommandList);
	jBottomZoneCombo.setModel(bottomListModel);

	// Integer.MIN_VALUE means no zone is stored and keeps the index at -1, so the combo shows no
	// selection. If the stored zone is third in the sorted list, tp becomes 2.
	int topPowerPoolStorageZoneId = rule.getTopPowerPoolStorageZoneId();
	int tp = -1;
	if (topPowerPoolStorageZoneId != Integer.MIN_VALUE) {
	  StorageZone szone = opSet.getZone(topPowerPoolStorageZoneId);
	  if (szone != null) {
		String szoneName = szone.getName();
		tp = getZoneListPosition(szoneName);
	  }
	}
	int bp = -1;
	int bottomPowerPoolStorageZoneId = rule.getBottomPowerPoolStorageZoneId();
	if (bottomPowerPoolStorageZoneId != Integer.MIN_VALUE) {
	  StorageZone szone = opSet.getZone(bottomPowerPoolStorageZoneId);
	  if (szone != null) {
		String szoneName = szone.getName();
		bp = getZoneListPosition(szoneName);
	  }
	}
	// Selecting fires itemStateChanged, which marks the panel modified; that is why
	// setModified(false) comes after these calls.
	jTopZoneCombo.setSelectedIndex(tp);
	jBottomZoneCombo.setSelectedIndex(bp);

        PairedValues pv = rule.getPowerGuideCurve();
        ((PairedValuesTableModel)jPowerGuideCurveTable.getModel()).setPairedValues(pv);

	// Page header for table printing:
	ClientApp.app();
	// Print title built one line at a time: workspace, system, reservoir, op set and rule name.
	String lookUpBase = new String("Workspace: "
					   + ClientApp.Workspace().getTitleName());
	String lookUpName = new String(lookUpBase
			   + "\n PriroVan System: "
			   + ((Element)
			   ((JOperationsPanel)_parent)._reservoir)
			   .getSystem().getName());
	lookUpBase = lookUpName;
	lookUpName = lookUpBase
	+ "\n Reservoir: " + ((JOperationsPanel)_parent)._reservoir.getName();
	lookUpBase = lookUpName;
	lookUpName = lookUpBase
	+ "\n Operation Set: "
	+ ((JOperationsPanel)_parent)._currentOpSet.getName();
	lookUpBase = lookUpName;
	lookUpName = lookUpBase
	+ "\n Hydropower - Power Guide Curve Rule: "
	+ _currentRuleRef.getName()
	+ " \n ";
	String tmpLabel = lookUpName;
	PageText tmpText =
	new PageText(tmpLabel, 0);
	jPowerGuideCurveTable.setPrintTitle(tmpText);

	((rma.swing.RmaJDialog)SwingUtilities.windowForComponent(this)).updateUnitSystem(this);

	setModified(false);
	plantFactorReplot();
  }

  // Finds the position of the named zone in the zone list; -1 if it is
  // not in the list.
  private int getZoneListPosition(String zoneName) {
	int position = -1;
	if( _storageZoneList != null && _storageZoneList.size() > 0) {
	  if (zoneName != null) {
		if (zoneName.length() > 0) {
		  for (int i=0; i<_storageZoneList.size(); i++) {
			if (zoneName.equalsIgnoreCase(((StorageZone)_storageZoneList.elementAt(i)).getName())) {
			  position = i;
			  break;
			}
		  }
		}
	  }
	}
	return position;
  }

  public void clearPanel() {
	// Items are removed before the selection is cleared, leaving both combos empty with index -1.
	jBottomZoneCombo.removeAllItems();
	jTopZoneCombo.removeAllItems();
	jTopZoneCombo.setSelectedIndex(-1);
	jBottomZoneCombo.setSelectedIndex(-1);

	jPowerGuideCurveTable.clearCells();
  }

  public void itemStateChanged(ItemEvent e) {
	Object object=e.getSource();
	// A combo fires a deselect and a select event for one change; ignoring deselects makes each
	// change count once.
	if(e.getStateChange() == ItemEvent.DESELECTED)
	return;

	if(object == jTopZoneCombo)
	zoneCombo_itemStateChanged();
	else if(object == jBottomZoneCombo)
	zoneCombo_itemStateChanged();
  }

  public void zoneCombo_itemStateChanged()
  {
	setModified(true);
  }

  public void refresh()
  {
  }

  /**
   * Returns false without clearing the modified flag when there is no reference, the name is
   * empty, or the rule is null.
   */
  public boolean savePanel() {
	if (_currentRuleRef == null)
	  return false;

	if (jRuleTxt.getText().equals("")) {
	  RMAIO.postError(this, "Cannot have an empty rule name!");
	  return false;
	}

	PowerGuideCurveOpRule rule = (PowerGuideCurveOpRule)
									  _currentRuleRef.getRule();

	if (rule == null)
	  return false;

	// set rule name and reference name
	_currentRuleRef.getRule().setName(jRuleTxt.getText());
	_currentRuleRef.setName(jRuleTxt.getText());
	_oldRuleName = jRuleTxt.getText();

	// set description
	rule.setDescription(jRuleDescTxt.getText());

	int firstIndex = jTopZoneCombo.getSelectedIndex();
	int lastIndex = jBottomZoneCombo.getSelectedIndex();

	// These checks treat a larger list index as a lower zone; both only warn, and the save goes
	// on.
	if(firstIndex >= 0 && lastIndex >= 0 && firstIndex > lastIndex)
	{
	  JOptionPane.showMessageDialog(this,
					"The Top of Power Pool zone is below the\n" +
		"Bottom of Power Pool zone.",
					"Power Pool Zone Error",
					JOptionPane.WARNING_MESSAGE);
	}
	if(firstIndex >= 0 && lastIndex >= 0 && firstIndex == lastIndex)
	{
	  JOptionPane.showMessageDialog(this,
					"The Top Power Pool zone is the same\n" +
		"as the Bottom Power Pool zone.",
					"Power Pool Zone Error",
					JOptionPane.WARNING_MESSAGE);
	}

	StorageZone topStorageZone =
	(StorageZone)
	jTopZoneCombo.getSelectedItem();

	StorageZone bottomStorageZone =
	(StorageZone)
	jBottomZoneCombo.getSelectedItem();

	// Integer.MIN_VALUE is stored for an unselected combo, the same marker fillPanel reads as no
	// zone.
	int topZoneId = Integer.MIN_VALUE;
	if (topStorageZone != null)
	  topZoneId = topStorageZone.getIndex();

	int bottomZoneId = Integer.MIN_VALUE;
	if (bottomStorageZone != null)
	  bottomZoneId = bottomStorageZone.getIndex();

	// set top and bottom storage zone ids in rule
	rule.setTopPowerPoolStorageZoneId(topZoneId);
	rule.setBottomPowerPoolStorageZoneId(bottomZoneId);

	// set power guide curve pairedvalues in rule
	// 1. pairedvalues are (storage, power)
	jPowerGuideCurveTable.commitEdit(true);
	PairedValuesTableModel tableModel =
	  (PairedValuesTableModel)jPowerGuideCurveTable.getModel();
	// A new PairedValues is filled from the table and handed to the rule, replacing its previous
	// curve.
	PairedValues powerGuideCurve = new PairedValues();
	tableModel.storeData(powerGuideCurve);
	rule.setPowerGuideCurve(powerGuideCurve);

	setModified(false);
	return true;
  }

  /**
   * Rebuilds the curve from the table's current rows. With fewer than two points it returns early
   * and the plot keeps its previous curve.
   */
  final void plantFactorReplot()
  {
	Vector plotObjects = new Vector();
	if (jPowerGuideCurveTable.getModel() instanceof hec.model.PairedValuesTableModel == false) return;
	PairedValues pairedValues =
		new PairedValues();
		((hec.model.PairedValuesTableModel)jPowerGuideCurveTable.
						  getModel()).storeData(pairedValues);
		if(pairedValues.size() < 2)
		return;

	// Hidden during the update and shown again at the end, so the axis changes appear at once.
	jPlantFactorPlot.setVisible(false);

	  _plantFactorData.setInterpolationType("Linear");
	  _plantFactorData.setPlotXvsY(true);
	  _plantFactorData.setData(pairedValues);
	  _plantFactorData.name = "Hydropower - Power Guide Curve";
	_plantFactorData.lineStyleName = "POWER-REQUIRED";

	// Viewport axis 2 is read as the x axis and 0 as the y axis. The x scale is widened to cover
	// at least 0 to 100 and the y minimum pulled to 0; data with x from 20 to 80 gives an axis
	// from 0 to 100.
	hec.gfx2d.Viewport[] viewports = jPlantFactorPlot.getViewports();
	if (viewports != null)
	{
	  hec.gfx2d.AxisTics xAxis = jPlantFactorPlot.getViewportAxisTics(
	  viewports[0], 2);
	  //  Now poke around axis props and set max/min
	  hec.geometry.AxisProp axisProp = xAxis.getAxis().getAxisProp();
	  if (axisProp.getMaxScaleValue() < 100.0) axisProp.setMaxScaleValue(100.0);
	  if (axisProp.getMinScaleValue() > 0.0) axisProp.setMinScaleValue(0.0);
	  xAxis.getAxis().setAxisProp(axisProp);

	  hec.gfx2d.AxisTics yAxis = jPlantFactorPlot.getViewportAxisTics(
	  viewports[0], 0);
	  axisProp = yAxis.getAxis().getAxisProp();
	  if (axisProp.getMinScaleValue() > 0.0) axisProp.setMinScaleValue(0.0);
	  yAxis.getAxis().setAxisProp(axisProp);

	}

	jPlantFactorPlot.setVisible(true);
  }

  /**
   * Builds the empty data object with x as plant factor and y as storage percent, plotted x
   * against y; plantFactorReplot fills it.
   */
  private SimplePairedValuesData getStorageVsPlantFactorData()
  {
	SimplePairedValuesData sPair = new SimplePairedValuesData();
	sPair.xunits = "Plant Factor (%)";
	sPair.yunits = "% Power Storage";
	PairedValues rcPairedValues =
	new PairedValues();
	rcPairedValues.setInterpolationType(0);
	sPair.setPlotXvsY(true);
	sPair.resetData();
	return sPair;
  }

  /**
   * This method configures the given plot panel.
   *
   * @param plot  the G2dPanel to configure
   */
  private void configureFlowPlot(G2dPanel plot)
  {
	PlotDefaults plotDefaults = PlotDefaultsManager.getDefaults();
	PlotDefaultsManager.setDefaults(new HotPlotDefaults());
	G2dPanelProp panelData = new G2dPanelProp();
	panelData.hasTitle = false;
	panelData.hasToolbar = false;
	panelData.hasLegend = false;
	G2dPlotProp plotData= new G2dPlotProp();
	plotData.hasXScroll = false;
	plotData.hasYScroll = false;
	plotData.x1AxisProp.name="Plant Factor (%)";
	plotData.y1AxisProp.name="% Power Storage";
	plotData.y1AxisProp.isReversed = true;
	panelData.addPlotProp(plotData);
	plot.configurePanel(panelData);
	PlotDefaultsManager.setDefaults(plotDefaults);
  }

//////////////////////////////////////////////////////////////////////////
  public void setRuleRef( OpRuleRef ruleRef )
//////////////////////////////////////////////////////////////////////////
  {
	// A null reference is ignored and the current rule stays shown.
	if ( ruleRef == null )
	  return;

	// Saving before the swap matters: savePanel writes into the current reference, so pending
	// edits go to the rule they were made on.
	if(isModified())
	savePanel();

	_currentRuleRef = ruleRef;

	fillPanel();
  }


  /**
   * True for null or empty data, or when every value equals the first and the first is invalid, 0
   * or 1. For example, {1,1,1} gives true, {2,2} gives false, and {1,2} gives false.
   */
  private boolean seasonalMultiplierIsDefault(SeasonalRecord sr) {
    if (sr == null)
      return true;
    double[] multipliers = sr.getDataArray();
    if (multipliers == null || multipliers.length <= 0)
      return true;
    for (int i=1;i<multipliers.length; i++)
      if (multipliers[i] != multipliers[i-1])
        return false;
    if (RMAConst.isValidValue(multipliers[0]))
      if (multipliers[0] != 0.0 && multipliers[0] != 1.0)
        return false;
    return true;
  }

//////////////////////////////////////////////////////////////////////////
  public void setParent(JPanel parent)
//////////////////////////////////////////////////////////////////////////
  {
	// The parent must be a JOperationsPanel; fillPanel and the rename path cast it again.
	_parent = (JOperationsPanel)parent;
  }

//////////////////////////////////////////////////////////////////////////
  public void focusGained(FocusEvent e)
//////////////////////////////////////////////////////////////////////////
  {
	plantFactorReplot();
  }

//////////////////////////////////////////////////////////////////////////
  public void focusLost(FocusEvent e)
//////////////////////////////////////////////////////////////////////////
  {
	Object ob = null;
	ob = e.getSource();
	if (ob == jRuleTxt.getText())
	{
	  // A blank name is rejected by restoring the rule's stored name and posting an error.
	  if (jRuleTxt.getText().equals(""))
	  {
		jRuleTxt.setText(_currentRuleRef.getRule().getName());
		RMAIO.postError(this, "Cannot have a blank Rule Name!");
		return;
	  }
	  else
	  {
		// set rule name and reference name
		_currentRuleRef.getRule().setName(jRuleTxt.getText());
		_currentRuleRef.setName(jRuleTxt.getText());
		((JOperationsPanel)_parent).treeDataChanged(0,_oldRuleName,jRuleTxt.getText());
	  }
	}
  }


  public void deselectPanel() {
    // Pending edits are saved when the user leaves the panel.
    if(isModified())
      savePanel();
  }

  /**
   * Plot whose popup is titled with the rule controller's display name and the rule name, and
   * which replots on unit changes.
   */
  class MyG2dPanel extends G2dPanel
  {
    final JPowerGuideCurveRulePanel panel;
    MyG2dPanel(JPowerGuideCurveRulePanel panel)
    {
      super();
      this.panel = panel;
    }
    public void showPopupPlot()
    {
      // No popup is shown without a current rule.
      if (panel._currentRuleRef == null || panel._currentRuleRef.getRule() == null)
        return;
      G2dDialog g2dDialog = createPopupPlot();
      OpRule rule = panel._currentRuleRef.getRule();
      String ruleControllerName = rule.getOperationsElement().getSystem().getNameForKeyString(rule.getController().getName());

      String title = "Hydropower - Power Guide Curve: " + ruleControllerName + "   " + panel.jRuleTxt.getText();

      g2dDialog.setTitle(title);
      g2dDialog.setVisible(true);
    }
    /**
     * Replots after the superclass applies the new unit system so the curve and axis limits are
     * rebuilt.
     */
    public void setDisplayUnitsSystem( int displayUnitsSystem )
    {
      super.setDisplayUnitsSystem(displayUnitsSystem);
      panel.plantFactorReplot();
    }
  }

}
