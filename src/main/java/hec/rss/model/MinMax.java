/*
 * A rule that clamps an incoming release value between a lower and an upper bound, then optionally
 * multiplies it by the demand scale. The bounds come from seasonal values interpolated at the run
 * time step, or from fixed flows when a seasonal field is null. writeData and readData save and
 * load the settings as "Controller MinMax" key=value lines. The reflection helpers fall back to
 * the parent class when a field cannot be read or set here.
 */
package hec.rss.model;

import hec.model.RunTimeStep;
import hec.model.SeasonalValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.NoSuchElementException;

import rma.util.RMAIO;
import rma.util.rmaTokenizer;

/**
 * A rule for retreiving the minimum/maximum release values of an adjustable
 * parameter.
 *
 *
 */
public class MinMax extends Rule
{
	/**
	 * The fixed bounds are used only when the matching seasonal field is null. Both seasonal
	 * fields start non-null.
	 */
	double _minReqdFlow = 0.0;
	double _minDesiredFlow = 0.0;
	/**
	 * The default upper bound is Double.MAX_VALUE, so there is no cap unless one is set.
	 */
	double _maxFlow = Double.MAX_VALUE;
	SeasonalValue _minValues = new SeasonalValue();
	SeasonalValue _maxValues = new SeasonalValue();


	/**
	 * Default constructor.
	 */
	public MinMax()
	{
	   super();
	}

    /**
     * @deprecated
     *
	 * constructor
	 * @param controller
	 */
	@Deprecated
	public MinMax(Controller controller)
	{
		super(controller);
	}
	
	public MinMax(OpController controller) {
		super(controller);
	}

	/**
	 * get the minimum values
	 * @return
	 */
	public String getMinValues()
	{
		if(_minValues == null) return null;

		return _minValues.toString();
	}

	/**
	 * get the maximum values
	 * @return
	 */
	public String getMaxValues()
	{
		if(_maxValues == null) return null;

		return _maxValues.toString();
	}

	/**
	 *
	 * @return double release value from MinMax rule
	 */
	public double getValue(AdjustableParameter ap, RunTimeStep rts, double initialValue)
	{
		// Example with bounds 50..500: an initial value of 20 gives 50, 600 gives 500, and 200
		// stays 200. The minimum is tested first, so if min > max, a low value gets min.
		double minFlow = _minReqdFlow;
		double maxFlow = _maxFlow;
		double retVal = initialValue;

		if(_minValues != null)
			minFlow = _minValues.interpolateValue(rts);

		if(_maxValues != null)
			maxFlow = _maxValues.interpolateValue(rts);

		if(retVal < minFlow)
		{
			retVal = minFlow;
		}
		else if(retVal > maxFlow)
		{
			retVal = maxFlow;
		}

		// Scaling happens after clamping, so the result may lie outside the bounds. For example,
		// 500 with a scale of 2 gives 1000.
		if(useDemandScale()) return retVal * getDemandScale();
		

		return retVal;

	}


	/**
	 * returns true on success
	 * writes MinMax specific data to the BufferedWriter
	 * @param out
	 * @return
	 */
	public boolean writeData(BufferedWriter out)
	{
		RMAIO.fout(out, "Controller Rule=MinMax");
		RMAIO.fout(out, "Controller MinMax Name=" + getName());
		// Written as type, name, param separated by commas. readData splits this line back apart
		// with a tokenizer.
		RMAIO.fout(out,
				"Controller MinMax TS=" + super.tsLocationType
						+ ", " + super.tsLocationName
						+ ", " + super.tsLocationParam);
		RMAIO.fout(out,
						"Controller MinMax MinReqdFlow="
								+ _minReqdFlow);
		RMAIO.fout(out,
						"Controller MinMax MinDesiredFlow="
								+ _minDesiredFlow);
		RMAIO.fout(out,
						"Controller MinMax MaxFlow=" + _maxFlow);
		// Seasonal lines are written only when the field is non-null. Reading them back builds new
		// SeasonalValue objects.
		if( _minValues != null)
			RMAIO.fout(out,
					"Controller MinMax MinValues=" + _minValues.toString());
		if( _maxValues != null)
			RMAIO.fout(out,
					"Controller MinMax MaxValues=" + _maxValues.toString());
		RMAIO.fout(out, "Controller MinMax End");
		RMAIO.fout(out, "");
		return true;
	}

