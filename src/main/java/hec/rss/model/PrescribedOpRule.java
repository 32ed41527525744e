package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AlternativeInputReport;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAConst;

/**
 * A rule that prescribes a release for its controller from a time-ordered list of operation items,
 * each with an op code and a value. It writes one limit per run step into limitSeries.
 */
public class PrescribedOpRule extends OpRule implements AsciiSerializable, Serializable, Cloneable {

    private List<PrescribedOpItem> _opItemList = new ArrayList<PrescribedOpItem>();
    private transient int[] stepIndexes;
    private transient doubleArrayContainer releaseTS;

    public PrescribedOpRule() {
    }

    public PrescribedOpRule(String name) {
        super(name);
    }

    @Override
    public boolean initializeCompute() {
        RssSystem system = this.getSystem();
        if (system == null) {
            return false;
        }
        // Cleared first, so if initialization stops early, evaluateLimits sees null and writes
        // nothing.
        this.limitSeries = null;
        if (!super.initializeCompute()) {
            return false;
        }
        if (this._controller == null) {
            return false;
        }
        int totalSteps = system.runTimeWindow.getNumSteps();
        // The array is sized totalSteps + 1 so index 0 can stand for time 0. Every entry starts at
        // -1.
        this.stepIndexes = new int[totalSteps + 1]; // put time 0 into array!
        for (int ts = 0; ts <= totalSteps; ts++) {
            this.stepIndexes[ts] = -1;
        }
        // The hold-release and hold-gate codes (3, 7, 11, 12) read earlier releases from this
        // series, so the compute cannot start without it.
        this.releaseTS = this._controller.getReleaseTSContainer();
        if (this.releaseTS == null) {
            return false;
        }
        int numOpItems = this._opItemList.size();
        for (int n = 0; n < numOpItems; n++) {
            PrescribedOpItem opItem = this._opItemList.get(n);
            if (opItem != null) {
                opItem.initializeCompute();
            }
        }

        return true;
    }

    @Override
    public TSRecordProxy getTargetTSRecordProxy() {
        TSRecordProxy proxy = null;
        // Prefers the release element's downstream node and falls back to its first node. Returns
        // null if neither exists.
        Element releasEelement = this._controller.getReleaseElement();
        RssNode node = releasEelement.getDownstreamNode();
        if (node == null) {
            node = releasEelement.getNode(0);
        }
        if (node != null) {
            proxy = node.getTSRecordProxy(VID_NODE_FLOW);
        }
        return proxy;
    }

    @Override
    public void evaluateLimits(RunTimeStep runTimeStep, int forecastNum) {
        if (this.limitSeries == null || this.stepIndexes == null) {
            return;
        }
        double elevation;
        PrescribedOpItem opItem = this.getPrescribedOpItem(runTimeStep);
        // A step with no covering item gets negative infinity, the same marker used for any value
        // that cannot be computed.
        if (opItem == null) {
            elevation = Double.NEGATIVE_INFINITY;
        } else {
            elevation = this.getFlowValue(runTimeStep, opItem);
        }
        this.limitSeries.array[runTimeStep.step] = elevation;
    }

    /**
     * Picks the item whose window holds this step's time, start and end both inclusive. The loop
     * does not stop at a match, so when windows overlap the item latest in the list wins.
     */
    private PrescribedOpItem getPrescribedOpItem(RunTimeStep runTimeStep) {
        if (this._opItemList == null) {
            return null;
        }
        HecTime time = runTimeStep.getHecTime();
        int numOpItems = this._opItemList.size();
        PrescribedOpItem opItem = null;
        for (int n = 0; n < numOpItems; n++) {
            PrescribedOpItem newOpItem = this._opItemList.get(n);
            if (!newOpItem.startIsLaterThan(time)) {
                if (newOpItem.endIsAtOrAfter(time)) {
                    opItem = newOpItem;
                }
            }
        }
        return opItem;
    }

