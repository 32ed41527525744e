package hec.rss.plugins.server;

public interface EmbeddedWorkspace
{
}
