/*
 * Swing panel for choosing which demand rules a yield analysis maximizes. The user picks from a
 * filterable list of the alternative's water supply or hydropower rules, sets a tolerance for each
 * picked rule, and chooses a storage zone and tolerance for each reservoir those rules touch.
 * fillPanel loads an analysis: it sets the radio buttons, lists the available rules through
 * fillTable, and fills the selected-rules and reservoir tables while building _ruleRefList and
 * _reservoirList. _ruleRefList is kept in the same order as the selected-rules rows, so row i is
 * read back as _ruleRefList.get(i) in tooltips, deselection and savePanel. savePanel commits
 * pending edits and writes the rules, tolerances and zone refs back into the analysis. fillPanel
 * must first be given a non-null alternative, because fillTable, ruleTypeRadioAction and the table
 * updates all read _alternative.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirYieldAnalysis;
import hec.rss.model.RssAlt;
import hec.rss.model.StorageZone;
import hec.rss.model.StorageZoneRef;
import hec.rss.model.YieldAnalysis;
import hec.rss.model.YieldAnalysisRuleRef;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.list.RmaListModel;
import rma.swing.table.RmaTableModel;
import rma.swing.table.WildcardRowFilter;

/** Panel for selecting the demand rules to maximize in a yield analysis,
    together with their tolerances and the reservoir zones they use.
    @see rma.swing.RmaJTable
    @see AlternativeEditor
*/
public class YieldDemandRulePanel extends JPanel {
    
    /**
     * Grouped in one ButtonGroup. The selected button decides which rule list fillTable shows and
     * whether tolerances in the selected-rules table use the power or the flow parameter.
     */
    private RmaJRadioButton _waterSupplyRulesRadio, _hydropowerRulesRadio;
    /**
     * Holds everything below the radio row: the filter combos, the three tables and the Select and
     * Deselect buttons.
     */
    private EnabledJPanel _contentPanel;
    /**
     * Editable combos whose text filters columns 0, 1 and 2 of the available-rules table. A
     * trailing wildcard is appended, so each entry matches as a prefix pattern.
     */
    private RmaJComboBox  _nameFilterCombo,  _ruleFilterCombo, _ruleTypeFilterCombo;
    /**
     * Available rules. Column 0 holds the YieldAnalysisRuleRef object itself, not a string, so
     * selection, tooltips and fillCombos read the ref straight from that cell.
     */
    private RmaJTable _avalibleRulesTable;
    /**
     * Model behind the available-rules table. It is indexed by model rows, so view rows from the
     * sorter must be converted before use.
     */
    private RmaTableModel	_elementTableModel;
    private JButton _selectButton, _deselectButton;
    /**
     * One row per reservoir: reservoir element, operation set, storage zone (a per-row combo of
     * the set's zones) and storage tolerance.
     */
    private RmaJTable _resZoneTable;
    /**
     * Marked unmodified after each fillPanel.
     */
    AlternativeEditor _editor;
    /**
     * _il and _al are kept in fields so fillCombos can detach and re-attach the same instances
     * while it swaps the combo models.
     */
    private ItemListener _il;
    private ActionListener _al;
    /**
     * Supplies the rule lists, the unit system and each reservoir's chosen operation set. It stays
     * null until fillPanel receives a non-null alternative.
     */
    private RssAlt _alternative;
    /**
     * Refs in the same order as the rows of _selectedRulesTable. Row i of that table corresponds
     * to element i here.
     */
    private List<YieldAnalysisRuleRef> _ruleRefList;
    /**
     * Reservoirs that already have a row in _resZoneTable. updateReservoirTable checks it so that
     * each reservoir gets at most one row.
     */
    private List<ReservoirElement> _reservoirList;
    private RmaJTable _selectedRulesTable;
	/**
	 * Parameter ids for the tolerance column: flow for water supply rules, power for hydropower
	 * rules.
	 */
	private int _paramFlow = Parameter.PARAMID_FLOW;
	private int _paramPower = Parameter.PARAMID_POWER;

    /**
     * Creates the controls and wires the listeners. The tables stay empty until fillPanel is
     * called.
     */
    public YieldDemandRulePanel(AlternativeEditor editor) {       	
        
        super();
        this.setLayout(new GridBagLayout());
        _editor = editor;
        setBorder(new TitledBorder("Select \"Demand\" Rule to Maximize"));
        
        //initialize controls
        buildControls();        
        
        // Must run after buildControls, because every listener is attached to a component that
        // buildControls creates.
        this.addListeners();
                        
    }
    /**
        Builds each control panel and control.
     */
    public void buildControls(){
        // Layout: the radio row sits at grid row 0 of this panel and _contentPanel at row 1.
        // Inside _contentPanel, the filter label is at row 0, the combos at row 1, the available
        // table at row 3, the note and Select at row 4, the selected table at row 7, Deselect at
        // row 8 and the reservoir table at row 9.
        JPanel panel;
        GridBagConstraints gridBagConstraints;
        //select  rules to maximize
        panel = new JPanel(new GridBagLayout());        		
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;        				
        gridBagConstraints.weightx = 1.0;		
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(0,0,0,0);               				
        add(panel, gridBagConstraints);
        
        _waterSupplyRulesRadio = new RmaJRadioButton("Water Supply Rules");
        
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;        				
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.insets(5,5,5,5);
		panel.add(_waterSupplyRulesRadio, gridBagConstraints);
		
		_hydropowerRulesRadio = new RmaJRadioButton("Hydropower Rules");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.insets(5,5,5,5);
		panel.add(_hydropowerRulesRadio, gridBagConstraints);
        
        // Once one radio is set, the group keeps exactly one selected. Neither is selected until
        // fillPanel sets one.
        ButtonGroup rulesGroup = new ButtonGroup();        
        rulesGroup.add(_waterSupplyRulesRadio);
        rulesGroup.add(_hydropowerRulesRadio);
     
        _contentPanel = new EnabledJPanel(new GridBagLayout());        		
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;        				
        gridBagConstraints.weightx = 1.0;		
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(0,0,0,0);               				
        add(_contentPanel, gridBagConstraints);
        
        // create a lable box which is attached to the combobox          
        JLabel nameLabel = new JLabel("Filter");
        nameLabel.setDisplayedMnemonic('F');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.;
        gridBagConstraints.weighty = 0.;       					
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);               				
        _contentPanel.add( nameLabel, gridBagConstraints);
        
