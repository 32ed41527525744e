// Stand-in for the maker's hec.util.AlternativeEntry: an alternative of a compute-test configuration.
package hec.util;

import java.io.Serializable;

public class AlternativeEntry implements Serializable {
    private final SimulationEntry _simulation;
    private String _name;

    public AlternativeEntry(SimulationEntry simulation) {
        _simulation = simulation;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
