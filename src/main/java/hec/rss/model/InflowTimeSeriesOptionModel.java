package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.io.AsciiSerializable;
import hec.model.ModelVariable;
import hec.model.RunTimeStep;

import java.lang.reflect.Field;

/**
 * Holds one independent-variable option. _type picks which other fields are meaningful: the proxy,
 * element and model variable for MODEL_VARIABLE_TYPE, and the series name for TIME_SERIES_TYPE.
 */
public class InflowTimeSeriesOptionModel implements AsciiSerializable, Cloneable
{
    private int _type;

    private int _modelVariableId;
    /**
     * Stays at Integer.MIN_VALUE until setModalVariableInfo assigns an element index.
     */
    private int _elementIndex = Integer.MIN_VALUE;

    private String _tsproxyName = null;

    private String _tsName;

    private int _tsOptFunctionType;
    /** in hours */
    private double _tsOptLag;
    /** in hours */
    private double _tsOptPeriod;

    /**
     * Display text returned by toString() for the model variable type in place of the default description.
     */
    private transient String modelVariableString;

    public static final int DATE_TYPE = 0;
    public static final int DATE_TIME_TYPE = 1;
    public static final int MODEL_VARIABLE_TYPE = 2;
    public static final int TIME_SERIES_TYPE = 3;

    /**
     * Indexed directly by the TS_*_TYPE values, so the order must match those constants.
     * buildFunctionOfString also searches these labels for "Lagged" and "Period", so renaming a
     * label changes its output.
     */
    public static final String[] TS_FUNCTION_STRINGS =
        {
            "Current Value", "Previous Value", "Lagged Value",
            "Period Average", "Period Maximum", "Period Minimum"
        };

    /**
     * The order carries meaning. evaluateTSFunction applies a lag to every type >= TS_LAGGED_TYPE
     * and a period to every type >= TS_PERAVG_TYPE, so a new type must be placed to keep that.
     */
    public static final int TS_CURRENT_TYPE = 0;
    public static final int TS_PREVIOUS_TYPE = 1;
    public static final int TS_LAGGED_TYPE = 2;
    public static final int TS_PERAVG_TYPE = 3;
    public static final int TS_PERMAX_TYPE = 4;
    public static final int TS_PERMIN_TYPE = 5;

    /**
     * Note: this is a void method, not a constructor.
     */
    public void InflowTimeSeriesOptionModel()
    {
    }

    /**
     * Sets the time series proxy, element and model variable. Only valid for the model variable type.
     */
    public void setModalVariableInfo( TSRecordProxy proxy, Element e, ModelVariable mv )
    {
        if( _type != MODEL_VARIABLE_TYPE )
        {
            throw new IllegalStateException( "Can only set ModelVariable Information for ModelVariable Type" );
        }
        _tsproxyName = proxy.getName();
        _elementIndex = e.getIndex();
        _modelVariableId = mv.getType();
    }

    public void setTimeSeriesName( String tsName )
    {
        if( _type != TIME_SERIES_TYPE )
        {
            throw new IllegalStateException( "Can only set TimeSeries Name for TimeSeries Type" );
        }
        _tsName = tsName;
    }

    /**
     * Nothing is checked here. A function type outside 0..5 makes getTimeSeriesFunction throw
     * ArrayIndexOutOfBoundsException and makes evaluateTSFunction return NEGATIVE_INFINITY.
     */
    public void setTimeSeriesOptions( int funtionType, double lag, double period )
    {
        _tsOptLag = lag;
        _tsOptFunctionType = funtionType;
        _tsOptPeriod = period;
    }

    public void setModelVariableString( String modelVariableString )
    {
        this.modelVariableString = modelVariableString;
    }

    /**
     * Sets the value of the given field of this object to the value passed in.
     *
     * @param f the public, protected, or private field of the class
     * @param o the value to which to set the field
     * @return if the field were successfully set to the value
     */
    public boolean setFieldObject( Field f, Object o )
    {
        try
        {
            // A field of the wrong type or an inaccessible field returns false and leaves the
            // object unchanged.
            f.set( this, o );
        }
        catch( IllegalAccessException e )
        {
            return false;
        }
        catch( IllegalArgumentException e )
        {
            return false;
        }
        return true;

    }

    public String getTSProxyName()
    {
        return _tsproxyName;
    }

    public String getTimeSeriesName()
    {
        return _tsName;
    }

    public String getTimeSeriesFunction()
    {
        return TS_FUNCTION_STRINGS[_tsOptFunctionType];
    }

    public int getTimeSeriesFunctionType()
    {
        return _tsOptFunctionType;
    }

    public double getTimeSeriesLag()
    {
        return _tsOptLag;
    }

    public double getTimeSeriesPeriod()
    {
        return _tsOptPeriod;
    }

    public int getType()
    {
        return _type;
    }

    public int getElementId()
    {
        return _elementIndex;
    }

