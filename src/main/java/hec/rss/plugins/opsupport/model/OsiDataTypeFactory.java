package hec.rss.plugins.opsupport.model;

import hec.data.Parameter;
import hec.gfx2d.DataType;
import hec.gfx2d.DataTypeProperties;
import hec.gfx2d.G2dLine;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.LineProperties;
import hec.gfx2d.LocationIndex;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.PropertiesSerializer;
import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.io.DataContainer;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;
import hec.lang.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import mil.army.usace.hec.rmi.gfx2d.SimpleDSSData;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeries;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeriesCollection;

import rma.util.RMAConst;
import rma.util.RMAIO;
import rma.util.RMASort;

/**
 * Provide access to OsiDataTypes for proper property flavors.
 * Implements a singleton design pattern.
 */
public class OsiDataTypeFactory {
    /** OSIDataType reserved for properties which have no
     *  recognized counterpart.
     */
    public static final OsiDataType UNDEFINED_DATA_TYPE = new OsiDataType("UNDEFINED");

    /**
     * Name of the line styles configuration file.
     */
    public static final String PLOT_LINES_FILE = "OsiLineStyles.config";

    /**
     * Resource path prefix used to locate the bundled line styles file.
     */
    protected static String packageName = "hec/rss/plugins/opsupport/model/";

    public static String INST_VAL = "INST-VAL";
    public static String INST_CUM = "INST-CUM";
    public static String PER_AVER ="PER-AVER";
    public static String PER_CUM="PER-CUM";

    public static final String EDITABLE_TS = "Editable Time Series";
    public static final String REVISED_TS = "Revised Time Series";
    public static final String SELECTED_DATA_PT = "Selected Data Point";
    public static final String SELECTED_ROW = "Time Associated with Selected Table Row";
    public static final String START_OF_FORECAST = "Start of Forecast"; 
    public static final String VISIBLE_TABLE_RANGE = "Visible Table Range";

    /**
     * "All" at index 0 is the wildcard suffix used in fallback lookups and stripped by
     * stripDssType.
     */
    public static final String[] DSS_TYPES =
        {"All", INST_VAL, INST_CUM, PER_AVER, PER_CUM};
    
    /**
     * Container for OsiDataTypes.
     */
    private static Hashtable<String,OsiDataType> dataTypeTable = new Hashtable<String,OsiDataType>();

    /**
     * Container for parameter/excess parameter names.
     */
    private List<String> paramNames= new ArrayList<String>();

    /**
     * Container for record-keeping of lines selected for display
     * from OsiDataType property lists. Used to cycle through the
     * examples in property lists.
     */
    private List<LocationIndex> lineIndices = new ArrayList<LocationIndex>();

    /**
     * Provide access to the line index records.
     */
    protected  List<LocationIndex> getLineIndices(){return lineIndices;}



    /**
     * Container for record-keeping of markers selected for display
     * from OsiDataType property lists. Used to cycle through the
     * examples in property lists.
     */
    private List<LocationIndex> markerIndices = new ArrayList<LocationIndex>();

    /**
     * Provide access for subclass.
     */
    protected List<LocationIndex> getLineIndexList(){return lineIndices;}

    /**
     * Save debug status, load the line styles and build the parameter list.
     */
    protected OsiDataTypeFactory() {
        // Debug must be set before loading so the loading trace prints. Line styles must load
        // before fillParamList, which builds the list from the loaded table keys. The table is
        // static, so every instance shares it.
        debug = Logger.canDebug("dataTypeFactory");
        loadLineStyles();
        fillParamList();
    }

    /**
     * The singleton instance.
     */
    private static OsiDataTypeFactory instance = null;

    /**
     * Assign a singleton instance.
     */
    public static void setFactory(OsiDataTypeFactory factory) {
    	instance = factory;
    }

    /**
     * Return the singleton instance of the OsiDataTypeFactory.
     * If an instance has already been assigned, will return that
     * instance. If no instance has been assigned, then a new one
     * is instantiated.
     * @return the factory instance
     */
    public static OsiDataTypeFactory getFactory(){
    	// Created lazily on the first call. setDefaultPackage and setOverrideFile affect the
    	// loading only if they are called before this.
    	if (instance == null) {
    		instance = new OsiDataTypeFactory();
        }
        return instance;
    }

    /**
     * Reset the saved line indices.
     */
    public void reset(){
        // Only line cycling restarts. markerIndices is kept, so markers keep cycling where they
        // left off.
        lineIndices.clear();
        debug = Logger.canDebug("dataTypeFactory");

    }

    /**
     * Return a vector of appearance properties for each TimeSeriesContainer in the supplied
     * List. If any one of the associated DataContainers is not a TimeSeriesContainer(either null or
     * is a PairedDataContainer), then only a set of defaults is returned.
     * @param containers
     * @return
     */
    public Vector getLineProperties(List containers){
        return getLineProperties(containers, null, true);
    }

    /**
     * Return a vector of appearance properties for each TimeSeriesContainer in the supplied
     * List. If any one of the associated DataContainers is not a TimeSeriesContainer(either null or
     * is a PairedDataContainer), then only a set of defaults is returned.
     * @param containers
     * @return
     */
    public Vector getLineProperties(List containers, boolean useLineStyles){
        return getLineProperties(containers, null, useLineStyles);
    }

    /**
     * Return a vector of appearance properties for each TimeSeriesContainer in the supplied
     * List. If any one of the associated DataContainers is not a TimeSeriesContainer(either null or
     * is a PairedDataContainer), then only a set of defaults is returned.
     * @param containers
     * @return
     */
    public Vector getLineProperties(List containers, String paramOverride){
        return getLineProperties(containers, paramOverride, true);
    }

