/*
 * Wizard panel that pairs each non-reach element of an imported network with a watershed target
 * chosen in a per-row combo box. setImportFromNetwork fills the table with a row per element, adds
 * extra rows for each reservoir's diverted outlets, and then selects the configuration that
 * matches the network. Choosing a configuration rebuilds three choice lists (computation points,
 * reservoir projects and diversion projects), each led by a blank entry. It installs them as row
 * editors and preselects targets whose names match. saveAssignments and the list getters read the
 * third column back into a map keyed by element and into summary rows, and getUnusedCpList reports
 * targets that no row uses.
 */
package hec.rss.client;

import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.StreamAlignment;
import hec.gui.WizardPanel;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.watershed.model.ComputationPoint;
import hec.watershed.model.Condition;
import hec.watershed.model.ConditionDataList;
import hec.watershed.model.Diversion;
import hec.watershed.model.Reservoir;
import hec.watershed.model.Study;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;
import rma.swing.table.RmaTableModel;

public class ResolveComputationPointsPanel extends WizardPanel
{
	public static  final String PANEL_NAME = "ResolveComputationPoints";

	private JLabel     _panelTitle;
	private JLabel     _selectedNetworkLabel;
	private JLabel     _currentNetworkLabel;
	private RmaJTextField _watershedNameTxt;
	private RmaJTable  _networkTable;
	private JButton    _setStreamNamesButton;

	private SelectStreamsDialog _selectStreamsDialog;
	
	private JLabel         _configurationLabel;
	private RmaJComboBox   _configurationCombo;
	private ItemListener   _configComboItemListener;

	private TableModelListener _networkTableListener;
	
