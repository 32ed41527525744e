package hec.clientapp.model;

public abstract class AbstractSimulation extends ManagerProxyListManager implements Simulation
{
}
