package hec.watershed.model;

public class ComputationPointLayer
{
}
