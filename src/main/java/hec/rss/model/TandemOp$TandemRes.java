package hec.rss.model;

import hec.model.RunTimeStep;

import java.util.List;

/**
 * Tandem Resource (upstream and downstream reservoirs of a tandem system).
 *
 */
class TandemRes {
    List<TandemRes> upstream;
    ReservoirElement reservoir;
    List<TandemRes> downstream;
    /**
     * Elements between each upstream reservoir and this one, filled by TandemSystem.solve. Null or
     * empty for a resource without upstream.
     */
    List<Element> elements;

    /**
     * Set only by updateStorage; 0 until then.
     */
    private double storage;
    private boolean hasPump;
    TandemOpRule rule;
    boolean constrained; // tells if a release or max release is possible
    boolean empty;  // tells if reservoir is empty during current computation interval  (includes pumpback)
    final TandemOp owner;

      /** constructor
       * @param owner owning tandem operations object
       * @param elem reservoir element
       */
    TandemRes (TandemOp owner, ReservoirElement elem) {
      this.owner = owner;
      this.hasPump = false;
      this.constrained = false;
      this.empty = false;
      reservoir = elem;
      this.hasPump = reservoir.hasPump();
    }
    /**
     * Interval balance: previous storage, less current storage, plus inflows and upstream limited
     * releases, less losses. For example, 100 - 80 + 30 - 5 gives 45. getReleaseSum can clear the
     * upstream constrained flags.
     */
    final double getAvailable(RunTimeStep step) {
      double available;
      available  = getPreviousStorage2(step) - this.storage;
      
      available += getLocalInflow(step);
      available += getInflow(step);
      available += getReleaseSum(step);
      available += getZeroVolume();
      available -= getEvapSeep(step);
      available -= getDiversion(step);

      return available;
    }
    /**
     * A negative balance lowers storage by the shortfall and marks the reservoir empty. For
     * example, storage 80 with balance -10 gives storage 70 and balance 0. Empty is never reset
     * here; it starts false only because each pass creates new resources.
     */
    final void updateStorage(RunTimeStep step, double val) {
        this.storage = val;
        double balance = getPreviousStorage2(step) - this.storage;
        balance += getLocalInflow(step);
        balance += getInflow(step);
        balance += getReleaseSum(step);
        balance += getZeroVolume();
        balance -= getEvapSeep(step);
        balance -= getDiversion(step);
          if (this.hasPump) {
              balance += reservoir.calcPumpbackVolMin(step, 0, 1);
          }

        if (balance < 0) {
            this.storage += balance;
            balance = 0.0;
            empty = true;
        }
        if (rule != null) rule.setBalanceStor(step, storage, balance);   
    }

    /** returns the previous storage of the reservoir
     * @param step
     * @return previous storage
     */
    final double getPreviousStorage2(RunTimeStep step) {
    double retVal = 0.0;

     retVal += reservoir.getStorageFunction().getPreviousStorage(step);

    return retVal;
  }

    /** gets local inflow volume
     *
     * @param step
     * @return local inflow volume
     */
  final double getLocalInflow(RunTimeStep step) {
    double retVal = 0.0;
    // Zero when elements has not been filled yet.
    if (elements != null) {
      int eltCnt = elements.size();
      Element elt;
      for (int eltIdx=0; eltIdx < eltCnt; eltIdx++) {
        elt = elements.get(eltIdx);
        if (elt instanceof JunctionElement) {
          retVal += ((Junction)elt.getFunction()).getLocalInflowVolume(step);
        }
      }

    }
    return retVal;
  }

    /** gets evap seep volume
     *
     * @param step
     * @return evap seep volume
     */
  final double getEvapSeep(RunTimeStep step) {
    double retVal = 0.0;

    // Own losses plus those of every reservoir among the intermediate elements.
    retVal += reservoir.getStorageFunction().getEvapSeepVol(step);


      if (elements != null) {

      int eltCnt = elements.size();
      Element elt;
      for (int eltIdx=0; eltIdx < eltCnt; eltIdx++) {
        elt = elements.get(eltIdx);
        if (elt instanceof ReservoirElement) {
          ReservoirElement res = (ReservoirElement)elt;
          retVal += res.getStorageFunction().getEvapSeepVol(step);
        }
      }

    }
    return retVal;
  }

