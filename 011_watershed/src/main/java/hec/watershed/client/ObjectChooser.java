package hec.watershed.client;

public class ObjectChooser extends hec.clientapp.client.ObjectChooser
{
}
