/*
 * Holds a directed graph as a list of vertices with no separate arrow store. Each call rebuilds
 * the arrow set by walking every vertex's incoming and outgoing lists, so arrow counts always
 * follow what the vertices currently hold.
 */
package hec.rss.model.rs4engine.Graph;

import java.util.ArrayList;
import java.util.List;

public class Graph<V extends GraphVertex<A>, A extends GraphAbstractArrow<V>> extends ArrayList<V> {
    public V getVertex(int idx) {
        return get(idx);
    }

    public List<V> getVertexList() {
        return this; // the graph itself is the list of its vertices
    }

    /**
     * Each arrow sits in the lists of both its ends but is kept once here, because contains
     * compares with equals; the chain a->b->c yields two arrows.
     */
    public List<A> getArrowList() {
        List<A> arrowList = new ArrayList();
        for (V vertex : this) {
            for (A arrow : vertex.getIncoming()) {
                if (!arrowList.contains(arrow)) {
                    arrowList.add(arrow);
                }
            }
            for (A arrow : vertex.getOutgoing()) {
                if (!arrowList.contains(arrow)) {
                    arrowList.add(arrow);
                }
            }
        }
        return arrowList;
    }

    public int getNumArrows() {
        return getArrowList().size();
    }

    public int getNumVertices() {
        return size();
    }

    /**
     * Vertices minus arrows: for a->b->c that is 3 - 2 = 1.
     */
    public int getEulerCharacteristic() {
        return getNumVertices() - getNumArrows();
    }
}
