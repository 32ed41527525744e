package hec.rss.client.graph.tree;

/**
 * The direction in which a tree layout grows from its root.
 */
public enum Orientation {
    NORTH, SOUTH, EAST, WEST
}
