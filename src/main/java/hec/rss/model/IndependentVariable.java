package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.io.TimeSeriesContainer;
import hec.model.ModelVariable;
import hec.model.RunTimeStep;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAConst;

/** IndependentVariable is the class that model rules use to store
 *  the rule type and the associated variable and/or time series function
 *  to drive the ruel evaluation.  Model rules may be updated or created
 *  and therefore may be edited with GUI;  diversion rules and operating rules
 *  for example.
 */
public class IndependentVariable implements AsciiSerializable, AltInputReportInfc, Cloneable {
    /** This class can represent one of the following types. Only one will be defined
     *  with the other type variables set to null, not used or not turned on. */
    /**
     * Used for a Date based rule determinant. 
     */
    public static final int DATE_TYPE = 0;
    /**
     * Used for a Date/Time based rule determinant. 
     */
    public static final int DATE_TIME_TYPE = 1;
    /**
     * Used for a Model Variable based rule determinant. 
     */
    public static final int MODEL_VARIABLE_TYPE = 2;
    /**
     *  Used for a Time Series based rule determinant. 
     */
    public static final int TIME_SERIES_TYPE = 3;
    /**
     * Used for a State Variable based rule determinant. 
     */
    public static final int STATE_VARIABLE_TYPE = 4;
    /**
     * Used for a Two Variable based rule determinant.
     */
    public static final int TWO_VARIABLE_TYPE = 5;
    /**
     * Used for a Global Variable based rule determinant.
     */
    public static final int GLOBAL_VARIABLE_TYPE = 6;

    /** Time series functions to apply to a time series, if a rule determinant
     *  is a model variable or time series.
     */
    public static final String[] TS_FUNCTION_STRINGS = {"Current Value", "Previous Value",
                                                        "Offset Value", "Period Average",
                                                        "Period Maximum", "Period Minimum"};
    /**
     * The type of time series of current type.
     */
    public static final int TS_CURRENT_TYPE = 0;
    /**
     * The type of time series of previous type.
     */
    public static final int TS_PREVIOUS_TYPE = 1;
    /**
     * The type of time series of lagged type.
     */
    public static final int TS_LAGGED_TYPE = 2;
    /**
     * The type of time series of period average type.
     */
    public static final int TS_PERAVG_TYPE = 3;
    /**
     * The type of time series of period maximum type.
     */
    public static final int TS_PERMAX_TYPE = 4;
    /**
     * The type of time series of period minimum type.
     */
    public static final int TS_PERMIN_TYPE = 5;

    /** The type of Independent Variable. */
    private int _type = DATE_TYPE;

    //  Model Variable Rules
    /** The index of the ModelVariable from the ModelVariableSet. */
    private int _modelVariableId;
    /** The index of the Element containing model variable. */
    private int _elementIndex = Integer.MIN_VALUE;
    /** The name of the proxy in TSStore where the model results are stored. */
    private String _tsproxyName = null;

    // values retrieved from TS Store.  This class expects a double array 
    // with the index equal to the timestepindex in the run.
    private transient doubleArrayContainer timeSeriesData;

    //  External Time Series Rules
    /** Name of external time series to use in rule. */
    private String _tsName = "";
    // opt function for time series.
    /** Time series function.  See TS_FUNCTION Strings */
    private int _tsOptFunctionType = TS_PREVIOUS_TYPE;
    /** Time series lag associated with the time series function. */
    private double _tsOptLag;
    /** Time series period associated with the time series function. */
    private double _tsOptPeriod;
    /** Flag determining whether a time series independent variable 
     * should be used for defining the zone (op rule only) or used 
     * for input to a rule function.
     */
    private boolean _tsOptChecked;

    /** The name of the model variable, if part of a modelvariable type. */
    private transient String modelVariableString;
    /** State Variable methods. */
    // save both in order to do a match search on names instead of id, if opset is
    // deleted and another opset is moved into the same place, resulting in
    // same id with different state variable.
    private int _stateVariableIndex;
    /**
     * The name is the fallback key in initializeVariable when the index lookup fails.
     * setStateVariable(null) resets only the index and keeps the name.
     */
    private String _stateVariableName;

    /** The index for a global variable when the independent variable is a globabl variable. */
    private int _globalVariableIndex;
    /** The name for a global variable when the independent variable is a globabl variable. */
    private String _globalVariableName;

    /** The name for when a two variable rule determinant is defined instead of a function of variable. */
    private transient String twoVariableName;
    /** The row variable for a UST Two Variable Rule Type. */
    private IndependentVariable _rowVar;
    /** The col variable for a UST Two Variable Rule Type. */
    private IndependentVariable _colVar;
    // Define interpolation type for rows and columns.
    /** The row variable interpolation type for a UST Two Variable Rule Type. */
    private String _rowVarInterpType;    
    /** The col variable interpolation type for a UST Two Variable Rule Type. */
    private String _colVarInterpType;    
    /** Array of artifical two variable values for a UST use. This is a string array
     * so it can support Lookup Variabe use with state variables.
     */
    private String[] _twoVariableColumnValues;

    /** Basic constructor. */
    public IndependentVariable() {
    }

    /** Constructor based on the type. 
     * @param type The type of independent variable. */
    public IndependentVariable(int type) {
        // The type is not validated. An unknown value falls through to the default branches, for
        // example "Function not Defined" in toString.
        _type = type;
    }

    /** Getter method for dependencies between elements and independent variables. */
    public void getElementDependencies(List<Element> dependencies, // vector of dependencies to add to
            Element element) // For which to compute dependencies
    {
        if (dependencies != null && element != null) {
            RssSystem opsys = element.getSystem();

            // Compute the dependencies for operating rules.
            if (getType() == MODEL_VARIABLE_TYPE) {
                Element dependentElement;
                Element dependentTop;
                if ((dependentElement = opsys.getElement(getElementId())) != null) {
                    if ((dependentTop = dependentElement.getTopParent()) != element) {
                        // If not already there,  add element to dependencies.
                        if (!dependencies.contains(dependentTop)) {
                            dependencies.add(dependentTop);
                        }
                    }
                }
            }
            else if (getType() == IndependentVariable.TWO_VARIABLE_TYPE) {
                Element dependentElement;
                Element dependentTop;
                // Row and column lookups go through getRowVariable and getColVariable, which never
                // return null, so no null check is needed before reading the element id.
                if ((dependentElement = opsys.getElement(getRowVariable().getElementId())) != null) {
                    if ((dependentTop = dependentElement.getTopParent()) != element) {
                        // If not already there,  add element to dependencies.
                        if (!dependencies.contains(dependentTop)) {
                            dependencies.add(dependentTop);
                        }
                    }
                }
                if ((dependentElement = opsys.getElement(getColVariable().getElementId())) != null) {
                    if ((dependentTop = dependentElement.getTopParent()) != element) {
                        // If not already there,  add element to dependencies.
                        if (!dependencies.contains(dependentTop)) {
                            dependencies.add(dependentTop);
                        }
                    }
                }
            }
        }
    }

