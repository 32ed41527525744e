package hec.rss.plugins.model;

public interface AltPluginData
{
}
