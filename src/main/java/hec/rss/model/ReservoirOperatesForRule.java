/*
 * Pairs a reservoir id with a flag for whether a rule applies to that reservoir, and reads and
 * writes its fields by reflection for ASCII serialization.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ReservoirOperatesForRule
        implements AsciiSerializable, Serializable
{
    public int reservoirID;
    public boolean applyToRes;

    public ReservoirOperatesForRule()
    {
        reservoirID = -2147483648;
        applyToRes = false;
    }

    public ReservoirOperatesForRule(int id, boolean flag)
    {
        reservoirID = id;
        applyToRes = flag;
    }

    ReservoirOperatesForRule(ReservoirOperatesForRule reservoiroperatesforrule)
    {
        reservoirID = reservoiroperatesforrule.reservoirID;
        applyToRes = reservoiroperatesforrule.applyToRes;
    }

    /**
     * For the two primitive fields, whose boxed values are never null, a null result means the
     * reflective read failed.
     */
    public Object getFieldObject(Field field)
    {
        try
        {
            return field.get(this);
        }catch(IllegalAccessException illegalaccessexception)
        {
            return null;
        }
    }

    /**
     * Returns false instead of throwing when access is denied or the value has the wrong type.
     */
    public boolean setFieldObject(Field field, Object obj)
    {
        try
        {
            field.set(this, obj);
			return true;
        }
        catch (IllegalAccessException ignored)
        {
        }
        catch (IllegalArgumentException ignored)
        {
        }
        return false;
    }
}
