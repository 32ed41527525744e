/*
 * Shows the Monte Carlo input variables of one alternative in a filterable table, with a read-only
 * warnings area below it and buttons for adding, removing, editing, correlating and
 * dependency-checking variables. The full variable list, set by fillPanel and stored back by
 * savePanel, is kept apart from the table model, which holds only the rows that pass the filter
 * combo boxes, so code working from a table row maps it back into the full list by object
 * identity. Add and Edit open a variable wizard, while Remove and the Active check box change the
 * list directly. Nearly every change ends in checkAllWarnings, which rebuilds the warning text and
 * forwards the refresh to registered wizards. Two flags stop the combo-box and table-model
 * listeners from setting each other off while one rebuilds the other.
 */
package hec.rss.plugins.montecarlo.client;

import hec.heclib.util.HecTime;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.ReservoirJFrame;
import hec.rss.model.RssAlt;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.montecarlo.model.DependencyMatrix;
import hec.rss.plugins.montecarlo.model.MCAltPluginData;
import hec.rss.plugins.montecarlo.model.MCInputScriptVariable;
import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;
import hec.rss.plugins.montecarlo.model.MCInputVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;
import hec.rss.plugins.montecarlo.model.SeasonalContinuousDistribution;
import hec.rss.server.JunctionDialog;
import hec.statistics.CorrelationMatrix;
import hec.statistics.EmpiricalDist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.CollapsableJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextArea;
import rma.swing.table.AbstractRmaTableModel;

/**
 * The input variables tab within the Monte Carlo alternative editor.  Used for input
 * of different random variables to be used for the Monte Carlo simulation.
 */
public class MCInputPanel extends RmaJPanel implements MCPanel
{
  public static final String TAB = "Input Variables";
  
  /**
   * Text for column 5 and for the reference filter; the Boolean passesFilter treats "Relative" as
   * the value true and any other non-empty filter, such as "Absolute", as false.
   */
  public static final String REFERENCE_ABSOLUTE = "Absolute";
  public static final String REFERENCE_RELATIVE = "Relative";
  
  /**
   * Text for column 6 and the seasonality filter; "Seasonal" matches isSeasonal() true and
   * "Constant" matches false in the Boolean passesFilter.
   */
  public static final String SEASONALITY_CONSTANT = "Constant";
  public static final String SEASONALITY_SEASONAL = "Seasonal";
  
  /**
   * Type names shown in column 1 and offered by the type filter. getVariableType and
   * getVariableTypeString map them to codes 0 to 4 (TimeSeries 0, Rule Parameter 1, Lookback 2,
   * Rating Curve 3, TS Multiplier 4); any other code is shown as Script, which the filter combo
   * does not offer.
   */
  public static final String VAR_TYPE_TIMESERIES = "TimeSeries";
  public static final String VAR_TYPE_RULE_PARAM = "Rule Parameter";
  public static final String VAR_TYPE_RATING_CURVE = "Rating Curve";
  public static final String VAR_TYPE_LOOKBACK = "Lookback";
  public static final String VAR_TYPE_TS_MULTIPLIER = "TS Multiplier";
  public static final String VAR_TYPE_SCRIPT = "Script";
  
  /**
   * Display names chosen by getDistributionName from a stochastic variable's distribution code; an
   * empirical distribution with step interpolation is shown as Discrete rather than Empirical.
   */
  public static final String DIST_TYPE_DISCRETE = "Discrete";
  public static final String DIST_TYPE_NORMAL = "Normal";
  public static final String DIST_TYPE_UNIFORM = "Uniform";
  public static final String DIST_TYPE_TRIANGULAR = "Triangular";
  public static final String DIST_TYPE_LOG_NORMAL = "Log Normal";
  public static final String DIST_TYPE_LOG_NORMAL_10 = "Log Normal 10";
  public static final String DIST_TYPE_GAMMA = "Gamma";
  public static final String DIST_TYPE_EMPIRICAL = "Empirical";
  
  /**
   * Values of the Active filter; "Active" matches isActive() true and "Inactive" falls through to
   * matching false.
   */
  public static final String STATE_ACTIVE = "Active";
  public static final String STATE_INACTIVE = "Inactive";
  
  /**
   * Header text for the nine table columns, indexed 0 to 8 by the table setup, getValueAt and
   * getGroupRows. editParameterComboBox and editLocationComboBox find their columns by the exact
   * header text, leading space included, so changing " Parameter" or " Location" here stops those
   * combos from being filled.
   */
  static final String[] COLUMN_NAMES = new String[]
  {
    " Active", " Type", " Location", " Parameter",  "Distribution", "Reference", 
    "Seasonality", "Group", "Edit"
  };
  
  /**
   * Parent tab panel; used in this class only by setModified to post the first-modification
   * notice.
   */
  private final MonteCarloPanel _parentMCPanel; //UI component
  /**
   * _editButtons is the button editor installed on column 8, so clicking any row's Edit cell runs
   * editButtonAction.
   */
  private JButton _add, _remove, _editButtons;
  private RmaJTable _inputTable;
  /**
   * Check-box editor for column 0; its action sets the selected row's variable active or inactive.
   */
  private JCheckBox _isActiveCheckbox;
  
  private RssAlt _alt; //the model
    /**
     * Every input variable of the alternative, including rows hidden by the filters. Add, replace
     * and remove keep this list and the table model in step, and all warning checks read this list
     * rather than the shown rows.
     */
    private List<MCInputVariableImpl> _variableList = new ArrayList<MCInputVariableImpl>(); 
  
  //FILTER COMPONENTS
  private RmaJComboBox<String> _activityComboBox;
  private RmaJComboBox<String> _variableTypeComboBox;
  private RmaJComboBox<String> _locationComboBox;
  private RmaJComboBox<String> _parameterComboBox;
  private RmaJComboBox<String> _referenceComboBox;
  private RmaJComboBox<String> _seasonalityComboBox;
  /**
   * One listener shared by all six filter combo boxes.
   */
  private ItemListener _il;  
  /**
   * True while the panel itself rebuilds the parameter and location combo boxes, so the item
   * events this causes do not re-filter the table.
   */
  boolean comboInitFlag;
  /**
   * True while filterTable refills the model, so the table-model listener skips its combo rebuild
   * and warning check; fillForm runs the warning check itself.
   */
  boolean tableEditFlag = false;

  /**
   * Read-only red text listing every error and warning, rebuilt whole by checkAllWarnings.
   */
  private RmaJTextArea _warningText;
  private JButton _correlation;
  private JButton _checkDependencies;
  
  /**
   * Wizard dialogs registered through addWarningCheckListener; each gets refreshWarnings whenever
   * checkAllWarnings runs.
   */
  private List<MCVariableWizardDialog> _listenerList = new ArrayList<MCVariableWizardDialog>();
  /**
   * Reservoir editors and junction dialogs open at the latest window deactivation; rebuilt there
   * and read by the save listeners when a command button is pressed.
   */
  List<ReservoirJFrame> _reservoirEditor = new ArrayList<ReservoirJFrame>();
  List<JunctionDialog> _junctionDialog = new ArrayList<JunctionDialog>();
  /**
   * Windows that already got the save-and-check listener on deactivation, so markHooked lets each
   * be hooked only once on that path.
   */
  private List<Window> _editorListener = new ArrayList<Window>();
  /**
   * Windows that already got the check-only listener on open or activation, kept separate so a
   * window can be hooked once on each path.
   */
  private List<Window> _activationHooked = new ArrayList<Window>();
  /**
   * Wizard opened by Add; addButtonAction brings an open one forward instead of making a second,
   * and its visibility is remembered across tab switches.
   */
  private MCVariableWizardDialog _wizardDlg;
  private boolean _wizardDlgWasVisible;
  /**
   * Wizard opened by Edit, tracked apart from the Add wizard so the two cannot be open together.
   */
  private MCVariableWizardDialog _editWizardDlg;
  /**
   * Table row the edit wizard was last opened for; a second Edit press on the same row brings that
   * wizard forward instead of warning. Starts at -1.
   */
  private int _editWizardRow = -1;
  private boolean _editWizardDlgWasVisible;
  /**
   * Model of the rows shown, which is a filtered subset of _variableList in the same order.
   */
  MCVariableTableModel _inputTableModel;
  /**
   * Set by fillPanel when a different alternative is loaded; the next setModified(true) clears it
   * after posting a one-time notice to the parent panel.
   */
  private boolean _firstTimeModified;
  private CollapsableJPanel _filterCpanel;

  /**
   * Constructor.
   * @param parentMCPanel the Monte Carlo parent tabbed panel 
   */
  public MCInputPanel(MonteCarloPanel parentMCPanel)
  {
    // The components must exist before addActionListeners attaches listeners to them, hence this
    // order.
    super(new GridBagLayout());
    _parentMCPanel = parentMCPanel;
    buildControls();
    addActionListeners();
  }
  
  /**
   * Adds the buttons and table for the panel.
   */
  private void buildControls()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = RmaInsets.INSETS5505;

    // panel for add/remove buttons
    //ADD/REMOVE BUTTONS
    RmaJPanel addRemovePanel = new RmaJPanel(new GridBagLayout());
    // Row 0 holds the Add and Remove buttons, pushed right by the weighted first cell.
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS0000;
    add(addRemovePanel, gbc);

    _add = new JButton("Add");
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS5505;
    addRemovePanel.add(_add, gbc);
    
    _remove = new JButton("Remove");
    // Remove stays disabled until tableRowSelected sees a selected row.
    _remove.setEnabled(false);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS5505;
    addRemovePanel.add(_remove, gbc);
    
    // panel for filter panel
    //FILTER COMPONENTS
    RmaJPanel filterPanel = buildFilterPanel();
    // Row 1 holds the filter combos inside a collapsible panel that starts collapsed.
    _filterCpanel = new CollapsableJPanel("Filters ", filterPanel); 
    _filterCpanel.setCollapsed(true);
    gbc.gridheight = 1;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS0000;
    add(_filterCpanel, gbc);
    
