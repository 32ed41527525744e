package hec.clientapp.rmi.csinterface;

public interface HecRmiWorkspace extends RmiWorkspace
{
}
