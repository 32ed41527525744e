/*
 * Empty class with no fields or methods, holding no state.
 */
package hec.rss.model.engine;

class RSSummationDistFunc$UpstreamBalInfo
{
}
