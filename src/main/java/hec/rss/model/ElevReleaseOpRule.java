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
 * An ElevReleaseOpRule is a rule that has an elevation/release relationship
 * that is used as a rule condition.  In other words, if a particular condition
 * is met, then the release is taken from the rule's elevation/release
 * relationship, interpolated from the reservoir pool series at the current time.
 *
 */
public class ElevReleaseOpRule
  extends OpRule
  implements AsciiSerializable, Serializable, Cloneable
{

  // Constant values used when serializing instances of this class in ASCII format

  public static final String	PARAMSTR_MAXRULE = "FLow-MaxRule";
  public static final String	PARAMSTR_MINRULE = "FLow-MinRule";

  // Data members used for elevation-release relationship

  /**
   * Constant flag value assigned to state variable _limitType to designate
   * that the rule is used to set a MIN limit on reservoir releases.
   */
  public static final int MIN = -1;

  /**
   * Constant flag value assigned to state variable _limitType to designate
   * that the rule is used to set a MAX limit on reservoir releases.
   */
  public static final int MAX = 1;

  /**
   * Constant flag value assigned to state variable _limitType to designate
   * that the rule specifies the release rather than limiting it.
   */
  public static final int SPECIFIED = 0;

  // State variables

  /**
   * Contains elevation/release values as paired values, which must be set
   * prior to using the rule in a simulation condition.
   */
  private PairedValues _elevRelease = new PairedValues();

  /**
   * Flag indicating whether the rule should be used as a MIN limit
   * on reservoir releases, as a MAX limit on reservoir releases,
   * or as a specified release.
   */
  private int _limitType;

  /**
   * Time-series container of this rule, selected by the limit type.
   */
  private transient doubleArrayContainer limitSeries2;


  /**
   * Time-series container of the storage function, used as the
   * x value for the elevation/release interpolation.
   */
  private transient doubleArrayContainer storageSeries;

  // Constructors

  /**
   * ElevReleaseRule no-arg constructor.
   */
  public ElevReleaseOpRule()
  {
    // Superclass takes care of itself
  }

  /**
   * ElevReleaseRule 1-arg constructor, initializes state variables
   * set by superclass OpRule.
   * @param name Name to be given to the newly constructed rule.
   */
  public ElevReleaseOpRule(String name)
  {
    // Initialize the state variables defined by the superclass
    super(name);
  }

  /**
   * Makes sure the proxy list holds the time-series record proxy that
   * matches the current limit type, adding it if it is missing.
   */
  public void updateTSProxyList()
  {
    // The limit type selects the time-series code: 82 for MIN, 81 for MAX and 80 for anything
    // else. getActiveTSRecordProxies and initializeCompute use the same mapping and must stay in
    // step with it.
    TSRecordProxy proxy;
    
    if (_limitType == MIN)
    {
      proxy = getTSRecordProxy((short) 82);
      if (proxy == null)
        addTSRecordProxy(VID_OPRULE_MIN); 
    }
    else if (_limitType == MAX)
    {
      proxy = getTSRecordProxy((short) 81);
      if (proxy == null)
        addTSRecordProxy(VID_OPRULE_MAX);  
    }
    else
    {
      proxy = getTSRecordProxy((short) 80);
      if (proxy == null)
        addTSRecordProxy(VID_OPRULE_SPEC);
    }
  }
    
  /**
   * Puts the correct bridge to the TSRecordProxies for this object
   * inside the vector "tsBridges." Gets only for the type specified. 
   * Same rules as <code>getTSRecordProxy(type)</code>.
   * @return the vector passed "tsBridges," or a new vector if tsBridges is null.
   */
  public Vector getActiveTSRecordProxies(Vector tsBridges, int type)
  {
    TSRecordProxy bridge;
    if (tsBridges == null) {
      tsBridges = new Vector();
    }
    // Only type 0 contributes a proxy. Any other type returns the vector unchanged.
    if (type == 0) {
      if (_limitType == MIN){
        bridge = getTSRecordProxy((short) 82); 
        if (bridge != null) {
          tsBridges.addElement( bridge);
        }
       }
      else if (_limitType == MAX){
        bridge = getTSRecordProxy((short) 81); 
        if (bridge != null) {
          tsBridges.addElement( bridge);
        }
      }
      else{
        bridge = getTSRecordProxy((short) 80); 
        if (bridge != null) {
          tsBridges.addElement( bridge);
        }
      }
    }
    return tsBridges; 
  }
 
  /**
   * Initializes the state of the rule in preparation for performing a
   * simulation computation.  This method should be called once prior
   * to performing a simulation.
   */
  public boolean initializeCompute()
  {
    // Initialize the state variables used for simulation.
    limitSeries2 = null;
    // Both series are cleared first, so a failed initialization leaves storageSeries null and
    // evaluateRule returns null.
    storageSeries = null;

    // Allow common processing defined by the superclass
    if (!super.initializeCompute()) {
      return false;
    }

    // Retrieve the time-series container from the storage function.
    storageSeries = ((RssTSLocationObject) super._controller.getElementOp().getOperationsElement().getStorageFunction()
        ).getTSContainer(VID_POOL_ELEV);

    //Retrieve the proper data portion of the limit time series container from the simulation data.
    if (_limitType == MIN){
      // This rule must also be an RssTSLocationObject, or the cast throws ClassCastException.
      limitSeries2 = ((RssTSLocationObject) this).getTSContainer(VID_OPRULE_MIN);
    }
    else if (_limitType == MAX){
      limitSeries2 = ((RssTSLocationObject) this).getTSContainer(VID_OPRULE_MAX);
    }
    else{
      limitSeries2 = ((RssTSLocationObject) this).getTSContainer(VID_OPRULE_SPEC);
    }

    // Ensure all time series are established.
    if (storageSeries == null || limitSeries2 == null) {
      // Either missing series makes the rule unusable for the run.
      super._controller.getElementOp().getOperationsElement().getSystem().printErrorMessage(
          "ElevReleaseOpRule.initializeCompute: Failed to load time series arrays");
      return false;
    }

    return true;
  }

  /**
   * Evaluates the rule using the current simulation state information
   * and returns the computed OpValue value to be used in determining the
   * governing condition that provides the final outflow value at the current
   * time-step.  This method should return null if the rule cannot be
   * evaluated because either
   * <p>
   * <li> the rule has not been initialized for the simulation
   * <li> the curve gives no value for the current pool value
   * <li> the rising/falling condition is enabled and not met
   * </p>
   * @param runTimeStep Current run-time engine time-step state information.
   * @param inflow Current reservoir inflow at the current time-step.
   * @return Interpolated release value with its type set from the limit type;
   *         otherwise null if the rule does not apply for the current time-step.
   */
  public OpValue evaluateRule(RunTimeStep runTimeStep, double inflow)
  {
    // Return a null special condition if the state is not initialized.
    if (storageSeries == null) {
      return null;
    }

    // Use the elevation release curve
    // to determine the release value.
    int step = 0;
    // Reads the storage value from the previous step, clamped to index 0 on the first step. For
    // example, step 5 reads index 4.
    if ((runTimeStep.step - 1) >= 0) {
      step = runTimeStep.step - 1;
    }
    double releaseRate = _elevRelease.interpolate(storageSeries.array[step]);
    // The curve signals that it has no value for this level with NEGATIVE_INFINITY.
    if (releaseRate == Double.NEGATIVE_INFINITY) {
      return null;
    }
    
    // The rising/falling check runs after interpolation, so a failed check discards a valid
    // release.
    if (this.getEnableRiseFallCondition()){
      if (!(checkRisingFallingCondition(runTimeStep))){
        return null;
      }
    }

    // Create an OpValue using the interpolated release value and return.

    OpValue opValue = new OpValue();
    opValue.value = releaseRate;
    // The OpValue type code differs from the limit type: SPECIFIED (0) gives 1, MAX (1) gives 2,
    // and MIN or anything else gives 0.
    if (_limitType == 0){
      opValue.type = 1;
    }
    else if (_limitType == 1){
      opValue.type = 2;
    }
    else{
      opValue.type = 0;
    }          

    return opValue;
  }

  /**
   * Performs a deep copy of all the ElevReleaseOpRule state
   * information by cloning each of the state object members
   * owned by the superclass OpRule and this subclass.
   * @return The complete cloned deep copy of the current ElevReleaseRule.
   */
  public Object clone()
  {
    // Clone the object using superclass, which deep-copies all
    // of the state members owned by the superclass OpRule.
    ElevReleaseOpRule rule = (ElevReleaseOpRule) super.clone();

    // Deep-copy the rest of the members unique to this subclass
    rule._elevRelease = (PairedValues) _elevRelease.clone();

    // The curve was cloned above, so edits to the copy do not change this rule's paired values.
    return rule;
  }

  /**
   * Sets the elevation/release paired data curve for use with the
   * ElevReleaseOpRule
   * @param elevRelease Values used as rule constraints based on source
   *                    elevation or count.
   */
  public void setElevationRelease(PairedValues elevRelease)
  {
    // Check for default value
    if (elevRelease == null) {
      // A null curve is ignored and the previous one is kept.
      return;
    }
    // Stores the caller's object, not a copy.
    _elevRelease = elevRelease;
  }

  /**
   * Retrieves the elevation/release values for this rule.
   * @return The elevation/release paired data.
   */
  public PairedValues getElevationRelease()
  {
    // Each call stamps the unit system and the elevation and flow parameter ids onto the stored
    // curve, then returns that same object. Callers therefore edit the rule's curve directly.
    _elevRelease.setUnitSystem(getUnitSystem());
    _elevRelease.setParamXId(Parameter.PARAMID_ELEV);
    _elevRelease.setParamYId(Parameter.PARAMID_FLOW);
    return _elevRelease;
  }

  /**
   * Sets the interpolation type for the elevation/release values.
   * @param interpolationType from PairedData class
   */
  public void setInterpolationType(int interpolationType)
  {
    // The interpolation type lives on the curve, so replacing the curve with setElevationRelease
    // also replaces it.
    _elevRelease.setInterpolationType(interpolationType);
  }

  /**
   * Gets the interpolation type for the elevation/release values.
   * @return The interpolation type (from PairedData class)
   */
  public int getInterpolationType()
  {
    return _elevRelease.getInterpolationType();
  }

  /**
   * Gets the limit type value currently assigned to the rule,
   * which is set to one of the following constant values:
   * <p>
   * <li> ElevReleaseRule.MIN
   * <li> ElevReleaseRule.MAX
   * <li> ElevReleaseRule.SPECIFIED
   * </p>
   * @return The limit type flag value.
   */
  public int getLimitType()
  {
    return _limitType;
  }

  /**
   * Sets the limit type value currently assigned to the rule, which
   * is set to one of the following constant values:
   * <p>
   * <li> ElevReleaseRule.MIN
   * <li> ElevReleaseRule.MAX
   * <li> ElevReleaseRule.SPECIFIED
   * </p>
   * @param limitType Value to be assigned to the limit type state variable.
   */
  public void setLimitType(int limitType)
  {
    // Check for invalid limit type flag
    if (limitType != MIN && limitType != MAX && limitType != SPECIFIED) {
      // Values other than MIN, MAX and SPECIFIED are ignored and the previous type stays. A new
      // rule starts as SPECIFIED (0).
      return;
    }
    _limitType = limitType;
  }

  /**
   * Returns the value of the specified field. If the field can be returned by this
   * class, return the value, else, method must be invoked on super class.
   */
  public Object getFieldObject(Field field)
  {
    // Reflective read, falling back to the superclass when the field is not accessible here.
    try {
      return field.get(this);
    } catch (IllegalAccessException n) {
      return super.getFieldObject(field);
    }
  }

  /**
   * Sets the specified field for this class. If the field is of type variable
   * eligible to be set for this class, set it. If not, have super class
   * implement the method to see if it can be handled by it.
   * @return true if field was set, else return false
   */  
  public boolean setFieldObject(Field field, Object value)
  {
    // Reflective write. Inaccessible fields and values of the wrong type go to the superclass.
    try {
      // Set the object, but what type is it?
      field.set(this, value); 
      return true;
    } catch (IllegalAccessException n) {
      return super.setFieldObject(field, value);
    } catch (IllegalArgumentException e) {
      return super.setFieldObject(field, value);
    }
  }  
}
