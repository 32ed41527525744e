/*
 * Builds a directed graph of Element objects from their upstream and downstream links and derives
 * an ordering of the elements, grouped into blocks. Each node added with addElement starts in its
 * own one-node subgraph, which is itself an ElementGraph listed in the owning graph's subGraphs.
 * linkElements merges the subgraphs of nodes on routes between two elements. The calls must come
 * in order: add and link elements, then computeGraphLinks to assign distance ids and the
 * per-subgraph boundary lists, then sortGraphs to fill the ordered arrays that
 * getOrderedElementIds and getIterationBlocks read. distId grows moving upstream from nodes with
 * no downstream links, and sorting starts from the deepest branch.
 */
package hec.rss.model;

import hec.model.MessagePrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

public class ElementGraph
{
    /**
     * Orders elements by name followed by class name, ignoring case. The TreeMaps keyed by Element
     * therefore treat two elements with equal name and class as the same key, and a second
     * addElement call for such an element returns the first one's node.
     */
    private static class ElementComparator implements Comparator
    {
	public int compareElements(Element e1, Element e2)
	{
	    return (e1.getName() + e1.getClass().getName()).compareToIgnoreCase(e2.getName() + e2.getClass().getName());
	}
	
	@Override
        public int compare(Object o1, Object o2)
        {
	    return compareElements((Element) o1, (Element) o2);
        }
    }
    
    @SuppressWarnings("unused")
    private class ElementGraphLink
    {
    }

    /**
     * Wraps one Element with its upstream and downstream neighbours and the subgraph it currently
     * belongs to. It also holds the values filled in by distance assignment (distId) and by
     * sorting (order, blockIndex); -1 means not yet assigned.
     */
    public static class ElementGraphNode
    {
	Element element = null;

	List<ElementGraph.ElementGraphNode> upstreamNodes = new ArrayList<ElementGraph.ElementGraphNode>();
	List<ElementGraph.ElementGraphNode> downstreamNodes = new ArrayList<ElementGraph.ElementGraphNode>();
	/**
	 * Nodes this node was joined to through linkElements, each recorded once, whether or not the
	 * link changed any edges.
	 */
	List<ElementGraph.ElementGraphNode> explicitLinks = new ArrayList<ElementGraph.ElementGraphNode>();

	/**
	 * The subgraph holding this node. adoptNode sets it and linkElements reassigns it when
	 * subgraphs merge; it is compared by identity throughout to tell in-graph links from
	 * cross-graph ones.
	 */
	ElementGraph subGraph = null;
	private ElementGraph ownerGraph = null;
	
	int distId = -1;
	int order = -1;
	int blockIndex = -1;

	ElementGraphNode(Element element)
	{
	    this.element = element;
	    this.ownerGraph = null;
	}

	public ElementGraph getSubGraph()
	{
	    return subGraph;
	}

	public Element getElement()
	{
	    return element;
	}

	public List<ElementGraph.ElementGraphNode> getUpstreamNodes()
	{
	    return Collections.unmodifiableList(upstreamNodes);
	}

	public List<ElementGraph.ElementGraphNode> getDownstreamNodes()
	{
	    return Collections.unmodifiableList(downstreamNodes);
	}

	@Override
	public String toString()
	{
	    if (element == null)
		return super.toString();
	    else
		return element.getName();
	}

	/**
	 * Raises this node's distance to distId and pushes distId+1 to upstream nodes in the same
	 * subgraph, keeping the largest value seen. Example: root R called with 0 is fed by A, which
	 * is fed by B; A gets 1 and B gets 2. A later call with a value no larger than the current one
	 * returns at once without propagating.
	 */
	final void updateDistId(int distId)
	{
	    if (this.distId >= distId)
		return;
	    this.distId = distId;
	    // update subgraph distId when there's a lower id
	    if (subGraph != null)
		subGraph.updateDistId(distId);
	    // Upstream neighbours sit one step farther from the root; cross-subgraph neighbours get
	    // their values through assignDistIds instead.
	    distId++;
	    // if upstream nodes are part of this subgraph, update them
	    for (ElementGraph.ElementGraphNode ul : upstreamNodes)
	    {
		if (ul.getSubGraph() == subGraph)
		    ul.updateDistId(distId);
	    }
	}

	/**
	 * Duplicate neighbours are ignored, so repeated links between the same pair leave a single
	 * edge in each list.
	 */
	final void addUpstreamNode(ElementGraph.ElementGraphNode node)
	{
	    if (!upstreamNodes.contains(node))
		upstreamNodes.add(node);
	}

	final void addDownstreamNode(ElementGraph.ElementGraphNode node)
	{
	    if (!downstreamNodes.contains(node))
		downstreamNodes.add(node);
	}

	final boolean hasUpstream()
	{
	    if (upstreamNodes.isEmpty())
		return false;
	    return true;
	}

	final boolean hasDownstream()
	{
	    if (downstreamNodes.isEmpty())
		return false;
	    return true;
	}

	/**
	 * True when every upstream neighbour lies in another subgraph, including when there are no
	 * upstream neighbours at all.
	 */
	private boolean hasNoUpstreamInGraph()
	{
	    for (ElementGraph.ElementGraphNode up : upstreamNodes)
	    {
		if (up.subGraph == subGraph)
		    return false;
	    }
	    return true;
	}

