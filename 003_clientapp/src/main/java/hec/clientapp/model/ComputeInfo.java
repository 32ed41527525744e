package hec.clientapp.model;

public class ComputeInfo implements java.io.Serializable
{
}
