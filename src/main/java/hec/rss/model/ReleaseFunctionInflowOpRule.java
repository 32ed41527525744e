/*
 * Operating rule whose limit comes from a release function of the reservoir's net inflow. The
 * limit type picks which of three time series IDs (min, max or specified) the rule uses.
 * updateTSProxyList makes sure that proxy exists, and getActiveTSRecordProxies reports it for run
 * type 0. After the superclass initializes, initializeCompute loads that series into limitArray.
 * evaluateRule reads the current net inflow, interpolates the function at it and tags the result
 * with a code derived from the limit type. The casts to RssTSLocationObject need the runtime
 * object to implement that interface.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.PairedValues;
import hec.model.RunTimeStep;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Vector;

@SuppressWarnings("serial")
public class ReleaseFunctionInflowOpRule extends hec.rss.model.OpRule
implements AsciiSerializable, Serializable
{
	public static final String PARAMSTR_MAXRULE = "FLow-MaxRule";
	public static final String PARAMSTR_MINRULE = "FLow-MinRule";
	/**
	 * Limit type codes; the branches below test -1 and 1 and treat any other value as SPECIFIED.
	 */
	public static final int MIN = -1;
	public static final int MAX = 1;
	public static final int SPECIFIED = 0;

	protected PairedValues _releaseFunction = new PairedValues();
	/**
	 * Set together with the function and copied in clone; evaluateRule does not read it.
	 */
	protected boolean _ratioOfInflow = false;
	
	
	int _limitType = MIN;
	
	/** 
	 * Time series container loaded in initializeCompute.
	 */
	private transient doubleArrayContainer limitArray;

	public ReleaseFunctionInflowOpRule()
	{
	}

	public ReleaseFunctionInflowOpRule(String type)
	{
		super(type);
	}

	/**
	 * Adds the time series proxy for the current limit type if it is missing.
	 */
	@Override
	public void updateTSProxyList()
	{
		// -1 is MIN and 1 is MAX; any other value falls through to the specified series.
		if(_limitType == -1)
		{
			TSRecordProxy proxy = ((RssTSLocationObject)this).
										 getTSRecordProxy(VID_OPRULE_MIN);
			if(proxy == null)
			{
				((RssTSLocationObject)this).addTSRecordProxy(VID_OPRULE_MIN);
			}
		}
		else if(_limitType == 1)
		{
			TSRecordProxy proxy = ((RssTSLocationObject)this).
										 getTSRecordProxy(VID_OPRULE_MAX);
			if(proxy == null)
			{
				((RssTSLocationObject)this).addTSRecordProxy(VID_OPRULE_MAX);
			}
		}
		else
		{
			TSRecordProxy proxy = ((RssTSLocationObject)this).
										 getTSRecordProxy(VID_OPRULE_SPEC);
			if(proxy == null)
			{
				((RssTSLocationObject)this).addTSRecordProxy(VID_OPRULE_SPEC);
			}
		}
	}

	/**
	 * Returns the active proxies for the given run type.
	 */
	@Override
	public Vector getActiveTSRecordProxies(Vector proxyVector, int runType)
	{
		// A null vector is replaced by a new one, so callers should use the returned vector.
		if(proxyVector == null)
		{
			proxyVector = new Vector();
		}

		// Other run types add nothing and return the vector unchanged.
		if(runType == 0)
		{
			if(_limitType == -1)
			{
				TSRecordProxy proxy = ((RssTSLocationObject)this).
											 getTSRecordProxy(VID_OPRULE_MIN);
				if(proxy != null)
				{
					proxyVector.addElement(proxy);				
				}
			}
			else if(_limitType == 1)
			{
				TSRecordProxy proxy = ((RssTSLocationObject)this).
											 getTSRecordProxy(VID_OPRULE_MAX);
				if(proxy != null)
				{
					proxyVector.addElement(proxy);				
				}
			}
			else
			{
				TSRecordProxy proxy = ((RssTSLocationObject)this).
											 getTSRecordProxy(VID_OPRULE_SPEC);
				if(proxy != null)
				{
					proxyVector.addElement(proxy);				
				}
			}
		}	
		return proxyVector;
	}

	/* (non-Javadoc)
	 * @see hec.rss.model.OpRule#initializeCompute()
	 */
	@Override
	public boolean initializeCompute()
	{
		// Cleared first, so a failed initialization leaves no series from an earlier run.
		limitArray = null;
		
		boolean success = super.initializeCompute();
		if(!success)
		{
			return false;
		}
		
		if(_limitType == -1)
		{
			limitArray = ((RssTSLocationObject)this).
                       			getTSContainer(VID_OPRULE_MIN);
		}				
		else if(_limitType == 1)
		{			
			limitArray = ((RssTSLocationObject)this).
	                   			getTSContainer(VID_OPRULE_MAX);
		}
		else
		{
			limitArray = ((RssTSLocationObject)this).
	                   			getTSContainer(VID_OPRULE_SPEC);
			
		}
		
		// A missing series is reported through the system and makes initialization fail.
		if(limitArray == null)
		{
			_controller.getElementOp().getOperationsElement().getSystem().
									printErrorMessage("ReleaseFunctionInflowOpRule.initializeCompute: Failed to load time series arrays");
			return false;
		}
		
		return true;
	}

	@Override
	public OpValue evaluateRule(RunTimeStep runTimeStep, double opVal)
	{
		OpValue rVal = new OpValue();

		double inflow = _controller.getElementOp().getOperationsElement().getStorageFunction().getNetInflow(runTimeStep);

		// NEGATIVE_INFINITY marks an undefined inflow; the rule then returns type 1 with
		// NEGATIVE_INFINITY as its value instead of a limit.
		if(inflow == Double.NEGATIVE_INFINITY)
		{
			_controller.getElementOp().getOperationsElement().getSystem().
									printErrorMessage("ReleaseFunctionInflowOpRule.evaluateRule: inflow undefined");
			rVal.type = 1;
			rVal.value = Double.NEGATIVE_INFINITY;
			return rVal;
		}
		// When the rise/fall condition is enabled and not met, null is returned, so callers must
		// handle a null OpValue.
		if(getEnableRiseFallCondition()){
			if (!checkRisingFallingCondition(runTimeStep) ){
				return null;
			}
		}

		double calcLimit;
		// findInterval is called with the same inflow just before interpolate, and the
		// interpolated value becomes the limit.
		_releaseFunction.findInterval(inflow);
		calcLimit = _releaseFunction.interpolate(inflow);

		if(calcLimit == Double.NEGATIVE_INFINITY)
		{
			_controller.getElementOp().getOperationsElement().getSystem().
									printErrorMessage("ReleaseFunctionInflowOpRule.evaluateRule: interpolated limit undefined");
			rVal.type = 1;
			rVal.value = Double.NEGATIVE_INFINITY;
			return rVal;
		}

		rVal.value = calcLimit;

		// Code mapping: SPECIFIED gives 1, MAX gives 2, and MIN or any other value gives 0. For
		// example, a MAX rule that interpolates 500 returns value 500 with type 2.
		if(_limitType == 0)
		{
			rVal.type = 1;
		}
		else if(_limitType == 1)
		{
			rVal.type = 2;
		}
		else
		{
			rVal.type = 0;
		}
		return rVal;
	}

	@Override
	public Object clone()
	{
		ReleaseFunctionInflowOpRule copy = (ReleaseFunctionInflowOpRule)super.clone();

		// The release function is cloned, so the copy and the original hold separate function
		// objects.
		copy._releaseFunction = (PairedValues)this._releaseFunction.clone();
		copy._ratioOfInflow = this._ratioOfInflow;
		return copy;
	}

	public PairedValues getReleaseFunction()
	{
		// Each call stamps the function with the rule's unit system, flow as the X parameter and
		// -1 as the Y parameter, then returns the same object, not a copy.
		_releaseFunction.setUnitSystem(getUnitSystem());
		_releaseFunction.setParamXId(Parameter.PARAMID_FLOW);
		_releaseFunction.setParamYId(-1);
		return _releaseFunction;
	}
	
	public boolean getRatioInflow(){
		return _ratioOfInflow;
	}

	public void setReleaseFunction(PairedValues pairedValues, boolean ratInflow)
	{
		// A null function is ignored, and the ratio flag is left unchanged in that case too.
		if(pairedValues == null)
		{
			return;
		}
		_releaseFunction = pairedValues;
		_ratioOfInflow =ratInflow;
	}

	public void setInterpolationType(int interpType)
	{
		_releaseFunction.setInterpolationType(interpType);
	}

	public int getInterpolationType()
	{
		return _releaseFunction.getInterpolationType();
	}

	public int getLimitType()
	{
		return _limitType;
	}

	public void setLimitType(int type)
	{
		// Other values are ignored silently and the current type is kept.
		if(type == MIN || type == MAX || type == SPECIFIED)
		{
			_limitType = type;
		}
	}

	@Override
	public Object getFieldObject(Field itemField)
	{
		Object obj = null;
		try
		{
			obj = itemField.get(this);
		}
		catch(IllegalAccessException e)
		{
			// Inaccessible fields go to the superclass; setFieldObject also retries there on type
			// errors.
			return super.getFieldObject(itemField);
		}
		return obj;
	}

	@Override
	public boolean setFieldObject(Field itemField, Object value)
	{
		try
		{
			itemField.set(this, value);
		}
		catch(IllegalAccessException e)
		{
			return super.setFieldObject(itemField, value);
		}
		catch(IllegalArgumentException e)
		{
			return super.setFieldObject(itemField, value);
		}
		return true;
	}
}
