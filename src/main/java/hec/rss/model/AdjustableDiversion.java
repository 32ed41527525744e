/*
 * Models a diversion whose release comes from an adjustable Flow parameter in forecast runs, or
 * from a known constant or series in hindcast runs. The release is limited by the flow available
 * upstream. initialize must run before the compute methods. It caches the source node's flow
 * container, the downstream node's container, the flow-setting container, the upstream containers
 * with their factors, and any release overrides. Each compute step writes the release into the
 * source-node series and its negation into the downstream-node series. getController creates the
 * controller and a default Flow parameter on first use and links them.
 */
package hec.rss.model;

import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.doubleArrayContainer;
import hec.io.DSSIdentifier;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import rma.util.RMAConst;

/**
 * Control structure for adjustable diversions. Records the source elements and weights for computing the max possible
 * diversion, stores available capacity ratings, and the type of operation when performing hindcast operation.
 */
public class AdjustableDiversion extends ControlStructure {
    /** Hindcast Equations Types */
    public static final int KNOWN_RELEASE_CONST = 0;
    /**
     * KNOWN_RELEASE_CONST uses _initialRelease on every hindcast step, while KNOWN_RELEASE_TS
     * reads the known-release series step by step.
     */
    public static final int KNOWN_RELEASE_TS = 1;

    /** Hindcast conditions */
    public static final int FIRST_HINDCAST_COND = 0;
    /**
     * Together with FIRST_HINDCAST_COND this bounds the values setHindcastCondition accepts, which
     * are 0 and 1.
     */
    public static final int LAST_HINDCAST_COND = 1;

    /**
     * Holds the forecast release and its bounds. After initialize it reads its values from the
     * flow-setting series, and each compute step sets its value to the release.
     */
    AdjustableParameter _flowParam;

    /**
     * hindcast conditions could be a known TS or an initial value
     */
    int _hindcastCondition = KNOWN_RELEASE_CONST;
    /**
     * Constant release used on every hindcast step under KNOWN_RELEASE_CONST. applyHindcastData
     * sets it from constant hindcast data.
     */
    double _initialRelease = 0.;

    /**
     * capacity vs elevation data for this structure
     */
    PairedValues _capacityValues;

    /**
     * the controller for this structure
     */
    Controller _controller;

    /** upstream flow containers and their factors, loaded by the initialize method */
    private transient Vector upstreamContainers, upstreamFactors;

    /** doubleArrayContainer stored during compute steps, initialize method loads */
    private transient doubleArrayContainer negatedFlowTS, flowTS, flowSettingTS;

    /** override values, keyed by time step minutes */
    private transient Hashtable overrideValues = null;

    /**
     * Unlike the element constructor, this one creates no controller. getController builds it on
     * first call.
     */
    public AdjustableDiversion() {
        super();
        _capacityValues = new PairedValues();
    }

    public AdjustableDiversion(hec.rss.model.Element e) {
        super(e);
        _capacityValues = new PairedValues();
        // The result is discarded; the call creates the controller and the default Flow parameter
        // and links them.
        this.getController();
    }

    public AdjustableParameter getFlowParam() {
        return _flowParam;
    }

    public boolean isNodeComputed(int inOut, RssNode node, Integer index) {
        return true;
    }

    // copies the flow at the last lookback step into the flow setting series for the forecast steps
    public int initForecastOperations(RunTimeWindow win) {
        // flowSettingTS is null unless initialize found a Flow parameter and its series, so this
        // returns 1 when that setup has not happened.
        if (flowTS == null || flowSettingTS == null) {
            return 1;
        }
        int lookBackSteps = win.getNumLookbackSteps();
        int numSteps = win.getNumSteps();
        // The bound includes numSteps, so the arrays need numSteps+1 entries. Example: with 3
        // lookback steps and numSteps 10, entries 3 through 10 of the setting series take the
        // source flow at step 3.
        for (int step = lookBackSteps; step <= numSteps; step++) {
            flowSettingTS.array[step] = flowTS.array[lookBackSteps];
        }
        return 0;
    }

