package hec.rss.model;

import hec.model.RunTimeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that serves to aggregate the {@link ReservoirElement}s that are part of a Tandem rule.
 * The connection between the reservoirs is stored in the ReservoirOp object, in the {@link TandemOpRule}.
 */
public class TandemOp implements RssReturnStatusConstants {
  /**
   * Package-visible so that TandemSystem.solve can reach it through res.owner to walk downstream
   * elements.
   */
  RssSystem rssSystem;
  private List<TandemSystem> tandemSystems = new ArrayList<>();
  private List<ReservoirElement> reservoirElements = new ArrayList<ReservoirElement>();
  private List<TandemOpRule> tandemRules = new ArrayList<TandemOpRule>();
  /**
   * Parallel to reservoirElements: entry i is the lag of element i, cut to whole intervals.
   */
  private List<Integer> reservoirLags = new ArrayList<>();
  private int maxLag = 0;


  /** creates tandem operations object
   *
   * @param rssSystem rss system
   */
  public TandemOp(RssSystem rssSystem) {
    this.rssSystem = rssSystem;

  }

  /** Solves for Tandem rules for reservoirElements
 * @param step Run Time Step
 * @param pass pass iteration
 */
  public void solve(RunTimeStep step, int pass) {
    // Rules are rebuilt on every call from the active rules of the reservoirs gathered by prepare,
    // so with no prepare nothing is solved.
    tandemRules.clear();
    int size = reservoirElements.size();
    ReservoirElement resElem;
    ReservoirOp resOp;
    OpRule aOpRule;
    List activeRules = new ArrayList();

    for (int e = 0; e <size; e++) {
       resElem = reservoirElements.get(e);
       activeRules.clear();
       resOp = resElem.getReservoirOp(false);
       resOp.getActiveRules(step, activeRules);
       int cntRules = activeRules.size();
       for (int r = 0; r < cntRules; r++) {
         aOpRule = (OpRule)activeRules.get(r);
         if (aOpRule instanceof TandemOpRule) tandemRules.add((TandemOpRule)aOpRule);
       }
    }

    // Each pass rebuilds the systems from the remaining rules, solves them and then drops at most
    // one rule. An empty one goes first, else an unconstrained one. Every extra pass removes a
    // rule, so the loop runs at most one pass per rule plus one.
    boolean noResults = true;
    while (noResults) {
      noResults = false;

      // Systems are built again from scratch because dropping a rule can split a system.
      tandemSystems.clear();

      int count = tandemRules.size();
      for (int ruleIdx = 0; ruleIdx < count; ruleIdx++) {
        TandemOpRule rule = tandemRules.get(ruleIdx);
        addRule(rule);
      }

      for (int sysIdx=0, cntSys=tandemSystems.size(); sysIdx <cntSys; sysIdx++) {
        TandemSystem system = tandemSystems.get(sysIdx);
        // Null slots are systems that findSystem merged into an earlier one.
        if (system == null)  continue;
        // Always solved as pass 1, whatever pass the caller gives.
        int stat = system.solve(step, 1);
        // A non-zero status ends the whole solve and leaves the remaining rules in place.
        if (stat != 0) return;

      }

      // Stops after one removal, because count and the systems no longer match the shrunk rule
      // list.
      for (int ruleIdx = count-1; ruleIdx >= 0; ruleIdx--) {
        TandemOpRule rule = tandemRules.get(ruleIdx);
        // Also true when no resource holds this rule.
        if (isEmptySystem(rule)) {
          removeRule(rule);
          noResults = true;
          break;
        }
      }
      // Unconstrained rules are only dropped in a pass that found no empty one.
      if (!noResults) {
        //
        // Test to see if system is unconstrained
        //
        for (int ruleIdx = count-1; ruleIdx >= 0; ruleIdx--) {
          TandemOpRule rule = tandemRules.get(ruleIdx);
          if (isUnconstrainedSystem(rule)) {
            removeRule(rule);
            noResults = true;
            break;
          }
        }
      }
    }
  }

