package hec.rss.client.graph;

/**
 * Decides which nodes of a graph a layout keeps.
 */
public interface NodeFilter {

	boolean accept(Object node);
}