    // panel for the table itself
    //INPUT TABLE
    final JSplitPane splitVertical = new JSplitPane (JSplitPane.VERTICAL_SPLIT 
    		);
    // The table part gets three quarters of any extra height, the warnings part the rest.
    splitVertical.setResizeWeight(.75);
    splitVertical.setBorder(new EtchedBorder());
    
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.;
    gbc.weighty = 1.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS5505;
    add(splitVertical, gbc);
    
    // Table with two overrides: a debug tooltip and a preferred viewport six rows high.
    _inputTable = new RmaJTable(this, COLUMN_NAMES)
    {
    	public String getToolTipText(MouseEvent e) 
    	{
    		String justForNow = super.getToolTipText(e);
    		Point p = e.getPoint();
            int row = this.rowAtPoint(p);
            // Holding Ctrl and Shift while hovering a row puts the row variable's runtime class in
            // front of the normal tooltip; the html tag is removed and re-added at the very front
            // so the result still renders as html.
            if (e.isControlDown() && e.isShiftDown() && row >=0)
            {
        		MCInputVariable var = _inputTableModel.getVariableAt(row);
        		if (var == null)
        			return justForNow;
        		justForNow = justForNow.replace("<html>", "");
        		justForNow = "<html>MC Var class is:" + var.getClass() + "<br>" + justForNow;

            }
			return justForNow;
    	}
    	
    	public Dimension getPreferredScrollableViewportSize() 
    	{
    		Dimension desired = super.getPreferredScrollableViewportSize();
    		// Asks for a viewport six rows tall, whatever the row count.
    		desired.height = this.getRowHeight() * 6;
    		return desired;
    	}
    	
    };
    _inputTableModel = new MCVariableTableModel();
    _inputTable.setModel(_inputTableModel);
    // Column 0 becomes a check-box editor and column 8 a button editor; the returned components
    // get their listeners in addActionListeners.
    _isActiveCheckbox = _inputTable.setCheckBoxCellEditor(0);
    _inputTable.getColumnModel().getColumn(0).setPreferredWidth(45);
    _editButtons = _inputTable.setButtonCellEditor(8);
    _inputTable.setCellSelectionEnabled(false);
    _inputTable.setRowSelectionAllowed(true);
    // Columns 1 to 7 are display only; the model also reports them as not editable.
    _inputTable.setColumnEnabled(false, 1);
    _inputTable.getColumnModel().getColumn(1).setPreferredWidth(50);
    _inputTable.setColumnEnabled(false, 2);
    _inputTable.getColumnModel().getColumn(2).setPreferredWidth(60);
    _inputTable.setColumnEnabled(false, 3);
    _inputTable.setColumnEnabled(false, 4);
    _inputTable.setColumnEnabled(false, 5);
    _inputTable.getColumnModel().getColumn(5).setPreferredWidth(70);
    _inputTable.setColumnEnabled(false, 6);
    _inputTable.setColumnEnabled(false, 7);
    _inputTable.getColumnModel().getColumn(8).setPreferredWidth(55);
    // Selection is limited to one contiguous block of rows; removeButtonAction and
    // checkInputConsistency handle a block of several rows.
    _inputTable.getSelectionModel().setSelectionMode(
        ListSelectionModel.SINGLE_INTERVAL_SELECTION);

    final RmaJPanel scrollPanel = new RmaJPanel(new GridBagLayout());
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.;
    gbc.weighty = 1.;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS5505;
    scrollPanel.add(_inputTable.getScrollPane(), gbc);
    
    //BUTTON PANEL
    final RmaJPanel buttonPanel = new RmaJPanel(new GridBagLayout());
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS0000;
    scrollPanel.add(buttonPanel, gbc);
    
    final GridBagConstraints gbc1 = new GridBagConstraints();
    // Below the table, Correlation and Check Dependencies sit right-aligned in their own panel.
    _correlation = new JButton("Correlation");
    gbc1.gridx = 0;
    gbc1.gridy = 0;
    gbc1.weightx = 1;
    gbc1.weighty = 0.;
    gbc1.anchor = GridBagConstraints.NORTHEAST;
    gbc1.fill = GridBagConstraints.NONE;
    gbc1.insets = RmaInsets.INSETS5505;
    buttonPanel.add(_correlation, gbc1);
    
    _checkDependencies = new JButton("Check Dependencies");
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS5505;
    buttonPanel.add(_checkDependencies, gbc);
    splitVertical.setTopComponent(scrollPanel);
    
    //WARNING PANEL
    _warningText = new RmaJTextArea();
    _warningText.setEditable(false);
    _warningText.setEnabled(false);
    _warningText.setForeground(Color.RED);
    // 20 and 30 are Swing's as-needed policies for the vertical and horizontal scroll bars.
    JScrollPane warningTextScrollPane = new JScrollPane(_warningText, 20, 30);
    warningTextScrollPane.setPreferredSize(new Dimension(10, 30));
    warningTextScrollPane.setBorder(BorderFactory.createTitledBorder("Input Variable Warnings"));
    splitVertical.setBottomComponent(warningTextScrollPane);
    
