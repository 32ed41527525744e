/*
 * Shows context menus for the diversion panel's rule tree and carries out their actions on both
 * the tree nodes and the model objects behind them. A right-click on a row selects it and shows
 * one of three menus, each built once on first use and chosen by the node's user object: a
 * rule-reference menu, a conditional menu or a block menu. Some actions are delegated to the
 * panel; the others run here and keep DefaultTreeModel events, the model objects and the panel's
 * modified flag in step. Copy puts the current conditional on the system clipboard with this
 * handler as owner, which enables Paste until lostOwnership disables it. The rule and conditional
 * move methods hand off to each other depending on whether the parent node is a
 * ConditionalTreeNode or holds a StorageZone.
 */
package hec.rss.client.diversion;

import hec.gui.NameDialog;
import hec.gui.RenameDlg;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.client.ConditionalBlockTreeNode;
import hec.rss.client.ConditionalTreeNode;
import hec.rss.client.NodeInfo;
import hec.rss.client.RuleDlg;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.DiversionOp;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.RssConditional;
import hec.rss.model.StorageZone;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

/**
 * A class to handle right-mouse events (pop-ups) for the Tree in the
 * DiversionPanel.
 */
public class DiversionPanelPopupMenuHandler extends java.awt.event.MouseAdapter
											implements java.awt.datatransfer.ClipboardOwner {
	/**
	 * One-element index array reused by every nodesWereRemoved and nodesWereInserted call in this
	 * class. Its single slot is overwritten between the remove and insert notifications, so each
	 * event reports the index that was true at that moment.
	 */
	private int[] changedIndices = new int[1];
	/**
	 * Set once by the constructor. It supplies the tree, the current selections (op set, zone,
	 * rule, conditional, IF block), the parent dialog and the refresh and expand helpers every
	 * action relies on.
	 */
	private DiversionPanel panel;
	//////////////////////////////////////////////////////////////////
	// Diversion rule tree objects
	//////////////////////////////////////////////////////////////////
	private javax.swing.JPopupMenu ruleMenu;
	/**
	 * The rule menu items are kept as fields because mouseClicked re-enables or disables them on
	 * every showing, according to where the clicked node sits among its siblings.
	 */
	private javax.swing.JMenuItem ruleIncreasePriorityItem;
	private javax.swing.JMenuItem ruleDecreasePriorityItem;
	private javax.swing.JMenuItem ruleMoveToTopItem;
	private javax.swing.JMenuItem ruleMoveToBottomItem;
	private javax.swing.JMenuItem ruleRenameItem;
	private javax.swing.JMenuItem ruleRemoveItem;
	/**
	 * These two items are created once and shared by the conditional and block menus. They are
	 * removed and re-added each time a menu is shown, because a Swing component can belong to only
	 * one container at a time.
	 */
	private javax.swing.JMenuItem appendElseIfItem;
	private javax.swing.JMenuItem appendElseItem;
	private javax.swing.JPopupMenu emptyMenu;
	private javax.swing.JPopupMenu conditionalMenu;
	private javax.swing.JPopupMenu blockMenu;
	/**
	 * Starts disabled. Copy enables it, while lostOwnership and a paste that meets an unsupported
	 * clipboard flavor disable it again.
	 */
	private javax.swing.JMenuItem pasteItem;
	/**
	 * Kept as a field so its visibility can be switched per click, depending on the clicked
	 * conditional's type.
	 */
	private javax.swing.JMenuItem deleteConditionalItem;
	private javax.swing.JMenuItem blockIncreasePriorityItem;
	private javax.swing.JMenuItem blockDecreasePriorityItem;
	private javax.swing.JMenuItem blockMoveToTopItem;
	private javax.swing.JMenuItem blockMoveToBottomItem;
	//////////////////////////////////////////////////////////////////
	private RuleDlg ruleDialog; // lazy init
	///////////////////////////////////////////////////////////////////////


	/**
	 * Constructor
	 */
	public DiversionPanelPopupMenuHandler(DiversionPanel panel) {
		// Registering on the tree makes every mouse click on it reach mouseClicked. The panel must
		// therefore have built its rule tree before this constructor runs.
		this.panel = panel;
		// which components will support popups
		this.panel.getRuleTree().addMouseListener(this);
	}

	/**
	 * Mouse Event
	 */
	@Override
	public void mouseClicked(java.awt.event.MouseEvent me) {
		// Check the modifiers
		// if popups not supported on this platform, then look to make
		// sure it's not a right-mouse-click
		JTree tree = panel.getRuleTree();
		
		// getRowForLocation gives -1 when the click lands on no row, and getPathForRow then yields
		// null, so the null check below filters out clicks on empty tree space.
		int row = tree.getRowForLocation(me.getX(), me.getY());
		TreePath selPath = tree.getPathForRow(row);
		if(selPath == null) {
			return;
		}
		// Both tests are needed: isPopupTrigger depends on the platform and on which mouse event
		// reports it, so a plain right button also counts. Any other click returns without
		// touching the selection.
		if(!me.isPopupTrigger() && !SwingUtilities.isRightMouseButton(me)) {
			return;
		}

		// Selecting the clicked row first matters. Every action method later reads
		// tree.getSelectionPath(), and without this the actions would work on whatever node was
		// selected before the right-click.
		tree.setSelectionPath(selPath);
		JPopupMenu itemMenu = null;

		if(me != null) {
			JTree tree1 = panel.getRuleTree();
			TreePath selPath1 = tree1.getSelectionPath();
			java.lang.Object component = selPath1.getLastPathComponent();
			if(component != null) {
				// Assumes every node in the rule tree is a DefaultMutableTreeNode; the user object
				// then decides which menu is shown.
				DefaultMutableTreeNode mutableTreeNode = (DefaultMutableTreeNode)component;
				java.lang.Object userObject = mutableTreeNode.getUserObject();
				if(userObject instanceof OpRuleRef) {
					// The rule menu and its listeners are built only the first time a rule node is
					// right-clicked, then reused.
					if(ruleMenu == null) {
						ruleMenu = new JPopupMenu();
						ruleIncreasePriorityItem = new JMenuItem("Increase Priority");
						ruleMenu.add(ruleIncreasePriorityItem);
						ruleDecreasePriorityItem = new JMenuItem("Decrease Priority");
						ruleMenu.add(ruleDecreasePriorityItem);
						ruleMoveToTopItem = new JMenuItem("Move To Top");
						ruleMenu.add(ruleMoveToTopItem);
						ruleMoveToBottomItem = new JMenuItem("Move To Bottom");
						ruleMenu.add(ruleMoveToBottomItem);
						ruleRenameItem = new JMenuItem("Rename...");
						ruleMenu.add(ruleRenameItem);
						ruleRemoveItem = new JMenuItem("Remove");
						ruleMenu.add(ruleRemoveItem);
						ruleIncreasePriorityItem.addActionListener(e -> increaseRulePriority());
						ruleDecreasePriorityItem.addActionListener(e -> decreaseRulePriority());
						ruleMoveToTopItem.addActionListener(e -> moveRuleToTop());
						ruleMoveToBottomItem.addActionListener(e -> moveRuleToBottom());
						ruleRenameItem.addActionListener(e -> renameRule());
						ruleRemoveItem.addActionListener(e -> removeRule2());
					}
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode)mutableTreeNode.getParent();
					// Position-based enablement. For a parent with three children, index 0
					// disables Increase and Move To Top, and index 2 disables Decrease and Move To
					// Bottom. A single child disables all four.
					if(parent.getIndex(mutableTreeNode) == 0) {
						ruleIncreasePriorityItem.setEnabled(false);
						ruleMoveToTopItem.setEnabled(false);
					} else {
						ruleIncreasePriorityItem.setEnabled(true);
						ruleMoveToTopItem.setEnabled(true);
					}
					if(parent.getIndex(mutableTreeNode) == parent.getChildCount() - 1) {
						ruleDecreasePriorityItem.setEnabled(false);
						ruleMoveToBottomItem.setEnabled(false);
					} else {
						ruleDecreasePriorityItem.setEnabled(true);
						ruleMoveToBottomItem.setEnabled(true);
					}
					itemMenu = ruleMenu;
				} else {
					if(userObject instanceof Conditional) {
						// Built once for any node whose user object is a Conditional. Most of its
						// items delegate straight to the panel.
						if(conditionalMenu == null) {
							conditionalMenu = new JPopupMenu();
							JMenuItem createRuleItem = new JMenuItem("Add New Rule...");
							createRuleItem.addActionListener(e -> createRule());
							conditionalMenu.add(createRuleItem);
							JMenuItem addIfConditionItem = new JMenuItem("Add IF Block...");
							addIfConditionItem.addActionListener(e -> panel.addIfCondition());
							conditionalMenu.add(addIfConditionItem);
							JMenuItem useExistingRuleItem = new JMenuItem("Use Existing Rule...");
							useExistingRuleItem.addActionListener(e -> panel.useExistingRuleAction());
							conditionalMenu.add(useExistingRuleItem);
							JMenuItem addExistingConditionItem = new JMenuItem("Use Existing IF Block...");
							addExistingConditionItem.addActionListener(e -> panel.useExistingConditionalAction());
							conditionalMenu.add(addExistingConditionItem);
							JMenuItem copyItem = new JMenuItem("Copy");
							// Copy wraps the panel's current conditional in a NodeInfo. Inside the
							// lambda, this is the handler, so the handler becomes the clipboard
							// owner and will receive lostOwnership. The contents are written only
							// when the clipboard currently returns non-null contents.
							copyItem.addActionListener(e -> {
								Conditional conditional = panel.getCurrentConditional();
								if(conditional == null) {
									JOptionPane.showMessageDialog(panel, "No Conditional Selected.", "PriroVan - Copy Conditional Error", JOptionPane.ERROR_MESSAGE);
									
								}else if (conditional != null) {
									Clipboard clipboard = panel.getToolkit().getSystemClipboard();
									if (clipboard != null) {
										Transferable contents = clipboard.getContents(this);
										if (contents != null) {
											NodeInfo draggedInfo = new NodeInfo(conditional);
											clipboard.setContents(draggedInfo, this);
											pasteItem.setEnabled(true);
										}
									}
								}
							});
							conditionalMenu.add(copyItem);
							pasteItem = new JMenuItem("Paste");
							pasteItem.setEnabled(false);
							pasteItem.addActionListener(e -> pasteConditional());
							conditionalMenu.add(pasteItem);
							conditionalMenu.addSeparator();
							deleteConditionalItem = new JMenuItem("Delete");
							// Delete removes the selected node from the tree and its conditional
							// from the owning block. It then clears the panel's current
							// conditional, selects the parent and marks the panel modified.
							deleteConditionalItem.addActionListener(e -> {
								Conditional conditional = panel.getCurrentConditional();
								if(conditional == null) {
									JOptionPane.showMessageDialog(panel, "No Conditional Selected.", "PriroVan - Remove Conditional Error", JOptionPane.ERROR_MESSAGE);
								} else {
									JTree localTree = panel.getRuleTree();
									TreePath treePath = localTree.getSelectionPath();
									DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
									DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selNode.getParent();
									int result = JOptionPane.showConfirmDialog(panel, "<html>Ok to remove Conditional <b>" + selNode.getUserObject().toString() + "</b> from  <b>" + parentNode.getUserObject().toString() + "</b>?", "PriroVan - Remove Rule", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
									if(result == JOptionPane.OK_OPTION) {
										// The child index must be read before the node is removed;
										// afterwards getIndex would no longer find it, and
										// nodesWereRemoved would get a wrong index.
										DiversionPanelPopupMenuHandler.this.changedIndices[0] = parentNode.getIndex(selNode);
										parentNode.remove(selNode);
										// The parent of a deletable conditional is assumed to be a
										// ConditionalBlockTreeNode, whose block is the model
										// object that really owns the conditional.
										ConditionalBlockTreeNode blockNode = (ConditionalBlockTreeNode)parentNode;
										ConditionalBlock block = blockNode.getConditionalBlock();
										block.remove(conditional);
										DefaultTreeModel model = (DefaultTreeModel) localTree.getModel();
										model.nodesWereRemoved(parentNode, DiversionPanelPopupMenuHandler.this.changedIndices, new Object[]{selNode});
										panel.setCurrentConditional(null);
										// The removed node's path is no longer valid, so the
										// selection moves up to its parent path.
										localTree.setSelectionPath(treePath.getParentPath());
										panel.setModified(true);
									}
								}
							});
							conditionalMenu.add(deleteConditionalItem);
						}
						// Delete is shown only when the clicked conditional's type is not 0. The
						// menu is shared, so this is set on every showing.
						deleteConditionalItem.setVisible(((Conditional)userObject).getConditionalType() != 0);
						itemMenu = conditionalMenu;
					}else if(userObject instanceof ConditionalBlockRef || userObject instanceof ConditionalBlock) {
						if(blockMenu == null) {
							blockMenu = new JPopupMenu();
							blockIncreasePriorityItem = new JMenuItem("Increase Priority");
							blockIncreasePriorityItem.addActionListener(e -> increaseConditionalPriority());
							blockMenu.add(blockIncreasePriorityItem);
							blockDecreasePriorityItem = new JMenuItem("Decrease Priority");
							blockDecreasePriorityItem.addActionListener(e -> decreaseConditionalPriority());
							blockMenu.add(blockDecreasePriorityItem);
							blockMoveToTopItem = new JMenuItem("Move To Top");
							blockMoveToTopItem.addActionListener(e -> moveConditionalToTop());
							blockMenu.add(blockMoveToTopItem);
							blockMoveToBottomItem = new JMenuItem("Move To Bottom");
							blockMoveToBottomItem.addActionListener(e -> moveConditionalToBottom());
							blockMenu.add(blockMoveToBottomItem);
							JMenuItem renameBlockItem = new JMenuItem("Rename...");
							renameBlockItem.addActionListener(e -> renameIfBlock());
							blockMenu.add(renameBlockItem);
							JMenuItem removeConditionItem = new JMenuItem("Remove");
							removeConditionItem.addActionListener(e -> panel.removeConditionalAction());
							blockMenu.add(removeConditionItem);
							JMenuItem duplicateConditionItem = new JMenuItem("Duplicate ...");
							duplicateConditionItem.addActionListener(e -> panel.duplicateConditionalAction());
							blockMenu.add(duplicateConditionItem);
						}
						DefaultMutableTreeNode parent = (DefaultMutableTreeNode)mutableTreeNode.getParent();
						// Example: the first of two sibling blocks gets Move To Top and Increase
						// Priority disabled, and Decrease and Bottom enabled.
						if(parent.getIndex(mutableTreeNode) == 0) {
							blockMoveToTopItem.setEnabled(false);
							blockIncreasePriorityItem.setEnabled(false);
						} else {
							blockMoveToTopItem.setEnabled(true);
							blockIncreasePriorityItem.setEnabled(true);
						}
						if(parent.getIndex(mutableTreeNode) == parent.getChildCount() - 1) {
							blockDecreasePriorityItem.setEnabled(false);
							blockMoveToBottomItem.setEnabled(false);
						} else {
							blockDecreasePriorityItem.setEnabled(true);
							blockMoveToBottomItem.setEnabled(true);
						}
						itemMenu = blockMenu;
					}

					// Reached only for the conditional and block menus, since the rule branch sets
					// itemMenu outside this else. Two flags are worked out here: whether ELSE IF
					// may be appended and whether ELSE may be appended.
					if(itemMenu != null) {
						boolean isConditionalBlock = false;
						boolean isAddElseGroups = false;
						Object conditional = mutableTreeNode.getUserObject();
						// For a ConditionalBlockTreeNode the node's block is tested instead of its
						// user object, so such nodes always take the ConditionalBlock branch
						// below.
						if(mutableTreeNode instanceof ConditionalBlockTreeNode) {
							ConditionalBlockTreeNode blockNode = (ConditionalBlockTreeNode)mutableTreeNode;
							conditional = blockNode.getConditionalBlock();
						}
						if(!(conditional instanceof OpRuleRef)) {
							if(conditional instanceof Conditional) {
								Conditional conditional2 = (Conditional)conditional;
								// Types 0 and 1 allow ELSE IF. ELSE is allowed only when there is
								// no next sibling, or the next sibling holds a rule reference.
								// Example: a type 0 conditional followed by another conditional
								// gets ELSE IF enabled and ELSE disabled. Any other type leaves
								// both disabled.
								if(conditional2.getConditionalType() == 0){ 
									isConditionalBlock = true;
									DefaultMutableTreeNode sibling = mutableTreeNode.getNextSibling();
									if(sibling == null || (sibling.getUserObject() instanceof OpRuleRef)) {
											isAddElseGroups = true;
									}
								}else if(conditional2.getConditionalType() == 1) {
									isConditionalBlock = true;
									//if the next operation Set is leaf.
									DefaultMutableTreeNode sibling = mutableTreeNode.getNextSibling();
									if(sibling == null || (sibling.getUserObject() instanceof OpRuleRef)) {
											isAddElseGroups = true;
										}
									
								}
							} else if(conditional instanceof ConditionalBlock) {
								// For a block, ELSE IF is always allowed and ELSE only while
								// hasElse() is false.
								isConditionalBlock = true;
								ConditionalBlock conditionalBlock = (ConditionalBlock)conditional;
								isAddElseGroups = !conditionalBlock.hasElse();
								
							}
						}
						// Created lazily and independently of any one menu, so the same two items
						// move between the conditional and block menus.
						if(appendElseIfItem == null) {
							appendElseIfItem = new JMenuItem("Append ELSE IF");
							appendElseIfItem.addActionListener(e -> {
								panel.addElseIfCondition();
							});
						}
						if(appendElseItem == null) {
							appendElseItem = new JMenuItem("Append ELSE");
							appendElseItem.addActionListener( e -> {
								panel.addElseCondition();
							});
						}
						// Removing first stops the items from piling up when the same menu is
						// opened repeatedly; they are appended again below.
						itemMenu.remove(appendElseIfItem);
						itemMenu.remove(appendElseItem);
						if(itemMenu == emptyMenu) {
							
							itemMenu.insert(appendElseIfItem, 7);
							itemMenu.insert(appendElseItem, 8);
						} else {
							// A separator is added only when the menu does not already end in one.
							// The first showing of the conditional menu ends in Delete and gets
							// one. Later showings end in that separator once the two items are
							// removed, so no extra separator appears.
							Component last = itemMenu.getComponent(itemMenu.getComponentCount() -1);
							if(!(last instanceof JSeparator)) {
								itemMenu.addSeparator();
							}
							itemMenu.add(appendElseIfItem);
							itemMenu.add(appendElseItem);
						}

						// Enabled state is reapplied on every showing because both items are
						// shared and were last set for whichever node was clicked before.
						appendElseItem.setEnabled(isAddElseGroups); 
						appendElseIfItem.setEnabled(isConditionalBlock);
					}
				}
			}
			if(itemMenu != null) {
				// The menu is placed at the click point, in the tree's coordinates.
				itemMenu.show(tree1, me.getX(), me.getY());
			}
		}
	}

	/**
	 * pastes conditional in clipboard to current location in tree
	 * 
	 */
	public void pasteConditional(){
		// Paste needs a conditional selected in the panel, even though only the clipboard's
		// conditional is used afterwards.
		Conditional conditional = panel.getCurrentConditional();
		if(conditional == null) {
			JOptionPane.showMessageDialog(panel, "No Conditional Selected.", "PriroVan - Paste Conditional Error", JOptionPane.ERROR_MESSAGE);
		}else {		
			Clipboard clipboard = panel.getToolkit().getSystemClipboard();
	        if( clipboard == null) {
	            return;
	        }
	        Transferable contents = clipboard.getContents( this );
	
	        if( contents == null) {
	            return;
	        }
			// getTransferData throws UnsupportedFlavorException when the clipboard holds something
			// other than NodeInfo data. That case disables Paste; an IOException is only printed.
			try {
				 Object cons = contents.getTransferData(NodeInfo.INFO_FLAVOR);
	
				 if (cons instanceof NodeInfo) {
					 NodeInfo info = (NodeInfo) cons;
					 Object draggable = info.getDraggable();
					 if (draggable instanceof Conditional) {
						 Conditional cond = (Conditional)draggable;
						 // The copied conditional only goes into the conditional panel's table
						 // through fillTable. This method itself neither changes the tree nor
						 // calls setModified.
						 panel.getConditionalPanel().fillTable(cond);
					 }
	            
	        	}
			} catch (IOException ioe) {
	        	System.out.println("IOException retrieving contents of clipboard " + ioe);
	    	} catch (UnsupportedFlavorException ufe) {
	        	System.out.println("Unsupported flavor in clipboard");
	        	pasteItem.setEnabled(false);
	    	}
		}
	}

	/**
	 * Renames the panel's current IF block. The names of all of the diversion op's blocks,
	 * including this block's own, are handed to the dialog. On OK the new name and description go
	 * to the block, the selected node is refreshed, and the IF block panel and modified flag are
	 * updated.
	 */
	public void renameIfBlock() {
		ConditionalBlock conditionalBlock = panel.getCurrentIfBlock();
		if(conditionalBlock == null) {
			RMAIO.postError(panel, "Must select a valid IF Block!");
			return;
		}

		RenameDlg dlg = new RenameDlg(panel.getParentDialog(), "Rename IF Block", true);
		DssPathnamePartDocument doc = new DssPathnamePartDocument();
		dlg.setNameFieldDocument(doc);
		dlg.removeFileComponents();
		dlg.setName(conditionalBlock.getName());
		dlg.setDescription(conditionalBlock.getDescription());
		List blocks = panel.getDiversionOp().getConditionalBlocks();
		List names = new ArrayList();
		for(int i = 0; i < blocks.size(); i++) {
			ConditionalBlock block = (ConditionalBlock)blocks.get(i);
			names.add(block.getName());
		}
		dlg.setExistingNames(names);
		// getCanceled is read right after setVisible, so this code relies on setVisible not
		// returning until the dialog is closed.
		dlg.setVisible(true);
		if(dlg.getCanceled()) {
			return;
		}
		JTree tree= panel.getRuleTree();
		conditionalBlock.setName(dlg.getName());
		conditionalBlock.setDescription(dlg.getDescription());
		TreePath treePath = tree.getSelectionPath();
		// The selected node is taken to be the renamed block's node; nodeChanged only repaints its
		// label and does not rebuild its children.
		TreeNode selNode = (TreeNode)treePath.getLastPathComponent();
		((DefaultTreeModel)tree.getModel()).nodeChanged(selNode);
		panel.getIfBlockPanel().fillNameDescription(conditionalBlock.getName(), conditionalBlock.getDescription());
		panel.setModified(true);
	}

	
	/**
	 * Create a rule at currently selected zone
	 */
	public void createRule() {
		// Checks run in order (op set, tree selection, zone for the node), and each failure
		// returns before any dialog opens. The rule dialog is created once and reset from the
		// diversion op on every call.
		OpSet currentOpSet = panel.getCurrentOpSet();
		if(currentOpSet == null) {
			JOptionPane.showMessageDialog(panel, "Create Operation Set before creating rules.", "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		JTree tree = panel.getRuleTree();
		TreePath treePath = tree.getSelectionPath();
		if(treePath == null) { // try to get the selected zone,
			RMAIO.postWarning(panel, "Need to select a Zone First");
			return;
		}
		DefaultMutableTreeNode selLevel = (DefaultMutableTreeNode)treePath.getLastPathComponent();
		if(selLevel == null) {
			return;
		}

		StorageZone zone = panel.getZoneForNode(selLevel);
		if(zone == null) {
			JOptionPane.showMessageDialog(panel, "Create Zones before creating rules.", "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		DiversionOp op = panel.getDiversionOp();
		if(ruleDialog == null) {
			ruleDialog = new RuleDlg(panel.getParentDialog(), true, op);
		}
		ruleDialog.setResOpSetRules(op);
		ruleDialog.setVisible(true);
		// The name is read and trimmed before the cancel check; getRule and newRule both use this
		// trimmed name.
		String opRuleName = ruleDialog.getName().trim();
		if(ruleDialog.isCanceled()) return;

		OpController controller = ruleDialog.getSelectedController();
		if(controller == null){
			JOptionPane.showMessageDialog(panel, "No Release Location selected for Rule.", "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		panel.getParentDialog().toFront();
		OpRule opRule = controller.getRule(opRuleName);
		// A name already known to the chosen controller blocks creation. Cancel ends the flow with
		// nothing created.
		if(opRule != null) {
			// Choosing OK reopens the whole creation flow recursively, and the outer call then
			// returns without creating anything.
			int result = JOptionPane.showConfirmDialog(panel,"The rule name has to be unique.\nPlease enter a new name.","",JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if(result == JOptionPane.OK_OPTION){
				createRule();
			}
			return;
		}
		OpRule rule = controller.newRule(ruleDialog.getRuleType() , opRuleName, ruleDialog.getDnstrmNodeIndex());
		if(rule == null){
			JOptionPane.showMessageDialog(panel, "Failed to create rule.", "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The new rule belongs to a container node. From a ConditionalBlock node, and then from a
		// rule-reference node, the code climbs to the parent. Example: clicking a rule under a
		// zone ends at the zone node.
		if(selLevel.getUserObject() instanceof ConditionalBlock){
			selLevel = (DefaultMutableTreeNode)selLevel.getParent();
		}
		if(selLevel.getUserObject() instanceof OpRuleRef){
			selLevel = (DefaultMutableTreeNode)selLevel.getParent();
		}

		java.lang.Object userObject = selLevel.getUserObject();

		boolean parentIsZone = false;
		OpRuleRef ruleRef = null;
		if(userObject instanceof StorageZone) {
				// In the zone case the rule is added to the panel's current zone, not to
				// userObject itself. parentIsZone picks the tree-refresh path below.
				StorageZone storageZone = panel.getCurrentZone();
				ruleRef = storageZone.addRule(rule);
				parentIsZone=true;

		}else if(userObject instanceof RssConditional) {
			RssConditional rssConditional = (RssConditional) userObject;
			ruleRef = rssConditional.addRule(rule);
		}

		// Reached when the container is neither a zone nor an RssConditional, or when addRule
		// returns null. It returns without updating the tree or the modified flag.
		if(ruleRef == null){
			return;
		}
		// NEED TO UPDATE TREE NODE MODEL HERE
		if(parentIsZone) {
			// The panel's tree selection listener is detached while the zone's nodes are rebuilt
			// and expanded, and attached again afterwards.
			panel.removeTreeSelectionListener();
			javax.swing.tree.DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

			panel.ruleChangedUpdateParent(model, root, selLevel.getUserObject(), ruleRef);
			panel.expandAllTreeNodes();// expand tree
			panel.addTreeSelectionListener();
		} else if(selLevel instanceof ConditionalTreeNode) {
			((ConditionalTreeNode) selLevel).update();
			// For a conditional parent, update() rebuilds its child nodes from the model and
			// nodeStructureChanged tells the tree to reload that subtree.
			DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
			model.nodeStructureChanged(selLevel);
			panel.expandAllTreeNodes();
		}
		// The new rule is assumed to be the container's last child. Example: three children after
		// the add selects index 2; with no children, nothing is selected.
		int lastIndex = selLevel.getChildCount() -1;
		if(lastIndex >= 0) {
			DefaultMutableTreeNode lastChild = (DefaultMutableTreeNode)selLevel.getChildAt(lastIndex);

			tree.setSelectionPath( new TreePath(lastChild.getPath()));
		}

		panel.setModified(true);
	}
	/**
	 * This method rename an existing rule.
	 */
	public void renameRule() {
		// Renames the panel's current rule. The dialog receives the names of local and downstream
		// rules from the panel.
		OpRule rule = panel.getCurrentRule();
		if(rule == null){
			JOptionPane.showMessageDialog(panel, "No Rule Selected.", "PriroVan - Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		NameDialog nDlg = new NameDialog(panel.getParentDialog(), "Rename Rule", true);
		DssPathnamePartDocument doc = new DssPathnamePartDocument();
		nDlg.setNameFieldDocument(doc);
		nDlg.setName(rule.getName());
		nDlg.setDescription(rule.getDescription());
		List ruleList = panel.getLocalAndDownstreamRules();
		int ruleCount = ruleList.size();
		List ruleNames = new ArrayList(ruleCount);
		for(int i=0; i<ruleCount; ++i){
			OpRule listedRule = (OpRule) ruleList.get(i);
			ruleNames.add(listedRule.getName());
		}
		nDlg.setExistingNames(ruleNames);
		nDlg.setVisible(true);
		if(nDlg.isCanceled()) return;
		rule.setName(nDlg.getName());
		rule.setDescription(nDlg.getDescription());
		JTree tree= panel.getRuleTree();
		TreePath treePath = tree.getSelectionPath();
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		TreeNode root = (TreeNode) model.getRoot();
		// nodeStructureChanged on the root reloads the whole tree and loses its expansion state.
		// That is why expandAllTreeNodes runs and the saved selection path is selected again
		// afterwards.
		model.nodeStructureChanged(root); // need to update tree, if at root level,
		panel.expandAllTreeNodes();
		panel.setModified(true);
		tree.setSelectionPath(treePath);
	}
	/**
	 * removeRule
	 *
	 */
	public void removeRule2() {
		// A selected rule or a selected rule reference is enough. The rule, when present, takes
		// precedence both for the name shown and for what is removed.
		OpRule rule = panel.getCurrentRule();
		OpRuleRef ruleref = panel.getCurrentRuleRef();
		if(rule == null  && ruleref == null){
			JOptionPane.showMessageDialog(panel, "No Rule Selected.", "PriroVan - Remove Rule Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		JTree tree = panel.getRuleTree();
		TreePath treePath = tree.getSelectionPath();
		// Assumes a selection exists, as it does when reached from the menu after mouseClicked
		// selected the row.
		TreePath parentPath = treePath.getParentPath();
		DefaultMutableTreeNode parentNode= (DefaultMutableTreeNode) parentPath.getLastPathComponent();
		String name ="";
		if(rule != null) {name = rule.getName();} else {name = ruleref.getName();}
		// Any result other than OK leaves the model untouched.
		int result = JOptionPane.showConfirmDialog(panel,"Remove Rule \"" + name + "\" from \"" + parentNode.getUserObject().toString() + "\"", "PriroVan - Remove Rule", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		if(result != JOptionPane.OK_OPTION){ // Did not choose OK
			return;
		}

		// The parent node decides the owner. A zone parent removes from the panel's current zone;
		// an RssConditional parent removes from that conditional. Any other parent changes no
		// model object.
		if(parentNode.getUserObject() instanceof  StorageZone ) {

			StorageZone zone =  panel.getCurrentZone();
			if(rule != null) {
				zone.removeRule(rule);
			} else {
				zone.removeRule(ruleref);
			}
		} else if(parentNode.getUserObject() instanceof  RssConditional) {
			RssConditional conditional = (RssConditional) parentNode.getUserObject();
			if(rule != null) {
				conditional.removeRule(rule);
			} else {
				conditional.removeRule(ruleref);
			}
		}
		panel.setCurrentRule(null);
		panel.setCurrentRuleRef(null);
		
	
		// Instead of editing nodes, the whole panel is refilled from the current op set, which
		// rebuilds the tree without the removed rule.
		panel.fillPanel(panel.getCurrentOpSet());
		panel.setModified(true);
	} 	

	/**
	 * This method moves the selected rule to the end of the list (bottom)
	 */
	public void moveRuleToBottom() {
		// Moves a node under a non-conditional parent by editing the tree directly. It hands off
		// to moveConditionalToBottom when the parent is a ConditionalTreeNode.
		JTree tree= panel.getRuleTree();
		TreePath selPath = tree.getSelectionPath();
		if(selPath == null) {
			return;
		}
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
		if(selNode == null) {
			return;
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selNode.getParent();
		if(parentNode instanceof ConditionalTreeNode) {
			moveConditionalToBottom();
			return;
		}

		DefaultTreeModel model;
		if(parentNode == null || parentNode.getChildCount() < 2) {
			return;
		}
		int currentIndex = parentNode.getIndex(selNode);
		if(currentIndex == parentNode.getChildCount() -1){ // already at bottom
			return;
		}
		// newIndex is taken from the count before removal. With 4 children it is 3, and once one
		// is removed 3 children remain, so inserting at 3 appends the node.
		int newIndex = parentNode.getChildCount() - 1 ;
		// Removing a node drops its expanded state. It is saved here and restored through a fresh
		// path built from the node's new position.
		boolean expanded = tree.isExpanded(selPath);
		changedIndices[0] = currentIndex;
		parentNode.remove(currentIndex);
		model = (DefaultTreeModel) tree.getModel();
		model.nodesWereRemoved(parentNode, changedIndices, new Object[]{selNode});
		parentNode.insert(selNode, newIndex);
		changedIndices[0] = newIndex;
		model.nodesWereInserted(parentNode, changedIndices);
		if(expanded){
			selPath = new TreePath(selNode.getPath());
			tree.expandPath(selPath);
		}
		tree.setSelectionPath(selPath);
		// Only a StorageZone parent has its model priority order changed to match the tree; for
		// other parents only the tree nodes move.
		if( parentNode.getUserObject() instanceof StorageZone ) {
			StorageZone zone = (StorageZone) parentNode.getUserObject();
			zone.moveZoneObjectToBottomPriority(selNode.getUserObject());
		}
		panel.setModified(true);
	}
	/**
	 * This method moves the selected conditional to the end of the list (bottom)
	 */
	public void moveConditionalToBottom() {
		// Reorders children of a conditional in the model and then rebuilds that parent's nodes.
		// It hands off to moveRuleToBottom when the parent holds a StorageZone.
		JTree tree= panel.getRuleTree();
		TreePath selPath = tree.getSelectionPath();
		if(selPath == null) {
			return;
		}
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
		if(selNode == null) {
			return;
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selNode.getParent();
		if(parentNode == null || parentNode.getChildCount() < 2) {
			return;
		}

		java.lang.Object parentObj = parentNode.getUserObject();
		if(parentObj instanceof StorageZone ) {
			moveRuleToBottom();
			return;
		}

		if( !(parentObj instanceof Conditional) ) {
			return;
		}
		Conditional conditional = (Conditional) parentObj;
		conditional.moveToBottomPriority(selNode.getUserObject());
		// A parent whose user object is a Conditional is assumed to be a ConditionalTreeNode.
		// update() rebuilds its children in the model's new order, and nodeStructureChanged plus
		// expandAllTreeNodes redraw them.
		ConditionalTreeNode treeNode =  (ConditionalTreeNode) parentNode;
		treeNode.update();
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		model.nodeStructureChanged(parentNode);
		panel.expandAllTreeNodes();
		panel.setModified(true);
	}
	/**
	 * move Rule To Top
	 *
	 */
	public void moveRuleToTop() {
		// Same remove-then-insert procedure as moveRuleToBottom, with index 0 as the target, and
		// the same hand-off for conditional parents.
		JTree tree= panel.getRuleTree();
		TreePath selPath = tree.getSelectionPath();
		if(selPath == null) {
			return;
		}
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
		if(selNode == null) {
			return;
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selNode.getParent();
		if(parentNode instanceof ConditionalTreeNode) {
			moveConditionalToTop();
			return;
		}
		DefaultTreeModel model;
		if(parentNode == null || parentNode.getChildCount() < 2) {
			return;
		}
		int currentIndex = parentNode.getIndex(selNode);
		if(currentIndex == 0){ // already at top
			return;
		}
		int newIndex = 0;
		boolean expanded = tree.isExpanded(selPath);
		changedIndices[0] = currentIndex;
		parentNode.remove(currentIndex);
		model = (DefaultTreeModel) tree.getModel();
		model.nodesWereRemoved(parentNode, changedIndices, new Object[]{selNode});
		parentNode.insert(selNode, newIndex);
		changedIndices[0] = newIndex;
		model.nodesWereInserted(parentNode, changedIndices);
		if(expanded){
			selPath = new TreePath(selNode.getPath());
			tree.expandPath(selPath);
		}
		tree.setSelectionPath(selPath);

		if( parentNode.getUserObject() instanceof StorageZone ) {
			StorageZone zone = (StorageZone) parentNode.getUserObject();
			zone.moveZoneObjectToTopPriority(selNode.getUserObject());
		}
		panel.setModified(true);
	}
	/**
	 * moveConditionalToTop
	 *
	 */
	public void moveConditionalToTop() {
		// Counterpart of moveConditionalToBottom. The model moves the object to top priority and
		// the parent's nodes are rebuilt from it.
		JTree tree= panel.getRuleTree();
		TreePath selPath = tree.getSelectionPath();
		if(selPath == null) {
			return;
		}
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
		if(selNode == null) {
			return;
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selNode.getParent();
		if(parentNode == null || parentNode.getChildCount() < 2) {
			return;
		}

		java.lang.Object parentObj = parentNode.getUserObject();
		if(parentObj instanceof StorageZone ) {
			moveRuleToTop();
			return;
		}

		if( !(parentObj instanceof Conditional) ) {
			return;
		}
		Conditional conditional = (Conditional) parentObj;
		conditional.moveToTopPriority(selNode.getUserObject());
		ConditionalTreeNode treeNode =  (ConditionalTreeNode) parentNode;
		treeNode.update();
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		model.nodeStructureChanged(parentNode);
		panel.expandAllTreeNodes();
		panel.setModified(true);
	}
	/**
	 * Increase the priority of the selected rule. That is, move the rule
	 * up one in the list.
	 */
	public void increaseRulePriority() {
		// Moves the node up one place in the tree. It hands off to increaseConditionalPriority
		// when the parent is a ConditionalTreeNode.
		JTree tree= panel.getRuleTree();
		TreePath selPath = tree.getSelectionPath();
		if(selPath == null) {
			return;
		}
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
		if(selNode == null) {
			return;
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selNode.getParent();
		if(parentNode instanceof ConditionalTreeNode) {
			increaseConditionalPriority();
			return;
		}
		DefaultTreeModel model;
		if(parentNode == null || parentNode.getChildCount() < 2) {
			return;
		}
		int currentIndex = parentNode.getIndex(selNode);
		if(currentIndex == 0){ // already at top
			return;
		}
		// Example: a node at index 2 is removed, and inserting it at 1 puts it in front of its
		// former upper neighbour.
		int newIndex = currentIndex - 1 ;
		boolean expanded = tree.isExpanded(selPath);
		changedIndices[0] = currentIndex;
		parentNode.remove(currentIndex);
		model = (DefaultTreeModel) tree.getModel();
		model.nodesWereRemoved(parentNode, changedIndices, new Object[]{selNode});
		parentNode.insert(selNode, newIndex);
		changedIndices[0] = newIndex;
		model.nodesWereInserted(parentNode, changedIndices);
		if(expanded){
			selPath = new TreePath(selNode.getPath());
			tree.expandPath(selPath);
		}
		tree.setSelectionPath(selPath);

		// The zone's model order is changed after the tree, and only when the parent holds a
		// StorageZone.
		if( parentNode.getUserObject() instanceof StorageZone ) {
			StorageZone zone = (StorageZone) parentNode.getUserObject();
			zone.increaseZoneObjectPriority(selNode.getUserObject());
		}
		panel.setModified(true);
	}

	/**
	 * increaseConditionalPriority
	 *
	 */
	public void increaseConditionalPriority() {
		// Raises a child's priority inside its parent conditional, then rebuilds and expands the
		// parent's nodes. A zone parent goes to increaseRulePriority instead.
		JTree tree= panel.getRuleTree();
		TreePath selPath = tree.getSelectionPath();
		if(selPath == null) {
			return;
		}
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
		if(selNode == null) {
			return;
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selNode.getParent();
		if(parentNode == null || parentNode.getChildCount() < 2) {
			return;
		}

		java.lang.Object parentObj = parentNode.getUserObject();
		if(parentObj instanceof StorageZone ) {
			increaseRulePriority();
			return;
		}

		if( !(parentObj instanceof Conditional) ) {
			return;
		}
		Conditional conditional = (Conditional) parentObj;
		conditional.increaseConditionalObjectPriority(selNode.getUserObject());
		ConditionalTreeNode treeNode =  (ConditionalTreeNode) parentNode;
		treeNode.update();
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		model.nodeStructureChanged(parentNode);
		panel.expandAllTreeNodes();
		panel.setModified(true);
	}
  /**
	 * This method lowers the priority of the selected rule. The priority is lowered by moving the
	 * selected rule down one in the list.
	 */
	public void decreaseRulePriority() {
		// Moves the node down one place in the tree. It hands off to decreaseConditionalPriority
		// when the parent is a ConditionalTreeNode.
		JTree tree= panel.getRuleTree();
		TreePath selPath = tree.getSelectionPath();
		if(selPath == null) {
			return;
		}
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
		if(selNode == null) {
			return;
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selNode.getParent();
		if(parentNode instanceof ConditionalTreeNode) {
			decreaseConditionalPriority();
			return;
		}
		DefaultTreeModel model;
		if(parentNode == null || parentNode.getChildCount() < 2) {
			return;
		}
		int currentIndex = parentNode.getIndex(selNode);
		if(currentIndex == parentNode.getChildCount() -1){ // already at bottom
			return;
		}
		// Example: with 3 children, index 1 is removed, which leaves 2. Inserting at 2 places the
		// node after its former lower neighbour, now the last child.
		int newIndex = currentIndex + 1 ;
		boolean expanded = tree.isExpanded(selPath);
		changedIndices[0] = currentIndex;
		parentNode.remove(currentIndex);
		model = (DefaultTreeModel) tree.getModel();
		model.nodesWereRemoved(parentNode, changedIndices, new Object[]{selNode});
		parentNode.insert(selNode, newIndex);
		changedIndices[0] = newIndex;
		model.nodesWereInserted(parentNode, changedIndices);
		if(expanded){
			selPath = new TreePath(selNode.getPath());
			tree.expandPath(selPath);
		}
		tree.setSelectionPath(selPath);

		if( parentNode.getUserObject() instanceof StorageZone ) {
			StorageZone zone = (StorageZone) parentNode.getUserObject();
			zone.decreaseZoneObjectPriority(selNode.getUserObject());
		}
		panel.setModified(true);
	}
	/**
	 * decreaseConditionalPriority
	 *
	 */
	public void decreaseConditionalPriority() {
		// Lowers a child's priority inside its parent conditional. Here the zone hand-off is
		// tested before the parent object is read, with the same result as in the other
		// conditional methods.
		JTree tree= panel.getRuleTree();
		TreePath selPath = tree.getSelectionPath();
		if(selPath == null) {
			return;
		}
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
		if(selNode == null) {
			return;
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selNode.getParent();
		if(parentNode == null || parentNode.getChildCount() < 2) {
			return;
		}

		if( parentNode.getUserObject() instanceof StorageZone ) {
			decreaseRulePriority();
			return;
		}

		java.lang.Object parentObj = parentNode.getUserObject();
		if( !(parentObj instanceof Conditional) ) {
			return;
		}
		Conditional conditional = (Conditional) parentObj;
		conditional.decreaseConditionalObjectPriority(selNode.getUserObject());
		ConditionalTreeNode treeNode =  (ConditionalTreeNode) parentNode;
		treeNode.update();
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		model.nodeStructureChanged(parentNode);
		panel.expandAllTreeNodes();
		panel.setModified(true);
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// The clipboard calls this when other contents replace the NodeInfo placed by Copy, so
		// Paste is disabled. pasteItem already exists at this point, because Copy lives in the
		// same menu that creates it.
		pasteItem.setEnabled(false);
	}

}
