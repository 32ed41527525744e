package hec.watershed.model;

public enum StreamAlignmentUnits
{
}
