/*
 * Models a reservoir outlet as a container of child elements, where slot 0 holds a Junction
 * tailwater element and slot 1 a Dam structure element, and any later outlet children follow.
 * buildDefaultElements creates those two children and wires nodes: an inflow node shared by the
 * parent reservoir's storage element, this element and the dam, and a downstream node from the dam
 * to the tailwater. addChildElement repeats that wiring for each later child, and addNode forwards
 * downstream-side nodes to the tailwater once both default children exist. Tailwater, leakage and
 * dam queries reach the child functions by fixed index and return null or false when that child is
 * missing. outputReport writes this element, its dam, tailwater, forebay head loss, leakage and
 * child outlets into an XML report, gated by the report tree's enabled items.
 */
package hec.rss.model;

import hec.model.PairedValuesExt;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AltInputReportItem;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.Vector;

public class ReservoirDamElement extends ReservoirOutletElement
		implements TailElevContainer, AltInputReportInfc {

	
	// Child position IDs of structure elements
	public static final int TAILWATER_CHILD_ID = 0;
	/**
	 * Index of the dam structure in _elemVector; it depends on buildDefaultElements adding the
	 * tailwater first and the dam second.
	 */
	public static final int DAM_CHILD_ID = 1;
	
	/**
	 * Transient, so Java serialization skips it; getCompositeRelease rebuilds and overwrites it on
	 * every call.
	 */
	private transient PairedValuesExt compositeRelease;
	
	
	public ReservoirDamElement() {
	}

	public ReservoirDamElement(RssSystem system, int key) {
		super(system, key);
	}
	
	/**
	 * Returns null when there is no child at index 0 or its function is not a Junction.
	 */
	public TailwaterElevation getTailwaterElevation() {
		Junction tw = getTailwaterFunction();
		if (tw == null) return null;
		return tw.getTailwaterElevation();
	}

	/**
	 * Silently does nothing when the tailwater Junction is missing.
	 */
	public void setHasTailElev(boolean has) {
		Junction tw = getTailwaterFunction();
		if (tw == null) return;
		tw.setHasTailElev(has);
	}

	public boolean hasTailElev() {
		Junction tw = getTailwaterFunction();
		if (tw == null) return false;
		return tw.hasTailElev();
	}

	/**
	 * Returns true as soon as any element that getElementsByClass returns for AdjustableFlow
	 * reports a power plant through its function, and false for an empty result.
	 */
	public boolean hasPowerPlant() {
		Vector vec = getElementsByClass(AdjustableFlow.class, null);
		Element el = null;
		AdjustableFlow af = null;	
		for (int i = 0; i < vec.size(); i++) {
			el = (Element)vec.elementAt(i);
			af = (AdjustableFlow)el.getFunction();
			if (af.hasPowerPlant()) return true;
		}
		
		return false;
	}

	/**
	 * Reports false when there is no Dam function at index 1.
	 */
	public boolean getComputesLeakage() {
		Dam dam = getDamFunction();
		if (dam != null)
			return dam.getComputesLeakage();
		
		return false;
	}
	
	public void setComputesLeakage(boolean comp) {
		Dam dam = getDamFunction();
		if (dam != null)
			dam.setComputesLeakage(comp);
	}
	
	/**
	 * Each call rebuilds the capacity curve from the current outlet layout rather than reusing the
	 * cached value.
	 */
	public PairedValuesExt getCompositeRelease() {
		this.compositeRelease = ReservoirUtilities.buildCapacityCurve(this);
		return this.compositeRelease;
	}
	
	/* Override to create proper outlet structure */
	
	public void buildDefaultElements() {
		// remove old elements
		this.removeAllChildElements();
		
		// add tailwater element
		Element tail = this._system.newElement(false);
		// Child names are this element's system key string plus a suffix; for example, key "A"
		// gives "A~Tailwater" here and "A~L&O" for the dam.
		tail.setName(this._system.getKeyStringForObject(this) + 
					 "~" + "Tailwater");
		tail.setFunction(FunctionFactory.create(tail, "Junction"));
		// Calls super.addChildElement and not this class's override, so these two children get
		// none of the override's extra inflow or tailwater nodes, and the call order fixes the
		// tailwater at index 0 and the dam at index 1.
		super.addChildElement(tail);
		
		// build the structure element
		Element st = this._system.newElement(false);
		st.setName(this._system.getKeyStringForObject(this) + 
				 "~" + "L&O");
		st.setFunction(FunctionFactory.create(st, "Dam"));
		super.addChildElement(st);
		
		// create the node connecting reservoir to outlet element
		RssNode node = this._system.newNode();
		// Requires the parent to be a ReservoirElement; the new node is on the storage element's
		// side 0 and on side 1 of this element and the dam, so it carries reservoir outflow into
		// the outlet.
		Element res = ((ReservoirElement)this._parentElement).getStorageElement();
		res.addNode(node, 0);
		// Because both children now exist and side is 1, the addNode override stores the node here
		// without forwarding it to the tailwater.
		this.addNode(node, 1);
		st.addNode(node, 1);
		
		String stName = this._system.getKeyStringForObject(st);
		String nodeName = "~" + 
		"IN";
		// The inflow node is named after the dam's key, for example "B~IN" for dam key "B".
		node.setName(stName + nodeName);
		
		// create node connecting structure element to tailwater element
		node = this._system.newNode();
		// This second node links the dam's side 0 to the tailwater's side 1 and is not attached to
		// this element itself.
		st.addNode(node, 0);
		tail.addNode(node, 1);
	}
	
	/* This must be overridden to properly handle child elements */
	
	public void addNode(RssNode node, int side) {
		// ignore this call if already added
		if (this._nodeVector.contains(node)) {
			// Duplicate nodes are ignored, so repeated calls do not forward a node to the
			// tailwater twice.
			return;
		}

		super.addNode(node, side);

		// Until both default children exist, nodes are stored only on this element.
		if (this._elemVector.size() < 2) return;

		// if side is 0, add to tailwater element
		if (side == 0) {
			// A node on side 0 is also attached to side 0 of the tailwater, so this element's
			// downstream connection is the tailwater's downstream connection; side 1 nodes are not
			// forwarded.
			Element tail = this._elemVector.elementAt(TAILWATER_CHILD_ID);
			tail.addNode(node, side);
			return;
		}
		
	}
	
	/**
	 * Null children are ignored.
	 */
	public void addChildElement(Element elem) {
		if (elem == null) return;
		super.addChildElement(elem);

		// Each child other than an OutletGroupElement gets its own inflow node shared with the
		// storage element and this element, named from the child's key plus "~IN"; outlet groups
		// get no inflow node here.
		if (!(elem instanceof OutletGroupElement)) {
			RssNode upNode = this._system.newNode();
			Element storEl = ((ReservoirElement)this._parentElement).getStorageElement();
			storEl.addNode(upNode, 0);
			this.addNode(upNode, 1);
			elem.addNode(upNode, 1);
			String cName = this._system.getKeyStringForObject(elem);
			String nodeName = "~" + 
			"IN";
			upNode.setName(cName + nodeName);
		}
		
		// Each added child gets a downstream node into the tailwater's side 1, which assumes the
		// tailwater already occupies index 0.
		Element tail = this._elemVector.elementAt(TAILWATER_CHILD_ID);
		RssNode downNode = this._system.newNode();
		
		elem.addNode(downNode, 0);
		tail.addNode(downNode, 1);
	}

	/**
	 * Null when there are fewer than two children or the function at index 1 is not a Dam.
	 */
	public Dam getDamFunction() {
		if (_elemVector.size() <= DAM_CHILD_ID) return null;
		
		Element st = this._elemVector.elementAt(DAM_CHILD_ID);
		if (st != null && st.getFunction() instanceof Dam) {
			return (Dam)st.getFunction();
		}		
		
		return null;
	}	
	
	/**
	 * Applies the same test as getDamFunction but returns the element instead of its function.
	 */
	public Element getDamElement() {
		if (_elemVector.size() <= DAM_CHILD_ID) return null;
		
		Element st = this._elemVector.get(DAM_CHILD_ID);
		if (st != null && st.getFunction() instanceof Dam) {
			return st;
		}		
		
		return null;

	}
	/**
	 * Unlike getTailwaterFunction, this returns the element at index 0 whatever its function type
	 * is.
	 */
	public Element getTailwaterElement() {
		if (_elemVector.size() <= TAILWATER_CHILD_ID) return null;
		
		Element el = _elemVector.elementAt(TAILWATER_CHILD_ID);
		return el;
	}
	public Junction getTailwaterFunction() {
		if (_elemVector.size() <= TAILWATER_CHILD_ID) return null;
		
		Element tail = _elemVector.elementAt(TAILWATER_CHILD_ID);
		if (tail != null && tail.getFunction() instanceof Junction) {
			return (Junction)tail.getFunction();
		}		
		
		return null;
	}

	/**
	 * Reads the field reflectively on this object, and on IllegalAccessException defers to the
	 * superclass.
	 */
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			return super.getFieldObject(field);
		}
	}

	
	/**
	 * An IllegalArgumentException, for example a value of the wrong type or a field not declared
	 * for this class, also falls back to the superclass.
	 */
	public boolean setFieldObject(Field field, Object value) {
		try {
			field.set(this,value);
			return true;
		} catch (IllegalAccessException e) {
			return super.setFieldObject(field, value);
		} catch (IllegalArgumentException e) {
			return super.setFieldObject(field, value);
		}
	}

	/**
	 * Implementation for Alt Input Report generation.
	 * @param result XML element that receives this dam's report
	 */

	public void outputReport(AlternativeInputReport topReport, org.jdom.Element result) {
		
		org.jdom.Element temp = null;

		result.setAttribute("Name", getDisplayName());
		
		result.setAttribute("Description",getDescription());
		// PulseRouting is written only when the element does not use the default pulse flow.
		if(!super.getUseDefaultPulseFlow()){
			result.setAttribute("PulseRouting",Double.toString(super.getPulseFlow()));
		}
		
		// Dam
		Dam dam = getDamFunction();
		// The dam writes its report straight into result, not into a sub-element.
		if (dam != null)
			dam.outputReport(topReport, result);

		// tailwater 
		AltInputReportItem repInfoItem = 
			topReport.getTreeItems().get(AltInputReportEnums.RES_TAILWATER);
		// The Tailwater sub-element is added only when its report item is enabled and a tailwater
		// elevation exists.
		if(repInfoItem.isEnabled()){
			TailwaterElevation twElev = getTailwaterElevation();
			if(twElev != null){
				temp = new org.jdom.Element("Tailwater");
				result.addContent(temp);
				twElev.outputReport(topReport, temp);
			}
		}
		// Forebay head loss  
		repInfoItem = 
			topReport.getTreeItems().get(AltInputReportEnums.RES_FOREBAY_HEADLOSS);
		// Forebay head loss needs the item enabled, hasForebayHeadLoss true and a non-null loss
		// object.
		if(repInfoItem.isEnabled() && hasForebayHeadLoss()){
			ForebayHeadLoss fhl = getForebayHeadLoss();
			if(fhl != null){
				temp = new org.jdom.Element("ForebayHeadLoss");
				result.addContent(temp);
				fhl.outputReport(topReport, temp);
			}
			
		}
		// Leakage table
		repInfoItem = 
			topReport.getTreeItems().get(AltInputReportEnums.RES_LEAKAGE);
		if(repInfoItem.isEnabled()){
			Dam damFunction = getDamFunction();
			// Leakage is written only when the dam computes leakage and has a leakage table.
			if(damFunction != null && damFunction.getComputesLeakage()){
				// The elevation element receives the X array and the leakage element the Y array.
				if(damFunction._leakageValues != null){
					temp = new org.jdom.Element("Leakages_Elev");
					result.addContent(temp);
					XMLUtilities.createArrayElements(temp, damFunction._leakageValues.getXArray());
					temp = new org.jdom.Element("Leakage_Leakage");
					result.addContent(temp);
					XMLUtilities.createArrayElements(temp, damFunction._leakageValues.getYArray());
				}
			}
		}

		// Outlet structures
		Vector obj =this.getElementVector();
		// which elements contain what type of functions
		for(int i =  0; i < obj.size(); i++){
			Element anElement = (Element)obj.get(i);
			// An outlet group gets its own OutletGroup sub-element, and its function is still
			// tested by the type chain below.
			if(anElement instanceof OutletGroupElement){
				org.jdom.Element group = new org.jdom.Element("OutletGroup");
				result.addContent(group);
				((OutletGroupElement)anElement).outputReport(topReport, group);
			}
			// Specific types are tested before the generic AdjustableFlow; a power plant or pump
			// whose item is disabled still reaches the later branches and may be written as
			// Controlled_Outlet if its function is an AdjustableFlow and that item is enabled.
			if(anElement.getFunction() instanceof PowerPlantFlow
					&& topReport.getTreeItems().get(AltInputReportEnums.RES_POWER_PLANT).isEnabled()){
				temp = new org.jdom.Element("Power_Plant");
				result.addContent(temp);
				AdjustableFlow powerPlant = (AdjustableFlow)anElement.getFunction();
				powerPlant.outputReport(topReport, temp);
			}			
			else if(anElement.getFunction() instanceof PumpFlow
					&& topReport.getTreeItems().get(AltInputReportEnums.RES_PUMP).isEnabled()){
				temp = new org.jdom.Element("Pump");
				result.addContent(temp);
				AdjustableFlow pump  = (AdjustableFlow)anElement.getFunction();
				pump.outputReport(topReport, temp);
			}			
			else if(anElement.getFunction() instanceof Spillway
					&& topReport.getTreeItems().get(AltInputReportEnums.RES_UNCONTROLLED_OUTLET).isEnabled()){
				temp = new org.jdom.Element("Spillway");
				result.addContent(temp);
				Spillway spillway  = (Spillway)anElement.getFunction();
				spillway.outputReport(topReport, temp);
			}			
			else if(anElement.getFunction() instanceof AdjustableFlow
					&& topReport.getTreeItems().get(AltInputReportEnums.RES_CONTROLLED_OUTLET).isEnabled()){
				temp = new org.jdom.Element("Controlled_Outlet");
				result.addContent(temp);
				AdjustableFlow controlledOutlet = (AdjustableFlow)anElement.getFunction();
				controlledOutlet.outputReport(topReport, temp);
			}			
			// A child's forebay head loss is written whenever it exists, with no report-item
			// check.
			if(anElement._forebayHeadLoss != null){
				temp = new org.jdom.Element("Forebay");
				result.addContent(temp);
				anElement._forebayHeadLoss.outputReport(topReport, temp);
			}
			
		}
 
	}
}