	/**
	 * Walks upstream recursively and returns the reachable start node with the highest distId,
	 * ignoring nodes in skipNodes. With inGraphOnly set, a node whose upstream links all leave its
	 * subgraph also ends the walk. Returns null only when this node itself ends the walk and is
	 * skipped. If every upstream branch is skipped or yields nothing, this node is returned. Ties
	 * keep the first branch found, because the comparison is strict.
	 */
	final ElementGraph.ElementGraphNode findFarthest(List<ElementGraph.ElementGraphNode> skipNodes, boolean inGraphOnly)
	{
	    // terminate recursion here.  Don't process nodes with no upstream links
	    if (upstreamNodes.isEmpty() || (inGraphOnly && hasNoUpstreamInGraph()))
	    {
		if (skipNodes.contains(this))
		    return null;
		else
		    return this;
	    }

	    ElementGraph.ElementGraphNode futhest = this;
	    int farthestId = -1;
	    for (ElementGraph.ElementGraphNode node : upstreamNodes)
	    {
		if (!skipNodes.contains(node))
		{
		    ElementGraph.ElementGraphNode farEl = node.findFarthest(skipNodes, inGraphOnly);
		    if (farEl != null && farthestId < farEl.distId)
		    {
			farthestId = farEl.distId;
			futhest = farEl;
		    }
		}
	    }
	    return futhest;
	}

	public int getDistId()
	{
	    return distId;
        }
    }

    /**
     * Direction flags for findLinkPath and markLinkPath: SEARCH_UP follows upstream lists, and any
     * other value follows downstream lists.
     */
    public static final int SEARCH_UP = 0;
    public static final int SEARCH_DOWN = 1;

    /**
     * Nodes without upstream links. In the top graph addElement maintains this list as elements
     * arrive. In subgraphs computeGraphLinks fills it and also adds nodes fed from another
     * subgraph.
     */
    private List<ElementGraph.ElementGraphNode> topNodes = new ArrayList<ElementGraph.ElementGraphNode>();
    /**
     * Nodes without downstream links, maintained the same way as topNodes; computeGraphLinks also
     * adds subgraph nodes that feed another subgraph.
     */
    private List<ElementGraph.ElementGraphNode> rootNodes = new ArrayList<ElementGraph.ElementGraphNode>();

    /**
     * Every node of this graph keyed by element; in a subgraph it lists that subgraph's members.
     */
    private Map<Element, ElementGraph.ElementGraphNode> elemNodeMap = 
	new TreeMap<Element, ElementGraph.ElementGraphNode>(new ElementComparator());

    /**
     * Subgraphs in use by the top graph. Merged-away graphs are removed, and the list's size fixes
     * how many block slots sortGraphs allocates.
     */
    private List<ElementGraph> subGraphs = new ArrayList<ElementGraph>();
    /**
     * Position of this subgraph in orderedSubGraphs once sortGraphs places it.
     */
    private int blockId = -1;
    /**
     * Largest distId among this subgraph's nodes, raised through updateDistId.
     */
    private int distId = -1;

    /**
     * Nodes in other subgraphs that feed this subgraph; downNodes holds those it feeds.
     * computeGraphLinks fills both lists.
     */
    private List<ElementGraph.ElementGraphNode> upNodes = new ArrayList<ElementGraph.ElementGraphNode>();
    private List<ElementGraph.ElementGraphNode> downNodes = new ArrayList<ElementGraph.ElementGraphNode>();
    
    /**
     * Results of sortGraphs: subgraphs indexed by block id and nodes indexed by order; both stay
     * null before sorting.
     */
    private ElementGraph [] orderedSubGraphs;
    private ElementGraph.ElementGraphNode [] orderedNodes;
    /**
     * The actId given to addElement for each element, read back by getOrderedElementIds in sorted
     * order.
     */
    private Map<Element, Integer> actElemIds = new TreeMap<Element, Integer>(new ElementComparator());
    private MessagePrinter printer = null;
    private int logLevel = 0;
    /**
     * Per-graph nesting count for getFarthestUpstreamGraph. When the same graph is re-entered more
     * than maxRecursion times before unwinding, the search stops and dumps diagnostics.
     */
    private int recursionDepth;
    private int maxRecursion = 100;
    

    public ElementGraph(){
    }

    public ElementGraph(MessagePrinter printer, int logLevel){
	this.printer = printer;
	this.logLevel = logLevel;
    }

    public void setLogger(MessagePrinter printer, int logLevel){
	this.printer = printer;
	this.logLevel = logLevel;
    }

    /**
     * Adds e in its own one-node subgraph and wires edges to elements already present. actId is
     * stored only on the first call for an element, since a repeat returns the existing node.
     * Entries of getLinkedElementList(1) become upstream of the new node and entries of
     * getLinkedElementList(0) become downstream. Linked elements not yet added are skipped here;
     * the edge is made later if they are added and list this element.
     */
    public ElementGraph.ElementGraphNode addElement(Element e, int actId)
    {
	if (e == null)
	    return null;
	// check map for existing element
	ElementGraph.ElementGraphNode node = elemNodeMap.get(e);
	if (node != null)
	    return node;
	// otherwise create new node, graph & add them to their collections
	node = new ElementGraphNode(e);
	node.subGraph = new ElementGraph(this.printer, this.logLevel);
	elemNodeMap.put(e, node);
	subGraphs.add(node.subGraph);

	node.subGraph.adoptNode(node);

	actElemIds.put(e, actId);

	// add up & down linked nodes
	List<Element> dnl = e.getLinkedElementList(1);
	for (Element le : dnl)
	{
	    ElementGraph.ElementGraphNode lnode = elemNodeMap.get(le);
	    if (lnode != null)
	    {
		lnode.addDownstreamNode(node);
		node.addUpstreamNode(lnode);
		// The existing node now has a downstream neighbour, so it can no longer be a root.
		if (rootNodes.contains(lnode))
		    rootNodes.remove(lnode);
	    }
	}
	// same for upstream nodes
	List<Element> upl = e.getLinkedElementList(0);
	for (Element le : upl )
	{
	    ElementGraph.ElementGraphNode lnode = elemNodeMap.get(le);
	    if (lnode != null)
	    {
		lnode.addUpstreamNode(node);
		node.addDownstreamNode(lnode);
		// The existing node now has an upstream neighbour, so it can no longer be a top node.
		if (topNodes.contains(lnode))
		    topNodes.remove(lnode);
	    }
	}
	// Top and root status is judged from the links found at this moment; later additions remove
	// entries as above.
	if (!node.hasUpstream())
	    topNodes.add(node);
	if (!node.hasDownstream())
	    rootNodes.add(node);
	return node;
    }

