package hec.watershed.model;

public class ComputationPoint extends hec.model.DataObject
{
}
