/*
 * Runs a seven-step wizard that copies a reservoir alternative and its network from another
 * watershed into the current workspace. buildControls chains the panels by name, and
 * changingPanels moves data forward between them: the chosen source workspace, then the
 * alternative (loaded through its simulation run), then its network, then the stream and
 * computation-point assignments, and finally a summary. The source workspace, alternative,
 * simulation run and network are held in fields between steps. On finish, dialogFinished applies
 * the chosen configuration and computation points to the source network. It saves copies of the
 * network and alternative, with a matching ModelAlt and simulation run, through copyManager and
 * createManager, then closes the source workspace.
 */
package hec.rss.client;

import hec.client.SummaryWizardPanel;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.Manager;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.gui.WizardDialog;
import hec.gui.WizardPanel;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.lang.NamedType;
import hec.model.AltItem;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RuleResolution;
import hec.supplemental.model.ProgramOrderItem;
import hec.watershed.model.ComputationPoint;
import hec.watershed.model.Condition;
import hec.watershed.model.ConditionDataList;
import hec.watershed.model.Diversion;
import hec.watershed.model.ModelAlt;
import hec.watershed.model.Reservoir;
import hec.watershed.model.Study;
import hec.watershed.model.StudyDataList;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAIO;

/**
 * A wizard style dialog for importing an alternative and its network from a different watershed.
 * @see hec.gui.WizardDialog
 */
public class ImportAlternativeDialog extends WizardDialog
{
	/**
	 * The seven wizard panels, created in buildControls and compared by identity in getCurrentStep
	 * and changingPanels to tell which step is showing.
	 */
	protected NewNetworkPanel _newNetworkPanel;
	protected NewAlternativePanel _newAlternativePanel;
	protected PickWatershedWizardPanel _selectWatershedPanel;
	protected SelectManagerWizardPanel _selectAlternativePanel;
	protected AssignStreamStationingPanel _assignStreamsPanel;
	protected ResolveComputationPointsPanel _resolveComputationPointsPanel;
	protected SummaryWizardPanel _summaryPanel;
	
	protected NamedType[] _selectedElements;
	
	/**
	 * Source workspace opened in step 1; set to null again by closeWorkspace.
	 */
	protected ClientWorkspace _importFromWksp;
	/**
	 * Alternative to copy, taken from _importFromSimRun rather than opened directly.
	 */
	protected RssAlt _importFromAlternative;
	/**
	 * Simulation run loaded from the source workspace to hold the chosen alternative; it is
	 * unloaded before another is opened.
	 */
	protected RssSimRun _importFromSimRun;
	/**
	 * Copy saved by saveAlternative; it stays null unless every step of that save succeeds.
	 */
	protected RssAlt _newAlternative;
	/**
	 * System of the imported alternative; the same object is modified by updateConfiguration and
	 * then copied by saveNetwork.
	 */
	protected RssSystem _importFromNetwork;
	protected RssSystem _importToNetwork;
	/**
	 * First stream alignment of the current workspace, found by init and handed to the stream
	 * assignment panel in openNetwork.
	 */
	protected StreamAlignment _streamAlignment;
	protected ConditionDataList _conditionList;
	/**
	 * True after cancel, after a "No" on the finish prompt, or when init failed; set to false
	 * again after a "Yes" or "Cancel" answer on the finish prompt.
	 */
	protected boolean _canceled = false;
	
	/**
	 * This runs with the field initializers, after the superclass constructor returns. init calls
	 * setWatershedLocation and setConfigurationList, which use panels built in buildControls, so
	 * those panels must already exist by then. A false result makes setVisible refuse to show the
	 * dialog.
	 */
	protected boolean _initializedOk = init();
	
	/**
	 * Constructor
	 * @param owner parent frame
	 * @param isModal true to keep focus until dialog closes
	 */
	public ImportAlternativeDialog( Frame owner, boolean isModal )
	{
		super( owner, isModal );
	}
	
	/**
	 * build the wizard dialog panel
	 */
	@Override
	protected void buildControls()
	{
		// The superclass builds the frame first; the panels below are then added to it in wizard
		// order.
		super.buildControls();
		
		// Each panel names its neighbours, forming the chain SelectWatershed, SelectManager,
		// NewAlternative, NewNetwork, AssignStreams, ResolveComputationPoints, Summary; these
		// names are also the ones changingPanels matches on.
		buildSelectWatershedPanel();
		buildSelectAlternativePanel(); 
		buildNewAlternativePanel();
		buildNewNetworkPanel();
		buildAssignElementsPanel();
		buildResolveComputationPointsPanel();
		buildSummaryPanel();
		pack();

		// use the previously saved dialog size and position
		String widthStr, heightStr;
		String xStr, yStr;
		
		widthStr =  ClientApp.app().getAppProp( "ImportDialog.Width" );
		heightStr = ClientApp.app().getAppProp( "ImportDialog.Height" );
		xStr = ClientApp.app().getAppProp( "ImportDialog.X" );
		yStr = ClientApp.app().getAppProp( "ImportDialog.Y" );
		
		int width = getWidth();
		int height = getHeight();
		
		// The stored size is used only when both properties are present, and each value falls back
		// to the packed size when it does not parse.
		if( widthStr != null && heightStr != null )
		{
			width =  RMAIO.parseInt( widthStr, getWidth() );
			height = RMAIO.parseInt( heightStr, getHeight() );
			setSize( width, height );
		}
		// Centering on the parent comes first, so the dialog stays centered whenever no usable
		// stored position exists.
		setLocationRelativeTo( getParent() );
		if( xStr != null && yStr != null )
		{
			int x =  RMAIO.parseInt( xStr, getX() );
			int y = RMAIO.parseInt( yStr, getY() );
			// Screen bounds come from the parent's graphics configuration, or from the main
			// application frame when there is no parent.
			GraphicsConfiguration gc;
			Container parent;
			if( (parent=getParent()) != null )
				gc = parent.getGraphicsConfiguration();
			else
				gc = ClientApp.frame().getGraphicsConfiguration();
			
			Rectangle  screenBounds = gc.getBounds();
			Rectangle thisBounds = new Rectangle( x, y, width, height );
			// The stored position is used only if the dialog rectangle would still touch that
			// screen. For example, x = -2000 with width 800 on a screen spanning 0 to 1920 gives
			// -2000 to -1200, which does not intersect, so the centered location is kept.
			if( thisBounds.intersects( screenBounds ) )
				setLocation( x, y );
		}

		// set the dialog title
		super.setTitle( "Import Network Elements" );
	}

