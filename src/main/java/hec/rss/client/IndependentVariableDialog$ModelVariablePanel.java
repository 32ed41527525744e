/*
 * Swing panel that lists the network's model time series in a sortable table of proxy, top-level
 * element type and model variable, and lets the user pick one row. fillForm rebuilds the table and
 * the three filter combo models from the network held by the owning dialog. It keeps only rows
 * whose name, type and variable start with the typed filters, and it skips repeated combinations.
 * Picking a row stores the proxy, its resolved Element and the ModelVariable, which the getters
 * and isValidForm expose alongside the embedded time-series options panel. The table stays empty
 * until fillForm runs with a non-null network, for example through setNetwork or a filter change.
 */
package hec.rss.client;

import hec.clientapp.model.TSRecordProxy;
import hec.model.ModelVariable;
import hec.model.TSLocation;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;
import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableSorter;

/**
 * A Panel to create the ModelVariable component of form so the user can
 * select ModelVariables
 */
public class IndependentVariableDialog$ModelVariablePanel extends JPanel
{
	/*
	 * The column names for the elementTable
	 */
	String COLNAMES[] =	{	
		"Time-Series",    		// the TSRecordProxy
		"Element Type",			// the element type
		"Variable"				// the model variable
	};
	
	/*
	 * Combo boxes to apply filter on the table
	 */
	private RmaJComboBox<String> _nameFilterCombo,_typeFilterCombo,_variableFilterCombo;
	
	/*
	 * A table to select ModelVariables from
	 */
	RmaJTable _elementTable;
	
	/*
	 * A button to select table row
	 */
	JButton _selectButton;
	
	/*
	 * A text field to display the selected ModelVariable
	 */
	private RmaJTextField _selectedValueTxt;

	
	/*
	 * Options panel
	 */
	private TimeSeriesOptionsPanel _tsOptionsPanel;
	
	/*
	 * The sorter for the element table
	 */
	private RmaTableSorter _sorter; 
	
	/*
	 * The table model for the element table
	 */
	private IndependentVariableDialog$ModelVariablePanel$TableModel _tableModel;
	
	/*
	 * The current table model for the table
	 */
	private IndependentVariableDialog$ModelVariablePanel$TableModel _currentTableModel;

	/*
	 * The action and item listeners for the panels filter combo boxes
	 */
	private ActionListener _al;
	/**
	 * Both listeners serve all three filter combos, and they are kept in fields so fillForm can
	 * detach these exact instances while it swaps combo models and selections, then reattach them.
	 */
	private ItemListener _il;
	
	
	/**
	 * These three hold the current choice. A table row, the setSelected methods or clearPanel set
	 * them, and isValidForm requires all three to be non-null.
	 */
	private Element _selectedElement;
	private ModelVariable _selectedModelVariable;
	private TSRecordProxy _selectedTSProxy;

    /**
     * The owning dialog, whose _network field supplies every table row and every display name.
     */
    final IndependentVariableDialog dialog;

	/**
	 * Constructor
	 * @param dlg the owning dialog
	 */
	IndependentVariableDialog$ModelVariablePanel(IndependentVariableDialog dlg){
		super(new GridBagLayout());
		dialog = dlg;
		// Listeners are added after buildControls because addListeners dereferences the table,
		// button and combos that buildControls creates.
		buildControls();
		addListeners();
	}
	
