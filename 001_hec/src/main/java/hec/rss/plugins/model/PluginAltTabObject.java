package hec.rss.plugins.model;

public class PluginAltTabObject
{
}
