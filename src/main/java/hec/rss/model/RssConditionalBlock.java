package hec.rss.model;

import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.model.RunTimeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Every traversal here forwards to the children in _conditionals that are RssConditional. Other
 * Conditional subclasses are skipped silently, so they contribute nothing and are not modified.
 */
public class RssConditionalBlock extends ConditionalBlock
{

  public RssConditionalBlock() {}

  public RssConditionalBlock(String condition)
  {
    super(condition);
  }

  /**
   * Recursive call
   */
  public void getReferencedStateVariables(List stateList)
  {
    // The size is read once, so conditionals added by a recursive call during this loop are not
    // visited.
    int stop = _conditionals.size();
    Conditional cond = null;
    for (int index = 0; index < stop; index++)
    {
      Object obj;
      cond = (Conditional)_conditionals.get(index);
      obj = cond;
      // Only RssConditionals are visited
      if (obj instanceof RssConditional)
      {
        RssConditional rssCond = (RssConditional)obj;
        rssCond.getReferencedStateVariables(stateList);
      }
    }
  }

    /**
   * Recurses down the tree, returns rules that are active at the given
   * time step.
   */
  public List getActiveRules(RunTimeStep step, List ruleList)
  {
    // A null list is replaced by a new one, so callers must use the returned list rather than the
    // one they passed in.
    if(ruleList == null)
    {
      ruleList = new ArrayList();
    }
    int stop = _conditionals.size();
    Conditional cond = null;
    for (int index = 0; index < stop; index++)
    {
      cond = (Conditional)_conditionals.get(index);
      // Null entries are skipped rather than evaluated.
      if(cond == null)
      {
        continue;
      }

      // Children are evaluated in list order and the first one that is true ends the search; later
      // children are never evaluated. A true child that is not an RssConditional still stops the
      // search but adds no rules. If none is true, ruleList comes back unchanged.
      boolean res = cond.evaluate(step);
      if (res)  // found the one to use, so return
      {
        if (cond instanceof RssConditional)
        {
	  RssConditional rssCond = (RssConditional)cond;
	  rssCond.getActiveRules(step, ruleList);
        }
        return ruleList;
      }
    }
    return ruleList;
  }


   /**
   * Returns all rules associated with this operation block.
   * @param ruleList: (List) - list of rules to append to.
   */
  public List getRules(List ruleList)
  {
    if(ruleList == null)
    {
      ruleList = new ArrayList();
    }
    int stop = _conditionals.size();
    Conditional cond = null;
    for (int index = 0; index < stop; index++)
    {
      Object obj;
      cond = (Conditional)_conditionals.get(index);
      obj = cond;
      // Only RssConditionals are visited
      if (obj instanceof RssConditional)
      {
        RssConditional rssCond = (RssConditional)obj;
        rssCond.getRules(ruleList);
      }
    }
    return ruleList;
  }

  /**
   * Returns a list of OpRuleRefs this conditional block uses including all child references.
   * @param refs - array list to add OpRuleRefs to.
   */
  public List<OpRuleRef> getRuleRefs(List<OpRuleRef> refs)
  {
    if(refs == null)
    {
      refs = new ArrayList<OpRuleRef>();
    }
    int stop = _conditionals.size();
    Conditional cond = null;
    for (int index = 0; index < stop; index++)
    {
      Object obj;
      cond = (Conditional)_conditionals.get(index);
      obj = cond;
      // Only RssConditionals are visited
      if (obj instanceof RssConditional)
      {
        RssConditional rssCond = (RssConditional)obj;
        rssCond.getRuleRefs(refs);
      }
    }
    return refs;
  }

  /**
   * Get all rule references for the given ruleId
   * @param ruleId: 0-based index of rule to match against.
   * @param ruleType: [in] RssModelVariableConstants.GRPID_JUNCTION, REACH, etc.
   * @return: list of references.
   */
  public List getAllRuleRefs(int ruleId, int ruleType, List refList)
  {
    if(refList == null)
    {
      refList = new ArrayList();
    }
    // The size is re-read on every pass, unlike the loops above.
    for (int index = 0; index < _conditionals.size(); index++)
    {
      Object obj = (Conditional)_conditionals.get(index);
      // Only RssConditionals are visited
      if (obj instanceof RssConditional)
      {
        RssConditional rssCond = (RssConditional)obj;
        rssCond.getAllRuleRefs(ruleId, ruleType, refList);
      }
    }
    return refList;
  }

