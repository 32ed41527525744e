package hec.watershed.model;

public class ConditionDataList extends DefaultDataList
{
}
