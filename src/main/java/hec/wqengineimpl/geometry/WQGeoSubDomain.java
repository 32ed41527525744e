package hec.wqengineimpl.geometry;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.lang.annotation.Scriptable;
import hec.wqenginecore.WQEngineAdapter;
import hec.wqenginecore.WQReachHydro;
import hec.wqenginecore.WQResHydro;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqenginecore.geometry.WQControlDevice;
import hec.wqenginecore.jackson.TypeResolver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import rma.services.annotations.ServiceProvider;

/**
 * Class to hold sub-domain information.  A sub-domain can be either a 1D or 1DV
 * (vertical 1D) water quality element, used to represent a reach or reservoir,
 * respectively.  This class is not intended to be used alone, but as part of
 * the WQGeometry class.<p>
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
@JsonIgnoreProperties({"_resLength","_usesNullRouting"})
public class WQGeoSubDomain implements SubDomain {
	// Registered as a service so TypeResolver can map the type name written by @JsonTypeInfo back
	// to this class.
	@ServiceProvider(service=TypeResolver.TypeResolverRegistration.class)
	public static class Resolver extends TypeResolver.BaseRegistration{
		public Resolver(){super(WQGeoSubDomain.class);}
	};

    /** the integer id associated with the subdomain */
    private int _id = Integer.MIN_VALUE;

    /** the name of this subdomain */
    private String _name = null;

    /** the type of subdomain, 1D or 1DV */
    private SubDomainType _type;

    /** the element id (within a waterbody element) of this subdomain */
    private int _elementId = Integer.MIN_VALUE;

    /** the maximum number of faces on any one cell in the subdomain */
    private static final int MAX_CELL_FACES = 12;

    /** the value used in _cellFaces to indicate that a particular location
     * does not have a face is that subdomain. */
    public static final int OUTSIDE_SUBDOMAIN_FLAG = -2;

    /** the number of cells in this subdomain */
    private int _numCells = 0;

    /** the number of faces internal to the subdomain */
    private int _numFacesInternal = 0;

    /** the number of faces between the boundary and the subdomain */
    private int _numFacesFlow = 0;

    /** the number of faces on the subdomain (_numFacesInternal + _numFacesFlow) */
    private int _numFaces = 0;

    /** maps each face to the two cell numbers on either side of it in the subdomain */
    private List<int[]> _faceCells;

    /** maps each boundary flow face to the index in the solution flow boundary conditions */
    private List<Integer> _flowFacesBoundaryIdx = new ArrayList<>();

    /** maps each cell to the surrounding _cellFaces, stored as a 2D table of shape NUM_CELL x
     * MAX_CELL_FACES.  Places on the table where there is no face because of the cells position
     * in the geometry will have a value of -2 */
    private int[][] _cellFaces;

    /** element ids of the waterbodies linked to the upstream boundary of the subdomain */
    private List<Integer> _upstreamElemIds = null;

    /** element ids of the waterbodies linked to the downstream boundary of the subdomain */
    private List<Integer> _downstreamElemIds = null;

    /** the coordinates for the xyz center of each cell (NUM_CELL x 3) */
    private double[][] _cellCenterCoordinates;

    /** the length in the vertical or horizontal direction of the cell */
    private double[] _cellLength;

    /** stores the spatial variable data for 1D elements */
    private WQReachHydro _reachHydro = null;

    /** stores the spatial variable data for 1DV elements */
    private WQResHydro _resHydro = null;

    /** controlled release structures that this sub-domain represents */
    private List<WQControlDevice> _wqControlDevices = null;
    
    /** parent geometry that contains this sub-domain */
    @JsonBackReference
    private WQGeometry _geometry;
    
    /** elevation and area values for a particular node */
    /** dim = (1) + (layers) x (1 + numOutlets) */
    private double[][] _resElevArea;
    
    /** elevation and storage values
     * dim = (2) x (layers) */
    private double[][] _resElevStor;
    
    /** outlet rating information - number of outlets */
    private int _numOutlets;
    private List<List<Double>> _resOutletElev;
    private List<List<Double>> _resOutletArea;
    private List<List<Integer>> _resReleaseElemId;
    private List<Integer> _resOutletBCIds;
    
    /** elev stor interptype */
    private int _resElevStorInterpType;
    
    /** length information in RAS units */
    @JsonProperty("xRAS")
    private double[] _xRAS;
    // @JsonProperty gives these fields keys without the underscore. Other fields are found through
    // field visibility ANY under their own names, so renaming a field changes the JSON it reads
    // and writes.
    @JsonProperty("xRASRiver")
    private String[] _xRASRiver;
    @JsonProperty("xRASReach")
    private String[] _xRASReach;
    @JsonProperty("xRASStation")
    private String[] _xRASStation;
    @JsonProperty("xFace")
    private double[] _xFace;
    // Boxed so that an unset station is null, and with NON_NULL inclusion it is left out of the
    // JSON.
    private Double _upstreamStation = null;
    private Double _downstreamStation = null;
    
    /** information used for adding wq control structures to this sub-domain */
    @JsonProperty("singleRASRiver")
    private String _singleRASRiver;
    @JsonProperty("singleRASReach")
    private String _singleRASReach;
    @JsonProperty("singleRASStation")
    private String _singleRASStation;
    
    
    /**
     * empty constructor needed for deserialization
     */
    public WQGeoSubDomain(){}

    /**
     * constructs a new sub-domain
     * @param id id of the sub-domain.
     * @param wqGeo WQGeometry object
     * @param elementId id of the waterbody element
     */
    public WQGeoSubDomain(int id, WQGeometry wqGeo, int elementId) {
        // Type, cell and face data stay unset until createDefaultReach or a discretizeReservoir
        // call.
        _id = id;
        _geometry = wqGeo;
        _elementId = elementId;
    }

    /**
     * constructs a new sub-domain
     * @param id id of the sub-domain.
     * @param name name of the sub-domain
     * @param wqGeo WQGeometry object
     * @param elementId id of the waterbody element
     */
    public WQGeoSubDomain(int id, String name, WQGeometry wqGeo, int elementId) {
        _id = id;
        _name = name;
        _geometry = wqGeo;
        _elementId = elementId;
    }

    /**
     * gets the geometry associated with this sub domain
     * @return geometry associated with sub domain
     */
    public Geometry getGeometry(){
        return _geometry;
    }

    /**
     * sets the geometry for this sub domain
     * @param wqGeo geometry to associate with this sub domain
     */
    public void setGeometry(WQGeometry wqGeo){
    	_geometry = wqGeo;
    }

    /**
     * gets the elementId for this sub domain
     * @return element id for this sub domain
     */
    @Override
	public int getElementId() {
		return _elementId;
	}

    /**
     * sets the elementId for this sub domain
     * @param elementId element id for this sub domain
     */
	public void setElementId(int elementId) {
		_elementId = elementId;
	}

	/**
     * creates a linear reach of uniform cells (at least two). This method must be called before the elevations,
     * storage, and depths have been discretized into the sub-domain. This method sets the number of
     * cells and number of faces.
     * @param length init length of the reach; raised to maxCellLength if smaller
     * @param maxCellLength max internal length for each cell in the reach
     *
     */
    public void createDefaultReach(double length, double maxCellLength){
        _type = SubDomainType.REACH_1D;
        if(length < maxCellLength){
            length = maxCellLength;
        }
        _numCells = (int) Math.ceil(length / maxCellLength);
        // At least two cells are needed because the first and last cells get their own face rows
        // below. With one cell, the last-cell row would overwrite the first and point at face -1.
        _numCells = Math.max(_numCells, 2);
        _numFacesInternal = _numCells - 1;
        _numFacesFlow = 2;
        _numFaces = _numFacesInternal + _numFacesFlow;
        _cellLength = new double[_numCells];
        // For example, length 250 with maxCellLength 100 gives 3 cells of 83.333. Length 50 is
        // first raised to 100, giving 1 and then 2 cells of 50.
        double cellLen = length / _numCells;
        Arrays.fill(_cellLength, cellLen);

        //fill faceCells: these are cell ids
        _faceCells = new ArrayList<>();
        _cellFaces = new int[_numCells][MAX_CELL_FACES];
        for (int[] row: _cellFaces){
            Arrays.fill(row, OUTSIDE_SUBDOMAIN_FLAG);
        }
        //internal faces link one cell to the next
        for (int j = 0; j < _numFacesInternal; j++){
            int[] fc = new int[2];
            fc[0] = j;
            fc[1] = j+1;
            _faceCells.add(fc);
        }
        //upstream boundary faces
        int[] usfc = new int[2];
        // The upstream boundary face is numbered _numFacesInternal and the downstream one
        // _numFacesInternal + 1. -2 stands for the side outside the sub-domain.
        usfc[0] = OUTSIDE_SUBDOMAIN_FLAG;
        usfc[1] = 0;
        _faceCells.add(usfc);
        // downstream boundary faces
        int[] dsfc = new int[2];
        dsfc[0] = _numCells - 1;
        dsfc[1] = OUTSIDE_SUBDOMAIN_FLAG;
        _faceCells.add(dsfc);


        // cell faces (linear indexing only)
        for (int i = 1; i < _numCells-1; i++){
            // Interior cell i lies between internal faces i - 1 and i.
            _cellFaces[i][0] = i - 1;
            _cellFaces[i][1] = i;
        }
        //upstream boundary cell
        _cellFaces[0][0] = _numFacesInternal;
        _cellFaces[0][1] = 0;
        //downstream boundary cell
        _cellFaces[_numCells-1][0] = _numFacesInternal - 1;
        // With 3 cells the rows start [2,0], [0,1], [1,3], so each cell lists the face on its
        // upstream side first. The rest of each row stays -2.
        _cellFaces[_numCells-1][1] = _numFacesInternal + 1;
    }

    /**
     * discretizes a reservoir into uniform layers for layered reservoir hydro. This method must be called
     * before the elevations,
     * storage, and depths have been discretized into the sub-domain. This method sets the number of
     * cells and number of faces.
     * @param layerHeight init height of layers
     * @param resHeight height of the reservoir
     */
    public void discretizeReservoir(double layerHeight, double resHeight){
        _type = SubDomainType.RESERVOIR_1DV;
        if(resHeight < layerHeight){
            resHeight = layerHeight;
        }
        // For example, resHeight 55 with layerHeight 10 gives 6 layers of 9.1667. A reservoir
        // lower than one layer becomes a single layer of layerHeight.
        _numCells = (int) Math.ceil(resHeight / layerHeight);
        _cellLength = new double[_numCells];
        double cellHt = resHeight / _numCells;
        Arrays.fill(_cellLength, cellHt);

        finishReservoirDiscretization();
    }

    /**
     * Finish the discretization of the reservoir into faces and cells
     */
    private void finishReservoirDiscretization() {
        // _numFacesFlow counts two boundary faces, but only internal faces are placed in
        // _faceCells and _cellFaces here.
        _numFacesInternal = _numCells - 1;
        _numFacesFlow = 2;
        _numFaces = _numFacesInternal + _numFacesFlow;

        //fill faceCells: these are cell ids
        _faceCells = new ArrayList<>();
        _cellFaces = new int[_numCells][MAX_CELL_FACES];
        for (int[] row: _cellFaces){
            Arrays.fill(row, OUTSIDE_SUBDOMAIN_FLAG);
        }
        //internal faces link one cell to the next
        for (int j = 0; j < _numFacesInternal; j++){
            int[] fc = new int[2];
            fc[0] = j;
            fc[1] = j+1;
            _faceCells.add(fc);
        }

        // cell faces (linear indexing only)
        if (_numCells > 1) _cellFaces[0][0] = 0;
        for (int i = 1; i < _numCells-1; i++){
            _cellFaces[i][0] = i - 1;
            _cellFaces[i][1] = i;
        }
        //last cell
        if (_numCells > 1) _cellFaces[_numCells-1][0] = _numCells - 2;
    }

    /**
     * discretizes a reservoir into layers for layered reservoir hydro using bounding elevations
     * This method must be called
     * before the elevations,
     * storage, and depths have been discretized into the sub-domain. This method sets the number of
     * cells and number of faces.
     * @param origLayerElevs layer boundary elevations
     * @param minResElev minimum reservoir elevation
     * @param maxResElev maximum reservoir elevation
     */
    public void discretizeReservoir(List<Double> origLayerElevs, double minResElev, double maxResElev){
    	// Copied so that sorting does not reorder the caller's list.
    	List<Double> layerElevs = new ArrayList<>(origLayerElevs);
    	
        _type = SubDomainType.RESERVOIR_1DV;
        // Elevations within 0.001 of the bottom or top count as outside, so no near-zero layer is
        // made at either end.
        double elevTolerance = .001;
        int nLayerElevs = layerElevs.size();
        Collections.sort(layerElevs);
        // a single layer when no elevations are given or all lie outside the reservoir range
        if (layerElevs.isEmpty() || layerElevs.get(0) > maxResElev-elevTolerance || layerElevs.get(nLayerElevs-1) < minResElev+elevTolerance) {
        	_numCells = 1;
        	_cellLength = new double[_numCells];
        	_cellLength[0] = maxResElev - minResElev;
        } else {
	        // count for valid elevation layers and store to work out the layer thicknesses
        	_numCells = 1;
        	double layerElev = layerElevs.get(0);
        	int minIdx = Integer.MAX_VALUE;
        	int maxIdx = -Integer.MAX_VALUE;
	        // After sorting, the elevations strictly inside the range form one run from minIdx to
	        // maxIdx. Each adds one layer to the single layer the count starts from.
	        for (int i=0; i<nLayerElevs; i++) {
	            layerElev = layerElevs.get(i);
	            if (layerElev > minResElev+elevTolerance && layerElev < maxResElev-elevTolerance) {
	                _numCells = _numCells + 1;
	            	minIdx = Math.min(minIdx, i);
	            	maxIdx = Math.max(maxIdx, i);
	            }
	        }
	        
	        // work out the layer thicknesses
	        _cellLength = new double[_numCells];
	        int count = 0;
	        // For example, elevations [100, 120, 140, 200] with a range of 110 to 180 give layers
	        // 10 and 20 here, plus 40 from the top step below.
	        for (int i=minIdx; i<maxIdx+1; i++) {
	        	layerElev = layerElevs.get(i);
	        	if (i == minIdx) {
	        		_cellLength[count] = layerElev - minResElev; 
	        	} else {
	        		_cellLength[count] = layerElev - layerElevs.get(i - 1); 
	        	}
	        	count++;
	        }
        	// add one more layer to fill the upper section
	        _cellLength[count] = maxResElev - (count == 0 ? minResElev : layerElev); 
        }
        
        finishReservoirDiscretization();
    }

    /**
     * creates the cell center coordinates
     * @param upstreamPtx x coordinate of the upstream end of the subdomain
     * @param upstreamPty y coordinate of the upstream end of the subdomain
     * @param downstreamPtx x coordinate of the downstream end of the subdomain
     * @param downstreamPty y coordinate of the downstream end of the subdomain
     * @param minElev minimum elevation in the subdomain
     * @param maxElev maximum elevation in the subdomain
     */
    public void createCellCenters(double upstreamPtx, double upstreamPty, double downstreamPtx,
                                  double downstreamPty, double minElev, double maxElev){
        // Needs _numCells, _type and, for reservoirs, _cellLength from an earlier
        // createDefaultReach or discretizeReservoir call.
        _cellCenterCoordinates = new double[_numCells][3];
        for (double[] row: _cellCenterCoordinates){
            Arrays.fill(row, 0);
        }
        double dx = (downstreamPtx - upstreamPtx) / _numCells;
        double dy = (downstreamPty - upstreamPty) / _numCells;
        double x;
        double y;
        double z = minElev;
        for (int i = 0; i < _numCells; i++){
            if(_type == SubDomainType.REACH_1D){
                // Reach centers sit midway along equal steps of the line, all at minElev. For
                // example, x from 0 to 300 with 3 cells gives 50, 150 and 250.
                x = dx * i + upstreamPtx + dx/2;
                y = dy * i + upstreamPty + dy/2;
                _cellCenterCoordinates[i][0] = x;
                _cellCenterCoordinates[i][1] = y;
                _cellCenterCoordinates[i][2] = z;
            }
            else{
                // Reservoir layers share the line's midpoint and stack upward from minElev, with z
                // advancing half a layer before and after each center. For example, minElev 100
                // with layers 10 and 20 gives 105 and 120.
                x = .5*(downstreamPtx - upstreamPtx) + upstreamPtx;
                y = .5*(downstreamPty - upstreamPty) + upstreamPty;
                z = z + .5*_cellLength[i];
                _cellCenterCoordinates[i][0] = x;
                _cellCenterCoordinates[i][1] = y;
                _cellCenterCoordinates[i][2] = z;
                z = z + .5*_cellLength[i];
            }
        }
    }

    /**
     * add a flow face to the sub-domain and return its id.
     * @param fc two cell indexes on either side of the face.  A -2 marks a side outside
     * the sub-domain
     * @return face id
     */
    public int addFlowFaces(int[] fc){
        // The returned id is the face count before this call. It matches the new face's index in
        // _faceCells while the list holds _numFaces entries.
        _faceCells.add(fc);
        _numFaces = _numFaces + 1;
        _numFacesFlow = _numFacesFlow + 1;
        return _numFaces - 1;
    }

    /**
     * adds a flow face boundary index (to a global flow boundary vector)
     * @param idx the index of the global flow boundary vector
     */
    public void addFlowFaceBoundaryIdx(int idx){
        // Indexes must be added in flow-face order, because getArrayFlowFaceBoundaryIdx sizes its
        // result by _numFacesFlow.
        _flowFacesBoundaryIdx.add(idx);
    }

    /**
     * adds the id of an element linked to the upstream boundary
     * @param upid the upstream element id
     */
    public void addUpstreamElemId(int upid){
        if (_upstreamElemIds == null) {
            _upstreamElemIds = new ArrayList<>();
        }
        _upstreamElemIds.add(upid);
    }

    /**
     * adds the id of an element linked to the downstream boundary
     * @param dnid the downstream element id
     */
    public void addDownstreamElemId(int dnid){
        if (_downstreamElemIds == null) {
            _downstreamElemIds = new ArrayList<>();
        }
        _downstreamElemIds.add(dnid);
    }

    /**
     * creates a new spatial WQReachHydro or WQResHydro object depending on subdomain type.
     */
    public void createHydro(){
        // Creates at most one hydro object, matching the type. An existing one is kept, and
        // nothing happens before a type is set.
        if(_type == SubDomainType.REACH_1D){
            if(_reachHydro == null){
                _reachHydro = new WQReachHydro();
            }
        }
        else if(_type == SubDomainType.RESERVOIR_1DV){
            if(_resHydro == null){
                _resHydro = new WQResHydro();
            }
        }
    }

    /**
     * InWQEngine JNI, this calls the save states for the 1D and 1VD spatial hydros associated with
     * the WQSubdomain.  Only one class is used.
     * @param state enum that specifies INITIAL or RUNNING state.
     */
    public void saveElementState(WQEngineAdapter.STATE state){
        // The reach hydro is checked first, and only one of the two is acted on.
        if(_reachHydro != null){
            _reachHydro.saveElementState(state);
        }
        else if(_resHydro != null){
            _resHydro.saveElementState(state);
        }
    }

    /**
     * InWQEngine JNI, this calls the restore state for the 1D and 1VD spatial hydros associated with
     * the WQSubdomain.  Only one class is used.
     * @param state enum that specifies INITIAL or RUNNING state.
     */
    public void restoreElementState(WQEngineAdapter.STATE state){
        if(_reachHydro != null){
            _reachHydro.restoreElementState(state);
        }
        else if(_resHydro != null){
            _resHydro.restoreElementState(state);
        }
    }
    
    /**
     * sets the subdomain name
     * @param name subdomain name
     */
    public void setName(String name){
    	_name = name;
    }
    
    /**
     * sets reservoir elevation-area data
     * @param resElevArea 2D array of elevation-area data
     */
    public void setElevAreaData(double[][] resElevArea) {
    	_resElevArea = resElevArea;
    }

    /**
     * sets reservoir elevation-storage data
     * @param resElevStor 2D array of elevation storage data
     */
	public void setElevStorData(double[][] resElevStor) {
		_resElevStor = resElevStor;
	}
	
	/**
     * sets the number of reservoir outlets
     * @param numOutlets number of reservoir outlets
     */
    public void setNumOutlets(int numOutlets) {
    	_numOutlets = numOutlets;
    }
	
    /**
     * sets the outlet elevation values
     * @param resOutletElev elevation data for the reservoir outlet
     */
	public void setOutletElevData(List<List<Double>> resOutletElev) {
    	_resOutletElev = resOutletElev;
    }
	
	/**
     * sets the area values
     * @param resOutletArea area data for the reservoir outlet
     */
	public void setOutletAreaData(List<List<Double>> resOutletArea) {
    	_resOutletArea = resOutletArea;
    }
	
	/**
     * sets the element id for the reservoir outlet
     * @param resReleaseElemId element id for the reservoir outlet
     */
	public void setResReleaseElemId(List<List<Integer>> resReleaseElemId) {
    	_resReleaseElemId = resReleaseElemId;
    }
	
	/**
     * gets the element id for the reservoir outlet
     * @return the element id for the reservoir outlet
     */
	public List<List<Integer>> getResReleaseElemId() {
    	return _resReleaseElemId;
    }
	
	/**
     * sets the outlet solution flow index for the reservoir outlet
     * @param resOutletBCIds solution flow index for the reservoir outlet
     */
	public void setOutletBCIds(ArrayList<Integer> resOutletBCIds) {
    	_resOutletBCIds = resOutletBCIds;
    }

	/**
     * gets the id of this subdomain
     * @return the id of this subdomain
     */
	@Override
	public int getId() {
		return _id;
	}
	
	// _type is null until a discretization call or deserialization sets it; calling this earlier
	// throws NullPointerException.
	@JsonIgnore
    public int getTypeId(){
        return _type.id();
    }
	
	/**
     * gets the type of this sub-domain
     * @return the type of this sub-domain
     */
	@Override
    public SubDomainType getType(){
        return _type;
    }

	/**
     * gets the number of cells in this sub-domain
     * @return the number of cells in this sub-domain
     */
	@Override
    public int getNumCells() {
        return _numCells;
    }

	/**
     * gets the number of interior faces of this sub-domain
     * @return the number of interior faces of this sub-domain
     */
    public int getNumFacesInternal() {
        return _numFacesInternal;
    }

    /**
     * gets the number of boundary faces of this sub-domain
     * @return the number of boundary faces of this sub-domain
     */
    public int getNumFacesFlow(){
        return _numFacesFlow;
    }

    /**
     * gets the total number of faces of this sub-domain
     * @return the total number of faces of this sub-domain
     */
    public int getNumFaces(){
        return _numFaces;
    }

    /**
     * gets the adjacent cell face ids or -2 for each cell
     * @return 2D cell face ids or -2 for each cell
     */
    public int[][] getCellFaces(){
        return _cellFaces;
    }

    /**
     * gets the face cell ids for each face
     * @return 1D face cell ids for each face
     */
    public List<int[]> getFaceCells(){
        return _faceCells;
    }
    
    /**
    *
    * @return array of xyz center coordinates for each cell
    */
   public double[][] getCellCenterCoordinates(){ return _cellCenterCoordinates; }

   /**
   * get the face cells as a 2D array
   *
   * @return the array of cell ids on either side of each face
   */
   @JsonIgnore
   public int[][] get2DArrayFaceCells(){
       // Rows follow _faceCells order. More entries than _numFaces throw
       // ArrayIndexOutOfBoundsException, and fewer leave rows of {0, 0}.
       int[][] fcarray = new int[_numFaces][2];
       int count = 0;
       for(int[] fc : _faceCells){
           fcarray[count][0] = fc[0];
           fcarray[count][1] = fc[1];
           count++;
       }
       return fcarray;
   }
   
   /**
    * gets the flow face boundary indexes as an array
    *
    * @return array of flow face boundary indexes for this subdomain
    */
   @JsonIgnore
   public int[] getArrayFlowFaceBoundaryIdx(){
       // One index per flow face is expected. Extra indexes throw ArrayIndexOutOfBoundsException,
       // and missing ones leave trailing zeros.
       int[] bcidx = new int[_numFacesFlow];
       int count = 0;
       for(int bci : _flowFacesBoundaryIdx){
           bcidx[count] = bci;
           count++;
       }
       return bcidx;
   } 
    /**
     * gets the upstream boundary linked element id 
     * @return boundary upstream elems id associated with subdomain
     */
    @Override
 	public List<Integer> getUpstreamElemIds(){
    	return _upstreamElemIds;
    }     
    
    /**
     * gets the downstream boundary linked element id 
     * @return boundary downstream elems id associated with subdomain
     */
    @Override
 	public List<Integer> getDownstreamElemIds(){
    	return _downstreamElemIds;
    }
    
    /**
     * gets the name of this sub-domain
     * @return the name of this sub-domain
     */
    @Override
	public String getName(){
    	return _name;
    }

    /**
     * gets the cell lengths
     * @return 1D array of cell lengths
     */
    public double[] getCellLength(){
        return _cellLength;
    }

    /**
     * gets the top level reach hydro associated with this sub-domain.  This is only non-null for
     * 1D sub-domains
     * @return the top level reach hydro associated with this sub-domain.
     */
    public WQReachHydro getReachHydro() { return _reachHydro; }

    /**
     * gets the top level reservoir hydro associated with this sub-domain.  This is only non-null for
     * 1DV sub-domains
     * @return the top level reservoir hydro associated with this sub-domain.
     */
    public WQResHydro getResHydro() { return _resHydro; }
    
    /**
    *
    * @return A 2D array of the elevation-area data for the reservoir
    */
	@JsonIgnore
   public double[][] getElevAreaData(){
       return _resElevArea;
   }
	
    /**
    *
    * @return A 2D array of the elevation-storage data for the reservoir
    */
	@JsonIgnore
   public double[][] getElevStorData(){
       return _resElevStor;
   }

   /**
    *
    * @return an int representing the number of reservoir outlets
    */
   public int getNumOutlets(){
       return _numOutlets;
   }

   /**
    *
    * @return a List of the elevation data for the reservoir outlet(s)
    */
   @JsonIgnore
   public List<List<Double>> getOutletElev(){
       return _resOutletElev;
   }

   /**
    *
    * @return a List of the area data for the reservoir outlet(s)
    */
   @JsonIgnore
   public List<List<Double>> getOutletArea(){
       return _resOutletArea;
   }
   
   /**
    *
    * @return a List of the solution boundary indices for the reservoir outlet(s)
    */
   @JsonIgnore
   public List<Integer> getOutletBCIds(){
       return _resOutletBCIds;
   }
   
   /**
    *
    * @return an int representing the reservoir elev stor interpolation type
    */
   public int getElevStorInterpType(){
       return _resElevStorInterpType;
   }
   
   /**
    *
    * @return an array of elevations for the interfaces separating each layer of a 1DV subdomain
    */
   @JsonIgnore
   @Scriptable
   public double[] getResLayerBoundaryElevs(){
	   double[] layerBounds = new double[_numCells + 1];
	   // Layer bounds start at _resElevStor[0][0] and add each layer height, so the
	   // elevation-storage data must be set first. For example, 100 with layers 10 and 20 gives
	   // [100, 110, 130].
	   double tempElev = _resElevStor[0][0];
	   layerBounds[0] = tempElev;
	   for (int j = 0; j < _numCells; j++){
		   tempElev = tempElev + _cellLength[j];
		   layerBounds[j+1] = tempElev;
	   }
	   return layerBounds;
   }
   
    /**
     * gets the name of this sub-domain
     * @return the name of this sub-domain
     */
	@Override
	public String toString(){
		return getName();
	}
	
	// Needs _geometry, which as a back reference is not written to JSON. An instance read on its
	// own needs setGeometry first.
	@Override
	@JsonIgnore
	public WQSubDomainRef getRef(){
		return _geometry.buildRef(this);
	}
	
	/**
     * @return the xFace
     */
    @JsonIgnore
    public double[] getXFace() {
        return _xFace;
    }

	/**
     * get the ratio
     * @return the _xRAS
     */
    @JsonIgnore
    public double[] getXRAS() {
        return _xRAS;
    }
    
    /**
     * @param lengthRatios the xRAS values
     */
    public void setXRAS(double[] lengthRatios) {
        this._xRAS = lengthRatios;
    }

    /**
     * @param lengthRatios the xRAS values
     * @param rivers the RAS river names
     * @param reaches the RAS reach names
     * @param stations the RAS station names
     */
    @JsonIgnore
    public void setXRAS(double[] lengthRatios, String[] rivers, String[] reaches, String[] stations) {
        this._xRAS = lengthRatios;
        this._xRASRiver = rivers;
        this._xRASReach = reaches;
        this._xRASStation = stations;
    }

    /**
     * @return the _xRASRiver
     */
    @JsonIgnore
    public String[] getXRASRiver() {
        return _xRASRiver;
    }
    
    /**
     * @param rivers the _xRASRiver to set
     */
    public void setXRASRiver(String[] rivers) {
        this._xRASRiver = rivers;
    }

    /**
     * @return the _xRASReach
     */
    @JsonIgnore
    public String[] getXRASReach() {
        return _xRASReach;
    }
    
    /**
     * @param reaches the _xRASReach to set
     */
    public void setXRASReach(String[] reaches) {
        this._xRASReach = reaches;
    }
    
    /**
     * @return the _xRASStation
     */
    @JsonIgnore
    public String[] getXRASStation() {
        return _xRASStation;
    }
    
    /**
     * @param stations the _xRASStation to set
     */
    public void setXRASStation(String[] stations) {
        this._xRASStation = stations;
    }
    
	public void setXFace(double[] xFace){
        _xFace = xFace;
    }
    
    /**
     * set the river, reach, and station for the RAS location for this sub-domain
     * @param river name of the river
     * @param reach name of the reach 
     * @param station name of the station
     */
    public void setSingleRiverReachStation(String river, String reach, String station){
    	_singleRASRiver = river;
    	_singleRASReach = reach;
    	_singleRASStation = station;
    }

    /**
     * get the river name for the RAS location corresponding to the original length value
     * @return river name
     */
    public String getSingleRASRiver() {
        return _singleRASRiver;
    }
    /**
     * get the reach name for the RAS location corresponding to the original length value
     * @return reach name
     */
    public String getSingleRASReach() {
        return _singleRASReach;
    }
    /**
     * get the station name for the RAS location corresponding to the original length value
     * @return station name
     */
    public String getSingleRASStation() {
        return _singleRASStation;
    }

	// Resizes a reach to the face positions in xFace, which has one more entry than there are
	// cells. It then recomputes the face links, the cell-to-face table and the cell lengths. The
	// boundary faces keep their count and are renumbered after the new chain.
	public void updateAndRecalculate(double[] xFace, double rssLength) {
		// Must run first, because the new cell count is read from _xFace.
		setXFace(xFace);

		// update number nodes and cells
		int oldNumCells = _numCells;
		_numCells = _xFace.length - 1;
		int numAdded = _numCells - oldNumCells;
		if (numAdded > 0) {
			// The old _numFacesInternal is passed on purpose, since add and remove use it to split
			// the chain from the boundary faces. The counters change only afterwards.
			_faceCells = addFaceCells(_numFacesInternal, _faceCells, numAdded);
			_numFacesInternal += numAdded;
			_numFaces += numAdded;
		} else if (numAdded < 0) {
			_faceCells = removeFaceCells(_numFacesInternal, _faceCells, -numAdded);
			_numFacesInternal += numAdded;
			_numFaces += numAdded;
		}
		
		// Keeps the existing row width; 10 is used only when there is no table to take it from.
		int numEntries = 10;
		if (_cellFaces != null && _cellFaces.length > 0 && _cellFaces[0] != null) {
			numEntries = _cellFaces[0].length;
		}
		
		_cellFaces = buildCellFaces(_numCells, numEntries, _faceCells);
		
		// update lengths
		_cellLength = lengthsFromXFace(_xFace, rssLength);
	}
	
	// Rebuilds the cell-to-face table from the face list alone. Rows therefore come out in face
	// order, not the upstream-first order that createDefaultReach writes for cell 0.
	public static int[][] buildCellFaces(int numCells, int numEntries, List<int[]> faceCells) {
		List<List<Integer>> cellFaces = new ArrayList<>();
		for (int i=0; i<numCells; i++) {
			cellFaces.add(new ArrayList<>());
		}
		for (int i=0; i < faceCells.size(); i++) {
			int[] indexes = faceCells.get(i);
			for (int index: indexes) {
				// Skips the -2 flag and any index at or past numCells, so a face left pointing at
				// a cell that no longer exists drops out of the table.
				if (index != OUTSIDE_SUBDOMAIN_FLAG && index < cellFaces.size()) {
					List<Integer> cellFaceEntry = cellFaces.get(index);
					cellFaceEntry.add(i);
				}
			}
		}
		
		int[][] retval = new int[numCells][numEntries];
		for (int i=0; i<numCells; i++) {
			List<Integer> entries = cellFaces.get(i);
			// Each row lists the cell's faces in face order, padded with -2 up to numEntries;
			// faces beyond numEntries are not kept. For example, faces [0,1],[1,2],[-2,0],[2,-2]
			// with 3 cells and 4 entries give rows [0,2,-2,-2], [0,1,-2,-2], [1,3,-2,-2].
			retval[i] = IntStream.range(0, numEntries)
					.map(v -> v < entries.size() ? entries.get(v) : OUTSIDE_SUBDOMAIN_FLAG).toArray();
		}
		return retval;

	}

	// Splits the list into the internal chain (the first numFacesInternal entries, each [j, j+1])
	// and the boundary faces after it, then appends numToAdd chain faces. Boundary cell indexes
	// above numFacesInternal - 1 shift up by numToAdd, so a face on the old last cell moves to the
	// new last cell. For example, faces [0,1],[1,2],[-2,0],[2,-2] with 2 added give
	// [0,1],[1,2],[2,3],[3,4],[-2,0],[4,-2]. Assumes the chain-then-boundary layout that
	// createDefaultReach builds.
	public static List<int[]> addFaceCells(int numFacesInternal, List<int[]> faceCells, int numToAdd) {
		
		// chain part
		List<int[]> chainPart = faceCells.subList(0, numFacesInternal);
		
		// tail part
		List<int[]> tailPart = faceCells.subList(numFacesInternal, faceCells.size());
		
		// chain part
		List<int[]> newFaceCells = new ArrayList<int[]>();
		newFaceCells.addAll(chainPart);
		for (int i=0; i<numToAdd; i++) {
			newFaceCells.add(new int[]{numFacesInternal + i, numFacesInternal + i + 1});
		}
		
		// tail part
		List<int[]> newTailPart = addToEntriesAbove(tailPart, numFacesInternal-1, numToAdd);
		newFaceCells.addAll(newTailPart);
		return newFaceCells;

	}

	// Keeps the first numFacesInternal - numToRemove internal faces and drops the rest of the
	// chain. Cell indexes in the boundary faces above the old last internal face shift down by
	// numToRemove. For example, 5 cells with faces [0,1],[1,2],[2,3],[3,4],[-2,0],[4,-2] and 2
	// removed give [0,1],[1,2],[-2,0],[2,-2]. numToRemove must not exceed numFacesInternal, or
	// subList throws IndexOutOfBoundsException.
	public static List<int[]> removeFaceCells(int numFacesInternal, List<int[]> faceCells, int numToRemove) {
		
		// chain part
		List<int[]> chainPart = faceCells.subList(0, numFacesInternal-numToRemove);
		
		// tail part
		List<int[]> tailPart = faceCells.subList(numFacesInternal, faceCells.size());
		
		// chain part
		List<int[]> newFaceCells = new ArrayList<int[]>();
		newFaceCells.addAll(chainPart);
		
		// tail part
		List<int[]> newTailPart = addToEntriesAbove(tailPart, numFacesInternal-1, -numToRemove);
		newFaceCells.addAll(newTailPart);
		return newFaceCells;
	}

	// Returns new arrays. Only indexes strictly above threshold move, so the -2 flag and cell 0
	// stay put while threshold is at least 0.
	private static List<int[]> addToEntriesAbove(List<int[]> tailPart, int threshold, int toAdd) {
		List<int[]> retval = new ArrayList<int[]>();
		for (int[] ints: tailPart) {
			int[] modified = IntStream.of(ints).map(i -> i > threshold ? i + toAdd : i).toArray();
			retval .add(modified);
		}
		return retval;
	}
	
	// Each cell length is the gap between neighbouring face positions times rssLength, with the
	// sign dropped and rounded half-up to 6 decimals. For example, [1.0, 0.6, 0.0] with rssLength
	// 1000 gives [400.0, 600.0]. A null xFace gives null.
	public static double[] lengthsFromXFace(double[] xFace, double rssLength) {
		double[] lengths = null;
		if (xFace != null) {
			lengths = new double[xFace.length - 1];
			for (int i = 0; i < xFace.length - 1; i++) {
				double current = xFace[i];
				double next = xFace[i + 1];
				double diff = current - next;
				// this is to properly do floating point arithmetic
				lengths[i] = BigDecimal.valueOf(Math.abs(diff) * rssLength).setScale(6, RoundingMode.HALF_UP).doubleValue();
			}
		}
		return lengths;
	}
	
	// Midpoints of neighbouring face positions; for example, [1.0, 0.6, 0.0] gives [0.8, 0.3]. A
	// null xFace gives null.
	public static double[] centerRatioFromXFace(double[] xFace){
		double[] centers = null;
		if (xFace != null) {
			centers = new double[xFace.length - 1];
			for (int i = 0; i < xFace.length - 1; i++) {
				double current = xFace[i];
				double next = xFace[i + 1];
				centers[i] = (current + next)/2.0;
			}
		}
		return centers;
	}
	
	// Returns the cell whose face positions bracket statDist, with xFace falling from upstream to
	// downstream. Returns -1 when _xFace is null or no cell matches.
	public int getCellIdxForStation(double statDist){
		int cellIdx = -1;
		double buffer = 1.0e-6;
		// Clamping into [1e-6, 1 - 1e-6] puts a station at 1.0 in the first cell and one at 0.0 in
		// the last, when xFace runs from 1 to 0.
		statDist = Math.max(buffer, Math.min(1.0-buffer, statDist));
		
		// if there are no cells, don't bother
		if(_xFace == null)
		{
			return cellIdx;
		}
		else
		{
			
			// loop through distance upstream of the downstream end of each cell and find
			// most downstream cell that station is upstream of
			for (int i = 1; i < _xFace.length; i++){
				double cellUsDist = _xFace[i-1];
				double cellDsDist = _xFace[i];
				// The upstream bound is exclusive and the downstream bound inclusive. With xFace
				// [1.0, 0.6, 0.0], a station at 0.6 falls in cell 0.
				if(statDist < cellUsDist && statDist >= cellDsDist){
					cellIdx = i-1;
					break;
				}
			}
		}
		return cellIdx;
	}

	public void setCellCenterCoordinates(double[][] centers) {
		_cellCenterCoordinates = centers;
	}

	public void setCellLength(double[] cellLengths) {
		_cellLength = cellLengths;
	}

	public void setElevStorInterpType(int interpType) {
		_resElevStorInterpType = interpType;
	}
	
	public Double getUpstreamStation(){
		return _upstreamStation;
	}
	
	public void setUpstreamStation(Double upstreamStation){
		_upstreamStation = upstreamStation;
	}
	
	public Double getDownstreamStation(){
		return _downstreamStation;
	}
	
	// The first device with a matching release element id wins. Returns -1 when there are no
	// devices or no match.
	@JsonIgnore
	public int getWqControlDeviceId(int rssReleaseElemId) {
		if (_wqControlDevices == null) {
			return -1;
		}
		for (WQControlDevice wqcd: _wqControlDevices) {
			if (wqcd.getRssReleaseElemId() == rssReleaseElemId) {
				return wqcd.getId();
			}
		}
		return -1;
	}
	
	public List<WQControlDevice> getWqControlDevices() {
		return _wqControlDevices;
	}
	// A null list stays null.
	public void clearWqControlDevices(){
		if(_wqControlDevices != null){
			_wqControlDevices.clear();
		}
	}
	// The list is stored as given, not copied, so clearWqControlDevices and addWqControlDevice
	// change that same list in place.
	public void setWqControlDevices(List<WQControlDevice> wqControlDevices){
		_wqControlDevices = wqControlDevices;
	}
	
	// Replaces all devices with this one.
	public void setWqControlDevice(WQControlDevice wqControlDevice) {
		// modifiable list so devices can later be cleared, replaced or added
		_wqControlDevices = new ArrayList<>(Arrays.asList(wqControlDevice));
	}
	
	/**
	 * Adds a wq control structure to the wq sub domain, replacing any existing
	 * structure with the same release element id
	 * @param wqControlDevice the control structure to add
	 */
	public void addWqControlDevice(WQControlDevice wqControlDevice){
		if(_wqControlDevices == null){
			_wqControlDevices = new ArrayList<WQControlDevice>();
		}
		
		// Replaces only the first device with the same release element id. The new device goes to
		// the end of the list, so a replacement changes the order.
		int rssReleaseElemId = wqControlDevice.getRssReleaseElemId();
		int removeIdx = -1;
		for(int j = 0; j < _wqControlDevices.size(); j++){
			if(rssReleaseElemId == _wqControlDevices.get(j).getRssReleaseElemId()){
				removeIdx = j;
				break;
			}
		}
		if(removeIdx >= 0){
			_wqControlDevices.remove(removeIdx);
		}
		
		_wqControlDevices.add(wqControlDevice);
	}

	public void setDownstreamStation(Double downstreamStation) {
		_downstreamStation = downstreamStation;
	}
}
