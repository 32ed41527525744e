package hec.watershed.model;

public class Reservoir extends Project
{
}
