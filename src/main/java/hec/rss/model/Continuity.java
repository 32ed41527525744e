/*
 * Abstract Function subclass, built with or without a reservoir element, that adds reflective
 * field access. It tries each field on this object first and defers to the superclass when the
 * field is inaccessible or, when setting, the value does not fit.
 */
package hec.rss.model;

import java.lang.reflect.Field;

public abstract class Continuity extends Function {

	public Continuity() {
		super();
	}

	public Continuity(Element reservoirElement) {
		super(reservoirElement);
	}


	public Object getFieldObject(Field nameField){
		Object obj = null;

		try{

			obj = nameField.get(this);

		}catch( java.lang.IllegalAccessException e){
			obj = super.getFieldObject(nameField);
		}

		return obj;
	}

	public boolean setFieldObject(Field nameField, Object value){

		try{
			nameField.set(this, value);
			return true;
		}catch (IllegalAccessException e){
			//cant set the field
		}catch( IllegalArgumentException e){
			//cant set the field
		}


		return super.setFieldObject(nameField, value);
	}
}
