package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.PairedValues;
import hec.model.RunTimeStep;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Each step, this rule maps the input series value through the paired-value table to a release. It
 * writes that release into the limit series and reports it as a minimum, maximum or specified
 * limit.
 */
public class InputTSBasedOpRule extends OpRule implements AsciiSerializable, Serializable, Cloneable
{
    private PairedValues _valueRelease;
    
    private int _limitType;
    /**
     * _limitType defaults to 0, which is SPECIFIED. The limit type selects the proxy parameter id:
     * 82 for MIN, 81 for MAX, 80 otherwise.
     */
    public static final int MIN = -1;
    public static final int MAX = 1;
    public static final int SPECIFIED = 0;
    
    private String _parameterName = "";
    private String _inputName = "";
    
    // transient containers used while in main program:
    private transient doubleArrayContainer inputContainer;
    /**
     * Filled by initializeCompute for the current run and not serialized.
     */
    private transient doubleArrayContainer limitContainer;
    
    
     /**
     * Constructor
     */
    public InputTSBasedOpRule()
    {
        super();
        _valueRelease = new PairedValues();
    }
    
    public InputTSBasedOpRule( String id )
    {
        super( id );
        _valueRelease = new PairedValues();
    }

    public String getDisplayName()
    {
        return this._controller.getElementOp().getOperationsElement().getName() + " - " + this.getName();
    }
    
    // This function is used to adjust the list of TSRecordProxy's when something in the 
    // operation's configuration changes. It creates any missing paths.
    // Parameter ids: 82 minimum limit, 81 maximum limit, 80 specified limit, 85 input.
    public void updateTSProxyList() 
    {
        // Only a missing proxy is added. A proxy for a limit type no longer in use is kept.
        if( _limitType == MIN )
        {
            TSRecordProxy minPath = getTSRecordProxy( VID_OPRULE_MIN );
            if( minPath == null )
            {
                addTSRecordProxy( VID_OPRULE_MIN );
            }
        }
        else if( _limitType == MAX )
        {
            TSRecordProxy maxPath = getTSRecordProxy( VID_OPRULE_MAX );
            // if the parameter is not initialized to anything, initialize it.
            if( maxPath == null )
            {
                addTSRecordProxy( VID_OPRULE_MAX );
            }
        }
        else
        {
            TSRecordProxy limitPath = getTSRecordProxy( VID_OPRULE_SPEC );
            if( limitPath == null )
            {
                addTSRecordProxy( VID_OPRULE_SPEC );
            }
        }
        
        TSRecordProxy inputPath = getTSRecordProxy( VID_OPRULETS_TSINPUT );
        if( inputPath == null )
        {
            addTSRecordProxy( VID_OPRULETS_TSINPUT );
        }
    }
    
    
    public Vector getActiveTSRecordProxies( Vector v, int type )
    {
        // add this operation's referenced TSRecordProxy's
        if( v == null )
        {
             v = new Vector();
        }        
        
        // Type 0 selects the limit series for the current limit type. Any other value selects the
        // input series. A null vector is replaced by a new one, which is returned.
        if( type == 0 ) // it is limiting time series.
        {
            if( _limitType == MIN )
            {
                TSRecordProxy minPath = getTSRecordProxy( VID_OPRULE_MIN );
                if( minPath != null )
                {
                    v.addElement( minPath );
                }
            }
            else if( _limitType == MAX )
            {
                TSRecordProxy maxPath = getTSRecordProxy( VID_OPRULE_MAX );
                if( maxPath != null )
                {
                    v.addElement( maxPath );
                }
            }
            else
            {
                TSRecordProxy limitPath = getTSRecordProxy( VID_OPRULE_SPEC );
                if( limitPath != null )
                {
                    v.addElement( limitPath );
                }
            }            
        }
        else // input time series
        {
            TSRecordProxy path = getTSRecordProxy( VID_OPRULETS_TSINPUT );
            if( path != null )
            {
                v.addElement( path );
            }
        }
        return v;
    }
    
     /**
     * Needs to load input and limit time series arrays for the model's run time step
     */
    public boolean initializeCompute()
    {
        // Clear old time series doubleArrayContainers:
        inputContainer = null;
        limitContainer = null;
        
        // Both containers are cleared before anything can fail, so a failed initialization leaves
        // null and not arrays from an earlier run.
        if( super.initializeCompute() == false )
        {
            return false;
        }
        
        if(_limitType == MIN)
        {
            limitContainer = getTSContainer( VID_OPRULE_MIN );
        }
        else if( _limitType == MAX )
        {
            limitContainer = getTSContainer( VID_OPRULE_MAX );
        }
        else
        {
            limitContainer = getTSContainer( VID_OPRULE_SPEC );
        }
        
        inputContainer = getTSContainer( VID_OPRULETS_TSINPUT );
        
        // Both series are required. evaluateRule indexes them without checking for null.
        if( inputContainer == null || limitContainer == null )
        {
            this._controller.getElementOp().getOperationsElement().getSystem().printErrorMessage(
                "InputTSBasedOpRule.initializeCompute: " +
                "Failed to load time series arrays" );
            return false;
        }

        return true;
    }    
    
