/*
 * Writes a water-quality run to an HDF5 file through the HDF5 Java bindings. init creates the
 * file, truncating any existing one, and stamps a version attribute. writeGeoHDF5 writes each
 * subdomain's cell-center coordinates and cell lengths under a Geometry group. initHDF5Results
 * pre-sizes chunked, deflate-compressed result datasets per subdomain and keeps their handles open
 * in maps, which saveSnapshot fills one row per output step with values pulled from the engine
 * adapter. closeFile closes the recorded handles, then anything still open, flushes and closes the
 * file, so the calls must run in that order.
 */
package hec.wqenginecore;

import hec.model.RunTimeWindow;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainType;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;

/*
 * WQIO is designed to write data to the specified HDF5 file
 * Geometry data are written to this file once.
 * Output data will get appended to the HDF5 as each time step is processed.
 */

public class WQIO {

	public static final Logger logger = Logger.getLogger(WQIO.class.getName());
    /**
     * Only written here as the "Invalid data flag" attribute on the Results group, so readers of
     * the file can recognise missing values.
     */
    public static final double INVALID_DATA_FLAG = -9999.0; 
    
	/**
	 * Negative means no file is open: init sets it, closeFile resets it to -1, and both
	 * initHDF5Results and closeFile test it before using it.
	 */
	private int _fileId;
	
	/**
	 * Open only while writeGeoHDF5 runs; it is closed before that method returns.
	 */
	private int _geomGroupId;
	private int _resultsGroupId;
	
	/**
	 * Results/Subdomains group, parent of every per-subdomain results group and of the two time
	 * datasets; all three handles below stay open until closeFile.
	 */
	private int _resultsSDId;
	private int _resultsTimeId;	
	private int _resultsTimeStrId;
	/**
	 * HashMap keyed by the SubDomain object, so saveSnapshot finds entries through SubDomain
	 * equals/hashCode and needs the same subdomains that initHDF5Results saw.
	 */
	private Map<SubDomain, Integer> _resultsSubdomGroupId;  //points to Group id for results of each subd
	/**
	 * Inner key is a hydro type id, a constituent id, or a synthetic negative id for a pathway or
	 * derived variable; a variable not chosen for output has no entry, and saveSnapshot skips a
	 * null lookup.
	 */
	private Map<SubDomain, Map<Integer, Integer>> _resultsSubdomDSId; //will point to Dataset id for each result type (that changes through time) in each Subd.
	
	private String _hdf5Filename;
	
    /**
     * Set from the engine in initHDF5Results; saveSnapshot loops over these counts.
     */
    private int _numWQPathways;
    private int _numWQDerivedVars;
    /**
     * Index j is true when the dataset for pathway or derived variable j was created, that is,
     * when its units string was not blank.
     */
    private boolean[] _outputWQpathway;
    private boolean[] _outputWQderivedVar;    
	
    /**
     * Gzip deflate level applied to every chunked results dataset; geometry datasets are written
     * uncompressed.
     */
    private final int COMPRESSION_LEVEL = 1;
    
    private final String _resultsGroupName = "Results";
    private final String _subdomainGroupName = "Subdomains";
    private final String _geometryGroupName = "Geometry";
    private final String _timeGroupName = "Time";
    private final String _timeStrGroupName = "Time Date Stamp";
    private final String _unitsAttrName = "Units";
    private final String _constitIdAttrName = "Constituent ID";   
    private final String _subdomTypeName = "Subdomain Type";
    
    private boolean _firstTimeStepSave = true;    
    
    /**
     * Only records the path; no file exists until init. Ids start at -1 and the maps at null, so
     * the close helpers skip anything never created.
     */
    public WQIO(String hdf5Filename) {
    	
    	_fileId = -1;
    	_geomGroupId = -1;
    	_resultsGroupId = -1;

    	_resultsSDId = -1;
    	_resultsTimeId = -1;
    	_resultsTimeStrId = -1;
    	_resultsSubdomGroupId = null;
    	_resultsSubdomDSId = null; 
    	
    	_hdf5Filename = hdf5Filename;
    }


    /**
     * Stores the string as a one-element attribute whose fixed-length C string type is sized to
     * the UTF-8 byte count, so no padding is added; "mg/L" gives a 4-byte type. Any failure,
     * including a negative write status, surfaces as a WQException.
     */
    private void writeAttribute(final int locationId, final String attributeName, final String attributeVal) throws WQException {
    	try {
        	int rank = 1;
        	long[] dims = {1};
    		int dataspaceId = H5.H5Screate_simple ( rank, dims, null );
    		int typeId = H5.H5Tcopy (HDF5Constants.H5T_C_S1);
            byte[] bytes = attributeVal.getBytes("UTF8");
            H5.H5Tset_size (typeId, bytes.length);        		
    		int attrId = H5.H5Acreate(locationId, attributeName, typeId, dataspaceId, HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);
    		
            int status = H5.H5Awrite (attrId, typeId, bytes);
            if (status < 0) {
            	throw new WQException("Error writing HDF5 Attribute: " + attributeName);
            }
            H5.H5Tclose (typeId); 
            H5.H5Sclose(dataspaceId);
    		H5.H5Aclose(attrId);

    	} catch (Exception e) {
        	throw new WQException("Exception writing HDF5 Attribute: " + attributeName, e);
    	}
    }