	/**
	 * Build the form controls
	 */
	protected void buildControls(){
		
		//filter label
		
		JLabel filterLabel;
		filterLabel = new JLabel("Filter");
		filterLabel.setDisplayedMnemonic('F');
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
		add(filterLabel, gridBagConstraints);


		// Nested panel spanning the three outer columns, so the three filter combos share one row
		// with equal weight.
		JPanel filterPanel = new JPanel(new GridBagLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 0);
		add(filterPanel, gridBagConstraints);
		
		//name filter	
		_nameFilterCombo = new RmaJComboBox<String>();
		// Editable, so the user can type a prefix that is not among the listed items, and
		// filterTable reads it back through getSelectedItem.
		_nameFilterCombo.setEditable(true);
		// Pairs with the label's 'F' mnemonic, so the shortcut moves focus to the name filter
		// combo.
		filterLabel.setLabelFor(_nameFilterCombo);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
		filterPanel.add(_nameFilterCombo, gridBagConstraints);

		//type filter
		_typeFilterCombo = new RmaJComboBox<String>();
		_typeFilterCombo.setEditable(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
		filterPanel.add(_typeFilterCombo, gridBagConstraints);

		//variable
		_variableFilterCombo = new RmaJComboBox<String>();
		_variableFilterCombo.setEditable(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
		filterPanel.add(_variableFilterCombo, gridBagConstraints);

		
		_elementTable = new IndependentVariableDialog$ModelVariablePanel$1(this, this);
		_tableModel = new IndependentVariableDialog$ModelVariablePanel$TableModel(this);
		// The model starts empty, and rows arrive only through fillForm.
		_tableModel.getDataVector().clear();
		_currentTableModel = _tableModel;
		_elementTable.setModel(_tableModel);
		_elementTable.setEditable(false);
		_elementTable.setAddRemoveEnabled(false);
		// Single-row selection with cell and column selection turned off means getSelectedRow
		// identifies the one chosen row.
		_elementTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_elementTable.setColumnSelectionAllowed(false);
		_elementTable.setCellSelectionEnabled(false);
		_elementTable.setRowSelectionAllowed(true);
		
		// The table shows the sorter, which wraps _tableModel. Row indexes from the table are
		// therefore view indexes and must be read through _sorter, as selectTableElement does.
		_sorter = new RmaTableSorter(_elementTable.getModel());
		_elementTable.setModel(_sorter);
		// Clicking a column header reorders the view without touching _tableModel.
		_sorter.addMouseListenerToHeaderInTable(_elementTable);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_elementTable.getScrollPane(), gridBagConstraints);

		_selectButton = new JButton("Select");
		_selectButton.setMnemonic('S');
		// Starts disabled because no row is selected yet.
		_selectButton.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_selectButton, gridBagConstraints);
		
		JLabel selectedValueLabel;
		selectedValueLabel = new JLabel("Selected Model Time-Series");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
		add(selectedValueLabel, gridBagConstraints);

		_selectedValueTxt = new RmaJTextField();
		// Read-only, and only setSelectedValueTxt and clearPanel write it.
		_selectedValueTxt.setEditable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
		add(_selectedValueTxt, gridBagConstraints);
		
		//Options Panel
		_tsOptionsPanel = new TimeSeriesOptionsPanel();
		gridBagConstraints = new GridBagConstraints();
		// Placed at grid column 4, to the right of the three-column filter, table and text block,
		// spanning rows 0 to 3.
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.insets(25, 5, 0, 5);
		add(_tsOptionsPanel, gridBagConstraints);

		
	}
	
	/**
	 * Add custom listeners
	 */
	protected void addListeners() {
		_elementTable.getSelectionModel().addListSelectionListener(
			new IndependentVariableDialog$ModelVariablePanel$2(this)
		);
		
		_elementTable.addMouseListener(new IndependentVariableDialog$ModelVariablePanel$3(this));

		_selectButton.addActionListener(
			new IndependentVariableDialog$ModelVariablePanel$4(this)
		);
		
		// fl is attached as a focus listener to the three combos below, and filterListener is
		// bound as the action for Enter in each of them.
		IndependentVariableDialog$ModelVariablePanel$5 fl = new IndependentVariableDialog$ModelVariablePanel$5(this);
		
		IndependentVariableDialog$ModelVariablePanel$6 filterListener = new IndependentVariableDialog$ModelVariablePanel$6(this);
		
		// The input map entry maps Enter to the key "filter", and the action map entry runs
		// filterListener for that key.
		_nameFilterCombo.getActionMap().put("filter",filterListener);
		_nameFilterCombo.getInputMap().put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"filter");
			
