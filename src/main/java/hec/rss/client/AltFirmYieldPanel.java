/*
 * Edits the firm-yield settings of a reservoir alternative. An upper read-only table of rule
 * references can be narrowed by three editable filter combos that match the location, rule and
 * rule type columns. The Select button copies the highlighted row into _selectedRef. A lower table
 * then lists each reservoir that the reference reaches, with its active operation set and an
 * editable storage-zone combo. fillPanel must store the alternative before Select is used, and
 * savePanel writes the chosen zones back into _selectedRef as new StorageZoneRef objects.
 */
package hec.rss.client;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.model.FirmYieldRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.StorageZone;
import hec.rss.model.StorageZoneRef;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;
import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableSorter;
import rma.swing.table.WildcardRowFilter;

/**
 * This panel allows users to pick the "Demand" rule to maximize
 * in a firm yield analysis and the storage zones used for it.
 */
public class AltFirmYieldPanel extends AbstractEditorPanel
	implements AlternativePanel {

	private EnabledJPanel _contentPanel;
	private RmaJComboBox _nameFilterCombo;
	private RmaJComboBox _ruleFilterCombo;
	private RmaJComboBox _ruleTypeFilterCombo;
	/**
	 * Upper table of candidate rules; column 0 holds the FirmYieldRuleRef object itself, which
	 * selectLocationAction reads back from the model.
	 */
	private RmaJTable _elementTable;
	private RmaTableModel _elementTableModel;
	private RmaTableSorter _sorter;
	private JButton _selectButton;
	/**
	 * Read-only summary of _selectedRef; its text is set only by updateSelectedValueField.
	 */
	private RmaJTextField _selectedValueTxt;
	private JPanel _optionsPanel;
	private RmaJDecimalField _storToleranceFld;
	private RmaJDecimalField _ruleToleranceFld;
	private RmaJIntegerField _maxIterationFld;
	private RssSystem _network;
	private RssAlt _alternative;
	/**
	 * Lower table: column 0 holds a ReservoirElement, column 1 its OpSet, and column 2 the
	 * StorageZone picked through a per-row combo editor.
	 */
	private RmaJTable _resZoneTable;
	/**
	 * Reference chosen with Select, or null before any choice or after a select with no usable
	 * row; savePanel writes zones only into this object.
	 */
	private FirmYieldRuleRef _selectedRef;

	/**
	 * Action and item listeners shared by all three filter combos; each one calls filterTable with
	 * the firing combo as source.
	 */
	private ActionListener _al;
	private ItemListener _il;

	/**
	 * Owning editor, whose isFirmYieldSelected decides whether the zone column of the lower table
	 * can be edited.
	 */
	AlternativeEditor _editor;
	/**
	 * Constructor
	 */
	public AltFirmYieldPanel(AlternativeEditor editor) {
		super(new GridBagLayout());
		_editor = editor;
		// Controls must exist before addListeners runs, because it attaches listeners to the
		// fields that buildControls assigns.
		buildControls();
		addListeners();
	}

	/**
	 * Build the GUI components for this panel.
	 */
	protected void buildControls() {
		
		// The content panel is the only child of this panel and takes all extra space (weights
		// 1.0), with a 15 pixel left inset.
		_contentPanel = new EnabledJPanel(new GridBagLayout());
		_contentPanel.setBorder(BorderFactory.createTitledBorder("Select \"Demand\" Rule to Maximize"));
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		int row=1;
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;		
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(0, 15, 0, 0);
		this.add(_contentPanel, gbc);
		
		
		JLabel filterLabel = new JLabel("Filter");
		filterLabel.setDisplayedMnemonic('F');
		// One GridBagConstraints object is reused for every add, so any property not reset before
		// an add keeps its last value.
		row = 0;		
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;		
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		_contentPanel.add(filterLabel, gbc);
		
		
		// Filter panel
		JPanel filterPanel = new JPanel(new GridBagLayout());
		row = 1;	
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.weightx = 1.0;
		// The filter panel spans all three grid columns, so its three combos line up across the
		// full width of the tables.
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		_contentPanel.add(filterPanel, gbc);
		
		_nameFilterCombo = new RmaJComboBox();
		_nameFilterCombo.setEditable(true);
		filterLabel.setLabelFor(_nameFilterCombo);
	
		row = 0;
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		// Each combo gets weightx 1.0, so the filter panel splits extra width evenly between the
		// three combos.
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		filterPanel.add(_nameFilterCombo, gbc);
		
		
		
		_ruleFilterCombo = new RmaJComboBox();
		_ruleFilterCombo.setEditable(true);
		gbc.gridx = 1;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		filterPanel.add(_ruleFilterCombo, gbc);
		
		_ruleTypeFilterCombo = new RmaJComboBox();
		_ruleTypeFilterCombo.setEditable(true);
		gbc.gridx = 2;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		filterPanel.add(_ruleTypeFilterCombo, gbc);
		
		

		// Column order fixes the indexes 0, 1 and 2 that filterTable passes to WildcardRowFilter.
		String columnNames[] = {"Location", "Rule", "Rule Type"};
		
		_elementTable=
			new RmaJTable(this, columnNames) {
				@Override
				public Dimension getPreferredScrollableViewportSize() {
					Dimension size = super.getPreferredScrollableViewportSize();
					// Caps the preferred viewport height at 50 pixels so the table asks for little
					// room and grows only through its weighty share.
					size.height = 50;
					return size;
				}
			};
		
		_elementTable.setEditable(false);
		_elementTable.setAddRemoveEnabled(false);
		_elementTable.setRowHeight(_elementTable.getRowHeight()+5);
		// Single-row selection gives selectLocationAction at most one row to read.
		_elementTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_elementTable.setColumnSelectionAllowed(false);
		_elementTable.setCellSelectionEnabled(false);
		_elementTable.setRowSelectionAllowed(true);
		_elementTableModel= (RmaTableModel)_elementTable.getModel();
		// The sorter is installed here; filterTable casts getRowSorter to TableRowSorter, and
		// selectLocationAction maps view rows through it.
		TableRowSorter<RmaTableModel> sorter = new TableRowSorter<RmaTableModel>(_elementTableModel);
		_elementTable.setRowSorter(sorter);	
		
		// Grid rows: the rule table at 3, the button and label at 4, the text field at 6, the zone
		// table at 7 and the options at 9. GridBagLayout gives rows 5 and 8 no height because they
		// stay empty.
		row=3;		
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 0.75;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		_contentPanel.add(_elementTable.getScrollPane(), gbc);
		
		
		
		_selectButton = new JButton("Select");
		_selectButton.setMnemonic('S');
		// Stays disabled until the selection listener sees a selected row.
		_selectButton.setEnabled(false);
		
		gbc.weighty = 0;
		gbc.gridx = 2;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		_contentPanel.add(_selectButton, gbc);	
		
		// the label shares the button's row
		JLabel selectedRuleLabel = new JLabel("Selected Rule");
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(10, 5, 0, 5);
		_contentPanel.add(selectedRuleLabel, gbc);

		row += 2;
		_selectedValueTxt = new RmaJTextField() {
			// The copy this returns takes this field's background color.
			public RmaJTextField create() {
				RmaJTextField field = new RmaJTextField();
				field.setBackground(this.getBackground());
				return field;
			}
		};
		_selectedValueTxt.setEditable(false);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(2, 5, 0, 5);
		_contentPanel.add(_selectedValueTxt, gbc);	

		
		
		String columnNames2[] = {"Reservoir", "Operations Set","Zone"};
		_resZoneTable = 
			new RmaJTable(this,columnNames2) {
				@Override
				public Dimension getPreferredScrollableViewportSize() {
					Dimension size = super.getPreferredScrollableViewportSize();
					size.height = 50;
					return size;
				}
				@Override
				public boolean isCellEditable(int row, int col) {
					switch (col) {
					case 0: 
					case 1: return false;
					default: return _editor.isFirmYieldSelected();
					}
				}	
				
				@Override 
				public void setEditable(boolean editable) {
				}
				
			};
		_resZoneTable.setEditable(false);
		_resZoneTable.setAddRemoveEnabled(false);
		_resZoneTable.setRowHeight(_resZoneTable.getRowHeight()+5);
		// Same call that fillReservoirTable makes before it refills the table.
		_resZoneTable.deleteCells();	
		// Greys out the reservoir and op set columns, matching isCellEditable.
		_resZoneTable.setColumnEnabled(false, 0);
		_resZoneTable.setColumnEnabled(false, 1);
		
		
		// gridwidth is still 3 from the text field above, so the zone table spans all three
		// columns.
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.weightx = 1.0;		
		gbc.weighty = 0.75;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		_contentPanel.add(_resZoneTable.getScrollPane(), gbc);
		
		row=9;
		_optionsPanel = new JPanel(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.weightx = 1.0;		
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		_contentPanel.add(_optionsPanel, gbc);
		
		
		row = 0;
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.weightx = 1.0;		
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		// Separator in row 0 of the options panel; each label below sits in column 0 with its
		// field in column 1, where the field takes the extra width.
		_optionsPanel.add(new JSeparator(), gbc);

		
		JLabel l = new JLabel("Maximum Iterations:");
		row++;
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.weightx = 0;		
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		_optionsPanel.add(l, gbc);
		
		_maxIterationFld = new RmaJIntegerField();
		// Lower bound of zero on the iteration count; both tolerance fields below get 0.0 the same
		// way.
		_maxIterationFld.setMinValue(0);
		l.setLabelFor(_maxIterationFld);		
		gbc.gridx = 1;
		gbc.gridy = row;
		gbc.weightx = 1.0;		
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		_optionsPanel.add(_maxIterationFld, gbc);
		
		
		
		l = new JLabel("Storage Test Tolerance:");
		row++;
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.weightx = 0;		
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		_optionsPanel.add(l, gbc);
		
		_storToleranceFld = new RmaJDecimalField();
		_storToleranceFld.setMinValue(0.0);
		l.setLabelFor(_storToleranceFld);
		gbc.gridx = 1;
		gbc.gridy = row;
		gbc.weightx = 1.0;		
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		_optionsPanel.add(_storToleranceFld, gbc);
		
		
		l = new JLabel("Rule Test Tolerance:");
		row++;
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.weightx = 0;		
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		_optionsPanel.add(l, gbc);
		
		_ruleToleranceFld = new RmaJDecimalField();
		_ruleToleranceFld.setMinValue(0.0);
		l.setLabelFor(_ruleToleranceFld);
		gbc.gridx = 1;
		gbc.gridy = row;
		gbc.weightx = 1.0;		
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		_optionsPanel.add(_ruleToleranceFld, gbc);
	}
	

	
	/**
	 * Add the component listeners.
	 */
	protected void addListeners() {
		
		_selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectLocationAction();
			}
		});

		// Each selection change recomputes whether Select is enabled.
		_elementTable.getSelectionModel().
			addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) {
					updateSelectButtonStateAction();
				}
			});
		
		
		FocusAdapter focusListener = new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				// Temporary focus loss is ignored, so the filter is applied only when focus really
				// leaves the combo.
				if(evt.isTemporary())return;
				filterTable(evt.getSource());
			}
		};
	
		// Bound to Enter in each combo's input map, so typed filter text is applied without
		// leaving the field.
		AbstractAction filterAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterTable(e.getSource());
			}
		};

		_nameFilterCombo.getActionMap().put("filter", filterAction);
		_nameFilterCombo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "filter");
		_ruleFilterCombo.getActionMap().put("filter", filterAction);
		_ruleFilterCombo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "filter");
		_ruleTypeFilterCombo.getActionMap().put("filter", filterAction);
		_ruleTypeFilterCombo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "filter");


		_al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox box = (JComboBox)e.getSource();
				// An action fired while the popup list is still open is ignored; the item listener
				// applies the choice instead.
				if (box.isPopupVisible()) return;
				filterTable(e.getSource());
			}
		};

		_il = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A change fires DESELECTED for the old item and SELECTED for the new one; only
				// SELECTED filters. filterTable rebuilds from all three combos each time, so
				// repeated calls for one change give the same result.
				if (e.getStateChange() == ItemEvent.DESELECTED) return;
				filterTable(e.getSource());
			}
		};
				
		_nameFilterCombo.addFocusListener(focusListener);
		_ruleFilterCombo.addFocusListener(focusListener);
		_ruleTypeFilterCombo.addFocusListener(focusListener);
		
		_nameFilterCombo.addActionListener(_al);
		_ruleFilterCombo.addActionListener(_al);
		_ruleTypeFilterCombo.addActionListener(_al);
		_nameFilterCombo.addItemListener(_il);
		_ruleFilterCombo.addItemListener(_il);
		_ruleTypeFilterCombo.addItemListener(_il);
	}

	
	/**
	 * Builds one row filter from the three combos. The firing combo is read through toString and
	 * the other two by a String cast. Null or empty text adds no test. Example: name "A", rule
	 * empty, type "B" gives tests on columns 0 and 2 joined by andFilter, so a row shows only if
	 * it passes both. With no tests, or an unknown source, the filter is removed and every row
	 * shows.
	 */
	void filterTable(Object source) {
		
		String name = null;
		String rule = null;
		String ruleType = null;

		
		if (source == _nameFilterCombo) {
			Object obj = _nameFilterCombo.getSelectedItem();
			if (obj != null)
				name = obj.toString();
			rule = (String)_ruleFilterCombo.getSelectedItem();
			ruleType = (String)_ruleTypeFilterCombo.getSelectedItem();
		}
		else if (source == _ruleFilterCombo) {
			Object obj = _ruleFilterCombo.getSelectedItem();
			if (obj != null)
				rule = obj.toString();
			ruleType = (String)_ruleTypeFilterCombo.getSelectedItem();
			name = (String)_nameFilterCombo.getSelectedItem();
		}
		
		
		
		else if (source == _ruleTypeFilterCombo) {
			Object obj = _ruleTypeFilterCombo.getSelectedItem();
			if (obj != null)
				ruleType = obj.toString();
			name = (String)_nameFilterCombo.getSelectedItem();
			rule = (String)_ruleFilterCombo.getSelectedItem();
		}
	
		// Capacity 3: at most one test per column.
		List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>(3);

		if (name != null && name.length() > 0)
			filters.add(new WildcardRowFilter(name, 0));
		if (rule != null && rule.length() > 0)
			filters.add(new WildcardRowFilter(rule, 1));
		if (ruleType != null && ruleType.length() > 0)
			filters.add(new WildcardRowFilter(ruleType, 2));

		if(filters.size() > 0){
			RowFilter<Object,Object> filter = RowFilter.andFilter(filters);	
			((TableRowSorter)_elementTable.getRowSorter()).setRowFilter(filter);
		}
		else
			((TableRowSorter)_elementTable.getRowSorter()).setRowFilter(null);
	}
	
	
	/**
	 * Updates the state of the select Button based on
	 * the currently selected row.
	 */
	protected void updateSelectButtonStateAction() {
		int index = _elementTable.getSelectedRow();
		// getSelectedRow returns -1 when no row is selected, which disables Select.
		_selectButton.setEnabled(index != -1);
	}
	
	
	/**
	 * Update the selected reference and update the UI.
	 */
	protected void selectLocationAction() {
		int index = _elementTable.getSelectedRow();
		// The panel is marked modified even when no row is selected.
		setModified(true);
		if (index == -1) {
			_selectedRef = null;
			updateSelectedValueField(_selectedRef);
			return;
		}
		// The selected index is a view index; convertRowIndexToModel maps it through the sorter.
		// Example: if a filter hides model rows 0 and 1, view row 0 is model row 2.
		FirmYieldRuleRef ref = (FirmYieldRuleRef)_elementTableModel.getValueAt(_elementTable.convertRowIndexToModel(index), 0);
		if(ref == null) {
			_selectedRef = null;
			updateSelectedValueField(_selectedRef);
			return;
		}	
		_selectedRef = ref;
		updateSelectedValueField(_selectedRef);
		// Only a non-null reference rebuilds the lower table, after the summary text is updated.
		fillReservoirTable();
	}
	
	
	/**
	 * Updates the UI field describing which rule is currently 
	 * selected for optimization.
	 * @param ref The currently selected firm yield rule reference.
	 */
	private void updateSelectedValueField(FirmYieldRuleRef ref) {
		
		// Empty text for a null reference or one with no location. Otherwise the text reads
		// target, location name and rule type joined by " - ", taken from _selectedRef, which is
		// what every caller passes.
		if (ref == null || ref.getLocation() == null) {
			_selectedValueTxt.setText("");
			return;
		}
		
		
		String val = _selectedRef.getTargetName() +
		" - " + _selectedRef.getLocationName() +
		" - " + _selectedRef.getRuleType();
		_selectedValueTxt.setText(val);
	}
	
	
	
	/**
	 * Rebuilds the lower table with one row per reservoir the reference finds in the alternative,
	 * then overlays the reference's saved zones. This needs _alternative to be set by fillPanel.
	 */
	private void fillReservoirTable(){
		_resZoneTable.deleteCells();
		// The table is emptied before this check, so a null reference leaves no rows.
		if(_selectedRef == null)return;
		
		List<ReservoirElement> res = _selectedRef.findReservoirs(_alternative);
		int cnt=0;
		for(int i=0; i<res.size(); i++){
			ReservoirElement res2 = res.get(i);		
			// The op set is chosen by the alternative's per-reservoir selection, keyed by
			// reservoir index.
			int opsetIndex = _alternative.getResOpSetSelection(res2.getIndex());
			OpSet opset = res2.getReservoirOp().getOperationSet(opsetIndex);
			// Reservoirs whose chosen op set is null get no row.
			if(opset != null){
				Vector<Object> v = new Vector<Object>(3);
				v.add(res2);
				v.add(opset);
				_resZoneTable.appendRow(v);
				
				Vector<StorageZone> opsetStors = opset.getZoneVector();
				
				// cnt counts only appended rows, so each combo editor lands on its own row.
				// Example: reservoirs A, B and C with B skipped give rows 0 for A and 1 for C;
				// using i would point C's editor at row 2.
				_resZoneTable.setComboBoxRowEditor(cnt, 2, opsetStors);
				++cnt;
			}
		}
		fillReservoirTable(_selectedRef.getStorageZoneRefs());
	}
	

	/**
	 * Store the specified model alternative for use by this panel.
	 * @param c A model alternative object.
	 */
	@Override
	public void fillPanel(NamedType c) {
		
		// Anything other than an RssAlt is ignored. The alternative is only stored; no table is
		// refreshed here.
		if (!(c instanceof RssAlt)) { return; }
		
		_alternative = (RssAlt)c;
	}
	
	/**
	 * For each saved zone that still resolves, finds the first row with the same reservoir object
	 * and an op set with the same index, and puts the zone in column 2. A zone with no matching
	 * row is not shown. The refs list must be non-null.
	 */
	private void fillReservoirTable(List<StorageZoneRef> refs){
		
		// Row count is read once; this loop only sets cells and adds no rows.
		int sz = _resZoneTable.getRowCount();
		
		for(int i=0; i<refs.size(); i++){
			StorageZoneRef ref = refs.get(i);
			if(ref == null) continue;
			StorageZone stor = ref.getStorageZone();
			if(stor == null)continue;
			ReservoirElement res = stor.getReservoirElement();
			OpSet opset = stor.getOpSet();
			for(int j=0; j<sz; j++){
				ReservoirElement res2 = (ReservoirElement)_resZoneTable.getValueAt(j, 0);
				OpSet opset2 = (OpSet)_resZoneTable.getValueAt(j, 1);
				if(res2 == res && opset2.getIndex() == opset.getIndex()){
					_resZoneTable.setValueAt(stor, j, 2);
					break;
				}
			}
		}
	}
	
	


	/**
	 * Fill the filter combos with the values shown in the upper table.
	 * @param nameFilter The entry to select in the name filter combo.
	 * @param ruleFilter The entry to select in the rule filter combo.
	 * @param typeFilter The entry to select in the rule type filter combo.
	 */
	private void fillCombos(String nameFilter, String ruleFilter, String typeFilter) {
		getFilterString(nameFilter);
		getFilterString(ruleFilter);
		getFilterString(typeFilter);
		RmaListModel nameModel = new RmaListModel(false);
		nameModel.addElement("");
		RmaListModel ruleModel = new RmaListModel(false);
		ruleModel.addElement("");
		RmaListModel typeModel = new RmaListModel(false);
		typeModel.addElement("");

		int rowCnt = _elementTable.getRowCount();
		for (int i = 0; i < rowCnt; i++) {
			FirmYieldRuleRef ref = (FirmYieldRuleRef)_elementTable.getValueAt(i, 0);
			if (ref != null) {
				String name = ref.toString();
				String rule = ref.getLocationName();
				String type = ref.getRuleType();
				addToList(typeModel, type);
				addToList(nameModel, name);
				addToList(ruleModel, rule);
			}
		}

		_nameFilterCombo.removeActionListener(_al);
		_ruleFilterCombo.removeActionListener(_al);
		_ruleTypeFilterCombo.removeActionListener(_al);
		_nameFilterCombo.removeItemListener(_il);
		_ruleFilterCombo.removeItemListener(_il);
		_ruleTypeFilterCombo.removeItemListener(_il);
		_nameFilterCombo.setModel(nameModel);
		_ruleFilterCombo.setModel(ruleModel);
		_ruleTypeFilterCombo.setModel(typeModel);
		_nameFilterCombo.setSelectedItem(nameFilter);
		_ruleFilterCombo.setSelectedItem(ruleFilter);
		_ruleTypeFilterCombo.setSelectedItem(typeFilter);
		_nameFilterCombo.addActionListener(_al);
		_ruleFilterCombo.addActionListener(_al);
		_ruleTypeFilterCombo.addActionListener(_al);
		_nameFilterCombo.addItemListener(_il);
		_ruleFilterCombo.addItemListener(_il);
		_ruleTypeFilterCombo.addItemListener(_il);
	}
	
    private boolean passesFilter(String value, String filter){
    	
		if (filter == null || filter.length() == 0) return true;
		if (value == null) return false;
		return value.toLowerCase().startsWith(filter);
    }
	
    
	private void addToList(RmaListModel model, String value) {
		if (!model.contains(value))
			model.addElement(value);
	}
	
	
	private String getFilterString(String filter) {
		if (filter != null)
			return filter.toLowerCase();
		return "";
	}

 	
	@Override
	public String getTabname(){
		return "Firm Yield";
	}
	
	
	
	/**
	 * Store the data from the editor panel for the specified alternative.
	 * @param c An alternative.
	 */
	@Override
	public boolean savePanel(NamedType c) {
		// Anything other than an RssAlt falls back to the stored alternative.
		if (c instanceof RssAlt)
			return savePanel((RssAlt)c);
		else
			return savePanel(_alternative);
	}
	
	/**
	 * Store the storage zones chosen in the reservoir table into
	 * the selected rule reference.
	 * @param alt An alternative.
	 */
	@Override
	public boolean savePanel(RssAlt alt) {
		RssAlt a = alt;
		// A null argument falls back to the stored alternative; if both are null nothing is saved
		// and true is returned.
		if (a == null) a = _alternative;
		if (a == null) return true;
		
		if(_selectedRef != null){
			int sz = _resZoneTable.getRowCount();
			List<StorageZoneRef> stors = new ArrayList<StorageZoneRef>();
			// Commits any open zone edit first, so a combo choice still being edited is included.
			_resZoneTable.commitEdit(true);
			for(int i=0; i<sz; ++i){
				// Rows whose zone cell holds no StorageZone are skipped, so the list can be
				// shorter than the row count. The finished list replaces the reference's whole
				// zone list. Returns true in every case.
				if (!(_resZoneTable.getValueAt(i, 2) instanceof StorageZone))
					continue;
				StorageZone stor = (StorageZone)_resZoneTable.getValueAt(i, 2);
				if(stor != null){
					StorageZoneRef ref = new StorageZoneRef(stor);
					stors.add(ref);
				}
			}
			_selectedRef.setStorageZoneRefs(stors);
		}
		return true;
	}
	
	@Override
	public void setSystem(RssSystem model) {
		_network = model;
	}
	
	
	@Override
	public void clearPanel() {
		// Only widgets are cleared; the fields _selectedRef and _alternative keep their values.
		_maxIterationFld.clearPerformed();
		_storToleranceFld.clearPerformed();
		_ruleToleranceFld.clearPerformed();
		_elementTable.clearPerformed();
		_selectedValueTxt.clearPerformed();
		_resZoneTable.clearPerformed();
	}
		
	/**
	 * Moves the rows of reservoir res (matched by identity) to operation set op. A row already on
	 * op is left unchanged.
	 */
	public void updateReservoirZones(ReservoirElement res, OpSet op){
	
		if(res == null)return;
		
		// Column indexes matching the lower table's columns: reservoir, operation set and zone.
		int zoneInd=2;
		int opInd=1;
		int elInd=0;
		
		int cnt = _resZoneTable.getRowCount();
		
		for(int i=0; i<cnt; i++){
			
			ReservoirElement tmp = (ReservoirElement)_resZoneTable.getValueAt(i, elInd);
			if(tmp == res){
			
				OpSet op2 = (OpSet)_resZoneTable.getValueAt(i, opInd);
				if(op2 != op){
					// Old zone, read before the row changes, so its name can be looked up in the
					// new set.
					StorageZone z = (StorageZone)_resZoneTable.getValueAt(i, zoneInd);
					_resZoneTable.setValueAt(op, i, opInd);
					// A null op set empties the row's zone choices and clears its zone, then
					// returns without checking later rows.
					if(op == null){
						Vector<StorageZone> newData = new Vector<StorageZone>(0);
						_resZoneTable.setComboBoxRowEditor(i, zoneInd, newData);
						_resZoneTable.setValueAt(null, i, zoneInd);
						return;
					}
					// The row's combo now offers the zones of the new op set.
					Vector<StorageZone> newData = op.getZoneVector();
					_resZoneTable.setComboBoxRowEditor(i, zoneInd, newData);
					if(z != null){
						// keep a zone with the same name in the new operation set
						String zName = z.getName();
						int sz = newData.size();
						for(int j=0; j<sz; j++){
							StorageZone z2 = newData.get(j);
							// A zone of the same name in the new set replaces the old one, and the
							// method returns. Example: "Flood" in the old set maps to the "Flood"
							// object of the new set. With no name match, or no old zone, the cell
							// is cleared and the loop goes on.
							if(zName.equals(z2.getName())){
								_resZoneTable.setValueAt(z2, i, zoneInd);
								return;
							}
						}
						_resZoneTable.setValueAt(null, i, zoneInd);
					}else _resZoneTable.setValueAt(null, i, zoneInd);
				}
			}
		}
	}
}
