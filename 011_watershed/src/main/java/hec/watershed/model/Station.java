package hec.watershed.model;

public class Station extends hec.model.DataObject
{
}
