/*
 * A vertex keeps its own incoming and outgoing arrow lists, which arrows fill through addIncoming
 * and addOutgoing. Each add ignores an arrow already present, so counts are of distinct arrows per
 * direction. The getters return the live lists, which GraphArrow edits directly when an end is
 * replaced.
 */
package hec.rss.model.rs4engine.Graph;

import java.util.ArrayList;
import java.util.List;

public class GraphVertex<A extends GraphAbstractArrow> {
    private List<A> incoming = new ArrayList<A>();
    private List<A> outgoing = new ArrayList<A>();

    public GraphVertex() {
        incoming = new ArrayList<A>();
        outgoing = new ArrayList<A>();
    }

    public void addIncoming(A arrow) {
        if (!incoming.contains(arrow)) {
            incoming.add(arrow);
        }
    }

    public void addOutgoing(A arrow) {
        if (!outgoing.contains(arrow)) {
            outgoing.add(arrow);
        }
    }

    public List<A> getIncoming() {
        return incoming;
    }

    public List<A> getOutgoing() {
        return outgoing;
    }

    public int getIncomingCount() {
        return incoming.size();
    }

    public int getOutgoingCount() {
        return outgoing.size();
    }

    /**
     * An arrow that is both incoming and outgoing here, such as a self-loop, counts twice.
     */
    public int getDegree() {
        return getIncomingCount() + getOutgoingCount();
    }
}
