package hec.watershed.res.model;

public class Element
{
}
