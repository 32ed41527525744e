package hec.rss.client.releaseAllocation;

import hec.rss.model.ReleaseAllocationSet;

/**
 * Receives the set that was just renamed.
 */
public interface RenameReleaseAllocationAction$RenameAllocationSetListener {
	public void releaseAllocationSetRenamed(ReleaseAllocationSet relAlloSet);
}
