/*
 * Declares an empty interface that RssRun implements, adding no constants or methods.
 */
package hec.rss.model;

public interface RssReturnStatusConstants
{
}
