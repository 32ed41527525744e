/*
 * Shows one table row per water-quality data-set kind for an alternative: column 1 is a combo of
 * manager proxies taken from the workspace or a supplied container, and in WQ client mode column 2
 * opens the matching editor. The constructor and fillPanel(ManagerProxyListContainer) build the
 * rows and combo lists. fillPanel(NamedType) then selects the proxies named or indexed in the
 * alternative's water-quality options, and savePanel writes the chosen names and indexes back.
 * Lookup, filtering and saving all share the per-type combo lists and one blank placeholder proxy.
 * The consistency button saves first, then loads each selected manager into a WQInputsChecker and
 * shows its log.
 */
package hec.rss.wq.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.SimulationPeriod;
import hec.gui.AbstractEditorPanel;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.model.RunTimeWindow;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.AlternativePanel;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.geometry.GeometryEditor;
import hec.rss.wq.client.wqParameters.ParameterSetEditor;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.model.WQInputDataSetCollection;
import hec.rss.wq.model.WQInputsChecker;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.model.massinjection.MassInjectionManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.massinjection.MassInjectionSet;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqenginecore.parameter.ParameterSet;
import hec.wqengineimpl.dispersion.WQDispersionCoefSettings;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.metstation.WQMetStationSet;
import hec.wqengineimpl.observed.WQObsStationSet;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;

public class AltWqDataSetsPanel extends AbstractEditorPanel implements AlternativePanel
{
	private static final String tabName = WqI18n
			.create("Alt.DataSetsPanel.Tabname")
			.getText();
	/**
	 * Set once in buildControls from the client mode; it decides whether the Edit column and its
	 * button exist.
	 */
	private boolean _inWQMode;
	private JButton _editBtn;
	private RmaJTable _dataSetsTable;
	private RssSystem _system;
	private RssAlt _alternative;

	/**
	 * Holds, per type, the full list given to that row's combo, placeholder included, and is read
	 * by findManagerProxy and filterTableComboByName.
	 */
	private Map<DataSetType, List<ManagerProxy>> _typesToManagerProxiesMap = new HashMap<DataSetType, List<ManagerProxy>>();
	private AlternativeEditor _editor;
	/**
	 * Null until fillPanel(ManagerProxyListContainer) is called, in which case the global
	 * workspace supplies the lists; being a SimulationPeriod also turns on the name-prefix combo
	 * filter.
	 */
	private ManagerProxyListContainer _wksp;// workspace;
	private JButton _checkConstitencyBtn;
	/**
	 * Shared blank choice (name "", index -1) created on first need and put at position 0 of the
	 * optional types' lists; it is treated like no selection when editing and saving.
	 */
	ManagerProxy _emptyProxy;

	public AltWqDataSetsPanel(AlternativeEditor owner)
	{
		super(new GridBagLayout());
		_editor = owner;
		// The table must exist before fillTable can add rows, and listeners are added last, so the
		// initial fill's model events reach no listener.
		buildControls();
		fillTable();
		addListeners();
	}

	protected void buildControls()
	{
		String[] types;
		// The Edit column is added only in WQ client mode, so every later column-2 access depends
		// on _inWQMode.
		if (ClientApp.frame().getCurrentMode() instanceof WqClientMode)
		{
			types = new String[] {
					WqI18n.create("Alt.DataSetsPanel.Header.DataSet").getText(),
					WqI18n.create("Alt.DataSetsPanel.Header.Selection").getText(),
					WqI18n.create("Alt.DataSetsPanel.Header.Edit").getText(),
			};
			_inWQMode = true;
		}
		else
		{
			types = new String[] {
					WqI18n.create("Alt.DataSetsPanel.Header.DataSet").getText(),
					WqI18n.create("Alt.DataSetsPanel.Header.Selection").getText(),
			};
			_inWQMode = false;
		}

		_dataSetsTable = new RmaJTable(this, types)
		{
			@Override
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension d = super.getPreferredScrollableViewportSize();
				// Nine rows, matching the nine DataSetType constants, so every type shows without
				// scrolling.
				d.height = getRowHeight() * 9;
				return d;
			}

			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex)
			{
				super.setValueAt(aValue, rowIndex, columnIndex);
				if (columnIndex == 1)
				{
					// A repaint is queued on the event thread after a selection change, so it runs
					// once the current edit has finished.
					EventQueue.invokeLater(() -> repaint());
				}
			}

