// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.RmiFileManager (interface of its client/server library).
package mil.army.usace.hec.rmi.csinterface;

public interface RmiFileManager extends java.rmi.Remote
{
}
