/*
 * Links a source and a target FdlNode. The fields are package-private and are filled directly by
 * ForceDirectedGraph.addEdge.
 */
package hec.rss.client.graph.fdl;

public class Edge<T> {

	FdlNode<T> source;
	FdlNode<T> target;
}
