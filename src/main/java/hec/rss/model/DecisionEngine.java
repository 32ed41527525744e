/*
 * Coordinates the release decision for one iteration block. setBlock builds a DEController tree
 * from each reservoir's controller and wraps the physical max/min, guide-curve and active
 * operation rules as DERules. computeStep then handles a span of steps in a fixed order. It
 * estimates elevations and evaluates the rules, resets every rule's rank, and computes releases in
 * rank order: physical rules, then each step's system rule stack, then guide curves. Finally it
 * clamps each controller's release into the range the ranked rules allow and commits it.
 * recordLimits and printValues read back the state that computeStep leaves behind.
 */
package hec.rss.model;

import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rma.util.RMAConst;

public class DecisionEngine implements RssReturnStatusConstants
{
  private transient IterationBlock _iterationBlock;
  private transient RssSystem _rssSystem;
  transient RunTimeWindow _window;
  private transient List<Element> _elements;
  private transient List<OpRule> _physRules;
  private transient List<OpRule> _activeRules;
  private transient List<OpRule> _gcRules;
  /**
   * One slot per sorted element, handed to RssSystem.buildSysRuleStack on each call.
   */
  private transient List<OpRule>[] _ruleStacks;
  /**
   * Estimated elevations indexed by offset within the current computeStep span, then by element
   * position.
   */
  private transient double[][] _elevations;
  private transient List<DecisionEngine$DEController> _reservoirControllers;
  private transient List<DecisionEngine$DEController> _elementControllers;
  /**
   * Every controller, nested ones included, in creation order, so each parent comes before its
   * children.
   */
  private transient List<DecisionEngine$DEController> _controllers;
  private transient List<DecisionEngine$DERule> _deRules;
  /**
   * One DERule per OpRule; the child rules of a shared downstream or hydropower parent all map
   * through the parent rule.
   */
  private transient Map<OpRule, DecisionEngine$DERule> _ruleMap;
  /**
   * First step of the latest computeStep; recordLimits reports plain releases for steps before it.
   */
  private transient int _startStep;

  public DecisionEngine() {}

  /**
   * Closes the per-rule logs and the forecasts of downstream rules; requires setBlock to have run
   * so _deRules exists.
   */
  public void closeOutput()
  {
    for (DecisionEngine$DERule deRule : _deRules)
    {
      DecisionEngine$DERule deRule1 = deRule;
      if (deRule1.writer != null)
      {
        deRule1.writer.close();
        deRule1.writer = null;
      }
      if (deRule1.rule instanceof DownstreamOpRule)
        ((DownstreamOpRule) deRule1.rule).closeForecast();
    }
  }

  public DecisionEngine(RssSystem rssSystem, IterationBlock iterationBlock, RunTimeWindow window)
  {
    // The window must be set before setBlock, because building controllers in setBlock sizes their
    // arrays from _window.
    setSystem(rssSystem);
    setWindow(window);
    setBlock(iterationBlock);
    rssSystem.initZBruleArray(iterationBlock, window);
  }

  public void printValues(PrintWriter writer)
  {
    // Requires setBlock to have run, since _controllers is created there.
    if (writer == null) return;
    for (DecisionEngine$DEController DEController : _controllers)
    {
      DecisionEngine$DEController DEController1 = DEController;
      DEController1.writeValues(writer);
    }
  }

  public void setWindow(RunTimeWindow window)
  {
    _window = window;
  }

  public void setSystem(RssSystem rssSystem)
  {
    _rssSystem = rssSystem;
  }

