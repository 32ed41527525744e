/*
 * Drives one reservoir's operation during a simulation run and holds the editable operation data
 * behind it: a top controller with nested controllers and rules, a table of operation sets keyed
 * by index, and a list of conditional blocks. initializeCompute must run before the per-step
 * methods, because it caches the active set's rules, the projection arrays, the root-finding
 * helpers and the elevation overrides that those methods read. On each step the storage zone of
 * the active operation set is found from an elevation, and that zone's rules are applied to the
 * controller through evalControllerDecision. In updateDecisions the estimated storage change is
 * also checked for a crossing into another zone before the controller operation is committed. The
 * remaining methods copy, clone, load and edit that data, and keep system-level downstream,
 * hydropower and tandem rules in step with the rules held here.
 */
package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.intContainer;
import hec.lang.Logger;
import hec.lang.annotation.Scriptable;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.server.RssComputeOptions;
import hec.rss.wq.model.WQOpValue;
import hec.wqenginecore.WQResHydro;
import hec.wqenginecore.geometry.WQControlDevice;
import hec.wqengineimpl.geometry.WQGeoSubDomain;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import rma.lang.RmaMath;
import rma.util.RMAConst;
import rma.util.RMASort;

/**
   This class is the top level data container for reservoir system operations
   This class provides a controller with operational control logic
   for a reservoir.  This class also hosts a set of operational zone
   definitions atop a reservoir storage zone definition that can be
   used to break apart control logic on different levels of
   storage/elevations within a reservoir.

*/
public class ReservoirOp extends AbstractReservoirOp implements ElementOp, RssReturnStatusConstants, Cloneable  {
    /**
     * Bit flags that callers combine with | into the noEvalFlags argument. evalControllerDecision
     * tests NOEVAL_RULES, NOEVAL_GC and NOEVAL_ROC; for example, NOEVAL_GC | NOEVAL_ROC is 24 and
     * skips both the guide curve step and the rate of change rules.
     */
    public static final int NOEVAL_LOCAL = 1;
    public static final int NOEVAL_DNSTRM = 2;
    public static final int NOEVAL_PERAVG = 4;
    public static final int NOEVAL_GC = 8;
    public static final int NOEVAL_ROC = 16;
    public static final int NOEVAL_RULES = 32;

    transient ReservoirElement reservoirElement; //reverse pointer to reservoir object
    /**
     * Top of the controller tree. getControllers, getController and getRules walk it together with
     * its child controllers. clone and copyInto replace it with a clone whose element op points at
     * the new owner.
     */
    OpController _controller = new OpController("Reservoir", 0);
    /**
     * Keys are intContainer wrappers around each op set's index, so every lookup builds or fills a
     * container holding that index. New and duplicated sets are stored under the index from
     * nextOpSetIndex.
     */
    Hashtable<intContainer, OpSet> _opSetTable = new Hashtable<intContainer, OpSet>(); //this holds a table of all OpSet objects stored with this reservoir

    private List<ConditionalBlock> _conditionalBlockList = new Vector<ConditionalBlock>(); //this is a list of all conditional blocks attached to this operations definition
    /**
     * Counter handed out by nextConditionalBlockIndex with post-increment, so the first block
     * created gets 100000 and the next gets 100001.
     */
    int _nextConditionalBlockIndex = 100000; //starting conditional block index number

    /**
     * Next index for newController. clone and copyInto carry it over so that numbering continues
     * in the copy.
     */
    int _nextControllerIndex = 1;
    /**
     * Next op set index, used by addNewOpSet and addDuplicateOpSet and carried over by clone and
     * copyInto.
     */
    int _nextOpSetIndex = 0;
    /**
     * Lookup container reused by setActiveOpSet and by the per-op-set getters, each of which
     * overwrites its value with the id it looks up.
     */
    private transient intContainer activeOpSetKey = new intContainer();
    transient OpSet activeOpSet; //this is the active operation set used in an rss run.  If no set is active,
    //this value is null.

    private transient Hashtable elevationOverrideValues = null; //elevation override values of the run,
    //null if the run has none for this reservoir

    private transient int numDecisionSteps; //number of decision steps of the active operations set,
    //used when committing the controller operation

    private transient List rules;
    /**
     * Set from the RS_DEBUGPUMP system property at initialization; when true, computePumpbackStep
     * logs every active pump rule it finds.
     */
    private transient boolean debugPump;
    /**
     * Both helpers are created during initialization. determinePhysicalLimits uses the storage
     * error function for bisection on instantaneous steps and the release integrator on
     * period-average steps.
     */
    private transient ReservoirOp$StorageErrorFunc storageErrorFunc;
    private transient ReservoirOp$RelIntegrFunc relIntegrFunc;

    /**
     * Sized at initialization to the projection step count plus one, or null when the active set
     * computes no projected elevation. getProjectedElev writes the start at index 0 and one
     * projected step into each later index.
     */
    private transient double[] projectedElevations;
    private transient double[] projectedStorages;
    
    /**
     * Read from the run's compute options at initialization; when true, evalControllerDecision
     * asks the controller to save the release to the guide curve right after the physical limits.
     */
    private transient boolean saveReleaseToGuideCurve = false;
    
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();
    /**
       delegates this call to the corresponding RssTSLocationObject
    */
    public void loadControllerLimits(RunTimeStep rts)
    {
	_controller.loadControllerLimits(rts);
    }

    /**
       this method applies the current active opSet to this current timestep
       using the previous reservoir elevation
    */
    public int testOperationStep(RunTimeStep rts, int pass,int noEvalFlags, OpRule callingRule)
    {
	// The zone is chosen from the elevation at the end of the previous step, not the current one.
	Storage stor = reservoirElement.getStorageFunction();

	double prevElev = stor.getPreviousElevation(rts);

	return testOperationStep(rts, pass,noEvalFlags, callingRule, prevElev);
    }

    public int testOperationStep(RunTimeStep rts, int pass,int noEvalFlags,
				 OpRule callingRule, double previousElev)
    {
	// Returns 1 when no op set is active and 0 otherwise. This path only evaluates and never
	// commits; commitOperation does that separately with numDecisionSteps.
	if(activeOpSet == null)
	{
	    printMessage("ReservoirOp.testOperationStep: No active Operations Set is available");
	    return 1;
	}

	StorageZone activeZone = activeOpSet.getActiveZone(previousElev, rts);
	if(activeZone != null)
	    _controller.setZone(rts, activeZone);

	//call the operations controllers 'run me one loop of operation decisions' method
	evalControllerDecision(rts, activeZone, pass,noEvalFlags, callingRule);
	return 0;
    }

    public void commitOperation(RunTimeStep rts)
    {
	// numDecisionSteps comes from the last updateDecisions call that got past its decision step
	// check, so it is zero if no such call has happened.
	_controller.commitOperation(rts, numDecisionSteps);
    }

    public void initOperationStep(RunTimeStep rts, int pass)
    {
	_controller.initOperationStep(rts, pass);
    }

    public void applyPhysicalLimits32(RunTimeStep rts)
    {
	_controller.applyPhysicalLimits32(rts, true);
    }
    
    public void applyReleaseOverrides(RunTimeStep rts)
    {
	_controller.applyReleaseOverrides(rts);
    }

    public void applyElevationOverrides(RunTimeStep rts)
    {
	// A null map means initialization found no overrides for this reservoir's pool elevation
	// record, so the step is skipped.
	if(elevationOverrideValues != null)
	    _controller.applyElevationOverrides(rts, elevationOverrideValues);
    }

    public void applyRuleLimits2(RunTimeStep rts, OpRule rule, int pass)
    {
	_controller.applyRuleLimits2(rts, rule, pass);
    }

    public void applyGCOperation(RunTimeStep rts, List activeRules)
    {
	_controller.computeGCOperationStep(rts, activeRules);
    }

    /**
       returns the increasing ROC limit for the rules of the zone
       at the previous elevation
    */
    double getIncrROCLimit(RunTimeStep rts, double[] curOceValues,
			   double[] curOpValues)
    {
	// Picks the zone at the previous elevation and passes its active rules to the controller with
	// the current arrays; with no zone, null goes in place of the rules. The decreasing variant
	// below does the same.
	Storage stor = reservoirElement.getStorageFunction();

	double prevElev = stor.getPreviousElevation(rts);

	StorageZone activeZone = activeOpSet.getActiveZone(prevElev, rts);
	List activeRules = null;
	if(activeZone != null)
	    activeRules = activeZone.getActiveRules(rts, null);

	return _controller.getIncrROCLimit(rts, curOceValues, curOpValues,
					   prevElev, activeRules);
    }

    /**
       returns the decreasing ROC limit for the rules of the zone
       at the previous elevation
    */
    double getDecrROCLimit(RunTimeStep rts, double[] curOceValues,
			   double[] curOpValues)
    {
	Storage stor = reservoirElement.getStorageFunction();

	double prevElev = stor.getPreviousElevation(rts);

	StorageZone activeZone = activeOpSet.getActiveZone(prevElev, rts);
	List activeRules = null;
	if(activeZone != null)
	    activeRules = activeZone.getActiveRules(rts, null);

	return _controller.getDecrROCLimit(rts, curOceValues, curOpValues,
					   prevElev, activeRules);
    }

    /**
       decodes the ids of controllers/rules to the rule name
    */
    @Override
    public String getControllerRuleNameByID(int id)
    {
	// Positive ids pack a controller index in the upper 16 bits and a rule index in the lower 16.
	// For example, 0x00030005 (196613) gives controller 3 and rule 5. Integer.MIN_VALUE means no
	// id. Negative ids index OBJECTIVE_NAME by their magnitude, so -2 gives OBJECTIVE_NAME[2].
	// Magnitudes past the array give an empty string.
	if(id == Integer.MIN_VALUE)
	    return "";
	if(id >= 0)
	{
	    int cntrlId = id >>> 16;
	    int ruleId = 0x0000ffff & id;
	    // When no controller has the upper index, the whole id is tried as a rule index on the top
	    // controller. For example, id 7 decodes to controller 0 and rule 7, and rule 7 is looked
	    // up on the top controller if there is no controller 0.
	    OpController cntrl = getController(cntrlId);
	    OpRule rule = null;
	    if(cntrl != null)
		rule = cntrl.getRule(ruleId);
	    else
		rule = _controller.getRule(id);

	    if(rule != null)
		return rule.getName();
	    else
		return "";
	}
	else
	{
	    //negative ids index the objective names
	    if(-id < OpController.OBJECTIVE_NAME.length)
		return OpController.OBJECTIVE_NAME[-id];
	    else
		return "";
	}
    }

    /**
       decodes the ids of controllers/rules to the rule or constraint name
    */
    @Override
    public String getControllerConstraintNameByID(int id)
    {
	// Decodes ids the same way as getControllerRuleNameByID, but has no top-controller fallback
	// for unknown controller indexes. Negative ids index CNSTRNT_NAME instead.
	if(id == Integer.MIN_VALUE)
	    return "";
	if(id >= 0)
	{
	    int cntrlId = id >>> 16;
	    int ruleId = 0x0000ffff & id;
	    OpController cntrl = getController(cntrlId);
	    OpRule rule = null;
	    if(cntrl != null)
		rule = cntrl.getRule(ruleId);

	    if(rule != null)
		return rule.getName();
	    else
		return "";
	}
	else
	{
	    //negative ids index the constraint names
	    if(-id < OpController.CNSTRNT_NAME.length)
		return OpController.CNSTRNT_NAME[-id];
	    else
		return "";
	}
    }

    public void evaluateRuleLimits(RunTimeStep rts, int pass)
    {
	//compute inflow first
	Storage stor = reservoirElement.getStorageFunction();
	// Inflow has to be computed before the rules evaluate their limits. The rules are the list
	// cached at initialization, and null entries are skipped.
	stor.computeInflow(rts);

	int ndx, sz = rules.size();
	OpRule or;
	for(ndx = 0; ndx < sz; ++ndx)
	{
	    or = (OpRule)rules.get(ndx);
	    if(or != null)
		or.evaluateLimits(rts, pass);
	}
    }

