/*
 * Models a junction in a river system schematic. The junction gathers the flow-carrying nodes
 * around it, and each node's direction flag tells them apart: 0 is a node the junction feeds, and
 * 1 is a node feeding the junction. This flag separates inflows, local flows, diversions and
 * outflows. Its Junction function holds the rating curve and stage records, while the element
 * itself builds and edits local flow nodes, finds the time-series record proxies other code asks
 * for, and reads and writes its block of the text model file. Stream and station are cached from
 * the outflow nodes, and resetStream must be called when node streams change. It also copies its
 * settings into and out of a JunctionElementData record, merges another junction into itself and
 * writes an XML report section.
 */
package hec.rss.model;

import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSRecordProxy;
import hec.lang.annotation.Scriptable;
import hec.map.WorldPt;
import hec.model.ModelVariable;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.StreamElement;
import hec.model.StreamNode;
import hec.model.TSRecord;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.rss.server.JunctionElementData;
import hec.util.XMLUtilities;
import hec.watershed.model.ComputationPoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import rma.util.NumberFormat;
import rma.util.RMAIO;
import rma.util.rmaTokenizer;

public class JunctionElement extends Element implements AltInputReportInfc {
	// data fields:
	protected boolean _hasKnownOutflow = false; // true if there is an outflow
												// boundary location
	protected int _cpIndex = 0; // FlagLocation index for plotting computation
								// points on the schematic
	Vector _localFlowVec = new Vector();
	int _labelPosition = 0;

	/**
	 * Id of the linked computation point; Long.MIN_VALUE means none is linked, which is what
	 * setComputationPoint(null) stores.
	 */
	long _computationPointId = Long.MIN_VALUE;
	private transient ComputationPoint computationPoint;
	/**
	 * Cache for getStreamStation; NEGATIVE_INFINITY means not found yet, so the lookup reruns on
	 * each call until an outflow node supplies a station.
	 */
	private transient double cachedStreamStation = Double.NEGATIVE_INFINITY;
	/**
	 * Cache for getStream, cleared by resetStream; while null, the next getStream searches the
	 * outflow nodes again.
	 */
	private transient StreamElement cachedStream = null;
	private int _streamJunctionId = -1;
	private String _fillColorName;
	
	// methods:
	public JunctionElement(RssSystem system, int index) {
		super(system, index);
		// Every junction starts with a Junction function, so the unchecked casts to Junction
		// elsewhere hold unless readData swaps in a different function read from file.
		_function = new Junction(this);
	}

	public JunctionElement() {
		super();
		_function = new Junction(this);
	}

	public void setLabelPosition(int labelPosition) {
		_labelPosition = labelPosition;
	}

	public int getLabelPosition() {
		return _labelPosition;
	}

	public String getFillColorName() {
		return _fillColorName;
	}

	public void setFillColorName(String color) {
		_fillColorName = color;
	}

	public String toString() {
		return getName();
	}

	public void finalize() throws Throwable {
		super.finalize();
	}

	public boolean isDownstreamControlLocation() {
		RssNode node;
		DownstreamOp op;

		// True as soon as one node has a downstream operation whose rule table is not empty; a
		// junction with no nodes gives false.
		int i, n = _nodeVector.size();
		for (i = 0; i < n; ++i) {
			node = _nodeVector.elementAt(i);
			op = _system.getDownstreamOp(node.getIndex());
			if (op != null && !op.isRuleTableEmpty()) {
				return true;
			}
		}
		return false;
	}

	public boolean isConfluence() {
		// False when the function is not a Junction; otherwise the Junction decides.
		if (!(_function instanceof Junction))
			return false;
		Junction j = (Junction) _function;

		return j.isConfluence();
	}

	// get any diversions connected to this junction
	public Vector getDiversions(Vector v) {
		// Appends to v, or to a new Vector when v is null, each diversion reached through an
		// inflow node whose upstream node is that same node; outflow nodes are never followed.
		if (v == null)
			v = new Vector();

		RssNode node;
		Integer dir;
		Element el;
		int n = _nodeVector.size();
		for (int i = 0; i < n; ++i) {
			node = _nodeVector.elementAt(i);
			if (node == null)
				continue;

			// follow this junction upstream to see if it
			// connects to any adjustable or fixed diversion elements
			dir = _nodeDirVector.elementAt(i);
			// Only inflow nodes (direction 1) are followed; for outflow nodes el stays null and
			// the node is skipped.
			el = null;
			if (dir.intValue() == 1)
				el = node.getUpstreamElement();
			if (el == null)
				continue;

			// Climbs to the outermost parent so a diversion nested inside a larger element is
			// still recognised.
			while (el.getParent() != null)
				el = el.getParent();

			if (el instanceof DiversionElement) {
				if (((DiversionElement) el).getUpstreamNode() == node)
					v.addElement(el);
			}
		}
		return v;
	} // getDiversions()

	public Vector getRequiredTSRecordProxies() {
		// Collects the computed, non-input flow proxies of inflow nodes, meaning nodes not
		// returned by getDownstreamNodes; nodes with no flow proxy or an input flow proxy add
		// nothing.
		Vector v = new Vector();
		List downNodes = getDownstreamNodes(null);

		for (int i = 0; i < _nodeVector.size(); ++i) {
			RssNode node = _nodeVector.get(i);
			if (downNodes.contains(node)) {
				continue;
			}
			// nodes carrying a local flow proxy (type VID_NODE_KNOWNFLOW) are skipped
			TSRecordProxy tsrp = node.getTSRecordProxy(VID_NODE_KNOWNFLOW);
			if (tsrp != null) {
				continue;
			}
			tsrp = node.getTSRecordProxy(VID_NODE_FLOW);
			if (tsrp == null || tsrp.isInput()) {
				continue;
			}
			v.addElement(tsrp);
			// make sure that if this element is on the upstream side of a
			// diversion that those rec proxies are on the list as well
			Element el = node.getUpstreamElement();
			if (el == null) {
				continue;
			}
			el = el.getTopParent();
			if (el instanceof DiversionElement == false) {
				continue;
			}
			// For an inflow fed by a diversion, the flow proxy on the downstream node of the
			// diversion's source element is listed too, unless that node is one of this junction's
			// outflow nodes or its proxy is missing or an input.
			DiversionElement divElement = (DiversionElement) el;
			RssNode upstreamNode = divElement.getSourceElement().getDownstreamNode();
			if (downNodes.contains(upstreamNode)) {
				continue;
			}
			TSRecordProxy tsrp2 = upstreamNode.getTSRecordProxy(VID_NODE_FLOW);
			if (tsrp2 != null && !tsrp2.isInput()) {
				v.addElement(tsrp2);
			}
		}
		return v;
	}

