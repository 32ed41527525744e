/*
 * A Swing panel for choosing the demand rule a yield analysis maximizes and editing its tolerance.
 * The upper table lists the current water account's rules. Only hydropower rules appear when the
 * hydropower radio is on, and all other rules appear otherwise. Three editable combos narrow that
 * list with wildcard row filters. Select copies a rule into the lower table, and _ruleRefList
 * keeps one entry per lower-table row, matched by index. That index match is what deselect and
 * savePanel rely on. fillPanel must store a non-null alternative before any radio change, because
 * the radio listeners refill the tables using it.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.RssAlt;
import hec.rss.model.WaterAccount;
import hec.rss.model.WaterAccountYieldAnalysis;
import hec.rss.model.YieldAnalysis;
import hec.rss.model.YieldAnalysisRuleRef;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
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

public class YieldDemandWAcountPanel extends JPanel {
	
	/**
	 * Together with _hydropowerRulesRadio in one ButtonGroup, this radio decides which rule types
	 * the available table shows and whether tolerances use flow or power units.
	 */
	private RmaJRadioButton _waterSupplyRulesRadio;
	private RmaJRadioButton _hydropowerRulesRadio;
	/**
	 * Holds the filters, both tables and both buttons, so they sit in one container apart from the
	 * radio row.
	 */
	private EnabledJPanel _contentPanel;
	private RmaJComboBox _nameFilterCombo, _ruleFilterCombo, _ruleTypeFilterCombo;
	/**
	 * Column 0 holds the YieldAnalysisRuleRef object itself, and columns 1 and 2 hold the rule
	 * name and type string that the filters match on.
	 */
	private RmaJTable _avalibleRulesTable;
	/**
	 * Model behind the available table. selectLocationAction reads it with model indexes after
	 * converting from the sorted, filtered view index.
	 */
	private RmaTableModel _elementTableModel;
	private JButton _selectButton;
	private JButton _deselectButton;
	/**
	 * Its _selectedAlt supplies the system for rule initialization in fillTable and the unit
	 * system in updateRuleTable, while other methods use _alternative.
	 */
	AlternativeEditor _editor;
	/**
	 * Kept in a field, like actionListener, so the exact same instance can be removed and added
	 * back around code that changes the combos.
	 */
	private ItemListener itemListener;
	private ActionListener actionListener;
	/**
	 * Set only by fillPanel. ruleTypeRadioAction, updateSelectedTable and savePanel read it
	 * without a null check.
	 */
	private RssAlt _alternative;
	/**
	 * Entry i is the rule shown in row i of the selected table. Every add or remove must touch
	 * both at the same index.
	 */
	private List<YieldAnalysisRuleRef> _ruleRefList;
	private RmaJTable _selectedRulesTable;
	/**
	 * Remembered by fillTable so a change of rule type can rebuild the available table for the
	 * same account.
	 */
	private WaterAccount _currentAccount = null;
	/**
	 * Parameter ids given to the tolerance column and to each tolerance ParamDouble. They pick the
	 * units for display and conversion.
	 */
	private int _paramFlow = Parameter.PARAMID_FLOW;
	private int _paramPower = Parameter.PARAMID_POWER;
	
	/**
	 * Controls must exist before listeners are attached because addListeners dereferences every
	 * one of them. The default radio is selected inside buildControls, before any listener exists,
	 * so construction does not trigger a table refill.
	 */
	public YieldDemandWAcountPanel(AlternativeEditor editor){
		setLayout(new GridBagLayout());
		_editor = editor;
		setBorder(new TitledBorder("Select \"Demand\" Rule to Maximize"));
		buildControls();
		addListeners();
		

	}
	/**
	 * The panel has two rows: the radio row at gridy 0 and the content panel at gridy 1. In the
	 * content grid the filter label is on row 0, the combos on row 1, the available table on row
	 * 3, the note and Select on row 4, the selected table on row 7 and Deselect on row 8.
	 */
	public void buildControls(){
		GridBagConstraints constraints;
		
		// Type Panel
		JPanel typePanel = new JPanel(new GridBagLayout());
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = RmaInsets.insets(0, 0, 0, 0);
		add(typePanel, constraints);
		
		// Water Supply Rules
		_waterSupplyRulesRadio = new RmaJRadioButton("Water Supply Rules");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = RmaInsets.insets(5, 5, 5, 5);
		typePanel.add(_waterSupplyRulesRadio, constraints);
		// This runs before addListeners, so it raises no ItemEvent that would call
		// ruleTypeRadioAction while _alternative is still null.
		_waterSupplyRulesRadio.setSelected(true);
		
		// Hydropower Rules
		_hydropowerRulesRadio = new RmaJRadioButton("Hydropower Rules");
		constraints = new GridBagConstraints();
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = RmaInsets.insets(5, 5, 5, 5);
		typePanel.add(_hydropowerRulesRadio, constraints);
		
		// add these radio buttons to a button group
		ButtonGroup bg = new ButtonGroup();
		bg.add(_waterSupplyRulesRadio);
		bg.add(_hydropowerRulesRadio);
		// Content Panel
		_contentPanel = new EnabledJPanel(new GridBagLayout());
		// From here on, one constraints object is reused for every content component. Each block
		// resets only the fields it changes. For example, the note label keeps the gridwidth of 1
		// set for the Select button.
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = RmaInsets.insets(0, 0, 0, 0);
		add(_contentPanel, constraints);
		
		
		// Filter Label
		JLabel filterLabel = new JLabel("Filter");
		filterLabel.setDisplayedMnemonic('F');
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = RmaInsets.insets(5, 5, 0, 5);
		_contentPanel.add(filterLabel, constraints);
		
		JPanel filterCombosPanel = new JPanel(new GridBagLayout());
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1;
		constraints.gridwidth = 3;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = RmaInsets.insets(0, 0, 0, 0);
		_contentPanel.add(filterCombosPanel, constraints);

		// Name Filter
		_nameFilterCombo = new RmaJComboBox();
		_nameFilterCombo.setEditable(true);
		filterLabel.setLabelFor(_nameFilterCombo);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = RmaInsets.insets(5, 5, 0, 5);
		filterCombosPanel.add(_nameFilterCombo, constraints);
		
		// Rule Filter
		_ruleFilterCombo = new RmaJComboBox();
		_ruleFilterCombo.setEditable(true);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = RmaInsets.insets(5, 5, 0, 5);
		filterCombosPanel.add(_ruleFilterCombo, constraints);
		
		// Rule Type Filter
		_ruleTypeFilterCombo = new RmaJComboBox();
		_ruleTypeFilterCombo.setEditable(true);
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = RmaInsets.insets(5, 5, 0, 5);
		filterCombosPanel.add(_ruleTypeFilterCombo, constraints);

		// Location Table
		String elementTableColumnNames[] = {"Location", "Rule", "Rule Type"};
		_avalibleRulesTable = new RmaJTable(this, elementTableColumnNames)
		{
			// Enabling sorter support lets the TableRowSorter installed below carry the filters
			// built in filterTable.
			protected boolean supportsSorter() { return true; }
		};
		_avalibleRulesTable.setEditable(false);
		_avalibleRulesTable.setAddRemoveEnabled(false);
		_avalibleRulesTable.setRowHeight(_avalibleRulesTable.getRowHeight()+5);
		_avalibleRulesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_avalibleRulesTable.setColumnSelectionAllowed(false);
		_avalibleRulesTable.setCellSelectionEnabled(false);
		_avalibleRulesTable.setRowSelectionAllowed(true);
		_elementTableModel = (RmaTableModel)_avalibleRulesTable.getModel();
		// The sorter view can hide and reorder rows, so any index read from this table must go
		// through convertRowIndexToModel before use against _elementTableModel.
		TableRowSorter<RmaTableModel> rowSorter = new TableRowSorter<RmaTableModel>(_elementTableModel);
		_avalibleRulesTable.setRowSorter(rowSorter);
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 3;
		constraints.weightx = 1;
		constraints.weighty = .75;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = RmaInsets.insets(5, 5, 0, 5);
		_contentPanel.add(_avalibleRulesTable.getScrollPane(), constraints);

		// Select Button
		_selectButton = new JButton("Select");
		_selectButton.setMnemonic('S');
		// The button starts disabled and is enabled only while a row in the available table is
		// selected.
		_selectButton.setEnabled(false);
		constraints.weighty = 0;
		constraints.gridx = 2;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = RmaInsets.insets(5, 5, 0, 5);
		_contentPanel.add(_selectButton, constraints);
		
		//note
		JLabel noteLabel = new JLabel("Yield alternatives require their demand rule value(s) to be updated prior to each simulation recompute");
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = RmaInsets.INSETS5505;
		_contentPanel.add(noteLabel, constraints);
		
		// Selected Rules Table
		int clientSystem = ClientApp.app().getClientUnitSystem();
		String [] initialTableColumnNames = new String[]{"Selected Demand Rule", "Tolerance (%S)"};
		_selectedRulesTable = new RmaJTable(this, initialTableColumnNames){
			// Column 0, the "Location - Rule" label, is always read-only, so only the tolerance
			// column can be edited.
			public boolean getColumnEnabled(int col) {
			if(col ==0){
			return false;
			}else{
			return true;
			}
			}
			};
		_selectedRulesTable.setColumnEnabled(true, 1);
		_selectedRulesTable.setAddRemoveEnabled(false);
		_selectedRulesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_selectedRulesTable.setRowHeight(_selectedRulesTable.getRowHeight() + 5);
		_selectedRulesTable.setDoubleCellEditor(1);
		_selectedRulesTable.setUnitsHeaderRenderer();
		// Entry 0 gives the label column no parameter, and the flow id gives the tolerance column
		// flow units until hydropower is chosen.
		int [] parameterIDs = new int[] { 0, _paramFlow };
	    _selectedRulesTable.setColumnParameters(parameterIDs);
	    _selectedRulesTable.setDisplayUnitsSystem(clientSystem);
		constraints.gridx = 0;
		constraints.gridy = 7;
		constraints.weightx = 1;
		constraints.weighty = .75;
		constraints.gridwidth = 3;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = RmaInsets.INSETS5505;
		_contentPanel.add(_selectedRulesTable.getScrollPane(), constraints);
		// Starts the selected table with no rows, so its rows match an empty rule list.
		_selectedRulesTable.deleteCells();
		// Deselect Button
		_deselectButton = new JButton("Deselect");
		_deselectButton.setMnemonic('D');
		_deselectButton.setEnabled(false);
		constraints.weighty = 0;
		constraints.gridx = 2;
		constraints.gridy = 8;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = RmaInsets.insets(5, 5, 0, 5);
		_contentPanel.add(_deselectButton, constraints);
	}
	protected void addListeners(){
		// ButtonGroup changes fire ItemEvents on both buttons, one deselected and one selected.
		// The state is not checked, so a switch calls ruleTypeRadioAction twice.
		_waterSupplyRulesRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				ruleTypeRadioAction();
			}
		});
		
		_hydropowerRulesRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				ruleTypeRadioAction();
			}
			
		});
		
		_selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectLocationAction();		
			}});
		
		_deselectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deselectLocationAction();
			}});

		// Select is enabled only when a row is selected. Without this, selectLocationAction would
		// have to handle clicks with no selection.
		_avalibleRulesTable.getSelectionModel().addListSelectionListener( new ListSelectionListener(){

			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateSelectButtonStateAction();
			}
			});
		
		_selectedRulesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateDeselectButtonStateAction();
			}
			});
		
		// Each combo gets this listener. When focus arrives, the table is filtered with the
		// current values first, and then all three combos are emptied with their listeners
		// detached, so the emptying does not filter again.
		FocusListener focusListener = new FocusListener() {
			public void focusGained(java.awt.event.FocusEvent event) {
				// clear all the combo boxes
				filterTable(event.getSource());
				_nameFilterCombo.removeActionListener(actionListener);
				_ruleFilterCombo.removeActionListener(actionListener);
				_ruleTypeFilterCombo.removeActionListener(actionListener);
				_nameFilterCombo.removeItemListener(itemListener);
				_ruleFilterCombo.removeItemListener(itemListener);
				_ruleTypeFilterCombo.removeItemListener(itemListener);
				_nameFilterCombo.removeAllItems();
				_ruleFilterCombo.removeAllItems();
				_ruleTypeFilterCombo.removeAllItems();
				_nameFilterCombo.setEditable(true);
				_ruleFilterCombo.setEditable(true);
				_ruleTypeFilterCombo.setEditable(true);
				_nameFilterCombo.addActionListener(actionListener);
				_ruleFilterCombo.addActionListener(actionListener);
				_ruleTypeFilterCombo.addActionListener(actionListener);
				_nameFilterCombo.addItemListener(itemListener);
				_ruleFilterCombo.addItemListener(itemListener);
				_ruleTypeFilterCombo.addItemListener(itemListener);
			}
			public void focusLost(java.awt.event.FocusEvent event) {
				// Temporary focus loss, such as to a popup or another window, leaves the filter
				// alone. Only a permanent move away applies the typed text.
				if(!event.isTemporary())filterTable(event.getSource());;
			}
		};
		
		Action filterAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// filter the table on Enter
				filterTable(e.getSource());
			}
		};
		
		// Enter filters here only when the combo has no matching list selection (index -1),
		// meaning free text was typed. Choosing a listed item is already handled by actionListener
		// and itemListener.
		KeyListener keyListener = new KeyAdapter() {
		public void keyTyped(KeyEvent keyEvent) {
			if (keyEvent.getKeyChar() == KeyEvent.VK_ENTER) {
				RmaJComboBox combo = (RmaJComboBox) SwingUtilities.getAncestorOfClass(RmaJComboBox.class, (Component) keyEvent.getSource());
				if(combo != null && combo.getSelectedIndex()==-1){
					filterTable(keyEvent.getSource());
				}
			}
		}

		public void keyReleased(KeyEvent keyEvent) {
		}
		};
		
		// filterAction is registered under the name "filter" in each combo's action map, with its
		// event source passed straight to filterTable.
		_nameFilterCombo.getActionMap().put("filter", filterAction);
		// The key listener goes on the editor component, not the combo, so its events reach
		// filterTable with a source that matches no combo and take the editor-text branch.
		_nameFilterCombo.getEditor().getEditorComponent().addKeyListener(keyListener);
		_ruleFilterCombo.getActionMap().put("filter", filterAction);
		_ruleFilterCombo.getEditor().getEditorComponent().addKeyListener(keyListener);
		_ruleTypeFilterCombo.getActionMap().put("filter", filterAction);
		_ruleTypeFilterCombo.getEditor().getEditorComponent().addKeyListener(keyListener);
		
		// These two listeners are created after focusListener but before any combo can fire an
		// event, so the field references inside focusListener are already set when it runs.
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					// filter table on selection change
					if (e.getSource() instanceof RmaJComboBox) {
						filterTable(e.getSource());
					}
			}
		};
		
		/*
		 * Item Listener
		 */
	    itemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// filter table when an item is selected
			if (e.getStateChange() == ItemEvent.SELECTED) {
				filterTable(e.getSource());

			}
		}
		};
		_nameFilterCombo.addFocusListener(focusListener);
		_ruleFilterCombo.addFocusListener(focusListener);
		_ruleTypeFilterCombo.addFocusListener(focusListener);

		_nameFilterCombo.addActionListener(actionListener);
		_ruleFilterCombo.addActionListener(actionListener);
		_ruleTypeFilterCombo.addActionListener(actionListener);
		_nameFilterCombo.addItemListener(itemListener);
		_ruleFilterCombo.addItemListener(itemListener);
		_ruleTypeFilterCombo.addItemListener(itemListener);

	}
	
	/**
	 * Depends on _alternative being set, which fillPanel does before it touches the radios. The
	 * available table is rebuilt from _currentAccount so it shows only rules of the chosen type.
	 */
	final void ruleTypeRadioAction(){
		int [] parameterIDs = new int[] { 0, _paramFlow };
		 if(_hydropowerRulesRadio.isSelected()){
			 parameterIDs = new int[] { 0, _paramPower };

		}
	    _selectedRulesTable.setColumnParameters(parameterIDs);
	    _selectedRulesTable.setDisplayUnitsSystem(_alternative.getUnitSystem());
	    	fillTable(_currentAccount);
	}
	/**
	 * For the combo that raised the event, the selected item is read with toString(). The other
	 * two are cast to String. For any other source, such as an editor component, all three values
	 * come from the combos' editor text.
	 */
	void filterTable(Object source) {
		String locSearchString = null;
		String ruleSearchString = null;
		String typeSearchString = null;
		if (source == _nameFilterCombo) {
			Object temp = _nameFilterCombo.getSelectedItem();
			if (temp != null) {
				locSearchString = temp.toString();
			}
			ruleSearchString = (String)_ruleFilterCombo.getSelectedItem();
			typeSearchString = (String) _ruleTypeFilterCombo.getSelectedItem();
		} else if (source == _ruleFilterCombo) {
			Object temp = _ruleFilterCombo.getSelectedItem();
			if (temp != null) {
				ruleSearchString = temp.toString();
			}
			typeSearchString = (String) _ruleTypeFilterCombo.getSelectedItem();
			locSearchString = (String)_nameFilterCombo.getSelectedItem();

		} else if (source == _ruleTypeFilterCombo) {
			Object temp = _ruleTypeFilterCombo.getSelectedItem();
			if (temp != null) {
				typeSearchString = temp.toString();
			}

			locSearchString = (String)_nameFilterCombo.getSelectedItem();
			ruleSearchString = (String)_ruleFilterCombo.getSelectedItem();
		} else {
			typeSearchString = (String)_ruleTypeFilterCombo.getEditor().getItem();
			locSearchString = (String)_nameFilterCombo.getEditor().getItem();
			ruleSearchString = (String)_ruleFilterCombo.getEditor().getItem();
		}
		// A trailing * is added to each value that lacks one, so typed text works as a prefix
		// pattern. For example, "Dam" is applied as "Dam*".
		if (locSearchString != null && !locSearchString.endsWith("*")) {
			locSearchString = locSearchString + "*";
		}
		if (ruleSearchString != null && !ruleSearchString.endsWith("*")) {
			ruleSearchString = ruleSearchString + "*";
		}
		if (typeSearchString != null && !typeSearchString.endsWith("*")) {
			typeSearchString = typeSearchString + "*";
		}
		// Filters are built only for non-empty values and combined with andFilter, so a row must
		// match every active column. Column 0 matches location, column 1 rule and column 2 type.
		List<javax.swing.RowFilter<RmaTableModel,Integer>> filters = new ArrayList<RowFilter<RmaTableModel,Integer>>(3);
		if (locSearchString != null && locSearchString.length() > 0) {
			filters.add(new WildcardRowFilter(locSearchString,0));
		}
		if (ruleSearchString != null && ruleSearchString.length() > 0) {
			filters.add(new WildcardRowFilter(ruleSearchString,1));
		}
		if (typeSearchString != null && typeSearchString.length() > 0) {
			filters.add(new WildcardRowFilter(typeSearchString,2));
		}
		if (filters.size() > 0) {
		    RowFilter<RmaTableModel,Integer> rf = 
		    	    RowFilter.andFilter(filters);
		    TableRowSorter<RmaTableModel> tableRowSorter = (TableRowSorter<RmaTableModel>)_avalibleRulesTable.getRowSorter();
		    tableRowSorter.setRowFilter(rf);
		} else {
			TableRowSorter<RmaTableModel> tableRowSorter = (TableRowSorter<RmaTableModel>)_avalibleRulesTable.getRowSorter();
			// With no active value, the row filter is removed and every row is shown again.
			tableRowSorter.setRowFilter(null);
		}
		}
	
	
	 protected void updateSelectButtonStateAction() {
			int selectedLocation = _avalibleRulesTable.getSelectedRow();
			_selectButton.setEnabled(selectedLocation >= 0);

		    }
	 
	 protected void updateDeselectButtonStateAction(){
		 int selectedLocation = _selectedRulesTable.getSelectedRow();
		 _deselectButton.setEnabled(selectedLocation >= 0);
	 }
	 
		
	  /**
	   * The selected view row is converted to a model row before column 0 is read, because sorting
	   * and filtering can change row order. For example, view row 0 may be model row 4.
	   */
	  protected void selectLocationAction() {
		  // get selected item from available table
		  int modelRow = _avalibleRulesTable.getSelectedRow();
		  if(modelRow<0){return;}
		  modelRow = _avalibleRulesTable.convertRowIndexToModel(modelRow);
		  YieldAnalysisRuleRef ruleRef = (YieldAnalysisRuleRef)_elementTableModel.getValueAt(modelRow, 0);
		  if(ruleRef == null){return;}
		  if(_ruleRefList == null){
		   _ruleRefList = new ArrayList<YieldAnalysisRuleRef>();
		  }
		  else{
		   // The list is emptied before the new rule is added. After a Select, the selected table
		   // therefore holds just this one rule, which replaces any earlier choice.
		   _ruleRefList.clear();
		  }
		  if(_ruleRefList.contains(ruleRef)){
		   return;
		  }
		  _ruleRefList.add(ruleRef);
		  updateRuleTable(_ruleRefList);
	  }
	  
	  /**
	   * The list entry and the table row at the same index are both removed, which keeps list
	   * index and row index matched for savePanel.
	   */
	  protected void deselectLocationAction(){
		  int row = _selectedRulesTable.getSelectedRow();
		  if(row < 0){return;}
		  YieldAnalysisRuleRef ref = _ruleRefList.get(row);
		  if(ref == null){return;}
		  if(_ruleRefList==null){_ruleRefList = new ArrayList<YieldAnalysisRuleRef>();}
		  if(_ruleRefList.contains(ref)){
			  _ruleRefList.remove(ref);
		  }
		  _selectedRulesTable.deleteRow(row);
		  
	  }
	  
	  /**
	   * Clears the selected table and appends one row per list entry. Each row holds the "Location
	   * - Rule" label and a tolerance whose parameter follows the current radio.
	   */
	  private void updateRuleTable(List<YieldAnalysisRuleRef> ruleRefList){
		  _selectedRulesTable.deleteCells();
			for (int k = 0; k < ruleRefList.size(); k++) {
				boolean isDuplicate = false;
				YieldAnalysisRuleRef selectedRef = ruleRefList.get(k);
				// add rules to table if not already in table
				for (int i = 0; i < _selectedRulesTable.getRowCount(); i++) {
					if (_selectedRulesTable.getCell(i, 0) instanceof YieldAnalysisRuleRef) {
						YieldAnalysisRuleRef ref = (YieldAnalysisRuleRef) _selectedRulesTable.getCell(i, 0);
						if (ref.equals(selectedRef)) {
							isDuplicate = true;
							break;
						}
					}
				}
				if (!isDuplicate) {
					Vector row = new Vector();
					row.add(selectedRef.getLocationName() + " - " + selectedRef.getRuleName());
					ParamDouble params;
					if(_hydropowerRulesRadio.isSelected()){
						// The tolerance is wrapped as a ParamDouble with power or flow and the
						// selected alternative's unit system, so the column shows and converts it
						// in those units.
						params = new ParamDouble(selectedRef.getTolerance(), _paramPower, _editor._selectedAlt.getUnitSystem());
					}
					else{
						params = new ParamDouble(selectedRef.getTolerance(), _paramFlow, _editor._selectedAlt.getUnitSystem());
					}
					row.add(params);
					_selectedRulesTable.appendRow(row);
				}
			}
			
	  }

	  
		/**
		 * An alternative is required. Without one, nothing changes, not even the radios. Setting
		 * the water supply radio first can trigger ruleTypeRadioAction, which needs _alternative
		 * to be already stored. With a null yield, the panel stays on water supply rules and the
		 * selected table is left as it was.
		 */
		public void fillPanel(WaterAccountYieldAnalysis yield, RssAlt alternative){
			if(alternative == null){return;}
			_alternative = alternative;
			_waterSupplyRulesRadio.setSelected(true);
					
			if(yield == null){return;}
						
			List<YieldAnalysisRuleRef> refs = yield.getYieldAnalysisRuleRefs();
			
			//set the radio button selected(choose the one selected)
			if(yield.useHydropowerRules()){
				_hydropowerRulesRadio.setSelected(true);
			}
			else{
				_waterSupplyRulesRadio.setSelected(true);
			}
			//fill the table of selected rules.
			if(refs != null && refs.size() > 0){
				updateSelectedTable(refs);
			}
			else{
				updateSelectedTable(null);
			}
			// repaint once the pending events have been processed
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					repaint();
				}
			});
		}
		/**
		 * Replaces both the selected table rows and _ruleRefList. A null argument leaves both
		 * empty. Rules that are not yet initialized are initialized against the alternative's
		 * system before their names are read, and the rows are appended in list order so index i
		 * means the same rule in both.
		 */
		private void updateSelectedTable(List<YieldAnalysisRuleRef> refs){
			_selectedRulesTable.deleteCells();
			_ruleRefList = new ArrayList<YieldAnalysisRuleRef>();
			if (refs == null) {
				return;
			}
			for (int i = 0; i < refs.size(); i++) {
				YieldAnalysisRuleRef ruleRef = refs.get(i);
				if(!ruleRef.isInitialized()){
					ruleRef.initializeData(_alternative.getSystem());
				}
				Vector row = new Vector(3);
				row.add(ruleRef.getLocationName() + " - " + ruleRef.getRuleName());
				if(_hydropowerRulesRadio.isSelected()){
					ParamDouble tolerance = new ParamDouble(ruleRef.getTolerance(), _paramPower, _alternative.getUnitSystem());
					row.add(tolerance);
				}
				else{
					ParamDouble tolerance = new ParamDouble(ruleRef.getTolerance(), _paramFlow, _alternative.getUnitSystem());
					row.add(tolerance);
				}
				_selectedRulesTable.appendRow(row);
				if(_ruleRefList == null){
					_ruleRefList = new ArrayList<YieldAnalysisRuleRef>();
				}
				_ruleRefList.add(ruleRef);
			}
			
		}
		/**
		 * The account is stored even when null, so later radio changes refill from it. Rules are
		 * loaded only when the account and the editor's alternative are non-null and
		 * initializeRules returns true. Otherwise the table is left empty.
		 */
		public void fillTable(WaterAccount water){
			_currentAccount = water;
			List<YieldAnalysisRuleRef> refs = new ArrayList<YieldAnalysisRuleRef>();
			List<YieldAnalysisRuleRef> filteredRefs = new ArrayList<YieldAnalysisRuleRef>();
			_avalibleRulesTable.deleteCells();
			if(water != null && _editor._selectedAlt != null){
				if(water.initializeRules(_editor._selectedAlt.getSystem())){
					refs = water.getRuleRefs();
				}
			}
			// The two rule-type strings split the rules: the hydropower radio keeps exactly "Local
			// Hydropower" and "System Hydropower", and the other radio keeps every other type.
			// Each rule therefore appears under one radio only.
			if(_hydropowerRulesRadio.isSelected()){
				for(int i=0;i<refs.size();i++){
					if(refs.get(i).getRuleTypeString().equals("Local Hydropower") ||
							refs.get(i).getRuleTypeString().equals("System Hydropower")){
					filteredRefs.add(refs.get(i));
					}
				}
			}else{
				for(int i=0;i<refs.size();i++){
					if(!refs.get(i).getRuleTypeString().equals("Local Hydropower") &&
							!refs.get(i).getRuleTypeString().equals("System Hydropower")){
					filteredRefs.add(refs.get(i));
					}
				}
			}
			for (int i = 0; i < filteredRefs.size(); i++) {
				YieldAnalysisRuleRef ref = filteredRefs.get(i);
				Vector row = new Vector(3);
				// The reference object itself goes in column 0 so selection and fillCombos can
				// read the rule back directly.
				row.add(ref);
				row.add(ref.getRuleName());
				row.add(ref.getRuleTypeString());
				_avalibleRulesTable.appendRow(row);
			}
			// The current combo choices are captured before fillCombos replaces the combo models,
			// so they can be put back afterwards.
			String locName = (String)_nameFilterCombo.getSelectedItem();
			if(locName == null){locName = "";}
			String ruleName = (String)_ruleFilterCombo.getSelectedItem();
			if(ruleName == null){ruleName = "";}
			String typeName = (String)_ruleTypeFilterCombo.getSelectedItem();
			if(ruleName == null){typeName = "";}
			fillCombos(locName, ruleName, typeName);
		}
		
		   /**
		    * Each combo list starts with an empty entry, followed by the distinct locations, rule
		    * names and rule types taken from column 0 of the table rows. Listeners are detached
		    * while the models and selections are replaced, so restoring the old selections does
		    * not filter the table again.
		    */
		   private void fillCombos(String locSelection, String ruleSelection, String typeSelection) {
			    getFilterString(locSelection);
			    getFilterString(ruleSelection);
			    getFilterString(typeSelection);
			    RmaListModel model = new RmaListModel(false);
			    model.addElement("");
			    RmaListModel ruleModel = new RmaListModel(false);
			    ruleModel.addElement("");
			    RmaListModel ruleTypeModel = new RmaListModel(false);
			    ruleTypeModel.addElement("");
			    int size = _avalibleRulesTable.getRowCount();
			    for (int i = 0; i < size; i++) {
			      YieldAnalysisRuleRef ref = (YieldAnalysisRuleRef) _avalibleRulesTable.getValueAt(i, 0);
			      if(ref == null){continue;}
			      String locName = ref.getLocationName();
			      String ruleName = ref.getRuleName();
			      String typeName = ref.getRuleTypeString();
			      
			      addToList(ruleTypeModel, typeName);
			      addToList(model, locName);
			      addToList(ruleModel, ruleName);
			    }
			    _nameFilterCombo.removeActionListener(actionListener);
			    _ruleFilterCombo.removeActionListener(actionListener);
			    _ruleTypeFilterCombo.removeActionListener(actionListener);
			    _nameFilterCombo.removeItemListener(itemListener);
			    _ruleFilterCombo.removeItemListener(itemListener);
			    _ruleTypeFilterCombo.removeItemListener(itemListener);
			    _nameFilterCombo.setModel(model);
			    _ruleFilterCombo.setModel(ruleModel);
			    _ruleTypeFilterCombo.setModel(ruleTypeModel);
			    _nameFilterCombo.setSelectedItem(locSelection);
			    _ruleFilterCombo.setSelectedItem(ruleSelection);
			    _ruleTypeFilterCombo.setSelectedItem(typeSelection);
			    _nameFilterCombo.addActionListener(actionListener);
			    _ruleFilterCombo.addActionListener(actionListener);
			    _ruleTypeFilterCombo.addActionListener(actionListener);
			    _nameFilterCombo.addItemListener(itemListener);
			    _ruleFilterCombo.addItemListener(itemListener);
			    _ruleTypeFilterCombo.addItemListener(itemListener);
			  }
		   /**
		     * determine if the string passes the filter or not
		     */
		    private boolean passesFilter(String orig, String search) {
		      // anything passes we dont have a filter
		      if (search == null || search.length() == 0) {
		        return true;
		      }
		      if (orig == null) {
		        return false;
		      }
		      // Only orig is lowercased, so search must already be lowercase to match. For
		      // example, orig "Dam" with search "da" passes, but search "Da" does not.
		      String origLower = orig.toLowerCase();
		      if (origLower.startsWith(search)) {
		        return true;
		      }
		      return false;
		    }
		    /**
		     * Duplicates are skipped, so two rules at the same location add that location to the
		     * list once.
		     */
		    private void addToList(RmaListModel model, String s) {
		      if (!model.contains(s)) {
		        model.addElement(s);
		      }
		    }

		    /**
		     * Returns the lowercase form of the entry, or an empty string for null, so callers
		     * never get a null.
		     */
		    private String getFilterString(String entry) {
		      if (entry != null) {
		        return entry.toLowerCase();
		      }
		      return "";
		    }

	/**
	 * Any open tolerance edit is committed first, so a value still being typed is saved. Row i's
	 * tolerance is written into _ruleRefList entry i. This requires the list to have at least as
	 * many entries as the table has rows.
	 */
	public YieldAnalysis savePanel(YieldAnalysis analysis){
		List<YieldAnalysisRuleRef> refs = new ArrayList<YieldAnalysisRuleRef>();
		// commit any pending tolerance edit before reading the values
		_selectedRulesTable.commitEdit(true);
		for(int i=0;i<_selectedRulesTable.getRowCount();i++){
			YieldAnalysisRuleRef ref = _ruleRefList.get(i);
			ParamDouble tolerance = ((ParamDouble)_selectedRulesTable.getValueAt(i, 1));

			ref.setTolerence(tolerance.getValue());
			new ArrayList<Object>();
			// A rule already gathered is not added again, so each reference appears once in the
			// list given to setRuleRefs.
			if(!refs.contains(ref)){
				ref.getReservoirList(_alternative);
				refs.add(ref);
			}
		}
		analysis.setRuleRefs( refs);
		return analysis;
	}
	/**
	 * Empties both tables and the rule list together, keeping list and rows matched. Selecting the
	 * water supply radio can trigger ruleTypeRadioAction, which reads _alternative.
	 */
	public void clearPanel(){
		_avalibleRulesTable.deleteCells();
		_selectedRulesTable.deleteCells();
		_waterSupplyRulesRadio.setSelected(true);
		_ruleRefList = new ArrayList<YieldAnalysisRuleRef>();
	}

}
