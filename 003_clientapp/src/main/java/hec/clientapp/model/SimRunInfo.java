package hec.clientapp.model;

public class SimRunInfo implements java.io.Serializable
{
}
