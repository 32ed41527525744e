/*
 * A Swing editor panel for an input time-series based operation rule. It shows the rule's name,
 * description, input and parameter names, limit type and interpolation type, a two-column
 * paired-value table, a small plot of that table and a rising/falling condition option. setRuleRef
 * saves the previous rule if it was modified, then fillPanel copies the new rule into the widgets,
 * and savePanel copies the widgets back into the rule. Table edits, interpolation changes and
 * parameter-name changes all lead to paramReleaseReplot, which rebuilds the single shared plot
 * data object from the table model. fillPanel and focusLost cast the parent to JOperationsPanel
 * and the window to RmaJDialog, so both must hold before a rule is loaded.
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
import hec.rss.model.InputTSBasedOpRule;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;

import java.awt.Dialog;
import java.awt.Font;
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
import rma.swing.print.PageText;
import rma.util.RMAIO;

/**
 * Editor panel for an input time-series parameter based release rule.
 * 
 * @see JOperationsPanel
 */

public class JInputTSBasedRulePanel extends DefaultJPanel
    implements ActionListener, FocusListener, ItemListener, CellEditorListener {
  Insets INSETS5555 = new Insets(5, 5, 5, 5);
  Insets INSETS5500 = new Insets(5, 5, 0, 0);
  Insets INSETS5505 = new Insets(5, 5, 0, 5);
  Insets INSETS5550 = new Insets(5, 5, 5, 0);

  String xUnits = new String("");
  String yUnits = new String("");

  /**
   * The rule name as of the last fill or save; focusLost passes it to the parent's treeDataChanged
   * as the old name beside the new one.
   */
  String _oldRuleName = "";

  /**
   * Field initializers run in order, so when this runs jParameterReleaseTable is still null and
   * getElevReleaseData falls back to the "Elevation" label. The same object is later reused by
   * paramReleaseReplot rather than replaced.
   */
  SimplePairedValuesData _elevReleaseData = getElevReleaseData();

  /**
   * Stays null until setRuleRef receives a non-null reference; fillPanel, savePanel and the
   * rising/falling button return early while it is null.
   */
  OpRuleRef _currentRuleRef = null;

  DefaultJPanel _parent = null;

  RmaJTextField jInputNameTxt = new RmaJTextField();
  RmaJTextField jParameterNameTxt = new RmaJTextField();
  RmaJComboBox jLimitCombo = new RmaJComboBox();
  RmaJComboBox jInterpCombo = new RmaJComboBox();
  RmaJTextField jRuleTxt = new RmaJDssPathPartField();
  RmaJTextField jRuleDescTxt = new RmaJTextField();
  /**
   * Column 0's label is replaced with the rule's parameter name in fillPanel and focusLost, while
   * column 1 keeps its current label.
   */
  String[] colLabels = new String[] {"Elevation (%S)", "Release (%S)"};
  boolean[] colEditable = new boolean[] {true, true};
  RmaJTable jParameterReleaseTable = new RmaJTable(this);
  G2dPanel jFlowReleasePlot = new G2dPanel();
  JLabel jInputNameLabel = new JLabel("Input Name");
  JLabel jParameterNameLabel = new JLabel("Parameter Name");
  JLabel jLimitLabel = new JLabel("Limit Type");
  JLabel jInterpLabel = new JLabel("Interpolation Type");
  JLabel jRuleLabel = new JLabel("TS Parameter Based Release Rule");
  JLabel jDescriptionLabel = new JLabel("Description");
  JPanel jNameDescPanel = new JPanel();

  JPanel jRisingFallingOptPanel = new JPanel();
  JCheckBox jRisingFallingCheck = new JCheckBox("Apply Rising / Falling Cond");
  JButton jRisingFallingButton = new JButton("Edit");

  /**
   * Construct the panel
   */
  public JInputTSBasedRulePanel() {
    UIManager.getColor("text");
    UIManager.getFont("TextField.font");
    setLayout(new GridBagLayout());

    // The rule name field cannot be typed into here; names are still read from it in savePanel and
    // focusLost.
    jRuleTxt.setModifiable(false);
    jRuleTxt.setEditable(false);

    jNameDescPanel.setLayout(new GridBagLayout());

    jNameDescPanel.add(jRuleLabel, new RmaGridBagConstraints(0, 0, 2, 1, 0, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.NONE, INSETS5500, 0, 0));
    jNameDescPanel.add(jDescriptionLabel, new RmaGridBagConstraints(0, 1, 1, 1, 0, 1,
        RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.NONE, INSETS5500, 0, 0));
    jNameDescPanel.add(jRuleTxt, new RmaGridBagConstraints(2, 0, 1, 1, 1, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));
    jNameDescPanel.add(new JLabel(), new RmaGridBagConstraints(4, 0, 1, 1, 1, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
    jNameDescPanel.add(jRuleDescTxt, new RmaGridBagConstraints(1, 1, 4, 1, 1, 1, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.HORIZONTAL, INSETS5555, 0, 0));

    add(jNameDescPanel, new RmaGridBagConstraints(0, 0, 3, 1, 1, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));


    JPanel jSetpPanel = new JPanel(new GridBagLayout());
    add(jSetpPanel, new RmaGridBagConstraints(0, 1, 1, 1, 1, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jSetpPanel.add(jInputNameLabel, new RmaGridBagConstraints(0, 0, 1, 1, 0, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.NONE, INSETS5500, 0, 0));
    jSetpPanel.add(jInputNameTxt, new RmaGridBagConstraints(1, 0, 1, 1, 0, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
    jSetpPanel.add(jParameterNameLabel, new RmaGridBagConstraints(0, 1, 1, 1, 0, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.NONE, INSETS5500, 0, 0));
    jSetpPanel.add(jParameterNameTxt, new RmaGridBagConstraints(1, 1, 1, 1, 0, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
    jSetpPanel.add(jLimitLabel, new RmaGridBagConstraints(0, 2, 1, 1, 0, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.NONE, INSETS5500, 0, 0));
    jLimitCombo.addItem("Minimum Flow");
    jLimitCombo.addItem("Maximum Flow");
    jLimitCombo.addItem("Specified Flow");
    jSetpPanel.add(jLimitCombo, new RmaGridBagConstraints(1, 2, 1, 1, 1, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
    jSetpPanel.add(jInterpLabel, new RmaGridBagConstraints(0, 3, 1, 1, 0, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.NONE, INSETS5550, 0, 0));
    for (int i = 0; i < PairedValues.INTERP_STRINGS.length; i++) {
      jInterpCombo.addItem(PairedValues.INTERP_STRINGS[i]);
    }
    jSetpPanel.add(jInterpCombo, new RmaGridBagConstraints(1, 3, 1, 1, 1, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.HORIZONTAL, INSETS5555, 0, 0));
   
    // Both columns are editable doubles, and the table starts with ten rows.
    jParameterReleaseTable.setModel(new PairedValuesTableModel(colLabels, colEditable));
    jParameterReleaseTable.setUnitsHeaderRenderer();
    jParameterReleaseTable.setDoubleCellEditor(0, false);
    jParameterReleaseTable.setDoubleCellEditor(1, false);
    jParameterReleaseTable.setNumRows(10);

    add(jParameterReleaseTable.getScrollPane(), new RmaGridBagConstraints(0, 2, 1, 1, 1, 1,
        RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.BOTH, INSETS5550, 0, 0));

    // The plot spans grid rows 1 to 3 in column 1, with no fill and a 150 by 150 internal pad to
    // fix its size.
    add(jFlowReleasePlot, new RmaGridBagConstraints(1, 1, 1, 3, 0.0, 0.0, RmaGridBagConstraints.NORTHEAST,
        RmaGridBagConstraints.NONE, new Insets(5, 5, 5, 5), 150, 150));
    configureFlowPlot(jFlowReleasePlot);
    Vector<SimplePairedValuesData> vec = new Vector<SimplePairedValuesData>();
    vec.addElement(_elevReleaseData);
    // The plot starts out holding only the shared data object, which is still empty.
    jFlowReleasePlot.setPlotObjects(vec);


    // JPanel for bottom
    jRisingFallingOptPanel.setLayout(new GridBagLayout());
    jRisingFallingOptPanel.add(jRisingFallingCheck, new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        RmaGridBagConstraints.SOUTHWEST, RmaGridBagConstraints.NONE, new Insets(0, 5, 2, 10), 0, 0));
    jRisingFallingOptPanel.add(jRisingFallingButton, new RmaGridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
        RmaGridBagConstraints.SOUTHWEST, RmaGridBagConstraints.NONE, new Insets(0, 5, 2, 5), 10, 0));

    add(jRisingFallingOptPanel, new RmaGridBagConstraints(0, 3, 1, 1, 1, 0, RmaGridBagConstraints.NORTHWEST,
        RmaGridBagConstraints.HORIZONTAL, INSETS0000, 0, 0));


    // Registering for cell editor events makes editingStopped replot after each finished cell
    // edit.
    jParameterReleaseTable.addCellEditorListener((CellEditorListener) this);
    jRuleTxt.addFocusListener(this);
    jParameterNameTxt.addFocusListener(this);
    
    jRisingFallingButton.addActionListener(this);

    // Mark modified and replot when the interpolation type is selected.
    jInterpCombo.addItemListener(new ItemListener() {
      /**
       * Invoked when an item has been selected or deselected. The code written for
       * this method performs the operations that need to occur when an item is
       * selected (or deselected).
       */
      @Override
      public void itemStateChanged(ItemEvent e) {
        // A selection change sends DESELECTED for the old item and SELECTED for the new one;
        // returning on DESELECTED handles each change once.
        if (e.getStateChange() == ItemEvent.DESELECTED) {
          return;
        }
        // Because fillPanel and clearPanel set the selection in code, this also fires while a rule
        // loads; fillPanel clears the flag at its end.
        setModified(true);
        paramReleaseReplot();
      }
    });

    // Mark modified when the limit type is selected.
    jLimitCombo.addItemListener(new ItemListener() {
      /**
       * Invoked when an item has been selected or deselected. The code written for
       * this method performs the operations that need to occur when an item is
       * selected (or deselected).
       */
      @Override
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.DESELECTED) {
          return;
        }
        // The limit type is not plotted, so only the modified flag changes.
        setModified(true);
      }
    });

  }

  /**
   * Table cell editing was canceled
   */
  @Override
  public void editingCanceled(ChangeEvent event) {};

  /**
   * Table cell editing stopped; replot the data
   */
  @Override
  public void editingStopped(ChangeEvent event) {
    // Reads the whole table again, so the plot matches the committed cell value.
    paramReleaseReplot();
  };


  @Override
  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    // The rising/falling button is the only component that registers this panel as an action
    // listener.
    if (src == jRisingFallingButton) {
      risingFallingButton_ActionPerformed();
    }
  }

  /** Bring up the rules dialog */
  public void risingFallingButton_ActionPerformed() {
    // only do this if the owner is a ReservoirJFrame!!
    Window win = SwingUtilities.windowForComponent(this);
    // The dialog opens only when the window holding this panel is a ReservoirJFrame, and it needs
    // a loaded rule.
    if (!(win instanceof ReservoirJFrame)) {
      return;
    }
    if (_currentRuleRef == null) {
      return;
    }

    RisingFallingCondDialog dlg = new RisingFallingCondDialog((Dialog) win, true);
    // The dialog is filled from the rule object itself rather than from a copy held by this panel.
    dlg.fillForm(_currentRuleRef.getRule());
    dlg.setVisible(true);

    // if ok, we wouldn't have been canceled....
    if (dlg.isOk()) {
      // The panel is marked modified only when isOk reports success after setVisible returns;
      // otherwise the flag is left as it was.
      setModified(true);
    }
  }

  /** Fill operations panel in from rule data. */
  public void fillPanel() {
    if (_currentRuleRef == null)
      return;
    // Resets both combos to index 0, empties the table and clears the plot before the new values
    // are copied in.
    clearPanel();

    InputTSBasedOpRule irule = (InputTSBasedOpRule) _currentRuleRef.getRule();

    _oldRuleName = irule.getName();
    jRuleTxt.setText(irule.getName());
    jRuleDescTxt.setText(irule.getDescription());
    // Limit type maps MIN to Minimum (index 0) and MAX to Maximum (index 1). Any other value shows
    // as Specified (index 2), which savePanel writes back as SPECIFIED.
    if (irule.getLimitType() == InputTSBasedOpRule.MIN) {
      jLimitCombo.setSelectedIndex(0);
    } else if (irule.getLimitType() == InputTSBasedOpRule.MAX) {
      jLimitCombo.setSelectedIndex(1);
    } else {
      jLimitCombo.setSelectedIndex(2);
    }

    PairedValues pv = irule.getParameterValueRelease();
    PairedValuesTableModel pvtm = (PairedValuesTableModel) jParameterReleaseTable.getModel();
    // The table model is filled from the rule's own PairedValues object, which savePanel later
    // writes back into.
    pvtm.setPairedValues(pv);

    // Set up print stuff
    // Print Title
    ClientApp.app();
    // The print header lists workspace, system, reservoir, operation set and rule names, and it
    // reads the reservoir and operation set fields of the parent JOperationsPanel.
    String printTitle = new String("Workspace: " + ClientApp.Workspace().getTitleName());
    printTitle += "\n PriroVan System: " + ((Element) ((JOperationsPanel) _parent)._reservoir).getSystem().getName();
    printTitle += "\n Reservoir: " + ((JOperationsPanel) _parent)._reservoir.getName();
    printTitle += "\n Operation Set: " + ((JOperationsPanel) _parent)._currentOpSet.getName();
    printTitle += "\n Elevation Release Rule: " + _currentRuleRef.getName() + " \n ";

    PageText printHeader = new PageText(printTitle, Font.PLAIN);
    jParameterReleaseTable.setPrintTitle(printHeader);

    // Adjust table column labels.
    jInputNameTxt.setText(irule.getInputName());
    jParameterNameTxt.setText(irule.getParameterName());
    // The model names and the table labels are both updated so the header matches, and
    // paramReleaseReplot reads the column 0 name as the plot's y label.
    String[] colLabs = new String[2];
    colLabs[1] = pvtm.getColumnName(1);
    colLabs[0] = irule.getParameterName();
    pvtm.setColumnNames(colLabs);
    jParameterReleaseTable.setColumnLabels(colLabs);

    // clearPanel has left the interpolation combo at index 0, so this plot uses that type. If the
    // rule's type differs, the setSelectedIndex below fires the combo listener, which replots with
    // the right type; if it is also 0, no event fires and this plot is already correct.
    paramReleaseReplot();

    // Set the interpolation types
    jInterpCombo.setSelectedIndex(irule.getInterpolationType());

    // Update risingFalling condition
    // remove item listener for this
    jRisingFallingCheck.removeItemListener(this);
    // With the listener removed, setting the box in code does not reach itemStateChanged and mark
    // the panel modified. Re-adding it leaves exactly one registration after each fill.
    jRisingFallingCheck.setSelected(((OpRule) irule).getEnableRiseFallCondition());
    jRisingFallingCheck.addItemListener(this);


    // Throws ClassCastException unless the enclosing window is an RmaJDialog.
    RmaJDialog dlg = (RmaJDialog) SwingUtilities.windowForComponent(this);
    dlg.updateUnitSystem(this);

    // Clears the modified flag that the combo listeners set while the rule loaded, so a freshly
    // loaded rule counts as unchanged.
    setModified(false);
  }

  /** Clear the panel */
  public void clearPanel() {

    // These selection changes fire the combo listeners, which set the modified flag and replot;
    // callers that load a rule reset the flag afterwards.
    jInterpCombo.setSelectedIndex(0);
    jLimitCombo.setSelectedIndex(0);
    jParameterReleaseTable.clearCells();

    Vector<SimplePairedValuesData> vdata = new Vector<SimplePairedValuesData>();
    // An empty vector removes the shared data object from the plot, and paintGfx plus revalidate
    // redraw it blank.
    jFlowReleasePlot.setPlotObjects(vdata);
    jFlowReleasePlot.paintGfx();
    jFlowReleasePlot.revalidate();
  }

  /**
   * For JCheckBox selection events
   * 
   * @param e New state of object
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    Object src = e.getSource();
    if (src == jRisingFallingCheck) {
      risingFallingCheck_itemStateChanged();
    }
  }

  /** Rising/Falling Condition Item State Changed */
  public void risingFallingCheck_itemStateChanged() {
    // Only the flag changes here; savePanel reads the box's state when it writes the rule.
    setModified(true);
  }

  /**
   * Refresh the panel
   */
  public void refresh() {};

  /** Save data for this panel. */
  @Override
  public boolean savePanel() {
    // Returns false without touching the rule when no rule is loaded, when the name is empty or
    // when the reference holds no rule.
    if (_currentRuleRef == null)
      return false;

    if (jRuleTxt.getText().equals("")) {
      RMAIO.postError(this, "Cannot have an empty rule name!");
      return false;
    }

    InputTSBasedOpRule targetRule = (InputTSBasedOpRule) _currentRuleRef.getRule();

    // Bail if there is no rule
    if (targetRule == null)
      return false;

    // Name
    _currentRuleRef.getRule().setName(jRuleTxt.getText());
    // The rule and its reference are renamed together, and _oldRuleName follows so a later rename
    // reports this name as the old one.
    _currentRuleRef.setName(jRuleTxt.getText());
    _oldRuleName = jRuleTxt.getText();

    // Description
    targetRule.setDescription(jRuleDescTxt.getText());

    // Get limit type
    if (jLimitCombo.getSelectedIndex() == 0) {
      // This reverses fillPanel's mapping: 0 gives MIN, 1 gives MAX, and any other index gives
      // SPECIFIED.
      targetRule.setLimitType(InputTSBasedOpRule.MIN);
    } else if (jLimitCombo.getSelectedIndex() == 1) {
      targetRule.setLimitType(InputTSBasedOpRule.MAX);
    } else {
      targetRule.setLimitType(InputTSBasedOpRule.SPECIFIED);
    }

    // Get interp type
    targetRule.setInterpolationType(jInterpCombo.getSelectedIndex());

    // Make sure the last edit done gets in before we store the data
    // structure
    jParameterReleaseTable.commitEdit(true);

    // Store data
    PairedValuesTableModel pvtm = (PairedValuesTableModel) jParameterReleaseTable.getModel();
    // The table rows are written into the rule's existing PairedValues object rather than into a
    // new one.
    pvtm.storeData(targetRule.getParameterValueRelease());

    targetRule.setInputName(jInputNameTxt.getText());
    targetRule.setParameterName(jParameterNameTxt.getText());

    ((OpRule) targetRule).setEnableRiseFallCondition(jRisingFallingCheck.isSelected());

    // Returning true tells the caller the rule was written; setRuleRef and deselectPanel ignore
    // the result.
    setModified(false);
    return true;
  }

  /** Called when data on jParameterReleaseTable changes */
  final void paramReleaseReplot() {
    // A fresh PairedValues is filled from the table on each call, so the plot always matches the
    // current rows, including rows that have not been saved.
    PairedValues pv;
    Vector<SimplePairedValuesData> vdata = new Vector<SimplePairedValuesData>();

    pv = new PairedValues();
    PairedValuesTableModel pvtm = (PairedValuesTableModel) jParameterReleaseTable.getModel();

    if (!(pvtm instanceof PairedValuesTableModel))
      return; // just in case

    pvtm.storeData(pv);

    configureFlowPlot(jFlowReleasePlot);
    String interpType = (String) jInterpCombo.getSelectedItem();
    // The plot receives the interpolation type as the combo's display string, not as its index.
    _elevReleaseData.setInterpolationType(interpType);
    String name = "Elevation";
    if (jParameterReleaseTable != null)
      name = jParameterReleaseTable.getColumnName(0);
    // After fillPanel or focusLost has run, the column 0 label is the parameter name, so the
    // plot's y label follows it.
    _elevReleaseData.yunits = name;
    _elevReleaseData.resetData();
    // The axis names set in configureFlowPlot put release on x and the column 0 label on y.
    _elevReleaseData.setPlotXvsY(true);
    _elevReleaseData.setData(pv);
    vdata.addElement(_elevReleaseData);

    jFlowReleasePlot.setPlotObjects(vdata);
    jFlowReleasePlot.paintGfx();
    jFlowReleasePlot.revalidate();
  }

  /**
   * The global PlotDefaults are swapped to HotPlotDefaults only while the panel is configured and
   * then put back, so other plots keep their own defaults.
   */
  private void configureFlowPlot(G2dPanel panel) {

    // default prop manager
    PlotDefaults saveDefaults = PlotDefaultsManager.getDefaults();
    PlotDefaults defRule = new HotPlotDefaults();
    PlotDefaultsManager.setDefaults(defRule);

    // setup panel prop
    G2dPanelProp panelProps = new G2dPanelProp();
    panelProps.hasTitle = false;
    panelProps.hasToolbar = false;
    panelProps.hasLegend = false;

    String name = "Elevation";
    if (jParameterReleaseTable != null)
      name = jParameterReleaseTable.getColumnName(0);

    // setup plot prop
    G2dPlotProp plotProps = new G2dPlotProp();
    plotProps.hasXScroll = false;
    plotProps.hasYScroll = false;

    plotProps.x1AxisProp.name = "Release (%S)";
    plotProps.y1AxisProp.name = name;
    // The y axis is drawn reversed, so its values increase downward.
    plotProps.y1AxisProp.isReversed = true;

    panelProps.addPlotProp(plotProps);

    panel.configurePanel(panelProps);

    // restore defaults
    PlotDefaultsManager.setDefaults(saveDefaults);
  }

  // set rule
  public void setRuleRef(OpRuleRef code) {
    // A null reference is ignored, and the current rule stays loaded.
    if (code == null)
      return;

    // save current one if need be
    if (isModified()) {
      // The previous rule is saved before the switch. If the save fails, for example because the
      // name is empty, the old rule keeps its earlier values and the switch still goes ahead.
      savePanel();
    }

    // fill up next one
    _currentRuleRef = code;
    fillPanel();
  }

  /**
   * Runs during field initialization, before the table exists, so the y label is always
   * "Elevation" at that point.
   */
  private SimplePairedValuesData getElevReleaseData() {
    SimplePairedValuesData plotData = new SimplePairedValuesData();
    plotData.xunits = "Release (%S)";
    String name = "Elevation";
    if (jParameterReleaseTable != null)
      name = jParameterReleaseTable.getColumnName(0);
    plotData.yunits = name;
    PairedValues data;
    data = new PairedValues();
    data.setInterpolationType(0);
    plotData.setPlotXvsY(true);
    plotData.resetData();
    return plotData;
  }

  // the parent must be a JOperationsPanel
  public void setParent(JPanel parent) {
    // Throws ClassCastException when given any other kind of panel, and fillPanel and focusLost
    // depend on this cast.
    _parent = (JOperationsPanel) parent;
  }

  @Override
  public void focusGained(FocusEvent e) {}

  @Override
  public void focusLost(FocusEvent e) {
    // Only the rule name field and the parameter name field register this panel as a focus
    // listener.
    Object src = e.getSource();
    if (src == jRuleTxt) {
      // error trap name
      if (jRuleTxt.getText().equals("")) {
        // A blank name is replaced by the rule's stored name and an error is shown, so the rule
        // and the tree are left unchanged.
        jRuleTxt.setText(_currentRuleRef.getRule().getName());
        RMAIO.postError(this, "Cannot have a blank Rule Name!");
        return;
      }

      // set on tree
      _currentRuleRef.getRule().setName(jRuleTxt.getText());
      // The rule and its reference are renamed immediately, without waiting for savePanel, and the
      // parent's tree is told the old and new names.
      _currentRuleRef.setName(jRuleTxt.getText());
      ((JOperationsPanel) _parent).treeDataChanged(0, _oldRuleName, jRuleTxt.getText());
    } else if (src == jParameterNameTxt) {
      // Relabels column 0 with the typed parameter name, just as fillPanel does, then replots so
      // the y axis label follows it.
      String[] colLabs = new String[2];
      PairedValuesTableModel pvtm = (PairedValuesTableModel) jParameterReleaseTable.getModel();
      colLabs[1] = pvtm.getColumnName(1);
      colLabs[0] = jParameterNameTxt.getText();
      pvtm.setColumnNames(colLabs);
      jParameterReleaseTable.setColumnLabels(colLabs);
      paramReleaseReplot();

      // Reapplies the dialog's unit system to this panel after the labels change.
      RmaJDialog dlg = (RmaJDialog) SwingUtilities.windowForComponent(this);
      dlg.updateUnitSystem(this);
    }
  }

  @Override
  public void deselectPanel() {
    // Leaving the panel saves any pending edits into the current rule.
    if (isModified())
      savePanel();
  }

}
