/*
 * Holds a Monte Carlo input variable whose distribution is a clipped distribution. It reads that
 * distribution from a text stream, writes it back, and copies it deeply on clone. Most of the
 * logic rescales the distribution between absolute values and percent-of-hindcast values. To do
 * this it reads the parameter values, scales every parameter except shape-like ones, and builds a
 * new instance through a reflective constructor taking matching double arguments. It then sets new
 * clip bounds on that instance. Seasonal distributions convert themselves instead. The shared
 * state is `clipDist` and the inherited `varContDist`, which several methods replace.
 */
package hec.rss.plugins.montecarlo.model;

import com.google.common.flogger.FluentLogger;

import hec.model.SeasonalRecord;
import hec.rss.model.RssAlt;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipData;
import hec.statistics.ClipDist;
import hec.statistics.EmpiricalClipDist;
import hec.statistics.EmpiricalDist;
import hec.statistics.EmpiricalDist.InterpType;
import hec.statistics.GammaClipDist;
import hec.statistics.Log10NormalB17BClipDist;
import hec.statistics.LogNormalClipDist;
import hec.statistics.LogNormalDist;
import hec.statistics.MultiParametrizadDist;
import hec.statistics.NormalClipDist;
import hec.statistics.TriangClipDist;
import hec.statistics.UnifClipDist;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import rma.util.RMAIO;

public class MCInputClippedDataVariable extends MCInputStochasticVariableImpl
{
    /**
     * Used here only to report a ClipDistStart argument that matches no known distribution type.
     */
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();

    /**
     * Tag that `writeParameters` emits as "ClipDistStart:" followed by the full class name, and
     * that `readField` recognises on input.
     */
    protected final static String CLIP_DIST_START ="ClipDistStart";
    /**
     * Stays -1 in this class; a subclass may assign its own id.
     */
    protected int type=-1;
    /**
     * `setClipDist` also points `varContDist` at this object, but `readField` sets only this
     * field.
     */
    private ClipDist clipDist;

    public MCInputClippedDataVariable( String location, String parameter, int seed) {
        super(location, parameter, -1, seed);
    }

    public int getType(){
        return type;
    }

    @Override
	protected boolean readField( String cmd, String arg, BufferedReader in)
    {
        // Commands the superclass understands are consumed there first; only the rest reach the
        // ClipDistStart check.
        if ( super.readField(cmd, arg, in) ) {
            return true;
        }

        if (cmd.equals( CLIP_DIST_START )) {
            if (arg != null) {
                // Matching uses `contains` on the simple name, so order matters.
                // "LogNormalClipDist" contains "NormalClipDist", so testing the log-normal type
                // first keeps it from being read as a normal distribution. Because `contains` is
                // used, the package prefix written by `writeParameters` does not matter.
                if (arg.contains(LogNormalClipDist.class.getSimpleName()))
                    clipDist = new LogNormalClipDist();
                else if (arg.contains(NormalClipDist.class.getSimpleName()))
                    clipDist = new NormalClipDist();
                else if (arg.contains(UnifClipDist.class.getSimpleName()))
                    clipDist = new UnifClipDist();
                else if (arg.contains(TriangClipDist.class.getSimpleName()))
                    clipDist = new TriangClipDist();
                else if (arg.contains(Log10NormalB17BClipDist.class.getSimpleName()))
                    clipDist = new Log10NormalB17BClipDist();
                else if (arg.contains(GammaClipDist.class.getSimpleName()))
                    clipDist = new GammaClipDist();
                else if (arg.contains(EmpiricalClipDist.class.getSimpleName()))
                    clipDist = new EmpiricalClipDist();
                else if (arg.contains(SeasonalContinuousDistribution.class.getSimpleName()))
                    clipDist = new SeasonalContinuousDistribution();

                // The chosen distribution reads its own fields from the same reader. The method
                // returns true whether or not a type matched, so the command counts as consumed
                // either way.
                if( clipDist != null )
                    clipDist.read(in);
                else{
                    logger.atSevere().log("Failed to find Distribution Type for : " + arg);
                }
                return true;
            }
        }

        // False tells the caller this class did not recognise the command.
        return false;
    }