    public void updateDecisions(RunTimeStep rts, int pass)
    {
	Storage stor = reservoirElement.getStorageFunction();

	double prevElev = stor.getPreviousElevation(rts);
	double res_past_stg = stor.getPreviousStorage(rts);

	// Zone selection uses the previous step's elevation, and the zone is set on the controller
	// before any evaluation.
	StorageZone activeZone = activeOpSet.getActiveZone(prevElev, rts);
	StorageZone currentZone = activeZone;
	if(activeZone != null)
	    _controller.setZone(rts, activeZone);

	//past the lookback steps, only decide on decision steps
	if(rts.step > (rts.rtw.getNumLookbackSteps() + 1)
	   && !activeOpSet.isDecisionStep(rts))
	    return;

	// Reached on every step up to the lookback count plus one, and only on decision steps after
	// that. For example, with 3 lookback steps, steps 1 to 4 always decide, while from step 5 on,
	// non-decision steps return early without evaluating or committing.
	numDecisionSteps = activeOpSet.getNumDecisionSteps(rts);

	// When a projection is computed, the previous elevation is stored as the starting projected
	// value, and after the first evaluation it is replaced by the result of getProjectedElev.
	if(activeOpSet.computingProjectedElevation())
	{
	    activeOpSet.setProjectedElevation(rts, prevElev);
	}
	//evaluate rules in current zone
	evalControllerDecision(rts, activeZone, pass);

	if(activeOpSet.computingProjectedElevation())
	{
	    double projElev = getProjectedElev(rts, prevElev, activeZone, pass);
	    activeOpSet.setProjectedElevation(rts, projElev);
	    //if the projected elevation is in another zone, rerun the evaluation in that zone
	    StorageZone projZone = activeOpSet.getActiveZone(projElev, rts);
	    // The rules are evaluated a second time in both cases: in the projected zone when the set
	    // uses the projected elevation for zone choice and that zone differs, otherwise again in
	    // the starting zone. currentZone records which zone was used, for the later re-evaluation.
	    if(activeOpSet.useProjectedResElevForOpZone() && activeZone != projZone)
	    {
		currentZone = projZone;
		evalControllerDecision(rts, currentZone,
				       pass);
	    }
	    else
		evalControllerDecision(rts, activeZone,
				       pass);

	}

	// Boolean.getBoolean reads the JVM system property NOZBLOGIC. When it is true, the decision is
	// committed without any zone boundary checks, and a message is printed once, at step lookback
	// plus two.
	if(Boolean.getBoolean("NOZBLOGIC")) //quick and dirty way to kill zone boundary logic
	{
	    if(rts.step == rts.rtw.getNumLookbackSteps() + 2)
		printMessage("Skipping Zone Boundary Logic");
	    _controller.commitOperation(rts, numDecisionSteps);
	    return;
	}

	//estimate the elevation the storage change of this
	//time step puts the reservoir at
	double stor_chg = estimateStorageChange(rts, stor, true);

	// The change averages this step's operation and inflow with the previous step's, except on
	// period-average steps. res_est_stg holds an elevation: the previous storage plus that change,
	// converted back through the storage function.
	double res_est_stg = stor.storageToElevation(res_past_stg + stor_chg);

	// lowZone is the zone of the estimated elevation and may be null. If it equals activeZone, or
	// both are null, there is no crossing and the first decision is committed as it stands.
	StorageZone lowZone = activeOpSet.getActiveZone(res_est_stg, rts);

	//the estimated elevation stays in the same zone
	if((lowZone == null && activeZone == null) || lowZone == activeZone)
	{
	    _controller.commitOperation(rts, numDecisionSteps);
	    return;
	}

	// boundZone is the zone used for the boundary decision. When only one of the two zones exists,
	// that one is used. Otherwise the zone with the lower first elevation is used, and ties go to
	// lowZone. boundElev is that zone's elevation at this step.
	StorageZone boundZone;
	double boundElev;
	if(activeZone != null)
	{
		//the estimated elevation may be in no zone, then use the current zone
		if(lowZone == null)
		{
		    boundZone = activeZone;
		    boundElev = activeZone.getElevation(rts);
		}
		else
		{
		double activeElev = activeZone.getFirstElevation();
		double lowElev = lowZone.getFirstElevation();
		if(lowZone == null || activeElev < lowElev)
		{
		    boundZone = activeZone;
		    boundElev = activeZone.getElevation(rts);
		} else {
		    boundZone = lowZone;
		    boundElev = lowZone.getElevation(rts);
		}
	    }
	} else
	{
	    boundZone = lowZone;
	    boundElev = lowZone.getElevation(rts);
	}

	//the estimate lies on the zone boundary, keep the operation
	if(Math.abs(boundElev - res_est_stg) < 1.e-10) {
	    // An estimate within 1e-10 of the boundary elevation counts as lying on it, so the current
	    // decision is kept.
	    _controller.commitOperation(rts, numDecisionSteps);
	    return;
	}

	// Re-evaluates in the zone the estimate falls into. As in the first pass, it evaluates again
	// in the projected zone when that zone differs and the set asks for it.
	evalControllerDecision(rts, lowZone, pass);
	if(activeOpSet.computingProjectedElevation())
	{
	    double projElev = getProjectedElev(rts, prevElev, lowZone,
					       pass);

	    StorageZone projZone = activeOpSet.getActiveZone(projElev, rts);
	    if(activeOpSet.useProjectedResElevForOpZone() && lowZone != projZone)
	    {
		evalControllerDecision(rts, projZone, pass);
	    }
	}

	//if the operation of the new zone removes the storage change,
	//apply the zone boundary decision, if it moves farther into the
	//new zone, reevaluate the operation of the current zone
	double new_stor_chg = estimateStorageChange(rts, stor, false);
	// new_stor_chg is taken without averaging. Worked cases with stor_chg = +50: a new value of -2
	// (anything up to 1e-10) applies the zone boundary decision between currentZone and boundZone;
	// +80 re-evaluates currentZone; +20 keeps the lowZone decision. Negative changes mirror this.
	if((stor_chg > 0.0 && new_stor_chg <= 1.e-10)
	   || (stor_chg < 0.0 && new_stor_chg >= -1.e-10))
	{
	    evalZBDecision(rts, currentZone, pass, boundZone);
	} else if((stor_chg >= 0.0 && new_stor_chg > stor_chg)
		  || (stor_chg < 0.0 && new_stor_chg < stor_chg))
	{
	    evalControllerDecision(rts, currentZone, pass);
	    if(activeOpSet.computingProjectedElevation())
	    {
		double projElev = getProjectedElev(rts, prevElev, currentZone,
						   pass);

		StorageZone projZone = activeOpSet.getActiveZone(projElev, rts);
		if(activeOpSet.useProjectedResElevForOpZone() && currentZone != projZone)
		{
		    evalControllerDecision(rts, projZone, pass);
		}
	    }
	}
	// Every path that gets past the boundary checks ends by committing with this step's
	// numDecisionSteps.
	_controller.commitOperation(rts, numDecisionSteps);
    }

    private double estimateStorageChange(RunTimeStep rts, Storage stor,
					 boolean avgWithPrevious)
    {
	// Returns 0 when either the controller's current op value or the net inflow is invalid, so the
	// zone crossing checks see no movement.
	double op = _controller.getCurrentOpValue(rts).value;
	double inf = stor.getNetInflow(rts);

	//if op is not valid or inf not valid, then return 0.0 change
	if(!RMAConst.isValidValue(op) || !RMAConst.isValidValue(inf))
	    return 0.0;

	double stor_chg = 0.0;

	// Period-average steps never average. Otherwise the outflow and net inflow at rts.step - 1 are
	// averaged with this step's values; for example, op 300 and previous outflow 100 give 200. An
	// invalid previous value gives 0.
	if(rts.isPerAvgTimeStep())
	    avgWithPrevious = false; //don't have previous
	if(avgWithPrevious)
	{
	    double prev_op = stor.getOutflowArray()[rts.step - 1];
	    double prev_inf = stor.getNetInflowArray()[rts.step - 1];
	    //incase avg with previous is called, and there is no previous...
	    if(!RMAConst.isValidValue(prev_op)
	       || !RMAConst.isValidValue(prev_inf))
		return 0.0;
	    op = (op + prev_op) / 2.0;
	    inf = (inf + prev_inf) / 2.0;
	}

	// Net flow times the step's seconds, divided by Storage.DSDT_TO_Q. For example, inflow 500 and
	// op 300 over 3600 s give 720000 / DSDT_TO_Q.
	stor_chg = (inf - op) * rts.getTimeStepSeconds() / Storage.DSDT_TO_Q;

	return stor_chg;
    }

    public int initPumpbackStep(RunTimeStep rts)
    {
	if(activeOpSet == null)
	{
	    printMessage("ReservoirOp.computePumpbackStep: No active Operations Set is available");
	    return 1;
	}

	// Pump volumes are zeroed, then every pump rule of the whole op set initializes, not only
	// those of the active zone. The first nonzero status stops the loop and is returned.
	Storage stor = reservoirElement.getStorageFunction();
	stor.setPumpVol(rts, 0.0, 0.0);

	int ndx, sz;
	List activeRules = activeOpSet.getRules(null);
	sz = activeRules.size();
	Object obj;
	PumpOpRule por;
	for(ndx = 0; ndx < sz; ++ndx)
	{
	    obj = activeRules.get(ndx);
	    if(obj instanceof PumpOpRule)
	    {
		por = (PumpOpRule)obj;

		int stat = por.initPumpbackStep(rts);
		if(stat != 0)
		    return stat;
	    }
	}

	return 0;
    }

    public int computePumpbackStep(RunTimeStep rts)
    {
	if(activeOpSet == null)
	{
	    printMessage("ReservoirOp.computePumpbackStep: No active Operations Set is available");
	    return 1;
	}

	Storage stor = reservoirElement.getStorageFunction();

	double currElev = stor.getElevation(rts);

	// The zone comes from the current elevation; no zone means nothing is pumped and the status is
	// 0.
	StorageZone activeZone = activeOpSet.getActiveZone(currElev, rts);
	if(activeZone == null)
	    return 0;

	List activeRules = activeZone.getActiveRules(rts, null);
	int ndx, sz = activeRules.size();
	Object obj;
	PumpOpRule pump_rule;
	int stat, num_pump_rules = 0;
	// Only the first pump rule in the zone's active order is computed. Each further pump rule is
	// reported with a warning and skipped. A nonzero status from the computed rule is returned at
	// once.
	for(ndx = 0; ndx < sz; ++ndx)
	{
	    obj = activeRules.get(ndx);
	    if(obj instanceof PumpOpRule)
	    {
		++num_pump_rules;
		pump_rule = (PumpOpRule)obj;
		if(debugPump)
		    ((Element)reservoirElement).getSystem().
			    printLogMessage("active pump rule: " +
					    pump_rule.getName() + ", " +
					    rts.getHecTime().dateAndTime(4));
		if(num_pump_rules > 1)
		{
		    ((Element)reservoirElement).getSystem().
			printWarningMessage("More than one pump rule active "
					    + rts.getHecTime().dateAndTime(4));

		    ((Element)reservoirElement).getSystem().
			printWarningMessage(reservoirElement.getName()
					    + " " + pump_rule.getName()
					    + ", rule ignored");
		} else
		{
		    stat = pump_rule.computePumpbackStep(rts);
		    if(stat != 0)
			return stat;
		}
	    }
	}

	return 0;
    }

    public ConditionalBlock deleteConditionalBlock(ConditionalBlock rc)
    {
	if(rc == null)
	    return null;

	return deleteConditionalBlock(rc.getIndex());
    }