    /**
     * Copies the native double type and forces little-endian order, so the stored value has the
     * same byte order on any host.
     */
    private void writeAttribute(final int locationId, final String attributeName, final double attributeVal) throws WQException {
    	try {
        	int rank = 1;
        	long[] dims = {1};
    		int dataspaceId = H5.H5Screate_simple ( rank, dims, null );
    		int typeId = H5.H5Tcopy (HDF5Constants.H5T_NATIVE_DOUBLE);
    		H5.H5Tset_order (typeId, HDF5Constants.H5T_ORDER_LE);         
    		int attrId = H5.H5Acreate(locationId, attributeName, typeId, dataspaceId, HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);

    		double attributeValues[] = new double[1];
            attributeValues[0] = attributeVal;

            int status = H5.H5Awrite (attrId, typeId, attributeValues);
            if (status < 0) {
            	throw new WQException("Error writing HDF5 Attribute: " + attributeName);
            }
            H5.H5Tclose (typeId); 
            H5.H5Sclose(dataspaceId);
    		H5.H5Aclose(attrId);

    	} catch (Exception e) {
        	throw new WQException("Exception writing HDF5 Attribute: " + attributeName, e);
    	}
    }
    
    /**
     * Same one-element pattern as the double overload, using a little-endian copy of the native
     * int type.
     */
    private void writeAttribute(final int locationId, final String attributeName, final int attributeVal) throws WQException{
    	try {
        	int rank = 1;
        	long[] dims = {1};
    		int dataspaceId = H5.H5Screate_simple ( rank, dims, null );
    		int typeId = H5.H5Tcopy (HDF5Constants.H5T_NATIVE_INT);
    		H5.H5Tset_order (typeId, HDF5Constants.H5T_ORDER_LE);         
    		int attrId = H5.H5Acreate(locationId, attributeName, typeId, dataspaceId, HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);

    		int attributeValues[] = new int[1];
            attributeValues[0] = attributeVal;

            int status = H5.H5Awrite (attrId, typeId, attributeValues);
            if (status < 0) {
            	throw new WQException("Error writing HDF5 Attribute: " + attributeName);
            }
            H5.H5Tclose (typeId); 
            H5.H5Sclose(dataspaceId);
    		H5.H5Aclose(attrId);

    	} catch (Exception e) {
        	throw new WQException("Exception writing HDF5 Attribute: " + attributeName, e);
    	}
    }

    /**
     * Returns the new group's id; the caller owns it and must close it before the file is closed.
     */
    private int createGroup(int locationId, final String groupName) throws WQException {
    	try {
    		return H5.H5Gcreate(locationId, groupName, HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);
    	} catch (Exception e) {
        	throw new WQException("Exception creating HDF5 Group: " + groupName, e);
    	}
    }

    /**
     * The name is used only to build the error message.
     */
    private void closeGroup(int locationId, final String groupName) throws WQException {
    	try {
    		H5.H5Gclose(locationId);
    	} catch (Exception e) {
        	throw new WQException("Exception closing HDF5 Group: " + groupName, e);
    	}
    }

    /**
     * Fetches the dataset's dataspace only to close that handle, then closes the dataset itself;
     * the name only feeds the error message.
     */
    private void closeDataSet(int locationId, final String datasetName) throws WQException {
    	try {
    		int dataspaceId = H5.H5Dget_space(locationId);
    		H5.H5Sclose(dataspaceId);
    		H5.H5Dclose(locationId);
    	} catch (Exception e) {
        	throw new WQException("Exception closing HDF5 Dataset: " + datasetName, e);
    	}    	
    }

    /**
     * Creates a contiguous, uncompressed dataset of exactly dataDims and writes the whole array in
     * one call, so data must have dataDims[0] rows of dataDims[1] values. The dataset is closed at
     * once because geometry is written only once.
     */
    private void write2DDataSetFull(final int locationId, final String dsName, long[] dataDims, final double[][] data) throws WQException {
    	try {
    		int rank = 2;
    		int dataspaceId = H5.H5Screate_simple(rank, dataDims, null);
    		int typeId = H5.H5Tcopy (HDF5Constants.H5T_NATIVE_DOUBLE);
    		H5.H5Tset_order (typeId, HDF5Constants.H5T_ORDER_LE); 
        	int dsId = H5.H5Dcreate(locationId, dsName, typeId, dataspaceId, HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);  
            int status = H5.H5Dwrite(dsId, HDF5Constants.H5T_NATIVE_DOUBLE, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, data);
    		if (status < 0) {
            	throw new WQException("Error writing HDF5 2D Dataset: " + dsName);
            }
    		
            H5.H5Tclose (typeId); 
            H5.H5Sclose(dataspaceId);
    		H5.H5Dclose(dsId);
    	} catch (Exception e) {
        	throw new WQException("Exception writing HDF5 2D Dataset: " + dsName, e);
    	}    	
    }