    // get double array, and apply the function.
    public double evaluateTSFunction(RunTimeStep runTime) {
        // timeSeriesData is only set by initializeVariable. Before a run is initialized, or when
        // loading found nothing, every evaluation returns NEGATIVE_INFINITY.
        if (timeSeriesData == null) {
            return Double.NEGATIVE_INFINITY;
        } else {
            return evaluateTSFunction(runTime, timeSeriesData.array);
        }
    }

    /** This method is to be used to calculate the time series 1 or 2 variables value from a param
     *  time series, used in a TWO_VARIABLE_TYPE
     */
    public double evaluateTSFunction(RunTimeStep runTime, double[] values) {
        if (runTime != null && values != null) {
            // A step past the end of the data gives NEGATIVE_INFINITY. That is the same value
            // returned for null input, missing data and unknown function types, so callers cannot
            // tell these cases apart.
            if (runTime.step >= values.length) {
                return Double.NEGATIVE_INFINITY;
            }

            // When the zone flag is set, the function is forced to current value, and the forced
            // type is stored in the field. Later calls, getTimeSeriesFunction and the report all
            // see "Current Value" from then on.
            if (_tsOptChecked) {
                _tsOptFunctionType = TS_CURRENT_TYPE;
            }
            // convert hours to steps. Values need to be positive.  If negative
            // will look into future steps.
            int lagSteps = 0;
            // The TS_* indices are ordered so that lagged and every period function use a lag.
            // Current and previous keep lagSteps at 0. Reordering the constants changes which
            // functions get a lag. Example: a 6 hr lag with a 3600 s step gives 6 steps. A 1.5 hr
            // lag truncates to 1 step.
            if (_tsOptFunctionType >= TS_LAGGED_TYPE) {
                // convert lag hours to time step lag.
                double d = (3600.0 * _tsOptLag) / runTime.getTimeStepSeconds();
                lagSteps = (int) d;
            }

            //  convert period in hours to time steps
            int periodSteps = 1;
            // Only the period functions read the period. A period shorter than one time step still
            // covers one step, so the average below never divides by zero. Example: a 24 hr period
            // with a 3600 s step gives 24 steps. A 0.5 hr period gives 1.
            if (_tsOptFunctionType >= TS_PERAVG_TYPE) {
                // calc number of time steps per period
                double d = (3600.0 * _tsOptPeriod) / runTime.getTimeStepSeconds();
                periodSteps = (int) d;
                if (periodSteps <= 0) {
                    periodSteps = 1;
                }
            }

            // get max index of timeserise
            int maxI = runTime.getTotalNumSteps();

            // find first non-missing time series value and go backwards if current lag value is missing. 
            int curlastI = runTime.step - lagSteps;
            if (curlastI < 0) {
                curlastI = 0;
            }
            if (curlastI > maxI) {
                curlastI = maxI;
            }
            while (curlastI > 0 && !RMAConst.isValidValue(values[curlastI])) {
                curlastI--;
            }

            switch (_tsOptFunctionType) {
                case TS_CURRENT_TYPE: {
                    // The current value is read directly at the step, with no fallback for a
                    // missing value and no lag.
                    return values[runTime.step];
                }
                case TS_PREVIOUS_TYPE: {
                    // Previous is one step back, clamped to 0 at the first step and to the last
                    // valid index. Because lagSteps is 0 here, curlastI starts at the current
                    // step.
                    int I = runTime.step - 1;
                    if (I < 0) {
                        I = 0;
                    }
                    if (I > curlastI) {
                        I = curlastI;
                    }
                    return values[I];
                }
                case TS_LAGGED_TYPE: {
                    int I = runTime.step - lagSteps;
                    if (I < 0) {
                        I = 0;
                    }
                    if (I > curlastI) {
                        I = curlastI;
                    }
                    return values[I];
                }
                // Example: at step 10 with lag 2 and period 3, the indices 8, 7 and 6 are summed
                // and divided by 3. Near the start, negative indices clamp to 0, so values[0] is
                // counted more than once.
                case TS_PERAVG_TYPE: {
                    // periodSteps array index should be backwards from current time series index.
                    double sum = 0.0;
                    for (int perI = 0; perI < periodSteps; perI++) {
                        int I = runTime.step - (lagSteps + perI);
                        if (I < 0) {
                            I = 0;
                        }
                        if (I > curlastI) {
                            I = curlastI;
                        }
                        sum += values[I];
                    }
                    double ave = sum / (double) periodSteps;
                    return ave;
                }
                case TS_PERMAX_TYPE: {
                    // periodSteps array index should be backwards from current time series index.
                    double max = -Double.MAX_VALUE;
                    for (int perI = 0; perI < periodSteps; perI++) {
                        int I = runTime.step - (lagSteps + perI);
                        // return first value if index goes before 0.
                        if (I < 0) {
                            I = 0;
                        }
                        if (I > curlastI) {
                            I = curlastI;
                        }

                        if (max < values[I]) {
                            max = values[I];
                        }
                    }
                    // check if max never set.
                    if (max == -Double.MAX_VALUE) {
                        max = Double.NEGATIVE_INFINITY;
                    }
                    return max;
                }
                case TS_PERMIN_TYPE: {
                    // periodSteps array index should be backwards from current time series index.
                    double min = Double.MAX_VALUE;
                    for (int perI = 0; perI < periodSteps; perI++) {
                        int I = runTime.step - (lagSteps + perI);
                        // return first value if index goes before 0.
                        if (I < 0) {
                            I = 0;
                        }
                        if (I > curlastI) {
                            I = curlastI;
                        }

                        if (min > values[I]) {
                            min = values[I];
                        }
                    }
                    // check if min never set.
                    if (min == Double.MAX_VALUE) {
                        min = Double.NEGATIVE_INFINITY;
                    }
                    return min;
                }
                default: {
                    return Double.NEGATIVE_INFINITY;
                }
            }	//end switch
        }
        return Double.NEGATIVE_INFINITY;
    }

