package hec.clientapp.rmi.csinterface;

public interface RmiDataListContainer extends java.rmi.Remote
{
}
