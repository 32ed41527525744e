package hec.watershed.model;

public class StationSetDataList extends DefaultDataList
{
}
