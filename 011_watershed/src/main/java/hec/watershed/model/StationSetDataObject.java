package hec.watershed.model;

public class StationSetDataObject extends hec.model.DataObject
{
}
