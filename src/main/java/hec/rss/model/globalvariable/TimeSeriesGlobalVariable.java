package hec.rss.model.globalvariable;

import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.heclib.dss.DssDataType;
import hec.heclib.util.intArrayContainer;
import hec.io.TimeSeriesContainer;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.GVDataSet;
import hec.rss.model.RssSystem;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;

import org.jdom.Element;

/**
 * Class defines how TimeSeries global variables are read and used
 * as simulation variables.
 */
public class TimeSeriesGlobalVariable extends TSRecordProxy implements GlobalVariable {

    private String _parameter = "";
    private TimeStepType _timeStepType = TimeStepType.ALTERNATIVE;
    /**
     * String holding the parameter type of the time series
     */
    private String _parameterType = "";
    private boolean _inputRec = true;
    private RssSystem _network;
    private transient AltTimeSeriesGlobalData altTimeSeriesData;
    private boolean _isDataLocation;
    /**
     * Default constructor for cloning
     */
    public TimeSeriesGlobalVariable() {
    }

    /**
     * Constructor - must have a reference to the RssSystem
     *
     * @param network RssSystem this GlobalVariable is associated with
     */
    public TimeSeriesGlobalVariable(RssSystem network) {
        _network = network;
    }

    /**
     * Override the clone method
     *
     * @return cloned copy
     */
    @Override
    public TimeSeriesGlobalVariable clone() {
        // Copies only what the superclass clone copies. No field of this class is handled
        // separately.
        TimeSeriesGlobalVariable res = (TimeSeriesGlobalVariable) super.clone();
        return res;
    }

    /**
     * Return Global Variable Type Timeseries or Tabular
     *
     * @return the type
     */
    @Override
    public GlobalVariableType getType() {
        return GlobalVariableType.TIME_SERIES;
    }

    /**
     * Return the Parameter associated with the TimeSeriesGlobalVariable
     *
     * @return the Parameter Code
     */
    public String getParameter() {
        return _parameter;
    }

    /**
     * Sets the Parameter associated with the TimeSeriesGlobalVariable
     *
     * @param p Parameter code
     */
    public void setParameter(String p) {
        _parameter = p;
    }

    /**
     * Returns the TimeStep
     *
     * @return the TimeStepType
     */
    public TimeStepType getTimeStepType() {
        return _timeStepType;
    }

    /**
     * Sets the TimeStep Associated with this TimeSeries Global Variable
     *
     * @param ts the TimeStepType
     */
    public void setTimeStepType(TimeStepType ts) {
        _timeStepType = ts;
    }

    /**
     * Get the string representing the time series parameter type.
     *
     * @return String
     */
    public String getParameterType() {
        return _parameterType;
    }
    /**
     * Set the string representing the time series parameter type.
     *
     * @param parameterType string representing the parameter type.
     */
    public void setParameterType(String parameterType) {
        _parameterType = parameterType;
    }

    /**
     * Sets the current index of TimeSeriesGlobalVariable
     *
     * @param i index for this Global Variable
     */
    @Override
    public void setIndex(int i) {
        _index = i;
    }

    /**
     * Returns the index for this TimeSeriesGlobalVariable
     *
     * @return the index
     */
    @Override
    public int getIndex() {
        return _index;
    }

    /**
     * Returns if the Time series global variable is an input
     * If isn't an input then it is an output
     *
     * @return true if an input false if output
     */
    @Scriptable
    @Override
    public boolean isInput() {
        return _inputRec;
    }

    /**
     * Sets the TimeSeries Global Variable to an Input or not
     *
     * @param input true if input false if output
     */
    @Override
    public void setInput(boolean input) {
        _inputRec = input;
    }

    /**
     * Returns Input or Output as determined by isInput()
     *
     * @return string representing input or output
     */
    @Scriptable
    public String getUsageType() {
        if (isInput()) {
            return "Input";
        } else {
            return "Output";
        }
    }

