package hec.watershed.res.model;

public class JunctionElement extends Element
{
}