    /**
     * Creates an nSteps x numCells dataset with no max dims, so it cannot grow past nSteps rows.
     * Each chunk is one row, so each snapshot write touches a single compressed chunk; e.g. nSteps
     * 25, numCells 100 gives a 25x100 dataset of 1x100 chunks. The returned handle stays open for
     * the caller.
     */
    private int create2DDataSet(int locationId, final String dsName, final int numCells, final int nSteps) throws WQException {
    	try {
    		int rank = 2;    		
    		
    		long[] chunkDims = {1, numCells};  
    		long[] dataDims = {nSteps, numCells}; 
    		int dataspaceId = H5.H5Screate_simple(rank, dataDims, null);

			int typeId = H5.H5Tcopy (HDF5Constants.H5T_NATIVE_DOUBLE);
    		H5.H5Tset_order (typeId, HDF5Constants.H5T_ORDER_LE);
    		int propListId = H5.H5Pcreate (HDF5Constants.H5P_DATASET_CREATE);
    		H5.H5Pset_deflate (propListId, COMPRESSION_LEVEL);
    		H5.H5Pset_chunk (propListId, rank, chunkDims);
        	int dsId = H5.H5Dcreate(locationId, dsName, typeId, dataspaceId, HDF5Constants.H5P_DEFAULT, propListId, HDF5Constants.H5P_DEFAULT);

        	// HDF5 reports failure with a negative id; without this check a bad id would go into
        	// the id map and fail only later at write time.
        	if (dsId < 0) {
        		throw new WQException("Error creating HDF5 2D Dataset: " + dsName);
        	}
        	
            H5.H5Tclose (typeId); 
            H5.H5Sclose(dataspaceId);
        	H5.H5Pclose (propListId);
            	
    		return dsId;

    	} catch (Exception e) {
        	throw new WQException("Exception creating HDF5 2D Dataset: " + dsName, e);
    	}    	
    }
    
    /**
     * One value per output step, chunked one element at a time, so addTo1DDataSet writes a single
     * chunk per call.
     */
    private int create1DDataSet(int locationId, final String dsName, final int nSteps) throws WQException {
    	try {
    		int rank = 1;    		
    		
    		long[] chunkDims = {1};  
    		long[] dataDims = {nSteps}; 
    		int dataspaceId = H5.H5Screate_simple(rank, dataDims, null);

    		int typeId = H5.H5Tcopy (HDF5Constants.H5T_NATIVE_DOUBLE);
    		H5.H5Tset_order (typeId, HDF5Constants.H5T_ORDER_LE);
    		int propListId = H5.H5Pcreate (HDF5Constants.H5P_DATASET_CREATE);
    		H5.H5Pset_deflate (propListId, COMPRESSION_LEVEL);
    		H5.H5Pset_chunk (propListId, rank, chunkDims);
    		
        	int dsId = H5.H5Dcreate(locationId, dsName, typeId, dataspaceId, HDF5Constants.H5P_DEFAULT, propListId, HDF5Constants.H5P_DEFAULT);

        	if (dsId < 0) {
        		throw new WQException("Error creating HDF5 1D Dataset: " + dsName);
        	}
        	
            H5.H5Tclose (typeId); 
            H5.H5Sclose(dataspaceId);
        	H5.H5Pclose (propListId);

       		return dsId;

    	} catch (Exception e) {
        	throw new WQException("Exception creating HDF5 1D Dataset: " + dsName, e);
    	}    	
    }
    
    /**
     * Each element is a fixed-length string of strLen bytes; the handle is returned open for later
     * row writes.
     */
    private int create1DStrDataSet(int locationId, final String dsName, final int strLen, final int nSteps) throws WQException {
    	try {
    		int rank = 1;    		
    		
    		long[] chunkDims = {1};  
    		long[] dataDims = {nSteps}; 
    		int dataspaceId = H5.H5Screate_simple(rank, dataDims, null);

    		int typeId = H5.H5Tcopy (HDF5Constants.H5T_C_S1);
    		H5.H5Tset_size (typeId, strLen);
    		int propListId = H5.H5Pcreate (HDF5Constants.H5P_DATASET_CREATE);
    		H5.H5Pset_deflate (propListId, COMPRESSION_LEVEL);
    		H5.H5Pset_chunk (propListId, rank, chunkDims);
    		
        	int dsId = H5.H5Dcreate(locationId, dsName, typeId, dataspaceId, HDF5Constants.H5P_DEFAULT, propListId, HDF5Constants.H5P_DEFAULT);

        	if (dsId < 0) {
        		throw new WQException("Error creating HDF5 1D String Dataset: " + dsName);
        	}
        	
            H5.H5Tclose (typeId); 
            H5.H5Sclose(dataspaceId);
        	H5.H5Pclose (propListId);

       		return dsId;

    	} catch (Exception e) {
        	throw new WQException("Exception creating HDF5 1D String Dataset: " + dsName, e);
    	}    	
    	
    }


    
    /**
     * Selects row 'row' (offset {row, 0}, size 1 x numCells) in the file dataspace and writes
     * data[0] into it through a matching 1 x numCells memory space. row must be below the nSteps
     * given at creation and numCells must match the dataset width, or the HDF5 call throws and it
     * is wrapped.
     */
    private void addTo2DDataSet(int locationId, final int numCells, final int row, final double[][] data) throws WQException {
    	try {
    		int rank = 2;   
    		long[] addDataDims = {1, numCells}; 
    		long[] offset = {row, 0}; 		
    		
        	int newDataspaceId = H5.H5Dget_space(locationId);
        	H5.H5Sselect_hyperslab(newDataspaceId, HDF5Constants.H5S_SELECT_SET, offset, null, addDataDims, null); 
        	int slabSpaceId = H5.H5Screate_simple(rank, addDataDims, null); 
        	H5.H5Dwrite(locationId, HDF5Constants.H5T_NATIVE_DOUBLE, slabSpaceId, newDataspaceId, HDF5Constants.H5P_DEFAULT, data);
        	H5.H5Sclose (slabSpaceId); 
        	H5.H5Sclose (newDataspaceId); 
    	} catch (Exception e) {
        	throw new WQException("Exception adding to HDF5 2D Dataset ", e);
    	}    		
    }
    
