/*
 * Keeps a cross-section setup in a plain text file of key=value lines and exposes the geometry
 * file it names as a map layer. readFile sets the name, description, geometry file path and three
 * column names from the lines it recognises. writeFile writes the same six keys back in a fixed
 * order. getShapeMap opens the geometry file through the remote file manager and caches the loaded
 * map. setRasFile drops that cache so the next call rebuilds it, and getExtent loads a separate
 * short-lived map only to read its bounds.
 */
package hec.rss.wq.model;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.Manager;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.SimpleFileOpenerImpl;
import hec.lang.UserId;
import hec.map.MapIdentifier;
import hec.map.MapObject;
import hec.map.MapObjectFactory;
import hec.map.MapObjectInterface;
import hec.map.WorldRect;
import hec.map.aishape.AiShapeMap;
import hec.map.crs.CoordinateReferenceSystem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAIO;

/**
 * Several map object methods here are empty or return null; only getExtent and getMapIdentifier do
 * real work.
 */
public class CrossSectionManager extends Manager implements MapObjectInterface  {
	public static final String FILE_EXT = ".crossSections";

	/**
	 * Path of the geometry file as set by setRasFile; readFile passes the stored value through
	 * makeAbsolutePath and writeFile stores it through getRelativePath.
	 */
	private String _rasFile;
	/**
	 * The three column names are only stored, loaded and saved here, under the keys RiverColumn,
	 * ReachColumn and StationColumn.
	 */
	private String _riverColumnName;
	private String _reachColumnName;
	private String _stationColumnName;

	/** map from shape file - not saved in manager */
	private AiShapeMap _map;

	/** map id from shape file - not saved in manager */
	private MapIdentifier _mapId;

	public CrossSectionManager() {

	}

	public void init() {
	}

	/**
	 * Each line is split on "=" and matched against the six known keys. Unknown keys are skipped,
	 * and a key missing from the file leaves its field unchanged. The method returns false only on
	 * an IOException, and the reader is closed in finally on both paths.
	 */
	@Override
	public boolean readFile(Identifier id) {
		HecFile thisFile = id.getFile();
		String line;
		String param, type;

		System.out.println( "opening " + thisFile.getPath() );

		BufferedReader fReader = null;
		try {
			fReader = thisFile.getBufferedReader();

			while( ( line = fReader.readLine() ) != null )  {
				type = RMAIO.getType( line, "=" );
				param = RMAIO.getParam( line, "=" );

				if ( "Name".equals( type ) ) {
					setName( param );
				}
				else if ( "Description".equals( type ) ) {
					setDescription( param );
				}
				else if ( "RasFile".equals( type ) ) {
					// Going through setRasFile, not the field, also clears any cached shape map
					// built from an earlier path.
					setRasFile( makeAbsolutePath( param ) );
				}
				else if ( "RiverColumn".equals( type ) ) {
					setRiverColumn( param );
				}
				else if ( "ReachColumn".equals( type ) ) {
					setReachColumn( param );
				}
				else if ( "StationColumn".equals( type ) ) {
					setStationColumn( param );
				}
			}
		} catch (IOException e) {
			printErrorMessage( "Failed to read file " + id.getPath() );
			return( false );
		} finally {
			if ( fReader != null ) {
				try {
					fReader.close();
				} catch ( IOException e2 ) {
				}
			}
		}
		// Reached only after the whole file is read, so a failed read leaves the modified flag as
		// it was.
		setModified( false );
		return( true );
	}

	public void setRiverColumn( String riverColumn ) {
		_riverColumnName = riverColumn;
	}
	
	public String getRiverColumn() {
		return _riverColumnName;
	}
	
	public void setReachColumn( String reachColumn ) {
		_reachColumnName = reachColumn;
	}
	
	public String getReachColumn() {
		return _reachColumnName;
	}
	
	public void setStationColumn( String stationColumn ) {
		_stationColumnName = stationColumn;
	}
	
	public String getStationColumn() {
		return _stationColumnName;
	}

