package hec.watershed.map;

public class StationMouseTool
{
}