        panel = new JPanel(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(0,0,0,0);
        _contentPanel.add(panel, gridBagConstraints);
        
        // editable filter combo boxes       			        
        _nameFilterCombo = new RmaJComboBox();
        // The combos are editable so a typed pattern can be used as a filter, not only one of the
        // listed values.
        _nameFilterCombo.setEditable(true);
        nameLabel.setLabelFor(_nameFilterCombo);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);				
        panel.add( _nameFilterCombo, gridBagConstraints );                
        
        _ruleFilterCombo = new RmaJComboBox();
        _ruleFilterCombo.setEditable(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);               				
        panel.add( _ruleFilterCombo, gridBagConstraints);                
        
        _ruleTypeFilterCombo = new RmaJComboBox();
        _ruleTypeFilterCombo.setEditable(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);               				
        panel.add( _ruleTypeFilterCombo, gridBagConstraints);                                                                 
                
        String[]columnNames = {"Location","Rule","Rule Type"};
        // For RmaList-type columns, the tooltip is built from the ref in column 0 of the hovered
        // row and lists location, rule and rule type as HTML. A null cell gives an empty tooltip.
        _avalibleRulesTable = new RmaJTable( this, columnNames ) {
			@Override
			public String getToolTip(int row, int col){
				 switch(getColumnType(col))
				 {
					case RmaList:
					   Object obj = _avalibleRulesTable.getValueAt(row, 0);
					   if(obj != null){
						  YieldAnalysisRuleRef ref = (YieldAnalysisRuleRef)obj;
						  StringBuilder buf = new StringBuilder();
						  buf.append("<html>");
						  buf.append("<b>Location:</b> ");
						  buf.append(ref.getLocationName() + "<br>");
						  buf.append("<b>Rule:</b> ");
						  buf.append(ref.getRuleName() + "<br>");
						  buf.append("<b>Rule Type:</b> ");
						  buf.append(ref.getRuleTypeString() + "<br>");
						  return buf.toString();
					   }
					   else
						  return "";
					default:
					   return super.getToolTip(row, col);
				 }
			  };};
        _avalibleRulesTable.setEditable(false);
		_avalibleRulesTable.setAddRemoveEnabled(false);
		_avalibleRulesTable.setRowHeight(_avalibleRulesTable.getRowHeight()+5);
		// Only one rule can be picked at a time; selectLocationAction reads the single selected
		// row.
		_avalibleRulesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_avalibleRulesTable.setColumnSelectionAllowed(false);
		_avalibleRulesTable.setCellSelectionEnabled(false);
		_avalibleRulesTable.setRowSelectionAllowed(true);
                                       
