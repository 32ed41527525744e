package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.heclib.util.HecTime;
import hec.lang.annotation.Scriptable;
import hec.map.MapObjectInterface;
import hec.model.CommonDataList;
import hec.model.ComputeCanceledCallback;
import hec.model.ConditionalBlock;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.TSManager;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.server.RssComputeOptions;
import hec.watershed.model.Condition;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import mil.army.usace.hec.rmi.io.HecAsciiSerializer;
import mil.army.usace.hec.rmi.io.dbf.DbfFile;
import rma.util.IntVector;
import hec.clientapp.model.TSRecordProxy;
import hec.lang.NamedType;
import hec.watershed.model.ComputationPoint;
import hec.watershed.model.ConditionDataList;
import hec.watershed.model.Diversion;
import hec.watershed.model.Reservoir;
import hec.watershed.model.Study;
import java.util.StringTokenizer;
import rma.util.RMAIO;
import hec.io.dbf.AsciiSerializableDbfHeader;
import hec.io.dbf.DbfRecord;
import hec.io.dbf.DbfRecordSet;
import hec.map.WorldLine;
import hec.map.WorldRegion;
import hec.model.DataStruct;
import hec.model.StreamElement;
import hec.rss.wq.model.WQRun;
import hec.watershed.model.ComputationPointDataList;
import java.io.IOException;
import java.util.Iterator;
import java.util.function.Predicate;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.io.dbf.DbfRecordQuery;
import hec.io.dbf.DbfResultSet;
import hec.lang.Logger;
import hec.rss.model.globalvariable.CharacterSetType;
import hec.rss.model.globalvariable.ExternalGlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.ScalarGlobalVariable;
import hec.rss.model.globalvariable.StringGlobalVariable;
import hec.rss.model.globalvariable.TableGlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;
import java.io.Serializable;
import rma.util.RMAConst;
import com.vividsolutions.jts.geom.GeometryFactory;
import hec.clientapp.client.ClientApp;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.model.StreamSegment;
import javax.swing.JOptionPane;
import hec.model.Node;
import hec.rss.model.globalvariable.ScalarDataType;
import java.util.stream.Collectors;
import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.rss.RssRmiWorkspace;
import java.time.Duration;
import hec.rss.plugins.model.EmbeddedAlternative;
import hec.wqenginecore.WQException;
import java.util.Arrays;
import java.util.Set;
import rma.util.IntArray;
import hec.io.HecFile;
import hec.io.Identifier;
import java.io.BufferedReader;
import hec.clientapp.util.VersionUtilities;
import hec.heclib.util.intContainer;
import hec.model.ModelVariable;
import hec.model.PairedValues;
import hec.model.SeasonalPairedValues;
import hec.model.SeasonalRecord;
import hec.rss.client.RSS;
import java.io.BufferedWriter;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import hec.map.MapIdentifier;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.model.RssComputeWQObsStation;
import hec.wqenginecore.Constituent;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomainBoundary;
import hec.wqengineimpl.geometry.WQGeoSubDomainJunction;
import java.lang.reflect.Field;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.io.dbf.DefaultDbfRecordIndexSet;
import hec.lang.UserId;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.logging.Level;
import codebase.Error4usage;
import hec.io.AsciiSerializable;
import hec.map.crs.CoordinateReferenceSystem;
import hec.model.TSRecord;
import hec.model.TSLocation;
import java.io.StringReader;
import java.io.StringWriter;
import mil.army.usace.hec.rmi.io.dbf.DbfIdentifier;
import hec.rss.model.engine.RSEngine;
import hec.rss.model.engine.RSNetworkAdapter2;
import hec.rss.model.rs4engine.ComputeEngine;
import java.io.FileWriter;

/**
 * ********************************************************************************************
 * Class that represents and wraps up a model of a complete RSS system that can be computed.
 * ********************************************************************************************
 *
 * Holds the reservoir system's nodes, elements, state variables and global variables. The prep
 * methods set which nodes and elements take part in each kind of compute.
 *
 * An RssSystem defines a system of reservoirs and rivers that are connected to
 * form a network. 
 *
 * Holds the nodes, elements, state variables and global variables of one system. Fields marked
 * transient are skipped by Java serialization; they carry references and working state for a
 * single compute.
 *
 * Runs the reservoir system compute over a time window. The lookback comes from a hindcast or a
 * loaded hotstart, then each iteration block is forecast in passes. Status codes are 0 for
 * success, 1 for failure and 50 for a user cancel.
 */
@SuppressWarnings({
    "unchecked", "serial"
})
public class RssSystem extends Manager implements MapObjectInterface, ComputeCanceledCallback, TSManager,
        RssReturnStatusConstants {

    public static final String REACH_STR = "Reach";
    public static final String RESERVOIR_STR = "Reservoir";
    public static final String JUNCTION_STR = "Junction";
    public static final String DIVERSION_STR = "Diversion";
    public static final int REACH = 0;
    public static final int RESERVOIR = 1;
    public static final int JUNCTION = 2;
    public static final int DIVERSION = 3;
    public static final int SPILLWAY = 4;
    public static final String KEYMARK = "~";
    public static final String KEYDELIM = ":";
    public static final int VERSION = 2029;
    /**
     * Element state slots run from 0 to 6. NUM_ELEM_STATES is their count, 7, and has to change if
     * a state is added.
     */
    public static final int HINDCAST_ELEM_STATE = 0;
    public static final int OUTER_TIME_ELEM_STATE = 1;
    public static final int TRIAL_ELEM_STATE = 2;
    public static final int INNER_TIME_ELEM_STATE = 3;
    public static final int TIME_BLOCK_ELEM_STATE = 4;
    public static final int TIME_BLOCK_ELEM_STATE2 = 5;
    public static final int PRE_COMPUTE_ELEM_STATE = 6;
    public static final int NUM_ELEM_STATES = 7;
    public static final int COMPUTE_ENGINE_3X = 0;
    public static final int COMPUTE_ENGINE_4A = 1;
    public static final int COMPUTE_ENGINE_4B = 2;
    public static final String GLOBAL_VARIABLE_TABLES_DSS = "GlobalVariableTables.dss";


	/**
	 * A list shared by all systems
	 */
	private static List sharedList;


	/// used to track version of PriroVan used to last save this document
	private String _prirovanVersion;
    int _version = -1;
    int _nextElementIndex = 0;
    int _nextNodeIndex = 0;
    private int _nextStateVariableIndex = 0;
    private int _nextTandemOpIndex = 0;

    /**
	 * the list of state variables
	 */
	List<StateVariable> _stateVariableList = new ArrayList<StateVariable>();
    Vector _nodeVector = new Vector();
	/** The vector containing the system elements. */
    Vector _elementVector = new Vector<>();
        
	/** remove - no longer use input timeseries*/
	@Deprecated
    Vector _inputTSDataNameVector = new Vector<>();

	/**
	 * Long.MIN_VALUE marks "no configuration"; getConfiguration relies on it to skip the lookup.
	 */
	long _configurationID = Long.MIN_VALUE;
    private Map _systemHydropowerRuleTable = null;
    private int _nextSystemHydropowerRuleIndex = 0;
    private Hashtable _downstreamOpTable = null;
    /**
     * -1.0 / 0.0 evaluates to negative infinity.
     */
    private double _defaultPulseFlow = -1.0 / 0.0;
    public static final double DEFAULT_PULSE_FLOW_ENGLISH = 5.0E3;
    public static final double DEFAULT_PULSE_FLOW_SI = 150.0;

    /**
	 * A table for caching Dss TimeSeriesContainers.  The string of FILE:PATH
	 * is the key and the Result of reading the container is the value
	 */
	private transient Hashtable cacheTable = null;

	/**
	 * The reference to the run being computed
	 */
	private transient RssRun run = null;

  /**
   * Transient fields are not written by Java serialization and start at their defaults after
   * reading.
   */
  private transient RssAlt alternative = null;

	/**
	 * The current set of operations being used
	 */
	private transient Operations operations = null;
    private transient TSDataSet tsDataSet = null;
    private transient GVDataSet gvDataSet;
    private transient GVDataSet gvSecondDataSet;
    private transient TSDataSet outputTSDataSet = null;
    private transient StreamAlignment streamAlignment = null;

	/**
	 * A compute condition
	 */
	private transient Condition condition;
	/**
	 * Transient caches keyed by element or node index. They are not serialized, and cleanVectors
	 * clears and refills them.
	 */
	private transient Map elementIndexCache = new HashMap();

	/**
		A Map between the node index and the RssNode
	**/
	private transient Map nodesByIndex = new HashMap();
	/**
	 * elementOrder holds indices into cachedVector and is used by getDownstreamElements to order
	 * its result.
	 */
	private transient int elementOrder[] = null;

	/**
	 * A vector holding element and manager object
	 */
	private transient Vector cachedVector = null;

	/**
	 * A vector contain iteration blocks
	 */
	private transient Vector<IterationBlock> iterationBlocks = null;
    private transient Hashtable recordCache = null;

	/**
	 * List of stateVariable requested to be computed at all time steps
	 */
	private transient List alwaysComputeList;
    private transient CommonDataList commonDataList;
    private transient CommonDataList reservoirSysOpDataList;
    private transient String baseDirectory = null;
    transient String description = null;
    private transient DbfFile dbfFile;
    private transient DbfFile resSysOpDbfFile;
    private transient HecAsciiDeserializer asciiDeserializer;
    private transient HecAsciiSerializer asciiSerializer;
	/**
	 * Collects the _resOpDbfId values of reservoirs removed through deleteReservoir.
	 */
	private transient IntVector elementIndices = new IntVector();
	/**
	 * IDs of deleted reservoir sys ops are collected here. Like the other transient fields, this
	 * is not part of the serialized state.
	 */
	private transient IntVector deletedReservoirSysOpIds = new IntVector();
	
	/**
	 * Both counters start at 0, so the first id handed out is 1.
	 */
	private int _nextResOpId = 0;
    private int _nextResSysOpId = 0;
    private transient Vector pendingSysOps;

	/**
	 * Indicates that a compute has been canceled by the user
	 */
	private transient boolean computeCanceled;
    private transient TandemOp tandemOp = null;
    private transient RSimDssPathPartGenerator dssPathPartGenerator = new RSimDssPathPartGenerator();
    private transient RssComputeOptions computeOptions;
    private transient int computeMode = 0;
	/**
	 * Stays -1 until initialize or initForPostProcessing stores the caller's compute type.
	 */
	private transient int computeType = -1;

	/**
	 * element block iteration currently being computed
	 */
	private transient int computeElemBlockCounter;

	/**
	 * pass current currently being computed
	 */
	private transient int computePassCounter;

	/**
	 * time step current being computed
	 */
	private transient int computeTimeStepCounter;

	/**
	 * decision element current being computed
	 */
	private transient int computeDecisionElemCounter;

	/**
	 * routing step current being computed
	 */
	private transient int computeRoutingStepCounter;

	// hotstart info
	private transient HotstartContainer hotstartContainer = new HotstartContainer(this);	// container used during compute
	/**
	 * The hot start state container for this system
	 */
	private transient Map<String, HotstartContainer> hotstartContainers = new HashMap<String, HotstartContainer>();

    /**
	 * if > 0, indicates the step to create hotstart if we are saving hotstart
	 * at a Date/Time
	 */
	transient private int hotstartSaveStep = -1;

	/**
	 * Time used when saving Hotstart at Intervals
	 */
	transient private HecTime computeStartTime = null;

	/**
	 * Sorted array of steps when we need to save hotstart at specified Date/Time
	 */
	transient private int[] blockOrder;

	/**
	 * Current window
	 */
	transient RunTimeWindow runTimeWindow;
    private transient boolean conversionOccurred;
    private DownstreamOptions _defaultDownstreamOptions = new DownstreamOptions();
    private List<WaterAccountSet> _waterAccountSetList;
    private int _nextWaterAcountSetIndex = 0;

	/**
	 * Current step
	 */
	transient private RunTimeStep currentStep = new RunTimeStep();
    public static boolean verboseLogging = false;
    private transient PrintWriter engineWriter;
	
	/** Global variable list */
	private List<GlobalVariable> _globalVariableList = new ArrayList<>();
    private int _nextGlobalVariableIndex = 0;
    private transient boolean forceModified = false;
    PrintWriter _convergWriter = null;
    private transient double[] prevElevDiff;
    private transient double[] prevElevation;
    private transient double[] prevOutflowDiff;
    private transient double[] crossingElevation;
    private transient boolean[] oscillating;
    private transient StorageZone[][][] storageZones3D;
    private transient StorageZone[][] selectedZones;
    private transient Map<ReservoirElement, Integer> reservoirIndex;
    PrintWriter _zbWriter = null;
    PrintWriter _elevWriter;

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Returns the step object held by this system itself, not a copy, so changes made by the
     * caller are seen here.
     */
    public RunTimeStep getStateRts() {
        return this.currentStep;
    }

    public ElementGraph buildElementGraph(int computeType, boolean addDependencies) {
        return this.buildElementGraph(computeType, addDependencies, true);
    }

    /**
     * Builds the dependency graph over active elements only. Each element's graph id is its
     * position in cachedVector, so elementOrder holds positions in cachedVector, not element
     * indices. When returnNullOnFailure is false the graph is returned even after a failed sort,
     * and elementOrder may then be null or shorter than cachedVector.
     */
    public ElementGraph buildElementGraph(int computeType, boolean addDependencies, boolean returnNullOnFailure) {
        ElementGraph elGraph = new ElementGraph();
        boolean debugExec = false;
        if (this.run != null) {
            elGraph.setLogger(this.run, this.run.getLogLevel());
            // Debug dumps of the graph happen only when a run is attached and its log level is 8
            // or more.
            debugExec = this.run.getLogLevel() >= 8;
        }

        this.cachedVector = new Vector();
        int numVectorElem = this._elementVector.size();
        int numActiveElems = 0;

        Element elem;
        // Inactive elements are skipped entirely. numActiveElems is the next graph id, so ids run
        // 0, 1, 2... in vector order.
        for (int i = 0; i < numVectorElem; ++i) {
            elem = (Element) this._elementVector.elementAt(i);
            if (elem.isActive()) {
                elGraph.addElement(elem, numActiveElems);
                this.cachedVector.addElement(elem);
                ++numActiveElems;
            }
        }

        numActiveElems = this.cachedVector.size();
        if (debugExec) {
            elGraph.printDebugInfo("Element Graph before rules");
        }

        if (addDependencies) {
            List elemInUseList = new ArrayList();
            List zoneList = new ArrayList();

            for (int j = 0; j < numActiveElems; ++j) {
                elem = (Element) this.cachedVector.get(j);
                if (elem instanceof ReservoirElement) {
                    ReservoirElement res = (ReservoirElement) elem;
                    // One scratch list is reused for tailwater, zone and rule dependencies. It is
                    // cleared after each linking pass so every link carries the label of the group
                    // it came from.
                    List twWeirOpRules = new ArrayList(5);
                    List tailwater = res.getTailwaterElevationObjects(null);
                    int numTailwater = tailwater.size();

                    for (int k = 0; k < numTailwater; ++k) {
                        TailwaterElevation tw;
                        (tw = (TailwaterElevation) tailwater.get(k)).getElementDependencies(twWeirOpRules, res);
                    }

                    for (Element dependentElem : (List<Element>) twWeirOpRules) {
                        elGraph.linkElements(elem, dependentElem, "Reservoir Tailwater");
                    }

                    twWeirOpRules.clear();

                    // Rules and zones come from the operation set the alternative selects for this
                    // reservoir, so the links follow the current alternative.
                    int resOpSetSelection = this.alternative.getResOpSetSelection(res.getIndex());
                    elemInUseList.clear();
                    res.getRules(resOpSetSelection, elemInUseList);
                    int numRules = elemInUseList.size();
                    zoneList.clear();
                    res.getStorageZones(resOpSetSelection, zoneList);

                    for (StorageZone next : (List<StorageZone>) zoneList) {
                        next.getElementDependencies(twWeirOpRules);
                    }

                    for (Element dependentElem : (List<Element>) twWeirOpRules) {
                        elGraph.linkElements(elem, dependentElem, "Reservoir Zone");
                    }

                    twWeirOpRules.clear();

                    for (int k = 0; k < numRules; ++k) {
                        OpRule opRule;
                        if ((opRule = (OpRule) elemInUseList.get(k)) != null) {
                            opRule.getElementDependencies(twWeirOpRules);
                        }
                    }

                    List cbRefs = new ArrayList();
                    res.getConditionalBlockRefs(resOpSetSelection, cbRefs);

                    for (ConditionalBlockRef cbRef : (List<ConditionalBlockRef>) cbRefs) {
                        ConditionalBlock cb;
                        // Only an RssConditionalBlock supplies element dependencies; other block
                        // types and refs with no block add no links.
                        if ((cb = cbRef.getConditionalBlock()) != null
                                && cb instanceof RssConditionalBlock) {
                            ((RssConditionalBlock) cb).getElementDependencies(this, res, twWeirOpRules);
                        }
                    }

                    for (Element dependentElem : (List<Element>) twWeirOpRules) {
                        elGraph.linkElements(elem, dependentElem, "Reservoir Operating Rule");
                    }
                } else {
                    DiversionElement divElem;
                    if (elem instanceof DiversionElement) {
                        divElem = (DiversionElement) elem;
                        // A diversion always depends on its source element, whatever its rules
                        // are.
                        elGraph.linkElements(elem, divElem.getSourceElement(), "Diversion Source Element");
                        List twWeirOpRules = new ArrayList(5);
                        int divOpSetSelection = this.alternative.getDivOpSetSelection(divElem.getIndex());
                        elemInUseList.clear();
                        divElem.getRules(divOpSetSelection, elemInUseList);
                        int numOpRules = elemInUseList.size();

                        OpRule opRule;
                        for (int k = 0; k < numOpRules; ++k) {
                            if ((opRule = (OpRule) elemInUseList.get(k)) != null) {
                                opRule.getElementDependencies(twWeirOpRules);
                            }
                        }

                        List cbRefs = new ArrayList();
                        divElem.getConditionalBlockRefs(divOpSetSelection, cbRefs);

                        for (ConditionalBlockRef cbRef : (List<ConditionalBlockRef>) cbRefs) {
                            ConditionalBlock cb;
                            if ((cb = cbRef.getConditionalBlock()) != null
                                    && cb instanceof RssConditionalBlock) {
                                ((RssConditionalBlock) cb).getElementDependencies(this, divElem, twWeirOpRules);
                            }
                        }

                        for (Element dependentElem : (List<Element>) twWeirOpRules) {
                            elGraph.linkElements(elem, dependentElem, "Diversion Operating Rule");
                        }

                        Vector ctrlRules;
                        int numCtrlRules = (ctrlRules = divElem.getDiversionOps().getController().getRules(null)).size();

                        for (int k = 0; k < numCtrlRules; ++k) {
                            if ((opRule = (OpRule) ctrlRules.elementAt(k)) != null
                                    && opRule instanceof DiversionDemandOpRule) {
                                Rule r;
                                RssNode flowLoc;
                                Element dependentElem;
                                if ((r = ((DiversionDemandOpRule) opRule).getRule()) instanceof FlowFunction) {
                                    // A flow rule links to the element feeding the referenced
                                    // node; a missing node, or a node with no upstream element,
                                    // adds no link.
                                    if ((flowLoc = this.getNode(((FlowFunction) r)._flowLocationIndex)) != null
                                            && (dependentElem = flowLoc.getUpstreamElement()) != null) {
                                        elGraph.linkElements(elem, dependentElem, "Diversion Flow Dependence");
                                    }
                                } else if (r instanceof PoolElevation) {
                                    ReservoirElement resPool;
                                    if ((resPool = this.findReservoir(((PoolElevation) r).getReservoirName())) != null) {
                                        elGraph.linkElements(elem, resPool, "Diversion Pool Elevation Dependence");
                                    }
                                } else if (r instanceof DiversionRule) {
                                    // Cleared so the operating-rule dependencies linked above are
                                    // not linked again under the "Diversion Rule" label.
                                    twWeirOpRules.clear();
                                    ((DiversionRule) r).getElementDependencies(twWeirOpRules);
                                    int numDependents = twWeirOpRules.size();

                                    for (int m = 0; m < numDependents; ++m) {
                                        dependentElem = (Element) twWeirOpRules.get(m);
                                        elGraph.linkElements(elem, dependentElem, "Diversion Rule");
                                    }
                                }
                            }
                        }
                    } else {
                        JunctionElement junction;
                        if (elem instanceof JunctionElement
                                && (junction = (JunctionElement) elem).getFunction() != null
                                && ((Junction) junction.getFunction()).getRatingObject() != null
                                && ((Junction) junction.getFunction()).getRatingObject().usesIndependentVariable()) {
                            RssRatingObject ratingObject;
                            int[] varElemIds = (ratingObject = ((Junction) junction.getFunction()).getRatingObject())
                                    .getModelVariableElementIds();
                            int numVarElems = varElemIds.length;

                            for (int k = 0; k < numVarElems; ++k) {
                                Element rFunIndVarElem;
                                // A missing referenced element only produces a warning; the graph
                                // is still built without that link.
                                if ((rFunIndVarElem = this.getElement(varElemIds[k])) == null) {
                                    this.printWarningMessage("Rating Function reference not found for Junction "
                                            + elem.getName());
                                } else {
                                    Element indepElem;
                                    // The variable may belong to the junction itself. Comparing
                                    // top parents keeps a junction from being linked to itself.
                                    if ((indepElem = rFunIndVarElem.getTopParent()) != elem) {
                                        elGraph.linkElements(elem, indepElem, "Junction Rating");
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (debugExec) {
                elGraph.printDebugInfo("Element Graph after adding dependent elements");
            }
        }

        // Runs after every linkElements call so that the dependent groups reflect all the links
        // added above.
        elGraph.computeGraphLinks();
        if (debugExec) {
            elGraph.printDebugInfo("Element Graph after adding creating dependent groups");
        }

        boolean gotSorted;
        if (!(gotSorted = elGraph.sortGraphs())) {
            this.printErrorMessage(
                    "RssSystem.buildElementGraph: failed to sort ElementGraph, check for and eliminate circular flow routes");
            if (returnNullOnFailure) {
                return null;
            }
        }

        if (debugExec) {
            elGraph.printDebugInfo("Element Graph after sort");
        }

        this.elementOrder = elGraph.getOrderedElementIds();
        // The order must have one entry per active element; a missing or shorter order means some
        // elements could not be placed, which happens when flow routes form a cycle.
        if (this.elementOrder == null || this.elementOrder.length != this.cachedVector.size()) {
            this.printErrorMessage(
                    "RssSystem.buildElementGraph: incomplete ordering of elements, check for and eliminate circular flow routes");
            if (returnNullOnFailure) {
                return null;
            }
        }

        return elGraph;
    }

    /**
     * Returns false when the graph cannot be built or yields no blocks. The two-argument overload
     * returns null on any ordering failure, so once that check passes, elementOrder is non-null
     * and has one entry per active element.
     */
    public boolean orderElementsForCompute(int computeType) {
        List embeddedAltList = this.run.getEmbeddedAltList();
        ElementGraph elGraph;
        // Dependencies are added for compute type COMPUTE_REG, when no alternative is set, or when embedded
        // alternatives exist.
        if ((elGraph = this.buildElementGraph(computeType, computeType == RssRun.COMPUTE_REG || this.alternative == null
                || embeddedAltList != null && embeddedAltList.size() > 0)) == null) {
            return false;
        } else {
            int numElements = this.cachedVector.size();
            boolean coupledWQCompute = computeType == RssRun.COMPUTE_REG && this.run.shouldComputeWaterQuality()
                    && this.run.isCoupledWQCompute();
            // all active elements go into a single block in sorted order
            if (computeType != RssRun.COMPUTE_REG && this.alternative != null
                    || embeddedAltList != null && embeddedAltList.size() > 0 || coupledWQCompute) {
                this.iterationBlocks = new Vector();
                IterationBlock ib = new IterationBlock();
                ib.setBlockNumber(0);
                ib.setOrder(this.elementOrder.length);

                for (int i = 0; i < this.elementOrder.length; ++i) {
                    // Each entry is checked before it is used as a position in cachedVector; a
                    // single out-of-range entry fails the whole ordering.
                    if (this.elementOrder[i] < 0 || this.elementOrder[i] >= numElements) {
                        this.printErrorMessage("RssSystem.orderElementsForCompute: element order index, "
                                + this.elementOrder[i] + " is out of range at position " + i);
                        return false;
                    }

                    ib.addElement((Element) this.cachedVector.elementAt(this.elementOrder[i]));
                }

                this.iterationBlocks.addElement(ib);
                return true;
            } else {
                // In this case the graph's own blocks are used, and an empty block list counts as
                // failure.
                this.iterationBlocks = elGraph.getIterationBlocks();
                boolean hasBlocks = true;
                if (this.iterationBlocks.size() <= 0) {
                    hasBlocks = false;
                }

                // The block listing is written only at log levels above 2. computeType also
                // indexes RssRun.COMPUTE_TYPE_NAME, so it must lie within that array.
                if (this.run.getLogLevel() > 2) {
                    this.printLogMessage("\nIteration Block Order for Compute Type - " + RssRun.COMPUTE_TYPE_NAME[computeType]);
                    this.printLogMessage("Block\tElem ID\tElement Name");
                    int numIterBlocks = this.iterationBlocks.size();

                    for (int i = 0; i < numIterBlocks; ++i) {
                        IterationBlock iterBlock = this.iterationBlocks.elementAt(i);

                        for (int j = 0; j < iterBlock.getElementCount(); ++j) {
                            Element iterElem;
                            if ((iterElem = iterBlock.getElement(j)) != null) {
                                this.printLogMessage(i + "\t" + iterElem.getIndex() + "\t" + iterElem.getName());
                            }
                        }
                    }

                    this.printLogMessage("\n");
                }

                return hasBlocks;
            }
        }
    }

    @Scriptable
    public int getComputeElemBlockCounter() {
        return this.computeElemBlockCounter;
    }

    @Scriptable
    public int getComputePassCounter() {
        return this.computePassCounter;
    }

    @Scriptable
    public int getComputeTimeStepCounter() {
        return this.computeTimeStepCounter;
    }

    @Scriptable
    public int getComputeDecisionElemCounter() {
        return this.computeDecisionElemCounter;
    }

    @Scriptable
    public int getComputeRoutingStepCounter() {
        return this.computeRoutingStepCounter;
    }

    public int getComputeType() {
        return this.computeType;
    }

    /**
     * Created on first request and then kept for the life of this system.
     */
    public TandemOp getTandemOp() {
        if (this.tandemOp == null) {
            this.tandemOp = new TandemOp(this);
        }

        return this.tandemOp;
    }

    public void initTandemOpForecastStep(RunTimeStep rts) {
        // Makes sure the tandem op exists before it is reset.
        this.getTandemOp();
        this.tandemOp.reset(rts);
    }

    /**
     * Relies on tandemOp having been created already, as initTandemOpForecastStep does. The result
     * is always 0 whatever the solve does.
     */
    int evaluateTandemOpStep(RunTimeStep rts, int optionId) {
        this.tandemOp.solveAndReturn(rts, optionId);
        return 0;
    }

    public TandemOpParent getTandemOpParent(int index) {
        // Null when no parent has been created yet or none has this index.
        return (this.cacheTable == null ? null
                : (TandemOpParent) this.cacheTable.get(index));
    }

    public List getTandemOps() {
        // Returns a new list each time, empty when no parents exist, so callers can change it
        // without touching the table.
        ArrayList opList = new ArrayList();
        if (this.cacheTable == null) {
            return opList;
        } else {
            Collection c = this.cacheTable.values();

            for (Object parent : c) {
                opList.add(parent);
            }

            return opList;
        }
    }

    public TandemOpParent newTandemOpParent(String label) {
        if (this.cacheTable == null) {
            this.cacheTable = new Hashtable();
        }

        // Indices come from a counter that only grows, so the index of a deleted parent is never
        // handed out again.
        TandemOpParent parent = new TandemOpParent(label, this.nextTandemOpIndex());
        Integer hash = parent.getIndex();
        this.cacheTable.put(hash, parent);
        return parent;
    }

    public TandemOpParent createTandemOpParent(TandemSysOpRule childOp) {
        TandemOpParent newOp = this.newTandemOpParent(childOp.getName());
        newOp.copyChildInto(childOp);
        // The child keeps its parent's index; deleteTandemOpParent uses that index to find and
        // remove the child rules.
        childOp.setParentIndex(newOp.getIndex());
        return newOp;
    }

    public void deleteTandemOpParent(int parentIndex) {
        // Child rules are removed from every reservoir's operations before the parent entry itself
        // is dropped.
        Vector reservoirElements = this.getElementVectorByClass(ReservoirElement.class);

        for (int i = 0; i < reservoirElements.size(); ++i) {
            ReservoirElement re = (ReservoirElement) reservoirElements.elementAt(i);
            ReservoirOp rop;
            if ((rop = re.getReservoirOp()) != null) {
                rop.deleteTandemSysOpRulesForParent(parentIndex);
            }
        }

        if (this.cacheTable != null) {
            // Boxed to match the Integer keys stored by newTandemOpParent.
            Integer hash = parentIndex;
            this.cacheTable.remove(hash);
        }
    }

    private int nextTandemOpIndex() {
        int ret = this._nextTandemOpIndex;
        ++this._nextTandemOpIndex;
        return ret;
    }

    /**
     * Returns 0 when every downstream op initialised or there are none, and 1 on the first
     * failure, leaving the remaining ops uninitialised. Table keys are node ids, and ops whose
     * node is not found are skipped. Hashtable enumeration order is unspecified, so which ops ran
     * before a failure can vary.
     */
    public int initDownstreamPulse() {
        if (this._downstreamOpTable != null) {
            for (Enumeration en = this._downstreamOpTable.keys(); en.hasMoreElements();) {
                Integer nodeId = (Integer) en.nextElement();
                DownstreamOp dsop;
                if ((dsop = (DownstreamOp) this._downstreamOpTable.get(nodeId)) != null) {
                    RssNode downstreamNode;
                    if ((downstreamNode = this.getNode(nodeId)) != null) {
                        int success;
                        if ((success = dsop.initForPulse(this, downstreamNode)) == 1) {
                            this.printErrorMessage(
                                    "RssSystem.initDownstreamOperations: initializtion failed for DownstreamOp at location "
                                            + downstreamNode.getDisplayName());
                            return 1;
                        }
                    }
                }
            }
        }

        return 0;
    }

    public DownstreamOpRule getDownstreamOpRule(String ruleName) {
        DownstreamOpRule foundRule = null;
        if (this._downstreamOpTable == null) {
            return null;
        } else {
            Enumeration enumOps = this._downstreamOpTable.elements();

            while (enumOps.hasMoreElements()) {
                DownstreamOp dsOp;
                // Returns the first op holding a rule of this name. Because Hashtable order is
                // unspecified, a name used in several ops can match any one of them.
                if ((foundRule = (dsOp = (DownstreamOp) enumOps.nextElement()).getDownstreamOpRule(ruleName)) != null) {
                    return foundRule;
                }
            }

            return foundRule;
        }
    }

    public void deleteDownstreamOpRule(int dsOpIndex, int ruleIndex) {
        // Reservoir references to the rule are removed first; then the rule is removed from its
        // downstream op, if that op exists.
        Vector reservoirElements = this.getElementVectorByClass(ReservoirElement.class);

        for (int i = 0; i < reservoirElements.size(); ++i) {
            ReservoirElement re = (ReservoirElement) reservoirElements.elementAt(i);
            ReservoirOp rop;
            if ((rop = re.getReservoirOp()) != null) {
                rop.deletDownstreamRulesForParent(dsOpIndex, ruleIndex);
            }
        }

        DownstreamOp dsOp;
        if ((dsOp = this.getDownstreamOp(dsOpIndex, false)) != null) {
            dsOp.removeRule(ruleIndex);
        }

    }

    /**
     * The table is keyed by node index. The system is marked modified only when an op was actually
     * removed.
     */
    public void deleteDownstreamOp(int index) {
        if (this._downstreamOpTable != null) {
            DownstreamOp dsOp;
            if ((dsOp = (DownstreamOp) this._downstreamOpTable.remove(index)) != null) {
                dsOp.dispose();
                this.setModified(true);
            }

        }
    }

    public SystemHydropowerRule createSystemHydropowerRule() {
        if (this._systemHydropowerRuleTable == null) {
            this._systemHydropowerRuleTable = new Hashtable();
        }

        SystemHydropowerRule sysOp = new SystemHydropowerRule();
        // Post-increment: the first rule gets index 0, and an index is not reused after its rule
        // is deleted.
        sysOp.setIndex(this._nextSystemHydropowerRuleIndex++);
        this._systemHydropowerRuleTable.put(sysOp.getIndex(), sysOp);
        return sysOp;
    }

    public SystemHydropowerRule getSystemHydropowerRule(int index) {
        if (this._systemHydropowerRuleTable == null) {
            return null;
        } else {
            Integer hash = index;
            SystemHydropowerRule ret;
            return (ret = (SystemHydropowerRule) this._systemHydropowerRuleTable.get(hash));
        }
    }

    public SystemHydropowerRule getSystemHydropowerRule(String ruleName) {
        // A null name, or no rules yet, gives null. When names repeat, the first one found in
        // table order wins.
        if (ruleName != null && this._systemHydropowerRuleTable != null) {
            Collection c = this._systemHydropowerRuleTable.values();

            for (Object next : c) {
                SystemHydropowerRule rule = (SystemHydropowerRule) next;
                if (ruleName.equals(rule.getName())) {
                    return rule;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public void deleteSystemHydropowerRule(int ruleIndex) {
        // Same order as the other deletes: reservoir references go first, then the table entry.
        Vector reservoirElements = this.getElementVectorByClass(ReservoirElement.class);

        for (int i = 0; i < reservoirElements.size(); ++i) {
            ReservoirElement re = (ReservoirElement) reservoirElements.elementAt(i);
            ReservoirOp rop;
            if ((rop = re.getReservoirOp()) != null) {
                rop.deleteSystemHydropowerRulesForParent(ruleIndex);
            }
        }

        if (this._systemHydropowerRuleTable != null) {
            Integer hash = ruleIndex;
            this._systemHydropowerRuleTable.remove(hash);
        }

    }

    public DownstreamOp getDownstreamOp(int nodeIndex) {
        return this.getDownstreamOp(nodeIndex, false);
    }

    public DownstreamOptions getDefaultDownstreamOptions() {
        return this._defaultDownstreamOptions;
    }

    public void setDefaultDownstreamOptions(DownstreamOptions options) {
        this._defaultDownstreamOptions = options;
    }

	//============================================================================
	/**
	 * Return the downstream operation rule table for elements downstream of the given node index.
	 * 
	 * @param nodeIndex
	 * @param create
	 *            if true, create table if null.
	 * @return downstream operation table for node index. If table is null and create is true, table
	 *         will be created in state table.
	 */
	//============================================================================
	public DownstreamOp getDownstreamOp(int nodeIndex, boolean create) {
		// Neither the table nor an entry is ever created when create is false. The result is then
		// null if the node has no operation yet.
		Integer nodeNdx;
		DownstreamOp dsop;

		if (_downstreamOpTable == null) {
			if (!create)
				return null;

			_downstreamOpTable = new Hashtable();
		}

		nodeNdx = new Integer(nodeIndex);
		// Keys are boxed node indexes, which compare by value, so a fresh Integer finds an
		// existing entry.
		if (((dsop = (DownstreamOp) _downstreamOpTable.get(nodeNdx)) == null) && create) {
			dsop = new DownstreamOp(nodeIndex);
			_downstreamOpTable.put(nodeNdx, dsop);
		}

		return dsop;
	}

	//============================================================================
	/**
	 * Return system hydropower rules in a list
	 * 
	 * @return hydropower rule list
	 */
	//============================================================================
	public List getSystemHydropowerRules() {
		Collection coll;
		List list = new Vector();

		// A new list is returned each time, so callers never modify the table through it.
		if (_systemHydropowerRuleTable == null)
			return list;
		for (Object obj : coll = _systemHydropowerRuleTable.values())
			list.add(obj);

		return list;
	}

	//============================================================================
	/**
	 * Return downstream rule list for the given element. The rules returned are those of the
	 * downstream operations at the nodes downstream of the element.
	 * 
	 * @param elem
	 *            Element for which to find downstream rules
	 * @param list
	 *            list to fill. If null, a new list will be created.
	 * @return list of rules.
	 */
	//============================================================================
	public Vector getDownstreamOpRulesBlwElement(ReservoirElement elem, Vector list) {
		int i, n;
		RssNode node;
		List nodeList = new ArrayList();
		DownstreamOp dsOp;

		// Rules are appended to the given list, which is not cleared, in the order
		// getDownstreamNodeList returns the nodes.
		if (list == null)
			list = new Vector();

		if (elem == null)
			return list;

		if (_downstreamOpTable == null)
			return list;

		getDownstreamNodeList(elem, nodeList);

		n = nodeList.size();
		for (i = 0; i < n; i++) {
			node = (RssNode) nodeList.get(i);
			if (node == null)
				continue;

			dsOp = (DownstreamOp) _downstreamOpTable.get(new Integer(node.getIndex()));
			if (dsOp == null)
				continue;

			dsOp.getRules(list);
		}

		return list;
	}

	/**
	 * A new time series proxy for the given location (a node, element function, rule or other
	 * time series location of this system). The proxy reaches its record through the location's
	 * input or output data set, chosen by the proxy's input flag, at the time it is used: the
	 * system is initialized with the run's data sets for each compute (the cumulative-local,
	 * unregulated and regulated passes each write their own output set), so the data set is not
	 * fixed when the proxy is made. A data set set on the proxy is used only when the location
	 * gives none.
	 */
	public TSRecordProxy newTSRecordProxy(TSLocation loc)
	{
		return new TSRecordProxy(loc)
		{
			private static final long serialVersionUID = 1L;
			private transient TSDataSet _boundDataSet;

			@Override
			public TSDataSet getTSDataSet()
			{
				TSDataSet dataSet = _parent == null ? null : _parent.getTSDataSet(isInput());
				return dataSet != null ? dataSet : super.getTSDataSet();
			}

			@Override
			public TSRecord getTSRecord()
			{
				TSDataSet dataSet = getTSDataSet();
				if (dataSet != _boundDataSet)
				{
					_tsRecord = null;
					_boundDataSet = dataSet;
				}
				if (_tsRecord == null && dataSet != null)
				{
					_tsRecord = dataSet.getTSRecord(getName(), getVariableId());
				}
				return _tsRecord;
			}
		};
	}

	//============================================================================
	/**
	 * Return TSRecordProxy that matches the given group name and variable Id. If not found, return
	 * null.
	 * 
	 * @param groupName
	 *            time series group name.
	 * @param varId
	 *            rule variable Id.
	 * @return TSRecordProxy.
	 */
	//============================================================================
	public TSRecordProxy getTSRecordProxy(String groupName, int varId) {
		TSRecordProxy proxy;
		// search for global buffer set
		Vector bsList = getTSRecordProxies(true);
		int nbsets = bsList.size();
		for (int i = 0; i < nbsets; i++) {
			proxy = (TSRecordProxy) (bsList.elementAt(i));
			if (proxy == null)
				continue;

			if (proxy.getName().equals(groupName) && (proxy.getVariableId() == varId))
				return proxy;
		}
		// search for regular buffer set
		bsList = getTSRecordProxies(false);
		nbsets = bsList.size();
		for (int i = 0; i < nbsets; i++) {
			proxy = (TSRecordProxy) (bsList.elementAt(i));
			if (proxy == null)
				continue;

			if (proxy.getName().equals(groupName) && (proxy.getVariableId() == varId))
				return proxy;
		}

		return null;
	}

	//============================================================================
	/**
	 * Return true if the given string is a key string, i.e. it is longer than two characters and
	 * contains a '~'. <br>
	 * Examples: ~E1 - Element with Index 1 <br>
	 * ~N3 - Node with index 3 <br>
	 * ~E2:F - Function of the element with Index 2
	 * 
	 * @param s
	 *            key string to interrogate.
	 * @return
	 */
	//============================================================================
	public boolean isKeyString(String s) {
		// "~E1" (length 3) qualifies; "~E" does not.
		if ((s != null) && (s.length() > 2) && (s.indexOf("~") >= 0))
			return true;

		return false;
	}

     public String getOriginalNetworkName() {
      String name = getName();
      
            //keep the text from the final colon on, dropping the last character
            if ( name.contains( ":" ) ) {
                // The result keeps the colon itself. "Net:Alt1X" gives ":Alt1".
                name = name.substring( name.lastIndexOf( ":" ), name.length() - 1 );
            }            
        
            return name;
     }

    //============================================================================
	/**
	 * If the given string is a key string, return the matching display name string.
	 * 
	 * @param s
	 *            key string to interrogate.
	 * @return display name string.
	 */
	//============================================================================
	public String getNameForKeyString(String s) {
		NamedType object;
		int index;
		String name1 = "";

		if (!isKeyString(s))
			return s;
		// Text before the first '~' is kept as a prefix only when '~' is not the first character.
		// It is joined to the display name with no separator.
		if ((index = s.indexOf("~")) > 0)
			name1 = s.substring(0, index);
		
		object = getObjectForKeyString(s);
		if (object == null)
			return s;
		
		String name2 = object.getDisplayName();
       	// Water accounts are prefixed with their set's name and " - " instead, which needs
       	// alternative to be set here.
       	if (object instanceof WaterAccount) {
        	if (getWaterAccountSet(alternative.getWaterAccountSetIndex()) != null)
        		name1 = getWaterAccountSet(alternative.getWaterAccountSetIndex()).getName() + " - ";       	
        }
	
		// A display name that is itself a key string is resolved recursively.
		if (isKeyString(name2))
			name2 = getNameForKeyString(name2);

		String name = name1 + name2;
		
		// Text after the last '~' is appended after a space, but only if that '~' is neither the
		// first nor the last character. "Pool~E1~max" gives the prefix "Pool", then the element's
		// display name, then " max".
		if (((index = s.lastIndexOf("~")) > 0) && (index < s.length() - 1))
			name = name + " " + s.substring(index + 1);

		return name;
	}

	//============================================================================
	/**
	 * Given an object, return the associated key string. <br>
	 * Examples: If object is Element with Index 1, return "~E1".
	 * If object is node with Index 3, return "~N3".
	 * If object is function of the element with Index 2, return "~E2:F".
	 * A controller adds ":C" and its index to the key of its element, a rule adds ":R" and its
	 * index to the key of its controller.
	 * 
	 * @param object
	 *            RSS object.
	 * @return key string.
	 */
	//============================================================================
	public String getKeyStringForObject(Object object) {
		String s = null;

		if (object == null)
			return null;

		// Controllers take the key of their operations element and append ":C" and their index, so
		// that element must be an Element. Unhandled types give null.
		if (object instanceof Element)
			s = "~E" + Integer.toString(((Element) object).getIndex());
		else if (object instanceof Function)
			s = getKeyStringForObject(((Function) object).getElement()) + ":F";
		else if (object instanceof RssNode)
			s = "~N" + Integer.toString(((RssNode) object).getIndex());
		else if (object instanceof OpController) {
			OpController controller;
			controller = (OpController) object;
			s = getKeyStringForObject((Element) controller.getElementOp().getOperationsElement()) + ":C"
					+ Integer.toString(controller.getIndex());
		} else if (object instanceof OpRule) {
			OpRule rule;
			rule = (OpRule) object;
			s = getKeyStringForObject(rule.getController()) + ":R" + Integer.toString(rule.getIndex());
		} else if (object instanceof StateVariable)
			s = "~S" + Integer.toString(((StateVariable) object).getIndex());
		else if (object instanceof WaterAccount)
			s = "~W" + Integer.toString(((WaterAccount) object).getIndex());

		return s;
	}

	/**
	 * Return object for a given key string.
	 * 
	 * @param s
	 *            key string representing an RSS object.
	 * @return RSS object associated with the key string, null is object cannot be found.
	 */

	//============================================================================
	public NamedType getObjectForKeyString(String s) {
		Object object = null;
		int index;
		int ndxEnd;
		
		if (s == null)
			return null;

		// Only the text between the first and last '~' is parsed; with a single '~' everything
		// after it is. "Pool~E2:C1~max" becomes "E2:C1", and "~N3" becomes "N3". Text without any
		// '~' yields null below.
		index = s.indexOf("~");
		ndxEnd = s.lastIndexOf("~");
		if (index >= 0) {
			if (index != ndxEnd)
				s = s.substring(index + 1, ndxEnd);
			else
				s = s.substring(index + 1);
		}

		if ((index == -1) && (ndxEnd == -1))
			return null;

		StringTokenizer st = new StringTokenizer(s, ":");
		String token;
		// Tokens resolve left to right, each against the object found so far. "E2:C1:R0" is
		// element 2, then its controller 1, then that controller's rule 0. A non-numeric index
		// makes parseInt throw NumberFormatException.
		while (st.hasMoreElements()) {
			Object objPrev = object;
			token = st.nextToken();
			String typ = token.substring(0, 1);
			if (typ.equals("E"))
				object = getElement(Integer.parseInt(token.substring(1)));
			else if (typ.equals("F")) {
				// An F, C or R token whose predecessor is the wrong type ends parsing, and the
				// object found so far is returned. An unknown type letter leaves the object
				// unchanged and parsing goes on.
				if ((objPrev == null) || !(objPrev instanceof Element))
					break;

				object = ((Element) objPrev).getFunction();
			} else if (typ.equals("N"))
				object = getNode(Integer.parseInt(token.substring(1)));
			else if (typ.equals("C")) {
				if ((objPrev == null) || !(objPrev instanceof ReservoirElement))
					break;

				object = ((ReservoirElement) objPrev).getReservoirOp().getController(
						Integer.parseInt(token.substring(1)));
			} else if (typ.equals("R")) {
				if ((objPrev == null) || !(objPrev instanceof OpController))
					break;

				object = ((OpController) objPrev).getRule(Integer.parseInt(token.substring(1)));
			} else if (typ.equals("S"))
				object = getStateVariable(Integer.parseInt(token.substring(1)));
			else if (typ.equals("W"))
				object = getWaterAccount(Integer.parseInt(token.substring(1)));
		}
		return (NamedType)object;
	}

	/**
	 * Method generateUniquePathPart.
	 * @param timeSeriesNames List
	 * @param desiredPart String
	 * @return String
	 */
	public String generateUniquePathPart(List timeSeriesNames, String desiredPart){
		return dssPathPartGenerator.generatePathnamePart(timeSeriesNames, desiredPart);
	}

	/**
	 * Method setupForSerialization. Called prior to serialization of the system.
	 */
	public void setupForSerialization() {
		int size = _elementVector.size();

		// The path-part map is cleared before the elements are prepared, so entries from an
		// earlier pass are not carried into this one.
		dssPathPartGenerator.clearPartsMap();
		for (int i = 0; i < size; i++) {
			Element e = (Element) _elementVector.get(i);

			e.setupForSerialization();
		}
	}

	/**
	 * Method cleanupFromDeSerialization. Called after de-serialization to reset variables set up for
	 * serialization.
	 */
	public void cleanupFromDeSerialization() {
		int size = _elementVector.size();
		int i;

		dssPathPartGenerator.clearPartsMap();
		for (i = 0; i < size; i++) {
			Element e = (Element) _elementVector.get(i);

			e.cleanupFromDeSerialization();
		}
	}

	/**
	 * Method getBaseDirectory.
	 * @return String
	 */
	public String getBaseDirectory() {
		// An explicitly set directory takes precedence over the directory of the identifier path.
		if (baseDirectory != null)
			return baseDirectory;

		return RMAIO.getDirectoryFromPath(getIdentifier().getPath());
	}

	/**
	 * Method getDssPairedDataFilePath.
	 * @return String
	 */
	public String getDssPairedDataFilePath() {
		String name = RMAIO.getFileFromPath(getIdentifier().getPath());
		// Without a description the file name's extension is replaced: "net.xyz" gives
		// "<base>/net.dss". With a description, only its file name is used, always under the base
		// directory.
		if(description == null)
			return getBaseDirectory() + "/" + RMAIO.removeFileExtension(name) + ".dss";
		else
			return getBaseDirectory() + "/" + RMAIO.getFileFromPath(description);
	}

	/**
	 * Method getHindcastDataList.
	 * @return Vector
	 */
	public Vector getHindcastDataList() {
		Vector timeSeriesNames = new Vector();

		int size = _elementVector.size();
		for (int i = 0; i < size; i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if (e != null)
				e.getHindcastDataList(timeSeriesNames);
		}

		size = _stateVariableList.size();
		for (int i = 0; i < size; i++) {
			StateVariable var = _stateVariableList.get(i);
			if (var != null)
				var.getHindcastDataList(timeSeriesNames);
		}

		//add system wide water accounts in the selected network
		if(getAlternative() != null && getAlternative().getWaterAccountSet() != null){
			WaterAccountSet waSet = getAlternative().getWaterAccountSet();
			if (waSet != null) {
				for (int i = 0; i < waSet.getWaterAccounts().size(); i++) {		
					if (waSet.getWaterAccounts().get(i) != null) {
						// Accounts without a system are attached to this one before their proxies
						// are rebuilt.
						if (waSet.getWaterAccounts().get(i).getSystem() == null)
							waSet.getWaterAccounts().get(i).setSystem(this);
						waSet.getWaterAccounts().get(i).updateTSProxyList(true);
						waSet.getWaterAccounts().get(i).getHindcastDataList(timeSeriesNames);
						if (alternative.useYieldAnalysis()) 
							waSet.getWaterAccounts().get(i).updateTSProxyList(true);
						else
							waSet.getWaterAccounts().get(i).updateTSProxyList();
					}
				}
			}
		}
		return timeSeriesNames;
	}

	/** Set configuration for system. Convert any snapped computation points to geometry elements. */
	public void setConfiguration(Study study, Condition configuration) {
		this.condition = configuration;

		// A null condition resets the id to the sentinel and builds nothing.
		if (condition == null) {
			_configurationID = Long.MIN_VALUE;
			return;
		} else
			_configurationID = condition.getId();

		// With no study the id is kept but no junctions, reservoirs or diversions are created, and
		// the system is not marked modified.
		if (study == null)
			return;

		Object objectList[];
		if ((objectList = study.getComputationPointList()) != null) {
			int i;
			for (i = 0; i < objectList.length; i++) {
				ComputationPoint cp;
				// Only computation points snapped to a stream with a non-negative stream id become
				// junction elements.
				if (((cp = (ComputationPoint) objectList[i]) == null) || !cp.getSnapToStream() || (cp.getStreamId() < 0))
					continue;

				RssNode node = createNode(cp);
				NamedType namedType = (NamedType) newJunctionElement(cp);
				Element elem = (Element) namedType;
				((JunctionElement) elem).setLabelPosition(cp.getLabelPosition());
				elem.addNode(node, 0);
			}
		}

		Vector reservoirList = this.condition.getProjects(Reservoir.class.getName());
		int m = reservoirList.size();
		int i;
		for (i = 0; i < m; i++) {
			Reservoir reservoir = (Reservoir) reservoirList.elementAt(i);
			if (reservoir == null)
				continue;

			// Reservoirs are created before diversions, which may name one of them as their
			// source.
			createReservoir(reservoir);
		}

		Vector diversionList = this.condition.getProjects(Diversion.class.getName());
		m = diversionList.size();
		for (i = 0; i < m; i++) {
			Reservoir src;
			Diversion diversion = (Diversion) diversionList.elementAt(i);
			if (diversion == null)
				continue;
			src = null;
			// A negative reservoir id, or an id not present in this condition's reservoirs, leaves
			// the diversion without a source reservoir.
			if (diversion.getReservoirId() >= 0L) {
				int nres = reservoirList.size();
				for (int j = 0; j < nres; j++) {
					Reservoir reservoir = (Reservoir) reservoirList.elementAt(j);
					if ((reservoir == null) || (reservoir.getId() != diversion.getReservoirId()))
						continue;

					src = reservoir;
					break;
				}
			}

			createDiversion(diversion, src);
		}

		setModified(true);
	}

	//============================================================================
	/**
	 * Return configuration object for this system.
	 */
	//============================================================================
	public Condition getConfiguration() {

		// The condition is looked up by id on first use. If the lookup fails it stays null and is
		// retried on the next call.
		if ((condition == null) && (_configurationID != Long.MIN_VALUE)) {
			
			ConditionDataList list;
			if ((list = (ConditionDataList) getCommonDataList(Condition.class.getName(), "")) != null) {
				condition = (Condition) list.getObject(_configurationID);
			}	

		}
		return condition;
	}

	//============================================================================
	/**
	 * Return configuration id.
	 */
	//============================================================================
	public long getConfigurationId() {
		return _configurationID;
	}

//============================================================================
	/**
	 * Set configuration to an existing condition during file import. 
	 * The condition is stored in the internal variable and used to set the
	 * configuration ID.
	 */
		//============================================================================
		public void setConfigurationForImport(Condition configuration) {
			// The configuration must be non-null. Unlike setConfiguration, no elements are created
			// and the system is not marked modified.
			this.condition = configuration;
			_configurationID = configuration.getId();
	}

    /** Updates configuration links. */
	public void updateConfiguration()
	{
		Condition configuration = getConfiguration();
		if(configuration == null)
			return;

		ComputationPoint computationPoint;
		// load list of computation points
		ComputationPointDataList list = (ComputationPointDataList)getCommonDataList(ComputationPoint.class.getName(), "");
		DataStruct[] computationPointArray = list.getObjectArray();
		// Each table holds the projects not yet claimed by an element. Matching removes an entry,
		// so one project attaches to at most one element, and whatever is left after the loop gets
		// a new element below.
		Hashtable<Long, ComputationPoint> unattachedComputationPointTable = new Hashtable<>();
		for(int i = 0; i < computationPointArray.length; i++)
		{
			computationPoint = (ComputationPoint)(Object)computationPointArray[i];
			if(computationPoint != null)
			{
				unattachedComputationPointTable.put(new Long(computationPoint.getId()), computationPoint);
			}
		}

		// load list of reservoirs
		Vector reservoirVector = configuration.getProjects(Reservoir.class.getName());
		Hashtable<Long, Reservoir> unattachedReservoirTable = new Hashtable<>();
		for(int i = 0; i < reservoirVector.size(); i++)
		{
			Reservoir reservoir = (Reservoir)reservoirVector.elementAt(i);
			if(reservoir != null)
			{
				unattachedReservoirTable.put(new Long(reservoir.getId()), reservoir);
			}
		}

		// load list of diversion elements
		Vector diversionProjectVector = configuration.getProjects(Diversion.class.getName());
		Hashtable<Long, Diversion> unattachedDiversionTable = new Hashtable<>();
		for(int i = 0; i < diversionProjectVector.size(); i++)
		{
			Diversion diversionProject = (Diversion)diversionProjectVector.elementAt(i);
			if(diversionProject != null)
			{
				unattachedDiversionTable.put(new Long(diversionProject.getId()), diversionProject);
			}
		}

		// associate exisiting elements with computation points and reservoirs.
		// remove them from the tables as associations are made.
		Element element;
		JunctionElement junctionElement;
		long computationPointID;
		Reservoir reservoir;

		// The size is read once, so any element appended to _elementVector during this loop is not
		// visited here.
		int elementVectorSize = _elementVector.size();
		for(int i = 0; i < elementVectorSize; i++)
		{
			element = (Element)_elementVector.elementAt(i);
			if(element instanceof JunctionElement)
			{
				junctionElement = (JunctionElement)element;

				computationPointID = junctionElement.getComputationPointId();
				// Long.MIN_VALUE marks a junction with no computation point; such junctions are
				// left untouched.
				if(computationPointID != Long.MIN_VALUE) // associate junction with computationPoint
				{
					// Matching by ID comes first. Only if no unclaimed point has that ID is the
					// first unclaimed point with the same name taken instead.
					computationPoint = unattachedComputationPointTable.remove(new Long(computationPointID));
					if(computationPoint == null)
					{
						// Didn't find one with the right ID, look for one with same name
						Iterator<ComputationPoint> iterator = unattachedComputationPointTable.values().iterator();
						while(iterator.hasNext())
						{
							computationPoint = iterator.next();
							if(computationPoint != null)
							{
								if(computationPoint.getName().equals(junctionElement.getName()))
								{
									unattachedComputationPointTable.remove(new Long(computationPoint.getId()));
									break;
								}
								else
									computationPoint = null;
							}
						}
					}

					junctionElement.setComputationPoint(computationPoint);
					if(computationPoint != null)
					{
						junctionElement.setDescription(computationPoint.getDescription());
						junctionElement.setLabelPosition(computationPoint.getLabelPosition());

						//if the junction element has no downstream node, add the one
						//associated with this computation point
						if(element.getDownstreamNode() == null)
                            element.addNode(createNode(computationPoint), 0);
						StreamElement streamElement = getAlignment().getReach(computationPoint.getStreamId());
						if(streamElement != null)
						{
							junctionElement.setStreamStation(streamElement, computationPoint.getStreamStation());
						}
					}
				}
			}
			else if(element instanceof ReservoirElement)
			{
				ReservoirElement reservoirElement = (ReservoirElement)element;
				long reservoirProjectId = reservoirElement.getReservoirProjectId();
				if(reservoirProjectId != Long.MIN_VALUE) // associate reservoir with element
				{
					reservoir = unattachedReservoirTable.remove(new Long(reservoirProjectId));
					if(reservoir == null)
					{
						// Didn't find one with the right ID, look for one with same name
						Iterator<Reservoir> iterator = unattachedReservoirTable.values().iterator();
						while(iterator.hasNext())
						{
							reservoir = iterator.next();
							if(reservoir != null)
							{
								if(reservoir.getName().equals(reservoirElement.getName()))
								{
									unattachedReservoirTable.remove(new Long(reservoir.getId()));
									// The element takes the matched project's ID, so the next
									// update matches it by ID rather than by name.
									reservoirElement.setReservoirProjectId(reservoir.getId());
									break;
								}
								else
									reservoir = null;
							}
						}
					}
					if(reservoir == null) // reservoir project no longer exists
					{
						// An element whose project matched neither by ID nor by name is reset to
						// Long.MIN_VALUE, so later updates treat it as unassociated.
						reservoirElement.setReservoirProjectId(Long.MIN_VALUE);
					}
					else
					{
                        reservoirElement.setName(reservoir.getName());
						reservoirElement.setLabelPosition(reservoir.getLabelPosition());
						reservoirElement.setDescription(reservoir.getDescription());
						reservoirElement.setRegion((WorldRegion)reservoir.getRegion().clone());
						reservoirElement.setReferencePt(reservoir.getReferencePt());
						reservoirElement.updateSegments();
                    }
				}

				// associate downstream nodes and element to any diverted outlets
				Vector divertedOutletVector = reservoirElement.getDivertedOutlets();
				int divertedOutletVectorSize = divertedOutletVector.size();
				for(int j = 0; j < divertedOutletVectorSize; j++)
				{
					DivertedOutletElement divertedOutletElement = (DivertedOutletElement)divertedOutletVector.elementAt(j);
					long diversionProjectId = divertedOutletElement.getDiversionProjectId();
					if(reservoirProjectId != Long.MIN_VALUE)
					{
                        Diversion diversionProject = unattachedDiversionTable.remove(new Long(diversionProjectId));
                        if(diversionProject == null)
						{
							// Didn't find one with the right ID, look for one with same name
							Iterator<Diversion> iterator = unattachedDiversionTable.values().iterator();
							while(iterator.hasNext())
							{
								diversionProject = iterator.next();
								if(diversionProject != null)
								{
									if(diversionProject.getName().equals(divertedOutletElement.getName()))
									{
										unattachedDiversionTable.remove(new Long(diversionProject.getId()));
										divertedOutletElement.setDiversionProjectId(diversionProject.getId());
										break;
									}
									else
										diversionProject = null;
								}
							}
						}
                        if(diversionProject == null) // diversion project no longer exists
						{
							divertedOutletElement.setDiversionProjectId(Long.MIN_VALUE);
						}
						else
						{
                            divertedOutletElement.setName(diversionProject.getName());
							divertedOutletElement.setDescription(diversionProject.getDescription());
							ComputationPoint receiver = diversionProject.getComputationPoint(false);
							RssNode downstreamNode = divertedOutletElement.getDownstreamNode();
							if(receiver == null)
							{
								// A diversion with no receiving computation point leaves the
								// outlet with no downstream connection.
								if(downstreamNode != null)
								{
                                    divertedOutletElement.disconnectDownstream(0, 0);
								}
							}
							else
							{
								if(downstreamNode != null) // verify that current node connects to the desired junction element
								{
									Element element1 = downstreamNode.getDownstreamElement();
									// The existing link is kept only if it ends at a junction
									// bound to the receiver's computation point. Otherwise the
									// outlet is disconnected and a new node is made below.
									if(!(element1 instanceof JunctionElement) || receiver.getId() != ((JunctionElement)element1).getComputationPointId())
									{
                                        divertedOutletElement.disconnectDownstream(0, 0);
										downstreamNode = null;
									}
								}
								if(downstreamNode == null) // create new node and connect to the desired junction element
								{
									Element element1 = findJunction(receiver);
									if(element1 != null)
									{
										// One node is added to both the outlet and the junction,
										// so it links the two. If no junction exists for the
										// receiver, the outlet stays unconnected.
										RssNode node = createNode(receiver);
                                        divertedOutletElement.addNode(node, 0);
										element1.addNode(node, 1);
									}
								}
							}
							divertedOutletElement.setLine((WorldLine)diversionProject.getLine().clone());
						}
					}
				}
			}
			else if(element instanceof DiversionElement)
			{
				DiversionElement diversionElement = (DiversionElement)element;
				long diversionProjectId = diversionElement.getDiversionProjectId();
				//associate diversion with element
				if(diversionProjectId != Long.MIN_VALUE)
				{
                    Diversion diversionProject = unattachedDiversionTable.remove(new Long(diversionProjectId));
                    if(diversionProject == null)
					{
						Iterator<Diversion> iterator = unattachedDiversionTable.values().iterator();
						while(iterator.hasNext())
						{
							diversionProject = iterator.next();
							if(diversionProject != null)
							{
								if(diversionProject.getName().equals(diversionElement.getName()))
								{
									unattachedDiversionTable.remove(new Long(diversionProject.getId()));
									diversionElement.setDiversionProjectId(diversionProject.getId());
									break;
								}
								else
									diversionProject = null;
							}
						}
					}
					//Diversion project no longer exists
                    if(diversionProject == null)
					{
						diversionElement.setDiversionProjectId(Long.MIN_VALUE);
					}
					else
					{
                        diversionElement.setName(diversionProject.getName());
						diversionElement.setDescription(diversionProject.getDescription());
						ComputationPoint receiver = diversionProject.getComputationPoint(false);
						RssNode downstreamNode = diversionElement.getDownstreamNode();
						if(receiver == null)
						{
							if(downstreamNode != null)
							{
                                diversionElement.disconnectDownstream(0, 0);
							}
						}
						else
						{
							// This is the same reconnection rule as for diverted outlets. A link
							// that does not end at the receiver's junction is dropped and rebuilt.
							if(downstreamNode != null) // verify that current node connects to the desired junction element
							{
								Element element1 = downstreamNode.getDownstreamElement();
								if(!(element1 instanceof JunctionElement) || receiver.getId() != ((JunctionElement)element1).getComputationPointId())
								{
                                    diversionElement.disconnectDownstream(0, 0);
									downstreamNode = null;
								}
							}
							if(downstreamNode == null) // create new node and connect to the desired junction element
							{
								Element element1 = findJunction(receiver);
								if(element1 != null)
								{
									RssNode node = createNode(receiver);
                                    diversionElement.addNode(node, 0);
									element1.addNode(node, 1);
								}
							}
						}
						diversionElement.setLine((WorldLine)diversionProject.getLine().clone());
					}
				}
			}
		}

		// remaining computation points need to be attached
		Enumeration<ComputationPoint> attachableComputationPointElements = unattachedComputationPointTable.elements();
		while(attachableComputationPointElements.hasMoreElements())
		{
			computationPoint = attachableComputationPointElements.nextElement();
			if(computationPoint != null)
			{
				// Only points that snap to a stream with a non-negative stream ID get a new
				// junction. Other leftover points stay without an element.
				if(computationPoint.getSnapToStream() && computationPoint.getStreamId() >= 0)
				{
					RssNode node = createNode(computationPoint);
                    junctionElement = newJunctionElement(computationPoint);
                    junctionElement.addNode(node, 0);
				}
			}
		}

		// remaining reservoirs need to be associated with elements
		Enumeration<Reservoir> attachableReservoirElements = unattachedReservoirTable.elements();
		while(attachableReservoirElements.hasMoreElements())
		{
			reservoir = attachableReservoirElements.nextElement();
			if(reservoir != null)
			{
				createReservoir(reservoir);
			}
		}

		// remaining diversions need to be associated with elements.
		Enumeration<Diversion> divElements = unattachedDiversionTable.elements();
		while(divElements.hasMoreElements())
		{
			Diversion diversionProject = divElements.nextElement();
			if(diversionProject != null)
			{
				reservoir = null;
				long reservoirProjectId = diversionProject.getReservoirId();
				if(reservoirProjectId >= 0)
				{
					int reservoirVectorSize = reservoirVector.size();
					for(int i = 0; i < reservoirVectorSize; i++)
					{
						// reservoir is reset to null after each non-matching entry, so it holds a
						// match only when the loop breaks. A negative reservoir ID or no match
						// passes null to createDiversion.
						reservoir = (Reservoir)reservoirVector.elementAt(i);
						if(reservoir != null)
						{
							if(reservoir.getId() == diversionProject.getReservoirId())
							{
								break;
							}
						}
						reservoir = null;
					}
				}

				createDiversion(diversionProject, reservoir);
			}
		}

		//clean up unattached elements
		cleanVectors();

		// This is always marked modified, even when nothing was reattached.
		setModified(true);
        
		System.out.println("\n\nFinished updating configuration\n\n");
	}

    /** Clears the input data references before a SaveAs. */
	public boolean modifiyForSaveAs()
	{
		// The input data references are dropped so the saved copy does not point at this system's
		// datasets. The result is always true.
		_inputTSDataNameVector.clear();
		tsDataSet = null;
		gvDataSet = null;
		setModified(true);

		return true;
	}

	///////// TIME SERIES INPUT DATASETS /////////////////
    /** Adds the specified tsdataset name to the input stream's list of TimeSeries.
     * @param  tsDataName  the name of the dataset to add.
     */
	@Deprecated
    public void addInputTSData(String tsDataName)
	{
		if(tsDataName == null) return;
		// Each name is kept only once. Adding a name that is already present does not mark the
		// system modified.
		if(!_inputTSDataNameVector.contains(tsDataName))
		{
			_inputTSDataNameVector.addElement(tsDataName);
			setModified(true);
		}
	}

    /** Gets a reference to the input tsdataname list.
     * @return    A reference to the list of input TimeSeries.
     */
	@Deprecated
    public Vector getInputTSDataList()
	{
		// A copy of the vector is returned, so adding or removing names through it does not change
		// this system's list.
		return (Vector)_inputTSDataNameVector.clone();
	}

    /** Removes the specified tsdataset name from the input stream's list of TimeSeries.
     * @param   tsDataName  the name of the dataset to remove.
     */
	@Deprecated
    public void deleteInputTSData(String tsDataName)
	{
		if(tsDataName == null) return;
		_inputTSDataNameVector.removeElement(tsDataName);
		setModified(true);
	}

	/** Renames the tsdata in the rss system's input catalog */
	@Deprecated
	public void renameInputTSData(String oldName, String newName)
	{
		if((oldName == null) || (newName== null))
			return;
		// newName is appended at the end whether or not oldName was present, so renaming moves the
		// entry to the end of the list.
		_inputTSDataNameVector.removeElement(oldName);
		_inputTSDataNameVector.addElement(newName);
		setModified(true);
	}

    /** Sets the RssRun for this manager
     *@param rssRun RssRun managed by this class
     */
	public void setRssRun(RssRun rssRun)
	{
		run = rssRun;
	}

    /** returns the RssRun managed by this class */
    @Scriptable
	public RssRun getRssRun()
	{
		return run;
	}

    /** returns the run's WQRun */
    @Scriptable
    public WQRun getWQRun()
    {
        // This is null when no run is set.
        if(run != null)
            return run.getWQRun();
        return null;
    }

	/** Sets the alternative for this manager to environmentAlternative
     *@param environmentAlternative Alternative used by the active run for this Alternative
     */
	public void setAlternative(RssAlt environmentAlternative)
	{
		alternative = environmentAlternative;
	}

    /** returns the environment alternative */
    @Scriptable
	public RssAlt getAlternative()
	{
		return alternative;
	}

    public WaterAccountSet getWaterAccountSet(String setName)
    {
        WaterAccountSet set;
        for(int i=0; i<_waterAccountSetList.size(); i++)
        {
            set = _waterAccountSetList.get(i);
            // Sets with a null name are skipped. The first set whose name equals setName is
            // returned, and null if none does.
            if(set.getName() != null && set.getName().equals(setName))
                return set;
        }
        return null;
    }

    public void renameWaterAccountSet(String oldName, String newName)
    {
        WaterAccountSet set = getWaterAccountSet(oldName);
        if(set != null)
            set.setName(newName);
    }

    public void deleteWaterAccountSet(WaterAccountSet waterAccountSet)
    {
        _waterAccountSetList.remove(waterAccountSet);
        setModified(true);
    }

    /** Maintains a Vector of ReservoirSysOps that are loaded from the database
     * then returns them as an array*/
    public ReservoirSysOp[] getReservoirSysOps()
    {
        // The sys ops are read from the DBF file only on the first call, and later calls reuse
        // this vector. The vector is created before the file is opened, so a failed open leaves it
        // empty and later calls return an empty array without reading again.
        if(pendingSysOps == null)
        {
            pendingSysOps = new Vector<>();

            DbfFile resSysOpDbfFile = getResSysOpDbfFile();
            if(resSysOpDbfFile == null)
            {
                printMessage("getResevoirSysOps: Failed to get ResSysOp Dbf File");
                return new ReservoirSysOp[0];
            }

            AsciiSerializableDbfHeader header = new AsciiSerializableDbfHeader();
            DbfRecordSet rs = resSysOpDbfFile.queryRecords(header.buildDbfRecordIdQuery());

            if(rs != null)
            {
                for(int m=0; m<rs.size(); m++)
                {
                    DbfRecord record = rs.get(m);
                    Vector data = record.getData();
                    if(data != null)
                    {
                        // A record needs at least four fields. The fourth holds the serialized sys
                        // op as a String. Short records, non-String values and strings that fail
                        // to deserialize are skipped, not loaded.
                        if(data.size() < 4)
                        {
                            printErrorMessage("getResevoirSysOps: failed to get enough data back from DbfRecord.");
                            printErrorMessage("getResevoirSysOps: expected at least 4 got " + data.size());
                            record.printData();
                        }
                        else
                        {
                            Object obj = data.get(3);
                            if(!(obj instanceof String))
                            {
                                printErrorMessage("getResevoirSysOps: expected a String in the 4th position got a " + obj);
                            }
                            else
                            {
                                ReservoirSysOp sysOp = new ReservoirSysOp();
                                if(deserializeString(sysOp, (String)obj))
                                {
                                    sysOp.setRssSystem(this);
                                    pendingSysOps.add(sysOp);
                                }
                            }
                        }
                    }
                }
            }
            else
                printMessage("getReservoirSysOps: Record set returned is null!");

            try { resSysOpDbfFile.close(); }
            catch (IOException e)
            {
                printMessage("closeDbfFile: Error closing DBFfile  " +  resSysOpDbfFile.getPath() + " Error:" + e);
                e.printStackTrace();
            }
        }
        // A new array is returned on each call, so callers cannot add to or remove from the cached
        // vector through it.
        ReservoirSysOp rval[] = new ReservoirSysOp[pendingSysOps.size()];
        pendingSysOps.copyInto(rval);
        return rval;
    }

    public Vector getUpstreamElements(Element element)
    {
        Element element2;
        RssNode node;
        List nodeList2;
        Vector rval = new Vector();
        List nodeList1 = element.getUpstreamNodes(null);
        nodeList2 = new ArrayList();
        int size = nodeList1.size();
        // size grows as branches are queued onto nodeList1, so this loop also walks every side
        // branch found on the way. Example: one start node reaching an element with three upstream
        // nodes follows the first and queues two, and size goes from 1 to 3.
        for(int i = 0; i < size; i++ ) // get upstream elements
        {
            node = (RssNode)nodeList1.get(i);
            while(node != null && ((element2 = node.getUpstreamElement()) != null))
            {
                // A Storage-function element is reported as its parent reservoir element. A
                // missing parent aborts the walk and returns null, not a partial list.
                if(element2.getFunction() instanceof Storage) // check for dummy storage element
                {
                    Element parent = element2.getParent();
                    if(parent == null) // should never happen
                    {
                        printMessage("Connectivity error in storage element " + element2.getName());
                        printMessage("No Parent Reservoir Element");
                        return null;
                    }
                    element2 = parent;
                }
                // An element reached along several paths is listed once, in the order it was first
                // found.
                if(!rval.contains(element2))
                    rval.add(element2);

                nodeList2.clear();
                nodeList2 = element2.getUpstreamNodes(nodeList2);
                if(nodeList2.size() > 0)
                {
                    // Only the first upstream node is followed in this chain. The rest are queued
                    // for the outer loop.
                    node = (RssNode)nodeList2.get(0);
                    for(int j=1; j<nodeList2.size(); j++)
                    {
                        nodeList1.add(nodeList2.get(j));
                        size++;
                    }
                }
                else
                    node = null;
            }
        }
        return rval;
    }

	public Vector getDownstreamElements(Element element)
	{
		// The result follows the stored element order when one is set.
		return getDownstreamElements(element, true);
	}

	public Vector getDownstreamElements(Element element, boolean useElementOrder)
	{
		Element element2;
		RssNode node;
		List nodeList2;
		Vector rval = new Vector();
		List nodeList1 = element.getDownstreamNodes(null);
		nodeList2 = new ArrayList();
		int size = nodeList1.size();
		for(int i = 0; i < size; i++ ) // get downstream elements
		{
			node = (RssNode)nodeList1.get(i);
			while(node != null && ((element2 = node.getDownstreamElement()) != null))
			{
				if(element2.getFunction() instanceof Storage) // check for dummy storage element
				{
					Element parent = element2.getParent();
					if(parent == null) // should never happen
					{
						printMessage("Connectivity error in storage element " + element2.getName());
						printMessage("No Parent Reservoir Element");
						return null;
					}
					element2 = parent;
				}
				if(!rval.contains(element2))
					rval.add(element2);

				nodeList2.clear();
				// The same walk as getUpstreamElements, in the downstream direction.
				nodeList2 = element2.getDownstreamNodes(nodeList2);
				if(nodeList2.size() > 0)
				{
					node = (RssNode)nodeList2.get(0);
					for(int j=1; j<nodeList2.size(); j++)
					{
						nodeList1.add(nodeList2.get(j));
						size++;
					}
				}
				else
					node = null;
			}
		}

		// reorder the result by the stored element order
		if(elementOrder != null && elementOrder.length >= (size-1) && useElementOrder)
		{
			Vector orderedVector = new Vector();
			int reorderSize = elementOrder.length;
			for (int i=0; i<reorderSize; i++)
			{
				if(elementOrder[i] < 0)
				{
					printErrorMessage("RssSystem.getDownstreamElements: negative number in element order at " +i +" in array size " +elementOrder.length);
				}
				Element element1 = (Element)cachedVector.elementAt(elementOrder[i]);
				if(rval.contains(element1)) // keep only the elements that were found downstream
					orderedVector.add(element1);
			}
			rval = orderedVector;
		}

		return rval;
	}

	public boolean getDownstreamNodeList(Element element, List<RssNode> rval)
	{
		return getDownstreamNodeList(element, rval, (RssNode node) -> true);
	}

	public boolean getDownstreamNodeList(Element element, List<RssNode> rval, Predicate<RssNode> filter)
	{
		// false is returned only for a null element or list at some depth of the walk. Otherwise
		// the result is true.
		if(element == null || rval == null)
			return false;
		if(filter == null)
			filter = (RssNode n) -> true;
		List elementNodeList = new ArrayList();
		element.getDownstreamNodes(elementNodeList);
		Element nextElement;
		int cnt = elementNodeList.size();
		for(int i = 0; i < cnt; i++)
		{
			RssNode node = (RssNode)elementNodeList.get(i);
			// A node already in rval is not walked again. Nodes the filter rejects are still
			// walked through but not recorded.
			if(rval.contains(node))
				continue;
			if(filter.test(node))
				rval.add(node);
			if((nextElement=node.getDownstreamElement())!=null)
			{
				// The walk continues from the top parent of the next element, so nested elements
				// are traversed through their outermost parent.
				if(!getDownstreamNodeList(nextElement.getTopParent(),rval,filter))
					return false;
			}
		}
		return true;
	}

	@Deprecated
    public CommonDataList getReservoirOpDataList()
    {
        if(commonDataList == null)
            commonDataList = getCommonDataList(ReservoirOp.class.getName(), "rss");
        return commonDataList;
    }

    @Deprecated
    public CommonDataList getReservoirSysOpDataList()
    {
        if(reservoirSysOpDataList == null)
            reservoirSysOpDataList = getCommonDataList(ReservoirSysOp.class.getName(), "rss");
        return reservoirSysOpDataList;
    }

    public void renameReservoirSysOp(String oldName, String newName)
    {
        ReservoirSysOp resSysOp = getReservoirSysOp(oldName);
        if(resSysOp == null)
            return;
        // The stored name carries the system prefix and the user name keeps the text as given.
        resSysOp.setName(createReservoirSysOpName(newName));
        resSysOp.setUserName(newName);
    }

    public ReservoirSysOp getReservoirSysOp(String resSysOpName)
    {
        ReservoirSysOp[] sysOps = getReservoirSysOps();
        if(sysOps == null || sysOps.length == 0)
            return null;

        for(int i=0; i<sysOps.length; i++)
        {
            String name = sysOps[i].getName();
            String altName = createReservoirSysOpName(resSysOpName);
            // Either the bare name or the system-prefixed name matches. Example: in system "Sys",
            // both "A" and "Sys_A" find the sys op stored as "Sys_A".
            if(name.equals(resSysOpName) || name.equals(altName))
                return sysOps[i];
        }
        return null;
    }

    public String createReservoirSysOpName(String rName)
    {
        String prepend = getName() + "_";
        // The prefix is added only when the name does not already start with it, so applying this
        // twice gives the same result. Example: "A" becomes "Sys_A", and "Sys_A" stays "Sys_A".
        if(rName.indexOf(prepend) == 0)
            return rName;
        else
            return prepend + rName;
    }

    public void loadReservoirSysOps(boolean force)
    {
        if(pendingSysOps == null || force)
            getReservoirSysOps();
    }

    public ReservoirSysOp createNewReservoirSysOp(String name, String description)
    {
        // A null or empty name, or a null description, creates nothing and returns null. An empty
        // description is accepted.
        if(name == null || name.isEmpty())
            return null;
        if(description == null)
            return null;

        // Loading first makes sure pendingSysOps exists before the new sys op is added to it.
        loadReservoirSysOps(false);

        ReservoirSysOp resSysOp = new ReservoirSysOp();
        resSysOp.setUserName(name);
        resSysOp.setName(createReservoirSysOpName(name));
        resSysOp.setDescription(description);
        resSysOp.setIndex(getNextResSysOpId());
        resSysOp.setRssSystem(this);
        // The sys op joins the cached list only if saving did not return -1. On a failed save null
        // is returned.
        if(saveReservoirSysOp(resSysOp, resSysOp.getIndex()) != -1)
        {
            pendingSysOps.add(resSysOp);
            return resSysOp;
        }
        else
            return null;
    }

    public void addReservoirSysOp(ReservoirSysOp resSysOp)
    {
        if(saveReservoirSysOp(resSysOp, resSysOp.getIndex()) != -1)
        {
            pendingSysOps.add(resSysOp);
        }
    }

    public void deleteReservoirSysOp(ReservoirSysOp resSysOp)
    {
        if(resSysOp == null)
            return;

        boolean success = true;
        // The reservoirs are cleared and the index is recorded as deleted even when the sys op is
        // not found in the cached list.
        resSysOp.clearReservoirs();
        deletedReservoirSysOpIds.add(resSysOp.getIndex());

        if(pendingSysOps != null)
            success = pendingSysOps.remove(resSysOp);
        if(!success)
        {
            System.out.println("deleteReservoirSysOp: failed to remove " + resSysOp.getName() );
        }
    }

    private static List _sharedList;

    private transient Vector _cachedVector = null;
    
    protected void deleteReservoirOps(IntVector ids){
      // A null or empty id list returns before the operations file is opened.
      if (ids == null || ids.size() == 0)
        return;
      DbfFile dbfFile = getResOpDbfFile();
      deleteOps(ids, dbfFile);
      try
      {
        dbfFile.close();
      }
      catch (IOException e)
      {
        printMessage("closeDbfFile: Error closing DBFfile  " + dbfFile.getPath()
                         + " Error:" + e);
        e.printStackTrace();
      }
    }
    
    protected void deleteReservoirSysOps(IntVector ids){
      // A null or empty id list returns before the system operations file is opened.
      if (ids == null || ids.size() == 0)
        return;
      DbfFile dbfFile = getResSysOpDbfFile();
      deleteOps(ids, dbfFile);
      try
      {
        dbfFile.close();
      }
      catch (IOException e)
      {
        printMessage("closeDbfFile: Error closing DBFfile  " + dbfFile.getPath()
                         + " Error:" + e);
        e.printStackTrace();
      }

    }
    /**
     * Deletes the records whose ids are in ids from dbfFile. Each key the result set reports is
     * then passed to ids.remove, so ids is changed by this call. The file is closed before
     * returning.
     */
    private void deleteOps(IntVector ids, DbfFile dbfFile){
      Integer[] keysToDelete = new Integer[ids.size()];
      ids.copyInto(keysToDelete);
      // The ids are copied into boxed Integers because the record-id query takes an Integer array.
      DbfRecordQuery query = new AsciiSerializableDbfHeader().buildDbfRecordIdQuery(keysToDelete);
      boolean isDebug = Logger.canDebug("PriroVanOperations");
      if (dbfFile != null  ) {
        if (isDebug)
          printMessage("deleteOps: ids=" + ids.toString() + " from " + dbfFile.getPath());
        DbfResultSet resultSet = dbfFile.deleteRecords( query );
        if (resultSet != null) {
          if (isDebug)
            printMessage("Resultset="+ resultSet.getError(0));
          // Result-set keys come back as Serializable and are read through Number, so any numeric
          // key type can be used.
          Serializable[] keys= resultSet.getIndexTagKeys();
          for (int i = 0; i < keys.length; i++){
            ids.remove( ((Number)keys[i]).intValue() );
          }
        }
      }
      try
      {
        dbfFile.close();
      }
      catch (IOException e)
      {
        printMessage("closeDbfFile: Error closing DBFfile  " + dbfFile.getPath()
                         + " Error:" + e);
        e.printStackTrace();
      }
    }

    /**
     * Set elements (and node) active states for computing regulated flow.
     * 
     * @return always true
     */
    public boolean prepRegulatedFlowCompute()
    {
        // Activates every node and element; null entries are skipped. The other prep methods call
        // this first and then narrow the result.
        RssNode rssNode;
        Element element;
        for (int n = 0, size = _nodeVector.size(); n < size; ++n)
        {
            if ((rssNode = (RssNode)_nodeVector.elementAt(n)) != null)
            {
                rssNode.setActive(true);
            }
        }

        for (int n = 0, size = _elementVector.size(); n < size; ++n)
        {
            if ((element = (Element)_elementVector.elementAt(n)) != null)
            {
                element.setActive(true);
                if (element instanceof ReservoirElement)
                {
                    ((ReservoirElement)element).prepRegulatedFlowCompute();
                }
                else if (element instanceof DiversionElement)
                {
                    // Diversions get the two-argument setActive. The later prep methods turn them
                    // off again with the same form.
                    element.setActive(true, true);
                }
            }
        }

        return true;
    }

    /**
     * Set elements (and node) active states for computing cumulative local flow.
     * 
     * @return always true
     */
    public boolean prepCumLocFlowCompute()
    {
        // Starts from the regulated setup, then lets each reservoir adjust itself and deactivates
        // every diversion.
        prepRegulatedFlowCompute();

        Element element;
        for (int n = 0; n < _elementVector.size(); ++n)
        {
            if ((element = (Element)_elementVector.elementAt(n)) != null)
            {
                if (element instanceof ReservoirElement)
                {
                    ((ReservoirElement)element).prepCumLocFlowCompute();
                }
                else if (element instanceof DiversionElement)
                {
                    element.setActive(false, true);
                }
            }
        }

        return true;
    }

    /**
     * Set elements (and node) active states for computing unregulated flow.
     * 
     * @return always true
     */
    public boolean prepUnregulatedFlowCompute()
    {
        // Starts from the regulated setup. Diversions stay active only if getComputeDuringUnReg()
        // is true.
        prepRegulatedFlowCompute();

        Element element;
        for (int n = 0; n < _elementVector.size(); ++n)
        {
            if ((element = (Element)_elementVector.elementAt(n)) != null)
            {
                if (element instanceof ReservoirElement)
                {
                    ((ReservoirElement)element).prepUnregulatedFlowCompute(true);
                }
                else if (element instanceof DiversionElement)
                {
                    if (!((DiversionElement)element).getComputeDuringUnReg())
                    {
                        element.setActive(false, true);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Set elements (and node) active states for computing a hold out.
     * 
     * @param holdoutName
     *                name of reservoir doing the holding out
     * @return true if elements are complete and ready for computing.
     */
    public boolean prepHoldoutCompute(String holdoutName)
    {
        // Returns false without changing any active state when no reservoir has this name.
        ReservoirElement heldout; // reservoir that is held out
        if ((heldout = findReservoir(holdoutName)) == null)
            return false;

        // Everything is deactivated first, so only the downstream chain and the held-out
        // reservoir's own prep decide what computes.
        for (int n = 0, size = _nodeVector.size(); n < size; ++n)
        {
            RssNode rssNode;
            if ((rssNode = (RssNode)_nodeVector.elementAt(n)) != null)
            {
                rssNode.setActive(false);
            }
        }

        Element element;
        for (int n = 0, size = _elementVector.size(); n < size; ++n)
        {
            if ((element = (Element)_elementVector.elementAt(n)) != null)
            {
                element.setActive(false);
            }
        }

        // compute all downstream elements
        RssNode downstreamNode;
        // Walks node to element to node, starting below the held-out reservoir. It stops at a
        // missing node or at a node with no downstream element.
        for (downstreamNode = ((Element)heldout).getDownstreamNode(); downstreamNode != null
         && (element = downstreamNode.getDownstreamElement()) != null; downstreamNode = element
                                                                                   .getDownstreamNode())
        {
            Element reservoirElement;
            // An element with a Storage function sits inside a reservoir. Its parent reservoir
            // computes in its place.
            if (element.getFunction() instanceof Storage)
            {
                if ((reservoirElement = element.getParent()) == null)
                {
                    printMessage("Connectivity error in storage element "
                                 + element.getName());
                    printMessage("No Parent Reservoir Element");
                    // On this error the nodes and elements stay deactivated from the earlier
                    // loops.
                    return false;
                }
                ((ReservoirElement)reservoirElement)
                                .prepUnregulatedFlowCompute(true);
                // Continuing from the reservoir makes the walk leave by the reservoir's downstream
                // node, past its inner elements.
                element = reservoirElement;
            }

            element.setActive(true);
        }

        heldout.prepHoldoutCompute();

        return true;
    }

    /**
     * Set elements (and node) active states for computing pulse.
     * 
     * @param dstRES
     *                pulse source reservoir
     * @param release
     *                not used
     * @param outlet
     *                index of the reservoir's outlet element
     * @return true if elements are complete and ready for computing.
     */
    public boolean prepPulseRoutingCompute(ReservoirElement dstRES,  int release,
                                           int outlet)
    {
        // All checks on the reservoir and outlet come before any active state is changed, so a
        // false return here leaves the states as they were.
        if (dstRES == null)
            return false;

        if (outlet < 0 || outlet >= ((Element)dstRES).getChildElementCount())
            return false;

        if (((Element)dstRES).getChildElementAt(outlet).getDownstreamNode() == null)
        {
            return false;
        }

        printMessage("\tPrep Pulse Routing for Outlet "
                     + ((Element)dstRES).getChildElementAt(outlet).getName());

        // Ordering runs while every node and element is active. If ordering fails, false is
        // returned with everything still active.
        prepRegulatedFlowCompute();

        boolean firstOrder_hourly = orderElementsForCompute(3);

        if (!firstOrder_hourly)
            return false;

        RssNode rssNode;
        Element element;
        // After ordering, everything is deactivated. Only the outlet and the elements downstream
        // of it are switched back on.
        for (int n = 0, size = _nodeVector.size(); n < size; ++n)
        {
            if ((rssNode = (RssNode)_nodeVector.elementAt(n)) != null)
            {
                rssNode.setActive(false);
            }
        }

        for (int n = 0, size = _elementVector.size(); n < size; ++n)
        {
            if ((element = (Element)_elementVector.elementAt(n)) != null)
            {
                element.setActive(false);
            }
        }

        Element firstElement;
        if ((firstElement = ((Element)dstRES).getChildElementAt(outlet)) == null)
        {
            return false;
        }

        Vector vector = getDownstreamElements(firstElement);


        for (int n = 0, size = vector.size(); n < size; ++n)
        {
            // Reservoirs below the outlet are prepped as unregulated with false. Other elements
            // are simply activated.
            if ((element = (Element)vector.get(n)) instanceof ReservoirElement)
            {
                ((ReservoirElement)element)
                                .prepUnregulatedFlowCompute(false);
            }
            else
            {
                element.setActive(true);
            }
        }

        dstRES.prepPulseRoutingCompute(outlet );

        return true;
    }

    public void init()
    {
    }

    private transient Operations _operations = null;

    private transient StreamAlignment _streamAlignment = null;

    public void clearStreamAlignment()
    {
        _streamAlignment = null;
    }

    /**
     * Returns the stream alignment, opening it on first use.
     */
    public StreamAlignment getAlignment()
    {
        // Opened lazily and held in a transient field, so it is not serialized.
        // clearStreamAlignment makes the next call open it again.
        if (_streamAlignment == null)
        {
            _streamAlignment = (StreamAlignment)_proxyList.openManager(
                                                                       "main",
                                                                       "stream.align");
        }
        return _streamAlignment;
    }

    public int getElementCount()
    {
        return _elementVector.size();
    }

    /**
     * Returns count of elements of a given realized class or subclass.
     * 
     * @param className
     *                name of class or subclass to count
     * @return number of elements
     */
    public int getElementCount(String className)
    {
        Class fclass;

        try
        {
            // className must be a fully qualified class name. isInstance also counts subclasses.
            fclass = Class.forName(className);
        }
        catch (Exception e)
        {
            System.out.println("getElementCount: Error getting class "
                               + className + " Error:" + e.toString());
            // An unknown class name returns 0, the same as a class with no matching elements.
            return 0;
        }

        int count = 0;
        for (int n = 0; n < _elementVector.size(); n++)
        {
            if (fclass.isInstance(_elementVector.elementAt(n)))
                ++count;
        }

        return count;
    }

    public int getElementCountByFunction(String functionName)
    {
        Class fclass;

        try
        {
            fclass = Class.forName(functionName);
        }
        catch (Exception e)
        {
            System.out.println("getElementCountByFunction: Error getting class "
                               + functionName + " Error:" + e.toString());
            return 0;
        }

        int count = 0;
        for (int n = 0; n < _elementVector.size(); n++)
        {
            // Matches on the element's function, not on the element itself.
            if (fclass.isInstance(((Element)_elementVector.elementAt(n))
                            .getFunction()))
                ++count;
        }

        return count;
    }

    /**
     * Returns a vector of names of elements that are instances of the class.
     * 
     * @param className
     *                name of class
     * @return vector of names
     */
    public Vector getElementNameVector(String className)
    {
        Class fclass;

        try
        {
            fclass = Class.forName(className);
        }
        catch (Exception e)
        {
            System.out.println("getElementNameVector: Error getting class "
                               + className + " Error:" + e.toString());
            // An unknown class name returns null. A known class with no matches returns an empty
            // vector.
            return null;
        }

        Vector nameVector = new Vector();

        Object item;
        for (int n = 0; n < _elementVector.size(); n++)
        {
            item = _elementVector.elementAt(n);
            if (fclass.isInstance(item))
            {
                nameVector.addElement(((Element)item).getName());
            }
        }
        return nameVector;
    }

    public Vector getElementNameVectorByFunction(String functionName)
    {
        Class fclass;

        try
        {
            fclass = Class.forName(functionName);
        }
        catch (Exception e)
        {
            System.out.println("getElementNameVectorByFunction: error getting class "
                               + functionName + " Error:" + e.toString());
            return null;
        }
        Vector nameVector = new Vector();

        Element element;
        for (int n = 0; n < _elementVector.size(); n++)
        {
            element = (Element)_elementVector.elementAt(n);
            if (fclass.isInstance(element.getFunction()))
            {
                nameVector.addElement(element.getName());
            }
        }
        return nameVector;
    }

    /**
     * Element constructor, gives the Element a default name.
     * 
     * @param addToVector
     *                True if element is to be added to the Model's internal vector
     * @return newly created Element without Function
     */
    public Element newElement(boolean addToVector)
    {
        Element element;
        // The element index is taken even when the element is not added to the vector.
        element = new Element(this, nextElementIndex());
        if (addToVector )
            _elementVector.addElement(element);
        // The default name uses the index, e.g. index 7 gives "Elem 7".
        element.setName("Elem " + element.getIndex());
        return element;
    }

    /**
     * ReachElement constructor, using the next default reach name.
     * 
     * @return newly created ReachElement with a null routing function
     */
    public ReachElement newReachElement()
    {
        return newReachElement(getNextDefaultName(0));
    }

    public ReachElement newReachElement(String name)
    {
        ReachElement element = new ReachElement(this, nextElementIndex());
        element.setName(name);
        // The null routing is stored under the all-time-steps duration, so the new reach has a
        // function for every step.
        element.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(),
                            new NullRouting());
        _elementVector.addElement(element);
        return element;
    }

    /**
     * TimeStepRoutingElement constructor, gives the element a null routing function
     * and a default name.
     * 
     * @param addToVector
     *                True if element is to be added to the Model's internal vector
     * @return newly created TimeStepRoutingElement
     */
    public TimeStepRoutingElement newTimeStepRoutingElement(boolean addToVector)
    {
        TimeStepRoutingElement element;
        element = new TimeStepRoutingElement(this, nextElementIndex());
        if (addToVector )
            _elementVector.addElement(element);
        element.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(),new NullRouting()); 
        // For example, index 12 gives "SimpleTimeStepRoutingElement 12".
        element.setName("SimpleTimeStepRoutingElement "
                    + element.getIndex());
        return element;
    }

    /**
     * DiversionElement constructor, using the next default diversion name.
     * 
     * @return newly created DiversionElement with its default elements
     */
    public DiversionElement newDiversionElement()
    {
        return newDiversionElement((getNextDefaultName(3)));
    }
    
    public DiversionElement newDiversionElement(String name)
    {
        DiversionElement element = new DiversionElement(this, nextElementIndex());
        element.setName(name);
        // The diversion is in the element vector before its default elements are created. Unlike
        // new reaches and junctions, this marks the system modified.
        _elementVector.addElement(element);
        element.createDefaultElements(this);
        setModified(true);
        return element;
    }

    public GlobalVariable newGlobalVariable(String name,
                                         GlobalVariableType type)
    {
        GlobalVariable gv = null;
        // A type with no case here leaves gv null. Then no index is taken, nothing is added, and
        // null is returned.
        switch (type)
        {
        case SCALAR:
            gv = new ScalarGlobalVariable(this);
            break;
        case STRING:
            gv = new StringGlobalVariable(this);
            break;
        case TABLE:
            gv = new TableGlobalVariable(this);
            break;
        case TIME_SERIES:
            gv = new TimeSeriesGlobalVariable(this);
            break;
        case EXTERNAL:
            gv = new ExternalGlobalVariable(this);
            break;
        default:
            break;
        }
        if (gv != null)
        {
            gv.setName(name);
            // Global variables draw their index from the same source as state variables.
            gv.setIndex(nextStateVariableIndex());
            _globalVariableList.add(gv);
            setModified(true);
        }
        return gv;
    }
    
    public GlobalVariable newGlobalVariable(String name, GlobalVariable gv)
    {
        // The given variable is renamed and re-indexed. Any index it already had is replaced.
        gv.setName(name);
        gv.setIndex(nextStateVariableIndex());
        _globalVariableList.add(gv);
        setModified(true);
        return gv;
    }

    @Scriptable
    public void printGlobalScalarsToComputeLog(int level)
    {
        List<ScalarGlobalVariable> collection = findGlobalScalars();
        for (ScalarGlobalVariable gv : collection)
        {
            String minString;
            String maxString;
            StringBuilder sb;
            Object valueObject = gv.getTypedValue();
            if (valueObject == null)
            {
                // A null value prints as an empty string, not "null".
                valueObject = "";
            }
            switch (level)
            {
            case 1:
                gv.printToComputeLog();
                break;
            case 2:
                String val;
                val = gv.getMinLimitAsString();
                // Limits appear only when present, e.g. ",Min: 0,Max: 100". A missing limit adds
                // nothing.
                minString = (val == null) ? "" : ",Min: " + val;
                val = gv.getMaxLimitAsString();
                maxString = (val == null) ? "" : ",Max: " + val;
                sb = new StringBuilder();
                sb.append(gv.getType());
                sb.append(" Global Scalar: ");
                sb.append(gv.getName());
                sb.append(", Value: ");
                sb.append(valueObject.toString());
                sb.append(",Data Type: ");
                sb.append(gv.getDataType());
                sb.append(", Description: ");
                sb.append(gv.getDescription());
                sb.append(", Usage Type: ");
                sb.append(gv.getUsageType());
                sb.append(minString);
                sb.append(maxString);
                printLogMessage(sb.toString());
                break;
            default:
                // other levels: do nothing
                break;
            }
        }
    }
    @Scriptable
    public void printGlobalStringsToComputeLog(int level)
    {
        List<StringGlobalVariable> collection = findGlobalStrings();
        for (StringGlobalVariable gv : collection) {
            StringBuilder sb;
            String val = gv.getValue();
            switch (level)
            {
            case 1:
                gv.printToComputeLog();
                break;
            case 2:
                sb = new StringBuilder();
                sb.append(gv.getType());
                sb.append(" Global Variable: ");
                sb.append(gv.getName());
                sb.append(", Value: ");
                sb.append(val);
                sb.append(",Selection: ");
                sb.append(gv.isSelection());
                sb.append(", Description: ");
                sb.append(gv.getDescription());
                sb.append(", Usage Type: ");
                sb.append(gv.getUsageType());
                // Character set details appear only for freeform strings. Invalid characters are
                // listed only for ASCII, and only when there are some.
                if (gv.isFreeform()){
                  sb.append(",CharType: ");
                  sb.append(gv.getCharacterSetType());
                  if (gv.getCharacterSetType() == CharacterSetType.ASCII){
                    List badChars  = gv.getInvalidCharacters();
                    if (!badChars.isEmpty())
                    {
                      sb.append(", InvalidChars: ");
                      sb.append(badChars);
                    }
                  }
                }
                printLogMessage(sb.toString());
                break;
            default:
                // do nothing
                break;
            }
        }
    }
    @Scriptable
    public void printGlobalTablesToComputeLog(int level)
    {
        List<TableGlobalVariable> collection = findGlobalTables();
        for (TableGlobalVariable gv : collection) {
            switch (level)
            {
            case 1:
                // Tables show only their name at level 1.
                printLogMessage("Global Table: "+gv.getName());
                break;
            case 2:
                StringBuilder sb =  new StringBuilder();
                sb.append("Global Table: ");
                sb.append(gv.getName());
                sb.append(",Table Type: ");
                sb.append(gv.getTableType());
                sb.append(",Description: ");
                sb.append(gv.getDescription());
                sb.append(",Usage Type: ");
                sb.append(gv.getUsageType());
                printLogMessage(sb.toString());
                break;
            default:
                // do nothing
                break;
            }
        }
    }
    @Scriptable
    public void printGlobalTimeSeriesToComputeLog(int level)
    {
        List<TimeSeriesGlobalVariable> collection = findGlobalTimeSeries();
        for (TimeSeriesGlobalVariable gv : collection) {
            switch (level)
            {
            case 1:
                // Time series show only their name at level 1.
                printLogMessage("Global Time Series: "+gv.getName());
                break;
            case 2:
                StringBuilder sb =  new StringBuilder();
                sb.append("Global Time Series: ");
                sb.append(gv.getName());
                sb.append(", Description: ");
                sb.append(gv.getDescription());
                sb.append(", Usage Type: ");
                sb.append(gv.getUsageType());
                printLogMessage(sb.toString());
                break;
            default:
                // do nothing
                break;
            }
        }
    }

    /**
     * The new variable takes the old one's list position. newGV keeps whatever index it carries,
     * and nothing is marked modified.
     */
    public void updateGlobalVariable(int gvIndex, GlobalVariable newGV){
      GlobalVariable currentGV = getGlobalVariable(gvIndex);
      int idx = _globalVariableList.indexOf(currentGV);
      // If no variable has gvIndex, the list is left unchanged.
      if (idx < 0 || idx >= _globalVariableList.size())
        return;
      _globalVariableList.set(idx, newGV);
    }
   
    
    public StateVariable newStateVariable(String name)
    {
        StateVariable state = new StateVariable(this, nextStateVariableIndex());
        state.setName(name);
        _stateVariableList.add(state);
        setModified(true);
        return state;
    }
    public StateVariable newStateVariable(String name, StateVariable state)
    {
        // The given state is bound to this system and given a fresh index before it is added.
        state.setIndex(nextStateVariableIndex());
        state.setSystem(this);
        state.setName(name);
        _stateVariableList.add(state);
        setModified(true);
        return state;
    }

    /**
     * Returns the water account with given index.
     * 
     * @param index
     *                index of water account
     * @return null if water account with same index does not exist
     */
    public WaterAccount getWaterAccount(int index)
    {
        
        // A missing account set, or a null or empty account list, returns null.
        if (getAlternative().getWaterAccountSet()== null ||getAlternative().getWaterAccountSet().getWaterAccounts() == null || getAlternative().getWaterAccountSet().getWaterAccounts().size() == 0)
            return null;
        
        int count = getAlternative().getWaterAccountSet().getWaterAccounts().size();
        
        WaterAccount account;
        
        for (int n = 0; n < count; ++n)
        {
            // Null entries are skipped, and the first account with a matching index is returned.
            if (getAlternative().getWaterAccountSet().getWaterAccounts().get(n) != null
                && ((account = getAlternative().getWaterAccountSet().getWaterAccounts()
                                .get(n)).getIndex() == index))
                return account;
        }

        return null;
    }

    public GlobalVariable getGlobalVariable(int index){
      GlobalVariable sv;
      // Linear scan; the first variable with this index wins. Returns null when none matches.
      for (int n = 0, size = _globalVariableList.size(); n < size; ++n)
      {
          if ((sv = _globalVariableList.get(n)) != null
                  && (sv.getIndex() == index))
              return sv;
      }
      return null;        
    }
    @Scriptable
    public GlobalVariable getGlobalVariable(String name)
    {
        // Names match case-insensitively, and the first match wins. A null name returns null.
        if (name == null)
            return null;

        GlobalVariable sv;
        for (int n = 0, size = _globalVariableList.size(); n < size; ++n)
        {
            if ((sv = _globalVariableList.get(n)) != null
                            && name.equalsIgnoreCase(sv.getName()))
                return sv;
        }

        return null;
    }
 
    public StateVariable getStateVariable(int index)
    {
        StateVariable sv;
        for (int n = 0, size = _stateVariableList.size(); n < size; ++n)
        {
            // Linear scan; the first state variable with this index wins. Returns null when none
            // matches.
            if ((sv = _stateVariableList.get(n)) != null
                            && (sv.getIndex() == index))
                return sv;
        }
        return null;
    }
    @Scriptable
    public StateVariable getStateVariable(String name)
    {
        // Names match case-insensitively, and the first match wins. A null name returns null.
        if (name == null)
            return null;

        StateVariable sv;
        for (int n = 0, size = _stateVariableList.size(); n < size; ++n)
        {
            if ((sv = _stateVariableList.get(n)) != null
                            && name.equalsIgnoreCase(sv.getName()))
                return sv;
        }

        return null;
    }

    private transient Condition _condition;

    public double getDefaultPulseFlow()
    {
        // While the stored value is undefined, the default depends on the unit system: 150.0 when
        // getUnitSystem() is 2, otherwise 5000.0.
        if (RMAConst.isUndefinedValue(_defaultPulseFlow))
        {
            if (getUnitSystem() == 2)
            {
                return 150.0;
            }
            else
            {
                return 5000.0;
            }
        }
        return _defaultPulseFlow;
    }

    public void getDefaultPulseFlow(ParamDouble pd)
    {
        pd.setValue(getDefaultPulseFlow());
        // Fills pd with the effective value, the current unit system and the flow parameter id.
        pd.setUnitSystem(getUnitSystem());
        pd.setParameterId(Parameter.PARAMID_FLOW);
    }

    public void setDefaultPulseFlow(double defaultPulseFlow)
    {
        // Any value is stored as is. An undefined value brings back the unit-system default.
        _defaultPulseFlow = defaultPulseFlow;
    }

    public void setDefaultPulseFlow(ParamDouble pd)
    {
        // Only pd's value is taken. Its unit system is not read, so no conversion happens here.
        _defaultPulseFlow = pd.getValue();
    }

    /**
     * Create a new JunctionElement and add it to _elementVector
     * 
     * @return a new JunctionElement added to _elementVector that is likely need more
     *         setup depending on needs, i.e. add function, etc.
     */
    public JunctionElement newJunctionElement()
    {
        return newJunctionElement(getNextDefaultName(2));
    }
    public JunctionElement newJunctionElement(String name)
    {
        // The element is added with only a name. Functions and connections are set up by the
        // caller.
        JunctionElement element = new JunctionElement(this, nextElementIndex());
        element.setName(name);
        _elementVector.addElement(element);
        return element;
    }

    /**
     * Create a new JunctionElement from a converted ComputationPoint and add it to
     * _elementVector
     * 
     * @param point -
     *                ComputationPoint supplying the computation point and label position
     * @return a JunctionElement created from the parameter source that is likely need
     *         more setup depending on needs.
     */
    public JunctionElement newJunctionElement(ComputationPoint point)
    {
        // No name is set here. point must be non-null, since its label position is read.
        JunctionElement element;
        element = new JunctionElement(this, nextElementIndex());
        element.setComputationPoint(point);
        element.setLabelPosition(point.getLabelPosition());
        _elementVector.addElement(element);

        return element;
    }
	
	/**
	 * Find a diverted outlet by full name
	 * @param locationPath reservoir name and outlet name joined by "-"
	 * @return the matching diverted outlet, or null
	 */
	@Scriptable
	public DivertedOutletElement findDivertedOutlet(String locationPath)
	{
		// The scan runs from the last element to the first, so the most recently added match wins.
		// The name compared is "<reservoir>-<outlet>", ignoring case.
		int count=_elementVector.size();
		for(int j=1; j<=count; j++){
			Element anElement;
	    	if((anElement = (Element)_elementVector.elementAt(count-j)) != null) {
	    		if(anElement instanceof ReservoirElement) {
	    			int count2 = anElement._elemVector.size();
	    			for(int k=1; k<=count2; k++) {
	    				Element anElement2 = anElement._elemVector.elementAt(count2-k);
	    				if(anElement2 != null && anElement2 instanceof DivertedOutletElement) {
	    					DivertedOutletElement divertedOutlet = (DivertedOutletElement)anElement2;
	    					System.out.println(locationPath+"; "+anElement.getName()+"-"+divertedOutlet.getName());
	    					if(locationPath.equalsIgnoreCase(anElement.getName()+"-"+divertedOutlet.getName())){
	    						return divertedOutlet;
	    					}
	    				}
	    			}
	    		}
	    	}
    	}
		return null;

	}
	
	/**
	 * Find diverted outlet by location 
	 * @param pt Location of pointer
	 * @param tolerance search distance around the location
	 * @return First object found within given location/tolerance rect, or null
	 */
	
	public DivertedOutletElement findDivertedOutlet(WorldPt pt, double tolerance)
	{
		WorldRect rect = new WorldRect(pt, tolerance);

		int count=_elementVector.size();
		for(int j=1; j<=count; j++){
			Element anElement;
	    	if((anElement = (Element)_elementVector.elementAt(count-j)) != null) {
	    		if(anElement instanceof ReservoirElement) {
	    			int count2 = anElement._elemVector.size();
	    			for(int k=1; k<=count2; k++) {
	    				Element anElement2 = anElement._elemVector.elementAt(count2-k);
	    				if(anElement2 != null && anElement2 instanceof DivertedOutletElement) {
	    					DivertedOutletElement divertedOutlet = (DivertedOutletElement)anElement2;
	    					WorldLine line = divertedOutlet.getLine();
	    					// Tests in order: the outlet line within tolerance, then the tail
	    					// node, then the receiving node inside the tolerance square around the
	    					// point. The first hit returns.
	    					if(line.nearPt(pt, tolerance)) {
	    						return divertedOutlet;
	    					}
	    					RssNode tailNode = divertedOutlet.getTailNode();
	    					if(tailNode != null && rect.contains(tailNode.getLocation())) {
	    						return divertedOutlet;
	    					}
	    					RssNode receivingNode = divertedOutlet.getDownstreamNode();
	    					if(receivingNode != null && rect.contains(receivingNode.getLocation())) {
	    						return divertedOutlet;
	    					}
	    				}
	    			}
	    		}
	    	}
    	}
		
		return null;
	}
	
	public DiversionElement findDiversion(WorldPt pt, double tolerance)
	{
		WorldRect rect = new WorldRect(pt, tolerance);
		
		int count=_elementVector.size();
		for(int j=1; j<=count; j++){
			Element anElement;
	    	if((anElement = (Element)_elementVector.elementAt(count-j)) != null) {
	    		if(anElement instanceof DiversionElement) {
	    			DiversionElement divElement = (DiversionElement)anElement;
	    			
	    			WorldLine line = divElement.getLine();
	    			RssNode upNode = divElement.getUpstreamNode();
	    			RssNode downNode = divElement.getDownstreamNode();
	    			
	    			// A diversion is picked by its line, or by either end node inside the
	    			// tolerance square. Missing end nodes are skipped.
	    			if(line.nearPt(pt, tolerance)) return divElement;
	    			if(upNode != null && rect.contains(upNode.getLocation())) return divElement;
	    			if(downNode != null && rect.contains(downNode.getLocation())) return divElement;
	    		}
	    	}
    	}
		
		return null;
	}
	
	@Scriptable
	public DiversionElement findDiversion(String name)
	{
		int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof DiversionElement
                   && anElement.getName().equals(name))
                {
                    return (DiversionElement)anElement;
                }
            }
        }
        return null;
	}
	
	public boolean deleteDiversion(String name)
	{
		int count=_elementVector.size();
		for(int j=1; j<=count; j++){
            Element anElement;
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof DiversionElement) 
                {
                    DiversionElement div = (DiversionElement)anElement;
                    if(div.getName().equals(name)) {
                        // The element is disposed before it leaves the vector. cleanVectors then
                        // purges other disposed entries and rebuilds the index caches.
                        anElement.dispose(true);
                        _elementVector.removeElementAt(count-j);
                        cleanVectors();//remove disposed elements
                        setModified(true);
                        return true;
                    }
                }
            }
        }
        return false;
	}
	
	public List<ReachElement> findReaches(Predicate<WorldLine> filter){
		final List<ReachElement> results = new ArrayList<ReachElement>();
		
		int count=_elementVector.size();
		
		new GeometryFactory();
		
        for(int j=0; j<count; j++){
            Object obj;
            if(((obj = _elementVector.elementAt(j)) != null)
            		&& (obj instanceof ReachElement)) {
            	ReachElement reach      = (ReachElement) obj;
            	// The reach geometry is taken from the stream of its upstream node, between the
            	// downstream and upstream stations. With no such stream, the geometry is a
            	// straight two-point line between the node locations.
            	RssNode upstreamNode    = reach.getUpstreamNode();
            	RssNode downstreamNode  = reach.getDownstreamNode();
            	WorldLine line = null;
            	StreamElement stream = getAlignment().findReach(upstreamNode.getStreamIndex());
            	if(stream != null) {
            		double upStreamCoord = upstreamNode.getStreamCoord();
            		line = stream.getLineSegment(downstreamNode.getStreamCoord(), upStreamCoord);
            	}
            	else {
        	       line = new WorldLine();
        	       line.pts.addElement(upstreamNode.getLocation());
        	       line.pts.addElement(downstreamNode.getLocation());	
            	}
               // Unlike the name lookups, this scan runs in insertion order, so results keep the
               // vector's order.
               if(filter.test(line)) results.add(reach);
            } 
        }   
		return results;
	}
	
	public ReachElement findReach(WorldPt pt, double tolerance)
	{
		int count=_elementVector.size();
        for(int j=0; j<count; j++){
            Object obj;
            if(((obj = _elementVector.elementAt(j)) != null)
            		&& (obj instanceof ReachElement)) {
            	ReachElement reach    = (ReachElement) obj;
            	RssNode upstreamNode   = reach.getUpstreamNode();
            	RssNode downstreamNode = reach.getDownstreamNode();
            	WorldLine line = null;
            	StreamElement stream = getAlignment().findReach(upstreamNode.getStreamIndex());
            	if(stream != null) {
            		double upStreamCoord = upstreamNode.getStreamCoord();
            		line = stream.getLineSegment(downstreamNode.getStreamCoord(), upStreamCoord);
            	}
            	else {
        	       line = new WorldLine();
        	       line.pts.addElement(upstreamNode.getLocation());
        	       line.pts.addElement(downstreamNode.getLocation());	
            	}
        	    // The first reach in insertion order whose line passes within tolerance is
        	    // returned.
        	    if(line.nearPt(pt, tolerance)) {
        		   return reach;
        	    }
            } 
        }   
		return null;
	}
	
	public ReachElement findReach(String name)
	{
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof ReachElement) {
                    ReachElement anElem = (ReachElement)anElement;
                    if(anElem.getName().equals(name)) {
                    	return anElem;
                    }
                }
            }
        }
		return null;
	}
	
	// Break reach at the pick location by inserting the given junction.
        
        /* NOTE: The original reach is cut off at the junction and a new
           reach is created that runs from the junction to the original
           downstream node. Two new nodes are created at the pick location:
           one joins the original reach to the junction, the other joins the
           junction to the new reach.
        */
	public void breakReach(ReachElement reach, WorldPt pickLoc, JunctionElement inJunction)
	{
            if(reach == null || pickLoc == null || inJunction == null) {
                printErrorMessage("RssSystem.breakReach: missing required input");
                return;
            }
            // get downstream node of original reach
            RssNode orignalRchDsNode = reach.getDownstreamNode();
            if(orignalRchDsNode == null) {
                printErrorMessage("RssSystem.breakReach: Failed to get downstream node");
                return;
            }
            
            String originalDsRchName = "";
            StreamElement dsstream = orignalRchDsNode.getStream();
            if(dsstream == null) {
                printErrorMessage("RssSystem.breakReach: Failed to get stream element for reach");
                return;
            }
            // The pick station is measured on the stream of the original downstream node. Both new
            // nodes are copied from that node before it is detached, then moved to this station.
            double pickLocStreamCoord = dsstream.getStationByLocation(pickLoc);
            // Create new nodes at the pick location
            RssNode inJunctionUpNode =  createNode(orignalRchDsNode);
            // place the node at the pick location
            inJunctionUpNode.setStreamStation(pickLocStreamCoord);
            RssNode inJunctionAtDsNode = createNode(orignalRchDsNode);
            inJunctionAtDsNode.setStreamStation(pickLocStreamCoord);
            
            // remove old orig ds node from original reach
            /* Note that the original reach downstream node is removed from the
               original reach and re-used as the downstream node of the new reach */
            reach.removeNode(orignalRchDsNode);
            // Slot 0 is the downstream position and slot 1 the upstream one, the same layout the
            // new reach uses below. The original reach now ends at the new node.
            reach.addNode(inJunctionUpNode, 0);
            // add new nodes at pick-point to new junction
            inJunction.addNode(inJunctionUpNode, 1);
            inJunction.addNode(inJunctionAtDsNode, 0);
            ReachElement newDownstream = newReachElement();
            newDownstream.addNode(inJunctionAtDsNode, 1);
            newDownstream.addNode(orignalRchDsNode, 0);
            // The downstream element is read after the node has been detached from the original
            // reach and reattached to the new one. If it is null, the new reach keeps its default
            // name and the original reach is not renamed.
            Element orignalDsDownstreamElement = orignalRchDsNode.getDownstreamElement();
            if(orignalDsDownstreamElement != null) {
                // set new reach name
                originalDsRchName = orignalDsDownstreamElement.getName();
                String newRchName = inJunction.getName()+" to "+originalDsRchName;
                newDownstream.setName(newRchName);
                //now if the original reach's name was left at its default
                RssNode origUpstreamNode = reach.getUpstreamNode();
                if(origUpstreamNode != null) {
                    Element upstreamElement = origUpstreamNode.getUpstreamElement();
                    if(upstreamElement != null) {
                        String originalReachName = upstreamElement.getName()+" to "+originalDsRchName;
                        // The original reach is renamed only if it still has the "<upstream> to
                        // <downstream>" form. For example, with junction J, a reach "A to B"
                        // becomes "A to J", and the new reach is named "J to B". A reach with any
                        // other name is left as it is.
                        if(reach.getName().equals(originalReachName)) {
                            // rename the original reach to end at the new junction
                            reach.setName(upstreamElement.getName()+" to "+inJunction.getName());
                        }
                    }
                }
            }
            setModified(true);
	}
	
	public boolean deleteStateVariable(StateVariable variable) {
		if(variable == null) {
			return false;
		}
		
		// First tries removal by equality. If that fails, the fallback removes the first variable
		// with the same index, so a different instance that shares the index is removed.
		if(_stateVariableList.remove(variable)) {
			this.setModified(true);
			return true;
		}
		
		int varCount = _stateVariableList.size();
		for(int i = 0; i < varCount; i++) {
			StateVariable sv = _stateVariableList.get(i);
			if(sv.getIndex() == variable.getIndex()) {
				_stateVariableList.remove(i);
				this.setModified(true);
				return true;
			}
		}
		
		System.out.println("deleteStateVariable: failed to find state variable " + variable);
		return false;
	}
	
	public boolean deleteGlobalVariable(GlobalVariable variable){
		if(variable == null) {
			return false;
		}
		// Same two-step lookup as deleteStateVariable: first by equality, then by the first
		// matching index.
		if(_globalVariableList.remove(variable)) {
			this.setModified(true);
			return true;
		}
		int varCount = _globalVariableList.size();
		for(int i=0;i < varCount;i++){
			GlobalVariable gv = _globalVariableList.get(i);
			if(gv.getIndex() == variable.getIndex()){
				 _globalVariableList.remove(i);
				 this.setModified(true);
				 return true;
			}
		}
		System.out.println("deleteGlobalVariable: failed to find global variable " + variable);
		return false;
	}
	
	public boolean deleteReach(String name)
	{
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof ReachElement) {
                    ReachElement anElem = (ReachElement)anElement;
                    if(anElem.getName().equals(name)) {
                        anElem.dispose(true);
                        _elementVector.removeElementAt(count-j);
                        cleanVectors();//remove disposed elements
                        setModified(true);
                        return true;
                    }
                }
            }
        }
		return false;
	}
	
	public JunctionElement findJunction(WorldPt pt, double tolerance)
	{
	    WorldRect rect = new WorldRect(pt, tolerance);
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof JunctionElement) {
                    // A junction matches when its reference point falls inside the tolerance
                    // square around the pick point.
                    if(rect.contains(anElement.getReferencePt())) {
                        return (JunctionElement)anElement;
                    }
                }
            }
        }
		return null;
	}
	
	public List<ReservoirElement> findReservoirs(Predicate<Object> filter){
		final List<ReservoirElement> results = new ArrayList<ReservoirElement>();
		
		// The same Predicate is applied to both the stream line and the region.
		for (Object element : _elementVector) {
			if(element instanceof ReservoirElement) {
				ReservoirElement reservoir = (ReservoirElement)element;
				
			elementfound:{
						WorldRegion region = reservoir._region;
						  
						RssNode upstreamNode = reservoir.getUpstreamNode();
						RssNode downstreamNode = reservoir.getDownstreamNode();
						StreamElement stream = getAlignment().findReach(upstreamNode.getStreamIndex());
			            	
						WorldLine line = null;
						if(stream != null) {
							double ustream = upstreamNode.getStreamCoord();
							line = stream.getLineSegment(downstreamNode.getStreamCoord(), ustream);
			            }
			            else{
			            	line = new WorldLine();
			            	line.pts.addElement(upstreamNode.getLocation());
			            	line.pts.addElement(downstreamNode.getLocation());	
			            }
					
						// successful only if the filter accepts both the stream segment and the region
						if(!filter.test(line) || !filter.test(region)) break elementfound;
					
						results.add(reservoir);
					}
				}
			}
			
		
		return results;
	}
	
	public List<JunctionElement> findJunctions(Predicate<WorldPt> filter){

		List<JunctionElement> results = new ArrayList<JunctionElement>();
		for(Object element : _elementVector){
			if(element instanceof JunctionElement){
				JunctionElement junction = (JunctionElement)element;
				WorldPt referencePt = junction.getReferencePt();
				if(filter.test(referencePt)){
					results.add(junction);
				}
			}
		}
		return results;
	}
	
	@Scriptable
	public JunctionElement findJunction(String name)
	{
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof JunctionElement) {
                    if(anElement.getName().equals(name)) {
                        return (JunctionElement)anElement;
                    }
                }
            }
        }
		return null;
	}

	public JunctionElement findJunction(ComputationPoint compPt){
		
		// A null computation point has no junction. Otherwise the match is by id, and the
		// last-added junction wins.
		if(compPt == null) {
			return null;
		}
		
		long compId = compPt.getId();
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof JunctionElement) {
                	JunctionElement junction = (JunctionElement)anElement;
                	if(junction.getComputationPointId() == compId){
                		return junction;
                	}
                }
            }
        }
		return null;
	}
	
	public boolean deleteJunction(String name)
	{
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof JunctionElement) {
                    if(anElement.getName().equals(name)) {
                        anElement.dispose(true);
                        _elementVector.removeElementAt(count-j);
                        cleanVectors();//remove disposed elements
                        setModified(true);
                        return true;
                    }
                }
            }
        }
		return false;
	}

	 /**
	  * Rebuilds both index caches from scratch while purging disposed elements and nodes. Both
	  * loops walk from the end, so removeElementAt only shifts entries that have already been
	  * visited. Each element's own cleanVectors runs before its isDisposed check.
	  */
	 public void cleanVectors()
     {
          elementIndexCache.clear();
          nodesByIndex.clear();
        int count;
		Element el;
		RssNode rssnode;
		count = _elementVector.size();
		for(int i=1;i<=count;i++) {
			if((el = (Element)_elementVector.elementAt(count-i)) == null) continue;
			el.cleanVectors();
			if(el.isDisposed()) {
				System.out.println("Clean Vectors: removing element "+el.getFullName());
				_elementVector.removeElementAt(count-i);
			}
			elementIndexCache.put(new Integer(el.getIndex()), el);
		}
		
		count = _nodeVector.size();
		for(int i=1;i<=count;i++) {
			if((rssnode = (RssNode)_nodeVector.elementAt(count-i)) == null) continue;
			if(rssnode.isDisposed()) {
				System.out.println("Clean Vectors: removing node "+rssnode.getName());
				_nodeVector.removeElementAt(count-i);
			}
			nodesByIndex.put(new Integer(rssnode.getIndex()), rssnode);
		}
	}
	 
	public ReservoirElement findReservoir(WorldPt pt) {
	    int count = _elementVector.size();
	    for (int j = 1; j <= count; j++) {
	        Element anElement;
	        // if not null, and is an instance of our element class or subclass
	        if ((anElement = (Element) _elementVector.elementAt(count - j)) != null) {
	            if (anElement instanceof ReservoirElement) {
	                ReservoirElement resV = (ReservoirElement) anElement;
	                // The search is backwards, so with overlapping regions the most recently added
	                // reservoir containing the point is returned.
	                if (resV.getRegion().contains(pt)) {
	                    return resV;
	                }
	            }
	        }
	    }
	    return null;
	}
	
    public ReservoirElement findReservoir(int index) {
        Element anElement;
        // Returns null both when no element has this index and when that element is not a
        // reservoir.
        if((anElement = getElement(index)) instanceof ReservoirElement) {
            return (ReservoirElement)anElement;
        }
        return null;
    }

	@Scriptable
	public ReservoirElement findReservoir(String name) {
	   int count = _elementVector.size();
        for (int j = 1; j <= count; j++) {
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if ((anElement = (Element) _elementVector.elementAt(count - j)) != null) {
                if (anElement instanceof ReservoirElement) {
                    ReservoirElement resV = (ReservoirElement) anElement;
                    if (resV.getName().equals(name)) {
                        return resV;
                    }
                }
            }
        }
        return null;
	}


    public ReservoirElement findReservoir(int streamIndex, double streamCoord) {
        // A negative stream index or a coordinate of NEGATIVE_INFINITY is treated as "no
        // location", so no reservoir matches.
        if(streamIndex < 0 || streamCoord == Double.NEGATIVE_INFINITY) {
            return null;
        }
        for(int i=0;i<_elementVector.size();i++) {
            Object obj;
            if(((obj = _elementVector.elementAt(i)) != null)
               && obj instanceof ReservoirElement) {
                ReservoirElement reservoir = (ReservoirElement)obj;
                // find out if there are stream segments set for this reservoir
                Vector streamSegments = reservoir.getStreamSegmentVector();
                // use the explicit stream segments when set
                if(streamSegments != null) {
                    int numberOfStreamSegments = streamSegments.size();
                    // iterate over segments
                    for(int k=0;k<numberOfStreamSegments;k++) {
                        StreamSegment segment;
                        if((segment=(StreamSegment)streamSegments.elementAt(k)) != null &&
                            (streamIndex == segment.streamIndex)) {
                            // The range check is inclusive at both ends. For example, a segment on
                            // stream 3 from 80 (downstream) up to 120 matches any coordinate from
                            // 80 through 120.
                            if(segment.downstreamCoord <= streamCoord && segment.upstreamCoord >= streamCoord) {
                                return reservoir;
                            }
                        }
                    }
                }
                else {
                    
                    // if no segments are set, then find out if the
                    // point lies between the reservoir's nodes on
                    // the same stream
                    
                    Vector nodeVec = reservoir.getNodeVector();
                    
                    for(int j=0;j<nodeVec.size();j++) {
                        RssNode rssNode;
                        if((rssNode=(RssNode)nodeVec.elementAt(j)) != null
                           && rssNode.getStreamIndex()==streamIndex) {
                           StreamElement reach = rssNode.getStream();
                           if(reach != null) {

                              double upStreamCoord = rssNode.getStreamCoord();
                              // Without explicit segments, the downstream bound is the first other
                              // reservoir node on the same stream. If there is no such node, the
                              // bound falls back to 0.
                              double ds = Double.NEGATIVE_INFINITY;
                              for(int l=0;l<nodeVec.size();l++) {
                                   RssNode joiningNode;
                                   if(j!=l && ((joiningNode = (RssNode)nodeVec.elementAt(l))!=null)
                                           && (joiningNode.getStreamIndex() == rssNode.getStreamIndex())) {
                                       ds = joiningNode.getStreamCoord();
                                       break;
                                   }
                              }
                              if(ds == Double.NEGATIVE_INFINITY)
                                  ds = 0;
                              // The range is tested only when the other node lies strictly below
                              // this one. For example, with nodes at 120 and 80, a coordinate of
                              // 100 matches while visiting the node at 120 (bound 80). The visit
                              // to the node at 80 is skipped because 120 >= 80. A single node at
                              // 50 covers the range 0 to 50.
                              if(!(ds >= upStreamCoord)) {
                                  // is streamCoord between this node and the downstream one?
                                  if( (upStreamCoord >= streamCoord) && (ds <= streamCoord)) {
                                     return reservoir;
                                  }
                              }
                          }
                       }
                    }
               }
            }
        }
        
        return null;
    }

	/**
	 * A null argument is ignored. Nothing is assigned an index or marked modified here, unlike
	 * createReservoir.
	 */
	public void addReservoir(ReservoirElement re) {
		if(re == null)
			return;
		_elementVector.addElement(re);
	}

	
	public boolean deleteReservoir(String name)
	{
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof ReservoirElement) {
                    if(anElement.getName().equals(name)) {
                    	//A reservoir still used by any reservoir system operation cannot be deleted
                    	ReservoirSysOp[] rss = getReservoirSysOps();
                    	if(rss != null && rss.length > 0){
                    		String nameOfRss = "";
                    		for(int i = 0; i< rss.length; i++){
                    			if(rss[i].getReservoirByName(name) != null){
                    			    nameOfRss += rss[i].getUserName() + "\n";
                    			}
                    		}
                    		
                    		if(!nameOfRss.isEmpty()){
                    		    String msg="Reservoir, " + ((ReservoirElement)anElement).getDisplayName() + ", must first be removed from the following \nReservoir System Operations before it can be deleted from the Network:\n"
                    		    		+ nameOfRss;
                    		    JOptionPane.showMessageDialog(ClientApp.frame(), msg, "Delete Reservoir Error", JOptionPane.ERROR_MESSAGE);
                    		    return false;
                    		}
                    	}
                        // Removal happens only after the dependency check passes. Dispose comes
                        // first so that cleanVectors can also drop anything disposed along with
                        // the reservoir.
                        anElement.dispose(true);
                        _elementVector.removeElementAt(count-j);
                        cleanVectors();//remove disposed elements
                        //Add ResOpDbfId to a list
                        if(((ReservoirElement)anElement)._resOpDbfId >= 0)
                        	elementIndices.add(((ReservoirElement)anElement)._resOpDbfId);
                        setModified(true);
                        return true;
                    }
                }
            }
        }
		return false;
	}

	/**
	 * Creates a reservoir element for the region and adds it to the system.
	 **/
	@Deprecated
	public ReservoirElement createReservoir(WorldRegion region)
	{
		if(region == null)
			return null;
		
		ReservoirElement re = new ReservoirElement(this, nextElementIndex());
		re.createDefaultElements();
		re.setRegion(region);
		// The element is added before it is named. The number in the name comes from
		// getElementCount at that moment.
		_elementVector.addElement(re);
		re.setName("Reservoir Element " + Integer.toString(getElementCount(re.getClass().getName())));
		setModified(true);
		return re;
	}

    /**
    * Create a reservoir element for a group of nodes that sort
    * of define a region. For each connection node, determine if there
    * is a junction element whose reference point lies within the given
    * tolerance of the node. If so, the connection node is connected to
    * that junction element. Otherwise, a junction element is created
    * and the connection node is connected to it; for outgoing
    * connections a clone of the node is also connected to the new
    * junction element. Finally the connection node is connected to
    * the reservoir element.
    * <p>
     * @param wl The WorldRegion used to create the reservoir element.
     * @param connectionNodes A Vector containing Node objects that
     *                        will be the downstream nodes for inflow
     *                        segments and upstream nodes for outflow
     *                        segments.
     * @param elevations A Vector containing Integer objects specifying
     *                   which side of the corresponding nodes in the
     *                   connectionNodes list the segments should connect.
     * @param tolerancee A double value providing a tolerance within which
     *                   the reservoir element may be connected to a junction.
     *                   If this distance is exceeded, a junction element
     *                   is created for the connection node.
     * @param name A String containing the name of the reservoir element
     *             being created.
     * @param description A String containing the description of the
     *                    reservoir element being created.
     * @return A ReservoirElement based on the supplied information. This
     *         method returns null if there was a problem.
     */
	public ReservoirElement createReservoir(WorldRegion wl,
                                            Vector connectionNodes,
                                            Vector elevations,
                                            double tolerancee,
                                            String name,
                                            String description) 
	{
		if (wl == null) return null;
		// Create a reservoir element
		ReservoirElement res = new ReservoirElement(this, nextElementIndex());
		res.setRegion(wl);
		_elementVector.addElement(res);
		// A description is set only when a name is supplied; an empty or null name gets a default
		// name and no description.
		if ((name == null) || (name.length() == 0))
			res.setName(getNextDefaultName(1));
		else {
			res.setName(name);
			res.setDescription(description);
		}
		res.createDefaultElements();
		setModified(true);

		// connectionNodes and elevations are read in parallel by index. elevations must hold at
		// least as many Integer objects as there are nodes, or elementAt or the cast throws.
		for (int i = 0; i < connectionNodes.size(); i++) {
			// For each connection node, determine if there is a junction element
			// nearby.  If so, connect the connection node to it.  Otherwise,
			// create a junction and connect the connection node to the junction.
			RssNode connectionNode = (RssNode) connectionNodes.elementAt(i);
			// If connection node is not yet in the system's node vector,
			// add it now.
			if (!_nodeVector.contains(connectionNode)) {
				connectionNode.setSystem(this);
				connectionNode.setIndex(nextNodeIndex());
				_nodeVector.addElement(connectionNode);
			}
			// Determine the side of the connection node to which the 
			// inflow or outflow segment should connect.
			int elevation = ((Integer) elevations.elementAt(i)).intValue();
			// The junction side is the opposite of the reservoir side: elevation 1 gives
			// flowDirection 0, and any other value, such as 0 or 2, gives flowDirection 1.
			int flowDirection = 1;
			if (elevation == 1)
				flowDirection = 0;
			// Create a WorldRect around the connection node's location
			// to check whether it contains any junction element.
			WorldRect wr = new WorldRect(connectionNode.getLocation(), 
								  		 tolerancee);
			JunctionElement j = null;
			// The first junction in element order whose reference point lies in the tolerance
			// rectangle wins; later junctions in range are ignored.
			for (int j2 = 0; j2 < _elementVector.size(); j2++) {
				Element e = (Element) _elementVector.elementAt(j2);
				if ((e == null) || !(e instanceof JunctionElement ))
					continue;
				JunctionElement junction = (JunctionElement) e;
				if (wr.contains(junction.getReferencePt())) {
					j = junction;
					// Dispose of old connection made when created as a CONNECITON_CANDIDATE
					RssNode downstreamNode = j.getDownstreamNode();
					// An existing downstream node is disposed only when it has no downstream
					// element. One already feeding an element is kept, and the new node is added
					// beside it.
					if ((downstreamNode != null) && 
						(downstreamNode.getDownstreamElement() == null))
							downstreamNode.dispose();
					j.addNode(connectionNode, flowDirection);
					break;
				}
			}
			if (j == null) {
				// Connection node is not within a tolerencee of a junction 
				// element, so create a junction element and connect the
				// connection node to the junction element.
			    j = newJunctionElement();
				j.addNode(connectionNode, flowDirection);
				// A node added on side 1 is the junction's incoming node. A node at the same
				// location and stream position is therefore added on side 0, so the new junction
				// also has an outgoing node.
				if (flowDirection == 1) {
					// Create a clone of the connection node and connect it
					// to the newly created junction element.
					RssNode clone = createNode(connectionNode.getLocation());
					clone.setStreamIndex(connectionNode.getStreamIndex());
					clone.setStreamName(connectionNode.getStreamName());
					clone.setStreamCoord(connectionNode.getStreamCoord());
					clone.setStreamStation(connectionNode.getStreamStation());
					j.addNode(clone, 0);
				}
			}
			// Now connect the connection node to the
			// reservoir element.
			res.addNode(connectionNode, elevation);
		}
		return res;
	} 

    /**
     *  get the next ResOpId(reservoir operation)
     * @return the next reservoir operation id
     */
	public synchronized int getNextResOpId(){
		// Pre-increment, so the first id returned is 1. Synchronized so concurrent callers get
		// distinct ids. After Integer.MAX_VALUE the next id wraps to Integer.MIN_VALUE.
		return ++_nextResOpId;
	}
	
    /**
     *  get the next ResSysOpId (Reservoir system operation)
     * @return the next reservoir system operation id
     */
	public synchronized int getNextResSysOpId(){
		return ++_nextResSysOpId;
	}
	
    /**
    * Create a reservoir element from a Reservoir using the original
    * Reservoir's Nodes and incoming Connections.
     * @param res A Reservoir used to create a ReservoirElement.
     * @return A ReservoirElement based on the information in the specified Reservoir. 
     * This method returns null if there was a problem.
     */
	public ReservoirElement createReservoir(Reservoir res) {
		if (res == null) return null;
		// Create a reservoir element
		ReservoirElement re = new ReservoirElement(this, nextElementIndex());
		// The element holds the clone of the Reservoir's region, not the same object. A null
		// region throws here.
		re.setRegion((WorldRegion)res.getRegion().clone());
		re.setReferencePt(res.getReferencePt());
		_elementVector.addElement(re);
		re.setName(res.getName());
		re.setDescription(res.getDescription());
		re.createDefaultElements();
		re.setReservoirProjectId(res.getId());
		re.setLabelPosition(res.getLabelPosition());
		setModified(true);

		Vector nodeVector = res.getNodeVector();
		Vector nodeDirVector = res.getNodeDirVector();
		// nodeVector and nodeDirVector are parallel, and each direction entry must be an Integer.
		for (int i = 0; i < nodeVector.size(); i++) {
			Node cNode = (Node) nodeVector.elementAt(i);
			Integer dirIx = (Integer) nodeDirVector.elementAt(i);
			RssNode connectionNode = createNode(cNode);
			
			int elevation = dirIx.intValue();
			int flowDirection = 1;
			if (elevation == 1)
				flowDirection = 0;
				
			JunctionElement j = null;
			// Junctions are matched here by computation point id, not by location. The computation
			// point is looked up at the same index as the node.
			ComputationPoint computationPoint = res.getComputationPointAt(i);
			if (computationPoint != null) {
				for (int j2 = 0; j2 < _elementVector.size(); j2++) {
					Element e = (Element) _elementVector.elementAt(j2);
					if ((e == null) || !(e instanceof JunctionElement ))
						continue;
					JunctionElement junction = (JunctionElement) e;
					if (junction.getComputationPointId() == computationPoint.getId()) {
						j = junction;
						// Dispose of old connection made when created as a CONNECITON_CANDIDATE
						RssNode downstreamNode = j.getDownstreamNode();
						// Unlike the location-based overload, the junction's existing downstream
						// node is disposed whenever the new node enters on side 0, whether or not
						// it already has a downstream element.
						if ((downstreamNode != null) && 
							(flowDirection == 0))
								downstreamNode.dispose();
						j.addNode(connectionNode, flowDirection);
						break;
					}
				}
			}
			if (j == null) {
				// No junction element belongs to the computation point, so
				// create a junction element and connect the
				// connection node to the junction element.
			    j = newJunctionElement();
				j.addNode(connectionNode, flowDirection);
				if (flowDirection == 1) {
					// Create a clone of the connection node and connect it
					// to the newly created junction element.
					RssNode clone = createNode(connectionNode.getLocation());
					clone.setStreamIndex(connectionNode.getStreamIndex());
					clone.setStreamName(connectionNode.getStreamName());
					clone.setStreamCoord(connectionNode.getStreamCoord());
					clone.setStreamStation(connectionNode.getStreamStation());
					j.addNode(clone, 0);
				}
			}
			// Now connect the connection node to the
			// reservoir element.
			re.addNode(connectionNode, elevation);
		}
		// Only this overload refreshes the segments, after all nodes are connected.
		re.updateSegments();
		return re;
	}

    /**
     *   Creates a connection node at the reference point of the first junction
     *   element found within a bounding rectangle extended <code>area</code>
     *   in all four directions from <code>pt</code>, and adds it to that
     *   junction element. If no such junction element exists, null is
     *   returned.
     * @param pt  The WorldPt from which the search will
     *            extend in all four directions by the specified area.
     * @param area The maximum distance from the specified WorldPt to search in all 
     * four directions.
     * @param direction The side of the junction element to which the new node is added.
     * @return The created connection node, or null if none was created.
     */
	public RssNode getConnectionNode(WorldPt pt, double area, int direction) {
		if (pt == null) return null;
		// Create a bounding rectangle around the specified WorldPt.
	  	WorldRect wr = new WorldRect(pt.e - area, pt.n + area,
					  	pt.e + area, pt.n - area);
		int size = _elementVector.size();
		// Iterate through all elements.  If the element is a junction
		// element, get its reference point.  If the junction element's
		// reference point is within the bounding box, use this
		// junction element.
		for (int i = 0; i < size; i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if ((e == null) || !(e instanceof JunctionElement ))
				continue;
			WorldPt referencePt = e.getReferencePt();
			if (referencePt != null && wr.contains(referencePt)) {
				// The new node sits at the junction's reference point, not at pt, and is added to
				// the junction before it is returned.
				RssNode node = createNode(referencePt);
				e.addNode(node, direction);
				return node;
			}
		}
		size = _elementVector.size();
		ReachElement re = null;
		for (int i = 0; i < size; i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if ((e == null) || !(e instanceof ReachElement ))
				continue;
			re = (ReachElement) e;
			// Check whether the reach element's upstream node is within the
			// bounding rectangle; the result is not used.
			wr.contains(re.getUpstreamNode().getLocation());
		}
			return null;
	}

    /**
     * Creates a reach element and inserts it between the given upstream and 
     * downstream nodes.
     * <p>
     * The upstream node is added to the upstream junction element and the
     * downstream node to the downstream junction element if they are not
     * already part of them.
     *
     * @param upstreamElement
     * @param downstreamElement
     * @param upstreamNode
     * @param downstreamNode
     * @param reachName A String containing the name for the reach.
     * @return the newly created ReachElement.
     */
	public ReachElement createReach(JunctionElement upstreamElement,
					JunctionElement downstreamElement,
					RssNode upstreamNode,
					RssNode downstreamNode,
					String reachName) {
		
		// Add the upstreamNode to the upstreamElement if its
		// not already in the element.
		if (! upstreamElement.getNodeVector().contains(upstreamNode))
			upstreamElement.addNode(upstreamNode, 0);
		// Add the downstreamNode to the downstreamElement if its
		// not already in the element.
		if (! downstreamElement.getNodeVector().contains(downstreamNode))
			downstreamElement.addNode(downstreamNode, 1);
		// Now connect a new ReachElement from the upstreamElement to the
		// downstreamElement via the upstream and downstream Nodes.
		ReachElement newReachElement = newReachElement(reachName);
		// On the reach the sides are reversed from the junctions: the upstream node goes on side 1
		// and the downstream node on side 0.
		newReachElement.addNode(upstreamNode, 1);
		newReachElement.addNode(downstreamNode, 0);
		setModified(true);
		return newReachElement;
	
	}
	
    /**
     *  Creates a reach element and insert it between the given upstream and 
     * downstream nodes.
     * <p>
     * Each node will be inserted into a junction element connected to it. If
     * a node is inside an area extended "radius" from another 
     * junction element's reference point then the junction element is
     * not created but this node is inserted into that junction element.
    * 
     * @param upstreamNode The RssNode representing the upstream 
     * junction node of the reach element to be created.
     * @param downstreamNode The RssNode representing the downstream 
     * junction node of the reach element to be created.  
     * @param radius A double value representing the largest distance the
     *               refrence point for upstreamElement or downstreamElement
     *               may be from the nodes for the created junctions and
     *               reach element to snap to it.  In other words, if there
     *               is already a corresponding junction which falls within
     *               this distance of being created, then the existing element
     *               will be used and the corresponding node will be used
     *               in the new reach element.
     * @return the newly created ReachElement, or null if a node is null.
    * @deprecated use createReach(JunctionElement, JunctionElement, RssNode, RssNode, String)
    */
	@Deprecated
	public ReachElement createReach(RssNode upstreamNode,
					RssNode downstreamNode,
					double radius) 
	{
		// The "snap radius" is the maximum distance from an
		// existing junction's reference point that the upstream
		// or downstream locations for the new reach element are allowed
		// before a new junction element is created to properly connect
		// the reach element to existing junction elements.
		WorldRect world_rect;
		WorldRect downstream_rect;
		JunctionElement upstreamElement = null;
		JunctionElement downstreamElement = null;
		if (upstreamNode == null || downstreamNode == null) {
			return null;
		}
		world_rect = new WorldRect(upstreamNode.getLocation(),radius);
		downstream_rect = new WorldRect(downstreamNode.getLocation(),radius);
		int i;
		for (i = 0;i < _elementVector.size(); i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if((e == null) || !(e instanceof JunctionElement )){
				continue;
			}
			JunctionElement tempJun = (JunctionElement) e;
			// If upstreamElement is not set but the upstream Node is near a
			// junction element's reference point then set upstreamElement to 
			// point to this element and connect the upstream node to it.
			if (upstreamElement == null && tempJun != downstreamElement &&
					world_rect.contains(tempJun.getReferencePt())) {
				upstreamElement = tempJun;
				RssNode oldDownstreamNode = upstreamElement.getDownstreamNode();
				if (oldDownstreamNode != null && 
					(oldDownstreamNode.getDownstreamElement() == null)) 
						oldDownstreamNode.dispose();
				upstreamElement.addNode(upstreamNode, 0);
			}
			// If downstreamElement is not set but downstream Node is near a
			// junction element's reference point then set downstreamElement to 
			// point to this element and connect the downstream node to it.
			else if (downstreamElement == null && tempJun != upstreamElement &&
					downstream_rect.contains(tempJun.getReferencePt())) {
				downstreamElement = tempJun;
				downstreamElement.addNode(downstreamNode, 1);
				// If the junction's outgoing node lies on another stream near its
				// start, move it to the downstream node's stream location.
				RssNode upNode = downstreamElement.getDownstreamNode();
				if (upNode != null && 
					upNode.getStreamIndex() != downstreamNode.getStreamIndex()
					&& upNode.getStreamCoord() < .01) {
					upNode.setStream(downstreamNode.getStream());
					upNode.setStreamStation(downstreamNode.getStreamStation());
					upNode.setStreamCoord(downstreamNode.getStreamCoord());
				}
			}
			// If both have been set (i.e., there were already junctions where the
			// reach element was to be created) then exit the loop.
			if (upstreamElement != null && downstreamElement != null) {
				// Setting i to the size ends the loop after its increment once both ends are
				// found.
				i = _elementVector.size();
			}
		}
		// If upstreamElement was not set then create a junction element
		// and connect the reach to that junction.
		if (upstreamElement == null) {
			// A new upstream junction receives only the reach's upstream node on side 0; unlike
			// the downstream case, no incoming node is added.
			upstreamElement = newJunctionElement();
			upstreamElement.addNode(upstreamNode, 0);
		}
		// If downstreamElement was not set then create a junction element, node
		// and connect the reach to that junction.
		if (downstreamElement == null) {
			downstreamElement = newJunctionElement();
			downstreamElement.addNode(downstreamNode, 1);
			// Since a new junction element was created, create an outgoing
			// node at the same stream location and connect it to the new
			// junction element.
			RssNode n = createNode(downstreamNode.getLocation());
			n.setStreamIndex(downstreamNode.getStreamIndex());
			n.setStreamName(downstreamNode.getStreamName());
			n.setStreamCoord(downstreamNode.getStreamCoord());
			n.setStreamStation(downstreamNode.getStreamStation());
			downstreamElement.addNode(n, 0);
		}
		
		// Now connect a new ReachElement from the upstreamElement to the
		// downstreamElement via the upstream and downstream Nodes.
		ReachElement rr = newReachElement();
		rr.addNode(upstreamNode, 1);
		rr.addNode(downstreamNode, 0);
		setModified(true);
		return rr;
	}
	
	/** Creates a DiversionElement based on the specified information and adds the
	 * new DiversionElement to this RssSystem's element list.
	 * @param fromNode The RssNode out of which the DiversionElement will be
	 * directed.
	 * @param toNode If null, then this is not an in-line Diversion; that is,
	 * it does not return flow back to the system.
	 * @param lineVector A Vector of WorldPts used to define this
	 * DiversionElement.  The DiversionElement will be drawn on a map from
	 * the first WorldPt in the Vector to the last by connecting all of
	 * the WorldPts between using straight lines.
	 * @param radius Not used.
	 * @return The created DiversionElement or null if fromNode is null.
	 */
	public DiversionElement createDiversion(RssNode fromNode, RssNode toNode,
									   Vector lineVector, double radius) 
	{
		if (fromNode == null)
			return null;
		
		DiversionElement diversion = newDiversionElement();
		diversion.addNode(fromNode, 1);
			
		if (toNode != null)
			diversion.addNode(toNode, 0);
		
		WorldLine line = new WorldLine();
		// lineVector must be non-null; its elements are appended in order without type checks.
		for (int i=0;i<lineVector.size();i++)
			line.pts.addElement(lineVector.elementAt(i));
		diversion.setLine(line);
		setModified(true);
		return diversion;
	}
	
	/**
	 * Add a DiversionElement based on a given diversion.
	 * name will be set to the diverion name.
	 * Also, the diversionProjectId will be set to the diversions id.
	 * The diversion will be 'snapped' to the junction elements of its
	 * computation points.
	 * For a diversion out of an existing reservoir, a diverted outlet is
	 * created on the reservoir element, using the diversion's upstream
	 * node's name and stream location for its from node.
	 */
	public Element createDiversion(Diversion diversion, Reservoir reservoir) {
		if (diversion == null)
			return null;
		long reservoirProjectId = diversion.getReservoirId();
		// A negative reservoir id means the diversion leaves from a computation point; otherwise
		// it leaves from an existing reservoir element.
		if (reservoirProjectId < 0) {
			ComputationPoint fromCp =diversion.getComputationPoint(true);
			if (fromCp == null)
				return null;
			JunctionElement fromJunction = null;
			JunctionElement fromElem = findJunction(fromCp);
			if (fromElem == null) {
				// Look for an existing junction element based on name.
				fromElem = findJunction(fromCp.getName());
			}
			if (fromElem == null) {
				// The specified fromCp has no junction element.
				return null;
			}
			else {
				fromJunction = fromElem;
			}
			// The toCp is optional.
		   ComputationPoint tocp = diversion.getComputationPoint(false);
		   JunctionElement toJunction = null;
			if(tocp != null) {
				JunctionElement toElem = findJunction(tocp);
				if (toElem == null) {
					// Look for an existing junction element based on name.
					toElem = findJunction(tocp.getName());
				}
				 toJunction = toElem;
			}
			// Now we have a junction element for fromCp and a junction
			// element for toCp (if both are legitamit).
			RssNode fromNode = createNode(fromCp);
			// The from and to nodes both enter their junctions on side 1. The diversion itself
			// takes the from node on side 1 and the to node on side 0.
			fromJunction.addNode(fromNode, 1);
			RssNode toNode = null;
			// When the to computation point has no junction element, the diversion is built with
			// no to node, the same as a diversion that returns no flow.
			if (tocp != null &&  toJunction != null) {
			    toNode = createNode(tocp);
				toJunction.addNode(toNode, 1);
			}
			// Now we have the nodes that this diversion will be connected to.
			// Next we create a DiversionElement which will get its location
			// from the diversion object given.
			DiversionElement div = newDiversionElement();
			div.setDiversionProjectId(diversion.getId());
			div.addNode(fromNode, 1);
			if (toNode != null)
				div.addNode(toNode, 0);
			
			// Finally, set the specific attribures of the DiversionElement
			div.setName(diversion.getName());
			div.setDescription(diversion.getDescription());
			div.setLine((WorldLine)diversion.getLine().clone());
			setModified(true);
			return div;
		}
		else {
			// See if this reservoir is already associated with this system.
			ReservoirElement re = null;
			int size = _elementVector.size();
			for(int i = 0; i < size; ++i){
				Element e = (Element) _elementVector.elementAt(i);
				if((e == null) || !(e instanceof ReservoirElement ))
					continue;
				// There should only be one of these if a system
				// is properly created.
				re = (ReservoirElement) e;
				// This matches against the id of the reservoir argument, not the diversion's
				// reservoir id. So reservoir must be non-null whenever the diversion has a
				// reservoir id of zero or more.
				if(re.getReservoirProjectId() == reservoir.getId())
					break;
				// Reset so that re is null after the loop unless a match broke out of it.
				re = null;
			}
			if (re == null)
				return null;
				 
			// See if this reservoir element already contains
			// a DivertedOutletElement based on supplied diversion.
			long diveId = diversion.getId();
			Vector doeVec = re.getDivertedOutlets();
			size = doeVec.size();
			for(int i = 0; i < size; ++i){
			   DivertedOutletElement doe = (DivertedOutletElement) doeVec.elementAt(i);
				if((doe == null) || doe.getDiversionProjectId() != diveId)
					continue;
				// There should only be one of these if a system
				// is properly created.
				return null;
			}
			JunctionElement toJunction = null;
			ComputationPoint cp = diversion.getComputationPoint(false);
			if(cp != null) {
				JunctionElement toElem = findJunction(cp);
				if (toElem == null) {
					// Look for an existing junction element based on name.
					toElem = findJunction(cp.getName());
				}
				 toJunction =  toElem;
			}
			// Create divertedOutlet element here.
			Node n = diversion.getUpstreamNode();
			// This from node gets a name and stream position only, with no location or system
			// index here. It is not added to any junction and is handed to createDivertedOutlet.
			RssNode fromNode = newNode();
			fromNode.setName(n.getName());
			fromNode.setStreamIndex(n.getStreamIndex());
			fromNode.setStreamName(n.getStreamName());
			fromNode.setStreamStation(n.getStreamStation());
			// Now we have the nodes that this diversion will be connected to.
			// Next we create a Diverted Outlet Element which will get its location
			// from the diversion object given.
			RssNode toNode = null;
			if (cp != null && toJunction != null) {
				toNode = createNode(cp);
				toJunction.addNode(toNode, 1);
			}
			// The radius argument is passed as 0.0.
			DivertedOutletElement div = re.createDivertedOutlet(fromNode, toNode, 
								((WorldLine)diversion.getLine().clone()).pts,
								0.0);
			div.setDiversionProjectId(diversion.getId());
			div.setName(diversion.getName());
			setModified(true);
			return div;
		}
	}
	
    /**
     * Return the first ReachElement that contains the stream/station location.
     * If none contain the stream/station location then null is retrurned.
     */
	public ReachElement findReach(int streamIndex, double stationm) {
		if (streamIndex < 0 || stationm == Double.NEGATIVE_INFINITY)
			return null;
			
		for (int i = 0; i < _elementVector.size(); i++) {
			Object o = _elementVector.elementAt(i);
			if ((o == null) || !(o instanceof ReachElement ))
				continue;
			ReachElement re = (ReachElement)o;
			RssNode upstreamNode = re.getUpstreamNode();
			RssNode downstreamNode = re.getDownstreamNode();
			if (upstreamNode != null && downstreamNode != null) {
				// Matching assumes stream coordinates decrease downstream. With an upstream coord
				// of 120 and a downstream coord of 80, station 100 matches and stations 130 or 70
				// do not. Only the upstream node's stream index is compared. NaN passes the guard
				// above but fails both comparisons, so it yields null.
				if (streamIndex == upstreamNode.getStreamIndex())
		     	if (upstreamNode.getStreamCoord() >= stationm &&
					downstreamNode.getStreamCoord() <= stationm) {
						return re;
					}
			}
		}
		return null;
    }
    
    /**
    * Used to collect the physical elements (river, reservoir...) of the
    * system.
    * @return Vector
    *   The Vector will contain those Element instances that make up
    *   the system, in the order they were added.
    */
    public Vector getElementVector()
	{
		// Returns the live vector, not a copy, so changes made through it change the system.
		return _elementVector;
    }

	/**
	 * @return the _stateVariableList
	 */
	public List<StateVariable> getStateVariableList() {
		// Returns the live list; additions through it become part of the system.
		return _stateVariableList;
	}
	
    /**
     * @return the _globalVariableList
     */
    public List<GlobalVariable> getGlobalVariableList() {
        return _globalVariableList;
    }

    /**
     * @return List of input variables
     */
    public List<GlobalVariable> getInputGlobalVariables() {
        // Each call builds a new list, but its entries are the same objects as in the system list.
        List<GlobalVariable> li = new ArrayList<GlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (gv.isInput()) {
                li.add(gv);
            }
        }
        return li;
    }

    /**
     * @return List of input variables of a given type
     */
    public List<GlobalVariable> getInputGlobalVariables(GlobalVariableType varType) {
        List<GlobalVariable> li = new ArrayList<GlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (gv.isInput() && gv.getType() == varType) {
                li.add(gv);
            }
        }
        return li;
    }

    /**
     * @return List of variables of a given type
     */
    public List<GlobalVariable> getGlobalVariables(GlobalVariableType varType) {
        List<GlobalVariable> li = new ArrayList<GlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (gv.getType() == varType) {
                li.add(gv);
            }
        }
        return li;
    }

    /**
     * @return List of output variables
     */
    public List<GlobalVariable> getOutputGlobalVariables() {
        List<GlobalVariable> li = new ArrayList<GlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (!gv.isInput()) {
                li.add(gv);
            }
        }
        return li;
    }

    @Scriptable
    public List<ScalarGlobalVariable> findGlobalScalars() {
        List<ScalarGlobalVariable> li = new ArrayList<ScalarGlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            // The cast relies on every SCALAR-typed variable being a ScalarGlobalVariable; any
            // other class throws ClassCastException.
            if (GlobalVariableType.SCALAR == gv.getType())
                li.add((ScalarGlobalVariable) gv);
        }
        return li;
    }

    @Scriptable
    public ScalarGlobalVariable findGlobalScalar(String name) {
        GlobalVariable gv = getGlobalVariable(name);
        if (gv != null && GlobalVariableType.SCALAR == gv.getType())
            return (ScalarGlobalVariable) gv;
        return null;
    }

    @Scriptable
    public List<ScalarGlobalVariable> findGloblScalars(final ScalarDataType type) {
        // Keeps only scalars whose data type is identical to type. A null type keeps those with no
        // data type.
        return findGlobalScalars().stream().filter(s -> {
            if (s.getDataType() == type) return true;
            return false;
        }).collect(Collectors.toList());
    }

    @Scriptable
    public List<StringGlobalVariable> findGlobalStrings() {
        List<StringGlobalVariable> li = new ArrayList<StringGlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (GlobalVariableType.STRING == gv.getType())
                li.add((StringGlobalVariable) gv);
        }
        return li;
    }

    @Scriptable
    public StringGlobalVariable findGlobalString(String name) {
        GlobalVariable gv = getGlobalVariable(name);
        if (gv != null && GlobalVariableType.STRING == gv.getType())
            return (StringGlobalVariable) gv;
        return null;
    }

    @Scriptable
    public List<TableGlobalVariable> findGlobalTables() {
        List<TableGlobalVariable> li = new ArrayList<TableGlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (GlobalVariableType.TABLE == gv.getType())
                li.add((TableGlobalVariable) gv);
        }
        return li;
    }

    @Scriptable
    public TableGlobalVariable findGlobalTable(String name) {
        GlobalVariable gv = getGlobalVariable(name);
        if (gv != null && GlobalVariableType.TABLE == gv.getType())
            return (TableGlobalVariable) gv;
        return null;
    }

    @Scriptable
    public List<TimeSeriesGlobalVariable> findGlobalTimeSeries() {
        List<TimeSeriesGlobalVariable> li = new ArrayList<TimeSeriesGlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (GlobalVariableType.TIME_SERIES == gv.getType())
                li.add((TimeSeriesGlobalVariable) gv);
        }
        return li;
    }

    @Scriptable
    public TimeSeriesGlobalVariable findGlobalTimeSeries(String name) {
        GlobalVariable gv = getGlobalVariable(name);
        if (gv != null && GlobalVariableType.TIME_SERIES == gv.getType())
            return (TimeSeriesGlobalVariable) gv;
        return null;
    }

    @Scriptable
    public List<GlobalVariable> findInputGlobals() {
        return _globalVariableList.stream()
                .filter(g -> g.isInput())
                .collect(Collectors.toList());
    }

    @Scriptable
    public List<GlobalVariable> findOutputGlobals() {
        return _globalVariableList.stream()
                .filter(g -> !g.isInput())
                .collect(Collectors.toList());
    }

	public Vector getNodeVector() {
		return _nodeVector;
    }
    
	/**
	* Find a vector of the system's Element instances that have the type or a
	* subtype of the class whose full name is passed.
	* @param className is full (package) class name as a string
	* @return the matching elements, or null if the class cannot be loaded
	*/
	public Vector getElementVectorByClass(String className) {
		Class thisClass = null;
		try {
			thisClass = Class.forName(className);
		}
		catch(Exception e) {
			// The failure is only printed. Callers get null, which differs from the empty Vector
			// returned for a loadable class with no matching elements.
			System.out.println(e.toString());
			return null;
		}
		return getElementVectorByClass(thisClass);
	}

	/**
	* Find a vector of the system's Element instances that are instances of
	* the given class.
	* @param baseClass the class the elements must be instances of
	*/
	public <T> Vector<T> getElementVectorByClass(Class<T> baseClass) {
		Vector<T> matchingVector = new Vector<T>();
		Enumeration ev = _elementVector.elements();
		while(ev.hasMoreElements()) {
			Object match = ev.nextElement();
			// Class.isInstance also matches subclasses and implementors, and null entries never
			// match.
			if(baseClass.isInstance(match))
				matchingVector.addElement((T) match);
		}
		return matchingVector;
	}
    
	/** get element order */
	public int[] getElementOrder(){
		// Returns the internal array itself, which is null until an order is set.
		return elementOrder;
	}
		/**
     * Get an element by its integer order in the system. The index
	 * will be zero based.
	 * The routine may return null if the element order is not valid.
     */
    public Element getElementByOrder(int indx){
		// A negative indx passes this size check and makes elementAt throw. The result is null
		// when the compute-order cache has not been built.
		if(cachedVector != null && cachedVector.size() > indx)
			return (Element) cachedVector.elementAt(indx);
        return null;
    }
	
	 /**
     * Get an element by its integer index, also searching the elements
     * contained in the system's elements.
     */
    public Element getElement(int index){
        // if the element is in the element index cache
		// we can immediately return it.
        Integer ii;
        Element element;
        // The int index is autoboxed, which matches the Integer keys put below.
        if((element = (Element) elementIndexCache.get(index)) != null)
			return element;
        // the element was not in the cache so search the vector for
        // the element and cache it if it is in the vector.
		for (int i=0;i < _elementVector.size();i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if(e == null)
				continue;
			if(e.getIndex() == index) {
				ii = new Integer(e.getIndex());
				elementIndexCache.put(ii, e);
				return e;
			}
			else if((element = e.getElement(index)) != null)
					return element;
			}
        return null;
    } 
     
	 /**
     * Get a top-level element of the system by its integer index.
     */
	public Element findElement(int index){  
        // if the element is in the element index cache
		// we can immediately return it.
        Integer ii;
        Element element;
        // Every entry in the shared cache is a top-level element, so a hit here never returns a
        // contained element.
        if((element = (Element) elementIndexCache.get(index)) != null)
			return element;
        // the element was not in the cache so search the vector for
        // the element and cache it if it is in the vector.
		for (int i=0;i < _elementVector.size();i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if(e == null)
				continue;
			if(e.getIndex() == index) {
				ii = new Integer(e.getIndex());
				elementIndexCache.put(ii, e);
				return e;
			}
			}
        // the element was not found in the vector
        return null;
    }
	 

	/**
	 * Only the text before the first ';' is matched here; the remainder, which may hold further
	 * ';' layers, goes to the matched element. For "A;B;C", element A is asked for "B;C". Returns
	 * the first match, or null if no top-level name matches.
	 */
	public Element findElement(String name)
	{
		Element node = null;
		
		// find Element; ';' separates element layers
		String name2 = name;
		int loc = name.indexOf(";");
		if (loc >= 0)
		{
			name2 = name.substring(0, loc);
		}
		for (int i = 0; i < _elementVector.size(); i++)
		{
			if ((node = (Element) _elementVector.elementAt(i)) != null)
			{
				// compare 
				if (name2.compareTo(node.getName()) == 0)
				{
					if (loc < 0)
					{
						return node;
					}
					else
					{
						name2 = name.substring(loc + 1);
						return node.findElement(name2);
					}
				}
			}
		}
		
		// not found
		return null;
	}

	/**
	 * Returns null rather than an empty array when no node has a record of the given type.
	 */
	@Deprecated
	public String[] getNodeNames(String recordType)
	{
		Vector list = new Vector();
		RssNode node;
		TSRecordProxy record;
		int count = _nodeVector.size();
		
		// find suitable nodes
		for (int i = 0; i < count; i++)
		{
			if ((node = (RssNode) _nodeVector.elementAt(i)) != null)
			{
				if ((record = (TSRecordProxy) node.getTSRecordProxy(recordType)) != null)
				{
					list.addElement(node.getName());
				}
			}
		}
		
		if ((count = list.size()) <= 0)
			return null;
		
		// copy into array 
		String names[] = new String[count];
		for (int i =0; i < count; i++)
		{
			names[i] = (String) list.elementAt(i);
		}
		return names;
	}
	
	
		/**
	 * This method searches for a adjustable parameter within the rss set
	 * that has the specified Element name, parameter name, and parameter type
	 * 
	 * @param nme Element name used where ';' separates multiple element layers
	 * @param param adjustable parameter name
	 * @param type parameter type
	 * @return the matching parameter, or null
	 */
	public AdjustableParameter findAdjParam(String nme, String param,
			String type) {
		int pos = nme.indexOf(";");
		String id = nme;
		int i;
		Element el;
		
		if (pos >= 0)
			id = nme.substring(0,pos);
		
		for(i=0;i<_elementVector.size();i++){
			el = (Element)_elementVector.elementAt(i);
			
			if(el != null && id.equals(el.getName())){
				if(pos < 0)
					return el.findAdjParam(param,type);

				String rest = nme.substring(pos+1);
				return el.findAdjParam(rest,param,type);
			}
		}
		return null;
	}

	/**
	 * @param type
	 * @param name
	 * @param recordType
	 * @return double[]
	 */
	public double[] findTSArray(String type, String name, String recordType)
	{
		
		//Is this for a Basin Node or Element?
		if(type.compareTo("Node") ==0 )
		{
			RssNode node = null;
			int size = _nodeVector.size();
			//only model for the Basin Nodes:
			for (int i = 0; i < size; i++)
			{
				if ((node = (RssNode) _nodeVector.elementAt(i)) != null)
				{

					String name1 = node.getName();
					if(name.compareTo(name1) == 0)
						return node.getTSArray(recordType);
					
				}
			}
			
		
		}
		else if(type.compareTo("Element") ==0) 
		{
			Element element = null;
			int size = _elementVector.size();
			
				 for (int i = 0; i < size; i++)
				 {
					 if ((element = (Element) _elementVector.elementAt(i)) != null)
					 {
						 String name1 = element.getName();
						 if(name.compareTo(name1) == 0)
						 {
							// now just return null
							return null;
						 }
					 }
				}
		}
		
		//not found in model:
		return null;
	}
	
	/**
	 * @param operations
	 * @param tsDataSet1
	 * @param outputTSDataSet
	 * @return boolean
	 */
	@Deprecated
	public boolean initialize(Operations operations, TSDataSet tsDataSet1, TSDataSet outputTSDataSet, GVDataSet gvDataSet1, GVDataSet gvSecondDataSet)
	{
		this.operations = operations;
		return initialize(tsDataSet1, outputTSDataSet, gvDataSet1, gvSecondDataSet, 0, null);
	}
	
	public boolean initialize(TSDataSet tsDataSet1, TSDataSet outputTSDataSet, GVDataSet gvDataSet1, GVDataSet gvSecondDataSet, int computeType, RunTimeWindow runTimeWindow)
	{
		RssNode node = null;  
		Element element = null;
		
		// Clear the cached options first. getComputeOptions returns any value already held, so
		// without this a later run would keep the options from an earlier one. They have to be
		// loaded before initializeGlobalVariables, which reads them.
		computeOptions = null;
		this.computeType = computeType;
		getComputeOptions();

		this.tsDataSet = tsDataSet1;
		this.outputTSDataSet = outputTSDataSet;
		this.gvDataSet = gvDataSet1;
		this.gvSecondDataSet = gvSecondDataSet;

		// Global variables are initialized only for compute type COMPUTE_REG. A failure returns before any
		// node or element is touched.
		if(computeType == RssRun.COMPUTE_REG )
		{
			boolean gvInitSuccess = initializeGlobalVariables();
			if(!gvInitSuccess) return false;

		}

		// initialize nodes and remove invalid nodes
		int size;
		// Walks backwards so that remove(i) only shifts entries already visited. Null or invalid
		// nodes are dropped from _nodeVector for good, not just skipped for this run. Valid but
		// inactive nodes stay in the vector and are left uninitialized.
		for (int i = size = _nodeVector.size()-1; i >= 0; i--)
		{
			if ((node = (RssNode) _nodeVector.elementAt(i)) == null || node.isValid() == false)
			{
				_nodeVector.remove(i);
				continue;
			}			
			if (node.isActive())
			{
				node.initialize();
			}

		}

		int i;

		// clear the downstream ops before the elements are initialized
		if(computeType==RssRun.COMPUTE_REG && _downstreamOpTable != null)
		{
			Enumeration enu = _downstreamOpTable.keys();
			Integer reacheeIndex;
			DownstreamOp dnstrmOp;
			while(enu.hasMoreElements())
			{
				reacheeIndex = (Integer)enu.nextElement();
				dnstrmOp = (DownstreamOp)_downstreamOpTable.get(reacheeIndex);
				dnstrmOp.clearForCompute(this, reacheeIndex);
			}
		}

		Duration timeStep = Duration.ofMinutes(runTimeWindow.getTimeStepMinutes());

		int size_1 = _elementVector.size();
		for (i = 0; i < size_1; i++)
		{
			if ((element = (Element) _elementVector.elementAt(i)) == null || element.isActive() == false)
			{
				continue;
			}

			// The first element that fails stops the method. Elements before it stay initialized,
			// and the downstream ops, hydropower rules and water accounts are left untouched.
			if(!element.initialize(runTimeWindow))
			{
				printErrorMessage("Failed to initialize Element "+element.toString());
				return false;
			}

			// print the routing method so that users can verify the correct one is being used
			String name="";
			String rtmethod = "";
			// The routing method prints as an empty string when the element has no function.
			if (element instanceof ReachElement) {
				Function rf = ((ReachElement)element).getFunction();
				if (rf!=null)
					rtmethod = rf.toString();
				name = "Element Name: " + element.getName() + ", Routing Method: " + rtmethod;
				printLogMessage(name);
				printMessage(name);
				System.out.println(name);
			} else if (element instanceof DiversionElement && ((DiversionElement)element).getReachElement() !=null) {
				Function rf = ((TimeStepRoutingElement)((DiversionElement)element).getReachElement()).getFunction();
				if (rf!=null)
					rtmethod = rf.toString();
				name = "Element Name: " + element.getName() + ", Routing Method: " + rtmethod;
				printLogMessage(name);
				printMessage(name);
				System.out.println(name);
			} else if (element instanceof DivertedOutletElement && ((DivertedOutletElement)element).getReachElement() !=null) {
				Function rf = ((TimeStepRoutingElement)((DivertedOutletElement)element).getReachElement()).getFunction();
				if (rf!=null)
					rtmethod = rf.toString();
				name = "Element Name: " + element.getName() + ", Routing Method: " + rtmethod;
				printLogMessage(name);
				printMessage(name);
				System.out.println(name);
			}
		}// for element Vector
		
		// Initialize the Downstream operation ops
		if(computeType == RssRun.COMPUTE_REG && _downstreamOpTable != null)
		{
			
			Enumeration enu = _downstreamOpTable.keys();
			Integer reacheeIndex;
			DownstreamOp dnstrmOp;
			while(enu.hasMoreElements())
			{
				reacheeIndex = (Integer)enu.nextElement();
				dnstrmOp = (DownstreamOp)_downstreamOpTable.get(reacheeIndex);
				dnstrmOp.initialize(this, reacheeIndex, runTimeWindow);
			}
		}
		
		//initialize the System Hydropower rules to get ready for compute
			if(computeType == RssRun.COMPUTE_REG && _systemHydropowerRuleTable != null)
			{
				Collection<SystemHydropowerRule> spcColl = _systemHydropowerRuleTable.values();
				for(SystemHydropowerRule sysHpRule : spcColl)
				{
					sysHpRule.initialize(this);
				}
			}

	//the water accounts
		if(computeType == RssRun.COMPUTE_REG) {
			WaterAccountSet wasm = getAlternative().getWaterAccountSet();
			if (wasm != null) {
				wasm.initialize(this, runTimeWindow);
			}
		}

		return true;
	}

	/**
	 * Initializes all global variables. Invalid values are reported as errors or warnings
	 * depending on the compute options.
	 */
	public boolean initializeGlobalVariables()
	{
		boolean computeMessageFlag = false;
		int size = _globalVariableList.size();
		GlobalVariable gv = null;

		//loop through all the gv's and initialize
		for(int i=0; i<size; i++)
		{
			if((gv = _globalVariableList.get(i)) != null)
			{
				try{
					boolean success = gv.initializeGv();
					if(!success)
					{
						printWarningMessage("Failed to intialize "+gv.getType()+" Global Variable " + gv.getName());
					}
					String msg = gv.hasValidValue();
					if(msg != null)
					{
						if(computeOptions.invalidGlobalVariableIsError())
						{
							computeMessageFlag = true;
							printErrorMessage(msg);
						}
						else
							printWarningMessage(msg);
					}
				}
				catch(Exception ex)
				{
					printErrorMessage("Error initializing Global Variable "+gv.getName() + " Error:" + ex);
					ex.printStackTrace();
				}
			}

		}

		if(computeMessageFlag == true)
			return false;
		
		return true;
	}

	
	/**
	 * Runs the same clear, element, downstream op and hydropower sequence as initialize. It skips
	 * global variables, node setup and water accounts.
	 */
	public boolean initForPostProcessing(TSDataSet tsDataSet1, TSDataSet outputTSDataSet, int computeType, RunTimeWindow runTimeWindow)
	{
		computeOptions = null;
		this.computeType = computeType;
		getComputeOptions();

		this.tsDataSet = tsDataSet1;
		this.outputTSDataSet = outputTSDataSet;

		// clear downstream ops
		if (computeType == RssRun.COMPUTE_REG && _downstreamOpTable != null)
		{
			
			Enumeration enu = _downstreamOpTable.keys();
			Integer reacheeIndex;
			DownstreamOp dnstrmOp;
			while(enu.hasMoreElements())
			{
				reacheeIndex = (Integer)enu.nextElement();
				dnstrmOp = (DownstreamOp)_downstreamOpTable.get(reacheeIndex);
				dnstrmOp.clearForCompute(this, reacheeIndex);
			}
		}
		
		Element element;
		int size = _elementVector.size();

		for (int i = 0; i < size; i++)
		{
			if ((element = (Element) _elementVector.elementAt(i)) != null)
			{
				if (element.isActive())
				{
					if (!element.initForPostProcessing(runTimeWindow))
					{
						printErrorMessage("Failed to initialize Element " + element.toString());
						return false;
					}
				}
			}
		}

		// Initialize Downstream operation ops
		if (computeType == RssRun.COMPUTE_REG && _downstreamOpTable != null)
		{
			Enumeration enu = _downstreamOpTable.keys();
			Integer reacheeIndex;
			DownstreamOp dnstrmOp;
			while (enu.hasMoreElements())
			{
				reacheeIndex = (Integer) enu.nextElement();
				dnstrmOp = (DownstreamOp) _downstreamOpTable.get(reacheeIndex);
				dnstrmOp.initForPostProcessing(this, reacheeIndex, runTimeWindow);
			}
		}
		
		//initialize the System Hydropower rules to get ready for post-processor
			 if (computeType == RssRun.COMPUTE_REG && _systemHydropowerRuleTable != null)
			 {
				Collection<SystemHydropowerRule> spcColl =_systemHydropowerRuleTable.values(); 
				for(SystemHydropowerRule sysHpRule : spcColl)
				{
					sysHpRule.initForPostProcessing(this);
				}

			 }
		return true;
	}


	public boolean initializeStateVariables(int stage)
	{
		StateVariable stateVariable;
		// Only stage 0 does any work; every other stage returns true at once. The record cache is
		// cleared and reused when one already exists.
		if (stage == 0)
		{
			// set up temporary data cache for use during this run

			if (recordCache == null)
			{
				recordCache = new Hashtable();
			}
			else
			{
				recordCache.clear();
			}

			// build list of required state variables
			getActiveStateVariables(null);

			for (int i = 0; i < _stateVariableList.size(); i++)
			{
				stateVariable = _stateVariableList.get(i);
				if (stateVariable == null)
				{
					continue;
				}
				if (!stateVariable.initialize())
				{
					printErrorMessage("Failed to initialize State Variable " + stateVariable);
					return false;
				}
			}
		}
		return true;
	}

	
public boolean runStateVariableInitScripts(int perod)
	{
		StateVariable stateVariable;

		// Scripts run only for period 0. The first failing script stops the rest.
		if (perod == 0)
		{
			int size = _stateVariableList.size();

			for (int i = 0; i < size; i++)
			{
				if ((stateVariable = _stateVariableList.get(i)) != null)
				{
					if (!stateVariable.runScripInitialize())
					{
						printErrorMessage("Failed to run the " + "State Variable: ("
						+ stateVariable + ") " + "initialize script");
						return false;
					}
				}
			}
		}

		return true;
	}

	 /**
	  * Op set state variables of every reservoir are added before the isActive test, so an
	  * inactive reservoir still contributes them. Variables flagged always compute are then
	  * appended once each, unless the list already holds them. alwaysComputeList is rebuilt on
	  * every call and stays null when none are flagged.
	  */
	 List<StateVariable> getActiveStateVariables(List<StateVariable> list)
	{
		  if(list == null)
		  {
			  list = new ArrayList<StateVariable>();
		  }

			int size = _elementVector.size();
			for (int i = 0; i < size; i++)
			{
				Element element;
				if ((element = (Element) _elementVector.get(i)) != null)
				{
					if((element instanceof ReservoirElement))
					{
						ReservoirElement resVMB = (ReservoirElement)element;
						OpSet oSet = resVMB.getReservoirOp(false).getActiveOpSet();
						if(oSet != null)
						{
							oSet.getReferencedStateVariables(list); //populates the list arraylist
						}
					}
				
					if(element != null && element.isActive())
			        element.getActiveStateVariables(list);  //virtual method for all Elements
				
				}
			}
		
			alwaysComputeList = null;
			if(_stateVariableList != null)
			{
				size = _stateVariableList.size();
				for (int i = 0; i < size; i++)
				{
					StateVariable sv;
					if((sv = _stateVariableList.get(i)) != null)
					{
						if(sv.getAlwaysCompute() && !list.contains(sv))
						{
							list.add(sv);
							if(alwaysComputeList == null)
							{
								alwaysComputeList = new ArrayList<StateVariable>();
							}
							alwaysComputeList.add(sv);
						}
					}
				}
			}
		
		 return list;
		
	}
	
	/**
	 * Perform additional actions after the last time step, like releasing resources in the plugins.
	 */
	public void finalizeCompute()
	{
		if (_systemHydropowerRuleTable != null)
		{
				Collection<SystemHydropowerRule> spcColl =_systemHydropowerRuleTable.values(); 
				for(SystemHydropowerRule sysHpRule : spcColl)
				{
					sysHpRule.finalizeCompute();
				}
		}

		hotstartContainers.clear();
		hotstartContainer.clear();
		hotstartSaveStep = -1;
		blockOrder = null;

		// release cache
		if (recordCache != null)
		{
			recordCache.clear();
		}
		recordCache = null;
		
		if(run.shouldComputeWaterQuality())
			 run.getWQRun().finalizeCompute();
		
		//finalizeCompute for GlobalVariables
				List gvList= this.getGlobalVariableList();
				for(int i=0; i<gvList.size(); i++)
				{
					hec.rss.model.globalvariable.GlobalVariable gv;
					if((gv = (hec.rss.model.globalvariable.GlobalVariable)gvList.get(i)) != null)
					{
						gv.finalizeCompute();
					}
				}
	}

	
	// returns 50 when the compute was canceled, 0 otherwise
	 private int evaluateSysRuleLimits(IterationBlock block, RunTimeStep runTimeStep, List stateList, List downStreamList, List sysHpList, boolean isTandemOperation, int step )
	 {
		
		Element element;
				//Update all the inflows in all the elements in the given block for current operation step
		
		int count = block.getElementCount();
		for (int j=0; j < count; ++j)
	    {
			if(computeCanceled){
				printMessage("Compute Canceled");
				return 50;
			}
			if((element = block.getElement(j)) instanceof ReservoirElement)
			{
				ReservoirElement res = (ReservoirElement)element;
				// compute storage function inflow
				res.getStorageFunction().computeInflow(runTimeStep);
		    }
		}

		initTandemOpForecastStep(runTimeStep);
		
		// System hydropower - get the SysHp variables ready
		initSystemHydropower(sysHpList, runTimeStep);
		
		if(step <= 0) return 0;
		
		// downstream op rules
		int size =  downStreamList.size();
		DownstreamOpRule dnStrmOp;
		for(int i=0;i<size; i++)
		{
			if(computeCanceled){
				printMessage("Compute Canceled");
		        return 50;
			}
			if ((dnStrmOp = (DownstreamOpRule) downStreamList.get(i)) != null)
			{
				if(computeMode == 0)
					dnStrmOp.evaluateLimits32(runTimeStep, step);
				else
					((OpRule)dnStrmOp).evaluateLimits( runTimeStep, step );
			}
		}
		
		if(step < 2) return 0;
		
		// Solve SysHydropower Rules after Solving downstream op rules
		size = sysHpList.size();
		for(int ii=0; ii<size; ii++)
		{
			if(computeCanceled){
				printMessage("Compute Canceled");
		        return 50;
			}
			SystemHydropowerRule sysHpRule; 
			if ((sysHpRule= (SystemHydropowerRule) sysHpList.get(ii)) != null)
			{
				if(computeMode == 0)
					sysHpRule.evaluateLimits33(runTimeStep, step);	
				else
					((OpRule)sysHpRule).evaluateLimits( runTimeStep, step );

			}
		}
			
		// Solve for the Tandem operations at the termination of each block
			if(isTandemOperation)
			{
				tandemOp.solve(runTimeStep, step);
			}
			return 0;
	 }

	/**
	 * Unlike evaluateSysRuleLimits, this evaluates stateList rules at every step including step 0,
	 * runs tandem ops before the hydropower rules, and never checks for cancellation.
	 */
	private void evaluateRuleLimits(IterationBlock block, RunTimeStep runTimeStep, List stateList, List downStreamList, List sysHpList, int step )
{
		
		Element element;
				//Update all the inflows in all the elements in the given block for current operation step
		
		int count = block.getElementCount();
		for (int j=0; j < count; ++j)
	    {
			if((element = block.getElement(j)) instanceof ReservoirElement)
			{
				ReservoirElement res = (ReservoirElement)element;
				// compute storage function inflow
				res.getStorageFunction().computeInflow(runTimeStep);
		    }
		}

		initTandemOpForecastStep(runTimeStep);

		// System hydropower - get the SysHp variables ready
		initSystemHydropower(sysHpList, runTimeStep);
		
			int size =  stateList.size();
			OpRule opr;
			for(int i=0;i<size; i++)
			{
				if ((opr = (OpRule) stateList.get(i)) != null)
				{
						opr.evaluateLimits( runTimeStep, step );
				}
			}
			
		if(step <= 0) return;

		// downstream op rules
			size =  downStreamList.size();
			for(int i=0;i<size; i++)
			{
				if ((opr = (DownstreamOpRule) downStreamList.get(i)) != null)
				{
						opr.evaluateLimits( runTimeStep, step );
				}
			}
			
			if(step < 2) return;
		
		// Solve for the Tandem operations
			tandemOp.solve(runTimeStep, step);
		// Solve SysHydropower Rules
			size = sysHpList.size();
			SystemHydropowerRule sysHpRule;
			for(int ii=0; ii<size; ii++)
			{
				if ((sysHpRule = (SystemHydropowerRule) sysHpList.get(ii)) != null)
				{
						sysHpRule.evaluateLimits( runTimeStep, step );
				}
			}
			return;
	}


	/**
	 * Only ReleaseElement entries are updated; other elements in the list are ignored.
	 */
	private void evaluateDecisions(IterationBlock block, RunTimeStep runTimeStep, List decisionOps, int i )
	{
			int size =  decisionOps.size();
			Element element;
			ReleaseElement releaseElem;
			for(int k=0;k<size; k++)
			{
				if ((element = (Element) decisionOps.get(k)) != null)
				{
					if(element instanceof ReleaseElement)
					{
						releaseElem = (ReleaseElement) element;
						releaseElem.updateDecisions( runTimeStep, i );
					}
				}
			}
			return;

	}
	
	private void evalStateVariableHindast(RunTimeWindow runTimeWindow, List svList)
	{
		if(svList == null)
		{
			return;
		}
		int lookbackSteps = runTimeWindow.getNumLookbackSteps();
		int nSteps = svList.size();
		StateVariable stateVariable;
		RunTimeStep runTimeStep = new RunTimeStep(runTimeWindow);

		// Runs lookbackSteps + 1 steps, from 0 to lookbackSteps inclusive; with 3 lookback steps
		// it evaluates steps 0, 1, 2 and 3. One RunTimeStep is reused and only its step field
		// changes. nSteps counts the state variables, not time steps.
		for(int i=0; i<=lookbackSteps; i++)
		{
			runTimeStep.step = i;
			for(int s=0; s<nSteps; s++)
			{
				if((stateVariable = (StateVariable)svList.get(s)) != null)
				{
					 stateVariable.evaluateHindcast(runTimeStep);
				}
			}

		}
	}

	// returns 1 when a water account hindcast step fails, 0 otherwise
	private int evalWaterAccountsHindast(RunTimeWindow runTimeWindow)
	{
		if (getAlternative().getWaterAccountSet() != null
				&& getAlternative().getWaterAccountSet().getWaterAccounts() != null
				&& getAlternative().getWaterAccountSet().getWaterAccounts().size() != 0)
		{
			int lookbackSteps = runTimeWindow.getNumLookbackSteps();
			int nAccounts = getAlternative().getWaterAccountSet().getWaterAccounts().size();
			RunTimeStep runTimeStep = new RunTimeStep(runTimeWindow);

			// All accounts finish step i before any account starts step i + 1. The first account
			// to return 1 ends the whole hindcast at once.
			for (int i = 0; i <= lookbackSteps; i++)
			{
				runTimeStep.step = i;
				for (int a = 0; a < nAccounts; a++)
				{
					WaterAccount account;
					if (getAlternative().getWaterAccountSet().getWaterAccounts().get(a) != null
							&& (account = getAlternative().getWaterAccountSet().getWaterAccounts().get(a)) != null
							&& account.computeHindcastStep(runTimeStep) == 1)
					{
						return 1;
					}
				}
			}

			// default water accounts of the reservoirs referenced by storage zones
			WaterAccountSet waterAccountSet = getAlternative().getWaterAccountSet();
			List resZoneRefs = waterAccountSet.getResZoneRefs();
			// Each zone ref whose reservoir is in the account set runs that reservoir's default
			// account over the full lookback. A reservoir named by several refs is run once per
			// ref.
			for (int z = 0; z < resZoneRefs.size(); z++)
			{
				ReservoirElement reservoir = (ReservoirElement) getElement(((StorageZoneRef) resZoneRefs.get(z)).getReservoirIndex());
				if (waterAccountSet.containsReservoir(reservoir))
				{
					WaterAccount defaultAccount = reservoir.getDefaultWaterAccount();
					defaultAccount.setReservoir(reservoir);
					for (int i = 0; i <= lookbackSteps; i++)
					{
						runTimeStep.step = i;
						if (defaultAccount.computeDefaultWAhindcastStep(runTimeStep) == 1)
						{
							return 1;
						}
					}
				}
			}
			return 0;
		}
		return 0;
	}

	// returns 50 when the compute was canceled, 0 otherwise
	public int evalStateVariables(RunTimeStep runTimeStep, List svList)
	{
		if (svList == null)
		{
			return 0;
		}
		int size = svList.size();
		for (int i = 0; i < size; i++)
		{
			if (computeCanceled)
			{
				printMessage("Compute Canceled");
				return 50;
			}
			StateVariable stateVariable;
			if ((stateVariable = (StateVariable) svList.get(i)) != null)
			{
				stateVariable.evaluate(runTimeStep);
			}
		}
		return 0;
	}

	/**
	 * A null list returns 1 here, while the hydropower helpers return 0 for null. The entries
	 * themselves are not null-checked.
	 */
	private int initDownstreamOperationStep(List list, RunTimeStep runTimeStep)
	{
		if (list == null)
		{
			return 1;
		}
		int size = list.size();
		DownstreamOp downstreamOp;
		for (int i = 0; i < size; i++)
		{
			downstreamOp = (DownstreamOp) list.get(i);
			downstreamOp.initOperationStep(runTimeStep);
		}
		return 0;
	}

	private int initSystemHydropowerForecast(List<SystemHydropowerRule> sysHpList, RunTimeWindow runTimeWindow)
	{
		if (sysHpList == null)
		{
			return 0;
		}
		int size = sysHpList.size();
		SystemHydropowerRule sysHpRule;
		int status;
		for (int i = 0; i < size; i++)
		{
			sysHpRule = sysHpList.get(i);
			// The first nonzero status is returned, and the later rules are not initialized for
			// the forecast.
			if ((status = sysHpRule.initForecast(runTimeWindow)) != 0)
			{
				return status;
			}
		}
		return 0;
	}

	private int initSystemHydropower(List sysHpList, RunTimeStep runTimeStep)
	{
		if (sysHpList == null)
		{
			return 0;
		}
		int size = sysHpList.size();
		SystemHydropowerRule sysHpRule;
		int status;
		for (int i = 0; i < size; i++)
		{
			sysHpRule = (SystemHydropowerRule) sysHpList.get(i);
			if ((status = sysHpRule.initOperationStep(runTimeStep)) != 0)
			{
				return status;
			}
		}
		return 0;
	}

	private int evaluateDownstreamOperationStep(List list, RunTimeStep runTimeStep, int step)
	{
		if (list == null)
		{
			return 1;
		}
		int size = list.size();
		DownstreamOp downstreamOp;
		for (int i = 0; i < size; i++)
		{
			downstreamOp = (DownstreamOp) list.get(i);
			downstreamOp.evaluateOperationStep(runTimeStep, step);
		}
		return 0;
	}

	/**
	 * The result is cached, including the default options built after a failed lookup. No new
	 * lookup is tried until initialize or initForPostProcessing resets the field.
	 */
	RssComputeOptions getComputeOptions()
	{
		if (computeOptions != null)
		{
			return computeOptions;
		}
		RssRmiWorkspace remote = (RssRmiWorkspace) getWorkspace().getRemote();
		try
		{
			// compute options come from the base workspace
			computeOptions = ((RssRmiWorkspace) ((HecRmiWorkspace) remote.getChildWorkspace("")).getBaseWorkspace()
					.getChildWorkspace("rss")).getRssComputeOptions();
		}
		catch (Exception ex)
		{
			printLogMessage("RssSystem failed to get compute options from base watershed, using defaults.");
			ex.printStackTrace();
			computeOptions = new RssComputeOptions();
		}
		return computeOptions;
	}

	/**
	 * Indicates that hotstart states are to be created during the compute
	 */
	transient boolean createHotstart;

	/**
	 * Load the hotstart state for the given block
	 */
	private boolean loadHotstart(int type, RunTimeWindow window, IterationBlock block, boolean readSeries)
	{
		// Compute type 3 never loads hotstart state; checkSaveHotstart likewise never saves it for
		// type 3.
		if (type == 3)
		return true;
		HotstartOptions hoptions = alternative.getHotstartOptions();

		this.printStatus("Loading Hotstart State");
		String containerKey, filename;
		String altName = hoptions.getLoadAltName();
		// The container key comes from the window start time. saveHotstartState builds its keys
		// from the time in the same way, so a load finds what a save stored.
		HecTime ct = new HecTime(window.getStartTime());
		ct.setTimeIncrement(2);
		ct.showTimeAsBeginningOfDay(false);
		containerKey = ct.dateAndTime(104);
		// A formatted time of 00:00 is reset to "0000" and the key is rebuilt. saveHotstartState
		// does the same, so both sides produce the same midnight key.
		if ("00:00".equals(ct.time()))
		{
			ct.setTime("0000");
			containerKey = ct.dateAndTime(104);
		}
		//read Hotstart file
		HotstartContainer container;
		// The file is read only on the first miss for a key. Later blocks reuse the cached
		// container, which is marked as not savable.
		if ((container = hotstartContainers.get(containerKey)) == null)
		{
			container = new HotstartContainer(this);
			container.setTime(ct);
			container.setHoursToSave(hoptions.getHoursToSave());
			container.setCanSave(false);
			if (!container.loadFile(altName, type))
				return false;
			hotstartContainers.put(containerKey, container);
		}
		//fix state variables
		if (block != null)
		{
			if (!container.fixElements(type, block.elements))
				return false;
			// The caller passes true only for the last block, so time series are read once per
			// load.
			if (readSeries)
				container.readTimeSeries(container.getFilename(altName, true), type);

			// The loaded states go to buffer 0, the buffer compute3x restores first when a
			// hindcast is used.
			block.restoreElementStates(0);
		}

		return true;
	}

    /**
	 * Initialize the hotstart save capability - should call before compute
	 * starts
	 * 
	 * @param window
	 */
	public void initHotstart(RunTimeWindow window)
	{
		// Cleared on every call so save steps from an earlier run don't carry over.
		blockOrder = null;
		hotstartSaveStep = -1;

		HecTime tmpUserTime;
		HotstartOptions hotstartOptions = alternative.getHotstartOptions();
		createHotstart = hotstartOptions.shouldCreateHotstart();

		if (createHotstart)
		{
			if (hotstartOptions.shouldSaveAtDateTime())
			{
				tmpUserTime = hotstartOptions.getSaveAtDateTime();
				if (!tmpUserTime.isDefined())
				{
					printWarningMessage("No Hotstart Save At Date/Time is Defined. Not writing Hotstart file");
				}
				else
				{
					if ((tmpUserTime.lessThan(window.getLookbackTime()) 
						|| tmpUserTime.greaterThan(window.getEndTime())))
					{
						if (run.getLogLevel() > 8)
							printWarningMessage("Hotstart Save At Date/Time is Outside of Time Window. Not writing Hotstart file");
					}
				}
				// Saves are keyed one step past the user time, because saveHotstartState labels
				// the state with the time of step - 1. For example, a user time at step 10 gives a
				// save at step 11, labelled with the time of step 10.
				hotstartSaveStep = window.getStepAtTime(tmpUserTime);
				hotstartSaveStep++;
			}

			// checkSaveHotstart looks these steps up with Arrays.binarySearch, so entries must be
			// ascending: the lookback step, then the interval steps, then the last step.
			IntArray blockSteps = new IntArray(100);
			if (hotstartOptions.shouldSaveAtLookback())
			{
				// This is the first forecast step. With the offset in saveHotstartState it is
				// labelled with the time at the end of the lookback. As the first blockOrder entry
				// it also selects save state 0.
				blockSteps.add(window.getNumLookbackSteps() + 1);
			}

			if (hotstartOptions.shouldSaveAtInterval())
			{
				if (blockOrder == null)
				{
					HecTime intervalDatetime = hotstartOptions.getIntervalDateTime();
	
					if (!intervalDatetime.isDefined())
						printWarningMessage("No Hotstart Interval Date/Time is Defined. Not writing Hotstart file");
					else
					{
						if (computeStartTime != null &&
							(computeStartTime.lessThan(window.getLookbackTime())
								|| computeStartTime.greaterThan(window.getEndTime())))
						{
							if (run.getLogLevel() > 8)
								printWarningMessage("Hotstart Interval Date/Time is Outside of Time Window. Not writing Hotstart file");
						}
						else
						{
							if (computeStartTime == null)
								computeStartTime = new HecTime(intervalDatetime);
							else
								computeStartTime.set(intervalDatetime);
	
							computeStartTime.setTimeIncrement(hotstartOptions.getTimeIncrement());
						
							// Adds one step per time step from the interval date/time until past
							// the window end. The body always runs at least once.
							do
							{
								computeStartTime.setTimeIncrement(hotstartOptions.getTimeIncrement());
								blockSteps.add(window.getStepAtTime(computeStartTime));
								computeStartTime.add(hotstartOptions.getTimeStep());
							}
							while (computeStartTime.lessThanEqualTo(window.getEndTime()));
							blockOrder = blockSteps.toArray();
						}
					}
				}
			}
			if (hotstartOptions.shouldSaveAtEndofSim())
			{
				// When this is the last blockOrder entry, saveHotstartState uses offset 0, so the
				// state is labelled with this step's own time.
				blockSteps.add(window.getNumSteps());
			}
			if (blockSteps.size() > 0)
			{
				blockOrder = blockSteps.toArray();
			}
		}
			if (run.getLogLevel() > 8)
			{
				System.out.println("initHotstart: saveHotstartAtInterval=" + hotstartSaveStep);
				if (blockOrder != null)
				{
					System.out.println("initHotstart:saveHotstartAtIntervalSteps="
							+ Arrays.toString(blockOrder));
				}
			}
		}

    /**
	 * Compute non-sequential execution loop. allowing for re-calling of
	 * elements to meet constraints.
	 * 
	 * @param window
	 * @param run
	 * @param type
	 * @param withHindcast
	 */
	public int compute3x(RunTimeWindow window, RssRun run, int type, boolean withHindcast)
	{

		// Must run before the counters and buffers are used; hotstart saves during the step loop
		// depend on blockOrder and hotstartSaveStep.
		initHotstart(window);

		int numStep = window.getNumSteps();

		RunTimeStep step;
		RunTimeStep cleanStep;

		WQRun wqRun = null;

		RssComputeOptions computeOptions = getComputeOptions();
		int minPasses = computeOptions.minComputePasses;

		runTimeWindow = window;
		// -1 marks a loop level not yet entered. Each level resets the levels below it on entry.
		computeElemBlockCounter = -1;
		computePassCounter = -1;
		computeTimeStepCounter = -1;
		computeDecisionElemCounter = -1;
		computeRoutingStepCounter = -1;

		computeType = type;

		/* get hotstart options */
		HotstartOptions hotstartOptions = alternative.getHotstartOptions();

		if (!initializeStateVariables(type))
			return 1;

		//** Do Lookback simulation if appropriate
		if (withHindcast)
		{
			// A loaded hotstart replaces the hindcast. Progress is still advanced by elements ×
			// lookback steps so the total matches the hindcast path.
			if (hotstartOptions.shouldLoadHotstart() && type != 3)
			{
				int blockSize = iterationBlocks.size();
				IterationBlock currentBlock;

				for (int bi = 0; bi < blockSize; bi++)
				{
					currentBlock = iterationBlocks.elementAt(bi);
					// Only the last block reads the hotstart time series.
					if (!loadHotstart(type, window, currentBlock, (bi == blockSize - 1)))
						return 1;
				}
				this.run.incrementComputeProgress(getElementCount() * window.getNumLookbackSteps());
			}
			else if (window.getNumLookbackSteps() > 0)
			{
				printStatus("Computing Hindcast");

				int tempReturnStatus = simulateHindcast(window, type);
				if (shouldBreakAndReturn(tempReturnStatus, "RssSystem.compute: Hindcast simulation failed"))
					return tempReturnStatus;
				if (type == 0)
				{
					List rules;
					// Embedded alternatives are only looked up over the lookback steps
					if ((rules = run.getEmbeddedAltList()) != null)
					{
						Object obj;
						EmbeddedAlternative embAlt;

						// loop over lookback time steps
						for (int ti = 1; ti <= window.getNumLookbackSteps(); ti++)
						{
							for (int i = 0; i < rules.size(); i++)
							{
								obj = rules.get(i);
								embAlt = (EmbeddedAlternative)obj;
							}
						} // time step loop
					} // rule != null
				} // type == compute rules
				this.run.incrementComputeProgress(getElementCount() * window.getNumLookbackSteps());
			}

			// check for state variable scripts and run any
			if (!runStateVariableInitScripts(type))
				return 1;
		}

		/*
		 * check if we are coupled compute of water quality and if
		 * so, init wq
		 */
		boolean doingWaterQuality = ((computeType == RssRun.COMPUTE_REG) && (run.shouldComputeWaterQuality()) && (run
				.isCoupledWQCompute()));

		if (doingWaterQuality)
		{
			wqRun = run.getWQRun();
			int tempReturnStatus = wqRun.initSimulation(window);
			if (shouldBreakAndReturn(tempReturnStatus, "RssSystem.compute: WQ init simulation failed"))
				return tempReturnStatus;
		}

		printStatus("Computing Forecast");

		List blockList = null;
		boolean elementsDirty;
		IterationBlock currentBlock;

		step = new RunTimeStep(window);
		cleanStep = new RunTimeStep(window);
		
		// The first forecast step is the one right after the lookback. With 24 lookback steps it
		// is step 25.
		int firstStep = window.getNumLookbackSteps() + 1;
		int routingSteps = 1;

		// Keep indexes of elements doing decisions
		List<DownstreamOpRule> downstreamDecisionElems = null;
		List<SystemHydropowerRule> systemHydropowerRules = null;
		List stateVariablesList = null;
		List reservoirPumpingList = null;
		List pumpsList = null;
		List reservoirDecisionList = null;
		boolean hasTandem = false;
		
		int returnStatus;
		int blockSize = iterationBlocks.size();
		int _computePasses = 1;
		computeStartTime = null;

		// Integer.getInteger returns null when the property is unset. When set, it overrides every
		// other pass count, including minPasses, and can also lower it.
		Integer rspasses = Integer.getInteger("RSMAXTRIALS");
		
		for (int bi = 0; bi < blockSize; bi++)
		{
			if (computeCanceled)
			{
				// return error and message
				printMessage("Compute Canceled");
				return 50;
			}
			
			computeElemBlockCounter = bi;
			computePassCounter = -1;
			computeTimeStepCounter = -1;
			computeDecisionElemCounter = -1;
			computeRoutingStepCounter = -1;

			elementsDirty = false;
			currentBlock = iterationBlocks.elementAt(bi);
			if (type == 0)
			{
				blockList = currentBlock.getSortedElements();
				downstreamDecisionElems = currentBlock.getDownstreamParentRules();
				reservoirPumpingList = currentBlock.getPumpReservoirs();
				pumpsList = currentBlock.getPumpRules();
				// A fresh list per block, holding the rules of each reservoir's active op set in
				// this block.
				reservoirDecisionList = new ArrayList();
				int length = blockList.size();
				Element el;
				for (int i = 0; i < length; i++)
				{
					if ((el = (Element)blockList.get(i)) != null)
					{
						if (!(el instanceof ReleaseElement))
							continue;
						ReleaseElement re = (ReleaseElement)el;
						re.initForecastOperations(window);
						if (re instanceof ReservoirElement)
						{
							ReservoirElement res = (ReservoirElement)re;
							ReservoirOp op = res.getReservoirOp(false);
							OpSet opSet = op.getActiveOpSet();
							reservoirDecisionList.addAll(opSet.getRules(null));
						}
					}
				}
				hasTandem = currentBlock.hasTandemOpRule();
				getTandemOp().prepare(currentBlock);
				systemHydropowerRules = currentBlock.getSystemHydropowerRules();
				int tempReturnStatus = initSystemHydropowerForecast(systemHydropowerRules, window);
				if (shouldBreakAndReturn(tempReturnStatus, "RssSystem.compute: problem initializing hydropower"))
					return tempReturnStatus;

				stateVariablesList = currentBlock.getStateVariables();
				
				// if we are forecasting
				// and water quality compute
				// then add all water quality parameter state variables to the list
				if ((computeType == RssRun.COMPUTE_REG) && (run.shouldComputeWaterQuality()))
				{
					WQRun wqrun = run.getWQRun();
					Set<StateVariable> wqStateVars = wqrun.getWQStateVariables(currentBlock);
					for (StateVariable sv : wqStateVars)
					{
						// Water quality state variables are added only once, even when the block
						// already lists them.
						if (!stateVariablesList.contains(sv)) 
						{
							stateVariablesList.add(sv);
						}
					}
					
				}

			}
			
			/* if multiple element block and compute rules: simulate each iteration block with local decisions */
			if ((type == 0) && blockList != null && blockList.size() > 0)
			{
				routingSteps = currentBlock.getMaxRoutingSteps2();

				// number of passes: 1 by default, 3 for multiple elements,
				// 4 with system hydropower rules or tandem operations
				_computePasses = 1;
				// Later checks win. For example, multiple elements with tandem gives 4; a
				// minPasses of 5 then raises it to 5; RSMAXTRIALS replaces either value.
				if (currentBlock.hasMultipleElements())
					_computePasses = 3;
				if (systemHydropowerRules.size() > 0)
					_computePasses = 4;
				if (hasTandem)
					_computePasses = 4;

				// check to see if user supplied minimum passes
				if (_computePasses < minPasses)
					_computePasses = minPasses;

				// check if user has change default number of trials
				if (rspasses != null)
					_computePasses = rspasses;

				// local operation compute with iterations solving constraints
				this.computePassCounter = 0;
				this.computeTimeStepCounter = -1;
				this.computeDecisionElemCounter = -1;
				this.computeRoutingStepCounter = -1;
				this.printStatus("Computing Operations for Block " + bi + ": " + currentBlock.getElementCount()
							+ " Elements, " + routingSteps + " Routing Steps, PASS 1");
				// Pass 0 is computed here, which is why the pass loop below starts at p = 1.
				returnStatus = simulateForecastWithLocalDecisions(window, type, currentBlock, withHindcast,
							_computePasses);

				// copy correct ending state to buffer 1 as initial buffer 0
				// write to buffer 0
				if (withHindcast)
				{
					// The starting state comes from buffer 0 (hindcast or hotstart end) or from
					// buffer 5 (end-of-forecast state). It is then copied to buffer 2 so every
					// pass can restart from it.
					restoreElementState(0, currentBlock, wqRun);
				}
				else
				{
					restoreElementState(5, currentBlock, wqRun);
				}
				// seed buffer 2
				saveElementState(2, currentBlock, wqRun);

				// iterate all passes through block
				for (int p = 1; p < _computePasses; p++)
				{
					// reset counters
					this.computePassCounter = p;
					this.computeTimeStepCounter = -1;
					this.computeDecisionElemCounter = -1;
					this.computeRoutingStepCounter = -1;

					// reload decision buffer
					if (p > 1)
					{
						// Pass 1 starts from the state just restored. Later passes reload buffer 2
						// so each pass begins from the same initial state.
						restoreElementState(2, currentBlock, wqRun);
					}
					this.printStatus("Computing Operations for Block " + bi + ": "
							+ currentBlock.getElementCount() + " Elements, " + routingSteps
							+ " Routing Steps, PASS " + (p + 1));
					// simulate multiple element times
					for (int ti = firstStep; ti <= numStep; ti++)
					{
						this.computeTimeStepCounter = ti;
						this.computeDecisionElemCounter = -1;
						this.computeRoutingStepCounter = -1;
						
						// restore element buffer 1
						if (ti > firstStep)
						{
							// Buffer 1 holds the state after the first routing step of the
							// previous time step. Look-ahead routing steps beyond it are dropped
							// before the next step.
							restoreElementState(1, currentBlock, wqRun);
						}

						/* check for cancellation by user */
						if (computeCanceled)
						{
							// return error and message
							printMessage("Compute Canceled");
							return 50;
						}

						currentBlock.setAllDirty(elementsDirty);
						step.setStep(ti);
						
						// evaluate state variables falling on the current time step
						// this method will also put in the water account data for WQ parameter computes
						returnStatus = evalStateVariables(step, stateVariablesList);
						if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Error evaluating State Variables"))
							return returnStatus;

						// evaluate limits from reservoir rules set and rules
						// applied to element using the current time step
						returnStatus = evaluateSysRuleLimits(currentBlock, step, reservoirDecisionList,
									downstreamDecisionElems, systemHydropowerRules, hasTandem, p);
						if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Error evaluating System Rule Limits"))
							return returnStatus;

						// find the last release element
						int lastReleaseElementIndex = -1;
						
						// If the block has no release element, the last element stands in, so the
						// WQ step still runs once per time step.
						int nd = currentBlock.getElementCount();
						
						lastReleaseElementIndex = nd - 1;
						Element element;
						for (int di = 0; di < nd; di++)
						{
							element = currentBlock.getElement(di);
							if (element instanceof ReleaseElement)
								lastReleaseElementIndex = di;
						}
						
						// Buffer 3 is the state before any decision at this time step. Each
						// release element after the first restores it, so its routing starts from
						// the same state.
						saveElementState(3, currentBlock, wqRun);
						
						// Loop through the set of operations making decisions
						for (int di = 0; di < nd; di++)
						{
							this.computeDecisionElemCounter = di;
							this.computeRoutingStepCounter = -1;

							Element e = currentBlock.getElement(di);

							if (e instanceof ReservoirElement)
							{
								ReservoirOp op = ((ReservoirElement)e).getReservoirOp(false);
								op.evaluateRuleLimits(step, p);
							}

							// if we have a decision element
							if (e instanceof ReleaseElement)
							{
								// cast element as release element
								ReleaseElement releaseElement = (ReleaseElement)e;
								releaseElement.updateDecisions(step, p);

								// if not the first decision element
								// set state back to ti before iterating route
								if (di > 0)
								{
									restoreElementState(3, currentBlock, wqRun);
								}
								// loop through routing steps
								for (int rt = ti; rt < ti + routingSteps; rt++)
								{
									this.computeRoutingStepCounter = rt;
									/* check for cancellation by user */
									if (computeCanceled)
									{
										// return error and message
										printMessage("Compute Canceled");
										return 50;
									}
									// check if routing time is out of range
									if (rt > numStep)
										break;
									cleanStep.setStep(rt);

									// Water accounts update only on the first routing step, never
									// on look-ahead steps.
									boolean updateWaterAccounts = (rt == ti ? true : false);

									returnStatus = simulateForecastStep(cleanStep, type, currentBlock, true,
												withHindcast, reservoirPumpingList, p, di, updateWaterAccounts,
												pumpsList);
									if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Simulate Forecast Step failed"))
										return returnStatus;
									
									// this method will also put in the water account data for WQ parameter computes
									returnStatus = evalStateVariables(cleanStep, stateVariablesList);
									if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Evalulate State Variables failed"))
										return returnStatus;

									if (doingWaterQuality)
									{
										// only do wq and hotstart bookkeeping if on first routing time step
										if (((rt == ti) && (p == _computePasses-1) && (di == lastReleaseElementIndex)))
										{
											returnStatus = wqRun.simulateStep(cleanStep, p, window);
											if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: WQ Forecast Step failed"))
												return returnStatus;
										}
									}

									if (rt == ti)
									{
										// on first routing time save to the
										// buffer
										saveElementState(1, currentBlock, wqRun);
	
									}
									// Saves the end-of-forecast state, which compute3x restores as
									// the starting state when no hindcast is used.
									if (rt == ti && ti == numStep - window.getNumRoutingSteps())
									{
										// on last routing time before end of
										// run, save to the end-of-forecast buffer
										saveElementState(5, currentBlock, wqRun);
									}
									if (rt == ti && createHotstart)
									{
										// Hotstart saves are checked only on the first routing
										// step. They can repeat across passes and decision
										// elements.
										checkSaveHotstart(step.getStep(), type, currentBlock.elements);
									}
								}
							}
						} // end element loop

						/*
						 * now if embedding alternatives, embed them into the iteration block
						 */
						List rules;
						// Embedded alternatives run only on the last block's last pass. Their
						// second argument is the forecast-relative step, e.g. ti 25 with 24
						// lookback steps gives 1.
						if (bi == blockSize - 1 && p == _computePasses - 1 && (rules = run.getEmbeddedAltList()) != null)
						{
							Object obj;
							EmbeddedAlternative embAlt;
							int numRules = rules.size();
							for (int i = 0; i < numRules; i++)
							{
								obj = rules.get(i);
								if ((embAlt = (EmbeddedAlternative)obj) != null)
								{
									int tempStatus = embAlt.computeTimeStep(ti,ti-window.getNumLookbackSteps(), routingSteps, run);
									if (tempStatus != 0)
									{
										printErrorMessage("PriroVan ERROR: Failed to compute embedded alternative");
										return 1;
									}
								} // rule != null
							} // loop over rules
						}

						// Each pass adds elements / passes per step. For example, 6 elements and 3
						// passes add 2.
						this.run.incrementComputeProgress((double)currentBlock.getElementCount() / (double)_computePasses);

					} // end time loop
				}// end passes
				evaluateRulePerformance(window, (List<Element>)blockList, downstreamDecisionElems, systemHydropowerRules,
							hasTandem);
			}
			else
			// no rules, multiple blocks, or is rule performance computes
			{
				// Taken when rules aren't computed or the block has no sorted elements. The whole
				// forecast is then simulated without passes.
				returnStatus = simulateForecast(window, type, currentBlock, withHindcast);
				if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Forecast simulation failed"))
					return returnStatus;
				if (doingWaterQuality)
				{
					if (type == 0)
					{
						// run water quality
						returnStatus = wqRun.simulatePeriod(window, window.getNumLookbackSteps() + 1, window
									.getNumSteps());
						if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: WQ Forecast simulation failed"))
							return returnStatus;
					}
				}

				this.run.incrementComputeProgress(currentBlock.getElementCount() * window.getForecastSteps());
			}
		}

		/* now if COMPUTATIONS_ALLTIMESTEPS in a compute type of rules, recompute state variables */
		if ((type == 0) && (alwaysComputeList != null))
		{
			// Runs after all blocks so these state variables see the final element states.
			for (int ti = firstStep; ti <= numStep; ti++)
			{
				if (computeCanceled)
				{
					// return error and message
					printMessage("Compute Canceled");
					return 50;
				}
				step.setStep(ti);
				returnStatus = evalStateVariables(step, alwaysComputeList);
				if (shouldBreakAndReturn(returnStatus, "RssSystem.compute: Error Evaulating State Variables")) {
					return returnStatus;
				}
			}
		}

		return 0;
	}

	/**
	 * Any nonzero status stops the compute. A cancel (50) is passed on without printing an error
	 * message.
	 */
	private boolean shouldBreakAndReturn(int returnStatus, String errorMessage) {
		if (returnStatus != 0) {
			if (returnStatus == 50) {
				return true;
			}
			printErrorMessage(errorMessage);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Water quality errors are printed and not returned, so the compute carries on after them.
	 */
	private void restoreElementState(int stateVariableType, IterationBlock currentBlock, WQRun wqRun) {
		currentBlock.restoreElementStates(stateVariableType);
		if (wqRun != null) {
            try {
                wqRun.restoreElementState(stateVariableType);
            } catch (WQException e) {
                wqRun.printWQErrorMessages(e);
            }
        }
	}

	private void saveElementState(int stateVariableType, IterationBlock currentBlock, WQRun wqRun) {
		currentBlock.saveElementStates(stateVariableType);
        if (wqRun != null) {
            try {
                wqRun.saveElementState(stateVariableType);
            } catch (WQException e) {
                wqRun.printWQErrorMessages(e);
            }
        }
	}

	/**
	 * When both the date/time step and a blockOrder step match, the state is saved twice for the
	 * same step.
	 */
	void checkSaveHotstart(int step, int type, List list)
	{
		if (hotstartSaveStep != -1 && step == hotstartSaveStep)
		{
			if (type != 3)
				saveHotstartState(type, step, list);
		}

		if (blockOrder != null && Arrays.binarySearch(blockOrder, step) >= 0)
		{
			if (type != 3)
			{
				HotstartOptions hotstartOptions = alternative.getHotstartOptions();
				saveHotstartState(type, step, list);
			}
		}
	}
	
	private void saveHotstartState(int type, int step, List list)
	{
		if (run.getLogLevel() > 8)
		{
			System.out.println("saveHotstartState:saving at step " + step + " for computeType=" + type);
		}

		HotstartOptions hoptions = alternative.getHotstartOptions();
		hoptions.getSaveAtDateTime();
		// States are labelled with the time of the previous step. The only exception is the last
		// blockOrder step when saving at end of simulation.
		int offset = 1;
		if (hoptions.shouldSaveAtEndofSim())
		{
			if (blockOrder != null && step == blockOrder[blockOrder.length - 1])
				offset = 0;
		}

		HecTime userTime = new HecTime(runTimeWindow.getTimeAtStep(step - offset));
		userTime.setTimeIncrement(2);
		userTime.showTimeAsBeginningOfDay(false);

		String key = userTime.dateAndTime(4);

		if ("00:00".equals(userTime.time()))
		{
			userTime.setTime("0000");
			key = userTime.dateAndTime(4);
		}

		HotstartContainer container;
		if ((container = hotstartContainers.get(key)) == null)
		{
			container = new HotstartContainer(this);
			container.setTime(userTime);
			container.setHoursToSave(hoptions.getHoursToSave());
			hotstartContainers.put(key, container);
		}

		//get save state - key is type + "-" + time to accomodate multiple compute types to the same container
		NetworkHotstartState state;
		// Prefixing the compute type lets several compute types share one container for the same
		// time.
		String timeKey = String.valueOf(type).concat("-").concat(userTime.dateAndTime(104));
		if ((state = container.get(timeKey)) == null)
		{
			state = new NetworkHotstartState(this, new HecTime(userTime), type);
			container.put(timeKey, state);
		}

		// save state
		int saveState = 4;

		// A binarySearch result of 0 means the step is the first blockOrder entry, the lookback
		// save step. Only that save uses state 0.
		if (blockOrder != null && Arrays.binarySearch(blockOrder, step) == 0)
		{
			if (hoptions.shouldSaveAtLookback())
			{
				saveState = 0;
			}
		}

		currentStep = new RunTimeStep(runTimeWindow);
		currentStep.step = step;
		state.saveState(list, saveState);

	}

    private int evaluateRulePerformance(RunTimeWindow timeWindow, List<Element> elementList,
			List<DownstreamOpRule> downstreamDecisionElems, List<SystemHydropowerRule> systemHydropowerRules,
			boolean hasTandem) {

		Object obj;
		ReservoirElement re;
		int end = elementList.size();
		List ruleList = new ArrayList();
		Object robj;
		DownstreamOpRule dwnrule;
		int numRules;

		for (int i = 0; i < end; i++) {
			obj = elementList.get(i);
			if (obj instanceof ReservoirElement) {
				// Cleared for each reservoir so only that reservoir's active rules are evaluated.
				ruleList.clear();
				re = (ReservoirElement) obj;
				ReservoirOp op = re.getReservoirOp(false);
				OpSet opSet = op.getActiveOpSet();
				opSet.getRules(ruleList);
				numRules = ruleList.size();
				for (int li = 0; li < numRules; li++) {
					robj = ruleList.get(li);
					OpRule opRule = (OpRule) robj;
					opRule.evaulatePerformance(timeWindow);
				}
			}
		}

		if (downstreamDecisionElems != null) {
			numRules = downstreamDecisionElems.size();
			for (int i = 0; i < numRules; i++) {
				dwnrule = downstreamDecisionElems.get(i);
				if (dwnrule != null) {
					dwnrule.evaulatePerformance(timeWindow);
				}
			}

		}

		return 0;

	}


	/**
	 * Compute the hindcast of all elements
	 */
	public int simulateHindcast(RunTimeWindow timeWindow, int type)
	{
		/* for hindcast we need to do a forward and backward pass */
		/* on backward pass, use 0..n instead of n..0 */
		int end = elementOrder.length;
		int idx;
		Element element;
		// Two passes over the hindcast. Pass 0 stores each element's starting state in buffer 6,
		// and pass 1 restores it, so both passes start alike.
		for (int pass = 0; pass < 2; pass++)
		{
			for (int i = 0; i < end; i++)
			{

				// check if user has stopped compute
				if (computeCanceled)
				{
					// return error and message
					printMessage("Compute Canceled");
					return 50;
				}

				// Negative entries in elementOrder are skipped.
				if ((idx = elementOrder[i]) < 0)
					continue;
				element = (Element)cachedVector.elementAt(idx);
				if (element == null)
					continue;
				currentStep = new RunTimeStep(timeWindow);
				currentStep.step = 0;

				/* set state from last compute or initial state vars */
				if (pass == 0)
				{
					element.saveElementState(6);
				}
				else
				{
					element.restoreElementState(6);
				}
				if (run.getLogLevel() >= 8)
				{
					printLogMessage("Computing hindcast for " + element.getName());
				}

				if (element.computeHindcast(timeWindow, type) != 0)
				{
					printErrorMessage("RssSystem.simulateHindcast: Hindcast compute failed for element "
								+ element.getName());
					return 1;
				}
				// save all element states to buffer 0
				currentStep = new RunTimeStep(timeWindow);
				currentStep.step = timeWindow.getNumLookbackSteps();
				// Buffer 0 holds the state after each element's hindcast. The second pass
				// overwrites it, so pass 1's results are what compute3x restores.
				element.saveElementState(0);
				if (pass > 0)
				{
					element.saveElementState(0);
				}
			}
		}
		
		if (type == 0)
		{
			evalStateVariableHindast(timeWindow,_stateVariableList);
			int evalReturnStatus = evalWaterAccountsHindast(timeWindow);
			// Only a return of 1 from the water account evaluation fails the hindcast.
			if (evalReturnStatus == 1)
				return 1;
		}

		return 0;

	}


	/**
	 * Compute a forecast step of all elements in the block
	 */
	public int simulateForecastStep(RunTimeStep simStep, int type, IterationBlock currentBlock, boolean withRules,
		boolean withHindcast, List reservoirPumpingList, int passNumber, int decisionElemIndex, boolean doPumpbackWA, List pumpsList)
	{
		int returnStatus;
		Element element;
		int nend = currentBlock.getElementCount();
		for (int i = 0; i < nend; i++)
		{
			if ((element = currentBlock.getElement(i)) == null)
				continue;
			// With rules every element is computed; without them only dirty elements are.
			if (!element.isDirty() && !withRules)
				continue;

			returnStatus = element.computeForecastStep(simStep);

			if (returnStatus != 0)
			{
				this
							.printErrorMessage("RssSystem.simulateForecast: Forecast compute failed for element "
										+ element.getName());
				return 1;
			}
		}

		boolean computeHydropowerDecisions = false;
		// Hydropower water accounts are evaluated only on the first routing step at the last
		// storage element's decision.
		if ((doPumpbackWA) && (decisionElemIndex == currentBlock.findLastStorageIndex()))
		{
			computeHydropowerDecisions = true;
		}

		// Pumpback is skipped on pass 0. All pumping reservoirs are initialised before any of them
		// computes its pumpback step.
		if (reservoirPumpingList != null && passNumber > 0)
		{
			int length = reservoirPumpingList.size();
			ReservoirElement re;

			// first init
			for (int i = 0; i < length; i++)
			{
				re = (ReservoirElement)reservoirPumpingList.get(i);
				re.initPumpbackStep(simStep);
			}

			// here we are calculating the flows
			for (int i = 0; i < length; i++)
			{
				re = (ReservoirElement)reservoirPumpingList.get(i);
				re.computePumpbackStep(simStep);
			}

			// evaluate the water accounts for pumpback
			if ((alternative.getWaterAccountSet() != null) && (computeHydropowerDecisions))
			{
				evalWAForPumpback(simStep, pumpsList);
			}

		}

		return 0;
	}
    public static boolean debug = false;

    /**
     * Method to evaluate the wateraccounts used for pumpback.
     * The pumpback flows are accumulated per reservoir, added at the destination
     * and subtracted at the source, and then the default water account of each
     * reservoir is updated.
     */
    private void evalWAForPumpback(RunTimeStep step, List pumpRules) {
        // Flows are netted per reservoir: a destination adds the pumped flow and a source
        // subtracts it. For example, rule A pumps 10 into R1 from R2 and rule B pumps 4 from R1
        // into R3. The result is R1 = +6, R2 = -10 and R3 = +4.
        HashMap totalWASourceFlows = new HashMap();
        int pumpListSize = pumpRules.size();
        for(int pumpIndex = 0; pumpIndex < pumpListSize; ++pumpIndex) {
            PumpOpRule pumpRule = (PumpOpRule)pumpRules.get(pumpIndex);
            // The operations element of every pump rule must be a ReservoirElement, or the cast
            // fails.
            ReservoirElement destinationReservoir = (ReservoirElement)pumpRule.getOperationsElement();
            ReservoirElement sourceReservoir = pumpRule.getSourceReservoir();
            double totalPumpbackFlow_CMS = pumpRule.getPumpRuleFlow(step);
            double totalWADestinationFlows = 0.0D;
            if(totalWASourceFlows.containsKey(destinationReservoir)) {
                totalWADestinationFlows = (Double)totalWASourceFlows.get(destinationReservoir);
                totalWADestinationFlows += totalPumpbackFlow_CMS;
            } else {
                totalWADestinationFlows = totalPumpbackFlow_CMS;
            }

            totalWASourceFlows.put(destinationReservoir, totalWADestinationFlows);
            double totalWASourceFlows1 = 0.0D;
            if(totalWASourceFlows.containsKey(sourceReservoir)) {
                totalWASourceFlows1 = (Double)totalWASourceFlows.get(sourceReservoir);
                totalWASourceFlows1 -= totalPumpbackFlow_CMS;
            } else {
                totalWASourceFlows1 = -totalPumpbackFlow_CMS;
            }

            totalWASourceFlows.put(sourceReservoir, totalWASourceFlows1);
        }

        // HashMap iteration order is unspecified, so the order in which reservoirs are updated is
        // not fixed.
        Set keySet = totalWASourceFlows.keySet();
        Iterator reservoirIterator = keySet.iterator();

        while(reservoirIterator.hasNext()) {
            ReservoirElement reservoir = (ReservoirElement)reservoirIterator.next();
            double flow = (Double)totalWASourceFlows.get(reservoir);
            WaterAccount thisWA = reservoir.getDefaultWaterAccount();
            // A reservoir without a default water account is skipped, and its net flow is not
            // applied anywhere.
            if(thisWA != null) {
                // Only a positive net counts as a destination. A net of zero or less, including a
                // reservoir whose flows cancel out, goes to updatePumpbackSource.
                if(flow > 0.0D) {
                    thisWA.updatePumpbackDestinationAllAccounts(step, flow);
                } else {
                    thisWA.updatePumpbackSource(step, flow);
                }
            }
        }

    }

    /**
     * compute a forecast by element.
     *
     * @param rtw RunTimeWindow
     * @param scenarioIndex int
     * @param elements IterationBlock
     * @param useTempState if true use the tempState to set the states (stage and Ad2).
     * if false update the tempState from states(i.e into Ad2 and Ad3).
     * @return int returnStatusCode
     */
    public int simulateForecast(RunTimeWindow rtw, int scenarioIndex, IterationBlock elements, boolean useTempState){
        for (int i = 0; i < elements.getElementCount(); i++) {
            // Cancellation is checked only between elements, so earlier elements stay computed
            // when 50 is returned.
            if (computeCanceled) {
                printMessage("Compute Canceled");
                return 50;
            }
            Element element = elements.getElement(i);

            if (element != null) {
                // The shared currentStep field is reset for each element to the last lookback
                // step.
                currentStep =  new RunTimeStep(rtw);
                currentStep.step = rtw.getNumLookbackSteps();

                if (useTempState) {
                    element.restoreElementState(0);
                }else{
                    element.restoreElementState(4);
                }

                int computeErrorCode = element.computeForecast(rtw, scenarioIndex);
                // The first failing element stops the loop, and later elements are not computed.
                if (computeErrorCode != 0) {
                    printErrorMessage("RssSystem.simulateForecast: Forecast compute failed for element " + element.getName());
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * simulate a forecast with local decisions. All element states are restored first,
     * then each element is computed step by step over the forecast steps, evaluating
     * reservoir rule limits and release decisions at each step.
     *
     * @param rtw RunTimeWindow
     * @param scenarioIndex int
     * @param elements IterationBlock
     * @param useTempState if true use the tempState to set the states (stage and Ad2).
     * if false update the tempState from states(i.e into Ad2 and Ad3).
     * @return int returnStatusCode
     */
    public int simulateForecastWithLocalDecisions(RunTimeWindow rtw, int scenarioIndex, IterationBlock elements, boolean useTempState, int totalDurHours){
        int numElements = elements.getElementCount();
        // A single RunTimeStep is shared by all elements, and its step is set again on every
        // iteration.
        RunTimeStep rts = new RunTimeStep(rtw);
        // Forecast steps start just after the lookback. For example, with 24 lookback steps and 72
        // steps in total, steps 25 through 72 are computed, so stepsToCompute is 48.
        int initTimeStep = rtw.getNumLookbackSteps() + 1;
        int runDurTimeSteps = rtw.getNumSteps();
        int stepsToCompute = runDurTimeSteps - initTimeStep + 1;

        // Every element is restored in this separate pass before any element computes a step.
        for (int elementIndex = 0; elementIndex < numElements; elementIndex++) {
            Element element = elements.getElement(elementIndex);

            if (element != null) {
                currentStep = new RunTimeStep(rtw);
                currentStep.step = rtw.getNumLookbackSteps();

                if (useTempState) {
                    element.restoreElementState(0);
                } else {
                    element.restoreElementState(4);
                }
            }
        }

        for (int elementIndex = 0; elementIndex < numElements; elementIndex++) {
            Element element = elements.getElement(elementIndex);

            if (element != null) {

                // Each element runs through all forecast steps before the next element starts.
                for (int timeStepIndex = initTimeStep; timeStepIndex <= runDurTimeSteps; timeStepIndex++) {

                    // Cancellation is checked before every step, and the method returns 50 with
                    // some elements already computed.
                    if (computeCanceled) {
                        printMessage("Compute Canceled");
                        return 50;
                    }

                    rts.setStep(timeStepIndex);
                    // At each step, rule limits are evaluated first, then release decisions are
                    // updated, and then the step is computed.
                    if(element instanceof ReservoirElement) {
                        ReservoirElement res = (ReservoirElement)element;
                        // A ReservoirElement here must have a ReservoirOp, because the result is
                        // used without a null check.
                        ReservoirOp resOp = res.getReservoirOp(false);
                        resOp.evaluateRuleLimits(rts, 0);
                    }
                    if (element instanceof ReleaseElement) {
                        ReleaseElement res = (ReleaseElement)element;
                        res.updateDecisions(rts, 0);
                    }

                    int computeErrorCode = element.computeForecastStep(rts);

                    // The first failing step stops the compute and returns 1. Later steps and
                    // elements are not computed.
                    if (computeErrorCode != 0) {
                        printErrorMessage("RssSystem.simulateForecastWithLocalDecisions: Forecast compute failed for element " + element.getName());
                        return 1;
                    }
                }

                // Progress is added once per non-null element. For example, with 48 steps and
                // totalDurHours of 96, each element adds 0.5. The run must be set before this
                // method is called.
                double progFractionComplete = (double) stepsToCompute/ (double) totalDurHours;
                run.incrementComputeProgress(progFractionComplete);
            }
        }

        return 0;
    }


    /**
     * Set the operations
     *
     * @param operations Operations
     */
    public void setOperations(Operations operations) {
        this.operations = operations;
    }

    /**
     * Set the TSDataSet used for input.
     * @param tsSet _tsDataSet
     */
    public void setInputTSDataSet(TSDataSet tsSet) {
        tsDataSet = tsSet;
    }

    public TSDataSet getInputTSDataSet() {
        return tsDataSet;
    }

    /**
     * Getter for the GVDataSet used for compute input.
     *
     * @return GVDataSet
     */
    public GVDataSet getInputGvDataSet() {
        return gvDataSet;
    }

    public GVDataSet getOutputGVDataSet() {
        return gvSecondDataSet;
    }

    /**
     * Set the output TSDataset.
     *
     * @param tsSet _outputTSDataSet
     */
    public void setOutputTSDataSet(TSDataSet tsSet) {
        outputTSDataSet = tsSet;

    }

    /**
     * Getter for output TSDataset used for compute
     * output.
     *
     * @return _outputTSDataSet
     */
    public TSDataSet getOutputTSDataSet() {
        return outputTSDataSet;
    }

    /**
     * Returns null if the name of the RssNode is null
     * or otherwise not found.
     *
     * @param name String
     * @return RssNode
     */
    public RssNode findNode(String name) {

        // A null or empty name returns null without scanning the nodes.
        if (name == null || name.length() == 0) {
            return null;
        }
        int num = _nodeVector.size();

        // When several nodes share a name, the first one in _nodeVector is returned.
        for (int i = 0; i < num; i++) {
            RssNode node = (RssNode) _nodeVector.elementAt(i);

            if (node != null) {
                if (name.equals(node.getName())) {
                    return node;
                }
            }
        }

        return null;
    }

    /**
     *
     * Returns the RssNode with the given index, or null if
     * not found. Found nodes are cached by index.
     *
     * @param index int
     * @return RssNode
     */
    public RssNode getNode(int index) {
        // A cached node is returned without checking _nodeVector. A node removed or re-indexed
        // later is still found here.
        RssNode node = (RssNode) nodesByIndex.get(index);
        if (node != null) {
            return node;
        }
        // Misses are not cached, so each miss scans the whole vector. When several nodes share an
        // index, the first one wins.
        int num = _nodeVector.size();
        for (int i = 0; i < num; i++) {
            node = (RssNode) _nodeVector.elementAt(i);
            if (node != null) {
                if (node.getIndex() == index) {
                    nodesByIndex.put(index, node);
                    return node;
                }
            }
        }

        return null;
    }

    /**
     * Opens a file and reads it into this instance.
     *
     * @param id Identifier
     * @return boolean
     */
    @Override
    public boolean readFile(Identifier id) {
        HecFile f = id.getFile();

        java.util.logging.Logger.getLogger(RssSystem.class.getName()).info("opening file " + f.getName());

        // Per-read state is reset so that indices and the conversion flag do not carry over from
        // an earlier read.
        elementIndices.clear();
        conversionOccurred = false;

        boolean rval;

        try {
            BufferedReader reader = f.getBufferedReader();
            HecAsciiDeserializer dser = new HecAsciiDeserializer(reader);

            // These mappings let stored class names resolve to current classes. For example, a
            // stored WaterControlDevice is read as a GatedIntakeControlDevice.
            dser.addClassMapping("hec.model.TSRecordProxy", TSRecordProxy.class.getName());
            dser.addClassMapping("hec.model.TSDataSet", TSDataSet.class.getName());
            dser.addClassMapping("hec.rss.model.WaterControlDevice", GatedIntakeControlDevice.class.getName());

            // baseDirectory is set only for the duration of deserialization and is cleared once
            // deserializeObject returns.
            baseDirectory = RMAIO.getDirectoryFromPath(id.getPath());
            dser.setDssFileManager(getDSSFileManager());
            dser.setFileManager(getFileManager());
            dser.setWorkspacePath(baseDirectory);
            rval = dser.deserializeObject(this);
            baseDirectory = null;
            description = null;
            reader.close();
        } catch (IOException e) {
            printErrorMessage("Failed to open file " + id.getPath());
            return false;
        }

        // Loading clears the modified flag, so only the upgrade steps below mark the network as
        // modified.
        setModified(false);

        // A failed deserialization is reported but does not stop the upgrades. The method still
        // returns false at the end.
        if (!rval) {
            printErrorMessage("Failed to correctly read file " + id.getPath());
        }

        // Any version other than 2029 is flagged as converted, including a version newer than
        // 2029.
        if (_version != 2029) {
            String message = "\nNetwork " + this.getDisplayName()
                    + " marked as modified.  The network was created in an earlier version and will be converted to the latest version.";
            printMessage(message);
            System.out.println(message);
            conversionOccurred = true;
        }
        
        // The upgrade steps are chained in ascending version order, and each one applies to every
        // file older than its threshold. A very old file passes through every step in turn, and
        // each step sees the result of the steps before it.
        if (_version < 1000) {
            removeOldOutflowNaming();

            // mark modified to ensure these settings are
            // saved
            setModified(true);

        }

        if (_version < 1001) {
            addSpaceBeforeTailwater();
            setModified(true);
        }

        if (_version < 1002) {
            renameDiversionNode();
            // mark modified to ensure these settings are
            // saved
            setModified(true);

        }

        // Files below 1003 are rejected only after the steps for versions below 1000, 1001 and
        // 1002 have already run on them. The method then returns without wiring the downstream ops
        // or the hydropower rules.
        if (_version < 1003) {
            printErrorMessage("RssSystem.readFile: This data set is too old to be opened directly with current version of PriroVan");
            printErrorMessage("Please open and save this data set with version 2.0 or earlier of PriroVan before opening with the current version.");
            return false;
        }

        if (_version < 1004) {
            generateReservoirOp();
        }

        if (_version < 1004) {
            replaceNodeObjects();
        }

        if (_version < 1006) {
            renameStorElevTSProxies();
        }

        if (_version < 1007) {
            renameSpillTSProxies();
        }

        if (_version < 1008) {
            convertRoutingFunctionsToWatershedUnits();
        }

        if (_version < 1011) {
            renameDamElementChildren();
        }

        if (_version < 1012) {
            renameResChildrenUpNodes();
        }

        if (_version < 1013) {
            convertResSysOps();
        }

        if (_version < 1014) {
            convertOldRoutingFunctions();
        }

        if (_version < 1015) {
            addOutputFlowProxyToLocalFlowNodes();
        }

        if (_version < 1016) {
            updatePowerPlantFlows();
        }

        if (_version < 1017) {
            updateRuleRefTables();
        }

        // Rule conversion is skipped when the system property PriroVan.noOpRuleConversion is "true".
        // The network is marked modified only if convertRules reports a change.
        if (_version < 1018 && !Boolean.getBoolean("PriroVan.noOpRuleConversion")) {
            if (convertRules()) {
                setModified(true);
            }
        }


        if (_version < 1019) {
            renameDamElements();
        }

        if (_version < 1022) {
            this.updateZoneFunction();
        }
        if (_version < 1023) {
            updateIfBlockNames();
        }

        // These two conversions run for every file, whatever its version, so they must leave
        // already-converted data unchanged.
        updateReachElementRoutingToTimeStep();
        updateDiversionAndDivertedOutletElementsToTimeStep();

        if (_version < 1027) {
            updateVerticalDatum();
        }

        if (_version < 1028) {
            // This sets the _modified field directly, as well as forceModified.
            forceModified = true;
            _modified = true;
        }

        if (_version < 1030) {
            createDefaultDiversionOps();
        }

        // The threshold 3005 is above 2029, so resetParentElement runs for every file below 3005,
        // including files already at 2029.
        if (_version < 3005) {
            resetParentElement();
        }

        cleanVectors();

        // give each downstream op a reference to this system
        if (_downstreamOpTable != null) {
            Enumeration<Integer> e1 = _downstreamOpTable.keys();
            while (e1.hasMoreElements()) {
                Integer k = e1.nextElement();
                DownstreamOp downstreamOp = (DownstreamOp) _downstreamOpTable.get(k);
                downstreamOp.setSystem(this);
            }
        }

        if (_systemHydropowerRuleTable != null) {
            Collection collection = _systemHydropowerRuleTable.values();

            for (Iterator it = collection.iterator(); it.hasNext();) {
                SystemHydropowerRule rule = (SystemHydropowerRule)it.next();
                rule.setSystem(this);
            }
        }

        updateTSProxyList();
        // Reservoir segments are updated after the time-series proxy list has been rebuilt.
        Vector ress = getElementVectorByClass(ReservoirElement.class.getName());
        if (ress != null) {
            for (int i = 0; i < ress.size(); i++) {
                ReservoirElement res = (ReservoirElement) ress.get(i);
                res.updateSegments();
            }
        }
        return rval;
    }

    /**
     * creates default diversion ops once per diversion element at upgrade to v1030
     */
    private void createDefaultDiversionOps() {
        Vector diversionVec = getElementVectorByClass(DiversionElement.class);
        for (int i = 0, n = diversionVec.size(); i < n; ++i) {
            DiversionElement diversion = (DiversionElement) diversionVec.get(i);
            // updateOperations is called once for each diversion element.
            diversion.updateOperations(this);
        }
    }

    private void updateReachElementRoutingToTimeStep() {
        Vector elementsRoutingToTimestep = getElementVectorByClass(ReachElement.class);
        for (Iterator elementsRoutingToTimestep1 = elementsRoutingToTimestep.iterator(); elementsRoutingToTimestep1.hasNext();) {
            ReachElement element = (ReachElement) elementsRoutingToTimestep1.next();
            Duration[] definedTimeStepDurations = element.getDefinedTimeStepDurations();
            // a reach with no time step functions gets its single routing function
            // for all time steps, if that function exists
            boolean usesOtherPropertyDeltaVersionThatHasBeenInstantiated = definedTimeStepDurations == null || definedTimeStepDurations.length == 0;
            Function f;
            // A reach that already defines time step durations is left unchanged, which makes this
            // conversion repeatable.
            if (usesOtherPropertyDeltaVersionThatHasBeenInstantiated && (f = ((Element)element).getFunction()) != null) {
                element.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(),f);
            }
        }
    }

    public void updateDiversionAndDivertedOutletElementsToTimeStep(){
        Vector diversionElements = getElementVectorByClass(DiversionElement.class);

        for (Iterator it = diversionElements.iterator(); it.hasNext();) {
            DiversionElement diversionElement =  (DiversionElement) it.next();
            diversionElement.convertRoutingElement();
        }

        Vector reservoirElements = getElementVectorByClass(ReservoirElement.class);
        for (Iterator it = reservoirElements.iterator(); it.hasNext();) {
            Element reservoirElement =  (Element) it.next();
            int childElementCount = reservoirElement.getChildElementCount();

            for (int i = 0; i < childElementCount; i++) {
                Element childElementAt = reservoirElement.getChildElementAt(i);
                if (childElementAt instanceof DivertedOutletElement) {
                    DivertedOutletElement divertedOutletElement = (DivertedOutletElement) childElementAt;
                    divertedOutletElement.convertRoutingElement();
                }
            }
        }
    }

    private void updateVerticalDatum() {
        Vector resVec = getElementVectorByClass(ReservoirElement.class.getName());
        for (Object o : resVec) {
            ReservoirElement iRes = (ReservoirElement) o;
            VerticalDatumSettings vd = iRes.getVerticalDatumSettings();
            // Only an OTHER datum with a zero shift and a local name of "Undef", in any letter
            // case, is reset. The local name must not be null.
            if (VerticalDatumType.OTHER.equals(vd.getType()) && vd.getLocalShiftToNAVD88() == 0 && vd.getLocalName().equalsIgnoreCase("Undef")) {
                vd.setType(VerticalDatumType.UNSPECIFIED);
                vd.setLocalName("");
            }
        }
        Vector junctionElements = getElementVectorByClass(JunctionElement.class.getName());
        for (Object o : junctionElements) {
            Element jEl = (Element) o;
            // A junction element's function must be a Junction.
            Junction junction = (Junction) jEl.getFunction();
            VerticalDatumSettings vd = junction.getVerticalDatumSettings();
            if (VerticalDatumType.OTHER.equals(vd.getType()) && vd.getLocalShiftToNAVD88() == 0 && vd.getLocalName().equalsIgnoreCase("Undef")) {
                vd.setType(VerticalDatumType.UNSPECIFIED);
                vd.setLocalName("");
            }
        }
    }

    private void updateIfBlockNames(){
        Vector reservoirElements = getElementVectorByClass(ReservoirElement.class);
        Map<String,Set<ConditionalBlock>> nameToBlocks = new HashMap<String,Set<ConditionalBlock>>();
        boolean changed = false;
        for(int i = 0; i < reservoirElements.size(); i++){
            ReservoirElement element = (ReservoirElement)reservoirElements.get(i);
            ReservoirOp resOp = element.getReservoirOp();
            if(resOp != null){
                System.out.println("updateIfBlockNames:processing reservoir "+element.getName());
                // The map is cleared for each reservoir, so blocks are grouped by name only within
                // one ReservoirOp.
                nameToBlocks.clear();
                List conditionalBlocks = resOp.getConditionalBlocks();
                ConditionalBlock cb;
                //add the IfBlocks for each name to the map, this will group them by name
                for(int j = 0; j < conditionalBlocks.size();j++){
                    cb = (ConditionalBlock)conditionalBlocks.get(j);
                    if ( cb != null){
                        addConditionalBlockToMap(cb,nameToBlocks);
                    }
                }
                //now run through the conditional blocks and find nested conditionalBlocks and add them to the map
                for(int j = 0; j < conditionalBlocks.size(); j++){
                    cb = (ConditionalBlock)conditionalBlocks.get(j);
                    List conditionals = cb.getConditionals();
                    for(int k = 0; k < conditionals.size(); k++){
                        RssConditional cond = (RssConditional)conditionals.get(k);
                        getIfBlocks(cond,nameToBlocks,resOp);
                    }
                }
                // Indexes are made unique before any block is renamed or added to the op.
                updateConditionalBlockIndexes(nameToBlocks,resOp);
                //now run through the map again and set list of conditional blocks
                Collection values = nameToBlocks.values();
                Iterator iter = values.iterator();
                List addList = new ArrayList();
                while(iter.hasNext()){
                    Set set = (Set)iter.next();
                    Iterator set_iter = set.iterator();
                    addList.clear();
                    while(set_iter.hasNext()){
                        ConditionalBlock tmpCB = (ConditionalBlock)set_iter.next();
                        ConditionalBlock cBlock = resOp.getConditionalBlock(tmpCB.getName());
                        // This is an identity comparison. A different block with the same name as
                        // one already in the op is still added.
                        if ( cBlock != null && cBlock == tmpCB) {
                            //we already have it in the resOp don't need to add it
                            continue;
                        }
                        addList.add(tmpCB);
                        changed = true;
                    }
                    //if there is more than one block with this name then append a number to the name of
                    //each block.
                    if(set.size() > 1){
                        int index = 1;
                        Iterator setIter = set.iterator();
                        while(setIter.hasNext()){
                            ConditionalBlock tmpCb = (ConditionalBlock)setIter.next();
                            String name = tmpCb.getName();
                            tmpCb.setName(name + " ("+index++ + ")");
                            System.out.println("updateIfBlockNames:changed If Block name from "+ name + " @"+System.identityHashCode(tmpCb)+" to "+tmpCb.getName());
                            changed = true;
                        }
                    }
                    //now add the blocks to the reservoir op, keeping their indexes
                    for(int j = 0; j < addList.size(); j++){
                        cb = (ConditionalBlock)addList.get(j);
                        System.out.println("updateIfBlockNames:adding "+cb.getName()+" to ReservoirOp "+resOp.getName());
                        // The index is read before the add and set back afterwards, so the block
                        // keeps the index given by updateConditionalBlockIndexes.
                        int index = cb.getIndex();
                        resOp.addConditionablock(cb);
                        cb.setIndex(index);
                    }
                }
                // This iterates the list obtained before any blocks were added, so added blocks
                // are not passed to replaceConditionalBlockWithRef here.
                for(int j = 0; j < conditionalBlocks.size(); j++){
                    cb = (ConditionalBlock)conditionalBlocks.get(j);
                    replaceConditionalBlockWithRef(cb);
                }
            }
        }
        if(changed){
            setModified(changed);
        }
    }

    /** make sure all IfBlock indexes in the map are unique, then reset the
     * conditional block references in the zones
     */
    private void updateConditionalBlockIndexes(Map<String,Set<ConditionalBlock>> nameToBlocks, ReservoirOp resOp){
        Map<Integer,List<ConditionalBlock>> idToBlock = new HashMap<Integer,List<ConditionalBlock>>();
        Collection values = nameToBlocks.values();
        Iterator iter = values.iterator();
        List<OpSet> opSetList = resOp.getOperationSets();
        OpSet set;
        // This first pass only logs references whose block cannot be retrieved. It changes
        // nothing.
        for(int i =0; i < opSetList.size();i++){
            set = opSetList.get(i);
            if(set != null){
                Vector zones = set.getZoneVector();
                for(int j = 0; j < zones.size(); j++){
                    StorageZone zone = (StorageZone)zones.get(j);
                    if(zone != null){
                        List conditionalBLockRefs = zone.getConditionalBlockRefs(null);
                        for(int k= 0; k < conditionalBLockRefs.size(); k++){
                            ConditionalBlockRef ref = (ConditionalBlockRef)conditionalBLockRefs.get(k);
                            if(ref == null){
                                continue;
                            }
                            ConditionalBlock conditionalBlock = ref.getConditionalBlock();
                            if(conditionalBlock == null){
                                String msg = "updateConditionalBlockIndexes:WARNING: failed to retrieve ConditionalBLock for "+ref.getName()+
                                " Index:"+ref.getConditionalBlockId()+" reservoirop:"+set+" ZoNe:"+zone;
                                System.out.println(msg);
                            }
                        }
                    }
                }
            }
        }

        while(iter.hasNext()){
            Set set1 = (Set)iter.next();
            Iterator set1Iter = set1.iterator();
            while(set1Iter.hasNext()){
                ConditionalBlock ifBlock = (ConditionalBlock)set1Iter.next();
                List blocks = idToBlock.get(ifBlock.getIndex());
                if(blocks == null){
                    blocks = new ArrayList();
                    idToBlock.put(ifBlock.getIndex(), blocks);
                }
                blocks.add(ifBlock);
            }
        }

        Collection blockList = idToBlock.values();
        iter = blockList.iterator();
        boolean changed = false;
        while(iter.hasNext()){
            List blocks = (List)iter.next();
            //keep the first block with each index and give the others new indexes
            for(int i = 1; i < blocks.size(); i++){
                //get a new index
                int index = resOp.nextConditionalBlockIndex();
                ConditionalBlock cBlock = (ConditionalBlock)blocks.get(i);
                int oldIndex = cBlock.getIndex();
                cBlock.setIndex(index);
                System.out.println("updateConditionalBlockIndexes:set new index on conditionalBlock "+cBlock+ " old:"+oldIndex+" new:"+index);
                changed = true;
            }
        }

        if(changed){
            setModified(changed);
        }
        //reset the conditional block references in each zone
        for(int i =0; i < opSetList.size();i++){
            set = opSetList.get(i);
            if(set != null){
                Vector zones = set.getZoneVector();
                for(int j = 0; j < zones.size(); j++){
                    StorageZone zone = (StorageZone)zones.get(j);
                    if(zone != null){
                        List conditionalBLockRefs = zone.getConditionalBlockRefs(null);
                        for(int k= 0; k < conditionalBLockRefs.size(); k++){
                            ConditionalBlockRef ref = (ConditionalBlockRef)conditionalBLockRefs.get(k);
                            if(ref == null){
                                continue;
                            }
                            // References are refreshed only after reindexing, so that they resolve
                            // against the new indexes.
                            ref.updateReference();
                            updateConditionalBlockRefs(ref);
                        }
                    }
                }
            }
        }
        //get the conditionalBlocks again so that the cached list will be updated.
        resOp.getConditionalBlocks();
    }

	/** Check all ConditionalBlockRefs recursively.  Hit a leaf, update the reference. **/
	private void updateConditionalBlockRefs( ConditionalBlockRef cbRef )
	{
		ConditionalBlock cBlock;
		if( ( cBlock = cbRef.getConditionalBlock() ) != null)
		{
			List conditionals = cBlock.getConditionals();
			
			for ( int i = 0; i < conditionals.size(); ++i )
			{
				RssConditional conditional = ( RssConditional ) conditionals.get(i);
				
				List cbRefs = conditional.getConditionalBlockRefs(null);
				
				for ( int j = 0; j < cbRefs.size(); ++j )
				{
					ConditionalBlockRef tcbRef = ( ConditionalBlockRef ) cbRefs.get(j);
							
					tcbRef.updateReference( ); //try and update this reference
					
					//recurse
					this.updateConditionalBlockRefs( tcbRef );
				}				
			}
		}
	}
	
	/**
	 * This collects every ConditionalBlock under ifCon, including nested ones, grouped by block
	 * name. Several distinct blocks may share a name.
	 */
	private void getIfBlocks( RssConditional ifCon, Map<String, Set<ConditionalBlock>> iFBlocks, ReservoirOp resOp)
	{
		List ihfBlocks = ifCon.getConditionalBlocks(null);
		
		for ( int i = 0; i < ihfBlocks.size(); ++i )
		{
			Object ihfBlock = ihfBlocks.get(i);
			
			if ( ihfBlock instanceof ConditionalBlock )
			{ 
				ConditionalBlock condBlock = ( ConditionalBlock ) ihfBlock;
				
			    // Add the ConditionalBlock to the map of conditional blocks
				addConditionalBlockToMap( condBlock, iFBlocks );
				
				List conditionals = condBlock.getConditionals();
				
				for( int j = 0; j < conditionals.size(); ++j )
				{
				    RssConditional subIf = (RssConditional) conditionals.get(j);
					
					// Get the sub Ifs
					getIfBlocks( subIf, iFBlocks, resOp );
				}
			}
		}
	}

	/**
	 * Each nested block is swapped for a reference wrapping the same object, and the recursion
	 * continues into that object. Entries that are not ConditionalBlocks are left as they are.
	 */
	private void replaceConditionalBlockWithRef( ConditionalBlock cBlock )
	{
		List conditionals = cBlock.getConditionals();
		
		for ( int i = 0; i < conditionals.size(); ++i )
		{
			RssConditional conditional = ( RssConditional ) conditionals.get(i);
			
			List conditionalBlocks = conditional.getConditionalBlocks( null );
		
			//found a subobject, cast and recurse.
			for ( int j = 0; j < conditionalBlocks.size(); ++j )
			{
								
				Object object = conditionalBlocks.get(j);
				
				if ( object instanceof ConditionalBlock ) //recurse
				{ 
					ConditionalBlock subCBlock = ( ConditionalBlock ) object;
					
					//Create a reference to the object and replace it
					
					conditional.updateConditionaBlockWithRef( subCBlock, new ConditionalBlockRef( conditional, subCBlock ) );
					
					//Recurse
					this.replaceConditionalBlockWithRef( subCBlock );
				}
			}
		}
	}

	/**
	 * Adds the conditionalBlock to the map of conditionalBlocks
	 */
	private void addConditionalBlockToMap( ConditionalBlock conditionalBlock, Map<String, Set<ConditionalBlock>> map )
	{
	    Set cbSet = (Set) map.get( conditionalBlock.getName() );
	    
	    // The set is created on the first block of a given name. LinkedHashSet keeps discovery
	    // order and drops a block already added.
	    if ( cbSet == null )
	    {
	        cbSet = new LinkedHashSet();
	        map.put( conditionalBlock.getName(), cbSet );
	    }
	    
        cbSet.add( conditionalBlock );
	}
	
	@Override
	public boolean writeFile(Identifier identifier)
	{
		if(getReadOnly())
		{
        	System.out.println("File " + identifier.getFile().getPath() + " is marked readonly");
	    	return false;
        }

		// determine if there are any updates based on version number
		List<NetworkMigration> conversions = getRssSystemUpdates( this._version );
 
		// perform pre write updates to the network
		Map preWrite = preWriteUpdates( identifier, conversions );

		// The migration list and the pre-write keys are both built from the old _version before
		// this overwrite, so the saved object carries the new version while the migrations still
		// see the version the file was loaded with.
		this._version = 2029;		
		
		super.writeFile(identifier);
		
		HecFile recFile = identifier.getFile();
		
		System.out.println("writing " + recFile.getPath());
		 
		String version = getPriroVanVersionStamp();
		if( version != null)
		{
			this._prirovanVersion = version;	
		}
            
		// Reloading is blocked while the file and the op tables are written, and re-enabled in the
		// finally block below.
		setReloadOk(false);

		BufferedWriter bwr = null;
		
		try
		{
			bwr = recFile.getBufferedWriter();
			
			if(bwr == null)
			{
				return false;
			}
			
			bwr.write("System Name=" + getName());
			bwr.newLine();
			bwr.newLine();
			
			int pos;
			
			// This derives the companion DSS name from the save path, e.g. "net.rss" gives
			// "net.dss". If the path has no dot, description keeps its current value.
			if ( (pos = recFile.getPath().lastIndexOf(".")) >=0 )
			{
				String tmp = recFile.getPath().substring(0, pos);
				description = tmp.concat( ".dss" );
			}
			HecAsciiSerializer serializer = new HecAsciiSerializer(bwr);
			
			baseDirectory = RMAIO.getDirectoryFromPath(identifier.getPath());
			serializer.setWorkspacePath(baseDirectory);
			
			serializer.setFileManager(getFileManager());
			serializer.setDssFileManager(getDSSFileManager());
			
			boolean serialized = serializer.serializeObject(this);

			// A failed serialization is only reported. The method still saves the reservoir and
			// system ops and returns true.
			if (!serialized )
			{
				printErrorMessage("Failed to save " + getName() + " to file " + recFile.getPath() );
			}
			
			// baseDirectory and description are transient and are set only while this object is
			// serialized, so they are cleared straight after.
			baseDirectory = null;
			description = null;
		}
		catch (IOException e)
		{
			//Error opening the file, bail
			String message = "Failed to open file " + identifier.getPath();
			this.printMessage(message);
			
			return false;
		}
		
		// save all reservoir elements
		ReservoirElement resElement;
		ReservoirOp resOp;
		int indexiii = 0;
		
		// for each reservoir element
		for ( ; indexiii<_elementVector.size(); ++indexiii)
		{
			Object element = _elementVector.get(indexiii); 
			if ( element instanceof ReservoirElement )
			{	
				resElement = (ReservoirElement)element;
				resOp = resElement.getReservoirOp();
				saveReservoirOp( resOp, resElement._resOpDbfId );
			}
		}
		
		// save reservoir system operations 
		if ( pendingSysOps != null )
		{
			for ( int index = 0; index < pendingSysOps.size(); ++index )
			{
				ReservoirSysOp sysOp = (ReservoirSysOp)pendingSysOps.get(index);
				saveReservoirSysOp( sysOp, sysOp.getIndex() );
			}
		}
		
		// delete old reservoir operations that were deleted
		deleteReservoirOps ( elementIndices );
		deleteReservoirSysOps( deletedReservoirSysOpIds );
		
		// flush and close the output stream
		try
		{
			bwr.flush();
			bwr.close();
		}			
		catch(Exception e)
		{
			System.out.println("An error occured trying flush/close the output stream");
			System.out.println(e.getMessage());
			e.printStackTrace();				
		} 
		finally
		{
			// The finally block clears modified and conversionOccurred and allows reload even when
			// flush or close fails.
			this.setModified( false );
			setReloadOk(true);
			conversionOccurred = false;
		}
		
		// perform after write updates
		postWriteUpdates( preWrite, conversions );

		return true;
	}
		
	private String getPriroVanVersionStamp()
	{
		return VersionUtilities.getApplicationVersion( RSS.class );
	}
		
	private Map<String, String> preWriteUpdates( Identifier identifier, List<NetworkMigration> networkIds )
	{
		// This is never null; it stays empty unless forceModified is set.
		Map preWriteKeys = new LinkedHashMap<String, String>();
		if( forceModified )
		{			
			// These values are recorded before the write changes them, so each migration can
			// compare the old path and version against the new ones in postWrite.
			preWriteKeys.put( "getPath", _identifier.getPath() );
			
			preWriteKeys.put( "_version", Integer.toString( _version ) );
			
			for( NetworkMigration netId : networkIds )
			{
				netId.preWrite( this, preWriteKeys );
			}
		}
		
		return preWriteKeys; 
	}
	
	/**
     * check network file for pre-version updates
     * 
     * @param version version number
     * @return list of migrations to apply
     */
    private List<NetworkMigration> getRssSystemUpdates( int version )
    {
    	List<NetworkMigration> networkIds = new ArrayList<NetworkMigration>();
    	
    	if( V1028Migration.isPreVersion1028( version) )
    	{
    		networkIds.add( new V1028Migration() );
    	}
    	
        return networkIds;
    }
    
	private void postWriteUpdates( Map<String, String> preWriteMap, List<NetworkMigration> networkIds )
	{	
		if( forceModified && ( preWriteMap != null ) )
		{		
			for( NetworkMigration netId : networkIds )
			{
				netId.postWrite( this, preWriteMap );
			}
			
			// reset flag
			forceModified = false;
		}
	}
    
    public int getVersion()
    {
    	return this._version;
    }

    public String getLastSavedInPriroVanVersion()
    {
    	// A system that was never stamped with a version reports "unknown".
    	if( this._prirovanVersion != null )
    	{
    		return this._prirovanVersion;
    	}
    	else
    	{
    		return "unknown";
    	}
    }
	
	private boolean convertRules()
	{
		Vector reservoirElements = getElementVectorByClass(ReservoirElement.class );
		
		// A system with no reservoir elements reports no change.
		if ((reservoirElements == null) || (reservoirElements.size() == 0))
		{
			return false;
		}

		// This refreshes the time-series proxies first, because the elevation and inflow
		// conversions look up record proxies on storage elements.
		updateTSProxyList();
		
		boolean modified = false;
				
		for( int index = 0; index < reservoirElements.size(); index++ )
		{
				ReservoirElement reservoirElement = 
					(ReservoirElement)reservoirElements.get(index);
		
				ReservoirOp resOp = reservoirElement.getReservoirOp();
				
				if (resOp != null)
				{
					Vector controllers = resOp.getControllers();

					int controllerCount = controllers.size();

					for (int k = 0; k < controllerCount; ++k )
					{
						OpController controller = (OpController)controllers.get(k);
						
						// A failure converting one controller is logged and the remaining
						// controllers are still converted.
						try
						{
							boolean converted = convertRules(controller._ruleTable);
							if (converted)
							{
								modified = true;
							}
						}
						catch (Exception e)
						{
							System.out.println( "convertRules:Error converting rules for "+controller);
							e.printStackTrace( System.out );
						}
						
					}
				}
		}
			
		return modified;
	}

	private boolean convertRules(Map rules)
	{
		if (rules == null)
		{
			return false;
		}
		
		Set keys = rules.keySet();
		
		Iterator iter = keys.iterator();
		
		boolean changed = false;
		
		List ruleIndicesToRemove = new ArrayList();
		// The keys are copied first so that only rules present at the start are visited, while
		// values are replaced with rules.put.
		List keysList = new ArrayList();
		
		for (; iter.hasNext(); )
		{
			keysList.add(iter.next());
		}
		
		
		for (int i = 0; i < keysList.size(); ++i)
		{
				
			intContainer key = (intContainer)keysList.get(i);
				
			OpRule currentRule = (OpRule)rules.get(key);
				
			if (currentRule instanceof SpecFlowOpRule)
			{
				System.out.println("convertRules: converting Specified Flow Rule "+
						currentRule.getName());
				
				SpecFlowOpRule oldRule = (SpecFlowOpRule)currentRule;
					
				// Each replacement keeps the old name, description, index and controller so that
				// references by index still resolve to the new rule.
				ReleaseFuncOpRule newRule = new ReleaseFuncOpRule(
					currentRule.getName());
				newRule.setDescription(currentRule.getDescription());
				newRule.setIndex(currentRule.getIndex());
				newRule.setController(currentRule.getController());
				
				newRule.setTimeInterpolationType(oldRule.getInterpolationType());
				
				newRule.setSeasonalRecord(oldRule.getSeasonalRecord());
				newRule.setIndependentVariable(new IndependentVariable(1));
		
				// Rise/fall settings carry over only when the old condition is both valid and
				// enabled.
				if (oldRule.riseFallConditionIsValid() && 
						oldRule.getEnableRiseFallCondition())
				{
					newRule.setEnableRiseFallCondition(true);
					newRule.setRiseFallCondition(oldRule.getRiseFallCondition());
					newRule.setRiseFallTolerance(oldRule.getRiseFallTolerance());
					newRule.setParameterType(oldRule.getParameterType());
					newRule.setAveragingPeriod(oldRule.getAveragingPeriod());
				}
				
				DayOfWeekMultiplier oldMultiplier = oldRule.getMultiplier();
				
				// A null or default-valued multiplier turns the day-of-week multiplier off rather
				// than copying defaults.
				if (oldMultiplier == null || oldMultiplier.isDefaults())
				{
					newRule.setUseDayOfWeekMultiplier(false);
				}
				else
				{
					newRule.setUseDayOfWeekMultiplier(true);
					newRule.setMultiplier(oldMultiplier);
				}
				
				rules.put(key, newRule);
			}
			else if (currentRule instanceof ElevReleaseOpRule)
			{
				System.out.println("convertRules: converting Elevation Release Rule "+
						currentRule.getName());
				
				ElevReleaseOpRule oldRule = (ElevReleaseOpRule)currentRule;
				
				ReleaseFuncOpRule newRule = new ReleaseFuncOpRule(
					currentRule.getName());
				newRule.setDescription(currentRule.getDescription());
				newRule.setIndex(currentRule.getIndex());
				newRule.setController(currentRule.getController());


				IndependentVariable independentVariable = new
					IndependentVariable(2);
		
				ReservoirElement element = (ReservoirElement)oldRule.getOperationsElement();
				Element storageElement = element.getStorageElement();

				ModelVariable modelVariable = RssModelVariableSet.getModelVariable(RssModelVariableConstants.VID_POOL_ELEV);
				
				independentVariable.setModalVariableInfo(
					((RssTSLocationObject)storageElement.getFunction()).getTSRecordProxy(RssModelVariableConstants.VID_POOL_ELEV),
					storageElement,
					modelVariable);
		
				independentVariable.setTimeSeriesOptions(1, 0.0, 0.0);
				newRule.setIndependentVariable(independentVariable);

				newRule.setTimeInterpolationType(oldRule.getInterpolationType());
				newRule.setLimitType(oldRule.getLimitType());

				PairedValues elevtionRelease = oldRule.getElevationRelease();
				// This sets the interpolation type on the old rule's own PairedValues object
				// before wrapping it.
				elevtionRelease.setInterpolationType(oldRule.getInterpolationType());
				
				// The single curve is stored as one entry keyed "01Jan" and marked as having no
				// seasonal variation.
				SeasonalPairedValues extendedValues = new SeasonalPairedValues();
				extendedValues.setData(elevtionRelease, "01Jan");
				extendedValues.setHasSeasonalVariation(false);

				newRule.setFunctionRelease(extendedValues); 
		
				if (oldRule.riseFallConditionIsValid() && 
						oldRule.getEnableRiseFallCondition())
				{
					newRule.setEnableRiseFallCondition(true);
					newRule.setRiseFallCondition(oldRule.getRiseFallCondition());
					newRule.setRiseFallTolerance(oldRule.getRiseFallTolerance());
					newRule.setParameterType(oldRule.getParameterType());
					newRule.setAveragingPeriod(oldRule.getAveragingPeriod());
				}
				
				rules.put(key, newRule);
			}
			else if (currentRule instanceof ReleaseFunctionInflowOpRule)
			{
				System.out.println("convertRules: converting Release as a function of Inflow Rule "+
						currentRule.getName());
				
				ReleaseFunctionInflowOpRule oldRule = (ReleaseFunctionInflowOpRule)currentRule;
				
				ReleaseFuncOpRule newRule = new ReleaseFuncOpRule(
					currentRule.getName());
				newRule.setDescription(currentRule.getDescription());
				newRule.setIndex(currentRule.getIndex());
				newRule.setController(currentRule.getController());

				IndependentVariable independentVariable = 
					new IndependentVariable(2);
					
				independentVariable.setTimeSeriesOptions(0, 0.0, 0.0);

				ReservoirElement operationsElement = (ReservoirElement)oldRule.getOperationsElement();
				Element element = operationsElement.getStorageElement();

				ModelVariable modelVariable = RssModelVariableSet.getModelVariable(RssModelVariableConstants.VID_POOL_NETINFLOW);
							
				RssTSLocationObject location = (RssTSLocationObject)element.getFunction(); 

 
				independentVariable.setModalVariableInfo(
					location.getTSRecordProxy(RssModelVariableConstants.VID_POOL_NETINFLOW),
					operationsElement.getStorageElement(),
					modelVariable);
		
				
				newRule.setIndependentVariable(independentVariable);
		
				newRule.setLimitType(oldRule.getLimitType());
				newRule.setTimeInterpolationType(oldRule.getInterpolationType());
				
				if (oldRule.riseFallConditionIsValid() && 
						oldRule.getEnableRiseFallCondition())
				{
					newRule.setEnableRiseFallCondition(true);
					newRule.setRiseFallCondition(oldRule.getRiseFallCondition());
					newRule.setRiseFallTolerance(oldRule.getRiseFallTolerance());
					newRule.setParameterType(oldRule.getParameterType());
					newRule.setAveragingPeriod(oldRule.getAveragingPeriod());
				}
				
				PairedValues functionRelease = oldRule.getReleaseFunction(); 
				functionRelease.setInterpolationType(oldRule.getInterpolationType());
				SeasonalPairedValues extendedValues = new SeasonalPairedValues();
				
				extendedValues.setData(functionRelease, "01Jan");
				extendedValues.setHasSeasonalVariation(false);
				
				newRule.setFunctionRelease(extendedValues);
				
				rules.put(key, newRule);
			}
			else if (currentRule instanceof VariableTSBasedOpRule )
			{
				System.out.println("convertRules: WARNING VariableTSBasedOpRule "+
						currentRule.getName()+ " is being dropped. This rule type is bad.");
				// This rule is not replaced; it is only queued for deletion, but it still counts
				// as a change.
				ruleIndicesToRemove.add(currentRule);
			}
			else if (currentRule instanceof InputTSBasedOpRule )
			{
				System.out.println("convertRules: converting TS Parameter Based Release Rule "+
						currentRule.getName());
				InputTSBasedOpRule oldRule = (InputTSBasedOpRule)currentRule;
				
				ReleaseFuncOpRule newRule = new ReleaseFuncOpRule(
					currentRule.getName());
				newRule.setDescription(currentRule.getDescription());
				newRule.setIndex(currentRule.getIndex());
				newRule.setController(currentRule.getController());
				
				newRule.setLimitType(oldRule.getLimitType());
				
				newRule.setTimeInterpolationType(oldRule.getInterpolationType());
				
				IndependentVariable independentVariable = 
					new IndependentVariable(3);
				
				independentVariable.setTimeSeriesName(oldRule.getParameterName());
				independentVariable.setTimeSeriesOptions(0, 0.0, 0.0);
				newRule.setIndependentVariable(independentVariable);
				
				if (oldRule.riseFallConditionIsValid() && 
						oldRule.getEnableRiseFallCondition())
				{
					newRule.setEnableRiseFallCondition(true);
					newRule.setRiseFallCondition(oldRule.getRiseFallCondition());
					newRule.setRiseFallTolerance(oldRule.getRiseFallTolerance());
					newRule.setParameterType(oldRule.getParameterType());
					newRule.setAveragingPeriod(oldRule.getAveragingPeriod());
				}
				
				PairedValues parameterValueRelease = oldRule.getParameterValueRelease();           
				parameterValueRelease.setInterpolationType(oldRule.getInterpolationType());
				
				SeasonalPairedValues extendedValues = new SeasonalPairedValues();
				
				extendedValues.setData(parameterValueRelease, "01Jan");
				extendedValues.setHasSeasonalVariation(false);
				
				newRule.setFunctionRelease(extendedValues);
				
				rules.put(key, newRule);
			}
			else if (currentRule instanceof FlowLimitOpRule)
			{
				System.out.println("convertRules: converting Flow Limit Rule "+
						currentRule.getName());
				
				FlowLimitOpRule oldRule = (FlowLimitOpRule)currentRule;
				ReleaseFuncOpRule newRule = null;

				OperationsElement element = currentRule.getOperationsElement();
				
				// With no node index (below 0), the rule is replaced in place by a plain release
				// function rule. Otherwise the controller creates a downstream control rule and
				// the old rule is queued for deletion instead of being overwritten in the map.
				if(oldRule.getRssNodeIndex() < 0)
				{
					// Don't link to a Downstream Control Location
					newRule = new ReleaseFuncOpRule(currentRule.getName());
					newRule.setName(currentRule.getName());
					newRule.setIndex(currentRule.getIndex());
					newRule.setController(currentRule.getController());
					rules.put(key, newRule);
				}
				else
				{
					OpController controller = element.getElementOp().getController();
					
					newRule = (ReleaseFuncOpRule) controller.newRule("Downstream Control Function", oldRule.getName(),oldRule.getRssNodeIndex());
					ruleIndicesToRemove.add(oldRule);
				}

				newRule.setDescription(currentRule.getDescription());
				
				IndependentVariable independentVariable = new IndependentVariable(0);
				newRule.setIndependentVariable(independentVariable);
				
				newRule.setLimitType(oldRule.getLimitType());
				newRule.setTimeInterpolationType(oldRule.getInterpolationType());

				DayOfWeekMultiplier oldMultiplier = oldRule.getMultiplier();
				
				if (oldMultiplier == null || oldMultiplier.isDefaults())
				{
					newRule.setUseDayOfWeekMultiplier(false);
				} 
				else
				{ 
					newRule.setUseDayOfWeekMultiplier(true);
					newRule.setMultiplier(oldMultiplier);
				}

				SeasonalRecord seasonalFlow = oldRule.getSeasonalRecord();
				
				newRule.setSeasonalRecord(seasonalFlow);
				if( newRule instanceof DownstreamCntrlOpRule)
				{
					OpController controller = element.getElementOp().getController(); 
					
					DownstreamCntrlOpRule newRule1 = (DownstreamCntrlOpRule) newRule;
					
					newRule1.setDownstreamControlLocationID( oldRule.getRssNodeIndex() );
					
					DownstreamOp downstreamOp = this.getDownstreamOp(newRule1.getDownstreamControlLocationID(), true);
					
					DownstreamOpRule downstreamOpRule = downstreamOp.getDownstreamOpRule(newRule1.getName());
					
					// Update any references to this rule in any op sets.
					int ctrlIndexi = oldRule.getController().getIndex();
					
					Vector opSets = element.getElementOp().getOperationSets();
					
					List refs = null;
					
					for( int j = 0; j < opSets.size(); ++j )
					{
						OpSet opSet = (OpSet)opSets.get(j);
						
						if ( opSet != null )
						{
							refs = new ArrayList();
							
							opSet.getAllRuleRefs(ctrlIndexi, oldRule.getIndex(), refs);
							
							int refListSize = refs.size();  
							
							for (int k = 0; k < refListSize; ++k)
							{
								OpRuleRef ruleRef = (OpRuleRef) refs.get(k);
								
								if (ruleRef != null)
								{
									ruleRef.setRule(newRule);
								}
							}

						}
						
					}

					
					// If no downstream rule with this name exists, the new rule is added as a
					// top-level rule with parent -1. Otherwise it copies the existing rule's child
					// data and records that rule as its parent.
					if( downstreamOpRule == null )
					{
						newRule1.setParentRuleIndex( -1 );
						downstreamOp.addRule( newRule1 );
					}
					else
					{
						downstreamOpRule.copyChildInto( newRule1 );
						newRule1.setParentRuleIndex( downstreamOpRule.getIndex() );
					}
				}
			}
			else
			{
				// rule type needs no conversion
				continue;
			}
			// This is reached for every converted or dropped rule type. Unhandled types skip it
			// through continue.
			changed = true;
		}
		
		// Removal is deferred until after the loop so deleteOpRule never changes the rule table
		// while it is being walked. The list holds rule objects, not indices.
		for (int i = 0; i < ruleIndicesToRemove.size(); i++)
		{
			OpRule ruleToRemove = (OpRule)ruleIndicesToRemove.get(i);
			OperationsElement element = ruleToRemove.getOperationsElement();
			element.getElementOp().deleteOpRule(ruleToRemove);
		}
		
		return changed;
	}

    /**
     * Renumbers this system's reservoir system operations and keeps each reservoir's _resSysOpId
     * pointing at the renumbered operation.
     */
    private void convertResSysOps() {
        CommonDataList cdl = getReservoirSysOpDataList();
        DataStruct[] records = cdl.getObjectArray();
        // A null array ends the conversion silently. An empty array still runs the whole pass.
        if (records == null) {
            return;
        }

        printMessage("Converting Reservoir System Operations...");
        Vector vec = getElementVectorByClass(ReservoirElement.class);

        ArrayList sentinelledOps = new ArrayList();

        for (int i = 0; i < records.length; i++) {
            String tmpName = ((ReservoirSysOp) records[i]).getName();
            // The system name plus "_" may appear anywhere in the operation name, not only at its
            // start. For a system "A", both "A_op" and "XA_op" are taken.
            if (tmpName.indexOf(getName() + "_") >= 0) {
                ((ReservoirSysOp) records[i]).setRssSystem(this);
                sentinelledOps.add(records[i]);

            }
        }

        // Each collected operation gets a new index and is saved under it. Every reservoir still
        // pointing at the operation's old id is then moved to that index.
        for (int i = 0; i < sentinelledOps.size(); i++) {
            ReservoirSysOp resSysOp = (ReservoirSysOp) sentinelledOps.get(i);
            int index = getNextResSysOpId();
            resSysOp.setIndex(index);
            saveReservoirSysOp(resSysOp, index);
            // Walk backwards so that vec.remove(j) does not skip the element that slides into slot
            // j. Each matched reservoir is removed so that a later operation cannot remap it a
            // second time.
            for (int j = vec.size() - 1; j >= 0; j--) {
                ReservoirElement resEl = (ReservoirElement) vec.get(j);
                resEl.getReservoirOp();
                if (resEl._resSysOpId == resSysOp.getId()) {
                    resEl._resSysOpId = index;
                    resEl.setModified(true);
                    vec.remove(j);
                }
            }
        }

        // lets null these out if we couldn't find a ResSysOp associated with it.
        for (int i = 0; i < vec.size(); i++) {
            ReservoirElement resEl = (ReservoirElement) vec.get(i);
            resEl.getReservoirOp();
            resEl._resSysOpId = -1;
        }

        printMessage("Reservoir System Operation Convertion Complete");
    }

    /**
     * Returns -1 for a null operation or when no DBF file is available. Otherwise returns the key
     * from saveOp.
     */
    int saveReservoirSysOp(ReservoirSysOp operations, int resSysOpId) {
        if (operations == null) {
            return -1;
        }
        DbfFile resSysOpDbfFile = getResSysOpDbfFile();
        if (resSysOpDbfFile == null) {
            printMessage("saveReservoirSysOp: Error saving ResSysOp "
                    + operations.getName() + " No ReservoirSysOp Dbf File");
            return -1;
        }
        // An id of -1 asks for the next free id, which is also stored as the operation's index.
        if (resSysOpId == -1) {
            resSysOpId = getNextResSysOpId();
            operations.setIndex(resSysOpId);
        }

        return saveOp(operations, resSysOpId, resSysOpDbfFile);
    }

    /**
     * Writes one record holding the operation's index, name, description and serialized text, in
     * that order. Returns the first index key written, or -1.
     */
    private int saveOp(NamedType operations, int opId, DbfFile dbfFile) {

        long t1 = System.currentTimeMillis();
        if (Logger.canDebug("PriroVanOperations")) {
            printMessage("saveOp: saving Operations to " + dbfFile.getPath());
        }

        if (dbfFile == null) {
            printMessage("saveOp: Error unable to save, DBF File not available.");
            return -1;
        }

        // setup the buffer
        StringBuffer buffer = serializeObjectToString(operations);

        // create an ascii serializable dbf to write...
        AsciiSerializableDbfHeader dbfHeader = new AsciiSerializableDbfHeader();

        // build up our record set...
        DbfRecordSet records = dbfHeader.buildDbfRecordSet();

        Vector rltList = new Vector();
        rltList.add(new Integer(operations.getIndex()));
        rltList.add(operations.getName());
        rltList.add(operations.getDescription());
        rltList.add(buffer);

        records.add(new DbfRecord(rltList));

        // write it. . . 
        DbfResultSet rset = dbfFile.writeRecords(records);
        try {
            dbfFile.close();
        } catch (IOException e) {
            printMessage("closeDbfFile: Error closing DBFfile  " + dbfFile.getPath() + " Error:" + e);
            e.printStackTrace();
        }

        if (Logger.canDebug("PriroVanOperations")) {
            long t3 = System.currentTimeMillis();
            printMessage("saveOp: saving "
                    + operations.getName() + " took " + (t3 - t1) + "ms");
        }

        // A null result set means the write failed.
        if (rset != null) {
            Object[] keys = rset.getIndexTagKeys();
            return ((Integer) keys[0]).intValue();
        }
        // problem writing to dbf
        return -1;
    }

    int saveReservoirOp(ReservoirOp operations, int resOpId) {
        if (operations == null) {
            return -1;
        }
        DbfFile resOpDbfFile = getResOpDbfFile();
        if (resOpDbfFile == null) {
            printMessage("saveReservoirOp: Error saving ResOp "
                    + operations.getName() + " No ReservoirOp Dbf File");
            return -1;
        }

        // Same rule as for system operations: -1 takes the next free id.
        if (resOpId == -1) {
            resOpId = getNextResOpId();
            operations.setIndex(resOpId);
        }

        return saveOp(operations, resOpId, resOpDbfFile);
    }

    public void setMapIdentifier(MapIdentifier aIdentifier) {
    }

    public MapIdentifier getMapIdentifier() {
        MapIdentifier rv = new MapIdentifier(getIdentifier());
        // Marks the identifier as belonging to a manager rather than a map object.
        rv.setIsManager(true);
        return rv;
    }

    public void setExtent(WorldRect aExtent) {
    }

    /**
     * @return a new, empty {@link WorldRect}
     */
    public WorldRect getExtent() {
        return new WorldRect();
    }

    public void load() throws IOException {
    }

    public void unload() {
    }

    /**
     * If the first close throws, the second file is not closed. Both references are cleared either
     * way.
     */
    public void unloading() {
        try {
            if (dbfFile != null) {
                dbfFile.close();
            }

            if (resSysOpDbfFile != null) {
                resSysOpDbfFile.close();
            }
        } catch (IOException e) {
        }
        dbfFile = null;
        resSysOpDbfFile = null;

    }

    /**
     * Only reservoirs contribute. Each one adds its storage function's proxy 21, then its own
     * non-null proxies that are not inputs.
     */
    public Vector getFlowContolTSRecordProxies() {
        Vector vector = new Vector();

        for (int i = 0; i < _elementVector.size(); i++) {
            Element el = (Element) _elementVector.elementAt(i);
            if (el instanceof ReservoirElement) {
                RssTSLocationObject obj = (RssTSLocationObject) ((ReservoirElement) el).getStorageFunction();
                vector.addElement(obj.getTSRecordProxy(RssModelVariableConstants.VID_POOL_OUTFLOW));
                Vector temp = el.getFlowContolTSRecordProxies();
                if (temp == null) {
                    continue;
                }
                for (int j = 0; j < temp.size(); j++) {
                    TSRecordProxy proxy = (TSRecordProxy) temp.elementAt(j);
                    if (proxy == null || proxy.isInput()) {
                        continue;
                    }
                    vector.addElement(temp.elementAt(j));
                }
            }
        }
        return vector;
    }

    public Vector getDivContolTSRecordProxies() {
        Vector vector = new Vector();

        for (int i = 0; i < _elementVector.size(); i++) {
            Element el = (Element) _elementVector.elementAt(i);
            if (!(el instanceof DiversionElement)) {
                continue;
            }
            // Only the first child element of each diversion is searched.
            Element divEl = el.getChildElementAt(0);
            Vector temp = divEl.getFlowContolTSRecordProxies();
            if (temp == null) {
                continue;
            }
            for (int j = 0; j < temp.size(); j++) {
                TSRecordProxy proxy = (TSRecordProxy) temp.elementAt(j);
                if (proxy == null || proxy.isInput()) {
                    continue;
                }
                vector.addElement(temp.elementAt(j));
            }
        }
        return vector;
    }

    /**
     * clears all the ts proxies for each element, node, and state variable
     */
    public void clearTSProxyList() {
        int vectorSize = _nodeVector.size();
        RssNode node = null;
        for (int i = 0; i < vectorSize; i++) {
            node = (RssNode) _nodeVector.elementAt(i);
            if (node != null) {
                node.clearTSProxyList();
            }
        }

        vectorSize = _elementVector.size();
        Element element = null;
        for (int i = 0; i < vectorSize; i++) {
            element = (Element) _elementVector.elementAt(i);
            if (element != null) {
                element.clearTSProxyList();
            }
        }

        vectorSize = _stateVariableList.size();
        StateVariable sv = null;
        for (int i = 0; i < vectorSize; i++) {
            sv = _stateVariableList.get(i);
            if (sv != null) {
                sv.clearTSProxyList();
            }
        }

        clearWaterAccountProxyList();

    }

    /**
     * Marks all the water account time series as no longer in use.
     */
    private void clearWaterAccountProxyList() {
        // clear water accounts
        if (alternative != null) {
            int wsID = alternative.getWaterAccountSetIndex();

            // Integer.MIN_VALUE marks an alternative with no water account set.
            if (wsID != Integer.MIN_VALUE) {
                WaterAccountSet ws = getWaterAccountSet(wsID);

                for (int i = 0; i < ws.getWaterAccounts().size(); i++) {
                    WaterAccount wa = ws.getWaterAccounts().get(i);
                    if (wa != null) {
                        wa.clearTSProxyList();
                    }
                }
                int vectorSize = _elementVector.size();
                Element element = null;
                for (int i = 0; i < vectorSize; i++) {
                    element = (Element) _elementVector.elementAt(i);
                    if (element instanceof ReservoirElement) {
                        ReservoirElement resE = (ReservoirElement) element;
                        WaterAccount wa = resE.getDefaultWaterAccount();
                        if (wa != null) {
                            wa.clearTSProxyList();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears and then rebuilds the time series proxy list.
     */
    public void updateTSProxyList() {
        // Clearing runs first, so proxies are rebuilt from an empty list. Nodes are only cleared
        // here, not rebuilt.
        clearTSProxyList();
        int vectorSize = _elementVector.size();
        Element element = null;
        for (int i = 0; i < vectorSize; i++) {
            element = (Element) _elementVector.elementAt(i);
            if (element != null) {
                element.updateTSProxyList();
            }
        }
        vectorSize = _stateVariableList.size();
        StateVariable sv = null;
        for (int i = 0; i < vectorSize; i++) {
            sv = _stateVariableList.get(i);
            if (sv != null) {
                sv.updateTSProxyList();
            }
        }

        if (run != null && run.getAlternative() != null) {           
            if (WQUtilities.shouldComputeWaterQuality(run, run.getAlternative().getWaterQualityOptions())) {
                AltWaterQualityOptions altWQOptions = alternative.getWaterQualityOptions();
                List<ModelVariable> mvs = addWQModelVariables(
                        altWQOptions.getConstituentSetManager(alternative).getSet().getConstituentList());
                for (Object object : _elementVector) {
                    Element elem = (Element) object;
                    elem.updateWQTSProxyList(mvs);
                    if (elem instanceof ReservoirElement resE) {
                        if (resE.hasWaterControlDeviceOnRes()) {
                            List adjustableFlows = new ArrayList(resE.getElementsByClass(AdjustableFlow.class, null));
                            for (Object af : adjustableFlows) {
                                Element flowElem = (Element) af;
                                if (!flowElem.hasWaterControlDevice()) {
                                    continue;
                                }
                                WaterControlDevice wcd = flowElem.getWaterControlDevice();
                                // Each water control device is given the alternative's system
                                // before it rebuilds its proxies.
                                wcd.setSystem(alternative.getSystem());
                                wcd.updateTSProxyList();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns one model variable per constituent, in the collection's order. Newly built variables
     * are also added to RssModelVariableSet.
     */
    public List<ModelVariable> addWQModelVariables(Collection<Constituent> constituents) {
        List<ModelVariable> mvs = new ArrayList();
        for (Constituent constituent : constituents) {
            // Constituent ids are offset by WQID_OFFSET to form the model variable id; constituent 5
            // becomes 2005. A variable already registered under that id is reused, not rebuilt.
            int constituentId = constituent.getId() + RssModelVariableConstants.WQID_OFFSET;
            ModelVariable mv = RssModelVariableSet.getModelVariable(constituentId);
            if(mv != null){
                mvs.add(mv);
                continue;
            }
            String shortName = constituent.getDisplayName();
            // A null or empty display name falls back to the constituent name.
            if(shortName == null || shortName.isEmpty()){
                shortName = constituent.getName();
            }
            String unitString = "mg/l";
            // A unit ending in "C" is taken as temperature. Every other unit is reported as
            // "mg/l".
            if(constituent.getUnit().endsWith("C")){
                unitString = "deg C";
            }
            Parameter param = Parameter.getParameterForUnitsString(unitString);
            // If the unit string maps to no parameter, concentration is used.
            int paramId = Parameter.PARAMID_CONC;
            if (param != null) {
                paramId = param.getParameterId();
            }
            
            mv = new ModelVariable(constituentId, "Node", shortName, shortName, paramId, 0, true, unitString, "INST-VAL");
            RssModelVariableSet.addModelVariable(mv);
            mvs.add(mv);
        }
        return mvs;
    }

    public void applyHindcastData(Vector hindcastData) {
        if (hindcastData == null) {
            return;
        }
        int size = hindcastData.size();
        for (int i = 0; i < size; i++) {
            HindcastData hd = (HindcastData) hindcastData.elementAt(i);
            // Keys that resolve to nothing, or to a type not listed here, are skipped. The first
            // matching type wins.
            NamedType namedType = getObjectForKeyString(hd.getObjectKey());
            if (namedType != null) {
                if (namedType instanceof RssNode) {
                    RssNode node = (RssNode) namedType;
                    node.applyHindcastData(hd);
                } else if (namedType instanceof Element) {
                    Element elem = (Element) namedType;
                    elem.applyHindcastData(hd);
                } else if (namedType instanceof Function) {
                    Function func = (Function) namedType;
                    func.applyHindcastData(hd);
                } else if (namedType instanceof OpController) {
                    OpController opCon = (OpController) namedType;
                    opCon.applyHindcastData(hd);
                } else if (namedType instanceof OpRule) {
                    OpRule opRule = (OpRule) namedType;
                    opRule.applyHindcastData(hd);
                } else if (namedType instanceof StateVariable) {
                    StateVariable sv = (StateVariable) namedType;
                    sv.applyHindcastData(hd);
                } else if (namedType instanceof WaterAccount) {
                    WaterAccount wa = (WaterAccount) namedType;
                    wa.applyHindcastData(hd);
                }
            }
        }
    }

    @Override
    public Vector getObservedDataTSProxies(Vector vector) {
        // The vector must be non-null whenever an active element has observed data, since results
        // are added to it directly.
        int vectorSize = _elementVector.size();
        Element element = null;
        Vector tempVector = null;
        for (int i = 0; i < vectorSize; i++) {
            element = (Element) _elementVector.elementAt(i);
            if (element == null || !element.isActive()) {
                continue;
            }
            tempVector = element.getObsDataVector();
            if (tempVector != null) {
                vector.addAll(tempVector);
            }
        }
        return vector;
    }

    @Override
    public Vector getActiveTSProxies(Vector vector, int useAllElements) {
        return getActiveTSProxies(vector, useAllElements, 0);
    }

    public Vector getActiveTSProxies(
            Vector vector, int useAllElements, int updateTSList) {
        // A null vector is replaced by a new one. Results are otherwise appended to the caller's
        // vector, which is also returned.
        if (vector == null) {
            vector = new Vector();
        }
        // update ts proxy list to include hindcast data
        if (alternative != null) {
            applyHindcastData(alternative.getHindcastData());
        }

        int vectorSize = _nodeVector.size();
        RssNode node = null;
        for (int i = 0; i < vectorSize; i++) {
            node = (RssNode) _nodeVector.elementAt(i);
            if (node != null && node.isActive()) {
                node.getActiveTSProxies(vector, useAllElements);
            }
        }

        vectorSize = _elementVector.size();
        Element element = null;
        for (int i = 0; i < vectorSize; i++) {
            element = (Element) _elementVector.elementAt(i);
            if (element != null && element.isActive()) {
                element.getActiveTSProxies(vector, useAllElements);
                // Get the time series for points along reservoirs with water control devices
                // Decide by if its water quality is requested to be run.
                if (run != null && run.shouldComputeWaterQuality()) {
                    if (element instanceof ReservoirElement) {
                        ReservoirElement resE = (ReservoirElement) element;
                        if (resE.hasWaterControlDeviceOnRes()) {
                            List adjustableFlows = new ArrayList(resE.getElementsByClass(AdjustableFlow.class, null));
                            for (Object af : adjustableFlows) {
                                Element flowElem = (Element) af;
                                if (flowElem.hasWaterControlDevice() == false) {
                                    continue;
                                }
                                WaterControlDevice wcd = flowElem.getWaterControlDevice();
                                wcd.getActiveTSProxies(vector, useAllElements);
                            }
                        }
                    }
                }
            }
        }

        // Any nonzero updateTSList leaves out state variable and water account proxies.
        if (updateTSList == 0) {
            vectorSize = _stateVariableList.size();
            StateVariable sv = null;
            for (int i = 0; i < vectorSize; i++) {
                sv = _stateVariableList.get(i);
                if (sv != null) {
                    sv.getActiveTSProxies(vector, useAllElements);
                }
            }
        }

        if (updateTSList == 0) {
            if (alternative != null && alternative.getWaterAccountSet() != null) {
                WaterAccountSet waterAccountSet = alternative.getWaterAccountSet();
                for (int i = 0; i < waterAccountSet.getWaterAccounts().size(); i++) {
                    WaterAccount wa = waterAccountSet.getWaterAccounts().get(i);

                    // Accounts with no system are attached to this one before their proxies are
                    // built.
                    if (wa.getSystem() == null) {
                        wa.setSystem(this);
                    }
                    // Accounts of the set follow the alternative's yield analysis setting.
                    // Reservoir default accounts below always pass false.
                    wa.updateTSProxyList(alternative.useYieldAnalysis());
                    wa.getActiveTSProxies(vector, useAllElements);
                }

                int vectorSize2 = _elementVector.size();
                Element element2 = null;
                for (int itX = 0; itX < vectorSize2; itX++) {
                    element2 = (Element) _elementVector.elementAt(itX);
                    if (element2 instanceof ReservoirElement) {
                        ReservoirElement resE = (ReservoirElement) element2;
                        WaterAccount wa = resE.getDefaultWaterAccount();
                        if (wa != null) {
                            if (wa.getSystem() == null) {
                                wa.setSystem(this);
                            }
                            wa.updateTSProxyList(false);
                            wa.getActiveTSProxies(vector, useAllElements);
                        }
                    }
                }
            }
        }

        // The alternative's simulation records always come last.
        if (alternative != null) {
            // return all of the simulation records
            alternative.getActiveTSProxies(vector, useAllElements);
        }

        return vector;
    }

    /**
     * Returns the output water quality time series proxies of the active
     * elements that lie within the water quality extent, followed by those of
     * the run's output observation stations.
     */
    public List<TSRecordProxy> getActiveWaterQualityTSProxies(WQRun run) {
        List<TSRecordProxy> proxies = new ArrayList();
        RssWQGeometry wqGeom = run.getRssWQGeometry();
        for (int i = 0; i < _elementVector.size(); i++) {
            Element element = (Element) _elementVector.elementAt(i);
            if (element == null || !element.isActive()) {
                continue;
            }
            int id = element.getIndex();
            if (element instanceof ReachElement) {
                WQGeoSubDomain wqGeom2 = wqGeom.getWQReach(id);
                if (wqGeom2 != null && wqGeom.isInExtent(wqGeom2) == true) {
                    RssNode n2 = element.getDownstreamNode();
                    proxies.addAll(n2.getActiveOutputWQTSProxies());
                }
            } else if (element instanceof JunctionElement junction) {
                WQGeoSubDomainJunction wqGeomJunc = wqGeom.getWQJunction(id);
                if (wqGeomJunc != null && wqGeomJunc.getInExtent() == true) {
                    RssNode n2 = element.getDownstreamNode();
                    proxies.addAll(n2.getActiveOutputWQTSProxies());
                    Vector diversionBoundaries = new Vector();
                    Vector diversions = junction.getDiversions(null);
                    int diversionCount = diversions.size();
                    for (int d = 0; d < diversionCount; d++) {
                        DiversionElement diversion = (DiversionElement) diversions.elementAt(d);
                        RssNode n1 = ((Element) diversion).getUpstreamNode();
                        String topoName = RssWQGeometry.formBoundaryName(junction, diversion);
                        WQGeoSubDomainBoundary wqGeomBoundary = wqGeom.getWQSubdomainBoundaryByName(topoName);
                        if (wqGeomBoundary != null && wqGeomBoundary.getInExtent()) {
                            proxies.addAll(n1.getActiveOutputWQTSProxies());
                        }
                    }
                }
            } else if (element instanceof ReservoirElement reservoir) {
                WQGeoSubDomain wqGeom2 = wqGeom.getWQSubdomain(element);
                if (wqGeom2 != null && wqGeom.isInExtent(wqGeom2) == true) {
                    ArrayList<RssNode> resOutputNodes = run.getReservoirOutletNodes(reservoir);
                    for (RssNode n2 : resOutputNodes) {
                        // Called only for its effect before the output proxies are read. The
                        // returned vector is discarded.
                        n2.getActiveTSProxies(null, 0);
                        proxies.addAll(n2.getActiveOutputWQTSProxies());
                    }
                }
            }
        }        
        // Observation stations are appended for every station, whatever the extent or element
        // activity. A node may therefore appear twice.
        List<RssComputeWQObsStation> obsStations = run.getOutputObsStations();
        for (RssComputeWQObsStation obsStation : obsStations) {
            RssNode n2 = obsStation.getNode();
            proxies.addAll(n2.getTSRecordProxies());
        }
        return proxies;
    }

    @Deprecated
    public Vector getTSRecordProxies() {
        // Rebuilds the proxy list first, then asks for proxies of all elements.
        updateTSProxyList();
        Vector vector = getActiveTSProxies(null, 1);
        return vector;
    }

    @Deprecated
    public Vector getTSRecordProxies(boolean updateTSList) {
        int ts = 1;
        if (updateTSList == false) {
            ts = 0;
        }
        // The flag is passed as useAllElements, so true gives 1 and false gives 0. The
        // three-argument overload's updateTSList stays 0, so state variables and water accounts
        // are always included.
        Vector vector = getActiveTSProxies(null, ts);
        return vector;
    }


	public String getNextDefaultName(int typeIndex)
	{
		String elname;
		String label, defaultName;
		String[] names;
		int labelSuffix;

		switch (typeIndex)
		{
			case 0:
				elname = ReachElement.class.getName();
				label = "Reach";
				break;
			case 1:
				elname = ReservoirElement.class.getName();
				label = "Reservoir";
				break;
			case 2:
				elname = JunctionElement.class.getName();
				label = "Junction";
				break;
			case 3:
				elname = DiversionElement.class.getName();
				label = "Diversion";
				break;
			// Any index outside 0..3 gets a fixed name that is never checked for duplicates.
			default:
				return "Untitled";
		}

		// The suffix starts at the number of existing elements of this type, e.g. two reaches give
		// "Reach 2".
		labelSuffix = getElementCount(elname);
		names = getElementNames(elname);

		defaultName = label + " " + Integer.toString(labelSuffix);

		// No elements of this type (or an unloadable class) means the first guess is used
		// unchecked.
		if (names == null)
			return defaultName;

		// Each bump can collide with a name already scanned earlier in the array, so the whole
		// list is rescanned until one full pass finds no case-insensitive match. With "Reach 2"
		// and "Reach 3" present and a count of 2, the result is "Reach 4".
		boolean needToResetName = true;
		while (needToResetName == true)
		{
			needToResetName = false;
			for (int i = 0; i < names.length; ++i)
			{
				if (names[i].equalsIgnoreCase(defaultName))
				{
					needToResetName = true;
					labelSuffix = labelSuffix + 1;
					defaultName = label + " " + Integer.toString(labelSuffix);
				}
			}
		}
		return defaultName;
	}

	/**
	 * Get names of all elements of a given type. For simplicity a string value
	 * for the package and class name of the element is passed in instead of the
	 * actual Class.
	 */
	public String[] getElementNames(String packageClassName)
	{
		int i;
		Element el;
		Class classObj=null;

		try
		{
			classObj = java.lang.Class.forName(packageClassName);
		}
		catch(ClassNotFoundException x)
		{
			System.out.println("getElementNames: Class not found "
							+ packageClassName + " Error:" + x.toString());
			return null;
		}

		Vector tempVector = new Vector();
		for (i = 0; i < _elementVector.size(); ++i)
		{
			el = (Element) _elementVector.elementAt(i);
			if (el != null)
			{
				// isInstance also matches subclasses, so elements of a derived type are listed
				// under their base type's names.
				if (classObj.isInstance(el))
					tempVector.addElement(el.getName());
			}
		}

		// Returns null rather than an empty array when nothing matches.
		if (tempVector.size() <= 0)
			return null;

		String [] names = new String[tempVector.size()];

		for (i = 0; i < tempVector.size(); ++i)
			names[i] = (String) tempVector.elementAt(i);

		return (names);
	}

	@Scriptable
	public String[] getReservoirNames()
	{
		return getElementNames(ReservoirElement.class.getName());
	}

	@Scriptable
	public String[] getReachNames()
	{
		return getElementNames(ReachElement.class.getName());
	}

	@Scriptable
	public String[] getJunctionNames()
	{
		return getElementNames(JunctionElement.class.getName());
	}

	@Scriptable
	public String[] getDiversionNames()
	{
		return getElementNames (DiversionElement.class.getName());
	}

	public RssNode newNode()
	{
		RssNode n = new RssNode(this, nextNodeIndex());
		_nodeVector.addElement(n);
		// The name follows the index, e.g. index 5 gives "Node 5".
		n.setName("Node " + Integer.toString(n.getIndex()));
		n.setDescription("");
		setModified(true);
		return n;
	}
	/**
		Create a node from the WorldPt location
	
		@param worldpt the location of the node
		@return the new node
	*/
	public RssNode createNode(WorldPt worldpt)
	{
		if (worldpt == null) return null;
		RssNode node = newNode();
		node.setLocation(worldpt);
		return node;
	}
	
	/**
		Create a node from the computation point
		<p>
		The node is mapped to the computation point.
	
		@param computationPoint the computation point to base the node on
		@return the new node
	*/
	public RssNode createNode(ComputationPoint computationPoint)
	{
		if (computationPoint == null) return null;
		RssNode node = newNode();
		node.setComputationPoint(computationPoint);
		return node;
	}
	
	/**
		Create a RssNode based on the data in the Node
	
		@param node the Node to base the RssNode on
		@return the new RssNode
	*/
	public RssNode createNode(Node node)
	{
		if (node == null) return null;
		
		RssNode rssNode = newNode();
		rssNode.setLocation(node.getLocation());
		// The stream index and coordinate copied here are what findDownstreamNode and
		// findUpstreamNode match on.
		rssNode.setStreamIndex(node.getStreamIndex());
		rssNode.setStreamName(node.getStreamName());
		rssNode.setStreamCoord(node.getStreamCoord());
		rssNode.setStreamStation(node.getStreamStation());
		return rssNode;
	}


	public void deleteNode(RssNode node)
	{
		if (_nodeVector.contains(node) == true)
		{
			_nodeVector.remove(node);
			// The index map is keyed by the boxed node index, so the entry has to be removed
			// alongside the vector entry.
			nodesByIndex.remove(Integer.valueOf(node.getIndex()));
			node.dispose();
			setModified(true);
		}
	}

	/**
		Find the best candidate for a downstream node
	
		@param streamIndex the index of the stream
		@param streamCoord the downstream coordinate
		@return the downstream node (if any)
	*/
	public RssNode findDownstreamNode(int streamIndex, double streamCoord)
	{
		RssNode candidate = null;
		int nodecount = _nodeVector.size();
		for (int i = 0; i < nodecount; ++i)
		{
			RssNode nd = (RssNode) _nodeVector.elementAt(i);
			if (nd == null) continue;
			if (streamIndex != nd.getStreamIndex()) continue;
			double delta = streamCoord - nd.getStreamCoord();
			// Downstream means a lower stream coordinate. Only nodes strictly below the
			// coordinate, by more than 1e-09, qualify, and the highest of them wins: with nodes at
			// 10, 40 and 70 and a coordinate of 50, the node at 40 is returned.
			if ((nd.getStreamCoord() < streamCoord)
				&& ((Math.abs(delta) < 1e-09) == false))
			{
				if (candidate == null) candidate = nd;
				else
				{
					if (candidate.getStreamCoord() < nd.getStreamCoord())
					{
						candidate = nd;
					}
				}
			}
		}
		return candidate;
	}

	/**
		Find the best candidate for an upstream node
		
		@param streamIndex the index of the stream
		@param streamCoord the upstream coordinate
		@return the upstream node (if any)
	*/
	public RssNode findUpstreamNode(int streamIndex, double streamCoord)
	{
		RssNode candidate = null;
		int nodecount = _nodeVector.size();
		for (int i = 0; i < nodecount; ++i)
		{
			RssNode nd = (RssNode) _nodeVector.elementAt(i);
			if (nd == null) continue;
			if (streamIndex != nd.getStreamIndex()) continue;
			// Upstream means a higher stream coordinate; the lowest node strictly above wins, so
			// with nodes at 10, 40 and 70 and a coordinate of 50, the node at 70 is returned.
			// There is no tolerance here, and a node exactly at the coordinate is never chosen.
			if (nd.getStreamCoord() > streamCoord)
			{
				if (candidate == null) candidate = nd;
				else
				{
					if (candidate.getStreamCoord() > nd.getStreamCoord())
					{
						candidate = nd;
					}
				}
			}
		}
		return candidate;
	}

	/**
		Find all the downstream elements (including diversions)
	*/
	private Vector getDownstreamElementsWithDiv(Element upEl, Element dnEl)
	{
		int i, n;
		Vector v, eV=null;
		Element el, diEl;

		eV = getDownstreamElements(upEl, true);

		// drop everything below the target element
		for (i = n = eV.size() - 1; i >= 0; --i)
		{
			el = (Element) eV.elementAt(i);
			if (el == dnEl)
				break;

			eV.removeElementAt(i);
		}

		n = eV.size();
		// If dnEl is not in the list, the trimming loop removed every entry and an empty Vector is
		// returned.
		if (n <= 0)
			return (eV);


		v = new Vector();
		for (i = 0; i < n; ++i)
		{
			el = (Element) eV.elementAt(i);
			if (el == null)
				continue;

			if (el instanceof JunctionElement)
			{
				// The same Vector is cleared and refilled for each junction.
				v.clear();
				v = ((JunctionElement)el).getDiversions(v);
				int ndivs = v.size();
				for (int id = 0; id < ndivs; ++id)
				{
						diEl = (DiversionElement) v.elementAt(id);
						if (diEl == null)
							continue;

						// The diversion goes in at the junction's position, pushing the junction
						// one slot down; incrementing i keeps i on the junction.
						eV.insertElementAt(diEl, i);
						++i;

						RssNode dnNode = diEl.getDownstreamNode();
						if (dnNode != null)
						{
							int m = i + 1;
							Element dnEl1 = dnNode.getDownstreamElement();
							Vector v1;
							v1 = getDownstreamElements(dnEl1);	//get all below the diversion
							v1.insertElementAt(dnEl1, 0);
							// Elements below the diversion are spliced in right after the junction
							// only when that path reaches dnEl. Splicing stops at the first
							// element already in the list, so shared downstream elements are not
							// duplicated.
							if(v1.contains(dnEl)) //check if the diversion returns to the target element
							{
								int nbelow = v1.size();
								for (int id1 = 0; id1 < nbelow; ++id1)
								{
									Element belowEl = (Element) v1.elementAt(id1);
									if(eV.contains(belowEl)) break;
									eV.insertElementAt(belowEl, m++);
								}
							}
						}
				}
			}

			// The list grows during the loop, so its size is reread; inserted elements after i are
			// visited too, and their own diversions get expanded.
			n = eV.size();
		}

		return (eV);
	}

	/**
		Associate the elements in an iteration block to each other
		
		<p>
			Identification of elements as being part of an iteration
			block is somewhat tricky.  Participants in the block all
			refer to the block by referring to other members.
		<p>
		
		@param elV The list of elements to associate to each other.
		@param dnEl target downstream element
		@param startPos the position in the simulation order at which the search should start
		@param blockID The current block ID.
		@param blockids The array of block ids (one for each element in the simulation
			order)
		@return The blockid to use for the next set of elements.
	*/
	private int associateIterationBlockElements(Vector elV, Element dnEl,
			int startPos, int blockID, int[] blockids)
	{
		int i, j, k, n;
		int indx;
		int st;
		Element el;

		n = elV.size();
		int blockid = blockID;
		// Block ids are positions in the simulation order, and a negative entry means the element
		// is not yet in any block. After each step every member of the current block carries one
		// id.
		for (i = 0; i < n; ++i)
		{
			el = (Element) elV.elementAt(i);
			if (el == null)
				continue;

			indx = el.getIndex();
			// Only positions from startPos onward are searched, and only the first match is used.
			for (k = startPos; k < elementOrder.length; ++k)
			{
				Element orderedEl = (Element) cachedVector.elementAt(elementOrder[k]);
				if (orderedEl.getIndex() == indx)
				{
					if (blockids[k] < 0)
					{
						// An unassigned element joins the block and the whole block is relabeled
						// to that element's position.
						for (j = 0; j < elementOrder.length; ++j)
						{
							if (blockids[j] == blockid)
								blockids[j] = k;
						}

						blockids[k] = blockid = k;
					}
					else if (blockids[k] != blockid)
					{
						// Two different blocks are merged under the larger id. For example, if the
						// current block is 4 and this element belongs to block 6, every entry
						// labeled 4 becomes 6.
						if (blockid > blockids[k])
						{
							st = blockids[k];
							for (j = 0; j < elementOrder.length; ++j)
							{
								if (blockids[j] == st)
									blockids[j] = blockid;
							}
						}
						else
						{
							st = blockid;
							blockid = blockids[k];
							for (j = 0; j < elementOrder.length; ++j)
							{
								if (blockids[j] == st)
									blockids[j] = blockid;
							}
						}
					}

					break;
				}
			}

			// Processing stops once the target element has been handled, so later entries in elV
			// are ignored.
			if (el == dnEl)
				return (blockid);
		}

		return (blockid);
	}

	@Override
	public Object getFieldObject(Field javaField)
	{
		try
		{
			// Reflection on this instance; an inaccessible field falls back to the superclass
			// handling.
			return javaField.get(this);
		}
		catch (IllegalAccessException x)
		{
			return super.getFieldObject(javaField);
		}
	}

	@Override
	public boolean setFieldObject(Field javaField, Object value)
	{
		try
		{
			javaField.set(this, value);
		}
		catch (IllegalAccessException x)
		{
			// An inaccessible field or a value of the wrong type is passed to the superclass
			// instead.
			return super.setFieldObject(javaField, value);
		}
		catch (IllegalArgumentException x)
		{
			return super.setFieldObject(javaField, value);
		}
		return true;
	}


	/**
		Get the next element index

	
		@return the next element index
	*/
	public int nextElementIndex()
	{
		// Hands out the current counter and then advances it, so indices are not reused by this
		// instance even after deletes. The other next*Index methods work the same way.
		int index =  _nextElementIndex;
		++_nextElementIndex;
		return index;
	}

	/**
		Get the next state variable index

	
		@return the next state variable index
	*/
	private int nextStateVariableIndex()
	{
		int index =  _nextStateVariableIndex;
		++_nextStateVariableIndex;
		return index;
	}


	/**
		Get the next global variable index

	
		@return the next global variable index
	*/
	private int nextGlobalVariableIndex()
	{
		int index =  _nextGlobalVariableIndex;
		++_nextGlobalVariableIndex;
		return index;
	}



	/**
		Get the next Node Index

	
		@return the next node index
	*/
	private int nextNodeIndex()
	{
		int index =  _nextNodeIndex;
		++_nextNodeIndex;
		return index;
	}




	void removeOldOutflowNaming()
	{
		RssNode node;
		String name;
		int n;

		Enumeration e = _nodeVector.elements();
		while (e.hasMoreElements())
		{
			node = (RssNode) e.nextElement();
			name = node.getName();
			// Everything from the first " Outflow" onward is cut, e.g. "Dam Outflow" becomes
			// "Dam".
			n = name.indexOf(" Outflow");
			if (n >= 0)
				node.setName(name.substring(0, n));
		}
	}

	void addSpaceBeforeTailwater()
	{
		RssNode node;
		String name;
		int n, k, len;

		Enumeration e = _nodeVector.elements();
		while (e.hasMoreElements())
		{
			node = (RssNode) e.nextElement();
			name = node.getName();
			n = name.indexOf("Tailwater");
			k = name.indexOf(" Tailwater");
			len = name.length();
			// 9 is the length of "Tailwater". A name is changed only when it ends in "Tailwater"
			// with no space before it anywhere: "DamTailwater" becomes "Dam Tailwater".
			if (n >= 0 && k < 0 && n == (len - 9))
				node.setName(name.substring(0, n) + " Tailwater");
		}

		Element el;
		e = _elementVector.elements();
		while (e.hasMoreElements())
		{
			el = (Element) e.nextElement();
			name = el.getName();
			n = name.indexOf("Tailwater");
			k = name.indexOf(" Tailwater");
			len = name.length();
			if (n >= 0 && k < 0 && n == (len - 9))
				el.setName(name.substring(0, n) + " Tailwater");
		}
	}

	void renameDiversionNode()
	{
		Element el;
		RssNode node;
		String name;
		int n, len;

		Enumeration e = _elementVector.elements();
		while (e.hasMoreElements())
		{
			el = (Element) e.nextElement();
			if (el instanceof DiversionElement == false)
				continue;

			node = el.getNode(0);
			name = node.getName();
			n = name.indexOf(" Cntrl");
			len = name.length();
			// 6 is the length of " Cntrl", so only a trailing " Cntrl" on the diversion's first
			// node is stripped.
			if (n >= 0 && n == (len - 6))
				node.setName(name.substring(0, n));
		}
	}

	public void resetParentElement()
	{
		Enumeration e = _elementVector.elements();
		while (e.hasMoreElements())
		{
			((Element)e.nextElement()).resetParentElement();
		}
	}

	boolean generateReservoirOp()
	{
		int i;
		Element el;
		ReservoirElement resEl;
		ReservoirOp resOp;
		OpSet opSet;
		StorageZone zone;
		CommonDataList c = getReservoirOpDataList();
		if (c == null)
		{
			System.out.println("Error: Failed to Update RssSystem Data");
			System.out.println("Could not get data list to create ResevoirOp objects");
			return false;
		}

		for (i = 0; i < _elementVector.size(); ++i)
		{
			el = (Element) _elementVector.elementAt(i);
			if (el instanceof ReservoirElement)
			{
				resEl = (ReservoirElement)el;
				String opName = resEl.getResOpName();
				resOp = (ReservoirOp)c.getObject(opName);
				// A ReservoirOp is created only when none exists under the reservoir's op name.
				// Existing ones are left untouched.
				if (resOp == null)
				{
					resOp = (ReservoirOp)c.newDataObject(opName,
						opName + " Operations");
					if (c.addNewObject(resOp) == false)
					{
						String msg = "Failed to add new reservoirOp for " + el.getName();
						System.out.println(msg);
						// Returning on the first failure leaves the ops already added for earlier
						// reservoirs in place.
						return false;
					}

					opSet = resOp.addNewOpSet("Base");
				
					// The inactive zone starts at the storage function's minimum elevation and the
					// flood zone at its maximum.
					zone = opSet.getInactiveZone();
					if (zone != null)
					{
						zone.setZoneTypeID(0);
						zone.setConstantValue(resEl.getStorageFunction().getMinElevation());
					}
					zone = opSet.getFloodZone();
					if (zone != null)
					{
						zone.setZoneTypeID(0);
						zone.setConstantValue(resEl.getStorageFunction().getMaxElevation());
					}
				}
			}
		}
		return true;
	}

	void replaceNodeObjects()
	{
	}

	//function to rename the storage and elevation proxy keypart names
	void renameStorElevTSProxies()
	{
		TSRecordProxy proxy;
		int i, j, k, n;
		RssNode node;
		Element el;
		Vector v;


		for (i = 0, n = _nodeVector.size(); i < n; ++i)
		{
			node = (RssNode) _nodeVector.elementAt(i);
			v = node.getTSRecordProxies();

			for (j = 0, k = v.size(); j < k; ++j)
			{
				proxy = (TSRecordProxy) v.elementAt(j);
				if (proxy == null)
					continue;

				renameStorElevProxy(proxy);
			}
		}

		for (i = 0, n = _elementVector.size(); i < n; ++i)
		{
			el = (Element) _elementVector.elementAt(i);
			RssTSLocationObject llObj = el.getFunction();
			if(llObj != null)
			{
				v = llObj.getTSRecordProxies();

				for (j = 0, k = v.size(); j < k; ++j)
				{
					proxy = (TSRecordProxy) v.elementAt(j);
					if (proxy == null)
						continue;

					renameStorElevProxy(proxy);
				}
			}

			// Direct children's functions are also covered; el is reused here, but the outer loop
			// refetches it.
			v = el._elemVector;
			for (j = 0, k = v.size(); j < k; ++j)
			{
				el = (Element) v.elementAt(j);
					llObj = el.getFunction();
				if(llObj != null)
				{
					Vector v2 = llObj.getTSRecordProxies();
					int k2 = v2.size();
					for (int j2 = 0; j2 < k2; ++j2)
					{
						proxy = (TSRecordProxy) v2.elementAt(j2);
						if (proxy == null)
							continue;

						renameStorElevProxy(proxy);
					}
				}
			}
		}

		return;
	}

	void renameStorElevProxy(TSRecordProxy proxy)
	{
		String name = proxy.getName();
		int n = name.indexOf(" Elevation");
		int m = name.indexOf(" Known Elevation");
		// n > 0 requires text before " Elevation", and "Known Elevation" names are left alone.
		// "Res1 Elevation" becomes "Res1" with the elevation parameter.
		if (n > 0 && m < 0)
		{
			proxy.setName(name.substring(0, n));
			proxy.setParamName(ReservoirElement.ELEVATION);
		}
		// The parameter name is normalized to the constant even when the name itself was not
		// changed.
		if(proxy.getParamName().equalsIgnoreCase("Elevation"))
			proxy.setParamName(ReservoirElement.ELEVATION);

		n = name.indexOf(" Storage");
		m = name.indexOf(" Known Storage");
		if (n > 0 && m < 0)
		{
			proxy.setName(name.substring(0, n));
			proxy.setParamName(ReservoirElement.STORAGE);
		}
		if(proxy.getParamName().equalsIgnoreCase("Storage"))
			proxy.setParamName(ReservoirElement.STORAGE);
	}

	//function to rename the storage, elevation and spill proxy keypart names
	void renameSpillTSProxies()
	{
		TSRecordProxy proxy;
		int i, j, k, n, m;
		RssNode node;
		Vector v;

		for (i = 0, n = _nodeVector.size(); i < n; ++i)
		{
			node = (RssNode) _nodeVector.elementAt(i);
			v = node.getTSRecordProxies();

			for (j = 0, k = v.size(); j < k; ++j)
			{
				proxy = (TSRecordProxy) v.elementAt(j);
				if (proxy != null)
					renameStorElevProxy(proxy);

				String name = proxy.getName();

				m = name.indexOf(" Spill");
				// 6 is the length of " Spill", so only a trailing " Spill" gains "way". "Res
				// Spill" becomes "Res Spillway", and names already ending in " Spillway" are not
				// matched.
				if (m > 0 && m == (name.length() - 6))
					proxy.setName(name + "way");
			}
		}
	}

	/**
		Convert routing functions for this system from english units
		to watershed units
		<p>
		This routine examines routing elements to see if they have the
		routing functions defined using English units. If they do, it
		converts them to watershed units.		
	*/
	void convertRoutingFunctionsToWatershedUnits()
	{
		Element el;
		Function function;
		for (int i = 0; i < _elementVector.size(); ++i)
		{
			function = null;
			el = (Element) _elementVector.elementAt(i);
			if (el instanceof ReachElement)
			{
				function = ((ReachElement)el).getFunction();
			}
			else if (el instanceof DiversionElement)
			{
				Element reach = ((DiversionElement)el).getReachElement();
				// A diversion's routing function lives on its reach element.
				function = ((ReachElement)reach).getFunction();
			}
			
			if (function == null)
				continue;
			
			if(function instanceof MuskingumCunge8ptRouting)
			{
				((MuskingumCunge8ptRouting) function).convertToWatershedUnits();
			}
			else if(function instanceof MuskingumCungePrismRouting)
			{
				((MuskingumCungePrismRouting) function).convertToWatershedUnits();
			}
			else if(function instanceof  PulsChannelRouting)
			{
				((PulsChannelRouting)function).convertToWatershedUnits();
			}
			else if(function instanceof  PulsChannelRoutingWithLosses)
			{
				((PulsChannelRoutingWithLosses)function).convertToWatershedUnits();
			}		
		}
	}

	/**
	 * Convert out-of-date functions of specific types
	 * to more current versions
	 */
	void convertOldRoutingFunctions()
	{
		Element el;
		Function function;
		for (int i = 0; i < _elementVector.size(); ++i)
		{
			function = null;
			el = (Element) _elementVector.elementAt(i);
			if (el instanceof ReachElement)
			{
				function = ((ReachElement)el).getFunction();
			}
			else if (el instanceof DiversionElement)
			{
				Element reach = ((DiversionElement)el).getReachElement();
				if (reach != null)
					function = reach.getFunction();
			}
			
			if (function == null)
				continue;
			// Old routing types are replaced by new objects built from their data and set on el.
			if(function instanceof PulsChannelRouting)
			{
				PulsChannelRoutingWithLosses nfunc = new PulsChannelRoutingWithLosses(el);
				nfunc.copyDataFromPulChannelRouting((PulsChannelRouting)function);
				el.setFunction(nfunc);
			}
			else if (function instanceof MuskingumCunge8ptRouting)
			{
				MuskingumCungeRouting nfunc = new MuskingumCungeRouting(el, ChannelType.EIGHT_POINT);
				nfunc.copyDataFromMuskingumCunge8ptRouting((MuskingumCunge8ptRouting)function);		
				el.setFunction(nfunc);
			}
			else if (function instanceof MuskingumCungePrismRouting)
			{
				MuskingumCungeRouting nfunc = new MuskingumCungeRouting(el);
				nfunc.copyDataFromMuskingumCungePrismRouting((MuskingumCungePrismRouting)function);		
				el.setFunction(nfunc);
			}
		}
	}
	
	public void renameDamElementChildren()
	{
		int i;
		Object obj;
		for(i=0; i< _elementVector.size(); ++i)
		{
			obj = _elementVector.elementAt(i);

			if(obj instanceof ReservoirElement)
			{
				Vector children = ((ReservoirElement)obj)._elemVector;
				for (int j = 0; j < children.size(); ++j)
				{
					obj = children.elementAt(j);
			
					if(obj instanceof ReservoirDamElement)
					{
						((ReservoirDamElement)obj)._elemVector.elementAt(0).setName(getKeyStringForObject((Element)obj)+"~Tailwater");
						((ReservoirDamElement)obj)._elemVector.elementAt(1).setName(getKeyStringForObject((Element)obj));
						setModified(true);
					}
				}
			}
		}
	}
	
	public void renameResChildrenUpNodes()
	{
		int i;
		Object obj;
		for(i=0; i< _elementVector.size(); ++i)
		{
			obj = _elementVector.elementAt(i);

			if(obj instanceof ReservoirElement)
			{
				Element el = (Element)(ReservoirElement)obj;
				
				Vector children = el.getElementsByClass(Dam.class, null);
				for (int j = 0; j < children.size(); ++j)
				{
					Element child = (Element)children.elementAt(j);
					// The first node of every Dam, AdjustableFlow and Spillway child is named
					// after the child's key plus "~IN".
					child.getNode(0).setName(getKeyStringForObject(child)+"~IN");
				}
				
				children = el.getElementsByClass(AdjustableFlow.class, null);
				for (int j = 0; j < children.size(); ++j)
				{
					Element child = (Element)children.elementAt(j);
					child.getNode(0).setName(getKeyStringForObject(child)+"~IN");
				}
				
				children = el.getElementsByClass(Spillway.class, null);
				for (int j = 0; j < children.size(); ++j)
				{
					Element child = (Element)children.elementAt(j);
					child.getNode(0).setName(getKeyStringForObject(child)+"~IN");
				}
			}
		}
	}

    /**
     * Reservoirs are gathered first, and the tree is then walked down from each one.
     */
    private void updatePowerPlantFlows() {
        // Convert adjustable flows with a power plant into PowerPlantFlow functions, starting at each reservoir
        List<Element> elementList = new ArrayList<Element>();
        Element e = null;
        for (int ne = 0; ne < _elementVector.size(); ne++) {
            e = (Element) _elementVector.elementAt(ne);
            if (e instanceof ReservoirElement) {
                elementList.add(e);
            }
        }
        for (int ne = 0; ne < elementList.size(); ne++) {
            updatePowerPlantFlows((ReservoirElement) elementList.get(ne));
        }
    }

    private void updatePowerPlantFlows(Element e) {
        if (e == null) {
            return; // stop recursion
        }
        Function f = e.getFunction();
        // Functions that are already PowerPlantFlow are skipped, so running this again does not
        // convert them twice. The new name is taken from the top parent reservoir and given to
        // both the function and its element.
        if (!(f instanceof PowerPlantFlow)
                && (f instanceof AdjustableFlow)
                && (((AdjustableFlow) f).hasPowerPlant())) {
            PowerPlantFlow pp = new PowerPlantFlow(e);
            String name = ((ReservoirElement) e.getTopParent()).getNextPowerPlantName();
            ((AdjustableFlow) pp).copyInto((AdjustableFlow) f);
            pp.setName(name);
            e.setName(name);
            e.setFunction(pp);
        }

        // Iterate Children to Power Plants
        Vector childElementVector = e.getElementVector();
        for (int ne = 0; ne < childElementVector.size(); ne++) {
            updatePowerPlantFlows((Element) childElementVector.get(ne)); // recursive call
        }
    }

    /**
     * Only nodes that have proxy 4 are converted, and proxy 0 is added when missing. With
     * downstream key "K" and proxy 4 named "L", the node and proxy 0 become "K~L", and proxy 4
     * keeps "L".
     */
    private void addOutputFlowProxyToLocalFlowNodes() {
        TSRecordProxy recordProxy = null;
        TSRecordProxy recordProxy1 = null;
        RssNode node = null;
        int nodeCount = _nodeVector.size();
        for (int inode = 0; inode < nodeCount; inode++) {
            node = (RssNode) _nodeVector.elementAt(inode);
            if (node == null) {
                continue;
            }
            recordProxy = node.getTSRecordProxy(RssModelVariableConstants.VID_NODE_KNOWNFLOW);
            if (recordProxy == null) {
                continue;
            }
            // save local name
            String localFlowName = recordProxy.getName();
            recordProxy1 = node.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW);
            if (recordProxy1 == null) {
                node.addTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW);
                recordProxy1 = node.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW);
            }
            // create new name
            String flowName = getKeyStringForObject(node.getDownstreamElement()) + "~" + recordProxy.getName();
            node.setName(flowName);
            recordProxy1.setName(node.getName());
            // This restores the saved local name after the node is renamed.
            recordProxy.setName(localFlowName);
            setModified(true);
        }
    }

    /**
     * Rule reference tables are refreshed in every op set of every reservoir, and the system is
     * marked modified even if nothing changed.
     */
    private void updateRuleRefTables() {
        int sizee = _elementVector.size();
        Object o = null;
        for (int ne = 0; ne < sizee; ne++) {
            o = _elementVector.get(ne);
            if (o instanceof ReservoirElement) {
                ReservoirElement resElem = (ReservoirElement) o;
                ReservoirOp resOp = resElem.getReservoirOp();
                Vector opSets = resOp.getOperationSets();
                int sizee2 = opSets.size();
                for (int o2 = 0; o2 < sizee2; o2++) {
                    OpSet os = (OpSet) opSets.get(o2);
                    os.updateRuleRefTables();
                }
            }
        }
        setModified(true);
    }

    /**
     * Only zones without an independent variable are given one: type 3 with time series options
     * for time series zones, type 0 otherwise. The conversion flag and the modified state are set
     * only if at least one zone changed.
     */
    private void updateZoneFunction() {
        String key = hec.rss.model.ReservoirElement.class.getName();
        Vector elementVector = getElementVectorByClass(key);
        boolean flag = false;
        if (elementVector != null) {
            int sizee = elementVector.size();
            for (int ne = 0; ne < sizee; ne++) {
                ReservoirElement resElem = (ReservoirElement) elementVector.get(ne);
                ReservoirOp resOp = resElem.getReservoirOp();
                Vector opSets = resOp.getOperationSets();
                int sizee2 = opSets.size();
                for (int o2 = 0; o2 < sizee2; o2++) {
                    OpSet os = (OpSet) opSets.elementAt(o2);
                    Vector zoneVector = os.getZoneVector();
                    int nz = zoneVector.size();
                    for (int z = 0; z < nz; z++) {
                        StorageZone zone = (StorageZone) zoneVector.elementAt(z);
                        if (zone.getIndependentVariable() == null) {
                            if (zone.isTimeSeries()) {
                                IndependentVariable iv = new IndependentVariable(3);
                                zone.setIndependentVariable(iv);
                                iv.setTimeSeriesOptions(true);
                            } else {
                                zone.setIndependentVariable(new IndependentVariable(0));
                            }
                            flag = true;
                        }
                    }
                }
            }
            if (flag) {
                conversionOccurred = true;
                setModified(true);
            }
        }
    }

    /**
     * Every dam element of a reservoir gets the suffix "~L&O". If the name contains "~Unctrl", the
     * text from one character before that marker is dropped first, so "Dam ~Unctrl" becomes
     * "Dam~L&O".
     */
    private void renameDamElements() {
        int sizee = _elementVector.size();
        Object o = null;
        for (int ne = 0; ne < sizee; ne++) {
            o = _elementVector.get(ne);
            if (o instanceof ReservoirElement) {
                Element resElem = (Element) o;
                int nchild = resElem.getChildElementCount();
                for (int cne = 0; cne < nchild; cne++) {
                    Element curChild = resElem.getChildElementAt(cne);
                    if (curChild instanceof ReservoirDamElement) {
                        Element damElement = ((ReservoirDamElement) curChild).getDamElement();
                        if (damElement != null) {
                            String elemName = damElement.getName();
                            int ucidx = elemName.indexOf("~Unctrl");
                            if (ucidx >= 0) {
                                elemName = elemName.substring(0, ucidx - 1);
                                damElement.setName(elemName + "~L&O");
                            } else {
                                damElement.setName(elemName + "~L&O");
                            }
                        }
                    }
                }
            }
        }
        setModified(true);
    }

    /**
     * Without an alternative there is no op set selection, so the answer is false. A negative
     * selection for a reservoir means it is skipped.
     */
    public boolean hasDownstreamGoals() {
        if (alternative == null) {
            return false;
        }
        Vector resElemVector = getElementVectorByClass(ReservoirElement.class);
        Enumeration eResOps = resElemVector.elements();
        while (eResOps.hasMoreElements()) {
            ReservoirElement re = (ReservoirElement) eResOps.nextElement();
            int index = alternative.getResOpSetSelection(re.getIndex());
            if (index >= 0) {
                if (re.hasDownstreamGoals(index)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean backupFile(String backupPath) {
        // If the base backup fails, false is returned at once. Otherwise the result comes from the
        // lists: the common data list's result, ORed with the sys op list's result. With neither
        // list present, the base result stands.
        boolean success = false;
        boolean successAdj = false;
        success = super.backupFile(backupPath);
        if (!success) {
            return false;
        }
        if (commonDataList != null) {
            successAdj = commonDataList.backupData(backupPath);
            success = successAdj;
        }
        if (reservoirSysOpDataList != null) {
            successAdj = reservoirSysOpDataList.backupData(backupPath);
            success |= successAdj;
        }
        return success;
    }

    @Override
    public Manager saveManagerAs(String fullPath, String fullOldPath, ManagerProxyListContainer managerProxyListContainer) {
        ManagerProxyList managerList = managerProxyListContainer.getManagerProxyList(_proxyList.getModel());
        RssSystem newMan = (RssSystem) managerList.newManager(this.getClass().getName());
        Identifier newId = getSaveAsId(fullPath, fullOldPath, newMan.getIndex());
        return saveManagerAs(fullPath, fullOldPath, managerProxyListContainer, newId, newMan);
    }

    public Manager saveManagerAs(String fullPath, String fullOldPath, ManagerProxyListContainer managerProxyListContainer,
                                 Identifier inId, RssSystem newMan) {
        // A null id or target manager returns null and changes nothing.
        if ((inId == null) || (newMan == null)) {
            return null;
        }
        ManagerProxyList originalProxyList = managerProxyListContainer.getManagerProxyList(_proxyList.getModel());
        ManagerProxyList newProxyList = newMan.getProxyList(); // save orig id and proxy list
        newMan.setProxyList(this.getProxyList());
        Identifier origPath = newMan._identifier;
        newMan._identifier = this.getIdentifier();
        // keep the access id the same
        int accessId = newMan.getIndex();

        // The copy reads this system's data while it holds this system's identifier and proxy
        // list. The sys ops are loaded before its own identifier is put back, because the sys op
        // file name is built from _identifier.
        newMan.readFile(this.getIdentifier());
        newMan.getReservoirSysOps();
        newMan._identifier = origPath;

        Identifier newId = newMan.getIdentifier();
        newId.copy(inId);
        newMan.setProxyList(newProxyList); // restore new proxy list
        if (fullOldPath != null) {
            newMan.getIdentifier().setName(fullOldPath + ":" + this.getName());
            newMan.setName(fullOldPath + ":" + this.getName());
        } else {
            newMan.getIdentifier().setName(inId.getName());
            newMan.setName(inId.getName());
        }
        newMan.setDescription(this.getDescription());
        newMan._defaultDownstreamOptions = this._defaultDownstreamOptions;
        // This runs after the new identifier and name are set, so the ops are written to dbf files
        // named after the new path.
        newMan.resetAndSaveOperations();
        // restore the access id
        newMan.setIndex(accessId);
        // The copy is saved with forceModified cleared.
        newMan.forceModified = false;
        boolean success = false;
        success = originalProxyList.saveManager(UserId.getUserId(), newMan);
        if (!success) {
            System.out.println(getName() + ".saveManagerAs: ERROR failed to save new Manager");
        }
        // The copy is unloaded after saving whether or not the save succeeded; the global variable
        // tables are copied after that.
        originalProxyList.unloadManager(newMan.getIdentifier());
        newMan.copyGlobalVariableTables(this);
        return newMan;
    }

    @Override
    public boolean refreshData(Manager mgr) {
        if (!(mgr instanceof RssSystem)) {
            return false;
        }
        RssSystem parentMgr = (RssSystem) mgr;
        // load old data to ensure loaded
        getReservoirSysOps();
        parentMgr.getReservoirSysOps();

        // first get old Op IDs
        IntVector opOIds = new IntVector();
        IntVector sysOpOIds = new IntVector();
        Vector resElemVector = getElementVectorByClass(ReservoirElement.class);
        ReservoirElement re = null;
        for (int ne = 0; ne < resElemVector.size(); ne++) {
            re = (ReservoirElement) resElemVector.get(ne);
            if (re._resOpDbfId >= 0) {
                opOIds.add(re._resOpDbfId);
            }
            if (re._resSysOpId > -1) {
                sysOpOIds.add((int) re._resSysOpId);
            }
        }
        String previousName = this.getName();
        String previousDescript = this.getDescription();
        int previousIndex = this.getIndex();
        this.setName(mgr.getName());
        ManagerProxyList previousPL = this.getProxyList();
        this.setProxyList(mgr.getProxyList());
        Identifier previousId = this.getIdentifier();
        this._identifier = parentMgr.getIdentifier();
        // This system's dbf handles are set aside and cleared, so the read and sys op load below
        // open the parent's files, which are named from the parent identifier now in _identifier.
        DbfFile localDbfFile = this.dbfFile;
        DbfFile localResSysOpDbfFile = this.resSysOpDbfFile;
        this.dbfFile = null;
        this.resSysOpDbfFile = null;
        readFile(parentMgr.getIdentifier());
        Vector localPendingSysOps = pendingSysOps;
        pendingSysOps = null;
        getReservoirSysOps();
        // The handles are put back only so resetAndSaveOperations can close them and write new
        // records under this system's own path. The old records are deleted afterwards, because
        // the resave assigns new ids.
        this.dbfFile = localDbfFile;
        this.resSysOpDbfFile = localResSysOpDbfFile;
        // this restored
        this._identifier = previousId;
        this.setProxyList(previousPL);
        // now make sure we didn't over write name and description
        this.getIdentifier().setName(previousName);
        this.setName(previousName);
        this.setDescription(previousDescript);
        this.setIndex(previousIndex);
        resetAndSaveOperations();
        boolean debug = Logger.canDebug("PriroVanOperations");
        //  	Delete old record from Ops.dbf
        DbfFile origFile;
        List errorReports;
        DbfResultSet results;
        if (opOIds.size() > 0) {
            Integer[] ids = new Integer[opOIds.size()];
            opOIds.copyInto(ids);
            AsciiSerializableDbfHeader dbfAsciiHdr = new AsciiSerializableDbfHeader();
            DefaultDbfRecordIndexSet DeleteOps = dbfAsciiHdr.buildDbfRecordIndexSet(ids);
            origFile = getResOpDbfFile();
            if (origFile != null) {
                if (debug) {
                    printMessage(getName() + ".refreshData: deleting old ResOps ");
                    DeleteOps.printData();
                }
                results = origFile.deleteRecords(DeleteOps);
                if (results.getErrorCount() > 0) {
                    errorReports = results.getErrors();
                    if (errorReports != null) {
                        printMessage(getName() + ".refreshData: Errors from deleting old ResOps:");
                        for (int x = 0; x < errorReports.size(); x++) {
                            String error = errorReports.get(x).toString();
                            printMessage(error);
                        }
                    }
                }
            }
        }
//  	Delete old record from SysOps.dbf
        if (sysOpOIds.size() > 0) {
            Integer[] ids = new Integer[sysOpOIds.size()];
            sysOpOIds.copyInto(ids);
            AsciiSerializableDbfHeader dbfAsciiHdr = new AsciiSerializableDbfHeader();
            DefaultDbfRecordIndexSet DeleteSysOps = dbfAsciiHdr.buildDbfRecordIndexSet(ids);
            origFile = getResSysOpDbfFile();
            if (origFile != null) {
                if (debug) {
                    printMessage(getName() + ".refreshData: deleting old ResSysOps ");
                    DeleteSysOps.printData();
                }
                results = origFile.deleteRecords(DeleteSysOps);
                if (results.getErrorCount() > 0) {
                    errorReports = results.getErrors();
                    if (errorReports != null) {
                        printMessage(getName() + ".refreshData: Errors from deleting old ResSysOps:");
                        for (int x = 0; x < errorReports.size(); x++) {
                            String error = errorReports.get(x).toString();
                            printMessage(error);
                        }
                    }
                }
            }
        }
        // The manager is saved after the stale dbf records are removed.
        if (!_proxyList.saveManager(UserId.getUserId(), this)) {
            System.out.println(this.getName() + ".refreshData: save failed");
        }
        // The parent's global variable tables file overwrites this system's file.
        copyGlobalVariableTables(parentMgr);
        return true;
    }

    public void copyGlobalVariableTables(RssSystem mgr) {
        String fromPath = mgr.getGlobalVariableTablesFile();
        String toPath = this.getGlobalVariableTablesFile();
        try {
            // The destination file is created first so the copy has a target. An IOException is
            // logged as a warning and never thrown to the caller.
            if (!Files.exists(Paths.get(toPath))) {
                Files.createFile(Paths.get(toPath));
            }
            getDSSFileManager().copyFile(fromPath, toPath);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(RssSystem.class.getName()).log(Level.WARNING,
                "Error copying global variable tables file\nfrom " + fromPath + "\nto " + toPath, ex);
        }
    }

    public String getGlobalVariableTablesFile() {
        if (this.getIdentifier() == null) {
            return "";
        }
        // For a system named "Base:Alt" whose file sits in directory D, this gives
        // D/Base_Alt-GlobalVariableTables.dss. A ":" is replaced because save-as names take the
        // form "oldPath:name". With no identifier, an empty string is returned.
        Path mgrPath = Paths.get(this.getIdentifier().getPath(), "");
        Path dssPath = mgrPath.getParent()
                .resolve(this.getName().replace(":", "_") + "-GlobalVariableTables.dss");
        return dssPath.toString();
    }

    /**
     * This removes the ops dbf and its .mdx/.dbt siblings, then the same for the sys ops dbf, then
     * the .rsys file and the paired data DSS file. Each failure is only reported as a warning, and
     * deletion goes on.
     */
    public void deleting() {
        boolean success = false;
        // Delete external *.dbf and it's associated files
        DbfFile dbfFile = getResOpDbfFile();
        String dbfFileName = dbfFile.getAbsolutePath();
        if (dbfFile != null && dbfFile.exists()) {
            try {
                success = getFileManager().deleteFile(dbfFileName);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Ops *.dbf file " + dbfFileName);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirOp *.dbf file"
                    + dbfFileName + " Error:" + ex);
            }
        }
        // The sibling names come from string replacement on the dbf path: X.dbf becomes X.mdx,
        // then X.dbt.
        String associatedFile = dbfFileName.replace(".dbf", ".mdx");
        File aFile = new File(associatedFile);
        if (aFile.exists()) {
            try {
                success = getFileManager().deleteFile(associatedFile);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Ops *.mdx file " + associatedFile);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirOp *.mdx file"
                    + associatedFile + " Error:" + ex);
            }
        }
        associatedFile = associatedFile.replace(".mdx", ".dbt");
        aFile = new File(associatedFile);
        if (aFile.exists()) {
            try {
                success = getFileManager().deleteFile(associatedFile);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Ops *.dbt file " + associatedFile);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirOp *.dbt file"
                    + associatedFile + " Error:" + ex);
            }
        }
        dbfFile = getResSysOpDbfFile();
        dbfFileName = dbfFile.getAbsolutePath();
        if (dbfFile != null && dbfFile.exists()) {
            try {
                success = getFileManager().deleteFile(dbfFileName);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Sys Ops *.dbf file " + dbfFileName);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirSysOp *.dbf file"
                    + dbfFileName + " Error:" + ex);
            }
        }
        associatedFile = dbfFileName.replace(".dbf", ".mdx");
        aFile = new File(associatedFile);
        if (aFile.exists()) {
            try {
                success = getFileManager().deleteFile(associatedFile);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Sys Ops *.mdx file " + associatedFile);
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirSysOp *.mdx file"
                    + associatedFile + " Error:" + ex);
            }
        }
        associatedFile = associatedFile.replace(".mdx", ".dbt");
        aFile = new File(associatedFile);
        if (aFile.exists()) {
            try {
                success = getFileManager().deleteFile(associatedFile);
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete Sys Ops *.dbt file " + aFile.getPath());
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting ReservoirSysOp *.dbt file"
                    + associatedFile + " Error:" + ex);
            }
        }
        // Delete *.rsys itself via FileManager
        HecFile hecFile = getIdentifier().getFile();
        if (hecFile != null && hecFile.exists()) {
            try {
                success = getFileManager().deleteFile(hecFile.getPath());
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete *.rsys file " + hecFile.getPath());
                }
            } catch (RemoteException ex) {
                printWarningMessage(getName() + ".deleting: Error deleting *.rsys file" + hecFile.getPath()
                    + " Error:" + ex);
            }
        }
        Identifier id = new Identifier(getDssPairedDataFilePath());
        try {
            // The paired data file is opened to get its resolved identifier, then closed in the
            // DSS manager before it is deleted.
            Identifier openedId = getFileManager().openFile(UserId.getUserId(), id);
            if (openedId != null) {
                getDSSFileManager().close(openedId.getPath());
                success = getFileManager().deleteFile(openedId.getPath());
                if (!success) {
                    printWarningMessage(getName() + ".deleting: Failed to delete RssSystem's Paired Data *.dss file " + openedId.getPath());
                }
            }
        } catch (RemoteException ex) {
            printWarningMessage(getName() + ".deleting: Error deleting RssSystem's Paired Data *.dss file"
                + id.getPath() + " Error:" + ex);
        }
    }

    @Override
    public void renamed(Identifier oldId) {
        super.renamed(oldId);
        if (oldId == null) {
            return;
        }
        resetAndSaveOperations();
    }

    /**
     * Closes the operation dbf files and resaves all reservoir operations and reservoir
     * system operations, updating the ids held by the reservoir elements.
     */
    public void resetAndSaveOperations() {
        try {
            if (dbfFile != null) {
                dbfFile.close();
            }
            if (resSysOpDbfFile != null) {
                resSysOpDbfFile.close();
            }
        } catch (IOException e) {
        }
        // Dropping the cached handles makes the next getResOpDbfFile/getResSysOpDbfFile reopen
        // files named from the current _identifier, which may have changed through a rename or
        // save-as. Close failures are ignored because the handles are discarded anyway.
        dbfFile = null;
        resSysOpDbfFile = null;
        boolean debug = Logger.canDebug("PriroVanOperations");
        // For all ReservoirOps force save for new ID's
        for (int ne = 0; ne < _elementVector.size(); ne++) {
            Object o = _elementVector.get(ne);
            if (o instanceof ReservoirElement) {    // only if proper element type
                ReservoirElement e = (ReservoirElement) o;
                ReservoirOp op = e.getReservoirOp();
                int opIdOld = e._resOpDbfId;
                // The stored id is cleared and the op saved with -1, so every op gets a fresh
                // record in the file that matches the current identifier. The old record is left
                // where it was; refreshData deletes such records itself.
                e._resOpDbfId = -1;
                op.setName(e.getResOpName());
                int opIdNew = saveReservoirOp(op, -1);
                e._resOpDbfId = opIdNew;
                if (debug) {
                    System.out.println("resetAndSaveOperations: ResElem " + e.getName() + " had Op id=" + opIdOld + " now has Op id=" + opIdNew);
                }
            }
        }

        // Resave each ResSysOp and update the ids of its associated ResElems
        ReservoirSysOp[] sysOps = getReservoirSysOps();
        Vector resElemVector = getElementVectorByClass(ReservoirElement.class);
        for (int ns = 0; ns < sysOps.length; ns++) {
            ReservoirSysOp sysOp = sysOps[ns];
            int origId = sysOp.getIndex();
            int newId = saveReservoirSysOp(sysOp, origId);
            // find all associated ResElems
            ReservoirElement re = null;
            // Can't use Vector foreach mechanism because element must be removed from resElemVector
            for (int nre = resElemVector.size() - 1; nre >= 0; nre--) {
                re = (ReservoirElement) resElemVector.get(nre);
                if (re._resSysOpId == origId) {
                    if (debug) {
                        System.out.println("resetAndSaveOperations: ResElem " + re.getName() + " had SysOp id=" + re._resSysOpId + " now has SysOp id=" + newId);
                    }
                    re._resSysOpId = newId;
                    resElemVector.remove(nre);        // remove ResElem from local working set in order to continue scanning backwards
                }
            }
        }
        setModified(true);
    }

    /**
     * The result is the identifier's directory, "/", its file name without extension, then
     * "Op.dbf". A system file S.rsys in directory D gives D/SOp.dbf.
     */
    protected String getResOpDbfFileName() {
        String path = RMAIO.getDirectoryFromPath(_identifier.getPath());
        path = path.concat("/").concat(RMAIO.getFileNameNoExtension(_identifier.getPath()));
        path = path.concat("Op.dbf");
        return path;
    }

    /**
     * Same scheme as the ops file with "SysOp.dbf" appended, so D/S.rsys gives D/SSysOp.dbf.
     */
    protected String getResSysOpDbfFileName() {
        String path = RMAIO.getDirectoryFromPath(_identifier.getPath());
        path = path.concat("/").concat(RMAIO.getFileNameNoExtension(_identifier.getPath()));
        path = path.concat("SysOp.dbf");
        return path;
    }

    /**
     * The handle is opened lazily and cached until resetAndSaveOperations clears it.
     */
    public DbfFile getResOpDbfFile() {
        if (dbfFile == null) {
            dbfFile = getDbfFile(getResOpDbfFileName());
        }
        return dbfFile;
    }

    public DbfFile getResSysOpDbfFile() {
        if (resSysOpDbfFile == null) {
            resSysOpDbfFile = getDbfFile(getResSysOpDbfFileName());
        }
        return resSysOpDbfFile;
    }

  protected DbfFile getDbfFile(String fileName)
  {
    DbfIdentifier identifier = new DbfIdentifier(fileName);

    Identifier id = null;
    try {
      // Opens an existing file first and creates one only if none is registered under this name.
      id = getFileManager().openFile(UserId.getUserId(), identifier);
      if (id == null)
        id = getFileManager().newFile(UserId.getUserId(), identifier);
    }
    catch (RemoteException rEx) {
      printMessage(getName() + "getDbfFile: RMI Error getting DBFfile  " + rEx);
      // An RMI failure, a failed open or create, or a DBF creation error all yield null after a
      // message.
      return null;
    }
    if (id == null) {
      printMessage(getName() + ".getDbfFile: failed to open " + fileName);
      return null;
    }
    DbfFile dbfFile = (DbfFile)id.getFile();
    // A file object with nothing on disk gets an empty DBF written with a default header. A null
    // file is returned as is.
    if ((dbfFile != null) && (!dbfFile.exists())) {
      AsciiSerializableDbfHeader header = new AsciiSerializableDbfHeader();
      try
      {
        dbfFile.createDbfFile(header, header.getTag4infoContainer());
      } catch (Error4usage e) {
        printMessage(getName() + ".getDbfFile: Error creating DBF file " + fileName + " Error:" + e);
        return null; }
    }
    return dbfFile;
  }

  public boolean deserializeString(AsciiSerializable serializable, String serializedString)
  {
    try
    {
      // The deserializer is built once and reused. Class mapping and file managers are set only on
      // first creation, and later calls just reset the reader.
      if (this.asciiDeserializer == null) {
        this.asciiDeserializer = new HecAsciiDeserializer(new BufferedReader(new StringReader(serializedString)));

        // Text naming "hec.model.TSRecordProxy" is read into the TSRecordProxy class imported
        // here.
        this.asciiDeserializer.addClassMapping("hec.model.TSRecordProxy", TSRecordProxy.class.getName());
        this.asciiDeserializer.setDssFileManager(getDSSFileManager());
        this.asciiDeserializer.setFileManager(getFileManager());
      } else {
        StringReader sR = new StringReader(serializedString.toString());
        BufferedReader br = new BufferedReader(sR);
        this.asciiDeserializer.reset(br);
      }

      // Set on every call so the workspace path always follows the current identifier.
      this.asciiDeserializer.setWorkspacePath(RMAIO.getDirectoryFromPath(getIdentifier().getPath()));

      return this.asciiDeserializer.deserializeObject(serializable);
    } catch (Exception e) {
    }
    // Any exception while reading is swallowed, so false covers both a parse failure and an
    // unsuccessful deserialize.
    return false;
  }

  public StringBuffer serializeObjectToString(AsciiSerializable objectToSerialize)
  {
    StringBuffer serializedString = null;
    try {
      StringWriter sW = new StringWriter();
      BufferedWriter bw = new BufferedWriter(sW);
      if (this.asciiSerializer == null) {
        this.asciiSerializer = new HecAsciiSerializer(bw);
        this.asciiSerializer.setDssFileManager(getDSSFileManager());
        this.asciiSerializer.setFileManager(getFileManager());
      } else {
        this.asciiSerializer.reset(bw);
      }

      this.asciiSerializer.setWorkspacePath(RMAIO.getDirectoryFromPath(getIdentifier().getPath()));
      this.asciiSerializer.serializeObject(objectToSerialize);
      // The BufferedWriter holds output until flushed; reading the StringWriter before this would
      // return partial text.
      bw.flush();
      // The returned buffer is the StringWriter's own; null comes back after an IOException.
      serializedString = sW.getBuffer();
    }
    catch (IOException ioEx)
    {
    }

    return serializedString;
  }

  public void setComputeCanceled(boolean computeCanceled) {
    this.computeCanceled = computeCanceled;
  }

    public boolean isComputeCanceled() {
        return this.computeCanceled;
    }

    /**
     * retrieves TimeSeriesLocation object given the type of object and its name
     * @param elementType type of time series object "Junction", "Reach", etc
     * @param elementName name of time series object
     * @return TimeSeriesLocation for this object
     */
    public RssTSLocation getTimeSeriesLocation(String elementType, String elementName) {
        List searchVector;

        if (elementType == null || elementName == null) {
            System.out.println("RssSystem.getTimeSeries: one or more null arguments " +
                "elementType=" + elementType + " elementName=" + elementName);
                return null;
        }

        // Type names are matched ignoring case; only these four are recognised.
        if ("Reach".equalsIgnoreCase(elementType))
            searchVector = getElementVectorByClass(ReachElement.class);
        else if ("Reservoir".equalsIgnoreCase(elementType))
            searchVector = getElementVectorByClass(ReservoirElement.class);
        else if ("Diversion".equalsIgnoreCase(elementType))
            searchVector = getElementVectorByClass(DiversionElement.class);
        else if ("Junction".equalsIgnoreCase(elementType))
            searchVector = getElementVectorByClass(JunctionElement.class);
        else {
            System.out.println("RssSystem.getTimeSeries: unknown element type " +
                elementType + " elementName=" + elementName);
            return null;
        }

        if (searchVector == null || searchVector.size() == 0) {
            System.out.println("RssSystem.getTimeSeries: no " + elementType +
                " elements found in network ");
                return null;
        }

    /* Pull out the first matching element if we find one.... */
        int nUniqueElements = searchVector.size();

        // Returns the first element whose name matches ignoring case; later elements with the same
        // name are never reached.
        for (int i=0;i<nUniqueElements;i++) {
            Element locF = (Element)searchVector.get(i);
            if (elementName.equalsIgnoreCase(locF.getName())) {
                return locF;
            }
        }

        return null;
    }

    /**
     * retrieves TimeSeriesLocation object given the type of object and its name
     * @param elementType type of time series object - higher level classification
     * @param elementName name of time series object
     * @return TimeSeriesLocation for this object
     */
    public RssTSLocation getTimeSeriesLocation(int elementType, String elementName) {
        List searchVector;

        // Unlike the string overload, a null or unknown type is not checked for null, only the
        // name.
        if (elementName == null) {
            System.out.println("RssSystem.getTimeSeriesLocation: null element name");
            return null;
        }
        // 0 = reach, 1 = reservoir, 3 = diversion, 2 = junction
        if (0 == elementType) {
            searchVector = getElementVectorByClass(ReachElement.class);
        } else if (1 == elementType)
            searchVector = getElementVectorByClass(ReservoirElement.class);
        else if (3 == elementType)
            searchVector = getElementVectorByClass(DiversionElement.class);
        else if (2 == elementType)
            searchVector = getElementVectorByClass(JunctionElement.class);
        else {
            System.out.println("RssSystem.getTimeSeriesLocation: unknown element type " +
                elementType + " elementName=" + elementName);
            return null;
        }

        if (searchVector == null || searchVector.size() == 0) {
            System.out.println("RssSystem.getTimeSeriesLocation: no " + elementType +
                " elements found in network ");
                return null;
        }

    /* Pull out the first matching element if we find one.... */
        int nUniqueElements = searchVector.size();

        for (int i=0;i<nUniqueElements;i++) {
            Element locF = (Element)searchVector.get(i);
            if (elementName.equalsIgnoreCase(locF.getName())) {
                return locF;
            }
        }

    return null;
    }

    @Scriptable
    public TSRecord getTimeSeries(String elementType, String elementName,
    String childElementName, String TimeSeriesParam) {
        return getTimeSeries(elementType, elementName, childElementName, TimeSeriesParam, false);
    }

    @Scriptable
    public TSRecord getTimeSeries(String elementType, String elementName,
    String childElementName, String timeSeriesParam, String source) {
    // Without a source, the lookup goes through the cached element search instead of the run's
    // path parts.
    if ((source == null) || (source.isEmpty())) {
        return getTimeSeries(elementType, elementName, childElementName, timeSeriesParam, false);
    }

        TSRecord ts = null;
        RssRun run = getRssRun();
        int logLevel ;
        if (run == null)
            return null;

    logLevel = run.getLogLevel() ;

        // Source is lowercased, so "REG" and "reg" both match. Unknown sources use the same lookup
        // as "reg" but never append the pool suffix.
        switch (source.toLowerCase()) {
            case "reg":
                String pathPart = elementName;
                // Only a "pool" child changes the path part, e.g. "Dam" becomes "Dam-pool" with
                // the child's own casing.
                if ("pool".equalsIgnoreCase(childElementName))
                    pathPart = pathPart.concat("-").concat(childElementName);
                ts = run.getTSRecordByPathParts(pathPart, timeSeriesParam);
                break;
            case "unreg":
                // Unregulated records carry the parameter with "-UNREG" appended, e.g.
                // "Flow-UNREG"; cumulative local ones use "-CUMLOC".
                ts = run.getUnregOutputTSData().
                            getTSRecordByPathParts(elementName, timeSeriesParam + "-" + "UNREG");
                break;
            case "cumloc":
                ts = run.getCumLocOutputTSData().
                            getTSRecordByPathParts(elementName, timeSeriesParam + "-" + "CUMLOC");
                break;
            default:
                ts = run.getTSRecordByPathParts(elementName, timeSeriesParam);
        }
        return ts;

    }


    @Scriptable
    public TSRecord getTimeSeries(int elementType, String elementName,
    String channelElementName, int ParameterId)   {
        TSDataSet tsDS;

    TSRecord ts = null;
        RssRun run = getRssRun();
        if (run == null)
            return null;

        boolean log = (run.getLogLevel() == 10)?true:false;

        switch (elementType){
            case 0:
                tsDS = run.getRegOutputTSData();
                break;
            case 1:
                tsDS = run.getUnregOutputTSData();
                break;
            case 4:
                tsDS = run.getCumLocOutputTSData();
                break;
            default:
                tsDS = run.getOutputTSData();
        }

        Element ce=null;
        RssTSLocation tsf = getTimeSeriesLocation(elementName, channelElementName);
        if (tsf instanceof Element) {
            ce = (Element)tsf;
        } else {
                return null;
        }

        if (tsDS != null){
            int nTimeSeriesCount = tsDS.getTSRecordCount(); /* need to get Date / Index for this */
            Vector tsV = tsDS.getTSRecords();

            for (int i=0;i<nTimeSeriesCount;i++) {
                TSRecord ftsr = (TSRecord) tsV.get(i) ;

                String checkName = null;

                if (ftsr != null) {
                    checkName = getNameForKeyString(ftsr.getName());
                    int pid = ftsr.getVariableId();
                    if (log) System.out.println("getTimeSeries: checking " + checkName +
                    "(" + pid + ") against " + channelElementName +
                    "(" + ParameterId + ")");
                    if (channelElementName.equalsIgnoreCase(checkName)) {
                        if (ParameterId == pid) {
                            ts = ftsr;
                            break;
                        }
                    }
                }
            }
        }

        return ts   ;
    }

    @Scriptable
    public TSRecord getTimeSeries(int elementType, String elementName, String channelElementName,
    String childElementName, String TimeSeriesParam)   {

        TSDataSet tsDS;

    TSRecord ts = null;
        RssRun run = getRssRun();
        if (run == null)
            return null;

        boolean log = (run.getLogLevel() == 10)?true:false;

        // 0 reads regulated output, 1 unregulated, 4 cumulative local; any other value falls back
        // to the general output set.
        switch (elementType){
            case 0:
                tsDS = run.getRegOutputTSData();
                break;
            case 1:
                tsDS = run.getUnregOutputTSData();
                break;
            case 4:
                tsDS = run.getCumLocOutputTSData();
                break;
            default:
                tsDS = run.getOutputTSData();
        }

        String recordName = null;
        // A child starting with "_" is appended directly, e.g. "X" and "_a" give "X_a". Any other
        // child is joined with a dash, e.g. "X-Pool".
        if (childElementName != null && childElementName.length() > 0) {
            recordName = channelElementName;
            if (childElementName.startsWith("_"))
                recordName = recordName + childElementName;
            else
                recordName = recordName + "-" + childElementName;
        } else {
            recordName = channelElementName;
        }

        Element ce=null;
        RssTSLocation tsf = getTimeSeriesLocation(elementName, channelElementName);
        if (tsf instanceof Element) {
            ce = (Element)tsf;
        } else {
                return null;
        }

        if (tsDS != null){
            int nTimeSeriesCount = tsDS.getTSRecordCount(); /* need to get Date / Index for this */
            Vector tsV = tsDS.getTSRecords();

            for (int i=0;i<nTimeSeriesCount;i++) {
                TSRecord ftsr = (TSRecord) tsV.get(i) ;

                String checkName = null;

                if (ftsr != null) {
                    checkName = getNameForKeyString(ftsr.getName());
                    if (log) System.out.println("getTimeSeries: checking " + checkName +
                    "(" + ftsr.getParamName() + ") against " + childElementName +
                    "(" + TimeSeriesParam + ")");
                    if (recordName.equalsIgnoreCase(checkName)) {
                        if (TimeSeriesParam.equalsIgnoreCase(ftsr.getParamName())) {
                            ts = ftsr;
                            break;
                    }
                    }
                }
            }
        }
        return ts   ;
    }
    

    @Scriptable
    public TSRecord getTimeSeries(String elementType, String elementName,
    String childElementName, String TimeSeriesParam, boolean forceCreate) {
        TSRecord theTS = null;
    String lkey;


    // The cache is read only when it holds entries, and only non-null records are stored, so a
    // failed lookup is repeated on every call. A null child name becomes the text "null" in the
    // key, e.g. "ReachR1nullFlow".
    if( (recordCache != null) && (!recordCache.isEmpty()))
        theTS = (TSRecord)recordCache.get(elementType + elementName + childElementName + TimeSeriesParam);

    if (theTS == null) {
        TSRecordProxy theTSProxy = getTSRecordProxy(elementType, elementName,
        childElementName, TimeSeriesParam, forceCreate);
        if (theTSProxy != null) {
        theTS = theTSProxy.getTSRecord();
        if ((recordCache != null) && ( theTS != null) ) {
            lkey = elementType + elementName + childElementName + TimeSeriesParam;
            recordCache.put(lkey, theTS);
            }
        }
    }
        return theTS;
    }


    /**
     *  Retrieves TSProxy object for a time series record contained within a simulation.
     *
     * @param   elementType   type of element
     * @param   elementName   element name
     * @param   childElementName  child element name
     * @param   TimeSeriesParam   parameter name of time series
     * @param   forceCreate     force creating the time series if none exist
     * @return  TSRecordProxy with time series information
     */
    public TSRecordProxy getTSRecordProxy(String elementType, String elementName,
        String childElementName, String TimeSeriesParam, boolean forceCreate)
    {
        RssTSLocation tsf ;
        boolean log;

        tsf = getTimeSeriesLocation(elementType, elementName);
        if (tsf == null)
            return null;

        log = isDebug();

        if (TimeSeriesParam == null) {
            System.out.println("getTimeSeries: null argument TimeSeriesParam=" + TimeSeriesParam);
            return null;
        }
        if (log) System.out.println("getTimeSeries: elementType=" + elementType + " elementName=" + elementName +
        " childElementName=" + childElementName + " TimeSeriesParam=" + TimeSeriesParam);

        Element el = null;

        if (tsf instanceof Element) {
            el = (Element)tsf;
        } else {
                return null;
        }

        // With an empty parameter the record name stays the bare child name. Otherwise it is
        // "element-child", e.g. "Dam-Pool", or just the element name when there is no child.
        String recordName = childElementName;
        String qualifier = null;
        String lName = null;

    if (TimeSeriesParam.length() > 0) {
            if (childElementName != null && childElementName.length() > 0) {
                qualifier = childElementName;
                recordName = elementName + "-" + qualifier;
            } else {
                qualifier = null;
                recordName = elementName;
            }
        }

        if (log) System.out.println("getTimeSeries: checking element " + el.getName());
            // getTimeSeriesLocation already matched this name ignoring case, so this holds
            // whenever an element was found.
            if (elementName.equalsIgnoreCase(el.getName())) {
            TSRecordProxy theTSProxy = null;
            TSRecord theTS = null;
            Vector tsV;

            tsV = buildTSProxies(forceCreate, el);

            theTSProxy = findTsRecordProxy(tsV, log, recordName, TimeSeriesParam);

            if (theTSProxy != null)
                theTS = theTSProxy.getTSRecord();

            if (theTS != null)
                return theTSProxy;

            /* last ditch effort */
            lName = elementName + TimeSeriesParam;
            theTSProxy = findTsRecordProxy(tsV, log, lName, lName);

            if (theTSProxy != null)
                theTS = theTSProxy.getTSRecord();

            if (theTS != null)
                return theTSProxy;
        }
        return null;
    }

    /**
     * Log level 10 turns on tracing; with no run it stays off.
     */
    private boolean isDebug() {
        boolean debug = false;
        RssRun run = getRssRun();
        if (run != null) {
            debug = (run.getLogLevel() == 10);
        }
        return debug;
    }

    private Vector buildTSProxies(boolean forceCreate, Element el) {
        Vector tsV;
        // Kind 0 is collected normally and kind 1 with forceCreate. Downstream nodes get the same
        // kind as the element.
        int pType = 0 ;
        if (forceCreate)
            pType = 1 ;
        tsV = new Vector();

        tsV = el.getActiveTSProxies(tsV, pType);
        List downLinks;
        downLinks = el.getDownstreamNodes(null);

        int nLinks = downLinks.size();
        for (int i=0;i<nLinks;i++) {
            RssNode ln = (RssNode)downLinks.get(i);
            if (forceCreate)
                ln.getActiveTSProxies(tsV,1);
            else
                ln.getActiveTSProxies(tsV,pType);
        }
        return tsV;
    }

    private Vector buildTsProxies(Element el) {
        List downLinks;
        // Proxies of kind 1 are collected before kind 0, element before downstream nodes, and this
        // order decides which duplicate a search finds first.
        Vector tsV = el.getActiveTSProxies(null, 1);

        tsV = el.getActiveTSProxies(tsV, 0);

        downLinks = el.getDownstreamNodes(null);
        for (Object o : downLinks) {
            if (o instanceof RssNode) {
                RssNode ln = (RssNode) o;
                ln.getActiveTSProxies(tsV, 1);
                ln.getActiveTSProxies(tsV, 0);
            }
        }

        return tsV;
    }

    /**
     * The first proxy whose stripped name and parameter both match, ignoring case, wins. Callers
     * build tsV so that the element's own proxies come before those of its downstream nodes.
     */
    private TSRecordProxy findTsRecordProxy(Vector tsV, boolean log, String recordName, String TimeSeriesParam) {
        int rc;

        String checkName;
        String TimeSeriesParamCheck;
        TSRecordProxy theTSProxy;

        rc = tsV.size();
        for (int j=0;j<rc;j++) {
            theTSProxy = (TSRecordProxy)tsV.get(j);

            if (theTSProxy != null) {
                checkName = getNameForKeyString(theTSProxy.getName());
                TimeSeriesParamCheck = theTSProxy.getParamName();
                if (log) System.out.println("getTimeSeries: checking " + checkName +
                "(" + TimeSeriesParamCheck +
                ") against " + recordName +
                "(" + TimeSeriesParam + ")");
                if (recordName.equalsIgnoreCase(checkName)) {
                    if (TimeSeriesParam.equalsIgnoreCase(TimeSeriesParamCheck)) {
                        return theTSProxy;
                    }
                }
            }
        }
        return null;
    }

    public TSRecord getTimeSeries(int elementType, String elementName, int variableId) {
        TSRecord theTS = null;
        String lkey;

        if ( recordCache != null) {
            // Key is type, name and id joined as text, e.g. type 0, name "R1", id 5 gives "0R15".
            // The same key is built again below when storing.
            theTS = (TSRecord)recordCache.get(elementType + elementName + variableId);
            if (theTS != null) {
                return theTS;
            }
        }

        RssTSLocation tsf = getTimeSeriesLocation(elementType, elementName);
        if (tsf == null)
            return null;

        boolean log = isDebug();

        if (log) System.out.println("getTimeSeries: elementType=" + elementType +
            " elementName=" + elementName + " VID=" + variableId);

        Element el = null;

        if (tsf instanceof Element) {
            el = (Element)tsf;
        } else {
                return null;
        }

        if (log) System.out.println("getTimeSeries: checking element " + el.getName());
        if (elementName.equalsIgnoreCase(el.getName())) {
            TSRecordProxy theTSProxy;
            Vector tsV = buildTsProxies(el);

            for (Object o : tsV) {
                if (o instanceof TSRecordProxy) {
                    theTSProxy = (TSRecordProxy)o;
                    String checkName = getNameForKeyString(theTSProxy.getName());

                    if (log) System.out.println("getTimeSeries: checking " + checkName +
                    "(" + theTSProxy.getIndex() + ")" +
                    " against " + variableId);
                    // This compares the raw proxy name, not the stripped checkName, so a proxy
                    // matches only when its whole name equals the element name. checkName is used
                    // only in the trace line.
                    if (elementName.equalsIgnoreCase(theTSProxy.getName())) {
                        if (variableId == theTSProxy.getIndex()) {
                            theTS = theTSProxy.getTSRecord();
                            if ((recordCache != null) && ( theTS != null) ) {
                                lkey = elementType + elementName + variableId;
                                recordCache.put(lkey, theTS);
                            }
                            return theTS;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Built lazily and shared by all instances; every caller receives the same list object, so
     * changes to it are seen everywhere.
     */
    public static List getTimeSeriesSignatures()
    {
        if (sharedList == null) {
      sharedList = new ArrayList();
      String signature = "getTimeSeries(java.lang.String,java.lang.String,java.lang.String,java.lang.String)";
      sharedList.add(signature);
    }
        return sharedList;
    }

    public void writeHotstartStates(RunTimeWindow window)
    {
        // Each container decides for itself, through canSave, whether this window is one it saves.
        if (alternative.getHotstartOptions().shouldCreateHotstart()) {
            Collection<HotstartContainer> containers = hotstartContainers.values();
            Iterator<HotstartContainer> i = containers.iterator();
            while (i.hasNext()) {
                HotstartContainer container = i.next();
                if (container.canSave(window)) {
                    container.saveFile();
                }
            }
        }
    }

    public boolean shouldSaveHotstartAtTimeStep(int t, int timeStepType){
        // The && pairs bind tighter than ||, so a step is saved either when it equals the fixed
        // save step and its type is not 3, or when it appears in blockOrder whatever its type.
        // blockOrder must be sorted ascending for binarySearch to find it. A fixed step of -1
        // turns only the first test off.
        if (hotstartSaveStep != -1 && t == hotstartSaveStep && timeStepType != 3
      || blockOrder != null && Arrays.binarySearch(blockOrder, t) >= 0)
            return true;

        return false;
    }


    @Scriptable
    /**
     * returns list of all headwater junctions in this RssNetwork
     * @return list of headwater junctions
     */
    public List<JunctionElement> getHeadwaterJunctions(){
    // A junction counts as headwater only when it has an upstream node and that node has no
    // upstream element. Junctions without an upstream node are left out. Order follows
    // _elementVector.
    List<JunctionElement> headwaterList = new ArrayList<JunctionElement>();
    Element e;
    JunctionElement ee;
    RssNode next;
        int nE = _elementVector.size();

        for (int i=0;i<nE;i++) {
        e = (Element) _elementVector.get(i);
            if (e instanceof JunctionElement){
                ee = (JunctionElement)e;
                next = ee.getUpstreamNode();


            if (next != null) {
                    if (next.getUpstreamElement() == null){
                headwaterList.add(ee);
            }
                }
        }
    }
        return headwaterList;
    }

    public boolean didConversionOccur() {
        return conversionOccurred;
    }

    public void setWaterAccountSetList(List<WaterAccountSet> set) {
        _waterAccountSetList = set;
        // Replacing the whole list marks the network modified.
        setModified(true);
    }

    public List<WaterAccountSet> getWaterAccountSetList() {
        return _waterAccountSetList;
    }

    /**
    * adds a water account set to this network if it is not already present
    * @param set the water account set to add
    */
    public void addWaterAccountSet(WaterAccountSet set) {
        if (_waterAccountSetList == null) {
            _waterAccountSetList = new ArrayList<WaterAccountSet>();
        }
        // Duplicates are detected with equals, so an equal set is not added twice.
        if (!_waterAccountSetList.contains(set)) {
            _waterAccountSetList.add(set);
        }
    }

    /**
     * Matches on the set's own index, not its position in the list.
     */
    public WaterAccountSet getWaterAccountSet(int index) {
        if (_waterAccountSetList != null) {
            WaterAccountSet set;
            for (int i = 0; i < _waterAccountSetList.size(); i++) {
                set = _waterAccountSetList.get(i);
                if (set.getIndex() == index) {
                    return set;
                }
            }
        }
        return null;
    }


    /**
     * @return the next index for any water account sets added to this network
     */
    public int nextWaterAccountSetIndex() {
        // Post-increment: returns the current value and then advances it, so the first call gives
        // 0.
        return (_nextWaterAcountSetIndex++);
    }

    @Override
    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return null;
    }

    public List<OpRule> getSystemRules() {
        List<OpRule> rules = new ArrayList<OpRule>();

        // Downstream rules come first, hydropower rules after. Order within each group follows
        // table iteration, which these maps do not fix.
        if (_downstreamOpTable != null) {
            Collection<DownstreamOp> set = _downstreamOpTable.values();
            Iterator<DownstreamOp> iter = set.iterator();
            DownstreamOp op;
            while (iter.hasNext()) {
                op = iter.next();
                // Only the first rule of each downstream operation is returned.
                OpRule rule = op.getDownstreamOpRule(0);
                if (rule != null) {
                    rules.add(op.getDownstreamOpRule(0));
                }
            }
        }
        if (_systemHydropowerRuleTable != null) {
            Collection<OpRule> set = _systemHydropowerRuleTable.values();
            Iterator<OpRule> iter = set.iterator();
            OpRule rule;
            while (iter.hasNext()) {
                rule = iter.next();
                rules.add(rule);
            }
        }
        return rules;
    }
    
    /**
     * Picks the compute path from JVM system properties: "computeRS4" wins over "computeDevOld",
     * and with neither set the 3x path runs. computeMode records the choice as 2, 1 or 0.
     */
    public int compute(RunTimeWindow window, RssRun run, int stage, boolean hindcast) {
        int rs;
        if (Boolean.getBoolean("computeRS4")) {
            computeMode = 2;
            rs = computeRS4(window, run, stage, hindcast);
        } else if (Boolean.getBoolean("computeDevOld")) {
            computeMode = 1;
            rs = compute_DevOld(window, run, stage, hindcast);
        } else {
            computeMode = 0;
            rs = compute3x(window, run, stage, hindcast);
        }
        return rs;
    }
    public int computeRS4(RunTimeWindow window, RssRun run, int stage, boolean hindcast) {
        ComputeEngine engine = new ComputeEngine();
        engine.initialize( this, window, run, stage, hindcast );
        engine.runCompute();
        return 0;
    }
    public int computeEventQueue(RunTimeWindow window, RssRun run, int stage, boolean hindcast) {
        RSEngine eq = new RSEngine( this);
        RSNetworkAdapter2 adapter = null;
        adapter = new RSNetworkAdapter2 ( this);

        adapter.buildGraph( eq, window, stage );
        
        eq.runCompute();
        eq.showViewers();
        
        return 0;
    }
    /**
     * Returns 0 on success, 1 on failure and 50 when the compute is canceled. Callers must keep 50
     * separate from 1 so a cancel is not reported as an error.
     */
    public int compute_DevOld(RunTimeWindow window, RssRun run, int stage,
            boolean hindcast) {
        initHotstart( window );
        int totalNumSteps = window.getNumSteps();
        int numHindcastSteps = window.getNumLookbackSteps();

        runTimeWindow = window;
        // The progress counters start at -1, meaning nothing computed yet. They are set again
        // while elemCompute steps through the window.
        computeElemBlockCounter = -1;
        computePassCounter = -1;
        computeTimeStepCounter = -1;
        computeDecisionElemCounter = -1;
        computeRoutingStepCounter = -1;

        HotstartOptions hotstartOptions = alternative.getHotstartOptions();
        int rs = 0;
        if (hindcast)
        {
            // Stage 3 never loads a hotstart. It falls through to the forecast with no hindcast
            // compute. Only the last block is told it is the last, so any end-of-load work happens
            // once.
            if (hotstartOptions.shouldLoadHotstart() && stage != 3)
            {

                int numIterationBlocks = iterationBlocks.size();
                for (int idx = 0; idx < numIterationBlocks; ++idx)
                {
                    boolean ok = loadHotstart(stage, window, iterationBlocks.get(idx), idx == numIterationBlocks - 1);
                    if (!ok)
                        return 1;
                }
                // Progress advances by the full hindcast amount, as if the hindcast had been
                // computed, so the forecast progress that follows stays aligned.
                this.run.incrementComputeProgress(getElementCount() * numHindcastSteps);
            }
            else if (numHindcastSteps > 0)
            {
                printStatus("Computing Hindcast");
                rs = simulateHindcast(window, stage);
                if (rs != 0) {
                    // 50 signals a canceled compute
                    if (rs == 50) {
                        return rs;
                    }
                    printErrorMessage("RssSystem.compute: Hindcast simulation failed");
                    return 1;
                }
                this.run.incrementComputeProgress(getElementCount()
                        * window.getNumLookbackSteps());
            }
        }

        printStatus("Computing Forecast");
        int numBlocks = iterationBlocks.size();
        for (int block = 0; block < numBlocks; block++) {

            IterationBlock iterationBlock = iterationBlocks.elementAt(block);
            List elements = iterationBlock.getSortedElements();

            int i, blockMaxRoutingSteps;
            boolean isConverged = false;
            // Upper bound on decision/compute passes for one time step. When it is reached, the
            // step is accepted with a non-convergence warning, not a failure.
            int maxIterations = 25;

            List parentRules    = null;
            List reservoirRules = null;
            List hydropowerRules = null;
            List stateVaribles    = null;
            
            boolean isTandemOpRule = false;
            List<ReservoirElement> pumpReservoirs = null;
            
            DecisionEngine engine = null;
            // Only stage 0 runs the iterative decision engine. Every other stage, and a stage 0
            // block with no elements, goes through simulateForecast below.
            if (stage == 0)
            {
                elements = iterationBlock.getSortedElements();
                if (elements != null)
                {
                    i = elements.size();
                    List[] elementRules = new ArrayList[ i ];
                    engine = new DecisionEngine( this, iterationBlock, window );
                }
                parentRules         = iterationBlock.getDownstreamParentRules();
                pumpReservoirs      = iterationBlock.getPumpReservoirs();
                reservoirRules      = new ArrayList();
                int blkElements     = elements.size();
                
                for (int j = 0; j < blkElements; j++)
                {
                    Element elem = (Element) elements.get( j );
                    if (elem != null)
                    {
                        if (elem instanceof ReleaseElement)
                        {
                            ReleaseElement rel = (ReleaseElement) elem;
                            rel.initForecastOperations( window );

                            if (rel instanceof ReservoirElement)
                            {
                                reservoirRules.addAll( ((ReservoirElement) rel).getReservoirOp( false ).getActiveOpSet().getRules( null ) );
                            }
                        }
                    }
                }
                isTandemOpRule = iterationBlock.hasTandemOpRule();
                getTandemOp().prepare( iterationBlock );
                hydropowerRules = iterationBlock.getSystemHydropowerRules();
                int ret = initSystemHydropowerForecast( hydropowerRules, window );
                if (ret == 1)
                    return 1;
                stateVaribles = iterationBlock.getStateVariables();
            }
            
            if (stage == 0  &&  elements != null
            &&  elements.size() > 0)
            {
                if (RssSystem.verboseLogging)
                {
                    writeConvergenceHeader( elements );
                    writeElevIterHeader(    elements );
                }
                blockMaxRoutingSteps = iterationBlock.getMaxRoutingSteps2();

                int simLimits = 1;
                RunTimeStep rst = new RunTimeStep( window );
                // The look-ahead window spans the block's routing steps plus one. For example, 3
                // routing steps give maxSteps 4, so simStep 10 works on steps 10 to 13.
                int maxSteps    = blockMaxRoutingSteps + simLimits;
                RunTimeStep rst2= new RunTimeStep( window );

                this.printMessage("Iteration Block " + block + " has "
                        + blockMaxRoutingSteps + " Routing Steps");

                // Forecast steps are 1-based and start right after the hindcast. The last one is
                // totalNumSteps itself.
                for (int simStep = numHindcastSteps + 1; simStep <= totalNumSteps;   simStep++)
                {
                    rst.setStep(simStep);
                    // For example, simStep 10 and maxSteps 4 put rst2 at step 7, the start of a
                    // window that ends at simStep.
                    rst2.setStep(simStep - (maxSteps - 1));
                    elemInitTSVals( iterationBlock, rst, maxSteps );
                    preComputeResInflow( elements, rst, maxSteps );

                    int ret;
                    i = 0;
                    isConverged = false;
                    // iterate the block until elevations and outflows converge
                    while (!isConverged && i < maxIterations) {
                        engine.computeStep( rst, maxSteps, i );
                        ret = elemCompute(iterationBlock, rst, maxSteps, pumpReservoirs, stateVaribles);
                        if (ret != 0)
                        {
                            if (ret == 50)
                            {
                                this.printMessage("Compute Canceled");
                                return 50;
                            }
                            printErrorMessage("RssSystem.compute: Forecast simulation failed");
                            return 1;
                        }
                        isConverged = testConvergence2( iterationBlock, rst, maxSteps, elements, i );
                        // force a minimum number of iterations
                        if (i <= 3)
                        {
                            isConverged = false;
                        }
                        // Runs after the test, including on the pass that converged, so the
                        // estimates always reflect the latest compute.
                        updateElevEst( iterationBlock, rst, maxSteps, elements, i );
                        i++;
                        if (computeCanceled)
                        {
                            this.printMessage("Compute Canceled");
                            return 50;
                        }
                    }

                    // Progress moves by one step's worth of elements whether or not the step
                    // converged.
                    this.run.incrementComputeProgress(iterationBlock.getElementCount());

                    if (isConverged) {
                        this.run.printMessage("Compute Converged in " + i
                                + " iterations on time step " + simStep);
                    } else {
                        this.run.printWarningMessage("Compute Did Not Converge after "
                                        + i
                                        + " iterations on time step "
                                        + simStep);
                    }

                }
                
                evaluateRulePerformance(window, elements, parentRules, hydropowerRules, isTandemOpRule);
                if (engine != null  &&  RssSystem.verboseLogging)
                {
                    // The engine output file is opened once and reused across blocks. If opening
                    // fails, the stack trace is printed and writeResults is still called with a
                    // null writer.
                    if (engineWriter == null)
                    {
                        try {
                            engineWriter = new PrintWriter(new BufferedWriter(new FileWriter("priroVanDEngine.out")));
                        } 
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    engine.printValues( engineWriter );
                }
                engine.closeOutput();
            } 
            else
            {
                rs = simulateForecast(window, stage, iterationBlock, hindcast);
                if (rs != 0) 
                {
                    if (rs == 50) {
                        this.printMessage("Compute Canceled");
                        return rs;
                    }
                    printErrorMessage("RssSystem.compute: Forecast simulation failed");
                    return 1;
                }
                this.run.incrementComputeProgress(iterationBlock.getElementCount()  *  window.getForecastSteps());
            }
    
        }

        // Reached only after every block finishes. The failure and cancel returns above skip these
        // closes.
        if (_zbWriter != null)
            _zbWriter.close();
        
        if (_elevWriter != null)
        {
            _elevWriter.close();
            _elevWriter = null;
        }        
        if (_convergWriter != null)
        {
            _convergWriter.close();
            _convergWriter = null;
        }
        if (engineWriter != null)
        {
            engineWriter.close();
            engineWriter = null;
        }
        return 0;
    }
    /**
     * Calls initTSVals for every block element on steps rst.step through rst.step+maxSteps-1,
     * capped at the last step. For example, step 10 with maxSteps 4 and 12 total steps covers 10,
     * 11 and 12.
     */
    private void elemInitTSVals( IterationBlock iterBlk, RunTimeStep rst, int maxSteps ) 
    {
        int         timeStep1st  = rst.step;
        int         timeStepLst  = timeStep1st + maxSteps;
        int         timeStepMax  = rst.getTotalNumSteps();
        int         bkElements    = iterBlk.getElementCount();
        
        for (int elem = 0; elem < bkElements; elem++)
        {
            Element blkElem = iterBlk.getElement( elem );
            for (int t = timeStep1st; t < timeStepLst; t++)
            {
                if (t > timeStepMax)
                    break;
                blkElem.initTSVals( t );
            }
        }
    }
    /**
     * Works on a copy of rst so the caller's step is left unchanged. Only reservoir elements get
     * their inflow computed, over the same capped window as elemInitTSVals.
     */
    private void preComputeResInflow(List<Element> eList, RunTimeStep rst, int maxSteps) 
    {
        int iterBlkElems = eList.size();
        RunTimeStep     rstLocal = new RunTimeStep  ( rst );
        int             timeStepMax = rst.getTotalNumSteps();
        
        for (int i = 0; i < iterBlkElems; i++)
        {
            Element     el = eList.get( i ); 
            if (el instanceof ReservoirElement)
            {
                ReservoirElement resElem = (ReservoirElement) el;
                Storage storage = resElem.getStorageFunction();
                for (int j = 0; j < maxSteps; j++)
                {
                    rstLocal.step = rst.step + j;
                    if (rstLocal.step > timeStepMax)
                        break;
                    storage.computeInflow( rstLocal );
                }
            }
        }
    }
    /**
     * For each reservoir controller and each step in the window, the operation step is initialized
     * before the physical limits are applied. The limits work on that step's fresh state.
     */
    private void controllerUpdateCap( IterationBlock iterBlk, RunTimeStep rst, int maxSteps ) 
    {
        int         timeStepLst  = rst.step + maxSteps;
        int         timeStepMax  = rst.getTotalNumSteps();
        RunTimeStep rstLocal = new RunTimeStep  ( rst );
        int         bkElements    = iterBlk.getElementCount();
        
        for (int elem = 0; elem < bkElements; elem++)
        {
            Element blkElem = iterBlk.getElement( elem );
            if (blkElem instanceof ReservoirElement) 
            {
                OpController controller = ((ReservoirElement) blkElem).getReservoirOp().getController();
                for (int t = rst.step; t < timeStepLst; t++)
                {
                    if (t > timeStepMax)
                        break;
                    rstLocal.setStep( t );
                    controller.initOperationStep( rstLocal, 0 );
                    controller.applyPhysicalLimits32(rstLocal, true);
                }
            }
        }
    }
    /**
     * Runs in two passes over the look-ahead window. The first applies the rules step by step, and
     * the second balances them only after every step has been applied. Returns 0, 1, or 50 on
     * cancel.
     */
    private int ruleEvalLimits( IterationBlock iterBlk, RunTimeStep rst, int maxSteps, List<Element> eList, List<OpRule> reservoirRules, 
                            List<DownstreamOpRule> parentRules, List<SystemHydropowerRule> hydropowerRules, boolean isTandemOpRule,
                            List<OpRule>[] rulesToDec, List<StateVariable> stateVaribles )
    {
        int         timeStepLst  = rst.step + maxSteps;
        int         timeStepMax  = rst.getTotalNumSteps();
        int         rc;
        RunTimeStep rstLocal = new RunTimeStep    ( rst );
        int         blkElems = eList.size();
        int         bkElements = iterBlk.getElementCount();
        // Indexed by position in eList. Entries for non-reservoir elements stay 0.0.
        double[]    storageElev  = new double[ blkElems ];

        for (int t = rst.step; t < timeStepLst; t++)
        {
            if (t > timeStepMax)
                break;
            rstLocal.setStep( t );
            if ( (rc = evalStateVariables( rstLocal, stateVaribles )) != 0)
            {
                if (rc == 50)
                    return rc;
                printErrorMessage("Error evaluating State Variables");
                return 1;
            }
            for (int i = 0; i < blkElems ; i++)
            {
                Element     elem = eList.get( i );
                if (elem instanceof ReservoirElement)
                {
                    ReservoirElement resElem = (ReservoirElement) elem;
                    // Previous elevations are captured before inflows and rules change this step.
                    // The rule stack is built from the state at the start of the step.
                    storageElev[ i ] = resElem.getStorageFunction().getPreviousElevation( rstLocal );
                }
            }

            for (int elem = 0; elem < bkElements; elem++)
            {
                if (computeCanceled)
                {
                    this.printMessage("Compute Canceled");
                    return 50;
                }
                Element blkElem = iterBlk.getElement( elem );
                if (blkElem instanceof ReservoirElement) 
                {
                    ReservoirElement resElem = (ReservoirElement) blkElem;
                    resElem.getStorageFunction().computeInflow( rstLocal );
                }
            }
            List rules = buildSysRuleStack( rstLocal, eList, storageElev, rulesToDec );
            // The overrides are applied after the stack is built and before any rule, so the rules
            // see the overridden releases and elevations.
            applyReleaseOverrides(rstLocal, eList);
            applyElevationOverrides(rstLocal, eList);
            int rules_size = rules.size();
            for (int j = 0; j < rules_size; j++)
            {
                applyRule( rstLocal, j, rules, 10);
            }
            applyGCOperation( rstLocal, eList );
        }
        // Balancing needs every step's rule results, so it cannot be merged into the loop above.
        for (int t = rst.step; t < timeStepLst; t++)
        {
            if (t > timeStepMax)
                break;
            rstLocal.setStep( t );
            List rules = buildSysRuleStack( rstLocal, eList, storageElev, rulesToDec );
            int rules_size = rules.size();
            for (int j = 0; j < rules_size; j++)
            {
                balanceSysRule( rstLocal, j, rules, 10 );
            }
        }

        return 0;
    }
    /**
     * Steps every block element through the look-ahead window, in block order. Reservoirs are left
     * to their own forecast step, while other release elements get their decisions updated first.
     */
    private int elemCompute( IterationBlock iterBlk, RunTimeStep rst, int maxSteps, List<ReservoirElement> pumpReservoirs, 
                                List<StateVariable> stateVaribles )
    {
        int         timeStepLst  = rst.step + maxSteps;
        int         timeStepMax  = rst.getTotalNumSteps();
        RunTimeStep rstLocal    = new RunTimeStep( rst );
        int         bkElements   = iterBlk.getElementCount();

        currentStep = rst;
        // State 3 holds the block as it was before this pass. State 1 holds it after the first
        // step of the window.
        iterBlk.saveElementStates( 3 );
        
        for (int t = rst.step; t < timeStepLst && t <= timeStepMax; t++)
        {
            rstLocal.setStep( t );
            if (t > rst.getTotalNumSteps())
                break;
            computeRoutingStepCounter = t;
            if (computeCanceled)
            {
                this.printMessage("Compute Canceled");
                return 50;
            }
            for (int i = 0; i < bkElements; i++)
            {
                Element el = iterBlk.getElement( i );
                computeDecisionElemCounter = i;
                computeRoutingStepCounter  = -1;
                if (!(el instanceof ReservoirElement))
                {
                    if (el instanceof ReleaseElement)
                    {
                        ((ReleaseElement) el).updateDecisions( rstLocal, 10 );                    }
                }
                int retVal = el.computeForecastStep(rstLocal);
                if (retVal != 0)
                {
                    printErrorMessage("RssSystem.simulateForecast: Forecast compute failed for element "
                            + el.getName());
                    return 1;
                }
            }
            int rc;
            if ( (rc = simulatePumpbackStep32( rstLocal, pumpReservoirs, 10 )) != 0)
            {
                printErrorMessage("RssSystem.compute: Forecast simulation failed");
                return 1;
            }
            if ( (rc = evalStateVariables( rstLocal, stateVaribles )) != 0)
            {
                if (rc == 50)
                    return rc;
                printErrorMessage("Error evaluating State Variables");
                return 1;
            }
            if (t == rst.step)
            {
                currentStep = rst;
                iterBlk.saveElementStates( 1 );
                
                // State 5 is also saved when the window starts exactly the routing-step count
                // before the end of the run.
                if (rst.step == rst.getTotalNumSteps() - rst.getRunTimeWindow().getNumRoutingSteps() )
                {
                    currentStep = rst;
                    iterBlk.saveElementStates( 5 );
                }
            }
        }
        
        return 0;
    }
    
    /**
     * The file is opened lazily, on the first call. If opening fails, the writer stays null and
     * testConvergence writes no rows.
     */
    private void writeConvergenceHeader(List<Element> eList)
    {
        if (_convergWriter == null)
        {
            try {
                _convergWriter = new PrintWriter(new BufferedWriter(new FileWriter("priroVanConvergIteration.out")));
            } catch (Exception e) {
                System.out.println( e );
                return;
            }
        }
        
        int     bkElements    = eList.size();
        String  line       = "rst.step";
        for (int el = 0; el < bkElements; el++) 
        {
            Element elem = eList.get( el );
            if (!(elem instanceof ReservoirElement) )
            {
                continue;
            }
            // Three tab-separated columns per reservoir, in eList order. This matches the row
            // format in testConvergence.
            line = String.format( "%s\t%s-ELEV-DIFF\t%s-OUTFLOW-DIFF\t%s-Oscillating", 
                                    line, elem.getName(), elem.getName(), elem.getName() );
        }
        _convergWriter.println( line );
    }
    /**
     * A block counts as converged only when every reservoir's computed elevation is within 0.001
     * of its estimate, and its outflow within 0.01, on every step of the window. A reservoir's
     * scan stops at its first step out of tolerance.
     */
    private boolean testConvergence( IterationBlock iterBlk, RunTimeStep rst, int maxSteps, List<Element> eList, int iter )
    {
        int bkElements  = eList.size();
        // The arrays are kept across calls and only grow. Their values carry from one iteration to
        // the next, indexed by position in eList.
        if ( prevElevDiff == null || prevElevDiff.length  < bkElements )
        {
            prevElevDiff      = new double[  bkElements ];
            prevOutflowDiff   = new double[  bkElements ];
            prevElevation     = new double[  bkElements ];
            crossingElevation = new double[  bkElements ];
            oscillating       = new boolean[ bkElements ];
        }
        
        RunTimeStep rstLocal  = new RunTimeStep( rst );
        double      diff1 = -99999.0, diff2 = -99999.0;
        int         tMax  = rst.getTotalNumSteps();
        boolean     converged = true;
        boolean     isRegulated;
        String      line = null;
        
        if ( _convergWriter != null ) 
        {
            line = Integer.toString( rst.step );
        }
        
        for (int el = 0; el < bkElements; el++) 
        {
            Element elem = eList.get( el );
            // Reset for every element, so non-reservoirs are always reported as not oscillating.
            oscillating[ el ] = false;
            if (!(elem instanceof ReservoirElement) )
            {
                continue;
            }
            ReservoirElement resElem = (ReservoirElement) elem;
            Storage          storage = resElem.getStorageFunction();
            isRegulated = false;
            for (int t = 0; t < maxSteps; t++) 
            {
                rstLocal.step = rst.step + t;
                if (rstLocal.step > tMax)
                {
                    break;
                }
                diff1 = storage.getElevation(     rstLocal ) - storage.getElevationEst33(     rstLocal );
                diff2 = storage.getOutflow(       rstLocal ) - storage.getOutflowEst33(       rstLocal );
                
                if (Math.abs(diff1) > 0.001)
                {
                    isRegulated = true;
                    converged = false;
                }
                if (Math.abs(diff2) > 0.01)
                {
                    isRegulated = true;
                    converged = false;
                }
                if ( isRegulated )
                {
                    break;
                }
            }
            
            // a sign change of the differences between iterations marks an oscillation
            if (iter >= 2 && isRegulated)
            {
                {
                    // A sign change in either difference from the previous iteration marks an
                    // oscillation. This is checked only from iteration 2 on, and only for
                    // reservoirs still out of tolerance.
                    if (prevElevDiff[ el ] * diff1 < 0.0 ||
                        prevOutflowDiff[ el ] * diff2 < 0.0)
                    {
                        oscillating[ el ]   = true;
                        // The midpoint of this and the previous iteration's elevation. For
                        // example, 100.2 and 100.0 give 100.1.
                        crossingElevation[ el ] = 0.5 * (storage.getElevation( rst ) + prevElevation[ el ]);
                    }
                }
            }

            // Stored even when the reservoir is within tolerance. The next iteration always
            // compares against this one.
            prevElevDiff[    el ] = diff1;
            prevOutflowDiff[ el ] = diff2;
            prevElevation[   el ] = storage.getElevation( rst );
            
            if ( _convergWriter != null )  
            {
                line = String.format( "%s\t%.4f\t%.4f\t%b", line, diff1, diff2, oscillating[ el ] ); 
            }
        }
        
        if ( _convergWriter != null )  
        {
            _convergWriter.println( line );
        }

        return converged;
    }
	

	/*
	 * Performing convergence test at n+1 step
	 */
	private boolean testConvergence2(IterationBlock block,
			RunTimeStep rst, int duration, List<Element> vect, int iteration) {
		
		int nEle = vect.size();
		ReservoirElement re;

		RunTimeStep rts = new RunTimeStep(rst);
		int lastStep = rst.getTotalNumSteps();
		int index = 0;
		int i = 0;

		double elevDiff = -99999.;
		double outflowDiff = -99999.;
		boolean converged = true;
		String buffer = null;
		
		// allocate convergence test arrays
		if(prevElevDiff == null || prevElevDiff.length < nEle) {
			prevElevDiff = new double[nEle];
			prevOutflowDiff = new double[nEle];
			prevElevation = new double[nEle];
			crossingElevation = new double[nEle];
			oscillating = new boolean[nEle];
			
			Integer nRes = 0;
			
			for(int j = 0; j < nEle; j++) {
				Element ele;
				if((ele = vect.get(j)) instanceof ReservoirElement) {
					nRes++;
				}
			}
			
			// One row per reservoir, one column per step in the window, and four slots that hold
			// the active zones of the last four iterations, used as a ring.
			storageZones3D = new StorageZone[nRes][duration][4];
		}	
		
		// Sized by initZBruleArray, which must run before this method. Reservoir rows here and in
		// storageZones3D share the reservoirIndex numbering.
		int nRes = selectedZones.length;
		
		// Clears the zone history so zones left from an earlier window cannot match the new
		// iterations.
		if(iteration == 0) {
			for(int j = 0; j < nRes; j++) {
				for(int id = 0; id < duration; id++) {
					for(int ip = 0; ip < 4; ip++) {
						storageZones3D[j][id][ip] = null;
					}
				}
			}
		}	
		
		
		// if the convergWriter is open then create the buffer
		if(_convergWriter != null) {
			buffer = Integer.toString(rst.step);
		}
		
		if(_zbWriter == null) {
			try {
				_zbWriter = new PrintWriter(new BufferedWriter(new FileWriter("priroVanZBConvergence.out")));
		
				_zbWriter.println("StartRTS, Icnt, TempRTS, ResIdx, Elev, Q, ZBCode");
			}
			catch(Exception e2) {
				System.out.println(e2);
			}
		}
		
		// Ring slot for this iteration. For example, iteration 6 writes slot 2, and slots 1, 0 and
		// 3 hold iterations 5, 4 and 3.
		int ip = iteration % 4;
			
		// check for convergence of elevations, outflowsFinal and storage zones
		
		for(int j = 0; j < nEle; j++) {
			Element ele = vect.get(j);
			
			oscillating[j] = false;
			
			// if the element is a reservoir element cast it
			if(ele instanceof ReservoirElement) {
				re = (ReservoirElement) ele;
				Storage stor = re.getStorageFunction();
				ReservoirOp op = re.getReservoirOp(false);
				OpSet act = op.getActiveOpSet();
				
				// Without an index map a reservoir is skipped: it is neither tested nor logged.
				if(reservoirIndex == null) {
					continue;
				}
				
				index = reservoirIndex.get(re);
				boolean testElev = false;
								
				// Only step rst.step is tested. elevDiff and outflowDiff keep that step's values
				// for the oscillation check below.
				for(i = 0; i <= 0; i++) {
					
					// test for elevation convergence
					rts.step = rst.step + i;
					if(rts.step > lastStep)
						break;
					
					elevDiff = stor.getElevation(rts) - stor.getElevationEst33(rts);
					outflowDiff = stor.getOutflow(rts) - stor.getOutflowEst33(rts);
					
					// Tolerances are 0.001 for elevation and 0.01 for outflow. One reservoir
					// outside either tolerance makes the whole block unconverged.
					if(Math.abs(elevDiff) > 1.0e-3) {
						testElev = true;
						converged = false;
					}
					
					if(Math.abs(outflowDiff) > 1.0e-2) {
						testElev = true;
						converged = false;
					}
					
					if(testElev)
						break;
				}
				
				for(i = 0; i < duration; i++) {
					
					rts.step = rst.step + i;
					if(rts.step > lastStep)
						break;
					
					// get the active zone
					double elev = stor.getElevation(rts);
					
					// Zones are later compared by reference, so the same zone object must come
					// back for the same zone.
					storageZones3D[index][i][ip] = act.getActiveZone(elev,  rts);
					
					double outflow = stor.getOutflow(rts);
					
					// Drops the first three characters of the name, so a name shorter than three
					// characters throws.
					String resName = re.getName().substring(3);
					
					int iflood = 0;
					if(selectedZones[index][rts.step] != null) {
						iflood = 1;
					}
					
					buffer = String.format("%d, %d, %d, %s, %.4f, %.4f, %d", rst.step, iteration, rts.step, 
							resName, elev, outflow, iflood);
					_zbWriter.println(buffer);
				}
				// Oscillation means the sign of either difference flipped since the last
				// iteration. It is checked from iteration 2 on, and only while not converged. For
				// example, elevations of 100.2 and 99.8 give a crossing elevation of 100.0.
				if(iteration >= 2 && testElev) {
					
					if(prevElevDiff[j] * elevDiff < 0. || prevOutflowDiff[j] * outflowDiff < 0.) {
						oscillating[j] = true;
					
						// define elevation mid-way between elevations from two previous iterations at which elevDiff and outflowDiff change sign: crossing elevation
						crossingElevation[j] = 0.5 * (stor.getElevation(rst) + prevElevation[j]);
					}
				}
				// Saved every iteration, converged or not, so the next sign test compares
				// consecutive iterations.
				prevElevDiff[j] = elevDiff;
				prevOutflowDiff[j] = outflowDiff;
				prevElevation[j] = stor.getElevation(rst);
		
				// All four ring slots are filled only from iteration 3 on, which also keeps the
				// modulo results below non-negative.
				if(iteration >= 3) {

					ip = iteration % 4;
					int iPrev = (iteration - 1) % 4;
					int iPrev2 = (iteration - 2) % 4;
					int iPrev3 = (iteration - 3) % 4;
					
					for(i = 0; i < duration; i++) {
						
						rts.step = rst.step + i;
						if(rts.step > lastStep)
							break;
						
						// test to see if zones change by comparing the active zones of the last four iterations
						
						boolean zHequalsHm1 = (storageZones3D[index][i][ip] == storageZones3D[index][i][iPrev]);
						boolean zHequalsHm2 = (storageZones3D[index][i][ip] == storageZones3D[index][i][iPrev2]);
						boolean zHequalsHm3 = (storageZones3D[index][i][ip] == storageZones3D[index][i][iPrev3]);

						boolean zHm1equalsHm2 = (storageZones3D[index][i][iPrev] == storageZones3D[index][i][iPrev2]);
						boolean zHm1equalsHm3 = (storageZones3D[index][i][iPrev] == storageZones3D[index][i][iPrev3]);

						StorageZone zCurHm2 = storageZones3D[index][i][iPrev2];
						StorageZone zCurHm3 = storageZones3D[index][i][iPrev3];
						
						boolean zonesAdjacent = act.checkZonesAdjacent(storageZones3D[index][i][ip], storageZones3D[index][i][iPrev]);
						boolean prevZonesAdjacent = act.checkZonesAdjacent(storageZones3D[index][i][iPrev], storageZones3D[index][i][iPrev2]);
						
						// Pattern A,B,A,B over the iterations three back through now, with the
						// last two zones adjacent.
						boolean zoneHChanged1 =  !zHequalsHm1 && zHequalsHm2 && zHm1equalsHm3 && zonesAdjacent;
						
						// Pattern A,B,B,A, with the last two zones adjacent.
						boolean zoneHChanged2 =  zHequalsHm3 &&  zHm1equalsHm2 && !zHequalsHm1 && zonesAdjacent;
						
						// Pattern A,B,A,A or A,A,B,A, allowed only from iteration 10 on.
						boolean zoneHChanged3 =  zHequalsHm3 &&  !zHm1equalsHm2 && (zHequalsHm1 || zHequalsHm2) && prevZonesAdjacent && iteration >= 10;

						boolean allZonesEqual = zHequalsHm1 && zHequalsHm2 && zHequalsHm3;
						
						StorageZone zCurHm = selectedZones[index][rts.step];
						
						if(zoneHChanged1 || zoneHChanged2 || zoneHChanged3) {
																
							// A null current zone takes the previous one, and a null previous zone
							// takes the current one. Otherwise the zone with the lower elevation
							// at this step wins. Pattern A,B,A,A compares the zone two back
							// instead of the previous one.
							if(storageZones3D[index][i][ip] == null) {
								selectedZones[index][rts.step] = storageZones3D[index][i][iPrev];
							}
							
							else if(storageZones3D[index][i][iPrev] != null) {
								
								if(zoneHChanged3 && zHequalsHm1) {
									if(storageZones3D[index][i][iPrev2].getElevation(rts) < storageZones3D[index][i][ip].getElevation(rts)) {
										selectedZones[index][rts.step] = storageZones3D[index][i][iPrev2];
									}
									
									else {
										selectedZones[index][rts.step] = storageZones3D[index][i][ip];
									}								
								}
								
								else if(storageZones3D[index][i][iPrev].getElevation(rts) < storageZones3D[index][i][ip].getElevation(rts)) {
									selectedZones[index][rts.step] = storageZones3D[index][i][iPrev];
								}
								else {
									selectedZones[index][rts.step] = storageZones3D[index][i][ip];
								}
								
							}
							
							else {
								selectedZones[index][rts.step] = storageZones3D[index][i][ip];
							}

							// A changed selection voids the selections for the later steps of this
							// window and stops the scan for this reservoir. Those steps are
							// settled in later iterations.
							if (!(selectedZones[index][rts.step] == zCurHm)) {
								
								// reset any initial selected zones to src level for these steps 
								
								for(int j2 = 1; j2 < duration - i; j2++) {
									if(rts.step + j2 <= lastStep) {
										selectedZones[index][rts.step + j2] = null;
									}
								}
								
								break;
							}
						}
						else if(allZonesEqual && !(selectedZones[index][rts.step] == storageZones3D[index][i][ip] && iteration > 5) && zCurHm != null) {
							for(int j2 = 0; j2 < duration - i; j2++) {
								if(rts.step + j2 <= lastStep) {
									selectedZones[index][rts.step + j2] = null;
								}
							}
							
							break;
						}
					}
				}	
				
				if(_convergWriter != null) {
					buffer = String.format("%s\t%.4f\t%.4f\t%b", buffer, elevDiff, outflowDiff, oscillating[j]);
				}
			}
		}
		if(_convergWriter != null) {
			_convergWriter.println(buffer);
		}
		
		// Reflects only the elevation and outflow tolerances, not zone selection.
		return converged;
	}

	private void writeElevIterHeader(List<Element> vect) {
		
		if(_elevWriter == null) {
			try {
				_elevWriter = new PrintWriter(new BufferedWriter(new FileWriter("priroVanElevIteration.out")));		
				
				} catch(Exception e) {
					System.out.println(e);
					return;
				}
		}
		
		int nEle = vect.size();
		
		String buffer = String.format("%s\t%s\t%s", "rst.step", "icnt", "j-step");
		
		for(int i = 0; i < nEle; i++) {
			Element ele;
			if((ele = vect.get(i)) instanceof ReservoirElement) {
				buffer = String.format("%s\t%s-ELEV\t%s-ELEVEST\t%s-OUTFLOW\t%s-OUTFLOWEST", buffer, ele.getName(), ele.getName(), ele.getName(), ele.getName());
			}
		}
		_elevWriter.println(buffer);
	}
	
	private int updateElevEst(IterationBlock block,
			RunTimeStep rst, int duration, List<Element> vect, int iteration) {

		ReservoirElement re;
		
		int nEle = vect.size();
		
		// Relaxation factor: iterations 6 to 24 use 1 - 0.005*(iteration-5), for example 0.975 at
		// iteration 10. Every other iteration uses 0.9.
		double rat = 1.0;
		if(iteration > 5 && iteration < 25)
			rat = 1.0 - 0.005 * (iteration - 5);
		else 
			rat = 0.9;
		
		String buffer = Integer.toString(rst.step);
		
		int istart = rst.step;
		int iend = rst.step + duration;
		
		// Caps the loop at the last step, for example 10 steps from step 95 of 100 stop after step
		// 100, since the series are indexed by step.
		if(iend > rst.getTotalNumSteps() + 1) {
			iend = rst.getTotalNumSteps() + 1;
		}
		
		for(int i = rst.step; i <  iend; i++) {
			// writing elevation estimates to ele_iter file for debugging
			if(_elevWriter != null) {
				buffer = String.format("%d\t%d\t%d", istart, iteration, i);
			}
			
			for(int j = 0; j < nEle; j++) {
				Element ele = vect.get(j);
				// if the element is a reservoir element cast it
				if(ele instanceof ReservoirElement) {
					re = (ReservoirElement) ele;
					
					Storage stor = re.getStorageFunction();
					
					if(_elevWriter != null) {
						buffer = String.format("%s\t%.3f\t%.3f\t%.3f\t%.3f", buffer,
								stor.elevationContainer.array[i], 
								stor.elevationEstContainer.array[i], 
								stor.outflowContainer.array[i], 
								stor.outflowEstContainer.array[i]);
					}
					
					boolean check = oscillating[j];

					// update the elevation estimate
					stor.updateElevEst(i, rat);
				}
			}
			if(_elevWriter != null) {
				_elevWriter.println(buffer);
			}
		}
			// end of n+1 step to istart + duration
		return 0;
	}
	
	
	public int simulatePumpbackStep32( RunTimeStep rst, List elements, int numIter ) {
		
		int i = 0, size = 0;
				
		if(elements == null ||  numIter <= 0) {
			return 0;
		}
		size = elements.size();
		
		// Every reservoir is initialized before any computes. Every element must be a
		// ReservoirElement or the cast throws.
		for(i = 0; i < size; i++) {
			
			ReservoirElement re = (ReservoirElement) elements.get(i);
			re.initPumpbackStep(rst);
		}
		
		for(i = 0; i < size; i++) {
			
			ReservoirElement re = (ReservoirElement) elements.get(i);
			re.computePumpbackStep(rst);
		}
		  
		
		return 0;
	}
	
	
	private int evalSystemRuleStack(IterationBlock block,
			RunTimeStep rst, List<OpRule> stack, List subStack, List tempRuleStack,
			boolean bTandem, int iteration, List<Element> vect, double[] outflows, List<OpRule>[] rules) {
		
		int n = block.getElementCount();
		int i = 0;
		
		// first evaluate reservoir elements and compute an inflow
		Element e;
		// Compute inflows from initial outflows, etc.
		for(i = 0; i < n; i++) {
			
			// Returns 50 on cancel. Zero means the stack was evaluated.
			if(computeCanceled) {
				printMessage("Compute Canceled");
				return 50;
			}
			
			if((e = block.getElement(i)) instanceof ReservoirElement) {
				Storage stor = ((ReservoirElement)e).getStorageFunction();
				stor.computeInflow( rst );
			}
		}
		
		List ruleStack = buildSysRuleStack(rst, vect, outflows, rules);
		
		// Overrides come after the stack is built and before any rule limits.
		applyReleaseOverrides(rst, vect);
		applyElevationOverrides(rst, vect);		
		
		int nRule = ruleStack.size();
		
		// Limit, then balance rule levels
		for(i = 0; i < nRule; i++) {
			applyRule(rst, i, ruleStack, iteration);		
		}

		for(i = 0; i < nRule; i++) {
			balanceSysRule(rst, i, ruleStack, iteration);
		}
		
		if(bTandem) {
			applyTandemRules(rst, vect, rules, iteration);
		}
		
		applyGCOperation(rst, vect);
		
		return 0;
	}

	/**
	 * rules and outflows are indexed like vect and must be at least that long. Tandem rules are
	 * left out of the stack and handled by applyTandemRules.
	 */
	public List<OpRule> buildSysRuleStack(RunTimeStep rst, List<Element> vect, double[] outflows, List<OpRule>[] rules) {
	
		List ruleStack = new ArrayList();
		
		boolean bShow = false;
			
		Element e;
		int i,j;
		int nEle = vect.size();
		// Next unread rule for each element. addRulesAbvSysRule also advances the cursors of other
		// elements.
		int [] curRule = new int [nEle];
			
		StorageZone zam;

		// do initial rule calcs
		List zam2 = null;
		
		for( i=0; i < nEle; i++ ) {

			if( (e=vect.get(i)) instanceof ReservoirElement ) {
				
				zam = null;
				
				if(reservoirIndex != null) {
					// Every reservoir in vect must be in the map, or unboxing the null index
					// throws.
					Integer index = reservoirIndex.get(e);
					zam = selectedZones[index][rst.step];
					
				}
						
				rules[i] = (( ReservoirElement ) e).getReservoirOp(bShow).getActiveRules(rst, outflows[i], zam, zam2);
			}
			else {
				rules[i] = null;
			}
			curRule[i] = 0;
		}
		
		
		for( i=0; i < nEle; i++ ) {
			if(rules[i] == null)
				continue;
			int nRule = rules[i].size();
			
			for(j = curRule[i]; j < nRule; j++) {
				OpRule or1;
				
				if(rules[i].get(j) instanceof TandemOpRule) {
					curRule[i] = j + 1;
					continue;
				}
				
				if((or1 = rules[i].get(j)).isLocalRule()) {
					ruleStack.add(or1);
					curRule[i] = j + 1;
				}
				else {
					curRule[i] = j + 1;
					// Local rules that rank above this system rule at other reservoirs are pushed
					// first, so they are evaluated before it.
					addRulesAbvSysRule(or1, i, j, ruleStack, rules, curRule);
					if(or1 instanceof DownstreamCntrlOpRule) {
						
						DownstreamOpRule dor = null;
						dor = ((DownstreamCntrlOpRule) or1).getParentRule();
						// A parent shared by several children enters the stack once.
						if(!ruleStack.contains(dor)) {
							ruleStack.add(dor);
						}	
					}
					else if(or1 instanceof SystemHydropowerOpRule) {
						OpRule or2 = ((SystemHydropowerOpRule) or1).getParentRule();
						if(!ruleStack.contains(or2)) {
							ruleStack.add(or2);
						}
					}
					else if(!ruleStack.contains(or1)) {
						ruleStack.add(or1);
					}
				}
			}
		}

		return ruleStack;
	}
  
	/**
	 * initialize the reservoir index map and the array of selected zones
	 * @param block
	 * @param rtw
	 */
	public void initZBruleArray(IterationBlock block, RunTimeWindow rtw) {
		
		// Reservoirs are numbered 0..nRes-1 in list order. Calling this again discards all
		// selected zones.
		int nRes = 0;
		
		List vect = block.elements;
	
		reservoirIndex = new HashMap<ReservoirElement, Integer>();
		
		for(int i = 0; i < vect.size(); i++) {
			
			// if the element is a reservoir element cast it
			Element ele;
			if((ele = (Element)vect.get(i)) instanceof ReservoirElement) {
				reservoirIndex.put((ReservoirElement) ele,  nRes++);
				
			}	
		}
		
		// One column per step from 0 through getNumSteps(), so step numbers index it directly.
		selectedZones = new StorageZone[nRes][rtw.getNumSteps() + 1];
	}

	private void addRulesAbvSysRule(OpRule or, int iele, int iRule, List ruleStack, List<OpRule>[] rules, int curRule[] ) {
		
		int nEle = rules.length;
		int i,j;
		for( i=0; i < nEle; i++ ) {
			if( rules[i] == null || i == iele) {
				continue;
			}
			int nRule = rules[i].size();
			// Position of this element's matching system rule: same parent, or any tandem rule. It
			// stays -1 when there is none, and then only leading local rules are taken.
			int k = -1;
			OpRule testRule;
			
			for(j = curRule[i]; j < nRule; j++) {
				testRule = rules[i].get(j);
				if(or instanceof DownstreamCntrlOpRule && testRule instanceof DownstreamCntrlOpRule) {
					if(((DownstreamCntrlOpRule)or).getParentRule() == ((DownstreamCntrlOpRule)testRule).getParentRule()) {
						k = j;
						break;
					}							
				}
				else if(or instanceof SystemHydropowerOpRule && testRule instanceof SystemHydropowerOpRule) {
					if(((SystemHydropowerOpRule)or).getParentRule() == ((SystemHydropowerOpRule)testRule).getParentRule())	{
						k = j;
						break;
					}
				}
				else if(or instanceof TandemOpRule && testRule instanceof TandemOpRule) {
					k = j;
					break;
				}
			}					

			for(j = curRule[i]; j < nRule; j++) {
				OpRule ru;
				if(rules[i].get(j) instanceof TandemOpRule) {
					curRule[i] = j+1;
					continue;
				}
				
				if((ru = rules[i].get(j)).isLocalRule()) {
					ruleStack.add(ru);
					curRule[i] = j+1;
				}
				else if(k >= j) {
					// The matching rule is consumed here and not added, since the caller adds it.
					if(k == j) {
						curRule[i] = j+1;
						break;
					}	
					curRule[iele] = j+1;
					addRulesAbvSysRule(ru, i, j, ruleStack, rules, curRule);
					if(ru instanceof DownstreamCntrlOpRule) {
						ruleStack.add(((DownstreamCntrlOpRule)ru).getParentRule());
					}
					else if(ru instanceof SystemHydropowerOpRule) {
						ruleStack.add(((SystemHydropowerOpRule)ru).getParentRule());
					}
				}
				else			
					break;
			}
		}
	}  
		
 	private void initControllerOperation(RunTimeStep rst, List<Element> vect, int iteration) {
		Element e;
		ReservoirElement re;
		
		int i, ne = vect.size(); 
		
		for(i = 0; i < ne; i++) {
			// if the element is a reservoir element cast it
			if((e = vect.get(i)) instanceof ReservoirElement) {
				re = (ReservoirElement) e;
				re.getReservoirOp().initOperationStep(rst, iteration);
			}
		}
	}

	private void applyControllerPhysLimits(RunTimeStep rst, List<Element> vect) {
		Element e;
		ReservoirElement re;
		
		int i, ne = vect.size(); 
		
		for(i = 0; i < ne; i++) {
			// if the element is a reservoir element cast it
			if((e = vect.get(i)) instanceof ReservoirElement) {
				re = (ReservoirElement) e;
				re.getReservoirOp().applyPhysicalLimits32(rst);
			}
		}
	}


	private void applyReleaseOverrides(RunTimeStep rst, List<Element> vect) {
		Element e;
		ReservoirElement re;
		
		int i, ne = vect.size(); 
		
		for(i = 0; i < ne; i++) {
			// if the element is a reservoir element cast it
			if((e = vect.get(i)) instanceof ReservoirElement) {
				re = (ReservoirElement) e;
				re.getReservoirOp().applyReleaseOverrides(rst);
			}
		}
	}
	
	private void applyElevationOverrides(RunTimeStep rst, List<Element> vect) {
		Element e;
		ReservoirElement re;
		
		int i, ne = vect.size(); 
		
		for(i = 0; i < ne; i++) {
			// if the element is a reservoir element cast it
			if((e = vect.get(i)) instanceof ReservoirElement) {
				re = (ReservoirElement) e;
				re.getReservoirOp().applyElevationOverrides(rst);
			}
		}
	}
	
	private void applyRule(RunTimeStep rst, int ind, List ruleStack, int iteration){
		OpRule dor = null;
		OpRule or1;
		
		if((ruleStack.get(ind)) instanceof DownstreamCntrlOpRule) {
			DownstreamCntrlOpRule dc = (DownstreamCntrlOpRule) ruleStack.get(ind);

			dor =  dc.getParentRule();
				
			// evaluate limits
			((DownstreamOpRule) dor).evaluateSysLimits(rst, iteration);
			
			// balance ranks
			((DownstreamOpRule) dor).evaluateSysBalance(rst, iteration);
				
			List list = ((DownstreamOpRule) dor).getChildRuleList();
				
			int nr = list.size();
			for(int j = 0; j < nr; j++) {
				or1 = (DownstreamCntrlOpRule) list.get(j);
				// apply limits
				((ReservoirOp)or1.getController().getElementOp()).applyRuleLimits2(rst, or1, iteration);
			}
		}
		else if(ruleStack.get(ind) instanceof SystemHydropowerOpRule) {
			
			// evaluate limits
			OpRule or = ((SystemHydropowerOpRule)ruleStack.get(ind));
			((SystemHydropowerRule) (or = ((SystemHydropowerOpRule)or).getParentRule())).initOperationStep(rst, iteration);
			((SystemHydropowerRule) or ).evaluateSysLimits(rst, iteration);
		}
		else if(ruleStack.get(ind) instanceof OpRule) {
			// evaluate limits
			((OpRule)ruleStack.get(ind)).evaluateLimits(rst, iteration);
			((ReservoirOp)(((OpRule)ruleStack.get(ind)).getController().getElementOp())).applyRuleLimits2(rst, (OpRule) ruleStack.get(ind), iteration);
		}	
	}  

	private void balanceSysRule(RunTimeStep rst, int ind, List ruleStack, int iterations) {
		
		int i;
		OpRule or1;
		
		if(ruleStack.get(ind) instanceof DownstreamCntrlOpRule) {
		}
		else if(ruleStack.get(ind) instanceof SystemHydropowerOpRule) {
			OpRule or = ((SystemHydropowerOpRule)ruleStack.get(ind)).getParentRule();
			SystemHydropowerOpRule[] hprs = ((SystemHydropowerRule)or).getChildList();
			for(i = 0; i < hprs.length; i++) {
				or1 = (OpRule) hprs[i];
				((ReservoirOp)or1.getController().getElementOp()).applyRuleLimits2(rst, or1, iterations);
			}
		}

	}

	private void applyTandemRules(RunTimeStep rst, List<Element> vect,  List<OpRule>[] rules, int iteration) {
		
		// tandemOp must be set when bTandem is true. It is stepped once, then each tandem rule's
		// limits are applied to its reservoir.
		tandemOp.reset(rst);
		
		tandemOp.solve(rst, iteration);
		
		int n  = vect.size();
		
		for( int i=0; i < n; i++ ) {

			if( rules[i] == null) {
				continue;
			}
			int nRule = rules[i].size();
			OpRule or1;
			
			for(int j = 0; j < nRule; j++) {
				if((or1 = rules[i].get(j)) instanceof TandemOpRule) {
					((ReservoirOp)or1.getController().getElementOp()).applyRuleLimits2(rst, or1, iteration);
				}
			}
		}
	}
	
	private void applyGCOperation(RunTimeStep rst, List<Element> vect) {
		
		Element e;
		int i, nEle = vect.size();
		
		for( i=0; i < nEle; i++ ) {
			if((e=vect.get(i)) instanceof ReservoirElement ) {
				((ReservoirElement)e).getReservoirOp().applyGCOperation(rst, null);
			}
		}
	}
	
	public List<IterationBlock> getIterationBlockList(){
		return this.iterationBlocks;
	}

	/**
	 * Checks if the given global variable exists.
	 * @return true if a global variable of the given type has the given index
	 */
	public boolean globalVariableExists(int index, GlobalVariableType type) {
		// Stops at the first match, and is false when the type has no variable with that index.
		return getGlobalVariables(type).stream()
				.filter(variable -> {
					if (variable.getIndex() == index) {
						return true;
					} else {
						return false;
					}
				})
				.findFirst()
				.isPresent();
	}

}
