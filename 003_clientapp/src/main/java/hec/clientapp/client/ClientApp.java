package hec.clientapp.client;

public abstract class ClientApp
{
}
