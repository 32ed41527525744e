package hec.rss.model;

import hec.data.DataSetException;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.data.Units;
import hec.model.RunTimeStep;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.NoSuchElementException;

import rma.util.RMAIO;
import rma.util.rmaTokenizer;

/**
 * Muskingum-Cunge channel routing whose cross-section is described by eight distance/elevation points
 * and three Manning's n values.
 */
public class MuskingumCunge8ptRouting extends Routing
{
	/**
	 * Length of the channel routing reaches.  Default units are m or feet.
	 */
	double[] _channelLength = new double[1];
	/**  
	 * Slope of the channel routing reaches, dimensionless
	 */
	double[] _channelSlope = new double[1];
	/**
	 * Distances from the left end of the cross-section profile.  The distances are used along with
	 * the elevations to form the profile of the cross section.  Default units are m or feet.
	 */
	double[] _xsDistance = new double[8];
	/**
	 * Elevations of the stations along the cross-section profile.  The elevations are used along with
	 * the stations to form the profile of the cross-section.  Default units are m or feet.
	 */
	double[] _xsElevation= new double[8];
	/**
	 * Manning's roughness term for each discrete profile station for the cross-section.  
	 * Units are m^(1/3)/s or ft^(1/3)/s.
	 */
	double[] _xsManningsN = new double[3];
	/**
	 * Number of routing increments used to calculate the outflows.
	 */
	int _numberNodes = Integer.MIN_VALUE;
	/**
	 * Set this to true to use the Number of Nodes calculated in the Compute Function rather than
	 * calculating a new number using the Muskingum-Cunge technique.
	 */
	boolean _useNumberNodes = false;
	/**
	 * Node flow buffers, sized to _numberNodes by initialize and initializeStandalone. Once either
	 * has run, their length is at least 2.
	 */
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

	/**
	 * Only initializeStandalone sets this. initialize clears it, so the next initializeStandalone
	 * call allocates fresh node arrays.
	 */
	private transient boolean initialized = false;
	private transient boolean isSI=true;
	public MuskingumCunge8ptRouting(){}
	public MuskingumCunge8ptRouting(Element container)
	{
		super(container);
	}

	/**
	 * Creates a deep clone of this function.  All the internal data of the function is also cloned.
	 * The element that contains the function is not cloned.
	 * @return the cloned function object.
	 */
	public synchronized Object clone() {
		// Each parameter array gets its own copy, so setters that write into index 0 of the clone
		// leave this function's values unchanged.
		MuskingumCunge8ptRouting o = (MuskingumCunge8ptRouting) super.clone();
		if (_channelLength != null) {
			o._channelLength = new double[ _channelLength.length ];
			System.arraycopy(_channelLength, 0, o._channelLength, 0, _channelLength.length);
		}
		if (_channelSlope != null) {
			o._channelSlope = new double[_channelSlope.length];
			System.arraycopy(_channelSlope, 0, o._channelSlope, 0, _channelSlope.length);
		}

		if (_xsDistance != null) {
			o._xsDistance = new double[ _xsDistance.length ];
			System.arraycopy(_xsDistance, 0, o._xsDistance, 0, _xsDistance.length);
		}
		if (_xsElevation != null) {
			o._xsElevation= new double[_xsElevation.length];
			System.arraycopy(_xsElevation, 0, o._xsElevation, 0, _xsElevation.length);
		}
		if ( _xsManningsN != null) {
			o._xsManningsN= new double[_xsManningsN.length];
			System.arraycopy(_xsManningsN, 0, o._xsManningsN, 0, _xsManningsN.length);
		}
		return o;
	}

	/**
	 * Computes the channel routing
	 * @param parent the time span to compute for
	 * @return the algorithm status
	 */
	public int computeRouting( RunTimeStep parent )
	{
		// This makes the same call as getForecastEquation. The int status comes directly from
		// checkForecastCalc with its flag set to true.
		return(checkForecastCalc(parent, true));
	}

	/** Replace the equations of this function with simpler forecast ones.
	 * @param runTime RunTime for the forecast
	 * @return true if the equations were replaced
	 */
	public boolean getForecastEquation( RunTime runTime )
	{
		return(checkForecastCalc(runTime, true));
	}

