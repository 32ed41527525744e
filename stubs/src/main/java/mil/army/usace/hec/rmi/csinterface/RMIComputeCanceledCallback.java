// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.RMIComputeCanceledCallback (interface of its client/server library).
package mil.army.usace.hec.rmi.csinterface;

public interface RMIComputeCanceledCallback extends java.rmi.Remote
{
}
