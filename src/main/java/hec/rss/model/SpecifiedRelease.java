/*
 * Supplies a release rule whose value comes from a seasonal table of release values, interpolated
 * at each run time step and optionally multiplied by the demand scale. The table is handled in
 * string form: setReleaseValues and readData parse it, while getReleaseValues and writeData print
 * it through toString. writeData emits a block of "Controller SpecifiedRelease" key=value lines
 * closed by an End line, and readData consumes that block line by line. Reflection-based field
 * access tries this object first and defers to the parent rule when that fails.
 */
package hec.rss.model;

import hec.model.RunTimeStep;
import hec.model.SeasonalValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import rma.util.RMAIO;

public class SpecifiedRelease extends Rule
{

	double _defaultRelease;

	SeasonalValue _releaseValues;

	public SpecifiedRelease()
	{
		_defaultRelease	= 0.0;
		_releaseValues		= new SeasonalValue();
	}

	/**
	 * This version requires the controller; use the OpController version instead.
	 * @param controller
	 */
	@Deprecated
	public SpecifiedRelease(Controller controller)
	{
		super(controller);
		_defaultRelease	= 0.0;
		_releaseValues		= new SeasonalValue();
	}

	public SpecifiedRelease(OpController controller)
	{
		super(controller);
		_defaultRelease	= 0.0;
		_releaseValues		= new SeasonalValue();
	}

	public String getReleaseValues()
	{
		if(_releaseValues == null)
		{
			return null;
		}

		return _releaseValues.toString();
	}

	public void removeAllReleaseValues()
	{
		_releaseValues = new SeasonalValue();
	}

	public void setReleaseValues(String value)
	{
		// A null or empty string is ignored and any existing release values stay in place; a
		// missing table is created first so parseString has a target.
		if(value == null || value.length() == 0)
		{
			return;
		}

		if(_releaseValues == null)
		{
			_releaseValues = new SeasonalValue();
		}

		_releaseValues.parseString(
			value);
	}

	@Override
	public double getValue(AdjustableParameter adjustableParam, RunTimeStep timeStep, double port)
	{
		// With no table the result stays negative infinity, which marks that no value was found;
		// the demand scale is still applied afterward.
		double value = Double.NEGATIVE_INFINITY;

		if(_releaseValues != null)
		{
			value = _releaseValues.interpolateStepValue(timeStep);
		}

		if( useDemandScale() )
		{
			value = value * getDemandScale();
		}

		return value;
	}

	@Override
	public boolean writeData(BufferedWriter out)
	{
		RMAIO.fout(out, "Controller Rule=SpecifiedRelease" );
		RMAIO.fout(out, "Controller SpecifiedRelease Name=" + getName() );
		RMAIO.fout(out, "Controller SpecifiedRelease DefaultRelease=" + _defaultRelease );
		if(_releaseValues != null)
		{
			RMAIO.fout(out, "Controller SpecifiedRelease ReleaseValues=" + _releaseValues.toString() );
		}

		RMAIO.fout(out, "Controller SpecifiedRelease End" );
		RMAIO.fout(out, "" );

		return true;
	}

	@Override
	public boolean readData(BufferedReader in)
	{
		String token;

		try
		{
			//token from file
			token = in.readLine();

			while(token != null)
			{
				if(token.length() == 0)
				{
					token = in.readLine();
					continue;
				}
				// The first non-blank line outside this rule's block ends reading with success,
				// and blank lines before it are skipped.
				if(token.indexOf("Controller SpecifiedRelease") < 0)
				{
					return true;
				}

				String type = RMAIO.getType(token, "=");
				String param = RMAIO.getParam(token, "=");

				if(type.compareTo("Controller SpecifiedRelease Name") == 0)
				{
					setName(param);
				}
				else if(type.compareTo("Controller SpecifiedRelease DefaultRelease") == 0)
				{
					_defaultRelease = RMAIO.parseDouble(param);
				}
				else if(type.compareTo("Controller SpecifiedRelease ReleaseValues") == 0)
				{
					// Each ReleaseValues line replaces the whole table rather than adding to it.
					_releaseValues = new SeasonalValue();
					_releaseValues.parseString(
						param);
				}
				else if(type.compareTo("Controller SpecifiedRelease End") == 0)
				{
					return true;
				}
				// Lines inside the block whose key is not recognized are passed over.
				token = in.readLine();
			}
		}
		catch(IOException e)
		{
			return false;
		}
		return true;
	}

	@Override
	public Object getFieldObject(Field field)
	{
		try
		{
			//find the object, if not found call parent version to look in other
			//objects
			Object object = field.get(this);
			return object;

		}
		catch(IllegalAccessException e)
		{
		}
	   	return super.getFieldObject(field);

	}



	@Override
	public boolean setFieldObject(Field field, Object object)
	{
		try
		{
			//find the object, if not found call parent version to look in other
			//objects
			field.set(this,object);
			return true;

		}
		catch(IllegalAccessException e)
		{
		}
		catch(IllegalArgumentException  e)
		{
		}
	   	// A failed set, from access being denied or a value of the wrong type, is handed to the
	   	// parent rule instead of being reported.
	   	return super.setFieldObject(field,object);
	}

}
