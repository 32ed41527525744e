package hec.rss.client.releaseAllocation;

import hec.model.ConditionalBlock;

/**
 * Receives the conditional block that was just created; the listener decides where it goes.
 */
public interface NewReleaseAllocationIfBlockAction$NewAllocationSetIfBlockListener {
	public void newAllocationSetCreated(ConditionalBlock block);
}