    /**
     * Same row selection as the 2D case for one double; with row 3 the value lands at index 3 of
     * the time series.
     */
    private void addTo1DDataSet(int locationId, final int row, final double val) throws WQException {
    	try {
    		int rank = 1;   
    		long[] addDataDims = {1}; 
    		long[] offset = {row}; 		
    		
        	int newDataspaceId = H5.H5Dget_space(locationId);
        	H5.H5Sselect_hyperslab(newDataspaceId, HDF5Constants.H5S_SELECT_SET, offset, null, addDataDims, null); 
        	int slabSpaceId = H5.H5Screate_simple(rank, addDataDims, null); 
        	
        	double data[] = new double[1];
        	data[0] = val;
        	H5.H5Dwrite(locationId, HDF5Constants.H5T_NATIVE_DOUBLE, slabSpaceId, newDataspaceId, HDF5Constants.H5P_DEFAULT, data);
        	H5.H5Sclose (slabSpaceId); 
        	H5.H5Sclose (newDataspaceId); 
    	} catch (Exception e) {
        	throw new WQException("Exception adding to HDF5 1D Dataset ", e);
    	}    
    }

    /**
     * The memory string type is sized to this value's UTF-8 byte length, while the dataset uses
     * the fixed strLen chosen at creation; the library converts between the two fixed string sizes
     * on write.
     */
    private void addTo1DStrDataSet(int locationId, final int row, final String strVal) throws WQException {
    	try {
    		int rank = 1;   
    		long[] addDataDims = {1}; 
    		long[] offset = {row}; 		
    		
        	int newDataspaceId = H5.H5Dget_space(locationId);
        	H5.H5Sselect_hyperslab(newDataspaceId, HDF5Constants.H5S_SELECT_SET, offset, null, addDataDims, null); 
        	int slabSpaceId = H5.H5Screate_simple(rank, addDataDims, null);
            byte[] bytes = strVal.getBytes("UTF8");
    		
        	// data[0] is then replaced by the bytes array itself, so the inner allocation only
        	// gives the outer array its shape.
        	byte[][] data = new byte[1][bytes.length];
        	data[0] = bytes;
    		int typeId = H5.H5Tcopy (HDF5Constants.H5T_C_S1);
    		H5.H5Tset_size (typeId, bytes.length);        	
        	H5.H5Dwrite(locationId, typeId, slabSpaceId, newDataspaceId, HDF5Constants.H5P_DEFAULT, data);   
        	H5.H5Tclose (typeId); 
        	H5.H5Sclose (slabSpaceId); 
        	H5.H5Sclose (newDataspaceId); 
        	
    	} catch (Exception e) {
        	throw new WQException("Exception adding to HDF5 1D String Dataset ", e);
    	}    		
    }

    
    /**
     * H5F_ACC_TRUNC overwrites any existing file at this path. _fileId is reset first so a failed
     * create leaves it negative and initHDF5Results refuses to run.
     */
    public void init(String wqEngineVersion) throws WQException {
    	// Create a new file using default properties.
    	_fileId = -1;
    	try {
    		_fileId = H5.H5Fcreate(_hdf5Filename, HDF5Constants.H5F_ACC_TRUNC, HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);
    	} catch (Exception e) {
        	throw new WQException("Exception creating HDF5 File: " + _hdf5Filename, e);
    	}
    	// write attribute(s)
       	writeAttribute(_fileId, "WQEngine Version", wqEngineVersion);
    }
    
    /**
     * Needs init to have run, since the group is created under _fileId.
     */
    public void writeGeoHDF5(final Geometry wqGeo) throws WQException{
    	// create group
    	_geomGroupId = createGroup(_fileId, _geometryGroupName);
    	// write sub domains (GEOMETRY)
    	writeSubDomains(wqGeo);
    	 // close group
    	closeGroup(_geomGroupId, _geometryGroupName);  //must be closed before closing file
    }
    
    private void writeSubDomains(final Geometry wqGeo) throws WQException{
    	// create group for subdomains
    	int subdomId = createGroup(_geomGroupId, _subdomainGroupName);
    	// get subdomains and loop through
    	for (SubDomain subdom: wqGeo.getSubDomainsInExtent()){
    		// Each subdomain gets its own group named after it; HDF5 rejects a second group with
    		// the same name in one parent, so subdomain names must be distinct.
    		writeSubDomain(subdomId, subdom);
    	}
    	// close group
    	closeGroup(subdomId, _subdomainGroupName);  //must be closed before closing file

    }