    public void applyHindcastData(HindcastData hcd) {
        if (hcd == null) {
            return;
        }

        // Hindcast type CONSTANT_TYPE_ID selects a constant release taken from the value, and type TIME_SERIES_TYPE_ID selects the
        // known-release series. Any other type is ignored.
        if (hcd.getVariableId() == VID_DIV_HINDFLW) {
            // A constant type sets both the condition and the release value. A series type only
            // switches the condition, and the values come from the known-release series at compute
            // time.
            if (hcd.getType() == HindcastData.CONSTANT_TYPE_ID) {
                _hindcastCondition = KNOWN_RELEASE_CONST;
                _initialRelease = hcd.getValue();
            }
            else if (hcd.getType() == HindcastData.TIME_SERIES_TYPE_ID) {
                _hindcastCondition = KNOWN_RELEASE_TS;
            }
        }
    }

    public void getHindcastDataList(Vector hindcastFunctions) {
        if (hindcastFunctions == null) {
            return;
        }
        // The hindcast entry is identified by this object's key string within its system.
        String id = ((hec.rss.model.Function) this).element.getSystem().getKeyStringForObject(this);
        // By default the constant (type CONSTANT_TYPE_ID) form is offered under the known-release id.
        HindcastData hcd = new HindcastData(id, VID_DIV_HINDFLW, HindcastData.CONSTANT_TYPE_ID);
        hindcastFunctions.add(hcd);
    }

    public Vector getActiveTSProxies(Vector tsProxies, int simulationType) {
        if (tsProxies == null) {
            tsProxies = new Vector();
        }
        if (simulationType == 1) {
            // Simulation type 1 asks for the known-release series only under KNOWN_RELEASE_TS.
            // Type 0 asks for the flow-setting series only when a Flow parameter exists. Any other
            // type gets only the controller's proxies.
            if (_hindcastCondition == KNOWN_RELEASE_TS) {
                tsProxies.add(this.getTSRecordProxy(VID_DIV_HINDFLW));
            }
        }
        if (simulationType == 0) {
            if (_flowParam != null) {
                tsProxies.add(this.getTSRecordProxy(VID_ADJPARAM_FLOW));
            }
        }

        if (_controller != null) {
            // The controller may return a different vector, and whatever it returns is the result.
            tsProxies = _controller.getActiveTSRecordProxies(tsProxies, simulationType);
        }

        return tsProxies;
    }

    public void updateTSProxyList() {
        if (element == null) {
            return;
        }

        hec.rss.model.RssNode node = null;
        // make sure upstream source node is added
        node = element.getNode(0);
        // Node 0 is the source side. A proxy is added only when missing, so repeated calls do not
        // duplicate it.
        if (node != null) {
            if (node.getTSRecordProxy(VID_NODE_FLOW) == null) {
                node.addTSRecordProxy(VID_NODE_FLOW);
            }
        }

        // and the downstream node
        node = element.getNode(1);
        if (node != null) {
            if (node.getTSRecordProxy(VID_NODE_FLOW) == null) {
                node.addTSRecordProxy(VID_NODE_FLOW);
            }
        }

        // The known-release proxy is registered whatever the hindcast condition is.
        if (this.getTSRecordProxy(VID_DIV_HINDFLW) == null) {
            this.addTSRecordProxy(VID_DIV_HINDFLW);
        }

        // make sure the flow setting time series is added to the TSRecordProxyList
        if (_flowParam != null) {
            // The flow-setting series is registered only when a Flow parameter exists, matching
            // what getActiveTSProxies requests for type 0.
            if (this.getTSRecordProxy(VID_ADJPARAM_FLOW) == null) {
                this.addTSRecordProxy(VID_ADJPARAM_FLOW);
            }
        }

        /** update ctr */
        if (_controller != null) {
            _controller.updateTSProxyList();
        }

        return;
    }

    public void setupForSerialization() {
        super.setupForSerialization();

        // Without a capacity table there is nothing to describe, so only the superclass setup
        // runs.
        if (_capacityValues == null) {
            return;
        }
        // The DSS path uses the system name as A part, the output B part as B part and an
        // elevation-flow parameter string as C part. The table is stored in the system's
        // paired-data file with elevation as x and flow as y.
        DSSPathname dssPathname = new DSSPathname();
        dssPathname.setAPart(this.getElement().getSystem().getName());
        dssPathname.setBPart(this.getOutputBPart());
        String cPart = Parameter.getParamString(Parameter.PARAMID_ELEV) + "-"
            + Parameter.getParamString(Parameter.PARAMID_FLOW);
        dssPathname.setCPart(cPart);
        String path = this.getElement().getSystem().getDssPairedDataFilePath();
        String pNamePathname = dssPathname.getPathname();
        _capacityValues.setDssIdentifer(new DSSIdentifier(path, pNamePathname));
        _capacityValues.setParamXId(Parameter.PARAMID_ELEV);
        _capacityValues.setParamYId(Parameter.PARAMID_FLOW);
        _capacityValues.setUnitSystem(getUnitSystem());
    }

