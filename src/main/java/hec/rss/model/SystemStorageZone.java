package hec.rss.model;

import hec.heclib.util.intContainer;
import hec.io.AsciiSerializable;
import hec.lang.NamedType;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rma.util.RMASort;

/**
 * Represents a system storage zone
 * A System Storage Zone represents a collection of reservoirs that have
 * balanced storage or energy.
 *
 */
public class SystemStorageZone extends NamedType implements AsciiSerializable, AltInputReportInfc, Serializable, Cloneable {
	
	/**
	 * Storages and zone bounds are keyed by reservoir element index, and rule references by rule
	 * index.
	 */
	private Hashtable _storageTable;
	private Hashtable _zoneTable;
	private Hashtable _ruleRefTable;
	/**
	 * One counter is shared by storages and zone bounds, and it starts at 1. Adding a storage and
	 * then a bounds gives them indices 1 and 2.
	 */
	private int _nextIndex = 1;
	/**
	 * This is transient, so it is null after deserialization until setParent runs. getReservoir
	 * and outputReport need it set.
	 */
	transient protected ResSystemOpSet systemOpSet = null;
	
	/**
	 * Default constructor
	 */
	public SystemStorageZone() {
		_storageTable = new Hashtable();
		_zoneTable = new Hashtable();
		_ruleRefTable = new Hashtable();
	}

	/**
	 * Constructor
	 * @param index
	 * @param name
	 * @param description
	 */
	public SystemStorageZone(int index, String name, String description) {	
		this();		
		setIndex(index);
		setName(name);
		setDescription(description);						
	}
	
	/**
	 * returns the number of system storages
	 * @return
	 */
	public int getNumResevoirStorages() {
		// This counts zone bounds entries, not the storage table.
		return _zoneTable.size();
	}
	
	/**
	 * returns the reservoir at a given index
	 * @param index
	 * @return
	 */
	public ReservoirElement getReservoir(int index){
		return systemOpSet.getReservoir(index);
	}
	
	/**
	 * returns the system Operation set that this SystemStorageZone is defined under
	 * @return
	 */
	public ResSystemOpSet getSystemOpSet(){
		return systemOpSet;
	}
	
	/**
	 * sets the system Operation set this SystemStorageZone is defined under
	 * @param opsSet
	 */
	public void setParent(ResSystemOpSet opsSet){
		systemOpSet = opsSet;
	}
	
	public String toString() {
		return getName();
	}
	/**
	 * returns a system storage for a given reservoir index
	 * @param reservoirIndex
	 * @return
	 */
	public SystemReservoirStorage getSystemStorage(int reservoirIndex) {
		
		SystemReservoirStorage resStorage = (SystemReservoirStorage)_storageTable.get(new intContainer(reservoirIndex));
		if(resStorage == null)
			return null;
		// The parent is reset on every fetch, so the returned object always points at this zone.
		resStorage.setParent(this);
		return resStorage;
	}
	
	/**
	 * deletes a system storage at a given reservoir index
	 * @param reservoirIndex
	 */
	public void deleteSystemStorage(int reservoirIndex) {
		_storageTable.remove(new intContainer(reservoirIndex));
	}
	
	/**
	 * deletes a system storage zone at a given reservoir index
	 * @param reservoirIndex
	 */
	public void deleteZoneBounds(int reservoirIndex) {
		_zoneTable.remove(new intContainer(reservoirIndex));
	}
	
	/**
	 * returns the ZoneBounds for a specified reservoir
	 * @param reservoirId
	 * @return
	 */
	public ZoneBounds getStorageZoneBounds(int reservoirId) {
		ZoneBounds zone = (ZoneBounds)_zoneTable.get(new intContainer(reservoirId));
		if(zone == null)
			return null;
		zone.setParent(this);
		return zone;
	}
	
	/**
	 * returns all zone bounds
	 * @return
	 */
	public Vector getAllStorageZoneBounds() {
		Enumeration enum1 = _zoneTable.elements();
		
		Vector zones = new Vector();
		while(enum1.hasMoreElements()) {
			ZoneBounds zone = (ZoneBounds)enum1.nextElement();
			zone.setParent(this);
			zones.addElement(zone);
		}
		return zones;
	}
	
