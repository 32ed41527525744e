/*
 * Power plant on an adjustable flow that also exposes that flow's pump. Reflective field reads and
 * writes are tried on this object first and handed to the parent's version when access is refused
 * or, on write, when the value type does not fit the field.
 */
package hec.rss.model;

import java.lang.reflect.Field;

public class ReversiblePlant extends PowerPlant {
	//	----------------------------------------------------
	//	--- Constructor Methods
	//	----------------------------------------------------
	public ReversiblePlant() {
		super();
	}

	public ReversiblePlant(AdjustableFlow af) {
		super(af);
	}

	//	----------------------------------------------------
	//	--- Data and Parameter Methods
	//	----------------------------------------------------
	public Pump getPump() {
		// Reads the flow held in the parent's _adjustableFlow field, so a flow must be set before
		// this is called.
		return _adjustableFlow.getPump();
	}

	@Override
	public void setAdjustableFlow(AdjustableFlow af) {
		super.setAdjustableFlow(af);
	}

	//	----------------------------------------------------
	//	--- Cloneable Methods
	//	----------------------------------------------------
	@Override
	public synchronized Object clone() {
		ReversiblePlant copy = (ReversiblePlant) super.clone();

		return copy;
	}

	//	----------------------------------------------------
	//	--- Readonly Methods
	//	----------------------------------------------------
	@Override
	public Object getFieldObject(Field field) {
		Object obj = null;
		try {
			// A readable field returns its value here, even when that value is null.
			obj = field.get(this);
		} catch (IllegalAccessException ex) {
			return super.getFieldObject(field);
		}
		return obj;
	}

	@Override
	public boolean setFieldObject(Field field, Object obj) {

		try {
			field.set(this, obj);
		} catch (IllegalAccessException ex) {
			return super.setFieldObject(field, obj);
		} catch (IllegalArgumentException ex) {
			return super.setFieldObject(field, obj);
		}
		return true;
	}
}
