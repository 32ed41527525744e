package hec.clientapp.rmi.csinterface;

public interface ComputableRmiWorkspace extends RmiWorkspace
{
}
