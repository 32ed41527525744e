// Stand-in for the maker's mil.army.usace.hec.rmi.client.RMIProgressDisplay (interface of its client/server library).
package mil.army.usace.hec.rmi.client;

public interface RMIProgressDisplay
{
}