	/**
	 * used to update the dialog title with current step number
	 */
	@Override
	public void setTitle( String title )
	{
		// The passed title is ignored and the step number replaces X; charAt(0) takes only the
		// first digit, which is enough for steps 1 through 7.
		super.setTitle( "Import Alternative Wizard - Step X of 7".replace( 'X', String.valueOf( getCurrentStep() ).charAt(0) ) );
	}
	
	/**
	 * build the select watershed panel for this dialog
	 */
	protected void buildSelectWatershedPanel( )
	{
		_selectWatershedPanel = new PickWatershedWizardPanel( );
		_selectWatershedPanel.setNextPanelName( "SelectManager" );
		_selectWatershedPanel.setAppServer( ClientApp.app().getAppServer() );
		
		addWizardPanel( _selectWatershedPanel );
	}

	/**
	 * build the select alternative panel for this dialog
	 */
	protected void buildSelectAlternativePanel( )
	{
		// Lists managers of class RssAlt under the "rss" type in the workspace given by
		// openWorkspace.
		_selectAlternativePanel = new SelectManagerWizardPanel( RssAlt.class.getName(), "rss", "Alternatives" );
		_selectAlternativePanel.setPanelTitle( "Select the Alternative to Import" );
		_selectAlternativePanel.setBackPanelName( "SelectWatershed" );
		_selectAlternativePanel.setNextPanelName( "NewAlternative" );
		
		addWizardPanel( _selectAlternativePanel );
	}

	/**
	 * build the Alternative name and description panel for this dialog
	 */
	protected void buildNewAlternativePanel( )
	{
		_newAlternativePanel = new NewAlternativePanel( );
		_newAlternativePanel.setBackPanelName( "SelectManager" );
		_newAlternativePanel.setNextPanelName( "NewNetwork" );
		_newAlternativePanel.setManagerType( "rss", RssAlt.class.getName(), "PriroVan Alternative", ".ralt" );
		
		addWizardPanel( _newAlternativePanel );
	}

	/**
	 * build the network name and description panel for this dialog
	 */
	protected void buildNewNetworkPanel( )
	{
		_newNetworkPanel = new NewNetworkPanel( );
		_newNetworkPanel.setBackPanelName( "NewAlternative" );
		_newNetworkPanel.setNextPanelName( "AssignStreams" );
		_newNetworkPanel.setManagerType( "rss", RSimNetworkMode.NETWORK_CLASSNAME, "Reservoir Network", "rsys" );
		
		addWizardPanel( _newNetworkPanel );
	}

	/**
	 * build the Assign Elements panel for this dialog
	 */
	protected void buildAssignElementsPanel( )
	{
		_assignStreamsPanel = new AssignStreamStationingPanel( );
		_assignStreamsPanel.setBackPanelName( "NewNetwork" );
		_assignStreamsPanel.setNextPanelName( "ResolveComputationPoints" );
		
		addWizardPanel( _assignStreamsPanel );
	}

	/**
	 * build the Resolve Computation Elements panel for this dialog
	 */
	protected void buildResolveComputationPointsPanel( )
	{
		_resolveComputationPointsPanel = new ResolveComputationPointsPanel( );
		_resolveComputationPointsPanel.setBackPanelName( "AssignStreams" );
		_resolveComputationPointsPanel.setNextPanelName( "Summary" );
		
		addWizardPanel( _resolveComputationPointsPanel );
	}

	/**
	 * build the Summary panel for this dialog
	 */
	protected void buildSummaryPanel( )
	{
		_summaryPanel = new SummaryWizardPanel( );
		_summaryPanel.setPanelTitle( "Import Summary" );
		_summaryPanel.setBackPanelName( "ResolveComputationPoints" );
		
		addWizardPanel( _summaryPanel );
	}

	/**
	 * @return current step number
	 */
	protected int getCurrentStep( )
	{
		WizardPanel currPanel = getCurrentPanel( );
		// Steps are told apart by panel identity in wizard order; any other panel, which means the
		// summary, counts as step 7.
		if( currPanel == _selectWatershedPanel )			return 1;
		if( currPanel == _selectAlternativePanel )			return 2;
		if( currPanel == _newAlternativePanel )			return 3;
		if( currPanel == _newNetworkPanel )				return 4;
		if( currPanel == _assignStreamsPanel )				return 5;
		if( currPanel == _resolveComputationPointsPanel )	return 6;

		return 7;
		
	}

