package hec.clientapp.model;

public class TSDataSet extends Manager
{
}