			@Override
			public boolean isCellEditable(int row, int column)
			{
				if (!AltWqDataSetsPanel.this.isEnabled())
				{
					return false;
				}
				// Column 0 (the type) is never editable and column 1 is editable whenever the
				// panel is enabled.
				if (column == 1)
				{
					return true;
				}
				if (column == 2)
				{
					// The Edit button cell is usable only when the row has a real selection, so
					// editDataSet is never reached for an empty cell or the placeholder.
					Object obj = getValueAt(row, column - 1);
					if (obj != null && obj != _emptyProxy)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
				return false;
			}

			@Override
			public String getToolTipText(MouseEvent event)
			{
				// The debugging tooltip with proxy details appears only while Alt, Ctrl and Shift
				// are all held.
				if (event.isAltDown() && event.isControlDown() && event.isShiftDown())
				{
					return getTableToolTipText(event);
				}
				return super.getToolTipText(event);
			}
		};
		_dataSetsTable.setColumnEnabled(false, 0);
		_dataSetsTable.setRowHeight(_dataSetsTable.getRowHeight() + 5);
		_dataSetsTable.setComboBoxEditor(1);
		if (_inWQMode)
		{
			// _editBtn stays null outside WQ mode, which is why addListeners checks it before
			// attaching the edit action.
			_editBtn = _dataSetsTable.setButtonCellEditor(2);
			_editBtn.setText(WqI18n.create("Alt.DataSetsPanel.Btn.Edit").getText());
			_dataSetsTable.setColumnWidths(new int[] { 225, 330, 125 });
		}

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		add(_dataSetsTable.getScrollPane(), gbc);

		_checkConstitencyBtn = WqI18n.create("Alt.DataSetsPanel.Btn.CheckConstitency")
				.createJButton();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;

