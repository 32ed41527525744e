package hec.clientapp.model;

public class ModelAlt extends Manager
{
}
