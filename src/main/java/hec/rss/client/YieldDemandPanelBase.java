package hec.rss.client;

import hec.data.Parameter;
import hec.rss.model.RssAlt;
import hec.rss.model.YieldAnalysisRuleRef;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import rma.services.ServiceLookup;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJTable;
import rma.swing.table.ToolTipHeader;

/**
 * Base class for editors that edit YieldDemand objects.  Stores a few items that are common
 * to most child classes, in addition to non-implemented abstract methods that should be
 * implemented by child classes.
 *
 */
abstract class YieldDemandPanelBase extends JPanel {

  /** The flow param id. */
  int _paramFlow = Parameter.PARAMID_FLOW;

  /** The power param id. */
  int _paramPower = Parameter.PARAMID_POWER;

  /** The satisfy map. */
  Map<Integer, Boolean> _satisfyMap = new HashMap<Integer, Boolean>();

  /** The alternative. */
  RssAlt _alternative;

  /** The editor. */
  AlternativeEditor _editor;
  
  /** The selected rules table. */
  RmaJTable _selectedRulesTable;
  
  /** The rule ref list. */
  List<YieldAnalysisRuleRef> _ruleRefList;

  /**
   * Default Constructor accepting a parent editor for a demand rule.
   *
   * @param pEditor the editor that will contain this panel (or null if initializing as a
   * standalone component)
   */
  YieldDemandPanelBase(AlternativeEditor pEditor) {

    super(new GridBagLayout());

    // This may be null for a standalone panel, in which case isCellEditable keeps every cell
    // read-only.
    _editor = pEditor;

    buildSelectedRulesTable();
  }

  /**
   * Builds the selected rules table.
   */
  private void buildSelectedRulesTable() {

    // Columns are used by index throughout: 1 is Tolerance, 2 is Units, 3 is Satisfy.
    _selectedRulesTable = new RmaJTable(this, new String[]{"Demand Rule", "Tolerance", "Units", "Satisfy"}) {

      // Preferred viewport is one row high with a fixed width of 200.
      @Override
      public Dimension getPreferredScrollableViewportSize() {

        Dimension d = super.getPreferredScrollableViewportSize();

        d.height = this.getRowHeight();
        d.width = 200;

        return d;
      }

      @Override
      public boolean isCellEditable(int rowIndex, int colIndex) {

        // The rule name and units columns are never editable.
        if ((colIndex == 0) || (colIndex == 2)) {
          return false;
        }

        // Editable only when the editor has a yield analysis selected.
        else if (_editor != null) {

          return(_editor.isYieldAnalysisSelected());
        }

        // Without an editor nothing is editable.
        else {
          return false;
        }
      }

      // Ignoring setEditable leaves isCellEditable as the only thing deciding whether a cell can
      // be edited.
      @Override
      public void setEditable(boolean editable) {
        // do nothing - prevent auto setting editable
      }
    };

    // Add column header tooltips.
    String[] tooltips = new String[]{"Demand Rule", "Tolerance", "Units", "<html>Selected rules will be checked against their requested demand<br>when determining whether a water supply pool size<br>was able to meet all requested demands</html>"};

    // Tooltips are matched to columns by position, so they must stay in column order.
    ToolTipHeader header = new ToolTipHeader(_selectedRulesTable.getColumnModel());
    header.setToolTipStrings(tooltips);
    _selectedRulesTable.setTableHeader(header);

    // Tolerance column enabled.
    _selectedRulesTable.setColumnEnabled(true, 1);

    // Units column disabled.
    _selectedRulesTable.setColumnEnabled(false, 2);
    
    // Satisfy column enabled.
    _selectedRulesTable.setColumnEnabled(true, 3);

    _selectedRulesTable.setAddRemoveEnabled(false);

    _selectedRulesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Some space between the rows and the grid line.
    _selectedRulesTable.setRowHeight(_selectedRulesTable.getRowHeight() + 5);
    
    // Set Tolerance column cell editor.
    RmaJDecimalField decField =
      _selectedRulesTable.setDoubleCellEditor(1, true);
    // Tolerance may not be negative or left blank.
    decField.setMinValue(0.0);
    decField.setEmptyOk(false);

    _selectedRulesTable.setCheckBoxCellEditor(3);

    _selectedRulesTable.setUnitsHeaderRenderer();

    _selectedRulesTable.removePopupMenuSumOptions();

    // Only the Tolerance column is tied to a parameter (flow); -1 leaves a column without one.
    int[] params = {-1, _paramFlow, -1, -1};

    _selectedRulesTable.setColumnParameters(params);

    // Set selected units system.
    int unitsId = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();

    // The display units system is read once, when the table is built.
    _selectedRulesTable.setDisplayUnitsSystem(unitsId);

    TableColumn tc = _selectedRulesTable.getColumnModel().getColumn(2);
    tc.setCellRenderer(new UnitColumnCellRenderer(false));
  }

  /**
   * Empty child data model of panel. Override in child editors.
   */
  abstract void clearPanel();
  
  /**
   * Tests to see if a rule reference already exists in a list of rule references by fetching the
   * actual rules.
   * @return true, if a rule reference does already exist in the list
   */
  boolean doesRuleAlreadyExist(RssAlt alt, List<YieldAnalysisRuleRef> ruleRPs, YieldAnalysisRuleRef candidate) {
    boolean alreadyExists = false;
    
    // The candidate must already be initialized; only the entries in the list are initialized
    // here.
    int ruleToAdd = candidate.getRule().getIndex();

    for (YieldAnalysisRuleRef ruleRef:  ruleRPs) {
      // This initializes list entries as a side effect. Entries after the first match are left as
      // they were.
      if(!ruleRef.isInitialized()) {
        ruleRef.initializeData(alt.getSystem());
      }
      // Matching is by rule index, not by object identity. An empty list returns false.
      if (ruleRef.getRule().getIndex() == ruleToAdd) {
        alreadyExists = true;
        break;
      }
    }
    return alreadyExists;
  }

  /**
   * Gets the satisfy map.
   * @return map of rule index to satisfy flag
   */
  Map<Integer, Boolean> getSatisfyMap() {
    // A new map is returned on each call, and _satisfyMap is not touched.
    Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    for (int row = 0; row < _selectedRulesTable.getRowCount(); row++) {
      boolean satisfy = ((Boolean) _selectedRulesTable.getValueAt(row, 3)).booleanValue();
      // Table row n must correspond to _ruleRefList entry n. A Satisfy cell that is null or not a
      // Boolean throws, and if two rows share a rule index the later row wins.
      YieldAnalysisRuleRef ref = _ruleRefList.get(row);
      map.put(ref.getRule().getIndex(), satisfy);
    }
    return map;
  }
  
  /**
   * Clears all satisfy checkboxes to either true or false.
   *
   * @param clearAll - true/false
   */
  void clearAllSatisfyCheckboxes(boolean clearAll) {
    for (int row = 0; row < _selectedRulesTable.getRowCount(); row++) {
      // The value written is the inverse of the argument: true unchecks every row, false checks
      // them all. Writes go straight to the model.
      _selectedRulesTable.getModel().setValueAt(!clearAll, row, 3);
    }
  }
}