    public ConditionalBlock deleteConditionalBlock(int index)
    {
	ConditionalBlock rc;

	// Searches the top-level blocks in order. A top-level match is removed and returned. Each
	// non-matching block passed on the way is asked to delete a nested block with that index; this
	// method does not pass on the result of that call and returns null unless a top-level block
	// matched.
	int size = _conditionalBlockList.size();
	for(int i = 0; i < size; ++i)
	{
	    rc = (ConditionalBlock)_conditionalBlockList.get(i);
	    if(rc.getIndex() == index)
	    {
		_conditionalBlockList.remove(rc);
		return rc;
	    }
	    else
		rc.deleteConditionalBlock(index);
	}
	return null;
    }

    /**
       Create a new conditional block with the passed in name and add to list of
       reservoir conditional blocks
    */
    public ConditionalBlock createNewConditionalBlock(String name)
    {
	// The new block gets the next index, is appended, and takes this object as its parent.
	ConditionalBlock rc = new RssConditionalBlock(name);
	rc.setIndex(nextConditionalBlockIndex());
	_conditionalBlockList.add(rc);
	rc.setParent(this);
	return rc;
    }

    /**
       Adds an existing conditional block to this reservoir's list,
       giving it a new index
    */
    void addConditionablock(ConditionalBlock rc)
    {
	// Any index the block already had is replaced. An existing parent is kept; only a missing one
	// is set to this object.
	rc.setIndex(nextConditionalBlockIndex());
	_conditionalBlockList.add(rc);
	if(rc.getParent() == null)
	    rc.setParent(this);
    }

    /**
       get conditional block for this reservoir element's operations object
       with the blocks unique id
    */
    @Override
    public ConditionalBlock getConditionalBlock(int id)
    {
	ConditionalBlock rc;

	// Only top-level blocks are searched, by index; null entries are skipped.
	int size = _conditionalBlockList.size();
	for(int i = 0; i < size; ++i)
	{
	    rc = (ConditionalBlock)_conditionalBlockList.get(i);
	    if(rc != null && rc.getIndex() == id)
		return rc;
	}
	return null;
    }

    /**
       get conditional block for this reservoir element's operations object
       with the block's name
    */
    public ConditionalBlock getConditionalBlock(String name)
    {
	// The name match ignores case and returns the first top-level match; a null name returns null.
	if (name == null) return null; 
	ConditionalBlock rc;

	int size = _conditionalBlockList.size();
	for(int i = 0; i < size; ++i)
	{
	    rc = (ConditionalBlock)_conditionalBlockList.get(i);
	    if (rc != null && rc.getName().equalsIgnoreCase(name)) return rc;
	}
	return null;
    }

    public List<ConditionalBlock> getConditionalBlocks()
    {
	// Returns the field itself, so callers that add or remove blocks change this object's list
	// directly.
	return _conditionalBlockList;
    }

    /**
       @return the next conditional block index, when adding a new block
    */
    int nextConditionalBlockIndex()
    {
	// Post-increment: returns the current value, then advances it by one.
	return _nextConditionalBlockIndex++;
    }

    public Vector getRequiredTSRecordProxies(Vector proxies)
    {
	// A null vector is replaced by a new one. Without an active op set the vector is returned
	// unchanged. Otherwise each rule of the set adds its proxies, and the vector returned by each
	// call is kept for the next.
	if(proxies == null)
	    proxies = new Vector();

	if(activeOpSet == null)
	    return proxies;

	int ndx, sz;
	List activeRules = activeOpSet.getRules(null);
	sz = activeRules.size();
	OpRule or;
	for(ndx = 0; ndx < sz; ++ndx)
	{
	    or = (OpRule)activeRules.get(ndx);
	    proxies = or.getRequiredTSRecordProxies(proxies);
	}

	return proxies;
    }

  public double getGuideCurveStorage(RunTimeStep rts)
  {
    // Returns NEGATIVE_INFINITY when no op set is active. Otherwise it falls back from the guide
    // curve zone to the inactive zone, and then to the storage function's minimum storage. When a
    // zone is found, its elevation at this step is converted to storage.
    if(activeOpSet == null)
      return Double.NEGATIVE_INFINITY;

    StorageZone zone = activeOpSet.getGuideCurveZone();
    if(zone == null)
      zone = activeOpSet.getInactiveZone();

    if(zone == null)
      return reservoirElement.getStorageFunction().getMinStorage();

    double elev = zone.getElevation(rts, null);

    Storage storFunc = reservoirElement.getStorageFunction();
    double guideCurveStorage = storFunc.elevationToStorage(elev);

    return guideCurveStorage;
  }

  public double getInactiveStorage(RunTimeStep rts)
  {
    // Same fallbacks as getGuideCurveStorage, but starting at the inactive zone.
    if(activeOpSet == null)
      return Double.NEGATIVE_INFINITY;

    StorageZone zone = activeOpSet.getInactiveZone();

    if(zone == null)
      return reservoirElement.getStorageFunction().getMinStorage();

    double elev = zone.getElevation(rts, null);

    Storage storFunc = reservoirElement.getStorageFunction();
    double inactiveStor = storFunc.elevationToStorage(elev);

    return inactiveStor;
  }

  public void saveHotstartState(HotstartState state, int hotstartNumber)
  {
    // The child state is keyed by getName and this class's name. One is created and added on the
    // first save, and each save writes under hotstartNumber.
    HotstartState ohs = state.getChildState(getName(), this.getClass().getName());
    if (ohs == null)
    {
        ohs = new ResOpHotstartState(this);
        state.addChildState(ohs);
    }
    ohs.saveState(hotstartNumber);
  }

  public boolean restoreHotstartState(HotstartState state)
  {
    // Restore looks up the part of the display name after its last colon, so "Sys:Res A" becomes
    // "Res A"; a name with no colon is used whole. Returns false when no matching state exists.
    String id = getDisplayName();
    int colonId = id.lastIndexOf(":");
    if (colonId >= 0)
        id = id.substring(colonId + 1);
    ResOpHotstartState ros = (ResOpHotstartState)state.getChildState(id, this.getClass().getName());
    if (ros != null)
    {
        ros.setReservoirOp(this);
        return ros.restoreState();
    }
    return false;
  }

  public void saveFunctionState(int index)
  {
      _controller.saveFunctionState(index);
  }

  public void restoreFunctionState( int index)
  {
      _controller.restoreFunctionState(index);
  }

    public void deletDownstreamRulesForParent(int parentId, int rel_cntrl_id)
    {
	// Looks up the downstream control rule that the top controller holds for this parent and
	// release controller id; when there is none, nothing is deleted.
	DownstreamCntrlOpRule dcrule = _controller.getDownstreamRuleForParent(parentId, rel_cntrl_id);

	if(dcrule == null)
	    return;
	int dc_rule_id = dcrule.getIndex();

	// The rule may live in a nested controller, so its own controller is used both for the op set
	// references and for the final delete. References are removed from every op set before the
	// rule leaves that controller.
	OpController dcrule_cntrl = ((OpRule)dcrule).getController();

	//get operations sets
	Vector oSets = getOperationSets();
	if(oSets == null)
	{
	    return;
	}

	for(int i = 0; i < oSets.size(); ++i)
	{
	    OpSet eachOpSet = (OpSet)oSets.elementAt(i);
	    eachOpSet.removeAllRuleRef(dcrule_cntrl.getIndex(), dc_rule_id);
	}

	//RemoveDownstreamRule
	dcrule_cntrl.deleteRule(dc_rule_id);

	setModified(true);
    }

    public void deleteSystemHydropowerRulesForParent(int parentId)
    {
	// The top controller is searched first. When it has no match, every nested controller is
	// searched, and each match found is removed from all op sets and from its controller before
	// the method returns.
	SystemHydropowerOpRule sys_rule = _controller.getSystemHydropowerRuleForParent(parentId);

	if(sys_rule == null)
	{
	    Vector nestedControllers = new Vector();
	    _controller.getChildControllers(nestedControllers);

	    int ndx;
	    for(ndx = 0; ndx < nestedControllers.size(); ++ndx)
		if(nestedControllers.get(ndx) instanceof OpController)
		{
		    sys_rule = ((OpController)nestedControllers.get(ndx)).
			       getSystemHydropowerRuleForParent(parentId);
		    if(sys_rule == null)
			continue;

		    int sys_hydro_rule_id = sys_rule.getIndex();

		    OpController sys_hydro_cntrl = ((OpRule)sys_rule).getController();

		    //get operations sets
		    Vector oSets = getOperationSets();
		    if(oSets == null)
		    {
			return;
		    }

		    for(int i = 0; i < oSets.size(); ++i)
		    {
			OpSet eachOpSet = (OpSet)oSets.elementAt(i);
			eachOpSet.removeAllRuleRef(sys_hydro_cntrl.getIndex(), sys_hydro_rule_id);
		    }

		    //remove the rule from its controller
		    sys_hydro_cntrl.deleteRule(sys_hydro_rule_id);

		    setModified(true);
		}
	    return;
	}

	// The top controller matched: the same removal happens once, with references cleared from the
	// op sets first.
	int sys_hydro_rule_id = sys_rule.getIndex();

	OpController sys_hydro_cntrl = ((OpRule)sys_rule).getController();

	//get operations sets
	Vector oSets = getOperationSets();
	if(oSets == null)
	{
	    return;
	}

	for(int i = 0; i < oSets.size(); ++i)
	{
	    OpSet eachOpSet = (OpSet)oSets.elementAt(i);
	    eachOpSet.removeAllRuleRef(sys_hydro_cntrl.getIndex(), sys_hydro_rule_id);
	}

	//remove the rule from its controller
	sys_hydro_cntrl.deleteRule(sys_hydro_rule_id);

	setModified(true);
    }

    public void deleteTandemSysOpRulesForParent(int parentId)
    {
	// Only a tandem rule found through the top controller is removed; references are cleared from
	// every op set before the controller delete.
	TandemSysOpRule tan_rule = _controller.getTandemSysOpRuleForParent(parentId);

	if(tan_rule == null)
	    return;

	int tan_rule_id = tan_rule.getIndex();

	OpController tan_cntrl = ((OpRule)tan_rule).getController();

	//get operations sets
	Vector oSets = getOperationSets();
	if(oSets == null)
	{
	    return;
	}

	for(int i = 0; i < oSets.size(); ++i)
	{
	    OpSet eachOpSet = (OpSet)oSets.elementAt(i);
	    eachOpSet.removeAllRuleRef(tan_cntrl.getIndex(), tan_rule_id);
	}

	//remove the rule from its controller
	tan_cntrl.deleteRule(tan_rule_id);

	setModified(true);
    }

    public void loadSystemDownstreamRules()
    {
	if(reservoirElement == null)
	    return;

	// For each downstream control rule across all controllers, the system's downstream op at the
	// rule's control location is asked for the child rule with the same parent index. The op
	// rule's copyParentInto is called with that child. Missing ops or children are skipped, and
	// nothing happens without a reservoir element.
	RssSystem rssSys =  ((Element)reservoirElement).getSystem();

	Vector cntrlRules = getRules();
	int ndx3, sz3 = cntrlRules.size();
	OpRule controllerRule;
	DownstreamOp downstreamRs;
	DownstreamOpRule dnstrmChildRule;
	DownstreamCntrlOpRule dnstrmParentRule;
	for(ndx3 = 0; ndx3 < sz3; ++ndx3)
	{
	    controllerRule = (OpRule)cntrlRules.elementAt(ndx3);
	    if(controllerRule != null
	       && controllerRule instanceof DownstreamCntrlOpRule)
	    {
		dnstrmParentRule = (DownstreamCntrlOpRule)controllerRule;
		downstreamRs = rssSys.getDownstreamOp(dnstrmParentRule.
						 getDownstreamControlLocationID());
		if(downstreamRs != null)
		{
		    dnstrmChildRule = downstreamRs.getDownstreamOpRule(dnstrmParentRule.getParentRuleIndex());
		    if(dnstrmChildRule != null)
			dnstrmParentRule.copyParentInto(dnstrmChildRule);
		}
	    }
	}
    }