    /**
     * Return a vector of appearance properties for each TimeSeriesContainer in the supplied
     * List. If any one of the associated DataContainers is not a TimeSeriesContainer(either null or
     * is a PairedDataContainer), then only a set of defaults is returned.
     * @param containers
     * @return
     */
    public Vector getLineProperties(List containers, String paramOverride, boolean useLineStyles){
        if (containers == null) return null;
        if (debug){
            System.out.println("getLineProperties: looking for " + containers.size() + " lines " +
                    "paramOverride " + paramOverride);
        }

        DataContainer dc = null;
        G2dObject g2dObject = null;
        int containersSize = containers.size();
        Vector vec = new Vector();
        G2dLineProperties props = null;
        for (int i = 0; i < containersSize; ++i){
            Object cont = containers.get(i);
            // An element that is neither kind ends the whole call. The result holds what was
            // gathered so far plus one default line, and the later elements are skipped.
            if (!(cont instanceof G2dObject) && !(cont instanceof SimpleDSSTimeSeriesCollection)){
                Vector g2dLinesList = getDefaultDataType().getG2dLinesList();
                vec.add(g2dLinesList.get(i % g2dLinesList.size()));
                return vec;
            }
            if (cont instanceof SimpleDSSTimeSeriesCollection){
            	SimpleDSSTimeSeriesCollection asTsc = (SimpleDSSTimeSeriesCollection) cont;
            	int size = asTsc.getCurveCount();
            	if (size > 0){
                	// Only the first series of a collection picks the properties, and the
                	// collection adds one entry.
                	Object tmp = asTsc.getTimeSeriesContainer().get(0);
            		if (tmp instanceof DataContainer){
                		dc = (DataContainer) tmp;
                		props = getLineProperties(dc, paramOverride, useLineStyles); //get props
            		}
            		else if (tmp instanceof G2dObject && useLineStyles){
            			g2dObject = (G2dObject) tmp;
            			props = getLineProperties(g2dObject, paramOverride, useLineStyles); //get props
            		}
            		else{
            			Vector g2dLinesList = getDefaultDataType().getG2dLinesList();
            			int graphIndex = i % g2dLinesList.size();
            			Object obj = g2dLinesList.get(graphIndex);
            			props = (obj instanceof G2dLineProperties) ? ((G2dLineProperties) obj).clone() : null;
            		}
            	}
            	if (size > 1 && props != null){
            		// Later curves of a collection fade with count by integer division: 2 curves
            		// give 50, 4 give 70, and more than 80 give 90.
            		int tmpTransparency = 90 - (80/size);
            		props._lineTransparency = tmpTransparency;
            	}
        		vec.add(props);
            }
            else{
	            // One entry per curve. After the first pass cont is already unwrapped, so later
	            // passes ask again for the same container, and each request advances its line
	            // cycle.
	            int numCurves = ((G2dObject)cont).getCurveCount();
	            for (int j = 0; j < numCurves; j++){
	                if (cont instanceof TimeSeriesDataSet){
	                    cont = ((TimeSeriesDataSet)cont)._timeSeries;
	                }
	                if (cont instanceof PairedDataSet){
	                    cont = ((PairedDataSet)cont)._pairedData;
	                }
	                
	                if (cont instanceof DataContainer) {
	                	dc = (DataContainer) cont;
	                    props = getLineProperties(dc, paramOverride, useLineStyles); //get props
	                    vec.add(props);
	                } else if (cont instanceof SimpleDSSData) {
	                	SimpleDSSData asSimpleData = (SimpleDSSData) cont;
	                    props = getLineProperties(asSimpleData, paramOverride, useLineStyles); //get props
	                    vec.add(props);
	                } 
	                else if (cont instanceof G2dObject && useLineStyles){
	                    g2dObject = (G2dObject) cont;
	                    props = getLineProperties(g2dObject, paramOverride, useLineStyles); //get props
	                    vec.add(props);
	                }
	                else{
	                    Vector g2dLinesList = getDefaultDataType().getG2dLinesList();
	                    // The default line is picked by container index i, not curve index j.
	                    vec.add(g2dLinesList.get(i % g2dLinesList.size()));
	                }
	            }
            }
        }
        return vec;
    }

    /**
     * Try to generate an OsiDataType specific for this container from the parameter and/or type.
     * If no is specific type found, returns one built for OSIDataTypeFactory.UNDEFINED_DATA_TYPE,
     * which is flagged to not cycle through examples in its list of line types.
     * @param dataSet
     * @return a G2DLineProperties generated by an OsiDataType
     */
    public G2dLineProperties getLineProperties(SimpleDSSData dataSet){
    	return getLineProperties(dataSet, true);
    }
    /**
     * Try to generate an OsiDataType specific for this container from the parameter and/or type.
     * If no is specific type found, returns one built for OSIDataTypeFactory.UNDEFINED_DATA_TYPE,
     * which is flagged to not cycle through examples in its list of line types.
     * @param dataSet
     * @return a G2DLineProperties generated by an OsiDataType
     */
    public G2dLineProperties getLineProperties(SimpleDSSData dataSet, boolean useLineStyles){
    	return getLineProperties(dataSet, null, useLineStyles);
    }
    
    public G2dLineProperties getLineProperties(SimpleDSSData dataSet, String paramOverride, boolean useLineStyles){
    	DSSIdentifier dssId = dataSet.getDSSIdentifer();
        if (debug && paramOverride != null){
            System.out.println("getLineProperties: param override=" + paramOverride);
        }

    	String param = null;
    	// Without a DSS identifier, the parameter comes from the override or from the Y parameter
    	// id.
    	if (dssId == null) {
    		if (paramOverride != null && paramOverride.length() > 0) {
    			param = paramOverride.toUpperCase();
    		} else {
    			int pid = dataSet.getYParameterId();
    			param = Parameter.getParamString(pid);
    		}
    	} else {
    		String dssPath = dssId.getDSSPath();
    		Vector<String> partsV = DSSPathname.parseDssPath(dssPath);
    		if (paramOverride != null && paramOverride.length() > 0) {
    			param = paramOverride;
    		} else {
    			// Index 2 of the parsed path is the parameter part. Index 1 and index 5 are used
    			// below for the name.
    			param = partsV.get(2);
    		}    		
    	}
    	
    	String upperParam = param.toUpperCase();
        String parameter = getParameter(upperParam);
        String excessParam = getExcessParameter(upperParam);
        String dssPath = (dssId == null) ? null : dssId.getDSSPath();
        String type = null;
        if (dataSet instanceof SimpleDSSTimeSeries){
        	SimpleDSSTimeSeries tsc = (SimpleDSSTimeSeries) dataSet;
        	type = tsc.ytype;
        }
        // A missing or empty type counts as INST-VAL.
        if (type == null || type.length() == 0){
        	type = INST_VAL;
        }
        String upperType = type.toUpperCase();
        boolean instantaneous = isInstantaneous(upperType);
        
        StringBuilder bldr = new StringBuilder();
        // The name is parts 1 and 5 of the path joined by "-", plus the excess, which keeps its
        // own leading punctuation. Example: parts DAM and OBS with excess "-MAX" give
        // "DAM-OBS--MAX".
        if (dssPath != null) {
            Vector<String> partsV = DSSPathname.parseDssPath(dssPath);
            bldr.append(partsV.get(1)).append("-").append(partsV.get(5));
        }
        if (excessParam != null){
            bldr.append("-").append(excessParam);
        }
        String name = bldr.toString();
        
        // The name goes in as the location, so the first table lookup uses name plus parameter,
        // for example "DAM-OBSELEV".
        return getLineProperties(parameter, name, upperType, instantaneous, useLineStyles);       
    }