  /**
   * Rebuilds all engine state from the block's sorted elements, discarding any earlier controllers
   * and rules.
   */
  public void setBlock(IterationBlock iterationBlock)
  {
    _iterationBlock = iterationBlock;
    _elements = iterationBlock.getSortedElements();
    int n = _elements.size();
    _physRules = new ArrayList<OpRule>();
    _activeRules = new ArrayList<OpRule>();
    _gcRules = new ArrayList<OpRule>();
    _ruleStacks = new List[n];
    // The row count limits how many steps one computeStep call can cover, since rows are indexed
    // by offset within that span.
    _elevations = new double[iterationBlock.getMaxRoutingSteps2() + 1][_elements.size()];
    _deRules = new ArrayList<DecisionEngine$DERule>();
    _ruleMap = new HashMap<OpRule, DecisionEngine$DERule>();
    _controllers = new ArrayList<DecisionEngine$DEController>();
    _reservoirControllers = new ArrayList<DecisionEngine$DEController>();
    _elementControllers = new ArrayList<DecisionEngine$DEController>();
    for (Element element : _elements)
    {
      Element element1 = element;
      if (element1 instanceof ReservoirElement)
      {
        // make PhysMax, PhysMin for each Controller
        ReservoirOp reservoirOp = ((ReservoirElement) element1).getReservoirOp(false);
        DecisionEngine$DEController deController = createController(reservoirOp.getController());
        if (_reservoirControllers == null) _reservoirControllers = new ArrayList<DecisionEngine$DEController>();
        _reservoirControllers.add(deController);
        // GCRule
        OpRule rule;
        (rule = new GCOpRule(element1.getName() + "-GC Rule")).setController(reservoirOp.getController());
        rule.initializeCompute();
        DecisionEngine$DERule gcRule = new DecisionEngine$DERule(this, rule, 5, 1, -1);
        deController.addRule(gcRule);
        DecisionEngine$DEController alias = deController;
        DecisionEngine$DERule alias2 = gcRule;
        gcRule.controller = alias;
        _gcRules.add(rule);
        _deRules.add(gcRule);
        _ruleMap.put(rule, gcRule);
        // active - union of all active rules
        List rules = reservoirOp.getActiveOpSet().getRules(null);
        _activeRules.addAll(rules);
      }
    }
    // create a DERule for each active rule
    for (OpRule rule : _activeRules)
    {
      OpRule opRule;
      if ((opRule = rule) instanceof DownstreamCntrlOpRule)
      {
        DownstreamOpRule parentRule = ((DownstreamCntrlOpRule) opRule).getParentRule();
        DecisionEngine$DERule rule2;
        if ((rule2 = _ruleMap.get(parentRule)) == null)
        {
          rule2 = new DecisionEngine$DERule(this, parentRule, 6, ((OpRule) parentRule).getRuleLimitType(), parentRule.getIndex());
          _deRules.add(rule2);
          _ruleMap.put(parentRule, rule2);
        }
        DecisionEngine$DEController deController = findController(opRule.getController());
        // one parent rule has many controllers
        rule2.addController(deController);
        deController.addRule(rule2);
      } else if (opRule instanceof SystemHydropowerOpRule)
      {
        // need to find one rule that handles a system hydro
        SystemHydropowerRule systemHydropowerRule = ((SystemHydropowerOpRule) opRule).getParentRule();
        DecisionEngine$DERule rule2;
        if ((rule2 = _ruleMap.get(systemHydropowerRule)) == null)
        {
          rule2 = new DecisionEngine$DERule(this, systemHydropowerRule, 7, ((OpRule) systemHydropowerRule).getRuleLimitType(), systemHydropowerRule.getIndex());
          _deRules.add(rule2);
          _ruleMap.put(systemHydropowerRule, rule2);
        }
        DecisionEngine$DEController deController = findController(opRule.getController());
        rule2.addController(deController);
        deController.addRule(rule2);
      } else if (!(opRule instanceof TandemOpRule))
      {
        if (!_ruleMap.containsKey(opRule))
        {
          DecisionEngine$DERule deRule;
          (deRule = new DecisionEngine$DERule(this, opRule, 5, opRule.getRuleLimitType(), opRule.getIndex())).controller = findController(opRule.getController());
          deRule.controller.addRule(deRule);
          _deRules.add(deRule);
          _ruleMap.put(opRule, deRule);
        }
      }
    }
  }