	public Vector getConnectedElements() {
		// Lists the outermost parent of the element on the far side of each node: the upstream
		// element for inflow nodes and the downstream element for outflow nodes. An element
		// reached through two nodes appears twice.
		Vector v = new Vector();
		RssNode node;
		Element el;
		Integer dir;

		int i, n = _nodeVector.size();
		for (i = 0; i < n; ++i) {
			node = _nodeVector.elementAt(i);

			dir = _nodeDirVector.elementAt(i);
			if (dir.intValue() == 1)
				el = node.getUpstreamElement();
			else
				el = node.getDownstreamElement();

			if (el != null) {
				while (el.getParent() != null)
					el = el.getParent();
				v.addElement(el);
			}
		}
		return v;
	}

	public long getComputationPointId() {
		return _computationPointId;
	}

	/**
	 * Sets this Junctions name and description from the {@link ComputationPoint}
	 * instance.
	 */
	public void setComputationPoint(ComputationPoint cpt) {
		// With a point, its id, name and description are copied; with null, only the id is cleared
		// and the current name and description stay.
		computationPoint = cpt;
		if (cpt == null) {
			_computationPointId = Long.MIN_VALUE;
		} else {
			_computationPointId = cpt.getId();
			setName(cpt.getName());
			setDescription(cpt.getDescription());
		}
	}

	public boolean hasRatingCurve() {
		// Casts without a check, so this relies on the function being a Junction.
		return ((Junction) _function).hasRatingCurve();

	}

	/**
	 * Adds the state variables referenced by this junction's function to the
	 * list. This method is used to determine the list of state variables that
	 * are involved in a particular simulation.
	 * 
	 * @param list
	 *            the list to append to
	 * 
	 * @returns The passed in list with the referenced state variables added.
	 */
	public java.util.List getActiveStateVariables(java.util.List list) {
		// The list comes back unchanged when the function is not a Junction.
		if (_function instanceof Junction) {
			((Junction) _function).getReferencedStateVariables(list);
		}
		return list;
	}

	
	
	// data methods:
	
	/** Simplifies getting junction data by reducing the info to a JunctionElementData object */
	public void getData( JunctionElementData data )
	{
		// A null record is ignored rather than filled.
		if (data == null) {
			return;
		}

		data.name = getName();
		data.description = getDescription();
		// NEGATIVE_INFINITY here means no outflow node supplied a station.
		data.station = getStreamStation();
		data.cpIndex = getCPIndex();
		StreamElement stream;
		stream = getStream();
		if( stream != null ) {
			data.stream =  stream.getName();
		}
		else {
		    // Marks a junction whose stream cannot be found; setData never reads this field back.
		    data.stream = "<none>";
		}
		data.tributaries = getTribNameArray();
		data.knownFlow = _hasKnownOutflow;
		data.labelPosition = _labelPosition;
		// Each local flow entry uses the four-string layout built by getLocalFlowVector.
		data.localFlows = getLocalFlowVector();
		// The computation point id travels as lockedId; setData does not read it back.
		data.lockedId = _computationPointId;
		data.fillColorName = this._fillColorName;
	}

	/** Simplifies setting junction data by reducing the setter to a JunctionElementData object */
	public void setData( JunctionElementData data )
	{
		setData(data, true);
	}
	
	/**
	 * Applies the data to this junction. When all is false, the description,
	 * station and CP index are left unchanged.
	 */
	public void setData( JunctionElementData data, boolean all )
	{
		if (data == null) {
			return;
		}
		if (all) {
			setDescription(data.description);
			// The station is applied against the junction's own stream, so the different-stream
			// warning in setStreamStation cannot fire here, though a junction with tributary nodes
			// still takes its realignment path.
			setStreamStation(getStream(), data.station);
			setCPIndex(data.cpIndex);
		}
		// Local flows are applied on every call, renaming, creating or disposing local flow nodes
		// to match data.localFlows.
		setLocalFlowVector( data.localFlows );
		_labelPosition = data.labelPosition;
		_fillColorName = data.fillColorName;
		// Only a change in the known-outflow flag touches the downstream node: turning it on adds
		// a FLOW record named after the junction plus " Known Outflow", turning it off removes
		// that record.
		if (data.knownFlow != _hasKnownOutflow)
		{
			RssNode node = getDownstreamNode();
			if (node != null)
			{
				if (data.knownFlow ) {
					node.addTSRecord(getName() + " Known Outflow", "FLOW", true);
				}
				else {
					node.removeTSRecord(getName() + " Known Outflow", "FLOW", true);
				}
				// The flag is stored only when a downstream node exists, so without one it stays
				// unchanged and the next call tries again.
				_hasKnownOutflow = data.knownFlow;
			}
		}
	}

	public double getStreamStation() {
		// Takes the station of the last outflow node (direction 0) in node order.
		if( cachedStreamStation == Double.NEGATIVE_INFINITY ) {
            for( int i = 0; i < _nodeVector.size(); i++ ) {
                RssNode node = _nodeVector.elementAt(i);
                Integer integer = _nodeDirVector.elementAt(i);
                if( integer.intValue() == 0 )
                    cachedStreamStation = node.getStreamStation();
            }
		}
		return cachedStreamStation;
	}

