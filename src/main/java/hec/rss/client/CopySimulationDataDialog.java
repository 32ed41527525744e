/*
 * A dialog that lists the runs of the current simulation tree with a checkbox beside each, then
 * acts on the checked runs when OK is pressed. In the default mode it copies each checked run's
 * model manager data into a base manager opened from the workspace. After setRefreshData it
 * instead refreshes each checked run's model alternative data file, reruns the simulation extract
 * and redraws the map. The table is filled by setSimulation, and setSimulationRun then searches
 * those rows, so it must be called after setSimulation. After the dialog closes, callers read
 * isCanceled.
 */
package hec.rss.client;

import hec.clientapp.client.AbstractSimulationMode;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.client.SimTrialRunTreeNode;
import hec.clientapp.client.SimulationRunTreeNode;
import hec.clientapp.client.SimulationTree;
import hec.clientapp.client.SimulationTreeNode;
import hec.clientapp.model.AbstractSimulation;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.SimulationTrialRun;
import hec.lang.ModelReference;
import hec.lang.WorkspaceNameFactory;
import hec.map.MapGlyph;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;

/**
 * A dialog for selecting which runs you want to copy model Configuration data to/from.
 * The user interface for this dialog is a table listing the model runs as described
 * above and checkboxes next to each one to choose whether to
 * copy or refresh the data.
 */
public class CopySimulationDataDialog extends RmaJDialog {
	/**
	 * Set true by Cancel and by window closing, and set false only after a successful OK.
	 */
	boolean _canceled = false;
	private AbstractSimulation _simulation;
	private SimulationRun _baseRun, _newRun;
	/**
	 * buildControls sets this to 1 and setRefreshData sets it to 2; saveForm returns false for any
	 * other value.
	 */
	private int _dialogMode; //1 = copy data, 2 = refresh data
	private ButtonCmdPanel cmdPanel;
	private JPanel runListPanel;
	RmaJTable _runTable;
	private Vector _modelOrder = null;
	private Vector _altIdList = null;
	private Vector _labelList = new Vector();
	private RmaJTextField simulationTxt, trialRunTxt, simulationRunTxt, configurationTxt;
	ColumnGroup _columnGroup;
	private String _simType;
	private JButton _selectAllButton;
	private JButton _unSelectAllButton;
	/**
	 * Constructor
	 *
	 * @param frame    parent frame
	 * @param modal    modal
	 */
	public CopySimulationDataDialog(Frame frame, boolean modal, String simType) {
		// buildControls must run before addListeners, because the listeners attach to cmdPanel and
		// the two select buttons that buildControls creates.
		super(frame, modal);
		_simType = simType;
		buildControls();
		addListeners();
	}

	public CopySimulationDataDialog(Frame frame, boolean modal) {
		this(frame, modal, "Simulation");
	}


