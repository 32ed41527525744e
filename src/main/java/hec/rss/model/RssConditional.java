/*
 * Extends the generic conditional with reservoir-system behaviour: walking its condition items and
 * its mixed rules list to collect state variables, time-series proxies, element dependencies and
 * operation rules, and editing that rules list. The rules list holds rule references, inline
 * conditional blocks and references to shared blocks. Most methods dispatch on those kinds with
 * instanceof, recurse into blocks, and append into a caller-supplied list that is created when
 * null. Parent links run from conditional to block to conditional up to an ElementOp, and
 * getElementOp and getParentElement climb them to reach the owning element. initializeCompute
 * pushes a start-of-year time from the workspace into ConditionalOperator before a run.
 */
package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.lang.NamedType;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.model.ConditionalItem;
import hec.model.ConditionalOperator;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.RssRmiWorkspace;

import java.util.ArrayList;
import java.util.List;

/**
 * Two inherited lists drive everything here. _conditionalList holds the condition items.
 * _rulesList holds OpRuleRef, RssConditionalBlock and ConditionalBlockRef entries, and removal and
 * search walk it by position.
 */
public class RssConditional extends Conditional implements ZoneObjectParent
{
	public RssConditional()
	{
		super();
	}

	public RssConditional(int index)
	{
		super(index);
	}
	
	@Override
	public boolean initializeCompute(RunTimeWindow window)
	{
		// Base initialization must succeed first; a false result stops the compute setup without
		// touching the start of year.
		boolean result = super.initializeCompute(window);
		if (!result)
			return false;
		
		ElementOp elemOp = getElementOp();
		// A conditional not yet attached under an ElementOp has no system to ask, so it reports
		// success and leaves the start of year as it was.
		if (elemOp == null)
			return true;
		
		OperationsElement elem = elemOp.getOperationsElement();
		RssSystem sys = elem.getSystem();
		
		// Any exception while fetching or parsing the start-of-year string is caught, and
		// initialization still reports success. ConditionalOperator.setStartOfYear is static, so
		// the value set here is shared by every conditional.
		try{
			
			String startOfYear = ((RssRmiWorkspace)sys.getWorkspace().getRemote()).getStartOfWaterYearString();
			// The workspace string is joined with a fixed year and paired with a fixed time string
			// so that HecTime can parse a full date.
			HecTime shortStartOfYear = new HecTime(startOfYear+"1901", "2400");
			ConditionalOperator.setStartOfYear(shortStartOfYear);
		}		
		catch(Exception e)
		{
			
		}
		
		return true;
	}
	
