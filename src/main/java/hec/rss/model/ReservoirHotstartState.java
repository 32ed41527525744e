/*
 * Saves and restores a reservoir hotstart by handling the base element state first and then the
 * reservoir operation's state; a restore succeeds only when both parts succeed.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

public class ReservoirHotstartState
  extends ElementHotstartState
  implements AsciiSerializable
{
  public ReservoirHotstartState()
  {
  }

  public ReservoirHotstartState(ReservoirElement element)
  {
    super(element);
  }

  public boolean restoreState() {
    if (super.restoreState())
    {
      return ((ReservoirElement)getElement()).getReservoirOp().restoreHotstartState(this);
    }
    return false;
  }

  public void saveState(int index)
  {
    super.saveState(index);
    ((ReservoirElement)getElement()).getReservoirOp().saveHotstartState(this, index);
  }
}
