// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.RmiDataCallback (interface of its client/server library).
package mil.army.usace.hec.rmi.csinterface;

public interface RmiDataCallback extends java.rmi.Remote
{
}
