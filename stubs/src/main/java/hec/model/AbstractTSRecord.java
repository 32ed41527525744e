// Stand-in for the maker's hec.model.AbstractTSRecord: the data and bookkeeping of a time series record.
package hec.model;

import hec.data.IVerticalDatum;
import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intArrayContainer;
import hec.io.DSSArrayContainer;
import hec.io.TimeSeriesContainer;
import hec.io.VerticalDatumContainer;
import hec.lang.NamedType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import mil.army.usace.hec.metadata.VerticalDatumException;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * A time series record: its DSS file and pathname, units and type, and the values and times
 * (minutes) read for a run. Subclasses read and write the DSS data. The record is written as
 * "TSRecord key=value" lines ending with "TSRecord End".
 */
public abstract class AbstractTSRecord extends NamedType implements TSRecord, IVerticalDatum {
    private static final long serialVersionUID = 1L;

    protected String _dssFilename = "";
    protected String _dssPathname = "";
    protected String _units = "";
    protected String _unitsType = "";
    protected String _interpUnitsType;
    protected String _paramName = "";
    protected int _varId = -1;
    protected int _inputDataPos;
    protected String _timeWindow = "";
    protected String _timeIncrString = "";
    protected int _timeStepMin;
    protected boolean _compressData;
    protected transient HecTime _startTime;
    protected transient HecTime _endTime;
    protected transient int _beginDate;
    protected transient int _beginTime;
    protected transient doubleArrayContainer _dataArray = new doubleArrayContainer();
    protected transient intArrayContainer _timeArray = new intArrayContainer();
    protected transient DSSArrayContainer _dssArray = new DSSArrayContainer();
    protected String _verticalDatumInfo;
    protected transient VerticalDatumContainer _verticalDatumContainer;
    protected String _currentVerticalDatum;

    protected AbstractTSRecord() {
    }

    protected AbstractTSRecord(int index) {
        setIndex(index);
    }

    protected AbstractTSRecord(AbstractTSRecord other) {
        super(other);
        _dssFilename = other._dssFilename;
        _dssPathname = other._dssPathname;
        _units = other._units;
        _unitsType = other._unitsType;
        _interpUnitsType = other._interpUnitsType;
        _paramName = other._paramName;
        _varId = other._varId;
        _inputDataPos = other._inputDataPos;
        _timeWindow = other._timeWindow;
        _timeIncrString = other._timeIncrString;
        _timeStepMin = other._timeStepMin;
        _compressData = other._compressData;
        _verticalDatumInfo = other._verticalDatumInfo;
        _verticalDatumContainer = other._verticalDatumContainer;
        _currentVerticalDatum = other._currentVerticalDatum;
    }

    /**
     * Copies this record's name, description, index and record settings (file, pathname, units,
     * type, parameter, variable, time window, datum) into target; the values are not copied.
     * False when target is null.
     */
    public boolean copyInto(AbstractTSRecord target) {
        if (target == null) {
            return false;
        }
        target.setName(getName());
        target.setDescription(getDescription());
        target.setIndex(getIndex());
        target._dssFilename = _dssFilename;
        target._dssPathname = _dssPathname;
        target._units = _units;
        target._unitsType = _unitsType;
        target._interpUnitsType = _interpUnitsType;
        target._paramName = _paramName;
        target._varId = _varId;
        target._inputDataPos = _inputDataPos;
        target._timeWindow = _timeWindow;
        target._timeIncrString = _timeIncrString;
        target._timeStepMin = _timeStepMin;
        target._compressData = _compressData;
        target._verticalDatumInfo = _verticalDatumInfo;
        target._verticalDatumContainer = _verticalDatumContainer;
        target._currentVerticalDatum = _currentVerticalDatum;
        return true;
    }

    // ---- identification ----

    @Override
    public int getVariableId() {
        return _varId;
    }

    /** The parameter name, "" when none was given. */
    @Override
    public String getParamName() {
        return _paramName == null ? "" : _paramName;
    }

    @Override
    public void setParamName(String paramName) {
        _paramName = paramName;
    }

    @Override
    public String getDSSFilename() {
        return _dssFilename;
    }

    @Override
    public void setDSSFilename(String fileName) {
        _dssFilename = fileName;
    }

    @Override
    public String getDSSPathname() {
        return _dssPathname;
    }

    @Override
    public void setDSSPathname(String pathname) {
        _dssPathname = pathname;
    }

    @Override
    public void setDSSPathname(String[] parts) {
        DSSPathname p = new DSSPathname();
        p.setParts(parts);
        _dssPathname = p.getPathname();
    }

    /** The six parts of a pathname. */
    public static String[] parseDssPath(String pathname) {
        Vector<String> v = DSSPathname.parseDssPath(pathname);
        return v == null ? new String[] {"", "", "", "", "", ""} : v.toArray(new String[0]);
    }

    @Override
    public String getUnits() {
        return _units;
    }

    @Override
    public void setUnits(String units) {
        _units = units;
    }

    @Override
    public String getUnitsType() {
        return _unitsType;
    }

    @Override
    public void setUnitsType(String unitsType) {
        _unitsType = unitsType;
    }

