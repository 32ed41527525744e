package hec.rss.model;

import hec.model.RunTimeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Tandem System
 */
class TandemSystem {
    /* List of TandemRes objects in a tandem system. */
    List<TandemRes> resources;
    final TandemOp owner;

      /** creates TandemSystem object
       *
       * @param owner owner of tandem system
       */
    TandemSystem(TandemOp owner) {
      this.owner = owner;
      resources = new ArrayList<TandemRes>();
    }

    /**
     * finds reservoir in system
     * @param elem reservoir elem to find.
     * @return the resource of the reservoir, or null
     */
    final TandemRes findRes(ReservoirElement elem) {
      int resCnt = resources.size();
      for (int resIdx=0; resIdx<resCnt; resIdx++) {
        TandemRes res = resources.get(resIdx);
        if (res.reservoir == elem) {
          return res;
        }
      }
      return null;
    }
    /**
     * solve a tandem res system
     * @param step Run Time Step
     * @param pass tells what pass this solve is in
     * @return 0 when solved, 1 when the system has no resources
     */
  public int solve(RunTimeStep step, int pass) {
    // TandemOp.solve stops on the 1 returned here.
    if (resources == null || resources.isEmpty()) return 1;

    //Step 1:  For each resource, determine which elements get involved
    //each time the balance is performed
    int resCnt = this.resources.size();
    TandemRes res;
    for (int resIdx=0; resIdx<resCnt; resIdx++) {
      res = this.resources.get(resIdx);
      if (res.elements != null) {
        res.elements.clear();
      }

      if (res.upstream == null || res.upstream.isEmpty()) continue;

      if(res.elements == null) {
        res.elements = new ArrayList<Element>();
      }


      int upstreamCnt = res.upstream.size();

      for (int e = 0; e < upstreamCnt; e++) {
        TandemRes upstreamRes = res.upstream.get(e);
        RssSystem rssSystem = res.owner.rssSystem;
        List dsList = rssSystem.getDownstreamElements(upstreamRes.reservoir,true);
        Element element;
        int dsCount = dsList.size();
        for (int ei = 0; ei < dsCount; ei++) {
          element = (Element) dsList.get(ei);
          // Stops at this reservoir. If it never appears, the whole downstream list is taken.
          if (element == res.reservoir) break;
          if (!res.elements.contains(element)) {
            res.elements.add(element);
          }
        }
      }
    }

    //Step 2: Loop through results, accumulate the available
    //        and the storage values
    boolean[] uses = new boolean[this.resources.size()];
    ReservoirElement[] reservoirs = new ReservoirElement[uses.length];
    double[] istorage = new double[uses.length];
    double[] ostorage = new double[uses.length];
    // One system-wide total. Only the most downstream resource subtracts a non-zero minimum
    // release.
    double available = 0.0;
    for (int resIdx=0; resIdx<uses.length; resIdx++) {
      res = this.resources.get(resIdx);

      available += res.getInflow(step) + res.getLocalInflow(step) + TandemRes.getZeroVolume()
          - res.getEvapSeep(step) - res.getDiversion(step) - res.getMinRelease(step);

      reservoirs[resIdx] = res.reservoir;
      uses[resIdx] = true;
      // Indices match resources, and ostorage is read back in the same order.
      istorage[resIdx] = res.getPreviousStorage2(step);
    }
    //Step 3: Calculate system level storage (system capacity)
    SystemStorageDefinition ssd = ReservoirSysOp.getSystemStorageDefinition(owner.rssSystem,reservoirs);

    //Step 4: Calculate system balance using total system storage
    ReservoirSysOp.computeSystemBalance(owner.rssSystem,
    				     reservoirs,
    				     uses,
    				     step,
    				     ssd,
    				     istorage,
    				     ostorage,
    				     available);

    //Use the resulting storage values to calculate the individual
    //reservoir releases.
    for (int resIdx=0; resIdx<this.resources.size(); resIdx++) {
      res = this.resources.get(resIdx);
      // updateStorage reads upstream storage through getReleaseSum. An upstream resource later in
      // the list is still counted with its earlier storage.
      res.updateStorage(step, ostorage[resIdx]);
    }
    return 0;
  }

    /** returns value of tandem rule
     *
     * @param rule tandem rule
     * @param step runtime step
     * @return value of the rule
     */
  public double getRuleValue(TandemOpRule rule,RunTimeStep step) {
    TandemRes res = findRes((ReservoirElement)((OpRule)rule).getOperationsElement());
    if (res == null) return Double.NEGATIVE_INFINITY;
    // Unconstrained resources report negative infinity, like a missing one.
    if (!res.constrained) return Double.NEGATIVE_INFINITY;
    return res.getAvailable(step);
   }
}