    /** When a run starts, load necessary data into the independent variable */
    public boolean initializeCompute(RssSystem orss, RssTSLocationObject compute) {
        IndependentVariable iv;
        // For a two-variable rule this variable holds no data itself. The row and column variables
        // each load their own series.
        if (getType() == IndependentVariable.TWO_VARIABLE_TYPE) {
            // UST - Column and Row variables. 
            if ((iv = getRowVariable()) != null) {
                initializeVariable(iv, orss, compute);
            }
            if ((iv = getColVariable()) != null) {
                initializeVariable(iv, orss, compute);
            }
            return true;
        }
        return initializeVariable(this, orss, compute);
    }

    /** Load data inot independent variables ahead of run time. */
    public static boolean initializeVariable(IndependentVariable var, RssSystem orss, RssTSLocationObject compute) {
        TSRecordProxy proxy;
        switch (var.getType()) {
            case IndependentVariable.MODEL_VARIABLE_TYPE: {
                // get time series for the variable
                proxy = orss.getTSRecordProxy(var.getTSProxyName(), var.getModelVariableId());
                // A missing proxy is an error only when the compute type is 0. For other compute
                // types the variable is left without data and evaluates to NEGATIVE_INFINITY.
                if (proxy == null && (orss.getComputeType() == 0)) {
                    orss.printErrorMessage("IndependentVariable.initializeCompute(Type=MODEL_VARIABLE_TYPE ): failed to find TSRecordProxy");
                    return false;
                }
                if (proxy != null) {
                    // This keeps the container itself, not a copy, so the values track whatever
                    // the proxy holds.
                    var.timeSeriesData = proxy.getTSContainer();
                }
                if (var.timeSeriesData == null && (orss.getComputeType() == 0)) {
                    orss.printErrorMessage("IndependentVariable.initializeCompute(Type=MODEL_VARIABLE_TYPE ): failed to find Model Variable Time Series");
                    return false;
                }
                break;
            }
            case IndependentVariable.TIME_SERIES_TYPE: {
                // get time series for the variable
                String tsname = var.getTimeSeriesName();
                if (tsname == null) {
                    orss.printErrorMessage("IndependentVariable.initializeCompute:(Type=TIME_SERIES_TYPE ) external time series name is null");
                    return false;
                }
                boolean isOpSet = (compute instanceof OpSet);
                // The second argument to getTSContainer is passed through as given. A null result
                // always fails, whatever the compute type.
                var.timeSeriesData = compute.getTSContainer(tsname, RssModelVariableConstants.VID_OPRULETS_TSINPUT);
                if (var.timeSeriesData == null) {
                    orss.printErrorMessage("IndependentVariable.initializeCompute:(Type=TIME_SERIES_TYPE) failed to find Time Series");
                    return false;
                }
                break;
            }
            case IndependentVariable.STATE_VARIABLE_TYPE: {
                // get time series for the variable
                StateVariable stateVar = orss.getStateVariable(var.getStateVariableId());
                // look up by index
                if (stateVar == null) {
                    // if fails, then look up by name
                    stateVar = orss.getStateVariable(var.getStateVariableName());
                }
                if (stateVar == null) {
                    orss.printErrorMessage("IndependentVariable.initializeCompute:(Type=STATE_VARIABLE_TYPE) failed to find State Variable => " + var.getStateVariableName());
                    return false;
                }

                // The state variable is treated as an RssTSLocationObject to read its series.
                // Missing data is an error only when the compute type is 0.
                var.timeSeriesData = ((RssTSLocationObject) stateVar).getTSContainer(RssModelVariableConstants.VID_STATE_VAR);
                if (var.timeSeriesData == null && (orss.getComputeType() == 0)) {
                    orss.printErrorMessage("IndependentVariable.initializeCompute:(Type=STATE_VARIABLE_TYP) failed to find State Variable Time Series  State Variable => " + stateVar.getName());
                    return false;
                }
                break;
            }
            case GLOBAL_VARIABLE_TYPE: {
                // The lookup tries the stored index first and falls back to the name. Only time
                // series global variables can drive a rule; any other kind, or no match, fails
                // initialization.
                Object gVarObj = orss.getGlobalVariable(var.getGlobalVariableId());
                // look up by index
                if (gVarObj == null) {
                    // if fails, then look up by name
                    gVarObj = orss.getGlobalVariable(var.getGlobalVariableName());
                }

                if(gVarObj instanceof TimeSeriesGlobalVariable == false){
                    orss.printErrorMessage("IndependentVariable.initializeCompute:(Type=GLOBAL_VARIABLE_TYPE) failed to find Time Series Global Variable => " + var.getGlobalVariableName());                
                    return false;
                }        
                else
                {
                    TimeSeriesGlobalVariable gVar = ((TimeSeriesGlobalVariable)gVarObj);
                    TimeSeriesContainer globalVariableTSC = gVar.getTimeSeriesContainer();
                    if(globalVariableTSC == null){
                        orss.printErrorMessage("IndependentVariable.initializeCompute:(Type=GLOBAL_VARIABLE_TYPE) failed to find Globat Variable Time Series  Global Variable => " + gVar.getName());
                        return false;
                    }
                    // The global variable's values array is wrapped, so the evaluated index is the
                    // array position in that container.
                    var.timeSeriesData = new doubleArrayContainer(globalVariableTSC.values);
                    if (var.timeSeriesData == null && (orss.getComputeType() == 0)) {
                        orss.printErrorMessage("IndependentVariable.initializeCompute:(Type=GLOBAL_VARIABLE_TYPE) failed to find Globat Variable Time Series values  Global Variable => " + gVar.getName());
                        return false;
                    }
                }
                break;
            }
            default: {
            	break;
            }
        }	//end switch.
        return true;
    }

    /** Getter method for the TS Proxy name */
    public String getTSProxyName() {
        return _tsproxyName;
    }