    @Override
    public void writeParameters(BufferedWriter buf) 
    {
        super.writeParameters(buf);
        // Requires `clipDist` to be set; the full class name written here ends with the simple
        // name that `readField` searches for.
        RMAIO.fout(buf, CLIP_DIST_START+":"+clipDist.getClass().getName());
        clipDist.write(buf);
    }

    @Override
    public MCInputClippedDataVariable clone(){
        MCInputClippedDataVariable copy = (MCInputClippedDataVariable) super.clone();
        // Gives the copy its own distribution object, so later rescaling or clip changes on one
        // copy do not reach the other.
        copy.clipDist = (ClipDist)this.clipDist.clone();
        return copy;
    }

    public ClipDist getClipDist(){
        return clipDist;
    }

    @Override
	public AbstractContDist getDist(){
        // Assumes every `ClipDist` held here is also an `AbstractContDist`.
        return (AbstractContDist) clipDist;
    }

    public void setClipDist(ClipDist d){
        clipDist = d;
        // Keeps the inherited continuous-distribution field pointing at the very same object.
        varContDist = (AbstractContDist) clipDist;
    }

    @Override
    public String getClassName()
    {
        return "MCInputLookbackVariable";
    }

    @Override
    public boolean applyRealization(double realization) {
        // This class ignores the realization and reports success; a subclass may override it.
        return true;
    }

    @Override
    public boolean initInputVariable( RssAlt q ) {
        return false;
    }

    @Override
    public boolean checkWarnings( String[] message, RssAlt q ) {
        return true;
    }

    @Override
    public void convertToRelative( Double hindcastValue )
    {
        // A seasonal distribution converts itself in place, so none of the reflective rebuild
        // below runs.
        if ( isSeasonal() ){
            SeasonalContinuousDistribution scd = (SeasonalContinuousDistribution)clipDist;
            scd.convertToPercent(hindcastValue);
            return;
        }
            
        double[] param = {};
        String[] paramNames = {};
        
        // These names are indexed alongside the parameter values; the loop below uses them to skip
        // shape-like parameters.
        paramNames = getClipDist().getParamNames();
        
        // An empirical distribution's parameters are its value array. All names are blank so that
        // every value gets scaled.
        if(this.getDist() instanceof EmpiricalDist) {
            EmpiricalDist d = (EmpiricalDist) getDist();
            double[] values = d.getValues();
            paramNames = new String[values.length];
            for(int i = 0; i < paramNames.length; i++)
                paramNames[i] = "";
            param = values;
        }
        else {
            param = getDist().getParamVals();
        }
       
        Class[] paramType = new Class[param.length];
        Object[] args = new Object[param.length];

        // The current bounds are saved before being opened to infinity; the relative bounds are
        // computed from the saved values.
        ClipData cd = clipDist.getClipData();
        double maxVal = cd.getMaxVal();
        double minVal = cd.getMinVal();
        cd.setMaxVal(Double.POSITIVE_INFINITY);
        cd.setMinVal(Double.NEGATIVE_INFINITY);

        double percentToExceed = 100.0; // on the 0-100 scale
        // Special conversion for a log-normal input variable
        if(this.getDist() instanceof LogNormalDist) {
            percentToExceed = Math.log(percentToExceed);
        }
        // Example: max 500 with a hindcast of 250 gives (500/250)*100 = 200, that is 200 percent
        // of hindcast.
        double relativeMaxVal = (maxVal / hindcastValue) * percentToExceed;
        double relativeMinVal = (minVal / hindcastValue) * percentToExceed;
        for ( int i = 0; i < param.length; i++)
        {
            // Parameters whose names contain Shape, Skew or Freedom are left unchanged. The others
            // are scaled: a mean of 1000 with a hindcast of 500 becomes 200.
            if((paramNames[i].contains("Shape"))||(paramNames[i].contains("Skew"))||(paramNames[i].contains("Freedom"))){
            } else {
                param[i] = (param[i] / hindcastValue) * (percentToExceed);
            }

            paramType[i] = Double.TYPE;
            args[i] = param[i];
        }
        // Empirical distributions are rebuilt through a (double[] cumProbs, double[] values)
        // constructor, so the per-parameter signature built above is replaced.
        if(getDist() instanceof EmpiricalDist) {
            EmpiricalDist d = (EmpiricalDist) getDist();
            double[] cumProbs = d.getCumProbs();
            double[] values = param;
            args = new Object[2];
            args[0] = cumProbs; args[1] = values;
            paramType = new Class[2];
            paramType[0] = double[].class; paramType[1] = double[].class;
        }
       
        Class distClass = this.getDist().getClass(); 
       
        try {
            // The class must have a public constructor whose signature matches `paramType`
            // exactly. Any reflective failure is printed and not rethrown.
            Constructor constructor = distClass.getConstructor(paramType);
            // Two separate instances are built, so after conversion `varContDist` and `clipDist`
            // are different objects with the same parameters.
            varContDist = (AbstractContDist)constructor.newInstance(args);
            clipDist = (ClipDist)constructor.newInstance(args);
            cd = clipDist.getClipData();
            // Only the new `clipDist` receives the relative bounds.
            cd.setMaxVal(relativeMaxVal);
            cd.setMinVal(relativeMinVal);         
        } catch (NoSuchMethodException | SecurityException | InstantiationException
                | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            e.printStackTrace();
        }
       
    }

