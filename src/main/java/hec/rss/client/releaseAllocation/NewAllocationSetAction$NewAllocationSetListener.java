package hec.rss.client.releaseAllocation;

import hec.rss.model.ReleaseAllocationSet;

/**
 * Receives the set that was just created and added to its OpSet.
 */
public interface NewAllocationSetAction$NewAllocationSetListener {
	public void newAllocationSetCreated(ReleaseAllocationSet relAlloSet);
}
