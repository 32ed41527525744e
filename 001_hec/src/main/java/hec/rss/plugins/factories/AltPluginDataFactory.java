package hec.rss.plugins.factories;

public class AltPluginDataFactory
{
}