	private String[]        _columnNames;
	private RmaTableModel  _networkTableModel;
	/**
	 * Network last passed to setImportFromNetwork; its configuration id decides which combo entry
	 * is selected.
	 */
	private RssSystem      _importFromNetwork;
	private StreamAlignment _currentStreamAlignment;
	private String[] _streamNames;
	/**
	 * Element-to-target map rebuilt by each saveAssignments call; null until that first runs.
	 */
	private HashMap  _cpMap;
	private List _elementList;
	private ConditionDataList _conditionList;
	private ClientWorkspace   _currentWksp;
	private Study             _study;
	/**
	 * Choice lists built together by setConfiguration; index 0 of each is a blank string that
	 * stands for no target.
	 */
	Vector _junctionList;
	Vector _reservoirList;
	Vector _diversionList;
	Condition  _configuration;
	/**
	 * Id of the selected configuration, or Long.MIN_VALUE when setConfiguration received null.
	 */
	long       _configurationID;
	Vector _cpJunctionsVec;

	
	/**
	 * Only the controls are built here; workspace, configurations and network arrive later through
	 * the setters.
	 */
	public ResolveComputationPointsPanel()
	{
		super(new GridBagLayout());    
		buildControls();
	}

	
	/**
	 * Places the title in row 0, the watershed name and configuration combo in row 1, and the
	 * network labels and table in row 3; only the table's panel takes extra vertical space.
	 */
	protected void buildControls()
	{
		_panelTitle = new JLabel("Resolve Network Computation Points");
		Font f = _panelTitle.getFont();       
		_panelTitle.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		GridBagConstraints gbcPanelTitle = new GridBagConstraints();
		gbcPanelTitle.gridx = 0;
		gbcPanelTitle.gridy = 0;
		gbcPanelTitle.gridwidth = GridBagConstraints.REMAINDER;
		gbcPanelTitle.weightx = 1;
		gbcPanelTitle.anchor = GridBagConstraints.NORTHWEST;
		gbcPanelTitle.fill = GridBagConstraints.HORIZONTAL;
		gbcPanelTitle.insets = RmaInsets.insets(4, 4, 4, 4);
		add(_panelTitle, gbcPanelTitle);

		JPanel watershedPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbcwatershedPanel = new GridBagConstraints();
		gbcwatershedPanel.gridx=0;
		gbcwatershedPanel.gridy=1;
		gbcwatershedPanel.weightx=1.0;
		gbcwatershedPanel.weighty=0.0;
		gbcwatershedPanel.gridwidth=GridBagConstraints.REMAINDER;
		gbcwatershedPanel.anchor=GridBagConstraints.NORTHWEST;
		gbcwatershedPanel.fill=GridBagConstraints.HORIZONTAL;
		gbcwatershedPanel.insets=RmaInsets.insets(5,5,0,5);
		add(watershedPanel,gbcwatershedPanel);
		
		JLabel dummy1=new JLabel("Watershed:");
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=GridBagConstraints.RELATIVE;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=RmaInsets.insets(5,5,0,5);
		watershedPanel.add(dummy1,gbc);
		_watershedNameTxt=new RmaJTextField();
		_watershedNameTxt.setEditable(false);
		gbc=new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=RmaInsets.insets(5,5,0,5);
		watershedPanel.add(_watershedNameTxt,gbc);

		_configurationLabel = new JLabel("Configuration:",SwingConstants.RIGHT);
		_configurationLabel.setDisplayedMnemonic('c');
		GridBagConstraints gbc5c = new GridBagConstraints();
		gbc5c.gridx=0;
		gbc5c.gridy=1;
		gbc5c.anchor=GridBagConstraints.NORTHWEST;
		gbc5c.fill = GridBagConstraints.NONE;
		gbc5c.insets=RmaInsets.insets(5,5,0,0);
		watershedPanel.add(_configurationLabel,gbc5c);
                
		_configurationCombo = new RmaJComboBox();
		_configurationLabel.setLabelFor(_configurationCombo);
		GridBagConstraints gbc5cc = new GridBagConstraints();
		gbc5cc.gridx=1;
		gbc5cc.gridy=1;
		gbc5cc.gridwidth=1;
		gbc5cc.anchor=GridBagConstraints.NORTHWEST;
		gbc5cc.fill = GridBagConstraints.HORIZONTAL;
		gbc5cc.insets=RmaInsets.insets(5,5,0,5);
		gbc5cc.weightx=1.0;
		watershedPanel.add(_configurationCombo,gbc5cc);

		JPanel networkPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbcnetworkPanel = new GridBagConstraints();
		gbcnetworkPanel.gridx=0;
		gbcnetworkPanel.gridy=3;
		gbcnetworkPanel.weightx=1.0;
		gbcnetworkPanel.weighty=1.0;
		gbcnetworkPanel.gridwidth=GridBagConstraints.REMAINDER;
		gbcnetworkPanel.anchor=GridBagConstraints.NORTHWEST;
		gbcnetworkPanel.fill=GridBagConstraints.BOTH;
		gbcnetworkPanel.insets=RmaInsets.insets(5,5,0,5);
		add(networkPanel,gbcnetworkPanel);

		_currentNetworkLabel = new JLabel("New Network: ");
		GridBagConstraints currentNetworkLabelConstraints = new GridBagConstraints();
		currentNetworkLabelConstraints.weightx = 1;
		currentNetworkLabelConstraints.gridwidth = GridBagConstraints.RELATIVE;
		currentNetworkLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
		currentNetworkLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		currentNetworkLabelConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
		networkPanel.add(_currentNetworkLabel, currentNetworkLabelConstraints);

		_selectedNetworkLabel = new JLabel("Import From Network: ",SwingConstants.RIGHT);
		GridBagConstraints selectedNetworkLabelConstraints = new GridBagConstraints();
		selectedNetworkLabelConstraints.weightx = 1;
		selectedNetworkLabelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		selectedNetworkLabelConstraints.anchor = GridBagConstraints.NORTHEAST;
		selectedNetworkLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		selectedNetworkLabelConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
		networkPanel.add(_selectedNetworkLabel, selectedNetworkLabelConstraints);


		_columnNames = new String[]{"Imported Element Name", "Element Type", "Watershed Computation Point"};
		_networkTableModel = createTableModel();
		_networkTable = new RmaJTable(this)
		{
			// Keeps the width but asks for a 100 pixel high viewport, so the table starts short
			// and grows only through its panel's weighty.
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension d = super.getPreferredScrollableViewportSize();
				d.height = 100;
				return d;
			}
		};
		_networkTable.setModel(_networkTableModel);
		// Columns 0 and 1 show the element and its type read-only; column 2, the target, starts
		// with an empty combo editor until a configuration gives each row its list.
		_networkTable.setColumnEnabled(false, 0);
		_networkTable.setColumnEnabled(false, 1);
		_networkTable.setComboBoxEditor(2, new Object[]{});
		int h = _networkTable.getRowHeight();
		_networkTable.setRowHeight(h+5);
		_networkTable.setCellSelectionEnabled(true);
	