    // The proportional divider location is applied later on the event queue, because JSplitPane
    // ignores it until the pane has been laid out with a real size; 0.30 then gives the table part
    // 30 percent of the height.
    Runnable doDivider = new Runnable() {public void run() {splitVertical.setDividerLocation(.30);};};
    EventQueue.invokeLater(doDivider);
  }
  
  /**
   * Loops through all the variables in the Monte Carlo alternative editor
   * and appends all of their warning messages together.
   * @return the list of warnings for all the variables
   */
  private String getWarnings()
  {
    // A one-element array serves as a mutable string that each check appends to in turn.
    String[] warningRef = new String[1];
    warningRef[0] = "";

    // Each variable first adds its own errors, then warnings that need the alternative.
    for (int i = 0; i < _variableList.size(); ++i)
    {
      MCInputVariableImpl var = _variableList.get(i);
      var.checkErrors(warningRef);
      var.checkWarnings(warningRef, _alt);
    }
    
    // Cross-variable checks follow in this order: cycles, missing or inactive dependencies, then
    // correlation sets.
    checkCircularDependency(warningRef);
    allDependeciesAreActive(warningRef);
    checkCorrelations(warningRef);
    // An empty result turns into a fixed message, so the area is not blank after a check.
    if (warningRef[0].isEmpty()) 
    	warningRef[0] = "No warnings to report";
    return warningRef[0];
  }

	private void checkCorrelations(String[] warningRef)
	{
		// Without an alternative or its Monte Carlo data there are no correlation sets to check.
		if (_alt == null)
			return;
		if (_alt.getAltPluginData(AltPluginDataFactory.MC) == null)
			return;
		MCAltPluginData pluginData = (MCAltPluginData) _alt.getAltPluginData(AltPluginDataFactory.MC);
		Map<String, CorrelationMatrix> corrMap = pluginData.getCorrelationMap();
		// Each correlation group needs every key to name an active variable by short name.
		// Example: keys [A, B] with A active and B inactive add one warning for the group; the
		// break stops after the first missing key, so a group gets at most one such warning.
		for (String group: corrMap.keySet())
		{
			// getKeys is cast through a wildcard list to List<String>; the loop assumes every key
			// is a String.
			for (String parName: (List<String>) (List<?>) corrMap.get(group).getKeys())
			{
				boolean found = false;
    			for (MCInputVariableImpl nextVar: _variableList)
    			{
    				if (parName.equals(nextVar.getShortName()))
    				{
    					if (nextVar.isActive())
    						found = true;
    				}
    			}
    			if (found == false)
    			{
    				warningRef[0] = warningRef[0].concat(	"WARNING: Correlation set " +  group + " contains variables that are do not exist or are inactive" + System.getProperty("line.separator"));
    				break;
    			}
			}
		}
		
		// A second pass adds a warning for each group whose matrix reports itself invalid, whether
		// or not its names were found.
		for (String group: corrMap.keySet())
		{
			CorrelationMatrix corrMatrix = corrMap.get(group);
			if (!corrMatrix.isValid())
			{
				warningRef[0] = warningRef[0].concat("Correlation matrix for \"" + group + "\" is not positive semi-definite. Matrix must be positive semi-definite to generate correlated random variables." +System.lineSeparator());
			}
		}
	}

	private void allDependeciesAreActive(String[] warningRef) 
	{
		// One error per missing dependency: if X lists inputs Y and Z and only Y is active, one
		// error names X and Z. A name found only on inactive variables counts as missing.
		for (Iterator<MCInputVariableImpl> iter = _variableList.iterator() ; iter.hasNext();)
		{
			MCInputVariableImpl nextVar = iter.next();
			Map<Integer, String> inputVarNames = nextVar.getInputVariableNames();
			for (Integer nextIndex: inputVarNames.keySet())
			{
				boolean found = false;
    			for (MCInputVariableImpl variable: _variableList)
    			{
    				if (inputVarNames.get(nextIndex).equals(variable.getShortName()))
    				{
    					if (variable.isActive())
    						found = true;
    				}
    			}
    			if (found == false)
    			{
    				warningRef[0] = warningRef[0].concat("ERROR: " + nextVar.getShortName() + " depends on " + inputVarNames.get(nextIndex) + " but the variable is inactive or does not exist." + System.lineSeparator());
    			}
			}
		}
	}

    /**
     * Checks to see if any defined Monte Carlo variable contains a circular dependency issue with another
     * Monte Carlo variable.  If it finds one, it adds a warning to the warning text.
     * @param warningRef the text for the list of all warnings so far
     */
    private void checkCircularDependency(String[] warningRef)
    {
    	// Builds the same matrix the Check Dependencies button uses and reports only whether any
    	// cycle exists, not where.
    	DependencyMatrix depMat = getDepencyMatrix();
    	boolean circular = depMat.containsCircularDependency();
    	
    	if (circular)
    		warningRef[0] = warningRef[0].concat("ERROR: Defined variables contain at least one circular dependency. Check the dependency diagram to diagnose the problem.");
    }
    
    public DependencyMatrix getDepencyMatrix()
    {
    	// Adds one entry per pair of a variable's short name and each of its input variable names;
    	// variables without inputs add nothing, so a list with no dependencies gives an empty
    	// matrix, which checkDependenciesButtonAction treats as nothing to draw.
    	DependencyMatrix depMat = new DependencyMatrix();
    	for (Iterator<MCInputVariableImpl> iter = _variableList.iterator() ; iter.hasNext();)
    	{
    		MCInputVariableImpl mcVar = iter.next();
    		Map<Integer, String> varNames = mcVar.getInputVariableNames();
    		for (Integer nextIndex : varNames.keySet())
    		{
    			String parentName = mcVar.getShortName();
    			depMat.addEntry(parentName, varNames.get(nextIndex));
    		}
    	}
		// orderComponents runs once, after all entries are added.
		depMat.orderComponents();
		return depMat;
    }
    
  /**
   * Creates the panel with filters for filtering the rows in the table.
   * @return filter panel
   */
  private RmaJPanel buildFilterPanel()
  {
    // Grid of three rows by four columns: a label and a combo box per filter, two filters per row.
    final RmaJPanel filterPanel = new RmaJPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.insets = RmaInsets.INSETS5505;
    gc.gridheight = 1;
    filterPanel.setBorder(BorderFactory.createTitledBorder("Filter"));
    
    //Activity Filter
    final JLabel activityFilterLabel = new JLabel("Active: ");
    gc.gridx = 0;
    gc.gridy = 0;
    gc.weightx = 0;
    gc.weighty = 1.;
    gc.gridwidth = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(activityFilterLabel, gc);
    
    // The blank first item of each combo means no filter; every passesFilter overload returns true
    // for an empty filter.
    _activityComboBox = new RmaJComboBox<String>(new String[] {"",
    		STATE_ACTIVE, STATE_INACTIVE});
    
    gc.gridx = 1;
    gc.gridy = 0;
    gc.weightx = 1;
    gc.weighty = 1;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(_activityComboBox, gc);
    
    final JLabel variableTypeFilterLabel = new JLabel("Variable Type: ");
    gc.gridx = 2;
    gc.gridy = 0;
    gc.weightx = 0;
    gc.weighty = 1.;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(variableTypeFilterLabel, gc);
    
    // Script is not offered; a row shown as Script has a type code outside 0 to 4, which fails the
    // int passesFilter for any chosen type.
    _variableTypeComboBox = new RmaJComboBox<String>(new String[] {"", VAR_TYPE_LOOKBACK, 
    		VAR_TYPE_TIMESERIES, VAR_TYPE_RATING_CURVE, VAR_TYPE_TS_MULTIPLIER, VAR_TYPE_RULE_PARAM});
    gc.gridx = 3;
    gc.gridy = 0;
    gc.weightx = 1;
    gc.weighty = 1;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(_variableTypeComboBox, gc);
    
    final JLabel locationFilterLabel = new JLabel("Location: ");
    gc.gridx = 0;
    gc.gridy = 1;
    gc.weightx = 0;
    gc.weighty = 1.;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(locationFilterLabel, gc);
    
    // Location and parameter start with only the blank item and are filled from the table rows by
    // editLocationComboBox and editParameterComboBox.
    _locationComboBox = new RmaJComboBox<String>(new String[] {""});
    gc.gridx = 1;
    gc.gridy = 1;
    gc.weightx = 1;
    gc.weighty = 1;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(_locationComboBox, gc);
    
    final JLabel parameterFilterLabel = new JLabel("Parameter: ");
    gc.gridx = 2;
    gc.gridy = 1;
    gc.weightx = 0;
    gc.weighty = 1.;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(parameterFilterLabel, gc);
    
    _parameterComboBox = new RmaJComboBox<String>(new String[] {""});
    gc.gridx = 3;
    gc.gridy = 1;
    gc.weightx = 1;
    gc.weighty = 1;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(_parameterComboBox, gc);
    
    final JLabel referenceFilterLabel = new JLabel("Reference: ");
    gc.gridx = 0;
    gc.gridy = 2;
    gc.weightx = 0;
    gc.weighty = 1.;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(referenceFilterLabel, gc);
    
    _referenceComboBox = new RmaJComboBox<String>(new String[] {"", REFERENCE_ABSOLUTE,
    		REFERENCE_RELATIVE});
    gc.gridx = 1;
    gc.gridy = 2;
    gc.weightx = 1;
    gc.weighty = 1;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(_referenceComboBox, gc);
    
    final JLabel seasonalityFilterLabel = new JLabel("Seasonality: ");
    gc.gridx = 2;
    gc.gridy = 2;
    gc.weightx = 0;
    gc.weighty = 1.;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(seasonalityFilterLabel, gc);
    
    _seasonalityComboBox = new RmaJComboBox<String>(new String[] {"", SEASONALITY_CONSTANT,
    		SEASONALITY_SEASONAL});
    gc.gridx = 3;
    gc.gridy = 2;
    gc.weightx = 1;
    gc.weighty = 1;
    gc.gridwidth = 1;
    gc.gridheight = 1;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    filterPanel.add(_seasonalityComboBox, gc);
    
    // Re-filters on a new selection, then rebuilds the location and parameter lists from the rows
    // now shown.
    _il = new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        // Deselection events are ignored so one change filters once, and events fired while the
        // panel rebuilds a combo are ignored through comboInitFlag.
        if(e.getStateChange() == ItemEvent.DESELECTED || comboInitFlag)
        {
          return;
        }
        filterTable(e.getSource());
        // The rebuild removes and re-adds items, which fires item events on those same combos; the
        // flag keeps them from re-entering this listener.
        comboInitFlag = true;
        editParameterComboBox();
        editLocationComboBox();
        comboInitFlag = false;
      }
    };
    
    // The same listener serves all six combos; filterTable tells them apart by the event source.
    _activityComboBox.addItemListener(_il);
    _variableTypeComboBox.addItemListener(_il);
    _parameterComboBox.addItemListener(_il);
    _locationComboBox.addItemListener(_il);
    _referenceComboBox.addItemListener(_il);
    _seasonalityComboBox.addItemListener(_il);
    
    return filterPanel;
  }

  /**
   * Clears the panel.
   */
  public void clear()
  {
	  // Empties the model, the full list and the warning text; the filter combo selections are
	  // left as they were.
	  _inputTableModel.setMCVariables(new ArrayList<MCInputVariable>());
    _variableList = new ArrayList<MCInputVariableImpl>();
    _warningText.setText("");
  }
  
  /**
   * Activates or deactivates a variable in the table when the user
   * selects or deselects the check box.
   */
  public void isActiveCheckboxAction()
  {
    // The row is a view row, so the variable is looked up in the model rather than in
    // _variableList.
    int row = _inputTable.getSelectedRow();
    _inputTableModel.getVariableAt(row).setActive(_isActiveCheckbox.isSelected());
  }

  /**
   * Adds all the necessary action listeners to the panel components.
   */
  private void addActionListeners()
  {
    // Each button and editor only delegates to a public method, so the same actions can be run by
    // calling those methods directly.
    _add.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
        addButtonAction();
      }
    });
    _remove.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
        removeButtonAction();
      }
    });
    _correlation.addActionListener(new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent arg0) 
		{
			correlationButtonAction();
		}
	});
    _checkDependencies.addActionListener(new ActionListener()
    {
		
		@Override
		public void actionPerformed(ActionEvent arg0) 
		{
			checkDependenciesButtonAction();
		}
	});
    _editButtons.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
        editButtonAction();
      }
    });
    _isActiveCheckbox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
        isActiveCheckboxAction();
      }
    });
    // Any model change other than a filter refill rebuilds the two combos and the warnings;
    // comboInitFlag is held meanwhile so the combo rebuild does not filter the table.
    _inputTable.getModel().addTableModelListener(new TableModelListener() {
      @Override
      public void tableChanged(TableModelEvent tme)
      {
    	if (tableEditFlag)
    		return;
    	comboInitFlag = true;
        editParameterComboBox();
        editLocationComboBox();
        checkAllWarnings();
        comboInitFlag = false;
      }
    });
    // Selection changes only toggle the Remove button.
    _inputTable.getSelectionModel().addListSelectionListener(e -> tableRowSelected());
    
    // Only windows that exist when the panel is built get a window listener here.
    Window[] windowList = Frame.getWindows();
    for(int i = 0; i < windowList.length; i++)
    {
      addVariableChangeListener(windowList[i]);
    }
  }
  
  /**
   * Called when a row is selected or deselected to enable/disable the Remove button.
   */
  private void tableRowSelected()
  {
	  // Remove is enabled whenever at least one row is selected.
	  int row = _inputTable.getSelectedRow();
	  if (row < 0)
		  _remove.setEnabled(false);
	  else
		  _remove.setEnabled(true);
  }

  /**
   * Records w in hooked and returns true the first time; later calls for the same window return
   * false, so each listener path is added once per window.
   */
  private static boolean markHooked(List<Window> hooked, Window w)
  {
    if (hooked.contains(w))
      return false;
    hooked.add(w);
    return true;
  }

  /**
   * Adds a listener to the given window so that the warning text is refreshed
   * when the command buttons of reservoir editors and junction dialogs are used.
   * @param w the window to listen to
   */
  private void addVariableChangeListener(Window w)
  {
    // Listens to w itself: e.getSource() in these callbacks is w, so the open and activate
    // branches act only when w is itself a reservoir editor or junction dialog.
    if(w != null)
    {
      w.addWindowListener(new WindowListener() {
        public void windowOpened(WindowEvent e)
        {
          // On opening, the editor's command panel gets a listener that rechecks warnings on any
          // command; sharing _activationHooked with windowActivated makes this happen once per
          // window.
          if(e.getSource() instanceof ReservoirJFrame && markHooked(_activationHooked, (Window) e.getSource()))
          {
            ReservoirJFrame rjf = (ReservoirJFrame) e.getSource();
            rjf.getButtonCmdPanel().addCmdPanelListener(new ButtonCmdPanelListener() {

              public void buttonCmdActionPerformed(ActionEvent cmdAe)
              {
                checkAllWarnings();
              }
              
            });
          }
          else if(e.getSource() instanceof JunctionDialog && markHooked(_activationHooked, (Window) e.getSource()))
          {
            JunctionDialog rjf = (JunctionDialog) e.getSource();
            rjf.getButtonCmdPanel().addCmdPanelListener(new ButtonCmdPanelListener() {

              public void buttonCmdActionPerformed(ActionEvent cmdAe)
              {
                checkAllWarnings();
              }
              
            });
          }
        }
        public void windowIconified(WindowEvent e) {}
        public void windowDeiconified(WindowEvent e) {}
        // When w loses focus, every open reservoir editor and junction dialog is gathered into the
        // shared lists, and each not yet hooked on this path gets a listener that saves the active
        // editor before rechecking warnings.
        public void windowDeactivated(WindowEvent e) 
        {
        	Window[] windowList = Frame.getWindows();
        	_reservoirEditor.clear();
          _junctionDialog.clear();
        	for(int i = 0; i < windowList.length; i++)
        	{
        		if(windowList[i] instanceof ReservoirJFrame) {_reservoirEditor.add((ReservoirJFrame) windowList[i]);}
            if(windowList[i] instanceof JunctionDialog) {_junctionDialog.add((JunctionDialog) windowList[i]);}
        	}
        	
        	// These listeners read the shared lists when a command fires, so they see the editors
        	// gathered at the latest deactivation, not those present when the listener was added.
        	for (ReservoirJFrame rjf : _reservoirEditor)
        	{
        		if(rjf != null && markHooked(_editorListener, rjf))
        		{
        			rjf.getButtonCmdPanel().addCmdPanelListener(new ButtonCmdPanelListener() {

        				public void buttonCmdActionPerformed(ActionEvent cmdAe) 
        				{
        					// the Cancel button is the close command
        					if(cmdAe.getID() != ButtonCmdPanel.CANCEL_BUTTON)
        					{
        						// On any command other than Cancel, only the editor that is active
        						// at that moment saves its form, and then warnings are checked
        						// against the saved data.
        						for (ReservoirJFrame rf : _reservoirEditor)
        	        	{
        	        		if (rf.isActive())
        	        			rf.saveForm();
        	        	}
        					}

        					checkAllWarnings();
        				}
        			});
        		}
        	}
        	
        	// Same as above for junction dialogs, which save through storeForm.
        	for (JunctionDialog rjf : _junctionDialog)
        	{
        		if (rjf != null && markHooked(_editorListener, rjf))
        		{
        			rjf.getButtonCmdPanel().addCmdPanelListener(new ButtonCmdPanelListener() {

        				public void buttonCmdActionPerformed(ActionEvent cmdAe) 
        				{
        					// the Cancel button is the close command
        					if(cmdAe.getID() != ButtonCmdPanel.CANCEL_BUTTON)
        					{
        						for (JunctionDialog rf : _junctionDialog)
        	        	{
        	        		if (rf.isActive())
        	        			rf.storeForm();
        	        	}
        					}
        					
        					checkAllWarnings();
        				}
        			});
        		}
        	}
        }
        public void windowClosing(WindowEvent e) {}
        public void windowClosed(WindowEvent e) {}
        // Activation hooks the same check-only listener as opening, sharing _activationHooked so a
        // window is hooked once whichever event comes first.
        public void windowActivated(WindowEvent e) 
        {
        	if(e.getSource() instanceof ReservoirJFrame && markHooked(_activationHooked, (Window) e.getSource()))
        	{
        		ReservoirJFrame rjf = (ReservoirJFrame) e.getSource();
        		rjf.getButtonCmdPanel().addCmdPanelListener(new ButtonCmdPanelListener() {

        			public void buttonCmdActionPerformed(ActionEvent cmdAe) 
        			{
        				checkAllWarnings();
        			}
        			
        		});
        	}
        	else if(e.getSource() instanceof JunctionDialog && markHooked(_activationHooked, (Window) e.getSource()))
        	{
        		JunctionDialog rjf = (JunctionDialog) e.getSource();
        		rjf.getButtonCmdPanel().addCmdPanelListener(new ButtonCmdPanelListener() {

        			public void buttonCmdActionPerformed(ActionEvent cmdAe) 
        			{
        					checkAllWarnings();
        			}
        			
        		});
        	}
        }
      });
    }
  }

  /**
   * Updates the parameter combo box.
   */
  final void editParameterComboBox()
  {
    // nothing to update when the table is empty
    if (_inputTable.getModel().getRowCount() == 0)
    {
      return;
    }

    // The current choice is kept so it can be reselected after the list is rebuilt.
    String firstValue = (String) _parameterComboBox.getSelectedItem();
    
    // Rebuilding fires item events; callers hold comboInitFlag so these do not filter the table.
    _parameterComboBox.removeAllItems();
    _parameterComboBox.addItem("");

    // The parameter column is found by header text and read row by row from the shown rows, so the
    // choices shrink to what the current filters show.
    for (int j = 0; j < _inputTable.getColumnCount(); ++j)
    {
      String currentValue = _inputTable.getModel().getColumnName(j);
      if (currentValue.equals(" Parameter"))
      {
        for (int r = 0; r < _inputTable.getRowCount(); ++r)
        {
          currentValue = (String) _inputTable.getModel().getValueAt(r, j);
          int itemCount = _parameterComboBox.getModel().getSize();

          // Scans existing items; a match stops the scan, and reaching the last item without a
          // match inserts the value. Empty values are not added. Because the list starts with the
          // blank item, the scan has at least one item to reach.
          for (int i = 0; i < itemCount; ++i)
          {
            if (currentValue.equals(_parameterComboBox.getModel().getElementAt(i)) && !currentValue.isEmpty())
            {
              break;
            }
            if (i == itemCount - 1 && !currentValue.isEmpty())
            {
              // insert in sorted order
              int index = _parameterComboBox.getItemCount();
              // Inserts before the first item that sorts after the value, keeping the list
              // ordered; the blank item sorts first and stays at the top. Example: items ["",
              // "Flow"] and value "Elev": "Flow" sorts after "Elev", giving ["", "Elev", "Flow"].
              int j2 = 0;
              for (j2 = 0; j2 < index; j2++)
              {
                String occStr = _parameterComboBox.getItemAt(j2);
                if (occStr.compareTo(currentValue) > 0)
                {
                  _parameterComboBox.insertItemAt(currentValue, j2);
                  break;
                }
              }
              // No item sorted after the value, so it goes at the end.
              if (j2 == index)
              {
                _parameterComboBox.insertItemAt(currentValue, j2);
              }
            }
          }
        }
      }
    }

    // Restores the earlier choice.
    _parameterComboBox.setSelectedItem(firstValue);
  }

  /**
   * Updates the location combo box.
   */
  final void editLocationComboBox()
  {
    // Same rebuild as editParameterComboBox for the location column, except that it also runs on
    // an empty table, leaving just the blank item.
    String firstValue = (String) _locationComboBox.getSelectedItem();
    _locationComboBox.removeAllItems();
    _locationComboBox.addItem("");

    for (int j = 0; j < _inputTable.getColumnCount(); ++j)
    {
      String currentValue = _inputTable.getModel().getColumnName(j);
      if (currentValue.equals(" Location"))
      {
        for (int r = 0; r < _inputTable.getRowCount(); ++r)
        {
          currentValue = (String) _inputTable.getModel().getValueAt(r, j);
          int itemCount = _locationComboBox.getModel().getSize();

          for (int i = 0; i < itemCount; ++i)
          {
            if (currentValue.equals(_locationComboBox.getModel().getElementAt(i)) && !currentValue.isEmpty())
            {
              break;
            }
            if (i == itemCount - 1 && !currentValue.isEmpty())
            {
              int index = _locationComboBox.getItemCount();
              int j2 = 0;
              for (j2 = 0; j2 < index; j2++)
              {
                String occStr = _locationComboBox.getItemAt(j2);
                if (occStr.compareTo(currentValue) > 0)
                {
                  _locationComboBox.insertItemAt(currentValue, j2);
                  break;
                }
              }
              if (j2 == index)
              {
                _locationComboBox.insertItemAt(currentValue, j2);
              }
            }
          }
        }
      }
    }

    _locationComboBox.setSelectedItem(firstValue);
  }

  /**
   * Updates the table to only include rows that match the criteria from
   * the active filter panel combo boxes.
   * @param comboBox the updated combo box
   */
  final void filterTable(Object comboBox)
  {
	// Held for the whole refill so the model's change events do not trigger the table listener's
	// own rebuild and check.
	tableEditFlag = true;
    String stateInput = null;
    String typeInput = null;
    String parameterInput = null;
    String locationInput = null;
    String referenceInput = null;
    String seasonalityInput = null;

    // Only the combo that fired is read through a null check; the other five are read directly.
    // Each branch ends with the same six current selections.
    if (comboBox.equals(_activityComboBox))
    {
      Object temp = _activityComboBox.getSelectedItem();
      if (temp != null)
      {
        stateInput = temp.toString();
      }
      typeInput = (String) _variableTypeComboBox.getSelectedItem();
      parameterInput = (String) _parameterComboBox.getSelectedItem();
      locationInput = (String) _locationComboBox.getSelectedItem();
      referenceInput = (String) _referenceComboBox.getSelectedItem();
      seasonalityInput = (String) _seasonalityComboBox.getSelectedItem();
    }
    if (comboBox.equals(_variableTypeComboBox))
    {
      Object temp = _variableTypeComboBox.getSelectedItem();
      if (temp != null)
      {
        typeInput = temp.toString();
      }
      stateInput = (String) _activityComboBox.getSelectedItem();
      parameterInput = (String) _parameterComboBox.getSelectedItem();
      locationInput = (String) _locationComboBox.getSelectedItem();
      referenceInput = (String) _referenceComboBox.getSelectedItem();
      seasonalityInput = (String) _seasonalityComboBox.getSelectedItem();
    }
    if (comboBox.equals(_parameterComboBox))
    {
      Object temp = _parameterComboBox.getSelectedItem();
      if (temp != null)
      {
        parameterInput = temp.toString();
      }
      stateInput = (String) _activityComboBox.getSelectedItem();
      typeInput = (String) _variableTypeComboBox.getSelectedItem();
      locationInput = (String) _locationComboBox.getSelectedItem();
      referenceInput = (String) _referenceComboBox.getSelectedItem();
      seasonalityInput = (String) _seasonalityComboBox.getSelectedItem();
    }
    if (comboBox.equals(_locationComboBox))
    {
      Object temp = _locationComboBox.getSelectedItem();
      if (temp != null)
      {
        locationInput = temp.toString();
      }
      stateInput = (String) _activityComboBox.getSelectedItem();
      typeInput = (String) _variableTypeComboBox.getSelectedItem();
      parameterInput = (String) _parameterComboBox.getSelectedItem();
      referenceInput = (String) _referenceComboBox.getSelectedItem();
      seasonalityInput = (String) _seasonalityComboBox.getSelectedItem();
    }
    if (comboBox.equals(_referenceComboBox))
    {
      Object temp = _referenceComboBox.getSelectedItem();
      if (temp != null)
      {
        referenceInput = temp.toString();
      }
      stateInput = (String) _activityComboBox.getSelectedItem();
      typeInput = (String) _variableTypeComboBox.getSelectedItem();
      parameterInput = (String) _parameterComboBox.getSelectedItem();
      locationInput = (String) _locationComboBox.getSelectedItem();
      seasonalityInput = (String) _seasonalityComboBox.getSelectedItem();
    }
    if (comboBox.equals(_seasonalityComboBox))
    {
      Object temp = _seasonalityComboBox.getSelectedItem();
      if (temp != null)
      {
        seasonalityInput = temp.toString();
      }
      stateInput = (String) _activityComboBox.getSelectedItem();
      typeInput = (String) _variableTypeComboBox.getSelectedItem();
      parameterInput = (String) _parameterComboBox.getSelectedItem();
      locationInput = (String) _locationComboBox.getSelectedItem();
      referenceInput = (String) _referenceComboBox.getSelectedItem();
    }

    // fillForm applies all six filters together, not just the changed one.
    fillForm(stateInput, typeInput, parameterInput, locationInput, referenceInput,
        seasonalityInput);
    tableEditFlag = false;

  }

  /**
   * Fills the table using the chosen filter settings and the list of
   * all Monte Carlo random variables.
   * @param stateInput active state filter
   * @param typeInput chosen random variable type filter
   * @param parameterInput chosen variable description filter
   * @param locationInput chosen location filter
   * @param referenceInput chosen distribution reference filter
   * @param seasonalityInput chosen distribution seasonality filter
   */
  private void fillForm(String stateInput, String typeInput, String parameterInput,
                        String locationInput, String referenceInput, String seasonalityInput)
  {
    // Walks the full list in order, so the shown rows keep the list's relative order.
    int size = _variableList.size();
    final List<MCInputVariable> filteredVars = new ArrayList<MCInputVariable>();
    
    for(int row = 0; row < size; row++)
    {
      MCInputVariable var = _variableList.get(row);
      
      // Each test drops the variable when its value fails the filter; a blank or null filter
      // passes everything.
      if (!passesFilter(var.isActive(), stateInput))
      { 
    	  continue;
      }
      if (!passesFilter(var.getType(), typeInput))
      { 
    	  continue;
      }
      if (!passesFilter(var.getParameter(), parameterInput))
      { 
    	  continue;
      }
      if (!passesFilter(var.getLocation(), locationInput))
      { 
    	  continue;
      }
      // The reference and seasonality tests apply only to stochastic variables; script variables
      // skip them and stay visible whatever those two filters hold.
      if (var instanceof MCInputStochasticVariableImpl && !passesFilter(((MCInputStochasticVariableImpl)var).isRelative(), referenceInput)) 
      { 
    	  continue;
      }
      // Variables that are neither stochastic nor script are not shown, whatever the filters.
      if ( !(var instanceof MCInputStochasticVariableImpl) && !(var instanceof MCInputScriptVariable))  
      { 
    	  continue;
      }
      if (var instanceof MCInputStochasticVariableImpl && !passesFilter(((MCInputStochasticVariableImpl)var).isSeasonal(), seasonalityInput))
      { 
    	  continue;
      }
      if ( !(var instanceof MCInputStochasticVariableImpl) && !(var instanceof MCInputScriptVariable))  
      { 
    	  continue;
      }
      
      filteredVars.add(var);
    }
    // Replacing the model's rows fires a data change, which the table listener ignores because
    // tableEditFlag is set; the warnings are refreshed here instead.
    _inputTableModel.setMCVariables(filteredVars);
    checkAllWarnings();
  }

  private boolean passesFilter(Boolean value, String filterInput)
  {
	  // "Active", "Relative" and "Seasonal" match true; any other non-empty filter matches false.
	  // Example: isRelative() true with filter "Absolute" fails, false with "Absolute" passes, and
	  // isActive() false with "Inactive" passes.
	  if (filterInput == null || filterInput.isEmpty())
		  return true;
	  
	  // A null value fails any non-empty filter.
	  if (value == null)
		  return false;
	  
	  if (value == false)
	  {
		  if (STATE_ACTIVE.equals(filterInput) || filterInput.equals(REFERENCE_RELATIVE) || filterInput.equals(SEASONALITY_SEASONAL))
			  return false;
	  }
	  else
	  {
		  if (!STATE_ACTIVE.equals(filterInput) && !filterInput.equals(REFERENCE_RELATIVE) && !filterInput.equals(SEASONALITY_SEASONAL))
			  return false;
	  }
	  
	  return true;
  }
  
  private boolean passesFilter(int value, String filterInput)
  {
	  // Matches a type code against a type name using the same numbering as getVariableType.
	  // Negative codes and codes without a case here, such as those shown as Script, fail any
	  // non-empty filter. Example: code 2 passes "Lookback" and fails "Rating Curve".
	  if (filterInput == null || filterInput.isEmpty())
		  return true;
	  
	  if (value < 0)
		  return false;
	  
	  if (value == 0 && filterInput.equals(VAR_TYPE_TIMESERIES))
		  return true;
	  if (1 == value && filterInput.equals(VAR_TYPE_RULE_PARAM))
		  return true;
	  if (2 == value && filterInput.equals(VAR_TYPE_LOOKBACK))
		  return true;
	  if (3 == value && filterInput.equals(VAR_TYPE_RATING_CURVE))
		  return true;
	  if (4 == value && filterInput.equals(VAR_TYPE_TS_MULTIPLIER))
		  return true;
	  
	  return false;
  }
  
  /**
   * Compares a value with a filter to see if they match.
   * The possible cases are:
   *   - String filter is either empty or null, always return true
   *   - Value is null (not yet set), always return false
   *   - Name filter is not null but name value is, always return false
   *   - Name filter and name value are both not null, return false if the value does not
   *   match the filter (ignoring case) and true otherwise.
   * @param name the value to check if it matches the filter
   * @param filterInput the String used as the filter
   * @return true if the value matches the filter, false otherwise
   */
  private boolean passesFilter(String name, String filterInput)
  {
	  if (filterInput == null || filterInput.isEmpty())
		  return true;
	  
	  if (name == null)
		  return false;

	  // The comparison ignores case, so "flow" passes a "Flow" filter.
	  return name.equalsIgnoreCase(filterInput);
  }
  
  /**
   * Adds a new random variable to the list by adding the variable to the table.
   * Opens the MC variable wizard of different categories of random variables to choose from.
   */
  public void addButtonAction()
  {
    // Works only when the panel sits inside an AlternativeEditor, which becomes the wizard's
    // owner.
    Window w = SwingUtilities.windowForComponent(this);
    if(w instanceof AlternativeEditor)
    {
      AlternativeEditor pew = (AlternativeEditor) w;
      // Add is refused while the edit wizard is showing, and an Add wizard that is already showing
      // is brought forward rather than duplicated.
      if( _editWizardDlg != null && _editWizardDlg.isVisible())
      {
        JOptionPane.showMessageDialog(pew, "There is already a Random Variable Editor opened.  Please close the open"
            + " editor before Adding a Variable", "Multiple Editors", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      else if(_wizardDlg != null && _wizardDlg.isVisible())
      {
        _wizardDlg.toFront();
        return;
      }
      
      // The wizard gets this panel and null in place of variables, unlike editButtonAction, which
      // passes the variables it edits.
      _wizardDlg = new MCVariableWizardDialog(pew, false, this);
      _wizardDlg.setSize(800, 700);
      _wizardDlg.fillPanels(_alt, null);
      _wizardDlg.setVisible(true);
    }
  }
  
  /**
   * Opens the correlation dialog and marks the table as modified.
   */
  public void correlationButtonAction()
  {
    // Same owner rule as Add; no check is made for other open dialogs.
    Window w = SwingUtilities.windowForComponent(this);
    if(w instanceof AlternativeEditor)
    {
      AlternativeEditor pew = (AlternativeEditor) w;
      
      CorrelationMatrixDialog correlationDialog = new CorrelationMatrixDialog(pew, this, "Correlation Matrix", _alt);
      correlationDialog.setSize(1000, 500);
      correlationDialog.setVisible(true);
      // The table is marked modified once setVisible returns, whatever was done in the dialog.
      _inputTable.setModified(true);
    }
  }
  
  public void checkDependenciesButtonAction()
  {
		Window w = SwingUtilities.windowForComponent(this);
		if(w instanceof AlternativeEditor)
		{
			AlternativeEditor pew = (AlternativeEditor) w;

			// An empty dependency matrix means no variable names any input, so an error is shown
			// instead of the diagram.
			if (getDepencyMatrix().getAllEntries().isEmpty())
			{
				JOptionPane.showMessageDialog(pew, "No dependent variables have been defined. Cannot draw dependency diagram.", "Error!", JOptionPane.ERROR_MESSAGE);

				return;
			}

			DependencyGraphDialog dependencyDialog = new DependencyGraphDialog(pew, this);
			dependencyDialog.setSize(1500, 750);
			dependencyDialog.setVisible(true);
		}
  }
  
  public int getSelectedRow()
  {
    // Returns a row of the shown, possibly filtered table, not an index into getInputVariableList.
    return _inputTable.getSelectedRow();
  }
  
  public int[] getSelectedRows()
  {
    // Indices are view rows, as with getSelectedRow.
    return _inputTable.getSelectedRows();
  }
  
  /**
   * Adds a stochastic variable to row i.  If no specific row is given, the row will be
   * set to the next available empty row.
   * @param i the table row to add the variable to, or -1 if it is to be added to the end
   * @param var the Monte Carlo variable to add
   */
  public void addVariable(int i, MCInputStochasticVariableImpl var)
  {
    // A -1 index means append. A lone row whose Type cell is null, empty or a single space counts
    // as an empty placeholder and is overwritten at row 0. Otherwise the new variable goes after
    // the last variable in the full list.
    if(i==-1)
    {
      if (_inputTable.getRowCount() == 1)
      {
        Object obj = _inputTable.getValueAt(0, 1);
        if (obj == null)
        {
          i = 0;
        }
        else if(obj instanceof String)
        {
          if (((String) obj).isEmpty() || ((String) obj).equals(" "))
          {
            i = 0;
          }
          else
          {
            i = _variableList.size();
          }
        }
        else
        {
          i = _variableList.size();
        }
      }
      else
      {
        i = _variableList.size();
      }
    }

    // After placement the warnings are refreshed; the model's row event also reaches the table
    // listener, which rebuilds the combos and warnings as well.
    addVariableToListandTable(i, var);
    checkAllWarnings();
  }
  
  /**
   * Adds a variable to the Monte Carlo variable list and the table at row i.
   * @param i the row to add the variable to
   * @param var the variable to add
   */
  private void addVariableToListandTable(int i, MCInputVariableImpl var)
  {
	  // When i equals the list size, the variable is appended to both the list and the model.
	  // Otherwise it replaces, in both, the variable that row i shows.
	  if (_variableList.size() == i || (_variableList.size()<i && _variableList.get(i) == null))
	  {
		  // Appends at the end of both; the model's addVariable also appends when i is past its
		  // last row, which happens when filters hide rows.
		  _variableList.add(i, var);
		  _inputTableModel.addVariable(var, i);
	  }
	  else
	  {
		  // Row i is a view row, so indexOf finds the shown variable's real position in the full
		  // list. Example: list [A, B, C] with only C shown: replacing row 0 with C2 finds C at 2
		  // and sets list[2] = C2, and the model replaces its row 0. If the row's variable is not
		  // in the list, position i is used.
		  int index = _variableList.indexOf(_inputTableModel.getVariableAt(i));
		  _variableList.set(index < 0 ? i : index, var);
		  _inputTableModel.setVariable(var, i);
	  }
  }
  
  final Object getDistributionName(MCInputStochasticVariableImpl random)
  {
	  // Maps the distribution code to a display name by a chain of equality tests.
	  Object value = "";
	  
	  // Any other distribution code shows as an empty string.
	  if (random.getDistributionType() == MCInputStochasticVariableImpl.DISCRETE)
	  {
		  value = DIST_TYPE_DISCRETE;
	  }
	  else if (random.getDistributionType() == MCInputStochasticVariableImpl.NORMAL)
	  {
		  value = DIST_TYPE_NORMAL;
	  }
	  else if (random.getDistributionType() == MCInputStochasticVariableImpl.UNIFORM)
	  {
		  value = DIST_TYPE_UNIFORM;
	  }
	  else if (random.getDistributionType() == MCInputStochasticVariableImpl.TRIANGULAR)
	  {
		  value = DIST_TYPE_TRIANGULAR;
	  }
	  else if (random.getDistributionType() == MCInputStochasticVariableImpl.LOG_NORMAL)
	  {
		  value = DIST_TYPE_LOG_NORMAL;
	  }
	  else if (random.getDistributionType() == MCInputStochasticVariableImpl.LOG_NORMAL10)
	  {
		  value = DIST_TYPE_LOG_NORMAL_10;
	  }
	  else if (random.getDistributionType() == MCInputStochasticVariableImpl.GAMMA)
	  {
		  value = DIST_TYPE_GAMMA;
	  }
	  else if (random.getDistributionType() == MCInputStochasticVariableImpl.EMPIRICAL)
	  {
		  // empirical distributions with step interpolation are shown as discrete
		  if (random.getDist() instanceof SeasonalContinuousDistribution)
		  {
    		  // A seasonal wrapper is unwrapped to its inner distribution, which is cast to
    		  // EmpiricalDist; the other branch casts the distribution directly.
    		  SeasonalContinuousDistribution seasonalDist = (SeasonalContinuousDistribution) random.getDist();
    		  EmpiricalDist emp = (EmpiricalDist) seasonalDist.getDist();
    		  if(emp.getInterpType() == EmpiricalDist.InterpType.STEP)
    		  {
    			  value = DIST_TYPE_DISCRETE;
    		  }
    		  else
    		  {
    			  value = DIST_TYPE_EMPIRICAL;
    		  }
		  }
		  else
		  {
			  EmpiricalDist emp = (EmpiricalDist) random.getDist();
  		    if(emp.getInterpType() == EmpiricalDist.InterpType.STEP)
  		    {
  			  value = DIST_TYPE_DISCRETE;
  		    }
  		    else
  		    {
  			  value = DIST_TYPE_EMPIRICAL;
  		    }
		  }
	  }
	  
	  return value;
  }
  
  /**
   * Adds a Monte Carlo script variable to row i.  If no specific row is given, the row will be
   * set to the next available empty row.
   * @param i the table row to add the variable to, or -1 if it is to be added to the end
   * @param var the Monte Carlo variable to add
   */
  public void addVariable(int i, MCInputScriptVariable var)
  {
    // Places the script variable by the same -1 rule as the stochastic overload: a lone
    // placeholder row is overwritten, otherwise the variable is appended.
    if(i==-1)
    {
      if (_inputTable.getRowCount() == 1)
      {
        Object obj = _inputTable.getValueAt(0, 1);
        if (obj == null)
        {
          i = 0;
        }
        else if(obj instanceof String)
        {
          if (((String) obj).isEmpty() || ((String) obj).equals(" "))
          {
            i = 0;
          }
          else
          {
            i = _variableList.size();
          }
        }
        else
        {
          i = _variableList.size();
        }
      }
      else
      {
        i = _variableList.size();
      }
    }

    addVariableToListandTable(i, var);
    checkAllWarnings();
  }
  
  /**
   * Determines the integer value of a type of variable based on its text name.
   * @param type the text name of the variable
   * @return the integer value for the specified variable type
   */
  public static int getVariableType(String type)
  {
    // Inverse of getVariableTypeString for the five named types; anything else, "Script" included,
    // gives 5.
    int i = -1;
    if (type.equals(VAR_TYPE_TIMESERIES))
    {
      i = 0;
    }
    else if (type.equals(VAR_TYPE_RULE_PARAM))
    {
      i = 1;
    }
    else if (type.equals(VAR_TYPE_RATING_CURVE))
    {
      i = 3;
    }
    else if (type.equals(VAR_TYPE_TS_MULTIPLIER))
    {
      i = 4;
    }
    else if (type.equals(VAR_TYPE_LOOKBACK))
    {
      i = 2;
    }
    else
    {
      i = 5;
    }

    return i;
  }
  
  /**
   * Removes the currently selected random variables from both the list of
   * all variables and the input table.  User will receive a warning
   * if they choose to remove the random variables while the variable
   * editor is currently open.
   */
  public void removeButtonAction()
  {
    // selected rows of the table to remove
    int[] index = _inputTable.getSelectedRows(); 

    // Removal is refused while the edit wizard is showing, before any confirmation is asked.
    if(_editWizardDlg != null && _editWizardDlg.isVisible())
    {
      JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), "Please close the Variable Editor before removing "
          + "a Variable", "Warning", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    //add confirmation dialog
    String message = "OK to remove the selected Input Variables?";
    String title = "Confirm Removal";

    // Nothing is removed unless the user answers Yes.
    int button = JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(this), message, title,
        JOptionPane.YES_NO_OPTION);
    if (button != JOptionPane.YES_OPTION)
    {
      return;
    }

    // Rows are removed from the last selected to the first so the indices still to be removed stay
    // valid. Example: with rows 2, 3 and 4 selected, deleting 4 then 3 then 2 leaves the lower
    // rows in place; deleting 2 first would shift row 3 up to 2.
    for (int i = index.length - 1; i >= 0; i--)
    {
      // -1 stands for no selection and ends the removal.
      if(index[i]==-1)
          return;
      MCInputVariable var = _inputTableModel.deleteVariable(index[i]);
      if (var != null)
      {
        // The model returns the removed object, which is then removed from the full list; the
        // panel is marked modified only when the list actually held it.
        if(_variableList.remove(var))
        {
          setModified(true);
        }
      }
    }
    checkAllWarnings();
  }
  
  /**
   * Fully deletes a variable from both the table and the list of all variables.
   * @param row the row of the variable to be deleted
   */
  public void deleteVariable(int row)
  {
    // Selects the row first, then removes it from the model and the matching variable from the
    // full list.
    _inputTable.setSelectedIndices(new int[]{row});
    MCInputVariable var = _inputTableModel.deleteVariable(row); 
    if (var != null)
    {
      _variableList.remove(var);
    }
  }
  
  /**
   * Opens the MC variable wizard to edit the currently selected random variables.
   */
  public void editButtonAction()
  {
    // the table row to edit
    int editRow = _inputTable.getSelectedRow(); 
    if (editRow == -1)
    {
      return;
    }

    // Collects the variables the wizard edits: for a grouped row (group number above 0) every
    // variable in the full list with that group number, hidden ones included; otherwise just that
    // row's variable. Example: editing a row in group 3 also brings in the other group-3 variables
    // even if they are filtered out.
    List<MCInputVariable> stochasticList = new ArrayList<MCInputVariable>();
    MCInputVariableImpl editVar = (MCInputVariableImpl) _inputTableModel.getVariableAt(editRow);
    if(editVar.getGroupNumber()>0)
    {
      for(int i=0; i<_variableList.size(); i++)
      {
        if(_variableList.get(i).getGroupNumber()==editVar.getGroupNumber())
        {
          stochasticList.add((MCInputVariable) _variableList.get(i));
        }
      }
    }
    else
    {
      stochasticList.add((MCInputVariable) editVar);
    }
    
    // The wizard takes an array, so the collected list is copied into one.
    MCInputVariableImpl[] stochasticVar = new MCInputVariableImpl[stochasticList.size()];
    for(int i=0; i<stochasticList.size(); i++)
    {
      stochasticVar[i] = (MCInputVariableImpl) stochasticList.get(i);
    }
    
    if(_variableList==null || editVar==null)
    {
      return;
    }
    
    // With several rows selected, editing goes on only when they pass checkInputConsistency; the
    // group collected above is not part of that check.
    if(!checkInputConsistency())
    {
      return;
    }
    
    Window w = SwingUtilities.windowForComponent(this);
    if(w instanceof AlternativeEditor)
    {
      // While the edit wizard is showing for another row, editing a different row is refused.
      if( _editWizardDlg != null && _editWizardDlg.isVisible() && editRow != _editWizardRow)
      {
        JOptionPane.showMessageDialog(w, "There is already a row being edited.  Please close the open"
            + " editor before editing a different row", "Multiple Editors", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      _editWizardRow = editRow;
      AlternativeEditor pew = (AlternativeEditor) w;
      // The Add wizard blocks editing; an edit wizard already showing for this row is brought
      // forward.
      if( _wizardDlg != null && _wizardDlg.isVisible())
      {
        JOptionPane.showMessageDialog(w, "There is already a Random Variable Editor opened.  Please close the open"
            + " editor before editing a row", "Multiple Editors", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      else if(_editWizardDlg != null && _editWizardDlg.isVisible())
      {
        _editWizardDlg.toFront();
        return;
      }
      
      // A new edit wizard is filled with the alternative and the collected variables.
      _editWizardDlg = new MCVariableWizardDialog(pew, false, this);
      _editWizardDlg.setSize(800, 700);
      _editWizardDlg.fillPanels(_alt, stochasticVar);
      _editWizardDlg.setVisible(true);
    } 
      
  }
  
  private boolean checkInputConsistency()
  {
    // A single selected row needs no checks.
    int[] selectedRows = _inputTable.getSelectedRows();
    if(selectedRows.length == 1)
    {
      return true;
    }
    // the rows shown may be filtered, so each row is turned into its index in the full list
    for(int i=0; i<selectedRows.length; i++)
      selectedRows[i] = _variableList.indexOf(_inputTableModel.getVariableAt(selectedRows[i]));
    
    // Every selected variable must be stochastic and relative; the first failing row shows a
    // warning and returns false.
    for(int i=0; i<selectedRows.length; i++)
    {
      if(!(_variableList.get(selectedRows[i]) instanceof MCInputStochasticVariableImpl))
      {
        JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), "Multiple variables have been selected, but " +
            "not all selected variables are group editable. Please select consistent relative variables when group editing.", "Editor Warning", JOptionPane.WARNING_MESSAGE);
        return false;
      }
      else if(!((MCInputStochasticVariableImpl)_variableList.get(selectedRows[i])).isRelative())
      {
        JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), "Multiple variables have been selected, but " +
            "not all selected variables are of relative reference. Please select consistent relative variables when group editing.", "Editor Warning", JOptionPane.WARNING_MESSAGE);
        return false;
      }
    }
    
    // All must share the first variable's type code, then its distribution type code.
    int varType = _variableList.get(selectedRows[0]).getType();
    for(int i=1; i<selectedRows.length; i++)
    {
      if(_variableList.get(selectedRows[i]).getType() != varType)
      {
        JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), "Multiple variables have been selected, but " +
            "not all selected variables of the same type. Please select consistent relative variables when group editing.", "Editor Warning", JOptionPane.WARNING_MESSAGE);
        return false;
      }
    }
    
    int distType = ((MCInputStochasticVariableImpl)_variableList.get(selectedRows[0])).getDistributionType();
    for(int i=1; i<selectedRows.length; i++)
    {
      if(((MCInputStochasticVariableImpl)_variableList.get(selectedRows[i])).getDistributionType() != distType)
      {
        JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), "Multiple variables have been selected, but " +
            "not all selected variables have the same distribution type. Please select consistent relative variables when group editing.", "Editor Warning",JOptionPane.WARNING_MESSAGE);
        return false;
      }
    }
    
    // For a seasonal distribution, parameters are compared at each season time of the first
    // variable: every selected distribution is set to that time, then compared. setTime changes
    // which season each reports, so afterwards each is left at the last time in that list.
    if(((MCInputStochasticVariableImpl)_variableList.get(selectedRows[0])).getDist() instanceof SeasonalContinuousDistribution)
    {
      SeasonalContinuousDistribution seasonalDist = 
          (SeasonalContinuousDistribution) ((MCInputStochasticVariableImpl)_variableList.get(selectedRows[0])).getDist();
      List<HecTime> times = seasonalDist.getHecTimes();
      for(HecTime time: times)
      {
        for(int i=0; i<selectedRows.length; i++)
        {
          ((SeasonalContinuousDistribution)(((MCInputStochasticVariableImpl)_variableList.get(selectedRows[i])).getDist())).setTime(time);
        }
        double[] paramVals = ((MCInputStochasticVariableImpl)_variableList.get(selectedRows[0])).getDist().getParamVals();
        for(int i=1; i<selectedRows.length; i++)
        {
          for(int j=0; j<paramVals.length; j++)
          {
            double diff = Math.abs(((MCInputStochasticVariableImpl)_variableList.get(selectedRows[i])).getDist().getParamVals()[j] - paramVals[j]);
            // Parameters match when they differ by less than 0.001. Example: first variable [1.0,
            // 0.5] and another [1.0005, 0.5] pass; [1.002, 0.5] differs by 0.002 and fails.
            if(diff >= .001)
            {
              JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), "Multiple variables have been selected, but " +
                  "not all selected variables have the same distribution parameters. Please select consistent relative variables when group editing.",
                  "Editor Warning",JOptionPane.WARNING_MESSAGE);
              return false;
            }
          }
        }
      }
    }

    // A final comparison at each distribution's current parameters, which is the only parameter
    // check for non-seasonal distributions.
    double[] paramVals = ((MCInputStochasticVariableImpl)_variableList.get(selectedRows[0])).getDist().getParamVals();
    for(int i=1; i<selectedRows.length; i++)
    {
      for(int j=0; j<paramVals.length; j++)
      {
        double diff = Math.abs(((MCInputStochasticVariableImpl)_variableList.get(selectedRows[i])).getDist().getParamVals()[j] - paramVals[j]);
        if(diff >= .001)
        {
          JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), "Multiple variables have been selected, but " +
              "not all selected variables have the same distribution parameters. Please select consistent relative variables when group editing.",
              "Editor Warning",JOptionPane.WARNING_MESSAGE);
          return false;
        }
      }
    }
    return true;
  }

  public void fillPanel(MCAltPluginData data, RssAlt alt)
  {
    // clear resets the model, list and warning text before loading.
    clear();
    

    // A different alternative drops both wizards and their remembered visibility, and arms the
    // first-modification notice.
    if(this._alt != alt)
    {
    _wizardDlgWasVisible = false;
    _wizardDlg = null;
    _editWizardDlgWasVisible = false;
    _editWizardDlg = null;
    _firstTimeModified  = true;
    }
    
    _alt = alt;
    
    // With no data the panel stays empty but keeps the alternative.
    if(data==null)
      return;
    
    // The full list is the one the data returns, while the model gets a separate ArrayList with
    // the same variables, so later filtering does not touch the data's list.
    _variableList = data.getInputVariables();
      ArrayList<MCInputVariable> mcVars = new ArrayList<MCInputVariable>();
      mcVars.addAll(_variableList);
      _inputTableModel.setMCVariables(mcVars);

      checkAllWarnings();
  }

  public void savePanel(MCAltPluginData data)
  {
    // Any cell edit in progress is committed before the list is stored.
    _inputTable.commitEdit(true);
    
    if(data==null)
      data = new MCAltPluginData();
    
    // Stores the full list, filtered-out rows included.
    data.setInputVaribales(_variableList);
    
    // The correlation sets are copied from the alternative's current Monte Carlo data, as this
    // panel keeps no correlation field of its own.
    MCAltPluginData oldObject = (MCAltPluginData) _alt.getAltPluginData("Monte Carlo");
    if(oldObject != null)
    {
      data.setCorrelationMap(oldObject.copyCorrelationMap());
    }

    
    // Saving clears the modified state.
    setModified(false);
  }
  
  public List<MCInputStochasticVariableImpl> getStochasticInputVariableList()
  {
    List<MCInputStochasticVariableImpl> list = new ArrayList<MCInputStochasticVariableImpl>();
    for(MCInputVariableImpl v: _variableList)
    {
      if(v instanceof MCInputStochasticVariableImpl)
      {
        // Each stochastic variable is cloned before it is returned; script variables are left out.
        list.add((MCInputStochasticVariableImpl) v.clone());
      }
    }
    
    return list;
  }
  
  public List<MCInputVariableImpl> getInputVariableList()
  {
    // Returns the live full list, not a copy.
    return _variableList;
  }
  
  public TableModel getTableModel()
  {
    return _inputTable.getModel();
  }
  
  public int[] getGroupRows(int i)
  {
    // Finds shown rows whose group column equals i. Example: group cells [None, 2, 2, 3] and i = 2
    // give rows 1 and 2.
    List<Integer> rowList = new ArrayList<Integer>();
    for(int row=0; row<_inputTable.getRowCount(); row++)
    {
      // Column 7 holds "None" for ungrouped rows and an Integer otherwise.
      if(_inputTable.getValueAt(row, 7).equals("None"))
      {
        continue;
      }
      else if((double)((Integer)_inputTable.getValueAt(row, 7)).intValue()==i)
      {
        rowList.add(row);
      }
    }
    
    // When no row matches, the selected row is returned alone, which is -1 with no selection.
    if(rowList.isEmpty())
    {
      rowList.add(_inputTable.getSelectedRow());
    }
    
    int[] rows = new int[rowList.size()];
    for(int j=0; j<rows.length; j++)
    {
      rows[j] = rowList.get(j);
    }
    
    return rows;
  }
  
  public void checkAllWarnings()
  {
    // Rebuilds the full warning text from scratch each time.
    _warningText.setText(getWarnings());
    // Moves the caret to the start so the area scrolls back to the first warning.
    _warningText.setCaretPosition(0);
    _warningText.repaint();
    _warningText.revalidate();
    // Each registered wizard is then told to refresh its own warnings.
    if(!_listenerList.isEmpty())
    {
      for(MCVariableWizardDialog dlg: _listenerList)
      {
        dlg.refreshWarnings();
      }
    }
  }

  public void addWarningCheckListener(MCVariableWizardDialog dlg)
  {
    // Dialogs stay registered until removeWarningCheckListener; adding the same dialog twice
    // refreshes it twice.
    _listenerList.add(dlg);
  }

  public void removeWarningCheckListener(MCVariableWizardDialog dlg)
  {
    _listenerList.remove(dlg);
  }

  public void setAlt(RssAlt alt)
  {
    _alt = alt;
  }
  
  protected RssAlt getAlt()
  {
    return _alt;
  }

  @Override
  public void switchedFrom()
  {
    // Leaving the tab hides any open wizard and remembers which ones were showing.
    if(_editWizardDlg != null && _editWizardDlg.isVisible())
    {
      _editWizardDlg.setVisible(false);
      _editWizardDlgWasVisible = true;
    }
    else
    {
      _editWizardDlgWasVisible = false;
    }
    if(_wizardDlg != null && _wizardDlg.isVisible())
    {
      _wizardDlg.setVisible(false);
      _wizardDlgWasVisible = true;
    }
    else
    {
      _wizardDlgWasVisible = false;
    }
  }

  @Override
  public void switchedTo()
  {
    // Returning shows the Add wizard if it was showing, otherwise the edit wizard; at most one is
    // reopened.
    if(_wizardDlgWasVisible && _wizardDlg != null)
    {
      _wizardDlg.setVisible(true);
    }
    else if(_editWizardDlgWasVisible && _editWizardDlg != null)
    {
      _editWizardDlg.setVisible(true);
    }
  }
  
  final String getVariableTypeString(int type)
  {
    // Codes 0 to 4 give the named types; any other code shows as "Script".
    String typeString = "Script";
    
    switch(type)
    {
      case 0:
      {
        typeString = VAR_TYPE_TIMESERIES;
        break;
      }
      case 1:
      {
        typeString = VAR_TYPE_RULE_PARAM;
        break;
      }
      case 2:
      {
        typeString = VAR_TYPE_LOOKBACK;
        break;
      }
      case 3:
      {
        typeString = VAR_TYPE_RATING_CURVE;
        break;
      }
      case 4:
      {
        typeString = VAR_TYPE_TS_MULTIPLIER;
        break;
      }
    }
    
    return typeString;
  }
  
  @Override
  public void setModified(boolean modified)
  {
	  // Only the first true after fillPanel loaded a different alternative posts the parent's
	  // notice, later on the event queue; the flag is cleared at once so further changes do not
	  // repeat it.
	  if (modified && _firstTimeModified)
	  {
		  EventQueue.invokeLater(() -> _parentMCPanel.tellUserClearSelected("Input"));
		  _firstTimeModified = false;
	  }
	super.setModified(modified);
  }
  
  /**
   * Table model over the variables currently shown; the panel replaces its rows wholesale on
   * filtering and changes single rows through addVariable, setVariable and deleteVariable.
   */
  class MCVariableTableModel extends AbstractRmaTableModel
  {
    /**
     * Own list, filled by copying, so clearing it leaves the caller's list alone.
     */
    private final List<MCInputVariable> _mcVariableList = new ArrayList<MCInputVariable>();
    
    
    
    /**
     * Constructor.
     */
    MCVariableTableModel()
    {
      // m_columnNames is the base class's header array, set to the shared names.
      m_columnNames = COLUMN_NAMES;
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
      // Only the Active check box and the Edit button are editable.
      switch (column)
      {
      case 0:
      case 8:
                return true;
      default:
            return false;
      }
    }

    public Object getValueAt(int row, int column)
    {
      Object value = null;
      // Rows or columns out of range give null.
      if(row >= _mcVariableList.size() || column >= getColumnCount())
      {
        return value;
      }
      
      MCInputVariable var=_mcVariableList.get(row);

      switch (column)
      {
        case 0:
        {
          value = var.isActive();
          break;
        }
        case 1:
        {
          value = var.getType();
          // The int type code is turned into its display name.
          value = getVariableTypeString((int) value);
          break;
        }
        case 2:
        {
          value = var.getLocation();
          break;
        }
        case 3:
        {
          value = var.getParameter();
          break;
        }
        case 4:
        {
          // Non-stochastic variables show "None" for distribution, reference and group, and
          // "Constant" for seasonality.
          value = "None";
          if(var instanceof MCInputStochasticVariableImpl)
          {
            MCInputStochasticVariableImpl random = (MCInputStochasticVariableImpl) var;
            value = getDistributionName(random);
          }
          break;
        }
        case 5:
        {
          value = "None";
          if(var instanceof MCInputStochasticVariableImpl)
          {
            MCInputStochasticVariableImpl random = (MCInputStochasticVariableImpl) var;
            if (random.isRelative())
            {
              value = REFERENCE_RELATIVE;
            }
            else
            {
              value = REFERENCE_ABSOLUTE;
            }
          }
          break;
        }
        case 6:
        {
          value = SEASONALITY_CONSTANT;
          if(var instanceof MCInputStochasticVariableImpl)
          {
            MCInputStochasticVariableImpl random = (MCInputStochasticVariableImpl) var;
            if (random.isSeasonal())
            {
              value = SEASONALITY_SEASONAL;
            }
          }
          break;
        }
        case 7:
        {
          // Group numbers of 0 or less show as "None"; getGroupRows relies on this split between a
          // String and an Integer.
          value = "None";
          if(var instanceof MCInputStochasticVariableImpl)
          {
            int i = ((MCInputStochasticVariableImpl)var).getGroupNumber();
            if(i>0)
            {
              value = i;
            }
          }
          break;
        }
        case 8:
        {
          // The text shown on each row's Edit button.
          value = "Edit";
          break;
        }
      }
      
      return value;
    }

    @Override
    public int getColumnCount()
    {
      return m_columnNames.length;
    }

    @Override
    public int getRowCount()
    {
      return _mcVariableList.size();
    }

    @Override
    public void setValueAt(Object value, int row, int col)
    {
      // Out-of-range cells and null values are ignored.
      if (row >= _mcVariableList.size() || col >= getColumnCount())
      {
        return;
      }
      if (value == null)
      {
        return;
      }

      MCInputVariable historic = _mcVariableList.get(row);

      switch (col)
      {
        case 0:
                // Only column 0 is stored: the value's text is parsed as a boolean, so "true" in
                // any case gives true and anything else false. The cell-update event reaches the
                // panel's table listener, which rechecks warnings.
                historic.setActive(Boolean.parseBoolean(value.toString()));
                fireTableCellUpdated(row, col);
              break;
        default:
          break;
      }
    }
    
    public void setMCVariables(List<MCInputVariable> mcVariables)
    {
      // Replaces the rows with a copy of the given list; null gives an empty table.
      _mcVariableList.clear();
      if(mcVariables != null)
      {
        _mcVariableList.addAll(mcVariables);
      }
      // A data change event goes to the table listener, which skips its work only while
      // tableEditFlag is set.
      fireTableDataChanged();
    }
    
    public MCInputVariable getVariableAt(int row)
    {
      // Out-of-range rows, including -1 for no selection, give null.
      if (row < 0 || row >= _mcVariableList.size())
      {
        return null;
      }
      return _mcVariableList.get(row);
    }
    
    public void addVariable(MCInputVariable variable, int index)
    {
    	// An index at or past the end appends; otherwise the variable is inserted and later rows
    	// move down.
    	if(index >= _mcVariableList.size())
    	{
    		_mcVariableList.add(variable);
    		fireTableRowsInserted(getRowCount(), getRowCount());
    		return;
    	}
    	
    	_mcVariableList.add(index, variable);
    	fireTableRowsInserted(index, index);
    }
    
    public void setVariable(MCInputVariable variable, int index)
    {
    	// An index at or past the end appends instead of replacing.
    	if(index >= _mcVariableList.size())
    	{
    		_mcVariableList.add(variable);
    		fireTableRowsInserted(getRowCount(), getRowCount());
    		return;
    	}
    	
    	_mcVariableList.set(index, variable);
    	fireTableRowsUpdated(index, index);
    }
    
    public MCInputVariable deleteVariable(int index)
    {
      // An index past the end gives null and changes nothing.
      if(index >= _mcVariableList.size())
      {
        return null;
      }
      
      MCInputVariable var = _mcVariableList.remove(index);
      fireTableRowsDeleted(index, index);
      return var;
    }
  }
}