    @Override
    public int getInputDataPos() {
        return _inputDataPos;
    }

    @Override
    public void setInputDataPos(int pos) {
        _inputDataPos = pos;
    }

    /** Data of the default input position. */
    @Override
    public boolean isDefaultData() {
        return _inputDataPos == 0;
    }

    /** Observed data, which takes no input position. */
    @Override
    public boolean isObservedData() {
        return _inputDataPos < 0;
    }

    // ---- values ----

    /** Sets the window, time step and times of the run, with no values yet. */
    @Override
    public void initialize(RunTimeWindow window) {
        _startTime = new HecTime(window.getLookbackTime());
        _endTime = new HecTime(window.getEndTime());
        _timeStepMin = window.getTimeStepMinutes();
        _timeIncrString = window.getTimeStepString(0);
        _timeWindow = window.getTimeWindowString();
        int n = window.getNumSteps() + 1;
        int[] times = new int[n];
        double[] values = new double[n];
        for (int i = 0; i < n; i++) {
            times[i] = window.getTimeAtStep(i).getMinutes();
            values[i] = RMAConst.UNDEF_DOUBLE;
        }
        _timeArray = new intArrayContainer(times);
        _dataArray = new doubleArrayContainer(values);
    }

    @Override
    public String getTimeWindowString() {
        return _timeWindow;
    }

    public void setTimeWindow(HecTime start, HecTime end) {
        _startTime = new HecTime(start);
        _endTime = new HecTime(end);
        _timeWindow = start.dateAndTime(4) + " " + end.dateAndTime(4);
    }

    @Override
    public double[] getTSArray() {
        return _dataArray == null ? null : _dataArray.array;
    }

    @Override
    public int[] getTimeArray() {
        return _timeArray == null ? null : _timeArray.array;
    }

    @Override
    public doubleArrayContainer getTSContainer() {
        return _dataArray;
    }

    @Override
    public double getValue(int step) {
        return _dataArray.array[step];
    }

    @Override
    public void setCurrentValue(int step, double value) {
        _dataArray.array[step] = value;
    }

    /** The values and times as a container named by the record's file and pathname. */
    @Override
    public TimeSeriesContainer getTimeSeriesContainer() {
        return getTimeSeriesContainerFor(0, getTimeArray() == null ? -1 : getTimeArray().length - 1);
    }

    /** The values from one index to another, both included. */
    public TimeSeriesContainer getTimeSeriesContainerFor(int startIndex, int endIndex) {
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        int[] t = getTimeArray();
        double[] v = getTSArray();
        if (t != null && v != null && endIndex >= startIndex) {
            int end = Math.min(endIndex, Math.min(t.length, v.length) - 1);
            tsc.set(java.util.Arrays.copyOfRange(v, startIndex, end + 1), java.util.Arrays.copyOfRange(t, startIndex,
                    end + 1));
        } else {
            tsc.set(new double[0], new int[0]);
        }
        tsc.fullName = _dssPathname;
        tsc.fileName = _dssFilename;
        tsc.units = _units;
        tsc.type = _unitsType;
        String[] parts = parseDssPath(_dssPathname);
        // a regular record's interval is the one its path's E part names, whatever the run's step
        int pathInterval = hec.heclib.dss.HecTimeSeriesBase.getIntervalFromEPart(parts[4]);
        tsc.interval = pathInterval > 0 ? pathInterval : _timeStepMin;
        tsc.watershed = parts[0];
        tsc.location = parts[1];
        tsc.parameter = parts[2];
        tsc.version = parts[5];
        return tsc;
    }

    @Override
    public double[] getInterpolatedTSArray(HecTime start, HecTime end, int intervalMinutes) {
        int[] t = getTimeArray();
        double[] v = getTSArray();
        if (t == null || v == null || intervalMinutes <= 0) {
            return null;
        }
        int n = Math.min(t.length, v.length);
        int a = start.getMinutes();
        int count = (end.getMinutes() - a) / intervalMinutes + 1;
        double[] out = new double[Math.max(0, count)];
        for (int i = 0; i < out.length; i++) {
            out[i] = Interpolate.linearInterpolate(t, v, a + i * intervalMinutes, n);
        }
        return out;
    }

    // ---- the record text ----

    @Override
    public boolean writeData(BufferedWriter writer) {
        try {
            RMAIO.fout(writer, "TSRecord Name=" + getName());
            RMAIO.fout(writer, "TSRecord Index=" + getIndex());
            RMAIO.fout(writer, "TSRecord Description=" + (getDescription() == null ? "" : getDescription()));
            RMAIO.fout(writer, "TSRecord VariableId=" + _varId);
            RMAIO.fout(writer, "TSRecord ParamName=" + _paramName);
            RMAIO.fout(writer, "TSRecord DssFilename=" + _dssFilename);
            RMAIO.fout(writer, "TSRecord DssPathname=" + _dssPathname);
            RMAIO.fout(writer, "TSRecord Units=" + _units);
            RMAIO.fout(writer, "TSRecord UnitsType=" + _unitsType);
            RMAIO.fout(writer, "TSRecord InputDataPos=" + _inputDataPos);
            if (_verticalDatumInfo != null) {
                RMAIO.fout(writer, "TSRecord VerticalDatumInfo=" + _verticalDatumInfo.replace("\n", " "));
            }
            RMAIO.fout(writer, "TSRecord End");
            return true;
        } catch (RuntimeException e) { // RMAIO.fout reports write errors itself
            return false;
        }
    }