    public boolean containsElement(Element e)
    {
	return elemNodeMap.containsKey(e);
    }

    /**
     * Puts e1, e2 and the nodes on routes between them into one subgraph. When no route exists, it
     * adds an edge making e2 upstream of e1, unless that edge would create a cycle. Null elements
     * and elements missing from the graph are ignored.
     */
    public void linkElements(Element e1, Element e2, String reason)
    {
	if (e1 == null || e2 == null)
	    return;
	// elements missing from the graph don't need linking
	ElementGraph.ElementGraphNode node1 = elemNodeMap.get(e1);
	if (node1 == null)
	    return;
	ElementGraph.ElementGraphNode node2 = elemNodeMap.get(e2);
	if (node2 == null)
	    return;

	if (!node1.explicitLinks.contains(node2))
	    node1.explicitLinks.add(node2);

	if (printer != null && logLevel>=3) 
	    printer.printLogMessage("ElementGraph: linking " + e1.getName() + " with " + e2.getName() + " due to " + reason);

	// first search up and down for an existing path between the nodes.
	// if an upstream path exists, subgraphs don't change
	List<ElementGraphNode> linkNodes = new ArrayList<ElementGraphNode>();
	List<ElementGraphNode> path = new ArrayList<ElementGraphNode>();
	path.add(node1);
	try {
	    if (findLinkPath(node1, node2, path, linkNodes, SEARCH_UP))
		return;
	    // findLinkPath appends node1 and every node on a downstream route, but never node2 itself,
	    // so node2 is added here.
	    if (findLinkPath(node1, node2, path, linkNodes, SEARCH_DOWN))
	    {
		// found downstream path from Element1 to Element2, need border nodes to be connected
		if (!linkNodes.contains(node1))
		    linkNodes.add(node1);
		if (!linkNodes.contains(node2))
		    linkNodes.add(node2);
	    }
	    else 
	    {
		// Elements aren't linked up or down directly, need to establish a link w/ no cycles
		List<ElementGraphNode> node1downNodes = collectDownstreamNodes(node1);
		List<ElementGraphNode> node2downNodes = collectDownstreamNodes(node2);
		linkNodes.clear();
		path.clear();
		path.add(node1);
		// add link path for node2 through node1 downstream links
		markLinkPath(node1, node2downNodes, path, linkNodes, SEARCH_DOWN);
		path.clear();
		path.add(node2);
		// add link path for node1 through node2 downstream links
		markLinkPath(node2, node1downNodes, path, linkNodes, SEARCH_DOWN);
		// add direct links for final 2 nodes
		if (!linkNodes.contains(node1))
		    linkNodes.add(node1);
		if (!linkNodes.contains(node2))
		    linkNodes.add(node2);

		// connect nodes
		node1.addUpstreamNode(node2);
		node2.addDownstreamNode(node1);
		// make sure that linking these elements doesn't produce a cycle
		if (hasCycle())
		{
		    node1.upstreamNodes.remove(node2);
		    node2.downstreamNodes.remove(node1);
		}
	    }
	}
	catch(StackOverflowError soe)
	{
	    String sErrMsg = "ElementGraph.getConnectedList(): Stack Overflow  "
		+"attempting to link " + e1.getName() + " with " + e2.getName() + " due to " + reason;
	    if (printer != null)
		printer.printErrorMessage(sErrMsg);
	    else
		System.out.println(sErrMsg);
	    // nothing more can be done
	    return;
	}
	// compile linked nodes into a single sub graph
	ElementGraph commonSubGraph = new ElementGraph(this.printer, this.logLevel);
	subGraphs.add(commonSubGraph);
	ElementGraph oldGraph;
	for(ElementGraphNode node : linkNodes)
	{
	    if (node.subGraph != commonSubGraph)
	    {
		// elements with no subgraph are adopted directly by the common subgraph
		if (node.subGraph == null)
		    commonSubGraph.adoptNode(node);
		else
		{
		    // subgraph gobble - merge incoming commonSubgraph up to most recent existing subgraph
		    oldGraph = commonSubGraph;
		    // adopt old commonSubGraph elements into node.subGraph
		    commonSubGraph = node.subGraph;
		    for(Element e : oldGraph.elemNodeMap.keySet())
		    {
			ElementGraphNode node3 = oldGraph.elemNodeMap.get(e);
			node3.subGraph = commonSubGraph;
			commonSubGraph.elemNodeMap.put(node3.element, node3);
		    }
		    // The absorbed graph is only dropped from subGraphs; its own map still lists the moved
		    // nodes, whose subGraph field now points at the survivor.
		    subGraphs.remove(oldGraph);
		}
	    }
	}
    }

