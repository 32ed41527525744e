/*
 * Provides the base for structures whose release depends on upstream pool stage, and turns that
 * relation into period-average flows. It averages either over a series of times and stages or over
 * the range between two stages. Subclasses supply getRelease; the default returns 0, which makes
 * both averages 0. Each instance owns an IntakeGeometry that clone and copyInto copy separately.
 * It lazily creates a single "Flow" adjustable parameter.
 */
package hec.rss.model;

import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ControlStructure extends Function
{
	/**
	 * Created empty by both constructors, so it is non-null unless set to null through
	 * setIntakeGeometry.
	 */
	IntakeGeometry _intakeGeometry;

	public ControlStructure()
	{
		_intakeGeometry = new IntakeGeometry();
	}

	public ControlStructure(Element el)
	{
		super(el);
		_intakeGeometry = new IntakeGeometry();
	}

	public void setIntakeGeometry(IntakeGeometry ig)
	{
		_intakeGeometry = ig;
	}

	public IntakeGeometry getIntakeGeometry()
	{
		return _intakeGeometry;
	}

	/**
	 * Weights the release at each interval's midpoint stage by that interval's share of the whole
	 * span. For example, days {0,1,3} and stages {10,12,12} give (R(11)*1 + R(12)*2)/3. It needs
	 * numDays of at least 1; with exactly 1 the loop is skipped and 0 is returned.
	 */
	public double periodAverageFlow(double[] days, double[] stages, int numDays)
	{
		int k;
		double flow = 0.0;

		double length = days[numDays - 1] - days[0];

		for(k = 1; k < numDays; k++)
		{
			double avgStage = 0.5 * (stages[k] + stages[k - 1]);
			double releaseRate = getRelease(avgStage);

			double weight = days[k] - days[k - 1];

			flow += releaseRate * weight / length;
		}
		return(flow);
	}

	/**
	 * Averages release over the stage range split into 12 equal steps, weighting each step's ends
	 * and midpoint. For example, with R(s)=s-100 from 100 to 112, the first step gives 0.5 with
	 * the flatter weights, and the others give 1.5 up to 11.5. That sums to 72, and 72/12 = 6.
	 */
	public double periodAverageFlow(double stage1, double stage2, double timeStepHours)
	{
		double rate0, rate1, avgRate;
		double delStage;
		double avgStage;
		double avgReleaseRate;

		rate0 = getRelease(stage1);
		rate1 = getRelease(stage2);

		// Returns zero at once when neither end stage yields a release.
		if(rate0 <= 0.0 && rate1 <= 0.0)
			return(0.0);

		int NUM_STAGES = 12;
		delStage = (stage2 - stage1) / (double)NUM_STAGES;
		avgRate = 0.0;
		double s2 = stage1;

		// Seeds rate1 with the release at stage1 so the first pass takes it as its lower-end
		// rate0.
		rate0 = rate1 = getRelease(stage1);
		for(int i = 0; i < NUM_STAGES; i++)
		{
			double s1 = s2;
			s2 += delStage;
			avgStage = (s1 + s2) / 2.0;

			rate0 = rate1;
			rate1 = getRelease(s2);
			double midRate = getRelease(avgStage);

			// sub-intervals without release at either end add nothing
			if(rate0 <= 0.0 && rate1 <= 0.0)
				continue;

			// Simpson's weights, flatter weights where the release starts or stops
			if(rate0 <= 0.0 || rate1 <= 0.0)
				avgReleaseRate = 0.25 * rate0 + 0.5 * midRate + 0.25 * rate1;
			else
				avgReleaseRate = 0.1666666 * rate0 + 0.6666666 * midRate + 0.1666666 * rate1;
			avgRate += avgReleaseRate;
		}

		// The steps are of equal size, so a plain mean of the 12 step averages gives the range
		// average.
		avgRate = avgRate / (double)NUM_STAGES;

		return(avgRate);
	}

	// to override
	public double getRelease(double upstreamPool)
	{
		// This default of zero makes both periodAverageFlow methods return 0 unless a subclass
		// overrides it.
		return(0.0);
	}

	public double getEstimatedFlow(RunTimeStep minuteTracker, int vlvgIndex)
	{
		return(0.0);
	}

	public double getEstimatedROI(RunTimeStep minuteTracker, int vlvgIndex)
	{
		return(0.0);
	}

	public double getEstimatedROD(RunTimeStep minuteTracker, int vlvgIndex)
	{
		return(0.0);
	}

	// override if the control structure can accept a specified flow adjustment by Rule
	@Override
	public AdjustableParameter getAdjustableParameter()
	{
		// Created once and kept in the superclass field, so repeated calls return the same "Flow"
		// parameter.
		if(super.adjustableParam == null)
		{
			super.adjustableParam = new AdjustableParameter(this);
			super.adjustableParam.setName("Flow");
		}
		return(adjustableParam);
	}

	@Override
	public synchronized Object clone()
	{
		ControlStructure vlv = null;
		vlv = (ControlStructure)super.clone();
		// The copy from super.clone still points at this geometry, so it is replaced with its own
		// clone. If cloning fails, the error is logged and the reference stays shared.
		if(_intakeGeometry != null)
		{
			try
			{
				vlv._intakeGeometry = (IntakeGeometry)_intakeGeometry.clone();
			}
			catch(CloneNotSupportedException ex)
			{
				Logger.getLogger(ControlStructure.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		return vlv;
	}

	public void copyInto(ControlStructure vlv)
	{
		if(vlv == null)
			return;
		// Copies in the direction from vlv into this. When vlv has no geometry, this keeps its
		// current one.
		if(vlv._intakeGeometry != null)
		{
			try
			{
				_intakeGeometry = (IntakeGeometry)vlv._intakeGeometry.clone();
			}
			catch(CloneNotSupportedException ex)
			{
				Logger.getLogger(ControlStructure.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		super.copyInto(vlv);
	}

	@Override
	Vector getComputedNodes()
	{
		Vector v = super.element.getNodeVector();
		return v;
	}

	public int initForecastOperations(RunTimeWindow runTimeWindow)
	{
		return(0);
	}
	// for Java Reflection

	@Override
	public Object getFieldObject(Field f)
	{
		Object obj = null;
		try
		{
			// Reads the field on this object and falls back to the superclass only when access is
			// refused.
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
