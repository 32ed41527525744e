/*
 * Hydropower operating rule whose energy requirement at each step comes from an input time series.
 * updateTSProxyList makes sure a proxy exists for slot VID_OPRULETS_TSINPUT. initializeCompute
 * loads that slot's array, which getEnergyReguirement then reads at each step, so
 * initializeCompute must succeed before any energy is requested. The reflection helpers let
 * reports read and write this class's fields, handing failures to the parent class.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AlternativeInputReport;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Vector;

/**
 * The PeakingPowerTsOpRule allows the user to give a
 * time series of peaking power, from which the energy
 * requirement for each time step is computed.
 *
 */
public class PeakingPowerTsOpRule extends ScheduledHydropowerOpRule
                                  implements AsciiSerializable, Serializable,
                                             Cloneable
{
  private String _parameterName = "";
  private String _inputName = "";
  /**
   * Transient, so it is not serialized; initializeCompute fills it again before each compute.
   */
  private transient doubleArrayContainer tsArray;         //Time series array


  public PeakingPowerTsOpRule() {}

  public PeakingPowerTsOpRule ( String theName )
  {
    super(theName);
  }

  public String getDisplayName()
  {
    // Combines the owning element's name with this rule's name, e.g. "Dam - Peaking"; the
    // controller and its element must already be set.
    return _controller.getElementOp().getOperationsElement().getName() + " - " +
         getName();
  }

  public void updateTSProxyList()
  {
    super.updateTSProxyList();
    // A proxy is added only when the slot has none, so repeated calls do not create duplicates.
    TSRecordProxy tsd = getTSRecordProxy(VID_OPRULETS_TSINPUT);
    if (tsd == null)
        addTSRecordProxy(VID_OPRULETS_TSINPUT);
  }

  public Vector getActiveTSRecordProxies(Vector v, int numTS)
  {
      Vector v2 = super.getActiveTSRecordProxies(v, numTS);
      // Slot VID_OPRULETS_TSINPUT's proxy is reported only when numTS is 1.
      if (numTS == 1) {
          TSRecordProxy tsd = getTSRecordProxy(VID_OPRULETS_TSINPUT);
          if (tsd != null)
              v2.addElement(tsd);
      }
      
      return v2;
  }

  public boolean initializeCompute()
  {
    tsArray = getTSContainer(VID_OPRULETS_TSINPUT);

    // Without the input series the rule reports an error and returns false before the parent's
    // initialization runs.
    if (tsArray == null)
    {
      _controller.getElementOp().getOperationsElement().getSystem().printErrorMessage("InputTSBasedOpRule.initializeCompute: Failed to load time series arrays");
      return false;
    }
    return super.initializeCompute();
  }

  protected double getEnergyReguirement(RunTimeStep time,
                                        double DEFAULT_FLOW)
  {
    // Reads the array slot at the current step index; that array was loaded in initializeCompute.
    double value = tsArray.array[time.step];

    if (useDemandScale())
      value = value * getDemandScale();
    // Multiplies the rate by the step length in hours, e.g. 100 at a 6-hour step (21600 s) gives
    // 100 × 21600 / 3600 = 600, or 300 with a demand scale of 0.5.
    double demandMwh = value * time.getTimeStepSeconds() / (60.0 * 60.0);
    return demandMwh;
  }

  public Object clone()
  {
      PeakingPowerTsOpRule opRule = (PeakingPowerTsOpRule) super.clone();
      return opRule;
  }
  
  public String getInputName() {
    return _inputName;
  }

  public void setInputName(String name) {
    _inputName = name;
  }


  // reporting //
  public Object getFieldObject( Field f ) {
      Object result = null;
      try
      {
          // Reads the field from this object by reflection; an access failure hands the field to
          // the parent class's getFieldObject.
          result = f.get( this );
      }
      catch ( IllegalAccessException e )
      {
          result = super.getFieldObject( f );
      }
      
      return result;
  }
  
  public boolean setFieldObject( Field f, Object value ) {
      try
      {
          f.set( this, value );
          return true;
      }
      catch ( IllegalAccessException e )
      {
          // Both an access failure and a value of the wrong type are handed to the parent class's
          // setFieldObject, whose result is returned.
          return super.setFieldObject( f, value );
      }
      catch ( IllegalArgumentException e )
      {
          return super.setFieldObject( f, value );
      }
  }

  public void outputReport( AlternativeInputReport report, org.jdom.Element rule ) {
      // Tags the report element with this rule's type before the parent class adds its own
      // content.
      rule.setAttribute("Rule", "HydropowerTimeSeriesRequirement");
      super.outputReport(report, rule);
  }
}
