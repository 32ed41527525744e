/*
 * Builds plot data for the selected runs and keeps a plot window in step with it. getG2dObjects
 * gathers one variable's records from every plottable object and filters them by each run's DSS
 * output settings. It then matches them in the runs' data sets and passes the resulting references
 * to getDssList, which loads them from the workspace's remote DSS manager. Saving walks every
 * viewport scale's model-variable list, and opening rebuilds those variables onto their saved
 * viewport and scale through configurePlotVariables. _dontPlot and _doNotPlotList are shared: each
 * build clears them first and getG2dObjects fills them, and the turned-off message is read from
 * them afterwards.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.appInterface.AppDaddy;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.HecG2dDialog;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.event.PlotTypeChangedEvent;
import hec.event.PlotTypeListener;
import hec.geometry.Scale;
import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dTimeSeriesLine;
import hec.gfx2d.PlotType;
import hec.gfx2d.Viewport;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DataReference;
import hec.heclib.dss.Group;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.DSSPathString;
import hec.model.ModelVariable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.properties.HECProperties;
import hec.refresh.RefreshEvent;
import hec.rss.model.Element;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssRun;
import hec.rss.plugins.model.AltPluginData;
import hec.watershed.res.model.PlottableObject;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSData;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSDataFactory;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeries;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeriesCollection;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeriesGlyph;

import rma.util.RMAIO;

/**
 * Dialog that plots PriroVan run results: it turns each model variable into DSS-backed plot objects
 * for the selected runs, skips records a run's alternative does not write to DSS, and saves or
 * opens plot types.
 */
public class PlotDialog extends HecG2dDialog implements RssModelVariableConstants
{
	private static final FluentLogger logger = FluentLogger.forEnclosingClass();
	/**
	 * Title text without any time stamp; refresh appends either the current time or a not-current
	 * note to it.
	 */
	String basePlotTitle = "";
	/**
	 * getTSDataList reads this without a null check, so it must be set before any plot data is
	 * built.
	 */
	private Vector<RssRun> _rssRuns; 
	private JMenu _plotMenu;
	private Vector _tsDataVec;	
	private EventListenerList _listenerList = new EventListenerList();
	/**
	 * Set once the no-runs message has been shown; while it is true setVisible(true) does nothing,
	 * and hiding the dialog clears it.
	 */
	private boolean _noRunsSelected = false;
	/**
	 * Counts record/run pairs skipped because that run's alternative does not write the record;
	 * any value above zero produces the turned-off notice.
	 */
	private int _dontPlot = 0;
	/**
	 * Holds one name/parameter label per skipped pair, so a record skipped by two runs appears
	 * twice.
	 */
	private ArrayList _doNotPlotList = new ArrayList();
	/**
	 * Last window passed to plotTimeWindow, with _offSet; openPlotType reapplies both after
	 * loading a plot type.
	 */
	private RunTimeWindow _saveRunTimeWindow = null;
	private String _windowName= "";
	private int _offSet;
	JCheckBoxMenuItem mRefreshMenuItem;
	private JCheckBoxMenuItem _showStatsButton;
	/**
	 * Mirrors the Live Display check box; refresh only reloads data while this is true.
	 */
	boolean mRefreshPlots = false;

	public PlotDialog( Frame parent, String title, boolean modal )
	{
		super( parent, title, modal );
		basePlotTitle = title;
		// A base title "Flow" shown at 2:05 PM gives "Flow- 2:05PM".
		setTitle(dateTimeTitleFormat(basePlotTitle));

		// Closing the window goes through closeDialog, so the dialog is disposed and the no-runs
		// flag is cleared.
		addWindowListener( new WindowAdapter() 
		{
			@Override
			public void windowClosing( WindowEvent e ) 
			{
				closeDialog();
			}
		});
	}

	public PlotDialog( Frame parent, String title, boolean modal, Group pun ) 
	{
		super( parent, title, modal, pun );

		addWindowListener( new WindowAdapter() 
		{
			@Override
			public void windowClosing( WindowEvent e ) 
			{
				closeDialog();
			}
		});
	}

