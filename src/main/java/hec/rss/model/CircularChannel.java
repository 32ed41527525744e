package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.lang.InvalidStateException;

import java.lang.reflect.Field;

import rma.util.RMAConst;

/**
 * This class represents a channel of a circular cross section.
 */
public class CircularChannel extends Channel
{

/*----------------------------------------------------------------------------------------*
*                               Class data members                                       *
*-----------------------------------------------------------------------------------------*/

/**
 * The diameter of the channel. Units are U.S. feet or metres.
 */
	private double	_diameter;

/**
 * The Manning's roughness coefficient.
 */
	private double	_manningsN;

/**
 * The stage-discharge equation is modeled as a power function.  Q = Alpha * A
 * raised to M, where A is the area.
 */ 
	private double _m;

/*----------------------------------------------------------------------------------------*
*                                   Constructors                                         *
*-----------------------------------------------------------------------------------------*/
/**
 * The default constructor.
 */
	public CircularChannel()
	{
		super();
		// Default exponent m in Q = alpha * A^m.
		_m = 1.25;
	}

/*----------------------------------------------------------------------------------------*
*                                 Public methods                                         *
*-----------------------------------------------------------------------------------------*/
/**
 * Returns the type of this channel.
 */
	public ChannelType getChannelType()
	{
		return ChannelType.CIRCLE;
	}

/**
 * Get the diameter of this cross section.  Units are U.S. feet or metres.
 */
	public double getDiameter()
	{
		return _diameter;
	}

/**
 * Get the value of the Manning's N for this channel.
 */
	public double getManningsN()
	{
		return _manningsN;
	}

/**
 * Set the diameter of this cross section.  Units are U.S. feet or metres.
 */
	public void setDiameter( double d)
	{
		_diameter = d;
	}

/**
 * Set the value of the Manning's N for this channel.
 */
	public void setManningsN( double d)
	{
		_manningsN = d;
	}

	/**
	 *  Get the diameter.  Data for ParamDouble supplied by method.
	 */
	public void getDiameter(ParamDouble pd)
	{
		if(pd == null){
			return;
		}

		pd.setValue(_diameter);
		pd.setUnitSystem(getUnitSystem());
		pd.setPrecision(2);
		// The diameter is reported under the width parameter id.
		pd.setParameterId(Parameter.PARAMID_WIDTH);		
	}

