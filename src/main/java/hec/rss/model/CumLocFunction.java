/*
 * Belongs to a reservoir and, once initialize has gathered the flow series of every downstream
 * outlet node, sets each outlet's flow to zero at every forecast or hindcast step. initialize must
 * succeed first; until then the compute methods return 1, and they return 0 once the arrays are
 * set. Hindcast steps go through the forecast step unchanged.
 */
package hec.rss.model;

import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;

import java.lang.reflect.Field;
import java.util.List;

public class CumLocFunction extends Function
{
    /**
     * One flow container per downstream outlet, in list order; it is transient, so it is filled
     * only by initialize.
     */
    private transient doubleArrayContainer []outletContainers;

    public CumLocFunction()
    {
    }

    public CumLocFunction(ReservoirElement re)
    {
        super(re);
    }

    @Override
    public synchronized Object clone()
    {
        CumLocFunction func;
        func = null;
        func = (CumLocFunction)super.clone();
        return(func);
    }

    @Override
    public int computeForecastStep(RunTimeStep runTimeStep)
    {
        // Returns 1 to signal that initialize has not gathered the containers yet.
        if(outletContainers == null)
            return(1);
        for(int i = 0; i < outletContainers.length; i++)
            outletContainers[i].array[runTimeStep.step] = 0.0;
        return(0);
    }

    @Override
    public int computeHindcastStep(RunTimeStep runTimeStep)
    {
        return(computeForecastStep(runTimeStep));
    }

    @Override
    public boolean initialize()
    {
        // Takes all downstream nodes of the reservoir; a null or empty result fails with an error
        // message.
        List outlets = element.getDownstreamNodes(null);
        // select the reservoir outlet entries
        if(outlets == null || outlets.size() <= 0)
        {
            printErrorMessage("initialize", "Reservoir has no outlet");
            return(false);
        }

        outletContainers = new doubleArrayContainer[outlets.size()];

        for(int i = 0; i < outletContainers.length; i++)
        {
            RssNode outlet = (RssNode)outlets.get(i);
            if(outlet == null)
            {
                printErrorMessage("initialize", "Failed to get outlet node");
                return(false);
            }

            // Each outlet's VID_NODE_FLOW series is the array that the compute step zeroes. A
            // missing node or series stops initialization and returns false.
            outletContainers[i] = outlet.getTSContainer(VID_NODE_FLOW);
            if(outletContainers[i] == null)
            {
                printErrorMessage("initialize", "Failed to get outlet node time series");
                return(false);
            }
        }
        return(true);
    }

    // for Java Reflection

    @Override
    public Object getFieldObject(Field f)
    {
        Object obj = null;
        try
        {
            obj = f.get(this);
            return obj;
        }
        catch(java.lang.IllegalAccessException ex)
        {
            return super.getFieldObject(f);
        }
    }

    @Override
    public boolean setFieldObject(Field f, Object obj)
    {
        try
        {
            f.set(this, obj);
            return true;
        }
        catch(java.lang.IllegalAccessException ex)
        {
            return super.setFieldObject(f, obj);
        }
        catch(java.lang.IllegalArgumentException ex)
        {
            return super.setFieldObject(f, obj);
        }
    }

}
