// Stand-in for the maker's hec.model.TsDataSetName: a time series of a data set by pathname, and where it comes from.
package hec.model;

import hec.heclib.dss.DSSPathname;

import java.io.Serializable;

public class TsDataSetName implements Serializable {
    private final DSSPathname _pathname;
    private final boolean _fromOracle;

    public TsDataSetName(String pathname, boolean fromOracle) {
        _pathname = new DSSPathname(pathname);
        _fromOracle = fromOracle;
    }

    /** Whether the series comes from a database rather than a DSS file. */
    public boolean fromOracle() {
        return _fromOracle;
    }

    public String fPart() {
        return _pathname.getFPart();
    }

    public void setFPart(String fPart) {
        _pathname.setFPart(fPart);
    }

    public String getPathname() {
        return _pathname.getPathname();
    }
}
