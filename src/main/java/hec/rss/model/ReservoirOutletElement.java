/*
 * Models a reservoir outlet element that holds a pulse flow setting and lists the power plants of
 * adjustable-flow elements under it. It also finds rule connectivity through the parent
 * reservoir's operation controller. Its reflective field accessors fall back to Element when a
 * field cannot be handled at this level.
 */
package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

public class ReservoirOutletElement
        extends Element
{
    /**
     * Pulse flow stays at negative infinity until one of the setters assigns a value.
     */
    private double _pulseFlow = Double.NEGATIVE_INFINITY;
    private boolean _useDefaultPulseFlow = true;

    public ReservoirOutletElement()
    {
    }

    public ReservoirOutletElement(RssSystem rsssystem, int test)
    {
        super(rsssystem, test);
    }

    public ReservoirOutletElement(RssSystem rsssystem, int test, ReservoirElement resElem)
    {
        super(rsssystem, test);
        _parentElement = resElem;
    }

    /**
     * Collects the plant from each element returned by getElementsByClass for AdjustableFlow whose
     * function reports one; elements without a plant are skipped, giving an empty array when none
     * has one, and every element's function is cast to AdjustableFlow.
     */
    public PowerPlant[] getPowerPlants()
    {
        Vector vector = getElementsByClass(hec.rss.model.AdjustableFlow.class, null);
        List arraylist = new Vector();
        int numVectorItems = vector.size();
        for(int i = 0; i < numVectorItems; i++)
        {
            Element e = (Element) vector.get(i);
            AdjustableFlow ppf = (AdjustableFlow)e.getFunction();
            if(ppf.hasPowerPlant())
                arraylist.add(ppf.getPowerPlant());
        }

        PowerPlant ppArray[] = new PowerPlant[arraylist.size()];
        arraylist.toArray(ppArray);
        return ppArray;
    }

    public double getPulseFlow()
    {
        return _pulseFlow;
    }

    /**
     * Fills the caller's ParamDouble with the pulse flow, tagged as a flow in this element's unit
     * system.
     */
    public void getPulseFlow(ParamDouble paramdouble)
    {
        paramdouble.setValue(getPulseFlow());
        paramdouble.setUnitSystem(this.getUnitSystem());
        paramdouble.setParameterId(Parameter.PARAMID_FLOW);
    }

    public void setpulseFlow(double input)
    {
        _pulseFlow = input;
    }

    public void setPulseFlow(ParamDouble paramdouble)
    {
        // Copies only the value from paramdouble.
        _pulseFlow = paramdouble.getValue();
    }

    public void setUseDefaultPulseFlow(boolean input)
    {
        _useDefaultPulseFlow = input;
    }

    public boolean getUseDefaultPulseFlow()
    {
        return _useDefaultPulseFlow;
    }

    @Override
    public List getRuleConnectivityRefs()
    {
        // Returns null when there is no parent or when the parent's operation has no controller
        // for this outlet; the parent is cast to ReservoirElement.
        ReservoirElement resElem = (ReservoirElement) this.getParent();
        if(resElem == null)
            return null;
        else
        {
            ReservoirOp resOp = resElem.getReservoirOp(false);
            OpController opController = resOp.getControllerForElement(this);
            if(opController == null)
                return null;
            else
                return opController.getRuleConnectivityRefs(true);
        }
    }

    @Override
    public Object getFieldObject(Field field)
    {
        try
        {
            return field.get(this);
		} catch(IllegalAccessException e)
        {
			// Fields this class cannot read are handed to Element's implementation.
			return super.getFieldObject(field);
        }
    }

    @Override
    public boolean setFieldObject(Field field, Object obj)
    {
        try
        {
            field.set(this, obj);
			return true;
        }catch(IllegalAccessException e)
        {
			// Access or type failures defer to the superclass setter, and its result is returned.
			return super.setFieldObject(field, obj);
        }catch(IllegalArgumentException e)
        {
			return super.setFieldObject(field, obj);
        }
    }
}
