/*
 * Represents one row of the port table: an invert elevation, a port count and the geometry of
 * those ports. New items start with negative infinity as the elevation, DEFAULT_NUM_PORTS ports
 * and a default geometry. Cloning copies the geometry as well, and equality and hashing cover all
 * three fields.
 */
package hec.rss.client;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;
import java.util.Objects;

public class WaterControlPortRowItem implements AsciiSerializable, Cloneable {
	
	/**
	 * Port count for new items, and the count the table shows when a row item is missing.
	 */
	public static final int DEFAULT_NUM_PORTS = 1;
	
	private double _invertElevation;
	private int _numOfPorts;
	private WaterControlPortGeometry _geometry;
	
	public WaterControlPortRowItem() {
		_geometry = new WaterControlPortGeometry();
		_invertElevation = Double.NEGATIVE_INFINITY;
		_numOfPorts = DEFAULT_NUM_PORTS;
	}

	public WaterControlPortRowItem(double invertElevation, int numOfPorts, WaterControlPortGeometry geo) {
		_invertElevation = invertElevation;
		_numOfPorts = numOfPorts;
		// The geometry is kept by reference, not copied.
		_geometry = geo;
	}
	
	public WaterControlPortGeometry getGeometry() {
		return _geometry;
	}

	public double getInvertElevation() {
		return _invertElevation;
	}

	public void setInvertElevation(double invertElevation) {
		this._invertElevation = invertElevation;
	}

	public int getNumOfPorts() {
		return _numOfPorts;
	}
	
	public void setNumOfPorts(int numOfPorts) {
		this._numOfPorts = numOfPorts;
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
			WaterControlPortRowItem clone = (WaterControlPortRowItem) o;
			if (_geometry != null) {
				// The geometry is cloned too, so editing the copy's dimensions leaves the original
				// unchanged; a null geometry stays null in the copy.
				Object pdc = _geometry.clone();
				clone._geometry = (WaterControlPortGeometry) pdc;
			}
		} catch (CloneNotSupportedException e) {
			System.out.println(e);
		}
		return o;
	}
	
	@Override
	public boolean equals(Object otherObj) {
		if (this == otherObj) {
			return true;
		}
		if (otherObj == null || getClass() != otherObj.getClass()) {
			return false;
		}
		WaterControlPortRowItem rhs = (WaterControlPortRowItem) otherObj;
		// Double.compare makes two negative-infinity elevations compare as equal.
		if (Double.compare(rhs._invertElevation, _invertElevation) != 0) {
			return false;
		}
		if (_numOfPorts != rhs._numOfPorts) {
			return false;
		}
		if (!_geometry.equals(rhs._geometry)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(_invertElevation, _numOfPorts, _geometry);
	}
	
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	public boolean setFieldObject(Field field, Object value) {
		try {
			// Returns false instead of throwing when the field can't be set, e.g. when an int
			// field is given a String.
			field.set(this, value);
		} catch (IllegalAccessException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}
}
