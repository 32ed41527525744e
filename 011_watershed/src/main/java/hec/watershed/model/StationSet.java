package hec.watershed.model;

public class StationSet
{
}