    /**
     * Writes two write-once datasets per subdomain: cell centers as numCells rows of three values,
     * and cell lengths as a numCells x 1 column. The group is closed before returning.
     */
    private void writeSubDomain(int subdomGroupId, SubDomain subdom) throws WQException{
		String subdomName = subdom.getName();
		// create group iteratively
		int groupId = createGroup(subdomGroupId, subdomName);
		
		//write subdomain type
		writeAttribute(groupId, _subdomTypeName, subdom.getType().name());
		
		// create dataset iteratively
		String dataSetName = "Cell Center Coordinate";	

		// getCellCenterCoordinates must supply exactly getNumCells() rows of three doubles to
		// match these dims.
		long[] datasetDims = {subdom.getNumCells(), 3}; 
		// write data
		double cellCenterCoords[][] = subdom.getCellCenterCoordinates();
		write2DDataSetFull(groupId, dataSetName,datasetDims, cellCenterCoords);
		
		//add the cell lengths dataset separately
		String lenDataSetName = "Cell Length";
		long[] lenDatasetDims = {subdom.getNumCells(), 1}; 
		// The 1-D length array is copied into an ncells x 1 array so it can go through the same
		// 2-D writer; cellLengths must hold at least ncells values.
		double[] cellLengths = subdom.getCellLength();
		int ncells = subdom.getNumCells();
		double[][] clen = new double[ncells][1];
		for (int i=0; i<ncells; i++){
			clen[i][0] = cellLengths[i];
		}
		// write data
		write2DDataSetFull(groupId, lenDataSetName,lenDatasetDims, clen);


		// close group
		closeGroup(groupId, subdomName);

    }
    
