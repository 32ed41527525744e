package hec.rss.wq.client.observeddataset;

import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.StreamAlignment;
import hec.io.Identifier;
import hec.model.StreamElement;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsStationSet;
import hec.wqengineimpl.observed.WQObsStation;
import hec.wqengineimpl.observed.WQObsStationNetworkElement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.list.RmaListModel;
import rma.swing.table.MleHeadRenderer;
import rma.util.RMAConst;

/**
 * Panel containing the ObsStation to Element mappings UI.
 */
final class ObsStationMappingsPanel extends RmaJPanel
{
	/** The {@link ManagerProxyListContainer} used to look up the networks. */
	private final ManagerProxyListContainer _context;

	private RmaJTable _mappingTable;

	/** The button in the mapping table for displaying the {@link ObsStationMappingSelectionDialog}. */
	private JButton _chooserButton;

	/** The currently selected network. */
	private RssSystem _selectedNetwork;

	/** Dialog for choosing an alignment element for a station. */
	private ObsStationMappingSelectionDialog _chooserDialog;

	/** Combo Box of available networks. */
	private RmaJComboBox<ManagerProxy> _networkComboBox;

	/** Button that fills the elements with the nearest element to a station. */
	private RmaJButton _fillWithNearestButton;

	/** Map of the network index to the RssSystem object for all loaded networks. */
	private final Map<Integer, RssSystem> _networkMap = new HashMap<>();

	/** Map of the RssSystem to its list of mappings. */
	private final Map<RssSystem, List<ObservedStationRef>> _networkToStationRefMap = new HashMap<>();

	/** The observed station set. */
	private ObsStationSet _obsStationSet;

	/** Map of the RssSystem to its list of Elements. */
	private Map<RssSystem, Set<Element>> _networkToElementsMap = new HashMap<>();

	/** Flags whether the chooser dialog needs to be refilled before it is shown. */
	private boolean _chooserNeedsRefresh = false;

	/** If set during fillPanel, added to the Dialog. @see addHierarchyListener(), hierarchyChanged(HierarchyEvent) */
	private String _errorMsg;

	ObsStationMappingsPanel(ManagerProxyListContainer context)
	{
		super(new GridBagLayout());
		_context = context;
		buildComponents();
		fillNetworks();

		addListeners();
	}

	private void addListeners()
	{
		_networkComboBox.addActionListener(e -> setSelectedNetwork((ManagerProxy) _networkComboBox.getSelectedItem()));
		_chooserButton.addActionListener(e -> chooserButtonClicked());
		_fillWithNearestButton.addActionListener(e -> fillWithNearest());
		addHierarchyListener(e -> hierarchyChanged(e));
	}

	/**
	 * If the panel gets added to the dialog, and something went wrong filling the panel the _errorMsg is set
	 * in the dialog.
	 */
	private void hierarchyChanged(HierarchyEvent e)
	{
		// Only reacts when the change flags equal PARENT_CHANGED exactly. A null _errorMsg is
		// passed on too, so a later fill without errors clears the dialog's message.
		if (e.getChangeFlags() == HierarchyEvent.PARENT_CHANGED)
		{
			Window window = SwingUtilities.windowForComponent(this);

			if (window instanceof ObservedStationSetDialog)
			{
				((ObservedStationSetDialog) window).setErrorMessage(_errorMsg);
			}
		}
	}

	/**
	 * Fills all rows in the table with the nearest position element.
	 */
	private void fillWithNearest()
	{
		boolean continueWithAction = true;

		// The confirmation is asked only when at least one row already has an element, because the
		// fill replaces every row.
		if (hasValuesToOverwrite())
		{
			final int i = JOptionPane.showConfirmDialog(this, WqI18n.create("ObsData.Mappings.FillWithNearest.Confirm.msg")
							.getText(), WqI18n.create("ObsData.Mappings.FillWithNearest.Confirm.title").getText(),
					JOptionPane.YES_NO_OPTION);

			continueWithAction = (i == JOptionPane.YES_OPTION);
		}

		if (continueWithAction)
		{
			for (ObservedStationRef stationRef : _networkToStationRefMap.get(_selectedNetwork))
			{
				// A station with no match gets null, which clears any earlier mapping for that
				// row.
				Element nearestElem = findNearestElement(stationRef);
				stationRef.setElement(nearestElem);
			}

			// fillTable restores the modified flag it found, so setModified(true) has to come
			// after it.
			fillTable(_selectedNetwork);
			setModified(true);
		}
	}

