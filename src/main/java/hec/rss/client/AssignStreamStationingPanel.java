package hec.rss.client;

import hec.client.LookAndFeel;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.StreamAlignment;
import hec.gui.WizardDialog;
import hec.gui.WizardPanel;
import hec.model.StreamElement;
import hec.rss.model.Element;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableRowSorter;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

/**
 *  A Wizard panel for assigning stream names to the elements of an imported network.
 */
public class AssignStreamStationingPanel extends WizardPanel {
	public static final String PANEL_NAME = "AssignStreams";
	private JLabel _panelTitle;
	// network and watershed names
	private JLabel _selectedNetworkLabel;
	private JLabel _currentNetworkLabel;
	private RmaJTextField _watershedNameTxt;
	// table with network elements and stream names for assignment
	private RmaJTable _networkTable;
	private JButton _setStreamNamesButton;
	// dialog for selecting stream names
	private SelectStreamsDialog _selectStreamsDialog;
	// listener for edit changes to _networkTable;
	private TableModelListener _networkTableListener;
	// _networkTable column names and the table model.
	private String[] _columnNames;
	private RmaTableModel _networkTableModel;
	// the network the network elements are imported from
	private RssSystem _importFromNetwork;
	// the river/stream reach model with stream names to select for set
	private StreamAlignment _currentStreamAlignment;
	// list of stream names available for selection from current Stream Alignment
	private String[] _streamNames;
	// holds the mapping between the external stream names and the watershed
	// stream names
	private HashMap _streamNameMap;

	/**
	 * Default constructor
	 */
	public AssignStreamStationingPanel() {
		super(new GridBagLayout());
		buildControls();
	}
	/**
	 * buildControls() -- method to add panel controls and layout.
	 */
	protected void buildControls() {
		// panel title Assign Stream Names
		GridBagConstraints gbc;
		_panelTitle = new JLabel("Assign Stream Names");
		Font font = _panelTitle.getFont();
		_panelTitle.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(4, 4, 4, 4);
		add(_panelTitle, gbc);
		// add watershed name label and _watershedNameTxt
		JLabel watershedNameLabel = new JLabel("Watershed:");
		gbc = new GridBagConstraints();
		// RELATIVE makes the label the next-to-last cell, so the text field with REMAINDER
		// finishes the same row.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		add(watershedNameLabel, gbc);
		_watershedNameTxt = new RmaJTextField();
		_watershedNameTxt.setEditable(false);
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_watershedNameTxt, gbc);
		// insert table of network element and stream assignment
		JPanel networkElementTablePanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		add(networkElementTablePanel, gbc);
		// label for new network name
		_currentNetworkLabel = new JLabel("New Network: ");
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		networkElementTablePanel.add(_currentNetworkLabel, gbc);
		// label for import from network name
		_selectedNetworkLabel = new JLabel("Import From Network: ",
				JLabel.RIGHT);
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		networkElementTablePanel.add(_selectedNetworkLabel, gbc);
		// define the table column names and the table model.
		final String[] columnNames;
		// Other methods read cells by index: 0 holds the NodeLocation, 2 the imported stream text,
		// and 3 the chosen watershed stream.
		columnNames = new String[] { "Imported Element", "Element Type",
				"From Stream", // stream index or stream name
				"To Stream" }; // Watershed Stream name
		_columnNames = columnNames;
		_networkTableModel = createTableModel();
		// Create the table with its custom TableModel class.
		_networkTable = new RmaJTable(this) {
			/**
			 * Returns the preferred scrollable viewport size with a fixed
			 * height of 100.
			 */
			public Dimension getPreferredScrollableViewportSize() {
				// Width comes from the table, but the height request is fixed at 100 pixels. The
				// weighty on the scroll pane lets it grow past that.
				Dimension d = super.getPreferredScrollableViewportSize();
				d.height = 100;
				return d;
			}
		};
		_networkTable
				.setRowSorter(new TableRowSorter<RmaTableModel>(_networkTableModel));
		_networkTable.setModel(_networkTableModel);
		_networkTable.setColumnEnabled(false, 0); // Element Name
		_networkTable.setColumnEnabled(false, 1); // Element Type
		_networkTable.setComboBoxEditor(3, new Object[] {});// stream name to
															// assign
		_networkTable.setColumnEnabled(true, 3);
		_networkTable.setCellSelectionEnabled(true);
		// Rows are made 5 pixels taller than the table's default.
		int minimumRowHeight = _networkTable.getRowHeight() + 5;
		_networkTable.setRowHeight(minimumRowHeight);
        // add _networkTable
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		networkElementTablePanel.add(_networkTable.getScrollPane(), gbc);
		
