// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.RMIScheduler (interface of its client/server library).
package mil.army.usace.hec.rmi.csinterface;

public interface RMIScheduler extends java.rmi.Remote
{
}