	/**
	 * Searches for the nearest alignment element.
	 *
	 * @param ref
	 * 		The {@link ObservedStationRef}.
	 */
	private Element findNearestElement(ObservedStationRef ref)
	{
		Element nearestElem = null;
		StreamAlignment align = _selectedNetwork.getAlignment();
		// With no stream name on the station, no element can be found and null is returned.
		if (ref.station.getStreamName() != null)
		{
			// Stream names are matched ignoring case, and the first matching stream in the
			// alignment wins.
			StreamElement stream = align.getElementVector().stream().filter(t -> {
				if (t instanceof StreamElement)
				{
					if (t.getName().equalsIgnoreCase(ref.station.getStreamName()))
					{
						return true;
					}
				}
				return false;
			}).findFirst().orElse(null);
			if (stream != null)
			{
				nearestElem = findNearestElement(align, stream, ref.station);
			}
		}
		return nearestElem;
	}

	/**
	 * Finds the nearest alignment element.
	 *
	 * @param align
	 * 		The {@link StreamAlignment}.
	 * @param stream
	 * 		The {@link StreamElement}.
	 * @param station
	 * 		the {@link WQObsStation}.
	 */
	private Element findNearestElement(StreamAlignment align, StreamElement stream, WQObsStation station)
	{
		Element nearestElem = null;
		double nearestDistToElem = Double.MAX_VALUE;
		double stationCoord = stream.getCoordByStation(station.getStreamStation());

		final Set<Element> elements = _networkToElementsMap.get(_selectedNetwork);
		for (Element element : elements)
		{
			boolean isReach = element instanceof ReachElement;
			boolean isJct = element instanceof JunctionElement;
			boolean isRes = element instanceof ReservoirElement;

			// Only these three element kinds are candidates, and only when their downstream node
			// lies on a stream.
			if (isReach || isJct || isRes)
			{
				RssNode node = element.getDownstreamNode();
				if (node != null)
				{
					StreamElement nodeStream = node.getStream();
					if (nodeStream != null)
					{
						double coord1 = node.getStreamCoord();
						// A reach whose two nodes lie on the same stream is measured at its
						// midpoint. For example, a downstream coord of 100 and an upstream coord
						// of 200 give 150.
						if (isReach)
						{
							node = element.getUpstreamNode();
							StreamElement upStream = node.getStream();
							if (upStream == nodeStream)
							{
								coord1 = 0.5 * (coord1 + node.getStreamCoord());
							}
						}

						double distToElem = align.findDistanceBetween(stream, stationCoord, nodeStream, coord1);
						// If the distance is not valid in this argument order, the reverse order
						// is tried. Absolute values are compared, so the sign does not matter.
						if (!RMAConst.isValidValue(distToElem))
						{
							distToElem = align.findDistanceBetween(nodeStream, coord1, stream, stationCoord);
						}

						if (RMAConst.isValidValue(distToElem))
						{
							if (Math.abs(distToElem) < nearestDistToElem)
							{
								nearestElem = element;
								nearestDistToElem = Math.abs(distToElem);
							}
						}
					}
				}
			}
		}
		return nearestElem;
	}

	/**
	 * Checks for mappings for the selected network.
	 *
	 * @return true if the table has existing mappings.
	 */
	private boolean hasValuesToOverwrite()
	{
		List<ObservedStationRef> list = _networkToStationRefMap.get(_selectedNetwork);
		boolean exists = list.stream().anyMatch(t -> {
			if (t.getElement() != null)
			{
				return true;
			}
			return false;
		});

		return exists;
	}