    /**
     * Iterative depth-first walk using a heap Stack, so long chains do not deepen the call stack;
     * the list contains checks make cost grow with the square of the reachable node count.
     */
    public List<ElementGraph.ElementGraphNode> collectDownstreamNodes(ElementGraph.ElementGraphNode node1)
    {
	List<ElementGraph.ElementGraphNode> collection = new ArrayList<ElementGraph.ElementGraphNode>();
	Stack<ElementGraph.ElementGraphNode> stack = new Stack<ElementGraph.ElementGraphNode>();
	// node1 is left out unless it can reach itself. Each node appears once in the result and is
	// expanded only on its first visit.
	for(ElementGraph.ElementGraphNode dn : node1.downstreamNodes)
	    stack.push(dn);
	while (!stack.isEmpty())
	{
	    ElementGraph.ElementGraphNode dn = stack.pop();
	    if (collection.contains(dn))
		continue;
	    collection.add(dn);
	    for(ElementGraph.ElementGraphNode n : dn.downstreamNodes)
		stack.push(n);
	}
	return collection;
    }

    // A cycle exists if a node can reach itself through downstream links
    public boolean hasCycle()
    {
	// Runs a full downstream walk from each node of this graph, so the cost multiplies by the node
	// count; called on the top graph it checks every node.
	for(Element e : elemNodeMap.keySet())
	{
	    ElementGraph.ElementGraphNode n1 = elemNodeMap.get(e);
	    List<ElementGraph.ElementGraphNode> dnl = collectDownstreamNodes(n1);
	    if (dnl.contains(n1))
		return true;
	}
	return false;
    }

    /**
     * Registers the node here and points it at this graph; the node is not removed from a previous
     * graph's map.
     */
    private void adoptNode(ElementGraph.ElementGraphNode node)
    {
	elemNodeMap.put(node.element, node);
	node.subGraph = this;
    }

    /**
     * Depth-first search from currentNode in the chosen direction. Returns true if destNode, or
     * any node already in agregateList, is reached. path only grows, including nodes that led to
     * the destination, and a node already in it is not expanded again. Every node that reached the
     * destination, the start included, is appended to agregateList. Example, downstream N1 -> X ->
     * N2: the call on X sees N2 and adds X, then the call on N1 adds N1.
     */
    private boolean findLinkPath(ElementGraph.ElementGraphNode currentNode, 
								 ElementGraph.ElementGraphNode destNode,
								 List<ElementGraph.ElementGraphNode> path,
								 List<ElementGraph.ElementGraphNode> agregateList, 
								 int searchDir)
    {
	if (path == null || agregateList == null)
	    return false;
	boolean linkPathFound = false;
	List<ElementGraph.ElementGraphNode> list = currentNode.downstreamNodes;
	if (searchDir == ElementGraph.SEARCH_UP)
	    list = currentNode.upstreamNodes;

	for(ElementGraph.ElementGraphNode node : list )
	{
	    // stop recursion, dest node found - link path established
	    if (node == destNode ||
		agregateList.contains(node))
		linkPathFound = true;
	    else
	    {
		if (path.contains(node))
		    continue;
		if (findLinkPath(node, destNode, path, agregateList, searchDir))
		    linkPathFound = true;
	    }
	    path.add(node);
	}
	if (linkPathFound && !agregateList.contains(currentNode))
	    agregateList.add(currentNode);
	return linkPathFound;
    }

    /**
     * Same walk as findLinkPath, but the target is any node in destNodes, and each reached target
     * is itself appended to linkNodes along with the nodes on its route. Nodes already in
     * linkNodes count as reached, which lets the second call in linkElements join routes marked by
     * the first.
     */
    private boolean markLinkPath(ElementGraph.ElementGraphNode currentNode, 
                                                             List<ElementGraph.ElementGraphNode> destNodes,
                                                             List<ElementGraph.ElementGraphNode> path,
                                                             List<ElementGraph.ElementGraphNode> linkNodes,
                                                             int searchDir)
    {
	if (path == null || linkNodes == null)
	    return false;
	boolean linkPathFound = false;
	List<ElementGraph.ElementGraphNode> list = currentNode.downstreamNodes;
	if (searchDir == ElementGraph.SEARCH_UP)
	    list = currentNode.upstreamNodes;

	for(ElementGraph.ElementGraphNode node : list )
	{
	    if (linkNodes.contains(node))
		linkPathFound = true;
	    else if (destNodes.contains(node))
	    {
		linkNodes.add(node);
		linkPathFound = true;
	    }
	    else
	    {
		if (path.contains(node))
		    continue;
		if (markLinkPath(node, destNodes, path, linkNodes, searchDir))
		    linkPathFound = true;
	    }
	    path.add(node);
	}
	if (linkPathFound && !linkNodes.contains(currentNode))
	    linkNodes.add(currentNode);
	return linkPathFound;
    }

