/*
 * Holds a set of SystemOpRule objects keyed by their integer index and hands out new indices. It
 * points each rule back at this controller whenever a rule is created, fetched or cloned, so rules
 * can reach the unit system of the parent ReservoirSysOp. setParent must be called before any
 * unit-system query, because the parent reference is transient and starts null.
 */
package hec.rss.model;

import hec.heclib.util.intContainer;
import hec.io.AsciiSerializable;
import hec.lang.NamedType;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SystemOpController extends NamedType implements
	AsciiSerializable, Serializable, Cloneable {
	
	/**
	 * Keyed by an intContainer wrapping each rule's index. Only the three-argument constructor
	 * creates it; the no-argument constructor leaves it null.
	 */
	Hashtable _ruleTable;	
	/**
	 * Starts at 1 and only increases, so the indices of deleted rules are not handed out again.
	 */
	int _nextIndex = 1;
	
	/**
	 * A single reusable key whose value getRule(int) overwrites before each lookup.
	 */
	private transient intContainer ruleKey = null;
	
	private transient ReservoirSysOp reservoirSysOp = null;
	
	public SystemOpController(){
		super();
	}
	
	public SystemOpController(int index, String name, String description) {
		super();
		setIndex(index);
		setName(name);
		setDescription(description);
		_ruleTable = new Hashtable();
	}
	
	public void setParent(ReservoirSysOp reservoirSysOp){
		this.reservoirSysOp = reservoirSysOp;
	}
	
	/**
	 * The order follows the Hashtable's enumeration, not the rule indices.
	 */
	public Vector getRuleList(){
		Vector ruleVector = new Vector();
		
		Enumeration en = _ruleTable.elements();
		while(en.hasMoreElements()){
			SystemOpRule rule = (SystemOpRule) en.nextElement();
			ruleVector.addElement(rule);
		}
		return ruleVector;
	}
	
	public int getUnitSystem(){
		return reservoirSysOp.getUnitSystem();
	}
	
	public int[] getRuleIDs(){
		int[] ruleIds = new int[_ruleTable.size()];
		
		Enumeration en = _ruleTable.elements();
		int index =0;
		while(en.hasMoreElements()){
			SystemOpRule rule = (SystemOpRule) en.nextElement();
			ruleIds[index++] = rule.getIndex();
		}
		
		return ruleIds;
	}
	
	/**
	 * The factory builds the rule, which then receives the next index and this controller before
	 * it is stored under a key of that index.
	 */
	public SystemOpRule newRule(String name, String description){
		SystemOpRule rule = SystemOpRuleFactory.newRule(name, description);
		rule.setIndex(getNextIndex());
		rule.setController(this);
		_ruleTable.put(new intContainer(rule.getIndex()), rule);
		
		return rule;
	}
	
	public SystemOpRule getRule(int ruleId){
		if ( ruleKey == null )
			ruleKey = new intContainer();
		
		ruleKey.value = ruleId;
		SystemOpRule rule = (SystemOpRule)_ruleTable.get(ruleKey);
		if (rule == null) return null;
		else{
			// The controller is set on every fetch because the rule's link to it is transient.
			rule.setController(this);
			return rule;
		}
	}
	
	public SystemOpRule getRule(String name){
		Enumeration en = _ruleTable.elements();
		while(en.hasMoreElements()){
			SystemOpRule rule = (SystemOpRule)en.nextElement();
			if(rule.getName().equals(name)){
				rule.setController(this);
				return rule;
			}
		}
		
		return null;
	}
	
	public void deleteRule(SystemOpRule rule){
		if(rule==null) return;
		
		// Removal builds a fresh key from the rule's index; a rule that is not in the table leaves
		// the table unchanged.
		_ruleTable.remove(new intContainer(rule.getIndex()));
	}
	
	protected int getNextIndex(){
		return _nextIndex++;
	}
	
	/**
	 * Each rule is cloned and pointed at the new controller, so the copies share no rules, but the
	 * parent ReservoirSysOp is shared. A rule whose clone returns null is left out. On failure the
	 * error is printed and null is returned.
	 */
	public Object clone() throws CloneNotSupportedException{
		try{
			SystemOpController clone = (SystemOpController)super.clone();
			clone._nextIndex = this._nextIndex;
			clone.ruleKey = new intContainer();
			Enumeration en = this._ruleTable.elements();
			clone._ruleTable = new Hashtable();
			clone.reservoirSysOp =this.reservoirSysOp;
			while(en.hasMoreElements()){
				SystemOpRule rule = (SystemOpRule)en.nextElement();
				SystemOpRule cloneRule = (SystemOpRule)rule.clone();
				if(cloneRule!=null) {
					cloneRule.setController(clone);
					clone._ruleTable.put(new intContainer(cloneRule.getIndex()), cloneRule);
				}
			}
			return clone;
		}
		catch(CloneNotSupportedException e){
			System.out.println("Error when cloning the SystemOpController "+this.getName());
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
