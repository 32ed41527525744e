/*
 * Holds the shape of a water control port: height, width and diameter, plus its intake opening and
 * opening type. The no-argument constructor starts each dimension at negative infinity, with a
 * top, rectangular opening. Cloning, equality and hashing cover the same five fields. Two
 * reflection helpers read or write a field given its Field object.
 */
package hec.rss.client;

import hec.io.AsciiSerializable;
import hec.rss.model.IntakeOpening;
import hec.rss.model.IntakeOpeningType;

import java.lang.reflect.Field;
import java.util.Objects;

public class WaterControlPortGeometry implements AsciiSerializable, Cloneable {
	
    private double _height;
    private double _width;
    private double _diameter;
    private IntakeOpening _intakeOpening;
    private IntakeOpeningType _openingType;
    
    public WaterControlPortGeometry() {
    	// Each dimension starts at negative infinity; Double.compare in equals treats two such
    	// values as equal.
    	_height = Double.NEGATIVE_INFINITY;
    	_width = Double.NEGATIVE_INFINITY;
    	_diameter = Double.NEGATIVE_INFINITY;
    	_intakeOpening = IntakeOpening.Top;
    	_openingType = IntakeOpeningType.Rectangular;
    }
    
    public WaterControlPortGeometry(double height, double width, double diameter, IntakeOpening intakeOpening, IntakeOpeningType openingType) {
    	_height = height;
    	_width = width;
    	_diameter = diameter;
    	_intakeOpening = intakeOpening;
    	_openingType = openingType;
    }
    
    public IntakeOpeningType getOpeningType() {
		return _openingType;
	}

	public void setOpeningType(IntakeOpeningType openingType) {
		this._openingType = openingType;
	}

	public IntakeOpening getIntakeOpening() {
		return _intakeOpening;
	}

	public void setIntakeOpening(IntakeOpening intakeOpening) {
		this._intakeOpening = intakeOpening;
	}

	public double getHeight() {
		return _height;
	}

	public void setHeight(double height) {
		this._height = height;
	}

	public double getWidth() {
		return _width;
	}

	public void setWidth(double width) {
		this._width = width;
	}

	public double getDiameter() {
		return _diameter;
	}
	
	public void setDiameter(double diameter) {
		this._diameter = diameter;
	}
	
	@Override
	public Object clone() {
		Object o = null;
		try {
			// Object.clone copies all five fields, so the copy's dimensions can be changed
			// independently. The class is Cloneable, so the catch is not expected to run; if it
			// did, the method would return null.
			o = super.clone();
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
		WaterControlPortGeometry rhs = (WaterControlPortGeometry) otherObj;
		// Double.compare, not ==, makes NaN equal NaN and 0.0 differ from -0.0, which agrees with
		// the Double hash codes used by Objects.hash.
		if (Double.compare(rhs._height, _height) != 0) {
			return false;
		}
		if (Double.compare(rhs._width, _width) != 0) {
			return false;
		}
		if (Double.compare(rhs._diameter, _diameter) != 0) {
			return false;
		}
		if (_intakeOpening != rhs._intakeOpening) {
			return false;
		}
		if (_openingType != rhs._openingType) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(_height, _width, _diameter, _intakeOpening, _openingType);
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
			// A null value for a double field, or a value of the wrong type, raises
			// IllegalArgumentException and gives false.
			field.set(this, value);
		} catch (IllegalAccessException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}
}