    /**
     * Builds the Results tree with one group per subdomain and one dataset per output variable,
     * sized for every output row of the forecast. Handles are kept open in the maps for
     * saveSnapshot; nothing is written to them here except units and id attributes.
     */
    public void initHDF5Results(final Geometry wqGeo,  final ConstituentSet wqConstitSet,
    								final int unitSystem,
    								final OutputVariableOptions outputOpts,
    								final WQEngineAdapter wqEngine,
    								final RunTimeWindow rtw, final int outputInterval, 
    								final int wqTimeStepMinutes) throws WQException {

     	// the HDF5 file is assumed to exist already
    	if (_fileId < 0) {
    		// init must have succeeded; otherwise the groups below would have no parent.
    		throw new WQException("HDF5 file id not found");
    	}
    	// number of output rows over the forecast
    	int stepConversion = rtw.getTimeStepMinutes()/wqTimeStepMinutes;
    	// With 24 forecast steps, stepConversion 4 and outputInterval 4: 96 / 4 = 24, plus 1 gives
    	// 25 rows, so both the first and last output times get a row. An outputInterval of 0
    	// throws ArithmeticException.
    	int nSteps = (rtw.getForecastSteps()*stepConversion)/outputInterval + 1;
    	
    	// create group for results
		_resultsGroupId = createGroup(_fileId, _resultsGroupName);
		
    	// create group for subdomains (within Results)
		_resultsSDId = createGroup(_resultsGroupId, _subdomainGroupName);
		
		//create attribute for missing data flag
		writeAttribute(_resultsGroupId, "Invalid data flag", INVALID_DATA_FLAG);
		
		//Create data sets within the subdomain groups.
		_numWQPathways = wqEngine.getNumberWQPathways();
		// Flag arrays are rebuilt on each call and sized by the engine's current counts;
		// saveSnapshot indexes them with the same counts.
		_outputWQpathway = new boolean[_numWQPathways];
		_numWQDerivedVars = wqEngine.getNumberWQDerivedVars();
		_outputWQderivedVar = new boolean[_numWQDerivedVars];
		
		// Both maps are replaced, so handles from an earlier call are no longer reachable by
		// closeFile.
		_resultsSubdomGroupId = new HashMap<SubDomain, Integer>();  //points to Group id for results of each subd
		_resultsSubdomDSId = new HashMap<SubDomain, Map<Integer, Integer>>(); //will point to Dataset id for each result type (that changes through time) in each Subd.
		
		for (SubDomain subdom: wqGeo.getSubDomainsInExtent()){
			
			int ncells = subdom.getNumCells();
			int nfaces = subdom.getNumFaces();
			
			//create individual group for each subdomain under sub-domain (which is under results)
    		int gId = createGroup(_resultsSDId, subdom.getName());
    		_resultsSubdomGroupId.put(subdom, gId);
    		
    		//create map to keep track of datasetId for each component in each subdomain
    		Map<Integer, Integer> idMap = new HashMap<Integer, Integer>();
    		
    		//create all the data sets within this subdomain group
    		for (WqIoHydroType wqioType : WqIoHydroType.values()){
    			// Types are classified by substring of their name, in this order; a name
    			// containing "Cell" takes this branch even if it also contains "boundary" or
    			// "Face". A "Cell" dataset is created only when its volume, flow or velocity
    			// option is on.
    			if (wqioType.getName().contains("Cell") ){
					boolean b1 = wqioType.getName().contains("volume") && outputOpts.shouldOutputCellVolume();
					boolean b2 = wqioType.getName().contains("flow") && outputOpts.shouldOutputCellFlow();
					boolean b3 = wqioType.getName().contains("velocity") && outputOpts.shouldOutputCellVelocity();
    				if (b1 || b2 || b3){
	    				//create data set
	    				int dsId = create2DDataSet(gId, wqioType.getName(), ncells, nSteps);	
	    				idMap.put(wqioType.getId(), dsId);
	    				//write units as attributes for each dataset.
	    				String units = wqioType.getUnits(unitSystem);
	    				writeAttribute(dsId, _unitsAttrName, units);
    				}
    			} else if (wqioType.getName().contains("boundary")){
    				// Boundary datasets exist only for RESERVOIR_1DV subdomains with cell-flow
    				// output on, and are sized per cell.
    				if (subdom.getType() == SubDomainType.RESERVOIR_1DV && outputOpts.shouldOutputCellFlow()){
	    				//create data set
	    				int dsId = create2DDataSet(gId, wqioType.getName(), ncells, nSteps);	
	    				idMap.put(wqioType.getId(), dsId);
	    				//write units as attributes for each dataset.
	    				String units = wqioType.getUnits(unitSystem);
	    				writeAttribute(dsId, _unitsAttrName, units);    				
    				}
    			} else if (wqioType.getName().contains("Face")) {
	    				//create data set
	    				int dsId = create2DDataSet(gId, wqioType.getName(), nfaces, nSteps);
	    				idMap.put(wqioType.getId(), dsId);
	    				//write units as attributes for each dataset.
	    				String units = wqioType.getUnits(unitSystem);
	    				writeAttribute(dsId, _unitsAttrName, units);
    			} else if (subdom.getType() == SubDomainType.RESERVOIR_1DV){ //1-D element    				
    				//create data set
    				int dsId = create1DDataSet(gId, wqioType.getName(), nSteps);
    				
    				idMap.put(wqioType.getId(), dsId);
    				
    				//write units as attributes for each dataset.
    				String units = wqioType.getUnits(unitSystem);
    				writeAttribute(dsId, _unitsAttrName, units);
    			}
    		}
    		
    		//create all the Constituent data sets within this subdomain group
			for (hec.wqenginecore.Constituent wqConstit: wqConstitSet.getConstituentList()){
				// The display name is the dataset name, so it must not clash with another dataset
				// name in the same subdomain group.
				String name = wqConstit.getDisplayName();
				int dsId = create2DDataSet(gId, name, ncells, nSteps);
				int constituentId = wqConstit.getId();
				idMap.put(constituentId, dsId);
				//write units and id as attributes for each dataset.
				String units = wqConstit.getUnit();
				writeAttribute(dsId, _unitsAttrName, units);
				// The constituent id is stored with the data so readers can match the dataset to
				// the constituent without relying on its display name.
				writeAttribute(dsId, _constitIdAttrName, constituentId);
				
			}
			
			//create all the wq pathway data sets within this subdomain group
			for (int j=0; j<_numWQPathways; j++){
				String name = wqEngine.getPathwayName(j);
				String units = wqEngine.getPathwayUnits(j);
				// A blank units string is how the engine marks a pathway as not written out; the
				// flag records that choice for saveSnapshot.
				if (!(units.trim().isEmpty())){	//if not writing, it has empty units string
					_outputWQpathway[j] = true;
					int dsId = create2DDataSet(gId, name, ncells, nSteps);
					// Synthetic negative key for the id map: pathway 3 becomes -103.
					int pathwayId = getPathwayId(j);
					idMap.put(pathwayId, dsId);
					//write units as attributes for each dataset.
					writeAttribute(dsId, _unitsAttrName, units);
				} else {
					_outputWQpathway[j] = false;				
				}
			}
			
			//create all the wq derived var. data sets within this subdomain group
			for (int j=0; j<_numWQDerivedVars; j++){
				String name = wqEngine.getDerivedVarName(j);
				String units = wqEngine.getDerivedVarUnits(j);
				// Same blank-units rule as pathways, recorded in _outputWQderivedVar.
				if (!(units.trim().isEmpty())){	//if not writing, it has empty units string
					_outputWQderivedVar[j] = true;
					int dsId = create2DDataSet(gId, name, ncells, nSteps);
					// Derived variable 3 becomes -1003 in the id map.
					int derivedVarId = getDerivedVarId(j);
					idMap.put(derivedVarId, dsId);
					//write units as attributes for each dataset.
					writeAttribute(dsId, _unitsAttrName, units);
				} else {
					_outputWQderivedVar[j] = false;				
				}	
			}
					
			// Stored only after all of this subdomain's datasets exist, keyed by the same
			// SubDomain object saveSnapshot will look up.
			_resultsSubdomDSId.put(subdom, idMap);			
    		
    	}
		

		//create data set for time
		_resultsTimeId = create1DDataSet(_resultsSDId, _timeGroupName,  nSteps);
		
		//create data set for time date stamp
		int strLen =  WQTime.getDateTimeStrLen();
		_resultsTimeStrId = create1DStrDataSet(_resultsSDId, _timeStrGroupName, strLen, nSteps);
		
    }

