package hec.clientapp.client;

public interface SimulationMode
{
}
