package hec.clientapp.model;

public class TSRecordProxy implements java.io.Serializable
{
}
