/*
 * Base for a function's saved hotstart state: it records which function it belongs to, along with
 * that function's class name and name, and reads and writes its fields reflectively.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;

public abstract class FunctionHotstartState extends HotstartState implements AsciiSerializable
{
    /**
     * Marked transient, so Java serialization skips it; an instance made with the no-arg
     * constructor has no function.
     */
    transient private Function function;
    
    public FunctionHotstartState()
    {   
    }

    /**
     * function must be non-null, since its class name and name are copied into the state.
     */
    public FunctionHotstartState(Function function)
    {
        this.function = function;
        setObjectClass(this.function.getClass().getName());
        setName(function.getName());
    }


    /**
     * @return Returns the function.
     */
    public Function getFunction()
    {
        return function;
    }
    
    /**
     * Inaccessible fields fall back to the superclass accessors.
     */
    public Object getFieldObject(Field field)
    {
        try
        {
            return field.get(this); 
        }
        catch (IllegalAccessException iae)
        {
            return super.getFieldObject(field);
        }
    }
    
    public boolean setFieldObject(Field field, Object values)
    {
        try
        {
            field.set(this, values); 
            return true;
        }
        catch (IllegalAccessException iae)
        {
            return super.setFieldObject(field, values);
        }
        catch (IllegalArgumentException iae)
        {
            return super.setFieldObject(field, values);
        }
    }

}