    @Override
    public void convertToAbsolute( Double[] params )
    {
        // Seasonal case: the distribution is converted in place from percent using the caller's
        // values.
        if ( isSeasonal() ){
            SeasonalContinuousDistribution scd = (SeasonalContinuousDistribution)clipDist;
            scd.convertFromPercent(params);
            return;
        }
            
        double[] param = {};
        String[] paramNames = {};
        paramNames = getDist().getParamNames();
       
        if(this.getDist() instanceof EmpiricalDist) {
            EmpiricalDist d = (EmpiricalDist) getDist();
            double[] values = d.getValues();
            paramNames = new String[values.length];
            for(int i = 0; i < paramNames.length; i++)
                paramNames[i] = "";
            param = values;
        }
        else {
            param = getDist().getParamVals();
        }

        // Special conversion for a log-normal input variable
        double percentToExceed = 100.0; // on the 0-100 scale
        // For log-normal, the caller's `params[0]` is overwritten with its natural log, which
        // changes the caller's array. Example: a hindcast of 100 becomes ln(100), so the scale
        // factor is ln(100)/ln(100) = 1.
        if(this.getDist() instanceof LogNormalDist) {
            params[0] = Math.log(params[0]);
            percentToExceed = Math.log(percentToExceed);
        }
       
        Class[] paramType = new Class[param.length];
        Object[] args = new Object[param.length];
       
        ClipData cd = clipDist.getClipData();
        double maxVal = cd.getMaxVal();
        double minVal = cd.getMinVal();
        cd.setMaxVal(Double.POSITIVE_INFINITY);
        cd.setMinVal(Double.NEGATIVE_INFINITY);
   
        // Reverses `convertToRelative`: a relative max of 200 with `params[0]` = 250 gives
        // (200/100)*250 = 500.
        double absoluteMaxVal = (maxVal / percentToExceed) * params[0];
        double absoluteMinVal = (minVal / percentToExceed) * params[0];
       
        // Populating parameters for distribution
        for ( int i = 0; i < param.length; i++)
        {
            if((paramNames[i].contains("Shape"))||(paramNames[i].contains("Skew"))||(paramNames[i].contains("Freedom"))){
            } else {
                // Shape, Skew and Freedom parameters stay as they are; the others return to
                // absolute units.
                param[i] = (param[i] / percentToExceed ) * params[0];
            }

            paramType[i] = Double.TYPE;
            args[i] = param[i];
        }

        if(getDist() instanceof EmpiricalDist) {
            EmpiricalDist d = (EmpiricalDist) getDist();
            double[] cumProbs = d.getCumProbs();
            double[] values = param;
            args = new Object[2];
            args[0] = cumProbs; args[1] = values;
            paramType = new Class[2];
            paramType[0] = double[].class; paramType[1] = double[].class;
        }
       
        Class distClass = this.getDist().getClass(); 
        try {
            Constructor constructor = distClass.getConstructor(paramType);
            // As in `convertToRelative`, each field gets its own new instance, and only `clipDist`
            // receives the absolute bounds.
            varContDist = (AbstractContDist)constructor.newInstance(args);
            clipDist = (ClipDist)constructor.newInstance(args);
            cd = clipDist.getClipData();
            cd.setMaxVal(absoluteMaxVal);
            cd.setMinVal(absoluteMinVal);            
        } catch (NoSuchMethodException | SecurityException | InstantiationException
                | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new absolute distribution and leaves this variable's stored distribution unchanged.
     * `params[0]` is the hindcast value that percentages refer to.
     */
    public ClipDist getAbsoluteDist(Double[] params) {
        ClipDist absClipDist;
        
        // A non-relative distribution is already absolute, so a plain copy is returned.
        if(!isRelative()) {
            return (ClipDist)clipDist.clone();
        }
        
        if ( isSeasonal() ){
            // The clone is converted rather than the stored distribution, so the stored one stays
            // in percent.
            absClipDist = (SeasonalContinuousDistribution)clipDist.clone();
            SeasonalContinuousDistribution scd = (SeasonalContinuousDistribution)absClipDist;
            scd.convertFromPercent(params);
            return scd;
        }
       
        double[] param = {};
        String[] paramNames = {};

        paramNames = getDist().getParamNames();
        
        if (getDist() instanceof EmpiricalDist) {
            EmpiricalDist d = (EmpiricalDist) getDist();
            double[] values = d.getValues();
            paramNames = new String[values.length];
            for (int i = 0; i < paramNames.length; i++)
                paramNames[i] = "";
            param = values;
        }
        else if (getDist() instanceof MultiParametrizadDist) {
            MultiParametrizadDist d = (MultiParametrizadDist) getDist();
            double[] params2 = d.getParams2();
            param = params2;
        }
        else {
            param = getDist().getParamVals();
        }

        Class[] paramType = new Class[param.length];
        Object[] args = new Object[param.length];

        // The clip data is cloned, so setting infinite bounds here touches only the clone and
        // never the stored distribution.
        ClipData cdHindcast = (ClipData)clipDist.getClipData().clone();
        double maxVal = cdHindcast.getMaxVal();
        double minVal = cdHindcast.getMinVal();
        cdHindcast.setMaxVal(Double.POSITIVE_INFINITY);
        cdHindcast.setMinVal(Double.NEGATIVE_INFINITY);

        double percentToExceed = 100.0; // on the 0-100 scale
        // Scales by 100 in every case here. Example: a relative min of 50 with a hindcast of 400
        // gives (50/100)*400 = 200.
        double absoluteMaxVal = (maxVal / percentToExceed) * params[0];
        double absoluteMinVal = (minVal / percentToExceed) * params[0];
        for ( int i = 0; i < param.length; i++)
        {
            if((paramNames[i].contains("Shape"))||(paramNames[i].contains("Skew"))||(paramNames[i].contains("Freedom"))){
            } else {
                param[i] = (param[i] / percentToExceed ) * params[0];
            }

            paramType[i] = Double.TYPE;
            args[i] = param[i];
        }
        if(getDist() instanceof EmpiricalDist) {
            EmpiricalDist d = (EmpiricalDist) getDist();
            double[] cumProbs = d.getCumProbs();
            double[] values = param;
            args = new Object[2];
            args[0] = cumProbs; args[1] = values;
            paramType = new Class[2];
            paramType[0] = double[].class; paramType[1] = double[].class;
        }

        Class distClass = this.getDist().getClass(); 
        try 
        {
            Constructor constructor = distClass.getConstructor(paramType);
            absClipDist = (ClipDist)constructor.newInstance(args);
            // The scaled arguments are copied back as the second parametrization, together with
            // the source's parametrization number, so both parametrizations describe the same
            // distribution.
            if(getDist() instanceof MultiParametrizadDist) {
                for ( int i = 0; i < param.length; i++)
                    param[i] = (Double)args[i];
                ((MultiParametrizadDist)absClipDist).setParams2(param);
                ((MultiParametrizadDist)absClipDist).setParametrizationNumber(((MultiParametrizadDist)getDist()).getParametrizationNumber());
            }
            ClipData cd = absClipDist.getClipData();
            // Clip on/off flags come from the stored distribution, while the bound values come
            // from the scaled results.
            cd.setMaxClip(clipDist.getClipData().hasMaxClip());
            cd.setMaxVal(absoluteMaxVal);
            cd.setMinClip(clipDist.getClipData().hasMinClip());
            cd.setMinVal(absoluteMinVal);

            // if hindcast has a StepInterpType, so should the absolute distribution
            if (getDist() instanceof EmpiricalDist && ((EmpiricalDist)getDist()).getInterpType() == InterpType.STEP) {
                ((EmpiricalClipDist)absClipDist).setInterpType(InterpType.STEP);
            }
            
            return absClipDist;
        }
        catch (NoSuchMethodException | SecurityException | InstantiationException
                | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            e.printStackTrace();
            // Callers receive null when the reflective rebuild fails.
            return null;
        }
    }

    protected void setSeasonalRecord(SeasonalRecord r) {
        // Requires a seasonal distribution, otherwise the cast throws; it is converted from
        // percent in place.
        SeasonalContinuousDistribution scd = (SeasonalContinuousDistribution)clipDist;
        scd.convertFromPercent(r);
    }

    protected ClipDist getSeasonalClipDist(SeasonalRecord r) {
        ClipDist absClipDist;
        
        // Returns a copy either way: converted from percent when relative, or a plain copy
        // otherwise.
        if(!isRelative()) {
            return (ClipDist)clipDist.clone();
        }
         
        absClipDist = (SeasonalContinuousDistribution)clipDist.clone();
        SeasonalContinuousDistribution scd = (SeasonalContinuousDistribution)absClipDist;
        scd.convertFromPercent(r);

        return scd;
    }

    protected void updateSeasonalRelative(SeasonalRecord r) {
        // The in-place reverse of `setSeasonalRecord`: it converts the seasonal distribution to
        // percent of the record.
        SeasonalContinuousDistribution scd = (SeasonalContinuousDistribution)clipDist;
        scd.convertToPercent(r);
    }

    @Override
    public ClipDist getAbsoluteDist() { return null; }
    public Double getRelativeValue(Double value, RssAlt q) { return null; }

	@Override
	public void setDependentDistParams(RssAlt q) {
		// The Monte Carlo plugin data is fetched here because it holds the other input variables
		// whose values feed this distribution.
		MCAltPluginData altPluginData = (MCAltPluginData)(q).getAltPluginData(AltPluginDataFactory.MC);

                // Seasonal distributions take no dependent parameters.
                if ( isSeasonal() ) return;

		double[] param = {};
        
        
        if (getDist() instanceof MultiParametrizadDist) {
            MultiParametrizadDist d = (MultiParametrizadDist) getDist();
            double[] params2 = d.getParams2();
            param = params2;
        }
        else {
            param = getDist().getParamVals();
        }

        Class[] paramType = new Class[param.length];
        Object[] args = new Object[param.length];

        for ( int i = 0; i < param.length; i++) {
            paramType[i] = Double.TYPE;
            // `inputVariableNames` maps a parameter index to another variable's name. That
            // variable's value replaces the parameter; for example, key 0 swaps the first
            // parameter for it. When no value is found, the current parameter is kept.
            if(inputVariableNames.keySet().contains(i)) {
                args[i] = findVariate(altPluginData.getInputVariables(), inputVariableNames.get(i));
                if (args[i] == null) args[i] = param[i];
            } else {
                args[i] = param[i];
            }
        }

        Class distClass = this.getDist().getClass(); 
        try{
            // Every argument is passed as a double, so a matching all-double public constructor
            // must exist. On failure the trace is printed and the old distribution stays.
            Constructor constructor = distClass.getConstructor(paramType);
            ClipDist newDist = (ClipDist)constructor.newInstance(args);
            if(getDist() instanceof MultiParametrizadDist) {
            	for ( int i = 0; i < param.length; i++) {
                	// Each argument is a Double, either from `findVariate` or autoboxed from
                	// `param`, so the cast back holds.
                	param[i] = (Double)args[i];
                }
                ((MultiParametrizadDist)newDist).setParams2(param);
                ((MultiParametrizadDist)newDist).setParametrizationNumber(((MultiParametrizadDist)getDist()).getParametrizationNumber());
            }
            // The new distribution inherits the current clip bound values before it replaces
            // `clipDist`.
            newDist.getClipData().setMaxVal(clipDist.getClipData().getMaxVal());
            newDist.getClipData().setMinVal(clipDist.getClipData().getMinVal());
            clipDist = newDist;
        } catch (NoSuchMethodException | SecurityException | InstantiationException
                | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e)  {
            e.printStackTrace();
        }
		
	}
}
