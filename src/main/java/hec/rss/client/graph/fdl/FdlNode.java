/*
 * A Node that also carries a neighbor list and package-private dx and dy fields, both starting at
 * zero.
 */
package hec.rss.client.graph.fdl;

import hec.rss.client.graph.Node;

import java.util.ArrayList;
import java.util.List;

public class FdlNode<T> extends Node<T> {

	private List<FdlNode<T>> neighbors = new ArrayList<>();
	double dx = 0;
	double dy = 0;

	public FdlNode(T value) {
		super(value);
	}
}
