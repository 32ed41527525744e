/*
 * The argument is never inspected, so null is accepted too.
 */
package hec.rss.client.graph.filter;

import hec.rss.client.graph.NodeFilter;

/**
 * Accepts any node.
 */
public class AcceptAllNodeFilter implements NodeFilter {

	@Override
	public boolean accept(Object node) {
		return true;
	}
}