    /**
     * Gets the release for the element. Calculation depends on the
     * parameter opCode.
     */
    public double getFlowValue(RunTimeStep runTimeStep, PrescribedOpItem opItem) {
        double q;
        int opCode = opItem.getOpCode();
        switch (opCode) {
            case 1:
                q = opItem.getValue();
                break;
            case 2:
                q = getRelDeltaInflowValue(runTimeStep, opItem.getValue());
                break;
            case 3:
                q = getHoldRelValue(runTimeStep, opItem.getValue(), opItem.getStartTime());
                break;
            case 4:
                q = getSetGateValue(runTimeStep, opItem.getValue());
                break;
            case 5:
                q = getElevTargetValue(runTimeStep, opItem.getValue(), opItem.getEndTime());
                break;
            case 6:
                q = getElevChangeValue(runTimeStep, opItem.getValue());
                break;
            case 7:
                q = getHoldStartingGateValue(runTimeStep, opItem.getValue(), opItem.getStartTime());
                break;
            case 8:
                q = getHoldElevValue(runTimeStep, opItem.getValue());
                break;
            case 9:
                q = getElevDeltaValue(runTimeStep, opItem.getValue(), opItem.getStartTime(), opItem.getEndTime());
                break;
            case 10:
                q = getRelPercentInflowValue(runTimeStep, opItem.getValue());
                break;
            case 11:  // Previous release - must use hydrology results
                q = getHoldPrevRelValue(runTimeStep, opItem.getValue());
                break;
            case 12:  // Previous gates - ends up being gate position at this time using previous step discharge
                q = getHoldPrevGateValue(runTimeStep, opItem.getValue());
                break;
            default:
                q = Double.NEGATIVE_INFINITY;
                break;
        }
        return q;
    }
    
    /**
     * Calculates the flow value needed to change stage by a specified
     * amount per hour over a single time step.
     *
     * @return the flow needed (exits only - inflows as zero)
     */
    private double getElevChangeValue(RunTimeStep runTimeStep, double changePerHour) {
        double elevationChange;
        double inflow;
        double q;
        OperationsElement element = this.getOperationsElement();
        Storage storage = element.getStorageFunction();

        // time 0
        double elevation0 = storage.getPreviousElevation(runTimeStep);
        double volume0 = storage.getPreviousStorage(runTimeStep);

        // time 1
        elevationChange = (changePerHour / 3600.) * runTimeStep.getTimeStepSeconds();
        double elevation1 = elevation0 + elevationChange;
        double volume1 = storage.elevationToStorage(elevation1);
        
        inflow = storage.getNetInflow(runTimeStep);

        // get flow needed to reach the new elevation
        q = inflow - (volume1 - volume0) / runTimeStep.getTimeStepSeconds() * Storage.DSDT_TO_Q;
        if (q < 0.0) {
            q = 0.0;
        }

        return q;
    }
    
    /**
     * Calculates the flow value needed to hold stage over a single 
     * time step and then returns the inflow.
     * 
     * @return the inflow (0 if stage is dropping)
     */
    private double getHoldElevValue(RunTimeStep runTimeStep, double elevation) {
        double q;
        OperationsElement element = this.getOperationsElement();
        Storage storage = element.getStorageFunction();
        // Holding stage means releasing all net inflow, floored at zero. The elevation argument
        // does not enter the result.
        double inflow = storage.getNetInflow(runTimeStep);
        q = inflow;
        if (q < 0.0) {
            q = 0.0;
        }
        return q;
    }

    /**
     * Calculates the flow value needed to go from starting stage to a specified
     * stage at the end of the operation period.
     *
     * @return The q needed
     */
    private double getElevTargetValue(RunTimeStep runTimeStep, double endElevation, HecTime endTime) {
        double elevationChange;
        double qtot;
        OperationsElement element = this.getOperationsElement();
        Storage storage = element.getStorageFunction();

        // Get starting volume
        double startingVolume = storage.getPreviousStorage(runTimeStep);

        // Get ending volume
        double endingVolume = storage.elevationToStorage(endElevation);

        // Sum the inflow volumes up to the end time
        int numStepsTillEnd = runTimeStep.getHecTime().computeNumberIntervals(endTime, runTimeStep.getTimeStepMinutes());
        // An end time at or before the current step leaves no interval to spread the volume over,
        // so no value is produced.
        if (numStepsTillEnd <= 0){
            return Double.NEGATIVE_INFINITY;
        }
        // A copy is used so that stepping through future inflows leaves the caller's step
        // unchanged.
        RunTimeStep inflowTimeStep = new RunTimeStep(runTimeStep);
        double inflow = 0.0;
        double volumeInflow;
        for (int idx=0; idx<numStepsTillEnd; idx++){
            inflowTimeStep.step = runTimeStep.step + idx;
            volumeInflow = storage.getNetInflowVolume(inflowTimeStep);
            // Invalid inflow volumes are skipped, which counts them as zero in the sum.
            if (RMAConst.isValidValue(volumeInflow)
                    ) {
                inflow+= volumeInflow;
            }
        }
        
        // Unlike code 6, the result is not clamped at zero and may be negative. Example: net
        // inflow volume 100 and storage rise 40 over 2 steps of 3600 s gives (100 - 40) / 7200 *
        // DSDT_TO_Q.
        qtot = (inflow - (endingVolume - startingVolume)) / (numStepsTillEnd * runTimeStep.getTimeStepSeconds()) * Storage.DSDT_TO_Q ;
    
        return qtot;
    }
    
