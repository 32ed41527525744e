package hec.watershed.res.model;

public class DiversionElement extends Element
{
}
