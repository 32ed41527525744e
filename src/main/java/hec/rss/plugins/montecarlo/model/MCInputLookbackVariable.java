package hec.rss.plugins.montecarlo.model;

import hec.rss.model.HindcastData;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipDist;

import java.util.Vector;

public class MCInputLookbackVariable extends MCInputClippedDataVariable
{
    private HindcastData hcData;
    private double hindcastValue;

    public MCInputLookbackVariable( String location, String parameter, int seed)
    {
        super(location, parameter, seed);
        // Starts with an empty HindcastData so hcData is never null before initInputVariable finds
        // a match.
        assignValue(new HindcastData());
        // lookback variable type id
        type = 2;
    }

    @Override
	public MCInputLookbackVariable clone()
    {
        MCInputLookbackVariable copy;

        copy = (MCInputLookbackVariable) super.clone();
        return copy;
    }

    @Override
	public String getClassName()
    {
        return "MCInputLookbackVariable";
    }

    @SuppressWarnings("rawtypes")
	@Override
    public boolean initInputVariable( RssAlt q ) {
        Vector hc = q.getHindcastData();
        RssSystem system = q.getSystem();
        // Reset first, so if no hindcast entry matches, hindcastValue stays 0.0 and hcData keeps
        // its previous object.
        hindcastValue = 0.0;

        try {
            for ( int iHC = 0; iHC < hc.size(); iHC++ )
            {
                // link the current MC variable up with the correct HindcastData
                HindcastData dHC = (HindcastData) hc.elementAt( iHC );
                // Null entries are skipped. The first entry whose location and parameter name both
                // match is used.
                if ( dHC == null )
                    continue;

                if ( system.getNameForKeyString( dHC.getObjectKey() ).equals( getLocation() )
                        && RssModelVariableSet.getVariableName( dHC.getVariableId() ).equals( getParameter() ) )
                {
                    assignValue( dHC );
                    hindcastValue = getHCData().getValue();
                    break;
                }
            }

        }
        catch ( Exception ex )
        {
            System.out.println("Could not initialize the hindcast data for the lookback variable. "+ex.getMessage());
            ex.printStackTrace();
            // Any failure during matching, including a null name lookup, is reported here and
            // returns false.
            return false;
        }
        return true;
    }

    public HindcastData getHCData()
    {
        return hcData;
    }

    @Override
    public boolean applyRealization(double realization)
    {
        double value;
        // Dependent parameters are updated before the absolute distribution is built, so the draw
        // uses them.
        if( !inputVariableNames.isEmpty()){
        	setDependentDistParams(alt);
        }
        ClipDist absoluteDist;
        if(isRelative()){
        	absoluteDist = getAbsoluteDist();
        }else{
        	// Uses a copy so that setting the start time below never changes the stored
        	// distribution.
        	absoluteDist = (ClipDist)getClipDist().clone();
        }
        if ( absoluteDist instanceof SeasonalContinuousDistribution )
            ((SeasonalContinuousDistribution)absoluteDist).setStartTime(alt.getSystem().getRssRun().getRunTimeWindow().getStartTime());
        
        value = absoluteDist.invCDF( realization );
        setVariate(value);

        // Writes the sampled value into the shared hindcast record. restoreInputVariable puts the
        // original hindcastValue back.
        hcData.setValue( value );
        return true;
    }

    @Override
    public ClipDist getAbsoluteDist(){
    	
    	if(alt != null)
    		initInputVariable(alt);
    	
    	// Relative parameters are percentages of the hindcast value. For example, a relative
    	// location of 120 with a hindcast of 50 becomes 60.
    	return getAbsoluteDist(new Double[]{hindcastValue});
    }
    public boolean assignValue( HindcastData hcValue )
    {
        hcData = hcValue;
        return true;
    }

    @Override
    public boolean restoreInputVariable( Object... params )
    {
        hcData.setValue(hindcastValue);
        return true;
    }
    
    /**
     * Check for errors only (i.e. data entry fields filled out)
     * @param messages - messages that will be shown on the warning tab
     * @return true if there are no errors
     */
    @Override
    public boolean checkErrors(String[] messages){
    	return super.checkErrors(messages);
    }

    /**
     * Check that the distribution that is in the model includes values from the hindcast variable
     * @param message - messages that will be shown on the warning tab
     * @param q - alternative being filled out
     * @return true if there are no warnings
     */
    @Override
    public boolean checkWarnings( String[] message, RssAlt q ){
        // Stores q so later calls to getAbsoluteDist can re-read the hindcast value.
        this.alt = q;
    	super.checkWarnings(message, q);
        initInputVariable(q);
        ClipDist d;
        if(isRelative()){
        	d = getAbsoluteDist();
        }
        else{
        	d = (ClipDist)getClipDist().clone();
        }
        String variable = RssModelVariableSet.getVariableName(getHCData().getVariableId());
        String location = getLocation();
        double value = getHCData().getValue();
        double percentile = .5;
        
        if (isSeasonal()) {
        	SeasonalContinuousDistribution scd = (SeasonalContinuousDistribution)d;
            int numTimes = scd.getHecTimes().size();
            // Keeps the season whose percentile lies farthest from 0.5. For example, seasons at
            // 0.3 and 0.95 report 0.95.
            for (int i = 0; i < numTimes; ++i) { 
            	AbstractContDist currDist = ((SeasonalContinuousDistribution)d).getDist(i);
            	double currPercentile = currDist.getCDF(value);
            	if (Math.abs(0.5-currPercentile) > Math.abs(0.5-percentile))
            		percentile = currPercentile;
            }
        }
        else {
        	percentile = d.getCDF(value);
        }

        return checkDistribution(percentile, message, variable, location);
    
    }

    
    /**
     * Convert an absolute value to a value relative to the hindcast value
     * @param value - value to be converted
     * @param q - alternative that value belongs to
     * @return converted value
     */
    @Override
    public Double getRelativeValue(Double value, RssAlt q){
    	initInputVariable(q);
    	// For example, a value of 150 with a hindcast of 300 gives 50. A hindcast of 0 gives an
    	// infinite or NaN result.
    	double percentile = value/hindcastValue*100.0;
    	return percentile;
    }


}