    /**
     * Try to generate an OsiDataType specific for this container from the parameter and/or type.
     * If no is specific type found, returns one built for OSIDataTypeFactory.UNDEFINED_DATA_TYPE,
     * which is flagged to not cycle through examples in its list of line types.
     * @param dataSet
     * @return a G2DLineProperties generated by an OsiDataType
     */
    public G2dLineProperties getLineProperties(G2dObject dataSet, String paramOverride, boolean useLineStyles){
        if (debug && paramOverride != null){
            System.out.println("getLineProperties: param override=" + paramOverride);
        }

    	String param = null;
    	if (paramOverride != null && paramOverride.length() > 0) {
    		param = paramOverride.toUpperCase();
    	} else {
    		// The line style name is tried first. The Y parameter id is used only when that yields
    		// nothing.
    		param = getParameter(dataSet.getLineStyleName());
    		if (param == null || param.length() <= 0){
	    		int pid = dataSet.getYParameterId();
	    		param = Parameter.getParamString(pid);
    		}
    	}
        String upperParam = param.toUpperCase();
        String excessParam = getExcessParameter(upperParam);
        DataType dt = getDataType(dataSet);
        String type = dt.getDSSType();
        boolean instantaneous = isInstantaneous(type);
        
        String name = dataSet.getName();
        
        // Unlike the other overloads, the parameter is passed with its excess still attached.
        return getLineProperties(upperParam, name, type, instantaneous, useLineStyles);        
    }    
    
    /**
     * Try to generate an OsiDataType specific for this container from the parameter and/or type.
     * If no is specific type found, returns one built for OSIDataTypeFactory.UNDEFINED_DATA_TYPE,
     * which is flagged to not cycle through examples in its list of line types.
     * @param dc
     * @return a G2DLineProperties generated by an OsiDataType
     */
    public G2dLineProperties getLineProperties (DataContainer dc){
        return getLineProperties(dc, true);
    }

    /**
     * Try to generate an OsiDataType specific for this container from the parameter and/or type.
     * If no is specific type found, returns one built for OSIDataTypeFactory.UNDEFINED_DATA_TYPE,
     * which is flagged to not cycle through examples in its list of line types.
     * @param dc
     * @return a G2DLineProperties generated by an OsiDataType
     */
    public G2dLineProperties getLineProperties (DataContainer dc, boolean useLineStyles){
        return getLineProperties(dc, null, useLineStyles);
    }

    /**
     * Try to generate an OsiDataType specific for this container from the parameter and/or type.
     * If no is specific type found, returns one built for OSIDataTypeFactory.UNDEFINED_DATA_TYPE,
     * which is flagged to not cycle through examples in its list of line types.
     * @param dc
     * @return a G2DLineProperties generated by an OsiDataType
     */
    public G2dLineProperties getLineProperties (DataContainer dc, String paramOverride, boolean useLineStyles){
        if (debug && paramOverride != null){
            System.out.println("getLineProperties: param override=" + paramOverride);
        }

        String param = null;
        String type = null;
        boolean instantaneous = false;
        if (dc instanceof TimeSeriesContainer){
            TimeSeriesContainer tsc = (TimeSeriesContainer) dc;
            if (paramOverride != null && paramOverride.length() > 0) {
                param = paramOverride.toUpperCase();
            } else {
                param = tsc.parameter.toUpperCase();
            }
            type = tsc.type;
            if (type != null){
                type = type.toUpperCase();
                // A type starting with "INST-" is instantaneous. An empty or null type also counts
                // as instantaneous here, although isInstantaneous returns false for null.
                if (type.startsWith("INST-") || type.length() == 0){
                    instantaneous = true;
                }
                else{
                    instantaneous = false;
                }
            }
            else{
                type = "";
                instantaneous = true;
            }
        }
        else if (dc instanceof PairedDataContainer){
            PairedDataContainer pdc = (PairedDataContainer) dc;
            if (paramOverride != null && paramOverride.length() > 0) {
                param = paramOverride;
            } else {
                param = pdc.yparameter.toUpperCase();
            }
            type = pdc.ytype;
            // Paired data is always treated as instantaneous, so it never gets the step style.
            instantaneous = true;
        }
        else{
            // Only time series and paired data containers get properties. Anything else gets null.
            return null;
        }
        String parameter = getParameter(param);
        String excessParam = getExcessParameter(param);
        StringBuilder bldr = new StringBuilder();

        // The name is location-version plus any excess parameter. It serves as the location part
        // of the lookup key.
        bldr.append(dc.location).append("-").append(dc.version);
        if (excessParam != null){
            bldr.append("-").append(excessParam);
        }
        String name = bldr.toString();
        return getLineProperties(parameter, name, type, instantaneous, useLineStyles);
    }

    /**
     * Return the next marker for the parameter at the location, using the
     * default DSS type.
     * @param param
     * @param location
     * @return a copy of the marker properties, or null if none is available
     */
    public G2dMarkerProperties getMarkerProperties(String param, String location){
        return getMarkerProperties(param, "", location);
    }

