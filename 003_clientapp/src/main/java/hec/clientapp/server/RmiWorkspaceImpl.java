package hec.clientapp.server;

public class RmiWorkspaceImpl extends mil.army.usace.hec.rmi.server.PortableRmiObject implements ComputableRmiWorkspace
{
}