    /**
     * Writes one output row (row must be 0..nSteps-1 from initHDF5Results) for every subdomain and
     * variable, then the time value and time string for that row. Each subdomain must have a map
     * entry from initHDF5Results, since its inner map is fetched without a null check; outputOpts
     * should match the options used there.
     */
    public void saveSnapshot(final WQEngineAdapter wqEngine, final Geometry wqGeo, final ConstituentSet wqConstitSet, final WQTime wqTime, WQTime.TIME_STEP_INFO tsInfoFlag, int row, OutputVariableOptions outputOpts) throws WQException {    	
    	
    	//loop through subdomains and get all hydro results, append to dataset
    	for (SubDomain subdom: wqGeo.getSubDomainsInExtent()){
    		
    		int nCells = subdom.getNumCells();
    		int nFaces = subdom.getNumFaces();

    		for (WqIoHydroType wqioType : WqIoHydroType.values()){
    			if (wqioType.getName().contains("Cell")){
					boolean b1 = wqioType.getName().contains("volume") && outputOpts.shouldOutputCellVolume();
					boolean b2 = wqioType.getName().contains("flow") && outputOpts.shouldOutputCellFlow();
					boolean b3 = wqioType.getName().contains("velocity") && outputOpts.shouldOutputCellVelocity();
    				// Repeats the classification in initHDF5Results so the lookup below finds the
    				// dataset created for this type.
    				if (b1 || b2 || b3){	

					    //C/C++ arrays -> Java 2-Dim array
	    				double vals[][] = new double[1][nCells];
	    				//get data from wqEngine
	    				vals[0] = wqEngine.getHydroResult(subdom.getId(), wqioType.getId(), tsInfoFlag.id, nCells);
	    				// Null when no dataset was created for this type, for example when the
	    				// option was off at initialisation.
	    				Integer dsId = _resultsSubdomDSId.get(subdom).get(wqioType.getId());
	    				if (dsId != null){
		    				addTo2DDataSet(dsId, nCells, row, vals);	
	    				}
    				}
    			} else if (wqioType.getName().contains("boundary")){
    				if (subdom.getType() == SubDomainType.RESERVOIR_1DV && outputOpts.shouldOutputCellFlow()){
    					double vals[][] = new double[1][nCells];
    					vals[0] = wqEngine.getHydroResult(subdom.getId(), wqioType.getId(), tsInfoFlag.id, nCells);
    					Integer dsId = _resultsSubdomDSId.get(subdom).get(wqioType.getId());
    					if (dsId != null){
    						addTo2DDataSet(dsId, nCells, row, vals);	
    					}
    				}
    			
    			} else if (wqioType.getName().contains("Face")){
    				//get data from wqEngine
    				double vals[][] = new double[1][nFaces];
    				// Face results carry nFaces values, matching the face dataset width.
    				vals[0] = wqEngine.getHydroResult(subdom.getId(), wqioType.getId(), tsInfoFlag.id, nFaces);
    				Integer dsId = _resultsSubdomDSId.get(subdom).get(wqioType.getId());
    				if (dsId != null){
	    				addTo2DDataSet(dsId, nFaces, row, vals);	
    				}	
    			}  else if (subdom.getType() == SubDomainType.RESERVOIR_1DV){ //This is for 1DV elements

					//single value per 1DV element
					int ncols = 1;
     				double vals[][] = new double[1][ncols];
					// Asks for a single value, which goes into the 1-D per-step series.
					vals[0] = wqEngine.getHydroResult(subdom.getId(), wqioType.getId(), tsInfoFlag.id, ncols);
					Integer dsId = _resultsSubdomDSId.get(subdom).get(wqioType.getId());
					if (dsId != null){
						addTo1DDataSet(dsId, row, vals[0][0]);
					}
 
    			}
    		}
    		
		    //C/C++ arrays -> Java 2-Dim array
    		double vals[][] = new double[1][nCells];
			for (hec.wqenginecore.Constituent wqConstit: wqConstitSet.getConstituentList()){
    			//get data from wqEngine
    			int wqConstitId = wqConstit.getId();
				// Looked up by the constituent's real id, which is also its key in the id map.
				vals[0] = wqEngine.getConstitResult(subdom.getId(), wqConstitId, tsInfoFlag.id, nCells);
				Integer dsId = _resultsSubdomDSId.get(subdom).get(wqConstitId);
				if (dsId != null){
					addTo2DDataSet(dsId, nCells, row, vals);
				}
			}	
			
			for (int j=0; j<_numWQPathways; j++){
				if (_outputWQpathway[j]){
					int pathwayId = getPathwayId(j);
	    			//get data from wqEngine
					vals[0] = wqEngine.getPathwayResult(subdom.getId(), j, nCells);
					Integer dsId = _resultsSubdomDSId.get(subdom).get(pathwayId);
					if (dsId != null){
						addTo2DDataSet(dsId, nCells, row, vals);
					}
				}
			}	
			// Derived variables follow the same flag, synthetic id and index pattern as pathways.
			for (int j=0; j<_numWQDerivedVars; j++){
				if (_outputWQderivedVar[j]){
					int derivedVarId = getDerivedVarId(j);
	    			//get data from wqEngine
					vals[0] = wqEngine.getDerivedVarResult(subdom.getId(), j, nCells);
					Integer dsId = _resultsSubdomDSId.get(subdom).get(derivedVarId);
					if (dsId != null){
						addTo2DDataSet(dsId, nCells, row, vals);
					}
				}
			}	
    	}

    	//Get and save time and time date string
		double timeInDays = wqTime.getCurrentTimeDays();
		String timeStr = wqTime.getCurrentTimeString();
		addTo1DDataSet(_resultsTimeId, row, timeInDays);
		addTo1DStrDataSet(_resultsTimeStrId, row, timeStr);
		
		if (_firstTimeStepSave){
			_firstTimeStepSave = false;
		}
		
    }

