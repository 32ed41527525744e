/*
 * A named, indexed system rule that reads its unit system through the SystemOpController that owns
 * it.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.lang.NamedType;

import java.io.Serializable;
import java.lang.reflect.Field;

public class SystemOpRule extends NamedType implements AsciiSerializable,
		Serializable {
	
	/**
	 * Transient, so a deserialized rule has no controller until setController runs. getUnitSystem
	 * needs a controller to be set.
	 */
	private transient SystemOpController controller = null;
	
	public SystemOpRule(){
		super();
	}
	
	public SystemOpRule(int index, String name, String description){
		super();
		setIndex(index);
		setName(name);
		setDescription(description);
	}
	
	public SystemOpRule(SystemOpController controller, int index, String name, String description){
		this(index, name, description);
		this.controller = controller;
	}
	
	public void setController(SystemOpController controller){
		this.controller = controller;
	}
	
	public int getUnitSystem(){
		return controller.getUnitSystem();
	}
	
	/**
	 * The clone shares this rule's controller. On failure the error is printed and null is
	 * returned instead of the exception being thrown.
	 */
	public Object clone()throws CloneNotSupportedException{
		try{
			SystemOpRule clone = (SystemOpRule)super.clone();
			clone.controller = this.controller;
			return clone;
		}
		catch(CloneNotSupportedException e){
			System.out.println("Error Cloning SytemOpRule -> "+ this.getName());
			System.out.println(e.getMessage());
		}
		
		return null;
	}
	
	public Object getFieldObject(Field field){
		try{
			return field.get(this);
		}
		catch(IllegalAccessException e){
			return super.getFieldObject(field);
		}
	}
	public boolean setFieldObject(Field field, Object obj){
		try{
			field.set(this, obj);
			return true;
		}
		catch(IllegalAccessException e){
			return super.setFieldObject(field, obj);
		}
		catch(IllegalArgumentException e){
			return super.setFieldObject(field, obj);
		}
	}
}