    /**
     * Must run after all elements are added and linked and before sortGraphs, which reads the
     * distIds and the per-subgraph top, root, up and down lists set here. Those lists are appended
     * to without being cleared first.
     */
    public void computeGraphLinks()
    {
	// first, starting with root nodes, assign distIds & let propagate to linked graphs
	for(ElementGraph.ElementGraphNode n : rootNodes)
	{
	    ElementGraph rtG = n.getSubGraph();
	    if(rtG != null)
	    {
		// On a first call the subgraphs' rootNodes and upNodes are still empty, because the loop
		// below fills them. assignDistIds therefore uses its branches that scan every node of the
		// subgraph.
		rtG.assignDistIds(0);
	    }
	}
	// next, compute graph up and down node lists
	for (ElementGraph otherGraph : subGraphs)
	{
	    for (Element otherE : otherGraph.elemNodeMap.keySet())
	    {
		ElementGraph.ElementGraphNode otherN = otherGraph.elemNodeMap.get(otherE);
		if (otherN.upstreamNodes.isEmpty())
		    otherGraph.topNodes.add(otherN);
		if (otherN.downstreamNodes.isEmpty())
		    otherGraph.rootNodes.add(otherN);
		// A node fed from another subgraph counts as a top node of its own subgraph, and the
		// feeding node is recorded in upNodes; downstream links leaving the subgraph are handled
		// the same way for rootNodes and downNodes.
		for(ElementGraph.ElementGraphNode ul : otherN.upstreamNodes)
		{
		    if (ul.subGraph != otherGraph)
		    {
			if(!otherGraph.upNodes.contains(ul))
			    otherGraph.upNodes.add(ul);
			if (!otherGraph.topNodes.contains(otherN))
			    otherGraph.topNodes.add(otherN);
		    }
		}
		for(ElementGraph.ElementGraphNode node : otherN.downstreamNodes)
		{
		    if (node.subGraph != otherGraph)
		    {
			if(!otherGraph.downNodes.contains(node))
			    otherGraph.downNodes.add(node);
			if (!otherGraph.rootNodes.contains(otherN))
			    otherGraph.rootNodes.add(otherN);
		    }
		}
	    }
	}
    }

    /**
     * Works in two phases. First it gives every subgraph a block id through breadth-first walks
     * over cross-subgraph links, starting each walk from the graph holding the deepest remaining
     * top node. Then it orders the nodes block by block. Returns false when a block slot is left
     * empty, for example when no top node leads to some subgraph; otherwise it returns true.
     */
    public boolean sortGraphs()
    {
	// Top nodes of the whole graph whose subgraph is not yet placed; placing a subgraph removes
	// its top nodes from here, which ends the outer loop.
	List<ElementGraph.ElementGraphNode> working = new ArrayList<ElementGraph.ElementGraphNode>(topNodes);
	int nextBlock = 0;
	ElementGraph rootGraph = null;
	List<ElementGraph> graphSortList = new ArrayList<ElementGraph>();
	// init list with number of subgraph positions. Keeps list the same size
	orderedSubGraphs  = new ElementGraph[subGraphs.size()];
	// nodes already placed in order
	List<ElementGraph.ElementGraphNode> sortedTopList = new ArrayList<ElementGraph.ElementGraphNode>();

	int maxDist;
	ElementGraph.ElementGraphNode rootNode;
	while(!working.isEmpty())
	{
	    maxDist = Integer.MIN_VALUE;
	    rootNode = null;
	    // find the top node of the deepest branch
	    for(ElementGraph.ElementGraphNode topNode : working)
	    {
		if (maxDist < topNode.distId)
		{
		    maxDist = topNode.distId;
		    rootNode = topNode;
		}
	    }
	    if (rootNode == null)
		return false;

	    // find the farthest upstream node reachable from the top nodes of that node's graph
	    rootGraph = rootNode.subGraph;
	    if (rootGraph != null && !rootGraph.topNodes.isEmpty())
	    {
		maxDist = Integer.MIN_VALUE;
		for(ElementGraph.ElementGraphNode topNode : rootGraph.topNodes)
		{
		    // sortedTopList is still empty in this phase, so nothing is skipped here; it fills
		    // only while nodes are ordered further down.
		    ElementGraph.ElementGraphNode deepTop = topNode.findFarthest(sortedTopList, false);
		    if (deepTop != null && maxDist < deepTop.distId)
		    {
			maxDist = deepTop.distId;
			rootNode = deepTop;
		    }
		}
	    }
	    // block ids are assigned walking downstream from the selected graph
	    LinkedList<ElementGraph> blockOrdList = 
		new LinkedList<ElementGraph>();

	    // Each polled graph takes the next block number. For each graph it feeds, the search first
	    // looks for an unplaced graph farther upstream, and that graph is queued instead. Graphs
	    // already placed are skipped when polled.
	    blockOrdList.add(rootNode.subGraph);
	    ElementGraph node;
	    while(!blockOrdList.isEmpty())
	    {
		node = blockOrdList.poll();
		if (graphSortList.contains(node))
		    continue;
		node.blockId = nextBlock;
		orderedSubGraphs[nextBlock] = node;
		graphSortList.add(node);
		working.removeAll(node.topNodes);
		if (printer != null && logLevel>=3) 
		    printer.printLogMessage(String.format("ElementGraph: Block %3d,  Num Elem  %d", node.blockId, node.elemNodeMap.size()));
		ElementGraph subG1;
		ElementGraph subG2;
		for(ElementGraph.ElementGraphNode downNode : node.downNodes)
		{
		    subG1 = downNode.subGraph;
		    if (graphSortList.contains(subG1))
			continue;
		    try {
			// Resets the counter on the graph being placed; each graph entered by the search
			// raises and lowers its own counter.
			node.recursionDepth = 0;
			subG2 = subG1.getFarthestUpstreamGraph(node, graphSortList);
			if (subG2 != null)
			    blockOrdList.add(subG2);
			else
			    blockOrdList.add(subG1);
		    }
		    catch(StackOverflowError soe)
		    {
			String sErrMsg = "ElementGraph.getFarthestUpstreamGraph(): Stack Overflow on subgraph associated with element " 
			    + downNode.element.getName() + ", Stack Count=" + node.recursionDepth ;
			if (node.printer != null)
			    node.printer.printErrorMessage(sErrMsg);
			else
			    System.out.println(sErrMsg);
			// Just skip this subgraph
			continue;
		    }
		}
		// Advances only for a graph actually placed, since already placed graphs continue before
		// reaching this point.
		nextBlock++;
	    }
	}

	// order the elements of each block, starting at its deepest top node
	// and walking downstream within the block
	ElementGraph.ElementGraphNode farElem = null;

	LinkedList<ElementGraph.ElementGraphNode> blockEleList = 
	    new LinkedList<ElementGraph.ElementGraphNode>();
	// Sized to this graph's node count. Slots for nodes never reached stay null, which makes
	// getOrderedElementIds return null.
	orderedNodes = new ElementGraph.ElementGraphNode[elemNodeMap.size()];
	
	int curr_order_id = 0;
	
	for(ElementGraph egit1 : orderedSubGraphs)
	{
	    
	    if (egit1 == null)
	    {
		String sErrMsg =  "ElementGraph.sort(); found null subgraph in orderedSubGraphArray - aborting sort.";
		if (printer != null)
		    printer.printErrorMessage(sErrMsg);
		else
		    System.out.println(sErrMsg);
		return false;
	    }
	    ElementGraph csg = egit1;
	    
	    // Each block starts at its top node with the largest distId, the first one on ties, and
	    // order numbers continue across blocks.
	    maxDist = -1;
	    rootNode = null;
	    farElem = null;
	    for(ElementGraph.ElementGraphNode itn : csg.topNodes)
	    {
		if (maxDist < itn.distId)
		{
		    rootNode = itn;;
		    maxDist = itn.distId;
		}
	    }
	    if (rootNode != null)
	    {
		blockEleList.clear();
		blockEleList.add(rootNode);
		// Nodes are queued only through downstream links inside the block. Before a node is
		// queued, findFarthest looks for an unordered in-block node upstream of it, so feeders are
		// ordered first. Example: A and C, both distId 1, feed B, and A is ordered first. B's
		// search then finds C, and C is ordered. B's next search sees only ordered feeders and
		// returns B, giving A, C, B.
		while(!blockEleList.isEmpty())
		{
		    farElem = blockEleList.poll();
		    
		    if (sortedTopList.contains(farElem))
			continue;
		    
		    farElem.order = curr_order_id;
		    farElem.blockIndex = csg.blockId;
		    orderedNodes[curr_order_id] = farElem;
		    sortedTopList.add(farElem);
		    
		    curr_order_id = curr_order_id + 1;
		    
		    if (printer != null && logLevel>=3) 
			printer.printLogMessage(String.format("ElementGraph: Order %3d, Block %3d,  Elem  %s", farElem.order, farElem.blockIndex, farElem.element.getName()));
		    
		    int blockSlot = 1;
		    for(ElementGraph.ElementGraphNode dNode : farElem.downstreamNodes)
		    {
			if (sortedTopList.contains(dNode))
			    continue;
			if (dNode.subGraph == farElem.subGraph)
			{
			    ElementGraph.ElementGraphNode deepNode = dNode.findFarthest(sortedTopList, true);
			    if (deepNode != null)
				blockEleList.add(deepNode);
			    else
				blockEleList.add(dNode);
			}
		    }
		}
	    }
	}
	return true;
    }

