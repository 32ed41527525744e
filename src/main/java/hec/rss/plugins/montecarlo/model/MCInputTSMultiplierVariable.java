/*
 * Samples a time series multiplier for either the alternative's global inflow factor or one local
 * inflow factor, matched by parameter name and junction location, and writes the sampled value
 * back into the alternative. initInputVariable stores the alternative and captures its current
 * factor as the default. applyRealization turns a probability into a variate and pushes it into
 * the alternative's factors, and restoreInputVariable pushes the default back. The alternative
 * must be set by initInputVariable, checkWarnings or getRelativeValue before the methods that read
 * it are called.
 */
package hec.rss.plugins.montecarlo.model;

import hec.heclib.util.HecTime;
import hec.lang.NamedType;
import hec.model.SeasonalRecord;
import hec.rss.model.InflowLocationFactor;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssAlt;
import hec.statistics.ClipDist;

import java.util.ArrayList;
import java.util.List;

public class MCInputTSMultiplierVariable extends MCInputClippedDataVariable 
{
	/**
	 * A location equal to this string selects the global multiplier instead of a junction.
	 */
	public static final String GLOBAL_INFLOW_MULTIPLIER = "GlobalInflowMultiplier"; 
	
	private SeasonalRecord seasonalRecord = new SeasonalRecord();
	private String junctionID;
	/**
	 * One-element array holding the factor captured from the alternative, used by
	 * restoreInputVariable and checkWarnings.
	 */
	private Double[] defaultValues;
	
	public MCInputTSMultiplierVariable(String shortName, String parameter, int distributionType)
	{
		super(shortName, parameter, distributionType);
		// 4 is the time series multiplier data type
		this.type = 4;
	}

	@Override
	public boolean initInputVariable(RssAlt alt)
	{
		this.alt = alt;
		defaultValues = getDefaultValue();
		return true;
	}
	
	@Override
	public boolean applyRealization(double cdfValue)
	{
		// Dependent parameters are applied first, so the sampled distribution reflects the current
		// variates of the other variables.
		if(!inputVariableNames.isEmpty()){
			this.setDependentDistParams(alt);
		}
		
		// Relative variables are sampled from an absolute distribution built from the
		// alternative's current factor. Other variables use a clone, so setting the seasonal start
		// time does not change the stored distribution.
		ClipDist cdist = (isRelative()) ? getAbsoluteDist() : (ClipDist) this.getClipDist().clone();
		
		double variate;
		
		if(isSeasonal()){
			((SeasonalContinuousDistribution)cdist).setStartTime(this.alt.getSystem().getRssRun().getRunTimeWindow().getStartTime());
			variate = ((SeasonalContinuousDistribution)cdist).getDist().invCDF(cdfValue);
		}
		else{
			variate = cdist.invCDF(cdfValue);
		}
		
		setVariate(variate);
		// The variate is stored on the variable before it is written into the alternative's inflow
		// factors.
		updateInflowFactors(variate);
		
		return true;
	}
	
	@Override
	public boolean restoreInputVariable(Object... args)
	{
		// defaultValues is set by initInputVariable or checkWarnings; before either has run it is
		// null, and this line throws.
		updateInflowFactors(defaultValues[0]);
		return true;
	}
	
	@Override
	public boolean checkErrors(String[] messages)
	{
		boolean success = super.checkErrors(messages);
		// Without an alternative, only the superclass's distribution check applies.
		if(alt != null)
		{
			if(!alt.isUsingInflowFactors())
			{
				messages[0] = messages[0].concat("ERROR: Time Series Multiplier specified at " + this.getLocation() + " but Time Series Multipliers are disabled. Please enable Time Series Multipliers."+System.getProperty("line.separator"));
				success = false;
			}
			else 
			{
				boolean isGlobalVariable = this.getLocation().equals(GLOBAL_INFLOW_MULTIPLIER);
				// inflow factor type 0 is the global multiplier
				boolean isGlobalAlt = (alt.getInflowFactorType() == 0);
				// Only a mismatch is an error: for example, a junction location while the
				// alternative uses the global type 0 produces the first message.
				if(isGlobalVariable != isGlobalAlt)
				{
					if(!isGlobalVariable)
					{
						messages[0] = messages[0].concat("ERROR: Global time series multiplier is set to be used in this alternative, "
										+ "but local multipliers are setup to be sampled as Monte Carlo variables. Only "
										+ "the global time series multiplier will be used."
										+ System.getProperty("line.separator"));
					}
					else
					{
						messages[0] = messages[0].concat("ERROR: Local time series multipliers are set to be used in this alternative, "
										+ "but the global multiplier is setup to be sampled as a Monte Carlo variable. Only "
										+ "the local time series multipliers will be used."
										+ System.getProperty("line.separator"));
					}
					success = false;
				}
			}
		}
		return success;
	}

