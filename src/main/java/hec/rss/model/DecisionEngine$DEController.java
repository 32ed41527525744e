/*
 * Wraps one operation controller as a node in a tree of controllers and records, per rule and per
 * time step, the release that rule asks of it. A rule's release enters through computeValue and
 * moves down the out-links: one child receives it whole, and several children share it by balanced
 * distribution within each child's range. getRange ranks the rules by their assigned pass value
 * and stacks them into a lower and upper bound, then clips that bound to the sum of the children's
 * ranges. Per-step arrays are indexed by rts.step and sized from the engine's window, so the
 * window must be set before construction.
 */
package hec.rss.model;

import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rma.lang.RmaMath;
import rma.util.RMAConst;
import rma.util.RMASort;

class DecisionEngine$DEController
{
  /**
   * Wrapped controller; DecisionEngine.computeStep writes the clamped release, limiting rule index
   * and min/max limits back into it.
   */
  OpController controller;
  /**
   * Per-step bound results, sized numSteps + 1 and filled by DecisionEngine.computeStep from
   * getRange; selectedIndex keeps its earlier value when the release falls strictly inside the
   * bounds.
   */
  int[] upperIndex;
  int[] lowerIndex;
  int[] selectedIndex;
  double[] upperBounds;
  double[] lowerBounds;
  /**
   * Each rule maps to its per-step release for this controller, filled with NEGATIVE_INFINITY
   * until computeValue stores a value; rules keeps insertion order for writeValues and getRange.
   */
  private Map<DecisionEngine$DERule, double[]> ruleValues;
  private List<DecisionEngine$DERule> rules;
  private List<DecisionEngine$DELink> inLinks;
  private List<DecisionEngine$DELink> outLinks;
  private int distributionMethod;
  private Storage _storage;
  private StorageZone _storageZone;
  /**
   * Scratch arrays for balanceLinks, reused between calls and reallocated only when the out-link
   * count changes.
   */
  private double[] weights;
  private double[] distributed;
  private double[] lowerLimits;
  private double[] upperLimits;
  private boolean[] includeFlags;
  private boolean[] lowerLimitFlags;
  private boolean[] upperLimitFlags;
  private doubleArrayContainer _releaseSeries;
  private DecisionEngine engine;

  DecisionEngine$DEController(DecisionEngine engine, OpController controller)
  {
    this.engine = engine;
    ruleValues = new HashMap<DecisionEngine$DERule, double[]>();
    rules = new ArrayList<DecisionEngine$DERule>();
    inLinks = new ArrayList<DecisionEngine$DELink>();
    outLinks = new ArrayList<DecisionEngine$DELink>();
    _storage = null;
    _storageZone = null;
    this.controller = controller;
    distributionMethod = this.controller._distributionMethod;
    // One slot per step from 0 through getNumSteps(), so rts.step can be used as the index
    // directly.
    int n = engine._window.getNumSteps() + 1;
    upperIndex = new int[n];
    lowerIndex = new int[n];
    selectedIndex = new int[n];
    upperBounds = new double[n];
    lowerBounds = new double[n];
  }

  /**
   * Writes one tab-separated line per rule: this controller, the rule, then every step's value,
   * with values rejected by RMAConst.isValidValue printed as undef.
   */
  public void writeValues(PrintWriter writer)
  {
    for (DecisionEngine$DERule rule : rules)
    {
      double[] values = ruleValues.get(rule);
      String line = String.format("%s\t%s", toString(), rule.toString());
      for (int i = 0; i < values.length; i++)
      {
        if (RMAConst.isValidValue(values[i])) line = String.format("%s\t%.2f", line, values[i]);
        else line = String.format("%s\tundef", line);
      }
      writer.println(line);
    }
  }

  public String toString()
  {
    if (controller != null) return controller.toString();
    else return super.toString();
  }

  final void addOutLink(DecisionEngine$DELink link)
  {
    outLinks.add(link);
  }

  final void addInLink(DecisionEngine$DELink link)
  {
    inLinks.add(link);
  }

  final void addRule(DecisionEngine$DERule rule)
  {
    // A duplicate registration returns early so the values already stored for that rule stay in
    // place.
    if (ruleValues.containsKey(rule)) return;              // if already present
    int n = 1;
    if (engine._window != null) n = engine._window.getNumSteps() + 1;
    double[] releases = new double[n];
    // NEGATIVE_INFINITY marks steps that have not yet been computed for this rule.
    Arrays.fill(releases, Double.NEGATIVE_INFINITY);
    ruleValues.put(rule, releases);
    rules.add(rule);
  }

  final doubleArrayContainer getReleaseContainer()
  {
    // Fetched from the controller on first use and cached afterwards.
    if (_releaseSeries == null) _releaseSeries = controller.getReleaseTSContainer();
    return _releaseSeries;
  }

  /**
   * Records the value this controller ends up with for the rule at rts.step. With no out-links the
   * release is stored unchanged; with one it is the child's result; with several it is the sum of
   * the children's results after splitting. A rule that is not registered yet is added on first
   * use.
   */
  final double computeValue(DecisionEngine$DERule rule, RunTimeStep rts, int pass, double release)
  {
    double[] values;
    if ((values = ruleValues.get(rule)) == null)
    {
      addRule(rule);
      values = ruleValues.get(rule);
    }
    double value = release;
    if (outLinks.size() == 1) value = outLinks.get(0).target.computeValue(rule, rts, pass, release);
    else if (outLinks.size() > 1)
    {
      // every distribution method uses the balanced distribution
      value = balanceLinks(rule, rts, pass, release);
    }
    if (values != null) values[rts.step] = value;
    return value;
  }