    public void loadSystemSystemHydropowerRules()
    {
	if(reservoirElement == null)
	    return;

	// Same pattern for system hydropower rules: the system rule found by the parent index is
	// passed to copyParentInto.
	RssSystem rssSys =  ((Element)reservoirElement).getSystem();

	Vector cntrlRules = getRules();
	int ndx3, sz3 = cntrlRules.size();
	OpRule controllerRule;
	SystemHydropowerRule sysHydroChildRule;
	SystemHydropowerOpRule hydroParentRule;
	for(ndx3 = 0; ndx3 < sz3; ++ndx3)
	{
	    controllerRule = (OpRule)cntrlRules.elementAt(ndx3);
	    if(controllerRule != null
	       && controllerRule instanceof SystemHydropowerOpRule)
	    {
		hydroParentRule = (SystemHydropowerOpRule)controllerRule;
		sysHydroChildRule = rssSys.getSystemHydropowerRule(hydroParentRule.getParentRuleIndex());
		if(sysHydroChildRule != null)
		    hydroParentRule.copyParentInto(sysHydroChildRule);
	    }
	}
    }

    public void storeSystemHydropowerRules()
    {
	if(reservoirElement == null)
	    return;
	RssSystem rssSys =  ((Element)reservoirElement).getSystem();

	Vector cntrlRules = getRules();
	int ndx3, sz3 = cntrlRules.size();
	OpRule controllerRule;
	SystemHydropowerRule sysHydroChildRule;
	SystemHydropowerOpRule hydroParentRule;
	for(ndx3 = 0; ndx3 < sz3; ++ndx3)
	{
	    controllerRule = (OpRule)cntrlRules.elementAt(ndx3);
	    if(controllerRule != null
	       && controllerRule instanceof SystemHydropowerOpRule)
	    {
		hydroParentRule = (SystemHydropowerOpRule)controllerRule;
		// Integer.MIN_VALUE marks a rule that is not yet linked to a system rule. For a linked
		// rule, the system rule's copyChildInto is called with this rule. For an unlinked rule, a
		// new system rule is created, pointed at this rule, and its index is stored as the parent
		// index.
		int parentIndx = hydroParentRule.getParentRuleIndex();
		//a rule without a system parent yet has no valid parent index
		if(parentIndx != Integer.MIN_VALUE)
		{
		    sysHydroChildRule =	rssSys.getSystemHydropowerRule(parentIndx);
		    sysHydroChildRule.copyChildInto(hydroParentRule);
		}
		else
		{
		    //do stuff for new rule
		    SystemHydropowerRule newRule = rssSys.createSystemHydropowerRule();
		    newRule.setSystemHydropowerOpRule(hydroParentRule);
		    hydroParentRule.setParentRuleIndex(newRule.getIndex());
		}
	    }
	}
    }

    public void storeTandemSysOpRules()
    {
	if(reservoirElement == null)
	    return;
	RssSystem rssSys =  ((Element)reservoirElement).getSystem();

	Vector cntrlRules = getRules();
	int ndx3, sz3 = cntrlRules.size();
	OpRule controllerRule;
	TandemOpParent tandemParent;
	TandemSysOpRule tandemRule;
	for(ndx3 = 0; ndx3 < sz3; ++ndx3)
	{
	    controllerRule = (OpRule)cntrlRules.elementAt(ndx3);
	    if(controllerRule != null
	       && controllerRule instanceof TandemSysOpRule)
	    {
		tandemRule = (TandemSysOpRule)controllerRule;
		// Same pattern for tandem rules: a linked rule is passed to its tandem parent's
		// copyChildInto; an unlinked rule has a parent created by the system from the rule.
		int parentIndx = tandemRule.getParentIndex();
		//a rule without a tandem parent yet has no valid parent index
		if(parentIndx != Integer.MIN_VALUE)
		{
		    tandemParent =	rssSys.getTandemOpParent(parentIndx);
		    tandemParent.copyChildInto(tandemRule);
		}
		else
		{
		    //do stuff for new rule
		    rssSys.createTandemOpParent(tandemRule);
		}
	    }
	}
    }

    public void storeSystemDownstreamRules()
    {
	if(reservoirElement == null)
	    return;

	RssSystem rssSys =  ((Element)reservoirElement).getSystem();

	Vector cntrlRules = getRules();
	int ndx3, sz3 = cntrlRules.size();
	OpRule controllerRule;
	DownstreamOp downstreamRs;
	DownstreamOpRule dnstrmChildRule;
	DownstreamCntrlOpRule dnstrmParentRule;
	for(ndx3 = 0; ndx3 < sz3; ++ndx3)
	{
	    controllerRule = (OpRule)cntrlRules.elementAt(ndx3);
	    if(controllerRule != null
	       && controllerRule instanceof DownstreamCntrlOpRule)
	    {
		dnstrmParentRule = (DownstreamCntrlOpRule)controllerRule;
		// getDownstreamOp is called here with an extra true argument. A rule with no parent index,
		// or whose child rule is not found, is added to the downstream op; otherwise the child's
		// copyChildInto is called with the rule.
		downstreamRs = rssSys.getDownstreamOp(dnstrmParentRule.
						 getDownstreamControlLocationID(), true);
		if(downstreamRs != null)
		{
		    int parentIndx = dnstrmParentRule.getParentRuleIndex();
		    dnstrmChildRule = null;
		    if(parentIndx != Integer.MIN_VALUE)
			dnstrmChildRule = downstreamRs.getDownstreamOpRule(parentIndx);
		    if(dnstrmChildRule == null)
			//add child rule to element in system
			downstreamRs.addRule(dnstrmParentRule);
		    else
			dnstrmChildRule.copyChildInto(dnstrmParentRule);
		}
	    }
	}
    }

    public int getNumDecisionSteps()
    {
	return numDecisionSteps;
    }

    @Override
    public boolean isRuleActive(OpRule targetRule, RunTimeStep rts)
    {
	// Checks membership by reference among the active rules of the zone at the current elevation,
	// read with getElevation rather than the previous one. Returns false when there is no op set
	// or no zone.
	if(activeOpSet == null)
	    return false;

	Storage stor = reservoirElement.getStorageFunction();

	double prevElev = stor.getElevation(rts);

	StorageZone activeZone = activeOpSet.getActiveZone(prevElev, rts);
	if(activeZone == null)
	    return false;

	int ndx, sz;
	List activeRules = activeZone.getActiveRules(rts, null);
	sz = activeRules.size();
	OpRule or;
	for(ndx = 0; ndx < sz; ++ndx)
	{
	    or = (OpRule)activeRules.get(ndx);
	    if(or == targetRule)
		return true;
	}

	return false;
    }

	/******************** WQ Related Methods ***********************************/
    //read the currently set control device flow for the current rule
    @Scriptable
    public double getWQControlDeviceFlow(RunTimeStep rts, OpRule rule, boolean usePreviousVal)
	{
		// Without a water control device on the release element, the sentinel
		// -3.4028234663852886E38 is returned and a warning is logged. With a device, the
		// controller's current minimum op value is used; if that equals the sentinel and
		// usePreviousVal is set, the previous parameter value replaces it.
		Element releaseElem = rule.getController().getReleaseElement();
		double rval = -3.4028234663852886E38;
		if (releaseElem.hasWaterControlDevice()) {
			OpController cntrlr = rule.getController();
			rval = cntrlr.getCurMinOpValue(rts).value;
			if (rval == -3.4028234663852886E38 && usePreviousVal) {
				rval = cntrlr.getPreviousParameterValue(rts);
			}
		} else {
			logger.atWarning().log("No Water Quality Control Device found for rule: "+rule.getName());
		}
		return rval;
	}


	//For the WQControlDevice connected to the rule, update the ratios with the input values
	@Scriptable
	public boolean setWQControlDeviceFlowRatios(double[] values, OpRule rule, double topLayerControlFlow)
	{
		// Each value becomes a fraction of topLayerControlFlow; for example, values {40, 60} with
		// 100 give {0.4, 0.6}. A top flow within 1e-6 of zero gives all zeros instead of a
		// division.
		double[] ratios = new double[values.length];

		if (Math.abs(topLayerControlFlow) > 1e-6) //avoid div by zero
		{
			for (int i=0; i<values.length; i++) {
				ratios[i] = values[i] / topLayerControlFlow;
			}
		}
		else {
			for (int i=0; i<values.length; i++) {
				ratios[i] = 0.0;
			}
		}
		boolean rval = false;
		// A non-null device from getWQControlDeviceFromRule means the run, water quality run,
		// geometry and subdomain all existed, which is why they are reached here without checks.
		// The result is true only when the subdomain's reservoir hydro object exists and receives
		// the ratios with the device id.
		WQControlDevice cd = getWQControlDeviceFromRule(rule);
		if (cd != null) {
			ReservoirElement resElem = getReservoirElement();
			RssRun run = ((Element)resElem).getSystem().getRssRun();
			RssWQGeometry geo = run.getWQRun().getRssWQGeometry();
			WQGeoSubDomain subdomain = geo.getWQSubdomain(resElem);
			WQResHydro ress = subdomain.getResHydro();
			if (ress != null) {
				ress.setTCDFlowRatios(ratios, cd.getId());
				rval = true;
			} else {
				logger.atWarning().log("No WQResHydro object found for WQ subdomain: "+subdomain.getName());
			}
		} else {
			logger.atWarning().log("No WQ Control Device found for rule: " + rule.getName() +
					" on release element: "+rule.getController().getReleaseElement().getName());
		}
		return rval;
	}

	/**
	 * Returns null unless the run, its water quality run, the geometry and this reservoir's
	 * subdomain all exist. Then it returns the first device whose release element id equals the
	 * index of the rule controller's release element.
	 */
	private WQControlDevice getWQControlDeviceFromRule(OpRule rule) {
		ReservoirElement resElem = getReservoirElement();
		RssSystem system = ((Element)resElem).getSystem();
		WQGeoSubDomain subdomain;
		RssRun run = system.getRssRun();
		if (run != null && run.getWQRun() != null && run.getWQRun().getRssWQGeometry() != null) {
			RssWQGeometry geo = run.getWQRun().getRssWQGeometry();
			subdomain = geo.getWQSubdomain(resElem);
			if (subdomain != null) {
				//find control device related to releaseElem of rules controller
				Element releaseElem = rule.getController().getReleaseElement();
				List<WQControlDevice> cds = subdomain.getWqControlDevices();
				for (WQControlDevice icd : cds) {
					WQControlDevice cd = icd;
					if (cd.getRssReleaseElemId() == releaseElem.getIndex()) {
						return cd;
					}
				}
			}
		}
		return null;
	}

    //returns a clone copy of the ReservoirOp, the controller and opsets are cloned
    //and pointed at the new copy
    @Override
    public synchronized Object clone()
    {
	try {
	    // super.clone gives a shallow copy. The controller, the op set table and the conditional
	    // blocks are then replaced by clones that point at resOp, while reservoirElement stays
	    // shared.
	    ReservoirOp resOp = (ReservoirOp)super.clone();
	    resOp.reservoirElement = reservoirElement; //share the reservoir element reference

	    resOp._controller = (OpController)_controller.clone();
	    resOp._controller.setElementOp(resOp);

	    resOp._opSetTable = new Hashtable<intContainer,OpSet>();
	    Enumeration enum1 = _opSetTable.keys();
	    intContainer id;
	    OpSet opSet;
	    while(enum1.hasMoreElements())
	    {
		id = (intContainer)enum1.nextElement();
		opSet = _opSetTable.get(id);
		opSet = (OpSet)opSet.clone();
		opSet.setElementOp(resOp);
		resOp._opSetTable.put(id, opSet);
	    }

	    resOp._nextControllerIndex = _nextControllerIndex;
	    resOp._nextOpSetIndex = _nextOpSetIndex;

	    // The clone receives the same key container object. setActiveOpSet then finds the clone's
	    // own op set under the active index.
	    resOp.activeOpSetKey = activeOpSetKey;
	    if(activeOpSet != null)
		resOp.setActiveOpSet(activeOpSet.getIndex());

	    resOp._nextConditionalBlockIndex = _nextConditionalBlockIndex;
	    // All blocks are cloned first, then reparented to the clone in a second pass.
	    resOp._conditionalBlockList = new Vector<ConditionalBlock>(_conditionalBlockList.size());
	    ConditionalBlock cb;
	    for(int ndx = 0; ndx < _conditionalBlockList.size(); ++ndx)
	    {
		cb = _conditionalBlockList.get(ndx);
		cb = cb.clone();
		resOp._conditionalBlockList.add(cb);
	    }
	    for(int ndx = 0; ndx < resOp._conditionalBlockList.size(); ++ndx)
	    {
		cb = resOp._conditionalBlockList.get(ndx);
		cb.setParent(resOp);
	    }
	    return resOp;
	} catch(CloneNotSupportedException cnse) {
	    // A clone failure returns null instead of throwing.
	    return null;
	}
    }

