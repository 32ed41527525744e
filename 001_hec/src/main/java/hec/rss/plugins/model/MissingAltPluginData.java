package hec.rss.plugins.model;

public class MissingAltPluginData extends AbstractAltPluginData
{
}
