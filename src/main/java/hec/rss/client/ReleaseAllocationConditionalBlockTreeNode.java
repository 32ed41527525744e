/*
 * Builds the Swing tree node for a release-allocation conditional block, with one child per
 * conditional and, under each, the release allocation set the conditional holds. The constructor
 * subscribes to the block's modification events, builds the block's context-menu actions once and
 * publishes them through a fixed Lookup, then swaps each plain set child for a container node that
 * has its own menu. Actions that add, replace or remove a set write to the OpSet and/or the
 * conditional's children list, then refresh the tree model. Most of them also fire
 * "NEW_RELEASE_ALLOCATION_SET" on one PropertyChangeSupport, which the container nodes share, so
 * listeners added here also see events from nested nodes.
 */
package hec.rss.client;

import hec.event.ModifiableListener;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.client.releaseAllocation.DeleteConditionalAction;
import hec.rss.client.releaseAllocation.DeleteReleaseAllocationSetAction;
import hec.rss.client.releaseAllocation.DeleteReleaseAllocationSetAction$DeleteAllocationSetListener;
import hec.rss.client.releaseAllocation.NewAllocationSetAction;
import hec.rss.client.releaseAllocation.NewAllocationSetAction$NewAllocationSetListener;
import hec.rss.client.releaseAllocation.NewReleaseAllocationElseIfAction;
import hec.rss.client.releaseAllocation.ReleaseAllocationJTree;
import hec.rss.client.releaseAllocation.RenameReleaseAllocationAction;
import hec.rss.client.releaseAllocation.RenameReleaseAllocationAction$RenameAllocationSetListener;
import hec.rss.client.releaseAllocation.UseExistingAllocationSetAction;
import hec.rss.client.releaseAllocation.UseExistingAllocationSetAction$ExistingAllocationSetListener;
import hec.rss.model.ElementOp;
import hec.rss.model.OpController;
import hec.rss.model.OpSet;
import hec.rss.model.ReleaseAllocationConditionalBlockRef;
import hec.rss.model.ReleaseAllocationSet;
import hec.rss.model.ReleaseAllocationSetRef;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import org.openide.util.Lookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;

import rma.lang.Modifiable;

/**
 * Tree node that ties a block ref to an OpSet; its inner node classes reach back to m_opset,
 * m_condBlockRef, _tree and _support through the outer instance.
 */
