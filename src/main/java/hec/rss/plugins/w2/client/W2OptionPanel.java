/*
 * Shows and edits the folder that holds the W2 executables, stored on the "w2" child workspace of
 * the current client workspace. fillPanel reads the folder over RMI into the chooser field, and
 * savePanel writes the field's path back. Both look up the child workspace each time and check
 * that it is a W2RmiWorkspace. When no workspace exists or the child has the wrong type, fill
 * disables the panel and save returns true without writing. Remote failures are only printed to
 * standard output.
 */
package hec.rss.plugins.w2.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.rss.plugins.w2.W2RmiWorkspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.rmi.RemoteException;

import javax.swing.JLabel;

import mil.army.usace.hec.rmi.client.RmiFileChooserField;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;

/**
*  This panel is used for PriroVan's plug-in architecture.
*/
public class W2OptionPanel extends DefaultJPanel
{
	/**
	 * Set to choose directories rather than files; its path is what savePanel sends to the remote
	 * workspace.
	 */
	private RmiFileChooserField _folderFld;
	private JLabel _msgLabel;
	private JLabel _label;



	/**
	 * Constructor.
	 *
	 */
	public W2OptionPanel()
	{
		super(new GridBagLayout());
		// Widgets must exist before addListeners runs, because listeners attach to them.
		buildControls();	
		addListeners();		
	}

	/**
	 * Build all the gui widgets.
	 */
	protected void buildControls()
	{
		setName("CE-QUAL-W2");
		
		GridBagConstraints gbc;
		
		_label = new JLabel("CE-QUAL-W2 Executables Folder:");
		_label.setDisplayedMnemonic('C');
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;

		add(_label, gbc);		
		
		_folderFld = new RmiFileChooserField();
		_folderFld.setOpenDirectory();
		_label.setLabelFor(_folderFld);
			
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		// The tiny vertical weights let these rows take spare height without stretching them
		// noticeably; the message row sits at gridy 10 so it stays below the field row.
		gbc.weighty = 0.0001;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		add (_folderFld, gbc);
		
		_msgLabel = new JLabel();

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 10;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0001;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		add (_msgLabel, gbc);
		

	}
	
	/**
	 * Listeners are added to the gui widgets.
	 */
	private void addListeners()
	{
	}
	
	/**
	 * Enabling a Swing container does not cascade to its children, so each widget is switched
	 * explicitly.
	 */
	public void setEnabled(boolean state) 
	{
		super.setEnabled(state);
		
		_label.setEnabled(state);
		_folderFld.setEnabled(state);

		_msgLabel.setEnabled(state);
	}	
	
	/**
	 * Fill the panel with data.
	 */
 	public void fillPanel()
 	{	
		ClientWorkspace workspace;
		
		// With no workspace the panel is disabled without a message.
		if ((workspace = ClientApp.Workspace()) == null)
		{
			setEnabled(false);
			return;
		}	
		
 		RmiWorkspace rmiObj = workspace.getChildWorkspace("w2");

		if (!(rmiObj instanceof W2RmiWorkspace))
		{
			setEnabled(false);
			_msgLabel.setText("CE-QUAL-W2 Plugin not configured correctly.");
			return;
		}

		W2RmiWorkspace wksp = (W2RmiWorkspace)rmiObj;
		
		// Clears any earlier configuration message, since fillPanel can run again after a failed
		// lookup.
		_msgLabel.setText("");
		setEnabled(true);

		try
		{
			String folder;
			
			// A null folder is shown as an empty field rather than the text "null".
			if ((folder = wksp.getExeFolder()) == null)
				folder = "";
			
			_folderFld.setText(folder);
			// Resets the modified flag after loading, so the loaded value does not count as a user
			// edit.
			setModified(false);
		}
		catch (RemoteException re)
		{
                	// On failure the panel stays enabled and keeps its previous text.
                	System.out.println("fillPanel: RemoteException " + re);
		}
	}	
 	
 	public boolean savePanel()
 	{
  		
 		// Returning true lets the save go ahead even though nothing is written.
 		if (ClientApp.Workspace() == null)
 			return true;

		W2RmiWorkspace wksp;

		RmiWorkspace rmiObj = ClientApp.Workspace().getChildWorkspace("w2");
		if (!(rmiObj instanceof W2RmiWorkspace))
					return true;
		wksp = (W2RmiWorkspace) rmiObj;
		
		try
		{
			// The path is sent on every save, whether or not it changed.
			wksp.setExeFolder(_folderFld.getPath());
		}
		catch (RemoteException re)
		{
			System.out.println("savePanel: RemoteException " + re);
		}
 		
		// Only the client workspace's modified flag depends on edits; the remote write above has
		// already happened.
		if (isModified())	
			ClientApp.Workspace().setModified(true);

		return true;
 	}
 	

	

}
