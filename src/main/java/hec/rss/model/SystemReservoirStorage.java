package hec.rss.model;

import hec.heclib.util.doubleContainer;
import hec.io.AsciiSerializable;
import hec.lang.NamedType;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Vector;

/**
 * A named list of storage values for one reservoir, each held in a doubleContainer.
 */
public class SystemReservoirStorage extends NamedType implements AsciiSerializable, Serializable, Cloneable {
	private int	_resID;
	private Vector _storageVector;
	/**
	 * Transient, so it is null after deserialization until setParent is called again.
	 */
	private transient SystemStorageZone parent = null;



	/**
	 * Constructor for SystemReservoirStorage
	 */
	public SystemReservoirStorage() {
		super();
		_storageVector = new Vector();
		// Integer.MIN_VALUE marks that no reservoir ID was given.
		_resID = Integer.MIN_VALUE;
	}
	
	/**
	 * Constructor for SystemReservoirStorage
	 * @param resID the Reservoir ID.
	 */
	public SystemReservoirStorage(int resID) {
		super();
		_resID = resID;
		_storageVector = new Vector();
	}
	
	/**
	 * Constructor for SystemReservoirStorage
	 * @param index the index.
	 * @param resID the Reservoir ID.
	 */
	public SystemReservoirStorage(int index, int resID) {
		super();
		setIndex(index);
		_resID = resID;
		_storageVector = new Vector();
	}

	/**
	 * Overrides Clone
	 * @return Object of type SystemReservoirStorage
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		SystemReservoirStorage newObj = (SystemReservoirStorage)super.clone();

		// copy over the local data
		newObj._resID = _resID;

		// The copy points to the same parent zone, while its storage values are copied.
		newObj.parent = parent;

		// clone the Vector of storage values, copying each doubleContainer.
		newObj._storageVector = new Vector();
		for (int ii = 0; ii < _storageVector.size(); ii++) {
			doubleContainer dc = (doubleContainer)_storageVector.elementAt(ii);
			newObj._storageVector.addElement(new doubleContainer(dc.value));
		}

		return newObj;
	}

	/**
	 * Returns all the storage values for this reservoir.
	 * @return double[]
	 */
	public double[] getStorageValues() {
		// A new array each call, so changes to it do not reach the stored values.
		double[] valArray = new double[_storageVector.size()];
		for (int ii = 0; ii < _storageVector.size(); ii++) {
			valArray[ii] = ((doubleContainer)_storageVector.elementAt(ii)).value;
		}
		return valArray;
	}

	/**
	 * Method addStorageValue.
	 * @param d
	 */
	public void addStorageValue(double d) {
		_storageVector.addElement(new doubleContainer(d));
	}

	/**
	 * Method removeStorageValue.
	 * @param d
	 */
	public void removeStorageValue(double d) {
		// Removes only the first element equal to a new container of d, so it depends on
		// doubleContainer equality.
		_storageVector.removeElement(new doubleContainer(d));
	}
	
	/**
	 * Method removeAllValues.
	 */
	public void removeAllValues() {
		_storageVector.removeAllElements();
	}

	/**
	 * Method getReservoirId
	 * @return int
	 */
	public int getReservoirId() {
		return _resID;
	}

	/**
	 * Sets the parent storage zone.
	 */
	public void setParent(SystemStorageZone parent) {
		this.parent = parent;
	}


	/**
	 * Gets the object associated with a field.
	 * @param field - Reflection Field object for field
	 */
	@Override
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		}
		catch(IllegalAccessException ex) {
			// When this class cannot access the field, NamedType's version is tried.
			return super.getFieldObject(field);
		}
	}

	/**
	 * Set an object associated with a field.
	 * This method returns true if it was successful and false if the set failed.
	 * @param field  - Element to set
	 * @param object - New value for element
	 */
	@Override
	public boolean setFieldObject(Field field, Object object) {
		try {
			field.set(this, object);
			return true;
		}
		catch(IllegalAccessException ex) {
			return super.setFieldObject(field, object);
		}
		catch(IllegalArgumentException ex) {
			return super.setFieldObject(field, object);
		}
	}
}
