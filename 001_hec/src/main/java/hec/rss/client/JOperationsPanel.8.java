package hec.rss.client;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssConditional;
import hec.rss.model.RssConditionalBlock;
import hec.rss.model.StorageZone;
import hec.rss.model.SystemHydropowerOpRule;
import hec.rss.model.SystemHydropowerRule;
import hec.rss.model.TandemOp;
import hec.rss.model.TandemOpParent;
import hec.rss.model.TandemSysOpRule;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.swing.RmaJCheckBox;
import rma.util.RMAIO;
import rma.util.RMASort;

/**
 * Panel for editing storage zones; displays operating rules associated with each
 * zone for a selected reservoir operation.
 *
 */
public class JOperationsPanel extends DefaultJPanel implements ElementOpsEditorPanel, ClipboardOwner, 
	ActionListener, ItemListener, ChangeListener, TreeSelectionListener, FindListener
{
	// properties
	JDialog	_parent = null;
	ReservoirOp	_resOp = null;
    OpSet	_currentOpSet = null;
    StorageZone	_currentZone = null;
	OpRule	_currentRule = null;
    DefaultMutableTreeNode _root = new DefaultMutableTreeNode("root");
    JTree jZoneTree;
	RmaJCheckBox _addToAllZonesCheck;

		

	/**
	 * Adds an existing rule to the current zone's list of rules
	 */
	public void mUseExistingRule_ActionPerformed()
	{
        TreePath tp = null;
		
 		// get current zone or conditional block
        if ((tp = jZoneTree.getSelectionPath()) == null)
        {
        	RMAIO.postError(this, "Please Select a zone!" );
        	return;
        }

        // get the current user object
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        if (node == null || node.getLevel() <= 0) {
        	RMAIO.postError( this, "Please Select a zone!" );
        	return;        	
        }
        
		// find zone or conditional node
		DefaultMutableTreeNode zoneNode;
		Object currentObj = node.getUserObject();
		if (currentObj instanceof ConditionalBlock || currentObj instanceof ConditionalBlockRef)
		{	// if condition block, then get parent condition (must be a conditional ref)
			node = (DefaultMutableTreeNode) node.getParent();
		}
		else if (currentObj instanceof OpRuleRef)
		{	// if rule ref, then get parent 
			node = (DefaultMutableTreeNode) node.getParent();
		}

		// find a suitable zone node
		currentObj = node.getUserObject();
		if (currentObj instanceof StorageZone || currentObj instanceof Conditional)
		{	// if conditional, over zone, get it
			zoneNode = node;
		}
		else
		{	// otherwise find parent
			zoneNode = getZoneNodeForNode(node);
			
			// get the tree path representing zone path
			tp = tp.getParentPath();
		}

    	// make sure they do not select the inactive zone as choice in dialog
        StorageZone storageZone = getZoneForNode(node);
    	// A rule cannot be added to the op set's inactive zone, which is matched by zone index.
    	// The check applies even when the selection is a conditional inside that zone.
    	if (storageZone.getIndex() == _currentOpSet.getInactiveZoneIndex())
    	{
    		JOptionPane.showMessageDialog( this, "Cannot add existing rules to Inactive Zone.", "PriroVan - Use Existing Rule Error", JOptionPane.ERROR_MESSAGE);
    		return;
    	}

    	Vector opRuleVector = getLocalAndDownstreamRules();

		// collect a list of possible rules	
		OpRule rule;
    	List existingRuleList;
    	// currentObj now holds the object one level up from a selected block or rule ref. Any
    	// other type falls back to the rules of the zone that owns the selection.
    	if (currentObj instanceof StorageZone)
    		existingRuleList = ((StorageZone) currentObj).getPrimaryRules(null);
    	else if (currentObj instanceof RssConditional)
    		existingRuleList = ((RssConditional) currentObj).getPrimaryRules(null);
    	else
    		existingRuleList = storageZone.getPrimaryRules(null);
		int existingRuleListSize = existingRuleList.size();
    	List availableRuleList = new ArrayList();
    	List ineligibleRuleList = new ArrayList(); // already assoc w/ this storage zone or conditional
		for (int i=0; i < opRuleVector.size(); ++i)	 // total ops
 		{
			// Java binds && tighter than ||, so this reads as (a non-control downstream rule) or a
			// system hydropower rule or a tandem op. These types skip the duplicate check and are
			// always offered, because each use is wrapped in a new rule created further down.
			Object tmpRule = opRuleVector.elementAt(i);
			// add the following rules to available rule list because they can be associated with more than one storage zone
			if (tmpRule instanceof DownstreamOpRule && ! (tmpRule instanceof DownstreamCntrlOpRule) || tmpRule instanceof SystemHydropowerRule 
				|| tmpRule instanceof TandemOp)
			{
    			availableRuleList.add(tmpRule);
    			continue;
	 		}

   			rule = (OpRule) opRuleVector.elementAt(i);	// total ops
    		boolean found = false;  
			for (int j = 0; j < existingRuleListSize; ++j)
    		{
   				OpRule currentZoneRule = (OpRule) existingRuleList.get(j);  // current zone ops
   
   				// Null entries in the zone's rule list are ignored rather than counted as matches.
   				if ( currentZoneRule != null )
    			{				
   					// A rule counts as already present only when both its index and its controller
   					// instance (compared with ==) match. Rules with the same index under different
   					// controllers stay available.
   					if ( rule.getIndex()==currentZoneRule.getIndex() &&  rule.getController() == currentZoneRule.getController())
   					{
    					found = true;
    					break;	// get out of inner for loop, move to next rule
    				}
    			}

    		}
  		
    		if (!found)
    			availableRuleList.add(rule);
    		else
    			ineligibleRuleList.add(rule);
    	}
    	    	
		// show list of opRule for user to choose from
		if (availableRuleList.size() <= 0)
		{
			JOptionPane.showMessageDialog( this, "No existing rules available to add to this zone.", "Use Existing Rule", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// show dialog listing existing operating rules
		ExistingRuleDlg dlg;
		if ((currentObj instanceof ConditionalBlockRef) || (currentObj instanceof RssConditional))
		{
			dlg = new ExistingRuleDlg(_parent, true, true); // true for add to all zones flag
		}
		else
		{
			dlg = new ExistingRuleDlg(_parent, true);
		}

        dlg.setRules(availableRuleList, ineligibleRuleList);
    	dlg.setDefaultController(_resOp.getController());
		dlg.setLocation();
		dlg.setVisible(true);

		if ( dlg.isCanceled() )
        {
        	return;
        }

        // get selected rule
  		rule = (OpRule) dlg.getSelectedRule();
		if (rule == null)
			return;
      
		// if rule is a downstream op rule (other than control) then create downstream control op rule to hold downstream rule
		if ( rule instanceof DownstreamOpRule && !(rule instanceof DownstreamCntrlOpRule) )
		{
			DownstreamOpRule downStreamRule = (DownstreamOpRule) rule;
			DownstreamCntrlOpRule downstreamCntrlOpRule = (DownstreamCntrlOpRule) (_resOp.getController().newRule("Downstream Control Function", 
				rule.getName(), downStreamRule.getDownstreamControlLocationID()));
			downstreamCntrlOpRule.copyParentInto(downStreamRule);
			rule = downstreamCntrlOpRule;
		}

		// if rule is a system schedule hydropower rule then create system hydropower rule
		else if ( rule instanceof SystemHydropowerRule )
		{	// now get which controller the power will be generated for
			Vector allCntrls = _resOp.getControllers();
			OpController outletController = null;

			// Cancelling the outlet choice returns before any rule is created. If there are no
			// controllers, nothing is preselected.
			if (null == (outletController =  (OpController) JOptionPane.showInputDialog(
				this, "Select outlet for "+rule.getName(), "Select outlet...",
				JOptionPane.QUESTION_MESSAGE, null, allCntrls.toArray(), allCntrls.size() >0 ? allCntrls.get(0): null) ))
			{
				return;
			}
			// The hydropower rule is created on the chosen outlet controller, not the reservoir's
			// main controller.
			SystemHydropowerOpRule hydroRule = (SystemHydropowerOpRule) (outletController.newRule("Hydropower - System Schedule", 
				rule.getName(), -1));
			// copy info from sim op rule into op rule
			hydroRule.copyParentInto((SystemHydropowerRule) rule);
			rule = hydroRule;
		}

		// handle tandem system rule
		else if ( rule instanceof TandemOpParent)
		{
			// A tandem parent is wrapped in a new tandem system rule on the reservoir's
			// controller, the same way downstream rules are.
			TandemSysOpRule tandemRule = (TandemSysOpRule) (_resOp.getController().newRule("Tandem System Operation", 
				rule.getName(), -1));
			tandemRule.copyParentInto((TandemOpParent) rule);
			rule = tandemRule;
		}

		if ( rule != null )
		{
			OpRuleRef ref = null;

			// node is still the zone or conditional node reached by stepping up from the
			// selection, so the rule attaches there and not to a selected block or rule ref.
			currentObj = node.getUserObject();
			if (currentObj instanceof StorageZone)
			{	// add rule to storage zone
				ref = _currentZone.addRule(rule);
				
			}
			else if (currentObj instanceof RssConditional)
			{	// add rule to RssConditional
				ref = ((RssConditional) currentObj).addRule(rule);
			}
	    	
			// The all-zones path hands the rule over through _currentRule. It returns before the
			// single-node tree update below.
			if (dlg.addToAllZones())
			{	// add rule to all zones
				_currentRule = rule;
				mAddRuleToAllZones_ActionPerformed();
				dlg.dispose();
				return;
			}

			// The selection listener is detached while the tree is rebuilt and expanded, so those
			// changes do not reach this panel's handler. No return sits between detaching and
			// reattaching it.
			jZoneTree.removeTreeSelectionListener(this);
			DefaultTreeModel treeModel = (DefaultTreeModel) jZoneTree.getModel();
			// This walks the whole tree from the root and adds a leaf under every node whose user
			// object is the same instance as the zone or conditional. A target that appears in
			// several places gets the rule in each place.
			ruleChangedUpdateParent(treeModel, _root, zoneNode.getUserObject(), ref);
			this.expandAllTreeNodes();
			jZoneTree.addTreeSelectionListener(this);
			
			// select last child so that there is a selection so new rule can be added to it
			int childIndex = zoneNode.getChildCount()-1;
			// add appends, so the last child is the rule just added. The index is -1 only when the
			// node has no children.
			if (childIndex >= 0)
			{
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) zoneNode.getChildAt(childIndex);
				TreePath childPath = new TreePath(childNode.getPath());
   				// The selection is set after the listener is back, so the normal selection
   				// handling runs for the new rule.
   				jZoneTree.setSelectionPath(childPath);
			}

			setModified(true);
		}
		else
        {
        	JOptionPane.showMessageDialog(this, "Failed to associate rule.", "New Rule Error", JOptionPane.ERROR_MESSAGE);
        	return;
        }
		
		return; 
		
	}				

	/**
	 * used to check if the rule is used in association with conditional block.  Checks rules with all conditionals associated
	 * with block.
	 */
	private boolean checkIfRuleUsed( ConditionalBlockRef ref, Object rule, RssConditional usedConditional)
	{
		// initialize conditionals for comparison with rule.
		ConditionalBlock ifBlock = ref.getConditionalBlock();
		// Returns true when some conditional of the block owns a conditional block that contains
		// usedConditional, and that conditional's rules include the given rule. Both tests use
		// List.contains, so equals decides membership.
		List ifConditionals = ifBlock.getConditionals();

		// check each conditional
		for (int i=0; i < ifConditionals.size(); ++i)
		{
			RssConditional tmpConditional = (RssConditional) ifConditionals.get(i);
			List tmpConditionalBlocks = tmpConditional.getConditionalBlocks(null);

			for (int j=0; j < tmpConditionalBlocks.size(); ++j)
			{
				RssConditionalBlock cb =  (RssConditionalBlock) tmpConditionalBlocks.get(j);
				List cfList = cb.getConditionals();
				if (cfList.contains(usedConditional))
				{
					for (int k=0; k < cfList.size(); ++k)
					{
						Conditional cf = (Conditional) cfList.get(k);
						List tmp_rules = tmpConditional.getRules(null);
						if (tmp_rules.contains(rule))
							return true;
					}
				}
			}
		}
		
		return false;
	}
		
		
	/**
	 * loop through tree finds appropriate rule & adds new node as child
	 */
	private void ruleChangedUpdateParent( DefaultTreeModel treeModel, MutableTreeNode node, 
		Object currentObject, Object rule )
	{
   	
        // A null node ends the recursion without changing anything.
        if (node == null) 
        {
       		return;
        }
        
        int childCount = node.getChildCount();
        for (int i=0; i <  childCount; ++i)
        {

			DefaultMutableTreeNode tmpNode = (DefaultMutableTreeNode) node.getChildAt(i);
			// ConditionalTreeNode entries never receive the rule, even when their user object
			// matches. Matching is by identity (==).
			if ( !(tmpNode instanceof ConditionalTreeNode) && tmpNode.getUserObject() == currentObject)
	        {
				// create node and add to tree
				DefaultMutableTreeNode ruleNode = new DefaultMutableTreeNode(rule);
				ruleNode.setAllowsChildren(false);
				tmpNode.add(ruleNode);
		
				// notify tree model so that it can update it's listeners
				treeModel.nodeStructureChanged(node);
			}

			// childCount was read before the loop. New leaves go under tmpNode, not node, so the
			// loop bound stays valid.
			ruleChangedUpdateParent( treeModel, tmpNode, currentObject, rule );
		}

        return;
	}
	
	
	/**
	 * select an existing If Conditional Block and add it to the selected zone or conditional, or to all zones.
	 */
	public void mUseExistingIF_ActionPerformed()
	{
		// These one-element arrays are out-parameters that selectIfBlock fills in for the caller.
		boolean[] addToAllZones = new boolean[1];
		DefaultMutableTreeNode[] selectedNode = new DefaultMutableTreeNode[1];
		StorageZone[] storageZone = new StorageZone[1];
		ConditionalBlock ifBlock =  selectIfBlock("Use Existing Conditional Block", true, addToAllZones, selectedNode, storageZone);
		if (ifBlock == null)
			return;

		if (addToAllZones[0])
		{
			addIfBlockAllZones(ifBlock);
		}
		else
		{
			DefaultMutableTreeNode ifNode = null;
			jZoneTree.removeTreeSelectionListener(this);
			if ( selectedNode[0].getUserObject() instanceof StorageZone)
			{
				// add block to storage zone
				ConditionalBlockRef ref = storageZone[0].addConditionalBlock(ifBlock);				
				ifNode = new ConditionalRefTreeNode(jZoneTree, ref);
			}
			else if ( selectedNode[0].getUserObject() instanceof RssConditional )
			{
				// add block to conditional
				ConditionalBlockRef blkRef;
				// The zone's existing reference to the block is reused when there is one.
				// Otherwise a new reference is built on the zone and given to the conditional
				// only.
				if ((blkRef = storageZone[0].getConditionalBlockRef(ifBlock)) == null)
					blkRef = new ConditionalBlockRef(storageZone[0], ifBlock);
				((RssConditional) selectedNode[0].getUserObject()).addConditionalBlock(blkRef);
			}

			// A tree node is built only on the storage-zone path. The conditional path refreshes
			// by expanding the tree alone.
			if (ifNode != null)
			{
				selectedNode[0].add(ifNode);

				// notify tree model so that it can update it's listeners
				DefaultTreeModel treeModel = (DefaultTreeModel) jZoneTree.getModel();
				treeModel.nodeStructureChanged(selectedNode[0]);
				this.expandAllTreeNodes();
				jZoneTree.addTreeSelectionListener(this);
				TreePath tp = new TreePath(ifNode.getPath());
	        	jZoneTree.setSelectionPath(tp);
			}
			else
			{
				// The listener is reattached on this path as well, so it is restored whichever
				// branch ran.
				jZoneTree.addTreeSelectionListener(this);
				this.expandAllTreeNodes();
			}

		}

		setModified(true);

		return;
		
	}		
	
	/**
	 * handles selection of an existing IF block for the selected zone or conditional
	 */
	private ConditionalBlock selectIfBlock( String title, boolean canAddToAllZones, 
		boolean[] addToAllZones, DefaultMutableTreeNode[] selectedNode, StorageZone[] storageZone )
	{
		TreePath tp = null;
		
		// get current zone or conditional block
		if ((tp = jZoneTree.getSelectionPath()) == null)
		{
        	RMAIO.postError( this, "Please Select a zone!" );
        	return null;
		}
		
		// get the current user object
        selectedNode[0] = (DefaultMutableTreeNode) tp.getLastPathComponent();
        if (selectedNode[0] == null || selectedNode[0].getLevel() <= 0) {
        	RMAIO.postError( this, "Please Select a zone!" );
        	return null;        	
        }
		
		// find zone or conditional node
		DefaultMutableTreeNode zoneNode;
		Object currentObj = selectedNode[0].getUserObject();

		// find a suitable zone node
		if (currentObj instanceof StorageZone || currentObj instanceof Conditional)
		{	// if conditional, over zone, get it
			zoneNode = selectedNode[0];
		}
		else
		{	// otherwise find parent
			zoneNode = getZoneNodeForNode(selectedNode[0]);
			
			// get the tree path representing zone path
			tp = tp.getParentPath();
		}

    	// set storage zone
        storageZone[0] = getZoneForNode(selectedNode[0]);

    	// make sure they do not select the inactive zone as choice in dialog
    	if (storageZone[0].getIndex() == _currentOpSet.getInactiveZoneIndex())	
    	{
    		JOptionPane.showMessageDialog( this, "Cannot add existing IF to Inactive Zone.", "PriroVan - Use Existing IF Error", JOptionPane.ERROR_MESSAGE);
    		return null;
    	}

    	// create a List of all IF blocks
    	List allIfBlockList = _resOp.getConditionalBlocks();
		int allIfBlockListSize = allIfBlockList.size();
		int i;
		
		// create a List of the if blocks for the current object
		List currentIfBlockList = null;
		RssConditional currentConditional = null;
    	// For any other selected type the list stays null, and conditionalUsed then marks no block
    	// as used.
    	if (currentObj instanceof StorageZone)
    	{
    		currentIfBlockList = new ArrayList();
    		List cbList = storageZone[0].getConditionalBlockRefs(null);

    		for (i=0; i < cbList.size(); ++i)
    		{
    			ConditionalBlockRef cb = (ConditionalBlockRef)cbList.get(i);
    			if (cb != null)
    				currentIfBlockList.add( cb.getConditionalBlock());
    		} 

    	}
    	else if (currentObj instanceof RssConditional)
    	{
    		currentConditional = (RssConditional) currentObj;
    		currentIfBlockList = currentConditional.getContitionalBlocks();
    	}
    	else if (currentObj instanceof ConditionalBlockRef)
    	{
    		currentIfBlockList = new ArrayList();
    		currentIfBlockList.add(((ConditionalBlockRef)currentObj).getConditionalBlock());
    	}
    	
    	// if current object is a conditional, get the parent if block from which the conditional is assigned.  It should  not be included in the list of available
    	// conditionals for assignment
    	ConditionalBlock parentIfBlock = null;
    	if (currentObj instanceof RssConditional)
    	{
    		parentIfBlock = ((RssConditional)currentObj).getParent();
    	}
    	
    	// create list of available conditionals and a list of unavailable conditionals.
    	List availableIFList = new ArrayList();
    	List unavailableIFList = new ArrayList();

		for (i=0; i < allIfBlockListSize; ++i)	 // total if blocks
 		{
 			ConditionalBlock tmpBlock = (ConditionalBlock) allIfBlockList.get(i);  // block under consideration
 			// check if the block is already assigned to the current object
 			boolean match = conditionalUsed( tmpBlock, currentIfBlockList, currentObj, storageZone[0]);

 			// if the current object is a conditional, then the IF block associated with the conditional
 			// is ineligible for selection.
			if (tmpBlock == parentIfBlock)
				match = true;

			// add the if block to available list if necessary
 			if (!match)
 			{
 				availableIFList.add(tmpBlock);
 			}
 			else
 			{ // if block already associated with this storage zone or conditional.
 				unavailableIFList.add(tmpBlock);
 			}				
   		}

		// show list of IF blocks for user to choose from
		if (availableIFList.size() <= 0)
		{
			JOptionPane.showMessageDialog( this, "No existing IF Blocks available to add to this zone.", "Use Existing IF", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}

		// load up and show dialog
		_addToAllZonesCheck = new RmaJCheckBox("Add to All Zones");
		
		SelectObjectDialog dlg = new IfBlockSelectDialog( this, _parent, title, true, canAddToAllZones);

    	// add eligible if blocks to list and sort
    	List listItems = new Vector();
    	listItems.addAll(availableIFList);
		RMASort.quickSort(listItems);

		// add ineligible if blocks to list and sort
		int unavailableStartIndex = availableIFList.size();
		RMASort.quickSort(unavailableIFList);
		listItems.addAll(unavailableIFList);
  	
		// Get array of integers representing unavailable choices
		int[] uAvailableIndices = new int[unavailableIFList.size()];
        for (i=0; i < uAvailableIndices.length;++i)
        	uAvailableIndices[i] = i + unavailableStartIndex;
          
		// pass lists to dialog      
		dlg.setSelectableObjects( listItems, uAvailableIndices );
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
					
   		if ( dlg.isCanceled() )
        {
        	return null;
        }
		
   		addToAllZones[0] = _addToAllZonesCheck.isSelected();
   		List ifBlocks = dlg.getSelectedObjects();
		if (ifBlocks == null || ifBlocks.size() == 0)
			return null;
		
		// Only the first selected block is used, even when several were chosen.
		return (ConditionalBlock)  ifBlocks.get(0);

	}
	
	
	/**
	 * used to check if an IF block has the same index as a block in the given list.
	 */
	private boolean conditionalUsed( ConditionalBlock ifBlock, List blockList, Object currentObj, StorageZone storageZone )
	{
		// A null list means nothing is used, so the result is false.
		if (blockList != null)
		{
			for (int j=0; j < blockList.size(); ++j)
			{
				ConditionalBlock tmpCB = (ConditionalBlock)  blockList.get(j);
				if ( tmpCB != null)
				{
					// check if the block is represented by provided index 
					if (ifBlock.getIndex() == tmpCB.getIndex())
					{	// object is represented in list
						return true;
					}
				}	
			}
		}
		
		return false;
	}
	
	/**
	 * used to check if a block has a rule already used by the target (zone or conditional)
	 */
	private boolean hasExistingRuleInIfBlock( ConditionalBlock ifBlock, Object currentObj, StorageZone storageZone )
	{
		// One list gathers the rules of every conditional in the block, because the same list is
		// passed to each getRules call.
		List targetRules = new ArrayList();
		
		// get rules for if block
		List cBlocks = ifBlock.getConditionals();
		for (int i=0; i < cBlocks.size(); ++i)
		{
			RssConditional c = (RssConditional) cBlocks.get(i);
			c.getRules(targetRules);
		}
		
		// test each rule in target to see if already associated with zone
 		if (currentObj instanceof StorageZone)
 		{
 			// A zone target is checked against all its rules through getRules, not only its
 			// primary rules.
 			List existingRuleList = ((StorageZone) currentObj).getRules(null);
			for (int i=0; i < targetRules.size(); ++i)
			{
				OpRule rule = (OpRule) targetRules.get(i);
				if (existingRuleList.contains(rule))
					return true;
			}
		}
		else if (currentObj instanceof RssConditional)
		{
         	RssConditional targetConditional = (RssConditional) currentObj;
 
 			// initialize rules for comparison 
 			List existingRuleList = targetConditional.getRules(null);
			for (int i=0; i < targetRules.size(); ++i)
			{
				OpRule rule = (OpRule) targetRules.get(i);
				if (existingRuleList.contains(rule))
					return true;
			}

			// check if same rule use in parent zone of current conditional
			List storageZoneRules = storageZone.getPrimaryRules(null);
			for (int i=0; i < targetRules.size(); ++i)
			{
				OpRule rule = (OpRule) targetRules.get(i);
				if (storageZoneRules.contains(rule))
					return true;
			}
		}
		
		return false;
	}
	
	
  
}