  /**
   * Splits release across the children with equal weights of 1, limited by each child's range at
   * this step, to a tolerance of 1e-8. Each share is then pushed into its child, and the sum the
   * children report is returned, not the input release.
   */
  private double balanceLinks(DecisionEngine$DERule rule, RunTimeStep rts, int pass, double release)
  {
    int n = outLinks.size();
    if (weights == null || weights.length != n)
    {
      weights = new double[n]; // index by pos in linkList
      distributed = new double[n];
      upperLimits = new double[n];
      lowerLimits = new double[n];
      includeFlags = new boolean[n];
      lowerLimitFlags = new boolean[n];
      upperLimitFlags = new boolean[n];
    }
    Arrays.fill(weights, 1.);
    Arrays.fill(includeFlags, true);
    for (int i = 0; i < n; i++)
    {
      DecisionEngine$DELink link = outLinks.get(i);
      DecisionEngine$DEController controller = link.target;
      // boundary conditions for distribution
      DecisionEngine$DERange range = controller.getRange(rts, pass, rule);
      lowerLimits[i] = range.lower;
      upperLimits[i] = range.upper;
      // default weight to 1
      weights[i] = 1.;
    }
    // distribute amounts based on limits
    RmaMath.balancedDistribution(release, distributed, weights, lowerLimits, upperLimits,
      .00000001, includeFlags, lowerLimitFlags, upperLimitFlags);
    // propagate values for each link to target
    double sum = 0.;
    for (int i = 0; i < n; i++)
    {
      DecisionEngine$DELink link = outLinks.get(i);
      sum += link.target.computeValue(rule, rts, pass, distributed[i]);
    }
    return sum;
  }

  /**
   * Builds this controller's release range from every rule whose assigned value lies in 0..pass,
   * excluding ignoreRule. Limit type 2 tightens the upper bound, 0 raises the lower bound and 1
   * pins both bounds. Each bound is first clamped so that a rule applied earlier keeps precedence.
   * For example, if a lower rule of 20 is applied before an upper rule of 10, the upper value is
   * raised to 20 and the range becomes [20, 20].
   */
  final DecisionEngine$DERange getRange(RunTimeStep rts, int pass, DecisionEngine$DERule ignoreRule)
  {
    DecisionEngine$DERule rule;
    // generate rule stack based on upper and lower limits
    DecisionEngine$DERange rtnVal = new DecisionEngine$DERange();
    List values = new ArrayList();
    List limiters = new ArrayList();
    int value;
    for(DecisionEngine$DERule rule2 : rules)
    {
      // A value of -1, which computeStep sets for rules not yet applied this window, fails the >=
      // 0 test, so such rules are left out.
      if ((value = (rule=rule2).valueAt(rts)) >= 0 && rule2 != ignoreRule && value <= pass)
      {
        values.add(value);
        limiters.add(rule2);
      }
    }
    // Sorts the pass values and reorders limiters with them, so rules are applied in the order of
    // their assigned values.
    RMASort.quickSort(values, limiters, true);
    for(DecisionEngine$DERule rule1 : (List<DecisionEngine$DERule>) limiters)
    {
      int rType = (rule=rule1).limitType;
      double ruleVal = ruleValues.get(rule)[rts.step];
      // Steps this rule has not computed yet are skipped.
      if (!RMAConst.isValidValue(ruleVal)) continue;
      if (rType == 2)
      {
        // upper
        if (ruleVal < rtnVal.lower) ruleVal = rtnVal.lower;
        if (rtnVal.upper > ruleVal)
        {
          rtnVal.upper = ruleVal;
          rtnVal.upperIndex = rule.index;
        }
      } else if (rType == 0)
      {
        // lower
        if (ruleVal > rtnVal.upper) ruleVal = rtnVal.upper;
        if (rtnVal.lower < ruleVal)
        {
          rtnVal.lower = ruleVal;
          rtnVal.lowerIndex = rule.index;
        }
      } else if (rType == 1)
      {
        // fixed
        if (ruleVal < rtnVal.lower) ruleVal = rtnVal.lower;
        if (ruleVal > rtnVal.upper) ruleVal = rtnVal.upper;
        if (rtnVal.lower != ruleVal)
        {
          rtnVal.lower = ruleVal;
          rtnVal.lowerIndex = rule.index;
        }
        if (rtnVal.upper != ruleVal)
        {
          rtnVal.upper = ruleVal;
          rtnVal.upperIndex = rule.index;
        }
      }
    }
    // Clips the bounds to what the children can take together: with child ranges [5, 50] and [0,
    // 30], upper is cut to at most 80 and lower raised to at least 5.
    if (!outLinks.isEmpty())
    {
      // get outLink boundary conditions & sum them
      double lowerLimit = 0.;
      double upperLimit = 0.;
      for (DecisionEngine$DELink outLink : outLinks)
      {
        DecisionEngine$DELink DELink1 = outLink;
        DecisionEngine$DERange newRange = DELink1.target.getRange(rts, pass, ignoreRule);
        lowerLimit += newRange.lower;
        upperLimit += newRange.upper;
      }
      if (rtnVal.upper > upperLimit) rtnVal.upper = upperLimit;
      if (rtnVal.lower < lowerLimit) rtnVal.lower = lowerLimit;
    }
    return rtnVal;
  }


}
