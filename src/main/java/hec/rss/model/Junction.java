/*
 * Models a river junction: each step it adds the flows arriving on its active inflow nodes, splits
 * the total evenly across its outflow nodes, and records the total flow, local inflow, stage and
 * elevation. initialize must succeed before computeForecastStep runs, because initialize binds the
 * time-series containers that the step reads and writes by index. Stage and elevation come from
 * either a paired-values curve or a rating object, chosen by getRatingType. A tailwater elevation
 * component and the rating object are kept bound to the same element, and they are cloned,
 * initialized, serialized and given proxy updates along with the junction.
 */
package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.model.ModelVariable;
import hec.model.RunTimeStep;
import hec.model.TSRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.DSSPathPartGenerator;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class Junction extends Continuity implements TailElevContainer, Cloneable
{

    /**
     * Selects where stage and elevation come from: UNDEF means not chosen yet, and getRatingType
     * may resolve it lazily; PAIREDVALUES uses _ratingCurve; RATINGOBJECT uses _ratingObject.
     */
    public enum JuncRatingType
    {

        UNDEF,
        PAIREDVALUES,
        RATINGOBJECT
    }

    /**
     * Total flow from the last computed step, which is zero until the first step; reset by
     * initialize and at the start of each computeForecastStep.
     */
    transient private double _LastOutflow = 0.0;
    /**
     * Sum of the non-negative inflows from the previous step, used to extrapolate _availableFlow.
     */
    transient private double _previousInflow = 0.0;
    /**
     * Sum of the negative inflows from the last step, kept apart from the positive total.
     */
    transient private double _negativeInflow = 0.0;
    /**
     * Extrapolated flow for the next step, which computeForecastStep overwrites each step;
     * setAvailableFlow can replace it in between.
     */
    transient private double _availableFlow = 0.0;
    /**
     * Persisted vertical datum settings; updateTSProxyList builds its elevation XML from an
     * instance constructed from these, with the units set on that instance.
     */
    VerticalDatumSettings _verticalDatumSettings = new VerticalDatumSettings();
    /**
     * Stage (X) to flow (Y) table, used when the rating type is PAIREDVALUES.
     */
    hec.model.PairedValues _ratingCurve = new hec.model.PairedValues();
    RssRatingObject _ratingObject;
    JuncRatingType _ratingType = JuncRatingType.UNDEF;
    /**
     * Gates tailwater initialize, compute and proxy work; a non-null _tailElev alone is not
     * enough.
     */
    boolean _hasTailElev = false;
    TailwaterElevation _tailElev;

    /**
     * Multiplies the node factor by the alternative factor for one inflow slot, using 1.0 for any
     * array that is null or too short; e.g. factors 0.9 and 1.1 give 0.99. The index follows the
     * inflow order built in initialize, not the raw node index.
     */
    public double getBCAdjFac(int inflowIndex)
    {
        double BCAdjFactor = 1.0;
        if (_inflowFactors != null)
        {
            if (inflowIndex < _inflowFactors.length)
            {
                BCAdjFactor = _inflowFactors[inflowIndex];
            }
        }
        if (_altInflowFactors != null)
        {
            if (inflowIndex < _altInflowFactors.length)
            {
                BCAdjFactor *= _altInflowFactors[inflowIndex];
            }
        }
        return BCAdjFactor;
    }

    /**
     * Loops over every active node that has an upstream element, whatever its direction, and
     * subtracts the flow volume of each whose upstream element's top parent is a DiversionElement.
     * The sum is therefore returned with its sign reversed.
     */
    public double getDiversionVolume(RunTimeStep runTimeStep)
    {
        double diversionFlow = 0.0;
        int count = element.getNodeCount();
        hec.rss.model.RssNode node;
        for (int i = 0; i < count; i++)
        {
            node = element.getNode(i);
            if (node == null || !node.isActive())
            {
                continue;
            }
            hec.rss.model.Element inflowingElement = node.getUpstreamElement();
            if (inflowingElement == null)
            {
                continue;
            }
            Element te = inflowingElement.getTopParent();
            if (te instanceof DiversionElement)
            {
                hec.heclib.util.doubleArrayContainer flowContainer = node.getTSContainer(VID_NODE_FLOW);
                if (flowContainer != null && flowContainer.array != null)
                {
                    // Subtracting here makes the result the negated sum of diversion volumes, so
                    // it is zero when no diversion feeds the junction.
                    diversionFlow -= this.getFlowVolume(runTimeStep, flowContainer.array);
                }
            }
        }
        return diversionFlow;
    }

    /**
     * Sums the scaled volume of each inflow slot that has a local inflow record. The scaling
     * matches the per-step scaling in computeForecastStep. Returns 0 before the first initialize,
     * while the container array is still null.
     */
    public double getLocalInflowVolume(RunTimeStep runTimeStep)
    {
        if (_localInflowContainers == null)
        {
            return 0.0;
        }
        double volume = 0.0;
        for (int i = 0; i < _localInflowContainers.length; i++)
        {
            if (_localInflowContainers[i] != null)
            {
                volume += getFlowVolume(runTimeStep, _localInflowContainers[i].array) * _inflowFactors[i] * _altInflowFactors[i];
            }
        }
        return volume;
    }

    @Override
    public void setupForSerialization()
    {
        // The parent's serialization setup runs first; the rating curve's DSS identity is then
        // rebuilt from the current name, so a renamed junction gets a new pathname.
        super.setupForSerialization();
        if (_ratingCurve != null)
        {
            hec.heclib.dss.DSSPathname dssPathname = new hec.heclib.dss.DSSPathname();
            DSSPathPartGenerator generator = new RSimDssPathPartGenerator();
            String name = getName();
            List<String> pathParts = new ArrayList<String>();
            pathParts.add(name);
            // The A part comes from the junction name; the list is then cleared and reused for the
            // B part.
            dssPathname.setAPart(generator.generatePathnamePart(pathParts, ""));
            pathParts.clear();
            pathParts.add("Rating Curve");
            String epart;
            RssSystem system = this.getSystem();
            // With a system, the B part is made unique across the system's paths; without one, the
            // generator builds it with the same "-" separator.
            if (system != null)
            {
                epart = system.generateUniquePathPart(pathParts, "-");
            }
            else
            {
                epart = generator.generatePathnamePart(pathParts, "-");
            }
            dssPathname.setBPart(epart);
            // The C part names the two parameters joined by "-", stage first and flow second,
            // matching the curve's X and Y ids set below.
            dssPathname.setCPart(hec.data.Parameter.getParamString(hec.data.Parameter.PARAMID_STAGE) + "-" + hec.data.Parameter.getParamString(hec.data.Parameter.PARAMID_FLOW));
            String dssFilename = this.getElement().getSystem().getDssPairedDataFilePath();
            String pathname = dssPathname.getPathname();
            _ratingCurve.setDssIdentifer(new hec.io.DSSIdentifier(dssFilename, pathname));
            _ratingCurve.setDssPathName(dssPathname.getPathname());
            _ratingCurve.setParamXId(hec.data.Parameter.PARAMID_STAGE);
            _ratingCurve.setParamYId(hec.data.Parameter.PARAMID_FLOW);
            _ratingCurve.setUnitSystem(getUnitSystem());
        }
        if (_tailElev != null)
        {
            _tailElev.setupForSerialization();
        }
        if (_ratingObject != null)
        {
            // Renames the rating object to "Rating Curve" before it serializes, replacing the
            // "Tail Rating Curve" name that getRatingObject gives a new rating object.
            _ratingObject.setRatingName("Rating Curve");
            _ratingObject.setupForSerialization();
        }
    }

    /**
     * Only the no-argument constructor sets vertical datum units to "ft"; the element constructor
     * keeps whatever the default settings hold.
     */
    public Junction()
    {
        super();
        _verticalDatumSettings.setUnits("ft");
    }

    public Junction(hec.rss.model.Element element)
    {
        super(element);
    }

    @Override
    public TailwaterElevation getTailwaterElevation()
    { // lazy loading rules
        if (_tailElev == null)
        {
            _tailElev = new TailwaterElevation(element);
        }
        if (_tailElev.getElement() == null)
        {
            _tailElev.setElement(element);
        }
        return _tailElev;
    }

    @Override
    public void setHasTailElev(boolean flag)
    {
        _hasTailElev = flag;
    }

    @Override
    public boolean hasTailElev()
    {
        return _hasTailElev;
    }

    @Override
    public void setElement(hec.rss.model.Element element)
    {
        super.setElement(element);
        if (_tailElev != null)
        {
            _tailElev.setElement(element);
        }
        if (_ratingObject != null)
        {
            _ratingObject.setElement(element);
        }
    }

    @Override
    public synchronized Object clone()
    {
        Junction jun = (Junction) super.clone();
        jun._verticalDatumSettings = new VerticalDatumSettings(_verticalDatumSettings);
        if (_ratingCurve != null)
        {
            jun._ratingCurve = (hec.model.PairedValues) _ratingCurve.clone();
        }
        if (_tailElev != null)
        {
            jun._tailElev = (TailwaterElevation) _tailElev.clone();
            jun._tailElev.setElement(element);
        }
        if (_ratingObject != null)
        {
            jun._ratingObject = (RssRatingObject) _ratingObject.clone();
            jun._ratingObject.setElement(this.element);
        }
        return jun;
    }

    public double getLastOutflow()
    {
        return _LastOutflow;
    }

    public double getAvailableFlow()
    {
        return _availableFlow;
    }

    public void setAvailableFlow(double avail)
    {
        _availableFlow = avail;
    }

    /**
     * Counts active outflow nodes (direction 0) and active inflow nodes that have an upstream
     * element. Returns true when either count is above one; e.g. 2 in and 1 out gives true, while
     * 1 in and 1 out gives false.
     */
    public boolean isConfluence()
    {
        hec.rss.model.RssNode node;
        int countIn = 0;
        int countOut = 0;
        int count = element.getNodeCount();
        for (int i = 0; i < count; i++)
        {
            node = element.getNode(i);
            if (node == null || !node.isActive())
            {
                continue;
            }
            if (element.getNodeDir(i) == 0)
            {
                countOut++;
            }
            else if (node.getUpstreamElement() != null)
            {
                countIn++;
            }
        }
        if (countIn <= 1 && countOut <= 1)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Per inflow slot, the factor from the alternative's location inflow setting; 1.0 when the
     * node has no local inflow record.
     */
    transient private double[] _altInflowFactors; //compute Alternative Inflow Factor
    /**
     * Flow series of each active inflow node, indexed in node order with outflow nodes skipped;
     * computeForecastStep reads the current step from each.
     */
    transient private hec.heclib.util.doubleArrayContainer[] _inflowContainers;
    /**
     * Per inflow slot, the node's known-flow series or null; where present, computeForecastStep
     * writes its scaled values into the matching _inflowContainers entry.
     */
    transient private hec.heclib.util.doubleArrayContainer[] _localInflowContainers;
    /**
     * Per outflow slot, observed flow that replaces the computed split when valid; allocated only
     * when observed data is used.
     */
    transient private hec.heclib.util.doubleArrayContainer[] _observedOutflowContainers;
    /**
     * Flow series of each outflow node, each given an equal share of the total.
     */
    transient private hec.heclib.util.doubleArrayContainer[] _outflowContainers;
    /**
     * Junction-level series for the summed local inflow of each step.
     */
    transient private hec.heclib.util.doubleArrayContainer _localInflowContainer;
    /**
     * Per inflow slot, the node's own time-series factor, used only where a local record exists.
     */
    transient private double[] _inflowFactors;
    /**
     * Junction-level series for the total inflow of each step.
     */
    transient private hec.heclib.util.doubleArrayContainer _flowContainer;
    transient private hec.heclib.util.doubleArrayContainer _stageContainer;
    transient private hec.heclib.util.doubleArrayContainer _elevationContainer;
    /**
     * True only when the alternative asks for observed data and the compute type is 0.
     */
    transient private boolean _useObservedData = false;

    @Override
    public boolean initialize()
    {
        int inflowCount;
        int outflowCount;
        int i;
        int jInflow;
        int jOutflow;

        // Clears the container references before the parent initializes, so an early false return
        // does not leave containers from an earlier run bound.
        _inflowContainers = null;
        _outflowContainers = null;
        _inflowFactors = null;
        _stageContainer = null;
        _elevationContainer = null;
        _flowContainer = null;
        _altInflowFactors = null;
        _observedOutflowContainers = null;
        hec.rss.model.RssNode node;
        _localInflowContainer = null;

        if (!super.initialize())
        {
            return false;
        }
        _LastOutflow = 0.0;
        _previousInflow = 0.0;
        _negativeInflow = 0.0;
        _availableFlow = 0.0;
        inflowCount = 0;
        outflowCount = 0;
        // The first pass only counts active inflow and outflow nodes, so the arrays below can be
        // sized exactly before the second pass fills them.
        int count = element.getNodeCount();
        for (i = 0; i < count; i++)
        {
            node = element.getNode(i);
            if (node == null || !node.isActive())
            {
                continue;
            }

            if (element.getNodeDir(i) == 0)
            {
                outflowCount++;
            }
            else
            {
                inflowCount++;
            }
        }

        // A junction needs at least one active inflow and one active outflow node; otherwise
        // initialize reports the error and fails.
        if (inflowCount <= 0)
        {
            element.getSystem().printErrorMessage("Junction.initialize: No inflow to this junction");
            element.getSystem().printMessage("Junction: " + element.getName());
            return false;
        }
        if (outflowCount <= 0)
        {
            element.getSystem().printErrorMessage("Junction.initialize: No outflow from this junction");
            element.getSystem().printMessage("Junction: " + element.getName());
            return false;
        }
        _localInflowContainers = new hec.heclib.util.doubleArrayContainer[inflowCount];
        _inflowContainers = new hec.heclib.util.doubleArrayContainer[inflowCount];
        _outflowContainers = new hec.heclib.util.doubleArrayContainer[outflowCount];
        _inflowFactors = new double[inflowCount];
        _altInflowFactors = new double[inflowCount];

        TSDataSet observedTSSet = null;
        double val;
        RssRun run = this.getElement().getSystem().getRssRun();
        _useObservedData = run.getAlternative().useObsTSData();
        // Any compute type other than 0 turns observed outflow off, whatever the alternative says.
        if ((this.element.getSystem().getComputeType() != 0))
        {
            _useObservedData = false;
        }
        if (_useObservedData)
        {
            _observedOutflowContainers = new hec.heclib.util.doubleArrayContainer[outflowCount];
            observedTSSet = run.getObservedTSData();
        }

        jInflow = 0;
        jOutflow = 0;
        hec.rss.model.RssAlt alt = this.getElement().getSystem().getAlternative();
        for (i = 0; i < count; i++)
        {
            node = element.getNode(i);
            if (node == null || !node.isActive())
            {
                continue;
            }

            if (element.getNodeDir(i) == 0)
            {
                _outflowContainers[jOutflow] = node.getTSContainer(VID_NODE_FLOW);
                if (_outflowContainers[jOutflow] == null)
                {
                    element.getSystem().printErrorMessage("Junction.initialize: Failed to get outflow TS array from node " + node.getName());
                    element.getSystem().printMessage("Junction: " + element.getName());
                    return false;
                }
                if (_useObservedData && observedTSSet != null)
                {
                    // Looks up the observed record by the name of the node's flow proxy; a missing
                    // record leaves that slot null, and computeForecastStep skips null slots.
                    TSRecord tsRecord = observedTSSet.getTSRecord(node.getTSRecordProxy(VID_NODE_FLOW).getName(), 0);
                    if (tsRecord != null)
                    {
                        _observedOutflowContainers[jOutflow] = tsRecord.getTSContainer();
                    }
                }

                jOutflow++;
            }
            else
            {
                // Factors start at 1.0, so nodes without a local inflow record are never scaled.
                _inflowFactors[jInflow] = 1.0;
                _altInflowFactors[jInflow] = 1.0;

                _localInflowContainers[jInflow] = node.getTSContainer(VID_NODE_KNOWNFLOW);
                if (_localInflowContainers[jInflow] != null)
                {
                    _inflowFactors[jInflow] = node.getTSFactor(4);
                    if (alt != null && this.getElement() instanceof hec.rss.model.JunctionElement)
                    {//compute Inflow Factor
                        //get Full node name, strip down to Boundary condition name if '~' present
                        String nName = node.getName();
                        val = 0.0;
                        // lastIndexOf keeps only the text after the final '~'; e.g. "A~B~C"
                        // becomes "C".
                        int liHyphen = nName.lastIndexOf("~");
                        if (liHyphen >= 0)
                        {
                            nName = nName.substring(liHyphen + 1);
                        }
                        val = alt.getLocationInflowFactor((hec.rss.model.JunctionElement) (this.getElement()), nName);
                        _altInflowFactors[jInflow] = val;
                    }
                    // The node's flow series is still required when a local record exists, because
                    // computeForecastStep writes the scaled local values into it.
                    _inflowContainers[jInflow] = node.getTSContainer(VID_NODE_FLOW);
                }
                else
                {
                    _inflowContainers[jInflow] = node.getTSContainer(VID_NODE_FLOW);
                }
                // Either branch fails initialize when the node has no flow series, so every
                // _inflowContainers slot is non-null after a successful call.
                if (_inflowContainers[jInflow] == null)
                {
                    element.getSystem().printErrorMessage("Junction.initialize: Failed to get inflow TS array from node " + node.getName());
                    element.getSystem().printMessage("Junction: " + element.getName());

                    return false;
                }
                jInflow++;
            }
        }
        _localInflowContainer = getTSContainer(VID_JUNC_INFLOW_LOCAL_TOTAL);

        _flowContainer = getTSContainer(VID_JUNC_INFLOW);
        _stageContainer = getTSContainer(VID_JUNC_STAGE);
        _elevationContainer = getTSContainer(VID_JUNC_ELEV);

        // The tailwater is initialized only when it exists and is enabled, matching the guard in
        // computeForecastStep.
        if (_tailElev != null && _hasTailElev)
        {
            _tailElev.initialize();
        }

        if (_ratingObject != null)
        {
            _ratingObject.initialize();
        }
        return true;
    }

    /**
     * Finds the active inflow node whose full name equals the argument and returns its time-series
     * factor, multiplied by the alternative's location factor for the name after the last '~'.
     * Returns at once when the alternative applies; otherwise a later node with the same name
     * would overwrite the value. Returns 1.0 when no node matches.
     */
    public double getTotalLocalFlowFactor(String inflowNodeName)
    {
        int i, count;
        double BCAdjFactor = 1.0;
        RssNode node;

        hec.rss.model.RssAlt alt = this.getElement().getSystem().getAlternative();
        count = element.getNodeCount();
        for (i = 0; i < count; i++)
        {
            node = element.getNode(i);
            if ((node == null) || (!node.isActive()))
            {
                continue;
            }
            else if (element.getNodeDir(i) != 0)
            {//find desired node
                if (node.getName().equals(inflowNodeName))
                {
                    BCAdjFactor = node.getTSFactor(4);
                    if (alt != null && this.getElement() instanceof hec.rss.model.JunctionElement)
                    {//compute Inflow Factor
                        //get Full node name, strip down to Boundary condition name if '~' present
                        String nName = node.getName();
                        int liHyphen = nName.lastIndexOf("~");
                        if (liHyphen >= 0)
                        {
                            nName = nName.substring(liHyphen + 1);
                        }
                        BCAdjFactor = BCAdjFactor * alt.getLocationInflowFactor((hec.rss.model.JunctionElement) (this.getElement()), nName);
                        return BCAdjFactor;
                    }
                }
            }
        }
        return BCAdjFactor;
    }

    @Override
    public int computeHindcastStep(hec.model.RunTimeStep runTimeStep)
    {
        // Hindcast and forecast steps are computed the same way.
        return computeForecastStep(runTimeStep);
    }

    @Override
    public int computeForecastStep(hec.model.RunTimeStep runTimeStep)
    {
        double currentFlow;
        double localFlow;
        int i;
        double[] sourceArray;
        double[] localArray;
        int count;
        double inflow = 0.;
        double inflowNegative = 0.;
        double elevation;
        double stage;
        double val;
        localFlow = 0.0;
        currentFlow = 0.0;
        _LastOutflow = 0.0;

        try
        {

            // For each inflow slot with data, a local record first overwrites the node flow for
            // this step with the scaled local value, and that value also adds to localFlow. Every
            // slot then adds to the total, with non-negative and negative flows kept in separate
            // sums; e.g. flows 100, 50 and -10 give a total of 140, inflow of 150 and
            // inflowNegative of -10.
            count = _inflowContainers.length;
            for (i = 0; i < count; i++)
            {
                sourceArray = _inflowContainers[i].array;
                if (sourceArray == null)
                {
                    continue;
                }

                if (_localInflowContainers[i] != null)
                {
                    localArray = _localInflowContainers[i].array;
                    if (localArray != null)
                    {
                        sourceArray[runTimeStep.step] = localArray[runTimeStep.step] * _inflowFactors[i] * _altInflowFactors[i]; // include BC Factor
                        localFlow += sourceArray[runTimeStep.step];
                    }
                }
                currentFlow += sourceArray[runTimeStep.step];
                if (sourceArray[runTimeStep.step] >= 0.)
                {
                    inflow += sourceArray[runTimeStep.step];
                }
                else
                {
                    inflowNegative += sourceArray[runTimeStep.step];
                }

            }
            _flowContainer.array[runTimeStep.step] = currentFlow;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // A step index past the end of any series is logged to the console and the system,
            // then rethrown, so the caller still sees the failure.
            System.out.println("computeForecastStep:WARNING: missing data error for Element " + this.getElement());
            this.getSystem().printErrorMessage("Missing data error for Element " + this.getElement());
            throw e;
        }

        // Splits the total evenly by the number of outflow slots, including slots whose array is
        // null; e.g. 300 over 3 outflows gives 100 each.
        count = _outflowContainers.length;
        for (i = 0; i < count; i++)
        {
            sourceArray = _outflowContainers[i].array;
            if (sourceArray == null)
            {
                continue;
            }
            sourceArray[runTimeStep.step] = currentFlow / count;
        }

        // Valid observed values then replace the even split slot by slot; invalid or missing
        // values keep the computed share.
        if (_useObservedData)
        {
            for (i = 0; i < count; i++)
            {
                if (_observedOutflowContainers[i] == null || _observedOutflowContainers[i].array == null)
                {
                    continue;
                }
                val = _observedOutflowContainers[i].array[runTimeStep.step];
                if (RMAConst.isValidValue(val))
                {
                    _outflowContainers[i].array[runTimeStep.step] = val;
                }
            }

        }

        _LastOutflow = currentFlow;

        // Extrapolates linearly from the last two steps: inflow 120 after 100 gives 120 + 20 =
        // 140. On the first step after initialize the previous value is 0, so the result is twice
        // the inflow.
        _availableFlow = inflow + (inflow - _previousInflow);
        _previousInflow = inflow;
        _negativeInflow = inflowNegative;

        if (_stageContainer != null)
        {
            stage = getStage(runTimeStep, _LastOutflow);
            // An undefined stage is stored as a fixed finite negative value instead of negative
            // infinity; elevation is stored as returned.
            if (stage == Double.NEGATIVE_INFINITY)
            {
                stage = -3.4028234663852886E38;
            }
            _stageContainer.array[runTimeStep.step] = stage;
        }
        if (_elevationContainer != null)
        {
            elevation = getElevation(runTimeStep, _LastOutflow);
            _elevationContainer.array[runTimeStep.step] = elevation;
        }
        if (_localInflowContainer != null)
        {
            _localInflowContainer.array[runTimeStep.step] = localFlow;
        }

        // The tailwater is computed last, after this step's junction series are written.
        if (_tailElev != null && _hasTailElev)
        {
            _tailElev.computeElevation(runTimeStep);
        }
        return (0);
    }

    public JuncRatingType getRatingType()
    {
        if (_ratingType == JuncRatingType.UNDEF && _ratingObject != null)
        {
            if (_ratingObject.usesIndependentVariable())
            {
                _ratingType = JuncRatingType.RATINGOBJECT;
            }
            else if (_ratingCurve != null)
            {
                _ratingType = JuncRatingType.PAIREDVALUES;
            }

        }
        return _ratingType;
    }

    public void setRatingType(JuncRatingType type)
    {
        _ratingType = type;
    }

    public double getElevation(hec.model.RunTimeStep runTimeStep, double flow)
    {
        double elev = Double.NEGATIVE_INFINITY;
        JuncRatingType rt = getRatingType();
        if (rt == JuncRatingType.RATINGOBJECT && _ratingObject != null)
        {
            elev = _ratingObject.getElevation(runTimeStep, flow);
        }
        else if (rt == JuncRatingType.PAIREDVALUES && _ratingCurve != null)
        {
            if (_ratingObject != null && _ratingObject.getOutOfRangeValuesToMissing() && _ratingCurve.isYValueOutOfRange(flow))
            {
                return Double.NEGATIVE_INFINITY;
            }
            elev = _ratingCurve.getXValue(flow);
            double stageDatum = getRatingObjStageDatum();
            if (RMAConst.isValidValue(stageDatum))
            {
                elev += stageDatum;
            }
        }
        return elev;
    }

    public double getRatingObjStageDatum()
    {
        double stageDatum = 0.;
        RssRatingObject ratingObj = this.getRatingObject();
        hec.data.ParamDouble paramDouble = new hec.data.ParamDouble();
        ratingObj.getStageDatum(paramDouble);
        if (RMAConst.isValidValue(paramDouble.getValue()))
        {
            stageDatum = paramDouble.convertToUnitSystem(this.getUnitSystem());
        }
        return stageDatum;
    }

    public double getStage(hec.model.RunTimeStep runTimeStep, double flow)
    {
        double stage = Double.NEGATIVE_INFINITY;
        JuncRatingType rt = getRatingType();
        if (rt == JuncRatingType.RATINGOBJECT && _ratingObject != null)
        {
            stage = _ratingObject.getElevation(runTimeStep, flow);
            double stageDatum = getRatingObjStageDatum();
            if (RMAConst.isValidValue(stageDatum))
            {
                stage -= stageDatum;
            }
        }
        else if (rt == JuncRatingType.PAIREDVALUES && _ratingCurve != null)
        {
            if (_ratingObject != null && _ratingObject.getOutOfRangeValuesToMissing() && _ratingCurve.isYValueOutOfRange(flow))
            {
                return Double.NEGATIVE_INFINITY;
            }
            stage = _ratingCurve.getXValue(flow);
        }
        return stage;
    }

    public double getFlowFromStage(hec.model.RunTimeStep runTimeStep, double stage)
    {
        double flow = Double.NEGATIVE_INFINITY;
        JuncRatingType rt = getRatingType();
        if (rt == JuncRatingType.RATINGOBJECT && _ratingObject != null)
        {
            flow = _ratingObject.getFlowFromStage(runTimeStep, stage);
        }
        else if (rt == JuncRatingType.PAIREDVALUES && _ratingCurve != null)
        {
            if (_ratingObject != null && _ratingObject.getOutOfRangeValuesToMissing() && _ratingCurve.isXValueOutOfRange(stage))
            {
                return Double.NEGATIVE_INFINITY;
            }
            flow = _ratingCurve.getYValue(stage);
        }
        return flow;
    }

    @Override
    public Vector getActiveTSProxies(Vector tsProxies, int dataSource)
    {
        // Creates the vector when none is passed in, then adds the parent's, junction's,
        // tailwater's and rating object's active proxies to the same list, which is returned.
        if (tsProxies == null)
        {
            tsProxies = new Vector();
        }
        super.getActiveTSProxies(tsProxies, dataSource);
        // The computed flow (VID_JUNC_INFLOW) is added only for data source 0.
        if (dataSource == 0)
        {
            tsProxies.add(this.getTSRecordProxy(VID_JUNC_INFLOW));
        }
        if (_tailElev != null && _hasTailElev)
        {
            _tailElev.getActiveTSRecordProxies(tsProxies, dataSource);
        }
        if (_ratingObject != null)
        {
            _ratingObject.getActiveTSProxies(tsProxies, dataSource);
        }
        return tsProxies;
    }

    @Override
    public void updateTSProxyList() {
        super.updateTSProxyList();

        TSRecordProxy tsp;

        // computed flow
        tsp = this.getTSRecordProxy(VID_JUNC_INFLOW);
        if (tsp == null)
        {
            this.addTSRecordProxy(VID_JUNC_INFLOW);
        }
        // computed stage (VID_JUNC_STAGE) and elevation (VID_JUNC_ELEV)
        if (!this.hasRatingCurve())
        {
            this.removeTSRecordProxy(VID_JUNC_STAGE);
            this.removeTSRecordProxy(VID_JUNC_ELEV);
        }
        else
        {
            tsp = this.getTSRecordProxy(VID_JUNC_STAGE);
            if (tsp == null)
            {
                this.addTSRecordProxy(VID_JUNC_STAGE);
            }

            tsp = this.getTSRecordProxy(VID_JUNC_ELEV);
            if (tsp == null)
            {
                this.addTSRecordProxy(VID_JUNC_ELEV);
                tsp = this.getTSRecordProxy(VID_JUNC_ELEV);
            }
            VerticalDatumSettings vds = new VerticalDatumSettings(_verticalDatumSettings);
            try
            {
                // Elevation units follow the junction's unit system; if the lookup fails, the
                // error is logged and the XML is built from the settings as they are.
                vds.setUnits(hec.data.Parameter.getParameter(hec.data.Parameter.PARAMID_ELEV).getUnitsStringForSystem(this.getUnitSystem()));
            }
            catch (hec.data.DataSetIllegalArgumentException ex)
            {
                java.util.logging.Logger.getLogger(ReservoirElement.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }
            String vdinf = vds.toVerticalDatumXml();
            try
            {
                tsp.setVerticalDatumInfo(vdinf);
            }
            catch (mil.army.usace.hec.metadata.VerticalDatumException ex)
            {
                java.util.logging.Logger.getLogger(Junction.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }
        }

        if (_tailElev != null && _hasTailElev)
        {
            _tailElev.updateTSProxyList();
        }
        if (_ratingObject != null)
        {
            _ratingObject.updateTSProxyList();
        }
    }

    @Override
    public Vector getComputedTSRecordProxies(Vector computedTSRecordProxies)
    {
        computedTSRecordProxies = super.getComputedTSRecordProxies(computedTSRecordProxies);
        TSRecordProxy tsp;
        RssNode node;
        int count = element.getNodeCount();
        for (int i = 0; i < count; i++)
        {
            node = element.getNode(i);
            if ((node == null) || (!node.isActive()))
            {
                continue;
            }

            // A node's flow series (slot VID_NODE_FLOW) counts as computed only when the node has a local
            // inflow record. Only then does computeForecastStep write into it.
            tsp = node.getTSRecordProxy(VID_NODE_KNOWNFLOW);
            if (tsp != null)
            { // local flow record exists
                tsp = node.getTSRecordProxy(VID_NODE_FLOW);
                if (tsp != null)
                {
                    computedTSRecordProxies.add(tsp);
                }
            } // no local inflow record

        }
        tsp = this.getTSRecordProxy(VID_JUNC_INFLOW);
        if (tsp != null)
        { // computed flow TS exists
            computedTSRecordProxies.add(tsp);
        } // no computed flow TS
        if (this.hasRatingCurve())
        {
            tsp = this.getTSRecordProxy(VID_JUNC_STAGE);
            if (tsp == null)
            {
                this.addTSRecordProxy(VID_JUNC_STAGE);
                tsp = this.getTSRecordProxy(VID_JUNC_STAGE);
            }
            if (tsp != null)
            {
                computedTSRecordProxies.add(tsp);
            }

            tsp = this.getTSRecordProxy(VID_JUNC_ELEV);
            if (tsp == null)
            {
                this.addTSRecordProxy(VID_JUNC_ELEV);
                tsp = this.getTSRecordProxy(VID_JUNC_ELEV);
            }
            if (tsp != null)
            {
                computedTSRecordProxies.add(tsp);
            }
        }

        return computedTSRecordProxies;
    }

    /**
     * True only for the selected rating type: a paired curve with at least one entry, or a rating
     * object that is not empty.
     */
    public boolean hasRatingCurve()
    {
        boolean hasCurve = false;
        JuncRatingType rt = getRatingType();
        if (rt == JuncRatingType.PAIREDVALUES)
        {
            if (_ratingCurve != null && _ratingCurve.size() > 0)
            {
                hasCurve = true;
            }
        }
        else if (rt == JuncRatingType.RATINGOBJECT && _ratingObject != null && !_ratingObject.isEmpty())
        {
            hasCurve = true;
        }
        return hasCurve;
    }

    public hec.model.PairedValues getRatingCurve()
    {
        _ratingCurve.setUnitSystem(getUnitSystem());
        _ratingCurve.setParamXId(hec.data.Parameter.PARAMID_STAGE);
        _ratingCurve.setParamYId(hec.data.Parameter.PARAMID_FLOW);
        return (hec.model.PairedValues) _ratingCurve.clone();
    }

    public void setRatingCurve(hec.model.PairedValues curve)
    {
        // A null curve is ignored and the existing one kept; otherwise the given object itself is
        // stored and then stamped with the units and parameter ids.
        if (curve == null)
        {
            return;
        }
        _ratingCurve = curve;
        _ratingCurve.setUnitSystem(getUnitSystem());
        _ratingCurve.setParamXId(hec.data.Parameter.PARAMID_STAGE);
        _ratingCurve.setParamYId(hec.data.Parameter.PARAMID_FLOW);
    }

    public RssRatingObject getRatingObject()
    {
        if (_ratingObject == null)
        {
            _ratingObject = new RssRatingObject(element);
            IndependentVariable iv = getDefaultIndependentVariable();
            _ratingObject.setIndependentVariable(iv);
            _ratingObject.setRatingName("Tail Rating Curve");
        }
        return _ratingObject;
    }

    public void setRatingObject(RssRatingObject ratingObject)
    {
        _ratingObject = ratingObject;
    }

    public IndependentVariable getDefaultIndependentVariable()
    {

        IndependentVariable iv = new IndependentVariable(2);
        Element element = this.getElement();
        Element top = element.getTopParent();
        RssNode node = element.getDownstreamNode();
        if (null == node)
        {
            return null;
        }
        ModelVariable var = new ModelVariable("Node", "Flow", 0, hec.data.Parameter.PARAMID_FLOW);
        iv.setModalVariableInfo(node.getTSRecordProxy(VID_NODE_FLOW), top, var);
        return iv;
    }

    public void getReferencedStateVariables(List stateVariables)
    {
        if (_ratingObject != null)
        {
            _ratingObject.getReferencedStateVariables(stateVariables);
        }
    }

    public void setVerticalDatumSettings(VerticalDatumSettings ds)
    {
        if (ds != null)
        {
            _verticalDatumSettings = ds;
        }
        else
        {
            _verticalDatumSettings = new VerticalDatumSettings();
        }
    }

    public VerticalDatumSettings getVerticalDatumSettings()
    {
        return _verticalDatumSettings;
    }

    @Override
    @Deprecated
    public boolean writeData(BufferedWriter writer)
    {
        // Writes the legacy three-record text block that readData parses: the function line, the
        // name line and the end line.
        RMAIO.fout(writer, "Element Function=Junction");
        RMAIO.fout(writer, "Element Junction Name=" + getName());
        RMAIO.fout(writer, "Element Junction End");
        return true;
    }

    @Override
    @Deprecated
    public boolean readData(BufferedReader reader)
    {
        String inRecord;
        String type;
        String param;

        try
        {
            // Skips blank lines and stops at the end record, at end of input, or at the first line
            // without "Element Junction"; that stopping line has already been read from the
            // reader. Only the name record sets anything, and an IOException makes the method
            // return false.
            for (inRecord = reader.readLine(); inRecord != null; inRecord = reader.readLine())
            {
                if (inRecord.length() == 0)
                {
                    continue;
                }
                else if (inRecord.indexOf("Element Junction") < 0)
                {
                    break;
                }
                type = RMAIO.getType(inRecord, "=");
                param = RMAIO.getParam(inRecord, "=");
                if (type.compareTo("Element Junction Name") == 0)
                {
                    this.setName(param);
                }
                else if (type.compareTo("Element Junction End") == 0)
                {
                    break;
                }
            }
        }
        catch (IOException exe)
        {
            return false;
        }
        return true;
    }

    @Override
    public Object getFieldObject(Field field)
    {
        try
        {
            Object obj;
            obj = field.get(this);
            return obj;
        }
        catch (IllegalAccessException iae)
        {
            return super.getFieldObject(field);
        }
    }

    @Override
    public boolean setFieldObject(Field field, Object obj)
    {
        try
        {
            field.set(this, obj);
            return true;
        }
        catch (IllegalAccessException iae)
        {
            return super.setFieldObject(field, obj);
        }
        catch (IllegalArgumentException iae)
        {
            return super.setFieldObject(field, obj);
        }
    }
}
