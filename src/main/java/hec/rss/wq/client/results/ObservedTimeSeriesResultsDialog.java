/*
 * Shows observed water-quality time series for one station next to the matching model results of a
 * run. setData stores the station, run and time window, builds a constituent menu whose check
 * boxes share one DisplayConstituentAction, and preselects a default item, which plots at once.
 * For each checked variable, plotConstituent reads the observed series from an external
 * time-series source or from the DSS records of the data set given to setObsTSDataSet. It then
 * adds a model series, read from the run's HDF5 results file for reach elements and from its DSS
 * output otherwise. setObsTSDataSet must be called before setData if the first plot is to include
 * DSS observed records.
 */
package hec.rss.wq.client.results;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.data.TimeWindow;
import hec.data.Units;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.CondensedReference;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.TimeSeriesContainer;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.Element;
import hec.rss.model.ReachElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssNode;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.model.WQRun;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.WQException;
import hec.wqenginecore.WQIO;
import hec.wqenginecore.observed.ObsVariable;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.observed.WQObsConstituentVariable;
import hec.wqengineimpl.observed.WQObsStation;
import hec.wqengineimpl.observed.WQObsStationNetworkElement;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import mil.army.usace.hec.metadata.UnitUtil;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;
import ncsa.hdf.hdf5lib.exceptions.HDF5LibraryException;

import rma.util.RMAIO;

public class ObservedTimeSeriesResultsDialog extends AbstractTimeSeriesResultsDialog
{
	private static final FluentLogger LOG = FluentLogger.forEnclosingClass();

	WQObsStation _wqStation;
	private RunTimeWindow _runTimeWindow;
	private TSDataSet _obsDataSet;
	private ObservedTimeSeriesResultsDialog$DisplayConstituentAction _displayConstituentAction;
    private RssRun _rssRun;
    
    /**
     * The pattern must match the text HecTime.dateAndTime(4) returns in toDate, or every parse
     * fails and toDate yields null.
     */
    SimpleDateFormat _dateFormat = new SimpleDateFormat("ddMMMyyyy, HH:mm");

    public ObservedTimeSeriesResultsDialog( Frame parent, String title, boolean modal ){
        super( parent, title, modal );
    }

	/**
	 * Each call appends another constituent menu to the menu bar. Any exception from menu building
	 * or from the first plot is rethrown as an IOException that keeps the cause.
	 */
	public void setData( WQObsStation station, RssRun rssRun, RunTimeWindow runTimeWindow ) throws IOException
	{
		_wqStation = station;
        _rssRun = rssRun;
        _runTimeWindow = runTimeWindow;
        
		try
		{
			// Create and add the Select Constituent menu
			JMenu sgMenu = new JMenu( WqI18n.create( "WQObsTSResultsPanel.Menu.Constituent.Name" ).getText( ) );
			getJMenuBar( ).add( sgMenu );

			List< JCheckBoxMenuItem > items = new ArrayList< JCheckBoxMenuItem >( );
			List< ObsVariable > variables = _wqStation.getVariables();

			// The station's variable list is fetched again here; the loop below registers each
			// item at the same index as its variable.
			_displayConstituentAction = new ObservedTimeSeriesResultsDialog$DisplayConstituentAction( this, _wqStation.getVariables() );

			for ( int i = 0; i < variables.size(); i++ )
			{
				JCheckBoxMenuItem jmi = new JCheckBoxMenuItem( variables.get( i ).getDisplayName() );
				items.add( jmi );
				sgMenu.add( jmi );
				jmi.addActionListener( _displayConstituentAction );
				_displayConstituentAction.addMenuItem( jmi );
			}

			// This selects and plots before setData returns, using whatever observed data set has
			// been set so far.
			selectDefault( items, variables );
		}
		catch ( Exception e )
		{
			throw new IOException( e.getMessage( ), e );
		}
	}

	// if default constituent is "Water Temperature", that will be its display name
	private void selectDefault( final List< JCheckBoxMenuItem > items, List< ObsVariable > variables )
	{
		// The first item whose display name equals this, ignoring case, is checked; otherwise the
		// first item is checked. With no items, nothing is selected or plotted.
		final String defaultConstituent = "Water Temperature";
		for ( int i = 0; i < items.size(); i++ )
		{
			String name = variables.get( i ).getDisplayName();
			if ( defaultConstituent.equalsIgnoreCase( name ) )
			{
				items.get( i ).setSelected( true );
				// The event is passed as null because actionPerformed never reads its event.
				_displayConstituentAction.actionPerformed( null );
				return;
			}
		}
		if ( !items.isEmpty( ) )
		{
			items.get( 0 ).setSelected( true );
			_displayConstituentAction.actionPerformed( null );
		}

	}