	/**
	 * Appends into the caller's list in two passes. Condition items come first, and only
	 * RssConditionalItem contributes. Then each rules-list entry contributes: rule references,
	 * inline blocks, and blocks reached through a reference. A reference whose block is null is
	 * skipped.
	 */
	public void getReferencedStateVariables(List states)
	{
		int size = _conditionalList.size();
		ConditionalItem cond = null;
		for (int i = 0; i < size; i++)
		{
			cond = (ConditionalItem)_conditionalList.get(i);
			if (cond instanceof RssConditionalItem)
				((RssConditionalItem)cond).getReferencedStateVariables(states);
		}
		
		size = _rulesList.size();
		Object obj = null;
		for (int j = 0; j < size; j++)
		{
			obj = _rulesList.get(j);
			
			if (obj instanceof OpRuleRef)
				((OpRuleRef)obj).getReferencedStateVariables(states);
			else if (obj instanceof RssConditionalBlock)
				((RssConditionalBlock)obj).getReferencedStateVariables(states);
			else if (obj instanceof ConditionalBlockRef)
			{ 
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block != null)
					block.getReferencedStateVariables(states);
			}
		}
	}

	@Override
	public RssConditional clone()
	{
		// The clone's rules list is re-walked so that each ZoneObject in it has the copy, not the
		// source conditional, as its parent.
		RssConditional cond = (RssConditional)super.clone();
		int size = cond._rulesList.size();
		Object obj = null;
		for (int i = 0; i < size; i++)
		{
			obj = cond._rulesList.get(i);
			if (obj instanceof ZoneObject)
				((ZoneObject)obj).setParent(cond);
		}
		
		return cond;
	}

	/**
	 * Condition items and inline or referenced blocks refresh their proxies. In the rules list,
	 * only blocks are visited; rule references have no proxy list to update here.
	 */
	public void updateTSProxyList()
	{
		int size = _conditionalList.size();
		Object obj = null;
		for (int i = 0; i < size; i++)
		{

			obj = _conditionalList.get(i);
			if (obj instanceof RssConditionalItem)
				((RssConditionalItem)obj).updateTSProxyList();
			else if (obj instanceof RssConditionalBlock)
				((RssConditionalBlock)obj).updateTSProxyList();
			else if (obj instanceof ConditionalBlockRef)
			{
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block != null)
					block.updateTSProxyList();
			}
		}
		
		size = _rulesList.size();
		for (int j = 0; j < size; j++)
		{
			obj = _rulesList.get(j);
			
			if (obj instanceof RssConditionalBlock)
				((RssConditionalBlock)obj).updateTSProxyList();
			else if (obj instanceof ConditionalBlockRef)
			{
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block != null)
					block.updateTSProxyList();
			}
			
		}
		
	}
	
	/**
	 * Collects proxies for the given mode. Items, inline blocks and referenced blocks are taken
	 * from the condition list, but only inline blocks are taken from the rules list.
	 */
	public void getActiveTSRecordProxies(List proxies, int mode)
	{
		int size = _conditionalList.size();
		Object obj = null;
		for (int i = 0; i < size; i++)
		{
			obj = _conditionalList.get(i);
			if (obj instanceof RssConditionalItem)
				((RssConditionalItem)obj).getActiveTSRecordProxies(proxies, mode);
			else if (obj instanceof RssConditionalBlock)
				((RssConditionalBlock)obj).getActiveTSRecordProxies(proxies, mode);
			else if (obj instanceof ConditionalBlockRef)
			{
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block != null)
					block.getActiveTSRecordProxies(proxies, mode);
			}
		}
		
		size = _rulesList.size();
		for (int j = 0; j < size; j++)
		{
			obj = _rulesList.get(j);
			
			if (obj instanceof RssConditionalBlock)
				((RssConditionalBlock)obj).getActiveTSRecordProxies(proxies, mode);
		}
		
	}
	
	/**
	 * Adds to deps the elements that this conditional's items and blocks depend on for elem. The
	 * same kind split as getActiveTSRecordProxies applies.
	 */
	public void getElementDependencies(RssSystem sys, Element elem, List<Element> deps)
	{
		int size = _conditionalList.size();
		Object obj = null;
		for (int i = 0; i < size; i++)
		{
			obj = _conditionalList.get(i);
			if (obj instanceof RssConditionalItem)
				((RssConditionalItem)obj).getElementDependencies(sys, elem, deps);
			else if (obj instanceof RssConditionalBlock)
				((RssConditionalBlock)obj).getElementDependencies(sys, elem, deps);
			else if (obj instanceof ConditionalBlockRef)
			{
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block != null)
					block.getElementDependencies(sys, elem, deps);
			}
		}
		
		size = _rulesList.size();
		for (int j = 0; j < size; j++)
		{
			obj = _rulesList.get(j);
			
			if (obj instanceof RssConditionalBlock)
				((RssConditionalBlock)obj).getElementDependencies(sys, elem, deps);
		}
		
	}
	
	@Override
	public void updateParentData()
	{
		// After the base update, each rule reference's OpSet is replaced by the set the current
		// ElementOp holds at the same index. References with no OpSet are left alone.
		super.updateParentData();
		
		ElementOp elemOp = getElementOp();
		if (elemOp == null)
			return;
		
		Object obj = null;
		OpSet opSet = null;
		for (int j = 0; j < _rulesList.size(); j++)
		{
			if (_rulesList.get(j) instanceof OpRuleRef)
			{
				obj = _rulesList.get(j);
				opSet = ((OpRuleRef)obj).getOpSet();
				if (opSet == null)
					continue;
				
				((OpRuleRef)obj).setOpSet(elemOp.getOperationSet(opSet.getIndex()));
			}
		}
	}
	
	@Override
	public ElementOp getElementOp()
	{
		// Climbs the chain this, then its block, then the block's parent. While that parent is not
		// an ElementOp, it must be a Conditional, and the climb repeats from it. Example: this,
		// then block B1, then conditional C1, then block B0, then an ElementOp returns that
		// ElementOp. Any null block or parent on the way yields null.
		Conditional rcond = this;
		ConditionalBlock block = getParent();
		
		if (block == null)
			return null;
	
		Object obj = block.getParent();
		
		while (!(obj instanceof ElementOp))
		{
			if (obj == null)
				return null;
			rcond = (Conditional)obj;
			block = rcond.getParent();
			if (block == null)
				return null;
			
			obj = block.getParent();
		}
		
		return (ElementOp)obj;
		
	}
	

	
	/**
	 * Removes the first rule reference whose rule is the same object, or has the same name and
	 * exact class. The matched reference is returned; null means nothing matched or the rule was
	 * null.
	 */
	public OpRuleRef removeRule(OpRule rule)
	{
		if (rule == null)
			return null;
		
		for (int i = 0; i < _rulesList.size(); i++)
		{
			OpRuleRef ruleRef = null;
			
			if (_rulesList.get(i) instanceof OpRuleRef)
			{
				ruleRef = (OpRuleRef)_rulesList.get(i);
				
				OpRule r2 = ruleRef.getRule();
				if (r2 == null)
					continue;
				
				if (r2 == rule)
				{
					_rulesList.remove(ruleRef);
					return ruleRef;
				}
				else if (r2.getName().equals(rule.getName()) && r2.getClass().equals(rule.getClass()))
				{
					_rulesList.remove(ruleRef);
					return ruleRef;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Matches by identity only, so an equal but distinct reference is not removed.
	 */
	public OpRuleRef removeRule(OpRuleRef ruleRef)
	{
		for (int i = 0; i < _rulesList.size(); i++)
		{
			OpRuleRef ref = null;
			
			if (_rulesList.get(i) instanceof OpRuleRef)
			{
				ref = (OpRuleRef)_rulesList.get(i);
				
				if (ref == null)
					continue;
				
				if (ref == ruleRef)
				{
					_rulesList.remove(ref);
					return ref;
				}


			}
		}
		return null;
	}
	
	/**
	 * Gathers each enabled rule once, in list order, descending into inline and referenced blocks.
	 * The time step is not evaluated at this level; it is only forwarded to the blocks. The passed
	 * list is returned, or a new one when it was null.
	 */
	public List getActiveRules(RunTimeStep time, List rules)
	{
		if (rules == null)
			rules = new ArrayList();
		
		int size = _rulesList.size();
		Object obj = null;

		for (int i = 0; i < size; i++)
		{
			obj = _rulesList.get(i);
			if (obj instanceof OpRuleRef)
			{
				
				OpRuleRef ref = (OpRuleRef)obj;
				
				OpRule rule = ref.getRule();
				if (ref.isDisabled() || rule == null)
					continue;
				
				if (!rules.contains(rule))
					rules.add(rule);
				
			}
			else if (obj instanceof RssConditionalBlock)
			{
				RssConditionalBlock block = (RssConditionalBlock)obj;
				if (block == null)
					continue;
				
				block.getActiveRules(time, rules);
			}
			else if (obj instanceof ConditionalBlockRef)
			{
				
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block == null)
					continue;
				
				block.getActiveRules(time, rules);
				
			}
		}
		
		return rules;
	}
	
	/**
	 * Only direct rule references count: nested blocks are not visited, and disabled references
	 * are included.
	 */
	public List getPrimaryRules(List rules)
	{
		
		if (rules == null)
			rules = new ArrayList();
		
		int size = _rulesList.size();
		Object obj = null;
		for (int i = 0; i < size; i++)
		{
			obj = _rulesList.get(i);
			if (obj instanceof OpRuleRef)
			{
				
				OpRuleRef ref = (OpRuleRef)obj;
				
				OpRule rule = ref.getRule();
				if (rule == null)
					continue;
				
				if (!rules.contains(rule))
					rules.add(rule);
				
			}
		}
		return rules;
	}
	
	/**
	 * Like getActiveRules but ignores the disabled flag, so the result is every distinct rule
	 * reachable through direct references and all blocks.
	 */
	public List getRules(List rules)
	{
		if (rules == null)
			rules = new ArrayList();
		
		int size = _rulesList.size();
		Object obj = null;
		for (int i = 0; i < size; i++)
		{
			obj = _rulesList.get(i);
			if (obj instanceof OpRuleRef)
			{
				
				OpRuleRef ref = (OpRuleRef)obj;
				
				OpRule rule = ref.getRule();
				if (rule == null || rules.contains(rule))
					continue;
				
				rules.add(rule);
				
			}
			else if (obj instanceof RssConditionalBlock)
			{
				RssConditionalBlock block = (RssConditionalBlock)obj;
				if (block == null)
					continue;
				
				block.getRules(rules);
			}
			else if (obj instanceof ConditionalBlockRef)
			{
				
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block == null)
					continue;
				
				block.getRules(rules);
				
			}
		}
		return rules;
	}
	
	/**
	 * Collects distinct reference objects from this level and from inline blocks. Blocks reached
	 * through a ConditionalBlockRef are not searched.
	 */
	public List<OpRuleRef> getRuleRefs(List<OpRuleRef> rules)
	{
		if (rules == null)
			rules = new ArrayList<OpRuleRef>();
		
		OpRuleRef ref;
		
		int size = _rulesList.size();
		Object obj = null;
		for (int i = 0; i < size; i++)
		{
			obj = _rulesList.get(i);
			if (obj instanceof OpRuleRef)
			{
				
				ref = (OpRuleRef)obj;
				
				if (ref == null || rules.contains(ref))
					continue;
				
				rules.add(ref);
				
			}
			else if (obj instanceof RssConditionalBlock)
			{
				RssConditionalBlock block = (RssConditionalBlock)obj;
				if (block == null)
					continue;
				
				block.getRuleRefs(rules);
			}
		}
		return rules;
	}
	
	
	/**
	 * Adds every reference whose controller index and rule index both match, with no duplicate
	 * check. A reference found twice, for example through two block references to one block,
	 * appears twice.
	 */
	public List getAllRuleRefs(int opControllerIndex, int ruleIndex, List rules)
	{
		if (rules == null)
			rules = new ArrayList();
		
		int size = _rulesList.size();
		Object obj = null;
		for (int j = 0; j < size; j++)
		{
			obj = _rulesList.get(j);
			if (obj instanceof OpRuleRef)
			{
				
				OpRuleRef ref = (OpRuleRef)obj;
				
				if (ref.getOpControllerIndex() == opControllerIndex && ref.getRuleIndex() == ruleIndex)
					rules.add(ref);
				
			}
			else if (obj instanceof RssConditionalBlock)
			{
				RssConditionalBlock block = (RssConditionalBlock)obj;
				
				block.getAllRuleRefs(opControllerIndex, ruleIndex, rules);
			}
			else if (obj instanceof ConditionalBlockRef)
			{
				
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block == null)
					continue;
				
				block.getAllRuleRefs(opControllerIndex, ruleIndex, rules);
				
			}
		}
		return rules;
	}
	
	/**
	 * Collects each distinct non-null rule whose reference belongs to the given controller,
	 * searching inline and referenced blocks.
	 */
	public List getControllerRules(int opControllerIndex, List rules)
	{
		if (rules == null)
			rules = new ArrayList();
		
		int size = _rulesList.size();
		Object obj = null;
		for (int j = 0; j < size; j++)
		{
			obj = _rulesList.get(j);
			if (obj instanceof OpRuleRef)
			{
				
				OpRuleRef ref = (OpRuleRef)obj;
				
				if (ref.getOpControllerIndex() == opControllerIndex)
				{
					OpRule rule = ref.getRule();
					if (rule != null && !rules.contains(rule))
						rules.add(rule);
				}
				
			}
			else if (obj instanceof RssConditionalBlock)
			{
				RssConditionalBlock block = (RssConditionalBlock)obj;
				
				block.getControllerRules(opControllerIndex, rules);
			}
			else if (obj instanceof ConditionalBlockRef)
			{
				
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block == null)
					continue;
				
				block.getControllerRules(opControllerIndex, rules);
				
			}
		}
		return rules;
	}
	
	/**
	 * Lists only the blocks directly in this conditional's rules list, inline or resolved from a
	 * reference. Nested blocks are not followed, and a block referenced twice is added twice.
	 */
	public List<RssConditionalBlock> getConditionalBlocks(List<RssConditionalBlock> blocks)
	{
		if (blocks == null)
			blocks = new ArrayList<RssConditionalBlock>();
		
		int size = _rulesList.size();
		Object obj = null;
		for (int j = 0; j < size; j++)
		{
			obj = _rulesList.get(j);
			if (obj instanceof RssConditionalBlock)
			{
				blocks.add((RssConditionalBlock)obj);
			}
			else if (obj instanceof ConditionalBlockRef)
			{
				
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block == null)
					continue;
				
				blocks.add(block);
				
			}
		}
		return blocks;
	}
	
	/**
	 * Returns the reference entries themselves, not the blocks they resolve to, and only from this
	 * level.
	 */
	List<ConditionalBlockRef> getConditionalBlockRefs(List<ConditionalBlockRef> blockRefs)
	{
		if (blockRefs == null)
			blockRefs = new ArrayList<ConditionalBlockRef>();
		
		int size = _rulesList.size();
		Object obj = null;
		for (int j = 0; j < size; j++)
		{
			obj = _rulesList.get(j);
			if (obj instanceof ConditionalBlockRef)
			{
				blockRefs.add((ConditionalBlockRef)obj);
			}
			
		}
		return blockRefs;
	}
	
	public void removeControllerRefs(int index)
	{
		Object obj = null;
		// Walking from the end means removing entry j shifts only entries already visited.
		// Example: removing index 2 of [A,B,C] leaves indices 1 and 0 still pointing at B and A.
		for (int j = _rulesList.size()-1; j >= 0; j--)
		{
			obj = _rulesList.get(j);
			if (obj instanceof OpRuleRef)
			{
				
				OpRuleRef ref = (OpRuleRef)obj;
				
				if (ref.getOpControllerIndex() == index)
					_rulesList.remove(j);
				
			}
			else if (obj instanceof RssConditionalBlock)
			{
				RssConditionalBlock block = (RssConditionalBlock)obj;
				
				block.removeControllerRefs(index);
			}
			else if (obj instanceof ConditionalBlockRef)
			{
				
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block == null)
					continue;
				
				block.removeControllerRefs(index);
				
			}
		}
	}
		
	/**
	 * Removes matching references here and recurses into blocks. A referenced block is edited in
	 * place, so the change is seen wherever that block is used.
	 */
	public void removeAllRuleRefs(int opControllerIndex, int ruleIndex)
	{
		Object obj = null;
		for (int j = _rulesList.size()-1; j >= 0; j--)
		{
			obj = _rulesList.get(j);
			if (obj instanceof OpRuleRef)
			{
				
				OpRuleRef ref = (OpRuleRef)obj;
				
				if (ref.getOpControllerIndex() == opControllerIndex && ref.getRuleIndex() == ruleIndex)
					_rulesList.remove(j);
				
			}
			else if (obj instanceof RssConditionalBlock)
			{
				RssConditionalBlock block = (RssConditionalBlock)obj;
				
				block.removeAllRuleRefs(opControllerIndex, ruleIndex);
			}
			else if (obj instanceof ConditionalBlockRef)
			{
				
				RssConditionalBlock block = (RssConditionalBlock)((ConditionalBlockRef)obj).getConditionalBlock();
				if (block == null)
					continue;
				
				block.removeAllRuleRefs(opControllerIndex, ruleIndex);
				
			}
		}
	}
	
	/**
	 * An inline block or block reference whose index matches is dropped whole, without being
	 * searched. Other blocks are searched recursively for matches.
	 */
	public void removeAllConditionalBlockRefs(int index)
	{
		Object obj = null;
		for (int j = _rulesList.size()-1; j >= 0; j--)
		{
			obj = _rulesList.get(j);
			if (obj instanceof RssConditionalBlock)
			{
				RssConditionalBlock rblock = (RssConditionalBlock)obj;
				if (rblock.getIndex() == index)
					_rulesList.remove(j);
				else
					rblock.removeAllConditionalBlockRefs(index);
			}
			else if (obj instanceof ConditionalBlockRef)
			{
				ConditionalBlockRef blockRef = (ConditionalBlockRef)obj;
				if (blockRef.getIndex() == index)
					_rulesList.remove(j);
				else
				{
					RssConditionalBlock block = (RssConditionalBlock)blockRef.getConditionalBlock();
					if (block == null)
						continue;
					
					block.removeAllConditionalBlockRefs(index);
				}
			}
			
		}
	}
	
	@Override
	public boolean removeCondtionalObject(Object obj)
	{
		// The result reports only the base removal. For an OpRule, the matching rule reference is
		// also taken out of the rules list.
		boolean val = super.removeCondtionalObject(obj);
		if (obj instanceof OpRule)
		{
			removeRule((OpRule)obj);
		}
		
		return val;
	}
	
	
	public OpRuleRef addRule(OpRule rule, StorageZoneRules zoneRules)
	{
		
		// Example: existing zone-object priorities of 1.0 and 2.5 have ceilings of 1 and 3. The
		// loop moves priority from 0 to 2, then to 4, so the new rule lands after both. With no
		// zone objects, the priority stays 0.
		int priority = 0;
		//add at the end of all the others...
		
		for (int j = 0; j < _rulesList.size(); j++)
		{
			if (_rulesList.get(j) instanceof ZoneObject)
			{
			
				ZoneObject obj = (ZoneObject)_rulesList.get(j);
				if (obj == null)
					continue;
				
				int objPriority = (int)Math.ceil(obj.getPriority());
			
				if (priority <= objPriority)
					priority = objPriority + 1;
			}
		
		}
		
		return addRule(rule, priority, zoneRules);
		
	}
	
	/**
	 * A rule whose index matches an existing reference is not added again. That existing reference
	 * is returned with its priority unchanged, and the modified flag is not set.
	 */
	public OpRuleRef addRule(OpRule rule, int priority, StorageZoneRules zoneRules)
	{

		if (rule == null)
			return null;
		
		for (int j = 0; j < _rulesList.size(); j++)
		{
			OpRuleRef ref = null;
			
			if (_rulesList.get(j) instanceof OpRuleRef)
			{
				ref = (OpRuleRef)_rulesList.get(j);
				
				if (ref == null)
					continue;
				
				OpRule r2 = ref.getRule();
				if (r2 == null)
					continue;
				
				if (r2.getIndex() == rule.getIndex())
					return ref;
			}
		}
		
		OpRuleRef ref = new OpRuleRef(this, rule);
		ref.setPriority(priority);
		_rulesList.add(ref);
		setModified(true);
		
		return ref;
		
	}
	
	
	/**
	 * Unlike the indexed overload, duplicates are detected by object identity, and the new
	 * reference keeps its default priority.
	 */
	public OpRuleRef addRule(OpRule rule)
	{
		
		if (rule == null)
			return null;
		
		for (int j = 0; j < _rulesList.size(); j++)
		{
			OpRuleRef ref = null;
			
			if (_rulesList.get(j) instanceof OpRuleRef)
			{
				ref = (OpRuleRef)_rulesList.get(j);
				
				if (ref == null)
					continue;
				
				OpRule r2 = ref.getRule();
				if (r2 == null)
					continue;
				
				if (r2 == rule)
					return ref;

			}
		}
		
		OpRuleRef ref = new OpRuleRef(this, rule);
		_rulesList.add(ref);
		setModified(true);
		
		return ref;
		
	}
	
	/**
	 * The reference is reparented to this conditional before being appended. No duplicate check is
	 * made.
	 */
	public void addConditionalBlock(ConditionalBlockRef ref)
	{
		if (ref == null)
			return;
		
		ref.setParent(this);
		_rulesList.add(ref);
		setModified(true);
		
	}
	
	@Override
	protected void printErrorMessage(String str)
	{
		
		// Errors go to the reservoir's system when the owning element is a ReservoirElement;
		// otherwise they use the base handling.
		NamedType obj = getParentElement();
		if (obj instanceof ReservoirElement)
		{
			((ReservoirElement)obj).getSystem().printErrorMessage(str);
		}
		else
			super.printErrorMessage(str);
	}
	
	public NamedType getParentElement()
	{
		// _conditionalBlock must be set. The walk climbs first through Conditional parents, then
		// through RssConditionalBlock parents, and returns the operations element only if it ends
		// on an ElementOp.
		ConditionalBlock block = _conditionalBlock;
		
		Object obj = block.getParent();
		
		while (obj instanceof Conditional)
		{
			obj = ((Conditional)obj).getParent();
		}

		while (obj instanceof RssConditionalBlock)
		{
			obj = ((RssConditionalBlock)obj).getParent();
		}
		
		if (obj instanceof ElementOp)
		{
			ElementOp elemOp = (ElementOp)obj;
			OperationsElement elem = elemOp.getOperationsElement();
			return (NamedType)elem;
		}
		
		return null;
	}
	
	/**
	 * Swaps an inline block, matched by identity, for a reference at the same position, so the
	 * rules list keeps its order. Only the first match is replaced, and false means the block was
	 * not found or an argument was null.
	 */
	public boolean updateConditionaBlockWithRef(ConditionalBlock block, ConditionalBlockRef blockRef)
	{
		if (block == null || blockRef == null)
			return false;
		
		for (int i = 0; i < _rulesList.size(); i++)
		{
			if (_rulesList.get(i) == block)
			{
				_rulesList.set(i, blockRef);
				return true;
			}
		}
		
		return false;
	}
	
}