	public boolean setStreamStation( StreamElement stream, double station ) {
		// With a non-null stream, finding any node on a stream other than the junction's own
		// switches to realignment. The world location of the station on the given stream is found,
		// and each node is moved to the nearest stream node on its own stream. Then false is
		// returned without updating the cache.
		if( stream != null ) {
            for( int i = 0; i < _nodeVector.size(); i++ ) {
                RssNode node = _nodeVector.elementAt(i);
                if( node.getStream() != null && node.getStream() != getStream() ) {
                    StreamAlignment alignment;
        			// Without an alignment nothing can be located, so the call fails before
        			// touching any node.
        			if( (alignment = _system.getAlignment()) == null ) return false;
        			WorldPt location = stream.getLocationByStation( station );
        			for( int j = 0; j < _nodeVector.size(); j++ ) {
                        node = _nodeVector.elementAt(j);
        			    StreamNode streamNode = alignment.findNearestStreamNode( node.getStream(), location );
        			    if( streamNode != null )
        			        node.setStreamStation( streamNode.getStation() );
        			}
                    return false;
                }
            }
        				
			// A stream that is not the junction's own is refused; the warning naming both streams
			// is printed only when a stream has been cached.
			if( getStream() != stream ) {
    			if( cachedStream != null )
    			    _system.printMessage( "JunctionElement.setStreamStation: Warning - attempted to set station of junction " + getName() + " currently on stream " + cachedStream.getName() + " to a station on stream " + stream.getName() );
    			return false;
			}
		}
		// Reached with a null stream, or with the junction's own stream and no tributary nodes:
		// every node gets the same station and the cache is set, so getStreamStation returns it
		// without searching.
		for( int i = 0; i < _nodeVector.size(); i++ ) {
			RssNode node = _nodeVector.elementAt(i);
			node.setStreamStation( station );
		}
		cachedStreamStation = station;
		return true;
	}

	public void resetStream() {
	    // Clearing the cache and calling getStream at once recomputes the stream from the current
	    // outflow nodes.
	    cachedStream = null; 
	    getStream();
	}
	
	public StreamElement getStream() {
	    // As with the station, the last outflow node wins, even when its stream is null; then a
	    // message is printed and the cache stays null for the next call to retry.
	    if( cachedStream == null ) {
            for( int i = 0; i < _nodeVector.size(); i++ ) {
                RssNode node = _nodeVector.elementAt(i);
        		Integer integer = _nodeDirVector.elementAt(i);
        		if( node != null && integer.intValue() == 0 ) {
        		    cachedStream = node.getStream();
        		    if( cachedStream == null ) {
        		        System.out.println(getName() + ".getStream: can't find stream for node " + node.getName() );
        		    }
        		}
            }
	    }
		return cachedStream;
	}

	public String[] getTribNameArray() {
        // Returns the distinct stream names of nodes lying on any stream other than the junction's
        // own, in node order. For nodes on Main, A, A and B with Main as the junction's stream,
        // the result is {A, B}. The result is null when there is no junction stream or no
        // tributary.
        getStream();
        if( cachedStream == null ) return null;
        RssNode node;
        Vector v = new Vector();
        for( int i = 0; i < _nodeVector.size(); i++ ) {
            node = _nodeVector.elementAt(i);
            if( node.getStream() != null && node.getStream() != cachedStream ) {
                String name = node.getStream().getName();
                boolean found = false;
                for( int j = 0; j < v.size(); j++ ) {
                    if( name.equals( (String)v.elementAt(j) ) ) {
                        found = true;
                        break;
                    }
                }
                if( !found )
                    v.addElement( name );
            }
        }
		if( v.size() > 0 ) {
		    String[] array = new String[v.size()];
		    for( int i = 0; i < v.size(); i++ )
		        array[i] = (String)v.elementAt(i);
		    return array;
		}
		return null;
	}

	public Vector getLocalFlowVector() {
		// Builds one String[4] per local flow node, that is an inflow node with no upstream
		// element and a known-flow proxy. The items are the proxy name, its factor as text with
		// three decimals, the proxy index and the node index, so a factor of 1.5 becomes "1.500".
		// setLocalFlowVector matches entries back to nodes by the last item.
		Vector localFlowsNew = new Vector();

		TSRecordProxy rec;
		String[] param;
		for( int i = 0; i < _nodeVector.size(); i++ ) {
			RssNode node = _nodeVector.elementAt(i);
			Integer lowUp = _nodeDirVector.elementAt(i);
			if( lowUp.intValue() == 1 && node.getUpstreamElement() == null ) {
				// local flow nodes carry a proxy of type VID_NODE_KNOWNFLOW
				rec = node.getTSRecordProxy(VID_NODE_KNOWNFLOW);
				if( rec != null ) {
					param = new String[4];
					param[0] = rec.getName();
					param[1] = NumberFormat.sprintf("%.3f",rec.getFactor());
					param[2] = Integer.toString(rec.getIndex());
					param[3] = Integer.toString(node.getIndex());
					localFlowsNew.addElement( param );
				}
			}
		}

		return localFlowsNew;
	}

