/*
 * Links a value that holds a TimeSeriesComparisonWrapper to the ElementOp that owns its
 * conditional, found by walking up the tree from the given parent.
 */
package hec.rss.model;

import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.model.ConditionalValue;

public class RssConditionalValue extends ConditionalValue
{

  public RssConditionalValue()
  {
    super();
  }

  public RssConditionalValue(int type)
  {
     super(type);
  }

  public void updateParentData(Conditional parent)
  {
    if(_value instanceof TimeSeriesComparisonWrapper)
    {
      // Walk up the tree until the owning ElementOp is found
      Object partemp = parent;
      ElementOp op = null;
      // Each pass goes from a conditional to its parent block, then to that block's parent. A null
      // at either step returns without setting an op.
      while(!(partemp instanceof ElementOp))
      {
        ConditionalBlock parentBlock = ((Conditional)partemp).getParent();
        if(parentBlock == null)
        {
          return;
        }
        partemp = parentBlock.getParent();
        if(partemp == null)
        {
          return;
        }
      }
      op = (ElementOp)partemp;
      TimeSeriesComparisonWrapper wrap =
        (TimeSeriesComparisonWrapper)_value;
      wrap.setElementOp(op);
    }
  }

}