    public void clearTSProxyList()
    {
	if(_controller != null)
	    _controller.clearTSProxyList();
	if(activeOpSet != null)
	    activeOpSet.clearTSProxyList();
    }

    public void updateTSProxyList()
    {
	// Order: op set, controller, then each RssConditionalBlock among the top-level blocks; other
	// block types are skipped.
	if(activeOpSet != null)
	    activeOpSet.updateTSProxyList();
	if(_controller != null)
	    _controller.updateTSProxyList();
	for(int i = 0; i < _conditionalBlockList.size(); ++i)
	{
	    ConditionalBlock cb = (ConditionalBlock)_conditionalBlockList.get(i);
	    if(cb instanceof RssConditionalBlock)
		((RssConditionalBlock)cb).updateTSProxyList();
	}
    }

    public void getActiveTSRecordProxies(Vector proxies, int range)
    {
	// Nothing is added without an active op set. The op set's proxies go in first, then the
	// controller's, all into the same vector.
	if(activeOpSet == null)
	    return;
	activeOpSet.getActiveTSRecordProxies(proxies,
						     range);
	_controller.getActiveTSRecordProxies(proxies,
					     range);
    }

    public OpSet addDuplicateOpSet(int srcOpSetId, String newOpSetName)
    {
	OpSet newOpSet;

	// Returns null for a null name or an unknown source id. The clone is renamed and given a fresh
	// index, so it never replaces the source entry.
	if(newOpSetName == null)
	    return null;

	OpSet srcOpSet = _opSetTable.get(new intContainer(srcOpSetId));
	if(srcOpSet == null)
	    return null;

	newOpSet = (OpSet)srcOpSet.clone();
	newOpSet.setName(newOpSetName);
	int nextId = nextOpSetIndex();
	newOpSet.setIndex(nextId);
	_opSetTable.put(new intContainer(nextId), newOpSet);

	setModified(true);
	return newOpSet;
    }

    @Override
    public void printErrorMessage(String errorMessage)
    {
	// Messages go to the system when a reservoir element is attached, otherwise to standard
	// output; printMessage below does the same.
	if(reservoirElement != null)
	{
	    ((Element)reservoirElement).getSystem().printErrorMessage(errorMessage);
	} else
	    System.out.println(errorMessage);
    }

    @Override
    public void printMessage(String Message)
    {
	if(reservoirElement != null)
	{
	    ((Element)reservoirElement).getSystem().printMessage(Message);
	} else
	    System.out.println(Message);
    }

    /**
       hindcast operation step, only looks up the zone at the
       current reservoir elevation
    */
    public int computeHindcastStep(RunTimeStep rts)
    {
	double res_pr_elev;

	// Returns 1 without an active op set. Otherwise it looks up the zone at the current elevation,
	// not the previous one, and returns 0 without evaluating any rules.
	if(activeOpSet == null)
	{
	    printMessage("ReservoirOp.computeOperationStep: No active Operations Set is available");
	    return 1;
	}

	Storage stor = reservoirElement.getStorageFunction();

	res_pr_elev = stor.getElevation(rts);

	activeOpSet.getActiveZone(res_pr_elev, rts);

   	return 0;
    }

    public int testOperationStepOld(RunTimeStep rts, int pass, int noEvalFlags, OpRule callingRule)
    {
	// Same path as testOperationStep: previous elevation, zone set on the controller, evaluation
	// without a commit.
	Storage stor = reservoirElement.getStorageFunction();

	double prevElev = stor.getPreviousElevation(rts);

	return testOperationStep(rts, pass, noEvalFlags, callingRule, prevElev);
    }

    public int testOperationStepOld(RunTimeStep rts, int pass, int noEvalFlags,
				    OpRule callingRule, double previousElev)
    {
	if(activeOpSet == null)
	{
	    printMessage("ReservoirOp.testOperationStep: No active Operations Set is available");
	    return 1;
	}

	StorageZone activeZone = activeOpSet.getActiveZone(previousElev, rts);
	if(activeZone != null)
	    _controller.setZone(rts, activeZone);

	evalControllerDecision(rts, activeZone, pass, noEvalFlags, callingRule);
	return 0;
    }

    /**
       evaluates the controller decision for the passed in zone
       with no evaluation flags and no calling rule
    */
    void evalControllerDecision(RunTimeStep rts, StorageZone activeZone, int pass)
    {
	// Flags of 0 skip nothing, and a null calling rule means no rule is held back by the limit
	// type filter.
	evalControllerDecision(rts, activeZone, pass, 0, null);
    }

    @Override
	public void determinePhysicalLimits(OpController controller,
										RunTimeStep rts)
    {
        // Period-average steps integrate the releases through relIntegrFunc and return.
        // Instantaneous steps search for the elevation at which storageErrorFunc reaches zero.
        if(rts.isPerAvgTimeStep())
        {
			relIntegrFunc.integrate(controller, rts);
			return;
        }

        // setup must come first because it supplies both search bounds: the previous elevation and
        // the balance elevation. The root is sought by bisection between them.
        storageErrorFunc.setup(controller, rts);
        double minElev = storageErrorFunc.getPreviousElevation();
        double maxElev = storageErrorFunc.balanceElevation();

        //search the elevation between previous and balance elevation
        double elev = RmaMath.bisectRoot(storageErrorFunc, minElev, maxElev,
								  200, 1.e-4);

        if (Logger.canDebug("PriroVanOperations")) {
            System.out.println("ResOp Cap bisect search " + rts.dateTimeString() + ", " +
                elev + " " + controller.getDisplayName());
        }
        // An invalid root falls back to the balance elevation. Limits are then recalculated at
        // that elevation before they are distributed.
        if (!RMAConst.isValidValue(elev)) {
            elev = maxElev;
        }

		controller.recalcPhysicalLimitsInst(rts, elev);
		controller.distributePhysicalLimits(rts);
	}
    
    void evalControllerDecision(RunTimeStep rts, StorageZone activeZone, int pass,
				int noEvalFlags, OpRule callingRule)
    {
		// One pass without water accounting. With a default water account there are up to 10
		// passes, and they stop early when the account reports convergence at the start of a pass.
		int esteem = 1;
		WaterAccount resWaterAccount = null;
		boolean demand_change = false;
		boolean have_water_accounting = false;
		boolean gc_charged = false;
	
		if(reservoirElement.getDefaultWaterAccount() != null)
		{
			have_water_accounting = true;
			esteem = 10;
			resWaterAccount = reservoirElement.getDefaultWaterAccount();
			resWaterAccount.initEvalControllerDecision(rts,
								   reservoirElement);
		}
	
		int num_iters;
	
		for(num_iters = 0; num_iters < esteem; ++num_iters)
		{
			if(have_water_accounting)
			{
				if(resWaterAccount.evalConvergence(num_iters, demand_change))
					return;
				resWaterAccount.initializeWADemands(rts);
			}
	
			// Each pass applies the steps in a fixed order: init, physical limits, optional guide
			// curve save, release overrides, elevation overrides, then zone rules.
			_controller.initOperationStep(rts, pass);
	
			_controller.applyPhysicalLimits(rts, true);
	
			if(saveReleaseToGuideCurve)
				_controller.saveReleaseToGuideCurve(rts);
		
			_controller.applyReleaseOverrides(rts);
			if(elevationOverrideValues != null)
				_controller.applyElevationOverrides(rts, elevationOverrideValues);
	
			List activeRules = null;
			int ruleLimitType = 0;
			boolean limitTypeSet = false;
			// Once the calling rule is reached in the list, only later rules with its limit type
			// are applied. Rules ahead of it apply whatever their type, and the calling rule
			// itself is skipped. For example, with the order A, caller C, B, D: A always applies,
			// while B and D apply only if they share C's limit type.
			if(callingRule != null)
				ruleLimitType = callingRule.getRuleLimitType();
			// NOEVAL_RULES or a null zone skips every rule, leaving activeRules null for the guide
			// curve step.
			if(activeZone != null
			   && ((noEvalFlags & NOEVAL_RULES) == 0))
			{
				if(have_water_accounting)
					resWaterAccount.updateLosses(rts,
								 _controller.o[rts.step].value);
	
				activeRules = activeZone.getActiveRules(rts, null);
				int ndx, sz = activeRules.size();
				OpRule rule;
				for(ndx = 0; ndx < sz; ++ndx)
				{
					rule = (OpRule)activeRules.get(ndx);
					if(rule == callingRule)
					{
						limitTypeSet = true;
						continue;
					}
	
					//after the calling rule only rules of its limit type are applied
					if(limitTypeSet && ruleLimitType != rule.getRuleLimitType())
						continue;
	
					if(rule instanceof RateChangeLimitOpRule
					   && (noEvalFlags & NOEVAL_ROC) != 0)
						continue;
	
					if(rule instanceof RateChangeElevLimitOpRule
					   && (noEvalFlags & NOEVAL_ROC) != 0)
						continue;
	
					// Downstream control rules wait until pass 1, and tandem, system hydropower
					// and pump rules until pass 2. Water quality rules are never applied here;
					// applyWaterQualityRules handles them.
					if(rule instanceof DownstreamCntrlOpRule && pass <= 0)
						continue;
	
					//tandem, system hydropower and pumpback rules only apply from pass 2 on
					if(((rule instanceof TandemOpRule) ||
					    (rule instanceof SystemHydropowerOpRule) ||
						(rule instanceof PumpOpRule))
					   && pass <= 1)
						continue;
					if (rule instanceof WaterQualityOpRule)
						continue;
					// Power rules go through the power limit path; all other rules go through
					// applyRuleLimits2.
					if(rule.isPowerRule())
						_controller.applyPowerRuleLimits(rts, rule, pass);
					else
						_controller.applyRuleLimits2(rts, rule, pass);
				}
			}
	
			if(have_water_accounting && !resWaterAccount.inflowEvaled()) {
				resWaterAccount.updateCurrentVolume(rts);
			}

			// The value is captured before the guide curve step so that the increase that step
			// adds can be charged to the water account.
			double oceValue = _controller.o[rts.step].value;

			if((noEvalFlags & NOEVAL_GC) == 0)
			{
				_controller.computeGCOperationStep(rts, activeRules);
	
				if(have_water_accounting)
				{
					// A difference above 0.01 is charged; otherwise zero is charged. A gap above
					// 0.01 between that difference and the account's total guide curve demand
					// marks a demand change for the next convergence test.
					double dnstrm_cntrl_dmnds = _controller.n[rts.step].value - oceValue;
					double wadv_gc_op_dmnds = resWaterAccount.getTotalGCOpDemand();
					if(dnstrm_cntrl_dmnds > 0.01)
					{
						gc_charged = true;
						resWaterAccount.updateCharges(rts, dnstrm_cntrl_dmnds);
					} else
					{
						gc_charged = false;
						resWaterAccount.updateCharges(rts, 0.0);
					}
					if(Math.abs(wadv_gc_op_dmnds - dnstrm_cntrl_dmnds) > 0.01)
						demand_change = true;
					else
						demand_change = false;
				}
			}
	
			if(have_water_accounting)
			{
				// Inflow is redistributed on every pass after the first, and on the first pass
				// only when nothing was charged.
				if(num_iters > 0
				   || (num_iters == 0 && !gc_charged))
					resWaterAccount.redistributeInflow(rts);
	
				//update volumes on the last iteration if excess inflow remains
				if(num_iters == 9 && Math.abs(resWaterAccount.getResExcessInflowVol()) > 0.01)
					resWaterAccount.updateVolumes(rts);
			}
		}
    }

