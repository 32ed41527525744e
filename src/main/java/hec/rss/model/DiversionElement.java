/*
 * Models a diversion in the river network as a parent element with child elements in a fixed
 * order: slot 0 is a control element whose function is expected to be an AdjustableDiversion, and
 * optional slot 1 is a routing reach. Its own nodes follow the same order, with slot 0 upstream
 * and slot 1 downstream. Setup runs createDefaultElements first, then addNode for the upstream
 * link, and then addNode again to add the reach. Compute calls pass to the children in vector
 * order, while a lazily created DiversionOp, whose op set is picked from the alternative, supplies
 * the operating rules. Seepage losses use one of three methods, and outputReport writes all of
 * these settings to XML.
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
import hec.model.SeasonalPairedValues;
import hec.model.SeasonalRecord;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import rma.util.DSSPathPartGenerator;

/**
 * Code throughout indexes _elemVector and _nodeVector by position, so the slot order (0 = control
 * or upstream, 1 = reach or downstream) is a rule that callers that insert or remove children or
 * nodes must keep.
 */
public class DiversionElement extends Element implements
		OperationsElement, ReleaseElement, SeepageConstants,
		AltInputReportInfc {
	/**
	 * Name given to the control child by createDefaultElements; getControllerName joins it to the
	 * element name.
	 */
	public final static String CONTROL_STR = " Cntrl";
	/**
	 * Seepage method: 0 uses _constSeepage, 1 interpolates _seepageValues, 2 uses _returnRatio.
	 * setSeepageType refuses any other value.
	 */
	int _seepageType = 0;
	/**
	 * NEGATIVE_INFINITY marks "no constant set"; calcSeepageFlow turns that value into zero
	 * seepage rather than returning it.
	 */
	double _constSeepage = Double.NEGATIVE_INFINITY;
	/**
	 * Fraction of flow that returns, used by seepage type 2 as flow * (1 - ratio). The default of
	 * 1.0 therefore gives zero loss until it is changed.
	 */
	double _returnRatio = 1.0;
	/**
	 * Suffix added to the control node's name to form the hindcast record name in
	 * setFlowHindcastCondition.
	 */
	public final static String KNOWN_DIVERSION = " Hindcast";
	/**
	 * Flow-to-seepage table used by seepage type 1. clone copies it, and setupForSerialization
	 * gives it a DSS identity before saving.
	 */
	PairedValues _seepageValues = new PairedValues();
	WorldPt _referencePt = new WorldPt();
	WorldLine _line = new WorldLine();
	/**
	 * Node created by createDefaultElements and attached to the control child; addNode later also
	 * attaches it to the new reach as that reach's upstream node, which joins control and reach.
	 */
	RssNode _cntrlNode = null;
	int _inFlowType = 0;
	boolean _computeDuringUnReg = false;
	/**
	 * Long.MIN_VALUE means no project id has been assigned.
	 */
	long _diversionProjectId = Long.MIN_VALUE;
	private VerticalDatumSettings _verticalDatumSettings = new VerticalDatumSettings();
	/**
	 * Created on demand by createDefaultDiversionOp. It holds the op sets whose active set
	 * getElementOp picks before compute, and it receives decision updates and TS proxy refreshes.
	 */
	private DiversionOp _divOps;
	/**
	 * Cached by getDivOpName on first use and never rebuilt after that.
	 */
	private String _divOpName;
	/*
	 * The name of the fill color.
	 */
	private String _fillColorName;

	public DiversionElement() {
		super();
	}

	public DiversionElement(RssSystem system, int index) {
		super(system, index);
	}

	/**
	 * Builds a DiversionOp only when none exists, so repeated calls keep the current ops and their
	 * op sets. The new op links back to this element and takes the system-based name.
	 */
	private void createDefaultDiversionOp() {
		if (_divOps == null) {
			DiversionOp divOp = new DiversionOp();
			divOp.setDiversionElement(this);
			divOp.setName(getDivOpName());
			divOp.setDescription("Operations for " + getName());
			_divOps = divOp;
		}
	}

	/**
	 * The name is built once as "<system name>_<element name>", e.g. "Basin_Div1". Renaming the
	 * system or element later does not change it, and the first call needs _system to be non-null.
	 */
	public String getDivOpName() {
		if (_divOpName == null)
			_divOpName = super._system.getName() + "_" + getName();

		return _divOpName;
	}

	/**
	 * Direction 0 uses the base behaviour. Any other direction returns what lies downstream of the
	 * source element feeding the upstream node, so it lists the main channel's successors rather
	 * than this diversion's reach.
	 */
	public List<Element> getLinkedElementList(int nodeDir) {
		if (nodeDir == 0)
			return super.getLinkedElementList(nodeDir);

		// get the elements linked downstream of the source element
		Element reach = getSourceElement();
		List linkedElements = reach.getLinkedElementList(1);
		// The loop removes diversion elements from the list, walking backwards so each removal
		// does not shift indices that have not been visited yet.
		for (int n = linkedElements.size() - 1; n >= 0; --n) {
			Element element = (Element) linkedElements.get(n);
			if (element instanceof DiversionElement)
				linkedElements.remove(n);
		}
		return linkedElements;
	}

	/**
	 * Turns the control rule's flow for this step into a volume. For period-average steps it is q0
	 * * seconds / DSDT_TO_Q. Otherwise it is the trapezoid average of the previous and current
	 * flows. Example: qM = 80, q0 = 100 and 3600 s give 0.5 * 180 * 3600 / DSDT_TO_Q = 324000 /
	 * DSDT_TO_Q.
	 */
	public double getDiversionVolume(RunTimeStep step) {
		AdjustableDiversion adivRule = (AdjustableDiversion) getChildElementAt(
				0).getFunction();
		Controller controller = adivRule.getController();
		double q0 = controller.getRuleValue(adivRule
				.getAdjustableParameter(), step);
		// A rule value of NEGATIVE_INFINITY means there is no diversion value, so the volume is
		// zero instead of an infinite result.
		if (q0 == Double.NEGATIVE_INFINITY)
			return 0.;
		double v = 0.;
		if (step.isPerAvgTimeStep())
			v = q0 * step.getTimeStepSeconds() / Storage.DSDT_TO_Q;
		else {
			// temporarily step back one step
			int hold = step.step;
			// The caller's step object is shifted in place to look up the previous flow. At step 0
			// it is clamped to 0, which makes qM equal to q0.
			step.step -= 1;
			if (step.step < 0)
				step.step = 0;
			double qM = controller.getRuleValue(adivRule
					.getAdjustableParameter(), step);
			// Restoring the original index matters because the same RunTimeStep object belongs to
			// the caller and is used after this method returns.
			step.step = hold; // set step back
			// When the previous step has no value, the current flow is used on its own, so the
			// average becomes q0.
			if (qM == Double.NEGATIVE_INFINITY)
				qM = q0;
			// average of the previous and the current diversion
			v = 0.5 * (qM + q0) * step.getTimeStepSeconds()
					/ Storage.DSDT_TO_Q;
		}
		return v;
	}

	/**
	 * Adds the state variables named by each non-null controller rule to refs. A null list makes
	 * the call do nothing.
	 */
	public void getReferencedStateVariables(List refs) {
		if (refs == null)
			return;
		Controller controller = getController();
		List rules = controller.getRuleVector();
		int size = rules.size();
		for (int i = 0; i < size; i++) {
			Rule rule = (Rule) rules.get(i);
			if (rule != null)
				rule.getReferencedStateVariables(refs);
		}
	}

	/**
	 * Returns null when the control child's function is not an AdjustableDiversion, because
	 * getController then gives null.
	 */
	public List getRuleConnectivityRefs() {
		Controller controller = getController();
		if (controller == null)
			return null;
		return controller.getRuleConnectivityRefs(true);
	}

	/**
	 * Cuts the downstream link on both sides. The call below goes through this class's removeNode,
	 * which also disposes the reach when one exists, because downNode is the current downstream
	 * node.
	 */
	public void disconnectDownstream(double deltaX, double deltaY) {
		RssNode downNode = getDownstreamNode();
		if (downNode == null)
			return;
		// remove the downNode from this element
		removeNode(downNode);
		// remove this element from the downNode
		Element downElem = downNode.getDownstreamElement();
		if (downElem != null)
			downElem.removeNode(downNode);
		// reset the element line to reflect this change
		if (deltaX != 0.0 && deltaY != 0.0) {
			// worldPt and downPt are the same object, so the offsets below act on that new point.
			// The line's last point moves only when both deltas are nonzero. Example: a node at
			// n=10, e=20 with deltaX=5 and deltaY=-3 gives n=7, e=25.
			WorldPt downPt = new WorldPt(downNode.getLocation());
			WorldPt worldPt = downPt;
			worldPt.n += deltaY;
			worldPt.e += deltaX;
			getLine().getLastPt().init(worldPt);
		}
		// The element is marked modified even when the line is not moved.
		setModified(true);
	}

	/**
	 * Gathers the flow record proxy of each non-null node of this element (upstream, then
	 * downstream when present) and skips nodes without one.
	 */
	public Vector getComputedTSRecordProxies() {
		Vector recordProxies = new Vector();
		for (int i = 0; i < super._nodeVector.size(); i++) { // add the node TS
			RssNode node = super._nodeVector.elementAt(i);
			if (node == null)
				continue;
			if (node.getTSRecordProxy(VID_NODE_FLOW) != null)
				recordProxies.addElement(node.getTSRecordProxy(VID_NODE_FLOW));
		}
		return recordProxies;
	}

	/**
	 * Passes step decisions to the diversion ops. Nothing happens before the ops exist.
	 */
	public void updateDecisions(RunTimeStep step, int status) {
		if (_divOps == null)
			return;
		_divOps.updateDecisions(step, status);
	}

	/**
	 * Returns 100 only when status is 0 and the step is the first one after the lookback period.
	 * Example: with 5 lookback steps, step 6 returns 100 and every other step returns 0.
	 */
	public int updateOperations(RunTimeStep step, int status,
			boolean updateForecast) {
		if (status != 0)
			return 0;
		if (step.step != step.rtw.getNumLookbackSteps() + 1)
			return 0;
		return 100;
	}

	/**
	 * The order matters: base initialization, then a required alternative, then getDiversionOps to
	 * pick the alternative's op set, and only then initializeCompute on the ops. Each failure
	 * returns false.
	 */
	public boolean initialize(RunTimeWindow rtw) {
		if (!super.initialize(rtw))
			return false;
		getCompositeRelease();
		RssAlt alt = super._system.getAlternative();
		if (alt == null)
			return false;
		getDiversionOps();
		if (_divOps == null) {
			super._system
					.printErrorMessage("DiversionElement.initialize: Could not retrieve operations data for diversion "
							+ getName());
			return false;
		}
		getReachElement();
		return _divOps.initializeCompute(rtw);
	}

	/**
	 * Only selects the active op set from the alternative. It always reports status 0.
	 */
	public int initForecastOperations(RunTimeWindow rtw) {
		getDiversionOps(); // set the active OPset
		return 0;
	}

	public long getDiversionProjectId() {
		return _diversionProjectId;
	}

	public void setDiversionProjectId(long divProjectId) {
		_diversionProjectId = divProjectId;
	}

	/**
	 * Gives the seepage table a DSS record identity before saving. The A part comes from the top
	 * parent's name, the B part from "Seepage" (made unique by the system when one exists), and
	 * the C part is the flow parameter paired with itself.
	 */
	public void setupForSerialization() {
		super.setupForSerialization();
		if (_seepageValues == null)
			return;
		DSSPathname dssPath = new DSSPathname();
		DSSPathPartGenerator gen = new RSimDssPathPartGenerator();
		String aString = getTopParent().getName();
		List stringList = new ArrayList();
		stringList.add(aString);
		dssPath.setAPart(gen.generatePathnamePart(stringList, ""));
		stringList.clear();
		stringList.add("Seepage");
		RssSystem system = getSystem();
		String bPart = null;
		if (system != null)
			bPart = system.generateUniquePathPart(stringList, "-");
		else
			bPart = gen.generatePathnamePart(stringList, "-");
		dssPath.setBPart(bPart);
		dssPath.setCPart(Parameter.getParamString(Parameter.PARAMID_FLOW)
				+ "-" + Parameter.getParamString(Parameter.PARAMID_FLOW));
		// Without a system the file path stays null; only the pathname is then set.
		String dssFilename = system != null ? system.getDssPairedDataFilePath() : null;
		String pathname = dssPath.getPathname();
		_seepageValues.setDssIdentifer(new DSSIdentifier(dssFilename, pathname));
		// Both axes are flagged as flow in the element's unit system, so the table is stored as
		// flow against flow.
		_seepageValues.setParamXId(Parameter.PARAMID_FLOW);
		_seepageValues.setParamYId(Parameter.PARAMID_FLOW);
		_seepageValues.setUnitSystem(getUnitSystem());
	}

	/**
	 * Reads the controller from the control child's function. Any function that is not an
	 * AdjustableDiversion gives null, and callers that chain on the result need it to be non-null.
	 */
	public Controller getController() {
		// get the controller from the element's function
		ControlStructure function = getControlElement();
		if (function instanceof AdjustableDiversion)
			return ((AdjustableDiversion) function).getController();
		return null;
	}

	/**
	 * Copies the seepage table so that editing the clone's table does not change this element's
	 * table. Other fields follow super.clone.
	 */
	public synchronized Object clone() {
		DiversionElement clone = (DiversionElement) super.clone();
		if (_seepageValues != null)
			clone._seepageValues = (PairedValues) _seepageValues.clone();
		return clone;
	}

	/**
	 * Applies the active flag to every child before this element, so the control element and the
	 * reach change state together with the diversion.
	 */
	public void setActive(boolean active) {
		for (Enumeration ee = super._elemVector.elements(); ee
				.hasMoreElements();) {
			Element element = (Element) ee.nextElement();
			element.setActive(active);
		}
		super.setActive(active);
	}

	/**
	 * Removing the downstream node while a reach exists first disposes the reach in slot 1 and
	 * removes it from the children, because that reach ends at that node.
	 */
	public void removeNode(RssNode node) {
		if (node == getDownstreamNode() && hasReach()) { // dispose the reach
															// element
			Element element = super._elemVector.elementAt(1);
			element.dispose();
			super._elemVector.removeElementAt(1);
		}
		super.removeNode(node);
	}

	/**
	 * Joins the element name and the control child's name, e.g. "Div1" and " Cntrl" give "Div1;
	 * Cntrl".
	 */
	public String getControllerName() {
		return getName() + ";"
				+ super._elemVector.elementAt(0).getName();
	}

	/**
	 * Assumes slot 0 exists and its function is a ControlStructure; otherwise the cast or lookup
	 * fails.
	 */
	public ControlStructure getControlElement() {
		return (ControlStructure) super._elemVector.elementAt(0)
				.getFunction();
	}

	/**
	 * A reach exists exactly when there is a second child, matching the slot-1 layout used by
	 * addNode.
	 */
	public boolean hasReach() {
		if (super._elemVector.size() > 1)
			return true;
		return false;
	}

	public Element getReachElement() {
		if (!hasReach())
			return null;
		return super._elemVector.elementAt(1);
	}

	/**
	 * Computes each active, non-null child in slot order (control before reach) and stops at the
	 * first nonzero status, returning that child's status; computeForecastStep below does the
	 * same.
	 */
	public int computeHindcastStep(RunTimeStep rts) {
		int status = 0;
		for (int i = 0; i < super._elemVector.size(); i++) {
			Element element = super._elemVector.elementAt(i);
			if (element == null || !element.isActive())
				continue;
			status = element.computeHindcastStep(rts);
			if (status != 0)
				return status;
		}
		return 0;
	}

	public int computeForecastStep(RunTimeStep rts) {
		int status = 0;
		for (int i = 0; i < super._elemVector.size(); i++) {
			Element element = super._elemVector.elementAt(i);
			if (element == null || !element.isActive())
				continue;
			status = element.computeForecastStep(rts);
			if (status != 0)
				return status;
		}
		return 0;
	}

	/**
	 * Unlike the step methods, this one runs inactive children too and returns 1 on any child
	 * failure instead of the child's own code. s is always 0 when the loop ends.
	 */
	public int computeHindcast(RunTimeWindow rtw, int status) {
		int s = 0;
		for (int i = 0; i < super._elemVector.size(); i++) {
			Element element = super._elemVector.elementAt(i);
			if (element == null)
				continue;
			if ((s = element.computeHindcast(rtw, status)) != 0)
				return 1;
		}
		return s;
	}

	/**
	 * For status 1 it first replays updateDecisions for every step from the start time through the
	 * last step inclusive, reusing one RunTimeStep. After that the children run in order.
	 */
	public int computeForecast(RunTimeWindow rtw, int status) {
		if (status == 1) {
			RunTimeStep rts = rtw.getRunTimeStepAtTime(rtw.getStartTime());
			for (int i = rts.getStep(); i <= rts.getTotalNumSteps(); i++) {
				rts.step = i;
				updateDecisions(rts, 0);
			}
		}
		int s = 0;
		for (int i = 0; i < super._elemVector.size(); i++) {
			Element element = super._elemVector.elementAt(i);
			if (element == null)
				continue;
			if ((s = element.computeForecast(rtw, status)) != 0)
				return 1;
		}
		return s;
	}

	/**
	 * Returns the element on the downstream side of this diversion's upstream node, i.e. the
	 * element that also leaves that node. It returns null when there is no upstream node.
	 */
	public Element getSourceElement() {
		RssNode node = getUpstreamNode();
		if (node == null)
			return null;
		return node.getDownstreamElement();
	}

	/**
	 * Lists the time series that must be computed before this diversion runs. The first part
	 * covers flows at the source element's nodes. The second part covers the inputs named by
	 * FlowFunction and PoolElevation controller rules. Each part skips inputs, missing records and
	 * anything downstream of this element.
	 */
	public Vector getRequiredTSRecordProxies() {
		Vector recordProxies = new Vector();
		// add flow at the source for the upstream control flow
		Element reach = getSourceElement();
		if (reach == null)
			return recordProxies;
		// Nodes whose direction on the source element is 0 are skipped; only the other nodes are
		// checked.
		Vector nodeVect = reach.getNodeVector();
		for (int i = 0; i < nodeVect.size(); i++) {
			// skip nodes fed by a diversion control that is not computed
			// before this element
			RssNode node = (RssNode) nodeVect.elementAt(i);
			if (node == null)
				continue;
			int nodedir = reach.getNodeDir(i);
			if (nodedir == 0)
				continue;
			Element elem = node.getUpstreamElement();
			if (elem != null
					&& elem.getFunction() instanceof AdjustableDiversion) {
				Element parent = elem.getParent();
				// A node fed by a diversion control whose parent index is not lower than this one
				// (this diversion included) is skipped. Example: with this index at 4, controls of
				// diversions 4 and 7 are skipped and one of diversion 2 is kept.
				if (parent != null && parent.getIndex() >= getIndex())
					continue;
			}
			// If node has a hindcast, it is not needed
			if (node.getTSRecordProxy(VID_NODE_KNOWNFLOW) != null)
				continue;
			// otherwise retrieve the TS from the node
			TSRecordProxy recordProxy = node
					.getTSRecordProxy(VID_NODE_FLOW);
			// Missing proxies and proxies marked as input are skipped, because only computed
			// series are listed as dependencies.
			if (recordProxy == null)
				continue;
			if (recordProxy.isInput())
				continue;
			recordProxies.addElement(recordProxy);
		}
		// add required rule input timeseries
		Controller controller = getController();
		// Assumes the control child has a controller. Rules are checked in vector order, and null
		// entries are skipped.
		Vector controllerRules = controller.getRuleVector();
		int size = controllerRules.size();
		for (int n = 0; n < size; ++n) {
			Rule rule = (Rule) controllerRules.elementAt(n);
			if (rule == null)
				continue;
			// For a flow-function rule, the flow node's upstream element is found. If that element
			// lies downstream of this diversion, the node's flow is not listed.
			if (rule instanceof FlowFunction) {
				int flowLocationIndex = ((FlowFunction) rule)._flowLocationIndex;
				RssNode node = super._system.getNode(flowLocationIndex);
				if (node == null)
					continue;
				Element upElement = node.getUpstreamElement();
				Vector downElements = super._system.getDownstreamElements(this,
						false);
				if (downElements.contains(upElement))
					continue;
				TSRecordProxy recordProxy = node
						.getTSRecordProxy(VID_NODE_FLOW);
				if (recordProxy == null)
					continue;
				if (recordProxy.isInput())
					continue;
				recordProxies.addElement(recordProxy);
			} else if (rule instanceof PoolElevation) {
				// For a pool-elevation rule, the reservoir is looked up by name. It is skipped
				// when it cannot be found or lies downstream, and otherwise its storage function's
				// pool elevation series is listed.
				PoolElevation pool = (PoolElevation) rule;
				ReservoirElement reservoir = super._system.findReservoir(pool
						.getReservoirName());
				if (reservoir == null)
					continue;
				Vector downElements = super._system.getDownstreamElements(this,
						false);
				if (downElements.contains(reservoir))
					continue;
				TSRecordProxy recordProxy = ((RssTSLocationObject) reservoir
						.getStorageFunction())
						.getTSRecordProxy(VID_POOL_ELEV);
				if (recordProxy == null)
					continue;
				if (recordProxy.isInput())
					continue;
				recordProxies.addElement(recordProxy);
			}
		}
		return recordProxies;
	}

	/**
	 * Picks the loss by _seepageType. Example for type 2: flow 200 with ratio 0.75 gives 200 *
	 * 0.25 = 50. An unknown type leaves the result at 0.
	 */
	public double    calcSeepageFlow(double flow) {
        double seepageFlow = 0.0;
        
        if (_seepageType == 0)
        	seepageFlow = _constSeepage;
        else if (_seepageType == 2)
        	seepageFlow = flow * (1 - _returnRatio);
        else if (_seepageType == 1)
        	seepageFlow = _seepageValues.interpolateValue(flow);
        
        // NEGATIVE_INFINITY, whether from an unset constant or from the table lookup, is returned
        // as 0, so callers never get an infinite loss.
        if (seepageFlow == Double.NEGATIVE_INFINITY)
            return 0.0;
        return seepageFlow;
	}

	public double getConstSeepage() {
		return _constSeepage;
	}

	public void setConstSeepage(double seepage) {
		_constSeepage = seepage;
	}

	/**
	 * Fills the given holder with the constant tagged as flow in this element's unit system; the
	 * setter below reads only the value.
	 */
	public void getConstSeepage(ParamDouble seepage) {
		seepage.setValue(_constSeepage);
		seepage.setParameterId(Parameter.PARAMID_FLOW);
		seepage.setUnitSystem(getUnitSystem());
	}

	public void setConstSeepage(ParamDouble seepage) {
		_constSeepage = seepage.getValue();
	}

	public double getReturnRatio() {
		return _returnRatio;
	}

	public void setReturnRatio(double ratio) {
		_returnRatio = ratio;
	}

	/**
	 * Creates the table when it is null, and on every call sets it to this element's unit system
	 * with flow on both axes.
	 */
	public PairedValues getSeepageValues() {
		if (_seepageValues == null)
			_seepageValues = new PairedValues();
		_seepageValues.setUnitSystem(getUnitSystem());
		_seepageValues.setParamXId(Parameter.PARAMID_FLOW);
		_seepageValues.setParamYId(Parameter.PARAMID_FLOW);
		return _seepageValues;
	}

	public void setSeepageValues(PairedValues seepageValues) {
		_seepageValues = seepageValues;
	}

	public int getSeepageType() {
		return _seepageType;
	}

	/**
	 * Only 0, 1 and 2 are accepted. Any other value returns false and leaves the current type as
	 * it was.
	 */
	public boolean setSeepageType(int seepageType) {
		switch (seepageType) {
		case 0:
		case 1:
		case 2:
			_seepageType = seepageType;
			break;
		default:
			return false;
		}
		return true;
	}

	public WorldLine getLine() {
		return _line;
	}

	public WorldPt getReferencePt() {
		return _referencePt;
	}

	public void setReferencePt(WorldPt referencePt) {
		_referencePt = referencePt;
	}

	/**
	 * A null line is ignored. Otherwise the reference point becomes the line's first point, so the
	 * line must have at least one point.
	 */
	public void setLine(WorldLine line) {
		if (line == null)
			return;
		_line = line;
		_referencePt = (WorldPt) _line.pts.elementAt(0);
	}
	
	/**
	 * Slot 0 of the node vector is the upstream node; null when the element has no nodes.
	 */
	public RssNode  getUpstreamNode() {
		if (super._nodeVector.size() <= 0)
			return null;
		return super._nodeVector.elementAt(0);
	}
	
	/**
	 * Slot 1 is the downstream node; null until a second node has been added.
	 */
	public RssNode  getDownstreamNode() {
		if (super._nodeVector.size() < 2)
			return null;
		return super._nodeVector.elementAt(1);
	}
	
	/**
	 * Returns the control child's first node, i.e. the control node; null when there is no control
	 * child.
	 */
	public RssNode	getDiversionNode() {
		if (super._elemVector.size() <= 0)
			return null;
		Element element = super._elemVector.elementAt(0);
		if (element == null)
			return null;
		return element.getNode(0);
	}

	/**
	 * Rebuilds the diversion from scratch: it removes all children, then adds a control child with
	 * an AdjustableDiversion function and a control node. It needs _system to be set already,
	 * because updateOperations assigns rssSystem only at the end.
	 */
	void createDefaultElements(RssSystem rssSystem) {
		removeAllChildElements();
		Element childElem = super._system.newElement(false);
		childElem.setName(CONTROL_STR);
		Function function = FunctionFactory.create(childElem, "AdjustableDiversion");
		childElem.setFunction(function);
		addChildElement(childElem);
		this._cntrlNode = super._system.newNode();
		this._cntrlNode.setName(childElem.getName());
		childElem.addNode(this._cntrlNode, 0, false);
		// Runs last so the controller of the new AdjustableDiversion exists when a default op set
		// is built from its rules.
		updateOperations(rssSystem);
	}

	/**
	 * Mode 0 removes and mode 1 adds the control node's "FLOW" hindcast record, named after the
	 * control node plus KNOWN_DIVERSION. Any other mode only prints a message.
	 */
	@Deprecated
	public void setFlowHindcastCondition(int hindcastCondition) {
		Element controlElem = super._elemVector.elementAt(0);
		RssNode node = controlElem.getNode(0);
		String flowHindcast = node.getName() + KNOWN_DIVERSION;
		switch (hindcastCondition) {
		case 0:
			if (node != null) // remove the known diversion hindcast
			{
				if (node.getTSRecordProxy("FLOW", true) != null)
					node.removeTSRecord(flowHindcast, "FLOW",
							true);
			}
			break;
		case 1:
			if (node != null) // add the known diversion hindcast
			{
				if (node.getTSRecordProxy("FLOW", true) == null)
					node.addTSRecord(flowHindcast, "FLOW", true);
			}
			break;
		default:
			System.out
					.println("DiversionElement.setFlowHindcastCondition: unknown hindcast condition "
							+ hindcastCondition);
			break;
		}
	}
	
	/**
	 * Link direction 1 attaches an upstream node. Any other direction attaches the downstream node
	 * and builds a reach between the control node and that node. It needs createDefaultElements to
	 * have run first, so slot 0 and _cntrlNode exist.
	 */
	public void addNode(RssNode node, int linkDir) {
		if (linkDir == 1) {
			// add the node to the diversion element
			super.addNode(node, 0, true);
			// add the node to the control element
			Element controlElem = super._elemVector.elementAt(0);
			// The upstream node is renamed after the diversion and shared with the control child
			// at its position 0.
			node.setName(getName());
			controlElem.addNode(node, 0, false);
			return;
		}
		super.addNode(node, 0, false);
		// we have now a new element between the control node and the
		// downstreamNode
		// add the new element as the child of the diversion element
		TimeStepRoutingElement reachElem = super._system.newTimeStepRoutingElement(false);
		reachElem.setName(getName() + " Rch");
		Function function = FunctionFactory.create(reachElem,
				"NullRouting");
		reachElem.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(),
				function);
		// It is inserted into slot 1, where hasReach and getReachElement look for it.
		addChildElementAt(reachElem, 1); // add as the downstream level
											// element
		// add the cntrl node to the reach element
		reachElem.addNode(this._cntrlNode, 1);
		// add the downstreamNode to the child element
		node.setName(reachElem.getName());
		// The control node already feeds the reach, so the downstream node is renamed after the
		// reach and closes it off.
		reachElem.addNode(node, linkDir, true);
	}

	/**
	 * Replaces a reach that is not a TimeStepRoutingElement with one that has the same name and
	 * function (applied to all time steps) and the same nodes with their link directions. A reach
	 * that is already of that type is left alone.
	 */
	public void convertRoutingElement() {
		if (!hasReach())
			return;
		Element element = getReachElement();
		if (element instanceof TimeStepRoutingElement)
			return;
		// create a new TimeStepRoutingElement element
		TimeStepRoutingElement tsre = super._system != null ? super._system.newTimeStepRoutingElement(false)
				: new TimeStepRoutingElement();
		tsre.setName(element.getName());
		Function function = element.getFunction();
		tsre.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(), function);
		// add all the nodes to the new element
		int count = element.getNodeCount();
		for (int n = 0; n < count; ++n) {
			RssNode node = element.getNode(n);
			int dir = element.getNodeDir(n);
			tsre.addNode(node, dir);
		}
		// add the new element as the reach
		addChildElementAt(tsre, 1);
	}

	/**
	 * Diversion lines are always drawn in black.
	 */
	public java.awt.Color getLineColor() {
		return java.awt.Color.black;
	}

	public int getInflowType() {
		return _inFlowType;
	}

	public void setInflowType(int inflowType) {
		_inFlowType = inflowType;
	}

	public boolean getComputeDuringUnReg() {
		return _computeDuringUnReg;
	}

	public void setComputeDuringUnReg(boolean aValue) {
		_computeDuringUnReg = aValue;
	}

	/**
	 * Always adds diversion flow. Routed flow is added only when a reach exists, while
	 * getDefaultModelVariables below always lists both.
	 */
	public Vector getModelVariables(Vector variables) {
		if (variables == null)
			variables = new Vector();
		variables.add(RssModelVariableSet
				.getModelVariable(VID_DIV_FLOW));
		if (getReachElement() != null)
			variables.add(RssModelVariableSet
					.getModelVariable(VID_DIV_FLOW_ROUTED));
		return variables;
	}

	public Vector getDefaultModelVariables() {
		Vector variables = new Vector();
		variables.add(RssModelVariableSet
				.getModelVariable(VID_DIV_FLOW));
		variables.add(RssModelVariableSet
				.getModelVariable(VID_DIV_FLOW_ROUTED));
		return variables;
	}

	/**
	 * Returns the record proxies for the given model variable, added to tsRecords (created when
	 * null). A null variable or an unhandled type returns the list unchanged.
	 */
	public Vector getTSRecords(ModelVariable aVar, Vector tsRecords) {
		if (tsRecords == null)
			tsRecords = new Vector();
		if (aVar == null)
			return tsRecords;
		switch (aVar.getType()) {
		// Adjustable flow is read from the function of the element upstream of the control node.
		// Each link in that chain is checked for null before the cast.
		case VID_ADJPARAM_FLOW:
			if (this._cntrlNode != null
					&& this._cntrlNode.getUpstreamElement() != null
					&& this._cntrlNode.getUpstreamElement().getFunction() != null) {
				TSRecordProxy recordProxy = ((RssTSLocationObject) this._cntrlNode
						.getUpstreamElement().getFunction())
						.getTSRecordProxy(VID_ADJPARAM_FLOW);
				if (recordProxy != null)
					tsRecords.addElement(recordProxy);
			}
			break;
		case VID_DIV_FLOW: {
			// Assumes node 0 exists. Case VID_DIV_FLOW_ROUTED reads node 1 only when a reach exists.
			RssNode node = super._nodeVector.elementAt(0);
			TSRecordProxy recordProxy = node.getTSRecordProxy(VID_NODE_FLOW);
			if (recordProxy != null)
				tsRecords.addElement(recordProxy);
			break;
		}
		// Routed flow is read from node 1 only when a reach exists.
		case VID_DIV_FLOW_ROUTED:
			if (getReachElement() != null) { // get the reach node TS
				RssNode node = super._nodeVector.elementAt(1);
				TSRecordProxy recordProxy = node.getTSRecordProxy(VID_NODE_FLOW);
				if (recordProxy != null)
					tsRecords.addElement(recordProxy);
			}
			break;
		default:
			break;
		}
		return tsRecords;
	}

	/**
	 * Copies settings from the source element in the resolution pair. Any other source type is
	 * refused with a message and false.
	 */
	public boolean importFrom(RuleResolution rr) {
		if (!(rr.second instanceof DiversionElement)) {
			System.out
					.println("importFrom: can't import a DiversionElement from a "
							+ rr.second);
			return false;
		}
		DiversionElement destElement = this;

		DiversionElement sourceElement = (DiversionElement) rr.second;
		destElement.setDescription(sourceElement.getDescription());
		destElement.setComputeDuringUnReg(sourceElement.getComputeDuringUnReg());
		sourceElement.getDiversionOps().getController();
		destElement.getDiversionOps().getController();
		sourceElement.getDiversionOps().getRules();
		// Seepage settings and a clone of the routing function are copied only when both elements
		// have a reach. The table is cloned, so the two elements do not share it.
		if (destElement.hasReach() && sourceElement.hasReach()) {
			destElement.setSeepageType(sourceElement.getSeepageType());
			destElement.setSeepageValues((PairedValues) sourceElement.getSeepageValues().clone());
			destElement.setConstSeepage(sourceElement.getConstSeepage()); 
			destElement.setReturnRatio(sourceElement.getReturnRatio());
			Element sourceRchElement = sourceElement.getReachElement();
			Element destRchElement = destElement.getReachElement();
			if (sourceRchElement != null && destRchElement != null) {
				RssTSLocationObject sourceRouting = (RssTSLocationObject) sourceRchElement
						.getFunction();
				if (sourceRouting != null) {
					Function destRouting = (Function) sourceRouting
							.clone();
					destRchElement.setFunction(destRouting);
				}
			}
		}
		// Observed data is always imported, and both this element and its system are marked
		// modified.
		importObservedData(sourceElement, null);
		destElement.setModified(true);
		destElement.getSystem().setModified(true);
		return true;
	}

	/**
	 * Reads the field reflectively from this object. If access is denied, the base class is asked
	 * instead.
	 */
	public Object getFieldObject(Field field)
	{
		try {		
			return field.get(this);
		}
		catch (IllegalAccessException e) {
			return super.getFieldObject(field);
		}
	}
	
	/**
	 * Writes the field reflectively and returns true on success. Access errors and value type
	 * mismatches both fall back to the base class.
	 */
	public boolean setFieldObject(Field field, Object obj)
	{		
		try {
			field.set(this, obj);
			return true;
		}
		catch (IllegalAccessException e) {
			return super.setFieldObject(field, obj);
		}
		catch (IllegalArgumentException e) {
			return super.setFieldObject(field, obj);
		}		
	}

	/**
	 * Writes the name and description, a Release element for the controller's first rule, and then
	 * the routing, losses and observed-data sections. Each of those sections is written only when
	 * its report tree item is enabled.
	 */
	public void outputReport(AlternativeInputReport report, org.jdom.Element element) {
		element.setAttribute("Name", this.getDisplayName());
		element.setAttribute("Description", getDescription());
		// create the Release XML element and add it to element
		org.jdom.Element releaseElement = new org.jdom.Element("Release");
		element.addContent(releaseElement);

		getController().getDiversionFunction();
		Rule diversionROutingRule = null;
		// With no controller rules the rule stays null; no instanceof test matches, so the release
		// is written as Type "TimeSeries".
		if (!getController().getRuleVector().isEmpty()) {
			diversionROutingRule = (Rule) getController().getRuleVector().get(0);
		}

		releaseElement.setAttribute("ComputeDuringUnReg",
				Boolean.toString(_computeDuringUnReg));
		if (diversionROutingRule instanceof ConstantRelease) {
			releaseElement.setAttribute("Type", "Constant");
			releaseElement.setAttribute("Constant", Double
					.toString(((ConstantRelease) diversionROutingRule)._defaultRelease));
		} else if (diversionROutingRule instanceof MonthlyRelease) {
			releaseElement.setAttribute("Type", "Monthly");
			org.jdom.Element monthlyElement = new org.jdom.Element(
					"Diversion");
			releaseElement.addContent(monthlyElement);
			XMLUtilities.createArrayElements(monthlyElement,
					((MonthlyRelease) diversionROutingRule)._monthlyRelease);
		} else if (diversionROutingRule instanceof SpecifiedRelease) {
			releaseElement.setAttribute("Type", "Seasonal");
			releaseElement.setAttribute("Values",
					 ((SpecifiedRelease) diversionROutingRule).getReleaseValues());			
		} else if (diversionROutingRule instanceof FlowFunction) {
			releaseElement.setAttribute("Type", "FunctionOfFlow");
			releaseElement.setAttribute("FlowLocation",
					 ((FlowFunction) diversionROutingRule)._flowLocation);

			org.jdom.Element flowElement = new org.jdom.Element(
					"Flows");
			releaseElement.addContent(flowElement);
			XMLUtilities.createArrayElements(flowElement,
					((FlowFunction)  diversionROutingRule)._flowValues.getXArray());
			
			org.jdom.Element divsElement = new org.jdom.Element(
					"Diversions");
			releaseElement.addContent(divsElement);
			XMLUtilities.createArrayElements(divsElement,
					((FlowFunction)  diversionROutingRule)._flowValues.getYArray());
			
		} else if (diversionROutingRule instanceof PoolElevation) {
			// Pool-elevation rules write Type "FunctionOfFlow" too. They are told apart by the
			// Reservoir attribute and the Elevations array.
			releaseElement.setAttribute("Type", "FunctionOfFlow");
			releaseElement.setAttribute("Reservoir",
					 ((PoolElevation) diversionROutingRule)._resName);

			org.jdom.Element flowElement = new org.jdom.Element("Elevations");
			releaseElement.addContent(flowElement);
			XMLUtilities.createArrayElements(flowElement,
					((PoolElevation)  diversionROutingRule)._poolValues.getXArray());
			
			org.jdom.Element divsElement = new org.jdom.Element(
					"Diversions");
			releaseElement.addContent(divsElement);
			XMLUtilities.createArrayElements(divsElement,
					((PoolElevation)  diversionROutingRule)._poolValues.getYArray());
		} else if (diversionROutingRule instanceof DiversionRule) {
			// Diversion rules write their independent variable first. The VarType and the arrays
			// that follow depend on that variable's type.
			releaseElement.setAttribute("Type", "DiversionRule");
			org.jdom.Element inputElement = new org.jdom.Element("IndependentVariable");
			releaseElement.addContent(inputElement);
			((DiversionRule) diversionROutingRule)
					.getIndependentVariable().outputReport(report, inputElement);
			// Independent variable types DATE_TYPE and DATE_TIME_TYPE write a dated seasonal record.
			// Types MODEL_VARIABLE_TYPE, STATE_VARIABLE_TYPE and GLOBAL_VARIABLE_TYPE write parameter
			// curves. TIME_SERIES_TYPE writes only its VarType.
			if (((DiversionRule) diversionROutingRule)
					.getIndependentVariable().getType() == IndependentVariable.DATE_TIME_TYPE
					|| ((DiversionRule) diversionROutingRule)
							.getIndependentVariable().getType() == IndependentVariable.DATE_TYPE) {
				SeasonalRecord record = ((DiversionRule) diversionROutingRule).getSeasonalRecord();
				releaseElement.setAttribute("VarType", "Date");
				org.jdom.Element datesElement = new org.jdom.Element("Dates");
				releaseElement.addContent(datesElement);
				XMLUtilities.createArrayElements(datesElement,
						record.getTimeArray());
				org.jdom.Element dataElement = new org.jdom.Element("Data");
				releaseElement.addContent(dataElement);
				XMLUtilities.createArrayElements(dataElement, record
						.getDataArray());

			} else if (((DiversionRule) diversionROutingRule)
					.getIndependentVariable().getType() == IndependentVariable.MODEL_VARIABLE_TYPE
					|| ((DiversionRule) diversionROutingRule)
							.getIndependentVariable().getType() == IndependentVariable.STATE_VARIABLE_TYPE
					|| ((DiversionRule) diversionROutingRule)
							.getIndependentVariable().getType() == IndependentVariable.GLOBAL_VARIABLE_TYPE) {
				// Seasonal rules write a single shared X array and one Release<n> element per
				// curve, i.e. Release0, Release1, and so on.
				if (((DiversionRule) diversionROutingRule).hasSeasonalVariation()) {
					SeasonalPairedValues record = (SeasonalPairedValues) ((DiversionRule) diversionROutingRule).getSeasonalFlowValues();
					releaseElement
							.setAttribute("InterpType", Integer.toString(record
									.getInterpolationType()));
					releaseElement.setAttribute("VarType", "SeasonalInput");

					org.jdom.Element paramsElement = new org.jdom.Element("Param");
					releaseElement.addContent(paramsElement);
					XMLUtilities.createArrayElements(paramsElement, record
							.getXArray());

					for (int n = 0; n < record.getNumberCurves(); ++n) {
						org.jdom.Element releasesElement = new org.jdom.Element(
								"Release" + Integer.toString(n));
						releaseElement.addContent(releasesElement);
						XMLUtilities.createArrayElements(releasesElement,
								record.getCurve(n).getYArray());
					}
				} else {
					releaseElement
							.setAttribute("InterpType", Integer.toString(((DiversionRule) diversionROutingRule)._flowValues
									.getInterpolationType()));
					releaseElement.setAttribute("VarType", "Input");

					org.jdom.Element paramsElement = new org.jdom.Element("Param");
					releaseElement.addContent(paramsElement);
					XMLUtilities.createArrayElements(paramsElement,
							((DiversionRule) diversionROutingRule)._flowValues.getXArray());

					org.jdom.Element releasesElement = new org.jdom.Element(
							"Releases");
					releaseElement.addContent(releasesElement);
					XMLUtilities.createArrayElements(releasesElement,
							((DiversionRule) diversionROutingRule)._flowValues.getYArray());
				}
			} else if (((DiversionRule) diversionROutingRule)
					.getIndependentVariable().getType() == IndependentVariable.TIME_SERIES_TYPE) {
				releaseElement.setAttribute("VarType", "TimeSeries");
			}

			// Each multiplier is written only when its use flag is set.
			if (((DiversionRule) diversionROutingRule)._useTimeOfDayMultiplier) {
				org.jdom.Element multElement = new org.jdom.Element("TimeOfDayMultiplier");
				releaseElement.addContent(multElement);
				((DiversionRule) diversionROutingRule)._timeOfDayMultiplier
						.outputReport(report, multElement);
			}
			if (((DiversionRule) diversionROutingRule)._useDayOfWeekMultiplier) {
				org.jdom.Element multElement = new org.jdom.Element("DayOfWeekMultiplier");
				releaseElement.addContent(multElement);
				((DiversionRule) diversionROutingRule)._multiplier
						.outputReport(report, multElement);
			}
		} else {
			releaseElement.setAttribute("Type", "TimeSeries");
		}

		// Output the routing data
		if (report.getTreeItems().get(
				AltInputReportEnums.DIVERSIONS_ROUTING).isEnabled()) {
			// Only a reach whose function matches one of the listed routing types gets attributes.
			// For other functions the Routing element stays empty.
			if (hasReach()) {
				org.jdom.Element routingElement = new org.jdom.Element("Routing");
				element.addContent(routingElement);
				Function rchFunction = getReachElement().getFunction();
				if (rchFunction instanceof NullRouting) {
					routingElement.setAttribute("Type", "NullRouting");
				} else if (rchFunction instanceof CoefRouting) {
					routingElement.setAttribute("Type", "Coef");
					((CoefRouting) rchFunction).outputReport(report, routingElement);
				} else if (rchFunction instanceof MuskingumRouting) {
					routingElement.setAttribute("Type", "MuskingumRouting");
					((MuskingumRouting) rchFunction).outputReport(report, routingElement);
				} else if (rchFunction instanceof MuskingumCungeRouting) {
					((MuskingumCungeRouting) rchFunction).outputReport(report, routingElement);
				} else if (rchFunction instanceof PulsChannelRoutingWithLosses) {
					routingElement.setAttribute("Type", "ModifiedPulse");
					((PulsChannelRoutingWithLosses) rchFunction).outputReport(report, routingElement);
				} else if (rchFunction instanceof SsarrRouting) {
					routingElement.setAttribute("Type", "SsarrRouting");
					((SsarrRouting) rchFunction).outputReport(report, routingElement);
				} else if (rchFunction instanceof WorkingRDRouting) {
					routingElement.setAttribute("Type", "WorkingRDRouting");
					((WorkingRDRouting) rchFunction).outputReport(report, routingElement);
				} else if (rchFunction instanceof LagAndKRouting){
					routingElement.setAttribute("Type", "VariableLagKRouting");
					((LagAndKRouting) rchFunction).outputReport(report, routingElement);
				}
			}
		} 
		// Output the seepage data
		if (report.getTreeItems().get(
				AltInputReportEnums.REACH_LOSSES).isEnabled()) {
			org.jdom.Element lossElement = new org.jdom.Element("Losses");
			element.addContent(lossElement);
			// Type 0 writes the constant; any other type writes the flow/seepage table, even when
			// the ratio method is in use.
			if (_seepageType == 0) {
				lossElement.setAttribute("ConstantSeepage", Double
						.toString(_constSeepage));				
			} else {
				org.jdom.Element flowsElement = new org.jdom.Element("Flows");
				lossElement.addContent(flowsElement);
				XMLUtilities.createArrayElements(flowsElement,
						_seepageValues.getXArray());

				org.jdom.Element seepsElement = new org.jdom.Element("Seepages");
				lossElement.addContent(seepsElement);
				XMLUtilities.createArrayElements(seepsElement,
						_seepageValues.getYArray());
			}
		}
		// Output the observed data
		if (report.getTreeItems().get(
				AltInputReportEnums.DIVERSIONS_OBSERVED).isEnabled()) {
			// Each observed-data entry becomes its own ObservedData element holding the stored
			// string.
			if (super._obsDataVector != null && !super._obsDataVector.isEmpty()) {
				for (int n = 0; n < super._obsDataVector.size(); ++n) {
					org.jdom.Element obsElement = new org.jdom.Element("ObservedData");
					element.addContent(obsElement);
					String obsData = (String) super._obsDataVector.get(n);
					obsElement.setAttribute("NameParamID", obsData);
				}
			}
		}
	}

	/**
	 * Rebinds the element to the system and makes sure the ops have at least one op set. The first
	 * time, it moves the controller's first rule into a new "Default" op set, and later calls do
	 * nothing because a set exists.
	 */
	public void updateOperations(RssSystem system) {
		super._system = system;
		
		if( _divOps == null )
		{
			createDefaultDiversionOp(); 
		}
		
		// The default op set gets a default zone and is made active before the rule is added.
		if (_divOps.getOpSetTable().size() == 0) // make sure the element has an op set
		{
			OpSet opSet = _divOps.addNewOpSet( "Default" );
			opSet.setDescription( "OpSet created by the System" );

			StorageZone zone = _divOps.createDefaultZone( opSet );
			OpController opController = _divOps.getController();
			// Make sure we are pointing at the default operation set
			_divOps.setActiveOpSet(opSet.getIndex());

			// get the current controller elements and update
			Controller controller = getController();
			Rule currentRule = null;
			
			Vector rules = controller.getRuleVector();
			
			// With no controller rule, a new ConstantRelease is wrapped, so the demand rule always
			// has an inner rule.
			if (rules.size() > 0)
				currentRule = (Rule) rules.get(0);
			else 
				currentRule = new ConstantRelease(opController); 
			
			// create the rule and add it to the first zone available
			DiversionDemandOpRule rule = (DiversionDemandOpRule) opController.newRule("Flow Function", "Demand Rule", -1);
			OpRule diversionRule = rule;
			rule.setRule(currentRule);
			diversionRule.setSystem(system);
			// The demand rule goes into the default zone, and then the controller's rules are
			// cleared. From here on the op set holds the operating rule, not the controller.
			zone.addRule(diversionRule);
			// clear all the rules from the controller
			controller.removeAllRules();
		}
	}

	/**
	 * This element has no storage or composite release, so both getters return null.
	 */
	@Override
	public Storage getStorageFunction() {
		return null;
	}

	@Override
	public VerticalDatumSettings getVerticalDatumSettings() {
		return _verticalDatumSettings;
	}
	
	public void setVeriticalDatumSettings(VerticalDatumSettings settings){
		_verticalDatumSettings = settings;
	}

	@Override
	public PairedValuesExt getCompositeRelease() {
		return null;
	}
	
	/**
	 * Returns the operations and sets their active operations set from the
	 * alternative.
	 */
	public DiversionOp getDiversionOps(){
		// Always asks for the alternative's op set selection.
		return (DiversionOp) this.getElementOp(true);
	}

	public ElementOp getElementOp() {
		return getElementOp(true);
	}
	
	/**
	 * Creates the ops if needed and fixes their back reference. When activeAlt is set and an
	 * alternative exists, it activates the op set chosen for this element's index. This needs
	 * _system to be non-null.
	 */
	public ElementOp getElementOp(boolean activeAlt) {
		if (_divOps == null)
			createDefaultDiversionOp();
		
		if (_divOps.getDiversionElement() == null)
			_divOps.setDiversionElement(this);
		
		RssAlt alternative;
		if(activeAlt && (alternative = super._system.getAlternative()) != null)
		{
			int opSetTableIndex = alternative.getDivOpSetSelection( getIndex(), false ); 
			// Integer.MIN_VALUE from the alternative means no choice was made, so the default op
			// set is activated.
			if( opSetTableIndex == Integer.MIN_VALUE ) //null value
			{
				_divOps.setDefaultOpSetActive();
			}
			else
			{
				_divOps.setActiveOpSet( opSetTableIndex );
			}
		}		
		return _divOps;
	}
	
	/**
	 * Adds the ops' active proxies to the vector returned by the base class. Without ops, only the
	 * base proxies are returned.
	 */
	public Vector getActiveTSProxies(Vector v, int recordType){
		Vector proxies = super.getActiveTSProxies(v, recordType);
		//get the OpProxies
		if(_divOps == null)
			return proxies;
		
		_divOps.getActiveTSRecordProxies(proxies, recordType);
		
		return proxies;
	}
	/**
	 * The active op set is selected before the ops refresh their proxies, so the refreshed list
	 * matches the alternative's choice.
	 */
	public void updateTSProxyList() {
		super.updateTSProxyList();
		
		// set the active operations set
		this.getDiversionOps();
		
		if (_divOps!=null){
			_divOps.updateTSProxyList();
		}
	
	}
	
	/**
	 * Adds the ops' rules of the given type to rules. Nothing is added before the ops exist.
	 */
	public void getRules(int type, List rules){
		if (_divOps==null)
			return;
		_divOps.getRules(type,rules);
	}
	
	/**
	 * @param opSet index of the elements operation set
	 * @return reference to the elements conditional blocks
	 */
	public List<ConditionalBlockRef> getConditionalBlockRefs( int opSet, List<ConditionalBlockRef> refs)
	{		
		// Returns null when the ops or the requested op set cannot be found, creates the list when
		// refs is null, and otherwise returns what the op set's getConditionals gives back.
		DiversionOp diversionOps = this.getDiversionOps();
		
		if( diversionOps == null )
			return null;
		
		OpSet operationSet = diversionOps.getOperationSet( opSet );

		if( operationSet == null )
			return null;
		
		if( refs == null)
		{
			refs = new ArrayList();
		}
				
		return operationSet.getConditionals(refs);
	}

	/**
	 * Holds the fill color by name only; nothing else in this class reads it.
	 */
	public String getFillColorName() {
		return _fillColorName;
	}

	public void setFillColorName(String color) {
		_fillColorName = color;
	}

}
