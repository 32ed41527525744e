package hec.clientapp.model;

public class TSRecordImplFactory
{
}
