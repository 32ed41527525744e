// Stand-in for the maker's hec.io.DSSIdentifier: a record of a DSS file by file, pathname and time window.
package hec.io;

import hec.heclib.util.HecTime;

/**
 * A DSS record: the file (the identifier's path), the pathname, a time window, the data type and
 * units, and the vertical datum information that goes with it.
 */
public class DSSIdentifier extends Identifier {
    private String _dssPath = "";
    private HecTime _startTime = new HecTime();
    private HecTime _endTime = new HecTime();
    private String _type = "";
    private String _units = "";
    private boolean _readPrevious;
    private boolean _readSubsequent;
    private String _verticalDatumInfo;
    private String _currentVerticalDatum;

    public DSSIdentifier() {
        super("");
    }

    public DSSIdentifier(String fileName) {
        super(fileName);
    }

    public DSSIdentifier(String fileName, String dssPath) {
        super(fileName);
        _dssPath = dssPath;
    }

    public String getFileName() {
        return getPath();
    }

    public void setFileName(String fileName) {
        setPath(fileName);
    }

    public String getDSSPath() {
        return _dssPath;
    }

    public void setDSSPath(String dssPath) {
        _dssPath = dssPath;
    }

    public HecTime getStartTime() {
        return _startTime;
    }

    public void setStartTime(HecTime t) {
        _startTime = new HecTime(t);
    }

    public HecTime getEndTime() {
        return _endTime;
    }

    public void setEndTime(HecTime t) {
        _endTime = new HecTime(t);
    }

    public void setTimeWindow(HecTime start, HecTime end) {
        setStartTime(start);
        setEndTime(end);
    }

    /** Sets the window from text such as "01JAN2000 0100 02JAN2000 2400". */
    public void setTimeWindow(String timeWindow) {
        HecTime s = new HecTime();
        HecTime e = new HecTime();
        if (HecTime.getTimeWindow(timeWindow, s, e) == 0) {
            setTimeWindow(s, e);
        }
    }

    /** Whether a window is set. */
    boolean hasTimeWindow() {
        return _startTime.isDefined() && _endTime.isDefined();
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getUnits() {
        return _units;
    }

    public void setUnits(String units) {
        _units = units;
    }

    /** Also read the value just before the window. */
    public void setReadPrevious(boolean read) {
        _readPrevious = read;
    }

    /** Also read the value just after the window. */
    public void setReadSubsequent(boolean read) {
        _readSubsequent = read;
    }

    boolean isReadPrevious() {
        return _readPrevious;
    }

    boolean isReadSubsequent() {
        return _readSubsequent;
    }

    public String getVerticalDatumInfo() {
        return _verticalDatumInfo;
    }

    public void setVerticalDatumInfo(String info) {
        _verticalDatumInfo = info;
    }

    public String getCurrentVerticalDatum() {
        return _currentVerticalDatum;
    }

    public void setCurrentVerticalDatum(String datum) {
        _currentVerticalDatum = datum;
    }

    @Override
    public String toString() {
        return getFileName() + ":" + _dssPath;
    }
}