	/**
	 * returns the first zone bounds
	 * @return
	 */
	public ZoneBounds getDefaultZoneBounds() {
		// "First" is whichever entry the Hashtable enumerates first, which is not insertion order.
		// Returns null when there are no bounds.
		Enumeration enum1 = _zoneTable.elements();
		if(enum1.hasMoreElements()) {
			ZoneBounds zone = (ZoneBounds)enum1.nextElement();
			zone.setParent(this);
			return zone;
		}
		return null;
	}
	
	/**
	 * adds a reservoir storage for a specified reservoir
	 * @param reservoirElement
	 * @param resStorage
	 */
	public void addSystemReservoirStorage(ReservoirElement reservoirElement, SystemReservoirStorage resStorage) {
		if(reservoirElement == null || resStorage == null)
			return;
		
		int index = reservoirElement.getIndex();
	    // Adding again for the same reservoir replaces the earlier entry but still uses up a new
	    // index.
	    resStorage.setIndex(this.getNextIndex());
	    resStorage.setParent(this);
		_storageTable.put(new intContainer(index), resStorage);
	}
	
	/**
	 * adds a zone bounds for a specified reservoir
	 * @param reservoirElement
	 * @param zone
	 */
	public void addStorageZoneBounds(ReservoirElement reservoirElement, ZoneBounds zone) {
		if(reservoirElement == null || zone == null)
			return;
		zone.setParent(this);
		zone.setIndex(this.getNextIndex());
		
		_zoneTable.put(new intContainer(reservoirElement.getIndex()), zone);
	}
		
	/**
	 * adds a system rule reference
	 * @param rule
	 * @return
	 */
	public SystemOpRuleRef addSystemRuleReference(SystemOpRule rule) {
		if(rule == null)
			return null;
		
		intContainer key = new intContainer(rule.getIndex());
		SystemOpRuleRef ruleRef = (SystemOpRuleRef)_ruleRefTable.get(key);
		// A rule that is already referenced returns the existing reference unchanged, keeping its
		// priority.
		if(ruleRef == null) {
			ruleRef = new SystemOpRuleRef(this, rule);
            ruleRef.setIndex(rule.getIndex());
		    // New references get the next priority: with 2 references present, the new one gets 3.
		    // Removal does not renumber, so size+1 can match a priority already in use.
		    ruleRef.setPriority( _ruleRefTable.size() +1 );
		    ruleRef.setName(rule.getName());
		    _ruleRefTable.put(new intContainer(rule.getIndex()), ruleRef);
		}
		return ruleRef;
	}
	
	/**
	 * removes a system rule reference
	 * @param rule
	 */
	public void removeRuleRef(SystemOpRule rule) {
		if(rule == null)
			return;
		
	    _ruleRefTable.remove(new intContainer(rule.getIndex()));
	}
	
	/**
	 * gets all the rule references sorted by priority
	 * @param ascendingOrder
	 * @return
	 */
	public Vector getSortedZoneRuleRefs(boolean ascendingOrder) {
		Vector ruleRefs = new Vector();
		Vector priorities = new Vector();		
		
		Enumeration enum1 = _ruleRefTable.elements();
		SystemOpRuleRef ruleRef;
		while(enum1.hasMoreElements()) {
			ruleRef = (SystemOpRuleRef)enum1.nextElement();
			ruleRefs.add(ruleRef);
			// Priorities are collected in a vector parallel to ruleRefs, so both are reordered
			// together.
			priorities.add(new Float(ruleRef.getPriority()));
		}
			
		RMASort.quickSort(priorities, ruleRefs, ascendingOrder);
		
		return ruleRefs;
	}

	
	/**
	 * returns the next index and increments it
	 * @return
	 */
	private int getNextIndex() {
		return _nextIndex++;
	}
	
