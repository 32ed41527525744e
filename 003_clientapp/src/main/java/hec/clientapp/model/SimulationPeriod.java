package hec.clientapp.model;

public class SimulationPeriod extends AbstractSimulation
{
}