    public int getModelVariableId()
    {
        return _modelVariableId;
    }

    public ModelVariable getModelVariable()
    {
        return RssModelVariableSet.getModelVariable( _modelVariableId );
    }

    /**
     * Gets the value of the given field of this object.
     *
     * @return the field's value, or null if it cannot be accessed
     */
    public Object getFieldObject( Field f )
    {
        Object o = null;
        try
        {
            // A null return cannot tell an inaccessible field apart from a field that holds null.
            o = f.get( this );
        }
        catch( IllegalAccessException e )
        {
            return null;
        }
        return o;
    }

    /**
     * NEGATIVE_INFINITY means "no value": it is returned for null inputs, for a step past the end
     * of the array and for an unknown function type.
     */
    public double evaluateTSFunction( RunTimeStep runTStep, double[] tsValues )
    {
        int periodSteps, lagSteps;
        double retVal = Double.NEGATIVE_INFINITY;

        if( runTStep == null || tsValues == null )
        {
            return Double.NEGATIVE_INFINITY;
        }

        if( runTStep.step >= tsValues.length )
        {
            return Double.NEGATIVE_INFINITY;
        }

        if( _tsOptFunctionType >= TS_LAGGED_TYPE )
        {
            // The lag in hours becomes whole steps, truncated. A 5 h lag with a 3600 s step gives
            // 5 steps, and a 1.5 h lag gives 1. A negative lag is clamped to 0.
            if( ( lagSteps = (int) ( _tsOptLag * 3600.0d / (double)runTStep.getTimeStepSeconds() ) ) < 0 )
            {
                lagSteps = 0;
            }
        }
        else
        {
            lagSteps = 0;
        }

        // period steps are rounded down, so that at least 1 step is included in
        // the interval/period.
        if( _tsOptFunctionType >= TS_PERAVG_TYPE )
        {
            // A 24 h period with a 3600 s step gives 24 values. A 0.5 h period gives 0, which is
            // raised to 1.
            if( ( periodSteps = (int) ( _tsOptPeriod * 3600.0d / (double)runTStep.getTimeStepSeconds() ) ) <= 0 )
            {
                // always include at least one value in calcs
                periodSteps = 1;
            }
        }
        else
        {
            periodSteps = 1;
        }

        switch( _tsOptFunctionType )
        {

            case TS_CURRENT_TYPE:
                {
                    retVal = tsValues[runTStep.step];
                }
                break;
            case TS_PREVIOUS_TYPE:
                {
                    int index;
                    // At step 0 the "previous" value is the first value.
                    if( ( index = runTStep.step - 1 ) < 0 )
                    {
                        index = 0;
                    }
                    retVal = tsValues[index];
                }
                break;
            case TS_LAGGED_TYPE:
                {
                    int index;
                    if( ( index = runTStep.step - lagSteps ) < 0 )
                    {
                        index = 0;
                    }
                    retVal = tsValues[index];

                }
                break;
            case TS_PERAVG_TYPE:
                {
                    double tot = 0.0d;
                    // The window runs from step-lag back through period values. Indices before the
                    // start clamp to 0, so the first value repeats. Step 2, lag 0 and period 5
                    // read indices 2,1,0,0,0.
                    for( int i = 0; i < periodSteps; i++ )
                    {
                        int index;
                        if( ( index = runTStep.step - ( lagSteps + i ) ) < 0 )
                        {
                            index = 0;
                        }
                        tot += tsValues[index];
                    }
                    // periodSteps is at least 1, so there is no division by zero.
                    retVal = tot / periodSteps;
                }
                break;

            case TS_PERMAX_TYPE:
                // initialize max to be so small that any value will make it larger and more than
                // one value will make able to track the max to any limit.
                retVal = -Double.MAX_VALUE;
                {
                    for( int i = 0; i < periodSteps; i++ )
                    {
                        int index;
                        if( ( index = runTStep.step - ( lagSteps + i ) ) < 0 )
                        {
                            index = 0;
                        }
                        if( retVal < tsValues[index] )
                        {
                            retVal = tsValues[index];
                        }
                    }
                    // NaN values never pass the comparison. A window of only NaN, or one whose
                    // maximum is exactly -Double.MAX_VALUE, is reported as NEGATIVE_INFINITY.
                    if( retVal == -Double.MAX_VALUE )
                    {
                        // set to very small value, since nothing bigger was found.
                        retVal = Double.NEGATIVE_INFINITY;
                    }
                }
                break;

            case TS_PERMIN_TYPE:
                // initialize min to be so large that any value will make it a smaller and any
                // two values will make it able to track the smallest small enough.
                retVal = Double.MAX_VALUE;
                // then do a normal min algorithm:
                {
                    for( int i = 0; i < periodSteps; i++ )
                    {
                        int index;
                        if( ( index = runTStep.step - ( lagSteps + i ) ) < 0 )
                        {
                            index = 0;
                        }
                        if( retVal > tsValues[index] )
                        {
                            retVal = tsValues[index];
                        }
                    }
                    // A window of only NaN, or one whose minimum is exactly Double.MAX_VALUE, is
                    // reported as NEGATIVE_INFINITY and not as a minimum.
                    if( retVal == Double.MAX_VALUE )
                    {
                        // set to very small value, since nothing smaller was found.
                        retVal = Double.NEGATIVE_INFINITY;
                    }
                }
                break;
            default:
                // if this happens, something else is wrong
                retVal = Double.NEGATIVE_INFINITY;
                break;
        }

        return retVal;
    }
    // end evaluateTSFunction

