/*
 * A reservoir outlet that sends its release down a separate path. Its child list holds a routing
 * reach at index 0 and a tailwater junction at index 1, with outlet elements after them. Each
 * outlet added through addChildElement gets a new inflow node shared with the parent reservoir's
 * storage element and a new tail node into the tailwater. The upstream node is the tailwater's
 * downstream node, and the downstream node is the reach's downstream node. createDefaultElements
 * must run before outlets are added, because addChildElement reads the tailwater at index 1.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.model.ModelVariable;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import rma.util.DSSPathPartGenerator;

public class DivertedOutletElement extends ReservoirOutletElement
	implements SeepageConstants, TailElevContainer, AltInputReportInfc
{
	/**
	 *  The child ID for the tail water element
	 */
	public static final int TAILWATER_CHILD_ID = 1;
	/**
	 *  The child ID for the reach element
	 */
	public static final int REACH_CHILD_ID = 0;

	/**
	 * Selects the calcSeepageFlow mode: 0 uses the constant, 1 interpolates the seepage table and
	 * 2 uses the return ratio; setSeepageType keeps it within 0 to 2.
	 */
	int _seepageType = 0;
	/**
	 * NEGATIVE_INFINITY marks the constant as unset, and calcSeepageFlow turns it into zero
	 * seepage.
	 */
	double _constSeepage = Double.NEGATIVE_INFINITY;
	/**
	 * Fraction of the flow that returns; mode 2 seeps flow * (1 - ratio), so the default 1.0 gives
	 * no seepage and 0.8 with a flow of 100 gives 20.
	 */
	double _returnRatio = 1.0;
	/**
	 * Flow-to-seepage-flow table used by mode 1; setupForSerialization gives it its DSS
	 * identifier.
	 */
	PairedValues _seepageValues = new PairedValues();
	/**
	 * setLine replaces this with the line's first point object, so moving that point also moves
	 * the reference point.
	 */
	WorldPt _referencePt = new WorldPt();
	WorldLine _line = new WorldLine();
	RssNode _cntrlNode = null;
	int _inFlowType = 0;
	boolean _hasTailElev = false;
	TailwaterElevation _tailElev;
	/**
	 * Stays at Long.MIN_VALUE until setDiversionProjectId is called.
	 */
	long _diversionProjectId = Long.MIN_VALUE;

	/**
	 * Transient, so it is not kept across serialization; getCompositeRelease rebuilds it on every
	 * call.
	 */
	private transient PairedValuesExt compositeRelease;
	/** Creates new DivertedOutlet */
	public DivertedOutletElement()
	{

	}

	/**
	 * Constructs an DivertedOutletElement that is attached to the parent reservoir.
	 */
	public DivertedOutletElement(RssSystem system, int id, ReservoirElement parent)
	{
		super(system, id);
		_parentElement = parent;
	}

	@Override
	public Vector getModelVariables(Vector variables)
	{
		// A null vector is replaced by a new one, so callers may pass null and use the return
		// value.
		if(variables == null)
		{
			variables = new Vector();
		}
		variables.add(RssModelVariableSet.getModelVariable(VID_DIVOUT_FLOW));
		// Routed flow is offered only when a reach child exists, unlike getDefaultModelVariables,
		// which always lists both variables.
		if(getReachElement() != null)
		{
			variables.add(RssModelVariableSet.getModelVariable(VID_DIVOUT_FLOW_ROUTED));
		}
		return variables;
	}

	@Override
	public Vector getDefaultModelVariables()
	{
		Vector variables = new Vector();
		variables.add(RssModelVariableSet.getModelVariable(VID_DIVOUT_FLOW));
		variables.add(RssModelVariableSet.getModelVariable(VID_DIVOUT_FLOW_ROUTED));
		return variables;
	}

	@Override
	public Vector getTSRecords(ModelVariable var, Vector records)
	{
		if(records == null)
		{
			records = new Vector();
		}
		if(var == null)
		{
			return records;
		}
		// Diverted flow is read at the tailwater junction's downstream node, and routed flow at
		// the reach's downstream node; any missing link or proxy adds nothing, and other variable
		// types leave the vector unchanged.
		switch(var.getType())
		{
			case VID_DIVOUT_FLOW:
				RssNode tailwaterNode = getTailNode();
				if(tailwaterNode != null)
				{
					TSRecordProxy proxy = tailwaterNode.getTSRecordProxy(VID_NODE_FLOW);
					if(proxy != null)
					{
						records.addElement(proxy);
					}
				}
				break;
			case VID_DIVOUT_FLOW_ROUTED:
				Element reachElement = getReachElement();
				if(reachElement != null)
				{
					RssNode down = reachElement.getDownstreamNode();
					if(down != null)
					{
						TSRecordProxy proxy = down.getTSRecordProxy(VID_NODE_FLOW);
						if(proxy != null)
						{
							records.addElement(proxy);
						}
					}
				}
				break;
			default:
		}
		return records;
	}
	/**
	 * Used when a diversion is deleted: detaches the downstream node from this diversion and,
	 * if both offsets are nonzero, moves the last point of the line to the node location
	 * shifted by the offsets. The reach is NOT removed from this diversion.
	 */
	public void disconnectDownstream(double dE, double dN)
	{
		RssNode n = getDownstreamNode();
		if(n == null)
		{
			return;
		}
		// The removeNode override also detaches the reach from this node before the element lets
		// it go.
		removeNode(n);
		Element downstreamElem = n.getDownstreamElement();
		if(downstreamElem != null)
		{
			downstreamElem.removeNode(n);
		}
		// Both offsets must be nonzero: with dE = 10 and dN = 0 the line's last point is not
		// moved.
		if(dE != 0.0 && dN != 0.0)
		{
			WorldPt location = new WorldPt(n.getLocation());
			location.n += dN;
			location.e += dE;

			getLine().getLastPt().init(location);
		}
		setModified(true);
	}

	public long getDiversionProjectId()
	{
		return _diversionProjectId;
	}

	public void setDiversionProjectId(long id)
	{
		_diversionProjectId = id;
	}

	public PairedValuesExt getCompositeRelease() 
	{
		// The curve is rebuilt from the current outlets on every call rather than cached.
		compositeRelease = ReservoirUtilities.buildCapacityCurve(this);
		return compositeRelease;
	}

	@Override
	public void setupForSerialization()
	{
		super.setupForSerialization();
		if(_seepageValues != null)
		{
			// Names the seepage table in DSS: the A part comes from the top parent's name, the B
			// part from this name plus "Seepage" joined by "-", and the C part pairs the flow
			// parameter string with itself.
			DSSPathname pathname = new DSSPathname();
			DSSPathPartGenerator gen = new RSimDssPathPartGenerator();
			String temp = getTopParent().getName();
			List<String> parts = new ArrayList<>();
			parts.add(temp);

			pathname.setAPart(gen.generatePathnamePart(parts, ""));
			parts.clear();
			parts.add(getName());
			parts.add("Seepage");
			RssSystem system = getSystem();
			if(system != null)
			{

				// With a system present the B part comes from the system's generator so it is
				// unique across elements; otherwise the plain generator is used.
				temp = system.generateUniquePathPart(parts, "-");
			}
			else
			{
				temp = gen.generatePathnamePart(parts, "-");
			}
			pathname.setBPart(temp);
			temp = Parameter.getParamString(Parameter.PARAMID_FLOW) + "-"
					+ Parameter.getParamString(Parameter.PARAMID_FLOW);
			pathname.setCPart(temp);

			// Without a system the identifier has a null file path.
			String file = system != null ? system.getDssPairedDataFilePath() : null;
			String dss = pathname.getPathname();
			_seepageValues.setDssIdentifer(new DSSIdentifier(file, dss));
			_seepageValues.setParamXId(Parameter.PARAMID_FLOW);
			_seepageValues.setParamYId(Parameter.PARAMID_FLOW);
			_seepageValues.setUnitSystem(getUnitSystem());

		}
		if(_tailElev != null)
		{
			_tailElev.setupForSerialization();
		}
	}

	@Override
	public boolean initialize(RunTimeWindow timeWindow)
	{
		if(_tailElev != null)
		{
			// The tailwater elevation is prepared before the base element initializes for the run
			// window.
			_tailElev.initialize();
		}
		return super.initialize(timeWindow);
	}

	public Element getTailwaterElement()
	{
		// Returns null until at least the reach and tailwater children exist.
		if(_elemVector.size() <= TAILWATER_CHILD_ID)
		{
			return null;
		}
		return _elemVector.elementAt(TAILWATER_CHILD_ID);
	}

	@Override
	public TailwaterElevation getTailwaterElevation()
	{
		// Created lazily and re-pointed at this element whenever its element is null, so callers
		// never get null.
		if(_tailElev == null)
		{
			_tailElev = new TailwaterElevation(this);
		}
		if(_tailElev.getElement() == null)
		{
			_tailElev.setElement(this);
		}
		return _tailElev;
	}

	@Override
	public void setParentElement(Element parentElem)
	{
		super.setParentElement(parentElem);
		if(_tailElev != null)
		{
			// Keeps an existing tailwater elevation bound to this element after the parent
			// changes.
			_tailElev.setElement(this);
		}

	}

	@Override
	public void setHasTailElev(boolean hasTailElev)
	{
		_hasTailElev = hasTailElev;
	}

	@Override
	public boolean hasTailElev()
	{
		return _hasTailElev;
	}

	public boolean hasPowerPlant()
	{
		// True as soon as one AdjustableFlow child's function reports a power plant; the function
		// is cast to AdjustableFlow.
		Vector outlets = getElementsByClass(AdjustableFlow.class, null);
		for(int i = 0; i < outlets.size(); i++)
		{
			Element outlet = (Element)outlets.elementAt(i);
			AdjustableFlow af = (AdjustableFlow)outlet.getFunction();
			if(af.hasPowerPlant())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized Object clone()
	{
		DivertedOutletElement clone = null;
		clone = (DivertedOutletElement)super.clone();

		// The seepage table, reference point and tailwater elevation are cloned so the copy can be
		// edited on its own, and the cloned elevation is bound to the clone.
		if(_seepageValues != null)
		{
			clone._seepageValues = (PairedValues)_seepageValues.clone();
		}

		if(_referencePt != null)
		{
			clone._referencePt = (WorldPt)_referencePt.clone();
		}
		if(_tailElev != null)
		{
			clone._tailElev = (TailwaterElevation)_tailElev.clone();
			clone._tailElev.setElement(clone);
		}
		return clone;
	}

	@Override
	public void setActive(boolean inActive)
	{
		// An element with no AdjustableFlow or Spillway outlet is forced inactive, even when asked
		// to activate.
		if(inActive && (!hasOutlets()))
		{
			inActive = false;
		}
		for(Enumeration e = _elemVector.elements(); e.hasMoreElements();)
		{
			Element elem = (Element)e.nextElement();
			elem.setActive(inActive);
		}
		// Without a downstream node the reach stays inactive; getReachElement must return a reach
		// here.
		if(getDownstreamNode() == null)
		{
			getReachElement().setActive(false);
		}
		super.setActive(inActive);
	}

	@Override
	public void dispose(boolean disposeNodes)
	{
		// The end node, at the receiving junction, goes with the outlet, as a deleted reach's
		// downstream node does.
		RssNode end = disposeNodes ? getDownstreamNode() : null;
		// The end node is read before super.dispose runs, so it is found while the reach is still
		// attached.
		super.dispose(disposeNodes);
		if(end != null)
		{
			end.dispose();
		}
	}

	@Override
	public void removeNode(RssNode node)
	{
		// The reach at index 0 shares the downstream node, so it is detached first and does not
		// keep pointing at the node.
		if(node == getDownstreamNode() && hasReach())
		{
			//first detach the reach from this node
			Element r = _elemVector.elementAt(REACH_CHILD_ID);
			r.removeNode(node);
		}
		super.removeNode(node);

	}

	public boolean hasReach()
	{
		// Judged only by child count: more than one child means the reach and tailwater have been
		// created.
		if(_elemVector.size() > 1)
		{
			return true;
		}
		return false;
	}

	/**
	 * @return true, if this diversion has a downstream node, false otherwise
	 */
	public boolean isConnected()
	{
		if(getDownstreamNode() != null)
		{
			return true;
		}
		return false;
	}

	public Element getReachElement()
	{
		if(!hasReach())
		{
			return null;
		}
		return _elemVector.elementAt(REACH_CHILD_ID);
	}

	@Override
	public double calcSeepageFlow(double flow)
	{
		double seep = 0;
		// Example for mode 1: the table is interpolated at the given flow. Any mode, or an
		// out-of-range type, that yields NEGATIVE_INFINITY or no value returns 0.
		if(_seepageType == 0)
		{
			seep = _constSeepage;
		}
		else if(_seepageType == 2)
		{
			seep = flow * (1.0 - _returnRatio);
		}
		else if(_seepageType == 1)
		{
			seep = _seepageValues.interpolateValue(flow);
		}
		return seep == Double.NEGATIVE_INFINITY ? 0 : seep;
	}

	@Override
	public int computeHindcastStep(RunTimeStep step)
	{
		int elemCount = _elemVector.size();
		// Walks children from last to index 1, leaving out the reach at index 0, so outlets
		// compute before the tailwater junction; the first nonzero code is returned at once, and
		// this element's function does not run.
		for(int i = elemCount - 1; i > 0; --i)
		{ //skip the routing element
			Element elem = _elemVector.elementAt(i);
			if(elem != null && elem.isActive())
			{
				int retVal = elem.computeHindcastStep(step);
				if(retVal != 0)
				{
					return retVal;
				}
			}

		}
		//if the child elements ran ok, compute this element's function
		if(_function != null)
		{
			int errorCode = _function.computeHindcastStep(step);
			if(errorCode != 0)
			{
				return errorCode;
			}
		}
		return 0;
	}

	@Override
	public int computeForecastStep(RunTimeStep timeStep)
	{
		// Same order and early return as computeHindcastStep, for forecast steps.
		int elemCount = _elemVector.size();
		for(int i = elemCount - 1; i > 0; --i)
		{ //skip the routing element
			Element elem = _elemVector.elementAt(i);
			if(elem != null && elem.isActive())
			{
				int retVal = elem.computeForecastStep(timeStep);
				if(retVal != 0)
				{
					return retVal;
				}
			}

		}
		//if the child elements ran ok, compute this element's function
		if(_function != null)
		{
			int errorCode = _function.computeForecastStep(timeStep);
			if(errorCode != 0)
			{
				return errorCode;
			}
		}
		return 0;
	}

	public double getConstSeepage()
	{
		return _constSeepage;
	}

	public void setConstSeepage(double cSeep)
	{
		_constSeepage = cSeep;
	}

	/**
	 * Fills the parameter with the constant, the flow parameter id and this element's unit system.
	 */
	public void getConstSeepage(ParamDouble param)
	{
		param.setValue(_constSeepage);
		param.setParameterId(Parameter.PARAMID_FLOW);
		param.setUnitSystem(getUnitSystem());
	}

	public void setConstSeepage(ParamDouble param)
	{
		// Only the value is taken; the parameter's unit system is not read.
		_constSeepage = param.getValue();
	}

	public double getReturnRatio()
	{
		return _returnRatio;
	}

	public void setReturnRatio(double retRatio)
	{
		_returnRatio = retRatio;
	}

	public PairedValues getSeepageValues()
	{
		// Created on demand, and its unit system and flow/flow parameter ids are reset on every
		// call.
		if(_seepageValues == null)
		{
			_seepageValues = new PairedValues();
		}
		_seepageValues.setUnitSystem(getUnitSystem());
		_seepageValues.setParamXId(Parameter.PARAMID_FLOW);
		_seepageValues.setParamYId(Parameter.PARAMID_FLOW);
		return _seepageValues;
	}

	public void setSeepageValues(PairedValues values)
	{
		_seepageValues = values;
	}

	public int getSeepageType()
	{
		return _seepageType;
	}

	public boolean setSeepageType(int seepType)
	{
		// Values outside 0 to 2 are rejected with false and leave the mode unchanged.
		if(seepType < 0 || seepType > 2)
		{
			return false;
		}
		_seepageType = seepType;
		return true;
	}

	public WorldLine getLine()
	{
		return _line;
	}

	@Override
	public WorldPt getReferencePt()
	{
		return _referencePt;
	}

	public void setReferencePt(WorldPt refPt)
	{
		_referencePt = refPt;
	}

	public void setLine(WorldLine line)
	{
		// A null line is ignored; otherwise the line's first point becomes the reference point.
		if(line == null)
		{
			return;
		}
		_line = line;
		_referencePt = (WorldPt)_line.pts.elementAt(0);
	}

	@Override
	public RssNode getUpstreamNode()
	{
		return getTailNode();
	}

	@Override
	public RssNode getDownstreamNode()
	{
		return getReachNode();
	}

	@Override
	public List getDownstreamNodes(List vector)
	{
		if(vector == null)
		{
			vector = new ArrayList(1);
		}
		RssNode node = getDownstreamNode();
		if(node != null)
		{
			vector.add(node);
		}

		return vector;
	}

	public RssNode getReachNode()
	{
		// Needs the reach child; the result is that reach's downstream node.
		return getReachElement().getDownstreamNode();
	}

	void createDefaultElements(RssNode outflowNode)
	{
		// Rebuilds the fixed children: the reach goes in at index 0 with a NullRouting function
		// for all time steps, then a Junction tailwater at index 1. super.addChildElement is used
		// so the override does not add inflow and tail nodes.
		removeAllChildElements();
		//create reach
		TimeStepRoutingElement reach = _system.newTimeStepRoutingElement(false);
		reach.setName(_system.getKeyStringForObject(this) + "~Reach");
		Function f = FunctionFactory.create(reach, "NullRouting");
		reach.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(), f);
		super.addChildElement(reach);

		//create tailwater
		Element tw = _system.newElement(false);
		tw.setName(_system.getKeyStringForObject(this) + "~Tailwater");
		tw.setFunction(FunctionFactory.create(tw, "Junction"));
		super.addChildElement(tw);

		// A new node is made when none is given; it becomes port 0 of the tailwater and port 1 of
		// the reach, the same pairing addChildElement uses between an outlet and the tailwater.
		if(outflowNode == null)
		{
			outflowNode = _system.newNode();
		}
		tw.addNode(outflowNode, 0);
		reach.addNode(outflowNode, 1);
	}

	/**
	 * Converts an old-style reach element into a TimeStepRoutingElement, hooks the
	 * reach's nodes up to it and adds it at the position of the old reach.
	 */
	public void convertRoutingElement()
	{
		if(hasReach())
		{
			Element reach = getReachElement();
			// Only a reach that is not yet a TimeStepRoutingElement is replaced; its name,
			// function for all time steps, nodes and node directions carry over, and the new reach
			// is placed at the old reach's index.
			if(!(reach instanceof TimeStepRoutingElement))
			{
				//create new time step reach
				TimeStepRoutingElement tsReach = null;
				if(_system != null)
				{

					tsReach = _system.newTimeStepRoutingElement(false);
				}
				else
				{
					tsReach = new TimeStepRoutingElement();
				}
				tsReach.setName(reach.getName());
				tsReach.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(), reach.getFunction());
				//hookup nodes
				int nodeCount = reach.getNodeCount();
				for(int i = 0; i < nodeCount; i++)
				{
					RssNode n = reach.getNode(i);
					int idType = reach.getNodeDir(i);
					tsReach.addNode(n, idType);
				}
				//add new reach at the same location
				int count = getChildElementCount();
				for(int i = 0; i < count; i++)
				{
					Element e = getChildElementAt(i);
					if(e == reach)
					{
						addChildElementAt(tsReach, i);
					}
				}
			}
		}
	}

	@Override
	public void addNode(RssNode node, int portId)
	{
		// Null and already-present nodes are ignored, so repeated wiring adds no duplicates.
		if(node == null || _nodeVector.contains(node))
		{
			return;
		}
		super.addNode(node, portId);
		int count = _elemVector.size();
		if(count < 2)
		{
			return;
		}
		// A port 0 node is also given to the reach at index 0, once both fixed children exist, so
		// that it becomes the diversion's downstream node.
		if(portId == 0)
		{
			Element reachElement = _elemVector.elementAt(REACH_CHILD_ID);
			reachElement.addNode(node, portId);
		}
	}

	public RssNode getTailNode()
	{
		// Needs the tailwater child; with fewer than two children getTailwaterElement returns
		// null.
		Element tailwater = getTailwaterElement();
		return tailwater.getDownstreamNode();
	}

	@Override
	public void addChildElement(Element child)
	{
		if(child == null)
		{
			return;
		}
		super.addChildElement(child);
		// Needs a system and a ReservoirElement parent. Outlets other than outlet groups get a new
		// inflow node: port 0 of the storage element, port 1 of this element and of the child,
		// named after the child with "~IN".
		if(!(child instanceof OutletGroupElement))
		{
			RssNode inflow = _system.newNode();
			ReservoirElement resElem = (ReservoirElement)_parentElement;
			Element s = resElem.getStorageElement();
			s.addNode(inflow, 0);
			addNode(inflow, 1);
			child.addNode(inflow, 1);
			String name = _system.getKeyStringForObject(child);
			inflow.setName(name + "~" + "IN");
		}

		// Every added child also gets a new tail node, as its port 0 and as port 1 of the
		// tailwater at index 1.
		Element tailwater = _elemVector.elementAt(TAILWATER_CHILD_ID);
		RssNode tail = _system.newNode();
		child.addNode(tail, 0);
		tailwater.addNode(tail, 1);
	}

	@Override
	public void setActive(boolean isActive, boolean cascade)
	{
		// Same rule as the single-argument setActive: no outlets means inactive, and the reach is
		// turned off after the cascade when there is no downstream node.
		if(isActive && (!hasOutlets()))
		{
			isActive = false;
		}
		super.setActive(isActive, cascade);
		if(getDownstreamNode() == null)
		{
			getReachElement().setActive(false);
		}
	}

	public boolean hasOutlets()
	{
		// Counts as having outlets when any AdjustableFlow or Spillway child exists.
		if(hasElementsOfClass(AdjustableFlow.class))
		{
			return true;
		}
		if(hasElementsOfClass(Spillway.class))
		{
			return true;
		}
		return false;
	}

	public Color getLineColor()
	{
		return Color.black;
	}

	public int getInflowType()
	{
		return _inFlowType;
	}

	public void setInflowType(int inFlowType)
	{
		this._inFlowType = inFlowType;
	}

	@Override
	public Object getFieldObject(Field field)
	{
		try
		{
			// Reads this class's fields by reflection, and falls back to the base class when
			// access is refused.
			return field.get(this);
		}
		catch(IllegalAccessException e)
		{
			return super.getFieldObject(field);
		}
	}

	@Override
	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
			// An access failure or a value of the wrong type falls back to the base class setter.
			field.set(this, value);
			return true;
		}
		catch(IllegalAccessException e)
		{
			return super.setFieldObject(field, value);
		}
		catch(IllegalArgumentException e)
		{
			return super.setFieldObject(field, value);
		}
	}

	@Override
	public void outputReport(AlternativeInputReport report,org.jdom.Element parentNode)
	{
		parentNode.setAttribute("Name", getDisplayName());
		// if default pulse flows are not being used, output the pulse flow
		if (!getUseDefaultPulseFlow())
		{
			parentNode.setAttribute("PulseRouting", Double.toString(((ReservoirOutletElement) this).getPulseFlow()));
		}
		//tailwater		
		if (report.getTreeItems().get(AltInputReportEnums.RES_TAILWATER).isEnabled())
		{
			TailwaterElevation tailwater = getTailwaterElevation();
			if ( tailwater != null )
			{
				org.jdom.Element newNode = new org.jdom.Element("Tailwater");
				parentNode.addContent(newNode);
				tailwater.outputReport(report, newNode);	
			}
		}
		//forebay headloss							
		if (report.getTreeItems().get(AltInputReportEnums.RES_FOREBAY_HEADLOSS).isEnabled()&& hasForebayHeadLoss())
		{
			ForebayHeadLoss fhl = getForebayHeadLoss();
			if ( fhl != null )
			{
				org.jdom.Element newNode = new org.jdom.Element("ForebayHeadLoss");
				parentNode.addContent(newNode);
				fhl.outputReport(report, newNode);	
			}
		}
		
		//outlets
		Vector elements = getOutletElementList();
		for ( int count = 0; count < elements.size(); count++ )
		{
			Element element = (Element) elements.get(count);
			Function func = element.getFunction();
			// The power plant test stands apart from the pump, spillway and controlled outlet
			// chain, so a PowerPlantFlow that is neither a PumpFlow nor a Spillway can also be
			// written under Controlled_Outlet when that item is enabled.
			if(element.getFunction() instanceof PowerPlantFlow && report.getTreeItems().get(AltInputReportEnums.RES_POWER_PLANT).isEnabled())
			{
				org.jdom.Element newNode = new org.jdom.Element("Power_Plant");
				parentNode.addContent(newNode);
				((AdjustableFlow)(element.getFunction())).outputReport(report, newNode);
			}
			if(element.getFunction() instanceof PumpFlow && report.getTreeItems().get(AltInputReportEnums.RES_PUMP).isEnabled())
			{
				org.jdom.Element newNode = new org.jdom.Element("Pump");
				parentNode.addContent(newNode);
				((AdjustableFlow)(element.getFunction())).outputReport(report, newNode);
			}
			else if (element.getFunction() instanceof Spillway && report.getTreeItems().get(AltInputReportEnums.RES_UNCONTROLLED_OUTLET).isEnabled())
			{
				org.jdom.Element newNode = new org.jdom.Element("Spillway");
				parentNode.addContent(newNode);
				((Spillway)element.getFunction()).outputReport(report, newNode);
			}
			else if(report.getTreeItems().get(AltInputReportEnums.RES_CONTROLLED_OUTLET).isEnabled())
			{
				org.jdom.Element newNode = new org.jdom.Element("Controlled_Outlet");
				parentNode.addContent(newNode);
				((AdjustableFlow)(element.getFunction())).outputReport(report, newNode);
			}	
			// Each outlet's own forebay headloss is written whatever the report items say.
			if (element._forebayHeadLoss != null)
			{
				org.jdom.Element newNode = new org.jdom.Element("Forebay");
				parentNode.addContent(newNode);
				element._forebayHeadLoss.outputReport(report, newNode);	
			}			
		}
	}
	
}
