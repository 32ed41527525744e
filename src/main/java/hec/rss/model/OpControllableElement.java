/*
 * Links an operation controller to one release element of the system, held by index, and to that
 * element's adjustable parameter. initializeCompute finds the element and its parameter from the
 * index, through the controller's operations element and system, and registers the controller on
 * the parameter. The step, limit and value methods then forward to that parameter. Both links are
 * transient and are rebuilt from the index each time initializeCompute runs.
 */
package hec.rss.model;

import hec.lang.NamedType;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.List;

/**	OpControllableElement
 *	@sebs.erd
 */
public class OpControllableElement extends NamedType
	implements OpControllable, RssReturnStatusConstants
{
	/** 
	 * This is the owning controller.
	 * @sebs.reference type=0
	 */
	OpController _controller;

	/**
	 * The index used by initializeCompute to look up the release element in the system.
	 */
	int _elemIndex;

	/** 
	 * We don't own this.
	 * @sebs.link
	 */
	private transient Element releaseElement;

	/** 
	 * @sebs.transient 
	 */
	transient AdjustableParameter adjustableParameter;

	public OpControllableElement()
	{
	}

	/**
	 * Creates the object from an element index only; the element itself is
	 * looked up later.
	 * 
	 * @param controller
	 */
	public OpControllableElement(OpController controller, int elemIndex)
	{
		_controller = controller;
		_elemIndex = elemIndex;
	}

	public OpControllableElement(OpController controller, Element elem)
	{
		_controller = controller;
		_elemIndex = elem.getIndex();
		releaseElement = elem;
	}

	/** 
	 * The allocated states are not considered during incremental ROC calculation.
	 */
	@Override
	public double getIncrROCLimit(RunTimeStep step, double[] previousVal,
		double[] rocPerHour, double prevStateValue, List nullStateReasons)
	{
		// previousVal[0] receives the previous value of the parameter.
		double prevFlow = this.adjustableParameter.getPreviousValue(step);
		previousVal[0] = prevFlow;
		
		double roc = this.adjustableParameter.getMaxRateOfIncrease();
		// A rate closer to zero than 1e-12 counts as zero. A zero or negative-infinite rate sets
		// rocPerHour[0] to 0. Otherwise the rate is divided by 3600; for a rate of 7200 and a
		// previous flow of 100, it returns 2 and sets rocPerHour[0] to 50.
		if (Math.abs(roc) < 1e-12)
			roc = 0.0;
		if ((roc != 0.0) && (roc != Double.NEGATIVE_INFINITY))
		{
			roc = roc/3600.0;
			rocPerHour[0] = prevFlow / roc;
		}
		else
			rocPerHour[0] = 0.0;

		return roc;
	}

	/**
	 * The allocated states are not considered during decremental ROC calculation.
	 */
	@Override
	public double getDecrROCLimit(RunTimeStep step, double[] previousVal,
		double[] rocPerHour, double prevStateValue, List nullStateReasons)
	{
		double prevFlow = this.adjustableParameter.getPreviousValue(step);
		previousVal[0] = prevFlow;

		// Same steps as getIncrROCLimit, but using the maximum rate of decrease.
		double roc = this.adjustableParameter.getMaxRateOfDecrease();
		if (Math.abs(roc) < 1e-12)
			roc = 0.0;
		if ((roc != 0.0) && (roc != Double.NEGATIVE_INFINITY))
		{
			roc = roc/3600.0;
			rocPerHour[0] = prevFlow / roc;
		}
		else
			rocPerHour[0] = 0.0;

		return roc;
	}
	
	public boolean isUncontrolled()
	{
		// A release element that is not resolved yet, or whose function is not an AdjustableFlow,
		// counts as uncontrolled.
		if (releaseElement == null)
			return true;

		Function function = releaseElement.getFunction();
		if (function instanceof AdjustableFlow)
			return false;
		return true;
	}
	
	@Override
	public double getFlowForPrevGateHeight(RunTimeStep step, double prevStateValue)
	{
		double flow = 0.0;
		// Dereferences releaseElement, so initializeCompute or setReleaseElement must come first.
		// A function that is neither an AdjustableFlow nor a ControlStructure gives 0.
		Function f = releaseElement.getFunction();
		if (f instanceof AdjustableFlow)
		{
			AdjustableFlow af = (AdjustableFlow) f;
			double aVal = af.getPrevGateHeight(step);
			flow = af.getFlowForGateHeight(prevStateValue, aVal);
		}
		else if (f instanceof ControlStructure)
		{
			ControlStructure cs = (ControlStructure) f;
			flow = cs.getRelease(prevStateValue);
		}
		return flow;
	}

	@Override
	public double getInstFlowCap(RunTimeStep step, double prevState,
		double[] pMin, double[] pMax)
	{
		if (adjustableParameter == null)
			return 0.0;
		else
		return adjustableParameter.getInstFlowCap(step, prevState, pMin, pMax);
	}

	@Override
	public synchronized Object clone()
	{
		OpControllableElement oce = null;
		try
		{
			// The copy shares the controller, element and parameter with the original rather than
			// duplicating them.
			oce = (OpControllableElement)super.clone();
			oce._controller = _controller;
			oce._elemIndex = _elemIndex;
			oce.releaseElement = releaseElement;
			oce.adjustableParameter = adjustableParameter;
		}
		catch(CloneNotSupportedException e)
		{
			oce = null;
		}
		return oce;
	}
	
	@Override
	public void setController(OpController opc)
	{
		_controller = opc;
	}

	/**
	 * This only implements the 'testValue()' method of AdjustableParameter.
	 * 
	 * @see hec.rss.model.OpControllable#setParameterValue(double,
	 *      hec.model.RunTimeStep)
	 */
	@Override
	public double setParameterValue(double flow, RunTimeStep step)
	{
		if (adjustableParameter == null)
			return Double.NEGATIVE_INFINITY;

		return adjustableParameter.testValue(flow, step);
	}

	/**
	 * Sets the new value, then returns 0 if the change from the old value
	 * is near zero and 100 if not. Returns 1 if there is no adjustable
	 * parameter.
	 */
	public int commitOperation(double newFlow, RunTimeStep step,
		int computeType)
	{
		if (adjustableParameter == null)
			return 1;

		// The tolerance is 0.005 for flows up to 1 and 0.5% of the new flow above that. For a new
		// flow of 1000 the tolerance is 5, so an old flow of 997 gives 0 and an old flow of 990
		// gives 100. The value is set in either case.
		double oldFlow = adjustableParameter.getValue(step);
		double den = 0.005;
		if (newFlow > 1.0)
			den = 0.005 * newFlow;
		adjustableParameter.setValue(newFlow, step, computeType);

		if (Math.abs(newFlow - oldFlow) < den)
			return 0;
		else
			return 100;
	}

	@Override
	public double getCurrentParameterValue()
	{
		if (adjustableParameter == null)
			return 0.0;

		return adjustableParameter.getCurrentValue();
	}

	@Override
	public double getPreviousParameterValue(RunTimeStep step)
	{
		if (adjustableParameter == null)
			return 0.0;

		return adjustableParameter.getPreviousValue(step);
	}

	@Override
	public AdjustableParameter getAdjustableParameter()
	{
		return adjustableParameter;
	}

	@Override
	public boolean initializeCompute(RunTimeWindow win)
	{
		// Walks controller, element op, operations element, system, element by index, function and
		// adjustable parameter, and returns false at the first null link. _controller must be
		// non-null.
		ElementOp eop = _controller.getElementOp();
		if(eop == null)
			return false;

		OperationsElement opElem = eop.getOperationsElement();
		if (opElem == null)
			return false;
		
		RssSystem rss = opElem.getSystem();
		releaseElement = rss.getElement(_elemIndex);
		if(releaseElement == null)
			return false;
		Function func = releaseElement.getFunction();
		if (func == null)
			return false;

		adjustableParameter = func.getAdjustableParameter();
		if(adjustableParameter == null)
			return false;
		adjustableParameter.setOpController(_controller);
		return true;
	}

	/**
	 * @see hec.rss.model.OpControllable#initForPostProcessing(hec.model.RunTimeWindow)
	 */
	@Override
	public boolean initForPostProcessing(RunTimeWindow win)
	{
		return initializeCompute(win);
	}

	/** 
	 * @sebs.drag.target
	 */
	@Override
	public int initOperationStep(RunTimeStep step, int ireturn)
	{
		// Not null-checked, so initializeCompute must have succeeded first. This also holds for
		// both recalc methods below.
		adjustableParameter.initCurrentLimits(step, ireturn);
		return 0;
	}

	@Override
	public void recalcPhysicalLimitsInst(RunTimeStep step, double flowLimit)
	{
		adjustableParameter.recalcCurrentLimitsInst(step, flowLimit);
	}

	/** 
	 * @sebs.step_cmd 4
	 */
	@Override
	public void recalcPhysicalLimits(RunTimeStep step, double[] pMinFlow,
		double[] pMaxFlow, int flowLimit)
	{
		adjustableParameter.recalcCurrentLimits(step, pMinFlow, pMaxFlow, flowLimit);
	}

	@Override
	public void setReleaseElementId(int elemId)
	{
		this._elemIndex = elemId;
		// Clears the resolved element so the next initializeCompute looks it up again under the
		// new index.
		releaseElement = null;
	}

	public int getElementIndex()
	{
		return _elemIndex;
	}

	/**
	 * @param elem
	 */
	@Override
	public void setReleaseElement(Element elem)
	{
		// Keeps the index in step with the element, so a later initializeCompute finds the same
		// element again.
		releaseElement = elem;
		_elemIndex = elem.getIndex();
	}

	@Override
	public int getReleaseElementId()
	{
		return _elemIndex;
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
	
	/**
	 * <p>
	 * Sets the field object.
	 * </p>
	 */	
	@Override
	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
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
