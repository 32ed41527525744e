package hec.clientapp.model;

public interface SimulationExtract
{
}
