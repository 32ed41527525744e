package hec.rss.model.rs4engine;

/**
 * Balances exactly one inflow variable against one outflow variable.
 */
public class GraphVertexRteEqBal extends
		GraphVertexRteEq<RSEqnBatchBal> {
	
	public GraphVertexRteEqBal() {
		setEquation(new RSEqnBatchBal());
	}
	
	// max flow degree
	@Override
	protected int getMaxInflow() {
		return 1;
	}

	@Override
	protected int getMaxOutflow() {
		return 1;
	}
	
	@Override
	public void addIncoming(GraphArrowRte in) {
		super.addIncoming(in);
		// an arrow past the inflow limit is dropped by the base class and sets nothing
		if (!getIncoming().contains(in))
			return;
		RSEqnBatchBal eqnBatch = getEquation();
		eqnBatch.setInflow(in.getVariable());
	}
	
	@Override
	public void addOutgoing(GraphArrowRte out) {
		super.addOutgoing(out);
		// an arrow past the outflow limit is dropped by the base class and sets nothing
		if (!getOutgoing().contains(out))
			return;
		RSEqnBatchBal eqnBatch = getEquation();
		eqnBatch.setOutflow(out.getVariable());
	}
}
