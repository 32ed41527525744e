package hec.rss.model.rs4engine.Graph;

public class GraphArrow<V extends GraphVertex> extends GraphAbstractArrow<V> {
    private V tail, head;

    public GraphArrow() {
        tail = null;
        head = null;
    }

    public V getTail() {
        return tail;
    }

    @Override
    public void setTail(V vertex) {
        // The identity check avoids registering the same tail again; the previous tail drops this
        // arrow from its outgoing list.
        if (tail != vertex) {
            if (tail != null) tail.getOutgoing().remove(this);
            tail = vertex;
            vertex.addOutgoing(this);
        }
    }

    public V getHead() {
        return head;
    }

    @Override
    public void setHead(V vertex) {
        if (head != vertex) {
            if (head != null) head.getIncoming().remove(this);
            head = vertex;
            vertex.addIncoming(this);
        }
    }

    @Override
    public int getSide(V vertex) // returns 1 if vertex is at head, -1 if at tail, 0 ow
    {
        // Tail is checked first, so an arrow from a vertex to itself reports -1.
        if ((getTail() != null) && getTail().equals(vertex)) return -1;
        if ((getHead() != null) && getHead().equals(vertex)) return 1;
        return 0;
    }
}
