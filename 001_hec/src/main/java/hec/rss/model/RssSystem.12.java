package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSRecordProxy;
import hec.lang.annotation.Scriptable;
import hec.map.MapObjectInterface;
import hec.map.WorldPt;
import hec.model.CommonDataList;
import hec.model.ComputeCanceledCallback;
import hec.model.Node;
import hec.model.TSManager;
import hec.watershed.model.ComputationPoint;
import hec.watershed.model.Condition;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RssSystem extends Manager
	implements MapObjectInterface, ComputeCanceledCallback, TSManager,
		RssReturnStatusConstants
{
	private static List sharedList;

	int _nextElementIndex;
	int  _nextNodeIndex;
	private int _nextStateVariableIndex;

	Vector _nodeVector = new Vector();
	Vector _elementVector = new Vector();

	/**
		Transient instance that does computation for the RssSystem
	**/
	private transient Operations operations;


	/**
		The Condition to use for this computation.
	**/
	private transient Condition condition;

	/**
		A Map between the node index and the RssNode
	**/
	private transient Map nodesByIndex = new HashMap();
	
	/**
		A list containing the order in which Elements should be
		simulated.
	**/
	private transient int[] elementOrder;

	private transient Vector cachedVector;
	

	private int _nextGlobalVariableIndex;


	public String getNextDefaultName(int typeIndex)
	{
		String elname;
		String label, defaultName;
		String[] names;
		int labelSuffix;

		switch (typeIndex)
		{
			case 0:
				elname = ReachElement.class.getName();
				label = "Reach";
				break;
			case 1:
				elname = ReservoirElement.class.getName();
				label = "Reservoir";
				break;
			case 2:
				elname = JunctionElement.class.getName();
				label = "Junction";
				break;
			case 3:
				elname = DiversionElement.class.getName();
				label = "Diversion";
				break;
			// Any index outside 0..3 gets a fixed name that is never checked for duplicates.
			default:
				return "Untitled";
		}

		// The suffix starts at the number of existing elements of this type, e.g. two reaches give
		// "Reach 2".
		labelSuffix = getElementCount(elname);
		names = getElementNames(elname);

		defaultName = label + " " + Integer.toString(labelSuffix);

		// No elements of this type (or an unloadable class) means the first guess is used
		// unchecked.
		if (names == null)
			return defaultName;

		// Each bump can collide with a name already scanned earlier in the array, so the whole
		// list is rescanned until one full pass finds no case-insensitive match. With "Reach 2"
		// and "Reach 3" present and a count of 2, the result is "Reach 4".
		boolean needToResetName = true;
		while (needToResetName == true)
		{
			needToResetName = false;
			for (int i = 0; i < names.length; ++i)
			{
				if (names[i].equalsIgnoreCase(defaultName))
				{
					needToResetName = true;
					labelSuffix = labelSuffix + 1;
					defaultName = label + " " + Integer.toString(labelSuffix);
				}
			}
		}
		return defaultName;
	}

	/**
	 * Get names of all elements of a given type. For simplicity a string value
	 * for the package and class name of the element is passed in instead of the
	 * actual Class.
	 */
	public String[] getElementNames(String packageClassName)
	{
		int i;
		Element el;
		Class classObj=null;

		try
		{
			classObj = java.lang.Class.forName(packageClassName);
		}
		catch(ClassNotFoundException x)
		{
			System.out.println("getElementNames: Class not found "
							+ packageClassName + " Error:" + x.toString());
			return null;
		}

		Vector tempVector = new Vector();
		for (i = 0; i < _elementVector.size(); ++i)
		{
			el = (Element) _elementVector.elementAt(i);
			if (el != null)
			{
				// isInstance also matches subclasses, so elements of a derived type are listed
				// under their base type's names.
				if (classObj.isInstance(el))
					tempVector.addElement(el.getName());
			}
		}

		// Returns null rather than an empty array when nothing matches.
		if (tempVector.size() <= 0)
			return null;

		String [] names = new String[tempVector.size()];

		for (i = 0; i < tempVector.size(); ++i)
			names[i] = (String) tempVector.elementAt(i);

		return (names);
	}

	@Scriptable
	public String[] getReservoirNames()
	{
		return getElementNames(ReservoirElement.class.getName());
	}

	@Scriptable
	public String[] getReachNames()
	{
		return getElementNames(ReachElement.class.getName());
	}

	@Scriptable
	public String[] getJunctionNames()
	{
		return getElementNames(JunctionElement.class.getName());
	}

	@Scriptable
	public String[] getDiversionNames()
	{
		return getElementNames (DiversionElement.class.getName());
	}

	public RssNode newNode()
	{
		RssNode n = new RssNode(this, nextNodeIndex());
		_nodeVector.addElement(n);
		// The name follows the index, e.g. index 5 gives "Node 5".
		n.setName("Node " + Integer.toString(n.getIndex()));
		n.setDescription("");
		setModified(true);
		return n;
	}
	/**
		Create a node from the WorldPt location
	
		@param worldpt the location of the node
		@return the new node
	*/
	public RssNode createNode(WorldPt worldpt)
	{
		if (worldpt == null) return null;
		RssNode node = newNode();
		node.setLocation(worldpt);
		return node;
	}
	
	/**
		Create a node from the computation point
		<p>
		The node is mapped to the computation point.
	
		@param computationPoint the computation point to base the node on
		@return the new node
	*/
	public RssNode createNode(ComputationPoint computationPoint)
	{
		if (computationPoint == null) return null;
		RssNode node = newNode();
		node.setComputationPoint(computationPoint);
		return node;
	}
	
	/**
		Create a RssNode based on the data in the Node
	
		@param node the Node to base the RssNode on
		@return the new RssNode
	*/
	public RssNode createNode(Node node)
	{
		if (node == null) return null;
		
		RssNode rssNode = newNode();
		rssNode.setLocation(node.getLocation());
		// The stream index and coordinate copied here are what findDownstreamNode and
		// findUpstreamNode match on.
		rssNode.setStreamIndex(node.getStreamIndex());
		rssNode.setStreamName(node.getStreamName());
		rssNode.setStreamCoord(node.getStreamCoord());
		rssNode.setStreamStation(node.getStreamStation());
		return rssNode;
	}


	public void deleteNode(RssNode node)
	{
		if (_nodeVector.contains(node) == true)
		{
			_nodeVector.remove(node);
			// The index map is keyed by the boxed node index, so the entry has to be removed
			// alongside the vector entry.
			nodesByIndex.remove(Integer.valueOf(node.getIndex()));
			node.dispose();
			setModified(true);
		}
	}

	/**
		Find the best candidate for a downstream node
	
		@param streamIndex the index of the stream
		@param streamCoord the downstream coordinate
		@return the downstream node (if any)
	*/
	public RssNode findDownstreamNode(int streamIndex, double streamCoord)
	{
		RssNode candidate = null;
		int nodecount = _nodeVector.size();
		for (int i = 0; i < nodecount; ++i)
		{
			RssNode nd = (RssNode) _nodeVector.elementAt(i);
			if (nd == null) continue;
			if (streamIndex != nd.getStreamIndex()) continue;
			double delta = streamCoord - nd.getStreamCoord();
			// Downstream means a lower stream coordinate. Only nodes strictly below the
			// coordinate, by more than 1e-09, qualify, and the highest of them wins: with nodes at
			// 10, 40 and 70 and a coordinate of 50, the node at 40 is returned.
			if ((nd.getStreamCoord() < streamCoord)
				&& ((Math.abs(delta) < 1e-09) == false))
			{
				if (candidate == null) candidate = nd;
				else
				{
					if (candidate.getStreamCoord() < nd.getStreamCoord())
					{
						candidate = nd;
					}
				}
			}
		}
		return candidate;
	}

	/**
		Find the best candidate for an upstream node
		
		@param streamIndex the index of the stream
		@param streamCoord the upstream coordinate
		@return the upstream node (if any)
	*/
	public RssNode findUpstreamNode(int streamIndex, double streamCoord)
	{
		RssNode candidate = null;
		int nodecount = _nodeVector.size();
		for (int i = 0; i < nodecount; ++i)
		{
			RssNode nd = (RssNode) _nodeVector.elementAt(i);
			if (nd == null) continue;
			if (streamIndex != nd.getStreamIndex()) continue;
			// Upstream means a higher stream coordinate; the lowest node strictly above wins, so
			// with nodes at 10, 40 and 70 and a coordinate of 50, the node at 70 is returned.
			// There is no tolerance here, and a node exactly at the coordinate is never chosen.
			if (nd.getStreamCoord() > streamCoord)
			{
				if (candidate == null) candidate = nd;
				else
				{
					if (candidate.getStreamCoord() > nd.getStreamCoord())
					{
						candidate = nd;
					}
				}
			}
		}
		return candidate;
	}

	/**
		Find all the downstream elements (including diversions)
	*/
	private Vector getDownstreamElementsWithDiv(Element upEl, Element dnEl)
	{
		int i, n;
		Vector v, eV=null;
		Element el, diEl;

		eV = getDownstreamElements(upEl, true);

		// drop everything below the target element
		for (i = n = eV.size() - 1; i >= 0; --i)
		{
			el = (Element) eV.elementAt(i);
			if (el == dnEl)
				break;

			eV.removeElementAt(i);
		}

		n = eV.size();
		// If dnEl is not in the list, the trimming loop removed every entry and an empty Vector is
		// returned.
		if (n <= 0)
			return (eV);


		v = new Vector();
		for (i = 0; i < n; ++i)
		{
			el = (Element) eV.elementAt(i);
			if (el == null)
				continue;

			if (el instanceof JunctionElement)
			{
				// The same Vector is cleared and refilled for each junction.
				v.clear();
				v = ((JunctionElement)el).getDiversions(v);
				int ndivs = v.size();
				for (int id = 0; id < ndivs; ++id)
				{
						diEl = (DiversionElement) v.elementAt(id);
						if (diEl == null)
							continue;

						// The diversion goes in at the junction's position, pushing the junction
						// one slot down; incrementing i keeps i on the junction.
						eV.insertElementAt(diEl, i);
						++i;

						RssNode dnNode = diEl.getDownstreamNode();
						if (dnNode != null)
						{
							int m = i + 1;
							Element dnEl1 = dnNode.getDownstreamElement();
							Vector v1;
							v1 = getDownstreamElements(dnEl1);	//get all below the diversion
							v1.insertElementAt(dnEl1, 0);
							// Elements below the diversion are spliced in right after the junction
							// only when that path reaches dnEl. Splicing stops at the first
							// element already in the list, so shared downstream elements are not
							// duplicated.
							if(v1.contains(dnEl)) //check if the diversion returns to the target element
							{
								int nbelow = v1.size();
								for (int id1 = 0; id1 < nbelow; ++id1)
								{
									Element belowEl = (Element) v1.elementAt(id1);
									if(eV.contains(belowEl)) break;
									eV.insertElementAt(belowEl, m++);
								}
							}
						}
				}
			}

			// The list grows during the loop, so its size is reread; inserted elements after i are
			// visited too, and their own diversions get expanded.
			n = eV.size();
		}

		return (eV);
	}

	/**
		Associate the elements in an iteration block to each other
		
		<p>
			Identification of elements as being part of an iteration
			block is somewhat tricky.  Participants in the block all
			refer to the block by referring to other members.
		<p>
		
		@param elV The list of elements to associate to each other.
		@param dnEl target downstream element
		@param startPos the position in the simulation order at which the search should start
		@param blockID The current block ID.
		@param blockids The array of block ids (one for each element in the simulation
			order)
		@return The blockid to use for the next set of elements.
	*/
	private int associateIterationBlockElements(Vector elV, Element dnEl,
			int startPos, int blockID, int[] blockids)
	{
		int i, j, k, n;
		int indx;
		int st;
		Element el;

		n = elV.size();
		int blockid = blockID;
		// Block ids are positions in the simulation order, and a negative entry means the element
		// is not yet in any block. After each step every member of the current block carries one
		// id.
		for (i = 0; i < n; ++i)
		{
			el = (Element) elV.elementAt(i);
			if (el == null)
				continue;

			indx = el.getIndex();
			// Only positions from startPos onward are searched, and only the first match is used.
			for (k = startPos; k < elementOrder.length; ++k)
			{
				Element orderedEl = (Element) cachedVector.elementAt(elementOrder[k]);
				if (orderedEl.getIndex() == indx)
				{
					if (blockids[k] < 0)
					{
						// An unassigned element joins the block and the whole block is relabeled
						// to that element's position.
						for (j = 0; j < elementOrder.length; ++j)
						{
							if (blockids[j] == blockid)
								blockids[j] = k;
						}

						blockids[k] = blockid = k;
					}
					else if (blockids[k] != blockid)
					{
						// Two different blocks are merged under the larger id. For example, if the
						// current block is 4 and this element belongs to block 6, every entry
						// labeled 4 becomes 6.
						if (blockid > blockids[k])
						{
							st = blockids[k];
							for (j = 0; j < elementOrder.length; ++j)
							{
								if (blockids[j] == st)
									blockids[j] = blockid;
							}
						}
						else
						{
							st = blockid;
							blockid = blockids[k];
							for (j = 0; j < elementOrder.length; ++j)
							{
								if (blockids[j] == st)
									blockids[j] = blockid;
							}
						}
					}

					break;
				}
			}

			// Processing stops once the target element has been handled, so later entries in elV
			// are ignored.
			if (el == dnEl)
				return (blockid);
		}

		return (blockid);
	}

	@Override
	public Object getFieldObject(Field javaField)
	{
		try
		{
			// Reflection on this instance; an inaccessible field falls back to the superclass
			// handling.
			return javaField.get(this);
		}
		catch (IllegalAccessException x)
		{
			return super.getFieldObject(javaField);
		}
	}

	@Override
	public boolean setFieldObject(Field javaField, Object value)
	{
		try
		{
			javaField.set(this, value);
		}
		catch (IllegalAccessException x)
		{
			// An inaccessible field or a value of the wrong type is passed to the superclass
			// instead.
			return super.setFieldObject(javaField, value);
		}
		catch (IllegalArgumentException x)
		{
			return super.setFieldObject(javaField, value);
		}
		return true;
	}


	/**
		Get the next element index

	
		@return the next element index
	*/
	public int nextElementIndex()
	{
		// Hands out the current counter and then advances it, so indices are not reused by this
		// instance even after deletes. The other next*Index methods work the same way.
		int index =  _nextElementIndex;
		++_nextElementIndex;
		return index;
	}

	/**
		Get the next state variable index

	
		@return the next state variable index
	*/
	private int nextStateVariableIndex()
	{
		int index =  _nextStateVariableIndex;
		++_nextStateVariableIndex;
		return index;
	}


	/**
		Get the next global variable index

	
		@return the next global variable index
	*/
	private int nextGlobalVariableIndex()
	{
		int index =  _nextGlobalVariableIndex;
		++_nextGlobalVariableIndex;
		return index;
	}



	/**
		Get the next Node Index

	
		@return the next node index
	*/
	private int nextNodeIndex()
	{
		int index =  _nextNodeIndex;
		++_nextNodeIndex;
		return index;
	}




	void removeOldOutflowNaming()
	{
		RssNode node;
		String name;
		int n;

		Enumeration e = _nodeVector.elements();
		while (e.hasMoreElements())
		{
			node = (RssNode) e.nextElement();
			name = node.getName();
			// Everything from the first " Outflow" onward is cut, e.g. "Dam Outflow" becomes
			// "Dam".
			n = name.indexOf(" Outflow");
			if (n >= 0)
				node.setName(name.substring(0, n));
		}
	}

	void addSpaceBeforeTailwater()
	{
		RssNode node;
		String name;
		int n, k, len;

		Enumeration e = _nodeVector.elements();
		while (e.hasMoreElements())
		{
			node = (RssNode) e.nextElement();
			name = node.getName();
			n = name.indexOf("Tailwater");
			k = name.indexOf(" Tailwater");
			len = name.length();
			// 9 is the length of "Tailwater". A name is changed only when it ends in "Tailwater"
			// with no space before it anywhere: "DamTailwater" becomes "Dam Tailwater".
			if (n >= 0 && k < 0 && n == (len - 9))
				node.setName(name.substring(0, n) + " Tailwater");
		}

		Element el;
		e = _elementVector.elements();
		while (e.hasMoreElements())
		{
			el = (Element) e.nextElement();
			name = el.getName();
			n = name.indexOf("Tailwater");
			k = name.indexOf(" Tailwater");
			len = name.length();
			if (n >= 0 && k < 0 && n == (len - 9))
				el.setName(name.substring(0, n) + " Tailwater");
		}
	}

	void renameDiversionNode()
	{
		Element el;
		RssNode node;
		String name;
		int n, len;

		Enumeration e = _elementVector.elements();
		while (e.hasMoreElements())
		{
			el = (Element) e.nextElement();
			if (el instanceof DiversionElement == false)
				continue;

			node = el.getNode(0);
			name = node.getName();
			n = name.indexOf(" Cntrl");
			len = name.length();
			// 6 is the length of " Cntrl", so only a trailing " Cntrl" on the diversion's first
			// node is stripped.
			if (n >= 0 && n == (len - 6))
				node.setName(name.substring(0, n));
		}
	}

	public void resetParentElement()
	{
		Enumeration e = _elementVector.elements();
		while (e.hasMoreElements())
		{
			((Element)e.nextElement()).resetParentElement();
		}
	}

	boolean generateReservoirOp()
	{
		int i;
		Element el;
		ReservoirElement resEl;
		ReservoirOp resOp;
		OpSet opSet;
		StorageZone zone;
		CommonDataList c = getReservoirOpDataList();
		if (c == null)
		{
			System.out.println("Error: Failed to Update RssSystem Data");
			System.out.println("Could not get data list to create ResevoirOp objects");
			return false;
		}

		for (i = 0; i < _elementVector.size(); ++i)
		{
			el = (Element) _elementVector.elementAt(i);
			if (el instanceof ReservoirElement)
			{
				resEl = (ReservoirElement)el;
				String opName = resEl.getResOpName();
				resOp = (ReservoirOp)c.getObject(opName);
				// A ReservoirOp is created only when none exists under the reservoir's op name.
				// Existing ones are left untouched.
				if (resOp == null)
				{
					resOp = (ReservoirOp)c.newDataObject(opName,
						opName + " Operations");
					if (c.addNewObject(resOp) == false)
					{
						String msg = "Failed to add new reservoirOp for " + el.getName();
						System.out.println(msg);
						// Returning on the first failure leaves the ops already added for earlier
						// reservoirs in place.
						return false;
					}

					opSet = resOp.addNewOpSet("Base");
				
					// The inactive zone starts at the storage function's minimum elevation and the
					// flood zone at its maximum.
					zone = opSet.getInactiveZone();
					if (zone != null)
					{
						zone.setZoneTypeID(0);
						zone.setConstantValue(resEl.getStorageFunction().getMinElevation());
					}
					zone = opSet.getFloodZone();
					if (zone != null)
					{
						zone.setZoneTypeID(0);
						zone.setConstantValue(resEl.getStorageFunction().getMaxElevation());
					}
				}
			}
		}
		return true;
	}

	void replaceNodeObjects()
	{
	}

	//function to rename the storage and elevation proxy keypart names
	void renameStorElevTSProxies()
	{
		TSRecordProxy proxy;
		int i, j, k, n;
		RssNode node;
		Element el;
		Vector v;


		for (i = 0, n = _nodeVector.size(); i < n; ++i)
		{
			node = (RssNode) _nodeVector.elementAt(i);
			v = node.getTSRecordProxies();

			for (j = 0, k = v.size(); j < k; ++j)
			{
				proxy = (TSRecordProxy) v.elementAt(j);
				if (proxy == null)
					continue;

				renameStorElevProxy(proxy);
			}
		}

		for (i = 0, n = _elementVector.size(); i < n; ++i)
		{
			el = (Element) _elementVector.elementAt(i);
			RssTSLocationObject llObj = el.getFunction();
			if(llObj != null)
			{
				v = llObj.getTSRecordProxies();

				for (j = 0, k = v.size(); j < k; ++j)
				{
					proxy = (TSRecordProxy) v.elementAt(j);
					if (proxy == null)
						continue;

					renameStorElevProxy(proxy);
				}
			}

			// Direct children's functions are also covered; el is reused here, but the outer loop
			// refetches it.
			v = el._elemVector;
			for (j = 0, k = v.size(); j < k; ++j)
			{
				el = (Element) v.elementAt(j);
					llObj = el.getFunction();
				if(llObj != null)
				{
					Vector v2 = llObj.getTSRecordProxies();
					int k2 = v2.size();
					for (int j2 = 0; j2 < k2; ++j2)
					{
						proxy = (TSRecordProxy) v2.elementAt(j2);
						if (proxy == null)
							continue;

						renameStorElevProxy(proxy);
					}
				}
			}
		}

		return;
	}

	void renameStorElevProxy(TSRecordProxy proxy)
	{
		String name = proxy.getName();
		int n = name.indexOf(" Elevation");
		int m = name.indexOf(" Known Elevation");
		// n > 0 requires text before " Elevation", and "Known Elevation" names are left alone.
		// "Res1 Elevation" becomes "Res1" with the elevation parameter.
		if (n > 0 && m < 0)
		{
			proxy.setName(name.substring(0, n));
			proxy.setParamName(ReservoirElement.ELEVATION);
		}
		// The parameter name is normalized to the constant even when the name itself was not
		// changed.
		if(proxy.getParamName().equalsIgnoreCase("Elevation"))
			proxy.setParamName(ReservoirElement.ELEVATION);

		n = name.indexOf(" Storage");
		m = name.indexOf(" Known Storage");
		if (n > 0 && m < 0)
		{
			proxy.setName(name.substring(0, n));
			proxy.setParamName(ReservoirElement.STORAGE);
		}
		if(proxy.getParamName().equalsIgnoreCase("Storage"))
			proxy.setParamName(ReservoirElement.STORAGE);
	}

	//function to rename the storage, elevation and spill proxy keypart names
	void renameSpillTSProxies()
	{
		TSRecordProxy proxy;
		int i, j, k, n, m;
		RssNode node;
		Vector v;

		for (i = 0, n = _nodeVector.size(); i < n; ++i)
		{
			node = (RssNode) _nodeVector.elementAt(i);
			v = node.getTSRecordProxies();

			for (j = 0, k = v.size(); j < k; ++j)
			{
				proxy = (TSRecordProxy) v.elementAt(j);
				if (proxy != null)
					renameStorElevProxy(proxy);

				String name = proxy.getName();

				m = name.indexOf(" Spill");
				// 6 is the length of " Spill", so only a trailing " Spill" gains "way". "Res
				// Spill" becomes "Res Spillway", and names already ending in " Spillway" are not
				// matched.
				if (m > 0 && m == (name.length() - 6))
					proxy.setName(name + "way");
			}
		}
	}

	/**
		Convert routing functions for this system from english units
		to watershed units
		<p>
		This routine examines routing elements to see if they have the
		routing functions defined using English units. If they do, it
		converts them to watershed units.		
	*/
	void convertRoutingFunctionsToWatershedUnits()
	{
		Element el;
		Function function;
		for (int i = 0; i < _elementVector.size(); ++i)
		{
			function = null;
			el = (Element) _elementVector.elementAt(i);
			if (el instanceof ReachElement)
			{
				function = ((ReachElement)el).getFunction();
			}
			else if (el instanceof DiversionElement)
			{
				Element reach = ((DiversionElement)el).getReachElement();
				// A diversion's routing function lives on its reach element.
				function = ((ReachElement)reach).getFunction();
			}
			
			if (function == null)
				continue;
			
			if(function instanceof MuskingumCunge8ptRouting)
			{
				((MuskingumCunge8ptRouting) function).convertToWatershedUnits();
			}
			else if(function instanceof MuskingumCungePrismRouting)
			{
				((MuskingumCungePrismRouting) function).convertToWatershedUnits();
			}
			else if(function instanceof  PulsChannelRouting)
			{
				((PulsChannelRouting)function).convertToWatershedUnits();
			}
			else if(function instanceof  PulsChannelRoutingWithLosses)
			{
				((PulsChannelRoutingWithLosses)function).convertToWatershedUnits();
			}		
		}
	}

	/**
	 * Convert out-of-date functions of specific types
	 * to more current versions
	 */
	void convertOldRoutingFunctions()
	{
		Element el;
		Function function;
		for (int i = 0; i < _elementVector.size(); ++i)
		{
			function = null;
			el = (Element) _elementVector.elementAt(i);
			if (el instanceof ReachElement)
			{
				function = ((ReachElement)el).getFunction();
			}
			else if (el instanceof DiversionElement)
			{
				Element reach = ((DiversionElement)el).getReachElement();
				if (reach != null)
					function = (Function) reach.getFunction();
			}
			
			if (function == null)
				continue;
			// Old routing types are replaced by new objects built from their data and set on el.
			if(function instanceof PulsChannelRouting)
			{
				PulsChannelRoutingWithLosses nfunc = new PulsChannelRoutingWithLosses(el);
				nfunc.copyDataFromPulChannelRouting((PulsChannelRouting)function);
				el.setFunction(nfunc);
			}
			else if (function instanceof MuskingumCunge8ptRouting)
			{
				MuskingumCungeRouting nfunc = new MuskingumCungeRouting(el, ChannelType.EIGHT_POINT);
				nfunc.copyDataFromMuskingumCunge8ptRouting((MuskingumCunge8ptRouting)function);		
				el.setFunction(nfunc);
			}
			else if (function instanceof MuskingumCungePrismRouting)
			{
				MuskingumCungeRouting nfunc = new MuskingumCungeRouting(el);
				nfunc.copyDataFromMuskingumCungePrismRouting((MuskingumCungePrismRouting)function);		
				el.setFunction(nfunc);
			}
		}
	}
	
	public void renameDamElementChildren()
	{
		int i;
		Object obj;
		for(i=0; i< _elementVector.size(); ++i)
		{
			obj = _elementVector.elementAt(i);

			if(obj instanceof ReservoirElement)
			{
				Vector children = ((ReservoirElement)obj)._elemVector;
				for (int j = 0; j < children.size(); ++j)
				{
					obj = children.elementAt(j);
			
					if(obj instanceof ReservoirDamElement)
					{
						((Element)((ReservoirDamElement)obj)._elemVector.elementAt(0)).setName(getKeyStringForObject((Element)obj)+"~Tailwater");
						((Element)((ReservoirDamElement)obj)._elemVector.elementAt(1)).setName(getKeyStringForObject((Element)obj));
						setModified(true);
					}
				}
			}
		}
	}
	
	public void renameResChildrenUpNodes()
	{
		int i;
		Object obj;
		for(i=0; i< _elementVector.size(); ++i)
		{
			obj = _elementVector.elementAt(i);

			if(obj instanceof ReservoirElement)
			{
				Element el = (Element)(ReservoirElement)obj;
				
				Vector children = el.getElementsByClass(Dam.class, null);
				for (int j = 0; j < children.size(); ++j)
				{
					Element child = (Element)children.elementAt(j);
					// The first node of every Dam, AdjustableFlow and Spillway child is named
					// after the child's key plus "~IN".
					child.getNode(0).setName(getKeyStringForObject(child)+"~IN");
				}
				
				children = el.getElementsByClass(AdjustableFlow.class, null);
				for (int j = 0; j < children.size(); ++j)
				{
					Element child = (Element)children.elementAt(j);
					child.getNode(0).setName(getKeyStringForObject(child)+"~IN");
				}
				
				children = el.getElementsByClass(Spillway.class, null);
				for (int j = 0; j < children.size(); ++j)
				{
					Element child = (Element)children.elementAt(j);
					child.getNode(0).setName(getKeyStringForObject(child)+"~IN");
				}
			}
		}
	}
}
