// Stand-in for the maker's hec.util.WatershedEntry: a watershed of a compute-test configuration, with its simulations.
package hec.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WatershedEntry implements Serializable {
    private final String _baseDirectory;
    private String _path;
    private final List<SimulationEntry> _simulations = new ArrayList<>();

    public WatershedEntry(String baseDirectory) {
        _baseDirectory = baseDirectory;
    }

    public String getBaseDirectory() {
        return _baseDirectory;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
    }

    public List<SimulationEntry> getSimulations() {
        return _simulations;
    }

    public void addSimulation(SimulationEntry s) {
        _simulations.add(s);
    }

    /** @return true when the entry held the simulation */
    public boolean removeSimulation(SimulationEntry s) {
        return _simulations.remove(s);
    }

    @Override
    public String toString() {
        return _path;
    }
}
