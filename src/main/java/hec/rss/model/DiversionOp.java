/*
 * Holds a diversion's operation sets keyed by an integer index, one root controller with its child
 * controllers, and a list of conditional blocks, and runs the diversion's release decision at each
 * step. initializeCompute selects the active operation set (falling back to the set named
 * "Default"), initializes each conditional block its zones reference, caches the set's rules and
 * then initializes the controller. updateDecisions must only run after that succeeds: it gathers
 * limits from the active zone's rules, takes the controller's minimum operation value, and
 * distributes and commits the release. clone and copyInto copy the sets, controller and blocks,
 * and point each copy's owner back to the new object.
 */
package hec.rss.model;

import hec.heclib.util.intContainer;
import hec.io.AsciiSerializable;
import hec.lang.NamedType;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import rma.util.RMASort;

/**
 *  This class wraps a collection of diversion OpSets. It also wraps the ControllerTree.
 */
public class DiversionOp extends NamedType implements AsciiSerializable, ElementOp {
	
	/**
	 * Every method that reaches the system casts this to Element, so the object stored here must
	 * also be an Element; its first child element becomes the controller's release element.
	 */
	DiversionElement _diversion;
    /**
     * Root of the controller tree. The lookups by index, by element and for rules start from this
     * root and then scan the children it reports through getChildControllers.
     */
    OpController _controller = new OpController("Reservoir", 0);
	/**
	 * Operation sets keyed by their index. Lookups build a fresh intContainer holding the wanted
	 * index rather than keeping the keys that were stored.
	 */
	Hashtable<intContainer,OpSet> _opSetTable = new Hashtable<intContainer,OpSet>();
	
	//conditional blocks active for this diversion
	List<ConditionalBlock> _conditionalBlockList = new ArrayList<ConditionalBlock>();
	/**
	 * Conditional block indices start at 100000 and only grow, one per created block, so an index
	 * freed by deletion is never handed out again.
	 */
	int _nextConditionalBlockIndex = 100000;

	int _nextControllerIndex = 1;
	/**
	 * Only ever incremented, so removing a set never frees its index for reuse.
	 */
	int _nextOpSetIndex = 0;
	/**
	 * Reusable lookup key for setActiveOpSet and getRules. Being transient, it can be null after
	 * deserialization, which is why both methods recreate it first.
	 */
	private transient hec.heclib.util.intContainer activeIndexKey = new hec.heclib.util.intContainer();
	private transient OpSet activeOpSet;
	/**
	 * Refreshed from the active set at the start of each decision and passed on to
	 * commitOperation.
	 */
	private transient int decisionStepCount = 1;
	/**
	 * Filled once per run by initializeCompute from the active set's rules.
	 */
	private transient List activeRuleList;
	    
	// ------------------------------------------------------------
	//  Computation methods
	// ------------------------------------------------------------

	public void updateDecisions(RunTimeStep step, int opInterval) {
		// Requires a non-null activeOpSet, which holds once initializeCompute has returned true.
		decisionStepCount = activeOpSet.getNumDecisionSteps(step);
		evalControllerDecision(step, activeOpSet.getTopZone(), opInterval);
		
		// determine release
		OpValue OpMinValue = _controller.getCurMinOpValue(step);
		_controller.distributeRelease(step, OpMinValue);
		_controller.commitOperation(step, decisionStepCount);
	}
		
	//  find the controller with the min/max value - the controller determines the release
	// targetted by the rule
	void evalControllerDecision(RunTimeStep step, StorageZone zone, int opInterval) {
				
		// Step order matters: the controller is reset for the step, then physical limits, then
		// release overrides, then each zone rule's limits. Each later call works on the state the
		// earlier ones leave in the controller.
		_controller.initOperationStep(step, opInterval);

		// apply physical limits
		_controller.applyPhysicalLimits(step, true);
		
		// evaluate the release override rules
		_controller.applyReleaseOverrides(step);
            
	    // apply the rules in the active zone
		if (zone != null) {
			// Each rule computes its own limits before the controller applies them, so
			// evaluateLimits must precede applyRuleLimits2 for the same rule.
			List activeZoneRules = zone.getActiveRules(step, null);
			int numRules = activeZoneRules.size();
			for (int i=0; i<numRules; i++) {
				OpRule rule = (OpRule)activeZoneRules.get(i);
				
				// constraints
 				rule.evaluateLimits(step, opInterval);
				
 				// apply the rule limits
                _controller.applyRuleLimits2(step, rule, opInterval);
			}
		}
	}