	public PlotDialog( Frame parent, String title, boolean modal, Vector plotObjects, Vector rssRuns, String timeWindow ) 
	{
		super( parent, title, modal );

		addWindowListener( new WindowAdapter() 
		{
			@Override
			public void windowClosing( WindowEvent e ) 
			{
				closeDialog();
			}
		});

		// Runs and time window are set first because getG2dObjects reads _rssRuns and _timewindow.
		setRssRuns( rssRuns );
		// Skip tracking is cleared so the notice below covers only this build.
		_dontPlot = 0;
		_doNotPlotList = new ArrayList();
		setTimeWindow( timeWindow );
		Vector modelVariables = new Vector();

		// Default variables of all plot objects are pooled without removing duplicates, and each
		// entry is later looked up across every plot object.
		for ( int i = 0; i < plotObjects.size(); i++ ) 
		{
			modelVariables.addAll( ((PlottableObject)plotObjects.get( i )).getDefaultModelVariables() );
		}

		Collections.sort( modelVariables );
		// Must precede getG2dObjects, which returns an empty vector while _plotObjs is null.
		setPlotObjects( plotObjects );
		Vector g2dObjects = new Vector();

		for ( int i = 0; i < modelVariables.size(); i++ ) 
		{
			g2dObjects.addAll( getG2dObjects( (ModelVariable)modelVariables.get( i ) ) );
		}

		// The shared factory is reset before line properties are assigned to this batch of
		// objects.
		DataTypeFactory.getFactory().reset();
		_gfxPanel.buildComponents( g2dObjects, DataTypeFactory.getFactory().getLineProperties( g2dObjects ) );

		// Each glyph's model variable is added to its scale, once where the runs' curves share it,
		// because savePlotType reads scale.getModelVariables() to decide what to write.
		for ( int i = 0; i < _gfxPanel.getViewportVector().size(); i++ ) 
		{
			Viewport viewport = (Viewport)_gfxPanel.getViewportVector().get( i );

			for ( int j = 0; j < viewport.getGlyphVector().size(); j++ ) 
			{
				G2dGlyph glyph = (G2dGlyph)viewport.getGlyphVector().get( j );
				Scale scale = glyph.getScale();
				G2dObject g2dObject = glyph.getG2dObject();

				if ( ( g2dObject instanceof SimpleDSSData ) ) 
				{
					ModelVariable modelVariable = ( (SimpleDSSData)g2dObject ).getModelVariable();

					if ( ( modelVariable != null ) && !scale.getModelVariables().contains( modelVariable ) ) 
					{
						scale.getModelVariables().add( modelVariable );
					}
				}
			}
		}

		// The pop-up appears only when no variable produced any data; otherwise skipped records
		// are just logged and printed to the main frame.
		if ( _dontPlot > 0 ) 
		{
			String doNotPlotText = "";

			// Each label is indented by five spaces and ends with a newline, so "Res1/Flow"
			// becomes "     Res1/Flow\n".
			for ( int i = 0; i < _doNotPlotList.size(); i++ ) 
			{
				doNotPlotText = doNotPlotText + "     " + _doNotPlotList.get( i ) + "\n";
			}

			if ( g2dObjects.size() == 0 )
				JOptionPane.showMessageDialog( RSS.frame(), 
						"The DSS Output Data for the following DSS records may be turned \n" + 
						"Off in the Alternative Editor's DSS Output tab:\n" + doNotPlotText, 
						"DSS Output Data Turned Off", JOptionPane.INFORMATION_MESSAGE );

			logger.atInfo().log( "\nThe Dss Output Data in the Alterantive Editors Dss Output tb may be turned off for: %s\n", doNotPlotText );
			( (RssFrame)AppDaddy.getFrame() ).printMessage( " \nThe Dss Output Data in the Alternative Editor's DSS Output tab may be turned off for: \n" + 
					doNotPlotText );
		}
	}

	@Override
	public void makeMenus() 
	{
		super.makeMenus();
		jConfigurePlotLayout.setVisible( false );


		_plotMenu = new JMenu( "Plot" );
		_plotMenu.setMnemonic( 'P' );
		JMenuItem selectVar = new JMenuItem( "Select Variables ...", 83 );
		selectVar.addActionListener( this );
		_plotMenu.add( selectVar );
		_plotMenu.addSeparator();
		JMenuItem save = new JMenuItem( "Open Plot Type ...", 79 );
		save.addActionListener( this );
		_plotMenu.add( save );
		JMenuItem open = new JMenuItem( "Save Plot Type ...", 80 );
		open.addActionListener( this );
		_plotMenu.add( open );

		// Menus to the right of Edit are detached from the end so Plot can be added directly after
		// Edit; if no Edit menu exists, every menu is moved and Plot becomes the first.
		Vector menusToMove = new Vector();

		int numMenus = jmb.getMenuCount();
		for ( int i = numMenus-1 ; i >= 0; i-- ) 
		{
			JMenu aMenu = jmb.getMenu( i );
			String menuLabel = aMenu.getText();
			if(menuLabel.equals("Edit")){
				break;
			}

			jmb.remove( aMenu );
			menusToMove.add( aMenu );
		}

		jmb.add( _plotMenu );

		for ( int i = 0; i < menusToMove.size(); i++ ) 
		{
			jmb.add( (JMenu)menusToMove.get( i ) );
		}

		JMenuItem refreshMI = new JMenuItem( "Refresh" );
		refreshMI.addActionListener( this );
		_viewMenu.add( refreshMI );


		_viewMenu.addSeparator();

		// This listener only flips mRefreshPlots; refresh reads that flag on each event.
		mRefreshMenuItem = new JCheckBoxMenuItem( "Live Display..." );
		mRefreshMenuItem.addActionListener( new ActionListener() 
		{
			@Override
			public void actionPerformed( ActionEvent ae )
			{
				mRefreshPlots = mRefreshMenuItem.isSelected();
			}
		});
		_viewMenu.add( mRefreshMenuItem );


		// Starts hidden; configurePlotVariables makes it visible once a viewport holds statistics.
		_showStatsButton = new JCheckBoxMenuItem( "Show Statistics" );
		_viewMenu.add( _showStatsButton );
		_showStatsButton.setSelected( false );
		_showStatsButton.setVisible( false );
		_showStatsButton.addActionListener( this );
	}

	public void setRssRuns( Vector rssRuns )
	{
		_rssRuns = rssRuns;
	}

	/**
	 * Items are dispatched by label text, so a label changed in makeMenus must be changed here
	 * too. Labels that match nothing fall through to the base dialog. The source is cast to
	 * JMenuItem, so other event sources would throw.
	 */
	@Override
	public void actionPerformed( ActionEvent ae ) 
	{
		JMenuItem source = (JMenuItem)ae.getSource();
		String itemText = source.getText();

		if ( "Select Variables ...".equals( itemText ) ) 
		{
			selectModelVariables();
			return;
		}
		else if ( "Save Plot Type ...".equals( itemText ) ) 
		{
			savePlotType();
			return;
		}
		else if ( "Open Plot Type ...".equals( itemText ) ) 
		{
			openPlotType();
			return;
		}
		else if ( "Refresh".equals( itemText ) )
		{
			refreshPlot();
			return;
		}
		else if ( "Show Statistics".equals( itemText ) )
		{
			_gfxPanel.showStatistics( _showStatsButton.isSelected() );
			return;
		}

		super.actionPerformed( ae );
	}

	/**
	 * Hides the Plot menu when there is nothing to pick variables from; _plotMenu must already
	 * exist when this is called.
	 */
	public void setPlotObjects( Vector plotObjects ) 
	{
		if ( plotObjects == null || plotObjects.isEmpty() ) 
			_plotMenu.setVisible( false );
		else 
			_plotMenu.setVisible( true );

		_plotObjs = plotObjects;
	}