	@Override
	public boolean checkWarnings(String[] messages, RssAlt alt)
	{
		this.alt = alt;
		super.checkWarnings(messages, alt);
		// Both branches fill defaultValues; initInputVariable is used only when a run exists.
		if(alt.getSystem().getRssRun() != null){
			initInputVariable(alt);
		}
		else{
			defaultValues = getDefaultValue();
		}
		ClipDist cdist;
		if(this.isRelative()){
			cdist = getAbsoluteDist();
		}
		else{
			cdist = (ClipDist) this.getClipDist().clone();
		}
		String location = getLocation();
		
		// For seasonal distributions, the season whose CDF lies farthest from 0.5 is kept.
		// Seasonal CDFs of 0.4, 0.998 and 0.6 leave 0.998, so any season in the tails triggers the
		// warning.
		double CDF = 0.5;
		if(isSeasonal()){
			int count = ((SeasonalContinuousDistribution)cdist).getHecTimes().size();
			double cdf;
			for(int i = 0; i < count; i++){
				cdf = ((SeasonalContinuousDistribution)cdist).getDist(i).getCDF(defaultValues[0]);
				if(Math.abs(0.5 - cdf) > Math.abs(0.5 - CDF)){
					CDF = cdf;
				}
			}
		}
		else{
			CDF = cdist.getCDF(defaultValues[0]);
		}
		return this.checkDistribution(CDF, messages, "Time Series Multiplier", location);
	}
	
	@Override
	public String getClassName()
	{
		return "MCInputTSMultiplierVariable";
	}

	public Double getTSMultiplier(HecTime time)
	{
		// The record holds percentages, so a stored 120 returns 1.2.
		return seasonalRecord.interpolate(time) / 100.0;
	}

	public void setTSMultiplier(Double multiplier)
	{
		// Two points that carry the same value, so interpolation between them returns that value.
		seasonalRecord.setArrays(new int[] {1440, 525600}, new double[] {multiplier, multiplier});
	}

	public String getJunctionID()
	{
		return junctionID;
	}


	public void setJunctionID(String junctionId)
	{
		this.junctionID = junctionId;
	}
	
	/**
	 * The global location reads the alternative's global factor. Otherwise, the local factor whose
	 * local flow name equals the parameter and whose junction name equals the location is used,
	 * and the last match wins. With no match, value[0] stays null.
	 */
	public Double[] getDefaultValue()
	{
		Double[] value = new Double[1];
		if(this.getLocation().equals(GLOBAL_INFLOW_MULTIPLIER)){
			 value[0] = alt.getGlobalInflowFactor();
			 return value;
		}
		List<InflowLocationFactor> inflowFactors = alt.getLocationInflowFactors();
		for( InflowLocationFactor inflowFactor : inflowFactors){
			NamedType element = alt.getSystem().getObjectForKeyString(inflowFactor.getJunctionId());
			if(element != null){
				String junctionName = ((JunctionElement)element).getName();
				if( inflowFactor.getLocalFlowName().equals(this.getParameter()) && junctionName.equals(this.getLocation())){
					value[0] = inflowFactor.getFactor();
				}
			}
		}
		return value;
	}
	
	// must update list of inflow factors when setting the value
	private void updateInflowFactors(Double value)
	{
		// Builds a new list of new factor objects, changing only the entries that match this
		// variable's parameter and junction; entries whose junction cannot be found are copied
		// unchanged.
		List<InflowLocationFactor> oldInflowFactors = alt.getLocationInflowFactors();
		List<InflowLocationFactor> newInflowFactors = new ArrayList<>();
		for( InflowLocationFactor inflowFactor : oldInflowFactors)
		{
			
			NamedType element = alt.getSystem().getObjectForKeyString(inflowFactor.getJunctionId());
			String junctionName = (element != null) ? ((JunctionElement)element).getName() : null;
			if( inflowFactor.getLocalFlowName().equals(this.getParameter()) && junctionName != null && junctionName.equals(this.getLocation())){
				newInflowFactors.add(new InflowLocationFactor(inflowFactor.getJunctionId(), inflowFactor.getLocalFlowName(), value));
				continue;
			}
			newInflowFactors.add(new InflowLocationFactor(inflowFactor.getJunctionId(), inflowFactor.getLocalFlowName(), inflowFactor.getFactor()));
		}
		// For the global location the global factor is set as well; the local list is written back
		// in either case.
		if(this.getLocation().equals(GLOBAL_INFLOW_MULTIPLIER)){
			alt.setGlobalInflowFactor(value);
		}
		alt.setLocationInflowFactors(newInflowFactors);
	}
	
	@Override
	public ClipDist getAbsoluteDist()
	{
		// Reads the factor currently held by the alternative, which applyRealization and
		// restoreInputVariable overwrite.
		Double[] defaultValue = getDefaultValue();
		return getAbsoluteDist(defaultValue);
	}
	
	@Override
	public Double getRelativeValue(Double absoluteValue, RssAlt alt) {
		this.alt = alt;
		Double[] defaultValue = getDefaultValue();
		// Gives the absolute value as a percentage of the current default: 150 with a default of
		// 120 gives 125.
		return (absoluteValue / defaultValue[0]) * 100;
	}
	
}