	/**
	 * Displays the {@link ObsStationMappingSelectionDialog} for the selected row.
	 */
	private void chooserButtonClicked()
	{
		int selectedRow = _mappingTable.getSelectedRow();
		if (selectedRow >= 0)
		{
			ObservedStationRef obsStationRef = (ObservedStationRef) _mappingTable.getValueAt(selectedRow,
					0);

			if (_chooserDialog == null)
			{
				_chooserDialog = new ObsStationMappingSelectionDialog(SwingUtilities.getWindowAncestor(this),
						this::observedStationChanged);
			}

			// The dialog is refilled only after the network changed or the panel was refilled, so
			// opening it repeatedly keeps its table as it is.
			if (_chooserNeedsRefresh)
			{
				final Set<Element> alignElemVector = _networkToElementsMap.get(_selectedNetwork);
				_chooserDialog.fillTable(_selectedNetwork, alignElemVector);
			}
			_chooserNeedsRefresh = false;

			_chooserDialog.setObservedStation(obsStationRef);
			_chooserDialog.setVisible(true);
		}
	}

	private void buildComponents()
	{
		setLayout(new GridBagLayout());

		_networkComboBox = new RmaJComboBox<>();

		_mappingTable = new RmaJTable(this, new String[] {
				WqI18n.create("ObsData.Mappings.TableColumn.ObsStation").getText(),
				WqI18n.create("ObsData.Mappings.TableColumn.NetworkElem").getText(), ""})
		{
			@Override
			public Object getValueAt(int row, int column)
			{
				// Column 2 always shows the chooser button label, whatever value the row holds.
				Object val = super.getValueAt(row, column);
				if (column == 2)
				{
					val = WqI18n.create("ObsData.Mappings.Table.Button.Chooser").getText();
				}
				return val;
			}
		};

		_mappingTable.removePopupMenuSumOptions();
		_chooserButton = _mappingTable.setButtonCellEditor(2);
		_chooserButton.setToolTipText(WqI18n.create("ObsData.Mappings.Table.Button.Chooser.Tooltip").getText());
		_mappingTable.setColumnEnabled(false, 0);
		_mappingTable.setColumnEnabled(false, 1);
		_mappingTable.setColumnWidth(2, 30);
		_mappingTable.getTableHeader().setDefaultRenderer(new MleHeadRenderer());

		final GridBagConstraints gbc = new GridBagConstraints();

		// network row
		final JPanel networkPanel = new RmaJPanel(new GridBagLayout());

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		networkPanel.add(new JLabel(WqI18n.create("ObsData.Mappings.Network.Label").getText()), gbc);

		final ManagerProxy proxy = new ManagerProxy();
		Identifier ident = new Identifier();
		// The combo box width comes from this placeholder name, so it does not depend on the names
		// of the loaded networks.
		ident.setName("XXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		proxy.setId(ident);
		_networkComboBox.setPrototypeDisplayValue(proxy);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		networkPanel.add(_networkComboBox, gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.5;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		add(networkPanel, gbc);

		_fillWithNearestButton = new RmaJButton(WqI18n.create("ObsData.Mappings.FillWithNearest.Label").getText());

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.5;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		add(_fillWithNearestButton, gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.001;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5555;
		add(_mappingTable.getScrollPane(), gbc);
	}

	/**
	 * Fills the {@link #_networkComboBox} with the available networks and loads the first one.
	 */
	private void fillNetworks()
	{
		// Every cache is rebuilt from scratch, so a repeated call leaves no entries from networks
		// loaded earlier.
		_networkMap.clear();
		_networkToStationRefMap.clear();
		_networkToElementsMap.clear();

		final List<ManagerProxy> managerProxyList = _context.getManagerProxyList(
				"rss", RssSystem.class.getName());

		RmaListModel<ManagerProxy> listModel = new RmaListModel<>();
		listModel.addAll(managerProxyList);
		_networkComboBox.setModel(listModel);

		// load the first network
		if (!managerProxyList.isEmpty())
		{
			// The first network is loaded before the listeners are added, so setSelectedItem does
			// not trigger setSelectedNetwork. No station refs are built here, because
			// _obsStationSet is still unset until fillPanel runs.
			ManagerProxy mp = managerProxyList.get(0);
			RssSystem rssSys = (RssSystem) mp.loadManager(null, null);
			_networkMap.put(rssSys.getIndex(), rssSys);
			_networkToElementsMap.put(rssSys, ObsDatasetManager.collectElements(rssSys));
			_selectedNetwork = rssSys;
			_networkComboBox.setSelectedItem(managerProxyList.get(0));
		}
	}

	private void observedStationChanged(ObservedStationRef obsStationRef)
	{
		for (int row = 0; row < _mappingTable.getRowCount(); row++)
		{
			Object rowObs = _mappingTable.getValueAt(row, 0);
			// Refs define no equals, so the row is matched by identity. The ref is expected to
			// carry an element.
			if (rowObs.equals(obsStationRef))
			{
				_mappingTable.setValueAt(obsStationRef.getElement().getDisplayName(), row, 1);
				setModified(true);
				break;
			}
		}
	}

	private void setSelectedNetwork(ManagerProxy managerProxy)
	{
		if (managerProxy != null)
		{
			RssSystem rssSys;

			// This is true when no loaded network has this index. The network is then loaded, and
			// its elements and station refs are built.
			final boolean found = _networkMap.keySet().stream().noneMatch(t -> {
				if (t == managerProxy.getIndex())
				{
					return true;
				}
				return false;
			});

			if (found)
			{
				rssSys = (RssSystem) managerProxy.loadManager(null, null);
				_networkMap.put(rssSys.getIndex(), rssSys);
				_networkToElementsMap.put(rssSys, ObsDatasetManager.collectElements(rssSys));
				initializeStationRefsForNetwork(rssSys);

			}
			else
			{
				rssSys = _networkMap.get(managerProxy.getIndex());
			}

			// The table is filled before _selectedNetwork is updated, and the dialog is marked for
			// a refill.
			if (rssSys != _selectedNetwork)
			{
				_chooserNeedsRefresh = true;
				fillTable(rssSys);
				_selectedNetwork = rssSys;
			}
		}
	}

	/**
	 * Fills the table with all the {@link ObservedStationRef} for the given network.
	 *
	 * @param rssSys
	 * 		The {@link RssSystem}.
	 */
	private void fillTable(RssSystem rssSys)
	{
		// Rebuilding the rows must not count as a user edit, so the modified flag is restored even
		// if filling throws.
		boolean isModified = isModified();
		try
		{
			// Rows are deleted from the last one down so that the remaining indices stay valid.
			for (int row = _mappingTable.getRowCount() - 1; row >= 0; row--)
			{
				_mappingTable.deleteRow(row);
			}

			List<ObservedStationRef> stationRefs = _networkToStationRefMap.get(rssSys);
			if (stationRefs == null)
			{
				stationRefs = initializeStationRefsForNetwork(rssSys);
			}

			for (ObservedStationRef stationRef : stationRefs)
			{
				Vector rowData = new Vector();
				rowData.add(stationRef);
				Element element = stationRef.getElement();
				// A row without an element holds only the station, so column 1 stays blank.
				if (element != null)
				{
					rowData.add(element.getDisplayName());
				}
				_mappingTable.appendRow(rowData);
			}
		}
		finally
		{
			setModified(isModified);
		}
	}

	/**
	 * Initializes the station refs for a network.
	 *
	 * @param rssSys
	 * 		The {@link RssSystem}.
	 */
	private List<ObservedStationRef> initializeStationRefsForNetwork(RssSystem rssSys)
	{
		List<ObservedStationRef> list = new ArrayList<>();
		List<ObsStation> stationList = _obsStationSet.getActiveStations();
		List<ObservedStationRef> existingList = _networkToStationRefMap.get(rssSys);

		for (ObsStation station : stationList)
		{
			ObservedStationRef obsStationRef = null;
			if (existingList != null)
			{
				obsStationRef = existingList.stream().filter(t -> {
					if (t.station == station)
					{
						return true;
					}
					return false;
				}).findFirst().orElse(null);
			}
			if (obsStationRef == null)
			{
				obsStationRef = new ObservedStationRef((WQObsStation) station);
			}

			list.add(obsStationRef);
		}

		_networkToStationRefMap.put(rssSys, list);
		return list;
	}

	final ObsStationSet getSelectedSet()
	{
		return _obsStationSet;
	}

	/**
	 * Every network that an active station references is loaded, even when it is not the selected
	 * one, so savePanel can write its mappings back.
	 */
	final void fillPanel(ObsStationSet obsStationSet)
	{
		_obsStationSet = obsStationSet;
		List<ObsStation> stationList = obsStationSet.getActiveStations();

		RssSystem rssSys;
		_errorMsg = null;

		// A set counts each missing network only once. The count picks the singular or the plural
		// message.
		Set<Integer> unresolvedNetworkIds = new HashSet<>();

		for (final ObsStation station : stationList)
		{
			final WQObsStation wqStation = (WQObsStation) station;
			List<WQObsStationNetworkElement> networkElementsList = wqStation.getNetworkElements();
			for (final WQObsStationNetworkElement networkElement : networkElementsList)
			{
				final int networkId = networkElement.getNetworkId();
				rssSys = _networkMap.get(networkId);
				if (rssSys == null)
				{
					final ManagerProxy managerProxy = _context.getManagerProxy("rss", RssSystem.class.getName(), networkId);
					if (managerProxy != null)
					{
						rssSys = (RssSystem) managerProxy.loadManager(null, null);
						if (rssSys != null)
						{
							_networkMap.put(networkId, rssSys);
							_networkToElementsMap.put(rssSys, ObsDatasetManager.collectElements(rssSys));
						}
					}
					else
					{
						// this can happen if someone deleted a network that is referenced
						// by an observed station
						unresolvedNetworkIds.add(networkId);
					}
				}

				if (_networkToStationRefMap.get(rssSys) == null)
				{
					initializeStationRefsForNetwork(rssSys);
				}

				final ObservedStationRef ref = _networkToStationRefMap.get(rssSys).stream().filter(t -> {
					if (t.station == station)
					{
						return true;
					}
					return false;
				}).findFirst().orElse(null);

				// if the WQObsStation references a network that no longer exists, there will be
				// nobody to reference, and ref will be null
				if (ref != null && rssSys != null)
				{
					int elemId = networkElement.getElementId();
					ref.setElement(rssSys.getElement(elemId));
				}
			}
		}

		// this can happen if someone deleted a network that is referenced
		// by an observed station
		final int size = unresolvedNetworkIds.size();
		if (size > 1)
		{
			String format = WqI18n.create("ObsData.Mappings.Msg.FailedToFindMultipleNetworks")
					.format(obsStationSet.getName());
			_errorMsg = format;
		}
		else if (size == 1)
		{
			String format = WqI18n.create("ObsData.Mappings.Msg.FailedToFindNetwork").format(obsStationSet.getName());
			_errorMsg = format;
		}

		// After a new set is loaded, the chooser dialog has to be refilled before it is shown
		// again.
		_chooserNeedsRefresh = true;
		fillTable(_selectedNetwork);
	}

	final boolean savePanel()
	{
		// The mappings are rebuilt from scratch: every active station in the set is cleared first, so a
		// cleared or changed row leaves no old entry behind. Only refs held for networks loaded in
		// this panel are written back.
		clearOldNetworkElements();

		for (final Map.Entry<RssSystem, List<ObservedStationRef>> entry : _networkToStationRefMap.entrySet())
		{
			final RssSystem rssSys = entry.getKey();
			final List<ObservedStationRef> stationRefList = entry.getValue();
			for (final ObservedStationRef stationRef : stationRefList)
			{
				final Element element = stationRef.getElement();
				if (element != null)
				{
					// The arguments are the element index, then the network index, which match
					// getElementId and getNetworkId read in fillPanel.
					final WQObsStationNetworkElement networkElement = new WQObsStationNetworkElement(stationRef.getElement().getIndex(),
							rssSys.getIndex());
					stationRef.station.addNetworkElement(networkElement);
				}
			}
		}
		return true;
	}

	private void clearOldNetworkElements()
	{
		List<ObsStation> stationList = _obsStationSet.getActiveStations();
		for (ObsStation station : stationList)
		{
			((WQObsStation) station).clearNetworkElements();
		}
	}

	/**
	 * Helper class to show the name and element of a WQObsStation.
	 */
	public static class ObservedStationRef
	{
		final WQObsStation station;
		private Element element;

		public ObservedStationRef(WQObsStation station)
		{
			this.station = station;
		}

		public void setElement(Element element)
		{
			this.element = element;
		}

		public Element getElement()
		{
			return element;
		}

		@Override
		public String toString()
		{
			return station.getName();
		}
	}
}