    /**
     * Returns the unplaced graph farthest upstream of this one, measured by graph distId. A graph
     * with no upNodes returns itself, or null if it is already placed. Otherwise the method
     * recurses into each unplaced feeding graph other than callingGraph, keeps the one with the
     * largest distId and falls back to itself. Example: fed by G2 (distId 5) and G3 (distId 3),
     * both unplaced and without upNodes, it returns G2.
     */
    private ElementGraph getFarthestUpstreamGraph(ElementGraph callingGraph, List<ElementGraph> isblockList)
    {
	if (!this.hasUpNodes())
	{
	    if (isblockList.contains(this))
		return null;
	    else
		return this;
	}

	// Once this graph has been re-entered more than maxRecursion times without unwinding, the
	// calling graph's lists are dumped and this graph is returned, ending the recursion on this
	// branch.
	if (recursionDepth>maxRecursion) {  // emergency backstop to avoid exploding stack
	    String sErrMsg = "ElementGraph: ERROR-Recursion Limit Exceeded in getFarthestUpstreamGraph";
	    if (printer != null)
		printer.printErrorMessage(sErrMsg);
	    else
		System.out.println(sErrMsg);

	    sErrMsg = "callingGraph blockID: " + callingGraph.blockId;
	    if (printer != null)
		printer.printErrorMessage(sErrMsg);
	    else
		System.out.println(sErrMsg);

	    for (ElementGraph.ElementGraphNode node : callingGraph.rootNodes) {
		sErrMsg = "root node: " + node.element.getName();
		if (printer != null)
		    printer.printErrorMessage(sErrMsg);
		else
		    System.out.println(sErrMsg);
	    }

	    for (ElementGraph.ElementGraphNode node : callingGraph.topNodes) {
		sErrMsg = "top node: " + node.element.getName();
		if (printer != null)
		    printer.printErrorMessage(sErrMsg);
		else
		    System.out.println(sErrMsg);
	    }

	    for (ElementGraph.ElementGraphNode node : callingGraph.downNodes) {
		sErrMsg = "down node: " + node.element.getName();
		if (printer != null)
		    printer.printErrorMessage(sErrMsg);
		else
		    System.out.println(sErrMsg);
	    }
	    for (ElementGraph.ElementGraphNode node : callingGraph.upNodes) {
		sErrMsg = "up node: " + node.element.getName();
		if (printer != null)
		    printer.printErrorMessage(sErrMsg);
		else
		    System.out.println(sErrMsg);
	    }
	    for (Element element : callingGraph.elemNodeMap.keySet() ) {
		sErrMsg = "graph elem: " + element.getName();
		if (printer != null)
		    printer.printErrorMessage(sErrMsg);
		else
		    System.out.println(sErrMsg);
	    }
	    return this;   // truncate recursion
	}
	recursionDepth++;
	ElementGraph farCountG = this;
	int maxDist = -1;
	ElementGraph farG = null;
	for(ElementGraph.ElementGraphNode node : this.upNodes)
	{
	    if (node.subGraph != callingGraph && !isblockList.contains(node.subGraph))
	    {
		farG = node.subGraph.getFarthestUpstreamGraph(node.subGraph, isblockList);
		if (farG != null && maxDist < farG.distId)
		{
		    maxDist = farG.distId;
		    farCountG = farG;
		}
	    }
	}
	recursionDepth--;
	return farCountG;
    }

