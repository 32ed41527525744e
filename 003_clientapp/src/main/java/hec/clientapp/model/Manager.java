package hec.clientapp.model;

public abstract class Manager extends hec.lang.NamedType
{
}
