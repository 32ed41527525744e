package hec.watershed.client;

public class WatershedConfigMode extends hec.clientapp.client.ClientMode
{
}
