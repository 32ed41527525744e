package hec.watershed.model;

public class Project extends hec.model.DataObject
{
}
