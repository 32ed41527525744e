/*
 * Collects FdlNodes and Edges alongside three tuning values that start at 10 and a damping value
 * that starts at 0. addNode and addEdge only append, with no duplicate checks.
 */
package hec.rss.client.graph.fdl;

import java.util.ArrayList;
import java.util.List;

public class ForceDirectedGraph<T> {

	// Both lists are created empty along with the graph
	private List<FdlNode<T>> nodes = new ArrayList<>();
	private List<Edge<T>> edges = new ArrayList<>();
	
	private double repulsionForce = 10;
	private double attractionForce = 10;
	private double idealEdgeLength = 10;
	private double damping = 0;

	public void addEdge(FdlNode<T> source, FdlNode<T> target) {

		// Each call creates a new Edge, even for a pair already linked, and the endpoints are not
		// checked against the node list.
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
