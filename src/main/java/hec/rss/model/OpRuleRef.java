package hec.rss.model;

import hec.lang.NamedType;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.jdom.Element;

/**
 * This object is a reference to an operation rule.
 * 
 */
public class OpRuleRef extends NamedType 
	implements ZoneObject, AltInputReportInfc, Observer{
	
	/**
	 * _opControllerIndex and _ruleIndex let getRule find the rule again through the parent when
	 * the transient cache is empty, as after clone or deserialization. -1 means no controller has
	 * been set.
	 */
	int _opControllerIndex = -1;
	OpSet _opSet;
	int _ruleIndex;
	String _ruleClassName;
	float _priority;
	private transient OpRule rule;
	ZoneObjectParent _parent;
	private boolean _disabled;
	
	/**
	 * Empty constructor to appease NamedType.
	 */
	public OpRuleRef(){
		super();
	}
	
	/**
	 * Primary constructor with a zone object parent.
	 * @param parent ZoneObjectParent
	 * @param r OpRule
	 */
	public OpRuleRef(ZoneObjectParent parent, OpRule r){
		// A non-null rule must already have a controller, because getController().getIndex() is
		// used without a check.
		_parent = parent;
		if(r != null) {
			setName(r.getName());
			setDescription(r.getDescription());
			rule = r;
			_ruleIndex = rule.getIndex();
			_ruleClassName = rule.getClass().getName();
			_opControllerIndex = rule.getController().getIndex();
			// Registered so that update copies later name and description changes from the rule.
			rule.addObserver(this);
		}
	}

	/**
	 * Constructor that uses an Operation Set as a parent.
	 * @param s OpSet
	 * @param r OpRule
	 * @param p int Priority
	 */
	public OpRuleRef(OpSet s, OpRule r, int p) {
		// This constructor leaves _opControllerIndex at -1 and _parent unset. getRule can then
		// only return the rule passed here, unless setParent and setOpControllerIndex are called.
		_opSet = s;
		_priority = (float)p;
		if(r != null) {
			setName(r.getName());
			setDescription(r.getDescription());
			rule = r;
			_ruleIndex = rule.getIndex();
			_ruleClassName = rule.getClass().getName();
			rule.addObserver(this);
		}
	}
	
	/**
	 * Puts the referenced <code>StateVariable</code> objects into <code>refStVarList</code>.
	 * @param refStVarList The list where the reference state variables will be stored. 
	 */
	@Override
	public void getReferencedStateVariables(List refStVarList){
		OpRule rule = this.getRule();
		
		if(rule == null){
			return;
		}
		rule.getReferencedStateVariables(refStVarList);
	}
	
	@Override
	public void setParent(ZoneObjectParent parent){
		_parent = parent;
	}
	
	public ZoneObjectParent getParent(){
		return _parent;
	}
	
	/*
	 * @see ZoneObject#removeRuleRef(int)
	 */
	@Override
	public void removeRuleRef(int index){
		// Do nothing
	}
	
	@Override
	public List getActiveRuleRefs(RunTimeStep timeStep){
		return getRuleRefs();
	}
	
	/**
	 * A rule ref acts as a zone object holding just itself. Each call returns a new one-element
	 * list, and getActiveRuleRefs ignores the time step.
	 */
	@Override
	public List getRuleRefs(){
		Vector rules = new Vector();
		rules.add(this);
		return rules;
	}

	@Override
	public void finalize(){
		if(rule == null){
			return;
		}
		rule.deleteObserver(this);
	}
	
	/**
	 * Returns the class name of the associated rule.
	 * @return String
	 */
	public String getRuleClassName(){
		return _ruleClassName;
	}
	
	/** This toString method is used to display the operation rules in the 
	* suite of operations tree and in the selection of selected operations
	*  for the suite set tree.
	* @return A string identifier for the operation rule.
	*/
	public String toString() {
		return getName();
	}
	
	/**
	 * The name may change if the rule name is changed without the Operation Rule Ref updating...
	 * @return String name
	 */
	public String getName(){
		// With no cached rule, this resolves it and replays both change events to sync name and
		// description. If resolution fails, update receives null and changes nothing.
		if(rule == null){
			update(getRule(), "NAME_CHANGED");
			update(getRule(), "DESCRIPTION_CHANGED");
		}
		return super.getName();
	}
	
	/**
	 * Returns the index of the rule in its parent <code>OpController</code>.
	 * @return int
	 */
	public int getRuleIndex(){
		return _ruleIndex;
	}
	
	/**
	 * Sets the rule that this rule is referencing.
	 * @param r
	 */
	public void setRule(OpRule r){
		rule = r;
		if(r != null) {
			setName(rule.getName());
			setDescription(rule.getDescription());
			_ruleIndex = rule.getIndex();
			_ruleClassName = rule.getClass().getName();
			_opControllerIndex = rule.getController().getIndex();
			rule.addObserver(this);
		}
	}
	
	/**
	 * Returns the operation rule that this rule reference refers to.
	 * @return OpRule
	 */
	public OpRule getRule(){
		// Any missing link in the parent, element op, controller or rule chain returns null
		// without caching, so later calls try again.
		if(rule != null){
			return rule;
		}
		if(_parent == null){
			return null;
		}
		ElementOp parentElementOp = _parent.getElementOp();
		if(parentElementOp == null){
			return null;
		}
		OpController parentController = parentElementOp.getController(_opControllerIndex);
		if(parentController == null){
			return null;
		}
		rule = parentController.getRule(_ruleIndex);
		if(rule == null){
			return null;
		}
		// Each rule resolved here also gets this ref as an observer.
		rule.addObserver(this);
		return rule;
	}

	/**
	 * @param index - sets the index of the op controller that this rule is in.
	 */
	public void setOpControllerIndex(int index) {
		_opControllerIndex = index;
	}

	public int getOpControllerIndex() {
		return _opControllerIndex;
	}

	/**
	 * @see hec.rss.model.ZoneObject#setPriority(float)
	 */
	@Override
	public void setPriority(float p) {
		_priority = p;
	}
	
	@Override
	public float getPriority() {
		return _priority;
	}

	/**
	 * Returns the associated operation set.
	 * @return <code>null</code> is the operation set has not been set.  Otherwise, this 
	 * object is returned.
	 */
	public OpSet getOpSet() {
		return _opSet;
	}

	public void setOpSet(OpSet set) {
		_opSet = set;
	}
	
	/**
	 * Overrides the <code>clone</code> method of the superclass.
	 * @return <code>null</code> if an error occurs.  Otherwise, a copy
	 * of this object without the cached rule is returned.
	 */
	@Override
	public synchronized Object clone(){
		OpRuleRef copy;
		try{
			copy = (OpRuleRef)super.clone();
			if(copy == null){
				return null;
			}
			else{
				//this field contains references to objects that should not be cloned
				copy._parent = this._parent;
				
				//copy primitive fields
				copy._ruleIndex = this._ruleIndex;
				copy._ruleClassName = this._ruleClassName;
				copy._priority = this._priority;
				// The copy starts with no cached rule and resolves its own through _parent and the
				// indices. _opControllerIndex, _opSet and _disabled come across in the field copy
				// made by super.clone.
				copy.rule = null;
				return copy;
			}
		}
		catch(CloneNotSupportedException cnse){
			return null;
		}	
	}
	
	/**
	 * Acts only on notifications from an OpRule carrying "NAME_CHANGED" or "DESCRIPTION_CHANGED".
	 * Anything else is ignored.
	 */
	public void update(Observable observable, Object arg){
		if(!(observable instanceof OpRule)){
			return;
		}
		
		if(arg == null){
			return;
		}
		
		if(arg.equals("NAME_CHANGED")){
			this.setName(((OpRule)observable).getName());
		}
		if(arg.equals("DESCRIPTION_CHANGED")){
			this.setDescription(((OpRule)observable).getDescription());
		}
	}

	public boolean isDisabled() {
		return _disabled;
	}

	public void setDisabled(boolean disabled) {
		this._disabled = disabled;
	}

	@Override
	public Object getFieldObject(Field f){
		Object o = null;
		try{
			// Falls back to the superclass when reflective access is refused.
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

	@Override
	public void outputReport(AlternativeInputReport altInputReport,	Element element) {
		element.setAttribute("Name", this.getDisplayName());
		element.setAttribute("Description", this.getDescription());
		element.setAttribute("ClassName", this._ruleClassName);
		element.setAttribute("Priority", Float.toString(this._priority));
	}
}