    /** Reads the lines writeData writes, through "TSRecord End". */
    @Override
    public boolean readData(BufferedReader reader) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String key = RMAIO.getType(line, "=");
                String value = RMAIO.getParam(line, "=");
                switch (key) {
                    case "TSRecord Name": setName(value); break;
                    case "TSRecord Index": setIndex(RMAIO.parseInt(value, -1)); break;
                    case "TSRecord Description": setDescription(value); break;
                    case "TSRecord VariableId": _varId = RMAIO.parseInt(value, -1); break;
                    case "TSRecord ParamName": _paramName = value; break;
                    case "TSRecord DssFilename": _dssFilename = value; break;
                    case "TSRecord DssPathname": _dssPathname = value; break;
                    case "TSRecord Units": _units = value; break;
                    case "TSRecord UnitsType": _unitsType = value; break;
                    case "TSRecord InputDataPos": _inputDataPos = RMAIO.parseInt(value, 0); break;
                    case "TSRecord VerticalDatumInfo":
                        try {
                            setVerticalDatumInfo(value);
                        } catch (VerticalDatumException e) {
                            _verticalDatumInfo = value;
                        }
                        break;
                    case "TSRecord End": return true;
                    default: break;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- vertical datum ----

    public boolean hasVerticalDatum() {
        return _verticalDatumInfo != null && !_verticalDatumInfo.isEmpty();
    }

    @Override
    public String getVerticalDatumInfo() throws VerticalDatumException {
        if (!hasVerticalDatum()) {
            throw new VerticalDatumException("No vertical datum for " + getName());
        }
        return _verticalDatumInfo;
    }

    @Override
    public void setVerticalDatumInfo(String info) throws VerticalDatumException {
        _verticalDatumInfo = info;
        _verticalDatumContainer = info == null ? null : new VerticalDatumContainer(info);
        _currentVerticalDatum = null;
    }

    @Override
    public VerticalDatumContainer getVerticalDatumContainer() {
        return _verticalDatumContainer;
    }

    @Override
    public void setVerticalDatumContainer(VerticalDatumContainer container) throws VerticalDatumException {
        _verticalDatumContainer = container;
    }

    /** The datum the values are in now: the native one until they are shifted. */
    public String getCurrentVerticalDatum() throws VerticalDatumException {
        if (_currentVerticalDatum != null) {
            return _currentVerticalDatum;
        }
        return _verticalDatumContainer == null ? null : _verticalDatumContainer.getNativeVerticalDatum();
    }

    /** Takes the values as being in a datum, without shifting them. */
    public void forceVerticalDatum(String datum) {
        _currentVerticalDatum = datum;
    }

    @Override
    public void toNAVD88() throws VerticalDatumException {
        toVerticalDatum("NAVD88");
    }

    @Override
    public void toNGVD29() throws VerticalDatumException {
        toVerticalDatum("NGVD29");
    }

    /** Shifts the values from the current datum to NAVD88, NGVD29 or the native datum. */
    @Override
    public void toVerticalDatum(String datum) throws VerticalDatumException {
        VerticalDatumContainer vc = _verticalDatumContainer;
        if (vc == null) {
            throw new VerticalDatumException("No vertical datum for " + getName());
        }
        double shift = offsetTo(vc, datum) - offsetTo(vc, getCurrentVerticalDatum());
        if (vc.unit != null && !vc.unit.isEmpty() && _units != null && !_units.isEmpty()) {
            try {
                shift = Units.convertUnits(shift, vc.unit, _units);
            } catch (UnitsConversionException e) {
                throw new VerticalDatumException(e.getMessage());
            }
        }
        double[] v = getTSArray();
        if (v != null && shift != 0.0) {
            for (int i = 0; i < v.length; i++) {
                if (RMAConst.isValidValue(v[i])) {
                    v[i] += shift;
                }
            }
        }
        _currentVerticalDatum = datum;
    }

    /** The offset from the native datum to a datum. */
    private static double offsetTo(VerticalDatumContainer vc, String datum) throws VerticalDatumException {
        String d = datum == null ? "" : datum.replace("-", "").toUpperCase();
        if (d.equals("NAVD88")) {
            return vc.getNAVD88Offset();
        }
        if (d.equals("NGVD29")) {
            return vc.getNGVD29Offset();
        }
        return 0.0;
    }

    @Override
    public Object clone() {
        AbstractTSRecord c;
        try {
            c = (AbstractTSRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        c._dataArray = _dataArray == null || _dataArray.array == null ? new doubleArrayContainer()
                : new doubleArrayContainer(_dataArray.array.clone());
        c._timeArray = _timeArray == null || _timeArray.array == null ? new intArrayContainer()
                : new intArrayContainer(_timeArray.array.clone());
        return c;
    }
}
