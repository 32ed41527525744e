package hec.clientapp.server;

public class RmiAppImpl extends mil.army.usace.hec.rmi.server.PortableRmiObject implements RmiApp
{
}
