/*
 * Shows the time-series records of a network in a three-column table (record, element type, model
 * variable) and narrows them with three editable filter combos for name, type and variable. Focus
 * loss, Enter, action and item events on any combo go to filterTable, which reads all three combos
 * and calls fillForm. fillForm rebuilds both the table rows and the combo choices from the
 * network's active proxies. Callers record the chosen element, record and variable through the
 * setters, and isValidForm checks that all three are set. setNetwork must be called before the
 * table can show any rows.
 */
package hec.rss.client;

import hec.clientapp.model.TSRecordProxy;
import hec.model.ModelVariable;
import hec.model.TSLocation;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;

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
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.list.RmaListModel;
import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableSorter;

public abstract class AbstractModelVariablePanel
	extends JPanel
{
	/**
	 * TableModel takes its headers and column count from this array, and its getValueAt assumes
	 * the record is in column 0 and the variable in column 2.
	 */
	protected String[] COLNAMES = {"Time-Series", "Element Type", "Variable"};

	protected RmaJComboBox _nameFilterCombo;

	protected RmaJComboBox _typeFilterCombo;

	protected RmaJComboBox _variableFilterCombo;
	
	protected RmaJTable _elementTable;
	
	protected RmaTableSorter _sorter;
	
	/**
	 * Holds the raw row data; the table itself shows it through _sorter.
	 */
	protected TableModel _tableModel;

	protected TableModel _currentTableModel;

	/**
	 * Both listeners are kept in fields so fillForm can detach and reattach the same instances
	 * while it replaces the combo models.
	 */
	protected ActionListener _al;
	protected ItemListener _il;

	protected Element _selectedElement;

	protected ModelVariable _selectedModelVariable;
	
	protected TSRecordProxy _selectedTSProxy;
	
	protected RssSystem _network;

	// variable ids whose time-series proxies are left out of the table
	protected static Hashtable skippedVariableIds = new Hashtable();

	/**
	 * Constructor for AbstractModelVariablePanel.
	 */
	public AbstractModelVariablePanel()
	{
		super(new GridBagLayout());
		// Every component exists once the constructor returns, so the setters and fillForm can use
		// the combos and table right away.
		buildControls();
	}

	protected void buildControls()
	{
		// Rows of the outer grid: the label is in row 0, the filter panel in row 1 and the table
		// in row 3.
		int row = 0;
		
		JLabel fl = new JLabel("Filter");
		fl.setDisplayedMnemonic('F');

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		add(fl, gbc);
		
		JPanel fPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row+1;
		gbc.weightx = 1.0;
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		add(fPanel, gbc);
		
		_nameFilterCombo = new RmaJComboBox();
		_nameFilterCombo.setEditable(true);
		fl.setLabelFor(_nameFilterCombo);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		fPanel.add(_nameFilterCombo, gbc);

		_typeFilterCombo = new RmaJComboBox();
		_typeFilterCombo.setEditable(true);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		fPanel.add(_typeFilterCombo, gbc);
		
		_variableFilterCombo = new RmaJComboBox();
		_variableFilterCombo.setEditable(true);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		fPanel.add(_variableFilterCombo, gbc);
		
		// The override keeps the default width but fixes the preferred visible height at 200
		// pixels.
		_elementTable = new RmaJTable(this) {
			@Override
			public Dimension getPreferredScrollableViewportSize() {
				Dimension retval = super.getPreferredScrollableViewportSize();
				retval.height = 200;
				return retval;
			}
		};

		_tableModel = new TableModel(this);

		// The TableModel constructor creates one placeholder row, so it is removed here and the
		// table starts empty.
		_tableModel.getDataVector().clear();
		
		_currentTableModel = _tableModel;
		_elementTable.setModel(_tableModel);
		
		_elementTable.setEditable(false);
		_elementTable.setAddRemoveEnabled(false);
		_elementTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_elementTable.setColumnSelectionAllowed(false);
		_elementTable.setCellSelectionEnabled(false);
		_elementTable.setRowSelectionAllowed(true);

		// The sorter wraps _tableModel and the table shows the sorter, so rows added to
		// _tableModel appear only after the sorter is told to reallocate its indexes.
		_sorter = new RmaTableSorter(_elementTable.getModel());
		_elementTable.setModel(_sorter);
		_sorter.addMouseListenerToHeaderInTable(_elementTable);

		row += 3;
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		add(_elementTable.getScrollPane(), gbc);
		
		FocusAdapter fa = new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent fe)
			{
				// A temporary focus loss, such as to a popup, does not refilter; only a permanent
				// move to another component does.
				if (fe.isTemporary()) return;
				filterTable(fe.getSource());
			}
		};
		
		AbstractAction filterAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				filterTable(evt.getSource());
			}
		};

		// Enter runs the filter from any of the three combos, including text that was typed but
		// not picked from the list.
		_nameFilterCombo.getActionMap().put("filter",filterAction);
		_nameFilterCombo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"filter");

		_typeFilterCombo.getActionMap().put("filter",filterAction);
		_typeFilterCombo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"filter");

		_variableFilterCombo.getActionMap().put("filter",filterAction);
		_variableFilterCombo.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"filter");

		_al = new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent ae)
					{
						// Action events fired while the dropdown list is open are ignored, so the
						// table is not rebuilt until the list closes.
						if (((JComboBox)ae.getSource()).isPopupVisible()) return;
						filterTable(ae.getSource());
					}
				};

		_il = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent ie)
			{
				// A change of selection fires both DESELECTED and SELECTED; reacting only to
				// SELECTED rebuilds the table once per change.
				if (ie.getStateChange() == ItemEvent.DESELECTED) return;
				filterTable(ie.getSource());
			}
		};

		_nameFilterCombo.addFocusListener(fa);
		_typeFilterCombo.addFocusListener(fa);
		_variableFilterCombo.addFocusListener(fa);

		_nameFilterCombo.addActionListener(_al);
		_typeFilterCombo.addActionListener(_al);
		_variableFilterCombo.addActionListener(_al);

		_nameFilterCombo.addItemListener(_il);
		_typeFilterCombo.addItemListener(_il);
		_variableFilterCombo.addItemListener(_il);
	}
	
	/**
	 * The combo that fired the event is read through toString because an editable combo may hold
	 * any object, and the other two are cast to String. If the source is none of the three, all
	 * filters stay null, which getFilterString treats as empty, so every row is shown.
	 */
	void filterTable(Object source)
	{
		String name=null;
		String type=null;
		String typeVar=null;

		if (source == _nameFilterCombo)
		{
			Object obj = _nameFilterCombo.getSelectedItem();
			if (obj != null)
			{
				name = obj.toString();
			}

			type = (String)_typeFilterCombo.getSelectedItem();
			typeVar = (String)_variableFilterCombo.getSelectedItem();
		}
		else if (source == _typeFilterCombo)
		{
			Object obj = _typeFilterCombo.getSelectedItem();
			if (obj != null)
			{
				type = obj.toString();
			}

			typeVar = (String)_variableFilterCombo.getSelectedItem();
			name = (String)_nameFilterCombo.getSelectedItem();
		}
		else if (source == _variableFilterCombo)
		{
			Object obj = _variableFilterCombo.getSelectedItem();
			if (obj != null)
			{
				typeVar = obj.toString();
			}

			name = (String)_nameFilterCombo.getSelectedItem();
			type = (String)_typeFilterCombo.getSelectedItem();
		}
		
		fillForm(name, type, typeVar);
	}
	
	/**
	 * Empties the table and the combo choices, and forgets all three selections.
	 */
	protected void clearPanel()
	{
		_elementTable.deleteCells();
		
		_nameFilterCombo.setModel(new RmaListModel(false));
		_typeFilterCombo.setModel(new RmaListModel(false));
		_variableFilterCombo.setModel(new RmaListModel(false));
		
		_selectedElement = null;
		_selectedTSProxy = null;
		_selectedModelVariable = null;
	}
	
	/**
	 * Changing a combo's selection here fires its listeners, so the table is refiltered to the new
	 * element's name and type.
	 */
	public void setSelectedElement(Element elem)
	{
		_selectedElement = elem;

		if (_selectedElement == null)
		{
			_nameFilterCombo.setSelectedItem("");
			_typeFilterCombo.setSelectedItem("");
		}
		else
		{
			_nameFilterCombo.setSelectedItem(elem.getFullName());
			_typeFilterCombo.setSelectedItem(elem.getElementType());
		}
	}

	public void setSelectedTSProxy(TSRecordProxy proxy, Element elem)
	{
		_selectedTSProxy = proxy;
		_selectedElement = elem;

		if ((_selectedTSProxy == null) || (elem == null))
		{
			_nameFilterCombo.setSelectedItem("");
			_typeFilterCombo.setSelectedItem("");
		}
		else
		{
			// The key string is turned into a display name through _network, so setNetwork must
			// have been called first.
			String tsName = _network.getNameForKeyString(proxy.getName());
			_nameFilterCombo.setSelectedItem(tsName);
			_typeFilterCombo.setSelectedItem(elem.getElementType());
		}
	}

	public void setSelectedModelVariable(ModelVariable var)
	{
		_selectedModelVariable = var;
		
		if (_selectedModelVariable == null)
		{
			_variableFilterCombo.setSelectedItem("");
		}
		else
		{
			_variableFilterCombo.setSelectedItem(_selectedModelVariable.toString());
		}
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
	
	/**
	 * All three filters are reset to empty, so the table lists every active record that resolves
	 * to an element.
	 */
	public void setNetwork(RssSystem network)
	{
		_network = network;
		fillForm("","","");
	}

	/**
	 * Only the name filter is kept; the type and variable filters are cleared.
	 */
	void setElement(Element elem)
	{
		if (elem == null)
			_nameFilterCombo.setSelectedItem("");
		else
			_nameFilterCombo.setSelectedItem(elem.getFullName());
		
		_typeFilterCombo.setSelectedItem("");
		_variableFilterCombo.setSelectedItem("");
	}
	
	/**
	 * The result is lowercased to match passesFilter; null becomes "", which lets every value
	 * pass.
	 */
	private String getFilterString(String str)
	{
		if (str != null)
		{
			return str.toLowerCase();
		}
		else
			return "";
	}

	/**
	 * A record belongs to its parent if that parent is an Element, or to the Function's element.
	 * For a node it belongs to the upstream element if that element computes the node, otherwise
	 * to the downstream element under the same test. Any other case gives null, and fillForm then
	 * leaves the record out.
	 */
	protected Element getElementForTSProxy(TSRecordProxy proxy)
	{
		if (proxy == null) return null;
		TSLocation loc = proxy.getParent();
		if (loc == null) return null;

		Element elem = null;
		if (loc instanceof Element)
		{
			elem = (Element)loc;
		}
		else if (loc instanceof Function)
		{
			elem = ((Function)loc).getElement();
		}
		else if (loc instanceof RssNode)
		{
			Element upElem = ((RssNode)loc).getUpstreamElement();
			if ((upElem != null) && (upElem.isNodeComputed((RssNode)loc)))
			{
				elem = upElem;
			}
			else
			{
				Element downElem = ((RssNode)loc).getDownstreamElement();
				if ((downElem != null) && (downElem.isNodeComputed((RssNode)loc)))
				{
					elem = downElem;
				}
			}
		}

		return elem;
	}

	private void fillForm(String colName, String eleType, String varType)
	{
		_tableModel.getDataVector().clear();

		// Without a network, the combos and the table are emptied and the sorter is told so.
		if (_network == null)
		{
			_nameFilterCombo.setModel(new RmaListModel(false));
			_typeFilterCombo.setModel(new RmaListModel(false));
			_variableFilterCombo.setModel(new RmaListModel(false));
			_sorter.reallocateIndexes();
			_sorter.fireTableDataChanged();
			return;
		}

		String nameFilter = getFilterString(colName);
		String typeFilter = getFilterString(eleType);
		String varFilter = getFilterString(varType);

		// Each choice list starts with "" so the user can pick it to clear that filter.
		RmaListModel nameModel = new RmaListModel(false);
		nameModel.addElement("");

		RmaListModel typeModel = new RmaListModel(false);
		typeModel.addElement("");

		RmaListModel variableModel = new RmaListModel(false);
		variableModel.addElement("");

		// The sorter wraps _tableModel, so dmodel is the same model that was cleared above.
		RmaTableModel dmodel = (RmaTableModel)_sorter.getModel();

		_elementTable.deleteCells();

		// The proxy list is refreshed before the active records are read.
		_network.updateTSProxyList();
		
		Vector tsProxies = _network.getActiveTSProxies(null, 1);
		tsProxies = _network.getActiveTSProxies(tsProxies, 0);

		for (int i = 0, s = tsProxies.size(); i < s; ++i)
		{
			TSRecordProxy proxy = (TSRecordProxy)tsProxies.elementAt(i);
			if (proxy == null) continue;
			// Records whose variable id appears in skippedVariableIds never reach the table or the
			// choice lists.
			if (skippedVariableIds.containsKey(new Integer(proxy.getVariableId())))
				continue;

			Element elem = getElementForTSProxy(proxy);

			if (elem == null) continue;

			// The type shown is the top-level parent's, so sub-elements are listed and filtered
			// under their top parent's type.
			Element topParent = elem.getTopParent();
			String elementType = topParent.getElementType();
			String name = _network.getNameForKeyString(proxy.getName());
			// The proxy stores the resolved display name, so later calls on it can use that name.
			proxy.setFullName(name);
			int variableId = proxy.getVariableId();
			ModelVariable modelVariable = RssModelVariableSet.getModelVariable(variableId);

			// A row must pass all three prefix filters. For example, name filter "la" and type
			// filter "res" keep a record named "Lake A" whose top parent is of type "Reservoir",
			// but drop "Dam B".
			boolean addRow = true;
			addRow = passesFilter(name, nameFilter);
			addRow = addRow && passesFilter(elementType, typeFilter);
			addRow = addRow && passesFilter(modelVariable.toString(), varFilter);

			if (addRow)
			{
				Vector row = new Vector(3);
				row.add(proxy);
				row.add(elementType);
				row.add(modelVariable);
				// The choice lists are built only from rows that passed, so each combo offers only
				// values that the other filters still allow.
				addToList(variableModel, modelVariable.toString());
				dmodel.addRow(row);
				addToList(nameModel, name);
				addToList(typeModel, elementType);
			}
		}

		// The sorter's row indexes must be rebuilt after the rows change, or it would map to rows
		// that are gone.
		_sorter.reallocateIndexes();
		_sorter.fireTableDataChanged();

		// Replacing the models and setting the selections below fire combo events; with the
		// listeners attached, those events would call filterTable, and that would call fillForm
		// again.
		_nameFilterCombo.removeActionListener(_al);
		_typeFilterCombo.removeActionListener(_al);
		_variableFilterCombo.removeActionListener(_al);

		_nameFilterCombo.removeItemListener(_il);
		_typeFilterCombo.removeItemListener(_il);
		_variableFilterCombo.removeItemListener(_il);

		_nameFilterCombo.setModel(nameModel);
		_typeFilterCombo.setModel(typeModel);
		_variableFilterCombo.setModel(variableModel);

		// The filter text is restored even when it is not in the new list, which the editable
		// combos allow, so a partial entry such as "la" stays visible.
		_nameFilterCombo.setSelectedItem(colName);
		_typeFilterCombo.setSelectedItem(eleType);
		_variableFilterCombo.setSelectedItem(varType);
		
		_nameFilterCombo.addActionListener(_al);
		_typeFilterCombo.addActionListener(_al);
		_variableFilterCombo.addActionListener(_al);
		
		_nameFilterCombo.addItemListener(_il);
		_typeFilterCombo.addItemListener(_il);
		_variableFilterCombo.addItemListener(_il);
	}
	
	private void addSubElements(Element elem, RmaTableModel dmodel, 
		RmaListModel nameModel, RmaListModel typeModel, RmaListModel varModel, 
		String colName, String eleType, String varType)
	{
		Vector subElements = elem.getElementVector();
		Vector variables = new Vector();
		String variableString="Flow";

		for (int i = 0; i < subElements.size(); ++i)
		{
			Element subElement = ((Element)subElements.get(i));
			String fullName = subElement.getFullName();
			boolean addRow = true;

			addRow = passesFilter(fullName, colName);

			if (addRow)
			{
				variables.clear();
				subElement.getModelVariables(variables);
				if (variables.size() == 0)
				{
					String elementType = subElement.getElementType();
					if ((elementType == null) || (elementType.length() == 0))
						elementType = elem.getElementType();
					
					boolean addVar = passesFilter(elementType, eleType);
					if (addVar)
						addVar = passesFilter(variableString, varType);
					
					if (addVar)
					{
						Vector row = new Vector(3);
						row.add(subElement);
						row.add(elementType);
						row.add(variableString);
						addToList(nameModel, fullName);
						addToList(typeModel, elementType);
						addToList(varModel, variableString);
						dmodel.addRow(row);
					}
				}
				else
				{
					for (int vi = 0; vi < variables.size(); ++vi)
					{
						Object var = variables.get(vi);
						
						boolean addVar = passesFilter(var.toString(), varType);

						if (addVar)
						{
							String elementType = subElement.getElementType();
							if ((elementType == null) || (elementType.length() == 0))
								elementType = elem.getElementType();
							
							addVar = passesFilter(elementType, eleType);
							if (addVar)
							{
								Vector row = new Vector(3);
								row.add(fullName);
								row.add(elementType);
								row.add(var);
								addToList(nameModel, fullName);
								addToList(typeModel, elementType);
								addToList(varModel, var.toString());
								dmodel.addRow(row);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds a value only if the list does not already hold it, keeping the order in which values
	 * are first seen; the check scans the list each time.
	 */
	private void addToList(RmaListModel model, String str)
	{
		if (!model.contains(str))
			model.addElement(str);
	}
	
	/**
	 * Prefix match that lowercases only str; the filter is expected to be lowercased already by
	 * getFilterString. For example, "Lake A" passes "la" but fails "ake".
	 */
	private boolean passesFilter(String str, String filter)
	{
		if ((filter == null) || (filter.length() == 0)) return true;
		if (str == null) return false;
		str = str.toLowerCase();
		return str.startsWith(filter);
	}

	/**
	 * Checks element, then record, then variable, and reports only the first one missing in an
	 * information dialog; it returns true only when all three are set.
	 */
	public boolean isValidForm()
	{
		String errMsg = null;

		if (_selectedElement == null)
		{
			errMsg = "No Element Selected";
		}
		else if (_selectedTSProxy == null)
		{
			errMsg = "No Time Series Record Selected";
		}
		else if (_selectedModelVariable == null)
		{
			errMsg = "No Variable Selected";
		}
		
		if (errMsg != null)
		{
			JOptionPane.showMessageDialog(this, errMsg, "Incomplete Form", JOptionPane.INFORMATION_MESSAGE);
		}

		return (errMsg == null);
	}

	/**
	 * Rows keep the raw proxy and variable objects; getValueAt turns them into strings for
	 * display, and getObjectAt returns the stored object.
	 */
	static class TableModel extends RmaTableModel
	{
		TableModel(AbstractModelVariablePanel panel)
		{
			// Starts with one placeholder row of COLNAMES.length empty cells, which buildControls
			// clears.
			super(  panel.COLNAMES ,
					new Object[1][panel.COLNAMES.length],
					new boolean[panel.COLNAMES.length]);
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			Object retval = super.getValueAt(row,column);
			if (column == 0)
			{
				if (retval instanceof TSRecordProxy)
				{
					TSRecordProxy proxy = (TSRecordProxy)retval;
					retval = proxy.toString();
				}
			}
			else if (column == 2)
			{
				if (retval instanceof ModelVariable)
				{
					ModelVariable mvar = (ModelVariable)retval;
					retval = mvar.toString();
				}
			}
			return retval;
		}

		/**
		 * Callers that need the stored TSRecordProxy or ModelVariable itself, not its display
		 * string, read it through this method.
		 */
		public Object getObjectAt(int row, int column)
		{
			return super.getValueAt(row,column);
		}
	}	
}
