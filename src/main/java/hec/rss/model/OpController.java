package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intContainer;
import hec.io.AsciiSerializable;
import hec.model.IntToDoubleArrayContainer;
import hec.model.IntToDoubleContainer;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import rma.util.RMAConst;

/**
 * Decides the release of one release element of an operations element (a reservoir, one of its
 * dams, outlet groups or outlets, or a diversion) and hands it on to what it controls.
 * <p>
 * A controller of a single outlet controls one OpControllableElement; a controller of a composite
 * element controls one child controller for each child element that releases water. Each step the
 * operations element initializes the step, applies the physical limits, the overrides and the
 * rules of the active zone, lets the guide curve (or zone boundary) operation choose the release
 * inside the limits so found, and commits the decision, which is distributed down the tree by the
 * release allocation of the active operation set.
 * <p>
 * Rule ids are (controller index << 16) | rule index; negative ids name an objective
 * (OBJECTIVE_NAME[-id]) or a constraint (CNSTRNT_NAME[-id]).
 */
public class OpController extends RssTSLocationObject implements OpControllable, AsciiSerializable, Cloneable
{
	/** Names of the objectives a decision can come from when no rule sets it, by -id. */
	public static final String[] OBJECTIVE_NAME = {
		"", "Guide Curve", "Release Override", "Elevation Override", "Zone Boundary",
		"Maximum Capacity", "Minimum Capacity", "Max Rate of Increase", "Max Rate of Decrease",
		"Hindcast", "Uncontrolled", "Zone Operation", "Power Requirement", "System Maximum",
		"System Minimum" };

	/** Names of the constraints that can bound a decision, by -id. */
	public static final String[] CNSTRNT_NAME = {
		"", "Maximum Capacity", "Minimum Capacity", "Max Rate of Increase",
		"Max Rate of Decrease", "Guide Curve", "Rule Minimum", "Rule Maximum", "Rule Specified",
		"Release Override", "Uncontrolled", "Elevation Override", "Zone Boundary",
		"System Maximum", "System Minimum", "Power Plant", "Release Allocation",
		"Capacity Outage", "", "Capacity Override" };

	static final int OBJ_GUIDE_CURVE = -1;
	static final int OBJ_RELEASE_OVERRIDE = -2;
	static final int OBJ_ELEVATION_OVERRIDE = -3;
	static final int OBJ_ZONE_BOUNDARY = -4;
	static final int OBJ_MAX_CAPACITY = -5;
	static final int OBJ_MIN_CAPACITY = -6;
	static final int OBJ_MAX_ROI = -7;
	static final int OBJ_MAX_ROD = -8;
	static final int OBJ_HINDCAST = -9;

	static final int CON_MAX_CAPACITY = -1;
	static final int CON_MIN_CAPACITY = -2;
	static final int CON_ROI = -3;
	static final int CON_ROD = -4;
	static final int CON_RULE_MIN = -6;
	static final int CON_RULE_MAX = -7;
	static final int CON_RULE_SPEC = -8;
	static final int CON_RELEASE_OVERRIDE = -9;
	static final int CON_ELEVATION_OVERRIDE = -11;

	/** what this controller controls: one OpControllableElement or child OpControllers */
	Vector _controllableVec = new Vector();
	/** the rules of this controller keyed by an intContainer of the rule index */
	Hashtable _ruleTable = new Hashtable();
	int _nextRuleIndex = 1;
	int _releaseElementId = -1;
	/** how a decision is shared by the engine that solves all controllers together */
	int _distributionMethod = 0;
	/** limits on the rate of change of the controller's total release */
	AdjustableParameter _adjustableParameter = new AdjustableParameter();

	transient ElementOp elementOp;
	private transient Element releaseElement;
	/** the active operation set, which also gives the decision steps */
	transient OpSet _stepManager;
	/** the controllers the zone operations of the rules act on */
	transient Vector controlSet;
	transient Vector currentController;

	// per step decision state
	transient OpValue[] curOpValues, curMinOpValues, curMaxOpValues;
	transient OpValue[] largestMins, smallestMaxs;
	/** the operation as it stands (the same array as curOpValues) */
	transient OpValue[] o;
	/** the operation after the guide curve or zone operation */
	transient OpValue[] n;
	transient double[] curFlows, curMinFlows, curMaxFlows;
	transient int[] activeRuleIds, curMinRuleIds, curMaxRuleIds, opNumbers;
	transient double[] _releaseValues;
	transient int[] _limitingRuleIndex;
	transient doubleArrayContainer _minReleaseLimits, _maxReleaseLimits;
	private transient doubleArrayContainer releaseContainer, ruleIdContainer, zoneIdContainer,
		constraintIdContainer, gcReleaseContainer;
	private transient Hashtable releaseOverrides;
	private transient HindcastData hindcastData;

	// hotstart state, slot 0 holds the values to resume from
	transient int[] stateActiveRuleIds, stateCurMinRuleIds, stateCurMaxRuleIds;
	transient double[] stateCurFlows, stateCurMinFlows, stateCurMaxFlows;
	transient OpValue[] stateCurOpValues, stateCurMinOpValues, stateCurMaxOpValues;
	transient OpValue[] stateLargestMins, stateSmallestMaxs;
	private transient boolean stateRestored;

	private static final Map<Class, Boolean> evaluatesRule = new HashMap<Class, Boolean>();

	public OpController()
	{
		super();
	}

	public OpController(String name, int index)
	{
		super(name);
		setIndex(index);
	}

	// ------------------------------------------------------------
	//  structure
	// ------------------------------------------------------------

	public void setElementOp(ElementOp op)
	{
		elementOp = op;
		for (int i = 0; i < _controllableVec.size(); i++)
		{
			Object c = _controllableVec.get(i);
			if (c instanceof OpController)
				((OpController) c).setElementOp(op);
		}
	}

	public ElementOp getElementOp()
	{
		return elementOp;
	}

	public ReservoirOp getReservoirOp()
	{
		return (elementOp instanceof ReservoirOp) ? (ReservoirOp) elementOp : null;
	}

	@Override
	public RssSystem getSystem()
	{
		if (elementOp != null && elementOp.getOperationsElement() != null)
			return elementOp.getOperationsElement().getSystem();
		return (releaseElement != null) ? releaseElement.getSystem() : null;
	}

	public int getUnitSystem()
	{
		return elementOp.getUnitSystem();
	}

	public int getGmtOffset()
	{
		return elementOp.getGmtOffset();
	}

	public String getKeyStringForObject(Object obj)
	{
		return getSystem().getKeyStringForObject(obj);
	}

	public Object getObjectForKeyString(String keyString)
	{
		return getSystem().getObjectForKeyString(keyString);
	}

	public Element getReleaseElement()
	{
		if (releaseElement == null && _releaseElementId >= 0 && getSystem() != null)
			releaseElement = getSystem().getElement(_releaseElementId);
		return releaseElement;
	}

	@Override
	public void setReleaseElement(Element e)
	{
		releaseElement = e;
		_releaseElementId = (e == null) ? -1 : e.getIndex();
	}

	@Override
	public int getReleaseElementId()
	{
		return _releaseElementId;
	}

	@Override
	public void setReleaseElementId(int elemId)
	{
		_releaseElementId = elemId;
		releaseElement = null;
	}

	@Override
	public void setController(OpController opc)
	{
		// a child controller keeps its own rules; the owner is reached through the element op
	}

