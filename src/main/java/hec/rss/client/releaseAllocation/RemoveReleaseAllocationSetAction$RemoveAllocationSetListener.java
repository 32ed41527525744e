/*
 * Callback that RemoveReleaseAllocationSetAction calls with the set it has just removed from the
 * OpSet.
 */
package hec.rss.client.releaseAllocation;

import hec.rss.model.ReleaseAllocationSet;

public interface RemoveReleaseAllocationSetAction$RemoveAllocationSetListener {
	public void removeAllocationSetSelected(ReleaseAllocationSet relAlloSet);
}
