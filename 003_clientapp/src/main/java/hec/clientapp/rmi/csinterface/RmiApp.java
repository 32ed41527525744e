package hec.clientapp.rmi.csinterface;

public interface RmiApp extends java.rmi.Remote
{
}
