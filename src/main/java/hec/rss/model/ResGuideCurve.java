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
 *  Description: Reservoir guide curve inputed by year and date
 */


public class ResGuideCurve extends Rule 
{	
	//the elevations related to date
	SeasonalValue _elevValues; 
	/**
	 * Resolved to a reservoir element by name on the first getValue call after initialize.
	 */
	String _reservoirName;  	
	private transient Storage storageFunction = null;	
	/**
	 * Net inflow from the previous step. NEGATIVE_INFINITY means there is none yet.
	 */
	double _oldinflow = Double.NEGATIVE_INFINITY;

	public ResGuideCurve()
	{		
		super();
		_elevValues = new SeasonalValue();
		_reservoirName = new String();
	}
	/** @deprecated */
	@Deprecated
	public ResGuideCurve(Controller c)
	{
		super(c);			
		_elevValues = new SeasonalValue();
		_reservoirName = new String();
	}
	public ResGuideCurve(OpController controller)
	{
		super(controller);			
		_elevValues = new SeasonalValue();
		_reservoirName = new String();
	}

	public void removeAllElevValues(){_elevValues = new SeasonalValue();}
	public String getElevValues()
	{
		if (_elevValues==null)
			return null;
		else
		return _elevValues.toString();	
	}

	public void setElevValues(String Vals)
	{
		if (Vals == null || Vals.length()==0)
			return;
		_elevValues.parseString(Vals);
	}

	public void setReservoirName(String res){_reservoirName = res;}

	/**
	 * Resets per-run state so the next run looks up the reservoir again and skips inflow
	 * extrapolation on its first step.
	 */
	public boolean initialize()
	{
		storageFunction = null;		
		_oldinflow = Double.NEGATIVE_INFINITY;
		return true;	
	}

	public double getValue(AdjustableParameter param, RunTimeStep rid, double inFlow)
	{
		// Steps for rule.
		// 1) Get the current elevations 
		// 2) Get the storage at the current elevation
		// 3) Get inflow to the current interval (cfs)
		// 4) Get current storage (actft)
		// 5) lastDSDT = (storage - storageTarget) / num secs in interval * DSDT_TO_Q cfs
		// 7) ret value = inflow + lastDSDT;
		// ** make sure inflow is between min and max

		//find the reservoir
		if (storageFunction == null)
		{
			Element resElement = super.controller.findElement(_reservoirName);
			if (resElement != null)
				storageFunction = (Storage) resElement.getFunction();
		}

		// Without a storage function the inflow is passed through unclamped, and _oldinflow is not
		// updated.
		if (storageFunction == null) //make sure the reservoir has a valid storage function
		{
			return inFlow;
		}

		// 1) Get the current elevations 				
				double targetElev = _elevValues.interpolateValue(rid);

		// 2) Get the storage at the current elevation
		double targetStore = storageFunction.elevationToStorage(targetElev);
		double curInflow = storageFunction.getNetInflow(rid);
		double curStorage = storageFunction.getStorage(rid);
		double deltaT = rid.getTimeStepSeconds();	//num secs in the current time step
		double maxAdjInc = param.getMaxRateOfIncrease();
		double maxAdjDec = param.getMaxRateOfDecrease();
		double lastVal = param.getCurrentValue();
		double minValue = param.getMinValue(); 
		double maxValue = param.getMaxValue();
		double retValue;
		double lastInflow;

		// Linear extrapolation from the last two steps. For example, previous 100 and current 120
		// give 140.
		if(_oldinflow!=Double.NEGATIVE_INFINITY)
			lastInflow = 2 * curInflow - _oldinflow;
		else
			lastInflow = curInflow;

		// Base release: current inflow plus the whole excess storage over the target, drained
		// within one step. It is kept when neither ramp branch below replaces it.
		retValue = (curStorage - targetStore)/rid.getTimeStepSeconds()*Storage.DSDT_TO_Q + curInflow;

		if(curStorage > targetStore && lastVal > lastInflow)
		{
			// storage is greater than the guide curve 
			// check to see if the demand can create enough release to droop storage back to the guide curve before ramping up release.
			// if not just use the inflow as the release for the next interval.

			//if curStorage - (lastRel - Inflow)*(lastRel - Inflow)/(2*maxAdjInc) <= targetStore
			double storageAtMaxDroop = curStorage - (lastVal - lastInflow)*(lastVal - lastInflow)/(2.0 * maxAdjInc);

			if(storageAtMaxDroop <= targetStore)
			{
				//drawdown to guide curve at the maxAjdDec rate, then decrement drawdown by guide curve at maxAdjInc rate
				//vertex of parabola
				retValue = Math.sqrt((curStorage - targetStore)*2.0*maxAdjDec) + lastInflow;

				//check for roundoff error at the transition between guide curve boundaries
				double projCurStrage = curStorage + lastInflow - retValue*deltaT/43560.0;	
				if(projCurStrage < targetStore)	//impose storage constraint
					retValue = (curStorage - targetStore) / deltaT * 43560.0 + lastInflow;
			}
		}
		else if(curStorage < targetStore && lastVal < lastInflow)
		{
			// storage is less than the guide curve 
			// check to see if the release can increase enough so that the increased inflow prevents storage from drawing below
			// the guide curve fast enough.
			// if not just set the release to the inflow for the next interval.

			//compute the inflow
			double storageAtMinDraw = curStorage + (lastVal - lastInflow)*(lastVal - lastInflow)/(2.0 * maxAdjDec);

			if(storageAtMinDraw >= targetStore)
			{
				//increase inflow to guide curve at the maxAjdInc rate, then decrement inflow by guide curve at maxAdjDec rate
				// using positive definite of parabola
				retValue = Math.sqrt((targetStore - curStorage)*2.0 * maxAdjInc) + lastInflow;

				//check for accumulating roundoff error if backing up to guide curve
				double projCurStrage = curStorage + lastInflow - retValue * deltaT / 43560.0;
				if(projCurStrage > targetStore) //impose storage constraint
					retValue = (targetStore - curStorage) / deltaT * 43560.0 - lastInflow;
			}
		}
		// Only min and max are enforced here. The rate limits shape the formulas above but are not
		// applied as a clamp.
		if(retValue < minValue) retValue = minValue;
		else if(retValue > maxValue) retValue = maxValue;

		// save the inflow from the last calculation
		_oldinflow = curInflow;

		// at this point retVal should be the release that guides current storage to the  guide curve for the next
		//timestep with an inflow of curInflow
		return retValue;
	}