    public boolean initialize() {
        // These are cleared first. If initialize fails before the node containers are found, the
        // compute methods then return 1 instead of reusing containers from an earlier run.
        negatedFlowTS = null;
        flowTS = null;
        flowSettingTS = null;

        super.initialize();
        hec.rss.model.Element element;
        hec.rss.model.RssNode targetNode, sourceNode;
        if (getController() == null) {
            return false;
        }
        hec.rss.model.DiversionElement treeElement;
        targetNode = this.element.getNode(1);
        sourceNode = this.element.getNode(0);
        if (sourceNode == null || targetNode == null) {
            this.element.getSystem()
                .printErrorMessage("AdjustableDiversion:initialize - error in node connectivity");
            return false;
        }

        // get the output negative TS and resident flow TS
        negatedFlowTS = targetNode.getTSContainer(VID_NODE_FLOW);
        // The source node's flow series receives the release. The target node's series receives
        // its negation.
        flowTS = sourceNode.getTSContainer(VID_NODE_FLOW);
        if (flowTS == null || negatedFlowTS == null) {
            this.element.getSystem().printErrorMessage("AdjustableDiversion:initialize - error finding time series");
            return false;
        }

        // reset the bounds of the flow parameter
        _flowParam = super.getAdjustableParameter();
        if (_flowParam != null) {
            // A non-positive maximum is treated as unbounded above and a non-negative minimum as
            // unbounded below. Example: max 0 becomes Double.MAX_VALUE and min 0 becomes
            // -Double.MAX_VALUE.
            if (_flowParam.getMaxValue() <= 0.) {
                _flowParam.setMaxValue(Double.MAX_VALUE);
            }

            if (_flowParam.getMinValue() >= 0.) {
                _flowParam.setMinValue(-Double.MAX_VALUE);
            }

            _flowParam.setMaxRateOfIncrease(Double.NEGATIVE_INFINITY);
            _flowParam.setMaxRateOfDecrease(Double.NEGATIVE_INFINITY);

            // The flow-setting series becomes the parameter's value source. If it is missing,
            // initialize fails even though the node containers are already set.
            flowSettingTS = this.getTSContainer(VID_ADJPARAM_FLOW);
            if (flowSettingTS == null) {
                printErrorMessage("initialize", "failed to load flow setting time-series");
                return false;
            }
            _flowParam.setValueTSContainer(flowSettingTS);
        }

        // compute the total of flows feeding this
        // diversion and store the containers for speeding up calculations
        // at run time
        // do not add containers of upstream AdjustableDiversions that are not ordered before this one
        upstreamContainers = new Vector();
        // Both vectors grow together, so index i of each refers to the same node, as
        // getAvailableFlow relies on.
        upstreamFactors = new Vector();
        // The parent is cast to DiversionElement, and only the nodes of its source element are
        // scanned.
        treeElement = (hec.rss.model.DiversionElement) this.element.getParent();
        element = treeElement.getSourceElement();
        if (element != null) {
            Vector elements = element.getNodeVector();
            hec.rss.model.RssNode node;
            int direction;
            doubleArrayContainer upstreamContainer;
            for (int n = 0; n < elements.size(); n++) {
                node = (hec.rss.model.RssNode) elements.elementAt(n);
                if (node != null) {
                    direction = element.getNodeDir(n);
                    // Nodes with direction 0 are skipped. Any other direction counts as a feeding
                    // node.
                    if (direction != 0) {
                        Element upstreamElement = node.getUpstreamElement();
                        // exclude upstream adjustable diversions
                        if (upstreamElement != null) {
                            if (upstreamElement.getFunction() instanceof AdjustableDiversion) {
                                if (upstreamElement.getParent() != null) {
                                    // Example: if this element's parent has index 3, an upstream
                                    // adjustable diversion whose parent has index 2 is counted,
                                    // while one with index 3 or 5 is skipped.
                                    if (upstreamElement.getParent().getIndex() >= this.element.getParent().getIndex()) {
                                        continue;
                                    }
                                }
                            }
                        }
                        // Slot VID_NODE_FLOW is preferred and slot VID_NODE_KNOWNFLOW is the fallback. A node with neither adds
                        // no factor either, which keeps the two vectors aligned.
                        upstreamContainer = node.getTSContainer(VID_NODE_FLOW);
                        if (upstreamContainer == null) {
                            upstreamContainer = node.getTSContainer(VID_NODE_KNOWNFLOW);
                        }
                        if (upstreamContainer != null) {
                            upstreamContainers.addElement(upstreamContainer);
                            // Only the factor at index 0 is used. It is boxed into the vector and
                            // unboxed again in getAvailableFlow.
                            double factor = node.getTSFactor(0);
                            upstreamFactors.addElement(factor);
                        }
                    }
                }
            }
        }

        // Reset so that overrides from an earlier run do not linger when this run has none. The
        // overrides are looked up by the downstream node's key.
        overrideValues = null;
        ReleaseOverrides rosa = this.getSystem().getRssRun().getDiversionOverrides();
        if (rosa != null) {
            overrideValues = rosa.getReleaseValues(getSystem().getKeyStringForObject(this.getElement()
                .getDownstreamNode()));
        }

        return true;
    }

