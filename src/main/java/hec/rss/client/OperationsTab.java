package hec.rss.client;

import hec.rss.model.ReservoirOp;

/**
 * A tab of the reservoir operations editor beside the zone and rule tree; its controls are built
 * on its first visit, and it is given the reservoir's operations on each.
 */
public interface OperationsTab
{
	boolean areControlsCreated();

	void createControls();

	void setReservoirOp(ReservoirOp op);

	void clearForm();
}
