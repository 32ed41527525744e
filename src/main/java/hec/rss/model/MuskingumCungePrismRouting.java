package hec.rss.model;

import hec.data.DataSetException;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.data.Units;
import hec.model.RunTimeStep;

import java.lang.reflect.Field;

/**
 * Muskingum-Cunge channel routing for a prismatic channel described by its length, slope, Manning's n,
 * channel type, bottom width and side slope.
 */

public class MuskingumCungePrismRouting extends Routing
{

	/**
	 * Length of the channel routing reach.  Default units are feet or m.
	 */
	double[] _channelLength = new double[1];

	/**
	 * Slope of the channel routing reach, dimensionless.
	 */
	double[] _channelSlope = new double[1];

	/**
	 * Manning's roughness of the channel routing reach, units are ft^(1/3)/s or m^(1/3)/s.
	 */
	double[] _manningsN = new double[1];
	
	/**
	 * channel type
	 */
	char[] _channelType = new char[10];
	
	int lenChanType=6;
		
	/**
	 * bottomWidth of the channel routing reach.  Units are feet or m.
	 */
	double[] _bottomWidth = new double[1];

	/**
	 * sideSlope of the trapezoidal cross-section.
	 */
	double[] _sideSlope = new double[1];
	
	
	/**
	 * Number of routing intervals to be used to solve the routing equations.
	 */
	int _numberNodes = Integer.MIN_VALUE;
	
	/**
	 * Set to true to use the number of routing intervals that was set in the Compute Function method
	 */
	boolean _useNumberNodes = false;

	private transient double[] flowAtNode;
	private transient double[] previousFlowAtNode;

	private transient double[] scratchTwoA = new double[2];
	private transient double[] scratchTwoB = new double[2];
	private transient double[] scratchTwoC = new double[2];
	private transient double[] scratchOneF = new double[1];
	private transient double[] scratchOneG = new double[1];
	private transient double[] scratchOneH = new double[1];
	private transient double[] scratchOneI = new double[1];
	private transient double[] scratchOneJ = new double[1];
	private transient double[] scratchOneK = new double[1];
	private transient double[] scratchOneL = new double[1];
	private transient double[] scratchOneM = new double[1];
	private transient double[] scratchOneN = new double[1];

	private transient boolean initialized = false;
	private transient boolean isSI=true;

	public MuskingumCungePrismRouting(){}
	public MuskingumCungePrismRouting(Element container)
	{
		super(container);
	}

	/**
	 * Creates a deep clone of this function.  All the internal data of the function is also cloned.
	 * The element that contains the function is not cloned.
	 * @return the cloned function object.
	 */
	public synchronized Object clone() {
		// Each parameter array, including the channel type characters, gets its own copy, so
		// setters on the clone leave this function unchanged.
		MuskingumCungePrismRouting o = (MuskingumCungePrismRouting) super.clone();
		if (_channelLength != null) {
			o._channelLength = new double[ _channelLength.length ];
			System.arraycopy(_channelLength, 0, o._channelLength, 0, _channelLength.length);
		}
		if (_channelSlope != null) {
			o._channelSlope = new double[_channelSlope.length];
			System.arraycopy(_channelSlope, 0, o._channelSlope, 0, _channelSlope.length);
		}
		if (_manningsN != null) {
			o._manningsN = new double[_manningsN.length];
			System.arraycopy(_manningsN, 0, o._manningsN, 0, _manningsN.length);
		}
		if (_channelType != null) {
			o._channelType = new char[_channelType.length];
			System.arraycopy(_channelType, 0, o._channelType, 0, _channelType.length);
		}
		if (_bottomWidth != null) {
			o._bottomWidth = new double[_bottomWidth.length];
			System.arraycopy(_bottomWidth, 0, o._bottomWidth, 0, _bottomWidth.length);
		}
		if (_sideSlope != null) {
			o._sideSlope = new double[ _sideSlope.length ];
			System.arraycopy(_sideSlope, 0, o._sideSlope, 0, _sideSlope.length);
		}
		return o;
	}

	/** Replace the equations of this function with simpler forecast ones.
	 * @param runTime RunTime for the forecast
	 * @return true if the equations were replaced
	 */
	public boolean getForecastEquation( RunTime runTime )
	{
		// The same call as computeRouting, with the flag set to true.
		return(checkForecastCalc(runTime, true));
	}

	/**
	 * Computes the channel routing.
	 * @param parent the time span to compute for
	 * @return the algorithm status
	 */
	public int computeRouting(RunTimeStep parent)
	{
		return(checkForecastCalc(parent, true));
	}

	/**
	 * Initializes the function and allocates the node flow arrays.
	 */
	public boolean initialize()
	{
		if(!super.initialize())
			return false;
		String skip;
		// The node arrays are reset only when SKIP_INITIALIZE is absent or exactly "true".
		if((skip = System.getProperty("SKIP_INITIALIZE")) == null || skip.equals("true"))
		{
			initialized = false;
	
			// Counts below two, including the unset Integer.MIN_VALUE, are raised to 2 and stored
			// back.
			if( _numberNodes < 2)
			{
				_numberNodes = 2;
			}
			flowAtNode = new double[_numberNodes];
			previousFlowAtNode = new double[_numberNodes];
		}
		return true;
	}

