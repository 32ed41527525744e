/*
 * Routing that passes flow through unchanged: each downstream value equals the upstream value at
 * the same step. This holds in the whole-window, single-step and standalone computes. While the
 * system is creating hotstart states, the whole-window compute also offers a hotstart save at each
 * step, on behalf of the element's top parent.
 */
package hec.rss.model;

import hec.model.RunTimeStep;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 *A class for no routing.
 *Outflow to this object is equal to the upstream inflow.
 */
public class NullRouting extends Routing
{

	public NullRouting()
	{
		super();
	}

	public NullRouting(Element e)
	{
		super(e);
	}
	
	@Override
	public synchronized Object clone()
	{
		NullRouting aClass = null;
		aClass = (NullRouting)super.clone();
		return aClass;
	}

	@Override
	public int computeRouting(RunTimeStep step)
	{

		int startStep = step.step;
		int endStep = startStep + step.nstep;

		// Covers steps from step to step+nstep-1; for step 10 and nstep 3 these are 10, 11 and 12.
		for (int i = startStep; i < endStep; i++)
		{
			super._tsDnstrm[i] = super._tsUpstrm[i];
			// Hotstart saving is considered only while the system creates hotstart states. The save is then done
			// for the element's top parent.
			if (step != null && getSystem().createHotstart)
			{
				if (getSystem().shouldSaveHotstartAtTimeStep(i, step.flag))
				{
					List list = new ArrayList(1);
					list.add(element.getTopParent());
					getSystem().checkSaveHotstart(i, step.flag, list);
				}
			}
		}
		return this.checkForecastCalc(step, false);
	}

	@Override
	public int computeForecastStep(RunTimeStep step)
	{
		// Copies a single step only, the one at step.step.
		super._tsDnstrm[step.step] = super._tsUpstrm[step.step];
		return this.checkForecastStepCalc(step, false);
	}


	@Override
	public double computeRoutingStepStandalone(int timestep, double outIc, double inflow, double tailwaterElev,
		double[] initCond, double[] outflow)
	{
		// Both outflow entries get the inflow, so the array needs at least two slots. The
		// tailwater elevation comes back unchanged.
		outflow[0] = inflow;
		outflow[1] = inflow;
		return tailwaterElev;
	}

	@Override
	public boolean initialize()
	{
		boolean result = true;
		result = super.initialize();
		return result;
	}


	@Override
	public Object getFieldObject(Field field)
	{
		try
		{
			return field.get(this);
		}
		catch(IllegalAccessException iae)
		{
			return super.getFieldObject(field);
		}		
	}
	
	@Override
	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
			// A field that cannot be set here, or that is given the wrong type, falls back to the
			// superclass.
			field.set(this, value);
			return true;
		}
		catch(IllegalAccessException iae)
		{
			return super.setFieldObject(field, value);
		}
		catch(IllegalArgumentException iae2)
		{
			return super.setFieldObject(field, value);
		}		
	}	

}