    public Controller getController() {
        // Created on first use. The default Flow parameter is unbounded in value and has maximum
        // rates of change.
        if (_controller == null) {
            _controller = new Controller(this);
            if (_flowParam == null) {
                _flowParam = new AdjustableParameter(this);
                _flowParam.setName("Flow");
                _flowParam.setMaxValue(Double.MAX_VALUE);
                _flowParam.setMinValue(-Double.MAX_VALUE);
                _flowParam.setMaxRateOfIncrease(Double.MAX_VALUE);
                _flowParam.setMaxRateOfDecrease(Double.MAX_VALUE);
            }
        }
        // The link is set on every call, so a parameter whose controller link was cleared by clone
        // is linked again here.
        _flowParam.setController(_controller);
        return _controller;
    }

    public synchronized Object clone() {
        // The controller, Flow parameter and capacity table are cloned and pointed at the copy.
        // The copied parameter loses its controller link until getController runs on the copy.
        AdjustableDiversion adjDivClone = (AdjustableDiversion) super.clone();
        if (this._controller != null) {
            adjDivClone._controller = (Controller) this._controller.clone();
            adjDivClone._controller.setDiversionFunction(adjDivClone);
        }
        if (this._flowParam != null) {
            adjDivClone._flowParam = (AdjustableParameter) this._flowParam.clone();
            adjDivClone._flowParam.setFunction(adjDivClone);
            adjDivClone._flowParam.setController(null);
        }
        if (this._capacityValues != null) {
            adjDivClone._capacityValues = (PairedValues) this._capacityValues.clone();
        }
        return adjDivClone;
    }

    public double getInitialRelease() {
        return _initialRelease;
    }

    public void setInitialRelease(double temp) {
        _initialRelease = temp;
    }

    public int getHindcastCondition() {
        return _hindcastCondition;
    }

    public boolean setHindcastCondition(int temp) {
        // Only 0 and 1 are accepted. Any other value leaves the condition unchanged and returns
        // false.
        if ((temp >= FIRST_HINDCAST_COND) && (temp <= LAST_HINDCAST_COND)) {
            _hindcastCondition = temp;
            return true;
        }
        else {
            return false;
        }
    }

    public AdjustableParameter findAdjParam(String paramName) {
        // The match is exact and case-sensitive, and a null name throws.
        if (paramName.compareTo("Flow") == 0) {
            return _flowParam;
        }
        return null;
    }

    public PairedValues getCapacityValues() {
        return _capacityValues;
    }

    public void setCapacityValues(PairedValues capacity) {
        _capacityValues = capacity;
    }

