package hec.clientapp.model;

public class ManagerProxy implements java.io.Serializable
{
}
