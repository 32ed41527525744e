/*
 * Builds the tree nodes that show an OpSet's release allocation in a ReleaseAllocationJTree and
 * relays changes to listeners as NEW_RELEASE_ALLOCATION_SET property events.
 * getReleaseAllocationNodes stores the tree and then checks the OpSet's current allocation object.
 * A set reference gives a container node with an OpControllerTreeNode beneath it, a conditional
 * block reference gives a block node whose events are forwarded, and anything else gives an empty
 * list. The container node's menu actions rewrite the OpSet's allocation object or remove the node
 * from the tree model, then fire the event so listeners can rebuild the tree.
 */
package hec.rss.client;

import hec.model.ConditionalBlock;
import hec.rss.client.releaseAllocation.DeleteReleaseAllocationSetAction;
import hec.rss.client.releaseAllocation.DeleteReleaseAllocationSetAction$DeleteAllocationSetListener;
import hec.rss.client.releaseAllocation.NewAllocationSetAction;
import hec.rss.client.releaseAllocation.NewAllocationSetAction$NewAllocationSetListener;
import hec.rss.client.releaseAllocation.NewReleaseAllocationIfBlockAction;
import hec.rss.client.releaseAllocation.NewReleaseAllocationIfBlockAction$NewAllocationSetIfBlockListener;
import hec.rss.client.releaseAllocation.ReleaseAllocationJTree;
import hec.rss.client.releaseAllocation.RemoveReleaseAllocationSetAction;
import hec.rss.client.releaseAllocation.RemoveReleaseAllocationSetAction$RemoveAllocationSetListener;
import hec.rss.client.releaseAllocation.RenameReleaseAllocationAction;
import hec.rss.client.releaseAllocation.RenameReleaseAllocationAction$RenameAllocationSetListener;
import hec.rss.client.releaseAllocation.UseExistingAllocationSetAction;
import hec.rss.client.releaseAllocation.UseExistingAllocationSetAction$ExistingAllocationSetListener;
import hec.rss.model.ElementOp;
import hec.rss.model.OpController;
import hec.rss.model.OpSet;
import hec.rss.model.ReleaseAllocationConditionalBlockRef;
import hec.rss.model.ReleaseAllocationObject;
import hec.rss.model.ReleaseAllocationSet;
import hec.rss.model.ReleaseAllocationSetRef;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import org.openide.util.Lookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;

public class ReleaseAllocationOperationsDataProvider implements ReleaseAllocationPanelDataProvider{
	/**
	 * Every event fired here names this provider as its source and uses NEW_RELEASE_ALLOCATION_SET
	 * as the property name.
	 */
	PropertyChangeSupport propertyChangeSupport;
	/**
	 * Null until getReleaseAllocationNodes runs; the container node's constructor and its action
	 * listeners read it for the dialog owner window and the tree model.
	 */
	ReleaseAllocationJTree allocationTree;
	OpSet opSet;
	public ReleaseAllocationOperationsDataProvider(OpSet aOpSet) {
		opSet=aOpSet;
		propertyChangeSupport = new PropertyChangeSupport(this);
	}
	