		GridBagConstraints gbcnetworkTable= new GridBagConstraints();
		gbcnetworkTable.gridx=0;
		gbcnetworkTable.gridy=1;
		gbcnetworkTable.weighty=1.0;
		gbcnetworkTable.weightx=1.0;
		gbcnetworkTable.gridwidth=0;
		gbcnetworkTable.anchor=GridBagConstraints.NORTHWEST;
		gbcnetworkTable.fill=GridBagConstraints.BOTH;
		gbcnetworkTable.insets=RmaInsets.insets(5,5,0,5);
		networkPanel.add(_networkTable.getScrollPane(), gbcnetworkTable);


		_configComboItemListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; returning on the first means configurationChanged runs once per change.
				if(event.getStateChange() == ItemEvent.DESELECTED)
				{
					return;
				}
				configurationChanged();
			}
		};
		_configurationCombo.addItemListener(_configComboItemListener);

	}

	private RmaTableModel createTableModel()
	{
		// One row of nulls, plus a boolean array as wide as the columns with every entry false.
		return new RmaTableModel(_columnNames, new Object[][]{new Object[_columnNames.length]}, new boolean[_columnNames.length]);
	}


	public String getPanelName()
	{
		return PANEL_NAME;
	}

	/**
	 * Saves the assignments and warns about rows left without a target, each shown in bold on its
	 * own line under a heading, but returns true in every case so the wizard can move on.
	 */
	public boolean isValidPanel()
	{
		List notAssignedList;
		if((notAssignedList =  saveAssignments()).size() > 0)
		{
			String[] message = new String[notAssignedList.size()+1];
			message[0] = "The following elements were not assigned computation points:";
			for(int i=0; i < notAssignedList.size(); i++)
			{
				Object object = notAssignedList.get(i);
				message[i+1] = "<html><b>" + object.toString() + "</b></html>";
			}
			JOptionPane.showMessageDialog(this, message, "Assignment Warnings", JOptionPane.WARNING_MESSAGE);
		}
		return true;
	}


	public void setWorkspace(ClientWorkspace wksp)
	{
		// A null workspace blanks the name field and is still stored.
		if(wksp != null)
		{
			_watershedNameTxt.setText(wksp.getTitleName());
		}
		else
		{
			_watershedNameTxt.setText("");
		}
		_currentWksp = wksp;
	}
	
	public void setConfigurationList(ConditionDataList conditionDataList, Study study )
	{
		// The study is stored before the list is set, because selecting the first configuration
		// can reach setConfiguration, which reads _study to build the computation point list.
		_study = study;
		_conditionList = conditionDataList;
		setConfigurationList(conditionDataList.getObjects());
	}
	
	/**
	 * List  for drop down.
	 */
	private void setConfigurationList(Object[] list)	{
		// Null entries and study conditions are dropped; for example [studyCond, A, null, B]
		// offers A and B, and A becomes selected.
		Vector cdl = new Vector(list.length);
		for(int i=0; i<list.length; ++i)		{
			if(list[i] == null)
			{
				continue;
			}
			Condition cond = (Condition)list[i];

			if(!cond.isStudyCondition())	{
				cdl.add(cond);
			}
		}
		_configurationCombo.setModel(new RmaListModel(true,cdl));
		if(_configurationCombo.getItemCount() > 0)
		{
			_configurationCombo.setSelectedIndex(0);
		}
	}

	/**
	 * Acts only when the selection is a Condition, so an empty combo leaves the current
	 * configuration as it was.
	 */
	final void configurationChanged()
	{
		Object o = _configurationCombo.getSelectedItem();
		if(o instanceof Condition)
		{
			setConfiguration((Condition)o);
		}
	}
	
	private void setConfiguration(Condition configuration)
	{
		_configuration = configuration;
		if(_configuration == null)
		{
			_configurationID = Long.MIN_VALUE;
			return;
		}
		_configurationID = _configuration.getId();
		// build the lists.
		Study study = _study;
		// Without a study the configuration and its id are recorded, but the choice lists, row
		// editors and cells keep their earlier contents.
		if(study == null)
		{
			return;
		}
		// junctionList
		Vector junctionList = new Vector();
		// The blank first entry lets a row show no target; findName starts past it, so it is never
		// matched by name.
		junctionList.add("");
		Object[] pointArray = study.getComputationPointList();
		ComputationPoint cp;
		if(pointArray != null)
		{
			for(int i = 0; i < pointArray.length; i++)
			{
				cp = (ComputationPoint)pointArray[i];
				// Only points snapped to a stream with a non-negative stream id are offered.
				if(cp != null && cp.getSnapToStream() && cp.getStreamId() >= 0)
				{
					junctionList.add(cp);
				}
			}
		}
		// reservoirList
		Vector reservoirList = new Vector();
		reservoirList.add("");
		Vector projectList = _configuration.getProjects(Reservoir.class.getName());
		int n = projectList.size();
		Object o;
		Reservoir r;
		for(int i = 0; i < n; i++)
		{
			o = projectList.elementAt(i);
			if(o != null)
			{
				r = (Reservoir)o;
				reservoirList.add(r);
			}
		}
		// diversionList
		Vector diversionList = new Vector();
		diversionList.add("");
		projectList = _configuration.getProjects(Diversion.class.getName());
		n = projectList.size();
		Diversion d;
		for(int i = 0; i < n; i++)
		{
			o = projectList.elementAt(i);
			if(o != null)
			{
				d = (Diversion)o;
				diversionList.add(d);
			}
		}
		// done building the lists.  Now set the table combos.
		_junctionList = junctionList;
		_reservoirList = reservoirList;
		_diversionList = diversionList;
		_networkTable.commitEdit(true);
		
		// Each row gets the list for its kind and a name match preselects the target; for example
		// a junction named B with list ["", A, B] finds index 2 and its cell becomes B, while no
		// match returns 0 and leaves the cell unchanged.
		int rows = _networkTable.getRowCount();
		int index = -1;
		for(int i = 0; i < rows; i++)
		{
			o = _networkTable.getValueAt(i, 0);
			if(o instanceof JunctionElement)
			{
				_networkTable.setComboBoxRowEditor(i, 2, junctionList);
				index = findName(o.toString(), junctionList); // look for the CP with this name
				if(index > 0)
				{
					_networkTable.setValueAt(junctionList.get(index), i, 2);
				}
			}
			else if(o instanceof ReservoirElement)
			{
				_networkTable.setComboBoxRowEditor(i, 2, reservoirList);
				index = findName(o.toString(), reservoirList);
				if(index > 0)
				{
					_networkTable.setValueAt(reservoirList.get(index), i, 2);
				}
			}
			else if(o instanceof DiversionElement)
			{
				_networkTable.setComboBoxRowEditor(i, 2, diversionList);
				index = findName(o.toString(), diversionList);
				if(index > 0)
				{
					_networkTable.setValueAt(diversionList.get(index), i, 2);
				}
			}
			else if(o instanceof ResolveComputationPointsPanel$ReservoirChildElement)
			{
				// Outlet rows choose among diversion projects and are matched by the outlet
				// element's own name, not the combined reservoir-element text.
				_networkTable.setComboBoxRowEditor(i, 2, diversionList);
				index = findName(((ResolveComputationPointsPanel$ReservoirChildElement)o).element.toString(), diversionList);
				if(index > 0)
				{
					_networkTable.setValueAt(diversionList.get(index), i, 2);
				}
			}

		}
	}	

	/**
	 * Compares toString values from index 1 onward and returns the first matching index, 0 when
	 * nothing matches, or -1 when either argument is null, so callers act only on a value above 0.
	 */
	protected int findName(String layerName, List findInList)
	{
		if(layerName == null || findInList == null)
		{
			return -1;
		}
		else
		{
			Object object;
			int size = findInList.size();
			for(int i = 1; i < size; i++)
			{
				object = findInList.get(i);
				if(layerName.equals(object.toString()))	{
					return i;
				}
			}
		}
		return 0;
	}

	public void setImportFromNetwork(RssSystem imported)
	{
		// With a null network only the label text changes; the stored network and the table rows
		// stay as they were.
		if(imported == null)
		{
			_selectedNetworkLabel.setText("Selected Network: ");
			return;
		}
		_importFromNetwork = imported;
		Vector list = new Vector(0);

		List importList = imported.getElementVector();

	
		_selectedNetworkLabel.setText("Selected Network: " + imported.getName());

		_networkTableModel.clearNonEditableCells();
		_networkTable.setColumnEnabled(false, 0);
		_networkTable.setColumnEnabled(false, 1);
		_networkTable.setColumnEnabled(true, 2);
		_networkTable.getModel().removeTableModelListener(_networkTableListener);
		
		_networkTable.commitEdit(false);		
		_networkTable.deleteCells();
		int cols = _networkTable.getColumnCount();
		int len = importList.size();
		Vector row;
		Element element;
		for(int i = 0; i < len; i++)
		{
			element = (Element)importList.get(i);
			// Reaches get no row, and each reservoir row is followed by one wrapped row per
			// diverted outlet it holds.
			if(element instanceof ReachElement)
			{
				continue;
			}
			row = newRow((Object)element);
			_networkTable.appendRow(row);
			if(element instanceof ReservoirElement)
			{
				ReservoirElement reservoirElement = (ReservoirElement)element;
				Vector diversionsVec = reservoirElement.getElementsByClass(DivertedOutletElement.class, null);
				for(int k = 0; k < diversionsVec.size(); k++)
				{
					row = newRow(new ResolveComputationPointsPanel$ReservoirChildElement(reservoirElement, (Element)diversionsVec.get(k)));
					_networkTable.appendRow(row);
				}
				
			}
			
		}
		int count;
		// The listener is detached while the selection moves, first to entry 0 as the fallback and
		// then to the entry whose id equals the network's configuration id. configurationChanged
		// is then called once for the final choice before the listener is restored. With an empty
		// combo no configuration is loaded and the new rows get no target lists.
		if(( count = _configurationCombo.getItemCount()) > 0)
		{
			_configurationCombo.removeItemListener(_configComboItemListener);
			_configurationCombo.setSelectedIndex(0);
			Object itemAtI;
			for(int i = 0; i < count; i++)
			{
				itemAtI = _configurationCombo.getItemAt(i);
				if(itemAtI instanceof Condition)
				{
					if(((Condition)itemAtI).getId() == _importFromNetwork.getConfigurationId())
					{
						_configurationCombo.setSelectedIndex(i);
						break;
					}
				}
			}
			configurationChanged();
			_configurationCombo.addItemListener(_configComboItemListener);

		}

	}

	/**
	 * Builds a three-cell row holding the element, its type text and a blank target; objects that
	 * are neither Element nor the reservoir wrapper get an empty type.
	 */
	protected Vector newRow(Object element)	{
		int len = _networkTable.getColumnCount();
		Vector row = new Vector(len);
		String elementType = "";
		row.add(element);
		if(element instanceof Element)
		{
			elementType = ((Element)element).getElementType();
		}
		else if(element instanceof ResolveComputationPointsPanel$ReservoirChildElement)
		{
			elementType = ((ResolveComputationPointsPanel$ReservoirChildElement)element).getElementType();
		}
		row.add(elementType);
		row.add("");
		return row;
	}

	
	public void setNewNetworkName(String name)
	{
		if(name != null)
		{
			_currentNetworkLabel.setText("New Network: " + name);
		}
		else
		{
			_currentNetworkLabel.setText("New Network: ");
		}
	}

	/**
	 * Stores the element to computation point assignments in the map.
	 * @return the elements that have no computation point assigned
	 */
	public List saveAssignments()
	{
		// Assigned rows are keyed by the network element; for outlet rows the key is the outlet
		// element, not its wrapper. A later row with the same key overwrites an earlier one. Rows
		// that hold an element but whose target is blank or any other object are returned as
		// unassigned.
		List list = new ArrayList();
		_networkTable.commitEdit(true);
		HashMap map = new HashMap();
		_networkTable.commitEdit(true);
		int rows = _networkTable.getRowCount();
		Object o;
		for(int i = 0; i < rows; i++)
		{
			o = _networkTable.getValueAt(i, 0);
			Object oo = _networkTable.getValueAt(i, 2);
			if(oo instanceof ComputationPoint || oo instanceof Reservoir || oo instanceof Diversion)
			{
				if(o instanceof ResolveComputationPointsPanel$ReservoirChildElement)
				{
					map.put(((ResolveComputationPointsPanel$ReservoirChildElement)o).element, oo);
				}
				else
				{
					map.put(o, oo);
				}
			}
			else if(o != null)
			{
				list.add(o);
			}
		}
		// The map is replaced rather than merged, so a target cleared since the last call no
		// longer appears.
		_cpMap = map;
		return list;
	}

	/**
	 * Reruns saveAssignments so the map matches the current cells; the list of unassigned elements
	 * it returns is discarded.
	 */
	public HashMap getComputationPointMap()
	{
		saveAssignments();
		return _cpMap;
	}

	public Condition getSelectedConfiguration()
	{
		return _configuration;
	}

	/**
	 * Returns one [name, type, target text] row for each row whose target is a computation point,
	 * reservoir or diversion. Outlet rows are named reservoir-element, and rows whose first cell
	 * is neither kind get a blank name and type.
	 */
	public List getAssignedList()
	{
		Vector list = new Vector(_networkTable.getRowCount());
		int rows = _networkTable.getRowCount();
		Object oFirst, oSecond;
		Vector row;
		String name;
		String type;

		for(int i = 0; i < rows; i++)
		{
			oFirst = _networkTable.getValueAt(i, 0);
			oSecond = _networkTable.getValueAt(i, 2);
			name = "";
			type = "";
			if(oSecond instanceof ComputationPoint || oSecond instanceof Reservoir || oSecond instanceof Diversion)
			{
				if(oFirst instanceof ResolveComputationPointsPanel$ReservoirChildElement)
				{
					name = ((ResolveComputationPointsPanel$ReservoirChildElement)oFirst).toString();
					type = ((ResolveComputationPointsPanel$ReservoirChildElement)oFirst).getElementType();
				}
				else if(oFirst instanceof Element)
				{
					name = oFirst.toString();
					type = ((Element)oFirst).getElementType();
				}
				row = new Vector(3);
				row.add(name);
				row.add(type);
				row.add(oSecond.toString());
				list.add(row);
			}
		}
		return list;
	}
	public List getNotAssignedList()
	{
		Vector list = new Vector(_networkTable.getRowCount());
		int rows = _networkTable.getRowCount();
		Object oFirst, oSecond;
		Vector row;
		String name;
		String type;
		for(int i = 0; i < rows; i++)
		{
			oFirst = _networkTable.getValueAt(i, 0);
			oSecond = _networkTable.getValueAt(i, 2);
			name = "";
			type = "";
			// A row counts as unassigned when its target is none of ComputationPoint, Reservoir or
			// Diversion, which includes the blank string.
			if(!(oSecond instanceof ComputationPoint) && !(oSecond instanceof Reservoir) && !(oSecond instanceof Diversion))
			{
				if(oFirst instanceof ResolveComputationPointsPanel$ReservoirChildElement)
				{
					name = ((ResolveComputationPointsPanel$ReservoirChildElement)oFirst).toString();
					type = ((ResolveComputationPointsPanel$ReservoirChildElement)oFirst).getElementType();
				}
				else if(oFirst instanceof Element)
				{
					name = oFirst.toString();
					type = ((Element)oFirst).getElementType();
				}
			}
			row = new Vector(2);
			row.add(name);
			row.add(type);
			list.add(row);
		}
		return list;
	}
	
	/**
	 * Lists the targets that no row uses as [kind label, name] rows. setConfiguration assigns all
	 * three lists together, so before any configuration with a study is loaded they are all null
	 * and an empty list is returned.
	 */
	public List getUnusedCpList()
	{
		if(_junctionList == null && _reservoirList == null && _diversionList == null)
		{
			return new ArrayList(0);
		}
		Vector unused = new Vector();
		// Working on clones leaves the lists installed as row editors untouched.
		Vector junctionListCopy = (Vector)_junctionList.clone(); // these will be the unused lists.
		Vector reservoirListCopy = (Vector)_reservoirList.clone(); // these will be the unused lists.
		Vector diversionListCopy = (Vector)_diversionList.clone(); // these will be the unused lists.
		junctionListCopy.remove(""); // remove the empty string
		reservoirListCopy.remove(""); // remove the empty string
		diversionListCopy.remove(""); // remove the empty string
		int rows = _networkTable.getRowCount();
		Object oSecond;
		for(int i = 0; i < rows; i++)
		{
			// Each row's target removes one occurrence from the first copy that holds it, checked
			// in junction, reservoir, diversion order; for example junctions [A, B] with one row
			// set to A leave B unused.
			oSecond = _networkTable.getValueAt(i, 2);
			if(junctionListCopy.contains(oSecond))
			{
				junctionListCopy.remove(oSecond);
			}
			else if(reservoirListCopy.contains(oSecond))
			{
				reservoirListCopy.remove(oSecond);
			}
			else if(diversionListCopy.contains(oSecond))
			{
				diversionListCopy.remove(oSecond);
			}
		}
		Object o;
		Vector row;
		// The output lists the unused computation points first, then reservoir projects, then
		// diversion projects, each tagged with its kind label.
		for(int i = 0; i < junctionListCopy.size(); i++)
		{
			o = junctionListCopy.get(i);
			row = new Vector(2);
			row.add("Computation Point ");
			row.add(o.toString());
			unused.add(row);
		}
		for(int i = 0; i < reservoirListCopy.size(); i++)
		{
			o = reservoirListCopy.get(i);
			row = new Vector(2);
			row.add("Reservoir Project ");
			row.add(o.toString());
			unused.add(row);
		}
		for(int i = 0; i < diversionListCopy.size(); i++)
		{
			o = diversionListCopy.get(i);
			row = new Vector(2);
			row.add("Diversion Project ");
			row.add(o.toString());
			unused.add(row);
		}
		return unused;
	}
}
