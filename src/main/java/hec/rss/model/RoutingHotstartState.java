/*
 * Hotstart state tied to one routing element, saving its name and class name and holding it in a
 * transient field; reflective field reads and writes try this object first and fall back to the
 * parent's handling when access is refused.
 */
package hec.rss.model;

import java.lang.reflect.Field;

public abstract class RoutingHotstartState extends HotstartState {

	private transient Routing routing;
	
	/**
	 * Leaves the routing reference null until the package-private setter below assigns it.
	 */
	public RoutingHotstartState(){}
	
	public RoutingHotstartState(Routing routing){
		super(routing.getName(), routing.getClass().getName());
		this.routing = routing;
	}
	
	public Routing getRouting(){
		return routing;
	}
	
	void routing(Routing routing){
		this.routing = routing;
	}
	
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException iae) {
			return super.getFieldObject(field);
		}
	}
	
	public boolean setFieldObject(Field field, Object value) {
		try {
			field.set(this, value);
			return true;
		} catch (IllegalAccessException iae) {
			return super.setFieldObject(field, value);
		} catch (IllegalArgumentException iae) {
			return super.setFieldObject(field, value);
		}
	}

}