	@Override
	public void removePropertyChangeListener(
			PropertyChangeListener listener) 
	{
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(
			PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	@Override
	public List<? extends MutableTreeNode> getReleaseAllocationNodes(ReleaseAllocationJTree aAllocationTree) {
		// Stored before any node is built, because the container node's constructor passes this
		// tree to SwingUtilities.windowForComponent for each of its actions.
		this.allocationTree=aAllocationTree;
		ElementOp elementOp = opSet.getElementOp();
		elementOp.getOperationsElement();
		OpController controller = elementOp.getController();
		ReleaseAllocationObject rao = opSet.getReleaseAllocationObject();
		// The runtime type of the OpSet's allocation object picks the kind of root node returned.
		if (rao instanceof ReleaseAllocationSetRef) {
			ReleaseAllocationSetRef releaseAllocationSetRef = (ReleaseAllocationSetRef) rao;
			ReleaseAllocationSet releaseAlloctionSet = releaseAllocationSetRef.getReleaseAlloctionSet();
			
			ReleaseAllocationSetContainerTreeNode node = new ReleaseAllocationSetContainerTreeNode(releaseAlloctionSet);
			// The controller node becomes the only child of the set node, so the tree shows the
			// set above its controller.
			OpControllerTreeNode opControllerTreeNode = new OpControllerTreeNode(aAllocationTree, null,
					releaseAlloctionSet, controller);
			
			node.add(opControllerTreeNode);
			
			return Collections.singletonList(node);
		}
		else if(rao instanceof ReleaseAllocationConditionalBlockRef){
			ReleaseAllocationConditionalBlockRef raoBlockRef = (ReleaseAllocationConditionalBlockRef) rao;
			ReleaseAllocationConditionalBlockTreeNode newRABTN = new ReleaseAllocationConditionalBlockTreeNode(aAllocationTree, opSet, raoBlockRef);
			//add listener to top node of the block
			newRABTN.addPropertyChangeListener(new PropertyChangeListener() {
				
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if(NEW_RELEASE_ALLOCATION_SET.equals(evt.getPropertyName())){
						propertyChangeSupport.firePropertyChange(NEW_RELEASE_ALLOCATION_SET, null, evt.getNewValue());
					}
					
				}
			});
			return Collections.singletonList(newRABTN);
		}
		
		// A null allocation object also lands here, since instanceof is false for null.
		return Collections.EMPTY_LIST;
	}
	
	@Override
	public OpSet getOpSet() {
		return opSet;
	}
	
	
	
	
/**
 * Tree node for one allocation set, with that set as its user object; its lookup holds the set, an
 * InstanceContent and a menu provider with the node's actions.
 */
class ReleaseAllocationSetContainerTreeNode extends DefaultMutableTreeNode implements LookupProvider{
		Lookup mLookup;
		/**
		 * Placed in the fixed lookup next to the set and the menu provider.
		 */
		InstanceContent mIc = new InstanceContent();
		
		public ReleaseAllocationSetContainerTreeNode(final ReleaseAllocationSet aReleaseAlloctionSet)
		{
			super(aReleaseAlloctionSet);
			List<Action> menuItems = new ArrayList<>();
			// Every action gets the tree's window as its owner, so allocationTree must already be
			// set when this node is built.
			NewAllocationSetAction newAllocationSet = new NewAllocationSetAction(SwingUtilities.windowForComponent(allocationTree), opSet);
			menuItems.add(newAllocationSet);
			newAllocationSet.addNewAllocationSetListener(new NewAllocationSetAction$NewAllocationSetListener() {
				
				@Override
				public void newAllocationSetCreated(ReleaseAllocationSet aReleaseAllocationSet) {
					//change release allocation opset object and fire prop change
					opSet.setReleaseAllocationObject(new ReleaseAllocationSetRef(aReleaseAllocationSet));
					// The OpSet now refers to the newly created set; the null old value makes sure
					// the event is delivered.
					propertyChangeSupport.firePropertyChange(NEW_RELEASE_ALLOCATION_SET, null, aReleaseAllocationSet);
				}
			});
			UseExistingAllocationSetAction useExisting = new UseExistingAllocationSetAction(SwingUtilities.windowForComponent(allocationTree), opSet,true);
			// Copies the listeners registered at this moment; listeners added to the provider
			// later are not passed to this action.
			useExisting.addPropertyChangeListeners(propertyChangeSupport.getPropertyChangeListeners());
			menuItems.add(useExisting);
			useExisting.addExistingAllocationSetListener(new UseExistingAllocationSetAction$ExistingAllocationSetListener() {
				
				@Override
				public void exisitingAllocationSetSelected(ReleaseAllocationSet aReleaseAllocationSet) {
					//update op
					opSet.setReleaseAllocationObject(new ReleaseAllocationSetRef(aReleaseAllocationSet));
					//fire new prop change
					propertyChangeSupport.firePropertyChange(NEW_RELEASE_ALLOCATION_SET, null, aReleaseAllocationSet);
				}
			});
			RenameReleaseAllocationAction renameAction = new RenameReleaseAllocationAction(SwingUtilities.windowForComponent(allocationTree), aReleaseAlloctionSet,opSet);
			renameAction.addRenameAllocationSetListener(new RenameReleaseAllocationAction$RenameAllocationSetListener() {
				
				@Override
				public void releaseAllocationSetRenamed(
						ReleaseAllocationSet aReleaseAllocationSet) {
					DefaultTreeModel model = ((DefaultTreeModel)allocationTree.getModel());
					// nodeChanged makes the tree re-render this node so the renamed set's label is
					// shown.
					model.nodeChanged(ReleaseAllocationSetContainerTreeNode.this);
					allocationTree.repaint();
					
				}
			});
			menuItems.add(renameAction);
			DeleteReleaseAllocationSetAction deleteAction = new DeleteReleaseAllocationSetAction(SwingUtilities.windowForComponent(allocationTree), aReleaseAlloctionSet, opSet);
			deleteAction.addDeleteAllocationSetListener(new DeleteReleaseAllocationSetAction$DeleteAllocationSetListener() {
				
				@Override
				public void deleteAllocationSetSelected(ReleaseAllocationSet aReleaseAllocationSet) {
					// Deletions of other sets are ignored; the check compares against the set held
					// in this node's lookup.
					if(aReleaseAllocationSet.equals(getReleaseAllocationSet())){
						DefaultTreeModel model = ((DefaultTreeModel)allocationTree.getModel());
						// Removing the node through the model notifies the tree; the event then
						// carries the deleted set as the old value and null as the new value.
						model.removeNodeFromParent(ReleaseAllocationSetContainerTreeNode.this);
						propertyChangeSupport.firePropertyChange(NEW_RELEASE_ALLOCATION_SET, aReleaseAllocationSet, null);
						allocationTree.repaint();
					}
				}
			});
			menuItems.add(deleteAction);
			RemoveReleaseAllocationSetAction removeAction = new RemoveReleaseAllocationSetAction(SwingUtilities.windowForComponent(allocationTree), aReleaseAlloctionSet, opSet);
			removeAction.addRemoveAllocationSetListener(new RemoveReleaseAllocationSetAction$RemoveAllocationSetListener() {
				
				@Override
				public void removeAllocationSetSelected(ReleaseAllocationSet aReleaseAllocationSet) {
					// Same handling as delete: only this node's own set removes the node and fires
					// the event with a null new value.
					if(aReleaseAllocationSet.equals(getReleaseAllocationSet())){
						DefaultTreeModel model = ((DefaultTreeModel)allocationTree.getModel());
						model.removeNodeFromParent(ReleaseAllocationSetContainerTreeNode.this);
						propertyChangeSupport.firePropertyChange(NEW_RELEASE_ALLOCATION_SET, aReleaseAllocationSet, null);
						allocationTree.repaint();
					}
					
				}
			});
			menuItems.add(removeAction);
			
			// getMenuItems returns this null entry unchanged, so code that consumes the list must
			// handle null between the set actions and the if-block action.
			menuItems.add(null);
			Window window = SwingUtilities.windowForComponent(allocationTree);
			NewReleaseAllocationIfBlockAction newAllocationSetIfBlock = new NewReleaseAllocationIfBlockAction(window, opSet);
			newAllocationSetIfBlock.addNewAllocationSetListener(new NewReleaseAllocationIfBlockAction$NewAllocationSetIfBlockListener() {
				
				@Override
				public void newAllocationSetCreated(ConditionalBlock block) {
					ReleaseAllocationConditionalBlockRef rAConditionalBlockRef = new ReleaseAllocationConditionalBlockRef(block);
					// The reference takes the block's name and description when it is built.
					rAConditionalBlockRef.setName(block.getName());
					rAConditionalBlockRef.setDescription(block.getDescription());
					// The OpSet's allocation object changes and the event fires only when
					// addReleaseAllocationConditional returns true; otherwise nothing is changed.
					if(opSet.addReleaseAllocationConditional(block)){
						opSet.setReleaseAllocationObject(rAConditionalBlockRef);
						propertyChangeSupport.firePropertyChange(NEW_RELEASE_ALLOCATION_SET, null, block);
					}
					
					
				}
			});
			menuItems.add(newAllocationSetIfBlock);
			MenuItemProviderImpl menuItemProvider = new MenuItemProviderImpl(menuItems);
			// A fixed lookup cannot change later, so getReleaseAllocationSet always returns the
			// set this node was built with.
			mLookup = Lookups.fixed(aReleaseAlloctionSet, mIc,menuItemProvider);
		}
		
		final ReleaseAllocationSet getReleaseAllocationSet()
		{
			return mLookup.lookup(ReleaseAllocationSet.class);
		}

		@Override
		public Lookup getLookup() {
			return mLookup;
		}
		
	}


/**
 * Holds the list it was given without copying it, so later changes to that list show up in
 * getMenuItems.
 */
class MenuItemProviderImpl implements MenuItemProvider{
	private List<Action> menuItems;

	public MenuItemProviderImpl(List menuItems)
	{
		this.menuItems = menuItems;
	}
	
	@Override
	public List<Action> getMenuItems() {
		return menuItems;
	}
	
}

}
