package hec.watershed.model;

public class ComputationPointDataList extends DefaultDataList
{
}
