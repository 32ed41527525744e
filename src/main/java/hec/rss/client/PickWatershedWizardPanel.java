package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiApp;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.gui.WizardPanel;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.model.WatershedLocation;
import hec.watershed.model.Study;
import hec.watershed.model.StudyDataList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;

import mil.army.usace.hec.rmi.client.RmiFileChooserField;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.RmaInsets;
import rma.util.RMAFilenameFilter;

/**
 *         Panel to allow the user to select a watershed to execute the model on
*/
public class PickWatershedWizardPanel extends WizardPanel
{
	//
	//
	//** Data Members **
	//
	//

	/**
	 * The panels name
	 */
	public static final String PANEL_NAME = "SelectWatershed";

	/**
	 * Field used to make the user enter the path to the Watershed file
	 */
	private RmiFileChooserField _wkspFileFld;

	/**
	 * App server used to read/write information
	 */
	private RmiApp _appServer;

	/**
	 * Object holding the selected workspace file
	 */
	private ClientWorkspace _wksp;

	/**
	 * Title label for the page
	 */
	private javax.swing.JLabel _panelTitle;

	//
	//
	//** Methods **
	//
	//
	/**
	 *
	 * Typical constructor which sets up the default layout manager and builds
	 * and adds the properties controls.
	 */
	public PickWatershedWizardPanel()
	{
		// The controls must exist before addListeners runs, so that listeners can be attached to
		// them.
		super(new GridBagLayout());
		buildControls();
		addListeners();
	}

	/*
	 *  Build all the controls and add them to the panel.
	 * Default layout is GridBagLayout.
	 */
	protected void buildControls()
	{
		_panelTitle = new JLabel("Select the Watershed");
		Font f = _panelTitle.getFont();
		_panelTitle.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		GridBagConstraints  gbc = new GridBagConstraints();
		gbc = new GridBagConstraints();
		// REMAINDER makes the title fill its whole row, so the label and the file field start on
		// the next row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(4, 4, 4, 4);
		add(_panelTitle, gbc);

		JLabel wkspFileLbl = new JLabel("Watershed File:");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		add(wkspFileLbl, gbc);
		_wkspFileFld = new RmiFileChooserField();
		ArrayList filters = new ArrayList();
		filters.add(new RMAFilenameFilter("*.wksp", "Watershed Files"));
		_wkspFileFld.setFilters(filters);
		wkspFileLbl.setLabelFor(_wkspFileFld);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER ends the row after the file field.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		// This is the only row with a nonzero weighty, so it takes all the extra vertical space.
		// NORTHWEST keeps the controls pinned to the top.
		gbc.weighty = 0.01;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		add(_wkspFileFld, gbc);
	}

	/*
	 *  Add all the listeners for all components
	 */
	protected void addListeners()
	{
	}

	/**
	 * Test the validity of the information entered
	 * @return whether the information is valid
	 */
	public boolean isValidPanel() 
	{
		String title = _wkspFileFld.getPath();
		// An empty path is never valid. The server is not asked.
		if (title.isEmpty())
		{
			//wksp name is empty
			return false;
		}
		else
		{
			// A RemoteException below lets the user move on. openSelectedWorkspace then logs any
			// remote failure itself.
			try 
			{
				// Existence is checked through the remote file manager, so the path is resolved on
				// the server, not on the local disk.
				RmiFileManager fman = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
				if(fman.fileExists(title))
				{
					return true;
				}
				else
				{
					return false;
				}
			} 
			catch (RemoteException e) 
			{
				//assume its valid
				return true;
			}
		}
	}

	/**
	 * Get this panels name
	 * @return The panels name
	 */
	public String getPanelName() 
	{
		return PANEL_NAME;
	}

	/**
	 * Set the app server to read/write information to
	 * @param appServer The app server
	 */
	public void setAppServer(RmiApp appServer) 
	{
		_appServer = appServer;
	}

	/**
	 * Open the selected watershed, if one is selected
	 * @return The selected workspace, or the previously held workspace if none could be opened
	 */
	public ClientWorkspace openSelectedWorkspace()
	{
		// A null id comes only from a RemoteException during the lookup. In that case the held
		// workspace is returned unchanged.
		Identifier id = getSelectedWatershedIdentifier();
		if (id == null)
		{
			return _wksp;
		}
		//use the main workspace if it is the one selected
		if(id.getPath().equals(ClientApp.Workspace().getWorkspaceConfigFile("main")))
		{
			// The main workspace is shared with the application. closeSelectedWorkspace never
			// closes it, because it compares by identity.
			closeSelectedWorkspace();
			_wksp = ClientApp.Workspace();
			return _wksp;
		}
		//see if the same as existing
		if(_wksp != null && id.getPath().equals(_wksp.getWorkspacePath()))
		{
			return _wksp; 
		}
		//close the current workspace if open
		closeSelectedWorkspace();
		try 
		{
			//get remote workspace to open
			String[] sites = ClientApp.app().getAppServer().getBindingSites();
			String site = null;
			if(ClientApp.app().isNetworked() && sites != null && sites.length > 0)
			{
				site = sites[0];
			}
			RmiWorkspace wkspRemote = ClientApp.Workspace().getData().openWorkspace(id, site);
			//open local workspace interface to remote
			_wksp = new ClientWorkspace(ClientApp.app(), wkspRemote);	
			DataListContainer conts = _wksp.getDataListContainer();
			if(conts != null)
			{
				StudyDataList lsts = (StudyDataList)conts.getDataList(Study.class.getName());
				if(lsts != null)
				{
					// The result is not used; only the call itself matters here.
					lsts.getOpenStudy();
				}
			}
		} 
		catch (RemoteException e) 
		{
			// If openWorkspace fails, the result is null, or the application workspace if that was
			// held. If a later step fails, the new workspace is still returned.
			System.out.println("openWorkspace: RMI Error opening workspace "+e);
		}
		return _wksp;
	}

	/**
	 * Close any workspace previously opened from a select watershed click
	 */
	public void closeSelectedWorkspace()
	{
		//close the workspace unless it is the application's own workspace
		if(_wksp != null && ClientApp.Workspace() != _wksp)
		{
			_wksp.close();
			_wksp = null;
		}
	}

	/**
	 * Get the identifier of the watershed file entered
	 * @return The selected watershed identifier, or null on a remote error
	 */
	private Identifier getSelectedWatershedIdentifier() 
	{
		Identifier id = new Identifier(_wkspFileFld.getPath());
			try 
			{
				RmiFileManager fman = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
				// The remote openFile replaces the path-only identifier with the one the server
				// returns for the current user.
				id = fman.openFile(hec.lang.UserId.getUserId(), id);
			} 
			catch (RemoteException e) 
			{
				System.out.println("getSelectedWatershedIdentifier:error getting wksp file "+e);
				return null;
			}
		return id;
	}

	/**
	 * Does nothing.
	 * @param loc
	 */
	public void setSelectedWatershedLocation(WatershedLocation loc) 
	{
	}

	/**
	 * Show the given workspace's path in the file field
	 * @param id
	 */
	public void setSelectedWorkspace(Identifier id) 
	{
		// The field is cleared first, so a null id leaves it empty instead of showing the previous
		// path.
		_wkspFileFld.clearPerformed();
		if(id == null)
		{
			return;
		}
		_wkspFileFld.setText(id.getPath());
	}
}
