/*
 * Accepts a node when any wrapped filter does. Because |= does not short-circuit, every filter is
 * called even after one accepts.
 */
package hec.rss.client.graph.filter;

import hec.rss.client.graph.NodeFilter;

public class OrNodeFilter implements NodeFilter {
	private NodeFilter[] filters;
	
	public OrNodeFilter(NodeFilter ... filters) {
		this.filters = filters;
	}

	@Override
	public boolean accept(Object n) {
		// Starting at false means a filter built with no arguments rejects everything.
		boolean result = false;
		for(NodeFilter nf : this.filters) {
			result |= nf.accept(n);
		}
		return result;	
	}
}
