package hec.clientapp.client;

public interface PopupMenuHandler
{
}