		  public void setLocalFlowVector(Vector localFlow) {
				// Makes the local flow nodes match the given entries, which use the String[4]
				// layout of getLocalFlowVector; first it gathers the existing local flow nodes.
				Vector fixedFlowNodes = new Vector();

			    //collect the fixed flow nodes (only do this once)
			    for (int i = 0; i < _nodeVector.size(); ++i) {
				RssNode node = _nodeVector.elementAt(i);
					Integer lowUp = _nodeDirVector.elementAt(i);
					if (lowUp.intValue() == 1
							&& node.getUpstreamElement() == null
							&& node.getTSRecordProxy(VID_NODE_KNOWNFLOW) != null)
					fixedFlowNodes.addElement(node);
			    }

				Vector flows = (Vector) localFlow.clone();
				// Pass one walks the entries backwards so removing entry i does not shift entries
				// still to visit. An entry whose node index matches an existing local flow node
				// renames that node and its proxies, sets the factor if one was given, and then
				// both the entry and the node leave their lists. Entries without a node index wait
				// for pass two.
				for (int i = flows.size() - 1; i >= 0; --i) {
					String[] flow = (String[]) flows.elementAt(i);
					if (flow[3] == null)
						continue;
					int index = RMAIO.parseInt(flow[3]);
					// NEGATIVE_INFINITY marks a blank factor, which keeps the proxy's current
					// factor.
					double factor = Double.NEGATIVE_INFINITY;
					if (flow[1] != null && flow[1].length() > 0)
						factor = RMAIO.parseDouble(flow[1]);

					for (int j = fixedFlowNodes.size() - 1; j >= 0; --j) {
						RssNode node = (RssNode) fixedFlowNodes.elementAt(j);
						if (index != node.getIndex())
							continue;

					TSRecordProxy rec = node.getTSRecordProxy(VID_NODE_KNOWNFLOW);
						// Node names take the form key-string~flow-name and the node's flow proxy
						// shares the node name, which is the name the filtered
						// getLocalFlowTimeSeries searches.
						node.setName(getKeyStringForObject(this) + "~" + flow[0]);
						rec.setName(flow[0]);
						node.getTSRecordProxy(VID_NODE_FLOW).setName(node.getName());
						if (factor != Double.NEGATIVE_INFINITY)
							rec.setFactor(factor);

						//remove updated flow from collection
						fixedFlowNodes.removeElementAt(j);
						flows.removeElementAt(i);
						break;
					}
				}
				RssNode node;
				// Pass two turns each remaining entry with a non-empty name into a local flow
				// node. It reuses the last unmatched existing node, or else creates a node at the
				// downstream node's location, copies that node's stream data and adds it as an
				// inflow. Entries A (node 12) and B (no index) against nodes 12 and 15: pass one
				// updates 12 from A, pass two reuses 15 for B.
				for (int j = 0; j < flows.size(); ++j) {
					String[] flow = (String[]) flows.elementAt(j);
					if (flow == null || flow[0] == null
							|| flow[0].length() == 0)
						continue;

					double factor = Double.NEGATIVE_INFINITY;
					if (flow[1] != null && flow[1].length() > 0)
						factor = RMAIO.parseDouble(flow[1]);

					if (fixedFlowNodes.size() > 0) {
						node = (RssNode) fixedFlowNodes
								.elementAt(fixedFlowNodes.size() - 1);
						fixedFlowNodes.removeElementAt(fixedFlowNodes.size() - 1);
					} else {
						RssNode downNode = getDownstreamNode();
						node = _system.createNode(downNode.getLocation());
						node.setStreamIndex(downNode.getStreamIndex());
						node.setStreamName(downNode.getStreamName());
						node.setStreamCoord(downNode.getStreamCoord());
						node.setStreamStation(downNode.getStreamStation());
						addNode(node, 1);
					}

				node.setName(getKeyStringForObject(this) + "~" + flow[0]);
				// Both the known-flow proxy, named after the entry, and the flow proxy, named
				// after the node, are requested so the local flow lookups can find them.
				node.addTSRecordProxy(VID_NODE_KNOWNFLOW);
				TSRecordProxy rec = node.getTSRecordProxy(VID_NODE_KNOWNFLOW);
					rec.setName(flow[0]);
					if (factor != Double.NEGATIVE_INFINITY)
						rec.setFactor(factor);

				node.addTSRecordProxy(VID_NODE_FLOW);
				rec = node.getTSRecordProxy(VID_NODE_FLOW);
				rec.setName(node.getName());
				}

			    //if the local flow list shrunk, then some nodes were removed:
			    //properly get rid of the corresponding nodes
			    for (int i = 0; i < fixedFlowNodes.size(); ++i) {
				node = (RssNode) fixedFlowNodes.elementAt(i);
				node.dispose();
			    }
			    _system.cleanVectors();
		  }		
	// io methods:
	public void setCPIndex(int index) {
		_cpIndex = index;
	}

	public int getCPIndex() {
		return _cpIndex;
	}

