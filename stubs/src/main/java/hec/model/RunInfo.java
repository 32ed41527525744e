// Stand-in for the maker's hec.model.RunInfo: a run's name and its simulation run, with the run once loaded.
package hec.model;

import java.io.Serializable;

public class RunInfo implements Serializable {
    public String runName;
    public String simRunName;
    public transient Object run;

    public RunInfo(String runName, String simRunName) {
        this.runName = runName;
        this.simRunName = simRunName;
    }

    public String getName() {
        return runName;
    }

    @Override
    public String toString() {
        return runName;
    }
}