    /**
     * This is the main calculation altering routine that compares an inflow to its limits
     * based on a paired value.
     * @param rtStep RunTimeStep - the new time step
     * @param currentQIgnoreDownstream double - not used by this rule
     * @return OpValue - a structure to hold the release and type of limit checked against
     */
    public OpValue evaluateRule(RunTimeStep rtStep, double currentQIgnoreDownstream)
    {
        if(_valueRelease == null)
        {
            return null;
        }
      
        // This needs a successful initializeCompute and a step inside the input array.
        double input = inputContainer.array[rtStep.step];
        double newQ;
        // NEGATIVE_INFINITY from the table means no value, so the rule gives no limit for this
        // step.
        if( ( newQ = _valueRelease.interpolate( input ) ) == Double.NEGATIVE_INFINITY )
        {
            return null;
        }
        
        // Set output value for the time slot 
        limitContainer.array[ rtStep.step ] = newQ;
        
        // The limit series already holds the computed value even if the rise/fall check rejects
        // the rule below.
        if( getEnableRiseFallCondition() )
        {
            if( !checkRisingFallingCondition( rtStep ) )
            {
                return null;
            }
        }
     
        OpValue ov = new OpValue();    
        ov.value = newQ;
        // The OpValue type codes differ from the limit constants: MIN gives 0, SPECIFIED gives 1,
        // MAX gives 2.
        if(_limitType == MIN)
        {
            ov.type = 0;
        }
        else if(_limitType == MAX)
        {
            ov.type = 2;
        }
        else
        {
            ov.type = 1;
        }       
        return ov;
    }
    
    /**
     * Returns a copy of this instance with its paired values cloned.
     * @see java.lang.Object#clone()
     * @return a new object that is a clone of this instance.
     */
    public Object clone()
    {
        InputTSBasedOpRule newObject = (InputTSBasedOpRule) super.clone();
        
        if(_valueRelease != null)
        {
            // The table is copied so that edits to the clone's table leave this rule's table
            // unchanged.
            newObject._valueRelease = (PairedValues)_valueRelease.clone();
        }
        return newObject;
    }

    /**
    * Sets the Paired Value object to the one selected by the user.
    * @param vValueRelease the PairedValues object mapping input values to releases; ignored if null
    */
    public void setParameterValueRelease(PairedValues vValueRelease)
    {
        // Ignoring null keeps _valueRelease non-null, which the getter and the interpolation
        // accessors rely on.
        if(vValueRelease == null)
        {
            return;
        }
        _valueRelease = vValueRelease;
    }

    /**
    * Returns the Paired values object for maintenance in a panel
    * @return PairedValues
    */
    public PairedValues getParameterValueRelease()
    {
        // Every call resets the table's unit system, X parameter (-1) and Y parameter (flow)
        // before returning it.
        _valueRelease.setUnitSystem( super.getUnitSystem() );
        _valueRelease.setParamXId( -1 );
        _valueRelease.setParamYId( Parameter.PARAMID_FLOW );
        return _valueRelease;
    }
    
    public void setInterpolationType(int vType)
    {
        _valueRelease.setInterpolationType(vType);
    }
    
    public int getInterpolationType()
    {
        return _valueRelease.getInterpolationType();
    }
    
    /**
     * @return whether the limiting type is max, min, or specified value
     */
    public int getLimitType()
    {
        return _limitType;
    }

    /**
     * Set the value of limittype
     * @param vLimitType int the value to set to, can be MIN, MAX, SPECIFIED
     */
    public void setLimitType(int vLimitType)
    {
        // Any other value is ignored, and the current limit type is kept.
        if(!(vLimitType == MIN ||
            vLimitType == MAX ||
            vLimitType == SPECIFIED))
        {
            return;
        }
        _limitType = vLimitType;
    }

    /**
     * @return String returns the parameter name (elevation, flow, etc.) for this rule
     */
    public String getParameterName()
    {
        return _parameterName;
    }

    /**
     * Sets the parameterName for this opRule
     * @param vParameterName is the name of the parameter for this rule
     */
    public void setParameterName(String vParameterName)
    {
        _parameterName = vParameterName;
    }

    /**
     * @return Returns the name of the input time series
     */
    public String getInputName()
    {
        return _inputName;
    }

    /**
     * Sets the name of the input time series
     * @param vInputName is the name of the input for this rule
     */
    public void setInputName(String vInputName)
    {
        _inputName = vInputName;
    }

    /**
     * Gets the value of the given field of this object, falling back to the base class.
     * @return the field's value
     */
    public Object getFieldObject( Field f )
    {
        Object o = null;

        try
        {
            o = f.get( this );
        }
        catch( IllegalAccessException e )
        {
            // A field this class cannot read is retried through the base class.
            return super.getFieldObject( f );
        }
        return o;
    }
    /**
     * Sets the value of the given field of this object to the value passed in, falling back to the base class.
     * @param f the public, protected, or private field of the class
     * @param o the value to which to set the field
     * @return if the field were successfully set to the value
     */
    public boolean setFieldObject( Field f, Object o )
    {
        try
        {
            f.set( this, o );
        }
        catch( IllegalAccessException e )
        {
            // A field this class cannot set, or a value of the wrong type, is retried through the
            // base class.
            return super.setFieldObject( f, o );
        }
        catch( IllegalArgumentException e )
        {
            return super.setFieldObject( f, o );
        }
        return true;
    }
}