	/**
	 * Initializes the function and allocates the node flow arrays.
	 */
	public boolean initialize()
	{
		if(!super.initialize())
			return false;
		String skip;
		// The node arrays are reset only when the system property SKIP_INITIALIZE is absent or
		// exactly "true". Any other value leaves the arrays and the initialized flag as they were.
		if((skip = System.getProperty("SKIP_INITIALIZE")) == null || skip.equals("true"))
		{
			initialized = false;
			// A count below two is raised to 2 and stored back in the field. This covers the unset
			// Integer.MIN_VALUE and the 1 that readData and setnumberNodes substitute for it.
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
	 * Reads the function data from a text file.
	 * @param br buffered reader to get file's data
	 * @return true if the data was read properly
	 */
	public boolean readData(BufferedReader br)
	{
		// Reads "key=value" lines until the End line, end of file, or the first line without the
		// element prefix. Blank lines are skipped and unknown keys are ignored. On IOException it
		// returns false, and fields read before the failure keep their new values.
		try
		{
			String line = br.readLine();
			String strCode, strValue;
			while(line != null)
			{
				if(line.length()==0)
				{
					line = br.readLine();
					continue;
				}

				// The header line "Element Function=MuskingumCunge8ptRouting" written by writeData
				// lacks this prefix and would end reading at once, so the caller must consume it
				// first. Any line that ends reading has already been taken from br.
				if(line.indexOf("Element MuskingumCunge8ptRouting") >=0)
				{
					strCode = RMAIO.getType(line,"=");
					strValue = RMAIO.getParam(line,"=");
					if(strCode.compareTo("Element MuskingumCunge8ptRouting Name") ==0)
					{
						setName(strValue);
					}
					else if(strCode.compareTo("Element MuskingumCunge8ptRouting channelLength") ==0)
					{
						// A value of Double.NEGATIVE_INFINITY from parseDouble is stored as 0.
						_channelLength[0] = RMAIO.parseDouble(strValue);						
						
						if(_channelLength[0] == Double.NEGATIVE_INFINITY)
							_channelLength[0] = 0;
					}
					else if(strCode.compareTo("Element MuskingumCunge8ptRouting channelSlope") ==0)
					{
						_channelSlope[0] = RMAIO.parseDouble(strValue);
						
						if(_channelSlope[0] == Double.NEGATIVE_INFINITY)
							_channelSlope[0] = 0;
					}
					else if(strCode.compareTo("Element MuskingumCunge8ptRouting numberNodes") ==0)
					{
						// Integer.MIN_VALUE from parseInt is stored as 1, which initialize later
						// raises to 2.
						_numberNodes = RMAIO.parseInt(strValue);
						if( _numberNodes == Integer.MIN_VALUE)
							_numberNodes = 1;
					}
					else if(strCode.compareTo("Element MuskingumCunge8ptRouting useNumberNodes") ==0)
					{
						// The match is case-sensitive, so "True" or "TRUE" gives false.
						if( strValue.compareTo("false") == 0)
							_useNumberNodes = false;
						else if( strValue.compareTo("true") == 0)
							_useNumberNodes = true;
						else
							_useNumberNodes = false;
					}
					else if(strCode.compareTo("Element MuskingumCunge8ptRouting xsDistance") ==0)
					{
						// Takes up to eight comma-separated values and ignores any beyond that.
						// With fewer tokens the loop stops early: leading entries get the new
						// values and the rest keep their previous ones.
						rmaTokenizer tz = new rmaTokenizer(strValue,",");
						try
						{
							for(int i=0; i<8; i++)
							{
								String val = tz.nextToken();
								_xsDistance[i] = RMAIO.parseDouble(val);
							}
						}
						catch (NoSuchElementException nsee) {/* ignored */}
					}
					else if(strCode.compareTo("Element MuskingumCunge8ptRouting xsElevation") ==0)
					{
						rmaTokenizer tz = new rmaTokenizer(strValue,",");
						try
						{
							for(int i=0; i<8; i++)
							{
								String val = tz.nextToken();
								_xsElevation[i] = RMAIO.parseDouble(val);
							}
						}
						catch (NoSuchElementException nsee) {/* ignored */}
					}
					else if(strCode.compareTo("Element MuskingumCunge8ptRouting xsManningsN") ==0)
					{
						rmaTokenizer tz = new rmaTokenizer(strValue,",");
						try
						{
							// Same partial-fill rule as the distances, but with three values.
							for(int i=0; i<3; i++)
							{
								String val = tz.nextToken();
								_xsManningsN[i] = RMAIO.parseDouble(val);
							}
						}
						catch (NoSuchElementException nsee) {/* ignored */}
					}
					else if(strCode.compareTo("Element MuskingumCunge8ptRouting End") ==0)
						break;
					}
				else
					break;
				line = br.readLine();
				}
		}
		catch (IOException ex)
			{return false;}
		return true;
	}

	/**
	 * Write the function data to a text file.
	 * @param bw buffered writer to get put data
	 * @return true if the data was written properly
	 */
	public boolean writeData(BufferedWriter bw)
	{
		// The written layout matches what readData parses. The method always returns true, because
		// output errors are not reported here.
		RMAIO.fout(bw, "Element Function=MuskingumCunge8ptRouting");
		RMAIO.fout(bw, "Element MuskingumCunge8ptRouting Name=" + getName());
		RMAIO.fout(bw, "Element MuskingumCunge8ptRouting channelLength=" + _channelLength[0]);
		RMAIO.fout(bw, "Element MuskingumCunge8ptRouting channelSlope=" + _channelSlope[0]);
		// Exactly eight distances, eight elevations and three n values are written, matching the
		// fixed loop counts in readData.
		String val = "Element MuskingumCunge8ptRouting xsDistance=" + _xsDistance[0];
		for(int i=1; i<8; i++)
		{
			val +="," + _xsDistance[i];
		}
		RMAIO.fout(bw, val);
		val = "Element MuskingumCunge8ptRouting xsElevation=" + _xsElevation[0];
		for(int i=1; i<8; i++)
		{
			val +="," + _xsElevation[i];
		}
		RMAIO.fout(bw, val);
		val = "Element MuskingumCunge8ptRouting xsManningsN=" + _xsManningsN[0];
		for(int i=1; i<3; i++)
		{
			val +="," + _xsManningsN[i];
		}
		RMAIO.fout(bw, val);		
		RMAIO.fout(bw, "Element MuskingumCunge8ptRouting numberNodes=" + _numberNodes);
		RMAIO.fout(bw, "Element MuskingumCunge8ptRouting useNumberNodes=" + _useNumberNodes);
		RMAIO.fout(bw, "Element MuskingumCunge8ptRouting End");
		return true;
	}

	/**
	* assigns a value to the channelLength attribute.
	* @param value inputted length
	*/
	public void setchannelLength( ParamDouble value )
	{
		if(value == null)
			return;
		// The length is stored in this function's unit system. A value in another system is
		// converted first, and null is ignored.
		if( value.getUnitSystem() == super.getUnitSystem()){
			_channelLength[0] = value.getValue();
			
		}else {
			_channelLength[0] = value.convertToUnitSystem(super.getUnitSystem());
			
		}


	}
	
	/**
	 * assigns a value to the channelLength attribute.
	 * @param value inputted length
	 */
	public void setchannelLength( double[] value )
	{
		// This keeps the caller's array itself, so later writes by the caller change the stored
		// channel length. A null argument leaves the field null.
		_channelLength = value;
	}
	
	/**
	 * assigns a value to the channelSlope attribute
	 * @param value inputted slope value
	 */
	public void setchannelSlope( double[] value )
	{
		
		// Only value[0] is read. It is copied into the existing array, with NEGATIVE_INFINITY
		// stored as 0.
		if(value[0] == Double.NEGATIVE_INFINITY)
			_channelSlope[0] = 0;
		else
			_channelSlope[0] = value[0];
		
	}	
	
	/**
	 * Sets the cross-section distances.
	* @param value cross-section distances
	*/
	public void setxsDistance( double[] value)
	{
				
		// value must hold at least eight entries, otherwise ArrayIndexOutOfBoundsException is
		// thrown partway through. Each NEGATIVE_INFINITY becomes 0.
		for(int i=0; i<8; i++)
		{
			if(value[i] == Double.NEGATIVE_INFINITY)
				_xsDistance[i] = 0;
			else
				_xsDistance[i] = value[i];
		}
		
		
	}
	
	/**
	 * Sets the cross-section elevation values.
	* @param value cross-section elevations
	*/
	public void setxsElevation( double[] value )
	{
		for(int i=0; i<8; i++)
		{
			if(value[i] == Double.NEGATIVE_INFINITY)
				_xsElevation[i] = 0;
			else
				_xsElevation[i] = value[i];
		}
	}
	
	
	
	/**
	 * Sets the Manning's roughness term for each discrete profile station for the cross-section
	* @param value Manning's n values
	*/
	public void setxsManningsN( double[] value )
	{
		// value must hold at least three entries.
		for(int i=0; i<3; i++)
		{
			if(value[i] == Double.NEGATIVE_INFINITY)
				_xsManningsN[i] = 0;
			else
				_xsManningsN[i] = value[i];
		}
	
	}
	
	
	
	
	/**
	 * Sets the number of routing intervals to be used to solve the routing equations.
	 * @param num  the number  of routing intervals
	 */
	public void setnumberNodes( int num)
	{
		// Zero and negative counts are stored as given. The node arrays are not resized here; the
		// count takes effect in initialize, or in initializeStandalone while initialized is false.
		if(num == Integer.MIN_VALUE)
			_numberNodes = 1;
		else
			_numberNodes = num;
	}
	
	/**
	 * Sets a flag to compute the number of routing intervals in the function or to use the number of routing intervals
	 * that has been set in the compute method.  
	 * @param val flag for routing intervals
	 */
	public void setuseNumberNodes( boolean val)
	{
		_useNumberNodes = val;
	}
	
	/**
	 * Fills the given parameter with the length of the channel routing reach.
	 * @param value parameter that receives the routing reach length
	 */
	public void getchannelLength( ParamDouble value )
	{ 	value.setValue(_channelLength[0]);
		value.setParameterId(Parameter.PARAMID_LENGTH);
		value.setUnitSystem(super.getUnitSystem());
		
	}
	
	/**
	 * Returns the channel length.
	 * @return value channel length
	 */
	public double[] getchannelLength()
	{ 
		// Returns the stored array itself, so writes by the caller change the channel length.
		// getchannelSlope and getxsManningsN behave the same way.
		return(_channelLength);
	}
	
	/**
	 * Returns channel slope.
	 * @return value channel slope
	 */
	public double[] getchannelSlope()
	{ 
		return(_channelSlope);
	}
	
	/**
	 * Returns an array of the x-sectional distances of the channel routing reach.
	 * @return double array of x-sectional distances
	 */
	public double[] getxsDistance()
	{ 
		// Returns a new array, so callers cannot change the stored distances through it.
		double[] d = new double[_xsDistance.length];
		
		for(int i=0; i<8;i++){
			if(_xsDistance[i] == Double.NEGATIVE_INFINITY)
				d[i] = _xsDistance[i];
			else
				d[i] = _xsDistance[i];
		}
		
		
		return d;
	}
	
	/**
	 * Gets the x-sectional elevations of the channel routing reach.
	 */
	public double[] getxsElevation()
	{
		double[] d = new double[_xsElevation.length];
		
		for(int i=0; i<8;i++){
			if(_xsElevation[i] == Double.NEGATIVE_INFINITY)
				d[i] = _xsElevation[i];
			else
				d[i] = _xsElevation[i];
		}
		
		
		return d;
	}
	
	
	/**
	 * Gets the Manning's roughness value of the channel routing reach.
	 */
	public double[] getxsManningsN()
	{
		return(_xsManningsN);
	}
	
	/**
	 * Gets the number of routing intervals to be used to solve the routing equations.
	 */
	public int getnumberNodes()
	{ return(_numberNodes);
	}
	
	/** 
	 * Get a flag to compute the number of routing intervals in the function or to use the number of routing intervals
	 * that has been set in the compute method.  
	 * @return true when the number of routing nodes should be computed
	 */
	public boolean getuseNumberNodes()
	{ return(_useNumberNodes);
	}

	public void setIsSI(boolean val)
	{
		isSI=val;
	}
	// Unless the function uses unit system 2, converts the length data from unit system 2 to unit system 1
	public void convertToWatershedUnits()
	{
		// The values are assumed to be in unit-system-2 units and are converted to unit-system-1
		// units. Slope and Manning's n are left as they are.
		if(super.getUnitSystem()==2) {

			return;
		}

		try
		{
			//Channel Length change to watershed unit
			String sourceUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_LENGTH, 2);
			String destinationUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_LENGTH, 1);
			// d is the field's own array, not a copy.
			double[] d = _channelLength;
			Units.convertUnits(d, sourceUnits, destinationUnits);

            // xsDistance
			for (int i=0; i<_xsDistance.length; i++)
			{
				_xsDistance[i] = Units.convertUnits(_xsDistance[i],sourceUnits, destinationUnits);
			}

			// xsElevation
			for (int i=0; i<_xsElevation.length; i++)
			{
				_xsElevation[i] = Units.convertUnits(_xsElevation[i],sourceUnits, destinationUnits);
			}
		}
		catch (DataSetException e)
		{
			// Values converted before the exception stay converted and the rest do not. There is
			// no rollback.
			super.element.getSystem().printErrorMessage("ERROR <MuskingumCunge8ptRouting.convertToWatershedUnits()> : A DataSet Exception occured when converting data. Data is now in wrong Unit System");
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
			// Fields this class cannot access are passed on to the superclass.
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
		// Repeated calls do nothing until initialize clears the flag. Fewer than two nodes are
		// raised to 2 before allocation.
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
