/*
 * Finds how far the summed regulated energy of all groups lies from a target, for a trial system
 * coefficient, so that a root finder can solve for the coefficient where the two match. setContext
 * must be called first to fix the period and target, since every other method reads them.
 * computeBaseline gives a starting coefficient from previous storages, bracketRoot steps from it
 * until the sign changes, and evaluate is the function being solved. Each evaluation writes into
 * the release array, previous-storage array and groups owned by the enclosing ReservoirSystem, so
 * it changes shared state.
 */
package hec.rss.model;

import rma.lang.RmaSVFunction;

class ReservoirSystem$GenerationErrorFunc
  implements RmaSVFunction
{

  private RunTimePeriod period;
  
  private double targetGap;
  
  private ReservoirSystem system;
  
  ReservoirSystem$GenerationErrorFunc(ReservoirSystem system)
  {
      this.system = system;
  }
  
  public void printWarning(String msg)
  {
    if (this.system.m_system != null)
    {
      StringBuilder sb = new StringBuilder();
      sb.append("ReservoirSystem.GenerationErrorFunc: ");
      sb = sb.append(msg);
      sb = sb.append(" at ");
      // The timestamp comes from the period, so this needs setContext to have been called.
      sb = sb.append(this.period.step.getHecTime().dateAndTime(4));
      this.system.m_system.printWarningMessage(sb.toString());
    }
  }
  
  public void printError(String msg)
  {
    if (this.system.m_system != null)
    {
      StringBuilder sb = new StringBuilder();
      sb.append("ReservoirSystem.GenerationErrorFunc: ");
      sb = sb.append(msg);
      sb = sb.append(" at ");
      sb = sb.append(this.period.step.getHecTime().dateAndTime(4));
      this.system.m_system.printErrorMessage(sb.toString());
    }
  }
  
  /**
   * The target is subtracted from the regulated energy in evaluate, so a zero result means the
   * groups produce exactly this amount.
   */
  final void setContext(RunTimePeriod period, double targetError)
  {
    this.period = period;
    this.targetGap = targetError;
  }
  
  /**
   * Steps away from the guess until the function changes sign,
   * giving the second end of the search bracket.
   */
  final double bracketRoot(double rootGuess)
  {
    double fv1 = evaluate(rootGuess);
    double next = rootGuess;
    // From a non-positive value it walks down by 0.01 until the value turns positive or the point
    // falls below 1. From a positive value it walks up until the value turns negative or the point
    // passes the reservoir count. It returns the last point tried, for example 2.5, 2.49, 2.48 and
    // so on.
    double increment = 0.01D;
    
    int n = this.system.m_storageDefinition.getTotalReservoirCount();
    if (fv1 <= 0.0D)
    {
      while ((fv1 <= 0.0D) && (next >= 1.0D))
      {
        next -= increment;
        fv1 = evaluate(next);
      }
    }
    else
    {
      while ((fv1 >= 0.0D) && (next <= n))
      {
        next += increment;
        fv1 = evaluate(next);
      }
    }
    return next;
  }
  
  final double computeBaseline()
  {
    int n = this.system.m_elements.length;
    // Each element's storage from the previous step is refreshed before balancing, because the
    // balance reads this array.
    for (int i = 0; i < n; i++) {
      this.system.m_previousStorage[i] = this.system.m_elements[i].getStorageFunction()
        .getPreviousStorage(this.period.step);
    }
    double[] pstorageOutput = { 0.0D };
    // The balance runs with a coefficient of 0, and its storage coefficient comes back through the
    // one-element output array.
    ReservoirSysOp.computeSystemBalanceWithOutputs(this.system.m_system, this.system.m_elements, this.system.m_groupActive, this.period.step, this.system.m_storageDefinition, this.system.m_previousStorage, this.system.m_releaseArray, 0.0D, pstorageOutput, null);
    
    double pstor = pstorageOutput[0];
    return pstor;
  }
  
  public double evaluate(double systemCoef)
  {
    int n = this.system.m_groups.length;
    double regulated = 0.0D;
    
    // This fills the shared release array for the trial coefficient. Its values become end
    // storages, but only for active groups.
    ReservoirSysOp.computeSystemBalanceForCoef(this.system.m_system, this.system.m_elements, this.system.m_groupActive, this.period.step, this.system.m_storageDefinition, systemCoef, this.system.m_releaseArray);
    for (int i = 0; i < n; i++) {
      if (this.system.m_groupActive[i]) {
        this.system.m_groups[i].setEndStorage(this.system.m_releaseArray[i]);
      }
    }
    // Power is computed for every group before any energy pass starts.
    for (int i = 0; i < n; i++) {
      this.system.m_groups[i].computePower(this.period);
    }
    for (int i = 0; i < n; i++) {
      this.system.m_groups[i].computeEnergy(this.period);
    }
    for (int i = 0; i < n; i++) {
      regulated += this.system.m_groups[i].getRegulatedEnergy(this.period);
    }
    // Energy from all groups, active or not, is summed before the target is subtracted.
    return regulated - this.targetGap;
  }
}
