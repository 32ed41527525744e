/*
 * Builds three per-iteration series for a yield-analysis trial plot from the run's analysis data
 * and serves them to the plotting base class. The constructor reads the lower, upper and starting
 * scale factors for each iteration and marks invalid ones. It then derives matching flow, power or
 * storage series from the rule demand or the conservation-pool storage. setLimitView chooses which
 * set is served: getYValues, getYLabel and getParameterId all branch on that flag and on
 * isReverse, while curve names and line styles are the same for both views. Indexes 0, 1 and 2
 * mean minimum, maximum and trial in every per-curve method.
 */
package hec.rss.client;

import hec.data.Parameter;
import hec.gfx2d.G2dLineProperties;
import hec.rss.model.RssRun;
import hec.rss.model.YieldAnalysisData;
import hec.rss.model.YieldAnalysisRuleRef;

import java.awt.Color;

import rma.util.RMAConst;
import rma.util.RmaDrawConst;

/**
 * Trial Results data provider.
 *
 */
public class YieldTrialResultsPlot extends YieldResultsPlotBase
{
    /**
     * selection for viewing limits or actual plot is selected
     * <tt>true</tt> when viewing limits
     * <tt>false</tt> when viewing actual plot
     */
    private boolean limitView = true;
    
    /**
     * X positions for every curve: the iteration numbers 1 through the iteration count, so index i
     * holds iteration i + 1.
     */
    private double[] iterationValues;
    /**
     * Scale factors per iteration, holding -Float.MAX_VALUE where the analysis value is invalid;
     * these are the arrays served while limitView is true.
     */
    private double[] lowerLimits;
    private double[] upperLimits;
    private double[] trialValues;

    /**
     * Values derived from the factors for the non-limit view; each entry keeps the invalid marker
     * of its factor, and these arrays are allocated only when there is at least one iteration.
     */
    private double[] lowerFlows;
    private double[] upperFlows;
    private double[] trialFlows;
    /**
     * Set when the first rule reference is a local hydropower rule; it switches the label and the
     * parameter id from flow to power.
     */
    private boolean hydropower;

    YieldTrialResultsPlot(RssRun run)
    {
        super(run);
        
        int iterCount;
        // With a zero or negative iteration count the factor arrays are empty, so the plot has no
        // points.
        if( (iterCount = this.getIterations()) <= 0)
        {
            lowerLimits = new double[0];
            upperLimits = new double[0];
            trialValues = new double[0];
            iterationValues = new double[0];
        }
        else
        {
            lowerLimits = new double[iterCount];
            upperLimits = new double[iterCount];
            trialValues = new double[iterCount];
            iterationValues = new double[iterCount];
            
            YieldAnalysisData data = this.getAnalysisData();
           
            // invalid values are marked with -Float.MAX_VALUE
            for(int i = 1; i < (iterCount + 1); i++)
            {
                iterationValues[i -1] = (double)i;
                
                if(! RMAConst.isValidValue(data.getLowerScale(i)))
                    lowerLimits[i -1] = -3.4028234663852886e+38f;
                else
                    lowerLimits[i -1] = data.getLowerScale(i);
                
                if(! RMAConst.isValidValue(data.getUpperScale(i)))
                    upperLimits[i -1] = -3.4028234663852886e+38f;
                else
                    upperLimits[i -1] = data.getUpperScale(i);

                if(! RMAConst.isValidValue(data.getStartScale(i)))
                    trialValues[i -1] = -3.4028234663852886e+38f;
                else
                    trialValues[i -1] = data.getStartScale(i);
            }
            
            lowerFlows = new double[lowerLimits.length];
            upperFlows = new double[upperLimits.length];
            trialFlows = new double[trialValues.length];
            
            data = this.getAnalysisData();
            // Outside reverse mode each value is its factor times the average starting rule
            // demand, e.g. a factor of 0.8 with a demand of 500 gives 400.
            final double rule_demand = data.getAvgStartingRuleDemand();
            final double reverseLowerLimit = data.getAvgConPoolStorage(1);
            double reverseUpperLimit = 1;
            double effectiveStorage = 1;
            // In reverse mode the limits spread from the first iteration's average
            // conservation-pool storage toward the second's, and the sign of the first end scale
            // decides which limit moves; the defaults of 1 are never read outside this mode.
            if(isReverse())
            {
                effectiveStorage = data.getEndScale(1);
                reverseUpperLimit = data.getAvgConPoolStorage(2);
            }

            for(int i= 0; i < lowerFlows.length; i++)
            {
                // An exact equality test against the marker works because invalid entries were
                // stored as exactly that value.
                if(lowerLimits[i] == -3.4028234663852886e+38f)
                    lowerFlows[i] = -3.4028234663852886e+38f;
                else if(isReverse())
                {
                    // Only a negative end scale moves the lower limit: with storages of 100 and
                    // 150 and a factor of 0.2 it gives 100 + 0.2 × (100 − 150) = 90; otherwise it
                    // stays at 100.
                    if(effectiveStorage < 0)
                        lowerFlows[i] = reverseLowerLimit + (lowerLimits[i] * (reverseLowerLimit - reverseUpperLimit));
                    else
                        lowerFlows[i] = reverseLowerLimit;
                }
                else
                    lowerFlows[i] = lowerLimits[i] * rule_demand;
            }
            
            for(int i= 0; i < trialValues.length; i++)
            {
                if(trialValues[i] == -3.4028234663852886e+38f)
                    trialFlows[i] = -3.4028234663852886e+38f;
                else if(isReverse())
                {
                    // Reverse trial values ignore the factor and use each iteration's own average
                    // conservation-pool storage, so trialFlows[0] equals the reverse base value.
                    trialFlows[i] = data.getAvgConPoolStorage(i + 1);
                }
                else
                   trialFlows[i] = trialValues[i] * rule_demand;
            }
            
            for(int i= 0; i < upperFlows.length; i++)
            {
                if(upperLimits[i] == -3.4028234663852886e+38f)
                    upperFlows[i] = -3.4028234663852886e+38f;
                else if(isReverse())
                {
                    // Mirrors the lower case: only a positive end scale moves it, e.g. 100 + 0.5 ×
                    // (150 − 100) = 125, and an end scale of exactly zero leaves both limits at
                    // the base.
                    if(effectiveStorage > 0)
                        upperFlows[i] = reverseLowerLimit + (upperLimits[i] * (reverseUpperLimit - reverseLowerLimit));
                    else
                        upperFlows[i] = reverseLowerLimit;
                }
                else
                    upperFlows[i] = upperLimits[i] * rule_demand;
            }
        }
        
        YieldAnalysisRuleRef ruleRef;
        // Only the first rule reference is checked, ignoring case; with no rule reference
        // hydropower stays false.
        if( (ruleRef = this.getFirstRuleRef()) != null)
        {
            hydropower =  "Local Hydropower".equalsIgnoreCase(ruleRef.getRuleTypeString());
        }
        else
            hydropower = false;
    }
    