    /** Getter method for model variable element ids for an independent variable
     *  That are Model Variable Types or contain 2 model var types.
     */
    public int[] getModelVariableElementIds() {
        // For a two-variable type, _rowVar and _colVar are read directly, so both must be set
        // before this is called. The result has zero, one or two entries in row then column order,
        // and duplicates are kept.
        List<Integer> elList = new ArrayList<Integer>();
        if (_type == IndependentVariable.TWO_VARIABLE_TYPE) {
            if (_rowVar.getType() == IndependentVariable.MODEL_VARIABLE_TYPE) {
                elList.add(_rowVar.getElementId());
            }
            if (_colVar.getType() == IndependentVariable.MODEL_VARIABLE_TYPE) {
                elList.add(_colVar.getElementId());
            }
        } else if (_type == IndependentVariable.MODEL_VARIABLE_TYPE) {
            elList.add(getElementId());
        }

        int[] out = new int[elList.size()];
        for (int I = 0; I < out.length; I++) {
            out[I] = elList.get(I);
        }
        return out;
    }

    /** Setter methods for creating an independent variable based on a model variable. */
    public void setModalVariableInfo(TSRecordProxy proxy, Element eri, ModelVariable modVar) {
        if (_type != MODEL_VARIABLE_TYPE) {
            throw (new IllegalStateException("Can only set ModelVariable Information for ModelVariable Type"));
        }
        // A null proxy keeps the previous proxy name. A null element or model variable stores -1.
        if (proxy != null) {
            _tsproxyName = proxy.getName();
        }
        if (eri != null) {
            _elementIndex = eri.getIndex();
        } else {
            _elementIndex = -1;
        }
        if (modVar != null) {
            _modelVariableId = modVar.getType();
        } else {
            _modelVariableId = -1;
        }
    }

    /** Setter methods for creating an independent variable based on a model variable.*/
    void setModalVariableInfo(String proxyName, int nodeId, ModelVariable modVar) {
        if (_type != MODEL_VARIABLE_TYPE) {
            throw (new IllegalStateException("Can only set ModelVariable Information for ModelVariable Type"));
        }
        _tsproxyName = proxyName;
        _elementIndex = nodeId;
        _modelVariableId = modVar.getType();
    }

    /** Setter method for setting external time series independent variables. */
    public void setTimeSeriesName(String tsName) {
        if (_type != TIME_SERIES_TYPE) {
            throw (new IllegalStateException("Can only set TimeSeries Name for TimeSeries Type"));
        }
        _tsName = tsName;
    }

    /** Setter method for time series based options of a time series independent variables. */
    public void setTimeSeriesOptions(int tsOptFunction, double timeSeriesLag, double timeSeriesPeriod) {
        // Date and two-variable types carry no time series options, so setting them there throws.
        if (_type != MODEL_VARIABLE_TYPE && _type != TIME_SERIES_TYPE
                && _type != STATE_VARIABLE_TYPE
                && _type != GLOBAL_VARIABLE_TYPE) {
            throw (new IllegalStateException("Can only set TimeSeries Options for ModelVariable,"
                    + " TimeSeries, State Variable or Global Variable Types."
                    + " Current Type is " + _type));
        }
        // The function index is not range checked. getTimeSeriesFunction indexes
        // TS_FUNCTION_STRINGS with it, so it must stay within 0 to 5.
        _tsOptFunctionType = tsOptFunction;
        _tsOptLag = timeSeriesLag;
        _tsOptPeriod = timeSeriesPeriod;
    }

    /**
     * Setter method for setting values to zone geometry type and time series variable.
     * @param tsOptChecked the value that the checkbox is set to.
     */
    public void setTimeSeriesOptions(boolean tsOptChecked) {
        if (_type != MODEL_VARIABLE_TYPE && _type != TIME_SERIES_TYPE
                && _type != STATE_VARIABLE_TYPE
                && _type != GLOBAL_VARIABLE_TYPE) {
            throw (new IllegalStateException("Can only set TimeSeries Options for ModelVariable,"
                    + " TimeSeries, State Variable or Global Variable Types."
                    + " Current Type is " + _type));
        }
        _tsOptChecked = tsOptChecked;
    }

    /** Getter method for the name of an external time series as an independent variable. */
    public String getTimeSeriesName() {
        return _tsName;
    }

    /** Getter method for the name of the time series function for a time series independent variable. */
    public String getTimeSeriesFunction() {
        // This throws ArrayIndexOutOfBoundsException if the stored function index is outside the
        // string table.
        return TS_FUNCTION_STRINGS[_tsOptFunctionType];
    }

    /**Getter method for the time series function lag. */
    public double getTimeSeriesLag() {
        return _tsOptLag;
    }

    //	user sees negative value, internal value is positive.
    /**Getter method for the time series function lag for display to user. */
    public double getDisplayOnlyTimeSeriesLag() {
        // The stored lag is positive for past steps. Text shown to the user uses the negated
        // value, so a 2 hr lag displays as -2.0 hr offset.
        return -1.0 * _tsOptLag;
    }

    /**Setter method for the time series function lag. */
    public void setTimeSeriesLag(double timeSeriesLag) {
        _tsOptLag = timeSeriesLag;
    }

    /**Getter method for the time series function period. */
    public double getTimeSeriesPeriod() {
        return _tsOptPeriod;
    }

    /**Setter method for the time series function period. */
    public void setTimeSeriesPeriod(double timeSeriesPeriod) {
        _tsOptPeriod = timeSeriesPeriod;
    }

    /**Getter method for the type of an independent variable. */
    public int getType() {
        return _type;
    }

    /**Getter method for the node id of an element an independent variable is associated with. */
    public int getElementId() {
        return _elementIndex;
    }

    /**Getter method for the model variables id an independent variable is associated with. */
    public int getModelVariableId() {
        return _modelVariableId;
    }

    /**Getter method for the model variable an independent variable is associated with. */
    public ModelVariable getModelVariable() {
        return RssModelVariableSet.getModelVariable(_modelVariableId);
    }

    /**Getter method for the state variable index an independent variable is associated with. */
    public int getStateVariableId() {
        return _stateVariableIndex;
    }

    /**Getter method for the state variable name an independent variable is associated with. */
    public String getStateVariableName() {
        return _stateVariableName;
    }