    //zone boundary decision: applies the zone operation of the passed in
    //decision zone (or the top zone if none) before the rules of the
    //active zone, then computes the zone operation step
    int evalZBDecision(RunTimeStep rts, StorageZone activeZone, int pass, StorageZone zb_dcn_zn)
    {
	    // Uses the same pass scheme as evalControllerDecision, with up to 10 passes under water
	    // accounting, and returns 0 on every path.
	    int esteem = 1;
	    WaterAccount resWaterAccount = null;
	    boolean demand_change = false;
	    boolean have_water_accounting = false;

	    if(reservoirElement.getDefaultWaterAccount() != null)
	    {
		have_water_accounting = true;
		esteem = 10;
		resWaterAccount = reservoirElement.getDefaultWaterAccount();
		resWaterAccount.initEvalControllerDecision(rts,
							   reservoirElement);
	    }

	    int num_iters;

	    for(num_iters = 0; num_iters < esteem; ++num_iters)
	    {
		if(have_water_accounting)
		{
		    if(resWaterAccount.evalConvergence(num_iters, demand_change))
			return 0;
		    resWaterAccount.initializeWADemands(rts);
		}

		_controller.initOperationStep(rts, pass);

		_controller.applyPhysicalLimits(rts, true);

		// oce is read right after the physical limits, before any overrides, and feeds both the
		// water account losses and the later demand sum.
		double oce = _controller.o[rts.step].value;

		if(have_water_accounting)
		    resWaterAccount.updateLosses(rts, oce);

		_controller.applyReleaseOverrides(rts);
		if(elevationOverrideValues != null)
		    _controller.applyElevationOverrides(rts, elevationOverrideValues);

		List activeRules = null;

		// The zone operation comes from zb_dcn_zn, or from the top zone when it is null. Then
		// every active rule of activeZone except water quality rules is applied, with no pass,
		// flag or calling rule filtering.
		StorageZone zone = zb_dcn_zn;
	   	if(zone == null)
	 	   zone = activeOpSet.getTopZone();

		double op = _controller.applyZoneOperation(rts, zone);

		if(activeZone != null)
		{
		    activeRules = activeZone.getActiveRules(rts, null);
		    int ndx, sz = activeRules.size();
		    OpRule rule;
		    for(ndx = 0; ndx < sz; ++ndx)
		    {
			rule = (OpRule)activeRules.get(ndx);

			if(rule instanceof WaterQualityOpRule)
				continue;
	       		if(rule.isPowerRule()) {
				_controller.applyPowerRuleLimits(rts, rule, pass);
			} else {
				_controller.applyRuleLimits2(rts, rule, pass);
			}
		    }
		}

		if(have_water_accounting && !resWaterAccount.inflowEvaled())
		    resWaterAccount.updateCurrentVolume(rts);

		// The op value from applyZoneOperation is passed together with zb_dcn_zn as it was given.
		_controller.computeZoneOperationStep(rts, zb_dcn_zn, op);

		if(have_water_accounting)
		{
		    // The change in demand uses a 0.01 tolerance, but the charge is the full difference
		    // with no floor. Redistribution happens only after the first pass.
		    double wadv_oce = resWaterAccount.sumWADemands(rts, oce);

			double dnstrm_cntrl_oce = _controller.o[rts.step].value - wadv_oce;
			double wadv_gw_dmnds = resWaterAccount.getTotalGCOpDemand();

			if(Math.abs(wadv_gw_dmnds - dnstrm_cntrl_oce) > 0.01)
			    demand_change = true;
			else
			    demand_change = false;

			resWaterAccount.updateCharges(rts, dnstrm_cntrl_oce);

			if(num_iters > 0)
			    resWaterAccount.redistributeInflow(rts);
		}

	    }
	    return 0;
    }


    /**
       Applies the active water quality rules of the zone and sets the
       elevation of each continuous intake control device from the
       limits of its rules.
    */
    void applyWaterQualityRules(RunTimeStep rts, StorageZone activeZone,
				int pass)
    {
	int ndx, sz;
	if(activeZone != null)
	{
	    List activeRules = activeZone.getActiveRules(rts, null);
	    sz = activeRules.size();
	    OpRule rule;
	    for(ndx = 0; ndx < sz; ++ndx)
	    {
		rule = (OpRule)activeRules.get(ndx);
		// Water quality rules are evaluated only from pass 2 onward; on earlier passes nothing in
		// this method has any effect.
		if(rule instanceof WaterQualityOpRule && pass > 1) {
		    ((WaterQualityOpRule)rule).evaluateRule(rts, pass);
		}
	    }

	    //handle reset of continuous intake sites here...
	    List wcdList = reservoirElement.getWaterControlDevicesOnRes();
	    // For each continuous intake device, the range is widened to the lowest minimum and the
	    // highest maximum of the water quality rules tied to it. For example, rules with ranges
	    // [10, 20] and [15, 30] give 10 and 30.
	    for (Object o : wcdList) {
		WaterControlDevice wcd = (WaterControlDevice)o;
		if(wcd instanceof ContinuousIntakeControlDevice) {
		    ContinuousIntakeControlDevice cicc =
			 (ContinuousIntakeControlDevice)wcd;
		    double minVal = Double.MAX_VALUE;
		    double maxVal = -Double.MAX_VALUE;
		    for(ndx = 0; ndx < sz; ++ndx)
		    {
			rule = (OpRule)activeRules.get(ndx);
			if(rule instanceof  WaterQualityOpRule && pass > 1)
			{
			    WaterQualityOpRule wqRule =  (WaterQualityOpRule)rule;
			    if(wqRule.getWaterControlDevice().getIndex() == cicc.getIndex())
			    {
				WQOpValue baseOpValue = wqRule.getWQOpValue();
				minVal = Math.min(minVal, baseOpValue.getMinValue());
				maxVal = Math.max(maxVal, baseOpValue.getMaxValue());
			    }
			}
		    }

		    // The first rule tied to the device decides the value: top of pool takes the maximum,
		    // any other release type takes the minimum. That value is set on both the rule and the
		    // device, and the search stops. With no tied rule, the device is left untouched.
		    for(ndx = 0; ndx < sz; ++ndx)
		    {
			rule = (OpRule)activeRules.get(ndx);
			if(rule instanceof  WaterQualityOpRule && pass > 1)
			{
			    WaterQualityOpRule wqRule =  (WaterQualityOpRule)rule;
			    if(wqRule.getWaterControlDevice().getIndex() != cicc.getIndex())
				continue;
			    //found rule, set a value and get out
			    boolean top = (wqRule.getReleaseType() == WaterQualityOpReleaseType.TOP_OF_POOL);
			    double opVal = (top) ? maxVal : minVal;
	    		    wqRule.setWQControlDeviceElev(opVal);
			    cicc.setElevArray(rts, opVal);
			    break;
			}
		    }
		}
	    }
	}
    }

    /**
       Projects the reservoir elevation forward over the projection hours of
       the active op set using the current controller release and the net
       inflows, and returns the maximum projected elevation.
    */
    double getProjectedElev(RunTimeStep rts, double curResElev,
			    StorageZone currentZone, int pass)
    {
	double res_max_elev;

	// Index 0 holds the starting elevation and its storage, and also seeds the running maximum.
	projectedElevations[0] = curResElev;
	double avgOutflow = _controller.n[rts.step].value;
	Storage stor = reservoirElement.getStorageFunction();
	projectedStorages[0] = stor.elevationToStorage(projectedElevations[0]);
	res_max_elev = projectedElevations[0];
	int step = rts.getTimeStepSeconds();
	int hrsProjElev = activeOpSet.getCompProjElevHours();
	// Integer division: 24 hours with 3600 s steps gives 24 projection steps, and 5 hours with
	// 7200 s gives 2. The arrays hold one more point for the start.
	int numCompSteps = (hrsProjElev * 60 * 60) / step;
	int ind;
	int currStep = rts.step - 1;
	double[] inflows = stor.getNetInflowArray();
	for(ind = 1; ind <= numCompSteps; ++ind)
	{
	    // Step ind reads the inflow at rts.step - 1 + ind, clamped to the range 0 to
	    // getTotalNumSteps, so ind 1 reads the current step.
	    int inflowNdx = currStep + ind;
	    if(inflowNdx < 0)
		inflowNdx = 0;
	    if(inflowNdx > rts.getTotalNumSteps())
		inflowNdx = rts.getTotalNumSteps();
	    double prjInflow = inflows[inflowNdx];
	    // Each storage adds (inflow - avgOutflow) × step seconds / DSDT_TO_Q to the one before it,
	    // with avgOutflow fixed for the whole horizon. The largest elevation, the start included,
	    // is returned.
	    projectedStorages[ind] = projectedStorages[ind - 1] + ((prjInflow - avgOutflow) *
								   step) / Storage.DSDT_TO_Q;
	    projectedElevations[ind] = stor.storageToElevation(projectedStorages[ind]);
	    res_max_elev = Math.max(res_max_elev, projectedElevations[ind]);
	}
	return res_max_elev;
    }

    public boolean initializeCompute(RunTimeWindow rtw)
    {
	// Returns false without an active op set, or when the set fails to initialize, has no release
	// allocation, or fails validation. Each allocation failure is reported through the system.
	if(activeOpSet == null)
	    return false;

	if(!activeOpSet.initializeCompute(rtw))
	    return false;

	//validate alloc at each opset...
	ReleaseAllocationObject alloc = activeOpSet.getReleaseAllocationObject();

	if(alloc == null)
	{
	    ((Element)reservoirElement).getSystem().
		printErrorMessage("No Release Allocation " +
				  "defined for time step. " +
				  "Verify an Allocation Set " +
				  "is defined in the \n" +
				  "Reservoir Editor's Operation's Tab" + "'s " +
							  "Rel. Alloc. Tab.");
	    return false;
	}
	try
	{
	    // A VerifyError from validate is caught and reported, and false is returned instead of the
	    // error propagating.
	    alloc.validate();
	} catch (VerifyError ve)
	{
	    ((Element)reservoirElement).getSystem().
		printErrorMessage("Invalid Release Allocation Set: " + ve.getMessage());
	    return false;
	}

	// Overrides are looked up by the name of the pool elevation record. When the run has no
	// overrides, the field keeps whatever value it already held.
	ReleaseOverrides rco = ((Element)reservoirElement).getSystem().getRssRun().getElevationOverrides();
	if(rco != null)
	{
	    TSRecordProxy tsrp = ((RssTSLocationObject)reservoirElement.getStorageFunction()).getTSRecordProxy(RssModelVariableConstants.VID_POOL_ELEV);
	    if(tsrp != null)
		elevationOverrideValues = rco.getReleaseValues(tsrp.getName());
	}

	//need children control allocations to flush out child
	//allocation references
	List conditionalBlockList = new ArrayList();
	// Conditional block references are gathered from every zone of the active set.
	List zoneVector = activeOpSet.getZoneVector();
	for (int aC = 0; zoneVector != null && aC < zoneVector.size(); ++aC) {
	    StorageZone zone = (StorageZone)zoneVector.get(aC);
	    List condBlockList = zone.getConditionalBlockRefs(null);
	    conditionalBlockList.addAll(condBlockList);
	}

	ReleaseAllocationObject ao = activeOpSet.getReleaseAllocationObject();
	ao.setParent(this);
	ao.updateParentData();
	// The map lets each distinct block be reparented and initialized once even when several zones
	// reference it. The first block that fails initialization returns false.
	if(conditionalBlockList.size() > 0) //there are control allocation references
	{
	    Map cbuObjList = new HashMap();
	    ConditionalBlock cbu;
	    for(int i = 0; i < conditionalBlockList.size(); ++i)
	    {
		cbu = ((ConditionalBlockRef)conditionalBlockList.get(i)).
		      getConditionalBlock();
		if(cbu != null && cbuObjList.get(cbu) == null)
		{
		    cbuObjList.put(cbu, cbu);
		    cbu.setParent(this);
		    
		    if(!cbu.initializeCompute(rtw))
				return(false);
		}
	    }
	}

	// The rules, debug flag, helpers and projection arrays set here are the per-run state that
	// evaluateRuleLimits, computePumpbackStep, determinePhysicalLimits and getProjectedElev read.
	rules = activeOpSet.getRules(null);

	debugPump = Boolean.getBoolean("RS_DEBUGPUMP");
	storageErrorFunc = new ReservoirOp$StorageErrorFunc(this);
	relIntegrFunc = new ReservoirOp$RelIntegrFunc(this);
	if(activeOpSet.computingProjectedElevation())
	{
	    int step = rtw.getTimeStepSeconds();
	    int hrsProjElev = activeOpSet.getCompProjElevHours();
	    // For example, 24 hours at 3600 s gives 25 points: the start plus 24 steps.
	    int numCompPts = ((hrsProjElev * 60 * 60) / step) + 1;
	    projectedElevations = new double[numCompPts];
	    projectedStorages = new double[numCompPts];
	} else
	{
	    projectedElevations = null;
	    projectedStorages = null;
	}
	
	RssComputeOptions rco2 = ((Element)reservoirElement).getSystem().getComputeOptions();
	if(rco2 != null) {
		saveReleaseToGuideCurve = rco2.saveReleaseToGuideCurve();
	}
	
	// Continuous intake devices are reinitialized last, and the controller's own initialization
	// result becomes the result of this method.
	List wcdList = reservoirElement.getWaterControlDevicesOnRes();
	for (Object o : wcdList) {
	    WaterControlDevice wcd = (WaterControlDevice)o;
	    if(wcd instanceof ContinuousIntakeControlDevice) {
		((ContinuousIntakeControlDevice)wcd).initializeCompute();
	    }
	}
	
	return _controller.initializeCompute(rtw);
    }

