package hec.watershed.model;

public class ModelAlt extends hec.clientapp.model.ModelAlt
{
}