    /**
     * Toggle view limits or actual plot
     * @param viewLimits
     */
    final void setLimitView(boolean viewLimits)
    {
        // Only flips the flag; both series sets were built in the constructor, so the next
        // getYValues or label call reflects the change without recomputing.
        limitView = viewLimits;
    }
    
    @Override
    public double[] getXValues()
    {
        return iterationValues;
    }

    @Override
    public double[][] getYValues()
    {
        // The array order must match getCurveNames and getCurveProperties: minimum, maximum,
        // trial.
        if(limitView)
            return new double[][] {lowerLimits, upperLimits,  trialValues};
        else
            return new double[][] {lowerFlows, upperFlows, trialFlows};
        
    }

    @Override
    public String[] getCurveNames()
    {
        return new String[] {"Min Limit", "Max Limit", "Trial Value"};
    }

    @Override
    public String getXLabel()
    {
        return "Iteration";
    }

    @Override
    public String getYLabel()
    {
        if(limitView)
            if(isReverse())
                return "Storage Factor";
            else
                return "Rule Demand Factor";
        else
            if(isReverse())
                return "Storage Scale\n(%S)";
            else if(hydropower)
                return "Rule Demand\nPower (%S)";
            else
                return "Rule Demand\nFlow (%S)";
    }

    @Override
    public int getParameterId()
    {
        // Limit view gets -1 instead of a parameter id; otherwise the id follows the same reverse,
        // hydropower, flow order as the label.
        if(limitView)
            return -1;
        else if(isReverse())
            return Parameter.PARAMID_STOR;
        else if(hydropower)
            return Parameter.PARAMID_POWER;
        else
            return Parameter.PARAMID_FLOW;
    }

    @Override
    public int getCurveCount()
    {
        return 3;
    }

    @Override
    public G2dLineProperties getCurveProperties(int index)
    {
        // Minimum is a dashed blue line and maximum a solid red one; only the trial curve draws
        // green point symbols of size 5, so each iteration's value is marked.
        if(index == 0)
        {
            G2dLineProperties props = new G2dLineProperties();
            props._lineWidth = 1.5f;
            props._lineStylePattern = RmaDrawConst.DASH_STYLE_PATTERN;
            props._drawPoints = false;
            props._lineColor = Color.BLUE;
            return props;
        }
        else if(index == 1)
        {
            G2dLineProperties props = new G2dLineProperties();
            props._lineWidth = 1.5f;
            props._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
            props._drawPoints = false;
            props._lineColor = Color.RED;
            return props;
        }
        else if(index == 2)
        {
            G2dLineProperties props = new G2dLineProperties();
            props._lineWidth = 1.5f;
            props._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
            props._drawPoints = true;
            props._symbolSize = 5f;
            props._pointFillColor = Color.GREEN;
            props._pointLineColor = Color.GREEN;
            props._lineColor = Color.GREEN;
            return props;
        }
        
        // Any index other than 0, 1 or 2 gets default properties rather than an error.
        return new G2dLineProperties();
    }

    @Override
    public String getTitle()
    {
        return "Flow Factor";
    }
}
