package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AlternativeInputReport;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;

/**
 * Operating rule that limits the release of a reservoir through tandem operation
 * with a downstream reservoir. The tandem release is obtained from the system's
 * TandemOp and converted to a flow limit.
 */

public class TandemOpRule extends OpRule implements DemandRuleInf 
{
    /**
     * Resolved through getSystem().getElement in getTandemReservoir and through findReservoir in
     * initializeCompute, and written to reports as DownstreamReservoirID.
     */
    int _reservoirIndex;            // Index of the downstream reservoir
    private transient RunTimeStep tandemStep;
    private transient Storage upstreamStorage;
    private transient Storage downstreamStorage;
    private transient Vector tandemElements;
    private transient boolean[] elementActive;
    private transient double[] elementValues;
    private transient Vector workList;
    private transient doubleArrayContainer ruleSeries;
    private transient WaterAccount waterAccount;
    /**
     * Keys are child positions of the upstream element (Integer) and values are Float fractions.
     * The table is rebuilt in initializeCompute and is null when that element has two or fewer
     * children.
     */
    private Hashtable _childFractionTable;          // Outlet index to fraction of the rule flow.

    public TandemOpRule()
    {
        super();
    }

    public TandemOpRule(String elementPath)
    {
        super(elementPath);
    }

    /**
     * This method adds the downstream tandem reservoir as a dependency.
     * @param elementList a List used to collect the dependencies.
     */
    @Override
    public void getElementDependencies(List elementList)
    {
        // A null reservoir adds no dependency, and the contains check keeps the list free of
        // duplicates.
        ReservoirElement reservoir = getTandemReservoir();

        if (reservoir == null)
        {
            return;
        }
        
        if (!elementList.contains(reservoir))
        {
            elementList.add(reservoir);
        }
    }

    @Override
    public Vector getActiveTSRecordProxies(Vector vector, int variableId)
    {
        vector = super.getActiveTSRecordProxies(vector, variableId);
        // Only variable id 0 adds the limit record; other ids get just the superclass proxies.
        if (variableId == 0)
        {
            // VID_OPRULE_STOR_BAL is the same id registered in updateTSProxyList and read in
            // initializeCompute, and all three must agree.
            TSRecordProxy record = getTSRecordProxy(getTSProxyName(), VID_OPRULE_STOR_BAL);  //limit
            if (record != null)
            {
                vector.addElement(record);
            }
        }
        return vector;
    }

    @Override
    public void updateTSProxyList()
    {
        super.updateTSProxyList();
 
        // Rule Variables
        if (getTSRecordProxy(getTSProxyName(), VID_OPRULE_STOR_BAL)  == null)
        {
            // Added only when missing, so repeated updates do not stack duplicate records.
            addTSRecordProxy(getTSProxyName(), VID_OPRULE_STOR_BAL);
        }
    }

    /**
     * Not used.
     * @param currentTimeStep
     * @param ruleIndex 
     */
    @Override
    public void evaluateLimits(RunTimeStep currentTimeStep, int ruleIndex)
    {
    }

    /**
     * Stores the balanced storage value for the current time step and sets the
     * rule limit to the release computed from the given storage change.
     * @param currentTimeStep
     * @param ruleLimit
     * @param inflow 
     */
    public void setBalanceStor(RunTimeStep currentTimeStep, double ruleLimit, double inflow)
    {
        // ruleSeries is null until initializeCompute succeeds, so the raw limit is recorded only
        // once a record exists.
        if ((ruleSeries != null) && (ruleSeries.array != null))
        {
            ruleSeries.array[currentTimeStep.step] = ruleLimit;
        }

        double max;
        // For an instantaneous step the returned value is chosen so that 0.4 × previous release +
        // 0.6 × new release equals the step average. Example: average 100 and previous 80 give
        // (200 − 64) / 1.2 = 113.33, and 0.4 × 80 + 0.6 × 113.33 = 100.
        if (currentTimeStep.isPerAvgTimeStep() == false)
        {
            // Average of the release previous timestep.
            int prevTS = currentTimeStep.step - 1;
            // The first step has no earlier step, so its own outflow entry stands in.
            if (prevTS < 0)
            {
                prevTS = 0;
            }
            double[] releases = upstreamStorage.getOutflowArray();
            // inflow is a storage change over the step. Dividing by the step length in seconds and
            // scaling by Storage.DSDT_TO_Q turns it into a flow.
            double avgRelease = inflow / currentTimeStep.getTimeStepSeconds() * Storage.DSDT_TO_Q;
            max = (2. * avgRelease - 0.8 * releases[prevTS]) / 1.2;
        }
        else
        {
            max = inflow / currentTimeStep.getTimeStepSeconds() * Storage.DSDT_TO_Q;
        }
        
        // Without a limit series the computed value is dropped.
        if (limitSeries != null)
        {
            limitSeries.array[currentTimeStep.step] = max;
        }
    }