	public void setObsTSDataSet( TSDataSet tsDataSet )
	{
		_obsDataSet = tsDataSet;
	}

	/**
	 * Converts through text rather than through fields. On a parse failure it logs and returns
	 * null, and that null then reaches the TimeWindow built in plotConstituent.
	 */
	private Date toDate( HecTime time )
	{
		try
		{
			return _dateFormat.parse( time.dateAndTime( 4 ) );
		}
		catch ( ParseException e )
		{
			LOG.atWarning().withCause( e ).log( "Error converting HecTime" + time );
		}
		return null;
	}

	/**
	 * Builds a new layout with one viewport per constituent whose data source is a
	 * TimeSeriesDataSource. Other constituents get no viewport and no warning. The graphics panel
	 * is then rebuilt from this layout.
	 */
	final void plotConstituent( List< ObsVariable > constituents )
	{
		PlotLayout pl = new PlotLayout( );
		RssSystem rssNetwork = null;
		if ( _rssRun != null )
		{
			rssNetwork = _rssRun.getNetwork( );
		}

		if ( rssNetwork != null )
		{
			// This runs before the per-variable loop, so the model proxy lookups below see the
			// refreshed network and the alternative's constituent model variables.
			rssNetwork.updateTSProxyList( );

			RssAlt alt;
			AltWaterQualityOptions wqOpts;

			if ( ( alt = _rssRun.getAlternative( ) ) != null )
			{
				wqOpts = alt.getWaterQualityOptions( );
				Collection wqConstituents = wqOpts.getConstituentSetManager( alt ).getSet( ).getConstituentList( );
				_rssRun.getNetwork( ).addWQModelVariables( wqConstituents );
			}
		}

		for ( ObsVariable variable : constituents )
		{
			DataSource ds;

			TSRecordProxy modelTsRecProxy = getModelTSRecordProxy( rssNetwork, variable );

			if ( ( ds = DataSourceFactory.createDataSource( variable.getSelectedData( ) ) ) instanceof TimeSeriesDataSource )
			{
				Date lookback = toDate( _runTimeWindow.getLookbackTime( ) );
				Date endtime = toDate( _runTimeWindow.getEndTime( ) );
				TimeWindow tw = new TimeWindow( lookback, true, endtime, true );
				ParameterMap pmap = new ParameterMap( );
				pmap.setParameter( TimeSeriesDataSource.TIME_WINDOW_PARAMETER, tw );
				List tsData = ( ( TimeSeriesDataSource ) ds ).getTimeSeries( pmap );

				List< TimeSeriesDataSet > tsDataSets = new ArrayList< TimeSeriesDataSet >( );

				if ( _obsDataSet != null )
				{
					Vector< TSRecord > tsRecords = _obsDataSet.getTSRecords( );

					// An external source supplies the curve, and only its first container is
					// plotted.
					if ( !tsData.isEmpty( ) ) //external source
					{
						TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet( ( TimeSeriesContainer ) tsData.get( 0 ) );
						tsDataSet.setName( WqI18n.create( "WQObsTSResultsPanel.Observed.Label" ).getText( ) + " - " + variable.getDisplayName( ) + " - " + ds.getName( ) );
						tsDataSets.add( tsDataSet );
					}
					else //default DSS source
					{
						for ( int i = 0; i < tsRecords.size(); i++ )
						{
							TSRecord record = tsRecords.get( i );
							// Records without a pathname are skipped. Each remaining record whose
							// name matches the display name, ignoring case, is loaded over the
							// lookback-to-end window and plotted.
							if ( record.getDSSPathname( ) == null )
							{
								continue;
							}
							if ( variable.getDisplayName( ).equalsIgnoreCase( record.getName( ) ) )
							{
								record.loadTSData( _runTimeWindow.getLookbackTime( ), _runTimeWindow.getEndTime( ) );

								TimeSeriesDataSet tsDataSet = new TimeSeriesDataSet( record.getTimeSeriesContainer( ) );
								tsDataSet.setName( WqI18n.create( "WQObsTSResultsPanel.Observed.Label" ).getText( ) + " - " + variable.getDisplayName( ) + " - " + ds.getName( ) );

								int id = tsDataSet.getYParameterId( );
								// A negative id means the series has no Y parameter, so one is
								// derived from its units string. If no parameter matches the
								// units, the id is left as it is.
								if ( id < 0 )
								{
									Parameter p = Parameter.getParameterForUnitsString( tsDataSet.yunits );
									if ( p != null )
									{
										tsDataSet.setYParameterId( p.getParameterId( ) );
									}
								}
								tsDataSets.add( tsDataSet );
							}
						}
					}
				}

				// A model curve is attempted only when a proxy was found with a non-empty
				// pathname. Otherwise a warning naming the station and constituent is shown, and
				// the observed curves are still plotted.
				if ( modelTsRecProxy != null && !modelTsRecProxy.getDSSPathname( ).isEmpty() )
				{
					TimeSeriesDataSet modelTSDataSet;

					Element modelTsRecElem =  getModelTSRecordElem( rssNetwork );			
					// Reach elements are read from the HDF5 results. An exception there becomes a
					// warning dialog and leaves the model curve out.
					if ( modelTsRecElem instanceof ReachElement )
					{
						modelTSDataSet = null;
						try
						{
							modelTSDataSet = buildTimeSeriesDataSetHDF( rssNetwork, variable );
						}
						catch ( Exception e )
						{
							JOptionPane.showMessageDialog( this,
									WqI18n.create( "WQObsTSResultsPanel.HDFError.Label" ).format(
									e.getMessage() ),
									WqI18n.create( "WQObsTSResultsPanel.HDFError.Title" ).getText( ),
									JOptionPane.WARNING_MESSAGE );
						}
					}
					else
					{
						// Other elements are read from the DSS output over the run window tw built
						// above.
						modelTSDataSet = buildTimeSeriesDataSet( modelTsRecProxy, tw, variable );
					}
					if ( modelTSDataSet != null )
					{
						tsDataSets.add( modelTSDataSet );
					}
				}
				else
				{
					JOptionPane.showMessageDialog( this,
												   WqI18n.create( "WQObsTSResultsPanel.NoModelData.Label" ).format(
																  new Object[] { _wqStation.getName( ), 
																  variable.getDisplayName( ) } ),
												   WqI18n.create( "WQObsTSResultsPanel.NoModelData.Title" ).getText( ), 
												   JOptionPane.WARNING_MESSAGE );
				}

				//add the datasets (obs and model) to the plot as separate curves
				ViewportLayout vl = pl.addViewport( );

				//if this tsDataSet doesn't have any timestamps (x-values)
				//then don't add it
				tsDataSets.removeIf( dataset -> dataset.getXValues( ) == null || dataset.getXValues( ).length == 0 );

				// Only these two names, compared exactly and with case, take the unit conversion
				// path. selectDefault, by contrast, matches its name ignoring case.
				if ( variable.getDisplayName( ).equals( "Water Temperature" ) || variable.getDisplayName( ).equals( "Sediment Temperature" ) )
				{
					String obsUnits = variable.getUnits( );
					obsUnits = UnitUtil.getBestMatch( obsUnits );
					int unitSystem = UnitUtil.getUnitSystemForUnits( obsUnits );
					// Unit system 1 means English, and any other value means SI.
					String systemName = unitSystem == 1 ?
										"English" : "SI";
					String convertedUnits = obsUnits;
					try
					{
						// If the conversion fails, the axis label keeps the observed units.
						convertedUnits = UnitUtil.getUnitsInUnitSystem( systemName, obsUnits );
					}
					catch ( Exception e )
					{
						LOG.atWarning( ).withCause( e ).log( "Error converting units" );
					}

					for ( TimeSeriesDataSet tsds : tsDataSets )
					{
						//convert the temperature data to the unit system of the variable's units
						Units.convertUnits( tsds._timeSeries, unitSystem );
						vl.addCurve( "Y1", tsds );
						// The label is set once per data set, so the last data set whose axis name
						// holds "%S" decides the label.
						if ( tsds.getYAxisName( ).contains( "%S" ) )
						{
							vl.setAxisLabel( "Y1", tsds.getYAxisName( ).replace( "%S", convertedUnits ) );
						}
					}
				}
				else
				{
					// Other constituents are plotted without unit conversion, and their label uses
					// the variable's units as given.
					String obsUnits = variable.getUnits( );

					for ( TimeSeriesDataSet tsds : tsDataSets )
					{
						vl.addCurve( "Y1", tsds );
						if ( tsds.getYAxisName( ).contains( "%S" ) )
						{
							vl.setAxisLabel( "Y1", tsds.getYAxisName( ).replace( "%S", obsUnits ) );
						}
					}
				}
			}
		}
		// The panel is cleared and rebuilt on every call, so viewports from earlier selections are
		// discarded.
		_gfxPanel.setVisible( false );
		_gfxPanel.removeAll( );
		_gfxPanel.buildComponents( pl );
		_gfxPanel.setVisible( true );
	}