    /**
     * Compute the flow available for diversion at the given time step, from the upstream containers when the
     * downstream object is a junction or from the storage when it is a storage.
     */
    public double getAvailableFlow(RunTimeStep runTimeStep) {
        hec.rss.model.RssNode downstreamNode;
        hec.rss.model.Element downstreamElement;
        hec.rss.model.Function downstreamFunction;
        double availableFlow = 0.;
        double upstreamFlow;
        downstreamNode = element.getNode(1);
        downstreamElement = downstreamNode.getDownstreamElement();
        if (downstreamElement != null) {
            downstreamFunction = downstreamElement.getFunction();
            // For a junction downstream, the available flow is the sum of each upstream value
            // times its factor, skipping entries equal to the sentinel. Example: flows 100 and 50
            // with factors 1 and 0.5 give 125.
            if (downstreamFunction instanceof Junction) {
                availableFlow = 0.;
                doubleArrayContainer container;
                for (int i = 0; i < upstreamContainers.size(); i++) {
                    container = (doubleArrayContainer) upstreamContainers.elementAt(i);
                    if (container != null && container.array[runTimeStep.step] != -3.4028234663852886E38) {
                        availableFlow += (container.array[runTimeStep.step] * ((Double) upstreamFactors.elementAt(i))
                            .doubleValue());
                    }
                }
            }
            else if (downstreamFunction instanceof Storage) {
                Storage storage = (Storage) downstreamFunction;
                // For a storage downstream, the storage is divided by the step length in seconds
                // and scaled by DSDT_TO_Q to give a rate.
                upstreamFlow = storage.getStorage(runTimeStep);
                upstreamFlow = upstreamFlow / runTimeStep.getTimeStepSeconds();
                availableFlow = upstreamFlow * storage.DSDT_TO_Q;
            }
        }
        // A negative total is clamped to 0. Any other downstream function, or none at all, also
        // leaves 0.
        if (availableFlow < 0.) {
            availableFlow = 0.;
        }

        return availableFlow;
    }

    /**
     * compute diversion release for a hindcast step
     *
     * @param runTimeStep
     *            current time step
     * @return error code: 0 - successful completion. 1 - unsuccessful completion (kill simulation).
     *
     */
    public int computeHindcastStep(RunTimeStep runTimeStep) {

        if (negatedFlowTS == null || flowTS == null) {
            this.element.getSystem().printErrorMessage("AdjustableDiversion:getForecastEquation - error in node connectivity");
            return 1;
        }

        double[] negFlowArray = negatedFlowTS.array;
        double[] flowArray = flowTS.array;
        if (flowArray == null || negFlowArray == null) {
            this.element.getSystem().printErrorMessage("AdjustableDiversion:getForecastEquation - error finding time series");
            return 1;
        }
        // Steps flagged 2, 3 or 4 force the release, its negation and the parameter value to 0.
        if (runTimeStep.flag == 4 || runTimeStep.flag == 2 || runTimeStep.flag == 3) {
            negFlowArray[runTimeStep.step] = 0;
            flowArray[runTimeStep.step] = 0;
            _flowParam.setValue(flowArray[runTimeStep.step]);
            return 0;
        }

        int hindcastCondition;
        hindcastCondition = getHindcastCondition();
        if (hindcastCondition == KNOWN_RELEASE_TS) {
            double flow[] = getTSArray(VID_DIV_HINDFLW);
            // A missing series or an invalid value at this step is logged with the step's date and
            // ends the run with 1.
            if (flow == null || !RMAConst.isValidValue(flow[runTimeStep.step])) {
                this.element.getSystem().printErrorMessage(
                    "AdjustableDiversion.getHindcastEquation: known release TS empty or invalid");
                this.element.getSystem().printErrorMessage("Date and Time: " + runTimeStep.dateTimeString());
                return 1;
            }
            flowArray[runTimeStep.step] = flow[runTimeStep.step];
        }
        else if (hindcastCondition == KNOWN_RELEASE_CONST) {
            flowArray[runTimeStep.step] = getInitialRelease();
        }
        else {
            this.element.getSystem().printErrorMessage(
                "AdjustableDiversion.getHindcastEquation: unknown hindcast equation " + hindcastCondition);
            return 1;
        }

        double availableFlow = getAvailableFlow(runTimeStep);
        // The release is capped at the available flow. Example: a constant of 200 with 150
        // available gives 150.
        if (flowArray[runTimeStep.step] > availableFlow) {
            flowArray[runTimeStep.step] = availableFlow;
        }
        // negative flow for mass balance computations
        negFlowArray[runTimeStep.step] = -flowArray[runTimeStep.step];

        // The parameter's value follows the final release so that it matches the stored series.
        _flowParam.setValue(flowArray[runTimeStep.step]);

        return 0;
    }