    /**
     * Sets the rule limit value for the current time step.
     * @param currentTimeStep
     * @param ruleLimit 
     */
    public void setRuleLimit(RunTimeStep currentTimeStep, double ruleLimit)
    {
        // Stored as given, without the conversion that setBalanceStor applies.
        if (limitSeries != null)
        {
            limitSeries.array[currentTimeStep.step] = ruleLimit;
        }
    }

    /**
     * Common rule value accessor.
     * @param currentTimeStep
     * @return OpValue
     */
    @Override
    public OpValue getOpValue(RunTimeStep currentTimeStep)
    {
        // Returns null when there is no limit series or the step's value fails
        // RMAConst.isValidValue. The fraction table is passed by reference, not copied.
        if ((limitSeries != null) && (limitSeries.array != null) && RMAConst.isValidValue(limitSeries.array[currentTimeStep.step]))
        {
            OpValue vals = new OpValue();
            // Type 1 matches getRuleLimitType.
            vals.type = 1;
            vals.value = limitSeries.array[currentTimeStep.step];
            vals.childFractionTable = _childFractionTable;
            return vals;
        }
        return null;
    }

    @Override
    public boolean isLocalRule()
    {
        return false;
    }

    @Override
    public boolean isDnstrmRule()
    {
        return true;
    }

    @Override
    public boolean isPerAvgRule()
    {
        return false;
    }

    public void setReservoirIndex(int index)
    {
        _reservoirIndex = index;
    }

    public int getReservoirIndex()
    {
        return _reservoirIndex;
    }

    /**
     * Finds reservoir element with this element's reservoir index.
     * @return ReservoirElement
     */
    public ReservoirElement getTandemReservoir()
    {
        RssSystem system = getSystem();
        // The cast throws ClassCastException if the element at that index is not a
        // ReservoirElement. A null element is returned as null.
        ReservoirElement res = (ReservoirElement) system.getElement(_reservoirIndex);
        return res;
    }

    @Override
    public int getRuleLimitType()
    {
        return 1;
    }

    /**
     * Used to set up any rule information prior to accessing values for a computation.
     * @return boolean True if initialization was successful.
     */
    @Override
    public boolean initializeCompute()
    {
        // Cleared first so that a failed initialization leaves no series from an earlier compute.
        ruleSeries = null;

        if (super.initializeCompute() == false)
        {
            return false;
        }
        
        // Upstream Reservoir information.
        OperationsElement upstreamElement = _controller.getElementOp().getOperationsElement();
        if (upstreamElement == null)
        {
            getSystem().printErrorMessage("Error: TandemOpRule.initializeCompute failed to find reservoir");
            return false;
        }
        this.upstreamStorage = upstreamElement.getStorageFunction();
        
        // Downstream reservoir information
        RssSystem rssSystem = getSystem();
        ReservoirElement downstreamReservoir = rssSystem.findReservoir(this._reservoirIndex);
        if (downstreamReservoir == null)
        {
            getSystem().printErrorMessage("Error: TandemOpRule.initializeCompute failed to find downstream reservoir");
            return false;
        }

        // Get the percentage of flow to attribute to this downstream element.
        int childElementCount = upstreamElement.getChildElementCount();
        // Fractions are worked out only when the upstream element has more than two children.
        if (childElementCount > 2)
        {
            _childFractionTable = new Hashtable(childElementCount);
            RssSystem model = _controller.getSystem();
            
            // Flag outlets of unit that lead to the downstream element,
            int numberOutletsGoingToDownstream = 0;
            for (int i = 0; i < childElementCount; ++i)
            {
                Element element = upstreamElement.getChildElementAt(i);
                if (element instanceof ReservoirOutletElement == false)
                    continue;
                // An outlet is counted when the downstream reservoir is among the elements below
                // it.
                Vector paths = model.getDownstreamElements(element);
                if (!paths.contains(downstreamReservoir))
                {
                    continue;
                }
                
                // Found an outlet going downstream.
                _childFractionTable.put(i, (float) 1.0);
                ++numberOutletsGoingToDownstream;
            }

            // Share the flow determined by the rule with outlets that are going downstream.
            // Currently share equally.
            for (int i = 0; i < childElementCount; ++i)
            {
                Integer integer = i;
                Float percent = (Float) _childFractionTable.get(integer);
                if (percent == null)
                {
                    continue;
                }
                // Example: three outlets reaching the downstream reservoir get 1/3 ≈ 0.333 each,
                // and other children have no entry. With no such outlets the table stays empty and
                // this division is never reached.
                float fraction = 1.0F / numberOutletsGoingToDownstream;
                percent = fraction;
                _childFractionTable.put(i, percent);
            }
        }
        else
        {
            _childFractionTable = null;
        }

        // Downstream information.
        downstreamStorage = downstreamReservoir.getStorageFunction();
        this.tandemStep = new RunTimeStep();

        this.workList = new Vector();

        // The upstream and downstream reservoirs of the tandem operation.
        this.tandemElements = new Vector();
        // Order matters: index 0 is upstream and index 1 is downstream, matching elementActive and
        // elementValues.
        tandemElements.add(upstreamElement);
        this.tandemElements.add(downstreamReservoir);
        
        // Indicates both elements are used in the computation.
        this.elementActive = new boolean[2];
        elementActive[0] = true;
        elementActive[1] = true;
        
        // Values for the two reservoirs.
        this.elementValues = new double[2];

        // May be null when no record with id VID_OPRULE_STOR_BAL exists; setBalanceStor tolerates that.
        ruleSeries = getTSContainer(getTSProxyName(), VID_OPRULE_STOR_BAL); 
        return true;
    }
    
