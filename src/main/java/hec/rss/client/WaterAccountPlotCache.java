/*
 * Holds the curve objects built for one combo entry, so selecting that entry again needs no new
 * read. The four per-reservoir pool lists start empty; every single-curve slot starts null until
 * it is set. Each setter takes one specific curve subclass, while its getter returns the base
 * type. WaterAccountPlotBase fills the four lists and the actual storage, inflow, rule demand and
 * demand slots; the other slots are set only through their own setters, for example from subclass
 * hooks.
 */
package hec.rss.client;

import java.util.ArrayList;
import java.util.List;

class WaterAccountPlotCache {

  /**
   * One curve per reservoir shown: a single curve for a reservoir Default entry, or one per active
   * reservoir otherwise.
   */
  private List<WaterAccountCurveBase> topOfGuideCurves;
  private List<WaterAccountCurveBase> poolActualStorageCurves;

  private List<WaterAccountCurveBase> poolInflowCurves;
  private List<WaterAccountCurveBase> poolOutflowCurves;

  private WaterAccountCurveBase actualStorage;
  private WaterAccountCurveBase inflow;
  private WaterAccountCurveBase ruleDemand;
  private WaterAccountCurveBase demand;
  /**
   * Max storage, system and flow breakdown slots remain null unless a caller sets them, so readers
   * must allow null.
   */
  private WaterAccountCurveBase maxStorage;
  private WaterAccountCurveBase systemActualStorage;
  
  private WaterAccountCurveBase flowLosses;
  private WaterAccountCurveBase flowCredits;
  private WaterAccountCurveBase flowCharges;
  private WaterAccountCurveBase flowPumpback;
  private WaterAccountCurveBase flowSurplus;
  private WaterAccountCurveBase flowTransfers;
  
  /**
   * Filled only by setGuideCurve, which takes a system guide curve. It is separate from the
   * per-reservoir topOfGuideCurves list.
   */
  private WaterAccountCurveBase guideCurve;
  
  WaterAccountPlotCache() {
    topOfGuideCurves = new ArrayList<>();
    poolActualStorageCurves = new ArrayList<>();

    poolInflowCurves = new ArrayList<>();
    poolOutflowCurves = new ArrayList<>();
  }

  final void setGuideCurve(WaterAccountCurveSystemGuideCurve value) {
    guideCurve = value;
  }

  final WaterAccountCurveBase getGuideCurve() {
    return guideCurve;
  }
  
  final void setSystemActualStorage(WaterAccountCurveSystemActualStorage value) {
    systemActualStorage = value;
  }

  final WaterAccountCurveBase getSystemActualStorage() {
    return systemActualStorage;
  }
  
  /**
   * Stores the list as given rather than copying it. WaterAccountPlotBase passes the same list
   * object to a checkbox, so both keep sharing it.
   */
  final void setTopOfGuideCurves(List<WaterAccountCurveBase> value) {
    topOfGuideCurves = value;
  }

  final void setPoolActualStorageCurves(List<WaterAccountCurveBase> value) {
    poolActualStorageCurves = value;
  }

  final void setPoolInflowCurves(List<WaterAccountCurveBase> value) {
    poolInflowCurves = value;
  }

  final void setPoolOutflowCurves(List<WaterAccountCurveBase> value) {
    poolOutflowCurves = value;
  }

  final List<WaterAccountCurveBase> getTopOfGuideCurves() {
    return topOfGuideCurves;
  }

  final List<WaterAccountCurveBase> getPoolActualStorageCurves() {
    return poolActualStorageCurves;
  }

  final List<WaterAccountCurveBase> getPoolInflowCurves() {
    return poolInflowCurves;
  }

  final List<WaterAccountCurveBase> getPoolOutflowCurves() {
    return poolOutflowCurves;
  }

  final void setActualStorage(WaterAccountCurveActualStorage value) {
    actualStorage = value;
  }

  final WaterAccountCurveBase getActualStorage() {
    return actualStorage;
  }

  final void setInflow(WaterAccountCurveInflow value) {
    inflow = value;
  }

  final WaterAccountCurveBase getInflow() {
    return inflow;
  }

  final void setRuleDemand(WaterAccountCurveRuleDemand value) {
    ruleDemand = value;
  }

  final WaterAccountCurveBase getRuleDemand() {
    return ruleDemand;
  }

  final void setDemand(WaterAccountCurveDemand value) {
    demand = value;
  }

  final WaterAccountCurveBase getDemand() {
    return demand;
  }

  final void setMaxStorage(WaterAccountCurveMaxStorage value) {
    maxStorage = value;
  }

  final WaterAccountCurveBase getMaxStorage() {
    return maxStorage;
  }
  
  final void setFlowLosses(WaterAccountCurveFlowLosses value) {
    flowLosses = value;
  }
  
  final WaterAccountCurveBase getFlowLosses() {
    return flowLosses;
  }
  
  final void setFlowCredits(WaterAccountCurveFlowCredits value) {
    flowCredits = value;
  }
  
  final WaterAccountCurveBase getFlowCredits() {
    return flowCredits;
  }
  
  final void setFlowCharges(WaterAccountCurveFlowCharges value) {
    flowCharges = value;
  }
  
  final WaterAccountCurveBase getFlowCharges() {
    return flowCharges;
  }
  
  final void setFlowPumpback(WaterAccountCurveFlowPumpback value) {
    flowPumpback = value;
  }
  
  final WaterAccountCurveBase getFlowPumpback() {
    return flowPumpback;
  }
  
  final void setFlowSurplus(WaterAccountCurveFlowSurplus value) {
    flowSurplus = value;
  }
  
  final WaterAccountCurveBase getFlowSurplus() {
    return flowSurplus;
  }
  
  final void setFlowTransfers(WaterAccountCurveFlowTransfers value) {
    flowTransfers = value;
  }
  
  final WaterAccountCurveBase getFlowTransfers() {
    return flowTransfers;
  }
}
