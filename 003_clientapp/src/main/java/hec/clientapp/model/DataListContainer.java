package hec.clientapp.model;

public interface DataListContainer
{
}