    /**
     * Returns a rule limit.
     * @param timeStep
     * @param level
     * @param ruleIndex 
     * @param forceComputation
     * @return OpValue [array of values (single value for now)]
     */
    @Override
    public OpValue evaluateRule(RunTimeStep timeStep, double level, int ruleIndex, boolean forceComputation)
    {
        // A negative index neither registers the rule nor yields a value.
        if (ruleIndex < 0)
        {
            return null;
        }
        
        //
        // Without a forced computation, only register this rule with the TandemOp.
        //
        RssSystem system = getSystem();
        TandemOp tandemOp = system.getTandemOp();
        
        // Evaluation runs in two passes. An unforced call only registers this rule with the
        // TandemOp and returns no limit. A forced call fetches the value the TandemOp computed.
        if (!forceComputation)
        {
            tandemOp.addRule(this);
            return null;
        }
        
        //
        // Compute this particular tandem rule
        // 
        double release = tandemOp.getRuleValue(this, timeStep);
        
        // Same conversion as setBalanceStor, so keep the two in step. The result is not written to
        // limitSeries and carries no fraction table.
        if (timeStep.isPerAvgTimeStep() == false)
        {
            // Average of the release previous timestep.
            int prevTS = timeStep.step - 1;
            if (prevTS < 0)
            {
                prevTS = 0;
            }
            double[] releases = upstreamStorage.getOutflowArray();
            double avgRelease = release / timeStep.getTimeStepSeconds() * Storage.DSDT_TO_Q;
            release = (2. * avgRelease - 0.8 * releases[prevTS]) / 1.2;
        }
        else
        {
            // Convert the storage change to a release.
            release = release / timeStep.getTimeStepSeconds() * Storage.DSDT_TO_Q;
        }
        
        OpValue vals = new OpValue();
        vals.type = 1;
        vals.value = release;
        return vals;
        
    }

    /**
     * Outputs the rule as an XML element
     * @param report
     * @param controllerElement org.jdom.Element
     */
    @Override
    public void outputReport(AlternativeInputReport report, org.jdom.Element controllerElement)
    {
        super.outputReport(report, controllerElement);
        
        controllerElement.setAttribute("Rule", "Tandem");
        int id = this.getReservoirIndex();
        controllerElement.setAttribute("DownstreamReservoirID", Integer.toString(id));
    }

    /**
     * @return waterAccount
     */
    @Override
    public WaterAccount getWaterAccount()
    {
        return waterAccount;
    }

    /**
     * @param water 
     */
    @Override
    public void setWaterAccount(WaterAccount water)
    {
        this.waterAccount = water;
    }
}
