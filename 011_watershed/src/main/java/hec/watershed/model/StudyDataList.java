package hec.watershed.model;

public class StudyDataList extends DefaultDataList
{
}