    /**
     * Return the next line for the parameter at the location, using the
     * default DSS type.
     * @return a copy of the line properties, or null if none is available
     */
    public G2dLineProperties getLineProperties(String param, String location){
        return getLineProperties(param, location, "", false, true);
    }

    /**
     * Whether debug output is printed.
     */
    protected static boolean debug;

    /**
     * Return a line from the matching data type's line list, cycling through
     * the list for repeated requests of the same parameter.
     * @param param
     * @param location
     * @param type
     * @return a copy of the line properties, or null if none is available
     */
    public G2dLineProperties getLineProperties(String param, String location, String type, boolean instantaneous, boolean useLineStyles){
        if ((type == null) || (type.length() == 0)) {
            type = INST_VAL;
        } else {
            type = type.toUpperCase();
        }
        if (debug){
            System.out.println("getLineProperties: param="+param+" type="+type+" loc="+location);

        }
        // Each call appends one LocationIndex, so the nth request for the same parameter gets line
        // n modulo the list size. Example: with 3 lines, requests 1 to 4 get lines 0, 1, 2, 0. The
        // count is per parameter, not per location.
        int count = -1; //first time will be 0
        String key = location.toUpperCase() + param.toUpperCase();
        OsiDataType dt = getDataType(param, location, type, instantaneous, useLineStyles);


        // Every fallback, whether the static constant or a loaded UNDEFINED entry, is counted
        // under "UNDEFINED". So all unmatched series share one cycle through the default lines.
        if ( (dt == null) ||
             (dt == UNDEFINED_DATA_TYPE) ||
             (dt == dataTypeTable.get("UNDEFINED"))  ){
            param = "UNDEFINED";
        }

        for(int i = 0; i < lineIndices.size(); i++) {
            LocationIndex index = lineIndices.get(i);

            if(index.parameter.equals(param)) {
                count++;
            }
        }
        count++;
        Vector g2dLinesList = dt.getG2dLinesList();

        // A matched type with no lines gives null, because the modulo divides by the list
        // size.
        if (g2dLinesList.isEmpty()) {
            return null;
        }
        int index = count % g2dLinesList.size();
        if (debug){
            System.out.println("index="+index);
        }
        LocationIndex ii = new LocationIndex(location, param, index);
        lineIndices.add(ii);
        int value = index % g2dLinesList.size();
        if (debug) System.out.println("value="+value);
        Object obj = g2dLinesList.get(value);
        if (obj instanceof G2dLineProperties){
                    // A clone is returned so that the caller does not receive the list entry
                    // itself.
                    G2dLineProperties g2dp = ((G2dLineProperties)obj).clone();
                    //non-instantaneous data gets line step style 1
                    if (!instantaneous)
                        g2dp.setLineStepStyle(1);
                    return g2dp;
        }
        else{
            return null;
        }
    }

    /**
     * Return a marker from the object's dataType marker property list
     * in a sequential manner, to produce a cycling through the markers during
     * display.
     * @param param
     * @param type
     * @param location
     * @return
     */
    private G2dMarkerProperties getMarkerProperties(String param, String type, String location){
        if ((type == null) || (type.length() == 0)) {
            type = INST_VAL;
        } else {
            type = type.toUpperCase();
        }
        if (debug){
            System.out.println("getMarkerProperties: param="+param+" type="+type+" loc="+location);

        }
        int count = -1;
        String key = location.toUpperCase() + param.toUpperCase();
        if (debug){
            System.out.println("getMarkerProperties: checking " + key);
        }
        // Lookup order: location plus parameter first, then parameter plus "ALL", then the default
        // type.
        OsiDataType dt = dataTypeTable.get(key);
        if (dt == null) {
        	String tmp = param + DSS_TYPES[0].toUpperCase();
        	if (debug){
        		System.out.println("getMarkerProperties: checking all " + tmp);
        	}
            dt = dataTypeTable.get(tmp);
            if (dt == null) {
                if (debug){
                    System.out.println("getMarkerProperties: no datatype found for " + key + " using defaults");
                }
                dt = getDefaultDataType();
                param = "UNDEFINED";
            }
            key = tmp;
        }
        if (debug){
            System.out.println("getMarkerProperties: matched (param="+param+" type="+type + " loc="+location +") to key="+key);
        }

        for(int i = 0; i < markerIndices.size(); i++) {
            LocationIndex index = markerIndices.get(i);
            if(index.parameter.equals(param)) {
                count++;
            }
        }
        count++;
        List markers = dt.getMarkerLinesList();
        //cycle thru the available markers in case there are more than in dt
        int modulo =  markers.size(); //maybe 0
        // An empty marker list would make the modulo zero. The size check below then returns null
        // instead.
        modulo = Math.max(modulo, 1); //in any case, make sure it's non-zero
        int index = count % modulo;
        if (debug){
            System.out.println("index="+index);
        }
        LocationIndex ii = new LocationIndex(location, param, index);
        markerIndices.add(ii);
        int value = index % modulo;
        if (debug){
            System.out.println("value="+value);
        }
        Object obj = null;
        if (value < markers.size() && (obj = markers.get(value)) instanceof  G2dMarkerProperties ){
            return ((G2dMarkerProperties)obj).clone();
        }
        return null;
    }

    /**
     * Return all OsiDataTypes currently held.
     * @return
     */
    public List<OsiDataType> getDataTypes(){
        // A snapshot in Hashtable enumeration order, which is unspecified.
        List<OsiDataType> list = new ArrayList<OsiDataType>(dataTypeTable.size());
        Enumeration<OsiDataType> enumType = dataTypeTable.elements();
        while (enumType.hasMoreElements()){
            OsiDataType element = enumType.nextElement();
            list.add(element);
        }
        return list;
    }

    /**
     * Return the OsiDataType for each DataContainer in the list.
     * @param containers
     * @return
     */
    public List<OsiDataType> getDataTypes(List<OsiDataType> containers){
        if (containers == null) return null;

        DataContainer dc = null;
        OsiDataType odt;
        int allSize = containers.size();
        List<OsiDataType> list = new ArrayList<OsiDataType>(containers.size());
        for (int i = 0; i < allSize; ++i){
            Object cont = containers.get(i);
            // Only DataContainer elements produce an entry, so the result can be shorter than the
            // input.
            if (cont instanceof DataContainer){
                dc = (DataContainer) cont;
                odt = getDataType(dc);
                list.add(odt);
                continue;
            }
        }
        return list;
    }

