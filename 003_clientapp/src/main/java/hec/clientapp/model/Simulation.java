package hec.clientapp.model;

public interface Simulation extends ManagerProxyListContainer
{
}
