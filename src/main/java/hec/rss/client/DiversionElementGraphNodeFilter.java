/*
 * Accepts a graph node only when it is a DiversionElement.
 */
package hec.rss.client;

import hec.rss.client.graph.NodeFilter;
import hec.rss.model.DiversionElement;

public class DiversionElementGraphNodeFilter implements NodeFilter {

	@Override
	public boolean accept(Object node) {
		return (node instanceof DiversionElement);
	}
}
