package hec.rss.client.graph.hierarchical;

import hec.rss.client.graph.NodeFilter;
import hec.rss.client.graph.tree.TreeLayout;
import hec.rss.client.graph.tree.TreeNode;
import hec.rss.model.Element;
import hec.rss.model.ElementGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out the network's element graph as a tree that grows upstream from its downstream ends.
 * Elements the node filter refuses are left out, and their upstream elements hang from the
 * nearest kept element downstream. Each node gets its depth (levels upstream of its end of the
 * network) and its branch (a new branch starts at each further upstream neighbour).
 */
public class HierarchicalLayout<N> extends GraphLayout<N> {

    /** A placed element. */
    public static class LayoutNode {
        public Element element;
        public double x;
        public double y;
        public int depth;
        public int branch;
        /** The edges to the node's upstream neighbours. */
        public List<LayoutEdge> edges = new ArrayList<>();
    }

    /** A link from a node to one of its upstream neighbours. */
    public static class LayoutEdge {
        public LayoutNode source;
        public LayoutNode target;

        LayoutEdge(LayoutNode source, LayoutNode target) {
            this.source = source;
            this.target = target;
        }
    }

    private final ElementGraph graph;
    private final boolean swapAxes;
    private final boolean upstreamUp;
    private final double offsetX;
    private final double offsetY;
    private NodeFilter nodeFilter;
    private List<LayoutNode> nodes = Collections.emptyList();
    private int branchCount;

    /**
     * @param swapAxes lay the levels along x instead of y
     * @param upstreamUp put the upstream levels at larger coordinates than their downstream ones
     * @param offsetX added to every x
     * @param offsetY added to every y
     */
    public HierarchicalLayout(ElementGraph graph, boolean swapAxes, boolean upstreamUp, double offsetX, double offsetY) {
        this.graph = graph;
        this.swapAxes = swapAxes;
        this.upstreamUp = upstreamUp;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /** Only elements the filter accepts are placed; all are without one. */
    public void setNodeFilter(NodeFilter nodeFilter) {
        this.nodeFilter = nodeFilter;
    }

    public List<LayoutNode> getNodes() {
        return nodes;
    }

    /** Lays out the graph once, if not done yet. */
    public void initialize() {
        if (nodes.isEmpty()) {
            doLayout();
        }
    }

    /** Builds the tree of kept elements and places its nodes. */
    public void doLayout() {
        List<LayoutNode> placed = new ArrayList<>();
        Map<TreeNode<Element>, LayoutNode> layoutNodes = new IdentityHashMap<>();
        Map<ElementGraph.ElementGraphNode, Boolean> visited = new IdentityHashMap<>();
        TreeNode<Element> top = new TreeNode<>(null);
        branchCount = 0;
        List<ElementGraph.ElementGraphNode> ends = graph.getRootNodes().isEmpty() ? graph.getUpNodes() : graph.getRootNodes();
        for (ElementGraph.ElementGraphNode end : ends) {
            addUpstream(end, top, null, 0, branchCount++, visited, layoutNodes, placed);
        }
        if (!top.isLeaf()) {
            new TreeLayout<Element>(top).layout();
        }
        for (Map.Entry<TreeNode<Element>, LayoutNode> e : layoutNodes.entrySet()) {
            double along = e.getKey().getPosX();
            double level = upstreamUp ? -e.getKey().getPosY() : e.getKey().getPosY();
            e.getValue().x = (swapAxes ? level : along) + offsetX;
            e.getValue().y = (swapAxes ? along : level) + offsetY;
        }
        nodes = placed;
    }

    private void addUpstream(ElementGraph.ElementGraphNode graphNode, TreeNode<Element> parent, LayoutNode parentNode,
            int depth, int branch, Map<ElementGraph.ElementGraphNode, Boolean> visited,
            Map<TreeNode<Element>, LayoutNode> layoutNodes, List<LayoutNode> placed) {
        if (visited.put(graphNode, Boolean.TRUE) != null) {
            return;
        }
        Element element = graphNode.getElement();
        TreeNode<Element> treeNode = parent;
        LayoutNode layoutNode = parentNode;
        int nextDepth = depth;
        if (element != null && (nodeFilter == null || nodeFilter.accept(element))) {
            treeNode = new TreeNode<>(element);
            parent.addChild(treeNode);
            layoutNode = new LayoutNode();
            layoutNode.element = element;
            layoutNode.depth = depth;
            layoutNode.branch = branch;
            layoutNodes.put(treeNode, layoutNode);
            placed.add(layoutNode);
            if (parentNode != null) {
                parentNode.edges.add(new LayoutEdge(parentNode, layoutNode));
            }
            nextDepth = depth + 1;
        }
        boolean first = true;
        for (ElementGraph.ElementGraphNode up : graphNode.getUpstreamNodes()) {
            addUpstream(up, treeNode, layoutNode, nextDepth, first ? branch : branchCount++, visited, layoutNodes, placed);
            first = false;
        }
    }
}