    /** gets diversion volume
     *
     * @param step
     * @return diversion volume
     */
  final double getDiversion(RunTimeStep step) {
    double retVal = 0.0;
    if (elements != null) {
      int elemCnt = elements.size();
      Element elemx;
      for (int i=0; i < elemCnt; i++) {
        elemx = elements.get(i);
        if (!(elemx instanceof JunctionElement)) continue;
        Function func = elemx.getFunction();
        retVal += ((Junction)func).getDiversionVolume(step);
      }
    }
    return retVal;
  }

    /** gets zero volume
     *
     * @return double zero volume for elements. in system.
     */
  static double getZeroVolume() {
    return 0.0;
  }

    /** gets limited releases from reservoir
     *
     * @param step runtime step
     * @return limited release for a reservoir
     */
  private double getLimitedRelease(RunTimeStep step) {
    // Clamps available volume to the controller's release limits after testing with this rule.
    // Hitting either limit clears constrained. For example, available 50 with max 40 gives 40.
    double available = getAvailable(step);

    double retVal = available;

    ReservoirOp resOp = reservoir.getReservoirOp(false);
    resOp.testOperationStep(step, 1, 8, rule);
    double minRelVolume = resOp.getController().getMinReleaseVol(step);
    double maxRelVolume = resOp.getController().getMaxReleaseVol(step);
    if (minRelVolume > available) {
      retVal = minRelVolume;
      constrained = false;  // report as unconstrained
    } else if (maxRelVolume < available) {
      retVal = maxRelVolume;
      constrained = false;  //  report as unconstrained
    } else {
      retVal = available;
    }
    return retVal;
  }

    /** Gets the minimum required release for the tandem system.
     * This is done by calculating the deficit for the entire system, including local and upstream inflows.
     * If the tandem reservoir is below its guide curve, the deficit is 0;
     * if it is above guide curve, the deficit is the portion above guide curve.
     * If the deficit is larger than the maximum release available, it is limited to the maximum release.
     * If the deficit is smaller than the minimum release available, returns minimum release.
     * If the deficit is within the range of the min and max release, return calculated deficit.
     * Returns 0 if the reservoir has downstream tandem reservoirs.
     * @param step
     * @return minimum required release
     */
    final double getMinRelease (RunTimeStep step) {
        double upstreamDeficit, inflow, storage, gcs, minRelease, maxRelease, deficit;

      // Only a resource with no downstream tandem gets a minimum release. For example, previous
      // storage 500 plus inflow 60 against a guide curve of 520 gives a deficit of 40. With max 30
      // that becomes 30, and with min 10 the result stays 30.
      if (downstream == null) {
        upstreamDeficit = 0.0;
        if (upstream != null) {
          int upstreamCnt = upstream.size();
          for (int e = 0; e < upstreamCnt; e++) {
            TandemRes upstreamRes = upstream.get(e);
            upstreamDeficit += upstreamRes.getUpstreamDeficit(step);
           }
        }
        inflow = upstreamDeficit + getInflow(step) + getLocalInflow(step) + getZeroVolume() - getEvapSeep(step) - getDiversion(step);
        storage = reservoir.getStorageFunction().getPreviousStorage(step) + inflow;
        gcs = reservoir.getReservoirOp(false).getGuideCurveStorage(step);
        if (storage > gcs){
           deficit = storage - gcs;
           if (deficit < 0) deficit = 0;
        }else {
            deficit = 0;
        }

        ReservoirOp resOp = reservoir.getReservoirOp(false);
        resOp.testOperationStep(step, 1, 8, rule);
        maxRelease = resOp.getController().getMaxReleaseVol(step);
        if (deficit > maxRelease){
            deficit = maxRelease;
            // A negative maximum release leaves the deficit at 0.
            if (maxRelease < 0) deficit = 0;
        }
          
        // Tested again with this rule before the minimum is read.
        resOp = reservoir.getReservoirOp(false);
        resOp.testOperationStep(step, 1, 8, rule);
        minRelease = resOp.getController().getMinReleaseVol(step);
        minRelease = Math.max(minRelease, deficit);
        return minRelease;
      } else {
          return 0.0;
      }
  }
  
   /**
    * gets the deficit above the guide curve (positive if guide curve is exceeded).
    * The value is summed with the deficits of the upstream reservoirs.
    *
    * @param step
    * @return deficit
    */

