/*
 * Graph node filter that accepts only JunctionElement objects whose isConfluence returns true;
 * null and every other type are rejected.
 */
package hec.rss.client;

import hec.rss.client.graph.NodeFilter;
import hec.rss.model.JunctionElement;

public class JunctionElementConfluenceGraphNodeFilter implements NodeFilter {
    @Override
    public boolean accept(Object object) {
	JunctionElement junction;
	if(object instanceof JunctionElement){
	    if((junction = (JunctionElement)object).isConfluence()) {
		return true;
	    }
	}
	return false;
    }
    
}