    /**Getter method for the global variable index an independent variable is associated with. */
    public int getGlobalVariableId() {
        return _globalVariableIndex;
    }

    /**Getter method for the global variable name an independent variable is associated with. */
    public String getGlobalVariableName() {
        return _globalVariableName;
    }

    /**Getter method for the 2 variable names an independent variable contains. */
    public String getTwoVariableName() {
        // if one of the two variables is null, return null. Otherwise both must be non-null.
        if (_rowVar != null && _colVar != null) {
            // The cached name is built lazily and is not refreshed if the row or column variable
            // is later renamed.
            if (twoVariableName == null) {
                twoVariableName = _rowVar.toString() + " -vs- " + _colVar.toString();
            }
            return twoVariableName;
        } else {
            return null;
        }
    }

    /** Setter method for the state variable for an independent variable. */
    public void setStateVariable(StateVariable stateVar) {
        if (_type != STATE_VARIABLE_TYPE) {
            throw (new IllegalStateException("Can only set StateVariable Information for StateVariable Type"));
        }
        // A null state variable sets the index to -1 and leaves the previous name in place, so the
        // name fallback can still find it.
        if (stateVar == null) {
            _stateVariableIndex = -1;
        } else {
            _stateVariableIndex = stateVar.getIndex();
            _stateVariableName = stateVar.getName();
        }
    }

    /** Setter method for the global variable for an independent variable. */
    public void setGlobalVariable(GlobalVariable globalVar) {
        if (_type != GLOBAL_VARIABLE_TYPE) {
            throw (new IllegalStateException("Can only set GlobalVariable Information for GlobalVariable Type"));
        }
        // A null global variable sets the index to -1 and keeps the previous name.
        if (globalVar == null) {
            _globalVariableIndex = -1;
        } else {
            _globalVariableIndex = globalVar.getIndex();
            _globalVariableName = globalVar.getName();
        }
    }

    /** Setter method for the row and col variables an independent variable contains. */
    public void setTwoVariableRule(IndependentVariable rowVar, IndependentVariable colVar) {
        if (_type != TWO_VARIABLE_TYPE) {
            throw (new IllegalStateException("Can only set Two Variable Rule Information for TwoVariableRule Type"));
        }
        // If either side is null, nothing changes and no error is raised. Both variables are
        // replaced together or not at all.
        if (rowVar == null || colVar == null) {
            return;
        }
        _rowVar = rowVar;
        _colVar = colVar;
        // The combined name is cached here. Because the field is transient, getTwoVariableName
        // rebuilds it on first use after deserialization.
        twoVariableName = _rowVar.toString() + " -vs- " + _colVar.toString();

    }

    /** Getter method for the row variable an independent variable contains. */
    public IndependentVariable getRowVariable() {
        if (_type != TWO_VARIABLE_TYPE) {
            throw (new IllegalStateException("Can only set Two Variable Rule Information for TwoVariableRule Type"));
        }
        // if col or row vars are null create new.
        if (_rowVar == null) {
            // A missing row variable yields a new date-type instance that is not stored, so
            // changes made to it are lost. Call setTwoVariableRule to keep a variable.
            return new IndependentVariable();
        }
        return _rowVar;
    }

    /** Getter method for the col variable an independent variable contains. */
    public IndependentVariable getColVariable() {
        if (_type != TWO_VARIABLE_TYPE) {
            throw (new IllegalStateException("Can only set Two Variable Rule Information for TwoVariableRule Type"));
        }
        // if col or row vars are null create new.
        if (_colVar == null) {
            // A missing column variable yields a new, unstored model-variable instance. This
            // default type differs from the row default.
            return new IndependentVariable(IndependentVariable.MODEL_VARIABLE_TYPE);
        }
        return _colVar;
    }

    /** Method for determining the equality to another independent variable. */
    public boolean areTheSame(IndependentVariable var) {
        if (var == null) {
            return false;
        }

        if (_type == IndependentVariable.MODEL_VARIABLE_TYPE && // check both type are model variable
                _type == var.getType()) {
            // verify pararmID and element ID are the same.
            if (getModelVariable().getParamId() != var.getModelVariable().getParamId()
                    || getElementId() != var.getElementId()) {
                return false;
            }
        } else if (_type == IndependentVariable.TIME_SERIES_TYPE && // check both type are time series
                _type == var.getType()) {
            // time series names must be the same.
            if (!_tsName.equals(var.getTimeSeriesName())) {
                return false;
            }
        }
        else if (_type == IndependentVariable.STATE_VARIABLE_TYPE) {
            if (!getStateVariableName().equals(var.getStateVariableName())) {
                return false;
            }
        } else if (_type == IndependentVariable.GLOBAL_VARIABLE_TYPE) {
            if (!getGlobalVariableName().equals(var.getGlobalVariableName())) {
                return false;
            }
        } else if (_type == var.getType()) {
            return true;
        } else {
            return false;
        }
        return true;
    }

