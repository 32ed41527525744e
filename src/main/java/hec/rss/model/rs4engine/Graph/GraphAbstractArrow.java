/*
 * Arrow contract: attach tail or head vertices and report a vertex's side.
 */
package hec.rss.model.rs4engine.Graph;

public abstract class GraphAbstractArrow<V extends GraphVertex> {

    public abstract void setTail(V vertex);

    public abstract void setHead(V vertex);

    public abstract int getSide(V vertex);
}
