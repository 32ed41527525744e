package hec.rss.model;

import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.util.List;

/**
 * What an operation set uses to allocate its release: a release allocation set, referenced or
 * kept as the set's own.
 */
public interface ReleaseAllocationObject
{
	Object getReference();

	List<ReleaseAllocationSet> getAllReleaseAllocationSets();

	void setParent(ReservoirOp parent);

	void updateParentData();

	void validate() throws VerifyError;

	boolean initializeCompute(RunTimeWindow runTimeWindow);

	ReleaseAllocationSet getActiveReleaseAllocationSet(RunTimeStep step);
}
