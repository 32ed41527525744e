/*
 * Keeps, for one storage zone, a table of zone objects (rule references and conditional block
 * references) keyed by the index of the rule or block they wrap, and hands them out sorted by
 * priority. The add methods look up the index first, so each index holds at most one entry, and
 * their no-priority forms pick a priority one above the highest rounded-up priority already
 * present. Lookups and removals reuse one intContainer as a probe key, while inserts store a fresh
 * intContainer. The sorted views copy entries into a new list and sort it together with a parallel
 * list of Float priorities.
 */
package hec.rss.model;

import hec.heclib.util.intContainer;
import hec.lang.NamedType;
import hec.model.ConditionalBlock;
import hec.model.RunTimeStep;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import rma.util.RMASort;

public class StorageZoneRules extends NamedType 
	implements java.lang.Cloneable {

	/**
	 * Maps an intContainer holding a rule or block index to its ZoneObject; rules and conditional
	 * blocks share this one key space, and every scan and sorted view reads from it.
	 */
	Hashtable _opRuleTable = new Hashtable();

	// reusable lookup key for _opRuleTable
	private transient intContainer ruleKey = new intContainer();
	/**
	 * Rebuilt as a new Vector on each getSortedZoneObjects call, so a list returned earlier is
	 * replaced, not updated, by the next call.
	 */
	private transient Vector sortedZoneObjects;
	private transient StorageZone storageZone;



	OpControllerZones _controllerZones;

	int _zoneIndex;

	OpSet _opSet;



	public StorageZoneRules() {
	}
	/**
	 * cont must not be null because its OpSet is read here; a null zone leaves _zoneIndex at 0.
	 */
	public StorageZoneRules( OpControllerZones cont, StorageZone zone) {
		_controllerZones = cont;
		if (zone != null) {
			_zoneIndex = zone.getIndex();
			storageZone = zone;
		}
		_opSet = _controllerZones.getOpSet();
	}
	public StorageZoneRules( OpSet opset, StorageZone zone) {
		this._opSet = opset;
		if (zone != null) {
			_zoneIndex = zone.getIndex();
			storageZone = zone;
		}
	}
	
	public OpSet getOpSet() {
		return _opSet;
	}
	
	public void setOpSet(OpSet opSet) {
		_opSet = opSet;
	}
	
	
	/**
	 * Removes the entry keyed by rulIndex, then also asks each remaining entry to drop its own
	 * reference to that index.
	 */
	public void removeRuleRef(int rulIndex) {
		// ruleKey is transient, so it is null after deserialization and must be rebuilt before it
		// is reused as the probe key.
		if (ruleKey == null) ruleKey = new intContainer();
		 ruleKey.value = rulIndex;		
		_opRuleTable.remove(ruleKey);
		Enumeration en = _opRuleTable.elements();
		while (en.hasMoreElements()) {
			ZoneObject opRef = (ZoneObject )en.nextElement();
			opRef.removeRuleRef(rulIndex);
		}
		setModified( true);
	}
	public OpControllerZones getOpControllerZones() {
		return _controllerZones;
	}
	public Vector getSortedZoneRuleRefs() {
		return getSortedZoneRuleRefs(true);
	}
	public ZoneObject removeZoneObject(int index) {
		if (ruleKey == null) ruleKey = new intContainer();
		 ruleKey.value = index;
		ZoneObject obj = (ZoneObject )_opRuleTable.remove(ruleKey);
		setModified( true);
		return obj;		
	}
	/**
	 * Collects the step's active rule refs from every entry, adding one priority per ref so both
	 * lists stay the same length and quickSort can reorder them together in ascending priority.
	 */
	public List getActiveRuleRefs(RunTimeStep runtimeStep)	{
		
		int numOpObjs = _opRuleTable.size();
		List rulRefs = new Vector();
		List priority = new ArrayList();
		
		
		Enumeration enumeration = _opRuleTable.elements();
		while (enumeration.hasMoreElements()) {
			ZoneObject zoneObject = (ZoneObject )enumeration.nextElement();
			List opRuleRefs = zoneObject.getActiveRuleRefs(runtimeStep);
			rulRefs.addAll(opRuleRefs);
			for ( int i = 0; i < opRuleRefs.size(); i++ ) {
				OpRuleRef orr = (OpRuleRef )opRuleRefs.get(i);
				priority.add(new Float(orr.getPriority()));
			}
		}
		
		RMASort.quickSort(priority, rulRefs, true);
		return rulRefs;
	}
		
	/**
	 * Sorts whole entries by their own priority, unlike getSortedZoneRuleRefs, which flattens them
	 * into rule refs.
	 */
	public List getSortedZoneObjects(boolean isAscending) {
		int numOpObjs = _opRuleTable.size();
		sortedZoneObjects = new Vector(numOpObjs);
		List priority = new ArrayList(numOpObjs);
		
		Enumeration enumeration = _opRuleTable.elements();
		while (enumeration.hasMoreElements()) {
			ZoneObject zoneObject = (ZoneObject )enumeration.nextElement();
			sortedZoneObjects.add(zoneObject);
			priority.add(new Float(zoneObject.getPriority()));
		}
		
		RMASort.quickSort(priority, sortedZoneObjects, isAscending);
		
		return sortedZoneObjects;
	}
	/**
	 * Only ConditionalBlockRef entries are kept, and a priority is added only for those, so the
	 * two lists passed to quickSort line up.
	 */
	public List getSortedConditionalBlockRefs(boolean isAscending) {
		List condBlockRefs = new Vector();
		int numOpObjs = _opRuleTable.size();
		List priority = new ArrayList(numOpObjs);
		
		Enumeration enumeration = _opRuleTable.elements();
		while (enumeration.hasMoreElements()) {
			ZoneObject zoneObject = (ZoneObject )enumeration.nextElement();
			if (zoneObject instanceof ConditionalBlockRef) {
				condBlockRefs.add(zoneObject);
				priority.add(new Float(zoneObject.getPriority()));
			}
		}
		
		RMASort.quickSort(priority, condBlockRefs, isAscending);
		
		return condBlockRefs;
	}
	/**
	 * Flattens every entry's rule refs into one list sorted by each ref's own priority; the
	 * priority loop skips an entry whose list is null.
	 */
	public Vector getSortedZoneRuleRefs(boolean isAscending) {
		int numOpRuleRefs = _opRuleTable.size();
		Vector zoneRuleRefs = new Vector(numOpRuleRefs);
		List priority = new ArrayList(numOpRuleRefs);
		
		
		Enumeration enumeration = _opRuleTable.elements();
		while (enumeration.hasMoreElements()) {
			ZoneObject zoneObject = (ZoneObject )enumeration.nextElement();
			List opRuleRefs = zoneObject.getRuleRefs();
			zoneRuleRefs.addAll(opRuleRefs);
			
			for ( int i = 0; opRuleRefs != null && i < opRuleRefs.size(); i++ ) {
				OpRuleRef orr = (OpRuleRef )opRuleRefs.get(i);
				priority.add(new Float(orr.getPriority()));
			}
		}
		
		RMASort.quickSort(priority, zoneRuleRefs, isAscending);
		return zoneRuleRefs;
	}
	/**
	 * Appends every entry, unsorted, to objs, or to a new Vector when objs is null.
	 */
	public Vector getZoneRuleRefs(Vector objs) {
		if (objs == null) objs = new Vector();
		Enumeration enumeration = _opRuleTable.elements();
		while (enumeration.hasMoreElements()) {
			objs.add(enumeration.nextElement());
		}
		return objs;
	}
	/**
	 * The new rule goes after all existing entries: priorities 2.0 and 3.5 round up to 2 and 4, so
	 * the maximum becomes 3 and then 5, and the rule gets priority 5 in either order; an empty
	 * table gives 0.
	 */
	public OpRuleRef addRule( OpRule opRule) {
		int maxCurrentPriority = 0;
		Enumeration enumeration = _opRuleTable.elements();
		
		while (enumeration.hasMoreElements()) {
			ZoneObject zoneObj = (ZoneObject )enumeration.nextElement();
			if (zoneObj != null) {
				int p = (int )Math.ceil(zoneObj.getPriority());
				if (maxCurrentPriority <= p)
					maxCurrentPriority = p+1;
			}
		}
		return addRule(opRule, maxCurrentPriority);
	}
	/**
	 * If the index is already present, the existing ref is returned and the given priority is
	 * ignored; setModified runs only on an insert.
	 */
	public OpRuleRef addRule(OpRule opRule, int priority) {
		if (opRule == null) return null;
		
		if (ruleKey == null) ruleKey = new intContainer();
		 ruleKey.value = opRule.getIndex();		
		OpRuleRef opRuleRef = (OpRuleRef)_opRuleTable.get(ruleKey);
		if (opRuleRef == null) {
			opRuleRef = new OpRuleRef();
			opRuleRef.setRule( opRule);
			opRuleRef.setPriority(priority);
			// A new key object is stored because ruleKey is changed on every later lookup and
			// would corrupt the stored key.
			_opRuleTable.put(new intContainer(opRule.getIndex()), opRuleRef);
			setModified( true);
		}
		return opRuleRef;
	}


	/**
	 * Uses the same next-priority scan as addRule(OpRule).
	 */
	public ConditionalBlockRef addConditionalBlock( ConditionalBlock opRule) {
		int maxCurrentPriority = 0;
		Enumeration enumeration = _opRuleTable.elements();
		
		while (enumeration.hasMoreElements()) {
			ZoneObject zoneObj = (ZoneObject )enumeration.nextElement();
			if (zoneObj != null) {
				int p = (int )Math.ceil(zoneObj.getPriority());
				if (maxCurrentPriority <= p)
					maxCurrentPriority = p+1;
			}
		}
		return addConditionalBlock(opRule, maxCurrentPriority);
	}
	/**
	 * Like addRule, returns any existing entry for the index unchanged and marks the table
	 * modified only on an insert.
	 */
	public ConditionalBlockRef addConditionalBlock(ConditionalBlock conditionalBlock, int priority) {
		if (conditionalBlock == null) return null;
		
		if (ruleKey == null) ruleKey = new intContainer();
		 ruleKey.value = conditionalBlock.getIndex();		
		ConditionalBlockRef conditionallBlockRef = (ConditionalBlockRef)_opRuleTable.get(ruleKey);
		if (conditionallBlockRef == null) {
			conditionallBlockRef = new ConditionalBlockRef( this, conditionalBlock, priority);

			_opRuleTable.put(new intContainer(conditionalBlock.getIndex()), conditionallBlockRef);
			setModified( true);
		}
		return conditionallBlockRef;
	}
	/**
	 * Returns null when no entry has that index.
	 */
	public ConditionalBlockRef removeCondtionalBlockRef(int index) {
		return (ConditionalBlockRef )removeZoneObject(index);
	}


	public void setOpControllerZone(OpControllerZones opControlZone) {
		if (opControlZone == null) return;
		_controllerZones = opControlZone;
	}
	public int getStorageZoneIndex() {
		return _zoneIndex;
	}
	/**
	 * Starts from the superclass copy, then gives the clone a new table with new keys and cloned
	 * entries, so changing its entries leaves the original's untouched; _controllerZones and
	 * _opSet stay shared.
	 */
	@Override
	public synchronized Object clone() {
		try {
			StorageZoneRules zoneRules = (StorageZoneRules)super.clone();
			//copy all fields.
			zoneRules._controllerZones = this._controllerZones;
			zoneRules._zoneIndex = this._zoneIndex;

			Enumeration enumeration = _opRuleTable.keys();
			zoneRules._opRuleTable = new Hashtable();
			while (enumeration.hasMoreElements()) {
				// get the clone the opRuleRef and add it to the clone
				Object obj = enumeration.nextElement();
				intContainer ic = (intContainer )obj;
				ZoneObject  rr = (ZoneObject )_opRuleTable.get(ic);
				ZoneObject  clonedRuleRef = (ZoneObject )rr.clone();
				if (rr != null)
					zoneRules._opRuleTable.put(new intContainer(ic.value), clonedRuleRef);
			}
			return zoneRules;
		} catch ( java.lang.CloneNotSupportedException e) {
			return null;
		}
	}
	/**
	 * Returns null when no entry has that index.
	 */
	public OpRuleRef getOpRuleRef(int  opRuleIndex) {
		if (ruleKey == null) ruleKey = new intContainer();
		 ruleKey.value = opRuleIndex;		
		OpRuleRef opRuleRef = (OpRuleRef)_opRuleTable.get(ruleKey);
		return opRuleRef;
	}

	/**
	 * Returns the live table, so changes made through it skip setModified.
	 */
	Hashtable getOpRuleTable() {
		return _opRuleTable;
	}
	/**
	 * Reads the field by reflection and asks the superclass when access is denied.
	 */
	@Override
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		} catch (java.lang.IllegalAccessException e) {
			return super.getFieldObject(field);
		}
	}
	/**
	 * Falls back to the superclass when the field is not accessible or the value has the wrong
	 * type.
	 */
	@Override
	public boolean setFieldObject(Field field, Object fieldObj) {
		try {
			field.set(this,fieldObj);
			return true;
		} catch (java.lang.IllegalAccessException e) {
			return super.setFieldObject(field,fieldObj);
		} catch (java.lang.IllegalArgumentException e) {
			return super.setFieldObject(field,fieldObj);
		}
	}
}