    /**
     * Try to find an OsiDataType specific for this parameter and location.
     * If no specific type is found, returns the default type.
     * @param param
     * @param location
     * @return the matching OsiDataType
     */
    public OsiDataType getDataType (String param, String location){
         return getDataType(param, location, "", false, true);
    }

    /**
     * Try to find an OsiDataType specific for this parameter and location.
     * If no specific type is found, or line styles are not used, returns the default type.
     * @param param
     * @param location
     * @return the matching OsiDataType
     */
    public OsiDataType getDataType (String param, String location, String type, boolean instantaneous, boolean override){
        if ( (type == null) || (type.length() == 0)) {
            type = INST_VAL;
        } else {
            type = type.toUpperCase();
        }
        if (debug){
            System.out.println("getLineProperties: param="+param+" type="+type+" loc="+location);

        }
        String key = location.toUpperCase() + param.toUpperCase();
        OsiDataType dt;

        // With override false the default type is always used, so no configured style applies.
        if ( !override) {
            if (debug){
                System.out.println("getLineProperties: not using line styles for " + param);
            }
            dt = getDefaultDataType();
            param = "UNDEFINED";
        }
        else {
            if (debug){
                System.out.println("getLineProperties: checking " + key);
            }
            dt = dataTypeTable.get(key);
            if (dt == null) {
            	// "ALL" is the wildcard suffix that matches any DSS type for the parameter.
            	String tmp = param + DSS_TYPES[0].toUpperCase();
            	if (debug){
            		System.out.println("getLineProperties: checking all " + tmp);
            	}
                dt = dataTypeTable.get(tmp);
                if (dt == null) {
                    if (debug){
                        System.out.println("getLineProperties: no datatype found for " + key + " using defaults");
                    }
                    dt = getDefaultDataType();
                    param = "UNDEFINED";
                }
                // The key is updated only for the trace line below.
                key = tmp;
            }
        }
        
        if (debug){
            System.out.println("getLineProperties: matched (param="+param+" type="+type + " loc="+location +") to key="+key);

        }
        return dt;
    }

    /**
     * Try to match this container with an existing DataType based on
     * this object's parameter and type. Note that this is more specific than
     * the method below since it checks the dssType. Note that this method will
     * also return a default datatype if no follow is found.
     * @param dataSet
     * @return
     */
    public DataType getDataType(G2dObject dataSet){
    	// A TimeSeriesDataSet is resolved through its container. Other G2dObjects get the default
    	// type.
    	if (dataSet instanceof TimeSeriesDataSet) {
    		return getDataType(((TimeSeriesDataSet)dataSet)._timeSeries);
    	} else if (dataSet instanceof SimpleDSSData) {
    		return getDataType((SimpleDSSData) dataSet);
    	} else {
    		return getDefaultDataType();
    	}
    }
    
    public DataType getDataType(SimpleDSSData dataSet){
    	DSSIdentifier dssId = dataSet.getDSSIdentifer();
    	String param = null;
    	String type = null;
    	if (dssId == null) {
			int pid = dataSet.getYParameterId();
			param = Parameter.getParamString(pid);
			type = INST_VAL;
		} else {
			String dssPath = dssId.getDSSPath();
    		Vector<String> partsV = DSSPathname.parseDssPath(dssPath);
			param = partsV.get(2);    		
			type = dssId.getType();
			if (type == null) type = INST_VAL;
		}
        String upperParam = param.toUpperCase();
        String parameter = getParameter(upperParam);
        // Example: FLOW with PER-AVER gives "FLOWPER-AVER", with the fallback "FLOWALL".
        String key = parameter + typeOrDefault(type);
        DataType dt = dataTypeTable.get(key);
        if (dt == null) {
            key = parameter + DSS_TYPES[0].toUpperCase();
            dt = dataTypeTable.get(key);
            if (dt == null) {
                if (debug){
                    System.out.println("getDataType: no DataType found for " + key + " using defaults");
                }
                return getDefaultDataType();
            }
        }    	    	
        return dt;
    }    

    /**
     * Try to match this container with an existing OsiDataType based on
     * this object's parameter and type. Note that this method will
     * also return a default datatype if no follow is found.
     * @param dc
     * @return null if the parameter is empty
     */
    public OsiDataType getDataType(DataContainer dc){
        String upperParam = null;
        String type = null;
        String parameter = null;
        if (dc instanceof TimeSeriesContainer){
            TimeSeriesContainer tsc = (TimeSeriesContainer) dc;
            upperParam = tsc.parameter.toUpperCase();
            type = tsc.type;
            type = typeOrDefault(type);
        }
        else if (dc instanceof PairedDataContainer){
            PairedDataContainer pdc = (PairedDataContainer) dc;
            upperParam = pdc.yparameter.toUpperCase();
            type = pdc.ytype;
            type = typeOrDefault(type);
        }
        else{
            return getDefaultDataType();
        }
        parameter = getParameter(upperParam);
        // An empty parameter gives null rather than the default type.
        if (parameter == null || parameter.length() <= 0) {
            return null;
        }
        String key = parameter + type;
        OsiDataType dt = dataTypeTable.get(key);
        if (dt == null) {
            key = parameter + DSS_TYPES[0].toUpperCase();
            dt = dataTypeTable.get(key);
            if (dt == null) {
                if (debug){
                    System.out.println("getDataType: no DataType found for " + key + " using defaults");
                }
                return getDefaultDataType();
            }
        }
        return dt;
    }

    /**
     * @return the configured UNDEFINED type, or UNDEFINED_DATA_TYPE if none is loaded
     */
    private static OsiDataType getDefaultDataType() {
        // A loaded "UNDEFINED" entry takes precedence over the built-in constant.
        OsiDataType dt = dataTypeTable.get("UNDEFINED");
        if (dt == null){
            dt =  UNDEFINED_DATA_TYPE;
        }
        return dt;
    }