        // add SelectStreams button
		_setStreamNamesButton = new JButton("Assign Stream Names");
		_setStreamNamesButton.setEnabled(true);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		networkElementTablePanel.add(_setStreamNamesButton, gbc);
 		// add event handler
		_setStreamNamesButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectStreamsAction();
			}
		});
}
	/**
	 * Create a TableModel for results JTable.
	 */
	private RmaTableModel createTableModel() {
		RmaTableModel tableModel = null;
		// The model starts with one placeholder row whose cells are all null, until
		// setImportFromNetwork replaces the rows.
		final int rowCount = 1;
		final int columnCount = _columnNames.length;
		Object[][] data = new Object[rowCount][columnCount];
		boolean[] columnEnabled = new boolean[columnCount];
		tableModel = new RmaTableModel(_columnNames, data, columnEnabled);
		return tableModel;
	}
	/**
	 * Get the panel name.
	 * 
	 * @return PANEL_NAME for this wizard panel
	 */
	public String getPanelName() {
		return PANEL_NAME;
	}
	/**
	 * Check that every element has a valid stream assignment.
	 * 
	 * @return true if all assignments are made
	 */
	public boolean isValidPanel() {
		// Validation runs the real save, so every row whose stream resolves is written onto its
		// node even when this returns false and the wizard stays on the panel.
		List missingList = saveImportNetworkStreams(false);
		if (missingList.size() > 0) {
			String[] msgText = new String[1 + missingList.size()];
			msgText[0] = "The following elements still require stream assignments:";
			for (int i = 0; i < missingList.size(); ++i) {
				NodeLocation node = (NodeLocation) missingList.get(i);
				msgText[i + 1] = "<html><b>" + node.toString() + "</b></html>";
			}
			JOptionPane.showMessageDialog(this, msgText, "Assignment Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	/**
	 * Set the workspace to display on the panel for network guidance.
	 * 
	 * @param workspace - the active workspace.
	 */
	public void setWorkspace(ClientWorkspace workspace) {
		if(workspace != null){
			_watershedNameTxt.setText(workspace.getTitleName());
		}else{
			_watershedNameTxt.setText("");
		}
	}
	/**
	 * Set the network to import data from into the panel to provide selection
	 * and assignment.
	 * 
	 * @param importNetwork the network that contains the elements to import.
	 */
	public void setImportFromNetwork(RssSystem importNetwork) {
		// A null network only resets the label. The earlier network and its rows are kept.
		if (importNetwork == null) {
			_selectedNetworkLabel.setText("Import From Network: ");
		} else {
			_importFromNetwork = importNetwork;
			Vector elements = new Vector(0);
			Vector elementVector = _importFromNetwork.getElementVector();
			Vector nodeVector = _importFromNetwork.getNodeVector();
			_selectedNetworkLabel.setText("Import From Network: "
					+ importNetwork.getName());
			// clear any earlier table content
			_networkTableModel.clearNonEditableCells();
			_networkTable.setColumnEnabled(false, 0);
			_networkTable.setColumnEnabled(false, 1);
			_networkTable.setColumnEnabled(false, 2);
			// The edit listener is detached before the rows are deleted and rebuilt.
			_networkTable.getModel().removeTableModelListener(
					_networkTableListener);
			_networkTable.commitEdit(false);
			_networkTable.deleteCells();
			int colCount = _networkTable.getColumnCount();
			RssNode aNode;
			int nodeCount = nodeVector.size();
			for (int nNodes = 0; nNodes < nodeCount; ++nNodes) {
				aNode = (RssNode) nodeVector.get(nNodes);
				// Only nodes that carry a stream index of 0 or more, or a non-blank stream name,
				// get a row.
				if (aNode.getStreamIndex() >= 0
						|| (aNode.getStreamName() != null && aNode
								.getStreamName().trim().length() > 0)) {
					// Only three cells are filled here. To Stream is left for matchStreamNames or
					// the user to supply.
					Vector rowData = new Vector(colCount);
					NodeLocation elementNode = new NodeLocation(aNode,
							_importFromNetwork);
					rowData.add(elementNode);
					rowData.add(elementNode.getUpstreamElementType());
					rowData.add(elementNode.streamName);
					_networkTable.appendRow(rowData);
				}
			}
		}
	}
	/**
	 * Set display for new network path name.
	 * 
	 * @param newNetworkName the file name of the network to display.
	 */
	public void setNewNetworkName(String newNetworkName) {
		if (newNetworkName != null)
			_currentNetworkLabel.setText("New Network: " + newNetworkName);
		else
			_currentNetworkLabel.setText("New Network: ");
	}
	/**
	 * Set a new StreamAlignment model to assign streams from.
	 * 
	 * @param alignment
	 */
	public void setStreamAlignment(StreamAlignment alignment) {
		_currentStreamAlignment = alignment;
		// Matching needs both an alignment and an import network. Call setImportFromNetwork before
		// setStreamAlignment. Otherwise _streamNames stays null and the assign button reports that
		// no streams are available.
		if (_currentStreamAlignment == null || _importFromNetwork == null) {
			return;
		}
		matchStreamNames();
	}
	/**
	 * Match import network names to the stream alignment available names
	 */
	protected void matchStreamNames() {
		Vector elements = _currentStreamAlignment.getElementVector();
		if (elements == null || elements.size() <= 0)
			return;
		// first make the available names pick list
		_streamNames = new String[elements.size() + 1];
		_streamNames[0] = "";
		for (int i = 0, j = 1; i < elements.size(); ++i) {
			if (elements.get(i) instanceof StreamElement) {
				_streamNames[j] = ((StreamElement) elements.get(i)).getName();
				j++;
			}
		}
		_networkTable.setComboBoxEditor(3, _streamNames);
		// match name in big system
		int nrows = _networkTable.getRowCount();
		StreamElement reach;
		for (int r = 0; r < nrows; ++r) {
			Object anObject = _networkTable.getValueAt(r, 0);
			if (anObject instanceof NodeLocation) {
				NodeLocation aLocation = (NodeLocation) anObject;
				String name = (String) _networkTable.getValueAt(r, 2);
				if (name != null && name.length() > 0) {
					if (aLocation.usesStreamIndex) {
						int index = RMAIO.parseInt(name, -1);
						reach = _currentStreamAlignment.findReach(index);
						if (reach != null)
							_networkTable.setValueAt(reach.getName(), r, 3);
						continue;
					}
					// The comparison ignores case, but the cell gets the imported spelling, not
					// the alignment's spelling.
					for (int j = 0; j < _streamNames.length; ++j) {
						if (name.equalsIgnoreCase(_streamNames[j]))
							_networkTable.setValueAt(name, r, 3);
					}
				}
			}
		}
	}
	/**
	 * Open the stream selection dialog and fill empty stream assignments
	 * from the selected name mapping.
	 */
	public void selectStreamsAction() {
		// A length below 2 means the list holds only the leading blank entry.
		if (_streamNames == null || _streamNames.length < 2) {
			JOptionPane.showMessageDialog(this,
					"No streams available to assign");
			return;
		}
		// Commit any open combo edit first so the cell being edited is counted.
		_networkTable.commitEdit(true);
		// make the external and watershed name map
		_streamNameMap = new HashMap();
		int nrows = _networkTable.getRowCount();
		Object anObject;
		String extName;
		String watershedName;
		// The map is keyed by From Stream text. For rows that share a From Stream, the last
		// non-blank To Stream wins. A blank row only adds an empty entry when the key is absent,
		// so it never erases a name found earlier.
		for (int r = 0; r < nrows; ++r) {
			anObject = _networkTable.getValueAt(r, 2);
			if (anObject == null || ((String) anObject).trim().length() <= 0) {
				continue;
			}
			extName = (String) anObject;
			anObject = _networkTable.getValueAt(r, 3);
			if (anObject instanceof String
					&& ((String) anObject).trim().length() > 0) {
				watershedName = (String) anObject;
				_streamNameMap.put(extName, watershedName);
			} else if (_streamNameMap.get(extName) == null)
				_streamNameMap.put(extName, "");
		}
		// The panel must sit inside a WizardDialog, or this cast fails.
		WizardDialog parentDialog = (WizardDialog) SwingUtilities
				.windowForComponent(this);
		_selectStreamsDialog = new SelectStreamsDialog(parentDialog);
		_selectStreamsDialog.setLists(_streamNameMap, _streamNames);
		_selectStreamsDialog.setTitle("Select Stream Name");
		_selectStreamsDialog.setVisible(true);
		if (_selectStreamsDialog.isCanceled()) {
			_selectStreamsDialog.dispose();
			return;
		}
		HashMap streamNameMapping = _selectStreamsDialog.getStreamNameMapping();
		_selectStreamsDialog.dispose();
		if (streamNameMapping == null) {
			return;
		}
		// enter the stream names into empty water shed stream names
		nrows = _networkTable.getRowCount();
		// Only empty To Stream cells are filled, so names already picked in the table are kept
		// over the dialog's mapping.
		for (int r = 0; r < nrows; ++r) {
			extName = (String) _networkTable.getValueAt(r, 2);
			anObject = _networkTable.getValueAt(r, 3);
			if (anObject instanceof String
					&& ((String) anObject).trim().length() > 0)
				continue; // have watershed name
			// Rows whose From Stream has no entry in the returned mapping are left unchanged.
			if (streamNameMapping.get(extName) == null)
				continue;
			watershedName = (String) streamNameMapping.get(extName);
			_networkTable.setValueAt(watershedName, r, 3);
		}
		_networkTable.repaint();
		return;
	}
	/**
	 * Assign the selected stream to each imported node.
	 * 
	 * @return the nodes without a valid stream assignment
	 */
	public List saveImportNetworkStreams(boolean useLargeModel) {
		List missingList = new ArrayList();
		_networkTable.commitEdit(true);
		int nrows = _networkTable.getRowCount();
		NodeLocation node;
		StreamElement element;
		String streamName;
		for (int i = 0; i < nrows; ++i) {
			node = (NodeLocation) _networkTable.getValueAt(i, 0);
			streamName = (String) _networkTable.getValueAt(i, 3);
			if (streamName == null || streamName.trim().length() <= 0) {
				missingList.add(node);
				continue; // skip empty assignments
			} else {
				element = _currentStreamAlignment.findReach(streamName);
				if (element == null) {
					missingList.add(node);
				} else
					node.node.setStream(element);
			}
		}
		// return descriptions of streams that do not match model
		return missingList;
	}
	/**
	 * Returns only rows whose To Stream resolves in the alignment. Each row holds display name,
	 * upstream type, original stream label and watershed stream name.
	 */
	public List getElementAssigmentsList() {
		_networkTable.commitEdit(true);
		Vector assignList = new Vector(_networkTable.getRowCount());
		int nrows = _networkTable.getRowCount();
		NodeLocation node;
		StreamElement element;
		String streamName;
		for (int i = 0; i < nrows; ++i) {
			Vector rowData = new Vector(4);
			node = (NodeLocation) _networkTable.getValueAt(i, 0);
			rowData.add(node.toString());
			rowData.add(node.getUpstreamElementType());
			rowData.add(node.streamLabel);
			streamName = (String) _networkTable.getValueAt(i, 3);
			if (streamName == null || streamName.trim().length() <= 0) {
				// This row is dropped from the result. The continue skips adding it to the list.
				rowData.add("");
				continue; // skip empty assignments
			} else {
				element = _currentStreamAlignment.findReach(streamName);
				if (element == null) {
					rowData.add("");
				} else {
					rowData.add(streamName);
					assignList.add(rowData);
				}
			}
		}
		// return descriptions of elements assigned to a model stream
		return assignList;
	}
	/**
	 * This also writes the resolvable assignments onto the nodes, because it goes through
	 * saveImportNetworkStreams.
	 */
	public List getElementsNotAssignedList() {
		List missingList = saveImportNetworkStreams(false);
		List assignList = new Vector(missingList.size());
		for (int i = 0; i < missingList.size(); ++i) {
			Vector rowData = new Vector(3);
			NodeLocation node = (NodeLocation) missingList.get(i);
			rowData.add(node.toString());
			rowData.add(node.getUpstreamElementType());
			rowData.add(node.streamName);
			assignList.add(rowData);
		}
		return assignList;
	}
	public int getElementCount() {
		return _networkTable.getRowCount();
	}
	/**
	 * the main test driver
	 */
	public static void main(String[] args) {
		// Set the look-and-feel.
		try {
			LookAndFeel.setLookAndFeel();
		} catch (Exception e) {
		}
		// create a test frame for wizard panel
		JDialog testDialog = new JDialog((Frame) null, true);
		// create the wizard panel
		AssignStreamStationingPanel panel = new AssignStreamStationingPanel();
		// set up test frame
		testDialog.getContentPane().add(panel);
		testDialog.setSize(800, 400);
		testDialog.setLocation(300, 200);
		testDialog.setVisible(true);
		// The dialog is modal, so setVisible blocks until it closes, and only then does the driver
		// exit.
		System.exit(0);
	}

	/** 
	 * A class that keeps the original node and streamname for location in the 
	 * import network and contains stream name mapping.
	 */
	static class NodeLocation {
		RssNode node;
		private Element upstreamElement;
		private String displayName;
		String streamName;
		String streamLabel;
		boolean usesStreamIndex;
		
		/** 
		 * A class for identifying element within the network elementArray
		 */
		NodeLocation(RssNode node, RssSystem sourceNetwork) {
			this.node = node;
			// get upstream reservoir or junction Element
			upstreamElement = this.node.getUpstreamElement();
			// get upstream stream name/index and assigned stream name.
			if (this.node.getStreamName() != null && this.node.getStreamName().length() > 0) {
				streamName = this.node.getStreamName();
				usesStreamIndex = false;
			} else {
				streamName = Integer.toString(this.node.getStreamIndex());
				usesStreamIndex = true;
			}
			// streamLabel keeps the text as first read from the node.
			streamLabel = streamName;
			// get name from element that corresponds to the child node
			displayName = sourceNetwork.getNameForKeyString(this.node.getName());
		}
		/** 
		 * return the displayName for viewing in the table.
		 */
		public String toString() {
			return displayName;
		}
		/**
		 *  get the type of the upstream element
		 */
		public String getUpstreamElementType() {
			if (upstreamElement != null) {
				return upstreamElement.getElementType();
			}
			// Nodes without an upstream element show an empty type.
			return "";
		}
	}
}
