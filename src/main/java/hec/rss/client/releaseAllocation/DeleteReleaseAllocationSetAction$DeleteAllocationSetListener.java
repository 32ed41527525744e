/*
 * Callback interface through which DeleteReleaseAllocationSetAction passes on each set it has just
 * deleted.
 */
package hec.rss.client.releaseAllocation;

import hec.rss.model.ReleaseAllocationSet;

public interface DeleteReleaseAllocationSetAction$DeleteAllocationSetListener {
	public void deleteAllocationSetSelected(ReleaseAllocationSet relAlloSet);
}
