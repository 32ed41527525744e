package hec.wqenginecore;

/**
 * How flows given to the engine are read over a time step. The ids are the codes the engine
 * takes, in the order of the alternative's flow compute type (1 period average, 2 instantaneous).
 */
public enum WQFlowComputeType {
	PERIOD_AVERAGE(1),
	INSTANTANEOUS(2);

	private final int id;

	WQFlowComputeType(int id) { this.id = id; }
	public int id() { return id; }
}
