/*
 * Graph node filter that accepts only JunctionElement objects marked as downstream control
 * locations; anything else, null included, is rejected.
 */
package hec.rss.client;

import hec.rss.client.graph.NodeFilter;
import hec.rss.model.JunctionElement;

public class JunctionElementControlGraphNodeFilter implements NodeFilter {
    @Override
    public boolean accept(Object object) {
	if(object instanceof JunctionElement && ((JunctionElement)object).isDownstreamControlLocation()){
	    return true;
	}
	return false;
    }
    
}