	/**
	 * Builds the controller tree below this controller for an element: an element that releases
	 * water by itself gets one OpControllableElement, any other element one child controller for
	 * each child element that releases water, kept when it already exists.
	 */
	public void updateControllerTree(Element e)
	{
		if (e == null)
			return;
		if (getReleaseElement() == null)
			setReleaseElement(e);
		Element rel = getReleaseElement();
		if (isReleaseFunction(rel))
		{
			OpControllableElement oce = null;
			for (int i = 0; i < _controllableVec.size(); i++)
			{
				Object c = _controllableVec.get(i);
				if (c instanceof OpControllableElement && ((OpControllableElement) c).getReleaseElementId() == rel.getIndex())
					oce = (OpControllableElement) c;
			}
			if (oce == null)
				oce = new OpControllableElement(this, rel);
			oce.setReleaseElement(rel);
			oce.setController(this);
			_controllableVec = new Vector();
			_controllableVec.add(oce);
			return;
		}
		Vector controllables = new Vector();
		for (int i = 0; i < e.getChildElementCount(); i++)
		{
			Element child = e.getChildElementAt(i);
			if (!releasesWater(child))
				continue;
			OpController cc = null;
			for (int j = 0; j < _controllableVec.size(); j++)
			{
				Object c = _controllableVec.get(j);
				if (c instanceof OpController && ((OpController) c).getReleaseElementId() == child.getIndex())
					cc = (OpController) c;
			}
			if (cc == null)
			{
				cc = (elementOp != null) ? elementOp.newController() : new OpController();
				cc.setName(child.getName());
				cc.setElementOp(elementOp);
			}
			cc.setReleaseElement(child);
			cc.updateControllerTree(child);
			controllables.add(cc);
		}
		_controllableVec = controllables;
	}

	private static boolean isReleaseFunction(Element e)
	{
		Function f = e.getFunction();
		return f instanceof AdjustableFlow || f instanceof ControlStructure || f instanceof AdjustableDiversion;
	}

	private static boolean releasesWater(Element e)
	{
		if (e == null)
			return false;
		if (isReleaseFunction(e))
			return true;
		for (int i = 0; i < e.getChildElementCount(); i++)
			if (releasesWater(e.getChildElementAt(i)))
				return true;
		return false;
	}

	private boolean isLeaf()
	{
		return _controllableVec.size() == 1 && _controllableVec.get(0) instanceof OpControllableElement;
	}

	/** Adds every controller below this one, depth first. */
	public Vector getChildControllers(Vector v)
	{
		return getChildControllers(v, true);
	}

	public Vector getChildControllers(Vector v, boolean recursive)
	{
		if (v == null)
			v = new Vector();
		for (int i = 0; i < _controllableVec.size(); i++)
		{
			Object c = _controllableVec.get(i);
			if (c instanceof OpController)
			{
				v.add(c);
				if (recursive)
					((OpController) c).getChildControllers(v, true);
			}
		}
		return v;
	}

	/** True when nothing below this controller can be adjusted. */
	public boolean isUncontrolled()
	{
		if (_controllableVec.isEmpty())
			return true;
		for (int i = 0; i < _controllableVec.size(); i++)
		{
			Object c = _controllableVec.get(i);
			if (c instanceof OpControllableElement && !((OpControllableElement) c).isUncontrolled())
				return false;
			if (c instanceof OpController && !((OpController) c).isUncontrolled())
				return false;
		}
		return true;
	}

	public void resetChildOwnership()
	{
		if (_tsrecordVector != null)
			for (int i = 0; i < _tsrecordVector.size(); i++)
				((TSRecordProxy) _tsrecordVector.get(i)).setParent(this);
		for (Enumeration e = _ruleTable.elements(); e.hasMoreElements();)
		{
			OpRule rule = (OpRule) e.nextElement();
			rule.setController(this);
			rule.resetChildOwnership();
		}
		for (int i = 0; i < _controllableVec.size(); i++)
		{
			Object c = _controllableVec.get(i);
			if (c instanceof OpControllableElement)
				((OpControllableElement) c).setController(this);
			else if (c instanceof OpController)
				((OpController) c).resetChildOwnership();
		}
	}

	public void setActiveOperations(OpSet opSet)
	{
		_stepManager = opSet;
		for (int i = 0; i < _controllableVec.size(); i++)
		{
			Object c = _controllableVec.get(i);
			if (c instanceof OpController)
				((OpController) c).setActiveOperations(opSet);
		}
	}

	// ------------------------------------------------------------
	//  rules
	// ------------------------------------------------------------

	public OpRule newRule(String ruleType, String name, int downstreamControlLocationID)
	{
		OpRule rule = OpRuleFactory.newRule(ruleType, name, downstreamControlLocationID);
		if (rule == null)
			return null;
		rule.setIndex(_nextRuleIndex++);
		rule.setController(this);
		_ruleTable.put(new intContainer(rule.getIndex()), rule);
		return rule;
	}

	public OpRule getRule(int index)
	{
		for (Enumeration e = _ruleTable.elements(); e.hasMoreElements();)
		{
			OpRule rule = (OpRule) e.nextElement();
			if (rule.getIndex() == index)
				return rule;
		}
		return null;
	}

	public OpRule getRule(String name)
	{
		if (name == null)
			return null;
		for (Enumeration e = _ruleTable.elements(); e.hasMoreElements();)
		{
			OpRule rule = (OpRule) e.nextElement();
			if (name.equalsIgnoreCase(rule.getName()))
				return rule;
		}
		return null;
	}