    public boolean initForPostProcessing(RunTimeWindow rtw)
	{
		// Repeats the run setup of initializeCompute without allocation validation, conditional
		// block initialization or device initialization, and finishes with the controller's
		// post-processing setup. It requires an active op set.
		ReleaseOverrides rco = ((Element)reservoirElement).getSystem().getRssRun().getElevationOverrides();
		if(rco != null)
		{
			TSRecordProxy tsrp = ((RssTSLocationObject)reservoirElement.getStorageFunction()).getTSRecordProxy(RssModelVariableConstants.VID_POOL_ELEV);
			if(tsrp != null)
				elevationOverrideValues = rco.getReleaseValues(tsrp.getName());
		}
		
		List conditionalBlockList = new ArrayList();
		List zoneVector = activeOpSet.getZoneVector();
		for (int aC = 0; zoneVector != null && aC < zoneVector.size(); ++aC) 
		{
			StorageZone zone = (StorageZone)zoneVector.get(aC);
			List condBlockList = zone.getConditionalBlockRefs(null);
			conditionalBlockList.addAll(condBlockList);
		}

		rules = activeOpSet.getRules(null);
		debugPump = Boolean.getBoolean("RS_DEBUGPUMP");
		storageErrorFunc = new ReservoirOp$StorageErrorFunc(this);
		relIntegrFunc = new ReservoirOp$RelIntegrFunc(this);
		
		if ( activeOpSet.computingProjectedElevation() )
		{
			int step = rtw.getTimeStepSeconds();
			int hrsProjElev = activeOpSet.getCompProjElevHours();
			int numCompPts = ((hrsProjElev * 60 * 60) / step) + 1;
			projectedElevations = new double[numCompPts];
			projectedStorages = new double[numCompPts];
		} 
		else
		{
			projectedElevations = null;
			projectedStorages = null;
		}
		
		RssComputeOptions rco2 = ((Element)reservoirElement).getSystem().getComputeOptions();
		if(rco2 != null) {
			saveReleaseToGuideCurve = rco2.saveReleaseToGuideCurve();
		}
		
		return _controller.initForPostProcessing(rtw);
	}
	
  /*
    This method sets the active opSet and the key value which the opSet is hashed by
    in the opSetTable; if no opSet has the key, the active opSet is set to null.
    The activeOpSetKey is reused to avoid unwanted object creation
  */
  public void setActiveOpSet(int opSet_key)
  {
      // The key field is transient, so it can be null, for example after deserialization, and is
      // recreated here.
      if(activeOpSetKey == null)
	  activeOpSetKey = new intContainer();
      activeOpSetKey.value = opSet_key;
      // An unknown key leaves activeOpSet null, and that null is passed on to the controller.
      activeOpSet = _opSetTable.get(activeOpSetKey);

      _controller.setActiveOperations(activeOpSet);
  }

  /**
     return the active opSet object
  */
  @Override
  public OpSet getActiveOpSet()
  {
      return activeOpSet;
  }

    public List getActiveRules(RunTimeStep rts, List rules)
	{
	Storage stor = reservoirElement.getStorageFunction();
	double prevElev = stor.getPreviousElevation(rts);
	return getActiveRules(rts, prevElev, rules);
    }

    public List getActiveRules(RunTimeStep rts, double prevElev, List rules)
    {
	// A null list is replaced by a new one. The active rules of the zone at prevElev are appended,
	// and with no zone the list is returned unchanged. An active op set is required.
	if(rules == null)
	    rules = new ArrayList();

	StorageZone activeZone = activeOpSet.getActiveZone(prevElev, rts);
	if(activeZone != null)
	    activeZone.getActiveRules(rts, rules);

	return rules;
    }

    public List getActiveRules(RunTimeStep rts, double prevElev, StorageZone activeZone, List rules)
    {
	if(rules == null) {
	    rules = new ArrayList();
	}

	if(activeZone != null) {
	    // The given zone's zone boundary rule goes first, followed by the rules of the zone found
	    // at prevElev, which need not be the same zone.
	    rules.add(activeZone.getZBOpRule());
	}

	return getActiveRules(rts, prevElev, rules);
    }

    public void setReservoirElement(ReservoirElement res)
    {
	// The controller is re-pointed at this object, renamed after the element, and its tree is
	// updated from the element.
	reservoirElement = res;
	_controller.setElementOp(this);
	_controller.setName(reservoirElement.getName());
	_controller.updateControllerTree(res);
    }

    /**
       request that each opset delete its references to the controller
       with the passed in index
    */
    @Override
    public void deleteControllerReferences(int cntrlIndex)
    {
	Enumeration enum1 = _opSetTable.elements();
	OpSet opset;
	while (enum1.hasMoreElements())
	{
	    opset = (OpSet)enum1.nextElement();
	    opset.deleteControllerReferences(cntrlIndex);
	}
    }

    /**
       remove one rule from controller and remove all references to this rule
       from operation sets and conditional blocks
    */
    @Override
    public void deleteOpRule(OpRule deleteRule)
    {
	if(deleteRule == null)
	    return;

	// Plain downstream rules, meaning DownstreamOpRule but not DownstreamCntrlOpRule, skip this
	// block. All other rules lose their references in every op set first, then leave their
	// controller.
	if(!(deleteRule instanceof DownstreamOpRule)
	   || deleteRule instanceof DownstreamCntrlOpRule)
	{
	    int ruleId = deleteRule.getIndex();

	    //get operations sets
	    Vector oSets = getOperationSets();
	    if(oSets == null)
	    {
		return;
	    }

	    OpController deleteRuleCntrl = deleteRule.getController();

	    for(int i = 0; i < oSets.size(); ++i)
	    {
		OpSet eachOpSet = (OpSet)oSets.elementAt(i);
		eachOpSet.removeAllRuleRef(deleteRuleCntrl.getIndex(), ruleId);
	    }

	    //remove the rule from its controller
	    deleteRuleCntrl.deleteRule(ruleId);
	}

	// References to the rule are removed from the conditionals of every top-level block.
	for(int ndx = 0; ndx < _conditionalBlockList.size(); ++ndx)
	{
	    ConditionalBlock cbu = (ConditionalBlock)_conditionalBlockList.get(ndx);
	    List bl = cbu.getConditionals();
	    for(int ndx2 = 0; ndx2 < bl.size(); ++ndx2)
	    {
		Conditional bcr = (Conditional)bl.get(ndx2);
		bcr.removeCondtionalObject(deleteRule);
	    }
	}

		// Downstream rules are also deleted on the system, keyed by the control location id and
		// the rule index; control rules use their parent rule index instead.
		if( deleteRule instanceof DownstreamOpRule )
		{
			int ruleNumber = deleteRule.getIndex();

			if( deleteRule instanceof DownstreamCntrlOpRule )
				ruleNumber = ((DownstreamCntrlOpRule)deleteRule).getParentRuleIndex();

			int id = ((DownstreamOpRule)deleteRule).getDownstreamControlLocationID();
			RssSystem system = ((Element)getReservoirElement()).getSystem();
			system.deleteDownstreamOpRule( id, ruleNumber );
		}
    }

  /**
     get a reference to the reservoir object this operations belongs to
     */
    public ReservoirElement getReservoirElement()
    {
	return reservoirElement;
    }

    public void getDownstreamRuleNodes(int opSetID, Hashtable eList)
    {
	//activeOpSetKey assignment for getOperationSet call
	if(activeOpSetKey == null)
	    activeOpSetKey = new intContainer();
	// The id is written into the shared activeOpSetKey container, while activeOpSet itself is not
	// changed. An unknown id leaves eList untouched. The other per-op-set getters below follow the
	// same pattern.
	activeOpSetKey.value = opSetID;
	OpSet opSet = _opSetTable.get(activeOpSetKey);
	if(opSet != null)
	    opSet.getDownstreamRuleNodes(eList);
    }

    public void getStorageZones(int opSetID, List<StorageZone> zoneList)
    {
	//activeOpSetKey assignment for getOperationSet call
	if(activeOpSetKey == null)
	    activeOpSetKey = new intContainer();
	activeOpSetKey.value = opSetID;
	OpSet opSet = _opSetTable.get(activeOpSetKey);
	if(opSet != null)
	    opSet.getStorageZones(zoneList);
    }

    @Override
    public Vector getRules()
    {
	int ndx, sz;

	// Rules of the top controller come first, then those of each child controller, all collected
	// into one new vector.
	Vector cntrls = getControllers();
	Vector ops = new Vector();
	sz = cntrls.size();
	OpController oc;
	for(ndx = 0; ndx < sz; ++ndx)
	{
	    oc = (OpController)cntrls.elementAt(ndx);
	    oc.getRules(ops);
	}
	return ops;
    }

    /**
       implementation of ElementOp interface method
    */
    public void getRules(int opSetID, List<OpRule> rules)
    {
	//activeOpSetKey assignment for getOperationSet call
	if(activeOpSetKey == null)
	    activeOpSetKey = new intContainer();
	activeOpSetKey.value = opSetID;
	OpSet opSet = _opSetTable.get(activeOpSetKey);
	if(opSet != null)
	    opSet.getRules(rules);
    }

    /**
       implementation of ElementOp interface method
    */
     public void getDownstreamRules(int opSetID, List rules)
    {
	//activeOpSetKey assignment for getOperationSet call
	if(activeOpSetKey == null)
	    activeOpSetKey = new intContainer();
	activeOpSetKey.value = opSetID;
	OpSet opSet = _opSetTable.get(activeOpSetKey);
	if(opSet != null)
	    opSet.getDownstreamRules(rules);
    }

    /**
       implementation of ElementOp interface method
    */
    public void getSystemHydropowerOpRules(int opSetID, ArrayList rules)
    {
	//activeOpSetKey assignment for getOperationSet call
	if(activeOpSetKey == null)
	    activeOpSetKey = new intContainer();
	activeOpSetKey.value = opSetID;
	OpSet opSet = _opSetTable.get(activeOpSetKey);
	if(opSet != null)
	    opSet.getSystemHydropowerOpRules(rules);
    }