    /** Prepares the Tandem Op.
     *  Gets the list of reservoir elements in this iteration block and their lags.
     *  @param ib iteration block to get list of reservoir elements from.
     */
    public void prepare(IterationBlock ib) {
        int elementCount;
        Element element;
        List dsElements;
        double lag;
        reservoirElements.clear();
        reservoirLags.clear();
        elementCount = ib.getElementCount();
        maxLag = 0;
        // A reservoir's lag is the sum of calcLag over the reaches below it, up to the first
        // downstream element outside the block. For example, reaches of 1.6 and 2.7 give 4.3,
        // which is stored as 4.
        for (int ee = 0; ee < elementCount; ee++) {
            element = ib.getElement(ee);
            if(element instanceof ReservoirElement) {
              // Duplicates are skipped so reservoirLags stays aligned with reservoirElements.
              if (!reservoirElements.contains(element)) {
                reservoirElements.add((ReservoirElement)element);
                dsElements = rssSystem.getDownstreamElements(element, true);

                lag = 0;
                for (int dse = 0; dse < dsElements.size(); dse++) {
                  Element dsElement = (Element) dsElements.get(dse);
                  if(!ib.containsElement(dsElement)) break;
                  if (dsElement instanceof ReachElement)
                    lag = lag + ((ReachElement) dsElement).calcLag();
                }
                reservoirLags.add(new Integer((int) lag));
                if(maxLag < lag) maxLag = (int) lag;
              }
            }
        }
    }

    /** returns number of lags or intervals required when solving tandem rules
     * @return Returns the lag count.
     */
    public int getLagCount() {
        // The +1 counts the current interval, so a block without reservoirs still gives 1.
        return maxLag + 1;
    }

  public void reset(RunTimeStep step) {
    // Clears only the systems; rules, elements and lags are kept.
    tandemSystems.clear();
  }

  /**
   * The rule's operations element is the upstream side and its tandem reservoir the downstream
   * side. The link is recorded on both without duplicates.
   */
  public void addRule(TandemOpRule tandemRule) {
    if (tandemRule == null) return;

    //
    // Get the system for the reservoir
    //
    ReservoirElement elemA = (ReservoirElement)((OpRule)tandemRule).getOperationsElement();
    ReservoirElement elemB = tandemRule.getTandemReservoir();

    // May merge two existing systems when the two reservoirs sit in different ones.
    TandemSystem system = findSystem(elemA, elemB);
    if (system == null) {
      system = new TandemSystem(this);
      tandemSystems.add(system);
    }

    //
    // Find the resources
    //
    TandemRes res1 = system.findRes(elemA);
    TandemRes res2 = system.findRes(elemB);
    if (res1 == null) {
      res1 = new TandemRes(system.owner, elemA);
      system.resources.add(res1);
    }
    if(res2 == null) {
      res2 = new TandemRes(system.owner, elemB);
      system.resources.add(res2);
    }

    if(res1.downstream == null) {
      res1.downstream = new ArrayList<TandemRes>();
      res1.downstream.add(res2);
    } else if (!res1.downstream.contains(res2)) {
      res1.downstream.add(res2);
    }

    if(res2.upstream == null) {
      res2.upstream = new ArrayList<TandemRes>();
      res2.upstream.add(res1);
    } else if (!res2.upstream.contains(res1)) {
      res2.upstream.add(res1);
    }
    // A later rule for the same upstream reservoir replaces this one. Constrained is set again on
    // every add and may be cleared while solving.
    res1.rule = tandemRule;
    if (tandemRule != null) {
      res1.constrained = true;
    } else {
      res1.constrained = false;
    }
  }

  private void removeRule(TandemOpRule rule) {
    tandemRules.remove(rule);
  }

