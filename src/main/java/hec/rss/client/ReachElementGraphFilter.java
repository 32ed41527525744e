/*
 * Graph node filter that accepts only objects that are ReachElement instances.
 */
package hec.rss.client;

import hec.rss.client.graph.NodeFilter;
import hec.rss.model.ReachElement;

public class ReachElementGraphFilter implements NodeFilter {

    @Override
    public boolean accept(Object o) {
        return o instanceof ReachElement;
    }
    
}
