package hec.clientapp.rmi.csinterface;

public interface RmiWkspCallBack extends java.rmi.Remote
{
}