	public SeasonalValue getSeasonalElev(){return _elevValues;}
	public void setSeasonalElev(SeasonalValue vals){_elevValues = vals;}

	public boolean writeData(BufferedWriter out)
	{		
	// The line prefixes written here are the ones readData matches on.
	RMAIO.fout(out, "Controller Rule=ResGuideCurve");
	RMAIO.fout(out, "Controller ResGuideCurve Name=" + getName());
	RMAIO.fout(out, "Controller ResGuideCurve Reservoir=" + _reservoirName);
	RMAIO.fout(out, "Controller ResGuideCurve Elev=" + _elevValues.toString());
	RMAIO.fout(out, "Controller ResGuideCurve TS=" + super.tsLocationType + ", " + super.tsLocationName + ", " + super.tsLocationParam);
	RMAIO.fout(out, "Controller ResGuideCurve End");
	RMAIO.fout(out, "");
	return true;
	}

	public boolean readData(BufferedReader in)
	{		
		String buffer;
		try
		{
			buffer = in.readLine();		
			while(buffer!=null)
			{
				if(buffer.length() == 0)
				{
					buffer = in.readLine();
					continue;
				}
				// The first line without the prefix ends the read and has already been consumed
				// from the reader.
				if(buffer.indexOf("Controller ResGuideCurve") < 0)
					break;
				String type = RMAIO.getType(buffer, "=");
				String param = RMAIO.getParam(buffer, "=");

				if(type.compareTo("Controller ResGuideCurve Name") == 0)
					setName(param);
				else if(type.compareTo("Controller ResGuideCurve Reservoir") == 0)
					_reservoirName = param;
				else if(type.compareTo("Controller ResGuideCurve TS") == 0)
				{
					rmaTokenizer tokenizer = new rmaTokenizer(param, ",");
					// If TS has fewer than three tokens, the fields not yet reached keep their old
					// values.
					try {
						super.tsLocationType = tokenizer.nextToken().trim();
						super.tsLocationName = tokenizer.nextToken().trim();
						super.tsLocationParam = tokenizer.nextToken().trim();
					}
					catch (NoSuchElementException e) {
						;
					}
				} 
				else if(type.compareTo("Controller ResGuideCurve Elev") == 0)					
					_elevValues.parseString(param);
				else if(type.compareTo("Controller ResGuideCurve End") == 0)
					break;
				buffer = in.readLine();				
			}
		}
		catch(IOException ioe)
		{
			return false;
		}
		return true;
	}
	/**
	 * getFieldObject gets the value of a field in an object
	 * @param f
	 * @return the value of the field
	 */
	public Object getFieldObject(Field f)
	{
		try {
			return f.get(this);
		} catch (IllegalAccessException e) {
			// Fields this class cannot access are handled by the superclass.
			return super.getFieldObject(f);
		}				
	}
	/**
	 * setFieldObject sets the value of a field in an object
	 * @param f
	 * @param o value of field
	 * @return true if it is successful
	 */
	public boolean setFieldObject(Field f, Object o)
	{

		try {
			f.set(this,o);
			return true;
		} catch (IllegalAccessException e) {
			return super.setFieldObject(f,o);
		} catch(IllegalArgumentException iae)
		{
			return super.setFieldObject(f,o);
		}
	}
}
