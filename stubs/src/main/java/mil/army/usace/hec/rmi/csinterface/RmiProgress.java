// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.RmiProgress (interface of its client/server library).
package mil.army.usace.hec.rmi.csinterface;

public interface RmiProgress extends java.rmi.Remote
{
}
