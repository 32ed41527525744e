package hec.clientapp.rmi.csinterface;

public interface RmiDataList extends java.rmi.Remote
{
}