	/** Adds this controller's rules, in index order, to v. */
	public Vector getRules(Vector v)
	{
		if (v == null)
			v = new Vector();
		List<OpRule> rules = new ArrayList<OpRule>();
		for (Enumeration e = _ruleTable.elements(); e.hasMoreElements();)
			rules.add((OpRule) e.nextElement());
		rules.sort((a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
		v.addAll(rules);
		return v;
	}

	public void deleteRule(int index)
	{
		for (Enumeration e = _ruleTable.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			if (((OpRule) _ruleTable.get(key)).getIndex() == index)
			{
				_ruleTable.remove(key);
				return;
			}
		}
	}

	public DownstreamCntrlOpRule getDownstreamRuleForParent(int downstreamOpId, int parentRuleIndex)
	{
		Vector controllers = new Vector();
		controllers.add(this);
		getChildControllers(controllers);
		for (int i = 0; i < controllers.size(); i++)
		{
			Vector rules = ((OpController) controllers.get(i)).getRules(null);
			for (int j = 0; j < rules.size(); j++)
			{
				Object r = rules.get(j);
				if (r instanceof DownstreamCntrlOpRule
					&& ((DownstreamCntrlOpRule) r).getDownstreamControlLocationID() == downstreamOpId
					&& ((DownstreamCntrlOpRule) r).getParentRuleIndex() == parentRuleIndex)
					return (DownstreamCntrlOpRule) r;
			}
		}
		return null;
	}

	public SystemHydropowerOpRule getSystemHydropowerRuleForParent(int parentRuleIndex)
	{
		for (Enumeration e = _ruleTable.elements(); e.hasMoreElements();)
		{
			Object r = e.nextElement();
			if (r instanceof SystemHydropowerOpRule && ((SystemHydropowerOpRule) r).getParentRuleIndex() == parentRuleIndex)
				return (SystemHydropowerOpRule) r;
		}
		return null;
	}

	public TandemSysOpRule getTandemSysOpRuleForParent(int parentIndex)
	{
		Vector controllers = new Vector();
		controllers.add(this);
		getChildControllers(controllers);
		for (int i = 0; i < controllers.size(); i++)
		{
			Vector rules = ((OpController) controllers.get(i)).getRules(null);
			for (int j = 0; j < rules.size(); j++)
				if (rules.get(j) instanceof TandemSysOpRule && ((TandemSysOpRule) rules.get(j)).getParentIndex() == parentIndex)
					return (TandemSysOpRule) rules.get(j);
		}
		return null;
	}

	/**
	 * Rules of this controller linked to what they depend on: a downstream control rule to its
	 * control location, other rules to the reservoirs they read. With childControllers false the
	 * rules of the controllers below are included as well.
	 */
	public List getRuleConnectivityRefs(boolean thisControllerOnly)
	{
		List refs = new ArrayList();
		Vector controllers = new Vector();
		controllers.add(this);
		if (!thisControllerOnly)
			getChildControllers(controllers);
		RssSystem system = getSystem();
		for (int i = 0; i < controllers.size(); i++)
		{
			Vector rules = ((OpController) controllers.get(i)).getRules(null);
			for (int j = 0; j < rules.size(); j++)
			{
				OpRule rule = (OpRule) rules.get(j);
				if (rule instanceof DownstreamCntrlOpRule)
				{
					RssNode node = system.getNode(((DownstreamCntrlOpRule) rule).getDownstreamControlLocationID());
					if (node != null)
						refs.add(connectivityRef(rule, node, RuleConnectivityRef.DOWNSTREAM_NODE));
					continue;
				}
				List elements = new ArrayList();
				rule.getElementDependencies(elements);
				for (Object e : elements)
					if (e instanceof ReservoirElement)
						refs.add(connectivityRef(rule, e, RuleConnectivityRef.RESERVOIR_ELEMENT));
			}
		}
		return refs;
	}

	private static RuleConnectivityRef connectivityRef(Object rule, Object target, int type)
	{
		RuleConnectivityRef ref = new RuleConnectivityRef();
		ref.setConnectedObject(rule);
		ref.setConnectedReference(target);
		ref.setConnectivityType(type);
		return ref;
	}

	private static int ruleId(OpRule rule)
	{
		OpController c = rule.getController();
		return (((c == null) ? 0 : c.getIndex()) << 16) | rule.getIndex();
	}

	// ------------------------------------------------------------
	//  time series
	// ------------------------------------------------------------

	@Override
	public void updateTSProxyList()
	{
		int[] ids = { VID_OPCTRL_DECISION, VID_OPCTRL_RULEID, VID_OPCTRL_ZONEID, VID_OPCTRL_CONSTRAINTID,
			VID_OPCTRL_MAXLIMIT, VID_OPCTRL_MINLIMIT };
		for (int id : ids)
			if (getTSRecordProxy(id) == null)
				addTSRecordProxy(id);
		if (isTopController() && getTSRecordProxy(VID_RES_GCRELEASE) == null)
			addTSRecordProxy(VID_RES_GCRELEASE);
		for (int i = 0; i < _controllableVec.size(); i++)
			if (_controllableVec.get(i) instanceof OpController)
				((OpController) _controllableVec.get(i)).updateTSProxyList();
	}

	@Override
	public void clearTSProxyList()
	{
		super.clearTSProxyList();
		for (int i = 0; i < _controllableVec.size(); i++)
			if (_controllableVec.get(i) instanceof OpController)
				((OpController) _controllableVec.get(i)).clearTSProxyList();
	}

	/** The output records of this controller and those below it. */
	@Override
	public Vector getActiveTSRecordProxies(Vector list, int range)
	{
		list = super.getActiveTSRecordProxies(list, range);
		if (range != OUTPUT_DATA)
			return list;
		boolean saveGC = isTopController() && getSystem() != null && getSystem().getComputeOptions() != null
			&& getSystem().getComputeOptions().saveReleaseToGuideCurve();
		for (int i = 0; i < _tsrecordVector.size(); i++)
		{
			TSRecordProxy proxy = (TSRecordProxy) _tsrecordVector.get(i);
			if ((proxy.getVariableId() != VID_RES_GCRELEASE || saveGC) && !list.contains(proxy))
				list.add(proxy);
		}
		for (int i = 0; i < _controllableVec.size(); i++)
			if (_controllableVec.get(i) instanceof OpController)
				((OpController) _controllableVec.get(i)).getActiveTSRecordProxies(list, range);
		return list;
	}

	private boolean isTopController()
	{
		return elementOp != null && elementOp.getController() == this;
	}

	public doubleArrayContainer getReleaseTSContainer()
	{
		if (releaseContainer == null && _releaseValues != null)
			releaseContainer = new doubleArrayContainer(_releaseValues);
		return releaseContainer;
	}

	public double[] getReleaseArray()
	{
		return _releaseValues;
	}

	// ------------------------------------------------------------
	//  compute set up
	// ------------------------------------------------------------

	@Override
	public boolean initializeCompute(RunTimeWindow win)
	{
		if (getReleaseElement() == null)
			return false;
		int size = win.getNumSteps() + 1;
		curOpValues = newOpValues(size, 1);
		o = curOpValues;
		n = newOpValues(size, 1);
		curMinOpValues = newOpValues(size, 0);
		curMaxOpValues = newOpValues(size, 2);
		largestMins = newOpValues(size, 0);
		smallestMaxs = newOpValues(size, 2);
		curFlows = filled(size, Double.NEGATIVE_INFINITY);
		curMinFlows = filled(size, Double.NEGATIVE_INFINITY);
		curMaxFlows = filled(size, Double.NEGATIVE_INFINITY);
		activeRuleIds = ints(size);
		curMinRuleIds = ints(size);
		curMaxRuleIds = ints(size);
		opNumbers = ints(size);
		_limitingRuleIndex = ints(size);

		releaseContainer = container(VID_OPCTRL_DECISION, size);
		_releaseValues = releaseContainer.array;
		ruleIdContainer = container(VID_OPCTRL_RULEID, size);
		zoneIdContainer = container(VID_OPCTRL_ZONEID, size);
		constraintIdContainer = container(VID_OPCTRL_CONSTRAINTID, size);
		_maxReleaseLimits = container(VID_OPCTRL_MAXLIMIT, size);
		_minReleaseLimits = container(VID_OPCTRL_MINLIMIT, size);
		gcReleaseContainer = isTopController() ? container(VID_RES_GCRELEASE, size) : null;

		if (stateCurOpValues == null)
		{
			stateActiveRuleIds = new int[1];
			stateCurMinRuleIds = new int[1];
			stateCurMaxRuleIds = new int[1];
			stateCurFlows = new double[1];
			stateCurMinFlows = new double[1];
			stateCurMaxFlows = new double[1];
			stateCurOpValues = new OpValue[1];
			stateCurMinOpValues = new OpValue[1];
			stateCurMaxOpValues = new OpValue[1];
			stateLargestMins = new OpValue[1];
			stateSmallestMaxs = new OpValue[1];
		}
		else if (stateRestored)
		{
			applyRestoredState(win.getNumLookbackSteps());
		}

		// the known release of the steps before the forecast
		if (hindcastData != null && hindcastData.getType() == HindcastData.CONSTANT_TYPE_ID
			&& RMAConst.isValidValue(hindcastData.getValue()))
			Arrays.fill(_releaseValues, 0, Math.min(size, win.getNumLookbackSteps() + 1), hindcastData.getValue());

		releaseOverrides = null;
		RssSystem system = getSystem();
		if (system != null && system.getRssRun() != null && system.getRssRun().getReleaseOverrides() != null)
		{
			RssNode node = getReleaseElement().getDownstreamNode();
			TSRecordProxy proxy = (node == null) ? null : node.getTSRecordProxy(VID_NODE_FLOW);
			if (proxy != null)
				releaseOverrides = system.getRssRun().getReleaseOverrides().getReleaseValues(proxy.getName());
		}

		// The rules of this controller get the system and their series for the run (limit,
		// priority and the rule's own series).
		for (Enumeration e = _ruleTable.elements(); e.hasMoreElements();)
		{
			OpRule rule = (OpRule) e.nextElement();
			// a rule of another operation set of the reservoir has no series in this run
			if (_stepManager != null && !_stepManager.getRules(null).contains(rule))
				continue;
			rule.setSystem(system);
			rule.setController(this);
			if (!rule.initializeCompute())
			{
				if (system != null)
					system.printErrorMessage("OpController.initializeCompute: failed to initialize rule " + rule.getName()
						+ " of " + getName());
				return false;
			}
		}
		for (int i = 0; i < _controllableVec.size(); i++)
		{
			OpControllable c = (OpControllable) _controllableVec.get(i);
			c.setController(this);
			if (!c.initializeCompute(win))
				return false;
		}
		return true;
	}

	@Override
	public boolean initForPostProcessing(RunTimeWindow win)
	{
		return initializeCompute(win);
	}

	private doubleArrayContainer container(int id, int size)
	{
		doubleArrayContainer c = getTSContainer(id);
		if (c == null || c.array == null || c.array.length < size)
			c = new doubleArrayContainer(filled(size, Double.NEGATIVE_INFINITY));
		return c;
	}

	private static OpValue[] newOpValues(int size, int type)
	{
		OpValue[] values = new OpValue[size];
		for (int i = 0; i < size; i++)
		{
			values[i] = new OpValue();
			values[i].type = type;
		}
		return values;
	}

	private static double[] filled(int size, double value)
	{
		double[] a = new double[size];
		Arrays.fill(a, value);
		return a;
	}

	private static int[] ints(int size)
	{
		int[] a = new int[size];
		Arrays.fill(a, Integer.MIN_VALUE);
		return a;
	}

	public void applyHindcastData(HindcastData hd)
	{
		hindcastData = hd;
	}

	// ------------------------------------------------------------
	//  one step of decisions
	// ------------------------------------------------------------

	/** Starts the step: every limit and the operation are unset until the physical limits apply. */
	@Override
	public int initOperationStep(RunTimeStep rts, int pass)
	{
		int s = rts.step;
		curOpValues[s].init();
		curOpValues[s].type = 1;
		curMinOpValues[s].init(0, 0.0);
		curMinOpValues[s].ruleid = OBJ_MIN_CAPACITY;
		curMaxOpValues[s].init(2, Double.MAX_VALUE);
		curMaxOpValues[s].ruleid = OBJ_MAX_CAPACITY;
		largestMins[s].init(0, Double.NEGATIVE_INFINITY);
		smallestMaxs[s].init(2, Double.MAX_VALUE);
		n[s].init();
		activeRuleIds[s] = Integer.MIN_VALUE;
		opNumbers[s] = Integer.MIN_VALUE;
		for (int i = 0; i < _controllableVec.size(); i++)
			((OpControllable) _controllableVec.get(i)).initOperationStep(rts, pass);
		return 0;
	}

	public void setZone(RunTimeStep rts, StorageZone zone)
	{
		if (zone != null && zoneIdContainer != null)
			zoneIdContainer.array[rts.step] = zone.getIndex();
	}

	/**
	 * Finds the capacities of what this controller releases through, at the elevation the
	 * operations element expects, and makes them its limits.
	 */
	public void applyPhysicalLimits(RunTimeStep rts, boolean atBalanceElevation)
	{
		if (atBalanceElevation && elementOp != null && elementOp.getOperationsElement() != null
			&& elementOp.getOperationsElement().getStorageFunction() != null)
			elementOp.determinePhysicalLimits(this, rts);
		else
			distributePhysicalLimits(rts);
	}

	/** Applies the limits set when the step started, without looking for a new elevation. */
	public void applyPhysicalLimits32(RunTimeStep rts, boolean atBalanceElevation)
	{
		distributePhysicalLimits(rts);
	}

	public void loadControllerLimits(RunTimeStep rts)
	{
		distributePhysicalLimits(rts);
	}

	@Override
	public void recalcPhysicalLimitsInst(RunTimeStep rts, double elevation)
	{
		for (int i = 0; i < _controllableVec.size(); i++)
			((OpControllable) _controllableVec.get(i)).recalcPhysicalLimitsInst(rts, elevation);
	}

	@Override
	public void recalcPhysicalLimits(RunTimeStep rts, double[] storages, double[] elevations, int count)
	{
		for (int i = 0; i < _controllableVec.size(); i++)
			((OpControllable) _controllableVec.get(i)).recalcPhysicalLimits(rts, storages, elevations, count);
	}

	/**
	 * Sets the limits of this controller, and of those below it, from the capacities of what
	 * they release through: an outlet's parameter limits and rates of change, less any capacity
	 * outage, and for a composite the sum of its children; then this controller's own rates of
	 * change on its total release.
	 */
	public void distributePhysicalLimits(RunTimeStep rts)
	{
		int s = rts.step;
		double min = 0.0, max = 0.0;
		int minCon = CON_MIN_CAPACITY, maxCon = CON_MAX_CAPACITY;
		if (isLeaf())
		{
			AdjustableParameter p = ((OpControllableElement) _controllableVec.get(0)).getAdjustableParameter();
			if (p != null)
			{
				min = p.getMinValue();
				max = p.getMaxValue();
				// a diversion's flow is set by its rules, within the limits its parameter starts the step with
				boolean uncontrolled = ((OpControllableElement) _controllableVec.get(0)).isUncontrolled()
					&& !(p.getFunction() instanceof AdjustableDiversion);
				if (uncontrolled)
				{
					min = max;
					minCon = maxCon = -10;
				}
				else
				{
					double roi = p.getMaxByIROC(rts);
					if (RMAConst.isValidValue(roi) && roi < max)
					{
						max = roi;
						maxCon = CON_ROI;
					}
					double rod = p.getMinByDROC(rts);
					if (RMAConst.isValidValue(rod) && rod > min)
					{
						min = Math.min(rod, max);
						minCon = CON_ROD;
					}
				}
				if (_stepManager != null && getReleaseElement() != null)
				{
					OpValue cap = new OpValue(2, max, 0f);
					cap.constraintid = maxCon;
					_stepManager.getCapacityOutageOrOverride(getReleaseElement(), s, cap);
					max = cap.value;
					maxCon = cap.constraintid;
					if (min > max)
						min = max;
				}
			}
		}
		else
		{
			for (int i = 0; i < _controllableVec.size(); i++)
			{
				Object c = _controllableVec.get(i);
				if (c instanceof OpController)
				{
					OpController cc = (OpController) c;
					cc.distributePhysicalLimits(rts);
					min += cc.curMinOpValues[s].value;
					max += cc.curMaxOpValues[s].value;
				}
			}
		}
		if (!isLeaf() && s > 0 && RMAConst.isValidValue(_releaseValues[s - 1]))
		{
			double hours = rts.getTimeStepSeconds() / 3600.0;
			double roi = _adjustableParameter.getMaxRateOfIncrease();
			double rod = _adjustableParameter.getMaxRateOfDecrease();
			if (roi != Double.NEGATIVE_INFINITY && _releaseValues[s - 1] + roi * hours < max)
			{
				max = Math.max(min, _releaseValues[s - 1] + roi * hours);
				maxCon = CON_ROI;
			}
			if (rod != Double.NEGATIVE_INFINITY && _releaseValues[s - 1] - rod * hours > min)
			{
				min = Math.min(max, _releaseValues[s - 1] - rod * hours);
				minCon = CON_ROD;
			}
		}
		setLimit(curMinOpValues[s], min, OBJ_MIN_CAPACITY, minCon);
		setLimit(curMaxOpValues[s], max, OBJ_MAX_CAPACITY, maxCon);
		curMinFlows[s] = min;
		curMaxFlows[s] = max;
		OpValue op = curOpValues[s];
		if (!RMAConst.isValidValue(op.value))
			op.constrainBy(curMinOpValues[s]);
		clampOperation(s);
	}

	private static void setLimit(OpValue v, double value, int ruleId, int constraintId)
	{
		v.value = value;
		v.ruleid = ruleId;
		v.constraintid = constraintId;
	}

	/** Keeps the operation of a step within its limits, taking the bound it runs into. */
	private void clampOperation(int s)
	{
		OpValue op = curOpValues[s];
		if (op.value < curMinOpValues[s].value)
			op.constrainBy(curMinOpValues[s]);
		else if (op.value > curMaxOpValues[s].value)
			op.constrainBy(curMaxOpValues[s]);
		op.type = 1;
	}

	/** A release given for this step overrides the limits and every rule. */
	public void applyReleaseOverrides(RunTimeStep rts)
	{
		for (int i = 0; i < _controllableVec.size(); i++)
			if (_controllableVec.get(i) instanceof OpController)
				((OpController) _controllableVec.get(i)).applyReleaseOverrides(rts);
		if (!isLeaf() && !_controllableVec.isEmpty())
			sumChildLimits(rts.step);
		Double value = overrideValue(releaseOverrides, rts);
		if (value != null)
			fix(rts.step, value.doubleValue(), OBJ_RELEASE_OVERRIDE, CON_RELEASE_OVERRIDE);
	}

	private void sumChildLimits(int s)
	{
		double min = 0.0, max = 0.0;
		for (int i = 0; i < _controllableVec.size(); i++)
		{
			Object c = _controllableVec.get(i);
			if (c instanceof OpController)
			{
				min += ((OpController) c).curMinOpValues[s].value;
				max += ((OpController) c).curMaxOpValues[s].value;
			}
		}
		curMinOpValues[s].value = Math.max(curMinOpValues[s].value, min);
		curMaxOpValues[s].value = Math.min(curMaxOpValues[s].value, max);
		if (curMinOpValues[s].value > curMaxOpValues[s].value)
			curMinOpValues[s].value = curMaxOpValues[s].value;
		clampOperation(s);
	}

	private static Double overrideValue(Hashtable values, RunTimeStep rts)
	{
		if (values == null)
			return null;
		Object v = values.get(Integer.valueOf(rts.valueMinutes()));
		if (v instanceof Double && ((Double) v).doubleValue() != Double.NEGATIVE_INFINITY)
			return (Double) v;
		return null;
	}

	/** Sets the release of a step, held within what the outlets can pass. */
	private void fix(int s, double value, int ruleId, int constraintId)
	{
		double v = Math.max(Math.min(value, curMaxOpValues[s].value), curMinOpValues[s].value);
		setLimit(curMinOpValues[s], v, ruleId, constraintId);
		setLimit(curMaxOpValues[s], v, ruleId, constraintId);
		curOpValues[s].init(1, v, 0f, ruleId, constraintId);
		activeRuleIds[s] = ruleId;
	}

	/** An elevation given for the end of this step sets the release that reaches it. */
	public void applyElevationOverrides(RunTimeStep rts, Hashtable elevationOverrides)
	{
		Double elev = overrideValue(elevationOverrides, rts);
		if (elev == null)
			return;
		Storage storage = elementOp.getOperationsElement().getStorageFunction();
		double flow = flowToStorage(rts, storage, storage.elevationToStorage(elev.doubleValue()), null, null);
		if (RMAConst.isValidValue(flow))
			fix(rts.step, flow, OBJ_ELEVATION_OVERRIDE, CON_ELEVATION_OVERRIDE);
	}

	/**
	 * Applies the limit of a rule to the limits of the controller it belongs to, this one or one
	 * below it. Rules come in priority order, so a rule only moves a limit within the range the
	 * rules before it left: a minimum never rises above the maximum, a maximum never drops below
	 * the minimum.
	 */
	public void applyRuleLimits2(RunTimeStep rts, OpRule rule, int pass)
	{
		OpValue v = evaluate(rts, rule, pass);
		if (v == null || !RMAConst.isValidValue(v.value) || v.value == -Float.MAX_VALUE)
			return;
		applyLimit(rts.step, v, ruleId(rule), rule.getController(), Double.NEGATIVE_INFINITY, Double.MAX_VALUE);
	}

	/**
	 * Applies a limit to the controller c where it is this one or below it, else to this one. On
	 * the way down the limit keeps within the room each controller above leaves a child: its own
	 * limits less what the other children must or can release. On the way back each controller
	 * takes the sum of its children's limits again.
	 */
	private void applyLimit(int s, OpValue v, int ruleId, OpController c, double roomMin, double roomMax)
	{
		for (Object o : getChildControllers(null, false))
		{
			OpController child = (OpController) o;
			if (c == this || (child != c && !child.getChildControllers(null).contains(c)))
				continue;
			double otherMin = 0.0, otherMax = 0.0;
			for (Object other : getChildControllers(null, false))
				if (other != child)
				{
					otherMin += ((OpController) other).curMinOpValues[s].value;
					otherMax += ((OpController) other).curMaxOpValues[s].value;
				}
			double min = curMinOpValues[s].value, max = curMaxOpValues[s].value;
			child.applyLimit(s, v, ruleId, c, Math.max(roomMin, min) - otherMax, Math.min(roomMax, max) - otherMin);
			sumChildLimits(s);
			// a limit the rule moved here is the rule's
			if (curMinOpValues[s].value > min)
				curMinOpValues[s].init(0, curMinOpValues[s].value, v.priority, curMinRuleIds[s] = ruleId, CON_RULE_MIN);
			if (curMaxOpValues[s].value < max)
				curMaxOpValues[s].init(2, curMaxOpValues[s].value, v.priority, curMaxRuleIds[s] = ruleId, CON_RULE_MAX);
			return;
		}
		if (v.type != 2)
			v.value = Math.min(v.value, roomMax);
		if (v.type != 0)
			v.value = Math.max(v.value, roomMin);
		applyLimit(s, v, ruleId);
	}

	/**
	 * Applies a power rule to the controller it belongs to: the release it asks for is bounded by
	 * what the power plants below that controller pass.
	 */
	public void applyPowerRuleLimits(RunTimeStep rts, OpRule rule, int pass)
	{
		OpValue v = evaluate(rts, rule, pass);
		if (v == null || !RMAConst.isValidValue(v.value))
			return;
		double plantCapacity = 0.0;
		boolean hasPlant = false;
		for (OpController leaf : (rule.getController() == null ? this : rule.getController()).leafControllers())
		{
			Function f = leaf.getReleaseElement().getFunction();
			if (f instanceof AdjustableFlow && ((AdjustableFlow) f).hasPowerPlant())
			{
				hasPlant = true;
				plantCapacity += leaf.curMaxOpValues[rts.step].value;
			}
		}
		if (hasPlant && v.type == 0 && v.value > plantCapacity)
			v.value = plantCapacity;
		applyLimit(rts.step, v, ruleId(rule), rule.getController(), Double.NEGATIVE_INFINITY, Double.MAX_VALUE);
	}

	private void applyLimit(int s, OpValue v, int ruleId)
	{
		OpValue min = curMinOpValues[s], max = curMaxOpValues[s];
		if (v.type == 0)
		{
			if (v.value > largestMins[s].value)
				largestMins[s].init(0, v.value, v.priority, ruleId, CON_RULE_MIN);
			if (v.value > min.value)
			{
				min.init(0, Math.min(v.value, max.value), v.priority, ruleId, v.value > max.value ? max.constraintid : CON_RULE_MIN);
				curMinRuleIds[s] = ruleId;
			}
		}
		else if (v.type == 2)
		{
			if (v.value < smallestMaxs[s].value)
				smallestMaxs[s].init(2, v.value, v.priority, ruleId, CON_RULE_MAX);
			if (v.value < max.value)
			{
				max.init(2, Math.max(v.value, min.value), v.priority, ruleId, v.value < min.value ? min.constraintid : CON_RULE_MAX);
				curMaxRuleIds[s] = ruleId;
			}
		}
		else
		{
			double value = Math.max(Math.min(v.value, max.value), min.value);
			min.init(0, value, v.priority, ruleId, CON_RULE_SPEC);
			max.init(2, value, v.priority, ruleId, CON_RULE_SPEC);
			curMinRuleIds[s] = curMaxRuleIds[s] = ruleId;
		}
		activeRuleIds[s] = ruleId;
		clampOperation(s);
	}

	/**
	 * The limit of a rule for a step: from evaluateRule when the rule's class computes it in a form
	 * this call reaches (two or three arguments), otherwise from the limit series its
	 * evaluateLimits fills.
	 */
	private OpValue evaluate(RunTimeStep rts, OpRule rule, int pass)
	{
		if (computesInEvaluateRule(rule.getClass()))
		{
			Storage storage = (elementOp == null || elementOp.getOperationsElement() == null) ? null
				: elementOp.getOperationsElement().getStorageFunction();
			double inflow = (storage == null) ? 0.0 : storage.getNetInflow(rts);
			return rule.evaluateRule(rts, inflow, pass);
		}
		rule.evaluateLimits(rts, pass);
		OpValue v = rule.getOpValue(rts);
		if (v == null && rule.limitSeries != null && rule.getRuleLimitType() != OpRule.RULETYPE_FREE)
		{
			int type = rule.getRuleLimitType();
			v = new OpValue(type == OpRule.RULETYPE_DEMAND ? OpRule.RULETYPE_MIN : type, rule.limitSeries.array[rts.step], 0f);
		}
		return v;
	}

	private static synchronized boolean computesInEvaluateRule(Class c)
	{
		Boolean b = evaluatesRule.get(c);
		if (b == null)
		{
			b = Boolean.FALSE;
			for (Class k = c; k != null && k != OpRule.class && !b; k = k.getSuperclass())
				for (java.lang.reflect.Method m : k.getDeclaredMethods())
					if (m.getName().equals("evaluateRule") && m.getParameterCount() <= 3)
						b = Boolean.TRUE;
			evaluatesRule.put(c, b);
		}
		return b;
	}

	/**
	 * The guide curve operation: the release that brings the reservoir to its guide curve (or
	 * inactive) zone by the end of the step, within the limits the rules left.
	 */
	public void computeGCOperationStep(RunTimeStep rts, List activeRules)
	{
		int s = rts.step;
		double gc = guideCurveRelease(rts);
		if (RMAConst.isValidValue(gc))
		{
			curOpValues[s].init(1, gc, 0f, OBJ_GUIDE_CURVE, Integer.MIN_VALUE);
			clampOperation(s);
		}
		n[s].init(curOpValues[s]);
	}

	public void saveReleaseToGuideCurve(RunTimeStep rts)
	{
		guideCurveRelease(rts);
	}

	private double guideCurveRelease(RunTimeStep rts)
	{
		if (_stepManager == null)
			return Double.NEGATIVE_INFINITY;
		StorageZone zone = _stepManager.getGuideCurveZone();
		if (zone == null)
			zone = _stepManager.getInactiveZone();
		double flow = getFlowObjectiveToZoneElev(zone, currentController, rts, null, null, Double.NEGATIVE_INFINITY);
		if (gcReleaseContainer != null)
			gcReleaseContainer.array[rts.step] = flow;
		return flow;
	}

	/**
	 * The release that takes the reservoir from its previous storage to the storage of a zone's
	 * elevation at the end of the step. The net inflow and previous storage may be given; a null
	 * array takes them from the pool. Returns defaultValue when there is no pool or zone.
	 */
	public double getFlowObjectiveToZoneElev(StorageZone zone, Vector controllers, RunTimeStep rts,
		double[] netInflow, double[] previousStorage, double defaultValue)
	{
		if (zone == null || elementOp == null || elementOp.getOperationsElement() == null)
			return defaultValue;
		Storage storage = elementOp.getOperationsElement().getStorageFunction();
		if (storage == null)
			return defaultValue;
		double elev = zone.getElevation(rts);
		if (!RMAConst.isValidValue(elev))
			return defaultValue;
		double flow = flowToStorage(rts, storage, storage.elevationToStorage(elev), netInflow, previousStorage);
		return RMAConst.isValidValue(flow) ? flow : defaultValue;
	}

	private static double flowToStorage(RunTimeStep rts, Storage storage, double target, double[] netInflow, double[] previousStorage)
	{
		double inflow = (netInflow != null) ? netInflow[0] : storage.getNetInflow(rts);
		double prev = (previousStorage != null) ? previousStorage[0] : storage.getPreviousStorage(rts);
		if (!RMAConst.isValidValue(inflow) || !RMAConst.isValidValue(prev) || !RMAConst.isValidValue(target))
			return Double.NEGATIVE_INFINITY;
		return inflow + (prev - target) * Storage.DSDT_TO_Q / rts.getTimeStepSeconds();
	}

	/** The zone boundary operation: the release that keeps the reservoir at a zone's elevation. */
	public double applyZoneOperation(RunTimeStep rts, StorageZone zone)
	{
		double op = getFlowObjectiveToZoneElev(zone, controlSet, rts, null, null, Double.NEGATIVE_INFINITY);
		if (RMAConst.isValidValue(op))
		{
			curOpValues[rts.step].init(1, op, 0f, OBJ_ZONE_BOUNDARY, Integer.MIN_VALUE);
			clampOperation(rts.step);
		}
		return op;
	}

	public void computeZoneOperationStep(RunTimeStep rts, StorageZone zone, double op)
	{
		int s = rts.step;
		if (RMAConst.isValidValue(op))
		{
			curOpValues[s].init(1, op, 0f, OBJ_ZONE_BOUNDARY, Integer.MIN_VALUE);
			clampOperation(s);
		}
		n[s].init(curOpValues[s]);
	}

	// ------------------------------------------------------------
	//  decision
	// ------------------------------------------------------------

	/**
	 * Commits the decision of a step for it and the decision steps that follow: records it,
	 * distributes it to what this controller controls and sets their release.
	 */
	public void commitOperation(RunTimeStep rts, int numDecisionSteps)
	{
		int s = rts.step;
		clampOperation(s);
		OpValue op = curOpValues[s];
		if (!RMAConst.isValidValue(op.value))
			op.constrainBy(curMinOpValues[s]);
		int steps = Math.max(1, numDecisionSteps);
		int last = Math.min(s + steps - 1, _releaseValues.length - 1);
		for (int t = s; t <= last; t++)
		{
			_releaseValues[t] = op.value;
			_limitingRuleIndex[t] = op.ruleid;
			ruleIdContainer.array[t] = op.ruleid;
			constraintIdContainer.array[t] = op.constraintid;
			_minReleaseLimits.array[t] = curMinOpValues[s].value;
			_maxReleaseLimits.array[t] = curMaxOpValues[s].value;
			curFlows[t] = op.value;
		}
		distributeRelease(rts, op);
		for (int i = 0; i < _controllableVec.size(); i++)
		{
			Object c = _controllableVec.get(i);
			if (c instanceof OpController)
				((OpController) c).commitOperation(rts, numDecisionSteps);
			else
				((OpControllableElement) c).commitOperation(op.value, rts, steps);
		}
	}

	public void setRuleId(RunTimeStep rts, int ruleId)
	{
		curOpValues[rts.step].ruleid = ruleId;
		activeRuleIds[rts.step] = ruleId;
	}

	/**
	 * Shares a release among the controllers below by the release allocation of the active
	 * operation set for this controller: sequential fills them one after another in the order
	 * given, balanced in proportion to their weights, stepped stage by stage up to the percent of
	 * capacity each stage allows. Each gets at least its minimum and at most its maximum; what is
	 * left over goes to the rest in order.
	 */
	public void distributeRelease(RunTimeStep rts, OpValue value)
	{
		int s = rts.step;
		curOpValues[s].init(value);
		List<OpController> children = new ArrayList<OpController>();
		for (int i = 0; i < _controllableVec.size(); i++)
			if (_controllableVec.get(i) instanceof OpController)
				children.add((OpController) _controllableVec.get(i));
		if (children.isEmpty())
			return;
		ReleaseAllocation allocation = activeAllocation(rts);
		List order = (allocation == null) ? null : allocation.getAllocationList();
		int type = (allocation == null) ? ReleaseAllocation.SEQUENTIAL_RELEASE : allocation.getAllocationType();
		List<OpController> ordered = new ArrayList<OpController>();
		double[] weights = new double[children.size()];
		Vector steps = new Vector();
		if (order != null)
			for (Object entry : order)
			{
				int index = (entry instanceof intContainer) ? ((intContainer) entry).value
					: (entry instanceof IntToDoubleContainer) ? ((IntToDoubleContainer) entry).intValue
					: (entry instanceof IntToDoubleArrayContainer) ? ((IntToDoubleArrayContainer) entry).intValue : Integer.MIN_VALUE;
				for (OpController c : children)
					if (c.getIndex() == index && !ordered.contains(c))
					{
						ordered.add(c);
						if (entry instanceof IntToDoubleContainer)
							weights[children.indexOf(c)] = ((IntToDoubleContainer) entry).doubleValue;
						if (entry instanceof IntToDoubleArrayContainer)
							steps.add(entry);
					}
			}
		for (OpController c : children)
			if (!ordered.contains(c))
				ordered.add(c);

		double[] share = new double[ordered.size()];
		double remaining = value.value;
		for (int i = 0; i < share.length; i++)
		{
			share[i] = ordered.get(i).curMinOpValues[s].value;
			remaining -= share[i];
		}
		if (type == ReleaseAllocation.BALANCED_RELEASE && remaining > 0.0)
		{
			double total = 0.0;
			for (double w : weights)
				total += w;
			if (total > 0.0)
			{
				double toShare = remaining;
				for (int i = 0; i < share.length; i++)
				{
					double w = weights[children.indexOf(ordered.get(i))];
					double add = Math.min(toShare * w / total, room(ordered.get(i), s, share[i]));
					share[i] += add;
					remaining -= add;
				}
			}
		}
		else if (type == ReleaseAllocation.STEPPED_RELEASE && remaining > 0.0)
		{
			int stages = 0;
			for (Object st : steps)
				stages = Math.max(stages, ((IntToDoubleArrayContainer) st).doubleVector.size());
			for (int stage = 0; stage < stages && remaining > 0.0; stage++)
				for (Object st : steps)
				{
					IntToDoubleArrayContainer sc = (IntToDoubleArrayContainer) st;
					if (stage >= sc.doubleVector.size())
						continue;
					for (int i = 0; i < share.length; i++)
						if (ordered.get(i).getIndex() == sc.intValue)
						{
							double target = ordered.get(i).curMaxOpValues[s].value * sc.doubleVector.get(stage) / 100.0;
							double add = Math.max(0.0, Math.min(Math.min(target - share[i], room(ordered.get(i), s, share[i])), remaining));
							share[i] += add;
							remaining -= add;
						}
				}
		}
		for (int i = 0; i < share.length && remaining > 0.0; i++)
		{
			double add = Math.min(remaining, room(ordered.get(i), s, share[i]));
			share[i] += add;
			remaining -= add;
		}
		for (int i = 0; i < share.length; i++)
		{
			OpValue childValue = new OpValue(value);
			childValue.value = share[i];
			// a share held at the child's own rule minimum is that rule's; a share at the child's
			// own maximum is that maximum's, whatever set it (a rule, or the capacity)
			OpValue min = ordered.get(i).curMinOpValues[s], max = ordered.get(i).curMaxOpValues[s];
			if (share[i] == min.value && min.ruleid >= 0)
				childValue.constrainBy(min);
			else if (share[i] == max.value)
				childValue.constrainBy(max);
			ordered.get(i).distributeRelease(rts, childValue);
		}
	}

	private static double room(OpController c, int s, double share)
	{
		return Math.max(0.0, c.curMaxOpValues[s].value - share);
	}

	private ReleaseAllocation activeAllocation(RunTimeStep rts)
	{
		if (_stepManager == null || _stepManager.getReleaseAllocationObject() == null)
			return null;
		ReleaseAllocationSet set = _stepManager.getReleaseAllocationObject().getActiveReleaseAllocationSet(rts);
		return (set == null) ? null : set.getReleaseAllocation(getIndex());
	}

	private List<OpController> leafControllers()
	{
		List<OpController> leaves = new ArrayList<OpController>();
		if (isLeaf())
			leaves.add(this);
		for (int i = 0; i < _controllableVec.size(); i++)
			if (_controllableVec.get(i) instanceof OpController)
				leaves.addAll(((OpController) _controllableVec.get(i)).leafControllers());
		return leaves;
	}

	/** The release, as distributed, through the outlets with power plants. */
	public double getCurLimitPowerFlow(RunTimeStep rts, int limitType)
	{
		double flow = 0.0;
		for (OpController leaf : leafControllers())
		{
			Function f = leaf.getReleaseElement().getFunction();
			if (f instanceof AdjustableFlow && ((AdjustableFlow) f).hasPowerPlant())
				flow += leaf.curOpValues[rts.step].value;
		}
		return flow;
	}

	public List<PowerPlant> getPowerPlantList(boolean includePumps)
	{
		List<PowerPlant> plants = new ArrayList<PowerPlant>();
		for (OpController leaf : leafControllers())
		{
			Function f = leaf.getReleaseElement().getFunction();
			if (f instanceof AdjustableFlow && ((AdjustableFlow) f).hasPowerPlant()
				&& (includePumps || !(f instanceof PumpFlow)))
				plants.add(((AdjustableFlow) f).getPowerPlant());
		}
		return plants;
	}

	/** The release through the power plants that generates the given power, plant by plant. */
	public double getElementReleaseForPower(RunTimeStep rts, double power)
	{
		double release = 0.0;
		double remaining = power;
		for (PowerPlant plant : getPowerPlantList(false))
		{
			if (remaining <= 0.0)
				break;
			double elev = plant.getPoolElevation(rts);
			double tw = plant.getTailwaterElevation(rts);
			double part = Math.min(remaining, plant.calculateAvailablePowerCapacity(elev, tw));
			double q = plant.getRequiredRelease(part, elev, tw);
			if (RMAConst.isValidValue(q))
				release += q;
			remaining -= part;
		}
		return release;
	}

	// ------------------------------------------------------------
	//  current values
	// ------------------------------------------------------------

	public OpValue getCurrentOpValue(RunTimeStep rts)
	{
		return curOpValues[rts.step];
	}

	public OpValue getCurOpValue(RunTimeStep rts)
	{
		return curOpValues[rts.step];
	}

	public OpValue getCurMinOpValue(RunTimeStep rts)
	{
		return curMinOpValues[rts.step];
	}

	public OpValue getCurMaxOpValue(RunTimeStep rts)
	{
		return curMaxOpValues[rts.step];
	}

	public void setCurrentOpValue(double value, int ruleId, int constraintId, RunTimeStep rts)
	{
		curOpValues[rts.step].init(1, value, 0f, ruleId, constraintId);
	}

	public void setCurMinOpValue(double value, int ruleId, int constraintId, RunTimeStep rts)
	{
		curMinOpValues[rts.step].init(0, value, 0f, ruleId, constraintId);
	}

	public void setCurMaxOpValue(double value, int ruleId, int constraintId, RunTimeStep rts)
	{
		curMaxOpValues[rts.step].init(2, value, 0f, ruleId, constraintId);
	}

	/** The current minimum (limitType 0) or maximum (otherwise) of a step. */
	public double getEstimatedCurLimit(int limitType, RunTimeStep rts)
	{
		return (limitType == 0) ? curMinOpValues[rts.step].value : curMaxOpValues[rts.step].value;
	}

	public double getMinReleaseVol(RunTimeStep rts)
	{
		return curMinOpValues[rts.step].value * rts.getTimeStepSeconds() / Storage.DSDT_TO_Q;
	}

	public double getMaxReleaseVol(RunTimeStep rts)
	{
		return curMaxOpValues[rts.step].value * rts.getTimeStepSeconds() / Storage.DSDT_TO_Q;
	}

	// ------------------------------------------------------------
	//  OpControllable, for a controller controlled by another
	// ------------------------------------------------------------

	@Override
	public AdjustableParameter getAdjustableParameter()
	{
		return _adjustableParameter;
	}

	@Override
	public double setParameterValue(double val, RunTimeStep step)
	{
		double v = Math.max(Math.min(val, curMaxOpValues[step.step].value), curMinOpValues[step.step].value);
		curOpValues[step.step].value = v;
		return v;
	}

	@Override
	public double getCurrentParameterValue()
	{
		double sum = 0.0;
		for (int i = 0; i < _controllableVec.size(); i++)
			sum += ((OpControllable) _controllableVec.get(i)).getCurrentParameterValue();
		return sum;
	}

	@Override
	public double getPreviousParameterValue(RunTimeStep step)
	{
		if (_releaseValues != null && step.step > 0 && RMAConst.isValidValue(_releaseValues[step.step - 1]))
			return _releaseValues[step.step - 1];
		double sum = 0.0;
		for (int i = 0; i < _controllableVec.size(); i++)
			sum += ((OpControllable) _controllableVec.get(i)).getPreviousParameterValue(step);
		return sum;
	}

	@Override
	public double getFlowForPrevGateHeight(RunTimeStep step, double elevation)
	{
		double flow = 0.0;
		for (int i = 0; i < _controllableVec.size(); i++)
			flow += ((OpControllable) _controllableVec.get(i)).getFlowForPrevGateHeight(step, elevation);
		return flow;
	}

	@Override
	public double getInstFlowCap(RunTimeStep step, double elevation, double[] capacities, double[] releases)
	{
		double cap = 0.0;
		for (int i = 0; i < _controllableVec.size(); i++)
			cap += ((OpControllable) _controllableVec.get(i)).getInstFlowCap(step, elevation, capacities, releases);
		return cap;
	}

	/** The sum of the rates of increase of what this controller controls, per hour. */
	@Override
	public double getIncrROCLimit(RunTimeStep step, double[] previousVal, double[] released, double prevStateValue,
		List nullStateReasons)
	{
		return sumROC(step, previousVal, released, prevStateValue, nullStateReasons, true);
	}

	@Override
	public double getDecrROCLimit(RunTimeStep step, double[] previousVal, double[] released, double prevStateValue,
		List nullStateReasons)
	{
		return sumROC(step, previousVal, released, prevStateValue, nullStateReasons, false);
	}

	private double sumROC(RunTimeStep step, double[] previousVal, double[] released, double prevStateValue,
		List reasons, boolean increase)
	{
		double sum = 0.0, previous = 0.0, rel = 0.0;
		double[] p = new double[1], r = new double[1];
		for (int i = 0; i < _controllableVec.size(); i++)
		{
			OpControllable c = (OpControllable) _controllableVec.get(i);
			double roc = increase ? c.getIncrROCLimit(step, p, r, prevStateValue, reasons)
				: c.getDecrROCLimit(step, p, r, prevStateValue, reasons);
			if (RMAConst.isValidValue(roc))
				sum += roc;
			if (RMAConst.isValidValue(p[0]))
				previous += p[0];
			rel += r[0];
		}
		previousVal[0] = previous;
		released[0] = rel;
		return sum;
	}

	// ------------------------------------------------------------
	//  state
	// ------------------------------------------------------------

	public void saveFunctionState(int index)
	{
		for (Enumeration e = _ruleTable.elements(); e.hasMoreElements();)
			((OpRule) e.nextElement()).saveFunctionState(index);
		for (int i = 0; i < _controllableVec.size(); i++)
			if (_controllableVec.get(i) instanceof OpController)
				((OpController) _controllableVec.get(i)).saveFunctionState(index);
	}

	public void restoreFunctionState(int index)
	{
		for (Enumeration e = _ruleTable.elements(); e.hasMoreElements();)
			((OpRule) e.nextElement()).restoreFunctionState(index);
		for (int i = 0; i < _controllableVec.size(); i++)
			if (_controllableVec.get(i) instanceof OpController)
				((OpController) _controllableVec.get(i)).restoreFunctionState(index);
	}

	public void saveHotstartState(HotstartState state, int hotstartIndex)
	{
		OpControllerHotstartState hs = (OpControllerHotstartState) state.getChildState(getName(), getClass().getName());
		if (hs == null)
		{
			hs = new OpControllerHotstartState(this);
			state.addChildState(hs);
		}
		hs.setOpController(this);
		hs.saveState(hotstartIndex);
	}

	public boolean restoreHotstartState(HotstartState state)
	{
		OpControllerHotstartState hs = (OpControllerHotstartState) state.getChildState(getName(), getClass().getName());
		if (hs == null)
			return false;
		if (stateCurOpValues == null)
		{
			stateActiveRuleIds = new int[1];
			stateCurMinRuleIds = new int[1];
			stateCurMaxRuleIds = new int[1];
			stateCurFlows = new double[1];
			stateCurMinFlows = new double[1];
			stateCurMaxFlows = new double[1];
			stateCurOpValues = new OpValue[1];
			stateCurMinOpValues = new OpValue[1];
			stateCurMaxOpValues = new OpValue[1];
			stateLargestMins = new OpValue[1];
			stateSmallestMaxs = new OpValue[1];
		}
		hs.setOpController(this);
		boolean ok = hs.restoreState();
		stateRestored = ok;
		return ok;
	}

	/** Starts the step before the forecast from the values of a restored hotstart. */
	private void applyRestoredState(int s)
	{
		if (s < 0 || s >= _releaseValues.length)
			return;
		activeRuleIds[s] = stateActiveRuleIds[0];
		curMinRuleIds[s] = stateCurMinRuleIds[0];
		curMaxRuleIds[s] = stateCurMaxRuleIds[0];
		curFlows[s] = stateCurFlows[0];
		curMinFlows[s] = stateCurMinFlows[0];
		curMaxFlows[s] = stateCurMaxFlows[0];
		if (stateCurOpValues[0] != null)
			curOpValues[s].init(stateCurOpValues[0]);
		if (stateCurMinOpValues[0] != null)
			curMinOpValues[s].init(stateCurMinOpValues[0]);
		if (stateCurMaxOpValues[0] != null)
			curMaxOpValues[s].init(stateCurMaxOpValues[0]);
		if (stateLargestMins[0] != null)
			largestMins[s].init(stateLargestMins[0]);
		if (stateSmallestMaxs[0] != null)
			smallestMaxs[s].init(stateSmallestMaxs[0]);
		if (RMAConst.isValidValue(stateCurFlows[0]))
			_releaseValues[s] = stateCurFlows[0];
	}

	// ------------------------------------------------------------
	//  copy and persistence
	// ------------------------------------------------------------

	/** A deep copy: the rules and what it controls are copied and owned by the copy. */
	@Override
	public synchronized Object clone()
	{
		OpController c = (OpController) super.clone();
		c._ruleTable = new Hashtable();
		for (Enumeration e = _ruleTable.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			OpRule rule = (OpRule) ((OpRule) _ruleTable.get(key)).clone();
			rule.setController(c);
			c._ruleTable.put(new intContainer(rule.getIndex()), rule);
		}
		c._controllableVec = new Vector();
		for (int i = 0; i < _controllableVec.size(); i++)
		{
			OpControllable oc = (OpControllable) ((OpControllable) _controllableVec.get(i)).clone();
			if (oc instanceof OpControllableElement)
				oc.setController(c);
			c._controllableVec.add(oc);
		}
		if (_adjustableParameter != null)
			c._adjustableParameter = (AdjustableParameter) _adjustableParameter.clone();
		return c;
	}

	@Override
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

	@Override
	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
			field.set(this, value);
			return true;
		}
		catch (IllegalAccessException | IllegalArgumentException e)
		{
			return super.setFieldObject(field, value);
		}
	}
}
