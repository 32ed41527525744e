/*
 * Links a storage zone to one operating rule, which it names after and indexes by, and gives it a
 * priority. A table keyed by reservoir index records, per reservoir, whether the rule applies. The
 * applyRuleToReservoir methods fill that table, doesRuleApplyToReservoir reads it, and clone
 * copies it entry by entry.
 */
package hec.rss.model;

import hec.heclib.util.intContainer;
import hec.io.AsciiSerializable;
import hec.lang.NamedType;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class to host the rules contained by a <i>HydroSystem</i>
 *
 */
public class SystemOpRuleRef extends NamedType implements AsciiSerializable,Serializable, Cloneable{
	/**
	 * Transient, so the rule object is not written when this reference is serialized; only its
	 * index in _sysOpRuleID is.
	 */
	protected transient SystemOpRule rule=null;
	
	protected int _sysOpRuleID = 0;
	protected SystemStorageZone _storageZone = null;
	private float _priority;
	/**
	 * Lookups build a fresh intContainer key from the index, so they only find entries if keys
	 * with equal values match in the table.
	 */
	private Hashtable _ruleReservoirTable;  /// <intContainer,ReservoirOperatesForRule>
	
	
	public SystemOpRuleRef() 
	{
		super();
		_ruleReservoirTable = new Hashtable();
	}
	
	
	public SystemOpRuleRef(SystemStorageZone szone,SystemOpRule rule)
	{
		super();
		_storageZone = szone;
		_ruleReservoirTable = new Hashtable();
		
		// With a null rule the name stays unset and _sysOpRuleID stays 0.
		if(rule != null)
		{
			setName(rule.getName());
			this.rule = rule;
			_sysOpRuleID = rule.getIndex();
			
		}
	}
	
	public void setParent(SystemStorageZone szone)
	{
		if(szone == null)return;
		_storageZone = szone;
	}
	
	/**
	 * Sets the flag for this reservoir, making an entry if none exists; passing false keeps the
	 * entry but makes the rule not apply.
	 */
	public void applyRuleToReservoir(ReservoirElement res,boolean apply)
	{
		if(res == null) return;
		
		intContainer ic = new intContainer(res.getIndex());
		ReservoirOperatesForRule rofr = (ReservoirOperatesForRule)_ruleReservoirTable.get(ic);
		if(rofr == null)
		{
			rofr = new ReservoirOperatesForRule();
			rofr.reservoirID = res.getIndex();
			rofr.applyToRes = apply;
			_ruleReservoirTable.put(ic, rofr);
		}
		else
		{
			rofr.applyToRes = apply;
			_ruleReservoirTable.put(ic, rofr);
		}
	}
	
	/**
	 * Always stores a new entry that applies the rule, replacing any earlier entry for the same
	 * reservoir index.
	 */
	public void applyRuleToReservoir(ReservoirElement res)
	{
		if(res == null) return;
		
		intContainer ic = new intContainer(res.getIndex());
		
		ReservoirOperatesForRule rofr = new ReservoirOperatesForRule();
		rofr.reservoirID = ic.value;
		rofr.applyToRes = true;
		_ruleReservoirTable.put(ic, rofr);
		
	}
	
	public boolean doesRuleApplyToReservoir(int resID)
	{
			
		intContainer ic = new intContainer(resID);
		ReservoirOperatesForRule rofr = (ReservoirOperatesForRule)_ruleReservoirTable.get(ic);
		
		if(rofr == null)
		{
			return false;
		}
		
		// An entry whose stored reservoirID differs from the asked index counts as not applying.
		if(rofr.reservoirID != resID) return false;
		
		return rofr.applyToRes;
	}
	
	public boolean doesRuleApplyToReservoir(ReservoirElement res)
	{
		if(res == null) return false;
		
		intContainer ic = new intContainer(res.getIndex());
		ReservoirOperatesForRule rofr = (ReservoirOperatesForRule)_ruleReservoirTable.get(ic);
		
		if(rofr == null)
		{
			return false;
		}
		
		if(rofr.reservoirID != res.getIndex()) return false;
		
		return rofr.applyToRes;
	}
	
	public void clearRuleReservoirApplications()
	{
		_ruleReservoirTable.clear();
	}
	
	public int getRuleIndex()
	{
		return _sysOpRuleID;
	}
	
	public SystemOpRule getRule()
	{
		return null;
	}
	
	
	public String toString()
	{
		return getName();
	}
	
	public Object clone() throws CloneNotSupportedException 
	{
		SystemOpRuleRef cobj = (SystemOpRuleRef)super.clone();
		cobj._storageZone = _storageZone;
		cobj._sysOpRuleID = _sysOpRuleID;
		cobj._priority = _priority;
		// The clone gets its own table, rebuilt with one new entry made from each old entry, so
		// adding or clearing entries on one does not change the other; the storage zone is shared.
		cobj._ruleReservoirTable = new Hashtable();
		Enumeration e = _ruleReservoirTable.elements();
		while(e.hasMoreElements())
		{
			ReservoirOperatesForRule rofr = (ReservoirOperatesForRule)e.nextElement();
			intContainer ic = new intContainer(rofr.reservoirID);
			cobj._ruleReservoirTable.put(ic,new ReservoirOperatesForRule(rofr));
		}
		return cobj;
	}
	
	/**
	 * Sets the priority of this rule
	 * @param priority
	 */
	public void setPriority(float priority)
	{
		_priority = priority;
	}
	
	/**
	 * 
	 * @return The priority of this rule
	 */
	public float getPriority()
	{
		return _priority;
	}
	
	
	/**
	 * Reads the field by reflection, falling back to the superclass only when access is refused.
	 */
	public Object getFieldObject(Field f) 
	{
		try
		{
			return f.get(this);
		}
		catch(IllegalAccessException ste)
		{
			return  super.getFieldObject(f);
		}
	}
	
	
	/**
	 * Returns true when the reflective set works; an access or type error passes the call to the
	 * superclass.
	 */
	public boolean setFieldObject(Field f, Object val) 
	{
		try
		{
			f.set(this,val);
			return true;
		}
		catch(IllegalAccessException ste)
		{
			return  super.setFieldObject(f,val);
		}
		catch(IllegalArgumentException ste)
		{
			return  super.setFieldObject(f,val);
		}
	}
	
	

}