    /**
     * Try to generate the Graphics 2D properties to match this DataContainer based on
     * parameter and DSS Type.
     * @param dc
     * @return a line with default properties if no properties are found.
     */
    public G2dLine getLine(DataContainer dc){
    	G2dLineProperties props = getLineProperties(dc);
    	G2dLine line;
    	// Containers with no properties still get a line with default settings.
    	if (props != null) {
    		line = new G2dLine(props);
    	} else {
    		line = new G2dLine();
    	}
    	return line;
    }
  
    /**
     * Return the actual parameter assigned to the name, which will
     * differ from the parameter name if name includes excess parameters.
     */
    public String getParameter(String name){
        if (name == null)return null;
    	String tmpName = name.toUpperCase();
        for (int i = 0; i < paramNames.size(); i++){
            String p = paramNames.get(i);
            // The first entry that prefixes the name wins, so the order of paramNames decides
            // between overlapping names such as ELEV and ELEV-ZONE. A name that matches nothing
            // comes back uppercased whole, so the result is null only for null input.
            if (tmpName.startsWith(p)){
                   if (debug){
                       System.out.println("getParameter:matched " + tmpName + " with " + p);
                    }
            	return p;
            }
        }
        if (debug){
            System.out.println("getParameter:no match for " + tmpName);
        }
        return tmpName;
    }
    
    protected String typeOrDefault(String type){
        if (type == null || type.length() == 0){
            type = INST_VAL;
        } else {
            type = type.toUpperCase();
        }
        return type;
    }
    
    /**
     * Return just the excess parameter for a name. Note that the parameter
     * it is matched against is capitalized. Note also that
     * excess parameter is returned with any spaces or punctuation it started with.
     * @param name
     * @return excess parameter, null if none is present.
     */
    public String getExcessParameter(String name){
        if (name == null) return null;
    	String upperParam = getParameter(name);
        // When nothing matches, getParameter returns the whole name and the lengths are equal,
        // which gives null. Example: "ELEV-MAX" with ELEV listed gives "-MAX", cut from the
        // original name so its case is kept.
        if (upperParam.length() == name.length()){
            return null;
        }
        else {
            String excess = name.substring(upperParam.length());
            return excess; //preserve use of punctuation between parameter and excess
        }

    }

    /**
     * Open a reader on the line styles file from getFileName().
     * @return null if the file is not found
     */
    protected BufferedReader openReader(){
        String filename = getFileName();
        if (debug){
            System.out.println("readFile:plotLinesFile is " + filename);
        }
        BufferedReader buf = null;
        try {
            FileReader fileReader = new FileReader(filename);
            buf = new BufferedReader(fileReader);
        } catch (FileNotFoundException e) {
            if (debug)
                System.out.println("readFile: File Not Found:" + filename);
        }
        return buf;
    }

    /**
     * Open a writer on the line styles file from getFileName().
     * @return null if the file cannot be opened
     */
    protected BufferedWriter openWriter() {
        String filename = getFileName();
        System.out.println("writeFile:plotLinesFile is " + filename);
        BufferedWriter buf = null;
        try {
            FileWriter fileWriter = new FileWriter(filename);
            buf = new BufferedWriter(fileWriter);
        } catch (IOException e) {

            System.out.println("writeLine: File Not Found:" + filename);
            return null;
        }
        return buf;
    }

