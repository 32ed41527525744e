/*
 * Declares a subtype of RssRmiWorkspace that adds no methods of its own.
 */
package hec.rss;

public interface AutoLoadRssRmiWorkspace extends RssRmiWorkspace
{
}
