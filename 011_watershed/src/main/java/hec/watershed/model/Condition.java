package hec.watershed.model;

public class Condition extends hec.model.DataObject
{
}
