package hec.clientapp.model;

public class SimulationRun extends Manager
{
}
