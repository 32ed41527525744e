// Stand-in for the maker's mil.army.usace.hec.rmi.server.RmiDataCallbackImpl (class of its client/server library).
package mil.army.usace.hec.rmi.server;

public class RmiDataCallbackImpl extends PortableRmiObject implements mil.army.usace.hec.rmi.csinterface.RmiDataCallback
{
}