    private int getPathwayId(int counter){
    	
    	// Maps pathway index j to -100-j, e.g. 0 to -100, keeping pathway keys negative in the
    	// per-subdomain id map.
    	return -100-counter;
    }
    
    private int getDerivedVarId(int counter){
    	// Maps derived variable index j to -1000-j, e.g. 2 to -1002.
    	return -1000-counter;
    }
    
    /**
     * Returns at once when no file is open. Otherwise closes datasets before the groups that hold
     * them, then the Results group, sweeps up any leftover handles, and closes the file.
     */
    public void closeFile() throws WQException{
    	
    	if (_fileId < 0){
    		return;
    	}
        //close all open datasets and groups in file
    	
    	closeResultDatasets();
	
    	closeResultSubDomainGroups();
	
    	// Handles still at -1 were never created and are skipped.
    	if (_resultsSDId > 0){
			closeGroup(_resultsSDId, _subdomainGroupName);
    	}
    	if (_resultsTimeId > 0){
    		closeDataSet(_resultsTimeId, _timeGroupName);	
    	}
    	
    	if (_resultsTimeStrId > 0){
    		closeDataSet(_resultsTimeStrId, _timeStrGroupName);	
    	}
    	
    	// Explicitly close the Results Group before the HDF file
    	if (_resultsGroupId > 0) {
    		closeGroup(_resultsGroupId, _resultsGroupName);
    	}   	
    	
		// Catches anything the explicit closes missed, such as a geometry group left open when
		// writeSubDomain threw partway through.
		closeAllOpenResources();
    	    	
        // Explicitly close the the HDF file
    	try {
     		H5.H5Fclose(_fileId);
    	} catch (Exception e) {
        	throw new WQException("Unexpected Exception closing HDF5 file", e);
    	}
    	// Marks the file closed so a second closeFile call returns early.
    	_fileId = -1; //no longer keeping it in memory.
    }
    

	/**
	 * Closes each per-subdomain results group; the name passed is only used in an error message.
	 */
	private void closeResultSubDomainGroups() throws WQException{

		if (_resultsSubdomGroupId != null){
			for (Integer groupId : _resultsSubdomGroupId.values()){
				if (groupId != -1){
					closeGroup(groupId, " ");
				}
			}
		}
	}
 
	/**
	 * Closes every dataset handle recorded in initHDF5Results across all subdomains.
	 */
	private void closeResultDatasets() throws WQException{
		if (_resultsSubdomDSId != null){
			for (Map<Integer, Integer> dsIdMap : _resultsSubdomDSId.values()){
				for (Integer dsId : dsIdMap.values()){
			    	closeDataSet(dsId, " ");
		    	}
			}
		}
	}    
    
    /**
     * Asks HDF5 for every identifier still open on this file and closes datasets, groups,
     * datatypes and attributes by type. Other identifier types, such as the file itself, match no
     * branch and stay open for H5Fclose.
     */
    private void closeAllOpenResources() throws WQException {
    	
    	try {
	        int numOpenObjects = H5.H5Fget_obj_count(_fileId, HDF5Constants.H5F_OBJ_ALL); // find out number of objects left open.
	        
	        if (numOpenObjects > 0) {
	             // Retrieve opened objects' identifiers.

	            int[] objectIds = new int[numOpenObjects];
	            H5.H5Fget_obj_ids(_fileId, HDF5Constants.H5F_OBJ_ALL, numOpenObjects, objectIds);
	            
	            // close all open HDF5 resources
	            int objectType;
	            for (int i1 = 0; i1 < numOpenObjects; i1++) {
	            	objectType = H5.H5Iget_type(objectIds[i1]);
	            	if (objectType == HDF5Constants.H5I_DATASET) {
	            		H5.H5Dclose(objectIds[i1]);
	            	} else if (objectType == HDF5Constants.H5I_GROUP) {
	            		H5.H5Gclose(objectIds[i1]);
	            	} else if (objectType == HDF5Constants.H5I_DATATYPE) {
	            		H5.H5Tclose(objectIds[i1]);
	            	} else if (objectType == HDF5Constants.H5I_ATTR) {
	            		H5.H5Aclose(objectIds[i1]);
	            	}
	            } 
	        }
	        // Flushes buffered data to disk before the caller closes the file.
	        H5.H5Fflush(_fileId, HDF5Constants.H5F_SCOPE_GLOBAL);
	        
    	} catch (Exception e) {
           	throw new WQException("Exception closing all HDF5 resources: ", e);
        }
    }
    
}
