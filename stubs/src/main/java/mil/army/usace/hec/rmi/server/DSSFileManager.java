// Stand-in for the maker's mil.army.usace.hec.rmi.server.DSSFileManager (class of its client/server library).
package mil.army.usace.hec.rmi.server;

public class DSSFileManager extends PortableRmiObject implements mil.army.usace.hec.rmi.csinterface.DSSManager
{
}
