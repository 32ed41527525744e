/*
 * Gives callers access to the simulation run that is currently active.
 */
package hec.rss.client;

import hec.clientapp.model.SimulationRun;

public interface ModelingMode {
    public SimulationRun getActiveRun();
}
