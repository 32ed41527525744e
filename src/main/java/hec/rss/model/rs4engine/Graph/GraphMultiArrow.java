/*
 * An arrow that may have several tails and several heads. Adding an end records the vertex once
 * and registers this arrow in that vertex's outgoing or incoming list. getSide checks tails before
 * heads, so a vertex that is both reports -1.
 */
package hec.rss.model.rs4engine.Graph;

import java.util.ArrayList;
import java.util.List;

public class GraphMultiArrow<V extends GraphVertex> extends GraphAbstractArrow<V> {
    private List<V> tails = new ArrayList();
    private List<V> heads = new ArrayList();

    @Override
    public void setTail(V vertex) {
        if (!tails.contains(vertex)) {
            tails.add(vertex);
            vertex.addOutgoing(this);
        }
    }

    @Override
    public void setHead(V vertex) {
        if (!heads.contains(vertex)) {
            heads.add(vertex);
            vertex.addIncoming(this);
        }
    }

    @Override
    public int getSide(V vertex) {
        if (tails.contains(vertex)) return -1;
        if (heads.contains(vertex)) return 1;
        return 0;
    }
}