   	/**
	 * 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		try
		{
			// super.clone copies fields shallowly, so each table is replaced with a fresh one
			// holding cloned entries. Changes to the clone's tables then leave the original alone.
			SystemStorageZone clone = (SystemStorageZone) super.clone();

			Enumeration enum1 = _storageTable.elements();
			clone._storageTable = new Hashtable();
			while(enum1.hasMoreElements()) {
				SystemReservoirStorage resStorage = (SystemReservoirStorage)enum1.nextElement();
				resStorage = (SystemReservoirStorage)resStorage.clone();
				resStorage.setParent(clone);
				// The clone is keyed by getReservoirId, not by the original key. This only matches
				// the original table when that id equals the reservoir element index used in
				// addSystemReservoirStorage.
				clone._storageTable.put(new intContainer(resStorage.getReservoirId()), resStorage);
			}

			enum1 = _zoneTable.elements();
			clone._zoneTable = new Hashtable();
			while(enum1.hasMoreElements()) {
				ZoneBounds zoneBound = (ZoneBounds)enum1.nextElement();
				zoneBound= (ZoneBounds)zoneBound.clone();
				zoneBound.setParent(clone);
				clone._zoneTable.put(new intContainer(zoneBound.getReservoirID()), zoneBound);
			}

			enum1 = _ruleRefTable.elements();
			clone._ruleRefTable = new Hashtable();
			while(enum1.hasMoreElements()) {
				SystemOpRuleRef ruleRef = (SystemOpRuleRef)enum1.nextElement();
				ruleRef = (SystemOpRuleRef)ruleRef.clone();
				// A reference that fails to clone is left out of the clone, not treated as an
				// error.
				if(ruleRef == null) {
					System.out.println("error cloning a rule reference");
					continue;
				}
				ruleRef.setParent(clone);
				clone._ruleRefTable.put(new intContainer(ruleRef.getIndex()), ruleRef);
			}

			// The counter is carried over so indices issued by the clone continue the same
			// sequence. The op set is shared, not cloned.
			clone._nextIndex = _nextIndex;
            clone.systemOpSet = systemOpSet;
			
			return clone;
		} catch(CloneNotSupportedException ex) {
			System.out.println("Clone Error when cloning System Storage Zone" + this.getName());
			System.out.println(ex.getMessage());
		}
				
		// Returns null when cloning is not supported.
		return null;
	}

	/**
	 * returns the rss supported field object
	 * @param field
	 * @return
	 */
	public Object getFieldObject(Field field) {
			// Field access falls back to the superclass only when reflection is refused.
			try {
				return field.get(this);
			} catch(IllegalAccessException ex) {			
			}
		return super.getFieldObject(field);
	}
		
	/**
	 * sets the rss supported field object
	 */
	public boolean setFieldObject(Field field, Object obj) {
		try {
			field.set(this, obj);
			return true;	
		} catch(IllegalAccessException ex) {			
		} catch(IllegalArgumentException e) {
		}
		return super.setFieldObject(field, obj);
	}

	/**
	 * outputs an alternative input report for this Object to an XML Document object
	 * @see hec.rss.model.reports.AltInputReportInfc#outputReport(hec.rss.model.reports.AlternativeInputReport, org.jdom.Element)
	 */
	public void outputReport(AlternativeInputReport report, org.jdom.Element root)
	{
		root.setAttribute("ZoneName", getName());
		org.jdom.Element resUsedElement = new org.jdom.Element("ReservoirsUsed");
		root.addContent(resUsedElement);
		
		Enumeration enum1 = _storageTable.elements();
		SystemReservoirStorage resStorage;
		
		ZoneBounds zone;
		while(enum1.hasMoreElements()) {
			resStorage = (SystemReservoirStorage)enum1.nextElement();
			
			org.jdom.Element tmpElement = new org.jdom.Element("Reservoir");
			resUsedElement.addContent(tmpElement);

			// Every storage needs a reservoir in the op set and a zone bounds entry with the same
			// reservoir id. Otherwise the report fails with a NullPointerException.
			ReservoirElement res = getReservoir(resStorage.getReservoirId());
			tmpElement.setAttribute("ReservoirName", res.getName());
			tmpElement.setAttribute("OperationSet", systemOpSet.getOpSetReferences(res).getOpSet().getName());
			zone = (ZoneBounds)_zoneTable.get(new intContainer(resStorage.getReservoirId()));
			zone.setParent(this);
			tmpElement.setAttribute("SelectedStorageZone", zone.getUpperBound().getDisplayName());
			
			org.jdom.Element vCurveElement = new org.jdom.Element("StorageValues");
			tmpElement.addContent(vCurveElement);
			XMLUtilities.createArrayElements(vCurveElement, resStorage.getStorageValues());			
		}
		
	}
}
