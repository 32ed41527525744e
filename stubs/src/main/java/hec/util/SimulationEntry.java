// Stand-in for the maker's hec.util.SimulationEntry: a simulation of a compute-test configuration, with its alternatives.
package hec.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimulationEntry implements Serializable {
    private final WatershedEntry _watershed;
    private String _path;
    private final List<AlternativeEntry> _alternatives = new ArrayList<>();

    public SimulationEntry(WatershedEntry watershed) {
        _watershed = watershed;
    }

    public WatershedEntry getWatershed() {
        return _watershed;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
    }

    public List<AlternativeEntry> getAlternatives() {
        return _alternatives;
    }

    public void addAlternative(AlternativeEntry a) {
        _alternatives.add(a);
    }

    /** @return true when the entry held the alternative */
    public boolean removeAlternative(AlternativeEntry a) {
        return _alternatives.remove(a);
    }

    @Override
    public String toString() {
        return _path;
    }
}