	public boolean readData(BufferedReader buf) {
		// Reads key=value lines until a "JunctionElement End" line or end of input, both giving
		// true; an IOException gives false. Blank lines and unknown keys are skipped.
		try {
			String cLine;
			int nodeIndex;
			RssNode node;
			cLine = buf.readLine();
			while (cLine != null) {
				if (cLine.length() == 0) {
					cLine = buf.readLine();
					continue;
				}
				String type = RMAIO.getType(cLine, "=");
				String param = RMAIO.getParam(cLine, "=");

				if (type.compareTo("JunctionElement Name") == 0) {
					setName(param);
				} else if (type
						.compareTo("JunctionElement Description") == 0) {
					setDescription(param);
				} else if (type.compareTo("Element Nodes") == 0) {
					// The comma-separated indexes fill _nodeVector by position. A negative index
					// leaves a null slot but still advances the position, keeping it aligned with
					// the NodeDir line; an index with no matching node stores null and prints a
					// warning.
					rmaTokenizer tok = new rmaTokenizer(param, ",");
					String lisTok;
					int i = 0;
					try {
						while (tok.hasMoreTokens()) {
							lisTok = tok.nextToken();
							// grow the node vector to fit this index
							if (super._nodeVector.size() < i + 1)
								super._nodeVector.setSize(i + 1);
							if ((nodeIndex = RMAIO.parseInt(lisTok)) >= 0
									&& nodeIndex != Integer.MIN_VALUE) {
								node = _system.getNode(nodeIndex);
								// fills Nodevector with pointers to the
								// appropriate RssNodes
								_nodeVector.setElementAt(node, i);
								if(node == null)
									_system.printMessage("Warning! RssNode " + nodeIndex + " not found");
							}
							i++;

						}
					} catch (NoSuchElementException e) {
					}
				} else if (type.compareTo("Element NodeDir") == 0) {
					// Direction flags fill _nodeDirVector by position and wire up the node already
					// stored there. Direction 0 makes this junction the node's upstream element,
					// any other value its downstream element. The nodes line must come first for
					// this wiring, which is the order writeData uses. The loop ends when the
					// tokenizer throws NoSuchElementException.
					rmaTokenizer tok = new rmaTokenizer(param, ",");
					String lisTok;
					int i = 0;
					try {
						int n[] = new int[1];
						while (true) {
							lisTok = tok.nextToken();
							if (super._nodeDirVector.size() < i + 1)
								super._nodeDirVector.setSize(i + 1);
							n[0] = RMAIO.parseInt(lisTok);
							if (n[0] >= 0 && n[0] != Integer.MIN_VALUE) {
								super._nodeDirVector
								.setElementAt(new Integer(n[0]), i);
								node = super._nodeVector
								.elementAt(i);
								if (node != null) {
									if (n[0] == 0)
										node.setUpstreamElement(this);
									else
										node.setDownstreamElement(this);
								}
							}
							i++;
						}
					} catch (NoSuchElementException e) {
					}
				} else if (type.compareTo("Element Function") == 0) {
					// The factory picks the function type from the value and the function reads
					// its own following lines; the current function is replaced only when that
					// read succeeds, and an unknown type is reported and otherwise ignored.
					Function function = FunctionFactory.create(this, param);
					if (function == null) {
                        _system.printMessage("Could not create Function " + param);
					} else if (function.readData(buf)) {
						_function = function;
					}
				} else if (type.compareTo("JunctionElement End") == 0) {
					return true;
				}
				cLine = buf.readLine();
			}
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}

	public boolean writeData(BufferedWriter buf) {
		// Writes the block readData parses: index, name, description, the function's own lines,
		// node indexes and directions as comma lists, then the End marker. Nodes 3 and 7 with
		// directions 1 and 0 give "Element Nodes= 3, 7" and "Element NodeDir= 1, 0" once the
		// trailing ", " is cut.
		String sBuf = new String();
		RMAIO.fout(buf, "JunctionElement=" + getIndex());
		RMAIO.fout(buf, "JunctionElement Name= " + getName());
		RMAIO.fout(buf, "JunctionElement Description= "+ getDescription());
		if (_function != null) {
			_function.writeData(buf);
		}

		// Write out Element nodes
		sBuf = "Element Nodes= ";
		for (int i = 0; i < _nodeVector.size(); i++) {
			sBuf += _nodeVector.elementAt(i).getIndex() + ", ";
		}
		if (_nodeVector.size() > 0) {
			sBuf = sBuf.substring(0, sBuf.length() - 2);
		}
		RMAIO.fout(buf, sBuf);

		// Write out Element nodeDirections
		sBuf = "Element NodeDir= ";
		for (int i = 0; i < _nodeDirVector.size(); i++) {
			sBuf += _nodeDirVector.elementAt(i).toString() + ", ";
		}
		if (_nodeDirVector.size() > 0) {
			sBuf = sBuf.substring(0, sBuf.length() - 2);
		}
		RMAIO.fout(buf, sBuf);
		RMAIO.fout(buf, "");
		RMAIO.fout(buf, "JunctionElement End");
		RMAIO.fout(buf, "");
		return true;
	}

	// processing methods:
	public void addJunction(JunctionElement junction) {
		// Moves nodes from the given junction into this one, then disposes of it. Its nodes are
		// visited from last to first because removeNode shrinks that junction's vectors as the
		// loop goes.
		int i, s;

		// take any nodes from the junction being added
		// to this junction and then delete the added junction
		RssNode downNode;
		downNode = getDownstreamNode();
		junction.getDownstreamNode();

		// see if there is a single downstream element
		boolean multiDel = false;
		// multiDel is true when this junction's downstream node already leads on to an element;
		// then that node is kept when outflows are merged.
		RssNode delNode = downNode;
		if (downNode.getDownstreamElement() != null)
			multiDel = true;

		s = junction._nodeVector.size();
		for (i = 1; i <= s; ++i) {
			RssNode node = junction._nodeVector
			.elementAt(s - i);
			if (node != null) {
				Integer integer = junction._nodeDirVector
				.elementAt(s - i);
				// Inflow nodes are always taken. An outflow node is taken only when it leads on to
				// an element, or when this junction's downstream node has a stream coordinate
				// below 0.01. In both cases this junction's own downstream node is removed unless
				// multiDel is set.
				if (integer.intValue() == 1) {
					addNode(node, integer.intValue());
					junction.removeNode(node);
				} else if (node.getDownstreamElement() != null) {
					addNode(node, integer.intValue());
					junction.removeNode(node);
					// remove the downstream node as well
					if (!multiDel)
						removeNode(delNode);
				}
				// check if downstream nodes are on top of each other
				else if (downNode.getStreamCoord() < 0.01) {
					addNode(node, integer.intValue());
					junction.removeNode(node);
					// remove the downstream node as well
					if (!multiDel)
						removeNode(delNode);
				}
			}
		}
		junction.dispose();
		_system.cleanVectors();
	} // addJunction()

	/** Returns true if the junction has upstream or downstream connected elements */
	public boolean hasConnectedElements() {
		RssNode node;
		Integer integer;

		for (int i = 0; i < _nodeVector.size(); i++) {
			node = _nodeVector.elementAt(i);
			if (node != null) {
				integer = _nodeDirVector.elementAt(i);

				// Inflow nodes count only with an upstream element and outflow nodes only with a
				// downstream element, so local flow nodes and open-ended outflows do not count.
				if (integer.intValue() == 1) {
					if (node.getUpstreamElement() != null) {
						return true;
					}
				} else {
					if (node.getDownstreamElement() != null) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public Vector getModelVariables(Vector v) {
		// Appends the fourteen junction variables to v, or to a new Vector, without checking for
		// ones already present.
		if (v == null)
			v = new Vector();
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_FLOW_REG));
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_FLOW_IN));
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_FLOW_LOCAL));
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_FLOW_DIV));
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_FLOW_UNREG));
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_FLOW_CUMLOC));
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_STAGE_REG));
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_STAGE_UNREG));
		v.add(RssModelVariableSet.getModelVariable(VID_OPRULE_MAX));
		v.add(RssModelVariableSet.getModelVariable(VID_OPRULE_MIN));
		v.add(RssModelVariableSet.getModelVariable(VID_OPRULE_SPEC));
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_STAGE_LIMIT));
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_FLOW_VIOL));
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_STAGE_VIOL));
		return v;
	}

	public Vector getDefaultModelVariables() {
		// Regulated junction flow is the only default variable.
		Vector v = new Vector();
		v.add(RssModelVariableSet.getModelVariable(VID_JUNC_FLOW_REG));
		return v;
	}

	public Vector getTSRecords(ModelVariable mv, Vector v) {
		if (v == null)
			v = new Vector();

		// A null variable returns v unchanged; a type not handled below also adds nothing.
		if (mv == null)
			return v;

		switch (mv.getType()) {
		case VID_OPRULE_SPEC:
		case VID_OPRULE_MAX:
		case VID_OPRULE_MIN:
			// For the three operation-rule variables, each reservoir's downstream rules in the op
			// set chosen by the current alternative are scanned. A downstream-control rule counts
			// when the junction on its control node, checked upstream element first and then
			// downstream, is this one. Its parent rule's proxy of the same type is then added
			// once.
			List list = _system
			.getElementVectorByClass(hec.rss.model.ReservoirElement.class);
			RssAlt alt = _system.getAlternative();
			if (list != null && list.size() > 0 && alt != null) {
				int i,  n = list.size();

				//iterate through the reservoirs looking for a downstream control rule
				for (i = 0; i < n; ++i) {
					hec.rss.model.ReservoirElement res;
					res = (hec.rss.model.ReservoirElement) list.get(i);
					if (res == null)
						continue;

					int set = alt.getResOpSetSelection(res.getIndex());
					Vector vecOfOpRules = new Vector();
					res.getDownstreamRules(set, vecOfOpRules);

					int j, m = vecOfOpRules.size();
					for (j = 0; j < m; ++j) {
						OpRule opRule;
						opRule = (OpRule) vecOfOpRules.elementAt(j);
						if (!(opRule instanceof hec.rss.model.DownstreamCntrlOpRule))
							continue;

						hec.rss.model.DownstreamCntrlOpRule rule;
						rule = (hec.rss.model.DownstreamCntrlOpRule) opRule;
						int locationIndex = rule.getDownstreamControlLocationID();
						RssNode controlNode = _system.getNode(locationIndex);

						//get the element that this node is connected to and see if it is this junction
						JunctionElement junction = null;
						if (controlNode.getUpstreamElement() instanceof JunctionElement)
							junction = (JunctionElement) controlNode.getUpstreamElement();
						else if (controlNode.getDownstreamElement() instanceof JunctionElement) 
							junction = (JunctionElement) controlNode.getDownstreamElement();

						//if the node is not on this junction, then it is not a rule of interest
						if (junction != this)
							continue;

						hec.rss.model.DownstreamOpRule parent = rule
						.getParentRule();
						TSRecordProxy p = ((RssTSLocationObject) parent)
						.getTSRecordProxy(mv.getType());
						if (p != null && !v.contains(p))
							v.addElement(p);
					}
				}
			}

			break;

		case VID_JUNC_FLOW_REG: {
			// Cases VID_JUNC_FLOW_REG, VID_JUNC_FLOW_UNREG and VID_JUNC_FLOW_CUMLOC all return the flow proxies of the outflow nodes.
			List children = getDownstreamNodes(null);
			for (int i = 0; i < children.size(); i++) {
				RssNode node = (RssNode)children.get(i);
				if( node == null ) continue;
				TSRecordProxy p = node.getTSRecordProxy(VID_NODE_FLOW);
				if (p != null)
					v.addElement(p);
			}
			break;
		}
		case VID_JUNC_FLOW_UNREG:
		case VID_JUNC_FLOW_CUMLOC:
		{
			List children = getDownstreamNodes(null);
			for (int i = 0; i < children.size(); i++) {
				RssNode node = (RssNode)children.get(i);
				if( node == null ) continue;
				TSRecordProxy p = node.getTSRecordProxy(VID_NODE_FLOW);
				if (p != null)
					v.addElement(p);
			}
			break;
		}
		case VID_JUNC_STAGE_REG:
		case VID_JUNC_STAGE_UNREG: {
			// Both stage variables return the stage proxy held by the function; the cast assumes
			// the function is an RssTSLocationObject.
			RssTSLocationObject f = (RssTSLocationObject) _function;
			TSRecordProxy p = f
			.getTSRecordProxy(VID_JUNC_STAGE);
			if (p != null) {
				v.addElement(p);
			}
			break;
		}
		// Inflow records, leaving out local flow nodes and nodes fed by an adjustable diversion;
		// case VID_JUNC_FLOW_LOCAL returns the local flow nodes and case VID_JUNC_FLOW_DIV the adjustable diversion nodes.
		case VID_JUNC_FLOW_IN: {
			Vector vec = getNodeVector();
			for (int i = 0; i < vec.size(); i++) {
				RssNode node = (RssNode) vec.elementAt(i);
				if (node == null)
					continue;

				Integer lowUp = _nodeDirVector.elementAt(i);
				if (lowUp.intValue() == 0)
					continue;

				Element el = node.getUpstreamElement();
				if (el != null
						&& el.getFunction() instanceof AdjustableDiversion)
					continue;

				TSRecordProxy p = node
				.getTSRecordProxy(VID_NODE_KNOWNFLOW);
				if (p != null)
					continue;

				p = node.getTSRecordProxy(VID_NODE_FLOW);
				if (p == null)
					continue;

				v.addElement(p);
			}
			break;
		}
		case VID_JUNC_FLOW_LOCAL: {
			Vector vec = getNodeVector();
			for (int i = 0; i < vec.size(); i++) {
				RssNode node = (RssNode) vec.elementAt(i);
				if (node == null)
					continue;
				Integer lowUp = _nodeDirVector.elementAt(i);
				if (lowUp.intValue() == 0)
					continue;

				TSRecordProxy p = node
				.getTSRecordProxy(VID_NODE_KNOWNFLOW);
				if (p == null)
					continue;

				p = node.getTSRecordProxy(VID_NODE_FLOW);
				if (p == null)
					continue;

				v.addElement(p);
			}
			break;
		}
		case VID_JUNC_FLOW_DIV: {
			Vector vec = getNodeVector();
			for (int i = 0; i < vec.size(); i++) {
				RssNode node = (RssNode) vec.elementAt(i);
				if (node == null)
					continue;
				Integer lowUp = _nodeDirVector.elementAt(i);
				if (lowUp.intValue() == 0)
					continue;

				Element el = node.getUpstreamElement();
				if (el == null)
					continue;
				if (!(el.getFunction() instanceof AdjustableDiversion))
					continue;
				TSRecordProxy p = node
				.getTSRecordProxy(VID_NODE_FLOW);
				if (p == null)
					continue;
				v.addElement(p);
			}
			break;
		}
		default:
		}

		return v;
	}

	// transfer methods:
	public boolean importFrom(hec.rss.model.RuleResolution e) {
		// Only another junction can be a source; for anything else a message is printed and false
		// returned with nothing changed.
		if (!(e.second instanceof hec.rss.model.JunctionElement)) {
			System.out.println("importFrom: can't import a JunctionElement from a "+ e.second);
			return false;
		}

		hec.rss.model.JunctionElement sourceElement = (hec.rss.model.JunctionElement) e.second;
		// The description is copied directly because setData with all false skips it, as it does
		// the station and CP index.
		this.setDescription( sourceElement.getDescription() );
		hec.rss.model.Junction function = (hec.rss.model.Junction) sourceElement.getFunction();
		// The source's rating curve is fetched here and a clone of it, not the same object, is set
		// on this junction's function after setData.
		hec.model.PairedValues pv = function.getRatingCurve();

		JunctionElementData data = new JunctionElementData();
		sourceElement.getData( data );
		setData(data, false); // can't import station, streamIndex, cpIndex
		hec.rss.model.Junction myfunction = (hec.rss.model.Junction) this.getFunction();
		myfunction.setRatingCurve( (PairedValues)pv.clone() );

		//import observed data
		importObservedData(sourceElement, null);

		//set this junction dirty
		this.setModified(true);
		this.getSystem().setModified(true);

		return true;
	}

  /**
   * Returns the ts record of the local flow time series that matches the given filter.
   * @param filter text that the local flow time series name must contain
   * @return the matching TSRecord, or null if there is none
   */
  @Scriptable
  public TSRecord getLocalFlowTimeSeries(String filter) {
  	// Returns the record of the first local flow node, in node order, whose flow proxy name
  	// contains the filter. Since that name is the node name, key-string~flow-name, the filter can
  	// match either part.
  	if (filter == null || filter.length() == 0)
  		return null;
  	
  	Vector vec = getNodeVector();
  	for (int i = 0; i < vec.size(); i++) {
			RssNode node = (RssNode) vec.elementAt(i);
			if (node == null)
				continue;
			Integer lowUp = _nodeDirVector.elementAt(i);
			if (lowUp.intValue() == 0)
				continue;

			TSRecordProxy p = node.getTSRecordProxy(VID_NODE_KNOWNFLOW);
			if (p == null)
				continue;

			p = node.getTSRecordProxy(VID_NODE_FLOW);
			if (p == null)
				continue;

			if (p.getName().indexOf(filter) < 0)
				continue;

			return p.getTSRecord();
		}
  	
  	return null;
  }
  
  /**
   * Returns a List of all local flow time series on this juction.
   * @return List of TSRecords.
   */
  @Scriptable
  public List<TSRecord> getLocalFlowTimeSeries() {
  	// Uses the same local flow test as the filtered lookup; nodes whose flow proxy has no record
  	// are left out, so the list can be shorter than getLocalFlowVector.
  	Vector vec = getNodeVector();
  	List<TSRecord> list = new ArrayList<TSRecord>();
  	for (int i = 0; i < vec.size(); i++) {
			RssNode node = (RssNode) vec.elementAt(i);
			if (node == null)
				continue;
			Integer lowUp = _nodeDirVector.elementAt(i);
			if (lowUp.intValue() == 0)
				continue;

			TSRecordProxy p = node.getTSRecordProxy(VID_NODE_KNOWNFLOW);
			if (p == null)
				continue;

			p = node.getTSRecordProxy(VID_NODE_FLOW);
			if (p == null)
				continue;

			TSRecord tsr = p.getTSRecord();
			if( tsr != null )
			    list.add(tsr);
		}

  	return list;

  }
  
  
  public void updateTSProxyList() {
    // After the base update, a junction with local flows has its total local inflow proxy removed
    // and, if the lookup then finds none, added again; without local flows that proxy is left as
    // it is.
    super.updateTSProxyList();

    //when there are local flows, recreate the total flow proxy (type VID_JUNC_INFLOW_LOCAL_TOTAL)
    if (!getLocalFlowVector().isEmpty()) {
      ((RssTSLocationObject)_function).removeTSRecordProxy(VID_JUNC_INFLOW_LOCAL_TOTAL);
      TSRecordProxy proxy =	( (RssTSLocationObject)_function).getTSRecordProxy(
        VID_JUNC_INFLOW_LOCAL_TOTAL);

      if (proxy == null)
        ( (RssTSLocationObject)_function).addTSRecordProxy(VID_JUNC_INFLOW_LOCAL_TOTAL);
    }
  }
  
  public Object getFieldObject(java.lang.reflect.Field field)
  {
	// Reads a field by reflection, passing fields this class cannot access to the parent class.
	Object obj;
	try
	{
		obj = field.get(this);
		return obj;
	}
	catch (IllegalAccessException e) {
		return super.getFieldObject(field);
	}
  }
  
  public boolean setFieldObject(java.lang.reflect.Field field, Object obj)
  {
	// Writes a field by reflection; an access failure or a value of the wrong type is passed to
	// the parent class, whose result is returned.
	try
	{
		field.set(this, obj);
		return true;
	}
	catch (IllegalAccessException e) {
		return super.setFieldObject(field, obj);
	} catch (IllegalArgumentException e) {
		return super.setFieldObject(field, obj);
	}
  }

	public void outputReport(AlternativeInputReport inputReport, org
		.jdom.Element alternativeInputsDataNode) {
	
		//**Reporting Junction Data to XML file***//	
		
		alternativeInputsDataNode.setAttribute("Name", this.getDisplayName());
		// Each following section is written only when its report tree item is enabled: junction
		// info, local flows, rating curve and observed data.
		alternativeInputsDataNode.setAttribute("Description", this.getDescription());
			
		//junction properties
		boolean opt = inputReport.getTreeItems().get(AltInputReportEnums.JUNCTION_INFO).isEnabled();
		if (opt) {
			alternativeInputsDataNode.setAttribute("StreamStation", Double.toString(this.getStreamStation()));
			// The Stream attribute is empty when the junction has no stream.
			String stName = "";
			if (this.getStream() != null)
				stName = this.getStream().getName();
			alternativeInputsDataNode.setAttribute("Stream", stName);

			//<Tributaries>
			//	<Tributary>Tibet</Tributary>
			//</Tributaries>	
			org.jdom.Element tributariesNode = new org.jdom.Element("Tributaries");
			alternativeInputsDataNode.addContent(tributariesNode);
			XMLUtilities.createArrayElements(tributariesNode, this.getTribNameArray());
			
			alternativeInputsDataNode.setAttribute("LabelPossition", Integer.toString(this.getLabelPosition()));
		}
				
		//<LocalFlow Name="" Factor=""/>
		opt = inputReport.getTreeItems().get(AltInputReportEnums.JUNCTION_LOCAL_FLOW).isEnabled();
		// getLocalFlowVector never returns null, so this section depends only on the option; each
		// entry gives its name and three-decimal factor.
		if (opt && this.getLocalFlowVector() != null) {
			Vector localFlows = this.getLocalFlowVector();
			for (int i = 0 ; i < localFlows.size(); i++) {
				String[] localFlow = (String[])localFlows.get(i);
				org.jdom.Element localFlowNode = new org.jdom.Element("LocalFlow");
				alternativeInputsDataNode.addContent(localFlowNode);
				localFlowNode.setAttribute("Name", localFlow[0]);
				localFlowNode.setAttribute("Factor", localFlow[1]);
			}
		}
		
		//<RatingCurve SetForMissingValues="">
		//	<X_Parameter>1,2,3,4,5,6,7,8,9,10</X_Parameter>
		//	<Stage>10,20,34,45,56,67,78,89,91,123</Stage>
		//</RatingCurve>
		opt = inputReport.getTreeItems().get(AltInputReportEnums.JUNC_RATING_CURVE).isEnabled();
		if (opt && this.getLocalFlowVector() != null) {
			Junction junc = (Junction)this.getFunction();
			org.jdom.Element ratingCurveNode = new org.jdom.Element("RatingCurve");
			alternativeInputsDataNode.addContent(ratingCurveNode);
		
			// The rating object sets the layout. With an independent variable, that variable's own
			// report comes first, then its curves. Otherwise a simple rating is written with its
			// datum and the function's plain rating curve.
			RssRatingObject ratingObj = junc.getRatingObject();
			boolean outOfRangeValuesToMissing = ratingObj.getOutOfRangeValuesToMissing();
			ratingCurveNode.setAttribute("SetForMissingValues", Boolean.toString(outOfRangeValuesToMissing)); 
			if (ratingObj.usesIndependentVariable()) {
				IndependentVariable indVar = ratingObj.getIndependentVariable();
				//< Independent Variable Type="" Date Type="" Or DSS Pathname=""/>
				org.jdom.Element tributariesNode = new org.jdom.Element("IndependentVaraible");
				ratingCurveNode.addContent(tributariesNode);				
				indVar.outputReport(inputReport,tributariesNode);	
				
				// TWO_VARIABLE_TYPE holds several curves on one X array, written as Stage0, Stage1, and so
				// on.
				if (indVar.getType() ==  IndependentVariable.TWO_VARIABLE_TYPE) {
					PairedValuesExt pve = ratingObj.getIndependentVariableRatingCurveExt();
					org.jdom.Element XParamNode = new org.jdom.Element("X_Parameter");
					ratingCurveNode.addContent(XParamNode);
					double[] x = pve.getXArray();
					XMLUtilities.createArrayElements(XParamNode, x);
					
					for (int i = 0; i < pve.getNumberCurves(); i++) {
						PairedValues d = pve.getCurve(i);
						org.jdom.Element stageNode = new org.jdom.Element("Stage" + Integer.toString(i));
						ratingCurveNode.addContent(stageNode);
						XMLUtilities.createArrayElements(stageNode, d.getYArray());
					}
				} else {	
					PairedValues pv = ratingObj.getIndependentVariableRatingCurve();
					org.jdom.Element XParamNode = new org.jdom.Element("X_Parameter");
					ratingCurveNode.addContent(XParamNode);
					double[] x = pv.getXArray();
					XMLUtilities.createArrayElements(XParamNode, x);
					
					org.jdom.Element stageNode = new org.jdom.Element("Stage");
					ratingCurveNode.addContent(stageNode);
					XMLUtilities.createArrayElements(stageNode, pv.getYArray());
				}
			} else {
				ratingCurveNode.setAttribute("Rating_Type", "SimpleRating");
				ratingCurveNode.setAttribute("StageDatum", Double.toString(ratingObj.getIndependentVariableRatingCurve().getDatum()));

				org.jdom.Element XParamNode = new org.jdom.Element("X_Parameter");
				ratingCurveNode.addContent(XParamNode);
				double[] x = junc._ratingCurve.getXArray();
				XMLUtilities.createArrayElements(XParamNode, x);
				
				org.jdom.Element stageNode = new org.jdom.Element("Stage");
				ratingCurveNode.addContent(stageNode);
				XMLUtilities.createArrayElements(stageNode, junc._ratingCurve.getYArray());
			}
		}		
				
		//<ObservedData NameParamID=""/>
		opt = inputReport.getTreeItems().get(AltInputReportEnums.JUNC_OBSERVED).isEnabled();
		// Each observed data entry is written as its stored string.
		if (opt && this._obsDataVector != null && !this._obsDataVector.isEmpty()) {
			for (int i = 0 ; i < this._obsDataVector.size(); i++) {
				org.jdom.Element observedNode = new org.jdom.Element("ObservedData");
				alternativeInputsDataNode.addContent(observedNode);
				String obsData = (String)this._obsDataVector.get(i);
				observedNode.setAttribute("NameParamID", obsData);

			}
		}
	}
	
	/**
	 * Sets the stream junction id; -1 if it is undefined.
	 */
	public void setStreamJunctionId(int id)
	{
		_streamJunctionId = id;
	}
	
	public int getStreamJunctionId()
	{
		return _streamJunctionId;
	}
}