    /**
     * Calculates the flow value needed to change stage by a specified
     * amount over a time period.
     *
     * @return the q needed
     */
    private double getElevDeltaValue(RunTimeStep runTimeStep, double changeToAchieve, HecTime startTime, HecTime endTime) {
        double qtot;
        OperationsElement element = this.getOperationsElement();
        Storage storage = element.getStorageFunction();

        // time 0
        double startingVolume = storage.getPreviousStorage(runTimeStep);

        // Starting elevation
        int startStep = runTimeStep.getRunTimeWindow().getStepAtTime(startTime);
        // The index is clamped into 0..total steps so the storage and release lookups stay inside
        // the run window.
        startStep--;//beginning of the interval we want
        if (startStep < 0) {
            startStep = 0;
        } else if (startStep > runTimeStep.getTotalNumSteps()) {
            startStep = runTimeStep.getTotalNumSteps();
        }
        RunTimeStep startingTimeStep = new RunTimeStep(runTimeStep);
        startingTimeStep.step = startStep;
        double startingElevation = storage.getPreviousElevation(startingTimeStep);
        double endingElevation = startingElevation + changeToAchieve;

        // Get ending volume
        double endingVolume = storage.elevationToStorage(endingElevation);

        // Sum the inflow volumes up to the end time
        int numStepsTillEnd = runTimeStep.getHecTime().computeNumberIntervals(endTime, runTimeStep.getTimeStepMinutes());
        if (numStepsTillEnd <= 0){
            return Double.NEGATIVE_INFINITY;
        }
        RunTimeStep inflowTimeStep = new RunTimeStep(runTimeStep);
        double inflow = 0.0;
        double volumeInflow;
        for (int idx=0; idx<numStepsTillEnd; idx++){
            inflowTimeStep.step = runTimeStep.step + idx;
            volumeInflow = storage.getNetInflowVolume(inflowTimeStep);
            if (RMAConst.isValidValue(volumeInflow)) {
                inflow+= volumeInflow;
            }
        }
        
        qtot = (inflow - (endingVolume - startingVolume))
                     / (numStepsTillEnd * runTimeStep.getTimeStepSeconds()) * Storage.DSDT_TO_Q;
       
        return qtot;
    }
    
    
    /**
     * Calculates the flow value for use when physically setting the gate.
     *
     * @return The q, or negative infinity if it cannot be computed
     */
    private double getSetGateValue(RunTimeStep runTimeStep, double gateHeight) {
        double q = Double.NEGATIVE_INFINITY;
        OperationsElement element = this.getOperationsElement();
        Storage storage = element.getStorageFunction();
        double elevation = storage.getPreviousElevation(runTimeStep);
        Function function = this._controller.getReleaseElement().getFunction();
        // Only an AdjustableFlow function can turn a gate height into a flow. For any other
        // function the result stays negative infinity.
        if (function instanceof AdjustableFlow) {
            AdjustableFlow flow = (AdjustableFlow) function;
            double newQ = flow.getFlowForGateHeight(elevation, gateHeight);
            if (RMAConst.isValidValue(newQ)) {
                q = newQ;
            }
        }
        
        return q;
    }
    
