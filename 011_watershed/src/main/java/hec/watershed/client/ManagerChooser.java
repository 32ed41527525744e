package hec.watershed.client;

public class ManagerChooser extends hec.clientapp.client.ManagerChooser
{
}
