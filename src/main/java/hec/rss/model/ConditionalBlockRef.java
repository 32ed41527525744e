/*
 * Holds a reference, by index, to a ConditionalBlock and finds the block lazily through the
 * parent's ElementOp, registering itself as an observer once found. Queries for rule references,
 * rule removal and report output first make sure the block is found, then pass the work to the
 * block or walk its conditionals and nested blocks. Priority, tree expansion and the disabled flag
 * are plain state kept beside the reference. Cloning copies the id and priority but drops the
 * cached block, so the copy finds its own.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.model.AbstractConditionalBlockRef;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Observer;
import java.util.Vector;

public class ConditionalBlockRef extends AbstractConditionalBlockRef implements AsciiSerializable, ZoneObject, AltInputReportInfc, Observer{
 
	/**
	 * getConditionalBlock reaches the ElementOp that looks up the block id through this owner;
	 * while it is null, lookup by id returns null.
	 */
	ZoneObjectParent _parent;
	float m_priority = 1; 

	/**
	 * viewing state that can be saved
	 */
	private boolean _treeNodeExpanded = true;


	private boolean _disabled;

	public ConditionalBlockRef() {
		super();
	}

	public ConditionalBlockRef(ZoneObjectParent parent, ConditionalBlock conditionalBlock) {
		super(conditionalBlock);
		_parent = parent;
		// Registering as an observer here means this reference hears about changes to the block
		// from construction on.
		conditionalBlock.addObserver( this );
	}



	/**
	 * The storageZoneRules argument is not kept; only the block and the priority are recorded.
	 */
	public ConditionalBlockRef( StorageZoneRules storageZoneRules, ConditionalBlock conditionalBlock, float priority ) {
		super( conditionalBlock);
		m_priority = priority;
		conditionalBlock.addObserver( this );
	}


	/**
	 * Walks the structure and retrieves a list of the referenced {@link OpStateVariableRef state variable references}
	 * being used.
	 * @param saves a list to store the variables references within.
	 */
	public void getReferencedStateVariables(List saves){
		ConditionalBlock ifElseIfBlock = this.getConditionalBlock();
		if(!(ifElseIfBlock instanceof hec.rss.model.RssConditionalBlock)){
			return;
		}
		RssConditionalBlock conditionalBlock = (hec.rss.model.RssConditionalBlock) ifElseIfBlock;


		conditionalBlock.getReferencedStateVariables(saves);

	}


	/* (non-Javadoc)
	 * @see hec.rss.model.ZoneObject#setParent(hec.rss.model.ZoneObjectParent)
	 */
	@Override
	public void setParent(ZoneObjectParent zoneObjectParent) {
		_parent = zoneObjectParent;
	}


	public ZoneObjectParent getParent(){
		return _parent;
	}

	@Override
	public float getPriority() {
		return m_priority;
	}


	@Override
	public void setPriority(float m_priority) {
		this.m_priority = m_priority;
	}

	public ConditionalBlock getConditionalBlock() {

		// An id of -1 means no block is referenced, so null is returned even when a parent is set.
		if( m_conditionalBlockId == -1 )
			return null;

		// Lookup happens only while nothing is cached; once the block is found, later calls return
		// it without asking the parent.
		if( _conditionalBlock == null) {

			if( _parent == null ) {
				return null;
			}

			ElementOp elementOp = _parent.getElementOp();

			if( elementOp == null) {
				return null;
			} 

			_conditionalBlock = elementOp.getConditionalBlock(m_conditionalBlockId);		
			// The observer is added only when the lookup succeeds, so an unknown id leaves the
			// field null and the next call tries again.
			if(_conditionalBlock != null) {
				_conditionalBlock.addObserver( this);
			}
		}

		return _conditionalBlock;
	}

	/**
	 * Removes all instances of <code>ruleRefId</code> from this {@link ConditionalBlock} and all nested 
	 * {@link ConditionalBlock ConditionalBlocks}.
	 * 
	 * @param ruleRefId  The {@link OpRuleRef} to remove from all {@link Conditional Conditionals} within this 
	 * {@link ConditionalBlock} and all nested {@link ConditionalBlock ConditionalBlocks}
	 */
	@Override
	public void removeRuleRef(int ruleRefId) {

		// The block is found on demand; if it still cannot be found, there is nothing to remove
		// from.
		if(_conditionalBlock == null){
			_conditionalBlock = this.getConditionalBlock();
			if(_conditionalBlock == null){
				return;
			}
		}

		removeRuleRef(_conditionalBlock, ruleRefId);
	}


	/**
	 * For each conditional, matching OpRuleRefs are removed, then each nested block under that
	 * conditional is walked the same way, so a rule is removed at any depth.
	 */
	private void removeRuleRef(ConditionalBlock conditionalBlock,
			int ruleRefId) {
	    
	    if(conditionalBlock == null) {
	        return;
	    }

		List conditionals = conditionalBlock.getConditionals();


		for(int i = 0; conditionals != null && i < conditionals.size(); i++){

			Conditional conditional = (Conditional) conditionals.get(i);

			List conditionalObjects = conditional.getConditionalObjects(false);

			for(int c = 0; conditionalObjects != null && c < conditionalObjects.size(); c++){

				Object obj = conditionalObjects.get(c);

				//next remove the OpRuleRef from the conditional
				if(obj instanceof OpRuleRef){
					OpRuleRef opRuleRef = (OpRuleRef) obj;
					// The match compares the index of the referenced rule, not the OpRuleRef
					// object, so any reference to that rule in the conditional qualifies.
					if(opRuleRef.getRule().getIndex() ==  ruleRefId){
						conditional.removeCondtionalObject(obj);
					}
				}
			}

			List nested = conditional.getContitionalBlocks();
			for(int n = 0; nested != null && n < nested.size(); n++){
				removeRuleRef((ConditionalBlock) nested.get(n), ruleRefId);	
			}
		}
	}




	@Override
	public List getActiveRuleRefs(RunTimeStep runTimeStep) {


		// When the block cannot be found, a new empty Vector is returned instead of null, so
		// callers can iterate the result directly.
		if(_conditionalBlock == null){
			_conditionalBlock = this.getConditionalBlock();
			if(_conditionalBlock == null){
				return new Vector();
			}
		}

		// The block checks its conditions for this time step and fills the new Vector with the
		// items that apply.
		return _conditionalBlock.getEvaluatedItems(runTimeStep, new Vector());

	}

	@Override
	public List getRuleRefs() {	

		if(_conditionalBlock == null){
			_conditionalBlock = this.getConditionalBlock();
			if(_conditionalBlock == null){
				return new Vector();
			}
		}

		// Unlike getActiveRuleRefs, no time step is checked: the block's items are gathered
		// without testing their conditions.
		return _conditionalBlock.getUnEvaluatedItems(new Vector());
	}



	public synchronized Object clone(){

		try {
			ConditionalBlockRef ref = (ConditionalBlockRef) super.clone();

			if(ref == null){
				return null;
			}

			ref.m_conditionalBlockId = m_conditionalBlockId;
			ref.m_priority = m_priority;
			// Clearing the cached block makes the clone find its own block from the copied id the
			// first time it is asked, through its own parent.
			ref._conditionalBlock = null;

			return ref;

		} catch (CloneNotSupportedException e) {
			System.out.println("clone:" + e);
			return null;
		}

	}	


	
	/**
	 * Returns the value of the given field on this object.
	 * 
	 * @param nameField field to read
	 * @return the value of the given field on this object.
	 */
	@Override
	public Object getFieldObject(Field nameField){
		Object ruleName = null;

		try {

			// Reflection reads the field directly; only an inaccessible field falls back to the
			// superclass lookup.
			ruleName = nameField.get(this);

		} catch (IllegalAccessException e) {
			ruleName = super.getFieldObject(nameField);
		}

		return ruleName;

	}

	/**
	 * Sets the given field on this object.
	 * 
	 * @param nameField field to set
	 * @param value The object to set this field to.
	 * @return true if the field was set.
	 */
	@Override
	public boolean setFieldObject(Field nameField, Object value){

		try {
			// An inaccessible field and a value of the wrong type both fall back to the superclass
			// setter, and its result is returned.
			nameField.set(this, value);
			return true;

		} catch (IllegalAccessException e) {
			return super.setFieldObject(nameField, value);
		} catch( IllegalArgumentException e){
			return super.setFieldObject(nameField, value);
		}

	}


	public void outputReport(AlternativeInputReport inputReport, org.jdom.Element element){

		element.setAttribute("Name", getDisplayName());
		element.setAttribute("Description", getDescription());
		element.setAttribute("Priority", Float.toString(m_priority));

		// getRuleRefs finds the block first, so the null check below sees the found block whenever
		// one exists.
		List ruleRefs = getRuleRefs();

		for(int i = 0; i < ruleRefs.size(); ++i){
			org.jdom.Element ruleRef = new org.jdom.Element("RuleRef");
			element.addContent(ruleRef);
			((OpRuleRef)ruleRefs.get(i)).outputReport(inputReport, ruleRef);
		}
		
		if(_conditionalBlock == null){
			return;
		}
		List <Conditional> conditionals= _conditionalBlock.getConditionals();
		for(int i = 0; i < conditionals.size(); ++i){
		}

	}

	public void updateReference() {		
		if( this._conditionalBlock != null) {
			// Copies the id, name and description from the cached block so the reference matches
			// it; without a cached block only a console message is printed.
			m_conditionalBlockId =_conditionalBlock.getIndex(); 
			setName(_conditionalBlock.getName());
			setDescription(_conditionalBlock.getDescription());
		}else {
			System.out.println("updateReference:No ConditionalBlock Object to update. " + this.getName() + " Index:" + m_conditionalBlockId);
		}

	}


	public boolean shouldTreeNodeExpand() {

		return _treeNodeExpanded;
	}
	
	public void setTreeNodeExpanded(boolean isExpanded) {

		_treeNodeExpanded = isExpanded;
	}


	public void setDisabled(boolean isDisabled) {	
		_disabled = isDisabled;
	}
	
	public boolean isDisabled() {
		return _disabled;
	}


}