	/**
	 * Seeds the picker with the plot objects and the current viewports; does nothing until plot
	 * objects are set.
	 */
	void selectModelVariables()
	{
		if ( _plotObjs == null ) 
			return;

		SelectPlotVariablesJDialog dialog = new SelectPlotVariablesJDialog( this );
		dialog.setAvailablePlotObjects( _plotObjs );
		dialog.setSelectedViewports( _gfxPanel.getViewportVector() );
		dialog.setVisible( true );
	}

	void openPlotType() 
	{
		// The third argument is 0 here and 1 in savePlotType, which opens the same dialog for
		// saving.
		OpenPlotTypeDialog dialog = new OpenPlotTypeDialog( this, true, 0 );
		dialog.setTitle( "Open Plot Type ..." );
		dialog.setFileManager( (RmiFileManager)ClientApp.app().getFileManager().getRemote() );
		dialog.setElementTypes( getElementTypes() );
		dialog.setSubDirectory( ClientApp.app().getAppType() );

		Vector fileFilters = new Vector();
		fileFilters.add( "*.plotType" );
		dialog.setFileFilters( fileFilters );
		dialog.setShowFileExtensions( false );

		dialog.setVisible( true );

		if ( dialog.isCanceled() ) 
			return;

		Identifier identifier = dialog.getIdentifier();

		if ( identifier == null ) 
			return;

		// A name without the extension gets it appended, e.g. "flows" becomes "flows.plotType".
		if ( !identifier.getPath().endsWith( ".plotType" ) )
		{
			identifier.setPath( identifier.getPath() + ".plotType" );
		}

		// The panel stays hidden while it is rebuilt. Afterwards the last window set through
		// plotTimeWindow is reapplied with its offset and a fixed window name, and every series is
		// reloaded.
		_gfxPanel.setVisible( false );
		openPlotType( identifier );
		_gfxPanel.setVisible( true );

		if ( _saveRunTimeWindow != null )
			plotTimeWindow( _saveRunTimeWindow, _offSet, "Time of Simulation");

		refreshPlot();
	}

	/**
	 * Returns quietly when no file is resolved, the read fails or panel properties are missing;
	 * exceptions from reading or configuring are logged and swallowed.
	 */
	public void openPlotType( Identifier identifier ) 
	{
		Identifier openIdentifier = getOpenIdentifier( identifier, null, false );

		if ( openIdentifier == null ) 
			return;

		HecFile file = openIdentifier.getFile();

		if ( file == null ) 
			return;

		PlotType plotType = new PlotType();
		try
		{
			if ( !( plotType.readFile( openIdentifier ) ) || ( plotType.getPanelProperties() == null ) ) 
			{
				logger.atInfo().log( "openPlotType: failed to read %s correctly", identifier.getPath() );
				return;
			}

			configurePlot( plotType );
		}
		catch (Exception e)
		{
			logger.atInfo().log( "openPlotType: error reading %s Error %s", identifier.getPath(), e );
		}

	}

	/**
	 * Records the window and offset so openPlotType can reapply them, and turns statistics off
	 * after the base class replots.
	 */
	@Override
	public void plotTimeWindow(RunTimeWindow rtw, int offSet, String windowName)
	{
		_saveRunTimeWindow = rtw;
		_offSet = offSet;
		_windowName = windowName;
		super.plotTimeWindow( rtw, offSet, windowName );
		_gfxPanel.showStatistics( false );
	}

	/**
	 * Stream form of openPlotType that reports success. It returns false for a null reader,
	 * unreadable content, missing panel properties, an exception, or a failed variable
	 * configuration.
	 */
	public boolean openPlotType( BufferedReader aReader ) 
	{
		if ( aReader == null ) 
			return false;

		PlotType plotType = new PlotType();
		try {
			if ( !( plotType.readFile( aReader ) ) || ( plotType.getPanelProperties() == null ) ) {
				logger.atInfo().log( "openPlotType: failed to read plot type correctly" );
				return false;
			}
			return configurePlot( plotType );
		}
		catch ( Exception e )
		{
			logger.atInfo().log( "openPlotType: error reading plot type Error %s", e );
		}

		return false;
	}

	boolean configurePlot( PlotType aPlotType ) 
	{
		// The panel layout is applied first because configurePlotVariables then places variables
		// into its viewports and scales by index.
		_gfxPanel.configurePanel( aPlotType.getPanelProperties() );
		boolean didItWork = configurePlotVariables( aPlotType.getPlotVariables() );
		repaint();

		return didItWork;
	}