	private TSRecordProxy getModelTSRecordProxy( RssSystem rssNetwork, ObsVariable variable )
	{
		TSRecordProxy rval = null;
		Element modelTSRec = getModelTSRecordElem( rssNetwork );
		// Only WQObsConstituentVariable instances can get a proxy, because findModelTsRecordProxy
		// casts to that type. Others return null, which leads to the no-model-data warning.
		if ( modelTSRec != null && variable instanceof WQObsConstituentVariable )
		{
			rval = findModelTsRecordProxy( modelTSRec, variable );
		}

		return rval;
	}

	private Element getModelTSRecordElem( RssSystem rssNetwork )
	{
		Element modelTSRec = null;
		if ( rssNetwork != null )
		{
			// The station maps to a model element through its network element for this network's
			// index. The result is null when there is no network or the station has no link for
			// that index.
			int networkIdx = rssNetwork.getIndex( );
			WQObsStationNetworkElement wqObsNetElem = _wqStation.getNetworkElement( networkIdx );
			if ( wqObsNetElem != null )
			{
				int elemID = wqObsNetElem.getElementId( );
				modelTSRec = rssNetwork.getElement( elemID );
			}
		}
		return modelTSRec;
	}

	private TSRecordProxy findModelTsRecordProxy( Element modelElem, ObsVariable variable )
	{
		TSRecordProxy proxy = null;
		if ( _rssRun != null )
		{
			WQObsConstituentVariable var = ( WQObsConstituentVariable ) variable;
			int constituentID = var.getConstituentId( );
			// constituent model variables are offset by 2000
			int parameterCode = 2000 + constituentID;
			// The downstream node is preferred, and the upstream node is used when there is none.
			RssNode rssNodeModelElem = modelElem.getDownstreamNode( );
			if ( rssNodeModelElem == null )
			{
				rssNodeModelElem = modelElem.getUpstreamNode( );
			}

			if ( rssNodeModelElem != null )
			{
				//try to find the proxy in the rss node
				String dssFile = _rssRun.getDSSOutputFile( );
				proxy = rssNodeModelElem.getTSRecordProxy( parameterCode );

				if ( proxy == null )
				{
					// create a new TS record proxy if the node has none
					proxy = RssModelVariableSet.newTSRecordProxy( _rssRun.getNetwork( ), rssNodeModelElem, parameterCode );
				}				

				if ( proxy != null )
				{
					//search the dss catalog for the proxy's pathname
					try
					{
						// The catalog is copied into a list before searching.
						List< CondensedReference> pathnames = new ArrayList<CondensedReference>( _rssRun.getDSSFileManager( )
									.getCondensedCatalog( dssFile ) );

						//stop at first matching pathname
						for ( CondensedReference pathRef : pathnames )
						{
							String pathname = pathRef.getNominalPathname( );
							DSSPathname dssPathname = new DSSPathname( pathname );

							// A catalog pathname matches when its B part equals the element name,
							// its F part the run name and its C part the proxy's parameter name,
							// all ignoring case. If nothing matches, the proxy is returned
							// unchanged.
							if ( modelElem.getName( ).equalsIgnoreCase( dssPathname.getBPart( ) )
								&& dssPathname.getFPart( ).equalsIgnoreCase( _rssRun.getName( ) )
								&& dssPathname.getCPart( ).equalsIgnoreCase( proxy.getParamName( ) ) )
							{
								proxy.setDSSPathname( pathname );
								proxy.setDSSFilename( dssFile );
								break;
							}
						}
					}
					catch ( RemoteException e )
					{
						// On a remote failure the proxy is returned without catalog updates.
						LOG.atWarning( ).withCause( e ).log( "Error reading dss pathnames from " + dssFile );
					}

				}
			}
		}
		return proxy;
	}