	/**
	 * Read specific data from the BufferedReader
	 * @param in
	 * @return
	 */
	public boolean readData(BufferedReader in)
	{
		String inString;
		String type;
		String param;

		try
		{
			inString = in.readLine();

			while(inString != null)
			{

				if(inString.length() == 0)
				{
					inString = in.readLine();
					continue;
				}

				// The first line without the MinMax prefix ends reading. That line has already
				// been taken from the reader.
				if(inString.indexOf("Controller MinMax") < 0)
				break;

				type = RMAIO.getType(inString, "=");
				param = RMAIO.getParam(inString, "=");

				if(type.compareTo("Controller MinMax Name") == 0)
				{
					setName(param);
				}
				else if(type.compareTo("Controller MinMax TS") == 0)
				{

					// If tokens are missing, the remaining location fields keep their old values.
					// For example, "Reg, Dam" sets only the type and the name.
					rmaTokenizer tokenizer = new rmaTokenizer(param, ",");
					try
					{
						tsLocationType = tokenizer.nextToken();
						tsLocationName = tokenizer.nextToken();
						tsLocationParam = tokenizer.nextToken();
					}
					catch(NoSuchElementException e)
					{}
				}
				else if(type.compareTo("Controller MinMax MinReqdFlow") == 0)
				{
					_minReqdFlow = RMAIO.parseDouble(param);
				}
				else if(type.compareTo("Controller MinMax MinDesiredFlow") == 0)
				{
					_minDesiredFlow = RMAIO.parseDouble(param);
				}
				else if(type.compareTo("Controller MinMax MaxFlow") == 0)
				{
					_maxFlow = RMAIO.parseDouble(param);
				}
				else if(type.compareTo("Controller MinMax MinValues") == 0)
				{
					_minValues = new SeasonalValue();
					_minValues.parseString(param);
				}
				else if(type.compareTo("Controller MinMax MaxValues") == 0)
				{
					_maxValues = new SeasonalValue();
					_maxValues.parseString(param);
				}
				else if(type.compareTo("Controller MinMax End") == 0)
				break;
				inString = in.readLine();
			}
		}
		catch(IOException e)
		{
			// On an I/O error, fields already read keep their new values.
			return false;
		}
		return true;
	}

	/**
	 * set the minimum values
	 * @param minValues
	 */
	public void setMinValues(String minValues)
	{
		// Null or empty input leaves the current minimum values untouched.
		if(minValues == null || minValues.length() == 0)
			return;

		if(_minValues == null)
			_minValues = new SeasonalValue();
		_minValues.parseString(minValues);
	}

	/**
	 * set the maximum values
	 * @param maxValues
	 */
	public void setMaxValues(String maxValues)
	{
		if(maxValues == null || maxValues.length() == 0)
			return;
		if(_maxValues == null)
			_maxValues = new SeasonalValue();
		_maxValues.parseString(maxValues);
	}

	/**
	 * removes all minimum values
	 *
	 */
	public void removeAllMinValues()
	{
		// Replaces the field with an empty SeasonalValue, not null, so getValue still interpolates
		// from it rather than from the fixed minimum.
		_minValues = new SeasonalValue();
	}


	/**
	 * removes all maximum values
	 *
	 */
	public void removeAllMaxValues()
	{
		_maxValues = new SeasonalValue();
	}

	/**
	 * Reads the field's value on this instance. If access is refused, the parent class handles the
	 * field.
	 */
	public Object getFieldObject(Field f) {
		try {
			return f.get(this);
		} catch (IllegalAccessException e) {
			// field not accessible here, give it to super
			return super.getFieldObject(f);
		}
	}

	/**
	 * Falls back to the parent class when access is refused or the value's type does not fit the
	 * field.
	 */
	public boolean setFieldObject(Field f, Object o) {
		try {
			f.set(this, o);
			return true;
		} catch (IllegalAccessException e) {
			return super.setFieldObject(f, o);
		} catch (IllegalArgumentException e) {
			return super.setFieldObject(f, o);
		}
	}
	
}