	/**
	* Assigns a value to the channelLength attribute.
	*/
	public void setchannelLength( double[] value )
	{
		// Only value[0] is read, and NEGATIVE_INFINITY is stored as 0. The slope, n, bottom width
		// and side slope setters follow the same rule.
		if(value[0] == Double.NEGATIVE_INFINITY)
			_channelLength[0] = 0;
		else
			_channelLength[0] = value[0];
	}
	/**
	 * Assigns a value to the channelSlope attribute.
	 * @param value inputted value
	 */
	public void setchannelSlope( double[] value )
	{
		
		if(value[0] == Double.NEGATIVE_INFINITY)
			_channelSlope[0] = 0;
		else 
			_channelSlope[0] = value[0];
	}
	public void setmanningsN( double[] value )
	{
		
		if(value[0] == Double.NEGATIVE_INFINITY)
			_manningsN[0] = 0;
		else
			_manningsN[0] = value[0];
		
	}
	
	/**
	 * Assigns a value to the channelType attribute.
	 * @param value inputted value
	 */
	public void setchannelType( char[] value )
	{
		// This stores the caller's array itself, with no check of its length against the default
		// of ten characters.
		_channelType = value;
	}
	/**
	 * Sets the bottom width of the trapezoidal cross-section of the channel routing reach.
	 * @param value bottom width
	 */
	public void setbottomWidth( double[] value )
	{
		
		if(value[0] == Double.NEGATIVE_INFINITY)
			_bottomWidth[0] = 0;
		else
			_bottomWidth[0] = value[0];
		
	}
	
	
	/**
	 * Sets the side slope of the trapezoidal cross-section of the channel routing reach.
	 * @param value side slope
	 */
	public void setsideSlope( double[] value )
	{
		if(value[0] == Double.NEGATIVE_INFINITY)
			_sideSlope[0] = 0;
		else
			_sideSlope[0] = value[0];
		
	}
	
	
	/**
	 * Sets the number of routing intervals to be used to solve the routing equations.
	 * @param value number  of routing intervals
	 */
	public void setnumberNodes( int value)
	{
		// Zero and negative counts are stored as given. Only Integer.MIN_VALUE becomes 1.
		if(value == Integer.MIN_VALUE)
			_numberNodes = 1;
		else
			_numberNodes = value;
		
		// The arrays are sized to the count as given, before any raise to 2. A count of 1 gives
		// one-entry arrays until initialize runs, and a negative count throws
		// NegativeArraySizeException.
		flowAtNode = new double[_numberNodes];
		previousFlowAtNode = new double[_numberNodes];
		// Clearing the flag makes the next initializeStandalone call reallocate the arrays with at
		// least two nodes.
		initialized = false;
	}
	
	
	/**
	 * Sets a flag to compute the number of routing intervals or to use the number of routing intervals
	 * that was set in the Compute Function.  
	 * @param val flag value
	 */
	public void setuseNumberNodes( boolean val)
	{
		_useNumberNodes = val;
	}
	
	/**
	 * Assigns a Parameter double value to the channelLength attribute and check
	 * the unit system. Uses parameter unit itself.
	 * @param value Parameter double value
	 */
	public void setchannelLength(ParamDouble value)
	{
		if(value == null)
			return;
		// Null is ignored. A value in another unit system is converted to this function's system
		// before it is stored.
		int currentUnitSystem = super.getUnitSystem();
		if( currentUnitSystem == value.getUnitSystem()){
			_channelLength[0] = value.getValue();			
		}else {
			_channelLength[0] = value.convertToUnitSystem(currentUnitSystem);			
		}
		
	}
	
	/**
	 * Fills the given parameter with the length of the channel routing reach.
	 * @param value parameter that receives the routing reach length
	 */
	public void getchannelLength( ParamDouble value )
	{
		// The parameter is filled with the value, this function's unit system, two-digit precision
		// and the length parameter id.
		value.setValue(_channelLength[0]);
		value.setUnitSystem(super.getUnitSystem());
		value.setPrecision(2);
		value.setParameterId(Parameter.PARAMID_LENGTH);
	}

	/**
	 * Returns the channel length.
	 * @return value channel length
	 */
	public double[] getchannelLength()
	{
		// Returns a new one-element array, so callers cannot change the stored length through it.
		// getbottomWidth does the same.
		double[] d = new double[1];
		
		if(_channelLength[0] == Double.NEGATIVE_INFINITY)
			d[0] = _channelLength[0];
		else
			d[0] = _channelLength[0];
		
		return d;
	}

