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
    private static List sharedList;
    private String _prirovanVersion;
    int _version = -1;
    int _nextElementIndex = 0;
    int _nextNodeIndex = 0;
    private int _nextStateVariableIndex = 0;
    private int _nextTandemOpIndex = 0;
    List<StateVariable> _stateVariableList = new ArrayList();
    Vector _nodeVector = new Vector();
    Vector _elementVector = new Vector();
    @Deprecated
    Vector _inputTSDataNameVector = new Vector();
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
     * Transient fields hold runtime state and are left out of Java serialization.
     */
    private transient Hashtable cacheTable = null;
    private transient RssRun run = null;
    private transient RssAlt alternative = null;
    private transient Operations operations = null;
    private transient TSDataSet tsDataSet = null;
    private transient GVDataSet gvDataSet;
    private transient GVDataSet gvSecondDataSet;
    private transient TSDataSet outputTSDataSet = null;
    private transient StreamAlignment streamAlignment = null;
    private transient Condition condition;
    private transient Map elementIndexCache = new HashMap();
    private transient Map nodesByIndex = new HashMap();
    private transient int[] elementOrder = null;
    private transient Vector cachedVector = null;
    private transient Vector<IterationBlock> iterationBlocks = null;
    private transient Hashtable recordCache = null;
    private transient List alwaysComputeList;
    private transient CommonDataList commonDataList;
    private transient CommonDataList reservoirSysOpDataList;
    private transient String baseDirectory = null;
    transient String description = null;
    private transient DbfFile dbfFile;
    private transient DbfFile resSysOpDbfFile;
    private transient HecAsciiDeserializer asciiDeserializer;
    private transient HecAsciiSerializer asciiSerializer;
    private transient IntVector elementIndices = new IntVector();
    private transient IntVector deletedReservoirSysOpIds = new IntVector();
    private int _nextResOpId = 0;
    private int _nextResSysOpId = 0;
    private transient Vector pendingSysOps;
    private transient boolean computeCanceled;
    private transient TandemOp tandemOp = null;
    private transient RSimDssPathPartGenerator dssPathPartGenerator = new RSimDssPathPartGenerator();
    private transient RssComputeOptions computeOptions;
    private transient int computeMode = 0;
    private transient int computeType = -1;
    private transient int computeElemBlockCounter;
    private transient int computePassCounter;
    private transient int computeTimeStepCounter;
    private transient int computeDecisionElemCounter;
    private transient int computeRoutingStepCounter;
    private transient HotstartContainer hotstartContainer = new HotstartContainer(this);
    private transient Map<String, HotstartContainer> hotstartContainers = new HashMap();
    private transient int hotstartSaveStep = -1;
    private transient HecTime computeStartTime = null;
    transient boolean isDirty;
    private transient int[] blockOrder;
    transient RunTimeWindow runTimeWindow;
    private transient boolean conversionOccurred;
    private DownstreamOptions _defaultDownstreamOptions = new DownstreamOptions();
    private List<WaterAccountSet> _waterAccountSetList;
    private int _nextWaterAcountSetIndex = 0;
    private transient RunTimeStep currentStep = new RunTimeStep();
    public static boolean verboseLogging = false;
    private transient PrintWriter engineWriter;
    private List<GlobalVariable> _globalVariableList = new ArrayList();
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
        // Dependencies are added for compute type 0, when no alternative is set, or when embedded
        // alternatives exist.
        if ((elGraph = this.buildElementGraph(computeType, computeType == 0 || this.alternative == null
                || embeddedAltList != null && embeddedAltList.size() > 0)) == null) {
            return false;
        } else {
            int numElements = this.cachedVector.size();
            boolean coupledWQCompute = computeType == 0 && this.run.shouldComputeWaterQuality()
                    && this.run.isCoupledWQCompute();
            // all active elements go into a single block in sorted order
            if (computeType != 0 && this.alternative != null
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
        return (TandemOpParent) (this.cacheTable == null ? null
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

}