	private void buildControls() {
		GridBagConstraints gbc;
		_dialogMode = 1;

		GridBagLayout gridbag = new GridBagLayout();
		getContentPane().setLayout(gridbag);

		//title the dialog
		setTitle("Save " + _simType + " Run Model Parameters to Base Directory");

		//display simulation name
		JLabel label = new JLabel(_simType + ":", JLabel.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		getContentPane().add(label, gbc);

		simulationTxt = new RmaJTextField();
		simulationTxt.setEditable(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(simulationTxt, gbc);

		//horizontal line
		JSeparator sep = new JSeparator();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 4;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(sep, gbc);
		// Column 0 holds the Boolean checkbox values and column 1 holds the SimulationRun object
		// itself, which copyData and refreshData read back by casting.
		String[] headerLabels = {"Copy\nData", "Model " + _simType + " \nAlternative"};

		// Fixes the preferred viewport height at 100 pixels, so pack sizes the scroll area to that
		// height however many rows the table later gets.
		_runTable = new RmaJTable(this, headerLabels) {
			@Override
			public Dimension getPreferredScrollableViewportSize() {
				Dimension d = super.getPreferredScrollableViewportSize();
				d.height = 100;
				return d;
			}
		};
		_runTable.setTableHeader(new GroupableTableHeader(_runTable.getColumnModel()));
		int widths[] = {53, 144, 200, 53};
		_runTable.setColumnWidths(widths);
		_runTable.setMlHeaderRenderer();
		TableColumnModel cm = _runTable.getColumnModel();
		// The group header spans both columns and starts empty; setSimulation replaces its header
		// with the simulation name.
		_columnGroup = new ColumnGroup("");
		_columnGroup.add(cm.getColumn(0));
		_columnGroup.add(cm.getColumn(1));
		_columnGroup.setBackground(new Color(0xff008080));
		_columnGroup.setForeground(Color.white);
		((GroupableTableHeader) _runTable.getTableHeader()).addColumnGroup(_columnGroup);
		_runTable.setCellSelectionEnabled(false);
		_runTable.setColumnSelectionAllowed(false);
		_runTable.setRowSelectionAllowed(true);
		// Only column 0 is editable, as a checkbox, while the run column is disabled.
		_runTable.setCheckBoxCellEditor(0);
		_runTable.setColumnEnabled(false, 1);
		_runTable.setPopupMenuEnabled(false);
		_runTable.setRowHeight(20);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 4;
		gbc.weightx = 1.0;
		gbc.weighty = 2.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(_runTable.getScrollPane(), gbc);

		//create a Select All/Unselect All panel
		JPanel sauaPanel = new JPanel(new GridBagLayout());
		// The table's constraints object is reused, so gridwidth 4 carries over and the button
		// panel spans the full row. Weighty is reset to 0 so that only the table grows vertically.
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(sauaPanel, gbc);

		_selectAllButton = new JButton("Select All");
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		sauaPanel.add(_selectAllButton, gbc);

		_unSelectAllButton = new JButton("Unselect All");
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		sauaPanel.add(_unSelectAllButton, gbc);

		//----  command buttons
		cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// Row 15 is simply past every other row used, which keeps the command buttons at the
		// bottom.
		gbc.gridy = 15;
		gbc.gridwidth = 4;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 5, 5);
		getContentPane().add(cmdPanel, gbc);

		pack();

		//move to the specified location
		setLocation();
	}

	private void addListeners() {
		cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			public void buttonCmdActionPerformed(java.awt.event.ActionEvent ae) {
				switch (ae.getID())    {
					case ButtonCmdPanel.OK_BUTTON:
						// The dialog hides only when saveForm succeeds; with no rows checked it
						// shows a warning and stays open.
						if (saveForm()) {
							_canceled = false;
							setVisible(false);
						}
						break;

					case ButtonCmdPanel.CANCEL_BUTTON:
						_canceled = true;
						//save the column sizes here
						_runTable.columnSizes();
						setVisible(false);
						break;
				}
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				_canceled = true;
			}
		});
		this._selectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				selectAll(true);
			}
		});
		this._unSelectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				selectAll(false);
			}
		});
	}

	/**
	 * Writes an autoboxed Boolean into column 0 of every row; getSelectedRows later reads these
	 * values back through toString.
	 */
	protected void selectAll(boolean select) {
		int nrows = _runTable.getRowCount();
		for (int i = 0; i < nrows; i++) {
			_runTable.setValueAt(select, i, 0);
		}
	}


	/**
	 * Set the simulation and fill the table with the runs of the current simulation tree
	 *
	 * @param simulation the super-simulation.
	 */
	public void setSimulation(SimulationPeriod simulation) {
		_simulation = simulation;
		// A null simulation leaves the text field and group header unchanged, but the table is
		// still refilled below.
		if (_simulation != null) {
			simulationTxt.setText(simulation.getName());
			_columnGroup.setHeaderValue(simulation.getName());
		}

		ClientMode clientMode = ClientApp.frame().getCurrentMode();
		// Returns before deleteCells, so the table keeps its previous rows whenever the current
		// mode is not a simulation mode.
		if (!(clientMode instanceof AbstractSimulationMode))    {
			return;
		}
		AbstractSimulationMode rssSimMode = (AbstractSimulationMode) clientMode;

		_runTable.deleteCells();
		SimulationTree simulationTree = rssSimMode.getSimulationTree();
		SimulationTreeNode root = (SimulationTreeNode) simulationTree.getModel().getRoot();
		DefaultMutableTreeNode firstSim = (DefaultMutableTreeNode) root.getChildAt(0);

		int n = root.getChildCount();
		// Each top-level child of the tree root goes to addNode, which walks its subtree.
		for (int i = 0; i < n; ++i) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
			addNode(node);
		}
	}

	/**
	 * Trial-run nodes are tested first, so they and their whole subtrees add no rows. A run node
	 * adds a row and recurses into its children, and nodes of any other type are ignored along
	 * with their children. For example, run A with children run B and trial T yields rows A and B.
	 */
	private void addNode(DefaultMutableTreeNode node) {
		if (node instanceof SimTrialRunTreeNode) {
			// trial run nodes are not listed
		} else if (node instanceof SimulationRunTreeNode) {
			SimulationRunTreeNode runNode = (SimulationRunTreeNode) node;
			SimulationRun aRun = runNode.getSimulationRun();
			Vector row = new Vector();
			row.add(Boolean.FALSE); //checkbox for Copy Data/Refresh Data
			row.add(aRun);
			_runTable.appendRow(row);

			for (int i = 0, n = node.getChildCount(); i < n; ++i) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) runNode.getChildAt(i);
				addNode(child);
			}
		}
	}

	/**
	 * Switches the dialog to restore mode by changing the title, the checkbox header and the
	 * column widths; saveForm then dispatches to refreshData.
	 */
	public void setRefreshData() {
		setTitle("Replace " + _simType + " Run Model Parameters from Base Directory");
		TableColumnModel cm = _runTable.getColumnModel();
		cm.getColumn(0).setHeaderValue("Restore\nData");
		int widths[] = {55, 146, 194, 55};
		_runTable.setColumnWidths(widths);
		_dialogMode = 2; //refresh data
	}

	/**
	 * Is the dialog canceled?
	 *
	 * @return true if canceled
	 */
	public boolean isCanceled() {
		return _canceled;
	}

	/**
	 * Copy or refresh the data of the selected runs, depending on the dialog mode
	 */
	protected boolean saveForm() {
		// The finally block restores the default cursor even if the copy or refresh throws.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			if (_dialogMode == 1) {
				return copyData();
			} else if (_dialogMode == 2) {
				return refreshData();
			}
			return false;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Any checked row whose run, model alternative, reference or either manager cannot be found is
	 * logged and skipped. Only the rows that get as far as both managers reach the save, copy and
	 * unload steps.
	 */
	private boolean copyData() {
		ClientWorkspace workspace = ClientApp.Workspace();
		if (_simulation == null) {
			return false; //shouldn't happen
		}
		int rows[];
		if ((rows = getSelectedRows()) != null && rows.length > 0) {
			String program = ClientApp.app().getAppType();
			for (int i = 0; i < rows.length; i++) {
				SimulationRun run = (SimulationRun) _runTable.getCell(rows[i], 1);
				if (run == null) {
					System.out.println("copyData: failed to find SimulationRun in table for row " + rows[i]);
					continue;
				}
				ModelAlt modelAlt = run.getModelAlt(program);
				if (modelAlt == null) {
					System.out.println("copyData: failed to find ModelAlt in table for row " + rows[i]);
					continue;
				}
				ModelReference ref = modelAlt.getModelRef();
				if (ref == null) {
					System.out.println("copyData: failed to find ModelReference from " + modelAlt);
					continue;
				}
				// The workspace name stored in the reference is mapped through the factory before
				// the base manager is opened by name, class and id.
				String wksp = WorkspaceNameFactory.getWorkspaceName(ref.wkspName);
				Manager baseMgr = workspace.openManager(wksp, ref.className, ref.id);
				if (baseMgr == null) {
					System.out.println("copyData: failed to load Model Manager from ModelReference " + ref);
					continue;
				}
				Manager manager = modelAlt.getManager();
				if (manager == null) {
					System.out.println("copyData: failed to get Run's Model Manager from Model Reference " + ref);
					continue;
				}
				// Unsaved edits to the run's manager are saved before the base manager copies from
				// it.
				if (manager.isModified()) {
					_simulation.saveManager(wksp, manager);
				}
				if (!baseMgr.refreshData(manager)) {
					System.out.println("copyData: failed to copy data to base directory");
				}
				// Both managers are unloaded even when the copy failed.
				_simulation.unloadManager(wksp, modelAlt.getIdentifier());
				workspace.unloadManager(wksp, baseMgr.getIdentifier());
			}
			// Returns true once any rows are checked, even if every row was skipped or failed.
			return true; //success
		} else {
			javax.swing.JOptionPane.showMessageDialog(this, "No rows selected to save", "", javax.swing.JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}

	/**
	 * Each checked row's data file is refreshed from the simulation when the base run is a trial
	 * run. Otherwise, including when _baseRun is null, it is refreshed from the workspace. A
	 * failed row shows its own warning but does not stop the loop.
	 */
	private boolean refreshData() {

		ClientWorkspace workspace = ClientApp.Workspace();
		if (_simulation == null) {
			return false; //shouldn't happen
		}
		int rows[];
		if ((rows = getSelectedRows()) != null && rows.length > 0) {
			String program = ClientApp.app().getAppType();
			for (int i = 0; i < rows.length; i++) {
				SimulationRun run = (SimulationRun) _runTable.getCell(rows[i], 1);
				if (run == null) {
					System.out.println("refreshData: failed to find SimulationRun in table for row " + rows[i]);
					continue;
				}
				ModelAlt modelAlt = run.getModelAlt(program);
				if (modelAlt == null) {
					System.out.println("refreshData:failed to find ModelAlt for Run " + run + " program=" + program);
					continue;
				}

				boolean success;
				if (_baseRun instanceof SimulationTrialRun) {
					success = modelAlt.refreshDataFile(_simulation);
				} else {
					ClientWorkspace wksp = ClientApp.Workspace();
					success = modelAlt.refreshDataFile(wksp);
				}
				if (!success) {
					javax.swing.JOptionPane.showMessageDialog(this, "Refresh for " + modelAlt.getName() + " failed", "Refresh Failed", javax.swing.JOptionPane.WARNING_MESSAGE);
				}
			}
			// _simulation is only ever assigned from setSimulation's SimulationPeriod parameter
			// and is non-null here, so the extract always runs after a refresh.
			if (_simulation instanceof SimulationPeriod) {
				SimulationPeriod period = (SimulationPeriod) _simulation;
				period.runExtract(period.getSimulationExtract(ClientApp.Workspace()));
			}
			//re-initialize the system glyph views
			MapGlyph simRunGlyph;
			// The glyphs are looked up by class-name string. If either glyph is absent the re-init
			// is skipped, but the map is still repainted.
			if ((simRunGlyph = ClientApp.frame().getMapPanel().findGlyphOfClass("hec.rss.client.RssSimRunGlyph")) != null) {
				MapGlyph systemGlyph;
				if ((systemGlyph = simRunGlyph.findGlyphOfClass("hec.rss.client.RssSystemGlyph")) != null) {
					((systemGlyph)).reInit();
				}
			}
			ClientApp.frame().getMapPanel().paintMap();
			return true; //success
		} else {
			javax.swing.JOptionPane.showMessageDialog(this, "No rows selected to refresh", "", javax.swing.JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}

	/**
	 * Collects the indices whose column 0 value prints as "true", ignoring case, then trims the
	 * result to the count found. For example, values false, true, false, true give tmp {1,3,0,0}
	 * and ct 2, which returns {1,3}. An empty table returns an empty array, never null.
	 */
	private int[] getSelectedRows() {
		int rowCount = _runTable.getRowCount();
		int[] tmp = new int[rowCount];
		int ct = 0;

		//get the selected rows
		for (int i = 0; i < rowCount; i++) {
			String str = _runTable.getCell(i, 0).toString();
			if (str.equalsIgnoreCase("true")) {
				tmp[ct] = i;
				++ct;
			}
		}
		int[] selected = new int[ct];
		System.arraycopy(tmp, 0, selected, 0, ct);
		return selected;
	}

	/**
	 * Remembers the given run as the base run and checks its row in the table.
	 * @param simRun model run selected in map view
	 */
	public void setSimulationRun(SimulationRun simRun) {
		// Stored even when no row matches, because refreshData uses it to choose its refresh
		// source.
		_baseRun = simRun;
		int n = _runTable.getRowCount();
		for (int i = 0; i < n; i++) {
			// Matches by reference, so only the identical SimulationRun object is checked, and
			// only the first such row.
			if (_runTable.getValueAt(i, 1) == simRun) {
				_runTable.setValueAt(Boolean.TRUE, i, 0);
				break;
			}
		}
	}
}
