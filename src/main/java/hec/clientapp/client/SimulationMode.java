package hec.clientapp.client;

import hec.clientapp.model.SimulationPeriod;

/**
 * A mode that shows a simulation.
 */
public interface SimulationMode
{
	SimulationPeriod getSimulation();
}
