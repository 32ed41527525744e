/*
 * Contract through which a ReleaseAllocationPanel gets the tree nodes to show, the OpSet being
 * edited and NEW_RELEASE_ALLOCATION_SET change events.
 */
package hec.rss.client;

import hec.rss.client.releaseAllocation.ReleaseAllocationJTree;
import hec.rss.model.OpSet;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.tree.MutableTreeNode;

public interface ReleaseAllocationPanelDataProvider {
	String NEW_RELEASE_ALLOCATION_SET="NEW_RELEASE_ALLOCATION_SET";
	List<? extends MutableTreeNode> getReleaseAllocationNodes(ReleaseAllocationJTree tree);
	
	void addPropertyChangeListener(PropertyChangeListener listener);
	void removePropertyChangeListener(PropertyChangeListener listener);
	
	OpSet getOpSet();
}