	/**
	 * Reads the proxy's pathname from the run's DSS output file, bounded by the start and end of
	 * runTW. A read failure is logged and returns null, so plotConstituent just omits the model
	 * curve.
	 */
	private TimeSeriesDataSet buildTimeSeriesDataSet( TSRecordProxy proxy, TimeWindow runTW, ObsVariable variable )
	{
		TimeSeriesDataSet rval = null;

		if ( proxy == null || _rssRun == null )
			return rval;

		String dssFile = _rssRun.getDSSOutputFile( );
		String dssPathname = proxy.getDSSPathname( );
		DSSIdentifier dssID = new DSSIdentifier( dssFile, dssPathname );
		dssID.setTimeWindow( new HecTime( runTW.getStartDate( ), 0 ), new HecTime( runTW.getEndDate( ), 0 ) );

		try
		{
			TimeSeriesContainer tsc = _rssRun.getDSSFileManager( ).readTS( dssID, false );
			rval = new TimeSeriesDataSet( tsc );
			rval.setName( WqI18n.create( "WQObsTSResultsPanel.Model.Label" ).getText( ) + " - " + variable.getDisplayName( ) );
		}
		catch ( RemoteException | FileNotFoundException e )
		{
			LOG.atWarning().withCause( e ).log( "Error reading " + dssID );
		}

		return rval;
	}

