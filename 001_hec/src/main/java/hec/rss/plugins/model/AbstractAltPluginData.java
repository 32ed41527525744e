package hec.rss.plugins.model;

public abstract class AbstractAltPluginData implements AltPluginData
{
}