	/**
	 * act on choices made before moving to next/previous panel
	 */
	protected void changingPanels( String nextPanelName )
	{
		// Each branch fires only when moving forward from a given panel to its named next panel,
		// so pressing Back does no loading or saving.
		WizardPanel currPanel = getCurrentPanel( );
		try
		{
			//
			// if changing panels update next panel if needed
			//
			setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );

			// Opening the workspace here lets the alternative list in the next step show the
			// source watershed's alternatives.
			if( currPanel == _selectWatershedPanel &&  "SelectManager".equals( nextPanelName ) )
			{
				openWorkspace( );
			}
			else if( currPanel == _selectAlternativePanel &&  "NewAlternative".equals( nextPanelName ) )
			{
				// On success the new alternative defaults to the source name and description; on
				// failure the fields are blanked so no stale values carry over.
				if( openAlternative( ) )
				{
					_newAlternativePanel.setAlternativeName( _importFromAlternative.getName() );
					_newAlternativePanel.setAlternativeDescription( _importFromAlternative.getDescription() );
				}
				else
				{
					_newAlternativePanel.setAlternativeName( "" );
					_newAlternativePanel.setAlternativeDescription( "" );
				}
			}
			else if( currPanel == _newAlternativePanel &&  "NewNetwork".equals( nextPanelName ) )
			{
				// Same defaulting for the network, taken from the system of the alternative opened
				// in the previous step.
				if( openNetwork( ) )
				{
					_newNetworkPanel.setNetworkName( _importFromNetwork.getName() );
					_newNetworkPanel.setNetworkDescription( _importFromNetwork.getDescription() );
				}
				else
				{
					_newNetworkPanel.setNetworkName( "" );
					_newNetworkPanel.setNetworkDescription( "" );
				}
			}
			else if( currPanel == _newNetworkPanel &&  "AssignStreams".equals( nextPanelName ) )
			{
				// The assignment panel is pointed at the current (target) workspace here,
				// replacing the source workspace given to it in openWorkspace.
				ClientWorkspace wksp = ClientApp.Workspace();
				_assignStreamsPanel.setWorkspace( wksp );
				_assignStreamsPanel.setNewNetworkName( _newNetworkPanel.getNewNetworkName( ) );
			}
			else if( currPanel == _assignStreamsPanel &&  "ResolveComputationPoints".equals( nextPanelName ) )
			{
				// Stream assignments are saved before the computation point panel reads the
				// imported network, so that panel sees the mapped streams.
				_assignStreamsPanel.saveImportNetworkStreams( true );
				
				ClientWorkspace wksp = ClientApp.Workspace();
				_resolveComputationPointsPanel.setWorkspace( wksp );
				_resolveComputationPointsPanel.setNewNetworkName( _newNetworkPanel.getNewNetworkName( ) );
				_resolveComputationPointsPanel.setImportFromNetwork( _importFromNetwork );
			}
			else if( currPanel == _resolveComputationPointsPanel &&  "Summary".equals( nextPanelName ) )
			{
				// Builds the HTML shown on the final panel from the state of all earlier steps.
				createSummaryText( );
			}
		}
		finally
		{
			// The wait cursor is restored in finally so that an exception from any loading step
			// does not leave the dialog busy.
			setCursor( Cursor.getDefaultCursor( ) );
		}
	}

	/**
	 * load the initial values into the input panels
	 */
	protected boolean init( )
	{
		// Returns false after showing a message when there is no workspace, no open study, or no
		// openable stream alignment; the panels are filled only after every check passes.
		StreamAlignment streamAlignment = null;
		ClientWorkspace wksp;
		if( (wksp=ClientApp.Workspace( )) == null )
		{
			JOptionPane.showMessageDialog( this, "Failed to Find the current watershed" );
			return false;
		}
		StudyDataList sdl = null;
		Study study = null;

		// A study can only be read when the study data list exists; both must be non-null to go
		// on.
		if( (sdl = (StudyDataList )wksp.getDataListContainer( ).getDataList( Study.class.getName( ) )) != null )
			study = (Study )sdl.getOpenStudy( );
		
		if( sdl == null || study == null )
		{
			JOptionPane.showMessageDialog( this, "Failed to Find the Study Data List" );
			System.out.println( "openStudy: Failed to find StudyDataList" );
			return false;
		}
		
		ConditionDataList conditionList = (ConditionDataList )ClientApp.Workspace().getDataListContainer( ).getDataList( Condition.class.getName( ) );
		
		// find and open the stream alignment
		Identifier streamAlignmentId;
		Vector ids;
		// Only the first stream alignment identifier is used; an empty list is reported as no
		// available alignments.
		if( (ids=wksp.getManagerIDList( StreamAlignment.class.getName( ) ) ).size( ) > 0 )
		{
			streamAlignmentId = (Identifier )ids.elementAt( 0 );
			if( streamAlignmentId != null && 
				(streamAlignment = (StreamAlignment )wksp.openManager( streamAlignmentId )) == null )
			{
				JOptionPane.showMessageDialog( this, "Failed to Open Stream Alignment" );
				return false;
			}
		}
		else
		{
			JOptionPane.showMessageDialog( this, "No available Stream Alignments" );
			return false;
		}
		
		// Fills the watershed panel and passes the configuration list and study to the computation
		// point panel; these need the panels built in buildControls.
		setWatershedLocation();
		setConfigurationList( conditionList, study );
		setStreamAlignment( streamAlignment );
		
		return true;
	}
	
	/**
	 * open the selected workspace
	 */
	protected void openWorkspace( )
	{
		// The panels are re-pointed only when a different workspace object comes back, so going
		// forward again from step 1 keeps their state.
		ClientWorkspace prevWksp = _importFromWksp;
		_importFromWksp = _selectWatershedPanel.openSelectedWorkspace();
		if(  prevWksp != _importFromWksp )
		{
			_selectAlternativePanel.setWorkspace( _importFromWksp );
			_assignStreamsPanel.setWorkspace( _importFromWksp );
		}
	}
	
	
	/**
	 * opens an alternative and a simulation run is used to hold its data 
	 * and stores in this dialog
	 */
	protected boolean openAlternative( )
	{
		Identifier id;
		
		// Returns false when nothing is selected, which makes changingPanels blank the new
		// alternative's name and description.
		if( (id=_selectAlternativePanel.getSelectedIdentifier()) == null )
			return false;

		ClientApp.Workspace();
		// The simulation run file is named from the alternative name padded to ten characters, the
		// same pattern saveAlternative uses for new runs.
		String simName = getPaddedName( id.getName() );
		
		Identifier simrunId;
		simrunId = _importFromWksp.getManagerIdentifier( "rss", RssSimRun.class.getName( ), simName, ".simrun" );
		simrunId.setDescription( id.getDescription( ) + " (Simulation Run)" );
		
		if( simrunId == null )
			return false;
		
		boolean altOpen = false;
		// When an alternative is already loaded, reselecting the same one returns true at once; a
		// different one first unloads the old run and alternative from the source workspace.
		if( _importFromAlternative != null )
		{
			if( id.equals( _importFromAlternative.getIdentifier( ) ) )
				return true;
			
			// unload the currently open simulation run and alternative
			_importFromWksp.unloadManager( "rss", _importFromSimRun.getIdentifier() );
			_importFromWksp.unloadManager( "rss", _importFromAlternative.getIdentifier() );
			
			_importFromSimRun = (RssSimRun )_importFromWksp.openManager( "rss", simrunId );
			if( _importFromSimRun == null )
				return false;

			_importFromWksp.unloadManager( "rss", _importFromAlternative.getIdentifier() );
		}
		else
		{
			_importFromSimRun = (RssSimRun )_importFromWksp.openManager( "rss", simrunId );
			if( _importFromSimRun == null )
				return false;
		}

		// The alternative is obtained from the opened simulation run, so a run whose file fails to
		// open leaves the previous alternative fields as they were.
		_importFromAlternative = _importFromSimRun.getRssAlt( );
		altOpen = true;
		
		return altOpen;
	}
	
	/**
	 * pad a given name with any needed characters 
	 * 
	 */
	protected String getPaddedName( String name )
	{
		// Names shorter than ten characters get dashes appended up to ten, for example "Base"
		// becomes "Base------"; longer names come back unchanged.
		if( name.length( ) < 10 )
		{
			// pad the end with dashes
			StringBuffer nameBuf = new StringBuffer( name );
			for(  int ii=name.length( ); ii<10; ii++ )
				nameBuf.append( "-" );
			
			return nameBuf.toString( );
		}

		return name;
	}
	
	/**
	 * open the network in the selected workspace
	 */
	protected boolean openNetwork( )
	{
		// Needs the alternative from openAlternative; without it no network is loaded.
		if( _importFromAlternative == null )
			return false;
		
		_importFromNetwork = _importFromAlternative.getSystem( );
		// The stream assignment panel receives the network and the alignment even when the network
		// is null, so it is always reset to the current selection.
		_assignStreamsPanel.setImportFromNetwork( _importFromNetwork );
		_assignStreamsPanel.setStreamAlignment( _streamAlignment );
		
		if( _importFromNetwork != null )
			return true;
		
		return false;
	}
	
	/**
	 * reads the new network name and description
	 */
	protected void createNetwork( )
	{
		_newNetworkPanel.getNewNetworkName();
		_newNetworkPanel.getNewNetworkDescription();
	}
	
	/**
	 * called when cancel button is pressed
	 */
	protected void dialogCanceled( )
	{
		// Cancel closes the source workspace, which also unloads the imported network.
		_canceled = true;
		
		try
		{
			setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
			closeWorkspace();
		}
		finally
		{
			setCursor( Cursor.getDefaultCursor( ) );
		}
	}

	/**
	 * Called when the last panel's finish button is pressed.  
	 */
	protected void dialogFinished( )
	{
		String newNetworkName = _newNetworkPanel.getNewNetworkName();
		// YES runs the import, NO acts as cancel, and CANCEL returns to the wizard with nothing
		// saved.
		int choice = JOptionPane.showConfirmDialog( this, 
			"Proceeding with the Import operation will create a new network with\nthe name: " + newNetworkName + "\n" +
				"and a new alternative with the name: " + _newAlternativePanel.getNewAlternativeName( ) + "\n" +
				"Continue?", "Continue with Import", JOptionPane.YES_NO_CANCEL_OPTION );
		
		if( choice == JOptionPane.YES_OPTION )
		{
			HashMap cpMap;
			Condition condition;
			RssSystem newNetwork;
			Cursor cursor;
			
			cursor = this.getCursor();
			try
			{
				setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );

				// save the stream assignments of the imported network
				_assignStreamsPanel.saveImportNetworkStreams( true );
				
				// The computation point map has network elements as keys and the chosen
				// computation points, reservoirs or diversions as values, as used by
				// updateConfiguration.
				cpMap = _resolveComputationPointsPanel.getComputationPointMap( );
				condition = _resolveComputationPointsPanel.getSelectedConfiguration( );
				
				// The source network is changed in place before it is copied, so the saved copy
				// carries the new configuration and computation points.
				updateConfiguration( _importFromNetwork, condition, cpMap );
	
				String desc = _newNetworkPanel.getNewNetworkDescription();
				
				// On failure the method returns inside the try, leaving the dialog open and
				// _canceled untouched.
				if( (newNetwork=saveNetwork( _importFromNetwork, newNetworkName, desc )) == null )
				{
					JOptionPane.showMessageDialog( this,
						"The reservoir network for the imported alternative was not saved.", "Save Network Error", JOptionPane.ERROR_MESSAGE );
					return;
				}
				
				// The alternative is pointed at the new network's index before it is copied, so
				// the saved alternative refers to the copied network.
				_importFromAlternative.setSystemIndex( newNetwork.getIndex( ) );
				
				String altName = _newAlternativePanel.getNewAlternativeName( );
				String altDesc = _newAlternativePanel.getNewAlternativeDescription( );
				saveAlternative( _importFromAlternative, altName, altDesc, condition );

				// The dialog is hidden only after both saves have been attempted; hiding it stores
				// its bounds through setVisible.
				closeWorkspace();
				setVisible( false );
			}
			finally
			{
				setCursor( cursor );
			}
		}
		else if( choice == JOptionPane.NO_OPTION )
		{
			// A "No" answer is handled as a cancel, so the source workspace is closed.
			dialogCanceled( );
			return;
		}
		
		// Reached after a completed "Yes" or a "Cancel" answer; the early return on a failed
		// network save skips it.
		_canceled = false;
	}
	
	/**
	 * @return true if cancel button was pressed
	 */
	public boolean isCanceled( )
	{
		return _canceled;
	}


	// update status messages
	protected void importSuccessMsg( StringBuffer sb, RuleResolution resolution )
	{
		// Appends one HTML line naming the element type and name of resolution.first and the name
		// of resolution.second.
		sb.append( resolution.first.getElementType( ) );
		sb.append( " <b>" );
		sb.append( resolution.first.getName( ) );
		sb.append( "</b> imported successfully from <b>" );
		sb.append( resolution.second.getName( ) );
		sb.append( "</b><br>" );
	}
	
	protected void importFailedMsg( StringBuffer sb, RuleResolution resolution )
	{
		// Same layout as importSuccessMsg, wrapped in a red font tag.
		sb.append( "<font=+0 color=red>" );
		sb.append( resolution.first.getElementType( ) );
		sb.append( " <b>" );
		sb.append( resolution.first.getName( ) );
		sb.append( "</b> failed to import from <b>" );
		sb.append( resolution.second.getName( ) );
		sb.append( "</b></font><br>" );
	}

	/**
	 * Update the Network configuration to the given configuration and
	 * compute points
	 * 
	 * @param sys network to update
	 * @param configuration configuration to use
	 * @param cpHashMap Elements to computation point associations
	 */
	protected void updateConfiguration( RssSystem sys, Condition configuration, HashMap cpHashMap )
	{
		// Any null argument leaves the system unchanged; otherwise the configuration is applied
		// and the stream alignment cleared before the elements are touched.
		List elementList = new ArrayList( );

		if( sys == null || configuration == null || cpHashMap == null )
			return;

		// set the configuration for the system
		sys.setConfigurationForImport( configuration );
		sys.clearStreamAlignment( );
		
		// get a list of system elements from the compute point HashMap
		if( cpHashMap.keySet( )== null )
			return;
		
		// The keys are copied to an array so the map can be read twice in the two passes below.
		Object elements[]  = cpHashMap.keySet( ).toArray( );
		Object element, cp;

		// set/clear the computation points
		for( int ii=0; ii<elements.length; ii++ )
		{
			// First pass handles junctions only: a ComputationPoint value is attached, anything
			// else clears the junction's point.
			element = elements[ii];
			cp = cpHashMap.get( element );

			if( element instanceof JunctionElement )
			{
				if( cp instanceof ComputationPoint )
					((JunctionElement )element).setComputationPoint( (ComputationPoint )cp );
				else
				{
					((JunctionElement )element).setComputationPoint( null );
					elementList.add( element );
				}
			}
		}
		// Second pass handles every other element type, with the junctions from the first pass
		// skipped.
		for( int ii=0; ii<elements.length; ii++ )
		{
			element = elements[ii];
			cp = cpHashMap.get( element );
			
			// junctions were handled above
			if( element instanceof JunctionElement )
				continue;
	
			// determine type of element to cast
			if( element instanceof ReservoirElement )
			{
				// A matched Reservoir gives the element its name, label position, description and
				// project id; without a match the id is set to Long.MIN_VALUE.
				ReservoirElement reservoirElement = (ReservoirElement )element;
				if( cp instanceof Reservoir )
				{
					Reservoir res = (Reservoir )cp;
					((Element )reservoirElement).setName( res.getName( ) );
					reservoirElement.setLabelPosition( res.getLabelPosition() );
					reservoirElement.setDescription( res.getDescription( ) );
					reservoirElement.setReservoirProjectId( res.getId( ) );
				}
				else
				{
					reservoirElement.setReservoirProjectId( Long.MIN_VALUE );
					elementList.add( element );
				}
			}
			
			// Diversion elements copy name, description and project id from a matched Diversion,
			// and get Long.MIN_VALUE otherwise.
			if( element instanceof DiversionElement )
			{
				DiversionElement diversionElement = (DiversionElement )element;
				if( cp instanceof Diversion )
				{
					Diversion d = (Diversion )cp;
					
					((Element )diversionElement).setName( d.getName( ) );
					diversionElement.setDescription( d.getDescription( ) );
					diversionElement.setDiversionProjectId( d.getId( ) );
				}
				else
				{
					diversionElement.setDiversionProjectId( Long.MIN_VALUE );
					elementList.add( element );
				}
			}
			else if( element instanceof DivertedOutletElement )
			{
				// A diverted outlet takes the name, description and id of a matched Diversion; any
				// other value leaves it as it was.
				DivertedOutletElement divertedElement = (DivertedOutletElement )element;
				if( cp instanceof Diversion )
				{
					Diversion d = (Diversion )cp;
					
					if( d == null )
						divertedElement.setDiversionProjectId( Long.MIN_VALUE );
					else
					{
						((Element )divertedElement).setName( d.getName() );
						divertedElement.setDescription( d.getDescription() );
						divertedElement.setDiversionProjectId( d.getId( ) );
					}
				}
			}
			else
				elementList.add( element );
		}
		
		Vector pointsList;
		
		// update the segments of all reservoir elements
		pointsList = sys.getElementVectorByClass( ReservoirElement.class.getName( ) );
		ReservoirElement rsElement;
		// After the names and ids change, every reservoir element in the system rebuilds its
		// segments.
		for( int ii=0; ii<pointsList.size( ); ii++ )
		{
			rsElement = (ReservoirElement )pointsList.get( ii );
			rsElement.updateSegments( );
		}
		
	}
	
	
	/**
	 * Saves a copy of the alternative under a new name together with its
	 * data sets, a matching ModelAlt and a matching simulation run
	 * 
	 * @param oldAlt alternative to copy
	 * @param name name of the new alternative
	 * @param desc description of the new alternative
	 * @param condition configuration to assign, may be null
	 * @see RssAlt
	 */
	protected void saveAlternative( RssAlt oldAlt, String name, String desc, Condition condition )
	{
		// Cleared first so that callers of getNewAlternative see null after any early return.
		_newAlternative = null;
		ClientWorkspace wksp = ClientApp.Workspace( );
		// Does nothing for a missing source, workspace or name, or when no identifier can be made
		// for the name.
		if( oldAlt == null || wksp == null || name == null || name.length( ) <= 0 )
			return;
		
		Identifier altId;
		if( (altId=wksp.getManagerIdentifier( "rss", RssAlt.class.getName( ), name, ".ralt" )) == null )
			return;
		
		//
		// copy TSDataSet files
		//
		TSDataSet dataSet;
		
		// AlternativeName.fits
		Identifier dataSetId;
		// The input data set is copied to "<name>.fits" and the source alternative's path is
		// switched to the copy before the alternative itself is copied, so the new alternative
		// file points at its own data.
		dataSet = oldAlt.getInputTSDataSet();
		dataSetId = wksp.getManagerIdentifier( "rss", TSDataSet.class.getName( ), name, "fits" );
		dataSetId.setDescription( desc + " (TS Data Set)" );
		oldAlt.setDataSetPath( ((TSDataSet )copyManager( dataSet, dataSetId )).getIdentifier().getPath( ) );
		
		// AlternativeNameObs.fits
		dataSet = oldAlt.getObservedTSDataSet();
		// The observed data set goes to "<name>Obs.fits" in the same way.
		dataSetId = wksp.getManagerIdentifier( "rss", TSDataSet.class.getName( ), name + "Obs", "fits" );
		dataSetId.setDescription( desc + " (Observed TS Data Set)" );
		// An alternative without observed data has no observed data set to copy.
		if( dataSet != null )
			oldAlt.setObservedDataSetPath( ((TSDataSet )copyManager( dataSet, dataSetId )).getIdentifier().getPath( ) );

		//
		// create the new RssAlt
		//
		altId.setDescription( desc );
		
		RssAlt newAlt;
		// copyManager writes the source alternative under the new identifier and returns the
		// object read back from that file.
		if( (newAlt=(RssAlt )copyManager( oldAlt, altId )) == null )
		{
			System.out.println( "ImportAlternative: Alternative file NOT copied! - " + altId );
			return;
		}
		
		//
		// create the matching ModelAlt
		//
		ModelReference modelRef = new ModelReference(
			newAlt.getIndex( ), newAlt.getClass().getName( ), "rss" );

		// The ModelAlt file uses the new alternative's name with a ".malt" extension and refers to
		// it by index through a ModelReference.
		Identifier modelAltId = wksp.getManagerIdentifier( "rss", ModelAlt.class.getName( ), newAlt.getName(), ".malt" );
		modelAltId.setDescription( newAlt.getDescription( ) + " (Simulation)" );

		ModelAlt modelAlt;
		if( (modelAlt=(ModelAlt )createManager( modelAltId )) == null )
		{
			System.out.println( "ImportAlternative: ModelAlt not created! - " + modelAltId );
			return;
		}

		// The alt id recorded is the source alternative's name, which copyManager has already
		// restored after writing.
		modelAlt.setModelRef( modelRef );
		modelAlt.setAltId( oldAlt.getName( ) );
		// Sets the shared RSS_MODEL program item's index to 1 before assigning it to the ModelAlt.
		ProgramOrderItem.RSS_MODEL.setIndex( 1 );
		modelAlt.setProgramIndex( ProgramOrderItem.RSS_MODEL );
		if( condition != null )
			modelAlt.addConfiguration( condition );
		wksp.saveManagerAs( "rss", modelAlt, modelAltId );

		//
		// create the matching RssSimRun
		//
		String simName = getPaddedName( newAlt.getName() );
		Identifier simrunId;
		// The run name is padded the same way openAlternative pads it when it looks up runs.
		simrunId = wksp.getManagerIdentifier( "rss", RssSimRun.class.getName( ), simName, ".simrun" );
		simrunId.setDescription( newAlt.getDescription( ) + " (Simulation Run)" );

		SimulationRun simRun;
		if( (simRun=(SimulationRun )createManager( simrunId )) == null )
		{
			System.out.println( "ImportAlternative: RssSimRun not created! - " + simrunId );
			return;
		}
		
		AltItem altItem;
		Vector altList;
		altList = new Vector( );
		// The run holds a single AltItem that refers to the new ModelAlt by its index.
		altItem = new AltItem( "rss", newAlt.getName(), 0, modelAlt.getIndex() );
		altList.add( altItem );
		
		simRun.setAltList( altList );
		simRun.setIdentifier( simrunId );
		simRun.setUserName( newAlt.getName( ) );
		if( condition != null )
			simRun.setConfigurationId( condition.getId( ) );
		wksp.saveManagerAs( "rss", simRun, simrunId );
		
		// remember the new alternative
		_newAlternative = newAlt;
	}
	
	public RssAlt getNewAlternative( )
	{
		// Null until a finish has completed saveAlternative.
		return _newAlternative;
	}
	
	/**
	 * Saves the system (Reservoir Network) model to disc
	 * 
	 * @param sys system to save
	 * @return newly imported system
	 * @see RssSystem
	 */
	protected RssSystem saveNetwork( RssSystem sys, String name, String desc )
	{
		RssSystem newNetwork;
		ClientWorkspace wksp = ClientApp.Workspace( );
		// The copy is saved under the network manager class with the "rsys" extension.
		Identifier id = wksp.getManagerIdentifier( "rss", RSimNetworkMode.NETWORK_CLASSNAME, name, "rsys" );
		id.setDescription( desc );
		
		// Null when copyManager fails on the remote existence check or on saving.
		newNetwork = (RssSystem )copyManager( sys, id );
		
		return newNetwork;
	}
	
	/**
	 * Copies the manager to the file of the given identifier and saves it
	 * 
	 * @param m manager to copy
	 * @param id new id to save with
	 * @return the saved copy, or null on failure
	 * @see Manager
	 * @see Identifier
	 */
	protected Manager copyManager( Manager m, Identifier id )
	{
		// Writes m to the file of id and returns a separate manager read back from that file and
		// saved in the workspace.
		ClientWorkspace wksp = ClientApp.Workspace( );
		
		RmiFileManager remoteFileM
			= (RmiFileManager )(ClientApp.app().getFileManager()).getRemote( );
		
		// A remote error during the existence check aborts the copy with null.
		boolean exists = false;
		Manager mm;
		try
		{
			if( remoteFileM.fileExists( id ) )
				exists = true;
		}
		catch( RemoteException e )
		{
			System.out.println( "validForm: RMI Error checking existance of directory " + id );
			return null;
		}
		
		// An existing file is reused through the manager already open by that name; otherwise, or
		// if none opens, a new manager of the identifier's class is made.
		if( !exists || 
			(mm=wksp.openManagerByName( "rss", id.getClassName(), id.getName() )) == null )
		{
			mm = wksp.newManager( "rss", id.getClassName() );
		}
		
		mm.setIdentifier( id );
		mm.setName( id.getName( ) );
		mm.setDescription( id.getDescription( ) );

		// The remote file id is opened for an existing file and created for a new one.
		Identifier remoteId;
		if( exists )
			remoteId = wksp.openRemoteFileID( id );
		else
			remoteId = wksp.newRemoteFileID( id );

		// The source manager's name, description and identifier are kept so it can be restored
		// after the write.
		String name = m.getName();
		String desc = m.getDescription();
		Identifier restorId = m.getIdentifier();

		m.setName( id.getName() );
		m.setDescription( id.getDescription() );
		// A system also takes the new identifier and resets and saves its operations before
		// writing.
		if( m instanceof RssSystem )
		{
			RssSystem sys = (RssSystem )m;
			sys.setIdentifier( id );
			sys.resetAndSaveOperations();
		}

		// write the manager to the new file
		m.writeFile( remoteId );
		
		// restore the original name, description and identifier
		m.setName( name );
		// Only systems had their identifier replaced, so only they get it set back.
		m.setDescription( desc );
		if( m instanceof RssSystem )
			m.setIdentifier( restorId );
		
		// read back from the file to get the version saved to disk
		int index = mm.getIndex( );
		// The target keeps its own index across readFile, which would otherwise load the index
		// stored in the file.
		mm.readFile( remoteId );
		mm.setIndex( index );

		// save the re-read manager under the new identifier
		if( !wksp.saveManagerAs( "rss", mm, id ) )
			return null;
		
		// The returned manager is the read-back copy, not m.
		return mm;
	}
	
	/**
	 * Creates and saves a new Manager for the given identifier
	 * 
	 * @param id id to save with
	 * @return the saved manager, or null on failure
	 * @see Manager
	 * @see Identifier
	 */
	protected Manager createManager( Identifier id )
	{
		ClientWorkspace wksp = ClientApp.Workspace( );
		
		RmiFileManager remoteFileM
			= (RmiFileManager )(ClientApp.app().getFileManager()).getRemote( );
		
		// Same lookup as copyManager, but it saves an empty manager without writing any source
		// data.
		boolean exists = false;
		Manager mm;
		try
		{
			if( remoteFileM.fileExists( id ) )
				exists = true;
		}
		catch( RemoteException e )
		{
			System.out.println( "validForm: RMI Error checking existance of directory " + id );
			return null;
		}
		
		if( !exists || 
			(mm=wksp.openManagerByName( "rss", id.getClassName(), id.getName() )) == null )
		{
			mm = wksp.newManager( "rss", id.getClassName() );
		}
		// Returns null when no manager of the identifier's class can be made.
		if( mm == null )
			return null;
		
		mm.setIdentifier( id );
		mm.setName( id.getName( ) );
		mm.setDescription( id.getDescription( ) );

		// Returns null when the workspace refuses the save.
		if( !wksp.saveManagerAs( "rss", mm, id ) )
			return null;
		
		return mm;
	}
	
	/**
	 * initializes the "select Watershed" panel setting default values
	 * @see hec.rss.client.PickWatershedWizardPanel
	 */
	public void setWatershedLocation()
	{
		// Defaults step 1 to the current application's watershed location and workspace.
		_selectWatershedPanel.setSelectedWatershedLocation( ClientApp.app().getWatershedLocation() );
		_selectWatershedPanel.setSelectedWorkspace( ClientApp.Workspace().getIdentifier() );		
	}
	
	protected void closeWorkspace( )
	{
		// The imported network is unloaded from the source workspace only when both are present,
		// and the field is cleared so later calls skip it.
		if( _importFromWksp != null && _importFromNetwork != null )
		{
			// unload the imported network
			_importFromWksp.unloadManager( "rss", _importFromNetwork.getIdentifier() );
			
			_importFromNetwork = null;
		}
		
		// The workspace chosen in step 1 is closed through its panel and the reference dropped.
		_selectWatershedPanel.closeSelectedWorkspace();
		
		_importFromWksp = null;
	}
		
	public void setNetwork( RssSystem network )
	{
		// Stores the target network and refreshes its time series proxy list; a null network would
		// fail here.
		_importToNetwork = network;
		_importToNetwork.updateTSProxyList( );
	}
	
	public void setStreamAlignment( StreamAlignment alignment )
	{
		_streamAlignment = alignment;
	}
	
	/**
	 * passes values into panels that will use them
	 */
	public void setConfigurationList( ConditionDataList configList, Study study )
	{
		// The condition list is kept here, and it and the study are passed to the computation
		// point panel for its configuration choices.
		_conditionList = configList;

		_resolveComputationPointsPanel.setConfigurationList( configList, study );
	}
	
	protected void createSummaryText( )
	{
		// Needs the source workspace, alternative and network set by the earlier steps, since
		// their names are read without checks.
		StringBuffer sb = new StringBuffer( 1000 );
		
		sb.append( "<html><h1> Summary</h1>" );
		sb.append( "<p>New Alternative: " );
		sb.append( _newAlternativePanel.getNewAlternativeName( ) );
		sb.append( "<p>" );
		sb.append( "New Network: " );
		sb.append( _newNetworkPanel.getNewNetworkName( ) );
		sb.append( "<p>" );
		sb.append( " Import from Watershed: " );
		sb.append( _importFromWksp.getTitleName() );
		sb.append( "<p>" );
		sb.append( " Import from Alternative: " );
		sb.append( _importFromAlternative.getName() );
		sb.append( "<p>" );
		sb.append( " Import from Network: " );
		sb.append( _importFromNetwork.getName() );
		sb.append( "<p>" );
		
		// Each assignment row is a Vector of element name, element type, old stream name and new
		// stream name.
		List list = _assignStreamsPanel.getElementAssigmentsList();
		sb.append( "<h1> Stream Mapping Summary</h1><b>" );
		sb.append( " Element    Element Type       Old Stream Name               New Steam Name</b><p>" );

		String beginH = "<font=+0 color=blue>";
		String endH = "</font>";
		for( int ii=0; ii<list.size(); ii++ )
		{
			Vector v = (Vector )list.get( ii );
			String eln = (String )v.get( 0 );
			String eltn = (String )v.get( 1 );
			String osn = (String )v.get( 2 );
			String nsn = (String )v.get( 3 );
			
			eltn = elementTypeString( eltn );
			sb.append( eltn + beginH + eln + endH + " on Stream " + beginH + osn + endH + " Mapped to Stream " + beginH + nsn + endH );
			sb.append( "<br>\n" );
		}
		List notImported;
		// Unassigned rows hold element name, element type and stream name; the section appears
		// only when the list is not empty.
		notImported = _assignStreamsPanel.getElementsNotAssignedList( );
		if( notImported.size( ) > 0 )
		{
			sb.append( "<p><b>" );
			sb.append( notImported.size( ) );
			sb.append( " Streams for these imported elements were not assigned</b><p>" );
			sb.append( "<font=+0 color=red>" );
			beginH = "<font=+0 color=red>";
			endH = "</font>";
			Vector v;
			String el, elt, sn;
			for( int ii=0; ii<notImported.size( ); ii++ )
			{
				v = (Vector )notImported.get( ii );
				el = (String )v.get( 0 );
				elt = (String )v.get( 1 );
				sn = (String )v.get( 2 );
				
				elt = elementTypeString( elt );
				sb.append( elt + beginH + el + endH + " from Stream " + beginH + sn + endH + " Not Mapped" );
				sb.append( "<br>\n" );
			}
		}
		
		sb.append( "<h1> Configuration Summary</h1>" );
		sb.append( "<p><b>" );
		sb.append( "Assigned Configuration for Network: </b>" );
		Condition config;
		// StringBuffer.append of the Condition writes its toString, or "null" when no
		// configuration is selected.
		if( (config=_resolveComputationPointsPanel.getSelectedConfiguration( )) != null )
			config.getName( );
		sb.append( config );
		sb.append( "<p>" );

		// A null list prints a single "no assignments" line; rows hold element name, type and
		// computation point name, and rows with an empty type are skipped.
		list = _resolveComputationPointsPanel.getAssignedList( );
		if( list == null )
		{
			sb.append( " No Computation Points Assignments .<br>" );
		}
		else
		{
			beginH = "<font=+0 color=blue>";
			endH = "</font>";
			Vector v;
			String en, ent, cn;
			
			for( int ii=0; ii<list.size( ); ii++ )
			{
				v = (Vector )list.get( ii );
				en = (String )v.get( 0 );
				ent = (String )v.get( 1 );
				cn = (String )v.get( 2 );
				
				// construct description
				if( ent.equalsIgnoreCase( "junction" ) )
					sb.append( "Junction " + beginH + en + endH + " Mapped to Computation Point " + beginH + cn + endH );
				else if( ent.length( ) <= 0 )
					continue;
				else
				{
					ent = elementTypeString( ent );
					sb.append( ent + beginH + en + endH + " Mapped to " + beginH + cn + endH );
				}
				
				sb.append( "<br>\n" );
			}
		}
		
		sb.append( "<p><b>" );
		sb.append( "Elements Not Mapped: ");
		sb.append( "</b><p>" );
		// Rows hold element name and type; a null list prints "None" and rows with an empty type
		// are skipped.
		list = _resolveComputationPointsPanel.getNotAssignedList( );
		if( list == null )
		{
			sb.append( " None .<br>" );
		}
		else
		{
			beginH = "<font=+0 color=red>";
			endH = "</font>";
			Vector v;
			String el, elt;
			for( int ii=0; ii<list.size( ); ii++ )
			{
				v = (Vector )list.get( ii );
				el = (String )v.get( 0 );
				elt = (String )v.get( 1 );

				if( elt.length( ) <= 0 )
					continue;
				elt = elementTypeString( elt );
				sb.append( elt + beginH + el + endH + " Not Mapped " );
				sb.append( "<br>\n" );
			}
		}
		
		sb.append( "<p><b>" );
		sb.append( "Computation Points Not Assigned: ");
		sb.append( "</b><p>" );
		// Each row gives a leading label in column 0 and the computation point name in column 1,
		// shown in red.
		list = _resolveComputationPointsPanel.getUnusedCpList( );
		if( list == null )
		{
			sb.append( " None .<br>" );
		}
		else
		{
			beginH = "<font=+0 color=red>";
			endH = "</font>";
			Vector v;
			for( int ii=0; ii<list.size( ); ii++ )
			{
				v = (Vector )list.get( ii );
				sb.append( ((String )v.get( 0 )) + beginH + ((String )v.get( 1 )) + endH + " Not Assigned" );
				sb.append( "<br>\n" );
			}
		}
		
		sb.append( "</html>" );
		
		// The full HTML replaces the summary panel's text each time the Summary step is entered.
		_summaryPanel.setSummaryText( sb.toString( ) );
	}
	
	protected String elementTypeString( String elt )
	{
		// Maps type keys without regard to case to display labels ending in a space so they can go
		// straight before a name; an unknown key gives an empty string.
		String eItemType = "";
		if( elt.equalsIgnoreCase( "junction" ) )
			eItemType = "Junction ";
		else if( elt.equalsIgnoreCase( "reservoir" ) )
			eItemType = "Reservoir ";
		else if( elt.equalsIgnoreCase( "diversion" ) )
			eItemType = "Diversion ";
		else if( elt.equalsIgnoreCase( "divertedoutlet" ) )
			eItemType = "Diverted Outlet ";
		else if( elt.equalsIgnoreCase( "reach" ) )
			eItemType = "Reach ";
		
		return eItemType;
	}

	/**
	 * Shows or hides the dialog; on hiding, its size and position are stored.
	 * If initialization failed, the dialog is only marked as canceled.
	 * 
	 * @param b visibility indicator
	 */
	@Override
	public void setVisible( boolean b )
	{
		// If init failed the dialog is never shown and counts as canceled, so callers checking
		// isCanceled skip the import.
		if( !_initializedOk )
		{
			_canceled = true;
			return;
		}
		
		super.setVisible( b );
		if( !b )
		{
			// On hiding, the bounds are saved to the same four properties that buildControls reads
			// on the next opening.
			ClientApp.app().putAppProp( "ImportDialog.Width", String.valueOf( getWidth() ) );
			ClientApp.app().putAppProp( "ImportDialog.Height", String.valueOf( getHeight() ) );
			ClientApp.app().putAppProp( "ImportDialog.X", String.valueOf( getX() ) );
			ClientApp.app().putAppProp( "ImportDialog.Y", String.valueOf( getY() ) );
		}
	}

}
