package hec.clientapp.properties;

public class HECRemoteProperties extends hec.properties.HECProperties
{
}
