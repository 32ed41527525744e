package hec.clientapp.model;

/**
 * An extraction of results of a simulation's runs into a file of its own (see
 * SimulationPeriod.runExtract).
 */
public interface SimulationExtract
{
	/** Extracts the results; true when it succeeded. */
	boolean runExtract(SimulationPeriod simulation);
}
