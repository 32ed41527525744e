package hec.watershed.res.model;

public class ReachElement extends Element
{
}