	/**
	 * Returns false as soon as there is no active set, the active set fails to initialize, or any
	 * conditional block fails. In those cases the controller is not initialized.
	 */
	public boolean initializeCompute(RunTimeWindow window) {
        if (activeOpSet == null) {
        	this.getActiveOpSet();
        	if (activeOpSet == null) {
        		if (_diversion != null) {
        			((Element) _diversion).getSystem().printErrorMessage("No Active Operations Set selected for Diversion " 
        					+ _diversion.getName() + ". Default Operations Set not found.");
        		}
        		return false;
	        
        	}
        }

        // Only reached with an active set, found either earlier or through the Default fallback in
        // getActiveOpSet.
        boolean success = activeOpSet.initializeCompute(window);
        if (!success) {
        	return false;
        }

        // Collects the block references from every zone of the active set. The same block may be
        // referenced by several zones.
        List condBlockCompRefs = new ArrayList();
        List zv = activeOpSet.getZoneVector();
        //get the cond blocks from each zone
        for (int i=0; zv!=null && i<zv.size(); i++) {
        	StorageZone zone = (StorageZone) zv.get(i);
        	condBlockCompRefs.addAll(zone.getConditionalBlockRefs(null));
        }
        
        // initialize all of the conditional blocks,
        int numCblocks = condBlockCompRefs.size();
        
        //creating a hash map so we don't double initalize any blocks...
        if (numCblocks > 0) {
	        // Keyed by the block itself. A block shared by two zones is initialized on its first
	        // reference and skipped on its second.
	        Map initializedBlocks = new HashMap();
	        for (int i=0; i<numCblocks; i++) {
	        	ConditionalBlockRef cbRef = (ConditionalBlockRef)condBlockCompRefs.get(i);
	        	ConditionalBlock cb = cbRef.getConditionalBlock();
	        	if (cb != null && initializedBlocks.get(cb) == null) {  // no double initialization
	        		initializedBlocks.put(cb, cb);
	        		// The block's parent is set to this diversion before it initializes, so
	        		// initialization runs with the owner in place.
	        		cb.setParent(this);
	        		boolean suc = cb.initializeCompute(window);
	        		if (!suc) {
	        			return false;
	        		}
	        	}
	        }
        }

		// Cached only after every block has initialized successfully.
		activeRuleList = activeOpSet.getRules(null);
		
		return _controller.initializeCompute(window);   
	}