    /**
     * Estimates the value of Q for the current time step from the gate
     * setting at the start of the operation period.
     *
     * @return The q
     */
    private double getHoldStartingGateValue(RunTimeStep runTimeStep, double stepOffset, HecTime startTime) {
        int startStep = runTimeStep.getRunTimeWindow().getStepAtTime(startTime);
        startStep--;//beginning of the interval we want
        if (startStep < 0) {
            startStep = 0;
        } else if (startStep > runTimeStep.getTotalNumSteps()) {
            startStep = runTimeStep.getTotalNumSteps();
        }
        RunTimeStep startingTimeStep = new RunTimeStep(runTimeStep);
        startingTimeStep.step = startStep;
        return this.getHoldGateValue(runTimeStep, stepOffset, startingTimeStep);
    }
    
    
    /**
     * Estimates the value of Q for the current time step from the gate
     * setting of the previous time step.
     *
     * @return The q
     */
    private double getHoldPrevGateValue(RunTimeStep runTimeStep, double stepOffset) {
        // At step 0 this falls back to step 0, so the gate setting is taken from the current
        // step's stored release.
        int previousStep = runTimeStep.step - 1;
        if (previousStep < 0) {
            previousStep = 0;
        } else if (previousStep > runTimeStep.getTotalNumSteps()) {
            previousStep = runTimeStep.getTotalNumSteps();
        }
        RunTimeStep previousTimeStep = new RunTimeStep(runTimeStep);
        previousTimeStep.step = previousStep;
        return this.getHoldGateValue(runTimeStep, stepOffset, previousTimeStep);
    }
    
    
    /**
     * For example, estimate value of Q from gate settings for current time step.
     *
     * @return The q 
     */
    private double getHoldGateValue(RunTimeStep runTimeStep, double stepOffset, RunTimeStep offsetTimeStep) {
        double q = Double.NEGATIVE_INFINITY;
        OperationsElement element = this.getOperationsElement();
        Storage storage = element.getStorageFunction();
        // time 0
        double elevation0 = storage.getPreviousElevation(offsetTimeStep);

        // We need the Q from the selected hydrology time step to calculate the new gate setting
        double selectedStepQ = this.releaseTS.array[offsetTimeStep.step];

        // The gate height is inferred from the stage and release at the chosen earlier step, then
        // reapplied at the current stage. The release therefore follows stage changes while the
        // gate stays put.
        double elevation1 = storage.getPreviousElevation(runTimeStep);
        Function function = this._controller.getReleaseElement().getFunction();
        if (function instanceof AdjustableFlow) {
            AdjustableFlow flow = (AdjustableFlow) function;
            double selectedStepGateSetting = flow.getGateHeightForElevFlow(elevation0, selectedStepQ);
            double newQ = flow.getFlowForGateHeight(elevation1, selectedStepGateSetting);
            if (RMAConst.isValidValue(newQ)) {
                q = newQ;
            }
        }

        return q;
    }
    /**
     * Takes the release from the releaseTS at the start of the
     * operation period.
     *
     * @return The preTime Q
     */
    private double getHoldRelValue(RunTimeStep runTimeStep, double stepOffset, HecTime startTime) {
        double q = Double.NEGATIVE_INFINITY;
        int newStep = runTimeStep.getRunTimeWindow().getStepAtTime(startTime);
        newStep--;//beginning of the interval we want
        if (newStep < 0) {
            newStep = 0;
        } else if (newStep > runTimeStep.getTotalNumSteps()) {
            newStep = runTimeStep.getTotalNumSteps();
        }
        // Uses the release recorded at the step before the period starts, not a computed value.
        double newQ = this.releaseTS.array[newStep];
        if (RMAConst.isValidValue(newQ)) {
            q = newQ;
        }
        return q;
    }
    
    /**
     * Takes the release from the releaseTS at the previous time step.
     *
     * @return The preTime Q
     */
    private double getHoldPrevRelValue(RunTimeStep runTimeStep, double stepOffset) {
        double q = Double.NEGATIVE_INFINITY;
        // At step 0 there is no earlier step, so step 0 itself is read.
        int newStep = runTimeStep.step - 1;
        if (newStep < 0) {
            newStep = 0;
        } else if (newStep > runTimeStep.getTotalNumSteps()) {
            newStep = runTimeStep.getTotalNumSteps();
        }
        double newQ = this.releaseTS.array[newStep];
        if (RMAConst.isValidValue(newQ)) {
            q = newQ;
        }
        return q;
    }
    
    /**
     * Calculates the discharge value needed to maintain a specified
     * change in inflow to discharge.
     *
     * @return the q
     */
    private double getRelDeltaInflowValue(RunTimeStep runTimeStep, double changePerHour) {
        double q = Double.NEGATIVE_INFINITY;
        OperationsElement element = this.getOperationsElement();
        double inflow = element.getStorageFunction().getNetInflow(runTimeStep);
        if (RMAConst.isValidValue(inflow)) {
            // Example: inflow 500 and value -50 give 450.
            q = changePerHour + inflow;
        }
        return q;
    }
    