		// The sorter attached here is what filterTable later gives its row filters. Once a filter
		// is active, getSelectedRow and getRowCount on the table count view rows, not model rows.
		_elementTableModel = (RmaTableModel) _avalibleRulesTable.getModel();		
        TableRowSorter sorter = new TableRowSorter(_elementTableModel); 
		_avalibleRulesTable.setRowSorter(sorter);
		 // This constraints object is the one last used for the rule-type combo and is reused from
		 // here on. Any field that is not set again keeps its earlier value; for example, the
		 // Select button below keeps weightx 1.0.
		 gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.75;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);  

        // add Components to this layout        		      
        _contentPanel.add(_avalibleRulesTable.getScrollPane(), gridBagConstraints);
        
        _selectButton = new JButton("Select");  
		_selectButton.setMnemonic('S');
        _selectButton.setEnabled(false);
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
        _contentPanel.add(_selectButton, gridBagConstraints);
        // A plain note label shown on the row of the Select button.
        JLabel checkBox = new JLabel("Yield alternatives require their demand rule "+
        		"value(s) to be updated prior to each simulation recompute");
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        _contentPanel.add(checkBox, gridBagConstraints);
		  
        		
		// The client's unit system is used for the first display. ruleTypeRadioAction and the row
		// builders later switch to the alternative's unit system.
		int displayUnitSystem = ClientApp.app().getClientUnitSystem();				
		// Column 0 shows a "location - rule" string and column 1 holds the tolerance as a
		// ParamDouble.
		_selectedRulesTable = new RmaJTable(this, new String []{"Selected Demand Rule", "Tolerance (%S)"}) {
			@Override
			public String getToolTip(int row, int col){
				 switch(getColumnType(col))
				 {
					case RmaList:
					   Object obj = _selectedRulesTable.getValueAt(row, 0);
					   if(obj != null){
						  // Column 0 holds only the label string, so the ref is looked up by row
						  // index in _ruleRefList, which is kept in table-row order.
						  YieldAnalysisRuleRef ref = _ruleRefList.get(row);
						  StringBuilder buf = new StringBuilder();
						  buf.append("<html>");
						  buf.append("<b>Location:</b> ");
						  buf.append(ref.getLocationName() + "<br>");
						  buf.append("<b>Rule:</b> ");
						  buf.append(ref.getRuleName() + "<br>");
						  buf.append("<b>Rule Type:</b> ");
						  buf.append(ref.getRuleTypeString() + "<br>");
						  return buf.toString();
					   }
					   else
						  return "";
					default:
					   return super.getToolTip(row, col);
				 }
			  };};
		// Only the tolerance column is editable. Its values are ParamDouble objects, edited
		// through the double cell editor set below.
		_selectedRulesTable.setColumnEnabled(true, 1);  //tolerance
		_selectedRulesTable.setAddRemoveEnabled(false);
		_selectedRulesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_selectedRulesTable.setRowHeight(_selectedRulesTable.getRowHeight()+5);
		_selectedRulesTable.setDoubleCellEditor(1);
		_selectedRulesTable.setUnitsHeaderRenderer();		
		// Column 0 carries no parameter. Column 1 starts as flow and is switched to power by
		// ruleTypeRadioAction when hydropower rules are chosen.
		int [] colParams = new int[] {0, _paramFlow};

		_selectedRulesTable.setColumnParameters(colParams);
		_selectedRulesTable.setDisplayUnitsSystem(displayUnitSystem);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        _contentPanel.add(_selectedRulesTable.getScrollPane(), gridBagConstraints);
        
        _deselectButton = new JButton("Deselect");  
		_deselectButton.setMnemonic('D');
        _deselectButton.setEnabled(false);
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
        _contentPanel.add(_deselectButton, gridBagConstraints);
		
		// In an editable combo cell of column 1 or 2, the tooltip shows the cell value's text, so
		// a long set or zone name can be read in full.
		_resZoneTable = new RmaJTable( this, new String[]{ "Reservoir", "Operations Set", "Lower Limit \nof Con Pool", "Tolerance (%S)" } ) {
			@Override
			public String getToolTip(int rowIndex, int colIndex) {
			    if(getColumnType(colIndex) == ComboBox && this.isCellEditable(rowIndex, colIndex) 
			    		&&  (colIndex == 1 || colIndex ==2 )){
			        Object value = getValueAt(rowIndex, colIndex);
			        return value == null ? "" : value.toString();
			      } else return super.getToolTip(rowIndex, colIndex);
			  };
			};
			
		_resZoneTable.setEditable(false);
		_resZoneTable.setAddRemoveEnabled(false);
		_resZoneTable.setRowHeight(_resZoneTable.getRowHeight()+5);
		_resZoneTable.deleteCells();
		// The reservoir and operation set columns are not user-enabled. The set changes only
		// through updateReservoirZones.
		_resZoneTable.setColumnEnabled(false, 0);
		_resZoneTable.setColumnEnabled(false, 1);
		_resZoneTable.setUnitsHeaderRenderer();
		_resZoneTable.setDoubleCellEditor(3);
		// Only the tolerance column has a parameter (storage), so its header units and values
		// follow the display unit system.
		int [] zoneParams = new int[]{0,0,0, Parameter.PARAMID_STOR};
		_resZoneTable.setColumnParameters(zoneParams);
		_resZoneTable.setDisplayUnitsSystem(displayUnitSystem);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = RmaInsets.INSETS5505;
		_contentPanel.add(_resZoneTable.getScrollPane(), gridBagConstraints);
    }

    
    protected void addListeners() {
    	// An ItemListener fires for both deselection and selection, so switching radios calls
    	// ruleTypeRadioAction twice. Each call rebuilds from the current selection, so the result
    	// is the same.
    	_waterSupplyRulesRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				ruleTypeRadioAction();
				
			}});
    	
    	_hydropowerRulesRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				ruleTypeRadioAction();
			}});
    	
    	_selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {    			    				       	        
                selectLocationAction();    			    			
    		}
    	});
    	
    	_deselectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {    			    				       	        
				deselectLocationAction();    			    			
    		}
    	});
    	
    	// Selection changes only enable or disable the buttons; the actual work happens when a
    	// button is pressed.
    	_avalibleRulesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateSelectButtonStateAction();
				
			}
		});
    	
    	_selectedRulesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateDeselectButtonStateAction();
				
			}
		});
    	
    	// When a combo's text editor loses focus to anything other than a combo, the typed text is
    	// applied at once. The event source is the editor component, so filterTable takes its
    	// branch that reads all three editors.
    	FocusListener _fl = new FocusListener() {
    		// this method will have intentional empty body
			public void focusGained(FocusEvent e) {}

			public void focusLost(FocusEvent e) {
					Object leadComp = e.getOppositeComponent();
					Component comp =e.getComponent();
					
					if(!(leadComp instanceof JComboBox) && (comp instanceof JTextField)){
						//clicking on arrow will allow focuslost to bypass focus gained;
						if( (JTextField)comp == _nameFilterCombo.getEditor().getEditorComponent()||
								(JTextField)comp == _ruleFilterCombo.getEditor().getEditorComponent()||
										(JTextField) comp == _ruleTypeFilterCombo.getEditor().getEditorComponent() ){
							filterTable(e.getComponent());
						}					
					}
			}
		}; 
		
		// Stored in each combo's action map under the key "filter". It passes the editor component
		// as source, which sends filterTable to its editor-reading branch.
		Action _comboAction = new AbstractAction() { 
			public void actionPerformed(ActionEvent e) {
				filterTable(((RmaJComboBox) e.getSource()).getEditor().getEditorComponent());
			}
		};	
		
		// Enter typed in a combo editor filters with the editor as source, so uncommitted text in
		// all three editors is used.
		KeyListener _kl = new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
			}
			public void keyTyped(KeyEvent e) {
				char key = e.getKeyChar();
				if (key == KeyEvent.VK_ENTER) {
					filterTable(e.getSource());  
				}
			}
		};
		
		_nameFilterCombo.getActionMap().put("filter",_comboAction);
		_nameFilterCombo.getEditor().getEditorComponent().addKeyListener(_kl);
		
		_ruleFilterCombo.getActionMap().put("filter",_comboAction);
		_ruleFilterCombo.getEditor().getEditorComponent().addKeyListener(_kl);
		
		_ruleTypeFilterCombo.getActionMap().put("filter",_comboAction);
		_ruleTypeFilterCombo.getEditor().getEditorComponent().addKeyListener(_kl);
		
		// These listeners pass the combo itself as source. For that combo filterTable takes the
		// selected item, and for the other two it takes their selected items.
		_al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterTable(e.getSource());
			}
		};		
		
		_il = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				filterTable(e.getSource());
			}
		};
					
		_nameFilterCombo.addFocusListener(_fl);
		_ruleFilterCombo.addFocusListener(_fl);
		_ruleTypeFilterCombo.addFocusListener(_fl);
					
		_nameFilterCombo.addActionListener(_al);
		_ruleFilterCombo.addActionListener(_al);
		_ruleTypeFilterCombo.addActionListener(_al);
		_nameFilterCombo.addItemListener(_il);
		_ruleFilterCombo.addItemListener(_il);
		_ruleTypeFilterCombo.addItemListener(_il);			        
    }
    /**
     * Switches column 1 of the selected-rules table between flow and power units and relists the
     * available rules for the chosen type. Rows already in the selected table are left in place.
     */
    final void ruleTypeRadioAction(){
		int [] colParams = new int[] {0, _paramFlow};
		if(_hydropowerRulesRadio.isSelected()){
			colParams[1] = _paramPower;
		}
		_selectedRulesTable.setColumnParameters(colParams);
		_selectedRulesTable.setDisplayUnitsSystem(_alternative.getUnitSystem());
		fillTable();
    	
    }
    
    /**
     * Builds up to three wildcard row filters, one per column, and combines them with AND on the
     * sorter. The value for each column comes from the source combo's selected item, the other
     * combos' selected items, or, when the source is an editor component, from the text of all
     * three editors.
     */
    void filterTable(Object source) {
		
		String elemFilter = null, ruleFilter = null, typeFilter = null;
		if(source == _nameFilterCombo){
			Object obj =  _nameFilterCombo.getSelectedItem();
			if(obj != null)
				elemFilter = obj.toString();
			ruleFilter = (String) _ruleFilterCombo.getSelectedItem();
			typeFilter = (String) _ruleTypeFilterCombo.getSelectedItem();
		}
		else if(source == _ruleFilterCombo){
			Object obj =  _ruleFilterCombo.getSelectedItem();
			if(obj != null)
				ruleFilter = obj.toString();
			typeFilter = (String) _ruleTypeFilterCombo.getSelectedItem();
			elemFilter = (String) _nameFilterCombo.getSelectedItem();
		}
		else if(source == _ruleTypeFilterCombo){
			Object obj =  _ruleTypeFilterCombo.getSelectedItem();
			if(obj != null)
				typeFilter = obj.toString();
			elemFilter = (String) _nameFilterCombo.getSelectedItem();
			ruleFilter = (String) _ruleFilterCombo.getSelectedItem();
		}
		else{ 
			// The source is an editor component here, so the text currently typed in each combo is
			// read, even if it has not yet become the selected item.
			typeFilter = (String) _ruleTypeFilterCombo.getEditor().getItem();
			elemFilter = (String) _nameFilterCombo.getEditor().getItem();
			ruleFilter = (String) _ruleFilterCombo.getEditor().getItem();
		}
		// A trailing "*" turns each entry into a prefix pattern: "Lake" becomes "Lake*". An empty
		// entry becomes "*" and still adds a filter; only a null value leaves its column
		// unfiltered.
		if (elemFilter != null && !elemFilter.endsWith("*")) elemFilter += "*";
		if (ruleFilter != null && !ruleFilter.endsWith("*")) ruleFilter += "*";
		if (typeFilter != null && !typeFilter.endsWith("*")) typeFilter += "*";
		List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object,Object>>(3);
		if (elemFilter != null && elemFilter.length()>0){          
			filters.add(new WildcardRowFilter(elemFilter, 0));
        }
        if (ruleFilter != null && ruleFilter.length()>0){            
        	filters.add(new WildcardRowFilter(ruleFilter, 1));            
        }
        if (typeFilter != null && typeFilter.length()>0){            
        	filters.add(new WildcardRowFilter(typeFilter, 2));
        }
        
        // With no filters, the row filter is cleared so every row shows again.
        if (filters.size() > 0){
        	RowFilter<Object,Object> andRowFilter = RowFilter.andFilter(filters);
        	((TableRowSorter)_avalibleRulesTable.getRowSorter()).setRowFilter(andRowFilter); 
		}
		else{
			((TableRowSorter)_avalibleRulesTable.getRowSorter()).setRowFilter(null); 
		}

    }
    /**
     * Select is enabled exactly while a row of the available table is selected.
     */
    protected void updateSelectButtonStateAction(){
        	int selectedTableRow = _avalibleRulesTable.getSelectedRow();
        	if(selectedTableRow >= 0)
        		_selectButton.setEnabled(true);
        	else
        		_selectButton.setEnabled(false);
           
     }
    /**
     * Deselect is enabled exactly while a row of the selected-rules table is selected.
     */
    protected void updateDeselectButtonStateAction(){
    	int selectedTableRow = _selectedRulesTable.getSelectedRow();
    	if(selectedTableRow >= 0)
    		_deselectButton.setEnabled(true);
    	else
    		_deselectButton.setEnabled(false);
       
 }
    /**
     * Adds the picked rule to _ruleRefList and shows it in the selected table. The view row is
     * converted to a model row because the sorter may filter or reorder the rows.
     */
    protected void selectLocationAction(){
    	int selectedTableRow = _avalibleRulesTable.getSelectedRow();    	  
    	int row = _avalibleRulesTable.convertRowIndexToModel(selectedTableRow);    	
    	if(row >= 0){
    		YieldAnalysisRuleRef ref = (YieldAnalysisRuleRef)_elementTableModel.getValueAt(row, 0);    		
    		if(ref != null){
    			if(_ruleRefList == null)
    				_ruleRefList = new ArrayList<YieldAnalysisRuleRef>();
    			// A rule that is already selected is ignored, leaving both tables unchanged.
    			if(!_ruleRefList.contains(ref))
    				_ruleRefList.add(ref);
    			else
    				return;
    			updateRuleTable(_ruleRefList);
    		}
    	}
    	
    }
    /**
     * Removes the selected row's ref from _ruleRefList and deletes its row. It then drops the
     * reservoir rows that no remaining rule still uses.
     */
    protected void deselectLocationAction(){
    	int selectedTableRow = _selectedRulesTable.getSelectedRow();    	  
    	if(selectedTableRow >= 0){
    		// Works because _ruleRefList has the same order as the table rows.
    		YieldAnalysisRuleRef ref = _ruleRefList.get(selectedTableRow);    	    			
    		if(ref != null){
    			if(_ruleRefList == null)
    				_ruleRefList = new ArrayList<YieldAnalysisRuleRef>();
    			if(_ruleRefList.contains(ref))
    				_ruleRefList.remove(ref);
    			_selectedRulesTable.deleteRow(selectedTableRow);
    			
    			reservoirTableDeselect(ref);
    		}
    		
    	}
    	
    }
	/**
	 * Called after ref has been taken out of _ruleRefList. elementFound marks each reservoir of
	 * ref that a remaining rule also uses, and unmarked reservoirs lose their entry in
	 * _reservoirList and their table row. Example: if ref uses reservoirs A and B and another
	 * selected rule uses B, then the row for A is deleted and the row for B stays.
	 */
	private void reservoirTableDeselect(YieldAnalysisRuleRef ref) {
		List<ReservoirElement>elements = ref.getReservoirList(_alternative);
		// If the removed rule touched no reservoirs and no rules remain, the whole reservoir table
		// is cleared.
		if(elements.size() == 0 && _ruleRefList.size() == 0)
			_resZoneTable.deleteCells();				
		boolean[] elementFound = new boolean[elements.size()];
		for(int i = 0;i < _ruleRefList.size();i++){
			if(_ruleRefList.get(i) != null){
				List<ReservoirElement> elems = _ruleRefList.get(i).getReservoirList(_alternative); 
				for(int j = 0;j < elems.size();j++){
					ReservoirElement elem = elems.get(j);
					for(int k = 0;k < elements.size();k++){
						ReservoirElement ele = elements.get(k);
						if(ele.equals(elem)){
							elementFound[k] = true;
							break;
						}
					}
				}
			}
		}
		
		// Rows are matched to the reservoir by equals on column 0, which holds the
		// ReservoirElement.
		for(int i = 0;i < elements.size();i++){
			if(!elementFound[i]){
				_reservoirList.remove(elements.get(i));
				for(int j = 0;j < _resZoneTable.getRowCount();j++){
					Object cell = _resZoneTable.getCell(j, 0);
					if(cell.equals(elements.get(i)))
						_resZoneTable.deleteRow(j);
				}
			}
			
		}
				
		_ruleRefList.remove(ref);
				
	}
	/**
	 * Appends a row for each ref whose "location - rule" label is not yet in the table. Matching
	 * is by that text, so two refs with the same location and rule name count as one row. The
	 * tolerance is wrapped as power or flow depending on the radio, in the alternative's unit
	 * system.
	 */
	private void updateRuleTable(List<YieldAnalysisRuleRef> rules) {	    
	    for(int i = 0; i < rules.size();i++){
	    	boolean avalible = false;
	    	YieldAnalysisRuleRef ref = rules.get(i);	    	
	    	for(int j = 0; j <_selectedRulesTable.getRowCount(); j++){
	    		String tableRow = (String) _selectedRulesTable.getCell(j, 0);
	    		if(tableRow.equals(ref.getLocationName() + " - " + ref.getRuleName())){
	    			avalible = true;
	    			break;
	    		}	    		
	    	}
	    	if(!avalible){
	    		Vector<Object> vector = new Vector<Object>();
	    		vector.add(ref.getLocationName() + " - " + ref.getRuleName());
	    		ParamDouble pd;
	    		if(_hydropowerRulesRadio.isSelected())
	    			pd = new ParamDouble(ref.getTolerance(), _paramPower, _alternative.getUnitSystem());
	    		else
	    			pd = new ParamDouble(ref.getTolerance(), _paramFlow, _alternative.getUnitSystem());
	    		vector.add(pd);
	    		_selectedRulesTable.appendRow(vector);
	    		// The reservoir table is updated from the whole selected list, not only from the
	    		// new rule.
	    		updateReservoirTable(_ruleRefList);    		
	    	}
	    }
	}
	
	/**
	 * Loads the panel from an analysis. A null alt does nothing. A null analysis shows the water
	 * supply rules and an empty selected table.
	 */
	public void fillPanel(ReservoirYieldAnalysis analysis, RssAlt alt) { 
        if(alt == null)
        	return;        
        _alternative = alt;
        if(analysis == null){
        	_waterSupplyRulesRadio.setSelected(true);	        	
    	    fillTable();
    	    _selectedRulesTable.deleteCells();
    	    return;
        }
		List<YieldAnalysisRuleRef> analysisRuleRefs = analysis.getYieldAnalysisRuleRefs();
		
		for(int i = 0; i < analysisRuleRefs.size();i++){
			YieldAnalysisRuleRef ref = analysisRuleRefs.get(i);			
			// Each ref is initialized against the alternative's system before its names and
			// reservoirs are read by the table builders.
			if(!ref.isInitialized())
				ref.initializeData(alt.getSystem());
		}
        if (analysis.useHydropowerRules())
             _hydropowerRulesRadio.setSelected(true);
        else
        	_waterSupplyRulesRadio.setSelected(true);
        // setSelected on a button that is already selected fires no item event, so fillTable is
        // called here to make sure the list matches the chosen type.
        fillTable();
        // A fill starts the reservoir table over; selecting rules later only adds rows to it.
        _resZoneTable.deleteCells();
        _reservoirList = new ArrayList<ReservoirElement>();
        if(analysisRuleRefs != null && analysisRuleRefs.size() > 0){
        	// A new list is created first because updateSelectedTable appends to _ruleRefList.
        	// Table rows and list entries are added in the same order.
        	_ruleRefList = new ArrayList<YieldAnalysisRuleRef>();
        	updateSelectedTable(analysisRuleRefs);
        	updateReservoirTable(analysisRuleRefs);
        }
        else
        	updateSelectedTable(null);
        // Deferred with invokeLater so it runs after events already on the queue, leaving the
        // editor unmodified once loading is done.
        EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
		        _editor.setModified(false);				
			}
		});
    }

	/**
	 * Clears the selected-rules table and rebuilds it from the given refs, appending each ref to
	 * _ruleRefList in row order. Null leaves the table empty.
	 */
	private void updateSelectedTable(List<YieldAnalysisRuleRef> analysis) {
		_selectedRulesTable.deleteCells();
		if(analysis == null)
			return;
		for(int i = 0;i < analysis.size();i++){
			YieldAnalysisRuleRef ref = analysis.get(i);
			Vector<Object> vector = new  Vector<Object>(3);
			vector.add(ref.getLocationName() + " - " + ref.getRuleName());
			if(_hydropowerRulesRadio.isSelected())
				vector.add(new ParamDouble(ref.getTolerance(), _paramPower, _alternative.getUnitSystem()));				
			else
				vector.add(new ParamDouble(ref.getTolerance(), _paramFlow, _alternative.getUnitSystem()));				
			_selectedRulesTable.appendRow(vector);
			if(_ruleRefList == null)
				_ruleRefList = new ArrayList<YieldAnalysisRuleRef>();
			_ruleRefList.add(ref);
		}
		
	}
	/**
	 * Existing rows are kept. If a rule has stored zones, each zone's reservoir gets a row with
	 * that zone and its saved tolerance. Otherwise each reservoir of the rule gets its operation
	 * set's inactive zone and a storage tolerance of 1000.0. The first ref that names a reservoir
	 * decides that reservoir's row.
	 */
	private void updateReservoirTable(List<YieldAnalysisRuleRef> refList) {
		// Existing rows are kept. Reservoirs already listed in _reservoirList get no new
		// row.
		for(int i = 0; i < refList.size();i++){
			YieldAnalysisRuleRef ref = refList.get(i);
			if(ref != null){
				List<StorageZoneRef> zoneRefs = ref.getZones();
				if(zoneRefs != null && zoneRefs.size() > 0){
					for(int j = 0;j < zoneRefs.size();j++){
						StorageZoneRef zoneRef = zoneRefs.get(j);
						ReservoirElement elem = zoneRef.getStorageZone().getReservoirElement();
						if(_reservoirList.contains(elem))
							continue;
						else{
							// The operation set is the one the alternative has chosen for this
							// reservoir, looked up by the reservoir's index.
							int resOpIndex = _alternative.getResOpSetSelection(elem.getIndex());
							OpSet set = elem.getReservoirOp().getOperationSet(resOpIndex);
							// A reservoir with no operation set gets no row and is not recorded,
							// so a later ref may still add it.
							if(set != null){
								Vector<Object> vector = new Vector<Object> (4);
								vector.add(elem);
								vector.add(set);
								Vector<Object> zoneVector = set.getZoneVector();
								vector.add(zoneRef.getStorageZone());	
								vector.add(new ParamDouble(zoneRef.getTolerance(),Parameter.PARAMID_STOR, _alternative.getUnitSystem()));
								_resZoneTable.appendRow(vector);							
								// Each row gets its own zone combo listing the zones of that row's
								// operation set.
								_resZoneTable.setComboBoxRowEditor(_resZoneTable.getRowCount()-1, 2, zoneVector);
								_reservoirList.add(elem);
							}
						}					
					}
				}
				else{
					List<ReservoirElement>elements = ref.getReservoirList(_alternative);
					for(int k = 0;k < elements.size();k++){
						ReservoirElement elem = elements.get(k);
						if(_reservoirList.contains(elem))
							continue;
						else{
							int resOpIndex = _alternative.getResOpSetSelection(elem.getIndex());
							OpSet set = elem.getReservoirOp().getOperationSet(resOpIndex);
							if(set != null){
								Vector<Object> vector = new Vector<Object> (4);
								vector.add(elem);
								vector.add(set);
								Vector<Object> zoneVector = set.getZoneVector();
								vector.add(set.getZone(set.getInactiveZoneIndex()));								
								vector.add(new ParamDouble(1000.0,Parameter.PARAMID_STOR, _alternative.getUnitSystem()));								
								_resZoneTable.appendRow(vector);							
								_resZoneTable.setComboBoxRowEditor(_resZoneTable.getRowCount()-1, 2, zoneVector);
								_reservoirList.add(elem);
							}
						}						
						
					}
				}
			}
		}		
	}

	/**
	 * Rebuilds the available-rules table from the alternative's rules of the chosen type. Column 0
	 * holds the ref and columns 1 and 2 hold the rule name and type text. It then rebuilds the
	 * filter combos, keeping their current selections; a null selection becomes "".
	 */
	public void fillTable() {
		_avalibleRulesTable.deleteCells();		
		// list the rules of the selected type
		List<YieldAnalysisRuleRef> refSet;
        if(_waterSupplyRulesRadio.isSelected())
			refSet = _alternative.getYieldAnalysisWaterSupplyRules();
		else 
			refSet = _alternative.getYieldAnalysisHydropowerRules();			
		for(int i = 0; i < refSet.size();i++){
			YieldAnalysisRuleRef ref = refSet.get(i);
			Vector<Object> vector = new  Vector<Object>(3);
			vector.add(ref);				
			vector.add(ref.getRuleName());
			vector.add(ref.getRuleTypeString());	
			_avalibleRulesTable.appendRow(vector);
			
		}
		String currentElemSelection = (String) _nameFilterCombo.getSelectedItem();
		if(currentElemSelection == null)
			currentElemSelection = "";
		String currentRuleSelection = (String) _ruleFilterCombo.getSelectedItem();
		if(currentRuleSelection == null)
			currentRuleSelection = "";
		String currentRuleTypeSelection = (String) _ruleTypeFilterCombo.getSelectedItem();
		if(currentRuleTypeSelection == null)
			currentRuleTypeSelection = "";
		fillCombos(currentElemSelection, currentRuleSelection, currentRuleTypeSelection);
		
	}

	/**
	 * Each combo list starts with an empty entry, followed by the distinct values from the table
	 * rows. The rows come from getRowCount and getValueAt on the table, so while a filter is
	 * active only the visible rows contribute.
	 */
	private void fillCombos(String currentElemSelection, String currentRuleSelection,
			String currentRuleTypeSelection) {
		getFilterString(currentElemSelection);
		getFilterString(currentRuleSelection);
		getFilterString(currentRuleTypeSelection);
		RmaListModel _elementCombo = new RmaListModel(false);
		_elementCombo.addElement("");
		RmaListModel _ruleCombo = new RmaListModel(false);
		_ruleCombo.addElement("");
		RmaListModel _ruleTypeCombo = new RmaListModel(false);
		_ruleTypeCombo.addElement("");
		int tableRows = _avalibleRulesTable.getRowCount();
		
		for (int i = 0; i < tableRows; i++) {
			String elemName;
			String ruleName;
			String ruleType;
			YieldAnalysisRuleRef ref = (YieldAnalysisRuleRef) _avalibleRulesTable.getValueAt(i, 0);
			if(ref !=null){
				elemName = ref.getLocationName();
				ruleName = ref.getRuleName();
				ruleType = ref.getRuleTypeString();
				
			}
			else 
				continue;
				
			addToList(_ruleTypeCombo,ruleType);
			addToList(_elementCombo,elemName);
			addToList(_ruleCombo,ruleName);
		}
		// The filter listeners are detached while the models are swapped and the selections
		// restored. Otherwise those calls would trigger filterTable part-way through the rebuild.
		_nameFilterCombo.removeActionListener(_al);
		_ruleFilterCombo.removeActionListener(_al);
		_ruleTypeFilterCombo.removeActionListener(_al);
		_nameFilterCombo.removeItemListener(_il);
		_ruleFilterCombo.removeItemListener(_il);
		_ruleTypeFilterCombo.removeItemListener(_il);
		
		_nameFilterCombo.setModel(_elementCombo);
		_ruleFilterCombo.setModel(_ruleCombo);
		_ruleTypeFilterCombo.setModel(_ruleTypeCombo);
		
		_nameFilterCombo.setSelectedItem(currentElemSelection);
		_ruleFilterCombo.setSelectedItem(currentRuleSelection);
		_ruleTypeFilterCombo.setSelectedItem(currentRuleTypeSelection);
		
		
		_nameFilterCombo.addActionListener(_al);
		_ruleFilterCombo.addActionListener(_al);
		_ruleTypeFilterCombo.addActionListener(_al);
		_nameFilterCombo.addItemListener(_il);
		_ruleFilterCombo.addItemListener(_il);
		_ruleTypeFilterCombo.addItemListener(_il);
	}
	private boolean passesFilter(String key, String filter) {
		    if(filter == null || filter.length() == 0) return true;
		    if(key == null) return false;
		    key = key.toLowerCase();
		    return key.startsWith(filter);
		  }	
	@SuppressWarnings("unchecked")
	private void addToList(RmaListModel model, String name) {
		if(!model.contains(name))
			model.addElement(name);    
	}
	
	private String getFilterString(String filterString) {
		return (filterString != null) ? filterString.toLowerCase() : "";
	}
		
	 /** Commits the table edits and stores the selected rules, their tolerances
	      * and their reservoir zones in the given analysis.
	      */
	     public YieldAnalysis savePanel(YieldAnalysis yieldAnalysis) {
	    	 // First builds a map from each reservoir to a StorageZoneRef made from its row's zone
	    	 // and tolerance. Rows with no StorageZone in column 2 are skipped, and the first row
	    	 // for a reservoir wins.
	    	 int zoneRowCount = _resZoneTable.getRowCount();
	    	 Map<ReservoirElement, StorageZoneRef> resZoneMap = new HashMap<ReservoirElement, StorageZoneRef>();
	    	 // Committing first makes any cell still being edited count in the values read below.
	    	 _resZoneTable.commitEdit(true);
	    	 for(int i = 0; i < zoneRowCount;i++){
	    		 if(_resZoneTable.getValueAt(i, 2)instanceof StorageZone){
	    			 StorageZoneRef zoneRef = new StorageZoneRef((StorageZone)_resZoneTable.getValueAt(i, 2));
	    			 zoneRef.setTolerance(((ParamDouble) _resZoneTable.getValueAt(i, 3)).getValue());
	    			 if(!resZoneMap.containsKey(zoneRef.getStorageZone().getReservoirElement()))
	    				 resZoneMap.put(zoneRef.getStorageZone().getReservoirElement(), zoneRef);
	    		 }
	    	 }
	    	 List<YieldAnalysisRuleRef> saveRefs = new ArrayList<YieldAnalysisRuleRef>();
	    	 _selectedRulesTable.commitEdit(true);
	    	 
	    	 int ruleRowCount = _selectedRulesTable.getRowCount();
	    	 // Row i is paired with _ruleRefList.get(i). Each ref's zones become the mapped zone
	    	 // refs of its reservoirs, in the order of its reservoir list. Example: a rule on
	    	 // reservoirs A and B, where only A has a zone row, is saved with just A's zone ref.
	    	 for(int i = 0;i < ruleRowCount;i++){
	    		 YieldAnalysisRuleRef ref = _ruleRefList.get(i);
	    		 ref.setTolerence(((ParamDouble) _selectedRulesTable.getValueAt(i, 1)).getValue());
	    		 List<StorageZoneRef> saveRefZones = new ArrayList<StorageZoneRef>();
	    		 // A ref that appears more than once is saved only once.
	    		 if(!saveRefs.contains(ref)){
	    			 List<ReservoirElement> resList = ref.getReservoirList(_alternative);
	    			 for(int j = 0;j<resList.size();j++){
	    				 if(resZoneMap.containsKey(resList.get(j)))
	    					 saveRefZones.add(resZoneMap.get(resList.get(j)));
	    			 }
	    			 ref.setZones(saveRefZones);	    		 
	    		 	saveRefs.add(ref);
	    		 }
	    	 }
	    	 yieldAnalysis.setRuleRefs(saveRefs);
	    	 // The radio choice is saved so that fillPanel later restores the same rule type.
	    	 yieldAnalysis.setUseHydropowerRules(_hydropowerRulesRadio.isSelected());
	    	 return yieldAnalysis;
	    	 
	     }

	/**
	 * Empties all three tables and both lists. _alternative is kept.
	 */
	public void clearPanel() {
		_avalibleRulesTable.deleteCells();
		_resZoneTable.deleteCells();
		_selectedRulesTable.deleteCells();
		_reservoirList = new ArrayList<ReservoirElement>();
		_ruleRefList = new ArrayList<YieldAnalysisRuleRef>();
		this.repaint();
		
	}
	public void updateReservoirZones(ReservoirElement resElement, OpSet operation) {
		// switch the rows of this reservoir to the given operation set, keeping the zone by name where possible
		if(resElement == null)
			return;
		int rowCount = _resZoneTable.getRowCount();
		for(int i = 0; i < rowCount; i++){
			ReservoirElement elem = (ReservoirElement) _resZoneTable.getValueAt(i, 0);
			// Reservoir and set are compared by identity, not by equals.
			if(elem == resElement){
				OpSet set = (OpSet) _resZoneTable.getValueAt(i, 1);
				if(set != operation){
					StorageZone zone = (StorageZone) _resZoneTable.getValueAt(i, 2);
					_resZoneTable.setValueAt(operation, i, 1);										
					// With no operation set, the zone combo is emptied, the zone cleared and the
					// method returns.
					if(operation == null){
						Vector<Object> zoneVect = new Vector<Object>(0);	
						_resZoneTable.setComboBoxRowEditor(i, 2, zoneVect);
						_resZoneTable.setValueAt(null, i, 2);
						return;
					}
					else{
						Vector<Object> zoneVect = operation.getZoneVector();	
						_resZoneTable.setComboBoxRowEditor(i, 2, zoneVect);
						// The zone is kept by name where possible. For example, an old zone named
						// "Conservation" maps to the new set's zone of that name; if there is no
						// match, or no zone was set, the new set's inactive zone is used.
						if(zone != null){
							String zoneName = zone.getName();	
							for(int j = 0;j < zoneVect.size();j++){
								StorageZone tmpZone = (StorageZone) zoneVect.get(j);
								if(zoneName.equals(tmpZone.getName())){
									_resZoneTable.setValueAt(tmpZone, i, 2);
									// Returns after the first name match. Since
									// updateReservoirTable gives each reservoir at most one row,
									// that row is the only one for this reservoir.
									return;
								}
							}
							_resZoneTable.setValueAt(operation.getInactiveZone(), i, 2);
						}
						else
							_resZoneTable.setValueAt(operation.getInactiveZone(), i, 2);
					}
				}
			}
		}
		
		
	}


}