    public List<ElementGraph.ElementGraphNode> getUpNodes()
    {
	return Collections.unmodifiableList(upNodes);
    }

    public List<ElementGraph.ElementGraphNode> getRootNodes()
    {
	return Collections.unmodifiableList(rootNodes);
    }

    private boolean hasUpNodes()
    {
	if (upNodes.size()>0)
	    return true;
	else
	    return false;
    }

    /**
     * Keeps the largest distId of the graph's nodes.
     */
    final void updateDistId(int distId)
    {
	if (this.distId < distId )
	    this.distId = distId;
    }

    /**
     * Seeds node distIds from this subgraph's exit nodes, then recurses into every subgraph
     * feeding it, passing this graph's maximum plus one. Example: root R gets 0 and its in-graph
     * feeder 1, so the graph's distId becomes 1 and feeding subgraphs start at 2. Ids only rise,
     * so a graph reached along several routes keeps its largest value.
     */
    private void assignDistIds(int distId)
    {
	// Without rootNodes, any node with no downstream link inside this subgraph is treated as an
	// exit, including nodes whose only downstream links go to other subgraphs.
	if (rootNodes.isEmpty())
	{
	    boolean hasDownNodeInGraph = false;
	    Iterator<ElementGraph.ElementGraphNode> gnit = elemNodeMap.values().iterator();
	    while(gnit.hasNext())
	    {
		ElementGraph.ElementGraphNode gn = gnit.next();
		hasDownNodeInGraph = false;
		for(ElementGraph.ElementGraphNode node : gn.getDownstreamNodes())
		{
		    if (node.getSubGraph() == this)
		    {
			hasDownNodeInGraph = true;
			break;
		    }
		}
		if (!hasDownNodeInGraph)
		    gn.updateDistId(distId);
	    }
	}
	else
	{
	    for(ElementGraph.ElementGraphNode n : rootNodes)
	    {
		n.updateDistId(distId);
	    }
	}
	// continue with the upstream subgraphs
	distId = this.distId+1;
	// Without upNodes, feeding subgraphs are found by scanning every node's upstream links for
	// ones in another subgraph; a graph linked from several nodes is visited once per such link.
	if (upNodes.isEmpty())
	{
	    for(ElementGraph.ElementGraphNode curElem : elemNodeMap.values())
	    {
		for(ElementGraph.ElementGraphNode upN: curElem.getUpstreamNodes())
		{
		    ElementGraph subG = upN.getSubGraph();
		    if (subG != this)
			subG.assignDistIds(distId);
		}
	    }
	}
	else
	{
	    for (ElementGraph.ElementGraphNode node : upNodes)
	    {
		// node can't be part of it own graph here
		ElementGraph subGraph = node.getSubGraph();
		if (subGraph != null)
		    subGraph.assignDistIds(distId);
	    }
	}
    }

    /**
     * Returns the actIds in sorted order. Returns null before sortGraphs has run or when any node
     * was left unordered. Lookup goes through the name-and-class comparator.
     */
    public int[] getOrderedElementIds()
    {
	if (orderedNodes == null)
	    return null;
	int [] elemIds = new int[orderedNodes.length];
	for(int i=0; i < elemIds.length; ++i)
	{
	    if (orderedNodes[i] == null)
		return null;
	    elemIds[i] = actElemIds.get(orderedNodes[i].element).intValue();
	}
	return elemIds;
    }

    /**
     * Groups consecutive entries of orderedNodes that share a block id into one IterationBlock.
     * setBlockNumber receives the position of the block's first node, and setOrder is called at
     * every position, so its last call carries the block's last position. Example: A and B in
     * block 0 followed by C in block 1 gives a block numbered 0 holding A and B with order 1, and
     * a block numbered 2 holding C with order 2. Returns null before sortGraphs.
     */
    public Vector<IterationBlock> getIterationBlocks()
    {
	Vector<IterationBlock> blocks = new Vector<IterationBlock>();
	if (orderedNodes == null)
	    return null;
	IterationBlock block = null;
	int curBlockId = -1;
	int len = orderedNodes.length;
	for(int i=0; i < len; ++i)
	{
	    ElementGraph.ElementGraphNode node = orderedNodes[i];
	    if (node == null)
		continue;
	    if (node.subGraph.blockId != curBlockId)
	    {
		if (block != null)
		    blocks.add(block);
		block = new IterationBlock();
		block.setBlockNumber(i);
		curBlockId = node.subGraph.blockId;
	    }
	    block.addElement(node.element);
	    block.setOrder(i);
	}
	if (block != null)
	    blocks.add(block);
	return blocks;
    }

    public int getBlockId()
    {
        return blockId;
    }

    public int getDistId()
    {
        return distId;
     }

