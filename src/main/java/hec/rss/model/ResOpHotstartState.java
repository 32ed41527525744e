package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;

/**
 *  Class: ResOpHotstartState
 *  Description: The resop specific hotstart state class
 */


public class ResOpHotstartState extends HotstartState implements AsciiSerializable {
	/**
	 * Transient, so it is null after deserialization until setReservoirOp is called. restoreState
	 * and saveState dereference it.
	 */
	private transient ReservoirOp reservoirOp;
	
	public ResOpHotstartState() {
	}

	public ResOpHotstartState(ReservoirOp rop) {
		String name = rop.getName();
		// Drops everything up to the first colon, so "Sys:Res" becomes "Res". A name without a
		// colon is kept whole.
		int index = name.indexOf(":");
		if(index >= 0)
			name = name.substring(index + 1);
			
		super.setName(name);
		super.setObjectClass(rop.getClass().getName());
		reservoirOp = rop;
	}
	
	public ReservoirOp getReservoirOp() {
		return reservoirOp;
	}
	
	/**
	 * restores the state without saving another
	 * @return true if successful
	 */
	public boolean restoreState() {
		// Delegates to the reservoir op's controller, which does the restore.
		return reservoirOp._controller.restoreHotstartState(this);
	}


	public void saveState(int timesToDate) {
		reservoirOp._controller.saveHotstartState(this, timesToDate);
	}

	void setReservoirOp(ReservoirOp op) {
		reservoirOp = op;
	}
	
	/**
	 * getFieldObject gets the value of a field in an object
	 * @param f
	 * @return the value of the field
	 */
	public Object getFieldObject(Field f)
	{
		try {
			return f.get(this);
		} catch (IllegalAccessException e) {
			return super.getFieldObject(f);
		}				
	}
	/**
	 * setFieldObject sets the value of a field in an object
	 * @param f
	 * @param o value of field
	 * @return true if it is successful
	 */
	public boolean setFieldObject(Field f, Object o)
	{
		try {
			f.set(this,o);
			return true;
		} catch (IllegalAccessException e) {
			return super.setFieldObject(f,o);
		} catch(IllegalArgumentException iae)
		{
			return super.setFieldObject(f,o);
		}
	}
}