	/**
	 *  Set the diameter.  Unit system supplied in ParamDouble.
	 */
	public void setDiameter(ParamDouble pd)
	{
		if(pd == null){
			return;
		}

		int us = getUnitSystem();
		if(us == pd.getUnitSystem()){
			_diameter = pd.getValue();
			return;
		}

		_diameter = pd.convertToUnitSystem(us);
	}	
/**
 * Checks to see if all properties of this Channel Type
 * are valid:
 */
	public boolean isValid() throws InvalidStateException
	{
		int errors = 0;

		if(!super.isValid())
		{
			errors++;
		}
		
		// The diameter must be at least 0.01 and Manning's n at least 0.001.
		if((!RMAConst.isValidValue(_diameter)) || (_diameter < 0.01))
		{
			System.out.println("ERROR: Invalid channel diameter");
            throw new InvalidStateException(this, "Invalid channel diameter. Diameter ("
                    + _diameter + ") is an invalid value or less than 0.01");
		}

		if((!RMAConst.isValidValue(_manningsN)) || (_manningsN < 0.001))
		{
			System.out.println("ERROR: Invalid Manning's n for channel");
            throw new InvalidStateException(this, "Invalid Manning's n for channel." +
                    " Manning's n ("
                    + _manningsN
                    + ") is an invalid value or less than 0.001");
        }

		if(errors == 0)
		{
			return true;
		}
		return false;
	}

/**
 * Get the flow area at a given water depth.
 */
	public double getArea( double _depth)
	{
		// The central-angle form of the segment area works for depths from 0 to the diameter. For
		// example, a diameter of 2 and a depth of 1 give theta = pi and an area of pi/2 (about
		// 1.571). A depth above the diameter makes acos return NaN.
		if(_depth <= 0.0)
		{
			return 0.0;
		}

		double d_halfDiameter = _diameter / 2.0;
		
		double d_theta = 2.0 * Math.acos( (_depth - d_halfDiameter) / d_halfDiameter);
		
        return d_halfDiameter*d_halfDiameter * (Math.PI - (d_theta - Math.sin(d_theta)) / 2.0);
	}

/**
 * Get the top width at a given water depth.  Implement "double getTopWidth( double depth)"
 * from the Channel class.
 */
	public double getTopWidth( double depth)
	{
		if(depth <= 0.0)
		{
			return 0.0;
		}
		// A depth of D/2 gives a width of D. A depth above the diameter gives NaN.
		return 2.0 *Math.sqrt(_diameter *depth - depth * depth);
	}

/**
 * Calculates the alpha coefficient, where Q = alpha * A^m
 */
	private double getAlpha()
	{
        double d_k = 0.503;
		// The only code that switches the coefficient is a unit system equal to 1.
		if(getUnitSystem() == 1)
			d_k = 0.747458;
		
		return (d_k / _manningsN) * Math.sqrt(super.getSlope()) * Math.pow(_diameter, 1.0 / 6.0);
	}

/**
 * Calculates the velocity given the depth.
 */
	public double getVelocity( double depth)
	{
		if(depth <= 0.0)
		{
			return 0.0;
		}
		double d_area = getArea( depth);
		// Velocity is alpha * A^(m-1). Celerity below is m times this.
		return(getAlpha() * Math.pow(d_area, _m - 1.0));
	}

/**
 * Calculates the celerity given the depth.  Overrides Channel's celerity method.
 * @param depth	The depth of flow
 */
	public double getCelerity( double depth)
	{
		if(depth <= 0.0)
		{
			return 0.0;
		}
		double d_area = getArea( depth);
		return(getAlpha() * _m * Math.pow(d_area, _m - 1.0));
	}

/**
 * Calculates the depth of flow given the flow.  Overrides Channel's getDepth
 * method.
 * @param flow	The flow.
 */
	public double getDepth(double flow)
	{
		// First the target area comes from inverting Q = alpha * A^m. If it exceeds 0.65 * D^2,
		// the depth is fixed at 0.771 * D with no iteration.
		double d_maxArea = 0.65 * _diameter * _diameter;
		
		double d_area2 = Math.pow( flow / getAlpha(), 1.0 / _m);
		double d_depth, d_depth2 = 0.0;

		double d_radius;

		if(d_area2 > d_maxArea)
		{
			d_depth2 = 0.771 * _diameter;
		}
		else
		{
			// Newton iteration on the depth
			int itCt = 0;
			// Newton starts at 0.3 * D and stops on a change under 0.001 or after 20 passes. The
			// last estimate is returned even when it has not converged.
			d_depth = 0.3 * _diameter;
			d_radius = 0.5 * _diameter;
			double d_err = 0.001;
			while(itCt < 20)
			{
				// The numerator is the segment area at d_depth minus the target. The denominator
				// is the top width, which is dA/dy for a circle.
				d_depth2 = d_depth - (0.5 * (d_radius * Math.PI * d_radius) -
									 ((d_radius - d_depth) * Math.sqrt( d_radius * d_radius - Math.pow(d_radius - d_depth, 2.0)) +
									  d_radius * d_radius * Math.asin( (d_radius - d_depth) / d_radius)) - d_area2) /
					                (2.0 * Math.sqrt(d_radius * 2.0 * d_depth - d_depth * d_depth));
				if(Math.abs(d_depth2 - d_depth) < d_err)
				{
					break;
				}
                
				d_depth = d_depth2;
				itCt++;
			}
		}
	
		// Iterates can undershoot zero, for example at zero flow, so negative depths are clamped.
		if (d_depth2 < 0.0)
			d_depth2 = 0.0;
		
		return d_depth2;
	}

	public Object getFieldObject(Field fld)
	{
		try{
			return fld.get(this);
		}catch(IllegalAccessException iae){
			return super.getFieldObject(fld);
		}
	}

	public boolean setFieldObject(Field fld, Object value)
	{
		boolean result;
		
		try{
			fld.set(this, value);
			result = true;
		}catch(IllegalAccessException iae){
			result = super.setFieldObject(fld, value);
		}catch(IllegalArgumentException aae){
			result = super.setFieldObject(fld, value);
		}
    
		return result;
	}
}
