package hec.rss.client;

import hec.gui.NameDialog;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.Element;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssConditional;
import hec.rss.model.RssConditionalItem;
import hec.rss.model.RssSystem;
import hec.rss.model.StorageZone;
import hec.rss.model.SystemHydropowerOpRule;
import hec.rss.model.SystemHydropowerRule;
import hec.rss.model.TandemOpParent;
import hec.rss.model.TandemSysOpRule;
import java.awt.EventQueue;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.util.RMAIO;

/**
 * Editor panel for a reservoir operation's zone tree. Each priority and add action changes the
 * Swing tree nodes, fires the matching DefaultTreeModel event, and then calls setModified(true).
 */
public class JOperationsPanel extends DefaultJPanel implements
		ElementOpsEditorPanel, ClipboardOwner,
		ActionListener, ItemListener, ChangeListener,
		TreeSelectionListener, FindListener {
	JDialog _parent = null;
	ReservoirOp _resOp = null;						
	StorageZone _currentZone = null;	
	JTree jZoneTree;
	/**
	 * Reusable one-element index buffer for model notifications. Every method overwrites it before
	 * use, so no value carries over between calls.
	 */
	int[] intarray = new int[1];

	public void mIncreaseConditionalChildPriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if ( parent == null || parent.getChildCount() < 2) {
			return;
		}
		
		// Children of a zone node are rules, not conditional items. This hands them to the
		// rule-priority method, which hands ConditionalTreeNode parents back here.
		Object userObj = parent.getUserObject();
		if ( userObj instanceof StorageZone ) {
			mIncreaseRulePriority_ActionPerformed();
			return;
		}
		else if ( !(userObj instanceof Conditional) ) {
			return;
		}
		Conditional conditional = (Conditional)userObj;
		conditional.increaseConditionalObjectPriority( child.getUserObject() );
		((ConditionalTreeNode)parent).update();
		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		model.nodeStructureChanged(parent);
		this.expandAllTreeNodes();
		setModified(true);
	}
	
	public void mDecreaseConditionalChildPriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if ( parent == null || parent.getChildCount() < 2) {
			return;
		}
		if ( parent.getUserObject() instanceof StorageZone ) {
			mDecreaseRulePriority_ActionPerformed();
			return;
		}
		else if ( !(parent.getUserObject() instanceof Conditional) ) {
			return;
		}
		Object userObj = parent.getUserObject();
		Conditional conditional = (Conditional)userObj;
		conditional.decreaseConditionalObjectPriority( child.getUserObject() );
		((ConditionalTreeNode)parent).update();
		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		model.nodeStructureChanged(parent);
		this.expandAllTreeNodes();
		setModified(true);
	}

	public void mToTopConditionalChildPriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if ( parent == null || parent.getChildCount() < 2) {
			return;
		}

		Object userObj = parent.getUserObject();
		if ( userObj instanceof StorageZone ) {
			mTopRulePriority_ActionPerformed();
			return;
		}
		else if ( !(parent.getUserObject() instanceof Conditional) ) {
			return;
		}
		Conditional conditional = (Conditional)userObj;
		conditional.moveToTopPriority( child.getUserObject() );
		((ConditionalTreeNode)parent).update();
		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		model.nodeStructureChanged(parent);
		this.expandAllTreeNodes();
		setModified(true);
	}

	public void mToBottomConditionalChildPriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if ( parent == null || parent.getChildCount() < 2) {
			return;
		}
		Object userObj = parent.getUserObject();
		if ( userObj instanceof StorageZone ) {
			mBottomRulePriority_ActionPerformed();
			return;
		}
		else if ( !(parent.getUserObject() instanceof Conditional) ) {
			return;
		}
		Conditional conditional = (Conditional)userObj;
		conditional.moveToBottomPriority( child.getUserObject() );
		((ConditionalTreeNode)parent).update();
		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		model.nodeStructureChanged(parent);
		this.expandAllTreeNodes();
		setModified(true);
	}

	public void mIncreaseRulePriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if (parent instanceof ConditionalTreeNode) {
			mIncreaseConditionalChildPriority_ActionPerformed();
			return;
		}
		if ( parent != null && parent.getChildCount() >= 2) {
			int index = parent.getIndex(child);
			if (index == 0) {
				// this is already at the highest priority
				return;
			}
			// Expansion is read before the node is removed, because removal drops the expanded
			// state of that path.
			boolean bExpanded = jZoneTree.isExpanded(selPath);
			intarray[0] = index;
			// nodesWereRemoved must see the old index and the node already detached. The insert
			// event then reports the new index, one higher in priority.
			parent.remove(index);
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereRemoved(parent, intarray, new Object[] {child});
			parent.insert(child, index-1);
			intarray[0] = index-1;
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereInserted(parent, intarray);
			if (bExpanded) {
				// The path is rebuilt from the reinserted node so that re-expansion and selection
				// point at its new position.
				selPath = new TreePath(child.getPath());
				jZoneTree.expandPath(selPath);
			}
			jZoneTree.setSelectionPath(selPath);
			Object pUserObj = parent.getUserObject();
			// The zone's own priority list is updated only when the parent holds a StorageZone.
			// Under any other parent only the tree order changes.
			if ( pUserObj instanceof StorageZone ) {
					((StorageZone)pUserObj).increaseZoneObjectPriority(child.getUserObject());
			}
			setModified(true);
		}
	}

	public void mDecreaseRulePriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if (parent instanceof ConditionalTreeNode) {
			mDecreaseConditionalChildPriority_ActionPerformed();
			return;
		}
		if ( parent != null && parent.getChildCount() >= 2) {
			int index = parent.getIndex(child);
			// Priority runs from index 0, the highest, to the last child, the lowest.
			if (index == parent.getChildCount()-1) {
				// this is already at the lowest priority
				return;
			}
			boolean bExpanded = jZoneTree.isExpanded(selPath);
			intarray[0] = index;
			parent.remove(index);
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereRemoved(parent, intarray, new Object[] {child});
			parent.insert(child, index+1);
			intarray[0] = index+1;
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereInserted(parent, intarray);
			if (bExpanded) {
				selPath = new TreePath(child.getPath());
				jZoneTree.expandPath(selPath);
			}
			jZoneTree.setSelectionPath(selPath);
			Object pUserObj = parent.getUserObject();
			if ( pUserObj instanceof StorageZone ) {
					((StorageZone)pUserObj).decreaseZoneObjectPriority(child.getUserObject());
			}
			setModified(true);
		}
	}

	/**
	 * Adds a conditional of the given type to the nearest block that holds the selection.
	 * addElseIfCondition passes 1 and addElseCondition passes 2.
	 */
	public void addConditional( int type )
	{
		// find the block we want to add this to
		TreePath path = jZoneTree.getSelectionPath();
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode currentSelectedNode = null;
		DefaultMutableTreeNode child =
			(DefaultMutableTreeNode)path.getLastPathComponent();
		currentSelectedNode = child;
		if (child == null) return;
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child;
		Object userObj;
		// Walks up from the selected node itself to the first node holding a ConditionalBlockRef
		// or ConditionalBlock. If no ancestor qualifies, nothing is added.
		while((!((userObj = parent.getUserObject()) instanceof ConditionalBlockRef )) && !(userObj instanceof ConditionalBlock) )
		{
			parent = (DefaultMutableTreeNode)parent.getParent();
			if( parent == null) break;
		}
		if( parent == null ) return;
		RssConditional conditional = new RssConditional( type );
		ConditionalTreeNode node = new ConditionalTreeNode(jZoneTree,conditional);

		ConditionalBlock block = null;
		if (userObj instanceof ConditionalBlock) {
			block = (ConditionalBlock)userObj;
		}
		else {
			ConditionalBlockRef ref = (ConditionalBlockRef)userObj;
			block = ref.getConditionalBlock();
		}

		// An else-if goes directly after a selected conditional. With the selected one at index 0,
		// the new one lands at index 1. In every other case the conditional is appended to the end
		// of the block.
		if( type == 1 && currentSelectedNode instanceof ConditionalTreeNode )
		{
			DefaultMutableTreeNode parentOfCurrentSelectedNode = 
				(DefaultMutableTreeNode)currentSelectedNode.getParent();
			int index = parentOfCurrentSelectedNode.getIndex(currentSelectedNode);
			block.addConditional(index + 1, conditional);
		}
		else
		{
			block.addConditional(conditional);
		}
		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		// In this branch the new node becomes a sibling placed right after the found node under
		// its zone, rather than a child of it.
		if (userObj instanceof OpRuleRef)
		{
			DefaultMutableTreeNode zoneParent = (DefaultMutableTreeNode)parent.getParent();
			intarray[0] =zoneParent.getIndex(parent);
			intarray[0]++;
			zoneParent.insert(node, intarray[0]);
			model.nodesWereInserted(zoneParent, intarray);
			setModified(true);
		}
		else 
		{
			ConditionalBlockTreeNode blockNode = (ConditionalBlockTreeNode)parent;
			blockNode.update();
			model.nodeStructureChanged(blockNode);
			setModified(true);
		}
		this.expandAllTreeNodes();
		// Selection is deferred until the tree has handled the structure change and expansion, so
		// that the new node's path exists when it is selected.
		EventQueue.invokeLater(() -> {
			TreePath nodePath = new TreePath(node.getPath());
			jZoneTree.setSelectionPath(nodePath);
		});
	}

	/**
	 * Creates an IF. If a block reference is selected, an IF conditional is added to that existing
	 * block. Otherwise a new named block is created holding one IF with a single empty item.
	 */
	public void addIfCondition()
	{
		// find the block we want to add this to
		TreePath path = jZoneTree.getSelectionPath();
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode child =
			(DefaultMutableTreeNode)path.getLastPathComponent();
		if (child == null) {
			return;
		}
		String dlogTitle = "New IF Block";
		Object userObjCheck = child.getUserObject();
		if ( userObjCheck instanceof ConditionalBlockRef) {
			dlogTitle = "New IF Conditional";
		}
		NameDialog nd = new NameDialog(_parent,dlogTitle,true,2);
		nd.setVisible(true);
		// Cancel ends the action without changing anything.
		if (nd.isCanceled()) {
			return;
		}
		ConditionalBlockRef blockRef = null;
		DefaultMutableTreeNode childNode = null;
		Conditional newConditional = new RssConditional(0);
		newConditional.addConditionalItem(new RssConditionalItem());
		_currentZone = getZoneForNode(child);
		if ( userObjCheck instanceof ConditionalBlockRef) {
			// its a Condition Block Ref
			// get the block
			ConditionalBlock block = ((ConditionalBlockRef)userObjCheck).getConditionalBlock();
			// add to ConditionalBlock, ConditionalBlockRef already contains it in list
			newConditional.setName(nd.getName());
			newConditional.setDescription(nd.getDescription());
			childNode = child;
			childNode.add(new ConditionalTreeNode(jZoneTree,newConditional));
			block.addConditional(newConditional);
		} else {
			// check if we have an existing conditional block of this name
			ConditionalBlock block = _resOp.getConditionalBlock(nd.getName());
			// Block names must be unique within the reservoir operation. A duplicate name reports
			// an error and reopens the dialog through recursion until a new name is given or the
			// dialog is cancelled.
			if (block != null) {
				RMAIO.postError(this,"A Conditional Block with the name\n"+
						nd.getName()+" already exists!\n");
				addIfCondition();
				return;
			}
			block = _resOp.createNewConditionalBlock(nd.getName());
			block.setDescription(nd.getDescription());
			block.addConditional(newConditional);
			// Only a block created outside a conditional is registered with the zone. A block
			// nested under a conditional gets a reference bound to the zone, and that reference is
			// attached to the conditional further down.
			if ( !(userObjCheck instanceof Conditional) ) {
				blockRef = _currentZone.addConditionalBlock(block);
			} else {
				blockRef = new ConditionalBlockRef(_currentZone, block);
			}
			// create the node
			childNode = new ConditionalRefTreeNode(jZoneTree,blockRef);
		}
		// Relies on childNode having at least one child, with the new IF conditional as the last
		// one. That node is selected at the end.
		DefaultMutableTreeNode ifNode = (DefaultMutableTreeNode)childNode.getChildAt(childNode.getChildCount()-1);

		DefaultTreeModel model = (DefaultTreeModel)jZoneTree.getModel();
		if (userObjCheck instanceof OpRuleRef) {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)child.getParent();
			intarray[0] = parent.getIndex(child);
			intarray[0]++;
			// The new block node is inserted right after the selected rule. The event is then
			// fired on the parent, so child is switched to the parent.
			parent.insert(childNode, intarray[0]);

			child = parent;
		}
		else if ( userObjCheck instanceof RssConditional ){
			((RssConditional)userObjCheck).addConditionalBlock(blockRef);
			// childNode is not added to child in this branch, so the index may be -1.
			intarray[0] = child.getIndex(childNode);
		} else if ( userObjCheck instanceof ConditionalBlockRef){
			intarray[0] = child.getIndex(ifNode);
		}
		else {
			child.add(childNode);
			intarray[0] = child.getIndex(childNode);
		}
		// getIndex returns -1 for a node that is not a child, and in that case no insert event is
		// fired.
		if (intarray[0] != -1 ) {
			model.nodesWereInserted(child, intarray);
		}
		setModified(true);
		this.expandAllTreeNodes();
		
		TreePath nodePath = new TreePath(ifNode.getPath());
		jZoneTree.setSelectionPath(nodePath);
		jZoneTree.scrollPathToVisible(nodePath);


	}
	
	public void addElseIfCondition()
	{
		addConditional( 1 );
	}

	public void addElseCondition()
	{
		addConditional( 2 );
	}

	public void mBottomRulePriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if (parent instanceof ConditionalTreeNode) {
			mToBottomConditionalChildPriority_ActionPerformed();
			return;
		}
		if ( parent != null && parent.getChildCount() >= 2) {
			int index = parent.getIndex(child);
			if (index == parent.getChildCount()-1) {
				// this is already at the lowest priority
				return;
			}
			// Taken before removal so it equals the size of the remaining list. With 4 children
			// and index 1 moved, maxIndex is 3, and after removal inserting at 3 appends the node
			// at the end.
			int maxIndex = parent.getChildCount()-1;
			boolean bExpanded = jZoneTree.isExpanded(selPath);
			intarray[0] = index;
			parent.remove(index);
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereRemoved(parent, intarray, new Object[] {child});
			parent.insert(child, maxIndex);
			intarray[0] = maxIndex;
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereInserted(parent, intarray);
			if (bExpanded) {
				selPath = new TreePath(child.getPath());
				jZoneTree.expandPath(selPath);
			}
			jZoneTree.setSelectionPath(selPath);
				Object pUserObj = parent.getUserObject();
				if ( pUserObj instanceof StorageZone ) {
						((StorageZone)pUserObj).moveZoneObjectToBottomPriority(child.getUserObject());
				}
				setModified(true);
		}
	}

	public void mTopRulePriority_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			return;
		}
		DefaultMutableTreeNode child =(DefaultMutableTreeNode)selPath.getLastPathComponent();
		if (child == null) {
			return;
		}
		DefaultMutableTreeNode parent =(DefaultMutableTreeNode)child.getParent();
		if (parent instanceof ConditionalTreeNode) {
			mToTopConditionalChildPriority_ActionPerformed();
			return;
		}

		if ( parent != null && parent.getChildCount() >= 2) {
			int index = parent.getIndex(child);
			if (index == 0) {
				// this is already at the highest priority
				return;
			}
			boolean bExpanded = jZoneTree.isExpanded(selPath);
			intarray[0] = index;
			parent.remove(index);
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereRemoved(parent, intarray, new Object[] {child});
			// Index 0 is the highest priority.
			parent.insert(child, 0);
			intarray[0] = 0;
			((DefaultTreeModel)jZoneTree.getModel()).nodesWereInserted(parent, intarray);
			if (bExpanded) {
				selPath = new TreePath(child.getPath());
				jZoneTree.expandPath(selPath);
			}
			jZoneTree.setSelectionPath(selPath);
				Object pUserObj = parent.getUserObject();
				if ( pUserObj instanceof StorageZone ) {
						((StorageZone)pUserObj).moveZoneObjectToTopPriority(child.getUserObject());
				}
				setModified(true);
		}
	}
	/**
	 * Returns the reservoir's rules plus the system's downstream, system-hydropower and tandem
	 * rules. A system rule is left out when a local rule already points to it by parent index.
	 * Downstream rules must also match on control location.
	 */
	private Vector getLocalAndDownstreamRules() {
		Vector rules = _resOp.getRules();
		RssSystem system = ((Element)_resOp.getReservoirElement()).getSystem();
		Vector downOps = system.getDownstreamOpRulesBlwElement(_resOp.getReservoirElement(),null);
		// remove Control ops from the mix
		for (int i = downOps.size()-1; i>= 0; i--) {
			DownstreamOpRule op = (DownstreamOpRule)downOps.elementAt(i);
			for (int j=0; j < rules.size(); j++) {
				OpRule n_o = (OpRule)rules.elementAt(j);
				if (n_o instanceof DownstreamCntrlOpRule) {
					DownstreamCntrlOpRule dncOp = (DownstreamCntrlOpRule)n_o;
					if (dncOp.getParentRuleIndex() == op.getIndex() &&
							((DownstreamOpRule)dncOp).getDownstreamControlLocationID() == op.getDownstreamControlLocationID()) {
						downOps.remove(i);
						// One matching local rule is enough to drop the system rule, so the inner
						// search stops at the first match.
						break;
					}
				}
			}
		}
		if (downOps.size() > 0) {
			rules.addAll(downOps);
		}
		List shops = system.getSystemHydropowerRules();
		for (int i=shops.size()-1; i >= 0; i--) {
			SystemHydropowerRule shop = (SystemHydropowerRule)shops.get(i);
			for (int j=0; j < rules.size(); j++) {
				OpRule n_o = (OpRule)rules.elementAt(j);
				if (n_o instanceof SystemHydropowerOpRule) {
					SystemHydropowerOpRule spowerOpRule = (SystemHydropowerOpRule)n_o;
					if (spowerOpRule.getParentRuleIndex() == shop.getIndex()) {
						shops.remove(i);
						break;
					}
				}
			}
		}
		if (shops.size() > 0) {
			rules.addAll(shops);
		}
		List tandems = system.getTandemOps();
		for (int i=tandems.size()-1; i >= 0; i--) {
			TandemOpParent top = (TandemOpParent)tandems.get(i);
			for (int j=0; j < rules.size(); j++) {
				OpRule n_o = (OpRule)rules.elementAt(j);
				if (n_o instanceof TandemSysOpRule) {
					TandemSysOpRule tOpRule = (TandemSysOpRule)n_o;
					if (tOpRule.getParentIndex() == top.getIndex()) {
						tandems.remove(i);
						break;
					}
				}
			}
		}
		if (tandems.size() > 0) {
			rules.addAll(tandems);
		}
		return rules;
	}
}
