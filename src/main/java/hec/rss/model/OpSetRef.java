/*
 * Stores a reference to an operation set as two integer keys, a reservoir index and an op set
 * index, taken from a given set at construction. The set object and the owning system op set are
 * transient, so after deserialization only the keys survive, and getOpSet resolves the set again
 * through the parent on every call. Both keys stay at Integer.MIN_VALUE when no set is supplied.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.lang.NamedType;

import java.io.Serializable;
import java.lang.reflect.Field;

public class OpSetRef 
extends NamedType 
implements AsciiSerializable, Serializable, Cloneable {

	/**
	 * Cache that getOpSet overwrites on each lookup, so it is never read as the source of truth.
	 */
	protected transient OpSet opSet = null;
	protected int _opSetID = Integer.MIN_VALUE;
	protected transient ResSystemOpSet parent = null;
	protected int _reservoirIndex = Integer.MIN_VALUE;


	/*
	 * Empty constructor needed for NamedType.
	 */
	public OpSetRef(){
		super();
	}

	public OpSetRef(ResSystemOpSet p, int position, OpSet s){
		parent = p;
		setIndex(position);
		if(s != null){
			setName(s.getName());
			opSet = s;
			_opSetID = s.getIndex();
			ElementOp elementOp = s.getElementOp();
			// Requires the set to have an element op with an operations element; a null there
			// throws here.
			_reservoirIndex = elementOp.getOperationsElement().getIndex();
		}
	}

	public int getOpSetID(){
		return _opSetID;
	}

	public void setParent(ResSystemOpSet p){
		parent = p;
	}

	/**
	 * Returns the operation set that this reference is for.
	 * @return Operation Set
	 */
	public OpSet getOpSet(){
		// Returns null without a parent even when a set was cached, because lookup always goes
		// through the parent.
		if(parent == null){
			return null;
		}
		ReservoirElement res = parent.getReservoir(_reservoirIndex);
		if(res == null)
			return null;
		ReservoirOp rop = res.getReservoirOp(false);
		opSet = rop.getOperationSet(_opSetID);
		return opSet;
	}
	
	public int getReserovirIndex(){
		return _reservoirIndex;
	}

	/**
	 * Clones all field in this object and then returns
	 * a pointer to the cloned object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException{
		OpSetRef copy = null;
		try{
			// The copy shares the cached set and parent with the original rather than copying
			// them.
			copy = (OpSetRef)super.clone();
			copy._opSetID = this._opSetID;
			copy.opSet = this.opSet;
			copy._reservoirIndex = this._reservoirIndex;
			copy.parent = this.parent;
		}catch(CloneNotSupportedException e){
			System.out.println("Error when cloning OpSetRef -> " + this.getName());
			System.out.println(e.getMessage());
			// Reports the failure to standard output and returns null instead of throwing, despite
			// the declared exception.
			return null;
		}
		return copy;
	}

	@Override
	public Object getFieldObject(Field f){
		Object o = null;
		try{
			o=f.get(this);
		} catch(IllegalAccessException iae){
			return super.getFieldObject(f);
		}
		return o;
	}

	@Override
	public boolean setFieldObject(Field f, Object o){
		try{
			f.set(this, o);
			return true;
		}catch(IllegalAccessException iae){
			return super.setFieldObject(f, o);
		}catch(IllegalArgumentException iae){
			return super.setFieldObject(f, o);
		}
	}
}
