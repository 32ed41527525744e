/*
 * Lets the user pick a directory and a file-name pattern, preview the matching files, and then
 * confirm or cancel. The directory can be typed, or chosen in a remote file dialog that the Browse
 * button opens. The Update button asks the RMI file manager to list matches and fills the list
 * with them. Clicks reach okAction, applyAction, cancelAction and browse through two listener
 * classes. OK and Cancel set the cancel flag and hide the dialog, so a caller reads isCanceled and
 * the getters afterwards. setSelection loads a stored path back into the fields and refreshes the
 * list.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.io.Identifier;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import mil.army.usace.hec.rmi.client.RmiFileDialog;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaJDialog;
import rma.swing.RmaJList;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;
import rma.swing.text.PathnameDocument;
import rma.util.RMAIO;

/**
 * Behaves as a JDialog used for selecting a directory and a wildcard file pattern.
 * The input should be of the format
 * <br>
 * (directory_path)/pattern
 * <br>
 * for example, c:/foo/bar/*.dss
 */
@SuppressWarnings("serial")
public class WildcardFileSelector extends RmaJDialog 
{
	/**
	 * Stops a second call from adding a duplicate set of components; it is set only once all the
	 * controls exist.
	 */
	private boolean _controlsBuilt = false;

	/**
	 * Reports how the dialog was last closed: true after Cancel, false after OK; it starts as
	 * false.
	 */
	private boolean _isCanceled = false;

	RmaJTextField _directoryText;
	RmaJTextField _patternText;
	
	ButtonCmdPanel _buttonCmdPanel;
	JList _matchList;
	JLabel _matchingFilesLabel;
	JButton _updateButton;
	

	public WildcardFileSelector( Frame parent, boolean modal )
	{
		super( parent, modal );
		
		buildControls();		
	}	

	public WildcardFileSelector( Dialog parent, boolean modal )
	{
		super( parent, modal );
		
		buildControls();		
	}	