	/**
	 * Returns false only when records were skipped and the last variable handled produced no data;
	 * otherwise true, including when variables were dropped for bad indexes.
	 */
	boolean configurePlotVariables( Vector plotVariables ) 
	{
		Vector g2dObjects = new Vector();
		_dontPlot = 0;
		_doNotPlotList = new ArrayList();

		DataTypeFactory.getFactory().reset();

		for ( int i = 0; i < plotVariables.size(); i++ ) 
		{
			ModelVariable modelVariable = (ModelVariable)plotVariables.get( i );

			// With no runs, the message is shown and the loop stops, so no variable is plotted.
			// The flag it sets also keeps setVisible from showing the dialog.
			if ( _rssRuns == null ) 
			{
				noRunsSelectedMessage( "PriroVan" );
				break;
			}

			int numberOfRuns = _rssRuns.size();

			if ( numberOfRuns <= 0 ) 
			{
				noRunsSelectedMessage( "PriroVan" );
				break;
			}

			g2dObjects = getG2dObjects( modelVariable );

			// A variable whose saved viewport index lies outside the panel is skipped, e.g. index
			// 3 on a two-viewport panel; its data was already built and still counts as the last
			// result.
			int viewportIndex = modelVariable.getViewportIndex();

			if ( viewportIndex < 0 )
				continue;

			if ( viewportIndex >= _gfxPanel.getViewportVector().size() )
			{
				continue;
			}

			Viewport viewport = (Viewport)_gfxPanel.getViewportVector().get( viewportIndex );

			if ( viewport == null )
				continue;

			Scale scale = null;
			// A scale index of -1 uses the viewport's default scale. Any other index must lie
			// within the scale vector or Vector.get throws. A variable with an explicit scale index
			// is added to that scale before the empty-data check so it is still saved with the plot type.
			if(modelVariable.getScaleIndex() != -1)
			{
				scale = (Scale)viewport.getScaleVector().get( modelVariable.getScaleIndex() );

				if ( scale != null )
					scale.getModelVariables().add( modelVariable );
			}
			if ( ( g2dObjects == null ) || g2dObjects.isEmpty() ) 
				continue;




			// The system property PlotWindow.OldEnsemblePlot chooses the path that assigns line
			// properties to the whole batch at once. Otherwise they are computed per object.
			boolean oldEnsemblePlot = Boolean.getBoolean( "PlotWindow.OldEnsemblePlot" );

			if ( oldEnsemblePlot )
			{
				List defaultProperties = DataTypeFactory.getFactory().getLineProperties( g2dObjects, getParamFromModelVariable( modelVariable ) );

				for ( int k = 0; k < g2dObjects.size(); k++ ) 
				{
					if ( scale != null )
					{
						viewport.addG2dObject( (G2dObject)g2dObjects.get( k ), (G2dLineProperties)defaultProperties.get( k ), scale );
					}
					else
					{
						viewport.addG2dObject( (G2dObject)g2dObjects.get( k ), (G2dLineProperties)defaultProperties.get( k ) );
					}
				}
			}
			else
			{
				int ensembleSize = g2dObjects.size();

				for ( int k = 0; k < ensembleSize; k++ ) 
				{
					G2dLineProperties plotLineProps = DataTypeFactory.getFactory().getLineProperties( (SimpleDSSData)g2dObjects
							.get( k ), getParamFromModelVariable( modelVariable ), true );
					G2dObject g2dObject = (G2dObject)g2dObjects.get( k );

					if ( ( g2dObject instanceof SimpleDSSTimeSeriesCollection ) )
					{
						SimpleDSSTimeSeriesCollection collection = (SimpleDSSTimeSeriesCollection)g2dObjects.get( k );
						// Ensemble transparency uses n = curve count minus five and integer
						// division: 25 curves give 90-80/20 = 86, 7 curves give 90-40 = 50, and 6
						// or fewer curves give 90.
						int iArrayLenNG = collection.getCurveCount() - 5;

						if ( iArrayLenNG > 1 )
						{
							plotLineProps._lineTransparency = ( 90 - 80 / iArrayLenNG );
						}
						else
						{
							plotLineProps._lineTransparency = 90;
						}
					}
					else if ( ( g2dObject instanceof SimpleDSSTimeSeries ) ) 
					{
						SimpleDSSTimeSeries data = (SimpleDSSTimeSeries)g2dObject;
						// Empty single series are logged and not added to the viewport.
						if ( data.numberValues == 0 )
						{
							logger.atInfo().log( "Failed to load time series for %s, DSS Info=%s", data.getName(), data.getDSSIdentifer() );
							continue;
						}
					}

					if ( scale != null )
					{
						viewport.addG2dObject( g2dObject, plotLineProps, scale );
					}
					else
					{
						viewport.addG2dObject( g2dObject, plotLineProps );
					}
				}
			}
			// A variable on the default scale is recorded on the scale its glyph was given.
			if ( scale == null )
			{
				for ( int k = 0; k < viewport.getGlyphVector().size(); k++ )
				{
					G2dGlyph glyph = (G2dGlyph)viewport.getGlyphVector().get( k );
					Scale glyphScale = glyph.getScale();

					if ( ( glyphScale != null ) && g2dObjects.contains( glyph.getG2dObject() ) )
					{
						if ( !glyphScale.getModelVariables().contains( modelVariable ) )
							glyphScale.getModelVariables().add( modelVariable );
						break;
					}
				}
			}
			// The statistics menu item is only ever made visible here, never hidden again by this
			// method.
			if ( viewport.containsStatistics() )
				_showStatsButton.setVisible( true );
		}

		if ( _dontPlot > 0 ) 
		{
			String doNotPlotText = "";
			for ( int i = 0; i < _doNotPlotList.size(); i++ ) 
			{
				doNotPlotText = doNotPlotText + "     " + _doNotPlotList.get( i ) + "\n";
			}

			// g2dObjects holds only the last variable's data here, so the pop-up and the false
			// result depend on that variable alone.
			if ( ( g2dObjects == null ) || g2dObjects.isEmpty() ) 
			{
				JOptionPane.showMessageDialog( RSS.frame(), 
						"The DSS Output Data for the following DSS records may be turned \n" + 
								"Off in the Alternative Editor's DSS Output tab:\n" + doNotPlotText, 
								"DSS Output Data Turned Off", JOptionPane.INFORMATION_MESSAGE );

				logger.atInfo().log( "\nThe Dss Output Data in the Alterantive Editors Dss Output tb may be turned off for: %s \n", doNotPlotText );
				( (RssFrame)AppDaddy.getFrame() ).printMessage( " \nThe Dss Output Data in the Alterantive Editor's Dss Output tb may be turned off for: \n" + doNotPlotText );
				return false;
			}
			else
			{
				logger.atInfo().log( "\nThe Dss Output Data in the Alterantive Editors Dss Output tb may be turned off for: %s \n", doNotPlotText );
				( (RssFrame)AppDaddy.getFrame() ).printMessage( " \nThe Dss Output Data in the Alterantive Editor's Dss Output tb may be turned off for: \n" + 
						doNotPlotText );
			}
		}

		// Every viewport is handed to the legend again after the rebuild; the loop does nothing
		// when the panel has no legend.
		for ( int i = 0; ( _gfxPanel.getLegendPanel() != null ) && ( i < _gfxPanel.getViewportVector().size() ); i++ ) 
		{
			_gfxPanel.getLegendPanel().addViewport( (Viewport) _gfxPanel.getViewportVector().get( i ) );
		}

		return true;
	}