	/**
	 * Case-insensitive name match over all sets. Null or empty names always return false.
	 */
	public boolean doesOpSetExist(String name) {
		if (name == null || name.equals("")) {
			return false;
		}
		OpSet opSet;
		Collection opSets = _opSetTable.values();
		for (Iterator iter = opSets.iterator(); iter.hasNext();) {
			opSet = (OpSet) iter.next();
			if (opSet.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The new set is trimmed to a single Default zone and then stored under the next free index.
	 * Names are not checked for uniqueness here; doesOpSetExist is the separate check.
	 */
	public OpSet addNewOpSet(String name) {
		OpSet opSet = new OpSet(this, name);
		createDefaultZone(opSet);
		int index = nextOpSetIndex();
		opSet.setIndex(index);
		_opSetTable.put(new intContainer(index), opSet);
		setModified(true);
		return opSet;		
	}
	
	/**
	 * Leaves the set with exactly one zone: the zone named exactly "Default" (case-sensitive) is
	 * kept and every other zone is deleted. For example, zones Default and Upper become just
	 * Default. If no such zone exists, a new Default zone is added.
	 */
	StorageZone createDefaultZone(OpSet os) {
		Vector zv = os.getZoneVector();
		StorageZone sz = null;
		if (zv != null) {
			// Indices are collected first and deleted afterwards, so the zone vector is not
			// altered while it is being walked.
			List delIndex = new ArrayList(zv.size());
			for (int i=0; i<zv.size(); i++) {
				StorageZone zone = (StorageZone) zv.get(i);
				if ("Default".equals(zone.getName())) {
					sz = zone;
				} else {
					delIndex.add(zone.getIndex());
				}
			}
			for (int i=0; i<delIndex.size(); i++) {
				os.deleteZone((Integer)delIndex.get(i));
			}
		}

		if (sz == null) {
			sz = os.addNewStorageZone("Default");
			sz.setDescription("Only Zone for Diversion"); 
		} 
			
		return sz;
	}

	/**
	 * Only removes the table entry; a cached activeOpSet pointing at the removed set stays in
	 * place.
	 */
	public void removeOpSet(int index) {
		_opSetTable.remove(new intContainer(index));
		setModified(true);
	}

	public void removeOpSet(OpSet opSet) {
		if (opSet == null) {
			return;
		}
		_opSetTable.remove(new intContainer(opSet.getIndex()));
		setModified(true);

	}
	
	private int nextOpSetIndex() {
		int index = _nextOpSetIndex;
		_nextOpSetIndex += 1;
		return index;
	}

	/**
	 * An index with no entry leaves activeOpSet null, and that null is passed on to the controller
	 * as well.
	 */
	public void setActiveOpSet(int index) {
        if (activeIndexKey == null) {
        	activeIndexKey = new hec.heclib.util.intContainer();
        }
        activeIndexKey.value = index;  

        activeOpSet = _opSetTable.get(activeIndexKey);
		_controller.setActiveOperations(activeOpSet);
	}


	//Set Default operations set to active for this diversion
	public void setDefaultOpSetActive() {
		// Found by case-insensitive name. If it is missing, the index stays Integer.MIN_VALUE,
		// which normally matches no key, so the active set ends up null.
		OpSet defaultOops = getOperationSet("Default");
		
		int defaultOopsSetIndex = Integer.MIN_VALUE;
		if (defaultOops != null) {
			defaultOopsSetIndex = defaultOops.getIndex();
			RssSystem system = ((Element) _diversion).getSystem();
			//Log warning
			if (system != null) {
				
				RssAlt alt = system.getAlternative();
				if (alt != null) {
					// Records the fallback choice in the alternative so the selection persists,
					// then logs that the Default set is being used.
					alt.addDivOpSetSelection(this.getIndex(), defaultOopsSetIndex);
				}
				system.printMessage("No Operation set selected in Alternative for Diversion " 
						+ this.getName() + ". Computing with the Default operations set.");
			}
		}
		setActiveOpSet(defaultOopsSetIndex);

	}
	
	/**
	 * Lazily falls back to the Default set. Can still return null when no set named Default
	 * exists.
	 */
	public OpSet getActiveOpSet() {
		if (activeOpSet == null) {
			setDefaultOpSetActive();
		}
		return activeOpSet;
	}
	
    /**
     * Reflective read of this object's field. On an access failure, the superclass handles the
     * field.
     */
    public Object getFieldObject(Field field) {
        try {
        	return field.get(this);
		} catch (IllegalAccessException e) {
		}
        return super.getFieldObject(field);
    }

    /**
     * The root comes first, followed by whatever children the root appends.
     */
    public Vector<OpController> getControllers() {
    	Vector cv = new Vector();
    	cv.add(_controller);
    	_controller.getChildControllers(cv);
    	return cv;
    	
    }
    
    /**
     * Both access and type-mismatch failures are handed to the superclass, so the result there
     * decides success.
     */
    public boolean setFieldObject(Field field, Object value) {
        try {
            field.set(this, value);
            return true;
        } catch (IllegalAccessException e) {
        	return super.setFieldObject(field, value);
        }
        catch (IllegalArgumentException e) {
        	   return super.setFieldObject(field, value);
		}
    }

    public OpController getController() {
    	// Lazily binds the diversion's first child element when no release element is set yet, so
    	// _diversion must already be assigned.
    	if (_controller.getReleaseElement() == null) {
    		Element e = ((Element) _diversion).getChildElementAt(0);
    		_controller.setReleaseElement(e);
    	}
    	return _controller;
    }

    public DiversionElement getDiversionElement() {
    	return _diversion;
    }
    
    public OperationsElement getOperationsElement() {
    	return _diversion;
    }
    
    public int getUnitSystem() {
		return ((Element) _diversion)._system.getUnitSystem();
    }
    
    /**
     * The controller gets its owning op and name before its release element and tree are updated
     * from the new element.
     */
    public void setDiversionElement(DiversionElement details) {
		_diversion = details;
		_controller.setElementOp(this);
		_controller.setName(_diversion.getName());

		Element e = ((Element) details).getChildElementAt(0);
		_controller.setReleaseElement(e);
		_controller.updateControllerTree(_diversion);
		
	}

	public int getGmtOffset() { return ((Element) _diversion)._system.getGmtOffset(); }
  
	public OpSet getOperationSet(int index) {
		return _opSetTable.get(new intContainer(index));
	}

	/**
	 * Returns the first case-insensitive match in table enumeration order. Among duplicate names,
	 * which one wins is not fixed.
	 */
	public OpSet getOperationSet(String name) {
		if (name == null) return null;

		Enumeration opsets = _opSetTable.elements();
		while (opsets.hasMoreElements()) {
			OpSet opSet = (OpSet) opsets.nextElement();
			if (name.equalsIgnoreCase(opSet.getName())) {
				return opSet;
			}
		}
		return null;
	}
	
	/**
	 * Sorted with RMASort, so the order comes from OpSet's ordering rather than from the table.
	 */
	public Vector<OpSet> getOperationSets() {
		Vector<OpSet> v = new Vector<OpSet>();
		Enumeration opsets = _opSetTable.elements();
		while (opsets.hasMoreElements()) {
			v.add((OpSet) opsets.nextElement());
		}
		RMASort.quickSort(v);
		return v;
	}

	/**
	 * Linear search of the root and its children by controller index; returns null if none
	 * matches.
	 */
	public OpController getController(int controllerIndex) {
		Vector cv = new Vector();
		cv.add(_controller);
		_controller.getChildControllers(cv);
		for (int i = 0; i < cv.size(); i++) {
			OpController crlr = (OpController) cv.get(i);
			if (crlr.getIndex() == controllerIndex) {
				return crlr;
			}
		}
		return null;
		
	}

	/**
	 * The new controller gets a fresh index but is not attached to the tree here.
	 */
	public OpController newController() {
		OpController controller = new OpController();
		controller.setIndex(nextControllerIndex());
		return controller;
	}
	
	private int nextControllerIndex() {
		int index = _nextControllerIndex;
		_nextControllerIndex++;
		return index;
	}

	/**
	 * Every operation set drops its references to the given controller index.
	 */
	public void deleteControllerReferences(int controllerIndex) {
		Enumeration<OpSet> opsets = _opSetTable.elements();
		while (opsets.hasMoreElements()) {
			OpSet opSet = opsets.nextElement();
			opSet.deleteControllerReferences(controllerIndex);		
		}		
	}
	
	/**
	 * Without a diversion element, the message goes to standard output.
	 */
	public void printErrorMessage(String msg) {
		if (_diversion != null) {
			((Element) _diversion).getSystem().printErrorMessage(msg);
		} else {
			System.out.println(msg);
		}		
	}
	
	public void printMessage(String msg) {
		if (_diversion != null) {
			((Element) _diversion).getSystem().printMessage(msg);
		} else {
			System.out.println(msg);
		}
	}
	
	/**
	 * A non-negative ID packs the controller index in its upper bits and the rule index in its low
	 * 16 bits. For example, 0x10003 gives controller 1, rule 3. If no controller has that index,
	 * the root is asked with the whole ID. A negative ID names an objective: -2 selects
	 * OBJECTIVE_NAME[2]. Integer.MIN_VALUE is excluded first because negating it overflows back to
	 * a negative value.
	 */
	public String getControllerRuleNameByID(int ID) {
		if (ID == Integer.MIN_VALUE) {
			return "";
		}
		
		if (ID >= 0) {
			int controlIndex = ID >>> 16;
		    int ruleIndex = ID & 0xffff;
		    OpRule rule = null;
		    OpController controller = getController(controlIndex);
		    if (controller != null) {
		        rule = controller.getRule(ruleIndex);
		    } else {
		        rule = _controller.getRule(ID);
		    }
		    if (rule != null) {
		    	return rule.getName();
		    } 
		    return "";
		}
		if (-ID < OpController.OBJECTIVE_NAME.length) {
			return OpController.OBJECTIVE_NAME[-ID];
		}
		return "";
		
	}
	
    // split a controller rule id into its controlIndex and ruleIndex
    // and return the name of the constraint it refers to
    public String getControllerConstraintNameByID(int ID)
    {
        // Decoded like getControllerRuleNameByID, but with no root fallback when the controller is
        // missing, and negative IDs index CNSTRNT_NAME.
        if (ID == Integer.MIN_VALUE)
            return "";

        if (ID >= 0) {
            int controlIndex = ID >>> 16;
            int ruleIndex = ID & 0xffff;
            OpController controller = getController(controlIndex);
            OpRule rule = null;
            if (controller != null) {
                rule = controller.getRule(ruleIndex);
            }
            if (rule != null) {
                return rule.getName();
            } 
            return "";
        }
        if (-ID < OpController.CNSTRNT_NAME.length) {
            return OpController.CNSTRNT_NAME[-ID];
        }
        return "";
     }

	/**
	 * Matches by reference identity with the release element, not by equals.
	 */
	public OpController getController(Element e) {
		Vector cv = new Vector();
		cv.add(_controller);
		_controller.getChildControllers(cv);
		for (int i = 0, controlVecSize = cv.size(); i < controlVecSize; i++) {
			OpController crlr = (OpController) cv.elementAt(i);
			if (crlr.getReleaseElement() == e) {
				return crlr;
			}
		}
		return null;
	}

	// determine the physical limits
	public void determinePhysicalLimits(OpController releaseController, RunTimeStep runTimeStep) {		
		// recalculate the physical limits for this element
		_controller.recalcPhysicalLimitsInst(runTimeStep, 0.0);
		// Limits are recalculated on the root first and only then distributed to its children.
		_controller.distributePhysicalLimits(runTimeStep);
	}
	
	/**
	 * The live table itself is returned, so changes made by callers alter this diversion's sets
	 * directly.
	 */
	public Hashtable<intContainer,OpSet> getOpSetTable() {
		return _opSetTable;
	}

	/**
	 * The array is sized from the table and filled by enumeration, then sorted alphabetically by
	 * RMASort.
	 */
	public String[] getOperationSetNames() {
		String [] names = new String[_opSetTable.size()];
		
		Enumeration opsets = _opSetTable.elements();
		for (int i = 0; i < _opSetTable.size(); i++) {
			OpSet opSet = (OpSet) opsets.nextElement();
			names[i] = opSet.getName();
		}
		RMASort.quickSort(names);
		return names;
	}

	/**
	 * Returns null for a null name or an unknown source index. Otherwise the source set is cloned,
	 * renamed and stored under the next free index; the name is not checked against existing sets.
	 */
	public OpSet addDuplicateOpSet(int sourceOpSetIndex, String name) {	
		if (name == null) {
			return null;
		}
		//get the source operations set
		RssTSLocationObject sourceOpSet = _opSetTable.get(new intContainer(sourceOpSetIndex));
		if (sourceOpSet == null) {
			return null;	
		}

		//create a duplicate of the source opset
		OpSet newOpSet = (OpSet)sourceOpSet.clone();
		newOpSet.setName(name);
		int index = nextOpSetIndex();
		newOpSet.setIndex(index);
		_opSetTable.put(new intContainer(index), newOpSet);
		setModified(true);
		return newOpSet;
  	}	


 	/**
 	 * Case-insensitive match, searching only the top-level block list.
 	 */
 	public ConditionalBlock getConditionalBlock(String cblockName) {
 		if (cblockName == null) {
 			return null;
 		}
 		
		for (int i=0; i < _conditionalBlockList.size(); i++) {
 			ConditionalBlock cnd = (ConditionalBlock)_conditionalBlockList.get(i);
 			if (cnd != null && cnd.getName().equalsIgnoreCase(cblockName)) {
	 			return cnd;
	 		}
 		}
 		return null;
 	}
 	
	/**
	 * The block gets the next index and this diversion as its parent before it is returned.
	 */
	public ConditionalBlock createNewConditionalBlock(String name) {
		RssConditionalBlock block = new RssConditionalBlock(name);
		int index = nextConditionalBlockIndex();
		block.setIndex(index);
		_conditionalBlockList.add(block);
		block.setParent(this);
 		return block;
	}
	
	int nextConditionalBlockIndex() {
		return _nextConditionalBlockIndex++;
    }
	
	public List<ConditionalBlock> getConditionalBlocks() {
		return _conditionalBlockList;
	}
	
	public ConditionalBlock deleteConditionalBlock(ConditionalBlock blk) {
		if (blk == null) {
			return null;
		}
		return deleteConditionalBlock(blk.getIndex());
	}
	
	/**
	 * Scans the top-level list. A matching block is removed and returned. Each block passed over
	 * before a match is asked to delete that index among its own nested blocks. When only a nested
	 * block held the index, the result is still null.
	 */
	public ConditionalBlock deleteConditionalBlock(int index) {
		
		for (int i=0; i<_conditionalBlockList.size(); i++) {
			ConditionalBlock cblock = (ConditionalBlock)_conditionalBlockList.get(i);
			if (cblock.getIndex() == index) {
				_conditionalBlockList.remove(cblock);
				return cblock;
			}
			cblock.deleteConditionalBlock(index);
		}
		return null;
	}


	/**
	 * Rules that are not downstream rules, and downstream control rules, lose their references in
	 * every operation set and are deleted from their controller. Plain downstream rules skip that
	 * step.
	 */
	public void deleteOpRule(OpRule rule) {
		if (rule == null) {
			return;
		}
		
		// remove and delete the rule from its controller
		if (!(rule instanceof DownstreamOpRule) || (rule instanceof DownstreamCntrlOpRule)) {
			int ruleIndex = rule.getIndex();
			Vector<OpSet> opSets = getOperationSets();
			if (opSets == null) {
				return;
			}

			OpController controller = rule.getController();
			for (int i=0; i < opSets.size(); i++) {
				OpSet opSet = opSets.elementAt(i);
				opSet.removeAllRuleRef(controller.getIndex(), ruleIndex);
			}
			controller.deleteRule(ruleIndex);
		}
		
		//delete all refs in conditionals
		for (int i=0; i<_conditionalBlockList.size(); i++) {
			ConditionalBlock cb = (ConditionalBlock)_conditionalBlockList.get(i);
			List clist = cb.getConditionals();
	
			for (int j=0; j<clist.size(); j++) {
				Conditional c = (Conditional)clist.get(j);
				c.removeCondtionalObject(rule);
			}
		}

		// Downstream rules are also deleted system-wide by their target location. A control rule
		// is identified there by its parent rule's index instead of its own.
		if (rule instanceof DownstreamOpRule) {
			int ruleIndex = rule.getIndex();
			if (rule instanceof DownstreamCntrlOpRule) {
				ruleIndex = ((DownstreamCntrlOpRule)rule).getParentRuleIndex();
			}
			int targetLocID = ((DownstreamOpRule)rule).getDownstreamControlLocationID();
			DiversionElement div = getDiversionElement();
			RssSystem system = ((Element)div).getSystem();
			system.deleteDownstreamOpRule(targetLocID,  ruleIndex);
		}
		
	}


	/**
	 * Collects rules from the root and every child controller into one vector.
	 */
	public Vector<OpRule> getRules() {
		List controllers = getControllers();
		Vector v = new Vector();
		for (int i=0, len = controllers.size(); i < len; i++) {
			OpController cntrlr = (OpController)controllers.get(i);
			cntrlr.getRules(v);
		}
		return v;
	}
	
	
	/**
	 * Appends the rules of the set with the given index. An unknown index leaves v unchanged.
	 */
	public void getRules(int opSetIndex, List<OpRule> v) {
        if (activeIndexKey == null) {
        	activeIndexKey = new hec.heclib.util.intContainer();
        }
        activeIndexKey.value = opSetIndex;  
    	OpSet opSet =  _opSetTable.get(activeIndexKey);
    	if (opSet != null) {
    		opSet.getRules(v);
    	}
	}

	/**
	 * The zone is chosen with 0.0 as the first argument. A rule counts as active only if that zone
	 * lists this exact object.
	 */
	public boolean isRuleActive(OpRule rule, RunTimeStep step) {
		if (activeOpSet == null) {
			return false;
		}
		//get the top active zone
		StorageZone zone = activeOpSet.getActiveZone(0.0, step);
		if (zone == null) {
			return false;
		}

		List activeZoneRules = zone.getActiveRules(step, null);
		int numRules = activeZoneRules.size();
		for (int i=0; i<numRules; i++) {
			if (activeZoneRules.get(i) == rule) {
				return true;
			}
		}
		return false;
	}
    
	/**
	 * The diversion element is shared between clone and original. The controller, each operation
	 * set and each conditional block are cloned and pointed back at the clone.
	 */
	public synchronized DiversionOp clone() {
		try {
			DiversionOp ra = (DiversionOp) super.clone();

			ra._diversion = _diversion;
			ra._controller = (OpController) ((RssTSLocationObject) _controller).clone();
			ra._controller.setElementOp(ra);
						
			ra._opSetTable = new Hashtable<intContainer, OpSet>();
			Enumeration keys = _opSetTable.keys();
			while(keys.hasMoreElements()) {
				intContainer key = (intContainer) keys.nextElement();
				OpSet ops = _opSetTable.get(key);
				OpSet cl =  (OpSet) ((RssTSLocationObject) ops).clone();
				cl.setElementOp(ra);
				ra._opSetTable.put(key, cl);
			}
			ra._nextControllerIndex = _nextControllerIndex;
			ra._nextOpSetIndex = _nextOpSetIndex;
			ra.activeIndexKey = activeIndexKey;
			// setActiveOpSet looks up the clone's own table, so the clone's active set is its own
			// copy with the same index.
			if (activeOpSet != null) { ra.setActiveOpSet(activeOpSet.getIndex()); }
			
			ra._nextConditionalBlockIndex = _nextConditionalBlockIndex;
			// The clone's block list becomes a Vector; the source list type is not kept.
			ra._conditionalBlockList = new Vector<ConditionalBlock>(_conditionalBlockList.size());
			for (int i=0; i<_conditionalBlockList.size(); i++) {
				ConditionalBlock cb = (ConditionalBlock)_conditionalBlockList.get(i);
				ConditionalBlock newCb = (ConditionalBlock)cb.clone();
				newCb.setParent(ra);
		    	ra._conditionalBlockList.add(newCb);
			}

			return ra;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * Replaces this object's controller, sets, counters and blocks with copies of those in ra. The
	 * diversion element is kept. Copying from itself changes nothing except the modified flag.
	 */
	public void copyInto(DiversionOp ra) {
		if (ra != this) {
			_controller = (OpController) ((RssTSLocationObject) ra._controller).clone();
			_controller.setElementOp(this);
			
			_opSetTable = new Hashtable<intContainer, OpSet>();
			Enumeration keys = ra._opSetTable.keys();
			while(keys.hasMoreElements()) {
				intContainer key = (intContainer) keys.nextElement();
				OpSet ops = ra._opSetTable.get(key);
				OpSet cl =  (OpSet) ((RssTSLocationObject) ops).clone();
				cl.setElementOp(this);
				_opSetTable.put(key, cl);
			}

			_nextControllerIndex = ra._nextControllerIndex;
			_nextOpSetIndex = ra._nextOpSetIndex;
			//get the active opset
			if (ra.activeOpSet != null) { setActiveOpSet(ra.activeOpSet.getIndex()); } else { activeOpSet = null; }

			_nextConditionalBlockIndex = ra._nextConditionalBlockIndex;
			_conditionalBlockList = new Vector<ConditionalBlock>(ra._conditionalBlockList.size());
			for (int i=0; i<ra._conditionalBlockList.size(); i++) {
				ConditionalBlock cb = (ConditionalBlock)ra._conditionalBlockList.get(i);
				ConditionalBlock newCb = (ConditionalBlock)cb.clone();
				newCb.setParent(this);
		    	_conditionalBlockList.add(newCb);
			}
		}

		setModified(true);
	}

 	public ConditionalBlock getConditionalBlock(int index) {
 		for (int i=0; i<_conditionalBlockList.size(); i++) {
 			ConditionalBlock cnd = (ConditionalBlock)_conditionalBlockList.get(i);
 			if (cnd != null && cnd.getIndex() == index) {
 				return cnd;
 			}
 		}
 		return null;
 	}

 	
	//gets the active tsRecordProxies w/ the given value
    public void getActiveTSRecordProxies(java.util.Vector v, int value) {
		
		//first add the conditional block tsproxies
		for (int i=0; i < _conditionalBlockList.size(); i++) {
 			// Block proxies are collected first, and only from RssConditionalBlock instances.
 			ConditionalBlock cnd = (ConditionalBlock)_conditionalBlockList.get(i);
			if (cnd instanceof RssConditionalBlock) {
 				((RssConditionalBlock)cnd).getActiveTSRecordProxies(v, value);
 			}
		}
 		
	   	// If no active set can be found, even through the Default fallback, only the block proxies
	   	// are returned.
	   	if (activeOpSet == null) {
	   		getActiveOpSet();
	   	}
	   	if (activeOpSet == null) {
	   		return;
	   	}
	
		((RssTSLocationObject)activeOpSet).getActiveTSRecordProxies(v, value);
		((RssTSLocationObject)_controller).getActiveTSRecordProxies(v, value);
	}

    // re-links the rules to this diversion's system and controller, then refreshes the proxy lists
    public void updateTSProxyList() {
    	
    	// Every rule of every controller is re-linked to this diversion's system and to the
    	// controller that owns it. This requires _diversion to be set.
    	Vector<OpController> controllers = getControllers();
    	for (int c=0; c<controllers.size(); c++) {
    		OpController cntrlr = controllers.get(c);
    		Vector allRules = new Vector();
    		cntrlr.getRules(allRules);
    		for (int i=0; i<allRules.size(); i++) {
    			OpRule r = (OpRule) allRules.get(i);
    			// Every rule is re-linked to this diversion's system and to the controller that
    			// owns it before the proxy lists are rebuilt.
    			r.setSystem(((Element) _diversion).getSystem());
    			r.setController(cntrlr);
    		}
    	}
    	
    	// Points the root controller back at this op before proxies are refreshed, matching what
    	// clone and copyInto do.
    	if (_controller != null) _controller.setElementOp(this);
    	
	   	if (activeOpSet == null) {
	   		getActiveOpSet();
	   	}
	   	if (activeOpSet != null) {
	   		((RssTSLocationObject)activeOpSet).updateTSProxyList();
	   	}
	   	
		if (_controller != null) ((RssTSLocationObject)_controller).updateTSProxyList();
		
		// Only RssConditionalBlock instances are refreshed, matching the collection in
		// getActiveTSRecordProxies.
		for (int i=0; i < _conditionalBlockList.size(); i++) {
 			ConditionalBlock cnd = (ConditionalBlock)_conditionalBlockList.get(i);
 			if (cnd instanceof RssConditionalBlock) {
 				((RssConditionalBlock)cnd).updateTSProxyList();
 			}
 		}
    }
 	
	
}