    /** Method for determining the time series options. */
    public boolean timeSeriesOptionsAreTheSame(IndependentVariable var) {
        if (var == null) {
            return false;
        }
        // Lag and period use exact double equality, so values that differ only by rounding are
        // treated as different options.
        if (var.getTimeSeriesLag() != getTimeSeriesLag()) {
            return false;
        }
        if (!var.getTimeSeriesFunction().equals(getTimeSeriesFunction())) {
            return false;
        }
        if (var.getTimeSeriesPeriod() != getTimeSeriesPeriod()) {
            return false;
        }
        return true;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException cne) {
            // This only happens if Cloneable were removed from the class, and then null is
            // returned instead of a copy.
            System.out.println("IndependentVariable.clone: Exception in clone() " + cne);
            return null;
        }
    }

    public String buildFunctionOfString(ReleaseFuncOpRule functionRule){
    	int type = getType();
        if (type == IndependentVariable.DATE_TYPE) {
            return "Date";
        } else if (type == IndependentVariable.DATE_TIME_TYPE) {
            return "Date and Time";
        } else if(!(type == IndependentVariable.TIME_SERIES_TYPE
                 || type == IndependentVariable.MODEL_VARIABLE_TYPE 
                 || type == IndependentVariable.STATE_VARIABLE_TYPE 
                 || type == IndependentVariable.GLOBAL_VARIABLE_TYPE)){
        	return "Function Not Defined";
        }
        
        StringBuffer text = new StringBuffer();

        // external time series name.
        if (type == IndependentVariable.TIME_SERIES_TYPE) {
            text.append(getTimeSeriesName());
            //check if time series variable is check 
            if (_tsOptChecked) {
                return text.toString();
            }
        } else if (type == IndependentVariable.MODEL_VARIABLE_TYPE) {
            String proxyAlias = "";
            // use "name_to_use" field value verses tspname field
            if(functionRule != null && ((OpRule)functionRule).getRssSystem() != null){
                RssSystem system = ((OpRule)functionRule).getRssSystem();
                proxyAlias = system.getNameForKeyString(getTSProxyName());
            }

            text.append(proxyAlias);

            text.append(" " + getModelVariable().getName());
        } else if (type == IndependentVariable.STATE_VARIABLE_TYPE) {
            // The state and global branches dereference functionRule without a null check, so a
            // rule with a system is required for these types.
            StateVariable var = ((OpRule)functionRule).getRssSystem().getStateVariable(_stateVariableIndex);
            if (var != null) {
                text.append(var.getName());
            } else {
                text.append(_stateVariableName);
            }
        } else {
            Object gVarObj = ((OpRule)functionRule).getRssSystem().getGlobalVariable(_globalVariableIndex);
            if (gVarObj != null) {
                text.append(((GlobalVariable)gVarObj).getName());
            } else {
                text.append(_globalVariableName);
            }
        }
        // now add time series function part to string.
        String fType = getTimeSeriesFunction();
        text.append(", " + fType);
        // The offset and period suffixes come from the function's display string, so renaming
        // entries in TS_FUNCTION_STRINGS changes which suffixes appear.
        if (fType != null && (fType.indexOf("Lagged") >= 0 || fType.indexOf("Period") >= 0)) {
            text.append(", " + getDisplayOnlyTimeSeriesLag() + " hr offset");
        }
        if (fType != null && (fType.indexOf("Period") >= 0)) {
            text.append(", " + getTimeSeriesPeriod() + " hr period");
        }
        return text.toString();
    }
    
    /**Method for build describing string for diversion rules.*/
    public String buildFunctionOfString(DiversionRule functionRule) {
        // if this independent variable is a dependent variable, then
        // need to build string as <name> <function>
        // i.e. - TS_Time_Series_1, Current Value
        // i.e. - Lagged Time Series , 1 hr offset
        // i.e. - Period Time Series , 2 hr offset, 1 hr period
        // i.e. - External Time Series 1, Period Average, 1 hr offset, 2 hr period

        //	determine other independent variable or time series function

        // this needs to implemented at two levels
        // 1 - in rule for listing in rule table
        // 2 - in independent variable

        int type = getType();
        if (type == IndependentVariable.DATE_TYPE) {
            return "Date";
        } else if (type == IndependentVariable.DATE_TIME_TYPE) {
            return "Date and Time";
        } else if(!(type == IndependentVariable.TIME_SERIES_TYPE
                 || type == IndependentVariable.MODEL_VARIABLE_TYPE 
                 || type == IndependentVariable.STATE_VARIABLE_TYPE 
                 || type == IndependentVariable.GLOBAL_VARIABLE_TYPE)){
        	return "Function Not Defined";
        	
        }
        
        StringBuffer text = new StringBuffer();

        // external time series name.
        if (type == IndependentVariable.TIME_SERIES_TYPE) {
            text.append(getTimeSeriesName());
        } else if (type == IndependentVariable.MODEL_VARIABLE_TYPE) {
            String proxyAlias = "";
            // use "name_to_use" field value verses tspname field
            if(functionRule != null && ((RssTSLocationObject)functionRule).getSystem() != null){
                RssSystem system = ((RssTSLocationObject)functionRule).getSystem();
                proxyAlias = system.getNameForKeyString(getTSProxyName());
            }

            text.append(proxyAlias);

            text.append(" " + getModelVariable().getName());
        } else if (type == IndependentVariable.STATE_VARIABLE_TYPE) {
            // The state and global branches need a non-null functionRule with a system. The stored
            // name is used when the index no longer resolves.
            StateVariable var = ((RssTSLocationObject)functionRule).getSystem().getStateVariable(_stateVariableIndex);
            if (var != null) {
                text.append(var.getName());
            } else {
                text.append(_stateVariableName);
            }
        } else {
            Object gVarObj = ((RssTSLocationObject)functionRule).getSystem().getGlobalVariable(_globalVariableIndex);
            if (gVarObj != null) {
                text.append(((GlobalVariable)gVarObj).getName());
            } else {
                text.append(_globalVariableName);
            }
        }
        // now add time series function part to string.
        String fType = getTimeSeriesFunction();
        text.append(", " + fType);
        if (fType != null && (fType.indexOf("Lagged") >= 0 || fType.indexOf("Period") >= 0)) {
            text.append(", " + getDisplayOnlyTimeSeriesLag() + " hr offset");
        }
        if (fType != null && (fType.indexOf("Period") >= 0)) {
            text.append(", " + getTimeSeriesPeriod() + " hr period");
        }
        return text.toString();
    }

    /**
     * Method for build describing string for StorageZones.
     * @param storageZone Storage zone of this independent variable
     * @return String that is the proper name of the independent variable
     */
    public String buildFunctionOfString(StorageZone storageZone) {
        // if this independent variable is a dependent variable, then
        // need to build string as <name> <function>
        // i.e. - TS_Time_Series_1, Current Value
        // i.e. - Lagged Time Series , 1 hr offset
        // i.e. - Period Time Series , 2 hr offset, 1 hr period
        // i.e. - External Time Series 1, Period Average, 1 hr offset, 2 hr period

        //	determine other independent variable or time series function

        // this needs to implemented at two levels
        // 1 - in rule for listing in rule table
        // 2 - in independent variable

        int type = getType();
        if (type == IndependentVariable.DATE_TYPE) {
            return "Date";
        } else if (type == IndependentVariable.DATE_TIME_TYPE) {
            return "Date and Time";
        } else if (!(type == IndependentVariable.TIME_SERIES_TYPE
                || type == IndependentVariable.MODEL_VARIABLE_TYPE
                || type == IndependentVariable.STATE_VARIABLE_TYPE
                || type == IndependentVariable.GLOBAL_VARIABLE_TYPE
                || type == IndependentVariable.TWO_VARIABLE_TYPE)) {
            return "Function Not Defined";
        }

        StringBuffer text = new StringBuffer();

        // external time series name.
        if (type == IndependentVariable.TIME_SERIES_TYPE) {
            String varName = getTimeSeriesName();
            // getTimeSeriesName must be non-null here. An empty name shows a placeholder and later
            // suppresses the function suffix.
            if (!varName.isEmpty()) {
                text.append(varName);
                //check if time series variable is check 
                if (_tsOptChecked) {
                    return text.toString();
                }
            } else {
                text.append("External Variable");
            }
        } else if (type == IndependentVariable.TWO_VARIABLE_TYPE) {
            // Two-variable text is the cached combined name, which is null until both variables
            // are set, and no function suffix is added.
            if (getRowVariable() != null
                    && getColVariable() != null) {
                // Two Variable support
                text.append(getTwoVariableName());
            }
        } else if (type == IndependentVariable.MODEL_VARIABLE_TYPE) {
            String proxyAlias = "";
            // use "name_to_use" field value verses tspname field
            if (storageZone != null && storageZone.getSystem() != null) {
                RssSystem system = storageZone.getSystem();
                proxyAlias = system.getNameForKeyString(getTSProxyName());
            }

            text.append(proxyAlias);

            text.append(" " + getModelVariable().getName());
        } else if (type == IndependentVariable.STATE_VARIABLE_TYPE) {
            // storageZone must be non-null with a system for the state and global branches. Only
            // the model-variable branch checks it.
            StateVariable var = storageZone.getSystem().getStateVariable(_stateVariableIndex);
            if (var != null) {
                text.append(var.getName());
            } else {
                text.append(_stateVariableName);
            }
        } else {
            Object gVarObj = storageZone.getSystem().getGlobalVariable(_globalVariableIndex);
            if (gVarObj != null) {
                text.append(((GlobalVariable) gVarObj).getName());
            } else {
                text.append(_globalVariableName);
            }
        }
        // now add time series function part to string.
        String fType;
        // The function suffix is skipped for two-variable types and for an unnamed external
        // series.
        if ((fType = getTimeSeriesFunction()) != null && type != IndependentVariable.TIME_SERIES_TYPE && type != IndependentVariable.TWO_VARIABLE_TYPE) {
            text.append(", " + fType);
        } else if (fType != null && type == IndependentVariable.TIME_SERIES_TYPE && (!getTimeSeriesName().isEmpty())) {
            text.append(", " + fType);
        }
        if (fType != null && (fType.indexOf("Lagged") >= 0 || fType.indexOf("Period") >= 0)) {
            text.append(", " + getDisplayOnlyTimeSeriesLag() + " hr offset");
        }
        if (fType != null && (fType.indexOf("Period") >= 0)) {
            text.append(", " + getTimeSeriesPeriod() + " hr period");
        }
        return text.toString();
    }

    /**
     * Method for build describing string for StorageZones.
     * @param system System that is holding the information for this independent variable
     * @return String that is the proper name of the independent variable
     */
    public String buildFunctionOfString(RssSystem system) {
        // if this independent variable is a dependent variable, then
        // need to build string as <name> <function>
        // i.e. - TS_Time_Series_1, Current Value
        // i.e. - Lagged Time Series , 1 hr offset
        // i.e. - Period Time Series , 2 hr offset, 1 hr period
        // i.e. - External Time Series 1, Period Average, 1 hr offset, 2 hr period

        //	determine other independent variable or time series function

        // this needs to implemented at two levels
        // 1 - in rule for listing in rule table
        // 2 - in independent variable

        int type = getType();
        if (type == IndependentVariable.DATE_TYPE) {
            return "Date";
        } else if (type == IndependentVariable.DATE_TIME_TYPE) {
            return "Date and Time";
        } else if (!(type == IndependentVariable.TIME_SERIES_TYPE
                || type == IndependentVariable.MODEL_VARIABLE_TYPE
                || type == IndependentVariable.STATE_VARIABLE_TYPE
                || type == IndependentVariable.GLOBAL_VARIABLE_TYPE
                || type == IndependentVariable.TWO_VARIABLE_TYPE)) {
            return "Function Not Defined";
        }

        StringBuffer text = new StringBuffer();

        // external time series name.
        if (type == IndependentVariable.TIME_SERIES_TYPE) {
            String varName = getTimeSeriesName();
            if (!varName.isEmpty()) {
                text.append(varName);
                //check if time series variable is check
                if (_tsOptChecked) {
                    return text.toString();
                }
            } else {
                text.append("External Variable");
            }
        } else if (type == IndependentVariable.TWO_VARIABLE_TYPE) {
            if (getRowVariable() != null
                    && getColVariable() != null )
            {
                // Two Variable support
                text.append(getTwoVariableName());
            }
        } else if (type == IndependentVariable.MODEL_VARIABLE_TYPE) {
            String proxyAlias = "";
            // use "name_to_use" field value verses tspname field
            if (system != null )
            {
                proxyAlias = system.getNameForKeyString(getTSProxyName());
            }

            text.append(proxyAlias);

            text.append(" " + getModelVariable().getName());
        } else if (type == IndependentVariable.STATE_VARIABLE_TYPE) {
            StateVariable var = null;
            if ( system != null )
            {
                var = system.getStateVariable(_stateVariableIndex);
            }
            if (var != null) {
                text.append(var.getName());
            } else {
                text.append(_stateVariableName);
            }
        } else {
            GlobalVariable var = null;
            if ( system != null )
            {
                var = system.getGlobalVariable(_globalVariableIndex);
            }
            if (var != null) {
                text.append(var.getName());
            } else {
                text.append(_globalVariableName);
            }
        }
        // now add time series function part to string.
        String fType;
        if ((fType = getTimeSeriesFunction()) != null && type != IndependentVariable.TIME_SERIES_TYPE && type != IndependentVariable.TWO_VARIABLE_TYPE) {
            text.append(", " + fType);
        } else if (fType != null && type == IndependentVariable.TIME_SERIES_TYPE && (!getTimeSeriesName().isEmpty())) {
            text.append(", " + fType);
        }
        if (fType != null && (fType.indexOf("Lagged") >= 0 || fType.indexOf("Period") >= 0)) {
            text.append(", " + getDisplayOnlyTimeSeriesLag() + " hr offset");
        }
        if (fType != null && (fType.indexOf("Period") >= 0)) {
            text.append(", " + getTimeSeriesPeriod() + " hr period");
        }
        return text.toString();
    }

    @Override
    public String toString() {
        switch (_type) {

            case DATE_TYPE: {
                return "Date";
            }
            case DATE_TIME_TYPE: {
                return "Date Time";
            }
            case MODEL_VARIABLE_TYPE: {
                // A string set through setModelVariableString takes precedence over the generated
                // one. It is transient, so it does not survive serialization.
                if (modelVariableString == null) {
                    return "Model Variable " + getModelVariable();
                } else {
                    return modelVariableString;
                }
            }
            case TIME_SERIES_TYPE: {
                return getTimeSeriesName();
            }
            case STATE_VARIABLE_TYPE: {
                if ("State Variable " + _stateVariableName != null) {
                    return _stateVariableName;
                } else {
                    return "not defined";
                }
            }
            case TWO_VARIABLE_TYPE: {
                if ("Two Variable " + twoVariableName != null) {
                    return twoVariableName;
                } else {
                    return "not defined";
                }
            }
            case GLOBAL_VARIABLE_TYPE: {
                if ("Global Variable " + _globalVariableName != null) {
                    return _globalVariableName;
                } else {
                    return "not defined";
                }
            }
            default: {
                return "Function not Defined";
            }
        }
    }

    /**
     * @param modelVariableString the modelVariableString to set
     */
    public void setModelVariableString(String modelVariableString) {
        this.modelVariableString = modelVariableString;
    }

    /** Method to retrieve the value of a field with an object. */
    public Object getFieldObject(Field f) {
        // Only IllegalAccessException is caught, and it returns null, which looks the same as a
        // field whose value is null. A field from another class throws IllegalArgumentException to
        // the caller.
        Object field;
        try {
            field = f.get(this);
        } catch (IllegalAccessException e) {
            return null;
        }
        return field;
    }

    public boolean isTSOptChecked(){
        return _tsOptChecked;
    }

    /** Method to set a Field with an Object. */
    public boolean setFieldObject(Field f, Object value) {
        try {
            f.set(this, value);
        } catch (IllegalAccessException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    public void setTwoVariableColumnValues(String[] variableColumns) {
        _twoVariableColumnValues = variableColumns;
    }

    public String[] getTwoVariableColumnValues() {
        return _twoVariableColumnValues;
    }

    public void setRowVariableInterpType(String interpType) {
        _rowVarInterpType = interpType;
    }

    public void setColVariableInterpType(String interpType) {
        _colVarInterpType = interpType;
    }
    
    
    public String getRowVariableInterpType() {
        return _rowVarInterpType;
    }

    public String getColVariableInterpType() {
        return _colVarInterpType;
    }
    
    /** Build xml report using jdom element for dom document. */
    @Override
    public void outputReport(AlternativeInputReport fr, org.jdom.Element releaseRuleNode) {
        //    -	<Function_Of>
        //		<Type>
        // Attributes
        // 		-	<Model_Variable>
        // 		-	<Lag>
        // 		-	<Period>
        //		- 	<TS_Name>
        //
        // TWO VARIABLE    USE
        // -	<Row_Variable>
        // - <Col_Variable>
        
        releaseRuleNode.setAttribute("Function_Of", Integer.toString(_type));

        // TimeSeries_Options is written as the numeric function index, not the display string.
        if (_type == IndependentVariable.MODEL_VARIABLE_TYPE) {
            releaseRuleNode.setAttribute("ModelVariable", getModelVariable().getName());
            releaseRuleNode.setAttribute("TimeSeries_Options", Integer.toString(_tsOptFunctionType));
            releaseRuleNode.setAttribute("Offset", Double.toString(_tsOptLag));
            releaseRuleNode.setAttribute("Period", Double.toString(_tsOptPeriod));
        } else if (_type == IndependentVariable.TIME_SERIES_TYPE) {
            releaseRuleNode.setAttribute("ExternalVariable", _tsName);
            releaseRuleNode.setAttribute("TimeSeries_Options", Integer.toString(_tsOptFunctionType));
            releaseRuleNode.setAttribute("Offset", Double.toString(_tsOptLag));
            releaseRuleNode.setAttribute("Period", Double.toString(_tsOptPeriod));
        } else if (_type == IndependentVariable.STATE_VARIABLE_TYPE) {
            releaseRuleNode.setAttribute("StateVariable", _stateVariableName);
            releaseRuleNode.setAttribute("TimeSeries_Options", Integer.toString(_tsOptFunctionType));
            releaseRuleNode.setAttribute("Offset", Double.toString(_tsOptLag));
            releaseRuleNode.setAttribute("Period", Double.toString(_tsOptPeriod));
        } else if (_type == IndependentVariable.GLOBAL_VARIABLE_TYPE) {
            releaseRuleNode.setAttribute("GlobalVariable", _globalVariableName);
            releaseRuleNode.setAttribute("TimeSeries_Options", Integer.toString(_tsOptFunctionType));
            releaseRuleNode.setAttribute("Offset", Double.toString(_tsOptLag));
            releaseRuleNode.setAttribute("Period", Double.toString(_tsOptPeriod));
        }
        else if (_type == IndependentVariable.TWO_VARIABLE_TYPE) {
            // Each side is written as a nested RowVariable or ColVariable element, using the same
            // attributes by recursion.
            IndependentVariable var;
            var = getRowVariable();
            if (var != null) {
                org.jdom.Element t = new org.jdom.Element("RowVariable");
                releaseRuleNode.addContent(t);
                var.outputReport(fr, t);
            }
            var = getColVariable();
            if (var != null) {
                org.jdom.Element t = new org.jdom.Element("ColVariable");
                releaseRuleNode.addContent(t);
                var.outputReport(fr, t);
            }
        }

        // The attribute is written only when the flag is true, so its absence in a report means
        // false.
        if (_tsOptChecked) {
            releaseRuleNode.setAttribute("Define_Zone_With_Time_Series", Boolean.toString(_tsOptChecked));
        }
    }
}