    /**
     * Calculates the discharge value needed to maintain a percent of 
     * inflow matching discharge.
     *
     * @return the q
     */
    private double getRelPercentInflowValue(RunTimeStep runTimeStep, double percent) {
        double q = Double.NEGATIVE_INFINITY;
        OperationsElement element = this.getOperationsElement();
        double inflow = element.getStorageFunction().getNetInflow(runTimeStep);
        if (RMAConst.isValidValue(inflow)) {
            // Example: percent 80 and inflow 500 give 400.
            q = percent * inflow / 100.;
        }
        return q;
    }




    @Override
    public OpValue getOpValue(RunTimeStep runTimeStep) {
        // Steps whose limit is not a valid value yield no operation value.
        if (!RMAConst.isValidValue(this.limitSeries.array[runTimeStep.step])) {
            return null;
        }
        OpValue opValue = new OpValue();
        opValue.value = this.limitSeries.array[runTimeStep.step];
        opValue.type = 1;
        return opValue;
    }

    /**
     * A local rule is one that applies to the operations element only.
     *
     * @return true
     */
    @Override
    public boolean isLocalRule() {
        return true;
    }

    /**
     * A downstream rule is one where a downstream node is involved in the
     * rule.
     *
     * @return false (rules for the element are local to the element)
     */
    @Override
    public boolean isDnstrmRule() {
        return false;
    }

    @Override
    public boolean isPerAvgRule() {
        return false;
    }

    /**
     * Gets the rule type - Upper or Lower limit.
     *
     * @return The limit type.
     */
    @Override
    public int getRuleLimitType() {
        return 1;
    }

   @Override
    public Object clone() {
        // The item list is rebuilt so the copy does not share items with this rule. Null items,
        // and items whose clone is null, are dropped.
        PrescribedOpRule ruleNew = (PrescribedOpRule) super.clone();
        ruleNew._opItemList = new ArrayList<PrescribedOpItem>();
        int numItems = this._opItemList.size();
        for (int n = 0; n < numItems; n++) {
            PrescribedOpItem opItem = this._opItemList.get(n);
            if (opItem != null) {
                PrescribedOpItem opItemNew = opItem.clone();
                if (opItemNew != null) {
                    ruleNew._opItemList.add(opItemNew);
                }
            }
        }
        return ruleNew;
    }

    @Override
    public void outputReport(AlternativeInputReport altReport, org.jdom.Element eleUnits) {
        eleUnits.setAttribute("Name", this.getDisplayName());
        eleUnits.setAttribute("Description", this.getDescription());
        super.outputReport(altReport, eleUnits);
    }

    /**
     * Returns the live list, so changes made through it alter this rule directly.
     */
    public List<PrescribedOpItem> getOpItemList() {
        return this._opItemList;
    }

    public void setOpItemList(List<PrescribedOpItem> list) {
        // Contents are copied into the existing list rather than adopting the caller's list. A
        // null argument leaves the rule with no items.
        if (list == this._opItemList) {
            return;
        }
        this._opItemList.clear();
        if (list != null) {
            _opItemList.addAll(list);
        }
    }

    /**
     * The operator labels depend on the release element. There is one set for reservoirs, and for
     * adjustable-flow functions the set depends on whether there are multiple gate settings. A
     * missing element or any other kind gets the default set.
     */
    public String[] getOperators() {
        Element releaseElem = this._controller.getReleaseElement();
        if (releaseElem == null) {
            return PrescribedOpItem.PRESCRIB_OP_STRINGS;
        } else if (releaseElem instanceof ReservoirElement) {
            return PrescribedOpItem.PRESCRIB_OP_RES_STRINGS;
        } else {
            Function function = releaseElem.getFunction();
            if (function instanceof AdjustableFlow) {
                AdjustableFlow flow = (AdjustableFlow) function;
                if (flow.hasMultipleGateSettings()) {
                    return PrescribedOpItem.PRESCRIB_OP_GATE_STRINGS;
                } else {
                    return PrescribedOpItem.PRESCRIB_OP_OUTLET_STRINGS;
                }
            }
        }
        return PrescribedOpItem.PRESCRIB_OP_STRINGS;
    }

    @Override
    public Object getFieldObject(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            // If reflection cannot read the field here, the superclass is asked instead.
            return super.getFieldObject(field);
        }
    }

    @Override
    public boolean setFieldObject(Field field, Object value) {
        try {
            field.set(this, value);
            return true;
        } catch (IllegalAccessException e) {
            // Access failures and type mismatches are both handed to the superclass rather than
            // reported as failure.
            return super.setFieldObject(field, value);
        } catch (IllegalArgumentException e) {
            return super.setFieldObject(field, value);
        }
    }


}
