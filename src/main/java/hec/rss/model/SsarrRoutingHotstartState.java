/*
 * Keeps a copy of an SsarrRouting's subreach outflows so a later run can start from them.
 * saveState copies the routing's subreachOutflows into _finalSubreachOutflow, and restoreState
 * writes that copy into slot 0 of the routing's stateHistory. SsarrRouting.restoreHotstartState
 * attaches the routing with routing(this) before it calls restoreState. Field reads and writes go
 * through reflection and fall back to the parent class when they fail.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;

public class SsarrRoutingHotstartState
    extends RoutingHotstartState implements AsciiSerializable
{

    /**
     * Null until saveState first copies outflows into it; it is resized to match the routing's
     * array.
     */
    private double[] _finalSubreachOutflow;


    public SsarrRoutingHotstartState()
    {
        super();
    }

    public SsarrRoutingHotstartState(SsarrRouting routing)
    {
        super(routing);
    }

    public boolean restoreState()
    {
        Function function = this.getRouting();
        // Returns false only on a routing type mismatch; a null stateHistory still gives true.
        if(!(function instanceof SsarrRouting))
        {
            this.printErrorMessage("Routing type mismatch during hotstart restore "
                        +"for Reach " + function.getElement()
                        + " expecting routing of "+this+" but have "+function);
                         return false;
        }
        SsarrRouting r = (SsarrRouting)function;
        if (r.stateHistory != null)
        {
          final int sh = 0;
          if (sh < r.stateHistory.length)
          {

              double[] a = (double[]) r.stateHistory[sh];
              // When the routing's outflow count differs from the saved copy, slot 0 is replaced
              // by an array of the saved length so the copy fits.
              if (r.subreachOutflows == null || r.subreachOutflows.length != this._finalSubreachOutflow.length)
              {
                r.stateHistory[0] = new double[_finalSubreachOutflow.length];
              }
              a = (double[]) r.stateHistory[0];
              System.arraycopy(this._finalSubreachOutflow, 0, a, 0, this._finalSubreachOutflow.length);
              System.arraycopy(this._finalSubreachOutflow, 0, a, 0, this._finalSubreachOutflow.length);
            return true;
          }
        }
        return true;
    }




    public void saveState(final int sh)
    {
        SsarrRouting r = (SsarrRouting)this.getRouting();
        // sh only bounds-checks against stateHistory; nothing is saved when stateHistory is null
        // or sh is out of range.
        if (r.stateHistory != null && sh < r.stateHistory.length)
        {
            if (_finalSubreachOutflow == null || _finalSubreachOutflow.length != r.subreachOutflows.length)
            {
                _finalSubreachOutflow = new double[r.subreachOutflows.length];
            }
            System.arraycopy(r.subreachOutflows, 0, _finalSubreachOutflow, 0, _finalSubreachOutflow.length);
        }
    }


    public Object getFieldObject(Field field)
    {
        try
        {
            // On IllegalAccessException the parent class resolves the field instead.
            return field.get(this);
        }
        catch (IllegalAccessException e)
        {
        }
        return super.getFieldObject(field);
    }

    public boolean setFieldObject(Field field, Object aValue)
    {
        try
        {
            // Access or argument-type failures fall through to the parent's setter.
            field.set(this, aValue);
            return true;
        }
        catch (IllegalAccessException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
        return super.setFieldObject(field, aValue);
    }


}
