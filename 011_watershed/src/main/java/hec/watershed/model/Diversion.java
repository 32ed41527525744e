package hec.watershed.model;

public class Diversion extends Project
{
}
