package hec.rss.model;

import hec.heclib.util.intContainer;
import hec.lang.NamedType;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
A collection of zone specific rule information for a controller of an OpSet.

 */
public class OpControllerZones extends NamedType implements Cloneable {
    // owning OpSet
    OpSet _opSet;

    // controller index
    int _controllerIndex;

    // a collection of StorageZoneRules keyed by StorageZone index
    Hashtable _zoneRuleTable = new Hashtable();

    private transient OpController controller;
    /**
     * Reused lookup key, so a lookup needs no new key. It is transient and therefore null after
     * deserialization, so each user recreates it before use.
     */
    private transient intContainer zoneIndexKey = new intContainer();

    public OpControllerZones() {
    }

    /**
    Constructs the zone rules for a controller of an OpSet

    @param opSet the OpSet
    @param opController the controller or null
     */
    public OpControllerZones(OpSet opSet, OpController opController) {
        _opSet = opSet;
        if (opController != null) {
            // With a null controller the index stays 0, which getController later resolves through
            // the OpSet.
            _controllerIndex = opController.getIndex();
            controller = opController;
        }
    }

    /**
    Removes a rule reference from a zone

    @param zoneIndex the zone index
    @param opRuleIndex the rule index to remove
     */
    public void removeRuleRef(int zoneIndex, int opRuleIndex) {
        if (zoneIndexKey == null) {
            zoneIndexKey = new intContainer();
        }
        zoneIndexKey.value = zoneIndex;

        StorageZoneRules oczr;
        // A zone with no entry is ignored, and nothing is marked modified.
        if ((oczr = (StorageZoneRules) _zoneRuleTable.get(zoneIndexKey)) != null) {
            oczr.removeRuleRef(opRuleIndex);
        }
    }


    /**
    Remove a storage zone

    @param zoneIndex the index of the storage zone to remove
     */
    public void deleteZone(int zoneIndex) {
        if (zoneIndexKey == null) {
            zoneIndexKey = new intContainer();
        }
        zoneIndexKey.value = zoneIndex;
        _zoneRuleTable.remove(zoneIndexKey);
        // Marked modified even when the zone had no entry.
        setModified(true);
    }


    /**
    Returns the sorted rule references of the storage zone
    @return Vector of OpRuleRefs
     */
    public Vector getSortedZoneRuleRefs(StorageZone storageZone) {
        return getSortedZoneRuleRefs(storageZone, true);
    }

    /**
    Returns the sorted rule references of the storage zone
    @param sortByZone passed on to the zone's rules
    @return Vector of OpRuleRefs
     */
    public Vector getSortedZoneRuleRefs(StorageZone storageZone, boolean sortByZone) {
        // Looking up rules creates and stores an empty entry for a zone that had none, without
        // marking this object modified.
        StorageZoneRules oczr = getControllerZones(storageZone);
        return oczr.getSortedZoneRuleRefs(sortByZone);
    }


    /**
    Gets the list of rules of a zone

    @param storageZone  the StorageZone
    @param opRuleRefVec the list to populate or null
    @return a vector of OpRuleRef
     */
    public Vector getZoneRuleRefs(StorageZone storageZone, Vector opRuleRefVec) {
        if (opRuleRefVec == null) {
            opRuleRefVec = new Vector();
        }
        StorageZoneRules oczr = getControllerZones(storageZone);
        return oczr.getZoneRuleRefs(opRuleRefVec);
    }


    /**
    Returns the rules of a storage zone, creating them if absent
    @param storageZone the zone
    @return the StorageZoneRules of the zone
     */
    public StorageZoneRules getControllerZones(StorageZone storageZone) {
        if (zoneIndexKey == null) {
            zoneIndexKey = new intContainer();
        }
        zoneIndexKey.value = storageZone.getIndex();

        StorageZoneRules oczr;
        if ((oczr = (StorageZoneRules) _zoneRuleTable.get(zoneIndexKey)) == null) {
            // Create StorageZoneRules
            oczr = new StorageZoneRules(this, storageZone);
            // Store a fresh key, because zoneIndexKey is overwritten on the next lookup and would
            // change a key already in the table. Stored keys are separate instances, so lookups
            // match them only by intContainer value equality.
            _zoneRuleTable.put(new intContainer(storageZone.getIndex()), oczr);
        }
        return oczr;
    }


