package hec.rss.model;

import hec.data.Parameter;
import hec.heclib.util.doubleArrayContainer;
import hec.model.PairedValues;
import hec.model.RunTimeStep;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
* A rule that fetches the release target as a paired function
* of pool elevation.
*
*/

public class PoolElevation extends Rule {

  /**
  Release as a function of pool elevation.
  */
  PairedValues _poolValues = new PairedValues();

  /**
  Name of the reservoir that contains pool elevation time series. 
  */
  String _resName = "";

  /**
   * Internal use.
   */

  private transient doubleArrayContainer elevationSeries = null;    

  /**
   * Internal use.
   */

  private transient Storage storageFunction = null;      

  /**
  Constructs a PoolElevation.
  */
  public PoolElevation() {
    super();
    // The rule type string is the key prefix that writeData writes and readData matches, so
    // changing it breaks reading saved data.
    setRuleType("Function of Pool Elevation");
  }

  @Deprecated
  public PoolElevation(Controller controller){
    super(controller);
    setRuleType("Function of Pool Elevation");
  }

  /**
  Constructs a PoolElevation.
  @param controller controller that uses this as a rule
  */
  public PoolElevation(OpController controller){
    super(controller);
    setRuleType("Function of Pool Elevation");
  }

  /**
  Sets the pool elevation function values.
  @param values paired values series
  */
  public void setPoolValues(PairedValues values) { _poolValues = values; }

  /**
  Gets the pool elevation function values.
  @return paired values series
  */
  public PairedValues getPoolValues() { 
    // Each call sets the unit system and the axes (elevation in, flow out) on the stored function.
    // clone() relies on this too.
    _poolValues.setUnitSystem(getUnitSystem());
    _poolValues.setParamXId(Parameter.PARAMID_ELEV);
    _poolValues.setParamYId(Parameter.PARAMID_FLOW);
    return _poolValues; 
  }

  /**
  Sets the name of the reservoir.
  @param name name of the reservoir
  */
  public void setReservoirName(String name) { _resName = name; }

  /**
  Gets the name of the reservoir.
  @return name of the reservoir
  */
  public String getReservoirName() { return _resName; }

  /*
  * Intializes the rule prior to simulation.  This method finds the
  * reservoir and its elevation time series.
  */

  public boolean initialize() {
    // Cleared first so a failed lookup on a rerun cannot leave the function from an earlier run.
    storageFunction = null;
    Element reservoir = ((RssTSLocationObject)controller.getDiversionFunction()).getSystem().findReservoir(_resName);
    if (reservoir != null) {
      if (reservoir instanceof ReservoirElement) {
        storageFunction = ((ReservoirElement)reservoir).getStorageFunction();
      }
    }
    if(storageFunction==null){
      ((RssTSLocationObject)controller.getDiversionFunction()).getSystem().printErrorMessage("PoolElevation.initialize: Failed to find storage pool");
      ((RssTSLocationObject)controller.getDiversionFunction()).getSystem().printErrorMessage("Controller: " + controller.getName());
      return false;
    }

    // The cast assumes the storage function is an RssTSLocationObject.
    elevationSeries = ((RssTSLocationObject)storageFunction).getTSContainer(VID_POOL_ELEV);

    if (elevationSeries == null) {
       ((RssTSLocationObject)controller.getDiversionFunction()).getSystem().printErrorMessage("PoolElevation.initialize: Failed to find elevation time series");
       ((RssTSLocationObject)controller.getDiversionFunction()).getSystem().printErrorMessage("Controller: " + controller.getName());
       return false;
    }

    return true;
  }

  /**
  Evaluates the release given the current time step and pool elevation.
  @param param parameter
  @param step current time step
  @param defValue default for the parameter
  @return value of the calculated rule
  */
  public double getValue(AdjustableParameter param, RunTimeStep step, double defValue) {
    // Needs initialize() to have returned true; otherwise elevationSeries is null. The series is
    // indexed by step number.
    double stage = elevationSeries.array[step.step], rel;

    rel = _poolValues.interpolateValue(stage);
    // An invalid release is only logged. It is still scaled and returned.
    if (RMAConst.isValidValue(rel) == false) {
      ((RssTSLocationObject)controller.getDiversionFunction()).getSystem().printErrorMessage("PoolElevation.getValue: invalid release calculation");
      ((RssTSLocationObject)controller.getDiversionFunction()).getSystem().printErrorMessage("Controller: " + controller.getName());
      ((RssTSLocationObject)controller.getDiversionFunction()).getSystem().printErrorMessage("Date and Time: " + step.dateTimeString());
    }

    if(useDemandScale()) return rel*getDemandScale();
    else return rel;
  }

  /**
   * Returns the field object.
   * @param field field object
   * @return field object
   */
  public Object getFieldObject(Field field) {
    try {
      // Fields this class cannot reach are handed to the superclass.
      return field.get(this);
    }
    catch(IllegalAccessException e) {
      return super.getFieldObject(field);
    }
  }

  /**
   * Sets the field object.
   * @param field object field
   * @param value value to set to the field
   * @return true if successful
   */
  public boolean setFieldObject(Field field, Object value) {
    try {
      field.set(this, value);
      return true;
    }
    catch(IllegalAccessException e) {
      return super.setFieldObject(field, value);
    }
    catch(IllegalArgumentException e) {
      return super.setFieldObject(field, value);
    }
  }

  /**
   * Writes the rule data.
   * @param out output stream
   * @return true if successful
   */
  public boolean writeData(BufferedWriter out) {
    // readData expects these keys in this form. The End line stops reading.
    String type = getRuleType();
    RMAIO.fout(out, "Controller Rule=" + type);
    RMAIO.fout(out, "Controller " + type + " Name=" + getName());
    RMAIO.fout(out, "Controller " + type + " resName=" + _resName);
    RMAIO.fout(out, "Controller " + type + " values=" + _poolValues.getData());
    RMAIO.fout(out, "Controller " + type + " End");
    RMAIO.fout(out, "");
    return true;
  }

  /**
   * Reads the rule data from an input file.
   * @param in input file
   * @return true if successful
   */
  public boolean readData(BufferedReader in) {
    String type = getRuleType();
    try {
      String line = in.readLine();
      while(line != null) {
        // Blank lines are skipped. Keys with the prefix but not listed are ignored.
        if(line.length() == 0) {
          line = in.readLine();
          continue;
        }
        if(line.indexOf("Controller " + type) >= 0) {
          String key = RMAIO.getType(line, "=");
          String pName = RMAIO.getParam(line, "=");
          if(key.equals("Controller " + type + " Name")) setName(pName);
          else if(key.equals("Controller " + type + " resName")) _resName = pName;
          else if(key.equals("Controller " + type + " values")) _poolValues.setData(pName);
          else if(key.equals("Controller " + type + " End")) break;
        }
        else break;
        line = in.readLine();
      }
      return true;
    }
    catch(IOException e){ return false; }
  }

  public PoolElevation clone() {
    PoolElevation rule = (PoolElevation)super.clone();

    // The pool values are cloned so the copy does not share them with this rule.
    rule.setPoolValues((PairedValues)this.getPoolValues().clone());
    return rule;
  }
 
}
