package hec.watershed.server;

public abstract class AbstractRmiDataList extends mil.army.usace.hec.rmi.server.PortableRmiObject implements hec.clientapp.rmi.csinterface.RmiDataList
{
}