    private double getUpstreamDeficit(RunTimeStep step){
        // Recurses up the chain. Unlike the downstream deficit, this one is not clamped: a
        // reservoir below its guide curve adds a negative amount, which lowers the downstream
        // deficit.
        double upstreamDeficit, inflow, storage, deficit, gcs;
        upstreamDeficit = 0.0;

        if (upstream != null){
            if (upstream.size() > 0){
               int upstreamCnt = upstream.size();
               for (int e = 0; e < upstreamCnt; e++) {
                 TandemRes upstreamRes = upstream.get(e);
                 upstreamDeficit += upstreamRes.getUpstreamDeficit(step);
               }
             }
        } 
        inflow = getInflow(step) + getLocalInflow(step) + getZeroVolume() - getEvapSeep(step) - getDiversion(step);
        storage = reservoir.getStorageFunction().getPreviousStorage(step) + inflow;
        gcs = reservoir.getReservoirOp(false).getGuideCurveStorage(step);
        deficit = upstreamDeficit + storage - gcs;
        
        return deficit;
    }

    /** gets Inflow volume
     *
     * @param step
     * @return inflow volume for entire system
     */
  final double getInflow(RunTimeStep step) {
    double retVal = 0.0;

    // Without upstream tandems, the reservoir's own inflow is used. Otherwise, outside flows into
    // it and its intermediate elements are summed; upstream tandem releases enter through
    // getReleaseSum instead.
    if (upstream == null || upstream.isEmpty())     {
       retVal += reservoir.getStorageFunction().getInflowVolume(step);
    } else {
      retVal += getUpstreamInflow(step, reservoir);
      // Needs elements, which TandemSystem.solve creates for every resource with upstream.
      int eCount = this.elements.size();
      for(int i = 0; i < eCount; i++) {
        retVal += getUpstreamInflow(step, this.elements.get(i));
      }
    }
    return retVal;
  }

    /** calculates inflow from an element
     * @param step
     * @param element element to get upstream inflows from
     * @return upstream inflow volume
     */
  private double getUpstreamInflow(RunTimeStep step, Element element) {
    RssNode upNode;
    Element upElem;
    double retVal = 0.0;
    int nodeCnt = element._nodeVector.size();
    for (int nodeIdx=0; nodeIdx <nodeCnt; nodeIdx++) {
      int dir = element.getNodeDir(nodeIdx);
      // direction 1 marks an upstream node
      if (dir == 1) {
        upNode = element.getNode(nodeIdx);
        upElem = upNode.getUpstreamElement();
        if (upElem == null) continue;
        // The top parent is compared, so flow from inside an intermediate or tandem element is
        // skipped.
        Element topParentElement = upElem.getTopParent();
        //Do not add up stream to any element if upstream element is already part of tandem elements
        if (elements.contains(topParentElement) ||
            this.isUpstreamTandem(topParentElement)) continue;
        retVal += Function.getFlowVolume(step,upNode.getTSContainer(RssModelVariableConstants.VID_NODE_FLOW).array);
      }
    }
    return retVal;
  }
  private boolean isUpstreamTandem(Element elem) {
    if(!(elem instanceof ReservoirElement)) return false;
    if (upstream == null) return false;
    int cnt = upstream.size();
    for(int i = 0; i < cnt; i++) {
      if(upstream.get(i).reservoir == elem) return true;
    }
    return false;
  }

    /** gets release sum of all upstream reservoirs
     *
     * @param step
     * @return upstream releases sum
     */
  private double getReleaseSum(RunTimeStep step) {
    double retVal = 0.0;
    // Upstream releases are limited to their own min and max, which can clear their constrained
    // flags.
    if (upstream != null && !upstream.isEmpty())  {
      int upstreamCnt = upstream.size();
      for (int i=0; i < upstreamCnt; i++) {
        TandemRes upRes = upstream.get(i);
        double sumVol = upRes.getLimitedRelease(step);
        retVal += sumVol;
      }
    }
    return retVal;
  }

    /** checks to see if TandemRes is a is reservoir
     *
     * @param reservoirElement
     * @return boolean true if this TandemRes == reservoirElement
     */
  final boolean isReservoir (ReservoirElement reservoirElement) {
    if (reservoir == reservoirElement) return true;
    return false;
  }
}