	/**
	 * A param id of -1 returns the name qualifier alone, which may be null. Otherwise the
	 * parameter string is returned, suffixed with "-" and the qualifier when one exists, so P with
	 * qualifier Q gives "P-Q".
	 */
	public String getParamFromModelVariable( ModelVariable var )
	{
		if ( var.getParamId() == -1 )
			return var.getNameQualifier();
		else
		{
			String param = Parameter.getParamString( var.getParamId() );

			if ( var.getNameQualifier() != null )
			{
				param = param + "-" + var.getNameQualifier();
			}

			return param;
		}
	}

	/**
	 * Nothing is saved until plot objects are set; the chosen name is passed to
	 * savePlotType(Identifier).
	 */
	void savePlotType() 
	{
		if ( _plotObjs == null ) 
			return;

		OpenPlotTypeDialog dialog = new OpenPlotTypeDialog( this, true, 1 );
		dialog.setTitle( "Save Plot Type ..." );
		dialog.setFileManager( (RmiFileManager)ClientApp.app().getFileManager().getRemote() );
		dialog.setSubDirectory( ClientApp.app().getAppType() );
		dialog.setElementTypes( getElementTypes() );

		Vector fileFilters = new Vector();
		fileFilters.add( "*.plottype" );
		dialog.setFileFilters( fileFilters );
		dialog.setVisible( true );

		if ( dialog.isCanceled() ) 
			return;

		Identifier identifier = dialog.getIdentifier();

		if ( identifier == null ) 
			return;

		savePlotType( identifier );
	}

	/**
	 * Saves every model variable recorded on any scale. Each is stamped with the index of the
	 * viewport it now sits in, so it reopens there.
	 */
	private void savePlotType( Identifier aIdentifier ) 
	{
		// ORs together the element type ids of all saved variables and is prefixed to the file
		// name; mask 5 and name "flows" give "5-flows" in the same directory.
		int mask = 0;
		Vector variables = new Vector();

		for ( int viewportNum = 0; viewportNum < _gfxPanel.getViewportVector().size(); viewportNum++ )
		{
			Viewport viewport = (Viewport)_gfxPanel.getViewportVector().get( viewportNum );

			for ( int scaleNum = 0; scaleNum < viewport.getScaleVector().size(); scaleNum++ )
			{
				Scale scale = (Scale)viewport.getScaleVector().get( scaleNum );
				scale.getAxis( 1 );
				Vector modelVariables = scale.getModelVariables();

				if ( ( modelVariables == null ) || modelVariables.isEmpty() )
					continue;

				for ( int modelVarNum = 0; modelVarNum < modelVariables.size(); modelVarNum++ ) 
				{
					ModelVariable variable = (ModelVariable)modelVariables.get( modelVarNum );
					// The index is written into the variable instances the scales hold, so those
					// live objects change too.
					variable.setViewportIndex( viewportNum );

					mask |= Element.getElementTypeIdFromVariable( variable );
				}

				variables.addAll( modelVariables );
			}

		}
		String filePortion = RMAIO.getFileFromPath( aIdentifier.getPath() );
		aIdentifier.setPath( RMAIO.getDirectoryFromPath( aIdentifier.getPath() )+ 
				"/" + String.valueOf( mask ).concat( "-" ).concat( filePortion ));
		Identifier openIdentifier = getOpenIdentifier( aIdentifier, ".plotType", true );

		if ( openIdentifier == null ) 
			return;

		HecFile file = openIdentifier.getFile();

		if ( file == null ) 
			return;

		BufferedWriter buffWriter = file.getBufferedWriter();

		// Saving stops when the file offers no writer, although writeFile itself is given the
		// identifier.
		if ( buffWriter == null ) 
			return;

		G2dPanelProp panelProperties = _gfxPanel.getProperties();

		PlotType mPlotType = new PlotType();
		mPlotType.setName( aIdentifier.getName() );
		mPlotType.setPlotVariables( variables );
		mPlotType.setPanelProperties( panelProperties );

		try {
			mPlotType.writeFile( openIdentifier );
		}
		catch ( Exception e )
		{
			logger.atInfo().log( "Error writing PlotType %s", e.getMessage() );
		}

		// Listeners are notified even when writing threw, since that exception is only logged.
		firePlotTypesChanged( 0 );
	}

