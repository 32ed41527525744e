/*
 * Holds an upper and a lower storage zone as bounds, recorded by reservoir ID, operation set ID
 * and zone indexes. The setters store a zone's index along with a transient reference. The getters
 * ignore that reference and look the zone up again through the parent SystemStorageZone, the
 * reservoir and its operation set, so they return null until setParent has been called.
 * getFieldObject and setFieldObject access fields by reflection and fall back to the NamedType
 * versions.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.lang.NamedType;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ZoneBounds extends NamedType implements AsciiSerializable, Serializable {
    /**
     * Each ID keeps Integer.MIN_VALUE until a constructor or setter assigns it.
     */
    private int _resID = Integer.MIN_VALUE;
    private int _opsetID = Integer.MIN_VALUE;
    private int _upperStorageZoneID = Integer.MIN_VALUE;
    private int _lowerStorageZoneID = (Integer.MIN_VALUE);
    /**
     * These references are transient, so serialization keeps only the IDs; the getters resolve
     * zones from those IDs anyway.
     */
    private transient StorageZone upperBound = null;
    private transient StorageZone lowerBound = null;

    private transient SystemStorageZone parent = null;

    public ZoneBounds() {
        // nothing to do
    }

    /**
     * A null bound is skipped by its setter, so that zone ID stays at Integer.MIN_VALUE.
     */
    public ZoneBounds(int resID, int opsetID, StorageZone upperBound, StorageZone lowerBound) {
        this._resID = resID;
        this._opsetID = opsetID;
        setUpperBound(upperBound);
        setLowerBound(lowerBound);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ZoneBounds zb = (ZoneBounds) super.clone();

        zb._resID = _resID;
        zb._opsetID = _opsetID;
        zb._upperStorageZoneID = _upperStorageZoneID;
        zb._lowerStorageZoneID = _lowerStorageZoneID;
        zb.upperBound = upperBound;
        zb.lowerBound = lowerBound;
        zb.parent = parent;
        return zb;
    }

    public int getReservoirID() {
        return _resID;
    }

    public void setUpperBound(StorageZone upperBound) {
        if (upperBound == null) {
            return;
        }
        this._upperStorageZoneID = upperBound.getIndex();
        this.upperBound = upperBound;
    }

    public void setLowerBound(StorageZone lowerBound) {
        if (lowerBound == null) {
            return;
        }
        this._lowerStorageZoneID = lowerBound.getIndex();
        this.lowerBound = lowerBound;
    }

    /**
     * Returns null when there is no parent, no reservoir with _resID, or no operation set with
     * _opsetID. Otherwise it returns the set's zone at the stored lower index.
     */
    public StorageZone getLowerBound() {
        if (parent == null) {
            return null;
        }

        ReservoirElement res = parent.getReservoir(_resID);

        if (res == null) {
            return null;
        }

        ReservoirOp op = res.getReservoirOp(false);

        OpSet set = op.getOperationSet(_opsetID);

        if (set == null) {
            return null;
        }

        return set.getZone(_lowerStorageZoneID);
    }

    /**
     * Same lookup as getLowerBound, using the stored upper zone index.
     */
    public StorageZone getUpperBound() {
        if (parent == null) {
            return null;
        }

        ReservoirElement res = parent.getReservoir(_resID);

        if (res == null) {
            return null;
        }

        ReservoirOp op = res.getReservoirOp(false);

        OpSet set = op.getOperationSet(_opsetID);

        if (set == null) {
            return null;
        }

        return set.getZone(_upperStorageZoneID);
    }

    public void setParent(SystemStorageZone parent) {
        this.parent = parent;
    }

    /* (non-Javadoc)
     * @see hec.lang.NamedType#getFieldObject(java.lang.reflect.Field)
     */
    @Override
    public Object getFieldObject(Field field) {
        // If reflective access is denied, the NamedType version is used instead.
        try {
            return field.get(this);
        } catch (IllegalAccessException ex) {
            return super.getFieldObject(field);
        }
    }

    /* (non-Javadoc)
     * @see hec.lang.NamedType#setFieldObject(java.lang.reflect.Field, java.lang.Object)
     */
    @Override
    public boolean setFieldObject(Field field, Object value) {
        try {
            field.set(this, value);
            return true;
        } catch (IllegalAccessException ex) {
            return super.setFieldObject(field, value);
        } catch (IllegalArgumentException ex) {
            return super.setFieldObject(field, value);

        }
    }

}
