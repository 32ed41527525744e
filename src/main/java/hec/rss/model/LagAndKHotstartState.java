/*
 * Keeps a lag-and-K routing's carry-over as hotstart state. saveState copies the routing's current
 * carry-over into _carryOverState, and restoreState gives that object back to the routing at index
 * 0 after checking the routing type. Reflective field access tries this class first and falls back
 * to the superclass when that fails.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;

public class LagAndKHotstartState extends RoutingHotstartState
  implements AsciiSerializable
{
  /**
   * Starts as an empty, zeroed carry-over, so a restore that runs before any save passes zeroed
   * state.
   */
  LagAndKCarryOver _carryOverState = new LagAndKCarryOver();

  public LagAndKHotstartState()
  {
  }

  public LagAndKHotstartState(LagAndKRouting routing)
  {
    super(routing);
  }

  @Override
  public boolean restoreState() {
    Function function = getRouting();
    if (!(function instanceof LagAndKRouting)) {
      printErrorMessage("Routing type mismatch during hotstart restore for Reach " + 
        function.getElement() + " expecting routing of " + this + " but have " + function);

      return false;
    }

    LagAndKRouting routing = (LagAndKRouting)function;
    // Passes this instance itself rather than a fresh copy.
    routing.setCarryOverState(0, this._carryOverState);
    return true;
  }

  @Override
  public void saveState(int db) {
    // Unlike restoreState, this casts without a type check, so a routing of another type raises
    // ClassCastException.
    LagAndKRouting routing = (LagAndKRouting)getRouting();
    // Copies the values through set, so later routing steps do not alter the saved snapshot.
    this._carryOverState.set(routing.getCarryOverState());
  }

  @Override
  public Object getFieldObject(Field f) {
    Object value;
    try {
      value = f.get(this);
    } catch (IllegalAccessException iae) {
      return super.getFieldObject(f);
    }

    return value;
  }

  @Override
  public boolean setFieldObject(Field f, Object value) {
    try {
      f.set(this, value);
    } catch (IllegalAccessException iae) {
      return super.setFieldObject(f, value);
    }

    catch (IllegalArgumentException iae) {
      return super.setFieldObject(f, value);
    }

    return true;
  }
}