    /**
     * Write out the properties file from the current set of
     * OsiDataTypes read from or added to the user's file.
     * @return true if there were no write errors.
     */
    public boolean writeFile() {
        BufferedWriter writer = openWriter();
        if (writer == null) {
            return false;
        }
        OsiDataType dt;
        boolean fail = false;
        Enumeration<OsiDataType> enumTypes = this.dataTypeTable.elements();
        while (enumTypes.hasMoreElements()) {
            try {
                dt = enumTypes.nextElement();
            	// Only location 1 entries are written, meaning those read from the user file or
            	// added through addDataType. Bundled entries are not, because they are reloaded
            	// from the resource at start. FileWriter truncates, so the file ends up holding
            	// only these.
            	if (dt != null && dt.getFileLocation() == 1){
                    System.out.println("writeFile:writing " + dt.getName());
                    // The layout mirrors what readLines parses: Type Begin, properties,
                    // Line/Marker blocks, Type End.
                    writer.write("Type Begin");
                    writer.newLine();
                    PropertiesSerializer.incrementRecursion();
                    String indent = PropertiesSerializer.getIndent();
                    DataTypeProperties dtp = dt.getProperties();
                    writer.write(indent +"drawn=" + dt.isDrawn());
                    writer.newLine();
                    PropertiesSerializer.decrementRecursion();
                    dtp.writeProperties(writer);
                    Vector g2dLinesList = dt.getG2dLinesList();
                    for (int i = 0; i < g2dLinesList.size(); i++){
                        LineProperties lp = (LineProperties) g2dLinesList.get(i);
                        if (lp instanceof G2dMarkerProperties){
                            writer.write(indent + "Marker Begin");
                            writer.newLine();
                            lp.writeProperties(writer,"Marker End");
                        }
                        else if (lp instanceof G2dLineProperties){
                            writer.write(indent + "Line Begin");
                            writer.newLine();
                            lp.writeProperties(writer, "Line End");
                        }
                    }
                    PropertiesSerializer.decrementRecursion();
                    writer.write("Type End");
                    writer.newLine();
                    dt.setModified(false);
                }
            } catch (IOException e) {
                //catch exceptions within the loop rather than outside of it
                //so that the writer is closed.
                System.out.println("writeFile:Error Writing " + getFileName() + " " + e);
                // Stop at the first error. The writer below is still closed and false is returned.
                fail = true;
                break;
            }
        }
        try{
            if (writer != null){
                writer.flush();
                writer.close();
            }
        } catch (IOException e) {
            System.out.println("writeFile:Error Closing " + getFileName() + " " + e);
        }
        if (!fail){
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Return the override file if one was set, otherwise the line styles
     * file in the user's home directory.
     * @return
     */
    public String getFileName(){
        // Without an override this is user.home, then the separator, then OsiLineStyles.config.
        if (overrideFile != null){
            return overrideFile;
        }
        StringBuilder sb = new StringBuilder();
        String home = System.getProperty("user.home");
        sb.append(home);
        sb.append(File.separator).append(PLOT_LINES_FILE);
        return sb.toString();
    }

    /**
     * This method reads OsiDataTypes from the user's overriding config file,
     * and from the one bundled with the jar or project (for execution outside
     * of a jar)
     * @return
     */
    protected boolean loadLineStyles(){
        //first read the one in the jar or project directory
        String pathName = packageName + PLOT_LINES_FILE;
        // Read the bundled file first as location 3, then the user file as location 1. Same-key
        // entries read later replace earlier ones, so the user file overrides. The result reflects
        // only the user file, so it is false when no user file exists even if the bundled one
        // loaded.
        InputStream jarIS = ClassLoader.getSystemResourceAsStream(pathName);
        if (jarIS != null) {
            BufferedReader buf;
            try {
                buf = new BufferedReader(new InputStreamReader(jarIS));
                readLines(buf, 3);
            } catch (Exception e) {
                System.out.println("readFile: Error reading File in Jars:" + pathName + " "+ e);
            }
        }
        else {
            System.out.println("readFile: File Not Found in Jars:" + pathName);
        }
        //now read the one in the user's directory, which overrides the jar/project one
        BufferedReader buffReader = openReader();
        if (buffReader == null) return false;
        return readLines(buffReader, 1);
    }

    /**
     * Read OsiDataTypes from the file buffer and add to this <code>dataTypeTable</code>,
     * with details specifying which table the data is coming from.
     * @param buf
     * @param fileLocation
     * @return
     */
    protected boolean readLines(BufferedReader buf, int fileLocation){
        if (buf == null) return false;
        OsiDataType dt = null;
        String line;
        String param;
        String type;
        try {
            G2dLineProperties lineProps = null;
            Object obj;
            while ((line = buf.readLine()) != null){
                line = line.trim(); //get line into correct format
                type = RMAIO.getType(line, "=");  //isolate the possible type
                // "Type Begin" and "Type End" must be the whole trimmed line. "Line Begin" and
                // "Marker Begin" are matched on the text before "=", so "Line Begin=NAME" can name
                // an existing entry to start from.
                if ("Type Begin".equalsIgnoreCase(line)){
                    dt = new OsiDataType();
                    dt.setFileLocation(fileLocation);
                }
                else if ("Line Begin".equalsIgnoreCase(type)){
                    if (dt != null) { //keeping track of valid type begin/type ends
                        lineProps = null;
                        param = RMAIO.getParam(line, "=");
                        if (param != null && param.length() > 0) {
                            String seekParam = param.toUpperCase();
                            Vector propList = dt.getG2dLinesList();
                            obj = null;
                            //look through the list of lines for one with this name
                            for (int i = 0; i < propList.size(); i++){
                                G2dLineProperties prop = (G2dLineProperties) propList.get(i);
                                if ((prop.getName()).equals(seekParam)){
                                    lineProps = prop;
                                    break;
                                }
                            }
                        }
                        //the properties will either be a new set of defaults with a
                        //specified name or a new set based on an existing set
                        if (lineProps != null) {
                            // Copying an entry of the same name gives a starting point that the
                            // read block below overrides. The copy is appended, and the named
                            // entry stays in the list.
                            lineProps = new G2dLineProperties(lineProps);
                        } else {
                            lineProps = new G2dLineProperties();
                        }
                        lineProps.readProperties(buf,"Line End");
                        obj = lineProps;
                        dt.addG2dLineProperties((G2dLineProperties) obj);
                    }
                }
                else if ("Marker Begin".equalsIgnoreCase(type)){
                    if (dt != null) {
                        G2dMarkerProperties markerProps = null;
                        param = RMAIO.getParam(line, "=");
                        if (param != null && param.length() > 0) {
                            String seekParam = param.toUpperCase();
                            List propList = dt.getMarkerLinesList();
                            //note that obj redefined
                            obj = null;
                            //look through list of markers for one with this name
                            for (int i = 0; i < propList.size(); i++){
                                G2dMarkerProperties grl = (G2dMarkerProperties) propList.get(i);
                                if ((grl.getName()).equals(seekParam)){
                                    markerProps = grl;
                                    break;
                                }
                            }
                        }
                        //the properties will either be a new set of defaults with a
                        //specified name or a new set based on an existing set
                        if (markerProps != null) {
                            markerProps = new G2dMarkerProperties(markerProps);
                        } else {
                            markerProps = new G2dMarkerProperties();
                        }
                        markerProps.readProperties(buf,"Marker End");
                        obj =  markerProps;
                        dt.addMarkerLineProperties((G2dMarkerProperties)obj);
                    }
                }
                else if ("Type End".equalsIgnoreCase(line)){
                    //- remember:  populate the in-memory table ----------------
                    // with both jar/project and user directory configs, with
                    // the latter overriding any conflicts
                    if (dt != null){
                        // Replacing by key is what lets a later file override an earlier one.
                        OsiDataType oldDT = dataTypeTable.get(dt.getKey());
                        if (debug){
                            System.out.println("readFile:" + fileLocation + " adding " + dt.getKey());
                        }
                        if (oldDT != null){
                            if (debug){
                                System.out.println("readFile:" + fileLocation + " found override for " + dt.getKey());
                            }
                            dataTypeTable.remove(dt.getKey());
                        }
                        if (debug){
                            System.out.println("readFile: adding key=" + dt.getKey() + " Value=" + dt);
                        }
                        dataTypeTable.put(dt.getKey(), dt);
                    }
                    // Cleared after each type, so lines until the next "Type Begin" are ignored.
                    dt = null;
                }
                else if (dt != null) {
                    param = RMAIO.getParam(line, "=");
                    // These keys match in any case. "type", "Default Max" and "Default Min" must
                    // match case exactly.
                    if ("parameter".equalsIgnoreCase(type)){
                        dt.setParameter(param);
                    }
                    else if ("name".equalsIgnoreCase(type)){
                        dt.setName(param);
                    }
                    else if ("drawn".equalsIgnoreCase(type)){
                    	dt.setDrawn(Boolean.parseBoolean(param));
                    }
                    else if ("Y Axis Reversed".equalsIgnoreCase(type)){
                        dt.setYAxisReversed("true".equalsIgnoreCase(param));
                    }
                    else if ("type".equals(type)){
                        dt.setDSSType(param.toUpperCase());
                    }
                    else if ("Default Max".equals(type)){
                        double v = RMAIO.parseDouble(param);
                        // A NEGATIVE_INFINITY result leaves the default axis value unset.
                        if (v != Double.NEGATIVE_INFINITY){
                            dt.setHasDefaultMaxAxisValue(true);
                            dt.setDefaultMaxAxisValue(v);
                        }
                    }
                    else if ("Default Min".equals(type)){
                        double v = RMAIO.parseDouble(param);
                        if (v != Double.NEGATIVE_INFINITY){
                            dt.setHasDefaultMinAxisValue(true);
                            dt.setDefaultMinAxisValue(v);
                        }
                    }
                    else if ("Viewport Weight".equalsIgnoreCase(type)){
                        double d = RMAIO.parseDouble(param);
                        // Only a positive, valid weight is kept.
                        if (d > 0 && RMAConst.isValidValue(d)){
                        	dt.setHasViewportWeight(true);
                            dt.setViewportWeight(d);
                        } 
                    }
                }
            }
            buf.close();
        }
        catch (IOException e) {
            System.out.println("readLines; IOException " + e);
            return false;
        }
        return true;
    }

    /**
     * Rebuild the parameter name list from the table keys, with the DSS type
     * suffix stripped, sorted by name length.
     */
    private void fillParamList(){
        this.paramNames.clear();
        Enumeration enumk = this.dataTypeTable.keys();
        String[] params1 = new String[dataTypeTable.size()];
        int[] params2 = new int[dataTypeTable.size()];
        int i = 0;
        String s;
        while (enumk.hasMoreElements()){
            s = (String) enumk.nextElement();
            // The DSS type suffix is removed so that the parameter alone is matched. Example:
            // "FLOWPER-AVER" and "FLOWALL" both become "FLOW". Duplicates are kept.
            s = stripDssType(s.toUpperCase());
            params1[i] = s;
            params2[i] = s.length();
            i++;
        }
        // Sorted by name length through params2. This order matters because getParameter takes the
        // first prefix match.
        RMASort.quickSort(params2, params1, false);
        for (int j = 0; j < params1.length; j++){
            paramNames.add(params1[j]);
        }

        if (debug){
            System.out.println("fillParamList:ParamList is now:");
            for (int j = 0; j < paramNames.size(); j++){
            	String sOut = "";
            	Object oOut = paramNames.get(j);
            	if (oOut instanceof String){
            		sOut = (String) oOut;
            	}
                System.out.println(sOut);
            }
        }

    }

    /**
     * These were added to parameter for ensuring correct line style from dataType
     * rather than for use in the param list.
     * @param s
     * @return
     */
    private static String stripDssType(String s){
        for ( int i = 0; i < DSS_TYPES.length; i++){
            if ( s.endsWith(DSS_TYPES[i].toUpperCase()) ){
                return s.substring(0, s.length() - DSS_TYPES[i].length());
            }
        }
        return s;
    }

    /**
     * Add a data type with the given number of default lines, or add that
     * many default lines to an existing data type.
     * @param parameter
     * @param cpartName
     * @param type
     */
    public void addDataType(String parameter, String cpartName, String type, boolean yAxisReversed, int size) {
        if (parameter == null) throw new NullPointerException("Parameter is null");
        if (cpartName == null) throw new NullPointerException("Name is null");
        // A negative size becomes 1. Zero is kept and adds no lines.
        if (size < 0) size = 1;
        parameter = parameter.toUpperCase();
        cpartName = cpartName.toUpperCase();
        // Keyed by the name plus the type, with an empty or null type read as INST-VAL.
        String key = cpartName + typeOrDefault(type);
        OsiDataType oldDataType = dataTypeTable.get(key);
        if (oldDataType == null) {
            oldDataType = new OsiDataType(cpartName);
            // Location 1 marks the type for saving by writeFile.
            oldDataType.setFileLocation(1);
            oldDataType.setParameter(parameter);
            oldDataType.setDSSType(type);
            oldDataType.setYAxisReversed(yAxisReversed);
            G2dLineProperties p = null;
            for (int i = 0; i < size; i++) {
                p = new G2dLineProperties();
                p.setName(String.valueOf(i+1));
                oldDataType.addG2dLineProperties(p);
            }
            if (debug){
                System.out.println("addDataType: adding key=" + oldDataType.getKey() + " Value=" + oldDataType);
            }
            dataTypeTable.put(oldDataType.getKey(), oldDataType);
            // A new key can add a parameter name, so the prefix list is rebuilt.
            fillParamList();
        }
        else {
            Vector v = oldDataType.getG2dLinesList();
            // For an existing type only lines are added, numbered on from the current list size.
            // Its parameter, type and axis setting are left unchanged.
            oldDataType.setFileLocation(1);
            G2dLineProperties p = null;
            for (int i = 0; i < size; i++) {
                p = new G2dLineProperties();
                p.setName(String.valueOf(v.size()+1));
                oldDataType.addG2dLineProperties(p);
            }
        }
    }

    /**
     * Return whether the DSS type is instantaneous (or empty).
     * @param type
     * @return false for a null type
     */
    protected static boolean isInstantaneous(String type){
        if (type != null){
            type = type.toUpperCase();
            // Matches on the "INST-" prefix, so INST-CUM counts as instantaneous too.
            if (type.startsWith(INST_VAL.substring(0,5)) || type.length() == 0){
                return true;
            }
            return false;
        }
        else return false;
    }
    
    /**
     * Set the package name for locating the property file.
     * @param packageName - set packageName
     */
    public static void setDefaultPackage(String packageName) {
        // This takes effect only for loads that happen after the call, that is, before the factory
        // is first constructed.
        OsiDataTypeFactory.packageName = packageName;
    }
    
    private static String overrideFile = null;
    
    /**
     * Assign an override file to use when reading and writing the properties.
     * @param filename
     */
    public static void setOverrideFile(String filename){
        // Writes use this at once. Reads use it only when a factory is constructed.
        overrideFile = filename;
    }

}
