/*
 * Represents one element of a river-system model as a node in a tree: the element keeps its
 * connecting nodes with an index-aligned list of flow directions, optional child elements, and an
 * optional Function, forebay head loss and water control device. Most operations walk the
 * element's own parts and then its children recursively, covering initialization, state save and
 * restore, time-series proxy gathering, serialization preparation and disposal. Step computations
 * visit active children last-to-first and then the element's own Function, stopping at the first
 * nonzero status. initialize records the child count that the forecast step, sub-step and state
 * methods later loop over, so it must run before them. readData and writeData read and write a
 * line-based "key=value" text format whose nested Element blocks mirror this tree.
 */
package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.lang.NamedType;
import hec.map.WorldPt;
import hec.model.ModelVariable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.watershed.res.model.PlotVariableConstants;
import hec.watershed.res.model.PlottableObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import rma.util.RMAConst;
import rma.util.RMAIO;
import rma.util.rmaTokenizer;

/**
 *  RSS model element base class.
 *
 *  @see Function
 *  @see FunctionFactory
 */
public class Element extends NamedType 
	implements PlotVariableConstants, RssModelVariableConstants, RssReturnStatusConstants, RssTSLocation, PlottableObject
  {
  /**
   * Each type ID is a distinct power of two, so the values never overlap; getElementTypeId and
   * getElementTypeIdFromVariable return 0 for a type not listed here.
   */
  public static final int RESERVIOR_ELEMENT_ID = 1;
  public static final int REACH_ELEMENT_ID = 2;
  public static final int JUNCTION_ELEMENT_ID = 4;
  public static final int DIVERSION_ELEMENT_ID = 8;
  public static final int DIVERTEDOUTLET_ELEMENT_ID = 16;
  
  /**
   * Direction codes kept in _nodeDirVector: an OUTFLOW node has this element set as its upstream
   * element, and any other direction makes this element the node's downstream element.
   */
  public static final int OUTFLOW = 0;
  public static final int INFLOW = 1;
  
  /**
   * Owning system, used for key strings, node lookup, unit system and messages; toString, addNode,
   * initialize and several other methods dereference it directly, so it must be set before they
   * are called.
   */
  RssSystem _system;
  /**
   * Index-aligned with _nodeDirVector: every add and remove touches both vectors at the same
   * position, and readData can leave null slots where a node index could not be resolved.
   */
  Vector<RssNode> _nodeVector = new Vector<RssNode>();
  Vector<Integer> _nodeDirVector = new Vector<Integer>(); // node directions, in same order as _nodeVector
  /**
   * Children may contain null slots after addChildElementAt or readData, which is why most loops
   * over this vector skip null entries.
   */
  Vector<Element> _elemVector = new Vector<Element>();  // child elements
  /**
   * Replaced by a shallow copy whenever it is set or copied, so the vector itself is independent
   * but the observed-data objects inside it are shared.
   */
  Vector _obsDataVector;  // user-defined list to hold observed data
  Function _function;
  ForebayHeadLoss _forebayHeadLoss = null;
  WaterControlDevice _waterControlDevice = null;
  /**
   * Null for a top-level element; getFullName, getTopParent, getDisplayName, getEffectiveElev and
   * calcSeepageFlow all walk this link upward.
   */
  Element _parentElement = null;
  
  /**
   * Transient, so Java serialization skips it; an inactive element is skipped by initialization,
   * computation and most proxy gathering done by its parent.
   */
  private transient boolean active = true;
  private transient boolean dirty = true;
  /**
   * Child count recorded by initialize and initForPostProcessing; it stays -1 until then, so the
   * forecast step, sub-step and state save/restore loops do nothing before initialization and
   * ignore children added afterwards.
   */
  private transient int elementCount = -1;
  
  public Element()
		{
		}
	
  /**
   * Stores the owning system and the index inherited from the named-type base; no nodes, children
   * or Function are created here.
   */
  public Element(RssSystem system, int index)
	{
  	_system = system;
  	_index = index;
		}
	
  /**
   * Sizes time-series storage for nsteps steps on the Function and, recursively, on every child;
   * the forebay head loss and water control device are not sized here.
   */
  protected void initTSVals(int nsteps)
  	{
  	if (_function != null)
  		_function.initTSVals(nsteps);
  	
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element e = _elemVector.get(i);
			e.initTSVals(nsteps);
			}
		}
		
	public boolean hasWaterControlDevice()
		{
		if (_waterControlDevice != null)
			return true;
		return false;
		}
	
	public WaterControlDevice getWaterControlDevice()
		{
		return _waterControlDevice;
		}
		
	public void setWaterControlDevice(WaterControlDevice device)
		{
	  _waterControlDevice = device;
		}
	
	public boolean hasForebayHeadLoss()
		{
		if (_forebayHeadLoss != null)
			return true;
		return false;
		}
	
	/**
	 * Passing true creates a ForebayHeadLoss only when none exists, so an existing one and its
	 * settings are kept; passing false discards it.
	 */
	public void setHasForebayHeadLoss(boolean tf)
		{
		if (tf)
			{
			if (_forebayHeadLoss == null)
				_forebayHeadLoss = new ForebayHeadLoss(this);
			}
		else
			_forebayHeadLoss = null;
			
		return;
		}
	
	public ForebayHeadLoss getForebayHeadLoss()
		{
		return _forebayHeadLoss;
		}

	/**
	 * Recurses up the parent chain, so a top-level element returns NEGATIVE_INFINITY and a base
	 * element yields a valid value only when some ancestor overrides this method. Example: parent
	 * elevation 100.0 and head loss 1.5 give 98.5, and 98.5 and 1.5 are stored at the current
	 * step.
	 */
	public double getEffectiveElev(RunTimeStep rts)
		{
		//parent's effective elevation less any forebay head loss
		if (_parentElement == null)
			return Double.NEGATIVE_INFINITY;
		double pelev = _parentElement.getEffectiveElev(rts);
		double headLossElev = 0.0;
		// An invalid parent elevation propagates as NEGATIVE_INFINITY without asking for the head
		// loss.
		if (!RMAConst.isValidValue(pelev))
			return Double.NEGATIVE_INFINITY;
		if (_forebayHeadLoss != null)
			{
			headLossElev = _forebayHeadLoss.getHeadLoss(rts);
			if (headLossElev != Double.NEGATIVE_INFINITY)
				{
				//store the head loss for post processing        
				_forebayHeadLoss.primaryTSContainer.set(rts.getStep(), pelev-headLossElev);
				// The primary container receives the net elevation and the secondary container the
				// head loss itself, both indexed by the run-time step.
				_forebayHeadLoss.secondaryTSContainer.set(rts.getStep(), headLossElev);
				}
			}
		return pelev-headLossElev;
		}
	
	/**
	 * Nothing is written to the head-loss containers here, unlike getEffectiveElev.
	 */
	public double getPrevEffectiveElev(RunTimeStep rts)
		{
		//same as getEffectiveElev, using the previous step's values
		if (_parentElement == null)
			return Double.NEGATIVE_INFINITY;
		double pelev = _parentElement.getPrevEffectiveElev(rts);
		double headLossElev = 0.0;
		if (!RMAConst.isValidValue(pelev))
			return Double.NEGATIVE_INFINITY;
		if (_forebayHeadLoss != null)
			headLossElev = _forebayHeadLoss.getPrevHeadLoss(rts);
		return pelev-headLossElev;
		}
	
  /**
   * Collects distinct TailwaterElevation objects from this element, its Function and all
   * descendants depth-first, appending to the given list or to a new one when null; duplicates are
   * filtered with List.contains, which uses equals.
   */
  public List getTailwaterElevationObjects(List tdList)
	  { //recursive method
	  if (tdList == null)
		  tdList = new ArrayList();
  
	  if (this instanceof TailElevContainer)
		  {
		  TailElevContainer tec = (TailElevContainer)this;
		  if (tec.hasTailElev())
			  {
			  TailwaterElevation td = tec.getTailwaterElevation();
			  if (td != null && !tdList.contains(td))
				  tdList.add(td);
			  }
		  }
	  //and now check the function
	  if (_function != null && (_function instanceof TailElevContainer))
			{
			TailElevContainer tec = (TailElevContainer)_function;
			if (tec.hasTailElev())
				{
				TailwaterElevation td = tec.getTailwaterElevation();
				  if (td != null && !tdList.contains(td))
					  tdList.add(td);
				}
			}
		int n = _elemVector.size();
		for (int i = 0; i < n; ++i)
			{
			Element elem = _elemVector.get(i);
			// The same list is threaded through every recursive call and the returned reference is
			// kept, so results accumulate in one list.
			tdList = elem.getTailwaterElevationObjects(tdList);
			}
	  return tdList;
	  
	  }
	
  /**
   * The base element returns null, so callers must handle a null result.
   */
  public List getRuleConnectivityRefs()
	  {
	  return null;
	  }
  
  /**
   * Matches the variable's object type case-insensitively; a null variable, null type or unlisted
   * type gives 0. Example: "Reach" matches "reach" and returns REACH_ELEMENT_ID, 2.
   */
  public static int getElementTypeIdFromVariable(ModelVariable mv)
		{
		if (mv == null || mv.getObjectType() == null)
			return 0;
		
		int elementTypeId = 0;
		String variableObjectType = mv.getObjectType();
		if ("reservoir".equalsIgnoreCase(variableObjectType))
			elementTypeId =  RESERVIOR_ELEMENT_ID;
		else if ("reach".equalsIgnoreCase(variableObjectType))
			elementTypeId =  REACH_ELEMENT_ID;
		else if ("diversion".equalsIgnoreCase(variableObjectType))
			elementTypeId =  DIVERSION_ELEMENT_ID;
		else if ("diverted outlet".equalsIgnoreCase(variableObjectType))
			elementTypeId =  DIVERTEDOUTLET_ELEMENT_ID;
		else if ("junction".equalsIgnoreCase(variableObjectType))
			elementTypeId = JUNCTION_ELEMENT_ID;
		return elementTypeId;
		}
  
  public String toString()
		{
		// Maps the element's name through the system's key-string table, so it needs a non-null
		// _system.
		return _system.getNameForKeyString(this.getName());
		}
  
  /**
   * Prepares the Function, then every child recursively, then the forebay head loss; when
   * _elemVector is null the method returns before reaching the head loss.
   */
  public void setupForSerialization()
		{
		if (_function != null)
			_function.setupForSerialization();
  	
		if (_elemVector == null)
  		return;
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element e = _elemVector.get(i);
  		e.setupForSerialization();
			}
			
		if (_forebayHeadLoss != null)
			_forebayHeadLoss.setupForSerialization();
		}
  
  /**
   * Mirrors setupForSerialization for the Function and the children; the forebay head loss is not
   * visited here.
   */
  public void cleanupFromDeSerialization()
		{
		if (_function != null)
			_function.cleanupFromDeSerialization();
  	
		if (_elemVector == null)
  		return;
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element e = _elemVector.get(i);
			e.cleanupFromDeSerialization();
			}
			
		}
  
  /**
   * Collects the ReleaseElements of this element, recursing into
   * child elements that are ReleaseElements.
   * @param relElements list to fill, cleared first; created if null
   * @return the list of ReleaseElements
   */
  public List getReleaseElements(List relElements)
	  {
	  // The list passed in is cleared first, so any earlier contents are lost.
	  if (relElements == null)
		  relElements = new ArrayList();
	  else
		  relElements.clear();
	  if (this instanceof ReleaseElement)
		  {
		  relElements.add(this);
		  }
	  int childCount = _elemVector.size();
	  for (int i = 0; i < childCount; ++i)
		  {
		  Element childElement = _elemVector.get(i);
		  // Only children that are ReleaseElements are recursed into, so a ReleaseElement below a
		  // non-release child is not found. Each recursive call gets null and builds its own list,
		  // because the callee clears its argument and passing relElements would erase what was
		  // already collected.
		  if (childElement instanceof ReleaseElement)
			  relElements.addAll(childElement.getReleaseElements(null));
		  }
	  return relElements;
	  }
  
	/**
	 * Key-string names are returned unchanged; otherwise a child is prefixed with the top parent's
	 * display name, not the intermediate parents'. Example: top "Dam1", child "Gate" gives
	 * "Dam1-Gate", and its child "Outlet" gives "Dam1-Outlet".
	 */
	public String getDisplayName()
		{
		String elemName = getName();
		if (_system.isKeyString(elemName))
			return elemName;
		
		if (_parentElement != null)
			{
			String parentDispName = getTopParent().getDisplayName();
			return parentDispName + "-" + getName();
			}
		else
			{
			return getName();
			}
		}
	
  /**
   * Sums only the name parts, not the dash separators, and compares the sum with 64. Example: two
   * parts of 30 characters sum to 60, so the 61-character full name is returned unchanged; longer
   * names go to the system's unique path generator, or are cut to 64 characters when there is no
   * system.
   */
  protected String getOutputBPart()
	  {
	  List l = getFullNameList();
	  int length = 0;
	  for (int i = 0; i < l.size(); ++i)
		  {
		  String lvs = l.get(i).toString();
		  length += lvs.length();  		  
		  }
	  RssSystem system;
	  if (length <= 64)
		return getFullName();  //not too long
	  else if ((system = getSystem()) != null)
		  return system.generateUniquePathPart(l, "-");
	  else
		  return getFullName().substring(0, 64);

	  }
  
  /**
   * Builds the name list root-first by recursing to the top before appending this name, so the
   * last entry is this element's own name.
   */
  List getFullNameList()
	  {
	  List l = null;
	  if (_parentElement != null)
		  {
		  l = _parentElement.getFullNameList();
		  }
	  if (l == null)
		  l = new ArrayList(); 
	  l.add(getName());
	  return l;
	  }
  
  /**
   * Joins the names from the top element down with dashes, e.g. "Res-Pool-Gate" for a grandchild.
   */
  public String getFullName()
		{
		if (_parentElement != null)
			{
			return _parentElement.getFullName() + "-" + getName();
			}
		else
			return getName();
		}
	
	public String getTopParentName()
		{
		if (_parentElement != null)
			return _parentElement.getTopParentName();
			
		return this.getName();
		}

  /**
   * Hook with no effect in the base element.
   */
  public void applyHindcastData(HindcastData hd)
		{
  	}
	  
  /**
   * Appends hindcast data from the Function and then from each non-null active child, recursively;
   * a null list makes the call do nothing.
   */
  public void getHindcastDataList(Vector hindcastDataList)
		{
		if (hindcastDataList == null)
	  	return;
	  	
	 	// obtain HindcastData for function
	 	if (_function != null)
			{
	  	_function.getHindcastDataList(hindcastDataList);
	 		}
	 	
	 	
	 	// obtain HindcastData for child elements
	 	int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element element = _elemVector.elementAt(i);
			if (element == null || !element.isActive())
				continue;
				
			element.getHindcastDataList(hindcastDataList);
	 		}
	 	
		}

  /**
   * Returns a new vector filled by the recursive overload, so the caller owns it.
   */
  public Vector getOutletElementList()
		{
		Vector outletElementList = new Vector();
		getOutletElementList(outletElementList);
		return outletElementList;
		}
	
  /**
   * Adds, in depth-first preorder, each descendant whose Function is an AdjustableFlow; this
   * element itself is not tested.
   */
  public void getOutletElementList(Vector outletElementList)
		{
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element element = _elemVector.elementAt(i);
			
			if (element.getFunction() instanceof AdjustableFlow)
			  outletElementList.addElement(element);
			
			element.getOutletElementList(outletElementList);
	 		}
		}

  /**
	 * Get child element count, using child elements collection
   * @return the number of child Elements
   */
  public int getChildElementCount()
  	{
  	return _elemVector.size();
  	}

  /**
   * Get indexed child Element from child elements collection.  Since the
   * Element is not a TreeNode, this is not a named child.
   * 
   * @param i
   * @return the indexed child Element or null if no such child Element exists.
   */
  public Element getChildElementAt(int i)
  	{
  	if (i < 0 || i >= _elemVector.size())
  		return null;
  	
  	return _elemVector.elementAt(i);
  	}

	/**
   * @return elements of this Element
   */
  public Enumeration children()
  	{
  	// Enumerates the live child vector, including any null slots.
  	return _elemVector.elements();
  	}
  
  public int getUnitSystem()
  	{
  	return _system.getUnitSystem();
  	}

	/**
	 * Object.clone gives a shallow copy, then each collection is replaced. The node vectors are
	 * new but hold the same RssNode objects; non-null children are cloned and reparented to the
	 * copy, so null slots are dropped and indices may shift. The Function and forebay head loss
	 * are cloned and rebound to the copy, the water control device is cloned, and _system and
	 * _parentElement still refer to the originals' objects. Returns null if cloning is not
	 * supported.
	 */
	public synchronized Object clone()
		{
		try
			{
			Element e = (Element)super.clone();
			
			e._nodeVector = (Vector<RssNode>)_nodeVector.clone();
			e._nodeDirVector = (Vector<Integer>)_nodeDirVector.clone();

			//copy child elements
			e._elemVector = new Vector<Element>();
			int nsize = _elemVector.size();
			for (int i=0; i<nsize; ++i)
				{
				Element elem = _elemVector.elementAt(i);
				if (elem != null)
					{
					Element newElem = (Element)elem.clone();
					newElem.setParentElement(e);
					e._elemVector.addElement(newElem);
					}
				}
			
			// deep copy of function
			if (_function != null) 
				{
				e._function = (Function)((RssTSLocationObject)_function).clone();
				e._function.setElement(e);
				}
			// deep copy of forebay head loss
			if (_forebayHeadLoss != null) 
				{
				e._forebayHeadLoss = (ForebayHeadLoss) ((RssTSLocationObject)_forebayHeadLoss).clone();
				e._forebayHeadLoss.setElement(e);
				}
			// shallow copy of observed data vector
			if (_obsDataVector != null)
				e._obsDataVector = (Vector)_obsDataVector.clone();
			
			//deep copy of device
			if (_waterControlDevice != null) 
				{
				e._waterControlDevice = 
						(WaterControlDevice) ((RssTSLocationObject)_waterControlDevice).clone();
				}	
				
			return e;
			}
	  catch (CloneNotSupportedException ex)
		  {
		  return null;
		  }
		}

	/**
	 * Copies elem's state into this element. The name is assigned directly to _name, so the
	 * renaming done by setName on the Function, children and nodes does not happen. Children are
	 * cloned and reparented to this element, and the element is marked modified at the end.
	 */
	public void copyInto(Element elem)
		{
		_name = elem._name;
		_description = elem._description;
		
		_index = elem._index;
		setValid(elem.isValid());
		
		// deep copy of descriptive variables and elements
		_system = elem._system;
		_parentElement = elem._parentElement;
		active = elem.active;
		_nodeVector = (Vector<RssNode>)elem._nodeVector.clone();
		_nodeDirVector = (Vector<Integer>)elem._nodeDirVector.clone();

		//copy child elements
		_elemVector = new Vector<Element>();
		int nsize = elem._elemVector.size();
		for (int i=0; i < nsize; ++i)
			{
			Element child = elem._elemVector.elementAt(i);
			if (child != null)
				{
				Element newElem = (Element)child.clone();
				newElem.setParentElement(this);
				_elemVector.addElement(newElem);
				}
			}
		
		// deep copy of function
		if (elem._function != null) 
			{
			// When the source has no Function, this element keeps its current one; the same holds
			// for the forebay head loss below, and the water control device is not copied at all.
			_function = (Function)((RssTSLocationObject)elem._function).clone();
			_function.setElement(this);
			}
		
		// shallow, but independent, copy of observed data vector
		if (elem._obsDataVector != null)
			_obsDataVector = (Vector)elem._obsDataVector.clone();
		else
			_obsDataVector = null;
		
		if (elem._forebayHeadLoss != null) 
			_forebayHeadLoss = (ForebayHeadLoss)((RssTSLocationObject)elem._forebayHeadLoss).clone();
		
		setModified(true);
		
		}
  
  /**
   * True when this element is found, by identity, in the system's list of elements downstream of
   * elem; a null element, null system or empty list gives false.
   */
  public boolean downStreamFrom(Element elem)
		{
		if (elem == null)
	  	return false;
	  
	  if (_system == null)
	  	return false;
	  
		Vector vector = _system.getDownstreamElements(elem);
		if (vector == null || vector.size() == 0)
	  	return false;
	  
		for (int i = 0; i < vector.size(); ++i)
			{
			Element elem1 = (Element)vector.elementAt(i);
			if (elem1 == this)
		  	return true;
			}
	  
		return false;
		}
	
	/**
	 * Re-links parents from this element down through the whole subtree and lets the Function
	 * re-point to this element, e.g. after elements were built without their parent links.
	 */
	public void resetParentElement()
		{
  	if (_function != null)
  		_function.resetParent(this);
  	
		Enumeration e = _elemVector.elements();
		while (e.hasMoreElements())
			{
			Element child = (Element)e.nextElement();
			child.setParentElement(this);
			child.resetParentElement();
			}
		}			
	
	public boolean isActive()
		{
		return active;
		}
  
  public void setActive(boolean active)
	  {
	  setActive(active, false);
	  }
  
  /**
   * Sets this element's flag and the active state of each node its Function reports as computed.
   * When the Function returns no node list, the method returns right away, so children are left
   * unchanged even when applyToChildren is true.
   */
  public void setActive(boolean active, boolean applyToChildren)
		{
		this.active = active;
		
		if (_function != null)
			{
			Vector computedNodes = _function.getComputedNodes();
			if (computedNodes == null)
		  	return;  // can't change computed node's state if Function doesn't return node(s)
		  
			int nsize = computedNodes.size();
			for (int i = 0; i < nsize; ++i)
				{
				RssNode node = (RssNode)computedNodes.elementAt(i);
				node.setActive(active);
				}
		  }
		
		if (!applyToChildren)
			return;
			
	  int nChildren = _elemVector.size();
	  for (int i = 0; i < nChildren; ++i)
		  {
		  Element child = _elemVector.elementAt(i);
		  child.setActive(active, applyToChildren);
		  }
		
		}
	
	public boolean isDirty()
		{
		return dirty;
		}
	
	public void setDirty(boolean aState)
		{
		dirty = aState;
		}

	public String getKeyStringForObject(Object obj)
		{
		return _system.getKeyStringForObject(obj);
		}

	public Object getObjectForKeyString(String key)
		{
		return _system.getObjectForKeyString(key);
		}

	/**
	 * Follows parent links to the root; an element without a parent is its own top parent.
	 */
	public Element getTopParent()
		{
		if (_parentElement != null)
			return _parentElement.getTopParent();
		else
			return this;
		}
	
	public Element getParent()
		{
		return _parentElement;
		}

	public void setParentElement(Element parent)
		{
		_parentElement = parent;
		}

	/**
	 * Appends the child and sets its parent; the child is not removed from any earlier parent.
	 */
	public void addChildElement(Element elem)
		{
		if (elem == null)
	  	return;
	  	
		_elemVector.addElement(elem);
		elem.setParentElement(this);
		}

	/**
	 * An index at or past the end grows the vector with null slots, and an index inside it
	 * replaces the child there. Example: with 2 children and index 5 the size becomes 6, slots 2
	 * to 4 are null and the new child sits at 5.
	 */
	public void addChildElementAt(Element elem, int index)
		{
		if (elem == null)
	  	return;
	  	
	  if (_elemVector.size() <= index)
	  	_elemVector.setSize(index+1);
	  	
		_elemVector.setElementAt(elem, index);
		elem.setParentElement(this);
		}

	/**
	 * Does nothing for an element that is not a child; otherwise detaches it, removes it and
	 * disposes it together with its computed nodes.
	 */
	public void removeChild(Element elem)
		{
	  if (_elemVector.contains(elem))
	  	{
			elem.setParentElement(null);
			_elemVector.removeElement(elem);
			elem.dispose(true);
			}
		}

	/**
	 * Detaches every child and empties the vector without disposing the children.
	 */
	public void removeAllChildElements()
		{
		Enumeration e = _elemVector.elements();
		while (e.hasMoreElements())
			{
			Element elem = (Element)e.nextElement();
			elem.setParentElement(null);
			}
		_elemVector.removeAllElements();
		}

	/**
	 * The Function must initialize successfully or false is returned at once; the forebay head
	 * loss result is not checked. The water control device is given the system and initialized
	 * only when the system's run computes water quality.
	 */
	public boolean initialize(RunTimeWindow rtw)
		{
		if (isActive() && _function != null)
			{
			if( !_function.initialize() )
				return false;
			}
		if (isActive() && _forebayHeadLoss != null)
			{
			_forebayHeadLoss.initialize();
			}
		if (isActive() && _waterControlDevice != null && _system.getRssRun().shouldComputeWaterQuality())
			{
			_waterControlDevice.setSystem(_system);
			_waterControlDevice.initialize(rtw);
			}
		//for model initialization   
		//get child count before initializing
		elementCount = _elemVector.size(); //don't test for active here
		for (int i = 0; i < elementCount; ++i)
			{
			Element element = _elemVector.elementAt(i);
			// Each non-null child is reparented before being initialized, and only active children
			// are initialized; the first failure stops the loop and returns false.
			if (element != null) element.setParentElement(this);
			if (element != null && element.isActive())
				if (!element.initialize(rtw))
					return false;
			}
		return true;
		}

	/**
	 * Same order as initialize but for post-processing, and without the water control device; it
	 * also records elementCount.
	 */
	public boolean initForPostProcessing(RunTimeWindow rtw)
		{
		if (isActive() && _function != null)
			{
			if( !_function.initForPostProcessing() )
				return false;
			}
		if (isActive() && _forebayHeadLoss != null)
			{
			_forebayHeadLoss.initForPostProcessing();
			}
		//for model initialization   
		//get child count before initializing
		elementCount = _elemVector.size(); //don't test for active here
		for (int i = 0; i < elementCount; ++i)
			{
			Element element = _elemVector.elementAt(i);
			element.setParentElement(this);
			if (element != null && element.isActive())
				if (!element.initForPostProcessing(rtw))
					return false;
			}
		return true;
		}
	
  /**
   * Prepares the Function and then each non-null active child for a hindcast loop, returning false
   * at the first failure.
   */
  public boolean initHindcastLoop(RunTimeWindow rtw)
	  {
	  if (isActive() && _function != null)
		  {
		  if(!_function.initHindcastLoop(rtw))
			  return false;
		  }
	  int nsize = _elemVector.size();
	  for (int i = 0; i < nsize; ++i)
		  {
		  Element element = _elemVector.elementAt(i);
		  if (element != null && element.isActive())
			  if (!element.initHindcastLoop(rtw))
				  return false;
		  }
	  return true;
	  }
  
  /**
   * Same as initHindcastLoop but for a forecast loop.
   */
  public boolean initForecastLoop(RunTimeWindow rtw)
	  {
	  if (isActive() && _function != null)
		  {
		  if(!_function.initForecastLoop(rtw))
			  return false;
		  }
	  int nsize = _elemVector.size();
	  for (int i = 0; i < nsize; ++i)
		  {
		  Element element = _elemVector.elementAt(i);
		  if (element != null && element.isActive())
			  if (!element.initForecastLoop(rtw))
				  return false;
		  }
	  return true;
	  }
	
	/**
	 * Loops over elementCount, the child count from the last initialize, so children added later
	 * are not saved and nothing is saved before initialization.
	 */
	public void saveElementState(int st)
		{
		if (_function != null)
			_function.saveFunctionState(st);
	 
		int nsize = elementCount;
		for (int i = 0; i < nsize; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if( elem != null )
				elem.saveElementState(st);
			}
		}
	
	/**
	 * Looks up a child state by this element's name and class name, creating and registering one
	 * through createHotstartState when none exists, then saves the given step into it.
	 */
	public void saveHotstartState( HotstartState hss, int step)
		{
		if (hss == null)
			return;
		HotstartState hs = hss.getChildState( getName(), getClass().getName() );
		if (hs == null)
			{
			hs = createHotstartState();
			hss.addChildState(hs);
			}
		
		hs.saveState(step);
		}
	
	/**
	 * Returns false when no state exists for this name and class. The found state is cast to
	 * ElementHotstartState, so an override of createHotstartState must produce that type, and it
	 * is bound to this element before restoring.
	 */
	public boolean restoreHotstartState( HotstartState hss)
		{
		if (hss == null)
			return false;
		HotstartState hs = hss.getChildState( getName(), getClass().getName() );
		if (hs != null)
			{
			ElementHotstartState ehs = (ElementHotstartState)hs;
			ehs.setElement(this);
			return ehs.restoreState();
			}
		return false; 
		}
	
	/**
	 * Subclasses can override this to supply their own hotstart state.
	 */
	protected ElementHotstartState createHotstartState()
		{
		return new ElementHotstartState(this);
		}

	/**
	 * Restores the Function and then the first elementCount children, matching saveElementState.
	 */
	public void restoreElementState(int st)
		{
		if (_function != null)
			_function.restoreFunctionState(st);
		 
		int nsize = elementCount;
		for (int i = 0; i < nsize; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if( elem != null )
				elem.restoreElementState(st);
			}
		}

	public RssSystem getSystem()
		{
		return _system;
		}

	/**
	 * Returns the live child vector, so changes made through it affect this element directly.
	 */
	public Vector getElementVector()
		{
		return _elemVector;
		}

	/**
	 * Matches a child when either the child or its Function is an instance of elemClass, in
	 * depth-first preorder; every non-null child is searched whether or not it matched, and this
	 * element itself is not tested.
	 */
	public Vector getElementsByClass(Class elemClass, Vector elements)
		{
	  if (elements == null)
	  	elements = new Vector();

		int nchildren = _elemVector.size();
		for (int i = 0; i < nchildren; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null)
				{
				if (elemClass.isInstance(elem) || (elem._function != null && elemClass.isInstance(elem._function))) 
					elements.add(elem);
				elements = elem.getElementsByClass(elemClass, elements);
				}
			}
		return elements;
		}
	
  /**
   * Same test as getElementsByClass, but stops at the first match anywhere below this element.
   */
  public boolean hasElementsOfClass(Class elemClass)
		{
		int nchildren = _elemVector.size();
		for (int i = 0; i < nchildren; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null)
				{
				if (elemClass.isInstance(elem) || (elem._function != null && elemClass.isInstance(elem._function))) 
					return true;
				if (elem.hasElementsOfClass(elemClass)) 
					return true;
				}
			}
		return false;
		}

	/**
	 * Depth-first preorder search of descendants by exact name; the first match wins and this
	 * element itself is not compared.
	 */
	public Element getElementByName(String name)
		{
		int nchildren = _elemVector.size();
		for (int i = 0; i < nchildren; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null)
				{
				if (elem.getName().equals(name))
			  	return elem;
				else
					{
					Element elem2 = elem.getElementByName(name);
					if (elem2 != null)
				  	return elem2;
					}
				}
			}
		return null;
		}

	/**
	 * Depth-first preorder search of descendants by index, returning the first match.
	 */
	public Element getElement(int id)
		{
		int nchildren = _elemVector.size();
		for (int i = 0; i < nchildren; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null)
				{
				if (elem.getIndex() == id)
				    return elem;
				else
					{
					Element elem2 = elem.getElement(id);
					if (elem2 != null)
				  		return elem2;
					}
				}
			}
		return null;
		}

	public void dispose()
		{
		dispose(false);
		}

	/**
	 * Disposes children last-to-first and then releases nodes last-to-first, each node dropping
	 * its link to this element. With disposeNodes true, a node is disposed only when the Function
	 * reports it computed at that position and direction. Both node vectors end empty, so
	 * isDisposed returns true afterwards.
	 */
	public void dispose(boolean disposeNodes)
		{
		int nchildren = _elemVector.size();
		for (int i = 1; i <= nchildren; ++i)
			{
			Element elem = _elemVector.elementAt(nchildren-i);
			if (elem != null)
				{
				elem.dispose(disposeNodes);
				}
			}
		
		_elemVector.removeAllElements();
		
		int nnodes = _nodeVector.size();
		for (int i = 1; i <= nnodes; ++i)
			{
			RssNode node = _nodeVector.elementAt(nnodes-i);
			if (node != null)
				node.removeElement(this);
			Integer dir = _nodeDirVector.elementAt(nnodes-i);
			//nodes created by Function might consume only part of the node as a ModelLink
			if( disposeNodes && _function != null && _function.isNodeComputed(nnodes-i, node, dir.intValue()))
				node.dispose();
			}
			
		_nodeVector.removeAllElements();
		_nodeDirVector.removeAllElements();
		}

	/**
	 * Walks backward so that removing an entry does not shift the indices still to be visited.
	 * Null or disposed nodes are removed together with their direction entries; each child is
	 * cleaned first and then removed when it has no remaining nodes.
	 */
	public void cleanVectors()
		{
		int nnodes = _nodeVector.size();
		for (int i = nnodes-1; i >= 0; --i)
			{
			RssNode node = _nodeVector.elementAt(i);
			if (node == null || node.isDisposed())
				{
				System.out.println("Clean Element: remove node " + (node == null ? "null" : node.getName()));
				_nodeVector.remove(i);
				_nodeDirVector.remove(i);
				}
			}
		
		int nchildren = _elemVector.size();
		for (int i = nchildren-1; i >= 0; --i)
			{
			Element elem = _elemVector.elementAt(i);
			elem.cleanVectors();
			if (elem.isDisposed())
				{
				System.out.println("Clean Element: remove element " + elem.getFullName());
				_elemVector.remove(i);
				}
			}
		}
	
	/** Get whether the given RssNode is actually computed by the Element or just as a ModelLink.
	 * @param node node being queried
	 */
	public boolean isNodeComputed(RssNode node)
		{
		if ( node == null || _function == null)
			return false; //can't be computed if Element has no Function
		//assure we have correct direction to compare
		int n = _nodeVector.size();
		// Node identity picks the position, and the first matching position and its stored
		// direction are passed to the Function.
		for (int i = 0; i < n; ++i)
			{
			RssNode elementNode = _nodeVector.get(i);
			if (elementNode == node)
				return _function.isNodeComputed(i, node, _nodeDirVector.get(i).intValue());
			}
		return false;
		}
	
	/**
	 * Counts as disposed when there are no nodes or every node slot is null.
	 */
	public boolean isDisposed()
		{
		if (_nodeVector.isEmpty())
			{
			return true;
			}
		
		int nnodes = _nodeVector.size();
		for (int i = nnodes-1; i >= 0; --i)
			{
			RssNode node = _nodeVector.elementAt(i);
			if (node != null)
				return false;
			}
	
		return true;
		}

	public Vector getNodeVector()
		{
		return _nodeVector;
		}

	public Vector getNodeDirVector()
		{
		return _nodeDirVector;
		}

	/**
	 * Returns the first OUTFLOW node in vector order, or null when there is none.
	 */
	public RssNode getDownstreamNode()
		{
		int nsize = _nodeVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			RssNode node = _nodeVector.elementAt(i);
			Integer dir = _nodeDirVector.elementAt(i);
			if (dir.intValue() == OUTFLOW)
				return node;
			}

		return null;
		}

	/**
	 * Returns the first INFLOW node in vector order, or null when there is none.
	 */
	public RssNode getUpstreamNode()
		{
		int nsize = _nodeVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Integer dir = _nodeDirVector.get(i);
			if (dir.intValue() == INFLOW)
				{
				return _nodeVector.get(i);
				}
			}
	
		return null;
		}
	
	/**
	 * Appends every node whose direction is OUTFLOW, in vector order, to the given list or to a
	 * new one.
	 */
	public List getDownstreamNodes(List downStreaNodes)
		{
		if (downStreaNodes == null)
			downStreaNodes = new ArrayList();
		
		int nsize = _nodeVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			RssNode node = _nodeVector.get(i);
			Integer dir = _nodeDirVector.get(i);
			if (dir.intValue() == OUTFLOW)
				downStreaNodes.add(node);
			}

		return downStreaNodes;
		}

	/**
	 * Appends every node whose direction is INFLOW, in vector order, to the given list or to a new
	 * one.
	 */
	public List<RssNode> getUpstreamNodes(List<RssNode> upStreaNodes)
		{
		if (upStreaNodes == null)
			upStreaNodes = new ArrayList<RssNode>();
		
		int nsize = _nodeVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			RssNode node = _nodeVector.get(i);
			Integer dir = _nodeDirVector.get(i);
			if (dir.intValue() == INFLOW)
				upStreaNodes.add(node);
			}

		return upStreaNodes;
		}

	/**
	 * Adds the downstream element of each non-null OUTFLOW node, skipping elements already in the
	 * vector.
	 */
	public Vector<Element> getDownstreamElements(Vector<Element> downStreamElements)
		{
		if (downStreamElements == null)
			downStreamElements = new Vector<Element>();
			
		int nsize = _nodeVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			RssNode node = _nodeVector.elementAt(i);
			Integer dir = _nodeDirVector.elementAt(i);
			if (node == null || dir.intValue() != OUTFLOW)
				continue;

			Element elem = node.getDownstreamElement();
			if (elem != null && !downStreamElements.contains(elem))
				downStreamElements.add(elem);
			}

		return downStreamElements;
		}

	/**
	 * Get the Element(s) that share Nodes linked to the dir passed in
	 * @param dir
	 * @return list of Elements, unique, possibly empty
	 */
	public List<Element> getLinkedElementList(int dir)
	  {
	  List<Element> dList = new ArrayList<Element>(1);
		int nsize = _nodeVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			RssNode node = _nodeVector.elementAt(i);
			Integer dirInt = _nodeDirVector.elementAt(i);
			if (node == null || dirInt.intValue() != dir)
				continue;
			// For OUTFLOW the neighbour is the node's downstream element; for any other direction
			// it is the upstream element.
			Element elem = (dir == OUTFLOW) ? node.getDownstreamElement() :
				node.getUpstreamElement();
			// When a non-diversion element flows into a junction, active diversions fed by that
			// junction, other than this element, are also treated as linked downstream.
			if (dir == OUTFLOW && !(this instanceof DiversionElement) && (elem instanceof JunctionElement) )
	      {
	      List<Element> upStream = elem.getLinkedElementList(INFLOW);
	      for (Element e: upStream)
	        if ((e != this) &&
	            (e instanceof DiversionElement) &&
	            e.isActive() &&
	            (elem == ((DiversionElement)e).getSourceElement()))
	          dList.add(e);
	      }
			if (elem != null)
				{
		   	// Neighbours are reported as their top parents, and only active ones not already
		   	// listed are added.
		   	Element betopElem = elem.getTopParent();
		   	if (betopElem.isActive() && !dList.contains(betopElem))
		   		{
		   		dList.add(betopElem);            
		   		}
					}
		   }
	   return dList;
		}
	
	/**
	 * The zeroNodeIsOutlet argument is not used; the node and direction are recorded exactly as in
	 * the two-argument overload.
	 */
	public void addNode(RssNode node, int dir, boolean zeroNodeIsOutlet)
		{
		if (_nodeVector.contains(node))
			return;

		_nodeVector.addElement(node);
		_nodeDirVector.addElement(dir);
		
		if (dir == OUTFLOW)
			{
			node.setName(_system.getKeyStringForObject(this));
			}
		
		if (dir == OUTFLOW)
			node.setUpstreamElement(this);
		else
			node.setDownstreamElement(this);
		}

	/**
	 * Ignores null and already-present nodes, then records the direction at the same index. An
	 * OUTFLOW node is renamed to this element's key string and gets this element as its upstream
	 * element; any other direction makes this element the node's downstream element.
	 */
	public void addNode(RssNode node, int dir)
		{
		if (node == null || _nodeVector.contains(node))
			return;

		_nodeVector.addElement(node);
		_nodeDirVector.addElement(dir);
		
		if (dir == OUTFLOW)
			{
			node.setName(_system.getKeyStringForObject(this));
			}
		
		if (dir == OUTFLOW)
			node.setUpstreamElement(this);
		else
			node.setDownstreamElement(this);
		}

	/**
	 * Removes only the first matching position from both vectors, then asks the node to drop this
	 * element whether or not it was found.
	 */
	public void removeNode(RssNode node)
		{
		int nsize = _nodeVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			RssNode elem = _nodeVector.elementAt(i);
			if (elem == node)
				{
				_nodeVector.removeElementAt(i);
				_nodeDirVector.removeElementAt(i);
				break;
				}
			}
			
		node.removeElement(this);
		}

	/**
	 * Uses the location of the first node as the element's reference point, or null when there are
	 * no nodes.
	 */
	public WorldPt getReferencePt()
		{
		if (_nodeVector.size() > 0)
			{
			RssNode node = _nodeVector.elementAt(0);
			return node.getLocation();
			}
		return null;
		}

	public Function getFunction()
		{
		return _function;
		}

	/**
	 * Binds the Function back to this element, so the Function can reach its owner.
	 */
	public void setFunction(Function function)
		{
	  _function = function;
	  if (_function != null)
	  	_function.setElement(this);
		}

	/**
	 * Only the Function whose name exactly equals name is searched; otherwise null is returned.
	 */
	public AdjustableParameter findAdjParam(String name, String type)
		{
  	AdjustableParameter param = null;
		if (_function != null && name.compareTo(_function.getName()) == 0)
			{
			param = _function.findAdjParam(type);
			}

		return param;
		}

	/**
	 * name is a semicolon-separated path of child names. Example: "A;B" finds child A, which then
	 * resolves "B" to its child B, and B's Function is searched only if its name equals
	 * elementName. Only the first child matching each segment is tried.
	 */
	public AdjustableParameter findAdjParam(String name, String elementName, String type)
		{
  	AdjustableParameter param = null;
		int i = name.indexOf(";");
		String element = name;
		if (i >= 0)
	  	element = name.substring(0, i);

		int nchildren = _elemVector.size();
		for (int j = 0; j < nchildren; ++j)
			{
			Element elem = _elemVector.elementAt(j);
			if (elem != null)
				{
				if (element.equals(elem.getName()))
					{
					if (i < 0)
						{
						param = elem.findAdjParam(elementName, type);
						}
					else
						{
						param = elem.findAdjParam(name.substring(i+1), elementName, type);
						}

					return param;
					}
				}
			}

		return param;
		}

	/**
	 * Resolves a semicolon-separated child path the same way. Example: "A;B" returns grandchild B
	 * under child A; null is returned when any segment has no matching child.
	 */
	public Element findElement(String name)
		{
  	Element element = null;
		int i = name.indexOf(";");
		String sname = name;
		if (i >= 0)
	  	sname = name.substring(0, i);

		int nchildren = _elemVector.size();
		for (int j = 0; j < nchildren; ++j)
			{
			Element child = _elemVector.elementAt(j);
			if (child != null)
				{
				if (sname.compareTo(child.getName()) == 0)
					{
					if (i < 0)
						{
						element = child;
						break;
						}
					else
						{
						element = child.findElement(name.substring(i+1));
						break;
						}
					}
				}
			}

		return element;
		}

	/**
	 * true selects the system's input data set and false its output data set.
	 */
	public TSDataSet getTSDataSet(boolean master)
		{
	  if (master)
	  	return _system.getInputTSDataSet();
	  else
	  	return _system.getOutputTSDataSet();
		}

	public int getNodeCount()
		{
		return _nodeVector.size();
		}

	/**
	 * Out-of-range positions return null rather than throwing.
	 */
	public RssNode getNode(int i)
		{
		if (i < 0 || i >= _nodeVector.size())
			return null;
		return _nodeVector.elementAt(i);
		}

	/**
	 * Out-of-range positions return -1, which matches neither OUTFLOW nor INFLOW.
	 */
	public int getNodeDir(int i)
		{
		if (i < 0 || i >= _nodeDirVector.size())
			return -1;
		Integer nodeDir = _nodeDirVector.elementAt(i);
		return nodeDir.intValue();
		}

	// compute one hindcast step
	// return 0 if solution
	public int computeHindcastStep(RunTimeStep rts)
		{
		// Loops over the current child count rather than elementCount, visiting active children
		// last-to-first before the Function; the first nonzero status is returned unchanged.
		int nsize = _elemVector.size();
		for (int i = nsize-1; i >= 0; --i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem == null || !elem.isActive())
				continue;
	
			int status = elem.computeHindcastStep(rts);
			if (status != 0)
				return status;
			}
	
		if (_function != null)
			{
			int status = _function.computeHindcastStep(rts);
			if (status != 0)
			  return status;
			}

		return 0;	
		}

	// return 0 if solution
	public int computeForecastStep(RunTimeStep rts)
		{
		// Uses elementCount from the last initialize, so this returns 0 at once, apart from the
		// Function, until initialize has run.
		for (int i = elementCount-1; i >= 0; --i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem == null || !elem.isActive())
				continue;
	
			int status = elem.computeForecastStep(rts);
			if (status != 0)
			  return status;
			}
	
		if (_function != null)
			{
			int status = _function.computeForecastStep(rts);
			if (status != 0)
			  return status;
			}

		return 0;    
		}
		
	// forecast step with given inflows and outflows
	// return 0 if solution
	public int computeForecastStep(RunTimeStep rts, double[] inflows, double[] outflows, int state)
		{
		// The inflow and outflow arrays and the state are passed through unchanged to every active
		// child and then the Function.
		for (int i = elementCount-1; i >= 0; --i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem == null || !elem.isActive())
				continue;
	
			int status = elem.computeForecastStep(rts, inflows, outflows, state);
			if (status != 0)
			  return status;
			}
	
		if (_function != null)
			{
			int status = _function.computeForecastStep(rts, inflows, outflows, state);
			if (status != 0)
			  return status;
			}

		return 0;    
		}
	
	/**
	 * Sums the flows returned by active children and the Function; the result is 0.0 when there
	 * are none.
	 */
	public double computeSubStepFlow(RunTimeStep rts, double storageChange, double filterFactor)
		{
		double tempFlow = 0.0;    
  		for (int i = elementCount-1; i >= 0; --i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem == null || !elem.isActive())
				continue;
	
			tempFlow += elem.computeSubStepFlow(rts, storageChange, filterFactor);
			}

		if (_function != null)
		  tempFlow += _function.computeSubStepFlow(rts, storageChange, filterFactor);
		return tempFlow;
		}
	
	// return 0 if solution
	public int computeHindcast(RunTimeWindow rtw, int state)
		{
		// Nothing to compute yields 1, and a Routing Function computes the whole window itself.
		if (_function == null && _elemVector.size() <= 0)
			return 1;

		if (_function != null && _function instanceof Routing)
			return ((Routing)_function).computeHindcast(rtw, state);
	    
		int nsize = _elemVector.size();
		
	     
		RunTimeStep rts = new RunTimeStep(rtw);
		rts.flag = state;
		// Runs steps 0 through getNumLookbackSteps inclusive; with 3 lookback steps that is steps
		// 0, 1, 2 and 3. A nonzero status prints a message and returns 1 rather than the original
		// status.
		for (int i = 0; i <= rtw.getNumLookbackSteps(); ++i)
			{
			rts.setStep(i);
	
			for (int j = nsize-1; j >= 0; --j)
				{
				Element elem = _elemVector.elementAt(j);
				if (!elem.isActive())
					continue;
	
				if (elem.computeHindcastStep(rts) != 0)
		  		{
		  		_system.printMessage("Element.computeHindcast: Error at step " + Integer.toString(i));
		  		return 1;
		  		}
				}
	
			if (_function != null)
				{
				int status = _function.computeHindcastStep(rts);
				if (status != 0)
		  		{
		  		_system.printMessage("Element.computeHindcast: Error at step " + Integer.toString(i));
		  		return 1;
		  		}
				}
		   }
	
		return 0;    
		}
	
	// return 0 if solution
	public int computeForecast(RunTimeWindow rtw, int state)
		{
		// Nothing to compute yields 1, and a Routing Function computes the whole forecast itself.
		if (_function == null && _elemVector.size() <= 0)
			return 1;
	
		if (_function instanceof Routing)
			return ((Routing)_function).computeForecast(rtw, state);

		int nsize = _elemVector.size();
		RunTimeStep rts = new RunTimeStep(rtw);
		rts.flag = state;
		// Runs the steps after the lookback period through the last step. Example: 3 lookback
		// steps and 10 steps run steps 4 to 10.
		for (int i = rtw.getNumLookbackSteps()+1; i <= rtw.getNumSteps(); ++i)
			{
			rts.setStep(i);
			for (int j = nsize-1; j >= 0; --j)
				{
				Element elem = _elemVector.elementAt(j);
				if (!elem.isActive())
					continue;
	
				if (elem.computeForecastStep(rts) != 0)
		  		{
		  		_system.printMessage("Element.computeHindcast: Error at step " + Integer.toString(i));
		  		return 1;
		  		}
				}
		    
			if (_function != null)
				{
				int status = _function.computeForecastStep(rts);
				if (status != 0)
		  		{
		  		_system.printMessage("Element.computeHindcast: Error at step " + Integer.toString(i));
		  		return 1;
		  		}
				RssSystem system = getSystem();
				// The hotstart check and state save happen only after a Function step succeeds,
				// and the hotstart list holds this element's top parent.
				if (system.createHotstart && system.shouldSaveHotstartAtTimeStep(i, state))
					{
					List hotstartList = new ArrayList(1);
					hotstartList.add(getTopParent());
					system.checkSaveHotstart(i, state, hotstartList);
					}
				// Example: 10 steps with 2 routing steps saves the state once, at step 7.
				if (i == rtw.getNumSteps() - rtw.getNumRoutingSteps() - 1)
					saveElementState(4);
				}
		    
		   }
	
		return 0;    
		}

	/**
	 * Without a Function no equation is available and false is returned.
	 */
	public boolean getForecastEquation(RunTime rt)
		{
		if (_function == null) // only works for functions
			return false;
	
		return _function.getForecastEquation(rt);
		}
	
	public boolean getHindcastEquation(RunTime rt)
		{
		if (_function == null) // only works for functions
			return false;
	
		return _function.getHindcastEquation(rt);
		}

	/**
	 * Reads "key=value" lines until "Element End", a non-empty line without "Element" or the end
	 * of input. A line without "Element" has already been consumed from the reader when the loop
	 * stops. Returns false only on an IOException.
	 */
	public boolean readData(BufferedReader reader)
		{
		int maxElem = -1;
	
		try
			{
			String line = reader.readLine();
			while (line != null)
				{
				if (line.length() == 0)
					{
					line = reader.readLine();
					continue;
					}
	
				if (line.indexOf("Element") < 0)
				  	break;
	
				String type = RMAIO.getType(line, "=");
				String data = RMAIO.getParam(line, "=");
	
				if (type.compareTo("Element Name") == 0)
					{
					setName(data);
					}
				else if (type.compareTo("Element Description") == 0)
					{
					setDescription(data);
					}
				else if (type.compareTo("Element Nodes") == 0)
					{
					rmaTokenizer t = new rmaTokenizer(data, ",");
					int i = 0;
					while (true)
						{
						if (!t.hasMoreTokens())
							break;
						try
							{
							String num = t.nextToken();
							if (_nodeVector.size() < i + 1)
							  	_nodeVector.setSize(i+1);
						
							// Negative or unparseable indices advance the position but leave a
							// null slot, keeping later node positions aligned with the direction
							// list.
							int index = RMAIO.parseInt(num);
							if (index >= 0 && index != Integer.MIN_VALUE)
						  	{
						  	RssNode node = _system.getNode(index);
							_nodeVector.setElementAt(node, i);
							if (node == null)
								_system.printMessage("Warning! RssNode " + index + " not found");
						  	}
							i += 1;
							}
						catch (NoSuchElementException e)
							{
							break;
							}
						}
					}
				else if (type.compareTo("Element NodeDir") == 0)
					{
					rmaTokenizer t = new rmaTokenizer(data, ",");
					int i = 0;
					while (true)
						{
						try
							{
							String str = t.nextToken();
							if (_nodeDirVector.size() < i + 1)
							  _nodeDirVector.setSize(i+1);
					
							// The matching node is read from _nodeVector at the same position, so
							// the "Element Nodes" line must come before "Element NodeDir".
							int dir = RMAIO.parseInt(str);
							if (dir >= 0 && dir != Integer.MIN_VALUE)
								{
								_nodeDirVector.setElementAt(dir, i);
								RssNode node = _nodeVector.elementAt(i);
								if (node != null && dir == OUTFLOW)
									node.setUpstreamElement(this);
								else if (node != null)
									node.setDownstreamElement(this);
								}
		
							i += 1;
							}
						catch (NoSuchElementException e)
							{
							break;
							}
						}
					}
				else if (type.compareTo("ReservoirElement") == 0 ||type.compareTo("Element") == 0)
					{
					int index = RMAIO.parseInt(data);
					if (index != Integer.MIN_VALUE)
						{
						// Grows the vector 50 slots past the index to avoid repeated resizing; the
						// final setSize after the loop trims it. Example: index 0 in an empty
						// vector gives size 50, and after reading it is cut back to 1.
						if (index+1 > _elemVector.size())
							_elemVector.setSize(index+50);

						Element elem = null;
						if (type.compareTo("ReservoirElement") == 0)
							elem = new ReservoirElement(_system, index);
						else
							elem = new Element(_system, index);
						
						// The child reads its own block up to its "Element End" line, then this
						// loop continues; a child whose read fails is not stored.
						if (elem.readData(reader))
							{
							_elemVector.setElementAt(elem, index);
							if (index > maxElem)
							  	maxElem = index;
							}
						else
							System.out.println("Error reading data for Element " + index);
						}
					}
				else if (type.compareTo("Element Function") == 0)
					{
					Function func = FunctionFactory.create(this, data);
					if (func == null)
						_system.printMessage("Could not create Function " + data);
					else if (func.readData(reader))
						_function = func;
					}
				else if (type.compareTo("Element End") == 0)
					break;
	
				line = reader.readLine();
				}
			}
		catch (IOException e)
			{
			return false;
			}
	
		_nodeVector.trimToSize();
	
		// With no child read, maxElem is -1 and the vector is cut to size 0, which also drops any
		// children added before this call.
		maxElem += 1;
		_elemVector.setSize(maxElem);
		_elemVector.trimToSize();
	
		return true;
		}

	/**
	 * Writes the format readData reads: header, name, description, comma-separated node indices
	 * and directions, children, Function and end marker. Example: nodes with indices 3 and 7 give
	 * "Element Nodes= 3, 7" after the trailing ", " is removed. Returns true.
	 */
	public boolean writeData(BufferedWriter writer)
		{
		RMAIO.fout(writer, "Element=" + Integer.toString(getIndex()));
		RMAIO.fout(writer, "Element Name=" + getName());
		RMAIO.fout(writer, "Element Description=" + getDescription());
		String str = "Element Nodes= ";
		for (int i = 0; i < _nodeVector.size(); ++i)
			{
			RssNode node = _nodeVector.elementAt(i);
			str += Integer.toString(node.getIndex()) + ", ";
			}
		if (_nodeVector.size() > 0)
			str = str.substring(0, str.length()-2);
		RMAIO.fout(writer, str);
		str = "Element NodeDir= ";
		for (int i = 0; i < _nodeDirVector.size(); ++i)
			{
			Integer dir = _nodeDirVector.elementAt(i);
			str += dir.toString() + ", ";
			}
		if (_nodeDirVector.size() > 0)
			str = str.substring(0, str.length()-2);
		RMAIO.fout(writer, str);
		RMAIO.fout(writer, "");
		
		int nchildren = _elemVector.size();
		for (int i = 0; i < nchildren; ++i)
			{
			Element element = _elemVector.elementAt(i);
			if (element != null)
				element.writeData(writer);
			}
	
		if (_function != null)
			_function.writeData(writer);
	
		RMAIO.fout(writer, "");
		RMAIO.fout(writer, "Element End=" + Integer.toString(getIndex()));
		RMAIO.fout(writer, "");
	
		return true;
		}

	// proxies of the non-downstream nodes that are not input
	public Vector getRequiredTSRecordProxies()
		{
		Vector required_Recs = new Vector(); // required
	
		List downstream_nodes = getDownstreamNodes(null);
	
		int nsize = _nodeVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			RssNode node = _nodeVector.get(i);
			if (!downstream_nodes.contains(node))
				{
				TSRecordProxy tssp = node.getTSRecordProxy(VID_NODE_FLOW);
				if (tssp != null && !tssp.isInput())
					required_Recs.addElement(tssp);   
				}
			}
		
		return required_Recs;
		}

	/**
	 * Collects the node-flow proxy of the first OUTFLOW node, then each child's proxies
	 * recursively, in that order.
	 */
	public Vector getFlowContolTSRecordProxies()
		{
		Vector required_tssps = new Vector(); // required
	
		// get downstream node
		RssNode node = getDownstreamNode();
		if (node != null)
			{
			TSRecordProxy ps = node.getTSRecordProxy(VID_NODE_FLOW);
			if (ps != null)
				{
				required_tssps.addElement(ps);
				}
			}
			 
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null)
				{
				Vector subs = elem.getFlowContolTSRecordProxies();
				for (int j = 0; j < subs.size(); ++j)
					required_tssps.addElement(subs.elementAt(j));
				}
			}
			
		return required_tssps;
		}


	/**
	 * A leaf element returns the flow proxies of its OUTFLOW nodes; otherwise the children's
	 * proxies come from getComputedTSRecordProxies, not this method.
	 */
	public Vector getComputedTSRecordProxies_old()
		{
		Vector computed_tssps = new Vector(); // computed

		if (_elemVector.size() <= 0)
			{
			// get downstream nodes
			List downstream_nodes = getDownstreamNodes(null);
			for (int i = 0; i < downstream_nodes.size(); ++i)
				{
				RssNode node = (RssNode)downstream_nodes.get(i);
				if (node != null)
					{
					TSRecordProxy ps = node.getTSRecordProxy(VID_NODE_FLOW); 
					if (ps != null)
						computed_tssps.addElement(ps);
					}
				}
			}
		else
			{
			int nsize = _elemVector.size();
			for (int i = 0; i < nsize; ++i)
				{
				Element elem = _elemVector.elementAt(i);
				if (elem != null)
					{
					Vector subs = elem.getComputedTSRecordProxies();
					for (int j = 0; j < subs.size(); ++j)
						computed_tssps.addElement(subs.elementAt(j));
					}
				}
			}
			
		return computed_tssps;
		}

	/**
	 * A leaf delegates to its Function, or returns an empty vector; an element with children
	 * concatenates their results, ignoring its own Function and keeping duplicates.
	 */
	public Vector getComputedTSRecordProxies()
		{
		if (_elemVector.size() <= 0)
			{
			if (_function != null)
				return _function.getComputedTSRecordProxies();
			else
				return new Vector();
			}
		else
			{
			Vector computed_tssps = new Vector(); // computed
			int nsize = _elemVector.size();
			for (int i = 0; i < nsize; ++i)
				{
				Element elem = _elemVector.elementAt(i);
				if (elem != null)
					{
					Vector subs = elem.getComputedTSRecordProxies();
					for (int j = 0; j < subs.size(); ++j)
					  computed_tssps.addElement(subs.elementAt(j));
					}
				}
			return computed_tssps;
			}
		}

	/**
	 * Clears the proxy lists of the Function and of every non-null child recursively; the forebay
	 * head loss is not cleared here.
	 */
	public void clearTSProxyList()
		{
		if (_function != null)
			((RssTSLocationObject)_function).clearTSProxyList();
			
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null)
				elem.clearTSProxyList();
			}
		}

	/**
	 * has each TSPP remove those used from its list
	 * 
	 * Called recursively for the Function, forebay head loss and child Elements
	 *
	 */
	public void updateTSProxyList()
		{
		if (_function != null)
			((RssTSLocationObject)_function).updateTSProxyList();
		if (_forebayHeadLoss != null)
			((RssTSLocationObject)_forebayHeadLoss).updateTSProxyList();
			
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null)
				{
				elem.updateTSProxyList();
				//if element is a TailElevContainer, also update its tailwater elevation
				if (elem instanceof TailElevContainer)
					{
					if (((TailElevContainer)elem).hasTailElev())
						{
						TailwaterElevation td = ((TailElevContainer)elem).getTailwaterElevation();
						if (td != null)
							td.updateTSProxyList();
						}
					}
				}
			}
		
		}
	
	/**
	 * Passes the list to the Function and then to every child recursively, active or not.
	 */
	public void updateWQTSProxyList(List<ModelVariable> wqTSPSList)
		{
		if (_function != null)
			{
			_function.updateWQTSProxyList(wqTSPSList);
			}
		for (Element elem: _elemVector)
			{
			elem.updateWQTSProxyList(wqTSPSList);
			}
		}

	/**
	 * Gathers proxies for the given state from the Function, the forebay head loss and each active
	 * child, plus the tailwater elevation of each active child that has one; the result is the
	 * list passed in, or a new one when null.
	 */
	public Vector getActiveTSProxies(Vector tssps, int state)
		{
		if (tssps == null)
	  	tssps = new Vector();
	  	
		if (_function != null)
			 _function.getActiveTSProxies(tssps, state);
			 
		// forebay headloss uses records other than input or output
   	if (_forebayHeadLoss != null)
			 _forebayHeadLoss.getActiveTSProxies(tssps, state);
		 
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null && elem.isActive())
				{
				elem.getActiveTSProxies(tssps, state);
				if (elem instanceof TailElevContainer)
					{
					if (((TailElevContainer)elem).hasTailElev())
						{
						TailwaterElevation td = ((TailElevContainer)elem).getTailwaterElevation();
						if (td != null)
							td.getActiveTSProxies(tssps, state);
						}
					}
				}
			}
		
		return tssps;
		}

	/**
	 * Concatenates the Function's proxies with those of active children recursively; the forebay
	 * head loss is not included.
	 */
	public Vector getTSRecordProxies()
		{
		Vector tssps = new Vector();

		if (_function != null)
			{
			Vector tsps = ((RssTSLocationObject)_function).getTSRecordProxies();
			if (tsps != null)
				{
				for (int j = 0; j < tsps.size(); ++j)
				  tssps.addElement(tsps.elementAt(j));
				}
			}
			 
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null && elem.isActive())
				{
				Vector tsps = elem.getTSRecordProxies();
				if (tsps != null)
					{
					for (int j = 0; j < tsps.size(); ++j)
						tssps.addElement(tsps.elementAt(j));                
					}
				}
			}
		
		return tssps;
		}
			
	/**
	 * Only the forebay head loss and tailwater elevations contribute state variables, from this
	 * element and its active descendants.
	 */
	public List getActiveStateVariables(List list)
		{
		if (list == null)
	  	list = new ArrayList();
			
		//only handling forebay headloss
		if (_forebayHeadLoss != null)
			 _forebayHeadLoss.getReferencedStateVariables(list);
		
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null)
				{
				if (elem.isActive())
					{
					elem.getActiveStateVariables(list);
					if (elem instanceof TailElevContainer)
						{
						if (((TailElevContainer)elem).hasTailElev())
							{
							TailwaterElevation td = ((TailElevContainer)elem).getTailwaterElevation();
							if (td != null)
								td.getReferencedStateVariables(list);
							}
						}
					}
				}
			}
		return list;
		}

	/**
	 * The Function is searched first, then children depth-first, and the first proxy found is
	 * returned.
	 */
	public TSRecordProxy getTSRecordProxy(int varId)
		{
		TSRecordProxy tssp = null;
		if (_function != null)
			tssp = ((RssTSLocationObject)_function).getTSRecordProxy(varId);
			
		if (tssp != null)
			return tssp;
	
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null)
				{
				tssp = elem.getTSRecordProxy(varId);
				if (tssp != null)
					return tssp;                
				}
			}

		return null;
		}

	/**
	 * Same search order as the variable-ID lookup, matching by name.
	 */
	public TSRecordProxy getTSRecordProxy(String name)
		{
		TSRecordProxy tssp = null;
		if (_function != null)
			tssp = ((RssTSLocationObject)_function).getTSRecordProxy(name);
			
			if (tssp != null)
			return tssp;
	
		int nsize = _elemVector.size();
		for (int i = 0; i < nsize; ++i)
			{
			Element elem = _elemVector.elementAt(i);
			if (elem != null)
				{
				tssp = elem.getTSRecordProxy(name);
				if (tssp != null)
					return tssp;                
				}
			}

		return null;
		}
	
	/**
	 * Renames the Function, children and nodes by replacing everything up to and including the
	 * first occurrence of the old name. Example: old "Res" and new "New" turn "Res-Pool" into
	 * "New-Pool", and "X_Res_A" into "New_A". Names not containing the old name are left alone.
	 */
	public void setName(String name)
		{
		String oName = getName();
			
		if (_function != null)
			{
			String lowerName = _function.getName();
			int i = lowerName.indexOf(oName);
			if (i >= 0)
				{
				lowerName = name + lowerName.substring(i+oName.length());
				_function.setName(lowerName);
				}
			}
		
		if (_elemVector != null)
			{
			int nsize = _elemVector.size();
			for (int i = 0; i < nsize; ++i)
				{
				Element elem = _elemVector.elementAt(i);
				if (elem != null)
					{
					String itemName = elem.getName();
					int j = itemName.indexOf(oName);
					// Renaming a child calls this method again, so its own Function, children and
					// nodes are renamed too.
					if (j >= 0)
						elem.setName(name + itemName.substring(j+oName.length()));
					}
				}
			}
		
		if (_nodeVector != null)
			{
			int nsize = _nodeVector.size();
			for (int i = 0; i < nsize; ++i)
				{
				RssNode node = _nodeVector.elementAt(i);
				if (node != null)
					{
					String itemName = node.getName();
					int j = itemName.indexOf(oName);
					if (j >= 0)
						node.setName(name + itemName.substring(j+oName.length()));
					}
				}
			}
		
		// The element's own name changes last, so getName returns the old name while the parts are
		// renamed.
		super.setName(name);
		}

	/**
	 * Delegates up the parent chain; a top-level base element reports no seepage.
	 */
	public double calcSeepageFlow(double elev)
		{
  	if (_parentElement != null)
  		return _parentElement.calcSeepageFlow(elev);
  	
		return 0;
		}

	/**
	 * Hook that returns the given vector unchanged.
	 */
	public Vector getModelVariables(Vector v)
		{
		return v;
		}
	
	public Vector getDefaultModelVariables()
		{
		return new Vector(0);
		}
	
	public Vector getPlotTypes() {return null;}
	
	/**
	 * Adds the ".plotType" extension if missing and resolves it under the element type's
	 * directory. Example: "default" on a reach element looks up
	 * "hec/rss/client/plottypes/reach/default.plotType". A file on disk is preferred, then the
	 * resource stream; null is returned when neither is found.
	 */
	public BufferedReader getPlotTypeFile(String fName)
		{
		// Not all plot types have files, but for ones that might, check for ".plotType"
		if (!fName.endsWith(".plotType"))
			fName = fName.concat(".plotType");
		
		String directoryName = getPlotTypeDirectory();
		String rName = directoryName.concat("/").concat(fName);
		URL url = getClass().getClassLoader().getResource(rName);
		if (url == null)
			{
			System.out.println("getPlotTypeName: failed to find URL for " + rName);
			return null;
			}
		File file = new File(url.getFile());
		try
			{
			if (file.exists())
				return new BufferedReader(new FileReader(file));
			InputStream is = this.getClass().getClassLoader().getResourceAsStream(rName);
			if (is != null)
				return new BufferedReader(new InputStreamReader(is));
			}
		catch (FileNotFoundException fnfe)
			{
			System.out.println("getPlotTypeName: file not found " + fnfe);
			}				
		System.out.println("getPlotTypeName: failed to find file for " + url.getFile());
		return null;
		}
	
	/**
	 * A base element with no listed type gets "hec/rss/client/plottypes/" with nothing after the
	 * slash.
	 */
	public String getPlotTypeDirectory()
		{
		return "hec/rss/client/plottypes/" + getElementType();
		}

	/*
	 * Lists the plot type names from the plot type directory, or from the jar
	 * when the directory is inside a jar or not found.
	 */
	public Vector getPlotTypeNames()
		{
		String plotTypeDirectory = getPlotTypeDirectory();
		URL url = getClass().getClassLoader().getResource(plotTypeDirectory);
		Vector pts = null;
		// A resource URL that points inside a jar, or no URL at all, is handled by listing the
		// jar's entries instead of a directory.
		if (url == null || url.getFile().contains(".jar!/" + plotTypeDirectory))
			{
			pts = getPlotTypeNamesFromJar(plotTypeDirectory);
			}
		else
			{
			pts = new Vector();
			File f = new File(url.getFile());
			if (f.exists() && f.isDirectory())
				{						
				String[] s = f.list();
				if (s != null)
					{
					pts.ensureCapacity(s.length);
					// Directory entries lose their ".plotType" extension; other names are kept as
					// they are.
					for (int i = 0; i < s.length; ++i)
						if (s[i].endsWith(".plotType"))
							pts.add(s[i].substring(0, s[i].indexOf(".plotType")));
						else
							pts.add(s[i]);
					}
				}
			}
		// Names are sorted and "default", when present, is moved to the front. Example: flow,
		// default, stage becomes default, flow, stage.
		if (pts.size() > 0)
			{
			Collections.sort(pts);
			if (pts.remove("default"))
				pts.add(0, "default");
			return pts;
			}
		else
			{
			System.out.println(getElementType() + ".getPlotTypeNames: " + "Failed to find file " + 
											 (url == null ? plotTypeDirectory : url.getFile()));
			return pts;
			}
		}
	
	/**
	 * Reads the plot type names under the given directory from the jar
	 * this class was loaded from, stripping any ".plotType" extension.
	 * @param jarDir directory inside the jar
	 * @return the plot type names, empty on error
	 */
	private Vector getPlotTypeNamesFromJar(String jarDir)
		{
		Vector plotTypeNames = new Vector();
		//location of the jar holding this class
		URL url = getClass().getProtectionDomain().getCodeSource().getLocation();
		try
			{
			File jf = new File(url.toURI());
			try (JarFile jar = new JarFile(jf))
				{
      Enumeration<JarEntry> entries = jar.entries();
	    plotTypeNames.ensureCapacity(jar.size());
	    while(entries.hasMoreElements()){
	      JarEntry entry = entries.nextElement();
	      // Entries are matched by prefix, and directory entries are skipped.
	      if (entry.getName().startsWith(jarDir) && !entry.isDirectory())
	      	{
	      	String s = entry.getName();
	      	// Entries ending in ".plotType" are reduced to their file name without the extension,
	      	// e.g. ".../reach/flow.plotType" becomes "flow"; other entries keep their full path.
	      	if (s.endsWith(".plotType"))
	      		{
	      		Path p = Paths.get(s);
	      		s = p.getFileName().toString();
	      		s = s.substring(0, s.indexOf(".plotType"));
	      		}
	      	plotTypeNames.add(s);
	      	}
	    }
				}
		}
		catch (IOException | URISyntaxException eIO)
			{
			System.out.println("getPlotTypeNamesFromJar: error reading jarfile " + url + 
					" error " + eIO);
			return plotTypeNames;
			}
		plotTypeNames.trimToSize();
		return plotTypeNames;
		}
	
	/**
	 * Tests run in order and the first match wins; "Dam" is returned only for a
	 * ReservoirDamElement that matches none of the earlier types, and an unlisted type gives an
	 * empty string.
	 */
	public String getElementType()
		{
		if (this instanceof ReservoirElement)
			return "reservoir";
		else if (this instanceof ReachElement)
			return "reach";
		else if (this instanceof JunctionElement)
			return "junction";
		else if (this instanceof DiversionElement)
			return "diversion";
		else if (this instanceof DivertedOutletElement)
			return "divertedoutlet";
		else if (this instanceof ReservoirDamElement)
			return "Dam";
		else
			return "";
		}

	/**
	 * Has no case for ReservoirDamElement, so unless it matches an earlier type it gets 0.
	 */
	public int getElementTypeId()
		{
		if (this instanceof ReservoirElement)
			return RESERVIOR_ELEMENT_ID;
		else if (this instanceof ReachElement)
			return REACH_ELEMENT_ID;
		else if (this instanceof JunctionElement)
			return JUNCTION_ELEMENT_ID;
		else if (this instanceof DiversionElement)
			return DIVERSION_ELEMENT_ID;
		else if (this instanceof DivertedOutletElement)
			return DIVERTEDOUTLET_ELEMENT_ID;
		else
			return 0;
		}
	
	/**
	 * The base element adds nothing and returns records unchanged.
	 */
	public Vector getTSRecords(ModelVariable mv, Vector records)
		{
		
		return records;
		}
	
	/**
	 * The result argument is ignored and the two-argument form is used.
	 */
	public Vector getTSRecords(ModelVariable mv, Vector records, Vector result)
		{
		return getTSRecords(mv, records);
		}
	
  /**
   * Marks the element modified and keeps a shallow copy, so later changes to the caller's vector
   * do not affect this element.
   */
  public void setObsDataVector(Vector obsDataVector)
  	{
  	setModified(true);
  	if (obsDataVector == null)
	  	_obsDataVector = null;
  	else
  		_obsDataVector = (Vector)obsDataVector.clone();
  	}
  
  public Vector getObsDataVector()
  	{
  	return _obsDataVector;
  	}
  
  /**
   * Copies the source's observed data; the StringBuffer argument is not used here.
   */
  protected void importObservedData(Element source, StringBuffer sb)
  	{
  	setObsDataVector(source.getObsDataVector());
  	}

	/**
	 * Reads the field reflectively from this object, falling back to the base class when access is
	 * denied.
	 */
	public Object getFieldObject(Field field)
		{
		try
			{
			return field.get(this);
			}
		catch (IllegalAccessException e)
			{
			return super.getFieldObject(field);
			}
		}

	/**
	 * Writes the field reflectively, returning true on success; access or type errors fall back to
	 * the base class's setter.
	 */
	public boolean setFieldObject(Field field, Object obj)
		{
		try
			{
			field.set(this, obj);
			return true;
			}
		catch (IllegalAccessException e)
			{
			return super.setFieldObject(field, obj);
			}
		catch (IllegalArgumentException ee)
			{
			return super.setFieldObject(field, obj);
			}
		}
	}