	private void buildControls()
	{
		if ( _controlsBuilt )
		{
			return;
		}
		
		// Top 5, left 5, bottom 0 and right 5 pixels, shared by every row here.
		Insets insets = new Insets( 5, 5, 0, 5 );

		this.setTitle("Enter Wildcard Filter");
		this.setSize( 450, 170 );
		this.setLocation();
		this.getContentPane().setLayout( new GridBagLayout() );

		// ----- the directory and pattern fields
		JLabel directoryLabel = new JLabel("Directory:");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		this.getContentPane().add( directoryLabel, gbc);

		_directoryText = new RmaJTextField( new PathnameDocument(), "", 20 );
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		// A weight of 7, against 1 for the label and Browse columns, gives the text fields most of
		// any extra width.
		gbc.weightx = 7;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.getContentPane().add( _directoryText, gbc);

		JButton browseButton = new JButton("Browse...");
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		this.getContentPane().add( browseButton, gbc);

		JLabel patternLabel = new JLabel("Pattern:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		this.getContentPane().add( patternLabel, gbc);

		_patternText = new RmaJTextField( "", 20 );
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 7;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.getContentPane().add( _patternText, gbc);
		
		_matchList = new RmaJList( new RmaListModel( true ) );
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.weightx = 1;
		// Weighty 3, against 1 for the button row, gives the match list about three quarters of
		// any extra height.
		gbc.weighty = 3;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		JScrollPane listScrollPane = new JScrollPane( _matchList );
		_matchingFilesLabel = new JLabel( " Matching Files" );
		listScrollPane.setColumnHeaderView( _matchingFilesLabel );
		this.getContentPane().add(listScrollPane, gbc );
	
		// OK, Apply and Cancel buttons
		_buttonCmdPanel = new ButtonCmdPanel( ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON );
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = insets;
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.getContentPane().add(_buttonCmdPanel, gbc);
		// Finds the panel's button labelled Apply and renames it Update to match what applyAction
		// does; if no such button exists, _updateButton stays null.
		Component components[] = _buttonCmdPanel.getComponents();
		
		for ( int i = 0; i < components.length; i++ ) {
			if ( !(components[ i ] instanceof JButton) ) continue;
			if ( !(((JButton) components[ i ]).getText().equals("Apply")) ) continue;
			_updateButton = ((JButton) components[ i ]);
			_updateButton.setText("Update");
			break;
		}
		
		_controlsBuilt = true;

		_buttonCmdPanel.addCmdPanelListener( new WildcardFileSelectorCmdListener(this) );
		browseButton.addActionListener( new WildcardFileSelectorBrowseListener(this) );
		this.registerEnterKey(true);
		this.registerEscapeKey(true);
	}

	public boolean isCanceled()
	{
		return _isCanceled;
	}

	protected void okAction()
	{
		// Cleared here, so a dialog reused after a cancel reports OK correctly.
		_isCanceled = false;
		this.setVisible( false );
	}
	
	/**
	 * Query the RMI server for the matching files.
	 */
	protected void applyAction()
	{
		// The listing call below goes to the remote server, which is why it can throw
		// RemoteException.
		RemoteWrapper wrapper = ClientApp.app().getFileManager();
		RmiFileManager manager = (RmiFileManager)wrapper.getRemote();

		RmaListModel model = (RmaListModel)_matchList.getModel();
		// Emptied before the query, so an empty result or a remote failure leaves no stale names.
		model.removeAllElements();
		
		try
		{
			String[] fileNames = manager.list( _directoryText.getText(), _patternText.getText() );
			// A null result and a zero-length result both show "0 Matching Files" and leave the
			// list empty.
			if ( fileNames == null || fileNames.length <= 0 )
			{
				_matchingFilesLabel.setText( "0 Matching Files" );
				return;
			}
			for (int i = 0; i < fileNames.length; i++){
				model.addElement( fileNames[i] );
			}
			// For example, three names give "3 Matching Files".
			_matchingFilesLabel.setText( String.valueOf(fileNames.length) + " Matching Files" );
		} 
		catch (RemoteException e)
		{
			// On a remote failure the error goes only to standard output; the list stays empty,
			// and the label keeps its earlier text.
			System.out.println( "Error getting listing from RmiFileManager " + e );
		}
	
	}
	
	protected void cancelAction()
	{
		// Callers check this flag after the dialog hides to tell Cancel from OK.
		_isCanceled = true;
		this.setVisible( false );
		
	}

	/**
	 * Pop open the RmiFileDialog to select a directory to put in the _directoryText field 
	 */
	protected void browse()
	{
		// default file filter
		Vector file = new Vector(1);
		// A single "*.*" filter is passed to the remote dialog.
		file.addElement( "*.*");
		
		// Opens over the application frame, starting at the workspace path.
		RmiFileDialog rfd = new RmiFileDialog( ClientApp.app().frame(), true, ClientApp.app().Workspace().getWorkspacePath(), file );
		rfd.setOpenDirectory();
		rfd.setVisible( true );
		
		// Cancelling the browse leaves the directory field as it was.
		if ( rfd.isCanceled() )
		{
			return;
		}
		
		Identifier id  = rfd.getIdentifier();
		_directoryText.setText( id.getPath() );
	}

	public String getDirectory()
	{
		return _directoryText.getText();	
	}
	public String getPattern()
	{
		return _patternText.getText();	
	}
	
	public String getSelection()
	{
		return _directoryText.getText() + "/" + _patternText.getText();	
	}

	public void setSelection( String path)
	{
		// A null path clears the form instead, and no listing is requested.
		if ( path == null ){
			this.clearForm();
			return;
		}
		String dir = RMAIO.getDirectoryFromPath( path );
		String file = RMAIO.getFileFromPath( path );
		_directoryText.setText(dir);
		_patternText.setText(file);
		// Refreshes the match list at once, so loading a selection also queries the server.
		this.applyAction();
	}
}