  /**
   * Get all control rules for the given controlId
   * @param controlId: 0-based index of rule to match against.
   * @return: list of rules.
   */
  public List getControllerRules(int controlId, List controlList)
  {
    if(controlList == null)
    {
      controlList = new ArrayList();
    }
    for (int index = 0; index < _conditionals.size(); index++)
    {
      Object obj = (Conditional)_conditionals.get(index);
      // Only RssConditionals are visited
      if (obj instanceof RssConditional)
      {
        RssConditional rssCond = (RssConditional)obj;
        rssCond.getControllerRules(controlId, controlList);
      }
    }
    return controlList;
  }


  /**
   * Same visiting rule as the other traversals: each RssConditional child removes its own
   * controller references for checkId.
   */
  public void removeControllerRefs(int checkId)
  {
    for (int index = 0; index < _conditionals.size(); index++)
    {
      Object obj = (Conditional)_conditionals.get(index);
      // Only RssConditionals are visited
      if (obj instanceof RssConditional)
      {
        RssConditional rssCond = (RssConditional)obj;
        rssCond.removeControllerRefs(checkId);
      }
    }
  }

  /**
   * Removes all references to the given rule.
   * @param ruleId: 0-based index of rule to match against.
   */
  public void removeAllRuleRefs(int ruleId, int ruleType)
  {
    for (int index = 0; index < _conditionals.size(); index++)
    {
      Object obj = (Conditional)_conditionals.get(index);
      // Only RssConditionals are visited
      if (obj instanceof RssConditional)
      {
        RssConditional rssCond = (RssConditional)obj;
        rssCond.removeAllRuleRefs(ruleId, ruleType);
      }
    }

  }


  public void removeAllConditionalBlockRefs(int blockId)
  {
    for (int index = 0; index < _conditionals.size(); index++)
    {
      Object obj = (Conditional)_conditionals.get(index);
      // Only RssConditionals are visited
      if (obj instanceof RssConditional)
      {
        RssConditional rssCond = (RssConditional)obj;
        rssCond.removeAllConditionalBlockRefs(blockId);
      }
    }
  }

  public void updateTSProxyList()
  {
    for (int index = 0; index < _conditionals.size(); index++)
    {
      Object obj = (Conditional)_conditionals.get(index);
      // Only RssConditionals are visited
      if (obj instanceof RssConditional)
      {
        RssConditional rssCond = (RssConditional)obj;
        rssCond.updateTSProxyList();
      }
    }
  }

  /**
   * @param proxyList [in] list of proxies to append to.
   * @param seqIndex Sequence run to get proxies for.
   */
  public void getActiveTSRecordProxies(List proxyList, int seqIndex)
  {
    for (int index = 0; index < _conditionals.size(); index++)
    {
      Conditional obj = (Conditional)_conditionals.get(index);
      if(obj == null)
      {
        continue;
      }
      // Only RssConditionals are visited
      if (obj instanceof RssConditional)
      {
        RssConditional rssCond = (RssConditional)obj;
        rssCond.getActiveTSRecordProxies(proxyList, seqIndex);
      }
      // Unlike the other traversals, this also looks at the children of every conditional,
      // RssConditional or not. Blocks reached through a ConditionalBlockRef are searched
      // recursively, so proxies from referenced blocks are collected too.
      List children = obj.getConditionalChildren();
      for(int sub = 0; sub < children.size(); sub++)
      {
        if(children.get(sub) instanceof ConditionalBlockRef)
        {
          ConditionalBlockRef ref = (ConditionalBlockRef)children.get(sub);
          ConditionalBlock block = ref.getConditionalBlock();
          // A referenced block that is not an RssConditionalBlock is skipped.
          if(block instanceof RssConditionalBlock)
          {
            RssConditionalBlock rblock = (RssConditionalBlock)block;
            rblock.getActiveTSRecordProxies(proxyList, seqIndex);
          }
        }
      }
    }
  }

  public void getElementDependencies(RssSystem system, Element parent,
                                     List<Element> depends)
  {
    // Unlike the collectors above, a null list is not replaced. The method visits nothing and the
    // caller gets no dependencies.
    if(depends == null)
    {
      return;
    }
    for (int index = 0; index < _conditionals.size(); index++)
    {
      Object obj = (Conditional)_conditionals.get(index);
      // Only RssConditionals are visited
      if (obj instanceof RssConditional)
      {
        RssConditional rssCond = (RssConditional)obj;
        rssCond.getElementDependencies(system, parent,  depends);
      }
    }

  }

}
