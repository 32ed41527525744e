package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.rss.RssRmiWorkspace;
import hec.rss.server.RssAdvancedOptions;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;

/**
 * Panel to add checkboxes for various advanced options.
 */
public class PriroVanAdvancedOptionsPanel extends DefaultJPanel 
{
	private RmaJCheckBox	_stateVarJavaClassCheckbox;
	private RmaJCheckBox _scriptedRulesJavaClassCheckbox;
	
	/**
	 * Holds the options from the last successful fillPanel fetch. It stays null until then, and
	 * savePanel then builds a new object instead.
	 */
	private RssAdvancedOptions _opts = null;

	/**
	 * Constructor.  Calls buildControls method to create panel widgets.
	 */
	public PriroVanAdvancedOptionsPanel()
	{
		super();
		
		buildControls();
	}
	
	/**
	 * Builds controls for panel.
	 */
	protected void buildControls()
	{
		GridBagConstraints gbc;
		setLayout(new GridBagLayout());
		
		//-----------------------------------------------------------------		
		// State Variables as Java classes checkbox		
		//-----------------------------------------------------------------
		_stateVarJavaClassCheckbox = new RmaJCheckBox("Allow State Variables to be defined as Java Classes");
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,0,5,5);
		add(_stateVarJavaClassCheckbox, gbc);
		
		//-----------------------------------------------------------------		
		// Scripted Rules as Java classes checkbox		
		//-----------------------------------------------------------------
		_scriptedRulesJavaClassCheckbox = new RmaJCheckBox("Allow Reservoir Operation Scripted Rules to be defined as Java Classes");

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill   = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(0,0,5,5);
		gbc.weighty = 0;
		add(_scriptedRulesJavaClassCheckbox, gbc);
		
	}
	
	/**
	 * Gets PriroVan rmi workspace (used to communicate with the server). 
	 */
	private RssRmiWorkspace	getRssRmiWorkspace()
	{
		ClientWorkspace workspace;
		
		// get client workspace
		workspace = ClientApp.Workspace();
		if (workspace == null)
		{
			return null;
		}
		
		// get res-sim workspace
		return (RssRmiWorkspace) workspace.getChildWorkspace("rss");
	}
	
	/**
	 * Get name of panel.
	 */
	@Override
	public String getName()
	{
		// Overrides Component.getName, so a name given through setName is never returned.
		return "Advanced";
	}
	
	/**
	 * Does nothing.
	 */
	public void refresh()
	{
	}

	/**
	 * Gets advanced options from server, sets panel controls accordingly.
	 */
	public void fillPanel()
	{
		RssRmiWorkspace	rmiWorkspace;
		
		rmiWorkspace = getRssRmiWorkspace();
		
		// if no rss workspace available then disable panel and return
		if(rmiWorkspace == null) 
		{
			// With no rss workspace there is nothing to load from or save to, so the panel is
			// disabled and the checkboxes keep their earlier state.
			setEnabled(false);
			return;
		} 
		else 
		{
			setEnabled(true);
		}
		
		// get PriroVan options from server, return if unable to...
		try 
		{
			_opts = rmiWorkspace.getRssAdvancedOptions();
		} 
		catch (RemoteException e) 
		{
			StringBuffer message = new StringBuffer("An error occured while trying to get the PriroVan Advanced Options from the server.\n");
			message.append(e.getMessage());
			JOptionPane.showMessageDialog(this, message.toString(), "Error!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		_stateVarJavaClassCheckbox.setSelected(_opts.allowStateVarsAsJavaClasses());
		_scriptedRulesJavaClassCheckbox.setSelected(_opts.allowScriptedRulesAsJavaClasses());
	}

	/**
	 * Updates PriroVan options object (create one if necessary) and saves options to server.
	 */
	@Override
	public boolean savePanel()
	{
		RssAdvancedOptions options;
		RssRmiWorkspace workspace;

		// create new PriroVan options object if necessary...
		if(_opts != null)
		{
			options = _opts;
		} 
		else 
		{
			options = new RssAdvancedOptions();
		}
		
		// Only these two flags are written. A reused fetched object goes back to the server with
		// all its other state as it was fetched.
		options.setAllowStateVarsAsJavaClasses(_stateVarJavaClassCheckbox.isSelected());
		options.setAllowScriptedRulesAsJavaClasses(_scriptedRulesJavaClassCheckbox.isSelected());
		
		try 
		{
			// get rss workspace
			workspace = getRssRmiWorkspace();
			if(workspace != null) 
			{
				// save options to server and set ClientWorkspace modified flag if options have changed...
				workspace.setRssAdvancedOptions(options);
				// isModified is read before setModified(false) below clears it. The client
				// workspace is flagged only when this panel had edits.
				if(isModified()) 
				{
					ClientApp.Workspace().setModified(true);
				}
			}
			// This runs whether or not an rss workspace was found, so the panel reads as
			// unmodified after either path.
			setModified(false);
		}
		catch (RemoteException e) 
		{
			StringBuffer message = new StringBuffer("An error occured while trying to save the PriroVan Advanced Options to the server.\n");
			message.append(e.getMessage());
			JOptionPane.showMessageDialog(this,	message.toString(), "Error!", JOptionPane.ERROR_MESSAGE);
			return true;
		}
		return true;
	}
}
