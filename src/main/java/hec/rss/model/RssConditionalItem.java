/*
 * Forwards time-series queries from a conditional item's two values, at index 0 and 1, to any
 * TimeSeriesComparisonWrapper they hold. Each public method checks the two slots in the same order
 * and skips a slot that is null or holds another type. The caller's list or sequence index is
 * passed straight through, so anything slot 0 adds lands in the shared list before what slot 1
 * adds.
 */
package hec.rss.model;

import hec.model.ConditionalItem;
import hec.model.ConditionalValue;

import java.util.List;

public class RssConditionalItem extends ConditionalItem
{

  public RssConditionalItem() {}

  /**
   * Recursive call
   */
  public void getReferencedStateVariables(List stateList)
  {
    // Slot 0 is read first. A value whose object is not a TimeSeriesComparisonWrapper adds nothing
    // to stateList.
    ConditionalValue val1 = getConditionalValue(0);
    if (val1 != null)
    {
      Object obj = val1.getValue();
      if (obj instanceof TimeSeriesComparisonWrapper)
      {
        TimeSeriesComparisonWrapper ts = (TimeSeriesComparisonWrapper)obj;
        ts.getReferencedStateVariables(stateList);
      }
    }
    ConditionalValue val2 = getConditionalValue(1);
    if (val2 != null)
    {
      Object obj = val2.getValue();
      if (obj instanceof TimeSeriesComparisonWrapper)
      {
        TimeSeriesComparisonWrapper ts = (TimeSeriesComparisonWrapper)obj;
        ts.getReferencedStateVariables(stateList);
      }
    }
  }

  public void updateTSProxyList()
  {
    updateTSProxyForValue(getConditionalValue(0));
    updateTSProxyForValue(getConditionalValue(1));
  }

  private void updateTSProxyForValue(ConditionalValue val)
  {
    // A missing slot is skipped rather than dereferenced, so an item with only one value still
    // updates the other.
    if (val == null) // non-generic
    {
      return;
    }
    Object obj = val.getValue();
    if (obj instanceof TimeSeriesComparisonWrapper)
    {
      TimeSeriesComparisonWrapper wrapper = (TimeSeriesComparisonWrapper)obj;
      wrapper.updateTSProxyList();
    }
  }

  public void getActiveTSRecordProxies(List proxyList, int seqIndex)
  {
    // Both slots append to the same proxyList in slot order, and seqIndex reaches each wrapper
    // unchanged.
    getTSProxyForValue(getConditionalValue(0), proxyList, seqIndex);
    getTSProxyForValue(getConditionalValue(1), proxyList, seqIndex);
  }

  private void getTSProxyForValue(ConditionalValue val, List proxyList,
                                  int seqIndex)
  {
    if (val == null)
    {
      return;
    }
    Object obj = val.getValue();
    if (obj instanceof TimeSeriesComparisonWrapper)
    {
      TimeSeriesComparisonWrapper wrapper = (TimeSeriesComparisonWrapper)obj;
      wrapper.getActiveTSRecordProxies(proxyList, seqIndex);
    }

  }

  /**
   * This is the same two-slot walk as getReferencedStateVariables. Unlike the block's version,
   * depends is not checked for null here, so the list reaches each wrapper as given.
   */
  public void getElementDependencies(RssSystem system, Element parent,
                         List<Element> depends)
  {
    ConditionalValue val1 = getConditionalValue(0);
    if (val1 != null)
    {
      Object obj = val1.getValue();
      if (obj instanceof TimeSeriesComparisonWrapper)
      {
        TimeSeriesComparisonWrapper ts = (TimeSeriesComparisonWrapper)obj;
        ts.getElementDependencies(system, parent, depends);
      }
    }
    ConditionalValue val2 = getConditionalValue(1);
    if (val2 != null)
    {
      Object obj = val2.getValue();
      if (obj instanceof TimeSeriesComparisonWrapper)
      {
        TimeSeriesComparisonWrapper ts = (TimeSeriesComparisonWrapper)obj;
        ts.getElementDependencies(system, parent, depends);
      }
    }

  }

}