  /**
   * Uses the last resource whose rule is this one. A rule found nowhere counts as empty.
   */
  private boolean isEmptySystem(TandemOpRule rule) {
    int cntSys = tandemSystems.size();
    for (int sysIdx = cntSys - 1; sysIdx >= 0; sysIdx--) {
      TandemSystem system = tandemSystems.get(sysIdx);
      if (system == null) continue;
      int s = system.resources.size();
      for (int i = s-1; i >= 0; i--) {
        TandemRes res = system.resources.get(i);
        if (res == null) continue;
        if (res.rule != rule) continue;
        return(res.empty);
      }
    }
    return true;
  }

  private boolean isUnconstrainedSystem(TandemOpRule rule) {
    int cntSys = tandemSystems.size();
    for (int sysIdx = cntSys - 1; sysIdx >= 0; sysIdx--) {
      TandemSystem system = tandemSystems.get(sysIdx);
      if (system == null) continue;
      int cntRes = system.resources.size();
      for (int i = cntRes - 1; i >= 0; i--) {
        TandemRes res = system.resources.get(i);
        if (res == null) continue;
        if (res.rule != rule) continue;
        return(!res.constrained);
      }
    }
    return true;
  }

    /**
     * Finds a tandem system, one system containing an elementA or elementB
     * @param elemA element A
     * @param elemB element B
     * @return the first system found, or null if none contains either element
     */
  public TandemSystem findSystem(ReservoirElement elemA,
						  ReservoirElement elemB) {
    // Every system holding either reservoir is merged into the first one found, so calling this
    // changes tandemSystems.
    int systCnt = tandemSystems.size();
    TandemSystem system,foundSystem = null;
    for (int i=0; i<systCnt; i++) {
      system = tandemSystems.get(i);
      if (system == null) continue;
      int resCnt = system.resources.size();
      boolean isPartOfSystem = false;
      for (int resIdx = 0; resIdx < resCnt; resIdx++) {
	  TandemRes res = system.resources.get(resIdx);
	  if (res.isReservoir(elemA)) {
	    isPartOfSystem = true;
	    break;
	  } else if (res.isReservoir(elemB)) {
	    isPartOfSystem = true;
	    break;
	  }
      }
      if (isPartOfSystem) {
	  if (foundSystem == null) foundSystem = system;
	  else {
	    //
	    // rule already belongs to a system.  Assimilate the
	    // current system into first system found
	    //
	    foundSystem.resources.addAll(system.resources);
	    // Set to null rather than removed, so the size and the indices of running loops stay
	    // valid.
	    tandemSystems.set(i, null); // Clear the assimilated system
	  }
      }
    }
    return foundSystem;
  }

    /**
     * Returns the tandem system containing the reservoirs of a rule
     * @param rule rule to get tandemSysem from
     * @return the tandem system, or null
     */
  public TandemSystem getSystem(TandemOpRule rule) {
    if (rule == null) {
      return null;
    }
    // Goes through findSystem, so it can merge systems as a side effect.
    return findSystem((ReservoirElement)((OpRule)rule).getOperationsElement(),
		      rule.getTandemReservoir());
  }

    /**
     * solves and returns 0
     * @param step
     * @param pass
     * @return 0
     */
  public int solveAndReturn(RunTimeStep step, int pass) {
    solve(step, pass);
    return 0;
  }

    /**
     * returns the value of a tandem rule
     * @param rule tandem rule
     * @param step runtime step
     * @return value of the rule, or negative infinity if it has no system
     */
  public double getRuleValue(
				  TandemOpRule rule,
				  RunTimeStep step) {
    double retVal = Double.NEGATIVE_INFINITY;
    
    TandemSystem system = getSystem(rule);
    if (system == null) {
      return retVal;
    }

    return system.getRuleValue(rule,step);
  }

  /**
   *
   * @return true if model has any reservoirs
   */
    public boolean hasReservoirs() {
      if (reservoirElements.isEmpty()) {
        return false;
      } else {
        return true;
      }
    }
}