    /**
     * Returns false when there is no network, when the data set does not hold
     * AltTimeSeriesGlobalData, or when input data fails to load. Output variables always return
     * true once units are set, and initialization failures are only reported as warnings.
     */
    @Override
    public boolean initializeGv() {
        //ERROR CASE
        if (_network == null) {
            return false;
        }

        //get the GVDataSet from the rss
        GVDataSet dataSet;
        if (isInput()) {
            dataSet = _network.getInputGvDataSet();
        } else {
            dataSet = _network.getOutputGVDataSet();
        }
        //make GlobalVariableData object
        GlobalVariableData gvData = dataSet.getGlobalVariableData(_index, getType());
        //if we have a AltTimeSeriesData continue
        if (gvData instanceof AltTimeSeriesGlobalData) {
            // The first initialize always uses the run's own window. Outputs initialize a second
            // time below, possibly with a different time step.
            altTimeSeriesData = (AltTimeSeriesGlobalData) gvData;
            //setup the data object
            //using the requested RunTimeWindow for now
            altTimeSeriesData.initialize(_network.getRssRun().getRunTimeWindow());
            //TODO - not sure I like doing this this is messy and redundant for now
            _tsRecord = altTimeSeriesData;
            //if output
            if (!isInput()) {
                // Cloned before changing the step so that setTimeStep does not alter the window
                // object the run returned, which the other variables also read.
                RunTimeWindow rtw = _network.getRssRun().getRunTimeWindow();
                //switch to ruleset timestep
                if (_timeStepType != TimeStepType.ALTERNATIVE) {
                    rtw = rtw.clone();
                    // ALTERNATIVE carries -1/-1 and is excluded by the check above, so those
                    // values never reach setTimeStep.
                    rtw.setTimeStep(_timeStepType.getTimeStep(), _timeStepType.getTimeStepIncrement());
                }
                //create the container
                // initialize gives no result here; it has worked when the record has its values.
                altTimeSeriesData.initialize(rtw);
                if (altTimeSeriesData.getTSContainer() != null) {
                    _dataArray = altTimeSeriesData.getTSContainer();
                    if (_dataArray == null) {
                        _network.printWarningMessage("Failed to get data array for TimeSeries Global Variable " + getName());
                    }
                } else {
                    _network.printWarningMessage("Failed to initialize TimeSeries Global Variable " + getName());
                }
                //set the units
                _network.getAlternative();
                // Units come from the parameter type, not the parameter code, in the network's
                // unit system.
                altTimeSeriesData.setUnits(Parameter.getUnitsStringForSystem(_parameterType, _network.getUnitSystem()));
                //TODO this isn't quite correct but is a start.
                String dataType = DssDataType.INST_VAL.toString();
                // The data type follows the run's window even when rtw was switched to a ruleset
                // time step.
                if (_network.getRssRun().getRunTimeWindow().isPerAvgTimeStep()) {
                    dataType = DssDataType.PER_AVER.toString();
                }
                altTimeSeriesData.setUnitsType(dataType);
                //TODO - not sure I like doing this this is messy and redundant for now
                _tsRecord = altTimeSeriesData;
                return true;
            } //input
            else {
                //make sure we have one of the fillied data required options
                if (altTimeSeriesData.loadTSData()) {
                    // The data and time arrays are replaced only when loading succeeds. A failed
                    // load returns false and leaves them unchanged.
                    _dataArray = altTimeSeriesData.getTSContainer();
                    _timeArray = new intArrayContainer(altTimeSeriesData.getTimeArray());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getDescriptiveText() {
        // Only outputs include the time step, for example "Output 1HOUR TimeSeries Flow".
        String desc = isInput() ? "Input " : "Output " + _timeStepType;
        desc = desc + " TimeSeries " + getName();
        return desc;
    }

    @Override
    public void setGlobalVariableData(GlobalVariableData globalData) {
        //change out the altTimeSeriesData object.
        if (globalData instanceof AltTimeSeriesGlobalData) {
            altTimeSeriesData = (AltTimeSeriesGlobalData) globalData;
            // The data object is linked back to this variable. Any other GlobalVariableData type
            // is ignored and the current object is kept.
            altTimeSeriesData.setGlobalVariable(this);
        }
        //TODO - all these setGlobalData() methods would be better if the could throw an assert or something instead of just failing silently
    }

    /**
     * After this, getTSRecord and the DSS and container getters return null until the next
     * initializeGv or setGlobalVariableData.
     */
    @Override
    public void finalizeCompute() {
        //remove reference to the data object
        altTimeSeriesData = null;
        unload();
    }
    /**
     * Script Method returns the RSSSystem
     *
     * @return RSSSystem
     */
    @Scriptable
    @Override
    public RssSystem getNetwork() {
        return _network;
    }

    @Override
    public TSRecord getTSRecord() {
        return altTimeSeriesData;
    }

    @Scriptable
    @Override
    public String getDSSFilename() {
        // The instanceof test also serves as the null check for when no data is attached.
        if (altTimeSeriesData instanceof AltTimeSeriesGlobalData) {
            return altTimeSeriesData.getDSSFilename();
        }
        return null;
    }

    @Scriptable
    @Override
    public String getDSSPathname() {
        if (altTimeSeriesData instanceof AltTimeSeriesGlobalData) {
            return altTimeSeriesData.getDSSPathname();
        }
        return null;
    }
    /**
     * Get the full timeseries of data
     *
     * @return the TimeSeriesContainer, or null if there is no data
     */
    @Scriptable
    public TimeSeriesContainer getTimeSeriesContainer() {
        if (altTimeSeriesData instanceof AltTimeSeriesGlobalData) {
            return altTimeSeriesData.getTimeSeriesContainer();
        }
        return null;
    }
    /**
     * Get a subsection of the TimeSeriesContainer data
     *
     * @param startIndex first index of the subsection
     * @param endIndex last index of the subsection
     * @return the TimeSeriesContainer, or null if there is no data
     */
    @Scriptable
    public TimeSeriesContainer getTimeSeriesContainerFor(int startIndex, int endIndex) {
        if (altTimeSeriesData instanceof AltTimeSeriesGlobalData) {
            return altTimeSeriesData.getTimeSeriesContainerFor(startIndex, endIndex);
        }
        return null;
    }

    /**
     * Return an object representation for the field.
     *
     * @param field Java reflected field helper object
     * @return An object representation of the field.
     */
    @Override
    public Object getFieldObject(Field field) {
        // Reads the field on this object first. If access is denied, it falls back to the
        // superclass lookup.
        try {
            return field.get(this);
        } catch (IllegalAccessException ex) {
        }
        return super.getFieldObject(field);
    }

    /**
     * Set the value of an object field.
     *
     * @param field Java reflected field helper object
     * @param value New field value.
     * @return Returns true if the value was set.
     */
    @Override
    public boolean setFieldObject(Field field, Object value) {
        // A value of the wrong type (IllegalArgumentException) or a denied access falls back to
        // the superclass setter.
        try {
            field.set(this, value);
            return true;
        } catch (IllegalAccessException ex) {
        } catch (IllegalArgumentException ex) {
        }
        return super.setFieldObject(field, value);
    }

    /**
     * Determine if the current item in the tree has a valid value.
     *
     * @return Error String or null if all ok
     */
    @Override
    public String hasValidValue() {
        // No validation is done here, so this variable always reports as valid.
        return null;
    }

    @Override
    public void setIsDataLocation(boolean isDataLocation) {
        this._isDataLocation = isDataLocation;
    }
    @Override
    public boolean getIsDataLocation() {
        return _isDataLocation;
    }

    @Override
    public void outputReport(AlternativeInputReport report, Element graphElement) {
        graphElement.setAttribute("Name", _name);
        graphElement.setAttribute("Description", _description);
        graphElement.setAttribute("GlobalVariableType", getType().toString());
        graphElement.setAttribute("UsageType", getUsageType());
        graphElement.setAttribute("Parameter", getParameterType());
        graphElement.setAttribute("IsDataLocation", String.valueOf(getIsDataLocation()));

        //Output time series will have a different time step.
        if (!isInput()) {
            // Only outputs write ParameterName and TimeStep, because inputs use the alternative's
            // time step.
            graphElement.setAttribute("ParameterName", getParameter());
            graphElement.setAttribute("TimeStep", getTimeStepType().toString());
        }

    }

    @Override
    public void setCurrentValue(int i, double dVal) {
        // Inputs reject writes: a warning is printed and the value is left unchanged.
        if (isInput()) {
            _network.printWarningMessage("TimeSeries Global Variable " + this.getName() + " is an Input Global Variable, it can't have its value set");
        } else {
            super.setCurrentValue(i, dVal);
        }
    }

    @Override
    public GlobalVariable cloneGlobalVariable() {
        return clone();
    }
}
