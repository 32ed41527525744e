/*
 * Release rule that returns one fixed flow, multiplied by the demand scale when that is enabled,
 * whatever the time step or incoming value. The same stored value is offered as a plain double and
 * as a ParamDouble tagged as flow in the rule's unit system. It is saved and loaded in a
 * line-based text format keyed by the rule type.
 */
package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.RunTimeStep;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

public class ConstantRelease extends Rule {

	double _defaultRelease = 0;

	public ConstantRelease(){
		super();
		setRuleType("Constant");
	}
	
	@Deprecated
	public ConstantRelease(Controller controller) {
		super(controller);
                setRuleType("Constant");
	}
	
	public ConstantRelease(OpController controller){
		super(controller);
                setRuleType("Constant");
	}

	/**
	 * If the demand scale is set then this function returns the constant value multiplied by the demand scale.
	 * @return release value
	 */
	public double getReleaseValue() {
		if(useDemandScale()){
			// Scaling happens on each read, so _defaultRelease keeps the unscaled value; for
			// example, 100 with a demand scale of 0.5 returns 50.
			return _defaultRelease * getDemandScale();
		}
		return _defaultRelease;
	}

	public void setReleaseValue(double release){
		_defaultRelease = release;
	}

	public void getReleaseValue(ParamDouble pd) {
		if (pd == null)
			return;
		// Fills the given holder in place; a null holder is ignored.
		pd.setParameterId(Parameter.PARAMID_FLOW);
		pd.setUnitSystem(getUnitSystem());
		pd.setValue(getReleaseValue());
	}

	@Override
	public double getValue(AdjustableParameter controller, RunTimeStep step, double value) {
		// Returns the release scaled by the demand scale when enabled, and ignores the incoming value.
		return getReleaseValue(); 
	}
	
        @Deprecated
	public boolean writeData(BufferedWriter f)
	{
		String type = getRuleType();
		RMAIO.fout(f, "Controller Rule=" + type);
		RMAIO.fout(f, "Controller " + type + " Name=" + getName() );
		RMAIO.fout(f, "Controller " + type + " _defaultRelease=" + _defaultRelease );
		RMAIO.fout(f, "Controller " + type + " End");
		RMAIO.fout(f, "");
		return true;
	}
        
        @Deprecated
        public boolean readData(BufferedReader f){
		String type = getRuleType();
		String str;
		try
		{
			str = f.readLine();
			while (str != null)
			{
				if (str.length() == 0)
				{
					str = f.readLine();
					continue;
				}
				// Reading stops at the first non-blank line without this rule's prefix, and that
				// line has already been taken from the reader.
				int ieq = str.indexOf("Controller "+ type);
				if (ieq < 0)
				{
					return true;
				}
				String param = RMAIO.getType(str, "=");
				String value = RMAIO.getParam(str, "=");

				// Lines that have the prefix but an unknown key are skipped.
				if( param.compareTo("Controller " + type + " Name") == 0 )
				{
					setName(value);
				}
				else if( param.compareTo("Controller " + type + " _defaultRelease") == 0 )
				{
					_defaultRelease = RMAIO.parseDouble(value);
				}
				else if (param.compareTo("Controller " + type + " End") == 0)
				{
					return true;
				}
				str = f.readLine();
			}
		}
		catch (IOException e)
		{
			return false;
		}
		return true;
        }
}