	/**
	 * Records from every plottable object are filtered by each run's DSS output settings and
	 * matched in the runs' data sets. They become DSS references, carrying ensemble collection IDs
	 * where a computing plugin supplies them, and getDssList then loads them.
	 */
	Vector<G2dData> getG2dObjects( ModelVariable modelVariable ) 
	{
		Vector records = new Vector();

		if ( modelVariable == null ) 
			return new Vector<G2dData>();

		if ( _plotObjs == null ) 
			return new Vector<G2dData>();

		for ( int i = 0; i < _plotObjs.size(); i++ ) 
		{
			Object currentPlotObj = _plotObjs.get( i );

			if ( ( currentPlotObj instanceof PlottableObject ) ) 
			{
				PlottableObject plotObj = (PlottableObject)currentPlotObj;

				if ( plotObj != null ) 
					plotObj.getTSRecords( modelVariable, records, _rssRuns );
			}
		}

		Vector dataRefs = new Vector();
		int gmtOffset = 0;

		// Raw offset in whole hours, truncated toward zero: -18000000 ms gives -5 and -12600000 ms
		// gives -3.
		if ( ( ClientApp.app() != null ) && ( ClientApp.Workspace() != null ) ) 
			gmtOffset = ClientApp.Workspace().getWatershedTimeZone().getRawOffset() / 3600000;

		Vector tsDataVec = getTSDataList( modelVariable );

		if ( _rssRuns != null ) 
		{
			int numberOfRuns = _rssRuns.size();

			Vector validRecords = new Vector();
			// A record is kept if any run writes it. Every run that does not write it adds one to
			// _dontPlot and one label, so a record can be both reported as skipped and plotted.
			for ( int i = 0; i < numberOfRuns; i++ ) 
			{
				RssRun run = _rssRuns.get( i );

				for ( int j = 0; j < records.size(); j++ )
				{
					if ( run.getAlternative().getWriteDSSOutputDataTable().writeRecord( (TSRecordProxy)records.get( j ) ) )
					{
						if ( !( validRecords.contains( records.get( j ) ) ) )
						{
							validRecords.add( (TSRecordProxy)records.get( j ) );
						}
					}
					else
					{
						_dontPlot += 1;
						String theCalledAlternativeWas = ( (TSRecordProxy)records.get( j ) ).getName();

						// Names starting with "~" are key strings and are replaced by the name the
						// run's system gives for that key.
						if ( theCalledAlternativeWas.startsWith( "~" ) )
						{
							theCalledAlternativeWas = run.getAlternative().getSystem().getNameForKeyString( theCalledAlternativeWas );
						}

						_doNotPlotList.add( theCalledAlternativeWas + "/" + ((TSRecordProxy)records.get( j )).getParamName() );
					}
				}
			}

			for ( int j = 0; j < validRecords.size(); j++ )
			{
				TSRecordProxy record = (TSRecordProxy)validRecords.get( j );
				if ( record == null )
					continue;

				// Each kept record is looked up in every data set by name and variable id, so one
				// record can yield a reference per run and data source.
				for ( int k = 0; k < tsDataVec.size(); k++ ) 
				{
					TSDataSet tsDataSet = (TSDataSet)tsDataVec.get( k );
					TSRecord tsRecord = tsDataSet.getTSRecord( record.getName(), record.getVariableId() );

					if ( tsRecord != null ) 
					{
						List ensembleIDs = new ArrayList();
						DSSPathname pathname = new DSSPathname();
						String filename = tsRecord.getDSSFilename();
						String path = tsRecord.getDSSPathname();
						pathname.setPathname( path );
						// The D part is cleared only in the parsed copy used for ensemble paths;
						// the single-series branch uses the original path unchanged.
						pathname.setDPart( "" );        
						String fPart = pathname.getFPart();

						// The F part is matched to run names ignoring case. For a matching run
						// whose alternative has plugins and does not use yield analysis, the first
						// plugin that computes supplies collection IDs for the run's start time.
						for ( int m = 0; m < _rssRuns.size(); m++ )
						{
							if ( fPart.equalsIgnoreCase( _rssRuns.get( m ).getName() ) )
							{
								RssRun theRun = _rssRuns.get( m );
								if ( ( theRun.getAlternative().getPluginDataList() != null ) && !( theRun.getAlternative().getPluginDataList().isEmpty() ) )
								{
									if ( !( theRun.getAlternative().useYieldAnalysis() ) )
									{
										List pluginList = theRun.getAlternative().getPluginDataList();
										for ( int f = 0; f < pluginList.size(); f++ )
										{
											AltPluginData plugin = (AltPluginData)pluginList.get( f );
											if ( plugin.useCompute() )
											{
												ensembleIDs = plugin.getCollectionNumbers( theRun.getAlternative(), theRun.getRunTimeWindow().getStartTime() );
												break;
											}
										}
									}
								}
							}
						}

						// Without collection IDs, the original path becomes a plain single-series
						// reference.
						if ( ( ensembleIDs == null ) || ensembleIDs.isEmpty() ) 
						{
							DataReference dataRef = new ModelVariableDataReference( path, filename, modelVariable );
							dataRef.setGmtOffset( gmtOffset );
							dataRefs.add( dataRef );
						}
						else
						{
							// Otherwise the first collection ID is set into the path. Variable id
							// 76 plots only that member and stops scanning further data sets for
							// this record, while other variables carry the full ID list.
							pathname.setCollectionSequence( (String)ensembleIDs.get( 0 ) );

							if ( record.getVariableId() == 76 )
							{
								pathname.setCollectionSequence( (String)ensembleIDs.get( 0 ) );
								DataReference dataRef = new ModelVariableDataReference( pathname.getPathname(), filename, modelVariable );
								dataRef.setGmtOffset( gmtOffset );
								dataRefs.add( dataRef );
								break;
							}
							DataReference dataRef = new ModelVariableDataReference( pathname.getPathname(), filename, modelVariable, ensembleIDs );
							dataRef.setGmtOffset( gmtOffset );
							dataRefs.add( dataRef );
						}
					}
				}
			}
		}

		// Data is read over the dialog's _timewindow, which the caller sets through setTimeWindow.
		return getDssList( dataRefs, _timewindow );
	}

	public void setTSDataList( Vector tsDataVec ) 
	{
		_tsDataVec = tsDataVec;
	}

	public G2dPanel getG2dPanel() 
	{
		return _gfxPanel;
	}

	public void addPlotTypeListener( PlotTypeListener listener ) 
	{
		_listenerList.add( PlotTypeListener.class, listener );
	}

	public void removePlotTypeListener( PlotTypeListener listener ) 
	{
		_listenerList.remove( PlotTypeListener.class, listener );
	}

	/**
	 * Listeners are called last-added first. A single event object is shared by all of them and
	 * created only if at least one exists.
	 */
	protected void firePlotTypesChanged( int flavor ) 
	{
		Object[] listeners = _listenerList.getListeners( PlotTypeListener.class );
		PlotTypeChangedEvent event = null;

		for ( int i = listeners.length - 1; i >= 0; i-- ) 
		{
			if ( event == null ) 
				event = new PlotTypeChangedEvent( this, flavor );

			( (PlotTypeListener)listeners[i] ).plotTypesChanged( event );
		}
	}

