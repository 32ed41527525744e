package hec.clientapp.model;

public class DefaultDataListContainer implements DataListContainer
{
}
