// Stand-in for the maker's hec.heclib.dss.DataReference: a DSS record by pathname and file, with its time zone offset.
package hec.heclib.dss;

import java.io.Serializable;

public class DataReference implements Serializable {
    private final String _pathname;
    private final String _filename;
    private int _gmtOffset;

    public DataReference(String pathname, String filename) {
        _pathname = pathname;
        _filename = filename;
    }

    public String getFilename() {
        return _filename;
    }

    /** The record's pathname. */
    public String getPath() {
        return _pathname;
    }

    public String pathname() {
        return _pathname;
    }

    /** Hours from GMT of the record's times. */
    public int getGmtOffset() {
        return _gmtOffset;
    }

    public void setGmtOffset(int gmtOffset) {
        _gmtOffset = gmtOffset;
    }

    @Override
    public String toString() {
        return _filename + ":" + _pathname;
    }
}