public class ReleaseAllocationConditionalBlockTreeNode extends
		ConditionalBlockTreeNode implements ModifiableListener, LookupProvider {

	/**
	 * The block, the label and the expansion state are all read through this ref rather than
	 * cached on the node.
	 */
	ReleaseAllocationConditionalBlockRef m_condBlockRef = null;
	final OpSet m_opset;
	Lookup mLookup;
	InstanceContent mIc;
	/**
	 * Passed to every container node this class creates, so all nested set nodes fire on the same
	 * support that add/removePropertyChangeListener manage.
	 */
	PropertyChangeSupport _support = new PropertyChangeSupport(this);

	public ReleaseAllocationConditionalBlockTreeNode(
			ReleaseAllocationJTree tree, OpSet opset,
			ReleaseAllocationConditionalBlockRef conBlockRef) {
		// The superclass is built from the block itself; the children present after this call are
		// the ones the loop below walks and rewraps.
		super(tree, conBlockRef.getConditionalBlock());
		mIc = new InstanceContent();
		m_condBlockRef = conBlockRef;
		this.m_opset = opset;

		// we should set ourselves up to listen to changes that occur to
		// objects in our chain.
		ConditionalBlock block = m_condBlockRef.getConditionalBlock();
		// A ref that yields no block only logs a message; no listener is attached, so such a node
		// never receives modification events.
		if (block != null) {
			block.addModifiableListener(this);
		} else {
			System.out
					.println("ConditionalRefTreeNode:"
							+ "missing ConditionalBlock for "
							+ conBlockRef.getName()
							+ " index:"
							+ conBlockRef.getConditionalBlockId());
		}

		// Built once, before the rewrap loop, from the children as they are now; the fixed Lookup
		// below keeps this same list for the node's lifetime.
		List actionList = createMenuItems();
		MenuItemProviderImpl menuProvider = new MenuItemProviderImpl(actionList);

		// The Lookup exposes the ref and the menu provider; mIc is not part of it.
		mLookup = Lookups.fixed(new Object[] { m_condBlockRef, menuProvider });

		// For each conditional child, any grandchild whose user object is a ReleaseAllocationSet
		// but which is not yet a container node is replaced by one, so every set node gets the
		// container's menu.
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) this
					.getChildAt(i);
			if (node instanceof ReleaseAllocationConditionalTreeNode) {
				ReleaseAllocationConditionalTreeNode condNode = (ReleaseAllocationConditionalTreeNode) node;
				// The controller comes from the OpSet's element op and is shared by every
				// OpControllerTreeNode made in this loop.
				ElementOp elOp = m_opset.getElementOp();
				OpController ofcOp = elOp.getController();
				int condNodeChildCount = condNode.getChildCount();

				for (int j = 0; j < condNodeChildCount; j++) {
					DefaultMutableTreeNode ofNode = (DefaultMutableTreeNode) condNode
							.getChildAt(j);
					if (ofNode.getUserObject() instanceof ReleaseAllocationSet) {
						if (!(ofNode instanceof ReleaseAllocationSetContainerTreeNode)) {
							ReleaseAllocationSet set = (ReleaseAllocationSet) ofNode
									.getUserObject();
							ReleaseAllocationSetContainerTreeNode containerNode = new ReleaseAllocationSetContainerTreeNode(
									super._tree, condNode.getConditional(),
									set, m_opset, _support);
							// Removing and inserting at the same index j keeps the child count
							// unchanged, so condNodeChildCount and the loop index stay valid.
							condNode.remove(j);
							condNode.insert(containerNode, j);
							// The OpControllerTreeNode is hung under the container, so the set's
							// controller shows one level below the set.
							OpControllerTreeNode nd = new OpControllerTreeNode(
									super._tree, null, set, ofcOp);
							containerNode.add(nd);
						}
					}
				}

			}
		}
	}

	/**
	 * Factory hook used by the superclass, so its conditional children are the release-allocation
	 * subclass with per-conditional menus and Lookup.
	 */
	@Override
	protected ConditionalTreeNode createNewConditionalTreeNode(JTree tree0,
			Conditional cond0) {
		return new ReleaseAllocationConditionalTreeNode(tree0, cond0);
	}

	/**
	 * Builds the block menu in this order: new set, replace with existing, remove set, separator,
	 * new else-if, then a delete entry. When no type-0 conditional is found, the list ends after
	 * the else-if action.
	 */
	private List<Action> createMenuItems() {
		List<Action> actions = new ArrayList<Action>();

		Conditional conditional = null;
		ReleaseAllocationConditionalTreeNode tn = null;
		int nChildren = getChildCount();

		// the last "if" conditional node is the one the menu acts on
		for (int i = 0; i < nChildren; i++) {
			TreeNode node = getChildAt(i);
			if (node instanceof ReleaseAllocationConditionalTreeNode) {
				ReleaseAllocationConditionalTreeNode condNode = (ReleaseAllocationConditionalTreeNode) node;
				Conditional cond = condNode.getConditional();
				// Later matches overwrite earlier ones, so with children of types [0, 1, 0] the
				// third child is the one chosen.
				if (cond.getConditionalType() == 0) {
					conditional = cond;
					tn = condNode;
				}
			}
		}

		final Conditional foundConditional = conditional;
		final ReleaseAllocationConditionalTreeNode foundNode = tn;

		// Stays null when no type-0 conditional was found.
		List list = conditional != null ? conditional
				.getConditionalChildren() : null;
		if (list != null) {
			list.isEmpty();
		}

		// The window holding the tree is used as the owner of the action dialogs.
		Window win = SwingUtilities.windowForComponent(_tree);
		NewAllocationSetAction newAllocationAction = new NewAllocationSetAction(
				win, m_opset);
		newAllocationAction
				.addNewAllocationSetListener(new NewAllocationSetAction$NewAllocationSetListener() {

					@Override
					public void newAllocationSetCreated(ReleaseAllocationSet set) {

						// The new set is wrapped in a ref and stored on the OpSet; passing null as
						// the old value makes the event fire for any non-null set.
						m_opset.setReleaseAllocationObject(new ReleaseAllocationSetRef(
								set));
						_support.firePropertyChange("NEW_RELEASE_ALLOCATION_SET",
								null, set);

					}
				});

		actions.add(newAllocationAction);

		UseExistingAllocationSetAction existingAllocationAction = new UseExistingAllocationSetAction(
				SwingUtilities.windowForComponent(_tree), m_opset, false);
		// Replaces the action's default name for this menu only.
		existingAllocationAction.putValue(Action.NAME,
				"Replace with Existing Release Allocation Set");
		existingAllocationAction
				.addExistingAllocationSetListener(new UseExistingAllocationSetAction$ExistingAllocationSetListener() {

					@Override
					public void exisitingAllocationSetSelected(
							ReleaseAllocationSet set) {
						m_opset.setReleaseAllocationObject(new ReleaseAllocationSetRef(
								set));
						_support.firePropertyChange("NEW_RELEASE_ALLOCATION_SET",
								null, set);
					}
				});

		actions.add(existingAllocationAction);
		final ReleaseAllocationSet set = (list != null && !list.isEmpty()) ? (ReleaseAllocationSet) list
				.get(0) : null;

		// Captures foundConditional and foundNode as they were when the menu was built, not at
		// click time.
		Action removeAllocationSetAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Nothing is removed when the ref no longer yields a block. Otherwise the
				// conditional's current first set is dropped, the OpSet object is cleared, and
				// the node is told to refresh.
				if (getConditionalBlock() == null)
					return;
				List children = foundConditional.getConditionalChildren();
				// When the list is empty this calls remove(null), which changes nothing unless the
				// list holds a null element; otherwise the first set is removed.
				children.remove(children.isEmpty() ? null : children.get(0));
				// the release allocation object in the OpSet has to be
				// cleared or unset
				m_opset.setReleaseAllocationObject(null);
				// Asks the chosen conditional node to refresh as though its conditional had been
				// modified.
				foundNode.modifiedStateChanged(null, true);
				// PropertyChangeSupport suppresses an event only when old and new values are equal
				// and non-null, so this null-to-null event still reaches listeners.
				_support.firePropertyChange("NEW_RELEASE_ALLOCATION_SET", null,
						null);
			}
		};

		removeAllocationSetAction.putValue(Action.NAME,
				"Remove Release Allocation Set");
		actions.add(removeAllocationSetAction);
		// The null entry is read by menu consumers as a separator.
		actions.add(null); // separator

		// Created without a position, unlike the conditional node's menu, which passes the index
		// just after that node.
		actions.add(new NewReleaseAllocationElseIfAction(m_condBlockRef));
		if (foundConditional == null)
			return actions;
		// Asks for confirmation, then clears the OpSet's release allocation object before deleting
		// the if block from the OpSet, and fires the event with both values null.
		if (foundConditional.getConditionalType() == 0) {
			AbstractAction delAction = new AbstractAction() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if (JOptionPane
							.showConfirmDialog(
									_tree,
									"<html>Do you want to "
											+ "delete Release Allocation If block <b>"
											+ getConditionalBlock().toString()
											+ "</b></html>?",
									"Confirm Delete", JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
						m_opset.setReleaseAllocationObject(null);
						m_opset.deleteReleaseAllocationSetIfBlock(getConditionalBlock());
						_support.firePropertyChange("NEW_RELEASE_ALLOCATION_SET",
								null, null);
					}
				}
			};
			delAction.putValue(Action.NAME, "Delete Allocation If Block");
			actions.add(delAction);
		} else if (foundConditional.getConditionalType() == 1) {
			actions.add(new DeleteConditionalAction("Delete",
					m_condBlockRef.getConditionalBlock(), foundConditional));
		} else {
			Action action = new DeleteConditionalAction("Delete",
					m_condBlockRef.getConditionalBlock(), foundConditional);
			action.setEnabled(false);
			actions.add(action);
		}

		return actions;
	}

	public ReleaseAllocationConditionalBlockRef getReleaseAllocationConditionalBlockRef() {
		return m_condBlockRef;
	}

	/**
	 * The tree's default renderer shows this text; a null ref gives an empty label.
	 */
	public String toString() {
		if (m_condBlockRef != null) {
			return m_condBlockRef.toString();
		} else {
			return "";
		}
	}

	/**
	 * Drops every child, then re-reads the block from the ref, so a block replaced inside the ref
	 * is picked up; the user object becomes the ref, not the block.
	 */
	public void update() {
		removeAllChildren();
		setConditionalBlock(m_condBlockRef.getConditionalBlock());
		setUserObject(m_condBlockRef);
	}

	public ConditionalBlock getConditionalBlock() {
		return m_condBlockRef.getConditionalBlock();
	}

	/**
	 * Acts only on modified=true and only once the node has a tree. Child count is compared with
	 * the block's conditional count: if the block has 3 conditionals but the node shows 2, the
	 * node is rebuilt and its structure change is announced; with equal counts only the node
	 * itself is marked changed, so a reorder that keeps the count is not rebuilt here.
	 */
	public void modifiedStateChanged(Modifiable mod0, boolean modifed0) {
		// we only care about modification events
		if (modifed0 && (super._tree != null)) {
			TreeModel model = super._tree.getModel();
			if (getChildCount() != getConditionalBlock().getConditionals()
					.size()) {
				// Re-applies the same block so the superclass rebuilds the children from its
				// current conditionals.
				setConditionalBlock(getConditionalBlock());
				// Notify of update using event firing.
				if (model instanceof DefaultTreeModel)
					((DefaultTreeModel) model).nodeStructureChanged(this);
			} else {
				if (model instanceof DefaultTreeModel)
					((DefaultTreeModel) model).nodeChanged(this);
			}
		}
	}

	/**
	 * Expansion state is kept on the ref, so any node built later from the same ref reads the same
	 * state.
	 */
	public boolean shouldTreeNodeExpand() {
		return m_condBlockRef.shouldTreeNodeExpand();
	}

	public void setTreeNodeExpanded(boolean state) {
		m_condBlockRef.setTreeNodeExpanded(state);
	}

	/**
	 * Holds the given list as passed; null entries stand for separators.
	 */
	static class MenuItemProviderImpl implements MenuItemProvider {

		private List<Action> menuItems;


		public MenuItemProviderImpl(List<Action> a) {
			this.menuItems = a;
		}

		@Override
		public List<Action> getMenuItems() {
			return menuItems;
		}
	}

	/**
	 * Tree node for one release allocation set under a conditional, whose menu offers new,
	 * existing, rename and delete. The new and existing listeners replace every child of the
	 * parent node with a fresh container for the chosen set and make that set the conditional's
	 * only child; they do not update the OpSet's release allocation object.
	 */
	protected class ReleaseAllocationSetContainerTreeNode extends
			DefaultMutableTreeNode implements LookupProvider {

		Conditional _conditionalParent;
		PropertyChangeSupport _support;
		Lookup mLookup;
		InstanceContent mIc;
		OpSet _opSet;
		JTree _parentTree;

		public ReleaseAllocationSetContainerTreeNode(JTree tree,
				Conditional cond, final ReleaseAllocationSet o,
				OpSet opSet, PropertyChangeSupport supp) {
			super(o);
			_conditionalParent = cond;
			_support = supp;
			mIc = new InstanceContent();
			_opSet = opSet;
			// Captured because inside the anonymous listeners below "this" refers to the listener,
			// not the node.
			final ReleaseAllocationSetContainerTreeNode containerNode = this;
			List acList = new ArrayList();
			_parentTree = tree;
			NewAllocationSetAction newAction = new NewAllocationSetAction(
					SwingUtilities.windowForComponent(_parentTree), _opSet);
			acList.add(newAction);
			newAction
					.addNewAllocationSetListener(new NewAllocationSetAction$NewAllocationSetListener() {
						@Override
						public void newAllocationSetCreated(
								ReleaseAllocationSet ras) {
							// Uses the outer node's OpSet and tree; in every construction shown
							// here these are the same objects as _opSet and _parentTree.
							ElementOp elOp = ReleaseAllocationConditionalBlockTreeNode.this.m_opset
									.getElementOp();
							OpController ofcOp = elOp.getController();
							DefaultMutableTreeNode ofcNode = new ReleaseAllocationSetContainerTreeNode(
									ReleaseAllocationConditionalBlockTreeNode.this._tree,
									containerNode._conditionalParent,
									ras, ReleaseAllocationConditionalBlockTreeNode.this.m_opset,
									containerNode._support);
							OpControllerTreeNode nd = new OpControllerTreeNode(
									ReleaseAllocationConditionalBlockTreeNode.this._tree, null, ras,
									ofcOp);
							ofcNode.add(nd);
							// The conditional's list is cleared before the set is added, so it
							// ends up holding exactly one set; the parent tree node is emptied the
							// same way so the tree matches.
							containerNode._conditionalParent
									.getConditionalChildren().clear();
							DefaultMutableTreeNode parent = (DefaultMutableTreeNode) containerNode
									.getParent();
							if (parent.getChildCount() > 0) {
								parent.removeAllChildren();
							}
							containerNode._conditionalParent
									.getConditionalChildren().add(ras);
							parent.add(ofcNode);
							// The tree's model must be a DefaultTreeModel, or this cast throws.
							DefaultTreeModel model = (DefaultTreeModel) containerNode._parentTree
									.getModel();
							model.nodeStructureChanged(parent);
						}
					});

			UseExistingAllocationSetAction existingAction = new UseExistingAllocationSetAction(
					SwingUtilities.windowForComponent(_parentTree), _opSet, true);
			acList.add(existingAction);
			existingAction
					.addExistingAllocationSetListener(new UseExistingAllocationSetAction$ExistingAllocationSetListener() {
						@Override
						public void exisitingAllocationSetSelected(
								ReleaseAllocationSet ras) {

							// Same replacement sequence as the new-set listener, applied to a set
							// picked from those already defined.
							ElementOp elOp = ReleaseAllocationConditionalBlockTreeNode.this.m_opset
									.getElementOp();
							OpController ofcOp = elOp.getController();
							DefaultMutableTreeNode ofcNode = new ReleaseAllocationSetContainerTreeNode(
									ReleaseAllocationConditionalBlockTreeNode.this._tree,
									containerNode._conditionalParent,
									ras, ReleaseAllocationConditionalBlockTreeNode.this.m_opset,
									containerNode._support);
							OpControllerTreeNode nd = new OpControllerTreeNode(
									ReleaseAllocationConditionalBlockTreeNode.this._tree, null, ras,
									ofcOp);
							ofcNode.add(nd);
							containerNode._conditionalParent
									.getConditionalChildren().clear();
							DefaultMutableTreeNode parent = (DefaultMutableTreeNode) containerNode
									.getParent();
							if (parent.getChildCount() > 0) {
								parent.removeAllChildren();
							}
							containerNode._conditionalParent
									.getConditionalChildren().add(ras);
							parent.add(ofcNode);
							DefaultTreeModel model = (DefaultTreeModel) containerNode._parentTree
									.getModel();
							model.nodeStructureChanged(parent);

						}
					});

			// Renaming changes only the set's name, so the tree repaints this node without
			// rebuilding the structure.
			RenameReleaseAllocationAction renameAction = new RenameReleaseAllocationAction(
					SwingUtilities.windowForComponent(_parentTree), o,
					m_opset);
			acList.add(renameAction);
			renameAction
					.addRenameAllocationSetListener(new RenameReleaseAllocationAction$RenameAllocationSetListener() {
						@Override
						public void releaseAllocationSetRenamed(
								ReleaseAllocationSet ras) {
							DefaultTreeModel model = (DefaultTreeModel) containerNode._parentTree
									.getModel();
							model.nodeChanged(containerNode);
							containerNode._parentTree.repaint();

						}
					});

			// Delete listeners may be told about any set; only a match with this node's set
			// removes it from the conditional and from the tree model.
			DeleteReleaseAllocationSetAction deleteAction = new DeleteReleaseAllocationSetAction(
					SwingUtilities.windowForComponent(_parentTree), o, _opSet);
			acList.add(deleteAction);
			deleteAction
					.addDeleteAllocationSetListener(new DeleteReleaseAllocationSetAction$DeleteAllocationSetListener() {

						@Override
						public void deleteAllocationSetSelected(
								ReleaseAllocationSet ras) {
							ReleaseAllocationSet theSet = getReleaseAllocationSet();
							if (ras.equals(theSet)) {
								containerNode._conditionalParent
										.getConditionalChildren().remove(o);
								DefaultTreeModel model = (DefaultTreeModel) containerNode._parentTree
										.getModel();
								model.removeNodeFromParent(containerNode);
								// Fires with the deleted set as old value and null as new value,
								// unlike the block actions, which pass null as old value.
								containerNode._support.firePropertyChange(
										"NEW_RELEASE_ALLOCATION_SET", ras, null);
								containerNode._parentTree.repaint();
							}
						}
					});
			MenuItemProviderImpl actionProvider = new MenuItemProviderImpl(
					acList);

			// The set passed to the constructor is the one getReleaseAllocationSet later reads
			// back from this Lookup.
			mLookup = Lookups.fixed(new Object[] { o, mIc, actionProvider });

		}

		public Lookup getLookup() {
			return mLookup;
		}

		final ReleaseAllocationSet getReleaseAllocationSet() {
			return mLookup.lookup(ReleaseAllocationSet.class);

		}

	}

	/**
	 * Tree node for one conditional whose Lookup is rebuilt on every call, so the Remove entry is
	 * enabled from the conditional's current children.
	 */
	class ReleaseAllocationConditionalTreeNode extends
			ConditionalTreeNode implements LookupProvider {

		JTree mTree;

		public ReleaseAllocationConditionalTreeNode(JTree tree,
				Conditional conditional) {
			super(tree, conditional);
			mTree = tree;
		}

		@Override
		public Lookup getLookup() {
			return createLookup();
		}

		private Lookup createLookup() {
			List actionList = new ArrayList();
			Conditional conditional = this.getConditional();
			List list = conditional.getConditionalChildren();
			// True when the children list is null or empty.
			boolean isEmpty = list != null && !list.isEmpty() ? false : true;
			final ReleaseAllocationConditionalTreeNode conditionalNode = this;

			Window win = SwingUtilities.windowForComponent(mTree);
			NewAllocationSetAction newAllocationAction = new NewAllocationSetAction(
					win, m_opset);
			newAllocationAction
					.addNewAllocationSetListener(new NewAllocationSetAction$NewAllocationSetListener() {

						@Override
						public void newAllocationSetCreated(
								ReleaseAllocationSet set) {
							ElementOp elOp = ReleaseAllocationConditionalBlockTreeNode.this.m_opset.getElementOp();
							OpController ofcOp = elOp.getController();
							// Builds a container node for the new set with its controller node
							// beneath it, replaces all of this conditional node's children with
							// it, and makes the set the conditional's only child.
							DefaultMutableTreeNode ofcNode = new ReleaseAllocationSetContainerTreeNode(
									ReleaseAllocationConditionalBlockTreeNode.this._tree,
									conditionalNode.getConditional(), set,
									ReleaseAllocationConditionalBlockTreeNode.this.m_opset,
									ReleaseAllocationConditionalBlockTreeNode.this._support);
							OpControllerTreeNode nd = new OpControllerTreeNode(
									ReleaseAllocationConditionalBlockTreeNode.this._tree, null, set, ofcOp);
							ofcNode.add(nd);
							conditionalNode.getConditional()
									.getConditionalChildren().clear();
							if (conditionalNode.getChildCount() > 0) {
								conditionalNode.removeAllChildren();
							}
							conditionalNode.getConditional()
									.getConditionalChildren().add(set);
							conditionalNode.add(ofcNode);
							DefaultTreeModel model = (DefaultTreeModel) ReleaseAllocationConditionalBlockTreeNode.this._tree
									.getModel();
							// After the structure change the tree must be a
							// ReleaseAllocationJTree, since the cast is unconditional; all nodes
							// are then expanded so the new set shows.
							model.nodeStructureChanged(conditionalNode);
							((ReleaseAllocationJTree) ReleaseAllocationConditionalBlockTreeNode.this._tree)
									.expandAllTreeNodes();

						}
					});

			actionList.add(newAllocationAction);

			UseExistingAllocationSetAction existingAction = new UseExistingAllocationSetAction(
					SwingUtilities.windowForComponent(mTree), m_opset, true);
			existingAction
					.addExistingAllocationSetListener(new UseExistingAllocationSetAction$ExistingAllocationSetListener() {

						@Override
						public void exisitingAllocationSetSelected(
								ReleaseAllocationSet set) {

							// Same sequence as the new-set listener, for a set chosen from those
							// already defined.
							ElementOp elOp = ReleaseAllocationConditionalBlockTreeNode.this.m_opset.getElementOp();
							OpController ofcOp = elOp.getController();
							DefaultMutableTreeNode ofcNode = new ReleaseAllocationSetContainerTreeNode(
									ReleaseAllocationConditionalBlockTreeNode.this._tree,
									conditionalNode.getConditional(), set,
									ReleaseAllocationConditionalBlockTreeNode.this.m_opset,
									ReleaseAllocationConditionalBlockTreeNode.this._support);
							OpControllerTreeNode nd = new OpControllerTreeNode(
									ReleaseAllocationConditionalBlockTreeNode.this._tree, null, set, ofcOp);
							ofcNode.add(nd);
							conditionalNode.getConditional()
									.getConditionalChildren().clear();
							if (conditionalNode.getChildCount() > 0) {
								conditionalNode.removeAllChildren();
							}
							conditionalNode.getConditional()
									.getConditionalChildren().add(set);
							conditionalNode.add(ofcNode);
							DefaultTreeModel model = (DefaultTreeModel) ReleaseAllocationConditionalBlockTreeNode.this._tree
									.getModel();
							model.nodeStructureChanged(conditionalNode);
							((ReleaseAllocationJTree) ReleaseAllocationConditionalBlockTreeNode.this._tree)
									.expandAllTreeNodes();

						}
					});

			actionList.add(existingAction);
			// removing is only offered when there is a set to remove
			boolean enabled = !isEmpty;
			// Captured when the Lookup is built; the remove action removes this particular set
			// even if the list has changed since.
			final ReleaseAllocationSet set = (list != null && !list.isEmpty()) ? (ReleaseAllocationSet) list
					.get(0) : null;
			AbstractAction action = new AbstractAction() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Guards the disabled case where the conditional had no set when the menu was
					// built.
					if (set == null)
						return;
					getConditional()
							.getConditionalChildren().remove(set);
					// Unlike the block-level remove, this leaves the OpSet's release allocation
					// object in place and fires no property event.
					conditionalNode.modifiedStateChanged(null, true);
				}
			};
			action.setEnabled(enabled);
			action.putValue(Action.NAME, "Remove Release Allocation Set");
			actionList.add(action);

			// separator
			actionList.add(null);

			TreeNode parent = this.getParent();
			if (parent != null) {
				// Passes the position just after this node, so a node at index 0 passes 1.
				int index = parent.getIndex(this);
				actionList.add(new NewReleaseAllocationElseIfAction(
						m_condBlockRef, index + 1));
			} else {
				actionList.add(new NewReleaseAllocationElseIfAction(
						m_condBlockRef));
			}
			// For a type-0 conditional, Delete only clears the OpSet's release allocation object
			// and fires the event; it does not remove the conditional from the block.
			if (this.m_conditional.getConditionalType() == 0) {
				AbstractAction del_action = new AbstractAction() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// the release allocation object in the OpSet has to be
						// cleared or unset
						ReleaseAllocationConditionalBlockTreeNode.this.m_opset.setReleaseAllocationObject(null);
						ReleaseAllocationConditionalBlockTreeNode.this._support.firePropertyChange("NEW_RELEASE_ALLOCATION_SET",
								null, null);
					}
				};
				del_action.putValue(Action.NAME, "Delete");
				actionList.add(del_action);
			} else if (this.m_conditional.getConditionalType() == 1) {
				actionList.add(new DeleteConditionalAction("Delete",
						ReleaseAllocationConditionalBlockTreeNode.this.m_condBlockRef.getConditionalBlock(),
						this.m_conditional));
			} else {
				DeleteConditionalAction deleteAction = new DeleteConditionalAction("Delete",
						ReleaseAllocationConditionalBlockTreeNode.this.m_condBlockRef.getConditionalBlock(),
						this.m_conditional);
				// Conditionals of any type other than 0 or 1 still show Delete, but disabled.
				deleteAction.setEnabled(false);
				actionList.add(deleteAction);
			}

			MenuItemProviderImpl actionProvider = new MenuItemProviderImpl(
					actionList);
			return Lookups.fixed(new Object[] { actionProvider });
		}

	}

	/**
	 * Returns the Lookup fixed in the constructor, holding the ref and the block menu.
	 */
	@Override
	public Lookup getLookup() {
		return mLookup;
	}

	/**
	 * Listeners receive "NEW_RELEASE_ALLOCATION_SET" events from this node's actions and from
	 * every container node sharing _support.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		_support.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		_support.addPropertyChangeListener(listener);
	}

}