	/**
	 * Per run, picks data sets by the variable's data-set id: 1 gives input, 0 gives regular
	 * output and observed, 2 unregulated output, and 3 the cum-loc output. Ids 4 and 5 add
	 * nothing, other ids are logged, and null runs or data sets are skipped.
	 */
	Vector<TSDataSet> getTSDataList( ModelVariable modelVariable ) 
	{
		Vector tsDataVec = new Vector();

		if ( modelVariable == null ) 
			return tsDataVec;

		// _rssRuns must be non-null here; an empty run list yields an empty vector.
		int numberOfRuns = _rssRuns.size();

		if ( numberOfRuns <= 0 ) 
			return tsDataVec;

		int dataSetId = modelVariable.getDataSetId();
		TSDataSet tsDataSet;
		for ( int i = 0; i < numberOfRuns; i++ ) 
		{
			RssRun run = _rssRuns.get( i );

			if ( run == null ) 
				continue;

			switch ( dataSetId )
			{
			case 1:
				if ( ( tsDataSet = run.getInputTSData() ) != null ) 
					tsDataVec.addElement( tsDataSet );
				break;
			case 0:
				if ( ( tsDataSet = run.getRegOutputTSData() ) != null ) 
					tsDataVec.addElement( tsDataSet );

				if ( ( tsDataSet = run.getObservedTSData() ) != null ) 
					tsDataVec.addElement( tsDataSet );
				break;
			case 2:
				if ( ( tsDataSet = run.getUnregOutputTSData() ) != null ) 
					tsDataVec.addElement( tsDataSet );
				break;
			case 3:
				if ( ( tsDataSet = run.getCumLocOutputTSData() ) != null ) 
					tsDataVec.addElement( tsDataSet );
				break;
			case 4:
			case 5:
				break;
			default:
				logger.atInfo().log( "getTSDataList: unknown source type %s", dataSetId );
			}
		}

		logger.atInfo().log( "getTSDataList: got %d records", tsDataVec.size() );

		return tsDataVec;
	}

	private void noRunsSelectedMessage( String runType )
	{
		JOptionPane.showMessageDialog( ClientApp.frame(), 
				"No Runs selected or no selected Runs contain " + runType + " models",
				"No Runs Found", JOptionPane.INFORMATION_MESSAGE );
		// This flag keeps setVisible(true) from showing the dialog until it has been hidden once.
		_noRunsSelected = true;
	}

	/**
	 * Loads each ModelVariableDataReference through a factory bound to the workspace's remote DSS
	 * manager and ignores other reference types. Load errors and empty results are logged and
	 * skipped, so the result can be shorter than the input; without a manager it is empty.
	 */
	public Vector getDssList( Vector dataRefs, String aTimeWindow ) 
	{
		Vector dssList = new Vector();

		if ( dataRefs == null ) 
			return dssList;

		DSSManager dssMgr = null;

		try {
			dssMgr = (DSSManager)ClientApp.Workspace().getData().getDSSFileManager().getRemote();
		} catch ( Exception e) {
			logger.atInfo().log( "getDssList: failed to get dssfilemanager %s", e );
		}

		if ( dssMgr == null ) 
			return dssList;

		SimpleDSSDataFactory factory = new SimpleDSSDataFactory( dssMgr );
		boolean saveReferenceData = false;
		// Reference results are added only when both the computeTesting system property and the
		// application property computeTestingEnabled are true.
		if ( Boolean.getBoolean( "computeTesting" ) )
		{
			HECProperties props = ClientApp.app().getProperties();
			if ( props != null ) 
			{
				String prop = props.getProp( "computeTestingEnabled" );
				saveReferenceData = Boolean.parseBoolean( prop );
			}
		}

		for ( int i = 0; i < dataRefs.size(); i++ ) 
		{
			if ( ( dataRefs.get( i ) instanceof ModelVariableDataReference ) ) 
			{
				DataReference ref = (DataReference)dataRefs.get( i );
				logger.atInfo().log( "ref.getFilename = %s ref.getPath = %s", ref.getFilename(), ref.getPath() );
				SimpleDSSData data = null;
				try
				{
					data = factory.newSimpleDSSData( ref.getFilename(), ref.getPath(), aTimeWindow, ((ModelVariableDataReference)dataRefs.get( i )).getCollections() );

					if ( ( data != null ) && ( ref instanceof ModelVariableDataReference ) ) 
						data.setModelVariable( ((ModelVariableDataReference)ref).getModelVariable() );
				} 
				catch ( Exception e )
				{
					logger.atInfo().log( "getDssList: error getting data for %s:%s", ref.getFilename(), ref.getPath() );
					continue;
				}
				
				if ( ( data != null ) && ( data.size() > 0 ) ) 
				{
					// The offset is in whole hours as computed in getG2dObjects.
					data.setGmtOffset( ref.getGmtOffset() );
					dssList.add( data );
				}
				else
				{
					logger.atInfo().log( "failed to get data for %s:%s", ref.getFilename(), ref.getPath() );
				}
			}
		}
		
		if ( saveReferenceData )
		{
			for ( int i = 0; i < dataRefs.size(); i++ ) 
			{
				DataReference ref = (DataReference)dataRefs.get( i );

				// Only references into files whose names end in simulation.dss get a companion,
				// read from the same path in referenceResults/rss under that file's directory.
				if ( ref.getFilename().endsWith( "simulation.dss" ) )
				{
					String refDssFile = RMAIO.getDirectoryFromPath( ref.getFilename() );
					refDssFile = RMAIO.getDirectoryFromPath( ref.getFilename() );
					refDssFile = refDssFile.concat( "/referenceResults/rss" );
					refDssFile = refDssFile.concat( "/" ).concat( RMAIO.getFileFromPath( ref.getFilename() ) );

					SimpleDSSData data = null;
					try
					{
						// Reference data is read without collection IDs and is added even when
						// empty.
						data = factory.newSimpleDSSData( refDssFile, ref.getPath(), aTimeWindow );

						if ( ( ref instanceof ModelVariableDataReference ) ) 
							data.setModelVariable( ((ModelVariableDataReference)ref).getModelVariable() );
					} 
					catch ( Exception e )
					{
						logger.atInfo().log( "getDssList: error getting data for %s:%s", ref.getFilename(), ref.getPath() );
						continue;
					}
					if ( data != null )
					{
						String[] pathparts;
						// The copy is named from parsed path parts 1, 5, 2 and 4 joined by dots,
						// with " (REF)" appended so it is told apart from the computed series.
						if ( ( pathparts = DSSPathString.parsePathname( ref.getPath() ) ) != null )
							data.name = ( new StringBuilder().append( pathparts[1] ).append( "." ).append( pathparts[5] ).append( "." ).append( pathparts[2] ).append( "." ).append( pathparts[4] ).append( " (REF)" ) ).toString();

						dssList.addElement( data );
					}
				}
			}
		}

		return dssList;
	}