  /**
   * Linear search by identity over all controllers; returns null when the OpController was never
   * registered.
   */
  private DecisionEngine$DEController findController(OpController opController)
  {
    for (DecisionEngine$DEController DEController : _controllers)
    {
      DecisionEngine$DEController DEController1 = DEController;
      if (DEController1.controller == opController) return DEController1;
    }
    return null;
  }

  /**
   * Registers the node before recursing into controllables that are themselves controllers, so
   * each parent precedes its children and is linked to each child by a DELink. A controller whose
   * first controllable is an element also gets a PhysMax rule (upper, 2) and a PhysMin rule
   * (lower, 0), both with index -11.
   */
  private DecisionEngine$DEController createController(OpController controller)
  {
    DecisionEngine$DEController deController = new DecisionEngine$DEController(this, controller);
    if (_controllers == null) _controllers = new ArrayList<DecisionEngine$DEController>();
    _controllers.add(deController);
    int n1;
    if ((n1 = controller._controllableVec.size()) > 0)
    {
      // for Element controller (one controllable only)
      if (controller._controllableVec.get(0) instanceof OpControllableElement)
      {
        if (_elementControllers == null) _elementControllers = new ArrayList<DecisionEngine$DEController>();
        _elementControllers.add(deController);
        // create PhysMax & PhysMin
        OpRule opRule;
        (opRule = new PhysMaxOpRule(controller.getReleaseElement().getName() + "-PhysMax Rule")).setController(controller);
        opRule.initializeCompute();
        DecisionEngine$DERule physRule = new DecisionEngine$DERule(this, opRule, 5, 2, -11);
        deController.addRule(physRule);
        DecisionEngine$DEController alias = deController;
        DecisionEngine$DERule alias2 = physRule;
        physRule.controller = alias;
        _physRules.add(opRule);
        _deRules.add(physRule);
        _ruleMap.put(opRule, physRule);
        (opRule = new PhysMinOpRule(controller.getReleaseElement().getName() + "-PhysMin Rule")).setController(controller);
        opRule.initializeCompute();
        physRule = new DecisionEngine$DERule(this, opRule, 5, 0, -11);
        deController.addRule(physRule);
        DecisionEngine$DEController alias3 = deController;
        DecisionEngine$DERule alias4 = physRule;
        physRule.controller = alias3;
        _physRules.add(opRule);
        _deRules.add(physRule);
        _ruleMap.put(opRule, physRule);
      }
    }
    for (int i = 0; i < n1; i++)
    {
      OpControllable opControllable;
      if ((opControllable = (OpControllable) controller._controllableVec.get(i)) instanceof OpController)
      {
        DecisionEngine$DEController childController = createController((OpController) opControllable);
        DecisionEngine$DELink link = new DecisionEngine$DELink(deController, childController, 0);
        // number of outLinks = number of controllables
        deController.addOutLink(link);
        // number of inLinks = existing number of controllables that use this controller
        childController.addInLink(link);
      }
    }
    return deController;
  }