    private TimeSeriesDataSet buildTimeSeriesDataSetHDF(RssSystem model, ObsVariable variable)
		throws Exception
	{
        TimeSeriesDataSet rval = null;
        Element modelTsRecElem =  getModelTSRecordElem( model );
        
        if (modelTsRecElem != null && _rssRun != null) {
            String outputFileForModel = _rssRun.getOutputFile(false);
            // The results file sits in the directory of the run's output file and is named from
            // the run name converted by RMAIO.userNameToFileName, plus ".h5".
            File hdf5ResultsFile = new File(new File(outputFileForModel).getParentFile(), RMAIO.userNameToFileName(_rssRun.getName()) + ".h5");
			int fileId = -1;			
			try {
				//open HDF5 results file
                fileId = H5.H5Fopen(hdf5ResultsFile.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT);
				if (fileId < 0)
				{
					IOException e = new IOException("Unable to open Water Quality Output file: " + hdf5ResultsFile.getAbsolutePath());
					LOG.atWarning().withCause( e ).log( e.getMessage() );
					throw e;
				}
								
				                
                //read time stamps from HDF5 output file
                String[] timeStamps = ResultsPanel.readTimeDateStamps( fileId );

				DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern( "yyyy-MM-dd, HH:mm" );

				LocalDateTime starttime = null;
				//parse the first time stamp of the result time series,
				//needed to initialize the HecTime used to create the TSC
				if ( timeStamps.length != 0 )
				{
					// Only the first stamp is parsed. It anchors every later time, and the later
					// stamps serve only as a count.
					starttime = LocalDateTime.parse(timeStamps[0], dateTimeFormatter);
				}
				else
				{
					WQException e = new WQException("Empty date/time strings dataset in HDF5 file");
					LOG.atWarning().withCause( e ).log( e.getMessage() );
					throw  e;
				}
                
                        
				// numValues comes from the stamp count, so the Time dataset and the cell data
				// below must hold at least that many entries.
				int numValues = timeStamps.length;
                //read times in days for each time stamp from the HDF5 file
                String daysPath = "/Results/Subdomains/Time";
                
                double []days = ResultsPanel.readDataset1D(fileId,daysPath,timeStamps);
					DateTimeFormatter dayFormatter = DateTimeFormatter.ofPattern( "ddMMMyyyy" );
					DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern( "HHmm" );
					HecTime time = new HecTime( dayFormatter.format( starttime ), timeFormatter.format( starttime ) );
					HecTime startTime = new HecTime(time);
                
					//construct time stamps for the results time series
					int[] times = new int[days.length];
					for ( int i = 0; i < days.length; i++ )
					{                    
						//get a copy of the start time so it does not get incremented multiple times in the loop
						//and offset it by the elapsed days
						HecTime timeStep = new HecTime( startTime );
						// Each value is elapsed days from the first stamp, converted to whole
						// seconds. For example, 0.5 days adds 43200 seconds, and the int cast
						// drops any fractional second.
						timeStep.addSeconds( ( int ) ( days[ i ] * 60 * 60 * 24 ) );

						times[ i ] = timeStep.value( );
					}

                // The path is built from the element's string form and the variable's display
                // name.
                String datasetPath = "/Results/Subdomains/" + modelTsRecElem  + "/" + variable.getDisplayName();                            
                
                //read all cells in this subdomain for this time series;
                //returns a 2D array[numValues][numSubdomainCells]
                double[][] subdomainTSData = ResultsPanel.readDataset2D( fileId, datasetPath, timeStamps, true );
                //only the Y-values of the station's cell are needed; they are along the
                //second dimension, at the index returned by getCellIndex
                int indexOfStationCell = getCellIndex( modelTsRecElem );

                double[] yValues = new double[numValues];
                for (int j = 0; j < numValues; j++) 
                {
                    // Only the column at the station's cell index is kept from each row.
                    yValues[j] = subdomainTSData[j][indexOfStationCell];               
                    // The file's invalid data flag is rewritten as -Float.MAX_VALUE, and other
                    // values pass through unchanged.
                    if (yValues[j] == WQIO.INVALID_DATA_FLAG) {
                    	yValues[j] = -Float.MAX_VALUE;
                    }
                }

				TimeSeriesContainer tsc = new TimeSeriesContainer( );
                tsc.numberValues = numValues;
                tsc.times = times;

                tsc.values = yValues;
				// The watershed time-zone offset is applied only when an application workspace
				// exists; otherwise the container keeps its default.
				if ( ClientApp.app( ) != null && ClientApp.app( ).getWorkspace( ) != null )
				{
					tsc.timeZoneRawOffset = ClientApp.app( ).getWorkspace( ).getWatershedTimeZone( ).getRawOffset( );
				}

                String units = ResultsPanel.readDatasetUnits(fileId, datasetPath);                
                // The stored units combine the display name with the file units, as in "name
                // (units)".
                tsc.units = variable.getDisplayName() + " (" + units + ")";         
				// The start and end come from the first and last computed times rather than from
				// the raw stamps.
				HecTime startHecTime = new HecTime( times[ 0 ] );
				HecTime endHecTime = new HecTime( times[ numValues - 1 ] );
               
                tsc.setStartTime(startHecTime);
                tsc.setEndTime(endHecTime);
                               
                rval = new TimeSeriesDataSet( tsc );
                rval.setName( WqI18n.create( "WQObsTSResultsPanel.Model.Label" ).getText( ) + " - " + variable.getDisplayName( ) );
			}
			catch (Exception ex)
			{
				LOG.atWarning().withCause( ex ).log( ex.getMessage() );
				// The exception is rethrown so that plotConstituent can show its message in a
				// warning dialog.
				throw ex;					
			}
			finally
			{ 
				try
				{
					// Close the results HDF5 output file
					if (fileId >= 0)
					{
						H5.H5Fclose(fileId);
				  	}
				}
				catch (HDF5LibraryException ex)
				{
					Logger.getLogger( this.getClass().getName() ).log(Level.WARNING, "Exception occurred closing HDF Results file", ex);
				}
			}
        }
        
        return rval;
    }
    