	/**
	 * Gets the slope of the channel routing reach.
	 * @return channel slope (one-element array)
	 */
	public double[] getchannelSlope()
	{
		return(_channelSlope);
	}

	public void setIsSI(boolean val)
	{
		isSI=val;
	}
	
	/**
	 * Gets the Manning's roughness value of the channel routing reach.
	 * @return Manning's roughness value
	 */
	public double[] getmanningsN()
	{
		// Returns the stored array itself, as getchannelType and getsideSlope also do.
		return(_manningsN);
	}
	
    // Returns the channel type characters
	public char[] getchannelType()
	{ 
		return(_channelType);
	}

	/* Sets the bottom width defining the  prismatic channel.
	 * param value Parameter double value
	 */
	
	public void setbottomWidth( ParamDouble value )
	{
		// Null is ignored. A value in another unit system is converted before it is stored.
		if(value == null)
			return;
		int currentUnitSystem = super.getUnitSystem();
		if( currentUnitSystem == value.getUnitSystem()){
			_bottomWidth[0] = value.getValue();			
		}else {
			_bottomWidth[0] = value.convertToUnitSystem(currentUnitSystem);			
		}
	}
	
	/**
	 * Fills the given parameter with the bottom width of the trapezoidal cross-section of the channel routing reach.
	 * @param value parameter that receives the channel bottom width
	 */
	public void getbottomWidth( ParamDouble value ) 
	{ 
		// A null argument is ignored, and nothing is filled.
		if(value == null)
			return;
		value.setValue(_bottomWidth[0]);
		value.setUnitSystem(super.getUnitSystem());
		value.setPrecision(2);
		value.setParameterId(Parameter.PARAMID_WIDTH);
	}
	
	/**
	 * Gets the bottom width of the trapezoidal cross-section of the channel routing reach.
	 * @return _bottomWidth channel bottom width
	 */
	public double[] getbottomWidth()
	{ 
		double[] d = new double[1];
		d[0] = _bottomWidth[0];
		
		return d;
	}

	/* 
	 * Gets side slope of the channel routing reach.
	 * @return _sideSlope side slope
	 */
	public double[] getsideSlope()
	{ 
		return(_sideSlope);
	}
    
	/**
	 * Gets the number of routing intervals to be used to solve the routing equations.
	 * @return _numberNodes number of routing nodes
	 */
	public int getnumberNodes()
	{ 
		return(_numberNodes);
	}
	
	
	/** 
	 * Get a flag to compute the number of routing intervals in the function or to use the number of routing intervals
	 * that has been set in the compute method.  
	 * @return true when the number of routing nodes should be computed
	 */
	public boolean getuseNumberNodes()
	{ 
		return(_useNumberNodes);
	}
	
	// Unless the function uses unit system 2, converts the length and width data from unit system 2 to unit system 1
		public void convertToWatershedUnits()
		{
			// Only the channel length and bottom width are converted, from unit-system-2 units to
			// unit-system-1 units.
			if(super.getUnitSystem()==2)
				return;
			
			try
			{
		        	//Channel Length change to watershed unit
		  		String sourceUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_LENGTH, 2);
				String destinationUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_LENGTH, 1);
				double[] d = _channelLength;
				Units.convertUnits(d, sourceUnits, destinationUnits);

			
			//bottomWidth
				sourceUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_WIDTH, 2);
				destinationUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_WIDTH, 1);
				Units.convertUnits(_bottomWidth, sourceUnits, destinationUnits);
			}
			catch (DataSetException e)
			{
				// Values converted before the exception stay converted.
				super.element.getSystem().printErrorMessage("ERROR <MuskingumCungePrismRouting.convertToWatershedUnits()> : A DataSet Exception occured when converting data. Data is now in wrong Unit System");
				super.element.getSystem().printErrorMessage(e.getMessage());
				e.printStackTrace();
			}
		}

	/** Get the object for the field.
	 * @param field The field to get data from.
	 * @return The object stored in the field.
	 */
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		}
		catch (IllegalAccessException e) {
			return super.getFieldObject(field);
		}
	}

	/** Set the value of an Object field.
	 * @param field The field for the object.
	 * @param value The value of the object.
	 * @return true if the field was updated.
	 */
	public boolean setFieldObject(Field field, Object value) {
		try {
			// If access is denied or the value has the wrong type for the field, the superclass
			// handles it.
			field.set(this, value);
			return true;
		}
		catch (IllegalAccessException e) {
			return super.setFieldObject(field, value);
		}
		catch(IllegalArgumentException e){
			return super.setFieldObject(field, value);
		}
	}

	/** Initialize function before computation.
	 * @return true if successful.
	 */
	public boolean initializeStandalone()
	{
		// Repeated calls do nothing until initialize or setnumberNodes clears the flag.
		if(initialized)
			return true;
		if( _numberNodes < 2)
		{
			_numberNodes = 2;
		}
		flowAtNode = new double[_numberNodes];
		previousFlowAtNode = new double[_numberNodes];
		initialized = true;
		return true;
	}

}
