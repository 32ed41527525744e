package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.lang.annotation.Scriptable;
import hec.map.MapObjectInterface;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.WorldRegion;
import hec.model.ComputeCanceledCallback;
import hec.model.Node;
import hec.model.RunTimeWindow;
import hec.model.TSManager;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.ScalarDataType;
import hec.rss.model.globalvariable.ScalarGlobalVariable;
import hec.rss.model.globalvariable.StringGlobalVariable;
import hec.rss.model.globalvariable.TableGlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;
import hec.watershed.model.ComputationPoint;
import hec.watershed.model.Condition;
import hec.watershed.model.Diversion;
import hec.watershed.model.Reservoir;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * An RssSystem defines a system of reservoirs and rivers that are connected to
 * form a network. 
 *
 */
public class RssSystem extends Manager implements MapObjectInterface,
		ComputeCanceledCallback, TSManager, RssReturnStatusConstants {
	/** State variable list */
	List<StateVariable> _stateVariableList = new ArrayList<>();
	
	/** Global variable list */
	private List<GlobalVariable> _globalVariableList = new ArrayList<>();
	
    Vector _nodeVector = new Vector<>();
	/** The vector containing the system elements. */
    Vector _elementVector = new Vector<>();
	/** Ordered list of elements. */
	private transient int[] elementOrder = null;
	// cached vector of elements in compute order
	private transient Vector cachedVector = null;
    // cache to speed up getElement(int)
	private transient Map elementIndexCache = new HashMap<>();
	private transient Operations operations = null;
	private transient Condition condition;
	private transient int hotstartSaveStep = -1;
	transient RunTimeWindow runTimeWindow;

	static private List sharedList;
	
	/**
	 * Both counters start at 0, so the first id handed out is 1.
	 */
	private int _nextResOpId = 0;
	private int _nextResSysOpId = 0;

    /**
    * Create a reservoir element for a group of nodes that sort
    * of define a region. For each connection node, determine if there
    * is a junction element whose reference point lies within the given
    * tolerance of the node. If so, the connection node is connected to
    * that junction element. Otherwise, a junction element is created
    * and the connection node is connected to it; for outgoing
    * connections a clone of the node is also connected to the new
    * junction element. Finally the connection node is connected to
    * the reservoir element.
    * <p>
     * @param wl The WorldRegion used to create the reservoir element.
     * @param connectionNodes A Vector containing Node objects that
     *                        will be the downstream nodes for inflow
     *                        segments and upstream nodes for outflow
     *                        segments.
     * @param elevations A Vector containing Integer objects specifying
     *                   which side of the corresponding nodes in the
     *                   connectionNodes list the segments should connect.
     * @param tolerancee A double value providing a tolerance within which
     *                   the reservoir element may be connected to a junction.
     *                   If this distance is exceeded, a junction element
     *                   is created for the connection node.
     * @param name A String containing the name of the reservoir element
     *             being created.
     * @param description A String containing the description of the
     *                    reservoir element being created.
     * @return A ReservoirElement based on the supplied information. This
     *         method returns null if there was a problem.
     */
	public ReservoirElement createReservoir(WorldRegion wl,
                                            Vector connectionNodes,
                                            Vector elevations,
                                            double tolerancee,
                                            String name,
                                            String description) 
	{
		if (wl == null) return null;
		// Create a reservoir element
		ReservoirElement res = new ReservoirElement(this, nextElementIndex());
		res.setRegion(wl);
		_elementVector.addElement(res);
		// A description is set only when a name is supplied; an empty or null name gets a default
		// name and no description.
		if ((name == null) || (name.length() == 0))
			res.setName(getNextDefaultName(1));
		else {
			res.setName(name);
			res.setDescription(description);
		}
		res.createDefaultElements();
		setModified(true);

		// connectionNodes and elevations are read in parallel by index. elevations must hold at
		// least as many Integer objects as there are nodes, or elementAt or the cast throws.
		for (int i = 0; i < connectionNodes.size(); i++) {
			// For each connection node, determine if there is a junction element
			// nearby.  If so, connect the connection node to it.  Otherwise,
			// create a junction and connect the connection node to the junction.
			RssNode connectionNode = (RssNode) connectionNodes.elementAt(i);
			// If connection node is not yet in the system's node vector,
			// add it now.
			if (!_nodeVector.contains(connectionNode)) {
				connectionNode.setSystem(this);
				connectionNode.setIndex(nextNodeIndex());
				_nodeVector.addElement(connectionNode);
			}
			// Determine the side of the connection node to which the 
			// inflow or outflow segment should connect.
			int elevation = ((Integer) elevations.elementAt(i)).intValue();
			// The junction side is the opposite of the reservoir side: elevation 1 gives
			// flowDirection 0, and any other value, such as 0 or 2, gives flowDirection 1.
			int flowDirection = 1;
			if (elevation == 1)
				flowDirection = 0;
			// Create a WorldRect around the connection node's location
			// to check whether it contains any junction element.
			WorldRect wr = new WorldRect(connectionNode.getLocation(), 
								  		 tolerancee);
			JunctionElement j = null;
			// The first junction in element order whose reference point lies in the tolerance
			// rectangle wins; later junctions in range are ignored.
			for (int j2 = 0; j2 < _elementVector.size(); j2++) {
				Element e = (Element) _elementVector.elementAt(j2);
				if ((e == null) || !(e instanceof JunctionElement ))
					continue;
				JunctionElement junction = (JunctionElement) e;
				if (wr.contains(junction.getReferencePt())) {
					j = junction;
					// Dispose of old connection made when created as a CONNECITON_CANDIDATE
					RssNode downstreamNode = j.getDownstreamNode();
					// An existing downstream node is disposed only when it has no downstream
					// element. One already feeding an element is kept, and the new node is added
					// beside it.
					if ((downstreamNode != null) && 
						(downstreamNode.getDownstreamElement() == null))
							downstreamNode.dispose();
					j.addNode(connectionNode, flowDirection);
					break;
				}
			}
			if (j == null) {
				// Connection node is not within a tolerencee of a junction 
				// element, so create a junction element and connect the
				// connection node to the junction element.
			    j = (JunctionElement) newJunctionElement();
				j.addNode(connectionNode, flowDirection);
				// A node added on side 1 is the junction's incoming node. A node at the same
				// location and stream position is therefore added on side 0, so the new junction
				// also has an outgoing node.
				if (flowDirection == 1) {
					// Create a clone of the connection node and connect it
					// to the newly created junction element.
					RssNode clone = createNode(connectionNode.getLocation());
					clone.setStreamIndex(connectionNode.getStreamIndex());
					clone.setStreamName(connectionNode.getStreamName());
					clone.setStreamCoord(connectionNode.getStreamCoord());
					clone.setStreamStation(connectionNode.getStreamStation());
					j.addNode(clone, 0);
				}
			}
			// Now connect the connection node to the
			// reservoir element.
			res.addNode(connectionNode, elevation);
		}
		return res;
	} 

    /**
     *  get the next ResOpId(reservoir operation)
     * @return the next reservoir operation id
     */
	public synchronized int getNextResOpId(){
		// Pre-increment, so the first id returned is 1. Synchronized so concurrent callers get
		// distinct ids. After Integer.MAX_VALUE the next id wraps to Integer.MIN_VALUE.
		return ++_nextResOpId;
	}
	
    /**
     *  get the next ResSysOpId (Reservoir system operation)
     * @return the next reservoir system operation id
     */
	public synchronized int getNextResSysOpId(){
		return ++_nextResSysOpId;
	}
	
    /**
    * Create a reservoir element from a Reservoir using the original
    * Reservoir's Nodes and incoming Connections.
     * @param res A Reservoir used to create a ReservoirElement.
     * @return A ReservoirElement based on the information in the specified Reservoir. 
     * This method returns null if there was a problem.
     */
	public ReservoirElement createReservoir(Reservoir res) {
		if (res == null) return null;
		// Create a reservoir element
		ReservoirElement re = new ReservoirElement(this, nextElementIndex());
		// The element holds the clone of the Reservoir's region, not the same object. A null
		// region throws here.
		re.setRegion((WorldRegion)res.getRegion().clone());
		re.setReferencePt(res.getReferencePt());
		_elementVector.addElement(re);
		re.setName(res.getName());
		re.setDescription(res.getDescription());
		re.createDefaultElements();
		re.setReservoirProjectId(res.getId());
		re.setLabelPosition(res.getLabelPosition());
		setModified(true);

		Vector nodeVector = res.getNodeVector();
		Vector nodeDirVector = res.getNodeDirVector();
		// nodeVector and nodeDirVector are parallel, and each direction entry must be an Integer.
		for (int i = 0; i < nodeVector.size(); i++) {
			Node cNode = (Node) nodeVector.elementAt(i);
			Integer dirIx = (Integer) nodeDirVector.elementAt(i);
			RssNode connectionNode = createNode(cNode);
			
			int elevation = dirIx.intValue();
			int flowDirection = 1;
			if (elevation == 1)
				flowDirection = 0;
				
			JunctionElement j = null;
			// Junctions are matched here by computation point id, not by location. The computation
			// point is looked up at the same index as the node.
			ComputationPoint computationPoint = res.getComputationPointAt(i);
			if (computationPoint != null) {
				for (int j2 = 0; j2 < _elementVector.size(); j2++) {
					Element e = (Element) _elementVector.elementAt(j2);
					if ((e == null) || !(e instanceof JunctionElement ))
						continue;
					JunctionElement junction = (JunctionElement) e;
					if (junction.getComputationPointId() == computationPoint.getId()) {
						j = junction;
						// Dispose of old connection made when created as a CONNECITON_CANDIDATE
						RssNode downstreamNode = j.getDownstreamNode();
						// Unlike the location-based overload, the junction's existing downstream
						// node is disposed whenever the new node enters on side 0, whether or not
						// it already has a downstream element.
						if ((downstreamNode != null) && 
							(flowDirection == 0))
								downstreamNode.dispose();
						j.addNode(connectionNode, flowDirection);
						break;
					}
				}
			}
			if (j == null) {
				// No junction element belongs to the computation point, so
				// create a junction element and connect the
				// connection node to the junction element.
			    j = (JunctionElement) newJunctionElement();
				j.addNode(connectionNode, flowDirection);
				if (flowDirection == 1) {
					// Create a clone of the connection node and connect it
					// to the newly created junction element.
					RssNode clone = createNode(connectionNode.getLocation());
					clone.setStreamIndex(connectionNode.getStreamIndex());
					clone.setStreamName(connectionNode.getStreamName());
					clone.setStreamCoord(connectionNode.getStreamCoord());
					clone.setStreamStation(connectionNode.getStreamStation());
					j.addNode(clone, 0);
				}
			}
			// Now connect the connection node to the
			// reservoir element.
			re.addNode(connectionNode, elevation);
		}
		// Only this overload refreshes the segments, after all nodes are connected.
		re.updateSegments();
		return re;
	}

    /**
     *   Creates a connection node at the reference point of the first junction
     *   element found within a bounding rectangle extended <code>area</code>
     *   in all four directions from <code>pt</code>, and adds it to that
     *   junction element. If no such junction element exists, null is
     *   returned.
     * @param pt  The WorldPt from which the search will
     *            extend in all four directions by the specified area.
     * @param area The maximum distance from the specified WorldPt to search in all 
     * four directions.
     * @param direction The side of the junction element to which the new node is added.
     * @return The created connection node, or null if none was created.
     */
	public RssNode getConnectionNode(WorldPt pt, double area, int direction) {
		if (pt == null) return null;
		// Create a bounding rectangle around the specified WorldPt.
	  	WorldRect wr = new WorldRect(pt.e - area, pt.n + area,
					  	pt.e + area, pt.n - area);
		int size = _elementVector.size();
		// Iterate through all elements.  If the element is a junction
		// element, get its reference point.  If the junction element's
		// reference point is within the bounding box, use this
		// junction element.
		for (int i = 0; i < size; i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if ((e == null) || !(e instanceof JunctionElement ))
				continue;
			WorldPt referencePt = e.getReferencePt();
			if (referencePt != null && wr.contains(referencePt)) {
				// The new node sits at the junction's reference point, not at pt, and is added to
				// the junction before it is returned.
				RssNode node = createNode(referencePt);
				e.addNode(node, direction);
				return node;
			}
		}
		size = _elementVector.size();
		ReachElement re = null;
		for (int i = 0; i < size; i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if ((e == null) || !(e instanceof ReachElement ))
				continue;
			re = (ReachElement) e;
			// Check whether the reach element's upstream node is within the
			// bounding rectangle; the result is not used.
			wr.contains(re.getUpstreamNode().getLocation());
		}
			return null;
	}

    /**
     * Creates a reach element and inserts it between the given upstream and 
     * downstream nodes.
     * <p>
     * The upstream node is added to the upstream junction element and the
     * downstream node to the downstream junction element if they are not
     * already part of them.
     *
     * @param upstreamElement
     * @param downstreamElement
     * @param upstreamNode
     * @param downstreamNode
     * @param reachName A String containing the name for the reach.
     * @return the newly created ReachElement.
     */
	public ReachElement createReach(JunctionElement upstreamElement,
					JunctionElement downstreamElement,
					RssNode upstreamNode,
					RssNode downstreamNode,
					String reachName) {
		
		// Add the upstreamNode to the upstreamElement if its
		// not already in the element.
		if (! upstreamElement.getNodeVector().contains(upstreamNode))
			upstreamElement.addNode(upstreamNode, 0);
		// Add the downstreamNode to the downstreamElement if its
		// not already in the element.
		if (! downstreamElement.getNodeVector().contains(downstreamNode))
			downstreamElement.addNode(downstreamNode, 1);
		// Now connect a new ReachElement from the upstreamElement to the
		// downstreamElement via the upstream and downstream Nodes.
		ReachElement newReachElement = (ReachElement)newReachElement(reachName);
		// On the reach the sides are reversed from the junctions: the upstream node goes on side 1
		// and the downstream node on side 0.
		newReachElement.addNode(upstreamNode, 1);
		newReachElement.addNode(downstreamNode, 0);
		setModified(true);
		return newReachElement;
	
	}
	
    /**
     *  Creates a reach element and insert it between the given upstream and 
     * downstream nodes.
     * <p>
     * Each node will be inserted into a junction element connected to it. If
     * a node is inside an area extended "radius" from another 
     * junction element's reference point then the junction element is
     * not created but this node is inserted into that junction element.
    * 
     * @param upstreamNode The RssNode representing the upstream 
     * junction node of the reach element to be created.
     * @param downstreamNode The RssNode representing the downstream 
     * junction node of the reach element to be created.  
     * @param radius A double value representing the largest distance the
     *               refrence point for upstreamElement or downstreamElement
     *               may be from the nodes for the created junctions and
     *               reach element to snap to it.  In other words, if there
     *               is already a corresponding junction which falls within
     *               this distance of being created, then the existing element
     *               will be used and the corresponding node will be used
     *               in the new reach element.
     * @return the newly created ReachElement, or null if a node is null.
    * @deprecated use createReach(JunctionElement, JunctionElement, RssNode, RssNode, String)
    */
	@Deprecated
	public ReachElement createReach(RssNode upstreamNode,
					RssNode downstreamNode,
					double radius) 
	{
		// The "snap radius" is the maximum distance from an
		// existing junction's reference point that the upstream
		// or downstream locations for the new reach element are allowed
		// before a new junction element is created to properly connect
		// the reach element to existing junction elements.
		WorldRect world_rect;
		WorldRect downstream_rect;
		JunctionElement upstreamElement = null;
		JunctionElement downstreamElement = null;
		if (upstreamNode == null || downstreamNode == null) {
			return null;
		}
		world_rect = new WorldRect(upstreamNode.getLocation(),radius);
		downstream_rect = new WorldRect(downstreamNode.getLocation(),radius);
		int i;
		for (i = 0;i < _elementVector.size(); i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if((e == null) || !(e instanceof JunctionElement )){
				continue;
			}
			JunctionElement tempJun = (JunctionElement) e;
			// If upstreamElement is not set but the upstream Node is near a
			// junction element's reference point then set upstreamElement to 
			// point to this element and connect the upstream node to it.
			if (upstreamElement == null && tempJun != downstreamElement &&
					world_rect.contains(tempJun.getReferencePt())) {
				upstreamElement = tempJun;
				RssNode oldDownstreamNode = upstreamElement.getDownstreamNode();
				if (oldDownstreamNode != null && 
					(oldDownstreamNode.getDownstreamElement() == null)) 
						oldDownstreamNode.dispose();
				upstreamElement.addNode(upstreamNode, 0);
			}
			// If downstreamElement is not set but downstream Node is near a
			// junction element's reference point then set downstreamElement to 
			// point to this element and connect the downstream node to it.
			else if (downstreamElement == null && tempJun != upstreamElement &&
					downstream_rect.contains(tempJun.getReferencePt())) {
				downstreamElement = tempJun;
				downstreamElement.addNode(downstreamNode, 1);
				// If the junction's outgoing node lies on another stream near its
				// start, move it to the downstream node's stream location.
				RssNode upNode = downstreamElement.getDownstreamNode();
				if (upNode != null && 
					upNode.getStreamIndex() != downstreamNode.getStreamIndex()
					&& upNode.getStreamCoord() < .01) {
					upNode.setStream(downstreamNode.getStream());
					upNode.setStreamStation(downstreamNode.getStreamStation());
					upNode.setStreamCoord(downstreamNode.getStreamCoord());
				}
			}
			// If both have been set (i.e., there were already junctions where the
			// reach element was to be created) then exit the loop.
			if (upstreamElement != null && downstreamElement != null) {
				// Setting i to the size ends the loop after its increment once both ends are
				// found.
				i = _elementVector.size();
			}
		}
		// If upstreamElement was not set then create a junction element
		// and connect the reach to that junction.
		if (upstreamElement == null) {
			// A new upstream junction receives only the reach's upstream node on side 0; unlike
			// the downstream case, no incoming node is added.
			upstreamElement = newJunctionElement();
			upstreamElement.addNode(upstreamNode, 0);
		}
		// If downstreamElement was not set then create a junction element, node
		// and connect the reach to that junction.
		if (downstreamElement == null) {
			downstreamElement = newJunctionElement();
			downstreamElement.addNode(downstreamNode, 1);
			// Since a new junction element was created, create an outgoing
			// node at the same stream location and connect it to the new
			// junction element.
			RssNode n = createNode(downstreamNode.getLocation());
			n.setStreamIndex(downstreamNode.getStreamIndex());
			n.setStreamName(downstreamNode.getStreamName());
			n.setStreamCoord(downstreamNode.getStreamCoord());
			n.setStreamStation(downstreamNode.getStreamStation());
			downstreamElement.addNode(n, 0);
		}
		
		// Now connect a new ReachElement from the upstreamElement to the
		// downstreamElement via the upstream and downstream Nodes.
		ReachElement rr = (ReachElement)newReachElement();
		rr.addNode(upstreamNode, 1);
		rr.addNode(downstreamNode, 0);
		setModified(true);
		return rr;
	}
	
	/** Creates a DiversionElement based on the specified information and adds the
	 * new DiversionElement to this RssSystem's element list.
	 * @param fromNode The RssNode out of which the DiversionElement will be
	 * directed.
	 * @param toNode If null, then this is not an in-line Diversion; that is,
	 * it does not return flow back to the system.
	 * @param lineVector A Vector of WorldPts used to define this
	 * DiversionElement.  The DiversionElement will be drawn on a map from
	 * the first WorldPt in the Vector to the last by connecting all of
	 * the WorldPts between using straight lines.
	 * @param radius Not used.
	 * @return The created DiversionElement or null if fromNode is null.
	 */
	public DiversionElement createDiversion(RssNode fromNode, RssNode toNode,
									   Vector lineVector, double radius) 
	{
		if (fromNode == null)
			return null;
		
		DiversionElement diversion = (DiversionElement)newDiversionElement();
		diversion.addNode(fromNode, 1);
			
		if (toNode != null)
			diversion.addNode(toNode, 0);
		
		WorldLine line = new WorldLine();
		// lineVector must be non-null; its elements are appended in order without type checks.
		for (int i=0;i<lineVector.size();i++)
			line.pts.addElement(lineVector.elementAt(i));
		diversion.setLine(line);
		setModified(true);
		return diversion;
	}
	
	/**
	 * Add a DiversionElement based on a given diversion.
	 * name will be set to the diverion name.
	 * Also, the diversionProjectId will be set to the diversions id.
	 * The diversion will be 'snapped' to the junction elements of its
	 * computation points.
	 * For a diversion out of an existing reservoir, a diverted outlet is
	 * created on the reservoir element, using the diversion's upstream
	 * node's name and stream location for its from node.
	 */
	public Element createDiversion(Diversion diversion, Reservoir reservoir) {
		if (diversion == null)
			return null;
		long reservoirProjectId = diversion.getReservoirId();
		// A negative reservoir id means the diversion leaves from a computation point; otherwise
		// it leaves from an existing reservoir element.
		if (reservoirProjectId < 0) {
			ComputationPoint fromCp =diversion.getComputationPoint(true);
			if (fromCp == null)
				return null;
			JunctionElement fromJunction = null;
			JunctionElement fromElem = findJunction(fromCp);
			if (fromElem == null) {
				// Look for an existing junction element based on name.
				fromElem = findJunction(fromCp.getName());
			}
			if (fromElem == null) {
				// The specified fromCp has no junction element.
				return null;
			}
			else {
				fromJunction = fromElem;
			}
			// The toCp is optional.
		   ComputationPoint tocp = diversion.getComputationPoint(false);
		   JunctionElement toJunction = null;
			if(tocp != null) {
				JunctionElement toElem = findJunction(tocp);
				if (toElem == null) {
					// Look for an existing junction element based on name.
					toElem = findJunction(tocp.getName());
				}
				 toJunction = toElem;
			}
			// Now we have a junction element for fromCp and a junction
			// element for toCp (if both are legitamit).
			RssNode fromNode = createNode(fromCp);
			// The from and to nodes both enter their junctions on side 1. The diversion itself
			// takes the from node on side 1 and the to node on side 0.
			fromJunction.addNode(fromNode, 1);
			RssNode toNode = null;
			// When the to computation point has no junction element, the diversion is built with
			// no to node, the same as a diversion that returns no flow.
			if (tocp != null &&  toJunction != null) {
			    toNode = createNode(tocp);
				toJunction.addNode(toNode, 1);
			}
			// Now we have the nodes that this diversion will be connected to.
			// Next we create a DiversionElement which will get its location
			// from the diversion object given.
			DiversionElement div = (DiversionElement)newDiversionElement();
			div.setDiversionProjectId(diversion.getId());
			div.addNode(fromNode, 1);
			if (toNode != null)
				div.addNode(toNode, 0);
			
			// Finally, set the specific attribures of the DiversionElement
			div.setName(diversion.getName());
			div.setDescription(diversion.getDescription());
			div.setLine((WorldLine)diversion.getLine().clone());
			setModified(true);
			return div;
		}
		else {
			// See if this reservoir is already associated with this system.
			ReservoirElement re = null;
			int size = _elementVector.size();
			for(int i = 0; i < size; ++i){
				Element e = (Element) _elementVector.elementAt(i);
				if((e == null) || !(e instanceof ReservoirElement ))
					continue;
				// There should only be one of these if a system
				// is properly created.
				re = (ReservoirElement) e;
				// This matches against the id of the reservoir argument, not the diversion's
				// reservoir id. So reservoir must be non-null whenever the diversion has a
				// reservoir id of zero or more.
				if(re.getReservoirProjectId() == reservoir.getId())
					break;
				// Reset so that re is null after the loop unless a match broke out of it.
				re = null;
			}
			if (re == null)
				return null;
				 
			// See if this reservoir element already contains
			// a DivertedOutletElement based on supplied diversion.
			long diveId = diversion.getId();
			Vector doeVec = re.getDivertedOutlets();
			size = doeVec.size();
			for(int i = 0; i < size; ++i){
			   DivertedOutletElement doe = (DivertedOutletElement) doeVec.elementAt(i);
				if((doe == null) || doe.getDiversionProjectId() != diveId)
					continue;
				// There should only be one of these if a system
				// is properly created.
				return null;
			}
			JunctionElement toJunction = null;
			ComputationPoint cp = diversion.getComputationPoint(false);
			if(cp != null) {
				JunctionElement toElem = findJunction(cp);
				if (toElem == null) {
					// Look for an existing junction element based on name.
					toElem = findJunction(cp.getName());
				}
				 toJunction =  toElem;
			}
			// Create divertedOutlet element here.
			Node n = diversion.getUpstreamNode();
			// This from node gets a name and stream position only, with no location or system
			// index here. It is not added to any junction and is handed to createDivertedOutlet.
			RssNode fromNode = newNode();
			fromNode.setName(n.getName());
			fromNode.setStreamIndex(n.getStreamIndex());
			fromNode.setStreamName(n.getStreamName());
			fromNode.setStreamStation(n.getStreamStation());
			// Now we have the nodes that this diversion will be connected to.
			// Next we create a Diverted Outlet Element which will get its location
			// from the diversion object given.
			RssNode toNode = null;
			if (cp != null && toJunction != null) {
				toNode = createNode(cp);
				toJunction.addNode(toNode, 1);
			}
			// The radius argument is passed as 0.0.
			DivertedOutletElement div = re.createDivertedOutlet(fromNode, toNode, 
								((WorldLine)diversion.getLine().clone()).pts,
								0.0);
			div.setDiversionProjectId(diversion.getId());
			div.setName(diversion.getName());
			setModified(true);
			return div;
		}
	}
	
    /**
     * Return the first ReachElement that contains the stream/station location.
     * If none contain the stream/station location then null is retrurned.
     */
	public ReachElement findReach(int streamIndex, double stationm) {
		if (streamIndex < 0 || stationm == Double.NEGATIVE_INFINITY)
			return null;
			
		for (int i = 0; i < _elementVector.size(); i++) {
			Object o = _elementVector.elementAt(i);
			if ((o == null) || !(o instanceof ReachElement ))
				continue;
			ReachElement re = (ReachElement)o;
			RssNode upstreamNode = re.getUpstreamNode();
			RssNode downstreamNode = re.getDownstreamNode();
			if (upstreamNode != null && downstreamNode != null) {
				// Matching assumes stream coordinates decrease downstream. With an upstream coord
				// of 120 and a downstream coord of 80, station 100 matches and stations 130 or 70
				// do not. Only the upstream node's stream index is compared. NaN passes the guard
				// above but fails both comparisons, so it yields null.
				if (streamIndex == upstreamNode.getStreamIndex())
		     	if (upstreamNode.getStreamCoord() >= stationm &&
					downstreamNode.getStreamCoord() <= stationm) {
						return re;
					}
			}
		}
		return null;
    }
    
    /**
    * Used to collect the physical elements (river, reservoir...) of the
    * system.
    * @return Vector
    *   The Vector will contain those Element instances that make up
    *   the system, in the order they were added.
    */
    public Vector getElementVector()
	{
		// Returns the live vector, not a copy, so changes made through it change the system.
		return _elementVector;
    }

	/**
	 * @return the _stateVariableList
	 */
	public List<StateVariable> getStateVariableList() {
		// Returns the live list; additions through it become part of the system.
		return _stateVariableList;
	}
	
    /**
     * @return the _globalVariableList
     */
    public List<GlobalVariable> getGlobalVariableList() {
        return _globalVariableList;
    }

    /**
     * @return List of input variables
     */
    public List<GlobalVariable> getInputGlobalVariables() {
        // Each call builds a new list, but its entries are the same objects as in the system list.
        List<GlobalVariable> li = new ArrayList<GlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (gv.isInput()) {
                li.add(gv);
            }
        }
        return li;
    }

    /**
     * @return List of input variables of a given type
     */
    public List<GlobalVariable> getInputGlobalVariables(GlobalVariableType varType) {
        List<GlobalVariable> li = new ArrayList<GlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (gv.isInput() && gv.getType() == varType) {
                li.add(gv);
            }
        }
        return li;
    }

    /**
     * @return List of variables of a given type
     */
    public List<GlobalVariable> getGlobalVariables(GlobalVariableType varType) {
        List<GlobalVariable> li = new ArrayList<GlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (gv.getType() == varType) {
                li.add(gv);
            }
        }
        return li;
    }

    /**
     * @return List of output variables
     */
    public List<GlobalVariable> getOutputGlobalVariables() {
        List<GlobalVariable> li = new ArrayList<GlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (!gv.isInput()) {
                li.add(gv);
            }
        }
        return li;
    }

    @Scriptable
    public List<ScalarGlobalVariable> findGlobalScalars() {
        List<ScalarGlobalVariable> li = new ArrayList<ScalarGlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            // The cast relies on every SCALAR-typed variable being a ScalarGlobalVariable; any
            // other class throws ClassCastException.
            if (GlobalVariableType.SCALAR == gv.getType())
                li.add((ScalarGlobalVariable) gv);
        }
        return li;
    }

    @Scriptable
    public ScalarGlobalVariable findGlobalScalar(String name) {
        GlobalVariable gv = getGlobalVariable(name);
        if (gv != null && GlobalVariableType.SCALAR == gv.getType())
            return (ScalarGlobalVariable) gv;
        return null;
    }

    @Scriptable
    public List<ScalarGlobalVariable> findGloblScalars(final ScalarDataType type) {
        // Keeps only scalars whose data type is identical to type. A null type keeps those with no
        // data type.
        return findGlobalScalars().stream().filter(s -> {
            if (s.getDataType() == type) return true;
            return false;
        }).collect(Collectors.toList());
    }

    @Scriptable
    public List<StringGlobalVariable> findGlobalStrings() {
        List<StringGlobalVariable> li = new ArrayList<StringGlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (GlobalVariableType.STRING == gv.getType())
                li.add((StringGlobalVariable) gv);
        }
        return li;
    }

    @Scriptable
    public StringGlobalVariable findGlobalString(String name) {
        GlobalVariable gv = getGlobalVariable(name);
        if (gv != null && GlobalVariableType.STRING == gv.getType())
            return (StringGlobalVariable) gv;
        return null;
    }

    @Scriptable
    public List<TableGlobalVariable> findGlobalTables() {
        List<TableGlobalVariable> li = new ArrayList<TableGlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (GlobalVariableType.TABLE == gv.getType())
                li.add((TableGlobalVariable) gv);
        }
        return li;
    }

    @Scriptable
    public TableGlobalVariable findGlobalTable(String name) {
        GlobalVariable gv = getGlobalVariable(name);
        if (gv != null && GlobalVariableType.TABLE == gv.getType())
            return (TableGlobalVariable) gv;
        return null;
    }

    @Scriptable
    public List<TimeSeriesGlobalVariable> findGlobalTimeSeries() {
        List<TimeSeriesGlobalVariable> li = new ArrayList<TimeSeriesGlobalVariable>();
        for (GlobalVariable gv : getGlobalVariableList()) {
            if (GlobalVariableType.TIME_SERIES == gv.getType())
                li.add((TimeSeriesGlobalVariable) gv);
        }
        return li;
    }

    @Scriptable
    public TimeSeriesGlobalVariable findGlobalTimeSeries(String name) {
        GlobalVariable gv = getGlobalVariable(name);
        if (gv != null && GlobalVariableType.TIME_SERIES == gv.getType())
            return (TimeSeriesGlobalVariable) gv;
        return null;
    }

    @Scriptable
    public List<GlobalVariable> findInputGlobals() {
        return _globalVariableList.stream()
                .filter(g -> g.isInput())
                .collect(Collectors.toList());
    }

    @Scriptable
    public List<GlobalVariable> findOutputGlobals() {
        return _globalVariableList.stream()
                .filter(g -> !g.isInput())
                .collect(Collectors.toList());
    }

	public Vector getNodeVector() {
		return _nodeVector;
    }
    
	/**
	* Find a vector of the system's Element instances that have the type or a
	* subtype of the class whose full name is passed.
	* @param className is full (package) class name as a string
	* @return the matching elements, or null if the class cannot be loaded
	*/
	public Vector getElementVectorByClass(String className) {
		Class thisClass = null;
		try {
			thisClass = Class.forName(className);
		}
		catch(Exception e) {
			// The failure is only printed. Callers get null, which differs from the empty Vector
			// returned for a loadable class with no matching elements.
			System.out.println(e.toString());
			return null;
		}
		return getElementVectorByClass(thisClass);
	}

	/**
	* Find a vector of the system's Element instances that are instances of
	* the given class.
	* @param baseClass the class the elements must be instances of
	*/
	public <T> Vector<T> getElementVectorByClass(Class<T> baseClass) {
		Vector<T> matchingVector = new Vector<T>();
		Enumeration ev = _elementVector.elements();
		while(ev.hasMoreElements()) {
			Object match = ev.nextElement();
			// Class.isInstance also matches subclasses and implementors, and null entries never
			// match.
			if(baseClass.isInstance(match))
				matchingVector.addElement((T) match);
		}
		return matchingVector;
	}
    
	/** get element order */
	public int[] getElementOrder(){
		// Returns the internal array itself, which is null until an order is set.
		return elementOrder;
	}
		/**
     * Get an element by its integer order in the system. The index
	 * will be zero based.
	 * The routine may return null if the element order is not valid.
     */
    public Element getElementByOrder(int indx){
		// A negative indx passes this size check and makes elementAt throw. The result is null
		// when the compute-order cache has not been built.
		if(cachedVector != null && cachedVector.size() > indx)
			return (Element) cachedVector.elementAt(indx);
        return null;
    }
	
	 /**
     * Get an element by its integer index, also searching the elements
     * contained in the system's elements.
     */
    public Element getElement(int index){
        // if the element is in the element index cache
		// we can immediately return it.
        Integer ii;
        Element element;
        // The int index is autoboxed, which matches the Integer keys put below.
        if((element = (Element) elementIndexCache.get(index)) != null)
			return element;
        // the element was not in the cache so search the vector for
        // the element and cache it if it is in the vector.
		for (int i=0;i < _elementVector.size();i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if(e == null)
				continue;
			if(e.getIndex() == index) {
				ii = new Integer(e.getIndex());
				elementIndexCache.put(ii, e);
				return e;
			}
			else if((element = e.getElement(index)) != null)
					return element;
			}
        return null;
    } 
     
	 /**
     * Get a top-level element of the system by its integer index.
     */
	public Element findElement(int index){  
        // if the element is in the element index cache
		// we can immediately return it.
        Integer ii;
        Element element;
        // Every entry in the shared cache is a top-level element, so a hit here never returns a
        // contained element.
        if((element = (Element) elementIndexCache.get(index)) != null)
			return element;
        // the element was not in the cache so search the vector for
        // the element and cache it if it is in the vector.
		for (int i=0;i < _elementVector.size();i++) {
			Element e = (Element) _elementVector.elementAt(i);
			if(e == null)
				continue;
			if(e.getIndex() == index) {
				ii = new Integer(e.getIndex());
				elementIndexCache.put(ii, e);
				return e;
			}
			}
        // the element was not found in the vector
        return null;
    }
}