  /**
   * Ranks grow in evaluation order. For example, with 4 physical rules ranked 0..3 and a 3-rule
   * system stack, each step's system rules take 4..6 and that step's guide curves start at 7.
   * getRange admits rules ranked up to a given pass, so earlier ranks constrain later ones. The
   * method always returns 0.
   */
  public int computeStep(RunTimeStep rts, int iCnt, int pass)
  {
    _startStep = rts.step;
    // make working rts for passed in steps only
    RunTimeStep newRts = new RunTimeStep(rts);
    int endStep;
    // The span is capped at the window's end, totalNumSteps + 1.
    if ((endStep = rts.step + iCnt) > rts.getTotalNumSteps() + 1) endStep = rts.getTotalNumSteps() + 1;
    // calculate elevation & build rule stack for each time
    // evaluate the rules for each time
    for (int i = rts.step; i < endStep; i++)
    {
      newRts.step = i;
      int offset = i - rts.step;
      // 1. find (est) elev
      int n = _elements.size();
      for (int j = 0; j < n; j++)
      {
        Element element;
        if ((element = _elements.get(j)) instanceof ReservoirElement)
          _elevations[offset][j] = ((ReservoirElement) element).getStorageFunction().getElevationEst33(newRts);
      }
      // 2. evaluate physical rules and save values
      for (OpRule rule :  _physRules)
      {
        DecisionEngine$DERule physRule;
        if ((physRule = _ruleMap.get(rule)) != null) physRule.evaluate(newRts);
      }
      // 3. build rule stack, evaluate system rules, and save values
      for (OpRule rule : _rssSystem.buildSysRuleStack(newRts, _elements, _elevations[offset], _ruleStacks))
      {
        DecisionEngine$DERule sysRule;
        if ((sysRule = _ruleMap.get(rule)) != null) sysRule.evaluate(newRts);
      }
      // 4. evaluate GC rules and save values
      for (OpRule rule : _gcRules)
      {
        DecisionEngine$DERule gcRule;
        if ((gcRule = _ruleMap.get(rule)) != null) gcRule.evaluate(newRts);
      }
    }
    // initialize rule values for active rules for this time window
    for (int i = rts.step; i < endStep; i++)
    {
      newRts.step = i;
      for (DecisionEngine$DERule rule : _deRules)
      {
        DecisionEngine$DERule deRule = rule;
        RunTimeStep rts2 = newRts;
        DecisionEngine$DERule deRule1 = rule;
        // Resets every rule's rank to -1 across the span so that getRange ignores rules until
        // computeRelease stamps them.
        if (rule.type >= 5) deRule1.values[rts2.step] = -1;
        else deRule1.fixedValue = -1;
      }
    }
    // 5. compute releases for physical rules and save them for each step
    int ruleIndex = 0;
    for (OpRule rule : _physRules)
    {
      DecisionEngine$DERule physRule;
      if ((physRule = _ruleMap.get(rule)) != null)
      {
        for (int i = rts.step; i < endStep; i++)
        {
          newRts.step = i;
          // Each physical rule covers every step before the next rule starts, so each gets one
          // rank for the whole span.
          physRule.computeRelease(newRts, ruleIndex, rts, pass);
        }
        ruleIndex++;
      }
    }
    // 6. build rule stack for each time
    // 7. compute release for system rule and save them for each step
    int[] ruleIndex2 = new int[endStep];
    for (int i = rts.step; i < endStep; i++)
    {
      newRts.step = i;
      int offset = i - rts.step;
      List ruleStack = _rssSystem.buildSysRuleStack(newRts, _elements, _elevations[offset], _ruleStacks);
      int listIndex = 0;
      for (OpRule rule : (List<OpRule>) ruleStack)
      {
        DecisionEngine$DERule sysRule;
        if ((sysRule = _ruleMap.get(rule)) != null)
        {
          sysRule.computeRelease(newRts, ruleIndex, rts, pass);
          ruleIndex++;
          listIndex++;
        }
      }
      ruleIndex2[offset] = ruleIndex;
      // Each step's system rules restart at the same rank, except after the last step; ruleIndex2
      // keeps where each step ended so guide curves rank after that step's stack.
      if (i != endStep - 1) ruleIndex = ruleIndex - listIndex;
    }
    // 8. compute release for GC rule
    for (OpRule rule :  _gcRules)
    {
      DecisionEngine$DERule gcRule;
      if ((gcRule = _ruleMap.get(rule)) != null)
      {
        for (int i = rts.step; i < endStep; i++)
        {
          newRts.step = i;
          int offset = i - rts.step;
          gcRule.computeRelease(newRts, ruleIndex2[offset], rts, pass);
          ruleIndex2[offset]++;
        }
      }
    }
    // 9. get distributed release limits and constrain values
    for (int i = rts.step; i < endStep; i++)
    {
      newRts.step = i;
      for (DecisionEngine$DEController controller : _controllers)
      {
        DecisionEngine$DEController DEController1 = controller;
        RunTimeStep rts2 = newRts;
        DecisionEngine$DEController deController2 = controller;
        // Integer.MAX_VALUE admits every rule ranked in this span, and no rule is ignored.
        DecisionEngine$DERange range = controller.getRange(rts2, Integer.MAX_VALUE, null);
        deController2.upperBounds[rts2.step] = range.upper;
        deController2.upperIndex[rts2.step] = range.upperIndex;
        deController2.lowerBounds[rts2.step] = range.lower;
        deController2.lowerIndex[rts2.step] = range.lowerIndex;
        // constrain values to proper range
        RunTimeStep rts3 = newRts;
        DecisionEngine$DEController deController3 = DEController1;
        // Starts from the previous step's release (index 0 for steps 0 and 1) and clamps it: a
        // previous value of 80 with range [100, 500] becomes 100 and records the lower-bound
        // rule's index.
        int offset = rts3.step > 1 ? rts3.step - 1 : 0;
        double calcVal;
        if ((calcVal = deController3.controller._releaseValues[offset]) <= deController3.lowerBounds[rts3.step])
        {
          calcVal = deController3.lowerBounds[rts3.step];
          deController3.selectedIndex[rts3.step] = deController3.lowerIndex[rts3.step];
        }else if (calcVal >= deController3.upperBounds[rts3.step])
        {
          calcVal = deController3.upperBounds[rts3.step];
          deController3.selectedIndex[rts3.step] = deController3.upperIndex[rts3.step];
        }
        deController3.controller._releaseValues[rts3.step] = calcVal;
        deController3.controller._limitingRuleIndex[rts3.step] = deController3.selectedIndex[rts3.step];
        deController3.controller._minReleaseLimits.array[rts3.step] = deController3.lowerBounds[rts3.step];
        deController3.controller._maxReleaseLimits.array[rts3.step] = deController3.upperBounds[rts3.step];
        // Only controllers that drive an element commit the release; the controllable list must
        // not be empty here.
        if (deController3.controller._controllableVec.elementAt(0) instanceof OpControllableElement)
        {
          OpControllableElement controllableElement;
          (controllableElement = (OpControllableElement) deController3.controller._controllableVec.elementAt(0)).commitOperation(calcVal, rts3, 1);
        }
      }
    }
    return 0;
  }