    /**
     * compute diversion release
     *
     * @param runTimeStep
     *            current time step
     * @return error code: 0 - successful completion. 1 - unsuccessful completion (kill simulation).
     *
     */
    public int computeForecastStep(RunTimeStep runTimeStep) {

        hec.rss.model.RssNode node = element.getNode(1);
        if (negatedFlowTS == null || flowTS == null) {
            this.element.getSystem().printMessage("AdjustableDiversion:getForecastEquation - error in node connectivity");
            return 1;
        }

        double[] negFlowArray = negatedFlowTS.array;
        double[] flowArray = flowTS.array;
        if (flowArray == null || negFlowArray == null) {
            this.element.getSystem().printMessage("AdjustableDiversion:getForecastEquation - error finding time series");
            return 1;
        }

        if (runTimeStep.flag == 4 || runTimeStep.flag == 2 || runTimeStep.flag == 3) {
            negFlowArray[runTimeStep.step] = 0;
            flowArray[runTimeStep.step] = 0;
            _flowParam.setValue(flowArray[runTimeStep.step]);
            return 0;
        }

        // The parameter's upper bound is reset to the available flow on every step before its
        // value is read. getOverrideVal also clamps overrides to this bound.
        _flowParam.setMaxValue(getAvailableFlow(runTimeStep));
        double flow = _flowParam.getValue(runTimeStep);
        double overrideValue;
        // Double.NEGATIVE_INFINITY from getOverrideVal means no override applies to this step.
        if ((overrideValue = getOverrideVal(runTimeStep)) != Double.NEGATIVE_INFINITY) {
            flow = overrideValue;
        }
        flowArray[runTimeStep.step] = flow;
        // negative flow for mass balance computations
        negFlowArray[runTimeStep.step] = -flowArray[runTimeStep.step];

        // The series are written before this check, so an invalid flow is already stored when 1 is
        // returned.
        if (!RMAConst.isValidValue(flow)) {
            return 1;
        }

        Element downstreamElement;
        Function downstreamFunction = null;
        downstreamElement = node.getDownstreamElement();
        if (downstreamElement != null) {
            downstreamFunction = downstreamElement.getFunction();
        }
        // A junction downstream of node 1 has its available flow reduced by this release.
        if (downstreamFunction instanceof Junction) {
            Junction junction = (Junction) downstreamFunction;
            double availableFlow = junction.getAvailableFlow();
            availableFlow = availableFlow - flow;
            junction.setAvailableFlow(availableFlow);
        }

        return 0;
    }

    public double getOverrideVal(RunTimeStep runTimeStep) {
        Double anOverrideVal;
        double overrideVal = Double.NEGATIVE_INFINITY;
        // Overrides are keyed by the step's value in minutes. A stored Double.NEGATIVE_INFINITY
        // also counts as no override. Other values are clamped to the range 0 to the parameter
        // maximum. Example: with max 80, an override of 100 gives 80 and -5 gives 0.
        if (overrideValues != null && (anOverrideVal = (Double) overrideValues.get(new Integer(runTimeStep.valueMinutes()))) != null) {
            if (anOverrideVal.doubleValue() != Double.NEGATIVE_INFINITY) {
                double anOverrideDouble = anOverrideVal;
                overrideVal = Math.max(0., Math.min(_flowParam.getMaxValue(), anOverrideDouble));
            }
        }
        return overrideVal;
    }

    /**
     * Get the proxies of the node time series that this diversion computes.
     *
     * @return a Vector containing the TSRecordProxies of the downstream and upstream nodes.
     */
    public Vector getComputedTSRecordProxies() {
        // The downstream node's proxy comes first and the upstream node's second, and each is
        // included only if it exists.
        Vector computedProxies = new Vector();
        hec.rss.model.RssNode node;
        node = element.getNode(1);
        if (node != null && node.getTSRecordProxy(VID_NODE_FLOW) != null) {
            computedProxies.addElement(node.getTSRecordProxy(VID_NODE_FLOW));
        }
        node = element.getNode(0);
        if (node != null && node.getTSRecordProxy(VID_NODE_FLOW) != null) {
            computedProxies.addElement(node.getTSRecordProxy(VID_NODE_FLOW));
        }

        return computedProxies;
    }

    public Object getFieldObject(Field field) {
        try {
            // Fields are read reflectively on this object. An access failure defers to the
            // superclass.
            return field.get(this);
        }
        catch (IllegalAccessException e) {
            return super.getFieldObject(field);
        }
    }

    public boolean setFieldObject(Field field, Object value) {
        try {
            // A successful set returns true. Access failures and argument mismatches defer to the
            // superclass, whose result is returned.
            field.set(this, value);
        }
        catch (IllegalAccessException e) {
            return super.setFieldObject(field, value);
        }
        catch (IllegalArgumentException iae) {
            return super.setFieldObject(field, value);
        }
        return true;
    }
}
