package hec.rss.model.rs4engine;

/**
 * Any number of upstream inflows and a single outflow.
 */
public class GraphVertexRteEqReach extends
		GraphVertexRteEq<RSEqnBatchReach> {
	
	public GraphVertexRteEqReach() {
		setEquation(new RSEqnBatchReach());
	}
	
	// max flow degree
	@Override
	protected int getMaxInflow() {
		return Integer.MAX_VALUE;
	}

	@Override
	protected int getMaxOutflow() {
		return 1;
	}
	
	@Override
	public void addIncoming(GraphArrowRte in) {
		super.addIncoming(in);
		RSEqnBatchReach eqnBatch = getEquation();
		// Each upstream variable is stored once, even when it is repeated.
		if (!eqnBatch.getUpstreamVars().contains(in.getVariable())) { 
			eqnBatch.addUpstreamVar(in.getVariable());
		}
	}
	
	@Override
	public void addOutgoing(GraphArrowRte out) {
		super.addOutgoing(out);
		// an arrow past the outflow limit is dropped by the base class and sets nothing
		if (!getOutgoing().contains(out))
			return;
		RSEqnBatchReach eqnBatch = getEquation();
		eqnBatch.setOutflowVar(out.getVariable());
	}
}
