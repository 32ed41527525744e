package hec.rss.client;

import hec.gui.NameDialog;
import hec.gui.RenameDlg;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.ElementOp;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssConditional;
import hec.rss.model.RssSystem;
import hec.rss.model.StorageZone;
import hec.rss.model.SystemHydropowerOpRule;
import hec.rss.model.TandemSysOpRule;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

/**
 * Panel for editing a reservoir op through its zone tree, with actions for duplicating, deleting,
 * renaming and removing IF blocks and rules.
 */
public class JOperationsPanel extends DefaultJPanel implements ElementOpsEditorPanel, ClipboardOwner, ActionListener, ItemListener, ChangeListener, 
TreeSelectionListener, FindListener {

	JDialog _parent = null;
	ReservoirOp _resOp = null;
	OpSet _currentOpSet = null;
	/**
	 * Current selections; each is null when nothing of that kind is selected.
	 */
	ConditionalBlock _currentIfBlock = null;
	StorageZone _currentZone = null;
	OpRuleRef _currentRuleRef = null;
	OpRule _currentRule = null;
	DefaultMutableTreeNode _root = new DefaultMutableTreeNode("root");
	RulePanel jReleaseFuncRulePanel;
	DownstreamRulePanel jDownstreamCntrlRulePanel;
	IfBlockPanel ifBlockPanel;
	JTree jZoneTree;
	JMenuItem jDuplicateConditionalBlockMenuItem;
	JMenuItem jRenameConditionBlockMenuItem;
	JMenuItem jRemoveConditionBlockMenuItem;
	JMenuItem jAddIfBlockToAllZonesMenuItem;
	
	//This is just cached for repeated use in Remove Conditional action
	int [] intarray = new int[1];
	
	/**
	 * Duplicates an IF block and attaches the copy under the zone or conditional of the selected
	 * tree node.
	 */
	public void mDuplicateConditionalBlock_ActionPerformed() {
		TreePath selPath = jZoneTree.getSelectionPath();
		if (selPath == null) {
			RMAIO.postError(this, "Please Select a zone!");
		}
		else {
			DefaultMutableTreeNode selectedOpNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
			if ((selectedOpNode != null) && (selectedOpNode.getLevel() > 0)) {
				
				Object selectedObject = selectedOpNode.getUserObject();
				StorageZone orz = getZoneForNode(selectedOpNode);
				
				DefaultMutableTreeNode zoneNode;
				// A selected zone or conditional takes the new block directly; a selected IF block
				// or reference is duplicated without asking; for any other node the user picks the
				// block.
				if ((selectedObject instanceof StorageZone) || (selectedObject instanceof Conditional)) {
					zoneNode = selectedOpNode;
				}
				else if (selectedObject instanceof ConditionalBlock) { 
					zoneNode = getZoneNodeForNode(selectedOpNode);
					mDuplicateConditionalBlock_ActionPerformed((ConditionalBlock)selectedObject, selectedOpNode, zoneNode, orz);
					return;
				}
				else if (selectedObject instanceof  ConditionalBlockRef) {
					zoneNode = getZoneNodeForNode(selectedOpNode);
					mDuplicateConditionalBlock_ActionPerformed(((ConditionalBlockRef)selectedObject).getConditionalBlock(), selectedOpNode, zoneNode, orz);
					return;
				}
				else {
					zoneNode = getZoneNodeForNode(selectedOpNode);
					selPath.getParentPath();
				}
					
				List ifBlocks = _resOp.getConditionalBlocks();
				@SuppressWarnings("unchecked")
				SelectObjectDialog<ConditionalBlock> dialog = 
					new SelectObjectDialog<ConditionalBlock>(_parent, "Duplicate IF Block", true);
				Vector<ConditionalBlock> v = new Vector<ConditionalBlock>();
				v.addAll(ifBlocks);
				// An empty index array means nothing is preselected.
				dialog.setSelectableObjects(v, new int[0]);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);

				if (dialog.isCanceled()) return;
				List selectedBlocks = dialog.getSelectedObjects();  //IF block selected to duplicate
				if ((selectedBlocks != null) && (selectedBlocks.size() != 0)) {
					// Only the first selected block is duplicated.
					mDuplicateConditionalBlock_ActionPerformed((ConditionalBlock)selectedBlocks.get(0), selectedOpNode, zoneNode, orz);
					return;
				}
			}
			else {
				RMAIO.postError(this, "Please Select a zone!");
			}
		} 
	}
	
	/**
	 * Creates the named copy, copies its conditionals and inserts it into the model and the tree;
	 * a null block or a cancelled name dialog does nothing.
	 */
	private void mDuplicateConditionalBlock_ActionPerformed(ConditionalBlock selectedBlock, DefaultMutableTreeNode selectedOpNode, 
		DefaultMutableTreeNode zoneNode, StorageZone orz) {
		if (selectedBlock != null) {

			int n = 1;
			String name = selectedBlock.getName() + " - Copy";
			String copy = name;

			ConditionalBlock newCb = null;
			// Finds an unused name by suffixing a counter that starts at 2: "Inflow - Copy", then
			// "Inflow - Copy(2)", "Inflow - Copy(3)" and so on, until the reservoir op has no
			// block of that name.
			while ((newCb = _resOp.getConditionalBlock(copy)) != null) {
				copy = name.concat("(").concat(String.valueOf(++n)).concat(")");
			}

			NameDialog dlg = new NameDialog(_parent, "Enter Name of Duplicate IF Block", true);
			dlg.setName(copy);
			dlg.setVisible(true);
			if (dlg.isCanceled()) return;
			String cbName = dlg.getName();
			newCb = _resOp.createNewConditionalBlock(cbName);
			newCb.setDescription("Copy of " + newCb.getDescription());
			//Add Conditionals
			selectedBlock.duplicateConditionals(newCb);
							
			DefaultMutableTreeNode newl = null;
			ConditionalBlock theCb = null;

			//Refresh Tree
			jZoneTree.removeTreeSelectionListener(this);

			if (selectedOpNode.getUserObject() instanceof StorageZone) {
				ConditionalBlockRef newRuleRef = orz.addConditionalBlock(newCb);
				newl = new ConditionalRefTreeNode(jZoneTree, newRuleRef);	
			}
			else if (selectedOpNode.getUserObject() instanceof RssConditional) {
				// Under a conditional the new block is cloned and renamed with " (copy)" and added
				// as its own block; under a zone only a reference to the shared new block is
				// added.
				theCb = newCb.clone();
				theCb.setName(newCb.getName() + " (copy)");
				((RssConditional)selectedOpNode.getUserObject()).addConditionalBlock(theCb);
				newl = new ConditionalBlockTreeNode(jZoneTree, theCb);	
			}
			
			if (newl != null) {
				
				// The zone node is recomputed from the selected node, so the zoneNode argument is
				// not used here.
				zoneNode = getZoneNodeForNode(selectedOpNode);
				zoneNode.add(newl);

				((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(zoneNode);
				expandAllTreeNodes();
				
				// Listening resumes before the new node is selected, so that selection reaches
				// this panel like a user click.
				jZoneTree.addTreeSelectionListener(this);
				
				TreePath selPath = new TreePath(newl.getPath());
				jZoneTree.setSelectionPath(selPath);				
			}
			else jZoneTree.addTreeSelectionListener(this);

		}
	}

	/**
	 * Deletes a chosen IF block from the reservoir op, from every op set and from every tree node
	 * that shows it.
	 */
	public void mDeleteConditionalBlock_ActionPerformed() {
		List ifBlocks = _resOp.getConditionalBlocks();
		@SuppressWarnings("unchecked")
		SelectObjectDialog<ConditionalBlock> dialog = new SelectObjectDialog<ConditionalBlock>(_parent, "", true);
		dialog.setTitle("Select Conditional Block to Permanently Delete");
		dialog.setSelectableObjects(ifBlocks);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);

		if (dialog.isCanceled()) return;
		List selectedBlocks = dialog.getSelectedObjects();  //IF block selected for deletion
		if ((selectedBlocks != null) && (selectedBlocks.size() != 0)) {
			ConditionalBlock selectedBlock = (ConditionalBlock) selectedBlocks.get(0);
			
				// confirm deletion
			int opt = JOptionPane.showConfirmDialog(this,
				"Deleting the conditional block will permanently delete \"" + selectedBlock.getName() + "\" from ALL Zones.\n   Are you sure you want to delete " + selectedBlock.getName() + "? ",
				"Confirm Delete Rule",JOptionPane.YES_NO_OPTION);
	            if(opt != JOptionPane.YES_OPTION) return;	            
				
			// The block is removed from the reservoir op, then every op set drops its references
			// to it by block index.
			_resOp.deleteConditionalBlock(selectedBlock);
			Vector opSets = _resOp.getOperationSets();
			if (opSets != null) {
				for (int i=0; i<opSets.size(); i++) {
					OpSet opSet = (OpSet) opSets.elementAt(i);
					opSet.removeAllConditionalBlockRefs(selectedBlock.getIndex());
				}
			}
			
			// Matching nodes are only collected during the breadth-first walk and removed
			// afterwards, so the tree is not changed while it is being enumerated.
			Enumeration nodes = _root.breadthFirstEnumeration();
			List deleteQueue = new Vector();
			while (nodes.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				Object o = node.getUserObject();
				if (((o instanceof ConditionalBlockRef) && ( ((ConditionalBlockRef)o).getConditionalBlock() == selectedBlock)) ||
						((o instanceof ConditionalBlock) && ( o == selectedBlock))) {
					deleteQueue.add(node);
					
					// When the node shows the IF block being edited, the selection moves to its
					// parent before the node is removed.
					if ((node != null) && (_currentIfBlock != null) && (node.getUserObject().toString().equals(_currentIfBlock.getName()))) {
						TreePath path = jZoneTree.getPathForRow(0)
								.pathByAddingChild((DefaultMutableTreeNode) node.getParent());
						jZoneTree.setSelectionPath(path);
					}
				}
			}
			
			for (int i=0; i<deleteQueue.size(); i++) {
				DefaultMutableTreeNode mb = (DefaultMutableTreeNode)
				deleteQueue.get(i);
				DefaultMutableTreeNode pector = (DefaultMutableTreeNode) mb.getParent();
				pector.remove(mb);
				
			}
			
			((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
			expandAllTreeNodes();
			
			setModified(true);
		}
	}
	
	/**
	 * Renames the current IF block and updates its description, tree node and panel.
	 */
	public void mRenameConditionBlock_ActionPerformed() {

		if (_currentIfBlock == null) {
			RMAIO.postError(this, "Must select a valid IF Block!");
			jRenameConditionBlockMenuItem.setEnabled(false);
			return;
		}
		else {
			RenameDlg dlg = new RenameDlg(_parent, "Rename IF Block", true);
			dlg.setNameFieldDocument(new DssPathnamePartDocument());
			dlg.removeFileComponents();
			dlg.setName(_currentIfBlock.getName());
			dlg.setDescription(_currentIfBlock.getDescription());
			List labelList = _resOp.getConditionalBlocks();
			List portableList = new ArrayList();
			for (int i=0; i<labelList.size(); i++) {
				portableList.add(((ConditionalBlock)labelList.get(i)).getName());
			}

			// All IF block names in the reservoir op, the current one included, go to the dialog.
			dlg.setExistingNames(portableList);
			dlg.setVisible(true);
			if (dlg.getCanceled()) {
				return;
			}
			String newName = dlg.getName();
			_currentIfBlock.setName(newName);
			_currentIfBlock.setDescription(dlg.getDescription());
			TreePath path;
			// A tree selection is assumed; its node is the one redrawn with the new name.
			TreeNode selectedNode = (TreeNode) (path = jZoneTree.getSelectionPath()).getLastPathComponent();			
			((DefaultTreeModel)jZoneTree.getModel()).nodeChanged(selectedNode);

			ifBlockPanel.fillNameDescription(_currentIfBlock.getName(), _currentIfBlock.getDescription());
			setModified(true);
		}
	}
	
	/**
	 * Deletes the chosen rules everywhere after the user confirms.
	 */
	public void mDeleteRule_ActionPerformed() {
		
		Vector studies = getLocalAndDownstreamRules();  //List of elements(not refs) TODO - do we need downstream
		ExistingRuleDlg dlg = new ExistingRuleDlg(_parent, true);
		dlg.setTitle("Select Rule(s) to Permanently Delete from all Zones");
		dlg.setMultipleDelete();
		dlg.setRules(studies, null);
		dlg.setAddRuleToAllZonesChckbx(false);
		dlg.setDefaultController(_resOp.getController());
		dlg.setLocation();
		dlg.setVisible(true);

		if (dlg.isCanceled() ) 
			return;
		
		ArrayList rules = dlg.getSelectedRules(); //Rules selected for deletion
		if (rules.size() == 0) return;
		
		//Confirm rule deletion
		String names = new String();
		// One rule name per line for the confirmation message.
		for (int i=0; i<rules.size();i++) {
			names +=  ((OpRule)rules.get(i)).getName() + "\n";
		}

		if (names.length() > 0) {
			int opt = JOptionPane.showConfirmDialog(this,
					"Deleting operating rules will permanently delete them from -" +
					"\nALL Zones " +
					"\nALL Operation Sets in this Reservoir and " +
					"\nALL other Reservoirs using the rules  " +
					"\n\nAre you sure you want to delete:\n " + names,
				"Confirm Delete Rule",JOptionPane.YES_NO_OPTION);

	            if(opt != JOptionPane.YES_OPTION) return;	            
			mDeleteRules(_resOp, rules, true);
		}
	}

	/**
	 * Each rule is deleted from this panel's _resOp with allOpSets true; the resOp and allOpSets
	 * arguments are not used.
	 */
	public void mDeleteRules(ReservoirOp resOp, ArrayList<OpRule> rules, boolean allOpSets) {
		for (int i=0; i<rules.size(); i++)
			mDeleteRule(_resOp, (OpRule)rules.get(i), true);
	}

	public void mDeleteRule(ElementOp resOp, OpRule rule, boolean allOpSets) {
		// Index and controller are read before the rule is deleted, and the later cleanup steps
		// use these values.
		int ruleIndex = rule.getIndex();
		OpController controller = rule.getController();		
		resOp.deleteOpRule(rule);
		

		// A rule panel still holding the deleted rule is cleared; because of the else, at most one
		// panel is cleared.
		if ((jReleaseFuncRulePanel != null) && (jReleaseFuncRulePanel._currentRuleRef != null) && 
				(rule == jReleaseFuncRulePanel._currentRuleRef.getRule())) {
			jReleaseFuncRulePanel._currentRuleRef = null;
		}

		else if ((jDownstreamCntrlRulePanel != null) && (((RulePanel)jDownstreamCntrlRulePanel)._currentRuleRef != null) && 
				(rule == ((RulePanel)jDownstreamCntrlRulePanel)._currentRuleRef.getRule())) {
			((RulePanel)jDownstreamCntrlRulePanel)._currentRuleRef = null;
		}

		// Plain downstream rules skip the op-set, controller and tree cleanup; downstream control
		// rules get it.
		if ((!(rule instanceof DownstreamOpRule)) || (rule instanceof DownstreamCntrlOpRule)) {
			//pick up all deleted rules
			
			Vector opSets;
			// With no op sets the method returns here, so the controller, tree, system-level
			// deletes and setModified below are not reached.
			if ((opSets = resOp.getOperationSets()) == null) 
				return;

			for (int i=0; i<opSets.size(); i++) {
				OpSet opSet = (OpSet) opSets.elementAt(i);
				opSet.removeAllRuleRef(controller.getIndex(), ruleIndex);		
			}

			controller.deleteRule(ruleIndex);
			Enumeration nodes = _root.breadthFirstEnumeration();
			Vector deleteQueue = new Vector();
			
			while (nodes.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				Object o = node.getUserObject();
				if ((o instanceof OpRuleRef) &&  ((OpRuleRef)o).getRule() == rule) {
					deleteQueue.add(node);
					if ((node != null) && (_currentRule != null) && (node.getUserObject().toString().equals(_currentRule.getName()))) {
						TreePath path = jZoneTree.getPathForRow(0)
								.pathByAddingChild((DefaultMutableTreeNode) node.getParent());
						jZoneTree.setSelectionPath(path);
					}					
				}
			}
			for (int i=0; i<deleteQueue.size(); i++) {
				DefaultMutableTreeNode mb = (DefaultMutableTreeNode)deleteQueue.elementAt(i);
				DefaultMutableTreeNode pector = (DefaultMutableTreeNode) mb.getParent();
				pector.remove(mb);
			}
		}
		
		// System-level copies are deleted as well; a downstream control rule is looked up by its
		// parent rule's index, not its own.
		if (rule instanceof DownstreamOpRule) {
			int id = rule.getIndex();
			if (rule instanceof DownstreamCntrlOpRule)
				id = ((DownstreamCntrlOpRule)rule).getParentRuleIndex();
			int col = ((DownstreamOpRule)rule).getDownstreamControlLocationID();
			RssSystem system = resOp.getOperationsElement().getSystem();
			system.deleteDownstreamOpRule(col,id);
		}
		else if (rule instanceof SystemHydropowerOpRule) {
			RssSystem system = resOp.getOperationsElement().getSystem();
			system.deleteSystemHydropowerRule(((SystemHydropowerOpRule)rule).getParentRuleIndex());
		}
		else if (rule instanceof TandemSysOpRule) {
			RssSystem system = resOp.getOperationsElement().getSystem();
			system.deleteTandemOpParent(((TandemSysOpRule)rule).getParentIndex());
		}		

		if (allOpSets && (jZoneTree != null)) {
			((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
			expandAllTreeNodes();
		}
		
		setModified(true);
	}
	
	/**
	 * Removes the current IF block from its parent zone or conditional only; the block itself
	 * stays in the reservoir op.
	 */
	public void mRemoveConditionalBlock_ActionPerformed() {

		if (_currentIfBlock == null) {
			JOptionPane.showMessageDialog(this, "No IF Block Selected.", "PriroVan - Remove IF BLOCK Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		int rval = JOptionPane.showConfirmDialog(
					this,
					"<html>Remove IF Block <b>" + _currentIfBlock.getName() + "<b>",
					"PriroVan - Remove IF Block",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE
			);


			if (rval != JOptionPane.OK_OPTION) {
				return;
			}

			DefaultMutableTreeNode parentNode;
			TreePath path;
			// A tree selection is assumed here; the node's parent decides which owner the block is
			// removed from.
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) (path = jZoneTree.getSelectionPath()).getLastPathComponent();
			if (selectedNode == null) return;
			parentNode = (DefaultMutableTreeNode) selectedNode.getParent();
			
			boolean removed = false;
			if (parentNode.getUserObject() instanceof StorageZone) {
				removed = _currentZone.removeConditionalBlock(_currentIfBlock) != null;
			}
			else if (parentNode.getUserObject() instanceof RssConditional) {
				removed = ((RssConditional)parentNode.getUserObject()).removeCondtionalObject(_currentIfBlock);				
			}
			
			// The tree and the menu items change only when the model reports that the block was
			// removed.
			if (removed) {
				// The child index has to be read before the node is removed, since the index is
				// needed by nodesWereRemoved.
				intarray[0] = parentNode.getIndex(selectedNode);
				parentNode.remove(selectedNode);
				
				((DefaultTreeModel)jZoneTree.getModel()).nodesWereRemoved(parentNode, intarray, new Object[] {selectedNode});
				
				// With no current IF block, every action that needs one is disabled.
				_currentIfBlock = null;
				jRenameConditionBlockMenuItem.setEnabled(false);
				jDuplicateConditionalBlockMenuItem.setEnabled(false);
				jAddIfBlockToAllZonesMenuItem.setEnabled(false);
				jRemoveConditionBlockMenuItem.setEnabled(false);
				
				path = new TreePath(parentNode.getPath());
				jZoneTree.setSelectionPath(path);
			
				fillPanel(_currentOpSet);
				
				setModified(true);

			}

	}
	
	/**
	 * Takes the current rule out of all zones after confirmation.
	 */
	public void mRemoveRuleAllZones_ActionPerformed() {
		
		if ((_currentRule == null) && (_currentRuleRef == null)) {
			JOptionPane.showMessageDialog(this, "No Rule Selected.", "PriroVan - Remove Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		TreePath path;
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) (path = jZoneTree.getSelectionPath()).getParentPath().getLastPathComponent();
		String name;
		if (_currentRule != null) name = _currentRule.getName();
		else name = _currentRuleRef.getName();

		int rval = JOptionPane.showConfirmDialog(
				this,
				"Remove Rule \"" + name + "\" from all zones?",
				"PriroVan - Remove Rule",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE
		);

		if (rval != JOptionPane.OK_OPTION) {
			return;
		}

		// Rules are removed from every zone of the current op set only.
		Vector zoneVector = _currentOpSet.getZoneVector();
		for (int i=0; i<zoneVector.size(); i++) {
			StorageZone zn = (StorageZone) zoneVector.get(i);
			// When both a rule and a rule reference are current, the rule is used.
			if (_currentRule != null) zn.removeRule(_currentRule);
			else zn.removeRule(_currentRuleRef);
		}
		_currentRuleRef = null;
		_currentRule = null;
		fillPanel(_currentOpSet);
		
		setModified(true);
	}
	
	/**
	 * Takes the current rule out of the zone or conditional above it in the tree.
	 */
	public void mRemoveRule_ActionPerformed() {
		
		if ((_currentRule == null) && (_currentRuleRef == null)) {
			JOptionPane.showMessageDialog(this, "No Rule Selected.", "PriroVan - Remove Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		TreePath path;
		// The parent of the selected rule node is the zone or conditional that the rule is removed
		// from.
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) (path = jZoneTree.getSelectionPath()).getParentPath().getLastPathComponent();
		String name;
		if (_currentRule != null) name = _currentRule.getName();
		else name = _currentRuleRef.getName();
		int rval = JOptionPane.showConfirmDialog(
					this,
					"Remove Rule \"" + name + "\" from \"" + selectedNode.getUserObject().toString() + "\"" ,
					"PriroVan - Remove Rule",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE
			);


			if (rval != JOptionPane.OK_OPTION) {
				return;
			}
			
			// When the parent is neither a zone nor a conditional nothing is removed, but the
			// selection is still cleared and the panel marked modified.
			if (selectedNode.getUserObject() instanceof StorageZone) {
				if (_currentRule != null) _currentZone.removeRule(_currentRule);
				else _currentZone.removeRule(_currentRuleRef);
			}
			else if (selectedNode.getUserObject() instanceof RssConditional) {
			if (_currentRule != null) ((RssConditional)selectedNode.getUserObject()).removeRule(_currentRule);
			else ((RssConditional)selectedNode.getUserObject()).removeRule(_currentRuleRef);				
			}
			
				_currentRuleRef = null;
				_currentRule = null;
				fillPanel(_currentOpSet);
				
				setModified(true);
	}	
}