		_typeFilterCombo.getActionMap().put("filter",filterListener);
		_typeFilterCombo.getInputMap().put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"filter");

		_variableFilterCombo.getActionMap().put("filter",filterListener);
		_variableFilterCombo.getInputMap().put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"filter");

		_al = new IndependentVariableDialog$ModelVariablePanel$7(this);
		_il = new IndependentVariableDialog$ModelVariablePanel$8(this);
		_nameFilterCombo.addFocusListener(fl);
		_typeFilterCombo.addFocusListener(fl);
		_variableFilterCombo.addFocusListener(fl);

		_nameFilterCombo.addActionListener(_al);
		_typeFilterCombo.addActionListener(_al);
		_variableFilterCombo.addActionListener(_al);

		_nameFilterCombo.addItemListener(_il);
		_typeFilterCombo.addItemListener(_il);
		_variableFilterCombo.addItemListener(_il);
		
	}
	
	/**
	 * Select the table element
	 */
	protected void selectTableElement() {
		// getSelectedRow returns -1 when nothing is selected. In that case only the text is
		// cleared, and the stored selection fields keep their previous values.
		int selectedRow = _elementTable.getSelectedRow();
		if(selectedRow == -1) {
			_selectedValueTxt.setText("");
			return;
		}
		
		
		// Columns 0 and 2 hold the TSRecordProxy and ModelVariable that fillForm put there. The
		// element is not stored in the table, so it is resolved again from the proxy's parent.
		_selectedTSProxy = (TSRecordProxy)_sorter.getValueAt(selectedRow, 0);
		_selectedModelVariable = (ModelVariable)_sorter.getValueAt(selectedRow,2);
		_selectedElement = getElementForTSProxy(_selectedTSProxy);
		setSelectedValueTxt();
	}
	
	void setTSOptionVisible(boolean visible)
	{
		_tsOptionsPanel.setVisible(visible);
	}
	
	/**
	 * set the text of the selected time-series label
	 */
	void setSelectedValueTxt()
	{
		// The text needs both the proxy and the variable, but not the element. It is the name that
		// the network's getNameForKeyString gives for the proxy key, a colon, then the variable's
		// toString. For example, name 'Pool' and variable 'Flow' give 'Pool:Flow'.
		if(_selectedTSProxy == null || _selectedModelVariable == null) {
			_selectedValueTxt.setText("");
			return;
		}
			_selectedValueTxt.setText(dialog._network.getNameForKeyString(_selectedTSProxy.getName())+":"+_selectedModelVariable.toString());
	}
	
	/**
	 * Filter the table
	 * @param source the filter combo box that changed
	 */
	void filterTable(Object source)
	{
		String name = null;
		String type = null;
		String variable = null;

		// The combo that fired is read through toString and the other two by cast. If source is
		// none of the three, all filters stay null, fillForm treats them as empty and every
		// eligible row is listed.
		if (source == _nameFilterCombo) {
			Object item = _nameFilterCombo.getSelectedItem();
			if (item != null) {
				name = item.toString();
			}
			type = (String)_typeFilterCombo.getSelectedItem();
			variable = (String)_variableFilterCombo.getSelectedItem();
		} else if (source == _typeFilterCombo) {
			Object item = _typeFilterCombo.getSelectedItem();
			if (item != null) {
				type = item.toString();
			}
			variable = (String)_variableFilterCombo.getSelectedItem();
			name = (String)_nameFilterCombo.getSelectedItem();
		} else if (source == _variableFilterCombo) {
			Object item = _variableFilterCombo.getSelectedItem();
			if (item != null) {
				variable = item.toString();
			}
			name = (String)_nameFilterCombo.getSelectedItem();
			type = (String)_typeFilterCombo.getSelectedItem();
		} 
		fillForm(name, type, variable);
	}


	/**
	 * Empty this forms controls which are removed when the form may no longer be valid.
	 */
	void clearPanel() {
		// Unlike in fillForm, the combo listeners stay attached while the models are replaced
		// here.
		_elementTable.deleteCells();
		_nameFilterCombo.setModel(new RmaListModel(false));
		_typeFilterCombo.setModel(new RmaListModel(false));
		_variableFilterCombo.setModel(new RmaListModel(false));
		    
		_selectedValueTxt.setText("");
		
		_selectedElement = null;
		_selectedTSProxy = null;
		_selectedModelVariable = null;
		_tsOptionsPanel.clearPanel();
	}
	
	/**
	 * Disable (or re-enable) all fields on this form
	 */
	public void disableAllFields(boolean b) {
		// When b is true every control is disabled, and when b is false they are enabled, so each
		// control gets !b. The options panel uses its own pair of methods instead of a flag.
		_elementTable.setEnabled(!b);
		_nameFilterCombo.setEnabled(!b);
		_typeFilterCombo.setEnabled(!b);
		_variableFilterCombo.setEnabled(!b);
		_selectedValueTxt.setEnabled(!b);
		if (b){
			_tsOptionsPanel.disableAllFields();
		} else {
			_tsOptionsPanel.enableAllFields();
		}
	}
	
	public void setSelectedElement(Element element)
	{
		_selectedElement = element;

		// The combo listeners remain attached, so these selection changes reach _al and _il just
		// like a user's choice. The variable combo is left as it is.
		if(_selectedElement == null) 
		{
			_nameFilterCombo.setSelectedItem("");
			_typeFilterCombo.setSelectedItem("");
		}
		else
		{
			_nameFilterCombo.setSelectedItem(element.getFullName());
			_typeFilterCombo.setSelectedItem(element.getElementType());
		}
		
		setSelectedValueTxt();
	}
	
	public void setSelectedTSProxy(TSRecordProxy _tsProxy, Element element)
	{
		_selectedTSProxy = _tsProxy;
		_selectedElement = element;
		// If either argument is null, the name and type filters are cleared. Otherwise the name
		// filter gets the display name mapped from the proxy key, which requires dialog._network
		// to be set.
		if(_selectedTSProxy == null || _selectedElement == null) 
		{
			_nameFilterCombo.setSelectedItem("");
			_typeFilterCombo.setSelectedItem("");
		}
		else
		{
			_nameFilterCombo.setSelectedItem(dialog._network.getNameForKeyString(_tsProxy.getName()));
			_typeFilterCombo.setSelectedItem(element.getElementType());
		}
		
		setSelectedValueTxt();
	}
	
	public void setSelectedModelVariable(ModelVariable modelVariable)
	{
		_selectedModelVariable = modelVariable;
		
		// The variable filter shows the variable's toString, the same text that fillForm puts in
		// the variable combo list.
		if(_selectedModelVariable != null)
			_variableFilterCombo.setSelectedItem(_selectedModelVariable.toString());
		else
			_variableFilterCombo.setSelectedItem("");

		
		setSelectedValueTxt();
	}
	
	public void setTimeSeriesOptions(String function, double lag, double period)
	{
		_tsOptionsPanel.setTimeSeriesOptions(function,lag,period);
	}

	public Element getSelectedElement()
	{
		return _selectedElement;
	}
	
	public TSRecordProxy getSelectedTSProxy()
	{
		return _selectedTSProxy;
	}
	
	public ModelVariable getSelectedModelVariable()
	{
		return _selectedModelVariable;
	}
	
	public int getTimeSeriesOptionFunction()
	{
		return  _tsOptionsPanel.getFunctionType();
	}
	
	public double getTimeSeriesOptionLag()
	{
		return  _tsOptionsPanel.getLag();
	}

	public double getTimeSeriesOptionPeriod()
	{
		return  _tsOptionsPanel.getPeriod();
	}
	
	void setNetwork(RssSystem n)
	{
		// The network is stored on the owning dialog, and the table is rebuilt at once with empty
		// filters, so every eligible row shows. A null network empties the combo models instead.
		dialog._network = n;
		fillForm("","","");
	}
	
	void setElement(Element element)
	{
		// Only the name filter takes the element's full name. The type and variable filters are
		// cleared, so they narrow nothing.
		if(element == null)
			_nameFilterCombo.setSelectedItem("");
		else
			_nameFilterCombo.setSelectedItem(element.getFullName());
		_typeFilterCombo.setSelectedItem("");
		_variableFilterCombo.setSelectedItem("");
	}
	
	/**
	 * Get a filter string for the combo box, or an empty string if there is no filter
	 */
	private String getFilterString(String filter)
	{
		// A null filter becomes the empty string, which passesFilter accepts for every value.
		String f = "";
		if(filter != null) {
			f = filter.toLowerCase();
		}
		return f;
	}
	
	/*
	 * Get the Element associated with this TSRecordProxy
	 */
	private Element getElementForTSProxy(TSRecordProxy tsrProxy)
	{
		if(tsrProxy == null) {
			return null;
		}
		Element element = null;

		// The proxy's parent decides the element. An Element is itself. A Function gives its
		// element. An RssNode gives its upstream element when that element computes the node, and
		// its downstream element otherwise. An OpRule gives its controller's release element, and
		// an OpSet gives its element op's operations element. A null parent, an OpRule without a
		// controller or any other parent type yields null.
		TSLocation parent = tsrProxy.getParent();
		if(parent == null) {
			return null;
		} else if(parent instanceof Element){
			element = (Element)parent;
		} else if(parent instanceof Function){
			Function function = (Function)parent;
			element = function.getElement();
		} else if(parent instanceof RssNode){
			RssNode node = (RssNode)parent;
			Element upstreamElement = node.getUpstreamElement();
			if(upstreamElement != null && upstreamElement.isNodeComputed(node)) {
				element = upstreamElement;
			}
			else {
				element = node.getDownstreamElement();
			}
		} else if(parent instanceof OpRule) {
			OpRule opRule = (OpRule)parent;
			OpController operations = opRule.getController();
			if(operations == null) {
				return null;
			}
			else {
				element = operations.getReleaseElement();
			}
		} else if(parent instanceof OpSet) {
			OpSet opSet = (OpSet)parent;
			element = (Element)opSet.getElementOp().getOperationsElement();
		}
		return element;

	}

	/**
	 * Fill the form with table elements that pass the filter
	 * @param nameFilter
	 * @param typeFilter
	 * @param variableFilter
	 */
	private void fillForm(String nameFilter, String typeFilter, String variableFilter)
	{
		// The data vector is cleared before the network check, so a null network leaves the table
		// model empty. The early return also gives each combo a fresh empty list.
		_tableModel.getDataVector().clear();
		if(dialog._network == null)
		{
			_nameFilterCombo.setModel(new RmaListModel(false));
			_typeFilterCombo.setModel(new RmaListModel(false));
			_variableFilterCombo.setModel(new RmaListModel(false));
			return;
		}
		
		String tsNam = getFilterString(nameFilter);
		String type = getFilterString(typeFilter);
		String vari = getFilterString(variableFilter);

		// Each new combo list starts with an empty entry. Picking it clears that filter, because
		// getFilterString turns it into a pass-all filter.
		RmaListModel cmbTSMdl = new RmaListModel(false);
		cmbTSMdl.addElement("");
		RmaListModel cmbTypeMdl = new RmaListModel(false);
		cmbTypeMdl.addElement("");
		RmaListModel cmbVariableMdl = new RmaListModel(false);
		cmbVariableMdl.addElement("");

		// The sorter's model is _tableModel. Rows go into it directly, and the sorter is refreshed
		// after the loop.
		RmaTableModel model = (RmaTableModel)_sorter.getModel();
		
		
		Vector keys = new Vector();
		RmaListModel lstKeysMdl = new RmaListModel(false);
		lstKeysMdl.addElement("");

		_elementTable.deleteCells();
		
		//populate elementTable and comboboxes
		boolean passesFilter;
		// The proxy list is refreshed before it is read. The vector from the first
		// getActiveTSProxies call is passed into the second call, whose result is the one
		// iterated.
		dialog._network.updateTSProxyList();
		@SuppressWarnings("unchecked")
		Vector<TSRecordProxy> proxies = dialog._network.getActiveTSProxies(null, 1);
		proxies = dialog._network.getActiveTSProxies(proxies, 0);
		int count = proxies.size();
		for(int i=0; i<count; i++) {
			TSRecordProxy tsrProxy = proxies.elementAt(i);
			if(tsrProxy == null) {
				continue;
			}
			String key = tsrProxy.getName();
			// Proxies whose variable id is a key in the dialog's static modelVariableCache are
			// left out of the table.
			if(IndependentVariableDialog.modelVariableCache.containsKey(tsrProxy.getVariableId()))
				continue;
			
			
			// Proxies whose parent resolves to no element are skipped, so every row's proxy can be
			// turned back into an element by selectTableElement.
			Element element = getElementForTSProxy(tsrProxy);
			if(element == null) {
				continue;
			}

			String fullName = dialog._network.getNameForKeyString(key);
			
			// The Element Type column uses the top parent's type, not the resolved element's own
			// type.
			Element topParent = element.getTopParent();
			String elementType = topParent.getElementType();
			// Filling the table also stores the display name on each proxy it reaches.
			tsrProxy.setFullName(fullName);
			//Get Variable from ID
			int variableID = tsrProxy.getVariableId();
			ModelVariable var = RssModelVariableSet.getModelVariable(variableID);
			
			passesFilter = true;
			// All three filters must match. The variable check runs only after the name and type
			// checks have passed.
			if (!passesFilter(fullName, tsNam)) {
				passesFilter = false;
			}
			if (!passesFilter(elementType, type)) {
				passesFilter = false;
			}
			if(passesFilter) {
				if (!passesFilter(var.toString(), vari)) {
					passesFilter = false;
				}
			}
			if (passesFilter) {
				//check for uniqueness of row (same variable, same time series name, same element type)
				Boolean res =addToList(lstKeysMdl,fullName+elementType+var.toString());
				if (res){
					Vector rowData = new Vector(3);
					rowData.addElement(tsrProxy);
					rowData.addElement(elementType);
					rowData.addElement(var);
					model.addRow(rowData);

					res = addToList(cmbVariableMdl,var.toString());
					res = addToList(cmbTSMdl,fullName);
					res = addToList(cmbTypeMdl,elementType);
				}
			}
		}
		
		// The sorter is refreshed only after all rows are in _tableModel, and then it notifies the
		// table.
		_sorter.reallocateIndexes();
		_sorter.fireTableDataChanged();
		
		// The setSelectedItem calls below fire item and action events. Detaching _al and _il first
		// keeps those events from reaching them during the rebuild, and the same instances are
		// reattached afterwards.
		_nameFilterCombo.removeActionListener(_al);
		_typeFilterCombo.removeActionListener(_al);
		_variableFilterCombo.removeActionListener(_al);
		_nameFilterCombo.removeItemListener(_il);
		_typeFilterCombo.removeItemListener(_il);
		_variableFilterCombo.removeItemListener(_il);

		_nameFilterCombo.setModel(cmbTSMdl);
		_typeFilterCombo.setModel(cmbTypeMdl);
		_variableFilterCombo.setModel(cmbVariableMdl);

		// The original filter text, not the lowercased copy, is put back, so each combo keeps what
		// the user typed. A null filter leaves that combo with no selection.
		_nameFilterCombo.setSelectedItem(nameFilter);
		_typeFilterCombo.setSelectedItem(typeFilter);
		_variableFilterCombo.setSelectedItem(variableFilter);

		_nameFilterCombo.addActionListener(_al);
		_typeFilterCombo.addActionListener(_al);
		_variableFilterCombo.addActionListener(_al);
		
		_nameFilterCombo.addItemListener(_il);
		_typeFilterCombo.addItemListener(_il);
		_variableFilterCombo.addItemListener(_il);
		
	}
	
	/*
	 * Add a String to a list model
	 * Returns a boolean indicating if the String
	 * was actually added to the list model.
	 */
	private Boolean addToList(RmaListModel listModel, String value)
	{
		// Duplicates are detected with the list model's contains. The method returns true only
		// when the value was new and was appended.
		if (!listModel.contains(value)) {
			listModel.addElement(value);
			return true;
		}
		return false;
	}
	
	private boolean passesFilter(String compare, String filter) {
		// An empty filter passes any value, even null. Otherwise the lowercased value must start
		// with the filter, which getFilterString has already lowercased. For example, 'Pool A'
		// passes 'po' but fails 'a'.
		if(filter == null || filter.length() == 0) {
			return true;
		} else if(compare == null) {
			return false;
		} else   {
			return compare.toLowerCase().startsWith(filter);
		}
	}

	/**
	 * Validate the form
	 * @return True if there is a valid selected TSRecordProxy and ModelVariable
	 */
	public boolean isValidForm() {
		// The options panel is checked first by its own isValidForm. After that, only the first
		// missing selection, in the order element, proxy, variable, is reported in one information
		// dialog, and the method returns false.
		if(!_tsOptionsPanel.isValidForm())
			return false;
		
		String errors = null;
		if (_selectedElement == null) {
			errors = "No Element Selected";
		} else if (_selectedTSProxy == null) {
			errors = "No Time Series Record Selected";
		} else if (_selectedModelVariable == null) {
			errors = "No Variable Selected";
		}
		if (errors != null) {
			JOptionPane.showMessageDialog(
				this, errors, 
				"Incomplete Form", JOptionPane.INFORMATION_MESSAGE);
		}
		return (errors == null);
	}
	
}
