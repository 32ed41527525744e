// Stand-in for the maker's mil.army.usace.hec.rmi.server.RMIComputeCanceledCallbackImpl (class of its client/server library).
package mil.army.usace.hec.rmi.server;

public class RMIComputeCanceledCallbackImpl extends PortableRmiObject implements mil.army.usace.hec.rmi.csinterface.RMIComputeCanceledCallback
{
}
