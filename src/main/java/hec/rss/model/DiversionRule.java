/*
 * Computes a flow limit for a diversion operation rule from one independent variable. Types 0 and
 * 1 interpolate a seasonal record by time step, while types 2, 3, 4 and 6 evaluate the variable
 * and look its value up in a seasonal paired-value table; the result is then scaled by
 * time-of-day, day-of-week and optional demand factors. The same independent variable also decides
 * which elements, state variables and time-series proxies the rule reports. initialize must run
 * before getLimitValue, since initializeCompute fails when no independent variable is set. The
 * flow-table and function-release accessors read and write one shared table object.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.data.Units;
import hec.heclib.util.doubleArrayContainer;
import hec.lang.Logger;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.model.SeasonalPairedValues;
import hec.model.SeasonalRecord;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;

public class DiversionRule extends Rule
{
    /**
     * Stored, returned and copied by clone; no computation here reads the location or its index.
     */
    String _flowLocation = "";
    int _flowLocationIndex = -1;
    public static final String FLOW = "Flow";
    IndependentVariable _independentVariable;
    /**
     * The one lookup table for getLimitValue, which both the flow-value and the function-release
     * accessors share.
     */
    private SeasonalPairedValues _seasonalPairedValues = new SeasonalPairedValues();
    /**
     * Kept in step with the table's own flag by the setters; getLimitValue reads the table's flag,
     * not this one.
     */
    private boolean _hasSeasonalVariation = false;
    /**
     * Used only to seed an empty seasonal table in getSeasonalFlowValues, starting at "01Jan".
     */
    PairedValues _flowValues = new PairedValues();
    private SeasonalRecord _seasonalRecord;
    public static final int NONE = 0;
    /**
     * Transient, so serialization skips these caches; initialize sets both to null.
     */
    private transient doubleArrayContainer cachedDoubleArray;
    private transient Vector cachedVector; 
    
    public DiversionRule()
    {
        super();
        setRuleType("Flexible Diversion Rule");
    }

    public DiversionRule(String name)
    {
        super();
        setName(name);
        setRuleType("Flexible Diversion Rule");
    }
    
    @Deprecated
    public DiversionRule(Controller controller)
    {
        super(controller);
        setRuleType("Flexible Diversion Rule"); 
    }

    public DiversionRule(OpController controller)
    {
        super(controller);
        setRuleType("Flexible Diversion Rule");  
    }
    
    /**
     * Adds the top-level parent of the element behind a model-variable independent variable. It
     * adds nothing for other variable types, for an unknown element id or for an element already
     * in the list.
     */
    public void getElementDependencies(List list)
    {
        IndependentVariable iv;
        
        if ((iv = getIndependentVariable()) == null)
            return;
        if (iv.getType() != IndependentVariable.MODEL_VARIABLE_TYPE)
            return;
        Element id = (Element)super._opController.getElementOp().getOperationsElement();
        RssSystem sys = getSystem();
        Element el;
        if ((el = sys.getElement(iv.getElementId())) == null)
            return;
        // Comparing top parents means any element under this rule's own operations element is
        // skipped, not only that element itself.
        el = el.getTopParent();
        if (el == id)
            return;
        if (!list.contains(el))
            list.add(el);        
    }
    
    /**
     * Sets the X and Y parameters to flow on each call, which overwrites the X id of -1 that
     * getFunctionRelease puts on the same object.
     */
    public SeasonalPairedValues getSeasonalFlowValues()
    {
        if (_seasonalPairedValues.size() == 0)
        {
            // Example: if the table is empty and _flowValues holds 3 pairs, those 3 pairs become a
            // single season starting "01Jan".
            if (_flowValues.size() > 0) 
            {
                _seasonalPairedValues.setData(_flowValues, "01Jan");
            }
        }
        _seasonalPairedValues.setUnitSystem(getUnitSystem());
        _seasonalPairedValues.setParamXId(Parameter.PARAMID_FLOW);
        _seasonalPairedValues.setParamYId(Parameter.PARAMID_FLOW);
        return _seasonalPairedValues;
    }

    public void setSeasonalFlowValues(SeasonalPairedValues seasonalPairedValues)
    {
        _seasonalPairedValues = seasonalPairedValues;
        // Passes the rule's seasonal flag on to the new table, so the two agree.
        if (_seasonalPairedValues != null) _seasonalPairedValues.setHasSeasonalVariation(_hasSeasonalVariation);
    }
    
    public boolean hasSeasonalVariation()
    {
        return _hasSeasonalVariation;
    }
    
    public void setHasSeasonalVariation(boolean hasSeasonalVariation)
    {
        _hasSeasonalVariation = hasSeasonalVariation;
        if (_seasonalPairedValues != null) _seasonalPairedValues.setHasSeasonalVariation(_hasSeasonalVariation);
    }
    
    public void setFunctionRelease(SeasonalPairedValues functionRelease)
    {
        // A null table is ignored and the current table stays.
        if (functionRelease == null) return;
        _seasonalPairedValues = functionRelease;
    }

    public SeasonalPairedValues getFunctionRelease()
    {
        if (_seasonalPairedValues == null) return null;
        _seasonalPairedValues.setUnitSystem(getUnitSystem());
        // The X parameter is -1 here but flow in getSeasonalFlowValues; the last getter called
        // decides the value.
        _seasonalPairedValues.setParamXId(-1);
        _seasonalPairedValues.setParamYId(Parameter.PARAMID_FLOW);
        return _seasonalPairedValues;
        
    }
    
    /**
     * Replaces the table's contents with one non-seasonal curve. If the curve's unit system is not
     * valid, it takes the rule's unit system first.
     */
    public void setFunctionRelease(PairedValues pvs)
    {
        if (!Units.isValidUnitsSystem(pvs.getUnitSystem()))
        {
            pvs.setUnitSystem(getUnitSystem());
        }
        _seasonalPairedValues.clearValues();
        _seasonalPairedValues.setData(pvs, "01Jan");
        _seasonalPairedValues.setHasSeasonalVariation(false);
    }
    
    public SeasonalRecord getSeasonalRecord()
    {
        // Refreshes the unit system, the parameter and the GMT offset on each call, so callers see
        // the rule's current settings.
        if (_seasonalRecord == null) return null;
        _seasonalRecord.setUnitSystem(getUnitSystem());
        _seasonalRecord.setParameterId(Parameter.PARAMID_FLOW);
        _seasonalRecord.setGmtOffset(getGmtOffset());
        return _seasonalRecord;
    }
    
    public void setSeasonalRecord(SeasonalRecord seasonalRecord)
    {
        _seasonalRecord = seasonalRecord;
    }

    public void setIndependentVariable(IndependentVariable independentVariable)
    {
        _independentVariable = independentVariable;
    }

    public IndependentVariable getIndependentVariable()
    {
        return _independentVariable;
    }

    /**
     * Adds the state variable that drives this rule, but only for the state-variable type and only
     * once.
     */
    public void getReferencedStateVariables(List stateVariables)
    {
        if (_independentVariable == null) return;
        if (_independentVariable.getType() != IndependentVariable.STATE_VARIABLE_TYPE)
            return;
        RssSystem sys;
        if ((sys = getSystem()) == null) return;
        StateVariable sv = sys.getStateVariable(_independentVariable.getStateVariableId());
        if (sv == null) return;
        if (!stateVariables.contains(sv))
            stateVariables.add(sv);
    }

    public void setFlowLocation(String location)
    {
        _flowLocation = location;
    }

    public String getFlowLocation()
    {
        return _flowLocation;
    }

    public void setFlowLocationIndex(int index)
    {
        _flowLocationIndex = index;
    }

    public int getFlowLocationIndex()
    {
        return _flowLocationIndex;
    }

    public boolean initialize()
    {
        // Clearing the caches first means values from an earlier run do not carry into this one.
        cachedDoubleArray = null;
        cachedVector = null;
        
        return initializeCompute();
    }

    /**
     * Checks run in order: a system exists, the base class set-up succeeds, a variable is defined,
     * and then the variable sets itself up. The first failure returns false.
     */
    public boolean initializeCompute()
    {
        RssSystem system = getSystem();
        if (system == null) return false;
        if (!super.initializeCompute()) return false;
        if (_independentVariable == null)
        {
            system.printErrorMessage("DiversionRule.initializeCompute(" + getName() + "): Function is not defined");
            return false;
        }
        boolean status = _independentVariable.initializeCompute(system, this);
        if (!status) return false;
        return true;
    }
    
    
    /**
     * The adjustable parameter and the desired release are ignored, so the result is always the
     * rule's limit for the step.
     */
    public double getValue(AdjustableParameter adjParameter, RunTimeStep rts, double desiredRelease)
    {
        return getLimitValue(rts);
    }
    
    
    /**
     * Returns negative infinity when no variable is set, when its type is not handled, or when the
     * evaluation or interpolation gives negative infinity.
     */
    public double getLimitValue(RunTimeStep rts)
    {
        double value = Double.NEGATIVE_INFINITY;
        double xVariable = value;
        if (_independentVariable == null) return xVariable;
        switch (_independentVariable.getType())
        {
        case 0:
        case 1:
            // For types 0 and 1, the limit comes straight from the seasonal record at this time
            // step.
            value = _seasonalRecord.interpolate(rts);
            break;
        case 2:
        case 3:
        case 4:
        case 6:
            xVariable = _independentVariable.evaluateTSFunction(rts);
            // Negative infinity from the evaluation is passed straight back, unscaled.
            if (xVariable == Double.NEGATIVE_INFINITY) return Double.NEGATIVE_INFINITY;
            int debugLevel = Logger.getDebugLevel("scripting");            
                
            // Other invalid values are only reported at "scripting" debug level 10, and the lookup
            // still goes ahead with them.
            if (!RMAConst.isValidValue(xVariable) && debugLevel == 10)
            {
                System.out.println(" \nState Variable: " + _independentVariable.getStateVariableName() + 
                        " is returning an invalid value of " + xVariable +
                        ", at time step " + rts.step + ".");                 
            }                
            // A seasonal table interpolates on both the date and the X value; a flat table uses
            // the X value alone.
            if (_seasonalPairedValues.hasSeasonalVariation())
                value = _seasonalPairedValues.interpolate(rts,xVariable);
            else
            {
                value = _seasonalPairedValues.interpolate(xVariable);
            }
            break;
        default:
            return Double.NEGATIVE_INFINITY;
        }
        if (value == Double.NEGATIVE_INFINITY) return Double.NEGATIVE_INFINITY;
        // Example: a time-of-day factor of 0.5 and a day-of-week factor of 0.8 give 0.4, so 100
        // becomes 40. With a demand scale of 1.5 it then becomes 60.
        double factor = getTimeOfDayFactor(rts) * getDayOfWeekFactor(rts);
        value *= factor;
        if (useDemandScale())
        {
            value *= getDemandScale();
        }
        return value;
    }

    
    public void updateTSProxyList()
    {
        super.updateTSProxyList();
        if (_independentVariable == null)
        {
            return;
        }
        TSRecordProxy tsProxy;
        // Only the time-series type needs an input proxy. It is added under the series name only
        // if none exists yet, so repeat calls do not duplicate it.
        if (_independentVariable.getType() == IndependentVariable.TIME_SERIES_TYPE)
        {
            String filename = _independentVariable.getTimeSeriesName();
            if ((tsProxy = getTSRecordProxy(filename, VID_OPRULETS_TSINPUT)) == null)
            {
                addTSRecordProxy(filename, VID_OPRULETS_TSINPUT);
            }
            return;
        }
        
    }
    
    public Vector getActiveTSRecordProxies(Vector list, int proxyType)
    {
        list = super.getActiveTSRecordProxies(list, proxyType);
        TSRecordProxy proxy;
        // Adds this rule's input proxy only for proxy type 1, and only when updateTSProxyList has
        // already registered it.
        if (proxyType == 1 && 
                _independentVariable != null && 
                _independentVariable.getType() == IndependentVariable.TIME_SERIES_TYPE &&
                (proxy = getTSRecordProxy(_independentVariable.getTimeSeriesName(), VID_OPRULETS_TSINPUT)) != null)
        {
            list.addElement(proxy);
        }
        return list;
    }
    
    public Object getFieldObject(Field field)
    {
        try
        {
            // Reflection reads the field on this object. If access from this class is refused, the
            // superclass handles the field.
            return field.get(this);
        }
        catch (IllegalAccessException e)
        {
            return super.getFieldObject(field);
        }
    }
    
    public boolean setFieldObject(Field field, Object object)
    {
        try
        {
            // IllegalArgumentException arises when the field does not belong to this object or the
            // value's type does not fit. Like refused access, it goes to the superclass.
            field.set(this, object);
            return true;
        }
        catch (IllegalAccessException e)
        {
            return super.setFieldObject(field, object);
        }
        catch (IllegalArgumentException e)
        {
            return super.setFieldObject(field, object);
        }
    }

    public Object clone()
    {
        // The copy keeps the base-class state (name, controller, multipliers) and shares the same
        // independent variable, tables and seasonal record objects with this rule. The day-of-week
        // multiplier is cloned, as its editor changes it in place.
        DiversionRule rule = (DiversionRule) super.clone();
        if (_multiplier != null)
        {
            try
            {
                // If cloning the multiplier throws, the error is ignored and the copy keeps
                // whatever multiplier super.clone gave it.
                rule._multiplier = (DayOfWeekMultiplier) _multiplier.clone();
            }
            catch (CloneNotSupportedException e)
            {
            }
        }
        // These assignments copy references, so an edit to the table or record through either rule
        // shows in both.
        rule._flowLocation = _flowLocation;
        rule._flowLocationIndex = _flowLocationIndex;
        rule._independentVariable = _independentVariable;
        rule._seasonalPairedValues = _seasonalPairedValues;
        rule._hasSeasonalVariation = _hasSeasonalVariation;
        rule._flowValues = _flowValues;
        rule._seasonalRecord = _seasonalRecord;
        return rule;
    }
}
