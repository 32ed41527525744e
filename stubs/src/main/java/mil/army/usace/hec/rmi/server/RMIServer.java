// Stand-in for the maker's mil.army.usace.hec.rmi.server.RMIServer (class of its client/server library).
package mil.army.usace.hec.rmi.server;

public class RMIServer
{
}