    /**
       asks the opset with the passed in id if it has downstream goals
    */
    public boolean hasDownstreamGoals(int opSetID)
    {
	//activeOpSetKey assignment for getOperationSet call
	if(activeOpSetKey == null)
	    activeOpSetKey = new intContainer();
	activeOpSetKey.value = opSetID;
	OpSet opSet = _opSetTable.get(activeOpSetKey);
	if(opSet == null)
	    return false;
	else
	    return opSet.hasDownstreamGoals();
    }

    //checks if an OpSet exist on this ReservoirOp
    public boolean doesOpSetExist(String opSetName)
    {
	// A null or empty name gives false; otherwise names are compared ignoring case.
	if(opSetName == null || opSetName.equals(""))
	    return false;

	Enumeration enum1 = _opSetTable.elements();
	OpSet eachOpSet;
	while(enum1.hasMoreElements())
	{
	    eachOpSet = (OpSet)enum1.nextElement();
	    if(eachOpSet.getName().equalsIgnoreCase(opSetName))
		return true;
	}
	return false;
    }

public OpSet addNewOpSet(String opSetName)
{
    // The new set gets the next index, is stored under that index, and marks this object modified.
    OpSet opSet = new OpSet(this, opSetName);
    int nextOpSetID = nextOpSetIndex();
    opSet.setIndex(nextOpSetID);
    _opSetTable.put(new intContainer(nextOpSetID), opSet);

    setModified(true);
    return opSet;
}

    public void removeOpSet(int opSet_key)
    {
	_opSetTable.remove(new intContainer(opSet_key));
	// Marks this object modified even when no set had that index.
	setModified(true);
    }

    public void removeOpSet(OpSet delete_opSet)
    {
	if(delete_opSet == null)
	    return;

	_opSetTable.remove(new intContainer(delete_opSet.getIndex()));
	setModified(true);
    }

  /**
     load data from disk if the data is out of date or was never loaded successfully
     if the data had been previously loaded and not out of date do nothing.
  */
  @Override
  public boolean loadData()
  {
      // Returns at once when the data is loaded and not out of date.
      if(_loaded && !_outOfDateData)
	  return _loaded;

      // copyInto runs only when the loader returns a ReservoirOp. super.loadData then decides
      // whether _loaded is set. The controller and op sets are re-pointed at this object either
      // way, and the modified flag that copyInto raised is cleared at the end.
      Object obj = _dataList.loadObject(this);
      if(obj != null && obj instanceof ReservoirOp) {
	  ReservoirOp resOp = (ReservoirOp)obj;
	  copyInto(resOp);
      }
      if(super.loadData())
	  _loaded = true;
      //now also set the controller's element object
      _controller.setElementOp(this);
      _controller.resetChildOwnership();
      //for each operations set set the element op too
      Enumeration enum1 = _opSetTable.elements();
      OpSet opSet;
      while(enum1.hasMoreElements())
      {
	  opSet = (OpSet)enum1.nextElement();
	  opSet.setElementOp(this);
      }
      setModified(false);
      return _loaded;
  }

    /**
       copy passed in resOp into this object
    */
    public void copyInto(ReservoirOp resOp)
    {
	// Copying into itself only marks this object modified.
	if(resOp == this)
	{
	    setModified(true);
	    return;
	}

        // The controller, op sets and conditional blocks are deep copied as clones owned by this
        // object, while the counters are copied as values.
        _controller = (OpController)resOp._controller.clone();
	_controller.setElementOp(this);

	_opSetTable = new Hashtable<intContainer,OpSet>();
        Enumeration enum1 = resOp._opSetTable.keys();

        intContainer id;
        OpSet opSet;
        while(enum1.hasMoreElements())
        {
            id = (intContainer)enum1.nextElement();
            opSet = resOp._opSetTable.get(id);
            opSet = (OpSet)opSet.clone();
            opSet.setElementOp(this);
            _opSetTable.put(id, opSet);
        }

        _nextControllerIndex = resOp._nextControllerIndex;
        _nextOpSetIndex = resOp._nextOpSetIndex;

	// A release allocation that refers to a conditional block gets a clone of that block and this
	// object as its parent, so the copy does not share the block with resOp.
	enum1 = _opSetTable.elements();
	while(enum1.hasMoreElements()) {
	    opSet = (OpSet)enum1.nextElement();
	    ReleaseAllocationObject rao = opSet.getReleaseAllocationObject();
	    if(rao instanceof ReleaseAllocationConditionalBlockRef) {
		ReleaseAllocationConditionalBlockRef rao2 = (ReleaseAllocationConditionalBlockRef)rao;
		ConditionalBlock conBlock = rao2.getConditionalBlock();
		ConditionalBlock clonedCB = (ConditionalBlock)conBlock.clone();
		rao2.setConditionaBlock(clonedCB);
		rao2.setParent(this);
	    }
	}

        // The active set is reselected by index from the copied table before the conditional
        // blocks are copied.
        if(resOp.activeOpSet != null)
	    setActiveOpSet(resOp.activeOpSet.getIndex());

        _nextConditionalBlockIndex = resOp._nextConditionalBlockIndex;
        _conditionalBlockList = new Vector<ConditionalBlock>(resOp._conditionalBlockList.size());
        ConditionalBlock cb;
        for(int ndx = 0; ndx < resOp._conditionalBlockList.size(); ++ndx)
        {
            cb = resOp._conditionalBlockList.get(ndx);
            cb = cb.clone();
            _conditionalBlockList.add(cb);
        }

        for(int ndx = 0; ndx < _conditionalBlockList.size(); ++ndx)
        {
            cb = _conditionalBlockList.get(ndx);
            cb.setParent(this);
        }

        setModified(true);
    }

    /**
       Get reference to top OpController for this ReservoirOp
    */
    @Override
    public OpController getController()
    {
	return _controller;
    }

    /**
       return all of the controller with in this res op
    */
    @Override
    public Vector<OpController> getControllers()
    {
	// The top controller comes first, followed by its child controllers.
	Vector<OpController> cntrls = new Vector<OpController>();
	cntrls.add(_controller);
	_controller.getChildControllers(cntrls);
	return cntrls;
    }

    /** Get Controller by stored id value */
    @Override
    public OpController getController(int cntrlID)
    {
	// Returns the first controller in the tree whose index matches, or null.
	Vector cntrls = new Vector();
	cntrls.add(_controller);
	_controller.getChildControllers(cntrls);

	Enumeration enum1 = cntrls.elements();
	OpController eachController;
	while(enum1.hasMoreElements())
	{
	    eachController = (OpController)enum1.nextElement();
	    if(eachController.getIndex() == cntrlID)
		return eachController;
	}

	return null;
    }

    @Override
    public OpController getController(Element lookupElement)
    {
		Vector cntrls = new Vector();
		cntrls.add( _controller );
		_controller.getChildControllers( cntrls );

		int numberOfControllers = cntrls.size();
		for( int i = 0; i < numberOfControllers; i ++ )
		{
			OpController cntrlr = (OpController)cntrls.elementAt( i );
			// Matches the release element by reference; getControllerForElement below matches it
			// by index instead.
			if( cntrlr.getReleaseElement() == lookupElement )
				return cntrlr;
		}

		return null;
    }
    
    public OpController getControllerForElement(Element lookupElement)
    {
        // A null element gives null instead of a failed id comparison.
        if(lookupElement == null) {
            return null;
        }
        Vector cntrls = new Vector();
        cntrls.add( _controller );
        _controller.getChildControllers( cntrls );

        Enumeration enum1 = cntrls.elements();
        OpController eachController;
        while(enum1.hasMoreElements())
        {
            eachController = (OpController)enum1.nextElement();
            if(eachController.getReleaseElementId() == lookupElement.getIndex()) {
                return eachController;
            }
        }

        return null;
    }
    
    /**
       Method returns all controller names within this res op
    */    
    public String[] getControllerNames()
    {  
        // Names follow the tree order: the top controller, then its children.
        Vector names = new Vector();
        names.add(_controller);
        _controller.getChildControllers(names);
        String[] result = new String[names.size()];
        int ndx = 0;
        for (Iterator it = names.iterator(); it.hasNext();)
            result[ndx++] = ((OpController)it.next()).getName();
        return result;
    }

    /** Return vector of OpSet objects */
    @Override
    public Vector<OpSet> getOperationSets()
    {
	Vector<OpSet> opSets = new Vector<OpSet>();
	Enumeration enum1 = _opSetTable.elements();
	while(enum1.hasMoreElements())
        opSets.add((OpSet)enum1.nextElement());
	// The vector is sorted with RMASort.quickSort rather than left in hash table order.
	RMASort.quickSort(opSets);
	return opSets;
    }

    @Override
    public Hashtable<intContainer, OpSet> getOpSetTable()
    {
    	return _opSetTable;
    }

    /** Return string names of operations sets */
    public String[] getOperationSetNames()
    {
	String[] names;
	names = new String[_opSetTable.size()];
	Enumeration enum1 = _opSetTable.elements();
	for (int i = 0; i < _opSetTable.size(); i++)
	    names[i] = ((OpSet)enum1.nextElement()).getName();
	// The names are sorted, not left in table order.
	RMASort.quickSort(names);
	return names;
    }

    @Override
    public OpSet getOperationSet(String operationSetName)
    {
        // Matches ignoring case and returns the first match in the table's enumeration order.
        if(operationSetName == null)
            return null;
	Enumeration enum1 = _opSetTable.elements();
        OpSet eachOpSet;
	while(enum1.hasMoreElements())
	{
            eachOpSet = (OpSet)enum1.nextElement();
            if(operationSetName.equalsIgnoreCase(eachOpSet.getName()))
		return eachOpSet;
	}
	return null;
    }

    @Override
    public OpSet getOperationSet(int opSetID)
    {
        return _opSetTable.get(new intContainer(opSetID));
    }

    @Override
    public OpController newController()
    {
	// The controller gets the next index but is not attached to the tree by this method.
	OpController oc = new OpController();
	oc.setIndex(nextControllerIndex());
	return oc;
    }

    //returns the next controller index and increments it
    private int nextControllerIndex()
    {
	// Post-increment: returns the current value, then advances it by one; nextOpSetIndex below
	// works the same way.
	int id = _nextControllerIndex;
	++_nextControllerIndex;
	return id;
    }

    private int nextOpSetIndex()
    {
	int id = _nextOpSetIndex;
	++_nextOpSetIndex;
	return id;
    }

    public void resetId() {
        // Sets the id back to Long.MIN_VALUE.
        _id = Long.MIN_VALUE;
    }

    public boolean useRecursiveModifiedTest() { return true; }

    @Override
    public int getGmtOffset() { return ((Element)reservoirElement)._system.getGmtOffset(); }

    @Override
    public int getUnitSystem() { return ((Element)reservoirElement)._system.getUnitSystem(); }


  /**
     returns the value of the passed in field of this operations object,
     falling back to the super class if the field is not accessible
  */
  @Override
  public Object getFieldObject(Field f)
  {
    // Reads the field reflectively on this object; an IllegalAccessException falls back to the
    // superclass.
    try {
      return f.get(this);
    } catch(IllegalAccessException iae) {}
    return super.getFieldObject(f);
  }

  /**
     sets the value of the passed in field of this operations object,
     falling back to the super class if the field can't be set
  */
  @Override
  public boolean setFieldObject(Field f, Object value)
  {
    // Access errors and argument errors both fall back to the superclass; true is returned only
    // when the direct set succeeds.
    try {
      f.set(this,value);
      return true;
    } catch(IllegalAccessException iae) {}
    catch(IllegalArgumentException iae) {}
    return super.setFieldObject(f,value);
  }

    /**
       return the reservoir element as the operations element
    */
    @Override
    public OperationsElement getOperationsElement()
    {
        return reservoirElement;
    }
}
