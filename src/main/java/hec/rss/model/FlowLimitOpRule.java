/*
 * Computes a seasonal minimum or maximum flow limit for a reservoir release, either straight from
 * the seasonal curve or, when a node index is set, at a downstream node shared with other
 * reservoirs. For the downstream case, computePulseResponse turns the node's flow response into
 * normalized routing weights, initializeCompute loads the curve and sizes work arrays from those
 * weights, and evaluateRule then routes each sharing rule's releases, measures the room left under
 * the curve and splits it between reservoirs. The pulse fields are shared state, so
 * computePulseResponse must run before initializeCompute, and initializeCompute before
 * evaluateRule.
 */
package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.heclib.util.doubleArrayContainer;
import hec.lang.DSSPathString;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.SeasonalRecord;
import hec.model.TSRecord;

import java.util.List;
import java.util.Vector;

import rma.lang.RmaMath;

/**
 * Seasonal minimum or maximum flow limit rule, evaluated either locally or
 * at a downstream node using the routed releases of the reservoirs that
 * share the node.
 */
@Deprecated
public class FlowLimitOpRule
    extends OpRule
    implements RssModelVariableConstants
{
  /**
   * Limit-type codes; setLimitType accepts only these two values, and MIN is the default.
   */
  public static final int MIN = -1;
  public static final int MAX = 1;
  public static final String PARAMSTR_MAXRULE = "FLow-MaxRule";
  public static final String PARAMSTR_MINRULE = "FLow-MinRule";
  public static final String PARAMSTR_MAXRULEID = "FLow-Max-RuleId";
  public static final String PARAMSTR_MINRULEID = "FLow-Min-RuleId";

  /**
   * Rules at the same node are combined in initializeFirstPass only when this type matches.
   */
  int    _limitType = MIN;
  /**
   * A value of -1 selects local evaluation; any index at or above zero names the downstream node
   * in the owning system.
   */
  int    _rssNodeIndex = -1;
  /**
   * Limit curve interpolated at each run step; its values are also cached per step in
   * seasonalValues.
   */
  SeasonalRecord _seasonalRecord = new SeasonalRecord();

  //Transients
  private transient int pulseSteps, routingDelay;
  /**
   * pulseWeights is indexed from rTStep.step of the run it was computed from and holds normalized
   * weights only from pulseStart through pulseEnd; routedRelease holds this rule's release
   * convolved with those weights, one entry per release step.
   */
  private transient double pulseWeights[], backQValues[], routedRelease[];
  /**
   * luMatrix keeps the LU-decomposed pulse matrix between calls until initializeCompute clears it.
   */
  private transient double nodeFlow[], luMatrix[];
  private transient int luPivots[], luSign[];
  /**
   * pulseLimit is pulseEnd plus one; peakLag is the peak step less routingDelay + 1, floored at
   * zero.
   */
  private transient int peakLag, pulseStart, pulseEnd, pulseLimit;
  private transient double pulseScale, seasonalValues[];
  private transient doubleArrayContainer cumulativeFlowContainer;
  private transient RunTimeStep _runStep;
  private transient RssNode rssNode;
  /**
   * Work arrays sized in initializeCompute: flowSpace, convolved and residual hold 2 × pulseSteps
   * entries and releaseWindow holds 3 × pulseSteps.
   */
  private transient double flowSpace[], convolved[], residual[], releaseWindow[];
  /**
   * Set by initializeCompute and cleared by initializeFirstPass, so the first downstream
   * evaluation after each initialization rebuilds the list of cooperating rules.
   */
  private transient boolean firstPassPending;
  /**
   * activeRules and activeOperations are parallel: entry i of one belongs to entry i of the other,
   * and all per-rule arrays below use the same index.
   */
  private transient Vector activeRules, activeOperations;
  private transient int ruleStarts[];
  private transient boolean ruleActive[];
  private transient int ruleIndex;
  private transient double ruleStorage[], priorStorage[], ruleWeights[];
  private transient double netInflows[], ruleReleases[];
  private transient int ruleSteps[], ruleStartSteps[];

  public FlowLimitOpRule()
  {
  }

  public FlowLimitOpRule(String systemName)
  {
    super(systemName);
  }

  /**
   * Adds the downstream node's upstream element once; local rules and unknown nodes add nothing.
   */
  public void getElementDependencies(List elemList)
  {
    if (_rssNodeIndex < 0)
      return;

    RssNode rssNode = this.getSystem().getNode(_rssNodeIndex);
    if (rssNode == null)
      return;

    Element upstreamElement = rssNode.getUpstreamElement();
    if (!elemList.contains(upstreamElement))
      elemList.add(upstreamElement);
  }

  /**
   * @return the step of the pulse response peak, counted after the routing delay.
   */
  public int getLag()
  {
    // Zero until computePulseResponse has run, since the field is a transient int.
    return peakLag;
  }

  /**
   * @return the number of dependent steps starting from the current step
   * 1 means the current step only.
   */
  public int getMaxRoutingSteps()
  {
    // Counts steps from the current one to the pulse end, after the routing delay; pulseEnd 6 and
    // routingDelay 2 give 5.
    return pulseEnd - routingDelay + 1;
  }

  public void updateTSProxyList()
  {
    TSRecordProxy tsRecordProxy = null;
    // Registers the curve series matching the limit type only if it is not already present, so
    // repeated calls add no duplicates.
    if (_limitType == MIN)
    {
      if ( (tsRecordProxy = getTSRecordProxy(VID_OPRULE_MIN)) == null)
        addTSRecordProxy(VID_OPRULE_MIN);
    }
    else
    {
      if ( (tsRecordProxy = getTSRecordProxy(VID_OPRULE_MAX)) == null)
        addTSRecordProxy(VID_OPRULE_MAX);
    }

    // Downstream rules also need the node's cumulative local flow series, built from the node by
    // the variable set and appended only when one is returned.
    if (_rssNodeIndex >= 0)
    {
      if ( (tsRecordProxy = getTSRecordProxy(VID_OPRULEFL_CUMLOC)) == null)
      {
        RssSystem rssSystem = super._controller.getElementOp().getOperationsElement().getSystem();
        RssNode rssNode = rssSystem.getNode(_rssNodeIndex);
        tsRecordProxy = RssModelVariableSet.newTSRecordProxy(rssSystem, rssNode, 86);
        if (tsRecordProxy != null)
          _tsrecordVector.addElement(tsRecordProxy);
      }
    }
  }

  /**
   * The type of TSProxies to return depends on the value of the $type argument.
   * 0 - All time-series proxies.
   * @param proxyVec vector to place time-series proxies in. If null it
   * is created.
   * @return The vector containing the time-series proxies. if none match,
   * the vector will be empty.
   */
  public Vector getActiveTSRecordProxies(Vector proxyVec, int type)
  {
    if (proxyVec == null)
      proxyVec = new Vector();

    // Any type other than 0 returns the vector unchanged.
    if (type == 0) //All
    {
      TSRecordProxy tsRecordProxy = null;
      if (_limitType == MIN)
      {
        if ( (tsRecordProxy = getTSRecordProxy(VID_OPRULE_MIN)) != null)
          proxyVec.addElement(tsRecordProxy);
      }
      else
      {
        if ( (tsRecordProxy = getTSRecordProxy(VID_OPRULE_MAX)) != null)
          proxyVec.addElement(tsRecordProxy);
      }
      if (_rssNodeIndex >= 0)
      {
        if ( (tsRecordProxy = getTSRecordProxy(VID_OPRULEFL_CUMLOC)) != null)
          proxyVec.addElement(tsRecordProxy);
      }
    }
    return proxyVec;
  }

  /**
   * Overriding Clone method
   * @return Object
   */
  public synchronized Object clone()
  {
    try
    {
      // Fields not reassigned here keep what super.clone gives them; the seasonal record and the
      // three pulse arrays are copied so the clone can change them without touching this rule.
      FlowLimitOpRule rule = (FlowLimitOpRule) super.clone();
      rule._seasonalRecord = (SeasonalRecord) _seasonalRecord.clone();
      rule._limitType = _limitType;
      rule._rssNodeIndex = _rssNodeIndex;
      rule.pulseSteps = pulseSteps;
      rule.routingDelay = routingDelay;
      rule.pulseLimit = pulseLimit;
      rule.peakLag = peakLag;
      if (pulseWeights != null)
      {
        rule.pulseWeights = new double[pulseWeights.length];
        System.arraycopy(pulseWeights, 0, rule.pulseWeights, 0, pulseWeights.length);
      }
      if (backQValues != null)
      {
        rule.backQValues = new double[backQValues.length];
        System.arraycopy(backQValues, 0, rule.backQValues, 0, backQValues.length);
      }
      if (routedRelease != null)
      {
        rule.routedRelease = new double[routedRelease.length];
        System.arraycopy(routedRelease, 0, rule.routedRelease, 0, routedRelease.length);
      }
      return rule;
    }
    catch (RuntimeException e)
    {
      // Returns null instead of a rule when a RuntimeException is raised during copying.
      return null;
    }
  }

  // Builds the normalized pulse response at the node; returns false if it cannot be computed.
  public boolean computePulseResponse(RunTimeStep rTStep, double maxFlow, double qBar, int _delay)
  {
    // Each node flow value from rTStep.step on, minus qBar and divided by maxFlow − qBar, becomes
    // a fraction at that step. Example: maxFlow 200, qBar 100 and flows 100, 150, 200, 120 give 0,
    // 0.5, 1.0, 0.2 with the peak at index 2. Local rules, and equal maxFlow and qBar, return
    // false before any pulse field but routingDelay changes.
    if (_rssNodeIndex < 0)
      return false;

    RssNode modelNode = super._controller.getElementOp().getOperationsElement().getSystem().getNode(_rssNodeIndex);
    // Reads node series VID_NODE_FLOW from rTStep.step for nstep values, so the series must hold at least step
    // + nstep entries.
    double[] results = modelNode.getTSArray(VID_NODE_FLOW);
    int start = rTStep.step;
    int steps = rTStep.nstep;
    routingDelay = _delay;

    double pulses[] = new double[steps];
    double deltaM = maxFlow - qBar;
    // no flow difference to normalize by
    if (deltaM == 0.0)
      return false;

    int pulseEnd = steps;
    int pulseStart = -1;
    // Starts at the smallest positive double, so peakLag moves only when some fraction is
    // positive.
    double pulseMax = Double.MIN_VALUE;
    for (int i = 0; i < steps; i++)
    {
      pulses[i] = (results[i + start] - qBar);
      pulses[i] /= deltaM;
      if (pulseMax < pulses[i])
      {
        pulseMax = pulses[i];
        peakLag = i;
      }
    }

    // Fractions at or below 0.1% of the peak are zeroed; pulseStart and pulseEnd become the first
    // and last steps above it. In the example the threshold is 0.001, so steps 1 to 3 remain,
    // pulseSteps is 3 and the sum is 1.7.
    double zeroCheck = pulseMax * 0.001;
    double sum = 0.0;
    for (int i = 0; i < steps; i++)
    {
      if (pulses[i] > zeroCheck)
      {
        pulseEnd = i;
        if (pulseStart < 0)
          pulseStart = i;
        sum += pulses[i];
      }
      else
        pulses[i] = 0.0;
    }
    pulseSteps = pulseEnd - pulseStart + 1;

    // normalize the pulse distribution
    if (sum != 0.0)
    {
      // Dividing by the sum makes the kept weights add to one: 0.5, 1.0, 0.2 become about 0.294,
      // 0.588, 0.118.
      for (int i = pulseStart; i <= pulseEnd; i++)
        pulses[i] /= sum;
    }
    pulseWeights = pulses;
    this.pulseStart = pulseStart;
    this.pulseEnd = pulseEnd;
    pulseLimit = pulseEnd + 1;
    // pulseScale is the peak over the sum, about 0.588 in the example, and stays 1.0 when either
    // is not positive.
    pulseScale = 1.0;
    if ( (pulseMax > 0.0) && (sum > 0.0))
      pulseScale = pulseMax / sum;
    // Peak index 2 with routingDelay 0 gives peakLag 1; a peak inside the delay is floored at
    // zero.
    peakLag -= (routingDelay + 1);
    if (peakLag < 0)
      peakLag = 0;
    return true;
  }

  /**
   * calculateRoutedRelease
   *
   * Convolves the release array with the pulse response to produce the
   * routed release at the downstream node.
   *
   * @param rtWindow RunTimeWindow (not used).
   * @return boolean true if successful.
   */
  @Deprecated
  public boolean calculateRoutedRelease(RunTimeWindow rtWindow)
  {
    // Routing is only defined for a downstream node; local rules return false.
    if (_rssNodeIndex < 0)
      return false;

    double releaseArray[];
    if ( (releaseArray = super._controller.getReleaseArray()) == null)
      return false;
    // The output array is reused while its length matches the controller's release array.
    if (routedRelease == null || routedRelease.length != releaseArray.length)
      routedRelease = new double[releaseArray.length];
    int end = routedRelease.length;
    int relIndex;
    if (pulseStart >= 0)
    {
      // tubeLength is the travel time before the first weighted step. Each output is the sum of
      // weight × release over the pulse, later weights reading earlier releases, with indexes
      // clamped to the array ends. Example: pulseStart 1, routingDelay 0 and weights w1..w3 give
      // routed[5] = w1·r5 + w2·r4 + w3·r3, while routed[0] reads r0 for every term.
      int tubeLength = pulseStart - (routingDelay + 1);
      for (int i = 0; i < end; i++)
      {
        routedRelease[i] = 0.0;
        for (int pi = 0; pi < pulseSteps; pi++)
        {
          int pIndex = pulseStart + pi;
          if (pIndex >= pulseWeights.length)
            pIndex = pulseWeights.length - 1;
          relIndex = i - tubeLength - pi;
          if (relIndex < 0)
            relIndex = 0;
          if  (relIndex >= releaseArray.length)
            relIndex = releaseArray.length - 1;

          routedRelease[i] += pulseWeights[pIndex] * releaseArray[relIndex];
        }
      }
    }
    else
    {
      // With pulseStart still negative the release reaches the node unchanged.
      for (int i = 0; i < end; i++)
        routedRelease[i] = releaseArray[i];
    }

    return true;
  }


  @Deprecated
  public boolean calculateRoutedRelease_old(RunTimeWindow rtWindow)
  {
    if (_rssNodeIndex < 0)
      return false;

    double releaseArray[];
    if ( (releaseArray = super._controller.getReleaseArray()) == null)
      return false;
    if (routedRelease == null || routedRelease.length != releaseArray.length)
      routedRelease = new double[releaseArray.length];
    int end = routedRelease.length;
    int relIndex;
    if (pulseStart >= 0)
    {
      int tubeLength = pulseStart - (routingDelay + 1);
      for (int i = 0; i < end; i++)
      {
        routedRelease[i] = 0.0;
        // The inclusive bound sums pulseSteps + 1 terms, one more than calculateRoutedRelease, and
        // release indexes are clamped only at zero.
        for (int pi = 0; pi <= pulseSteps; pi++)
        {
          relIndex = i - tubeLength - pi;
          if (relIndex < 0)
            relIndex = 0;
          routedRelease[i] += pulseWeights[pulseStart + pi] *
              releaseArray[relIndex];
        }
      }
    }
    else
    {
      for (int i = 0; i < end; i++)
        routedRelease[i] = releaseArray[i];
    }

    // Needs _runStep from initializeCompute; refills seasonalValues with the curve at every step
    // of the window, one step at a time.
    _runStep.rtw = rtWindow;
    _runStep.step = 0;
    _runStep.nstep = 1;
    for (int i = 0; i < _runStep.getTotalNumSteps(); i++)
    {
      _runStep.step = i;
      seasonalValues[_runStep.step] = _seasonalRecord.interpolate(_runStep);
    }
    return true;
  }

  /**
   * Solves for a release sequence backQValues whose convolution with the pulse weights meets, at
   * each step, the curve value minus the residual plus the routed release. Each of five sweeps
   * gives every step k the mean of pulseSteps estimates, one per weight, found by removing the
   * other weights' known contributions and dividing by that weight. backQValues must be allocated
   * before the call, and only min(residual.length, backQValues.length) steps are solved.
   */
  private void calcBackQByIterativeSoln(double residual[])
  {
    int iterations = 5;
    int j;
    double dum[] = new double[pulseSteps];
    double dum1[] = new double[pulseSteps];
    double d;
    double sum;
    for (int i = 0; i < pulseSteps; i++)
      dum[i] = pulseWeights[i + pulseStart];
    int tubeLength = pulseStart - (routingDelay + 1);
    int stepsToSolve = residual.length;;
    if (backQValues.length <= residual.length)
      stepsToSolve = backQValues.length;
    for (int iter = 0; iter < iterations; iter++)
    {
      int cl = tubeLength + peakLag;
      if (cl >= stepsToSolve)
        cl = stepsToSolve - 1;
      // Step 0 takes the target at the pulse peak directly, with no division by a weight.
      backQValues[0] = seasonalValues[cl] -
          (residual[cl] - routedRelease[cl]);
      for (int k = 1; k < stepsToSolve; k++)
      {
        sum = 0.0;
        for (int i = 0; i < pulseSteps; i++)
        {
          cl = k + tubeLength + i;
          if (cl >= stepsToSolve)
            cl = stepsToSolve - 1;
          dum1[i] = seasonalValues[cl] - (residual[cl] - routedRelease[cl]);
          d = dum[i];
          for (j = 0; j < pulseSteps; j++)
          {
            if (j != i)
            {
              cl = k - (pulseSteps - 1) + i + j;
              if (cl < 0)
                cl = 0;
              if (cl >= stepsToSolve)
                cl = stepsToSolve - 1;
              // In the first sweep later steps have no value yet, so their weights are added to
              // the divisor, treating them as equal to this step's value, instead of being
              // subtracted.
              if (iter == 0 && cl >= k)
                d += dum[j];
              else
                dum1[i] -= (backQValues[cl] * dum[j]);
            }
          }
          dum1[i] /= d;
          sum += dum1[i];
        }
        backQValues[k] = sum / pulseSteps;
      }
    }
  }

  /**
   * Solves the same targets as the iterative form with an n × n lower-triangular matrix of pulse
   * weights, n being pulseSteps. dum holds three weights, so this path requires pulseSteps of at
   * most three. The matrix is decomposed once by RmaMath.luDComp and kept in luMatrix until
   * initializeCompute clears it; each step then needs only a back-substitution.
   */
  private void calcBackQByDirectSoln(double residual[])
  {
    int j;
    int i;
    int cl;
    int n = pulseSteps;
    int start = pulseStart;
    int end = pulseEnd;

    double dum[] = new double[3];
    double d;
    for (i = 0; i < n; i++)
    {
      dum[i] = pulseWeights[i + start];
      d = dum[i];
    }
    if (luMatrix == null)
    {
      luMatrix = new double[n * n];
      luPivots = new int[n];
      luSign = new int[1];
      for (i = 0; i < n; i++)
      {
        for (j = 0; j < n; j++)
        {
          // Entry (i, j) holds dum[n − 1 − (i − j)] on and below the diagonal, so the diagonal
          // holds the last weight; for n = 2 the rows are [dum1, 0] and [dum0, dum1].
          int diff = (i - j);
          if (diff >= 0)
            luMatrix[i * n + j] = dum[n - 1 - diff];
          else
            luMatrix[i * n + j] = 0.0;
        }
      }
      RmaMath.luDComp(luMatrix, n, luPivots, luSign);
    }

    double dum1[] = new double[n];
    int tubeLength = pulseStart - (routingDelay + 1);
    int stepsToSolve = residual.length;
    for (int iter2 = 0; iter2 < stepsToSolve; iter2++)
    {
      for (i = 0; i < n; i++)
      {
        // The right-hand side for row i is the target at that pulse step minus the contributions
        // of earlier steps: solved backQValues where they exist, and the target itself before step
        // 0.
        cl = iter2 + tubeLength + i;
        if (cl >= stepsToSolve)
          cl = stepsToSolve - 1;
        dum1[i] = seasonalValues[cl] - (residual[cl] - routedRelease[cl]);
        for (j = 0; j < n - 1 - i; j++)
        {
          cl = iter2 + tubeLength - (pulseSteps - 1) + j;
          int bcl = iter2 - (pulseSteps - 1 - i) + j;
          if (cl < 0)
            cl = 0;
          if (cl >= stepsToSolve)
            cl = stepsToSolve - 1;
          if (bcl < 0)
            dum1[i] -= ( (seasonalValues[cl] - (residual[cl] - routedRelease[cl])) * pulseWeights[pulseStart + j]);
          else
            dum1[i] -= (backQValues[bcl] * pulseWeights[pulseStart + j]);
        }
      }
      // luBackSub leaves the solution in dum1 in place.
      RmaMath.luBackSub(luMatrix, n, luPivots, dum1);
      // From step 1 on, the first two solved values are smoothed with the previous result:
      // previous 100 with 120 and 140 gives (100 + 240 + 140) / 4 = 120.
      if (dum1.length < 2 || iter2 == 0)
        backQValues[iter2] = dum1[0]; //  first order
      else
        backQValues[iter2] = (backQValues[iter2 - 1] + (2 * dum1[0]) + dum1[1]) /
            4.0; //  second
    }
  }

  public boolean initializeCompute()
  {
    // Returns false at the first missing piece, leaving the later setup undone.
    RssSystem rssSystem = super._controller.getElementOp().getOperationsElement().getSystem();
    _runStep = new RunTimeStep();
    if (_limitType == MIN)
      seasonalValues = getTSArray(VID_OPRULE_MIN);
    else
      seasonalValues = getTSArray(VID_OPRULE_MAX);

    // Each compute reloads the curve array for the current limit type; evaluation stores per-step
    // curve values into it.
    if (seasonalValues == null)
    {
      rssSystem.printErrorMessage("FlowLimitOpRule.initializeCompute: " +
                                  "Failed to load time series arrays");
      return false;
    }

    rssNode = null;
    nodeFlow = null;
    cumulativeFlowContainer = null;

    // addFlowRule runs on every initialization, and initializeFirstPass skips rules it has already
    // taken. The work arrays take their sizes from pulseSteps as last set by computePulseResponse.
    if (_rssNodeIndex >= 0)
    {
      rssNode = super._controller.getElementOp().getOperationsElement().
          getSystem().getNode(_rssNodeIndex);
      nodeFlow = rssNode.getTSArray(VID_NODE_FLOW);
      rssNode.addFlowRule(this);
      flowSpace = new double[pulseSteps << 1];
      convolved = new double[pulseSteps << 1];
      residual = new double[pulseSteps << 1];
      releaseWindow = new double[pulseSteps * 3];
    }

    if (_rssNodeIndex >= 0)
    {
      TSDataSet tsDataSet = rssSystem.getOutputTSDataSet();
      if (tsDataSet == null)
        return false;
      TSRecordProxy tsRecordProxy =
          getTSRecordProxy(VID_OPRULEFL_CUMLOC);
      if (tsRecordProxy == null)
        return false;
      TSRecord trec = tsDataSet.getTSRecord(tsRecordProxy.getName(),
                                            86);
      if (trec == null)
        return false;
      // The pathname's C part is set to FLOW-CUMLOC before the record is loaded and its container
      // read back.
      DSSPathString pathname = new DSSPathString(trec.getDSSPathname());
      pathname.setCPart("FLOW-CUMLOC");
      trec.setDSSPathname(pathname.getPathname());
      tsDataSet.loadTSRecord(trec.getName(), 86, "");
      cumulativeFlowContainer = getTSContainer(VID_OPRULEFL_CUMLOC);
      if (cumulativeFlowContainer == null)
      {
        rssSystem.printErrorMessage("FlowLimitOpRule.initializeCompute: " +
                                    "Failed to load cummulative local flow TS");
        return false;
      }
    }

    // Clearing these forces fresh routing and a new LU decomposition in this compute;
    // firstPassPending makes the next downstream evaluation rebuild the active rule set.
    backQValues = null;
    routedRelease = null;
    luMatrix = null;
    firstPassPending = true;

    return true;
  }

  public OpValue evaluateRule(RunTimeStep step, double passedFlow,
                              int parentIndex)
  {
    // A negative node index means the curve itself is the limit; otherwise the limit is derived at
    // the node.
    if (_rssNodeIndex < 0)
      return evaluateRuleLocal(step, passedFlow);
    else
      return evaluateRuleDownstream(step, passedFlow, parentIndex);
  }

  OpValue evaluateRuleLocal(RunTimeStep step, double passedFlow)
  {
    double val;
    // NEGATIVE_INFINITY from interpolate marks a step with no curve value and yields null.
    if ( (val = _seasonalRecord.interpolate(step)) == Double.NEGATIVE_INFINITY)
      return null;
    seasonalValues[step.step] = val;
    OpValue opValue = new OpValue();
    opValue.value = val;
    // MAX rules return type 2 and MIN rules type 0, the same codes evaluateRuleDownstream uses.
    if (_limitType == MAX)
      opValue.type = 2;
    else
      opValue.type = 0;
    return opValue;
  }

  /**
   * Gathers the node's flow rules that can act with this one: same limit type, not yet taken, and
   * peakLag no larger than this rule's. ruleIndex records this rule's position among the kept
   * rules. Returns false if the node has no rule vector.
   */
  boolean initializeFirstPass()
  {
    Vector rules;
    if ( (rules = rssNode.getFlowRuleVector()) == null)
      return false;

    activeRules = new Vector();
    activeOperations = new Vector();
    int nrules = rules.size();
    FlowLimitOpRule rule;
    OperationsElement opElement;
    int index = 0;
    for (int i = 0; i < nrules; i++)
    {
      rule = (FlowLimitOpRule) rules.elementAt(i);
      if (rule._limitType != _limitType)
        continue;
      if (activeRules.contains(rule))
        continue;
      if (rule.peakLag > peakLag)
        continue;
      activeRules.add(rule);
      opElement = rule.getOperationsElement();
      activeOperations.add(opElement);
      if (rule == (OpRule)this)
        ruleIndex = index;
      index++;
    }
    nrules = activeOperations.size();
    ruleStarts = new int[nrules];
    ruleActive = new boolean[nrules];
    ruleStorage = new double[nrules];
    priorStorage = new double[nrules];
    ruleWeights = new double[nrules];
    netInflows = new double[nrules];
    ruleReleases = new double[nrules];
    ruleSteps = new int[nrules];
    ruleStartSteps = new int[nrules];
    for (int i = 0;i < nrules;i++)
    {
      rule = (FlowLimitOpRule)activeRules.elementAt(i);
      // ruleStarts[i] is pulseStart − routingDelay + pulseSteps for that rule; pulseStart 2, delay
      // 1 and three steps give 4.
      ruleStarts[i] = rule.pulseStart - rule.routingDelay + rule.pulseSteps;
    }
    firstPassPending = false;
    return true;
  }

  OpValue evaluateRuleDownstream(RunTimeStep step, double passedFlow,
                                 int parentIndex)
  {
    if (firstPassPending)
    {
      if (!initializeFirstPass())
        return null;
    }
    double val;
    seasonalValues[step.step] = _seasonalRecord.interpolate(step);
    int nrules = activeRules.size();
    FlowLimitOpRule rule;
    // Same start measure as ruleStarts for this rule, passed on to getLimitValue as its tubeLength
    // argument.
    int rtw = pulseStart - routingDelay + pulseSteps;
    int totSteps;
    int nsteps = 0;
    // The working step is moved back one step, floored at zero, so activity and storage balance
    // are taken at the prior step.
    _runStep.init(step);
    _runStep.step--;
    if (_runStep.step < 0)
      _runStep.step = 0;

    // Each active rule's routed release is refreshed before the balance so getFlowSpace reads
    // current values.
    for (int i = 0; i < nrules; i++)
    {
      rule = (FlowLimitOpRule) activeRules.elementAt(i);
      ruleActive[i] = rule.isActive(_runStep);
      if (ruleActive[i])
      {
        nsteps++;
        rule.calculateRoutedRelease(step.rtw);
      }
    }

    // No rules are active
    if (nsteps <= 0)
      return null;

    // Fills priorStorage for the active operations, indexed like activeRules.
    ReservoirSysOp.computeSystemBalanceVector(this.getSystem(), activeOperations,
                                              _runStep, ruleActive, priorStorage);

    val = getLimitValue(step, activeOperations, activeRules,
                             ruleIndex, rtw);

    // For decisions spanning several steps, later steps are evaluated too and the most restrictive
    // value kept: the smallest for MAX, the largest for MIN. MAX values 500, 450, 480 give 450.
    // The loop stops once the step passes the total step count.
    if ( (totSteps = super._controller._stepManager.getNumDecisionSteps(step)) > 1)
    {
      RunTimeStep runTimeStep1 = new RunTimeStep(step);
      double currentVal;
      for (int i = 1; i < totSteps; i++)
      {
        runTimeStep1.step = step.step + i;
        if (runTimeStep1.step > step.getTotalNumSteps())
          break;

        currentVal = getLimitValue(runTimeStep1, activeOperations, activeRules, ruleIndex, rtw);
        if (_limitType == MAX && val > currentVal)
          val = currentVal;
        else if (_limitType == MIN && val < currentVal)
          val = currentVal;
      }
    }
    OpValue opValue = new OpValue();
    opValue.value = val;
    if (_limitType == MAX)
      opValue.type = 2;
    else
      opValue.type = 0;

    return opValue;
  }

  /**
   * Adjusts the release at step so that the routed flow fills the room under the curve.
   * releaseWindow spans from pulseSteps steps before the current one to 2 × pulseSteps − 1 after
   * it, with indexes clamped to 0 and the total step count, so its entry pulseSteps is the current
   * release.
   */
  private double getLimitValue(RunTimeStep step, Vector opVector,
                               Vector frVector, int ruleIndex,
                               int tubeLength)
  {
    int sIndex = pulseStart - (routingDelay + 1);
    double relArray[] = super._controller.getReleaseArray();
    int tubeLength2 = pulseStart;
    int rdelay = routingDelay;
    int psteps = pulseSteps;

    for (int i = -pulseSteps; i < (pulseSteps << 1); i++)
    {
      int index = step.step + i;
      if (index < 0)
        index = 0;
      if (index > step.getTotalNumSteps())
        index = step.getTotalNumSteps();
      releaseWindow[i + pulseSteps] = relArray[index];
    }
    // sIndex shifts each flow step by the travel time before the pulse; the room left, floored at
    // zero, is also written into the window at an offset of peakLag − sIndex, replacing releases
    // from there on.
    for (int i = 0; i < (pulseSteps << 1); i++)
    {
      int flow_index = step.step + sIndex + i;
      if (flow_index < 0)
        flow_index = 0;
      if (flow_index > step.getTotalNumSteps())
        flow_index = step.getTotalNumSteps();
      // Reuses the shared _runStep as the flow step passed to getFlowSpace.
      _runStep.step = flow_index;
      double flow_curve = _seasonalRecord.interpolate(_runStep);
      flowSpace[i] = getFlowSpace(_runStep, flow_curve, step, opVector,
                                  frVector, ruleIndex, tubeLength);
      if (flowSpace[i] < 0.0)
        flowSpace[i] = 0.0;
      int index =   i - (peakLag - sIndex);
      if (index >= 0)
        releaseWindow[index + pulseSteps] = flowSpace[i];
    }

    // convolved[i] is the routed flow at flow step i from the window, weight j reading the release
    // j steps earlier; residual is the room not yet used.
    for (int i = 0; i < (pulseSteps << 1); i++)
    {
      convolved[i] = 0.0;
      for (int j = 0; j < pulseSteps; j++)
      {
        int relIndex = pulseSteps + i - j;
        if (relIndex < 0)
          relIndex = 0;
        int pIndex = pulseStart + j;
        convolved[i] += (releaseWindow[relIndex] * pulseWeights[pIndex]);
      }
    }
    for (int i = 0; i < (pulseSteps << 1); i++)
    {
      residual[i] = flowSpace[i] - convolved[i];
    }
    // MAX shifts the current release by the smallest residual over the first pulseSteps steps, MIN
    // by the largest. Example: release 300 with residuals 50, −20, 10 gives 280 for MAX and 350
    // for MIN; a result below zero becomes zero.
    if (_limitType == MAX)
    {
      double min = Double.MAX_VALUE;
      for (int i = 0; i < pulseSteps; i++)
      {
        if (residual[i] < min)
          min = residual[i];
      }
      releaseWindow[pulseSteps] += min;
    }
    else // MIN
    {
      double max = -Double.MAX_VALUE;
      for (int i = 0; i < pulseSteps; i++)
      {
        if (residual[i] > max)
          max = residual[i];
      }
      releaseWindow[pulseSteps] += max;
    }
    if (releaseWindow[pulseSteps] < 0.0)
      releaseWindow[pulseSteps] = 0.0;
    return releaseWindow[pulseSteps];
  }

  /**
   * Returns this rule's share of the room between the curve level and the node flow at flow_step,
   * with the active rules' routed releases added back. rssNode must be set by initializeCompute,
   * and at least one rule must be active, which evaluateRuleDownstream checks before calling.
   */
  double getFlowSpace(RunTimeStep flow_step, double flow_level,
                      RunTimeStep runStep,
                      Vector opVector, Vector frVector, int ruleIndex,
                      int tubeLength)
  {
    RunTimeStep runTimeStep1 = new RunTimeStep(runStep);
    if (runTimeStep1.step > 0)
      runTimeStep1.step--;

    if (rssNode == null)
      return 0.0;

    double deltaQ = flow_level -
        nodeFlow[flow_step.step];
    double curFlow = nodeFlow[flow_step.step];
    int size = opVector.size();
    FlowLimitOpRule rule;
    int ruleNo = 0;
    int startIndex = pulseStart;
    int endIndex = routingDelay;
    double tempValue;
    double storagePerStep;
    double maxStorage = 0.0;
    for (int i = 0; i < size; i++)
    {
      if (ruleActive[i])
      {
        ruleNo++;
        rule = (FlowLimitOpRule) frVector.elementAt(i);
        deltaQ += rule.routedRelease[flow_step.step];
        if (rule == (OpRule)this)
          tempValue = rule.routedRelease[flow_step.step];

        // Storage and release are read at the step before runStep, floored at zero; net inflow is
        // read at runStep itself.
        ruleStartSteps[i] = rule.pulseStart - rule.routingDelay + 1;
        runTimeStep1.step = runStep.step;
        if (runTimeStep1.step > 0)
          runTimeStep1.step--;
        ruleSteps[i] = runTimeStep1.step;
        double relArray[] = ((OpRule)rule)._controller.getReleaseArray();
        ruleReleases[i] = relArray[runTimeStep1.step];
        tempValue = ruleReleases[i];
        ReservoirElement resElement = (ReservoirElement) opVector.elementAt(i);
        Storage storageFunction = resElement.getStorageFunction();
        ruleStorage[i] = storageFunction.getStorage(runTimeStep1);
        maxStorage += ruleStorage[i];
        netInflows[i] = storageFunction.getNetInflow(runStep);
      }
    }

    // deltaQ is split in proportion to storage, or equally when total storage is zero; net inflow
    // and the storage change since priorStorage, converted to flow, are then added to each weight.
    for (int i = 0;i < size;i++)
    {
      if (ruleActive[i])
      {
        if (maxStorage == 0.0)
          ruleWeights[i] = deltaQ / (double) ruleNo;
        else
          ruleWeights[i] = (deltaQ / maxStorage) * ruleStorage[i];
      }
    }
    double storageTemp = 0.0;
    for (int i = 0;i < size;i++)
    {
      if (ruleActive[i])
        storageTemp += netInflows[i];
    }
    double tempMean = storageTemp / (double) ruleNo;
    for (int i = 0;i < size;i++)
    {
      if (ruleActive[i])
        ruleWeights[i] += netInflows[i];
    }

    for (int i = 0; i < size; i++)
    {
      if (ruleActive[i])
      {
        storagePerStep = (ruleStorage[i] - priorStorage[i]) /
            flow_step.getTimeStepSeconds() * Storage.DSDT_TO_Q;
        ruleWeights[i] += storagePerStep;
      }
    }
    // wMin starts at zero, so weights are shifted only when one is negative; this rule's factor is
    // its shifted weight over their sum, or an equal share when that sum is zero. Example: deltaQ
    // 100, storages 300 and 100, net inflows 10 and 20, no storage change give weights 85 and 45,
    // so the first rule gets 100 × 85/130 ≈ 65.4.
    double wMin = 0.0;
    double wSum = 0.0;
    for (int i = 0;i < size;i++)
    {
      if (ruleActive[i])
      {
        if (ruleWeights[i] < wMin)
          wMin = ruleWeights[i];
        wSum += ruleWeights[i];
      }
    }
    wSum -= (wMin * (double) ruleNo);
    double factor;
    if (wSum == 0.0)
      factor = 1.0 / (double) ruleNo;
    else
      factor = (ruleWeights[ruleIndex] - wMin) / wSum;
    deltaQ *= factor;

    return deltaQ;
  }

  public void setInterpolationType(int _interpolationType)
  {
    _seasonalRecord.setInterpolationType(_interpolationType);
  }

  public int getInterpolationType()
  {
    return _seasonalRecord.getInterpolationType();
  }

  /**
   * Sets the unit system and the flow parameter on the record before handing it out.
   */
  public SeasonalRecord getSeasonalRecord()
  {
    _seasonalRecord.setUnitSystem(getUnitSystem());
    _seasonalRecord.setParameterId(Parameter.PARAMID_FLOW);
    return _seasonalRecord;
  }

  public int getLimitType()
  {
    return _limitType;
  }

  public void setLimitType(int limitType)
  {
    // Any value other than MIN or MAX is ignored and the current type is kept.
    if (!(limitType == MIN || limitType == MAX))
      return;
    _limitType = limitType;
  }

  public int getRssNodeIndex()
  {
    return _rssNodeIndex;
  }

  public void setRssNodeIndex(int _rssNodeIndex)
  {
    // Any value below -1 is stored as -1, which selects local evaluation.
    if (_rssNodeIndex < -1)
      _rssNodeIndex = -1;
    this._rssNodeIndex = _rssNodeIndex;
  }
}
