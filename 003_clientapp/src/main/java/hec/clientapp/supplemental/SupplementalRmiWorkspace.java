package hec.clientapp.supplemental;

public interface SupplementalRmiWorkspace extends hec.clientapp.rmi.csinterface.RmiWorkspace
{
}
