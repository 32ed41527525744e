/*
 * Wizard step where the user first picks a watershed location and then a workspace within it, and
 * which can open the chosen workspace. setAppServer stores the server handle and fills the
 * locations table. Selecting a location runs LocationSelectionListener, which asks the server for
 * that location's workspaces and passes them to setAvailableWorkspaces. When the
 * NO_PREDEFINED_WKSP system property is true, a file field is added, and a non-empty path in it
 * takes precedence over the table selection. openSelectedWorkspace and closeSelectedWorkspace
 * share the cached _wksp, which closeSelectedWorkspace never closes when it is the application's
 * main workspace.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiApp;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.gui.WizardPanel;
import hec.io.Identifier;
import hec.model.WatershedLocation;
import hec.watershed.model.Study;
import hec.watershed.model.StudyDataList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import mil.army.usace.hec.rmi.client.RmiFileChooserField;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;

public class SelectWatershedWizardPanel extends WizardPanel
{
	public static final String PANEL_NAME = "SelectWatershed";
	private JPanel _locationPanel;
	/**
	 * Package-visible so the table and listener classes can read the selection and cells directly.
	 */
	RmaJTable _locationsList;
	private JPanel _workspacePanel;
	RmaJTable _workspaceTable;
	private JLabel _panelTitle;
	/**
	 * Null until setAppServer runs; while it is null the location listener only clears the
	 * workspace table.
	 */
	protected RmiApp _rmiApp;
	/**
	 * Workspace last opened by openSelectedWorkspace, reused while the same path stays selected.
	 * It may be the application's main workspace, which is never closed here.
	 */
	protected ClientWorkspace _wksp;
	/**
	 * Created only when the NO_PREDEFINED_WKSP property is true; otherwise it stays null and
	 * getSelectedWatershedIdentifier uses the workspace table.
	 */
	private RmiFileChooserField _wkspChooserFld;

	public SelectWatershedWizardPanel()
	{
		super(new GridBagLayout());
		buildControls();
	}

	protected void buildControls()
	{
		_panelTitle = new JLabel("Select the Watershed");
		Font fnt = _panelTitle.getFont();
		fnt = new Font(fnt.getName(), Font.BOLD, fnt.getSize());
		_panelTitle.setFont(fnt);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(4, 4, 4, 4);
		add(_panelTitle, gbc);

		// Boolean.getBoolean reads a JVM system property, so this branch runs only when the
		// property is set to true at startup.
		if (Boolean.getBoolean("NO_PREDEFINED_WKSP"))
		{
			JPanel wksp = new JPanel(new GridBagLayout());

			gbc.gridx = GridBagConstraints.RELATIVE;
			gbc.gridy = GridBagConstraints.RELATIVE;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.weightx = 1.0;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.INSETS0000;
			add(wksp, gbc);

			JLabel lbl = new JLabel("Watershed File:");

			gbc.gridx = GridBagConstraints.RELATIVE;
			gbc.gridy = GridBagConstraints.RELATIVE;
			gbc.gridwidth = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = RmaInsets.INSETS5505;
			wksp.add(lbl, gbc);

			_wkspChooserFld = new RmiFileChooserField();

			_wkspChooserFld.setDefaultPath(ClientApp.Workspace().getWorkspacePath());

			ArrayList<String> filters = new ArrayList<String>();
			// Restricts the chooser to files ending in .wksp.
			filters.add("*.wksp");
			_wkspChooserFld.setFilters(filters);

			gbc.gridx = GridBagConstraints.RELATIVE;
			gbc.gridy = GridBagConstraints.RELATIVE;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.weightx = 1.0;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.INSETS5505;
			wksp.add(_wkspChooserFld, gbc);

			gbc.gridx = GridBagConstraints.RELATIVE;
			gbc.gridy = GridBagConstraints.RELATIVE;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.weightx = 1.0;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.INSETS5505;
			add(new JSeparator(), gbc);
		}

		_locationPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = .5;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(4, 4, 4, 4);
		add(_locationPanel, gbc);

		_locationsList = new LocationTable(this, this, new String[]{"Watershed Locations"});
		TableColumnModel cm = _locationsList.getColumnModel();
		GroupableTableHeader th = new GroupableTableHeader(cm);
		_locationsList.setTableHeader(th);
		// A non-null tooltip text, even an empty one, registers the table with Swing's tooltip
		// manager, so the getToolTipText override is called.
		_locationsList.setToolTipText("");

		// selection Mode == single_selection
		_locationsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(4, 4, 4, 4);
		_locationPanel.add(new JScrollPane(_locationsList), gbc);

		_workspacePanel = new JPanel(new GridBagLayout());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// The locations panel has weightx 0.5 and this panel 1.5, so extra width is split 1 to 3
		// between them.
		gbc.weightx = 1.5;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(4, 4, 4, 4);
		add(_workspacePanel, gbc);

		_workspaceTable = new WorkspaceTable(this, this, new String[]{"Name", "Description"});
		TableColumnModel mdl = _workspaceTable.getColumnModel();
		GroupableTableHeader rowName = new GroupableTableHeader(mdl);
		_workspaceTable.setTableHeader(rowName);
		// Puts both columns under a single "Watersheds" heading in the grouped header.
		ColumnGroup g_name = new ColumnGroup("Watersheds");
		g_name.add(mdl.getColumn(0));
		g_name.add(mdl.getColumn(1));

		rowName.addColumnGroup(g_name);
		_workspaceTable.setToolTipText("");

		_workspaceTable.setCellSelectionEnabled(false);
		_workspaceTable.setColumnSelectionAllowed(false);
		_workspaceTable.setRowSelectionAllowed(true);
		_workspaceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_workspaceTable.setShowGrid(false);
		_workspaceTable.setEditable(false);
		_workspaceTable.setPopupMenuEnabled(false);
		_workspaceTable.setColumnWidths(new int[]{100, 150});

		_workspaceTable.getCellRenderer(0, 0);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 2.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(4, 4, 4, 4);
		_workspacePanel.add(_workspaceTable.getScrollPane(), gbc);


		// The listener is added last, so _workspaceTable already exists when the first selection
		// event arrives.
		_locationsList.getSelectionModel().addListSelectionListener(new LocationSelectionListener(this));
	}

	/**
	 * Replaces the workspace table contents with the sorted list, one row per entry: the entry
	 * itself in the Name column and, for an Identifier, its description.
	 */
	protected void setAvailableWorkspaces(List workspaceList)
	{
		_workspaceTable.deleteCells();
		if (workspaceList == null)
		{
			return;
		}
		// Sorts the caller's list in place, so the entries must be mutually Comparable or
		// Collections.sort throws ClassCastException.
		Collections.sort(workspaceList);
		for (int i = 0; i < workspaceList.size(); i++)
		{
			Vector row = new Vector(2);
			Object o = workspaceList.get(i);
			row.add(o);
			// An entry that is not an Identifier gets a one-cell row with an empty Description.
			if (o instanceof Identifier)
			{
				Identifier id = (Identifier) o;
				row.add(id.getDescription());
			}
			_workspaceTable.appendRow(row);
		}

		// Selects and focuses the first row so a workspace is preselected. An empty list leaves
		// nothing selected.
		if (workspaceList.size() > 0)
		{
			_workspaceTable.updateSelection(0, 0, false, false);
			_workspaceTable.requestDefaultFocus();
			_workspaceTable.grabFocus();
		}
	}

	/**
	 * Sets the app server and fills the list of watershed locations.
	 *
	 * @param rmiApp RmiApp
	 */
	public void setAppServer(RmiApp rmiApp)
	{
		// The handle is stored before the null check, so passing null clears both the server
		// handle and the locations table.
		_rmiApp = rmiApp;

		_locationsList.deleteCells();
		// get data from server
		if (_rmiApp != null)
		{
			try
			{
				// The locations are fetched through ClientApp, not through rmiApp, which here only
				// decides whether the fetch happens.
				Vector wsLocations = ClientApp.app().getWatershedLocations(true);
				for (int i = 0; i < wsLocations.size(); i++)
				{
					Vector row = new Vector(1);
					row.add(wsLocations.get(i));
					_locationsList.appendRow(row);
				}
				if (_locationsList.getRowCount() > 0)
				{
					_locationsList.updateSelection(0, 0, false, false);
				}

			}
			catch (Exception ex)
			{

				// Any exception is only printed, and the table keeps whatever rows were appended
				// before the failure.
				System.out.println("setAppServer: Error retrieving available workspace locations from app " + ex);
			}
		}
	}

	/**
	 * Returns the panel name.
	 *
	 * @return the panel name
	 */
	public String getPanelName()
	{
		return PANEL_NAME;
	}

	/**
	 * Ensures that a watershed was selected.
	 */
	public boolean isValidPanel()
	{
		// Either a non-empty path in the file field or a selected workspace row counts as a
		// selection.
		boolean valid = getSelectedWatershedIdentifier() != null;
		if (!valid)
		{
			JOptionPane.showMessageDialog(this,
				"Please select a Watershed",
				"No Watershed Selected",
				JOptionPane.ERROR_MESSAGE);
		}

		return valid;

	}

	public Identifier getSelectedWatershedIdentifier()
	{
		Identifier id = null;
		// the file chooser only exists when NO_PREDEFINED_WKSP is set
		String pathid = _wkspChooserFld != null ? _wkspChooserFld.getPath() : null;
		// An empty path is treated like no path, so the table selection is used.
		if (pathid != null && !pathid.isEmpty())
		{
			// identifier gets interpreted as a path
			id = new Identifier(pathid);
		}
		else
		{
			int row = _workspaceTable.getSelectedRow();
			if (row >= 0)
			{

				// The cast assumes that the first cell of the row is an Identifier, as
				// setAvailableWorkspaces adds it.
				id = (Identifier) _workspaceTable.getCell(row, 0);
			}
		}
		return id;
	}


	public ClientWorkspace openSelectedWorkspace()
	{
		// open the workspace.
		Identifier id = getSelectedWatershedIdentifier();
		// With nothing selected, the workspace opened earlier (possibly null) is returned
		// unchanged.
		if (id == null)
			return _wksp;
		// Choosing the main workspace's config file reuses the application's own workspace instead
		// of opening a second copy. Any other cached workspace is closed first.
		if (id.getPath().equals(ClientApp.Workspace().getWorkspaceConfigFile("main")))
		{
			closeSelectedWorkspace();
			_wksp = ClientApp.Workspace();
		}
		else if (_wksp == null || !id.getPath().equals(_wksp.getWorkspacePath()))
		{
			// A new workspace is opened only when none is cached or the selected path differs from
			// the cached one's path; the same path returns the cached instance.
			closeSelectedWorkspace();
			try
			{
				// can open on any binding site set
				String[] sites = ClientApp.app().getAppServer().getBindingSites();
				// request first binding site
				String siteToOpen = null;
				// Only a networked client requests the first binding site reported by the server;
				// otherwise siteToOpen stays null.
				if (ClientApp.app().isNetworked() && sites != null && sites.length > 0)
				{
					siteToOpen = sites[0];
				}

				RmiWorkspace wksp = ClientApp.Workspace().getData().openWorkspace(id, siteToOpen);

				// create the client workspace.
				_wksp = new ClientWorkspace(ClientApp.app(), wksp);

				// get the open study for the workspace.
				DataListContainer dlc = _wksp.getDataListContainer();
				if (dlc != null)
				{
					StudyDataList sdl = (StudyDataList) dlc.getDataList(Study.class.getName());
					if (sdl != null)
					{
						sdl.getOpenStudy();
					}
				}
			}
			catch (RemoteException re)
			{
				// If opening fails, _wksp is left as closeSelectedWorkspace set it, null or the
				// application's main workspace, and that value is returned.
				System.out.println("openWorkspace: RMI Error opening workspace " + re);
			}
		}

		return _wksp;
	}

	public void closeSelectedWorkspace()
	{
		if (_wksp != null)
		{
			// The application's main workspace is shared, so it is not closed and stays cached in
			// _wksp.
			if (ClientApp.Workspace() != _wksp)
			{
				_wksp.close();
				_wksp = null;
			}

		}
	}

	public void setSelectedWatershedLocation(WatershedLocation loc)
	{
		// Null clears the location selection. A location that matches no row leaves the current
		// selection unchanged.
		if (loc == null)
		{
			_locationsList.clearSelection();
			return;
		}

		int rowCount = _locationsList.getRowCount();
		for (int i = 0; i < rowCount; i++)
		{
			Object o = _locationsList.getValueAt(i, 0);
			// Rows are matched with WatershedLocation.equals, and the first equal row is selected.
			if (loc.equals(o))
			{
				_locationsList.updateSelection(i, i, false, false);
				return;
			}
		}
	}

	public void setSelectedWorkspace(Identifier id)
	{
		// Unlike setSelectedWatershedLocation, a null id leaves the current selection unchanged,
		// as does an id that matches no row.
		if (id == null)
		{
			return;
		}

		int rowCount = _workspaceTable.getRowCount();
		for (int i = 0; i < rowCount; i++)
		{
			Object o = _workspaceTable.getValueAt(i, 0);
			if (o instanceof Identifier)
			{
				Identifier rowId = (Identifier) o;
				if (rowId.equals(id))
				{
					_workspaceTable.updateSelection(i, 0, false, false);
					return;
				}
			}
		}
	}
}
