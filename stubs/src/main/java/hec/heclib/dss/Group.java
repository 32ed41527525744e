// Stand-in for the maker's hec.heclib.dss.Group: a named set of DSS data references over a time window.
package hec.heclib.dss;

import java.io.Serializable;
import java.util.Vector;

public class Group implements Serializable {
    private final String _name;
    private final Vector _references;
    private final String _timeWindow;

    public Group(String name, Vector references, String timeWindow) {
        _name = name;
        _references = references;
        _timeWindow = timeWindow;
    }

    public String getName() {
        return _name;
    }

    /** The DataReferences of the group. */
    public Vector getDataReferences() {
        return _references;
    }

    public String getTimeWindow() {
        return _timeWindow;
    }
}