    /**
    Adds an OpRule to a storage zone

    @param storageZone the StorageZone
    @param opRule the OpRule to be added
    @return the OpRuleRef returned by the zone's rules
     */
    public OpRuleRef addZoneRule(StorageZone storageZone, OpRule opRule) {
        StorageZoneRules oczr = getControllerZones(storageZone);
        return oczr.addRule(opRule);
    }


    /**
    Gets the controller

    @return the controller or null
     */
    public OpController getController() {
        if (controller != null) {
            return controller;
        }
        else if (_opSet == null) {
            return null;
        }
        // Resolved lazily from the OpSet's element by index and then cached. Stays null while no
        // OpSet is set.
        controller = _opSet.getElementOp().getController(_controllerIndex);
        return controller;
    }


    /**
    Gets the OpSet

    @return the OpSet
     */
    public OpSet getOpSet() {
        return _opSet;
    }

    /**
    Sets the OpSet, ignoring null

    @param ops the new opSet
     */
    public void setOpSet(OpSet ops) {
        // A null OpSet is ignored, so this cannot clear the OpSet.
        if (ops == null) {
            return;
        }
        _opSet = ops;
    }

    /**
    Clones this object

    @return a clone of this object with cloned zone rules
     */
    public synchronized Object clone() {
        try {
            OpControllerZones oczClone;
            if ((oczClone = (OpControllerZones) super.clone()) == null) {
                return null;
            }
            // copy controller index and _opSet
            oczClone._opSet = _opSet;
            oczClone._controllerIndex = _controllerIndex;

            // lets clone a new instance with cloned rules
            StorageZoneRules zoneRules;
            StorageZoneRules zoneRulesClone;
            Enumeration enumeration = _zoneRuleTable.keys();
            // super.clone copies the table reference, so a new table keeps the clone's zone rules
            // apart from this object's.
            oczClone._zoneRuleTable = new Hashtable();
            while (enumeration.hasMoreElements()) {
                intContainer zoneKey = (intContainer) enumeration.nextElement();
                zoneRules = (StorageZoneRules) _zoneRuleTable.get(zoneKey);
                zoneRulesClone = (StorageZoneRules) zoneRules.clone();
                // A zone whose rules fail to clone is left out of the clone.
                if (zoneRulesClone != null) {
                    // Cloned zone rules are pointed at the clone so they no longer refer to this
                    // object.
                    zoneRulesClone.setOpControllerZone(oczClone);
                    oczClone._zoneRuleTable.put(new intContainer(zoneKey.value), zoneRulesClone);
                }
            }
            oczClone._controllerIndex = _controllerIndex;
            // The cached controller is dropped so the clone looks it up again by index through its
            // OpSet.
            oczClone.controller = null;
            return oczClone;
        }
        catch (CloneNotSupportedException cnse) {
            // Returns null instead of throwing when cloning is not supported.
            return null;
        }
    }


    /**
    Gets the ZoneRuleTable

    @return the table of StorageZoneRules keyed by zone index
     */
    Hashtable getZoneRuleTable() {
        return _zoneRuleTable;
    }


    /**
    <p>Gets the field value for another class.  If the value can not be accessed</p>
    the super class is asked instead.

    @param field the field to be gotten
    @return the value of the field
     */
    public Object getFieldObject(final Field field) {
        Object value = null;
        try {
            value = field.get(this);
        }
        catch (final IllegalAccessException e) {
            value = super.getFieldObject(field);
        }
        return value;
    }


    /**
    <p>Sets the value for the field, for another class. If unable to set the value</p>
    the super class is asked instead.

    @param field    the field to put the value
    @param newValue the value to set
    @return true if the value was set
     */
    public boolean setFieldObject(Field field, Object newValue) {
        // Starts true, so only a failed direct set makes the superclass's answer the result.
        boolean result = true;
        try {
            field.set(this, newValue);
        }
        catch (final IllegalAccessException e) {
            result = super.setFieldObject(field, newValue);
        }
        catch (IllegalArgumentException e) {
            result = super.setFieldObject(field, newValue);
        }
        return result;
    }


}
