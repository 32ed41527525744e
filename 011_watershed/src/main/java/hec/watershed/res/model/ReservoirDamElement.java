package hec.watershed.res.model;

public class ReservoirDamElement extends Element
{
}
