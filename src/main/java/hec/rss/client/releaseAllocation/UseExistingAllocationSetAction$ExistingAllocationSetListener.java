package hec.rss.client.releaseAllocation;

import hec.rss.model.ReleaseAllocationSet;

/**
 * Receives the existing set the user picked.
 */
public interface UseExistingAllocationSetAction$ExistingAllocationSetListener {
	public void exisitingAllocationSetSelected(ReleaseAllocationSet relAlloSet);
}
