package hec.clientapp.client;

public class ClientWorkspace
{
}
