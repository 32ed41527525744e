package hec.watershed.model;

public class Study extends hec.model.DataObject
{
}