		add(_checkConstitencyBtn, gbc);
	}

	private void addListeners()
	{
		_dataSetsTable.getModel().addTableModelListener(e -> dataSetsTableChanged(e));
		_checkConstitencyBtn.addActionListener(e -> checkConsistency());
		if (_editBtn != null)
		{
			_editBtn.addActionListener(e -> editDataSet());
		}
	}

	private void editDataSet()
	{
		// Acts on the selected row, which is the row whose Edit button was pressed; it does
		// nothing without a selection or a proxy in column 1.
		int row = _dataSetsTable.getSelectedRow();
		if (row == -1)
		{
			return;
		}

		ManagerProxy selectedProxy = null;
		Object val = _dataSetsTable.getValueAt(row, 1);
		if (val instanceof ManagerProxy)
		{
			selectedProxy = (ManagerProxy)val;
		}
		else
		{
			return;
		}
		// The cast holds because the Edit button is created only when the mode was a WqClientMode
		// at build time.
		WqClientMode mode = (WqClientMode)ClientApp.frame().getCurrentMode();
		DataSetType type = (DataSetType)_dataSetsTable.getValueAt(row, 0);
		WaterQualityEditors launcher = mode.getEditorLaucher();

		switch (type)
		{
			case Geometry:
				GeometryEditor geomEditor = launcher.displayGeometryEditor((WqGeometry)selectedProxy
						.loadManager(null, null));

				// After opening the geometry editor, the row's current met-data selection is
				// passed along so the editor starts with it; the Parameters case does the same
				// with the constituent selection.
				selectedProxy = getManagerProxy(DataSetType.MetData);
				if (selectedProxy != null)
				{
					geomEditor.selectMetDataSet(selectedProxy);
				}
				return;
			case WqConstituent:

				launcher.displayWqConstituentsEditor((ConstituentSetManager)selectedProxy
						.loadManager(null, null));
				return;
			case Parameters:
				ParameterSetEditor paramEditor = launcher.displayWqParameterEditor((ParameterSetManager)selectedProxy
						.loadManager(null, null));
				selectedProxy = getManagerProxy(DataSetType.WqConstituent);
				if (selectedProxy != null)
				{
					paramEditor.setSelectedConstitientSet(selectedProxy);
				}
				return;
			case InitialConditions:
				launcher.displayInitialConditionsEditor((InitialConditionSetManager)selectedProxy
						.loadManager(null, null));
				return;
			case BoundaryConditions:
				launcher.displayBoundaryConditionEditor((BoundaryConditionSetManager)selectedProxy
						.loadManager(null, null));
				return;
			case MetData:
				launcher.displayMetDataSetEditor((MetData)selectedProxy
						.loadManager(null, null));
				return;
			case DispersionCoef:
				launcher.displayDispersionCoeffEditor((DispersionSetManager)selectedProxy
						.loadManager(null,
								null));
				return;
			case ObsData:
				launcher.displayObservedDataSetEditor((ObsDatasetManager)selectedProxy
						.loadManager(null,
								null));
				return;
			case MassInjection:
				launcher.displayMassInjectionEditor((MassInjectionSetManager)selectedProxy.loadManager(null,
						null));
				return;
		}
	}

	/**
	 * Returns column 1 of the first row for the type, which may be null when nothing is selected,
	 * or null when no row has that type.
	 */
	private ManagerProxy getManagerProxy(DataSetType dataSetType)
	{
		ManagerProxy proxy;
		for (int i = 0; i < _dataSetsTable.getRowCount(); i++)
		{
			if (_dataSetsTable.getValueAt(i, 0) == dataSetType)
			{
				proxy = (ManagerProxy)_dataSetsTable.getValueAt(i, 1);
				return proxy;
			}
		}
		return null;
	}

	private void checkConsistency()
	{
		// Saving first writes the table choices into the alternative's options, and getWqGeometry
		// below reads the geometry name from those options.
		savePanel(_alternative);
		_system = _alternative.getSystem();

		RssWQGeometry rssWQGeometry = null;
		ConstituentSet constituentSet = null;
		ParameterSet parameterSet = null;
		WQMetStationSet metStationSet = null;
		InitialConditionSet initialConditions = null;
		BoundaryConditionSet boundaryConditions = null;
		WQDispersionCoefSettings coefSettings = null;
		WQObsStationSet obsStations = null;
		MassInjectionSet massInjectionSet = null;
		int numRows = _dataSetsTable.getRowCount();
		// Rows are in enum order, so the WqConstituent row is read before the Parameters row and
		// its index is ready for getSet(constituentSetId); with no constituent selected, -1 is
		// passed.
		int constituentSetId = -1;
		ManagerProxy managerProxy = null;
		for (int i = 0; i < numRows; i++)
		{
			DataSetType dataSetType = (DataSetType)_dataSetsTable.getValueAt(i, 0);
			Manager manager = null;
			Object value = _dataSetsTable.getValueAt(i, 1);
			if (value instanceof ManagerProxy)
			{
				managerProxy = (ManagerProxy)value;
				manager = managerProxy.getManager();
				// A proxy with no loaded manager is loaded only when its index is non-negative;
				// the placeholder, at -1, leaves manager null, so its type's input stays null.
				if (manager == null && managerProxy.getIndex() >= 0)
				{
					manager = managerProxy.loadManager(null, null);
				}
			}
			switch (dataSetType)
			{
				case Geometry:
					if (manager instanceof WqGeometry)
					{

						rssWQGeometry = ((WqGeometry)manager).getRssWqGeometry();
					}
					break;
				case WqConstituent:
					if (manager instanceof ConstituentSetManager)
					{
						constituentSet = ((ConstituentSetManager)manager).getSet();
						constituentSetId = managerProxy.getIndex();
					}
					break;
				case Parameters:
					if (manager instanceof ParameterSetManager)
					{
						parameterSet = ((ParameterSetManager)manager).getSet(constituentSetId);
					}
					break;
				case InitialConditions:
					if (manager instanceof InitialConditionSetManager)
					{
						initialConditions = ((InitialConditionSetManager)manager).getSet();
					}
					break;
				case BoundaryConditions:
					if (manager instanceof BoundaryConditionSetManager)
					{
						boundaryConditions = ((BoundaryConditionSetManager)manager).getSet();
					}
					break;
				case MetData:
					if (manager instanceof MetData)
					{
						metStationSet = ((MetData)manager).getMetStationSet();
					}
					break;
				case DispersionCoef:
					if (manager instanceof DispersionSetManager)
					{
						coefSettings = ((DispersionSetManager)manager).getSet();
					}
					break;
				case ObsData:
					if (manager instanceof ObsDatasetManager)
					{
						obsStations = ((ObsDatasetManager)manager).getObsStationSet();
					}
					break;
				case MassInjection:
					if (manager instanceof MassInjectionSetManager)
					{
						massInjectionSet = ((MassInjectionSetManager)manager).getSet();
					}
			}
		}
		WqGeometry wqGeometry = getWqGeometry();
		WQInputDataSetCollection inputs = new WQInputDataSetCollection();
		inputs.setSystem(_system);
		inputs.setAlt(_alternative);
		inputs.setRssGeometry(rssWQGeometry);
		inputs.setGeometry(wqGeometry);
		inputs.setConstituents(constituentSet);
		inputs.setParameters(parameterSet);
		inputs.setInitialConditions(initialConditions);
		inputs.setBoundaryConditions(boundaryConditions);
		inputs.setMetStations(metStationSet);
		inputs.setDispersionCoefSettings(coefSettings);
		inputs.setObsStations(obsStations);
		inputs.setMassInjectionSet(massInjectionSet);
		// Sites are looked up only when a mass-injection set was chosen, and they stay null if
		// getMassInjectionSites finds no manager.
		if (massInjectionSet != null)
		{
			inputs.setMassInjectionSites(getMassInjectionSites(massInjectionSet.getName()));
		}

		ClientMode mode = ClientApp.frame().getCurrentMode();
		RSimSimulationMode simMode = null;
		if (mode instanceof RSimSimulationMode)
		{
			simMode = (RSimSimulationMode)mode;
		}
		// The run-time window comes from the current simulation only in a simulation mode;
		// otherwise the checker gets a null window.
		SimulationPeriod sim = simMode != null ? simMode.getSimulation() : null;
		RunTimeWindow window = null;
		if (sim != null)
		{
			window = sim.getRunTimeWindow();
		}
		inputs.setWindow(window);
		WQInputsChecker checker = new WQInputsChecker(inputs);
		checker.checkAll(true);
		String msg = checker.getLog();
		// The dialog is queued on the event thread with the log captured in msg.
		EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(this,
				msg, WqI18n.create("ConsistencyCheck.Title").getText(),
				JOptionPane.PLAIN_MESSAGE));
	}

	/**
	 * Finds, by the geometry name saved in the options, the WqGeometry among the alternative's own
	 * proxies, loading it; null when no proxy has that name.
	 */
	private WqGeometry getWqGeometry()
	{
		ManagerProxyList proxyList = _alternative.getProxyList();
		String geomName = _alternative.getWaterQualityOptions().getGeometryName();
		return getManager(proxyList, WqGeometry.class, geomName);
	}

	/**
	 * Returns null unless both a set manager named massInjectionSetName exists in the
	 * alternative's proxies and the current mode is a simulation mode that has a mass-injection
	 * manager.
	 */
	private List<MassInjectionSite> getMassInjectionSites(String massInjectionSetName)
	{
		List<MassInjectionSite> sites = null;
		MassInjectionSetManager massMgr = getManager(_alternative.getProxyList(),
				MassInjectionSetManager.class,
				massInjectionSetName);
		if (massMgr != null)
		{
			MassInjectionManager maniMgr = null;
			ClientMode mode = ClientApp.frame().getCurrentMode();
			if (mode instanceof RSimSimulationMode)
			{
				RSimSimulationMode simMode = (RSimSimulationMode)mode;
				maniMgr = simMode.getMassInjectionMgr();
			}
			if (maniMgr != null)
			{
				List<WQMassInjectionSite> allSites = maniMgr.getMassInjectionSites();
				// Every site known to the simulation's mass-injection manager is handed, as a new
				// ArrayList, to the set, which returns its own site list from them.
				ArrayList<WQMassInjectionSite> finalList = new ArrayList<WQMassInjectionSite>(allSites);
				sites = massMgr.getSet().getMassInjectionSiteList(finalList);
			}
		}
		return sites;
	}

	/**
	 * Loads the first proxy of the given manager class whose name equals name; Objects.equals lets
	 * a null name match a proxy whose name is null, and an empty result gives null.
	 */
	private <T extends Manager> T getManager(ManagerProxyList proxyList,
			Class<T> managerClass,
			String name)
	{
		List<ManagerProxy> proxies = getProxies(proxyList, managerClass);
		return proxies.stream()
				.filter(p -> Objects.equals(name, p.getName()))
				.map(p -> (T)p.loadManager(null, null))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Gives an empty list when proxyList is null or has no IDs for the class name, so callers can
	 * stream the result without null checks.
	 */
	private List<ManagerProxy> getProxies(ManagerProxyList proxyList, Class managerClass)
	{
		List<ManagerProxy> proxies = Collections.emptyList();
		List<Identifier> ids = null;
		if (proxyList != null)
		{
			ids = proxyList.getManagerIDList(managerClass.getName());
		}
		if (ids != null)
		{
			proxies = ids.stream().map(proxyList::getManagerProxy).collect(Collectors.toList());
		}
		return proxies;
	}

	protected void dataSetsTableChanged(TableModelEvent tme)
	{
	}

	/**
	 * Only column 1 cells holding a proxy get a tooltip, showing the proxy's name and index.
	 */
	protected String getTableToolTipText(MouseEvent event)
	{
		int row = _dataSetsTable.rowAtPoint(event.getPoint());
		if (row == -1)
		{
			return null;
		}
		int col = _dataSetsTable.columnAtPoint(event.getPoint());
		if (col == -1)
		{
			return null;
		}
		if (col == 1)
		{
			Object obj = _dataSetsTable.getValueAt(row, col);
			if (obj instanceof ManagerProxy)
			{
				ManagerProxy mp = (ManagerProxy)obj;
				return "<html>" + "Object is a ManagerProxy." + "<br>Name="
						+ mp.getName() + "<br>Index=" + mp.getIndex() + "</html>";
			}
		}
		return null;
	}

	@Override
	public String getTabname()
	{
		return tabName;
	}

	@Override
	public void fillPanel(NamedType id)
	{
		// Only RssAlt values are filled; anything else leaves the table unchanged.
		if (!(id instanceof RssAlt))
		{
			return;
		}
		_alternative = (RssAlt)id;
		if (_alternative.hasWaterQualityOptions())
		{
			boolean lookInRunPeriod = _wksp instanceof SimulationPeriod;
			AltWaterQualityOptions altWQ = _alternative.getWaterQualityOptions();
			String name = altWQ.getGeometryName();
			int id1 = altWQ.getGeometryId();
			// The geometry combo is rebuilt here because the constructor's fill ran before
			// _alternative was set, when filterGeometriesByNetwork returned without filtering; now
			// the list is limited to the alternative's network.
			addDataSetToTable(DataSetType.Geometry, WqGeometry.class, true, false);
			RmaTableModel model = (RmaTableModel)_dataSetsTable.getModel();
			// The Geometry row is redrawn and the table revalidated so the rebuilt combo is shown
			// before its value is set.
			model.fireTableCellUpdated(getRowFor(DataSetType.Geometry), 0);
			_dataSetsTable.revalidate();
			setTableValue(DataSetType.Geometry, name, id1, lookInRunPeriod);

			name = altWQ.getParametersName();
			id1 = altWQ.getParametersId();
			setTableValue(DataSetType.Parameters, name, id1, lookInRunPeriod);

			name = altWQ.getIcName();
			id1 = altWQ.getIcId();
			setTableValue(DataSetType.InitialConditions, name, id1, lookInRunPeriod);

			name = altWQ.getBcName();
			id1 = altWQ.getBcId();
			setTableValue(DataSetType.BoundaryConditions, name, id1, lookInRunPeriod);

			name = altWQ.getDispersionCoefName();
			id1 = altWQ.getDispersionCoefId();
			setTableValue(DataSetType.DispersionCoef, name, id1, lookInRunPeriod);

			name = altWQ.getMassInjectionName();
			id1 = altWQ.getMassInjectionId();
			setTableValue(DataSetType.MassInjection, name, id1, lookInRunPeriod);

			name = altWQ.getMetDataName();
			id1 = altWQ.getMetDataId();
			setTableValue(DataSetType.MetData, name, id1, lookInRunPeriod);

			name = altWQ.getObservedDataName();
			id1 = altWQ.getObservedDataId();
			setTableValue(DataSetType.ObsData, name, id1, lookInRunPeriod);

			name = altWQ.getConstituentName();
			id1 = altWQ.getConstituentId();
			setTableValue(DataSetType.WqConstituent, name, id1, lookInRunPeriod);
		}
	}

	/**
	 * For the row of the given type, selects the proxy that matches id or name, narrowing the
	 * combo when lookInRunPeriod is set; if nothing matches, the cell is cleared to null.
	 */
	private void setTableValue(DataSetType type,
			String name,
			int id,
			boolean lookInRunPeriod)
	{
		int numRows = _dataSetsTable.getRowCount();
		for (int i = 0; i < numRows; i++)
		{
			if (_dataSetsTable.getValueAt(i, 0) == type)
			{
				ManagerProxy mp = findManagerProxy(type, name, id);
				if (mp != null)
				{
					_dataSetsTable.setValueAt(mp, i, 1);
					if (lookInRunPeriod)
					{
						filterTableComboByName(mp, type);
					}
				}
				else
				{
					_dataSetsTable.setValueAt(null, i, 1);
				}
			}
		}
	}

	// limits the combo choices to proxies sharing the name prefix before the last ':'
	private void filterTableComboByName(ManagerProxy mp, DataSetType type)
	{
		if (mp == null)
		{
			return;
		}

		String name = mp.getName();
		// The filter is the text before the last ':', so "A:B:C" keeps every proxy whose name
		// starts with "A:B"; a name without ':' leaves the combo unchanged.
		int index = name.lastIndexOf(":");
		if (index == -1)
		{
			return;
		}
		String filterVal = name.substring(0, index);

		Vector<ManagerProxy> filtered = new Vector<ManagerProxy>();
		List<ManagerProxy> list = _typesToManagerProxiesMap.get(type);
		ManagerProxy aMp;
		for (int i = 0, size = list.size(); i < size; i++)
		{
			aMp = list.get(i);
			name = aMp.getName();
			if (name.startsWith(filterVal))
			{
				filtered.add(aMp);
			}
		}
		int r = getRowFor(type);
		// Replaces that row's combo with the filtered choices only, while the map keeps the full
		// list.
		_dataSetsTable.setComboBoxRowEditor(r, 1, filtered);
	}

	private ManagerProxy findManagerProxy(DataSetType type, String name, int id)
	{
		// A null name returns null before the id is compared, so a saved id alone selects nothing
		// and setTableValue clears the cell.
		if (name == null)
		{
			return null;
		}
		List<ManagerProxy> list = _typesToManagerProxiesMap.get(type);
		if (list == null)
		{
			return null;
		}
		ManagerProxy mp;
		for (ManagerProxy mp1 : list)
		{
			mp = mp1;
			// The first proxy in list order that matches either the id or the name wins. For types
			// with a placeholder, that proxy is at position 0 and has index -1, and is skipped.
			if (mp == _emptyProxy)
			{
				continue;
			}
			if (mp.getIndex() == id || name.equals(mp.getName()))
			{
				return mp;
			}
		}
		return null;
	}

	@Override
	public boolean savePanel(NamedType id)
	{
		if (id instanceof RssAlt)
		{
			return savePanel((RssAlt)id);
		}
		return true;
	}

	@Override
	public void setSystem(RssSystem system)
	{
		_system = system;
	}

	@Override
	public boolean savePanel(RssAlt rssAlt)
	{
		// A null argument falls back to the alternative last filled, and with neither present the
		// call does nothing and reports success.
		RssAlt alt = rssAlt == null ? _alternative : rssAlt;
		if (alt == null)
		{
			return true;
		}
		if (alt.hasWaterQualityOptions())
		{
			AltWaterQualityOptions options = alt.getWaterQualityOptions();
			// Pending combo edits are committed first so the loop reads the value the user just
			// picked.
			_dataSetsTable.commitEdit(true);
			int numRows = _dataSetsTable.getRowCount();
			for (int i = 0; i < numRows; i++)
			{
				DataSetType type = (DataSetType)_dataSetsTable.getValueAt(i, 0);
				Object val = _dataSetsTable.getValueAt(i, 1);
				String name = null;
				int id = -1;
				// An empty cell or the placeholder is saved as a null name with index -1.
				if (val instanceof ManagerProxy && val != _emptyProxy)
				{
					name = ((ManagerProxy)val).getName();
					id = ((ManagerProxy)val).getIndex();
				}
				switch (type)
				{
					case Geometry:
						options.setGeometryName(name);
						options.setGeometryId(id);
						break;
					case WqConstituent:
						options.setConstituentName(name);
						options.setConstituentId(id);
						break;
					case Parameters:
						options.setParametersName(name);
						options.setParametersId(id);
						break;
					case InitialConditions:
						options.setIcName(name);
						options.setIcId(id);
						break;
					case BoundaryConditions:
						options.setBcName(name);
						options.setBcId(id);
						break;
					case MetData:
						options.setMetDataName(name);
						options.setMetDataId(id);
						break;
					case DispersionCoef:
						options.setDispersionCoefName(name);
						options.setDispersionCoefId(id);
						break;
					case ObsData:
						options.setObservedDataName(name);
						options.setObservedDataId(id);
						break;
					case MassInjection:
						options.setMassInjectionName(name);
						options.setMassInjectionId(id);
						break;
				}
			}
		}

		// Returns true in every case.
		return true;
	}

	@Override
	public void clearPanel()
	{
		// The pending edit is committed before the cells are cleared.
		_dataSetsTable.commitEdit(true);
		_dataSetsTable.clearPerformed();
	}

	public void fillPanel(ManagerProxyListContainer wksp)
	{
		// The container replaces the global workspace as the list source for this and later
		// rebuilds, and the rows are recreated from scratch.
		_wksp = wksp;
		_dataSetsTable.deleteCells();
		fillTable();
	}

	private void fillTable()
	{
		// Rows must exist before the combos are attached, since setComboBoxInTable finds each row
		// by its type.
		addTypesToTable();
		addDataSetsToTable();
	}

	private void addDataSetsToTable()
	{
		// The call order need not match row order because each combo is placed by type; MetData,
		// MassInjection and ObsData get a placeholder so they can be left unselected.
		addDataSetToTable(DataSetType.MetData,
				MetData.class, false, true);
		addDataSetToTable(DataSetType.WqConstituent,
				ConstituentSetManager.class, false, false);
		// Only geometries are filtered by network, and that filtering works only once an
		// alternative with a system is set.
		addDataSetToTable(DataSetType.Geometry, WqGeometry.class,
				true, false);
		addDataSetToTable(DataSetType.BoundaryConditions,
				BoundaryConditionSetManager.class, false, false);
		addDataSetToTable(DataSetType.DispersionCoef,
				DispersionSetManager.class, false, false);
		addDataSetToTable(DataSetType.Parameters,
				ParameterSetManager.class, false, false);
		addDataSetToTable(DataSetType.InitialConditions,
				InitialConditionSetManager.class, false, false);
		addDataSetToTable(DataSetType.MassInjection,
				MassInjectionSetManager.class, false, true);
		addDataSetToTable(DataSetType.ObsData,
				ObsDatasetManager.class, false, true);
	}

	private int getRowFor(DataSetType type)
	{
		int numRows = _dataSetsTable.getRowCount();
		for (int i = 0; i < numRows; i++)
		{
			Object obj = _dataSetsTable.getValueAt(i, 0);
			if (obj == type)
			{
				return i;
			}
		}
		// When no row holds the type, the result is 0, the first row.
		return 0;
	}

	private void filterGeometriesByNetwork(List<ManagerProxy> proxies)
	{
		if (_alternative == null)
		{
			return;
		}
		RssSystem system = _alternative.getSystem();
		if (system == null)
		{
			return;
		}
		ManagerProxy proxy;
		WqGeometry geom;
		Iterator<ManagerProxy> it = proxies.iterator();
		while (it.hasNext())
		{
			proxy = it.next();
			// Each geometry is loaded to read its network id; those whose id differs from the
			// system's index are removed from the list, while ones that fail to load are kept.
			geom = (WqGeometry)proxy.loadManager(null, null);
			if (geom != null)
			{
				if (geom.getNetworkId() != system.getIndex())
				{
					it.remove();
				}
			}
		}
		if (proxies.isEmpty())
		{
			String msg = WqI18n.create("Alt.DataSetsPanel.Msg.NoCompatibleGeometries").format(system);
			String title = WqI18n.create("Alt.DataSetsPanel.Msg.NoCompatibleGeometries.Title")
					.getText();
			// The notice is queued and then shown only if the run control panel has water quality
			// selected at that time.
			EventQueue.invokeLater(() ->
			{
				if (_editor.getRunControlPanel().isWqSelected())
				{
					JOptionPane.showMessageDialog(this, msg, title, JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}
	}

	private RmaJComboBox addDataSetToTable(DataSetType type,
			Class clazz,
			boolean compatibilityFilter,
			boolean addNullElement)
	{
		// Uses the container given to fillPanel, or the global workspace when none has been given.
		ManagerProxyListContainer container = _wksp;
		if (container == null)
		{
			container = ClientApp.Workspace();
		}
		Vector<ManagerProxy> manList = container.getManagerProxyList("rss",
				clazz.getName());
		if (manList != null)
		{
			if (compatibilityFilter)
			{
				filterGeometriesByNetwork(manList);
			}
			if (addNullElement)
			{
				if (_emptyProxy == null)
				{
					Identifier id = new Identifier();
					id.setName("");
					_emptyProxy = new ManagerProxy(id);
					_emptyProxy.setIndex(-1);
				}
				// The same placeholder instance is put at the front of each optional list;
				// identity checks against _emptyProxy elsewhere rely on this.
				manList.add(0, _emptyProxy);
			}
			RmaJComboBox box = setComboBoxInTable(manList, type);
			// The list, already filtered and holding the placeholder, is kept for later lookups
			// under its type.
			_typesToManagerProxiesMap.put(type, manList);
			return box;
		}
		return null;
	}

	private RmaJComboBox setComboBoxInTable(Vector<ManagerProxy> manList, DataSetType type)
	{
		// Any edit in progress is ended before the row's combo editor is replaced.
		_dataSetsTable.commitEdit(false);

		int numRows = _dataSetsTable.getRowCount();
		for (int i = 0; i < numRows; i++)
		{
			if (_dataSetsTable.getValueAt(i, 0) == type)
			{
				RmaJComboBox box = _dataSetsTable.setComboBoxRowEditor(i, 1, manList);
				// The first row of the type gets the combo, made modifiable; with no such row, no
				// combo is set and null is returned.
				box.setModifiable(true);
				return box;
			}
		}
		return null;
	}

	private void addTypesToTable()
	{
		// One row is added per enum constant in declaration order, with an empty selection and, in
		// WQ mode, the Edit label in column 2.
		_dataSetsTable.deleteCells();
		for (DataSetType type : DataSetType.values())
		{
			Vector<Object> row = new Vector<Object>(3);
			row.add(type);
			row.add(null);
			if (_inWQMode)
			{
				row.add(WqI18n.create("Alt.DataSetsPanel.Btn.Edit").getText());
			}
			_dataSetsTable.appendRow(row);
		}
	}

	/**
	 * Column 0 holds these constants, and rows are found by comparing them with ==, which is
	 * reliable because each constant is a single instance.
	 */
	enum DataSetType
	{
		Geometry(WqI18n.create("Alt.DataSetsPanel.Type.Geometry").getText()),
		WqConstituent(WqI18n.create("Alt.DataSetsPanel.Type.WqConstituent").getText()),
		Parameters(WqI18n.create("Alt.DataSetsPanel.Type.Parameters").getText()),
		InitialConditions(WqI18n.create("Alt.DataSetsPanel.Type.IC").getText()),
		BoundaryConditions(WqI18n.create("Alt.DataSetsPanel.Type.BC").getText()),
		MetData(WqI18n.create("Alt.DataSetsPanel.Type.MetData").getText()),
		DispersionCoef(WqI18n.create("Alt.DataSetsPanel.Type.DispersionCoef").getText()),
		ObsData(WqI18n.create("Alt.DataSetsPanel.Type.ObsType").getText()),
		MassInjection(WqI18n.create("Alt.DataSetsPanel.Type.MassInjection").getText())
		;

		private String _name;
		private DataSetType(String name)
		{
			_name = name;
		}

		@Override
		public final String toString()
		{
			// The localized label is what the type column shows.
			return _name;
		}
	}
}
