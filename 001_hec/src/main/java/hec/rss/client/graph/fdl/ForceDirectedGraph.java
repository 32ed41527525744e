package hec.rss.client.graph.fdl;

import java.util.List;

public class ForceDirectedGraph<T> {

	// Neither list is ever assigned, so every method below fails with a NullPointerException
	private List<FdlNode<T>> nodes;
	private List<Edge<T>> edges;
	
	private double repulsionForce = 10;
	private double attractionForce = 10;
	private double idealEdgeLength = 10;
	private double damping = 0;

	/**
	 * Each call adds a new edge, so adding the same pair twice stores two edges.
	 */
	public void addEdge(FdlNode<T> source, FdlNode<T> target) {

		Edge<T> edge = new Edge<>();
		edge.source = source;
		edge.target = target;
		this.edges.add(edge);
	}

	public void addNode(FdlNode<T> node) {
		nodes.add(node);
	}

	public void layout() {
		nodes.size();
	}
}
