/*
 * A rule that returns a fixed release for each calendar month of the run time step, optionally
 * multiplied by the demand scale. The twelve values are saved as one comma-separated line between
 * name and end lines. The line keys are built from the rule type, so readData only matches data
 * written under the same rule type. clone gives the copy its own array of values.
 */
package hec.rss.model;

import hec.model.RunTimeStep;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

import rma.util.RMAIO;

/**
 * MonthlyRelease is a rule that provides a unique release value for each month of the year.
 *
 *
 */
public class MonthlyRelease extends Rule
{

	/**
	 * Index 0 holds month 1, because getValue subtracts one from rts.month().
	 */
	double[] _monthlyRelease = new double[12];

	/**
	 * Default constructor
	 */
	public MonthlyRelease() {
		setRuleType("Monthly Varying");
	}

    /**
     * @deprecated
     * @param controller
     */
	@Deprecated
	public MonthlyRelease(Controller controller) {
		super(controller);
		setRuleType("Monthly Varying");
	}
	
	public MonthlyRelease(OpController controller) {
		super(controller);
		setRuleType("Monthly Varying");
	}
	
	/**
	 * Accepts only exactly twelve values. The given array itself is stored, so later changes the
	 * caller makes to it show up here.
	 */
	public boolean setValues(double[] values) {
		if(values == null || values.length != 12) return false;
		
		_monthlyRelease = values;
		return true;
	}

	public double[] getMonthlyValues() {
		return _monthlyRelease;
	}

	/**
	 *
	 * @return double release value for the month of the given rts
	 */
	public double getValue(AdjustableParameter ap, RunTimeStep rts, double initialValue)
	{

		// Example: month 3 gives index 2. A month below 1 uses index 0, and a month above 12 uses
		// index 11.
		int date = rts.month() - 1;
		if(date < 0) date = 0;
		else if(date > 11) date = 11;

		if(useDemandScale()) return _monthlyRelease[date] * getDemandScale();

		return _monthlyRelease[date];

	}

	/**
	 * returns true on success
	 * writes MonthlyRelease specific data to the BufferedWriter
	 * @param out
	 * @return
	 */
	public boolean writeData(BufferedWriter out)
	{
		// write rule type
		String ruleType = getRuleType();
		RMAIO.fout(out, "Controller Rule=" + ruleType);
		RMAIO.fout(out, "Controller " + ruleType + " Name=" + getName());
			// Produces a line such as "1.0,2.0,…,12.0", with no comma after the last value.
			String values = "";
			final int size = _monthlyRelease.length;
			for(int i = 0; i < size; ++i)
			{
				values += "" + _monthlyRelease[i];
				if (i < size - 1) {
					values += ",";
				}
			}
			RMAIO.fout(out, "Controller " + ruleType +
					" values="
					+ values);

		RMAIO.fout(out, "Controller " + ruleType + " End");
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
		// With the default type, the lines look like "Controller Monthly Varying Name=…". The type
		// must therefore be set before reading.
		String className = getRuleType();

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

				// The first line without the prefix ends reading, and that line is already
				// consumed.
				if(inString.indexOf("Controller " + className) < 0)
				break;

				type = RMAIO.getType(inString, "=");
				param = RMAIO.getParam(inString, "=");

				if(type.equals("Controller " + className + " Name")) {
					setName(param);
				}
				else if(type.equals("Controller " + className + " values")) { 
					setValues(param);
				}
				else if(type.equals("Controller " + className + " End")) {
					break;
				}
	
				inString = in.readLine();
			}
		}
		catch(IOException e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Fills the values from January onward and stops after twelve tokens. With fewer tokens, the
	 * later months keep their old values; for example, "5,6" changes only January and February.
	 */
	private void setValues (String list) {
		if(list != null && list.length() > 0) {
			StringTokenizer paramTokens = new StringTokenizer(list, ",");
			int forecastLoop = 0;
	
			while(paramTokens.hasMoreTokens() && forecastLoop < _monthlyRelease.length) {
				String group = paramTokens.nextToken();
				_monthlyRelease[forecastLoop++] = 
					RMAIO.parseDouble(group);
			}
		}
	}
	
	public MonthlyRelease clone() {
		MonthlyRelease mr = (MonthlyRelease) super.clone();
		double[] mrArray = this.getMonthlyValues();
		double[] cloneArray = new double[mrArray.length];
		// Copying the array keeps the clone and the original from sharing the monthly values.
		System.arraycopy(mrArray, 0, cloneArray, 0, mrArray.length);
		
		mr.setValues(cloneArray);
		
		return mr;
	}
	/**
	 * Reads the field on this instance, and leaves fields it cannot access to the parent class.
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
	 * Falls back to the parent class when the field cannot be accessed or the value does not fit
	 * it.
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
