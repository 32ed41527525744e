package hec.watershed.res.model;

public class ReservoirElement extends Element
{
}
