package hec.rss.client;

import hec.rss.client.graph.NodeFilter;
import hec.rss.model.ReservoirElement;

/**
 * Accepts ReservoirElement and its subclasses only; null is rejected.
 */
public class ReservoirElementGraphNodeFilter implements NodeFilter
{
    /**
     * @param obj The object to check to see if it is of the specified type.
     * @return true if accept or false if not.
     */
    @Override
    public boolean accept(Object obj)
    {
        return (obj instanceof ReservoirElement);
    }
}
