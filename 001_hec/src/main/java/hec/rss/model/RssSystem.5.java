package hec.rss.model;

import com.vividsolutions.jts.geom.GeometryFactory;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.Manager;
import hec.lang.annotation.Scriptable;
import hec.map.MapObjectInterface;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.WorldRegion;
import hec.model.ComputeCanceledCallback;
import hec.model.StreamElement;
import hec.model.StreamSegment;
import hec.model.TSManager;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.watershed.model.ComputationPoint;
import hec.watershed.model.Condition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import rma.util.IntVector;

public class RssSystem extends Manager implements MapObjectInterface,
		ComputeCanceledCallback, TSManager, RssReturnStatusConstants {

	List<StateVariable> _stateVariableList = new ArrayList<StateVariable>();


	Vector _nodeVector = new Vector();
	Vector _elementVector = new Vector();

	// computation
	private transient Operations operations = null;
	private transient Condition condition;
	/**
	 * Transient caches keyed by element or node index. They are not serialized, and cleanVectors
	 * clears and refills them.
	 */
	private transient Map elementIndexCache = new HashMap();
	private transient Map nodesByIndex = new HashMap();
	private transient Vector cachedVector = null;
	/**
	 * Collects the _resOpDbfId values of reservoirs removed through deleteReservoir.
	 */
	private transient IntVector elementIndices = new IntVector();
	
	private List<GlobalVariable> _globalVariableList = new ArrayList<GlobalVariable>();
	
	/**
	 * Find a diverted outlet by full name
	 * @param locationPath reservoir name and outlet name joined by "-"
	 * @return the matching diverted outlet, or null
	 */
	@Scriptable
	public DivertedOutletElement findDivertedOutlet(String locationPath)
	{
		// The scan runs from the last element to the first, so the most recently added match wins.
		// The name compared is "<reservoir>-<outlet>", ignoring case.
		int count=_elementVector.size();
		for(int j=1; j<=count; j++){
			Element anElement;
	    	if((anElement = (Element)_elementVector.elementAt(count-j)) != null) {
	    		if(anElement instanceof ReservoirElement) {
	    			int count2 = anElement._elemVector.size();
	    			for(int k=1; k<=count2; k++) {
	    				Element anElement2 = anElement._elemVector.elementAt(count2-k);
	    				if(anElement2 != null && anElement2 instanceof DivertedOutletElement) {
	    					DivertedOutletElement divertedOutlet = (DivertedOutletElement)anElement2;
	    					System.out.println(locationPath+"; "+anElement.getName()+"-"+divertedOutlet.getName());
	    					if(locationPath.equalsIgnoreCase(anElement.getName()+"-"+divertedOutlet.getName())){
	    						return divertedOutlet;
	    					}
	    				}
	    			}
	    		}
	    	}
    	}
		return null;

	}
	
	/**
	 * Find diverted outlet by location 
	 * @param pt Location of pointer
	 * @param tolerance search distance around the location
	 * @return First object found within given location/tolerance rect, or null
	 */
	
	public DivertedOutletElement findDivertedOutlet(WorldPt pt, double tolerance)
	{
		WorldRect rect = new WorldRect(pt, tolerance);

		int count=_elementVector.size();
		for(int j=1; j<=count; j++){
			Element anElement;
	    	if((anElement = (Element)_elementVector.elementAt(count-j)) != null) {
	    		if(anElement instanceof ReservoirElement) {
	    			int count2 = anElement._elemVector.size();
	    			for(int k=1; k<=count2; k++) {
	    				Element anElement2 = anElement._elemVector.elementAt(count2-k);
	    				if(anElement2 != null && anElement2 instanceof DivertedOutletElement) {
	    					DivertedOutletElement divertedOutlet = (DivertedOutletElement)anElement2;
	    					WorldLine line = divertedOutlet.getLine();
	    					// Tests in order: the outlet line within tolerance, then the tail
	    					// node, then the receiving node inside the tolerance square around the
	    					// point. The first hit returns.
	    					if(line.nearPt(pt, tolerance)) {
	    						return divertedOutlet;
	    					}
	    					RssNode tailNode = divertedOutlet.getTailNode();
	    					if(tailNode != null && rect.contains(tailNode.getLocation())) {
	    						return divertedOutlet;
	    					}
	    					RssNode receivingNode = divertedOutlet.getDownstreamNode();
	    					if(receivingNode != null && rect.contains(receivingNode.getLocation())) {
	    						return divertedOutlet;
	    					}
	    				}
	    			}
	    		}
	    	}
    	}
		
		return null;
	}
	
	public DiversionElement findDiversion(WorldPt pt, double tolerance)
	{
		WorldRect rect = new WorldRect(pt, tolerance);
		
		int count=_elementVector.size();
		for(int j=1; j<=count; j++){
			Element anElement;
	    	if((anElement = (Element)_elementVector.elementAt(count-j)) != null) {
	    		if(anElement instanceof DiversionElement) {
	    			DiversionElement divElement = (DiversionElement)anElement;
	    			
	    			WorldLine line = divElement.getLine();
	    			RssNode upNode = divElement.getUpstreamNode();
	    			RssNode downNode = divElement.getDownstreamNode();
	    			
	    			// A diversion is picked by its line, or by either end node inside the
	    			// tolerance square. Missing end nodes are skipped.
	    			if(line.nearPt(pt, tolerance)) return divElement;
	    			if(upNode != null && rect.contains(upNode.getLocation())) return divElement;
	    			if(downNode != null && rect.contains(downNode.getLocation())) return divElement;
	    		}
	    	}
    	}
		
		return null;
	}
	
	@Scriptable
	public DiversionElement findDiversion(String name)
	{
		int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof DiversionElement
                   && anElement.getName().equals(name))
                {
                    return (DiversionElement)anElement;
                }
            }
        }
        return null;
	}
	
	public boolean deleteDiversion(String name)
	{
		int count=_elementVector.size();
		for(int j=1; j<=count; j++){
            Element anElement;
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof DiversionElement) 
                {
                    DiversionElement div = (DiversionElement)anElement;
                    if(div.getName().equals(name)) {
                        // The element is disposed before it leaves the vector. cleanVectors then
                        // purges other disposed entries and rebuilds the index caches.
                        anElement.dispose(true);
                        _elementVector.removeElementAt(count-j);
                        cleanVectors();//remove disposed elements
                        setModified(true);
                        return true;
                    }
                }
            }
        }
        return false;
	}
	
	public List<ReachElement> findReaches(Predicate<WorldLine> filter){
		final List<ReachElement> results = new ArrayList<ReachElement>();
		
		int count=_elementVector.size();
		
		new GeometryFactory();
		
        for(int j=0; j<count; j++){
            Object obj;
            if(((obj = _elementVector.elementAt(j)) != null)
            		&& (obj instanceof ReachElement)) {
            	ReachElement reach      = (ReachElement) obj;
            	// The reach geometry is taken from the stream of its upstream node, between the
            	// downstream and upstream stations. With no such stream, the geometry is a
            	// straight two-point line between the node locations.
            	RssNode upstreamNode    = reach.getUpstreamNode();
            	RssNode downstreamNode  = reach.getDownstreamNode();
            	WorldLine line = null;
            	StreamElement stream = getAlignment().findReach(upstreamNode.getStreamIndex());
            	if(stream != null) {
            		double upStreamCoord = upstreamNode.getStreamCoord();
            		line = stream.getLineSegment(downstreamNode.getStreamCoord(), upStreamCoord);
            	}
            	else {
        	       line = new WorldLine();
        	       line.pts.addElement(upstreamNode.getLocation());
        	       line.pts.addElement(downstreamNode.getLocation());	
            	}
               // Unlike the name lookups, this scan runs in insertion order, so results keep the
               // vector's order.
               if(filter.test(line)) results.add(reach);
            } 
        }   
		return results;
	}
	
	public ReachElement findReach(WorldPt pt, double tolerance)
	{
		int count=_elementVector.size();
        for(int j=0; j<count; j++){
            Object obj;
            if(((obj = _elementVector.elementAt(j)) != null)
            		&& (obj instanceof ReachElement)) {
            	ReachElement reach    = (ReachElement) obj;
            	RssNode upstreamNode   = reach.getUpstreamNode();
            	RssNode downstreamNode = reach.getDownstreamNode();
            	WorldLine line = null;
            	StreamElement stream = getAlignment().findReach(upstreamNode.getStreamIndex());
            	if(stream != null) {
            		double upStreamCoord = upstreamNode.getStreamCoord();
            		line = stream.getLineSegment(downstreamNode.getStreamCoord(), upStreamCoord);
            	}
            	else {
        	       line = new WorldLine();
        	       line.pts.addElement(upstreamNode.getLocation());
        	       line.pts.addElement(downstreamNode.getLocation());	
            	}
        	    // The first reach in insertion order whose line passes within tolerance is
        	    // returned.
        	    if(line.nearPt(pt, tolerance)) {
        		   return reach;
        	    }
            } 
        }   
		return null;
	}
	
	public ReachElement findReach(String name)
	{
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof ReachElement) {
                    ReachElement anElem = (ReachElement)anElement;
                    if(anElem.getName().equals(name)) {
                    	return anElem;
                    }
                }
            }
        }
		return null;
	}
	
	// Break reach at the pick location by inserting the given junction.
        
        /* NOTE: The original reach is cut off at the junction and a new
           reach is created that runs from the junction to the original
           downstream node. Two new nodes are created at the pick location:
           one joins the original reach to the junction, the other joins the
           junction to the new reach.
        */
	public void breakReach(ReachElement reach, WorldPt pickLoc, JunctionElement inJunction)
	{
            if(reach == null || pickLoc == null || inJunction == null) {
                printErrorMessage("RssSystem.breakReach: missing required input");
                return;
            }
            // get downstream node of original reach
            RssNode orignalRchDsNode = reach.getDownstreamNode();
            if(orignalRchDsNode == null) {
                printErrorMessage("RssSystem.breakReach: Failed to get downstream node");
                return;
            }
            
            String originalDsRchName = "";
            StreamElement dsstream = orignalRchDsNode.getStream();
            if(dsstream == null) {
                printErrorMessage("RssSystem.breakReach: Failed to get stream element for reach");
                return;
            }
            // The pick station is measured on the stream of the original downstream node. Both new
            // nodes are copied from that node before it is detached, then moved to this station.
            double pickLocStreamCoord = dsstream.getStationByLocation(pickLoc);
            // Create new nodes at the pick location
            RssNode inJunctionUpNode =  createNode(orignalRchDsNode);
            // place the node at the pick location
            inJunctionUpNode.setStreamStation(pickLocStreamCoord);
            RssNode inJunctionAtDsNode = createNode(orignalRchDsNode);
            inJunctionAtDsNode.setStreamStation(pickLocStreamCoord);
            
            // remove old orig ds node from original reach
            /* Note that the original reach downstream node is removed from the
               original reach and re-used as the downstream node of the new reach */
            reach.removeNode(orignalRchDsNode);
            // Slot 0 is the downstream position and slot 1 the upstream one, the same layout the
            // new reach uses below. The original reach now ends at the new node.
            reach.addNode(inJunctionUpNode, 0);
            // add new nodes at pick-point to new junction
            inJunction.addNode(inJunctionUpNode, 1);
            inJunction.addNode(inJunctionAtDsNode, 0);
            ReachElement newDownstream = newReachElement();
            newDownstream.addNode(inJunctionAtDsNode, 1);
            newDownstream.addNode(orignalRchDsNode, 0);
            // The downstream element is read after the node has been detached from the original
            // reach and reattached to the new one. If it is null, the new reach keeps its default
            // name and the original reach is not renamed.
            Element orignalDsDownstreamElement = orignalRchDsNode.getDownstreamElement();
            if(orignalDsDownstreamElement != null) {
                // set new reach name
                originalDsRchName = orignalDsDownstreamElement.getName();
                String newRchName = inJunction.getName()+" to "+originalDsRchName;
                newDownstream.setName(newRchName);
                //now if the original reach's name was left at its default
                RssNode origUpstreamNode = reach.getUpstreamNode();
                if(origUpstreamNode != null) {
                    Element upstreamElement = origUpstreamNode.getUpstreamElement();
                    if(upstreamElement != null) {
                        String originalReachName = upstreamElement.getName()+" to "+originalDsRchName;
                        // The original reach is renamed only if it still has the "<upstream> to
                        // <downstream>" form. For example, with junction J, a reach "A to B"
                        // becomes "A to J", and the new reach is named "J to B". A reach with any
                        // other name is left as it is.
                        if(reach.getName().equals(originalReachName)) {
                            // rename the original reach to end at the new junction
                            reach.setName(upstreamElement.getName()+" to "+inJunction.getName());
                        }
                    }
                }
            }
            setModified(true);
	}
	
	public boolean deleteStateVariable(StateVariable variable) {
		if(variable == null) {
			return false;
		}
		
		// First tries removal by equality. If that fails, the fallback removes the first variable
		// with the same index, so a different instance that shares the index is removed.
		if(_stateVariableList.remove(variable)) {
			this.setModified(true);
			return true;
		}
		
		int varCount = _stateVariableList.size();
		for(int i = 0; i < varCount; i++) {
			StateVariable sv = _stateVariableList.get(i);
			if(sv.getIndex() == variable.getIndex()) {
				_stateVariableList.remove(i);
				this.setModified(true);
				return true;
			}
		}
		
		System.out.println("deleteStateVariable: failed to find state variable " + variable);
		return false;
	}
	
	public boolean deleteGlobalVariable(GlobalVariable variable){
		if(variable == null) {
			return false;
		}
		// Same two-step lookup as deleteStateVariable: first by equality, then by the first
		// matching index.
		if(_globalVariableList.remove(variable)) {
			this.setModified(true);
			return true;
		}
		int varCount = _globalVariableList.size();
		for(int i=0;i < varCount;i++){
			GlobalVariable gv = _globalVariableList.get(i);
			if(gv.getIndex() == variable.getIndex()){
				 _globalVariableList.remove(i);
				 this.setModified(true);
				 return true;
			}
		}
		System.out.println("deleteGlobalVariable: failed to find global variable " + variable);
		return false;
	}
	
	public boolean deleteReach(String name)
	{
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof ReachElement) {
                    ReachElement anElem = (ReachElement)anElement;
                    if(anElem.getName().equals(name)) {
                        anElem.dispose(true);
                        _elementVector.removeElementAt(count-j);
                        cleanVectors();//remove disposed elements
                        setModified(true);
                        return true;
                    }
                }
            }
        }
		return false;
	}
	
	public JunctionElement findJunction(WorldPt pt, double tolerance)
	{
	    WorldRect rect = new WorldRect(pt, tolerance);
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof JunctionElement) {
                    // A junction matches when its reference point falls inside the tolerance
                    // square around the pick point.
                    if(rect.contains(anElement.getReferencePt())) {
                        return (JunctionElement)anElement;
                    }
                }
            }
        }
		return null;
	}
	
	public List<ReservoirElement> findReservoirs(Predicate<Object> filter){
		final List<ReservoirElement> results = new ArrayList<ReservoirElement>();
		
		// The same Predicate is applied to both the stream line and the region.
		for (Object element : _elementVector) {
			if(element instanceof ReservoirElement) {
				ReservoirElement reservoir = (ReservoirElement)element;
				
			elementfound:{
						WorldRegion region = reservoir._region;
						  
						RssNode upstreamNode = reservoir.getUpstreamNode();
						RssNode downstreamNode = reservoir.getDownstreamNode();
						StreamElement stream = getAlignment().findReach(upstreamNode.getStreamIndex());
			            	
						WorldLine line = null;
						if(stream != null) {
							double ustream = upstreamNode.getStreamCoord();
							line = stream.getLineSegment(downstreamNode.getStreamCoord(), ustream);
			            }
			            else{
			            	line = new WorldLine();
			            	line.pts.addElement(upstreamNode.getLocation());
			            	line.pts.addElement(downstreamNode.getLocation());	
			            }
					
						// successful only if the filter accepts both the stream segment and the region
						if(!filter.test(line) || !filter.test(region)) break elementfound;
					
						results.add(reservoir);
					}
				}
			}
			
		
		return results;
	}
	
	public List<JunctionElement> findJunctions(Predicate<WorldPt> filter){

		List<JunctionElement> results = new ArrayList<JunctionElement>();
		for(Object element : _elementVector){
			if(element instanceof JunctionElement){
				JunctionElement junction = (JunctionElement)element;
				WorldPt referencePt = junction.getReferencePt();
				if(filter.test(referencePt)){
					results.add(junction);
				}
			}
		}
		return results;
	}
	
	@Scriptable
	public JunctionElement findJunction(String name)
	{
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof JunctionElement) {
                    if(anElement.getName().equals(name)) {
                        return (JunctionElement)anElement;
                    }
                }
            }
        }
		return null;
	}

	public JunctionElement findJunction(ComputationPoint compPt){
		
		// A null computation point has no junction. Otherwise the match is by id, and the
		// last-added junction wins.
		if(compPt == null) {
			return null;
		}
		
		long compId = compPt.getId();
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof JunctionElement) {
                	JunctionElement junction = (JunctionElement)anElement;
                	if(junction.getComputationPointId() == compId){
                		return junction;
                	}
                }
            }
        }
		return null;
	}
	
	public boolean deleteJunction(String name)
	{
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof JunctionElement) {
                    if(anElement.getName().equals(name)) {
                        anElement.dispose(true);
                        _elementVector.removeElementAt(count-j);
                        cleanVectors();//remove disposed elements
                        setModified(true);
                        return true;
                    }
                }
            }
        }
		return false;
	}

	 /**
	  * Rebuilds both index caches from scratch while purging disposed elements and nodes. Both
	  * loops walk from the end, so removeElementAt only shifts entries that have already been
	  * visited. Each element's own cleanVectors runs before its isDisposed check.
	  */
	 public void cleanVectors()
     {
          elementIndexCache.clear();
          nodesByIndex.clear();
        int count;
		Element el;
		RssNode rssnode;
		count = _elementVector.size();
		for(int i=1;i<=count;i++) {
			if((el = (Element)_elementVector.elementAt(count-i)) == null) continue;
			el.cleanVectors();
			if(el.isDisposed()) {
				System.out.println("Clean Vectors: removing element "+el.getFullName());
				_elementVector.removeElementAt(count-i);
			}
			elementIndexCache.put(new Integer(el.getIndex()), el);
		}
		
		count = _nodeVector.size();
		for(int i=1;i<=count;i++) {
			if((rssnode = (RssNode)_nodeVector.elementAt(count-i)) == null) continue;
			if(rssnode.isDisposed()) {
				System.out.println("Clean Vectors: removing node "+rssnode.getName());
				_nodeVector.removeElementAt(count-i);
			}
			nodesByIndex.put(new Integer(rssnode.getIndex()), rssnode);
		}
	}
	 
	public ReservoirElement findReservoir(WorldPt pt) {
	    int count = _elementVector.size();
	    for (int j = 1; j <= count; j++) {
	        Element anElement;
	        // if not null, and is an instance of our element class or subclass
	        if ((anElement = (Element) _elementVector.elementAt(count - j)) != null) {
	            if (anElement instanceof ReservoirElement) {
	                ReservoirElement resV = (ReservoirElement) anElement;
	                // The search is backwards, so with overlapping regions the most recently added
	                // reservoir containing the point is returned.
	                if (resV.getRegion().contains(pt)) {
	                    return resV;
	                }
	            }
	        }
	    }
	    return null;
	}
	
    public ReservoirElement findReservoir(int index) {
        Element anElement;
        // Returns null both when no element has this index and when that element is not a
        // reservoir.
        if((anElement = getElement(index)) instanceof ReservoirElement) {
            return (ReservoirElement)anElement;
        }
        return null;
    }

	@Scriptable
	public ReservoirElement findReservoir(String name) {
	   int count = _elementVector.size();
        for (int j = 1; j <= count; j++) {
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if ((anElement = (Element) _elementVector.elementAt(count - j)) != null) {
                if (anElement instanceof ReservoirElement) {
                    ReservoirElement resV = (ReservoirElement) anElement;
                    if (resV.getName().equals(name)) {
                        return resV;
                    }
                }
            }
        }
        return null;
	}


    public ReservoirElement findReservoir(int streamIndex, double streamCoord) {
        // A negative stream index or a coordinate of NEGATIVE_INFINITY is treated as "no
        // location", so no reservoir matches.
        if(streamIndex < 0 || streamCoord == Double.NEGATIVE_INFINITY) {
            return null;
        }
        for(int i=0;i<_elementVector.size();i++) {
            Object obj;
            if(((obj = _elementVector.elementAt(i)) != null)
               && obj instanceof ReservoirElement) {
                ReservoirElement reservoir = (ReservoirElement)obj;
                // find out if there are stream segments set for this reservoir
                Vector streamSegments = reservoir.getStreamSegmentVector();
                // use the explicit stream segments when set
                if(streamSegments != null) {
                    int numberOfStreamSegments = streamSegments.size();
                    // iterate over segments
                    for(int k=0;k<numberOfStreamSegments;k++) {
                        StreamSegment segment;
                        if((segment=(StreamSegment)streamSegments.elementAt(k)) != null &&
                            (streamIndex == segment.streamIndex)) {
                            // The range check is inclusive at both ends. For example, a segment on
                            // stream 3 from 80 (downstream) up to 120 matches any coordinate from
                            // 80 through 120.
                            if(segment.downstreamCoord <= streamCoord && segment.upstreamCoord >= streamCoord) {
                                return reservoir;
                            }
                        }
                    }
                }
                else {
                    
                    // if no segments are set, then find out if the
                    // point lies between the reservoir's nodes on
                    // the same stream
                    
                    Vector nodeVec = reservoir.getNodeVector();
                    
                    for(int j=0;j<nodeVec.size();j++) {
                        RssNode rssNode;
                        if((rssNode=(RssNode)nodeVec.elementAt(j)) != null
                           && rssNode.getStreamIndex()==streamIndex) {
                           StreamElement reach = rssNode.getStream();
                           if(reach != null) {

                              double upStreamCoord = rssNode.getStreamCoord();
                              // Without explicit segments, the downstream bound is the first other
                              // reservoir node on the same stream. If there is no such node, the
                              // bound falls back to 0.
                              double ds = Double.NEGATIVE_INFINITY;
                              for(int l=0;l<nodeVec.size();l++) {
                                   RssNode joiningNode;
                                   if(j!=l && ((joiningNode = (RssNode)nodeVec.elementAt(l))!=null)
                                           && (joiningNode.getStreamIndex() == rssNode.getStreamIndex())) {
                                       ds = joiningNode.getStreamCoord();
                                       break;
                                   }
                              }
                              if(ds == Double.NEGATIVE_INFINITY)
                                  ds = 0;
                              // The range is tested only when the other node lies strictly below
                              // this one. For example, with nodes at 120 and 80, a coordinate of
                              // 100 matches while visiting the node at 120 (bound 80). The visit
                              // to the node at 80 is skipped because 120 >= 80. A single node at
                              // 50 covers the range 0 to 50.
                              if(!(ds >= upStreamCoord)) {
                                  // is streamCoord between this node and the downstream one?
                                  if( (upStreamCoord >= streamCoord) && (ds <= streamCoord)) {
                                     return reservoir;
                                  }
                              }
                          }
                       }
                    }
               }
            }
        }
        
        return null;
    }

	/**
	 * A null argument is ignored. Nothing is assigned an index or marked modified here, unlike
	 * createReservoir.
	 */
	public void addReservoir(ReservoirElement re) {
		if(re == null)
			return;
		_elementVector.addElement(re);
	}

	
	public boolean deleteReservoir(String name)
	{
	    int count=_elementVector.size();
        for(int j=1; j<=count; j++){
            Element anElement;
            // if not null, and is an instance of our element class or subclass
            if((anElement = (Element)_elementVector.elementAt(count-j)) != null){
                if(anElement instanceof ReservoirElement) {
                    if(anElement.getName().equals(name)) {
                    	//A reservoir still used by any reservoir system operation cannot be deleted
                    	ReservoirSysOp[] rss = getReservoirSysOps();
                    	if(rss != null && rss.length > 0){
                    		String nameOfRss = "";
                    		for(int i = 0; i< rss.length; i++){
                    			if(rss[i].getReservoirByName(name) != null){
                    			    nameOfRss += rss[i].getUserName() + "\n";
                    			}
                    		}
                    		
                    		if(!nameOfRss.isEmpty()){
                    		    String msg="Reservoir, " + ((ReservoirElement)anElement).getDisplayName() + ", must first be removed from the following \nReservoir System Operations before it can be deleted from the Network:\n"
                    		    		+ nameOfRss;
                    		    JOptionPane.showMessageDialog(ClientApp.frame(), msg, "Delete Reservoir Error", JOptionPane.ERROR_MESSAGE);
                    		    return false;
                    		}
                    	}
                        // Removal happens only after the dependency check passes. Dispose comes
                        // first so that cleanVectors can also drop anything disposed along with
                        // the reservoir.
                        anElement.dispose(true);
                        _elementVector.removeElementAt(count-j);
                        cleanVectors();//remove disposed elements
                        //Add ResOpDbfId to a list
                        if(((ReservoirElement)anElement)._resOpDbfId >= 0)
                        	elementIndices.add(((ReservoirElement)anElement)._resOpDbfId);
                        setModified(true);
                        return true;
                    }
                }
            }
        }
		return false;
	}

	/**
	 * Creates a reservoir element for the region and adds it to the system.
	 **/
	@Deprecated
	public ReservoirElement createReservoir(WorldRegion region)
	{
		if(region == null)
			return null;
		
		ReservoirElement re = new ReservoirElement(this, nextElementIndex());
		re.createDefaultElements();
		re.setRegion(region);
		// The element is added before it is named. The number in the name comes from
		// getElementCount at that moment.
		_elementVector.addElement(re);
		re.setName("Reservoir Element " + Integer.toString(getElementCount(re.getClass().getName())));
		setModified(true);
		return re;
	}

}
