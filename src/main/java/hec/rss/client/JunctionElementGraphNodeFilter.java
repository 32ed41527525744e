/*
 * Accepts any JunctionElement whatever its flags; instanceof rejects null and every other type.
 */
package hec.rss.client;

import hec.rss.client.graph.NodeFilter;
import hec.rss.model.JunctionElement;

public class JunctionElementGraphNodeFilter implements NodeFilter {
    @Override
    public boolean accept(Object object) {
	return (object instanceof JunctionElement);
	    
    }
    
}