  /**
   * Fills one column for the rule: minLimits2 gets the last valid release. From _startStep on, min
   * and max come from the controller's range using only rules ranked at or before this rule,
   * excluding the rule itself. A rule still ranked -1 admits no rules, leaving [0, MAX_VALUE]
   * clipped by the children. Earlier steps report the last release as both limits.
   */
  public void recordLimits(OpRule opRule, ReservoirElement reservoir, RunTimeStep rts, double[] minLimits, double[] maxLimits, double[] minLimits2, int columnIndex)
  {
    DecisionEngine$DERange limitRange;
    // called for each active rule from element.recordLimits
    DecisionEngine$DERule deRule = _ruleMap.get(opRule);
    DecisionEngine$DEController deController = findController(reservoir.getReservoirOp(false).getController());
    if (deRule != null && deController != null)
    {
      minLimits2[columnIndex] = lastValidValue(rts.step, deController.getReleaseContainer());
      if (rts.step >= _startStep)
      {
        limitRange = deController.getRange(rts, deRule.valueAt(rts), deRule);
        minLimits[columnIndex] = limitRange.lower;
        maxLimits[columnIndex] = limitRange.upper;
      } else
      {
        minLimits[columnIndex] = minLimits2[columnIndex];
        maxLimits[columnIndex] = minLimits2[columnIndex];
      }
    }
  }

  /**
   * Clamps index into the array and scans backward to the nearest valid value: index 10 on a
   * 5-element array starts at 4. A null or empty container, or no valid value, yields
   * NEGATIVE_INFINITY.
   */
  static double lastValidValue(int index, doubleArrayContainer values)
  {
    if (values == null || values.array.length == 0) return Double.NEGATIVE_INFINITY;
    int n = index < 0 ? 0 : (index >= values.array.length ? values.array.length - 1 : index);
    while (n >= 0)
    {
      if (RMAConst.isValidValue(values.array[n])) return values.array[n];
      n--;
    }
    return Double.NEGATIVE_INFINITY;
  }


}