	/**
	 * A read-only manager is refused before anything is written. Reload is turned off while
	 * writing and turned back on in finally. The modified flag is also cleared in finally, so it
	 * is cleared even when a write fails.
	 */
	@Override
	public boolean writeFile( Identifier id ) {
		if (getReadOnly()) {
			System.out.println("File " + id.getFile().getPath() + " is marked readonly");
			return false;
		}

		super.writeFile(id);

		HecFile thisFile = id.getFile();

		System.out.println( "writing " + thisFile.getPath() );

		RMAIO.getVersionStamp();

		setReloadOk( false );

		BufferedWriter fWriter;
		// A null writer makes the method return false before any line is written.
		if( ( fWriter = thisFile.getBufferedWriter() ) == null ) {
			return( false );
		}

		try {
			RMAIO.fout( fWriter, "Name=" + getName() );
			RMAIO.fout( fWriter, "Description=" +  getDescription() );
			RMAIO.fout( fWriter, "RasFile=" + getRelativePath( _rasFile ) );
			RMAIO.fout( fWriter, "RiverColumn=" + getRiverColumn() );
			RMAIO.fout( fWriter, "ReachColumn=" + getReachColumn() );
			RMAIO.fout( fWriter, "StationColumn=" + getStationColumn() );

		} catch ( Exception e) {
			printMessage( "Failed to write file " + id.getPath() + " " + e );
			return( false );

		} finally {
			try {
				fWriter.close();
			} catch ( IOException e2 ) {	
			}
			setModified( false );
			setReloadOk( true );
		}
		return( true );
	}

	/**
	 * Built once and cached. If the remote open returns null or throws an IOException, _map is
	 * reset to null and null is returned, so the next call tries again. On success it also sets
	 * _mapId, which getMapIdentifier then returns.
	 */
	public AiShapeMap getShapeMap() {
		if( _map == null ) {
			_map = new AiShapeMap();

			_map.setFileOpener( ClientApp.Workspace() );

			// open the ras file through the remote file manager
			RmiFileManager fm = 
					(RmiFileManager) ClientApp.app().getFileManager().getRemote();

			// The identifier comes from the absolute path held in _rasFile; the remote manager
			// returns its own identifier, or null when it cannot open the file.
			Identifier id = new Identifier( getRasFile() );

			try {
				id =	fm.openFile( UserId.getUserId(), id );
				if( id == null ) {
					_map = null;
					return( null );
				}

				_mapId = new MapIdentifier( id );
				_mapId.setName( getName() );
				_mapId.setMapShown( true );
				_mapId.setIsManager( true );				
				_map.setMapIdentifier( _mapId );
				_map.load();
			} catch (IOException e) {
				e.printStackTrace();
				_map = null;
				return( null );
			}
		}
		return( _map );
	}
	
	/**
	 * Only _map is cleared; a _mapId built for the previous file stays until getShapeMap succeeds
	 * again.
	 */
	public void setRasFile( String rasFile ) {
		_rasFile = rasFile;
		_map = null; // make sure to rebuild the map later
	}

	public String getRasFile() {
		return( _rasFile );
	}

	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return( null );
	}

	/**
	 * Returns null when no geometry file is set or loading fails. Each call loads a fresh map
	 * object from the path, reads its bounds and unloads it, without touching the cached shape
	 * map.
	 */
	public WorldRect getExtent() {
		WorldRect extent = null;
		String rasFile = getRasFile();

		if( rasFile != null ) {
			MapObject map = MapObjectFactory.newMapObject( new SimpleFileOpenerImpl(), rasFile );

			try {
				map.load();
				extent = map.getExtent();
				map.unload();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return( extent );
	}

	public void setExtent(WorldRect extent) {
		// nothing
		return;
	}

	public void load() throws IOException {
		// nothing
		return;
	}

	public void unload() {
		// nothing
		return;
	}


	/**
	 * Returns the identifier set by a successful getShapeMap if there is one. Otherwise it builds
	 * one from this manager's own identifier and caches it until getShapeMap replaces it.
	 */
	public MapIdentifier getMapIdentifier() {
		if( _mapId == null ) {
			Identifier id = getIdentifier();
			_mapId = new MapIdentifier( id );
			_mapId.setMapShown( true );
			_mapId.setIsManager( true );
		}

		return( _mapId );
	}

	/**
	 * The argument is ignored; the map identifier only comes from getShapeMap or getMapIdentifier.
	 */
	public void setMapIdentifier(MapIdentifier id) {
		// nothing
	}


}
