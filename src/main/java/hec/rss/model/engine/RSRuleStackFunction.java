/*
 * Each step reads every reservoir's previous elevation, has the system build the ordered
 * operating-rule stack from those elevations, and writes each mapped rule's 1-based position into
 * that rule's time series. Mapped rules missing from the stack get -1, so every series in the map
 * is written every step. _WSEL and _RuleStacks follow the same sorted element order and are reused
 * across steps.
 */
package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.rss.model.Element;
import hec.rss.model.IterationBlock;
import hec.rss.model.OpRule;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class RSRuleStackFunction extends AbstractRSFunction
{
  private List<Element> _Elements;
  private RssSystem _System;
  private double[] _WSEL;
  private List<OpRule>[] _RuleStacks;
  private Map<OpRule, RSEngineTS> _RuleStps;
  
  public RSRuleStackFunction(RSEngine engine, String source, int type, IterationBlock iblock, RssSystem system, Map<OpRule, RSEngineTS> tsMap)
  {
    super(engine, source, type);
    initialize(iblock, system, tsMap);
  }
  
  public RSRuleStackFunction(RSEngineGraph egraph, String source, int type, IterationBlock iblock, RssSystem system, Map<OpRule, RSEngineTS> tsMap) {
    
    super(egraph, source, type);
    initialize(iblock, system, tsMap);
  }
  
  private void initialize(IterationBlock iblock, RssSystem system, Map<OpRule, RSEngineTS> tsMap)
  {
    // The arrays are allocated only when there is at least one element.
    _Elements = iblock.getSortedElements();
    if ((_Elements != null) && (_Elements.size() > 0))
    {
      int size = _Elements.size();
      _WSEL = new double[size];
      _RuleStacks = new ArrayList[size];
    }
    _System = system;
    _RuleStps = tsMap;
  }
  
  @Override
  public boolean computeStep(int stepIteration)
  {
    RunTimeStep time = getEngine().createRunTimeStep(stepIteration);
    
    int cnt = _Elements.size();
    for (int i = 0; i < cnt; i++) {
      Element elem = _Elements.get(i);
      if ((elem instanceof ReservoirElement)) {
        // Entries for non-reservoir elements are never written here and keep what they held
        // before.
        _WSEL[i] = ((ReservoirElement)elem).getStorageFunction().getPreviousElevation(time);
      }
    }
    List<OpRule> rules = _System.buildSysRuleStack(time, _Elements, _WSEL, _RuleStacks);
    
    // A copy of the map's values, so removing entries does not alter _RuleStps.
    Collection<RSEngineTS> unsetTS = new ArrayList(_RuleStps.values());
    for (int iSource = 0; iSource < rules.size(); iSource++)
    {
      OpRule rule = rules.get(iSource);
      RSEngineTS engineTS;
      if ((engineTS = _RuleStps.get(rule)) != null)
      {
        // Example: a stack [A, B] in which A is mapped writes 1 to A's series.
        engineTS.setValue(iSource + 1, stepIteration, this);
        unsetTS.remove(engineTS); }
    }
    for (RSEngineTS engineTS : unsetTS) {
      engineTS.setValue(-1.0D, stepIteration, this);
    }
    
    return true;
  }
}
