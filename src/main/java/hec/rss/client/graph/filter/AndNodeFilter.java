/*
 * Accepts a node only when every wrapped filter does. Because &= does not short-circuit, every
 * filter is still called after a rejection.
 */
package hec.rss.client.graph.filter;

import hec.rss.client.graph.NodeFilter;

public class AndNodeFilter implements NodeFilter {

	private NodeFilter[] filters;
	
	public AndNodeFilter(NodeFilter ... filters) {
		this.filters = filters;
	}
	
	@Override
	public boolean accept(Object n) {
		// Starting at true means a filter built with no arguments accepts everything.
		boolean result = true;
		for(NodeFilter nf : this.filters) {
			result &= nf.accept(n);
		}
		return result;
	}

}
