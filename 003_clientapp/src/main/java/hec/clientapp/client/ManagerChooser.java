package hec.clientapp.client;

public class ManagerChooser extends ObjectChooser
{
}