    public boolean areTheSame( IndependentVariable testVar )
    {
        if( testVar == null )
        {
            return false;
        }
        // Model variables match on parameter id and time series match on name. The date types
        // match on type alone.
        if( _type == MODEL_VARIABLE_TYPE && _type == testVar.getType() )
        {
            if( getModelVariable().getParamId() == testVar.getModelVariable().getParamId() )
            {
                return true;
            }
            return false;
        }
        else if( _type == TIME_SERIES_TYPE && _type == testVar.getType() )
        {
            return _tsName.equals( testVar.getTimeSeriesName() );
        }
        else if( _type == testVar.getType() )
        {
            return true;
        }
        return false;
    }
    // end areTheSame

    /**
     * Returns a shallow copy of this instance. (Subfields are <i>NOT</i> cloned.)
     *
     * @return a clone of this instance, or null if cloning fails.
     */
    public Object clone()
    {
        Object o = null;
        try
        {
            // The class implements Cloneable, so super.clone() does not throw here. The copy
            // shares nothing mutable except references, which are strings.
            o = super.clone();
        }
        catch( CloneNotSupportedException e )
        {
            System.out.println( "IndependentVariable.clone: Exception in clone() " + e );
        }
        return o;
    }

    public String buildFunctionOfString( ReleaseFuncOpRule opRule )
    {
        int type;
        if( ( type = getType() ) == DATE_TYPE )
        {
            return "Date";
        }
        if( type == DATE_TIME_TYPE )
        {
            return "Date and Time";
        }
        else if( type != MODEL_VARIABLE_TYPE && type != TIME_SERIES_TYPE )
        {
            return "Function Not Defined";
        }
        StringBuffer retString = new StringBuffer();

        if( type == TIME_SERIES_TYPE )
        {
            retString.append( getTimeSeriesName() );
        }
        else
        {
            String keyStr = "";
            // Without a rule or its system the key string stays empty, so the text starts with a
            // space before the variable name.
            if( opRule != null && ((OpRule)opRule).getRssSystem() != null )
            {
                RssSystem sys = ((OpRule)opRule).getRssSystem();
                keyStr = sys.getNameForKeyString( getTSProxyName() );
            }
            retString.append( keyStr );
            retString.append( " " + getModelVariable().getName() );
        }
        String tsFunction = getTimeSeriesFunction();
        retString.append( ", " + tsFunction );
        // The offset is shown for the lagged and all period functions, which matches the types
        // that evaluateTSFunction applies the lag to. For example: "Inflow, Period Average, 6.0 hr
        // offset, 24.0 hr period".
        if( tsFunction != null && ( tsFunction.indexOf( "Lagged" ) >= 0 || tsFunction.indexOf( "Period" ) >= 0 ) )
        {
            retString.append( ", " + getTimeSeriesLag() + " hr offset" );
        }

        if( tsFunction != null && tsFunction.indexOf( "Period" ) >= 0 )
        {
            retString.append( ", " + getTimeSeriesPeriod() + " hr period" );
        }
        return retString.toString();
    }
    // end buildFunctionOfString

    /**
     * @see java.lang.Object#toString()
     * @return represntation of this instance.
     */
    public String toString()
    {
        switch( _type )
        {
            case MODEL_VARIABLE_TYPE:
                // Text set through setModelVariableString takes the place of the default
                // description.
                if( modelVariableString == null )
                {
                    return "Model Variable " + getModelVariable();
                }
                else
                {
                    return modelVariableString;
                }

            case TIME_SERIES_TYPE:
                return getTimeSeriesName();

            case DATE_TYPE:
                return "Date";
            case DATE_TIME_TYPE:
                return "Date Time";

        }
        return "Function not Defined";
    }

    /**
     * Sets the model variable information from a proxy name and an element index.
     */
    void setModalVariableInfo( String proxyName, int elementIndex, ModelVariable mv )
    {
        // A package-private form of the public setter that takes the proxy name directly, with the
        // same type guard.
        if( _type != MODEL_VARIABLE_TYPE )
        {
            throw new IllegalStateException( "Can only set ModelVariable Information for ModelVariable Type" );
        }
        _tsproxyName = proxyName;
        _elementIndex = elementIndex;
        _modelVariableId = mv.getType();
    }

}
