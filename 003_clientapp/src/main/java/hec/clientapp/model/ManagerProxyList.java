package hec.clientapp.model;

public class ManagerProxyList extends java.util.Vector
{
}