    /**
     * Cuts the graph down to the listed elements plus every member of their subgraphs. Other
     * subgraphs are dropped, links to dropped nodes are removed from kept nodes, and this graph's
     * node map and top and root lists are rebuilt. Elements not in the graph are ignored, and a
     * null or empty array leaves the graph unchanged.
     */
    public void restrictToElements(Element [] elements)
    {
	if ( elements == null || elements.length <= 0) 
	    return;
	int iter = elements.length;
	List<ElementGraph.ElementGraphNode> parentList = 
	    new ArrayList<ElementGraph.ElementGraphNode>();
	List<ElementGraph> subGraphList = new ArrayList<ElementGraph>();
	
	// parentList collects the kept nodes; a subgraph's members are added once, when the first
	// listed element belonging to it is seen.
	for( int i=0; i < iter; ++i)
	{
	    ElementGraph.ElementGraphNode node = elemNodeMap.get(elements[i]);
	    if (node == null || parentList.contains(node))
		continue;
	    parentList.add(node);
	    ElementGraph subG = node.subGraph;
	    if (subG == null || subGraphList.contains(subG))
	    {
		continue;
	    }
	    subGraphList.add(subG);
	    for(ElementGraph.ElementGraphNode sg : subG.elemNodeMap.values() )
	    {
		if (!parentList.contains(sg))
		    parentList.add(sg);
	    }
	}
	ElementGraph graph = this;
	for(int i=(iter=subGraphs.size())-1; i>=0; --i)
	{
	    if (!subGraphList.contains(graph.subGraphs.get(i)))
		graph.subGraphs.remove(i);
	}
	// Both neighbour lists of every kept node are pruned, so no kept node still points at a
	// dropped one.
	for(ElementGraph.ElementGraphNode node : parentList)
	{
	    ElementGraph.ElementGraphNode subNode = node;

	    List<ElementGraph.ElementGraphNode> pL = parentList;
	    for(int i=(iter=subNode.upstreamNodes.size())-1; i>=0; --i)
	    {
		ElementGraph.ElementGraphNode upNode = subNode.upstreamNodes.get(i);
		if (!pL.contains(upNode))
		    subNode.upstreamNodes.remove(upNode);
	    }

	    for(int i=(iter=subNode.downstreamNodes.size())-1; i>=0; --i)
	    {
		ElementGraph.ElementGraphNode dwnNode = subNode.downstreamNodes.get(i);
		if (!pL.contains(dwnNode))
		    subNode.downstreamNodes.remove(dwnNode);
	    }
	}
	ElementGraph subG = graph;
	ElementGraph isG;
	for( int i=(iter=subG.rootNodes.size())-1; i>=0; --i)
	{
	    ElementGraph.ElementGraphNode node = subG.rootNodes.get(i);
	    if (!parentList.contains(node))
		subG.rootNodes.remove(i);
	}
	// clear out old list nodes and rebuild
	subG.topNodes.clear();
	subG.rootNodes.clear();
	Iterator<ElementGraph> git = subG.subGraphs.iterator();
	while (git.hasNext())
	{
	    isG = git.next();
	    for(ElementGraph.ElementGraphNode gn : isG.topNodes )
	    {
		ElementGraph.ElementGraphNode tn = gn;
		if (!tn.hasUpstream())
		    subG.topNodes.add(tn);
	    }
	    for(ElementGraph.ElementGraphNode gn : isG.rootNodes )
	    {
		ElementGraph.ElementGraphNode rn = gn;
		if (!rn.hasDownstream())
		    subG.rootNodes.add(rn);
	    }
	}
	// upNodes and downNodes are emptied without being rebuilt; the subgraphs' own lists, distIds
	// and block ids are left as they were.
	subG.upNodes.clear();
	subG.downNodes.clear();
	subG.elemNodeMap.clear();
	for(ElementGraph.ElementGraphNode node : parentList)
	{
	    subG.elemNodeMap.put(node.element, node);
	}
    }

    /**
     * Logs this graph's lists, ids and maps, then each ordered subgraph under a numbered title,
     * and does nothing without a printer. Subgraphs receive their printer from the graph that
     * created them in addElement or linkElements.
     */
    public void printDebugInfo(String title)
    {
	if (this.printer == null)
	  return;

	if ( title != null)
	   this.printer.printLogMessage(title);

	this.printer.printLogMessage("_topNodeList\n" + this.topNodes.toString() );
	this.printer.printLogMessage("_rootNodeList\n" + this.rootNodes.toString() );
	this.printer.printLogMessage("_elemNodeMap\n" + this.elemNodeMap.toString() );
	this.printer.printLogMessage("_subGraphList\n" + this.subGraphs.toString() );
	this.printer.printLogMessage("_blockId " + this.blockId );
	this.printer.printLogMessage("_distId " + this.distId );
	this.printer.printLogMessage("_upNodeList\n" + this.upNodes.toString() );
	this.printer.printLogMessage("_downNodeList\n" + this.downNodes.toString() );

	if (this.orderedSubGraphs != null) {
	   int i = 0;
	   for (ElementGraph graph : this.orderedSubGraphs) {
	       graph.printDebugInfo("SubGraph " + i++);
	   }
	}

	if (this.orderedNodes != null) 
	    this.printer.printLogMessage("_orderedGraphNodeArray\n" + Arrays.toString(this.orderedNodes));

	this.printer.printLogMessage("_actElemIdMap\n" + this.actElemIds.toString() );
	this.printer.printLogMessage("_logLevel " + this.logLevel +"\n" );
	this.printer.printLogMessage(title + " END\n" );
    }
}