    /**
     * Finds where the station lies along the element as a fraction measured from the downstream
     * end, and asks the element's subdomain for the cell at that fraction.
     */
    private int getCellIndex(Element modelElem) 
    {
        int cellIndex = -1;

        //get the RssWQGeometry from the current WQ model run
        WQRun wqRun = _rssRun.getWQRun( );
        if ( wqRun != null )
        {
        	// The run's alternative is set before the geometry is requested.
        	wqRun.setAlternative( _rssRun.getAlternative( ));            
            RssWQGeometry rssWQGeometry = wqRun.getRssWQGeometry( );
            if ( rssWQGeometry != null )
            {
            	WQGeoSubDomain wqSubdomain = rssWQGeometry.getWQSubdomain( modelElem );
                if ( wqSubdomain != null )
                {
                	double obsStation = _wqStation.getStreamStation( );
                	double upStr = modelElem.getUpstreamNode( ).getStreamStation( );
                	double downStr = modelElem.getDownstreamNode( ).getStreamStation( );
                	// For example, with upstream 100, downstream 80 and station 95, the ratio is
                	// (95-80)/(100-80) = 0.75.
                	double ratio = ( obsStation - downStr ) / ( upStr - downStr );
                	cellIndex = wqSubdomain.getCellIdxForStation( ratio );
                }
            }
        }
        if ( cellIndex == -1 )
        {
            // If we still can't find the cell number, then just set it to the first one.
            Logger.getLogger( this.getClass().getName() ).log(Level.WARNING, "Unable to find cell index for element " + modelElem.getName() );
            cellIndex = 0;
        }
        return cellIndex;
    }
    
}
