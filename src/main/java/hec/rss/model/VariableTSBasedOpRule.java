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

/**
 * Looks up a release from a paired table at each step, using the input time series value. The
 * result is returned as a floor, ceiling or specified flow depending on the limit type.
 */
public class VariableTSBasedOpRule extends OpRule
	implements AsciiSerializable, Serializable, Cloneable
{
	/**
	 * Indicates rule defines a floor flow.
	 */
	public final static int MIN = -1;
	/**
	 * Indicates rule defines a ceiling flow.
	 */
	public final static int MAX = 1;
	/**
	 * Indicates rule defines a specified flow.
	 */
	public final static int SPECIFIED = 0;

	/**
	 * Flow v.s. Time Series Value (e.g. stage) table
	 */
	private PairedValues _valueRelease;

	/**
	 * Limit type: MIN, MAX or SPECIFIED.
	 */
	private int _limitType;

	/**
	 * element type of this rule
	 */
	private int _elementIndex;

	private String _parameterName = "";

	/**
	 * Name of input time series location.
	 */
	private String _inputName = "";

	private int _elemId = -1;
	private int _varId = -1;
	/**
	 * Input Time Series
	 */
	private transient doubleArrayContainer inputContainer;

	/**
	 * Output Time Series
	 */
	private transient doubleArrayContainer outputContainer;

	public VariableTSBasedOpRule ()
	{
		super();
		_valueRelease = new PairedValues();

	}
	public VariableTSBasedOpRule (String name)
	{
		super(name);
		_valueRelease = new PairedValues();
	}
	/**
	 * Update time series proxy list when loading an existing rule from file
	 * or when editing/creating a rule.
	 * add input and output time serie proxies if necessary
	 */
	@Override
	public void updateTSProxyList()
	{
		TSRecordProxy proxy;
		// the output record type depends on the limit type; 85 is the input time series
		if (_limitType == MIN)
		{
			// Proxies are added only when missing, so repeated calls add no duplicates. Changing
			// the limit type later leaves the earlier output proxy in place.
			if ((proxy = getTSRecordProxy(VID_OPRULE_MIN)) == null)
				addTSRecordProxy(VID_OPRULE_MIN);
		}
		else if (_limitType == MAX)
		{
			if ((proxy = getTSRecordProxy(VID_OPRULE_MAX)) == null)
				addTSRecordProxy(VID_OPRULE_MAX);
		}
		else
		{
			if ((proxy = getTSRecordProxy(VID_OPRULE_SPEC)) == null)
				addTSRecordProxy(VID_OPRULE_SPEC);
		}

		if ((proxy = getTSRecordProxy(VID_OPRULETS_TSINPUT)) == null)
			addTSRecordProxy(VID_OPRULETS_TSINPUT);
	}

	/**
	 * @return the output TS proxy for pool type 0, otherwise the input TS proxy
	 */
	@Override
	public Vector getActiveTSRecordProxies(Vector vRecordProxies, int poolType)
	{
		TSRecordProxy proxy;
		// Proxies are appended to the caller's vector. A new vector is made only when none is
		// given.
		if (vRecordProxies == null)
			vRecordProxies = new Vector();
		if (poolType == 0)
		{
			if (_limitType == MIN)
			{
				if ((proxy = getTSRecordProxy(VID_OPRULE_MIN)) != null)
					vRecordProxies.addElement(proxy);
			}
			else if (_limitType == MAX)
			{
				if ((proxy = getTSRecordProxy(VID_OPRULE_MAX)) != null)
					vRecordProxies.addElement(proxy);
			}
			else
			{
				if ((proxy = getTSRecordProxy(VID_OPRULE_SPEC)) != null)
					vRecordProxies.addElement(proxy);
			}
		}
		else
		{
			if ((proxy = getTSRecordProxy(VID_OPRULETS_TSINPUT)) != null)
				vRecordProxies.addElement(proxy);
		}

		return vRecordProxies;
	}

	/**
	 * initialize input and output time series and check if they are available
	 */
	@Override
	public boolean initializeCompute()
	{
		// Cleared first so a failed initialization leaves both null rather than the arrays from a
		// previous run.
		inputContainer = outputContainer = null;

		if (!super.initializeCompute())
			return false;

		if (_limitType == MIN)
		{
			outputContainer = getTSContainer(VID_OPRULE_MIN);
		}
		else if (_limitType == MAX)
		{
			outputContainer = getTSContainer(VID_OPRULE_MAX);
		}
		else
		{
			outputContainer = getTSContainer(VID_OPRULE_SPEC);
		}

		inputContainer = getTSContainer(VID_OPRULETS_TSINPUT);

		if (inputContainer == null || outputContainer == null)
		{
			_controller.getElementOp().getOperationsElement().getSystem()
					.printErrorMessage("InputTSBasedOpRule.initializeCompute: Failed to load time series arrays");
			return false;
		}
		return true;

	}

	/**
	 * @param step the time step of the computation
	 * @param lowerValue the value from different higher order rule
	 *
	 * @return OpRule value that corresponds to the value of input time series
	 * 		   null if not able to compute a value
	 */
	@Override
	public OpValue evaluateRule(RunTimeStep step, double lowerValue)
	{
		OpValue opVal;

		if(_valueRelease == null)
			return null;
		double inVal = (inputContainer.array[step.step]);
		double val;
		// Negative infinity from interpolate means no value could be found.
		if ((val = _valueRelease.interpolate(inVal)) == Double.NEGATIVE_INFINITY)
			return null;
		// Written before the rise/fall check, so the output series holds the value even when the
		// rule then returns null.
		outputContainer.array[step.step] = val;
		if (getEnableRiseFallCondition())
		{
			if(!checkRisingFallingCondition(step))
			{
				return null;
			}
		}
		opVal = new OpValue();
		opVal.value = val;
		// The OpValue type codes differ from the limit constants: MIN becomes 0, MAX becomes 2,
		// and SPECIFIED becomes 1.
		if (_limitType == MIN)
		{
			opVal.type = 0; // floor
		}
		else if (_limitType == MAX)
		{
			opVal.type = 2; // ceiling
		}
		else
		{
			opVal.type = 1; // specified release
		}

		return opVal;

	}

	@Override
	public Object clone() {

		VariableTSBasedOpRule rule = (VariableTSBasedOpRule)super.clone();

		// Deep copy the paired values table
		if (_valueRelease != null) rule._valueRelease = (PairedValues)_valueRelease.clone();

		return rule;
	}
	/**
	 * @param pValues paired value tables for release vs time series value (e.g. stage)
	 */
	public void setParameterValueRelease(PairedValues pValues)
	{
		// Null is ignored and the current table kept. The given table is stored by reference.
		if (pValues == null) return;
		_valueRelease = pValues;

	}

	/**
	 * @return the release table in the internal unit system
	 */
	public PairedValues getParameterValueRelease()
	{
		//hardwire parameter types: no fixed X parameter, flow as Y
		_valueRelease.setUnitSystem(getUnitSystem());
		// Overwrites the stored table's unit system and parameter ids on every call.
		_valueRelease.setParamXId(-1);
		_valueRelease.setParamYId(Parameter.PARAMID_FLOW);
		return _valueRelease;

	}

	/**
	 * @param type the interpolation type
	 */
	public void	setInterpolationType(int type)
	{
		_valueRelease.setInterpolationType(type);
	}

	public int getInterpolationType()
	{
		return _valueRelease.getInterpolationType();
	}

	/**
	 * @param elType of rule.
	 */
	public void	setElementType(int elType)
	{
		_elementIndex = elType;
	}

	public int getElementType()
	{
		return _elementIndex;
	}
	/**
	 * @return limit type of rule.
	 */
	public int getLimitType(){
		return _limitType;
	}

	/**
	 * @param lType The limit type of this rule.
	 */
	public void setLimitType(int lType)
	{
		// Any other value is ignored, keeping the previous type. The default of 0 is SPECIFIED.
		if(lType != MIN && lType != MAX && lType != SPECIFIED) return;
		_limitType = lType;
	}

	public String getParameterName()
	{
		return _parameterName;
	}
	public void setParameterName(String name)
	{
		_parameterName = name;
	}

	/**
	 *
	 * @return name of input time series location.
	 */
	public String getInputName()
	{
		return _inputName;
	}

	/**
	 *
	 * @param name Sets the name of input time series location.
	 */
	public void setInputName(String name)
	{
		_inputName = name;
	}

	/**
	 * Returns data for this object that need to be serialized/written to file
	 */
	@Override
	public Object getFieldObject(Field field)
	{
		try
		{
			// Fields this class cannot access are handed to the base class.
			return field.get(this);
		}
		catch (IllegalAccessException e)
		{
			return super.getFieldObject(field);
		}
	}

	/**
	 * Sets data for this object that are read from file
	 */
	@Override
	public boolean setFieldObject(Field field, Object item)
	{
		try
		{
			// A value of the wrong type also falls through to the base class.
			field.set(this, item);
			return true;
		}
		catch (IllegalAccessException e)
		{
			return super.setFieldObject(field, item);
		}
		catch (IllegalArgumentException e)
		{
			return super.setFieldObject(field, item);
		}
	}
}
