package hec.clientapp.model;

public abstract class ManagerProxyListManager extends Manager implements ManagerProxyListContainer
{
}
