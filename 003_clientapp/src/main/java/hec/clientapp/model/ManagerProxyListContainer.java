package hec.clientapp.model;

public interface ManagerProxyListContainer
{
}
