package hec.clientapp.client;

public abstract class AbstractSimulationMode extends ClientMode
{
}