	/**
	 * Returns the distinct element type ids of plot objects that are Elements, in first-seen
	 * order, or an empty array when no plot objects are set.
	 */
	private int[] getElementTypes() 
	{
		if ( _plotObjs == null ) 
			return new int[0];

		Vector elementTypes = new Vector( _plotObjs.size() );
		Object obj;
		Integer typeInt;
		for ( int i = 0; i < _plotObjs.size(); i++ ) 
		{
			if ( ( ( obj = _plotObjs.get( i ) ) instanceof Element ) ) 
			{
				typeInt = new Integer( ( (Element)obj ).getElementTypeId() );

				if ( !( elementTypes.contains( typeInt ) ) ) 
					elementTypes.add( typeInt );
			}
		}

		int[] result = new int[elementTypes.size()];
		for ( int i = 0; i < elementTypes.size(); i++ ) 
		{
			result[i] = ( (Integer)elementTypes.get( i ) ).intValue();
		}

		return result;
	}

	@Override
	public void setVisible( boolean b ) 
	{
		// Showing is refused while the no-runs flag is set; hiding clears the flag and always
		// disposes the dialog.
		if ( ( b ) && ( _noRunsSelected ) ) 
			return;

		super.setVisible( b );

		if ( !b ) 
		{
			_noRunsSelected = false;
			dispose();
		}
	}

	final void closeDialog() 
	{
		setVisible( false );
	}

	/**
	 * Every DSS time-series glyph rereads its data, and its line's points are replaced with the
	 * fresh arrays. Each viewport is marked dirty, and then the panel repaints once.
	 */
	public void refreshPlot()
	{
		Viewport[] viewports = getPlotpanel().getViewports();
		for ( int viewportNum = 0; viewportNum < viewports.length; viewportNum++ ) 
		{
			Vector g2dobjs = viewports[viewportNum].getGlyphVector();

			for ( int i = 0; i < g2dobjs.size(); i++ ) 
			{
				G2dGlyph aGlyph = (G2dGlyph)g2dobjs.get( i );
				if ( ( aGlyph instanceof SimpleDSSTimeSeriesGlyph ) ) 
				{
					SimpleDSSTimeSeriesGlyph theGlyph = (SimpleDSSTimeSeriesGlyph)aGlyph;
					SimpleDSSTimeSeries theData = (SimpleDSSTimeSeries)theGlyph.getG2dObject();
					// The loaded flag is cleared first so load() does not treat the series as
					// already loaded.
					theData.setLoaded( false );
					theData.load();

					G2dTimeSeriesLine aLine = (G2dTimeSeriesLine)theGlyph.getLine();
					aLine.clearLineData();
					aLine.setRawTimeSeriesData( theData.tdata, theData.ydata, null );
				}
			}

			viewports[viewportNum].setDirty();
		}

		//Update the plot panel with the new dss data
		getPlotpanel().paintGfx();
	}

	private String notCurrentTitleFormat(String basePlotTitle)
	{
		String title = basePlotTitle;

		// For example, "Flow" becomes "Flow- Not Current Data".
		title = title + "- Not Current Data";

		return title;

	}

	private String dateTimeTitleFormat(String basePlotTitle) {
		String title = basePlotTitle;


		title = title + "-";

		GregorianCalendar aGGC = new GregorianCalendar();
		int minute = aGGC.get( aGGC.MINUTE );
		String minString = "" + minute;



		if (minString.length() < 2)
		{
			minString = "0" + minString ;
		}

		// HOUR is the 12-hour field counting from 0 and is not padded, while minutes are; 12:07 PM
		// therefore reads "Flow- 0:07PM".
		title = title + " " + aGGC.get( aGGC.HOUR ) + ":" + minString;


		if (aGGC.get( aGGC.AM_PM ) == 0) 
		{
			title = title + "AM";
		}
		else
		{
			title = title + "PM";
		}
		return title;
	}


	@Override
	public void refresh( RefreshEvent talkingData )
	{
		// With Live Display off, an event only marks the title as not current and reloads nothing.
		// With it on, the title gets a fresh time stamp and the base class refreshes.
		if (mRefreshPlots) 
		{
			setTitle( dateTimeTitleFormat( basePlotTitle ) );
			super.refresh( talkingData );
		} else 
		{
			setTitle( notCurrentTitleFormat( basePlotTitle ) );
		}
		
	}
	public void setRefresh( boolean doRefresh ) 
	{
		// Uses doClick so the item's listener updates mRefreshPlots just as a user click would;
		// nothing happens when the state already matches.
		if ( mRefreshMenuItem.isSelected() != doRefresh )
			mRefreshMenuItem.doClick( 0 );
	}
}
