/*
 * Holds one downstream-control rule that takes most of its behaviour from a parent
 * DownstreamOpRule. The parent is looked up by _parentRuleIndex on the DownstreamOp at this rule's
 * downstream location. initializeCompute, or initForPostProcessing, must run first: they resolve
 * downstreamOp2 and parentRule and register this rule as the parent's child, and initializeCompute
 * also allocates priorityValue and the per-step opValues. In a time step, evaluateRule is first
 * called with parentCallRequest false, which only enrols the rule on the DownstreamOp. A later
 * call with true fetches the computed flow limit and writes it into limitSeries. Priority, limit
 * type, performance, water account and time-series proxies are all forwarded to the parent.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

public class DownstreamCntrlOpRule
  extends DownstreamOpRule
  implements DemandRuleInf
{
	 /**
	  * Every constructor sets this to Integer.MIN_VALUE until a parent is chosen through
	  * setParentRuleIndex or copyParentInto.
	  */
	 int _parentRuleIndex;
	 boolean _isPassThru;
	 OperationType _operationType;
	 String _upperLimitZone;
	 String _lowerLimitZone;
	 Double _reRegAvgPeriod;
	/**
	 * These four runtime caches are transient, so Java serialization skips them; they are rebuilt
	 * by the init methods or lazily by the getters below.
	 */
	private transient OpValue priorityValue;
	private transient OpValue[] opValues;
	private transient DownstreamOp downstreamOp2;
	private transient DownstreamOpRule parentRule;

  public DownstreamCntrlOpRule()
  {
    _parentRuleIndex = Integer.MIN_VALUE;
    _isPassThru = false;
    _operationType = OperationType.MANAGED_STORAGE;
  }
  
  public DownstreamCntrlOpRule(String objectName)
  {
    super(objectName);
    _parentRuleIndex = Integer.MIN_VALUE;
    _isPassThru = false;
    _operationType = OperationType.MANAGED_STORAGE;
  }
  
  public DownstreamCntrlOpRule(String objectName, int locationID)
  {
    super(objectName);
    _parentRuleIndex = Integer.MIN_VALUE;
    _isPassThru = false;
    _operationType = OperationType.MANAGED_STORAGE;
    setDownstreamControlLocationID(locationID);
  }
  
  /**
   * Performance is judged only through the parent rule; with no resolvable parent, nothing is
   * evaluated.
   */
  public void evaulatePerformance(RunTimeWindow timeWindow)
  {
    OpRule pRule = getParentRule();
    if (pRule == null) {
      return;
    }
    pRule.evaulatePerformance(timeWindow);
  }
  
  /**
   * After the superclass dependencies, adds the top parent of the element upstream of the control
   * node, checking contains so it is listed only once. Returns quietly if the control location ID
   * matches no node.
   */
  public void getElementDependencies(List dependentElements)
  {
    super.getElementDependencies(dependentElements);
    RssSystem system = getSystem();
    RssNode nodeCtrlLoc = system.getNode(getDownstreamControlLocationID());
    if (nodeCtrlLoc == null) {
      return;
    }
    Element element = nodeCtrlLoc.getUpstreamElement();
    if (element != null)
    {
      Element topParent = element.getTopParent();
      if (!dependentElements.contains(topParent)) {
        dependentElements.add(topParent);
      }
    }
  }
  
  /**
   * Left empty, because this rule's limit is produced in evaluateRule through the DownstreamOp.
   */
  public void evaluateLimits(RunTimeStep timeStep, int demandIndex) {}
  
  /**
   * Needs opValues from initializeCompute. A null value or negative infinity writes the sentinel
   * -3.4028234663852886E38 into limitSeries. Otherwise the value's type is set from the limit type
   * (1 gives 2, anything else gives 0) and its value is recorded for the step.
   */
  public void setOpValue(RunTimeStep timeStep, OpValue opValue)
  {
    this.opValues[timeStep.step] = opValue;
    if ((opValue == null) || (opValue.value == Double.NEGATIVE_INFINITY))
    {
      this.limitSeries.array[timeStep.step] = -3.4028234663852886E38;
    }
    else
    {
      if (getLimitType() == 1) {
        opValue.type = 2;
      } else {
        opValue.type = 0;
      }
      this.limitSeries.array[timeStep.step] = opValue.value;
    }
  }
  
  /**
   * Returns a new OpValue built from the stored one, or null when nothing was stored for this
   * step.
   */
  public OpValue getOpValue(RunTimeStep timeStep)
  {
    if (this.opValues[timeStep.step] == null) {
      return null;
    }
    return new OpValue(this.opValues[timeStep.step]);
  }
  
  public boolean isLocalRule()
  {
    return false;
  }
  
  public boolean isDnstrmRule()
  {
    return true;
  }
  
  public boolean isPerAvgRule()
  {
    return false;
  }
  
  /**
   * Without a parent, one routing step is assumed. Otherwise getParentRule has just filled
   * parentRule, so reading the field directly is valid.
   */
  public int getMaxRoutingSteps()
  {
    if (getParentRule() == null) {
      return 1;
    }
    return this.parentRule.getNumRouteSteps();
  }
  
  public OpValue getPriorityLimit()
  {
    return this.priorityValue;
  }
  
  /**
   * A negative demandIndex returns null before any state changes. priorityValue is then reset to
   * the controller's current minimum (limit type 1) or maximum op value. On the first, non-parent
   * call the rule only joins the DownstreamOp's active list. On the parent's call, the
   * DownstreamOp's limit is stored per step. For example, with limit type 1 and a limit of 500,
   * limitSeries[step] becomes 500 and the returned type is 2.
   */
  public OpValue evaluateRule(RunTimeStep timeStep, double opLimit, int demandIndex, boolean parentCallRequest)
  {
    OpValue totalLimit = null;
    if (demandIndex < 0) {
      return null;
    }
    if (getLimitType() == 1) {
      this.priorityValue.init(this._controller.getCurMinOpValue(timeStep));
    } else {
      this.priorityValue.init(this._controller.getCurMaxOpValue(timeStep));
    }
    if (!parentCallRequest)
    {
      this.downstreamOp2.addActiveRule(this);
      return null;
    }
    totalLimit = this.downstreamOp2.computeFlowLimit(this, timeStep);
    if ((totalLimit == null) || (totalLimit.value == Double.NEGATIVE_INFINITY))
    {
      if (this.limitSeries.array != null) {
        this.limitSeries.array[timeStep.step] = -3.4028234663852886E38;
      }
      return null;
    }
    if (this.limitSeries.array != null) {
      this.limitSeries.array[timeStep.step] = totalLimit.value;
    }
    if (getLimitType() == 1) {
      totalLimit.type = 2;
    } else {
      totalLimit.type = 0;
    }
    return totalLimit;
  }
  
  /**
   * The superclass runs first, since limitSeries is checked right after it. A missing parent
   * returns false without an error message. If limitSeries.array is null, a message is printed but
   * true is still returned, leaving opValues unallocated.
   */
  public boolean initializeCompute()
  {
    super.initializeCompute();
    if (this.limitSeries == null)
    {
      this._controller.getSystem().printErrorMessage("DownstreamCntrlOpRule.initializeCompute: Failed to get rule array for rule " + 
        getName());
      this.opValues = null;
      return false;
    }
    this.priorityValue = new OpValue();
    this.downstreamOp2 = this._controller.getSystem().getDownstreamOp(this._downstreamLocationID);
    if (this.downstreamOp2 == null)
    {
      this._controller.getSystem().printErrorMessage("DownstreamCntrlOpRule.initializeCompute: Failed to get DownstreamOp for rule " + 
        getName());
      return false;
    }
    this.parentRule = this.downstreamOp2.getDownstreamOpRule(this._parentRuleIndex);
    if (this.parentRule == null) {
      return false;
    }
    this.parentRule.addChildRule(this);
    // opValues gets one slot per entry of the limit series, indexed by timeStep.step.
    if (this.limitSeries.array != null) {
      this.opValues = new OpValue[this.limitSeries.array.length];
    } else {
      this._controller.getSystem().printErrorMessage("DownstreamCntrlOpRule.initializeCompute: Failed allocate OpValue array for rule " + 
        getName());
    }
    return true;
  }
  
  /**
   * Resolves the same DownstreamOp and parent as initializeCompute and registers the child link,
   * but allocates no per-step arrays.
   */
  public boolean initForPostProcessing()
  {
    super.initForPostProcessing();
    this.downstreamOp2 = this._controller.getSystem().getDownstreamOp(this._downstreamLocationID);
    if (this.downstreamOp2 == null)
    {
      this._controller.getSystem().printErrorMessage("DownstreamCntrlOpRule.initializeCompute: Failed to get DownstreamOp for rule " + 
        getName());
      return false;
    }
    this.parentRule = this.downstreamOp2.getDownstreamOpRule(this._parentRuleIndex);
    if (this.parentRule == null) {
      return false;
    }
    this.parentRule.addChildRule(this);
    return true;
  }
  
  /**
   * Changing the index drops the cached parent so getParentRule looks it up again; passing the
   * same index keeps the cache.
   */
  public void setParentRuleIndex(int index)
  {
    if (this._parentRuleIndex != index) {
      this.parentRule = null;
    }
    this._parentRuleIndex = index;
  }
  
  public int getParentRuleIndex()
  {
    return this._parentRuleIndex;
  }
  
  /**
   * Looked up lazily from the system by _downstreamLocationID and cached once found; it stays null
   * if the system has no op for that location.
   */
  public DownstreamOp getDownstreamOp()
  {
    if (this.downstreamOp2 == null) {
      this.downstreamOp2 = this._controller.getSystem().getDownstreamOp(this._downstreamLocationID);
    }
    return this.downstreamOp2;
  }
  
  /**
   * Resolves the DownstreamOp if needed, then the parent by index. Each lookup is cached only
   * after it succeeds, so a failed lookup is retried on the next call.
   */
  public DownstreamOpRule getParentRule()
  {
    if (this.downstreamOp2 == null) {
      getDownstreamOp();
    }
    if ((this.parentRule == null) && (this.downstreamOp2 != null))
    {
      this.parentRule = this.downstreamOp2.getDownstreamOpRule(this._parentRuleIndex);
      return this.parentRule;
    }
    return this.parentRule;
  }
  
  /**
   * Gives the given rule this rule's controller only for the copyInto call, adopts its index as
   * the parent index, then clears the rule's controller again. A null rule changes nothing.
   */
  public void copyParentInto(DownstreamOpRule rule)
  {
    if (rule == null) {
      return;
    }
    rule.setController(getController());
    copyInto(rule);
    this._parentRuleIndex = rule.getIndex();
    rule.setController(null);
  }
  
  /**
   * The parent's limit type overrides this rule's own whenever a parent can be resolved.
   */
  public int getRuleLimitType()
  {
    DownstreamOpRule pRule = getParentRule();
    if (pRule != null) {
      return pRule.getRuleLimitType();
    }
    return super.getRuleLimitType();
  }
  
  /**
   * The parent's proxies are refreshed first. Then five proxies are added for this rule if
   * missing; the storage-balance index proxy is kept apart by the "-Final" suffix on the proxy
   * name.
   */
  public void updateTSProxyList()
  {
    super.updateTSProxyList();
    
    DownstreamOpRule pRule = getParentRule();
    if (pRule == null) {
      return;
    }
    pRule.updateTSProxyList();
    
    String proxyName = getTSProxyName();
    if (getTSRecordProxy(proxyName, VID_OPRULE_STOR_BAL) == null) {
      addTSRecordProxy(proxyName, VID_OPRULE_STOR_BAL);
    }
    if (getTSRecordProxy(proxyName + "-Final", VID_OPRULE_STOR_BAL_INDEX) == null) {
      addTSRecordProxy(proxyName + "-Final", VID_OPRULE_STOR_BAL_INDEX);
    }
    if (getTSRecordProxy(proxyName, VID_OPRULE_ROUTE_LAG) == null) {
      addTSRecordProxy(proxyName, VID_OPRULE_ROUTE_LAG);
    }
    if (getTSRecordProxy(proxyName, VID_OPRULE_ROUTE_MINOFFSET) == null) {
      addTSRecordProxy(proxyName, VID_OPRULE_ROUTE_MINOFFSET);
    }
    if (getTSRecordProxy(proxyName, VID_OPRULE_ROUTE_MAXOFFSET) == null) {
      addTSRecordProxy(proxyName, VID_OPRULE_ROUTE_MAXOFFSET);
    }
  }
  
  /**
   * Only run mode 0 adds this rule's five proxies, each skipped if null or already present. The
   * result is then passed through the parent, which may add its own proxies.
   */
  public Vector getActiveTSRecordProxies(Vector proxies, int runMode)
  {
    super.getActiveTSRecordProxies(proxies, runMode);
    if (runMode == 0)
    {
      String proxyName = getTSProxyName();
      TSRecordProxy proxy = getTSRecordProxy(proxyName, VID_OPRULE_STOR_BAL);
      if ((proxy != null) && (!proxies.contains(proxy))) {
        proxies.addElement(proxy);
      }
      proxy = getTSRecordProxy(proxyName + "-Final", VID_OPRULE_STOR_BAL_INDEX);
      if ((proxy != null) && (!proxies.contains(proxy))) {
        proxies.addElement(proxy);
      }
      proxy = getTSRecordProxy(proxyName, VID_OPRULE_ROUTE_LAG);
      if ((proxy != null) && (!proxies.contains(proxy))) {
        proxies.addElement(proxy);
      }
      proxy = getTSRecordProxy(proxyName, VID_OPRULE_ROUTE_MINOFFSET);
      if ((proxy != null) && (!proxies.contains(proxy))) {
        proxies.addElement(proxy);
      }
      proxy = getTSRecordProxy(proxyName, VID_OPRULE_ROUTE_MAXOFFSET);
      if ((proxy != null) && (!proxies.contains(proxy))) {
        proxies.addElement(proxy);
      }
    }
    DownstreamOpRule pRule = getParentRule();
    if (pRule != null) {
      return pRule.getActiveTSRecordProxies(proxies, runMode);
    }
    return proxies;
  }
  
  /**
   * Reads the reflected field on this object and falls back to the superclass when access is
   * refused.
   */
  public Object getFieldObject(Field field)
  {
    try
    {
      return field.get(this);
    }
    catch (IllegalAccessException iae) {}
    return super.getFieldObject(field);
  }
  
  /**
   * Returns true only when the direct set succeeds; an access error or a value of the wrong type
   * falls back to the superclass setter.
   */
  public boolean setFieldObject(Field field, Object value)
  {
    try
    {
      field.set(this, value);
      return true;
    }
    catch (IllegalAccessException iae)
    {
      return super.setFieldObject(field, value);
    }
    catch (IllegalArgumentException iae) {}
    return super.setFieldObject(field, value);
  }
  
	/**
	 * Sets the rule's attributes on the given element; custom downstream options are written only
	 * when the defaults are not used.
	 */
	public void outputReport(AlternativeInputReport parent, org.jdom.Element ruleEType)
  {
    super.outputReport(parent, ruleEType);
    ruleEType.setAttribute("Rule", "DownStreamOp");
    
    ruleEType.setAttribute("DSControllerID", Integer.toString(getDownstreamControlLocationID()));
    ruleEType.setAttribute("DSParameter", Integer.toString(getDownstreamControlParameter()));
    ruleEType.setAttribute("UseDefaultRuleOptions", Boolean.toString(useDefaultDSOptions()));
    if (!useDefaultDSOptions())
    {
      org.jdom.Element dsEType = new org.jdom.Element("RuleSpecificDownStreamOptions");
      ruleEType.addContent(dsEType);
      DownstreamOptions dsOptions = getDownStreamOptions();
      // The correction options are checked in priority order: lagged space adjustment wins over
      // predictor-corrector, and with neither set no correction is recorded.
      if (dsOptions._useLaggedSpaceAdj)
      {
        dsEType.setAttribute("CorrectionForAtteniation", "Option1_LaggedSpaceAdj");
        dsEType.setAttribute("MaxIterations", Integer.toString(dsOptions._lagMaxIterations));
        dsEType.setAttribute("AbsoluteFlowTol", Double.toString(dsOptions._lagFlowTolerance));
        dsEType.setAttribute("TolFractionLimit", Double.toString(dsOptions._lagFractionLimit));
      }
      else if (dsOptions._usePredictor)
      {
        dsEType.setAttribute("CorrectionForAtteniation", "Option2_PredictorCorrector");
        dsEType.setAttribute("MaxIterations", Integer.toString(dsOptions._predictorMaxIterations));
        dsEType.setAttribute("CorrectionFactor", Double.toString(dsOptions._predictorCorrectionFactor));
      }
      else
      {
        dsEType.setAttribute("CorrectionForAtteniation", "Option3_NoCorrection");
      }
      dsEType.setAttribute("ConsiderROC_Constraints", Boolean.toString(dsOptions._useConsiderROC));
      // The lookahead attribute is written only when rate-of-change constraints are considered.
      if (dsOptions._useConsiderROC) {
        dsEType.setAttribute("MaxLookahead", Integer.toString(dsOptions._maxLookaheadROC));
      }
    }
  }
  
  public WaterAccount getWaterAccount()
  {
    // Resolves the parent when it is not cached yet; the parent must be a
    // ReleaseFuncOpRule.
    return ((ReleaseFuncOpRule)getParentRule()).getWaterAccount();
  }
  
  /**
   * Like getWaterAccount, this casts the resolved parent to ReleaseFuncOpRule, so any other parent
   * type throws ClassCastException.
   */
  public void setWaterAccount(WaterAccount wa)
  {
    ((ReleaseFuncOpRule)getParentRule()).setWaterAccount(wa);
  }
  
  public boolean isPassThru()
  {
    return this._isPassThru;
  }
  
  public void setPassThru(boolean _isPassThru)
  {
    this._isPassThru = _isPassThru;
  }
  
  public void setOperationType(OperationType _operationType)
  {
    this._operationType = _operationType;
  }
  
  public OperationType getOperationType()
  {
    return this._operationType;
  }
  
  public void setUpperLimitZone(String _upperLimitZone)
  {
    this._upperLimitZone = _upperLimitZone;
  }
  
  public String getUpperLimitZone()
  {
    return this._upperLimitZone;
  }
  
  public void setLowerLimitZone(String _lowerLimitZone)
  {
    this._lowerLimitZone = _lowerLimitZone;
  }
  
  public String getLowerLimitZone()
  {
    return this._lowerLimitZone;
  }
  
  public void setReRegAvgPeriod(Double _reRegAvgPeriod)
  {
    this._reRegAvgPeriod = _reRegAvgPeriod;
  }
  
  public Double getReRegAvgPeriod()
  {
    return this._reRegAvgPeriod;
  }
  
  /**
   * Sets the priority on this rule and on the cached parent. Only the field is used, so a parent
   * not yet resolved is not looked up here.
   */
  public void setPriority(RunTimeStep runTimeStep, double priority)
  {
    super.setPriority(runTimeStep, priority);
    if (this.parentRule != null) {
      this.parentRule.setPriority(runTimeStep, priority);
    }
  }
  
  /**
   * When a parent is cached, its priority for the step is returned instead of this rule's own.
   */
  public double getPriority(RunTimeStep runTimeStep)
  {
    if (this.parentRule != null) {
      return this.parentRule.getPriority(runTimeStep);
    }
    return super.getPriority(runTimeStep);
  }

  /**
   *
   * Enum with the operation types
   *
   */
  public enum OperationType {
      /**
       * Each constant carries a display title that toString returns; for example, RE_REG prints as
       * "Re-Reg". Every constructor defaults to MANAGED_STORAGE.
       */
      MANAGED_STORAGE("Managed Storage"), PASS_THROUGH("Pass Through"), RE_REG("Re-Reg");
      private String title;

      OperationType(String t) {
          this.title = t;
      }

      /**
       * Returns the string representing the value
       * @return the string
       */
      @Override
      public final String toString() {
          return title;
      }
  }
}
